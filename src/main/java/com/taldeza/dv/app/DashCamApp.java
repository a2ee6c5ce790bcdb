/*
 * Application start-up that starts CrashReport only when SharedPreferencesUtil reports the user's
 * agreement, and records that in GlobalData.isInitBugly. reportCrashInfo sets up the same start
 * with a strategy that adds channel, package and version text and extra fields to each crash.
 */
package com.taldeza.dv.app;

import android.app.Application;

import com.selnelor.cameralib.oem.GlobalOem;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.prirolix.base.utils.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * crash上报平台
 */
public class DashCamApp extends Application {
    private static String TAG = "DashCamApp";
    /** Set by the players: whether leaving playback kills the app. */
    public static boolean isKillExit;
    /** Whether the device list shows its connecting dialog. */
    public static boolean isShowConnectDialog;

    @Override
    public void onCreate() {
        super.onCreate();

        initBetaListener();
        //第三个参数为SDK调试模式开关
        boolean agreeXieyi = SharedPreferencesUtil.isAgreeXieyi(this);
        // Without the stored agreement, crash reporting is not started during this launch.
        if (agreeXieyi) {
            CrashReport.initCrashReport(getApplicationContext(), GlobalOem.oem.getBuglyAppId(), true);
            // Other code can read this flag to learn whether crash reporting has been started.
            GlobalData.isInitBugly = true;
        }
    }

    /**
     * 上报自定义的crash信息
     */
    private void reportCrashInfo() {
        // The strategy labels reports with a fixed channel string, the package name, and the
        // version code and name joined into one string.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        strategy.setAppChannel("测试版本");
        strategy.setAppPackageName(getPackageName());
        strategy.setAppVersion("VersionCode:" + Utils.getVersionCode(this) + " VersionName:" + Utils.getVersionName(this));
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                // LinkedHashMap keeps insertion order; the four CRASH_TYPE entries all hold the
                // same crashType number as text.
                LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                map.put("CRASH_TYPE_JAVA_CRASH", crashType + "");
                map.put("CRASH_TYPE_JAVA_CATCH", crashType + "");
                map.put("CRASH_TYPE_NATIVE", crashType + "");
                map.put("CRASH_TYPE_ANR", crashType + "");
                map.put("ERROR_TYPE", errorType);
                map.put("ERROR_MESSAGE", errorMessage);

                return map;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
                try {
                    // The extra data is always these fixed bytes; getBytes with a charset name
                    // declares a checked exception, so a failure returns null.
                    return "Extra data.".getBytes("UTF-8");
                } catch (Exception ex) {
                    return null;
                }
            }
        });
        // Unlike onCreate, this start passes false as the third argument and supplies the strategy
        // built above.
        CrashReport.initCrashReport(getApplicationContext(), GlobalOem.oem.getBuglyAppId(), false, strategy);
    }

    private void initBetaListener() {
    }
}
