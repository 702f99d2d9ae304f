/*
 * Lists the event records for the account and event id held in AppState, and plays a record's
 * video when its row is tapped. Each request sets requestType, posts a JSON body through PostTask,
 * and shows the progress bar. onResponse hides the bar and uses requestType to pick a handler. The
 * list handler rebuilds the shared records list, which the adapter displays. The video handlers
 * store the returned URL in AppState before starting VideoViewActivity. onResume reloads the list
 * each time the screen returns.
 */
package app.noaction;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NavUtils;

import com.calmetec.rrms.R;
import com.calmetec.rrms.VideoViewActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventRecordsFragment extends RequestFragment {
    
    /**
     * requestType holds the kind of the most recent request. Each task puts back the kind of its
     * own request just before its response is routed, so overlapping requests keep theirs.
     */
    private enum RequestType {
        DownloadFile,
        EventRecordListForEventId,
        ImmixVideoGetURL,
        SiteDetail};
    private RequestType requestType;

    @Override
    protected Object getRequestKind() {
        return requestType;
    }

    /**
     * The cast means any kind handed back must be a RequestType or null, or it throws
     * ClassCastException.
     */
    @Override
    protected void setRequestKind(Object kind) {
        requestType = (RequestType) kind;
    }
    
    /**
     * Created in onCreateView and given to the adapter as the same instance, so clear and add here
     * change the rows once notifyDataSetChanged is called.
     */
    private ArrayList records = null;
    private EventRecordAdapter adapter;
    private ListView listView;
    private View progressView;

    private class EventRecordAdapter extends ArrayAdapter {
        
        
        /**
         * The same list object as the fragment's records field.
         */
        private ArrayList records;
        
        public EventRecordAdapter(Context context, int resource,
                ArrayList records) {
            super(context, resource, records);
            this.records = records;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            
            // Recycled rows keep their old text and icon state. That is why each field below is
            // set on every call: null text becomes "", and the icons are hidden first.
            if (v == null) {
                LayoutInflater vi = getActivity().getLayoutInflater();
                v = vi.inflate(R.layout.item_eventrecord, null);
            }
            
            // The list holds SignalInfo objects built in parseEventRecords.
            SignalInfo r = (SignalInfo)records.get(position);
            if (r != null) {
                TextView label = (TextView)v.findViewById(R.id.label);
                TextView description = (TextView)v.findViewById(R.id.description);
                ImageView iconView = (ImageView)v.findViewById(R.id.record_icon);
                ImageView disclosureView = (ImageView) v.findViewById(R.id.record_icon_disclosure); 
                
                // Any exception thrown while filling the row is swallowed, leaving the row partly
                // filled.
                try {
                    if (label != null) {
                        String s = r.getLabel();
                        if (s != null) {
                            label.setText(s);
                        } else {
                            label.setText("");
                        }
                    }
                    
                    if (description != null) {
                        String s = r.getDescription();
                        if (s != null) {
                            description.setText(s);
                        } else {
                            description.setText("");
                        }
                    }

                    // The value holds the video file path. The icons depend on this path being
                    // non-empty, not on the enabled flag set from HasVideo.
                    String fileUrl = r.getValue();
                    
                    // icons are only shown for records that have a video file
                    iconView.setVisibility(View.INVISIBLE);
                    disclosureView.setVisibility(View.INVISIBLE);
                    if ((fileUrl != null) && (fileUrl.length()>0)) {
                      iconView.setVisibility(View.VISIBLE);
                      disclosureView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                }
            }
            
            return v;
        }
    }
    
    private void loadEventRecords() {
      // The date pattern stored in AppState is sent as the date format, with " HH:mm:ss" added. A
      // pattern "X" becomes "X HH:mm:ss".
      String dateFormat = AppState.getInstance().getDatePattern();
      // Set before the task starts so that onResponse routes the reply to parseEventRecords.
      requestType = RequestType.EventRecordListForEventId;

      // Names and values are paired by position. The SureView account number goes out as
      // AccountNumber and the SureView event id as EventId.
      String [] parameterNames = { "AccountNumber", "EventId", "DateTimeFormatString"};
      Object [] parameterValues = { AppState.getInstance().getSureViewAccountNumber(), 
                                    AppState.getInstance().getSureViewEventId(), 
                                    dateFormat+" HH:mm:ss"};

      String url = AppState.getInstance().getBaseUrl()+"ImmixEventsRecordListForEventId?";
      PostTask task = new PostTask();
      // The task runs asynchronously. The progress bar shown after it stays up until onResponse
      // hides it.
      task.execute(toJsonObject(parameterNames, parameterValues), url);

      progressView.setVisibility(View.VISIBLE);
  }
    
    /**
     * Called from onResume, so every return to this screen fetches the list again.
     */
    private void reload() {
        loadEventRecords();
    }
    
    /**
     * Sends the row's file path as FileUNC. Only ReturnServerUrlYN is "Y", so the reply is
     * expected to carry a URL rather than file contents.
     */
    private void requestVideoUrl(String fileUnc) {
        requestType = RequestType.ImmixVideoGetURL;
      
        String [] parameterNames = { "FileUNC", "ReturnFileBytesYN", "ReturnFileBase64StringYN", "ReturnServerUrlYN"};
        Object [] parameterValues = { fileUnc, "N", "N", "Y" };
        String url = AppState.getInstance().getBaseUrl()+"ImmixVideoFromUNC?";
        PostTask task = new PostTask();
        task.execute(toJsonObject(parameterNames, parameterValues), url);
        progressView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Replaces the list with the ResultSet inside "d", which is a JSON string that has to be
     * parsed a second time. If "d" cannot be parsed, the list stays cleared (the adapter is told at
     * once) and the error is shown.
     */
    private void parseEventRecords(JSONObject results) {
        records.clear();
        adapter.notifyDataSetChanged();
        
        JSONObject d = null;
        try {
            d = new JSONObject(results.getString("d"));
        } catch (JSONException e1) {
            e1.printStackTrace();
            Toast.makeText(getActivity(), "Error: "+e1.getMessage(), Toast.LENGTH_LONG).show();
        }
    
        if (d != null) {
            try {
            // Each entry maps EventRecordIdStr to name, EventDateFormatted to label, EventTypeStr
            // to reference, EventDetails to description, VideoFilePath to value, VideoFileName to
            // tag, and HasVideo to enabled. The label and description show in the row, and the
            // value drives the icons and row taps.
            JSONArray array = d.getJSONArray("ResultSet");
                int resultSetCount = array.length();
                if (resultSetCount > 0) {
                    for (int i=0; i<resultSetCount; i++) {
                        JSONObject o = array.getJSONObject(i);
                        
                        SignalInfo record = new SignalInfo();
                        
                        String s = o.getString("EventRecordIdStr");
                        s = trimToNull(s);
                        record.setName(s);
                        
                        s = o.getString("EventDateFormatted");
                        s = trimToNull(s);
                        record.setLabel(s);
                        
                        s = o.getString("EventTypeStr");
                        s = trimToNull(s);
                        record.setReference(s);
                        
                        s = o.getString("EventDetails");
                        s = trimToNull(s);
                        record.setDescription(s);
                        
                        s = o.getString("VideoFilePath");
                        s = trimToNull(s);
                        record.setValue(s);  
                        
                        s = o.getString("VideoFileName");
                        s = trimToNull(s);
                        record.setTag(s);
                        record.setEnabled(o.getBoolean("HasVideo"));
                        
                        records.add(record);
                        
                    }
                }
            } catch (Exception ex) {
                ex.getMessage();
            }
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Reads FileURL from the reparsed "d" string and stores it in AppState before starting
     * VideoViewActivity, so the URL is in place when the activity starts. A missing key is
     * swallowed, and nothing opens.
     */
    private void handleDownloadResult(JSONObject results) {
        JSONObject d = null;
        try {
            d = new JSONObject(results.getString("d"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        if (d != null) {
            try {
                String url = d.getString("FileURL");
                AppState.getInstance().setVideoUrl(url);
                startActivity(new Intent(getActivity(), VideoViewActivity.class));
            } catch (Exception ex) {
            }
        }
        // Runs whether or not parsing succeeded.
        progressView.setVisibility(View.INVISIBLE);
    }

    /**
     * The Error flag picks the path. When it is false, FileURL is stored and the player opens.
     * When it is true, ErrorMessage is toasted. A missing key on either path is swallowed
     * silently.
     */
    private void handleVideoUrlResult(JSONObject results) {
        JSONObject d = null;
        try {
            d = new JSONObject(results.getString("d"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        if (d != null) {
            try {
                Boolean invokeError = d.getBoolean("Error");
                if (!invokeError) {
                    String url = d.getString("FileURL");
                    AppState.getInstance().setVideoUrl(url);
                    startActivity(new Intent(getActivity(), VideoViewActivity.class));
                } else {
                    String errorMsg = d.getString("ErrorMessage");
                    Toast.makeText(getActivity(), "Error: "+errorMsg, Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                ex.getMessage();
            }
        }
        progressView.setVisibility(View.INVISIBLE);
    }
    
    @Override
    protected void onResponse(JSONObject results, Boolean ok, String resultMsg) {
        // Hidden before dispatch, on both success and failure.
        progressView.setVisibility(View.GONE);

        // A failed request shows resultMsg whatever the request kind, and no handler runs.
        if (ok) {
            if (requestType == RequestType.EventRecordListForEventId) {
                parseEventRecords(results);
            } else if (requestType == RequestType.DownloadFile) {
                handleDownloadResult(results);
            } else if (requestType == RequestType.ImmixVideoGetURL) {
                handleVideoUrlResult(results);
            } else if (requestType == RequestType.DownloadFile) {
            }
        } else {
            Toast.makeText(getActivity(), "Error: "+resultMsg, Toast.LENGTH_LONG).show();
        }
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The Up arrow is shown only when the activity declares a parent activity.
        if (NavUtils.getParentActivityName(getActivity()) != null) {
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_eventrecords, parent, false);
        // The list and adapter are rebuilt each time the view is created, so any earlier rows are
        // dropped.
        records = new ArrayList();
        listView = (ListView)v.findViewById(R.id.eventrecord_listview);
        adapter = new EventRecordAdapter(getActivity(), R.layout.item_eventrecord, records);
        listView.setAdapter(adapter);
        progressView = v.findViewById(R.id.progress_bar);
        progressView.setVisibility(View.INVISIBLE);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                // Tapping a row with no video path does nothing. Only a non-empty path starts a
                // URL request.
                SignalInfo record = (SignalInfo)records.get(position);
                String value = record.getValue();
                if ((value != null) && (value.length()>0)) {
                  requestVideoUrl(value);
                }
            }
        });
        
        return v;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Home is reported as handled even when there is no parent to go to.
                if (NavUtils.getParentActivityName(getActivity()) != null) {
                    NavUtils.navigateUpFromSameTask(getActivity());
                }
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is fetched here rather than in onCreateView, so it also refreshes after
        // returning from the video player.
        reload();
    }
}
