/*
 * Collects zone, event code, area and signal class for one no-action item and hands them to the
 * fragment that opened it. Save and Cancel both call sendResult, which reads the fields and calls
 * the target fragment's onActivityResult with RESULT_OK or RESULT_CANCELED. The creator must
 * therefore call setTargetFragment before showing this dialog. The zone button opens either a zone
 * picker or a message, and each reports back here through onActivityResult with request code 0 or
 * 1.
 */
package app.noaction;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.calmetec.rrms.R;

import java.util.ArrayList;

public class NoActionDialog extends DialogFragment {

    private EditText eventCodeField;
    private EditText zoneField;
    private EditText areaField;
    private Spinner signalClassSpinner;
    private Button zonePickButton;

    private ZoneSelectDialog zoneDialog;
    private MessageButtonDialogFragment messageDialog;

    /**
     * Takes the spinner text up to one character before the first dash, then trims it; for
     * example, "A - Alarm" has its dash at 2 and yields "A". Text with no dash, or with a dash at
     * position 0, is used whole, and any failure such as no selection returns an empty string.
     */
    private String getSignalClass() {
        String name;

        try {
            name = signalClassSpinner.getSelectedItem().toString();
            int dashPos = name.indexOf("-");
            String result;

            if (dashPos > 0)
                result = name.substring(0, dashPos-1);
            else
                result = name;

            return result.trim();
        }
        catch (Exception ex) {
            return "";
        }
    }

    /**
     * Zone, event code and area are upper-cased and trimmed; the signal class is passed exactly as
     * getSignalClass returns it. The host reads the values back through the four extra keys below.
     */
    private void sendResult(int resultCode) {
        String zone = zoneField.getText().toString();
        String eventCode = eventCodeField.getText().toString();
        String area = areaField.getText().toString();
        String signalClass = getSignalClass();

        if (zone != null)
            zone = zone.toUpperCase().trim();
        if (eventCode != null)
            eventCode = eventCode.toUpperCase().trim();
        if (area != null)
            area = area.toUpperCase().trim();

        Intent i = new Intent();
        i.putExtra("com.rapidmobile.na.adv.zone", zone);
        i.putExtra("com.rapidmobile.na.adv.event.code", eventCode);
        i.putExtra("com.rapidmobile.na.adv.signal.class", signalClass);
        i.putExtra("com.rapidmobile.na.adv.area", area);

        // Calls the target directly instead of dismissing this dialog; the target receives the
        // request code it chose in setTargetFragment.
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }

    /**
     * Results other than RESULT_OK are ignored, so in that case neither child dialog is dismissed
     * here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No Result Was Returned
        if (resultCode != Activity.RESULT_OK)
            return;

        // Code 0 is the zone picker, which returns the chosen point name under
        // "com.rapidmobile.point"; that name replaces whatever is in the zone field.
        if (requestCode == 0) {
            // Retrieve the selected zone from the zone select dialog
            String pointName = data.getStringExtra("com.rapidmobile.point");

            zoneField.setText(pointName);

            // Dismiss Zone Select Dialog
            if (zoneDialog != null) {
                zoneDialog.dismiss();
                zoneDialog = null;
            }
        }

        if (requestCode == 1) {
            if (messageDialog != null) {
                messageDialog.dismiss();
                messageDialog = null;
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.no_action_dialog,null);

        zoneField = (EditText)v.findViewById(R.id.edit_adv_zone);
        eventCodeField = (EditText)v.findViewById(R.id.edit_adv_code);
        areaField = (EditText)v.findViewById(R.id.edit_adv_area);

        zonePickButton = (Button)v.findViewById(R.id.zone_button);

        zonePickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppState appState = AppState.getInstance();
                ArrayList<String> options = appState.getZones();
                FragmentManager fm = getActivity().getSupportFragmentManager();

                // The picker is offered only when AppState holds at least one zone; otherwise a
                // message explains that none can be picked.
                if (options.size() > 0) {
                    // Launch Zone Select Dialog
                    zoneDialog = new ZoneSelectDialog();
                    zoneDialog.setTargetFragment(NoActionDialog.this, 0);
                    zoneDialog.show(fm, "zoneSelect");
                }
                else {
                    messageDialog = MessageButtonDialogFragment.newInstance("No Zones Defined", "There are no zones defined on this account that can be applied to the No-Action!", "Done");
                    messageDialog.setTargetFragment(NoActionDialog.this, 1);
                    messageDialog.show(fm, "helpScreen");
                }
            }
        });

        signalClassSpinner = (Spinner)v.findViewById(R.id.app_item_level);

        // Entries come from the no_action_notifiers array, and getSignalClass depends on their
        // text format.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.no_action_notifiers, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        signalClassSpinner.setAdapter(adapter);

        Button cancelButton = (Button)v.findViewById(R.id.button_na_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendResult(Activity.RESULT_CANCELED);
            }
        });

        Button saveButton = (Button)v.findViewById(R.id.button_na_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendResult(Activity.RESULT_OK);
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .setTitle("No Action Detail Item")
                .create();
    }

}
