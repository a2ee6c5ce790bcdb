/*
 * Turns raw data from the camera device into values the app can show or use: a copy-time estimate
 * from a cached file size, localised titles and option labels for setting keys and values, and a
 * DevGpsBean parsed from one GPS text line. Each method is static and independent. The two
 * translate methods share one convention: the caller passes a fallback string, which comes back
 * unchanged when no case matches. Both switch on a String argument, so a null in the switched
 * argument throws NullPointerException. The case labels work only because MstarDevConst holds
 * compile-time constants.
 */
package com.selnelor.cameralib.device.mstart;

import static com.selnelor.cameralib.device.mstart.MstarDevConst.*;

import android.content.Context;
import android.text.TextUtils;

import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.prirolix.base.R;
import com.prirolix.mapoper.Bean.DevGpsBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Holds no fields. The only outside state it reads is GlobalData.CAMERA_DEVICE in
 * getCopyEstimateTime.
 */
public class MstarDevUtil {


    /**
     * 获取复制需要的估算时间 (毫秒)
     *
     * @param fileName 文件名
     */
    public static long getCopyEstimateTime(String fileName) {
        long estimateTime;
        // Reaches the file's size through the current device's protocol cache.
        // GlobalData.CAMERA_DEVICE and its protocol must therefore be set up before this is
        // called.
        FileItem fileItem = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getFileInfoForCache(fileName);
        // A size of zero gets a fixed 20000 ms estimate rather than a zero result.
        if (fileItem.getFileSize() == 0) {
            estimateTime = 20000;//预设值
        } else {
            // Converts the size to MiB, divides by 9 to get seconds, then multiplies by 1000 for
            // milliseconds, all in integer arithmetic. For example, 94371840 bytes gives 90 MiB,
            // then 10, then 10000 ms. Each division truncates, so any non-zero size under 9 MiB
            // yields 0, and 100 MiB yields 11000 rather than 11111.
            estimateTime = ((fileItem.getFileSize() / 1024 / 1024 / 9) * 1000);
        }
        return estimateTime;
    }

    /**
     * Maps a setting key to a localised title from string resources. Both device spellings of a
     * setting share one title. Any key without a case returns the title argument unchanged, so
     * callers pass their own default there.
     */
    public static String getTranslateTitle(String key, Context context, String title) {
        switch (key) {
            // The Wi-Fi AP key and its SSID key share one title. The CryptoKey key has no case and
            // returns the fallback.
            case MSTAR_SET_KEY_MODIFY_WIFI:
            case MSTAR_SET_KEY_MODIFY_WIFI_NAME: {
                title = context.getString(R.string.modify_wifi_info);
            }
            break;


            case MSTAR_SET_KEY_GSR_PARKING: {
                title = context.getString(R.string.screen_stop_car);
            }
            break;
            case MSTAR_SET_KEY_GSR_SENSITIVITY: {
                title = context.getString(R.string.gsr_sensitivity);
            }
            break;
            case MSTAR_SET_KEY_ANTIFLICKER:
            case MSTAR_SET_KEY_ANTIFLICKER_HZ: {
                title = context.getString(R.string.anti_flicker);
            }
            break;
            case MSTAR_SET_KEY_EV:
            case MSTAR_SET_KEY_EV_HZ: {
                title = context.getString(R.string.ev);
            }
            break;
            case MSTAR_SET_KEY_LOW_POWER_PROTECT: {
                title = context.getString(R.string.low_voltage_protection_parameters);
            }
            break;
            case MSTAR_SET_KEY_MEDIAMODE:
            case MSTAR_SET_KEY_MEDIAMODE_HZ: {
                title = context.getString(R.string.video_resolution);
            }
            break;

            case MSTAR_SET_KEY_REC_WITH_SD: {
                title = context.getString(R.string.record_with_sd);
            }
            break;
            case MSTAR_SET_KEY_REC_SPLIT_TIME:
            case MSTAR_SET_KEY_REC_SPLIT_TIME_HZ:{
                title = context.getString(R.string.split_time);
            }
            break;
            case MSTAR_SET_KEY_LOW_FPS_REC_TIME: {
                title = context.getString(R.string.low_fps_rec);
            }
            break;
            case MSTAR_SET_KEY_LDWS: {
                title = context.getString(R.string.mstar_set_ldws);
            }
            break;
            case MSTAR_SET_KEY_FCWS: {
                title = context.getString(R.string.mstar_set_fcws);
            }
            break;
            case MSTAR_SET_KEY_VOLUME: {
                title = context.getString(R.string.video_volume);
            }
            break;

            case MSTAR_SET_KEY_AUDIO:
            case MSTAR_SET_KEY_AUDIO_HZ: {
                title = context.getString(R.string.audio_codec);
            }
            break;

            case MSTAR_SET_KEY_SOUND_INDICATOR_HZ: {
                title = context.getString(R.string.sound_indicator);
            }
            break;
            case MSTAR_SET_KEY_AWB_HZ: {
                title = context.getString(R.string.awb);
            }
            break;
            // Both the "SD0" and "format" keys use the same format-card title.
            case MSTAR_SET_KEY_FORMAT_SD:
            case MSTAR_SET_KEY_FORMAT_EMMC: {
                title = context.getString(R.string.format_sd_card);
            }
            break;
            case MSTAR_SET_KEY_ABOUT_CAMERA: {
                title = context.getString(R.string.about_camera);
            }
            break;
            case MSTAR_SET_KEY_RESTORE_FACTORY:
            case MSTAR_SET_KEY_RESTORE_FACTORY_HZ: {
                title = context.getString(R.string.restore_settings);
            }
            break;
            case MSTAR_SET_IN_UPSIDE_DOWN: {
                title = context.getString(R.string.inside_mirror_image);
            }
            break;

            case MSTAR_SET_KEY_FLIP_AND_MIRROR: {
                title = context.getString(R.string.mirror_and_flip);
            }
            break;

            case MSTAR_SET_MOVE_REC: {
                title = context.getString(R.string.md_sensitivity);
            }
            break;

            case MSTAR_SET_RECMODE: {
                title = context.getString(R.string.park);
            }
            break;
            // The on/off time-stamp key and the list-style OSD key share one title.
            case MSTAR_SET_REC_STAMP:
            case MSTAR_SET_VIDEO_OSD_LIST: {
                title = context.getString(R.string.video_osd);
            }
            break;
            case MSTAR_SET_KEY_ENC_PAYLOAD_TYPE: {
                title = context.getString(R.string.video_codec);
            }
            break;
            case MSTAR_SET_AUTO_POWER_OFF: {
                title = context.getString(R.string.mstar_set_auto_power_off);
            }
            break;

            case MSTAR_SET_PARKING: {
                title = context.getString(R.string.mstar_set_parking);
            }
            break;

            case MSTAR_SET_GSENSOR_SENSITIVITY: {
                title = context.getString(R.string.mstar_set_gsensor_sensitivity);
            }
            break;

            case MSTAR_SET_POWER_OFF_DELAY: {
                title = context.getString(R.string.mstar_set_power_off_delay);
            }
            break;

            case MSTAR_SET_LOW_FPS_REC_FPS: {
                title = context.getString(R.string.low_fps_rec_fps);
            }
            break;

        }
        // Reached both after a match and when no case applies. In the second case this is still
        // the caller's fallback.
        return title;


    }

    /**
     * Switches on msg, the value the device reports, and uses key only to pick between two
     * resources for the level and storage values. key must be non-null whenever msg hits one of
     * those cases, because key.equals is called there. Unmatched values return entrie as passed
     * in.
     */
    public static String getTranslateEntrie(String key, String msg, Context context, String entrie) {
        switch (msg) {
            case MSTAR_ENTRIE_1MIN: {
                entrie = context.getString(R.string.mstart_entrie_1min);
            }
            break;
            case MSTAR_ENTRIE_2MIN: {
                entrie = context.getString(R.string.mstart_entrie_2min);
            }
            break;
            case MSTAR_ENTRIE_3MIN: {
                entrie = context.getString(R.string.mstart_entrie_3min);
            }
            break;
            case MSTAR_ENTRIE_5MIN: {
                entrie = context.getString(R.string.mstart_entrie_5min);
            }
            break;
            case MSTAR_ENTRIE_10MIN: {
                entrie = context.getString(R.string.mstart_entrie_10min);
            }
            break;
            case MSTAR_ENTRIE_TIMELAPSE: {
                entrie = context.getString(R.string.timelapse);
            }
            break;
            case MSTAR_ENTRIE_PARKMONITOR: {
                entrie = context.getString(R.string.parkmonitor);
            }
            break;
            case MSTAR_ENTRIE_12H: {
                entrie = context.getString(R.string.mstart_entrie_12h);
            }
            break;
            case MSTAR_ENTRIE_24H: {
                entrie = context.getString(R.string.mstart_entrie_24h);
            }
            break;
            case MSTAR_ENTRIE_48H: {
                entrie = context.getString(R.string.mstart_entrie_48h);
            }
            break;

            // The matching is case-sensitive. Every spelling the device may send needs its own
            // label, so the OFF case carries three.
            case MSTAR_ENTRIE_ON:
            case MSTAR_ENTRIE_ON_HZ: {
                entrie = context.getString(R.string.mstart_entrie_on);
            }
            break;
            case MSTAR_ENTRIE_OFF:
            case MSTAR_ENTRIE_OFF_HZ:
            case MSTAR_ENTRIE_OFF_1:
            {
                entrie = context.getString(R.string.mstart_entrie_off);
            }
            break;
            // Three device spellings of the lowest level share this branch. For example, key
            // "Camera.Menu.BatProtect" with msg "LEVEL3" gives the low_voltage_protection_11_8v
            // resource. The same msg under "Camera.Menu.GSensor" gives mstart_entrie_level0. The
            // two branches below follow the same pattern.
            case MSTAR_ENTRIE_LEVEL0:
            case MSTAR_ENTRIE_LEVEL3:
            case MSTAR_ENTRIE_LOW: {
                if (key.equals(MSTAR_SET_KEY_LOW_POWER_PROTECT)) {
                    entrie = context.getString(R.string.mstart_low_voltage_protection_11_8v);
                } else {
                    entrie = context.getString(R.string.mstart_entrie_level0);
                }

            }
            break;
            case MSTAR_ENTRIE_LEVEL1:
            case MSTAR_ENTRIE_LEVEL4:
            case MSTAR_ENTRIE_MIDDLE: {
                if (key.equals(MSTAR_SET_KEY_LOW_POWER_PROTECT)) {
                    entrie = context.getString(R.string.mstart_low_voltage_protection_12v);
                } else {
                    entrie = context.getString(R.string.mstart_entrie_level1);
                }
            }
            break;
            case MSTAR_ENTRIE_LEVEL2:
            case MSTAR_ENTRIE_LEVEL5:
            case MSTAR_ENTRIE_HIGH: {
                if (key.equals(MSTAR_SET_KEY_LOW_POWER_PROTECT)) {
                    entrie = context.getString(R.string.mstart_low_voltage_protection_12_2v);
                } else {
                    entrie = context.getString(R.string.mstart_entrie_level2);
                }
            }
            break;
            case MSTAR_ENTRIE_AUTO: {
                entrie = context.getString(R.string.auto);
            }
            break;
            // Resolution values are returned verbatim and not looked up in resources.
            case MSTAR_ENTRIE_1080P30: {
                entrie = MSTAR_ENTRIE_1080P30;
            }
            break;
            case MSTAR_ENTRIE_1296P30: {
                entrie = MSTAR_ENTRIE_1296P30;
            }
            break;
            case MSTAR_ENTRIE_720P30: {
                entrie = MSTAR_ENTRIE_720P30;
            }
            break;
            case MSTAR_ENTRIE_EV0: {
                entrie = context.getString(R.string.mstar_entrie_ev0);
            }
            break;

            case MSTAR_ENTRIE_EVN200: {
                entrie = context.getString(R.string.mstar_entrie_evn200);
            }
            break;
            case MSTAR_ENTRIE_EVN167: {
                entrie = context.getString(R.string.mstar_entrie_evn167);
            }
            break;
            case MSTAR_ENTRIE_EVN133: {
                entrie = context.getString(R.string.mstar_entrie_evn133);
            }
            break;
            case MSTAR_ENTRIE_EVN100: {
                entrie = context.getString(R.string.mstar_entrie_evn100);
            }
            break;
            case MSTAR_ENTRIE_EVN067: {
                entrie = context.getString(R.string.mstar_entrie_evn067);
            }
            break;
            case MSTAR_ENTRIE_EVN033: {
                entrie = context.getString(R.string.mstar_entrie_evn033);
            }
            break;
            case MSTAR_ENTRIE_EVP200: {
                entrie = context.getString(R.string.mstar_entrie_evp200);
            }
            break;
            case MSTAR_ENTRIE_EVP167: {
                entrie = context.getString(R.string.mstar_entrie_evp167);
            }
            break;
            case MSTAR_ENTRIE_EVP133: {
                entrie = context.getString(R.string.mstar_entrie_evp133);
            }
            break;
            case MSTAR_ENTRIE_EVP100: {
                entrie = context.getString(R.string.mstar_entrie_evp100);
            }
            break;
            case MSTAR_ENTRIE_EVP067: {
                entrie = context.getString(R.string.mstar_entrie_evp067);
            }
            break;
            case MSTAR_ENTRIE_EVP033: {
                entrie = context.getString(R.string.mstar_entrie_evp033);
            }
            break;
            // The value is translated only when key is "format". For example, key "SD0" with msg
            // "EMMC" falls through the if and returns the caller's entrie unchanged.
            case MSTAR_ENTRIE_FORMAT_INTERNAL_STORAGE: {
                if (key.equals(MSTAR_SET_KEY_FORMAT_EMMC)) {
                    entrie = context.getString(R.string.mstart_entrie_format_internal_storage);

                }
            }
            break;
            // With key "format", msg "SD0" gives the external-storage label. Any other key keeps
            // the fallback.
            case MSTAR_ENTRIE_FORMAT_EXTERNAL_STORAGE: {
                if (key.equals(MSTAR_SET_KEY_FORMAT_EMMC)) {
                    entrie = context.getString(R.string.mstart_entrie_format_external_storage);
                }
            }
            break;
        }
        return entrie;
    }


    /**
     * 将设备发送的 gps 数据 ("Pos=" 开头，空格分隔的字段) 解析为 DevGpsBean，数据无效时返回 null。
     *
     * @param msg 设备发送的 gps 数据
     * @return 解析结果
     */
    public static DevGpsBean socketDataToBean(String msg) {
        // String.replace removes every "Pos=" in the line, not only a leading one. An input of
        // just "Pos=" becomes empty and returns null.
        String gpsStr = msg.replace("Pos=", "");
        if (TextUtils.isEmpty(gpsStr)) {
            return null;
        }
        // Every field index below is written as i * space, and the length check uses 12 * space.
        // Changing this multiplier therefore moves all field positions and the required count
        // together.
        int space = 1;
        // A single pass turns each pair of spaces into one, so fields must be separated by one or
        // two spaces. Three spaces become two, and splitting on one space then leaves an empty
        // field that shifts every later index by one.
        String gpsStr1 = gpsStr.replace("  ", " ");
        String[] params = gpsStr1.split(" ");
        // Twelve fields are required: date, time, latitude, longitude, speed, speed unit, heading,
        // altitude, satellites, and three g-sensor values. A shorter line is logged and dropped.
        if (params.length < space * 12) {
            if (!msg.equals("")) {
                LogWriteFile.write("TAG", "gps123 params.length < 12 msg:" + msg, "logException.txt");
            }
            return null;
        }
        DevGpsBean devGpsBean = null;
        // 日期
        long time = -1;
        int satellites = 0;
        String dateStr = params[0 * space];
        // 时间
        String timeStr = params[1 * space];
        // Date and time are parsed together with a fixed locale, so the device's default locale
        // does not affect the result. The default time zone of the JVM still applies when turning
        // the text into epoch milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CANADA);
        // A failed parse is only logged. time stays at -1 and parsing goes on, so the returned
        // bean can carry -1 as its time.
        try {
            Date date = sdf.parse(dateStr + " " + timeStr);
            time = date.getTime();
        } catch (ParseException e) {
            LogWriteFile.write("socketDataToBean", "\u89e3\u6790\u65f6\u95f4\u5f02\u5e38 " + e, "logException.txt");
            LogWriteFile.write("socketDataToBean", " msg " + msg);
            e.printStackTrace();
        }

        // 纬度

        String latitudeStr = params[2 * space];
        // The latitude field has the form label:value, and the number is the piece after the first
        // colon. For example, "a:22.5" splits into "a" and "22.5", giving 22.5. A field with no
        // colon rejects the whole line.
        String[] latitudeSplit = latitudeStr.split(":");
        if (latitudeSplit.length <= 1) {
            LogWriteFile.write("socketDataToBean", "\u89e3\u6790\u5f02\u5e38 latitudeSplit.length <= 1", "logException.txt");
            LogWriteFile.write("socketDataToBean", " msg " + msg);
            return null;
        }
        double latitude = Double.parseDouble(latitudeSplit[1]);

//      经度
        String longitudeStr = params[3 * space];
        String[] longitudeSlit = longitudeStr.split(":");
        if (longitudeSlit.length <= 1) {
            LogWriteFile.write("socketDataToBean", "\u89e3\u6790\u5f02\u5e38 longitudeSlit.length <= 1 longitudeStr " + longitudeStr, "logException.txt");
            LogWriteFile.write("socketDataToBean", " msg " + msg);
            return null;
        }
        double longitude = Double.parseDouble(longitudeSlit[1]);
        // Only the exact pair 0,0 is rejected. A line where just one of the two coordinates is
        // zero still produces a bean.
        if (latitude == 0 && longitude == 0) {
            return null;
        }
        // 速度
        float speed = 0;
        // This default and the zero values above stay in the bean for any field the try block
        // below does not reach.
        String speedUnit = "km/h";
        // 方向
        float position = 0;
        // gsensor x
        double gsensorX = 0;
        // gsensor y
        double gsensorY = 0;
        // gsensor Z
        double gsensorZ = 0;
        // 高程
        float altitude = 0;

        // Fields 4 to 11 are parsed in one try block, so the first failure stops the rest. Fields
        // parsed before the failure keep their values, and later ones keep their defaults. For
        // example, a non-numeric altitude keeps speed, unit and heading but leaves altitude,
        // satellites and all three g-sensor values at 0. A g-sensor field with no colon fails on
        // index 1 and is caught here too.
        try {
            speed = Float.parseFloat(params[4 * space]);
            speedUnit = params[5 * space];
            position = Float.parseFloat(params[6 * space]);
            altitude = Float.parseFloat(params[7 * space]);
            satellites = Integer.parseInt(params[8 * space]);
            String[] gsensorXArr = params[9 * space].split(":");
            gsensorX = Double.parseDouble(gsensorXArr[1]);
            String[] gsensorYArr = params[10 * space].split(":");
            gsensorY = Double.parseDouble(gsensorYArr[1]);
            String[] gsensorZArr = params[11 * space].split(":");
            gsensorZ = Double.parseDouble(gsensorZArr[1]);
        } catch (Exception e) {

            LogWriteFile.write("socketDataToBean", "\u89e3\u6790\u5f02\u5e38 " + e + " msg " + msg, "logException.txt");
        }
        // Every line that passes the length, latitude, longitude and zero-pair checks produces a
        // bean, even if the time or the optional fields failed to parse.
        devGpsBean = new DevGpsBean();
        devGpsBean.setTime(time);
        devGpsBean.setLatitude(latitude);
        devGpsBean.setLongitude(longitude);
        devGpsBean.setAltitude(altitude);
        devGpsBean.setPosition(position);
        devGpsBean.setSpeed(speed);
        devGpsBean.setSpeedUnit(speedUnit);
        devGpsBean.setSatellites(satellites);
        devGpsBean.setGsensorX(gsensorX);
        devGpsBean.setGsensorY(gsensorY);
        devGpsBean.setGsensorZ(gsensorZ);
        return devGpsBean;

    }


}
