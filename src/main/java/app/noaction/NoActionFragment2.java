/*
 * Shows a summary of a no-action entry built from the launching intent and a category lookup, lets
 * the user add a comment, posts the entry and then opens the no-action list screen. onCreate
 * copies the intent extras into fields, and onCreateView binds the list and starts the lookup. The
 * category reply fills the dates and appends the summary lines. The entry is posted from the
 * submit button directly, or after the comment dialog returns OK. Its reply opens a message
 * dialog, and that dialog's result starts NoActionListScreenActivity, while the state field tags
 * each PostTask so that onResponse can route its reply.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmetec.rrms.NoActionListScreenActivity;
import com.calmetec.rrms.R;
import com.calmetec.rrms.LoginActivity;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoActionFragment2 extends RequestFragment {
    /**
     * Request kinds; onResponse routes a reply by comparing state with these values.
     */
    private enum NoActionStep {
        TestCategoryPickList,
        DeviceOnTest
    }

    /**
     * Shared builder for the URL and JSON body of both requests.
     */
    RequestBuilder service = RequestBuilder.getInstance();
    private NoActionStep state;

    private View progressView;

    /**
     * Static fields, set in onCreate through the setters. They are shared by every instance of
     * this class, so a later instance overwrites them.
     */
    private static Integer siteNumber;
    private static Integer deviceNumber;
    private static String noActionCode;
    private static String xmitCode;

    /**
     * Display values from the last category row, with the dates formatted by dateFormat. These are
     * static as well.
     */
    private static String beginDate;
    private static String beginTime;
    private static String endDate;
    private static String endTime;
    private static String categoryDesc;
    /**
     * Backing list of StringHolder lines for the summary list. Each onCreate replaces it with a
     * new empty list.
     */
    private static ArrayList detailItems;

    /**
     * Dates for the request in MM/dd/yyyy, kept per instance. They stay null until a category
     * reply arrives, and while null they block the submit.
     */
    private String requestBeginDate;
    private String requestEndDate;

    /**
     * ZoneInfo devices taken from AppState. Only addAdvDetails fills it, when the test type
     * contains ADV; otherwise it stays null and the advanced lists are sent empty.
     */
    private ArrayList advList;
    /**
     * Compared with "True" by getTestFlagCode to give Y or N.
     */
    private String testFlag;
    private String testType;
    private String xmitTestType;
    private String comment;
    private String dateFormat;

    private MessageButtonDialogFragment deviceOnTestDialog;
    /**
     * Request code for the result dialog. The comment dialog uses 20, and onActivityResult tells
     * the two apart by these values.
     */
    private int dialogRequestCode = 10;

    private TextInputDialogFragment commentDialog;

    /**
     * Static, and replaced in each onCreateView. handleCategoryResponse notifies it after
     * appending lines.
     */
    private static DetailAdapter detailAdapter;

    /**
     * Renders each StringHolder's value into an auth_top10item row, and inflates a new row only
     * when no recycled view is passed in.
     */
    private class DetailAdapter extends ArrayAdapter {
        private ArrayList items;

        public DetailAdapter(Context context, int textViewResourceId, ArrayList objects) {
            super(context, textViewResourceId, objects);
            items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.auth_top10item, null);
            }

            // The list must hold StringHolder objects; anything else makes this cast throw.
            StringHolder sh = (StringHolder) items.get(position);
            if (sh != null) {
                TextView detailText = (TextView) v.findViewById(R.id.authTop10ItemText);
                if (detailText != null) {
                    String value = sh.getValue();
                    if (value != null) {
                        detailText.setText(value);
                    }
                }
            }
            return v;
        }
    }

    /**
     * Gathers the values for a no-action entry and blocks the request when any of them is missing.
     * It then joins the advanced device fields into comma lists and posts the entry. state is set
     * first, so even a submit that aborts leaves it as DeviceOnTest.
     */
    private void submitNoAction() {
        state = NoActionStep.DeviceOnTest;

        String code = null;
        try {
            code = getNoActionCode();
        } catch (Exception e) {
        }

        String xmit = null;
        try {
            xmit = getXmitCode();
        } catch (Exception e) {
        }

        String begin = null;
        try {
            begin = getBeginDate();
        } catch (Exception e) {
        }

        String beginT = null;
        try {
            beginT = getBeginTime();
        } catch (Exception e) {
        }

        String end = null;
        try {
            end = getEndDate();
        } catch (Exception e) {
        }

        String endT = null;
        try {
            endT = getEndTime();
        } catch (Exception e) {
        }

        String testT = null;
        try {
            testT = getTestType();
        } catch (Exception e) {
        }

        // A null site or device number throws on unboxing, is caught and stays 0, which the check
        // below rejects. The -1 that onCreate uses for a missing extra is not 0, so it passes.
        int siteNum = 0;
        try {
            siteNum = getSiteNumber().intValue();
        } catch (Exception e) {
        }

        int devNum = 0;
        try {
            devNum = getDeviceNumber().intValue();
        } catch (Exception e) {
        }

        // Every getter is wrapped so that any failure counts as missing. Any null field blocks the
        // request with a toast and sends nothing; so do this screen's own request dates, which the
        // static fields of an earlier screen can't stand in for.
        if (code == null || xmit == null || begin == null || beginT == null || end == null || endT == null || testT == null
                || requestBeginDate == null || requestEndDate == null) {
            Toast.makeText(getActivity(), "Missing Critical Data!!", Toast.LENGTH_SHORT).show();
            return;
        } else if (siteNum == 0 || devNum == 0) {
            Toast.makeText(getActivity(), "Missing SiteNum or DevNum!!", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // Y or N from testFlag; see getTestFlagCode.
            String tFlag = getTestFlagCode();

            String areas = "";
            String events = "";
            String zones = "";
            String signals = "";
            String sep = "";

            // Joins each field across the devices in order, using empty text for a null field so
            // the lists stay aligned. With two devices whose areas are null and 2, areas becomes
            // ",2" and sep becomes a single comma, one for each device after the first.
            if (advList != null) {
                int len = advList.size();
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        ZoneInfo advItem = (ZoneInfo) advList.get(i);

                        String area = advItem.getArea();
                        String event = advItem.getEventCode();
                        String zone = advItem.getZone();
                        String signal = advItem.getSignalClass();

                        if (area == null) area = "";
                        if (event == null) event = "";
                        if (zone == null) zone = "";
                        if (signal == null) signal = "";

                        if (i > 0) {
                            areas += "," + area;
                            events += "," + event;
                            zones += "," + zone;
                            signals += "," + signal;
                            sep += ",";
                        } else {
                            areas = area;
                            events = event;
                            zones = zone;
                            signals = signal;
                            sep = "";
                        }
                    }
                }
            }

            // Arguments are positional. The test type is read again here, and the comment is
            // rebuilt by buildComment at send time.
            ServiceRequest2 r = service.deviceOnTestAdvStages(
                    Integer.toString(siteNum),
                    Integer.toString(devNum),
                    code,
                    getTestType(),
                    requestBeginDate,
                    beginT,
                    requestEndDate,
                    endT,
                    tFlag,
                    buildComment(),
                    getXmitTestType(),
                    "",
                    "",
                    areas,
                    events,
                    zones,
                    signals,
                    sep);

            PostTask p = new PostTask();
            p.execute(r.json, r.url);
            progressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Object getRequestKind() {
        return state;
    }

    @Override
    protected void setRequestKind(Object kind) {
        state = (NoActionStep) kind;
    }

    /**
     * Opens the optional comment dialog with this fragment as its target, under request code 20.
     * An OK result appends the text and submits.
     */
    private void showCommentDialog()
    {
        androidx.fragment.app.FragmentManager fm = getActivity().getSupportFragmentManager();

        commentDialog = TextInputDialogFragment.newInstance(
                "Submit No Action",
                "Enter Comment (Optional)",
                "OK", "Cancel", true);
        commentDialog.setTargetFragment(NoActionFragment2.this, 20);
        commentDialog.show(fm, "dialogDesc");
    }

    /**
     * Runs only for a test type that contains ADV in any case. It takes the advanced devices from
     * AppState into advList and adds one summary line per device. Only fields that trimToNull
     * keeps are shown, and an area of -1 is left out, so fields 5, -1, none and B give "Adv
     * Details:   Zone: 5  Signal Class: B".
     */
    private void addAdvDetails() {
        String testType = getTestType();
        if (testType == null) return;
        // Locale.US keeps the upper-casing the same on any device locale, so adv also matches.
        testType = testType.toUpperCase(Locale.US);
        if (testType.contains("ADV")) {
            AppState appState = AppState.getInstance();
            advList = appState.getAdvancedDevices();
            // advList must be non-null here and must hold ZoneInfo items.
            for (ZoneInfo item : (ArrayList<ZoneInfo>)advList) {
                String zone = JsonDates.trimToNull(item.getZone());
                String area = JsonDates.trimToNull(item.getArea());
                String event = JsonDates.trimToNull(item.getEventCode());
                String signal = JsonDates.trimToNull(item.getSignalClass());
                String details = "";
                if (zone != null)
                    details += "  Zone: " + zone;
                if (area != null && !area.equals("-1"))
                    details += "  Area: " + area;
                if (event != null)
                    details += "  Event Code: " + event;
                if (signal != null)
                    details += "  Signal Class: " + signal;
                addDetail("Adv Details: " + details);
            }
        }
    }

    /**
     * Null text is ignored. The caller must notify detailAdapter for new lines to appear.
     */
    private void addDetail(String detail) {
        if (detail != null) {
            StringHolder h = new StringHolder();
            h.setValue(detail);
            detailItems.add(h);
        }
    }

    public String getNoActionCode() { return noActionCode;}

    public Integer getDeviceNumber() { return deviceNumber;}

    public Integer getSiteNumber() {return siteNumber;}

    public String getXmitCode() { return xmitCode;}

    /**
     * Posts a picklist lookup for the static site number and no-action code. With no code nothing
     * is sent, so no reply arrives and no summary lines are added.
     */
    public void loadCategoryAdv() {
        state = NoActionStep.TestCategoryPickList;

        String code = null;
        try {
            code = getNoActionCode();
        } catch(Exception e) {
        }

        if (code != null) {
            ServiceRequest2 r = service.testCategoryPickListStages(
                    Integer.toString(getSiteNumber().intValue()), code);

            PostTask p = new PostTask();
            p.execute(r.json, r.url);
            progressView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * matches needs the whole flag to equal True. So "True" gives Y, while "true" or "TRUE" gives
     * N, and testFlag must be non-null.
     */
    public String getTestFlagCode() {
        String tFlag;
        if (testFlag.matches("True")) {
            tFlag = "Y";
        } else {
            tFlag = "N";
        }
        return tFlag;
    }

    public String getTestType() {
        return testType;
    }

    public String getXmitTestType() {
        return xmitTestType;
    }

    /**
     * Parses the nested JSON in d and picks a message from Success. The message is shown in a
     * dialog targeted at this fragment under dialogRequestCode, and closing that dialog leads
     * onActivityResult to the list screen. A missing key leaves the message empty.
     */
    public void handleDeviceOnTestResponse(JSONObject obj) {
        String msg ="";
        try {
            JSONObject cmdResults = new JSONObject(obj.getString("d"));
            boolean success = cmdResults.getBoolean("Success");
            String errMsg = cmdResults.getString("ErrorMessage");
            if(success) {
                msg = "Success! No Action/Live Test Entered Successfully!";
            }else{
                msg = "No Action Failed, Please Try Again!";
            }
        } catch (JSONException jx) {
            jx.printStackTrace();
        }
        androidx.fragment.app.FragmentManager fm = getActivity().getSupportFragmentManager();

        deviceOnTestDialog = MessageButtonDialogFragment.newInstance(
                "No Action", msg, "OK");
        deviceOnTestDialog.setTargetFragment(NoActionFragment2.this, dialogRequestCode);
        deviceOnTestDialog.show(fm, "DIALOG_DEVICE_ON_TEST_RESPONSE");
    }

    /**
     * Parses the category reply and sends the user to login on an invalid session; otherwise it
     * copies each row's values into the fields. It then appends the summary lines and refreshes
     * the list. A d that can't be parsed shows a toast and returns before any line is added.
     */
    public void handleCategoryResponse(JSONObject obj) {
        JSONObject results = null;
        try {
            results = new JSONObject(obj.getString("d"));
        } catch (JSONException jx) {
            jx.printStackTrace();
            Toast.makeText(getActivity(), "Error: " + jx.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        try {
            boolean success = results.getBoolean("Success");
            String errMsg = results.getString("ErrorMessage");
            String sMsg = "";
            // The prefix check uses the first 28 characters, which is the length of UserMessage:
            // Invalid Session. It does so only when the message is at least 30 characters long; a
            // shorter message leaves sMsg empty, and that never matches.
            if (errMsg.length() > 29)
                sMsg = errMsg.substring(0, 28);
            if (!success && sMsg.matches("UserMessage: Invalid Session")) {
                // Our session is invalid, so go back to the login form!
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // CLEAR_TOP removes any activities above an existing LoginActivity in the task,
                // and NEW_TASK allows the start from this context.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                JSONArray jsonArray = results.getJSONArray("ResultSet");
                int len = jsonArray.length();
                // Each row overwrites the same fields, so the last row wins.
                for (int i = 0; i < len; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String desc = jsonObject.getString("TestCategoryDescription");
                    String effectiveDate = jsonObject.getString("EffectiveDate");
                    String effectiveTime = jsonObject.getString("EffectiveTime");
                    String endDate = jsonObject.getString("ExpireDate");
                    String endTime = jsonObject.getString("ExpireTime");
                    desc = JsonDates.trimToNull(desc);
                    effectiveDate = JsonDates.trimToNull(effectiveDate);
                    effectiveTime = JsonDates.trimToNull(effectiveTime);
                    endDate = JsonDates.trimToNull(endDate);
                    endTime = JsonDates.trimToNull(endTime);

                    // Formatted for display
                    effectiveDate = JsonDates.formatJsonDate(effectiveDate, dateFormat);
                    endDate = JsonDates.formatJsonDate(endDate, dateFormat);

                    // The raw dates are re-read and formatted as MM/dd/yyyy for the request,
                    // independently of the display format taken from dateFormat.
                    requestBeginDate = JsonDates.trimToNull(jsonObject.getString("EffectiveDate"));
                    requestEndDate = JsonDates.trimToNull(jsonObject.getString("ExpireDate"));

                    requestBeginDate = JsonDates.formatJsonDate(requestBeginDate, "MM/dd/yyyy");
                    requestEndDate = JsonDates.formatJsonDate(requestEndDate, "MM/dd/yyyy");
                    setBeginDate(effectiveDate);
                    setBeginTime(effectiveTime);
                    setEndDate(endDate);
                    setEndTime(endTime);
                    setCategoryDesc(desc);
                }
            }
        } catch (JSONException jx) {
            jx.printStackTrace();
        }

        // Appended even when reading the reply's fields failed, in which case the lines show
        // whatever the static fields already held.
        addDetail("Category: " + getNoActionCode());
        addDetail("Category Desc: " + getCategoryDesc());
        addDetail("Test Type: " + getTestType());
        addDetail("Account Test: " + getTestFlagCode());
        addDetail("Begin Date: " + getBeginDate());
        addDetail("Begin Time: " + getBeginTime());
        addDetail("End Date: " + getEndDate());
        addDetail("End Time: " + getEndTime());
        addDetail(buildComment());
        // Comes after the other lines, so device lines appear last. It also fills advList, which
        // submitNoAction reads.
        addAdvDetails();
        // A single notify covers all the lines appended above.
        detailAdapter.notifyDataSetChanged();
    }

    /**
     * comment, testFlag, testType and xmitTestType are per instance. The other setters write
     * static fields.
     */
    public void setComment(String comment) { this.comment = comment;}

    public void setCategoryDesc(String desc) { categoryDesc = desc;}

    public void setBeginDate(String begin) { beginDate = begin;}

    public void setBeginTime(String begin) { beginTime = begin;}

    public void setEndDate(String end) { endDate = end;}

    public void setEndTime(String end) { endTime = end;}

    public void setNoActionCode(String code){
        noActionCode = code;
    }

    public void setSiteNumber(Integer siteNum) {
        siteNumber = siteNum;
    }

    public void setDeviceNumber(Integer devNum) { deviceNumber = devNum;}

    public void setXmitCode(String code) { xmitCode = code;}

    public void setTestFlag(String flag) {testFlag = flag;}

    public void setTestType(String type) {testType = type;}

    public void setXmitTestType(String xmitType) {xmitTestType = xmitType;}

    /**
     * Hides the progress view, then routes a successful reply by state. A failure shows the error
     * text in a long toast.
     */
    @Override
    protected void onResponse(JSONObject obj, Boolean success, String error) {
        progressView.setVisibility(View.GONE);
        if (success) {
            if (state == NoActionStep.TestCategoryPickList) {
                handleCategoryResponse(obj);
            } else if (state == NoActionStep.DeviceOnTest) {
                handleDeviceOnTestResponse(obj);
            }
        } else {
            Toast.makeText(getActivity(), "Error: " + error, Toast.LENGTH_LONG).show();        }
    }

    /**
     * Handles both dialogs, telling them apart by request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == dialogRequestCode) {
            if (deviceOnTestDialog != null) {
                deviceOnTestDialog.dismiss();
                deviceOnTestDialog = null;
            }

            // Unboxes the static numbers and passes them on as int extras, together with the xmit
            // code, so the list screen opens for the same site and device.
            int siteNum = getSiteNumber();
            int devNum = getDeviceNumber();
            String xmit = getXmitCode();

            Intent intent = new Intent(getActivity(), NoActionListScreenActivity.class);
            intent.putExtra("no.action.list.site.num", siteNum);
            intent.putExtra("no.action.list.dev.num", devNum);
            intent.putExtra("no.action.list.xmit", xmit);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        // The comment dialog is dismissed on any result. Only RESULT_OK appends the trimmed text
        // and submits.
        if (requestCode == 20) {
            if (commentDialog != null) {
                commentDialog.dismiss();
                commentDialog = null;
            }
            if (getActivity().RESULT_OK == resultCode) {
                String comment = data.getStringExtra("com.msa.entered.text");
                if (comment == null) comment = "";
                comment = comment.trim();
                int len = comment.length();
                if (len > 0) {
                    // The text is appended to the stored comment after " - ", so comment "Door
                    // open" plus the entry " late " becomes "Door open - late". Each OK adds
                    // another part.
                    this.comment = this.comment + " - " + comment;
                }
                submitNoAction();
            }
        }
    }

    /**
     * Reads each extra in its own try, so one failure leaves only that value null. The values are
     * then stored through the setters, and getIntExtra gives -1 for a missing number.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String code = null;
        try {
            code = getActivity().getIntent().getStringExtra("no.action.code");
        } catch (Exception e) {}

        Integer siteNum = null;
        try {
            siteNum = getActivity().getIntent().getIntExtra("no.action.site.num", -1);
        } catch (Exception e) {}

        Integer devNum = null;
        try {
            devNum = getActivity().getIntent().getIntExtra("no.action.dev.num", -1);
        } catch (Exception e) {}

        String xmit = null;
        try {
            xmit = getActivity().getIntent().getStringExtra("no.action.xmit");
        } catch (Exception e) {}

        String testType = null;
        try {
            testType = getActivity().getIntent().getStringExtra("no.action.test.type");
        } catch(Exception e) {}

        String siteTestFlag = null;
        try {
            siteTestFlag = getActivity().getIntent().getStringExtra("no.action.site.test.flag");
        } catch(Exception e) {}

        String comment = null;
        try {
            comment = getActivity().getIntent().getStringExtra("no.action.commnet");
        } catch (Exception e) {}

        String xmitTestType = null;
        try {
            xmitTestType = getActivity().getIntent().getStringExtra("no.action.xmit.test.type");
        } catch(Exception e) {}

        this.setNoActionCode(code);
        this.setDeviceNumber(devNum);
        this.setSiteNumber(siteNum);
        this.setXmitCode(xmit);
        this.setTestType(testType);
        this.setTestFlag(siteTestFlag);
        this.setComment(comment);
        this.setXmitTestType(xmitTestType);

        // A fresh summary list and no advanced devices for this instance; onCreateView builds the
        // adapter over this list.
        detailItems = new ArrayList();

        advList = null;
    }

    /**
     * Binds the progress view and the summary list, and wires the submit and comment buttons.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_no_action2, parent, false);

        progressView = v.findViewById(R.id.authenticatePendingProgressLayout);
        progressView.setVisibility(View.INVISIBLE);

        ListView listView = (ListView) v.findViewById(R.id.authenticatedTop10List);
        detailAdapter = new DetailAdapter(getActivity(), R.layout.auth_top10item, detailItems);
        listView.setAdapter(detailAdapter);

        Button submitButton = (Button) v.findViewById(R.id.noActionSubmitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitNoAction();
            }
        });

        Button commentButton = (Button) v.findViewById(R.id.noActionEditCommentButton);
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentDialog();
            }
        });

        // dateFormat is set before the lookup starts, so the category response can format the
        // display dates with it.
        loadDateFormat();
        loadCategoryAdv();

        return v;
    }

    /**
     * For example, user u1 and comment "Door open" give "User: u1 Comment: Door open". With no
     * user name the result is just "Comment: Door open".
     */
    public String buildComment() {
        // Comment line, prefixed with the current user when one is known
        String newComment = "Comment: " + comment;

        AppState appState = AppState.getInstance();
        String userName = appState.getUserLoginName();
        if (userName != null && userName.length() > 0) {
            newComment = "User: " + userName + " " + newComment;
        }
        return newComment;
    }

    public String getCategoryDesc() {return categoryDesc;}

    public String getBeginDate() {return beginDate;}

    public String getBeginTime() {return beginTime;}

    public String getEndDate() {return endDate;}

    public String getEndTime() {return endTime;}

    /**
     * Copies the app-wide date pattern that handleCategoryResponse uses for the display dates.
     */
    private void loadDateFormat() {
        AppState appState = AppState.getInstance();
        dateFormat = appState.getDatePattern();
    }
}
