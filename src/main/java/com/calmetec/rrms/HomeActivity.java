/*
 * Hosts a HomeFragment in the shared single-frame layout and overrides the back button with an
 * empty handler, so a back press does not finish this activity.
 */
package com.calmetec.rrms;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.noaction.HomeFragment;

public class HomeActivity extends FragmentActivity {
   @Override
   protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.simple_frame_layout);

       final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment =
                fragmentManager
                        .findFragmentById(R.id.FragmentForR);
        // Null only on a fresh start; a recreated activity already has the restored HomeFragment,
        // so adding again would stack a copy in the container.
        if (fragment == null) {
            fragment = new HomeFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.FragmentForR,
                            fragment).commit();
        }
    }
    // do nothing on "Back Button"...
    @Override
    public void onBackPressed() {
    }
}
