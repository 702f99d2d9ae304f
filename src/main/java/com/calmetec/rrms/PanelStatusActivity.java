/*
 * Hosts a DeviceListFragment in the FragmentForR container of simple_frame_layout.
 */
package com.calmetec.rrms;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.noaction.DeviceListFragment;

public class PanelStatusActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_frame_layout);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.FragmentForR);
        // Null only on a fresh start; a recreated activity keeps its restored DeviceListFragment
        // instead of gaining a duplicate.
        if (fragment == null) {
            fragment = new DeviceListFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.FragmentForR, fragment).commit();
        }
    }
}
