/*
 * Signs a user in against the service and, on success, copies the returned account settings into
 * AppState and opens HomeActivity. onCreateView reads saved credentials from the "LoginData"
 * preferences and either logs in at once or waits for the login button. Both paths go through
 * startLogin, which posts the request built by RequestBuilder through PostTask. The reply comes
 * back through onResponse, where loginStep picks the handler. Dialogs shown here report back
 * through onActivityResult by request code, and the remember flag set before the request decides
 * whether credentials are written back or the saved password is removed.
 */
package app.noaction;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.calmetec.rrms.HomeActivity;
import com.calmetec.rrms.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends RequestFragment {
    /**
     * Selects how onResponse treats a successful reply; startLogin always sets LoginMSA, and a
     * reply under LoginEntryLog is ignored.
     */
    private enum LoginStep {
        LoginEntryLog,
        LoginMSA
    }

    private LoginStep loginStep;
    /**
     * 1 when credentials should be kept after a successful login, 0 otherwise. It is set from the
     * saved preference in onCreateView and from the checkbox on each button press; being static,
     * it is shared by every instance of this fragment.
     */
    private static Integer rememberFlag;
    /**
     * RequestBuilder singleton used to build the login request; it is assigned in onCreateView
     * before any login can start.
     */
    RequestBuilder session;

    private String userName;
    private String password;
    private int siteNum, devNum;

    private View progressView;
    private TextView statusText;

    /**
     * Access-denied dialog, shown with request code 10 and cleared in onActivityResult.
     */
    private MessageDialogFragment accessDialog;
    /**
     * Login error dialog, shown with request code 50 and cleared in onActivityResult.
     */
    private MessageButtonDialogFragment errorDialog;

    private void setPassword(String password) {
        this.password = password;
    }

    private void setRememberFlag(Integer flag) {
        LoginFragment.rememberFlag = flag;
    }

    private void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Failures are shown as a toast and leave the progress indicator and status text as they are;
     * successes reach handleLoginResponse only while loginStep is LoginMSA.
     */
    @Override
    protected void onResponse(JSONObject response, Boolean wasSuccess, String message) {
        if (wasSuccess) {
            switch (loginStep) {
                case LoginEntryLog:
                    break;
                case LoginMSA:
                    handleLoginResponse(response);
                    break;
            }
        }
        else
            Toast.makeText(getActivity(), "Error: " + message, Toast.LENGTH_LONG).show();
    }

    /**
     * The dialog targets this fragment with request code 50, so its button comes back to
     * onActivityResult, which dismisses it.
     */
    private void showLoginError(String title, String message) {
        FragmentManager fm = getActivity().getSupportFragmentManager();

        // Launch Custom Dialog
        errorDialog = MessageButtonDialogFragment.newInstance(title, message,"OK");
        errorDialog.setTargetFragment(LoginFragment.this, 50);
        errorDialog.show(fm, "DIALOG_DATA_LOGIN_ERROR");
    }

    /**
     * Only code 10, used by both access-denied dialogs, also clears the status text and hides the
     * progress bar; codes 20, 30 and 40 just dismiss accessDialog, and 50 dismisses errorDialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10) {
            if (accessDialog != null) {
                accessDialog.dismiss();
                accessDialog = null;
            }

            statusText.setText("");
            hideProgress();
        }

        if (requestCode == 20) { if (accessDialog != null) { accessDialog.dismiss(); accessDialog = null; }}
        if (requestCode == 30) { if (accessDialog != null) { accessDialog.dismiss(); accessDialog = null; }}
        if (requestCode == 40) { if (accessDialog != null) { accessDialog.dismiss(); accessDialog = null; }}
        if (requestCode == 50) { if (errorDialog != null) { errorDialog.dismiss(); errorDialog = null; }}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Falls back to "MM/dd/yy" when the key is missing or reading preferences throws, so AppState
     * always receives a pattern.
     */
    private void loadDateFormat() {
        String dateFormat;

        try {
            SharedPreferences sprefs = getActivity().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
            dateFormat = sprefs.getString("DateFormat", "MM/dd/yy");
        } catch (Exception ex) {
            dateFormat = "MM/dd/yy";
        }

        AppState appState = AppState.getInstance();
        appState.setDatePattern(dateFormat);
    }

    /**
     * Returns "?" only if reading the release string throws.
     */
    private String getOsVersion() {
        String result = "?";
        try {
            result = Build.VERSION.RELEASE;
        } catch (Exception ex) {
        }

        return result;
    }

    /**
     * Uses the userName and password fields as last set by setUserName and setPassword, so callers
     * must set them first. The request runs asynchronously and its reply arrives in onResponse,
     * which reads loginStep, so loginStep is set before posting.
     */
    private void startLogin() {
        loginStep = LoginStep.LoginMSA;
        statusText.setText("Please Wait....");

        String userName = getUserName();
        String pwd = getPassword();
        String osVersion = getOsVersion();
        String appVersion = AppState.getInstance().getAppVersion(getActivity());

        // Stays empty if the isTablet resource cannot be read; the request is still sent.
        String deviceType="";
        try {
            deviceType = getResources().getBoolean(R.bool.isTablet) ? "Tablet" : "Phone";
        } catch (Exception ex) {
        }

        ServiceRequest2 sreq = session.loginStagesApp3(userName, pwd, deviceType, osVersion, "Android", "MSA", appVersion);
        new PostTask().execute(sreq.json, sreq.url);

        // The indicator is hidden again by handleLoginResponse or by the access-dialog result, not
        // by onResponse.
        showProgress();
    }

    private String getPassword() {
        return password;
    }

    private Integer getRememberFlag() {
        return rememberFlag;
    }


    /**
     * Works in three stages. First it parses the reply's "d" string and checks Success, then it
     * applies the remember choice to the preferences, then it copies the account fields into
     * AppState. A JSONException in the first or third stage is logged and ends the method, so
     * HomeActivity opens only when every field is read and neither access flag is set.
     */
    private void handleLoginResponse(JSONObject response) {
        JSONObject loginResult;

        AppState appState = AppState.getInstance();
        // These two flags are reset before parsing, so values from an earlier login do not remain
        // when this reply fails or lacks fields.
        appState.setPendingRestoralIgnoreButton(false);
        appState.setVideofiedAccount(false);

        try {
            loginResult = new JSONObject(response.getString("d"));

            boolean success = loginResult.getBoolean("Success");
            String errorMessage = loginResult.getString("ErrorMessage");
            String sessionNum = loginResult.getString("SessionNumber");
            String sessionPwd = loginResult.getString("SessionPassword");
            String brandingURL = loginResult.getString("DealerBrandingImageURL");

            // The branding URL is stored before the Success check, so it is kept even for a
            // rejected login.
            appState.setBrandingImageUrl(brandingURL);

            // The server's ErrorMessage appears both in the status line and in the error dialog.
            if (!success) {
                /// Request was successful, but there was an application error
                hideProgress();

                statusText.setText(errorMessage);
                showLoginError("MSA Login", errorMessage);
                return;
            }

            // Session number and password go to the shared RequestBuilder, so later requests built
            // from it carry this session.
            RequestBuilder rb = RequestBuilder.getInstance();
            rb.setSessionNumber(sessionNum);
            rb.setSessionPassword(sessionPwd);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        try {
            // With flag 1 the upper-cased user name and the password are saved and saveLoginData
            // is set true. That makes the next onCreateView fill the fields and log in by itself.
            if (getRememberFlag() == 1) {
                SharedPreferences sprefs = getActivity().getSharedPreferences("LoginData",Context.MODE_PRIVATE);
                SharedPreferences.Editor sedit = sprefs.edit();
                sedit.putString("uname", getUserName());
                sedit.putString("codeword", getPassword());

                if (getRememberFlag() == 0) {
                    sedit.putBoolean("saveLoginData", false);
                }
                else {
                    sedit.putBoolean("saveLoginData", true);
                }

                sedit.apply();
            }
            else {
                // Unchecked: the saved password is forgotten, so the next start no longer signs in by itself.
                getActivity().getSharedPreferences("LoginData",Context.MODE_PRIVATE).edit()
                        .remove("codeword").putBoolean("saveLoginData", false).apply();
            }
        }
        catch (Exception ec) {
            // A preference failure is only logged; login continues with the account fields.
            ec.printStackTrace();
        }

        try {
            // Site and device numbers are kept both here and in AppState;
            // ServiceCallFragment.sendRequest reads the device number from AppState.
            int SiteNum = loginResult.getInt("SiteNum");
            int DevNum = loginResult.getInt("DevNum");
            setSiteNum(SiteNum);
            appState.setSiteNum(SiteNum);

            setDevNum(DevNum);
            appState.setDevNum(DevNum);

            appState.setSiteGroupNum(loginResult.getInt("SiteGroupNum"));
            // The Xmit value is stored as both Xmit and user; ServiceCallFragment later posts it
            // to look up phone numbers.
            appState.setXmit(loginResult.getString("Xmit"));
            appState.setUser(loginResult.getString("Xmit"));
            appState.setUserLoginName(loginResult.getString("UserLoginName"));
            // Reset to false first, so it stays off if reading any field before
            // PushNotificationsAllowed throws.
            appState.setPushNotificationsAllowed(false);

            int maxHours = loginResult.getInt("MaxHoursLogin");
            boolean accessBlocked = loginResult.getBoolean("CustAppAccessBlocked");
            boolean viewPasscodes = loginResult.getBoolean("ViewPasscodes");
            boolean pushAlarms = loginResult.getBoolean("PushNotificationsAllowed");

            appState.setPushNotificationsAllowed(pushAlarms);
            appState.setMaxHoursLogin(maxHours);
            appState.setViewPasscodes(viewPasscodes);

            boolean msaBlocked = loginResult.getBoolean("MSAAccessBlocked");

            appState.setLinkContactEditAllowed(loginResult.getBoolean("LinkContactEditAllowed"));
            appState.setVideofiedAccount(loginResult.getBoolean("VideofiedAccount"));
            appState.setImmixAccountFlag(loginResult.getBoolean("ImmixAccountFlag"));
            appState.setPendingRestoralIgnoreButton(loginResult.getBoolean("PendingRestoralIgnoreButton"));
            appState.setContactEditBlocked(loginResult.getBoolean("ContactEditBlocked"));
            appState.setContactPhoneEditBlocked(loginResult.getBoolean("ContactPhoneEditBlocked"));
            appState.setPushNotificationsActiveForSite(loginResult.getBoolean("PushNotificationsActiveForSite"));

            appState.setVideofiedSerialNumber(loginResult.getString("VideofiedSerialNumber"));
            appState.setVideofiedSimNumber(loginResult.getString("VideofiedSimNumber"));
            appState.setVideofiedSmsUserCode(loginResult.getString("VideofiedSmsUserCode"));

            // The three Immix strings are read only when the flag is true, so replies for other
            // accounts need not carry them.
            if (appState.getImmixAccountFlag()) {
                appState.setImmixAccount(loginResult.getString("ImmixAccount"));
                appState.setImmixSiteNumStr(loginResult.getString("ImmixSiteNumStr"));
                appState.setImmixDevNumStr(loginResult.getString("ImmixDevNumStr"));
            }

            // Progress is hidden before the access checks, so a denied user is left on an idle
            // login screen behind the dialog.
            statusText.setText("");
            hideProgress();

            // Both access checks use request code 10, whose result handler clears the status and
            // hides progress, and both return before HomeActivity starts. CustAppAccessBlocked is
            // checked first, so its message wins when both flags are set.
            if (accessBlocked) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                accessDialog = MessageDialogFragment.newInstance("You do not have the appropriate permission to use this application.", "Access not allowed!");
                accessDialog.setTargetFragment(LoginFragment.this, 10);
                accessDialog.show(fm, "x.cust.app");
                return;
            }

            if (msaBlocked) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                accessDialog = MessageDialogFragment.newInstance("You do not have permission to access this app. Contact customer service for assistance", "Access not allowed!");
                accessDialog.setTargetFragment(LoginFragment.this, 10);
                accessDialog.show(fm, "x.cust.app");
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // Reached only after a successful login with access allowed.
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        startActivity(intent);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // session must be assigned before the auto-login below, because startLogin builds its
        // request from it.
        session = RequestBuilder.getInstance();
        AppState.getInstance();

        // The date pattern is loaded into AppState on every view creation, before a login can
        // reach HomeActivity.
        loadDateFormat();

        View v = inflater.inflate(R.layout.login_fragment, container, false);

        progressView = v.findViewById(R.id.progressBar2);
        progressView.setVisibility(View.INVISIBLE);

        final Button loginButton = (Button)v.findViewById(R.id.login_button);
        final EditText userNameField = (EditText)v.findViewById(R.id.login_user_name);
        final EditText passwordField = (EditText)v.findViewById(R.id.login_password);
        final CheckBox rememberPasswordCheckbox = (CheckBox)v.findViewById(R.id.ckRemPW);

        // statusText and progressView are bound before startLogin can run, since it writes to
        // both.
        statusText = (TextView)v.findViewById(R.id.textStatus);
        statusText.setText("");

        SharedPreferences sprefs = getActivity().getSharedPreferences("LoginData",Context.MODE_PRIVATE);
        final String savedUserName = sprefs.getString("uname", "");
        final String savedPassword = sprefs.getString("codeword", "");

        // The saved remember choice sets both the checkbox and rememberFlag, so an automatic login
        // keeps or clears credentials the same way as last time.
        final Boolean saveLoginData = sprefs.getBoolean("saveLoginData", false);

        if (saveLoginData) {
            setRememberFlag(1);
            rememberPasswordCheckbox.setChecked(true);
        }
        else {
            setRememberFlag(0);
            rememberPasswordCheckbox.setChecked(false);
        }

        try
        {
            int count = savedUserName.length();
            int pwdCount = savedPassword.length();
            // Auto-login starts only when both saved strings are non-empty. For example, a saved
            // user name with the password removed fills nothing and waits for the button.
            if ( (count > 0) && (pwdCount > 0) )
            {
                setUserName(savedUserName);
                setPassword(savedPassword);

                userNameField.setText(savedUserName);
                passwordField.setText(savedPassword);

                startLogin();
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        // Each press copies the checkbox into rememberFlag before logging in, so that choice is
        // applied when the reply arrives.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
                // Hides the keyboard so the progress bar and status text are visible.
                imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);

                if (rememberPasswordCheckbox.isChecked()) {
                    setRememberFlag(1);
                }
                else {
                    setRememberFlag(0);
                }

                String userName = userNameField.getText().toString();
                String pwd = passwordField.getText().toString();

                setUserName(userName);
                setPassword(pwd);

                startLogin();
            }
        });
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The value from JsonDates.trimToNull is upper-cased unless it is null. That upper-cased name
     * is sent at login and, with flag 1, saved.
     */
    public void setUserName(String userName) {
        userName = JsonDates.trimToNull(userName);
        if (userName != null)
            userName = userName.toUpperCase();

        this.userName = userName;
    }

    public void setSiteNum(int siteNum) {
        this.siteNum = siteNum;
    }

    private void hideProgress() {
        progressView.setVisibility(View.INVISIBLE);
    }

    public String getUserName() { return userName; }
    public void setDevNum(int devNum) { this.devNum = devNum; }
}
