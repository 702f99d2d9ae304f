/*
 * Fragment screen that arms, disarms and reads the status of a remote site group for the account
 * held in AppState, sending RemoteCallTask requests built by RequestBuilder. Each action records
 * its request kind in pendingAction before starting its task, and onResponse dispatches the reply
 * on that kind. A successful arm or disarm posts a history comment whose reply starts a fresh
 * status read; an arm or disarm reply flagged Error reads the status at once. onCreateView binds
 * the view fields and then starts the first status request.
 */
package app.noaction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;
import com.calmetec.rrms.R;

public class PanelControlFragment extends RemoteFragment {

    private TextView resultText;
    private TextView statusText;
    private Button armButton;
    private Button disarmButton;
    private Button statusButton;
    private View progressView;
    private ImageView statusIcon;

    /**
     * This is set before each request's task is made. The task puts it back just before its
     * response reaches onResponse, which routes by it, so a later request can't take the reply.
     */
    private PanelAction pendingAction;

    /**
     * The group calls use this field, while sendComment calls RequestBuilder.getInstance() itself.
     */
    RequestBuilder api = RequestBuilder.getInstance();

    /**
     * Hook for RemoteFragment; it returns the current pendingAction, which is null before the
     * first request.
     */
    @Override
    protected Object getRequestKind() {
        return pendingAction;
    }

    /**
     * Stores the kind as given; null clears it, and anything that is not a PanelAction throws
     * ClassCastException.
     */
    @Override
    protected void setRequestKind(Object kind) {
        pendingAction = (PanelAction) kind;
    }

    private void sendComment(String message) {
        // Set before the task is built, the same order every request method here keeps.
        this.pendingAction = PanelAction.ManualEventHistoryComment;

        AppState appState = AppState.getInstance();
        RemoteCallTask remoteCallTask = new RemoteCallTask();

        // The comment goes out with the device number from AppState, not the account that the
        // group calls use.
        ServiceRequest2 request = RequestBuilder.getInstance().manualEventEntryStages(
                appState.getImmixDevNumStr(), "CustCmnt", message);
        remoteCallTask.execute(request.json, request.url);
    }

    private void requestStatus() {
        // The progress view stays visible until one of the JSON handlers hides it.
        this.progressView.setVisibility(View.VISIBLE);
        this.statusText.setText("Getting status...");

        this.pendingAction = PanelAction.GroupGet;

        AppState appState = AppState.getInstance();
        RemoteCallTask remoteCallTask = new RemoteCallTask();
        ServiceRequest2 request = this.api.immixGroupGetByXmit(appState.getImmixAccount());

        remoteCallTask.execute(request.json, request.url);
    }

    private void armSite() {
        this.progressView.setVisibility(View.VISIBLE);
        this.resultText.setText("Arming...");

        this.pendingAction = PanelAction.GroupArm;

        AppState appState = AppState.getInstance();
        RemoteCallTask remoteCallTask = new RemoteCallTask();
        ServiceRequest2 request = this.api.immixGroupArmByXmit(appState.getImmixAccount());

        remoteCallTask.execute(request.json, request.url);
    }

    private void disarmSite() {
        this.progressView.setVisibility(View.VISIBLE);
        this.resultText.setText("Disarming...");

        this.pendingAction = PanelAction.GroupDisarm;

        AppState appState = AppState.getInstance();
        RemoteCallTask remoteCallTask = new RemoteCallTask();
        ServiceRequest2 request = this.api.immixGroupDisarmByXmit(appState.getImmixAccount());

        remoteCallTask.execute(request.json, request.url);
    }

    private void handleArmResponse(JSONObject response) {
        this.progressView.setVisibility(View.INVISIBLE);
        try {
            // The reply's "d" field holds a JSON string, so it is parsed a second time to get the
            // result object.
            JSONObject jsonResult = new JSONObject(response.getString("d"));
            boolean isError = jsonResult.getBoolean("Error");
            String errorMessage = jsonResult.getString("ErrorMessage");
            String result = jsonResult.getString("StringDataResult");

            // The server's result text is shown whether or not Error is set.
            resultText.setText(result);

            // On error the status is read straight away. On success a history comment naming the
            // logged-in user is sent, and the status read follows from handleCommentResponse.
            if (isError) {
                requestStatus();
            } else {
                sendComment("Video site armed from Acme Android App - User " + AppState.getInstance().getUserLoginName());
            }
        } catch (JSONException e) {
            // A missing or mistyped field ends up here: the stack trace is printed, the rest of
            // the update is skipped and no follow-up request is made.
            e.printStackTrace();
        }
    }

    /**
     * Same flow as handleArmResponse, but on success it sends the disarm comment.
     */
    private void handleDisarmResponse(JSONObject response) {
        this.progressView.setVisibility(View.INVISIBLE);
        try {
            JSONObject jsonResult = new JSONObject(response.getString("d"));
            boolean isError = jsonResult.getBoolean("Error");
            String errorMessage = jsonResult.getString("ErrorMessage");
            String result = jsonResult.getString("StringDataResult");

            this.resultText.setText(result);

            if (isError) {
                requestStatus();
            } else {
                sendComment("Video site disarmed from Acme Android App - User " + AppState.getInstance().getUserLoginName());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleStatusResponse(JSONObject response) {
        this.progressView.setVisibility(View.INVISIBLE);
        try {
            JSONObject jsonResult = new JSONObject(response.getString("d"));
            // Success and ErrorMessage must both exist or the JSONException skips the update; only
            // Armed picks the text and icon.
            boolean isSuccess = jsonResult.getBoolean("Success");
            String message = jsonResult.getString("ErrorMessage");
            boolean isArmed = jsonResult.getBoolean("Armed");

            if (isArmed) {
                this.statusText.setText("Site is Armed");
                this.statusIcon.setImageResource(R.drawable.group_armed);
            } else {
                this.statusText.setText("Site is Disarmed");
                this.statusIcon.setImageResource(R.drawable.group_disarmed);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The content of the comment reply is not read; any successful comment call leads to a status
     * refresh.
     */
    private void handleCommentResponse(JSONObject response) {
        requestStatus();
    }

    @Override
    protected void onResponse(JSONObject response, Boolean calledOK, String message) {
        // Routing relies on pendingAction still naming the request this reply belongs to. A kind
        // with no branch here, such as null, drops the reply without any UI change.
        if (calledOK) {
            if (pendingAction == PanelAction.GroupGet) {
                handleStatusResponse(response);
            } else if (pendingAction == PanelAction.GroupArm) {
                handleArmResponse(response);
            } else if (pendingAction == PanelAction.GroupDisarm) {
                handleDisarmResponse(response);
            } else if (pendingAction == PanelAction.ManualEventHistoryComment) {
                handleCommentResponse(response);
            }
        } else {
            // Any failure shows its message in a long toast and starts no follow-up request.
            Toast.makeText(getActivity(), "Error: " + message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.panelcontrol_fragment, container, false);

        progressView = v.findViewById(R.id.panelcontrol_progress_bar);
        // Starts hidden; each request method shows it and the JSON handlers hide it again.
        progressView.setVisibility(View.INVISIBLE);

        this.statusIcon = (ImageView) v.findViewById(R.id.panelcontrol_status_icon);
        // The unknown icon stays until the first status reply picks the armed or disarmed icon.
        this.statusIcon.setImageResource(R.drawable.group_icon_unknown);

        this.statusText = (TextView) v.findViewById(R.id.main_panelcontrol_status);
        this.statusText.setText("");

        this.resultText = (TextView) v.findViewById(R.id.main_panelcontrol_result);
        this.resultText.setText("");

        TextView infoText = (TextView) v.findViewById(R.id.main_panelcontrol_info);

        AppState appState = AppState.getInstance();
        infoText.setText("Immix Panel Control: " + appState.getImmixAccount());

        // button5, button6 and button7 are arm, disarm and status, in that order.
        this.armButton = ((Button) v.findViewById(R.id.button5));
        this.disarmButton = ((Button) v.findViewById(R.id.button6));
        this.statusButton = ((Button) v.findViewById(R.id.button7));

        this.armButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                armSite();
            }
        });
        this.disarmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                disarmSite();
            }
        });
        this.statusButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                requestStatus();
            }
        });

        // Called last, so that every view field used by requestStatus and its handler is already
        // bound.
        requestStatus();

        return v;
    }

    /**
     * The request kinds that pendingAction can hold; onResponse compares against them by identity.
     */
    private enum PanelAction {
        GroupGet, GroupArm, GroupDisarm, ManualEventHistoryComment
    }
}
