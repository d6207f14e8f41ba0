/*
 * Robolectric test of the older checkout activity. It steps through the tip, summary and payment
 * fragments inside the wizard's step container. A Swipes subscriber is registered on the reset
 * EventBus and records the start flag of each CardReaderService.SwipeCard event. This shows when
 * the reader is armed and disarmed. Helpers read the five amounts from the current step and press
 * the wizard's next and back buttons.
 */
package com.dallator.dashboard.ui.activities.old;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dallator.dashboard.R;
import com.dallator.dashboard.TestSupport;
import com.dallator.dashboard.services.CardReaderService;
import com.dallator.dashboard.ui.fragments.old.CheckoutPaymentFragment;
import com.dallator.dashboard.ui.fragments.old.CheckoutSummaryFragment;
import com.dallator.dashboard.ui.fragments.old.CheckoutTippingFragment;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OldCheckoutTest {
    /** Records what the checkout asks of the card reader. */
    public static class Swipes {
        /**
         * Flags are kept in the order they were posted. True asks the reader to start and false
         * asks it to stop.
         */
        public final List<Boolean> posted = new ArrayList<>();

        /**
         * greenrobot's EventBus delivers events to public onEvent methods according to their
         * parameter type.
         */
        public void onEvent(CardReaderService.SwipeCard event) {
            posted.add(event.start);
        }
    }

    private CheckoutActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetEventBus();
    }

    private Fragment step() {
        // The step container id comes from the wizard library's own R class.
        return activity.getSupportFragmentManager().findFragmentById(org.priratra.wizardroid.R.id.step_container);
    }

    /** Fare, extras, taxes, tip and total as the current step shows them. */
    private String amounts() {
        StringBuilder out = new StringBuilder();
        for (int id : new int[]{R.id.fare, R.id.extras, R.id.taxes, R.id.tip, R.id.total}) {
            out.append(((TextView) step().getView().findViewById(id)).getText()).append(' ');
        }
        // The trim drops the space left after the last amount.
        return out.toString().trim();
    }

    private void click(int stepViewId) {
        step().getView().findViewById(stepViewId).performClick();
    }

    private void next() {
        activity.findViewById(org.priratra.wizardroid.R.id.wizard_next_button).performClick();
    }

    private void back() {
        activity.findViewById(org.priratra.wizardroid.R.id.wizard_previous_button).performClick();
    }

    @Test
    public void checkoutGoesFromTipThroughSummaryToPaymentAndAsksTheReaderForSwipes() {
        Swipes swipes = new Swipes();
        EventBus.getDefault().register(swipes);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckoutActivity.class)
                .putExtra("fare", 20f).putExtra("extras", 2f).putExtra("taxes", 1.5f);
        activity = Robolectric.buildActivity(CheckoutActivity.class, intent).setup().get();

        assertTrue(step() instanceof CheckoutTippingFragment);
        // 20 + 2 + 1.5 gives a total of $23.50, with no tip yet.
        assertEquals("$20.00 $2.00 $1.50 $0.00 $23.50", amounts());
        click(R.id.fifteen_percent);
        // 15% of 23.50 is 3.525, shown as $3.53, with a total of $27.03.
        assertEquals("$20.00 $2.00 $1.50 $3.53 $27.03", amounts());

        // A custom tip is asked for; the prompt stays open on an empty value.
        click(R.id.custom_amount);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        EditText value = (EditText) shadowOf(prompt).getView();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(prompt.isShowing());
        value.setText("4");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(prompt.isShowing());
        // A custom tip clears the 15% choice. 23.50 plus 4 gives $27.50.
        assertFalse(((RadioButton) step().getView().findViewById(R.id.fifteen_percent)).isChecked());
        assertEquals("$20.00 $2.00 $1.50 $4.00 $27.50", amounts());

        next();
        assertTrue(step() instanceof CheckoutSummaryFragment);
        assertEquals("$20.00 $2.00 $1.50 $4.00 $27.50", amounts());
        assertTrue(((RadioButton) step().getView().findViewById(R.id.card)).isChecked());
        // Reaching the summary posts nothing to the reader.
        assertEquals(Arrays.asList(), swipes.posted);

        next();
        assertTrue(step() instanceof CheckoutPaymentFragment);
        // Entering the payment step with card selected posts one start.
        assertEquals(Arrays.asList(true), swipes.posted);
        back();
        back();
        assertTrue(step() instanceof CheckoutTippingFragment);
        // Leaving the payment step posts a stop. The second back then returns to the tip step.
        assertEquals(Arrays.asList(true, false), swipes.posted);

        // Paying cash leaves the reader alone.
        next();
        click(R.id.cash);
        next();
        assertTrue(step() instanceof CheckoutPaymentFragment);
        // With cash selected, the payment step posts nothing, so the list is unchanged.
        assertEquals(Arrays.asList(true, false), swipes.posted);
        assertFalse(activity.isFinishing());
        next();
        // On the cash payment step, next finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
