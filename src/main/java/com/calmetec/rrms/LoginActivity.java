/*
 * Shows a LoginFragment and records in the shared AppState whether the incoming intent carried a
 * devNum extra; the first launch and each later intent both pass through onNewIntent, which
 * attaches the fragment only when the container has none.
 */
package com.calmetec.rrms;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.messaging.FirebaseMessaging;

import app.noaction.AppState;
import app.noaction.LoginFragment;

public class LoginActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sending the launch intent through onNewIntent gives the first start and later intents
        // one code path.
        onNewIntent(getIntent());
        FirebaseMessaging.getInstance();
    }

 @Override
 public void onNewIntent(Intent intent) {
     super.onNewIntent(intent);

     AppState appState = AppState.getInstance();
     // Cleared on each intent so a devNum from an earlier launch does not leave openHistory set.
     appState.setOpenHistory(false);
     // This block and the inner one drop any exception without logging.
     try {
         if (intent.getExtras() != null) {
             String devNum = intent.getExtras().getString("devNum");

             if (devNum != null) {
                 appState.setOpenHistory(true);
             }
         }

          try {
              // A later intent keeps the layout that holds the LoginFragment's view.
              if (findViewById(R.id.FragmentForR) == null) {
                  setContentView(R.layout.simple_frame_layout);
              }
              final FragmentManager fragmentManager = getSupportFragmentManager();
              Fragment fragment =
                   fragmentManager
                       .findFragmentById(R.id.FragmentForR);
              if (fragment == null) {
                  fragment = new LoginFragment();
                  fragmentManager.beginTransaction()
                          .add(R.id.FragmentForR,
                                  fragment).commit();
              }
           }catch (Exception e) { }
     } catch (Exception e) { }
 }
}
