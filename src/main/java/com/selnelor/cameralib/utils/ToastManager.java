/*
 * Shows centered toasts so that at most one shown through these methods is visible: each call
 * cancels the stored toast, then creates, centers, shows and stores a new one.
 */
package com.selnelor.cameralib.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastManager {
    /**
     * Null until the first call and replaced on every call, so the next call can cancel it.
     */
    private static Toast mToast;

    public static void displayToast(Context context, String toast) {
        if (mToast != null)
            mToast.cancel();
        mToast = Toast.makeText(context, toast, Toast.LENGTH_LONG);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    public static void displayToastShort(Context context, String toast) {
        if (mToast != null)
            mToast.cancel();
        mToast = Toast.makeText(context, toast, Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    /**
     * A null context returns silently; the resource text is shown with the long duration.
     */
    public static void displayToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        String toast = context.getString(resId);
        displayToast(context, toast);
    }
}
