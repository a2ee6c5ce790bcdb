/*
 * Static helpers that answer device-feature questions and do small string and time conversions.
 * The feature checks read the shared device state in GlobalData.CAMERA_DEVICE, meaning its
 * protocol's device type and its SD card info, and some also test package-name prefixes;
 * isShowCopyToSd chains isEmmcDev with checkSD. The conversions parse a time string to epoch
 * milliseconds, cut a file suffix or file name from a path, and turn Persian or Arabic-Indic
 * digits into ASCII digits through a static lookup map.
 */
package com.selnelor.cameralib.device;

import android.text.TextUtils;

import com.selnelor.cameralib.utils.DateUtils;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DevUtil {


    /**
     * True only when the global protocol reports device type 2 (EMMC) or 4 (two-sensor EMMC).
     */
    public static boolean isEmmcDev(String currentPackageName) {
        if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getDeviceType() == DevConst.DEVICE_TYPE_EMMC
                || GlobalData.CAMERA_DEVICE.getDeviceProtocol().getDeviceType() == DevConst.DEVICE_TYPE_2SENSOR_EMMC) {
            return true;
        }
        return false;
    }
    /**
     * Prefix checks run in order and the first match wins, and an EMMC device hides the time
     * overlay for any name that reaches that step. Example: "himd.x" with config_version 120 fails
     * the himd check, which needs 125, and falls through to the EMMC check. On a non-EMMC device
     * it matches none of the later prefixes and returns false.
     */
    public static boolean isHideAppTimeOSD(String packageName,int config_version) {
        if (TextUtils.isEmpty(packageName)) {
            LogWriteFile.d("包名为空，不隐藏时间水印");
            return false;
        }
        if (packageName.startsWith("himt.")) {
            LogWriteFile.d("以 "+"himt." + " 开头隐藏时间水印");
            return true;
        } else if (packageName.startsWith("himt1.")) {
            LogWriteFile.d("以 "+"himt1." + " 开头显示时间水印");
            return false;
        } else if(packageName.startsWith("himd.") && config_version >= 125){
            LogWriteFile.d("以 "+"himd." + " 开头隐藏时间水印");
            return true;
        } else if(packageName.startsWith("hime.") && config_version >= 113){
            LogWriteFile.d("以 "+"hime." + " 开头隐藏时间水印");
            return true;
        } else if(isEmmcDev(packageName)){
            LogWriteFile.d("emmc设备，隐藏时间水印");
            return true;
        }else if(packageName.startsWith("himc.") ){
            LogWriteFile.d("以 "+"himc." + " 开头隐藏时间水印");
            return true;
        }
        else if(packageName.startsWith("himec.") ){
            LogWriteFile.d("以 "+"himec." + " 开头隐藏时间水印");
            return true;
        }
        else if(packageName.startsWith("him.")  && config_version >= 129){
            LogWriteFile.d("以 "+"him." + " 开头隐藏时间水印");
            return true;
        }
        LogWriteFile.d("隐藏时间水印");
        return false;
    }
    /**
     * True only for non-empty names starting with "himt." or "him."; every other name, including
     * "himd." ones, returns false.
     */
    public static boolean isShowRtcTime(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            LogWriteFile.d("包名为空，不显示RTC时间");
            return false;
        }
        if (packageName.startsWith("himt.")) {
            LogWriteFile.d("以 "+"himt." + " 显示RTC时间");
            return true;
        } else if(packageName.startsWith("him.")){
            LogWriteFile.d("以 "+"him." + " 显示RTC时间");
            return true;
        }
        LogWriteFile.d("显示RTC时间");
        return false;
    }

    /**
     * SD卡状态正常（0或1）且容量有效时返回true
     */

    public static boolean checkSD(){
        // A null sdCardInfo gives false before any getter runs; zero free space still counts as
        // usable, but zero total space does not.
        if(GlobalData.CAMERA_DEVICE.sdCardInfo != null
                && (GlobalData.CAMERA_DEVICE.sdCardInfo.getSdState() == 0
                || GlobalData.CAMERA_DEVICE.sdCardInfo.getSdState() == 1)
                && GlobalData.CAMERA_DEVICE.sdCardInfo.getSdtotalspace() > 0
                && GlobalData.CAMERA_DEVICE.sdCardInfo.getSdfreespace() >= 0){
            return true;
        }
        return false;
    }
    public static boolean isShowCopyToSd(){
        // Copying to SD is offered only on EMMC devices that also report a usable SD card.
        if( isEmmcDev(GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName()) && checkSD()){
            return true;
        }
        return false;
    }

    public static boolean is3snr(String currentPackageName) {
        if(TextUtils.isEmpty(currentPackageName)) return false;
        // Case-sensitive substring match anywhere in the name; null or empty input has already
        // returned false above.
        boolean contains = currentPackageName.contains("3snr");
        if(contains){
            LogWriteFile.d("是 3录 设备 " + currentPackageName);
            return true;
        }else {
            LogWriteFile.d("3录 设备" + currentPackageName);
            return false;
        }
    }

    /**
     * Parses with a new SimpleDateFormat in the default time zone and returns epoch milliseconds;
     * a null time and a parse failure both return 0, so 0 doubles as the failure value.
     */
    public static long strToLong(String time,String format) {
        LogHelper.d("112244", "转时间之前:" + time + " format " + format);
        if(time == null) return 0;
        SimpleDateFormat sdfrq = new SimpleDateFormat(format);
        Date dt = null;
        try {
            // DateFormat.parse(String) reads from the start and may leave trailing text unread, so
            // a string with extra characters after a matching date still parses.
            dt = sdfrq.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
        long longTime = dt.getTime();
        LogHelper.d("112244","转时间之后:"+DateUtils.longToString(longTime,null));
        return longTime;
    }

    public static String delSuffix(String basename) {
        // Cuts at the last dot: "a.b.mp4" gives "a.b". A name with no dot makes lastIndexOf return
        // -1 and substring throw, so callers must pass a name that has an extension.
        return basename.substring(0,basename.lastIndexOf("."));
    }

    public static String getDirPath( String strPath) {
        // Keeps everything up to and including the last slash: "/dcim/a.mp4" gives "/dcim/". With
        // no slash the end index is -1 + 1 = 0 and the result is empty.
        return strPath.substring(0,strPath.lastIndexOf("/")+1);
    }

    /**
     * 将阿拉伯波斯文数字（١٢٣٤٥٦٧٨٩٠）转换为普通数字（0123456789）。
     *
     * @param input 包含阿拉伯波斯文数字和普通数字的字符串
     * @return 转换后的字符串
     */
    public static String convertPersianNumbersToArabic(String input) {
        // Walks the input char by char, so a null input throws at input.length(). Unmapped chars,
        // including ASCII digits, are copied unchanged, so "۱2٣" becomes "123".
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            Character arabicNumber = persianToArabicNumbers.get(c);
            if (arabicNumber != null) {
                LogHelper.d("IP","包含 " + c);
                result.append(arabicNumber);

            } else {// 如果不是数字，直接添加到结果中
                LogHelper.d("IP","不包含 " + c + " persianToArabicNumbers "+ persianToArabicNumbers.get(c));
                result.append(c);
            }
        }
        return result.toString();
    }
    // 阿拉伯波斯文数字到普通数字0-9的映射表
    private static final Map<Character, Character> persianToArabicNumbers = new HashMap<>();

    static {
        // The first ten entries map the Persian (Extended Arabic-Indic) digits ۰ to ۹, and the
        // next ten map the Arabic-Indic digits ٠ to ٩, both to ASCII.
        persianToArabicNumbers.put('۰', '0');
        persianToArabicNumbers.put('۱', '1');
        persianToArabicNumbers.put('۲', '2');
        persianToArabicNumbers.put('۳', '3');
        persianToArabicNumbers.put('۴', '4');
        persianToArabicNumbers.put('۵', '5');
        persianToArabicNumbers.put('۶', '6');
        persianToArabicNumbers.put('۷', '7');
        persianToArabicNumbers.put('۸', '8');
        persianToArabicNumbers.put('۹', '9');
        persianToArabicNumbers.put('٠', '0');
        persianToArabicNumbers.put('١', '1');
        persianToArabicNumbers.put('٢', '2');
        persianToArabicNumbers.put('٣', '3');
        persianToArabicNumbers.put('٤', '4');
        persianToArabicNumbers.put('٥', '5');
        persianToArabicNumbers.put('٦', '6');
        persianToArabicNumbers.put('٧', '7');
        persianToArabicNumbers.put('٨', '8');
        persianToArabicNumbers.put('٩', '9');
    }
}
