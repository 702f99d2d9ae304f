/*
 * Hosts a ScheduleDetailFragment in the single-frame layout's FragmentForR container.
 */
package com.calmetec.rrms;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.noaction.ScheduleDetailFragment;

public class ScheduleDetailActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set the layout before touching the fragment manager, because the add targets the
        // FragmentForR view this inflation provides; the null check below keeps restored fragments
        // from being doubled.
        setContentView(R.layout.simple_frame_layout);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment =
                fragmentManager
                        .findFragmentById(R.id.FragmentForR);
        if (fragment == null) {
            fragment = new ScheduleDetailFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.FragmentForR,
                            fragment).commit();
        }
    }
}
