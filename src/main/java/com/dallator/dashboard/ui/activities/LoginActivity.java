/*
 * Reads the card and PIN when the login button is tapped and shows a progress dialog. It then
 * sends them, with the device's MAC address and app version, to LoginServiceImpl on a worker
 * thread. The answer comes back to the main thread through runOnUiThread, which dismisses the
 * dialog before it picks one of three outcomes.
 */
package com.dallator.dashboard.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dallator.dashboard.R;
import com.dallator.dashboard.common.SessionManager;
import com.dallator.dashboard.utils.ActivitiesUtils;
import com.dallator.m3s.vos.login.LoginResultVo;
import com.dallator.services.impl.LoginServiceImpl;

/**
 * The screen a logged-out driver lands on: card and PIN are checked by the m3s server, and a
 * success is kept in the SessionManager before the dashboard opens.
 */
public class LoginActivity extends Activity {
    /**
     * The code of a successful login result.
     */
    public static final int LOGIN_OK = 200;

    private EditText cardView;
    private EditText pinView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        cardView = (EditText) findViewById(R.id.card);
        pinView = (EditText) findViewById(R.id.pin);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(cardView.getText().toString(), pinView.getText().toString());
            }
        });
    }

    private void login(final String card, final String pin) {
        final ProgressDialog progressDialog = ActivitiesUtils.showProgressDialog(this, null, getString(R.string.login_progress));
        // Both values are read on the main thread before the worker starts. The MAC address is
        // null when the device has no Bluetooth adapter, and it is sent on as it is.
        final String macAddress = SessionManager.getMacAddress();
        final String version = SessionManager.getVersion(this);

        new Thread(new Runnable() {
            @Override
            public void run() {
                final LoginResultVo result = new LoginServiceImpl().login(macAddress, card, pin, version);
                // The result is handled only in this runnable, on the main thread, because dialogs
                // and activities must be touched from that thread and not from the worker.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // No answer gives an alert with the app's own message. A code other than
                        // 200 shows the server's status text, and only 200 keeps the login and
                        // opens the dashboard.
                        if (result == null) {
                            ActivitiesUtils.showAlert(LoginActivity.this, getString(R.string.login_no_answer));
                        }
                        else if (result.getCode() != LOGIN_OK) {
                            ActivitiesUtils.showAlert(LoginActivity.this, result.getStatus());
                        }
                        else {
                            SessionManager.getSessionManager(getApplicationContext()).login(card, pin, result);
                            ActivitiesUtils.startNewActivity(LoginActivity.this, MainActivity.class, true);
                        }
                    }
                });
            }
        }).start();
    }
}
