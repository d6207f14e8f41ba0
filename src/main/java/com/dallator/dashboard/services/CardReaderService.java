/*
 * Runs as a foreground service that owns a uniMag card reader, relays the reader library's
 * callbacks as events on the default EventBus, and arms or disarms swiping on request. Setup is
 * chained through the bus. initCardReader releases any old reader and posts InitConfig. Its
 * background handler builds the reader, loads its XML configuration and posts ConfigDone. The
 * main-thread ConfigDone handler then starts listening and reports an unconnected reader. The
 * reader field is shared by these handlers and the swipe methods, and stays null until InitConfig
 * has been handled.
 */
package com.dallator.dashboard.services;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.uniMagReader;
import IDTech.MSR.uniMag.uniMagReaderMsg;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dallator.dashboard.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CardReaderService extends Service implements uniMagReaderMsg {

    private static final String TAG = CardReaderService.class.getName();

    /**
     * Shared by startForeground and showNotification, so notify replaces the ongoing notification
     * instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 1001;

    private EventBus bus = EventBus.getDefault();
    private uniMagReader reader = null;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "Starting card reader service");

        // The guard avoids a second registration, which EventBus rejects with an exception.
        if (!bus.isRegistered(this)) {
            bus.register(this);
        }

        initCardReader();

        Notification notification = getNotification("Car Reader Service", R.drawable.card_reader_service);
        startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        if (intent != null) {
            String action = intent.getAction();
            if (action != null && !action.trim().equals("")) {
                // Sent by the notification's Force restart action; other actions are ignored. A
                // sticky restart delivers a null intent, which goes straight to the return.
                if (action.equals("restartCardReader")) {
                    initCardReader();
                }
            }
        }

        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "Stopping card reader service");

        if (bus.isRegistered(this)) {
            bus.unregister(this);
        }

        // Releases the reader so it is not left listening after the service is gone.
        stopCardReader();

        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onReceiveMsgToConnect() {
        Log.d(TAG, "Connecting to card reader");
        bus.post(new CardReaderConnecting());
    }

    @Override
    public void onReceiveMsgConnected() {
        Log.d(TAG, "Connected to card reader");
        bus.post(new CardReaderConnected());
    }

    @Override
    public void onReceiveMsgDisconnected() {
        Log.d(TAG, "Disconnected from crd reader");
        bus.post(new CardReaderDisconnected());
    }

    @Override
    public void onReceiveMsgTimeout(String s) {
        Log.d(TAG, "onReceiveMsgTimeout");
        bus.post(new CardReaderTimeout());
    }

    @Override
    public void onReceiveMsgCardData(byte b, byte[] bytes) {
        Log.d(TAG, "onReceiveMsgCardData");

        // Make sure that the card is only read once
        swipeCard(false);

        // The text form is built from the raw bytes with the platform default charset, and the raw
        // bytes are passed along as well. Swiping is already disarmed above, so another card is
        // read only after a new SwipeCard(true) event.
        bus.post(new CardReaderCardData(b, new String(bytes), bytes));
    }

    @Override
    public void onReceiveMsgToSwipeCard() {
        Log.d(TAG, "onReceiveMsgToSwipeCard");
        bus.post(new CardReaderReady());
    }

    @Override
    public void onReceiveMsgCommandResult(int i, byte[] bytes) {
        Log.d(TAG, "onReceiveMsgCommandResult");
    }

    @Override
    public void onReceiveMsgProcessingCardData() {
        Log.d(TAG, "onReceiveMsgProcessingCardData");
    }

    @Override
    public void onReceiveMsgToCalibrateReader() {
        Log.d(TAG, "onReceiveMsgToCalibrateReader");
    }

    @Override
    public void onReceiveMsgSDCardDFailed(String s) {
        Log.d(TAG, "onReceiveMsgSDCardDFailed");
    }

    @Override
    public void onReceiveMsgFailureInfo(int i, String s) {
        Log.d(TAG, "onReceiveMsgFailureInfo");
    }

    @Override
    public void onReceiveMsgAutoConfigProgress(int i) {
        Log.d(TAG, "onReceiveMsgAutoConfigProgress");
    }

    @Override
    public void onReceiveMsgAutoConfigProgress(int i, double v, String s) {
        Log.d(TAG, "onReceiveMsgAutoConfigProgress");
    }

    @Override
    public void onReceiveMsgAutoConfigCompleted(StructConfigParameters structConfigParameters) {
        Log.d(TAG, "onReceiveMsgAutoConfigCompleted");
    }

    @Override
    public boolean getUserGrant(int i, String s) {
        return true;
    }

    /**
     * Called from the SwipeCard event handler and from the card-data callback. Before the
     * InitConfig handler has built the reader, it only logs and does nothing.
     */
    public void swipeCard(boolean enable) {
        if (reader == null) {
            Log.d(TAG, "You must initialize the card reader first");
        }
        else {
            if (enable) {
                Log.d(TAG, "Starting card swiping");
                reader.startSwipeCard();
            }
            else {
                Log.d(TAG, "Stopping card swiping");
                reader.stopSwipeCard();
            }
        }
    }

    private void initCardReader() {
        Log.d(TAG, "Initializing card reader");

        // Releasing first lets this run from onCreate and again on every restart without an
        // earlier reader staying registered.
        stopCardReader();
        // Reader construction and configuration loading run on the EventBus background thread, not
        // on the caller's thread.
        bus.post(new InitConfig());
    }

    private void stopCardReader() {
        if (reader != null) {
            Log.d(TAG, "Stopping card reader");
            reader.stopSwipeCard();
            reader.unregisterListen();
            reader.release();
            // Clearing the field makes repeated calls harmless and makes swipeCard treat the
            // reader as uninitialized.
            reader = null;
        }
    }

    private void showNotification(String message, int icon) {
        Notification notification = getNotification(message, icon);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    private Notification getNotification(String message, int icon) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle("Card Reader Service")
                .setTicker(message)
                .setContentText(message)
                .setSmallIcon(icon)
                .setOngoing(true);

        NotificationCompat.Action action;

        // Pressing the action sends restartCardReader to onStartCommand, which rebuilds the reader
        // through initCardReader.
        action = new NotificationCompat.Action.Builder(
                R.drawable.start_action,
                "Force restart",
                PendingIntent.getService(this,
                        0,
                        new Intent(this, CardReaderService.class).setAction("restartCardReader"),
                        0))
                .build();
        builder.addAction(action);

        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        style.setBigContentTitle("Card Reader Service");
        style.addLine(message);

        return builder.setStyle(style).build();
    }

    /**
     * Copies the bundled raw configuration into the app's private files directory under
     * destFileName, replacing any earlier copy, and returns the absolute path the reader should
     * load. The path is rebuilt from the files directory's parent and name plus a fixed file name.
     * It therefore points at the copy only when destFileName is that same name, as in the single
     * call here. Any exception makes it return null.
     */
    private String getXMLFileFromRaw(String destFileName){
        String xmlFileName = destFileName;
        try {
            InputStream in = getResources().openRawResource(R.raw.idt_unimagcfg_default);
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            in.close();

            deleteFile(xmlFileName);
            FileOutputStream fout = openFileOutput(xmlFileName, MODE_PRIVATE);
            fout.write(buffer);
            fout.close();

            File fileDir = getFilesDir();
            xmlFileName = fileDir.getParent()+ File.separator+fileDir.getName();
            xmlFileName += File.separator+"idt_unimagcfg_default.xml";
        } catch (Exception e) {
            xmlFileName = null;
            e.printStackTrace();
        }
        return xmlFileName;
    }

    /**
     * Posts ConfigDone only after the configuration has loaded, so the main-thread handler always
     * gets a fully configured reader.
     */
    public void onEventBackgroundThread(InitConfig event) {
        reader = new uniMagReader(this, this);
        reader.setSaveLogEnable(false);
        reader.setVerboseLoggingEnable(true);
        reader.setXMLFileNameWithPath(getXMLFileFromRaw("idt_unimagcfg_default.xml"));
        reader.loadingConfigurationXMLFile(true);
        bus.post(new ConfigDone());
    }

    public void onEventMainThread(ConfigDone event) {
        // Registering the listener here, after configuration, is what starts the library callbacks
        // above. If no reader is connected yet, subscribers receive CardReaderDisconnected right
        // away.
        reader.registerListen();
        if (!reader.isReaderConnected()) {
            bus.post(new CardReaderDisconnected());
        }
    }

    /**
     * Other components post SwipeCard(true) to arm the reader and SwipeCard(false) to disarm it.
     * This handler runs on the posting thread.
     */
    public void onEvent(SwipeCard event) {
        swipeCard(event.start);
    }

    public static class CardReaderConnected {}

    public static class CardReaderDisconnected {}

    public static class CardReaderConnecting {}

    public static class CardReaderReady {}

    public static class CardReaderTimeout {}

    public static class SwipeCard {
        public final boolean start;

        public SwipeCard(boolean start) {
            this.start = start;
        }
    }

    /**
     * Private, because these two events are posted and handled only inside this service to
     * sequence reader setup.
     */
    private static class InitConfig {}

    private static class ConfigDone {}

    public static class CardReaderCardData {
        public final byte type;
        public final String data;
        public final byte [] rawData;

        public CardReaderCardData(byte type, String data, byte [] rawData) {
            this.type = type;
            this.data = data;
            this.rawData = rawData;
        }
    }
}
