/*
 * Shows a ServiceCallFragment inside the FragmentForR container of simple_frame_layout.
 */
package com.calmetec.rrms;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.noaction.ServiceCallFragment;

public class MonitoringCenterActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_frame_layout);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.FragmentForR);
        // Adds the fragment only when none was restored, so rotating the device does not leave two
        // ServiceCallFragments layered in the container.
        if (fragment == null) {
            fragment = new ServiceCallFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.FragmentForR, fragment)
                    .commit();
        }
    }
}
