/*
 * Gives the Waycam build's feature switches: every method returns a constant except
 * isShowSaveToPhone, which depends on the Android version at run time.
 */
package com.prirolix.base.oem.waycam;

import android.os.Build;

import com.prirolix.base.oem.IAppConfiguration;

public class AppConfigurationWaycam implements IAppConfiguration {
    @Override
    public boolean isNeedGpsModel() {
        return true;
    }

    @Override
    public boolean isNeedDiaPlayModel() {
        return true;
    }

    @Override
    public boolean isDefultAutoConnectWifi() {
        return false;
    }

    @Override
    public boolean isNeedEmrTips() {
        return true;
    }

    @Override
    public boolean isNeedEmrBigin() {
        return false;
    }

    @Override
    public boolean isNeedClipShare() {
        return true;
    }

    @Override
    public boolean isNeedConnectGuide() {
        return true;
    }

    @Override
    public boolean isNeedConnectHelp() {
        return true;
    }

    @Override
    public boolean isNeedDebugModel() {
        return true;
    }

    @Override
    public  boolean isNeedFeedback() {
        return true;
    }

    @Override
    public String getFeedBackHttp() {
        return "https://support.qq.com/product/359933";
    }

    @Override
    public boolean isNeedOfflineMap() {
        return true;
    }

    @Override
    public boolean isNeedGpsRssi() {
        // GPS signal strength stays off even though isNeedGpsModel returns true.
        return false;
    }

    @Override
    public boolean isShowAppCheck() {
        return true;
    }

    @Override
    public boolean isShowSaveToPhone() {
        // True only up to API 28 (Android 9, Pie): a device on API 28 gets true, one on API 29 or
        // later gets false, so the save-to-phone option is hidden from Android 10 onward.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;
    }

    @Override
    public boolean isShowLocationPerssionDialog() {
        return true;
    }
}
