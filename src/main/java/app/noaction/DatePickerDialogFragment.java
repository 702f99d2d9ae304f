/*
 * Lets the user pick a day and returns it to the target fragment as a "M/D/YYYY  23:59:59" string
 * under EXTRA_DATE. onCreateDialog keeps the DatePicker in a field so sendDate can read it when OK
 * is pressed. Cancel closes the dialog without sending anything.
 */
package app.noaction;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.calmetec.rrms.R;

public class DatePickerDialogFragment extends DialogFragment {
    /**
     * The key under which the target fragment finds the date string in the result Intent.
     */
    public static final String EXTRA_DATE = "com.rapidmobile.date_select";
    
    /**
     * Set in onCreateDialog and read in sendDate, so sendDate works only after the dialog is
     * built.
     */
    private DatePicker datePicker;
    
    /**
     * Month and day are not zero-padded, and two spaces separate the date from the time. For
     * example, month index 11 and day 3 give "12/3/" followed by the year and "  23:59:59".
     */
    private void sendDate(int resultCode) {
        int month = datePicker.getMonth();
        int day = datePicker.getDayOfMonth();
        int year = datePicker.getYear();
        
        // DatePicker months are zero-based; the time marks the end of the selected day
        String date = Integer.toString(month+1) + "/" +
                      Integer.toString(day) + "/" +
                      Integer.toString(year) + "  23:59:59"; 
        
        Intent i = new Intent();
        i.putExtra(EXTRA_DATE, date);
        
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_date_picker, null);
        
        datePicker = (DatePicker)v.findViewById(R.id.dialog_date_date_picker);
        
        // The negative button has no listener, so Cancel sends no result.
        return new AlertDialog.Builder(getActivity())
        .setView(v)
        .setTitle("Select History Date")
        .setPositiveButton(android.R.string.ok,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendDate(Activity.RESULT_OK);
                }
            })
        .setNegativeButton(android.R.string.cancel, null)
        .create();
    }
}
