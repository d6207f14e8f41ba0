package com.dallator.dashboard.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.dallator.dashboard.ui.loaders.AppListLoader;

/**
 * Triggers a reload of its AppListLoader whenever the system locale changes.
 */
public class SystemLocaleObserver extends BroadcastReceiver {

    private static final boolean DEBUG = true;
    private static final String TAG = "ADP_SystemLocaleObserver";

    private AppListLoader mLoader;

    /**
     * Creates the observer and registers it for locale changes with the
     * loader's Context. The provided {@link AppListLoader} is notified
     * when the system's locale changes.
     *
     * @param loader - the {@link AppListLoader} to associate with this observer.
     */
    public SystemLocaleObserver(AppListLoader loader) {
        mLoader = loader;

        // All observers of this type will listen for locale changes.
        IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);

        // Register for the locale broadcast with the loader's Context.
        mLoader.getContext().registerReceiver(this, filter);
    }

    /**
     * Notifies the associated Loader that its content has changed.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (DEBUG) Log.i(TAG, "+++ The observer has detected a locale change! Notifying Loader... +++");

        // Notify the loader to force start with the new query.
        mLoader.onContentChanged();
    }
}
