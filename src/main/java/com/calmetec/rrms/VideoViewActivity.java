/*
 * Shows a VideoPlayerFragment in the FragmentForR container of simple_frame_layout.
 */
package com.calmetec.rrms;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.noaction.VideoPlayerFragment;

public class VideoViewActivity extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.simple_frame_layout);

            final FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment =
                fragmentManager
                    .findFragmentById(R.id.FragmentForR);
            // Recreation restores the existing VideoPlayerFragment through the fragment manager,
            // so a new one is created only when the lookup returns null; otherwise two would sit
            // in the container.
            if (fragment == null) {
                fragment = new VideoPlayerFragment();
                fragmentManager.beginTransaction()
                    .add(R.id.FragmentForR,
                        fragment).commit();
            }
        }
}
