/*
 * Shows a HistoryFragment inside this activity's FragmentForR container, creating it only when no
 * saved state already holds one.
 */
package com.calmetec.rrms;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.noaction.HistoryFragment;

public class HistoryActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_frame_layout);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment =
             fragmentManager
                    .findFragmentById(R.id.FragmentForR);
        // On recreation the fragment manager returns the restored fragment here, so the add runs
        // only once per fresh start.
        if (fragment == null) {
           fragment = new HistoryFragment();
           fragmentManager.beginTransaction()
                   .add(R.id.FragmentForR,
                         fragment).commit();
        }
    }
}
