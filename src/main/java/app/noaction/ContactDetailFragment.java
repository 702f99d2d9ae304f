/*
 * Shows one contact's details, phone numbers and email addresses, and lets the user edit or delete
 * the contact and add, edit, delete or dial its phones. Opening the view sends a contact-detail
 * request. Its handler fills the contact object and requests the phone list, and the phone-list
 * handler requests the email list, so every full refresh runs these three calls in that order.
 * Each request records its kind in requestType before its RemoteCallTask runs, and onResponse uses
 * that kind to route the reply to the matching handler. Dialogs and the phone entry screen answer
 * through onActivityResult, keyed by the REQUEST_ codes, and their answers start the matching
 * update requests.
 */
package app.noaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.calmetec.rrms.PhoneDataEntryActivity;
import com.calmetec.rrms.R;
import com.calmetec.rrms.LoginActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The contact's key number must be set through setKeyNum before onCreateView runs.
 * requestContactDetail passes keyNum to Integer.toString, and unboxing a null Integer there throws
 * NullPointerException. onResponse overrides the reply hook and routes each reply by requestType.
 */
public class ContactDetailFragment extends RemoteFragment {
    /**
     * One shared request builder. Each request method gets a ServiceRequest2 from it and passes
     * its json and url to the task as parameters 0 and 1.
     */
    RequestBuilder api = RequestBuilder.getInstance();
    /**
     * The row picked in the phone list. It is set only when a real row is tapped, and editPhone,
     * callPhone and the delete choice all read it later.
     */
    SiteSummary selectedPhone;
    /**
     * These request codes are given to setTargetFragment or startActivityForResult.
     * onActivityResult compares requestCode with each of them in turn to find out which dialog or
     * screen answered.
     */
    private static final int REQUEST_CALL_BACK = 10;
    private static final int REQUEST_CALL_BACK_OPTION = 20;
    private static final int REQUEST_ADD_PHONE = 30;
    private static final int REQUEST_CONTACT_EDIT = 1;
    private static final int REQUEST_CONTACT_DELETE_CONFIRM = 5;
    private static final int REQUEST_CONTACT_EDIT_DELETE_OPTION = 4;
    private static final int REQUEST_LINKED_ACCOUNT_MESSAGE = 70;
    private static final int REQUEST_UPDATE_PHONE = 60;
    private static final int REQUEST_EDIT_PHONE = 150;
    Button addPhoneButton;
    private ContactEditDialog editDialog;
    /**
     * Editing rights, recomputed in every onCreateView from AppState. readOnly blocks contact
     * edits and header taps. hideAddPhone hides the add button and narrows the phone options.
     */
    Boolean readOnly;
    Boolean hideAddPhone;
    private PhoneEntryDialog phoneDialog;
    /**
     * devNum, siteNum and keyNum are static. Their setters write through this, but each field
     * holds one class-wide value, so setting it on one instance changes it for every instance.
     */
    private static int devNum;
    /**
     * Set to true when the last detail reply carried a KeyID. The add button and the header tap
     * then show the linked-account message instead of their normal action.
     */
    private boolean linkedAccount;
    private ConfirmDialog confirmDialog;
    private OptionsDialogFragment optionsDialog;
    /**
     * Assigned only in onCreateView, where it is set to true. The passcodes returned by the edit
     * dialog are therefore forwarded as they arrive.
     */
    private boolean showPasscode;
    private View progressView;
    private static int siteNum;
    private static Integer keyNum;
    /**
     * Kind of the request most recently started. Each request method sets it before sending, and
     * onResponse reads it to choose the handler. A reply that arrives after a newer request has
     * started is therefore handled as the newer kind.
     */
    private RequestType requestType;
    ContactDetails contact;
    private TextView nameView;
    private TextView contactNumView;
    private TextView relationView;
    private TextView authorityView;
    private TextView keysView;
    /**
     * True while the phone list holds only the No Phones placeholder row. This keeps a tap on that
     * row from opening phone options.
     */
    private boolean phonesEmpty;
    /**
     * The adapters and their lists are static. Each onCreateView replaces them, and the handlers
     * then clear and refill those same list objects, so notifyDataSetChanged shows the new rows.
     */
    private static PhoneAdapter phoneAdapter;
    private static EmailAdapter emailAdapter;
    private static ArrayList phones;
    private static ArrayList emailList;

    public ContactDetailFragment() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset every flag on each view creation, because the fragment's fields can outlive an
        // earlier view.
        linkedAccount = false;
        phonesEmpty = false;
        readOnly = false;
        hideAddPhone = false;
        AppState app = AppState.getInstance();
        // Rights only narrow after this first test. Example: viewPasscodes true with only
        // contactPhoneEditBlocked set gives readOnly false and hideAddPhone true. viewPasscodes
        // true with contactEditBlocked set gives readOnly true, and the check below then forces
        // hideAddPhone to true.
        if (app.getViewPasscodes()) {
            readOnly = false;
            hideAddPhone = false;
        } else {
            readOnly = true;
            hideAddPhone = true;
        }
        if (app.getContactEditBlocked()) {
            readOnly = true;
        }
        if (app.getContactPhoneEditBlocked()) {
            hideAddPhone = true;
        }
        // A read-only contact never offers adding phones, whatever the phone flag said.
        if (readOnly) {
            hideAddPhone = true;
        }

        View rootView = inflater.inflate(R.layout.fragment_contact_detail, container, false);

        progressView = rootView.findViewById(R.id.progressBarRemoteFragment);
        // Starts hidden. requestContactDetail below shows it, and it is hidden again once the
        // email list reply has been handled.
        progressView.setVisibility(View.INVISIBLE);
        final ListView phoneListView = (ListView) rootView.findViewById(R.id.phoneList);
        final ListView emailListView = (ListView) rootView.findViewById(R.id.emailList);

        RelativeLayout addPhoneLayout = (RelativeLayout) rootView.findViewById(R.id.addPhonelayout);
        addPhoneButton = (Button) rootView.findViewById(R.id.additionalButton);
        final ImageView lockIconImageView = (ImageView) rootView.findViewById(R.id.lockIconImageView);

        // linkedAccount is read at tap time, so the choice follows the latest detail reply rather
        // than the state when the view was built.
        addPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (linkedAccount) {
                    showLinkedAccountMessage();
                } else {
                    addPhone();
                }
            }
        });
        // New lists and adapters for this view. Later replies fill these lists, and they replace
        // any built for an earlier view.
        phones = new ArrayList();
        emailList = new ArrayList();
        phoneAdapter = new PhoneAdapter(getActivity(), R.layout.linked_contact_list_item, phones);
        phoneListView.setAdapter(phoneAdapter);
        emailAdapter = new EmailAdapter(getActivity(), R.layout.email_list_item, emailList);
        emailListView.setAdapter(emailAdapter);
        // position indexes phones directly because the adapter was built on that same list.
        phoneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!phonesEmpty) {
                    selectedPhone = (SiteSummary) phones.get(position);
                    showPhoneOptions();
                }
            }
        });
        // Tapping the contact header opens the edit/delete choices only when the contact may be
        // edited. A linked contact gets the linked-account message instead.
        addPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!readOnly) {
                    if (linkedAccount) {
                        showLinkedAccountMessage();
                    } else {
                        showContactOptions();
                    }
                }
            }
        });
        showPasscode = true;
        nameView = (TextView) rootView.findViewById(R.id.contactName);
        contactNumView = (TextView) rootView.findViewById(R.id.contactNum);
        relationView = (TextView) rootView.findViewById(R.id.relation);
        authorityView = (TextView) rootView.findViewById(R.id.authority);
        keysView = (TextView) rootView.findViewById(R.id.keys);

        // These fields stay blank until handleContactDetail fills the contact and
        // showContactDetails copies its values in.
        nameView.setText("");
        contactNumView.setText("");
        relationView.setText("");
        authorityView.setText("");
        keysView.setText("");

        // The lock icon shows when the contact can be edited and is hidden when it is read-only.
        if (readOnly) {
            lockIconImageView.setVisibility(View.INVISIBLE);
        } else {
            lockIconImageView.setVisibility(View.VISIBLE);
        }
        if (hideAddPhone) {
            addPhoneButton.setVisibility(View.INVISIBLE);
        } else {
            addPhoneButton.setVisibility(View.VISIBLE);
        }
        // A contact object left from an earlier view is kept. The detail reply overwrites its
        // fields in place.
        if (contact == null) {
            contact = new ContactDetails();
        }
        // Starts the load chain: contact detail, then phones, then emails.
        requestContactDetail();
        return rootView;
    }

    /**
     * Sends a phone update under the contact's key for the given sequence number. The reply goes
     * to handlePhoneUpdated, which reloads the whole contact, not only the phones.
     */
    private void updatePhone(final String phoneNewNumber, final String phoneNewExt, final String phoneNewType,
                             final int seqNum, final String phoneComment, Boolean clearFlag) {
        String[] params = new String[2];
        requestType = RequestType.PhoneUpdate;
        // A null number stops here with a toast. Nothing is sent, and the progress bar is left as
        // it was.
        if (phoneNewNumber == null) {
            Toast.makeText(getActivity(), "Missing Phone Number!!", Toast.LENGTH_LONG).show();
            return;
        }
        final String keyNumStr = Integer.toString(keyNum);
        final String seqNumStr = Integer.toString(seqNum);
        // The flag travels as text. Example: clearFlag false becomes "N", which is what the only
        // call in this class passes.
        final String clearBadFlagStr = clearFlag ? "Y" : "N";
        final ServiceRequest2 request =
                api.phoneUpdateStages(keyNumStr, "Contact", seqNumStr,
                        "--PhoneOld--", phoneNewNumber,
                        "--ExtensionOld--", phoneNewExt,
                        "--PhoneTypeOld--", phoneNewType,
                        "--CommentOld--", phoneComment,
                        clearBadFlagStr);
        RemoteCallTask task = new RemoteCallTask();
        params[0] = request.json;
        params[1] = request.url;
        task.execute(params);
        showProgress();
    }

    /**
     * Copies the contact into the header views. Each text field falls back to an empty string when
     * its value is null, so a refresh also clears fields the server no longer returns.
     */
    private void showContactDetails() {
        String name = "";
        String text = "";

        name = contact.getFirstName() + " " + contact.getLastName();
        if (name != null) {
            nameView.setText(name);
        } else {
            nameView.setText("");
        }
        try {
            // getOrderNum returns an Integer. When it is null, the number view keeps its previous
            // text. The catch covers any failure while reading or converting it.
            Integer orderNum = contact.getOrderNum();
            if (orderNum != null) {
                String orderNumStr = Integer.toString(orderNum);
                contactNumView.setText(orderNumStr);
            }
        } catch (Exception ex) {
            contactNumView.setText("");
        }
        // Shows the Relation value. RelationDescription is stored on the contact but not displayed
        // here.
        text = contact.getRelation();
        if (text != null) {
            relationView.setText(text);
        } else {
            relationView.setText("");
        }
        text = contact.getAuthorityDescription();
        if (text != null) {
            authorityView.setText(text);
        } else {
            authorityView.setText("");
        }
        text = contact.getKeys();
        if (text != null) {
            keysView.setText(text);
        } else {
            keysView.setText("");
        }
    }

    /**
     * Every reply carries its payload as a string under "d". That string is parsed a second time
     * to get the object holding Success.
     */
    private void handleContactDeleted(JSONObject jsonResponse) {
        hideProgress();
        JSONObject responseJson = null;
        try {
            String responseStr = jsonResponse.getString("d");
            responseJson = new JSONObject(responseStr);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        try {
            String success = responseJson.getString("Success");
            // Success is compared as text. getString returns "true" for a JSON boolean true as
            // well as for the string, so both forms match.
            if (success.matches("true")) {
                Toast.makeText(getActivity(), "Contact Deleted", Toast.LENGTH_LONG).show();
                // On success the host activity is finished, since the contact no longer exists. A
                // failure leaves the screen open with the toast.
                getActivity().finish();
            } else {
                Toast.makeText(getActivity(), "Contact Not Deleted", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the contact from the detail reply, then loads the phone list. A reply that can't be read
     * shows the error and ends the chain.
     */
    private void handleContactDetail(JSONObject jsonResponse) {
        JSONObject responseJson = null;
        try {
            String responseStr = jsonResponse.getString("d");

            responseJson = new JSONObject(responseStr);
            // If Success or ErrorMessage is missing, the JSONException skips every field update
            // below and the error is shown instead.
            boolean success = responseJson.getBoolean("Success");
            String errorMessage = responseJson.getString("ErrorMessage");

            // Fields are written one at a time. A JSONException on a later key therefore leaves
            // the earlier ones already changed on the contact, even though the error path skips
            // the display.
            contact.setContactNum(responseJson.getInt("ContactNum"));
            contact.setRelationDescription(trimToNull(responseJson.getString("RelationDescription")));
            contact.setAuthorityDescription(trimToNull(responseJson.getString("AuthorityDescription")));
            contact.setLastName(trimToNull(responseJson.getString("LastName")));
            // SeqNum is read as text and parsed below. Example: "3" gives order number 3. "x"
            // throws NumberFormatException, which is caught and clears the order number.
            String seqNumStr = trimToNull(responseJson.getString("SeqNum"));

            // a KeyID marks a contact linked to other accounts
            String keyID = trimToNull(responseJson.getString("KeyID"));

            if (seqNumStr != null) {
                try {
                    Integer orderNum = Integer.valueOf(seqNumStr);
                    contact.setOrderNum(orderNum);
                } catch (Exception ex) {
                    contact.setOrderNum(null);
                }
            } else {
                contact.setOrderNum(null);
            }
            contact.setExpiredFlag(trimToNull(responseJson.getString("ExpiredFlag")));
            contact.setAuthority(trimToNull(responseJson.getString("Authority")));
            contact.setFirstName(trimToNull(responseJson.getString("FirstName")));
            contact.setPin(trimToNull(responseJson.getString("PIN")));
            contact.setInactiveFlag(trimToNull(responseJson.getString("InactiveFlag")));
            contact.setPatientFlag(trimToNull(responseJson.getString("PatientFlag")));
            contact.setEcv(trimToNull(responseJson.getString("ECVFlag")));
            contact.setRelation(trimToNull(responseJson.getString("Relation")));
            contact.setSuffix(trimToNull(responseJson.getString("Suffix")));
            contact.setTitle(trimToNull(responseJson.getString("Title")));
            contact.setName(trimToNull(responseJson.getString("Name")));
            contact.setMiddleName(trimToNull(responseJson.getString("MiddleName")));
            contact.setKeys(trimToNull(responseJson.getString("KeysFlag")));
            // KeyNum is stored on the contact as text. The static keyNum used for every request is
            // not changed by it.
            contact.setKeyNum(trimToNull(responseJson.getString("KeyNum")));
            contact.setUserId(trimToNull(responseJson.getString("UserID")));
            contact.setKeyId(trimToNull(responseJson.getString("KeyID")));


            // Any non-null KeyID marks the contact as linked. The add button, the header tap and
            // the phone options all read this flag.
            if (keyID == null) {
                linkedAccount = false;
            } else {
                linkedAccount = true;
            }
            if (!success) {
                errorMessage.matches("Invalid Session");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            hideProgress();
            return;
        }
        // Reached only when the whole reply parsed. The progress bar stays up because
        // loadPhoneList continues the chain.
        showContactDetails();
        loadPhoneList();
    }

    /**
     * Shows whether the update took, then reloads the contact whatever the outcome, so the header
     * shows what the server now holds. The progress bar stays up through the reload chain.
     */
    private void handleContactUpdated(JSONObject jsonResponse) {
        JSONObject responseJson = null;
        try {
            String responseStr = jsonResponse.getString("d");
            responseJson = new JSONObject(responseStr);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            hideProgress();
            return;
        }
        // A reply without Success only prints the exception. The reload below still runs.
        try {
            String statusMessage;
            String success = responseJson.getString("Success");
            boolean successFlag = success.matches("true");
            if (successFlag) {
                statusMessage = "Contact Updated";
                Toast.makeText(getActivity(), statusMessage, Toast.LENGTH_LONG).show();
            } else {
                statusMessage = "Error Updating Contact";
                Toast.makeText(getActivity(), statusMessage, Toast.LENGTH_LONG).show();
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        requestContactDetail();
    }

    /**
     * Hides the progress bar first, but loadPhoneList at the end shows it again until the email
     * reply is handled.
     */
    private void handlePhoneDeleted(JSONObject jsonResponse) {
        hideProgress();
        JSONObject responseJson = null;
        try {
            String responseStr = jsonResponse.getString("d");
            responseJson = new JSONObject(responseStr);
            String success = responseJson.getString("Success");
            if (success.matches("true")) {
                Toast.makeText(getActivity(), "Phone Deleted", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), "Phone Not Deleted", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // The list is reloaded even after a failed or unreadable reply, so it matches the server
        // after every delete attempt.
        loadPhoneList();
    }

    /**
     * Reports the insert result and reloads the phone list and then the emails. The contact header
     * is not requested again.
     */
    private void handlePhoneAdded(JSONObject jsonResponse) {
        JSONObject responseJson = null;
        try {
            String responseStr = jsonResponse.getString("d");
            responseJson = new JSONObject(responseStr);
            String success = responseJson.getString("Success");
            if (success.matches("true")) {
                Toast.makeText(getActivity(), "Phone Added", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), "Phone Not Added", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        loadPhoneList();
    }

    /**
     * Reloads through requestContactDetail rather than only the phone list, so the header, phones
     * and emails all refresh.
     */
    private void handlePhoneUpdated(JSONObject jsonResponse) {
        JSONObject responseJson = null;
        try {
            String responseStr = jsonResponse.getString("d");

            responseJson = new JSONObject(responseStr);
            String success = responseJson.getString("Success");
            if (success.matches("true")) {
                Toast.makeText(getActivity(), "Phone Updated", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), "Error Updating Phone", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        requestContactDetail();
    }

    /**
     * The progress bar is hidden only at the end of the chain (email list), after a delete reply or
     * after a reply that can't be read. Intermediate steps leave it visible.
     */
    private void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    /**
     * Each request method calls this after starting its task. Setting VISIBLE while the bar is
     * already visible changes nothing, so repeated calls within a chain are fine.
     */
    private void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Asks for the contact identified by keyNum, under the site number held by AppState rather
     * than the siteNum field.
     */
    private void requestContactDetail() {
        String[] params = new String[2];
        AppState app = AppState.getInstance();
        requestType = RequestType.ContactDetail;
        ServiceRequest2 req = api.contactDetailStages(Integer.toString(app.getSiteNum()), "Site",
                Integer.toString(keyNum));

        RemoteCallTask task = new RemoteCallTask();
        params[0] = req.json;
        params[1] = req.url;
        task.execute(params);
        showProgress();
    }

    /**
     * Seeds the edit dialog with the contact's current values. The dialog answers under
     * REQUEST_CONTACT_EDIT with new values and their _ORIGINAL counterparts, which
     * onActivityResult pairs up for the update request.
     */
    private void showEditContactDialog() {
        String contactPin = contact.getPin();
        int contactNum = contact.getContactNum();
        String contactFirstName = contact.getFirstName();
        String contactLastName = contact.getLastName();
        String contactAuthority = contact.getAuthority();
        String contactAuthorityDescription = contact.getAuthorityDescription();
        String contactKeys = contact.getKeys();
        String contactEcv = contact.getEcv();
        Integer orderNumInt = contact.getOrderNum();

        FragmentManager fm = getActivity().getSupportFragmentManager();
        editDialog = ContactEditDialog.newInstance(contactFirstName, contactLastName,
                contactPin, contactAuthority, contactEcv, contactKeys, orderNumInt,
                contactNum, contactAuthorityDescription);
        editDialog.setTargetFragment(ContactDetailFragment.this, REQUEST_CONTACT_EDIT);
        editDialog.show(fm, "edit.Contact");
    }

    /**
     * Offers Edit Contact Details and Delete Contact. The choice returns under
     * REQUEST_CONTACT_EDIT_DELETE_OPTION.
     */
    private void showContactOptions() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        optionsDialog = new OptionsDialogFragment().newInstance(true, true, false, "Edit Contact Details", "Delete Contact");
        optionsDialog.setTargetFragment(this, REQUEST_CONTACT_EDIT_DELETE_OPTION);
        optionsDialog.show(fm, "contact.edit.delete.option");
    }

    /**
     * Sends an immediate-expire request for the contact under the AppState site number.
     * handleContactDeleted closes the screen when it succeeds.
     */
    private void requestContactDelete() {
        requestType = RequestType.ContactDelete;
        String[] params = new String[2];
        AppState app = AppState.getInstance();
        ServiceRequest2 req = api.contactImmediateExpireStages(Integer.toString(app.getSiteNum()), "Site",
                Integer.toString(keyNum));
        RemoteCallTask task = new RemoteCallTask();
        params[0] = req.json;
        params[1] = req.url;
        task.execute(params);
        showProgress();
    }

    /**
     * Builds the update from an old and a new value for each field, under the AppState site
     * number. The four trailing arguments are sent as empty strings, and handleContactUpdated
     * reloads the contact afterwards.
     */
    private void requestContactUpdate(int contactNum,
                                      String oldOrderNum, String newOrderNum,
                                      String oldFirstName, String newFirstName,
                                      String oldLastName, String newLastName,
                                      String oldPasscode, String newPasscode,
                                      String oldAuthority, String newAuthority,
                                      String oldEcv, String newEcv,
                                      String oldKeys, String newKeys
    ) {
        String[] params = new String[2];
        requestType = RequestType.ContactUpdate;

        AppState app = AppState.getInstance();
        ServiceRequest2 req = api.contactUpdateStages(
                Integer.toString(app.getSiteNum()), "Site",
                Integer.toString(contactNum), "-1", newOrderNum,
                oldFirstName, newFirstName,
                oldLastName, newLastName,
                oldPasscode, newPasscode,
                oldAuthority, newAuthority,
                oldEcv, newEcv,
                oldKeys, newKeys, "", "", "", "");
        RemoteCallTask task = new RemoteCallTask();
        params[0] = req.json;
        params[1] = req.url;
        task.execute(params);
        showProgress();
    }

    /**
     * Only RESULT_OK from this dialog, returned under REQUEST_CONTACT_DELETE_CONFIRM, sends the
     * delete. Any other result just dismisses the dialog.
     */
    private void confirmContactDelete() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        confirmDialog = ConfirmDialog.newInstance("Delete Contact Confirmation", "Delete Contact?",
                "OK",
                "Cancel", true);
        confirmDialog.setTargetFragment(ContactDetailFragment.this, REQUEST_CONTACT_DELETE_CONFIRM);
        confirmDialog.show(fm, "ok.Cancel");
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in; it does not place the call. Any
     * exception, such as a null selectedPhone or no app able to take the intent, is caught and
     * shown as a toast.
     */
    private void callPhone() {
        try {
            String phoneNumber = selectedPhone.getSiteAddress();
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
            startActivity(callIntent);

        } catch (Exception ex) {
            Toast.makeText(getActivity(), "Call Back Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Informational dialog only. Its answer returns under REQUEST_LINKED_ACCOUNT_MESSAGE, where
     * the only action is to dismiss it.
     */
    private void showLinkedAccountMessage() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        confirmDialog = ConfirmDialog.newInstance("Contact Update",
                "This contact is linked to multiple accounts. Updating linked " +
                        "contacts is not allowed", "OK", "--", false);
        confirmDialog.setTargetFragment(ContactDetailFragment.this, REQUEST_LINKED_ACCOUNT_MESSAGE);
        confirmDialog.show(fm, "linkedAccountMessage");
    }

    /**
     * Opens the phone entry screen with blank values and sequence number 0 under this contact's
     * key. On RESULT_OK for REQUEST_EDIT_PHONE this fragment only reloads the phone list and sends
     * no insert of its own.
     */
    private void addPhone() {
        Intent intent = new Intent(getActivity(), PhoneDataEntryActivity.class);
        intent.putExtra("com.rapidmobile.site.phone", "");
        intent.putExtra("com.rapidmobile.site.phone.ext", "");
        intent.putExtra("com.rapidmobile.site.phone.type", "");
        intent.putExtra("com.rapidmobile.site.phone.seqnum", 0);
        intent.putExtra("com.rapidmobile.site.key.type", "Contact");
        intent.putExtra("com.rapidmobile.site.key.num", keyNum);
        intent.putExtra("com.rapidmobile.comment", "");
        intent.putExtra("com.rapidmobile.bad.number.flag", false);
        startActivityForResult(intent, REQUEST_EDIT_PHONE);
    }

    /**
     * Deletes the phone with this sequence number under the contact's key. Unlike the other
     * request methods, this one shows progress before the task starts.
     */
    private void requestPhoneDelete(int seqNum) {
        String[] params = new String[2];
        requestType = RequestType.PhoneDelete;
        showProgress();
        ServiceRequest2 req = api.phoneDeleteStages(Integer.toString(keyNum), "Contact",
                Integer.toString(seqNum));
        RemoteCallTask task = new RemoteCallTask();
        params[0] = req.json;
        params[1] = req.url;
        task.execute(params);
    }

    /**
     * Builds the phone options. The first two flags are true only when phones may be added and the
     * contact is not linked. The third flag is always true, and the captions are the same in every
     * case. The choice returns under REQUEST_CALL_BACK_OPTION.
     */
    private void showPhoneOptions() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if (hideAddPhone) {
            optionsDialog = new OptionsDialogFragment().newInstance(false,
                    false, true,
                    "Edit", "Delete");
        } else if (linkedAccount) {
            optionsDialog = new OptionsDialogFragment().newInstance(false,
                    false, true,
                    "Edit", "Delete");
        } else {
            optionsDialog = new OptionsDialogFragment().newInstance(true,
                    true, true,
                    "Edit", "Delete");
        }
        optionsDialog.setTargetFragment(ContactDetailFragment.this, REQUEST_CALL_BACK_OPTION);
        optionsDialog.show(fm, "phone.edit.delete.option");
    }

    /**
     * Inserts a phone under this contact's key, passing null and three "N" values after the
     * comment. handlePhoneAdded then reloads the phone list.
     */
    private void requestPhoneInsert(String phone, String ext, String type, String comment) {
        requestType = RequestType.PhoneInsert;
        String[] params = new String[2];
        ServiceRequest2 req = api.phoneInsertStages(Integer.toString(keyNum), "Contact",
                phone, ext, type,
                comment, null, "N", "N", "N");
        RemoteCallTask task = new RemoteCallTask();
        params[0] = req.json;
        params[1] = req.url;
        task.execute(params);
        showProgress();
    }

    /**
     * Reverses the mapping used in handlePhoneList. The address holds the number, the code holds
     * the extension, the city holds the phone type code, the zip holds the sequence number and the
     * name holds the comment. The bad-number flag always starts false.
     */
    private void editPhone() {
        // A null selection does nothing. selectedPhone is set only by tapping a real row.
        if (selectedPhone != null) {
            String phone = selectedPhone.getSiteAddress();
            String ext = selectedPhone.getSiteCode();
            String type = selectedPhone.getSiteCity();
            int seqNum = selectedPhone.getSiteZipValue();
            String comment = selectedPhone.getSiteName();
            Boolean value = false;
            Intent intent = new Intent(getActivity(), PhoneDataEntryActivity.class);
            intent.putExtra("com.rapidmobile.site.phone", phone);
            intent.putExtra("com.rapidmobile.site.phone.ext", ext);
            intent.putExtra("com.rapidmobile.site.phone.type", type);
            intent.putExtra("com.rapidmobile.site.phone.seqnum", seqNum);
            intent.putExtra("com.rapidmobile.site.key.type", "Contact");
            intent.putExtra("com.rapidmobile.site.key.num", keyNum);
            intent.putExtra("com.rapidmobile.comment", comment);
            intent.putExtra("com.rapidmobile.bad.number.flag", value);
            startActivityForResult(intent, REQUEST_EDIT_PHONE);
        }
    }

    /**
     * Requests emails for the contact number taken from the detail reply, so it depends on
     * handleContactDetail having run. It does not show progress; every call in this class comes
     * from handlePhoneList while the bar is already showing.
     */
    public void loadEmailList() {
        requestType = RequestType.EmailList;
        String[] params = new String[2];
        ServiceRequest2 req = api.emailListStages(Integer.toString(contact.getContactNum()), "Contact");

        RemoteCallTask task = new RemoteCallTask();
        params[0] = req.json;
        params[1] = req.url;
        task.execute(params);
    }

    /**
     * Keyed by the contact number filled in from the detail reply, not by keyNum.
     */
    public void loadPhoneList() {
        requestType = RequestType.PhoneList;
        String[] params = new String[2];
        ServiceRequest2 req = api.phoneListStages(Integer.toString(contact.getContactNum()), "Contact");

        RemoteCallTask task = new RemoteCallTask();
        params[0] = req.json;
        params[1] = req.url;
        task.execute(params);
        showProgress();
    }

    /**
     * Last step of the load chain, and the step that normally hides the progress bar. The list is
     * cleared first, so a failure leaves only the rows added before the error.
     */
    public void handleEmailList(JSONObject jsonObj) {
        emailList.clear();
        JSONObject responseJson = null;
        try {
            String responseStr = jsonObj.getString("d");
            responseJson = new JSONObject(responseStr);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            emailAdapter.notifyDataSetChanged();
            hideProgress();
            return;
        }

        try {

            boolean success = responseJson.getBoolean("Success");
            String errorMessage = responseJson.getString("ErrorMessage");
            // Only messages longer than 29 characters survive, cut to their first 28; shorter ones
            // become empty. Example: a 40-character message that starts with "UserMessage: Invalid
            // Session" keeps exactly those 28 characters and matches. The bare 28-character text
            // is blanked and does not match.
            errorMessage = errorMessage.length() > 29 ? errorMessage.substring(0, 28) : "";
            if (!success) {
                // An expired session opens the login screen as a new task and ends the chain here
                // without touching the list.
                if (errorMessage.matches("UserMessage: Invalid Session")) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    hideProgress();
                    return;
                }
            }
            JSONArray jsonArray = responseJson.getJSONArray("ResultSet");
            int size = jsonArray.length();
            // An empty result set becomes one placeholder row holding the message, so the list is
            // never blank.
            if (size <= 0) {
                SiteInfo info = new SiteInfo();
                info.setTitle(null);
                info.setSubtitle(null);
                info.setText("No Email Address");
                emailList.add(info);
            } else {
                for (int i = 0; i < size; i++) {
                    SiteInfo info = new SiteInfo();
                    JSONObject obj = jsonArray.getJSONObject(i);
                    String emailAddress = JsonDates.trimToNull(obj.getString("EmailAddress"));
                    // Each notify flag defaults to false when it is missing or not a boolean, so
                    // one bad field does not drop the row.
                    Boolean autoNotifyFlag = false;
                    try {
                        autoNotifyFlag = obj.getBoolean("AutoNotifyFlag");
                    } catch (Exception ex) {

                    }
                    Boolean dataChangeFlag = false;
                    try {
                        dataChangeFlag = obj.getBoolean("DataChangeNotifyFlag");
                    } catch (Exception ex) {

                    }
                    String autoNotifyStr = autoNotifyFlag ? "Yes" : "No";
                    String dataChangeNotifyStr = dataChangeFlag ? "Yes" : "No";
                    // Title and subtitle carry Yes or No for the two flags. EmailAdapter displays
                    // only the address text.
                    info.setTitle(autoNotifyStr);
                    info.setSubtitle(dataChangeNotifyStr);
                    info.setText(emailAddress);
                    emailList.add(info);
                }
            }
            emailAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Also reached when the result set fails to parse, so the bar never stays up once an email
        // reply has been read.
        hideProgress();
    }

    /**
     * Clears the rows and the empty marker before parsing. An unreadable payload ends the chain at
     * this point with the bar hidden and no email request.
     */
    public void handlePhoneList(JSONObject jsonObj) {
        phonesEmpty = false;
        phones.clear();
        JSONObject responseJson = null;
        try {
            String responseStr = jsonObj.getString("d");
            responseJson = new JSONObject(responseStr);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            phoneAdapter.notifyDataSetChanged();
            hideProgress();
            return;
        }

        try {

            boolean success = responseJson.getBoolean("Success");
            String errorMessage = responseJson.getString("ErrorMessage");
            errorMessage = errorMessage.length() > 29 ? errorMessage.substring(0, 28) : "";
            if (!success) {
                if (errorMessage.matches("UserMessage: Invalid Session")) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // Even after sending the user to login, the email request is still made, so
                    // the chain reaches the step that hides the progress bar.
                    loadEmailList();
                    return;
                }
            }
            JSONArray jsonArray = responseJson.getJSONArray("ResultSet");
            int size = jsonArray.length();
            // Placeholder row whose only value is the No Phones address. phonesEmpty keeps it from
            // being tapped, and PhoneAdapter hides its arrow by matching that text.
            if (size <= 0) {
                phonesEmpty = true;
                SiteSummary site = new SiteSummary();
                site.setSiteName(null);
                site.setSiteCity(null);
                site.setSiteState(null);
                site.setSiteAddress("No Phones");
                site.setSiteCode(null);
                site.setSiteZip(null);
                phones.add(site);
            } else {
                for (int i = 0; i < size; i++) {
                    SiteSummary site = new SiteSummary();
                    JSONObject obj = jsonArray.getJSONObject(i);
                    String comment = JsonDates.trimToNull(obj.getString("Comment"));
                    String extension = JsonDates.trimToNull(obj.getString("Extension"));
                    String phone = JsonDates.trimToNull(obj.getString("Phone"));
                    String phoneType = JsonDates.trimToNull(obj.getString("PhoneType"));
                    String phoneTypeDesc = JsonDates.trimToNull(obj.getString("PhoneTypeDescription"));
                    Integer seqNum = null;
                    // A missing or non-integer SeqNum leaves seqNum null.
                    try {
                        seqNum = obj.getInt("SeqNum");
                    } catch (Exception ex) {

                    }
                    site.setSiteName(comment);
                    site.setSiteCode(extension);
                    site.setSiteAddress(phone);
                    site.setSiteCity(phoneType);
                    site.setSiteState(phoneTypeDesc);
                    // Zero counts as a missing sequence number. Example: SeqNum 7 stores 7, while
                    // SeqNum 0 stores null.
                    if (seqNum != null && seqNum != 0) {
                        site.setSiteZip(seqNum);
                    } else {
                        site.setSiteZip(null);
                    }
                    phones.add(site);
                }
            }
            phoneAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The email list is loaded after every phone list reply whose payload was read, even one
        // whose rows failed to parse.
        loadEmailList();
    }

    /**
     * Must be called before the view is created. keyNum keys the detail, delete and every phone
     * request, and it is passed to the phone entry screen.
     */
    public void setKeyNum(Integer keyNum) {
        this.keyNum = keyNum;
    }

    public void setDevNum(int devNum) {
        this.devNum = devNum;
    }

    public void setSiteNum(int siteNum) {
        this.siteNum = siteNum;
    }

    /**
     * A failed call only shows its message. It neither hides the progress bar nor continues a
     * chain. A successful call is routed by requestType, and a kind without a branch here is
     * ignored.
     */
    @Override
    protected void onResponse(JSONObject jsonObj, Boolean success, String errMessage) {
        if (success) {
            if (requestType == RequestType.ContactDetail) {
                handleContactDetail(jsonObj);
            } else if (requestType == RequestType.PhoneList) {
                handlePhoneList(jsonObj);
            } else if (requestType == RequestType.EmailList) {
                handleEmailList(jsonObj);
            } else if (requestType == RequestType.ContactDelete) {
                handleContactDeleted(jsonObj);
            } else if (requestType == RequestType.ContactUpdate) {
                handleContactUpdated(jsonObj);
            } else if (requestType == RequestType.PhoneInsert) {
                handlePhoneAdded(jsonObj);
            } else if (requestType == RequestType.PhoneDelete) {
                handlePhoneDeleted(jsonObj);
            } else if (requestType == RequestType.PhoneUpdate) {
                handlePhoneUpdated(jsonObj);
            }
        } else {
            Toast.makeText(getActivity(), "Error: " + errMessage,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK leads to a reload. This fragment sends no request of its own for the
        // entry screen's result.
        if (requestCode == REQUEST_EDIT_PHONE) {
            if (resultCode == Activity.RESULT_OK) {
                loadPhoneList();
            }
        }
        // Each requestCode block is tested separately. Because the codes are distinct, at most one
        // block matches.
        if (requestCode == REQUEST_CALL_BACK) {
            if (confirmDialog != null) {
                confirmDialog.dismiss();
                confirmDialog = null;
            }
            if (resultCode == Activity.RESULT_OK) {
                callPhone();
            }
        }
        if (requestCode == REQUEST_LINKED_ACCOUNT_MESSAGE) {
            if (confirmDialog != null) {
                confirmDialog.dismiss();
                confirmDialog = null;
            }
        }
        // The options dialog must return data holding both flags for every result, because they
        // are unboxed directly. Edit opens the edit dialog, and Delete asks for confirmation.
        if (requestCode == REQUEST_CONTACT_EDIT_DELETE_OPTION) {
            if (optionsDialog != null) {
                optionsDialog.dismiss();
                optionsDialog = null;
            }
            Boolean editFlag = (Boolean) data.getSerializableExtra(OptionsDialogFragment.EXTRA_EDIT);
            Boolean deleteFlag = (Boolean) data.getSerializableExtra(OptionsDialogFragment.EXTRA_DELETE);
            if (editFlag) {
                showEditContactDialog();
            }
            if (deleteFlag) {
                confirmContactDelete();
            }
        }
        if (requestCode == REQUEST_CONTACT_DELETE_CONFIRM) {
            if (resultCode == Activity.RESULT_OK) {
                requestContactDelete();
            }
            if (confirmDialog != null) {
                confirmDialog.dismiss();
                confirmDialog = null;
            }
        }
        // The dialog is dismissed whatever the result. On RESULT_OK its extras supply the new
        // values and their _ORIGINAL counterparts, and each pair is sent together.
        if (requestCode == REQUEST_CONTACT_EDIT) {
            if (editDialog != null) {
                editDialog.dismiss();
                editDialog = null;
            }
            if (resultCode == Activity.RESULT_OK) {
                String newFirstName = (String) data.getSerializableExtra("EXTRA_FIRST_NAME");
                int contactNum = data.getIntExtra("EXTRA_CONTACT_NUM", -1);
                String newOrderNum = (String) data.getSerializableExtra("EXTRA_ORDER_NUM");
                String newLastName = (String) data.getSerializableExtra("EXTRA_LAST_NAME");
                String newAuthority = (String) data.getSerializableExtra("EXTRA_AUTHORITY");
                String newEcv = (String) data.getSerializableExtra("EXTRA_ECV");
                String newKeys = (String) data.getSerializableExtra("EXTRA_KEYS");
                String newPasscode = (String) data.getSerializableExtra("EXTRA_PASSCODE");
                // showPasscode is true after onCreateView, so both passcodes pass through
                // unchanged. If it were false, null would be sent for each.
                newPasscode = showPasscode == true ? newPasscode : null;
                if (editDialog != null) {
                    editDialog.dismiss();
                    editDialog = null;
                }
                // Any failure while reading the originals or building the request is swallowed. In
                // that case no update is sent and no message appears.
                try {
                    String oldFirstName = (String) data.getSerializableExtra("EXTRA_FIRST_NAME_ORIGINAL");
                    String oldOrderNum = (String) data.getSerializableExtra("EXTRA_ORDER_NUM_ORIGINAL");
                    String oldLastName = (String) data.getSerializableExtra("EXTRA_LAST_NAME_ORIGINAL");
                    String oldAuthority = (String) data.getSerializableExtra("EXTRA_AUTHORITY_ORIGINAL");
                    String oldEcv = (String) data.getSerializableExtra("EXTRA_ECV_ORIGINAL");
                    String oldKeys = (String) data.getSerializableExtra("EXTRA_KEYS_ORIGINAL");
                    String oldPasscode = (String) data.getSerializableExtra("EXTRA_PASSCODE_ORIGINAL");
                    oldPasscode = showPasscode == true ? oldPasscode : null;
                    requestContactUpdate(contactNum, oldOrderNum, newOrderNum,
                            oldFirstName, newFirstName,
                            oldLastName, newLastName,
                            oldPasscode, newPasscode,
                            oldAuthority, newAuthority,
                            oldEcv, newEcv,
                            oldKeys, newKeys);
                } catch (Exception ex) {
                    ex.getMessage();
                }
            }
        }
        if (requestCode == REQUEST_ADD_PHONE) {
            if (phoneDialog != null) {
                phoneDialog.dismiss();
                phoneDialog = null;
            }
            if (resultCode == Activity.RESULT_OK) {
                String newPhone = data.getStringExtra("com.rapidmobile.site.phone");
                String newExt = data.getStringExtra("com.rapidmobile.site.phone.ext");
                String newType = data.getStringExtra("com.rapidmobile.site.phone.type");
                String newComment = data.getStringExtra("com.rapidmobile.comment");
                requestPhoneInsert(newPhone, newExt, newType, newComment);
            }
        }
        if (requestCode == REQUEST_CALL_BACK_OPTION) {
            if (optionsDialog != null) {
                optionsDialog.dismiss();
                optionsDialog = null;
            }
            // A cancel returns before data is read. No later block can match this code, so nothing
            // is skipped.
            if (resultCode == Activity.RESULT_CANCELED) {
                return;
            }
            Boolean editFlag = (Boolean) data.getSerializableExtra(OptionsDialogFragment.EXTRA_EDIT);
            Boolean deleteFlag = (Boolean) data.getSerializableExtra(OptionsDialogFragment.EXTRA_DELETE);
            Boolean phoneFlag = (Boolean) data.getSerializableExtra(OptionsDialogFragment.EXTRA_PHONE);
            if (editFlag) {
                editPhone();
            }
            if (deleteFlag) {
                // The stored sequence number identifies the phone to delete. It is the SeqNum from
                // the list reply, or null when that value was 0 or missing.
                requestPhoneDelete(selectedPhone.getSiteZipValue());
            }
            if (phoneFlag) {
                callPhone();
            }
        }
        // The update is sent only for a non-cancelled result without the clear-bad-number request.
        // The extras are read before that check, and a missing seqnum defaults to -1.
        if (requestCode == REQUEST_UPDATE_PHONE) {
            String newPhone = data.getStringExtra("com.rapidmobile.site.phone");
            String newExt = data.getStringExtra("com.rapidmobile.site.phone.ext");
            int seqNum = data.getIntExtra("com.rapidmobile.site.phone.seqnum", -1);
            String newType = data.getStringExtra("com.rapidmobile.site.phone.type");
            String newComment = data.getStringExtra("com.rapidmobile.comment");
            boolean removeBadNumberFlag = data.getBooleanExtra("com.rapidmobile.clear.bad.number.flag", false);
            if (phoneDialog != null) {
                phoneDialog.dismiss();
                phoneDialog = null;
            }
            if (resultCode != Activity.RESULT_CANCELED && !removeBadNumberFlag) {
                updatePhone(newPhone, newExt, newType, seqNum, newComment, false);
            }
        }
    }

    /**
     * Renders phone rows from SiteSummary objects and reuses convertView when one is given. The
     * type, extension and comment views become INVISIBLE when their value is null, which keeps
     * every row the same height.
     */
    private class PhoneAdapter extends ArrayAdapter {

        private ArrayList items;

        public PhoneAdapter(Context context, int textViewResourceId, ArrayList items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.linked_contact_list_item, null);
            }
            SiteSummary site = (SiteSummary) items.get(position);
            if (site != null) {
                TextView phoneTypeTextView = (TextView) v.findViewById(R.id.phoneTypeText);
                TextView extTextView = (TextView) v.findViewById(R.id.phoneExtText);
                TextView phoneNumberTextView = (TextView) v.findViewById(R.id.phoneNumberText);
                TextView phoneCommentTextView = (TextView) v.findViewById(R.id.phoneCommentText);
                ImageView arrowImageView = (ImageView) v.findViewById(R.id.lockIconImageView);
                String phoneValue = "";
                if (phoneTypeTextView != null) {
                    // Shows the type description held in siteState, not the type code kept in
                    // siteCity.
                    phoneValue = site.getSiteState();
                    if (phoneValue != null) {
                        phoneTypeTextView.setText("Type: " + phoneValue);
                        phoneTypeTextView.setVisibility(View.VISIBLE);
                    } else {
                        phoneTypeTextView.setVisibility(View.INVISIBLE);
                    }
                }
                if (extTextView != null) {
                    phoneValue = site.getSiteCode();
                    if (phoneValue != null) {
                        extTextView.setText("Ext: " + phoneValue);
                        extTextView.setVisibility(View.VISIBLE);
                    } else {
                        extTextView.setVisibility(View.INVISIBLE);
                    }
                }
                if (phoneNumberTextView != null) {
                    phoneValue = site.getSiteAddress();
                    if (phoneValue != null) {
                        phoneNumberTextView.setText(phoneValue);
                    }
                }
                if (phoneCommentTextView != null) {
                    phoneValue = site.getSiteName();
                    if (phoneValue != null) {
                        phoneCommentTextView.setText("Comment: " + phoneValue);
                        phoneCommentTextView.setVisibility(View.VISIBLE);
                    } else {
                        phoneCommentTextView.setVisibility(View.INVISIBLE);
                    }
                }

                // The placeholder row is recognised by its text, and its arrow is hidden.
                if ("No Phones".equals(site.getSiteAddress())) {
                    arrowImageView.setVisibility(View.INVISIBLE);
                } else {
                    arrowImageView.setVisibility(View.VISIBLE);
                }
            }
            return v;
        }
    }

    /**
     * Renders only the address text of each SiteInfo. The literal text "null" is shown as an empty
     * string.
     */
    private class EmailAdapter extends ArrayAdapter {

        private ArrayList items;

        public EmailAdapter(Context context, int textViewResourceId, ArrayList items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.email_list_item, null);
            }
            SiteInfo info = (SiteInfo) items.get(position);
            if (info != null) {
                TextView emailTextView = (TextView) v.findViewById(R.id.emailText);
                String emailText;
                if (emailTextView != null) {
                    emailText = info.getText();
                    if (emailText != null) {
                        if (emailText.matches("null")) {
                            emailTextView.setText("");
                        } else {
                            emailTextView.setText(emailText);
                        }
                    }

                }
            }
            return v;
        }

    }

    /**
     * One value per kind of request. requestType holds the current kind, and onResponse dispatches
     * on it.
     */
    private enum RequestType {
        ContactDetail, ContactUpdate, ContactListMemberList, PhoneList,
        PhoneUpdate, PhoneDelete, PhoneInsert, PhoneDetail,
        ContactDelete, EmailList
    }
}
