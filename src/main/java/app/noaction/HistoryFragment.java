/*
 * Shows a paged list of alarm history for the current site, fetched from the server and reloaded
 * from several controls. loadHistory builds a historyStages request from the site number, the
 * chosen system, a start date, the operator-action preference and the date pattern, posts it with
 * PostTask and shows the loading panel. onResponse hides the panel and passes successful replies
 * to parseHistory, which rebuilds the static record list behind HistoryAdapter and stores the
 * page-boundary dates that the left and right buttons send back. Dialogs and the detail screen
 * report back through onActivityResult, where the request code (0 date, 1 system, 20 message, 250
 * detail) picks the follow-up.
 */
package app.noaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.calmetec.rrms.HistoryDetailActivity;
import com.calmetec.rrms.R;
import com.calmetec.rrms.LoginActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFragment extends RequestFragment {

	/**
	 * Label reads "History: " plus the chosen system, and the button is only visible when AppState
	 * reports more than one device.
	 */
	Button systemButton;
	private ListView listView;
	private FirebaseAnalytics analytics;
	private SwipeRefreshLayout swipeRefresh;
	private SystemNumberDialogFragment xmitDialog;
	/**
	 * Null means no system filter and is sent to the server as null; the selector's "All Systems"
	 * choice maps back to null, and onCreateView resets it.
	 */
	private String selectedXmit = null;
	/**
	 * Boundary dates of the page last parsed, taken from the response before its Success flag is
	 * checked. PageUp sends maxDate and PageDown sends minDate, so both stay empty until a
	 * response has been parsed.
	 */
	private String maxDate = "";
	private String minDate = "";
	/**
	 * Pattern from AppState; loadHistory appends " HH:mm:ss" to it, so it must be loaded before
	 * the first request.
	 */
	private String dateFormat;
	RequestBuilder api = RequestBuilder.getInstance();

	/**
	 * Static and shared by reference with adapter, so clearing or filling it here changes what the
	 * list shows. Both are replaced each time onCreateView runs, so parseHistory relies on the
	 * view having been created.
	 */
	private static ArrayList historyRecords;
	private static HistoryAdapter adapter;
	private MessageButtonDialogFragment messageDialog;
	private View loadingView;
	private DatePickerDialogFragment dateDialog;
	private boolean pending = false;

	/**
	 * Called on view creation and again when the detail screen returns OK (request 250), so a
	 * pattern changed in AppState takes effect on the next reload.
	 */
	private void loadDateFormat()
	{
		AppState state = AppState.getInstance();
		this.dateFormat = state.getDatePattern();
	}

	/**
	 * Request code 1 routes the chosen system back to onActivityResult, where the dialog is also
	 * dismissed.
	 */
	private void showXmitSelector()
	{
		FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();
		xmitDialog = SystemNumberDialogFragment.newInstance(true);
		xmitDialog.setTargetFragment(this, 1);
		xmitDialog.show(fragmentManager, "Select Xmit");
	}

	/**
	 * Request code 20 lets onActivityResult dismiss the dialog; the message text doubles as the
	 * fragment tag.
	 */
	private void showMessage(String title, String message)
	{
		FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();
		messageDialog = MessageButtonDialogFragment.newInstance(title, message, "OK");
		messageDialog.setTargetFragment(this, 20);
		messageDialog.show(fragmentManager, message);
	}

	private void parseHistory(JSONObject response)
	{
		// The list is shared with the adapter, so it is cleared, and the adapter told, before every
		// parse. A response that cannot be parsed leaves it empty.
		historyRecords.clear();
		adapter.notifyDataSetChanged();

		boolean noResults = false;
		JSONObject d = null;

		try {
			// The history payload arrives as JSON text stored under "d", so it is parsed a second
			// time. If that fails, d stays null and the "No History Returned" message is shown.
			d = new JSONObject(response.getString("d"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		if (d != null)
		{
			try
			{
				boolean success = d.getBoolean("Success");
				String errorMessage = d.getString("ErrorMessage");
				// A missing boundary field throws here, which skips the session check and all
				// records, leaving the list empty with no message.
				maxDate = d.getString("HistoryMaxDateStringFormatted");
				minDate = d.getString("HistoryMinDateStringFormatted");

				String instanceErrorMsg = "";
				// Only messages longer than 29 characters are checked, by comparing their first 28
				// characters as a whole. Example: "UserMessage: Invalid Session, log in" gives
				// "UserMessage: Invalid Session", which matches and opens LoginActivity.
				if (errorMessage.length() > 29)
					instanceErrorMsg = errorMessage.substring(0, 28);
				if (!success && instanceErrorMsg.matches("UserMessage: Invalid Session"))
				{
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				else
				{
					// Also reached when Success is false for another reason. If ResultSet is then
					// absent, the JSONException is caught below and the list stays empty without
					// the message.
					JSONArray jsonArray = d.getJSONArray("ResultSet");
					int len = jsonArray.length();
					if (len == 0)
						noResults = true;
					else{
						for (int i = 0; i < len; i++)
						{
							AlarmSettings dto = new AlarmSettings();
							JSONObject jsonObj = jsonArray.getJSONObject(i);
							String alarmNumOrTest = null;
							// Each optional field is read in its own try, so a missing or mistyped
							// key leaves that field at null or 0 instead of dropping the record.
							try{alarmNumOrTest = JsonDates.trimToNull(jsonObj.getString("AlarmNumOrTest"));}catch(Exception ex){}
							String areaNum = null;
							try{areaNum = JsonDates.trimToNull(jsonObj.getString("AreaNum"));}catch(Exception ex){}
							String areaDesc = null;
							try{areaDesc = JsonDates.trimToNull(jsonObj.getString("AreaDescription"));}catch(Exception ex){}
							String breakStyle = null;
							try{breakStyle = JsonDates.trimToNull(jsonObj.getString("BreakStyle"));}catch(Exception ex){}
							Integer devNum = 0;
							try{devNum = jsonObj.getInt("DevNum");}catch(Exception ex){}
							String displayDelay = null;
							try{displayDelay = JsonDates.trimToNull(jsonObj.getString("DisplayDelay"));}catch(Exception ex){}
							String eventOpAct = null;
							try{eventOpAct = JsonDates.trimToNull(jsonObj.getString("EventOpAct"));}catch(Exception ex){}
							String fullClearFlag = null;
							try{fullClearFlag = JsonDates.trimToNull(jsonObj.getString("FullClearFlag"));}catch(Exception ex){}
							String historyActPlan = null;
							try{historyActPlan = JsonDates.trimToNull(jsonObj.getString("HistoryActPlan"));}catch(Exception ex){}
							String historyCommentBig = null;
							try{historyCommentBig = JsonDates.trimToNull(jsonObj.getString("HistoryCommentBig"));}catch(Exception ex){}
							String historyDate = null;
							// The two formatted date strings are taken as they come, without
							// trimToNull.
							try{historyDate = jsonObj.getString("HistoryDateStringFormatted");}catch(Exception ex){}
							String historySeqNum = null;
							try{historySeqNum = JsonDates.trimToNull(jsonObj.getString("HistorySeqNum"));}catch(Exception ex){}
							String inputDateTime = null;
							try{inputDateTime = jsonObj.getString("InputDateTimeStringFormatted");}catch(Exception ex){}
							String line = null;
							try{line = JsonDates.trimToNull(jsonObj.getString("Line"));}catch(Exception ex){}
							String newEvent = null;
							try{newEvent = JsonDates.trimToNull(jsonObj.getString("NewEvent"));}catch(Exception ex){}
							String phone = null;
							try{phone = JsonDates.trimToNull(jsonObj.getString("Phone"));}catch(Exception ex){}
							String point = null;
							try{point = JsonDates.trimToNull(jsonObj.getString("Point"));}catch(Exception ex){}
							String pointDesc = null;
							try{pointDesc = JsonDates.trimToNull(jsonObj.getString("PointDescription"));}catch(Exception ex){}
							String pointFlyout = null;
							try{pointFlyout = JsonDates.trimToNull(jsonObj.getString("PointFlyout"));}catch(Exception ex){}
							String rawMessage = null;
							try{rawMessage = JsonDates.trimToNull(jsonObj.getString("RawMessage"));}catch(Exception ex){}
							String scheduledDate = null;
							try{scheduledDate = JsonDates.trimToNull(jsonObj.getString("ScheduledDateStringFormatted"));}catch(Exception ex){}
							String selectXmit = null;
							try{selectXmit = JsonDates.trimToNull(jsonObj.getString("SelectXmit"));}catch(Exception ex){}
							Integer serverNum = 0;
							try{serverNum = jsonObj.getInt("ServerNum");}catch(Exception ex){}
							String sigForm = null;
							try{sigForm = JsonDates.trimToNull(jsonObj.getString("SigForm"));}catch(Exception ex){}
							String signalCode = null;
							try{signalCode = JsonDates.trimToNull(jsonObj.getString("SignalCode"));}catch(Exception ex){}
							String signalCodeDescription = null;
							try{signalCodeDescription = JsonDates.trimToNull(jsonObj.getString("SignalCodeDescription"));}catch(Exception ex){}
							String signalStatus = null;
							try{signalStatus = JsonDates.trimToNull(jsonObj.getString("SignalStatus"));}catch(Exception ex){}
							Integer siteNum = 0;
							try{siteNum = jsonObj.getInt("SiteNum");}catch(Exception ex){}
							String testAuthorization = null;
							try{testAuthorization = JsonDates.trimToNull(jsonObj.getString("TestAuthorization"));}catch(Exception ex){}
							String testDetails = null;
							try{testDetails = JsonDates.trimToNull(jsonObj.getString("TestDetails"));}catch(Exception ex){}
							String testEffDate = null;
							try{testEffDate = JsonDates.trimToNull(jsonObj.getString("TestEffectiveDateStringFormatted"));}catch(Exception ex){}
							String testExpDate = null;
							try{testExpDate = JsonDates.trimToNull(jsonObj.getString("TestExpireDateStringFormatted"));}catch(Exception ex){}
							String transmitterCode = null;
							try{transmitterCode = JsonDates.trimToNull(jsonObj.getString("TransmitterCode"));}catch(Exception ex){}
							String userName = null;
							try{userName = JsonDates.trimToNull(jsonObj.getString("UserName"));}catch(Exception ex){}
							String xtNum = null;
							try{xtNum = JsonDates.trimToNull(jsonObj.getString("XtNum"));}catch(Exception ex){}
							String taskInfo = null;
							try{taskInfo = JsonDates.trimToNull(jsonObj.getString("TaskInfo"));}catch(Exception ex){}
							String taskNum = null;
							try{taskNum = JsonDates.trimToNull(jsonObj.getString("TaskNum"));}catch(Exception ex){}
							String signalInfo = null;
							try{signalInfo = JsonDates.trimToNull(jsonObj.getString("SignalInfo"));}catch(Exception ex){}
							String shortName = null;
							try{shortName = JsonDates.trimToNull(jsonObj.getString("ShortName"));}catch(Exception ex){}
							String videoReference = null;
							try{videoReference = JsonDates.trimToNull(jsonObj.getString("VideoReference"));}catch(Exception ex){}

							// DevNum of 0, whether sent or missing, is stored as null, while
							// ServerNum and SiteNum keep 0.
							if (devNum != 0)
								dto.setDevNum(devNum);
							else
								dto.setDevNum(null);
							// The click handler and getView read these back through the matching
							// getters, so a change here must be made in all three places.
							dto.setAlarmNumOrTest(alarmNumOrTest);
							// Read without a guard: a record lacking this flag throws, ending the
							// loop. Records added before it stay in the list and are shown,
							// because noResults is still false.
							dto.setNoActionButtonDisplayFlag(jsonObj.getBoolean("NoActionButtonDisplayFlag"));
							dto.setAreaNum(areaNum);
							dto.setSignalInfo(signalInfo);
							dto.setBreakStyle(breakStyle);
							dto.setDisplayDelay(displayDelay);
							dto.setEventOpAct(eventOpAct);
							dto.setFullClearFlag(fullClearFlag);
							dto.setHistoryActPlan(historyActPlan);
							dto.setHistoryCommentBig(historyCommentBig);
							dto.setHistoryDate(historyDate); // HistoryDateStringFormatted
							dto.setHistorySeqNum(historySeqNum);
							dto.setInputDateTime(inputDateTime); // InputDateTimeStringFormatted
							dto.setLine(line);
							dto.setNewEvent(newEvent);
							dto.setUserPhone(phone); // Phone
							dto.setPoint(point);
							dto.setPointDescription(pointDesc);
							dto.setPointFlyout(pointFlyout);
							dto.setRawMessage(rawMessage);
							dto.setSigForm(sigForm);
							dto.setSelectXmit(selectXmit);
							dto.setServerNum(serverNum);
							dto.setScheduledDate(scheduledDate); // ScheduledDateStringFormatted
							dto.setSignalCode(signalCode);
							dto.setSignalCodeDescription(signalCodeDescription);
							dto.setSignalStatus(signalStatus);
							dto.setSiteNum(siteNum);
							dto.setTestAuthorization(testAuthorization);
							dto.setTestDetails(testDetails);
							dto.setTestEffDate(testEffDate); // TestEffectiveDateStringFormatted
							dto.setTestExpDate(testExpDate); // TestExpireDateStringFormatted
							dto.setTransmitterCode(transmitterCode);
							dto.setUserName(userName);
							dto.setXtNum(xtNum);
							dto.setTaskInfo(taskInfo);
							dto.setTaskNum(taskNum);
							dto.setAreaDesc(areaDesc); // AreaDescription
							dto.setShortName(shortName);
							dto.setVideoReference(videoReference);
							historyRecords.add(dto);
						}
					}
				}
			}
			catch (JSONException ex)
			{
				ex.printStackTrace();
			}
		}else{
			noResults = true;
		}

		// Set only when d could not be parsed or ResultSet was empty; other parse failures fall
		// through to the list refresh.
		if (noResults)
			showMessage("History", "No History Returned");
		else {
			adapter.notifyDataSetChanged();
			try {
				// Moves the list back to its first row so a new page starts at the top.
				if (this.listView != null)
					this.listView.setSelection(0);
			}catch(Exception ex){}
		}
	}

	/**
	 * Request code 0; the chosen date comes back through onActivityResult as the start date of a
	 * new load.
	 */
	private void showDatePicker()
	{
		FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();
		this.dateDialog = new DatePickerDialogFragment();
		this.dateDialog.setTargetFragment(this, 0);
		this.dateDialog.show(fragmentManager, "Select Date");
	}

	@Override
	protected void onResponse(JSONObject response, Boolean success, String error)
	{
		// Hidden for both outcomes; on failure the list keeps the previous page and only a toast
		// is shown.
		loadingView.setVisibility(View.GONE);

		if (success)
		{
			parseHistory(response);
		} else {
			Toast.makeText(getActivity(), "Error: " + error, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * direction is "History" for a fresh load, or "PageUp"/"PageDown" paired with maxDate/minDate;
	 * startDate may be null for a fresh load, and it is passed through unchanged.
	 */
	public void loadHistory(String direction, String startDate)
	{
		AppState state = AppState.getInstance();
		SharedPreferences mPrefs = this.getActivity().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		String includeOpActions = null;
		try {
			includeOpActions = mPrefs.getString("includeOpAct", "");
		}catch(Exception ex){ex.printStackTrace();}
		Boolean includeOps =true;
		// Only the exact value "No" turns operator actions off. Example: stored "No" sends "N",
		// while the default "" or "Yes" sends "Y".
		if (includeOpActions.matches("No"))
			includeOps = false;
		ServiceRequest2 request = this.api.historyStages(direction,
				Integer.toString(state.getSiteNum()),
				startDate,
				includeOps ? "Y" : "N",
				selectedXmit,
				"25",
				this.dateFormat + " HH:mm:ss");
		// The panel is shown after posting and hidden again in onResponse, whether or not the
		// request succeeded.
		new PostTask().execute(request.json, request.url);
		this.loadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// 250 is the detail screen started from a row tap; returning OK reloads the first page
		// with a freshly read date pattern.
		if (requestCode == 250 && resultCode == Activity.RESULT_OK)
		{
			this.loadDateFormat();
			this.loadHistory("History", null);
		}
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				String xmit = intent.getStringExtra("com.xmit.select");
				// The label shows the returned name first; "All Systems" is then relabelled and
				// turned into a null filter.
				systemButton.setText("History: " + xmit);
				if (xmit.matches("All Systems"))
				{
					systemButton.setText("History: All Systems");
					xmit = null;
				}
				this.selectedXmit = xmit;
				this.loadHistory("History", null);
			}
			// Dismissed whether or not a system was chosen, so a cancelled selector also closes.
			if (xmitDialog != null) {
				xmitDialog.dismiss();
				xmitDialog = null;
			}
		}
		if (requestCode == 0)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// The picked date starts a fresh load; the current system filter is kept.
				String date = (String)intent.getSerializableExtra(DatePickerDialogFragment.EXTRA_DATE);
				this.loadHistory("History", date);
			}
			if (this.dateDialog != null)
			{
				this.dateDialog.dismiss();
				this.dateDialog = null;
			}
		}
		// The message dialog only needs closing; no reload follows.
		if (requestCode == 20)
		{
			if (messageDialog != null) {
				messageDialog.dismiss();
				messageDialog = null;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.analytics = FirebaseAnalytics.getInstance(this.getActivity());
		// Records the "History" screen with Firebase Analytics each time the fragment is created.
		this.analytics.setCurrentScreen(this.getActivity(), "History", null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.history_tab_view, container, false);
		loadingView = view.findViewById(R.id.loadingPanel);
		// Starts hidden; the loadHistory call at the end of this method makes it visible.
		loadingView.setVisibility(View.INVISIBLE);
		listView = (ListView)view.findViewById(R.id.listView1);
		ImageView ivDatePickButton = (ImageView) view.findViewById(R.id.ibDatePick);
		ImageView ivRefreshButton = (ImageView) view.findViewById(R.id.ibRefresh);
		systemButton = (Button) view.findViewById(R.id.bSystemNumber);
		// Reset with the label so a recreated view starts unfiltered, matching "All Systems".
		selectedXmit = null;
		systemButton.setText("History: All Systems");
		Button historyLeftButton = (Button) view.findViewById(R.id.bHistoryLeft);
		Button historyRightButton = (Button) view.findViewById(R.id.bHistoryRight);

		systemButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showXmitSelector();
			}
		});

		AppState state = AppState.getInstance();
		// INVISIBLE rather than GONE keeps the button's space in the layout when there is only one
		// device.
		if (state.getDeviceCount() > 1)
			systemButton.setVisibility(View.VISIBLE);
		else
			systemButton.setVisibility(View.INVISIBLE);

		ivDatePickButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatePicker();
			}
		});

		ivRefreshButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadHistory("History", null);
			}
		});

		historyLeftButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Left button asks for the page beyond the latest date on screen, using maxDate
				// from the last response.
				loadHistory("PageUp", maxDate);
			}
		});

		historyRightButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Right button asks for the page beyond the earliest date on screen, using
				// minDate.
				loadHistory("PageDown", minDate);
			}
		});

		// A new list and adapter replace the static ones on every view creation, so rows from an
		// earlier view are not shown.
		historyRecords = new ArrayList();
		adapter = new HistoryAdapter(getActivity(), R.layout.history_row_view, historyRecords);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, android.view.View v, int position, long id) {
				// The position indexes the same list the adapter draws from, so the tapped row and
				// the record always agree.
				AlarmSettings alarm = (AlarmSettings)historyRecords.get(position);
				try
				{
					Intent intent = new Intent(getActivity(), HistoryDetailActivity.class);
					intent.putExtra("Xmit", alarm.getTransmitterCode());
					intent.putExtra("HistDate", alarm.getHistoryDate());
					intent.putExtra("AlarmNum", alarm.getAlarmNumOrTest());
					intent.putExtra("TaskInfo", alarm.getTaskInfo());
					intent.putExtra("RawMessage", alarm.getRawMessage());
					intent.putExtra("SignalStatus", alarm.getSignalStatus());
					intent.putExtra("SignalCode", alarm.getSignalCode());
					intent.putExtra("SignalCodeDescription", alarm.getSignalCodeDescription());
					intent.putExtra("EventOpAct", alarm.getEventOpAct());
					intent.putExtra("ShortName", alarm.getShortName());
					intent.putExtra("BreakStyle", alarm.getBreakStyle());
					String point = alarm.getPoint();
					if (point == null) point = "";
					String pointDesc = alarm.getPointDescription();
					if (pointDesc == null) pointDesc = "";
					// Example: Point "12" with no description gives "12"; both missing gives " ",
					// which trims to empty and is sent as null.
					String zone = (point + " " + pointDesc).trim();
					if (zone.length() <= 0) zone = null;
					intent.putExtra("Zone", zone);
					intent.putExtra("Point", alarm.getPoint());
					intent.putExtra("AreaNum", alarm.getAreaNum());
					intent.putExtra("AreaDesc", alarm.getAreaDesc());
					intent.putExtra("SignalInfo",alarm.getSignalInfo());
					// The detail screen receives PointFlyout under the key "SigFormat".
					intent.putExtra("SigFormat",alarm.getPointFlyout());
					intent.putExtra("UserName", alarm.getUserName());
					intent.putExtra("Phone", alarm.getUserPhone());
					intent.putExtra("Comment", alarm.getHistoryCommentBig());
					intent.putExtra("ActionPlan", alarm.getHistoryActPlan());
					String fullClear = alarm.getFullClearFlag();
					if (fullClear != null) {
						// Any case of "true" becomes "Yes" and every other value "No"; a null flag
						// is passed on as null.
						if (fullClear.toUpperCase().matches("TRUE"))
							fullClear = "Yes";
						else
							fullClear = "No";
					}
					intent.putExtra("FullClearFlag", fullClear);
					intent.putExtra("ScheduledDate",alarm.getScheduledDate());
					intent.putExtra("TestAuthorization",alarm.getTestAuthorization());
					intent.putExtra("TestDetails",alarm.getTestDetails());
					intent.putExtra("TestEffDate",alarm.getTestEffDate());
					intent.putExtra("TestExpDate",alarm.getTestExpDate());
					intent.putExtra("TaskNum", alarm.getTaskNum());
					intent.putExtra("VideoReference", alarm.getVideoReference());
					intent.putExtra("DelayTime", alarm.getDisplayDelay());
					intent.putExtra("NoActonButtonDisplayFlag", alarm.getNoActionButtonDisplayFlag());
					// Request code 250 makes onActivityResult reload the first page when the
					// detail screen finishes with OK.
					HistoryFragment.this.startActivityForResult(intent, 250);
				}catch(Exception ex){ex.getMessage();}
			}
		});
		this.swipeRefresh = (SwipeRefreshLayout)view.findViewById(R.id.swiperefresh);

		this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadHistory("History", null);
				// The swipe spinner is stopped at once; the loading panel shown by loadHistory
				// tracks the request instead.
				swipeRefresh.setRefreshing(false);
			}
		});

		// Must come before loadHistory, which builds its date pattern from dateFormat.
		this.loadDateFormat();
		this.loadHistory("History", null);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Draws each AlarmSettings record into a history_row_view row, reading from the same list that
	 * parseHistory fills.
	 */
	private class HistoryAdapter extends ArrayAdapter {
		private ArrayList items;

		public HistoryAdapter(Context context, int textViewResourceId, ArrayList objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			if (view == null) {
				LayoutInflater vi = (LayoutInflater)HistoryFragment.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated only when the list has no recycled row to reuse, so every setting below
				// must also reset values left from another record.
				view = vi.inflate(R.layout.history_row_view, null);
			}
			AlarmSettings record = (AlarmSettings) items.get(position);
			if (record != null) {
				TextView tt = (TextView) view.findViewById(R.id.toptext);
				TextView eventId = (TextView) view.findViewById(R.id.midtext);
				TextView eventOpAct = (TextView) view.findViewById(R.id.middlerext);
				TextView bt = (TextView) view.findViewById(R.id.bottomtext);
				ImageView audioIndicator = (ImageView) view.findViewById(R.id.audioPlay);
				TextView accountNumber = (TextView) view.findViewById(R.id.xmitNam);
				String textColor = null;

				String op = record.getNewEvent();
				if (op != null) {
					// Each value is compared as a whole string; AlarmStart variants colour the row
					// red, DayBreak variants blue, and any other NewEvent leaves no colour.
					if (op.matches("AlarmStartEven") ||
						op.matches("AlarmStartOdd") ||
						op.matches("AlarmStartEvenDayBreak") ||
						op.matches("AlarmStartOddDayBreak") ||
						op.matches("AlarmStartDayBreakTodayOdd") ||
						op.matches("AlarmStartDayBreakTodayEven") ||
						op.matches("AlarmStartTodayOdd") ||
						op.matches("AlarmStartTodayEven"))
						textColor = "red";
					if (op.matches("DayBreakEven") ||
						op.matches("DayBreakOdd") ||
						op.matches("DayBreakEvenTest") ||
						op.matches("DayBreakOddTest") ||
						op.matches("DayBreakTodayEven") ||
						op.matches("DayBreakTodayOdd"))
						textColor = "blue";
				}

				if (accountNumber != null) accountNumber.setText("System #: " + record.getTransmitterCode());
				if (tt != null) tt.setText(record.getHistoryDate());

				if (eventId != null) {
					String alarmNum = record.getAlarmNumOrTest();
					if (alarmNum != null) {
						eventId.setText("Alarm#: " + alarmNum);
						// The alarm number is red only for AlarmStart events and grey otherwise,
						// including DayBreak rows.
						if (textColor != null) {
							if (textColor.matches("red"))
								eventId.setTextColor(Color.rgb(254, 1, 13));
							else {
								eventId.setTextColor(Color.rgb(135, 135, 135));
							}
						} else {
								eventId.setTextColor(Color.rgb(135, 135, 135));
						}
					} else {
						eventId.setText("");
					}
				}
				if (eventOpAct != null) {
					eventOpAct.setText(record.getEventOpAct());
					// The operator-action line is red for AlarmStart events and blue in every
					// other case, so a recycled row never keeps an old colour.
					if (textColor != null) {
						if (textColor.matches("red"))
							eventOpAct.setTextColor(Color.rgb(254, 1, 13));
						else if (textColor.matches("blue"))
							eventOpAct.setTextColor(Color.rgb(0, 0, 255));
					} else {
						eventOpAct.setTextColor(Color.rgb(0, 0, 255));
					}
				}

				// When PointFlyout is upper-cased, "SURBSP" or "SURRCVR"
				// marks a surveillance system and "4X2" marks is4by2. Either one switches the
				// description to "SignalCode - Point".
				String pointFlyout = record.getPointFlyout();
				// HistoryCommentBig; only the SureView check below uses it.
				String historyComment = record.getHistoryCommentBig();
				if (pointFlyout == null) pointFlyout = "";
				pointFlyout = pointFlyout.toUpperCase();

				// Both checks run on the upper-cased text, so "surbsp" or "4x2" in any case also
				// match.
				Boolean surveillanceSystem = pointFlyout.contains("SURBSP") || pointFlyout.contains("SURRCVR");
				Boolean is4by2 = pointFlyout.contains("4X2");
				if (bt != null) {
					String pointText = record.getPoint();
					String pointDesc = record.getPointDescription();
					String signalCode = JsonDates.trimToNull(record.getSignalCode());
					if (pointText == null) pointText = "";
					if (pointDesc == null) pointDesc = "";
					// Example: Point "3" and description "Front Door" give "Desc: 3  Front Door";
					// with "4X2" in PointFlyout and signal code "BA" the line becomes "Desc: BA -
					// 3".
					if (!is4by2 && !surveillanceSystem)
						bt.setText("Desc: " + pointText + "  " + pointDesc);
					else
						bt.setText("Desc: " + signalCode + " - " + pointText);
				}

				// Hidden first because rows are recycled; any one of the three checks below can
				// then show it.
				audioIndicator.setVisibility(View.GONE);

				String datatag = record.getSignalCode();
				if (datatag != null) {
					datatag = datatag.trim().toUpperCase();
					// The code is trimmed and upper-cased first, so " av " also counts.
					if (datatag.matches("AV"))
					{
						// show the indicator when both TaskInfo and VideoReference are present
						String ti = record.getTaskInfo();
						String tid = record.getVideoReference();
						if (ti != null && tid != null) {
							audioIndicator.setVisibility(View.VISIBLE);
						}
					}
				}
				// pointFlyout was upper-cased above, so this matches only when the whole text is
				// "SureView" in any case, not when it merely contains it.
				if (pointFlyout.equalsIgnoreCase("SureView")) {
					if (historyComment != null) {
						historyComment = historyComment.toUpperCase().trim();
						if (historyComment.startsWith("-E"))
							audioIndicator.setVisibility(View.VISIBLE);
					}
				}

				if (datatag != null) {
					// A Video signal shows the indicator when its raw message contains "UNC=".
					if (datatag.equalsIgnoreCase("Video")) {
						String rawMessage = record.getRawMessage();
						if (rawMessage != null) {
							if (rawMessage.contains("UNC=")) {
								audioIndicator.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}
			return view;
		}
	}
}
