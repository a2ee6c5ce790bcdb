/*
 * Static helpers that answer questions about the app, the device and the system. They cover the
 * package version and target SDK, the UI language, screen size class and diagonal, car mode,
 * running activities and services, network and location state, and a small key/value string
 * parser. The file, language and landscape helpers only forward to the map module's Utils, and the
 * version name comes from Utility. Every method reads the current state on each call and keeps
 * nothing between calls.
 */
package com.prirolix.base.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;

import com.selnelor.cameralib.utils.Utility;

import java.util.List;
import java.util.Locale;

/**
 * 通用工具：应用版本、语言、屏幕、网络与前台判断
 * 读文件、语言、横屏几项与 com.prirolix.mapoper.utils.Utils 相同，直接转调
 */
public class Utils {

    private static final String TAG = "Utils";

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 is 27.5, and 27.5 + 0.5 = 28.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getVersionName(Context context) {
        return Utility.getVersionName(context);
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // 0 marks a failed lookup.
            return 0;
        }
    }

    /**
     * 指定包名应用的targetSdkVersion，找不到该包时取本应用的
     */
    public static int getTargetSdkVersion(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0).targetSdkVersion;
        } catch (Exception e) {
            // Any failure, not only a missing package, falls back to this app's own value.
            return context.getApplicationInfo().targetSdkVersion;
        }
    }

    public static String initAssets(Context context, String name) {
        return com.prirolix.mapoper.utils.Utils.initAssets(context, name);
    }

    public static String readTxt(String path) {
        return com.prirolix.mapoper.utils.Utils.readTxt(path);
    }

    public static boolean isZh(Context context) {
        return com.prirolix.mapoper.utils.Utils.isZh(context);
    }

    public static boolean isLand(Context context) {
        return com.prirolix.mapoper.utils.Utils.isLand(context);
    }

    //越南语
    public static boolean isVN(Context context) {
        return "vi".equals(getLanguage(context));
    }

    //波斯语和阿拉伯语的数字需要转换
    public static boolean isConvertPersianNumbersToArabic(Context context) {
        String language = getLanguage(context);
        return "fa".equals(language) || "ar".equals(language);
    }

    private static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // When no locale is set, the empty string makes every language check below return false.
        return locale == null ? "" : locale.getLanguage();
    }

    //平板：屏幕尺寸类别为large及以上
    public static boolean isPad(Context context) {
        // The size class is compared as a number, so both large and xlarge screens count.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isPadOrLand(Context context) {
        return isPad(context) || isLand(context);
    }

    //车机：系统处于车载界面模式
    public static boolean isCarDevice() {
        // Reads the system-wide configuration, so no Context is needed and an app-level override
        // does not change the result.
        int uiMode = Resources.getSystem().getConfiguration().uiMode;
        return (uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_CAR;
    }

    /**
     * 屏幕对角线尺寸（英寸）
     */
    public static double getPingMuSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        double x = dm.widthPixels / (double) dm.xdpi;
        double y = dm.heightPixels / (double) dm.ydpi;
        // A 1080×2340 screen at 440 dpi on both axes is 2.45 by 5.32 inches, which gives a
        // diagonal of about 5.86.
        double size = Math.sqrt(x * x + y * y);
        Log.d(TAG, "屏幕尺寸 " + size);
        return size;
    }

    /**
     * 取msg中key之后、start与end之间的值，如 parseMeg("a=1;rtc=2024;", "rtc", "=", ";") 得 "2024"
     * 没有key时返回null
     */
    public static String parseMeg(String msg, String key, String start, String end) {
        if (msg == null || key == null) {
            return null;
        }
        // Matches the first occurrence anywhere in msg, even inside a longer word.
        int keyIndex = msg.indexOf(key);
        if (keyIndex == -1) {
            return null;
        }
        int from = msg.indexOf(start, keyIndex + key.length());
        if (from == -1) {
            return null;
        }
        from += start.length();
        int to = msg.indexOf(end, from);
        if (to == -1) {
            // With no end marker the value runs to the end: parseMeg("speed: 12 ", "speed", ":",
            // ";") gives "12" after trimming.
            to = msg.length();
        }
        return msg.substring(from, to).trim();
    }

    /**
     * className所在的界面是否在最前面；可传完整类名或简单类名
     */
    public static boolean isForeground(Context context, String className) {
        if (context == null || className == null || className.isEmpty()) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task of the list is checked.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            // A substring match, so a simple class name matches its full name, and so does any
            // part of a name.
            return cpn != null && cpn.getClassName().contains(className);
        }
        return false;
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            // Unlike isForeground, this needs the exact fully qualified class name.
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNetworkAvalible(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // True only when there is an active network and it reports itself connected.
        return info != null && info.isConnected();
    }

    //定位服务是否打开
    public static boolean isLocServiceEnable(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        // Either GPS or network location being on counts as enabled.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
