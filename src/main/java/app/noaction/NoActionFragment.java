/*
 * Shows the details of one no-action entry passed in the hosting activity's intent, and deletes it
 * through a two-stage remote flow. onCreate turns each intent extra that is present into a
 * labelled row of the static list, and onCreateView hands that list to the adapter. A delete sends
 * a clear-test request, and onResponse routes the reply by requestType to parseDeleteResult. When
 * the result dialog closes, onActivityResult either fetches the pending restores for the same
 * device or returns to the no-action list. When pending restores exist, their list activity is
 * shown first, and its result also leads back to the no-action list.
 */
package app.noaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.calmetec.rrms.NoActionListScreenActivity;
import com.calmetec.rrms.PendingRestoreListActivity;
import com.calmetec.rrms.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoActionFragment extends RemoteFragment {
    /**
     * Numeric ids read from the intent. A missing extra and a zero value are both held as null.
     */
    private Integer siteNum;
    private Integer devNum;
    private Integer testNum;

    private String xmit;
    private String effectiveDate;
    private String expirationDate;
    private String inEffect;
    private String scheduleDate;
    private String testCategory;
    private String testDetails;
    private String testType;
    private String shortName;
    /**
     * Comment sent with the delete request. onCreateView resets it to a fixed default, and text
     * entered in the comment dialog is appended to it.
     */
    private String comment;
    private String authorization;
    private String advancedTest;
    RequestBuilder service = RequestBuilder.getInstance();
    private ConfirmDialog confirmDialogRef;
    /**
     * Device number copied from devNum when a delete is sent, so the pending-restore request and
     * every parsed row use the device of that delete.
     */
    private Integer pendingDevNum;
    private TextInputDialogFragment commentDialog;
    private ConfirmDialog deleteDialog;
    /**
     * Set by parseDeleteResult and read when the result dialog closes, to choose between loading
     * pending restores and going back to the list.
     */
    private boolean deleteSucceeded = false;
    /**
     * Static, so every instance of this fragment shares it. onCreate replaces it with a new list
     * each time, and onCreateView must run after that to bind the current list.
     */
    private static ArrayList noActionItems;

    private static NoActionAdapter adapter;

    /**
     * Names the remote call that is outstanding. onResponse uses requestType to pick the parser,
     * so each sender sets it before executing its task.
     */
    private enum DeleteStep {DeviceClearTest, PendingRestoreList}

    private DeleteStep requestType;
    /**
     * Request codes compared in onActivityResult. The comment dialog uses the literal 60, which is
     * outside this set.
     */
    private final int requestRefresh = 10;
    private final int requestSecondary = 20;
    private final int requestCancel = 30;
    private final int requestDeleted = 40;
    private final int requestPendingList = 50;
    /**
     * Rows of the pending-restore reply. The list is created in onCreateView and cleared at the
     * start of each parse.
     */
    private ArrayList pendingItems;

    /**
     * Renders each StringHolder in the shared list as one text row of info_list_row.
     */
    private class NoActionAdapter extends ArrayAdapter {

        private ArrayList items;

        public NoActionAdapter(Context context, int textViewResourceId, ArrayList objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is, and only a missing row is inflated. Rows come
            // only from addInfo, which never stores null, so a reused row's text is always
            // replaced.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.info_list_row, null);
            }
            StringHolder p = (StringHolder) items.get(position);
            if (p != null) {
                TextView tt = (TextView) v.findViewById(R.id.info_list_view_row);
                if (tt != null) {
                    String desc = p.getValue();
                    if (desc != null) {
                        tt.setText(desc);
                    }
                }
            }
            return v;
        }
    }

    /**
     * Appends one display row to the shared list. A null value adds nothing, so a missing extra
     * produces no row.
     */
    private void addInfo(String value) {
        if (value != null) {
            StringHolder sh = new StringHolder();
            sh.setValue(value);
            noActionItems.add(sh);
        }
    }

    /**
     * Targets this fragment with request code 60, so OK or Cancel comes back through
     * onActivityResult.
     */
    private void showCommentDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        commentDialog = TextInputDialogFragment.newInstance("Delete No Action", "Enter Comment (Optional)", "OK", "Cancel", true);
        commentDialog.setTargetFragment(this, 60);
        commentDialog.show(fm, "dialogDesc");
    }

    /**
     * Reads the pending-restore reply, whose payload is a JSON string under "d" that is parsed a
     * second time. Rows are read unless the call failed with exactly "Invalid Session"; matches
     * needs the whole message to match, and that text has no special regex characters. Each row
     * takes its device number from pendingDevNum, not from the reply.
     */
    private void parsePendingList(JSONObject detail) {
        pendingItems.clear();
        try {
            JSONObject result = new JSONObject(detail.getString("d"));
            boolean success = result.getBoolean("Success");
            String message = result.getString("ErrorMessage");
            if (success || !message.matches("Invalid Session")) {
                JSONArray resultSet = result.getJSONArray("ResultSet");
                int count = resultSet.length();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        ZoneStatus row = new ZoneStatus();

                        JSONObject entry = resultSet.getJSONObject(i);
                        String transmitter = trimToNull(entry.getString("TransmitterCode"));
                        Integer devNum = pendingDevNum;
                        String tripCount = trimToNull(entry.getString("TripCount"));
                        String status = trimToNull(entry.getString("PointStatus"));
                        String zone = trimToNull(entry.getString("Point"));
                        String wait = trimToNull(entry.getString("RestoreWaitPeriod"));
                        String description = trimToNull(entry.getString("PointDescription"));

                        row.setSystemNumber(transmitter);
                        row.setDevNum(devNum);
                        row.setTripCount(tripCount);
                        row.setStatus(status);
                        row.setZone(zone);
                        row.setDescription(description);
                        row.setWait(wait);

                        pendingItems.add(row);
                    }
                    // The list is stored app-wide only when it has rows, so an empty reply leaves
                    // the stored list unchanged.
                    AppState.getInstance().setPendingRestores(pendingItems);
                }
            }
        } catch (JSONException e) {
            // A malformed reply keeps any rows added before the error and falls through to the
            // navigation below.
            e.printStackTrace();
        }
        // With rows, the pending-restore screen opens first and its result comes back as
        // requestPendingList. With none, the flow goes straight to the no-action list. For
        // example, two ResultSet entries open PendingRestoreListActivity for pendingDevNum.
        if (pendingItems.size() > 0) {
            Intent intent = new Intent(getActivity(), PendingRestoreListActivity.class);
            intent.putExtra("com.msa.dev.num", pendingDevNum);
            startActivityForResult(intent, requestPendingList);
        } else {
            openNoActionList();
        }
    }

    private void openNoActionList() {
        // launch No Action list
        final Intent i = new Intent(getActivity(), NoActionListScreenActivity.class);
        // Site, device and xmit are passed on under the list screen's own extra names, which
        // differ from the keys this fragment reads.
        i.putExtra("no.action.list.site.num", siteNum);
        i.putExtra("no.action.list.dev.num", devNum);
        i.putExtra("no.action.list.xmit", xmit);
        // CLEAR_TOP brings an existing list activity to the front and closes the activities above
        // it, including the one hosting this fragment.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * Receives the reply of the last remote call, and requestType says which stage sent it. A
     * failed call only shows a toast, so the flow stops there and the screen stays open.
     */
    @Override
    protected void onResponse(JSONObject jobj, Boolean success, String fault) {
        if (success) {
            if (requestType == DeleteStep.DeviceClearTest) {
                parseDeleteResult(jobj);
            } else if (requestType == DeleteStep.PendingRestoreList) {
                parsePendingList(jobj);
            }
        } else {
            String msg = "Error: " + fault;
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Second stage after a successful delete, asking for the pending restores of pendingDevNum.
     * requestType is set before executing so the reply reaches parsePendingList.
     */
    public void loadPendingRestores() {
        requestType = DeleteStep.PendingRestoreList;
        ServiceRequest2 sr = service.pendingRestoreListStages(Integer.toString(pendingDevNum));
        RemoteCallTask rc = new RemoteCallTask();
        rc.execute(sr.json, sr.url);

    }

    /**
     * Single entry point for results of launched activities and of dialogs that target this
     * fragment, told apart by the request code. A refresh result without RESULT_OK matches no
     * later branch, so nothing more happens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any result from the pending-restore screen, including back, returns to the no-action
        // list.
        if (requestCode == requestPendingList) {
            openNoActionList();
            return;
        }
        if (requestCode == requestRefresh) { // refresh
            if (confirmDialogRef != null) {
                confirmDialogRef.dismiss();
                confirmDialogRef = null;
            }
            if (resultCode == Activity.RESULT_OK) {
                submitDeleteNoAction();
                return;
            }
        }
        // The result dialog has closed. The outcome stored by parseDeleteResult picks the next
        // step.
        if (requestCode == requestDeleted) { // deleted
            if (deleteDialog != null) {
                deleteDialog.dismiss();
                deleteDialog = null;
            }
            if (deleteSucceeded) {
                loadPendingRestores();
            } else {
                openNoActionList();
            }
            return;
        }
        // Dismisses the delete dialog and returns to the list without sending anything.
        if (requestCode == requestCancel) { // dismiss
            if (deleteDialog != null) {
                deleteDialog.dismiss();
                deleteDialog = null;
            }
            openNoActionList();
            return;
        }
        // Comment dialog result. The entered text is trimmed and appended to the current comment,
        // then the delete is sent at once, while Cancel sends nothing. For example, the default
        // comment plus the input "  wired fault " is sent as "Deleted From Android MSA App - wired
        // fault". The field is reset only in onCreateView, so a second entry is appended after the
        // first.
        if (requestCode == 60) { // comment entered
            if (commentDialog != null) {
                commentDialog.dismiss();
                commentDialog = null;
            }
            if (resultCode == Activity.RESULT_OK) {
                String update = intent.getStringExtra("com.msa.entered.text");
                // A missing extra is treated as empty, which leaves the comment unchanged but
                // still sends the delete.
                if (update == null) {
                    update = "";
                }
                update = update.trim();
                if (update.length() > 0) {
                    this.comment = comment + " - " + update;
                }
                submitDeleteNoAction();
            }
        }
    }

    /**
     * Builds the info rows from the hosting activity's intent in a fixed order, which is the order
     * they are shown. Each extra is read in its own try, so a failure blanks only that field.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        noActionItems = new ArrayList();
        try {
            Intent intent = getActivity().getIntent();
            this.xmit = intent.getStringExtra("no.action.xmit");
            if (xmit != null) {
                addInfo("System #: " + xmit);
            }
        } catch (Exception e) {
            this.xmit = null;
        }
        try {
            Intent intent = getActivity().getIntent();
            this.effectiveDate = intent.getStringExtra("no.action.eff.date");
            if (effectiveDate != null) {
                addInfo("No Action Begin Date: " + effectiveDate);
            }
        } catch (Exception e) {
            this.effectiveDate = null;
        }
        try {
            Intent intent = getActivity().getIntent();
            this.expirationDate = intent.getStringExtra("no.action.exp.date");
            if (expirationDate != null) {
                addInfo("No Action End Date: " + expirationDate);
            }
        } catch (Exception e) {
            this.expirationDate = null;
        }
        try {
            Intent intent = getActivity().getIntent();
            this.inEffect = intent.getStringExtra("no.action.in.effect");
            if (inEffect != null) {
                // This value is shown raw, with no label.
                addInfo(inEffect);
            }
        } catch (Exception e) {
            this.inEffect = null;
        }
        try {
            Intent intent = getActivity().getIntent();
            this.scheduleDate = intent.getStringExtra("no.action.sched.date");
            if (scheduleDate != null) {
                addInfo("Schedule Date: " + scheduleDate);
            }
        } catch (Exception e) {
            this.scheduleDate = null;
        }
        try {
            Intent intent = getActivity().getIntent();
            this.testCategory = intent.getStringExtra("no.action.test.category");
            if (testCategory != null) {
                addInfo("Test Category: " + testCategory);
            }
        } catch (Exception e) {
            this.testCategory = null;
        }
        try {
            Intent intent = getActivity().getIntent();
            this.testDetails = intent.getStringExtra("no.action.test.details");
            if (testDetails != null) {
                addInfo("Details: " + testDetails);
            }
        } catch (Exception e) {
            this.testDetails = null;
        }
        try {
            Intent intent = getActivity().getIntent();
            this.testType = intent.getStringExtra("no.action.test.test.type");
            if (testType != null) {
                addInfo("Test Type: " + testType);
            }
        } catch (Exception e) {
            this.testType = null;
        }
        try {
            Intent intent = getActivity().getIntent();
            this.shortName = intent.getStringExtra("no.action.test.short.name");
            if (shortName != null) {
                addInfo("Entered By: " + shortName);
            }
        } catch (Exception e) {
            this.shortName = null;
        }
        try {
            Intent intent = getActivity().getIntent();
            // The comment extra is only displayed. This local shadows the field, which keeps the
            // default set in onCreateView.
            String comment = intent.getStringExtra("no.action.test.comment");
            if (comment != null) {
                addInfo("Comment: " + comment);
            }
        } catch (Exception e) {
        }
        try {
            Intent intent = getActivity().getIntent();
            this.authorization = intent.getStringExtra("no.action.autorization");
            if (authorization != null) {
                addInfo("Authorization: " + authorization);
            }
        } catch (Exception e) {
            this.authorization = null;
        }
        try {
            Intent intent = getActivity().getIntent();
            this.advancedTest = intent.getStringExtra("no.action.test.adv.test");
            if (advancedTest != null) {
                addInfo("Advanced Test (Y/N)?: " + advancedTest);
            }
        } catch (Exception e) {
            this.advancedTest = null;
        }
        try {
            Intent intent = getActivity().getIntent();
            // getIntExtra returns 0 when the extra is missing, so an absent id and a zero id both
            // end up null.
            this.siteNum = intent.getIntExtra("no.action.site.num", 0);
            if (siteNum.equals(0)) {
                this.siteNum = null;
            }
        } catch (Exception e) {
            this.siteNum = null;
        }
        try {
            Intent intent = getActivity().getIntent();
            this.devNum = intent.getIntExtra("no.action.dev.num", 0);
            if (devNum.equals(0)) {
                this.devNum = null;
            }
        } catch (Exception e) {
            this.devNum = null;
        }
        try {
            Intent intent = getActivity().getIntent();
            this.testNum = intent.getIntExtra("no.action.test.num", 0);
            if (testNum.equals(0)) {
                this.testNum = null;
            }
        } catch (Exception e) {
            this.testNum = null;
        }
    }

    /**
     * Binds the rows built in onCreate and resets per-view state: an empty pending list and the
     * default delete comment. The delete button sends at once with the current comment, while the
     * comment button asks for text first and sends after OK.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.no_action_fragment, container, false);

        ListView list = (ListView) view.findViewById(R.id.no_action_list_view);
        Button delButton = (Button) view.findViewById(R.id.delete_button);
        Button cmtButton = (Button) view.findViewById(R.id.comment_button);

        list.setAdapter(adapter = new NoActionAdapter(getActivity(), R.layout.info_list_row, noActionItems));
        adapter.notifyDataSetChanged();

        this.pendingItems = new ArrayList();

        this.comment = "Deleted From Android MSA App";

        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitDeleteNoAction();
            }
        });
        cmtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentDialog();
            }
        });

        return view;
    }

    /**
     * First stage, which sends the clear-test request for site, device and test with the current
     * comment. Integer.toString unboxes each id, so all three must be non-null here.
     */
    public void submitDeleteNoAction() {
        this.pendingDevNum = devNum;
        this.requestType = DeleteStep.DeviceClearTest;
        ServiceRequest2 sr = service.deviceClearTestStages(Integer.toString(siteNum), Integer.toString(devNum), Integer.toString(testNum), comment);
        RemoteCallTask rc = new RemoteCallTask();
        rc.execute(sr.json, sr.url);
    }

    /**
     * Reads the delete reply and shows a one-button dialog whose close returns requestDeleted to
     * onActivityResult. Success is read as a string and counts only when it is exactly "true". If
     * the "d" payload cannot be parsed, only a toast appears and no dialog, so the flow stops.
     */
    public void parseDeleteResult(JSONObject jobj) {
        // Reset first so a failed parse cannot leave an earlier success in place.
        deleteSucceeded = false;
        JSONObject result = null;
        try {
            result = new JSONObject(jobj.getString("d"));
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        FragmentManager fm;
        try {
            String message;
            if (result.getString("Success").matches("true")) {
                deleteSucceeded = true;
                message = "Success! No Action deleted successfully!";
                fm = getActivity().getSupportFragmentManager();
                deleteDialog = ConfirmDialog.newInstance("No Action", message, "OK");
                deleteDialog.setTargetFragment(this, requestDeleted);
                deleteDialog.show(fm, "No-Action-Deleted-Succesfully");
            } else {
                deleteSucceeded = false;
                message = "Cannot delete No Action";
                fm = getActivity().getSupportFragmentManager();
                deleteDialog = ConfirmDialog.newInstance("No Action", message, "OK");
                deleteDialog.setTargetFragment(this, requestDeleted);
                deleteDialog.show(fm, "Cannot-delete-No-Action");
            }
        } catch (JSONException e) {
            // A missing Success key is only logged. deleteSucceeded stays false and no dialog
            // appears, so the flow stops.
            e.printStackTrace();
        }
    }
}
