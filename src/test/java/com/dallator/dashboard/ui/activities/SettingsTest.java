/*
 * Robolectric tests of the password-guarded settings screen and of the taximeter choice, which a
 * running TaximeterService applies. Setup enables the shadow Bluetooth adapter and hands it the
 * bonded set that bond() fills. It then opens a logged-in dashboard. Helpers open the password
 * dialog from the settings button, find its EditText by walking the view tree, and check a refusal
 * by the dialog message it leaves. The first test reads the service's taximeter and its connection
 * manager through reflection on private fields.
 */
package com.dallator.dashboard.ui.activities;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dallator.dashboard.R;
import com.dallator.dashboard.TestSupport;
import com.dallator.dashboard.common.BluetoothConnectionManager;
import com.dallator.dashboard.receivers.BluetoothStateObserver;
import com.dallator.dashboard.services.TaximeterService;
import com.dallator.dashboard.taximeters.Pulsar;
import com.dallator.dashboard.taximeters.Taximeter;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * bond() adds to this set. The first test expects a device bonded after setup to show up once
     * a Bluetooth state event is posted.
     */
    private final Set<BluetoothDevice> bonded = new HashSet<>();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetEventBus();
        TestSupport.logIn();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
        bond("Meter", "00:11:22:33:44:55");
        bond("Spare", "66:77:88:99:AA:BB");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void bond(String name, String address) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        bonded.add(device);
    }

    /** Opens the password dialog from the dashboard's settings button. */
    private AlertDialog passwordDialog() {
        main.findViewById(R.id.settings_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found by its fragment tag, "passwordDialog", after the looper has run the
        // fragment transaction.
        DialogFragment fragment = (DialogFragment) main.getFragmentManager().findFragmentByTag("passwordDialog");
        return (AlertDialog) fragment.getDialog();
    }

    private void enter(AlertDialog dialog, String password) {
        // The password field is located by a depth-first search of the dialog's decor view.
        field(dialog.getWindow().getDecorView()).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static EditText field(View view) {
        if (view instanceof EditText) return (EditText) view;
        // The instanceof test runs on every pass, so a view that is not a group skips the loop and
        // yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private void assertRefused(AlertDialog dialog, String password) {
        // The message is reset first, so the check below proves that this attempt set the
        // wrong-password text and not an earlier one.
        dialog.setMessage(main.getString(R.string.settings_password_msg));
        enter(dialog, password);
        assertEquals(main.getString(R.string.settings_password_wrong), shadowOf(dialog).getMessage().toString());
        assertTrue(dialog.isShowing());
        // A refusal starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static Set<CharSequence> entries(ListPreference list) {
        // Entries go into a set, so the comparisons ignore their order.
        return new HashSet<>(Arrays.asList(list.getEntries()));
    }

    @Test
    public void settingsChooseTheTaximeterTheRunningServiceConnects() throws Exception {
        // MainActivity starts TaximeterService when it is created. The service is built from that
        // same intent and started with flags 0 and start id 1.
        Intent connect = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(TaximeterService.class.getName(), connect.getComponent().getClassName());
        ServiceController<TaximeterService> controller = Robolectric.buildService(TaximeterService.class, connect).create().startCommand(0, 1);

        // commit() writes synchronously, so the dialog sees "4321" at once.
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putString(main.getString(R.string.pref_general_settings_password), "4321").commit();
        AlertDialog dialog = passwordDialog();
        enter(dialog, "4321");
        assertFalse(dialog.isShowing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentByTag("SettingsFragment");
        ListPreference models = (ListPreference) fragment.findPreference(main.getString(R.string.pref_taximeter_model));
        ListPreference devices = (ListPreference) fragment.findPreference(main.getString(R.string.pref_taximeter_dev));
        assertEquals(new HashSet<>(Arrays.asList("Taximeter Demo", "Pulsar", "Record CG3", "Centrodyne")), entries(models));
        // With nothing chosen yet, the model's stored value is "Simulator".
        assertEquals("Simulator", models.getValue());
        // Each device entry is the bonded name and the address, separated by a line break.
        assertEquals(new HashSet<>(Arrays.asList("Meter\n00:11:22:33:44:55", "Spare\n66:77:88:99:AA:BB")), entries(devices));
        Preference scan = fragment.findPreference(main.getString(R.string.pref_taximeter_scan));
        // With the default model, both device choice and scanning are disabled.
        assertFalse(devices.isEnabled() || scan.isEnabled());

        // The device is set before the model. When Pulsar is chosen, the connection must already
        // use the second address, as checked below.
        devices.setValue("66:77:88:99:AA:BB");
        models.setValue("Pulsar");
        assertTrue(devices.isEnabled() && scan.isEnabled());
        Field field = TaximeterService.class.getDeclaredField("taximeter");
        field.setAccessible(true);
        // The private "taximeter" field of the running service shows that the change reached it
        // without a restart.
        Taximeter taximeter = (Taximeter) field.get(controller.get());
        assertTrue(taximeter instanceof Pulsar);
        assertTrue(taximeter.isConnecting() || taximeter.isConnected());
        field = Taximeter.class.getDeclaredField("connectionManager");
        field.setAccessible(true);
        assertEquals("66:77:88:99:AA:BB", ((BluetoothConnectionManager) field.get(taximeter)).getDevice().getAddress());

        // A change of the Bluetooth state rebuilds the lists.
        bond("Third", "CC:DD:EE:FF:00:11");
        // Posting the state event makes the settings rebuild the device list, which now holds
        // three entries.
        EventBus.getDefault().post(new BluetoothStateObserver.BluetoothStateChangedEvent(true));
        assertEquals(3, devices.getEntries().length);
        controller.destroy();
    }

    @Test
    public void onlyTheConfiguredOrTheMasterPasswordOpensSettings() {
        AlertDialog dialog = passwordDialog();
        // With no configured password, an empty one must not match it.
        assertRefused(dialog, "");
        assertRefused(dialog, "1111");

        // The master password is the current time formatted to the minute, in the order year,
        // month, day, hour, minute.
        String master = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
        // A configured password is the only one taken; the master password opens only while none is set.
        String key = main.getString(R.string.pref_general_settings_password);
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString(key, "4321").commit();
        // While "4321" is configured, even the master password is refused.
        assertRefused(dialog, master);
        PreferenceManager.getDefaultSharedPreferences(main).edit().remove(key).commit();
        // Once the key is removed, the master password opens settings.
        enter(dialog, master);
        assertFalse(dialog.isShowing());
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
