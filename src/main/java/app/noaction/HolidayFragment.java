/*
 * Fetches the holiday list for the current schedule from a remote service and shows it in a list.
 * onCreate reads the schedule id from AppState. onCreateView builds the views and the adapter over
 * the holidays list, loads the date pattern, and then starts the request. The reply reaches
 * onResponse, which hides the loading view and either parses the rows into TextHolder objects or
 * shows the error in a toast. The date pattern has to be loaded before the request is sent,
 * because parseHolidays formats every date with it.
 */
package app.noaction;

import android.content.Context;
import android.os.AsyncTask;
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

/** Holiday view */
public class HolidayFragment extends RemoteFragment {

	/**
	 * Lists holidays for the schedule id from AppState. Dates go through JsonDates.formatJsonDate
	 * with the value of AppState.getDatePattern().
	 */
	RequestBuilder api = RequestBuilder.getInstance();
	/**
	 * Backing list shared with holidayAdapter; it is created in onCreateView and parseHolidays
	 * appends to it, so new rows appear only after notifyDataSetChanged.
	 */
	private ArrayList holidays = null;
	private HolidayAdapter holidayAdapter;
	private ListView listView;
	private String dateFormat;
	private int scheduleId;
	private TextView emptyView;
        private View loadingView;

	/**
	 * Each row is a TextHolder with the description as first, the expire date as second and the
	 * effective date as third, as parseHolidays stores them.
	 */
	private class HolidayAdapter extends ArrayAdapter {

		@SuppressWarnings("rawtypes")
		private ArrayList items;

		@SuppressWarnings("rawtypes")
		public HolidayAdapter(Context context, int textViewResourceId,
				ArrayList objects) {
			super(context, textViewResourceId, objects);
			items = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Only a missing row is inflated; a recycled row is reused, and each of its text
			// fields is rewritten below so no text from an earlier position remains.
			if (v == null) {
				LayoutInflater vi = getActivity().getLayoutInflater();
				v = vi.inflate(R.layout.holiday_entry, null);
			}

			TextHolder holiday = (TextHolder) items.get(position);
			if (holiday != null) {
				String str;
				TextView txtDate = (TextView) v.findViewById(R.id.holiday_date);
				TextView txtEDate = (TextView) v
						.findViewById(R.id.holiday_edate);
				TextView txtExDate = (TextView) v
						.findViewById(R.id.holiday_exdate);

				if (txtDate != null) {
					str = holiday.getFirst();
					// Both null and the exact text "null" become an empty string; matches compares
					// the whole string, so a value like "null day" is kept.
					if (str != null && !str.matches("null")) {
					} else
						str = "";
					txtDate.setText(str);
				}

				if (txtEDate != null) {
					str = "Effective Date: ";
					// Without a date the label stands alone; with one, a further space is added
					// after the label's own trailing space.
					if ((holiday.getThird() != null) && (!holiday.getThird().matches("null")))
						str += " " + holiday.getThird();
					txtEDate.setText(str);
				}

				if (txtExDate != null) {
					str = "Expire Date: ";
					if ((holiday.getSecond() != null)
							&& (!holiday.getSecond().matches("null")))
						str += " " + holiday.getSecond();
					txtExDate.setText(str);
				}
			}
			return v;
		}
	}

	/**
	 * Sets only dateFormat. scheduleId is set in onCreate, which runs before onCreateView.
	 */
	private void loadDateFormat() {
		AppState appState = AppState.getInstance();
		dateFormat = appState.getDatePattern();
	}

	private void loadHolidays() {
		// The list and the empty text are both hidden while the request runs; onResponse hides the
		// loading view shown below.
		emptyView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);

		AppState appState = AppState.getInstance();
		// The device number from AppState and the scheduleId read in onCreate are sent as strings.
		ServiceRequest2 request = api.scheduleHolidayListStages(
                Integer.toString(appState.getDevNum()),
                Integer.toString(this.scheduleId));
		AsyncTask<String, Integer, JSONObject> httpRequest = new RemoteCallTask();
		httpRequest.execute(request.json, request.url);
                loadingView.setVisibility(View.VISIBLE);
	}

	private void parseHolidays(JSONObject response) {
		try {
			JSONObject parsedResponse = new JSONObject(response.getString("d"));
			boolean success = parsedResponse.getBoolean("Success");
			String errorMessage = parsedResponse.getString("ErrorMessage");

			// Rows are read unless the reply failed with exactly "Invalid Session"; a failure with
			// any other message still reads ResultSet, and if that key is missing the
			// JSONException branch shows a toast.
			if (success || !errorMessage.matches("Invalid Session")) {
				JSONArray resultSet = parsedResponse.getJSONArray("ResultSet");
				int recordCount = resultSet.length();

				if (recordCount > 0) {
					for (int i = 0; i < recordCount; i++) {
						TextHolder holiday = new TextHolder();
						JSONObject rec = resultSet.getJSONObject(i);
						String holidayDesc = trimToNull(rec
								.getString("HolidayDescription"));
						String effectiveDate = trimToNull(rec
								.getString("EffectiveDate"));
						String expireDate = trimToNull(rec
								.getString("ExpireDate"));
						
						// A date that trimToNull returned as null is left null and skips
						// formatting, so the adapter shows only the label.
						if(effectiveDate != null)
							effectiveDate = JsonDates.formatJsonDate(effectiveDate, dateFormat);
						
						if(expireDate != null)
							expireDate = JsonDates.formatJsonDate(expireDate, dateFormat);

						holiday.setFirst(holidayDesc);
						holiday.setThird(effectiveDate);
						holiday.setSecond(expireDate);

						holidays.add(holiday);
					}

					emptyView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}
			// This runs for an invalid-session reply too, in which case the list and the empty
			// text both stay hidden.
			holidayAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	protected void onResponse(JSONObject response, Boolean success, String error) {
                loadingView.setVisibility(View.GONE);
		if (success) {
			parseHolidays(response);
		} else {
			Toast.makeText(getActivity(), "Error: " + error, Toast.LENGTH_LONG)
					.show();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppState appState = AppState.getInstance();
		this.scheduleId = appState.getScheduleId();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.holiday_list, container, false);

                loadingView = v.findViewById(R.id.loading_view);
                loadingView.setVisibility(View.INVISIBLE);

		emptyView = (TextView) v.findViewById(R.id.empty_view);
		listView = (ListView) v.findViewById(R.id.holiday_list);
		holidays = new ArrayList();
		holidayAdapter = new HolidayAdapter(getActivity(),
				R.layout.holiday_entry, holidays);
		listView.setAdapter(holidayAdapter);

		loadDateFormat();
		loadHolidays();

		return v;
	}
}
