/*
 * Hosts a CommentsFragment in the FragmentForR container of simple_frame_layout.
 */
package com.calmetec.rrms;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.noaction.CommentsFragment;

public class SiteDuressCodesActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first since it restores saved fragments; the lookup below then
        // finds them and skips creating another CommentsFragment.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_frame_layout);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment =
                fragmentManager
                        .findFragmentById(R.id.FragmentForR);
        if (fragment == null) {
            fragment = new CommentsFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.FragmentForR,
                            fragment).commit();
        }
    }
}
