/*
 * Static entry points for reading and changing the settings of a camera addressed by IP. Most
 * methods forward to the protocol object from GlobalData.CAMERA_DEVICE.getDeviceProtocol(), so the
 * active protocol decides the real request. The rest build hisnet CGI URLs here and pass them to
 * HttpProxy helpers, which return a status code, a Boolean, an int or a string read by key.
 * Nothing is shared between calls apart from the constant log tag. setSystemTime is the one method
 * that chains several protocol calls.
 */
package com.selnelor.cameralib.control;

import com.selnelor.cameralib.device.bean.CommCapability;
import com.selnelor.cameralib.device.bean.DeviceAttr;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.net.HttpProxy;
import com.prirolix.base.utils.Common;

import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TreeMap;

public class Setting {

    /**
     * Log tag, used only by getDeviceAttrSetting.
     */
    private static final String TAG = "Setting";

    public static String getSdprompt(String ip) {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().getSdprompt(ip);
    }

    public static Boolean getFlipState(String ip, String camId) {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().getFlipState(ip, camId);
    }

    public static Boolean getLdcState(String ip, String camId) {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().getLdcState(ip, camId);
    }

    public static Boolean getOsdState(String ip, String camId) {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().getOsdState(ip, camId);
    }

    public static Boolean getVoSwitchState(String ip) {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().getVoSwitchState(ip);
    }

    public static int setVoSwitchState(String ip, String valueStr) {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().setVoSwitchState(ip, valueStr);
    }

    public static int setFlipState(String ip, String valueStr) {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().setFlipState(ip, valueStr);
    }

    public static int setLdcState(String ip, String valueStr) {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().setLdcState(ip, valueStr);
    }

    public static int setOsdState(String ip, String valueStr) {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().setOsdState(ip, valueStr);
    }

    public static boolean getLowFpsRec(String ip) {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().getLowFpsRec(ip);
    }

    public static int setLowFpsRec(String ip, String valuestr) {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().setLowFpsRec(ip, valuestr);
    }

    /**
     * Logs the start, then lets the protocol fill da; the protocol's int is returned unchanged as
     * the result code.
     */
    public static int getDeviceAttrSetting(String ip, DeviceAttr da) {
        LogHelper.d(TAG,"开始获取设备信息... getDeviceAttrSetting");
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().getDeviceAttr(ip, da);
    }

    /**
     * First tries the single setSystemTime call. If that returns nonzero, it calls
     * setSystemTimeHHMMSS, then setSystemTimeYYYYMMDD only when the first of those returns 0, and
     * returns the last code obtained. For example, codes -1, 0, 0 give 0. Codes -1, 5 give 5, and
     * the second call is skipped.
     */
    public static int setSystemTime(String ip, GregorianCalendar gc) {
        int errorCode = GlobalData.CAMERA_DEVICE.getDeviceProtocol().setSystemTime(ip, gc);
        if (errorCode != 0 ) {
            errorCode = GlobalData.CAMERA_DEVICE.getDeviceProtocol().setSystemTimeHHMMSS(ip, gc);
            if (errorCode == 0)
                errorCode = GlobalData.CAMERA_DEVICE.getDeviceProtocol().setSystemTimeYYYYMMDD(ip, gc);
        }
        return errorCode;
    }

    public static Boolean getTimeOsd(String ip) {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().getTimeOsd(ip);
    }

    public static int setTimeOsd(String ip, String valueStr) {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().setTimeOsd(ip, valueStr);
    }

    /**
     * Whatever the protocol call returns is dropped, so callers get no indication of success.
     */
    public static void restoreFactorySettings(String ip) {
        GlobalData.CAMERA_DEVICE.getDeviceProtocol().restoreFactorySettings(ip);
    }

    public static int getWifi(String ip, Map<String, String> wifiSettings) {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().getWifi(ip, wifiSettings);
    }

    /**
     * Goes through the protocol object, whereas RemoteFileManager.setWifi builds the setwifi URL
     * itself with percent-encoded SSID and key.
     */
    public static int setWifi(String ip, String ssid, String key) {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().setWifi(ip, ssid, key);
    }

    public static int setWifiNameOrPwd(String ip, String type, String strMsg) {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().setWifiNameOrPwd(ip, type, strMsg);
    }

    public static String getWorkMode(String ip) {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().getWorkMode(ip);
    }

    public static String getCamNum(String ip) {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCamNum(ip);
    }

    /**
     * Bypasses the protocol object: it always calls the hisnet getpreviewcamid CGI and returns
     * only the previewcamid field of the reply.
     */
    public static String getPreviewCamId(String ip) {
        String url = String.format("http://%s%s/getpreviewcamid.cgi?", ip, "/cgi-bin/hisnet");
        return HttpProxy.doForStringByKey(url, "previewcamid");
    }

    public static int getWorkState(String ip, Map<String, String> map) {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().getWorkState(ip, map);
    }

    public static int setWorkMode(String ip, String mode) {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().setWorkMode(ip, mode);
    }

    /**
     * The same protocol call as getCapability, with null passed as the work mode; getCommParameter
     * does the same for getParameter.
     */
    public static CommCapability getCommCapability(String ip, String type) {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCapability(ip, null, type);
    }

    public static String getCommParameter(String ip, String type) {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().getParameter(ip, null, type);
    }

    public static CommCapability getCapability(String ip, String workMode, String type) {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCapability(ip, workMode, type);
    }

    public static String getParameter(String ip, String workmode, String type) {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().getParameter(ip, workmode, type);
    }

    public static int setParameter(String ip, String workMode, String type, String value) {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().setParameter(ip, workMode, type, value);
    }

    public static int unregisterClient(String ip, String guid) {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().unregisterClient(ip, guid);
    }

    /**
     * The boolean is sent as enable=1 or enable=0. setSleepClock, setKeySound, setLogoState and
     * setBootMusic follow the same pattern, each with its own CGI name.
     */
    public static int setAccessAlbum(String ip, boolean accessAlbum) {
        String url = String.format("http://%s%s/setaccessalbum.cgi?&-enable=%d", ip, "/cgi-bin/hisnet", accessAlbum ? 1 : 0);
        return HttpProxy.doForSuccess(url);
    }

    public static int setScreenAutoSleep(String ip, int second) {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().setScreenAutoSleep(ip, second);
    }

    public static int setSleepClock(String ip, boolean enable) {
        String url = String.format("http://%s%s/setsleepclock.cgi?&-enable=%d", ip, "/cgi-bin/hisnet", enable ? 1 : 0);
        return HttpProxy.doForSuccess(url);
    }

    public static int setKeySound(String ip, boolean enable) {
        String url = String.format("http://%s%s/setkeysound.cgi?&-enable=%d", ip, "/cgi-bin/hisnet", enable ? 1 : 0);
        return HttpProxy.doForSuccess(url);
    }

    public static int setLogoState(String ip, boolean show) {
        String url = String.format("http://%s%s/setlogoosd.cgi?&-enable=%d", ip, "/cgi-bin/hisnet", show ? 1 : 0);
        return HttpProxy.doForSuccess(url);
    }

    public static int setBootMusic(String ip, boolean enable) {
        String url = String.format("http://%s%s/setbootmusic.cgi?&-enable=%d", ip, "/cgi-bin/hisnet", enable ? 1 : 0);
        return HttpProxy.doForSuccess(url);
    }

    /**
     * Sends the switch request with no parameters and goes straight to HttpProxy, unlike
     * setVoSwitchState, which passes a value through the protocol.
     */
    public static int voswitch(String ip) {
        String url = String.format("http://%s%s/voswitch.cgi?", ip, "/cgi-bin/hisnet");
        return HttpProxy.doForSuccess(url);
    }

    public static int setCheckConnect(String ip, String windowsId) {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().setCheckConnect(ip, windowsId);
    }

    public static String getcamchnl(String ip, int cameraIndex) {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().getcamchnl(ip, cameraIndex);
    }

    /*
     * 为checkupgradepktinfo获取该命令体参数，暂替用getcamparam进行验算
     * 实际的校验地址需要：/cgi-bin/hisnet/checkupgradepktinfo.cgi?&-model=?&-softversion=?&-pktlen=?
     */
    public static String checkupgradepktinfo(String ip, String model, String softversion, String pktlen) {
        // Unlike RemoteFileManager.checkupgradepktinfo, which calls checkupgradepktinfo.cgi and
        // fills a map, this version calls getcamparam.cgi and returns only the SvrFuncResult field
        // as a string.
        String url = String.format("http://%s%s/getcamparam.cgi?&-model=%s&-softversion=%s&-pktlen=%s", ip, "/cgi-bin/hisnet", model, softversion, pktlen);
        return HttpProxy.doForStringByKey(url, "SvrFuncResult");
    }

    public static int getSpeechActivateRequest(String ip) {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().getSpeechActivateRequest(ip);
    }

    public static String getSpeechActivateUrl(String ip) {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().getSpeechActivateUrl(ip);
    }

    public static int setSpeechActivateId(String ip, String id) {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().setSpeechActivateId(ip, id);
    }

    public static String getSpeechActivateId(String ip) {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().getSpeechActivateId(ip);
    }

    /**
     * No address is passed here, unlike setMirrorFlip, so the protocol object alone decides where
     * the state comes from.
     */
    public static Boolean getMirrorFlip() {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().getMirrorFlip();
    }

    public static int setMirrorFlip(String ip) {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().setMirrorFlip(ip);
    }

    /**
     * Reads the common parameter LOW_FPS_REC_TIME as an int through doForInt; getLowVollProtect
     * does the same for LOW_POWER_PROTECT.
     */
    public static int getLowFpsRecTime(String ip) {
        String url = String.format("http://%s%s/getcommparam.cgi?&-type=LOW_FPS_REC_TIME", ip, "/cgi-bin/hisnet");
        return HttpProxy.doForInt(url);
    }

    public static int getLowVollProtect(String ip) {
        String url = String.format("http://%s%s/getcommparam.cgi?&-type=LOW_POWER_PROTECT", ip, "/cgi-bin/hisnet");
        return HttpProxy.doForInt(url);
    }

    /**
     * The time string goes into the value field as given, and the result comes from doForSuccess;
     * setLowVollProtect does the same for LOW_POWER_PROTECT.
     */
    public static int setLowFpsRecTime(String ip, String time) {
        String url = String.format("http://%s%s/setcommparam.cgi?&-type=LOW_FPS_REC_TIME&-value=%s", ip, "/cgi-bin/hisnet", time);
        return HttpProxy.doForSuccess(url);
    }

    public static int setLowVollProtect(String ip, String voll) {
        String url = String.format("http://%s%s/setcommparam.cgi?&-type=LOW_POWER_PROTECT&-value=%s", ip, "/cgi-bin/hisnet", voll);
        return HttpProxy.doForSuccess(url);
    }

    public static Boolean getAudioEncode(String ip) {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().getAudioEncode(ip);
    }

    public static int setAudioEncode(String ip, String encode) {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().setAudioEncode(ip, encode);
    }

    public static Common.BatteryInfo getBatteryInfo(String ip) {
        String url = String.format("http://%s%s/getbatterycapacity.cgi?", ip, "/cgi-bin/hisnet");
        // Filled by doForMap with the key/value pairs of the battery reply, then read by the keys
        // capacity, charge and ac.
        Map<String, String> MAP = new TreeMap<>();

        int errorCode = HttpProxy.doForMap(url, MAP);
        // Only -1 counts as failure and yields null. Any other code goes on to read the map, so a
        // missing key simply leaves that BatteryInfo field at its initial value.
        if (-1 == errorCode) {
            return null;
        }

        String strCapacity = MAP.get("capacity");
        String strCharge = MAP.get("charge");//执行充电时，为1
        String strAC = MAP.get("ac");//插入电源线时为1
        Common.BatteryInfo batteryInfo = new Common.BatteryInfo();
        try {
            // Only the exact string "1" counts as true; "0", "true" or any other value gives
            // false.
            if (strCharge != null) {
                batteryInfo.bCharging = strCharge.equals("1");
            }
            if (strAC != null) {
                batteryInfo.bAC = strAC.equals("1");
            }
            if (strCapacity!=null) {
                // A capacity outside 0 to 100, such as 150 or -5, is stored as 0. A non-numeric
                // value such as "abc" throws NumberFormatException, and the catch below also sets
                // 0.
                batteryInfo.capactiy = Integer.parseInt(strCapacity);
                if (batteryInfo.capactiy > 100 || batteryInfo.capactiy < 0) {
                    batteryInfo.capactiy = 0;
                }
            }
        } catch (NumberFormatException e) {
            batteryInfo.capactiy = 0;
        }


        return batteryInfo;
    }

    //获取按键音的
    public static Boolean getKeyToneEncode(String ip) {
        String url = String.format("http://%s%s/getcommparam.cgi?&-type=KEYTONE", ip, "/cgi-bin/hisnet");
        // Reads the common parameter KEYTONE through doForBoolean, so the result is a boxed
        // Boolean.
        return HttpProxy.doForBoolean(url);
    }

    // 获取DIS是否开启的
    public static Boolean getDisEncode(String ip) {
        // DIS and LDC are read and set as work-mode parameters, always with the workmode field
        // fixed to NORM_REC.
        String url = String.format("http://%s%s/getworkmodeparam.cgi?&-workmode=NORM_REC&-type=DIS", ip, "/cgi-bin/hisnet");
        return HttpProxy.doForBoolean(url);
    }

    // 获取LDC是否开启的
    public static Boolean getLdcEncode(String ip) {
        // Differs from getLdcState, which goes through the protocol with a camera id instead of
        // naming a work mode.
        String url = String.format("http://%s%s/getworkmodeparam.cgi?&-workmode=NORM_REC&-type=LDC", ip, "/cgi-bin/hisnet");
        return HttpProxy.doForBoolean(url);
    }

    //设置和清除按键音
    public static int setKeyToneEncode(String ip, String encode) {
        // The encode string is sent as the value without checking; the setter reports only the
        // code from doForSuccess.
        String url = String.format("http://%s%s/setcommparam.cgi?&-type=KEYTONE&-value=%s", ip, "/cgi-bin/hisnet", encode);
        return HttpProxy.doForSuccess(url);
    }

    // 设置和清除Dis
    public static int setDisEncode(String ip, String encode) {
        String url = String.format("http://%s%s/setworkmodeparam.cgi?&-workmode=NORM_REC&-type=DIS&-value=%s", ip, "/cgi-bin/hisnet", encode);
        return HttpProxy.doForSuccess(url);
    }

    // 设置和清除LDC
    public static int setLdcEncode(String ip, String encode) {
        String url = String.format("http://%s%s/setworkmodeparam.cgi?&-workmode=NORM_REC&-type=LDC&-value=%s", ip, "/cgi-bin/hisnet", encode);
        return HttpProxy.doForSuccess(url);
    }

    // 设置屏幕亮度
    public static int setScreenBrightness(String ip, String value){
        // The brightness is passed as a string and placed in the URL as given.
        String url = String.format("http://%s%s/setcommparam.cgi?&-type=SCREEN_BRIGHTNESS&-value=%s", ip, "/cgi-bin/hisnet", value);
        return HttpProxy.doForSuccess(url);
    }

    // 获取屏幕亮度
    public static int getScreenBrightness(String ip){
        String url = String.format("http://%s%s/getcommparam.cgi?&-type=SCREEN_BRIGHTNESS", ip, "/cgi-bin/hisnet");
        // Reads the reply's value field as an int through doForIntByKey, unlike the getcommparam
        // readers above, which use doForInt without a key.
        return HttpProxy.doForIntByKey(url, "value");
    }

}
