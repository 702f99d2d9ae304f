/*
 * Loads the zone list for the current panel and site and shows it in a ListView; tapping a row
 * opens the zoning detail screen for it. onCreate copies the site and device numbers from
 * AppState, and onCreateView builds the list and adapter before loadData starts the request.
 * onResponse hides the spinner and passes successful replies to showZones. showZones opens the
 * login screen on an invalid-session error, adds each row that has no "From" value, and then
 * either refreshes the adapter or shows a "no zones" dialog. zoneItems and zoneAdapter are static,
 * so all instances share them, and each onCreateView replaces them.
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

import com.calmetec.rrms.R;
import com.calmetec.rrms.ZoningDetailScreenActivity;
import com.calmetec.rrms.LoginActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZoneListFragment extends RemoteFragment {

	private View progressView;
	/**
	 * Recreated in each onCreateView, and showZones appends to it, so results go to the most
	 * recently created list.
	 */
	private static ArrayList zoneItems;
	private static ZoneAdapter zoneAdapter;
	
	private int panelNum;
	private int siteNum;
	
	/**
	 * Kept so that onActivityResult can dismiss it when the dialog reports back with request code
	 * 20.
	 */
	private MessageButtonDialogFragment dialog;
	
	RequestBuilder api;
	public ZoneListFragment() {
		api = RequestBuilder.getInstance();
	}
	
	/**
	 * Target request code 20 is the one onActivityResult checks; the message text also serves as
	 * the fragment tag.
	 */
	private void showDialog(String title, String text) {
		androidx.fragment.app.FragmentManager manager = getActivity().getSupportFragmentManager();
		dialog = MessageButtonDialogFragment.newInstance(title, text, "OK");
		dialog.setTargetFragment(this, 20);
		dialog.show(manager, text);	
	}
	
	private void showZones(JSONObject result) {
		
		JSONObject obj = null;
		boolean noZonesDefined = false;
		try {
			obj = new JSONObject(result.getString("d"));
		} catch (JSONException e1) {
			e1.printStackTrace();
			Toast.makeText(getActivity(), "Error: " + e1.getMessage(), Toast.LENGTH_LONG).show();
			return;
		}
		try {
	
			boolean success = obj.getBoolean("Success");
			String errorMessage = obj.getString("ErrorMessage");
			
			// Keeps the first 28 characters only when the message is 30 or more characters long,
			// and otherwise uses "". For example, "UserMessage: Invalid Session." followed by
			// extra text gives exactly "UserMessage: Invalid Session", which the regex in
			// matches() accepts as a literal whole-string match.
			String subErrorMessage = errorMessage.length() > 29 ? errorMessage.substring(0, 29 - 1) : "";
			 
			// Any other failure still falls through to reading ResultSet.
			if (!success && subErrorMessage.matches("UserMessage: Invalid Session")){
				Intent login = new Intent(getActivity(), LoginActivity.class);
				login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(login);
			}
			else {
				JSONArray jsonArray = obj.getJSONArray("ResultSet");
				int size = jsonArray.length();
				
				 if (size == 0)
				 {
					 noZonesDefined = true;
				 }
				 else
				 {
					 // A missing key in any element throws out of the loop; elements added before
					 // it stay in the list.
					 for (int index = 0; index < size; ++index) {
							ZoneInfo info = new ZoneInfo();
							JSONObject jsonObject = jsonArray.getJSONObject(index);	
							
							String comingFrom = JsonDates.trimToNull(jsonObject.getString("From"));				
							String zone = JsonDates.trimToNull(jsonObject.getString("Point"));
							String signalStatus = JsonDates.trimToNull(jsonObject.getString("SignalStatus"));
							String signalClass = JsonDates.trimToNull(jsonObject.getString("ServType"));
							String signalCode = JsonDates.trimToNull(jsonObject.getString("SignalCode"));
							String eventCode = JsonDates.trimToNull(jsonObject.getString("EventCodeWithDescr"));
							String area = JsonDates.trimToNull(jsonObject.getString("PointDescription"));
							Integer signalRuleNum = null;
							
							try {
								signalRuleNum = jsonObject.getInt("SignalRuleNum");
							}
							catch (Exception ex) {
								// left null when missing or not a number
							}
					
							info.setIdentifier(comingFrom);							
							info.setZone(zone);
							info.setSignalStatus(signalStatus);  		
							info.setSignalClass(signalClass);
							info.setSignalCode(signalCode);
							info.setEventCode(eventCode); 
							info.setArea(area);
							// The signal rule number is sent as "signal.rule.num" when the row is
							// tapped.
							info.setSignalRuleNum(signalRuleNum);
							// The panel number is sent as "dev.num".
							info.setPanelNum(getPanelNum());
							
							// Only elements whose "From" value is null after JsonDates.trimToNull
							// are listed; the others are parsed and then dropped.
							if (comingFrom == null) {
								zoneItems.add(info);
							}
							
						}
				 }
			}
				
		
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
		// This also runs after a JSONException, so the rows added so far are shown; the dialog
		// appears only when ResultSet was present and empty.
		if (noZonesDefined)
			showDialog("Zone List", "No zones defined on this account");
		else
			zoneAdapter.notifyDataSetChanged();
	}
	
	private void hideProgress() {
		progressView.setVisibility(View.GONE);
	}
	
	private void showProgress() {
		progressView.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onResponse(JSONObject result, Boolean success, String errorMessage) {
		// The spinner is hidden before the reply is examined, whether or not it succeeded.
		hideProgress();
		if (success) {
			showZones(result);
		} else {
			Toast.makeText(getActivity(), "Error: " + errorMessage, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 20 belongs to the dialog opened in showDialog; other codes are ignored.
		if(requestCode == 20) {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The AppState site and device numbers are copied once here; loadData sends the device
		// number first and the site number second.
		setSiteNum(AppState.getInstance().getSiteNum());
		// The AppState devNum serves as the panel number.
		setPanelNum(AppState.getInstance().getDevNum());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_zone_list, container, false);
		progressView = layout.findViewById(R.id.zone_list_progress);
		final ListView listView = (ListView) layout.findViewById(R.id.zone_list_view);
		
		// A fresh list for each view, shared by reference with the adapter, so the appends in
		// showZones appear after notifyDataSetChanged.
		zoneItems = new ArrayList();
		zoneAdapter = new ZoneAdapter(getActivity(), R.layout.zone_row, zoneItems);

		listView.setAdapter(zoneAdapter);
		
		// on item click listener
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> clickParent, View view, int position, long id) {
				// The position indexes zoneItems directly, which matches the adapter because both
				// use the same list.
				ZoneInfo info = (ZoneInfo) zoneItems.get(position);
				int signalRuleNum = info.getSignalRuleNum();
				int panelNum = info.getPanelNum();	
				
				Intent zoningDetailPage = new Intent(getActivity(), ZoningDetailScreenActivity.class);
				zoningDetailPage.putExtra("signal.rule.num", signalRuleNum);
				zoningDetailPage.putExtra("dev.num", panelNum);						
				startActivity(zoningDetailPage);
			}
		});
	       
		loadData();
		return layout;
	}
	
	
	public void loadData() {
		
		 ServiceRequest2 request = api.deviceConfigListStages(
				Integer.toString(getPanelNum()), 
				Integer.toString(getSiteNum()));
	
		new RemoteCallTask().execute(
				request.json,
				request.url);
		
		// The spinner is turned on after the task has been started, not before.
		showProgress();
	}
	

	public int getPanelNum() {
		return panelNum;
	}

	public int getSiteNum() {
		return siteNum;
	}

	public void setPanelNum(int panelNum) {
		this.panelNum = panelNum;
	}

	public void setSiteNum(int siteNum) {
		this.siteNum = siteNum;
	}

	/**
	 * Fills each zone_row with labelled values from ZoneInfo, reusing the recycled row view when
	 * one is passed in.
	 */
	private class ZoneAdapter extends ArrayAdapter {
		private ArrayList items;

		public ZoneAdapter(Context context, int textViewResourceId, ArrayList zones) {
			super(context, textViewResourceId, zones);
			this.items = zones;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;

			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.zone_row, null);
			}
			ZoneInfo zone = (ZoneInfo) items.get(position);

			if (zone != null) {
				TextView textView;
				
				textView = (TextView) row.findViewById(R.id.item_zone_value);
				String zoneText = "Zone: ";
				if (textView != null) {
					String z = zone.getZone();
					String a = zone.getArea();
					// If either part is missing, the output is trimmed and has no dash. For
					// example, zone "3" with no area gives "Zone: 3", and both missing gives
					// "Zone:". When both are present, zone "3" and area "Front" give "Zone: 3 -
					// Front".
					if (z == null || a == null){
						z = "Zone: " + (z == null ? "" : z) + "  " + (a == null ? "" : a);
						z = z.trim();
					}
					else z = "Zone: " + (z == null ? "" : z) + " - " + (a == null ? "" : a);
			
					zoneText = z;
				}
				textView.setText(zoneText);

				// Each remaining label shows only its prefix when the value is null.
				textView = (TextView) row.findViewById(R.id.item_signal_status_value);
				String statusText = "Signal Status: ";
				if (textView != null) {
					String d = zone.getSignalStatus();
					if (d != null) {
						statusText += d;
					}
				}
				textView.setText(statusText);

				textView = (TextView) row.findViewById(R.id.item_signal_class_value);
				String classText = "Signal Class: ";
				if (textView != null) {
					String d = zone.getSignalClass();
					if (d != null) {
						classText += d;
					}
				}
				textView.setText(classText);

				textView = (TextView) row.findViewById(R.id.item_signal_code_value);
				String codeText = "Signal Code: ";
				if (textView != null) {
					String d = zone.getSignalCode();
					if (d != null) {
						codeText += d;
					}
				}
				textView.setText(codeText);

				textView = (TextView) row.findViewById(R.id.item_event_code_value);
				String eventText = "Event Code: ";
				if (textView != null) {
					String d = zone.getEventCode();
					if (d != null) {
						eventText += d;
					}
				}
				textView.setText(eventText);

			}

			return row;
		}
	}
}
