/*
 * Lets the user pick a no-action category and, in advanced mode, build a list of test items before
 * opening the review screen. onCreateView wires the views, posts a setup request and opens the
 * category picker, and onResponse routes each server reply by requestType to the setup or device
 * list handler. Two dialogs report back through onActivityResult: the category picker on request
 * code 2 and the item detail dialog on request code 0, whose entries go into items and are drawn
 * by AdvancedItemAdapter. The detail dialog opens only once AppState holds a zone list; while that
 * list is null it is fetched first and handleDeviceList then opens the dialog. submitReview saves
 * items to AppState and passes the category, site test flag and test type to the review activity.
 */
package app.noaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calmetec.rrms.NoActionReviewAndSubmitActivity;
import com.calmetec.rrms.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.fragment.app.FragmentManager;

//******************************************************************************
public class NoActionFragment3 extends RequestFragment {
    /**
     * Tells onResponse which handler a reply belongs to.
     */
    private enum DeviceRequestType {
        DeviceConfigList,
        DeviceOnTestUISetup
    }

    /**
     * Builds the ServiceRequest2 objects whose json and url are posted by PostTask.
     */
    RequestBuilder requestFactory = RequestBuilder.getInstance();
    /**
     * Kept so onActivityResult can dismiss it once its result arrives.
     */
    private NoActionDialog detailDialog;
    private TestCategoryDialog durationDialog;
    private ListView itemList;
    /**
     * Raw list of ZoneInfo items; the same instance backs the adapter and is saved to AppState on
     * review, and changes to it need notifyDataSetChanged to appear in the list.
     */
    private ArrayList items;
    private AdvancedItemAdapter adapter;
    /**
     * Set just before each request is posted and read in onResponse. Each task puts back the type
     * it was made under before its reply is handled, so overlapping requests keep their handlers.
     */
    private DeviceRequestType requestType;
    private TextView categoryLabel, secondaryLabel;
    private View progressView;
    private Button reviewButton;
    private String categoryCode, dateFormat;
    /**
     * Read from the launching activity's intent in onCreate, before onCreateView uses it to choose
     * which controls appear.
     */
    private Boolean advancedMode = false;
    private RadioGroup radioGroup;
    /**
     * Set true in each onCreateView and cleared after the first category choice, so the detail
     * dialog opens by itself only once per view creation.
     */
    private Boolean firstLoad = false;
    private CheckBox siteTestCheckBox;
    //**************************************************************************
    private RadioButton bothButton, primaryButton, secondaryButton;

    //**************************************************************************
    public NoActionFragment3() {
        super();
    }

    //**************************************************************************
    private void requestDeviceSetup() {
        // Set before posting so onResponse hands the reply to handleSetupResponse.
        requestType = DeviceRequestType.DeviceOnTestUISetup;

        AppState appState = AppState.getInstance();
        int siteNum = appState.getSiteNum();
        int devNum = appState.getDevNum();

        ServiceRequest2 rq =
                requestFactory.deviceOnTestUISetup(Integer.toString(siteNum), Integer.toString(devNum));

        new PostTask().execute(rq.json, rq.url);
    }

    //**************************************************************************
    @Override
    protected Object getRequestKind() {
        return requestType;
    }

    @Override
    protected void setRequestKind(Object kind) {
        requestType = (DeviceRequestType) kind;
    }

    //**************************************************************************
    private void loadDateFormat() {
        dateFormat = AppState.getInstance().getDatePattern();
    }

    //**************************************************************************
    private void showDetailDialog() {
        // A null list means zones were never loaded; an empty list counts as loaded, so after a
        // reply with no matching rows the dialog still opens instead of fetching again.
        List<ZoneInfo> deviceList = AppState.getInstance().getZones();

        if (deviceList != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            detailDialog = new NoActionDialog();
            // Request code 0 routes this dialog's result to the first branch of onActivityResult.
            detailDialog.setTargetFragment(this, 0);
            detailDialog.show(fm, "detail_add");
        } else {
            requestDeviceList();
        }
    }

    //**************************************************************************
    private void showDurationDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        durationDialog = new TestCategoryDialog();
        // Request code 2 routes the chosen category to the second branch of onActivityResult.
        durationDialog.setTargetFragment(this, 2);
        durationDialog.show(fm, "durationSelect");
    }

    //**************************************************************************
    private void submitReview() {
        String testType = "Both";
        String siteTestFlag = "False";

        // The flag is "True" only when the checkbox is both shown and checked; a hidden or
        // unticked box gives "False".
        siteTestFlag = siteTestCheckBox.getVisibility() == View.VISIBLE && siteTestCheckBox.isChecked() ? "True" : "False";
        siteTestFlag = siteTestCheckBox.getVisibility() == View.GONE ? "False" : siteTestFlag;

        // When the radio group is hidden the type stays "Both". Otherwise secondary wins over
        // primary: primaryButton checked gives "Primary", secondaryButton checked gives
        // "Secondary", and bothButton gives "Both".
        if( radioGroup.getVisibility() == View.VISIBLE ) {
            boolean bothTests = bothButton.isChecked();
            boolean primaryTest = primaryButton.isChecked();
            boolean secondaryTest = secondaryButton.isChecked();

            testType = "Both";
            testType = primaryTest ? "Primary" : testType;
            testType = secondaryTest ? "Secondary" : testType;
        }

        // Save our advanced device model list
        AppState.getInstance().setAdvancedDevices(items);

        // Launch our review intent
        Intent intent = new Intent(getActivity(), NoActionReviewAndSubmitActivity.class);
        intent.putExtra("no.action.code", categoryCode);
        intent.putExtra("no.action.site.num", AppState.getInstance().getSiteNum());
        intent.putExtra("no.action.dev.num", AppState.getInstance().getDevNum());
        intent.putExtra("no.action.xmit", AppState.getInstance().getXmit());
        intent.putExtra("no.action.site.test.flag", siteTestFlag);
        intent.putExtra("no.action.xmit.test.type", testType);

        // Advanced mode tags the review with test type "AdvList" and its own comment; otherwise
        // "ALL" is sent with the account comment.
        if (advancedMode) {
            intent.putExtra("no.action.commnet", "Android MSA App - Advanced Test");
            intent.putExtra("no.action.test.type", "AdvList");
        } else {
            intent.putExtra("no.action.commnet", "Android MSA App - Account No Action");
            intent.putExtra("no.action.test.type", "ALL");
        }

        startActivity(intent);
    }

    //**************************************************************************
    private void handleDeviceList(JSONObject response) {
        // Hidden first so the spinner stops even when parsing fails below.
        progressView.setVisibility(View.INVISIBLE);
        ArrayList<ZoneInfo> deviceList = new ArrayList<>();
        try {
            // The payload is a JSON string nested under "d", so it is parsed a second time.
            JSONObject d = new JSONObject(response.getString("d"));
            boolean success = d.getBoolean("Success");
            String errMsg = d.getString("ErrorMessage");

            // An invalid session or an empty ResultSet skips the loop and leaves deviceList empty;
            // it is still stored below, so showDetailDialog opens the dialog rather than fetching
            // again.
            if (!success && errMsg.matches("Invalid Session")) {
            } else {
                JSONArray results = d.getJSONArray("ResultSet");
                int numResults = results.length();
                if (numResults == 0) {
                } else {
                    for (int i = 0; i < numResults; i++) {
                        ZoneInfo info = new ZoneInfo();

                        JSONObject o = results.getJSONObject(i);
                        String identifier = JsonDates.trimToNull(o.getString("From"));
                        String zone = JsonDates.trimToNull(o.getString("Point"));
                        String site = JsonDates.trimToNull(o.getString("SignalStatus"));
                        String signalClass = JsonDates.trimToNull(o.getString("ServType"));
                        String signalCode = JsonDates.trimToNull(o.getString("SignalCode"));
                        String eventCode = JsonDates.trimToNull(o.getString("EventCodeWithDescr"));
                        String area = JsonDates.trimToNull(o.getString("PointDescription"));

                        info.setIdentifier(identifier);
                        info.setZone(zone);
                        info.setSignalStatus(site);
                        info.setSignalClass(signalClass);
                        info.setSignalCode(signalCode);
                        info.setEventCode(eventCode);
                        info.setArea(area);

                        // Only rows whose From value comes back null from trimToNull and whose
                        // Point value does not are kept; for example a row with Point "12" is kept
                        // only if its From maps to null, and any row with an identifier is
                        // dropped.
                        if( identifier == null && zone != null ) {
                            deviceList.add(info);
                        }
                    }
                }
            }

            // Stored before calling showDetailDialog, which needs a non-null list here or it would
            // request the list again.
            AppState.getInstance().setZones(deviceList);

            showDetailDialog();
        } catch (JSONException e) {
            // On a parse failure nothing is stored and no dialog opens.
            e.printStackTrace();
        }
    }


    //**************************************************************************
    private void handleSetupResponse(JSONObject response) {
        try {
            // Every key is read before any view changes, so a missing key throws here and the
            // views keep their current visibility.
            JSONObject d = new JSONObject(response.getString("d"));

            boolean success = d.getBoolean("Success");
            String errorMessage = d.getString("ErrorMessage");

            boolean siteTest = d.getBoolean("SiteTest");
            boolean hasSecondary = d.getBoolean("HasSecondary");
            boolean isSecondary = d.getBoolean("IsSecondary");
            int primaryCount = d.getInt("PrimaryDeviceCount");
            int secondaryCount = d.getInt("SecondayDeviceCount");

            // Both are hidden first and shown again only when the reply says the device has a
            // secondary.
            radioGroup.setVisibility(View.GONE);
            secondaryLabel.setVisibility(View.GONE);

            siteTestCheckBox.setVisibility(View.GONE);
            if( siteTest ) {
                siteTestCheckBox.setVisibility(View.VISIBLE);
            }

            if( hasSecondary ) {
                radioGroup.setVisibility(View.VISIBLE);
                secondaryLabel.setVisibility(View.VISIBLE);
            } else {
                radioGroup.setVisibility(View.GONE);
                secondaryLabel.setVisibility(View.GONE);
            }

            // Advanced mode always hides the site test option whatever SiteTest says, so
            // submitReview then sends "False".
            if( advancedMode ) {
                siteTestCheckBox.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //**************************************************************************
    private void requestDeviceList() {
        // Shown while the list loads; handleDeviceList hides it again.
        progressView.setVisibility(View.VISIBLE);
        // Set before posting so onResponse hands the reply to handleDeviceList.
        requestType = DeviceRequestType.DeviceConfigList;

        AppState appState = AppState.getInstance();
        int devNum = appState.getDevNum();
        int siteNum = appState.getSiteNum();

        ServiceRequest2 rq =
                requestFactory.deviceConfigListStages(Integer.toString(devNum), Integer.toString(siteNum));

        new PostTask().execute(rq.json, rq.url);

        progressView.setVisibility(View.VISIBLE);
    }

    //**************************************************************************
    @Override
    protected void onResponse(JSONObject response, Boolean success, String errMsg) {
        // The spinner is hidden for every reply, whichever request it belongs to and whether it
        // succeeded.
        progressView.setVisibility(View.GONE);

        if (success) {
            if (requestType == DeviceRequestType.DeviceConfigList) {
                handleDeviceList(response);
            } else if( requestType == DeviceRequestType.DeviceOnTestUISetup ) {
                handleSetupResponse(response);
            }
        } else {
            // A failed reply reaches neither handler, so a failed device list request opens no
            // detail dialog.
            Toast.makeText(getActivity(), "Error: " + errMsg, Toast.LENGTH_LONG).show();
        }
    }

    //**************************************************************************
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result from the detail dialog opened by showDetailDialog.
        if (requestCode == 0) {
            String dialogResultEventCode = null;
            String dialogResultZone = null;
            String dialogResultSignalClass = null;
            String dialogResultArea = null;

            try {
                // Dismissed and cleared first so a later showDetailDialog builds a fresh dialog;
                // failures while dismissing are ignored.
                if (detailDialog != null) {
                    detailDialog.dismiss();
                    detailDialog = null;
                }
            } catch (Exception ex) {
            }
            // If the user clicked cancel, then just exit
            if (resultCode == 0) {
                return;
            }

            // Each value may be missing, so every one is null-checked before trimming.
            dialogResultZone = (String) data.getSerializableExtra("com.rapidmobile.na.adv.zone");
            dialogResultEventCode = (String) data.getSerializableExtra("com.rapidmobile.na.adv.event.code");
            dialogResultSignalClass = (String) data.getSerializableExtra("com.rapidmobile.na.adv.signal.class");
            dialogResultArea = (String) data.getSerializableExtra("com.rapidmobile.na.adv.area");

            // Area uses "-1" for not set while the other fields use null: an area of "  " trims to
            // empty and becomes "-1", and a zone of " 12 " becomes "12".
            dialogResultArea = dialogResultArea != null ? dialogResultArea.trim() : "-1";
            dialogResultArea = dialogResultArea.length() > 0 ? dialogResultArea : "-1";

            dialogResultZone = dialogResultZone != null ? dialogResultZone.trim() : null;
            dialogResultZone = dialogResultZone != null && dialogResultZone.length() <= 0 ? null : dialogResultZone;

            dialogResultEventCode = dialogResultEventCode != null ? dialogResultEventCode.trim() : null;
            dialogResultEventCode = dialogResultEventCode != null && dialogResultEventCode.length() <= 0 ? null : dialogResultEventCode;

            dialogResultSignalClass = dialogResultSignalClass != null ? dialogResultSignalClass.trim() : null;
            dialogResultSignalClass = dialogResultSignalClass != null && dialogResultSignalClass.length() <= 0 ? null : dialogResultSignalClass;

            // All four unset means an empty item, which is rejected without adding anything; one
            // non-empty field is enough to pass.
            if (dialogResultArea.matches("-1") && dialogResultZone == null && dialogResultEventCode == null && dialogResultSignalClass == null) {
                Toast.makeText(getActivity(), "Empty Test Item! You Must enter at least one test parameter!", Toast.LENGTH_LONG).show();
                return;
            }

            ZoneInfo advModelInfo = new ZoneInfo();
            advModelInfo.setZone(dialogResultZone);
            advModelInfo.setEventCode(dialogResultEventCode);
            advModelInfo.setSignalClass(dialogResultSignalClass);
            advModelInfo.setArea(dialogResultArea);
            // Appended to the list the adapter shows; notifyDataSetChanged redraws it, and the
            // review button appears once there is at least one item.
            items.add(advModelInfo);

            adapter.notifyDataSetChanged();
            reviewButton.setVisibility(View.VISIBLE);
        } else if (requestCode == 2) {
            // The picker returns the category code used by submitReview and a description for
            // categoryLabel, replacing the N1H default set in onCreateView.
            categoryCode = data.getStringExtra("com.rapidmobile.category.code");
            String strCategoryDesc = data.getStringExtra("com.rapidmobile.category.code.desc");
            categoryLabel.setText(strCategoryDesc);
            if (durationDialog != null) {
                durationDialog.dismiss();
            }

            // If we are in advanced mode, then popup our advanced details window
            if( firstLoad && advancedMode ) {
                firstLoad = false;
                showDetailDialog();
            }
        }
    }

    //**************************************************************************
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read the advanced mode flag from the launching intent
        try {
            // Any failure reading the intent, such as no attached activity, leaves advanced mode
            // off.
            Intent intent = getActivity().getIntent();
            advancedMode = intent.getBooleanExtra("advanced.no.action.flag", false);
        } catch (Exception ex) {
            advancedMode = false;
        }


    }

    //**************************************************************************
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset on every view creation so the detail dialog opens again after the next first
        // category choice.
        firstLoad = true;

        View v = inflater.inflate(R.layout.fragment_na3, container, false);

        progressView = v.findViewById(R.id.fragment_request_progress);
        progressView.setVisibility(View.INVISIBLE);

        categoryLabel = (TextView) v.findViewById(R.id.na_fragment_3_category_label);

        secondaryLabel = (TextView) v.findViewById(R.id.na_fragment_3_secondary);

        radioGroup = (RadioGroup)v.findViewById(R.id.radioGroup);
        bothButton = (RadioButton)v.findViewById(R.id.radioBoth);
        primaryButton = (RadioButton)v.findViewById(R.id.radioPrimary);
        secondaryButton = (RadioButton)v.findViewById(R.id.radioSecondary);
        siteTestCheckBox = (CheckBox)v.findViewById(R.id.siteTestCheckbox);

        // A fresh empty list on every view creation, so earlier items are not kept when the view
        // is rebuilt.
        items = new ArrayList();

        final TextView advHrefLabel = (TextView) v.findViewById(R.id.fragment_na3_adv_href);
        final TextView advSubtextLabel = (TextView) v.findViewById(R.id.fragment_na3_adv_subtext);
        final Button addItemButton = (Button) v.findViewById(R.id.fragment_na3_add2_btn);
        reviewButton = (Button) v.findViewById(R.id.fragment_na3_add_btn);
        itemList = (ListView) v.findViewById(R.id.fragment_na3_listview);
        adapter = new AdvancedItemAdapter(getActivity(), R.layout.na_adv_list_item, items);
        itemList.setAdapter(adapter);

        // Advanced mode shows the add-item controls and hides review until the first item is
        // added; otherwise the review button keeps its layout visibility.
        if (advancedMode) {
            advHrefLabel.setVisibility(View.VISIBLE);
            advSubtextLabel.setVisibility(View.VISIBLE);
            addItemButton.setVisibility(View.VISIBLE);
            reviewButton.setVisibility(View.INVISIBLE);
        } else {
            advHrefLabel.setVisibility(View.GONE);
            advSubtextLabel.setVisibility(View.GONE);
            addItemButton.setVisibility(View.GONE);
        }

        Button button = (Button) v.findViewById(R.id.fragment_na3_select_category_btn);

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDurationDialog();
            }
        });

        siteTestCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Ticking site test hides the primary/secondary choice, which makes submitReview
                // send "Both"; unticking shows it again, whatever HasSecondary said.
                if( isChecked ) {
                    radioGroup.setVisibility(View.GONE);
                    secondaryLabel.setVisibility(View.GONE);
                } else {
                    radioGroup.setVisibility(View.VISIBLE);
                    secondaryLabel.setVisibility(View.VISIBLE);
                }


            }
        });

        reviewButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submitReview();
            }
        });

        addItemButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDetailDialog();
            }
        });

        // A default category is set before the picker opens, so categoryCode and the label hold a
        // value before the picker returns one.
        categoryCode = "N1H";
        categoryLabel.setText("No Action 1 Hour");
        // The setup request runs while the picker is open; its reply decides which test options
        // are shown.
        requestDeviceSetup();

        loadDateFormat();
        showDurationDialog();
        return v;
    }

    //******************************************************************************
    private class AdvancedItemAdapter extends ArrayAdapter {
        private ArrayList items;

        //**************************************************************************
        public AdvancedItemAdapter(Context context, int textViewResourceId, ArrayList items) {
            // The same list is given to the base ArrayAdapter and kept here, so items the fragment
            // adds are counted and drawn after notifyDataSetChanged.
            super(context, textViewResourceId, items);
            this.items = items;
        }

        //***************************************************************************
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Recycled rows are reused; a new row is inflated only when none is passed in.
            if (v == null) {
                LayoutInflater vi = getActivity().getLayoutInflater();
                v = vi.inflate(R.layout.na_adv_list_item, null);
            }

            // The cast needs every element of the list to be an ZoneInfo.
            ZoneInfo info = (ZoneInfo) items.get(position);
            if (info != null) {
                TextView detailLabel = (TextView) v.findViewById(R.id.fragment_na3_adv_subtext);
                String zone = info.getZone();
                String signalClass = info.getSignalClass();
                String area = info.getArea();
                String evt = info.getEventCode();
                String detailInfo = "";

                // Each present field adds a labelled part, and the final trim drops the leading
                // spaces when the zone is missing. Example: zone "12", no signal class, area "-1",
                // event "E130" gives "Adv. Details: Zn: 12  Evt: E130"; area "-1" is never shown.
                if (zone != null && zone.trim().length() > 0) {
                    detailInfo = "Zn: " + zone.trim();
                }

                if (signalClass != null && signalClass.trim().length() > 0) {
                    detailInfo += "  SigCls: " + signalClass.trim();
                }

                if (area != null && area.trim().length() > 0 && !area.trim().matches("-1")) {
                    detailInfo += "  Area: " + area.trim();
                }

                if (evt != null && evt.trim().length() > 0) {
                    detailInfo += "  Evt: " + evt.trim();
                }

                detailLabel.setText("Adv. Details: " + detailInfo.trim());
            }

            return v;
        }
    }
}
