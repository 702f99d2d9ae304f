/*
 * Hosts an EventRecordsFragment in the FragmentForR container of simple_frame_layout.
 */
package com.calmetec.rrms;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.noaction.EventRecordsFragment;

public class SureViewEventsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_frame_layout);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.FragmentForR);
        // A restored fragment is reused after recreation, so the transaction runs only when the
        // lookup finds nothing.
        if (fragment == null) {
            fragment = new EventRecordsFragment();
            fragmentManager.beginTransaction().add(R.id.FragmentForR,fragment).commit();
        }
    }
}
