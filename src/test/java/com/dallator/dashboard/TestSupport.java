package com.dallator.dashboard;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallator.dashboard.common.SessionManager;
import com.dallator.m3s.vos.login.LoginResultVo;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers shared by the tests: a fresh EventBus per test, a stored login, waiting on background
 * work and reading what a screen shows.
 */
public final class TestSupport {
    private TestSupport() { }

    /** The default EventBus outlives a test in Robolectric's sandbox; each test starts with a new one. */
    public static void resetEventBus() throws Exception {
        // Clearing this field makes the next EventBus.getDefault() build a new bus. A rename of
        // the field in EventBus turns this into NoSuchFieldException.
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Keeps a login as LoginActivity does after the server accepted it. */
    public static void logIn() {
        LoginResultVo result = new LoginResultVo();
        result.setSk1Session("test-session");
        // SyncServiceTest expects this PIN, "1234", in the published shift.
        SessionManager.getSessionManager(RuntimeEnvironment.getApplication()).login("4000123412341234", "1234", result);
    }

    /** Builds the service from the intent the app started it with, as the host would. */
    public static <T extends Service> T startService(Class<T> service) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                // startId 1. Tests that deliver later commands by hand pass 2.
                return Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
            }
        }
        // Fails the test when the app never sent a start intent for this service.
        throw new AssertionError(service.getName() + " was not started");
    }

    /** Runs the main looper until the condition holds, for work that other threads post back. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 10 s wall-clock limit, not Robolectric's clock.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs what other threads posted to the main looper before checking, so the condition
            // sees their results.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Every text the activity's window shows, one per line. */
    public static String screenText(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Subclasses of TextView, such as buttons, count too. Texts come depth-first in view
        // order.
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
