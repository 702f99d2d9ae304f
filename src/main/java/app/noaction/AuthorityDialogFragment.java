/*
 * Shows a dialog of authority levels and hands the chosen code and description back to the
 * fragment that opened it. onCreateDialog builds the list and its adapter, then populate either
 * copies the list cached in AppState or starts AuthorityTask. That task posts the request on a
 * background thread, and its reply travels through handleResponse, onResult and parseAuthorities
 * on the main thread. After a successful service reply the fragment's own backing list is stored
 * in AppState as the cache. Tapping a row sends RESULT_OK with two extras to the target fragment's
 * onActivityResult.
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

/**
* Dialog listing the authority levels to choose from.
*
* Caches the retrieved list of authority levels in the AppState.
*
*/

public class AuthorityDialogFragment extends DialogFragment {

    /**
     * Backing list of the adapter, made fresh in onCreateDialog. Rows are added to it in place and
     * the adapter is then notified, so it must not be replaced once the adapter wraps it.
     */
    private ArrayList authorities = null;

    private AuthorityAdapter adapter;
    private View loadingView;

    /**
     * Wraps one code and description pair in a new AuthorityOption and appends it; duplicate pairs
     * are kept.
     */
    private void addAuthority(String pCode, String pDescription) {
        final AuthorityOption entry = new AuthorityOption();
        entry.set(pCode, pDescription);
        this.authorities.add(entry);
    }

    /**
     * The task gets the JSON body first and the URL second, which is the order postRequest reads
     * them in.
     */
    private void loadAuthorities() {
        final ServiceRequest2 request = RequestBuilder.getInstance().authorityListForSiteStages();
        AuthorityTask task = new AuthorityTask();
        task.execute(new String[]{request.json, request.url});
    }

    /**
    * if database has previously been called in another instance, then uses existing list of authority levels from AppState
    *
    */

    private void populate() {
        AppState appState = AppState.getInstance();
        ArrayList list = appState.getAuthorities();
        if(list == null) {
            this.loadAuthorities();
        } else {
            // Each cached option is copied into a new AuthorityOption, so this dialog's list and
            // the cached list stay separate objects.
            for (Object element : list) {
                AuthorityOption entry = (AuthorityOption) element;
                this.addAuthority(entry.getCode(), entry.getDescription());
            }
            // No request is made on this path, so the spinner is hidden here rather than in
            // parseAuthorities.
            this.adapter.notifyDataSetChanged();
            this.hideLoading();
        }
    }

    /**
    * Handles the response from the request for authorities.
    *
    */

    private void onResult(JSONObject pResponse, Boolean pSuccess, String pError) {
        // pSuccess only means the body parsed as JSON; whether the service itself reported success
        // is checked later in parseAuthorities.
        if(pSuccess == true) {
            this.parseAuthorities(pResponse);
        } else {
            Toast.makeText(this.getActivity(), "Error: " + pError, Toast.LENGTH_LONG).show();
        }
    }

    /**
    * Parses the json result set when retrieving the list of authority levels.
    *
    */

    private void parseAuthorities(JSONObject pResponse) {
        // Cleared first so a reply never stacks its rows on top of rows already in the list.
        this.authorities.clear();

        try {
            // The d field carries the payload as a string, so it is parsed a second time. A
            // missing key throws JSONException, which is only logged, and the list then stays
            // empty.
            JSONObject d = new JSONObject(pResponse.getString("d"));
            Boolean success = d.getBoolean("Success");
            String errorMsg = d.getString("ErrorMessage");

            if(success == true) {
                JSONArray resultSet = d.getJSONArray("ResultSet");
                int rowCount = resultSet.length();

                if(rowCount > 0) {
                    for(int i = 0; i < rowCount; i++) {
                        JSONObject item = resultSet.getJSONObject(i);
                        String authLevel = item.getString("Authority");
                        String description = item.getString("AuthorityDescription");

                        this.addAuthority(authLevel, description);
                    }
                }
                // Only a list that was read is cached; after a failure the next dialog asks again.
                AppState.getInstance().setAuthorities(this.authorities);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // These two calls sit after the try block, so they run whether parsing finished or threw,
        // and the spinner is hidden in both cases.
        this.adapter.notifyDataSetChanged();
        this.hideLoading();
    }

    private void hideLoading() {
        this.loadingView.setVisibility(View.INVISIBLE);
    }

    private void showLoading() {
        this.loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Calls onActivityResult of the target fragment directly with its request code. This needs
     * setTargetFragment to have been called by whoever showed the dialog, because
     * getTargetFragment is null otherwise.
     */
    private void returnSelection(String pAuthLevelCode, String pAuthLevelDesc, int pStatus) {
        final Intent data = new Intent();
        data.putExtra("EXTRA_AUTH_LEVEL_CODE", pAuthLevelCode);
        data.putExtra("EXTRA_AUTH_LEVEL_DESC", pAuthLevelDesc);
        getTargetFragment().onActivityResult(getTargetRequestCode(), pStatus, data);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A new list is made on each dialog creation, before the adapter that wraps it is built.
        this.authorities = new ArrayList();
        final View view = getActivity().getLayoutInflater().inflate(R.layout.authority_level, null);

        this.loadingView = view.findViewById(R.id.authorityLoadingView);
        this.showLoading(); // Show loadingView until the list is initially loaded.

        final ListView listView = view.findViewById(R.id.authorityList);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // position indexes the same list the adapter draws from, so the tapped row and
                // this entry match.
                final AuthorityOption entry = (AuthorityOption) authorities.get(position);
                String authLevelCode = entry.getCode();
                String authLevelDesc = entry.getDescription();
                returnSelection(authLevelCode, authLevelDesc, Activity.RESULT_OK);
            }
        });

        this.adapter = new AuthorityAdapter(getActivity(), R.layout.authority_level_row, this.authorities);
        listView.setAdapter(this.adapter);

        // Now that the adapter arraylist and listview are setup we can begin
        // populating the list of authority levels.
        this.populate();

        // The cancel button has no listener, so cancelling sends nothing to the target fragment.
        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setTitle("Select Authority Level")
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /* Adapter used by list view for working with array list items. */
    private class AuthorityAdapter extends ArrayAdapter {

        /**
         * The same list object passed to the superclass, so items.get(position) and the rows shown
         * by the adapter agree.
         */
        private ArrayList items;

        public AuthorityAdapter(Context context, int textViewResourceId, ArrayList objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            if(view == null) {
                LayoutInflater vi = getActivity().getLayoutInflater();
                view = vi.inflate(R.layout.authority_level_row, null);
            }

            final AuthorityOption entry = (AuthorityOption) items.get(position);
            if(entry != null) {

                final TextView tv = (TextView) view.findViewById(R.id.authorityDescription);
                String description;
                // A missing description, or the literal text "null", shows as blank; matches with
                // a plain pattern compares the whole string.
                if(tv == null || (description = entry.getDescription()) == null || description.matches("null")) {
                    description = "";
                }
                tv.setText(description);
            }
            return view;
        }
    }

    private class AuthorityTask extends AsyncTask {

        /**
         * Posts pArgs[0] as a JSON body to the URL in pArgs[1] and returns the response text. It
         * returns "" when building the URL, connecting, writing or opening the response fails.
         */
        protected String postRequest(String...pArgs) {
            OutputStreamWriter writer;

            String result = "";

            String obj = pArgs[0];
            String path= pArgs[1];

            // Unescape the embedded JSON of AdvancedDetailsList requests.
            if(obj.contains("AdvancedDetailsList")) {
                obj = RequestFragment.unquoteEmbeddedJson(obj);
            }

            try {
                URL url = new URL(path);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                writer = new OutputStreamWriter(urlConnection.getOutputStream());
                writer.write(obj);
                writer.flush();

                // Now read the response.
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String line;

                try {
                    // readLine drops line terminators, so a body spread over several lines is
                    // joined into one line; JSON parsing does not need them.
                    while((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                result = builder.toString();

                urlConnection.disconnect();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
            }
            return result;
        }

        /**
         * An empty or non-JSON body fails in the JSONObject constructor and is passed to onResult
         * as a failure, with the parser's message and a null object.
         */
        protected void handleResponse(String pResponse) {

            JSONObject d = null;

            try {
                d = new JSONObject(pResponse);
                onResult(d, true, "");
            } catch (JSONException e) {
                e.printStackTrace();
                onResult(d, false, e.getMessage());
            }
        }

        @Override
        protected Object doInBackground(Object[] args) {
            return(postRequest((String[]) args));
        }

        @Override
        protected void onPostExecute(Object param) {
            handleResponse((String) param);
        }
    }
}
