/*
 * Lets a user dial a callback number or a service number, or send a cancel or dispatch request for
 * the logged-in device. On view creation it requests the site group's callback numbers, and that
 * reply triggers the request for service numbers, so the two lookups run one after the other. The
 * cancel and dispatch buttons open a comment dialog, whose result builds a manual event request.
 * Every reply returns through onResponse, which routes by the shared requestType field, so that
 * field must describe the most recently posted request when its reply arrives.
 */
package app.noaction;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.calmetec.rrms.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCallFragment extends RequestFragment {
    private enum RequestType {
        CancelRequest,
        DispatchRequest,
        SiteGroupCallBackNumbersForXmit,
        ServicePhoneNumbersForXmit
    }

    /**
     * Set just before each request is posted and read again in onResponse and onActivityResult; it
     * also picks the comment dialog title, the event code and the toast text.
     */
    private RequestType requestType;

    RequestBuilder api = RequestBuilder.getInstance();

    /**
     * Request code the service-number error dialog uses, so onActivityResult can dismiss it.
     */
    private int errorRequestCode = 50;

    private View progressView;

    /**
     * Both numbers start empty and are filled by the lookups; until then the buttons treat them as
     * missing.
     */
    private String callbackNumber = "";
    private String serviceNumber = "";

    private TextInputDialogFragment commentDialog;
    private final int defaultIndex = 0;

    private MessageButtonDialogFragment errorDialog;

    /**
     * The indicator is hidden before routing, so handleCallbackNumbers, which starts the next
     * lookup, can show it again.
     */
    @Override
    protected void onResponse(JSONObject response, Boolean wasSuccess, String message) {
        progressView.setVisibility(View.GONE);

        if (wasSuccess) {
            if ( (requestType == RequestType.CancelRequest) || (requestType == RequestType.DispatchRequest) )
                handleRequestResult(response);
            else {
                if (requestType == RequestType.SiteGroupCallBackNumbersForXmit)
                    handleCallbackNumbers(response);
                else if (requestType == RequestType.ServicePhoneNumbersForXmit)
                    handleServiceNumbers(response);
            }
        }
        else
            Toast.makeText(getActivity(), "Error: " + message, Toast.LENGTH_LONG).show();
    }

    /**
     * Only the toast text depends on the request type. For example, a rejected dispatch shows
     * "Request Error:   -  " followed by the server's ErrorMessage. A parse failure is only
     * logged, with no toast.
     */
    private void handleRequestResult(JSONObject response) {
        JSONObject result = null;

        String errorMsgPrefix = "";
        String okName = "";

        if (requestType == RequestType.DispatchRequest) {
            okName = "Dispatch Request Entered Successfully.";
            errorMsgPrefix = "Request Error: ";
        }

        if (requestType == RequestType.CancelRequest) {
            okName = "Cancel Request Entered Successfully.";
            errorMsgPrefix = "Request Error: ";
        }

        try {
            result = new JSONObject(response.getString("d"));
            boolean success = result.getBoolean("Success");
            String errorMsg = result.getString("ErrorMessage");

            if (!success) {
                String message = errorMsgPrefix + "  -  " + errorMsg;
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
            else
                Toast.makeText(getActivity(), okName, Toast.LENGTH_LONG).show();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * If the reply's "d" string cannot be parsed, the method shows a toast and returns without
     * starting the service lookup. Otherwise that lookup starts even when reading the rows fails.
     */
    private void handleCallbackNumbers(JSONObject response) {
        JSONObject result = null;

            try {
                result = new JSONObject(response.getString("d"));
            }
            catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                return;
            }

            try {
                String errorMsg = result.getString("ErrorMessage");

                String udfValue;
                JSONArray resultSet = result.getJSONArray("ResultSet");
                JSONObject row = null;
                int count = resultSet.length();

                if (count > 0) {
                    // Keeps the first row whose UDFValue is not null after trimToNull. Each row
                    // overwrites callbackNumber first, so if no row qualifies the field ends null
                    // and is reset to empty below. For example, rows giving null and then
                    // "555-0199" leave "555-0199".
                    for (int i = 0; i < count; ++i) {
                        row = resultSet.getJSONObject(i);
                        udfValue = row.getString("UDFValue");

                        udfValue = JsonDates.trimToNull(udfValue);
                        callbackNumber = udfValue;
                        if (udfValue != null) {
                            break;
                        }
                    }
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            if (callbackNumber == null)
                callbackNumber = "";

            loadServiceNumbers();
    }

    /**
     * Uses the same row rule as handleCallbackNumbers, but for serviceNumber; this is the last
     * step of the chain and starts no further request.
     */
    private void handleServiceNumbers(JSONObject response) {
        JSONObject result = null;

        try {
            result = new JSONObject(response.getString("d"));
        }
        catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }

        try {
            String errorMsg = result.getString("ErrorMessage");

            String udfValue;
            JSONArray resultSet = result.getJSONArray("ResultSet");
            JSONObject row = null;
            int count = resultSet.length();

            if (count > 0) {
                for (int i = 0; i < count; ++i) {
                    row = resultSet.getJSONObject(i);
                    udfValue = row.getString("UDFValue");

                    udfValue = JsonDates.trimToNull(udfValue);
                    serviceNumber = udfValue;
                    if (udfValue != null) {
                        break;
                    }
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        if (serviceNumber == null)
            serviceNumber = "";
    }

    /**
     * These two expose requestType to RequestFragment as a plain object; setRequestKind casts it
     * back, so it accepts only a RequestType or null.
     */
    @Override
    protected Object getRequestKind() {
        return requestType;
    }

    @Override
    protected void setRequestKind(Object kind) {
        requestType = (RequestType) kind;
    }

    /**
     * Posts the xmit stored in AppState at login as a one-field JSON object; the reply is routed
     * to handleCallbackNumbers.
     */
    private void loadSiteGroupNumbers() {
        requestType = RequestType.SiteGroupCallBackNumbersForXmit;

        String path = "https://service.example/MobileAppService/MobileAppService.svc/SiteGroupCallBackNumbersForXmit?";
        String xmit = AppState.getInstance().getXmit();
        String jsonObject = toJsonObject(new String[]{ "xmit" }, new Object[]{ xmit });
        new PostTask().execute(jsonObject, path);

        progressView.setVisibility(View.VISIBLE);
    }

    private void loadServiceNumbers() {
        requestType = RequestType.ServicePhoneNumbersForXmit;

        String path = "https://service.example/MobileAppService/MobileAppService.svc/ServicePhoneNumbersForXmit?";
        String xmit = AppState.getInstance().getXmit();
        String jsonObject = toJsonObject(new String[]{ "xmit" }, new Object[]{ xmit });
        new PostTask().execute(jsonObject, path);

        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call. When no
     * app can handle it, an exception message containing "No Activity found" is replaced by a
     * plainer one before the toast.
     */
    private void dialNumber(String callBackNumber) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + callBackNumber));
            startActivity(intent);
        } catch (Exception e) {
            String error = e.getMessage();
            if (error != null) {
                if (error.toUpperCase().contains("NO ACTIVITY FOUND")) {
                    error = "This device does not support this function";
                }
            }

            Toast.makeText(getActivity(), "Call Back Error: " + error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The device number comes from AppState, where login stored it. The reply goes to
     * handleRequestResult through onResponse because requestType is still cancel or dispatch.
     */
    private void sendRequest(String eventCode, String finalComment) {
        AppState appState = AppState.getInstance();
        String deviceNum = Integer.toString(appState.getDevNum());

        ServiceRequest2 request = api.manualEventEntryStages(deviceNum, eventCode, finalComment);
        new PostTask().execute(request.json, request.url);

        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Request code 10 routes the dialog's result to onActivityResult, which sends the request only
     * on RESULT_OK.
     */
    private void showCommentDialog() {
        String commentDlgTitle = "Enter Comment";

        if (requestType == RequestType.DispatchRequest)
            commentDlgTitle = "Enter Dispatch Comment!";

        if (requestType == RequestType.CancelRequest)
            commentDlgTitle = "Enter Cancel Comment!";

        FragmentManager fm = getActivity().getSupportFragmentManager();

        // Launch Custom Dialog
        commentDialog = TextInputDialogFragment.newInstance(commentDlgTitle, "Please enter a comment:", "Send", "Cancel", true);
        commentDialog.setTargetFragment(ServiceCallFragment.this, 10);
        commentDialog.show(fm, "msa.comment");
    }

    /**
     * For code 10 the entered text gets a prefix and an event code chosen by request type; for
     * example, a dispatch with "smoke" sends "XCRD" and "Alarm Dispatch - Android MSA App: smoke".
     * The comment dialog is dismissed whether or not the user confirmed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String eventCode = null;
        String finalComment = null;

        // Result of the comment dialog
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK) {
                String clientComment = data.getStringExtra("com.msa.entered.text");
                finalComment = clientComment;

                if (requestType == RequestType.DispatchRequest)
                {
                    eventCode = "XCRD";
                    finalComment = "Alarm Dispatch - Android MSA App: " + clientComment;
                }

                if (requestType == RequestType.CancelRequest)
                {
                    eventCode = "XCRC";
                    finalComment = "Alarm Cancel - Android MSA App: " + clientComment;
                }

                sendRequest(eventCode, finalComment);
            }

            if (commentDialog != null) {
                commentDialog.dismiss();
                commentDialog = null;
            }
        }

        if (requestCode == errorRequestCode) { if (errorDialog != null) { errorDialog.dismiss(); errorDialog = null; }}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.service_calls_fragment, container, false);

        final Button callBackButton = (Button)v.findViewById(R.id.button_callback);
        final Button cancelRequestButton = (Button)v.findViewById(R.id.button_cancel_dispatch);
        final Button dispatchRequestButton = (Button)v.findViewById(R.id.button_dispatch);
        final Button callServiceButton = (Button)v.findViewById(R.id.button_call_service);

        progressView = v.findViewById(R.id.progressBar);
        progressView.setVisibility(View.INVISIBLE);

        callBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or missing callback number falls back to the fixed number below, so this
                // button always dials something.
                callbackNumber = JsonDates.trimToNull(callbackNumber);
                if (callbackNumber == null)
                    callbackNumber = "800-555-0100";

                dialNumber(callbackNumber);
            }
        });

        callServiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the callback button, a missing service number shows an error dialog
                // instead of dialing.
                serviceNumber = JsonDates.trimToNull(serviceNumber);
                if (serviceNumber == null) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    errorDialog = MessageButtonDialogFragment.newInstance("Call Service", "Could not locate service phone number", "OK");
                    errorDialog.setTargetFragment(ServiceCallFragment.this, errorRequestCode);
                    errorDialog.show(fm, "DIALOG_DEVICE_ON_TEST_RESPONSE");
                    return;
                }

                dialNumber(serviceNumber);
            }
        });

        cancelRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requestType is set before the dialog opens, since the dialog title and the later
                // event code are chosen from it.
                requestType = RequestType.CancelRequest;
                showCommentDialog();
            }
        });

        dispatchRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestType = RequestType.DispatchRequest;
                showCommentDialog();
            }
        });

        // The lookup starts after progressView is bound, because loadSiteGroupNumbers shows it.
        loadSiteGroupNumbers();
        return v;
    }
}
