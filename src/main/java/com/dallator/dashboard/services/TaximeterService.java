package com.dallator.dashboard.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dallator.dashboard.R;
import com.dallator.dashboard.common.SessionManager;
import com.dallator.dashboard.taximeters.Events;
import com.dallator.dashboard.taximeters.Simulator;
import com.dallator.dashboard.taximeters.Taximeter;
import com.dallator.dashboard.ui.activities.SettingsActivity;

import de.greenrobot.event.EventBus;

/**
 * Foreground service that owns the current Taximeter. It reacts to preference changes,
 * notification buttons and reconnection alarms, and shows the connection state in a single
 * notification.
 */
public class TaximeterService extends Service
implements SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String TAG = TaximeterService.class.getName();
	private static final int NOTIFICATION_ID = 101;

	private SharedPreferences preferences;
	private Taximeter taximeter;

	@Override
	public void onCreate() {
		super.onCreate();

		SessionManager session = SessionManager.getSessionManager(getApplicationContext());
		// When not logged in, nothing is registered and preferences stays null. onDestroy relies
		// on that and checks each step.
		if (!session.isLoggedIn()) {
			Log.d(TAG, "User is not logged in, terminating taximeter service");
			stopSelf();
		}
		else {
			Log.d(TAG, "Creating taximeter service");

			preferences = PreferenceManager.getDefaultSharedPreferences(this);
			preferences.registerOnSharedPreferenceChangeListener(this);

			EventBus.getDefault().register(this);

			registerReceiver(reconnectionReceiver, new IntentFilter("com.dallator.services.taximeter.Reconnect"));

			// createTaximeter reads preferences, so it must run after preferences is assigned
			// above.
			createTaximeter();

			// Show the "service started" notification
			Notification notification = getNotification(
					getString(R.string.taximeter_service_started),
					null,
					-1, false, true,
					R.drawable.taximeter_disconnected
			);
			// showNotification reuses NOTIFICATION_ID, so later states replace this notification
			// instead of adding new ones.
			startForeground(NOTIFICATION_ID, notification);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// A model change rebuilds the taximeter, which disconnects the old one, then connects.
		// connect() does nothing while connecting or connected, so a new device address only takes
		// effect from the disconnected state.
		if (key.equals(getString(R.string.pref_taximeter_model))) {
			createTaximeter();
			connect();
		}
		else if (key.equals(getString(R.string.pref_taximeter_dev))) {
			connect();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		SessionManager session = SessionManager.getSessionManager(getApplicationContext());
		if (!session.isLoggedIn()) {
			Log.d(TAG, "User is not logged in, terminating taximeter service");
			stopSelf();
		}
		else {

			// The "connect" and "disconnect" buttons send an intent to the TaximeterService,
			// processing these intents where the action is either "connect" or "disconnect"
			try {
				// With START_STICKY the system may restart the service with a null intent. The
				// exception that follows is caught and logged below.
				String action = intent.getAction();
				if ((action != null) && !action.trim().equals("")) {
					if (taximeter != null) {
						// Any non-empty action other than "connect" disconnects.
						if (action.equals("connect")) {
							connect();
						}
						else {
							disconnect();
						}
					}
				}
			}
			catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}

		// Asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.d(TAG, "Stopping Taximeter service");

		try {
			// The receiver is registered only when onCreate found a logged-in session. Otherwise
			// unregistering throws IllegalArgumentException.
			unregisterReceiver(reconnectionReceiver);
		}
		catch (IllegalArgumentException e) {
			Log.d(TAG, "reconnectionReceiver is not registered, skipping unregistration");
		}

		if (preferences != null) {
			preferences.unregisterOnSharedPreferenceChangeListener(this);
		}

		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}

		if (taximeter != null) {
			taximeter.disconnect();
			EventBus.getDefault().unregister(taximeter);
			taximeter = null;
		}

		// Show a "service stopped" notification
		showNotification(getString(R.string.taximeter_service_stopped),
				null,
				-1, false, true,
				R.drawable.taximeter_disconnected
		);

		// false keeps the "service stopped" notification visible after the service ends.
		stopForeground(false);
	}

	/**
	 * Called by EventBus on the main thread for TaximeterDeviceEvent and all its subclasses, so
	 * the instanceof checks pick the state.
	 */
	public void onEventMainThread(final Events.TaximeterDeviceEvent event) {
		String name = "[" + event.deviceName + "|" + event.deviceAddress + "]";

		// each notification show the connection status
		if (event instanceof Events.TaximeterConnectingDeviceEvent) {
			showNotification(getString(R.string.taximeter_connecting),
					name,
					-1, true, true,
					R.drawable.taximeter_connecting
			);
		}
		else if (event instanceof Events.TaximeterConnectedDeviceEvent) {
			showNotification(getString(R.string.taximeter_connected),
					name,
					-1, false, true,
					R.drawable.taximeter_connected
			);
		}
		else if (event instanceof Events.TaximeterDisconnectedDeviceEvent) {
			showNotification(getString(R.string.taximeter_disconnected),
					name,
					-1, false, true,
					R.drawable.taximeter_disconnected
			);
		}
		else if (event instanceof Events.TaximeterConnectionFailedDeviceEvent) {
			// In case of connection failure, it tries automatically the reconnection in 10 secs
			showNotification(getString(R.string.taximeter_connection_failed),
					name,
					10, false, true,
					R.drawable.taximeter_disconnected
			);
			// The 10 passed to the notification is only displayed; the real delay is this
			// argument. Keep the two equal.
			reconnectIn(10);
		}
		else if (event instanceof Events.TaximeterConnectionLostDeviceEvent) {
			// In case of lost of connection, it tries automatically the reconnection in 5 secs
			showNotification(getString(R.string.taximeter_connection_lost),
					name,
					5, false, true,
					R.drawable.taximeter_disconnected
			);
			// As above, the displayed 5 must match this delay.
			reconnectIn(5);
		}
	}

	/**
	 * Disconnecting first also cancels any pending reconnection alarm. An unknown or missing model
	 * leaves taximeter null, and every user of taximeter checks for that.
	 */
	public void createTaximeter() {
		// First, disconnect the old configured taximeter, if any, and stop it receiving events
		disconnect();
		if (taximeter != null) {
			EventBus.getDefault().unregister(taximeter);
		}

		// Get the new taximeter model and create it
		String model = preferences.getString(getString(R.string.pref_taximeter_model), null);
		taximeter = Taximeter.createModel(model);

		// Some error occurs?
		if (taximeter == null) {
			Log.e(TAG, "Cannot create a taximeter: Invalid taximeter model...");
		}
	}

	public void connect() {
		// Try to connect only when a taximeter already exists, and when is in DISCONNECTED state
		if (taximeter != null && !taximeter.isConnecting() && !taximeter.isConnected()) {
			String address = preferences.getString(getString(R.string.pref_taximeter_dev), null);
			// In case of Simulator, it connect to a fake "00:00:00:00" address
			if (taximeter instanceof Simulator) {
				// The Simulator ignores the stored device preference.
				address = "00:00:00:00";
			}

			// Validate the address a start the connection
			if (address != null && !address.trim().equals("")) {
				taximeter.connect(address);
			}
			else {
				Log.e(TAG, "Invalid bluetooth device address");
			}
		}
	}

	public void disconnect() {
		// Disconnecting also cancels the pending reconnection attempt, if any
		if (taximeter != null) {
			cancelReconnection();
			taximeter.disconnect();
		}
	}

	private BroadcastReceiver reconnectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Receives the pending intent from the alarm,
			// it's invoked to reconnect automatically in case of connection lost
			connect();
		}
	};

	/**
	 * Request code 1 and this action must match cancelReconnection exactly, or cancel() will not
	 * find the alarm. A second call replaces the pending alarm. Example: seconds = 5 fires at now
	 * + 5000 ms and wakes the device.
	 */
	private void reconnectIn(int seconds) {
		// This methods sets up a PendingIntent object in the AlarmManager,
		// to invoke automatically the connect() method after the number of seconds
		// specified in the "seconds" parameter
		Intent intent = new Intent("com.dallator.services.taximeter.Reconnect");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, intent, 0);
		AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (seconds * 1000), pendingIntent);
	}

	/**
	 * Builds a PendingIntent equal to the one in reconnectIn, which is what AlarmManager.cancel
	 * matches on.
	 */
	private void cancelReconnection() {
		// Cancels the next reconnection attempt, if any
		Intent intent = new Intent("com.dallator.services.taximeter.Reconnect");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, intent, 0);
		AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

	/**
	 * deviceName may be null; a reconnectionTime of -1 means no reconnection is scheduled.
	 */
	private void showNotification(String contentText, String deviceName, int reconnectionTime, boolean showProgress, boolean showActions, int iconResId) {
		Notification notification = getNotification(contentText, deviceName, reconnectionTime, showProgress, showActions, iconResId);
		NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		notificationManager.notify(NOTIFICATION_ID, notification);
	}

	private Notification getNotification(String contentText, String deviceName, int reconnectionTime, boolean showProgress, boolean showActions, int iconResId) {
		// Intent that shows the Settings screen
		Intent settingsIntent = new Intent(this, SettingsActivity.class);
		settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent pendingSettingsIntent = PendingIntent.getActivity(this, 0, settingsIntent, 0);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setContentTitle(getString(R.string.taximeter_service_title))
				.setTicker(contentText)
				.setContentText(contentText)
				.setSmallIcon(iconResId)
				.setContentIntent(pendingSettingsIntent)
				.setOngoing(true);

		// Show connect/disconnect notification buttons to the user only when is requested
		if (taximeter != null && showActions) {
			// Make the button "Connect" enabled only in DISCONNECTED state, sending
			// an intent to the TaximeterService to connect to the configured device (if any)
			if (!taximeter.isConnecting() && !taximeter.isConnected()) {
				Intent startIntent = new Intent(this, TaximeterService.class);
				startIntent.setAction("connect");
				// Both buttons use request code 0. They stay distinct PendingIntents because their
				// actions differ.
				PendingIntent pendingStartIntent = PendingIntent.getService(this, 0, startIntent, 0);
				builder.addAction(R.drawable.start_action, "Connect", pendingStartIntent);
			}
			// Make the button "Disconnect" enabled only in CONNECTING or CONNECTED states, sending
			// an intent to the TaximeterService to disconnect from the configured device (if any)
			else {
				Intent stopIntent = new Intent(this, TaximeterService.class);
				stopIntent.setAction("disconnect");
				PendingIntent pendingStopIntent = PendingIntent.getService(this, 0, stopIntent, 0);
				builder.addAction(R.drawable.stop_action, "Disconnect", pendingStopIntent);
			}
		}

		// Show an infinite progress bar to show that connection is running
		if (showProgress) {
			// (0, 0, true) shows an indeterminate bar, and (0, 0, false) removes it.
			builder.setProgress(0,0,true);
		}
		else {
			builder.setProgress(0,0,false);
		}

		// The full notification
		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		inboxStyle.setBigContentTitle(getString(R.string.taximeter_service_title));
		inboxStyle.addLine(contentText);
		// -1 marks "no reconnection pending", so the summary is left out.
		if (reconnectionTime != -1) {
			inboxStyle.setSummaryText(getString(R.string.taximeter_reconnecting, Integer.toString(reconnectionTime)));
		}
		if (deviceName != null && !deviceName.trim().equals("")) {
			inboxStyle.addLine(deviceName);
		}
		builder.setStyle(inboxStyle);

		return builder.build();
	}
}
