/*
 * Hosts a DeviceListFragment2 in the FragmentForR container of simple_frame_layout.
 */
package com.calmetec.rrms;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.noaction.DeviceListFragment2;

public class EquipmentScreenActivity extends FragmentActivity  {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first because it restores any saved fragments, which the
        // findFragmentById lookup below relies on to skip adding a second DeviceListFragment2.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_frame_layout);

       final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment =
            fragmentManager
                .findFragmentById(R.id.FragmentForR);
        if (fragment == null) {
           fragment = new DeviceListFragment2();
           fragmentManager.beginTransaction()
                    .add(R.id.FragmentForR, fragment).commit();
        }
    }
}
