/*
 * Only logs: each matching broadcast writes one LogHelper.d line and changes no state. Actions it
 * does not know are ignored.
 */
package com.selnelor.cameralib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnelor.cameralib.utils.LogHelper;

/**
 * Logs when the user leaves the app with the home or recent-apps key
 * (ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey" / "recentapps") and when the screen turns
 * on or off.
 */
public class HomeKeyReceiver extends BroadcastReceiver {
    private static final String TAG = "HomeKeyReceiver";
    private static final String REASON = "reason";
    private static final String REASON_HOME_KEY = "homekey";
    private static final String REASON_RECENT_APPS = "recentapps";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each comparison starts from the constant, so a null action or reason simply fails every
        // test.
        String action = intent.getAction();
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            String reason = intent.getStringExtra(REASON);
            // Close-dialog broadcasts with any other reason, or with no reason at all, are not
            // logged.
            if (REASON_HOME_KEY.equals(reason) || REASON_RECENT_APPS.equals(reason)) {
                LogHelper.d(TAG, "app left by " + reason);
            }
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            LogHelper.d(TAG, "screen on");
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            LogHelper.d(TAG, "screen off");
        }
    }
}
