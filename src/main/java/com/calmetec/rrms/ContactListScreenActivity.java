/*
 * Wraps a ContactListFragment in an activity, adding it to the FragmentForR container of
 * simple_frame_layout.
 */
package com.calmetec.rrms;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.noaction.ContactListFragment;

public class ContactListScreenActivity extends FragmentActivity  {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_frame_layout);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment =
            fragmentManager
                .findFragmentById(R.id.FragmentForR);
        if (fragment == null) {
            fragment = new ContactListFragment();
            // commit only schedules the add, so the fragment is attached later on the main thread
            // rather than before onCreate returns; it is reached only when nothing was restored.
            fragmentManager.beginTransaction()
                    .add(R.id.FragmentForR, fragment).commit();
        }
    }
}
