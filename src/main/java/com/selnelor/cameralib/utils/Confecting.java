/*
 * Holds one process-wide static flag, false until a caller sets it.
 */
package com.selnelor.cameralib.utils;

public class Confecting {
    // 自动测试开关
    public static boolean isAutoTestToggle;
}
