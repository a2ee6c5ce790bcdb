/*
 * Stores and reads the app's persisted settings, such as last-connected device details, preview
 * and playback modes, cache sizes, Wi-Fi auto-connect, GPS and debug options, all in one private
 * SharedPreferences file. Each setting pairs a key constant with a typed getter and setter that
 * delegate to getData and saveData. Those two choose the SharedPreferences get or put call from
 * the runtime class of the default or value. A getter returns its default until the matching
 * setter has stored something. A few defaults are computed on each call from the locale, the
 * target SDK and the OEM configuration in GlobalOem.oem. Each key must be written with the same
 * boxed type as its getter's default, or the read fails.
 */
package com.selnelor.cameralib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.selnelor.cameralib.oem.GlobalOem;
import com.prirolix.base.utils.Utils;

import java.util.Objects;

public class SharedPreferencesUtil {
    /**
     * 存SharedPreferences 的文件名称
     */
    private final static String FILE_NAME = "save_file_name";
    /**
     * 锁定屏幕是否支持声音
     */
    public final static String BLACK_SCREEN_WITH_SOUND = "black_screen_with_sound";
    /**
     * 自动测试模式,0关闭,1老版本,2goke,3eeasytech
     */
    private final static String AUTO_TEST_MODEL = "auto_test_model_int";
    /**
     * The four AUTO_TEST_MODEL_* values are the only codes defined for the int stored under
     * AUTO_TEST_MODEL. getAutoTestModel falls back to AUTO_TEST_MODEL_CLOSE (0) when nothing has
     * been saved.
     */
    public final static int AUTO_TEST_MODEL_CLOSE = 0;
    public final static int AUTO_TEST_MODEL_OLD_VERSION = 1;
    public final static int AUTO_TEST_MODEL_GOKE = 2;
    public final static int AUTO_TEST_MODEL_EEASYTECH = 3;
    /**
     * 是否支持adas
     */
    public final static String IS_SUPPORT_ADAS = "is_support_adas";
    /**
     * adas画布大小
     */
    public final static String ADAS_CANVAS_WIDTH = "adas_canvas_width";
    /**
     * Width and height are separate int keys, and their getters fall back to 1024 and 576
     * independently, so saving only one leaves the other at its default.
     */
    public final static String ADAS_CANVAS_HEIGHT = "adas_canvas_height";
    /**
     * 上次退出APP的时间
     */
    private final static String LAST_EXIT_APP_TIME = "last_exit_app_time";
    /**
     * Read and written as a Long, like LAST_EXIT_APP_TIME. Storing an Integer here would make
     * getLastConnectTime fail with the ClassCastException that SharedPreferences raises on a type
     * mismatch.
     */
    private final static String LAST_CONNECT_TIME = "last_connect_time";
    /**
     * 上次连接的设备信息
     */
    private final static String LOCAL_DEV_VERSION = "local_dev_version";
    /**
     * Holds an int, while the neighbouring LOCAL_DEV_* keys hold Strings.
     */
    private final static String LOCAL_DEV_VERSION_CODE = "local_dev_version_code";
    private final static String LOCAL_DEV_SSID = "local_dev_ssid";
    private final static String LOCAL_DEV_IP = "local_dev_ip";
    private final static String LOCAL_DEV_PACKAGE_NAME = "local_dev_package";
    private final static String LOCAL_DEV_PRODUCT = "local_dev_product";


    /**
     * These two keys are public, so other code may pass them straight to getData or saveData.
     * Those calls must use String values to match getLocalDevModel and getLocalDevProtocol.
     */
    public final static String LAST_LOCAL_MODEL = "last_local_model";
    public final static String LAST_LOCAL_PROTOCOL = "last_local_protocol";
    /**
     * 实时预览模式
     * 0:高缓冲
     * 1:低延时
     */
    private final static String PREVIEW_MODEL = "preview_model";
    /**
     * Codes for PREVIEW_MODEL. getPreviewModel falls back to 1, which is PROVIEW_MODEL_LOW_DELAY,
     * before any value is saved.
     */
    public final static int PROVIEW_MODEL_HIGH_CACHE = 0;
    public final static int PROVIEW_MODEL_LOW_DELAY = 1;
    /**
     * 回看内容
     */
    private final static String PLACK_BACK_MODEL = "play_back_model";
    /**
     * A separate key from PLACK_BACK_MODEL, so the two playback settings are saved and read
     * independently.
     */
    private final static String PLACK_BACK_MODEL_LOCAL = "play_back_model_local";
    public final static String MAP_CONTENT_MODEL = "map_content_model";
    /**
     * 启用gps
     */
    public final static String GPS_MODEL = "gps_model";
    /**
     * 是否设置过gps
     */
    public final static String HAS_SET_GPS_MODEL = "has_Set_gps_model";
    /**
     * 网速显示
     */
    public final static String SHOW_NETWORK_SPEED = "show_network_speed";
    /**
     * 是否显示gps悬浮窗口
     */
    public final static String IS_SHOW_GPS_VIEW = "is_show_gps_view";
    /**
     * 地图选择
     */
    public final static String MAP_SELECT = "map_select";
    /**
     * wifi连接类型
     * 1.系统设置界面连接
     * 3.自动连接
     */
    public final static String WIFI_CONNECT_TYPE = "wifi_connect_type";
    /**
     * getWifiConnectType chooses one of these two codes as its fallback when nothing has been
     * saved.
     */
    public final static int WIFI_CONNECT_TYPE_GO_SYSTEM = 1;
    public final static int WIFI_CONNECT_TYPE_AUTO_SDK_28 = 3;
    /**
     * rssi自动连接强度值
     */
    private final static String RSSI_VALUE = "rssi_value";
    /**
     * 是否显示rssi
     */
    private final static String IS_SHOW_RSSI = "is_show_rssi";
    /**
     * 测试通过后自动退出
     */
    private final static String IS_TEST_PASS_AUTO_EXIT = "is_test_pass_auto_exit";
    /**
     * 自动连接强度功能开关（默认是关闭的）
     */
    private final static String IS_RSSI_AUTO_CONNECT = "is_rssi_auto_connect";
    /**
     * 自动指定wifi连接功能开关（默认是关闭的）
     */
    private final static String IS_WIFINAME_AUTO_CONNECT = "is_wifiname_auto_connect";
    /**
     * 自动指定wifi的名字
     */
    private final static String WIFINAME_FOR_AUTO_CONNECT = "wifiname_for_auto_connect";
    /**
     * 解码模式
     */
    private final static String DECODE_MODEL = "decode_model";
    /**
     * 升级配置
     */
    private final static String DEV_UPGRADE_START_TIME = "dev_upgrade_start_time_1";
    /**
     * 还原配置
     */
    private final static String DEV_RESTORE_START_TIME = "dev_restore_start_time";
    /**
     * 指定显示的设备类型
     */
    public final static String CURRENT_DEVICE = "current_device";
    /**
     * Like the other DEBUG_ITEM_* keys, this is public and holds an int. getSmallFrame falls back
     * to 2.
     */
    public final static String DEBUG_ITEM_SMALL_FRAME = "debug_item_small_frame";
    /**
     * 是否获取GPS信息
     */
    public final static String DEBUG_ITEM_GPS_RSSI = "debug_item_gps_rssi";
    /**
     * THM图片获取方式
     */
    public final static String DEBUG_ITEM_THM_GET_TYPE = "debug_item_thm_get_type";
    /**
     * 存放局域网设备列表
     */
    private final static String LOCAL_DEVICE_LIST = "local_device_list";
    /**
     * 存放订阅服务密码
     */
    private final static String LOCAL_DEVICE_LIST_PWD = "local_device_list_pwd";
    /**
     * 存放过滤的订阅服务
     */
    private final static String LOCAL_DEVICE_LIST_FILTER = "local_device_list_filter";
    /**
     * 同意接受协议
     */
    private final static String IS_AGREE_XIEYI = "is_agree_xieyi";
    /**
     * 是否默认不再提醒
     */
    private final static String NO_LONGER_PROMPT = "no_longer_prompt";
    /**
     * 升级或恢复出厂设置，设备等待时间
     */
    public final static String DEV_UPGRADE_DIALOG_INFO = "dev_upgrade_dialog_info";
    /**
     * 记录推流准备类型
     */
    private final static String PRE_MODEL = "pre_model";
    /**
     * 上次缓存幻灯片路径
     */
    private final static String SLIDES_CACHE = "slides_cache";
    /**
     * 是否为双摄像头
     */
    private final static String IS_DOUBLE_CAMERA = "is_double_camera";
    /**
     * 是否为emmc摄像头
     */
    private final static String IS_EMMC_CAMERA = "is_emmc_camera";
    /**
     * 是否显示hud
     */
    private final static String IS_SHOW_HUD = "is_show_hud";
    /**
     * 是否开启点触效果
     */
    public final static String SET_ITEM_TRANSLATION = "set_item_translation";
    /**
     * 存放自动下载设备信息
     */
    public final static String AUTO_DOWNLOAD_DEV_INFO = "auto_download_dev_info";
    /**
     * 直播缓存
     */
    private final static String LIVE_CACHE = "live_cache";
    /**
     * 文件缓存
     */
    private final static String FILE_CACHE = "file_cache";
    /**
     * 网络缓存
     */
    private final static String NETWORK_CACHE = "network_cache";
    /**
     * 设备Wifi前缀
     */
    private final static String WIFI_HEAD_LIST = "wifi_head_list";
    /**
     * 默认设备 wifi 前缀,多个设备之间用`,`隔开
     */
    public static final String DEFAULT_WIFI_LIST = "fvDvr,HiDvr,HimDvr";
    /**
     * 设备类型
     */
    public final static String DEVICE_TYPE = "device_type";
    /**
     * Public key for a String value. getLocalWifiAddList falls back to an empty string.
     */
    public static final String LOCAL_WIFI_ADD_LIST ="local_wifi_add_list";
    public static Boolean getNoLongerPrompt(Context cxt) {
        // The default is true, so this returns true until setNoLongerPrompt has stored a value.
        return (Boolean) getData(cxt, NO_LONGER_PROMPT, true);
    }

    public static void setNoLongerPrompt(Context cxt, Boolean isNoLongerPrompt) {
        // A null Boolean leaves the stored flag unchanged, because saveData returns before opening
        // the editor.
        saveData(cxt, NO_LONGER_PROMPT, isNoLongerPrompt);
    }
    /********************局域网设备信息记录****************************************************/
    public static String getLocalDevice(Context cxt) {
        // An empty string is the fallback, so a caller cannot tell a never-saved list from one
        // saved as empty.
        return (String) getData(cxt, LOCAL_DEVICE_LIST, "");
    }

    public static void setLocalDevice(Context cxt, String local_dev) {
        // Passing null keeps the previous value, because saveData ignores null. Save an empty
        // string to clear it.
        saveData(cxt, LOCAL_DEVICE_LIST, local_dev);
    }
    public static String getLocalDevicePwd(Context cxt) {
        return (String) getData(cxt, LOCAL_DEVICE_LIST_PWD, "");
    }

    public static void setLocalDevicePwd(Context cxt, String filter) {
        saveData(cxt, LOCAL_DEVICE_LIST_PWD, filter);
    }

    public static String getLocalDeviceFilter(Context cxt) {
        return (String) getData(cxt, LOCAL_DEVICE_LIST_FILTER, "");
    }

    public static void setLocalDeviceFilter(Context cxt, String filter) {
        saveData(cxt, LOCAL_DEVICE_LIST_FILTER, filter);
    }

    /**********************预览模式****************************************************/
    public static Integer getPreviewModel(Context cxt) {
        // The fallback 1 is PROVIEW_MODEL_LOW_DELAY; a saved 0 selects PROVIEW_MODEL_HIGH_CACHE.
        return (Integer) getData(cxt, PREVIEW_MODEL, 1);
    }

    public static void setPreviewModel(Context cxt, Integer model) {
        saveData(cxt, PREVIEW_MODEL, model);
    }

    /**********************记录上次退出缓存APP的Time****************************************************/
    public static Long getLastExitAppTime(Context cxt) {
        // The 0L literal is boxed to Long, so getData takes the getLong branch. Passing a plain 0
        // would pick getInt and throw against a stored long.
        return (Long) getData(cxt, LAST_EXIT_APP_TIME, 0L);
    }

    public static void setLastExitAppTime(Context cxt, Long time) {
        // The parameter is a Long, so saveData stores it with putLong, which matches the getter's
        // read.
        saveData(cxt, LAST_EXIT_APP_TIME, time);
    }

    /**********************记录上次连接的时间****************************************************/
    public static Long getLastConnectTime(Context cxt) {
        return (Long) getData(cxt, LAST_CONNECT_TIME, 0L);
    }

    public static void setLastConnectTime(Context cxt, Long time) {
        saveData(cxt, LAST_CONNECT_TIME, time);
    }

    /**********************记录上次连接的版本****************************************************/
    public static String getLocalDevVersion(Context cxt) {
        return (String) getData(cxt, LOCAL_DEV_VERSION, "");
    }

    public static void setLocalDevVersion(Context cxt, String version) {
        saveData(cxt, LOCAL_DEV_VERSION, version);
    }

    public static String getLocalDevSSID(Context cxt) {
        // Falls back to a fixed non-empty SSID string rather than an empty one, so a caller gets a
        // usable name before the first save.
        return (String) getData(cxt, LOCAL_DEV_SSID, "HiDvr");
    }

    public static void setLocalDevSSID(Context cxt, String version) {
        saveData(cxt, LOCAL_DEV_SSID, version);
    }

    public static String getLocalDevIP(Context cxt) {
        // Falls back to a fixed IP string when no device IP has been saved.
        return (String) getData(cxt, LOCAL_DEV_IP, "192.168.0.1");
    }

    public static void setLocalDevIP(Context cxt, String version) {
        saveData(cxt, LOCAL_DEV_IP, version);
    }

    public static String getLocalDevPackageName(Context cxt) {
        return (String) getData(cxt, LOCAL_DEV_PACKAGE_NAME, "");
    }

    public static void setLocalDevPackageName(Context cxt, String version) {
        saveData(cxt, LOCAL_DEV_PACKAGE_NAME, version);
    }

    public static String getLocalProduct(Context cxt) {
        // The getter and setter names differ (getLocalProduct and setLocalDevProduct) but both use
        // LOCAL_DEV_PRODUCT. The fallback is "general".
        return (String) getData(cxt, LOCAL_DEV_PRODUCT, "general");
    }

    public static void setLocalDevProduct(Context cxt, String product) {
        saveData(cxt, LOCAL_DEV_PRODUCT, product);
    }

    public static Integer getLocalDevVersionCode(Context cxt) {
        // The fallback 0 is an Integer, so the version code must also be saved as an Integer,
        // which setLocalDevVersionCode's parameter type ensures.
        return (Integer) getData(cxt, LOCAL_DEV_VERSION_CODE, 0);
    }

    public static void setLocalDevVersionCode(Context cxt, Integer code) {
        saveData(cxt, LOCAL_DEV_VERSION_CODE, code);
    }


    /********************回看模式*****************************************************************/
    public static Integer getPlayBackModel(Context cxt, int defaultValue) {
        // The caller supplies the fallback, so two callers with different defaults can read
        // different values until setPlayBackModel stores one.
        return (Integer) getData(cxt, PLACK_BACK_MODEL, defaultValue);
    }

    public static void setPlayBackModel(Context cxt, Integer model) {
        saveData(cxt, PLACK_BACK_MODEL, model);
    }

    public static Integer getPlayBackModelLocal(Context cxt, int defaultValue) {
        // Uses the same caller-supplied fallback as getPlayBackModel, but against its own key.
        return (Integer) getData(cxt, PLACK_BACK_MODEL_LOCAL, defaultValue);
    }

    public static void setPlayBackModelLocal(Context cxt, Integer model) {
        saveData(cxt, PLACK_BACK_MODEL_LOCAL, model);
    }

    /************************推流模式********************************************************************************/
    public static Integer getPreModel(Context cxt) {
        // Reads the key that setPrewModel writes. The fallback is 1.
        return (Integer) getData(cxt, PRE_MODEL, 1);
    }

    public static void setPrewModel(Context cxt, Integer model) {
        saveData(cxt, PRE_MODEL, model);
    }


    /**************************自动测试**********************************************************************************/
    public static Integer getAutoTestModel(Context cxt) {
        return (Integer) getData(cxt, AUTO_TEST_MODEL, 0);
    }

    public static void setAutoTestModel(Context cxt, int model) {
        // The int argument is autoboxed to Integer, so saveData's class-name check takes the
        // putInt branch.
        saveData(cxt, AUTO_TEST_MODEL, model);
    }

    /**************************同意接受协议**********************************************************************************/
    public static Boolean isAgreeXieyi(Context cxt) {
        // Returns false until setAgreeXieyi(true) has been saved.
        return (Boolean) getData(cxt, IS_AGREE_XIEYI, false);
    }

    public static void setAgreeXieyi(Context cxt, boolean isAgree) {
        saveData(cxt, IS_AGREE_XIEYI, isAgree);
    }


    /*************解码模式***********************************************************************/
    public static Integer getDecodeModel(Context context) {
        return (Integer) getData(context, DECODE_MODEL, 1);
    }

    public static void setDecodeModel(Context context, Integer value) {
        saveData(context, DECODE_MODEL, value);
    }

    /*****************升级和还原配置*************************************************************/
    public static Integer getDevUpgradeStartTime(Context context) {
        // Stored as an Integer, so any value kept here must fit in an int. Both this and
        // getRestoreStartTime fall back to 0.
        return (Integer) getData(context, DEV_UPGRADE_START_TIME, 0);
    }

    public static void setDevUpgradeStartTime(Context context, Integer value) {
        saveData(context, DEV_UPGRADE_START_TIME, value);
    }

    public static Integer getRestoreStartTime(Context context) {
        return (Integer) getData(context, DEV_RESTORE_START_TIME, 0);
    }

    public static void setRestoreStartTime(Context context, Integer value) {
        saveData(context, DEV_RESTORE_START_TIME, value);
    }

    public static String getSlidesCache(Context context) {
        return (String) getData(context, SLIDES_CACHE, "");
    }

    public static void setSlidesCache(Context context, String value) {
        saveData(context, SLIDES_CACHE, value);
    }

    public static Boolean isDoubleCamera(Context context) {
        // The double-camera, eMMC and HUD flags are independent Booleans, and each reads false
        // until its own setter stores true.
        return (Boolean) getData(context, IS_DOUBLE_CAMERA, false);
    }

    public static void setDoubleCamera(Context context, boolean value) {
        saveData(context, IS_DOUBLE_CAMERA, value);
    }


    public static Boolean isEmmcCamera(Context context) {
        return (Boolean) getData(context, IS_EMMC_CAMERA, false);
    }

    public static void setEmmcCamera(Context context, boolean value) {
        saveData(context, IS_EMMC_CAMERA, value);
    }

    public static Boolean isShowHud(Context context) {
        return (Boolean) getData(context, IS_SHOW_HUD, false);
    }

    public static void setShowHud(Context context, boolean value) {
        saveData(context, IS_SHOW_HUD, value);
    }


    /**********添加不同环境缓存**********/

    public static Integer getLiveCache(Context context) {
        // The live, file and network cache getters each fall back to 500 independently, and each
        // key is written only by its own setter.
        return (Integer) getData(context, LIVE_CACHE, 500);
    }

    public static void setLiveCache(Context context, Integer value) {
        saveData(context, LIVE_CACHE, value);
    }


    public static Integer getFileCache(Context context) {
        return (Integer) getData(context, FILE_CACHE, 500);
    }

    public static void setFileCache(Context context, Integer value) {
        saveData(context, FILE_CACHE, value);
    }


    public static Integer getNetWorkCache(Context context) {
        return (Integer) getData(context, NETWORK_CACHE, 500);
    }

    public static void setNetWorkCache(Context context, Integer value) {
        saveData(context, NETWORK_CACHE, value);
    }

    public static String getWifiHeadList(Context context) {
        // The fallback is fetched on every call from the OEM configuration in GlobalOem.oem, so
        // that object must be set before this runs. A saved list replaces the fallback entirely.
        return (String) getData(context, WIFI_HEAD_LIST, GlobalOem.oem.getDefultWifiList());
    }

    public static void setWifiHeadList(Context context, String value) {
        saveData(context, WIFI_HEAD_LIST, value);
    }

    public static Boolean isRssiAutoConnect(Context context) {
        // Off by default. It reads true only once setRssiAutoConnect(true) has been saved.
        return (Boolean) getData(context, IS_RSSI_AUTO_CONNECT, false);
    }

    public static void setRssiAutoConnect(Context context, boolean value) {
        saveData(context, IS_RSSI_AUTO_CONNECT, value);
    }

    public static Boolean isWifiNameAutoConnect(Context context) {
        return (Boolean) getData(context, IS_WIFINAME_AUTO_CONNECT, false);
    }

    public static void setWifiNameAutoConnect(Context context, boolean value) {
        saveData(context, IS_WIFINAME_AUTO_CONNECT, value);
    }

    public static String getWifiNameForAutoConnect(Context context) {
        // Empty until a name is saved. It is read alongside isWifiNameAutoConnect, which also
        // defaults to false.
        return (String) getData(context, WIFINAME_FOR_AUTO_CONNECT, "");
    }

    public static void setWifiNameForAutoConnect(Context context, String value) {
        saveData(context, WIFINAME_FOR_AUTO_CONNECT, value);
    }

    public static Boolean isTestPassAutoExit(Context context) {
        return (Boolean) getData(context, IS_TEST_PASS_AUTO_EXIT, false);
    }

    public static void setTestPassAutoExit(Context context, boolean value) {
        saveData(context, IS_TEST_PASS_AUTO_EXIT, value);
    }

    public static Boolean isShowRssi(Context context) {
        return (Boolean) getData(context, IS_SHOW_RSSI, false);
    }

    public static void setShowRssi(Context context, boolean value) {
        saveData(context, IS_SHOW_RSSI, value);
    }

    public static Integer getRssiValue(Context context) {
        // The RSSI threshold falls back to 90 and is stored as an int.
        return (Integer) getData(context, RSSI_VALUE, 90);
    }

    public static void setRssiValue(Context context, Integer value) {
        saveData(context, RSSI_VALUE, value);
    }

    public static Integer getDeviceType(Context context) {
        return (Integer) getData(context, DEVICE_TYPE, 0);
    }

    public static void setDeviceType(Context context, Integer value) {
        saveData(context, DEVICE_TYPE, value);
    }

    public static String getAutoDownloadDevInfo(Context context) {
        return (String) getData(context, AUTO_DOWNLOAD_DEV_INFO, "");
    }

    public static void setAutoDownloadDevInfo(Context context, String value) {
        saveData(context, AUTO_DOWNLOAD_DEV_INFO, value);
    }

    public static Integer getSetItemTranslation(Context context) {
        // Holds an int rather than a Boolean. Callers of setSetItemTranslation, and any direct
        // saveData on this public key, must pass Integer values.
        return (Integer) getData(context, SET_ITEM_TRANSLATION, 0);
    }

    public static void setSetItemTranslation(Context context, Integer value) {
        saveData(context, SET_ITEM_TRANSLATION, value);
    }

    public static Integer getMapSelect(Context context) {
        // The computed value is only a fallback; a stored MAP_SELECT always wins. Chinese locale
        // gives 1 and any other locale gives 3. For the "com.taldeza.dv" package, a Chinese locale
        // also gives 3 unless the version name ends with "_cn".
        int select = 0;
        if (Utils.isZh(context)) {
            // The locale sets 1 first, and the nested package check may raise it to 3. In that
            // check, Objects.requireNonNull throws NullPointerException if the version name is
            // null, so this getter throws instead of falling back.
            select = 1;
            //com.taldeza.dv 只有版本名以 _cn 结尾时才默认为 1
            if (GlobalOem.oem.getAppPackageName().equals("com.taldeza.dv")&&!Objects.requireNonNull(Utils.getVersionName(context)).endsWith("_cn")) {
                select = 3;
            }
        } else {
            select = 3;
        }
        // Example: with an English locale and nothing saved, this returns 3. After
        // setMapSelect(1), it returns 1 whatever the locale.
        return (Integer) getData(context, MAP_SELECT, select);
    }

    public static void setMapSelect(Context context, Integer value) {
        saveData(context, MAP_SELECT, value);
    }

    public static Integer getWifiConnectType(Context context) {
        // The fallback is WIFI_CONNECT_TYPE_GO_SYSTEM (1). It becomes
        // WIFI_CONNECT_TYPE_AUTO_SDK_28 (3) only when the target SDK is at most
        // Build.VERSION_CODES.P and the OEM configuration's isDefultAutoConnectWifi returns true.
        // A saved value overrides both.
        int defultValue = WIFI_CONNECT_TYPE_GO_SYSTEM;
        // The target SDK is looked up for the OEM's app package name, not taken from context. It
        // is compared with Build.VERSION_CODES.P, which is API 28.
        if (Utils.getTargetSdkVersion(context, GlobalOem.oem.getAppPackageName()) <= Build.VERSION_CODES.P) {
            if (GlobalOem.oem.getAppConfiguration().isDefultAutoConnectWifi()) {
                defultValue = WIFI_CONNECT_TYPE_AUTO_SDK_28;
            }
        }
        // Example: target SDK 30 gives the fallback 1 whatever the OEM flag says, while target SDK
        // 28 with the flag on gives 3.
        return (Integer) getData(context, WIFI_CONNECT_TYPE, defultValue);
    }

    public static void setWifiConnectType(Context context, Integer value) {
        saveData(context, WIFI_CONNECT_TYPE, value);
    }

    public static Integer getMapContentModel(Context context) {
        // Falls back to 2 when no map content mode has been saved.
        return (Integer) getData(context, MAP_CONTENT_MODEL, 2);
    }

    public static void setMapContentModel(Context context, Integer value) {
        saveData(context, MAP_CONTENT_MODEL, value);
    }

    public static Boolean isGpsModel(Context context) {
        return (Boolean) getData(context, GPS_MODEL, false);
    }

    public static void setGpsModel(Context context, boolean value) {
        saveData(context, GPS_MODEL, value);
    }

    public static Boolean isSetGpsModel(Context context) {
        // HAS_SET_GPS_MODEL is a separate flag from GPS_MODEL. setGpsModel does not update it, so
        // callers must call setSetGpsModel themselves to record that GPS was configured.
        return (Boolean) getData(context, HAS_SET_GPS_MODEL, false);
    }

    public static void setSetGpsModel(Context context, boolean value) {
        saveData(context, HAS_SET_GPS_MODEL, value);
    }


    public static Boolean isShowNetWorkSpeed(Context context) {
        return (Boolean) getData(context, SHOW_NETWORK_SPEED, false);
    }

    public static void setShowNetWorkSpeed(Context context, boolean value) {
        saveData(context, SHOW_NETWORK_SPEED, value);
    }

    public static Boolean isShowGpsView(Context context) {
        return (Boolean) getData(context, IS_SHOW_GPS_VIEW, false);
    }

    public static void setShowGpsView(Context context, boolean value) {
        saveData(context, IS_SHOW_GPS_VIEW, value);
    }

    public static String getDevUpgradeDialogInfo(Context context) {
        return (String) getData(context, DEV_UPGRADE_DIALOG_INFO, "");
    }

    public static void setDevUpgradeDialogInfo(Context context, String value) {
        saveData(context, DEV_UPGRADE_DIALOG_INFO, value);
    }

    public static String getLocalDevManufacturer(Context context) {
        // Reads and writes CURRENT_DEVICE despite the Manufacturer naming, and falls back to a
        // fixed device string.
        return (String) getData(context, CURRENT_DEVICE, "HiDvr");
    }
    public static void setLocalDevManufacturer(Context context, String value) {
         saveData(context, CURRENT_DEVICE, value);
    }

    /******************调试项****************************************************************/
    public static Integer getGpsRssi(Context context) {
        // The GPS RSSI and THM debug items are stored as ints with fallback 1.
        return (Integer) getData(context, DEBUG_ITEM_GPS_RSSI, 1);
    }

    public static void setGpsRssi(Context context, Integer value) {
        saveData(context, DEBUG_ITEM_GPS_RSSI, value);
    }

    public static Integer getThmGetType(Context context) {
        return (Integer) getData(context, DEBUG_ITEM_THM_GET_TYPE, 1);
    }

    public static void setThmGetType(Context context, Integer value) {
        saveData(context, DEBUG_ITEM_THM_GET_TYPE, value);
    }

    public static Integer getSmallFrame(Context context) {
        // Falls back to 2, unlike the other two debug items, which fall back to 1.
        return (Integer) getData(context, DEBUG_ITEM_SMALL_FRAME, 2);
    }

    public static void setSmallFrame(Context context, Integer value) {
        saveData(context, DEBUG_ITEM_SMALL_FRAME, value);
    }

    public static Boolean isBlackScreenWithSound(Context context) {
        return (Boolean) getData(context, BLACK_SCREEN_WITH_SOUND, false);
    }

    public static void setBlackScreenWithSound(Context context, boolean value) {
        saveData(context, BLACK_SCREEN_WITH_SOUND, value);
    }

    public static Boolean isSupportAdas(Context context){
        return (Boolean) getData(context, IS_SUPPORT_ADAS, false);
    }
    public static void setSupportAdas(Context context, boolean value){
        saveData(context, IS_SUPPORT_ADAS, value);
    }
    public static void setLocalDevProtocol(Context context,String protocol){
        saveData(context,LAST_LOCAL_PROTOCOL,protocol);
    }
    public static String getLocalDevProtocol(Context context){
        // The protocol and model getters fall back to the same fixed string, so two unset values
        // look identical to a caller.
        return (String) getData(context, LAST_LOCAL_PROTOCOL, "HiDvr");
    }
    public static void setLocalDevModel(Context context,String model){
        saveData(context,LAST_LOCAL_MODEL,model);
    }
    public static String getLocalDevModel(Context context){
        return (String) getData(context, LAST_LOCAL_MODEL, "HiDvr");
    }

    public static Integer getAdasCanvasWidth(Context context){
        // When nothing is saved, the canvas is 1024 wide by 576 high.
        return (Integer) getData(context, ADAS_CANVAS_WIDTH, 1024);
    }
    public static void setAdasCanvasWidth(Context context, Integer value){
        saveData(context, ADAS_CANVAS_WIDTH, value);
    }
    public static Integer getAdasCanvasHeight(Context context){
        return (Integer) getData(context, ADAS_CANVAS_HEIGHT, 576);
    }
    public static void setAdasCanvasHeight(Context context, Integer value){
        saveData(context, ADAS_CANVAS_HEIGHT, value);
    }
    public static void setLocalWifiAddList(Context context,String wifiAddList){
        saveData(context,LOCAL_WIFI_ADD_LIST,wifiAddList);
    }
    public static String getLocalWifiAddList(Context context){
        return (String) getData(context, LOCAL_WIFI_ADD_LIST, "");
    }
    /**************************Common Method********************************************************************************/
    /**
     * 保存数据
     *
     * @param context 上下文
     * @param key 键
     * @param object 值
     */
    public static void saveData(Context context, String key, Object object) {
        if (object == null) {
            // A null value returns without touching the file, so saveData cannot remove a key and
            // the stored value stays.
            return;
        }
        // The value's simple class name picks the put call. Integer, Boolean, String, Float and
        // Long are written; a value of any other class, such as a Double, adds nothing to the
        // editor, though the commit still runs.
        String type = object.getClass().getSimpleName();
        // Every key lives in the single private FILE_NAME file, which all getters and setters here
        // share.
        SharedPreferences preference = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // The editor collects one put call and is finished with commit(), which writes
        // synchronously on the calling thread. Its boolean result is not checked.
        SharedPreferences.Editor editor = preference.edit();
        if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) object);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) object);
        } else if ("String".equals(type)) {
            editor.putString(key, (String) object);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) object);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) object);
        }
        //提交当前数据
        editor.commit();
    }

    /**
     * 获取保存的数据
     *
     * @param context 上下文
     * @param key 键
     * @param defValue 获取不到时默认返回值
     * @return data
     */
    public static Object getData(Context context, String key, Object defValue) {
        if (context == null) {
            // A null context returns the default without opening the file, so every getter yields
            // its fallback in that case.
            return defValue;
        }
        // The runtime class of defValue picks the typed read, so the default must be a non-null
        // Integer, Boolean, String, Float or Long. For example, getData(ctx, key, 0L) calls
        // getLong.
        String type = defValue.getClass().getSimpleName();
        SharedPreferences preference = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        //defValue为为默认值，如果当前获取不到数据就返回它
        if ("Integer".equals(type)) {
            // Only a missing key yields defValue. If the key was stored with another type,
            // SharedPreferences throws ClassCastException instead.
            return preference.getInt(key, (Integer) defValue);
        } else if ("Boolean".equals(type)) {
            return preference.getBoolean(key, (Boolean) defValue);
        } else if ("String".equals(type)) {
            return preference.getString(key, (String) defValue);
        } else if ("Float".equals(type)) {
            return preference.getFloat(key, (Float) defValue);
        } else if ("Long".equals(type)) {
            return preference.getLong(key, (Long) defValue);
        }
        // Reached only when defValue's class is none of the five handled types. The typed getters
        // then cast this null and may unbox it.
        return null;
    }
}
