/*
 * Callback interface called once a wizard has finished.
 */
package com.dallator.dashboard.ui.widgets.wizard;

public interface WizardListener {
    void onWizardFinished();
}
