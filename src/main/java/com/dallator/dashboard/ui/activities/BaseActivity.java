/*
 * Base class for screens that need a logged-in user. Without a session, onCreate opens
 * LoginActivity and finishes this screen. With one, it starts TaximeterService with the "connect"
 * action, builds the screen through the subclass's createView and keeps the display on. Logout
 * from the menu stops the service, ends the session and returns to login.
 */
package com.dallator.dashboard.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.dallator.dashboard.R;
import com.dallator.dashboard.common.SessionManager;
import com.dallator.dashboard.services.TaximeterService;
import com.dallator.dashboard.utils.ActivitiesUtils;

public abstract class BaseActivity extends Activity {
    private static final String TAG = BaseActivity.class.getName();
    protected SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the login check so that onDestroy, which still runs after finish() in the
        // logged-out branch, can read it.
        sessionManager = SessionManager.getSessionManager(getApplicationContext());
        boolean loggedIn = sessionManager.isLoggedIn();
        Log.d(TAG, "Creating activity: " + getClass().getName() + ", user logged in: " + loggedIn);
        if(!sessionManager.isLoggedIn()) {
            ActivitiesUtils.startNewActivity(this, LoginActivity.class, true);
            finish();
        }
        else {
            Intent taximeterServiceIntent = new Intent(this, TaximeterService.class);
            taximeterServiceIntent.setAction("connect");
            // Runs on every creation, so each new screen or recreated one sends "connect" to the
            // service again.
            startService(taximeterServiceIntent);
            createView(savedInstanceState);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean loggedIn = sessionManager.isLoggedIn();
        Log.d(TAG, "Resuming activity: " + getClass().getName() + ", user logged in: " + loggedIn);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        boolean loggedIn = sessionManager.isLoggedIn();
        Log.d(TAG, "Destroying activity: " + getClass().getName() + ", user logged in: " + loggedIn);
    }

    /**
     * Subclasses build their views here instead of in onCreate; it is called only with a valid
     * session, after the service start has been requested.
     */
    abstract public void createView(Bundle savedInstanceState);

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int id = item.getItemId();
        switch(id) {
            case R.id.action_logout:
                logout();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    public void logout() {
        Intent taximeterServiceIntent = new Intent(this, TaximeterService.class);
        // The service is stopped before the session is cleared.
        stopService(taximeterServiceIntent);

        sessionManager.logout();
        ActivitiesUtils.startNewActivity(this, LoginActivity.class, true);
        finish();
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
