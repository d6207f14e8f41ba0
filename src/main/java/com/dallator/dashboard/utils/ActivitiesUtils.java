/*
 * Static helpers for activities: starting another activity, showing Crouton messages, showing a
 * blocking progress dialog, and switching a spinner on or off in a menu's progress item. The
 * confirm, info and alert helpers all go through showNotification with cancelling turned on, so
 * each new message replaces any earlier one. No state is kept between calls, and each method works
 * only on the arguments it is given.
 */
package com.dallator.dashboard.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.dallator.dashboard.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class ActivitiesUtils {

    /**
     * NEW_TASK starts the target as the root of a task unless one already holds it, and CLEAR_TOP
     * finishes any activities above an existing instance. With endCurrent true, the caller
     * finishes right after the start call.
     */
    public static void startNewActivity(Activity parentActivity, Class<?> activityClass, boolean endCurrent) {
        Intent intent = new Intent(parentActivity.getApplicationContext(), activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        parentActivity.startActivity(intent);
        if (endCurrent) parentActivity.finish();
    }

    public static void showConfirm(Activity activity, String text) {
        showNotification(activity, text, Style.CONFIRM, true);
    }

    public static void showInfo(Activity activity, String text) {
        showNotification(activity, text, Style.INFO, true);
    }

    public static void showAlert(Activity activity, String text) {
        showNotification(activity, text, Style.ALERT, true);
    }

    /**
     * With cancelPrevious true, croutons queued or showing are cleared, both globally and for this
     * activity, so the new text appears at once and does not wait in the queue.
     */
    public static void showNotification(Activity activity, String text, Style style, boolean cancelPrevious) {
        if (cancelPrevious) {
            Crouton.cancelAllCroutons();
            Crouton.clearCroutonsForActivity(activity);
        }
        Crouton.showText(activity, text, style);
    }

    /**
     * Title and message are set only when they are non-empty. The user cannot dismiss the dialog,
     * so the caller must keep the returned dialog and dismiss it.
     */
    public static ProgressDialog showProgressDialog(Context context, String title, String message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        if (!TextUtils.isEmpty(title)) {
            progressDialog.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            progressDialog.setMessage(message);
        }
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * A null menu, or a menu without R.id.progressItem, is left alone. With show false the action
     * view is removed; with show true the progress_bar layout is added only if no view is set yet.
     */
    public static void showProgressOnMenu(Menu menu, boolean show, int color) {
        if (menu != null) {
            MenuItem progressItem = menu.findItem(R.id.progressItem);
            if (progressItem != null) {

                if (!show) {
                    progressItem.setActionView(null);
                } else {
                    View view = progressItem.getActionView();
                    if (view == null) {
                        progressItem.setActionView(R.layout.progress_bar);
                    }

                    // A color of -1 keeps the bar's own colors; any other value is passed on as a
                    // color resource id. The action view is read again because the earlier read
                    // was null when the layout had just been set.
                    if (color != -1) {
                        view = progressItem.getActionView();
                        if (view != null) {
                            CircleProgressBar pb = (CircleProgressBar) view.findViewById(R.id.progressBar);
                            if (pb != null) {
                                // The progress is saved before the color change and written back
                                // after it, so only the colors change.
                                int progress = pb.getProgress();
                                pb.setColorSchemeResources(color);
                                pb.setProgress(progress);
                            }
                        }
                    }
                }
            }
        }
    }

}
