/*
 * Builds a dialog, titled from its arguments, with two buttons that report to the target fragment
 * whether an image or a video was chosen. newInstance stores the title and message in the argument
 * bundle, and onCreateDialog reads them back when the dialog is built.
 */
package app.noaction;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import com.calmetec.rrms.R;

public class PromptDialog extends DialogFragment
{
    private String prompt;
    private String title;

    public static PromptDialog newInstance(String title, String message)
    {
        Bundle args = new Bundle();
        args.putSerializable("com.msa.title", title);
        args.putSerializable("com.msa.prompt", message);
        PromptDialog frag = new PromptDialog();
        frag.setArguments(args);
        return frag;
    }

    /**
     * Both flags go in one Intent, with exactly one of them true per button, alongside the
     * caller's result code and the target's request code.
     */
    private void sendResult(Boolean getImage, Boolean getVideo, int resultCode)
    {
        Intent i = new Intent();
        i.putExtra("com.msa.get.image", getImage);
        i.putExtra("com.msa.get.video", getVideo);
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // A failed cast falls back to an empty string; with no arguments the fields stay null.
        if (getArguments() != null)
        {
            try { this.title = (String)getArguments().getSerializable("com.msa.title"); } catch (Exception e) { this.title = ""; }
            try { this.prompt = (String)getArguments().getSerializable("com.msa.prompt"); } catch (Exception e) { this.prompt = ""; }
        }

        LayoutInflater inflater=getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.attachment_chooser, null);

        Button imageButton = (Button)v.findViewById(R.id.dialog_attachment_button_getimage);
        Button videoButton = (Button)v.findViewById(R.id.dialog_attachment_button_getvideo);

        imageButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                sendResult(true, false, Activity.RESULT_OK);
            }
        });
        videoButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                sendResult(false, true, Activity.RESULT_OK);
            }
        });

        // Only a cancel button is set on the builder, and it sends no result.
        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .setTitle(this.title)
                .setNegativeButton(android.R.string.cancel, null).create();
    }
}
