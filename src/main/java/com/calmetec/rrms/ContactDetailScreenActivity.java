/*
 * Displays a ContactDetailFragment as the only content this activity sets up, using the shared
 * single-frame layout.
 */
package com.calmetec.rrms;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.noaction.ContactDetailFragment;

public class ContactDetailScreenActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_frame_layout);

       final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment =
          fragmentManager
                    .findFragmentById(R.id.FragmentForR);
        // Saved state brings the earlier fragment back through the fragment manager, so a new one
        // is created only when the lookup finds nothing; this avoids duplicates after rotation.
        if (fragment == null) {
           fragment = new ContactDetailFragment();
           fragmentManager.beginTransaction()
                    .add(R.id.FragmentForR,
                          fragment)
                            .commit();
        }
    }
}
