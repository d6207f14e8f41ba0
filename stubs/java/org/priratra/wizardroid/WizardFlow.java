// Stand-in for the wizardroid library (org.priratra.wizardroid), written from the old checkout screen
// that uses it: the ordered steps of a wizard, each kept with whether it is required.
package org.priratra.wizardroid;

import java.util.ArrayList;
import java.util.List;

public class WizardFlow {
    private final List<Class<? extends WizardStep>> steps;
    private final List<Boolean> required;

    private WizardFlow(List<Class<? extends WizardStep>> steps, List<Boolean> required) {
        this.steps = steps;
        this.required = required;
    }

    public int getStepsCount() {
        return steps.size();
    }

    public Class<? extends WizardStep> getStep(int position) {
        return steps.get(position);
    }

    public static class Builder {
        private final List<Class<? extends WizardStep>> steps = new ArrayList<>();
        private final List<Boolean> required = new ArrayList<>();

        public Builder addStep(Class<? extends WizardStep> step) {
            return addStep(step, false);
        }

        public Builder addStep(Class<? extends WizardStep> step, boolean isRequired) {
            steps.add(step);
            required.add(isRequired);
            return this;
        }

        public WizardFlow create() {
            return new WizardFlow(steps, required);
        }
    }
}
