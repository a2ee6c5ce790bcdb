/*
 * Classifies a device by the version package name in its DeviceAttr and turns raw setting keys and
 * option values into localized display strings. Each classifier returns false when the attributes
 * are null or the package name is empty, and otherwise tests a prefix or substring. The two
 * translate methods switch on exact, case-sensitive strings and return the caller's default when
 * nothing matches, so unknown keys and values pass through unchanged. HiCapabilityManager uses the
 * classifiers to decide whether a default list applies, and the translators to title parsed menu
 * items.
 */
package com.selnelor.cameralib.device.hidvr;

import android.content.Context;
import android.text.TextUtils;

import com.selnelor.cameralib.device.bean.DeviceAttr;
import com.selnelor.cameralib.oem.GlobalOem;
import com.prirolix.base.R;

public class HIDevUtil {

    /**
     * Returns true when the package name contains "MKD" anywhere or begins with "G3518"; for
     * example "X.MKD.01" and "G3518V2" both match, while "AG3518" does not.
     */
    public static boolean isGoke(DeviceAttr mDeviceAttr) {
        if (mDeviceAttr == null) {
            return false;
        }
        if (TextUtils.isEmpty(mDeviceAttr.getVersionPackageName())) {
            return false;
        }
        // The two tests differ on purpose: "MKD" may sit anywhere in the name, while "G3518" only
        // counts as a prefix.
        if (mDeviceAttr.getVersionPackageName().contains("MKD")) {
            return true;
        } else return mDeviceAttr.getVersionPackageName().startsWith("G3518");
    }

    /**
     * Delegates to the String overload after the null check, so both entry points give the same
     * answer for a given name.
     */
    public static boolean isNewHi(DeviceAttr mDeviceAttr) {
        if (mDeviceAttr == null) {
            return false;
        }
        if (TextUtils.isEmpty(mDeviceAttr.getVersionPackageName())) {
            return false;
        }

        return isNewHi(mDeviceAttr.getVersionPackageName());
    }

    public static boolean isNewHi(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // The prefix test is case-sensitive and includes the dot, so "Hi.2.1" matches but "hi.2.1"
        // and "HiX" do not.
        return packageName.startsWith("Hi.");
    }

    public static boolean isGoKe720(DeviceAttr mDeviceAttr) {
        if (mDeviceAttr == null) {
            return false;
        }
        if (TextUtils.isEmpty(mDeviceAttr.getVersionPackageName())) {
            return false;
        }
        // Plain substring test, so any occurrence of "720" matches, including one inside a longer
        // number such as "17203".
        return mDeviceAttr.getVersionPackageName().contains("720");
    }



    /**
     * 翻译标题，未匹配时返回 defult
     */
    public static String getTranslateTitle(final String key, Context context, String defult) {
        // The default is returned unchanged when no case matches. A null key throws
        // NullPointerException, because a Java switch on a null String does.
        String title = defult;
        switch (key) {
            case "reset.cgi?": // 恢复默认设置
                title = context.getString(R.string.restore_settings);
                break;
            case "format": // 格式化SD
                title = context.getString(R.string.format_sd_card);
                break;
            // Both WiFi keys share one title, since a single "modify WiFi info" label covers the
            // mode and the SSID/password pages.
            case "getwifi.cgi?": // WiFi 模式
            case "getwifissid.cgi?": // WiFi SSID 和密码
                title = context.getString(R.string.modify_wifi_info);
                break;
            case "ANTIFLICKER": // 防闪烁
                title = context.getString(R.string.anti_flicker);
                break;
            case "MEDIAMODE": // 视频分辨率
                title = context.getString(R.string.video_resolution);
                break;
            case "ENC_PAYLOAD_TYPE":  // 视频编码
                title = context.getString(R.string.video_codec);
                break;
            case "AUDIO":  // 音频编码
                title = context.getString(R.string.audio_codec);
                break;
            case "SPEECH":  // 音频设置
                title = context.getString(R.string.audio_change);
                break;
            case "MIRROR": // 镜像
                title = context.getString(R.string.mirror);
                break;
            case "FLIP": // 翻转
                // The flip title comes from the OEM string table through GlobalOem rather than
                // from the base resources, so each OEM build can word it differently.
                title = context.getString(GlobalOem.oem.getStringId().flip_state());
                break;
            case "LOW_FPS_REC": // 低帧录像
                title = context.getString(R.string.low_fps_rec);
                break;
            case "LOW_FPS_REC_TIME": // 低帧录像时长
                title = context.getString(R.string.low_fps_rec_time);
                break;
            case "Rec_Split_Time": // 录像分段时长
                title = context.getString(R.string.split_time);
                break;
            case "GSR_SENSITIVITY": // 碰撞传感器灵敏度
                title = context.getString(R.string.gsr_sensitivity);
                break;
            case "MD_SENSITIVITY":  //动态检测灵敏度
                title = context.getString(R.string.md_sensitivity);
                break;
            case "VOLUME": // 喇叭音量
                title = context.getString(R.string.video_volume);
                break;
            case "SCREEN_DORMANT": // 屏幕休眠
                title = context.getString(R.string.screen_dormant);
                break;
            case "GSR_PARKING":  //停车碰撞检测
                title = context.getString(R.string.screen_stop_car);
                break;

            case "LOW_POWER_PROTECT":  //低压保护参数
                title = context.getString(R.string.low_voltage_protection_parameters);
                break;
            case "getdeviceattr.cgi?": // about
                title = context.getString(R.string.about_camera);
                break;
        }
        return title;

    }

    public static String getTranslateEntrie(String key, String entrie, Context context, String defult) {
        // The result depends only on the entrie value, and the default is returned when it matches
        // no case.
        String entrieItem = defult;
        // Matching is exact and case-sensitive, which is why both upper- and lower-case spellings
        // of on/off/open/close are listed; "Off" or "On" would fall through to the default.
        switch (entrie) {
            case "MIDDLE":
                entrieItem = context.getString(R.string.hi_entrie_middle);
                break;
            case "1MIN": // 1分钟
                entrieItem = context.getString(R.string.hi_entrie_1min);
                break;
            case "3MIN": // 3分钟
                entrieItem = context.getString(R.string.hi_entrie_3min);
                break;
            case "5MIN": // 5分钟
                entrieItem = context.getString(R.string.hi_entrie_5min);
                break;
            case "15MIN": // 15分钟
                entrieItem = context.getString(R.string.hi_entrie_15min);
                break;
            case "12H": // 12小时
                entrieItem = context.getString(R.string.hi_entrie_12h);
                break;
            case "24H": // 24小时
                entrieItem = context.getString(R.string.hi_entrie_24h);
                break;
            case "48H": // 48小时
                entrieItem = context.getString(R.string.hi_entrie_48h);
                break;
            // "NONE" maps to the mute string, while "MUTE" maps to the separate speaker-volume-off
            // string, so the two values can display different text.
            case "NONE":
                entrieItem = context.getString(R.string.mute);
                break;
            case "MUTE": // 静音
                entrieItem = context.getString(R.string.mstart_speaker_volume_off);
                break;
            case "HIGH":
                entrieItem = context.getString(R.string.hi_entrie_high);
                break;
            case "11.8V": // 11.8v
                entrieItem = context.getString(R.string.hi_entrie_11_8);
                break;
            case "12.2V": // 12.2v
                entrieItem = context.getString(R.string.hi_entrie_12_2);
                break;
            case "CLOSE": // 关闭
                entrieItem = context.getString(R.string.hi_entrie_off);
                break;
            case "close": // 关闭
                entrieItem = context.getString(R.string.hi_entrie_off);
                break;
            case "OFF": // 关闭
                entrieItem = context.getString(R.string.hi_entrie_off);
                break;
            case "off": // 关闭
                entrieItem = context.getString(R.string.hi_entrie_off);
                break;
            case "OPEN": // 开启
                entrieItem = context.getString(R.string.hi_entrie_on);
                break;
            case "open": // 开启
                entrieItem = context.getString(R.string.hi_entrie_on);
                break;
            case "ON": // 开启
                entrieItem = context.getString(R.string.hi_entrie_on);
                break;
            case "on": // 开启
                entrieItem = context.getString(R.string.hi_entrie_on);
                break;
            case "LOW":
                entrieItem = context.getString(R.string.hi_entrie_low);
                break;
            case "12.0V": // 12.0v
                entrieItem = context.getString(R.string.hi_entrie_12);
                break;
            // Numeric flags "0" and "1" map to the same off/on labels as the word forms, so
            // numeric and textual switches read alike.
            case "0": // 关闭
                entrieItem = context.getString(R.string.hi_entrie_off);
                break;
            case "1": // 开启
                entrieItem = context.getString(R.string.hi_entrie_on);
                break;
        }
        return entrieItem;
    }
}
