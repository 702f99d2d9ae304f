/*
 * Displays a DuressCodesFragment as the content of this activity, inside the FragmentForR
 * container of the single-frame layout.
 */
package com.calmetec.rrms;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.noaction.DuressCodesFragment;

public class SitePasscodesScreenActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_frame_layout);

       final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment =
             fragmentManager
                     .findFragmentById(R.id.FragmentForR);
        // Only a fresh start reaches the add; a fragment restored after rotation is left in place
        // instead of being joined by another.
        if (fragment == null) {
           fragment = new DuressCodesFragment();
           fragmentManager.beginTransaction()
                    .add(R.id.FragmentForR,
                          fragment).commit();
        }
    }
}
