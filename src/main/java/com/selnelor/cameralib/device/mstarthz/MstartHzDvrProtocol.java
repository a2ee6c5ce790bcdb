/*
 * Drives a dashcam over HTTP. Most device calls build a Config.cgi GET on currentIp, send it
 * through HttpProxy.doHttpGetForContent and read the plain-text "key=value" reply, which is
 * usually closed by "0OK", with the getValueForResult helpers. getDeviceAttr is the handshake: it
 * sets deviceModel, deviceType, devVersion, fwVersion and parameterAll, and for one model the card
 * state, and many later calls branch on deviceModel or deviceType. getCapabilityAll then loads the
 * settings menu XML into setItemXml and the MstarCapabilityManager, and getParameter, setParameter
 * and the label/value converters work from that data. Playback listing goes through getFileList,
 * which caches pages per folder in playBackCache and each file in fileInfoList for getFileInfo;
 * several calls block the calling thread with sleeps or long timeouts.
 */
package com.selnelor.cameralib.device.mstarthz;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.selnelor.cameralib.bean.PlayerInfo;
import com.selnelor.cameralib.device.DevUtil;
import com.selnelor.cameralib.device.IDeviceProtocol;
import com.selnelor.cameralib.device.bean.CommCapability;
import com.selnelor.cameralib.device.bean.DeviceAttr;
import com.selnelor.cameralib.device.bean.FileDir;
import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.device.bean.PreviewToggleInfo;
import com.selnelor.cameralib.device.bean.SdInfo;
import com.selnelor.cameralib.device.eeasytech.EeasytechAdasBean;
import com.selnelor.cameralib.device.mstart.MstarCapabilityManager;
import com.selnelor.cameralib.device.mstart.MstarDevUtil;
import com.selnelor.cameralib.oem.GlobalOem;
import com.selnelor.cameralib.utils.DateUtils;
import com.selnelor.cameralib.utils.FileUtils;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.Utility;
import com.selnelor.cameralib.utils.net.HttpProxy;
import com.selnelor.cameralib.utils.net.HttpResult;
import com.prirolix.base.R;
import com.prirolix.base.utils.Common;
import com.prirolix.base.utils.Utils;
import com.prirolix.mapoper.Bean.DevGpsBean;
import com.prirolix.mapoper.map.gaud.GaudUtils;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MstartHzDvrProtocol implements IDeviceProtocol {
    /**
     * The four model strings are compared with deviceModel, and JWD also with the CustomId value,
     * to choose the HZ-style paths: getParameter answering from the capability cache,
     * getParameterAll re-running the handshake, reconnectWfi sending its reset and setParameter
     * checking for "0OK".
     */
    private static final String DEVICE_HZ = "HY_HZ";
    private static final String DEVICE_HZ_JWD = "HY_HZ_JWD";
    private static final String JWD = "JWD_CarDV2.0";
    private static final String JWD_DOUBLE = "HY_HZ_JWD_DOUBLE";
    /**
     * Selects what getValueFromXml returns. VALUE_TYPE_ID finds an item's id from its displayed
     * content, and VALUE_TYPE_CONTENT finds the content from its id.
     */
    private final int VALUE_TYPE_ID = 0;
    private final int VALUE_TYPE_CONTENT = 1;
    /**
     * Camera the preview shows, compared with "rear". togglePreview sets it on success and
     * enterPreviewPageBefore copies it from the device's Camid; getLiveCamId reads it and treats
     * null as camera 0.
     */
    String currentCam;
    private Context mContext;
    private String TAG = "MstartHzDvrProtocol";
    /**
     * Cached external-card state. Only the JWD branch of getDeviceAttr creates it, and the format
     * methods set it back to null. While it is null, getSdState copies nothing, getSdprompt
     * returns null and setParameter refuses to format the card.
     */
    private SdInfo info;
    /**
     * Cached internal-storage state. Each successful getEmmcSdState rebuilds it; a failed request
     * or a successful formatSdCardEmmc sets it to null. setParameter refuses an EMMC format unless
     * it holds state 0.
     */
    private SdInfo emmcInfo;
    /**
     * Attribute object from the last successful handshake, handed to
     * MstarCapabilityManager.setData together with setItemXml.
     */
    private DeviceAttr mDeviceAttr;
    /**
     * Version string from the last handshake. isUsrOriginalSettings parses it to decide whether
     * values are converted through the menu XML or through string resources.
     */
    private String devVersion;
    /**
     * Device name from the last handshake. getDeviceAttr passes it to DevUtil.isEmmcDev and
     * DevUtil.is3snr when the reply carries no model.
     */
    private String devModel = null;
    /**
     * Per-file cache keyed by the file's full HTTP path, as built in jsonToFileItem.
     * getFileInfoForCache and getFileInfo read it, so callers must pass that same path. A refresh
     * in getFileList clears it.
     */
    private Map<String, FileItem> fileInfoList = new HashMap<>();
    private String videoResolution = "1080P";
    /**
     * Listed files per getCacheKey key. Each load-more page is appended here so that later pages
     * can be filtered for names already seen. A refresh of any folder clears every key at once.
     */
    private Map<String, List<FileItem>> playBackCache = new HashMap<>();
    private ArrayList<CommCapability> defultSetItemList = null;
    /**
     * The "camera" array converted from cammenu.xml; element 0 holds the "menu" array of setting
     * groups. It is null before getCapabilityAll, and also when that call drops an old-style menu.
     * A non-null value also makes isUsrOriginalSettings return true for version strings without
     * "_v".
     */
    private JSONArray setItemXml = null;
    /**
     * Holds the settings list shown to the user. getCapabilityAll gives it the menu data, and
     * setHzParameter, getParameter and setParameter write values and display labels into its
     * items.
     */
    private MstarCapabilityManager commCapabilityManager;

    /**
     * Display texts of the on and off options of the mirror and audio settings, written by
     * getSetItemForXml from the order and ids of the XML items.
     */
    private String mirrorFlipON = null;
    private String mirrorFlipOFF = null;
    private String audioOn = null;
    private String audioOff = null;
    /**
     * Whether a second or third camera is attached. getWorkState sets it, and getRtsps and
     * getCameraTag only list the extra stream or folder when it is true. It starts true, so those
     * entries are shown before the first getWorkState.
     */
    private boolean isConnectRearCamera = true;
    /**
     * Host used in every URL this class builds. The ip arguments of the protocol methods do not
     * enter any URL here; the constructors set this value and the OEM override can replace it.
     */
    private String currentIp = "192.72.1.1";
    /**
     * Offset of the last file-list page the device answered. A load-more call asks for lastFrom
     * plus getMaxFileCount. It is one field shared by all folders, not one per cache key.
     */
    private int lastFrom = 0;
    /**
     * Full text of the Camera.Menu.* reply from a handshake that carried CustomId. setHzParameter
     * reads each setting's value out of it; a DevInfo-style reply leaves it as it was.
     */
    private String parameterAll = null;
    /**
     * Local view of whether the device is recording. getWorkState and recordCommandStartOrStop set
     * it. Because the device's record command only toggles, this flag decides whether a start or
     * stop request is sent at all.
     */
    private boolean isRecord = false;
    /**
     * Numeric FWversion from a CustomId-style handshake. It stays 0, or keeps its earlier value,
     * when that field is missing or not a number. getPlayerInfo narrows the player ranges when it
     * is above 0.
     */
    private int fwVersion = 0;

    /**
     * Set from the model string in getDeviceAttr, for example "HY_3SENSOR_PARK" gives 7. Without a
     * model it comes from DevUtil checks or from getWorkState. getCamNum, getRtsps, getFileList,
     * getCameraTag, getFileTypeTag and getStorageTag all switch on it.
     */
    private int deviceType = 0;//设备类型

    /**
     * Model string from the handshake, or JWD_DOUBLE after enterPreviewPageBefore sees two preview
     * sources. getDeviceAttr replaces null with "", so the many equals calls on it do not meet a
     * null once it has run.
     */
    private String deviceModel = "";

    /**
     * When the OEM asks for a customized address, the address stored on GlobalData.CAMERA_DEVICE
     * replaces the default host.
     */
    public MstartHzDvrProtocol(Context context) {
        mContext = context;
        commCapabilityManager = new MstarCapabilityManager(context);
        if (GlobalOem.oem.isCustomizedIP()) {
            currentIp = GlobalData.CAMERA_DEVICE.ip;
        }

    }

    /**
     * Uses camera_ip as the host, unless the OEM customized-address setting replaces it with the
     * one on GlobalData.CAMERA_DEVICE.
     */
    public MstartHzDvrProtocol(Context context, String camera_ip) {
        mContext = context;
        currentIp = camera_ip;
        commCapabilityManager = new MstarCapabilityManager(context);
        if (GlobalOem.oem.isCustomizedIP()) {
            currentIp = GlobalData.CAMERA_DEVICE.ip;
        }

    }


    @Override
    public boolean heartPackage() {
        return true;
    }

    @Override
    public boolean isShowSdInfo() {
        return false;
    }

    @Override
    public boolean isShowLoadLogUI() {
        return false;
    }

    @Override
    public boolean loadLog(String ip) {
        return false;
    }

    @Override
    public String getCurrentDevice() {
        return "HimDvrHz";
    }

    @Override
    public int getWifi(String ip, Map<String, String> info) {
        return 0;
    }

    /**
     * Copies the cached external-card state into the caller's object and always returns 0. When no
     * cached state exists, the caller's object is left as it was, with no request made.
     */
    @Override
    public int getSdState(String ip, SdInfo info) {

        if (this.info != null) {
            this.info.copy(info);
        }

        return 0;
    }

    /**
     * Asks the device for Camera.Menu.EmmcInfo.*, turns the status text into a numeric state, and
     * for a normal status also fills in the sizes. It then copies the result into the caller's
     * object. On HTTP 200 it returns 0 even when the state is an error; otherwise it returns -1,
     * clears emmcInfo and leaves the caller's object untouched.
     */
    @Override
    public int getEmmcSdState(String ip, SdInfo info) {
        LogHelper.d(TAG, "getEmmcSdState()");
        if (emmcInfo == null) {
            emmcInfo = new SdInfo();
        }
        emmcInfo.clear();
        int returnCode = -1;

        String strUrl = "";

        strUrl = "http://" + currentIp + "/cgi-bin/Config.cgi?action=get&property=Camera.Menu.EmmcInfo.*";


        HttpResult result = HttpProxy.doHttpGetForContent(strUrl);
        if (result.statusCode == 200) {
            int sdState = 0;

            // An empty 200 reply is recorded as state 7, the same value as an unknown status.
            // getEmmcSdPrompt turns that state into SDPROMPT_PROTOCOL_ERROR.
            if (TextUtils.isEmpty(result.content)) {
                sdState = 7;
                emmcInfo.setSdState(sdState);
            } else {
                String status = getValueForResult("Camera.Menu.EmmcInfo.EmmcStatus=", result.content);//EMMC_NORMAL
                if (TextUtils.isEmpty(status)) {
                    // A reply without a status field but with EmmcInfo life-time values is
                    // treated as the normal state.
                    if (result.content.contains("Camera.Menu.EmmcInfo.LifeTimeTotal")) {
                        status = "EMMC_NORMAL";
                    } else {
                        status = "";
                    }
                }
                if (emmcInfo == null) {
                    emmcInfo = new SdInfo();
                }
                // Status to state: EMMC_NORMAL gives 0, EMMC_NONE 2, EMMC_ERROR 3,
                // EMMC_FORMAT_FAILED 4, EMMC_NEED_FORMAT 5, EMMC_FORMAT_ING 6, and any other text
                // 7. These are the numbers getEmmcSdPrompt and the format guard in setParameter
                // test.
                switch (status) {
                    case "EMMC_NORMAL":
                        sdState = 0;
                        emmcInfo.setSdState(sdState);
                        LogHelper.d(TAG, "emmc 获取SD卡信息 已插卡");
                        String totalStr = getValueForResult("Camera.Menu.EmmcInfo.LifeTimeTotal=", result.content);//总空间
                        String freeStr = getValueForResult("Camera.Menu.EmmcInfo.RemainLifeTime=", result.content);//剩余空间
                        // The EMMC reply carries no partition data, so the count is marked unknown
                        // with -1.
                        emmcInfo.setPartitionnum(-1);

                        try {
                            float totalGB = -1.0f, freeGB = -1.0f;
                            int totalMB = -1, freeMB = -1;
                            // Sizes are stored in MB, and -1 means unknown. A "G" value is
                            // multiplied by 1024 and truncated, so "7.5G" gives 7680. An "M" value
                            // is parsed directly, so "512M" gives 512. A value with neither
                            // letter, or a missing field, leaves -1.
                            if (TextUtils.isEmpty(totalStr) || TextUtils.isEmpty(freeStr)) {
                                totalMB = -1;
                                freeMB = -1;
                            } else {
                                // 根据节点中包含单位M或者G，来计算总空间和剩余空间
                                if (totalStr.contains("G")) {
                                    LogHelper.d(" totalGB ");
                                    totalGB = Float.parseFloat(totalStr.replace("G", ""));
                                    LogHelper.d(" totalGB " + totalGB);
                                    totalMB = (int) (totalGB * 1024);
                                    LogHelper.d(" totalMB " + totalMB);
                                } else if (totalStr.contains("M")) {
                                    totalMB = (int) Float.parseFloat(totalStr.replace("M", ""));
                                    LogHelper.d(" 1totalMB " + totalMB);
                                }


                                if (freeStr.contains("G")) {
                                    LogHelper.d("emmc  freeGB ");
                                    freeGB = Float.parseFloat(freeStr.replace("G", ""));
                                    LogHelper.d("emmc  freeGB " + freeGB);
                                    freeMB = (int) (freeGB * 1024);
                                    LogHelper.d("emmc  freeGB " + freeGB + " freeMB " + freeMB);
                                } else if (freeStr.contains("M")) {
                                    freeMB = (int) Float.parseFloat(freeStr.replace("M", ""));
                                    LogHelper.d("emmc  1freeMB " + freeMB);
                                }

                            }
                            emmcInfo.setSdfreespace(freeMB);
                            emmcInfo.setSdtotalspace(totalMB);
                        } catch (Exception e) {
                            LogHelper.d(TAG, "emmc 获取SD卡信息 字符串转数字错误 totalStr " + totalStr + " freeStr " + freeStr + " result.content " + result.content + "\n" + e.getMessage());
                            emmcInfo.setSdfreespace(-1);
                            emmcInfo.setSdtotalspace(-1);
                        }
                        break;
                    case "EMMC_NONE":
                        sdState = 2;
                        emmcInfo.setSdState(sdState);
                        break;
                    case "EMMC_ERROR":
                        sdState = 3;
                        emmcInfo.setSdState(sdState);
                        LogHelper.d(TAG, "emmc 获取SD卡信息错误:result.content = " + result.content);
                        break;
                    case "EMMC_FORMAT_ING":
                        sdState = 6;
                        emmcInfo.setSdState(sdState);
                        break;
                    case "EMMC_NEED_FORMAT":
                        sdState = 5;
                        emmcInfo.setSdState(sdState);
                        break;
                    case "EMMC_FORMAT_FAILED":
                        sdState = 4;
                        emmcInfo.setSdState(sdState);
                        break;
                    default:
                        sdState = 7;
                        emmcInfo.setSdState(sdState);
                        LogHelper.d(TAG, "emmc 获取SD卡信息错误:result.content = " + result.content);
                }
            }
            LogHelper.d(TAG, "emmc 复制 emmcInfo " + emmcInfo.toString());
            // The caller's object is only updated on HTTP 200, so on a failed request it keeps
            // whatever it held before.
            emmcInfo.copy(info);
            LogHelper.d(TAG, "emmc 复制 mEmmcInfo " + info.toString());
            returnCode = 0;
        } else {
            // Clearing emmcInfo makes getEmmcSdPrompt return null and makes setParameter refuse an
            // EMMC format until a later request succeeds.
            LogHelper.e(TAG, "emmc 获取SD卡信息 http请求 失败 " + result.statusCode);
            emmcInfo = null;
        }


        return returnCode;

    }

    @Override
    public String getSdprompt(String ip) {

        LogHelper.d(TAG, "获取SD卡提示");

        if (info == null) {
            LogHelper.d(TAG, "获取SD卡提示 info == null");
            return null;
        }
        LogHelper.d(TAG, "获取SD卡提示 info != null " + info.getSdState());
        String prompt = null;
        switch (info.getSdState()) {
            case 1:
                prompt = "SDPROMPT_NEED_FORMAT";
                break;
            case 7:
                prompt = "SDPROMPT_PROTOCOL_ERROR";
                break;
            case 5:
                prompt = "SDPROMPT_NEED_FORMAT";
                break;
            case 4:
                LogHelper.d(TAG, " 格式化SD卡 SDPROMPT_FORMAT_FAILED");
                prompt = "SDPROMPT_FORMAT_FAILED";
                break;
            case 6:
                prompt = "SDPROMPT_FORMAT_ING";
                break;
            case 3:
                prompt = "SDPROMPT_DAMAGED_CHANGE";
                break;
        }
        return prompt;

    }

    @Override
    public String getEmmcSdPrompt(String ip) {

        LogHelper.d(TAG, "获取emmc SD卡提示");

        if (emmcInfo == null) {
            LogHelper.d(TAG, "获取emmc SD卡提示 info == null");
            return null;
        }
        LogHelper.d(TAG, "获取emmc SD卡提示 emmcInfo != null " + emmcInfo.getSdState());
        String prompt = null;
        switch (emmcInfo.getSdState()) {
            case 1:
                prompt = "SDPROMPT_NEED_FORMAT";
                break;
            case 7:
                prompt = "SDPROMPT_PROTOCOL_ERROR";
                break;
            case 5:
                prompt = "SDPROMPT_NEED_FORMAT";
                break;
            case 4:
                LogHelper.d(TAG, " 格式化获取emmc SD卡 SDPROMPT_FORMAT_FAILED");
                prompt = "SDPROMPT_FORMAT_FAILED";
                break;
            case 6:
                prompt = "SDPROMPT_FORMAT_ING";
                break;
            case 3:
                prompt = "SDPROMPT_DAMAGED_CHANGE";
                break;
        }
        return prompt;

    }

    @Override
    public int getDeviceAttr(String ip, DeviceAttr attr) {

        String strUrl = "";

        if (attr == null) {
            return -1;
        }
        strUrl = "http://" + currentIp + "/cgi-bin/Config.cgi?action=get&property=Camera.Menu.*";
        LogWriteFile.write(TAG, "获取设备属性 " + strUrl, "logHandShake.txt");
        HttpResult result = HttpProxy.doHttpGetForContent(strUrl, 5000);
        boolean success = false;

        if (result.statusCode == 200) {
            success = true;
        }

        String cameraName = null, cameraProduct = null;

        int versionCode = 0;
        if (success) {

            // Two reply layouts are accepted. One carries Camera.Menu.CustomId plus FWversion and
            // the whole menu; the other carries the Camera.Menu.DevInfo.* fields. The presence of
            // CustomId decides which one is parsed.
            String tmp = getValueForResult("Camera.Menu.CustomId=", result.content);
            String fwVersion = null;
            if (tmp != null) {//HY_HZ
                fwVersion = getValueForResult("Camera.Menu.FWversion=", result.content);
                // The local fwVersion holds the text and this.fwVersion the number. A missing or
                // non-numeric FWversion leaves the field with its earlier value.
                try {
                    this.fwVersion = Integer.parseInt(fwVersion);
                } catch (Exception e) {
                }

                cameraName = tmp;
                LogHelper.d(TAG, JWD + " 获取到 deviceID " + cameraName);
                // For the JWD name, deviceModel becomes HY_HZ_JWD only when FWversion is missing
                // or does not start with "HZ". Otherwise deviceModel keeps the value it already
                // had, which starts as "".
                if (cameraName.equals(JWD)) {

                    LogHelper.d(TAG, JWD + " 判断为JWD设备 " + cameraName);
                    if (TextUtils.isEmpty(fwVersion) || !fwVersion.startsWith("HZ")) {
                        deviceModel = DEVICE_HZ_JWD;
                    }



                    // A fresh card state is built from SD0: "READY" gives state 0 and anything
                    // else gives 2. Sizes are -1 because this reply carries none. This is the only
                    // place info is created.
                    info = new SdInfo();
                    String sdState = getValueForResult("Camera.Menu.SD0=", result.content);//取值 SD0=READY
                    if (sdState != null && sdState.equals("READY")) {
                        info.setSdState(0);
                    } else {
                        info.setSdState(2);
                    }

                    info.setPartitionnum(-1);
                    info.setSdtotalspace(-1);
                    info.setSdfreespace(-1);
                } else {
                    deviceModel = DEVICE_HZ;
                }
                // The whole reply is kept for setHzParameter, which pulls each menu value out of
                // it after getCapabilityAll or getParameterAll.
                parameterAll = result.content;
            } else {
                fwVersion = getValueForResult("Camera.Menu.DevInfo.ver=", result.content);
                cameraName = getValueForResult("Camera.Menu.DevInfo.name=", result.content);
                deviceModel = getValueForResult("Camera.Menu.DevInfo.model=", result.content);
                cameraProduct = getValueForResult("Camera.Menu.DevInfo.product=", result.content);
            }

            String versionStr = fwVersion;
            // A DevInfo reply without a model leaves deviceModel null. It is turned into "" so
            // that the equals calls here and in other methods do not fail.
            if (deviceModel == null) {
                deviceModel = "";
            }

            if (!TextUtils.isEmpty(versionStr)) {
                // Takes everything after the first "_v" in the version string and drops the dots.
                // For example, "xxx_v1.2.3" becomes 123. Text that is not numeric after the dots
                // are removed leaves the version code at 0.
                String strDate = getValueForResult("_v", "end", versionStr);
                if (!TextUtils.isEmpty(strDate)) {
                    strDate = strDate.replace(".", "");
                    try {
                        versionCode = Integer.parseInt(strDate);
                    } catch (NumberFormatException e) {
                        versionCode = 0;
                    }
                }
            }

            attr.setModel(deviceModel);
            attr.setVersionPackageName(cameraName);
            attr.setVersionName(versionStr);
            attr.setVersionCode(versionCode);
            // With no product field, which is always the case for the CustomId layout, the product
            // is reported as "general".
            if (!TextUtils.isEmpty(cameraProduct)) {
                attr.setProduct(cameraProduct);
            } else {
                attr.setProduct("general");
            }
            devVersion = versionStr;
            devModel = cameraName;
            mDeviceAttr = attr;


            // Without a model, only DevUtil's checks on the device name set the type, to 2 or 3.
            // If neither matches, or if the model is a string the switch does not list, deviceType
            // keeps its previous value, which getWorkState may later change to 0 or 1.
            if (TextUtils.isEmpty(deviceModel)) {
                if (DevUtil.isEmmcDev(devModel)) {
                    deviceType = 2;
                } else if (DevUtil.is3snr(devModel)) {
                    deviceType = 3;
                }
            } else {
                switch (deviceModel) {
                    case "HY_2SENSOR"://双摄
                        deviceType = 1;
                        break;
                    case "HY_EMMC"://单摄 EMMC
                        deviceType = 2;
                        break;
                    case "HY_3SENSOR"://三摄
                        deviceType = 3;
                        break;
                    case "HY_2SENSOR_EMMC"://双摄 EMMC
                        deviceType = 4;
                        break;
                    case "HY_1SENSOR_PARK"://单摄 带停车监控
                        deviceType = 5;
                        break;
                    case "HY_2SENSOR_PARK"://双摄 带停车监控
                        deviceType = 6;
                        break;
                    case "HY_3SENSOR_PARK"://三摄 带停车监控
                        deviceType = 7;
                        break;
                    case "HY_1SENSOR_PARK_GPS"://单摄 带停车监控 带GPS
                        deviceType = 8;
                        break;
                    case "HY_2SENSOR_PARK_GPS"://双摄 带停车监控 带GPS
                        deviceType = 9;
                        break;
                    case "HY_3SENSOR_PARK_GPS"://三摄 带停车监控 带GPS
                        deviceType = 10;
                        break;
                    case "HY_HZ_JWD_DOUBLE"://双录
                        deviceType = 13;
                        break;

                }
            }
            LogWriteFile.write(TAG, "握手 获取到设备属性 " + mDeviceAttr.toString() + "\ndeviceType = " + deviceType, "logHandShake.txt");
            // The type is stored in SharedPreferences here and again by getWorkState when that
            // call changes it.
            SharedPreferencesUtil.setDeviceType(mContext, deviceType);
        } else {

            LogWriteFile.write(TAG, "握手 失败 " + result.content, "logHandShake.txt");
        }

        return success ? 0 : -1;

    }

    @Override
    public int setSystemTime(String ip, GregorianCalendar gregorianCalendar) {
        int returnCode = -1;

        if (gregorianCalendar == null) {
            return -1;
        }

        int year = gregorianCalendar.get(Calendar.YEAR);
        int month = gregorianCalendar.get(Calendar.MONTH) + 1;//月份从0开始的
        int day = gregorianCalendar.get(Calendar.DAY_OF_MONTH);
        int hour = gregorianCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = gregorianCalendar.get(Calendar.MINUTE);
        int second = gregorianCalendar.get(Calendar.SECOND);

        String time = "" + year + "%24" + (month < 10 ? "0" + month : month) + "%24" + (day < 10 ? "0" + day : day) + "%24" + (hour < 10 ? "0" + hour : hour) + "%24" + (minute < 10 ? "0" + minute : minute) + "%24" + (second < 10 ? "0" + second : second) + "%24";

        LogHelper.d(TAG, "同步时间 " + time);
        String url = String.format(
                "http://" + currentIp + "/cgi-bin/Config.cgi?action=set&property=TimeSettings&value=%s",
                time
        );
        HttpResult result = HttpProxy.doHttpGetForContent(url);
        if (result.statusCode == 200) {
            returnCode = 0;
            LogHelper.d(TAG, "同步时间 请求成功");
        }
        return returnCode;

    }

    @Override
    public void restoreFactorySettings(String ip) {
        LogHelper.d(TAG, "恢复出厂设置");
        int returnCode = -1;
        String url = "http://" + currentIp + "/cgi-bin/Config.cgi?action=set&property=reset_to_default&value=1";
        HttpResult result = HttpProxy.doHttpGetForContent(url);
        if (result.statusCode == 200) {
            returnCode = 0;
            LogHelper.d(TAG, "恢复出厂设置 成功");
        }
        if (returnCode != 0) {
            LogHelper.d(TAG, "恢复出厂设置 失败");
        }

    }

    @Override
    public int setWifiNameOrPwd(String ip, String ssid, String wifipwd) {
        LogHelper.d(TAG, "修改WIFI密码 ssid " + ssid);
        int returnCode = -1;

        // The SSID and password are URL-encoded before they are put into the URL.
        String url = String.format(
                "http://" + currentIp + "/cgi-bin/Config.cgi?action=set&property=Net.WIFI_AP.SSID&value=%s&property=Net.WIFI_AP.CryptoKey&value=%s",
                Uri.encode(ssid),
                Uri.encode(wifipwd)
        );
        HttpResult result = HttpProxy.doHttpGetForContent(url);
        if (result.statusCode == 200) {
            returnCode = 0;
            LogHelper.d(TAG, "修改WIFI密码 ssid 成功");
        }
        if (returnCode != 0) {
            LogHelper.d(TAG, "修改WIFI密码 ssid 失败");
        }

        return returnCode;
    }

    @Override
    public String getCamNum(String ip) {

        String camNum = "1";
        // Only types 1, 4, 6, 9 and 13 report two cameras. Every other type, including
        // three-camera ones, reports "1".
        if (deviceType == 1 || deviceType == 4 || deviceType == 6 || deviceType == 9 || deviceType == 13) {
            camNum = "2";
        }
        return camNum;

    }

    @Override
    public int getLiveCamId(String ip) {

        if (currentCam == null) {
            return 0;
        }
        if (currentCam.equals("rear")) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int setFlipState(String ip, String currentCam) {
        return 0;
    }

    @Override
    public Boolean getFlipState(String ip, String currentCam) {
        return null;
    }

    @Override
    public int setLdcState(String ip, String currentCam) {
        return 0;
    }

    @Override
    public Boolean getLdcState(String ip, String currentCam) {
        return null;
    }

    @Override
    public int setOsdState(String ip, String currentCam) {
        return 0;
    }

    @Override
    public Boolean getOsdState(String ip, String currentCam) {
        return null;
    }

    @Override
    public String getcamchnl(String ip, int currentCam) {
        return null;
    }

    @Override
    public int setCheckConnect(String ip, String currentCam) {
        return 0;
    }

    /**
     * Reads Camera.Preview.MJPEG.status.* and fills resultMap with workmode, emrrecord, running
     * and ahd. It also updates isRecord and isConnectRearCamera, and for model-less devices it may
     * change deviceType. Returns 0 on HTTP 200, -1 on other statuses, and -1 for a null map
     * without any request.
     */
    @Override
    public int getWorkState(String ip, Map<String, String> resultMap) {
        LogHelper.d(TAG, "获取工作模式 ");
        int returnCode = -1;
        if (resultMap == null) {
            return -1;
        }
        String url = "http://" + currentIp + "/cgi-bin/Config.cgi?action=get&property=Camera.Preview.MJPEG.status.*";
        HttpResult result = HttpProxy.doHttpGetForContent(url);
        if (result.statusCode == 200) {
            LogHelper.d(TAG, "获取工作模式 " + result.content);
            String workMode = getValueForResult("Camera.Preview.MJPEG.status.mode=", result.content);
            String running = getValueForResult("Camera.Preview.MJPEG.status.record=", result.content);//Recording
            String ahd = getValueForResult("Camera.Preview.MJPEG.status.ahd_one=", result.content);//Standby
            // When mode or record is missing, fixed defaults are reported and isRecord is cleared,
            // so a later start command will be sent.
            if (TextUtils.isEmpty(workMode) || TextUtils.isEmpty(running)) {
                LogHelper.d(TAG, "获取工作模式错误 " + result.content);
                resultMap.put("workmode", "NORM_REC");
                resultMap.put("emrrecord", "false");
                resultMap.put("running", "false");
                resultMap.put("ahd", "Nonexist");
                isRecord = false;
            } else {
                LogHelper.d(TAG, "获取工作模式 成功 " + result.content);
                // "Videomode" becomes NORM_REC and any other mode becomes BACK_REC. emrrecord is
                // always "false" here. ahd is passed through as received.
                resultMap.put("workmode", workMode.equals("Videomode") ? "NORM_REC" : "BACK_REC");
                resultMap.put("emrrecord", "false");
                resultMap.put("running", running.equals("Recording") ? "true" : "false");
                resultMap.put("ahd", ahd);
                isRecord = running.equals("Recording");
            }
            // Read as (ahd is "Standby") or (the model is JWD_DOUBLE). A JWD_DOUBLE device
            // therefore always counts as having its rear camera attached, whatever ahd says.
            if (!TextUtils.isEmpty(ahd) && ahd.equals("Standby") || deviceModel.equals(JWD_DOUBLE)) {
                isConnectRearCamera = true;
            } else {
                isConnectRearCamera = false;
            }

            LogWriteFile.write(TAG, "取得 Camera.Preview.MJPEG.status.ahd_one= " + ahd, "doubleCamera.txt");
            // Only for devices whose handshake gave no model and whose type is not 2. With a rear
            // camera, type 3 and type 13 keep their value and any other type becomes 1. Without
            // one, the type becomes 0, even if it was 3.
            if (TextUtils.isEmpty(deviceModel) && deviceType != 2) {
                if (isConnectRearCamera) {
                    LogWriteFile.write(TAG, " 插了后拉 ", "doubleCamera.txt");
                    if (deviceType != 3 && deviceType != 13) {
                        deviceType = 1;
                    }

                } else {
                    deviceType = 0;
                }
                LogHelper.d(TAG, "deviceType = " + deviceType);

                SharedPreferencesUtil.setDeviceType(mContext, deviceType);
            }
            returnCode = 0;
        } else {
            LogWriteFile.write(TAG, "获取工作模式 请求失败 result.statusCode " + result.statusCode + " 无法判断单双录", "doubleCamera.txt");
            LogHelper.d(TAG, "获取工作模式 请求失败");
        }
        return returnCode == 0 ? 0 : returnCode;
    }

    @Override
    public String getWorkMode(String ip) {
        return null;
    }

    @Override
    public int setWorkMode(String ip, String mode) {
        return -1;
    }

    @Override
    public CommCapability getCapability(String ip, String param, String type) {
        LogHelper.d(TAG, "获取参数的选项 " + type);
        if (type == null) {
            LogHelper.e(TAG, "获取参数的选项 失败 type == null");
            return null;
        }

        return commCapabilityManager.getCommCapability(type);
    }

    @Override
    public String getCapabilityAll(String ip) {
        LogHelper.d(TAG, "获取所有参数的选项 ");
        String url = "http://" + currentIp + "/cammenu.xml";
        HttpResult result = HttpProxy.doHttpGetForContent(url);
        if (result.statusCode == 200) {
            if (TextUtils.isEmpty(result.content)) {
                LogHelper.e(TAG, "获取参数的选项 失败 result.content 为空");
                // With an empty body, the manager gets whatever setItemXml already held, but
                // setHzParameter is not run, unlike on the other paths.
                commCapabilityManager.setData(setItemXml, mDeviceAttr);
                return null;
            }
            LogHelper.d("文件列表:" + result.content);
            try {
                // forceList makes "camera" an array even when the XML has a single camera element,
                // so getJSONArray("camera") does not depend on the element count.
                XmlToJson xmlToJson = new XmlToJson.Builder(result.content).forceList("/camera").build();
                setItemXml = xmlToJson.toJson().getJSONArray("camera");
                LogHelper.d(TAG, "2544256 setItemXml 賦值 " + setItemXml);
                // For models other than the three HZ ones, a menu whose JSON text contains
                // "version" is dropped. With setItemXml null, isUsrOriginalSettings no longer
                // returns true just because XML is present.
                if (setItemXml != null && setItemXml.toString().contains("version") && (!deviceModel.equals(DEVICE_HZ)) && (!deviceModel.equals(DEVICE_HZ_JWD)) && (!deviceModel.equals(JWD_DOUBLE))) {
                    LogHelper.d(TAG, "2544256 setItemXml 老版本");
                    setItemXml = null;
                }
            } catch (Exception e) {
                LogHelper.d(TAG, "获取设置选项 JSON 解析出错 " + result.content);
            }
            if (setItemXml == null) {
                commCapabilityManager.setData(setItemXml, mDeviceAttr);
                setHzParameter(parameterAll);
                return null;
            }
            //解析成功
            commCapabilityManager.setData(setItemXml, mDeviceAttr);
            setHzParameter(parameterAll);
            return setItemXml.toString();

        } else {
            commCapabilityManager.setData(setItemXml, mDeviceAttr);
            setHzParameter(parameterAll);
            return null;
        }
    }

    @Override
    public String getParameter(String ip, String param, String type) {
        LogHelper.d(TAG, "获取参数的值 " + type);
        if (type.equals("format")) {
            return null;
        }
        if (deviceModel != null && (deviceModel.equals(DEVICE_HZ) || deviceModel.equals(DEVICE_HZ_JWD) || deviceModel.equals(JWD_DOUBLE))) {
            if (commCapabilityManager.getCommCapability(type) == null) {
                LogHelper.e(TAG, "获取参数的值 设置项为空 key " + type);
                return null;
            }
            String value = commCapabilityManager.getCommCapability(type).getNoteValue();
            LogHelper.d(TAG, "获取参数的值HZ  value " + value);

            return value;
        }

        String url = String.format(
                "http://" + currentIp + "/cgi-bin/Config.cgi?action=get&property=%s",
                type
        );

        HttpResult result = HttpProxy.doHttpGetForContent(url);
        String value = null;
        if (result.statusCode == 200) {
            if (TextUtils.isEmpty(result.content)) {
                LogWriteFile.write(TAG, "获取参数的值 失败 result.content 为空", "logSettings.txt");
                return null;
            }
            // The value is the text before the first "0OK": "ON0OK" gives "ON". A body that starts
            // with "0OK" gives an empty first part, and then the key is searched for after the
            // last "0OK".
            String[] arr = result.content.split("0OK");
            if (arr.length < 1) {
                LogWriteFile.write(TAG, "获取参数的值 失败 字符无法根据 0OK 切割", "logSettings.txt");
                return null;
            }
            value = arr[0];
            if (TextUtils.isEmpty(value)) {
                LogHelper.d(TAG, "获取的参数为空,重新获取 " + result.content);
                value = result.content.substring(result.content.lastIndexOf("0OK"));
                value = getValueForResult(type + "=", value);
                LogHelper.e(TAG, "重新获取后 value " + value);
            }
            // A missing value becomes "" so that the label conversion below works on a non-null
            // string.
            if (TextUtils.isEmpty(value)) {
                value = "";
            }
            // In XML mode the label comes from the menu content, and an unmatched value gives
            // null. In resource mode an unmatched value is returned unchanged.
            String valueNote = itemValueToNoteName(type, value);
            CommCapability commCapability = commCapabilityManager.getCommCapability(type);
            if (commCapability != null) {
                commCapability.setValue(value);
                commCapability.setNoteValue(valueNote);
                LogWriteFile.write(TAG, "获取设置项的值\n" + commCapability.getTitle() + "\nkey " + type + "\nvalue " + value + "\nvalueNote " + valueNote + "\nresult.content " + result.content + "\n", "logSettings.txt");
            }
            return valueNote;
        }

        return null;
    }

    @Override
    public String getParameterAll(String ip) {

        if (deviceModel.equals(DEVICE_HZ) || deviceModel.equals(DEVICE_HZ_JWD) || deviceModel.equals(JWD_DOUBLE)) {
            getDeviceAttr(currentIp, GlobalData.CAMERA_DEVICE.deviceAttr);
            setHzParameter(parameterAll);
        }

        return null;
    }

    @Override
    public int setParameter(String ip, String param, String type, String value) {

        LogHelper.d(TAG, "设置值 " + type + " 值 " + value);
        if (type == null) {
            LogHelper.e(TAG, "设置值  type == null");
            return -1;
        }
        String setKey = type;
        // The URL uses the key without its "Camera.Menu." prefix, so "Camera.Menu.RecordWithAudio"
        // is sent as property "RecordWithAudio". The cache lookups below use the full key kept in
        // setKey.
        type = type.replace("Camera.Menu.", "");
        String valueNoteName = itemNoteNameToValue(setKey, value);
        if (value == null) {
            LogHelper.e(TAG, "设置值 value == null type " + setKey + " value " + value);
            return -1;
        }

        if (setKey.equals("format")) {
            if (TextUtils.isEmpty(value)) {
                LogHelper.e(TAG, "设置值 value is null type " + setKey + " value " + value);
                return -1;
            }
            // The choice of target comes from the value text: any value containing "EMMC" or
            // "emmc" formats the internal storage, and any other value formats the card. Either
            // one needs a cached state of 0 first.
            if (value.contains("EMMC") || value.contains("emmc")) {
                if (emmcInfo == null || emmcInfo.getSdState() != 0) {
                    LogHelper.e(TAG, "格式化失败 无卡");
                    return -1;
                }
                LogWriteFile.write(TAG, "格式化EMMC sdState " + emmcInfo.getSdState() + "\n sdStateEmmc " + emmcInfo.getSdState() + "\n value " + value + "\n", "logSettings.txt");
                return formatSdCardEmmc(ip);
            } else {

                LogHelper.d(TAG, "格式化外存储 " + value);
                if (info == null || info.getSdState() != 0) {
                    LogHelper.e(TAG, "格式化失败 无卡");
                    return -1;
                }
                return formatSdCard(ip);
            }
        }
        // A value with no label match (the settings list passes device values) is sent as it is.
        String deviceValue = valueNoteName != null ? valueNoteName : value;
        String url = String.format(
                "http://" + currentIp + "/cgi-bin/Config.cgi?action=set&property=%s&value=%s",
                type, deviceValue
        );

        HttpResult result = HttpProxy.doHttpGetForContent(url);
        if (result.statusCode == 200) {

            // The two JWD models only count a 200 reply as success when the body contains "0OK".
            // They update the cache directly and skip the refresh below.
            if (deviceModel.equals(DEVICE_HZ_JWD) || deviceModel.equals(JWD_DOUBLE)) {//0OK
                if (result.content.contains("0OK")) {
                    CommCapability commCapability = commCapabilityManager.getCommCapability(setKey);
                    if (commCapability != null) {
                        LogWriteFile.write(TAG, "JWD 更新值 " + valueNoteName, "logSettings.txt");
                        // The cache keeps the label for display and the converted device value, so
                        // a later getParameter on an HZ model returns this label without a
                        // request.
                        commCapability.setNoteValue(value);
                        commCapability.setValue(deviceValue);
                    } else {
                        LogHelper.d(TAG, "JWD commCapability == null");
                    }
                    return 0;
                } else {
                    return -1;
                }
            }
            LogWriteFile.write(TAG, "设置 key " + type + " value " + value + " 成功 ", "logSettings.txt");

            CommCapability commCapability = commCapabilityManager.getCommCapability(setKey);
            if (commCapability != null) {
                commCapability.setNoteValue(value);
                commCapability.setValue(deviceValue);
            }
            // Among the HZ models only DEVICE_HZ reaches this point. For it, getParameterAll
            // repeats the handshake and refills every value; for other models that call sends
            // nothing.
            getParameterAll(ip);
            return 0;
        }
        LogWriteFile.write(TAG, "设置 key " + type + " value " + value + " 失败 code " + result.statusCode, "logSettings.txt");
        return -1;
    }

    @Override
    public Common.Result recordCommandStartOrStop(String ip, String mode) {

        Common.Result commonResult = new Common.Result();
        LogHelper.d(TAG, "167893 录像开关 " + mode);
        String modeNew;
        if (mode.equals("stop")) {
            modeNew = "recordoff";
        } else {
            modeNew = "recordon";
        }
        if (modeNew.equals("recordoff") && !isRecord) {
            commonResult.returnCode = 0;
            return commonResult;
        } else if (modeNew.equals("recordon") && isRecord) {
            commonResult.returnCode = 0;
            return commonResult;
        }

        String url = String.format(
                "http://" + currentIp + "/cgi-bin/Config.cgi?action=set&property=Video&value=%s",
                "record"
        );
        HttpResult result = HttpProxy.doHttpGetForContent(url);

        if (result.statusCode == 200) {
            commonResult.returnCode = 0;
            LogHelper.d(TAG, "167893 result  " + result.content);
            if (mode.equals("stop")) {
                isRecord = false;
            } else {
                isRecord = true;
            }
        } else {
            LogHelper.d(TAG, "167893 result OnFail " + result.statusCode);
            commonResult.returnCode = -1;
        }
        return commonResult;
    }

    @Override
    public Common.Result snapCommand(String ip) {
        Common.Result result = new Common.Result();
        String url = String.format(
                "http://" + currentIp + "/cgi-bin/Config.cgi?action=set&property=Video&value=%s",
                "capture"
        );
        HttpResult httpResult = HttpProxy.doHttpGetForContent(url);
        if (httpResult.statusCode == 200) {
            result.returnCode = 0;
            result.errorCode = 0;
        } else {
            result.returnCode = -1;
        }
        return result;
    }

    @Override
    public int formatSdCard(String ip) {
        LogHelper.d(TAG, "格式化SD卡");
        String url = "http://" + currentIp + "/cgi-bin/Config.cgi?action=set&property=SD0";
        HttpResult result = HttpProxy.doHttpGetForContent(url);
        int returnCode = -1;
        if (result.statusCode == 200) {
            // A reply without "0OK" goes to the longer format path.
            if (!result.content.contains("0OK")) {
                return formatSdCardAgain(ip);
            }
            try {
                Thread.sleep(5000);//休眠5秒
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            returnCode = 0;
            // Clearing info makes getSdState and getSdprompt report nothing, and makes
            // setParameter refuse another card format, until a JWD handshake rebuilds it.
            info = null;
            LogHelper.d(TAG, "格式化TF卡 成功");
        } else if (result.statusCode == 404) {
            // A 404 on the bare request takes the same path as a reply without "0OK": the request
            // with value=format.
            return formatSdCardAgain(ip);
        } else {
            LogHelper.d(TAG, "格式化TF卡 失败");
        }
        return returnCode;
    }

    /**
     * Formats the internal storage with one request. After a 200 reply it waits 5 s and clears
     * emmcInfo, so getEmmcSdState has to run again before another EMMC format is accepted. Returns
     * 0 on 200 and -1 otherwise.
     */
    public int formatSdCardEmmc(String ip) {
        LogHelper.d(TAG, "格式化SD卡EMMC");
        String url = "http://" + currentIp + "/cgi-bin/Config.cgi?action=set&property=EMMC";
        HttpResult result = HttpProxy.doHttpGetForContent(url);
        int returnCode = -1;
        if (result.statusCode == 200) {
            try {
                Thread.sleep(5000);//休眠5秒
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            returnCode = 0;
            emmcInfo = null;
            LogHelper.d(TAG, "格式化TF卡 EMMC 成功");
        } else {
            LogHelper.d(TAG, "格式化TF卡 EMMC 失败");
        }
        return returnCode;
    }

    @Override
    public Boolean getMirrorFlip() {
        LogHelper.d(TAG, "获取镜像翻转");
        String value = getParameter(null, null, "MIRROR_AND_FLIP");
        LogHelper.d(TAG, "获取镜像翻转 value " + value);
        return false;
    }

    @Override
    public int setMirrorFlip(String value) {
        LogHelper.d(TAG, "设置镜像翻转 " + value);
        return setParameter(null, null, "MIRROR_AND_FLIP", value);
    }

    @Override
    public Boolean getVoSwitchState(String ip) {
        return null;
    }

    @Override
    public Boolean getTimeOsd(String ip) {
        return null;
    }

    @Override
    public Boolean getAudioEncode(String ip) {
        LogHelper.d(TAG, "获取录音开关");
        String value = getParameter(null, null, "Camera.Menu.RecordWithAudio");
        LogHelper.d(TAG, "获取录音开关 value " + value);
        // On is the device's "ON" (the value a set of "1" sends) in the form getParameter returns.
        if (!TextUtils.isEmpty(value) && value.equals(itemValueToNoteName("Camera.Menu.RecordWithAudio", "ON"))) {
            return true;
        } else {
            return false;
        }
    }

    /*property: Camera.Menu.RecordWithAudio
     */
    @Override
    public int setAudioEncode(String ip, String value) {
        // In resource mode, "1" becomes "ON" and "0" becomes "OFF" before sending; in XML mode the
        // id is looked up by the label given. The request goes out as property "RecordWithAudio".
        return setParameter(null, null, "Camera.Menu.RecordWithAudio", value);
    }

    @Override
    public int setVoSwitchState(String ip, String currentCam) {
        return 0;
    }

    @Override
    public int setSystemTimeHHMMSS(String ip, GregorianCalendar gregorianCalendar) {
        return -1;
    }

    @Override
    public int setSystemTimeYYYYMMDD(String ip, GregorianCalendar gregorianCalendar) {
        return -1;
    }

    @Override
    public int setLowFpsRec(String ip, String value) {
        return 0;
    }

    @Override
    public boolean getLowFpsRec(String ip) {
        return false;
    }

    @Override
    public int setTimeOsd(String ip, String value) {
        return 0;
    }

    @Override
    public int setWifi(String ip, String ssid, String wifipwd) {
        return 0;
    }

    @Override
    public String getSpeechActivateUrl(String ip) {
        return null;
    }

    @Override
    public String getSpeechActivateId(String ip) {
        return null;
    }

    @Override
    public int setSpeechActivateId(String ip, String currentCam) {
        return 0;
    }

    @Override
    public int getSpeechActivateRequest(String ip) {
        return 0;
    }

    @Override
    public int setScreenAutoSleep(String ip, int value) {
        return 0;
    }

    @Override
    public int setWifiName(String ip, String value) {
        return 0;
    }

    @Override
    public int setWifiPwd(String ip, String value) {
        return 0;
    }

    @Override
    public int getFileInfo(String ip, String fileName, FileItem fileInfo) {
        LogHelper.d(TAG, "\n 获取文件信息 file :" + fileName);
        if (TextUtils.isEmpty(fileName)) {
            return -1;
        }
        int returnCode = -1;
        long duration = 0;
        //获取时长
        if (fileName.contains(".ts")) {
            String fileName1 = fileName.replace("http://" + currentIp + "/", "");
            String url = String.format(
                    "http://" + currentIp + "/cgi-bin/Config.cgi?action=get&property=duration&value=%s",
                    fileName1
            );
            HttpResult result = HttpProxy.doHttpGetForContent(url);
            if (result.statusCode == 200) {
                LogHelper.d(TAG, "获取时长成功 " + result.content);
                // The number before "0OK" is divided by 1,000,000 using integer division:
                // "60000000" followed by "0OK" gives 60, and "999999" gives 0. A reply without
                // "0OK" also leaves 0.
                int index = result.content.indexOf("0OK");
                if (index >= 0) {
                    String s = result.content.substring(0, index);
                    duration = Long.parseLong(s) / 1000000;
                } else {
                    duration = 0;
                }
                if (duration == 0) {
                    LogHelper.e(TAG, "获取时长失败,时长为 0,http请求成功，返回内容:" + result.content);
                }
            } else {
                LogHelper.e(TAG, "获取时长失败,原因，http请求失败 result.statusCode " + result.statusCode);
                LogHelper.e(TAG, "获取时长失败 " + result.content);
            }

        }


        FileItem item = getFileInfoForCache(fileName);
        if (item == null) {
            return -1;
        }

        // The item in the cache itself gets the duration, so later copies carry it too. A
        // non-".ts" file gets 0.
        item.setDuration((int) duration);
        item.copy(fileInfo);
        returnCode = 0;
        return returnCode;
    }

    @Override
    public int getDirFileCount(String ip, String directory) {
        LogHelper.d(TAG, "获取指定目录文件数量 directory " + directory);
        return 1;

    }

    @Override
    public int getDirFileCount(String ip, String cameraTag, String fileTypeTag, String storageTag) {
        return 1;
    }

    @Override
    public int getMaxFileCount() {
        return 50;
    }

    @Override
    public FileItem getFileInfoForCache(String fileName) {
        LogHelper.d(TAG, "从缓存获取文件信息 " + fileName);
        return fileInfoList.get(fileName);
    }

    @Override
    public int deleteFile(String ip, String fileName) {
        LogWriteFile.wTest(TAG, "删除文件 " + fileName);
        String fileName1 = fileName.replace("http://" + currentIp + "/", "");

        if (!fileName1.startsWith("/")) {
            fileName1 = "/" + fileName1;

        }
        fileName1 = fileName1.replace("/", "$");
        LogWriteFile.wTest(TAG, "删除文件 " + fileName1);
        String url = String.format("http://" + currentIp + "/cgi-bin/Config.cgi?action=del&property=%s", fileName1);
        HttpResult result = HttpProxy.doHttpGetForContent(url);
        int returnCode = -1;
        if (result.statusCode == 200) {
            LogWriteFile.wTest(TAG, "删除文件 成功 " + result.content);
            returnCode = 0;
        } else {
            LogWriteFile.wTest(TAG, "删除文件 失败" + result.content);
        }

        return returnCode;
    }

    @Override
    public String getDownloadDir() {
        return "download/mstarthz";
    }

    @Override
    public String getDownloadPath(String fileName) {
        return "http://" + currentIp;
    }

    @Override
    public long nameToTime(String fileName) {

        if (fileName == null || fileName.length() < 20) {
            return 0;
        }
        String time = fileName.substring(3, 18);
        //EMR-20210730-08:56:41-OUTER-F-
        long result = 0;
        result = DevUtil.strToLong(time, "yyyyMMdd-HHmmss");
        if (result > 0) {
            return result;
        }
        time = "20" + fileName.substring(2, 16);
        result = DevUtil.strToLong(time, "yyyyMMdd-HHmmss");
        if (result > 0) {
            return result;
        }
        time = "20" + fileName.substring(3, 17);
        result = DevUtil.strToLong(time, "yyyyMMdd-HHmmss");
        if (result > 0) {
            return result;
        }
        time = "20" + fileName.substring(4, 18);
        result = DevUtil.strToLong(time, "yyyyMMdd-HHmmss");
        if (result > 0) {
            return result;
        }

        return 0;
    }

    @Override
    public String pathToDir(String path) {
        LogHelper.d(TAG, "从路径获取目录 " + path);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        int index = path.indexOf("/mmc/");
        int lastF = path.indexOf("/F/");
        int lastR = path.indexOf("/R/");
        if (lastF < 1) {
            lastF = lastR;
        }
        if (lastF < 1) {
            LogHelper.e(TAG, "从路径获取目录 pathToDir ");
            return null;
        }
        boolean f = path.contains("/F/");

        //截取字符串 http://xxx/mmc/naviinfo/F/xxxxx F返回F/
        String dir = path.substring(index + 5, lastF + 1);
        if (f == false) {
            dir = dir.replace("/", "");
            dir = dir + "_after" + "/";
        }
        LogHelper.d(TAG, "从路径获取目录 dir " + dir);
        return dir;
    }

    @Override
    public String getThmUrl(String fileName, boolean peopleEyesSize) {
        LogHelper.d(TAG, "获取缩略图 " + fileName);
        return "defult_thm";

    }

    @Override
    public String getLocalPath(String fileName) {
        LogHelper.d(TAG, "获取本地路径 " + fileName);
        if (!TextUtils.isEmpty(fileName) && !fileName.contains("http")) {//传的是本地路径
            LogHelper.d(TAG, "获取本地路径 本身就是本地路径");
            return fileName;
        }
        String name = Utility.getFileName1(fileName);
        String dir = pathToDir(fileName);
        String localPath = GlobalData.localDataPath + File.separator + getDownloadDir() + File.separator + dir + name;
        LogHelper.d(TAG, "获取本地路径 localPath " + localPath);
        //本地视频文件名后缀
        String mp4_path = localPath.substring(0, (localPath.lastIndexOf("."))) + ".mp4";
        File mp4_file = new File(mp4_path);
        if (mp4_file.exists()) {
            //返回本地文件名
            LogHelper.d(TAG, "获取本地路径 已下载 " + mp4_path);
            return mp4_path;
        } else {

            File file = new File(localPath);
            if (file.exists()) {
                LogHelper.d(TAG, "获取本地路径 已下载 " + localPath);
                return localPath;
            } else {
                LogHelper.d(TAG, "获取本地路径 未下载 " + localPath);
                return fileName;
            }

        }

    }

    @Override
    public boolean isVideoThmUrl(String thmUrl) {
        return !thmUrl.endsWith(".MP4") && !thmUrl.endsWith(".MP4".toLowerCase())
                && !thmUrl.endsWith(".LRV") && !thmUrl.endsWith(".MOV")
                && !thmUrl.endsWith(".MOV".toLowerCase())
                || thmUrl.contains("cache");


    }

    @Override
    public String pathToKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        key = key.replace("/", "_");
        key = key.replace(":", "#");
        return key;
    }

    @Override
    public ArrayList<CommCapability> getSetItemList() {
        return commCapabilityManager.getCapabilityList();
    }

    @Override
    public void reconnectWfi() {
        if (deviceModel.equals(DEVICE_HZ_JWD) || deviceModel.equals(DEVICE_HZ) || deviceModel.equals(JWD_DOUBLE)) {
            String url = "http://" + currentIp + "/cgi-bin/Config.cgi?action=set&property=Net&value=reset";
            HttpProxy.doHttpGetForContent(url);
        }
    }

    @Override
    public int registerClient(String ip, String param) {
        return 0;
    }

    @Override
    public int unregisterClient(String ip, String param) {
        return 0;
    }

    @Override
    public String getGpsFileName(String time) {
        return time + ".TXT";
    }

    @Override
    public boolean socketDataIsGps(String data) {
        return data.startsWith("Pos=");
    }

    @Override
    public boolean socketDataIsAdas(String data) {
        return false;
    }

    @Override
    public EeasytechAdasBean socketDataToAdasBean(String gpsData) {
        return null;
    }

    @Override
    public boolean socketDataIsGpsRssi(String data) {
        return false;
    }

    @Override
    public boolean socketDataIsGpsRssi2(String data) {
        return false;
    }

    @Override
    public DevGpsBean socketDataToBean(String data) {
        return MstarDevUtil.socketDataToBean(data);
    }

    @Override
    public List<DevGpsBean> fileToDataToBeanList(Context context, String filePath) {
        String content = Utils.readTxt(filePath);
        if (TextUtils.isEmpty(content)) {
            Log.e(TAG, "没有从txt里读到gps");
            return null;
        }
        String[] items = content.split("\n");
        if (items.length < 1) {
            Log.e(TAG, "分割txt里的数据失败 " + content);
            return null;
        }

        DevGpsBean bean;
        List<DevGpsBean> list = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            bean = MstarDevUtil.socketDataToBean(items[i]);
            if (bean != null) {
                LatLng latLng = GaudUtils.toGaudLatLng(context, bean.getLatitude(), bean.getLongitude());
                bean.setLongitude(latLng.longitude);
                bean.setLatitude(latLng.latitude);
                list.add(bean);
            }
        }
        return list;
    }

    @Override
    public List<EeasytechAdasBean> fileToAdasBeanList(Context context, String filePath) {
        return null;
    }

    @Override
    public String getAdasFileName(String thmUrl) {
        return null;
    }

    @Override
    public int getDeviceType() {
        return deviceType;
    }

    @Override
    public void setDeviceType(int type) {
        deviceType = type;
    }

    @Override
    public int copyFile(String url, Map<String, String> resultMap) {

        LogWriteFile.write(TAG, "复制文件 " + url, "logemmc.txt");
        String fileUrl = url.replace("http://" + currentIp + "/", "");
        fileUrl = fileUrl.replace("/", "$");
        LogWriteFile.write(TAG, "复制文件 " + fileUrl, "logemmc.txt");
        String strUrl = String.format("http://" + currentIp + "/cgi-bin/Config.cgi?action=copy&property=%s", fileUrl);
        HttpResult result = HttpProxy.doHttpGetForContent(strUrl, 200000);
        if (result.statusCode == 200) {
            LogWriteFile.write(TAG, "复制文件 请示成功 " + result.content, "logemmc.txt");
            if (TextUtils.isEmpty(result.content)) {
                LogWriteFile.write(TAG, "复制文件 失败 result.content is null", "logemmc.txt");
                return -1;
            }
            resultMap.put("result", result.content);
            if (result.content.equals("SD card normal")) {
                LogWriteFile.write(TAG, "复制文件 成功", "logemmc.txt");
                return 0;
            } else if (result.content.equals("No SD card")) {
                LogWriteFile.write(TAG, "复制文件 失败 No SD card", "logemmc.txt");
                return -51;
            } else if (result.content.equals("SD card full")) {
                LogWriteFile.write(TAG, "复制文件 失败 SD card full", "logemmc.txt");
                return -50;
            } else {
                LogWriteFile.write(TAG, "复制文件 失败 无效返回结果 " + result.content, "logemmc.txt");
                return -1;
            }

        } else {
            resultMap.put("result", "请求失败 statusCode " + result.statusCode);
            LogWriteFile.write(TAG, "复制文件 请求失败 result.statusCode " + result.statusCode, "logemmc.txt");
            return -1;
        }
    }

    @Override
    public List<PreviewToggleInfo> getRtsps() {

        List<PreviewToggleInfo> rtsps = new ArrayList<>();
        switch (deviceType) {
            case 0:
            case 2:
            case 5:
            case 8:
                PreviewToggleInfo info = new PreviewToggleInfo();
                info.setRtsp("rtsp://" + currentIp + "/liveRTSP/av4");
                info.setDesc("");
                rtsps.add(info);
                break;
            case 1:
            case 4:
            case 6:
            case 9:
                PreviewToggleInfo info1 = new PreviewToggleInfo();
                info1.setRtsp("rtsp://" + currentIp + "/liveRTSP/av4");
                info1.setDesc(mContext.getString(R.string.front_sensor));//前置
                PreviewToggleInfo info2 = new PreviewToggleInfo();
                info2.setRtsp("rtsp://" + currentIp + "/liveRTSP/av5");
                info2.setDesc(mContext.getString(R.string.back_sensor));//后置
                rtsps.add(info1);
                if (isConnectRearCamera) {
                    rtsps.add(info2);
                }

                break;
            case 3:
            case 7:
            case 10:

                PreviewToggleInfo info3 = new PreviewToggleInfo();
                info3.setRtsp("rtsp://" + currentIp + "/liveRTSP/av4");
                info3.setDesc(mContext.getString(R.string.one_camera));

                PreviewToggleInfo info4 = new PreviewToggleInfo();
                info4.setRtsp("rtsp://" + currentIp + "/liveRTSP/av5");
                info4.setDesc(mContext.getString(R.string.two_camera));

                PreviewToggleInfo info5 = new PreviewToggleInfo();
                info5.setRtsp("rtsp://" + currentIp + "/liveRTSP/av6");
                info5.setDesc(mContext.getString(R.string.three_camera));

                rtsps.add(info3);
                rtsps.add(info4);
                if (isConnectRearCamera) {
                    rtsps.add(info5);
                }

                break;
            case 13:
                PreviewToggleInfo info6 = new PreviewToggleInfo();
                info6.setRtsp("rtsp://" + currentIp + "/liveRTSP/av2");
                info6.setDesc(mContext.getString(R.string.front_sensor));//前置

                PreviewToggleInfo info7 = new PreviewToggleInfo();
                info7.setRtsp("rtsp://" + currentIp + "/liveRTSP/av2");
                info7.setDesc(mContext.getString(R.string.back_sensor));//后置
                rtsps.add(info6);
                rtsps.add(info7);
                break;
        }
        return rtsps;
    }

    @Override
    public int previewToggleType() {
        return 1;
    }

    /**
     * mode：1 优先使用缓存，2 下拉刷新，3 加载更多
     */
    @Override
    public int getFileList(String ip, String lastDir, String lastLast, String lastLastLast, int index, int end, List<FileItem> fileList, int mode) {
        // Lists one page of files. lastDir is a camera tag from getCameraTag, lastLast a type tag
        // from getFileTypeTag and lastLastLast a storage tag from getStorageTag. Mode 1 returns a
        // cached page when there is one, mode 2 clears the caches and fetches the first page, and
        // mode 3 fetches the next page. Only files not already cached are added to fileList,
        // sorted newest first. Returns their count, 0 for empty tags, and -1 when the tags map to
        // nothing or no file is returned.
        LogWriteFile.write(TAG, "获取指定目录文件列表 cameraTag " + lastDir + " fileTypeTag " + lastLast + " start " + index + " end " + end, "logBackPlayList.txt");
        int returnCode = -1;
        if (TextUtils.isEmpty(lastDir) || TextUtils.isEmpty(lastLast)) {
            LogWriteFile.write(TAG, "cameraTag/fileTypeTag is null", "logBackPlayList.txt");
            return 0;
        }
        String action = null;

        // The camera tag, and for types 2 and 4 the storage tag, choose the list command: front
        // folders use "dir", rear ones "reardir" and the third camera "thirddir". Types 2 and 4
        // use the emmc or sd variants. A tag that fits none of these leaves action null and
        // returns -1 below; types outside the listed cases do the same.
        switch (deviceType) {
            case 0:
            case 5:
            case 8:
                action = "dir";
                break;
            case 1:
            case 6:
            case 9:
                if (lastDir.equals("double_front")) {
                    action = "dir";
                } else if (lastDir.equals("double_after")) {
                    action = "reardir";
                }
                break;
            case 3://三摄
            case 7:
            case 10:
                if (lastDir.equals("three_front")) {
                    action = "dir";
                } else if (lastDir.equals("three_after")) {
                    action = "reardir";
                } else if (lastDir.equals("three_inside")) {
                    action = "thirddir";
                }
                break;
            case 2:
            case 4:
                if (lastDir.equals("double_front") || lastDir.equals("single_front")) {
                    if (lastLastLast.equals("emmc_internal_storage")) {
                        action = "emmcdir";
                    } else if (lastLastLast.equals("emmc_sd")) {
                        action = "sddir";
                    }
                } else {
                    if (lastLastLast.equals("emmc_internal_storage")) {
                        action = "emmcreardir";
                    } else if (lastLastLast.equals("emmc_sd")) {
                        action = "sdreardir";
                    }
                }
                break;
            case 13:
                if (lastDir.equals("double_front")) {
                    action = "dir";
                } else if (lastDir.equals("double_after")) {
                    action = "reardir";
                }
                break;
        }

        // The type tag becomes the XML root element name, which is also the key the reply is read
        // under: "normal" gives Normal, "event" Event, "photo" Photo and "parking" Parking.
        String property = null;
        if (lastLast.equals("normal")) {//正常录制
            property = "Normal";
        } else if (lastLast.equals("event")) {//事件录像
            property = "Event";
        } else if (lastLast.equals("photo")) {//拍照
            property = "Photo";
        } else if (lastLast.equals("parking")) {//停车监控
            property = "Parking";
        }
        if (TextUtils.isEmpty(action)) {
            LogWriteFile.write(TAG, "获取文件列表错误 action == null " + lastDir + " " + lastLast, "logBackPlayList.txt");
            return -1;
        }
        if (TextUtils.isEmpty(property)) {
            LogWriteFile.write(TAG, "获取文件列表错误 property == null" + lastDir + " " + lastLast, "logBackPlayList.txt");
            return -1;
        }
        // Caches are kept per command, folder and type, for example "reardir_Event_1", so
        // switching camera or folder does not mix lists.
        String cacheKey = getCacheKey(action, property, deviceType);

        int from = 0;

        // Only a non-empty cached list counts as a hit. An empty or missing one falls through to a
        // device request, and that path also clears every cache below because mode 1 is treated
        // like a refresh.
        if (mode == 1) {
            List<FileItem> temp = playBackCache.get(cacheKey);
            if (temp != null && temp.size() > 0) {
                fileList.addAll(temp);
                returnCode = fileList.size();
                LogWriteFile.write(TAG, "数据来自缓存", "logBackPlayList.txt");
                return returnCode;
            } else {
                if (temp == null) {
                    LogWriteFile.write(TAG, "temp == null", "logBackPlayList.txt");
                } else {
                    LogWriteFile.write(TAG, "temp.size() <= 0" + temp.size(), "logBackPlayList.txt");
                }
            }
        }
        LogHelper.d(TAG, "数据来自记录仪");
        if (mode == 2 || mode == 1) {//下拉刷新

            fileInfoList.clear();
            playBackCache.clear();
            LogHelper.d(TAG, "2475245 下拉刷新,清空缓存");
        } else if (mode == 3) {//加载更多

            // Load more starts at 0 when this key has nothing cached, and otherwise at lastFrom
            // plus 50. After pages at 0 and 50 succeed, the next call asks from 100.
            List<FileItem> temp = playBackCache.get(cacheKey);
            if (temp == null) {
                from = 0;
            } else {
                from = lastFrom + getMaxFileCount();
            }
            LogHelper.d(TAG, "2475245 加载更多");
        }

        String url;
        String from1 = "" + from;
        String end1 = "" + getMaxFileCount();
        LogHelper.d(TAG, "2475245 from " + from1);

        // count is always getMaxFileCount, 50, and backward is sent with no value.
        url = String.format(
                "http://" + currentIp + "/cgi-bin/Config.cgi?action=%s&property=%s&format=all&count=%s&from=%s&backward=",
                action, property, end1, from1
        );
        LogWriteFile.write(TAG, "url " + url, "logBackPlayList.txt");
        HttpResult result = HttpProxy.doHttpGetForContent(url);
        if (result.statusCode == 200) {

            // lastFrom only moves when the device answers 200, so a failed load-more call repeats
            // the same offset next time.
            lastFrom = from;

            try {
                // A single file arrives as an object instead of an array because the forced list
                // path does not cover it. When amount is 1 that object is wrapped in an array. A
                // reply with no "file" entry throws here, and the catch leaves fileList without
                // new items.
                XmlToJson xmlToJson = new XmlToJson.Builder(result.content).forceList("/note").build();

                JSONObject jsonObject1 = xmlToJson.toJson().getJSONObject(property);
                JSONArray jsonArray = null;
                if (Integer.parseInt(jsonObject1.getString("amount")) != 1) {
                    jsonArray = jsonObject1.getJSONArray("file");
                } else {
                    JSONObject jsonObject = jsonObject1.getJSONObject("file");
                    jsonArray = new JSONArray();
                    jsonArray.put(jsonObject);
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String displayName = jsonObject.getString("name");
                    // Names containing ".FREE" or ".sstar" are never listed or cached.
                    if (displayName.contains(".FREE") || displayName.contains(".sstar")) {//忽略包含.FREE

                    } else {
                        FileItem item = jsonToFileItem(jsonObject, lastDir, lastLast, lastLastLast);
                        fileList.add(item);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                LogWriteFile.write(TAG, "获取指定目录文件列表 JSON 解析出错 " + e.getLocalizedMessage(), "logBackPlayList.txt");
                LogHelper.d(TAG, "获取指定目录文件列表 JSON 解析出错 " + e.getLocalizedMessage());

            }
        }
        // Items whose name is already cached under this key are dropped, so fileList ends up
        // holding only the new ones. They are appended to the cache and then sorted by end time.
        // Items that were in fileList before the call take part in this filter too.
        if (fileList.size() > 0) {
            LogWriteFile.write(TAG, "获取文件数 " + fileList.size(), "logBackPlayList.txt");
            LogHelper.d(TAG, "2475245 缓存list " + fileList.size() + " key " + cacheKey);
            List<FileItem> temp = playBackCache.get(cacheKey);
            if (temp == null) {
                LogHelper.d(TAG, "2475245 之前缓存 0 ");
                temp = new ArrayList<>();
            } else {
                LogHelper.d(TAG, "2475245 之前缓存 " + temp.size());
            }
            boolean isContains;
            List<FileItem> list = new ArrayList<>();
            for (FileItem item : fileList) {
                isContains = false;
                for (FileItem previousItem : temp) {
                    if (previousItem.getFileName().equals(item.getFileName())) {
                        LogHelper.d(TAG, "2475245 重复 ");
                        isContains = true;
                        break;
                    }
                }
                if (!isContains) {
                    list.add(item);
                }
            }

            temp.addAll(new ArrayList<>(list));
            fileList.clear();
            fileList.addAll(list);//update
            Collections.sort(fileList, new ComparatorFileList());//sort

            LogHelper.d(TAG, "2475245 现在缓存 " + temp.size());

            playBackCache.put(cacheKey, temp);
            LogHelper.d(TAG, "\n\n\n排序后:");
            for (FileItem fileItem : fileList) {
                LogHelper.d(TAG, "排序后:" + fileItem.toString());
            }
            returnCode = fileList.size();
        } else {
            LogWriteFile.write(TAG, "获取文件数 0", "logBackPlayList.txt");
        }

        return returnCode;
    }

    @Override
    public List<FileDir> getCameraTag(boolean rearIsOpen) {
        List<FileDir> fileDirs = new ArrayList<>();
        switch (deviceType) {
            case 1:
            case 4:
            case 6:
            case 9:
            case 13:


                FileDir dir2 = new FileDir();
                dir2.setDirNoteName(mContext.getString(R.string.front_sensor));
                dir2.setDirName("double_front");
                dir2.setNum(1);
                dir2.setDownloadDirName("double_front");
                dir2.setSelected(true);

                FileDir dir3 = new FileDir();
                dir3.setDirNoteName(mContext.getString(R.string.back_sensor));
                dir3.setDirName("double_after");
                dir3.setNum(2);
                dir3.setDownloadDirName("double_after");
                dir3.setSelected(false);

                fileDirs.add(dir2);
                if (isConnectRearCamera || rearIsOpen) {
                    fileDirs.add(dir3);
                }

                break;
            case 3:
            case 7:
            case 10:
                FileDir dir4 = new FileDir();
                dir4.setDirNoteName(mContext.getString(R.string.one_camera));
                dir4.setDirName("three_front");
                dir4.setDownloadDirName("three_front");
                dir4.setSelected(true);

                FileDir dir54 = new FileDir();
                dir54.setDirNoteName(mContext.getString(R.string.two_camera));
                dir54.setDirName("three_inside");
                dir54.setDownloadDirName("three_after");
                dir54.setSelected(false);
                FileDir dir5 = new FileDir();
                dir5.setDirNoteName(mContext.getString(R.string.three_camera));
                dir5.setDirName("three_after");
                dir5.setDownloadDirName("three_inside");
                dir5.setSelected(false);
                fileDirs.add(dir4);
                fileDirs.add(dir54);
                if (isConnectRearCamera || rearIsOpen) {
                    fileDirs.add(dir5);
                }
                break;
            default:
                FileDir dir = new FileDir();
                dir.setDirNoteName(mContext.getString(R.string.front_sensor));
                dir.setDirName("single_front");
                dir.setNum(1);
                dir.setDownloadDirName("single_front");
                dir.setSelected(true);
                fileDirs.add(dir);
                break;
        }

        return fileDirs;
    }

    @Override
    public List<FileDir> getFileTypeTag() {
        List<FileDir> fileDirs = new ArrayList<>();
        FileDir dir = new FileDir();
        dir.setDirNoteName(mContext.getString(R.string.norm));
        dir.setDirName("normal");
        dir.setNum(1);
        dir.setDownloadDirName("normal");
        dir.setSelected(true);

        FileDir dir2 = new FileDir();
        dir2.setDirNoteName(mContext.getString(R.string.emr));
        dir2.setDirName("event");
        dir2.setNum(2);
        dir2.setDownloadDirName("event");
        dir2.setSelected(false);

        fileDirs.add(dir);
        fileDirs.add(dir2);

        switch (deviceType) {
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:

                FileDir dir3 = new FileDir();
                dir3.setDirNoteName(mContext.getString(R.string.park));
                dir3.setDirName("parking");
                dir3.setNum(3);
                dir3.setDownloadDirName("parking");
                dir3.setSelected(false);
                fileDirs.add(dir3);
                break;
        }

        FileDir dir4 = new FileDir();
        dir4.setDirNoteName(mContext.getString(R.string.photo));
        dir4.setDirName("photo");
        dir4.setNum(4);
        dir4.setDownloadDirName("photo");
        dir4.setSelected(false);
        fileDirs.add(dir4);

        LogHelper.d(TAG, "文件类型TAG " + fileDirs.size());
        return fileDirs;
    }

    @Override
    public List<FileDir> getStorageTag(boolean rearIsOpen) {
        List<FileDir> fileDirs = new ArrayList<>();
        switch (deviceType) {
            case 2:
            case 4:

                FileDir dir = new FileDir();
                dir.setDirNoteName(mContext.getString(R.string.memory_storage));
                dir.setDirName("emmc_internal_storage");
                dir.setNum(1);
                dir.setDownloadDirName("emmc_internal_storage");
                dir.setSelected(true);

                FileDir dir1 = new FileDir();
                dir1.setDirNoteName(mContext.getString(R.string.external_storage));
                dir1.setDirName("emmc_sd");
                dir1.setNum(2);
                dir1.setDownloadDirName("emmc_sd");
                dir1.setSelected(false);
                fileDirs.add(dir);
                fileDirs.add(dir1);

                break;
            default:

                FileDir dir2 = new FileDir();
                dir2.setDirNoteName(mContext.getString(R.string.external_storage));
                dir2.setDirName("emmc_sd");
                dir2.setNum(1);
                dir2.setDownloadDirName("emmc_sd");
                dir2.setSelected(false);
                fileDirs.add(dir2);
                break;
        }
        return fileDirs;
    }

    @Override
    public boolean toggleCamera(int camId) {
        return false;
    }

    @Override
    public int togglePreview(String ip, int camId) {
        String body = "";
        if (camId == 1) {
            body = "rear";
        } else {
            body = "front";
        }
        String url = String.format("http://" + currentIp + "/cgi-bin/Config.cgi?action=setcamid&property=Camera.Preview.Source.1.Camid&value=%s", body);
        HttpResult result = HttpProxy.doHttpGetForContent(url);
        if (result.statusCode == 200) {
            LogHelper.d(TAG, "切换 成功");
            currentCam = body;
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public int[] getProviewSize() {
        return new int[]{16, 9, 16, 9};
    }

    @Override
    public boolean fileIsPhoto(String path) {
        return path.endsWith(".JPG") || path.endsWith(".JPG".toLowerCase()) || path.contains(".FREE");
    }

    /**
     * Maps the app's generic setting keys to the device's menu ids, for example MIRROR_AND_FLIP to
     * Camera.Menu.UpsideDown. The result is what getSetItemForXml compares with the "id" of each
     * menu group. Keys not listed give null, which matches no group.
     */
    private String itemKeyFormat(String type) {
        LogHelper.d(TAG, "设置参数转换前 " + type);
        String targetKey = null;
        switch (type) {
            case "ANTIFLICKER":
                targetKey = "Camera.Menu.Flicker";
                break;
            case "MIRROR_AND_FLIP":
                targetKey = "Camera.Menu.UpsideDown";
                break;
            case "LOW_POWER_PROTECT":
                targetKey = "Camera.Menu.BatProtect";
                break;
            case "record_with_sd":
                targetKey = "Camera.Menu.RecordWithSD";
                break;
            case "VOLUME":
                targetKey = "Camera.Menu.VoiceSwitch";
                break;
            case "ev":
                targetKey = "Camera.Menu.EV";
                break;
            case "GSR_SENSITIVITY":
                targetKey = "Camera.Menu.GSensor";
                break;
            case "LOW_FPS_REC_TIME":
                targetKey = "Camera.Menu.Timelapse";
                break;
            case "LOW_FPS_REC_FPS":
                targetKey = "Camera.Menu.Timelapsefps";
                break;
            case "ENC_PAYLOAD_TYPE":
                targetKey = "Camera.Menu.EncodeType";
                break;
            case "MEDIAMODE":
                targetKey = "Camera.Menu.VideoRes";
                break;
            case "VIDEO_OSD":
                targetKey = "Camera.Menu.TimeStampLogoTXT";
                break;
            case "GSR_PARKING":
                targetKey = "Camera.Menu.ParkingMonitor";
                break;
            case "Rec_Split_Time":
                targetKey = "Camera.Menu.VideoClipTime";
                break;
            case "format_sd_card_emmc":
                targetKey = "format";
                break;
            case "rtsp_setting":
                targetKey = "rtsp_setting";
                break;
            case "Camera.Menu.RecordWithAudio":
                targetKey = "Camera.Menu.RecordWithAudio";
                break;
            default:
                targetKey = null;
                break;
        }
        return targetKey;
    }

    /**
     * Turns a display label back into the device value. In XML mode the label is looked up as an
     * item's content, and the item's id is returned or null when nothing matches. In resource mode
     * each key compares the label with its localized strings and returns the device token, such as
     * "LEVEL1". A label that matches nothing is returned unchanged.
     */
    private String itemNoteNameToValue(String key, String value) {
        if (isUsrOriginalSettings()) {
            return getIdFromXml(key, value);
        }

        String newValue = value;
        switch (key) {
            case "ANTIFLICKER":
                if (value.equals(mContext.getString(R.string.mstart_antiflicker_50hz))) {
                    newValue = "50HZ";
                } else if (value.equals(mContext.getString(R.string.mstart_antiflicker_60hz))) {
                    newValue = "60HZ";
                }
                break;
            case "MIRROR_AND_FLIP":
                if (value.equals("on") || value.equals("开")) {
                    newValue = "ON";
                } else if (value.equals("off") || value.equals("关")) {
                    newValue = "OFF";
                }
                break;
            case "LOW_POWER_PROTECT":
                if (value.equals(mContext.getString(R.string.mstart_low_voltage_protection_12v))) {
                    newValue = "LEVEL1";
                } else if (value.equals(mContext.getString(R.string.mstart_low_voltage_protection_12_2v))) {
                    newValue = "LEVEL2";
                } else if (value.equals(mContext.getString(R.string.mstart_low_voltage_protection_11_8v))) {
                    newValue = "LEVEL0";
                }
                break;
            case "VOLUME":
                if (value.equals(mContext.getString(R.string.mstart_speaker_volume_off))) {
                    newValue = "OFF";
                } else if (value.equals(mContext.getString(R.string.mstart_speaker_volume_level0))) {
                    newValue = "LEVEL0";
                } else if (value.equals(mContext.getString(R.string.mstart_speaker_volume_level1))) {
                    newValue = "LEVEL1";
                } else if (value.equals(mContext.getString(R.string.mstart_speaker_volume_level2))) {
                    newValue = "LEVEL2";
                }
                break;
            case "Camera.Menu.VoiceSwitch":
                if (value.equals(mContext.getString(R.string.mstart_rec_volume_toggle_open))) {
                    newValue = "ON";
                } else if (value.equals(mContext.getString(R.string.mstart_rec_volume_toggle_close))) {
                    newValue = "OFF";
                }
                break;
            case "MEDIAMODE":
                if (value.equals(mContext.getString(R.string.mstart_media_model_1080))) {
                    newValue = "1080P";
                } else if (value.equals(mContext.getString(R.string.mstart_media_model_1440))) {
                    newValue = "1440P";
                } else if (value.equals(mContext.getString(R.string.mstart_media_model_2k))) {
                    newValue = "2K";
                } else if (value.equals(mContext.getString(R.string.mstart_media_model_2160))) {
                    newValue = "2160P";
                } else if (value.equals(mContext.getString(R.string.mstart_media_model_1944))) {
                    newValue = "1944P";
                } else if (value.equals(mContext.getString(R.string.mstart_media_model_1080P))) {
                    newValue = "1080P";
                } else if (value.equals(mContext.getString(R.string.mstart_media_model_1440P))) {
                    newValue = "1440P";
                } else if (value.equals(mContext.getString(R.string.mstart_media_model_2160P))) {
                    newValue = "2160P";
                } else if (value.equals(mContext.getString(R.string.mstart_media_model_1944P))) {
                    newValue = "1944P";
                } else if (value.equals(mContext.getString(R.string.mstart_media_model_1080P30))) {
                    newValue = "1080P30";
                } else if (value.equals(mContext.getString(R.string.mstart_media_model_1440P30))) {
                    newValue = "1440P30";
                }  else if (value.equals(mContext.getString(R.string.mstart_media_model_2k30))) {
                    newValue = "2K30";
                } else if (value.equals(mContext.getString(R.string.mstart_media_model_2160P30))) {
                    newValue = "2160P30";
                } else if (value.equals(mContext.getString(R.string.mstart_media_model_1944P30))) {
                    newValue = "1944P30";
                } else if (value.equals(mContext.getString(R.string.mstart_media_model_1080P30fps))) {
                    newValue = "1080P30fps";
                } else if (value.equals(mContext.getString(R.string.mstart_media_model_1440P30fps))) {
                    newValue = "1440P30fps";
                }  else if (value.equals(mContext.getString(R.string.mstart_media_model_2k30fps))) {
                    newValue = "2K30fps";
                } else if (value.equals(mContext.getString(R.string.mstart_media_model_2160P30fps))) {
                    newValue = "2160P30fps";
                } else if (value.equals(mContext.getString(R.string.mstart_media_model_1944P30fps))) {
                    newValue = "1944P30fps";
                }
                break;
            case "ev":
                break;
            case "GSR_SENSITIVITY":
                if (value.equals(mContext.getString(R.string.mstart_gensor_emr_video_close))) {
                    newValue = "OFF";
                } else if (value.equals(mContext.getString(R.string.mstart_gensor_emr_video_low))) {
                    newValue = "LEVEL0";
                } else if (value.equals(mContext.getString(R.string.mstart_gensor_emr_video_middle))) {
                    newValue = "LEVEL1";
                } else if (value.equals(mContext.getString(R.string.mstart_gensor_emr_video_high))) {
                    newValue = "LEVEL2";
                }
                break;
            case "LOW_FPS_REC_TIME":
                if (value.equals(mContext.getString(R.string.mstart_low_fps_duration_close))) {
                    newValue = "OFF";
                } else if (value.equals(mContext.getString(R.string.mstart_low_fps_duration_10min))) {
                    newValue = "10MIN";
                } else if (value.equals(mContext.getString(R.string.mstart_low_fps_duration_12h))) {
                    newValue = "12H";
                } else if (value.equals(mContext.getString(R.string.mstart_low_fps_duration_24h))) {
                    newValue = "24H";
                } else if (value.equals(mContext.getString(R.string.mstart_low_fps_duration_48h))) {
                    newValue = "48H";
                }
                break;
            case "LOW_FPS_REC_FPS":
                break;
            case "ENC_PAYLOAD_TYPE":
                if (value.equals(mContext.getString(R.string.mstart_decode_model_h264))) {
                    newValue = "H264";
                } else if (value.equals(mContext.getString(R.string.mstart_decode_model_h265))) {
                    newValue = "H265";
                }
                break;
            case "VIDEO_OSD":
                break;
            case "GSR_PARKING":
                if (value.equals(mContext.getString(R.string.mstart_gensor_park_close))) {
                    newValue = "OFF";
                } else if (value.equals(mContext.getString(R.string.mstart_gensor_park_low))) {
                    newValue = "LEVEL0";
                } else if (value.equals(mContext.getString(R.string.mstart_gensor_park_middle))) {
                    newValue = "LEVEL1";
                } else if (value.equals(mContext.getString(R.string.mstart_gensor_park_high))) {
                    newValue = "LEVEL2";
                }
                break;
            case "Rec_Split_Time":
                if (value.equals(mContext.getString(R.string.mstart_video_duration_1min))) {
                    newValue = "1MIN";
                } else if (value.equals(mContext.getString(R.string.mstart_video_duration_3min))) {
                    newValue = "3MIN";
                } else if (value.equals(mContext.getString(R.string.mstart_video_duration_5min))) {
                    newValue = "5MIN";
                }
                break;
            case "Camera.Menu.RecordWithAudio":
                // The audio switch takes "1" and "0" from the caller and sends "ON" and "OFF";
                // other values pass through as given.
                if( value.equals("1")){
                    newValue = "ON";
                }else if(value.equals("0")){
                    newValue = "OFF";
                }
                break;
        }
        return newValue;
    }

    /**
     * Turns a device value into a display label, the reverse of itemNoteNameToValue. XML mode
     * returns the matching item's content, or null. Resource mode maps the known tokens of each
     * key to localized strings and leaves unknown values, and keys without a table, unchanged.
     */
    private String itemValueToNoteName(String key, String value) {
        if (isUsrOriginalSettings()) {
            LogHelper.d(TAG, "targetKey1 " + key);
            return getContentFromXml(key, value);
        }

        String targetKey = key;
        String noteName = value;
        switch (targetKey) {
            case "MIRROR_AND_FLIP":
                noteName = value;
                break;
            case "VOLUME":
                switch (value) {
                    case "OFF":
                        noteName = mContext.getString(R.string.mstart_speaker_volume_off);
                        break;
                    case "LEVEL0":
                        noteName = mContext.getString(R.string.mstart_speaker_volume_level0);
                        break;
                    case "LEVEL1":
                        noteName = mContext.getString(R.string.mstart_speaker_volume_level1);
                        break;
                    case "LEVEL2":
                        noteName = mContext.getString(R.string.mstart_speaker_volume_level2);
                        break;
                }
                break;
            case "LOW_POWER_PROTECT":
                switch (value) {
                    case "LEVEL0":
                        noteName = mContext.getString(R.string.mstart_low_voltage_protection_11_8v);
                        break;
                    case "LEVEL1":
                        noteName = mContext.getString(R.string.mstart_low_voltage_protection_12v);
                        break;
                    case "LEVEL2":
                        noteName = mContext.getString(R.string.mstart_low_voltage_protection_12_2v);
                        break;
                }
                break;
            case "ANTIFLICKER":
                switch (value) {
                    case "50HZ":
                        noteName = mContext.getString(R.string.mstart_antiflicker_50hz);
                        break;
                    case "60HZ":
                        noteName = mContext.getString(R.string.mstart_antiflicker_60hz);
                        break;
                }
                break;
            case "MEDIAMODE":
                // The raw resolution value is kept in videoResolution before it is translated.
                this.videoResolution = value;
                LogHelper.d(TAG, "分辨率 进到了视频分辨率选项 " + value);
                switch (value) {
                    case "1080":
                        noteName = mContext.getString(R.string.mstart_media_model_1080);
                        break;
                    case "1440":
                        noteName = mContext.getString(R.string.mstart_media_model_1440);
                        break;
                    case "2K":
                        noteName = mContext.getString(R.string.mstart_media_model_2k);
                        break;
                    case "2160":
                        noteName = mContext.getString(R.string.mstart_media_model_2160);
                        break;
                    case "1944":
                        noteName = mContext.getString(R.string.mstart_media_model_1944);
                        break;
                    case "1080P":
                        noteName = mContext.getString(R.string.mstart_media_model_1080P);
                        break;
                    case "1440P":
                        noteName = mContext.getString(R.string.mstart_media_model_1440P);
                        break;
                    case "2160P":
                        noteName = mContext.getString(R.string.mstart_media_model_2160P);
                        break;
                    case "1944P":
                        noteName = mContext.getString(R.string.mstart_media_model_1944P);
                        break;
                    case "2160P30s":
                        noteName = mContext.getString(R.string.mstart_media_model_2160P30);
                        break;
                    case "1944P30s":
                        noteName = mContext.getString(R.string.mstart_media_model_1944P30);
                        break;
                    case "1080P30":
                        noteName = mContext.getString(R.string.mstart_media_model_1080P30);
                        break;
                    case "1440P30":
                        noteName = mContext.getString(R.string.mstart_media_model_1440P30);
                        break;
                    case "2K30":
                        noteName = mContext.getString(R.string.mstart_media_model_2k30);
                        break;
                    case "1080P30fps":
                        noteName = mContext.getString(R.string.mstart_media_model_1080P30fps);
                        break;
                    case "1440P30fps":
                        noteName = mContext.getString(R.string.mstart_media_model_1440P30fps);
                        break;
                    case "2K30fps":
                        noteName = mContext.getString(R.string.mstart_media_model_2k30fps);
                        break;
                    case "2160P30fps":
                        noteName = mContext.getString(R.string.mstart_media_model_2160P30fps);
                        break;
                    case "1944P30fps":
                        noteName = mContext.getString(R.string.mstart_media_model_1944P30fps);
                        break;
                }
                break;
            case "ev":
                break;
            case "GSR_SENSITIVITY":
                switch (value) {
                    case "OFF":
                        noteName = mContext.getString(R.string.mstart_gensor_emr_video_close);
                        break;
                    case "LEVEL0":
                        noteName = mContext.getString(R.string.mstart_gensor_emr_video_low);
                        break;
                    case "LEVEL1":
                        noteName = mContext.getString(R.string.mstart_gensor_emr_video_middle);
                        break;
                    case "LEVEL2":
                        noteName = mContext.getString(R.string.mstart_gensor_emr_video_high);
                        break;
                }
                break;
            case "Rec_Split_Time":
                switch (value) {
                    case "1MIN":
                        noteName = mContext.getString(R.string.mstart_video_duration_1min);
                        break;
                    case "3MIN":
                        noteName = mContext.getString(R.string.mstart_video_duration_3min);
                        break;
                    case "5MIN":
                        noteName = mContext.getString(R.string.mstart_video_duration_5min);
                        break;
                }
                break;
            case "LOW_FPS_REC_TIME":
                switch (value) {
                    case "OFF":
                        noteName = mContext.getString(R.string.mstart_low_fps_duration_close);
                        break;
                    case "10MIN":
                        noteName = mContext.getString(R.string.mstart_low_fps_duration_10min);
                        break;
                    case "12H":
                        noteName = mContext.getString(R.string.mstart_low_fps_duration_12h);
                        break;
                    case "24H":
                        noteName = mContext.getString(R.string.mstart_low_fps_duration_24h);
                        break;
                    case "48H":
                        noteName = mContext.getString(R.string.mstart_low_fps_duration_48h);
                        break;
                }
                break;
            case "LOW_FPS_REC_FPS":
                break;
            case "VIDEO_OSD":
                break;
            case "GSR_PARKING":
                switch (value) {
                    case "OFF":
                        noteName = mContext.getString(R.string.mstart_gensor_park_close);
                        break;
                    case "LEVEL0":
                        noteName = mContext.getString(R.string.mstart_gensor_park_low);
                        break;
                    case "LEVEL1":
                        noteName = mContext.getString(R.string.mstart_gensor_park_middle);
                        break;
                    case "LEVEL2":
                        noteName = mContext.getString(R.string.mstart_gensor_park_high);
                        break;
                }
                break;
            default:
                noteName = value;
                break;

        }

        if (noteName.contains("1080")) {
            LogHelper.d(TAG, "分辨率 转换后的值 " + noteName);
        }
        return noteName;
    }

    /**
     * Builds a FileItem from one file entry of the list reply and caches it in fileInfoList under
     * its HTTP path. The start time comes from the entry's time field and the end time from
     * nameToTime on the file name. Thumbnail, download, local, transcode and GPS paths are all
     * derived from the name. If a required field is missing, the exception is logged and the
     * partly filled item is still cached and returned.
     */
    private FileItem jsonToFileItem(JSONObject jsonObject, String cameraTag, String fileTypeTag, String storageTag) {
        LogHelper.d(TAG, "jsonToFileItem " + jsonObject.toString());
        FileItem fileItem = new FileItem();
        String gpsPath = null;
        try {
            gpsPath = jsonObject.getString("GPSPATH");
        } catch (JSONException e) {
        }
        try {
            int size = Integer.parseInt(jsonObject.getString("size"));
            String time = jsonObject.getString("time");//2021-04-03 17:00:25
            String displayName = jsonObject.getString("name");
            String format = jsonObject.getString("format");
            String attr = jsonObject.getString("attr");
            LogHelper.d(TAG, "fileItemFormat size " + size + " time " + time + " name " + displayName + " format " + format + " attr " + attr);
            // Dashes, colons and spaces are removed from the time, leaving 14 digits for
            // "yyyyMMddHHmmss". The same digits are stored as the start time text.
            String dateNew = time.replace("-", "");
            dateNew = dateNew.replace(":", "");
            dateNew = dateNew.replace(" ", "");
            String displayNameNew = Utility.getFileName1(displayName);
            long startTime = DevUtil.strToLong(dateNew, "yyyyMMddHHmmss");
            long endTime = nameToTime(displayNameNew);//endTime
            LogHelper.d(TAG, "endTime " + DateUtils.longToString(endTime, null));

            if (displayName.startsWith("/")) {
                displayName = displayName.substring(displayName.indexOf("/") + 1);
            }
            String thmPath = "http://" + currentIp + "/thumb/" + displayName;
            LogHelper.d(TAG, "thmPath " + thmPath);

            String httpPath = "http://" + currentIp + "/" + displayName;

            fileItem.setFileSize(size);
            fileItem.setStartTime(dateNew);
            fileItem.setStartTimeStamp(startTime);
            fileItem.setFileName(displayNameNew);
            fileItem.setEndTimeStamp(endTime);
            fileItem.setThmPath(thmPath);

            // For the two JWD models, "SD/" is removed from the thumbnail path. Other models keep
            // "/thumb/" followed by the full name.
            if (deviceModel.equals(DEVICE_HZ_JWD)) {
                LogHelper.d(TAG, JWD + " 是JWD设备，缩略图路径置为 DEFULT_THM " + deviceModel);
                fileItem.setThmPath(thmPath.replace("SD/", ""));
            } else if (deviceModel.equals(JWD_DOUBLE)) {
                fileItem.setThmPath(thmPath.replace("SD/", ""));
                LogHelper.d(TAG, JWD + " 是JWD双录设备，缩略图路径不要 SD/" + fileItem.getThmPath());
            } else {
                LogHelper.d(TAG, JWD + " 不是JWD设备 " + deviceModel);
            }
            fileItem.setFileHttpPath(httpPath);
            String localDir = getLocalDir(cameraTag, fileTypeTag, storageTag);
            fileItem.setFileLocalPath(localDir + "/" + fileItem.getFileName());

            fileItem.setFileName(displayNameNew);
            // Every non-photo gets a transcoding path: the local path with the suffix from
            // FileUtils.getFileSuffix replaced by ".mp4". String.replace changes every occurrence
            // of that suffix, not only the last one.
            if (displayNameNew != null && !fileIsPhoto(displayNameNew)) {//添加转码信息
                String suffix = FileUtils.getFileSuffix(displayNameNew);
                fileItem.setNeedTranscoding(true);
                String transcodePath = fileItem.getFileLocalPath().replace(suffix, ".mp4");
                fileItem.setTranscodePath(transcodePath);
            }

            // GPSPATH is optional. When present it gets an HTTP path on the same host and a local
            // path in the same folder as the video.
            if (!TextUtils.isEmpty(gpsPath)) {
                LogHelper.d(TAG, "gpsPath 不等于空 " + gpsPath);
                String httpGpsPath = "http://" + currentIp + "/" + gpsPath;
                fileItem.setVideoGpsFileName(Utility.getFileName1(gpsPath));
                fileItem.setVideoGpsHttpPath(httpGpsPath);
                fileItem.setVideoGpsLocalPath(localDir + "/" + fileItem.getVideoGpsFileName());
            }

            LogHelper.d(TAG, "fileInfo " + fileItem.toString());

        } catch (JSONException e) {
            LogHelper.e(TAG, "fileItemFormat " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        // Cached under the HTTP path, which is the key getFileInfo and getFileInfoForCache are
        // given later.
        fileInfoList.put(fileItem.getFileHttpPath(), fileItem);
        return fileItem;
    }

    @Override
    public String getLocalDir(String cameraTag, String fileTypeTag, String storageTag) {
        LogHelper.d(TAG, "获取本地路径 " + cameraTag + " fileTypeTag " + fileTypeTag + " storageTag " + storageTag);
        String localDir = null;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File fileDir = mContext.getFilesDir();//内置安装根目录
            StringBuilder builder = new StringBuilder();
            builder.append(fileDir.getAbsolutePath()).append("/").append(mContext.getString(GlobalOem.oem.getNotificaionName())).append("/").append(getDownloadDir()).append("/").append(SharedPreferencesUtil.getLocalDevSSID(mContext)).append("/").append(cameraTag).append("/").append(storageTag).append("/").append(fileTypeTag);//主要路径和SSID相关
            localDir = builder.toString();

            LogHelper.d(TAG, "获取本地路径 " + localDir);
        }

        return localDir;
    }

    @Override
    public int enterSettingPage() {
        String url = "http://" + currentIp + "/cgi-bin/Config.cgi?action=set&property=APPInterface&value=setting";
        HttpResult result = HttpProxy.doHttpGetForContent(url, 10000);
        if (result.statusCode == 200) {
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public int exitSettingPage() {
        String url = "http://" + currentIp + "/cgi-bin/Config.cgi?action=set&property=APPInterface&value=normal";
        HttpResult result = HttpProxy.doHttpGetForContent(url, 10000);
        if (result.statusCode == 200) {
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public int enterPlaybackPage() {
        String url = "http://" + currentIp + "/cgi-bin/Config.cgi?action=set&property=Playback&value=enter";
        HttpResult result = HttpProxy.doHttpGetForContent(url, 10000);
        if (result.statusCode == 200) {
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public int exitPlaybackPage() {
        String url = "http://" + currentIp + "/cgi-bin/Config.cgi?action=set&property=Playback&value=exit";
        HttpResult result = HttpProxy.doHttpGetForContent(url, 10000);
        if (result.statusCode == 200) {
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public int enterPreviewPageBefore() {
        if (getDeviceAttr(currentIp, GlobalData.CAMERA_DEVICE.deviceAttr) == -1) {
            return -1;
        }
        if (exitSettingPage() == -1) {
            return -1;
        }
        if (exitPlaybackPage() == -1) {
            return -1;
        }
        String url = "http://" + currentIp + "/cgi-bin/Config.cgi?action=get&property=Camera.Preview.*";
        HttpResult result = HttpProxy.doHttpGetForContent(url, 10000);
        if (result.statusCode == 200) {//每次进入都会判断单双录
            String cameraNum = getValueForResult("Camera.Preview.Source.Totals=", result.content);
            LogWriteFile.write(TAG, "Camera.Preview.* 发送成功 cameraNum " + cameraNum, "logHandShake.txt");
            if (cameraNum != null && cameraNum.equals("2")) {
                deviceModel = JWD_DOUBLE;
            }
            String camid = getValueForResult("Camera.Preview.Source.1.Camid=", result.content);
            if (camid != null) {
                currentCam = camid;
            }
            return 0;
        } else {
            LogWriteFile.write(TAG, "Camera.Preview.* 发送失败 " + result.content, "logHandShake.txt");
            return -1;
        }
    }

    @Override
    public int exitBack() {
        recordCommandStartOrStop(GlobalData.CAMERA_DEVICE.ip, "start");
        return 0;
    }

    /**
     * 校验加密
     */
    public int verifyEncryption(String ip, String pwd) {
        // Sends pwd followed by "psw" as the property name with the value OFF, so "abc" gives
        // property "abcpsw". Timeout is 2 s. HTTP 200 returns 0, a status of -1 from HttpProxy
        // returns -3, and any other status returns -1.
        Common.Result commResult = new Common.Result();
        String url = String.format("http://%s/cgi-bin/Config.cgi?action=set&property=%spsw&value=OFF",
                currentIp, pwd);
        LogHelper.d(TAG, "校验加密 " + url);
        HttpResult result = HttpProxy.doHttpGetForContent(url, 2000);
        LogHelper.d(TAG, "校验加密结果 " + result.content);

        int returnCode = -1;
        if (result.statusCode == 200) {
            commResult.returnCode = 0;
            returnCode = 0;
        } else if (result.statusCode == -1) {//请求不成功
            commResult.returnCode = -1;
            returnCode = -3;
        } else {
            int subs = -1;
            try {
                subs = result.content.lastIndexOf("\"");
                commResult.errorCode = Integer.parseInt(result.content.substring(15, subs));
            } catch (Exception e) {
                commResult.errorCode = -1;
            }
            returnCode = -1;
        }
        return returnCode;
    }

    /**
     * 获取播放器信息
     */
    @Override
    public PlayerInfo getPlayerInfo(String ip) {
        // Player 5 is the default for both remote and local playback. When the handshake gave a
        // numeric firmware version above 0, only player 5 is offered. Otherwise player 6 is also
        // offered for HTTP, and players 2 and 6 for local files.
        PlayerInfo info = new PlayerInfo();
        info.setDefultHttpPlayer(5);//播放器
        if (fwVersion > 0) {
            info.setHttpRange(new int[]{5});
        } else {
            info.setHttpRange(new int[]{5, 6});
        }
        info.setDefultLocalPlayer(5);
        if (fwVersion > 0) {
            info.setLocalRange(new int[]{5});
        } else {
            info.setLocalRange(new int[]{5, 2, 6});
        }
        return info;
    }

    /**
     * Replaces the 15 characters at index 3 to 17 of the file name, wherever that text appears in
     * path, with timeNew in the same layout. "AAAA-BB-CC DD:EE:FF" becomes "AAAABBCC-DDEEFF":
     * separators are removed and a dash is put after the eighth digit.
     */
    private String time1ReplaceTime2(String timeNew, String path) {


        String time = FileUtils.getFileName(path);
        String oldTime = time.substring(3, 18);
        LogHelper.d(TAG, "time1ReplaceTime2 t2 " + oldTime);
        StringBuffer buffer = new StringBuffer();
        String temp = timeNew.replace("-", "");
        temp = temp.replace(":", "");
        temp = temp.replace(" ", "");
        buffer.append(temp);
        LogHelper.d(TAG, "time1ReplaceTime2 t1 " + buffer.toString());
        buffer.insert(8, "-");
        LogHelper.d(TAG, "time1ReplaceTime2 t1 " + buffer.toString());
        String replaceTime = path.replace(oldTime, buffer.toString());
        LogHelper.d(TAG, "time1ReplaceTime2 replaceTime " + replaceTime);
        return replaceTime;

    }

    /**
     * Returns the text between the first start and the last end. An end of "end" means the end of
     * result: with start "_v" and end "end", "a_v1.2" gives "1.2". Null is returned for empty
     * inputs, a missing start, a missing end, or an end that does not come after the start.
     */
    private String getValueForResult(String start, String end, String result) {
        LogHelper.d(TAG, "getValueForResult start" + start + " end " + end + " result " + result);
        if (TextUtils.isEmpty(result) || TextUtils.isEmpty(end) || TextUtils.isEmpty(start)) {
            return null;
        }
        if (!result.contains(start)) {
            LogHelper.d(TAG, "指令错误，result " + result + " 不包含 " + start);
            return null;
        }
        int index1 = result.indexOf(start) + start.length();
        int index2 = (end.equals("end")) ? result.length() : result.lastIndexOf(end);//end 有可能找不到
        if (index1 < 0 || index2 < 0) {
            LogHelper.e(TAG, "getValueForResult1 start " + index1 + " end " + index2);
            return null;
        }
        if (index1 >= index2) {
            LogHelper.e(TAG, "getValueForResult2 start " + index1 + " end " + index2);
            return null;
        }
        if (index1 > result.length() || index2 > result.length()) {
            LogHelper.e(TAG, "getValueForResult3 start " + index1 + " end " + index2);
            return null;
        }
        String value = result.substring(index1, index2);
        return value;
    }

    /**
     * Returns what follows the first start up to the next "Camera.". If no "Camera." follows, it
     * stops at "0OK", and if neither follows, it runs to the end. For
     * "Camera.Menu.A=1Camera.Menu.B=20OK", start "Camera.Menu.B=" gives "2". Any characters in
     * between, line breaks included, are kept. A missing start gives null.
     */
    private String getValueForResult(String start, String result) {
        LogHelper.d(TAG, "getValueForResult start" + start + " result " + result);
        if (TextUtils.isEmpty(result) || TextUtils.isEmpty(start)) {
            return null;
        }
        if (!result.contains(start)) {
            LogHelper.d(TAG, "指令错误，result " + result + " 不包含 " + start);
            return null;
        }
        int index1 = result.indexOf(start) + start.length();
        if (index1 < 0) {
            return null;
        }
        String value = result.substring(index1);
        int i = value.indexOf("Camera.");
        String end = "";
        if (i == -1) {
            i = value.indexOf("0OK");
        }
        if (i < 0) {
            end = value.substring(0);
        } else {
            end = value.substring(0, i);
        }
        return end;
    }



    /**
     * 从XML里取出某设置项的所有选项ID，以逗号分隔
     */
    private String getSetItemForXml(String type) {
        // Finds the menu group whose id is the itemKeyFormat form of type and joins its item ids
        // with commas: items "OFF" and "ON" give "OFF,ON". It returns null when no XML is loaded,
        // no group matches, the group is empty, or the JSON is malformed. A group with a single
        // item is read from an object rather than an array.
        if (setItemXml == null) {
            LogHelper.e(TAG, "从XML里获取选项失败 xml为空");
            return null;
        }
        String newItemKey = itemKeyFormat(type);
        LogHelper.d(TAG, "从XML里获取选项 type " + type + "  newItemKey " + newItemKey);
        try {
            JSONArray groupList = setItemXml.getJSONObject(0).getJSONArray("menu");
            LogHelper.d(TAG, "从XML里获取选项 typeList menu " + groupList);
            for (int i = 0; i < groupList.length(); i++) {
                JSONObject jsonObject = groupList.getJSONObject(i);
                LogHelper.d(TAG, "从XML里获取选项 遍历ID typeList jsonObject.getString(id) " + jsonObject.getString("id") + " newItemKey " + newItemKey);
                if (jsonObject.getString("id").equals(newItemKey)) {
                    LogHelper.d(TAG, "从XML里获取选项 匹配到ID " + newItemKey);
                    JSONArray typeList;
                    try {
                        typeList = jsonObject.getJSONArray("item");
                    } catch (JSONException e) {
                        typeList = new JSONArray();
                        typeList.put(jsonObject.getJSONObject("item"));
                    }
                    LogHelper.d(TAG, "从XML里获取选项 遍历 item " + typeList.toString());
                    StringBuilder builder = new StringBuilder();
                    for (int j = 0; j < typeList.length(); j++) {
                        String id = typeList.getJSONObject(j).getString("id");
                        String text = typeList.getJSONObject(j).getString("content");
                        if (id == null) {
                            LogHelper.e(TAG, "typeList id == null " + typeList.getJSONObject(j).toString());
                            return null;
                        }

                        switch (type) {
                            case "MIRROR_AND_FLIP":
                            case "Camera.Menu.RecordWithAudio":
                                // For mirror and audio items, the first item's text becomes the
                                // off label when its id reads as off, and the on label otherwise.
                                // Each later item becomes the on label when its id reads as on,
                                // and the off label otherwise.
                                if (j == 0) {
                                    switch (id) {
                                        case "0":
                                        case "off":
                                        case "关":
                                        case "OFF":
                                            mirrorFlipOFF = text;
                                            break;
                                        default:
                                            mirrorFlipON = text;
                                            break;
                                    }
                                } else {
                                    switch (id) {
                                        case "1":
                                        case "on":
                                        case "开":
                                        case "ON":
                                            mirrorFlipON = text;
                                            break;
                                        default:
                                            mirrorFlipOFF = text;
                                            break;
                                    }
                                }
                                break;
                        }

                        LogHelper.d(TAG, "typeList id = " + id);
                        if (j == 0) {
                            builder.append(id);
                        } else {
                            builder.append("," + id);
                        }

                    }
                    LogHelper.d(TAG, "从XML里获取选项 结果 " + builder.toString());
                    return builder.length() > 0 ? builder.toString() : null;
                }
            }
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }

    private int strAppearCount(String str1, String str2) {
        LogHelper.d(TAG, " strAppearCount = ");
        int init = 0, exist = 0, i = 0;
        int str1_length = str1.length();
        int str2_length = str2.length();
        if (str1_length >= str2_length) {
            i = 0;
            while (i != -1) {
                i = str1.indexOf(str2);
                exist++;
                str1 = str1.substring(i + str2.length());
            }
        }
        init = exist;
        LogHelper.d(TAG, " str2 = " + init);
        return init;
    }

    /**
     * Decides whether labels convert through the menu XML (true) or through string resources
     * (false). An empty version gives false. A version without "_v" after its first character
     * gives true only when XML is loaded. Otherwise the part before "_v" is taken; if it is longer
     * than 6 characters its first two are dropped. It is then compared as a string with "210909":
     * "XY300000_v1" gives "300000", which sorts after it, so the result is true.
     */
    private boolean isUsrOriginalSettings() {
        LogHelper.d(TAG, " 固件版本 " + devVersion);
        if (TextUtils.isEmpty(devVersion)) {
            return false;
        }
        int indexSplit = devVersion.indexOf("_v");
        if (indexSplit < 1) {
            if (setItemXml != null) {
                return true;
            } else {
                return false;
            }
        }

        String version = devVersion.substring(0, indexSplit);
        if (version.length() > 6) {
            version = version.substring(2);
        }
        LogHelper.d(TAG, " 固件版本日期 " + version);
        int i = version.compareTo("210909");
        if (i > 0) {
            LogHelper.d(TAG, " 固件版本大于 210909");
            return true;
        } else {
            LogHelper.d(TAG, " 固件版本小于等于 210909");
            return false;
        }
    }

    private String getIdFromXml(String targetKey, String content) {
        return getValueFromXml(targetKey, content, VALUE_TYPE_ID);
    }

    /*
     * 通过value选项
     * */
    private String getContentFromXml(String targetKey, String value) {
        return getValueFromXml(targetKey, value, VALUE_TYPE_CONTENT);
    }

    /**
     * Looks for the menu group whose id equals targetKey and scans its items. VALUE_TYPE_ID
     * returns the id of the item whose content equals targetValue. VALUE_TYPE_CONTENT returns the
     * content of the item whose id equals targetValue. The first match wins, and no loaded XML, no
     * match or a JSON error gives null.
     */
    private String getValueFromXml(String targetKey, String targetValue, int valueType) {
        if (setItemXml == null) {
            LogHelper.e(TAG, "getValueFromXml setItemXml == null");
            return null;
        }
        try {
            JSONObject rootMenu = setItemXml.getJSONObject(0);

            JSONArray groupList = rootMenu.getJSONArray("menu");//menu_group

            for (int i = 0; i < groupList.length(); i++) {
                JSONObject jsonObject = groupList.getJSONObject(i);

                String key = jsonObject.getString("id");
                LogHelper.d(TAG, "key " + key + " targetKey " + targetKey);
                if (key.equals(targetKey)) {
                    JSONArray typeList;
                    try {
                        typeList = jsonObject.getJSONArray("item");
                    } catch (JSONException e) {
                        typeList = new JSONArray();
                        typeList.put(jsonObject.getJSONObject("item"));
                    }
                    LogHelper.d(TAG, "getValueFromXml item " + typeList.toString());

                    for (int j = 0; j < typeList.length(); j++) {
                        String id = typeList.getJSONObject(j).getString("id");
                        String content = typeList.getJSONObject(j).getString("content");
                        LogHelper.d(TAG, "getValueFromXml id " + id + " content " + content + " valueType " + valueType + " targetKey " + targetKey);
                        switch (valueType) {
                            case VALUE_TYPE_ID:
                                if (content.equals(targetValue)) {
                                    return id;
                                }
                                break;
                            case VALUE_TYPE_CONTENT:
                                // For the resolution group an id only has to contain the value, so
                                // "1080" matches an id such as "1080P30". Since the first such
                                // item wins, item order decides the label.
                                if (targetKey.equals("Camera.Menu.VideoRes")) {
                                    if (id.contains(targetValue)) {
                                        return content;
                                    }
                                } else {
                                    if (id.equals(targetValue)) {
                                        return content;
                                    }
                                }

                                break;
                        }

                    }
                    return null;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Joins the list command, the type property and deviceType with underscores, for example
     * "dir_Normal_0".
     */
    private String getCacheKey(String action, String type, int deviceType) {
        return action + "_" + type + "_" + deviceType;
    }

    /**
     * 按结束时间排序  从最新到最旧
     */
    public final class ComparatorFileList implements Comparator<FileItem> {

        /**
         * Sorts by end timestamp, newest first: Long.compare(o2, o1) puts 200 before 100. Files
         * whose names nameToTime could not read have 0 and end up last.
         */
        @Override
        public int compare(FileItem fileName1, FileItem fileName2) {
            long o1Time = fileName1.getEndTimeStamp();
            long o2Time = fileName2.getEndTimeStamp();
            LogHelper.e(TAG, "o2Time " + o2Time + " o1Time " + o1Time);//最新 到 最旧

            return Long.compare(o2Time, o1Time);
        }
    }
    /**
     * Copies values out of the handshake reply into the capability items. Only items of type 0 are
     * filled; for each, the text after "Camera.Menu.<key>=" is the raw value, and
     * MstarDevUtil.getTranslateEntrie gives the label. The key "Videores" is read from "VideoRes".
     * Nothing happens when the reply or the item list is missing, and items whose key is absent
     * keep their old values. The split above only feeds the log.
     */
    private void setHzParameter(String requestContent) {

        if (requestContent == null) {
            LogHelper.e(TAG, "setHzParameter requestContent == null");
            return;
        }
        if (commCapabilityManager.getCapabilityList() == null || commCapabilityManager.getCapabilityList().size() < 1) {
            LogHelper.e(TAG, "setHzParameter 设置项为空");
            return;
        }
        String[] values = requestContent.split("Camera.Menu.");
        for (String s : values) {
            LogHelper.d(TAG, "setHzParameter " + s);
        }
        for (CommCapability item : commCapabilityManager.getCapabilityList()) {
            String value;
            if (item.getType() != 0) {
                continue;
            }
            String tmpKey = null;
            if (item.getKey().equals("Videores")) {
                tmpKey = "Camera.Menu.VideoRes=";
            } else {
                tmpKey = "Camera.Menu." + item.getKey() + "=";
            }
            value = getValueForResult(tmpKey, requestContent);
            if (value != null) {
                LogHelper.d(TAG, "setHzParameter value " + value + " key " + item.getKey());
                item.setValue(value);
                item.setNoteValue(MstarDevUtil.getTranslateEntrie(item.getKey(), value, mContext, value));
            } else {
                LogHelper.d(TAG, "setHzParameter value 为空 key " + item.getKey() + " requestContent " + requestContent);
            }
        }
    }

    /**
     * Second format step: it waits 5 s, then sends SD0 with value=format. A "0OK" reply clears
     * info and returns 0. A 200 reply without "0OK" waits another 5 s and moves on to
     * formatSdCardAgain2. Any other status returns -1.
     */
    public int formatSdCardAgain(String ip) {
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        LogHelper.d(TAG, "格式化SD卡2");
        String url = "http://" + currentIp + "/cgi-bin/Config.cgi?action=set&property=SD0&value=format";
        HttpResult result = HttpProxy.doHttpGetForContent(url);
        int returnCode = -1;
        if (result.statusCode == 200) {
            if (!result.content.contains("0OK")) {
                try {
                    Thread.sleep(5000);//休眠5秒
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return formatSdCardAgain2(ip);
            }
            returnCode = 0;
            info = null;
            LogHelper.d(TAG, "格式化TF卡2 成功");
        } else {
            LogHelper.d(TAG, "格式化TF卡2 失败");
        }
        return returnCode;
    }

    /**
     * Last format step: it sends the same value=format request again and waits 5 s after a 200
     * reply. Only a body containing "0OK" counts as success, which clears info; every other
     * outcome returns -1.
     */
    public int formatSdCardAgain2(String ip) {
        LogHelper.d(TAG, "格式化SD卡3");
        String url = "http://" + currentIp + "/cgi-bin/Config.cgi?action=set&property=SD0&value=format";
        HttpResult result = HttpProxy.doHttpGetForContent(url);
        int returnCode = -1;
        if (result.statusCode == 200) {
            try {
                Thread.sleep(5000);//休眠5秒
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (result.content.contains("0OK")) {
                returnCode = 0;
                info = null;
                LogHelper.d(TAG, "格式化TF卡3 成功");
            } else {
                return -1;
            }
        } else {
            LogHelper.d(TAG, "格式化TF卡3 失败");
        }
        return returnCode;
    }

}
