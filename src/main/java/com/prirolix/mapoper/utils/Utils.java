/*
 * Parses a device's GPS text logs and satellite-signal messages into beans, and also holds small
 * file, asset, date and configuration helpers. GPS logs go from getAllDevGpsBeanList to
 * toDevGpsBeanList, which reads each .txt file with readTxt, parses each line with
 * toDevGpsBeanMstar and converts the coordinates with GaudUtils.toGaudLatLng.
 * toSatelliteSignalList separately unpacks a JSON message whose info.value string holds
 * comma-separated satellite frames, and it reads the satellite total from the first frame with
 * extractTotalSatelliteCount. All members are static and share no state beyond the logging TAG.
 */
package com.prirolix.mapoper.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.prirolix.mapoper.Bean.DevGpsBean;
import com.prirolix.mapoper.Bean.SatelliteSignalBean;
import com.prirolix.mapoper.map.gaud.GaudUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    public static final String TAG = "Utils";

    /**
     * Parses one space-separated device GPS record into a bean. Returns null for an empty or blank string
     * or when the latitude or longitude field has no ":" value. Short records throw
     * ArrayIndexOutOfBoundsException, and non-numeric fields throw NumberFormatException.
     */
    public static DevGpsBean toDevGpsBeanMstar(String gpsStr) {
        if(TextUtils.isEmpty(gpsStr) || gpsStr.trim().isEmpty()){
            return null;
        }

        // Fields are separated by single spaces, with the date and time in the first two, so a
        // doubled space would shift every later index.
        String[] split = gpsStr.split(" ");
        // 时间 yyyy/MM/dd HH:mm:ss
        String timeYMD = split[0];
        String timeHMS = split[1];

        // Parsing uses the default time zone; a record whose date or time does not match the
        // pattern is still kept, with time set to -1.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CANADA);
        long time;
        try {
             time = sdf.parse(timeYMD + " " + timeHMS).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            time = -1;
        }

        //纬度
        String[] lat = split[2].split(":");
        // A "label:value" field must split into at least two pieces; a field with no ":" value
        // makes the whole record null, and text after a second ":" is ignored.
        if(lat.length <= 1)return null;
        double latitude = Double.parseDouble(lat[1]);
        //经度
        String[] lng = split[3].split(":");
        if(lng.length <= 1)return null;
        double longitude = Double.parseDouble(lng[1]);

        //速度 0.28
        float speed = Float.parseFloat(split[4]);
        //速度单位 km/h
        String speedUnit = split[5];
        //方位 0.0
        float position = Float.parseFloat(split[6]);
        //海拔 0.0
        float altitude = Float.parseFloat(split[7]);
        //卫星个数 0
        int satellites = Integer.parseInt(split[8]);

        //加速X轴 加速X轴:-4.0
        double gsensorX = Double.parseDouble(split[9].split(":")[1]);
        //Y 加速Y轴:-6.0
        double gsensorY = Double.parseDouble(split[10].split(":")[1]);
        //加速Z轴 加速Z轴:20392.0
        double gsensorZ = Double.parseDouble(split[11].split(":")[1]);
        //没有数据校验位

        DevGpsBean devGpsBean = new DevGpsBean();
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

    public static List<DevGpsBean> toDevGpsBeanList(Context context,String filePath) {
        // readTxt returns "" when the file is missing or unreadable, so that case returns null
        // here rather than an empty list.
        String s = readTxt(filePath);
        if(TextUtils.isEmpty(s)){
            Log.e(TAG,"没有从txt里读到gps");
            return null;
        }
        // readTxt joins lines with "\r\n", so each piece except the last keeps a trailing "\r";
        // this reaches the last field, which Double.parseDouble accepts because it trims
        // surrounding whitespace, and a line that is only "\r" counts as blank.
        String[] split = s.split("\n");

        if(split.length <1){
           Log.e(TAG,"分割txt里的数据失败 " + s);
            return null;
        }
        List<DevGpsBean> devGpsBeanList = new ArrayList<>();
        for (int i = 0; i < split.length; i++) {
            // Lines that yield null are skipped, but a malformed line that throws is not caught
            // and aborts the whole file.
            DevGpsBean devGpsBean = toDevGpsBeanMstar(split[i]);
            if(devGpsBean != null){

                // The converted coordinates overwrite the raw ones, so the parsed device values
                // are not kept in the bean.
                LatLng latLng = GaudUtils.toGaudLatLng(context,devGpsBean.getLatitude(), devGpsBean.getLongitude());

                devGpsBean.setLongitude(latLng.longitude);
                devGpsBean.setLatitude(latLng.latitude);
                devGpsBeanList.add(devGpsBean);
            }
        }
        return devGpsBeanList;
    }

    public static List<DevGpsBean> getAllDevGpsBeanList(Context context, String path){
        File file = new File(path);
        // Returns null, not an empty list, when the path is missing or is not a directory.
        if(!file.isDirectory()){
           return null;
        }

        List<DevGpsBean> allDevGpsList  = new ArrayList<>();

        File[] files = new File(path).listFiles();
        for (File f : files) {
            String filePath = f.getAbsolutePath();
            // The extension check ignores case; listFiles guarantees no order, so records are
            // merged in whatever order the files come back, not sorted by time.
            if(!filePath.toLowerCase().endsWith(".txt")){
                continue;
            }
            List<DevGpsBean> devGpsBeans = toDevGpsBeanList(context,f.getAbsolutePath());
            // Files that yield null or no records add nothing, so the result can be empty but is
            // non-null.
            if(devGpsBeans != null && devGpsBeans.size() > 0){
                allDevGpsList.addAll(devGpsBeans);
            }
        }

        return allDevGpsList;
    }

    public static String initAssets(Context context, String name) {
        String json = null;
        try {
            // Returns null if the asset cannot be opened.
            json = getString(context.getAssets().open(name));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static String getString(InputStream open) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(open, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        BufferedReader bufReader = new BufferedReader(inputStreamReader);
        StringBuffer buffer = new StringBuffer("");
        String line = "";
        try {
            // readLine strips line terminators and "\n" is appended after every line, including
            // the last, so non-empty input always ends with a newline.
            while ((line = bufReader.readLine()) != null) {
                buffer.append(line);
                buffer.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }

    public static String longToString(long timestamp, String pt) {
        //不指定格式给一个默认的格式
        if (pt == null) {
            // Formatting uses the default locale and time zone; for example, longToString(0, null)
            // gives "1970-01-01 00:00:00" only when the time zone is UTC.
            pt = "yyyy-MM-dd HH:mm:ss";
        }
        //定义格式
        SimpleDateFormat df = new SimpleDateFormat(pt);
        return df.format(new Date(timestamp));
    }

    /**
     * 读取 txt 文件
     */
    public static String readTxt(String path) {
        StringBuilder result = new StringBuilder();
        try {

            //获取文件
            File file = new File(path);
            //构造一个BufferedReader类来读取文件
            InputStreamReader read = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
            BufferedReader bufferedReader = new BufferedReader(read);

            String s;
            //使用readLine方法，一次读一行
            while ((s = bufferedReader.readLine()) != null) {
                // A separator goes in only after something has been appended, so the text has no
                // leading or trailing "\r\n"; an empty first line also leaves out the separator
                // before the second line.
                if (!result.toString().equals("")) {
                    result.append("\r\n");
                }
                result.append(s);
            }
        } catch (Exception e) {
            // Any exception, including a missing file, returns whatever was read so far, which may
            // be "".
            e.printStackTrace();
        }
        return result.toString();
    }

    public static boolean isZh(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;//获取系统语言
        String language = locale.getLanguage();
        // getLanguage carries no region, so this matches Chinese in every region.
        boolean isZh = language.endsWith("zh");
        return isZh;
    }

    public static boolean isLand(Context context) {
        Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        // Only landscape gives true; portrait and undefined orientation both give false.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        return false;
    }

    /**
     * 收到的星值的我按,分割有这么几个值
     * 0 上报的类型 10H
     * 1 当前是 第几帧，每一帧有4个卫星信息
     * 2 信号总个数
     * 3 搜索到可用卫星总数
     * 4 第一颗卫星 卫星编号
     * 5 第一颗卫星 仰角
     * 6 第一颗卫星 方位角
     * 7 第一颗卫星 信号值
     * 8 第二颗卫星 卫星编号
     * 9 第二颗卫星 仰角
     * 10 第二颗卫星 方位角
     * 11 第二颗卫星 信号值
     * 12 第三颗卫星 卫星编号
     * 13 第三颗卫星 仰角
     * 14 第三颗卫星 方位角
     * 15 第三颗卫星 信号值
     * 16 第四颗卫星 卫星编号
     * 17 第四颗卫星 仰角
     * 18 第四颗卫星 方位角
     * 19 第四颗卫星 信号值
     */
    public static List<SatelliteSignalBean> toSatelliteSignalList(String rssiStr) {
        List<SatelliteSignalBean> list = new ArrayList<>();
        // Null or "" input gives null, while a valid message with no complete satellite group
        // gives an empty list.
        if (rssiStr == null) {
            Log.e(TAG,"rssiStr 为空 ");
            return null;
        }

        if (rssiStr.equals("")) {
            Log.e(TAG,"rssiStr1 为空 ");
            return null;
        }

        String value = null;
        try {
            JSONObject jsonObject = new JSONObject(rssiStr);
            // The result is unused, but the call throws JSONException when "msgid" is missing, so
            // such a message also returns null.
            jsonObject.getString("msgid");
            JSONObject info2 = jsonObject.getJSONObject("info");
            value = info2.getString("value");

        } catch (JSONException e) {
            Log.e(TAG, "解析星值异常 " +e);
            e.printStackTrace();
            value = null;
        }

        if (value == null || value.equals("")) {
            Log.e(TAG,"value 为空 ");
            return null;
        }

        // Spaces are removed before splitting, and each "-" separated piece is one frame.
        value = value.replace(" ", "");
        String[] split = value.split("-");

        if (split.length > 0) {
            //判断第一行信息是啥
            // 第一行字符串 1,2,6,8 第四个数字为所有卫星总数

            //获取所有的卫星数量
            int allSateCount = extractTotalSatelliteCount(split[0]);
            //循环信号
            for (int i = 0; i < split.length; i++) {
                String splitStr = split[i].split("\\*")[0];//去掉尾巴 类似 *2D
                // String.split drops trailing empty strings, so a frame ending in "," would lose
                // the last satellite's signal field and with it the whole group; appending "0"
                // keeps that group with rssi 0.
                if (splitStr.endsWith(",")) {
                    //要记录最后一个数值
                    splitStr = splitStr + "0";
                }
                String[] rssiValue = splitStr.split(",");

                // Frames shorter than the four header fields are skipped.
                if (rssiValue.length < 4) {
                    continue;
                }

                // Groups of four start at index 4. Example: "10H,1,6,8,3,40,120,35,5,30,200," is
                // padded to 12 fields; j=4 gives number 3 and rssi 35, j=8 gives number 5 and rssi
                // 0, and j=12 ends the loop.
                for (int j = 4; j < rssiValue.length; j += 4) {

                    //仰角,方位角 不使用
                    if(j + 3 < rssiValue.length){
                        // A non-numeric field leaves its value at 0; number keeps its parsed value
                        // if only rssi fails, and the bean is still added.
                        int number = 0;
                        int rssi = 0;
                        try {
                            number = Integer.parseInt(rssiValue[j]);
                            rssi = Integer.parseInt(rssiValue[j + 3]);
                        } catch (Exception e) {
                            Log.e(TAG,"解析异常，无法转换成数字 "+ e);
                        }

                        SatelliteSignalBean satelliteSignalBean = new SatelliteSignalBean();
                        satelliteSignalBean.setNumber(number);
                        satelliteSignalBean.setRssi(rssi);
                        // Every bean, from any frame, carries the total read from the first frame
                        // (8 in the example above).
                        satelliteSignalBean.setTotalSateCount(allSateCount);
                        list.add(satelliteSignalBean);
                    }
                }
            }
        }
        return list;
    }

    private static int extractTotalSatelliteCount(String split) {
        String[] splitStr = split.split(",");
        int result = 0;
        // Fewer than four fields, or a non-numeric fourth field, gives 0.
        if(splitStr.length >= 4){
            try {
                result = Integer.parseInt(splitStr[3]);
            } catch (NumberFormatException e) {
                // 解析失败时返回 0
            }
        }
        return result;
    }

}
