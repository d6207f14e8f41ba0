/*
 * Robolectric tests for the dashboard's app list. The tests install packages into the shadow
 * package manager, some of them with a launcher activity. The list must show only the launchable
 * packages, sorted by label. It must reload after package-added and locale-changed broadcasts, and
 * a tap must start the chosen app. Each test resets the event bus and stores a login first, so
 * MainActivity shows the dashboard.
 */
package com.dallator.dashboard.ui.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;

import com.dallator.dashboard.R;
import com.dallator.dashboard.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {
    @Before
    public void setUp() throws Exception {
        // The stored login matters because a logged-out MainActivity finishes and opens the login
        // screen, as LoginTest shows, and then no app list would exist.
        TestSupport.resetEventBus();
        TestSupport.logIn();
    }

    /** Installs a package, launchable when it has an activity for the launcher. */
    private static void install(String packageName, String label, String launcherActivity) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // The package is installed in every case. Only a non-null launcherActivity also registers
        // a resolve entry.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // With null, the package exists but no launcher query resolves to it, so "Background
        // Service" must stay out of the list.
        if (launcherActivity == null) return;
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = packageName;
        resolve.activityInfo.name = launcherActivity;
        resolve.activityInfo.applicationInfo = info.applicationInfo;
        // The key intent pairs ACTION_MAIN and CATEGORY_LAUNCHER with this one package, so the
        // resolve entry only answers launcher queries for that package.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, resolve);
    }

    private static List<String> labels(ListView view) {
        List<String> labels = new ArrayList<>();
        // Each adapter item is cast to String, so the list's adapter is expected to hold the
        // labels themselves.
        for (int i = 0; i < view.getAdapter().getCount(); i++) labels.add((String) view.getAdapter().getItem(i));
        return labels;
    }

    @Test
    public void dashboardListsTheLaunchableAppsAndStartsTheTappedOne() throws Exception {
        install("com.example.zulu", "Zulu Radio", "com.example.zulu.Main");
        install("com.example.alpha", "Alpha Maps", "com.example.alpha.Main");
        install("com.example.service", "Background Service", null);
        // "Zulu Radio" is installed before "Alpha Maps", so the expected order below shows that
        // the list sorts by label, not by install order.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView apps = (ListView) main.findViewById(R.id.apps);
        // The dashboard itself is launchable too.
        TestSupport.waitFor(() -> labels(apps).equals(Arrays.asList("Alpha Maps", "Taxi Dashboard", "Zulu Radio")));

        install("com.example.mail", "Mail", "com.example.mail.Main");
        // The broadcast triggers a reload. "Mail" sorts between "Alpha Maps" and "Taxi Dashboard".
        main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.mail")));
        TestSupport.waitFor(() -> labels(apps).equals(Arrays.asList("Alpha Maps", "Mail", "Taxi Dashboard", "Zulu Radio")));

        // A new locale may change the labels.
        install("com.example.alpha", "Zeta Maps", "com.example.alpha.Main");
        // The alpha package was reinstalled as "Zeta Maps", so after the reload it moves from
        // first place to after "Taxi Dashboard".
        main.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        TestSupport.waitFor(() -> labels(apps).equals(Arrays.asList("Mail", "Taxi Dashboard", "Zeta Maps", "Zulu Radio")));

        // After the re-sort, position 0 is "Mail", so the started intent must name Mail's launcher
        // activity and package.
        apps.performItemClick(null, 0, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertEquals("com.example.mail.Main", started.getComponent().getClassName());
        assertEquals("com.example.mail", started.getComponent().getPackageName());
    }
}
