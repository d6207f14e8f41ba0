/*
 * Guards the opening of SettingsActivity behind a numeric password dialog. The dialog stays open
 * until the right password is entered or the user presses no. The input is checked against the
 * password stored in default shared preferences. When no password is stored, it is checked against
 * the current time formatted to the minute.
 */
package com.dallator.dashboard.ui.dialogs;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dallator.dashboard.R;
import com.dallator.dashboard.ui.activities.SettingsActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingsPasswordDialog extends DialogFragment implements OnClickListener
{
	private EditText input;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		input = new EditText(getActivity());
        input.setSingleLine();
        // The password variation masks the digits as they are typed.
        input.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        
        AlertDialog dialog = new Builder(getActivity())
            .setMessage(R.string.settings_password_msg)
            .setView(input)
            .setCancelable(false)
            .setPositiveButton(android.R.string.yes, null)
            .setNegativeButton(android.R.string.no, this)
            .setOnKeyListener(new OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			})
           .create();
        
        dialog.setCanceledOnTouchOutside(false);
        
		// The dialog's buttons exist only once it is shown, so the override must be installed in
		// onShow.
		dialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialog)
			{
				final AlertDialog dlg = (AlertDialog)dialog;

				Button okButton = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
				okButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						final String password = input.getText().toString();
						
						if (TextUtils.isEmpty(password))
						{
							// An empty entry gets the same wrong-password message, without reading
							// preferences.
							dlg.setMessage(getString(R.string.settings_password_wrong));
							return;
						}
						
				        // master password derived from the current date and time, taken only while no
				        // password is configured
				        final DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
				        // The pattern gives twelve digits: four-digit year, month, day, 24-hour
				        // hour and minute. The value changes every minute, so it must match the
				        // minute of the tap.
				        final String masterPassword = dateFormat.format(new Date());
				        
				        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
				        final String configuredPassword = pref.getString(getString(R.string.pref_general_settings_password), "");  
				        
				        // A non-empty stored password always wins, and the time-based value is
				        // used only when the preference is missing or empty.
				        if (password.equals(TextUtils.isEmpty(configuredPassword) ? masterPassword : configuredPassword))
				        {
							startActivity(new Intent(getActivity(), SettingsActivity.class));
							dlg.dismiss();
				        }
				        else
				        {
				            // Only the message changes, so the user can retry in the same dialog.
				            dlg.setMessage(getString(R.string.settings_password_wrong));
				        }
					}

				});
			}
		});
        
        return dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Only the no button is routed here; the yes button is handled by the listener installed
		// in onShow.
		if(which == DialogInterface.BUTTON_NEGATIVE)
		{
			dialog.dismiss();
		}
	}

}
