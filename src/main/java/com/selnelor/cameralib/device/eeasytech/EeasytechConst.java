/*
 * Holds the fixed string keys, string values and int codes used for the eeasytech device: camera
 * and storage tags, folder names, action names, setting keys, setting values and status codes.
 * Every member is a public static final String or int set from a literal, so Java treats each one
 * as a compile-time constant and copies its value into the classes that read it. A changed value
 * therefore takes effect in those classes only after they are recompiled as well. Several names
 * share one value, which matters wherever values are told apart by equals or a string switch.
 */
package com.selnelor.cameralib.device.eeasytech;

/**
 * The class has no instance fields, so its members are read through the class name.
 */
public class EeasytechConst {
  /**
   * Each camera tag joins a lens-count word (single, double, three) to a position word (front,
   * after, inside) with an underscore, which keeps all six values distinct.
   */
  public static final String CAMERA_TAG_SINGLE_FRONT = "single_front";
  public static final String CAMERA_TAG_DOUBLE_FRONT = "double_front";
  public static final String CAMERA_TAG_DOUBLE_AFTER = "double_after";
  public static final String CAMERA_TAG_THREE_FRONT = "three_front";
  public static final String CAMERA_TAG_THREE_INSIDE = "three_inside";
  public static final String CAMERA_TAG_THREE_AFTER = "three_after";


  public static final String STORAGE_TAG_EMMC_INTERNAL = "emmc_internal_storage";
  public static final String STORAGE_TAG_EMMC_SD = "emmc_sd";

  /**
   * DEVICE_DIR_PARK has the same text as FILE_TYPE_TAG_PARK ("park"), and DEVICE_DIR_PHOTO has the
   * same text as FILE_TYPE_TAG_EVENT ("event"); equals cannot tell the two of a pair apart, and
   * one string switch cannot use both as case labels.
   */
  public static final String DEVICE_DIR_NOR = "loop";
  public static final String DEVICE_DIR_PARK = "park";
  public static final String DEVICE_DIR_LOCK = "emr";
  public static final String DEVICE_DIR_PHOTO = "event";

  public static final String FILE_TYPE_TAG_NORMAL = "normal";
  public static final String FILE_TYPE_TAG_PARK = "park";
  public static final String FILE_TYPE_TAG_EVENT = "event";
  public static final String FILE_TYPE_TAG_PHOTO = "photo";

  /**
   * Each rear action is its front or storage action with "rear" inserted before "dir", for example
   * "emmcdir" becomes "emmcreardir".
   */
  public static final String ACTION_FRONT = "dir";
  public static final String ACTION_AFTER = "reardir";
  public static final String ACTION_EMMC_INTERNAL = "emmcdir";
  public static final String ACTION_EMMC_INTERNAL_AFTER = "emmcreardir";
  public static final String ACTION_EMMC_SD = "sddir";
  public static final String ACTION_EMMC_SD_AFTER = "sdreardir";
  public static final String ACTION_INSIDE = "thirddir";

  /**
   * The SSID and CryptoKey keys extend the "Net.WIFI_AP" key with a dot and one more segment.
   */
  public static final String EEASYTECH_SET_KEY_MODIFY_WIFI = "Net.WIFI_AP";
  public static final String EEASYTECH_SET_KEY_MODIFY_WIFI_NAME = "Net.WIFI_AP.SSID";
  public static final String EEASYTECH_SET_KEY_MODIFY_WIFI_PWD = "Net.WIFI_AP.CryptoKey";
  public static final String EEASYTECH_SET_KEY_LOW_FPS_REC_TIME = "park_record_time";
  public static final String EEASYTECH_SET_KEY_REC_SPLIT_TIME = "rec_split_duration";

  // SD卡状态
  public static final int EEASYTECH_SD_STATUS_OK = 0;
  /**
   * No constant in this group has the value 1, so a status of 1 matches none of them. The value 0
   * is also used by REC_OFF and REQUEST_SUCCESS.
   */
  public static final int EEASYTECH_SD_STATUS_NONE = 2;
  public static final int EEASYTECH_SD_STATUS_UNKNOW_ERROR = 3;
  public static final int EEASYTECH_SD_STATUS_FULL = 4;

  /**
   * The two file types occupy separate bits, so OR-ing them gives 0x03 and a single type can be
   * tested with a bitwise AND.
   */
  public static final int FILETYPE_PHOTO = 0x01;
  public static final int FILETYPE_VIDEO = 0x02;

  public static final int REC_OFF = 0;
  public static final int REC_ON = 1;

  /**
   * This key has the same text, "SD0", as EEASYTECH_ENTRIE_FORMAT_EXTERNAL_STORAGE.
   */
  public static final String EEASYTECH_SET_KEY_FORMAT_EMMC = "format";
  public static final String EEASYTECH_SET_KEY_FORMAT_SD = "SD0";

  public static final String EEASYTECH_SET_KEY_AUDIO = "mic";
  public static final String EEASYTECH_SET_VOICE_CONTROL = "voice_control";
  public static final String EEASYTECH_SET_KEY_VOLUME = "speaker";
  public static final String EEASYTECH_SET_SCREEN_STANDBY = "screen_standby";
  public static final String EEASYTECH_SET_VIDEO_FLIP_MIRROR = "video_flip_mirror";
  public static final String EEASYTECH_SET_VIDEO_OSD_LIST = "logo_osd";
  public static final String EEASYTECH_SET_GPS = "gps";

  public static final String EEASYTECH_SET_KEY_LOW_POWER_PROTECT = "low_power_protect";
  public static final String EEASYTECH_SET_KEY_LOW_POWER_PROTECT_1 = "lowbat_protect";
  public static final String EEASYTECH_SET_KEY_ANTIFLICKER = "light_fre";
  public static final String EEASYTECH_SET_KEY_GSR_SENSITIVITY = "gsr_sensitivity";
  public static final String EEASYTECH_SET_KEY_GSR_PARKING = "park_gsr_sensitivity";
  public static final String EEASYTECH_SET_KEY_GSR_PARKING_MONITOR = "parking_monitor";
  public static final String EEASYTECH_SET_REC_STAMP = "osd";
  public static final String EEASYTECH_SET_PARK_MODEL = "parking_mode";
  public static final String EEASYTECH_SET_KEY_LOW_FPS_REC_TIME_1 = "lowfps_rec";
  public static final String EEASYTECH_SET_KEY_RESTORE_FACTORY =
      "reset_to_default";

  public static final String EEASYTECH_SET_SWITCHCAM = "switchcam";
  public static final String EEASYTECH_SET_AUDIO_CHANGE = "audio_change";

  /**
   * On/off is written here as "on"/"off" and below as "0"/"1". Any comparison has to use the form
   * that the particular setting expects.
   */
  public static final String EEASYTECH_ENTRIE_ON = "on";
  public static final String EEASYTECH_ENTRIE_OFF = "off";

  public static final String EEASYTECH_ENTRIE_0 = "0";
  public static final String EEASYTECH_ENTRIE_1 = "1";

  public static final String EEASYTECH_ENTRIE_FRONT = "front";
  public static final String EEASYTECH_ENTRIE_BACK = "back";
  public static final String EEASYTECH_ENTRIE_MIDDLE = "middle";

  public static final String EEASYTECH_ENTRIE_NORMREC = "normrec";
  public static final String EEASYTECH_ENTRIE_TIMELAPSE = "timelapse";

  /**
   * EEASYTECH_SET_KEY_ABOUT_CAMERA keeps the trailing ".*" as part of its literal text.
   */
  public static final String EEASYTECH_SET_KEY_EV = "Camera.Menu.EV";
  public static final String EEASYTECH_SET_KEY_ABOUT_CAMERA =
      "Camera.Menu.DevInfo.*";
  public static final String EEASYTECH_SET_KEY_REC_WITH_SD =
      "Camera.Menu.RecordWithSD";

  public static final String EEASYTECH_SET_KEY_FLIP_AND_MIRROR = "video_flip";
  public static final String EEASYTECH_SET_KEY_MEDIAMODE = "rec_resolution";
  public static final String EEASYTECH_SET_KEY_ENC_PAYLOAD_TYPE = "encodec";

  public static final String EEASYTECH_SET_ADAS = "adas";
  public static final String EEASYTECH_SET_KEY_LOW_FPS_REC = "rec";

  /**
   * This key and EEASYTECH_SET_KEY_LOW_FPS_REC are both "rec". Java interns equal string literals,
   * so the two are even the same object under ==.
   */
  public static final String EEASYTECH_SET_REC = "rec";
  public static final String EEASYTECH_SET_EV = "ev";
  public static final String EEASYTECH_SET_INSIDE_MIRROR = "inside_mirror";

  // 延时摄影
  public static final String EEASYTECH_SET_LOW_FPS_REC_FPS = "timelapse_rate";
  /**
   * The minute entries mix case: "1MIN" to "5MIN" are upper case but "15min" is lower case.
   * String.equals is case-sensitive, so "15MIN" would not match.
   */
  public static final String EEASYTECH_ENTRIE_1MIN = "1MIN";
  public static final String EEASYTECH_ENTRIE_2MIN = "2MIN";
  public static final String EEASYTECH_ENTRIE_3MIN = "3MIN";
  public static final String EEASYTECH_ENTRIE_5MIN = "5MIN";
  public static final String EEASYTECH_ENTRIE_15MIN = "15min";

  /**
   * The hour entries end in "hour", and the entries from 131 hold the same counts ending in "h".
   * For example, "24hour" and "24h" are different strings.
   */
  public static final String EEASYTECH_ENTRIE_1H = "1hour";
  public static final String EEASYTECH_ENTRIE_2H = "2hour";
  public static final String EEASYTECH_ENTRIE_3H = "3hour";
  public static final String EEASYTECH_ENTRIE_4H = "4hour";
  public static final String EEASYTECH_ENTRIE_5H = "5hour";
  public static final String EEASYTECH_ENTRIE_6H = "6hour";
  public static final String EEASYTECH_ENTRIE_7H = "7hour";
  public static final String EEASYTECH_ENTRIE_8H = "8hour";
  public static final String EEASYTECH_ENTRIE_9H = "9hour";
  public static final String EEASYTECH_ENTRIE_10H = "10hour";
  public static final String EEASYTECH_ENTRIE_11H = "11hour";
  public static final String EEASYTECH_ENTRIE_12H = "12hour";
  public static final String EEASYTECH_ENTRIE_24H = "24hour";
  public static final String EEASYTECH_ENTRIE_48H = "48hour";

  public static final String EEASYTECH_ENTRIE_1H_1 = "1h";
  public static final String EEASYTECH_ENTRIE_2H_1 = "2h";
  public static final String EEASYTECH_ENTRIE_3H_1 = "3h";
  public static final String EEASYTECH_ENTRIE_4H_1 = "4h";
  public static final String EEASYTECH_ENTRIE_5H_1 = "5h";
  public static final String EEASYTECH_ENTRIE_6H_1 = "6h";
  public static final String EEASYTECH_ENTRIE_7H_1 = "7h";
  public static final String EEASYTECH_ENTRIE_8H_1 = "8h";
  public static final String EEASYTECH_ENTRIE_9H_1 = "9h";
  public static final String EEASYTECH_ENTRIE_10H_1 = "10h";
  public static final String EEASYTECH_ENTRIE_11H_1 = "11h";
  public static final String EEASYTECH_ENTRIE_12H_1 = "12h";
  public static final String EEASYTECH_ENTRIE_24H_1 = "24h";
  public static final String EEASYTECH_ENTRIE_48H_1 = "48h";

  /**
   * These two values are the storage names "SD0" and "EMMC". The first has the same text as
   * EEASYTECH_SET_KEY_FORMAT_SD.
   */
  public static final String EEASYTECH_ENTRIE_FORMAT_EXTERNAL_STORAGE = "SD0";
  public static final String EEASYTECH_ENTRIE_FORMAT_INTERNAL_STORAGE = "EMMC";


  /**
   * "very high" contains a space, unlike the other level words.
   */
  public static final String EEASYTECH_ENTRIE_HIGH = "high";
  public static final String EEASYTECH_ENTRIE_LOW = "low";
  public static final String EEASYTECH_ENTRIE_VERY_HIGH = "very high";


  public static final int MAX_PARK_COUNT = 1000;

  /**
   * The value 0 is shared with EEASYTECH_SD_STATUS_OK and REC_OFF, so an int on its own does not
   * show which of these it stands for.
   */
  public static final int REQUEST_SUCCESS = 0;
}
