/*
 * Shows a NoActionFragment2 in this activity's single container, FragmentForR of
 * simple_frame_layout.
 */
package com.calmetec.rrms;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.noaction.NoActionFragment2;

public class NoActionReviewAndSubmitActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_frame_layout);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.FragmentForR);
        // Only a null lookup reaches the add, and commit schedules it, so the fragment attaches
        // after onCreate returns.
        if (fragment == null) {
            fragment = new NoActionFragment2();
            fragmentManager.beginTransaction().add(R.id.FragmentForR, fragment).commit();
        }
    }
}
