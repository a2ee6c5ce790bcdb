/*
 * Holds the string and integer constants used across the program, a few small value holders, and
 * four switch-based lookup functions. The string constants are event names, config keys and
 * work-mode names. Many of them are aliases of one another: different names hold the same text, so
 * code that compares by value treats them as one key. intToConfig and configToInt translate
 * between a parameter index and its config name, while line and lineToString do the same for
 * work-mode names. The holder classes start with empty or negative defaults, so a freshly built
 * instance has no null fields.
 */
package com.prirolix.base.utils;

public class Common {
    public static final String FLIP = "FLIP";
    public static final String ON = "ON";
    public static final String OFF = "OFF";
    public static final String REC = "REC";
    public static final String PHOTO = "PHOTO";
    public static final String PLAYBACK = "PLAYBACK";
    public static final int MASTER_MODE_PLAY = 3;
    public static final String MEDIAMODE = "MEDIAMODE";
    public static final String PDT_PARAM_CHANGE = "PDT_PARAM_CHANGE";
    public static final String MD_MOTIONSTATE_CHANGE = "MD_MOTIONSTATE_CHANGE";
    public static final String GSENSORMNG_COLLISION = "GSENSORMNG_COLLISION";
    public static final String NORM_REC = "NORM_REC";
    /**
     * CGI_PATH is ICGI_PATH ("/cgi-bin") with one more path segment, so changing the base in one
     * constant without the other leaves them out of step.
     */
    public static final String CGI_PATH = "/cgi-bin/hisnet";
    public static final String SVRFUNCRESULT = "SvrFuncResult";
    /**
     * HTTPRESULT is mixed-case "Success" while RESULT below is upper-case "SUCCESS"; String.equals
     * is case-sensitive, so the two never match each other.
     */
    public static final String HTTPRESULT = "Success";
    /**
     * NOTREC, FAILURE and SUCCESS are -2, -1 and 0. Result below starts both its fields at -1, the
     * same value as FAILURE, so an unfilled Result compares equal to a failure.
     */
    public static final int NOTREC = -2;
    public static final int SUCCESS = 0;
    public static final int FAILURE = -1;
    public static final String RESULT = "SUCCESS";
    /**
     * ZERO, ONE and TWO hold digits as text, for comparisons against values kept as strings;
     * "1".equals(ONE) is true, but the int 1 never equals it.
     */
    public static final String ZERO = "0";
    public static final String ONE = "1";
    public static final String TWO = "2";

    public static final String DEV_INFO = "DEV_INFO";

    public static final String ICGI_PATH = "/cgi-bin";

    public static final String DATA_DIRECTORY_NAME_ACTION = "ActionCam";
    public static final String DATA_DIRECTORY_NAME_DASH = "Waycam";
    public static final String DATA_DIRECTORY_NAME_VR = "VRCam";

    public static final String STORAGEMNG_MOUNTED = "STORAGEMNG_MOUNTED";
    public static final String STORAGEMNG_MOUNT_FAILED = "STORAGEMNG_MOUNT_FAILED";
    public static final String STORAGEMNG_FS_CHECKING = "STORAGEMNG_FS_CHECKING";
    public static final String STORAGEMNG_FS_CHECK_FAILED = "STORAGEMNG_FS_CHECK_FAILED";
    public static final String STORAGEMNG_DEV_CONNECTING = "STORAGEMNG_DEV_CONNECTING";
    public static final String STORAGEMNG_DEV_UNPLUGED = "STORAGEMNG_DEV_UNPLUGED";
    public static final String STORAGEMNG_FS_EXCEPTION = "STORAGEMNG_FS_EXCEPTION";
    public static final String STORAGEMNG_DEV_ERROR = "STORAGEMNG_DEV_ERROR";

    public static final String SDPROMPT_AVAILABLE = "SDPROMPT_AVAILABLE";
    public static final String SDPROMPT_OUT = "SDPROMPT_OUT";
    public static final String SDPROMPT_PROTOCOL_ERROR = "SDPROMPT_PROTOCOL_ERROR";
    public static final String SDPROMPT_FORMAT_FAILED = "SDPROMPT_FORMAT_FAILED";
    public static final String SDPROMPT_NEED_FORMAT = "SDPROMPT_NEED_FORMAT";
    public static final String SDPROMPT_FORMAT_ING = "SDPROMPT_FORMAT_ING";
    public static final String SDPROMPT_DAMAGED_CHANGE = "SDPROMPT_DAMAGED_CHANGE";
    public static final String SDPROMPT_SPEED_LOW = "SDPROMPT_SPEED_LOW";
    public static final String SDPROMPT_ERROR_PLUG = "SDPROMPT_ERROR_PLUG";
    public static final String SDPROMPT_PREPARING = "SDPROMPT_PREPARING";
    public static final String SDPROMPT_BUTT = "SDPROMPT_BUTT";
    public static final String START_PREVIEW = "START_PREVIEW";
    public static final String STOP_PREVIEW = "STOP_PREVIEW";

    public static final String STATEMNG_CONNECT = "STATEMNG_CONNECT";
    public static final String STATEMNG_EMR_BEGIN = "STATEMNG_EMR_BEGIN";
    public static final String STATEMNG_EMR_END = "STATEMNG_EMR_END";
    public static final String STATEMNG_LIVE_SWITCH = "STATEMNG_LIVE_SWITCH";
    public static final String STATEMNG_POWEROFF = "STATEMNG_POWEROFF";
    public static final String STATEMNG_SD_AVAILABLE = "STATEMNG_SD_AVAILABLE";
    public static final String STATEMNG_SD_FORMAT = "STATEMNG_SD_FORMAT";
    public static final String STATEMNG_SD_UNAVAILABLE = "STATEMNG_SD_UNAVAILABLE";
    public static final String STATEMNG_SETTING = "STATEMNG_SETTING";
    public static final String STATEMNG_START = "STATEMNG_START";
    public static final String STATEMNG_STOP = "STATEMNG_STOP";
    public static final String STATEMNG_SWITCH_WORKMODE = "STATEMNG_SWITCH_WORKMODE";
    public static final String STATEMNG_TRIGGER = "STATEMNG_TRIGGER";
    public static final String STATEMNG_VO_SWITCH = "STATEMNG_VO_SWITCH";

    /**
     * The channel and storage error codes share the high digits 0xa301800 and differ only in the
     * last hex digit, 0 through a. Because the top bit is set, each is a negative int, as the
     * trailing comments show, and a value widened to long without sign extension would not equal
     * them.
     */
    public static final int ERR_STOP_CHANNEL_FAIL = 0xa3018009;    //-1560182775
    public static final int ERR_START_CHANNEL_FAIL = 0xa3018008;    //-1560182776
    public static final int ERR_SNAPSHOT_PRARM_ERROR = 0xa301800a;    //-1560182774
    public static final int ERR_GET_CHANNEL_STATE_FAIL = 0xa3018006;    //-1560182778
    public static final int ERR_CHANNEL_BUSY = 0xa3018007;    //-1560182777
    public static final int ERR_SANPSHOT_NO_SPACE = 0xa3018005;    //-1560182779
    public static final int ERR_LOOP_NO_SPACE = 0xa3018004;    //-1560182780
    public static final int ERR_RECORD_NO_SPACE = 0xa3018003;    //-1560182781
    public static final int ERR_SD_ERROR = 0xa3018002;    //-1560182782
    public static final int ERR_SD_FULL = 0xa3018001;    //-1560182783
    public static final int ERR_NO_SD = 0xa3018000;        //-1560182784

    /**
     * ERR_RECORD_SPACE_FULL has a different prefix from the group above, so a range test from
     * 0xa3018000 to 0xa301800a does not include it.
     */
    public static final int ERR_RECORD_SPACE_FULL = 0xa0008001;    //-1610579967

    /**
     * ENCRYPTION_FAILED (-3) and RTN_ERROR (-2222) lie outside the 0, -1 and -2 result codes
     * above, so a switch covering only SUCCESS, FAILURE and NOTREC sends them to its default
     * branch.
     */
    public static final int ENCRYPTION_FAILED = -3;    //调用加密函数失败
    public static final int RTN_ERROR = -2222;    //程序出错

    // 配置文件命令字
    public static final String ENC_PAYLOAD_TYPE = "ENC_PAYLOAD_TYPE";
    public static final String GSR_PARKING = "GSR_PARKING";
    public static final String GSR_SENSITIVITY = "GSR_SENSITIVITY";
    public static final String AUDIO = "AUDIO";
    public static final String VOLUME = "VOLUME";
    public static final String OSD = "OSD";
    public static final String CONFIG_COMM_LOW_VOLL_PROTECT = "LOW_POWER_PROTECT";
    public static final String SCREEN_DORMANT = "SCREEN_DORMANT";
    public static final String KEYTONE = "KEYTONE";
    /**
     * PHOTO_SIZE is lower-case "photo_resolution", unlike the upper-case keys around it, and holds
     * the same text as KEY_PHOTO_RESOLUTION.
     */
    public static final String PHOTO_SIZE = "photo_resolution";
    /**
     * CONFIG_COMM_SCREEN_DORMANT, SCREEN_DORMANT and KEY_SCREEN_DORMANT all hold "SCREEN_DORMANT".
     * Likewise, CONFIG_COMM_LOW_VOLL_PROTECT and KEY_LOW_VOLL_PROTECT both hold
     * "LOW_POWER_PROTECT".
     */
    public static final String CONFIG_COMM_SCREEN_DORMANT = "SCREEN_DORMANT";
    public static final String CONFIG_COMM_VOLUME = "VOLUME";
    /**
     * CONFIG_VIDEO_ENCODE_TYPE, ENC_PAYLOAD_TYPE and KEY_VIDEO_CODEC share one value, which is
     * also the name intToConfig returns for index 10.
     */
    public static final String CONFIG_VIDEO_ENCODE_TYPE = "ENC_PAYLOAD_TYPE";
    /**
     * CONFIG_VIDEO_VIDEO_RESOLUTION, MEDIAMODE and KEY_VIDEO_RESOLUTION are the same string, which
     * intToConfig returns for index 0 and configToInt maps back to 0.
     */
    public static final String CONFIG_VIDEO_VIDEO_RESOLUTION = "MEDIAMODE";
    public static final String WIFI_AP = "WIFI_AP";

    //预览模式
    public static final String PREVIEW_CAMID = "PREVIEW_CAMID";
    public static final String SENSOR_117 = "117";
    public static final String UVC = "UVC";
    public static final String SCREEN_BRIGHTNESS = "SCREEN_BRIGHTNESS";
    public static final String LDC = "LDC";

    //视频设置工作模式
    public static final String KEY_WORK_MODE = "work_mode";
    public static final String KEY_FORMAT_SD_CARD = "format_sd_card";
    /**
     * KEY_LAPSE_INTERVAL equals the name intToConfig returns for index 1, so
     * configToInt(KEY_LAPSE_INTERVAL) gives 1.
     */
    public static final String KEY_LAPSE_INTERVAL = "LAPSE_INTERVAL";
    public static final String KEY_KEY_TONE = "KEYTONE";
    public static final String KEY_MIRROR = "MIRROR";
    public static final String KEY_CONNECT_HELP = "connected_help";
    public static final String KEY_AUDIO_CODEC = "AUDIO";
    public static final String KEY_BACK_REC = "BACK_REC";
    public static final String KEY_PHOTO_RESOLUTION = "photo_resolution";
    public static final String KEY_SPLIT_TIME = "Rec_Split_Time";
    public static final String KEY_USER_FEEDBACK = "user_feedback";
    public static final String USB_STORAGE = "USB_STORAGE";
    public static final String KEY_SOUND_PROMPT = "sound_prompt";
    public static final String KEY_DEBUG_MODEL = "debug_model";
    public static final String KEY_VIDEO_VOLUME = "VOLUME";
    public static final String KEY_ANTI_FLICKER = "ANTIFLICKER";
    public static final String KEY_MD_SENSITIVITY = "MD_SENSITIVITY";
    public static final String KEY_BOOT_SOUND = "BOOTSOUND";
    public static final String KEY_VIDEO_RESOLUTION = "MEDIAMODE";
    public static final String KEY_LOW_VOLL_PROTECT = "LOW_POWER_PROTECT";
    public static final String KEY_GPS_MODEL = "gps_model_list";
    public static final String KEY_GPS_MODEL_SWITCH = "gps_model_switch";
    public static final String KEY_MODIFY_PWD = "modify_pwd";
    public static final String KEY_MODIFY_DV_NAME = "modify_dv_name";
    public static final String KEY_MODIFY_NAME = "modify_name";
    public static final String KEY_DELETE_ALL_FILES = "delete_all_files";
    public static final String KEY_SETTING = "settings";
    public static final String KEY_RESTORE_SETTINGS = "restore_settings";
    public static final String KEY_SELECT_CAMID = "cam_id";
    public static final String KEY_EV = "ev";
    public static final String KEY_LANGUAGE = "language";
    public static final String KEY_PREVIEW_PIP = "PreviewPIP";
    public static final String KEY_ABOUT_APP = "about_app";
    public static final String KEY_ABOUT_CAMERA = "about_camera";
    public static final String KEY_SCREEN_DORMANT = "SCREEN_DORMANT";
    public static final String KEY_FORMAT_SD_CARD_EMMMC = "format_sd_card_emmc";
    public static final String KEY_GSR_PARKING = "GSR_PARKING";
    public static final String KEY_GSR_SENSITIVITY = "GSR_SENSITIVITY";
    public static final String KEY_SCREEN_BRIGHTNESS = "SCREEN_BRIGHTNESS";
    public static final String KEY_SET_DATETIME = "set_datetime";
    public static final String KEY_VIDEO_CODEC = "ENC_PAYLOAD_TYPE";
    // 录像模式
    public static final String WORK_MODE_VIDEO_NORMAL = "NORM_REC";// 标准录像
    public static final String WORK_MODE_VIDEO_PHOTO = "RECSNAP";// 录像抓拍
    public static final String WORK_MODE_VIDEO_LOOP = "LOOP_REC";// 循环录像
    public static final String WORK_MODE_VIDEO_TIMELAPSE = "LPSE_REC";// 延时摄影
    public static final String WORK_MODE_VIDEO_SLOW = "SLOW_REC";// 慢速录像
    /**
     * KEY_LOW_FPS_REC_TIME and CONFIG_COMM_LOW_FPS_RES_TIME hold the same value, so either name
     * works as the key.
     */
    public static final String KEY_LOW_FPS_REC = "LOW_FPS_REC";
    public static final String KEY_LOW_FPS_REC_TIME = "LOW_FPS_REC_TIME";
    public static final String KEY_LOW_FPS_REC_FPS = "LOW_FPS_REC_FPS";
    public static final String CONFIG_COMM_LOW_FPS_RES_TIME = "LOW_FPS_REC_TIME";
    public static final String BACK_REC = "BACK_REC";

    // 拍照模式
    public static final String WORK_MODE_PHOTO_SINGLE = "SING_PHOTO";// 单拍
    public static final String WORK_MODE_PHOTO_TIMER = "DLAY_PHOTO";// 定时拍摄
    public static final String WORK_MODE_MULTI_BURST = "BURST";// 连拍
    public static final String WORK_MODE_MULTI_TIMELAPSE = "LPSE_PHOTO";// 延时摄影

    // 工作状态
    public static final String WORK_STATE_IDLE = "WORK_STATE_IDLE";
    public static final String KEY_VIDEO_TYPE = "REC_TYPE";

    public static final String KEY_DECODE_MODEL = "decode_model";
    public static final String KEY_RECORD_WITH_SD = "record_with_sd";
    public static final String KEY_PREVIEW_VIDEO = "preview_video";
    public static final String KEY_OFFLINE_MAP_GOOGLE = "offline_map_google";
    public static final String KEY_OFFLINE_MAP_GAUD = "offline_map_gaud";
    public static final String KEY_DOWNLOAD_VIDEO = "download_video";
    public static final String KEY_REC_SETTING = "rec_setting";
    //设置相关
    public static final String KEY_VIDEO_FLIP = "FLIP";
    public static final String KEY_VIDEO_OSD = "OSD";
    public static final String KEY_VIDEO_OSD_LIST = "VIDEO_OSD";
    public static final String KEY_MIRROR_AND_FLIP = "MIRROR_AND_FLIP";
    public static final String KEY_VIDEO_MODE = "VIDEOMODE";
    public static final String KEY_VIDEO_LDC = "LDC";
    public static final String KEY_PIP_STYLE = "pip_style";
    public static final String KEY_VIDEO_WDR = "WDR";

    /**
     * The constructor sets every WifiInfo field to "", so a caller can call String methods on an
     * unfilled instance without a NullPointerException.
     */
    public static class WifiInfo {
        public String wifissid;
        public String enablewifi;
        public String wifichannel;
        public String links;

        public WifiInfo() {
            enablewifi = "";
            wifichannel = "";
            links = "";
            wifissid = "";
        }
    }

    /**
     * BatteryInfo starts at capactiy 0 with both flags false; nothing distinguishes that default
     * from a real reading of an empty, unplugged battery.
     */
    public static class BatteryInfo {
        public int capactiy;
        public boolean bCharging;
        public boolean bAC;

        public BatteryInfo() {
            capactiy = 0;
            bCharging = false;
            bAC = false;
        }
    }

    /**
     * All three WorkState fields start as "". Passing an unset workmode to line returns -1,
     * because "" matches none of its cases.
     */
    public static class WorkState {
        public String workmode;
        public String running;
        public String emrrecord;

        public WorkState() {
            workmode = "";
            running = "";
            emrrecord = "";
        }
    }

    /**
     * Until something assigns returnCode, a Result compares equal to FAILURE (-1); only setting it
     * to 0 makes it equal SUCCESS.
     */
    public static class Result {
        public int returnCode;
        public int errorCode;

        public Result() {
            returnCode = -1;
            errorCode = -1;
        }
    }

    /**
     * Maps a parameter index from 0 to 12 to its config name through a switch. Any other index,
     * including a negative one, leaves paramStr as "" and returns it. Example: 7 gives
     * "PROTUNE_ISO", and configToInt("PROTUNE_ISO") gives 7 back, so the two functions are
     * inverses over 0 to 12.
     */
    public static String intToConfig(int param) {
        String paramStr = "";
        switch (param) {
            case 0:
                paramStr = "MEDIAMODE";
                break;
            case 1:
                paramStr = "LAPSE_INTERVAL";
                break;
            case 2:
                paramStr = "LOOP_TYPE";
                break;
            case 3:
                paramStr = "DELAY_TIME";
                break;
            case 4:
                paramStr = "PHOTO_SCENE";
                break;
            case 5:
                paramStr = "BURST_TYPE";
                break;
            case 6:
                paramStr = "PROTUNE_EXP_TIME";//曝光时间
                break;
            case 7:
                paramStr = "PROTUNE_ISO";//ISO
                break;
            case 8:
                paramStr = "PROTUNE_WB";//白平衡
                break;
            case 9:
                paramStr = "PHOTO_OUTPUT_FMT";//照片输出格式
                break;
            case 10:
                paramStr = "ENC_PAYLOAD_TYPE";//格式
                break;
            case 11:
                paramStr = "PROTUNE_EXP_EV";//曝光补偿

                break;
            case 12:
                paramStr = "PROTUNE_METRY";//测光

                break;
            default:
                break;
        }
        return paramStr;
    }

    /**
     * Reverse of intToConfig. It matches the exact, case-sensitive name and returns -1 for
     * anything else, including "". A null argument throws NullPointerException, because a Java
     * switch on a String dereferences it. Example: "ENC_PAYLOAD_TYPE" gives 10, while
     * "enc_payload_type" gives -1.
     */
    public static int configToInt(String param) {
        int paramInt = -1;
        switch (param) {
            case "MEDIAMODE":
                paramInt = 0;
                break;
            case "LAPSE_INTERVAL":
                paramInt = 1;
                break;
            case "LOOP_TYPE":
                paramInt = 2;
                break;
            case "DELAY_TIME":
                paramInt = 3;
                break;
            case "PHOTO_SCENE":
                paramInt = 4;
                break;
            case "BURST_TYPE":
                paramInt = 5;
                break;
            case "PROTUNE_EXP_TIME":////曝光时间
                paramInt = 6;
                break;
            case "PROTUNE_ISO":////ISO
                paramInt = 7;
                break;
            case "PROTUNE_WB":////白平衡
                paramInt = 8;
                break;
            case "PHOTO_OUTPUT_FMT":
                paramInt = 9;
                break;
            case "ENC_PAYLOAD_TYPE":////编码类型
                paramInt = 10;
                break;
            case "PROTUNE_EXP_EV":////曝光补偿
                paramInt = 11;
                break;
            case "PROTUNE_METRY":////测光
                paramInt = 12;
                break;
            default:
                break;
        }
        return paramInt;
    }

    /**
     * Converts a work-mode string to a code grouped by tens: 0 and 1 for SING_PHOTO and
     * DLAY_PHOTO, 10 and 11 for BURST and LPSE_PHOTO, and 20 to 24 for the four *_REC names and
     * RECSNAP. Unknown names return -1, and null throws NullPointerException as in configToInt.
     * Example: "LOOP_REC" gives 21.
     */
    public static int line(String ms) {
        switch (ms) {
            case "SING_PHOTO":
                return 0;
            case "DLAY_PHOTO":
                return 1;
            case "BURST":
                return 10;
            case "LPSE_PHOTO":
                return 11;
            case "NORM_REC":
                return 20;
            case "LOOP_REC":
                return 21;
            case "LPSE_REC":
                return 22;
            case "RECSNAP":
                return 23;
            case "SLOW_REC":
                return 24;
            default:
                return -1;
        }
    }

    /**
     * Inverse of line for the nine codes it produces. Any other number returns "", including 2 or
     * 12 in the gaps between groups, and line maps "" to -1, so converting an unknown code there
     * and back ends at -1.
     */
    public static String lineToString(int line) {
        switch (line) {
            case 0:
                return "SING_PHOTO";
            case 1:
                return "DLAY_PHOTO";
            case 10:
                return "BURST";
            case 11:
                return "LPSE_PHOTO";
            case 20:
                return "NORM_REC";
            case 21:
                return "LOOP_REC";
            case 22:
                return "LPSE_REC";
            case 23:
                return "RECSNAP";
            case 24:
                return "SLOW_REC";
            default:
                return "";
        }
    }


}
