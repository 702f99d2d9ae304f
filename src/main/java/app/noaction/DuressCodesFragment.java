/*
 * Lists the site's duress code words in a ListView, with a separate view for when there are none.
 * onCreateView builds the shared list and adapter, reads the date pattern and calls loadCodes,
 * which hides both views, posts a code-word list request and shows progress. onResponse hides
 * progress and passes a successful reply to parseCodes, which maps each result row onto an
 * AuthorityOption and shows either the list or the empty view. CodeAdapter reads those fields back
 * as labeled lines, and the add button opens the site duress codes screen.
 */
package app.noaction;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmetec.rrms.SiteDuressCodesActivity;
import com.calmetec.rrms.R;
import com.calmetec.rrms.LoginActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DuressCodesFragment extends RequestFragment
{
    private View progressView;
    TextView emptyView;
    ListView listView;

    /**
     * Static, so every instance shares it; it is replaced on each onCreateView, and parseCodes
     * fills the list that the current adapter wraps.
     */
    private static CodeAdapter adapter;
    private static ArrayList codeList;
    RequestBuilder api = RequestBuilder.getInstance();

    /**
     * Null until loadDateFormat runs.
     */
    private String dateFormat;

    private void loadDateFormat()
    {
        AppState app = AppState.getInstance();
        // The date pattern from AppState becomes the dateFormat that parseCodes passes to formatDate
        // for both dates.
        dateFormat = app.getDatePattern();
    }

    private void hideProgress(){
        progressView.setVisibility(View.GONE);
    }
    private void showProgress(){
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResponse(JSONObject response, Boolean success, String message) {
        // service response means we're done, hide the progress.
        hideProgress();
        if(success)
            parseCodes(response);
        else
            Toast.makeText(this.getActivity(), "Error: " + message, Toast.LENGTH_LONG).show();
    }

    public void loadCodes(){
        // Both views stay hidden until parseCodes decides which one to show.
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);

        AppState app = AppState.getInstance();
        ServiceRequest2 request = api.siteCodeWordListStages(Integer.toString(app.getSiteNum()));

        PostTask task = new PostTask();
        task.execute(request.json, request.url);

        showProgress();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) 
    {
        View view = inflater.inflate(R.layout.fragment_duress_codes, container, false);

        progressView = view.findViewById(R.id.duressProgressLayout);

        listView = (ListView) view.findViewById(R.id.duressCodesListView);
        emptyView = (TextView) view.findViewById(R.id.duressCodesListEmpty);

        Button addButton = (Button) view.findViewById(R.id.duressCodesAdd);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
             {
                Intent i = new Intent(getActivity(), SiteDuressCodesActivity.class);
                startActivity(i);
            }
        });

        codeList = new ArrayList();
        adapter = new CodeAdapter(getActivity(), R.layout.duress_code_entry, codeList);
        listView.setAdapter(adapter);

        // Must run before loadCodes so that dateFormat is set when the reply reaches parseCodes.
        loadDateFormat();
        // The request starts once per view creation, not on resume.
        loadCodes();

        return view;
    }

    private class CodeAdapter extends ArrayAdapter
    {
        private ArrayList items;

        public CodeAdapter(Context context, int textViewResourceId, ArrayList items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.duress_code_entry, null);
            }

            // Rows are AuthorityOption objects with the code data placed in its generic fields:
            // description holds the authority description, level the code word, and label and
            // detail the formatted effective and expire dates.
            AuthorityOption c = (AuthorityOption)items.get(position);
            if (c != null) {
                TextView lblName = (TextView) v.findViewById(R.id.duressCodeName);
                TextView lblCode = (TextView) v.findViewById(R.id.duressCodeCode);
                TextView lblEfftDate = (TextView) v.findViewById(R.id.duressCodeEffectiveDate);
                TextView lblExpDate = (TextView) v.findViewById(R.id.duressCodeExpireDate);

                String name = "Authority: ";
                String code="Passcode: ";
                String efftDate = "Effective Date: ";
                String expDate = "Expire Date: ";

                if (lblName != null)
                {
                    String n = c.getDescription();
                    if (n != null)
                        name += n;
                }
                lblName.setText(name);

                if (lblCode != null)
                {
                    String p = c.getLevel();
                    if (p != null){
                        // matches takes a regex, and this literal one only matches the exact text,
                        // so "No Passcodes" replaces the label instead of following it.
                        if(p.matches("No Passcodes"))
                            code= p;
                        else
                            code += p;
                    }

                }
                lblCode.setText(code);

                if (lblEfftDate != null)
                {
                    String n = c.getLabel();
                    if (n != null)
                        efftDate += n;
                }
                lblEfftDate.setText(efftDate);

                if (lblExpDate != null)
                {
                    String n = c.getDetail();
                    if (n != null)
                        expDate += n;
                }
                lblExpDate.setText(expDate);

            }

            return v;
        }
    }

    public void parseCodes(JSONObject response) {
        AuthorityOption auth=null;
        int rank = 0;

        // The list is cleared first, so a reply whose rows fail to parse leaves the list empty and
        // shows the empty view.
        codeList.clear();

        JSONObject responseJson = null;

        try {
            // An unreadable payload returns right after the toast, before either view is made
            // visible and before the adapter is notified.
            responseJson = new JSONObject(response.getString("d"));
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this.getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }

        try {
            boolean success = responseJson.getBoolean("Success");
            String msg = responseJson.getString("ErrorMessage");

            if (msg.length() > 29) {
                msg = msg.substring(0, 28);
            }

            // A failed reply starts the login screen with NEW_TASK and CLEAR_TOP, and the empty
            // view is then shown, since the list stays empty.
            if (success == false) {
                Intent i = new Intent(getActivity(), LoginActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            } else {
                JSONArray items = responseJson.getJSONArray("ResultSet");
                int len = items.length();

                if (len > 0) {
                    // Fill the list with one entry per result row
                    for (int i = 0; i < len; i++) {
                        auth = new AuthorityOption();
                        JSONObject jsonObj = items.getJSONObject(i);

                        String code = JsonDates.trimToNull(jsonObj.getString("Authority"));
                        String desc = JsonDates.trimToNull(jsonObj.getString("AuthorityDescription"));
                        String codeWord = JsonDates.trimToNull(jsonObj.getString("CodeWord"));
                        String effectiveDate = JsonDates.trimToNull(jsonObj.getString("EffectiveDate"));
                        String expireDate = JsonDates.trimToNull(jsonObj.getString("ExpireDate"));

                        // Both dates go through formatDate with the AppState pattern; a date that
                        // trimToNull turned into null is passed on as null.
                        String formattedEffectiveDate = formatDate(effectiveDate, dateFormat);
                        String formattedExpireDate = formatDate(expireDate, dateFormat);

                        rank = 0;

                        try {
                            // A missing or non-integer SeqNum leaves rank at 0, reset above for
                            // each row so one row's value never carries into the next.
                            rank = jsonObj.getInt("SeqNum");
                        } catch (Exception ex) {
                        }

                        auth.setCode(code);
                        auth.setDescription(desc);
                        auth.setLevel(codeWord);
                        auth.setLabel(formattedEffectiveDate);
                        auth.setDetail(formattedExpireDate);
                        auth.setRank(rank);

                        codeList.add(auth);
                    }
                }
            }
        } catch (JSONException ex) {
            // A missing field is only logged; rows parsed before it remain, and the views below
            // still update.
            ex.printStackTrace();
        }

        // Exactly one of the two views ends up visible: the empty view for no rows, the list
        // otherwise.
        if (codeList.isEmpty() == true) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();
    }
}
