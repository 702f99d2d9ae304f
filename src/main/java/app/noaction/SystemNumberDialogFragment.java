/*
 * Shows a list of transmitter codes for the current site and reports the tapped one to the target
 * fragment. onCreateDialog reads the show-all flag, binds an empty list to SystemAdapter and
 * starts FetchSystemsTask. That task POSTs the request JSON to its URL off the main thread and
 * returns the raw body. onPostExecute parses the body and passes it to onResponse, which drops it
 * if the fragment is detached and otherwise lets parseSystems refill the shared systems list. A
 * tap sends that row's code through sendSelection to the target's onActivityResult.
 */
package app.noaction;

import android.app.Activity;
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.calmetec.rrms.R;

public class SystemNumberDialogFragment extends DialogFragment {
    RequestBuilder api = RequestBuilder.getInstance();
    /**
     * One list instance is shared by the adapter, parseSystems and the click listener. It is
     * created in onCreateDialog, so both parsing and clicks need that method to have run first.
     */
    private ArrayList systems = null;
    private Boolean showAll = false;
    private SystemAdapter adapter;

    /**
     * When the All Systems row is chosen, its literal label is what arrives under this extra key.
     */
    private void sendSelection(int resultCode, String xmit) {
        Intent intent = new Intent();
        intent.putExtra("com.xmit.select", xmit);
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
    }

    public void loadSystems(){
        AppState appState = AppState.getInstance();
        // The site number is the only input. The request supplies the JSON and then the URL, which
        // doInBackground reads as params[0] and params[1].
        ServiceRequest2 request =api.deviceListStages(Integer.toString(appState.getSiteNum()));
        FetchSystemsTask task = new SystemNumberDialogFragment.FetchSystemsTask();
        task.execute(request.json, request.url);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The flag stays false when there are no arguments or reading them fails, so the extra row
        // appears only on an explicit true.
        if(getArguments() != null) {
            try {
                showAll = getArguments().getBoolean("com.all.systems.option");
            }
            catch (Exception e) {
                showAll = false;
            }
        }

        systems = new ArrayList();
        View view = getActivity().getLayoutInflater().inflate(R.layout.system_list_select,null);
        ListView listView = (ListView) view.findViewById(R.id.system_list);
        // The adapter holds this same list object, so later clear and add calls show once
        // notifyDataSetChanged runs.
        adapter = new SystemAdapter(getActivity(), R.layout.system_item, systems);
        listView.setAdapter(adapter);

        // Results arrive on a later main-thread pass, so the list stays empty until the response
        // is handled.
        loadSystems();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // pos indexes systems directly. With showAll, pos 0 is All Systems and server
                // record i sits at pos i+1, so a tap on pos 2 sends record 1.
                TestRecord rec = (TestRecord) systems.get(pos);

                sendSelection(Activity.RESULT_OK, rec.getState());
            }
        });


        return new AlertDialog.Builder(
                getActivity()).setView(view).setTitle("Select System Number")
                .setNegativeButton(android.R.string.cancel, null).create();
    }

    /**
     * Runs on the main thread. jsonObj is null only when responseOk is false. A response that
     * arrives after the dialog is gone is dropped.
     */
    private void onResponse(JSONObject jsonObj, Boolean responseOk, String errorMsg) {
        if (!isAdded()) {
            return;
        }
        if (responseOk) {
            parseSystems(jsonObj);
        }
        else {
            Toast.makeText(getActivity(),"Error: " + errorMsg, Toast.LENGTH_LONG).show();
        }
    }

    private void parseSystems(JSONObject response) {
        AppState appState = AppState.getInstance();

        // Clearing first keeps a repeated response from duplicating rows.
        systems.clear();

        // Added before the server rows so it always stays at position 0.
        if(showAll) {
            TestRecord rec = new TestRecord();
            rec.setState("All Systems");
            systems.add(rec);
        }

        // put response into json object
        JSONObject jObj = null;
        try {
            // The body holds a JSON string under "d" that is parsed a second time. If that parse
            // fails, a toast shows and the list keeps only the optional All Systems row.
            jObj = new JSONObject(response.getString("d"));
        } catch (JSONException e1) {
            e1.printStackTrace();
            Toast.makeText(getActivity(),"Error: " + e1.getMessage(), Toast.LENGTH_LONG).show();
            adapter.notifyDataSetChanged();
            return;
        }

        // load the result set
        try {

            boolean success = jObj.getBoolean("Success");
            String errorMsg = jObj.getString("ErrorMessage");
            // matches needs the whole message to equal the text. In that case the system count is
            // left unchanged and no rows are added. Any other failure still reads ResultSet.
            if (!success && errorMsg.matches("Invalid Session")) {
                // invalid session: no systems to add
            } else {
                JSONArray resultSet = jObj.getJSONArray("ResultSet");
                int numRecs = resultSet.length();
                // The stored count covers server records only: 3 records with showAll give 4 rows
                // but a count of 3.
                appState.setSystemCount(numRecs);
                if (numRecs > 0) {
                    for(int i=0; i<numRecs; i++) {
                        TestRecord rec = new TestRecord();
                        // trimToNull can give null, and the adapter then sets no text for that
                        // row.
                        rec.setState(JsonDates.trimToNull(resultSet.getJSONObject(i).getString("TransmitterCode")));
                        systems.add(rec);
                    }
                }
            }
        }catch (JSONException e) {
            // A missing key or bad record ends the loop, but rows added before it are kept and
            // still shown.
            e.printStackTrace();
        }

        adapter.notifyDataSetChanged();
    }

    public static SystemNumberDialogFragment newInstance(Boolean showSelectAll) {
        Bundle args = new Bundle();
        // Stored under the key that onCreateDialog reads back.
        args.putBoolean("com.all.systems.option", showSelectAll);
        SystemNumberDialogFragment fragment = new SystemNumberDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * An inner class, so onPostExecute can call onResponse on the owning fragment.
     */
    public class FetchSystemsTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            URL url;
            HttpURLConnection connection = null;
            String response = "", payload = params[0], site = params[1];

            // strip the escaped quotes around nested objects and arrays in advanced list payloads
            if (payload.contains("AdvancedDetailsList")){
                payload = RequestFragment.unquoteEmbeddedJson(payload);
            }

            try {
                // Create connection
                url = new URL(site);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");

                // The body is written in the platform default charset. The response lines are
                // joined with their line breaks dropped.
                OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
                wr.write(payload);
                wr.flush();

                // Read the response string
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = "";
                try {
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                response = sb.toString();

                connection.disconnect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {}

            return response;
        }

        @Override
        protected void onPostExecute(String result) { // Parse response
            try {
                // Runs on the main thread and parses only the outer object; the nested "d" string
                // is parsed in parseSystems.
                JSONObject jObj = new JSONObject(result);
                onResponse(jObj, true,"");
            } catch (JSONException e) {
                e.printStackTrace();
                onResponse(null, false, e.getMessage());
            }
        }
    }

    /**
     * items and systems are the same list object, passed in from onCreateDialog.
     */
    private class SystemAdapter extends ArrayAdapter {
        private ArrayList items;

        public SystemAdapter(Context context, int textViewResourceId,
                             ArrayList systems) {
            super(context, textViewResourceId, systems);
            this.items = systems;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row view when one is passed and inflates system_item only when
            // none is.
            View view = convertView;
            if (view == null) {
                LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                view = layoutInflater.inflate(R.layout.system_item, null);
            }

            TestRecord record = (TestRecord) items.get(position);
            if (record != null) {
                TextView textView = (TextView) view.findViewById(R.id.system_label);
                if (textView != null) {
                    String data =  record.getState();
                    // Codes that are null or the literal text "null" get no label text.
                    if (data != null && !data.matches("null")) {
                        textView.setText(data);
                    }
                }
            }
            return view;
        }
    }
}
