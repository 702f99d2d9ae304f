/*
 * Fetches one event's detail record from a remote service and lists each non-empty field as its
 * own row. onCreate takes the signal rule number from the host activity's intent, and onCreateView
 * binds the spinner and row container before calling loadData, which starts a RemoteCallTask. The
 * reply arrives in onResponse, which either shows a toast or passes it to showEvent. showEvent
 * parses the payload, turns two flags into Yes/No, opens the login screen when Success is false,
 * then adds rows for the fields it read and hides the spinner.
 */
package app.noaction;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calmetec.rrms.R;
import com.calmetec.rrms.LoginActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventDetailFragment extends RemoteFragment {

	/**
	 * Comes from the host activity's "signal.rule.num" extra, or -1 when the extra is absent;
	 * loadData sends it as a decimal string.
	 */
	private Integer signalRuleNum;
	
	/**
	 * Both views are bound in onCreateView; addDetailRow, showProgress and hideProgress
	 * dereference them, so they must not run before the view exists.
	 */
	private LinearLayout detailsContainer;
	private View progressView;
	
	RequestBuilder api;
	public EventDetailFragment() {
		api = RequestBuilder.getInstance();
	}

	/**
	 * Inflates one row with no parent and appends it to the end of detailsContainer, so rows
	 * appear in the order of the calls; the fragment must still be attached for getActivity to
	 * work.
	 */
	private void addDetailRow(String text) {

		LayoutInflater inflator = getActivity().getLayoutInflater();
		View row = inflator.inflate(R.layout.activity_event_details_row,
				null);
		detailsContainer.addView(row);

		TextView detailsTextView = (TextView) row.findViewById(R.id.details_data);
		detailsTextView.setText(text);
	}
	
	/**
	 * On failure a toast is shown and the progress view is hidden; on success showEvent hides it.
	 */
	@Override
	protected void onResponse(JSONObject result, Boolean success, String errorMessage) {
		if (success) {
			showEvent(result);
		} else {
			Toast.makeText(getActivity(), "Error: " + errorMessage, Toast.LENGTH_LONG).show();
			hideProgress();
		}
	}
	
	private void showEvent(JSONObject result) {
		
		JSONObject obj = null;
		try {
			// The service returns its payload as a JSON string under "d", so it is parsed a second
			// time; if that fails, no rows are added.
			obj = new JSONObject(result.getString("d"));
		} catch (JSONException e1) {
			e1.printStackTrace();
			Toast.makeText(getActivity(), "Error: " + e1.getMessage(), Toast.LENGTH_LONG).show();
			hideProgress();
			return;
		}
		// fields parsed before a failure are still shown
		String point = null;
		String serviceType = null;
		String signalStatus = null;
		String signalStatusDescription = null;
		String eventCode = null;
		String eventCodeDescription = null;
		String reportsRestoreFlag = null;
		String eqTypeDescription = null;
		String eqLocDescription = null;
		String pointDescription = null;
		String areaNum = null;
		String areaDescription = null;
		String actPlanMatchBy = null;
		String separateAlarmFlag = null;
		String autoProcessDescription = null;
		String signalCode = null;
		String userID = null;
		try {
			// getString and getBoolean throw when a key is missing, so one absent key skips every
			// read after it.
			boolean success = obj.getBoolean("Success");
			String errorMessage = obj.getString("ErrorMessage");
			point =  JsonDates.trimToNull(obj.getString("Point"));
			serviceType =  JsonDates.trimToNull(obj.getString("ServiceTypeDescription"));
			signalStatus =  JsonDates.trimToNull(obj.getString("SignalStatus"));
			signalStatusDescription = JsonDates.trimToNull(obj.getString("SignalStatusDescription"));
			eventCode =  JsonDates.trimToNull(obj.getString("EventCode"));
			eventCodeDescription =  JsonDates.trimToNull(obj.getString("EventCodeDescription"));
			reportsRestoreFlag =  JsonDates.trimToNull(obj.getString("ReportsRestoreFlag"));
			eqTypeDescription =  JsonDates.trimToNull(obj.getString("EqTypeDescription"));
			eqLocDescription =  JsonDates.trimToNull(obj.getString("EqLocDescription"));
			pointDescription = JsonDates.trimToNull(obj.getString("PointDescription"));
			areaNum = JsonDates.trimToNull(obj.getString("AreaNum"));
			areaDescription =  JsonDates.trimToNull(obj.getString("AreaDescription"));
			actPlanMatchBy =  JsonDates.trimToNull(obj.getString("ActPlanMatchBy"));
			separateAlarmFlag =  JsonDates.trimToNull(obj.getString("SeparateAlarmFlag"));
			autoProcessDescription =  JsonDates.trimToNull(obj.getString("AutoProcessDescription"));
			signalCode =  JsonDates.trimToNull(obj.getString("SignalCode"));
			userID = JsonDates.trimToNull(obj.getString("UserID"));
			
			// Any value that contains "true" in any case becomes "Yes", and anything else,
			// including a null result, becomes "No". For example, "True" gives "Yes" and "0" gives
			// "No".
			if (reportsRestoreFlag != null)
				reportsRestoreFlag = (reportsRestoreFlag.toUpperCase().contains("TRUE")) ?  "Yes" : "No";
			else reportsRestoreFlag = "No";
			
			if (separateAlarmFlag != null)
				separateAlarmFlag = (separateAlarmFlag.toUpperCase().contains("TRUE")) ? "Yes" : "No";
			else separateAlarmFlag = "No";
			
			// Success false opens the login screen as a new task on top of a cleared back stack;
			// the rows parsed above are still added below.
			if (!success){
				Intent login = new Intent(getActivity(), LoginActivity.class);
				login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(login);
			}
			else {
		
				JSONArray jsonArray = obj.getJSONArray("ResultSet");
				int size = jsonArray.length();
				
				 if (size != 0)
				 {
					 for (int index = 0; index < size; ++index) {
	
					}
				 }
			}

		} catch (JSONException e) {
			// Processing continues after this, so the rows for fields read before the failure are
			// still added.
			e.printStackTrace();
			Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
				
		// Rows follow this display order, not the order the fields were read, and a null value
		// adds no row. If a read failed after the flags were taken but before they were converted,
		// the two flags keep their raw value. If it failed before they were read, they stay null
		// and get no row.
		if (point != null) {
			addDetailRow("Zone: "+ point);
		}
		if (signalStatus != null) {
			addDetailRow("Signal Status: "+signalStatus);
		}
		if (signalStatusDescription != null) {
			addDetailRow("Signal Status Desc: "+signalStatusDescription);
		}
		if (serviceType != null) {
			addDetailRow("Signal Class: "+serviceType);
		}
		if (signalCode != null) {
			addDetailRow("Signal Code: "+signalCode);
		}
		if (eventCode != null) {
			addDetailRow("Event Code: "+eventCode);
		}
		if (eventCodeDescription != null) {
			addDetailRow("Event Code Desc: "+eventCodeDescription);
		}
		if (reportsRestoreFlag != null) {
			addDetailRow("Restore: "+reportsRestoreFlag);
		}
		if (eqLocDescription != null) {
			addDetailRow("Equipment Location: "+eqLocDescription);
		}
		if (eqTypeDescription != null) {
			addDetailRow("Equipment Type: "+eqTypeDescription);
		}
		if (userID != null) {
			addDetailRow("User ID: "+userID);
		}
		if (pointDescription != null) {
			addDetailRow("Zone Desc: "+pointDescription);
		}
		if (areaNum != null) {
			addDetailRow("Area: "+areaNum);
		}
		if (areaDescription != null) {
			addDetailRow("Area Description: "+areaDescription);
		}
		if (actPlanMatchBy != null) {
			addDetailRow("Action Plan Match: "+actPlanMatchBy);
		}
		if (separateAlarmFlag != null) {
			addDetailRow("Separate Alarm Flag: "+separateAlarmFlag);
		}
		if (autoProcessDescription != null) {
			addDetailRow("Auto Process: "+autoProcessDescription);
		}
		// Runs even when reading the fields threw, so a successful response always clears the
		// spinner.
		hideProgress();
	}
	
	private void hideProgress() {
		progressView.setVisibility(View.GONE);
	}
	
	private void showProgress() {
		progressView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The number is read from the activity's intent, not from fragment arguments, so it comes
		// from whoever started the host activity.
		Intent intent = getActivity().getIntent();
		signalRuleNum = intent.getIntExtra("signal.rule.num", -1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View layout = inflater.inflate(R.layout.activity_event_details, container, false);

		progressView = layout.findViewById(R.id.event_details_progress);
		detailsContainer = (LinearLayout)layout.findViewById(R.id.details_container);
		
		// Runs after the views are bound, because loadData calls showProgress at once.
		loadData();
		return layout;
	}
	
	/**
	 * Sends the AppState devNum and the signal rule number as decimal strings. Only the request's
	 * json and url are handed to the task.
	 */
	public void loadData() {
		showProgress();
		
		AppState state = AppState.getInstance();
		ServiceRequest2 request = api.deviceConfigDetailStages(
				Integer.toString(state.getDevNum()), 
				Integer.toString(signalRuleNum));
	
		// RemoteCallTask gets the request body first and the URL second.
		new RemoteCallTask().execute(
				request.json,
				request.url);
		
	}
}
