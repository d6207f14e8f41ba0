/*
 * Hosts the checkout wizard fragment full-screen, building it from the fare, extras and taxes
 * passed in the launching intent, keeping the screen on and ignoring the back key.
 */
package com.dallator.dashboard.ui.activities.old;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.dallator.dashboard.ui.fragments.old.CheckoutWizardFragment;

public class CheckoutActivity extends FragmentActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Each amount stays 0 when the intent has no extras, and Bundle.getFloat also gives 0 for
		// a missing key.
		float fare = 0f;
		float extras = 0f;
		float taxes = 0f;
		
		final Bundle args = getIntent().getExtras();
		if (args != null)
		{
			fare = args.getFloat("fare");
			extras = args.getFloat("extras");
			taxes = args.getFloat("taxes");
		}
		
		CheckoutWizardFragment fragment = CheckoutWizardFragment.newInstance(fare, extras, taxes);

		getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, fragment, "CheckoutFragment")
				.disallowAddToBackStack().commit();
		
		// The flag keeps the display awake for as long as this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Swallowing the back key means checkout can only be left through the wizard itself.
	 */
	@Override
	public void onBackPressed()
	{
		// do nothing
	}

}
