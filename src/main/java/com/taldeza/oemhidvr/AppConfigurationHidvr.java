/*
 * Overrides the inherited feature flags for this variant: the app check, connect guide, connect
 * help and clip sharing are turned off, while debug mode, feedback and the location-permission
 * dialog are turned on; every other flag keeps the value from the parent class.
 */
package com.taldeza.oemhidvr;

import com.prirolix.base.oem.waycam.AppConfigurationWaycam;

public class AppConfigurationHidvr extends AppConfigurationWaycam {

    @Override
    public boolean isShowAppCheck() {
        return false;
    }

    @Override
    public boolean isNeedConnectGuide() {
        return false;
    }

    @Override
    public boolean isNeedConnectHelp() {
        return false;
    }

    @Override
    public boolean isNeedClipShare() {
        return false;
    }

    @Override
    public boolean isNeedDebugModel() {
        return true;
    }

    @Override
    public boolean isNeedFeedback() {
        return true;
    }

    @Override
    public boolean isShowLocationPerssionDialog() {
        return true;
    }
}
