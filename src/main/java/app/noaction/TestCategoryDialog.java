/*
 * Dialog that lists test categories and returns the one tapped to its target fragment. The list
 * comes from an app-wide cache when one is present. Otherwise a background POST fetches it, and
 * the reply is filtered by default duration against the login hour limit and then cached for later
 * dialogs. A spinner shows from creation until the list is filled or an error is shown. The chosen
 * code and description go back through the target's onActivityResult with RESULT_OK and the target
 * request code.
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

import com.calmetec.rrms.R;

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
import org.json.JSONStringer;

public class TestCategoryDialog extends DialogFragment {
    /**
     * Backing list shared by the adapter and the click handler. It is created in onCreateDialog
     * and refilled in place, so the adapter keeps the same list object.
     */
    private ArrayList categories = null;
    private CategoryAdapter adapter;
    private View loadingView; // spinner

    /**
     * Renders each AuthorityOption's description as one row.
     */
    private class CategoryAdapter extends ArrayAdapter {

        private ArrayList items;

        public CategoryAdapter(Context context, int textViewResourceId, ArrayList objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = getActivity().getLayoutInflater();
                v = vi.inflate(R.layout.test_category_list_row, null);
            }
            AuthorityOption o = (AuthorityOption) items.get(position);
            if (o != null) {
                TextView tt = (TextView) v.findViewById(R.id.test_category_list_view_row);
                String description = o.getDescription();
                if (description != null) {
                    tt.setText(description);
                }
            }
            return v;
        }
    }

    private void addCategory(String code, String description) {
        AuthorityOption category = new AuthorityOption();
        category.set(code, description);
        categories.add(category);
    }

    /**
     * Builds a flat JSON object pairing names[i] with values[i]; for example, names {"appNum"} and
     * values {"3"} give {"appNum":"3"}. values must be at least as long as names. Each step
     * catches its own JSONException, so a failing pair is logged and the remaining pairs are still
     * written.
     */
    private String buildJsonRequest(String[] names, Object[] values) {
        JSONStringer requestBuilder = new JSONStringer();
        try {
            requestBuilder = requestBuilder.object();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int ix = 0, count = names.length; ix < count; ix++) {
            try {
                requestBuilder = requestBuilder.key(names[ix]).value(values[ix]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            requestBuilder = requestBuilder.endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestBuilder.toString();
    }

    /**
     * The adapter is created before loadCategories because the cache path notifies it directly.
     * The cancel button has no listener, so it only closes the dialog and the target gets no
     * result.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        categories = new ArrayList();

        // inflate custom fragment layout with selection list
        final View v = getActivity().getLayoutInflater().inflate(R.layout.test_category_dialog_fragment, null); // View

        // return the selected category on item click
        ListView lv = (ListView) v.findViewById(R.id.test_category_list_view_id);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                // position indexes categories directly, because the list view shows that same
                // list.
                AuthorityOption category = (AuthorityOption) categories.get(position);
                String code = category.getCode();
                String description = category.getDescription();
                returnSelection(code, description, Activity.RESULT_OK);
            }
        });

        // Must be set before showProgress and loadCategories, since both change the spinner's
        // visibility.
        this.loadingView = v.findViewById(R.id.test_category_spinner);
        showProgress(); // while calling web

        // initialize ListView
        lv.setAdapter(adapter = new CategoryAdapter(getActivity(), R.layout.test_category_list_row, categories));

        loadCategories();

        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .setTitle("Select Test Type & Duration")
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * Sends appNum as the string "3" to TestCategoryListForAppNum on the app's base URL. The reply
     * reaches handleResponse on the main thread.
     */
    private void fetchCategories() {
        final String[] names = {"appNum"};
        final Object[] values = {"3"};
        AppState appState = AppState.getInstance();
        final String url = appState.getBaseUrl() + "TestCategoryListForAppNum?";
        CategoryFetchTask fetchTask = new CategoryFetchTask();
        String request = buildJsonRequest(names, values);
        fetchTask.execute(request, url);
    }

    /**
     * A null cache means the list was never loaded. An empty cached list counts as loaded and
     * shows an empty dialog without a new request. Cached entries are copied into new objects
     * rather than shared.
     */
    private void loadCategories() {
        AppState appState = AppState.getInstance();
        ArrayList saved = appState.getTestCategories();
        if (saved == null) {
            fetchCategories();
            return;
        }
        for (Object entry : saved) {
            AuthorityOption cached = (AuthorityOption) entry;
            String code = cached.getCode();
            String description = cached.getDescription();
            this.addCategory(code, description);
        }
        adapter.notifyDataSetChanged();
        hideProgress();
    }

    /**
     * Takes the JSON body and the URL as its two parameters, posts in the background and parses on
     * the main thread.
     */
    private class CategoryFetchTask extends AsyncTask<String, String, String> {
        /**
         * Returns the response body with line breaks removed. A bad URL or a connection failure
         * returns an empty string, which then fails JSON parsing and becomes an error toast.
         */
        protected String postRequest(String... parameters) {
            String serverResponse = "";

            try {
                String jsonRequest = parameters[0];
                String location = parameters[1];
                // When the body contains AdvancedDetailsList, values that hold JSON as strings are
                // turned into real JSON. For example, "x":"{\"a\":1}" becomes "x":{"a":1} after
                // the replacements run in this order. The category request never contains the
                // marker, so it is sent unchanged.
                if (jsonRequest.contains("AdvancedDetailsList")) { // unquote embedded JSON objects and arrays
                    jsonRequest = jsonRequest.replace("\\\"", "\""); // inner quotes (if any)
                    jsonRequest = jsonRequest.replace("\"{", "{");
                    jsonRequest = jsonRequest.replace("}\"", "}");
                    jsonRequest = jsonRequest.replace("\"[", "[");
                    jsonRequest = jsonRequest.replace("]\"", "]");
                }
                URL url = new URL(location);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");

                OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                wr.write(jsonRequest);
                wr.flush();

                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder buffer = new StringBuilder();
                String line = "";

                try {
                    while ((line = in.readLine()) != null) {
                        buffer.append(line);
                    }
                } catch (IOException e) {
                    // A read error keeps the lines already read, and those are returned as the
                    // response.
                    e.printStackTrace();
                }

                serverResponse = buffer.toString();
                urlConnection.disconnect();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                // connection failures yield an empty response
            }
            return serverResponse;
        }

        /**
         * Turns the raw body into a JSONObject. Any parse failure, including an empty body, is
         * reported as an error with the parser's message.
         */
        protected void deliverResult(String response) {
            JSONObject jobj;
            try {
                jobj = new JSONObject(response);
                handleResponse(jobj, true, "");
            } catch (JSONException e) {
                e.printStackTrace();
                handleResponse(null, false, e.getMessage());
            }
        }

        @Override
        protected String doInBackground(String... parameters) {
            return postRequest(parameters);
        }

        @Override
        protected void onPostExecute(String response) {
            deliverResult(response);
        }
    }

    private void handleResponse(JSONObject jobj, Boolean success, String fault) {
        if (success) {
            parseCategories(jobj);
        } else if (isAdded()) { // a dialog cancelled while fetching has no activity to show it
            String msg = "Error: " + fault;
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
            hideProgress();
        }
    }

    private void parseCategories(JSONObject jobj) {
        AppState appState = AppState.getInstance();
        // Hour limit read from the app state each time, so a changed limit applies to the next
        // fetch. Cached lists are not filtered again.
        int maxHours = appState.getMaxHoursLogin();
        // Minutes allowed per category: maxHours hours. For example, maxHours 2 gives 120, so
        // only categories with DefaultMinutes from 1 to 120 are listed.
        int maxMinutes = maxHours * 60;

        categories.clear();
        JSONObject result = null;
        try {
            // "d" holds the result as a JSON string, so it is parsed a second time.
            result = new JSONObject(jobj.getString("d"));
            boolean error = result.getBoolean("Error");
            String message = result.getString("ErrorMessage");
            // results are skipped only for an invalid session
            if (!error || !message.matches("Invalid Session")) {
                JSONArray ja = result.getJSONArray("ResultSet");
                int len = ja.length();
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        // jobj is reused for each row, since the outer reply is no longer needed
                        // once the payload is read.
                        jobj = ja.getJSONObject(i);

                        int minutes = jobj.getInt("DefaultMinutes");
                        String code = jobj.getString("TestCategory");
                        String description = jobj.getString("Description");
                        // Zero or negative defaults are dropped, along with anything longer than
                        // maxMinutes.
                        if (minutes > 0 && minutes <= maxMinutes) {
                            addCategory(code, description);
                        }
                    }
                }
            }
            // Only a list that was read is cached; after a failure the next dialog asks again.
            appState.setTestCategories(categories);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Also runs after a parse error, so the spinner stops either way and any rows added before
        // the error are shown.
        adapter.notifyDataSetChanged();
        hideProgress();
    }

    private void hideProgress() { // end of spinner animation
        loadingView.setVisibility(View.INVISIBLE);
    }

    private void showProgress() { // start of spinner animation
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Calls the target directly rather than going through an activity, so whoever shows this
     * dialog must set a target. The dialog is not dismissed here.
     */
    private void returnSelection(String code, String description, int result) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("com.rapidmobile.category.code", code);
        returnIntent.putExtra("com.rapidmobile.category.code.desc", description);
        getTargetFragment().onActivityResult(getTargetRequestCode(), result, returnIntent);
    }
}
