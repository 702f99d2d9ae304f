/*
 * Dialog fragment that lists the zones held in AppState and sends the tapped zone back to its
 * target fragment. onCreateDialog inflates the list, loads the zones, attaches a ZoneAdapter that
 * shows each ZoneInfo as four labeled lines, and wraps the view in an AlertDialog with a cancel
 * button. A tap calls the target's onActivityResult directly, with RESULT_OK and the zone string
 * under a fixed extra key.
 */
package app.noaction;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import com.calmetec.rrms.R;

public class ZoneSelectDialog extends DialogFragment {
    private ArrayList zones;
    private ZoneAdapter zoneAdapter;


    private void loadZones() {
        // The adapter and the click handler both index this same list, so a row's position maps
        // straight to its ZoneInfo.
        this.zones = AppState.getInstance().getZones();
    }

    private void sendResult(final String zone, final int result) {
        Intent intent = new Intent();
        intent.putExtra("com.rapidmobile.point", zone);
        // A target fragment must be set before the dialog is shown, since the result goes straight
        // to its onActivityResult; delivering it does not close the dialog.
        getTargetFragment().onActivityResult(getTargetRequestCode(), result, intent);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.zoneselectdialog, null);

        ListView listView = (ListView) dialogView.findViewById(R.id.listView1);
        // The listener is attached before zones is loaded, but it reads the field only when a tap
        // arrives, and by then loadZones has run.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterview, View view, int i, long l) {
                ZoneInfo zoneinfo = (ZoneInfo)zones.get(i);
                String zone = zoneinfo.getZone();
                sendResult(zone, Activity.RESULT_OK);
            }
        });
        loadZones();
        zoneAdapter = new ZoneAdapter(getActivity(), R.layout.zoneitem, zones);
        listView.setAdapter(zoneAdapter);
        zoneAdapter.notifyDataSetChanged();

        // Cancel has no listener, so the dialog just closes and no result is sent.
        return (new AlertDialog.Builder(getActivity())).setView(dialogView).setTitle("Zone Select").setNegativeButton(android.R.string.cancel, null).create();
    }

    /**
     * Inner class so getView can reach the fragment's activity for its layout inflater.
     */
    private class ZoneAdapter extends ArrayAdapter {

        private ArrayList zones;

        public ZoneAdapter(Context context, int textViewResourceId, ArrayList zones) {
            super(context, textViewResourceId, zones);
            this.zones = zones;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // Reuses convertView when the list offers one and inflates zoneitem only for new rows.
            if (v == null) {
                LayoutInflater vi = getActivity().getLayoutInflater();
                v = vi.inflate(R.layout.zoneitem, null);
            }

            ZoneInfo zoneinfo = (ZoneInfo) zones.get(position);

            // For a null entry the row is returned as inflated, or with the text it held when
            // recycled.
            if (zoneinfo != null) {
                TextView zoneView = (TextView) v.findViewById(R.id.zoneItem);
                TextView signalcodeview = (TextView) v.findViewById(R.id.signalcodeItem);
                TextView eventcodeItem = (TextView) v.findViewById(R.id.eventcodeItem);
                TextView signalclassItem = (TextView) v.findViewById(R.id.signalclassItem);

                String myZone = zoneinfo.getZone();
                String myArea = zoneinfo.getArea();
                String mySignalcode = zoneinfo.getSignalCode();
                String myEventcode = zoneinfo.getEventCode();
                String myClass = zoneinfo.getSignalClass();

                // Missing fields and the literal text "null" both show as empty, so zone "null"
                // with area "North" reads "Zone:  - North".
                if (myZone == null) myZone = "";
                if (myArea == null) myArea = "";
                if (mySignalcode == null) mySignalcode = "";
                if (myEventcode == null) myEventcode = "";
                if (myClass == null) myClass = "";

                if (myZone.matches("null")) myZone = "";
                if (myArea.matches("null")) myArea = "";
                if (mySignalcode.matches("null")) mySignalcode = "";
                if (myEventcode.matches("null")) myEventcode = "";
                if (myClass.matches("null")) myClass = "";

                zoneView.setText("Zone: " + myZone + " - " + myArea);
                signalcodeview.setText("Signal Code: " + mySignalcode);
                eventcodeItem.setText("Event Code: " + myEventcode);
                signalclassItem.setText("Signal Class: " + myClass);

            }
            return v;
        }
    }
}
