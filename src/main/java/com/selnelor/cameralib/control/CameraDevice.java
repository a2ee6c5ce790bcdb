/*
 * Holds the state of one connected camera and sends operations to it. initProtocol picks a device
 * protocol object from the Wi-Fi name and the IP segment. Setting, command and file calls go to
 * static Setting, Command and RemoteFileManager helpers or to that protocol, mostly with the
 * current ip. Status queries such as getSdCardInfo, getBatteryInfo and getDeviceAttrDevice store
 * their result in public fields and return 0 or -1. Some methods use the shared
 * GlobalData.CAMERA_DEVICE rather than this object. Protocol-backed calls expect initProtocol to
 * have run first, though getDeviceProtocol supplies a default.
 */
package com.selnelor.cameralib.control;

import android.text.TextUtils;

import com.selnelor.cameralib.device.IDeviceProtocol;
import com.selnelor.cameralib.device.bean.CommCapability;
import com.selnelor.cameralib.device.bean.DeviceAttr;
import com.selnelor.cameralib.device.bean.SdInfo;
import com.selnelor.cameralib.device.eeasytech.EeasytechProtocol;
import com.selnelor.cameralib.device.hidvr.HiDvrProtocol;
import com.selnelor.cameralib.device.mstart.MstartDvrProtocol;
import com.selnelor.cameralib.device.mstarthz.MstartHzDvrProtocol;
import com.selnelor.cameralib.device.novatek.NovatekDvrProtocol;
import com.selnelor.cameralib.device.smdvr.SmDvrProtocol;
import com.selnelor.cameralib.oem.GlobalOem;
import com.selnelor.cameralib.struct.CommonConfig;
import com.selnelor.cameralib.struct.Prefer;
import com.selnelor.cameralib.struct.WorkModeConfig;
import com.selnelor.cameralib.utils.DeviceType;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.Utility;
import com.prirolix.base.utils.Common;
import com.prirolix.base.utils.HiDefine;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CameraDevice {
    public static final String IP_SEQMENT_HI_DVR = "192.168.0";
    public static final String IP_SEQMENT_HIM_DVR = "192.168.1";
    public static final String IP_SEQMENT_HIM_DVR_HZ = "192.72.1";
    public static final String IP_SEQMENT_HIM_DVR_MKD = "192.70.1";
    public static final String IP_SEQMENT_FV_DRV = "192.168.201";
    public static final String IP_SEQMENT_EEASYTECH_DVR = "192.168.169";
    public static final String IP_SEQMENT_GOKE_DVR = "192.168.233";
    private static final String TAG = "CameraDevice";
    public String SSID = "";
    public List<CommCapability> capabilitys;
    /**
     * IP segments without the last octet, which is the form initProtocol(String, String) compares
     * against; IP_SEQMENT_HIM_DVR_MKD is not in this list.
     */
    public String[] supportIpList = new String[]{IP_SEQMENT_HI_DVR, IP_SEQMENT_HIM_DVR, IP_SEQMENT_HIM_DVR_HZ,
                                                 IP_SEQMENT_FV_DRV, IP_SEQMENT_GOKE_DVR, IP_SEQMENT_EEASYTECH_DVR};
    /**
     * Starts at "1" and is overwritten each time getCamNum asks the camera.
     */
    public String camNum = "1";
    /**
     * SSID prefixes that initProtocol(String, String) tests in order, with the first match
     * winning; it is filled with a default list on first use when still null.
     */
    public String[] wifiHeadList;
    /**
     * Kept in step with preferences by isContain, which replaces this list with the stored one
     * before each lookup.
     */
    public ArrayList<String> localDevWifiList = new ArrayList<>();
    public WorkModeConfig modeConfig;
    public Prefer prefer;
    public CommonConfig commonConfig;
    public SdInfo emmcSdCardInfo;
    public String downloadingImageName;
    public long downloadingImageID;
    public String ip;
    public String clientIP;
    public String mode;
    public Common.WorkState recordworkState;
    public String workState;
    public Common.WifiInfo wifiInfo;
    public SdInfo sdCardInfo;
    public Common.BatteryInfo batteryInfo;
    public DeviceAttr deviceAttr;
    public String capability;
    public String macAddress;
    /**
     * volatile, so a write from one thread is seen by readers on other threads without extra
     * locking.
     */
    public volatile boolean isSleeping;
    /**
     * Keeps the address given to the constructor, so getDefaultIP still returns it after setIP
     * moves ip elsewhere.
     */
    private String defaultIP;
    private IDeviceProtocol deviceProtocol;

    /**
     * Sets ip and defaultIP to the same address and starts the SD and battery caches as null until
     * they are queried. Only the two device types in the switch get a starting workState; for any
     * other type it stays null.
     */
    public CameraDevice(String ip) {
        this.setIP(ip);
        this.defaultIP = ip;
        this.clientIP = "";
        this.mode = "SING_PHOTO";
        this.sdCardInfo = null;
        this.batteryInfo = null;
        this.deviceAttr = new DeviceAttr();
        this.recordworkState = new Common.WorkState();
        this.wifiInfo = new Common.WifiInfo();
        this.modeConfig = new WorkModeConfig();
        this.commonConfig = new CommonConfig();
        this.prefer = new Prefer();
        this.capability = "";
        this.macAddress = null;
        this.defaultIP = ip;
        this.isSleeping = false;
        switch (DeviceType.getCurrentDevice()) {
            case DRIVING_RECORD:
                workState = "WORK_STATE_IDLE";
                break;
            case SPORT_CAMERA:
                workState = "STATEMNG_STOP";
                break;
        }
    }

    /**
     * Init protocol by protocol name
     * @param macAddress wifi SSID
     */
    public void initProtocol(String macAddress) {
        // Selects a protocol by exact name match and records that name in
        // HiDefine.SPORT_CAMERA_NETWORK_PREFIX2 even when no case matches. An unknown name leaves
        // deviceProtocol unchanged, so it is either the earlier protocol or null.
        LogHelper.d(TAG, "afdafds 初始化协议 " + macAddress);
        HiDefine.SPORT_CAMERA_NETWORK_PREFIX2 = macAddress;
        switch (macAddress) {
            case "HiDvr": //海思协议
                deviceProtocol = new HiDvrProtocol(GlobalData.mContext);
                break;
            case "HimDvr": //mstar协议
                deviceProtocol = new MstartDvrProtocol(GlobalData.mContext);
                break;
            case "HimDvrHz"://合正mstar协议
                // Takes the current ip field, because this overload has no IP parameter; call
                // setIP first if the address has changed.
                deviceProtocol = new MstartHzDvrProtocol(GlobalData.mContext, ip);
                break;
            case "fvDvr": //升迈协议
                deviceProtocol = new SmDvrProtocol(GlobalData.mContext);
                break;
            case "eeasytechDvr": //亿智协议
                deviceProtocol = new EeasytechProtocol(GlobalData.mContext);
                break;
            case "novatek": //联咏协议
                deviceProtocol = new NovatekDvrProtocol(GlobalData.mContext, ip);
                break;
        }
        if (GlobalData.mContext != null) {
            LogWriteFile.init(GlobalData.mContext);
        }
    }

    /**
     * @param macAddress wifi SSID
     * @param strIP IP地址
     */
    public void initProtocol(String macAddress, String strIP) {
        // Records the first SSID prefix that matches. If none matches,
        // SPORT_CAMERA_NETWORK_PREFIX2 keeps whatever value an earlier call left in it, and the
        // fallback switch below uses that value.
        if (null == wifiHeadList) {
            wifiHeadList = new String[]{"fvDvr", "HiDvr", "HimDvr"};
        }
        for (int i = 0; i < wifiHeadList.length; i++) {
            if (macAddress.startsWith(wifiHeadList[i])) {
                HiDefine.SPORT_CAMERA_NETWORK_PREFIX2 = wifiHeadList[i];
                break;
            }
        }

        String ipSegment;
        // With no usable IP (empty, or without a dot), the segment comes from the SSID prefix
        // matched above. Unknown prefixes fall to the default, which is the SelneLor segment.
        if(TextUtils.isEmpty(strIP) || !strIP.contains(".")) {
            switch (HiDefine.SPORT_CAMERA_NETWORK_PREFIX2) {
                default:
                case "HiDvr": // 海思协议
                    ipSegment = IP_SEQMENT_HI_DVR;
                    break;
                case "HimDvr": //mstar协议
                    ipSegment = IP_SEQMENT_HIM_DVR;
                    break;
                case "fvDvr": //升迈协议
                    ipSegment = IP_SEQMENT_FV_DRV;
                    break;
                case "eeasytechDvr": //亿智协议
                    ipSegment = IP_SEQMENT_EEASYTECH_DVR;
                    break;
                case "gokeDvr":
                    ipSegment = IP_SEQMENT_GOKE_DVR;
                    break;
            }
        } else {
            ipSegment = strIP.substring(0, strIP.lastIndexOf("."));
            LogHelper.d(TAG, "切协议 " + HiDefine.SPORT_CAMERA_NETWORK_PREFIX2 + " ipSegment " + ipSegment);
        }

        //定制化 切 IP
        if (GlobalOem.oem.isCustomizedIP()) { //有没有 IP定制化
            LogHelper.d("Encryption", "有定制化IP ");
            // With OEM customization on, the segment found above is replaced by what the OEM
            // returns for strIP. A null result picks HiDvrProtocol and returns early, which also
            // skips the LogWriteFile.init call at the end.
            ipSegment = GlobalOem.oem.getCurrentDevice(strIP);
            if (ipSegment == null) {
                deviceProtocol = new HiDvrProtocol(GlobalData.mContext);
                LogHelper.d(TAG, "Encryption 切到默认海思协议");
                return;
            }
        }
        // Any segment without its own case, including the customized value when it matches no
        // constant, gets the SelneLor protocol.
        switch (ipSegment) {
            case IP_SEQMENT_HI_DVR: // 海思协议
                deviceProtocol = new HiDvrProtocol(GlobalData.mContext);
                LogWriteFile.write(TAG, "1123132 切到海思协议1", "logHandShake.txt");
                break;
            default:
                deviceProtocol = new HiDvrProtocol(GlobalData.mContext);
                LogWriteFile.write(TAG, "1123132 切到默认海思协议", "logHandShake.txt");
                break;
            case IP_SEQMENT_HIM_DVR: //mstar协议
                deviceProtocol = new MstartDvrProtocol(GlobalData.mContext);
                // Uses the 192.168.1 segment for two chip families. The Mstar protocol is chosen
                // when the SSID starts with "TOM" or "HimDvr" or contains no "HZ". For example,
                // "CAR_HZ_ANZNX2" matches none of these and gets NovatekDvrProtocol instead.
                if (macAddress.startsWith("TOM") || macAddress.startsWith("HimDvr") ||
                        (!macAddress.contains("HZ") && !macAddress.contains("HZ".toUpperCase()))) {
                    LogWriteFile.write(TAG, "1123132 切到mstar协议", "logHandShake.txt");
                    deviceProtocol = new MstartDvrProtocol(GlobalData.mContext, strIP);
                } else {
                    LogWriteFile.write(TAG, "1123132 切到联咏协议", "logHandShake.txt");
                    LogHelper.d(TAG, "camnum 设置默认 " + macAddress.contains("ANZNX2") + " ssid " + macAddress);
                    deviceProtocol = new NovatekDvrProtocol(GlobalData.mContext, strIP);
                    // 1 marks a two-camera model, which is recognised by "ANZNX2" in the SSID;
                    // otherwise 0. The value is saved in preferences, passed to the protocol and
                    // also stored as the double-camera flag.
                    int camNum = 0;
                    if (macAddress.contains("ANZNX2")) {
                        camNum = 1;
                    }
                    SharedPreferencesUtil.setDeviceType(GlobalData.mContext, camNum);
                    deviceProtocol.setDeviceType(camNum);
                    SharedPreferencesUtil
                            .setDoubleCamera(GlobalData.mContext, (camNum == 1));
                }
                break;
            case IP_SEQMENT_FV_DRV: //升迈协议
                deviceProtocol = new SmDvrProtocol(GlobalData.mContext);
                LogWriteFile.write(TAG, "切到升迈协议", "logHandShake.txt");
                break;
            case IP_SEQMENT_EEASYTECH_DVR: //亿智协议
                LogWriteFile.write(TAG, "1123132 切到亿智协议", "logHandShake.txt");
                deviceProtocol = new EeasytechProtocol(GlobalData.mContext);
                break;
            case IP_SEQMENT_HIM_DVR_HZ: //合正mstar协议
                LogWriteFile.write(TAG, "1123132 切到合正mstar协议", "logHandShake.txt");
                deviceProtocol = new MstartHzDvrProtocol(GlobalData.mContext, strIP);
                break;
        }

        // Runs after every protocol choice except the early OEM return, so file logging is ready
        // for the later handshake writes.
        if (GlobalData.mContext != null) {
            LogWriteFile.init(GlobalData.mContext);
        }
    }

    public IDeviceProtocol getDeviceProtocol() {
        // A lazy default when no initProtocol call has happened yet: the SelneLor name and a
        // 192.168.0.x address select the SelneLor protocol. This holds unless an OEM IP
        // customization maps the address elsewhere.
        if (deviceProtocol == null) { //初始化没调用
            initProtocol("HiDvr", "192.168.0.1");
        }
        return deviceProtocol;
    }

    /**
     * Ignores null or empty input and duplicates. isContain reloads the stored list into
     * localDevWifiList first, so the new entry goes onto the saved list. The whole list is then
     * written back to preferences as one string.
     */
    public void addLocalDevWifi(String devWifiAdd) {
        if (devWifiAdd == null || devWifiAdd.equals("")) {
            return;
        }

        if (isContain(devWifiAdd)) {
            LogHelper.d(TAG, "LocalDevWifi 已经包含,不添加");
            return;
        }

        localDevWifiList.add(devWifiAdd);
        String listStr = Utility.arrayListToString(localDevWifiList);
        LogHelper.d(TAG, "LocalDevWifi listStr " + listStr);
        SharedPreferencesUtil.setLocalWifiAddList(GlobalData.mContext, listStr);
        LogHelper.d(TAG, "LocalDevWifi 添加 " + devWifiAdd);
    }

    /**
     * Has a side effect: any non-empty input replaces localDevWifiList with the stored copy, which
     * discards entries that were added only in memory. Null or empty input returns false without
     * reading preferences.
     */
    public boolean isContain(String wifiAdd) {
        if (wifiAdd == null || wifiAdd.equals("")) {
            return false;
        }
        String listStr = SharedPreferencesUtil.getLocalWifiAddList(GlobalData.mContext);
        ArrayList<String> tempList = Utility.stringToArrayList(listStr);
        localDevWifiList = tempList;
        for (String item : tempList) {
            if (item.equals(wifiAdd)) {
                LogHelper.d(TAG, "LocalDevWifi item " + item + " localDevWifiList " + localDevWifiList);
                return true;
            }
        }

        return false;
    }

    /**
     * Only the exact value "Big" returns true. Null or any other text, such as "big", is reset to
     * "Small" and returns false, so prefer.downloadVideo always holds one of the two values
     * afterwards.
     */
    public boolean isDownloadBigVideo() {
        if (prefer.downloadVideo == null) {
            prefer.downloadVideo = "Small";
            return false;
        }
        switch (prefer.downloadVideo) {
            case "Big":
                return true;
            case "Small":
            default:
                prefer.downloadVideo = "Small";
                return false;
        }
    }

    /**
     * Follows the same rule as isDownloadBigVideo for prefer.previewVideo: only "Big" gives true,
     * and everything else becomes "Small".
     */
    public boolean isPreviewBigBitRate() {
        if (prefer.previewVideo == null) {
            prefer.previewVideo = "Small";
            return false;
        }
        switch (prefer.previewVideo) {
            case "Big":
                return true;
            case "Small":
            default:
                prefer.previewVideo = "Small";
                return false;
        }
    }

    public void loadRemoteCommonConfig() {
        // Uses the shared GlobalData.CAMERA_DEVICE and its ip rather than this object's fields.
        GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCapabilityAll(GlobalData.CAMERA_DEVICE.ip);
    }

    /**
     * 加载所有设置项
     */
    public void loadRemotePreferences() {
        LogHelper.d("CameraDevice","loadRemotePreferences");
        LogHelper.d("CameraDevice","分辨率 加载所有设置项");
        LogHelper.d("CameraDevice", "Speech url = " + Setting.getSpeechActivateUrl(GlobalData.CAMERA_DEVICE.ip));
        LogHelper.d("CameraDevice","wifiSSID = " + prefer.wifiSSID + ", wifiPassword = " + prefer.wifiChannel);

        // Asks this device's protocol for its capabilities. loadRemoteCommonConfig then asks again
        // through the shared GlobalData.CAMERA_DEVICE.
        getDeviceProtocol().getCapabilityAll(ip);
        loadRemoteCommonConfig();

        // A null result leaves prefer.audioCodec unchanged, so a failed read keeps the earlier
        // setting.
        Boolean flag = getAudioEncode();
        if (flag != null) {
            prefer.audioCodec = flag;
        }
    }

    /*
    * 返回RTSP的视频播放URL
    * */
    public String getVideoRtspURL(String channel_index) {
        //例如:rtsp://192.168.1.254:554/livestream/1
        String strURL = "rtsp://" + ip + ":554/livestream/" + channel_index;
        // The port and path are fixed, and only the host and channel change, so channel "2" gives
        // ".../livestream/2".
        return strURL;
    }

    public String getDownloadPath() {
        // Reads the field directly rather than through getDeviceProtocol, so an initProtocol call
        // must already have happened.
        return deviceProtocol.getDownloadPath(ip);
    }

    public Common.Result executeCommand(int cmd) {
        // Like most methods below, this only forwards to a static helper with the current ip, so
        // the target camera is whatever setIP set last.
        return Command.executeCommand(ip, cmd);
    }

    public int getDirFileCount(String directory) {
        return RemoteFileManager.getDirFileCount(ip, directory);
    }

    public int voswitch() {
        return Setting.voswitch(ip);
    }

    public int deleteFile(String filePath) {
        return RemoteFileManager.deleteFile(ip, filePath);
    }

    public int copyFile(String filePath, Map<String, String> result) {
        return RemoteFileManager.copyFile(filePath, result);
    }

    public String getVideoResolution() {
        // Reads the same condition and name keys that setVideoResolution writes.
        return getParameter("NORM_REC", "MEDIAMODE");
    }

    public int getBatteryInfo() {
        // Returns -1 and clears the cached batteryInfo when the query yields null. Otherwise it
        // caches the result and returns 0.
        Common.BatteryInfo batteryInfo = Setting.getBatteryInfo(ip);
        if (null == batteryInfo) {
            this.batteryInfo = null;
            return -1;
        } else {
            this.batteryInfo = batteryInfo;
            return 0;
        }
    }

    public int getSdCardInfo() {
        LogHelper.d(TAG, "获取SD卡状态");
        // Reuses the existing SdInfo so the protocol can fill it in place. A failure sets the
        // field to null, so the next call starts from a new object.
        if (null == sdCardInfo) {
            sdCardInfo = new SdInfo();
        }
        // Sends the query through the shared device's protocol, but for this object's ip.
        if (-1 == GlobalData.CAMERA_DEVICE.getDeviceProtocol().getSdState(ip, sdCardInfo)) {
            sdCardInfo = null;
            return -1;
        } else {
            if (sdCardInfo != null) {
                LogHelper.d(TAG, "获取SD卡状态 已用空间:" + sdCardInfo.getSdfreespace());
            }
            return 0;
        }
    }

    public String getSdPromptInfo() {
        return Setting.getSdprompt(ip);
    }

    public void setIP(String ip) {
        this.ip = ip;
    }

    public String getTimelapseInfo() {
        return Setting.getParameter(ip, "LPSE_PHOTO", "LAPSE_INTERVAL");
    }

    public String getTimerInfo() {
        return Setting.getParameter(ip, "DLAY_PHOTO", "DELAY_TIME");
    }

    public Boolean getFlipState(String param) {
        return Setting.getFlipState(ip, param);
    }

    public Boolean getMirrorFlip() {
        // Unlike the other getters, this call passes no ip.
        return Setting.getMirrorFlip();

    }

    public Boolean getLdcState(String param) {
        return Setting.getLdcState(ip, param);
    }

    public Boolean getOsdState(String param) {
        return Setting.getOsdState(ip, param);

    }

    public Boolean getVoSwitchState() {
        return Setting.getVoSwitchState(ip);

    }

    //开关VO
    public int setVoSwitchState(String param) {
        return Setting.setVoSwitchState(ip, param);

    }

    //开关翻转
    public int setFlipState(String param) {
        return Setting.setFlipState(ip, param);

    }

    //开关镜头畸变校正
    public int setLdcState(String param) {
        return Setting.setLdcState(ip, param);

    }

    //开关视频OSD
    public int setOsdState(String param) {
        return Setting.setOsdState(ip, param);
    }

    public Boolean getAudioEncode() {
        return Setting.getAudioEncode(ip);
    }

    public Boolean getKeyToneEncode() {
        return Setting.getKeyToneEncode(ip);
    }

    public Boolean getDisEncode() {
        return Setting.getDisEncode(ip);

    }

    public Boolean getLdcEncode() {
        return Setting.getLdcEncode(ip);
    }

    //开关音频编码
    public int setAudioEncode(String param) {
        return Setting.setAudioEncode(ip, param);

    }

    public int setLowFpsRec(String param) {
        return Setting.setLowFpsRec(ip, param);
    }

    public boolean getLowFpsRec() {
        return Setting.getLowFpsRec(ip);
    }

    //开关提示音编码
    public int setKeyToneEncode(String param) {
        return Setting.setKeyToneEncode(ip, param);

    }

    //开关DIS编码
    public int setDisEncode(String param) {
        return Setting.setDisEncode(ip, param);

    }

    //开关LDC编码
    public int setLdcEncode(String param) {
        return Setting.setLdcEncode(ip, param);

    }

    /**
     * On success the caller's object itself becomes this.deviceAttr, so later changes to that
     * object also show here. On failure the cached value is left as it was.
     */
    public int getDeviceAttrDevice(DeviceAttr deviceAttr) {
        LogHelper.d(TAG, "开始获取设备信息... getDeviceAttrDevice");
        if (-1 == Setting.getDeviceAttrSetting(ip, deviceAttr)) {
            LogHelper.d("HttpURLConnection", "失败 ");
            return -1;
        } else {
            this.deviceAttr = deviceAttr;
            return 0;
        }
    }

    /**
     * All three keys must be present; the first missing one returns -1. Fields written before that
     * point stay changed, so the caller's object may be only partly updated.
     */
    public int getWorkState(Common.WorkState workState) {
        Map<String, String> data = new TreeMap<>();
        if (-1 == Setting.getWorkState(ip, data)) {
            return -1;
        }
        String str = data.get("workmode");
        if (null != str) {
            workState.workmode = str;
        } else {
            return -1;
        }
        str = data.get("running");
        if (null != str) {
            workState.running = str;
        } else {
            return -1;
        }
        str = data.get("emrrecord");
        if (null != str) {
            workState.emrrecord = str;
        } else {
            return -1;
        }
        // Reads the sdCardInfo stored by the last getSdCardInfo call. That call must come first
        // for this override to apply; with no stored SD info, the camera's value is kept.
        if (sdCardInfo != null && sdCardInfo.getSdState() == 2) {
            workState.emrrecord = "false";
        }
        return 0;
    }

    /**
     * Every key is optional, and missing keys leave the caller's earlier values in place. The
     * method returns 0 whenever the request itself succeeds, even if no key came back.
     */
    public int getWifiInfo(Common.WifiInfo wifiInfo) {
        Map<String, String> data = new TreeMap<>();
        if (-1 == Setting.getWifi(ip, data)) {
            return -1;
        }
        String str = data.get("wifissid");
        if (null != str) {
            wifiInfo.wifissid = str;
        }
        str = data.get("enablewifi");
        if (null != str) {
            wifiInfo.enablewifi = str;
        }
        str = data.get("wifichannel");
        if (null != str) {
            wifiInfo.wifichannel = str;
        }
        str = data.get("links");
        if (null != str) {
            wifiInfo.links = str;
        }
        return 0;
    }

    public int setPhoneTime2Camera() {
        // Captures the phone's local date and time at the moment of the call and sends it to the
        // camera.
        GregorianCalendar now = new GregorianCalendar();
        return Setting.setSystemTime(ip, now);
    }

    public Boolean getTimeOsd() {
        return Setting.getTimeOsd(ip);
    }

    public int setTimeOsd(String param) {
        return Setting.setTimeOsd(ip, param);
    }

    public int upgrade() {
        return RemoteFileManager.upgrade(ip);
    }

    /**
     * Static, so it needs no device instance. Returns null when the check returns -1; otherwise it
     * returns the filled map, which is ordered by key because it is a TreeMap.
     */
    public static Map<String, String> checkupgradepktinfo(
            String pktpath, String pid, String cid, String others) {
        TreeMap<String, String> result = new TreeMap<>();
        if (-1 == RemoteFileManager.checkupgradepktinfo(
                pktpath, pid, cid, others, result)) {
            return null;
        } else {
            return result;
        }
    }

    public int formatSdCard(Map<String, String> result) {
        // Formats through the shared device's protocol with this object's ip; the result map is
        // not filled here.
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().formatSdCard(ip);
    }

    public void restoreFactorySettings() {
        Setting.restoreFactorySettings(ip);
    }

    public int setWifiSsidChannel(String ssid, String channel) {
        return Setting.setWifi(ip, ssid, channel);
    }

    public int setWifiSsidPassword(String ssid, String password) {
        return Setting.setWifiNameOrPwd(ip, ssid, password);
    }

    public int getScreenBrightness() {
        return Setting.getScreenBrightness(ip);

    }

    public int setScreenBrightness(String param) {
        return Setting.setScreenBrightness(ip, param);
    }

    public String getDefaultIP() {
        return defaultIP;
    }

    public String getWorkMode() {
        return Setting.getWorkMode(ip);
    }

    public String getCamNum() {
        // Caches the camera's answer in camNum, replacing the "1" default.
        camNum = Setting.getCamNum(ip);
        return camNum;
    }

    public int setWorkMode(String param) {
        return Setting.setWorkMode(ip, param);
    }

    public String getCommParameter(String param) {
        return Setting.getCommParameter(ip, param);
    }

    public int setCommParameter(String param, String value) {
        // Passes null as the condition, whereas setParameter passes the caller's condition to the
        // same helper.
        return Setting.setParameter(ip, null, param, value);
    }

    public CommCapability getCapability(String condition, String value) {
        return Setting.getCapability(ip, condition, value);
    }

    public String getParameter(String condition, String value) {
        return Setting.getParameter(ip, condition, value);
    }

    public int setParameter(String condition, String name, String param) {
        return Setting.setParameter(ip, condition, name, param);
    }

    public int unregisterClient() {
        // Sends clientIP, which starts empty and is only set from outside this class.
        return Setting.unregisterClient(ip, clientIP);
    }

    public Common.Result snapCommand() {
        return Command.snapCommand(ip);
    }

    public Common.Result recordCommandStartOrStop(String param) {
        return Command.recordCommandStartOrStop(ip, param);
    }

    public Common.Result setUsbModel(String param) {
        return Command.setUsbModel(ip, param);
    }

    public int setAccessAlbum(boolean flag) {
        return Setting.setAccessAlbum(ip, flag);
    }

    public String getSnapUrl() {
        // Always builds this fixed snapshot path on the current ip.
        return "http://" + ip + "/sd/YICarCam/Photo/temp.JPG";
    }

    public int setVideoResolution(String resolution) {
        // Writes the pair of keys that getVideoResolution reads.
        return Setting.setParameter(ip, "NORM_REC", "MEDIAMODE", resolution);
    }

    public int setScreenAutoSleep(int seconds) {
        return Setting.setScreenAutoSleep(ip, seconds);

    }

    public int setSleepClock(boolean flag) {
        return Setting.setSleepClock(ip, flag);

    }

    public int setKeySound(boolean flag) {
        return Setting.setKeySound(ip, flag);

    }

    public int setBootMusic(boolean flag) {
        return Setting.setBootMusic(ip, flag);

    }

    public int setLogoState(boolean flag) {
        return Setting.setLogoState(ip, flag);

    }

    public int setConnect() {
        // Uses the same clientIP field as unregisterClient, so both send whatever address was last
        // assigned to it.
        return Setting.setCheckConnect(ip, clientIP);

    }

    public String getcamchnl(int value) {
        return Setting.getcamchnl(ip, value);

    }
}
