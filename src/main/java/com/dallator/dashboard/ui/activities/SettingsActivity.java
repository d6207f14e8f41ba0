/*
 * Shows SettingsFragment as the activity's whole content and keeps the display on while it is
 * open.
 */
package com.dallator.dashboard.ui.activities;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.WindowManager;

import com.dallator.dashboard.ui.fragments.SettingsFragment;

public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        android.app.FragmentManager fragmentManager = getFragmentManager();
        // After recreation the fragment manager restores the earlier fragment under this tag, so
        // checking for it first avoids adding a second copy.
        SettingsFragment settings = (SettingsFragment)fragmentManager.findFragmentByTag("SettingsFragment");
        if(settings == null) {
            // Left off the back stack, so Back leaves the activity instead of removing the
            // fragment.
            fragmentManager.beginTransaction()
                           .replace(android.R.id.content, new SettingsFragment(), "SettingsFragment")
                           .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                           .disallowAddToBackStack()
                           .commit();
        }
    }
}
