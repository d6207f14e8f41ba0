/*
 * Simulates a taximeter that has no device behind it. Connecting is a 7-second delay on a Handler,
 * and each fare-start event toggles a trip whose fare grows on timed ticks posted to that same
 * Handler. Each tick posts a sticky fare update on the EventBus and publishes a fare message to
 * "dashboard.output". Ending a trip, or disconnecting mid-trip, publishes the end-of-trip message,
 * and disconnect clears everything queued on the Handler.
 */
package com.dallator.dashboard.taximeters;

import android.os.Handler;
import android.util.Log;

import com.dallator.dashboard.services.SyncService;
import com.dallator.dashboard.utils.Utils;

import de.greenrobot.event.EventBus;

public class Simulator extends Taximeter {

    private static final String name = "Taximeter Demo";
    private static final String address = "00:00:00:00";

    static {
        // Runs when the class is first loaded, for example by Class.forName in
        // Taximeter.registerModels, and stores the class under the key "Simulator".
        Taximeter.register(Simulator.class);
    }

    private static final String TAG = Simulator.class.getName();

    public static String getName() {
        return name;
    }

    /**
     * Created on the constructing thread's Looper, so every runnable below runs on that thread;
     * the no-argument Handler constructor throws if that thread has no Looper.
     */
    private final Handler handler;

    private boolean connected;
    private boolean connecting;

    private boolean tripStarted;

    public Simulator() {
        this.handler = new Handler();
    }

    @Override
    public void parseInput(byte[] buffer, int bytes) {
    }

    @Override
    public void connect(String address) {
        // connecting stays true even after the delayed connect succeeds; only disconnect clears
        // it.
        connecting = true;
        bus.post(new Events.TaximeterConnectingDeviceEvent(getName(), this.address));
        Log.d(TAG, "Taximeter connecting...");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connected = true;
                bus.post(new Events.TaximeterConnectedDeviceEvent(getName(), Simulator.this.address));
                Log.d(TAG, "Taximeter connected...");
            }
        }, 7000);
    }

    @Override
    public void disconnect() {
        if(tripStarted) {
            SyncService.EndTripMessage msg = new SyncService.EndTripMessage(currentFare, 0.0825f);
            bus.post(new SyncService.PublishMessageEvent(msg, "dashboard.output"));
            tripStarted = false;
        }
        connected = false;
        connecting = false;

        currentFare = 0.0f;

        // Drops both a pending delayed connect and any queued fare tick, since all of them were
        // posted on this Handler.
        handler.removeCallbacksAndMessages(null);
        // Removes the last sticky fare so that later subscribers don't receive a finished trip's
        // amounts.
        bus.removeStickyEvent(Events.TaximeterUpdateFareEvent.class);
        bus.post(new Events.TaximeterDisconnectedDeviceEvent(getName(), address));
        Log.d(TAG, "Taximeter disconnected...");
    }

    @Override
    public boolean isConnected() {
        return this.connected;
    }

    @Override
    public boolean isConnecting() {
        return connecting;
    }

    /**
     * While connected, each TaximeterStartFare toggles the trip, and it is ignored otherwise; the
     * EventBus registration done in Taximeter's constructor delivers it here.
     */
    public void onEvent(Events.TaximeterStartFare event) {
        if(connected) {
            if (tripStarted) {
                // Cancelling the pending tick first means no tick can change the fare after
                // onEndTrip has published it.
                handler.removeCallbacksAndMessages(null);
                tripStarted = false;

                Log.d(TAG, "Trip finished");
                // Fare, extras and taxes are left unchanged, so the end-trip event carries the
                // trip's totals.
                onEndTrip(true);
            }
            else {
                tripStarted = true;

                Log.d(TAG, "Trip started");

                this.currentFare = 0.0f;
                this.currentExtras = 0.0f;
                this.currentTaxes = 0.0f;
                // The tax rate of the ticks below, published when a trip ends
                this.taxesPercent = 0.0825f;

                bus.postSticky(new Events.TaximeterUpdateFareEvent(currentFare, currentExtras, currentTaxes));
                Log.d(TAG, "Fare updated, current fare: " + String.format("$%1$.2f", currentFare, currentTaxes, currentExtras));

                // The first tick runs after 1 s, and each tick then reposts itself every 3 s until
                // the callbacks are removed.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentFare += 0.1f;
                        // Extras grow on about half of the ticks.
                        if (Math.random() <= 0.5)
                            currentExtras += 0.1f;
                        // Example: fare 0.30 and extras 0.10 give 0.40 × 0.0825 = 0.033, which is
                        // passed to Utils.round with 2 places.
                        currentTaxes = Utils.round((currentFare + currentExtras) * 0.0825f, 2);
                        bus.postSticky(new Events.TaximeterUpdateFareEvent(currentFare, currentExtras, currentTaxes));
                        Log.d(TAG, "Fare updated, current fare: " + String.format("$%1$.2f", currentFare));
                        SyncService.FareUpdatedMessage msg = new SyncService.FareUpdatedMessage(currentFare);
                        bus.post(new SyncService.PublishMessageEvent(msg, "dashboard.output"));
                        handler.postDelayed(this, 3000);
                    }
                }, 1000);
            }
        }
    }
}
