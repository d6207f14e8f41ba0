// Stand-in for the wizardroid library (org.priratra.wizardroid), written from the old checkout screen
// that uses it: a support Fragment that shows the steps of the flow from onSetup() one at a time in
// step_container, with Previous and Next buttons. Fields marked @ContextVariable are shared by name:
// a step gets the current values when it is shown and gives its own back when it is left.
package org.priratra.wizardroid.layouts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.priratra.wizardroid.R;
import org.priratra.wizardroid.WizardFlow;
import org.priratra.wizardroid.WizardStep;
import org.priratra.wizardroid.persistence.ContextVariable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BasicWizardLayout extends Fragment implements View.OnClickListener {
    protected Wizard wizard;

    private WizardFlow flow;
    private final Map<String, Object> context = new HashMap<>();
    private String nextText;
    private String backText;
    private String finishText;
    private Button nextButton;
    private Button previousButton;

    public abstract WizardFlow onSetup();

    /** Called after Next on the last step. */
    public void onWizardComplete() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nextText = getString(R.string.action_next);
        backText = getString(R.string.action_previous);
        finishText = getString(R.string.action_finish);
        flow = onSetup();
        wizard = new Wizard();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wizardroid_basic_wizard, container, false);
        nextButton = (Button) view.findViewById(R.id.wizard_next_button);
        nextButton.setOnClickListener(this);
        previousButton = (Button) view.findViewById(R.id.wizard_previous_button);
        previousButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // the view is in the activity now, so the step can go into step_container
        wizard.show();
    }

    @Override
    public void onClick(View view) {
        if (view == nextButton) {
            wizard.next();
        } else {
            wizard.previous();
        }
        getFragmentManager().executePendingTransactions();
    }

    /**
     * Subclasses register the layout on the EventBus (EventBus refuses a subscriber without an
     * onEvent method): a step that posts StepCompleted moves the wizard on.
     */
    public void onEventMainThread(WizardStep.StepCompleted event) {
        if (event.step == wizard.step) {
            wizard.next();
            getFragmentManager().executePendingTransactions();
        }
    }

    public void setNextButtonText(String text) {
        nextText = text;
        updateButtons();
    }

    public void setBackButtonText(String text) {
        backText = text;
        updateButtons();
    }

    public void setFinishButtonText(String text) {
        finishText = text;
        updateButtons();
    }

    private void updateButtons() {
        if (nextButton == null || wizard == null) return;
        boolean last = wizard.position == flow.getStepsCount() - 1;
        nextButton.setText(last ? finishText : nextText);
        previousButton.setText(backText);
        previousButton.setEnabled(wizard.position > 0);
    }

    /** Copies the marked fields of from into the context, then the context into the marked fields of to. */
    private void share(Object from, Object to) {
        try {
            for (Field field : contextFields(from)) {
                context.put(field.getName(), field.get(from));
            }
            for (Field field : contextFields(to)) {
                if (context.containsKey(field.getName())) {
                    field.set(to, context.get(field.getName()));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Field> contextFields(Object object) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(ContextVariable.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    public class Wizard {
        private int position;
        private WizardStep step;

        public int getCurrentStepPosition() {
            return position;
        }

        public void setCurrentStep(int position) {
            if (position != this.position || step == null) {
                this.position = position;
                show();
            }
        }

        private void show() {
            step = (WizardStep) Fragment.instantiate(getActivity(), flow.getStep(position).getName());
            share(BasicWizardLayout.this, step);
            // steps go to the activity's fragment manager: support-v4 refuses to retain nested
            // fragments, and steps may retain their instance
            getFragmentManager().beginTransaction().replace(R.id.step_container, step).commit();
            updateButtons();
        }

        private void leave(int exitCode) {
            step.onExit(exitCode);
            share(step, BasicWizardLayout.this);
        }

        private void next() {
            leave(WizardStep.EXIT_NEXT);
            if (position == flow.getStepsCount() - 1) {
                onWizardComplete();
            } else {
                position++;
                show();
            }
        }

        private void previous() {
            if (position == 0) return;
            leave(WizardStep.EXIT_PREVIOUS);
            position--;
            show();
        }
    }
}
