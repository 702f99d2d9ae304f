/*
 * Shows a titled message with one custom button that reports RESULT_OK to the target fragment.
 * newInstance stores the title, text and button label under fixed keys. onCreateDialog reads them
 * back with fallbacks, fills the layout's button and text view, and wires the click to sendResult.
 */
package app.noaction;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calmetec.rrms.R;

public class MessageButtonDialogFragment extends DialogFragment {
    private String title;
    private String text;
    private String buttonText;
    
    /**
     * The three keys here must match the ones read in onCreateDialog exactly.
     */
    public static MessageButtonDialogFragment newInstance(String title, String text, String buttonText) {
        Bundle args = new Bundle();
        args.putSerializable("com.rapidmobile.title", title);
        args.putSerializable("com.rapidmobile.text", text);
        args.putSerializable("com.rapidmobile.button.text", buttonText);
        
        MessageButtonDialogFragment fragment = new MessageButtonDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * Needs a target fragment set by the caller. The Intent is empty, so the target learns only
     * the request code and RESULT_OK.
     */
    private void sendResult(int resultCode) {
        Intent i = new Intent();
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The values are stored as Serializable but are Strings, so getString reads them back. The
        // fallbacks, including "Done", apply only when a read throws. A missing key gives null.
        if (getArguments() != null) {
            try {
                title = getArguments().getString("com.rapidmobile.title");
            } catch (Exception exTitle) {
                title = "";
            }
            
            try {
                text = getArguments().getString("com.rapidmobile.text");
            } catch (Exception exText) {
                text = "";
            }
            
            try {
                buttonText = getArguments().getString("com.rapidmobile.button.text");
            } catch (Exception exButton) {
                buttonText = "Done";
            }
        }
        
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_message_button, null);
        
        Button button = (Button)v.findViewById(R.id.dialog_message_button);
        button.setText(buttonText);
        
        TextView message = (TextView) v.findViewById(R.id.message_textview);
        message.setText(text);
        
        // This button is a view in the layout rather than a dialog button, so clicking it sends
        // the result but does not close the dialog.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResult(Activity.RESULT_OK);
            }
        });
        
        return new AlertDialog.Builder(getActivity())
        .setView(v)
        .setTitle(title)
        .create();
    }
}
