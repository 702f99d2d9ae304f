/*
 * Places a DayTimesFragment in the FragmentForR container of simple_frame_layout.
 */
package com.calmetec.rrms;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.noaction.DayTimesFragment;

public class ScheduleTimesActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_frame_layout);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.FragmentForR);
        // Skipping the add when a fragment was restored keeps rotation from layering a second
        // DayTimesFragment over the first.
        if (fragment == null) {
            fragment = new DayTimesFragment();
            fragmentManager.beginTransaction().add(R.id.FragmentForR, fragment).commit();
        }
    }
}
