/*
 * Builds the taximeter settings screen from a preferences resource. It keeps two list preferences
 * in step with what is available: the model list is filled from the supported taximeter classes,
 * and the device list from bonded Bluetooth devices. A change to either key rebuilds both lists,
 * because whether the device and scan entries are enabled depends on the chosen model. While
 * resumed, the fragment listens on the default EventBus for Bluetooth adapter state changes.
 */
package com.dallator.dashboard.ui.fragments;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import com.dallator.dashboard.R;
import com.dallator.dashboard.receivers.BluetoothStateObserver;
import com.dallator.dashboard.taximeters.Taximeter;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class SettingsFragment extends BasePreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sticky registration delivers the most recent posted BluetoothStateChangedEvent straight
        // away, so a change posted while paused is not missed; onPause undoes the registration.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void updatePreference(SharedPreferences sharedPreferences, Preference pref) {
        // The password preference is skipped entirely and never reaches the base class update.
        if (!pref.getKey().equals(getString(R.string.pref_general_settings_password))) {
            // If taximeter model or device has changed, refresh the model and device lists
            if (pref.getKey().equals(getString(R.string.pref_taximeter_model)) ||
                    pref.getKey().equals(getString(R.string.pref_taximeter_dev))) {
                updateModelList();
                updateDeviceList();
            }
            super.updatePreference(sharedPreferences, pref);
        }
    }

    /**
     * Updates available model list
     */
    protected void updateModelList() {
        String modelKey = getString(R.string.pref_taximeter_model);
        Map<String, Class> models = Taximeter.getSupportedModels();
        ListPreference taximeterModelList = (ListPreference) findPreference(modelKey);

        // With no supported models the list is disabled and keeps whatever entries it already had.
        int size = models.size();
        if (size == 0) {
            enablePreference(modelKey, false);
        } else {
            ArrayList<String> modelEntries = new ArrayList<>(size);
            ArrayList<String> modelValues = new ArrayList<>(size);

            for (Class klass : models.values()) {
                try {
                    // getDeclaredMethod only finds a no-argument getName declared on that class
                    // itself; an inherited one, or a failing call, throws, and that model is left
                    // out after the stack trace is printed.
                    Method m = klass.getDeclaredMethod("getName");
                    String taximeterName = (String) m.invoke(klass);
                    modelEntries.add(taximeterName);
                    // The stored value is the simple class name, not the display name, so the
                    // "Simulator" default below and the check in updateDeviceList refer to a class
                    // with that simple name.
                    modelValues.add(klass.getSimpleName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            taximeterModelList.setEntries(modelEntries.toArray(new CharSequence[size]));
            taximeterModelList.setEntryValues(modelValues.toArray(new CharSequence[size]));
            if(taximeterModelList.getValue() == null){
                taximeterModelList.setValue("Simulator");
            }
            enablePreference(modelKey, true);
        }
    }

    /**
     * Updates available devices list
     */
    protected void updateDeviceList() {
        String deviceKey = getString(R.string.pref_taximeter_dev);
        ListPreference deviceList = (ListPreference) findPreference(deviceKey);

        // getDefaultAdapter returns null on hardware without Bluetooth, and the device list is
        // then disabled.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            enablePreference(deviceKey, false);
        } else {
            Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
            int size = pairedDevices.size();
            // No bonded devices also disables the list; in both disabled cases the scan preference
            // is left as it was.
            if (size == 0) {
                enablePreference(deviceKey, false);
            } else {
                ArrayList<CharSequence> deviceEntries = new ArrayList<>(size);
                ArrayList<CharSequence> deviceValues = new ArrayList<>(size);

                for (BluetoothDevice device : pairedDevices) {
                    // Entries show the name and the address on two lines, while the value is the
                    // address alone, so two devices with the same name still get distinct values.
                    deviceEntries.add(device.getName() + "\n" + device.getAddress());
                    deviceValues.add(device.getAddress());
                }

                deviceList.setEntries(deviceEntries.toArray(new CharSequence[size]));
                deviceList.setEntryValues(deviceValues.toArray(new CharSequence[size]));

                if(deviceList.getValue() == null){
                    // Without a stored value, the first device the bonded set yields is picked;
                    // the set's order is not defined, so which device that is may vary.
                    deviceList.setValueIndex(0);
                }

                ListPreference models = (ListPreference) findPreference(getString(R.string.pref_taximeter_model));
                // Choosing the simulator model disables both the device and scan preferences; any
                // other model enables them.
                if(models.getValue() != null && models.getValue().equals("Simulator")) {
                    enablePreference(R.string.pref_taximeter_dev, false);
                    enablePreference(R.string.pref_taximeter_scan, false);
                } else {
                    enablePreference(R.string.pref_taximeter_dev, true);
                    enablePreference(R.string.pref_taximeter_scan, true);
                }
            }
        }
    }

    /**
     * Handles Bluetooth adapter state changed event
     * @param event Posted event
     */
    public void onEvent(BluetoothStateObserver.BluetoothStateChangedEvent event){
        // No field of the event is read; any adapter state change triggers a full initPreferences
        // call.
        initPreferences();
    }
}
