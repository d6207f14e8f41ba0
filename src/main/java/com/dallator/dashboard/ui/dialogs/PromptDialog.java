package com.dallator.dashboard.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

/**
 * Asks for one value: a dialog with a title, a message and a text field. OK hands the text to
 * onOkClicked and closes the dialog only when that returns true; Cancel closes it.
 */
public abstract class PromptDialog {
    private final EditText input;
    private final AlertDialog dialog;

    public PromptDialog(Context context, String title, String message) {
        input = new EditText(context);
        input.setSingleLine();
        // Null button listeners still close the dialog on click; OK gets its own listener once
        // shown.
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setView(input)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // A listener set on the button itself keeps the dialog open after OK.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // getButton returns null until the dialog is shown, so the listener is set here.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onOkClicked(input.getText().toString())) {
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
    }

    /**
     * Return false to keep the dialog open, e.g. after a wrong value, so the user can retry.
     */
    public abstract boolean onOkClicked(String input);

    public void setInputType(int type) {
        input.setInputType(type);
    }

    public void show() {
        dialog.show();
    }
}
