/*
 * Review step of the checkout wizard. It shows fare, extras, taxes, tip and their sum as dollar
 * amounts and records whether the card option is chosen. On leaving, it posts a SwipeCard event
 * for the card reader service. The @ContextVariable fields share names with those in the tipping
 * step and the wizard, which is how the amounts chosen earlier reach this step.
 */
package com.dallator.dashboard.ui.fragments.old;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dallator.dashboard.R;
import com.dallator.dashboard.services.CardReaderService;
import com.dallator.dashboard.utils.Utils;

import de.greenrobot.event.EventBus;

import org.priratra.wizardroid.WizardStep;
import org.priratra.wizardroid.persistence.ContextVariable;

public class CheckoutSummaryFragment extends WizardStep {
    @ContextVariable
    private float fare = 0.0f;
    @ContextVariable
    private float extras = 0.0f;
    @ContextVariable
    private float taxes = 0.0f;
    @ContextVariable
    private float tip = 0.0f;
    @ContextVariable
    private boolean payWithCard = true;

    private TextView totalView;
    private TextView fareView;
    private TextView extrasView;
    private TextView taxesView;
    private TextView tipsView;
    private RadioButton card;
    private RadioButton cash;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_checkout_summary, container, false);

        totalView = (TextView) view.findViewById(R.id.total);
        // The total is the plain sum of the four amounts, e.g. 10 + 1 + 0.8 + 1.77 formats as
        // "$13.57".
        totalView.setText(Utils.format("$#,##0.00", fare + extras + taxes + tip));

        fareView = (TextView) view.findViewById(R.id.fare);
        fareView.setText(Utils.format("$#,##0.00", fare));

        extrasView = (TextView) view.findViewById(R.id.extras);
        extrasView.setText(Utils.format("$#,##0.00", extras));

        taxesView = (TextView) view.findViewById(R.id.taxes);
        taxesView.setText(Utils.format("$#,##0.00", taxes));

        tipsView = (TextView) view.findViewById(R.id.tip);
        tipsView.setText(Utils.format("$#,##0.00", tip));

        card = (RadioButton) view.findViewById(R.id.card);
        cash = (RadioButton) view.findViewById(R.id.cash);
        payWithCard = card.isChecked() && !cash.isChecked();
        return view;
    }

    @Override
    public void onExit(int exitCode) {
        // This is read again on exit because the user may have switched buttons after the view was
        // built; card counts only when cash is not also checked.
        payWithCard = card.isChecked() && !cash.isChecked();
        // Exit code 0 posts SwipeCard(true) only for card payment; exit code 1 posts
        // SwipeCard(false) whatever the choice, and any other case posts nothing.
        if (exitCode == 0 && payWithCard) {
            EventBus.getDefault().post(new CardReaderService.SwipeCard(true));
        } else if (exitCode == 1) {
            EventBus.getDefault().post(new CardReaderService.SwipeCard(false));
        }
    }
}
