/*
 * Shows a yes/no confirmation dialog whose title and prompt come from the fragment's arguments. OK
 * reports RESULT_OK with an empty Intent to the target fragment, and Cancel only closes the
 * dialog.
 */
package app.noaction;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calmetec.rrms.R;

public class ConfirmDialogFragment extends DialogFragment {
    /**
     * Filled only in onCreateDialog. They stay null when the fragment has no arguments.
     */
    private String title;
    private String prompt;
    
    /**
     * Needs a target fragment set by the caller before the dialog is shown. The Intent carries no
     * extras, so only the request code and result code reach the target.
     */
    private void sendResult(int resultCode) {
        Intent i = new Intent();
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        
        // A value that is not a String makes the cast throw ClassCastException, and the catch
        // replaces it with "". A missing key yields null instead.
        if (getArguments() != null) {
            try {
                title = (String)getArguments().getSerializable("com.newmysecurityaccount.title");
            } catch (Exception ex) {
                title = "";
            }
            
            try {
                prompt = (String)getArguments().getSerializable("com.newmysecurityaccount.prompt");
            } catch (Exception ex) {
                prompt = "";
            }
        }
        
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_confirm, null);
        
        TextView txtPrompt = (TextView)v.findViewById(R.id.confirm_prompt_textview);
        txtPrompt.setText(prompt);
        
        return new AlertDialog.Builder(getActivity())
        .setView(v)
        .setTitle(title)
        .setPositiveButton(android.R.string.ok,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog's own positive button closes the dialog after this runs.
                    sendResult(Activity.RESULT_OK);
                }
            })
            .setNegativeButton(android.R.string.cancel, null)
            .create();
    }
}
