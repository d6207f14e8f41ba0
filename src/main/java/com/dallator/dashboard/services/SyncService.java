/*
 * Runs as a foreground service that publishes JSON messages to a Redis server whose host comes
 * from shared preferences. It stays up only while the sync preference is enabled. Callers post a
 * PublishMessageEvent on the default EventBus. Its handler connects with Jedis on a background
 * thread, serializes the SyncMessage with Gson, and publishes it on the event's channel. The host
 * field is read at creation and refreshed by the preference listener, which also redraws the
 * notification. The notification buttons send startShift and stopShift, which onStartCommand turns
 * into shift messages on the dashboard.output channel.
 */
package com.dallator.dashboard.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dallator.dashboard.R;
import com.dallator.dashboard.ui.activities.SettingsActivity;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.exceptions.JedisConnectionException;

public class SyncService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = SyncService.class.getName();
    /**
     * Pretty-printed, with HTML escaping turned off, so characters such as < or = are written as
     * they are instead of as unicode escapes.
     */
    private static final Gson jsonSerializer = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private static final int NOTIFICATION_ID = 102;

    private SharedPreferences preferences;
    private String host;

    @Override
    public void onCreate() {
        super.onCreate();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        boolean enabled = preferences.getBoolean(getString(R.string.pref_sync_enable), false);
        // When sync is disabled the service stops itself without registering on the bus or for
        // preference changes.
        if (!enabled) {
            stopSelf();
        }
        else {
            host = preferences.getString(getString(R.string.pref_sync_host), null);
            Notification notification = getNotification(host, R.drawable.sync_service);
            EventBus.getDefault().register(this);
            // Registered after host is read, so later edits to the host preference reach
            // onSharedPreferenceChanged.
            preferences.registerOnSharedPreferenceChangeListener(this);

            if (TextUtils.isEmpty(host)) {
                Log.d(TAG, "Starting synchronization service, synchronizing with: unconfigured");
            }
            else {
                Log.d(TAG, String.format("Starting synchronization service, synchronizing with: %s", host));
            }

            startForeground(NOTIFICATION_ID, notification);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Any exception thrown while handling the command is logged, and the service still returns
        // START_STICKY.
        try {
            String action = intent.getAction();

            if (action == null || action.trim().equals("")) {
                return Service.START_STICKY;
            }

            // Only startShift and stopShift are accepted, mapping to a shift state of true and
            // false. Any other action is logged and ignored.
            boolean shouldStart;
            switch (action) {
                case "startShift":
                    shouldStart = true;
                    break;
                case "stopShift":
                    shouldStart = false;
                    break;
                default:
                    Log.e(TAG, String.format("Invalid action: %1$s", action));
                    return Service.START_STICKY;
            }

            String mockPin = "1234";
            String [] mockTracks = new String[] {
                "ILSPRINGFIELD^DOE$JANE^100 EXAMPLE AVE 1^",
                    "63609999999999=991231000000"
            };

            // Publishing happens in the EventBus background handler, so this call returns without
            // waiting for the network.
            EventBus.getDefault().post(new PublishMessageEvent(new ShiftMessage(mockPin, shouldStart, mockTracks), "dashboard.output"));
        }
        catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Unregistered unconditionally. When sync was disabled the listener was never added, and
        // removing an unknown listener has no effect.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the host key is handled. The new host is used by the next publish and shown in the
        // refreshed notification.
        if (key.equals(getString(R.string.pref_sync_host))) {
            host = preferences.getString(getString(R.string.pref_sync_host), null);
            showNotification(host, R.drawable.sync_service);
        }
    }

    public void onEventBackgroundThread(PublishMessageEvent event) {

        // Each event opens its own connection to host on the default Redis port. An empty or null
        // host drops the message after logging.
        if (TextUtils.isEmpty(host)) {
            Log.e(TAG, "Connection to host failed, host is empty");
        }
        else {
            // Try-with-resources closes the connection even if publish throws. Only connection
            // failures are caught; any other exception leaves this handler.
            try (Jedis jedis = new Jedis(host)) {
                // Serialized as SyncMessage, whose command and params fields hold everything the
                // subclasses add.
                jedis.publish(event.channel, jsonSerializer.toJson(event.message, SyncMessage.class));
                jedis.quit();
            } catch (JedisConnectionException e) {
                Log.e(TAG, String.format("Connection to host failed: %s", host));
            }
        }
    }

    private void showNotification(String host, int icon) {
        Notification notification = getNotification(host, icon);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    private Notification getNotification(String host, int icon) {

        Intent config = new Intent(this, SettingsActivity.class);
        config.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // NEW_TASK is needed to start an activity from a service context. CLEAR_TASK makes the
        // settings screen the only activity in its task.
        PendingIntent configurationIntent = PendingIntent.getActivity(this, 0, config, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.sync_service_title))
                .setSmallIcon(icon)
                .setContentIntent(configurationIntent)
                .setOngoing(true);

        String notificationText;
        // An empty or null host puts the unconfigured text into the message template in place of a
        // host name.
        if (TextUtils.isEmpty(host)) {
            String unconfigured = getString(R.string.sync_service_empty_host);
            notificationText = String.format(getString(R.string.sync_service_message), unconfigured);
        }
        else {
            notificationText = String.format(getString(R.string.sync_service_message), host);
        }
        builder.setContentText(notificationText);

        NotificationCompat.Action action;

        // Both buttons use request code 0 but carry different actions. Intents that differ in
        // action yield distinct PendingIntents, so each button delivers its own action.
        action = new NotificationCompat.Action.Builder(
                R.drawable.start_action,
                    "Force start shift",
                    PendingIntent.getService(this,
                            0,
                            new Intent(this, SyncService.class).setAction("startShift"),
                            0))
                .build();
        builder.addAction(action);

        action = new NotificationCompat.Action.Builder(
                    R.drawable.stop_action,
                    "Force stop shift",
                    PendingIntent.getService(this,
                            0,
                            new Intent(this, SyncService.class).setAction("stopShift"),
                            0))
                .build();
        builder.addAction(action);

        return builder.setStyle(new NotificationCompat.InboxStyle()).build();
    }

    public static class PublishMessageEvent {
        public final SyncMessage message;
        public final String channel;

        public PublishMessageEvent(SyncMessage message, String channel) {
            this.message = message;
            this.channel = channel;
        }
    }

    public static class SyncMessage {
        public String command;
        public Map<String, Object> params;

        public SyncMessage(String command) {
            this.command = command;
            params = new HashMap<>();
        }

        public SyncMessage(String command, Map<String, Object> params) {
            this.command = command;
            this.params = params;
        }
    }

    /**
     * For example, pin 1234, state true and two tracks give params pin, state true, and tracks, a
     * map with keys track0 and track1 holding the strings in array order. HashMap fixes no key
     * order in the JSON.
     */
    public static class ShiftMessage extends SyncMessage {
        public ShiftMessage(String pin, boolean state, String [] tracks) {
            super("shift");
            params.put("pin", pin);
            params.put("state", state);
            HashMap<String,String> tracksMap = new HashMap<>();
            for (int i = 0; i < tracks.length; i++) {
                tracksMap.put(String.format("track%1$d", i), tracks[i]);
            }
            params.put("tracks", tracksMap);
        }
    }

    /**
     * fare_updated carries only the fare, while end_trip below carries both fare and tax. Both
     * values are boxed floats that Gson writes as JSON numbers.
     */
    public static class FareUpdatedMessage extends SyncMessage {
        public FareUpdatedMessage(float fare) {
            super("fare_updated");
            params.put("fare", fare);
        }
    }

    public static class EndTripMessage extends SyncMessage {
        public EndTripMessage(float fare, float tax) {
            super("end_trip");
            params.put("fare", fare);
            params.put("tax", tax);
        }
    }
}
