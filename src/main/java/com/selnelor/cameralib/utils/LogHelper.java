package com.selnelor.cameralib.utils;

import android.util.Log;

public class LogHelper {

    /**
     * Defaults to false, so every method here logs nothing until DEBUG is set.
     */
    public static boolean DEBUG;

    private static final String TAG = "Waycam";

    /**
     * 调试信息
     *
     * @param tag      标签
     * @param messages 内容
     */
    public static void d(String tag, String messages) {
        if (DEBUG)
            Log.d(TAG + tag, messages);
    }

    /**
     * 错误信息
     *
     * @param tag      标签
     * @param messages 内容
     */
    public static void e(String tag, String messages) {
        if (DEBUG)
            Log.e(TAG + tag, messages);
    }

    /**
     * 错误信息
     *
     * @param tag       标签
     * @param messages  内容
     * @param throwable 异常
     */
    public static void e(String tag, String messages, Throwable throwable) {
        if (DEBUG)
            Log.e(TAG + tag, messages, throwable);
    }

    /**
     * 调试信息
     *
     * @param messages 内容
     */
    public static void d(String messages, Object... args) {
        if (DEBUG) {
            if (args.length != 0) {
                // Formats only when args are given, so a lone message containing % is logged as-is
                // and cannot throw.
                messages = String.format(messages, args);
            }
            Log.d(TAG, messages);
        }
    }

    /**
     * 错误信息
     *
     * @param messages 内容
     */
    public static void e(Throwable throwable, String messages, Object... args) {
        if (DEBUG) {
            if (args.length != 0) {
                messages = String.format(messages, args);
            }
            // Logs at debug level even though this is the error overload.
            Log.d(TAG, messages, throwable);
        }
    }
}
