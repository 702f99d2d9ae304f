/*
 * Places a NoActionFragment3 into the FragmentForR container of simple_frame_layout.
 */
package com.calmetec.rrms;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.noaction.NoActionFragment3;

public class NoActionSetupOptionsActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate comes first because it restores saved fragments, which is what lets the
        // lookup below skip the add after recreation.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_frame_layout);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.FragmentForR);
        if (fragment == null) {
            fragment = new NoActionFragment3();
            fragmentManager.beginTransaction().add(R.id.FragmentForR, fragment).commit();
        }
    }
}
