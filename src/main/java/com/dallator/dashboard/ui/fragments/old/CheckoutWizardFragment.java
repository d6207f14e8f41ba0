/*
 * Hosts the three-step checkout wizard (tipping, summary, payment) and finishes the host activity
 * when the wizard completes. Fare, extras and taxes travel in the fragment arguments and are
 * copied into @ContextVariable fields in onSetup. That is how the steps, which hold fields with
 * the same names, receive them. The current step position is recorded in onPause and restored in
 * onResume, and the fragment is registered on the default EventBus only while resumed.
 */
package com.dallator.dashboard.ui.fragments.old;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dallator.dashboard.R;

import de.greenrobot.event.EventBus;

import org.priratra.wizardroid.WizardFlow;
import org.priratra.wizardroid.layouts.BasicWizardLayout;
import org.priratra.wizardroid.persistence.ContextVariable;

public class CheckoutWizardFragment extends BasicWizardLayout {
    @ContextVariable
    private float fare;
    @ContextVariable
    private float extras;
    @ContextVariable
    private float taxes;
    /**
     * -1 means no step position has been recorded yet, so onResume leaves the wizard where it is.
     */
    @ContextVariable
    private int currentStep = -1;
    private Button nextButton;
    private Button backButton;

    /**
     * Packs the amounts into the arguments bundle, which the system hands back if it recreates the
     * fragment, unlike constructor parameters.
     */
    public static CheckoutWizardFragment newInstance(float fare, float extras, float taxes) {
        CheckoutWizardFragment fragment = new CheckoutWizardFragment();
        Bundle args = new Bundle();
        args.putFloat("fare", fare);
        args.putFloat("extras", extras);
        args.putFloat("taxes", taxes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        //Change the next and back buttons styles
        nextButton = (Button)view.findViewById(R.id.wizard_next_button);
        nextButton.setBackgroundResource(R.drawable.blue_borderless_button);
        backButton = (Button)view.findViewById(R.id.wizard_previous_button);
        backButton.setBackgroundResource(R.drawable.blue_borderless_button);
        backButton.setTextAppearance(getActivity(), R.style.CheckoutWizardButton);

        if(savedInstanceState != null){
            // Bundle.getInt returns 0 when the key is absent, which onResume would then treat as a
            // saved first step.
            currentStep = savedInstanceState.getInt("currentStep");
        }

        return view;
    }

    @Override
    public WizardFlow onSetup() {
        // Without arguments the three amounts keep their previous values, which are 0 for a new
        // instance.
        if(getArguments() != null){
            fare = getArguments().getFloat("fare");
            extras = getArguments().getFloat("extras");
            taxes = getArguments().getFloat("taxes");
        }

        //Change the next, back and finish button texts
        setNextButtonText(getString(R.string.checkout_wizard_button_next));
        setBackButtonText(getString(R.string.checkout_wizard_button_back));
        setFinishButtonText(getString(R.string.checkout_wizard_button_finish));

        return new WizardFlow.Builder()
                .addStep(CheckoutTippingFragment.class)
                .addStep(CheckoutSummaryFragment.class)
                .addStep(CheckoutPaymentFragment.class, true)
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The isRegistered checks keep a repeated onResume or onPause from registering or
        // unregistering twice.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if(currentStep != -1){
            wizard.setCurrentStep(currentStep);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        currentStep = wizard.getCurrentStepPosition();
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onWizardComplete() {
        super.onWizardComplete();
        getActivity().finish();
    }
}
