/*
 * Holds the fixed string tokens used when talking to the camera device and reading its data:
 * storage and camera tags, folder and file-type names, device model codes, setting keys, and the
 * setting values the device reports. Every member is a public static final String set from a
 * literal, so each one is a compile-time constant. That is what lets MstarDevUtil use them as case
 * labels in its switch statements. It also means Java inlines the values into the classes that use
 * them, so changing a value needs those classes recompiled too.
 */
package com.selnelor.cameralib.device.mstart;

/**
 * Holds only static constants and no state. MstarDevUtil reads them through a static import.
 */
public class MstarDevConst {
    public static final String STORAGE_TAG_EMMC_INTERNAL = "emmc_internal_storage";
    public static final String STORAGE_TAG_EMMC_SD = "emmc_sd";
    /**
     * The three camera positions each have their own lowercase folder token. The EMMC and SD
     * tokens below split storage the same way, with a separate rear variant for each storage.
     */
    public static final String ACTION_FRONT = "dir"; // 前
    public static final String ACTION_AFTER  = "reardir";  // 后
    public static final String ACTION_INSIDE  = "thirddir";   // 内
    /**
     * These tokens pair with STORAGE_TAG_EMMC_INTERNAL and STORAGE_TAG_EMMC_SD above: each storage
     * has a front token and a rear token.
     */
    public static final String ACTION_EMMC_INTERNAL = "emmcdir"; // 内置存储前
    public static final String ACTION_EMMC_INTERNAL_AFTER = "emmcreardir"; // 内置存储后
    public static final String ACTION_EMMC_SD = "sddir"; // SD卡前
    public static final String ACTION_EMMC_SD_AFTER = "sdreardir"; // SD卡后
    /**
     * The value prefix (single, double, three) matches the camera count, and the suffix names the
     * position. Comparisons are exact, so the underscore spelling must be kept.
     */
    public static final String CAMERA_TAG_SINGLE_FRONT = "single_front";
    public static final String CAMERA_TAG_DOUBLE_FRONT = "double_front";
    public static final String CAMERA_TAG_DOUBLE_AFTER = "double_after";
    public static final String CAMERA_TAG_THREE_FRONT = "three_front";
    public static final String CAMERA_TAG_THREE_INSIDE = "three_inside";
    public static final String CAMERA_TAG_THREE_AFTER = "three_after";

    /**
     * These folder names are capitalised, while the FILE_TYPE_TAG_* values below are lowercase.
     * String comparison is case-sensitive, so "Parking" and "parking" are not interchangeable.
     * DEVICE_DIR_PARK also holds the same text as MSTAR_SET_PARKING.
     */
    public static final String DEVICE_DIR_NOR = "Normal"; // 正常录像
    public static final String DEVICE_DIR_PARK = "Parking"; // 停车录像
    public static final String DEVICE_DIR_PHOTO = "Photo"; // 照片
    public static final String DEVICE_DIR_LOCK = "Event"; // 加锁


    public static final String FILE_TYPE_TAG_NORMAL = "normal";
    public static final String FILE_TYPE_TAG_PARK = "parking";
    public static final String FILE_TYPE_TAG_EVENT = "event";
    public static final String FILE_TYPE_TAG_PHOTO = "photo";


    /**
     * Model codes are matched as whole exact strings. A code that contains another as a prefix,
     * such as HY_2SENSOR_PARK and HY_2SENSOR_PARK_GPS, is still a distinct value.
     */
    public static final String MSTAR_DEVICE_MODEL_HY_1SENSOR_PARK = "HY_1SENSOR_PARK"; // 行车记录仪单车机 停车监控
    public static final String MSTAR_DEVICE_MODEL_HY_2SENSOR = "HY_2SENSOR"; // 行车记录仪 前后双车机
    public static final String MSTAR_DEVICE_MODEL_HY_2SENSOR_PARK = "HY_2SENSOR_PARK"; // 行车记录仪 前后双车机 停车监控
    public static final String MSTAR_DEVICE_MODEL_HY_2SENSOR_PARK_GPS = "HY_2SENSOR_PARK_GPS"; // GPS 行车记录仪 前后双车机 停车监控
    public static final String MSTAR_DEVICE_MODEL_HY_3SENSOR_PARK = "HY_3SENSOR_PARK"; // 行车记录仪 前后内三车机 停车监控
    public static final String MSTAR_DEVICE_MODEL_HY_3SENSOR = "HY_3SENSOR"; // 前后内三车机
    public static final String MSTAR_DEVICE_MODEL_HY_3SENSOR_PARK_GPS = "HY_3SENSOR_PARK_GPS"; // GPS 行车记录仪 前后内三车机  停车监控
    public static final String MSTAR_DEVICE_MODEL_HY_EMMC = "HY_EMMC";    // 单目行车记录仪 内置存储 单透传停车监控
    public static final String MSTAR_DEVICE_MODEL_HY_2SENSOR_EMMC = "HY_2SENSOR_EMMC";// 前后双透传 单SD卡 EMMC
    public static final String MSTAR_DEVICE_MODEL_HY_1SENSOR_PARK_GPS = "HY_1SENSOR_PARK_GPS";// 单车机停车监控 带GPS

    public static final String MSTAR_DEVICE_MODEL_HY_HZ = "HY_HZ"; // 前后双透传 停车 GPS

    public static final String MSTAR_DEVICE_MODEL_HY_HZ_JWD = "HY_HZ_JWD";
    public static final String MSTAR_DEVICE_MODEL_HY_HZ_JWD_DOUBLE = "HY_HZ_JWD_DOUBLE";


    /**
     * A bare uppercase token, kept apart from the "Parking" and "parking" values above.
     */
    public static final String MSTAR_PARK_MARK = "PARK";
    /**
     * Setting keys come in two spellings: a dotted "Camera.Menu.*" or "Net.*" form, and a short
     * form whose constant name ends in _HZ. MstarDevUtil.getTranslateTitle gives both spellings of
     * one setting the same title. The three Wi-Fi keys share the "Net.WIFI_AP" prefix but are
     * compared as whole strings.
     */
    public static final String MSTAR_SET_KEY_MODIFY_WIFI = "Net.WIFI_AP";
    public static final String MSTAR_SET_KEY_MODIFY_WIFI_NAME = "Net.WIFI_AP.SSID";
    public static final String MSTAR_SET_KEY_MODIFY_WIFI_PWD = "Net.WIFI_AP.CryptoKey";
    /**
     * Restore-to-defaults has two unrelated spellings. Both appear as case labels for the same
     * title.
     */
    public static final String MSTAR_SET_KEY_RESTORE_FACTORY = "reset_to_default";
    public static final String MSTAR_SET_KEY_RESTORE_FACTORY_HZ = "FactoryReset";
    public static final String MSTAR_SET_KEY_GSR_PARKING = "Camera.Menu.ParkingMonitor";
    public static final String MSTAR_SET_KEY_EV = "Camera.Menu.EV";
    public static final String MSTAR_SET_KEY_EV_HZ = "EV";

    public static final String MSTAR_SET_KEY_ANTIFLICKER = "Camera.Menu.Flicker";
    public static final String MSTAR_SET_KEY_ANTIFLICKER_HZ = "Flicker";

    /**
     * These hold the same text as MSTAR_SET_LDWS and MSTAR_SET_FCWS further down. A single switch
     * can use only one constant from each equal pair, because duplicate case labels do not
     * compile.
     */
    public static final String MSTAR_SET_KEY_LDWS = "LDWS";
    public static final String MSTAR_SET_KEY_FCWS = "FCWS";


    public static final String MSTAR_SET_KEY_LOW_POWER_PROTECT = "Camera.Menu.BatProtect";

    public static final String MSTAR_SET_KEY_REC_WITH_SD = "Camera.Menu.RecordWithSD";

    public static final String MSTAR_SET_KEY_REC_SPLIT_TIME = "Camera.Menu.VideoClipTime";
    public static final String MSTAR_SET_KEY_REC_SPLIT_TIME_HZ = "LoopingVideo";
    public static final String MSTAR_SET_KEY_LOW_FPS_REC_TIME = "Camera.Menu.Timelapse";
    public static final String MSTAR_SET_KEY_GSR_SENSITIVITY = "Camera.Menu.GSensor";
public static final String MSTAR_SET_KEY_MEDIAMODE = "Camera.Menu.VideoRes";
    public static final String MSTAR_SET_KEY_MEDIAMODE_HZ = "Videores";

    public static final String MSTAR_SET_KEY_AWB_HZ = "AWB";



    public static final String MSTAR_SET_KEY_VOLUME = "Camera.Menu.VoiceSwitch"; // 扬声器音量
    public static final String MSTAR_SET_KEY_AUDIO = "Camera.Menu.RecordWithAudio";
    public static final String MSTAR_SET_KEY_AUDIO_HZ = "SoundRecord";
    public static final String MSTAR_SET_KEY_SOUND_INDICATOR_HZ = "SoundIndicator";
    /**
     * "SD0" equals MSTAR_ENTRIE_FORMAT_EXTERNAL_STORAGE. "format" is the only key under which
     * getTranslateEntrie translates the storage entries.
     */
    public static final String MSTAR_SET_KEY_FORMAT_SD = "SD0";
    public static final String MSTAR_SET_KEY_FORMAT_EMMC = "format";

    /**
     * The trailing ".*" is part of the literal. The switch in getTranslateTitle matches it
     * character for character, not as a pattern.
     */
    public static final String MSTAR_SET_KEY_ABOUT_CAMERA = "Camera.Menu.DevInfo.*"; // 摄像机信息
    public static final String MSTAR_SET_KEY_FLIP_AND_MIRROR = "Camera.Menu.UpsideDown";

    public static final String MSTAR_SET_KEY_USER_SET_MERGE = "UserSetMerge"; // 用户配置合并

    public static final String MSTAR_SET_KEY_VIDEO_TIME_LAPSE = "VideoTimeLapse";



    public static final String MSTAR_SET_IN_UPSIDE_DOWN = "Camera.Menu.InUpsideDown";

    public static final String MSTAR_SET_MOVE_REC = "Camera.Menu.MoveRec"; // 移动检测灵敏度

    public static final String MSTAR_SET_RECMODE = "Camera.Menu.RecMode"; // 停车方式

    public static final String MSTAR_SET_REC_STAMP = "Camera.Menu.RecStamp"; // 视频时间戳的开关

    public static final String MSTAR_SET_VIDEO_OSD_LIST = "Camera.Menu.TimeStampLogoTXT"; // 新OSD 用 List方式显示

    public static final String MSTAR_SET_KEY_ENC_PAYLOAD_TYPE = "Camera.Menu.EncodeType"; // 视频编码格式 h 264 h265

    /**
     * "Parking" is the same text as DEVICE_DIR_PARK, and the LDWS and FCWS values repeat
     * MSTAR_SET_KEY_LDWS and MSTAR_SET_KEY_FCWS.
     */
    public static final String MSTAR_SET_PARKING = "Parking";
    public static final String MSTAR_SET_LDWS = "LDWS";
    public static final String MSTAR_SET_FCWS = "FCWS";
    public static final String MSTAR_SET_GSENSOR_SENSITIVITY = "Gsensor";



    /**
     * These short keys have no dotted counterpart here. Each has its own case in
     * getTranslateTitle.
     */
    public static final String MSTAR_SET_POWER_OFF_DELAY = "PowerOffDelay";
    public static final String MSTAR_SET_LOW_FPS_REC_FPS = "Camera.Menu.Timelapsefps";
    public static final String MSTAR_SET_AUTO_POWER_OFF = "PowerSaving";


    /**
     * The ENTRIE constants are setting values as the device sends them, and they are what
     * getTranslateEntrie switches on. Values not listed here come back from that method as its
     * fallback argument.
     */
    public static final String MSTAR_ENTRIE_TIMELAPSE = "timelapse"; // 低帧率
    public static final String MSTAR_ENTRIE_PARKMONITOR = "parkmonitor"; // 停车监控

    public static final String MSTAR_ENTRIE_1MIN = "1MIN"; // 1MIN
    public static final String MSTAR_ENTRIE_2MIN = "2MIN"; // 2MIN
    public static final String MSTAR_ENTRIE_3MIN = "3MIN"; // 3MIN
    public static final String MSTAR_ENTRIE_5MIN = "5MIN"; // 5MIN
    public static final String MSTAR_ENTRIE_10MIN = "10MIN"; // 10MIN

    public static final String MSTAR_ENTRIE_12H = "12H"; // 12小时
    public static final String MSTAR_ENTRIE_24H = "24H"; // 24小时
    public static final String MSTAR_ENTRIE_48H = "48H"; // 48小时


    /**
     * The switch is case-sensitive, so "ON"/"On" and "OFF"/"Off"/"off" each need their own
     * constant and case label.
     */
    public static final String MSTAR_ENTRIE_ON = "ON";  // 开
    public static final String MSTAR_ENTRIE_OFF = "OFF";  // 关
    public static final String MSTAR_ENTRIE_ON_HZ = "On";  // 开
    public static final String MSTAR_ENTRIE_OFF_HZ = "Off";  // 关
    public static final String MSTAR_ENTRIE_OFF_1 = "off";  // 关

    /**
     * In getTranslateEntrie, LEVEL3, LEVEL4 and LEVEL5 share labels with LEVEL0, LEVEL1 and LEVEL2
     * and with Low, Middle and High. For example, LEVEL4, LEVEL1 and Middle all resolve to the
     * same middle text.
     */
    public static final String MSTAR_ENTRIE_LEVEL5 = "LEVEL5";  // 高
    public static final String MSTAR_ENTRIE_LEVEL4 = "LEVEL4";  // 中
    public static final String MSTAR_ENTRIE_LEVEL3 = "LEVEL3";  // 低


    public static final String MSTAR_ENTRIE_LEVEL0 = "LEVEL0";
    public static final String MSTAR_ENTRIE_LEVEL1 = "LEVEL1";
    public static final String MSTAR_ENTRIE_LEVEL2 = "LEVEL2";
    public static final String MSTAR_ENTRIE_HIGH = "High";
    public static final String MSTAR_ENTRIE_MIDDLE = "Middle";
    public static final String MSTAR_ENTRIE_LOW = "Low";


    /**
     * The three resolution values are shown to the user exactly as written here, with no string
     * resource. AUTO is translated.
     */
    public static final String MSTAR_ENTRIE_AUTO = "AUTO";
    public static final String MSTAR_ENTRIE_1080P30 = "1080P30";
    public static final String MSTAR_ENTRIE_1296P30 = "1296P30";
    public static final String MSTAR_ENTRIE_720P30 = "720P30";

    /**
     * EVN and EVP form mirrored sets of six values, and EV0 sits between them. Each of the
     * thirteen maps to its own string resource.
     */
    public static final String MSTAR_ENTRIE_EVN200 = "EVN200";
    public static final String MSTAR_ENTRIE_EVN167 = "EVN167";
    public static final String MSTAR_ENTRIE_EVN133 = "EVN133";
    public static final String MSTAR_ENTRIE_EVN100 = "EVN100";
    public static final String MSTAR_ENTRIE_EVN067 = "EVN067";
    public static final String MSTAR_ENTRIE_EVN033 = "EVN033";
    public static final String MSTAR_ENTRIE_EVP200 = "EVP200";
    public static final String MSTAR_ENTRIE_EVP167 = "EVP167";
    public static final String MSTAR_ENTRIE_EVP133 = "EVP133";
    public static final String MSTAR_ENTRIE_EVP100 = "EVP100";
    public static final String MSTAR_ENTRIE_EVP067 = "EVP067";
    public static final String MSTAR_ENTRIE_EVP033 = "EVP033";

    public static final String MSTAR_ENTRIE_EV0 = "EV0";

    /**
     * "SD0" also equals MSTAR_SET_KEY_FORMAT_SD, so the same text works both as a key and as a
     * value.
     */
    public static final String MSTAR_ENTRIE_FORMAT_INTERNAL_STORAGE = "EMMC";
    public static final String MSTAR_ENTRIE_FORMAT_EXTERNAL_STORAGE = "SD0";

}
