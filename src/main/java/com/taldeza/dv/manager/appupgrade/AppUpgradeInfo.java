/*
 * Holds one upgrade record as the update server returns it, with plain getters and setters and no
 * checks of its own. AppUpgradeManager fills it from the JSON reply in checkUpdate, then reads it
 * to compare versions, build the tip and progress dialogs and pick the download file.
 */
package com.taldeza.dv.manager.appupgrade;

public class AppUpgradeInfo {
    private String id;
    /**
     * Compared with the installed version code, and only a larger server value counts as a new
     * version.
     */
    private int versionCode;
    private String appName;
    private String appPackage;
    private String versionName;
    /**
     * In bytes, since the dialogs divide it by 1024 twice to show whole megabytes.
     */
    private long fileSize;      //文件大小
    private String desc;        //描述
    /**
     * In milliseconds, since the manager multiplies the server value by 1000 before storing it.
     */
    private long createTime;    //创建时间
    private String downloadPath;//下载路径

    public String getId() {
        return id;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public String getVersionName() {
        return versionName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getDesc() {
        return desc;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }
}
