/*
 * Lets the user answer a pending-restore prompt for one device whose zones come from AppState.
 * Either button sends the same pending-restore request. If the user chose to ignore the restoral,
 * a successful reply starts a chain that clears each listed zone one call at a time, and a results
 * dialog opens once the list is empty. Choosing to keep checking shows a different results dialog
 * straight away. Both dialogs target this fragment with request code 0, and onActivityResult then
 * finishes the activity with RESULT_OK.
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

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import com.calmetec.rrms.R;

public class ZoneRestoreFragment extends RemoteFragment {

    RequestBuilder api = RequestBuilder.getInstance();

    /**
     * Set before each call so that onResponse can route the reply; this works only because each
     * call waits for the previous reply.
     */
    private enum Mode {
        PendingRestore,
        PointStatusClear
    }
    private Mode mode;

    /**
     * The same list the adapter shows; processNextZone removes zones from its front as each clear
     * request is sent.
     */
    private ArrayList zones = null;
    private ZoneAdapter adapter;

    /**
     * "Ignore" comes from the no-restore button and null from the restore button; parseRestore
     * branches on this value.
     */
    private String restoreAction;

    /**
     * Read from the launching intent in onCreate; an extra of 0 or a failed read leaves it null.
     */
    private Integer devNum;

    private TextView zoneStatusView;
    private TextView waitView;
    private TextView systemView;

    private MessageButtonDialogFragment restoreDialog;

    /**
     * Switches mode before sending so that the reply goes to parseClear.
     */
    private void clearPoint( Integer devNum, String zone ) {

        mode = Mode.PointStatusClear;

        ServiceRequest2 request = api.pointStatusClearStages(Integer.toString( devNum ), zone);
        RemoteCallTask task = new RemoteCallTask();
        task.execute( request.json, request.url );
    }

    private void processNextZone() {

        int remaining = zones.size();

        if( remaining > 0 ) {

            // Only the head is taken: it is removed before its request goes out and the loop
            // breaks at once, so the iterator is never advanced after the list changes. With zones
            // A and B, A is sent, its reply sends B, and the next reply finds the list empty.
            Iterator it = zones.iterator();
            while( it.hasNext() ) {

                ZoneStatus zs = ( ZoneStatus ) it.next();

                Integer devNum = zs.getDevNum();
                String zone = zs.getZone();

                zones.remove( 0 );

                clearPoint( devNum, zone );

                break;
            }
        }
        else {

            // Reached once the list is empty, including when it was empty from the start.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            restoreDialog = MessageButtonDialogFragment.newInstance( "Pending Restore Results", "The automation system will NOT look for a restoral. The expected events have been removed and all zones have been set back to normal status.", "OK" );
            // Request code 0 is the one onActivityResult acts on.
            restoreDialog.setTargetFragment( this, 0 );
            restoreDialog.show( fm, "pending.restore.results" );
        }
    }

    /**
     * A successful reply either starts the zone-clear chain (restoreAction set) or just confirms
     * that checking continues (restoreAction null). Success false or a malformed reply shows a
     * toast and nothing further happens.
     */
    private void parseRestore( JSONObject json ) {

        try {

            JSONObject jsonMain = new JSONObject( json.getString( "d" ) );
            Boolean success = jsonMain.getBoolean( "Success" );

            if( success ) {

                if( restoreAction != null ) {

                    processNextZone();
                }
                else {

                    // Request responded with ok.

                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    restoreDialog = MessageButtonDialogFragment.newInstance( "Pending Restore Results", "The automation system will continue checking for a restoral.", "OK" );
                    restoreDialog.setTargetFragment( this, 0 );
                    restoreDialog.show( fm, "pending.restore.results" );
                }
            }
            else {

                Toast.makeText( getActivity(), "Restoral Option Fail", Toast.LENGTH_LONG ).show();
            }
        }
        catch( JSONException ex ) {

            ex.printStackTrace();

            Toast.makeText( getActivity(), "Restoral Option Error: " + ex.getMessage(), Toast.LENGTH_LONG ).show();
        }
    }

    /**
     * Moves on to the next zone whether or not this reply parsed, so one bad reply doesn't stop
     * the rest. A reply whose Success is false ends the chain here, as a failed call does in
     * onResponse, so the final dialog never reports a zone the service refused to clear.
     */
    private void parseClear( JSONObject json ) {

        try {

            JSONObject jsonMain = new JSONObject( json.getString( "d" ) );
            if( !jsonMain.getBoolean( "Success" ) ) {

                Toast.makeText( getActivity(), "Point Clear Fail", Toast.LENGTH_LONG ).show();
                return;
            }
        }
        catch( JSONException ex ) {

            ex.printStackTrace();

            Toast.makeText( getActivity(), "Point Clear Error: " + ex.getMessage(), Toast.LENGTH_LONG ).show();
        }

        // Continue looping through the list.
        processNextZone();
    }



    @Override
    protected void onResponse( JSONObject jsonObject, Boolean success, String errorMessage ) {

        if( success ) {

            if( mode == Mode.PendingRestore ) {

                parseRestore( jsonObject );
            }
            else if( mode == Mode.PointStatusClear ) {

                parseClear( jsonObject );
            }
        }
        else {

            Toast.makeText( getActivity(), "Error: " + errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Both buttons send this same request; only the stored action decides what parseRestore does
     * with the reply.
     */
    public void requestRestore( String restoreAction ) {

        this.restoreAction = restoreAction;

        mode = Mode.PendingRestore;

        ServiceRequest2 request = api.pendingRestoreListStages(Integer.toString( devNum ));
        RemoteCallTask task = new RemoteCallTask();
        task.execute( request.json, request.url );
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {

        super.onActivityResult( requestCode, resultCode, data );
        // Either results dialog ends here: the dialog is dismissed and the hosting activity
        // finishes with RESULT_OK.
        if( requestCode == 0 ) {
            if( restoreDialog != null ) {
                restoreDialog.dismiss();
                restoreDialog = null;
            }
            getActivity().setResult( Activity.RESULT_OK );
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {
            // A missing extra yields 0, so both 0 and a read error mean there is no device.
            devNum = getActivity().getIntent().getIntExtra("com.msa.dev.num", 0);
            if (devNum.equals(0)) {
                devNum = null;
            }
        }
        catch( Exception ex ) {
            devNum = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.zone_restore_fragment, container, false);

        ListView lv = ( ListView ) view.findViewById( R.id.zone_listing );

        zoneStatusView = ( TextView ) view.findViewById( R.id.zone_status );
        waitView = ( TextView ) view.findViewById( R.id.text_view_zone_wait );
        systemView = ( TextView ) view.findViewById( R.id.text_view_zone_system );

        Button noRestoreButton = ( Button ) view.findViewById( R.id.noRestore );
        final Button doRestoreButton = ( Button ) view.findViewById( R.id.doRestore );

        AppState appState = AppState.getInstance();
        // The zones list, the adapter's items and the zone-clear queue are all this one list.
        zones = appState.getPendingRestores();

        adapter = new ZoneAdapter( getActivity(), R.layout.zone_restore_card, zones );

        lv.setAdapter( adapter );

        adapter.notifyDataSetChanged();

        noRestoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                requestRestore( "Ignore" );
            }
        });

        doRestoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                requestRestore( null );
            }
        });

        // A true flag leaves only the restore button, relabelled OK, and hides the wait and system
        // views; any exception here leaves the full layout unchanged.
        try {
            Boolean allClear = appState.getPendingRestoralIgnoreButton();
            if( allClear ) {
                noRestoreButton.setVisibility( View.GONE );
                doRestoreButton.setText( "OK" );
                zoneStatusView.setText("Pressing the 'OK' button will have Stages continue to look for a restoral for the listed events.");
                waitView.setVisibility( View.GONE );
                systemView.setVisibility( View.GONE );
            }
        }
        catch( Exception ex ) {
            // Doesn't matter
        }

        return view;
    }

    /**
     * Fills one card per ZoneStatus. Each line keeps its label and appends the value only when it
     * is non-null, so a zone "3" with no description shows "Zone: 3" and "Description: ".
     */
    private class ZoneAdapter extends ArrayAdapter {

        private ArrayList items;

        public ZoneAdapter(Context context, int textViewResourceId, ArrayList items) {

            super( context, textViewResourceId, items );
            this.items = items;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {

            View view = convertView;

            if( view == null ) {

                LayoutInflater vi = getActivity().getLayoutInflater();
                view = vi.inflate( R.layout.zone_restore_card, null );
            }

            ZoneStatus item = ( ZoneStatus ) items.get( position );

            if( item != null ) {

                TextView zoneText = ( TextView ) view.findViewById( R.id.text_view_zone_number );
                TextView descriptionText = ( TextView ) view.findViewById( R.id.text_view_zone_description );
                TextView statusText = ( TextView ) view.findViewById( R.id.text_view_zone_status );
                TextView waitText = ( TextView ) view.findViewById( R.id.text_view_zone_wait );
                TextView systemText = ( TextView ) view.findViewById( R.id.text_view_zone_system );

                String zoneLine = "Zone: ";
                if( zoneText != null ) {
                    String value = item.getZone();
                    if( value != null ) {
                        zoneLine += value;
                    }
                }
                zoneText.setText( zoneLine );

                String descriptionLine = "Description: ";
                if( descriptionText != null ) {
                    String value = item.getDescription();
                    if( value != null ) {
                        descriptionLine += value;
                    }
                }
                descriptionText.setText( descriptionLine );

                String statusLine = "Status: ";
                if( statusText != null ) {
                    String value = item.getStatus();
                    if( value != null ) {
                        statusLine += value;
                    }
                }
                statusText.setText( statusLine );

                String waitLine = "Wait: ";
                if( waitText != null ) {
                    String value = item.getWait();
                    if( value != null ) {
                        waitLine += value;
                    }
                }
                waitText.setText( waitLine );

                String systemLine = "System #: ";
                if( systemText != null ) {
                    String value = item.getSystemNumber();
                    if( value != null ) {
                        systemLine += value;
                    }
                }
                systemText.setText( systemLine );
            }
            return view;
        }
    }
}
