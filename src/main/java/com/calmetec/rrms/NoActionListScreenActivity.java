/*
 * Hosts a NoActionListFragment in the FragmentForR container of simple_frame_layout.
 */
package com.calmetec.rrms;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.noaction.NoActionListFragment;

public class NoActionListScreenActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_frame_layout);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.FragmentForR);
        // Skipped when the fragment manager restored a fragment from saved state, so the list
        // fragment is not added a second time.
        if (fragment == null) {
            fragment = new NoActionListFragment();
            fragmentManager.beginTransaction().add(R.id.FragmentForR, fragment).commit();
        }
    }
}
