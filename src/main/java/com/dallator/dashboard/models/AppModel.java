package com.dallator.dashboard.models;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * An installed application and its label, once loaded.
 */
public class AppModel {

    private final ApplicationInfo applicationInfo;
    /**
     * Null until loadLabel runs.
     */
    private String label;

    /**
     * The label is not loaded here; loadLabel must run before getLabel returns one.
     */
    public AppModel(Context context, ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    /**
     * Loads the application's label, or its package name when it has none.
     */
    public void loadLabel(Context context) {
        CharSequence appLabel = applicationInfo.loadLabel(context.getPackageManager());
        label = appLabel != null ? appLabel.toString() : applicationInfo.packageName;
    }

    public String getLabel() {
        return label;
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }
}
