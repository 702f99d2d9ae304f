/*
 * Loads the device list for the site held in AppState, then fetches each device's detail one
 * request at a time and merges it into that device's row. Device summaries appear in one list and
 * labeled detail rows for a selected device appear in another. A single mode field tells
 * onResponse whether the pending reply is the list or a detail. processNextDevice drives the chain
 * by taking device numbers off a queue that is filled while the list is parsed. The device and
 * detail lists and their adapters are static, so every instance shares them, and onCreateView must
 * create them before any fetch or parse runs.
 */
package app.noaction;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.calmetec.rrms.R;

public class DeviceListFragment2 extends RequestFragment
{
    /**
     * Records which request is in flight so onResponse can route the reply; only one request runs
     * at a time because each next fetch starts from a response handler.
     */
    private enum ViewMode {DeviceList, DeviceDetail}

    /**
     * Device rows, one TestRecord per list entry; each detail reply puts one detail TestRecord
     * into the matching row's entries. deviceAdapter draws this same list object.
     */
    private static ArrayList devices;
    /**
     * StringHolder rows for the selected device, rebuilt by showDetails and drawn by
     * detailAdapter.
     */
    private static ArrayList details;
    private static DeviceAdapter deviceAdapter;
    private static DetailAdapter detailAdapter;
    /**
     * Queue of device numbers still to fetch; parseDeviceList fills it and processNextDevice takes
     * from the front. It is null until onCreateView runs.
     */
    private ArrayList deviceNumbers = null;

    /**
     * Spinner that stays visible while any request of the chain is pending.
     */
    private View progressView;
    private ViewMode mode;
    RequestBuilder api = RequestBuilder.getInstance();
    /**
     * Date pattern from AppState; the parsers append " HH:mm:ss" to it for the timed forms, so it
     * must be loaded before the first reply is parsed.
     */
    private String dateFormat;

    private void loadDateFormat()
    {
        AppState appState = AppState.getInstance();
        this.dateFormat = appState.getDatePattern();
    }

    /**
     * Rebuilds the detail rows for the device at deviceIndex, adding one labeled row per non-null
     * value. Dates, communication type and transmitter code come from the list row; the rest come
     * from its first entry, which parseDetail filled. If the device list is not yet created or the
     * index is at or past its end, the method returns and leaves the current rows untouched. A row
     * with no entries yet shows only its own fields.
     */
    private void showDetails(int deviceIndex)
    {
        if (DeviceListFragment2.devices == null)
            return;

        if (DeviceListFragment2.devices.size() <= deviceIndex)
            return;

        TestRecord record = (TestRecord)DeviceListFragment2.devices.get(deviceIndex);

        TestRecord entry = null;
        List entryList = record.getEntries();
        // Only the first entry is read, because parseDetail stores a one-element list.
        if (entryList.size() > 0)
            entry = (TestRecord)entryList.get(0);

        // Cleared before filling so rows from the previously shown device never linger.
        DeviceListFragment2.details.clear();

        // parseDeviceList gave setState the TransmitterCode, so that value is shown as the system
        // number.
        String systemNumber = record.getState();
        if (systemNumber != null)
        {
            StringHolder row = new StringHolder();
            row.setValue("System #: " + systemNumber);
            DeviceListFragment2.details.add(row);
        }

        // getRoomNo holds the OOS end date with time, set in parseDeviceList.
        String inServiceDate = record.getRoomNo();
        if (inServiceDate != null)
        {
            StringHolder row = new StringHolder();
            row.setValue("In Service Date: " + inServiceDate);
            DeviceListFragment2.details.add(row);
        }

        // getCity holds the OOS start date with time; parseDetail rewrites it on the matched row.
        String offlineDate = record.getCity();
        if (offlineDate != null)
        {
            StringHolder row = new StringHolder();
            row.setValue("Offline Date: " + offlineDate);
            DeviceListFragment2.details.add(row);
        }

        if (entry != null)
        {
            // getZipCode carries the offline category after parseDetail has applied its Pending
            // Cancellation and Cancelled rewrites.
            String offlineCategory = entry.getZipCode();
            if (offlineCategory != null)
            {
                StringHolder row = new StringHolder();
                row.setValue("Offline Category: " + offlineCategory);
                DeviceListFragment2.details.add(row);
            }

            // These getters read what parseDetail set: getEmail is DeviceTypeDescription, getNotes
            // is DefaultFailTimerTestEvent, getCategory is TimerTestDescription, and getSubject,
            // getLabel and getTag are the timer days, hours and minutes.
            String panelType = entry.getEmail();
            if (panelType != null)
            {
                StringHolder row = new StringHolder();
                row.setValue("Panel Type: " + panelType);
                DeviceListFragment2.details.add(row);
            }
        }

        if (entry != null)
        {
            String defaultFailEvent = entry.getNotes();
            if (defaultFailEvent != null)
            {
                StringHolder row = new StringHolder();
                row.setValue("Default Fail Test Event: " + defaultFailEvent);
                DeviceListFragment2.details.add(row);
            }

            String timerDesc = entry.getCategory();
            if (timerDesc != null)
            {
                StringHolder row = new StringHolder();
                row.setValue("Timer Test Description: " + timerDesc);
                DeviceListFragment2.details.add(row);
            }

            String timerDays = entry.getSubject();
            if (timerDays != null)
            {
                StringHolder row = new StringHolder();
                row.setValue("Timer Test Days: " + timerDays);
                DeviceListFragment2.details.add(row);
            }

            String timerHours = entry.getLabel();
            if (timerHours != null)
            {
                StringHolder row = new StringHolder();
                row.setValue("Timer Test Hours: " + timerHours);
                DeviceListFragment2.details.add(row);
            }

            String timerMinutes = entry.getTag();
            if (timerMinutes != null)
            {
                StringHolder row = new StringHolder();
                row.setValue("Timer Test Minutes: " + timerMinutes);
                DeviceListFragment2.details.add(row);
            }

            // getDeviceName is FailTTEventCode, getSiteName is the formatted FirstSignalDate,
            // getDescription is SignalFormatDescription, getVersion is DeviceIPAddress and
            // getStatus is PrimaryTransmitterCode.
            String failEvent = entry.getDeviceName();
            if (failEvent != null)
            {
                StringHolder row = new StringHolder();
                row.setValue("Fail Test Event: " + failEvent);
                DeviceListFragment2.details.add(row);
            }

            String firstSignal = entry.getSiteName();
            if (firstSignal != null)
            {
                StringHolder row = new StringHolder();
                row.setValue("First Signal: " + firstSignal);
                DeviceListFragment2.details.add(row);
            }

            String signalFormat = entry.getDescription();
            if (signalFormat != null)
            {
                StringHolder row = new StringHolder();
                row.setValue("Signal Format: " + signalFormat);
                DeviceListFragment2.details.add(row);
            }

            String ipAddress = entry.getVersion();
            if (ipAddress != null)
            {
                StringHolder row = new StringHolder();
                row.setValue("IP Address: " + ipAddress);
                DeviceListFragment2.details.add(row);
            }

            String primarySystem = entry.getStatus();
            if (primarySystem != null)
            {
                StringHolder row = new StringHolder();
                row.setValue("Primary System #: " + primarySystem);
                DeviceListFragment2.details.add(row);
            }
        }

        // Rows appear in the order they are added, so this list-row value sits between the entry's
        // signal fields and its location fields.
        String communicationType = record.getEventCode();
        if (communicationType != null)
        {
            StringHolder row = new StringHolder();
            row.setValue("Communication Type: " + communicationType);
            DeviceListFragment2.details.add(row);
        }

        if (entry != null)
        {
            // getOwner is DeviceLocation, getType is DeviceInfo and getSummary is AltDeviceID.
            String location = entry.getOwner();
            if (location != null)
            {
                StringHolder row = new StringHolder();
                row.setValue("Location: " + location);
                DeviceListFragment2.details.add(row);
            }
            String information = entry.getType();
            if (information != null)
            {
                StringHolder row = new StringHolder();
                row.setValue("Information: " + information);
                DeviceListFragment2.details.add(row);
            }

            String alternate = entry.getSummary();
            if (alternate != null)
            {
                StringHolder row = new StringHolder();
                row.setValue("Alternate System #: " + alternate);
                DeviceListFragment2.details.add(row);
            }
        }

        // detailAdapter wraps this same list, so a notify is enough to redraw it.
        detailAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the mode before sending so the reply is parsed as a detail. Site and device numbers go
     * as decimal strings; for example, site 7 and device 12 become "7" and "12".
     */
    private void fetchDetail(Integer deviceNum)
    {
        mode = ViewMode.DeviceDetail;
        RequestFragment.PostTask httpRequest = new RequestFragment.PostTask();
        AppState appState = AppState.getInstance();
        ServiceRequest2 request = api.deviceDetailStages(Integer.toString(appState.getSiteNum()), Integer.toString(deviceNum));
        httpRequest.execute(request.json, request.url);
        showProgress();
    }

    /**
     * Takes one device number off the front of the queue and fetches it; each detail reply or
     * failure calls back here, so devices are fetched strictly one after another. For a queue of
     * [12, 15], the calls fetch 12, then 15, then find the queue empty. The empty case ends the
     * chain: the list is redrawn, device 0's details are shown (a no-op with no devices) and the
     * spinner is hidden.
     */
    private void processNextDevice()
    {
        if (this.deviceNumbers.size() > 0)
        {
            Integer deviceNum = (Integer)this.deviceNumbers.get(0);
            // Removed before the fetch, so the same number is never requested twice, even if its
            // reply fails.
            this.deviceNumbers.remove(0);
            fetchDetail(deviceNum);
        }
        else
        {
            DeviceListFragment2.deviceAdapter.notifyDataSetChanged();
            showDetails(0);
            hideProgress();
        }
    }

    /**
     * Starts the chain: sets list mode, requests the device list for the AppState site, and shows
     * the spinner until processNextDevice empties the queue.
     */
    private void fetchDeviceList()
    {
        mode = ViewMode.DeviceList;
        RequestFragment.PostTask httpRequest = new RequestFragment.PostTask();
        AppState appState = AppState.getInstance();
        ServiceRequest2 request = api.deviceListStages(Integer.toString(appState.getSiteNum()));
        httpRequest.execute(request.json, request.url);
        showProgress();
    }

    /**
     * Parses one detail reply into a new TestRecord and attaches it to every device row with the
     * same DevNum; the reply's "d" member is itself a JSON string holding the object. A field read
     * with a bare getString is required: if it is absent, a JSONException skips the whole record,
     * though the chain still continues below. Fields in their own try fall back to null, and
     * DevNum and SiteNum fall back to 0.
     */
    private void parseDetail(JSONObject data)
    {
        JSONObject d = null;
        Boolean success = false;
        String message = "";

        try
        {
            d = new JSONObject(data.getString("d"));
            success = d.getBoolean("Success");
            message = d.getString("ErrorMessage");

            TestRecord record = new TestRecord();
            Integer devNum = 0;
            try { devNum = d.getInt("DevNum"); } catch (Exception e) {}
            Integer siteNum = 0;
            try { siteNum = d.getInt("SiteNum"); } catch (Exception e) {}

            String oosStartDate = JsonDates.trimToNull(d.getString("OOSStartDate"));
            String oosCatDesc = JsonDates.trimToNull(d.getString("OOSCatDescription"));
            String deviceType = JsonDates.trimToNull(d.getString("DeviceType"));
            String deviceTypeDescription = JsonDates.trimToNull(d.getString("DeviceTypeDescription"));
            String primaryXmitter = JsonDates.trimToNull(d.getString("PrimaryTransmitterCode"));
            String deviceLocation = JsonDates.trimToNull(d.getString("DeviceLocation"));
            String deviceInfo = JsonDates.trimToNull(d.getString("DeviceInfo"));
            String timerTestDescription = JsonDates.trimToNull(d.getString("TimerTestDescription"));
            String timerTestDays = JsonDates.trimToNull(d.getString("TimerTestDays"));
            String timerTestHours = JsonDates.trimToNull(d.getString("TimerTestHours"));
            String timerTestMinutes = JsonDates.trimToNull(d.getString("TimerTestMinutes"));
            String deviceIPAddress = JsonDates.trimToNull(d.getString("DeviceIPAddress"));
            String altDeviceId = JsonDates.trimToNull(d.getString("AltDeviceID"));
            String transmitterCode = JsonDates.trimToNull(d.getString("TransmitterCode"));
            String signalFormatDesc = JsonDates.trimToNull(d.getString("SignalFormatDescription"));

            String defaultTimerTestDescription = null;
            try { defaultTimerTestDescription = JsonDates.trimToNull(d.getString("DefaultTimerTestDescription")); } catch (Exception e) {}
            String defaultFailTimerTestEvent = null;
            try { defaultFailTimerTestEvent = JsonDates.trimToNull(d.getString("DefaultFailTimerTestEvent")); } catch (Exception e) {}
            String timerTestDefaultInterval = null;
            try { timerTestDefaultInterval = JsonDates.trimToNull(d.getString("TimerTestDefaultInterval")); } catch (Exception e) {}
            String firstSignalDate = null;
            try { firstSignalDate = JsonDates.trimToNull(d.getString("FirstSignalDate")); } catch (Exception e) {}

            String failTTEventCode = JsonDates.trimToNull(d.getString("FailTTEventCode"));

            // An offline date still in the future means the cancellation is pending.
            Boolean offline = false;
            // The start date is formatted to text and then parsed back with the same pattern so it
            // can be compared with the current time; when formatJsonDate gives null, the check is
            // skipped.
            String formattedDate = JsonDates.formatJsonDate(oosStartDate, this.dateFormat + " HH:mm:ss");
            if (formattedDate != null)
            {
                DateFormat df = new SimpleDateFormat(this.dateFormat + " HH:mm:ss");
                Date now = new Date();
                Date startDate;
                try
                {
                    startDate = df.parse(formattedDate);
                    // A start date equal to or earlier than now leaves offline false, so the
                    // category keeps the server value.
                    if (startDate.after(now) == true)
                    {
                        offline = true;
                        oosCatDesc = "Pending Cancellation";
                    }
                }
                catch (ParseException e)
                {
                    // A parse failure is only logged, and offline stays false.
                    e.printStackTrace();
                }
            }
            if (oosCatDesc != null)
            {
                String upper = oosCatDesc.toUpperCase();
                // Both fragments must appear after upper-casing: "canc/acc" becomes Cancelled,
                // while "Pending Cancellation" contains CANC but not ACC and so keeps its text.
                if ((upper.contains("CANC")) && (upper.contains("ACC")))
                    oosCatDesc = "Cancelled";
            }

            // The TestRecord setters hold detail values under unrelated names, and showDetails
            // reads them back with the matching getters, so both sides must change together.
            record.setTestCount(devNum);
            record.setRetryCount(siteNum);
            record.setZipCode(oosCatDesc);
            record.setPhone(deviceType);
            record.setEmail(deviceTypeDescription);
            record.setNotes(defaultFailTimerTestEvent);
            record.setStatus(primaryXmitter);
            record.setOwner(deviceLocation);
            record.setType(deviceInfo);
            record.setCategory(timerTestDescription);
            record.setSubject(timerTestDays);
            record.setLabel(timerTestHours);
            record.setTag(timerTestMinutes);
            record.setVersion(deviceIPAddress);
            record.setSummary(altDeviceId);
            record.setState(transmitterCode);
            record.setDescription(signalFormatDesc);
            record.setComment(defaultTimerTestDescription);
            record.setDetail(timerTestDefaultInterval);
            record.setDeviceName(failTTEventCode);

            // FirstSignalDate is optional, so the formatter is called only when it is present.
            if (firstSignalDate != null)
                record.setSiteName(JsonDates.formatJsonDate(firstSignalDate, this.dateFormat + " HH:mm:ss"));
            else
                record.setSiteName(null);


            // One shared single-element list is given to each matched row, replacing whatever
            // entries that row had.
            List entries = new ArrayList();
            entries.add(record);

            // Match the detail record back to it's parent device record.
            Iterator iterator = devices.iterator();
            while (iterator.hasNext())
            {
                TestRecord rec = (TestRecord)iterator.next();
                // Device rows store a DevNum of 0 as null, and equals against null is false, so a
                // detail with no DevNum attaches to no row.
                if (devNum.equals(rec.getTestCount()))
                {
                    // The row's offline dates are refreshed from the detail's start date. Its
                    // status becomes Pending Cancellation only for a future start; otherwise the
                    // list's DeviceStatus is kept.
                    rec.setAddress(JsonDates.formatJsonDate(oosStartDate, this.dateFormat));
                    rec.setCity(JsonDates.formatJsonDate(oosStartDate, this.dateFormat + " HH:mm:ss"));
                    if (offline.booleanValue() == true)
                        rec.setRegion(oosCatDesc);
                    rec.setEntries(entries);
                }
            }
        }
        catch (JSONException e)
        {
            // A malformed reply is logged and dropped, and the call below still runs, so one bad
            // device does not stall the chain.
            e.printStackTrace();
        }

        // Now that we've loaded one more device, process the next one if there are any.
        processNextDevice();
    }

    /**
     * Replaces the device rows and the fetch queue with the contents of the list reply, then
     * starts the detail chain. If the "d" string is not valid JSON, a toast shows the error and
     * the empty queue ends the chain at once, hiding the spinner. A reply whose Success is false
     * adds no rows but still reaches processNextDevice.
     */
    private void parseDeviceList(JSONObject data)
    {
        // Cleared first so a repeat fetch replaces the rows rather than appending to them.
        devices.clear();
        deviceNumbers.clear();

        JSONObject rs = null;
        Boolean success = false;
        String errorMessage = "";

        try
        {
            rs = new JSONObject(data.getString("d"));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            processNextDevice();
            return;
        }

        try
        {
            success = rs.getBoolean("Success");
            errorMessage = rs.getString("ErrorMessage");

            if (success == true)
            {
                JSONArray resultSet = rs.getJSONArray("ResultSet");
                int n = resultSet.length();

                if (n > 0)
                {
                    for (int i=0; i < n; i++)
                    {
                        TestRecord record = new TestRecord();
                        JSONObject r = resultSet.getJSONObject(i);

                        Integer devNum = 0;
                        // The number is queued only when DevNum parses, so rows without one get no
                        // detail request.
                        try {devNum = r.getInt("DevNum"); deviceNumbers.add(devNum);} catch (Exception e) {}
                        Integer siteNum = 0;
                        try {siteNum = r.getInt("SiteNum");} catch (Exception e) {}

                        // A missing string field throws, which ends the loop; rows already added
                        // are kept.
                        String deviceStatus = JsonDates.trimToNull(r.getString("DeviceStatus"));
                        String comTypeDesc = JsonDates.trimToNull(r.getString("CommunicationTypeDescription"));
                        String oosEndDate = JsonDates.trimToNull(r.getString("OOSEndDate"));
                        String oosStartDate = JsonDates.trimToNull(r.getString("OOSStartDate"));
                        String transmitterCode = JsonDates.trimToNull(r.getString("TransmitterCode"));

                        // 0, the fallback for a missing DevNum, is stored as null, and parseDetail
                        // relies on this when matching.
                        if (devNum != 0)
                            record.setTestCount(devNum);
                        else
                            record.setTestCount(null);

                        if (siteNum != 0)
                            record.setRetryCount(siteNum);
                        else
                            record.setRetryCount(null);

                        // Each date is kept twice, in the plain pattern for the list row and in
                        // the timed pattern for the detail view. For example, Address holds the
                        // start day and City holds the same day followed by the time.
                        record.setAddress(JsonDates.formatJsonDate(oosStartDate, this.dateFormat));
                        record.setCity(JsonDates.formatJsonDate(oosStartDate, this.dateFormat + " HH:mm:ss"));
                        record.setBuildingNo(JsonDates.formatJsonDate(oosEndDate, this.dateFormat));
                        record.setRoomNo(JsonDates.formatJsonDate(oosEndDate, this.dateFormat + " HH:mm:ss"));
                        record.setEventCode(comTypeDesc);
                        // Region carries the raw DeviceStatus, which DeviceAdapter maps to a
                        // display word.
                        record.setRegion(deviceStatus);
                        record.setState(transmitterCode);
                        // An empty entries list lets showDetails show only list fields until the
                        // detail arrives.
                        record.setEntries(new ArrayList());

                        DeviceListFragment2.devices.add(record);
                   }
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Now that we've loaded the list of devices, fetch the details of each one.
        processNextDevice();
    }

    /**
     * Draws one device row from a TestRecord, reusing a recycled view when the list passes one in.
     * The list it holds is the same object as the static devices list, so changes there show after
     * notifyDataSetChanged.
     */
    private class DeviceAdapter extends ArrayAdapter
    {
        private ArrayList devices;

        public DeviceAdapter(Context context, int textViewResourceId, ArrayList items)
        {
            super(context, textViewResourceId, items);
            this.devices = items;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = convertView;
            if (v == null)
            {
                LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.device_inspector_item, null);
            }
            TestRecord o = (TestRecord)devices.get(position);
            if (o != null)
            {
                TextView tt;
                String s;

                tt = (TextView)v.findViewById(R.id.txtDeviceStatus);
                if (tt != null)
                {
                    // The top line shows the transmitter code.
                    s = o.getState();
                    if (s != null)
                        tt.setText(s);
                }

                tt = (TextView)v.findViewById(R.id.txtDeviceState);
                s = "Status: ";
                if (tt != null)
                {
                    String t = o.getRegion();
                    if (t != null)
                    {
                        // matches requires the whole string to equal the word, so NORMAL becomes
                        // Active but "NORMAL " is shown unchanged. OOS maps to Cancelled, and any
                        // other status, such as Pending Cancellation, is shown as stored.
                        String upper = t.toUpperCase();
                        if (upper.matches("NORMAL") == true)
                            t = "Active";
                        else if (upper.matches("ALARM") == true)
                            t = "Alarm";
                        else if (upper.matches("NO ACTION") == true)
                            t = "No Action";
                        else if (upper.matches("OOS") == true)
                            t = "Cancelled";
                        s += t;

                    }
                }
                tt.setText(s);

                // Online shows getBuildingNo, the OOS end date, and Offline shows getAddress, the
                // OOS start date, both without time; a null date leaves just the label.
                tt = (TextView)v.findViewById(R.id.txtDeviceOnlineDate);
                s = "Online: ";
                if (tt != null)
                {
                    String t = o.getBuildingNo();
                    if (t != null)
                        s += t;
                }
                tt.setText(s);

                tt = (TextView)v.findViewById(R.id.txtDeviceOfflineDate);
                s = "Offline: ";
                if (tt != null)
                {
                    String t = o.getAddress();
                    if (t != null)
                        s += t;
                }
                tt.setText(s);

                tt = (TextView)v.findViewById(R.id.txtDeviceCommunicationType);
                s = "Communication Type: ";
                if (tt != null)
                {
                    String t = o.getEventCode();
                    if (t != null)
                        s += t;
                }
                tt.setText(s);
            }
            return v;
        }
    }

    /**
     * Draws each StringHolder of the static details list as a single text line in the item_string
     * layout, reusing recycled views.
     */
    private class DetailAdapter extends ArrayAdapter
    {
        private ArrayList details;

        public DetailAdapter(Context context, int textViewResourceId, ArrayList items)
        {
            super(context, textViewResourceId, items);
            this.details = items;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = convertView;
            if (v == null)
            {
                LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.item_string, null);
            }
            StringHolder o = (StringHolder)details.get(position);
            if (o != null)
            {
                TextView tt = (TextView)v.findViewById(R.id.txtStringValue);
                if (tt != null)
                {
                    String s = o.getValue();
                    if (s != null)
                        tt.setText(s);
                }
            }
            return v;
        }
    }

    private void hideProgress()
    {
        // GONE frees the view's space once the chain ends, whereas the INVISIBLE state set in
        // onCreateView keeps that space.
        this.progressView.setVisibility(View.GONE);
    }

    private void showProgress()
    {
        this.progressView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResponse(JSONObject response, Boolean success, String message)
    {
        // On failure a toast is shown and the chain goes on, so the devices still queued are
        // fetched and its end hides the spinner.
        if (success)
        {
            // The mode set by the last fetch decides the parser, since nothing in the reply itself
            // marks its kind.
            if (mode == ViewMode.DeviceList)
                parseDeviceList(response);
            else if (mode == ViewMode.DeviceDetail)
                parseDetail(response);
        }
        else
        {
            Toast.makeText(getActivity(), "Error: " + message, Toast.LENGTH_LONG).show();
            processNextDevice();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_device_list2, container, false);

        this.progressView = v.findViewById(R.id.devices_progress);
        this.progressView.setVisibility(View.INVISIBLE);

        ListView devList = (ListView)v.findViewById(R.id.lstDevices);
        ListView detList = (ListView)v.findViewById(R.id.lstDetails);

        // The lists are created before the adapters because each adapter keeps the very list it is
        // given; replacing a list later would disconnect it from its adapter.
        DeviceListFragment2.devices = new ArrayList();
        this.deviceNumbers = new ArrayList();
        DeviceListFragment2.details = new ArrayList();

        DeviceListFragment2.deviceAdapter = new DeviceAdapter(getActivity(), R.layout.device_inspector_item, DeviceListFragment2.devices);
        devList.setAdapter(DeviceListFragment2.deviceAdapter);

        DeviceListFragment2.detailAdapter = new DetailAdapter(getActivity(), R.layout.item_string, DeviceListFragment2.details);
        detList.setAdapter(DeviceListFragment2.detailAdapter);

        // A tap rebuilds the detail rows for that device; until its detail has arrived, only list
        // fields show.
        devList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id)
            {
                showDetails(position);
            }
        });

        // The date pattern is loaded before the fetch because every parse formats dates with it.
        this.loadDateFormat();
        this.fetchDeviceList();
        return v;
    }
}
