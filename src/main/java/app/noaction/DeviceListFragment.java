/*
 * Shows the current site's devices in a list, then adds detail to each device with a second call
 * per device. loadDeviceList sends one list request. Its reply fills devices with one record per
 * row and queues each device number in devNums. loadNextDetail then takes one number at a time and
 * sends its detail request. Each detail reply updates the matching rows and then asks for the next
 * number, so only one request is in flight and mode tells onResponse which parser owns the reply.
 * When the queue is empty, the adapter is refreshed and the spinner is hidden.
 */
package app.noaction;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.calmetec.rrms.R;

public class DeviceListFragment extends RemoteFragment  {

    RequestBuilder api = RequestBuilder.getInstance();

    /**
     * Set just before each request is sent; onResponse reads it to choose parseDeviceList or
     * parseDetail, which works only because loadNextDetail waits for each reply before sending the
     * next request.
     */
    private enum Mode { DeviceList, DeviceDetail }
    private Mode mode;

    private View loadingView;

    /**
     * Rows the adapter draws, created in onCreateView and refilled by parseDeviceList; they are
     * TestRecord objects whose fields carry device data under other names (see the field map in
     * parseDeviceList).
     */
    private ArrayList devices = null;
    /**
     * Device numbers still waiting for a detail request, consumed from the front by
     * loadNextDetail.
     */
    private ArrayList devNums = null;

    /**
     * Static, so every instance of this fragment shares one adapter and the latest onCreateView
     * replaces it; loadNextDetail refreshes whichever adapter is current.
     */
    private static DeviceAdapter listAdapter;

    /**
     * Base date pattern from AppState; every date-time display appends " HH:mm:ss" to it.
     */
    private String dateFormat;

    /**
     * Switches mode before sending so that the reply is routed to parseDetail.
     */
    private void loadDetail( int devNum ) {

        mode = Mode.DeviceDetail;

        AppState appState = AppState.getInstance();
        ServiceRequest2 request = api.deviceDetailStages( Integer.toString( appState.getSiteNum() ), Integer.toString( devNum ) );
        RemoteCallTask task = new RemoteCallTask();
        task.execute( request.json, request.url );

    }

    private void loadNextDetail() {

        // An empty queue ends the chain, so rows are redrawn once with every detail applied rather
        // than after each reply.
        if( devNums.size() > 0 ) {

            int nextDevNum = ( int ) devNums.get( 0 );
            // The head is removed before its request goes out, so a reply that fails or parses
            // badly never causes the same device to be requested again.
            devNums.remove( 0 );
            loadDetail( nextDevNum );
        }
        else {

            listAdapter.notifyDataSetChanged();
            hideLoading();
        }
    }

    private void readDatePattern() {

        AppState appState = AppState.getInstance();
        dateFormat = appState.getDatePattern();
    }

    /**
     * matches requires the whole string to fit the pattern, so only a status that is exactly "OOS"
     * or "NORMAL" after trimming and upper-casing is renamed; " oos " becomes "Cancelled", while
     * "OOS-2" and null come back unchanged and untrimmed.
     */
    private String normalizeStatus( String status ) {

        String upper;
        String normalized = status;

        if( status != null ) {

            upper = status.trim().toUpperCase(Locale.US);
            if( upper.matches("OOS" ) ) {
                normalized = "Cancelled";
            }
            if( upper.matches("NORMAL") ) {
                normalized = "Active";
            }
        }
        return normalized;
    }

    private void hideLoading() {

        loadingView.setVisibility( View.GONE );
    }

    private void showLoading() {

        loadingView.setVisibility( View.VISIBLE );
    }

    /**
     * Tests substrings in order and the first match wins: "Active" gives green, "Pending
     * Cancellation" gives gray through CANCE, "No Action" gives blue and "Alarm" gives red;
     * anything else, including null, gives gray.
     */
    private void setStatusIcon(ImageView imv, String status ) {

        if( status != null ) {

            String upper = status.trim().toUpperCase(Locale.US );

            if (upper.contains("ACTIVE")) {
                imv.setImageResource(R.mipmap.circle_green_64);
            } else if (upper.contains("FUTURE")) {
                imv.setImageResource(R.mipmap.circle_green_64);
            } else if (upper.contains("CANCE")) {
                imv.setImageResource(R.mipmap.circle_gray_64);
            } else if (upper.contains("NO ACTION")) {
                imv.setImageResource(R.mipmap.circle_blue_64);
            }
            else if (upper.contains("ALARM")) {
                imv.setImageResource(R.mipmap.circle_red_64);
            }
            else {
                imv.setImageResource(R.mipmap.circle_gray_64);
            }
        }
        else {
            imv.setImageResource(R.mipmap.circle_gray_64);
        }
    }

    @Override
    protected void onResponse( JSONObject jsonObject, Boolean success, String errorMessage ) {

        if( success ) {

            if( mode == Mode.DeviceList ) {

                parseDeviceList( jsonObject );
            }
            else if( mode == Mode.DeviceDetail ) {

                parseDetail( jsonObject );
            }
        }
        else {

            Toast.makeText(getActivity(), "Error: " + errorMessage, Toast.LENGTH_LONG).show();
            // As after a reply that parses badly: the queue goes on, and its end hides the spinner.
            loadNextDetail();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.device_list_fragment, container, false);

        loadingView = view.findViewById( R.id.loading );

        // Fresh lists are made on each view creation, so the adapter built below and both parsers
        // share these exact objects.
        devices = new ArrayList<TestRecord>();

        devNums = new ArrayList<Integer>();

        ListView lv = ( ListView ) view.findViewById( R.id.station_list );
        listAdapter = new DeviceAdapter( getActivity(), R.layout.list_item, devices );
        lv.setAdapter( listAdapter );

        // The pattern must be read before loadDeviceList, because both parsers format dates with
        // it.
        readDatePattern();

        loadDeviceList();

        return view;
    }

    public void loadDeviceList() {

        mode = Mode.DeviceList;

        AppState appState = AppState.getInstance();
        ServiceRequest2 request = api.deviceListStages( Integer.toString( appState.getSiteNum() ) );

        RemoteCallTask task = new RemoteCallTask();
        task.execute( request.json, request.url );

        // The spinner shown here is hidden only by loadNextDetail, once the detail queue runs dry.
        showLoading();
    }

    /**
     * Applies one detail reply to every row whose test count equals the reply's DevNum; rows built
     * without a device number hold null there and never match. Any JSONException leaves the rows
     * unchanged, and the queue advances either way.
     */
    public void parseDetail( JSONObject json ) {

        try {

            JSONObject jsonMain = new JSONObject( json.getString( "d" ) );
            // Both values are discarded; reading them only makes a reply that lacks either key
            // throw into the catch.
            jsonMain.getBoolean( "Success" );
            jsonMain.getString( "ErrorMessage" );

            TestRecord detail = new TestRecord();

            Integer devNum;
            Integer siteNum;
            String oosStartDate;
            String oosCatDescription;

            // A missing or non-integer DevNum or SiteNum falls back to 0 instead of aborting the
            // whole reply.
            try {
                devNum = jsonMain.getInt( "DevNum" );
            }
            catch( Exception ex ) {
                devNum = 0;
            }
            try {
                siteNum = jsonMain.getInt( "SiteNum" );
            }
            catch( Exception ex ) {
                siteNum = 0;
            }
            oosStartDate = JsonDates.trimToNull( jsonMain.getString( "OOSStartDate" ) );
            oosCatDescription = JsonDates.trimToNull( jsonMain.getString( "OOSCatDescription" ) );

            Boolean isFuture = false;

            // Null here means there is no usable start date, so the future check is skipped.
            String formattedDate = JsonDates.formatJsonDate( oosStartDate, dateFormat + " HH:mm:ss" );

            if( formattedDate != null ) {

                // The formatted text is parsed back with the same pattern it was formatted with,
                // and a start later than now marks the device as future and renames its category
                // "Pending Cancellation". A ParseException only leaves isFuture false.
                DateFormat incomingDateFormat = new SimpleDateFormat(dateFormat + " HH:mm:ss" );
                Date now = new Date();

                try {

                    Date startDate = incomingDateFormat.parse( formattedDate );
                    if( startDate.after( now ) ) {

                        isFuture = true;
                        oosCatDescription = "Pending Cancellation";
                    }
                } catch( ParseException ex ) {
                    ex.printStackTrace();
                }
            }

            // This runs after the future check: "PENDING CANCELLATION" contains CANC but not ACC,
            // so it survives, while any description containing both substrings collapses to
            // "Cancelled".
            if( oosCatDescription != null ) {
                String upper = oosCatDescription.toUpperCase();
                if (upper.contains("CANC") && upper.contains("ACC")) {
                    oosCatDescription = "Cancelled";
                }
            }

            // Uses the same TestRecord field mapping as the list rows: test count holds DevNum,
            // retry count holds SiteNum and zip code holds the category text.
            detail.setTestCount( devNum );
            detail.setRetryCount( siteNum );
            detail.setZipCode( oosCatDescription );

            ArrayList<TestRecord> entries = new ArrayList<TestRecord>(  );
            entries.add( detail );

            // Several rows can share one DevNum, and each of them is updated.
            for( TestRecord row : ( ArrayList<TestRecord> ) devices ) {

                if( devNum.equals( row.getTestCount() ) ) {

                    // Overwrites the list reply's start dates with the detail reply's start dates,
                    // in the same date and date-time forms.
                    String offlineDate = JsonDates.formatJsonDate( oosStartDate, dateFormat );
                    String offlineDateTime = JsonDates.formatJsonDate( oosStartDate, dateFormat + " HH:mm:ss" );

                    row.setAddress( offlineDate );
                    row.setCity( offlineDateTime );

                    // Region is the status the list displays, so only a future start changes the
                    // row's text and icon, here to "Pending Cancellation" in gray.
                    if( isFuture ) {
                        row.setRegion( oosCatDescription );
                    }

                    row.setEntries( entries );
                }
            }
        }
        catch( JSONException jex ) {

            jex.printStackTrace();
        }

        loadNextDetail();
    }

    /**
     * Rebuilds the list from one reply and then starts the detail chain. The lists are cleared
     * first, so an error reply leaves an empty list; an unparsable "d" still calls loadNextDetail,
     * whose empty queue hides the spinner.
     */
    public void parseDeviceList( JSONObject json ) {

        TestRecord cur = null;

        devices.clear();
        devNums.clear();

        JSONObject jsonMain = null;
        try {
            jsonMain = new JSONObject( json.getString( "d" ) );
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            loadNextDetail();
            return;
        }

        try {

            // If Success is false, no rows are added and the chain ends at once.
            Boolean success = jsonMain.getBoolean( "Success" );
            jsonMain.getString( "ErrorMessage" );

            if( success ) {

                JSONArray jsonArray = jsonMain.getJSONArray( "ResultSet" );

                int total = jsonArray.length();

                if( total > 0 ) {

                    for( int count = 0; count < total; count++ ) {

                        cur = new TestRecord();

                        JSONObject jsonRow = jsonArray.getJSONObject( count );

                        String status;
                        String commType;
                        String oosEndDate;
                        String oosStartDate;
                        Integer devNum;
                        Integer siteNum;
                        String transmitterCode;

                        // DevNum is queued only when it reads as an int; a row without one is
                        // still listed but gets no detail call.
                        try {
                            devNum = jsonRow.getInt("DevNum");
                            devNums.add( devNum );
                        }
                        catch( Exception ex ) {
                            devNum = 0;
                        }
                        try {
                            siteNum = jsonRow.getInt("SiteNum");
                        }
                        catch( Exception ex ) {
                            siteNum = 0;
                        }
                        // A JSONException on any of these reads ends the loop at this row. Earlier
                        // rows stay, and this row's DevNum may already be queued even though its
                        // record is never added.
                        status = JsonDates.trimToNull( jsonRow.getString( "DeviceStatus" ) );
                        commType = JsonDates.trimToNull( jsonRow.getString( "CommunicationTypeDescription" ) );
                        oosEndDate = JsonDates.trimToNull( jsonRow.getString( "OOSEndDate" ) );
                        oosStartDate = JsonDates.trimToNull( jsonRow.getString( "OOSStartDate" ) );
                        transmitterCode = JsonDates.trimToNull( jsonRow.getString( "TransmitterCode" ) );

                        // A value of 0 is stored as null, so such rows display normally but never
                        // match a detail reply.
                        if( devNum != 0 ) {
                            cur.setTestCount( devNum );
                        }
                        else {
                            cur.setTestCount( null );
                        }
                        if( siteNum != 0 ) {
                            cur.setRetryCount(siteNum);
                        }
                        else {
                            cur.setRetryCount(null);
                        }

                        // Field map the adapter relies on: address and city hold the OOS start
                        // date and date-time, buildingNo and roomNo hold the OOS end date and
                        // date-time, eventCode holds the communication type, region the status and
                        // state the transmitter code.
                        cur.setAddress( JsonDates.formatJsonDate( oosStartDate, dateFormat ) );
                        cur.setCity( JsonDates.formatJsonDate( oosStartDate, dateFormat + " HH:mm:ss" ) );
                        cur.setBuildingNo( JsonDates.formatJsonDate( oosEndDate, dateFormat ) );
                        cur.setRoomNo( JsonDates.formatJsonDate( oosEndDate, dateFormat + " HH:mm:ss" ) );
                        cur.setEventCode( commType );

                        cur.setRegion(status);
                        cur.setState( transmitterCode );

                        // Stays empty until a detail reply for this DevNum replaces it.
                        ArrayList<TestRecord> entries = new ArrayList<TestRecord>(  );

                        cur.setEntries( entries );
                        devices.add( cur );
                    }
                }
            }
        }
        catch( JSONException jex ) {

            jex.printStackTrace();
        }

        loadNextDetail();
    }


    /**
     * Draws one row per record from the shared devices list and reuses convertView when the list
     * supplies one.
     */
    private class DeviceAdapter extends ArrayAdapter {

        private ArrayList items;

        public DeviceAdapter(Context context, int textViewResourceId, ArrayList items) {

            super( context, textViewResourceId, items );
            this.items = items;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {

            View view = convertView;

            if( view == null ) {
                LayoutInflater vi = ( LayoutInflater ) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                view = vi.inflate( R.layout.list_item, null );
            }

            TestRecord item = ( TestRecord ) items.get( position );

            if( item != null ) {

                TextView tv1 = ( TextView ) view.findViewById( R.id.text_view_value01 );
                TextView tv2 = ( TextView ) view.findViewById( R.id.text_view_value03 );
                TextView tv3 = ( TextView ) view.findViewById( R.id.text_view_value05 );
                TextView tv4 = ( TextView ) view.findViewById( R.id.text_view_value07 );
                ImageView imv = (ImageView) view.findViewById(R.id.legendCircle);

                String line1 = "";

                if( tv1 != null ) {

                    // The status passes through normalizeStatus before both the icon and the text
                    // are chosen. With state "T1" and status "NORMAL", the line reads "T1 -
                    // Active" with a green icon; a null state leaves the line empty while the icon
                    // is still set.
                    String state = item.getState();
                    String status = item.getRegion();
                    String statusText = normalizeStatus( status );

                    setStatusIcon( imv, statusText );

                    if( statusText == null ) {
                        statusText = "";
                    }
                    if( state != null) {
                        line1 = " " + state + " - " + statusText;
                        line1 = line1.trim();
                    }
                }

                tv1.setText( line1 );

                String line2 = "Online Date: ";

                if( tv2 != null ) {

                    // The "Online Date" label shows the OOS end date, and "Offline Date" below it
                    // shows the OOS start date.
                    String onlineDate = item.getBuildingNo();

                    if( onlineDate != null ) {
                        line2 = "Online Date: " + onlineDate;
                    }
                }

                tv2.setText( line2 );

                String line3 = "Offline Date: ";

                if( tv3 != null ) {

                    String offlineDate = item.getAddress();

                    if( offlineDate != null ) {
                        line3 = "Offline Date: " + offlineDate;
                    }
                }

                tv3.setText( line3 );

                String line4 = "Comm Type: ";

                if( tv4 != null ) {

                    String commType = item.getEventCode();

                    if( commType != null) {
                        line4 = "Comm Type: " + commType;
                    }
                }

                tv4.setText( line4 );
            }
            return view;
        }
    }
}
