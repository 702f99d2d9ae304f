/*
 * Hosts a ScheduleListFragment as this activity's content, inside the FragmentForR container of
 * the single-frame layout.
 */
package com.calmetec.rrms;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.noaction.ScheduleListFragment;

public class ScheduleListActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_frame_layout);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment =
                fragmentManager
                        .findFragmentById(R.id.FragmentForR);
        if (fragment == null) {
            fragment = new ScheduleListFragment();
            // commit schedules the add to run later on the main thread, after onCreate; it is
            // reached only when no fragment was restored.
            fragmentManager.beginTransaction()
                    .add(R.id.FragmentForR,
                            fragment).commit();
        }
    }
}
