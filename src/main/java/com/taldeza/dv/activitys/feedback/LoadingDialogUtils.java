/*
 * Keeps at most one loading dialog in a static field. show dismisses the current one before
 * building the next, and setCancelable and dismiss act on whichever dialog is current, doing
 * nothing when there is none.
 */
package com.taldeza.dv.activitys.feedback;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * One app-wide loading dialog (a spinning progress bar) shown while a feedback upload runs.
 */
public class LoadingDialogUtils {
    private static Dialog mDialog;

    /** Replaces any loading dialog with a new one on the given screen. */
    public static void show(Context context, boolean canceledOnTouchOutside) {
        dismiss();
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(new ProgressBar(context));
        mDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        mDialog.show();
    }

    public static void setCancelable(boolean cancelable) {
        if (mDialog != null) {
            mDialog.setCancelable(cancelable);
        }
    }

    public static void dismiss() {
        if (mDialog != null) {
            try {
                mDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The screen that showed it is gone already.
            }
            // Cleared even when dismiss threw, so the next show starts fresh and later calls do
            // not touch the dead dialog.
            mDialog = null;
        }
    }
}
