/*
 * Shows a dialog listing the video events held in shared app state, and fetches a playable video
 * for whichever event is tapped. A tap builds a JSON body from that event's connection id, task
 * number and file name, and a background task posts it to the server's download endpoint. The
 * reply is then parsed on the main thread. When the inner "Error" field is "false", the returned
 * URL is stored in shared state and the viewer activity opens; otherwise a toast shows why.
 * onCreateDialog sets up the progress panel and event list that every later step uses.
 */
package app.noaction;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

import androidx.fragment.app.DialogFragment;

import com.calmetec.rrms.R;
import com.calmetec.rrms.VideoViewActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class VideoEventDialogFragment extends DialogFragment {
    /**
     * The same list the adapter displays, so a clicked row's position indexes straight into it.
     */
    private ArrayList events;
    private EventAdapter adapter;
    /**
     * Assigned in onCreateDialog; downloadVideo shows it and onDownloadResult hides it.
     */
    private View progressView;


    /**
     * Keys and values pair up by index into a body like {"CnxId":..,"taskNum":..,"EvFile":..},
     * posted to the base URL plus "VideofiedFileDownload?". The method returns at once, and the
     * outcome arrives later in onDownloadResult.
     */
    private void downloadVideo(String cnxId, String taskNum, String evFile)
    {
        String[] keys = {"CnxId", "taskNum", "EvFile"};
        Object[] values = {cnxId, taskNum, evFile};

        AppState appState = AppState.getInstance();
        VideoDownloadTask task = new VideoDownloadTask();
        String requestJson = buildRequestJson(keys, values);
        String downloadUrl = appState.getBaseUrl() + "VideofiedFileDownload?";
        // Passed as a String[] so that doInBackground can cast the parameters back
        task.execute(new String[]{requestJson, downloadUrl});

        // Showing the panel after execute is still in time, because onPostExecute is queued on the
        // main thread and cannot run before this handler returns.
        progressView.setVisibility(View.VISIBLE);
    }


    /*
        Construct a JSON string from the key-value lists
     */
    private String buildRequestJson(String[] keys, Object[] values)
    {
        // Each JSON call has its own try, so a pair that fails is skipped while the remaining
        // pairs are still written. The loop runs over keys.length, so values needs at least that
        // many entries.
        JSONStringer json = new JSONStringer();
        try {
            json.object();
        }
        catch (JSONException error) {
            error.printStackTrace();
        }

        for (int i=0, len = keys.length; i<len; i++)
        {
            try {
                json.key(keys[i]).value(values[i]);
            }
            catch (JSONException error) {
                error.printStackTrace();
            }
        }

        try {
            json.endObject();
        }
        catch (JSONException error) {
            error.printStackTrace();
        }

        return json.toString();
    }


    /*
        Post the JSON request to the server and read back the response
     */
    public class VideoDownloadTask extends AsyncTask
    {
        /**
         * params[0] is the JSON body and params[1] the URL. Any connection or stream failure
         * returns the empty string, which onResponse then fails to parse and reports as an error
         * toast.
         */
        protected String postRequest(String... params)
        {
            BufferedReader in;
            HttpURLConnection urlConnection;
            URL url;
            String data = "";

            String requestJson = params[0];
            String requestUrl = params[1];

            // Requests carrying AdvancedDetailsList have nested objects and lists written as quoted strings;
            // unescape the quotes and unquote those nested values
            String fixedJson = requestJson;
            if (requestJson.contains("AdvancedDetailsList"))
            {
                // Only values that are whole JSON texts are unquoted, so "X":"{\"a\":1}" becomes
                // "X":{"a":1}; other string values stay as they are.
                fixedJson = RequestFragment.unquoteEmbeddedJson(fixedJson);

            }

            try {
                url = new URL(requestUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Output must be enabled before getOutputStream, or no request body can be sent.
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");

                StringBuilder sb = new StringBuilder();
                OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                writer.write(fixedJson);
                // The body is flushed before getInputStream, which completes the request and waits
                // for the reply.
                writer.flush();

                in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line;
                // A read error keeps whatever was read so far
                try {
                    while ((line = in.readLine()) != null) {
                        // readLine strips line breaks, so a reply spread over several lines is
                        // joined into one string, which is harmless for JSON.
                        sb.append(line);
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                data = sb.toString();
                urlConnection.disconnect();
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            return data;
        }

        // Called after REST call completes
        protected void onResponse(String response)
        {
            try
            {
                // Parsing the empty string returned after a failed post throws here, so network
                // errors end in the failure branch with the parser's message.
                JSONObject responseObject = new JSONObject(response);
                onDownloadResult(responseObject, true, "");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                onDownloadResult(null, false, e.getMessage());
            }
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            // Runs off the main thread, so the blocking network call is allowed here.
            return postRequest((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            // Runs on the main thread, so onDownloadResult may touch views and show toasts.
            onResponse((String) result);
        }
    }


    /*
        When the video download completes
     */
    private void onDownloadResult(JSONObject response, Boolean success, String message)
    {
        // Hidden before branching, so the panel clears on both success and failure. Nothing more is
        // done once the dialog is gone.
        progressView.setVisibility(View.GONE);
        if (!isAdded())
            return;
        if (success)
            openVideoFromResponse(response);
        else
            Toast.makeText(getActivity(), "Error: "+message, Toast.LENGTH_LONG).show();
    }


    /*
        Extract the video URL and open the video viewer
     */
    private void openVideoFromResponse(JSONObject response)
    {
        try {
            // The "d" field carries the real result as JSON text and is parsed a second time. For
            // example, {"d":"{\"Error\":\"false\",\"FileURL\":\"u\"}"} yields an object whose
            // FileURL is "u".
            JSONObject responseContent = new JSONObject(response.getString("d"));

            // matches is a whole-string regex test, so only the exact text "false" counts as
            // success; "False" or "0" take the error branch.
            if (responseContent.getString("Error").matches("false"))
            {
                String videoUrl = responseContent.getString("FileURL");
                if (videoUrl != null)
                {
                    // The URL goes through shared state rather than the Intent, so the viewer
                    // activity reads it from AppState.
                    AppState.getInstance().setVideoUrl(videoUrl);
                    startActivity(new Intent(getActivity(), VideoViewActivity.class));
                }
                else
                    Toast.makeText(getActivity(), "Video not found", Toast.LENGTH_LONG).show();
            }
            else
            {
                String errorMessage = responseContent.getString("UserErrorMessage");
                Toast.makeText(getActivity(), "File download error: "+errorMessage, Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e)
        {
            Toast.makeText(getActivity(), "File download exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent because the AlertDialog supplies the container through
        // setView.
        View dialogView = inflater.inflate(R.layout.video_dlg_layout, null);

        progressView =  dialogView.findViewById(R.id.videoDlgProgressPanel);
        // INVISIBLE keeps the panel's space reserved until a download starts; onDownloadResult
        // later sets it to GONE.
        progressView.setVisibility(View.INVISIBLE);

        events = AppState.getInstance().getVideoEvents();
        ListView listView = (ListView) dialogView.findViewById(R.id.videoEventsList);
        adapter = new EventAdapter(getActivity(), R.layout.video_event_listitem, events);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Get data from selected video
                VideoEventItem item = (VideoEventItem)events.get(position);
                String taskNum = item.getTaskNum();
                String evFile = item.getEvFile();
                String cnxID = item.getCnxId();

                downloadVideo(cnxID, taskNum, evFile);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView)
                .setTitle("Select a Video Event")
                .setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }



    /*
        Lists the video events with their camera, description and date
     */
    private class EventAdapter extends ArrayAdapter
    {
        /**
         * The same list given to the super constructor, so getView and the base adapter see
         * identical contents.
         */
        private ArrayList items;

        public EventAdapter(Context context, int textViewResourceId, ArrayList items)
        {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            VideoEventItem currentItem;
            TextView cameraView;
            TextView descriptionView;
            TextView dateView;

            // A recycled row is reused as is, and a new one is inflated only when the list has
            // none to offer.
            if (view == null)
            {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                view = inflater.inflate(R.layout.video_event_listitem, null);
            }

            cameraView = (TextView) view.findViewById(R.id.videoEventCameraView);
            descriptionView = (TextView) view.findViewById(R.id.videoEventDescriptionView);
            dateView = (TextView) view.findViewById(R.id.videoEventDateView);

            currentItem = (VideoEventItem) items.get(position);
            // For a null entry the row keeps whatever text a recycled view already had.
            if (currentItem != null)
            {
                String evDate = null;

                if (dateView != null)
                {
                    evDate = currentItem.getDateTime();
                }
                // A missing date is shown as an empty string.
                dateView.setText(evDate != null ? evDate : "");

                String camNum = "Camera: ";
                if (cameraView != null)
                {
                    // A camera number of "3" gives "Camera: 3", and a null number gives just
                    // "Camera: ".
                    camNum = camNum + (currentItem.getCamNum() != null ? currentItem.getCamNum() : "");
                }
                cameraView.setText(camNum);

                String desc = "Description: ";
                if (descriptionView != null)
                {
                    // Same pattern as the camera line: a null description leaves only the
                    // "Description: " label.
                    desc = desc + (currentItem.getCamDesc() != null ? currentItem.getCamDesc() : "");
                }
                descriptionView.setText(desc);
            }
            return view;
        }
    }
}
