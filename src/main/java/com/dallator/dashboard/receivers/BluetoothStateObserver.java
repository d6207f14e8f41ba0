/*
 * Listens for Bluetooth adapter state broadcasts and republishes each on/off transition as a
 * sticky event on the default EventBus. It also starts or stops the taximeter service to match.
 * Turning on sends the connect action only when the session reports a logged-in user; turning off
 * stops the service unconditionally.
 */
package com.dallator.dashboard.receivers;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dallator.dashboard.common.SessionManager;
import com.dallator.dashboard.services.TaximeterService;

import de.greenrobot.event.EventBus;

public class BluetoothStateObserver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // Defaults to BluetoothAdapter.ERROR when the extra is missing. That value matches no
            // case below, so such broadcasts are ignored.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

            switch (state) {
                case BluetoothAdapter.STATE_ON: {
                    // Sticky, so subscribers that register later still receive the latest adapter
                    // state.
                    EventBus.getDefault().postSticky(new BluetoothStateChangedEvent(true));
                    SessionManager sessionManager = SessionManager.getSessionManager(context);
                    if (sessionManager.isLoggedIn()) {
                        // start taximeter
                        Intent taximeterService = new Intent(context, TaximeterService.class);
                        taximeterService.setAction("connect");
                        context.startService(taximeterService);
                    }
                    break;
                }

                case BluetoothAdapter.STATE_TURNING_OFF:
                    // No break: the turning-off state continues into the off branch, so the
                    // taximeter is stopped as soon as shutdown begins, not only once the adapter
                    // is fully off.
                    EventBus.getDefault().postSticky(new BluetoothStateChangedEvent(false));
                    // falls through
                case BluetoothAdapter.STATE_OFF: {
                    EventBus.getDefault().postSticky(new BluetoothStateChangedEvent(false));
                    // stop taximeter
                    Intent taximeterService = new Intent(context, TaximeterService.class);
                    context.stopService(taximeterService);
                    break;
                }
            }
        }
    }

    public static class BluetoothStateChangedEvent {
        public final boolean isEnabled;

        public BluetoothStateChangedEvent(boolean enabled) {
            isEnabled = enabled;
        }
    }
}
