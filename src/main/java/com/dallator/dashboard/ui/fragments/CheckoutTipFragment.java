/*
 * Wizard page for choosing a tip, either a fixed percentage or a custom amount. Percentages apply
 * to fare + extras + taxes, and every recalculation stores the tip in the hosting
 * CheckoutActivity, where the summary and payment pages read it. A custom amount comes from
 * OtherTipDialog, which reports back through onActivityResult with the TIP request code. The
 * checked button is saved across recreation, and the page reports that it does not allow back
 * navigation.
 */
package com.dallator.dashboard.ui.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallator.dashboard.R;
import com.dallator.dashboard.ui.activities.CheckoutActivity;
import com.dallator.dashboard.ui.dialogs.OtherTipDialog;
import com.dallator.dashboard.ui.widgets.RadioGroup;
import com.dallator.dashboard.ui.widgets.wizard.WizardPage;
import com.dallator.dashboard.utils.Utils;

public class CheckoutTipFragment extends Fragment
{
	public static class CheckoutTipWizardPage extends WizardPage<CheckoutTipFragment>
	{
		@Override
		public CheckoutTipFragment createFragment()
		{
			return new CheckoutTipFragment();
		}
		
		/**
		 * Returning false reports to the wizard that back navigation is not allowed from this
		 * page.
		 */
		@Override
        public boolean allowsBackNavigation()
		{
	        return false;
        }
		
	}

	/**
	 * Holds the current tip. It is seeded from the activity so a custom amount survives until a
	 * percentage is chosen.
	 */
	private float tip;
	
	private TextView totalView, fareView, extrasView, taxesView, tipsView;
	private RadioGroup tipsGroup;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.fragment_checkout_tipping, container, false);
		
		totalView = (TextView)view.findViewById(R.id.total);
		fareView = (TextView)view.findViewById(R.id.fare);
		extrasView = (TextView)view.findViewById(R.id.extras);
		taxesView = (TextView)view.findViewById(R.id.taxes);
		tipsView = (TextView)view.findViewById(R.id.tip);
		
		tipsGroup = (RadioGroup)view.findViewById(R.id.tips);
		tipsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// Looking up the tag prevents a second custom-tip dialog when custom is checked
				// again while one is open.
				Fragment dialogRunning = getActivity().getFragmentManager().findFragmentByTag("tipDialog");
				
				if (checkedId == R.id.custom_amount && dialogRunning == null)
				{
					OtherTipDialog dialog = new OtherTipDialog();
					dialog.setTargetFragment(CheckoutTipFragment.this, OtherTipDialog.TIP);
					dialog.show(getFragmentManager(), "tipDialog");
				}
				
				// This runs before the dialog returns, so a custom selection keeps the previous
				// tip until the result arrives.
				updateValues();
			}
		});
		
		view.findViewById(R.id.wizard_next_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((CheckoutActivity)getActivity()).getWizard().navigateNext();
			}
		});
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		tip = ((CheckoutActivity)getActivity()).getTip();

		// Restore last state for checked position.
		if (savedInstanceState != null)
		{
			// Restores the id saved in onSaveInstanceState, or -1 if nothing was saved under the
			// key.
			tipsGroup.check(savedInstanceState.getInt("currentCheckedId", -1), false);
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		updateValues();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
	    super.onSaveInstanceState(outState);
	    outState.putInt("currentCheckedId", tipsGroup.getCheckedRadioButtonId());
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
		tipsGroup = null;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == OtherTipDialog.TIP)
		{
			// Any result other than TIP_CANCELED carries an intent, since OtherTipDialog then
			// sends RESULT_OK with the tip extra.
			if (resultCode != OtherTipDialog.TIP_CANCELED)
			{
				tip = data.getFloatExtra(OtherTipDialog.TIP_KEY, 0f);
				updateValues();
			}
			// check if the user pressed "cancel" button
			// and wants to change selection
			else
			{
				// After a cancel the selection falls back to twenty percent, so custom is no
				// longer checked.
				tipsGroup.check(R.id.twenty_percent);
			}
		}
	}
	
	private void updateValues()
	{
		CheckoutActivity activity = (CheckoutActivity)getActivity();
		
		int id = tipsGroup.getCheckedRadioButtonId();
		float percent = 0f; 
		
		// With nothing checked the percent is 0, so the tip becomes 0. The custom button also
		// leaves the percent at 0, but then the tip is not recalculated.
		if (id == -1)
		{
			percent = 0;
		}
		else if (id == R.id.fifteen_percent)
		{
			percent = 0.15f;
		}
		else if (id == R.id.twenty_percent)
		{
			percent = 0.2f;
		}
		else if (id == R.id.twenty_five_percent)
		{
			percent = 0.25f;
		}
		
		float fare = activity.getFare();
		float extras = activity.getExtras();
		float taxes = activity.getTaxes();
		
		// For case custom tipping, do not recalculate this value,
		// because on this point, we already have our custom value entered
		if (id != R.id.custom_amount)
		{
			// For example, fare 20, extras 3 and taxes 2 at fifteen percent give 25 × 0.15 = 3.75.
			tip = (fare + extras + taxes) * percent;
		}
		
		// Storing the tip on every update keeps the activity in step with what this page shows.
		activity.setTip(tip);
		
		totalView.setText(Utils.format("$#,##0.00", fare + extras + taxes + tip));
		fareView.setText(Utils.format("$#,##0.00", fare));
		extrasView.setText(Utils.format("$#,##0.00", extras));
		taxesView.setText(Utils.format("$#,##0.00", taxes));
		tipsView.setText(Utils.format("$#,##0.00", tip));
	}
}
