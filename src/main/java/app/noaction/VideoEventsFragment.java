/*
 * Displays one alarm history entry from the host activity's intent as labeled lines and offers
 * buttons for related video, an image, SureView events or No Action. onCreate builds the lines;
 * onCreateView lists them and sets the flags that decide what the view button does. A press either
 * opens the SureView screen or sends a JSON POST, recording its kind in requestType so onResponse
 * can route the reply to parseVideoEvents or openVideoOrImage. Video URLs, SureView identifiers
 * and the event list are passed on through the AppState singleton.
 */
package app.noaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.calmetec.rrms.NoActionFromHistoryActivity;
import com.calmetec.rrms.R;
import com.calmetec.rrms.SureViewEventsActivity;
import com.calmetec.rrms.VideoViewActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoEventsFragment extends RequestFragment
{
    /**
     * Tags the request in flight so onResponse can route the reply; History and VoiceRecordingList
     * are accepted by onResponse but lead to no action there.
     */
    private enum RequestType
    {
        History,
        VoiceRecordingList,
        VideofiedRecordingList,
        SystemVVideoDownload
    }

    /**
     * Holds only the most recent request's type: each request method sets it just before sending,
     * and onResponse reads it when any reply arrives.
     */
    private RequestType requestType;
    /**
     * Filled once in onCreate and handed to the adapter in onCreateView, so onCreate must run
     * first; the entries are Strings although the list is raw-typed.
     */
    private ArrayList detailLines = null;
    private VideoEventAdapter eventAdapter;
    private View loadingView;
    String systemNum;
    String signalCode;
    String zone;
    String point;
    String signalStatus;
    String breakStyle;
    String taskNum;
    String videoReference;
    String sigFormat;
    String comment;
    String videoFile;
    Boolean showVideoEvents;
    Boolean showSureViewEvents;
    Boolean showUncVideo;
    Boolean hasVideo;
    String rawMessage;
    boolean noActionButton;

    // send request to get list of video events
    private void requestVideoEventList()
    {
        // The names and params arrays pair by index, so CnxID carries videoReference and TaskNum
        // carries taskNum; setting requestType first sends the reply to parseVideoEvents. The URL
        // is a fixed address, unlike requestSystemVideo, which builds its URL from AppState's base
        // URL.
        String url;
        String[] names;
        Object[] params;
        requestType = RequestType.VideofiedRecordingList;

        names = new String[]{"CnxID", "TaskNum"};
        url = "https://alarm-service.example/AnsweringService/AnsService.svc/VideofiedRecordingList?";
        params = new Object[]{videoReference, taskNum};

        PostTask task = new PostTask();
        task.execute(toJsonObject(names, params), url);
        loadingView.setVisibility(View.VISIBLE);
    }

    // send a request to get a video
    private void requestSystemVideo(String uncFilePath)
    {
        String url;
        String[] names;
        Object[] params;
        // Marks the request so onResponse sends the reply to openVideoOrImage; the file path is
        // the only parameter in the JSON body.
        requestType = RequestType.SystemVVideoDownload;

        names = new String[]{"uncFilePath"};
        params = new Object[]{uncFilePath};

        url = AppState.getInstance().getBaseUrl() + "SystemVVideoRequest?";

        PostTask task = new PostTask();
        task.execute(toJsonObject(names, params), url);
        loadingView.setVisibility(View.VISIBLE);
    }

    private void openVideoOrImage(JSONObject response)
    {
        JSONObject data = null;
        try {
            // The reply's "d" member is itself JSON text, so it is parsed a second time; if that
            // fails the method returns after logging, with no message shown to the user.
            data = new JSONObject(response.getString("d"));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        try
        {
            String url = data.getString("FileURL");
            if (url != null)
            {
                // Case-insensitive match anywhere in the URL. Image URLs go to an external viewer;
                // everything else plays in VideoViewActivity.
                if (url.toLowerCase().contains("jpg"))
                {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "image/*");
                    getActivity().startActivity(intent);
                }
                else
                {
                    // VideoViewActivity gets the URL through AppState rather than as an intent
                    // extra, so the URL has to be stored before the activity starts.
                    AppState.getInstance().setVideoUrl(url);
                    startActivity(new Intent(getActivity(), VideoViewActivity.class));
                }
            }
            else
            {
                // video does not exist
                Toast.makeText(getActivity(), "Video not found", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception ex)
        {
            return;
        }
    }

    // request the file named after "UNC=" in the raw message
    private void requestVideoFromUnc()
    {
        // Requires a non-null rawMessage. pos > 0 skips a match at index 0, so a raw message that
        // begins with "UNC=" sends no request. Everything from the marker to the end is kept: "EV
        // 12 UNC= clip.avi " gives "UNC= clip.avi ", and removing the marker and trimming yields
        // "clip.avi".
        int pos = rawMessage.indexOf("UNC=");
        if (pos > 0)
        {
            String uncFile = rawMessage.substring(pos);
            uncFile = uncFile.replace("UNC=", "").trim();
            requestSystemVideo(uncFile);
        }
    }

    private void onViewButtonPressed()
    {
        // Checked in a fixed order, and only the first true flag acts: an AV signal with a
        // SureView format sets both flags, and the video event list wins. The showUncVideo and
        // hasVideo branches take the same action.
        if (showVideoEvents)
        {
            prepareVideoEventQuery();
        }
        else if (showSureViewEvents)
        {
            openSureViewEvents();
        }
        else if (showUncVideo)
        {
            requestVideoFromUnc();
        }
        else if (hasVideo)
        {
            requestVideoFromUnc();
        }
    }

    private void prepareVideoEventQuery()
    {
        // Underscore is tried before space, and only the second piece is kept: "CAM_4411" becomes
        // "4411", "A B_C" splits on the underscore to "C", and "X_Y_Z" gives "Y". A reference with
        // no separator, or one that splits into a single piece, is sent unchanged. The field
        // itself is overwritten, so a second press splits the already shortened value.
        String[] vidRef = null;
        if (videoReference.contains("_"))
        {
            vidRef = videoReference.split("_");
        }
        else if (videoReference.contains(" "))
        {
            vidRef = videoReference.split(" ");
        }

        if ((vidRef != null) && (vidRef.length > 1))
        {
            videoReference = vidRef[1];
            videoReference = videoReference.trim();
        }

        // request the list of events
        requestVideoEventList();
    }

    private void openSureViewEvents()
    {
        Intent intent = new Intent(getActivity(), SureViewEventsActivity.class);
        // The SureView screen receives the system number as the SureView account number and the
        // file name as the SureView event id of AppState. Both are set before the activity starts.
        AppState.getInstance().setSureViewAccountNumber(systemNum);
        AppState.getInstance().setSureViewEventId(videoFile);
        startActivity(intent);
    }

    @Override
    protected void onResponse(JSONObject response, Boolean success, String message)
    {
        loadingView.setVisibility(View.GONE);

        if (success)
        {
            if (requestType == RequestType.History)
            {

            }
            else if (requestType == RequestType.VoiceRecordingList)
            {

            }
            else if (requestType == RequestType.VideofiedRecordingList)
            {
                parseVideoEvents(response);
            }
            else if (requestType == RequestType.SystemVVideoDownload)
            {
                openVideoOrImage(response);
            }
        }
        else
        {
            String err = "Error: " + message;
            Toast.makeText(getActivity(), err, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 10 matches the No Action button's startActivityForResult call; other codes,
        // and any result other than RESULT_OK, are ignored.
        if (requestCode == 10)
        {
            // came back from no action activity
            if (resultCode == Activity.RESULT_OK)
            {
                loadingView.setVisibility(View.VISIBLE);

                // allow a few seconds
                final Handler handler = new Handler();

                Runnable r = new Runnable()
                {
                    public void run()
                    {
                        // send a result back to the calling activity, unless the user has left it
                        loadingView.setVisibility(View.GONE);
                        if (!isAdded()) return;
                        Intent intent = new Intent();
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                };

                // After 3000 ms the runnable hides the loading view and then, only if the fragment
                // is still attached, returns RESULT_OK to the host activity and finishes it. The
                // no-argument Handler posts to the looper of the thread running this callback.
                handler.postDelayed(r, 3000);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // All values come from the host activity's intent, not from fragment arguments, and each
        // String extra is null when absent; the locals serve only to build the detail lines.
        systemNum = getActivity().getIntent().getStringExtra("Xmit");
        String histDate = getActivity().getIntent().getStringExtra("HistDate");
        String alarmNum = getActivity().getIntent().getStringExtra("AlarmNum");
        String taskInfo = getActivity().getIntent().getStringExtra("TaskInfo");
        rawMessage = getActivity().getIntent().getStringExtra("RawMessage");
        signalStatus = getActivity().getIntent().getStringExtra("SignalStatus");
        signalCode = getActivity().getIntent().getStringExtra("SignalCode");
        breakStyle = getActivity().getIntent().getStringExtra("BreakStyle");
        String signalCodeDesc = getActivity().getIntent().getStringExtra("SignalCodeDescription");
        String eventOpAct = getActivity().getIntent().getStringExtra("EventOpAct");
        zone = getActivity().getIntent().getStringExtra("Zone");
        point = getActivity().getIntent().getStringExtra("Point");
        String areaNum = getActivity().getIntent().getStringExtra("AreaNum");
        String areaDesc = getActivity().getIntent().getStringExtra("AreaDesc");
        String signalInfo = getActivity().getIntent().getStringExtra("SignalInfo");
        sigFormat = getActivity().getIntent().getStringExtra("SigFormat");
        String userName = getActivity().getIntent().getStringExtra("UserName");
        String phone = getActivity().getIntent().getStringExtra("Phone");
        comment = getActivity().getIntent().getStringExtra("Comment");
        String actionPlan = getActivity().getIntent().getStringExtra("ActionPlan");
        String fullClearFlag = getActivity().getIntent().getStringExtra("FullClearFlag");
        String scheduledDate = getActivity().getIntent().getStringExtra("ScheduledDate");
        String testAuthorization = getActivity().getIntent().getStringExtra("TestAuthorization");
        String testDetails = getActivity().getIntent().getStringExtra("TestDetails");
        String testEffDate = getActivity().getIntent().getStringExtra("TestEffDate");
        String testExpDate = getActivity().getIntent().getStringExtra("TestExpDate");
        taskNum = getActivity().getIntent().getStringExtra("TaskNum");
        videoReference = getActivity().getIntent().getStringExtra("VideoReference");
        String delayTime = getActivity().getIntent().getStringExtra("DelayTime");
        noActionButton = getActivity().getIntent().getBooleanExtra("NoActonButtonDisplayFlag", false);

        detailLines = new ArrayList();

        // Each extra that is present becomes one "Label: value" line in this fixed order; absent
        // extras leave no line, so an intent with no extras gives an empty list.
        if (systemNum != null) detailLines.add("System #: " + systemNum);
        if (histDate != null) detailLines.add("Date/Time: " + histDate);
        if (alarmNum != null) detailLines.add("Alarm #: " + alarmNum);
        if (taskInfo != null) detailLines.add("Task Info: " + taskInfo);
        if (rawMessage != null) detailLines.add("Raw Data: " + rawMessage);
        if (signalStatus != null) detailLines.add("Signal Status: " + signalStatus);
        if (signalCode != null) detailLines.add("Signal Code: " + signalCode);
        if (signalCodeDesc != null) detailLines.add("Signal Code Desc: " + signalCodeDesc);
        if (eventOpAct != null) detailLines.add("Event/Op Action: " + eventOpAct);
        if (zone != null) detailLines.add("Zone: " + zone);
        if (comment != null) detailLines.add("Comment: " + comment);

        // Area combines two extras: areaNum "3" with areaDesc "Garage" gives "3 - Garage", a
        // description alone stays as is, a number alone becomes the value, and with neither no
        // Area line is added.
        if (areaDesc != null)
        {
            if (areaNum != null) areaDesc = areaNum + " - " + areaDesc;
        }
        else areaDesc = areaNum;

        if (areaDesc != null) detailLines.add("Area: " + areaDesc);
        if (signalInfo != null) detailLines.add("Signal Info: " + signalInfo);
        if (sigFormat != null) detailLines.add("Signal Format: " + sigFormat);
        if (userName != null) detailLines.add("User Name: " + userName);
        if (phone != null) detailLines.add("Phone: " + phone);
        if (actionPlan != null) detailLines.add("Action Plan: " + actionPlan);
        if (delayTime != null) detailLines.add("Delay Time: " + delayTime);
        if (fullClearFlag != null) detailLines.add("Full Clear Step [Y/N]: " + fullClearFlag);
        if (scheduledDate != null) detailLines.add("Scheduled Date: " + scheduledDate);
        if (testAuthorization != null) detailLines.add("Authorization: " + testAuthorization);
        if (testDetails != null) detailLines.add("No Action Details: " + testDetails);
        if (testEffDate != null) detailLines.add("No Action Begin Date: " + testEffDate);
        if (testExpDate != null) detailLines.add("No Action End Date: " + testExpDate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View parent = inflater.inflate(R.layout.activity_history_from_home_page, container, false /* attachToRoot */);

        loadingView = parent.findViewById(R.id.progressLayout);
        // Starts INVISIBLE; the request methods later show it and the reply handlers hide it.
        loadingView.setVisibility(View.INVISIBLE);

        ListView lv = (ListView) parent.findViewById(R.id.history_from_home_list);
        Button btn = (Button) parent.findViewById(R.id.button_view_video);
        // Both buttons start hidden and are shown only by the checks below, so a record matching
        // none of them offers no buttons.
        btn.setVisibility(View.GONE);

        Button ctrlNoAction = (Button) parent.findViewById(R.id.button_view_no_action);
        ctrlNoAction.setVisibility(View.GONE);

        // Create an ArrayAdapter to contain the status lines
        eventAdapter = new VideoEventAdapter(getActivity(), R.layout.history_from_home_row, detailLines);

        lv.setAdapter(eventAdapter);

        // Reset each time the view is created, so they reflect only this record's checks; they are
        // Boolean objects and must be non-null before onViewButtonPressed unboxes them.
        showVideoEvents = false;
        showSureViewEvents = false;
        showUncVideo = false;
        hasVideo = false;

        if ((signalCode != null) && signalCode.equals("AV") && (taskNum != null) && (videoReference != null))
        {
            btn.setVisibility(View.VISIBLE);
            btn.setText("Press to view video events");
            showVideoEvents = true;
        }



        // For the comment "-e CLIP42 note", the upper-cased form starts with "-E", and the file
        // name is cut from the original trimmed comment, so its case is kept. Dropping two
        // characters and trimming gives "CLIP42 note"; line breaks become spaces, and text from
        // the first space on is dropped, leaving "CLIP42".
        if ((sigFormat != null) && sigFormat.equalsIgnoreCase("SureView"))
        {
            if ((comment != null) && comment.toUpperCase().trim().startsWith("-E"))
            {
                btn.setVisibility(View.VISIBLE);
                btn.setText("Press to view video events");
                showSureViewEvents = true;
                videoFile = comment.trim().substring(2).trim();
                videoFile = videoFile.replace("\r", " ").trim();
                videoFile = videoFile.replace("\n", " ").trim();

                int space = videoFile.indexOf(" ");
                if (space > 0) videoFile = videoFile.substring(0, space).trim();
            }
        }

        // These checks run in sequence, so when several match, the last one sets the button text
        // while every matched flag stays set.
        if ((signalCode != null) && (signalCode.equalsIgnoreCase("Video")
                || signalCode.equalsIgnoreCase("JPG") || signalCode.equalsIgnoreCase("VPARTIAL")))
        {
            if ((rawMessage != null) && rawMessage.contains("UNC="))
            {
                hasVideo = true;
                btn.setVisibility(View.VISIBLE);
                // The ".JPG" test is case-sensitive, so a raw message naming ".jpg" still shows
                // the video label.
                if (rawMessage.contains(".JPG")) btn.setText("Press to view image");
                else btn.setText("Press to view video");

            }
        }

        if (breakStyle == null) breakStyle = "";

        if (noActionButton)
        {
            // the user is allowed to set No Action from this window
            ctrlNoAction.setVisibility(View.VISIBLE);

            ctrlNoAction.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Passes the signal code and point to the No Action screen; request code 10 is
                    // what onActivityResult waits for.
                    Intent intent = new Intent(getActivity(), NoActionFromHistoryActivity.class);
                    intent.putExtra("com.rapidmobile.signal.code", signalCode);
                    intent.putExtra("com.rapidmobile.zone", point);

                    startActivityForResult(intent, 10);
                }
            });
        }

        btn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // call the click processor
                onViewButtonPressed();
            }
        });

        return parent;
    }

    /**
     * Renders each detail line into history_from_home_row, reusing a recycled row view when the
     * ListView supplies one.
     */
    private class VideoEventAdapter extends ArrayAdapter
    {
        private ArrayList items;

        public VideoEventAdapter(Context context, int textViewResourceId, ArrayList items)
        {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent)
        {
            View view = v;

            if (view == null)
            {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.history_from_home_row, null);
            }

            String val = (String) items.get(position);

            if (val != null)
            {
                TextView tv = view.findViewById(R.id.history_from_home_row_text);

                tv.setText(val);
            }

            return view;
        }
    }

    public void parseVideoEvents(JSONObject response)
    {
        loadingView.setVisibility(View.INVISIBLE);
        ArrayList<VideoEventItem> list = new ArrayList<>();

        try
        {
            JSONObject data = new JSONObject(response.getString("d"));
            // When Success is false the method ends with no message and no dialog.
            boolean success = data.getBoolean("Success");
            if (success)
            {
                JSONArray arr = data.getJSONArray("ResultSet");
                int count = arr.length();
                if (count > 0)
                {
                    // collect the events so the user can choose one
                    for (int i = 0; i < count; i++)
                    {
                        VideoEventItem item = new VideoEventItem();
                        // Each element must have all six keys, since getString throws on a missing
                        // one; that abandons the whole loop for the catch, so no list is stored
                        // and no dialog opens.
                        JSONObject ob = arr.getJSONObject(i);

                        String taskNum = ob.getString("TaskNum");
                        String camDesc = ob.getString("CamDesc");
                        String camNum = ob.getString("CamNum");
                        String dateTime = ob.getString("DateTime");
                        String evFile = ob.getString("EV_File");
                        String cnxId = ob.getString("Cnx_ID");

                        taskNum = trimToNull(taskNum);
                        camDesc = trimToNull(camDesc);
                        camNum = trimToNull(camNum);
                        dateTime = trimToNull(dateTime);
                        evFile = trimToNull(evFile);
                        cnxId = trimToNull(cnxId);

                        item.setTaskNum(taskNum);
                        item.setCamDesc(camDesc);
                        item.setCamNum(camNum);
                        item.setDateTime(dateTime);
                        item.setEvFile(evFile);
                        item.setCnxId(cnxId);

                        list.add(item);
                    }

                    // The list is stored in AppState before the dialog is created, and the dialog
                    // is built with no arguments; the string passed to show is its fragment tag.
                    AppState.getInstance().setVideoEvents(list);

                    // show a dialog box with the list of video events
                    FragmentManager manager = getActivity().getSupportFragmentManager();
                    VideoEventDialogFragment fragmentDialog = new VideoEventDialogFragment();
                    fragmentDialog.show(manager, "Select a Video Event");
                }
                else
                {
                    // An empty ResultSet clears any earlier event list from AppState before the
                    // message is shown.
                    AppState.getInstance().setVideoEvents(null);
                    String err = "Video Not Found" ;
                    Toast.makeText(getActivity(), err, Toast.LENGTH_LONG).show();
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            String err = "Video Error: " + e.getMessage();
            Toast.makeText(getActivity(), err, Toast.LENGTH_LONG).show();
        }
    }
}
