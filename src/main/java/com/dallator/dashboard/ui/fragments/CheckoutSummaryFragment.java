/*
 * Wizard summary page that shows the amount breakdown and lets the user choose cash or card. Each
 * radio change is written straight into the hosting CheckoutActivity's pay-with-card flag, which
 * the payment page reads when it resumes. On every resume the page reloads the amounts and the
 * choice from the activity, so the activity, not this fragment, holds the state.
 */
package com.dallator.dashboard.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dallator.dashboard.R;
import com.dallator.dashboard.ui.activities.CheckoutActivity;
import com.dallator.dashboard.ui.widgets.RadioGroup;
import com.dallator.dashboard.ui.widgets.wizard.WizardPage;
import com.dallator.dashboard.utils.Utils;

public class CheckoutSummaryFragment extends Fragment
{
	/**
	 * Factory the wizard uses to obtain this page's fragment; each call makes a new one.
	 */
	public static class CheckoutSummaryWizardPage extends WizardPage<CheckoutSummaryFragment>
	{
		@Override
		public CheckoutSummaryFragment createFragment()
		{
			return new CheckoutSummaryFragment();
		}
	}

	private TextView totalView, fareView, extrasView, taxesView, tipsView;
	private RadioGroup paymentGroup;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.fragment_checkout_summary, container, false);
		
		totalView = (TextView)view.findViewById(R.id.total);
		fareView = (TextView)view.findViewById(R.id.fare);
		extrasView = (TextView)view.findViewById(R.id.extras);
		taxesView = (TextView)view.findViewById(R.id.taxes);
		tipsView = (TextView)view.findViewById(R.id.tip);
		paymentGroup = (RadioGroup)view.findViewById(R.id.tips);
		// Any checked id other than R.id.card, including the cash button, sets pay-with-card to
		// false.
		paymentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				((CheckoutActivity)getActivity()).setPayWithCard(checkedId == R.id.card);
			}
		});
		
		Button nextButton = (Button)view.findViewById(R.id.wizard_next_button);
		nextButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((CheckoutActivity)getActivity()).getWizard().navigateNext();
			}
		});
		
		Button prevButton = (Button)view.findViewById(R.id.wizard_previous_button);
		prevButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((CheckoutActivity)getActivity()).getWizard().navigatePrevious();
			}
		});
		
		return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Refreshing on every resume shows a tip that was changed on an earlier page.
		updateValues();
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		
		tipsView = null;
		taxesView = null;
		extrasView = null;
		fareView = null;
		totalView = null;
		paymentGroup = null;
	}
	
	private void updateValues()
	{
		CheckoutActivity activity = (CheckoutActivity)getActivity();
		
		float fare = activity.getFare();
		float extras = activity.getExtras();
		float taxes = activity.getTaxes();
		float tip = activity.getTip();
		
		boolean payWithCard = activity.isPayWithCard();

		// The total is the sum of the four values; for example 20 + 3 + 2 + 3.75 gives 28.75.
		totalView.setText(Utils.format("$#,##0.00", fare + extras + taxes + tip));
		fareView.setText(Utils.format("$#,##0.00", fare));
		extrasView.setText(Utils.format("$#,##0.00", extras));
		taxesView.setText(Utils.format("$#,##0.00", taxes));
		tipsView.setText(Utils.format("$#,##0.00", tip));
		
		// The activity's flag, not saved view state, decides which button is checked on each
		// resume.
		if (payWithCard)
		{
			paymentGroup.check(R.id.card);
		}
		else
		{
			paymentGroup.check(R.id.cash);
		}
	}
}
