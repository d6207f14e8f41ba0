/*
 * createView builds the dashboard: a disconnected state and a zero fare, the trip and settings
 * buttons, the app list fed by an AppListLoader, and a start of SyncService. While the activity is
 * resumed it subscribes to the default EventBus, so taximeter events redraw the state line and the
 * fare on the main thread. An end-trip event opens CheckoutActivity for a result, and a successful
 * result posts TaximeterReset back on the bus.
 */
package com.dallator.dashboard.ui.activities;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dallator.dashboard.R;
import com.dallator.dashboard.models.AppModel;
import com.dallator.dashboard.services.SyncService;
import com.dallator.dashboard.taximeters.Events;
import com.dallator.dashboard.ui.dialogs.SettingsPasswordDialog;
import com.dallator.dashboard.ui.loaders.AppListLoader;
import com.dallator.dashboard.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The dashboard: the taximeter's state and fare, the trip button, settings and the list of apps.
 */
public class MainActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<List<AppModel>> {
    private final EventBus bus = EventBus.getDefault();

    private TextView stateView, fareView, extrasView, taxesView, totalView;
    private ArrayAdapter<String> appsAdapter;
    /**
     * Holds the models in the same order as appsAdapter holds their labels, so one list position
     * indexes both. It is empty rather than null until the loader delivers.
     */
    private List<AppModel> apps = new ArrayList<>();

    @Override
    public void createView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        stateView = (TextView) findViewById(R.id.taximeter_state);
        fareView = (TextView) findViewById(R.id.fare);
        extrasView = (TextView) findViewById(R.id.extras);
        taxesView = (TextView) findViewById(R.id.taxes);
        totalView = (TextView) findViewById(R.id.total);
        // The dashboard shows disconnected and a zero fare until the first status event arrives.
        showState(R.string.taximeter_disconnected, R.drawable.taximeter_disconnected, null);
        showFare(0.0f, 0.0f, 0.0f);

        findViewById(R.id.trip_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bus.post(new Events.TaximeterStartFare());
            }
        });
        findViewById(R.id.settings_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SettingsPasswordDialog().show(getFragmentManager(), "passwordDialog");
            }
        });

        appsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView appsView = (ListView) findViewById(R.id.apps);
        appsView.setAdapter(appsAdapter);
        appsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps to apps because onLoadFinished adds the labels in the list's
                // order.
                String packageName = apps.get(position).getApplicationInfo().packageName;
                startActivity(getPackageManager().getLaunchIntentForPackage(packageName));
            }
        });
        // Loader 0 reports to this activity's LoaderCallbacks, and it is reused rather than
        // recreated when it already exists.
        getLoaderManager().initLoader(0, null, this);

        startService(new Intent(this, SyncService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A logged-out user is being sent to the login screen, and has no dashboard to update.
        if (stateView != null) {
            // registerSticky at once hands over the last sticky event of each subscribed type. The
            // status request then asks for a fresh state and fare.
            bus.registerSticky(this);
            bus.post(new Events.TaximeterRequestStatus());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume skips registration when the views were never built, so this only undoes a
        // registration that took place.
        if (bus.isRegistered(this)) {
            bus.unregister(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a checkout that ends with RESULT_OK resets the taximeter; a cancelled checkout
        // leaves the fare in place.
        if (requestCode == CheckoutActivity.CHECKOUT_REQUEST && resultCode == RESULT_OK) {
            bus.post(new Events.TaximeterReset());
        }
    }

    /**
     * The subclasses are tested in turn. Any other device event, a disconnection included, shows
     * the disconnected state, and the event's device name is appended when it has one.
     */
    public void onEventMainThread(Events.TaximeterDeviceEvent event) {
        if (event instanceof Events.TaximeterConnectingDeviceEvent) {
            showState(R.string.taximeter_connecting, R.drawable.taximeter_connecting, event.deviceName);
        }
        else if (event instanceof Events.TaximeterConnectedDeviceEvent) {
            showState(R.string.taximeter_connected, R.drawable.taximeter_connected, event.deviceName);
        }
        else if (event instanceof Events.TaximeterConnectionFailedDeviceEvent) {
            showState(R.string.taximeter_connection_failed, R.drawable.taximeter_disconnected, event.deviceName);
        }
        else if (event instanceof Events.TaximeterConnectionLostDeviceEvent) {
            showState(R.string.taximeter_connection_lost, R.drawable.taximeter_disconnected, event.deviceName);
        }
        else {
            showState(R.string.taximeter_disconnected, R.drawable.taximeter_disconnected, event.deviceName);
        }
    }

    public void onEventMainThread(Events.TaximeterStatusEvent event) {
        if (event.connected) {
            showState(R.string.taximeter_connected, R.drawable.taximeter_connected, null);
        }
        else {
            showState(R.string.taximeter_disconnected, R.drawable.taximeter_disconnected, null);
        }
        showFare(event.fare, event.extras, event.taxes);
    }

    public void onEventMainThread(Events.TaximeterUpdateFareEvent event) {
        showFare(event.fare, event.extras, event.taxes);
    }

    public void onEventMainThread(Events.TaximeterEndTripEvent event) {
        // Removing the event keeps the next registerSticky in onResume from delivering it again
        // and reopening checkout.
        bus.removeStickyEvent(event);
        Intent checkout = new Intent(this, CheckoutActivity.class);
        checkout.putExtra("fare", event.fare);
        checkout.putExtra("extras", event.extras);
        checkout.putExtra("taxes", event.taxes);
        startActivityForResult(checkout, CheckoutActivity.CHECKOUT_REQUEST);
    }

    private void showState(int textId, int iconId, String deviceName) {
        // A device name of M1 is shown after the state text as ": M1"; a null name shows the state
        // text alone.
        stateView.setText(deviceName == null ? getString(textId) : getString(textId) + ": " + deviceName);
        stateView.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
    }

    private void showFare(float fare, float extras, float taxes) {
        fareView.setText(Utils.format("$#,##0.00", fare));
        extrasView.setText(Utils.format("$#,##0.00", extras));
        taxesView.setText(Utils.format("$#,##0.00", taxes));
        // The total is computed here, not taken from an event: a fare of 10.00, extras of 1.50 and
        // taxes of 0.80 show 12.30.
        totalView.setText(Utils.format("$#,##0.00", fare + extras + taxes));
    }

    @Override
    public Loader<List<AppModel>> onCreateLoader(int id, Bundle args) {
        return new AppListLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<List<AppModel>> loader, List<AppModel> data) {
        // The list is replaced as a whole and the labels are added in its order, which keeps the
        // positions aligned with apps.
        apps = data;
        appsAdapter.clear();
        for (AppModel app : data) {
            appsAdapter.add(app.getLabel());
        }
    }

    @Override
    public void onLoaderReset(Loader<List<AppModel>> loader) {
        // Both sides are emptied together, so no click can index models the loader has released.
        apps = new ArrayList<>();
        appsAdapter.clear();
    }
}
