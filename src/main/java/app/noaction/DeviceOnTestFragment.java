/*
 * Collects a test category and an optional comment, looks up that category's effective and expire
 * window for the current site, and posts a device-on-test request with that window plus the zone
 * and signal code from the host activity's intent. onCreate reads the extras, and onCreateView
 * binds the views, caches the date pattern and starts a lookup for a default category. The begin
 * button opens a category dialog, and its result starts another lookup. Both requests go through
 * PostTask, and the state field tags each one so onResponse can route its reply. A submit needs a
 * category reply to have filled the window fields first.
 */
package app.noaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calmetec.rrms.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form that submits a device-on-test entry. It runs two requests through the same PostTask path:
 * the category picklist lookup and the submit. Each task puts back the state it was made under
 * before its reply is handled, so onResponse routes every reply to its own handler.
 */
public class DeviceOnTestFragment extends RequestFragment {
    /**
     * The two request kinds; onResponse compares state with these values to pick a handler.
     */
    private enum LookupStep {
        TestCategoryPickList,
        DeviceOnTest
    }

    /**
     * Window taken from the last category row, set only by handleCategoryResponse. The dates are
     * already formatted with the app's date pattern and are sent in that form.
     */
    String effectiveDate;
    String effectiveTime;
    String expireDate;
    String expireTime;

    /**
     * Shared builder that makes the URL and JSON body for each request.
     */
    RequestBuilder service = RequestBuilder.getInstance();

    /**
     * Request code given to the category dialog as its target, so the dialog's result reaches
     * onActivityResult under this value.
     */
    private static final int DIALOG_DURATION = 2;

    private TestCategoryDialog categoryDialog;

    /**
     * Kind of the request in flight. It is set before each PostTask is created and is read back
     * through getRequestKind.
     */
    private LookupStep state;
    private TextView categoryText;
    private TextView beginText;
    private TextView endText;
    private TextView commentText;

    private View progressView;
    /**
     * Taken from the host intent; null when the extra is absent or reading it threw.
     */
    private String zone;
    private String signalCode;
    /**
     * Category sent in both requests. It starts as a fixed default in onCreateView and is replaced
     * by each pick in the dialog.
     */
    private String categoryCode;
    /**
     * App-wide date pattern used to format the reply dates. It is loaded in onCreateView before
     * the first lookup starts.
     */
    private String dateFormat;

    /**
     * Builds the comment, checks that a category reply has filled the window, and posts the
     * request. When the window is missing it shows a toast and returns, so no request is sent and
     * the progress view stays as it was.
     */
    private void submitDeviceOnTest() {
        // State must be set before the task is made, which keeps it for its reply.
        state = LookupStep.DeviceOnTest;
        AppState appState = AppState.getInstance();

        String comment = commentText.getText().toString();
        comment = JsonDates.trimToNull(comment);
        // When trimToNull gives null, the comment is only the fixed prefix. Otherwise the text
        // follows the prefix after a dash, so typing door gives "Android MSA App - No Action From
        // History - door".
        if (comment != null) {
            comment = "Android MSA App - No Action From History - " + comment;
        } else {
            comment = "Android MSA App - No Action From History";
        }

        // Missing extras are sent as empty strings rather than null.
        if (zone == null) zone = "";
        if (signalCode == null) signalCode = "";

        // The effective and expire values come from the last category response; until one has
        // arrived they are null and nothing is sent.
        if (effectiveDate == null || expireDate == null) {
            Toast.makeText(getActivity(), "Missing Critical Data!!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Arguments are positional.
        ServiceRequest2 r = service.deviceOnTestAdvStages(
                Integer.toString(appState.getSiteNum()),
                Integer.toString(appState.getDevNum()),
                categoryCode,
                "AdvList",
                effectiveDate,
                effectiveTime,
                expireDate,
                expireTime,
                "true",
                comment,
                "Both",
                "",
                "",
                "-1",
                "",
                zone,
                "",
                signalCode);

        PostTask p = new PostTask();
        p.execute(r.json, r.url);
        // Shown once the task has started; onResponse hides it again.
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Copies the pattern from AppState once per onCreateView, so later changes there are not seen
     * until the view is made again.
     */
    private void loadDateFormat() {
        AppState appState = AppState.getInstance();
        dateFormat = appState.getDatePattern();
    }

    /**
     * Opens TestCategoryDialog with this fragment as its target, so the pick comes back through
     * onActivityResult with DIALOG_DURATION. The dialog is kept in categoryDialog so that
     * onActivityResult can dismiss it.
     */
    private void showDurationDialog()
    {
        androidx.fragment.app.FragmentManager fm = getActivity().getSupportFragmentManager();

        categoryDialog = new TestCategoryDialog();
        categoryDialog.setTargetFragment(DeviceOnTestFragment.this, DIALOG_DURATION);
        categoryDialog.show(fm, "durationSelect");
    }

    /**
     * Runs when a PostTask finishes, and hides the progress view in every case. A successful reply
     * goes to the handler that matches state, and a reply under neither state is dropped. A
     * failure shows the error text in a long toast.
     */
    @Override
    protected void onResponse(JSONObject obj, Boolean success, String error) {
        progressView.setVisibility(View.GONE);
        if (success) {
            if (state == LookupStep.TestCategoryPickList) {
                handleCategoryResponse(obj);
            } else if (state == LookupStep.DeviceOnTest) {
                handleDeviceOnTestResponse(obj);
            }
        } else {
            Toast.makeText(getActivity(), "Error: " + error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Any result code other than RESULT_OK dismisses and drops the dialog, and any exception from
     * dismiss is ignored. A result under DIALOG_DURATION then reads the picked code and
     * description from the extras, shows the description and starts a new lookup for that code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK closes the dialog
        if (resultCode != Activity.RESULT_OK) {
            try {
                if (categoryDialog != null) {
                    categoryDialog.dismiss();
                    categoryDialog = null;
                }
            } catch (Exception e) {
            }
        }

       if (requestCode == DIALOG_DURATION) {
            categoryCode = data.getStringExtra("com.rapidmobile.category.code");
            String desc = data.getStringExtra("com.rapidmobile.category.code.desc");
            categoryText.setText(desc);
            // Once its reply arrives, the window shown on the form is replaced by the new
            // category's window.
            loadCategory();

           if (categoryDialog != null)
           categoryDialog.dismiss();
       }
    }

    /**
     * Reads the signal code and zone from the host activity's intent. Each read has its own try,
     * so a failure on one leaves only that field null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            signalCode = getActivity().getIntent().getStringExtra("com.rapidmobile.signal.code");
        } catch(Exception e) {
            signalCode = null;
        }

        try {
            zone = getActivity().getIntent().getStringExtra("com.rapidmobile.zone");
        } catch(Exception e) {
            zone = null;
        }
    }

    /**
     * Binds the views and wires the two buttons. It then loads the date pattern and starts the
     * first lookup, so the form fills itself without any user action.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_device_on_test, parent, false);

        categoryText = (TextView) v.findViewById(R.id.deviceOnTestFormCategoryText);
        TextView signalText = (TextView) v.findViewById(R.id.zoneAddFormEventCodeText);
        TextView zoneText = (TextView) v.findViewById(R.id.deviceOnTestFormZoneText);
        Button submitButton = (Button) v.findViewById(R.id.deviceOnTestFormSubmitButton);
        beginText = (TextView)v.findViewById(R.id.deviceOnTestFormBeginText);
        endText = (TextView)v.findViewById(R.id.deviceOnTestFormEndText);
        commentText = (TextView)v.findViewById(R.id.deviceOnTestFormCommentText);

        // The signal code and zone are only displayed here, exactly as they came from the intent.
        signalText.setText(signalCode);
        zoneText.setText(zone);

        Button beginButton = (Button)v.findViewById(R.id.deviceOnTestFormBeginEditButton);
        beginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDurationDialog();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitDeviceOnTest();
            }
        });

        progressView = v.findViewById(R.id.progressLayout);
        // Hidden but still taking layout space until a request starts.
        progressView.setVisibility(View.INVISIBLE);

        loadDateFormat();
        // Default category for the first lookup; a pick in the dialog replaces it.
        categoryCode = "N1H";
        loadCategory();

        return v;
    }

    /**
     * Sets state to the picklist lookup and posts it for the current site and categoryCode. The
     * reply lands in handleCategoryResponse.
     */
    public void loadCategory() {
        progressView.setVisibility(View.VISIBLE);
        state = LookupStep.TestCategoryPickList;
        AppState appState = AppState.getInstance();

        ServiceRequest2 r = service.testCategoryPickListStages(
                Integer.toString(appState.getSiteNum()),
                categoryCode);

        PostTask p = new PostTask();
        p.execute(r.json, r.url);
    }

    /**
     * Hands state to the request machinery as the kind of this request.
     */
    @Override
    protected Object getRequestKind() {
        return state;
    }

    /**
     * Restores state from a kind that is handed back. The value must be a LookupStep or null,
     * otherwise the cast throws.
     */
    @Override
    protected void setRequestKind(Object kind) {
        state = (LookupStep) kind;
    }

    /**
     * The reply's d field holds a JSON string, which is parsed a second time, and its Success flag
     * picks the toast text. A missing d, Success or ErrorMessage key throws, is caught and leaves
     * the toast empty.
     */
    protected void handleDeviceOnTestResponse(JSONObject obj) {
        progressView.setVisibility(View.INVISIBLE);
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
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Parses the nested JSON in d and copies each ResultSet row's description and window into the
     * views and the window fields. A JSONException stops the copy part way, and whatever was
     * already set stays.
     */
    protected void handleCategoryResponse(JSONObject obj) {
        progressView.setVisibility(View.INVISIBLE);
        try {
            JSONObject results = new JSONObject(obj.getString("d"));
            boolean success = results.getBoolean("Success");
            String errMsg = results.getString("ErrorMessage");

            // An invalid session leaves the form unchanged
            if (success || !errMsg.matches("Invalid Session")) {
                 JSONArray jsonArray = results.getJSONArray("ResultSet");
                int len = jsonArray.length();
                if(len > 0){
                    // Each row overwrites the same views and fields. With three rows, the third
                    // row's values are the ones shown and later submitted.
                    for (int i = 0; i < len; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String effDate = jsonObject.getString("EffectiveDate");
                        String effTime = jsonObject.getString("EffectiveTime");
                        String expDate = jsonObject.getString("ExpireDate");
                        String expTime = jsonObject.getString("ExpireTime");
                        String desc = jsonObject.getString("TestCategoryDescription");

                        categoryText.setText(desc);

                        String begin = JsonDates.formatJsonDate(effDate,dateFormat);
                        String end = JsonDates.formatJsonDate(expDate,dateFormat);

                        // The date and time are joined with two spaces.
                        beginText.setText(begin + "  " + effTime);
                        endText.setText(end + "  " + expTime);

                        effectiveDate = begin;
                        effectiveTime = effTime;
                        expireDate = end;
                        expireTime = expTime;
                    }
                }
            }
        } catch (JSONException jx) {
            jx.printStackTrace();
        }
    }
}
