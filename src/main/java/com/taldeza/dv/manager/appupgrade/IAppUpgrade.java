/*
 * Callbacks through which AppUpgradeManager reports check results, download progress, failures and
 * the finished APK path to its caller.
 */
package com.taldeza.dv.manager.appupgrade;

public interface IAppUpgrade {
    /**
     * 下载中
     */
    void onUpgrading(boolean isChecking);

    /**
     * 发现新版本
     */
    void onUpgradeSuccess(boolean isOnlyShow);

    /**
     * 是最新版本
     */
    void onUpgradeNoVersion(boolean isChecking);

    /**
     * 更新失败
     */
    void onUpgradeFailed(boolean isChecking);

    /**
     * 下载完成
     * @param path
     */
    void onDownloadCompleted(String path);
}
