/*
 * Callback given the new position and page when the wizard page changes.
 */
package com.dallator.dashboard.ui.widgets.wizard;

public interface WizardPageListener {
    abstract void onPageChanged(int position, WizardPage wizardPage);
}
