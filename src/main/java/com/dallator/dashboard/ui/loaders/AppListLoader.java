package com.dallator.dashboard.ui.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dallator.dashboard.models.AppModel;
import com.dallator.dashboard.receivers.InstalledAppsObserver;
import com.dallator.dashboard.receivers.SystemLocaleObserver;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Loads the launchable installed applications, sorted by label, and caches the last result so that
 * restarting the loader delivers it again without a new query.
 */
public class AppListLoader extends AsyncTaskLoader<List<AppModel>> {

    private static final String TAG = AppListLoader.class.getName();
    private final PackageManager packageManager;
    /**
     * The last delivered result. It is null until the first load completes and again after reset,
     * and onStartLoading then forces a load.
     */
    private List<AppModel> installedApps;
    private InstalledAppsObserver installedAppsObserver;
    private SystemLocaleObserver localeObserver;
    /**
     * Orders entries by label using the default locale's Collator, so the sort follows locale
     * rules rather than raw character codes.
     */
    private static final Comparator<AppModel> ALPHA_COMPARATOR = new Comparator<AppModel>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(AppModel object1, AppModel object2) {
            return collator.compare(object1.getLabel(), object2.getLabel());
        }
    };

    public AppListLoader(Context context) {
        super(context);

        packageManager = context.getPackageManager();
    }

    @Override
    public List<AppModel> loadInBackground() {

        Log.i(TAG, "Loading application list in background");

        // Flag 0 requests no extra package metadata. A null result is treated as an empty list so
        // the loop below still runs.
        List<ApplicationInfo> apps = packageManager.getInstalledApplications(0);
        if (apps == null) {
            apps = new ArrayList<ApplicationInfo>();
        }

        // Wrap each launchable application in an AppModel instance, also loading
        // its label
        Context context = getContext();
        List<AppModel> entries = new ArrayList<AppModel>(apps.size());

        for (ApplicationInfo appInfo : apps) {
            // Only packages with a launch intent are kept, so services and libraries without an
            // entry activity are dropped.
            if (packageManager.getLaunchIntentForPackage(appInfo.packageName) != null) {
                AppModel entry = new AppModel(context, appInfo);
                // Labels are loaded here on the background thread because the comparator reads
                // them during the sort.
                entry.loadLabel(context);
                entries.add(entry);
            }
        }

        // Sort the list
        Collections.sort(entries, ALPHA_COMPARATOR);

        return entries;
    }

    @Override
    public void deliverResult(List<AppModel> apps) {

        // The loader was reset while this load was running, so the result is not kept.
        if (isReset()) {
            // A query came in while the loader is reset.  We
            // don't need the result.
            Log.w(TAG, "Warning! An async query came in while the Loader was reset!");
            if (apps != null) {
                releaseResources(apps);
                return;
            }
        }

        List<AppModel> oldApps = installedApps;
        // The result is cached even when the loader is stopped, so the next onStartLoading can
        // deliver it.
        installedApps = apps;

        // Results are pushed to the client only while the loader is started.
        if (isStarted()) {
            Log.i(TAG, "Delivering results to the LoaderManager to display!");
            super.deliverResult(apps);
        }

        // At this point we can release the resources associated with 'oldApps' if needed;
        if (oldApps != null && oldApps != apps) {
            Log.i(TAG, "Releasing any old data associated with this Loader.");
            releaseResources(oldApps);
        }
    }

    @Override
    protected void onStartLoading() {

        Log.i(TAG, "Starting to load application list!");

        // First, check for stored data
        if (installedApps != null) {
            Log.i(TAG, "Delivering previously loaded data to the client...");
            // Cached data is delivered straight away, before any reload triggered below.
            deliverResult(installedApps);
        }

        // Register for changes
        if (installedAppsObserver == null) {
            installedAppsObserver = new InstalledAppsObserver(this);
        }
        if (localeObserver == null) {
            localeObserver = new SystemLocaleObserver(this);
        }

        // If data has been changed, we need to force a reload
        if (takeContentChanged() || installedApps == null) {
            Log.i(TAG, "A content change has been detected... so force load!");
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        Log.i(TAG, "Application list loading stopped...");

        // The Loader is in a stopped state, so we should attempt to cancel the current load (if there is one).
        cancelLoad();
    }

    @Override
    public void onCanceled(List<AppModel> apps) {
        Log.i(TAG, "Application list loading canceled...");

        super.onCanceled(apps);

        // At this point we can release the resources associated with 'apps'
        // if needed.
        releaseResources(apps);
    }

    @Override
    protected void onReset() {
        Log.i(TAG, "Application list loading reset...");

        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the resources associated with 'apps'
        if (installedApps != null) {
            releaseResources(installedApps);
            installedApps = null;
        }

        // The Loader is being reset, so we should stop monitoring for changes.
        Context context = getContext();

        // The receivers are unregistered and nulled so that a later start registers fresh ones.
        if (installedAppsObserver != null) {
            context.unregisterReceiver(installedAppsObserver);
            installedAppsObserver = null;
        }
        if (localeObserver != null) {
            context.unregisterReceiver(localeObserver);
            localeObserver = null;
        }
    }

    /**
     * A plain list holds nothing to close, so this does nothing.
     */
    private void releaseResources(List<AppModel> apps) {
        // For a simple List<> there is nothing to do.  For something like a Cursor, we would close it here.
    }

}
