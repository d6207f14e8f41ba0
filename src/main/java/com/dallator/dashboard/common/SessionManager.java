package com.dallator.dashboard.common;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dallator.m3s.vos.login.LoginResultVo;
import com.dallator.services.impl.LoginServiceImpl;

/**
 * Keeps the driver's login in SharedPreferences, so that it survives a restart. There is one
 * instance per application.
 */
public class SessionManager {
    private static final String TAG = SessionManager.class.getName();
    private static final String PREFERENCES = "session";
    private static final String CARD = "card";
    private static final String PIN = "pin";
    private static final String SESSION = "sk1Session";

    private static SessionManager sessionManager;

    private final Context context;
    private final SharedPreferences preferences;

    private SessionManager(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static synchronized SessionManager getSessionManager(Context context) {
        Context application = context.getApplicationContext();
        // A different application context, as a new Application instance brings, gets a new
        // manager instead of one holding the old context.
        if (sessionManager == null || sessionManager.context != application) {
            sessionManager = new SessionManager(application);
        }
        return sessionManager;
    }

    public boolean isLoggedIn() {
        // Only the session key counts as logged in; login writes it together with card and PIN.
        return preferences.contains(SESSION);
    }

    /**
     * Keeps a successful login: the card and PIN that made it and the session the server opened.
     */
    public void login(String card, String pin, LoginResultVo result) {
        // apply writes to disk later, but the in-memory values change at once, so isLoggedIn is
        // true right after.
        preferences.edit()
                   .putString(CARD, card)
                   .putString(PIN, pin)
                   .putString(SESSION, result.getSk1Session())
                   .apply();
    }

    /**
     * Clears the stored login at once and closes the server session off the main thread.
     */
    public void logout() {
        // Read before clearing, because the server logout needs them; clear removes every key of
        // this file.
        final String card = preferences.getString(CARD, null);
        final String pin = preferences.getString(PIN, null);
        final String session = preferences.getString(SESSION, null);
        preferences.edit().clear().apply();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs after the local login is gone; a missing or failed answer is only logged
                // and the driver stays logged out.
                LoginResultVo result = new LoginServiceImpl().logout(getMacAddress(), card, pin, getVersion(context), session);
                Log.d(TAG, "Logout: " + (result == null ? "no answer" : result.getStatus()));
            }
        }).start();
    }

    /**
     * The device's Bluetooth MAC address, which identifies it to the server; null without an adapter.
     */
    public static String getMacAddress() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? null : adapter.getAddress();
    }

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // No version is sent when the package cannot be found.
            return null;
        }
    }
}
