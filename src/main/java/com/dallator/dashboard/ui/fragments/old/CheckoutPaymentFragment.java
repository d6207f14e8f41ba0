/*
 * Wizard step that caches the payment processor id from shared preferences whenever it is told
 * that this key changed.
 */
package com.dallator.dashboard.ui.fragments.old;

import android.content.SharedPreferences;

import com.dallator.dashboard.R;

import org.priratra.wizardroid.WizardStep;

public class CheckoutPaymentFragment extends WizardStep implements SharedPreferences.OnSharedPreferenceChangeListener {
    private String processorId;

    public static enum MessageType {
        CARD_OK,
        CARD_ERROR,
        CARD_DECLINED,
        CARD_READING_ERROR,
        CARD_READING_TIMEOUT
    }

    private enum CardReaderState {
        CONNECTING,
        CONNECTED,
        DISCONNECTED,
        TIMEOUT
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if(key.equals(getString(R.string.pref_general_processor_id))){
            // Falls back to "62422" when the preference holds no value; changes to other keys are
            // ignored.
            processorId = sharedPreferences.getString(getString(R.string.pref_general_processor_id), "62422");
        }
    }
}
