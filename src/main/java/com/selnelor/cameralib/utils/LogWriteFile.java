/*
 * Writes tagged log messages to the Android console and appends them as timestamped lines to text
 * files under the app cache directory. init must run first: it sets the root directory and the
 * device SSID, and until then write never reaches a file. The level methods (v, d, i, w, e and the
 * w-prefixed topic variants) each print to Logcat when isDeBug is set and, when isWrite is set,
 * hand the message to write with a target file name; log picks one of them from a numeric level.
 * write builds a per-day, per-SSID folder and appends the line there.
 */
package com.selnelor.cameralib.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

public class LogWriteFile {
    /**
     * Numeric levels used only by log to pick a method; they do not filter output, so a higher
     * number does not mean more or less gets written.
     */
    public static final int VERBOSE = 5;

    public static final int DEBUG = 4;

    /**
     * 打印INFO级别
     */
    public static final int INFO = 3;

    /**
     * 打印WARNING级别
     */
    public static final int WARN = 2;

    /**
     * 打印ERROR级别
     */
    public static final int ERROR = 1;
    /**
     * 日志信息标记
     */
    private static String TAG = "janedoe";
    /**
     * Relative folder under the cache directory; the file-name constants below name files inside
     * each day and SSID subfolder.
     */
    public static final String DIRPATH = "Waycam/log";
    public static final String LOGNAME = "log.txt";
    public static final String LOGNAME2 = "logUrl.txt";
    public static final String LOG_EXCEPTION = "logException.txt";
    public static final String LOG_TEST = "logTest.txt"; // 独立标签

    public static final String LOG_SETTING = "logSettings.txt";
    public static final String LOG_PLAY_BACK_LIST = "logBackPlayList.txt";
    public static final String LOG_ADAS = "logAdas.txt";
    public static final String LOG_HANDSHAKE = "logHandShake.txt";
    public static final String LOG_PREVIEW = "logPreview.txt";
    public static final String LOG_GPS = "logGps.txt";
    public static final String LOG_Thm = "logThm.txt";
    public static final String LOG_SPEECH = "logSpeech.txt";
    public static final String LOG_EMMC = "logemmc.txt";
    public static final String LOG_CONNECT = "logConnect.txt";
    public static final String LOG_SOCKET = "logSocket.txt";


    public static final String LOG_DEV_UPGRADE = "logDevUpgrade.txt";
    public static final String LOG_AUTO_RECORD = "logAutoRecord.txt";

    /**
     * Same file name as LOGNAME2, so writes through either constant end up in one file.
     */
    public static final String LOG_OPER_TRACK = "logUrl.txt";

    /**
     * Timestamp pattern for each file line; it has no year because the folder name already carries
     * the full date.
     */
    private static final String INFORMAT = "MM-dd HH:mm:ss:SSS";

    /**
     * Master switch for file output; write checks it again, so clearing it also silences the topic
     * files and the test file.
     */
    public static boolean isWrite = true;

    private static String appPrivateDir;
    public static boolean isHaveWritePermission;
    private static String devSSID;

    public static boolean isTest = false;
    public static boolean isDeBug = false;

    /**
     * Sets the root log path to the cache directory plus Waycam/log and stores the device SSID; a
     * stored value of HiDvr is replaced by GlobalData.CAMERA_DEVICE.SSID passed through
     * Utility.removeDoubleQuote.
     */
    public static void init(Context context) {
        appPrivateDir = context.getCacheDir().getAbsolutePath() + File.separator + DIRPATH;
        devSSID = SharedPreferencesUtil.getLocalDevSSID(context);
        if(devSSID.equals("HiDvr")){
            devSSID = Utility.removeDoubleQuote(GlobalData.CAMERA_DEVICE.SSID);
        }
    }



    /**
     * Returns the root set by init, or null before init; the dated SSID subfolders are not part of
     * it.
     */
    public static String getLogDir() {
        if (appPrivateDir != null) {
            return appPrivateDir;
        } else {
            return null;
        }
    }

    public static void log(String tag, Throwable tr, int level) {
        log(tag, exToString(tr), level);
    }

    /**
     * A level outside 1 to 5 matches no case, and the message is dropped silently.
     */
    public static void log(String tag, String msg, int level) {
        switch (level) {
            case ERROR:
                e(tag, msg);
                break;
            case WARN:
                w(tag, msg);
                break;
            case DEBUG:
                d(tag, msg);
                break;
            case INFO:
                i(tag, msg);
                break;
            case VERBOSE:
                v(tag, msg);
                break;
        }
    }


    public static void v(String tag, String msg) {
        if (isDeBug) {
            Log.v(tag, msg);
        }
        if (isWrite) {
            write(tag, msg);
        }
    }

    /**
     * Unlike the one-argument form, the file line gets a LogWriteFile prefix; the tag itself never
     * reaches the file.
     */
    public static void d(String tag, String msg) {
        if (isDeBug) {
            Log.d(tag, msg);
        }
        if (isWrite) {
            write(tag, "LogWriteFile " + msg);
        }
    }

    public static void d(String msg) {
        if (isDeBug) {
            Log.d(TAG, msg);
        }
        if (isWrite) {
            write(TAG, msg);
        }
    }


    public static void i(String tag, String msg) {
        if (isDeBug) {
            Log.i(tag, msg);
        }
        if (isWrite) {
            write(tag, msg);
        }
    }

    public static void i(String msg) {
        if (isDeBug) {
            Log.i(TAG, msg);
        }
        if (isWrite) {
            write(TAG, msg);
        }
    }

    /**
     * Warnings go to LOGNAME2, not to the main log file used by v, d, i and e.
     */
    public static void w(String tag, String msg) {
        if (isDeBug) {
            Log.w(tag, msg);
        }
        if (isWrite) {
            write(tag, msg, LOGNAME2);
        }
    }

    public static void wConnect(String tag, String msg) {
        if (isDeBug) {
            Log.w(tag, msg);
        }
        if (isWrite) {
            write(tag, msg, LOG_CONNECT);
        }
    }


    public static void wPreview(String tag, String msg) {
        if (isDeBug) {
            Log.d(tag + "previewInfo", msg);
        }
        if (isWrite) {
            write(tag, msg, LOG_PREVIEW);
        }
    }

    public static void wSocket(String tag, String msg) {
        if (isDeBug) {
            Log.d(tag+"wSocket", msg);
        }
        if (isWrite) {
            write(tag, msg, LOG_SOCKET);
        }
    }

    public static void wSpeech(String tag, String msg) {
        if (isDeBug) {
            Log.d(tag + "speech activate info", msg);
        }
        if (isWrite) {
            write(tag, msg, LOG_SPEECH);
        }
    }
    /**
     * Gated by isTest instead of isWrite, but write still returns early when isWrite is false, so
     * both must be true for the test file to grow.
     */
    public static void wTest(String tag, String msg) {
        if (isDeBug) {
            Log.d(tag + " log_test", msg);
        }
        if (isTest) {
            write(tag, msg, LOG_TEST);
        }
    }
    public static void w(String msg) {
        if (isDeBug) {
            Log.w(TAG, msg);
        }
        if (isWrite) {
            write(TAG, msg, LOGNAME2);
        }
    }

    /**
     * Console output uses warning priority; the file line goes to LOGNAME with the same prefix as
     * d.
     */
    public static void e(String tag, String msg) {
        if (isDeBug) {
            Log.w(tag, msg);
        }
        if (isWrite) {
            write(tag, "LogWriteFile " + msg);
        }
    }

    public static void e(String msg) {
        if (isDeBug) {
            Log.w(TAG, msg);
        }
        if (isWrite) {
            write(TAG, msg);
        }
    }


    public static void write(String tag, String msg) {
        write(tag, msg, LOGNAME);
    }


    /**
     * With isWrite off or before init, the early returns pass the message to LogHelper.d instead,
     * so it is never written to a file.
     */
    public static void write(String tag, String msg, String fileName) {

        if (!isWrite) {
            LogHelper.d(tag, "isWrite " + isWrite + " " + fileName + " " + msg);
            return;
        }
        if (appPrivateDir == null) {
            LogHelper.d(tag, " isHaveWritePermission " + isHaveWritePermission + " " + fileName + " " + msg);
            return;
        }
        // Only the exception file is echoed at error level; every other file name is echoed
        // through LogHelper.d.
        if (fileName != null && fileName.equals(LOG_EXCEPTION)) {
            LogHelper.e(tag, fileName + " " + msg);
        } else {
            LogHelper.d(tag, fileName + " " + msg);
        }

        // The SSID is read again on each call, so a change of device moves later lines into a new
        // folder without another init.
        devSSID = SharedPreferencesUtil.getLocalDevSSID(GlobalData.mContext);
        // Example: with root /cache/Waycam/log and SSID X, a line lands in
        // /cache/Waycam/log/<yyyy-MM-dd>/X/<fileName>, giving one folder per day and device.
        String filepath = appPrivateDir + File.separator + DateUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd") + File.separator + devSSID;
        File parent = new File(filepath);
        if (!parent.exists()) {
            // A failed mkdirs is only logged; the append below is still attempted.
            boolean mkdirs = parent.mkdirs();
            if (mkdirs) {
                LogHelper.d(TAG, "创建目录成功 " + parent.getAbsolutePath());
            } else {
                LogHelper.e(TAG, "创建目录失败 " + parent.getAbsolutePath());
            }
        }

        filepath = parent + File.separator + fileName;  //直接把路径换了
        if (TextUtils.isEmpty(filepath)) {
            Log.e(tag, "log_test write 路径为空 " + filepath);
            return;
        }
        String time = DateUtils.longToString(System.currentTimeMillis(), INFORMAT);
        // Each line is the timestamp, a space and the message; the tag is not included.
        String data = time + " " + msg;
        // Opens in append mode, so lines build up in the day's file across calls.
        FileUtils.write2File(filepath, data + "\n", true);
    }

    /**
     * The empty tag affects only the LogHelper echo, since tags never reach the file.
     */
    public static void write(String msg) {
        write("", msg);
    }

    public static void write(Throwable tr) {
        write("", exToString(tr));
    }


    /**
     * 异常信息转成字符串的方法
     */
    private static String exToString(Throwable throwable) {
        // Prints the full stack trace, including causes, into an in-memory buffer and returns it
        // as one multi-line string.
        StringWriter stringWriter = new StringWriter();
        PrintWriter writer = new PrintWriter(stringWriter);
        throwable.printStackTrace(writer);
        writer.close();
        return stringWriter.toString();
    }


}
