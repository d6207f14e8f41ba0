package com.dallator.dashboard.common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Connects to a serial-port (SPP) Bluetooth device on a thread of its own and reports through the
 * handler: what 0 disconnected, 1 connecting, 2 connected, 3 connection failed, 4 connection lost
 * (obj the device), and 5 for bytes read (arg1 the count, obj a copy of the bytes).
 */
public class BluetoothConnectionManager {
    private static final String TAG = BluetoothConnectionManager.class.getName();
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothAdapter adapter;
    private final Handler handler;
    private BluetoothDevice device;
    // The socket of the current connection; null once it is closed, so its thread reports nothing more.
    private BluetoothSocket socket;
    /**
     * Volatile because getState reads it from any thread without the lock.
     */
    private volatile int state;

    /**
     * Returns null when the device has no Bluetooth adapter or it is off.
     */
    public static BluetoothConnectionManager newInstance(Handler handler) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled())
            return null;
        return new BluetoothConnectionManager(adapter, handler);
    }

    private BluetoothConnectionManager(BluetoothAdapter adapter, Handler handler) {
        this.adapter = adapter;
        this.handler = handler;
    }

    public synchronized void connect(final BluetoothDevice device) {
        // Closing first nulls the old socket, so the old thread's checks against socket fail and
        // it reports nothing.
        close();
        this.device = device;
        // Sets state to 1 before the thread starts, which communicate checks.
        report(1, device);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                communicate(device);
            }
        }, "BluetoothConnection");
        thread.setDaemon(true);
        thread.start();
    }

    private void communicate(BluetoothDevice device) {
        BluetoothSocket s = null;
        try {
            s = device.createRfcommSocketToServiceRecord(SPP_UUID);
            synchronized (this) {
                // A disconnect or newer connect while the socket was being created leaves this one
                // closed and unreported.
                if (state != 1 || this.device != device) {
                    s.close();
                    return;
                }
                socket = s;
            }
            // Blocks outside the lock, so close() can end it by closing the socket; the
            // IOException then reaches end(), where socket no longer matches.
            s.connect();
        } catch (IOException e) {
            end(device, s, 3);
            return;
        }

        synchronized (this) {
            // The socket was closed or replaced while connecting.
            if (socket != s)
                return;
            report(2, device);
        }

        try {
            InputStream in = s.getInputStream();
            byte[] buffer = new byte[1024];
            int count;
            // read returns -1 at end of stream. The buffer is reused, so each message gets a copy
            // of exactly count bytes, e.g. 3 bytes for count 3.
            while ((count = in.read(buffer)) >= 0)
                handler.obtainMessage(5, count, -1, Arrays.copyOf(buffer, count)).sendToTarget();
        } catch (IOException ignored) { }
        end(device, s, 4);
    }

    // Reports a failure or loss, unless the connection was closed or replaced meanwhile.
    private synchronized void end(BluetoothDevice device, BluetoothSocket s, int what) {
        // State 0 here means disconnect() or a new connect already ran; only the current
        // connection reports.
        if (state != 0 && socket == s && this.device == device) {
            close();
            report(what, device);
        }
    }

    public synchronized void write(byte[] bytes) {
        // Bytes written while not connected are dropped silently.
        if (socket == null || state != 2)
            return;
        try {
            socket.getOutputStream().write(bytes);
        } catch (IOException e) {
            // The reading thread reports the lost connection.
            Log.e(TAG, "Could not write to " + device.getAddress(), e);
        }
    }

    public synchronized void disconnect() {
        close();
        report(0, device);
    }

    private void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) { }
            socket = null;
        }
        state = 0;
    }

    // Keeps the last of states 0, 1 and 2 and tells the handler.
    private void report(int what, BluetoothDevice device) {
        // 3 and 4 leave state alone; end() has already set it to 0 through close().
        if (what <= 2)
            state = what;
        handler.obtainMessage(what, device).sendToTarget();
    }

    public int getState() {
        return state;
    }

    public BluetoothAdapter getAdapter() {
        return adapter;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
