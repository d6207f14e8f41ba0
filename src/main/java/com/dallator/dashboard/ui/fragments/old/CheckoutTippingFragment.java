/*
 * Tip selection step of the checkout wizard. Four radio buttons offer 15, 20 or 25 percent of fare
 * plus extras plus taxes, or a custom amount typed into a prompt. Every click runs through
 * onClick, which keeps a single option checked and then either opens the prompt or recomputes at
 * once. updateValues then works out the tip and refreshes all five amount labels. The tip is a
 * @ContextVariable, shared by name with the later summary step.
 */
package com.dallator.dashboard.ui.fragments.old;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dallator.dashboard.R;
import com.dallator.dashboard.ui.dialogs.PromptDialog;
import com.dallator.dashboard.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;

import org.priratra.wizardroid.WizardStep;
import org.priratra.wizardroid.persistence.ContextVariable;

public class CheckoutTippingFragment extends WizardStep implements View.OnClickListener {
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
    private ArrayList<RadioButton> tips = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the chosen tip across configuration changes; the button
        // list is built again with each view.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_checkout_tipping, container, false);

        totalView = (TextView) view.findViewById(R.id.total);
        fareView = (TextView) view.findViewById(R.id.fare);
        extrasView = (TextView) view.findViewById(R.id.extras);
        taxesView = (TextView) view.findViewById(R.id.taxes);
        tipsView = (TextView) view.findViewById(R.id.tip);

        // The retained instance keeps this list from one view to the next, so it is emptied first;
        // otherwise buttons from an earlier view would stay in it and be checked against.
        tips.clear();
        for(int id : new int[]{R.id.fifteen_percent, R.id.twenty_percent, R.id.twenty_five_percent, R.id.custom_amount}){
            RadioButton tip = (RadioButton) view.findViewById(id);
            tip.setOnClickListener(this);
            tips.add(tip);
        }

        updateValues();
        return view;
    }

    @Override
    public void onClick(View view){
        RadioButton tip;
        int id = -1;
        // Unchecks every listed button but the clicked one, so at most one option stays checked;
        // id stays -1 if the clicked view is not in the list.
        for(Iterator<RadioButton> iter = tips.iterator(); iter.hasNext();){
            tip = iter.next();
            if(view.getId() != tip.getId()){
                tip.setChecked(false);
            } else {
                id = view.getId();
            }
        }

        if(id == R.id.custom_amount) {
            PromptDialog dlg = new PromptDialog(getActivity(),
                    getString(R.string.checkout_wizard_custom_tip_dlg_title),
                    getString(R.string.checkout_wizard_custom_tip_dlg_msg)){
                @Override
                public boolean onOkClicked(String input) {
                    // Empty input returns false and leaves the tip unchanged; otherwise the typed
                    // value becomes the tip directly, not a percentage.
                    if(TextUtils.isEmpty(input)){
                        return false;
                    } else {
                        CheckoutTippingFragment.this.tip = Float.parseFloat(input);
                        CheckoutTippingFragment.this.updateValues();
                        return true;
                    }
                }
            };
            // The number input class asks for a numeric keyboard; without a decimal flag it does
            // not ask for a decimal point.
            dlg.setInputType(InputType.TYPE_CLASS_NUMBER);
            dlg.show();
        } else {
            updateValues();
        }
    }

    private void updateValues() {
        // Get currently selected resource ID
        int id = -1;
        for(RadioButton b : tips){
            if(b.isChecked()) {
                id = b.getId();
                break;
            }
        }

        // With no option checked the tip drops to zero.
        if(id == -1){
            tip = 0;
        }


        float tipPercent = 0.0f;
        if(id == R.id.fifteen_percent){
            tipPercent = 0.15f;
        } else if(id == R.id.twenty_percent){
            tipPercent = 0.2f;
        } else if(id == R.id.twenty_five_percent){
            tipPercent = 0.25f;
        }

        // Percentages apply to fare + extras + taxes, e.g. 10 + 1 + 0.8 = 11.8 at 15% gives a tip
        // of 1.77; a custom tip is left as entered, and no selection yields 0 through a zero
        // percent.
        if(id != R.id.custom_amount){
            tip = (fare + extras + taxes) * tipPercent;
        }

        totalView.setText(Utils.format("$#,##0.00", fare + extras + taxes + tip));
        fareView.setText(Utils.format("$#,##0.00", fare));
        extrasView.setText(Utils.format("$#,##0.00", extras));
        taxesView.setText(Utils.format("$#,##0.00", taxes));
        tipsView.setText(Utils.format("$#,##0.00", tip));
    }
}
