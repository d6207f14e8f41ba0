/*
 * Base class for taximeter models. A static registry maps each model's simple class name to its
 * class, and createModel builds an instance from it by reflection. Each instance reaches its
 * device through a BluetoothConnectionManager whose Handler delivers messages to handleMessage:
 * connection states 0–4 become EventBus events, and data messages go to the subclass's parseInput.
 * Subclasses keep the shared fare fields current and call onFareUpdated and onEndTrip, which post
 * sticky events and can also publish to "dashboard.output". connect and disconnect both zero the
 * fare fields; disconnect first publishes the end of a running trip.
 */
package com.dallator.dashboard.taximeters;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.dallator.dashboard.common.BluetoothConnectionManager;
import com.dallator.dashboard.services.SyncService;
import com.dallator.dashboard.utils.PackageScanner;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class Taximeter implements Handler.Callback {
    private static final String TAG = Taximeter.class.getName();

    // Connection states reported by the connection manager, mapped to the events posted for them
    private static final SparseArray<Class<?>> EVENTS = new SparseArray<Class<?>>() {{
        put(0, Events.TaximeterDisconnectedDeviceEvent.class);
        put(1, Events.TaximeterConnectingDeviceEvent.class);
        put(2, Events.TaximeterConnectedDeviceEvent.class);
        put(3, Events.TaximeterConnectionFailedDeviceEvent.class);
        put(4, Events.TaximeterConnectionLostDeviceEvent.class);
    }};

    /**
     * Keyed by simple class name, so a second class with the same simple name replaces the first.
     */
    private static final Map<String, Class> models = new HashMap<>();
    /**
     * Returns null when the name is not registered or when any reflective step fails, such as a
     * missing or inaccessible no-argument constructor, a constructor that throws, or a class that
     * is not a Taximeter.
     */
    public static Taximeter createModel(String modelName) {
        try {
            Class<?> klass = models.get(modelName);
            if(klass == null)
                return null;
            Constructor<?> constructor = klass.getDeclaredConstructor();
            return (Taximeter)constructor.newInstance();
        }
        catch (Exception ignored) { }

        return null;
    }

    public static void register(Class taximeter) {
        models.put(taximeter.getSimpleName(), taximeter);
    }

    /**
     * Loading a class by name runs its static initializer, which is where a model such as
     * Simulator calls register; a class without that call is loaded but never registered. A class
     * that fails to load is logged, and the remaining classes are still loaded.
     */
    public static void registerModels(Context context) {
        ArrayList<String> classes = PackageScanner.classesFor(context, "com.dallator.dashboard.taximeters.*", Taximeter.class);
        for(String klass : classes)
            try {
                Class.forName(klass);
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "Could not load class: " + klass);
            }
    }
    /**
     * Returns the registry map itself, so any change made through it also changes what createModel
     * finds.
     */
    public static Map<String, Class> getSupportedModels() {
        return models;
    }

    protected final EventBus bus;

    /**
     * Null while Bluetooth is unavailable; connect tries to create it again.
     */
    protected BluetoothConnectionManager connectionManager;

    protected float currentFare;
    protected float currentExtras;
    protected float currentTaxes;
    protected float taxesPercent;
    protected boolean tripStarted;

    /**
     * Each instance registers itself on the default EventBus; whoever discards one unregisters it,
     * so that it receives no more events.
     */
    protected Taximeter() throws RuntimeException {
        this.currentFare = 0.0f;
        this.currentExtras = 0.0f;
        this.currentTaxes = 0.0f;
        this.taxesPercent = 0.0f;
        this.tripStarted = false;
        this.bus = EventBus.getDefault();

        // The Handler runs on the constructing thread's Looper and passes every message to
        // handleMessage.
        BluetoothConnectionManager connectionManager = BluetoothConnectionManager.newInstance(new Handler(this));
        // A null manager is only logged; connect asks for one again, and until it has one the
        // taximeter stays disconnected.
        if(connectionManager == null)
            Log.d(TAG, "There is not bluetooth device available or is disabled");

        this.connectionManager = connectionManager;
        EventBus.getDefault().register(this);
    }

    /**
     * Static methods are hidden rather than overridden, so call it on the concrete class, such as
     * Simulator.getName(), to get that model's own name.
     */
    public static String getName() {
        return "Generic Taximeter";
    }

    @Override
    public boolean handleMessage(Message msg) {
        // 0-4 are connection state changes, 5 carries bytes read from the device
        if(msg.what == 0 ||
           msg.what == 1 ||
           msg.what == 2 ||
           msg.what == 3 ||
           msg.what == 4) {

            try {
                // If the message carries no device, device.getName() below throws, and the catch
                // returns true with no event posted; by then onConnectionEvent has already run.
                BluetoothDevice device = (BluetoothDevice) msg.obj;
                onConnectionEvent(msg.what, device);
                Class<?> klass = EVENTS.get(msg.what);
                if(klass == null)
                    return true;

                // Each mapped event class needs a (String name, String address) constructor; a
                // class without one is skipped through the catch.
                Constructor<?> constructor = klass.getDeclaredConstructor(String.class, String.class);
                bus.post(constructor.newInstance(device.getName(), device.getAddress()));
            } catch (Exception ignored) {
                return true;
            }

            return false;
        }
        else if (msg.what == 5) {
            // arg1 is the byte count that is passed along with the buffer to parseInput.
            int bytes = msg.arg1;
            byte[] buffer = (byte[]) msg.obj;
            parseInput(buffer, bytes);
            return false;
        }

        return false;
    }

    public void connect(String address) {
        // A null or blank address is ignored without posting any event.
        if(address == null || address.trim().equals(""))
            return;

        // Bluetooth may have been turned on since this taximeter was created
        if(connectionManager == null)
            connectionManager = BluetoothConnectionManager.newInstance(new Handler(this));
        if(connectionManager == null)
            return;

        int state = connectionManager.getState();

        // States 1 and 2 are what isConnecting and isConnected read as connecting and connected,
        // so a repeated call doesn't start a second connection.
        if(state == 1 ||
           state == 2)
            return;

        BluetoothAdapter adapter =  connectionManager.getAdapter();
        // getRemoteDevice throws IllegalArgumentException for a malformed address.
        BluetoothDevice device = adapter.getRemoteDevice(address);
        String name = device.getName();
        String btAddress = device.getAddress();

        // Posted at once; the state messages the manager sends later reach handleMessage, which
        // posts its own events for them.
        bus.post(new Events.TaximeterConnectingDeviceEvent(name, btAddress));

        // A trip left over from an earlier connection is dropped here without publishing its end.
        tripStarted = false;
        taxesPercent = 0.0f;
        currentTaxes = 0.0f;
        currentExtras = 0.0f;
        currentFare = 0.0f;

        connectionManager.connect(device);
    }

    public void disconnect() {
        // Name and address are read before disconnecting so the posted event can still name the
        // device.
        if(connectionManager != null && connectionManager.getState() != 0) {
            BluetoothDevice device = connectionManager.getDevice();
            String name = device.getName();
            String address = device.getAddress();
            connectionManager.disconnect();

            bus.post(new Events.TaximeterDisconnectedDeviceEvent(name, address));
            bus.removeStickyEvent(Events.TaximeterUpdateFareEvent.class);
        }

        // Runs before the fields below are zeroed, so the message carries the trip's final fare.
        if(tripStarted) {
            SyncService.EndTripMessage msg = new SyncService.EndTripMessage(currentFare, taxesPercent);
            bus.post(new SyncService.PublishMessageEvent(msg, "dashboard.output"));
            tripStarted = false;
        }

        this.taxesPercent = 0.0f;
        this.currentTaxes = 0.0f;
        this.currentExtras = 0.0f;
        this.currentFare = 0.0f;
    }

    protected abstract void parseInput(byte[] buffer, int bytes);

    public boolean isConnected() {
        return connectionManager != null && connectionManager.getState() == 2;
    }

    public boolean isConnecting() {
        return connectionManager != null && connectionManager.getState() == 1;
    }

    public float getCurrentFare() {
        return this.currentFare;
    }

    public float getCurrentExtras() {
        return currentExtras;
    }

    public float getCurrentTaxes() {
        return currentTaxes;
    }

    public float getTaxesPercent() {
        return this.taxesPercent;
    }

    /**
     * Hook called from handleMessage for each state change, before that state's event is posted;
     * it does nothing here.
     */
    public void onConnectionEvent(int eventType, BluetoothDevice device) { }

    /**
     * Sticky, so a subscriber that registers later still gets the latest amounts; with emit set,
     * the fare alone is also published.
     */
    public void onFareUpdated(boolean emit) {
        bus.postSticky(new Events.TaximeterUpdateFareEvent(currentFare, currentExtras, currentTaxes));
        if(emit) {
            SyncService.FareUpdatedMessage msg = new SyncService.FareUpdatedMessage(currentFare);
            bus.post(new SyncService.PublishMessageEvent(msg, "dashboard.output"));
        }
    }

    /**
     * The published message carries the tax rate, not the tax amount.
     */
    public void onEndTrip(boolean emit) {
        bus.postSticky(new Events.TaximeterEndTripEvent(currentFare, currentExtras, currentTaxes));
        if(emit) {
            SyncService.EndTripMessage msg = new SyncService.EndTripMessage(currentFare, taxesPercent);
            bus.post(new SyncService.PublishMessageEvent(msg, "dashboard.output"));
        }
    }

    /**
     * Each registered instance answers the request with its own status.
     */
    public void onEvent(Events.TaximeterRequestStatus event) {
        bus.post(new Events.TaximeterStatusEvent(isConnected(), currentFare, currentExtras, currentTaxes));
    }

    /**
     * Leaves taxesPercent and tripStarted unchanged and posts nothing, so the sticky fare event
     * keeps the old amounts until the next onFareUpdated.
     */
    public void onEvent(Events.TaximeterReset event) {
        this.currentFare = 0.0f;
        this.currentExtras = 0.0f;
        this.currentTaxes = 0.0f;
    }
}
