/*
 * Places an EventDetailFragment into the FragmentForR container of simple_frame_layout.
 */
package com.calmetec.rrms;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.noaction.EventDetailFragment;

public class ZoningDetailScreenActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating the layout first is required because both the lookup and the add use its
        // FragmentForR view; the add runs only if nothing was restored.
        setContentView(R.layout.simple_frame_layout);

       final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment =
             fragmentManager
                    .findFragmentById(R.id.FragmentForR);
        if (fragment == null) {
           fragment = new EventDetailFragment();
           fragmentManager.beginTransaction()
                    .add(R.id.FragmentForR,
                            fragment).commit();
        }
    }
}
