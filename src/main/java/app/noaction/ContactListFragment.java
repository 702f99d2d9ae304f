/*
 * Shows the contacts of the current site in a list and lets the user add one. onResume calls
 * loadContacts, which posts a contact-data request through PostTask and shows the progress view.
 * onResponse then routes the reply, by the requestType field set just before each post, to
 * parseContacts or handleInsertResult. parseContacts rebuilds the shared contacts list and
 * notifies contactAdapter, which renders each ContactRecord as a name, its phones and an order
 * number. The add button opens a ContactEditDialog whose result returns through onActivityResult,
 * which posts an insert; handleInsertResult then reloads the list.
 */
package app.noaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.calmetec.rrms.ContactDetailScreenActivity;
import com.calmetec.rrms.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactListFragment extends RequestFragment
{
    private View progressView;
    private ContactEditDialog addContactDialog;
    /**
     * Next sequence number from the last contact-data reply, or 10 when the reply lacks it; it is
     * handed to the add dialog and stays null until the first reply is parsed.
     */
    private Integer seqNumNext;

    /**
     * Static, so every instance of this fragment shares it; onCreateView replaces both this and
     * contacts each time a view is built, and the adapter wraps the same list that parseContacts
     * fills.
     */
    private static ContactAdapter contactAdapter;
    private static ArrayList contacts;
    private MessageButtonDialogFragment errorDialog;

    /**
     * Records which request is in flight; onResponse reads it to choose the parser, so it must be
     * set before each PostTask starts.
     */
    private RequestType requestType;

    private enum RequestType
    {
        ContactInsert,
        ContactData
    }

    private FirebaseAnalytics analytics;

    RequestBuilder api = RequestBuilder.getInstance();
    /**
     * Set only here to true, so onActivityResult always forwards the passcode extra to the insert.
     */
    private boolean passcodeEnabled = true;

    private void loadContacts()
    {
        // Set before the post so that the reply is routed to parseContacts.
        requestType = RequestType.ContactData;

        AppState app = AppState.getInstance();
        ServiceRequest2 request = api.contactDataStages(Integer.toString(app.getSiteNum()), "Site", "N");

        PostTask task = new PostTask();
        // The request JSON and URL are the two task parameters; the reply arrives later in
        // onResponse.
        task.execute(request.json, request.url);

        showProgress();
    }

    private void insertContact(Integer orderNum, String firstName,
                               String lastName,
                               String passcode,
                               String authority,
                               String ecv, String keys)
    {
        requestType = RequestType.ContactInsert;

        // A null order number is sent as the empty string rather than left out.
        String orderNumStr = "";

        if(orderNum != null)
            orderNumStr = Integer.toString(orderNum);

        AppState app = AppState.getInstance();
        ServiceRequest2 request = api.contactInsertStages(Integer.toString(app.getSiteNum()),
                "Site", orderNumStr, firstName, lastName, passcode, authority, ecv, keys);

        PostTask task = new PostTask();
        task.execute(request.json, request.url);

        showProgress();
    }

    private void showAlert(String title, String message)
    {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        errorDialog = MessageButtonDialogFragment.newInstance(title, message, "OK");
        // Request code 20 lets onActivityResult recognise and dismiss this alert when the dialog
        // reports back.
        errorDialog.setTargetFragment(this, 20);
        // The message text doubles as the fragment tag.
        errorDialog.show(fm, message);
    }

    private void parseContacts(JSONObject response) {
        // Cleared first, so if a required field below is missing, the list keeps only the rows
        // parsed before the failure.
        contacts.clear();

        JSONObject responseJson = null;

        try
        {
            // The reply wraps its payload as a JSON string under "d", so that string is parsed a
            // second time.
            responseJson = new JSONObject(response.getString("d"));
            boolean success = responseJson.getBoolean("Success");

            try
            {
                // A missing or non-integer SeqNumNext falls back to 10.
                seqNumNext = responseJson.getInt("SeqNumNext");
            } catch(Exception ex)
            {
                seqNumNext = 10;
            }

            // getString throws when ErrorMessage is absent, which jumps to the catch below even on
            // a successful reply.
            String msg = responseJson.getString("ErrorMessage");

            // On failure the list stays empty and the service message is shown.
            if(!success) {
                showAlert("Contact List", msg);
            } else {
                JSONArray items = responseJson.getJSONArray("ResultSet");

                int len = items.length();

                if (len > 0) {
                    // each row holds a Contact object and its Phones array
                    for (int i = 0; i < len; i++) {

                        ContactRecord contactRecord = new ContactRecord();

                        JSONObject jsonObj = items.getJSONObject(i);

                        JSONObject contactObj = jsonObj.getJSONObject("Contact");
                        JSONArray phones = jsonObj.getJSONArray("Phones");

                        String authority = trimToNull(contactObj.getString("Authority"));
                        String authorityDescription = trimToNull(contactObj.getString("AuthorityDescription"));
                        String name = trimToNull(contactObj.getString("Name"));
                        String firstName = trimToNull(contactObj.getString("FirstName"));
                        String lastName = trimToNull(contactObj.getString("LastName"));
                        String pin = trimToNull(contactObj.getString("PIN"));
                        String relation = trimToNull(contactObj.getString("Relation"));
                        String relationDescription = trimToNull(contactObj.getString("RelationDescription"));

                        Integer seqNum = null;

                        try {
                            // SeqNum and ContactNum are optional: a missing or non-integer value
                            // leaves the field null.
                            seqNum = contactObj.getInt("SeqNum");
                        } catch (Exception ex) {
                        }

                        Integer contactNum = null;

                        try {
                            contactNum = contactObj.getInt("ContactNum");
                        } catch (Exception ex) {
                        }

                        contactRecord.setAuthority(authority);
                        contactRecord.setAuthorityDescription(authorityDescription);
                        contactRecord.setName(name);
                        contactRecord.setFirstName(firstName);
                        contactRecord.setLastName(lastName);
                        contactRecord.setPin(pin);
                        contactRecord.setRelation(relation);
                        contactRecord.setRelationDescription(relationDescription);
                        contactRecord.setSeqNum(seqNum);
                        contactRecord.setContactNum(contactNum);
                        contactRecord.setSelected(false);

                        ArrayList phoneList = new ArrayList();

                        int phlen = phones.length();

                        if (phlen > 0) {
                            for (int j = 0; j < phlen; j++) {
                                JSONObject jsonPh = phones.getJSONObject(j);
                                PhoneRecord phone = new PhoneRecord();

                                String comment = trimToNull(jsonPh.getString("Comment"));
                                String extension = trimToNull(jsonPh.getString("Extension"));
                                String number = trimToNull(jsonPh.getString("Phone"));
                                String phoneType = trimToNull(jsonPh.getString("PhoneType"));
                                String phoneTypeDescription = trimToNull(jsonPh.getString("PhoneTypeDescription"));

                                // Unlike the optional contact numbers, a phone's SeqNum, KeyNum
                                // and both flags are required; a missing one throws and ends
                                // parsing of all remaining rows.
                                int phoneSeqNum = jsonPh.getInt("SeqNum");

                                String keyType = trimToNull(jsonPh.getString("KeyType"));
                                int keyNum = jsonPh.getInt("KeyNum");

                                Boolean additionalDataFlag = jsonPh.getBoolean("AdditionalDataFlag");

                                phone.setComment(comment);
                                phone.setExtension(extension);
                                phone.setPhone(number);
                                phone.setPhoneType(phoneType);
                                phone.setPhoneTypeDescription(phoneTypeDescription);
                                phone.setAdditionalDataFlag(additionalDataFlag);
                                phone.setSeqNum(phoneSeqNum);
                                // A KeyNum of 0 is stored as null, so 0 and "no key number" read
                                // the same; e.g. 0 gives null and 7 gives 7.
                                if(keyNum != 0)
                                    phone.setKeyNum(keyNum);
                                else
                                    phone.setKeyNum(null);

                                phone.setKeyType(keyType);
                                Boolean badNumberFlag = jsonPh.getBoolean("BadNumberFlag");
                                phone.setBadNumberFlag(badNumberFlag);

                                phoneList.add(phone);
                            }

                            // Only called when the array has entries; with none, the record keeps
                            // the empty list it was created with.
                            contactRecord.setPhones(phoneList);
                        }

                        contacts.add(contactRecord);
                    }
                }
            }
        }
        catch (JSONException ex)
        {
            // The parse error text is shown in the same alert that service errors use.
            showAlert("Contact List", ex.getMessage());
        }

        // Runs on both success and failure, so the list view reflects whatever contacts now holds.
        contactAdapter.notifyDataSetChanged();
        hideProgress();
    }

    private void handleInsertResult(JSONObject response) {

        JSONObject responseJson = null;

        try {
            // An unreadable payload shows a toast and returns without reloading the list.
            responseJson = new JSONObject(response.getString("d"));
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }

        try {
            // Success is read as a string and compared to "true", so a boolean true and the string
            // "true" both count; anything else reports "Contact Not Added".
            String success = responseJson.getString("Success");

            if (success.matches("true")) {
                Toast.makeText(getActivity(), "Contact Added", Toast.LENGTH_LONG).show();
            }

            else
                Toast.makeText(getActivity(), "Contact Not Added", Toast.LENGTH_LONG).show();
        }
        catch (JSONException e) {
            // A missing Success field is only logged; the reload below still runs.
            e.printStackTrace();
        }

        // The list reloads whether or not the insert succeeded, once the reply could be read.
        loadContacts();
    }

    private void hideProgress(){
        // GONE also frees the layout space, unlike the INVISIBLE state set in onCreateView.
        progressView.setVisibility(View.GONE);
    }

    private void showProgress(){
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResponse(JSONObject response, Boolean success, String message) {

        hideProgress(); // service repsonse means we're done

        // A failed request only shows a toast; contacts and the adapter are left as they were.
        if(success) {
            if(requestType == RequestType.ContactData)
                parseContacts(response);
            else if(requestType == RequestType.ContactInsert)
                handleInsertResult(response);
        }
        else
            Toast.makeText(this.getActivity(), "Error: " + message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Code 20 is the alert from showAlert; after it is dismissed the checks below still run.
        if(requestCode == 20)
        {
            if(errorDialog != null) {
                errorDialog.dismiss();
                errorDialog = null;
            }
        }

        // Every other request code, including 20, stops here.
        if(requestCode != CONTACT_ADD)
            return;

        if (addContactDialog != null)
        {
            addContactDialog.dismiss();
            addContactDialog = null;
        }

        // A cancelled dialog has already been dismissed above, so nothing is inserted.
        if (resultCode != Activity.RESULT_OK)
            return;

        String firstName = (String)intent.getSerializableExtra("EXTRA_FIRST_NAME");
        String orderStr = (String)intent.getSerializableExtra("EXTRA_ORDER_NUM");

        Integer orderNum = null;

        try {
            // Integer.parseInt throws NumberFormatException for null and for non-numeric text, so
            // a blank or missing order leaves orderNum null, which insertContact sends as an empty
            // string.
            orderNum = Integer.parseInt(orderStr);
        } catch (NumberFormatException nfe) {
        }

        String lastName = (String)intent.getSerializableExtra("EXTRA_LAST_NAME");
        String authority = (String)intent.getSerializableExtra("EXTRA_AUTHORITY");
        String ecv = (String)intent.getSerializableExtra("EXTRA_ECV");
        String keys = (String)intent.getSerializableExtra("EXTRA_KEYS");
        String passcode = null;

        if(passcodeEnabled)
        {
            passcode = (String)intent.getSerializableExtra("EXTRA_PASSCODE");
        }

        if (addContactDialog != null)
        {
            addContactDialog.dismiss();
            addContactDialog = null;
        }

        insertContact(orderNum, firstName, lastName, passcode, authority, ecv, keys);
    }

    /**
     * Request code that ties the add dialog's result to the insert path in onActivityResult.
     */
    private final int CONTACT_ADD = 30;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) 
    {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);

        progressView = view.findViewById(R.id.contactProgressLayout);
        // Hidden until loadContacts shows it.
        progressView.setVisibility(View.INVISIBLE);

        ListView listView = (ListView) view.findViewById(R.id.contactsListView);

        Button addButton = (Button) view.findViewById(R.id.contactAdd);

        // A fresh list and adapter on every view creation; parseContacts and the click listener
        // read these static fields, so they use the latest view's list.
        contacts = new ArrayList();
        contactAdapter = new ContactAdapter(getActivity(), R.layout.contact_entry, contacts);
        listView.setAdapter(contactAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
                ContactDetailFragment details = new ContactDetailFragment();

                // position indexes the same list the adapter shows, so the clicked row maps to its
                // ContactRecord.
                ContactRecord c = (ContactRecord) contacts.get(position);

                try {

                    details.setKeyNum(c.getContactNum());

                    AppState app = AppState.getInstance();
                    int siteNum = app.getSiteNum();
                    int devNum = app.getDevNum();

                    details.setSiteNum(siteNum);
                    details.setDevNum(devNum);

                }

                catch(Exception ex){
                    // An exception only shows an alert; the detail screen below is still started.
                    showAlert("Contact List", "Problem with data");
                }

                Intent i = new Intent(getActivity(), ContactDetailScreenActivity.class);
                startActivity(i);


            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
             {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // The dialog is given seqNumNext and null for every other argument; seqNumNext is
                // still null if no contact-data reply has been parsed yet.
                addContactDialog = ContactEditDialog.newInstance(null, null, null, null, null, null, seqNumNext, null, null);
                addContactDialog.setTargetFragment(ContactListFragment.this, CONTACT_ADD);
                addContactDialog.show(fm, "Add Contact");
            }
        });

        Boolean access= AppState.getInstance().getViewPasscodes();
        Boolean authRequired = AppState.getInstance() .getContactEditBlocked();

        // The add button shows only when viewPasscodes is true and contactEditBlocked is not; e.g.
        // true and true leaves it invisible.
        if(access==true)
            addButton.setVisibility(View.VISIBLE);
        else
            addButton.setVisibility(View.INVISIBLE);

        if(authRequired==true)
            addButton.setVisibility(View.INVISIBLE);


        return view;
    }



    @Override
    public void onResume()
     {
        super.onResume();
        // Reloads on every resume, including the first, so coming back from the detail screen
        // refreshes the list.
        loadContacts();
    }

    /**
     * Renders each ContactRecord in the shared list as a contact_entry row with labeled name,
     * phone and order lines.
     */
    private class ContactAdapter extends ArrayAdapter
    {
        private ArrayList items;

        public ContactAdapter(Context context, int textViewResourceId, ArrayList items){
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Reuses the recycled row when one is given; otherwise inflates contact_entry.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.contact_entry, null);
            }

            ContactRecord c = (ContactRecord)items.get(position);

            if (c != null) {
                TextView lblPh = (TextView) v.findViewById(R.id.contactListPhones);
                TextView lblNm = (TextView) v.findViewById(R.id.contactListName);
                TextView lblSn = (TextView) v.findViewById(R.id.contactListOrder);


                String name = "Name: ";
                String order = "Order#: ";

                String numbers = "";
                String nbrs = "";

                if (lblNm != null)
                {
                    String n = c.getName();
                    if (n != null)
                        name = "Name:  " + n;
                }
                lblNm.setText(name);

                List ph = c.getPhones();

                if(ph != null) {

                    for(Iterator i = ph.iterator(); i.hasNext();)
                    {
                        PhoneRecord phone = (PhoneRecord)i.next();
                        String nbr = trimToNull(phone.getPhone());
                        String phoneType = trimToNull(phone.getPhoneTypeDescription());

                        if(nbr == null)
                            nbr="";

                        if(phoneType == null)
                            phoneType="";
                        else
                            phoneType="- " + phoneType;

                        // Lines after the first are joined with CRLF; e.g. phones "111" typed
                        // "Home" and "222" with no type give "111 - Home\r\n222 ".
                        if (numbers.length() > 0)
                            numbers += "\r\n" + nbr + " " + phoneType;
                        else
                            numbers += nbr + " " + phoneType;

                    }

                    nbrs = numbers;
                }

                // Empty phone text shows just the label; otherwise the label sits on its own line
                // above the numbers.
                if(nbrs.length() > 0)
                    nbrs = "Phone(s): " + "\r\n" + nbrs;
                else
                    nbrs = "Phone(s):";

                lblPh.setText(nbrs);

                if (lblSn != null) {
                    // A null SeqNum leaves "Order#: " with nothing after it, while 4 gives
                    // "Order#: 4".
                    Integer seq = 0;

                    try {
                        seq = c.getSeqNum();
                    } catch (Exception ex) {
                        seq = 0;
                    }

                    String s = "";

                    if (seq != null)
                        s = seq.toString();

                    if (s != null && !s.matches("null"))
                        order += s;
                }

                lblSn.setText(order);
            }

            return v;
        }
    }
}
