/*
 * Holds the fixed strings used to talk to the device: camera position tags, recording directory
 * names, file type tags, default option lists, request paths, setting keys and the values those
 * settings accept. It declares only constants and no methods, so nothing depends on call order or
 * shared state beyond these values.
 */
package com.selnelor.cameralib.device.hidvr;

public class HiDevConst {
    /** camera tags **/

    public static final String CAMERA_TAG_SINGLE_FRONT = "single_front";//单目 前
    /**
     * Each camera tag pairs with a trio of directory names below, one each for event, normal and
     * photo files.
     */
    public static final String CAMERA_TAG_DOUBLE_FRONT = "double_front";//双目 前
    public static final String CAMERA_TAG_DOUBLE_INSIDE = "int_front";//双目 内
    public static final String CAMERA_TAG_DOUBLE_AFTER = "double_after";//双目 后


    /** camera type directory **/
    public static final String DIR_SINGLE_EVENT = "emr";
    public static final String DIR_SINGLE_NORMAL = "norm";
    public static final String DIR_SINGLE_PHOTO = "photo";

    public static final String DIR_DOUBLE_FRONT_EVENT = "front_emr";
    public static final String DIR_DOUBLE_FRONT_NORMAL = "front_norm";
    public static final String DIR_DOUBLE_FRONT_PHOTO = "front_photo";

    public static final String DIR_DOUBLE_INSIDE_EVENT = "int_emr";
    public static final String DIR_DOUBLE_INSIDE_NORMAL = "int_norm";
    public static final String DIR_DOUBLE_INSIDE_PHOTO = "int_photo";

    public static final String DIR_DOUBLE_AFTER_EVENT = "back_emr";
    public static final String DIR_DOUBLE_AFTER_NORMAL = "back_norm";
    public static final String DIR_DOUBLE_AFTER_PHOTO = "back_photo";


    /**
     * DIR_SINGLE_PHOTO and FILE_TYPE_TAG_PHOTO hold the same text, "photo", so a bare string
     * comparison cannot tell a directory from a file type tag.
     */
    public static final String FILE_TYPE_TAG_NORMAL = "normal";
    public static final String FILE_TYPE_TAG_EVENT = "event";
    public static final String FILE_TYPE_TAG_PHOTO = "photo";


    /** default value lists **/
    public static  final  String AUDIO_VALUES_DEFAULT = "0,1";
    public static  final  String LOW_VOLL_PROTECT_VALUES_DEFAULT = "0,1,2";
    public static  final  String LOW_FPS_REC_VALUES_DEFAULT = "0,1";
    public static  final  String LOW_FPS_REC_TIME_VALUES_DEFAULT = "0,1,2,3";

    /** HiCamera APIs **/
    public static final String HI_SET_KEY_RESTORE_FACTORY = "reset.cgi?";
    public static final String HI_SET_KEY_MODIFY_WIFI = "getwifi.cgi?";
    public static final String HI_SET_KEY_MODIFY_WIFI_PWD = "getwifissid.cgi?";
    public static final String HI_SET_KEY_ABOUT_CAMERA = "getdeviceattr.cgi?";


    /**
     * Key case is not uniform ("devlog", "format" and "Rec_Split_Time" sit beside upper-case
     * keys), so keys must be sent exactly as written here.
     */
    public static final String HI_SET_KEY_LOAD_LOG = "devlog";
    public static final String HI_SET_KEY_MIRROR = "MIRROR";
    public static final String HI_SET_KEY_FLIP = "FLIP";
    public static final String HI_SET_KEY_LOW_POWER_PROTECT = "LOW_POWER_PROTECT";
    public static final String HI_SET_KEY_MD_SENSITIVITY = "MD_SENSITIVITY";
    public static final String HI_SET_KEY_PAR_SUR_VID = "PAR_SUR_VID"; // 停车监控
    public static final String HI_SET_KEY_GSR_SENSITIVITY = "GSR_SENSITIVITY";
    public static final String HI_SET_KEY_FORMAT="format";

    public static final String HI_SET_KEY_VOLUME = "VOLUME";
    public static final String HI_SET_KEY_MEDIAMODE = "MEDIAMODE";
    public static final String HI_SET_KEY_ANTIFLICKER = "ANTIFLICKER";
    public static final String HI_SET_KEY_GSR_PARKING = "GSR_PARKING"; // 撞冲感应
    public static final String HI_SET_KEY_LOW_FPS_REC = "LOW_FPS_REC"; // 快慢录录像
    public static final String HI_SET_KEY_LOW_FPS_REC_TIME="LOW_FPS_REC_TIME";  //快慢录时间
    public static final String HI_SET_KEY_REC_SPLIT_TIME="Rec_Split_Time";
    public static final String HI_SET_KEY_SPEECH = "SPEECH"; // 语音控制
    public static final String HI_SET_KEY_ENC_PAYLOAD_TYPE = "ENC_PAYLOAD_TYPE"; // 视频编码

    public static final String HI_SET_KEY_SCREEN_DORMANT = "SCREEN_DORMANT";   // 息屏

    public static final String HI_SET_KEY_AUDIO = "AUDIO";   // 语音录音设置

    /**
     * Upper-case ON/OFF and lower-case on/off are separate constants because String.equals is
     * case-sensitive, so each setting must use the spelling it expects.
     */
    public static final String HI_ENTRIE_1 = "1";
    public static final String HI_ENTRIE_0 = "0";
    public static final String HI_ENTRIE_ON = "ON";
    public static final String HI_ENTRIE_OFF = "OFF";

    public static final String HI_ENTRIE_CLOSE = "CLOSE";
    public static final String HI_ENTRIE_HIGH = "HIGH";
    public static final String HI_ENTRIE_MIDDLE = "MIDDLE";
    public static final String HI_ENTRIE_OPEN = "OPEN";
    public static final String HI_ENTRIE_LOW = "LOW";

    public static final String HI_ENTRIE_MUTE = "MUTE";
    public static final String HI_ENTRIE_PAR = "PAR";
    public static final String HI_ENTRIE_LPR = "LPR";
    public static final String HI_ENTRIE_NONE = "NONE";

    public static final String HI_ENTRIE_on = "on";
    public static final String HI_ENTRIE_off = "off";

    /**
     * Voltage entries keep one decimal place and a "V" suffix, for example "12.0V" rather than
     * "12V", so matches must use this exact form.
     */
    public static final String HI_ENTRIE_11_8 = "11.8V";
    public static final String HI_ENTRIE_12 = "12.0V";
    public static final String HI_ENTRIE_12_2 = "12.2V";

    public static final String HI_ENTRIE_close = "close";
    public static final String HI_ENTRIE_open = "open";


    /**
     * Duration entries carry their unit as a suffix, MIN for minutes and H for hours, as in
     * "15MIN" and "48H".
     */
    public static final String HI_ENTRIE_1MIN = "1MIN";
    public static final String HI_ENTRIE_3MIN = "3MIN";
    public static final String HI_ENTRIE_5MIN = "5MIN";
    public static final String HI_ENTRIE_15MIN = "15MIN";
    public static final String HI_ENTRIE_12H = "12H";
    public static final String HI_ENTRIE_24H = "24H";
    public static final String HI_ENTRIE_48H = "48H";

}
