package com.dallator.dashboard;

import android.app.Application;
import android.preference.PreferenceManager;

import com.dallator.dashboard.taximeters.Taximeter;

/**
 * Registers the taximeter models and applies the preference defaults once, when the app starts.
 */
public class DashboardApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Taximeter.registerModels(this);
        // With false the defaults are written only the first time, so values the driver changed
        // survive restarts.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
    }
}
