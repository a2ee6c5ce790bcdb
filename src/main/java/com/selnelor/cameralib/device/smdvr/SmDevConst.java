/*
 * Holds string constants for the dashcam module. These are the setting keys that
 * SmCapabilityManager adds to its list and matches in its switch, plus camera position tags,
 * recording and photo action codes, and file type tags. The setting keys are used as case labels
 * in customList, so they must stay compile-time constants with distinct values, or that switch
 * will not compile.
 */
package com.selnelor.cameralib.device.smdvr;

public class SmDevConst {
    //设备相关
    public static final String SM_SET_KEY_MODIFY_WIFI = "Net.WIFI_AP";//修改wifi设置。
    public static final String SM_SET_KEY_RESTORE_FACTORY = "reset_to_default";//恢复出厂设置。
    public static final String SM_SET_KEY_FORMAT_SD = "SD0";//格式化SD卡。
    /**
     * The trailing ".*" is part of the literal key, and customList matches it exactly by string
     * equality.
     */
    public static final String SM_SET_KEY_ABOUT_CAMERA = "Camera.Menu.DevInfo.*";//关于相机。
    public static final String SM_SET_KEY_MEDIAMODE = "video_resolution";//分辨率
    public static final String SM_SET_KEY_REC_SPLIT_TIME  = "looping_video";//循环录像
    public static final String SM_SET_KEY_AUDIO= "audio_on";//音频开启关闭
    public static final String SM_SET_KEY_GSR_SENSITIVITY = "emr_gsensor_sensitivity";//碰撞触发灵敏度
    /**
     * Key for the item whose title is the screen_stop_car string, which is added only for
     * non-Novatek packages.
     */
    public static final String SM_SET_KEY_GSR_PARKING = "park_gsensor_sensitivity";
    public static final String SM_SET_KEY_VOLUME = "speaker_volume";//录像音量大小
    public static final String SM_SET_KEY_ANTIFLICKER = "flicker_frequency"; //防闪烁
    public static final String SM_SET_KEY_LOW_FPS_REC_TIME = "low_fps_rec_time"; //低帧录像时间
    public static final String SM_SET_KEY_LOW_POWER_PROTECT = "low_power_protect";// 低压保护参数
    public static final String SM_SET_KEY_FLIP_AND_MIRROR = "upsidedown";//翻转镜像

    /**
     * Tags that separate a single front camera from the front and rear channels of a dual setup.
     */
    public  static final String CAMERA_TAG_SINGLE_FRONT="single_front";//单路前置
    public  static final String CAMERA_TAG_DOUBLE_FRONT="double_front";//双路前置
    public  static final String CAMERA_TAG_DOUBLE_AFTER="double_after";//双路后置

    public  static final String ACTION_FRONT_NORMAL="0";//前摄普通录像
    public  static final String ACTION_FRONT_EVENT="1";//前摄紧急录像
    public  static final String ACTION_FRONT_PHOTO="3";//前摄拍照
    /**
     * Rear action codes are the front codes with "_after" appended, for example "1" becomes
     * "1_after".
     */
    public  static final String ACTION_AFTER_NORMAL="0_after";//后摄普通录像
    public  static final String ACTION_AFTER_EVENT="1_after";//后摄紧急录像
    public  static final String ACTION_AFTER_PHOTO="3_after";//后摄拍照

    /**
     * Tag strings for the normal, photo and event file categories.
     */
    public static final String FILE_TYPE_TAG_NORMAL="normal";
    public static final String FILE_TYPE_TAG_PHOTO="photo";
    public static final String FILE_TYPE_TAG_EVENT="event";
}
