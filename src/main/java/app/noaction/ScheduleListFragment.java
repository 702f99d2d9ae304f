/*
 * Lists the schedules of the current device and site, and opens the detail screen for the one
 * tapped. Each onStart clears the list and sends a new request built from the device number in the
 * activity's intent and the site number in AppState. onResponse gives the reply to parseSchedules,
 * which fills PhoneEntry objects and switches between the list and the empty text. A tap stores
 * the schedule and template numbers in AppState, where DayTimesFragment reads them, before
 * ScheduleDetailActivity starts.
 */
package app.noaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmetec.rrms.ScheduleDetailActivity;
import com.calmetec.rrms.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* Fragment that displays the list of schedules.
*
*/

public class ScheduleListFragment extends RemoteFragment {

    RequestBuilder apiClient = RequestBuilder.getInstance();
    private ScheduleAdapter adapter;
    /**
     * Static, so the value last read by getDeviceNum is shared by every instance; each call
     * refreshes it from the intent.
     */
    private static int deviceNum;
    private View loadingView;
    private TextView emptyView;
    private ListView listView;

    /**
     * Backing list of the adapter; loadSchedules clears it in place so the adapter keeps drawing
     * from the same object.
     */
    private ArrayList entries = null;

    private void loadSchedules() {
        if(this.entries != null) {
            this.entries.clear();
        } else {
            this.entries = new ArrayList();
        }
        // Both the list and the empty text are hidden while loading, so neither stale rows nor the
        // empty message show behind the spinner.
        this.emptyView.setVisibility(View.GONE);
        this.listView.setVisibility(View.GONE);

        // The device number comes from the hosting activity's intent and the site number from
        // AppState, both read at the time of this call.
        final ServiceRequest2 request = apiClient.scheduleListStages(Integer.toString(this.getDeviceNum()), Integer.toString(AppState.getInstance().getSiteNum()));
        RemoteCallTask task = new RemoteCallTask();
        task.execute(new String[]{request.json, request.url});

        this.loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResponse(JSONObject pResponse, Boolean pSuccess, String pError) {
        this.loadingView.setVisibility(View.GONE);
        if(pSuccess == true) {
            this.parseSchedules(pResponse);
        } else {
            Toast.makeText(this.getActivity(), "Error: " + pError, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.schedule_list, container, false);

        // Associate loading view
        this.loadingView = view.findViewById(R.id.loadingView);
        // INVISIBLE keeps its layout space until loadSchedules makes it visible.
        this.loadingView.setVisibility(View.INVISIBLE);

        this.emptyView = view.findViewById(R.id.emptyText);

        // Schedule list view.
        this.listView = view.findViewById(R.id.list);

        this.entries = new ArrayList();

        // Open the schedule detail for the selected entry.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // PhoneEntry is reused for schedules: seqNum holds the schedule number and
                // phoneNumber the template number, as set in parseSchedules.
                final PhoneEntry entry = (PhoneEntry) entries.get(position);
                int scheduleNum = entry.getSeqNum();
                int templateNum = entry.getPhoneNumber();

                AppState appState = AppState.getInstance();
                // Stored before startActivity so that DayTimesFragment, which reads both ids in
                // its onCreate, sees this selection.
                appState.setScheduleId(scheduleNum);
                appState.setTemplateId(templateNum);

                Intent intentInfo = new Intent(getActivity(), ScheduleDetailActivity.class);
                startActivity(intentInfo);
            }
        });

        // Setup list adapter backed by the array list.
        this.adapter = new ScheduleAdapter(getActivity(), R.layout.schedule_list_item, this.entries);
        this.listView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, including a return from the detail screen, so the list is fetched
        // again each time instead of growing.
        this.loadSchedules();
    }

    /**
     * Reads the DEVNUM1 extra from the activity's intent, falling back to 10 when it is absent.
     * The fragment must be attached, because getActivity is null otherwise.
     */
    public int getDeviceNum() {
        // Retrieve device number from activity intent extras.
        deviceNum = this.getActivity().getIntent().getIntExtra("DEVNUM1", 10);
        return deviceNum;
    }

    /**
    * Gathers the records that appear in the schedule list.
    *
    */

    protected void parseSchedules(JSONObject pResponse) {
        try {
            // A missing key throws JSONException, which is shown as an error and skips
            // notifyDataSetChanged and the view switch.
            JSONObject d = new JSONObject(pResponse.getString("d"));
            Boolean success = d.getBoolean("Success");
            String errorMsg = d.getString("ErrorMessage");

            // Rows are read unless the reply both failed and said Invalid Session; any other
            // failure message still reaches ResultSet.
            if(success == true || !errorMsg.matches("Invalid Session")) {
                JSONArray resultSet = d.getJSONArray("ResultSet");
                int rowCount = resultSet.length();

                if(rowCount > 0) {
                    for(int i = 0; i < rowCount; i++) {

                        PhoneEntry entry = new PhoneEntry();
                        JSONObject item = resultSet.getJSONObject(i);
                        int scheduleNum = item.getInt("SchedNum");
                        int templateNum = item.getInt("TempNum");
                        // The description goes into the entry's type field and the schedule type
                        // into its extension field; the adapter reads them back from the same
                        // fields.
                        String descr = JsonDates.trimToNull(item.getString("SchedListDescription"));
                        String type = JsonDates.trimToNull(item.getString("ScheduleType"));
                        entry.setSeqNum(scheduleNum);
                        entry.setPhoneNumber(templateNum);
                        if(descr != null) {
                            entry.setType(descr);
                        } else {
                            entry.setType("");
                        }
                        if(type != null) {
                            // The code is upper-cased and trimmed first, so " p" becomes "P" and
                            // shows as Permanent. T becomes Temporary, and any other code is shown
                            // upper-cased as received.
                            type = type.toUpperCase().trim();
                            if(type.matches("P")) {
                                type = "Permanent";
                            }
                            if(type.matches("T")) {
                                type = "Temporary";
                            }
                            entry.setExtension(type);
                        } else {
                            entry.setExtension("");
                        }
                        this.entries.add(entry);
                    }
                    // The list is shown only when rows arrived; a zero-row reply shows the empty
                    // text instead.
                    this.emptyView.setVisibility(View.GONE);
                    this.listView.setVisibility(View.VISIBLE);
                } else {
                    this.emptyView.setVisibility(View.VISIBLE);
                    this.listView.setVisibility(View.GONE);
                }
            }
            this.adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this.getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private class ScheduleAdapter extends ArrayAdapter {

        private ArrayList items;

        public ScheduleAdapter(Context context, int textViewResourceId, ArrayList objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            if(view == null) {
                LayoutInflater vi = getActivity().getLayoutInflater();
                view = vi.inflate(R.layout.schedule_list_item, null);
            }

            PhoneEntry entry = (PhoneEntry) items.get(position);
            if(entry != null) {

                TextView tvScheduleNum = (TextView) view.findViewById(R.id.scheduleNum);
                TextView tvScheduleName = (TextView) view.findViewById(R.id.contactDetail);
                TextView tvScheduleType = (TextView) view.findViewById(R.id.phoneNumber);

                if(tvScheduleNum != null) {
                    // The schedule number is an int, so it always shows. The two text fields fall
                    // back to a bare label when their value is null or the literal "null".
                    tvScheduleNum.setText("Schedule #: " + Integer.toString(entry.getSeqNum()));
                }

                if(tvScheduleName != null) {
                    String scheduleName = entry.getType();
                    if(scheduleName != null && !scheduleName.matches("null")) {
                        tvScheduleName.setText("Description: " + scheduleName);
                    } else {
                        tvScheduleName.setText("Description: ");
                    }
                }

                if(tvScheduleType != null) {
                    String scheduleType = entry.getExtension();
                    if(scheduleType != null && !scheduleType.matches("null")) {
                        tvScheduleType.setText("Schedule Type: " + scheduleType);
                    } else {
                        tvScheduleType.setText("Schedule Type: ");
                    }
                }
            }
            return view;
        }

    }
}
