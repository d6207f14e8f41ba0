/*
 * Checks SyncService against a real redis-server started for each test on a free port. A daemon
 * thread subscribes to dashboard.output and puts every message into a queue that the test thread
 * polls with timeouts. setUp waits until the server answers and the subscription is live, because
 * Redis pub/sub hands a message only to clients already subscribed. Each test writes the sync
 * preferences and a login before it opens MainActivity, and it drives the service through its
 * notification actions and the dashboard's trip button.
 */
package com.dallator.dashboard.services;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dallator.dashboard.R;
import com.dallator.dashboard.TestSupport;
import com.dallator.dashboard.ui.activities.MainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;
import redis.clients.jedis.exceptions.JedisConnectionException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The listener thread adds to this queue while the test thread polls it with timeouts, so it
     * must be a blocking, thread-safe queue.
     */
    private final BlockingQueue<String> published = new LinkedBlockingQueue<>();
    private final JedisPubSub subscriber = new JedisPubSub() {
        @Override
        public void onMessage(String channel, String message) {
            published.add(message);
        }
    };
    private Process redis;
    private String host;

    /** A redis-server of our own, with a client listening on dashboard.output. */
    @Before
    public void setUp() throws Exception {
        TestSupport.resetEventBus();
        int port = freePort();
        host = "redis://127.0.0.1:" + port;
        // Saving and the append-only file are both turned off, so the server keeps nothing on
        // disk. Stderr is merged into stdout and both are discarded.
        redis = new ProcessBuilder("/usr/bin/redis-server", "--port", "" + port, "--save", "", "--appendonly", "no")
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true).start();
        // While the server is still starting, the connection is refused and the check returns
        // false, so waitFor keeps polling for up to 10 s.
        TestSupport.waitFor(() -> {
            try (Jedis jedis = new Jedis("127.0.0.1", port)) {
                return "PONG".equals(jedis.ping());
            } catch (JedisConnectionException e) {
                return false;
            }
        });
        // subscribe blocks this thread until the connection drops. As a daemon thread it cannot
        // keep the JVM alive after the tests.
        Thread listener = new Thread(() -> {
            try (Jedis jedis = new Jedis("127.0.0.1", port)) {
                jedis.subscribe(subscriber, "dashboard.output");
            } catch (JedisConnectionException e) {
                // redis-server stopped after the test
            }
        });
        listener.setDaemon(true);
        listener.start();
        TestSupport.waitFor(subscriber::isSubscribed);
    }

    @After
    public void tearDown() throws Exception {
        // Waiting for the process to exit frees the port before the next test. It also drops the
        // subscriber's connection, which ends the listener thread.
        redis.destroy();
        redis.waitFor();
    }

    @Test
    public void shiftsAndTripsArePublishedOnTheRedisChannel() throws Exception {
        // The same host string is both the preference value and the text the notification is
        // expected to show.
        MainActivity main = dashboard(true, host);
        SyncService sync = TestSupport.startService(SyncService.class);
        Notification notification = shadowOf(sync).getLastForegroundNotification();
        assertEquals("Synchronizing with: " + host, text(notification));

        // The pin "1234" is the one TestSupport.logIn stores with the login.
        press(sync, notification, 0);
        JsonObject shift = nextMessage("shift").getAsJsonObject("params");
        assertEquals("1234", shift.get("pin").getAsString());
        assertTrue(shift.get("state").getAsBoolean());
        assertEquals(Set.of("track0", "track1"), shift.getAsJsonObject("tracks").keySet());
        // Each press after the first needs the next queued message. nextMessage fails if that
        // message is not the expected command.
        press(sync, notification, 1);
        assertFalse(nextMessage("shift").getAsJsonObject("params").get("state").getAsBoolean());

        // A Simulator trip: connected after 7 s, the first fare a second into the trip.
        TestSupport.startService(TaximeterService.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        main.findViewById(R.id.trip_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The click starts a trip, and the first fare is published a second into it.
        assertEquals(0.1f, nextMessage("fare_updated").getAsJsonObject("params").get("fare").getAsFloat(), 0.001f);
        main.findViewById(R.id.trip_button).performClick();
        // The second click ends the trip before a second fare arrives, so end_trip carries the
        // same 0.1.
        assertEquals(0.1f, nextMessage("end_trip").getAsJsonObject("params").get("fare").getAsFloat(), 0.001f);

        // Once the service is stopped, the next trip's fares are no longer published.
        sync.onDestroy();
        // A new trip, idled past its first fare, must put nothing on the channel within a second.
        main.findViewById(R.id.trip_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(published.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void emptyAndUnreachableHostsAreLoggedAndSyncGoesOn() throws Exception {
        // With an empty host, the notification shows "unconfigured", and a press logs an error
        // instead of publishing.
        dashboard(true, "");
        SyncService sync = TestSupport.startService(SyncService.class);
        Notification notification = shadowOf(sync).getLastForegroundNotification();
        assertEquals("Synchronizing with: unconfigured", text(notification));
        press(sync, notification, 0);
        TestSupport.waitFor(() -> logged("Connection to host failed, host is empty"));

        // A fresh free port has nothing listening on it, so the connection fails.
        String unreachable = "redis://127.0.0.1:" + freePort();
        setHost(unreachable);
        // The text is read again from the NotificationManager, because the Notification object
        // captured at start keeps its old text. Its action intents still work for press.
        assertEquals("Synchronizing with: " + unreachable, text(syncNotification()));
        press(sync, notification, 0);
        TestSupport.waitFor(() -> logged("Connection to host failed: " + unreachable));
        assertNull(published.poll(300, TimeUnit.MILLISECONDS));

        // Pointed at a live server again, the same service publishes.
        setHost(host);
        assertEquals("Synchronizing with: " + host, text(syncNotification()));
        press(sync, notification, 0);
        // Only the command is checked here: the same service, with the same notification,
        // publishes once the host is live.
        nextMessage("shift");
    }

    @Test
    public void syncOffStopsTheService() throws Exception {
        dashboard(false, host);
        // With sync disabled, the service stops itself as soon as it handles its start command.
        assertTrue(shadowOf(TestSupport.startService(SyncService.class)).isStoppedBySelf());
    }

    private MainActivity dashboard(boolean enabled, String syncHost) {
        // commit writes synchronously, so MainActivity reads these values while setup runs it
        // through create, start and resume.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_sync_enable), enabled)
                .putString(app.getString(R.string.pref_sync_host), syncHost).commit();
        TestSupport.logIn();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void setHost(String syncHost) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_sync_host), syncHost).commit();
    }

    /** Runs the notification's action (0 force start shift, 1 force stop shift) as the system would. */
    private static void press(SyncService sync, Notification notification, int action) {
        // getSavedIntent takes the intent wrapped in the action's PendingIntent. Start id 2
        // follows the 1 that TestSupport.startService used.
        sync.onStartCommand(shadowOf(notification.actions[action].actionIntent).getSavedIntent(), 0, 2);
    }

    private Notification syncNotification() {
        // Looks up the notification currently posted under id 102, which carries the latest text.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(102);
    }

    private static String text(Notification notification) {
        return shadowOf(notification).getContentText().toString();
    }

    private JsonObject nextMessage(String command) throws InterruptedException {
        // Waits up to 10 s. A null means nothing was published, and the assertion below fails with
        // that message.
        String json = published.poll(10, TimeUnit.SECONDS);
        assertNotNull("nothing published", json);
        JsonObject message = JsonParser.parseString(json).getAsJsonObject();
        // Every published message is a JSON object whose "command" names the event and whose
        // "params" hold its data.
        assertEquals(command, message.get("command").getAsString());
        return message;
    }

    private static boolean logged(String message) {
        // Matching is exact: ShadowLog keeps the log entries under SyncService's full class name
        // as the tag.
        return ShadowLog.getLogsForTag(SyncService.class.getName()).stream().anyMatch(item -> item.msg.equals(message));
    }

    private static int freePort() throws Exception {
        // Port 0 lets the OS pick a free port. The socket closes on leaving try, so redis-server
        // or a refused connect can use that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
