/*
 * Sets every summary from the stored values when the screen resumes, then listens for changes
 * until it pauses. While it listens, each change refreshes only the preference of the changed key.
 * Subclasses can override updatePreference for other types and switch preferences on or off by key
 * or by string resource.
 */
package com.dallator.dashboard.ui.fragments;

import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;

/**
 * A preference screen that shows each preference's value as its summary, kept up to date while the
 * screen is resumed.
 */
public class BasePreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onResume() {
        super.onResume();
        // Summaries are refreshed before listening starts, because changes made while the screen
        // was paused reached no listener.
        initPreferences();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A key that belongs to no preference on this screen gives null and is ignored.
        Preference pref = findPreference(key);
        if (pref != null)
            updatePreference(sharedPreferences, pref);
    }

    /**
     * Updates every preference of the screen, those inside categories too.
     */
    protected void initPreferences() {
        initPreferences(getPreferenceScreen());
    }

    private void initPreferences(PreferenceGroup group) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference pref = group.getPreference(i);
            // Categories and nested screens are groups themselves, so only the leaves get a
            // summary.
            if (pref instanceof PreferenceGroup)
                initPreferences((PreferenceGroup) pref);
            else
                updatePreference(getPreferenceManager().getSharedPreferences(), pref);
        }
    }

    /**
     * Shows the value as the summary: a list's chosen entry, a text field's text.
     */
    protected void updatePreference(SharedPreferences sharedPreferences, Preference pref) {
        // Other types, such as check boxes, keep the summary they already have.
        if (pref instanceof ListPreference)
            pref.setSummary(((ListPreference) pref).getEntry());
        else if (pref instanceof EditTextPreference)
            pref.setSummary(((EditTextPreference) pref).getText());
    }

    protected void enablePreference(String key, boolean enabled) {
        // The key must name a preference on this screen; findPreference gives null otherwise.
        findPreference(key).setEnabled(enabled);
    }

    protected void enablePreference(int stringResId, boolean enabled) {
        enablePreference(getString(stringResId), enabled);
    }
}
