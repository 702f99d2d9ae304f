/*
 * Shows a two-button dialog that reports an arming choice to the fragment set as its target. Each
 * button calls returnResult, which puts two booleans into an Intent and passes them, with the
 * target request code, to that fragment's onActivityResult.
 */
package app.noaction;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import com.calmetec.rrms.R;

public class ArmingTypeDialogFragment extends DialogFragment {

    /**
     * The shown callers pass exactly one true flag: away sends (true, false) and stay sends
     * (false, true). The target is called directly and synchronously, not through the activity.
     */
    private void returnResult(Boolean away,Boolean stay, int resultCode) {
        Intent intent = new Intent();
        intent.putExtra("com.arm.away", away);
        intent.putExtra("com.arm.stay", stay);
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.arming_dialog, null);

        Button awayBut = (Button) view.findViewById(R.id.away_but);
        Button stayBut = (Button) view.findViewById(R.id.stay_but);
        awayBut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                returnResult(true, false, Activity.RESULT_OK);
            }
        });
        stayBut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                returnResult(false,true, Activity.RESULT_OK);
            }
        });

        // The cancel button has no listener, so cancelling closes the dialog and sends no result.
        return new AlertDialog.Builder(
                getActivity()).setView(view).setTitle("Select Arming Type:")
                .setNegativeButton(android.R.string.cancel, null).create();

    }
}
