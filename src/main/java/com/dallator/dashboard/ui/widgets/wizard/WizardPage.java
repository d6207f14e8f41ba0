/*
 * Base for one wizard step: subclasses create its fragment, and by default a step changes no
 * action bar, has no options menu and allows going back.
 */
package com.dallator.dashboard.ui.widgets.wizard;

import android.app.ActionBar;
import android.app.Fragment;

public abstract class WizardPage<T extends Fragment>  {

    public abstract T createFragment();

    public void setupActionBar(ActionBar actionBar){

    }

    public boolean hasOptionMenu() {
        return false;
    }

    public boolean allowsBackNavigation() {
        return true;
    }
}
