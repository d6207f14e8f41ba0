/*
 * Runs a three-page checkout wizard, tip then summary then payment, over the fare, extras and
 * taxes passed in the starting intent. The activity holds the checkout values behind getters and
 * setters for the wizard's pages to use. Only tip and payWithCard are saved across recreation,
 * while the three amounts are read from the intent again. Finishing the wizard returns RESULT_OK.
 */
package com.dallator.dashboard.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.WindowManager;

import com.dallator.dashboard.R;
import com.dallator.dashboard.ui.fragments.CheckoutPaymentFragment;
import com.dallator.dashboard.ui.fragments.CheckoutSummaryFragment;
import com.dallator.dashboard.ui.fragments.CheckoutTipFragment;
import com.dallator.dashboard.ui.widgets.wizard.Wizard;
import com.dallator.dashboard.ui.widgets.wizard.WizardListener;

public class CheckoutActivity extends Activity implements WizardListener {
    /**
     * Public request code; nothing in this class reads it.
     */
    public static final int CHECKOUT_REQUEST = 1;

    private Wizard wizard;
    private float fare;
    private float extras;
    private float taxes;
    private float tip;
    private boolean payWithCard;

    /**
     * Defaults only; onCreate sets tip and payWithCard again on either branch.
     */
    public CheckoutActivity() {
        fare = 0.0f;
        extras = 0.0f;
        taxes = 0.0f;
        payWithCard = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // This local hides the extras field, hence this.extras below; a missing key reads as 0.0f.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            fare = extras.getFloat("fare");
            this.extras = extras.getFloat("extras");
            taxes = extras.getFloat("taxes");
        }

        // Restored values fall back to a tip of 0 and card payment when a key is missing.
        if(savedInstanceState != null) {
            tip = savedInstanceState.getFloat("tip", 0.0f);
            payWithCard = savedInstanceState.getBoolean("payWithCard", true);
        }
        else {
            tip = 0.0f;
            payWithCard = true;
        }

        // Pages run in the order given and are placed in the activity's root content view, with
        // slide animations for moving forward and back.
        wizard = new Wizard.Builder(this,
                                    new CheckoutTipFragment.CheckoutTipWizardPage(),
                                    new CheckoutSummaryFragment.CheckoutSummaryWizardPage(),
                                    new CheckoutPaymentFragment.CheckoutPaymentWizardPage())
                           .containerId(android.R.id.content)
                           .enterAnimation(R.animator.card_slide_right_in)
                           .exitAnimation(R.animator.card_slide_left_out)
                           .popEnterAnimation(R.animator.card_slide_left_in)
                           .popExitAnimation(R.animator.card_slide_right_out)
                           .wizardListener(this)
                           .build();

        wizard.init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_payment, menu);
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only these two survive recreation; amounts changed through setFare, setExtras or
        // setTaxes revert to the intent's values.
        outState.putFloat("tip", tip);
        outState.putBoolean("payWithCard", payWithCard);
    }

    @Override
    public void onWizardFinished() {
        // The result carries no data, so the caller learns only that checkout finished.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The default back action, which finishes with the default canceled result, runs only when
        // the wizard's onBackPressed returns true.
        if(wizard.onBackPressed())
            super.onBackPressed();
    }

    public Wizard getWizard() {
        return wizard;
    }

    public float getFare() {
        return fare;
    }

    public void setFare(float fare) {
        this.fare = fare;
    }

    public float getExtras() {
        return extras;
    }

    public void setExtras(float extras) {
        this.extras = extras;
    }

    public float getTaxes() {
        return taxes;
    }

    public void setTaxes(float taxes) {
        this.taxes = taxes;
    }

    public float getTip() {
        return tip;
    }

    public void setTip(float tip) {
        this.tip = tip;
    }

    public boolean isPayWithCard() {
        return payWithCard;
    }

    public void setPayWithCard(boolean payWithCard) {
        this.payWithCard = payWithCard;
    }
}
