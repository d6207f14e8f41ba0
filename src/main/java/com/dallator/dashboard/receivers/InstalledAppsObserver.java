package com.dallator.dashboard.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.dallator.dashboard.ui.loaders.AppListLoader;

/**
 * Registers itself when built, with the loader's Context, and forwards every package change to
 * that loader.
 */
public class InstalledAppsObserver extends BroadcastReceiver {

    private static final boolean DEBUG = true;
    private static final String TAG = "ADP_InstalledAppsObserver";

    private AppListLoader mLoader;

    /**
     * Creates the observer and registers it for packages added, removed and
     * changed with the loader's Context. The provided {@link AppListLoader}
     * is notified when the installed applications change.
     *
     * @param loader - the {@link AppListLoader} to associate with this observer.
     */
    public InstalledAppsObserver(AppListLoader loader) {
        // Needed before registering, because onReceive may then be called.
        mLoader = loader;

        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry package: URIs; without this scheme the filter would match none
        // of them.
        filter.addDataScheme("package");

        // Register for the package broadcasts with the loader's Context.
        mLoader.getContext().registerReceiver(this, filter);
    }

    /**
     * Notifies the associated Loader that its content has changed.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Every add, remove or change of any package triggers a reload.
        if (DEBUG) Log.i(TAG, "+++ The observer has detected an application change! Notifying Loader... +++");

        // Notify the loader to force start with the new query.
        mLoader.onContentChanged();
    }
}
