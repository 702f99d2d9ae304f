/*
 * Builds an options dialog from its arguments: which of the edit, delete and phone buttons to
 * show, and the labels for edit and delete. onCreateDialog reads the flags and labels, then
 * inflates the layout. It attaches a click listener to each button and hides the unselected ones
 * with GONE. Every click goes through sendResult, which reports to the target fragment and then
 * dismisses.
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

/**
 * Offers up to three action buttons. A click sends RESULT_OK with three boolean extras, exactly
 * one of them true, and closes the dialog. Cancel sends no result.
 */
public class OptionsDialogFragment extends DialogFragment {
    
    /**
     * Keys of the three boolean extras the target fragment reads from the result Intent.
     */
    public static final String EXTRA_EDIT = "com.rapidmobile.edit";
    public static final String EXTRA_DELETE = "com.rapidmobile.delete";
    public static final String EXTRA_PHONE = "com.rapidmobile.phone";
    /**
     * Argument keys, written only by newInstance and read only by onCreateDialog.
     */
    private static final String VIEW_EDIT_BUTTON = "com.rapidmobile.view.edit.button";
    private static final String VIEW_DELETE_BUTTON = "com.rapidmobile.view.delete.button";
    private static final String VIEW_PHONE_BUTTON = "com.rapidmobile.view.phone.button";
    private static final String EDIT_BUTTON_TEXT = "com.rapidmobile.edit.button.text";
    private static final String DELETE_BUTTON_TEXT = "com.rapidmobile.delete.button.text";
    
    
    /**
     * dismiss is needed because these buttons are views in the layout, not dialog buttons, and
     * would not close the dialog on their own.
     */
    private void sendResult(Boolean edit, Boolean delete, Boolean phone, int resultCode) {
        Intent i = new Intent();
        i.putExtra(EXTRA_EDIT, edit);
        i.putExtra(EXTRA_DELETE, delete);
        i.putExtra(EXTRA_PHONE, phone);
        
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
        dismiss();
    }
    
    /**
     * Builds and returns a separate fragment. The instance it is called on is left unchanged.
     */
    public OptionsDialogFragment newInstance(Boolean buttonEdit, Boolean buttonDelete, Boolean buttonPhone, String editText, String deleteText) { 
        Bundle args = new Bundle();
        
        args.putSerializable(OptionsDialogFragment.VIEW_EDIT_BUTTON, buttonEdit);
        args.putSerializable(OptionsDialogFragment.VIEW_DELETE_BUTTON, buttonDelete);
        args.putSerializable(OptionsDialogFragment.VIEW_PHONE_BUTTON, buttonPhone);
        
        args.putSerializable(OptionsDialogFragment.EDIT_BUTTON_TEXT, editText);
        args.putSerializable(OptionsDialogFragment.DELETE_BUTTON_TEXT, deleteText);
        
        OptionsDialogFragment fragment = new OptionsDialogFragment();
        fragment.setArguments(args);
        
        return fragment;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // These values apply when there are no arguments: every button is hidden, and the labels
        // read "Edit" and "Delete".
        Boolean buttonEdit = false;
        Boolean buttonDelete = false;
        Boolean buttonPhone = false;
        String editText = "Edit";
        String deleteText = "Delete";
        
        // A flag missing from the arguments reads as false. The catch fallbacks show edit and
        // delete but hide phone. For example, newInstance(true, false, true, "Open", "Remove")
        // shows an "Open" button and the phone button, and hides delete.
        if (getArguments() != null) {
            try {
                buttonEdit = getArguments().getBoolean(OptionsDialogFragment.VIEW_EDIT_BUTTON);
            } catch (Exception exEdit) {
                buttonEdit = true;
            }
            
            try {
                buttonDelete = getArguments().getBoolean(OptionsDialogFragment.VIEW_DELETE_BUTTON);
            } catch (Exception exDelete) {
                buttonDelete = true;
            }
            
            try {
                buttonPhone = getArguments().getBoolean(OptionsDialogFragment.VIEW_PHONE_BUTTON);
            } catch (Exception exPhone) {
                buttonPhone = false;
            }
            
            // The result replaces the default even when it is null for a missing key. So "Edit"
            // and "Delete" survive only when there are no arguments or a read throws.
            try {
                editText = getArguments().getString(OptionsDialogFragment.EDIT_BUTTON_TEXT);
            } catch (Exception exEditText) {
            }
            
            try {
                deleteText = getArguments().getString(OptionsDialogFragment.DELETE_BUTTON_TEXT);
            } catch (Exception exDeleteText) {
            }
        }
        
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_options, null);
        
        Button editButton = (Button)v.findViewById(R.id.edit_button);
        Button deleteButton = (Button)v.findViewById(R.id.delete_button);
        Button phoneButton = (Button)v.findViewById(R.id.phone_button);
        
        // Only edit and delete take labels from the arguments; the phone button keeps the label
        // from the layout.
        editButton.setText(editText);
        deleteButton.setText(deleteText);
        
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResult(true, false, false, Activity.RESULT_OK);
            }
        });
        
        deleteButton.setOnClickListener(new View.OnClickListener() {        
            @Override
            public void onClick(View v) {
                sendResult(false, true, false, Activity.RESULT_OK);
            }
        });
        
        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResult(false, false, true, Activity.RESULT_OK);
            }
        });
        
        // GONE removes a hidden button from the layout, so the visible buttons close up with no
        // gaps.
        if (buttonEdit) {
            editButton.setVisibility(View.VISIBLE);
        } else {
            editButton.setVisibility(View.GONE);
        }
        
        if (buttonDelete) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
        
        if (buttonPhone) {
            phoneButton.setVisibility(View.VISIBLE);
        } else {
            phoneButton.setVisibility(View.GONE);
        }
        
        // Cancel has no listener, so it closes the dialog without calling sendResult.
        return new AlertDialog.Builder(getActivity())
        .setView(v)
        .setTitle("Select Option")
        .setNegativeButton(android.R.string.cancel, null)
        .create();
    }
}
