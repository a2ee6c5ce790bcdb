/*
 * Converts data from the camera into app objects and labels. dataToAdasBean parses an ADAS JSON
 * message into an EeasytechAdasBean, and socketDataToBean parses a space-separated "Pos=" line
 * into a DevGpsBean. getTranslateTitle and getTranslateEntrie map setting keys and option values
 * to localized resource strings. All members are static, and the only shared state is the log tag
 * and a Gson instance that is created lazily. For the park_record_time key, getTranslateTitle
 * calls is230, which reads GlobalData.CAMERA_DEVICE.deviceAttr and falls back to values stored in
 * shared preferences when those attributes are incomplete.
 */
package com.selnelor.cameralib.device.eeasytech;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.selnelor.cameralib.device.DevUtil;
import com.selnelor.cameralib.device.bean.DeviceAttr;
import com.selnelor.cameralib.device.bean.adas.DrawInfo;
import com.selnelor.cameralib.utils.DateUtils;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.prirolix.base.R;
import com.prirolix.mapoper.Bean.DevGpsBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EeasytechUtil {

    /**
     * Created the first time dataToAdasBean gets a non-empty message, then kept as a static shared
     * by every later call.
     */
    private static Gson gson;
    private static String TAG = "EeasytechUtil";

    //未实现，始终返回 null
    public static DrawInfo adasJsonToBean(String msg) {
        return null;
    }

    //解析ADAS数据
    public static EeasytechAdasBean dataToAdasBean(String msg) {
        LogHelper.d(TAG ,"画车辆 dataToDrawInfo...") ;
        // Null and empty messages are logged to the ADAS log file and rejected before any JSON
        // work, so callers must handle a null result.
        if (msg == null) {
            LogWriteFile.write(TAG ,"msg 为空 " ,"logAdas.txt") ;
            return null ;
        }
        if (msg.equals("")) {
            LogWriteFile.write(TAG ,"msg 为空1 " ,"logAdas.txt") ;
            return null;
        }
        if (gson == null) {
            gson = new Gson();
        }
        // Each message builds one bean. Its time comes first from the top-level "time" field and
        // can be overwritten later by an info entry of type "time".
        EeasytechAdasBean adasBean = new EeasytechAdasBean();
        try {
            JSONObject myJsonObject = new JSONObject(msg);
            // getString and getLong throw JSONException when msgid or time is missing or has the
            // wrong type, which sends control to the catch below and discards the whole message.
            adasBean.setMsgid(myJsonObject.getString("msgid"));
            adasBean.setTime(myJsonObject.getLong("time"));
            List<EeasytechAdasBean.Info> listInfo = new ArrayList<>();
            // One Info object gathers every entry of the "info" array, so cars and lanes from
            // separate entries end up on the same Info. If two entries share a type, the later
            // list replaces the earlier one.
            EeasytechAdasBean.Info info = new EeasytechAdasBean.Info();
            JSONArray array = myJsonObject.getJSONArray("info");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.getJSONObject(i);
                // Each type is tested with its own if, so an entry whose type matches none of them
                // adds nothing. A "peds" entry is matched but nothing is read from it.
                String type = jo.getString("type");
                if (type.equals("cars")) {
                    //"type": "cars",
                    //    "front_car_idx": 0,
                    //   "size": 2,
                    info.setFrontCarIdx(jo.getInt("front_car_idx"));
                    info.setSize(jo.getInt("size"));
                    //"cars": [
                    JSONArray carArray = jo.getJSONArray("cars");
                    // With an empty cars array setCars is not called, so the Info keeps any cars
                    // set by an earlier entry, or none at all.
                    if (carArray.length() > 0) {
                        List<EeasytechAdasBean.Info.Car> listCar = new ArrayList<>();
                        for (int j = 0; j < carArray.length(); j++) {
                            JSONObject jCar = carArray.getJSONObject(j);
                            //"box": [ 426, 559, 545, 596 ], "dist": 10.000000, "relative_speed": -2.118627
                            double dist = jCar.getDouble("dist");
                            double relative_speed = jCar.getDouble("relative_speed");
                            EeasytechAdasBean.Info.Car car = new EeasytechAdasBean.Info.Car();
                            car.setDist(dist);
                            car.setRelativeSpeed(relative_speed);
                            // The box is copied as a flat integer list in the order sent. For
                            // example, [426, 559, 545, 596] becomes a four-element list, and the
                            // element count is not checked.
                            List<Integer> listBox = new ArrayList<>();
                            JSONArray boxArray = jCar.getJSONArray("box");
                            for (int b = 0; b < boxArray.length(); b++) {
                                listBox.add(boxArray.getInt(b));
                            }
                            car.setBox(listBox);
                            listCar.add(car);
                        }
                        info.setCars(listCar);
                    }

                }
                if (type.equals("peds")) {

                }
                if (type.equals("lanes")) {
                    JSONArray laneArray = jo.getJSONArray("lanes");
                    if (laneArray.length() > 0) {
                        List<EeasytechAdasBean.Info.Lane> listLane = new ArrayList<>();
                        for (int j = 0; j < laneArray.length(); j++) {
                            JSONObject laneJsonObject = laneArray.getJSONObject(j);
                            //"pts": [ 405, 536, ...

                            EeasytechAdasBean.Info.Lane lane = new EeasytechAdasBean.Info.Lane();
                            List<Integer> listPts = new ArrayList<>();
                            // Lane points stay as one flat integer list in the order sent. For
                            // example, [405, 536, ...] is not grouped into pairs here.
                            JSONArray ptsArray = laneJsonObject.getJSONArray("pts");
                            for (int p = 0; p < ptsArray.length(); p++) {
                                listPts.add(ptsArray.getInt(p));
                            }
                            // exist and status are optional. Both are read before either setter
                            // runs, so unless both are present and are integers, neither is set.
                            // pts is still stored below in either case.
                            try {
                                int exist = laneJsonObject.getInt("exist");
                                int status = laneJsonObject.getInt("status");
                                lane.setStatus(status);
                                lane.setExist(exist);
                            } catch (Exception e) {

                            }

                            lane.setPts(listPts);
                            listLane.add(lane);
                        }
                        info.setLanes(listLane);
                    }
                }


                if (type.equals("time")) {
                    // {"type":"time","creat_time":"2017/12/27 15:23:18.045"}
                    String creatTimeStr = jo.getString("creat_time");
                    // creat_time, such as "2017/12/27 15:23:18.045", is converted with a pattern
                    // that includes milliseconds, and the result replaces the top-level time set
                    // earlier.
                    long timeLong = DevUtil.strToLong(creatTimeStr, "yyyy/MM/dd HH:mm:ss.SSS");
                    // Formats the converted value back with the same pattern so the log shows
                    // whether the round trip kept the original text.
                    LogWriteFile.write(TAG ,"timeLong " + DateUtils.longToString(timeLong , "yyyy/MM/dd HH:mm:ss.SSS") ,"logAdas.txt");
                    adasBean.setTime(timeLong);

                }
            }
            // Info is added once after the loop, so a parsed message always carries exactly one
            // Info, even when the info array is empty.
            listInfo.add(info);
            adasBean.setInfo(listInfo);
            return adasBean;
        } catch (JSONException e) {
            LogWriteFile.write(TAG ,"JSONException " + e.toString() ,"logAdas.txt");
            return null;
        }

    }

    /**
     * Returns true only when the model equals "lombotech". A null model or any other model gives
     * false.
     */
    public static boolean is230(DeviceAttr deviceAttr, Context context) {
        // When the attributes or their package name are missing, a fresh DeviceAttr is filled from
        // locally stored values. Only the local reference is replaced, so the caller's object
        // stays unchanged.
        if (deviceAttr == null || deviceAttr.getVersionPackageName() == null) {
            LogHelper.d(TAG, "合成ADAS mDeviceAttr == null ");
            deviceAttr = new DeviceAttr();
            deviceAttr.setVersionPackageName(SharedPreferencesUtil.getLocalDevPackageName(context));
            deviceAttr.setVersionName(SharedPreferencesUtil.getLocalDevVersion(context));
            deviceAttr.setVersionCode(SharedPreferencesUtil.getLocalDevVersionCode(context));
            deviceAttr.setModel(SharedPreferencesUtil.getLocalDevModel(context));
        }

        // Only the model decides the result. The package name and version fields filled above are
        // not read here.
        String model = deviceAttr.getModel();
        if (model != null) {
            if (model.equals("lombotech")) {
                return true;
            }
        }

        return false;
    }

    /**
     * 根据传入的获取翻译
     *
     * @param itemKey ：
     * @param context ：
     * @param title   ：默认的title ，找不到直接使用这个
     * @return ：翻译后的标题
     */
    public static String getTranslateTitle(String itemKey, Context context, String title) {

        // A switch on a null String throws NullPointerException. Keys that match no case return
        // the title passed in, unchanged.
        String menu = itemKey;
        switch (menu) {
            case "rec_split_duration":
                title = context.getString(R.string.split_time);
                break;
            case "parking_monitor":
            case "park_gsr_sensitivity":
                title = context.getString(R.string.screen_stop_car);
                break;
            case "lowbat_protect":
            case "low_power_protect":
                title = context.getString(R.string.low_voltage_protection_parameters);
                break;

            case "lowfps_rec":
                title = context.getString(R.string.low_fps_rec);
                break;
            case "timelapse_rate":
                title = context.getString(R.string.low_fps_rec_fps);
                break;
            case "park_record_time":
                // The same key gets a different label per device. Lombotech models show
                // park_record_time, and all others reuse the low_fps_rec label. This dereferences
                // GlobalData.CAMERA_DEVICE, so that must be set before this key is translated.
                if (is230(GlobalData.CAMERA_DEVICE.deviceAttr, context)) {
                    title = context.getString(R.string.park_record_time);
                } else {
                    title = context.getString(R.string.low_fps_rec);

                }
                break;
            case "light_fre":
                title = context.getString(R.string.anti_flicker);
                break;
            //修改wifi名称和密码 : Net.WIFI_AP
            //关闭wifi 不区分热点和wifi名称 用一个就好  Net.WIFI_AP
            case "Net.WIFI_AP.SSID":
            case "Net.WIFI_AP":
                title = context.getString(R.string.modify_wifi_info);
                break;
            case "ev":
                title = context.getString(R.string.ev);
                break;
            case "inside_mirror":
                title = context.getString(R.string.inside_mirror_image);
                break;

            case "rec_resolution":
                title = context.getString(R.string.video_resolution);
                break;
            case "switchcam":
                title = context.getString(R.string.switchcam);
                break;
            case "speaker":
                title = context.getString(R.string.video_volume);
                break;

            case "mic":
                title = context.getString(R.string.audio_codec);
                break;

            case "parking_mode":
                title = context.getString(R.string.parking_model);
                break;
            // video_flip_mirror has no statements and falls through to video_flip, so both show
            // the mirror-and-flip label.
            case "video_flip_mirror":

            case "video_flip":
                title = context.getString(R.string.mirror_and_flip);
                break;
            case "encodec":
                title = context.getString(R.string.video_codec);
                break;

            case "voice_control":
            case "audio_change":
                title = context.getString(R.string.audio_change);
                break;
            case "osd":
            case "logo_osd":
                title = context.getString(R.string.video_osd);
                break;

            case "screen_standby":
                //熄屏时间
                title = context.getString(R.string.screen_standby);
                break;
            case "rec":
                title = context.getString(R.string.rec);
                break;
            case "gps":
                title = context.getString(R.string.gps);
                break;
            case "gsr_sensitivity":
                title = context.getString(R.string.gsr_sensitivity);
                break;

            case "Camera.Menu.DevInfo.*":
                title = context.getString(R.string.about_camera);
                break;
            case "reset_to_default": // 恢复出厂默认值
                title = context.getString(R.string.restore_settings);
                break;

            default:
                break;
        }

        return title;
    }

    /**
     * Maps an option value such as "24h" or "on" to its localized label. itemKey is not read, so
     * the same value gets the same label for every setting. Unmatched values return title, and a
     * null tempDetail throws NullPointerException in the switch.
     */
    public static String getTranslateEntrie(String itemKey, String tempDetail, Context context, String title) {
        String tempKey = tempDetail;
        String entrieStr = title;
        switch (tempKey) {
            // Hour values accept both the "Nh" and "Nhour" spellings. Minute values match only
            // uppercase "NMIN", except "15min" further down, which matches only in lowercase.
            case "48hour": // 48小时
            case "48h": // 48小时
                entrieStr = context.getString(R.string.mstart_entrie_48h);
                break;
            case "24h": // 24小时
            case "24hour": // 24小时
                entrieStr = context.getString(R.string.mstart_entrie_24h);
                break;
            case "12h": // 12小时
            case "12hour": // 12小时
                entrieStr = context.getString(R.string.mstart_entrie_12h);
                break;
            case "11h": // 11小时
            case "11hour": // 11小时
                entrieStr = context.getString(R.string.entrie_11h);
                break;
            case "10h": // 10小时
            case "10hour": // 10小时
                entrieStr = context.getString(R.string.entrie_10h);
                break;
            case "9h": // 9小时
            case "9hour": // 9小时
                entrieStr = context.getString(R.string.entrie_9h);
                break;
            case "8h": // 8小时
            case "8hour": // 8小时
                entrieStr = context.getString(R.string.entrie_8h);
                break;
            case "7h": // 7小时
            case "7hour": // 7小时
                entrieStr = context.getString(R.string.entrie_7h);
                break;
            case "6h": // 6小时
            case "6hour": // 6小时
                entrieStr = context.getString(R.string.set_item_6hour);
                break;
            case "5MIN": // 5分钟
                entrieStr = context.getString(R.string.mstart_entrie_5min);
                break;
            case "5h": // 5小时
            case "5hour": // 5小时
                entrieStr = context.getString(R.string.entrie_5h);
                break;
            case "4h": // 4小时
            case "4hour": // 4小时
                entrieStr = context.getString(R.string.entrie_4h);
                break;
            case "3h": // 3小时
            case "3hour": // 3小时
                entrieStr = context.getString(R.string.entrie_3h);
                break;
            case "3MIN": // 3分钟
                entrieStr = context.getString(R.string.mstart_entrie_3min);
                break;
            case "2h": // 2小时
            case "2hour": // 2小时
                entrieStr = context.getString(R.string.entrie_2h);
                break;
            case "2MIN": // 2分钟
                entrieStr = context.getString(R.string.mstart_entrie_2min);
                break;
            case "1hour": // 1小时
            case "1h": // 1小时
                entrieStr = context.getString(R.string.set_item_1hour);
                break;
            case "1MIN": // 1分钟
                entrieStr = context.getString(R.string.mstart_entrie_1min);
                break;

            // "1" and "0" count as on and off, so any setting whose raw value is 1 or 0 shows the
            // on or off label.
            case "on":
            case "1":
                entrieStr = context.getString(R.string.mstart_entrie_on);
                break;
            case "off":
            case "0":
                entrieStr = context.getString(R.string.mstart_entrie_off);
                break;
            case "high":
                entrieStr = context.getString(R.string.hi_entrie_high);
                break;
            case "middle":
                entrieStr = context.getString(R.string.hi_entrie_middle);
                break;
            case "low":
                entrieStr = context.getString(R.string.hi_entrie_low);
                break;
            case "normrec":
                entrieStr = context.getString(R.string.normrec);
                break;
            case "very high":
                entrieStr = context.getString(R.string.very_high);
                break;
            case "back":
                entrieStr = context.getString(R.string.set_item_back);
                break;
            case "front":
                entrieStr = context.getString(R.string.front);
                break;
            case "15min":
                entrieStr = context.getString(R.string.hi_entrie_15min);
                break;
            case "timelapse":
                entrieStr = context.getString(R.string.timelapse);
                break;

        }
        return entrieStr;
    }

    /**
     * Expects "Pos=" followed by at least 14 space-separated fields. Fields 0 and 1 are the date
     * and time, 3 latitude, 5 longitude, 6 speed, 7 speed unit, 8 angle, 9 altitude, 10
     * satellites, and 11 to 13 the g-sensor axes. Fields 2 and 4 are skipped. A null msg throws
     * NullPointerException.
     */
    public static DevGpsBean socketDataToBean(String msg) {
        // replace removes every occurrence of "Pos=", not only a leading one. An input of just
        // "Pos=" becomes empty and returns null.
        String temp = msg.replace("Pos=", "");
        if (TextUtils.isEmpty(temp)) {
            return null;
        }
        // Splits on single spaces, so two spaces in a row produce an empty field and shift every
        // later index by one.
        String[] list = temp.split(" ");
        if (list.length < 2) {
            LogWriteFile.write("socketDataToBean" ,"解析时间异常 " + msg ,"logException.txt") ; 
            return null;
        }
        // Joins fields 0 and 1, for example "2017/12/27 15:23:18", and parses them in the default
        // time zone. The fixed locale keeps digit parsing independent of the phone's language.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CANADA);
        long tempLong = -1;
        try {
            Date date = sdf.parse(list[0] + " " + list[1]);
            tempLong = date.getTime();
        } catch (ParseException e) {
            LogWriteFile.write("socketDataToBean" ,"解析时间异常 " + e ,"logException.txt") ; 
            LogWriteFile.write("socketDataToBean" ," msg " + msg) ;
            e.printStackTrace();
        }

        // Fields up to index 13 are read below, so fewer than 14 fields returns null after the
        // time has already been parsed.
        if (list.length < 14) {
            LogWriteFile.write("socketDataToBean" ,"解析异常 字段数量不足 " + list.length,"logException.txt") ;
            LogWriteFile.write("socketDataToBean" ," msg " + msg) ;
            return null;
        }
        String latitudeStr = list[3];
        if (latitudeStr == null) {
            LogWriteFile.write("socketDataToBean" ,"解析异常 latitudeStr == null","logException.txt") ; 
            LogWriteFile.write("socketDataToBean" ," msg " + msg) ;
            return null;
        }
        // parseDouble, parseFloat and parseInt throw NumberFormatException on a non-numeric field.
        // Nothing here catches it, so it reaches the caller.
        double latitude = Double.parseDouble(latitudeStr);
        String longitudeStr = list[5];
        if (longitudeStr == null) {
            LogWriteFile.write("socketDataToBean" ,"解析异常 longitudeStr == null","logException.txt") ;
            LogWriteFile.write("socketDataToBean" ," msg " + msg) ;
            return null;
        }
        double longitude = Double.parseDouble(longitudeStr);
        float speed = Float.parseFloat(list[6]);
        String speedUnit = list[7];  //速度单位
        float angle = Float.parseFloat(list[8]);
        float altitude = Float.parseFloat(list[9]);
        //检测到多少颗卫星
        int satMap = Integer.parseInt(list[10]);
        // Each g-sensor field has the form "label:value" and the part after the first colon is
        // used, so "X:0.12" gives 0.12. A field without a colon makes the method return null.
        String[] gsensorXArr = list[11].split(":");
        String[] gsensorYArr = list[12].split(":");
        String[] gsensorZArr = list[13].split(":");
        if (gsensorXArr.length < 2 || gsensorYArr.length < 2 || gsensorZArr.length < 2) {
            LogWriteFile.write("socketDataToBean" ,"解析异常 gsensor","logException.txt") ;
            LogWriteFile.write("socketDataToBean" ," msg " + msg) ;
            return null;
        }
        double gsensorX = Double.parseDouble(gsensorXArr[1]);
        double gsensorY = Double.parseDouble(gsensorYArr[1]);
        double gsensorZ = Double.parseDouble(gsensorZArr[1]);

        DevGpsBean devGpsBean = new DevGpsBean();
        devGpsBean.setTime(tempLong);
        devGpsBean.setLatitude(latitude);
        devGpsBean.setLongitude(longitude);
        devGpsBean.setAltitude(altitude);
        // The heading angle from field 8 is stored as the bean's position.
        devGpsBean.setPosition(angle);
        devGpsBean.setSpeed(speed);
        devGpsBean.setSpeedUnit(speedUnit);
        devGpsBean.setSatellites(satMap);
        devGpsBean.setGsensorX(gsensorX);
        devGpsBean.setGsensorY(gsensorY);
        devGpsBean.setGsensorZ(gsensorZ);
        return devGpsBean;
    }
}
