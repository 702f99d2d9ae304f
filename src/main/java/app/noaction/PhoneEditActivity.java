/*
 * Edits or adds one phone number for a site or contact record, reading the record identity and any
 * existing values from the hosting activity's intent in onCreate. onCreateView builds the form,
 * fills it and picks a spinner row from the stored type. The OK handler validates the input and
 * may first show a bad-number ConfirmDialog, whose answer comes back through onActivityResult.
 * savePhone then maps the spinner label to a type code and starts a RemoteCallTask. pendingOp
 * records which request is in flight, so onResponse can pass the reply to handleSaveResponse,
 * which finishes the activity with RESULT_OK on success.
 */
package app.noaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import org.json.JSONException;
import org.json.JSONObject;
import com.calmetec.rrms.R;

public class PhoneEditActivity extends RemoteFragment {

    private EditText phoneInput;
    private EditText extInput;
    private EditText commentInput;
    private Spinner typeSpinner;
    /**
     * Upper-cased and compared with whole-string matches against "SITE" or "CONTACT". It picks the
     * spinner list, the label-to-code mapping and the initial selection, so the intent has to
     * supply it.
     */
    private String keyType;
    private ConfirmDialog confirmDialog;

    /**
     * Loaded from the intent; when true, OK asks whether to clear the flag instead of saving
     * straight away.
     */
    Boolean badNumberFlag = false;
    /**
     * Zero, the intent default, means a new phone is inserted. A positive value updates that
     * sequence number and also picks the Updated or Added wording in the result toasts.
     */
    private int seqNum = 0;
    private int keyNum = 0;

    /**
     * Set by savePhone just before the task runs; onResponse acts only on PhoneInsert and
     * PhoneUpdate.
     */
    private PhoneOperation pendingOp;

    String phone = null;
    String ext = null;
    String phoneType = null;
    String comment = null;

    private enum PhoneOperation {
        ContactDetail,
        ContactUpdate,
        ContactListMemberList,
        PhoneList,
        PhoneUpdate,
        PhoneDelete,
        PhoneInsert,
        PhoneDetail,
        ContactDelete,
        EmailList
    }

    /**
     * Called only after a transport-level success. The "d" member holds the service result as a
     * JSON string, which is parsed a second time to reach Success and ErrorMessage.
     */
    private void handleSaveResponse(JSONObject jsonObject) {
        try {
            JSONObject jsonObj = new JSONObject(jsonObject.getString("d"));

            // On success the keyboard is hidden while the fragment's view still exists, then the
            // empty result intent reports RESULT_OK to the caller and the activity closes.
            if (jsonObj.getBoolean("Success") == true) {
                if (seqNum > 0) {
                    Toast.makeText(getActivity(), "Success: Phone Updated", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "Success: Phone Added", Toast.LENGTH_LONG).show();
                }
                hideKeyboard();
                Intent intent = new Intent();
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                // On a reported failure the form stays open with its values, so the user can
                // correct them and press OK again.
                String message = jsonObj.getString("ErrorMessage");
                if (seqNum > 0) {
                    Toast.makeText(getActivity(), "Phone Update Failed: " + message, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "Phone Add Failed: " + message, Toast.LENGTH_LONG).show();
                }
            }
        }
        catch (JSONException e) {
            // A malformed reply is only logged; no toast is shown and the activity stays open.
            e.printStackTrace();
        }
    }

    private void hideKeyboard() {
        // Needs getView() to be non-null, so this works only while the inflated form is attached.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Reads the current form values and strips the phone to digits, so "(555) 123-4567" becomes
     * "5551234567". It then maps the spinner label to a type code and sends an update when seqNum
     * is positive, or an insert otherwise. clearBadFlag travels only on the update request.
     */
    private void savePhone(int resultCode, Boolean clearBadFlag) {
        String typeCode = "WORK";
        String selectedType = "PREM";
        String rawPhone = this.phoneInput.getText().toString();
        String phoneDigits = rawPhone.replaceAll("[^\\d]", "");
        String extText = this.extInput.getText().toString();
        String commentText = this.commentInput.getText().toString();
        String keyTypeUpper = this.keyType.toUpperCase();
        try {
            // Map the spinner label to the phone type code sent to the service
            String spinnerValue = this.typeSpinner.getSelectedItem().toString().toUpperCase();
            // For SITE keys only ALT and PREM survive: a label containing ALT gives "ALT", one
            // containing PREM keeps the preset "PREM", and anything else gives null. Keys other
            // than SITE pass the upper-cased label on unchanged.
            if (keyTypeUpper.matches("SITE")) {
                if (spinnerValue.contains("ALT")) {
                    selectedType = "ALT";
                } else if (!spinnerValue.contains("PREM")) {
                    selectedType = null;
                }
            } else {
                selectedType = spinnerValue;
            }
            // For CONTACT keys the checks run in order, so the first matching word wins. A label
            // containing REF sends "INFO" and OTHER sends "O". WORK keeps the preset "WORK", and
            // an unmatched label sends null.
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
        } catch (Exception e) {
            // Any failure in the mapping, such as no selected spinner item, sends a null type code
            // instead of stopping the save.
            typeCode = null;
        }

        RequestBuilder requestBuilder = RequestBuilder.getInstance( );

        if(seqNum > 0) {

            // Set before execute so that onResponse routes the reply to handleSaveResponse.
            pendingOp = PhoneOperation.PhoneUpdate;

            if(phoneDigits == null){
                Toast.makeText(getActivity(), "Missing Phone Number!!", Toast.LENGTH_LONG).show();
                return;
            }
            // keyNum and seqNum are sent as decimal strings, the quoted literals are passed as
            // they stand, and clearBadFlag becomes "Y" or "N".
            ServiceRequest2 serviceRequest = requestBuilder.phoneUpdateStages(Integer.toString(keyNum), this.keyType, Integer.toString(seqNum), "--PhoneOld--", phoneDigits, "--ExtensionOld--", extText, "--PhoneTypeOld--", typeCode, "--CommentOld--", commentText, clearBadFlag ? "Y" : "N");
            RemoteFragment.RemoteCallTask task = new RemoteFragment.RemoteCallTask();
            task.execute( serviceRequest.json, serviceRequest.url);
        }else{

            pendingOp = PhoneOperation.PhoneInsert;

            // Inserts never carry the bad-number choice: the trailing flags are fixed at "N" and
            // the seventh argument is null.
            ServiceRequest2 serviceRequest = requestBuilder.phoneInsertStages(Integer.toString(keyNum), this.keyType, phoneDigits, extText, typeCode, commentText, null, "N", "N", "N");
            RemoteFragment.RemoteCallTask task = new RemoteFragment.RemoteCallTask();
            task.execute( serviceRequest.json, serviceRequest.url);
        }
    }

    /**
     * On transport failure the error text is shown and pendingOp is left as it is. On success,
     * insert and update replies both go to handleSaveResponse, and any other pendingOp value is
     * ignored.
     */
    @Override
    protected void onResponse( JSONObject jsonObject, Boolean successFlag, String error) {

        if( successFlag == true) {

            if( this.pendingOp == PhoneOperation.PhoneInsert){
                handleSaveResponse( jsonObject);
            }
            else if( this.pendingOp == PhoneOperation.PhoneUpdate){
                handleSaveResponse( jsonObject);
            }
        } else {
            Toast.makeText(getActivity(), "Error: "+ error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Request code 10 is the bad-number confirmation: OK saves and clears the flag, Cancel saves
     * and keeps it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The confirmation dialog is dismissed and its reference dropped before the save starts.
        if (requestCode == 10) {
            if (confirmDialog != null) {
                confirmDialog.dismiss();
                confirmDialog = null;
            }
            savePhone(Activity.RESULT_OK, resultCode == Activity.RESULT_OK);
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing extras leave phone, ext, type, keyType and comment null. seqNum and keyNum stay
        // 0, which means insert mode, and badNumberFlag stays false.
        this.phone = getActivity().getIntent().getStringExtra("com.rapidmobile.site.phone");
        this.ext = getActivity().getIntent().getStringExtra("com.rapidmobile.site.phone.ext");
        this.seqNum = getActivity().getIntent().getIntExtra("com.rapidmobile.site.phone.seqnum", 0);
        this.phoneType = getActivity().getIntent().getStringExtra("com.rapidmobile.site.phone.type");
        this.keyType = getActivity().getIntent().getStringExtra("com.rapidmobile.site.key.type");
        this.keyNum = getActivity().getIntent().getIntExtra("com.rapidmobile.site.key.num", 0);
        this.comment = getActivity().getIntent().getStringExtra("com.rapidmobile.comment");
        this.badNumberFlag = getActivity().getIntent().getBooleanExtra("com.rapidmobile.bad.number.flag", false);
    }

    @Override
    public View onCreateView( LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        try {
            if( this.keyType != null) {
                String keyLabel = this.keyType.toUpperCase().trim();
                if( keyLabel.matches("CONTACT")) {
                    keyLabel = "Contact";
                }
                if( keyLabel.matches("SITE")) {
                    keyLabel = "Account";
                }
            }
        } catch (Exception e) {
        }

        LayoutInflater activityInflater = getActivity().getLayoutInflater();
        // The shared phone_entry layout is inflated without a parent, and its phone_entry_row is
        // hidden on this screen.
        View view = activityInflater.inflate(R.layout.phone_entry, null);
        view.findViewById(R.id.phone_entry_row).setVisibility(View.GONE);
        Button okButton = (Button) view.findViewById(R.id.ok);
        Button cancelButton = (Button) view.findViewById(R.id.cancel);

        // The checks run in order, so only the first problem is reported: first a phone that is
        // not exactly 10 digits after stripping, then a missing or blank type. Valid input then
        // either raises the bad-number prompt or calls savePhone at once.
        okButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String phoneDigits = phoneInput.getText().toString().replaceAll("[^\\d]", "");
                Object selectedItem = typeSpinner.getSelectedItem();
                // A spinner entry that is empty or only whitespace counts as no type selected.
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
                    // Request code 10 ties the dialog's answer back to onActivityResult on this
                    // fragment, which then calls savePhone.
                    confirmDialog.setTargetFragment( PhoneEditActivity.this, 10);
                    confirmDialog.show(fragmentManager, "ok.Cancel");
                } else {
                    savePhone(Activity.RESULT_OK, false);
                }
            }
        });

        cancelButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                // Cancel finishes with RESULT_CANCELED and sends no request.
                getActivity().setResult(Activity.RESULT_CANCELED, new Intent());
                getActivity().finish();
            }
        });


        // The click listeners read these fields only when clicked, so binding them here, after the
        // buttons are wired, still works.
        this.phoneInput = (EditText) view.findViewById(R.id.phone);
        this.extInput = (EditText) view.findViewById(R.id.ext);
        this.commentInput = (EditText) view.findViewById(R.id.comment);
        if (phone != null) {
            this.phoneInput.setText( phone);
        }
        if (ext != null) {
            this.extInput.setText( ext);
        }
        if (comment != null) {
            this.commentInput.setText( comment);
        }

        this.typeSpinner = (Spinner) view.findViewById(R.id.phone_type);
        ArrayAdapter arrayAdapter = null;
        // keyType must be non-null and must upper-case to exactly SITE or CONTACT, because one of
        // these two branches has to supply the adapter used below.
        String keyTypeUpper = this.keyType.toUpperCase();
        if (keyTypeUpper.matches("SITE")) {
            arrayAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.phone_account_type, android.R.layout.simple_spinner_item);
        }
        if (keyTypeUpper.matches("CONTACT")) {
            arrayAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.phone_contact_type, android.R.layout.simple_spinner_item);
        }
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.typeSpinner.setAdapter(arrayAdapter);

        // Selection indices are positions in the chosen string-array resource. For SITE, a stored
        // type containing ALT selects 2 and PREM selects 1. Any other type selects 1 for a new
        // phone and 0 when editing.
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
            // The single-letter "O" test comes last because HOME, INFO and WORK all contain O. A
            // stored "O" therefore falls through to index 4, while "WORK" is caught earlier at
            // index 6.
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
            // With no stored type, a SITE form selects 1 for a new phone and 0 when editing, and a
            // CONTACT form starts at 0.
            if (this.seqNum <= 0) {
                this.typeSpinner.setSelection(1);
            } else {
                this.typeSpinner.setSelection(0);
            }
        } else if (keyTypeUpper.matches("CONTACT")) {
            this.typeSpinner.setSelection(0);
        }

        return view;
    }

}
