/*
 * Fills this activity's single-frame layout with a SiteDetailFragment placed in the FragmentForR
 * container.
 */
package com.calmetec.rrms;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.noaction.SiteDetailFragment;

public class AccountInfoScreenActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the lookup and add below, because the FragmentForR
        // container only exists once simple_frame_layout is inflated; the add itself runs only on
        // a fresh start.
        setContentView(R.layout.simple_frame_layout);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment =
             fragmentManager
                    .findFragmentById(R.id.FragmentForR);
        if (fragment == null) {
           fragment = new SiteDetailFragment();
           fragmentManager.beginTransaction()
                    .add(R.id.FragmentForR,
                          fragment)
                          .commit();
        }
    }
}
