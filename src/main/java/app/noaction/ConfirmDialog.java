/*
 * Builds a confirmation dialog fragment whose texts and button layout travel in its arguments
 * Bundle, so they come back with the fragment. The static factories fill the Bundle, and
 * onCreateDialog reads it back into the fields and builds an AlertDialog with one or two buttons.
 * Each button click reports to the target fragment through sendResult, so a target must be set
 * with setTargetFragment before the dialog is shown.
 */
package app.noaction;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calmetec.rrms.R;

//******************************************************************************
public class ConfirmDialog extends DialogFragment {
    /**
     * Filled from the arguments in onCreateDialog; they stay null when the fragment has no
     * arguments.
     */
    private String title;
    private String prompt;
    private String positiveText;
    private String negativeText;
    //***************************************************************************
    public static ConfirmDialog newInstance(String title, String prompt, String positiveText, String negativeText, boolean includeCancelButton) {
        Bundle args = new Bundle();
        args.putSerializable("com.msa.title", title);
        args.putSerializable("com.msa.prompt", prompt);
        args.putSerializable("com.msa.postive.text", positiveText);
        args.putSerializable("com.msa.negative.text", negativeText);
        args.putSerializable("com.msa.include.cancel.button", includeCancelButton);

        ConfirmDialog fragment = new ConfirmDialog();
        fragment.setArguments(args);

        return fragment;
    }

    // A message with one button and no cancel.
    public static ConfirmDialog newInstance(String title, String prompt, String positiveText) {
        // Passing false selects the single-button branch in onCreateDialog, so the null negative
        // text is never shown.
        return newInstance(title, prompt, positiveText, null, false);
    }

    //**************************************************************************
    private void sendResult(int resultCode) {
        // The Intent carries no extras, so only the result code tells the target which button was
        // pressed; the request code is the one given to setTargetFragment.
        Intent i = new Intent();
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }

    //***************************************************************************
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Starts true so a fragment built without arguments shows both buttons.
        boolean includeCancelButton = true;

        if (getArguments() != null) {
            // Each read is guarded on its own: a value of another type fails the String cast and
            // falls back to the default, while a missing key just gives null.
            try {
                title = (String) getArguments().getSerializable("com.msa.title");
            } catch (Exception e) {
                title = "";
            }

            try {
                prompt = (String) getArguments().getSerializable("com.msa.prompt");
            } catch (Exception e) {
                prompt = "";
            }

            try {
                positiveText = (String) getArguments().getSerializable("com.msa.postive.text");
            } catch (Exception e) {
                positiveText = "OK";
            }

            try {
                negativeText = (String) getArguments().getSerializable("com.msa.negative.text");
            } catch (Exception e) {
                negativeText = "OK";
            }

            try {
                includeCancelButton = getArguments().getBoolean("com.msa.include.cancel.button");
            } catch (Exception e) {
                includeCancelButton = true;
            }
        }

        // Inflated with no parent because the builder attaches the view itself; the layout must
        // hold the prompt TextView, or findViewById returns null.
        View dialogContent = getActivity().getLayoutInflater().inflate(R.layout.dialog_confirm, null);
        TextView tv = (TextView)dialogContent.findViewById(R.id.regionDialog_prompt);
        tv.setText(prompt);

        if(includeCancelButton) {
            // Cancelable, so back or an outside touch closes the dialog without calling sendResult
            // and the target gets no result.
            return new AlertDialog.Builder(getActivity())
                    .setView(dialogContent)
                    .setCancelable(true)
                    .setTitle(title)
                    .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendResult(AlertDialog.BUTTON_POSITIVE);
                        }
                    })
                    .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The negative button reports 0, which differs from
                            // AlertDialog.BUTTON_POSITIVE, so the target can tell the two buttons
                            // apart.
                            sendResult(0);
                        }
                    })
                    .create();
        } else {
            // Single-button variant with only the positive result.
            return new AlertDialog.Builder(getActivity())
                    .setView(dialogContent)
                    .setCancelable(true)
                    .setTitle(title)
                    .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendResult(AlertDialog.BUTTON_POSITIVE);
                        }
                    })
                    .create();

        }
    }
}
