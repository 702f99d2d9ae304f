/*
 * Shows a ZoneRestoreFragment as the content of this activity, inside the FragmentForR container
 * of the single-frame layout.
 */
package com.calmetec.rrms;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.noaction.ZoneRestoreFragment;

public class PendingRestoreListActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_frame_layout);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment =
                fragmentManager
                        .findFragmentById(R.id.FragmentForR);
        // The fragment manager restores an earlier fragment after rotation, so creating a new one
        // only on null keeps the container from holding two.
        if (fragment == null) {
            fragment = new ZoneRestoreFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.FragmentForR,
                            fragment).commit();
        }
    }
}
