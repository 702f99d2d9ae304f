/*
 * Shows one site's details and its phone numbers, which arrive through two chained remote calls,
 * and lets the user open the address in a map app or dial a listed number. onCreateView reads
 * account values from the launching Intent, binds and clears the views, and sends the site-detail
 * request. parseSiteDetail fills the fields from that reply and then sends the phone-list request.
 * Both replies come back through onResponse, which picks a parser by viewMode, so viewMode must be
 * set before each request goes out. Most site values live in static fields that every instance of
 * the class shares.
 */
package app.noaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.calmetec.rrms.R;
import com.calmetec.rrms.LoginActivity;

/** UI for Site Detail view */
public class SiteDetailFragment extends RemoteFragment {

	RequestBuilder api = RequestBuilder.getInstance();
	/**
	 * Rows for phoneList, created in onCreateView and refilled by parsePhoneList; each element is
	 * a PasscodeRecord that carries phone data in its fields.
	 */
	private ArrayList phones = null;
	private PhoneAdapter phoneAdapter;
	private ListView phoneList;
	/**
	 * Tells onResponse which reply to expect: SiteDetail while the detail request is out,
	 * PhoneList after loadPhoneList.
	 */
	private ViewMode viewMode;
	private TextView lockBoxCodeView;
	private TextView lockBoxLocationView;
	private TextView onlineDateView;
	private TextView offlineDateView;
	private TextView emptyView;
	/**
	 * Number of the tapped row, kept from the tap until the dialog result triggers dialPhone.
	 */
	private String selectedPhone;
	private ConfirmDialog dialDialog;

	/**
	 * These static fields outlive any one fragment, and the last instance to write one wins;
	 * updateViews reads them back through the getters.
	 */
	private static String address;
	private static String address2;
	private static String cityStateZip;
	private static String county;
	private static String siteType;
	/**
	 * Instance fields set from the detail reply, which getFullAddress joins for the map query.
	 */
	private String streetAddress;
	private String city;
	private String state;
	private String zipCode;
	private static String xmit;
	private static Integer devNum;
	private static Integer siteNum;
	private static String status;
	private static String onlineDate;
	private static String offlineDate;
	private static String siteName;
	private static String lockBoxCode;
	private static String lockBoxLocation;
	private View loadingView;

	private TextView xmitView;
	private TextView siteNameTextView;
	private TextView addressLineView;
	private TextView address2View;
	private TextView cityStateZipView;
	private TextView countyView;
	private TextView siteTypeView;
	private TextView statusView;

	private enum ViewMode {
		SiteDetail, PhoneList
	}

	/**
	 * Joins the parts that are present with "+" and skips nulls, e.g. "1 Main St", a null city,
	 * "IL" and "62701" give "1 Main St+IL+62701"; with all four null it returns null.
	 */
	private String getFullAddress() {
		String addr = null;

		if (streetAddress != null)
			addr = streetAddress;

		if (city != null)
			if (addr != null)
				addr += "+" + city;
			else
				addr = city;

		if (state != null)
			if (addr != null)
				addr += "+" + state;
			else
				addr = state;

		if (zipCode != null)
			if (addr != null)
				addr += "+" + zipCode;
			else
				addr = zipCode;

		return addr;
	}

	private void loadSiteDetail() {
		// Set before the request is sent so that the reply is routed to parseSiteDetail.
		viewMode = ViewMode.SiteDetail;

		AppState appState = AppState.getInstance();

		// The site number is taken from AppState.
		ServiceRequest2 request = api.siteDetailStages(Integer.toString(appState
				.getSiteNum()));

		AsyncTask<String, Integer, JSONObject> httpRequest = new RemoteCallTask();
		// The task gets the request's json and url values as its two parameters.
		httpRequest.execute(request.json, request.url);

		showLoading();
	}

	private void loadPhoneList() {
		// Switches routing so the next reply goes to parsePhoneList; unlike loadSiteDetail, this
		// request does not show the loading view.
		viewMode = ViewMode.PhoneList;

		emptyView.setVisibility(View.GONE);
		phoneList.setVisibility(View.GONE);

		AppState appState = AppState.getInstance();

		ServiceRequest2 request = api.phoneListStages(
				Integer.toString(appState.getSiteNum()), "Site");

		AsyncTask<String, Integer, JSONObject> httpRequest = new RemoteCallTask();
		httpRequest.execute(request.json, request.url);
	}

	private void parsePhoneList(JSONObject response) {
		// Cleared first so a reply replaces the rows instead of adding to them.
		phones.clear();

		// Success/ErrorMessage/ResultSet
		JSONObject parsedResponse = null;

		try {
			// A bad outer envelope returns here before the visibility update, so the list and the
			// empty text stay as loadPhoneList hid them.
			parsedResponse = new JSONObject(response.getString("d"));
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG)
				.show();
			return;
		}
		try {
			boolean success = parsedResponse.getBoolean("Success");
			String errorMessage = parsedResponse.getString("ErrorMessage");
			if (errorMessage.length() > 29) {
				errorMessage = errorMessage.substring(0, 28);
			}
			// An unsuccessful reply opens LoginActivity and clears the activities above it; no
			// rows are read, so the empty text is shown below.
			if (!success) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(intent);
			} else {
				JSONArray resultSet = parsedResponse.getJSONArray("ResultSet");
				int recordCount = resultSet.length();
				if (recordCount > 0) {
					for (int i = 0; i < recordCount; i++) {
						// Phone fields are stored in PasscodeRecord as follows: Comment in
						// authorityDescription, Extension in effectiveDate, Phone in expireDate,
						// PhoneType in codeWord and PhoneTypeDescription in authority.
						// PhoneAdapter and the click handler read them back under those names.
						PasscodeRecord pcr = new PasscodeRecord();

						JSONObject rec = resultSet.getJSONObject(i);

						String authorityDescription = JsonDates
								.trimToNull(rec.getString("Comment"));
						String effectiveDate = JsonDates
								.trimToNull(rec.getString("Extension"));
						String expireDate = JsonDates.trimToNull(rec
								.getString("Phone"));
						String codeWord = JsonDates.trimToNull(rec
								.getString("PhoneType"));
						String authority = JsonDates.trimToNull(rec
								.getString("PhoneTypeDescription"));

						Integer seqNum = null;
						// A missing or non-numeric SeqNum leaves seqNum null instead of failing
						// the whole row.
						try {
							seqNum = rec.getInt("SeqNum");
						} catch (Exception e) {
						}

						pcr.setAuthorityDescription(authorityDescription);
						pcr.setEffectiveDate(effectiveDate);
						pcr.setExpireDate(expireDate);
						pcr.setCodeWord(codeWord);
						pcr.setAuthority(authority);

						// Zero is treated the same as absent, so both store null.
						if (seqNum != null && seqNum != 0) {
							pcr.setSeqNum(seqNum);
						} else {
							pcr.setSeqNum(null);
						}

						phones.add(pcr);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// This also runs after a partial parse, so rows added before a JSONException are still
		// shown.
		if (phones.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
			phoneList.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			phoneList.setVisibility(View.VISIBLE);
		}

		phoneAdapter.notifyDataSetChanged();
	}

	/**
	 * Reads the PasscodeRecord rows as parsePhoneList mapped them: authority as the type,
	 * effectiveDate as the extension, expireDate as the number and authorityDescription as the
	 * comment.
	 */
	private class PhoneAdapter extends ArrayAdapter {

		@SuppressWarnings("rawtypes")
		private ArrayList items;

		@SuppressWarnings("rawtypes")
		public PhoneAdapter(Context context, int textViewResourceId,
				ArrayList objects) {
			super(context, textViewResourceId, objects);
			items = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.phone_entry, null);
				// The entry form in the row layout is hidden once, when the row is first inflated;
				// recycled rows keep it hidden.
				v.findViewById(R.id.phone_entry_form).setVisibility(View.GONE);
			}

			PasscodeRecord o = (PasscodeRecord) items.get(position);

			if (o != null) {
				TextView type = (TextView) v.findViewById(R.id.entry_location);
				TextView ext = (TextView) v
						.findViewById(R.id.entry_effective_date);
				TextView phone = (TextView) v
						.findViewById(R.id.entry_code_word);
				TextView comment = (TextView) v
						.findViewById(R.id.entry_authority);

				if (type != null) {
					String str = "Type: ";
					str += (o.getAuthority() == null) ? "" : o.getAuthority();
					type.setText(str);
				}

				if (ext != null) {
					// The extension line stays empty, without its label, when there is no
					// extension.
					String str = "";
					if (o.getEffectiveDate() != null)
						str = "Ext: " + o.getEffectiveDate();
					ext.setText(str);
				}

				if (phone != null) {
					String str = "";
					str += o.getExpireDate() == null ? "" : o.getExpireDate();
					phone.setText(str);
				}

				if (comment != null) {
					String str = "Comment: ";
					str += (o.getAuthorityDescription() == null) ? "" : o
							.getAuthorityDescription();
					comment.setText(str);
				}
			}

			return v;
		}
	}

	/**
	 * Copies the address and site fields from the reply into the fields, refreshes the views and
	 * then requests the phone list.
	 */
	private void parseSiteDetail(JSONObject response) {
		// Success/ErrorMessage/ResultSet
		try {
			JSONObject parsedResponse = new JSONObject(response.getString("d"));
			try {
				boolean success = parsedResponse.getBoolean("Success");
				String errorMessage = parsedResponse.getString("ErrorMessage");

				// to be assigned to properties
				String siteName = JsonDates.trimToNull(parsedResponse
						.getString("SiteName"));
				String siteTypeDesc = JsonDates.trimToNull(parsedResponse
						.getString("SiteTypeDescription"));
				String lockbox = JsonDates.trimToNull(parsedResponse
						.getString("LockBoxCode"));
				String lockboxLocation = JsonDates.trimToNull(parsedResponse
						.getString("LockBoxLocation"));
				String address = JsonDates.trimToNull(parsedResponse
						.getString("Address"));
				String address2 = JsonDates.trimToNull(parsedResponse
						.getString("Address2"));
				String city = JsonDates.trimToNull(parsedResponse
						.getString("City"));
				String county = JsonDates.trimToNull(parsedResponse
						.getString("County"));
				String state = JsonDates.trimToNull(parsedResponse
						.getString("State"));

				String zip = JsonDates.trimToNull(parsedResponse
						.getString("ZipCode"));

				// Setup address fields
				this.streetAddress = address;
				this.city = city;
				this.state = state;
				this.zipCode = zip;

				// Builds "City, ST 12345" from the parts that are present: a null city with "IL"
				// and "62701" gives "IL 62701", and a zip alone gives "62701".
				String addr = city;
				if (state != null)
					if (addr != null) {
						addr += ", " + state;
					} else {
						addr = state;
					}

				if (zip != null)
					if (addr != null) {
						addr += " " + zip;
					} else {
						addr = zip;
					}

				// Appends " County" unless the word already appears in any case: "Cook" becomes
				// "Cook County", and "cook county" is left as it is.
				if (county != null) {
					if (!county.toUpperCase().contains("COUNTY"))
						county += " County";
				}

				setSiteName(siteName);
				setAddress(address);
				setAddress2(address2);
				setCityStateZip(addr);
				setCounty(county);
				this.setSiteType(siteTypeDesc);
				this.setLockBoxCode(lockbox);
				this.setLockBoxLocation(lockboxLocation);

				// The views are refreshed before the success check, so a failed reply still shows
				// whatever fields it carried before LoginActivity opens.
				updateViews();

				if (!success) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// This sits outside both try blocks, so the phone list is requested even when the detail
		// reply failed to parse.
		loadPhoneList();
	}

	private void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}

	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
	}

	public static void setAddress(String address) {
		SiteDetailFragment.address = address;
	}

	public static void setAddress2(String address2) {
		SiteDetailFragment.address2 = address2;
	}

	public static void setCityStateZip(String cityStateZip) {
		SiteDetailFragment.cityStateZip = cityStateZip;
	}

	public static void setCounty(String county) {
		SiteDetailFragment.county = county;
	}

	/**
	 * A null value leaves most views as clearViews blanked them; address2, city-state-zip and
	 * county are hidden instead.
	 */
	private void updateViews() {
		String s;

		if ((s = this.getXmit()) != null)
			xmitView.setText(s);

		// company name
		if ((s = this.getSiteName()) != null)
			siteNameTextView.setText(s);

		// Address Fields
		// street address
		addressLineView.setText("");
		if ((s = this.getAddress()) != null)
			addressLineView.setText(s);

		// address2
		address2View.setText("");
		if ((s = this.getAddress2()) != null)
			address2View.setText(s);
		else
			address2View.setVisibility(View.GONE);

		// city state zip
		cityStateZipView.setText("");
		if ((s = this.getCityStateZip()) != null)
			cityStateZipView.setText(s);
		else
			cityStateZipView.setVisibility(View.GONE);

		// county
		countyView.setText("");
		if ((s = this.getCounty()) != null)
			countyView.setText(s);
		else
			countyView.setVisibility(View.GONE);

		// site type
		if ((s = this.getSiteType()) != null)
			siteTypeView.setText(s);

		// status
		if ((s = this.getStatus()) != null) {
			// Any status that contains "OOS", in any case, is shown as "Cancelled".
			if (s.toUpperCase().contains("OOS"))
				s = "Cancelled";
			statusView.setText(s);
		}

		// lockbox code + location
		if ((s = this.getLockBoxCode()) != null)
			lockBoxCodeView.setText(s);

		if ((s = this.getLockBoxLocation()) != null)
			lockBoxLocationView.setText(s);

		if ((s = this.getOnlineDate()) != null)
			onlineDateView.setText(s);

		if ((s = this.getOfflineDate()) != null)
			offlineDateView.setText(s);

	}

	private void openMap() {
		// Sends a geo: query built from getFullAddress to an app that can show it; if no app
		// handles the Intent, startActivity throws and the message appears in a toast.
		String location = null;
		try {

			// Reserved characters such as "#" are encoded, so they stay part of the query; the
			// spaces and the "+" between the parts are kept as they are.
			location = "geo:0,0?q=" + Uri.encode(getFullAddress(), "+ ");
			// The query is the format's argument, so its "%" escapes are not read as specifiers.
			location = String.format(Locale.ENGLISH, "%s", location);
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(location)));
		} catch (Exception e) {
			Toast.makeText(this.getActivity(),
					"Map Address Error: " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Blanks every bound text view so that no text from the layout shows before the reply arrives.
	 */
	private void clearViews() {
		xmitView.setText("");
		siteNameTextView.setText("");
		addressLineView.setText("");
		address2View.setText("");
		cityStateZipView.setText("");
		countyView.setText("");
		siteTypeView.setText("");
		statusView.setText("");
		lockBoxCodeView.setText("");
		lockBoxLocationView.setText("");
		onlineDateView.setText("");
		offlineDateView.setText("");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.site_detail, container, false);

		loadingView = v.findViewById(R.id.loading_view);

		// Each extra is read in its own try, so a failure nulls only that one value; -1, the
		// default for a missing int extra, is also turned into null.
		Integer siteNum = null;
		try {
			siteNum = getActivity().getIntent().getIntExtra(
					"acct.info.site.num", -1);
			if (siteNum == -1)
				siteNum = null;
		} catch (Exception e) {
		}

		Integer devNum = null;
		try {
			devNum = getActivity().getIntent().getIntExtra("acct.info.dev.num",
					-1);
			if (devNum == -1)
				devNum = null;
		} catch (Exception e) {
		}

		String xmit = null;
		try {
			xmit = getActivity().getIntent().getStringExtra("acct.info.xmit");
		} catch (Exception e) {
		}

		String status = null;
		try {
			status = getActivity().getIntent().getStringExtra("acct.info.status");
		} catch (Exception e) {
		}

		String onlineDate = null;
		try {
			onlineDate = getActivity().getIntent().getStringExtra("acct.info.online.date");
		} catch (Exception e) {
		}

		String offlineDate = null;
		try {
			offlineDate = getActivity().getIntent().getStringExtra("acct.info.offline.date");
		} catch (Exception e) {
		}

		// These values go into the static fields before the detail reply lets updateViews read
		// them.
		this.setSiteNum(siteNum);
		this.setDevNum(devNum);
		this.setXmit(xmit);
		this.setStatus(status);
		this.setOnlineDate(onlineDate);
		this.setOfflineDate(offlineDate);

		// The phone list is set up here
		phoneList = (ListView) v.findViewById(R.id.phone_list);
		phones = new ArrayList();

		// Each new view gets its own adapter, which only this instance's replies notify.
		phoneAdapter = new PhoneAdapter(getActivity(),
				R.layout.phone_entry, phones);
		phoneList.setAdapter(phoneAdapter);

		phoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parentView, View childView,
					int position, long id) {
				selectedPhone = null;
				// The tapped row's number, kept in expireDate, becomes selectedPhone; the
				// confirmation dialog then returns its result to onActivityResult with request
				// code 10.
				PasscodeRecord pcr = (PasscodeRecord) phones.get(position);

				selectedPhone = pcr.getExpireDate();

				FragmentManager fm = getActivity()
						.getSupportFragmentManager();
				dialDialog = ConfirmDialog.newInstance(
						"Phone Options", "Dial Phone?", "Yes", "No", true);
				dialDialog.setTargetFragment(SiteDetailFragment.this,
						10);
				dialDialog.show(fm, "dial.phone");
			}
		});

		xmitView = (TextView) v.findViewById(R.id.transfer_system);
		siteNameTextView = (TextView) v.findViewById(R.id.company_name);
		addressLineView = (TextView) v.findViewById(R.id.site_address);
		address2View = (TextView) v.findViewById(R.id.site_address2);
		cityStateZipView = (TextView) v.findViewById(R.id.city_state_zip);
		countyView = (TextView) v.findViewById(R.id.county);
		siteTypeView = (TextView) v.findViewById(R.id.site_type);
		statusView = (TextView) v.findViewById(R.id.company_status);
		lockBoxCodeView = (TextView) v.findViewById(R.id.lock_box_code);
		lockBoxLocationView = (TextView) v.findViewById(R.id.lock_box_location);

		onlineDateView = (TextView) v.findViewById(R.id.online_date);
		offlineDateView = (TextView) v.findViewById(R.id.site_name);

		emptyView = (TextView) v.findViewById(R.id.phone_empty_view);

		// Map Links
		addressLineView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMap();
			}
		});

		address2View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMap();
			}
		});

		cityStateZipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMap();
			}
		});

		countyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMap();
			}
		});

		// The listeners above are set first, so taps already work while loading; the views are
		// blanked before the request so that only Intent or reply values appear.
		clearViews();
		loadSiteDetail();

		return v;
	}

	@Override
	protected void onResponse(JSONObject response, Boolean success, String error) {
		// The loading view is hidden for either kind of reply.
		hideLoading();

		if (success) {
			// In this flow only one request is out at a time, so viewMode names the request this
			// reply belongs to.
			if (viewMode == ViewMode.SiteDetail) {
				parseSiteDetail(response);
			} else if (viewMode == ViewMode.PhoneList) {
				parsePhoneList(response);
			}
		} else {
			Toast.makeText(getActivity(), "Error: " + error, Toast.LENGTH_LONG)
				.show();
		}
	}

	private void dialPhone() {
		try {
			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + selectedPhone)));
		} catch (Exception e) {
			Toast.makeText(this.getActivity(),
					"Call Back Error: " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Static accessors for the class-wide address values that parseSiteDetail sets.
	 */
	public static String getAddress()
	{
		return address;
	}

	public static String getAddress2()
	{
		return address2;
	}

	public static String getCityStateZip()
	{
		return cityStateZip;
	}

	public static String getCounty()
	{
		return county;
	}

	public String getLockBoxLocation() {
		return lockBoxLocation;
	}

	public String getOfflineDate() {
		return offlineDate;
	}

	public String getOnlineDate() {
		return onlineDate;
	}

	public String getSiteType() {
		return siteType;
	}

	public String getStatus() {
		return status;
	}

	public String getXmit() {
			return xmit;
	}

	/**
	 * These are instance methods that write static fields, so the values are shared by all
	 * instances.
	 */
	public void setSiteName(String siteName) {
		SiteDetailFragment.siteName = siteName;
	}

	public void setDevNum(Integer devNum) {
		SiteDetailFragment.devNum = devNum;
	}

	public void setLockBoxCode(String lockBoxCode) {
		SiteDetailFragment.lockBoxCode = lockBoxCode;
	}

	public void setLockBoxLocation(String lockBoxLocation) {
		SiteDetailFragment.lockBoxLocation = lockBoxLocation;
	}

	public void setOfflineDate(String offlineDate) {
		SiteDetailFragment.offlineDate = offlineDate;
	}

	public void setOnlineDate(String onlineDate) {
		SiteDetailFragment.onlineDate = onlineDate;
	}

	public void setSiteNum(Integer siteNum) {
		SiteDetailFragment.siteNum = siteNum;
	}

	public void setSiteType(String siteType) {
		SiteDetailFragment.siteType = siteType;
	}

	public void setStatus(String status) {
		SiteDetailFragment.status = status;
	}

	public void setXmit(String xmit) {
		SiteDetailFragment.xmit = xmit;
	}

	public String getSiteName() {
		return siteName;
	}

	public String getLockBoxCode() {
		return lockBoxCode;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 10 is the request code of the dial confirmation dialog
		if (requestCode == 10) {
			// The dialog is dismissed and dropped whatever the result; only RESULT_OK goes on to
			// dial.
			if (dialDialog != null) {
				dialDialog.dismiss();
				dialDialog = null;
			}
			if (resultCode == Activity.RESULT_OK) {
				dialPhone();
			}
		}
	}

}
