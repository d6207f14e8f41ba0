/*
 * Asks for a custom tip in a non-cancelable numeric dialog and reports it to the target fragment
 * through onActivityResult, using the target request code. The yes button sends RESULT_OK with the
 * tip as a float extra under TIP_KEY. The no button sends TIP_CANCELED with no intent. The target
 * must be set before the dialog is shown, because both buttons call getTargetFragment().
 */
package com.dallator.dashboard.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.EditText;

import com.dallator.dashboard.R;

public class OtherTipDialog extends DialogFragment implements OnClickListener
{
	/**
	 * TIP is the request code that callers pass to setTargetFragment. TIP_CANCELED is sent as the
	 * result code in place of Activity.RESULT_CANCELED, so receivers must compare against this
	 * constant.
	 */
	public static final String TIP_KEY = "TIP";
	public static final int TIP_CANCELED = 12346;
	public static final int TIP = 12345;

	private EditText input;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		input = new EditText(getActivity());
        input.setSingleLine();
        input.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        
        AlertDialog dialog = new Builder(getActivity())
            .setMessage(getString(R.string.checkout_wizard_custom_tip_dlg_msg))
            .setView(input)
            .setCancelable(false)
            .setPositiveButton(android.R.string.yes, this)
            .setNegativeButton(android.R.string.no, this)
            .setOnKeyListener(new OnKeyListener()
                {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                    {
                        // Consuming the back key, together with setCancelable(false) and no
                        // outside-touch cancel, means the dialog closes only through a button, so
                        // the target always gets a result.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return true;
                        }
                        return false;
                    }
                })
           .create();

        dialog.setCanceledOnTouchOutside(false);
        
        return dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if(which == DialogInterface.BUTTON_POSITIVE)
		{
			Intent intent = new Intent();
			
			final String value = input.getText().toString();
			// An empty field reports a tip of 0 rather than treating the entry as a cancel.
			if (TextUtils.isEmpty(value))
			{
				intent.putExtra(TIP_KEY, 0f);
			}
			else
			{
				// a value that is no number, such as a lone decimal point, is no tip, as an empty one
				float tip = 0f;
				try
				{
					tip = Float.parseFloat(value);
				}
				catch (NumberFormatException e)
				{
				}
				intent.putExtra(TIP_KEY, tip);
			}
			
			getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
		}
		else
		{
			// The intent is null here, so a receiver must check for TIP_CANCELED before reading
			// any extras.
			getTargetFragment().onActivityResult(getTargetRequestCode(), TIP_CANCELED, null);
			dialog.dismiss();
		}
	}
}
