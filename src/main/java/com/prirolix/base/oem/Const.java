/*
 * Holds shared constants for the OEM layer: three distinct integer encryption-type codes (0, 1, 2)
 * and the package name of each OEM build, which other code can compare against a running app's
 * package.
 */
package com.prirolix.base.oem;

public class Const {
    // 加密类型
    public final static int ENCRYPTION_TYPE_NONE = 0;
    public final static int ENCRYPTION_TYPE_HTTP = 1;
    public final static int ENCRYPTION_TYPE_IP = 2;

    // 各 OEM APP 包名
    public final static String PKG_ONEFLYTECH = "com.taldeza.dv";
    /**
     * Several OEM packages share the com.taldeza.dv prefix, so matching by prefix alone cannot tell
     * these builds apart.
     */
    public final static String PKG_AIGZ = "com.taldeza.dv.aigz";
    /**
     * Same string that IOemWaycam.getAppPackageName returns.
     */
    public final static String PKG_WAYCAM = "com.lorvivan.hicam";
    public final static String PKG_CHANGHONG = "com.changhong.hicam";
    public final static String PKG_XINGCHEPAIPAI = "com.xingchepaipai.hicam";
    public final static String PKG_CHEWEI = "com.chewei.hicam";
    public final static String PKG_CARWALES = "com.carwales.hicam";
    public final static String PKG_DOWCAUSE = "com.dowcause.hicam";
    public final static String PKG_YUZHENG = "com.yuzheng.hicam";
    /**
     * Starts with the same text as PKG_WAYCAM, so a startsWith test for PKG_WAYCAM also matches
     * this package.
     */
    public final static String PKG_GOOGLE = "com.lorvivan.hicamgoogle";
    public final static String PKG_DAZLIAN = "com.taldeza.dv.dazlian";
    public final static String PKG_SIECO = "com.taldeza.dv.siceo";
    public final static String PKG_DDP = "com.taldeza.ddp";
    public final static String PKG_HZ = "com.taldeza.dv.hz";
    /**
     * Also falls under the com.taldeza.dv prefix.
     */
    public final static String PKG_TEST = "com.taldeza.dv.factorytest";
}
