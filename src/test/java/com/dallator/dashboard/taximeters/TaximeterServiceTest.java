/*
 * Runs TaximeterService on a logged-in dashboard under Robolectric, with the simulator and with
 * meters reached over shadow Bluetooth sockets. meter() must run before start(), so the model, the
 * device and the socket exist when the service connects. Bytes are fed into the socket's input and
 * read back from its output, and the test then checks the dashboard's texts, the notification, the
 * retry alarms and the checkout intent. State is shared through fields: meter() sets device and
 * start() sets main, and the helpers read both.
 */
package com.dallator.dashboard.taximeters;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.dallator.dashboard.R;
import com.dallator.dashboard.TestSupport;
import com.dallator.dashboard.services.TaximeterService;
import com.dallator.dashboard.ui.activities.CheckoutActivity;
import com.dallator.dashboard.ui.activities.MainActivity;
import com.dallator.dashboard.utils.PackageScanner;
import com.dallator.dashboard.utils.Utils;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The taximeter service as a logged-in dashboard starts it, with each model, and what the dashboard shows. */
@RunWith(RobolectricTestRunner.class)
public class TaximeterServiceTest {
    /**
     * device is set by meter() and used by socket(); main is set by start() and used by text() and
     * checkout().
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BluetoothDevice device;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetEventBus();
    }

    /** Logs in, opens the dashboard and builds the service from the intent the dashboard sent. */
    private TaximeterService start() {
        // The login comes first. The dashboard that setup() runs then sends the intent that
        // startService finds and delivers.
        TestSupport.logIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return TestSupport.startService(TaximeterService.class);
    }

    /** Bluetooth on, the model chosen and a bonded device as the meter; gives the meter's socket. */
    private BluetoothSocket meter(String model) throws IOException {
        // The shadow adapter is turned on and a fixed address is listed as bonded. That address is
        // then saved as the meter device, with the model name as the meter model.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadow = shadowOf(adapter);
        shadow.setEnabled(true);
        device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadow.setBondedDevices(Collections.singleton(device));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_taximeter_model), model)
                .putString(app.getString(R.string.pref_taximeter_dev), device.getAddress())
                .commit();
        return socket();
    }

    private BluetoothSocket socket() throws IOException {
        // The well-known Serial Port Profile UUID. After ShadowBluetoothDevice.reset(), this
        // creates the next socket for the service to connect through.
        return device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    private static void send(BluetoothSocket socket, byte... bytes) throws IOException {
        // Bytes written to the feeder come out of the socket's input stream, which the service
        // reads as if the meter had sent them.
        OutputStream meter = shadowOf(socket).getInputStreamFeeder();
        meter.write(bytes);
        meter.flush();
    }

    private static byte[] written(BluetoothSocket socket) throws IOException {
        PipedInputStream sink = shadowOf(socket).getOutputStreamSink();
        // Reads only what is already available, so it never blocks. Each call returns what was
        // written since the last call.
        return sink.readNBytes(sink.available());
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void waitForState(String state) throws Exception {
        // startsWith lets "Connected" match the full text, such as "Connected: Taximeter Demo".
        TestSupport.waitFor(() -> text(R.id.taximeter_state).startsWith(state));
    }

    private Intent checkout() {
        // getNextStartedActivity removes the intent from the queue, so each checkout intent can be
        // taken only once.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CheckoutActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void simulatorConnectsAndRunsATripToCheckout() {
        start();
        assertEquals("Connecting: Taximeter Demo", text(R.id.taximeter_state));
        // No model preference is set, and the state shows "Taximeter Demo". The state is still
        // connecting at 6900 ms and flips exactly at 7000 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(6900));
        assertEquals("Connecting: Taximeter Demo", text(R.id.taximeter_state));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Connected: Taximeter Demo", text(R.id.taximeter_state));

        main.findViewById(R.id.trip_button).performClick();
        // The first fare, 0.10, shows 1 s into the trip. It is unchanged at 3.9 s and becomes 0.20
        // at 4 s, 3 s after the first fare.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("$0.10", text(R.id.fare));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals("$0.10", text(R.id.fare));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("$0.20", text(R.id.fare));

        main.findViewById(R.id.trip_button).performClick();
        Intent checkout = checkout();
        assertEquals(0.2f, checkout.getFloatExtra("fare", -1), 0.001f);
        // Extras and taxes are compared with the screen through the same formatter, so the check
        // holds for whatever values the simulator gives.
        assertEquals(text(R.id.extras), Utils.format("$#,##0.00", checkout.getFloatExtra("extras", -1)));
        assertEquals(text(R.id.taxes), Utils.format("$#,##0.00", checkout.getFloatExtra("taxes", -1)));
    }

    @Test
    public void pulsarRequestsTheTripAndShowsTheMetersFare() throws Exception {
        // Set up before start() so that the service finds the Pulsar model and the bonded device
        // when it connects.
        BluetoothSocket socket = meter("Pulsar");
        start();
        waitForState("Connected");
        // This is the first frame the service writes after connecting, and written() drains it
        // here.
        assertArrayEquals(new byte[] {0x02, 0x44, 0, 0x46, 0x03}, written(socket));

        byte[] wrongBcc = FramesTest.pulsarFrame('h', "0000999900000000");
        wrongBcc[wrongBcc.length - 2]++;
        // Raising the BCC byte by one breaks the frame's XOR check.
        send(socket, wrongBcc);
        // Fare "00001250" reads as 12.50 and extras "00000350" as 3.50, and the $16.00 total is
        // their sum.
        send(socket, FramesTest.pulsarFrame('h', "0000125000000350"));
        TestSupport.waitFor(() -> text(R.id.fare).equals("$12.50"));
        assertEquals("$3.50", text(R.id.extras));
        assertEquals("$16.00", text(R.id.total));
        // A single ACK: the frame with the wrong BCC went unanswered.
        assertArrayEquals(new byte[] {0x02, 0x5A, 0, 0x58, 0x03}, written(socket));
    }

    @Test
    public void recordCg3ShowsTheFareAndEndsTheTripWithTaxes() throws Exception {
        BluetoothSocket socket = meter("RecordCG3");
        start();
        waitForState("Connected");
        // A frame of length 8 counts itself and its command plus six bytes. 50 12 00 read low byte
        // first gives 12.50, and 25 03 00 gives 3.25.
        send(socket, (byte) 0x15, (byte) 8, (byte) 0x50, (byte) 0x12, (byte) 0, (byte) 0x25, (byte) 0x03, (byte) 0);
        TestSupport.waitFor(() -> text(R.id.fare).equals("$12.50"));
        assertEquals("$3.25", text(R.id.extras));

        // Length 11 adds a third three-byte value to the same fare and extras. 34 01 00 reads as
        // 1.34, which reaches checkout as taxes.
        send(socket, (byte) 0x0b, (byte) 11, (byte) 0x50, (byte) 0x12, (byte) 0, (byte) 0x25, (byte) 0x03, (byte) 0,
                (byte) 0x34, (byte) 0x01, (byte) 0);
        // The frame arrives on the service's reading side, so the test runs the looper until the
        // activity start shows up.
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent checkout = checkout();
        assertEquals(12.50f, checkout.getFloatExtra("fare", -1), 0.001f);
        assertEquals(3.25f, checkout.getFloatExtra("extras", -1), 0.001f);
        assertEquals(1.34f, checkout.getFloatExtra("taxes", -1), 0.001f);
    }

    private String notificationText() {
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(101);
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private PendingIntent alarmIn(int seconds) {
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(seconds * 1000.0, alarm.triggerAtTime - System.currentTimeMillis(), 1000.0);
        return alarm.operation;
    }

    @Test
    public void refusedAndLostConnectionsAreRetriedByAlarm() throws Exception {
        BluetoothSocket refused = meter("Pulsar");
        // Robolectric's socket throws its connect exception once closed.
        shadowOf(refused).setConnectException(new IOException("refused"));
        refused.close();
        start();
        waitForState("Connection failed");
        assertEquals("Connection failed", notificationText());
        // A refused connect is retried by an alarm 10 s later, and alarmIn allows a 1 s margin.
        PendingIntent retry = alarmIn(10);

        // The reset lets socket() create a new socket without the connect exception. Firing the
        // alarm's PendingIntent by hand then connects.
        ShadowBluetoothDevice.reset();
        BluetoothSocket socket = socket();
        retry.send();
        waitForState("Connected");

        // Closing the feeder ends the service's input stream, which the service reports as a lost
        // connection, with a retry 5 s later.
        shadowOf(socket).getInputStreamFeeder().close();
        waitForState("Connection lost");
        assertEquals("Connection lost", notificationText());
        alarmIn(5);
    }

    @Test
    public void aMeterChosenWhileBluetoothIsOffConnectsOnceItIsOn() throws Exception {
        meter("Pulsar");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // With Bluetooth off, the service only shows the disconnected text and does not try to
        // connect.
        TaximeterService service = start();
        assertEquals(app.getString(R.string.taximeter_disconnected), text(R.id.taximeter_state));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The broadcast makes the app start the service again. The newest started intent is then
        // delivered to the running service with start id 2, as the system would.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(getMainLooper()).idle();
        List<Intent> started = shadowOf(app).getAllStartedServices();
        service.onStartCommand(started.get(started.size() - 1), 0, 2);
        waitForState("Connected");
    }

    /** Counts the taximeters' answers to a status request. */
    public static class StatusAnswers {
        public int count;

        /**
         * greenrobot EventBus finds public methods named onEvent when an object is registered.
         */
        public void onEvent(Events.TaximeterStatusEvent event) {
            count++;
        }
    }

    @Test
    public void aReplacedModelAndAStoppedServiceHearNoMoreEvents() throws Exception {
        meter("Simulator");
        TaximeterService service = start();
        // Changing the model while the service runs replaces the Simulator. A single status
        // request then gets exactly one answer.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_taximeter_model), "RecordCG3").commit();
        StatusAnswers answers = new StatusAnswers();
        EventBus.getDefault().register(answers);
        EventBus.getDefault().post(new Events.TaximeterRequestStatus());
        assertEquals(1, answers.count); // the discarded Simulator does not answer

        service.onDestroy();
        String stopped = notificationText();
        // After onDestroy, neither a connected-device event nor a status request may change the
        // notification or get an answer.
        EventBus.getDefault().post(new Events.TaximeterConnectedDeviceEvent("Meter", "00:11:22:33:44:55"));
        EventBus.getDefault().post(new Events.TaximeterRequestStatus());
        assertEquals(stopped, notificationText());
        assertEquals(1, answers.count);
    }

    @Test
    public void theModelsAreTheTaximeterClassesOfThePackage() {
        String taximeters = "com.dallator.dashboard.taximeters.*";
        // With a type filter, the list holds the four models but not Events. Without a filter, it
        // lists every class of the package, Events included.
        List<String> models = PackageScanner.classesFor(app, taximeters, Taximeter.class);
        assertTrue(models.containsAll(List.of(Simulator.class.getName(), Pulsar.class.getName(), RecordCG3.class.getName(), Centrodyne.class.getName())));
        assertFalse(models.contains(Events.class.getName()));
        assertTrue(PackageScanner.classesFor(app, taximeters).contains(Events.class.getName()));
    }

    @Test
    public void bluetoothStateStartsAndStopsTheService() {
        Intent on = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
        // Without a login, STATE_ON starts nothing.
        app.sendBroadcast(on);
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        TestSupport.logIn();
        app.sendBroadcast(on);
        shadowOf(getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TaximeterService.class.getName(), started.getComponent().getClassName());
        // After login, STATE_ON starts the service with the "connect" action, and STATE_OFF stops
        // it.
        assertEquals("connect", started.getAction());

        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(getMainLooper()).idle();
        assertEquals(TaximeterService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
