/*
 * Hosts a VersionFragment as the sole content of this activity, inside the FragmentForR container
 * of simple_frame_layout.
 */
package com.calmetec.rrms;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.noaction.VersionFragment;

public class AboutActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_frame_layout);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment =
                fragmentManager
                        .findFragmentById(R.id.FragmentForR);
        // Null only on a fresh start; after rotation or process recreation the restored fragment
        // is reused, so no second copy gets added.
        if (fragment == null) {
            fragment = new VersionFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.FragmentForR,
                            fragment).commit();
        }
    }
}
