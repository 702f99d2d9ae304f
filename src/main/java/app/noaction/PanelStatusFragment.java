/*
 * Drives a remote alarm panel's status screen. When the view is created, it reads the panel
 * serial, phone number and SMS code from AppState and sends one of two connect requests. It then
 * polls every 3 seconds until the panel reports connected, and after that fetches the armed
 * status. Every call sets pendingRequest, builds a JSON body with toJsonObject and runs a
 * RemoteCallTask, and onResponse routes each reply by pendingRequest to a handler, many of which
 * start the next call. Dialog choices for arming, disarming and camera image or video come back
 * through onActivityResult keyed by request code, while cameraItems, selectedPosition, passcode
 * and videoFileId carry state between steps.
 */
package app.noaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.calmetec.rrms.R;
import com.calmetec.rrms.VideoViewActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends all of its calls through RemoteCallTask and toJsonObject, and reports results through the
 * onResponse override; the two request-kind overrides expose pendingRequest as an untyped value.
 */
public class PanelStatusFragment extends RemoteFragment {

	/**
	 * Names a call. Senders set pendingRequest before making their task, the task puts it back
	 * just before its reply arrives, and onResponse uses it to pick the handler.
	 */
	private enum PanelRequest {
		UDFValueList, 
			History,
			PanelGetLastConnectType,
			PCMSendPanelConnectRequest,
			PanelIsConnectedTask,
			PanelGetArmedStatus,
			PanelArm,
			PanelDisarm,
			GetImage,
			GetVideo,
			PanelIsDownloadingVideo,
			GetVideoClip,
			SMSSendPanelConnectRequest,
			SMSGetConnectResult
	}
	
	/**
	 * Shared singleton: loadCredentials reads the panel credentials from it, the video clip
	 * handler stores the clip URL in it, and onCreateView sets the hangup-pending flag on it.
	 */
	AppState appState = AppState.getInstance();
	
	/**
	 * Shown while connecting or fetching status, and left on screen after an SMS connect reply.
	 */
	private String defaultStatusMessage = "Connecting to Videofied " +
			" panel and retrieving status";
	/**
	 * Each dialog reference is kept only so onActivityResult can dismiss it when its result
	 * arrives, and it is nulled afterwards.
	 */
	private PromptDialog imageOrVideoDialog;
	private ArmingTypeDialogFragment stayOrAwayDialog;
	private PasscodeDialog passcodeDialog;
	/**
	 * Cleared to an empty string whenever the passcode dialog opens, filled from that dialog's
	 * result, and sent as UserCode by armPanel and disarmPanel.
	 */
	private String passcode;
	/**
	 * Set from StringDataResult of the live video reply, then sent as EV_File by both the download
	 * poll and the clip request.
	 */
	private String videoFileId;
	private View progressView;
	private PanelRequest pendingRequest;
	private ConfirmDialog messageDialog;
	/**
	 * Kept apart from the dialog request codes 0 to 3 so onActivityResult can tell the message
	 * dialog's result from the others.
	 */
	private int messageRequestCode = 100;
	
	/**
	 * Read from the launching intent in onCreate, defaulting to 0 when missing or unreadable.
	 */
	private int devNum = 0;
	private int siteNum = 0;
	
	private TextView statusText;
	private Button armButton;
	private Button disarmButton;
	private Button refreshButton;
	private ImageView panelImage;	
	private LinearLayout standardLayout;
	
	/**
	 * Each of the four areas has a name view, a layout that becomes visible once a name arrives,
	 * and a status view, plus the last parsed name and status strings. Those strings survive
	 * refreshes, so a key missing from a later reply keeps its earlier value on screen.
	 */
	private TextView area1NameView;
	private LinearLayout area1Layout;
	private TextView area1StatusView;
	private String area1Name;
	private String area1ArmStatus;
	
	private TextView area2NameView;
	private LinearLayout area2Layout;
	private TextView area2StatusView;
	private String area2Name;
	private String area2ArmStatus;
	
	private TextView area3NameView;
	private LinearLayout area3Layout;
	private TextView area3StatusView;
	private String area3Name;
	private String area3ArmStatus;
	
	private TextView area4NameView;
	private LinearLayout area4Layout;
	private TextView area4StatusView;
	private String area4Name;
	private String area4ArmStatus;
	
	/**
	 * The standard arm status drives the panel image and the colours of buttons and areas in
	 * handleArmedStatusResponse.
	 */
	private TextView standardStatusView;
	private String standardArmStatus;
	/**
	 * Created in onCreateView and handed to CameraAdapter as the same list, so clearing and adding
	 * here followed by notifyDataSetChanged is what refreshes the device list.
	 */
	private ArrayList cameraItems = null;
	private CameraAdapter cameraAdapter;
	/**
	 * Saved when a row is tapped and read later by requestImage and requestVideo, once the
	 * image-or-video prompt returns.
	 */
	private int selectedPosition;
	
	RequestBuilder api = RequestBuilder.getInstance();
	private int statusCount = 0;

	@Override
	protected Object getRequestKind() {
		// Returns the kind of the most recent call, which may be null before any call is sent.
		return pendingRequest;
	}

	@Override
	protected void setRequestKind(Object kind) {
		// Casts without checking, so any value other than a PanelRequest or null throws
		// ClassCastException.
		pendingRequest = (PanelRequest) kind;
	}

	/**
	 * First step of the PCM route: sends the panel serial, and handlePcmConnectResponse then
	 * starts connection polling unless the reply is "-1".
	 */
	private void sendPcmConnectRequest() {
		Log.e("MSA", "VideofiedPCMSendPanelConnectRequest");
		showStatus(defaultStatusMessage);
		progressView.setVisibility(View.VISIBLE);
		pendingRequest = PanelRequest.PCMSendPanelConnectRequest;
		// Field names and values are paired by index, so both arrays must stay the same length and
		// in the same order.
		String fieldNames[] = {"PanelSerNum"};
		Object fieldValues[] = { this.panelSerial };
		// Each endpoint URL is the base URL from AppState, followed by the method name and a
		// trailing "?".
		String url = AppState.getInstance().getBaseUrl() + "Videofied_PCMSendPanelConnectRequest?";
		RemoteCallTask task = new RemoteCallTask();
		// The task receives the JSON body first and the URL second.
		task.execute(new String[] { toJsonObject(fieldNames, fieldValues), url });
	}
	
	private String panelSerial;
	
	/**
	 * Asks whether the panel is connected. handleIsConnectedResponse calls this again after 3
	 * seconds for as long as the reply does not report a connection.
	 */
	private void checkPanelConnected() {
		Log.e("MSA", "VideofiedPanelIsConnectedTask");
		showStatus(defaultStatusMessage);
		progressView.setVisibility(View.VISIBLE);
		pendingRequest = PanelRequest.PanelIsConnectedTask;
		String fieldNames[] = {"PanelSerNum"};
		Object fieldValues[] = { this.panelSerial };
		String url = AppState.getInstance().getBaseUrl() + "Videofied_PanelIsConnectedTask?";
		RemoteCallTask task = new RemoteCallTask();
		task.execute(new String[] { toJsonObject(fieldNames, fieldValues), url });
	}

	/**
	 * Removes the cached image and video files from app-private storage before each media request.
	 * A missing file makes deleteFile return false, and any exception, such as one from a detached
	 * fragment, is ignored so the request still goes out.
	 */
	private void deleteCachedMedia() {
		try {
			getActivity().deleteFile("rapid.jpg");
		} catch (Exception e) { }
		try { 
			getActivity().deleteFile("rapid.mp4");
		} catch (Exception e) { }
	}
	
	/**
	 * Runs after the user picks image in the prompt. The camera number is the type field of the
	 * EventRecord at selectedPosition, so the list must not have shrunk below that index since the
	 * tap.
	 */
	private void requestImage() {
		deleteCachedMedia();
		String camNum = ((EventRecord) cameraItems.get(selectedPosition)).getType();
		showStatus("Requesting Image...");
		pendingRequest = PanelRequest.GetImage;
		progressView.setVisibility(View.VISIBLE);
		
		// The third field carries a log text built from the serial and camera number, for example
		// "… SerNum: 123 - CamNum: 2".
		String fieldNames[] = { "PanelSerNum", "CamNum", "logMessageEntryOptional" };
		String logMessage = "MSA Android: Videofied Panel SerNum: " 
				+ this.panelSerial + " - CamNum: " + camNum;
		Object fieldValues[] = { this.panelSerial, camNum, logMessage };		
		String url = AppState.getInstance().getBaseUrl() + "Videofied_GetLiveImageURL?";		
		RemoteCallTask task = new RemoteCallTask();
		task.execute(new String[] { toJsonObject(fieldNames, fieldValues), url });
		
	}
	
	/**
	 * Starts a live video capture. The reply yields a file id in handleVideoUrlResponse, which
	 * then begins polling the download with checkVideoDownload.
	 */
	private void requestVideo() {
		deleteCachedMedia();
		String camNum = ((EventRecord) cameraItems.get(selectedPosition)).getType();
		showStatus("Requesting Video...");
		pendingRequest = PanelRequest.GetVideo;
		progressView.setVisibility(View.VISIBLE);
		String fieldNames[] = {"PanelSerNum", "CamNum"};
		Object fieldValues[] = { this.panelSerial, camNum };
		String url = AppState.getInstance().getBaseUrl() + "Videofied_PanelSnapLiveVideo?";		
		RemoteCallTask task = new RemoteCallTask();
		task.execute(new String[] { toJsonObject(fieldNames, fieldValues), url });
	}
	
	/**
	 * Last step of the video flow, called once polling reports result "1". It sends a fixed
	 * TaskNum with the stored file id, and no panel serial.
	 */
	private void retrieveVideoClip() {
		deleteCachedMedia();
		showStatus("Retrieving Video...");		
		pendingRequest = PanelRequest.GetVideoClip;
		progressView.setVisibility(View.VISIBLE);
		String fieldNames[] = {"TaskNum", "EV_File"};
		Object fieldValues[] = { "100001", this.videoFileId };
		String url = AppState.getInstance().getBaseUrl() + "Videofied_PanelGetVideoClipURL?";		
		RemoteCallTask task = new RemoteCallTask();
		task.execute(new String[] { toJsonObject(fieldNames, fieldValues), url });
	}
	
	/**
	 * Reached only through the stay-or-away dialog, after a passcode has been entered. The reply
	 * is decoded in handleArmResponse, which shows a toast and does not refresh the status.
	 */
	private void armPanel(String mode) {
		// mode "1" arms away, "2" arms stay
		showStatus("Arming Panel");
		pendingRequest = PanelRequest.PanelArm;
		progressView.setVisibility(View.VISIBLE);
		String fieldNames[] = { "PanelSerNum", "Mode", "UserCode" };
		Object fieldValues[] = { this.panelSerial, mode, passcode };
		String url = AppState.getInstance().getBaseUrl() + "Videofied_PanelArm?";
		RemoteCallTask task = new RemoteCallTask();
		task.execute(new String[] { toJsonObject(fieldNames, fieldValues), url });
	}
	
	/**
	 * Called straight after the disarm passcode is entered. Its handler always follows up with
	 * fetchArmedStatus.
	 */
	private void disarmPanel() {
		showStatus("Disarming Panel...");
		pendingRequest=PanelRequest.PanelDisarm;
		progressView.setVisibility(View.VISIBLE);
		String fieldNames[] = { "PanelSerNum", "UserCode" };
		Object fieldValues[] = { this.panelSerial, passcode };
		String url = AppState.getInstance().getBaseUrl() + "Videofied_PanelDisarm?";
		RemoteCallTask task = new RemoteCallTask();
		task.execute(new String[] { toJsonObject(fieldNames, fieldValues), url });
	}

	/**
	 * Requests the full status list. It is called 3 seconds after a connection is confirmed, after
	 * every disarm reply, and by the refresh button.
	 */
	private void fetchArmedStatus() {
		showStatus(defaultStatusMessage);
		progressView.setVisibility(View.VISIBLE);
		pendingRequest = PanelRequest.PanelGetArmedStatus;
		String fieldNames[] = { "PanelSerNum" };
		Object fieldValues[] = { this.panelSerial };		
		String url = AppState.getInstance().getBaseUrl() + "Videofied_PanelGetArmedStatus?";
		RemoteCallTask task = new RemoteCallTask();
		task.execute(new String[] { toJsonObject(fieldNames, fieldValues), url });
	}

	/**
	 * Polls whether the panel has finished downloading the clip. While the result is "2", the
	 * handler calls this method again at once, with no delay.
	 */
	private void checkVideoDownload() {
		showStatus("Downloading video...");
		pendingRequest = PanelRequest.PanelIsDownloadingVideo;
		progressView.setVisibility(View.VISIBLE);
		String fieldNames[] = { "PanelSerNum", "EV_File" };
		Object fieldValues[] = { this.panelSerial, this.videoFileId};
		String url = AppState.getInstance().getBaseUrl() + "Videofied_PanelIsDownloadingVideo?";
		RemoteCallTask task = new RemoteCallTask();
		task.execute(new String[] { toJsonObject(fieldNames, fieldValues), url });
	}
	
	/**
	 * Targets this fragment with messageRequestCode, so pressing OK comes back through
	 * onActivityResult, which only dismisses the dialog.
	 */
	private void showMessage(String title, String message) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		this.messageDialog = ConfirmDialog.newInstance(title, message, "OK");
		this.messageDialog.setTargetFragment(PanelStatusFragment.this, messageRequestCode);
		this.messageDialog.show(fm, "DIALOG_POP_UP_MESSAGE_RESPONSE");
	}

	private String smsUserCode;
	
	private String phoneNumber;
	
	/**
	 * SMS route: sends the panel phone number and SMS user code, with no serial. Only the reply
	 * "444444" leads on to connection polling.
	 */
	private void sendSmsConnectRequest() {
		showStatus(defaultStatusMessage);
		progressView.setVisibility(View.VISIBLE);
		pendingRequest = PanelRequest.SMSSendPanelConnectRequest;
		String fieldNames[] = { "PanelPhoneNum", "SMSUserCode" };
		Object fieldValues[] = { this.phoneNumber, this.smsUserCode };
		String url = AppState.getInstance().getBaseUrl() + "Videofied_SMSSendPanelConnectRequest?";
		RemoteCallTask task = new RemoteCallTask();
		task.execute(new String[] { toJsonObject(fieldNames, fieldValues), url });
	}
		
	/**
	 * Runs once from onCreateView. For example, "pcm-1" (any case) takes the PCM route, and
	 * "0123456789" (ten characters after trimming) takes the SMS route. The length check counts
	 * characters of any kind. For any other value no request is sent, so the buttons stay hidden
	 * and only the refresh path remains, which becomes visible only after a status reply.
	 */
	private void loadCredentials() {
		panelSerial = appState.getVideofiedSerialNumber();
		phoneNumber = appState.getVideofiedSimNumber();
		smsUserCode = appState.getVideofiedSmsUserCode();
		// A null number becomes empty, so trim, toUpperCase and length below do not throw.
		if(phoneNumber == null)
			phoneNumber = "";
		phoneNumber = phoneNumber.trim();
		// Choose connect type from the panel phone field: PCM connect or SMS to a 10-digit number
		if(phoneNumber.toUpperCase().contains("PCM"))
			sendPcmConnectRequest();
		else if(phoneNumber.length() == 10)
			sendSmsConnectRequest();
	}
	
	@Override
	protected void onResponse(JSONObject response, Boolean success, String error) {
		// A failed call only shows a toast with the error text, and no handler runs.
		if(success) {
			// success
			PanelRequest request = pendingRequest;
			// Replies carry no tag of their own. They are routed by pendingRequest, which each
			// task sets back to its own call just before its reply arrives here.
			if(request == PanelRequest.PCMSendPanelConnectRequest) {
				handlePcmConnectResponse(response);
			} else if (request == PanelRequest.PanelIsConnectedTask) {
				handleIsConnectedResponse(response);				
			} else if (request == PanelRequest.PanelGetArmedStatus) {
				handleArmedStatusResponse(response);
			} else if (request == PanelRequest.PanelArm) {
				handleArmResponse(response);
			} else if (request == PanelRequest.PanelDisarm) {
				handleDisarmResponse(response);
			} else if (request == PanelRequest.GetImage) {
				handleImageResponse(response);
			} else if (request == PanelRequest.GetVideo) {
				handleVideoUrlResponse(response);
			} else if (request == PanelRequest.GetVideoClip) {
				handleVideoClipResponse(response);
			} else if (request == PanelRequest.PanelIsDownloadingVideo) {
				handleDownloadingVideoResponse(response);
			} else if(request == PanelRequest.SMSSendPanelConnectRequest) {
				handleSmsConnectResponse(response);
			}
		} else {
			// Failure
			Toast.makeText(getActivity(), "Error: " + error, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * The "d" value is itself a JSON string and is parsed a second time. Error must be exactly
	 * "false", since matches tests the whole string, so "False" takes the error branch. On success
	 * the image URL opens in whatever app handles ACTION_VIEW, and any exception, including a
	 * missing key or no app to open the URL, ends in the catch toast.
	 */
	private void handleImageResponse(JSONObject response) {
		progressView.setVisibility(View.INVISIBLE);
		try {
	        JSONObject json = new JSONObject(response.getString("d"));
	        String error = json.getString("Error");
	        if (error.matches("false")) {
	        	String imageUrl = json.getString("FileURL");
				if (imageUrl != null) {					
					Intent browseIntent = new Intent(Intent.ACTION_VIEW);
					browseIntent.setData(Uri.parse(imageUrl));
					startActivity(browseIntent);
				} else
					Toast.makeText(getActivity(), "Video not found", Toast.LENGTH_LONG).show();
			} else {
				String detailMessage = json.getString("UserErrorMessage");
				Toast.makeText(getActivity(), "File download error: " + detailMessage, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), "File download exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Stores the file id and chains straight into download polling. On a parse error it only hides
	 * the progress view, so the video flow stops without a message.
	 */
	private void handleVideoUrlResponse(JSONObject response) {
		showStatus("");
		try {
	        JSONObject serverResponse = new JSONObject(response.getString("d"));
	        videoFileId = serverResponse.getString("StringDataResult");
			progressView.setVisibility(View.INVISIBLE);
			checkVideoDownload();
	    } catch (JSONException e) { 
	    	e.printStackTrace(); 
			progressView.setVisibility(View.INVISIBLE);	
	    }
	}

	/**
	 * On success, stores the clip URL in AppState and then starts VideoViewActivity. The Error
	 * check is the same exact "false" match as for images.
	 */
	private void handleVideoClipResponse(JSONObject response) {
		showStatus("");
		progressView.setVisibility(View.INVISIBLE);
		try {
	        JSONObject json = new JSONObject(response.getString("d"));
	        String error = json.getString("Error");
	        if (error.matches("false")) {
	        	String videoUrl = json.getString("FileURL");
				if (videoUrl != null) {
					AppState.getInstance().setVideoUrl(videoUrl);
					startActivity(new Intent(getActivity(), VideoViewActivity.class));

				} else
					Toast.makeText(getActivity(), "Video not found", Toast.LENGTH_LONG).show();
			} else {
				String detailMessage = json.getString("UserErrorMessage");
				Toast.makeText(getActivity(), "File download error: " + detailMessage, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), "File download exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only an exact "-1" counts as a connect error. A parse failure leaves connectError false, so
	 * polling with checkPanelConnected still starts.
	 */
	private void handlePcmConnectResponse(JSONObject response) {
		showStatus("");
		progressView.setVisibility(View.INVISIBLE);
		Boolean connectError = false;
		try {
			        JSONObject serverResponse = new JSONObject(response.getString("d"));
			        String statusMessage = serverResponse.getString("StringDataResult");
			        if(statusMessage.matches("-1"))
			        	connectError = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(connectError)
			Toast.makeText(getActivity(), "Panel connect request error.", Toast.LENGTH_LONG).show();			
		else
			checkPanelConnected();
	}

	
	/**
	 * Decodes replies shaped like "code - text". For example, "2 - ok" is upper-cased, cut before
	 * the first dash to "2 ", trimmed to "2" and parsed as 2, which shows "Arm Command Accepted".
	 * Codes 1 and 3 to 12 show "Arm Failure" with their reason, and any other number shows "Error
	 * / Unknown Error".
	 */
	private void handleArmResponse(JSONObject response) {
		showStatus("");
		progressView.setVisibility(View.INVISIBLE);
		String resultText = "";
		try {
			        JSONObject serverResponse = new JSONObject(response.getString("d"));
			        String statusMessage = serverResponse.getString("StringDataResult");			        
			        statusMessage = statusMessage.toUpperCase(Locale.US);
			        // With no dash, indexOf returns -1 and substring throws. A leading dash, as in
			        // "-1", leaves an empty string that parseInt rejects. Both cases end in the
			        // catch toast.
			        int dashIndex = statusMessage.indexOf("-");
			        resultText = statusMessage.substring(0, dashIndex) ;
			        if(resultText != null)
			        	resultText = resultText.trim();
			        int code = Integer.parseInt(resultText);			        
			        String actionMessage = "Arm Failure";
			        if(code == 1)
			        	resultText = "Not Connected!";
			        else if (code == 2) {
			        	resultText = "System is Currently Arming.";
			        	actionMessage = "Arm Command Accepted";
			        } else if (code == 3)
			        	resultText = "Invalid Command!";
			        else if (code == 4)
			        	resultText = "Syntax Error!";
			        else if (code == 5)
			        	resultText = "Incorrect User Code!";
			        else if (code == 6)
			        	resultText = "User Code Not Authorized!";
			        else if (code == 7)
			        	resultText = "Partition Incompatibility - Not Configured!";
			        else if (code == 8)
			        	resultText = "Panel is already armed!";
			        else if (code == 9)
			        	resultText = "Out of Time Range!";
			        else if (code == 10)
			        	resultText = "Special Mode Not Configured!";
			        else if (code == 11)
			        	resultText = "Invalid Code!";
			        else if (code == 12)
			        	resultText = "Unknown Error!";
			        else {
			        	resultText = "Unknown Error";
			        	actionMessage = "Error";
			        }
			        Toast.makeText(getActivity(), actionMessage + "\r\n" + resultText, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Error\r\n" + e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same "code - text" parsing as handleArmResponse, where only code 2 counts as
	 * success.
	 */
	private void handleDisarmResponse(JSONObject response) {
		showStatus("");
		progressView.setVisibility(View.INVISIBLE);
		String codeText = "";
		String disarmMessage = "";
		try {
			        JSONObject serverResponse = new JSONObject(response.getString("d"));
			        String statusMessage = serverResponse.getString("StringDataResult");			        
			        statusMessage = statusMessage.toUpperCase(Locale.US);
			        int dashIndex = statusMessage.indexOf("-");
			        codeText = statusMessage.substring(0, dashIndex) ;
			        if(codeText != null)
			        	codeText = codeText.trim();
			        int code = Integer.parseInt(codeText);
			        String msg = "Disarm Failure";
			        if(code == 1)
			        	disarmMessage = "Not Connected!";
			        else if (code == 2) {
			        	disarmMessage = "Panel Disarmed Successfully.";
			        	msg = "Disarm Success";
			        } else if (code == 3)
			        	disarmMessage = "Invalid Command!";
			        else if (code == 4)
			        	disarmMessage = "Syntax Error!";
			        else if (code == 5)
			        	disarmMessage = "Incorrect User Code!";
			        else if (code == 6)
			        	disarmMessage = "User Code Not Authorized!";
			        else if (code == 7)
			        	disarmMessage = "Parition Incompatibility - Not Configured!";
			        else if (code == 8)
			        	disarmMessage = "Panel is already disarmed!";
			        else if (code == 9)
			        	disarmMessage =  "Out of Time Range!";
			        else if (code == 10)
			        	disarmMessage =  "Special Mode Not Configured!";
			        else if (code == 11)
			        	disarmMessage =  "Invalid Code!";
			        else if (code == 12)
			        	disarmMessage =  "Unknown Error!";
			        else {
			        	msg = null;
			        	disarmMessage = null;
			        }
			        Toast.makeText(getActivity(), msg + "\r\n" + disarmMessage, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Error\r\n" + e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		// Sits outside the try block, so the status is refreshed after every disarm reply,
		// including one that failed to parse.
		this.fetchArmedStatus();
	}

	/**
	 * Parses the comma-separated "Key:Value" status list into the area states
	 * and the device rows, then updates the panel display.
	 * @param response
	 */
	private void handleArmedStatusResponse(JSONObject response) {

		// Armed states paint the area backgrounds with panelBg, while disarmed uses statusColor.
		// Text colour is the same in every state.
		int panelBg = ContextCompat.getColor(getActivity(), R.color.panel_armed_background);
		int statusTextColor = ContextCompat.getColor(getActivity(), R.color.panel_status_text);
		int statusColor = ContextCompat.getColor(getActivity(), R.color.panel_disarmed_background);
				
		// Hide progress display
		showStatus("");
		progressView.setVisibility(View.INVISIBLE);
		standardLayout.setVisibility(View.VISIBLE);
		
		refreshButton.setVisibility(View.VISIBLE);
		
		// Each reply rebuilds the device list from scratch. The area and standard fields are not
		// cleared.
		cameraItems.clear();
		
		try {
			        // Unlike the other handlers, "d" is read as plain text rather than nested
			        // JSON. Quotes are stripped and the rest is split on commas into "Key:Value"
			        // items.
			        String cmdResult = response.getString("d");
			        String currentItem;
			        cmdResult = cmdResult.replace("\"", "");
					List<String> itemList = new ArrayList<String>(Arrays.asList(cmdResult.split(",")));
					if(itemList.size() < 1)
						showStatus("No Camera List");
					for(String listItem : itemList) {
						// Keys match as upper-case substrings, so "Area1Name: Front" sets
						// area1Name to "Front". When several items match, the later one wins.
						currentItem = listItem.toUpperCase();
						if(currentItem.contains("AREA1ARMSTATUS"))
							area1ArmStatus = parseValue(listItem);
						if(currentItem.contains("AREA1NAME"))
							area1Name = parseValue(listItem);
						if(currentItem.contains("AREA2ARMSTATUS"))
							area2ArmStatus = parseValue(listItem);
						if(currentItem.contains("AREA2NAME"))
							area2Name = parseValue(listItem);
						if(currentItem.contains("AREA3ARMSTATUS"))
							area3ArmStatus = parseValue(listItem);
						if(currentItem.contains("AREA3NAME"))
							area3Name = parseValue(listItem);
						if(currentItem.contains("AREA4ARMSTATUS"))
							area4ArmStatus = parseValue(listItem);
						if(currentItem.contains("AREA4NAME"))
							area4Name = parseValue(listItem);
						if(currentItem.contains("STANDARDARMSTATUS"))
							standardArmStatus = parseValue(listItem);
					}
					
					// Device slots 0 to 25 are checked, 26 in all. For each slot, ten upper-case
					// keys are built and the whole item list is scanned again.
					for(int deviceCount = 0; deviceCount <= 25; deviceCount++) {
						Log.d("dev_name", Integer.toString(deviceCount));
						String anomalyText = String.format(Locale.US, "Device%dAnomalyField", deviceCount).toUpperCase();
						String armStatusText = String.format(Locale.US, "Device%dArmStatusField", deviceCount).toUpperCase();
						String byTypeIndexText = String.format(Locale.US, "Device%dByTypeIndexField", deviceCount).toUpperCase();
						String detectorIndexText = String.format(Locale.US, "Device%dDetectorIndexField", deviceCount).toUpperCase();
						String externalText = String.format(Locale.US, "Device%dExternalField", deviceCount).toUpperCase();
						String indexText = String.format(Locale.US, "Device%dIndexField", deviceCount).toUpperCase();
						String nameText = String.format(Locale.US, "Device%dNameField", deviceCount).toUpperCase();
						String perimetralText = String.format(Locale.US, "Device%dPerimetralField", deviceCount).toUpperCase();
						String serialText = String.format(Locale.US, "Device%dSerialNumField", deviceCount).toUpperCase();
						String typeText = String.format(Locale.US, "Device%dTypeField", deviceCount).toUpperCase();

						Iterator<String> listIterator = itemList.iterator();
						String deviceName = null;
						String armStatus = null;
						String details = null;
						String anomaly = null;
						String byTypeIndex = null;
						String detectorIndex = null;
						String external = null;
						String index = null;
						String perimetral = null;
						String serial = null;
						String type = null;
						while (listIterator.hasNext()) {
						    String str = listIterator.next();
						    // The five digit checks run in order and the last match wins. For
						    // example, an anomaly of "15" first sets "Low Battery" and then
						    // "Detecting Motion". A value with none of the digits leaves details
						    // null.
						    if(str.toUpperCase().contains(anomalyText)) {
								anomaly = parseValue(str);
								if((anomaly != null) && anomaly.contains("1")) {
									details = "Low Battery";
								}
								if((anomaly != null) && anomaly.contains("2")) {
									details = "Tamper";
								}
								if((anomaly != null) && anomaly.contains("3")) {
									details = "Supervision";
								}
								if((anomaly != null) && anomaly.contains("4")) {
									details = "Radio Lost";
								}
								if((anomaly != null) && anomaly.contains("5")) {
									details = "Detecting Motion";
								}
							}
							if(str.toUpperCase().contains(armStatusText))
								armStatus = parseValue(str);
							if(str.toUpperCase().contains(byTypeIndexText))
								byTypeIndex = parseValue(str);
							if(str.toUpperCase().contains(detectorIndexText))
								detectorIndex = parseValue(str);
							if(str.toUpperCase().contains(externalText))
								external = parseValue(str);
							if(str.toUpperCase().contains(indexText))
								index = parseValue(str);
							if(str.toUpperCase().contains(nameText))
								deviceName = parseValue(str);
							if(str.toUpperCase().contains(perimetralText))
								perimetral = parseValue(str);
							if(str.toUpperCase().contains(serialText))
								serial = parseValue(str);
							if(str.toUpperCase().contains(typeText))
								type = parseValue(str);
						}
						// Only slots that have a name field become rows. Missing fields stay null
						// in the record.
						if(deviceName != null) {
							EventRecord cam = new EventRecord();
							cam.setAnomaly(anomaly);
							cam.setDetails(details);
							cam.setArmStatus(armStatus);
							cam.setByIndex(byTypeIndex);
							cam.setDetectorIndex(detectorIndex);
							cam.setExternal(external);
							cam.setIndex(index);
							cam.setDeviceName(deviceName);
							cam.setPerimetral(perimetral);
							cam.setSerialNum(serial);
							cam.setType(type);
							
							cameraItems.add(cam);
						}
					}					
					// Tells the list view that cameraItems has changed, so the rebuilt rows are
					// drawn.
					cameraAdapter.notifyDataSetChanged();							  
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// An area layout is shown once its name arrives and is not hidden again by this method.
		if(area1Name != null) {
			area1NameView.setText(area1Name);
			area1Layout.setVisibility(View.VISIBLE);
		}
		if(area1ArmStatus != null) {
			area1StatusView.setText(armStatusText(area1ArmStatus));
		}
		if(area2Name != null) {
			area2NameView.setText(area2Name);
			area2Layout.setVisibility(View.VISIBLE);
		}
		if(area2ArmStatus != null) {
			area2StatusView.setText(armStatusText(area2ArmStatus));
		}
		if(area3Name != null) {
			area3NameView.setText(area3Name);
			area3Layout.setVisibility(View.VISIBLE);
		}
		if(area3ArmStatus != null) {
			area3StatusView.setText(armStatusText(area3ArmStatus));
		}
		if(area4Name != null) {
			area4NameView.setText(area4Name);
			area4Layout.setVisibility(View.VISIBLE);
		}
		if(area4ArmStatus != null) {
			area4StatusView.setText(armStatusText(area4ArmStatus));
		}
		// The text from armStatusText decides the look. For example, code "2" gives "Armed -
		// Stay", which contains STAY. Code "0" gives "Disarmed", which contains DISARM but neither
		// STAY nor AWAY. Code "4" matches none, so the image and colours stay as they were.
		// Unmapped values pass through upper-cased and are tested as they are.
		if(standardArmStatus != null) {
			standardStatusView.setText(armStatusText(standardArmStatus));
			String armStatus = armStatusText(standardArmStatus).toUpperCase(Locale.US);
			if(armStatus.contains("STAY")) {
				panelImage.setImageResource(R.drawable.panel_armed_stay);
				armButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.arm_button_background));
				disarmButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.disarm_button_background));
				armButton.setTextColor(statusTextColor);
				disarmButton.setTextColor(statusTextColor);
				area1Layout.setBackgroundColor(panelBg);
				area2Layout.setBackgroundColor(panelBg);
				area3Layout.setBackgroundColor(panelBg);
				area4Layout.setBackgroundColor(panelBg);
				area1NameView.setTextColor(statusTextColor);
				area2NameView.setTextColor(statusTextColor);
				area3NameView.setTextColor(statusTextColor);
				area4NameView.setTextColor(statusTextColor);
				area1StatusView.setTextColor(statusTextColor);
				area2StatusView.setTextColor(statusTextColor);
				area3StatusView.setTextColor(statusTextColor);
				area4StatusView.setTextColor(statusTextColor);
			}
			if(armStatus.contains("AWAY")) {
				panelImage.setImageResource(R.drawable.panel_armed_away);
				armButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.arm_button_background));
				disarmButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.disarm_button_background));
				armButton.setTextColor(statusTextColor);
				disarmButton.setTextColor(statusTextColor);
				area1Layout.setBackgroundColor(panelBg);
				area2Layout.setBackgroundColor(panelBg);
				area3Layout.setBackgroundColor(panelBg);
				area4Layout.setBackgroundColor(panelBg);
				area1NameView.setTextColor(statusTextColor);
				area2NameView.setTextColor(statusTextColor);
				area3NameView.setTextColor(statusTextColor);
				area4NameView.setTextColor(statusTextColor);
				area1StatusView.setTextColor(statusTextColor);
				area2StatusView.setTextColor(statusTextColor);
				area3StatusView.setTextColor(statusTextColor);
				area4StatusView.setTextColor(statusTextColor);
			}
			if(armStatus.contains("DISARM")) {
				panelImage.setImageResource(R.drawable.panel_disarmed);
				armButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.arm_button_background));
				disarmButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.disarm_button_background));
				armButton.setTextColor(statusTextColor);
				disarmButton.setTextColor(statusTextColor);
				area1Layout.setBackgroundColor(statusColor);
				area2Layout.setBackgroundColor(statusColor);
				area3Layout.setBackgroundColor(statusColor);
				area4Layout.setBackgroundColor(statusColor);
				area1NameView.setTextColor(statusTextColor);
				area2NameView.setTextColor(statusTextColor);
				area3NameView.setTextColor(statusTextColor);
				area4NameView.setTextColor(statusTextColor);
				area1StatusView.setTextColor(statusTextColor);
				area2StatusView.setTextColor(statusTextColor);
				area3StatusView.setTextColor(statusTextColor);
				area4StatusView.setTextColor(statusTextColor);
			}
		}
	}

	/**
	 * The panel counts as connected when StringDataResult contains "100001". A parse failure
	 * counts as not connected, so polling continues.
	 */
	private void handleIsConnectedResponse(JSONObject response) {
		showStatus("");
		progressView.setVisibility(View.INVISIBLE);
		Boolean connected = false;
		try {
			        JSONObject serverResponse = new JSONObject(response.getString("d"));
			        String statusMessage = serverResponse.getString("StringDataResult");
			        if(statusMessage.contains("100001"))
			        	connected = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(connected) {
			// Pause 3 seconds, without holding the screen, then retrieve status
			statusText.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(isAdded())
						fetchArmedStatus();
				}
			}, 3000);
			// The arm and disarm buttons become visible only here, once a connection is confirmed.
			armButton.setVisibility(View.VISIBLE);
			disarmButton.setVisibility(View.VISIBLE);
		} else {
			// Pause 3 seconds, without holding the screen, then check connection status.
			// The check repeats with no retry limit until the panel reports connected, or until
			// the screen is gone.
			statusText.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(isAdded())
						checkPanelConnected();
				}
			}, 3000);
		}
	}
	
	/**
	 * The trimmed result decides the next step. "1" fetches the clip, "2" polls again at once, and
	 * "-1" or "3" show the status text and a message dialog. Any other value, or a parse error,
	 * ends the flow with the status cleared.
	 */
	private void handleDownloadingVideoResponse(JSONObject response) {
		showStatus("");
		progressView.setVisibility(View.INVISIBLE);
		String result = "";
		try {
			        JSONObject serverResponse = new JSONObject(response.getString("d"));
			        result = serverResponse.getString("StringDataResult");
			        if(result == null)
			        	result = "-1";
			        result = result.trim();
			        if(result.matches("-1")) {
			        	showStatus("Video download error.");
			        	showMessage("My Security Account", "Video download error");
			        }
			        if(result.matches("1")) {
			        	showStatus("Clip had been uploaded.");
			        	retrieveVideoClip();
			        }
			        if(result.matches("2")) {
			        	showStatus("Video still downloading.");
			        	checkVideoDownload();
			        }
			        if(result.matches("3")) {
			        	showStatus("Video download error.");
			        	showMessage("My Security Account", "Video download error. Camera not found");
			        }
		} catch (JSONException e) { 
			e.printStackTrace();
			progressView.setVisibility(View.INVISIBLE);
		}
		
	}

	/**
	 * A null response does nothing. Otherwise only an exact "444444" starts connection polling,
	 * and every other value shows the error toast. The default status text is left visible.
	 */
	private void handleSmsConnectResponse(JSONObject response) {
		showStatus(defaultStatusMessage);
		progressView.setVisibility(View.INVISIBLE);
		Boolean connectError = false;
		if(response != null)
			try {
					        JSONObject serverResponse = new JSONObject(response.getString("d"));
					        String statusMessage = serverResponse.getString("StringDataResult");
					        if(statusMessage.matches("444444"))
					        	checkPanelConnected();
					        else
					        	connectError = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		if(connectError)
			Toast.makeText(getActivity(), "SMS Panel connect request error.", Toast.LENGTH_LONG).show();
	}
	
	
	// UTIL ===================
	private void showStatus(String status) {
		// Null is treated as empty. An empty status hides the view with INVISIBLE, so the layout
		// keeps its space.
		if(status == null)
			status = "";
		statusText.setText(status);
		if(status.length() > 0)
			statusText.setVisibility(View.VISIBLE);
		else 
			statusText.setVisibility(View.INVISIBLE);
	}
	
	// Returns the trimmed value part of a "Key:Value" item, or null
	private String parseValue(String listItem) {
		String value = null;
		String items[] = listItem.split(":");
		if(items.length > 1) {
			value = items[1];
			value = trimToNull(value);
		}
		return value;
	}

	/**
	 * Maps the trimmed code to a label. "0" is Disarmed, "1" is Away, and both "2" and "3" are
	 * Stay. Null becomes an empty string, and any other code is returned trimmed and upper-cased.
	 */
	private String armStatusText(String statusCode) {
		String statusText = "";
		if(statusCode != null)
			statusText = statusCode.trim().toUpperCase(Locale.US);
		if(statusText.matches("0")) statusText = "Disarmed";
		if(statusText.matches("1")) statusText = "Armed - Away";
		if(statusText.matches("2")) statusText = "Armed - Stay";
		if(statusText.matches("3")) statusText = "Armed - Stay";
		if(statusText.matches("4")) statusText = "Armed External \ufffd perimeter only";
		return statusText;
	}

	/**
	 * Renders rows from the same list object as cameraItems, so changes to the fragment's list
	 * show up after notifyDataSetChanged.
	 */
	private class CameraAdapter extends ArrayAdapter {
		private ArrayList cameras;
		
		public CameraAdapter(Context context, 
				int textViewResourceId, ArrayList items) {
			super(context, textViewResourceId, items);
			cameras = items;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when one is given, and inflates a new row only when
			// convertView is null.
			View v = convertView;
			
			if (v == null) {
				LayoutInflater vi = 
					getActivity().getLayoutInflater();
				v = vi.inflate(R.layout.panel_status_desc_row, null);
			}
			EventRecord er = (EventRecord) cameras.get(position);
			if (er != null) {
				TextView top = (TextView) v.findViewById(R.id.cameraidentity);
				TextView bottom = (TextView) v.findViewById(R.id.cameradetails);
				
				// The top line shows getVideoFilePath, or an empty string when it is null. The
				// bottom line shows "Info: " plus the anomaly detail, or stays empty when there is
				// none.
				if (top != null)
					top.setText(er.getVideoFilePath() != null ? er.getVideoFilePath() : "");
				if (bottom != null) {
					String returnedMessage = "";
					String details = er.getDetails();
					if(details != null)
						returnedMessage = "Info: " + details;
					bottom.setText(returnedMessage);	
				}
			}
			return v;
		}
	
	}
	
	// =====================================
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{   
		// Any result other than OK dismisses whichever dialogs are still tracked and does nothing
		// else.
		if(resultCode != Activity.RESULT_OK) {
			if (imageOrVideoDialog != null) {
				imageOrVideoDialog.dismiss();
				imageOrVideoDialog = null;
			}
			
			if (stayOrAwayDialog != null) {
				stayOrAwayDialog.dismiss();
				stayOrAwayDialog = null;
			}
			
			if (passcodeDialog != null) {
				passcodeDialog.dismiss();
				passcodeDialog = null;
			}			
			return;
		}

		// Code 0 comes from the image-or-video prompt. Both extras are unboxed directly, so the
		// dialog must always set both; a missing extra throws NullPointerException.
		if (requestCode == 0) {
			Boolean returnGetImage = (Boolean) data.getSerializableExtra("com.msa.get.image");
			Boolean returnGetVideo = (Boolean) data.getSerializableExtra("com.msa.get.video");
				
			// Dismiss dialog
			if (imageOrVideoDialog != null) {
				imageOrVideoDialog.dismiss();
				imageOrVideoDialog = null;
			}
				
			if (returnGetImage) {
				requestImage();
			}
				
			if (returnGetVideo) {
				requestVideo();
			}
		}
		
		// Code 1 comes from the stay-or-away dialog. Stay sends mode "2" and away sends mode "1".
		if (requestCode == 1) {
			Boolean returnStay = (Boolean) data.getSerializableExtra("com.arm.stay");
			Boolean returnAway = (Boolean) data.getSerializableExtra("com.arm.away");
			// Dismiss dialog
			if (stayOrAwayDialog != null) {
				stayOrAwayDialog.dismiss();
				stayOrAwayDialog = null;
			}
			if(returnStay)
				armPanel("2");		
			if(returnAway)
				armPanel("1");		
		}

		// The arm path runs in order: passcode dialog, then stay-or-away dialog, then armPanel.
		// The passcode must be stored before the second dialog opens.
		if (requestCode == 2) {	// ARM
			// Dismiss dialog
			if (passcodeDialog != null) {
				passcodeDialog.dismiss();
				passcodeDialog = null;
			}
			passcode = data.getStringExtra("com.msa.passcode");
			showStayOrAway();
		}
		
		// The disarm path needs no second choice, so it sends the request as soon as the passcode
		// arrives.
		if (requestCode == 3) {	// DISARM
			// Dismiss dialog
			if (passcodeDialog != null) {
				passcodeDialog.dismiss();
				passcodeDialog = null;
			}
			passcode = data.getStringExtra("com.msa.passcode");
			disarmPanel();
		}
		
		// Code 100 comes from the message dialog opened by showMessage, and only dismisses it.
		if(requestCode == messageRequestCode) {
			if (messageDialog != null) {
				messageDialog.dismiss();
				messageDialog = null;
			}
		}
	}

	
	// FRAGMENT METHODS =====================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Each read is wrapped separately, so a missing activity or intent still leaves both
		// numbers at 0.
		try {
			devNum = getActivity().getIntent().getIntExtra("DevNum", 0);
		} catch (Exception e) {
			devNum = 0;
		}
		try {
			siteNum = getActivity().getIntent().getIntExtra("SiteNum", 0);
		} catch (Exception e) {
			siteNum = 0;
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
		Bundle savedInstanceState) 
	{		
		// The starting state is an unknown panel image and hidden areas. The arm and disarm
		// buttons are GONE until a connection is confirmed, and refresh stays INVISIBLE until the
		// first status reply.
		View view = inflater.inflate(R.layout.panel_status_view, parent, false);
		// A fresh list is created each time the view is built, and the adapter made below wraps
		// this same list.
		cameraItems = new ArrayList();
		
		panelImage = (ImageView) view.findViewById(R.id.panelimage);
		panelImage.setImageResource(R.drawable.panel_state_unknown);
		standardLayout = (LinearLayout) view.findViewById(R.id.panelstandardarea);
		standardLayout.setVisibility(View.INVISIBLE);
		
		area1Layout = (LinearLayout) view.findViewById(R.id.panel_by_area_layout_1);
		area2Layout = (LinearLayout) view.findViewById(R.id.panel_by_area_layout_2);
		area3Layout = (LinearLayout) view.findViewById(R.id.panel_by_area_layout_3);
		area4Layout = (LinearLayout) view.findViewById(R.id.panel_by_area_layout_4);
		area1Layout.setVisibility(View.INVISIBLE);
		area2Layout.setVisibility(View.INVISIBLE);
		area3Layout.setVisibility(View.INVISIBLE);
		area4Layout.setVisibility(View.INVISIBLE);
		
		progressView = view.findViewById(R.id.status_connect_progress);
		progressView.setVisibility(View.INVISIBLE);
		statusText = (TextView) view.findViewById(R.id.status_text);
		armButton = (Button) view.findViewById(R.id.buttonarm);
		disarmButton = (Button) view.findViewById(R.id.buttondisarm);
		
		area1NameView = (TextView) view.findViewById(R.id.by_area_area_1_name);
		area1StatusView = (TextView) view.findViewById(R.id.by_area_area_1_arm_status);
		area2NameView = (TextView) view.findViewById(R.id.by_area_area_2_name);
		area2StatusView = (TextView) view.findViewById(R.id.by_area_area_2_arm_status);
		area3NameView = (TextView) view.findViewById(R.id.by_area_area_3_name);
		area3StatusView = (TextView) view.findViewById(R.id.by_area_area_3_arm_status);
		area4NameView = (TextView) view.findViewById(R.id.by_area_area_4_name);
		area4StatusView = (TextView) view.findViewById(R.id.by_area_area_4_arm_status);

		standardStatusView = (TextView) view.findViewById(R.id.panelstandardstatus);
		
		refreshButton = (Button) view.findViewById(R.id.buttonpanelrefresh);
		
		armButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPasscodeDialog(true);
			}
		});
		disarmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPasscodeDialog(false);
			}
		});
		
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchArmedStatus();
			}
		});
		
		armButton.setVisibility(View.GONE);
		disarmButton.setVisibility(View.GONE);
		refreshButton.setVisibility(View.INVISIBLE);
		
		
		ListView devicelist = (ListView) view.findViewById(R.id.playbacklist);
		devicelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parentView, View itemView, int position,
					long id) 
			{
				// The position is saved for requestImage and requestVideo, which run only after
				// the prompt returns.
				selectedPosition = position;
				String cameraName = ((EventRecord) cameraItems.get(selectedPosition)).getVideoFilePath();
				
				FragmentManager fm = getActivity().getSupportFragmentManager();
				
				imageOrVideoDialog = PromptDialog.newInstance(cameraName, "");
				// Request code 0 routes the prompt's choice to the image-or-video branch of
				// onActivityResult.
				imageOrVideoDialog.setTargetFragment(PanelStatusFragment.this, 0);
				imageOrVideoDialog.show(fm,"image.or.video");				

			}
		});
		
		cameraAdapter = new CameraAdapter(getActivity(),
				R.layout.panel_status_desc_row, cameraItems);
		devicelist.setAdapter(cameraAdapter);		
		
		// Network work starts only after every view and the adapter are bound, because the
		// response handlers write to them.
		loadCredentials();
		// Sets the hangup-pending flag in AppState each time the view is created.
		appState.setVideofiedHangupPending(true);
		
		return view;
	}

	/**
	 * Opened after an arm passcode. Request code 1 sends the stay or away choice back to
	 * onActivityResult.
	 */
	private void showStayOrAway() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		stayOrAwayDialog = new ArmingTypeDialogFragment();
		stayOrAwayDialog.setTargetFragment(PanelStatusFragment.this, 1);
		stayOrAwayDialog.show(fm,"stay.or.away");
		
	}

	/**
	 * Clears any earlier passcode before asking again. Request code 2 marks an arm and code 3 a
	 * disarm, and onActivityResult branches on them.
	 */
	private void showPasscodeDialog(Boolean forArm) {
		passcode = "";
		FragmentManager fm = getActivity().getSupportFragmentManager();
		passcodeDialog = new PasscodeDialog();
		if(forArm) { // arm
			passcodeDialog.setTargetFragment(PanelStatusFragment.this, 2);
			passcodeDialog.show(fm,"enter.passcode.arm");			
		} else { // disarm
			passcodeDialog.setTargetFragment(PanelStatusFragment.this, 3);
			passcodeDialog.show(fm,"enter.passcode.disarm");			
		}
	}
}
