/*
 * Keeps the red-dot badges for app and device updates in step with the update versions last seen.
 * It owns no state: every flag and stored version lives in the shared preferences that
 * RedBotSharedPreUtil reads and writes. The two save methods record a new version string and raise
 * three badges each: the app set and the device set. Each clear method lowers one badge once its
 * screen has been seen. clearDevRedBot also empties the stored device version, so the next device
 * save is treated as a first check.
 */
package com.taldeza.dv.manager.redbot;

import android.content.Context;
import android.text.TextUtils;

import com.selnelor.cameralib.utils.LogHelper;

public class RedBotManager {
    private static RedBotManager instence;
    private static String TAG = "RedBotManager";

    /**
     * The single instance is built lazily on the first call and is then returned on every later
     * call.
     */
    public static RedBotManager getInstence() {
        if (instence == null) {
            instence = new RedBotManager();
        }
        return instence;
    }

    /**
     * 清除设备中“显示设备版本”布局的红点提醒
     *
     * @param context
     */
    public void clearRedBotInDevAct(Context context) {
        RedBotSharedPreUtil.setShowRedBotInDevAct(context, false);
    }

    /**
     * 清除app中“关于客户端”布局的红点提醒
     *
     * @param context
     */
    public void clearRedBotInAboutClient(Context context) {
        RedBotSharedPreUtil.setShowRedBotInAboutClient(context, false);
    }

    /**
     * 清除app中“检查app更新”布局的红点提醒
     *
     * @param context
     */
    public void clearRedBotCheckAppUpgrade(Context context) {
        RedBotSharedPreUtil.setShowRedBotInCheckAppUpgrade(context, false);
    }

    /**
     * 清除预览界面中菜单的 “设备” 布局 的红点提醒
     *
     * @param context
     */
    public void clearRedBotPreviewAct(Context context) {
        RedBotSharedPreUtil.setShowRedBotInPreviewAct(context, false);
    }

    /**
     * 清除app的"关于设备" 中的红点提醒
     *
     * @param context
     */
    public void clearRedBotInAboutDev(Context context) {
        RedBotSharedPreUtil.setShowRedBotInAboutDev(context, false);
    }

    /**
     * 清除"检查设备更新"中的红点提醒
     *
     * @param context
     */
    public void clearRedBotCheckDevUpgrade(Context context) {
        RedBotSharedPreUtil.setShowRedBotInCheckDevUpgrade(context, false);
    }

    /**
     * 保存 远程最新的app版本信息，并显示所有关于app 版本更新的 红点
     *
     * @param versionCodeNew
     * @param versionNameNew
     * @param description
     */
    public void saveAppLocalVerInfo(Context context, int versionCodeNew, String versionNameNew, String description) {
        // Fields are joined with ':' so the split below can read them back, for example
        // versionCodeNew 12, versionNameNew "1.2", description "fix" gives "12:1.2:fix".
        String verDetailNew = versionCodeNew + ":" + versionNameNew + ":" + description;

        String redBotAppVersion = RedBotSharedPreUtil.getRedBotAppVersion(context);

        // The stored version reads back as "" when never saved, so an empty value marks the first
        // check.
        if (TextUtils.isEmpty(redBotAppVersion)) {
            //本地没有保存的版本 (第一次检查更新)。 显示所有关于app 版本更新的  红点
            RedBotSharedPreUtil.setRedBotAppVersion(context, verDetailNew);

            //显示各个界面的红点
            RedBotSharedPreUtil.setShowRedBotInDevAct(context, true);
            RedBotSharedPreUtil.setShowRedBotInAboutClient(context, true);
            RedBotSharedPreUtil.setShowRedBotInCheckAppUpgrade(context, true);

        } else {
            // 解析本地保存的版本 (格式 versionCode:versionName:description)
            String[] splitOld = redBotAppVersion.split(":", -1);
            // The -1 limit keeps trailing empty fields, so "12:1.2:" still yields three parts. A
            // stored value with fewer than two colons throws ArrayIndexOutOfBoundsException. A
            // first field that is not an integer throws NumberFormatException before anything is
            // saved. Both branches then store the new string and raise the same three badges.
            int versionCodeOld = Integer.valueOf(splitOld[0]);
            String versionNameOld = splitOld[1];
            String descriptionOld = splitOld[2];

            LogHelper.d(TAG, "redbot 显示所有APP红点");

            //保存最新信息
            RedBotSharedPreUtil.setRedBotAppVersion(context, verDetailNew);

            //显示app各个界面的红点
            RedBotSharedPreUtil.setShowRedBotInDevAct(context, true);
            RedBotSharedPreUtil.setShowRedBotInAboutClient(context, true);
            RedBotSharedPreUtil.setShowRedBotInCheckAppUpgrade(context, true);
        }
    }

    /**
     * Device counterpart of saveAppLocalVerInfo, with the same string format and branches. It
     * raises the preview, about-device and check-device-upgrade badges instead.
     */
    public void saveDevLocalVerInfo(Context context, int versionCodeNew, String versionNameNew, String description) {
        String verDetailNew = versionCodeNew + ":" + versionNameNew + ":" + description;

        String redBotDevVersion = RedBotSharedPreUtil.getRedBotDevVersion(context);

        if (TextUtils.isEmpty(redBotDevVersion)) {
            //本地没有保存的版本 (第一次检查更新)。 显示所有关于Dev 版本更新的  红点
            RedBotSharedPreUtil.setRedBotDevVersion(context, verDetailNew);

            //显示各个界面的红点
            RedBotSharedPreUtil.setShowRedBotInPreviewAct(context, true);
            RedBotSharedPreUtil.setShowRedBotInAboutDev(context, true);
            RedBotSharedPreUtil.setShowRedBotInCheckDevUpgrade(context, true);

        } else {
            // 解析本地保存的版本 (格式 versionCode:versionName:description)
            String[] splitOld = redBotDevVersion.split(":", -1);
            int versionCodeOld = Integer.valueOf(splitOld[0]);
            String versionNameOld = splitOld[1];
            String descriptionOld = splitOld[2];

            LogHelper.d(TAG, "redbot 显示所有Dev红点");

            //保存最新信息
            RedBotSharedPreUtil.setRedBotDevVersion(context, verDetailNew);

            //显示所有界面的红点
            RedBotSharedPreUtil.setShowRedBotInPreviewAct(context, true);
            RedBotSharedPreUtil.setShowRedBotInAboutDev(context, true);
            RedBotSharedPreUtil.setShowRedBotInCheckDevUpgrade(context, true);
        }
    }

    /**
     * 清除所有有关设备的本地红点提醒
     */
    public void clearDevRedBot(Context context) {
        // Writing "" rather than leaving the old version lets getRedBotDevVersion return empty, so
        // the next saveDevLocalVerInfo takes its first-check branch.
        RedBotSharedPreUtil.setRedBotDevVersion(context, "");
        RedBotSharedPreUtil.setShowRedBotInPreviewAct(context, false);
        RedBotSharedPreUtil.setShowRedBotInAboutDev(context, false);
        RedBotSharedPreUtil.setShowRedBotInCheckDevUpgrade(context, false);
    }
}
