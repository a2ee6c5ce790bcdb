// Stand-in for EasySocket's log helper: writes to android.util.Log.
package com.easysocket.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "EasySocket";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
