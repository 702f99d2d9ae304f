/*
 * Hosts a LoginRedirectFragment in the single-frame layout and overrides the back button with an
 * empty handler, so a back press cannot leave this screen.
 */
package com.calmetec.rrms;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.noaction.LoginRedirectFragment;

public class InvalidSessionActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_frame_layout);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.FragmentForR);
        // The lookup comes first so a fragment restored after recreation is reused; only a null
        // result leads to creating and adding a new one.
        if (fragment == null) {
            fragment = new LoginRedirectFragment();
            fragmentManager.beginTransaction().add(R.id.FragmentForR, fragment).commit();

        }
    }
    // do nothing on "Back Button"...
    @Override
    public void onBackPressed() { return; }
}
