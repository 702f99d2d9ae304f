/*
 * Shows a DateFormatFragment in this activity's FragmentForR container of simple_frame_layout.
 */
package com.calmetec.rrms;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.noaction.DateFormatFragment;

public class SettingsActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_frame_layout);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment =
                fragmentManager
                        .findFragmentById(R.id.FragmentForR);
        // Null means a fresh start; after recreation the restored fragment is found and reused, so
        // adding only here avoids a duplicate in the container.
        if (fragment == null) {
            fragment = new DateFormatFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.FragmentForR,
                            fragment).commit();
        }
    }
}
