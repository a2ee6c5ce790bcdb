/*
 * Holds shared constants for the camera library: device-type codes, the two preview toggle types,
 * copy error codes, file-list fetch modes and default string keys.
 */
package com.selnelor.cameralib.device;

public class DevConst {
    public static final String DEFULT_THM = "defult_thm";
    public static final String DEFULT_PRODUCT = "general";
    /**
     * Device-type codes are distinct values from 0 to 13 but are not declared in numeric order, so
     * check the whole list before adding one; DevUtil.isEmmcDev treats 2 and 4 as EMMC devices.
     */
    public final static int DEVICE_TYPE_SINGLE_CAMERA = 0;
    public final static int DEVICE_TYPE_DOUBLE_CAMERA = 1;
    public final static int DEVICE_TYPE_EMMC = 2;
    public final static int DEVICE_TYPE_THREE_CAMERA = 3;
    public final static int DEVICE_TYPE_2SENSOR_EMMC = 4;

    public final static int DEVICE_TYPE_1SENSOR_PARK = 5;
    public final static int DEVICE_TYPE_2SENSOR_PARK = 6;
    public final static int DEVICE_TYPE_3SENSOR_PARK = 7;
    public final static int DEVICE_TYPE_DOUBLE_CAMERA_3SENSOR = 12;

    public final static int DEVICE_TYPE_1SENSOR_PARK_GPS = 8;
    public final static int DEVICE_TYPE_2SENSOR_PARK_GPS = 9;
    public final static int DEVICE_TYPE_3SENSOR_PARK_GPS = 10;

    public final static int DEVICE_TYPE_HZ_MSTAR = 11;
    public final static int DEVICE_TYPE_HZ_MSTAR_DOUBLE_CAMERA = 13;

    public final static String ADAS_FILE_PREFIX = "ADAS_";


    public final static int PREVIEW_TOGGLE_TYPE_RTSP = 0x00;
    public final static int PREVIEW_TOGGLE_TYPE_HTTP = 0x01;


    public static final int COPY_ERROR_SD_FULL = -50;// SD卡已满
    public static final int COPY_ERROR_NO_SD = -51 ;// 未检测到SD卡
    public static final int FILE_LIST_GET_TYPE_CACHE = 0x01;
    public static final int FILE_LIST_GET_TYPE_REFRESHING = 0x02;
    public static final int FILE_LIST_GET_TYPE_LOAD_MORE = 0x03;
}
