/*
 * Declares the per-build feature switches an OEM supplies; every member is a boolean flag except
 * getFeedBackHttp, which returns a string.
 */
package com.prirolix.base.oem;

/**
 * APP 功能某些参数配置接口
 */
public interface IAppConfiguration {
    boolean isDefultAutoConnectWifi();

    boolean isNeedEmrTips();

    boolean isNeedEmrBigin();

    boolean isNeedClipShare();

    boolean isNeedConnectGuide();

    boolean isNeedConnectHelp();

    boolean isNeedDebugModel();

    boolean isNeedFeedback();

    boolean isNeedGpsRssi();

    boolean isNeedGpsModel();

    boolean isNeedDiaPlayModel();

    /**
     * The one non-boolean setting; implementations return an address string.
     */
    String getFeedBackHttp();

    boolean isNeedOfflineMap();

    boolean isShowAppCheck();

    boolean isShowSaveToPhone();

    boolean isShowLocationPerssionDialog();
}
