/*
 * Shows the no-action (test) entries for one site and device, and drives creating, viewing and
 * deleting them. Each server call sets requestType, posts JSON through PostTask and shows the
 * loading panel. onResponse hides the panel and hands the reply to the handler for that kind.
 * After a delete, the result dialog's callback looks up pending restores for the device. If there
 * are any, it opens the restore list, and the return from that activity reloads the test list. The
 * site number, device number, transmitter code, item list and adapter are static, so every
 * instance of this fragment shares them.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calmetec.rrms.NoActionEntryDetailActivity;
import com.calmetec.rrms.NoActionReviewAndSubmitActivity;
import com.calmetec.rrms.NoActionSetupOptionsActivity;
import com.calmetec.rrms.PendingRestoreListActivity;
import com.calmetec.rrms.R;
import com.calmetec.rrms.LoginActivity;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoActionListFragment extends RequestFragment {

	/**
	 * One value per request kind. onResponse compares requestType against these to pick the
	 * handler for a reply.
	 */
	private enum RequestType {
		DeviceTestList, DeviceClearTest, PendingRestoreList, PendingRestore, DeviceTestAdvancedDefault
	}

	// the active site num
	private static Integer siteNum;

	// the active device num
	private static Integer devNum;

	// the active transmitter code
	private static String xmit;

	/**
	 * Both are replaced in onCreateView, and the adapter is built over this same list object.
	 * Handlers change the list in place and then call notifyDataSetChanged.
	 */
	private static ArrayList<ServiceRequest> noActionItems;
	private static NoActionAdapter adapter;
	/**
	 * Holds the kind of request most recently started. Only one kind is remembered, so starting a
	 * new request before a reply arrives changes how that reply is routed.
	 */
	private RequestType requestType;
	private ConfirmDialog messageDialog;
	private TextInputDialogFragment commentDialog;
	RequestBuilder appSession = RequestBuilder.getInstance();
	private TextView emptyView;
	private ListView listView;
	private RelativeLayout contentLayout;

	private final int emptyCode = 0;
	private final int defaultCode = 1;
	/**
	 * Site, device and test numbers of the row whose "delete with comment" button was pressed.
	 * They are kept here while the comment dialog is open and read again in onActivityResult code
	 * 150.
	 */
	int deleteSiteNum;
	int deleteDevNum;
	int deleteTestNum;
	/**
	 * Delete comment sent by clearTest. The row buttons set a default text, and the comment dialog
	 * may append to it.
	 */
	String comment;
	/**
	 * Date pattern from AppState. It must be loaded before a test list reply is parsed, because
	 * every date is formatted with it.
	 */
	private String dateFormat;

	private ArrayList<ZoneStatus> pendingRestoreItems;
	/**
	 * Device of the last cleared test. It is used for the pending-restore request, for each parsed
	 * restore row and as the extra for the restore list activity.
	 */
	private Integer restoreDevNum;
	/**
	 * Set by handleDeleteResponse and read when the result dialog (code 1) returns, to choose
	 * between loading pending restores and reloading the list.
	 */
	private boolean deleteSucceeded = false;

	Button setupButton;
	Button reviewButton;
	Button advancedButton;

	private SwipeRefreshLayout swipeRefresh;
	private View loadingView;

	// call this when the user clicks the delete button for a row in the list
	public void clearTest(int siteNum, int devNum, int testNum) {

		// The three buttons stay disabled until handleDeleteResponse re-enables them.
		setupButton.setEnabled(false);
		reviewButton.setEnabled(false);
		advancedButton.setEnabled(false);

		// Recorded before posting, because the pending-restore lookup that follows a successful
		// delete reads this device number.
		this.restoreDevNum = devNum;
		// Must be set before execute so that onResponse routes the reply to handleDeleteResponse.
		this.requestType = RequestType.DeviceClearTest;

		PostTask theTask = new PostTask();

		ServiceRequest2 request = appSession.deviceClearTestStages(
				Integer.toString(siteNum), Integer.toString(devNum),
				Integer.toString(testNum), this.comment);

		// Posts the request JSON to its URL; the reply comes back through onResponse.
		theTask.execute(request.json, request.url);

		showLoading();

	}

	public Integer getDevNum() {
		return devNum;
	}

	public Integer getSiteNum() {
		return siteNum;
	}

	public String getXmit() {
		return xmit;
	}

	public void handleDeleteResponse(JSONObject response) {

		// Cleared first, so a reply that cannot be parsed never leaves an earlier success in place
		// for the dialog callback.
		this.deleteSucceeded = false;
		JSONObject d = null;
		try {
			// The reply carries its payload as a JSON string under "d", which is parsed a second
			// time here. If that fails, the method returns before the buttons are re-enabled.
			d = new JSONObject(response.getString("d"));
		} catch (JSONException e1) {
			e1.printStackTrace();
			Toast.makeText(getActivity(), "Error: " + e1.getMessage(),
					Toast.LENGTH_LONG).show();
			return;
		}

		try {

			// This is a full regex match against "true". org.json's getString turns a boolean true
			// into "true", so both a boolean and a string value work.
			if (d.getString("Success").matches("true")) {
				this.deleteSucceeded = true;
				FragmentManager fm = getActivity().getSupportFragmentManager();
				messageDialog = ConfirmDialog.newInstance("No Action",
						"Success! No Action deleted successfully!", "OK");
				// Both outcomes use target code 1, so closing either dialog leads to the reload
				// step in onActivityResult.
				messageDialog.setTargetFragment(this, 1);
				messageDialog.show(fm, "No-Action-Deleted-Succesfully");
			} else {
				this.deleteSucceeded = false;
				FragmentManager fm = getActivity().getSupportFragmentManager();
				messageDialog = ConfirmDialog.newInstance("No Action",
						"Cannot delete No Action", "OK");
				messageDialog.setTargetFragment(this, 1);
				messageDialog.show(fm, "Cannot-delete-No-Action");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// This runs even when reading "Success" threw, so the buttons come back after any parsed
		// reply.
		setupButton.setEnabled(true);
		reviewButton.setEnabled(true);
		advancedButton.setEnabled(true);

	}

	// handles the device test list response
	public void handleDeviceTestListResponse(JSONObject response) {

		// The list is cleared first, so a service error or an empty result set ends with the empty
		// view shown.
		noActionItems.clear();

		// parse the JSON
		JSONObject d = null;
		// Same "d" wrapper as the delete reply. Returning early here skips the visibility and
		// button updates, leaving the state loadDeviceTests set: all views hidden and buttons
		// disabled.
		try {
			d = new JSONObject(response.getString("d"));
		} catch (JSONException e1) {
			e1.printStackTrace();
			Toast.makeText(getActivity(), "Error: " + e1.getMessage(),
					Toast.LENGTH_LONG).show();
			return;
		}

		// when set, the buttons stay disabled
		boolean permissionDenied = false;
		try {

			// On success, each ResultSet row becomes one ServiceRequest. Rows keep their server
			// order, except the ones filtered out below.
			if (d.getBoolean("Success") == true) {

				JSONArray res = d.getJSONArray("ResultSet");
				int count = res.length();

				if (count > 0) {
					for (int i = 0; i < count; i++) {
						ServiceRequest item = new ServiceRequest();

						JSONObject one = res.getJSONObject(i);

						// Only rows with a style code other than exactly "E" are kept. The code
						// checks the trimmed value for null, so a blank code is skipped too.
						String styleCode = JsonDates.trimToNull(one
								.getString("StyleCode"));
						if (styleCode == null || styleCode.matches("E")) {
							// skip items without a style code or with style code "E"
							continue;
						}

						String inEffect = JsonDates.trimToNull(one
								.getString("InEffect"));
						String advancedTestFlag = JsonDates.trimToNull(one
								.getString("AdvancedTestFlag"));
						// getInt throws when the key is missing or not numeric. The catch below
						// then ends the loop, and the rows added so far remain.
						int devNum = one.getInt("DevNum");
						String pointsList = JsonDates.trimToNull(one
								.getString("PointsList"));
						String scheduledDate = JsonDates.trimToNull(one
								.getString("ScheduledDate"));
						String shortName = JsonDates.trimToNull(one
								.getString("ShortName"));
						int siteNum = one.getInt("SiteNum");
						String startedFlag = JsonDates.trimToNull(one
								.getString("StartedFlag"));
						String testCategory = JsonDates.trimToNull(one
								.getString("TestCategoryDescription"));
						String effectiveDate = JsonDates.trimToNull(one
								.getString("TestEffectiveDate"));
						String expireDate = JsonDates.trimToNull(one
								.getString("TestExpireDate"));
						int testNum = one.getInt("TestNum");
						String testType = JsonDates.trimToNull(one
								.getString("TestType"));
						String xmitCode = JsonDates.trimToNull(one
								.getString("XmitCode"));
						String comment = JsonDates.trimToNull(one
								.getString("CommentBig"));

						String authorization = JsonDates.trimToNull(one
								.getString("TestAuthorization"));

						// Every date uses the stored pattern plus a time. For example, a pattern
						// of "MM/dd/yyyy" becomes "MM/dd/yyyy HH:mm".
						String beginFormatted = JsonDates.formatJsonDate(
								effectiveDate, dateFormat + " HH:mm");
						String endFormatted = JsonDates.formatJsonDate(expireDate,
								dateFormat + " HH:mm");
						String scheduledFormatted = JsonDates.formatJsonDate(
								scheduledDate, dateFormat + " HH:mm");

						item.setInEffect(inEffect);
						item.setAdvancedTestFlag(advancedTestFlag);

						// A zero from the server is stored as null. The adapter's tag step then
						// fails to unbox it, so the row's delete buttons get no tag.
						if (devNum != 0) {
							item.setDeviceNumber(devNum);
						} else {
							item.setDeviceNumber(null);
						}

						item.setPointsList(pointsList);
						item.setShortName(shortName);
						item.setScheduledDate(scheduledFormatted);

						if (siteNum != 0) {
							item.setSiteNumber(siteNum);
						} else {
							item.setSiteNumber(null);
						}

						item.setStartedFlag(startedFlag);
						item.setEffectiveDate(beginFormatted);
						item.setExpireDate(endFormatted);
						item.setTestCategory(testCategory);

						if (testNum != 0) {
							item.setTestNumber(testNum);
						} else {
							item.setTestNumber(null);
						}

						item.setTestType(testType);
						item.setXmitCode(xmitCode);

						item.setStyleCode(styleCode);

						item.setTestComment(comment);
						item.setAuthorization(authorization);

						noActionItems.add(item);

					}
				}

			} else {
				// Failure branch. The message is uppercased so the checks below ignore case. For
				// example, "Invalid session" matches the first test and sends the user to login.
				String errorMessage = d.getString("ErrorMessage");
				if (errorMessage == null || errorMessage.equals("")) {
					errorMessage = "-unknown error-";
				}
				errorMessage = errorMessage.toUpperCase();
				if (errorMessage.contains("INVALID")
						&& errorMessage.contains("SESSION")) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					// CLEAR_TOP removes activities above an existing login screen instead of
					// stacking a new one.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else if (errorMessage.contains("PERMISSION")
						&& errorMessage.contains("DENIED")) {
					// The buttons were disabled by loadDeviceTests and stay disabled after a
					// permission error.
					permissionDenied = true;
					showMessage("No Action", "Permission Denied");
				} else {
					showMessage("No Action", errorMessage);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The empty view and the list are mutually exclusive. The content layout follows the list.
		if (noActionItems.size() > 0) {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			contentLayout.setVisibility(View.GONE);
		}

		adapter.notifyDataSetChanged();
		// The buttons are re-enabled after any outcome except a permission error.
		if (!permissionDenied) {
			setupButton.setEnabled(true);
			reviewButton.setEnabled(true);
			advancedButton.setEnabled(true);
		}

	}

	// handles the site test flag response
	private void handleSiteTestFlagResponse(JSONObject response) {

		// Stays false unless some row says otherwise, so a parse failure stores false in AppState.
		Boolean isEnabled = false;

		try {

			// parse the JSON
			JSONObject d = new JSONObject(response.getString("d"));
			boolean success = d.getBoolean("Success");
			String errorMessage = d.getString("ErrorMessage");

			// Rows are read unless the reply both failed and carried exactly "Invalid Session".
			// Any other error message still leads to reading ResultSet.
			if (success || !errorMessage.matches("Invalid Session")) {

				JSONArray res = d.getJSONArray("ResultSet");
				int count = res.length();
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						JSONObject one = res.getJSONObject(i);
						String siteTestFlag = JsonDates.trimToNull(one
								.getString("SiteTestFlag"));
						// One matching row is enough. For example, " true " trims and uppercases
						// to "TRUE", which enables the flag.
						if (siteTestFlag != null
								&& siteTestFlag.toUpperCase().trim().contains("TRUE")) {
							isEnabled = true;
						}
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		AppState.getInstance().setSiteTestFlag(isEnabled);

		setupButton.setEnabled(true);
		reviewButton.setEnabled(true);
		advancedButton.setEnabled(true);

		// The device test list is always requested afterwards, whatever the flag turned out to be.
		this.loadDeviceTests();
	}

	private void handlePendingRestoreResponse(JSONObject response) {

		// Emptied first, so results from an earlier lookup never trigger the restore list.
		this.pendingRestoreItems.clear();

		try {

			JSONObject d = new JSONObject(response.getString("d"));
			boolean success = d.getBoolean("Success");
			String errorMessage = d.getString("ErrorMessage");

			// Same gate as the site test flag reply: rows are skipped only for a failed reply with
			// exactly "Invalid Session".
			if (success || !errorMessage.matches("Invalid Session")) {

				JSONArray res = d.getJSONArray("ResultSet");
				int count = res.length();

				if (count > 0) {
					// zone status
					for (int i = 0; i < count; i++) {
						ZoneStatus item = new ZoneStatus();

						JSONObject one = res.getJSONObject(i);

						String transmitterCode = trimToNull(one
								.getString("TransmitterCode"));
						// The device number does not come from the reply. Every row gets the
						// device whose test was just cleared.
						Integer devNum = restoreDevNum;
						String tripCount = trimToNull(one
								.getString("TripCount"));
						String pointStatus = trimToNull(one
								.getString("PointStatus"));
						String point = trimToNull(one
								.getString("Point"));
						String restoreWaitPeriod = trimToNull(one
								.getString("RestoreWaitPeriod"));
						String description = trimToNull(one
								.getString("PointDescription"));
						item.setSystemNumber(transmitterCode);
						item.setDevNum(devNum);
						item.setTripCount(tripCount);
						item.setStatus(pointStatus);
						item.setZone(point);
						item.setDescription(description);
						item.setWait(restoreWaitPeriod);

						pendingRestoreItems.add(item);

					}
					// Only a non-empty result is stored. loadPendingRestores clears the stored
					// value beforehand, so no results leaves it null.
					AppState.getInstance().setPendingRestores(pendingRestoreItems);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		setupButton.setEnabled(true);
		reviewButton.setEnabled(true);
		advancedButton.setEnabled(true);

		// When there are pending restores, their list opens with request code 50, and its return
		// reloads the tests. With none, the tests are reloaded straight away.
		if (this.pendingRestoreItems.size() > 0) {
			Intent intent = new Intent(getActivity(),
					PendingRestoreListActivity.class);
			intent.putExtra("com.msa.dev.num", restoreDevNum);
			startActivityForResult(intent, 50);
		} else {
			loadDeviceTests();
		}

	}

	private void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}

	@Override
	protected void onResponse(JSONObject response, Boolean success,
			String message) {
		// The panel is hidden before dispatch. A handler that chains into another request shows it
		// again.
		hideLoading();
		if (success) {
			if (this.requestType == RequestType.DeviceTestList) {
				handleDeviceTestListResponse(response);
			} else if (this.requestType == RequestType.DeviceClearTest) {
				handleDeleteResponse(response);
			} else if (this.requestType == RequestType.PendingRestoreList) {
				handlePendingRestoreResponse(response);
			} else if (this.requestType == RequestType.PendingRestore) {

			} else if (this.requestType == RequestType.DeviceTestAdvancedDefault) {
				handleSiteTestFlagResponse(response);
			}

		}
		else {
			// On failure, no handler runs and only the message is shown.
			Toast toast = Toast.makeText(getActivity(), "Error: " + message,
					Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Gives requestType to the base class as an untyped object.
	 */
	@Override
	protected Object getRequestKind() {
		return requestType;
	}

	/**
	 * The cast means only a RequestType value, or null, may be passed in.
	 */
	@Override
	protected void setRequestKind(Object kind) {
		requestType = (RequestType) kind;
	}

	// call this to load the list of device tests for the current device
	public void loadDeviceTests() {

		// The buttons stay disabled until handleDeviceTestListResponse re-enables them.
		setupButton.setEnabled(false);
		reviewButton.setEnabled(false);
		advancedButton.setEnabled(false);

		this.requestType = RequestType.DeviceTestList;

		// All three views are hidden while waiting, and the reply decides which of them to show.
		emptyView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);

		PostTask theTask = new PostTask();

		// Both getters unbox here. When the intent had no extras, onCreate stored -1, so "-1" is
		// sent.
		ServiceRequest2 request = appSession.deviceTestsListStages(
				Integer.toString(this.getSiteNum()),
				Integer.toString(this.getDevNum()));
		theTask.execute(request.json, request.url);

		showLoading();

	}

	public void loadPendingRestores() {

		setupButton.setEnabled(false);
		reviewButton.setEnabled(false);
		advancedButton.setEnabled(false);

		// Cleared so that AppState never holds restores from an earlier device while this lookup
		// is pending.
		AppState.getInstance().setPendingRestores(null);
		this.requestType = RequestType.PendingRestoreList;

		PostTask theTask = new PostTask();

		// Relies on clearTest having set restoreDevNum first.
		ServiceRequest2 request = appSession.pendingRestoreListStages(Integer
				.toString(this.restoreDevNum));
		theTask.execute(request.json, request.url);

		showLoading();

	}

	// call this to show a dialog
	private void showMessage(String title, String message) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		// The message text doubles as the dialog tag. Target code 20 only dismisses it.
		messageDialog = ConfirmDialog.newInstance(title, message, "OK");
		messageDialog.setTargetFragment(this, 20);
		messageDialog.show(fm, message);
	}

	private void loadDateFormat() {
		AppState app = AppState.getInstance();
		// The date pattern is kept in AppState's datePattern field. The list handler appends " HH:mm" to
		// it.
		dateFormat = app.getDatePattern();
	}

	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
	}

	public void setDevNum(Integer devNum) {
		NoActionListFragment.devNum = devNum;
	}

	public void setSiteNum(Integer siteNum) {
		NoActionListFragment.siteNum = siteNum;
	}

	public void setXmit(String xmit) {
		NoActionListFragment.xmit = xmit;
	}

	private void reloadAll() {
		// Stores the site test flag as true directly and goes straight to the device list, without
		// a flag request.
		showLoading();

		AppState.getInstance().setSiteTestFlag(true);
		setupButton.setEnabled(true);
		reviewButton.setEnabled(true);
		advancedButton.setEnabled(true);

		this.loadDeviceTests();

	}

	private void showDeleteCommentDialog() {
		FragmentManager fm = getActivity().getSupportFragmentManager();

		commentDialog = TextInputDialogFragment.newInstance("Delete No Action",
				"Enter Comment (Optional)", "OK", "Cancel", true);
		// Code 150 brings the entered comment back to onActivityResult.
		commentDialog.setTargetFragment(this, 150);
		commentDialog.show(fm, "dialogDesc");

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// to refresh the no-action entry list...
		if (requestCode == 50) {
			loadDeviceTests();
			return;
		}

		// Code 60 is the help dialog and code 20 is showMessage. Both only close the dialog.
		if (requestCode == 60) {
			if (messageDialog != null) {
				messageDialog.dismiss();
				messageDialog = null;
			}
		}

		// Code 1 is the delete result dialog. After a success, pending restores are checked first.
		// Otherwise the list is simply reloaded.
		if (requestCode == 1) {
			if (messageDialog != null) {
				messageDialog.dismiss();
				messageDialog = null;
			}

			if (this.deleteSucceeded) {

				loadPendingRestores();
			} else {
				loadDeviceTests();
			}

		}

		// Code 0 closes the dialog and reloads the list.
		if (requestCode == 0) {
			if (messageDialog != null) {
				messageDialog.dismiss();
				messageDialog = null;
			}

			loadDeviceTests();

		}

		if (requestCode == 20) {
			if (messageDialog != null) {
				messageDialog.dismiss();
				messageDialog = null;
			}
		}

		// dialog: delete no action
		if (requestCode == 150) {

			if (commentDialog != null) {
				commentDialog.dismiss();
				commentDialog = null;
			}

			// Cancel does nothing further; only OK goes on to delete.
			if (resultCode == Activity.RESULT_OK) {

				String comment = data.getStringExtra("com.msa.entered.text");
				// A missing extra becomes an empty comment, which adds nothing to the default
				// text.
				comment = comment == null ? "" : comment;
				comment = comment.trim();

				// For example, entering "wrong zone" gives "Deleted From Android MSA App - wrong
				// zone".
				if (comment.length() > 0) {
					this.comment += " - " + comment;
				}

				// Uses the numbers that the row's "delete with comment" button stored before the
				// dialog opened.
				clearTest(this.deleteSiteNum, this.deleteDevNum,
						this.deleteTestNum);
			}

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These stay null if reading the intent throws. getIntExtra returns -1 when an extra is
		// absent.
		Integer siteNum = null;
		Integer devNum = null;
		String xmit = null;

		try {

			siteNum = getActivity().getIntent().getIntExtra(
					"no.action.list.site.num", -1);

		} catch (Exception e) {
			// keep default
		}

		try {

			devNum = getActivity().getIntent().getIntExtra(
					"no.action.list.dev.num", -1);

		} catch (Exception e) {
			// keep default
		}

		try {

			xmit = getActivity().getIntent().getStringExtra(
					"no.action.list.xmit");

		} catch (Exception e) {
			// keep default
		}

		// remember the site num, device num and xmitter code. these are used
		// for the requests made by this fragment
		setSiteNum(siteNum);
		setDevNum(devNum);
		setXmit(xmit);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This layout holds every view looked up below, and each lookup assumes that id exists in
		// it.
		View view = inflater.inflate(R.layout.no_action_list_fragment,
				container, false);

		loadingView = view.findViewById(R.id.loadingPanel);
		// The panel is hidden first. reloadAll at the end shows it again for the first request.
		hideLoading();


		listView = (ListView) view.findViewById(R.id.deviceTestsListView);
		contentLayout = (RelativeLayout) view
				.findViewById(R.id.content_layout_id);

		setupButton = (Button) view.findViewById(R.id.setup_button_id);
		reviewButton = (Button) view.findViewById(R.id.review_submit_button_id);
		advancedButton = (Button) view.findViewById(R.id.advanced_button_id);
		Button helpButton = (Button) view.findViewById(R.id.help_button_id);

		emptyView = (TextView) view.findViewById(R.id.no_action_empty);
		emptyView.setVisibility(View.GONE);

		// Fresh lists for each view creation. The adapter wraps the new static list, so older data
		// is dropped.
		this.pendingRestoreItems = new ArrayList<ZoneStatus>();

		noActionItems = new ArrayList<ServiceRequest>();
		adapter = new NoActionAdapter(getActivity(), R.layout.no_action_list_row,
				noActionItems);

		listView.setAdapter(adapter);
		// Opens the detail screen, passing display-ready strings built from the tapped entry.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// get the clicked no-action entry
		
				ServiceRequest item = noActionItems.get(position);


				String xmit = item.getXmitCode();
				String effective = item.getEffectiveDate();
				String expire = item.getExpireDate();

				String inEffect = item.getInEffect();
				// Any value containing "Y" after uppercasing counts as in effect. A null value
				// counts as not in effect.
				if (inEffect != null) {
					inEffect = inEffect.toUpperCase(Locale.US);
					if (inEffect.contains("Y")) {
						inEffect = "This No Action is currently In-Effect";
					} else {
						inEffect = "This No Action is not currently In-Effect";
					}
				} else {
					// no InEffect value so this item is NOT in-effect
					inEffect = "This No Action is not currently In-Effect";
				}

				String scheduledDate = item.getScheduledDate();
				String testTypeText = "";
				String testType = item.getTestType();
				// "ALL" (any case, outer spaces ignored) is shown as "All Points". "LIST" is shown
				// as nothing, so only the points appear.
				if (testType != null) {
					testTypeText = testType;
					if (testTypeText.trim().toUpperCase().matches("ALL")) {
						testTypeText = "All Points";
					}
					if (testTypeText.trim().toUpperCase().matches("LIST")) {
						testTypeText = "";
					}
				}
				String pointsList = item.getPointsList();
				String details = "" + testTypeText;
				// For example, type "LIST" with points "1,2" gives "1,2", and type "ALL" with no
				// points gives "All Points".
				if (pointsList != null) {
					details = (details + " " + pointsList).trim();
				}

				testType = item.getTestType();

				String shortName = item.getShortName();
				String comments = item.getTestComment();

				String advTestFlag = item.getAdvancedTestFlag();
				// Shown as "Yes" only when the uppercased flag contains "TRUE".
				if (advTestFlag != null) {
					advTestFlag = advTestFlag.toUpperCase(Locale.US);
					if (advTestFlag.contains("TRUE")) {
						advTestFlag = "Yes";
					} else {
						advTestFlag = "No";
					}
				} else {
					// no flag so this is not an advanced test
					advTestFlag = "No";
				}


				Intent intent = new Intent(getActivity(),
						NoActionEntryDetailActivity.class);
				intent.putExtra("no.action.xmit", xmit);
				intent.putExtra("no.action.eff.date", effective);
				intent.putExtra("no.action.exp.date", expire);
				intent.putExtra("no.action.in.effect", inEffect);

				intent.putExtra("no.action.sched.date", scheduledDate);
				intent.putExtra("no.action.test.category", item.getTestCategory());
				intent.putExtra("no.action.test.details", details);

				// The raw type is passed here, unlike the display text in the details extra.
				intent.putExtra("no.action.test.test.type", testType);

				intent.putExtra("no.action.test.short.name", shortName);
				intent.putExtra("no.action.test.comment", comments);

				intent.putExtra("no.action.test.adv.test", advTestFlag);

				intent.putExtra("no.action.site.num", item.getSiteNumber());
				intent.putExtra("no.action.dev.num", item.getDeviceNumber());
				intent.putExtra("no.action.test.num", item.getTestNumber());
				intent.putExtra("no.action.autorization", item.getAuthorization());

				startActivity(intent);

			}

		});

		setupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity(),
						NoActionSetupOptionsActivity.class);
				// Setup and Advanced open the same screen and differ only in this flag.
				intent.putExtra("advanced.no.action.flag", false);
				startActivity(intent);

			}
		});

		advancedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity(),
						NoActionSetupOptionsActivity.class);
				intent.putExtra("advanced.no.action.flag", true);
				startActivity(intent);

			}
		});

		reviewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Every value is fixed except the site, device and transmitter, which come from
				// the shared static fields set in onCreate.
				Intent intent = new Intent(getActivity(),
						NoActionReviewAndSubmitActivity.class);
				// quick no action
				intent.putExtra("no.action.code", "N1H");
				intent.putExtra("no.action.site.num", getSiteNum());
				intent.putExtra("no.action.dev.num", getDevNum());

				intent.putExtra("no.action.xmit", getXmit());
				intent.putExtra("no.action.test.type", "ALL");
				intent.putExtra("no.action.site.test.flag", "True");
				intent.putExtra("no.action.xmit.test.type", "Both");
				intent.putExtra("no.action.commnet",
						"Android MSA App - Quick No Action");

				startActivity(intent);

			}
		});

		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				FragmentManager fm = getActivity().getSupportFragmentManager();
				messageDialog = ConfirmDialog
						.newInstance(
								"No Action Help",
								"* Quick - The Quick option will place the entire account (all activity) on test for one hour. This will include all panels associated with the account.\r\n\r\n"
										+ "* Account - The Account option will place the entire account (all activity) on test for the time specified. Additionally, you will have the option to specify a test on all panels, primary panels, or secondary panels associated with the account.\r\n\r\n"
										+ "* Advanced - The Advanced option will allow you to place a combination of zone, event code, signal class and/or area on test for the time specified. Additionally, you will have the option to specify a test on all panels, primary panels, or secondary panels associated with the account.\r\n\r\n"
										+ "* Warning!! Regarding partitioned accounts: partitioned accounts are the alternate system numbers that exist apart from the main account. Placing the main account on test DOES NOT automatically or prompts one to apply an Account Test entry to any related partitioned accounts. The partitioned account MUST be accessed separated and manually applied.",
								"Done");

				// Code 60 only dismisses it in onActivityResult.
				messageDialog.setTargetFragment(NoActionListFragment.this, 60);
				messageDialog.show(fm, "helpScreen");

			}
		});

		swipeRefresh = (SwipeRefreshLayout) view
				.findViewById(R.id.deviceTestSwipeRefresh);
		// The spinner is stopped at once. Progress is shown by the loading panel instead.
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reloadAll();
				swipeRefresh.setRefreshing(false);
			}
		});

		Button button = (Button) view.findViewById(R.id.zonesRefresh);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadAll();
			}
		});

		// Runs before reloadAll, so the date pattern is ready before the first list reply is
		// parsed.
		loadDateFormat();
		reloadAll();

		return view;
	}

	// custom ListView adapter
	private class NoActionAdapter extends ArrayAdapter<ServiceRequest> {
		/**
		 * The same list the fragment fills, so adapter positions match positions in noActionItems.
		 */
		private ArrayList<ServiceRequest> items;

		public NoActionAdapter(Context context, int textViewResourceId,
				ArrayList<ServiceRequest> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row is reused. Every field and tag below is set again, so nothing from a
			// previous item is left behind.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.no_action_list_row, null);
			}
			final ServiceRequest item = items.get(position);

			if (item != null) {
				TextView effectiveView = (TextView) v
						.findViewById(R.id.no_action_effective_date);
				TextView expireView = (TextView) v
						.findViewById(R.id.no_action_expire_date);
				TextView systemView = (TextView) v
						.findViewById(R.id.no_action_system_number);
				TextView detailsView = (TextView) v
						.findViewById(R.id.no_action_details_name);

				final Button delete = (Button) v
						.findViewById(R.id.no_action_delete_btn_id);
				final Button deleteWithComment = (Button) v
						.findViewById(R.id.no_action_delete_comment_btn_id);
				final ImageView statusImageView = (ImageView) v
						.findViewById(R.id.no_action_item_status_id);

				// A row whose StartedFlag is exactly "None" is shown as the empty-account message,
				// with no dates, status image or delete buttons.
				boolean placeholder = "None".equals(item.getStartedFlag());
				if (placeholder) {
					// placeholder row: no tests found
					effectiveView.setText("No Current No Actions for this account!");
					expireView.setText("");
					detailsView.setText("");
					systemView.setText("");
					statusImageView.setVisibility(View.GONE);

					delete.setVisibility(View.GONE);
					deleteWithComment.setVisibility(View.GONE);
				} else {

					// effective date
					String effective = "Begin Date: ";
					if (effectiveView != null) {
						String s = item.getEffectiveDate();
						if (s != null) {
							effective += s;
						}
					}
					effectiveView.setText(effective);

					// expire date
					String expire = "End Date: ";
					if (expireView != null) {
						String s = item.getExpireDate();
						if (s != null) {
							expire += s;
						}
					}
					expireView.setText(expire);

					// system number
					String systemNumber = "System#: ";
					if (systemView != null) {
						String s = item.getXmitCode();
						if (s != null) {
							systemNumber += s;
						}
					}
					systemView.setText(systemNumber);

					// For example, type "ALL" with points "5" gives "Details: All Points 5". With
					// type "LIST" only the points follow the label.
					String details = "Details: ";
					if (detailsView != null) {
						String testTypeText = "";
						String testType = item.getTestType();
						if (testType != null) {
							if (testType.trim().toUpperCase().matches("ALL")) {
								testType = "All Points";
							}
							if (!testType.trim().toUpperCase().matches("LIST")) {
								testTypeText = testType;
							}

						}

						String s = item.getPointsList();
						details += testTypeText;
						if (s != null) {
							details += " " + s;
						}
					}
					details = details.trim();
					detailsView.setText(details);
				}

				try {
					// These numbers are null when the JSON value was 0. Unboxing then throws, and
					// the catch clears the tags, so a recycled row keeps no other test's numbers.
					int testNumber = item.getTestNumber();
					int deviceNumber = item.getDeviceNumber();
					int siteNumber = item.getSiteNumber();

					String strTest = Integer.toString(testNumber);
					String strDev = Integer.toString(deviceNumber);
					String strSite = Integer.toString(siteNumber);

					// The tag packs the three numbers as site-dev-test, for example "12-3-45",
					// which the click handlers split again.
					delete.setTag(strSite + "-" + strDev + "-" + strTest);
					deleteWithComment.setTag(strSite + "-" + strDev + "-"
							+ strTest);

				} catch (Exception ex) {
					ex.printStackTrace();
					delete.setTag(null);
					deleteWithComment.setTag(null);
				}

				// delete button
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (v.getTag() != null) {

							String strTag = v.getTag().toString();
							// Splitting "12-3-45" on "-" gives site 12, device 3 and test 45.
							String[] parts = strTag.split("-");
							String strSite = parts[0];
							String strDev = parts[1];
							String strTest = parts[2];
							int siteNum = Integer.parseInt(strSite);
							int devNum = Integer.parseInt(strDev);
							int testNum = Integer.parseInt(strTest);

							// The default comment is set again before each delete, so text added
							// through an earlier comment dialog is not carried over.
							comment = "Deleted From Android MSA App";

							clearTest(siteNum, devNum, testNum);

						} else {
							// Nothing to delete
							Toast toast = Toast.makeText(getActivity(),
									"Test Number: ???", Toast.LENGTH_LONG);
							toast.show();
						}
					}
				});

				// delete with comment button
				deleteWithComment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (v.getTag() != null) {

							String strTag = v.getTag().toString();
							String[] parts = strTag.split("-");
							String strSite = parts[0];
							String strDev = parts[1];
							String strTest = parts[2];

							// Stored in fields because the delete happens later, when the comment
							// dialog returns code 150.
							deleteSiteNum = Integer.parseInt(strSite);
							deleteDevNum = Integer.parseInt(strDev);
							deleteTestNum = Integer.parseInt(strTest);

							comment = "Deleted From Android MSA App";

							showDeleteCommentDialog();
						} else {
							// Nothing to delete
							Toast toast = Toast.makeText(getActivity(),
									"Test Number: ???", Toast.LENGTH_LONG);
							toast.show();
						}
					}
				});

			}

			return v;
		}

	}

}
