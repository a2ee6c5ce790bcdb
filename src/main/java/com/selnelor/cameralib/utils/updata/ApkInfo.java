/*
 * Splits a file name into its name without the extension and a trailing build date.
 */
package com.selnelor.cameralib.utils.updata;

/**
 * What a package's file name tells: the name without extension and its build date, the last
 * eight characters (yyyyMMdd), as at the end of the app's own version name ("1.2.3-20200101").
 */
public class ApkInfo {
    public String name;
    public String buildDate;

    public static ApkInfo getApkInfoFromName(String fileName) {
        ApkInfo info = new ApkInfo();
        String base = fileName == null ? "" : fileName;
        int dot = base.lastIndexOf('.');
        // dot > 0 keeps a name that starts with a dot whole; "app-20200101.apk" gives the name
        // "app-20200101" and the date "20200101".
        if (dot > 0) {
            base = base.substring(0, dot);
        }
        info.name = base;
        // A null file name, or a name shorter than eight characters, gives an empty date.
        info.buildDate = base.length() >= 8 ? base.substring(base.length() - 8) : "";
        return info;
    }
}
