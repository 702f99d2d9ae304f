/*
 * Shows the details of one schedule: each onStart reads the template and schedule ids from
 * AppState, posts a schedule-detail request built by RequestBuilder through a PostTask, and shows
 * a progress view that onResponse hides. A successful response goes to showSchedule, which parses
 * a JSON string nested under "d" and fills fourteen labels, hiding each one whose value is absent.
 * Failed requests and parse errors are shown as a Toast. The views must be bound in onCreateView
 * before onStart starts a load, and two buttons open the times and holiday screens.
 */
package app.noaction;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calmetec.rrms.R;
import com.calmetec.rrms.ScheduleHolidayListActivity;
import com.calmetec.rrms.ScheduleTimesActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleDetailFragment extends RequestFragment {
    /**
     * Builds the request body and URL for loadSchedule; obtained through getInstance rather than
     * constructed here.
     */
    RequestBuilder api = RequestBuilder.getInstance();

    /**
     * Progress indicator bound in onCreateView. It starts INVISIBLE, loadSchedule makes it VISIBLE
     * and onResponse makes it GONE, so it must be bound before the first load.
     */
    private View progressView;
    /**
     * Both ids are refreshed from AppState in each onStart and sent as strings by loadSchedule;
     * they keep their last values between loads.
     */
    private int templateId;
    private int scheduleId;

    private void loadSchedule() {
        // templateId and scheduleId must already be set, which onStart does just before calling
        // this; getDeviceNum gives the DevNum, scheduleId the SchedNum and templateId the TempNum.
        ServiceRequest2 req = api.scheduleDetailStages(Integer.toString(getDeviceNum()),
                Integer.toString(scheduleId),
                Integer.toString(templateId));
        // The JSON body is passed first and the URL second, and a new PostTask is created for
        // every load.
        new PostTask().execute(req.json, req.url);

        // The spinner is shown once the request has been started; onResponse hides it on both
        // outcomes.
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Parses the response and updates every detail label. The payload is a JSON string stored
     * under the key "d", so it is parsed a second time into r. Every field is read before any
     * label changes, and getString throws JSONException for a missing key, so one absent field
     * leaves all labels as the previous load left them.
     */
    private void showSchedule(JSONObject response) {
        try {
            JSONObject r = new JSONObject(response.getString("d"));
            boolean isSuccess = r.getBoolean("Success");
            String errorMessage = r.getString("ErrorMessage");
            // Each value passes through JsonDates.trimToNull, and a null result below hides the
            // matching label rather than showing an empty one.
            String schedNum = JsonDates.trimToNull(r.getString("SchedNum"));
            String failOpenEventDescr = JsonDates.trimToNull(r.getString("FailOpenEventDescr"));
            String earlyOpenMinutes = JsonDates.trimToNull(r.getString("EarlyOpenMinutes"));
            String lateOpenMinutes = JsonDates.trimToNull(r.getString("LateOpenMinutes"));
            String lateCloseMinutes = JsonDates.trimToNull(r.getString("LateCloseMinutes"));
            String earlyOpenEventDescr = JsonDates.trimToNull(r.getString("EarlyOpenEventDescr"));
            String lateOpenEventDescr = JsonDates.trimToNull(r.getString("LateOpenEventDescr"));
            String failCloseEventDescr = JsonDates.trimToNull(r.getString("FailCloseEventDescr"));
            String earlyCloseMinutes = JsonDates.trimToNull(r.getString("EarlyCloseMinutes"));
            String earlyCloseEventDescr = JsonDates.trimToNull(r.getString("EarlyCloseEventDescr"));
            String lateCloseEventDescr = JsonDates.trimToNull(r.getString("LateCloseEventDescr"));
            String schedNumDescription = JsonDates.trimToNull(r.getString("SchedNumDescription"));
            String failCloseEventCode = JsonDates.trimToNull(r.getString("FailCloseEventCode"));
            String failOpenEventCode = JsonDates.trimToNull(r.getString("FailOpenEventCode"));
            String lateOpenEventCode = JsonDates.trimToNull(r.getString("LateOpenEventCode"));
            String lateCloseEventCode = JsonDates.trimToNull(r.getString("LateCloseEventCode"));
            String earlyOpenEventCode = JsonDates.trimToNull(r.getString("EarlyOpenEventCode"));
            String earlyCloseEventCode = JsonDates.trimToNull(r.getString("EarlyCloseEventCode"));
            String scheduleDescription = JsonDates.trimToNull(r.getString("ScheduleDescription"));
            String schedType = JsonDates.trimToNull(r.getString("ScheduleType"));

            // Map the one-letter type code to a readable name
            if(schedType != null) {
                // matches needs the whole string to equal the letter, so "p" becomes "P" and then
                // "Permanent", while any other code such as "X" is shown unchanged. The second
                // check cannot fire after the first, because "Permanent" is not "T".
                schedType = schedType.toUpperCase().trim();
                if (schedType.matches("P")) schedType = "Permanent";
                if (schedType.matches("T")) schedType = "Temporary";
            }

            // Each label is set back to VISIBLE when it has a value, because an earlier load (one
            // runs on every onStart) may have left it GONE. For example, SchedNum "5" shows
            // "Schedule #: 5".
            if(schedNum == null) this.scheduleNumLabel.setVisibility(View.GONE); else {this.scheduleNumLabel.setVisibility(View.VISIBLE); this.scheduleNumLabel.setText("Schedule #: " + schedNum);}
            if(schedType == null) this.scheduleTypeLabel.setVisibility(View.GONE); else {this.scheduleTypeLabel.setVisibility(View.VISIBLE); this.scheduleTypeLabel.setText("Schedule Type: " + schedType);}
            if(scheduleDescription == null) this.scheduleDescLabel.setVisibility(View.GONE); else {this.scheduleDescLabel.setVisibility(View.VISIBLE); this.scheduleDescLabel.setText("Schedule Desc: " + scheduleDescription);}
            // For event labels only the description decides visibility, and the event code is
            // joined in front of it, so code "7" with description "Desc" gives "Fail Open Event: 7
            // - Desc". The minute windows below show the raw string as received.
            if(failOpenEventDescr == null) this.failOpenEventLabel.setVisibility(View.GONE); else {this.failOpenEventLabel.setVisibility(View.VISIBLE); this.failOpenEventLabel.setText("Fail Open Event: " + failOpenEventCode + " - "+ failOpenEventDescr);}
            if(earlyOpenMinutes == null) this.earlyOpenWindowLabel.setVisibility(View.GONE); else {this.earlyOpenWindowLabel.setVisibility(View.VISIBLE); this.earlyOpenWindowLabel.setText("Early Open Window: " + earlyOpenMinutes);}
            if(lateOpenMinutes == null) this.lateOpenWindowLabel.setVisibility(View.GONE); else {this.lateOpenWindowLabel.setVisibility(View.VISIBLE); this.lateOpenWindowLabel.setText("Late Open Window: " + lateOpenMinutes);}
            if(lateCloseMinutes == null) this.lateCloseWindowLabel.setVisibility(View.GONE); else {this.lateCloseWindowLabel.setVisibility(View.VISIBLE); this.lateCloseWindowLabel.setText("Late Close Window: " + lateCloseMinutes);}
            if(earlyOpenEventDescr == null) this.earlyOpenEventLabel.setVisibility(View.GONE); else {this.earlyOpenEventLabel.setVisibility(View.VISIBLE); this.earlyOpenEventLabel.setText("Early Open Event: " + earlyOpenEventCode + " - " +earlyOpenEventDescr);}
            if(lateOpenEventDescr == null) this.lateOpenEventLabel.setVisibility(View.GONE); else {this.lateOpenEventLabel.setVisibility(View.VISIBLE); this.lateOpenEventLabel.setText("Late Open Event: " + lateOpenEventCode+ " - " +lateOpenEventDescr);}
            if(failCloseEventDescr == null) this.failCloseEventLabel.setVisibility(View.GONE); else {this.failCloseEventLabel.setVisibility(View.VISIBLE); this.failCloseEventLabel.setText("Fail Close Event: " + failCloseEventCode + " - " +failCloseEventDescr);}
            if(earlyCloseMinutes == null) this.earlyCloseWindowLabel.setVisibility(View.GONE); else {this.earlyCloseWindowLabel.setVisibility(View.VISIBLE); this.earlyCloseWindowLabel.setText("Early Close Window: " + earlyCloseMinutes);}
            if(earlyCloseEventDescr == null) this.earlyCloseEventLabel.setVisibility(View.GONE); else {this.earlyCloseEventLabel.setVisibility(View.VISIBLE); this.earlyCloseEventLabel.setText("Early Close Event: " + earlyCloseEventCode + " - " +earlyCloseEventDescr);}
            if(lateCloseEventDescr == null) this.lateCloseEventLabel.setVisibility(View.GONE); else {this.lateCloseEventLabel.setVisibility(View.VISIBLE); this.lateCloseEventLabel.setText("Late Close Event: " + lateCloseEventCode + " - " + lateCloseEventDescr);}
            if(schedNumDescription == null) this.scheduleNumDescLabel.setVisibility(View.GONE); else {this.scheduleNumDescLabel.setVisibility(View.VISIBLE); this.scheduleNumDescLabel.setText("Schedule # Desc: " + schedNumDescription);}

        } catch (JSONException ex) {
            // Parse failures are logged and shown as an error; the progress view is already
            // hidden.
            ex.printStackTrace();
            Toast.makeText(getActivity(), "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Label fields are bound in onCreateView and filled or hidden by showSchedule, which relies on
     * onCreateView having run before the onStart that triggers the load.
     */
    private TextView scheduleNumLabel;
    private TextView scheduleTypeLabel;
    private TextView scheduleDescLabel;
    private TextView failOpenEventLabel;
    private TextView earlyOpenWindowLabel;
    private TextView lateOpenWindowLabel;
    private TextView lateCloseWindowLabel;
    private TextView earlyOpenEventLabel;
    private TextView lateOpenEventLabel;
    private TextView failCloseEventLabel;
    private TextView earlyCloseWindowLabel;
    private TextView earlyCloseEventLabel;
    private TextView lateCloseEventLabel;
    private TextView scheduleNumDescLabel;

    /**
     * Handles the outcome of the request: on success the raw response goes to showSchedule,
     * otherwise errorMessage is shown in a long Toast.
     */
    @Override
    protected void onResponse(JSONObject response, Boolean success, String errorMessage) {
        // Hidden first so the spinner stops on both success and failure.
        progressView.setVisibility(View.GONE);
        if (success) {
            showSchedule(response);
        } else {
            Toast.makeText(getActivity(), "Error: " + errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    public int getDeviceNum() {
        // Returns AppState's devNum value, which loadSchedule sends as the DevNum.
        return AppState.getInstance().getDevNum();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        View rootView = inflater.inflate(
                R.layout.layout_scheduledetail, container, false);
        progressView = rootView.findViewById(R.id.schedule_layout_web_progress);
        // INVISIBLE keeps the spinner's space in the layout until loadSchedule shows it;
        // onResponse later uses GONE, which frees that space.
        progressView.setVisibility(View.INVISIBLE);
        this.scheduleNumLabel = (TextView) rootView.findViewById(R.id.schedule_scan_number);
        this.scheduleTypeLabel = (TextView) rootView.findViewById(R.id.schedule_type);
        this.scheduleDescLabel = (TextView) rootView.findViewById(R.id.schedule_scan_description);
        this.failOpenEventLabel = (TextView) rootView.findViewById(R.id.fail_open_event);
        this.failCloseEventLabel = (TextView)rootView.findViewById(R.id.fail_close_event);
        this.earlyOpenWindowLabel = (TextView) rootView.findViewById(R.id.early_open_window);
        this.lateOpenWindowLabel = (TextView) rootView.findViewById(R.id.late_open_window);
        this.earlyCloseWindowLabel = (TextView) rootView.findViewById(R.id.early_close_window);
        this.lateCloseWindowLabel = (TextView) rootView.findViewById(R.id.late_close_window);
        this.earlyOpenEventLabel = (TextView) rootView.findViewById(R.id.early_open_event);
        this.lateOpenEventLabel = (TextView)rootView.findViewById(R.id.late_open_event);
        this.earlyCloseEventLabel = (TextView) rootView.findViewById(R.id.early_close_event);
        this.lateCloseEventLabel = (TextView) rootView.findViewById(R.id.late_close_event);
        this.scheduleNumDescLabel = (TextView) rootView.findViewById(R.id.schedule_scan_number_description);

        // Both buttons open their screens with an Intent that carries no extras, so this fragment
        // passes no schedule ids through it.
        Button btnTimes = (Button) rootView.findViewById(R.id.btn_schedules_times);
        Button btnHolidays = (Button) rootView.findViewById(R.id.btn_schedules_holidays);

        btnTimes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ScheduleTimesActivity.class);
                ScheduleDetailFragment.this.startActivity(intent);
            }
        });


        btnHolidays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ScheduleHolidayListActivity.class);
                ScheduleDetailFragment.this.startActivity(intent);
            }
        });

        return rootView;
    }

    /**
     * The views bound in onCreateView already exist here, which loadSchedule and showSchedule rely
     * on.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Read on every onStart, not once in onCreate, so returning from the times or holiday
        // screens refetches with the current AppState values.
        templateId = AppState.getInstance().getTemplateId();
        scheduleId = AppState.getInstance().getScheduleId();
        loadSchedule();

    }
}
