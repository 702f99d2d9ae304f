/*
 * Shows a PanelControlFragment in the FragmentForR container of simple_frame_layout when this
 * activity starts.
 */
package com.calmetec.rrms;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.noaction.PanelControlFragment;

public class ImmixArmDisarmActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_frame_layout);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment =
          fragmentManager
           .findFragmentById(R.id.FragmentForR);
        // The check lets a fragment restored after rotation or process recreation stay in place
        // instead of being joined by a second PanelControlFragment.
        if (fragment == null) {
           fragment = new PanelControlFragment();
           fragmentManager.beginTransaction()
                    .add(R.id.FragmentForR,
                          fragment).commit();
        }
    }
}
