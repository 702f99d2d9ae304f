/*
 * Shows a titled message with an OK button that reports RESULT_OK to the target fragment.
 * newInstance stores the text and title as arguments, and onCreateDialog reads them back and puts
 * the text in the layout.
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

public class MessageDialogFragment extends DialogFragment {

    /**
     * The parameter order is text first, then title.
     */
    public static MessageDialogFragment newInstance(String text, String title) {
        Bundle args = new Bundle();
        args.putSerializable("com.msa.text.message", text);
        args.putSerializable("com.msa.title", title);
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * Needs a target fragment set by the caller. The Intent carries no extras.
     */
    private void sendResult(int resultCode) {
        Intent i = new Intent();
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_message, null);
        
        // The arguments are not null-checked here, so the fragment must be created with arguments,
        // for example through newInstance.
        String text = (String)getArguments().getSerializable("com.msa.text.message");
        String title = (String)getArguments().getSerializable("com.msa.title");

        TextView msg = (TextView)v.findViewById(R.id.dialog_message);
        msg.setText(text);
        
        return new AlertDialog.Builder(getActivity())
        .setView(v)
        .setTitle(title)
        .setPositiveButton(android.R.string.ok,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendResult(Activity.RESULT_OK);
                }
            })
            .create();
    }
}
