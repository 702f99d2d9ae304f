/*
 * Asks for a line of text under a title and prompt, with a configurable positive label and an
 * optional negative button. newInstance stores the settings as arguments, and onCreateDialog reads
 * them with fallbacks. It keeps the EditText in a field and builds one of two dialogs. Both
 * buttons call sendResult, which sends whatever was typed under "com.msa.entered.text" to the
 * target fragment, with RESULT_OK or RESULT_CANCELED.
 */
package app.noaction;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calmetec.rrms.R;

public class TextInputDialogFragment extends DialogFragment {
    /**
     * Assigned in onCreateDialog and read in sendResult, so a result can only be sent once the
     * dialog is built.
     */
    private EditText input;
    
    private String title;
    private String prompt;
    private String positiveText;
    private String negativeText;
    
    public static TextInputDialogFragment newInstance(String title, String prompt, String positiveText, String negativeText, boolean showCancel) {
        Bundle args = new Bundle();
        
        args.putSerializable("com.msa.title", title);
        args.putSerializable("com.msa.prompt", prompt);
        // These key strings, spelling included, must match the ones read in onCreateDialog
        // exactly.
        args.putSerializable("com.msa.postive.text", positiveText);
        args.putSerializable("com.msa.negative.text", negativeText);
        // The flag is stored boxed as a Boolean and read back with getBoolean.
        args.putSerializable("com.msa.include.cancel.button", showCancel);
        
        TextInputDialogFragment fragment = new TextInputDialogFragment();
        fragment.setArguments(args);
        
        return fragment;
    }
    
    /**
     * The typed text is sent even with RESULT_CANCELED, so the target must check the result code.
     */
    private void sendResult(int resultCode) {
        String typedText = input.getText().toString();

        Intent i = new Intent();
        i.putExtra("com.msa.entered.text", typedText);
        
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        
        // Applies when there are no arguments, so the cancel button is shown by default.
        boolean includeCancelButton = true;
        
        if (getArguments() != null) {
            
            try {
                title = (String)getArguments().getSerializable("com.msa.title");
            } catch (Exception ex) {
                title = "";
            }
            
            try {
                prompt = (String)getArguments().getSerializable("com.msa.prompt");
            } catch (Exception ex) {
                prompt = "";
            }
            
            // The positive label falls back to "OK" when the read throws. The negative label below
            // uses the same fallback.
            try {
                positiveText = (String)getArguments().getSerializable("com.msa.postive.text");
            } catch (Exception ex) {
                positiveText = "OK";
            }
            
            try {
                negativeText = (String)getArguments().getSerializable("com.msa.negative.text");
            } catch (Exception ex) {
                negativeText = "OK";
            }
            
            try {
                // A missing flag reads as false and hides the negative button. Only a read that
                // throws falls back to true.
                includeCancelButton = getArguments().getBoolean("com.msa.include.cancel.button");
            } catch (Exception ex) {
                includeCancelButton = true;
            }

        }
        
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_textinput, null);
        
        input = (EditText)v.findViewById(R.id.text_input);
        TextView promptTextView = (TextView)v.findViewById(R.id.text_input_description);
        promptTextView.setText(prompt);
        
        // The two builders differ only in the negative button. setCancelable(true) lets Back close
        // either dialog without sendResult, so the target then gets no result.
        if (includeCancelButton) {
            return new AlertDialog.Builder(getActivity())
            .setView(v)
            .setCancelable(true)
            .setTitle(title)
            .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Returns RESULT_CANCELED together with whatever text was typed.
                    sendResult(Activity.RESULT_CANCELED);
                }
            })
            .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendResult(Activity.RESULT_OK);
                }
            })
            .create();
        } else {
            return new AlertDialog.Builder(getActivity())
            .setView(v)
            .setCancelable(true)
            .setTitle(title)
            .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendResult(Activity.RESULT_OK);
                }
            })
            .create();
        }
    }
}
