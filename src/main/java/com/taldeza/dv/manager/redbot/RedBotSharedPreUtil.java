/*
 * Stores the red-dot flags and the last-seen app and device version strings as key/value pairs in
 * one private SharedPreferences file. Each typed getter and setter pair calls the generic getData
 * and saveData, passing its own key. saveData and getData choose the matching SharedPreferences
 * method from the runtime class of the value or default they are given. Flags read as false until
 * first written. Version strings read as "" until first written.
 */
package com.taldeza.dv.manager.redbot;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存数据到本地。 例如设置中的 红点(小圆点)的显示
 */
public class RedBotSharedPreUtil {

    /**
     * Every key below lives in this one preferences file, so all flags and versions are read and
     * cleared together.
     */
    private static final String FILE_NAME = "save_file_name";

    //各个界面红点的显示状态
    private static final String REDBOT_DEV_ACTIVITY_SETTING = "redbot_dev_activity_setting";
    private static final String REDBOT_PREVIEW_ACTIVITY_SETTING = "redbot_preview_activity_setting";
    private static final String REDBOT_ABOUT_DEV = "redbot_about_dev";
    private static final String REDBOT_DEV_CHECK_UPGRADE = "redbot_dev_check_upgrade";

    private static final String REDBOT_ABOUT_CLIENT_ = "redbot_about_client";
    private static final String REDBOT_APP_CHECK_UPGRADE = "redbot_app_check_upgrade";

    //本地保存的Dev版本信息
    private static final String REDBOT_DEV_VERSION = "redbot_dev_version";

    //本地保存的APP版本信息
    private static final String REDBOT_APP_VERSION = "redbot_app_version";


    /**
     * The Boolean default makes getData take its getBoolean branch. A key that was never written
     * returns false, so no badge shows by default.
     */
    public static Boolean isShowRedBotInDevAct(Context context) {
        Boolean redBotInDevAct = (Boolean) getData(context, REDBOT_DEV_ACTIVITY_SETTING, false);
        return redBotInDevAct;
    }

    public static void setShowRedBotInDevAct(Context context, boolean isShow) {
        saveData(context, REDBOT_DEV_ACTIVITY_SETTING, isShow);
    }

    public static Boolean isShowRedBotInAboutClient(Context context) {
        Boolean redBotInAboutClient = (Boolean) getData(context, REDBOT_ABOUT_CLIENT_, false);
        return redBotInAboutClient;
    }

    public static void setShowRedBotInAboutClient(Context context, boolean isShow) {
        saveData(context, REDBOT_ABOUT_CLIENT_, isShow);
    }

    public static Boolean isShowRedBotInCheckAppUpgrade(Context context) {
        Boolean redBotInCheckAppUpgrade = (Boolean) getData(context, REDBOT_APP_CHECK_UPGRADE, false);
        return redBotInCheckAppUpgrade;
    }

    public static void setShowRedBotInCheckAppUpgrade(Context context, boolean isShow) {
        saveData(context, REDBOT_APP_CHECK_UPGRADE, isShow);
    }

    public static Boolean isShowRedBotInPreviewAct(Context context) {
        Boolean redBotInPreviewAct = (Boolean) getData(context, REDBOT_PREVIEW_ACTIVITY_SETTING, false);
        return redBotInPreviewAct;
    }

    public static void setShowRedBotInPreviewAct(Context context, boolean isShow) {
        saveData(context, REDBOT_PREVIEW_ACTIVITY_SETTING, isShow);
    }

    public static Boolean isShowRedBotInAboutDev(Context context) {
        Boolean redBotInAboutDev = (Boolean) getData(context, REDBOT_ABOUT_DEV, false);
        return redBotInAboutDev;
    }

    public static void setShowRedBotInAboutDev(Context context, boolean isShow) {
        saveData(context, REDBOT_ABOUT_DEV, isShow);
    }

    public static Boolean isShowRedBotInCheckDevUpgrade(Context context) {
        Boolean redBotInCheckDevUpgrade = (Boolean) getData(context, REDBOT_DEV_CHECK_UPGRADE, false);
        return redBotInCheckDevUpgrade;
    }

    public static void setShowRedBotInCheckDevUpgrade(Context context, boolean isShow) {
        saveData(context, REDBOT_DEV_CHECK_UPGRADE, isShow);
    }

    /**
     * Returns "" when absent, which RedBotManager treats as a first update check.
     */
    public static String getRedBotAppVersion(Context context) {
        return (String) getData(context, REDBOT_APP_VERSION, "");
    }

    public static void setRedBotAppVersion(Context context, String code) {
        saveData(context, REDBOT_APP_VERSION, code);
    }

    public static String getRedBotDevVersion(Context context) {
        return (String) getData(context, REDBOT_DEV_VERSION, "");
    }

    public static void setRedBotDevVersion(Context context, String code) {
        saveData(context, REDBOT_DEV_VERSION, code);
    }

    /**
     * The branch is picked from the simple class name of data. A primitive boolean passed by the
     * setters autoboxes to Boolean, so it takes the putBoolean path. A null data throws
     * NullPointerException at getClass. Any type other than these five is not put, but commit
     * still runs.
     */
    public static void saveData(Context context, String key, Object data) {
        String type = data.getClass().getSimpleName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) data);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) data);
        } else if ("String".equals(type)) {
            editor.putString(key, (String) data);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) data);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) data);
        }
        // commit writes to storage synchronously before returning, so the flags persist even if
        // the process ends soon after.
        editor.commit();
    }

    /**
     * The runtime type of defValue chooses both the getter and the returned type, so callers cast
     * the result to that type. defValue must be non-null or getClass throws. If a key holds a
     * value of a different type, the SharedPreferences getter throws ClassCastException.
     */
    public static Object getData(Context context, String key, Object defValue) {
        String type = defValue.getClass().getSimpleName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if ("Integer".equals(type)) {
            return sharedPreferences.getInt(key, (Integer) defValue);

        } else if ("Boolean".equals(type)) {
            return sharedPreferences.getBoolean(key, (Boolean) defValue);

        } else if ("String".equals(type)) {
            return sharedPreferences.getString(key, (String) defValue);

        } else if ("Float".equals(type)) {
            return sharedPreferences.getFloat(key, (Float) defValue);

        } else if ("Long".equals(type)) {
            return sharedPreferences.getLong(key, (Long) defValue);
        }
        // Reached only when defValue is none of the five handled types, so the caller receives
        // null.
        return null;
    }
}
