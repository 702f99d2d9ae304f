/*
 * Shows and edits this device's push notification registration for the current site by calling a
 * remote push service through RemoteCallTask. Each outgoing call sets requestType just before it
 * runs, and onResponse passes the answer to one handler chosen by that value. The handlers chain
 * further calls. Registering activates the site, and unregistering counts the site's remaining
 * devices and deactivates the site if none remain. Most paths end with a status refresh that
 * redraws the switch, the account text and the signal class boxes. The registration id is read
 * from shared preferences in onCreateView before the first status call, and a reset clears the
 * stored ids after starting their deletion.
 */
package app.noaction;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.calmetec.rrms.R;

/**
 * A screen fragment whose remote calls go through the RemoteFragment base class; every answer
 * comes back in onResponse on this fragment.
 */
public class PushNotificationFragment extends RemoteFragment {
    /**
     * Works as the on/off switch. Checking it registers the device with every signal class off,
     * and unchecking it deletes the registration. Its listener is muted through ignoreCheckChange
     * while code sets its state.
     */
    CheckBox enableSwitch;
    Button registerButton;
    TextView titleText;
    TextView accountLabel;
    ScrollView detailsScroll;
    TextView accountText;
    TextView statusText;
    /**
     * Set to the host activity in onCreate.
     */
    Context context;
    LinearLayout signalLayout;
    LinearLayout deviceLayout;
    LinearLayout optionsLayout;
    /**
     * One box per signal class. handleStatusResponse fills them from the service, and
     * registerDevice reads them when the register button is pressed.
     */
    CheckBox signalClassBBox;
    CheckBox signalClassCOBox;
    CheckBox signalClassEBox;
    CheckBox signalClassFBox;
    CheckBox signalClassGBox;
    CheckBox signalClassGPSBox;
    CheckBox signalClassHBox;
    CheckBox signalClassKBox;
    CheckBox signalClassLBox;
    CheckBox signalClassMBox;
    CheckBox signalClassManualBox;
    CheckBox signalClassOBox;
    CheckBox signalClassPBox;
    CheckBox signalClassRBox;
    CheckBox signalClassRUNBox;
    CheckBox signalClassSBox;
    CheckBox signalClassTBox;
    CheckBox signalClassTNRBox;
    CheckBox signalClassUBox;
    CheckBox signalClassWBox;
    /**
     * The push registration id, loaded from shared preferences in loadRegId and null when none is
     * stored. It is sent as regId in the status, register and delete calls.
     */
    String gcmRegId;
    /**
     * All service calls share one requestType field, and onResponse picks a handler by its value.
     * Each call's task puts back the value it was sent with while its answer is handled, so an
     * earlier answer still goes to its own request's handler.
     */
    RequestBuilder requestFactory = RequestBuilder.getInstance();

    /**
     * Only the most recently shown message dialog is held here; onActivityResult dismisses it.
     */
    private ConfirmDialog messageDialog;
    /**
     * The target request code given to each message dialog; onActivityResult acts on this value
     * only.
     */
    private int dialogRequestCode = 100;
    private View progressOverlay;
    /**
     * True only while handleStatusResponse sets enableSwitch, so that setChecked does not start a
     * register or delete call.
     */
    private Boolean ignoreCheckChange = false;
    /**
     * Whether the last status answer listed a device; only handleStatusResponse writes it.
     */
    private Boolean registered = false;
    /**
     * The kind of the call being sent. Every sender sets it just before execute, and onResponse
     * branches on it.
     */
    private ServiceRequestType requestType;

    /**
     * Lets the base class read the current kind so it can be restored when the answer arrives; see
     * the note on requestFactory.
     */
    @Override
    protected Object getRequestKind() {
        return requestType;
    }

    /**
     * Restores a saved kind before an answer is handled. A value that is neither a
     * ServiceRequestType nor null fails the cast with ClassCastException.
     */
    @Override
    protected void setRequestKind(Object kind) {
        requestType = (ServiceRequestType) kind;
    }

    /**
     * Picks which handler onResponse calls. PushServiceTest has an empty branch there, so its
     * answer is ignored.
     */
    private enum ServiceRequestType {
        PushServiceTest,
        RegisteredDeviceInsert,
        RegisteredDeviceStatus,
        RegisteredDeviceDelete,
        UDFValueUpdate,
        RegisteredDevicesBySiteNum,
        ResetRegId
    }

    /**
     * Handles the delete answer. The reply carries a JSON string under d that holds Result and
     * ErrorMessage. On success the site's device list is fetched next; on failure or a parse error
     * the status is refreshed so the switch returns to the server's state.
     */
    private void handleUnregisterResponse(JSONObject response) {
        boolean regResult = false;
        String errorMessage = "";
        JSONObject resultObject = null;
        try {
            resultObject = new JSONObject(response.getString("d"));
            regResult = resultObject.getBoolean("Result");
            errorMessage = resultObject.getString("ErrorMessage");
            if (regResult) {
                showMessageDialog("Push Notifications", "Unregistration Successful");
                fetchRegisteredDevices();  // check whether other devices are still registered for the site
            } else {
                showMessageDialog("Push Notifications", "Unregistration Failed");
                checkDeviceStatus();
            }
        } catch (JSONException e) {
            showMessageDialog("Push Notifications", "Unregistration Failed: " + e.getMessage());
            checkDeviceStatus();
        }
        hideProgress();
    }

    /**
     * Handles the insert answer in two steps. A reply without a readable d string returns early,
     * after re-enabling the register button and refreshing the status. On success the site is
     * activated, and the register button stays disabled until handleUdfUpdateResponse enables it
     * again.
     */
    private void handleRegisterResponse(JSONObject response) {
        boolean regResult = false;
        String errorMessage = "";
        JSONObject resultObject = null;
        try {
            resultObject = new JSONObject(response.getString("d"));
        } catch (JSONException e) {
            e.printStackTrace();
            showMessageDialog("Push Notifications", "Registration Failed: " + e.getMessage());
            registerButton.setEnabled(true);
            checkDeviceStatus();
            return;
        }
        // A missing Result key lands in the catch with regResult still false, so the failure
        // branch below runs as well.
        try {
            regResult = resultObject.getBoolean("Result");
            errorMessage = resultObject.getString("ErrorMessage");
            if (regResult) {
                showMessageDialog("Push Notifications", "Registration Successful");
                // The answer to this call goes to handleUdfUpdateResponse, which re-enables the
                // button and refreshes the status.
                setSiteActivation("Event Notification");
            } else {
                showMessageDialog("Push Notifications", "Registration Failed");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showMessageDialog("Push Notifications", "Registration Failed: " + e.getMessage());
        }
        if (!regResult) {
            // The register button works again, and the status refresh puts the switch back.
            registerButton.setEnabled(true);
            checkDeviceStatus();
        }
        hideProgress();
    }

    /**
     * Handles a ResetRegId answer. The signal, device and options sections are hidden first
     * whatever the result, and every outcome tells the user to restart the app. resetRegistration
     * can send two delete calls, so this can run twice.
     */
    private void handleResetResponse(JSONObject response) {
        signalLayout.setVisibility(View.GONE);
        deviceLayout.setVisibility(View.GONE);
        optionsLayout.setVisibility(View.GONE);
        try {
            JSONObject resultObject = new JSONObject(response.getString("d"));
            if (resultObject.getBoolean("Result")) {
                showMessageDialog("Push Notifications", "Reset complete. Close and restart the application to continue.");
            } else {
                showMessageDialog("Push Notifications", "Reset Failed. " + resultObject.getString("ErrorMessage") + " - Close and restart the application to continue.");
            }
        } catch (JSONException e) {
            showMessageDialog("Push Notifications", "Reset error: " + e.getMessage() + " -  Close and restart the application to continue.");
        }
        hideProgress();
    }

    /**
     * Rebuilds the screen from a RegisteredDeviceStatus answer. Every box is cleared first, so a
     * reply that fails to parse or has an empty ResultSet leaves all boxes unchecked and the
     * screen in its unregistered state.
     */
    private void handleStatusResponse(JSONObject response) {
        Boolean deviceFound = false;
        String registeredAccount = "";
        registered = false;
        JSONObject deviceResult = null;

        signalClassBBox.setChecked(false);
        signalClassCOBox.setChecked(false);
        signalClassEBox.setChecked(false);
        signalClassFBox.setChecked(false);
        signalClassGBox.setChecked(false);
        signalClassGPSBox.setChecked(false);
        signalClassHBox.setChecked(false);
        signalClassKBox.setChecked(false);
        signalClassLBox.setChecked(false);
        signalClassMBox.setChecked(false);
        signalClassManualBox.setChecked(false);
        signalClassOBox.setChecked(false);
        signalClassPBox.setChecked(false);
        signalClassRBox.setChecked(false);
        signalClassRUNBox.setChecked(false);
        signalClassSBox.setChecked(false);
        signalClassTBox.setChecked(false);
        signalClassTNRBox.setChecked(false);
        signalClassUBox.setChecked(false);
        signalClassWBox.setChecked(false);

        try {
            deviceResult = new JSONObject(response.getString("d"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (deviceResult != null) {
            try {
                JSONArray devices = deviceResult.getJSONArray("ResultSet");
                int deviceCount = devices.length();
                if (deviceCount > 0) {
                    // With several entries in ResultSet, each one overwrites the boxes and the
                    // account, so the last entry wins. For example, two entries with SignalClassB
                    // true and then false leave the B box unchecked.
                    for (int ndx = 0; ndx < deviceCount; ndx++) {
                        JSONObject device = devices.getJSONObject(ndx);
                        registeredAccount = trimToNull(device.getString("Xmit"));
                        // A missing or non-boolean key clears only its own box; the other classes
                        // still load.
                        try {
                            signalClassBBox.setChecked(device.getBoolean("SignalClassB"));
                        } catch (Exception e) {
                            signalClassBBox.setChecked(false);
                        }
                        try {
                            signalClassCOBox.setChecked(device.getBoolean("SignalClassCO"));
                        } catch (Exception e) {
                            signalClassCOBox.setChecked(false);
                        }
                        try {
                            signalClassEBox.setChecked(device.getBoolean("SignalClassE"));
                        } catch (Exception e) {
                            signalClassEBox.setChecked(false);
                        }
                        try {
                            signalClassFBox.setChecked(device.getBoolean("SignalClassF"));
                        } catch (Exception e) {
                            signalClassFBox.setChecked(false);
                        }
                        try {
                            signalClassGBox.setChecked(device.getBoolean("SignalClassG"));
                        } catch (Exception e) {
                            signalClassGBox.setChecked(false);
                        }
                        try {
                            signalClassGPSBox.setChecked(device.getBoolean("SignalClassGPS"));
                        } catch (Exception e) {
                            signalClassGPSBox.setChecked(false);
                        }
                        try {
                            signalClassHBox.setChecked(device.getBoolean("SignalClassH"));
                        } catch (Exception e) {
                            signalClassHBox.setChecked(false);
                        }
                        try {
                            signalClassKBox.setChecked(device.getBoolean("SignalClassK"));
                        } catch (Exception e) {
                            signalClassKBox.setChecked(false);
                        }
                        try {
                            signalClassLBox.setChecked(device.getBoolean("SignalClassL"));
                        } catch (Exception e) {
                            signalClassLBox.setChecked(false);
                        }
                        try {
                            signalClassMBox.setChecked(device.getBoolean("SignalClassM"));
                        } catch (Exception e) {
                            signalClassMBox.setChecked(false);
                        }
                        try {
                            signalClassManualBox.setChecked(device.getBoolean("SignalClassManual"));
                        } catch (Exception e) {
                            signalClassManualBox.setChecked(false);
                        }
                        try {
                            signalClassOBox.setChecked(device.getBoolean("SignalClassO"));
                        } catch (Exception e) {
                            signalClassOBox.setChecked(false);
                        }
                        try {
                            signalClassPBox.setChecked(device.getBoolean("SignalClassP"));
                        } catch (Exception e) {
                            signalClassPBox.setChecked(false);
                        }
                        try {
                            signalClassRBox.setChecked(device.getBoolean("SignalClassR"));
                        } catch (Exception e) {
                            signalClassRBox.setChecked(false);
                        }
                        try {
                            signalClassRUNBox.setChecked(device.getBoolean("SignalClassRUN"));
                        } catch (Exception e) {
                            signalClassRUNBox.setChecked(false);
                        }
                        try {
                            signalClassSBox.setChecked(device.getBoolean("SignalClassS"));
                        } catch (Exception e) {
                            signalClassSBox.setChecked(false);
                        }
                        try {
                            signalClassTBox.setChecked(device.getBoolean("SignalClassT"));
                        } catch (Exception e) {
                            signalClassTBox.setChecked(false);
                        }
                        try {
                            signalClassTNRBox.setChecked(device.getBoolean("SignalClassTNR"));
                        } catch (Exception e) {
                            signalClassTNRBox.setChecked(false);
                        }
                        try {
                            signalClassUBox.setChecked(device.getBoolean("SignalClassU"));
                        } catch (Exception e) {
                            signalClassUBox.setChecked(false);
                        }
                        try {
                            signalClassWBox.setChecked(device.getBoolean("SignalClassW"));
                        } catch (Exception e) {
                            signalClassWBox.setChecked(false);
                        }
                        // Reached only after every box for this entry is read. An exception from
                        // getJSONObject or from a missing Xmit key ends the loop through the outer
                        // catch, and deviceFound keeps its earlier value.
                        deviceFound = true;
                    }
                }
            } catch (Exception e) {
            }
        }
        // keep the switch listener from reacting to the state set below
        ignoreCheckChange = true;
        // The switch, the account line, the signal details and the register button all follow
        // deviceFound. They are shown when a device is listed and hidden otherwise.
        registered = deviceFound;
        if (deviceFound) {
            enableSwitch.setChecked(true);
            accountText.setText("Registered for Account: " + registeredAccount);
            accountText.setVisibility(View.VISIBLE);
            accountLabel.setVisibility(View.VISIBLE);
            detailsScroll.setVisibility(View.VISIBLE);
            registerButton.setVisibility(View.VISIBLE);
        } else {
            enableSwitch.setChecked(false);
            accountText.setText("");
            accountText.setVisibility(View.GONE);
            accountLabel.setVisibility(View.GONE);
            detailsScroll.setVisibility(View.GONE);
            registerButton.setVisibility(View.GONE);
        }
        // Cleared only after both setChecked branches, so the user's taps on the switch act again.
        ignoreCheckChange = false;
        hideProgress();
    }

    /**
     * Decides, after a successful delete, whether any other device still serves the site. The
     * count of ResultSet entries drops by one when this device's own regId is still among them.
     * For example, three entries that include this device leave two, so the status is refreshed;
     * one entry that is this device leaves zero, and the site is deactivated.
     */
    private void handleSiteDevicesResponse(JSONObject response) {
        Boolean deviceFound = false;
        JSONObject deviceResult = null;
        int deviceCount = 0;

        try {
            deviceResult = new JSONObject(response.getString("d"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (deviceResult != null) {
            try {
                JSONArray devices = deviceResult.getJSONArray("ResultSet");
                // deviceCount is set before the loop, so an exception inside the loop keeps the
                // full count while deviceFound may still be false.
                deviceCount = devices.length();
                if (deviceCount > 0) {
                    for (int ndx = 0; ndx < deviceCount; ndx++) {
                        JSONObject device = devices.getJSONObject(ndx);
                        String registrationId = trimToNull(device.getString("RegId"));
                        // Compared with the id loaded in loadRegId; a match means this device is
                        // still listed for the site.
                        if (registrationId.equals(gcmRegId)) {
                            deviceFound = true;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (deviceFound && deviceCount > 0) {
            deviceCount = deviceCount - 1;
        }

        // Zero is also reached when d fails to parse or ResultSet is missing, so such replies
        // deactivate the site too.
        if (deviceCount <= 0) {  // this is the last device - remove push notification activation from site
            setSiteActivation(null);
        } else {
            checkDeviceStatus();
        }

        hideProgress();
    }

    /**
     * Handles both the activate and the deactivate answer, which use a Success key rather than
     * Result. Only a failure is reported. In every case the register button is re-enabled and a
     * status refresh follows, which ends both the register chain and the last-device unregister
     * chain.
     */
    private void handleUdfUpdateResponse(JSONObject response) {
        try {
            JSONObject resultObject = new JSONObject(response.getString("d"));
            boolean success = resultObject.getBoolean("Success");
            String errorMessage = resultObject.getString("ErrorMessage");
            if (!success) {
                showMessageDialog("Push Notifications", "Update Failed: " + errorMessage);
            }
        } catch (JSONException e) {
            showMessageDialog("Push Notifications", "Update Error: " + e.getMessage());
        }

        registerButton.setEnabled(true);
        checkDeviceStatus();
    }

    /**
     * Binds the views and wires the listeners. It then loads the stored registration id before the
     * first status call, because checkDeviceStatus sends gcmRegId. The permission check runs last.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_push_notifications, parent, false);

        progressOverlay = v.findViewById(R.id.progress_overlay);
        // The overlay starts hidden. Each sender shows it, and onResponse or the handlers hide it
        // again.
        progressOverlay.setVisibility(View.INVISIBLE);

        ImageButton backButton = (ImageButton) v.findViewById(R.id.imageButtonBack);
        ImageButton settingsButton = (ImageButton) v.findViewById(R.id.imageButtonSettings);
        registerButton = (Button) v.findViewById(R.id.registerButton);
        titleText = (TextView) v.findViewById(R.id.textViewTitle);
        accountLabel = (TextView) v.findViewById(R.id.textViewAccountLabel);
        detailsScroll = (ScrollView) v.findViewById(R.id.detailsScrollView);
        // The details stay hidden until a status answer reports a registered device.
        detailsScroll.setVisibility(View.GONE);

        signalLayout = (LinearLayout) v.findViewById(R.id.signalLayout);
        deviceLayout = (LinearLayout) v.findViewById(R.id.devicesLayout);
        optionsLayout = (LinearLayout) v.findViewById(R.id.optionsLayout);

        // Only handleResetResponse hides these three sections again.
        signalLayout.setVisibility(View.VISIBLE);
        deviceLayout.setVisibility(View.VISIBLE);
        optionsLayout.setVisibility(View.VISIBLE);

        enableSwitch = (CheckBox) v.findViewById(R.id.enableCheckBox);
        ignoreCheckChange = false;
        signalClassBBox = (CheckBox) v.findViewById(R.id.signalClassBCheckBox);
        signalClassCOBox = (CheckBox) v.findViewById(R.id.signalClassCOCheckBox);
        signalClassEBox = (CheckBox) v.findViewById(R.id.signalClassECheckBox);
        signalClassFBox = (CheckBox) v.findViewById(R.id.signalClassFCheckBox);
        signalClassGBox = (CheckBox) v.findViewById(R.id.signalClassGCheckBox);
        signalClassGPSBox = (CheckBox) v.findViewById(R.id.signalClassGPSCheckBox);
        signalClassHBox = (CheckBox) v.findViewById(R.id.signalClassHCheckBox);
        signalClassKBox = (CheckBox) v.findViewById(R.id.signalClassKCheckBox);
        signalClassLBox = (CheckBox) v.findViewById(R.id.signalClassLCheckBox);
        signalClassMBox = (CheckBox) v.findViewById(R.id.signalClassMCheckBox);
        signalClassManualBox = (CheckBox) v.findViewById(R.id.signalClassManualCheckBox);
        signalClassOBox = (CheckBox) v.findViewById(R.id.signalClassOCheckBox);
        signalClassPBox = (CheckBox) v.findViewById(R.id.signalClassPCheckBox);
        signalClassRBox = (CheckBox) v.findViewById(R.id.signalClassRCheckBox);
        signalClassRUNBox = (CheckBox) v.findViewById(R.id.signalClassRUNCheckBox);
        signalClassSBox = (CheckBox) v.findViewById(R.id.signalClassSCheckBox);
        signalClassTBox = (CheckBox) v.findViewById(R.id.signalClassTCheckBox);
        signalClassTNRBox = (CheckBox) v.findViewById(R.id.signalClassTNRCheckBox);
        signalClassUBox = (CheckBox) v.findViewById(R.id.signalClassUCheckBox);
        signalClassWBox = (CheckBox) v.findViewById(R.id.signalClassWCheckBox);

        accountText = (TextView) v.findViewById(R.id.textViewAccount);
        statusText = (TextView) v.findViewById(R.id.textViewStatus);


        // The back button does not navigate; it only refreshes the registration status.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkDeviceStatus();
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmReset();
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled to block repeated taps. It is enabled again by the failure paths of
                // handleRegisterResponse, by handleUdfUpdateResponse, or by onResponse when the
                // call fails.
                registerButton.setEnabled(false);
                // true sends the current checkbox states, while the switch path passes false and
                // sends every class off.
                registerDevice(true);
            }
        });

        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    // Set while handleStatusResponse changes the switch, so that only the user's
                    // changes reach the service.
                    if (ignoreCheckChange) {
                        return;
                    }

                    if (enableSwitch.isChecked()) {
                        registerDevice(false);
                    } else {
                        // Deleting with resetDevice false sends the answer to
                        // handleUnregisterResponse.
                        unregisterDevice(gcmRegId, false);
                    }
                } catch (Exception e) {
                    showMessageDialog("Push Notification Switch State", "Error: " + e.getMessage());
                }
            }
        });

        // This must run before checkDeviceStatus, which sends the loaded id.
        loadRegId();
        checkDeviceStatus();
        checkNotificationPermission();

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The up arrow is shown only when the activity declares a parent; onOptionsItemSelected
        // then finishes the activity when it is tapped.
        if (NavUtils.getParentActivityName(getActivity()) != null) {
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        context = getActivity();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishes the host activity rather than starting its parent.
                getActivity().finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows an OK dialog that targets this fragment with dialogRequestCode, so its result comes
     * back to onActivityResult.
     */
    private void showMessageDialog(String title, String msg) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        messageDialog = ConfirmDialog.newInstance(title, msg, "OK");
        messageDialog.setTargetFragment(PushNotificationFragment.this, dialogRequestCode);
        messageDialog.show(fm, "DIALOG_POP_UP_MESSAGE_RESPONSE");
    }

    private void showProgress() {
        progressOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the overlay's space in the layout, while onResponse uses GONE.
     */
    private void hideProgress() {
        progressOverlay.setVisibility(View.INVISIBLE);
    }

    /**
     * Reads the id from the MSA.RRMS preferences; it is null when no id has been stored.
     */
    private void loadRegId() {
        SharedPreferences prefs = getActivity().getSharedPreferences("MSA.RRMS", Context.MODE_PRIVATE);

        gcmRegId = prefs.getString("GCM_Reg_Id", null);
    }

    /**
     * Starts a ResetRegId delete for the current stored id and for the previous one, skipping
     * empty ids, then clears both ids and sets PushUpdateInfoDialog to Y. The deletes run
     * asynchronously, so the preferences are cleared before their answers arrive, and each answer
     * goes to handleResetResponse.
     */
    private void resetRegistration() {
        SharedPreferences prefs = getActivity().getSharedPreferences("MSA.RRMS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Empty-string defaults let the length checks below skip ids that were never stored.
        String currentRegId = prefs.getString("GCM_Reg_Id", "");
        String oldRegId = prefs.getString("GCM_Reg_Id_Old", "");
        if (currentRegId.length() > 0) {
            unregisterDevice(currentRegId, true);
        }
        if (oldRegId.length() > 0) {
            unregisterDevice(oldRegId, true);
        }

        editor.putString("GCM_Reg_Id", "");
        editor.putString("GCM_Reg_Id_Old", "");
        editor.putString("PushUpdateInfoDialog", "Y");
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }

    /**
     * Both modes call the same RegisteredDeviceDelete endpoint with the same parameters;
     * resetDevice only chooses which handler gets the answer.
     */
    private void unregisterDevice(String regId, Boolean resetDevice) {
        statusText.setText("Checking Central Station...");
        if (resetDevice) {
            requestType = ServiceRequestType.ResetRegId;
        } else {
            requestType = ServiceRequestType.RegisteredDeviceDelete;
        }

        // The two arrays line up by index: regId, the fixed app type A, the app name MSA, and the
        // current site number.
        String parmNames[] = {"regId", "appType", "appName", "siteNum"};
        Object parmList[] = {regId, "A", "MSA", AppState.getInstance().getSiteNum()};
        RemoteCallTask remoteCall = new RemoteCallTask();
        String requestUrl = "https://pushservice.example/PushNotificationService/PushNotificationService.svc/RegisteredDeviceDelete?";
        remoteCall.execute(toJsonObject(parmNames, parmList), requestUrl);
        showProgress();
    }

    /**
     * Shows an explanation dialog first when Android reports that the user has already denied the
     * permission. OK then asks again with request code 0, and Cancel only closes the dialog.
     */
    private void requestNotificationPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.POST_NOTIFICATIONS)) {
            new AlertDialog.Builder(getActivity()).setTitle("Permission needed")
                    .setMessage("This permission is need to receive push notifications")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();


        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
        }
    }

    /**
     * Only POST_NOTIFICATIONS is checked. From API level TIRAMISU on it can be requested at
     * runtime; on older levels the user is only pointed to the system notification settings.
     */
    public void checkNotificationPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestNotificationPermission();
            } else {
                new AlertDialog.Builder(getActivity()).setTitle("Notifications Permission Needed")
                        .setMessage("Go to device Settings - Notifications - App Settings and turn on notifications for My Security Account")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            // The OK button only closes the dialog.
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create().show();
            }
        }
    }

    /**
     * Lists every device registered for the current site, and the answer goes to
     * handleSiteDevicesResponse. It is called only after a successful delete.
     */
    private void fetchRegisteredDevices() {
        RemoteCallTask remoteCall;
        String requestUrl;

        requestType = ServiceRequestType.RegisteredDevicesBySiteNum;
        String parmNames[] = {"siteNum"};
        Object parmList[] = {AppState.getInstance().getSiteNum()};
        remoteCall = new RemoteCallTask();
        requestUrl = "https://pushservice.example/PushNotificationService/PushNotificationService.svc/RegisteredDevicesBySiteNum?";
        remoteCall.execute(toJsonObject(parmNames, parmList), requestUrl);
        showProgress();
    }

    /**
     * Builds the signal class flags for a RegisteredDeviceInsert. When initialRun is true, as from
     * the register button, each flag comes from its checkbox; when false, as from turning the
     * switch on, every flag stays false. Info has no checkbox and is always false, and the G box
     * travels in the variable Fire. Any exception shows an error dialog.
     */
    private void registerDevice(Boolean initialRun) {
        try {
            AppState appState = AppState.getInstance();
            int siteNum = appState.getSiteNum();
            String accountNum = appState.getXmit();
            String appType = "A";
            String appName = "MSA";
            Boolean B = false;
            Boolean CO = false;
            Boolean E = false;
            Boolean F = false;
            Boolean Fire = false;
            Boolean GPS = false;
            Boolean H = false;
            Boolean Info = false;
            Boolean K = false;
            Boolean L = false;
            Boolean M = false;
            Boolean Manual = false;
            Boolean O = false;
            Boolean P = false;
            Boolean R = false;
            Boolean RUN = false;
            Boolean S = false;
            Boolean T = false;
            Boolean TNR = false;
            Boolean U = false;
            Boolean W = false;

            if (initialRun) {
                B = signalClassBBox.isChecked();
                CO = signalClassCOBox.isChecked();
                E = signalClassEBox.isChecked();
                F = signalClassFBox.isChecked();
                Fire = signalClassGBox.isChecked();
                GPS = signalClassGPSBox.isChecked();
                H = signalClassHBox.isChecked();
                K = signalClassKBox.isChecked();
                L = signalClassLBox.isChecked();
                M = signalClassMBox.isChecked();
                Manual = signalClassManualBox.isChecked();
                O = signalClassOBox.isChecked();
                P = signalClassPBox.isChecked();
                R = signalClassRBox.isChecked();
                RUN = signalClassRUNBox.isChecked();
                S = signalClassSBox.isChecked();
                T = signalClassTBox.isChecked();
                TNR = signalClassTNRBox.isChecked();
                U = signalClassUBox.isChecked();
                W = signalClassWBox.isChecked();
            }

            // The argument order must match insertRegisteredDevice's parameters. They are all
            // Boolean, so swapped arguments still compile.
            insertRegisteredDevice(gcmRegId, accountNum, siteNum, appType, appName, B, CO, E, F, Fire, GPS, H, Info, K, L, M, Manual, O, P, R, RUN, S, T, TNR, U, W);
        } catch (Exception e) {
            showMessageDialog("Device Registration", "Error: " + e.getMessage());
        }
    }

    /**
     * Sends the registration as 26 named parameters. Each entry in parmNames is the key for the
     * value at the same index in parmList; for example, index 9, signalClassG, takes Fire.
     */
    private void insertRegisteredDevice(String regId, String xmit, int siteNum, String appType, String appName,
                                        Boolean B, Boolean CO, Boolean E, Boolean F,
                                        Boolean Fire, Boolean GPS, Boolean H, Boolean Info,
                                        Boolean K, Boolean L, Boolean M, Boolean Manual,
                                        Boolean O, Boolean P, Boolean R, Boolean RUN,
                                        Boolean S, Boolean T, Boolean TNR, Boolean U,
                                        Boolean W) {
        RemoteCallTask remoteCall;
        String requestUrl;

        requestType = ServiceRequestType.RegisteredDeviceInsert;
        String parmNames[] = {"regId", "xmit", "siteNum", "appType", "appName",
                "signalClassB", "signalClassCO", "signalClassE", "signalClassF", "signalClassG", "signalClassGPS", "signalClassH", "signalClassInfo",
                "signalClassK", "signalClassL", "signalClassM", "signalClassManual", "signalClassO", "signalClassP",
                "signalClassR", "signalClassRUN", "signalClassS", "signalClassT", "signalClassTNR", "signalClassU",
                "signalClassW"};
        Object parmList[] = {regId, xmit, siteNum, appType, appName, B, CO, E, F, Fire, GPS, H, Info, K, L, M, Manual, O, P, R, RUN, S, T, TNR, U, W};
        remoteCall = new RemoteCallTask();
        requestUrl = "https://pushservice.example/PushNotificationService/PushNotificationService.svc/RegisteredDeviceInsert?";
        remoteCall.execute(toJsonObject(parmNames, parmList), requestUrl);
        showProgress();
    }

    /**
     * Only the Yes button acts, by calling resetRegistration; No cancels the dialog.
     */
    private void confirmReset() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Reset Push Notification Settings");
        alert.setMessage("Are you sure you want to reset the push notifications settings?\r\nThis will remove all current settings and stop all notifications until they are setup again.");
        alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                resetRegistration();
            }
        });
        alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
                dialog.cancel();
            }
        });
        alert.show();
    }

    /**
     * Asks the service whether this device's regId is registered for the site, and
     * handleStatusResponse redraws the screen from the answer. Most handlers end by calling this,
     * and the back button calls it too.
     */
    private void checkDeviceStatus() {
        RemoteCallTask remoteCall;
        String requestUrl;
        AppState appState = AppState.getInstance();

        requestType = ServiceRequestType.RegisteredDeviceStatus;
        String parmNames[] = {"regId", "appType", "appName", "siteNum"};
        Object parmList[] = {gcmRegId, "A", "MSA", appState.getSiteNum()};
        remoteCall = new RemoteCallTask();
        requestUrl = "https://pushservice.example/PushNotificationService/PushNotificationService.svc/RegisteredDeviceStatus?";
        remoteCall.execute(toJsonObject(parmNames, parmList), requestUrl);
        showProgress();
    }

    /**
     * A null udfValue deactivates push notifications for the site. Any other value activates them,
     * with the value sent as udfValue. Both replies go to handleUdfUpdateResponse. No progress
     * overlay is shown for this call.
     */
    private void setSiteActivation(String udfValue) {
        RemoteCallTask remoteCall;
        String requestUrl;

        // Both branches set the same UDFValueUpdate kind; only the endpoint and its parameters
        // differ.
        requestType = ServiceRequestType.UDFValueUpdate;
        AppState appState = AppState.getInstance();
        // handleSiteDevicesResponse passes null when no other device remains, and
        // handleRegisterResponse passes Event Notification.
        if (udfValue == null) {
            String parmNames[] = {"siteNum"};
            Object parmList[] = {appState.getSiteNum()};

            remoteCall = new RemoteCallTask();
            requestUrl = "https://pushservice.example/PushNotificationService/PushNotificationService.svc/PushNotificationsDeactivateForSite?";
            remoteCall.execute(toJsonObject(parmNames, parmList), requestUrl);
        } else {
            String parmNames[] = {"siteNum", "udfValue"};
            Object parmList[] = {appState.getSiteNum(), udfValue};

            remoteCall = new RemoteCallTask();
            requestUrl = "https://pushservice.example/PushNotificationService/PushNotificationService.svc/PushNotificationsActivateForSite?";
            remoteCall.execute(toJsonObject(parmNames, parmList), requestUrl);
        }
    }

    /**
     * Hides the overlay before dispatching; on failure only a toast is shown. requestType holds
     * here the value that the answered call was sent with.
     */
    @Override
    protected void onResponse(JSONObject response, Boolean wasSuccessful, String errorMsg) {
        progressOverlay.setVisibility(View.GONE);
        if (wasSuccessful) {
            // PushServiceTest answers are accepted, but nothing is done with them.
            if (requestType == ServiceRequestType.PushServiceTest) {

            } else if (requestType == ServiceRequestType.RegisteredDeviceInsert) {
                handleRegisterResponse(response);
            } else if (requestType == ServiceRequestType.RegisteredDeviceStatus) {
                handleStatusResponse(response);
            } else if (requestType == ServiceRequestType.RegisteredDeviceDelete) {
                handleUnregisterResponse(response);
            } else if (requestType == ServiceRequestType.ResetRegId) {
                handleResetResponse(response);
            } else if (requestType == ServiceRequestType.UDFValueUpdate) {
                handleUdfUpdateResponse(response);
            } else if (requestType == ServiceRequestType.RegisteredDevicesBySiteNum) {
                handleSiteDevicesResponse(response);
            }
        } else {
            // A failed call shows a toast and re-enables the register button. No handler runs, so
            // no status refresh or follow-up call happens.
            Toast.makeText(getActivity(), "Error: " + errorMsg, Toast.LENGTH_LONG).show();
            registerButton.setEnabled(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Dismisses the message dialog when ConfirmDialog reports back with dialogRequestCode;
        // resultCode and intent are not read.
        if (requestCode == dialogRequestCode) {
            if (messageDialog != null) {
                messageDialog.dismiss();
                // Cleared so a later result finds no dialog to dismiss.
                messageDialog = null;
            }
        }
    }
}
