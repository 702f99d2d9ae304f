/*
 * Shows the same phone form as a dialog and returns the entered values to its target fragment
 * instead of calling the service. onCreateDialog reads the arguments bundle, titles the dialog Add
 * or Edit, fills the form and picks a spinner row. OK validates the input and may first raise a
 * bad-number ConfirmDialog, whose answer comes back through onActivityResult. Both buttons end in
 * sendResult, which packs the entered values into an Intent and calls the target fragment's
 * onActivityResult with the target request code.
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
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import com.calmetec.rrms.R;

public class PhoneEntryDialog extends DialogFragment {

    private EditText phoneInput;
    private EditText extInput;
    private EditText commentInput;
    private Spinner typeSpinner;
    private String keyType;
    private ConfirmDialog confirmDialog;

    /**
     * Taken from the arguments; when true, OK asks about clearing the flag before returning
     * values.
     */
    Boolean badNumberFlag = false;
    /**
     * Positive for an existing phone. onCreateDialog turns a missing or zero value into -1, so any
     * value that is not positive means a new phone.
     */
    private int seqNum = 0;

    private void clearErrors() {
    }

    /**
     * The caller must have set a target fragment, since the result is delivered by calling its
     * onActivityResult directly. The type mapping matches PhoneEditActivity.savePhone: for SITE
     * only ALT and PREM pass, for CONTACT REF becomes INFO and OTHER becomes O, and WORK is the
     * default code.
     */
    private void sendResult(int resultCode, Boolean clearBadFlag) {
        String typeCode = "WORK";
        String selectedType = "PREM";
        String rawPhone = this.phoneInput.getText().toString();
        String phoneDigits = rawPhone.replaceAll("[^\\d]", "");
        String extText = this.extInput.getText().toString();
        String commentText = this.commentInput.getText().toString();
        String keyTypeUpper = this.keyType.toUpperCase();
        String phoneType = null;
        try {
            // Map the spinner label to the phone type code that is sent back
            String spinnerValue = this.typeSpinner.getSelectedItem().toString().toUpperCase();
            if (keyTypeUpper.matches("SITE")) {
                if (spinnerValue.contains("ALT")) {
                    selectedType = "ALT";
                } else if (!spinnerValue.contains("PREM")) {
                    selectedType = null;
                }
            } else {
                selectedType = spinnerValue;
            }
            if (keyTypeUpper.matches("CONTACT")) {
                if (selectedType.contains("CELL")) {
                    typeCode = "CELL";
                } else if (selectedType.contains("HOME")) {
                    typeCode = "HOME";
                } else if (selectedType.contains("REF")) {
                    typeCode = "INFO";
                } else if (selectedType.contains("OTHER")) {
                    typeCode = "O";
                } else if (selectedType.contains("UNK")) {
                    typeCode = "UNK";
                } else if (!selectedType.contains("WORK")) {
                    typeCode = null;
                }
            } else {
                typeCode = selectedType;
            }
            // phoneType is assigned only after the mapping finishes, so a failure anywhere in the
            // mapping returns a null type.
            phoneType = typeCode;
        } catch (Exception e) {
        }

        Intent intent = new Intent();
        // These extra names match the argument keys read in onCreateDialog, apart from the
        // clear-flag key, which is output only.
        intent.putExtra("com.rapidmobile.site.phone", phoneDigits);
        intent.putExtra("com.rapidmobile.site.phone.ext", extText);
        intent.putExtra("com.rapidmobile.site.phone.type", phoneType);
        intent.putExtra("com.rapidmobile.site.phone.seqnum", this.seqNum);
        intent.putExtra("com.rapidmobile.comment", commentText);
        intent.putExtra("com.rapidmobile.clear.bad.number.flag", clearBadFlag);
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The confirmation dialog is dismissed for any request code, before the switch decides
        // whether to answer.
        if (this.confirmDialog != null) {
            this.confirmDialog.dismiss();
            this.confirmDialog = null;
        }
        switch (requestCode) {
            // Code 10 is the bad-number prompt: both OK and Cancel return RESULT_OK, differing
            // only in the clear-flag value. Other codes return nothing.
            case 10:
                if (resultCode == Activity.RESULT_OK) {
                    sendResult(Activity.RESULT_OK, true);
                    return;
                } else {
                    sendResult(Activity.RESULT_OK, false);
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String comment = null;
        String phoneType = null;
        String ext = null;
        String phone = null;
        String title = "Phone Entry";
        // Each argument is read in its own try block, so one failing read leaves only that value
        // at its default. A key type must be supplied, because keyType.toUpperCase is called
        // below.
        if (getArguments() != null) {
            try {
                phone = getArguments().getString("com.rapidmobile.site.phone");
            } catch (Exception e) {
            }
            try {
                ext = getArguments().getString("com.rapidmobile.site.phone.ext");
            } catch (Exception e) {
            }
            try {
                this.seqNum = getArguments().getInt("com.rapidmobile.site.phone.seqnum");
            } catch (Exception e) {
                this.seqNum = -1;
            }
            // getInt returns 0 for a missing key, so both absent and zero sequence numbers become
            // -1.
            if (this.seqNum == 0) {
                this.seqNum = -1;
            }
            try {
                phoneType = getArguments().getString("com.rapidmobile.site.phone.type");
            } catch (Exception e) {
            }
            try {
                this.keyType = getArguments().getString("com.rapidmobile.site.key.type");
            } catch (Exception e) {
                this.keyType = null;
            }
            try {
                comment = getArguments().getString("com.rapidmobile.comment");
            } catch (Exception e) {
            }
            try {
                this.badNumberFlag = getArguments().getBoolean("com.rapidmobile.bad.number.flag");
            } catch (Exception e) {
                this.badNumberFlag = false;
            }
        }
        try {
            String keyLabel = this.keyType;
            if (keyLabel != null) {
                keyLabel = keyLabel.toUpperCase().trim();
                if (keyLabel.matches("CONTACT")) {
                    keyLabel = "Contact";
                }
                if (keyLabel.matches("SITE")) {
                    keyLabel = "Account";
                }
            }
            // For example, keyType "site" with seqNum 5 gives "Edit Account Phone", and "contact"
            // with seqNum -1 gives "Add Contact Phone". Other key types keep their upper-cased,
            // trimmed text in the title.
            title = this.seqNum > 0 ? "Edit " + keyLabel + " Phone" : "Add " + keyLabel + " Phone";
        } catch (Exception e) {
        }
        View view = getActivity().getLayoutInflater().inflate( R.layout.phone_entry, null);
        Button okButton = (Button) view.findViewById(R.id.ok);
        Button cancelButton = (Button) view.findViewById(R.id.cancel);
        // Checks run in order. A phone that is not exactly 10 digits after stripping non-digits is
        // reported first, then a missing or blank type, and nothing is returned for either. Valid
        // input leads to the bad-number prompt or to sendResult.
        okButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearErrors();
                String phoneDigits = phoneInput.getText().toString().replaceAll("[^\\d]", "");
                Object selectedItem = typeSpinner.getSelectedItem();
                if (selectedItem != null && selectedItem.toString().trim().length() <= 0) {
                    selectedItem = null;
                }
                if (phoneDigits.length() != 10) {
                    Toast.makeText(getActivity(), "Data Problem! Phone Number must be 10 digits! Please try again!", Toast.LENGTH_LONG).show();
                } else if (selectedItem == null) {
                    Toast.makeText(getActivity(), "Data Problem! Phone type required  Please add a phone type!", Toast.LENGTH_LONG).show();
                } else if (badNumberFlag) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    confirmDialog = ConfirmDialog.newInstance("Bad Phone Number Option",
                            "This phone number was flagged as being a 'Bad Number'. Would you like to clear that flag now?\r\n" +
                                    "Click 'OK' to clear the flag. " +
                                    "Click 'Cancel' to proceed without clearing the flag. ",
                            "OK", "Cancel", true);
                    // Request code 10 routes the prompt's answer to this dialog's
                    // onActivityResult.
                    confirmDialog.setTargetFragment( PhoneEntryDialog.this, 10);
                    confirmDialog.show(fragmentManager, "ok.Cancel");
                } else {
                    sendResult(Activity.RESULT_OK, false);
                }
            }
        });
        cancelButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearErrors();
                // Cancel still sends the current field values, but with RESULT_CANCELED, so the
                // target must check the result code before using them.
                sendResult(Activity.RESULT_CANCELED, false);
            }
        });
        this.phoneInput = (EditText) view.findViewById(R.id.phone);
        this.extInput = (EditText) view.findViewById(R.id.ext);
        this.commentInput = (EditText) view.findViewById(R.id.comment);
        if (phone != null) {
            this.phoneInput.setText(phone);
        }
        if (ext != null) {
            this.extInput.setText(ext);
        }
        if (comment != null) {
            this.commentInput.setText(comment);
        }

        this.typeSpinner = (Spinner) view.findViewById(R.id.phone_type);
        ArrayAdapter arrayAdapter = null;
        // keyType must upper-case to exactly SITE or CONTACT, because one of the two branches has
        // to supply the adapter.
        String keyTypeUpper = this.keyType.toUpperCase();
        if (keyTypeUpper.matches("SITE")) {
            arrayAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.phone_account_type, android.R.layout.simple_spinner_item);
        }
        if (keyTypeUpper.matches("CONTACT")) {
            arrayAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.phone_contact_type, android.R.layout.simple_spinner_item);
        }
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.typeSpinner.setAdapter(arrayAdapter);
        // Indices are positions in the chosen array resource. SITE uses ALT 2 and PREM 1,
        // otherwise 1 for a new phone and 0 for an existing one. CONTACT uses CELL 1, HOME 2, INFO
        // 3, WORK 6, UNK 5 and O 4, with the "O" test last because HOME, INFO and WORK contain O.
        if (phoneType != null) {
            String phoneTypeUpper = phoneType.toUpperCase();
            if (keyTypeUpper.matches("SITE")) {
                if (phoneTypeUpper.contains("ALT")) {
                    this.typeSpinner.setSelection(2);
                } else if (phoneTypeUpper.contains("PREM")) {
                    this.typeSpinner.setSelection(1);
                } else if (this.seqNum <= 0) {
                    this.typeSpinner.setSelection(1);
                } else {
                    this.typeSpinner.setSelection(0);
                }
            }
            if (keyTypeUpper.matches("CONTACT")) {
                if (phoneTypeUpper.contains("CELL")) {
                    this.typeSpinner.setSelection(1);
                } else if (phoneTypeUpper.contains("HOME")) {
                    this.typeSpinner.setSelection(2);
                } else if (phoneTypeUpper.contains("INFO")) {
                    this.typeSpinner.setSelection(3);
                } else if (phoneTypeUpper.contains("WORK")) {
                    this.typeSpinner.setSelection(6);
                } else if (phoneTypeUpper.contains("UNK")) {
                    this.typeSpinner.setSelection(5);
                } else if (phoneTypeUpper.contains("O")) {
                    this.typeSpinner.setSelection(4);
                } else {
                    this.typeSpinner.setSelection(0);
                }
            }
        } else if (keyTypeUpper.matches("SITE")) {
            if (this.seqNum <= 0) {
                this.typeSpinner.setSelection(1);
            } else {
                this.typeSpinner.setSelection(0);
            }
        } else if (keyTypeUpper.matches("CONTACT")) {
            this.typeSpinner.setSelection(0);
        }
        // The OK and Cancel buttons live inside the custom view, so the AlertDialog is built
        // without buttons of its own.
        return new AlertDialog.Builder(getActivity()).setView(view).setTitle(title).create();
    }
}
