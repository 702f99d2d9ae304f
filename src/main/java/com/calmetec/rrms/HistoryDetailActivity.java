/*
 * Places a VideoEventsFragment into the FragmentForR container of simple_frame_layout, the only
 * content this activity sets up.
 */
package com.calmetec.rrms;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.noaction.VideoEventsFragment;

public class HistoryDetailActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating simple_frame_layout first is required, since findFragmentById and add both
        // target the FragmentForR view it contains; the add is skipped when a fragment was
        // restored.
        setContentView(R.layout.simple_frame_layout);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment =
                fragmentManager
                        .findFragmentById(R.id.FragmentForR);
        if (fragment == null) {
            fragment = new VideoEventsFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.FragmentForR,
                            fragment).commit();
        }
    }
}
