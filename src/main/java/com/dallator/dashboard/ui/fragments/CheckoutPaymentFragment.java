/*
 * Wizard page that shows the amount breakdown and takes payment. Cash lets the user move on at
 * once. Card starts CardReaderService and waits for EventBus events. While the page is resumed,
 * reader state events update the message and the menu progress indicator. Parsed card data is
 * charged through PaymentManager, and transaction success or failure decides whether the user
 * moves on or swipes again. Amounts and the pay-with-card choice are read from the hosting
 * CheckoutActivity, which the earlier pages write.
 */
package com.dallator.dashboard.ui.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dallator.dashboard.R;
import com.dallator.dashboard.common.PaymentManager;
import com.dallator.dashboard.services.CardReaderService;
import com.dallator.dashboard.ui.activities.CheckoutActivity;
import com.dallator.dashboard.ui.widgets.wizard.WizardPage;
import com.dallator.dashboard.utils.ActivitiesUtils;
import com.dallator.dashboard.utils.CardParserUtils;
import com.dallator.dashboard.utils.Utils;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class CheckoutPaymentFragment extends Fragment
{
	/**
	 * Factory the wizard uses to obtain this page's fragment; each call makes a new one.
	 */
	public static class CheckoutPaymentWizardPage extends WizardPage<CheckoutPaymentFragment>
	{
		@Override
		public CheckoutPaymentFragment createFragment()
		{
			return new CheckoutPaymentFragment();
		}
	}

	private final EventBus bus = EventBus.getDefault();
	
	private Button prevButton, nextButton;
	private TextView totalView, fareView, extrasView, taxesView, tipsView, messageView;

	/**
	 * Kept from onCreateOptionsMenu so event handlers can show or hide progress on it. It stays
	 * null until the menu is created.
	 */
	private Menu menu;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without this call onCreateOptionsMenu is never invoked, and menu would stay null.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
	    super.onCreateOptionsMenu(menu, inflater);
	    this.menu = menu;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.fragment_checkout_payment, container, false);
		
		totalView = (TextView)view.findViewById(R.id.total);
		fareView = (TextView)view.findViewById(R.id.fare);
		extrasView = (TextView)view.findViewById(R.id.extras);
		taxesView = (TextView)view.findViewById(R.id.taxes);
		tipsView = (TextView)view.findViewById(R.id.tip);
		messageView = (TextView)view.findViewById(R.id.message);
		
		nextButton = (Button)view.findViewById(R.id.wizard_next_button);
		nextButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((CheckoutActivity)getActivity()).getWizard().navigateNext();
			}
		});
		
		prevButton = (Button)view.findViewById(R.id.wizard_previous_button);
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
		// Registering in onResume and unregistering in onPause limits event delivery to while the
		// page is resumed, so handlers always find live views.
		bus.register(this);
		
		boolean payWithCard = ((CheckoutActivity)getActivity()).isPayWithCard();
		// For card payment, next stays disabled until a TransactionOk event enables it. For cash,
		// the reader service is stopped and next is enabled straight away.
		if (payWithCard)
		{
			Intent cardReaderServiceIntent = new Intent(getActivity(), CardReaderService.class);
			getActivity().startService(cardReaderServiceIntent);
			nextButton.setEnabled(false);
		}
		else
		{
			Intent cardReaderServiceIntent = new Intent(getActivity(), CardReaderService.class);
			getActivity().stopService(cardReaderServiceIntent);
			nextButton.setEnabled(true);
		}
		
		updateUi();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		bus.unregister(this);
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		
		// These references are released with the view hierarchy. Events cannot reach them
		// afterwards, since onPause, which unregisters, runs before onDestroyView.
		messageView = null;
		tipsView = null;
		taxesView = null;
		extrasView = null;
		fareView = null;
		totalView = null;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Stopping the service here also covers leaving the wizard before a payment completes.
		Intent cardReaderServiceIntent = new Intent(getActivity(), CardReaderService.class);
		getActivity().stopService(cardReaderServiceIntent);
	}
	
	private void updateUi()
	{
		CheckoutActivity activity = (CheckoutActivity)getActivity();
		
		float fare = activity.getFare();
		float extras = activity.getExtras();
		float taxes = activity.getTaxes();
		float tip = activity.getTip();
		
		boolean payWithCard = activity.isPayWithCard();
		
		// The total is the sum of the four amounts; for example fare 10, extras 2, taxes 1 and tip
		// 2.5 give 15.5.
		totalView.setText(Utils.format("$#,##0.00", fare + extras + taxes + tip));
		fareView.setText(Utils.format("$#,##0.00", fare));
		extrasView.setText(Utils.format("$#,##0.00", extras));
		taxesView.setText(Utils.format("$#,##0.00", taxes));
		tipsView.setText(Utils.format("$#,##0.00", tip));
		
		if (payWithCard)
		{
			messageView.setText(R.string.card_reader_connecting);
		}
		else
		{
			messageView.setText(R.string.checkout_wizard_payment_msg_cash);
		}
	}
	
	// card reader events
	public void onEventMainThread(CardReaderService.CardReaderConnecting event)
	{
		// While connecting, the message and the menu progress use the working colour.
		messageView.setTextColor(getResources().getColor(R.color.progressWorking));
		messageView.setText(R.string.card_reader_connecting);
		ActivitiesUtils.showProgressOnMenu(menu, true, R.color.progressWorking);
	}
	
	public void onEventMainThread(CardReaderService.CardReaderConnected event)
	{
		messageView.setTextColor(getResources().getColor(R.color.white));
		messageView.setText(getString(R.string.checkout_wizard_payment_msg_card));
		// Progress is hidden once connected, and a SwipeCard event is posted to the bus.
		ActivitiesUtils.showProgressOnMenu(menu, false, -1);
		// swipe card
		bus.post(new CardReaderService.SwipeCard(true));
	}
	
	public void onEventMainThread(CardReaderService.CardReaderTimeout event)
	{
		messageView.setTextColor(getResources().getColor(R.color.white));
		// A timeout is handled like a fresh connection: the message changes and another SwipeCard
		// event is posted, so reading continues.
		messageView.setText(getString(R.string.card_reader_timeout));
		ActivitiesUtils.showProgressOnMenu(menu, false, -1);
		// swipe card
		bus.post(new CardReaderService.SwipeCard(true));
	}
	
	public void onEventMainThread(CardReaderService.CardReaderDisconnected event)
	{
		messageView.setTextColor(getResources().getColor(R.color.progressError));
		// The progress indicator stays visible but switches to the error colour.
		messageView.setText(R.string.card_reader_disconnected);
		ActivitiesUtils.showProgressOnMenu(menu, true, R.color.progressError);
	}
	
	public void onEventMainThread(CardReaderService.CardReaderCardData event)
	{
		String[] data = CardParserUtils.getEncryptedCardData(event.rawData);

		// A null result means the raw data could not be parsed. The user sees an alert, no payment
		// is attempted, and another swipe is requested.
		if (data == null)
		{
			final String message = getMessage(MessageType.CARD_READING_ERROR);
			ActivitiesUtils.showAlert(getActivity(), message);
			messageView.setText(message);
			EventBus.getDefault().post(new CardReaderService.SwipeCard(true));
			return;
		}
		
        // The tip comes from the activity, so the charged total includes whatever the tip page
        // stored.
        final CheckoutActivity activity = (CheckoutActivity)getActivity();
		final float fare = activity.getFare();
		final float extras = activity.getExtras();
		final float taxes = activity.getTaxes();
		final float tip = activity.getTip();
		
		// get processor id
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Falls back to the literal default when the preference is not set.
		final String processorId = preferences.getString(getString(R.string.pref_general_processor_id), "YOUR_PROCESSOR_ID");
		
		// make payment
		PaymentManager.makePayment(
				getActivity(),
				"YOUR_BUTTON_ID",
				"YOUR_API_KEY",
				processorId,
				"retail_sale",
				Utils.format("#,##0.00", fare + extras + taxes + tip),
				data[1],
				data[2],
				data[0],
		"unimag");
	}
	
	public void onEventMainThread(PaymentManager.TransactionOk event)
	{
		// The reader is no longer needed once a transaction succeeds.
		Intent cardReaderServiceIntent = new Intent(getActivity(), CardReaderService.class);
		getActivity().stopService(cardReaderServiceIntent);
		
		// Disabling previous after payment stops the user from returning to change amounts that
		// have already been charged.
		prevButton.setEnabled(false);
		nextButton.setEnabled(true);
		
		// The transaction's reference number is substituted into the completion string.
		messageView.setText(String.format(getMessage(MessageType.CARD_OK), event.reference_number));
	}
	
	public void onEventMainThread(PaymentManager.TransactionFail event)
	{
		String message = getMessage(MessageType.CARD_ERROR);
		// Only DECLINED gets its own message. UNKNOWN and any other error keep the generic card
		// error, and a new swipe is requested either way.
		if (event.error == PaymentManager.TransactionFail.TransactionError.DECLINED)
		{
			message = getMessage(MessageType.CARD_DECLINED);
		}
		else if (event.error == PaymentManager.TransactionFail.TransactionError.UNKNOWN)
		{
			message = getMessage(MessageType.CARD_ERROR);
		}
		Crouton.showText(getActivity(), message, Style.ALERT);
		messageView.setText(message);
		EventBus.getDefault().post(new CardReaderService.SwipeCard(true));
	}
	
	public enum MessageType
	{
		CARD_OK,
		CARD_ERROR,
		CARD_DECLINED,
		CARD_READING_ERROR,
		CARD_READING_TIMEOUT
	}
	
	/**
	 * Each of the five enum values maps to a string resource, so the empty string is returned only
	 * for a null type.
	 */
	public String getMessage(MessageType type)
	{
		return (type == MessageType.CARD_OK) ? getString(R.string.checkout_wizard_message_complete) :
			(type == MessageType.CARD_ERROR) ? getString(R.string.checkout_wizard_message_card_error) :
				(type == MessageType.CARD_DECLINED) ? getString(R.string.checkout_wizard_message_card_declined) :
					(type == MessageType.CARD_READING_ERROR) ? getString(R.string.checkout_wizard_message_card_reading_error) :
						(type == MessageType.CARD_READING_TIMEOUT) ? getString(R.string.checkout_wizard_timeout) :
							"";
	}
}
