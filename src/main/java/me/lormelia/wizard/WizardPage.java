/*
 * Describes one wizard step. Subclasses build its fragment, while the defaults leave the action
 * bar untouched, show no options menu and allow going back.
 */
package me.lormelia.wizard;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

public abstract class WizardPage<T extends Fragment> {
    public abstract T createFragment();

    public void setupActionBar(final ActionBar actionBar) {

    }

    public boolean hasOptionMenu() {
        return false;
    }

    public boolean allowsBackNavigation() {
        return true;
    }
}
