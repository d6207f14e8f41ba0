/*
 * Robolectric tests for the checkout wizard: choosing a tip, the summary, card payment, and the
 * return to a reset dashboard. Helpers find views only on the wizard page currently shown. After
 * each click they let the main looper run one second. They build CheckoutActivity from an intent
 * carrying the fare, extras and taxes as floats. A GatewayServer is started before each test and
 * stopped after it; it answers payment requests and records the last one. Swipes are fed through
 * uniMagReader.swipe once CardReaderService runs.
 */
package com.dallator.dashboard.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dallator.dashboard.R;
import com.dallator.dashboard.TestSupport;
import com.dallator.dashboard.services.CardReaderService;
import com.dallator.dashboard.services.TaximeterService;
import com.dallator.dashboard.utils.CardParserUtilsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigDecimal;
import java.time.Duration;

import IDTech.MSR.uniMag.uniMagReader;
import stubs.GatewayServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
    /**
     * A new server is created for each test, so a limit set or a request recorded in one test does
     * not carry into the next.
     */
    private GatewayServer gateway;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetEventBus();
        gateway = new GatewayServer();
        gateway.start();
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    private static void idle(long seconds) {
        // idleFor advances the main looper's clock and runs every delayed post that falls due
        // within that many seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The view of that id on the wizard's current page. */
    private static View view(CheckoutActivity checkout, int id) {
        // The search starts at the fragment in android.R.id.content, so a view on a page that is
        // not currently shown is not found.
        return checkout.getFragmentManager().findFragmentById(android.R.id.content).getView().findViewById(id);
    }

    private static String shown(Activity activity, int id) {
        // Checkout pages are searched through view(). Any other activity, such as the dashboard,
        // is searched directly.
        View view = activity instanceof CheckoutActivity ? view((CheckoutActivity) activity, id) : activity.findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static void click(CheckoutActivity checkout, int id) {
        view(checkout, id).performClick();
        // The one-second idle lets posted work, such as a recalculated total or a page change,
        // finish before the caller reads views.
        idle(1);
    }

    /** Checkout of a trip, as MainActivity starts it. */
    private static CheckoutActivity checkout(float fare, float extras, float taxes) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckoutActivity.class)
                .putExtra("fare", fare).putExtra("extras", extras).putExtra("taxes", taxes);
        // setup() runs create, start and resume, so the tip page is showing when the activity is
        // returned.
        return Robolectric.buildActivity(CheckoutActivity.class, intent).setup().get();
    }

    /** From the tip page with card payment (the summary's default) to the payment page, the reader waiting for a swipe. */
    private static void toSwipe(CheckoutActivity checkout) throws Exception {
        click(checkout, R.id.wizard_next_button);
        assertTrue(((RadioButton) view(checkout, R.id.card)).isChecked());
        click(checkout, R.id.wizard_next_button);
        // The reader service is started only once the payment page is up. The wait below confirms
        // that the page shows the card prompt.
        TestSupport.startService(CardReaderService.class);
        TestSupport.waitFor(() -> shown(checkout, R.id.message).equals(checkout.getString(R.string.checkout_wizard_payment_msg_card)));
        // Next stays disabled until a payment is approved.
        assertFalse(view(checkout, R.id.wizard_next_button).isEnabled());
    }

    private static void waitForMessage(CheckoutActivity checkout, String message) throws Exception {
        TestSupport.waitFor(() -> shown(checkout, R.id.message).equals(message));
    }

    @Test
    public void anEndedTripIsPaidByCardAndTheDashboardIsReset() throws Exception {
        TestSupport.logIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TestSupport.startService(TaximeterService.class);
        idle(7); // the Simulator connects
        main.findViewById(R.id.trip_button).performClick();
        // Four more seconds of trip time must yield a fare other than $0.00, which is checked
        // below.
        idle(4);
        // The dashboard's displayed strings are kept so the checkout can be checked to show
        // exactly the same text.
        String[] trip = {shown(main, R.id.fare), shown(main, R.id.extras), shown(main, R.id.taxes)};
        assertNotEquals("$0.00", trip[0]);
        // A second tap ends the trip and starts checkout for a result.
        main.findViewById(R.id.trip_button).performClick();

        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CheckoutActivity.CHECKOUT_REQUEST, started.requestCode);
        // The checkout is built from the very intent MainActivity sent, so its amounts come from
        // the dashboard.
        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class, started.intent).setup().get();
        assertArrayEquals(trip, new String[]{shown(checkout, R.id.fare), shown(checkout, R.id.extras), shown(checkout, R.id.taxes)});

        click(checkout, R.id.twenty_percent);
        // The total after a 20% tip is read here and must be unchanged on the payment page.
        String total = shown(checkout, R.id.total);
        toSwipe(checkout);
        assertEquals(total, shown(checkout, R.id.total));
        assertTrue(uniMagReader.swipe(CardParserUtilsTest.SWIPE));
        waitForMessage(checkout, checkout.getString(R.string.checkout_wizard_message_complete, "100001")); // the stand-in's first
        // The gateway receives the total without a currency sign, so "$" is added before
        // comparing.
        assertEquals(total, "$" + gateway.getLastRequest().get("total"));
        assertEquals("c0c1c2c3c4c5c6c7c8c9", gateway.getLastRequest().get("ksn"));

        click(checkout, R.id.wizard_next_button);
        assertTrue(checkout.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());
        // RESULT_OK is delivered to MainActivity as the finished checkout would deliver it. The
        // pause and resume then let the dashboard show its reset values of $0.00.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        controller.pause().resume();
        assertEquals("$0.00", shown(main, R.id.fare));
        assertEquals("$0.00", shown(main, R.id.total));
    }

    private static void customTip(CheckoutActivity checkout, String value, int button) {
        // The helper taps the custom option, types into the dialog's view, and presses the given
        // dialog button.
        click(checkout, R.id.custom_amount);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(value);
        dialog.getButton(button).performClick();
        idle(1);
    }

    private static void assertTip(CheckoutActivity checkout, String tip, String total) {
        assertEquals(tip, shown(checkout, R.id.tip));
        assertEquals(total, shown(checkout, R.id.total));
    }

    @Test
    public void tipsAreTakenOnTheTripsTotalOrEntered() {
        CheckoutActivity checkout = checkout(20f, 2f, 1.5f);
        // 20 + 2 + 1.5 gives a total of $23.50, and the tip starts at zero.
        assertTip(checkout, "$0.00", "$23.50");
        click(checkout, R.id.twenty_five_percent);
        // 25% of 23.50 is 5.875, shown as $5.88, with a total of $29.38.
        assertTip(checkout, "$5.88", "$29.38");

        customTip(checkout, "9", DialogInterface.BUTTON_NEGATIVE); // cancel returns to 20%
        assertTrue(((RadioButton) view(checkout, R.id.twenty_percent)).isChecked());
        // 20% of 23.50 is 4.70, for a total of 28.20.
        assertTip(checkout, "$4.70", "$28.20");

        customTip(checkout, "5.5", DialogInterface.BUTTON_POSITIVE);
        assertTip(checkout, "$5.50", "$29.00");
        click(checkout, R.id.fifteen_percent);
        // 15% of 23.50 is 3.525, shown as $3.53, with a total of $27.03.
        assertTip(checkout, "$3.53", "$27.03");
        // An empty custom value is accepted as a zero tip.
        customTip(checkout, "", DialogInterface.BUTTON_POSITIVE);
        assertTip(checkout, "$0.00", "$23.50");
        click(checkout, R.id.twenty_five_percent);
        customTip(checkout, ".", DialogInterface.BUTTON_POSITIVE); // no number, no tip
        assertTip(checkout, "$0.00", "$23.50");

        checkout.onBackPressed(); // the tip page has no way back
        idle(1);
        assertFalse(checkout.isFinishing());
        // The zero tip from the "." entry survives the ignored back press.
        assertEquals("$0.00", shown(checkout, R.id.tip));
    }

    @Test
    public void aCustomTipStaysWhenTheSummaryGoesBack() {
        // 31.4 + 3.25 + 2.86 is 37.51, so a 6.75 tip gives $44.26.
        CheckoutActivity checkout = checkout(31.4f, 3.25f, 2.86f);
        customTip(checkout, "6.75", DialogInterface.BUTTON_POSITIVE);
        assertTip(checkout, "$6.75", "$44.26");
        // The dialog is kept so later checks can prove that no new one was created.
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();

        click(checkout, R.id.wizard_next_button);
        // Going back from the summary to the tip page must keep the custom radio checked without
        // prompting again.
        click(checkout, R.id.wizard_previous_button);
        assertTrue(((RadioButton) view(checkout, R.id.custom_amount)).isChecked());
        assertEquals(asked, ShadowAlertDialog.getLatestAlertDialog()); // no dialog opens again
        assertTip(checkout, "$6.75", "$44.26");
        click(checkout, R.id.wizard_next_button);
        assertTip(checkout, "$6.75", "$44.26");

        // From the summary, back returns to the tip page, again without a new dialog.
        checkout.onBackPressed();
        idle(1);
        assertEquals(asked, ShadowAlertDialog.getLatestAlertDialog());
        assertTip(checkout, "$6.75", "$44.26");
        // Choosing another tip and then custom again makes a fresh tap, so a new dialog must
        // appear.
        click(checkout, R.id.twenty_five_percent);
        click(checkout, R.id.custom_amount);
        assertNotEquals(asked, ShadowAlertDialog.getLatestAlertDialog()); // a tap still asks
    }

    @Test
    public void unreadableAndDeclinedCardsAskForAnotherSwipe() throws Exception {
        // At a limit of 20.00, the 23.50 total below is declined.
        gateway.setLimit(new BigDecimal("20.00"));
        CheckoutActivity checkout = checkout(20f, 2f, 1.5f);
        toSwipe(checkout);

        // This swipe is refused before anything is sent, so the gateway has no request afterwards.
        assertTrue(uniMagReader.swipe("%B4000123412341234^DOE/JOHN^2512?".getBytes())); // a card with no encryption
        assertEquals(checkout.getString(R.string.checkout_wizard_message_card_reading_error), shown(checkout, R.id.message));
        assertNull(gateway.getLastRequest());

        assertTrue(uniMagReader.swipe(CardParserUtilsTest.SWIPE)); // 23.50 is over the limit
        waitForMessage(checkout, checkout.getString(R.string.checkout_wizard_message_card_declined));
        // The declined request still reached the gateway carrying the 23.50 total.
        assertEquals("23.50", gateway.getLastRequest().get("total"));
        assertFalse(view(checkout, R.id.wizard_next_button).isEnabled());

        gateway.setLimit(new BigDecimal("100.00"));
        assertTrue(uniMagReader.swipe(CardParserUtilsTest.SWIPE));
        // The same swipe is approved once the limit is raised. The completion message carries the
        // same number as in the first test.
        waitForMessage(checkout, checkout.getString(R.string.checkout_wizard_message_complete, "100001"));
        assertTrue(view(checkout, R.id.wizard_next_button).isEnabled());
    }
}
