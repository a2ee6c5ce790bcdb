/*
 * Shared constants for Novatek dashcam handling: model strings, camera and picture-in-picture
 * tags, recording directory names, storage status codes, language codes, numeric setting ids,
 * option labels, and the string commands a device reports for its settings. NovatekDevUtil
 * switches on the language codes, option labels and command strings. NovatekCapabilityManager uses
 * the command strings and the 1000x keys to build and decorate its rows. Each member is a static
 * final constant set from a literal, so it is inlined at every use and can serve as a switch
 * label; changing one means recompiling the classes that use it.
 */
package com.selnelor.cameralib.device.novatek;

/**
 * 行车记录仪常量
 */
public class NovatekDvrConst {

    /**
     * Model identifiers held as exact text; the first constant's name differs from its value.
     */
    public static final String DEVICE_MODEL_V701 = "860N75";
    public static final String DEVICE_MODEL_860N75_0316_230522 = "860N75_0316_230522";
    public static final String DEVICE_MODEL_HZ675307AB_058_07 = "HZ675307AB.058.07";

    public static final String CAMERA_TAG_SINGLE_FRONT = "single_front";//单前录
    public static final String CAMERA_TAG_DOUBLE_FRONT = "double_front";//双前录
    public static final String CAMERA_TAG_DOUBLE_AFTER = "double_after";//双前后

    public static final String DEVICE_DIR_NOR = "1_NORMAL";//普通录像目录名称
    public static final String DEVICE_DIR_PHOTO = "2_PHOTO";//照片目录名称
    public static final String DEVICE_DIR_LOCK = "Event";//锁定录像目录名称
    /**
     * These directory lists are single comma-joined strings, not arrays; a caller has to split on
     * commas to get the three names.
     */
    public static final String DEVICE_DIR_LIST = "Normal,Event,Photo";//前录目录列表

    public static final String DEVICE_DIR_NOR_AFTER = "Normal_after";//后录普通录像目录名称
    public static final String DEVICE_DIR_PHOTO_AFTER = "Photo_after";//后录照片目录名称
    public static final String DEVICE_DIR_LOCK_AFTER = "Event_after";//后录锁定录像目录名称
    public static final String DEVICE_DIR_LIST_AFTER = "Normal_after,Event_after,Photo_after";//后录目录列表

    /**
     * Picture-in-picture layout codes for front and rear views, used as whole strings.
     */
    public static final String PIP_STYPE_FRONT = "1T1F";//前录静态前录
    public static final String PIP_STYPE_AFTER = "2T2F";//前后同录 前后同等大小
    public static final String PIP_STYPE_AFTER_BIG = "1T1S2B";//前后同录 后录大
    public static final String PIP_STYPE_FRONT_BIG = "1T1B2S";//前后同录 前录大

    /**
     * Filesystem status codes 0 to 5, a separate scale from the SD_STATE values below even where
     * the numbers overlap: 0x02 here is unformatted, while SD_STATE 2 is error.
     */
    public static final int FS_DISK_ERROR = 0x00;
    public static final int FS_UNKNOWN_FORMAT = 0x01;
    public static final int FS_UNFORMATTED = 0x02;
    public static final int FS_NOT_INIT = 0x03;
    public static final int FS_INIT_OK = 0x04;
    public static final int FS_NUM_FULL = 0x05;

    public final static int SD_STATE_NONE = 0;//未插入SD卡
    public final static int SD_STATE_OK = 1;//SD卡状态ok 可以录像
    public final static int SD_STATE_ERROR = 2;//SD卡错误代码 不可录像、未被格式化
    public final static int SD_STATE_FULL = 3;//SD卡容量满 无法录像
    /**
     * Upper-case two-letter codes that getTranslateEntrie matches exactly; a device label in any
     * other case falls through to the default text.
     */
    public static final String DEVICE_LANGUAGE_EN = "EN";
    public static final String DEVICE_LANGUAGE_SC = "SC";
    public static final String DEVICE_LANGUAGE_TC = "TC";

    public static final String DEVICE_LANGUAGE_JP = "JP";
    public static final String DEVICE_LANGUAGE_RU = "RU";

    public static final String DEVICE_LANGUAGE_FR = "FR";
    public static final String DEVICE_LANGUAGE_DE = "DE";
    public static final String DEVICE_LANGUAGE_ES = "ES";
    public static final String DEVICE_LANGUAGE_PO = "PO";
    public static final String DEVICE_LANGUAGE_IT = "IT";


    /**
     * Numeric setting ids written in hex; their decimal forms are the keys of the default
     * capability list, e.g. 0x0F is 15 for audio codec and 0x0D is 13 for G-sensor sensitivity.
     */
    public static final int SET_ITEM_LOW_FPS_REC = 0x01;//低帧率录制
    public static final int SET_ITEM_MD_SENSITIVITY = 0x02;//移动侦测灵敏度
    public static final int SET_ITEM_VIDEO_NORMAL_CODEC = 0x03;//前录视频编码格式
    public static final int SET_ITEM_SCREEN_AUTO_SLEEP = 0x04;//自动息屏
    public static final int SET_ITEM_MIRROR = 0x05;//前录镜像
    public static final int SET_ITEM_VIDEO_NORMAL_FLIP = 0x06;//前录视频翻转
    public static final int SET_ITEM_ANTIFLICKER = 0x07;//防闪烁
    public static final int SET_ITEM_SPLIT_TIME = 0x08;//分段时间
    public static final int SET_ITEM_VIDEO_NORMAL_OSD = 0x09;//前录视频OSD叠加设置
    public static final int SET_ITEM_VIDEO_NORMAL_VOLUME = 0x0A;//前录视频录音设置
    public static final int SET_ITEM_LOW_FPS_REC_TIME = 0x0B;//低帧率播放分段时间
    public static final int SET_ITEM_LOW_VOLL_PROTECT = 0x0C;//低压保护
    public static final int SET_ITEM_GSR_SENSITIVITY= 0x0D;//G-Sensor灵敏度
    public static final int SET_ITEM_SCREEN_BRIGHTNESS= 0x0E;//屏幕亮度
    public static final int SET_ITEM_AUDIO_CODEC= 0x0F;//音频编码
    public static final int SET_ITEM_FORMAT_SDCARD= 0x10;//格式化SD卡
    public static final int SET_ITEM_MODIFY_DENAME= 0x11;//修改设备名称
    public static final int SET_ITEM_RESTORE_SETTINGS= 0x12;//恢复出厂设置
    public static final int SET_ITEM_ABOUT_DEV= 0x13;//关于设备
    public static final int SET_ITEM_SCREEN_STOP_CAR=0x14;//停车监控,亮屏录像
    public static final int SET_ITEM_VIDEO_NORMAL_RESOLUTION =0x15;//前录分辨率
    public static final int SET_ITEM_SELECT_CAMID =0x16;//前后录选择
    public static final int SET_ITEM_MIRROR_AND_FLIP =0x17;//镜像和翻转
    public static final int SET_ITEM_VIDEO_PHOTO_RESOLUTION =0x18;//拍照分辨率
    public static final int SET_ITEM_MODIFY_NAME =0x19;//修改wifi名称
    public static final int SET_ITEM_MODIFY_PWD =0x1A;//修改wifi密码
    public static final int SET_ITEM_MOVE_WDR =0x1B;//WDR
    public static final int SET_ITEM_EV =0x1C;//亮度EV
    public static final int SET_ITEM_LANGUAGE =0x1D;//语言
    public static final int SET_ITEM_PIP_STYLE =0x1E;//画中画风格


    //Novatek 720、1080
    public static final String NOVATEK_ENTRIE_5M = "5M";
    public static final String NOVATEK_ENTRIE_8M = "8M";
    public static final String NOVATEK_ENTRIE_10M = "10M";
    public static final String NOVATEK_ENTRIE_12M = "12M";
    /**
     * 13 and 17 are video resolution option values that getTranslateEntrie turns into the 720 and
     * 1080 strings; the M-suffixed labels have no translation there.
     */
    public static final String NOVATEK_ENTRIE_13 = "13";
    public static final String NOVATEK_ENTRIE_17 = "17";

    public static final String NOVATEK_ENTRIE_3M = "3M";

    //off on時間 I-frame  handle 壓力等級
    public static final String NOVATEK_ENTRIE_OFF = "OFF";
    /**
     * Option labels as the device reports them, case included; each one from OFF through 3MIN has
     * a translation in getTranslateEntrie.
     */
    public static final String NOVATEK_ENTRIE_ON = "ON";
    public static final String NOVATEK_ENTRIE_LOW = "LOW";
    public static final String NOVATEK_ENTRIE_MED = "MED";
    public static final String NOVATEK_ENTRIE_HIGH = "HIGH";
    public static final String NOVATEK_ENTRIE_1MIN = "1MIN";
    public static final String NOVATEK_ENTRIE_3MIN = "3MIN";
    /**
     * Cmd codes from the device's setting XML. xmlToList also compares Cmd against literals such
     * as 2002, 3038 and 8038, so changing a value here does not change those comparisons.
     */
    public static final String NOVATEK_SET_ITEM_VIDEO_NORMAL_RESOLUTION = "2002"; //视频分辨率
    public static final String NOVATEK_SET_ITEM_LANGUAGE = "3008"; //语言
    public static final String NOVATEK_SET_ITEM_AUDIO_CODEC = "2007";
    public static final String NOVATEK_SET_ITEM_SPLIT_TIME = "2003";
    public static final String NOVATEK_SET_ITEM_GSR_SENSITIVITY = "2011";

    public static final String NOVATEK_SET_ITEM_MIRROR_AND_FLIP = "2023"; //镜像和翻转
    /**
     * Several codes share a meaning: 3038, 8005 and 8020 all concern parking, and when 3038 is
     * present xmlToList drops 8005 and 8020; likewise 8038 causes 3048 to be dropped.
     */
    public static final String NOVATEK_SET_ITEM_MOVIE_PARK = "3038"; //停车监控
    public static final String NOVATEK_SET_ITEM_MOVIE_PARK_8005 = "8005"; //停车监控
    public static final String NOVATEK_SET_ITEM_MOVIE_PARK_8020 = "8020"; //停车监控
    public static final String NOVATEK_SET_ITEM_BEEP = "8038"; //门铃音量
    public static final String NOVATEK_SET_ITEM_BEEP_3048 = "3048"; //门铃音量
    public static final String NOVATEK_SET_ITEM_MOVIE_DATEIMPRINT = "2008"; //时间水印
    /**
     * xmlToList leaves this EV item and language item 3008 out of the list entirely.
     */
    public static final String NOVATEK_SET_ITEM_EV = "2005"; //亮度EV
    public static final String NOVATEK_SET_ITEM_TIMELAPSE = "3040"; //延时摄影
    public static final String NOVATEK_SET_ITEM_TIMELAPSE_TIME = "3041"; //延时拍摄时间间隔
    public static final String NOVATEK_SET_ITEM_PARKING_GUARD = "3101"; //停车监控
    public static final String NOVTEK_SET_ITEM_TF_REMAIN_CAPACITY = "3017"; //剩余容量
    public static final String NOVATEK_SET_ITEM_PHOTO_NORMAL_RESOLUTION = "1002"; // 拍照分辨率
    public static final String NOVATEK_SET_ITEM_WIFI_AUTO_RECORDING = "2012"; // 无线自动录像
    public static final String NOVATEK_SET_ITEM_WDR = "2004"; // WDR
    public static final String NOVATEK_SET_ITEM_PIP_STYLE = "3028"; // 画中画风格
    /**
     * 自定义
     */
    public static final String NOVTEK_SET_ITEM_FORMAT_TF = "10001";
    /**
     * Keys for rows the app creates itself rather than reads from device XML; customList switches
     * on them to set action types, and 10006 has a case there although xmlToList builds no row
     * with it.
     */
    public static final String NOVTEK_SET_ITEM_RE_FACTORY_SETTINGS = "10002";
    public static final String NOVTEK_SET_ITEM_ABOUT_DEV = "10003";
    public static final String NOVTEK_SET_ITEM_MODIFY_WIFI_NAME = "10004";
    public static final String NOVTEK_SET_ITEM_MODIFY_WIFI_PWD = "10005";
    public static final String NOVTEK_SET_ITEM_MODIFY_WIFI = "10006";
}
