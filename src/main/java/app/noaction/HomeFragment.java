/*
 * Runs the home screen of the alarm account app, which shows a list of the selected site's devices
 * with a status icon each, a menu of feature screens, a branding logo and a logout button. On
 * start it either sends a pending Videofied panel hangup or asks the server for the site's device
 * list. Each successful reply is routed by the single pendingRequest field to a handler. The
 * device list reply fills deviceItems and queues every DevNum, then processDeviceQueue requests
 * one device detail at a time. Only when that queue is empty does the screen refresh the list,
 * rebuild the menu and show the logo. Most menu taps open another activity and pass it the site,
 * the device and values taken from the selected device's row, all shared through the AppState
 * singleton and this fragment's fields.
 */
package app.noaction;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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

import com.google.firebase.analytics.FirebaseAnalytics;
import com.calmetec.rrms.AboutActivity;
import com.calmetec.rrms.AccountInfoScreenActivity;
import com.calmetec.rrms.ContactListScreenActivity;
import com.calmetec.rrms.EquipmentScreenActivity;
import com.calmetec.rrms.HistoryActivity;
import com.calmetec.rrms.ImmixArmDisarmActivity;
import com.calmetec.rrms.LoginActivity;
import com.calmetec.rrms.MonitoringCenterActivity;
import com.calmetec.rrms.NoActionListScreenActivity;
import com.calmetec.rrms.PanelStatusActivity;
import com.calmetec.rrms.PushControlPanel;
import com.calmetec.rrms.R;
import com.calmetec.rrms.ScheduleListActivity;
import com.calmetec.rrms.SettingsActivity;
import com.calmetec.rrms.SitePasscodesScreenActivity;
import com.calmetec.rrms.VideofiedActivity;
import com.calmetec.rrms.ZoningScreenActivity;

import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the current site and device selection, the device rows and the request state in instance
 * fields, while the two adapters and the menu list live in static fields. Server replies are
 * handled in the overridden onResponse.
 */
public class HomeFragment extends RemoteFragment {

    /**
     * Names the last request sent, so onResponse knows which handler should read the reply. Only
     * one value is held at a time, which is why device detail requests go out one after another
     * and not together.
     */
    private enum RequestType {
        VideofiedPanelHangup, DeviceList, Logout, BrandingSiteGroup, DeviceDetail
    }

    /**
     * Shared builder that supplies the JSON body and URL pair for the logout, device list and
     * device detail requests.
     */
    RequestBuilder requestFactory = RequestBuilder.getInstance();

    private View progressView;
    private ImageView logoImage;
    /**
     * These are static, so every instance of this fragment shares them. onCreateView replaces them
     * each time a view is built, and the handlers below work on whichever were assigned last.
     */
    private static DeviceListAdapter deviceListAdapter;
    private static MenuAdapter menuAdapter;
    private static ArrayList menuItems;
    private static ArrayList extraItems;
    /**
     * deviceQueue holds the DevNums still waiting for a detail request, and deviceItems holds one
     * TestRecord per device-list row and backs deviceListAdapter. Both are created in onCreateView
     * and cleared at the start of each device list reply.
     */
    private ArrayList deviceQueue = null;
    private ArrayList deviceItems = null;

    /**
     * These are copied from the device-list row whose DevNum equals devNum and passed on to the
     * Account Test, Account Information, Passcodes and Schedules screens. Apart from the public
     * setters, only that matching row in handleDeviceListResult sets them, so they may still be
     * null when the menu is tapped.
     */
    private String onlineDate;
    private String offlineDate;
    /**
     * Both come from AppState in onCreateView and pick the device whose details the menu passes
     * along.
     */
    private int siteNum;
    private int devNum;
    private String status;
    private String xmit;
    /**
     * A SimpleDateFormat pattern loaded from AppState. Device detail handling appends " HH:mm:ss"
     * to it.
     */
    private String timePattern;
    private RequestType pendingRequest;
    /**
     * Set when AppState asked for the history screen. It is acted on once, after the last device
     * detail reply, so History opens over a fully loaded home screen.
     */
    private Boolean openHistoryPending;

    private FirebaseAnalytics analytics;

    /**
     * Plain accessors for the selected site and device values. The menu click listener reads them
     * through these getters when it builds intents.
     */
    public int getDevNum() {
        return devNum;
    }

    public String getOfflineDate() {
        return offlineDate;
    }

    public String getOnlineDate() {
        return onlineDate;
    }

    public int getSiteNum() {
        return siteNum;
    }

    public String getStatus() {
        return status;
    }

    public String getXmit() {
        return xmit;
    }

    public void setDevNum(int num) {
        devNum = num;
    }

    public void setOfflineDate(String date) {
        offlineDate = date;
    }

    public void setOnlineDate(String date) {
        onlineDate = date;
    }

    public void setSiteNum(int num) {
        siteNum = num;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setXmit(String xmit) {
        this.xmit = xmit;
    }

    /**
     * Draws each TestRecord of deviceItems as one row. The item's getState() value is shown as the
     * transmitter code, and its getRegion() value is shown as the status, which also picks the
     * icon.
     */
    private class DeviceListAdapter extends ArrayAdapter<TestRecord> {

        private ArrayList<TestRecord> items;

        public DeviceListAdapter(Context context, int textViewResourceId, ArrayList<TestRecord> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        /**
         * Reuses convertView when the list passes one back and inflates a new row only otherwise.
         * Example: state "Main" with region "NORMAL" is normalized to "Active", gets the green
         * icon and the label "Main - Active". Region "OOS" becomes "Cancelled" and gets red.
         */
        public View getView(int pos, View convertView, ViewGroup parent) {

            String xmit = "";
            String status = "";
            String label = "";

            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.action_item_site, null);
            }
            // items is the same list given to the superclass, so rows reflect later changes to
            // deviceItems once the adapter is notified.
            TestRecord item = items.get(pos);
            if (item != null) {
                TextView text = (TextView) v.findViewById(R.id.text11);
                ImageView statusIcon = (ImageView) v.findViewById(R.id.selection_status_icon);
                if (text != null) {
                    xmit = item.getState();
                    status = item.getRegion();
                    // The icon is chosen from the normalized text, so a raw server code such as
                    // OOS is judged by the word it becomes.
                    String shownStatus = normalizeStatus(status);
                    setStatusIcon(statusIcon, shownStatus);
                    if (shownStatus == null) {
                        shownStatus = "";
                    }
                    if (xmit != null) {
                        // Builds "xmit - status". With no status, trim() drops the trailing
                        // space, so "Main" gives "Main -". With no xmit, the label stays empty.
                        label = (" " + xmit + " - " + shownStatus).trim();
                    }
                }
                text.setText(label);
            }
            return v;

        }
    }

    /**
     * Draws the rows built by buildMenuItems, each with a title, description, icon and arrow.
     */
    private class MenuAdapter extends ArrayAdapter {

        private ArrayList<MenuItem2> items;

        public MenuAdapter(Context context, int textViewResourceId, ArrayList items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        public View getView(int pos, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.action_item_note, null);
            }
            MenuItem2 item = items.get(pos);
            if (item != null) {
                TextView title = (TextView) v.findViewById(R.id.ttile);
                TextView text = (TextView)v.findViewById(R.id.text);
                ImageView imageView = (ImageView)v.findViewById(R.id.thumbnail);
                ImageView arrow = (ImageView)v.findViewById(R.id.check);
                String msg = item.getTitle();
                title.setText(msg);
                text.setText(item.getDescription());
                // Any exception while setting the stored icon falls back to the ic_info drawable.
                try {
                    imageView.setImageResource(item.getIcon());
                }
                catch (Exception ex) {
                    imageView.setImageResource(R.drawable.ic_info);
                }
                // Only the "Home Control:" header contains both words. It is drawn as a dark, bare
                // heading without description, icon or arrow. The else branch restores those parts
                // because a recycled row view may have been used for the header before.
                if (msg.contains("Home") && msg.contains("Control")) {
                    text.setVisibility(View.GONE);
                    imageView.setVisibility(View.GONE);
                    arrow.setVisibility(View.GONE);
                    v.setBackgroundColor(getResources().getColor(R.color.cardview_dark_background));
                }
                else {
                    text.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.VISIBLE);
                    arrow.setVisibility(View.VISIBLE);
                    v.setBackgroundDrawable(getResources().getDrawable(R.drawable.customborder));
                }
            }
            return v;
        }
    }

    /**
     * Dismisses whichever dialog reported back. Code 10 is the target code of the Passcodes
     * authority dialog, and pushRequestCode belongs to the push update message. Each reference is
     * cleared afterward, so a later result finds null and does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 10) {
            if (authorityDialog != null) {
                authorityDialog.dismiss();
                authorityDialog = null;
            }
        }
        if (requestCode == dialogRequestCode) {
            if (messageDialog != null) {
                messageDialog.dismiss();
                messageDialog = null;
            }
        }
        if (requestCode == pushRequestCode) {
            if (messageDialog != null) {
                messageDialog.dismiss();
                messageDialog = null;
            }
        }

    }

    /**
     * openHistoryPending starts false here, before onCreateView may set it. Every menu tap needs
     * analytics, through logSelection.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openHistoryPending = false;
        analytics = FirebaseAnalytics.getInstance(this.getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the list and menu adapters over new, empty lists. These fill only after the
        // device list reply arrives, so the screen first shows empty lists with the logo hidden.
        View view = inflater.inflate(R.layout.home_layout, container, false);

        final AppState appState = AppState.getInstance();

        loadDatePattern();
        Boolean openHistory = appState.getOpenHistory();
        // The AppState flag is cleared as soon as it is read, so History opens for this one view
        // creation only.
        if (openHistory) {
            appState.setOpenHistory(false);
            openHistoryPending = true;
        }
        setSiteNum(appState.getSiteNum());
        setDevNum(appState.getDevNum());

        // New lists on each view creation drop rows from any earlier view, and the static adapter
        // is bound to them again.
        deviceItems = new ArrayList();
        deviceQueue = new ArrayList();
        ListView deviceListView = (ListView) view.findViewById(R.id.listView4);
        deviceListAdapter = new DeviceListAdapter(getActivity(), R.layout.action_item_site, deviceItems);
        deviceListView.setAdapter(deviceListAdapter);

        progressView = view.findViewById(R.id.loginprogress);
        // Progress and logo start hidden. requestDeviceList shows progress, and showSiteImage
        // reveals the logo once the device chain has finished.
        progressView.setVisibility(View.INVISIBLE);
        logoImage = (ImageView) view.findViewById(R.id.logoView);
        logoImage.setVisibility(View.INVISIBLE);
        Button logout = (Button) view.findViewById(R.id.logout_button);

        ListView menuListView = (ListView) view.findViewById(R.id.listView3);
        menuItems = new ArrayList();
        menuAdapter = new MenuAdapter(getActivity(), R.layout.action_item_note, menuItems);
        menuListView.setAdapter(menuAdapter);
        extraItems = new ArrayList();

        // Each tap is matched by substring against the item title. The checks are separate ifs,
        // not else-ifs. With the titles buildMenuItems creates, each title matches exactly one
        // check, except the "Home Control:" header, which matches none and does nothing.
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuItem2 item = (MenuItem2) menuItems.get(position);
                String iTitle = item.getTitle();
                if (iTitle.contains("Monitoring")) {
                    try {
                        Intent intent = new Intent(getActivity(), MonitoringCenterActivity.class);
                        startActivity(intent);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The selection is logged even when starting the activity failed, since
                    // logging sits outside the try. The same holds for every entry below.
                    logSelection("Monitoring", "Menu", "Monitoring");

                }
                if (iTitle.contains("Panel Status")) {
                    try {
                        Intent intent = new Intent(getActivity(), PanelStatusActivity.class);
                        startActivity(intent);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    logSelection("PanelStatus", "Menu", "Panel Status");

                }
                // Sends devNum under two keys, DEVNUM1 and no.action.list.dev.num, together with
                // the site number and the transmitter code from the selected device row.
                if (iTitle.contains("Account Test")) {
                    try {
                        int siteNum = getSiteNum();
                        int devNum = getDevNum();
                        String xmit = getXmit();
                        Intent intent = new Intent(getActivity(),NoActionListScreenActivity.class);
                        intent.putExtra("DEVNUM1", devNum);
                        intent.putExtra("no.action.list.site.num", siteNum);
                        intent.putExtra("no.action.list.dev.num", devNum);
                        intent.putExtra("no.action.list.xmit", xmit);
                        HomeFragment.this.startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    logSelection("Test", "Menu", "Test");
                }
                if (iTitle.contains("Event History")) {
                    try {
                        Intent intent = new Intent(getActivity(), HistoryActivity.class);
                        startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    logSelection("History", "Menu", "History");
                }
                // Passes all six values taken from the selected row. getOnlineDate was filled from
                // OOSEndDate and getOfflineDate from OOSStartDate in handleDeviceListResult.
                if (iTitle.contains("Account Information")) {
                    try {
                        int siteNum = getSiteNum();
                        int devNum = getDevNum();
                        String xmit = getXmit();
                        String online = getOnlineDate();
                        String offline = getOfflineDate();
                        String status = getStatus();
                        Intent intent = new Intent(getActivity(), AccountInfoScreenActivity.class);
                        intent.putExtra("acct.info.site.num", siteNum);
                        intent.putExtra("acct.info.dev.num", devNum);
                        intent.putExtra("acct.info.xmit", xmit);
                        Log.i("Home fragment","Home fragment Xmit is -"+getXmit());
                        intent.putExtra("acct.info.online.date", online);
                        intent.putExtra("acct.info.offline.date", offline);
                        intent.putExtra("acct.info.status", status);
                        startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    logSelection("AcctInfo", "Menu", "Account Information");
                }
                if(iTitle.contains("Contacts")){
                    try {
                        Intent intent = new Intent(getActivity(), ContactListScreenActivity.class);
                        startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    logSelection("Contacts", "Menu", "Contacts");
                }
                // Opening passcodes needs getViewPasscodes(). Without it, an authority dialog is
                // shown with target request code 10, which onActivityResult uses to dismiss it.
                if (iTitle.contains("Passcodes")) {
                    try {
                        AppState appState = AppState.getInstance();
                        Boolean permission = appState.getViewPasscodes();
                        if (permission) {
                            int siteNum = getSiteNum();
                            int devNum = getDevNum();
                            String xmit = getXmit();
                            Intent intent = new Intent(getActivity(), SitePasscodesScreenActivity.class);
                            intent.putExtra("SITENUM1", siteNum);
                            intent.putExtra("DEVNUM1", devNum);
                            intent.putExtra("XMIT1", xmit);
                            startActivity(intent);
                        } else {
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            String msg = "You do not have the appropriate authority level to view account passcodes";
                            authorityDialog = MessageDialogFragment.newInstance(msg,"Insufficient Authority!");
                            authorityDialog.setTargetFragment(HomeFragment.this, 10);
                            authorityDialog.show(fm, "no.view.pc");
                        }
                    } catch (Exception ex) {
                            ex.printStackTrace();
                    }
                    logSelection("Passcodes", "Menu", "Passcodes");

                }
                if (iTitle.contains("Schedules")) {
                    try {
                        int siteNum = getSiteNum();
                        int devNum = getDevNum();
                        String xmit = getXmit();
                        Intent intent = new Intent(getActivity(), ScheduleListActivity.class);
                        intent.putExtra("SITENUM1", siteNum);
                        intent.putExtra("DEVNUM1", devNum);
                        intent.putExtra("XMIT1", xmit);
                        startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    logSelection("Schedules", "Menu", "Schedules");
                }
                if (iTitle.contains("Zones")) {
                    try {
                        Intent intent = new Intent(getActivity(), ZoningScreenActivity.class);
                        startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    logSelection("Zone", "Menu", "Zones");
                }
                if (iTitle.contains("Equipment")) {
                    try {
                        Intent intent = new Intent(getActivity(), EquipmentScreenActivity.class);
                        startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    logSelection("Equipment", "Menu", "Equipment");
                }
                if (iTitle.contains("About")) {
                    try {
                        Intent intent = new Intent(getActivity(), AboutActivity.class);
                        startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    logSelection("About", "Menu", "About");
                }
                if (iTitle.contains("Settings")) {
                    try {
                        Intent intent = new Intent(getActivity(), SettingsActivity.class);
                        startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    logSelection("Settings", "Menu", "Settings");
                }
                // The screen opens only when getVideofiedAccount() is true, but the selection is logged
                // either way.
                if (iTitle.contains("Videofied")) {
                    AppState appState = AppState.getInstance();
                    Boolean videofied = appState.getVideofiedAccount();
                    if (videofied) {
                        try {
                            int siteNum = getSiteNum();
                            int devNum = getDevNum();
                            Intent intent = new Intent(getActivity(), VideofiedActivity.class);
                            intent.putExtra("SiteNum", siteNum);
                            intent.putExtra("DevNum", devNum);
                            startActivity(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    logSelection("Videofied", "Menu", "Videofied");
                }
                // The menu title is "Push Notifications", which this substring check matches, so
                // the tap opens PushControlPanel.
                if (iTitle.contains("Notifications")) {
                    try {
                        Intent intent = new Intent(getActivity(), PushControlPanel.class);
                        startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    logSelection("Notifications", "Menu", "Notifications");
                }
                // Unlike the other entries, a failure to start this activity is also shown to the
                // user as a toast.
                if (iTitle.contains("Immix")) {
                    try {
                        Intent intent = new Intent(getActivity(), ImmixArmDisarmActivity.class);
                        startActivity(intent);
                    } catch (Exception ex) {
                        Toast.makeText(getActivity(), "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                        ex.printStackTrace();
                    }
                    logSelection("Immix", "Menu", "Immix");
                }
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });

        // Runs on every view creation but shows something only when the stored flag reads "Y".
        showPushUpdateDialog();

        return view;
    }

    /**
     * Clears the stored user name and code word to empty strings, sends the logout request, resets
     * AppState and returns to the login screen. commit() writes the preferences synchronously, so
     * they are already empty when the login screen starts. The logout request runs in the
     * background, and its reply goes to handleLogoutResult, which reads nothing.
     */
    public void logout() {

        SharedPreferences settings = getActivity().getSharedPreferences("LoginData",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("uname", "");
        edit.putString("codeword", "");
        edit.commit();

        requestLogout();
        AppState appState = AppState.getInstance();
        appState.reset();

        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // NEW_TASK with CLEAR_TOP starts the login screen and, if a login instance is already in
        // the task, closes the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    /**
     * timePattern comes from AppState.getDatePattern() and is used as a SimpleDateFormat pattern for
     * every date shown here.
     */
    private void loadDatePattern() {
        AppState appState = AppState.getInstance();
        timePattern = appState.getDatePattern();
    }

    /**
     * Logs a SELECT_CONTENT analytics event. itemId is the item id, itemName is the item name and
     * contentType is the content type.
     */
    private void logSelection(String itemId, String contentType, String itemName) {
        // Callers pass the content type second and the display name third, for example
        // logSelection("AcctInfo", "Menu", "Account Information").
        Bundle options = new Bundle();
        options.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        options.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        options.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, options);
    }

    /**
     * Every reply hides the progress indicator first. A failed reply only shows a toast with the
     * message and calls no handler, so processDeviceQueue is not reached for it. A successful
     * reply is routed by pendingRequest, which the most recent request set.
     */
    @Override
    protected void onResponse(JSONObject json, Boolean success, String message) {
        hideProgress();
        if (success) {
            RequestType request = pendingRequest;
            // A hangup reply is not read. Hiding the progress indicator above is its only effect.
            if (request == RequestType.VideofiedPanelHangup) { }
            else if (request == RequestType.DeviceList) {
                handleDeviceListResult(json);
            }
            else if (request == RequestType.Logout) {
                handleLogoutResult(json);
            }
            else if (request == RequestType.BrandingSiteGroup) {
                handleBrandingResult(json);
            }
            else if (request == RequestType.DeviceDetail) {
                handleDeviceDetailResult(json);
            }
        }
        else {
            Toast.makeText(getActivity(), "Error: "+message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Downloads the branding logo off the main thread in doInBackground and shows it on the main
     * thread in onPostExecute. The decoded image is also stored in AppState, so showSiteImage can
     * reuse it without downloading again.
     */
    public class BrandingImageLoader extends AsyncTask<String, Integer, Bitmap> {

        ImageView imageView = null;

        public BrandingImageLoader(ImageView view) {
            imageView = view;
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            return downloadBitmap(args);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showBitmap(bitmap);
        }

        /**
         * Only the first argument is used, as the URL. Try-with-resources closes the stream. Any
         * failure, such as a bad URL or a network error, is logged and gives null.
         * BitmapFactory.decodeStream also returns null when the data cannot be decoded.
         */
        protected Bitmap downloadBitmap(String... args) {
            String imageUrl = args[0];
            try {
                try (InputStream stream = new URL(imageUrl).openStream()) {
                    return BitmapFactory.decodeStream(stream);
                }
            }
            catch (Exception ex) {
                Log.e("Error", ex.getMessage());
                ex.printStackTrace();
                return null;
            }
        }

        /**
         * A null image leaves the view as it was, but the logo view is still made visible and
         * progress is hidden, so a failed download does not leave the spinner showing.
         */
        protected void showBitmap(Bitmap img) {
            if (img != null) {
                try {
                    imageView.setImageBitmap(img);
                    AppState appState = AppState.getInstance();
                    appState.setImage(img);
                } catch (Exception ex) {}
            }
            logoImage.setVisibility(View.VISIBLE);
            hideProgress();
        }

    }

    /**
     * showProgress is used for the device list and hangup requests. hideProgress runs on every
     * reply and after the logo is shown.
     */
    private void hideProgress() {
        progressView.setVisibility(View.INVISIBLE);
    }
    private void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }
    /**
     * These are request codes that onActivityResult compares against. pushRequestCode tags the
     * push update dialog.
     */
    private int dialogRequestCode = 100;
    private int pushRequestCode = 200;
    /**
     * Both dialogs are held so that onActivityResult can dismiss the one that reported back.
     */
    private MessageDialogFragment authorityDialog;
    private ConfirmDialog messageDialog;
    /**
     * Shows the push update notice once. The stored value is flipped from "Y" to "N" before the
     * dialog opens, so later views skip it. A missing value, or anything other than "Y", shows
     * nothing. apply() updates the in-memory preferences at once and writes to disk in the
     * background.
     */
    private void showPushUpdateDialog() {
        SharedPreferences settings = getActivity().getSharedPreferences("MSA.RRMS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        String qualifier = settings.getString("PushUpdateInfoDialog", null);
        if (qualifier != null) {
            if (qualifier.equals("Y")) {
                edit.putString("PushUpdateInfoDialog", "N");
                edit.apply();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                String title = "Alarm Portal Update Message";
                String msg = "If you are using the Push Notifications option, then you will need to reset those settings for this update." +
                             "\nGo to the Push Notification screen and update your settings.";
                messageDialog = ConfirmDialog.newInstance(title, msg, "OK");
                messageDialog.setTargetFragment(HomeFragment.this, pushRequestCode);
                messageDialog.show(fm, "DIALOG_POP_UP_PUSH_CHECK");
            }
        }
    }

    /**
     * The order of the checks matters because they test substrings; "ACTIVE" must begin the
     * status, so "INACTIVE" gets red. "PENDING CANCELLATION" matches "CANCE" and gets red. A null
     * status, or any status not listed, gets red.
     */
    private void setStatusIcon(ImageView imageView, String status) {
        if (status != null) {
            // Trimming and upper-casing with Locale.US makes " future " and "Future" compare
            // alike. For example, "Future Active" fails the ACTIVE test because it does not start
            // with it, then turns green through the FUTURE test.
            String state = status.trim().toUpperCase(Locale.US);
            if (state.startsWith("ACTIVE")) imageView.setImageResource(R.drawable.ic_status_green);
            else if (state.contains("FUTURE")) imageView.setImageResource(R.drawable.ic_status_green);
            else if (state.contains("CANCE")) imageView.setImageResource(R.drawable.ic_status_red);
            else if (state.contains("NO ACTION")) imageView.setImageResource(R.drawable.ic_status_gray);
            else if (state.contains("ALARM")) imageView.setImageResource(R.drawable.ic_status);
            else imageView.setImageResource(R.drawable.ic_status_red);
        }
        else {
            imageView.setImageResource(R.drawable.ic_status_red);
        }
    }

    /**
     * Maps two exact server codes to display words: after trimming and upper-casing, "OOS" becomes
     * "Cancelled" and "NORMAL" becomes "Active". matches() needs the whole string to match, so
     * "OOS PENDING" is left alone. Any other status, and null, is returned unchanged and
     * untrimmed.
     */
    private String normalizeStatus(String status) {
        if (status != null) {
            String state = status.trim().toUpperCase(Locale.US);
            if (state.matches("OOS")) status = "Cancelled";
            if (state.matches("NORMAL")) status = "Active";
        }
        return status;
    }

    /**
     * Sends the hangup for the given panel serial number. The body comes from toJsonObject with
     * the single key PanelSerNum, and the URL is the AppState base URL plus
     * Videofied_PanelHangup?. As with every request here, pendingRequest is set before the task
     * starts, so the reply is routed correctly.
     */
    private void requestVideofiedHangup(String panelSerNum) {
        pendingRequest = RequestType.VideofiedPanelHangup;
        String[] keys = { "PanelSerNum" };
        Object[] values = { panelSerNum };
        AppState appState = AppState.getInstance();
        String url = appState.getBaseUrl() + "Videofied_PanelHangup?";
        new RemoteCallTask().execute(new String[]{toJsonObject(keys, values), url});
    }

    /**
     * The value from AppState.getBrandingImageUrl() is used directly as the image URL.
     */
    private void loadBrandingImage() {
        AppState appState = AppState.getInstance();
        String url = appState.getBrandingImageUrl();
        String[] values = { url };
        // The loader writes into logoImage, the same view that showSiteImage reveals.
        new BrandingImageLoader(logoImage).execute(values);
    }

    /**
     * Only records the request type and starts the call. logout() does not wait for the reply
     * before leaving the screen.
     */
    private void requestLogout() {
        pendingRequest = RequestType.Logout;
        ServiceRequest2 request = requestFactory.logoutStages();
        new RemoteCallTask().execute(new String[]{request.json, request.url});
    }

    /**
     * Asks for all devices of the AppState site, and the reply starts the detail chain in
     * handleDeviceListResult. Progress stays shown until onResponse hides it on the list reply.
     */
    private void requestDeviceList() {
        pendingRequest = RequestType.DeviceList;
        AppState appState = AppState.getInstance();
        ServiceRequest2 request = requestFactory.deviceListStages(Integer.toString(appState.getSiteNum()));
        new RemoteCallTask().execute(new String[]{request.json, request.url});
        showProgress();
    }

    /**
     * Requests details for one device of the AppState site. processDeviceQueue calls this once per
     * queued DevNum, and the next call waits for this reply, because a second request would
     * overwrite pendingRequest.
     */
    private void requestDeviceDetail(int devNum) {
        pendingRequest = RequestType.DeviceDetail;
        AppState appState = AppState.getInstance();
        ServiceRequest2 request = requestFactory.deviceDetailStages(Integer.toString(appState.getSiteNum()), Integer.toString(devNum));
        new RemoteCallTask().execute(new String[]{request.json, request.url});
    }

    /**
     * Rebuilds deviceItems from the list reply and queues each DevNum for a detail request. The
     * reply's "d" field is itself a JSON string and is parsed a second time. Rows are read unless
     * Success is false and ErrorMessage is exactly "Invalid Session". Each row stores DevNum in
     * testCount and SiteNum in retryCount, with zero or a missing value stored as null. The OOS
     * start date goes to address, the end date to buildingNo, the communication type to siteName,
     * the status to region and the transmitter code to state.
     */
    private void handleDeviceListResult(JSONObject json) {

        JSONObject jResults = null;

        String status = null;

        // Clearing both lists first keeps repeated list requests, one per onStart, from stacking
        // duplicate rows or detail requests.
        deviceItems.clear();
        deviceQueue.clear();

        try {
            jResults = new JSONObject(json.getString("d"));
        }
        catch (JSONException ex) {
            ex.printStackTrace();
            Toast.makeText(getActivity(), "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
            // An unreadable reply lists no devices; the reading below stops at once.
            jResults = new JSONObject();
        }
        try {
            Boolean success = jResults.getBoolean("Success");
            String errorMsg = jResults.getString("ErrorMessage");
            if ((success) || (!errorMsg.matches("Invalid Session"))) {
                // A missing ResultSet, or a missing string field in any row, throws JSONException
                // and stops reading. Rows added before that stay in the list. The DevNum of the
                // row that failed has already been queued, so it still gets a detail request.
                JSONArray jArray = jResults.getJSONArray("ResultSet");
                int len = jArray.length();
                int selectedDevNum = getDevNum();
                if (len > 0) {
                    for (int ii = 0; ii < len; ii++) {
                        JSONObject jItem = jArray.getJSONObject(ii);
                        TestRecord item = new TestRecord();

                        Integer devNum = null;
                        Integer siteNum = null;
                        // Only a DevNum that parsed is queued, so a row without one gets no detail
                        // request. Storing 0 then leaves its testCount null below.
                        try {
                            devNum = jItem.getInt("DevNum");
                            deviceQueue.add(devNum);
                        }
                        catch (Exception ex) {
                            devNum = 0;
                        }
                        try {
                            siteNum = jItem.getInt("SiteNum");
                        }
                        catch (Exception ex) {
                            siteNum = 0;
                        }
                        status = JsonDates.trimToNull(jItem.getString("DeviceStatus"));
                        String description = JsonDates.trimToNull(jItem.getString("CommunicationTypeDescription"));
                        String endDate = JsonDates.trimToNull(jItem.getString("OOSEndDate"));
                        String startDate = JsonDates.trimToNull(jItem.getString("OOSStartDate"));
                        String xmit = JsonDates.trimToNull(jItem.getString("TransmitterCode"));
                        if (devNum != 0) {
                            item.setTestCount(devNum);
                        }
                        else {
                            item.setTestCount(null);
                        }
                        if (siteNum != 0) {
                            item.setRetryCount(siteNum);
                        }
                        else {
                            item.setRetryCount(null);
                        }
                        item.setAddress(JsonDates.formatJsonDate(startDate, timePattern));
                        item.setBuildingNo(JsonDates.formatJsonDate(endDate, timePattern));
                        item.setSiteName(description);
                        item.setRegion(status);
                        item.setState(xmit);
                        item.setEntries(new ArrayList());
                        deviceItems.add(item);

                        // selectedDevNum is an int, so devNum is unboxed and the comparison is numeric.
                        // The matching row supplies the status, dates and transmitter code that
                        // the menu passes to other screens.
                        if (selectedDevNum == devNum) {
                            try {
                                setStatus(status);
                                setOnlineDate(JsonDates.formatJsonDate(endDate, timePattern));
                                setOfflineDate(JsonDates.formatJsonDate(startDate, timePattern));
                                setXmit(xmit);
                            }
                            catch (Exception ex) {}
                        }
                    }
                }
            }
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }

        // The count is taken after any early stop in reading, so it matches the rows actually
        // built.
        int len = deviceItems.size();
        AppState appState = AppState.getInstance();
        appState.setDeviceCount(len);

        // Called even when the reply could not be read. An empty queue then finishes the screen at
        // once: the list refreshes, the menu is built and the logo is shown.
        processDeviceQueue();

    }

    /**
     * Reads one device's detail and merges it into the matching list row. The OOS start date is
     * formatted with the time of day and parsed back so it can be compared to now, and a start
     * still in the future marks the device "Pending Cancellation". An OOS category containing both
     * CANC and ACC, for example "Account Cancelled", is shortened to "Cancelled". "Pending
     * Cancellation" has no ACC and is kept.
     */
    private void handleDeviceDetailResult(JSONObject json) {

        JSONObject jResults = null;
        try {
            jResults = new JSONObject(json.getString("d"));
            Boolean success = jResults.getBoolean("Success");
            String errorMsg = jResults.getString("ErrorMessage");
            if (success) {
                TestRecord item = new TestRecord();

                Integer devNum = null;
                Integer siteNum = null;
                try {
                    devNum = jResults.getInt("DevNum");
                }
                catch (Exception ex) {
                    devNum = 0;
                }
                try {
                    siteNum = jResults.getInt("SiteNum");
                }
                catch (Exception ex) {
                    siteNum = 0;
                }
                String startDate = JsonDates.trimToNull(jResults.getString("OOSStartDate"));
                String status = JsonDates.trimToNull(jResults.getString("OOSCatDescription"));
                Boolean pending = false;
                // Formatting and parsing use the same pattern, so the text round-trips. The parser
                // uses the device's default locale and time zone.
                String startDateText = JsonDates.formatJsonDate(startDate, timePattern+" HH:mm:ss");
                if (startDateText != null) {
                    // compare real date and time
                    DateFormat dateAndTimeFormatter = new SimpleDateFormat(timePattern+" HH:mm:ss");
                    Date systemDate = new Date();
                    Date startDateAndTime = null;
                    try {
                        startDateAndTime = dateAndTimeFormatter.parse(startDateText);
                        // Example: a start date one day ahead is after systemDate, so the row will
                        // show the pending status. A past start leaves the server category
                        // unchanged.
                        if (startDateAndTime.after(systemDate)) {
                            status = "Pending Cancellation";
                            pending = true;
                        }
                    }
                    catch (ParseException ex) {
                        ex.printStackTrace();
                    }
                }
                if (status != null) {
                    String upperStatus = status.toUpperCase();
                    if (upperStatus.contains("CANC")) {
                        if (upperStatus.contains("ACC")) {
                            status = "Cancelled";
                        }
                    }
                }

                // The detail record holds DevNum, SiteNum and the final status in zipCode, and it
                // becomes the only entry of each matching row.
                item.setTestCount(devNum);
                item.setRetryCount(siteNum);
                item.setZipCode(status);

                List entries = new ArrayList();
                entries.add(item);
                // Rows are matched by getTestCount() against the DevNum of this response. The
                // row's region is replaced only for a future cancellation. Otherwise its status
                // stays as the device list set it.
                for (TestRecord row : (ArrayList<TestRecord>)deviceItems) {
                    Integer rowDevNum = row.getTestCount();
                    if (devNum.equals(rowDevNum)) {
                        // The row's start date is rewritten from the detail reply in the date-only
                        // pattern the list uses.
                        row.setAddress(JsonDates.formatJsonDate(startDate, timePattern));
                        if (pending) {
                            row.setRegion(status);
                        }
                        row.setEntries(entries);
                    }
                }

            }
        }
        catch (JSONException ex) {
            ex.printStackTrace();
            Toast.makeText(getActivity(), "handleResultsDeviceDetail: "+ex.getMessage(), Toast.LENGTH_LONG).show();
        }

        // Advanced even after a JSON error, so one bad detail reply does not stop the remaining
        // devices from being requested.
        processDeviceQueue();

    }

    /**
     * Takes DevNums in the order the list reply gave them. Example: queue [5, 7] requests 5. The
     * reply for 5 calls this again and requests 7, and the reply for 7 finds the queue empty and
     * finishes. Finishing refreshes the device list once, builds the menu and shows the logo. It
     * also opens History if that was requested, clearing the flag first so History opens only
     * once.
     */
    private void processDeviceQueue() {
        int nextDevNum = 0;
        int len = deviceQueue.size();
        if (len > 0) {
            nextDevNum = ((Integer)deviceQueue.get(0)).intValue();
            deviceQueue.remove(0);
            requestDeviceDetail(nextDevNum);
        }
        else {
            deviceListAdapter.notifyDataSetChanged();
            buildMenuItems();
            showSiteImage();
            if (openHistoryPending) {
                openHistoryPending = false;
                try {
                    Intent intent = new Intent(getActivity(), HistoryActivity.class);
                    startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private void handleBrandingResult(JSONObject json) {

    }

    private void handleLogoutResult(JSONObject json) {
    }

    /**
     * Reuses the logo cached in AppState when there is one and shows it at once. Otherwise, or if
     * reading the cache fails, it starts a download, and BrandingImageLoader reveals the logo when
     * that finishes.
     */
    private void showSiteImage() {
        Boolean success = false;
        try {
            AppState appState = AppState.getInstance();
            Bitmap image = appState.getImage();
            if (image != null) {
                logoImage.setImageBitmap(image);
                success = true;
                hideProgress();
            }
        }
        catch (Exception ex) {
            success = false;
        }
        if (!success) loadBrandingImage();
        else logoImage.setVisibility(View.VISIBLE);
    }


    /**
     * Goes through the fixed slot order, 0 to 15, so the menu always appears in the same sequence.
     * Slot 11 needs getPushNotificationsAllowed(). The "Home Control:" header in slot 13 appears
     * when either of the Videofied (getVideofiedAccount) or Immix (getImmixAccountFlag) entries
     * follows it.
     */
    private void buildMenuItems() {
        AppState appState = AppState.getInstance();
        Boolean videofied = appState.getVideofiedAccount();
        Boolean immix = appState.getImmixAccountFlag();
        Boolean pushAllowed = appState.getPushNotificationsAllowed();
        // Cleared first because this runs after every device list cycle. Without it, entries would
        // repeat on each onStart.
        menuItems.clear();
        // Twelve slots are always added, and slots 11, 13, 14 and 15 are optional, so the menu has
        // 12 to 16 entries. Example: with Videofied on and Immix and push off, the menu has the 12
        // fixed entries plus the header and Videofied, 14 in all.
        for (int ii = 0; ii < 16; ii++) {
            MenuItem2 item = null;
            switch (ii) {
                case 0:
                    item = new MenuItem2();
                    item.setTitle("Monitoring Center");
                    item.setDescription("Send requests to central station");
                    item.setIcon(R.drawable.ic_monitoring);
                    menuItems.add(item);
                    break;
                case 1:
                    item = new MenuItem2();
                    item.setTitle("Panel Status");
                    item.setDescription("View current status of the system");
                    item.setIcon(R.drawable.ic_shield_hp);
                    menuItems.add(item);
                    break;
                case 2:
                    item = new MenuItem2();
                    item.setTitle("Account Test");
                    item.setDescription("Place system on/off test");
                    item.setIcon(R.drawable.ic_test_activity);
                    menuItems.add(item);
                    break;
                case 3:
                    item = new MenuItem2();
                    item.setTitle("Event History");
                    item.setDescription("View detailed event activity");
                    item.setIcon(R.drawable.ic_server);
                    menuItems.add(item);
                    break;
                case 4:
                    item = new MenuItem2();
                    item.setTitle("Account Information");
                    item.setDescription("View detailed account info");
                    item.setIcon(R.drawable.ic_account);
                    menuItems.add(item);
                    break;
                case 5:
                    item = new MenuItem2();
                    item.setTitle("Contacts");
                    item.setDescription("View system contacts");
                    item.setIcon(R.drawable.ic_contacts);
                    menuItems.add(item);
                    break;
                case 6:
                    item = new MenuItem2();
                    item.setTitle("Passcodes");
                    item.setDescription("View system passcodes");
                    item.setIcon(R.drawable.ic_keypad);
                    menuItems.add(item);
                    break;
                case 7:
                    item = new MenuItem2();
                    item.setTitle("Schedules");
                    item.setDescription("View account schedules");
                    item.setIcon(R.drawable.ic_schedule);
                    menuItems.add(item);
                    break;
                case 8:
                    item = new MenuItem2();
                    item.setTitle("Zones");
                    item.setDescription("View system zone definitions");
                    item.setIcon(R.drawable.ic_layers);
                    menuItems.add(item);
                    break;
                case 9:
                    item = new MenuItem2();
                    item.setTitle("Equipment");
                    item.setDescription("View system panel information");
                    item.setIcon(R.drawable.ic_devices);
                    menuItems.add(item);
                    break;
                case 10:
                    item = new MenuItem2();
                    item.setTitle("Settings");
                    item.setDescription("Application Settings");
                    item.setIcon(R.drawable.ic_settings);
                    menuItems.add(item);
                    break;
                case 11:
                    if (pushAllowed) {
                        item = new MenuItem2();
                        item.setTitle("Push Notifications");
                        item.setDescription("Configure event notifications");
                        item.setIcon(R.drawable.ic_notifications_active);
                        menuItems.add(item);
                    }
                    break;
                case 12:
                    item = new MenuItem2();
                    item.setTitle("About");
                    item.setDescription("About Alarm Portal");
                    item.setIcon(R.drawable.ic_about);
                    menuItems.add(item);
                    break;
                case 13:
                    if ((videofied) || (immix)) {
                        item = new MenuItem2();
                        item.setTitle("Home Control:");
                        item.setDescription("");
                        item.setIcon(R.drawable.ic_videofied);
                        menuItems.add(item);
                    }
                    break;
                case 14:
                    if (videofied) {
                        item = new MenuItem2();
                        item.setTitle("Videofied");
                        item.setDescription("Interact with your Videofied controller");
                        item.setIcon(R.drawable.ic_videofied);
                        menuItems.add(item);
                    }
                    break;
                case 15:
                    if (immix) {
                        item = new MenuItem2();
                        item.setTitle("Immix");
                        item.setDescription("Arm/Disarm your Immix panel");
                        item.setIcon(R.drawable.ic_firefighter);
                        menuItems.add(item);
                    }
                    break;
            }
        }
        // The adapter holds menuItems itself, so notifying it is enough for the ListView to show
        // the new entries.
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Each start either sends a pending Videofied hangup or reloads the device list, never both.
     * The pending flag is cleared before the request, so the hangup is sent once, and in that case
     * no device list is requested on this start.
     */
    @Override
    public void onStart() {
        super.onStart();
        String panelSerNum = JsonDates.trimToNull(AppState.getInstance().getVideofiedSerialNumber());
        Boolean hangupPending = AppState.getInstance().getVideofiedHangupPending();
        if ((panelSerNum != null) && (hangupPending)) {
            showProgress();
            AppState.getInstance().setVideofiedHangupPending(false);
            requestVideofiedHangup(panelSerNum);
        }
        else {
            requestDeviceList();
        }
    }



}
