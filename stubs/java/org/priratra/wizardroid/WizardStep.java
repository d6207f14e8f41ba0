// Stand-in for the wizardroid library (org.priratra.wizardroid), written from the old checkout screen
// that uses it: one step of a wizard, a support Fragment shown by BasicWizardLayout.
package org.priratra.wizardroid;

import android.support.v4.app.Fragment;

public class WizardStep extends Fragment {
    public static final int EXIT_NEXT = 0;
    public static final int EXIT_PREVIOUS = 1;

    /** Called when the step is left: EXIT_NEXT (0) by Next, EXIT_PREVIOUS (1) by Back. */
    public void onExit(int exitCode) {
    }

    /** Posted on the EventBus by a step that is done: the wizard showing it moves on as Next does. */
    public static class StepCompleted {
        public final WizardStep step;

        public StepCompleted(WizardStep step) {
            this.step = step;
        }
    }
}
