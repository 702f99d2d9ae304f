/*
 * Fetches the day-by-day times of one schedule and shows them in a list. onCreate copies the
 * schedule and template ids from AppState, then onCreateView builds the list and adapter and
 * starts the request. onResponse, the RemoteFragment callback overridden here, hides the spinner
 * and gives the reply to parseDayTimes. That method appends one DaySchedule per result row, or a
 * single "No Results" row when there are none.
 */
package app.noaction;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.calmetec.rrms.R;

/**
* Displays the days and times of the selected schedule.
*
*/

public class DayTimesFragment extends RemoteFragment {

    RequestBuilder apiClient = RequestBuilder.getInstance();
    private DayTimesAdapter adapter;
    /**
     * Created in onCreateView and shared with the adapter; parseDayTimes appends to it without
     * clearing it.
     */
    private ArrayList items = null;
    private View loadingView;

    /**
     * Copied once in onCreate, so later changes in AppState do not change this fragment's request.
     */
    private int templateId;
    private int scheduleId;

    /**
     * The device number comes from AppState as it stands now; the ids are the values copied in onCreate.
     */
    private void loadDayTimes() {
        String params[] = new String[2];
        final AppState state = AppState.getInstance();
        final int deviceNum = state.getDevNum();
        final ServiceRequest2 request = apiClient.scheduleTimesStages(Integer.toString(deviceNum), Integer.toString(this.scheduleId), Integer.toString(this.templateId));
        RemoteCallTask task = new RemoteCallTask();
        params[0] = request.json;
        params[1] = request.url;
        task.execute(params);
        // The spinner appears once the task is started, and onResponse hides it with GONE.
        this.loadingView.setVisibility(View.VISIBLE);
    }

    private void parseDayTimes(JSONObject pResponse) {
        try {
            // The d field carries the payload as a string, so it is parsed a second time before
            // its keys are read.
            JSONObject d = new JSONObject(pResponse.getString("d"));
            Boolean success = d.getBoolean("Success");
            String errorMsg = d.getString("ErrorMessage");

            // Rows are read unless the reply both failed and said Invalid Session. For example,
            // Success false with any other message still reads ResultSet, and a missing ResultSet
            // then throws JSONException, which is shown as a toast.
            if(success == true || !errorMsg.matches("Invalid Session")) {
                JSONArray resultSet = d.getJSONArray("ResultSet");
                int rowCount = resultSet.length();

                if(rowCount > 0) {
                    for(int i = 0; i < rowCount; i++) {

                        DaySchedule daySchedule = new DaySchedule();
                        JSONObject item = resultSet.getJSONObject(i);
                        String dayOfWeek = JsonDates.trimToNull(item.getString("DayofWeek"));
                        String times = JsonDates.trimToNull(item.getString("SchedTimes"));

                        daySchedule.setDayOfWeek(dayOfWeek);
                        daySchedule.setTimes(times);

                        items.add(daySchedule);
                    }
                } else {
                    // An empty result still shows one row. Its times are an empty string rather
                    // than null, so the adapter keeps the times view visible.
                    DaySchedule daySchedule = new DaySchedule();
                    daySchedule.setDayOfWeek("No Results");
                    daySchedule.setTimes("");
                    items.add(daySchedule);
                }
            }
            this.adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this.getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResponse(JSONObject pResponse, Boolean pSuccess, String pError) {
        // Hidden before either branch so a failed request does not leave the spinner showing.
        this.loadingView.setVisibility(View.GONE);
        if(pSuccess == true) {
            this.parseDayTimes(pResponse);
        } else {
            Toast.makeText(this.getActivity(), "Error: " + pError, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppState state = AppState.getInstance();
        // Both values are unboxed from Integer, so AppState must hold them before this fragment is
        // created.
        this.scheduleId = state.getScheduleId();
        this.templateId = state.getTemplateId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.schedule_times, container, false);

        // Associate loading view
        this.loadingView = view.findViewById(R.id.loadingView2);
        this.loadingView.setVisibility(View.INVISIBLE);

        final ListView listView = view.findViewById(R.id.daytimes);

        // The list and adapter must exist before loadDayTimes runs, since the reply appends to
        // items and notifies adapter; each new view starts from an empty list and makes a fresh
        // request.
        this.items = new ArrayList();
        this.adapter = new DayTimesAdapter(getActivity(), R.layout.schedule_times_row, this.items);
        listView.setAdapter(this.adapter);

        // Request the day times of the schedule.
        this.loadDayTimes();

        return view;
    }

    private class DayTimesAdapter extends ArrayAdapter {

        private ArrayList items;

        public DayTimesAdapter(Context context, int textViewResourceId, ArrayList objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            if(view == null) {
                LayoutInflater vi = getActivity().getLayoutInflater();
                view = vi.inflate(R.layout.schedule_times_row, null);
            }

            DaySchedule entry = (DaySchedule) items.get(position);
            if(entry != null) {

                TextView tvDayOfWeek = (TextView) view.findViewById(R.id.dayOfWeek);
                TextView tvTimes = (TextView) view.findViewById(R.id.times);

                if(tvDayOfWeek != null) {
                    String dayOfWeek = entry.getDayOfWeek();
                    if(dayOfWeek != null) {
                        tvDayOfWeek.setText(dayOfWeek);
                    }
                }

                // A null times value hides the view. A row that has times sets it visible again,
                // which matters when a hidden view is reused for that row.
                if(tvTimes != null) {
                    String times = entry.getTimes();
                    if(times != null) {
                        tvTimes.setText(times);
                        tvTimes.setVisibility(View.VISIBLE);
                    } else {
                        tvTimes.setVisibility(View.GONE);
                    }
                }
            }
            return view;
        }

    }
}
