/*
 * Implements the dash camera's device protocol over HTTP requests to a fixed local address and
 * RTSP preview URLs. It covers settings, SD card, Wi-Fi, recording, snapshot, playback file
 * listing and GPS/ADAS message parsing. The handshake in enterPreviewPageBefore runs in order: a
 * capability query sets soc and doubleCameraTypeInt, then getDeviceAttr sets camNum and
 * deviceType, then registerClient. deviceType then drives getRtsps, getCameraTag and getFileList.
 * Setting values are read from a cached getParameterAll snapshot that setParameter and
 * enterSettingPage mark stale. File listings pass through jsonToFileItem into fileInfoList and
 * playBackCache, which getFileInfo and deleteFile later read and update.
 */
package com.selnelor.cameralib.device.eeasytech;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EeasytechProtocol implements IDeviceProtocol {
    private static final String TAG = "EeasytechProtocol";
    WifiManager manager;
    //缓存，一次http请求多个数据，使用HashMap将所有的该请求的数据组装起来，作为请求返回的数据
    private Map<String, FileItem> fileInfoList = new HashMap<>();
    /**
     * Per-listing cache of items already handed out, keyed by getCacheKey. getFileList uses it to
     * drop duplicates across pages, deleteFile removes deleted entries from it, and a pull-down
     * refresh clears it.
     */
    private Map<String, List<FileItem>> playBackCache = new HashMap<>();
    private long REQUEST_INTERVAL = 500;
    private Context mContext;
    /**
     * Fed with the parameter-item JSON by getCapabilityAll; getCapability, getSetItemList and the
     * value updates in getParameter and setParameter all go through this one manager.
     */
    private EeasytechCapabilityManager commCapabilityManager;
    /**
     * The last DeviceAttr passed to a getDeviceAttr that got HTTP 200, kept by reference, or one
     * rebuilt from preferences in getGpsFileName; EeasytechUtil.is230 reads it to choose between
     * request variants.
     */
    private DeviceAttr mDeviceAttr;
    private List<FileItem> temp = new ArrayList<>();
    /**
     * Reused across getSdState calls; formatSdCard sets it to null so the next read starts from a
     * new object.
     */
    private SdInfo mSdInfo;
    /**
     * getDeviceAttr also assigns 12 when camnum is 2 and doubleCameraTypeInt is 1. getRtsps,
     * getCameraTag and getFileList switch on 0, 1, 3 and 12, and any other value gives empty lists
     * or no folder action.
     */
    private int deviceType = 0;//0单镜头，1双镜头，3三镜头
    /**
     * Camera count and current camera id from the last successful attribute parse; the defaults of
     * 1 stand until then.
     */
    private int camNum = 1;
    private int currentCamNum = 1;
    /**
     * Replaced by getCapabilityAll with the whole getparamitems reply wrapped as the only element
     * of an array.
     */
    private JSONArray setItemXml = null;//设置第二级目录列表
    /**
     * Snapshot of the getparamvalue?param=all reply; getSetItemParameter searches its info array
     * instead of asking the device for each setting.
     */
    private JSONObject setItemCommParameterXml = null;//设置第二级选项的值
    /**
     * Set by setParameter and enterSettingPage, and cleared only when getParameterAll returns a
     * snapshot, so the next value read refetches everything.
     */
    private boolean isNeedResrefhParameter = false;//是否需要刷新Value值
    private String gpsInfo = null;
    /**
     * True when the device attributes report park above 0; getFileList then reads the park folder
     * instead of loop for the park tag.
     */
    private boolean isSupperPark = false;
    /**
     * End index of the last file list request that got HTTP 200; a load-more request starts from
     * here when its key already has cached items.
     */
    private int loadMoreCount = 0;
    /**
     * This flag and the two below record which enter or register requests succeeded without a
     * matching exit; exitBack ends the process when any of them is set.
     */
    private boolean isRegister = false;
    private boolean isRegisterBackPlay = false;
    private boolean isRegisterSetting = false;
    /**
     * Set from capability digit 9 in enterPreviewPageBefore or raised by local == 1 in
     * getDeviceAttr. With two cameras it picks deviceType 1 versus 12 and turns on the inside-tag
     * fallback in getFileList.
     */
    private int doubleCameraTypeInt = 0;//双镜头下，0代表双路并联，1代表画中画
    /**
     * Stays empty until enterPreviewPageBefore sees a non-zero digit at index 6 of the capability
     * value. getDeviceAttr copies it into the model, so the capability call has to come first.
     */
    private String soc = "";//soc码流

    public EeasytechProtocol(Context mContext) {
        this.mContext = mContext;
        commCapabilityManager = new EeasytechCapabilityManager(mContext);
    }

    @Override
    public int getSdState(String devId, SdInfo sdInfo) {
        if (mSdInfo == null) {
            mSdInfo = new SdInfo();
        }
        HttpResult getSdInfoResult;
        LogHelper.d(TAG, "获取SD卡信息");
        getSdInfoResult = HttpProxy.doHttpGetForContent("http://192.168.169.1/app/getsdinfo");
        if (getSdInfoResult.statusCode == 200) {
            // Cleared before parsing so that no field from an earlier reply survives into this
            // one.
            mSdInfo.clear();
            try {
                JSONObject jsonObject = new JSONObject(getSdInfoResult.content);
                int result = jsonObject.getInt("result");
                if (result == 0) {
                    JSONObject info = jsonObject.getJSONObject("info");
                    int status = info.getInt("status");
                    switch (status) {
                        case 0:
                            mSdInfo.setSdState(0);
                            break;
                        case 2:
                            mSdInfo.setSdState(2);
                            break;
                        case 3:
                            mSdInfo.setSdState(3);
                            break;
                        case 4:
                            mSdInfo.setSdState(1);
                            break;
                    }
                    // free and total are required. If either is missing, the JSON catch keeps the
                    // state set above but stores no sizes.
                    int free = info.getInt("free");
                    int total = info.getInt("total");
                    mSdInfo.setSdfreespace(free);
                    mSdInfo.setSdtotalspace(total);
                    LogHelper.d(TAG, "获取SD卡信息成功 " + getSdInfoResult.content);
                } else {
                    LogHelper.e(TAG, "获取SD卡信息失败 status " + result);
                    mSdInfo.setSdState(3);
                }
            } catch (JSONException e) {
            }
            mSdInfo.copy(sdInfo);
        } else {
            LogHelper.e(TAG, "获取SD卡信息失败 result.statusCode  " + getSdInfoResult.statusCode);
        }
        return 0;
    }

    @Override
    public int getDeviceAttr(String devId, DeviceAttr deviceAttr) {
        LogHelper.d(TAG, "获取设备信息");
        if (deviceAttr == null) {
            LogHelper.e(TAG, "获取设备信息失败 null == deviceAttr ");
            return -1;
        }
        HttpResult getDeviceAttrResult;
        JSONObject info;
        // The 3000 ms timeout bounds how long the handshake waits when the device does not answer.
        getDeviceAttrResult = HttpProxy.doHttpGetForContent("http://192.168.169.1/app/getdeviceattr", 3000);
        if (getDeviceAttrResult.statusCode == 200) {
            LogWriteFile.write(TAG, "亿智获取设备信息成功 " + getDeviceAttrResult.content, "logHandShake.txt");
            try {
                JSONObject jsonObject = new JSONObject(getDeviceAttrResult.content);
                int result = jsonObject.getInt("result");
                if (result == 0) {
                    String version;
                    String packageName;
                    int gps = -1;
                    int local = 0;
                    String product = "general";
                    int park = 0;
                    int versionCode = 0;
                    info = jsonObject.getJSONObject("info");
                    // These values are not kept anywhere; the reads only make the parse fail when
                    // the field is absent.
                    info.getString("uuid");
                    version = info.getString("softver");
                    packageName = info.getString("hwver");
                    info.getString("ssid");
                    info.getString("bssid");
                    try {
                        gps = info.getInt("gps");
                    } catch (JSONException e) {
                        LogHelper.d(TAG, "没有 gps 字段，不是gps设备 " + info);
                    }
                    try {
                        local = info.getInt("local");
                    } catch (JSONException e) {
                        LogHelper.d(TAG, "没有 local 字段");
                    }
                    // Only ever raises the flag. A local value of 0 does not clear a 1 set earlier
                    // by the capability query.
                    if (local == 1) {
                        doubleCameraTypeInt = 1;
                    }
                    try {
                        int adas = info.getInt("adas");
                        if (adas == 1) {
                            SharedPreferencesUtil.setSupportAdas(mContext, true);
                        } else {
                            SharedPreferencesUtil.setSupportAdas(mContext, false);
                        }
                    } catch (JSONException e) {
                        SharedPreferencesUtil.setSupportAdas(mContext, false);
                    }


                    // The GPS preference is written only once: after any earlier write this block
                    // leaves it alone, and a missing gps field (still -1) writes nothing.
                    if (!SharedPreferencesUtil.isSetGpsModel(mContext)) {
                        if (gps == 1) {
                            LogHelper.d(TAG, "设备信息 GPS设备");
                            SharedPreferencesUtil.setGpsModel(mContext, true);
                        } else if (gps != -1) {
                            SharedPreferencesUtil.setGpsModel(mContext, false);
                        }
                        LogHelper.d(TAG, "未设置过GPS模式 当前:" + SharedPreferencesUtil.isSetGpsModel(mContext));
                    } else {
                        LogHelper.d(TAG, "已经设置过GPS模式 当前:" + SharedPreferencesUtil.isSetGpsModel(mContext));
                    }
                    int camnum = info.getInt("camnum");
                    int curcamid = info.getInt("curcamid");
                    this.camNum = camnum;
                    this.currentCamNum = curcamid;
                    deviceAttr.setVersionName(version);
                    try {
                        // The version code is the digits after the last 'v', or after the last 'V'
                        // when there is no lowercase one, with dots removed: a softver ending
                        // "v1.2.3" gives "123", then 123. With neither letter the index is 0 and
                        // the whole string is tried; any parse failure leaves versionCode at 0.
                        int index = version.lastIndexOf("v") + 1;
                        if (index == 0) {
                            index = version.lastIndexOf("V") + 1;
                        }
                        String verSub = version.substring(index);
                        String substring = verSub.replace(".", "");
                        versionCode = Integer.parseInt(substring);
                    } catch (Exception e) {

                    }
                    deviceAttr.setVersionCode(versionCode);
                    deviceAttr.setVersionPackageName(packageName);
                    // soc is filled earlier by enterPreviewPageBefore. When that query was not
                    // made or found no flag, the model is an empty string.
                    deviceAttr.setModel(soc);
                    LogHelper.d(TAG, "setModel " + soc);
                    // Example: camnum 2 with doubleCameraTypeInt 1 gives deviceType 12, camnum 2
                    // with 0 gives 1, camnum 3 gives 3, and any other count gives 0.
                    if (camnum == 2) {
                        if (doubleCameraTypeInt == 0) {
                            deviceType = 1;
                        } else {
                            deviceType = 12;
                        }
                    } else if (camnum == 3) {
                        deviceType = 3;
                    } else {
                        deviceType = 0;
                    }
                    try {
                        product = info.getString("product");
                    } catch (JSONException e) {
                        LogWriteFile.write(TAG, "解析设备product信息异常 " + e, "logException.txt");
                        LogHelper.e(TAG, "" + e);
                    }
                    try {
                        park = info.getInt("park");
                    } catch (JSONException e) {
                        LogWriteFile.write(TAG, "解析设备park信息异常 " + e, "logException.txt");
                        LogHelper.e(TAG, "" + e);
                    }
                    if (park > 0) {
                        isSupperPark = true;
                    } else {
                        isSupperPark = false;
                    }
                    // An empty product string from the device is stored as general too, the same
                    // as a missing field.
                    if (!product.equals("")) {
                        deviceAttr.setProduct(product);
                    } else {
                        deviceAttr.setProduct("general");
                    }
                }
                // This sits inside the try but after the result check, so it also runs when result
                // is non-zero and then stores whatever deviceType was already held.
                SharedPreferencesUtil.setDeviceType(mContext, deviceType);
            } catch (JSONException e) {
                LogWriteFile.write(TAG, "解析设备信息异常" + e, "logException.txt");
            }
            // Stored on any HTTP 200, including when parsing stopped partway, so later is230
            // checks see the caller's object as it was left.
            mDeviceAttr = deviceAttr;
        } else {
            LogWriteFile.write(TAG, "获取设备信息失败 statusCode " + getDeviceAttrResult.statusCode, "logHandShake.txt");
            LogHelper.d(TAG, "获取设备信息失败 " + getDeviceAttrResult.statusCode);
        }
        return getDeviceAttrResult.statusCode == 200 ? 0 : -1;
    }

    @Override
    public int setSystemTime(String devId, GregorianCalendar gregorianCalendar) {
        if (gregorianCalendar == null) {
            return -1;
        }
        int year = gregorianCalendar.get(Calendar.YEAR);
        int month = gregorianCalendar.get(Calendar.MONTH) + 1;
        int day = gregorianCalendar.get(Calendar.DAY_OF_MONTH);
        int hour = gregorianCalendar.get(Calendar.HOUR_OF_DAY);
        int minite = gregorianCalendar.get(Calendar.MINUTE);
        int second = gregorianCalendar.get(Calendar.SECOND);
        String date = new StringBuilder()
                .append(year)
                .append((month < 10 ? new StringBuilder("0").append(month) : new StringBuilder("")
                        .append(month)).toString())
                .append((day < 10 ? new StringBuilder("0").append(day) : new StringBuilder("")
                        .append(day)).toString())
                .append((hour < 10 ? new StringBuilder("0").append(hour) : new StringBuilder("")
                        .append(hour)).toString())
                .append((minite < 10 ? new StringBuilder("0").append(minite) : new StringBuilder(
                        "").append(minite)).toString())
                .append((second < 10 ? "0" + second : "" + second))
                .toString();
        LogHelper.d(TAG, "同步时间 " + date);
        HttpResult result = HttpProxy
                .doHttpGetForContent(String.format("http://192.168.169.1/app/setsystime?date=%s", date));
        if (result.statusCode == 200) {
            LogHelper.d(TAG, "同步时间 请求成功");
        }
        return result.statusCode == 200 ? 0 : -1;
    }

    @Override
    public void restoreFactorySettings(String devId) {
        HttpResult getSdInfoResult = HttpProxy
                .doHttpGetForContent("http://192.168.169.1/app/reset");
        if (getSdInfoResult.statusCode == 200) {
            LogHelper.d(TAG, "恢复出厂设置返回 " + getSdInfoResult.content);
        }
    }

    @Override
    public int setWifiNameOrPwd(String devId, String ssid, String wifipwd) {
        LogHelper.d(TAG, "修改WIFI密码 ssid " + ssid + " wifipwd ***");
        if (EeasytechUtil.is230(mDeviceAttr, mContext)) {
            setWifiName(devId, ssid);
            return setWifiPwd(devId, wifipwd);
        }
        // The ssid and password are percent-encoded before being inserted into the query.
        HttpResult result = HttpProxy
                .doHttpGetForContent(String
                        .format("http://192.168.169.1/app/setwifi?wifissid=%s&wifipwd=%s", Uri.encode(ssid),
                                Uri.encode(wifipwd)));
        if (result.statusCode == 200) {
            try {
                LogHelper.d(TAG, "修改WIFI密码 setWifiNameOrPwd " + result.content);
                JSONObject jsonObject = new JSONObject(result.content);
                int code = jsonObject.getInt("result");
                if (code == 0) {
                    return 0;
                }
            } catch (JSONException e) {
            }
        }

        return -1;
    }

    @Override
    public int setWifiName(String devId, String ssid) {
        LogHelper.d(TAG, "修改WIFI名 ssid " + ssid);
        HttpResult result = HttpProxy
                .doHttpGetForContent(String
                        .format("http://192.168.169.1/app/setwifi?wifissid=%s", Uri.encode(ssid)));
        if (result.statusCode == 200) {
            try {
                JSONObject jsonObject = new JSONObject(result.content);
                int code = jsonObject.getInt("result");
                if (code == 0) {
                    return 0;
                }
            } catch (JSONException e) {
            }
        }
        return -1;
    }

    @Override
    public int setWifiPwd(String devId, String wifipwd) {
        LogHelper.d(TAG, "修改WIFI密码 wifipwd ***");
        HttpResult result = HttpProxy
                .doHttpGetForContent(
                        String.format("http://192.168.169.1/app/setwifi?wifipwd=%s", Uri.encode(wifipwd)));
        if (result.statusCode == 200) {
            try {
                JSONObject jsonObject = new JSONObject(result.content);
                int code = jsonObject.getInt("result");
                if (code == 0) {
                    return 0;
                }
            } catch (JSONException e) {
            }
        }
        return -1;
    }

    @Override
    public int setCheckConnect(String devId, String module) {
        return 0;
    }

    @Override
    public int getWifi(String devId, Map<String, String> wifiInfo) {
        return 0;
    }

    @Override
    public int setWifi(String devId, String ssid, String wifipwd) {
        return 0;
    }

    @Override
    public String getCamNum(String devId) {
        return camNum + "";
    }

    @Override
    public int getLiveCamId(String devId) {
        if (GlobalData.CAMERA_DEVICE.deviceAttr != null &&
                GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName() != null) {//不需要每次都去取
            return currentCamNum;
        }
        if (getDeviceAttr(devId, new DeviceAttr()) == 0) {
            return currentCamNum;
        }
        return -1;
    }

    @Override
    public int getWorkState(String devId, Map<String, String> dvrWorkState) {
        LogHelper.d(TAG, "获取工作模式 0:停止 - 1:开始");
        if (dvrWorkState == null) {
            return -1;
        }
        HttpResult result = HttpProxy
                .doHttpGetForContent("http://192.168.169.1/app/getparamvalue?param=rec");
        if (result.statusCode == 200) {
            LogHelper.d(TAG, "工作模式 " + result.content);
            try {
                JSONObject jsonObject = new JSONObject(result.content);
                int code = jsonObject.getInt("result");
                if (code == 0) {
                    JSONObject info = jsonObject.getJSONObject("info");
                    int value = info.getInt("value");
                    dvrWorkState.put("workmode", "NORM_REC");
                    dvrWorkState.put("emrrecord", "false");
                    dvrWorkState.put("running", value == 1 ? "true" : "false");
                    return 0;
                }
            } catch (JSONException e) {
            }
        }
        return result.statusCode == 200 ? 0 : -1;
    }

    @Override
    public String getCapabilityAll(String devId) {
        LogHelper.d(TAG, "获取所有参数的选项 ");
        HttpResult result = HttpProxy
                .doHttpGetForContent("http://192.168.169.1/app/getparamitems?param=all");
        if (result.statusCode == 200) {
            if (TextUtils.isEmpty(result.content)) {
                LogHelper.e(TAG, "获取参数的选项 失败 result.content 为空");
                commCapabilityManager.setData(setItemXml, mDeviceAttr);
                return null;
            }
            LogHelper.d("文件列表:" + result.content);
            try {
                // The array is created before parsing. A body that is not JSON therefore leaves an
                // empty array rather than null; the method then returns "[]" and feeds that empty
                // array to the manager.
                setItemXml = new JSONArray();
                setItemXml.put(new JSONObject(result.content));
                LogHelper.d(TAG, "2544256 setItemXml 賦值 " + setItemXml);
            } catch (Exception e) {
                LogHelper.d(TAG, "获取设置选项 JSON 解析出错 " + result.content);
            }
            if (setItemXml != null) {
                commCapabilityManager.setData(setItemXml, mDeviceAttr);
                return setItemXml.toString();
            }
        }
        commCapabilityManager.setData(setItemXml, mDeviceAttr);
        return null;
    }

    @Override
    public String getParameterAll(String devId) {
        LogHelper.d(TAG, "获取所有参数的值 ");
        HttpResult result = HttpProxy
                .doHttpGetForContent("http://192.168.169.1:80/app/getparamvalue?param=all");
        if (result.statusCode == 200) {
            if (TextUtils.isEmpty(result.content)) {
                LogHelper.e(TAG, "获取参数的值 失败 result.content 为空");
                return null;
            }
            try {
                setItemCommParameterXml = new JSONObject(result.content);
                LogHelper.d(TAG, "2544256 setItemCommParameterXml 賦值 " + setItemCommParameterXml);
            } catch (Exception e) {
                LogHelper.d(TAG, "获取设置值 JSON 解析出错 " + result.content);
            }
            if (setItemCommParameterXml != null) {
                isNeedResrefhParameter = false;
                return setItemCommParameterXml.toString();
            }
        }
        return null;
    }

    @Override
    public CommCapability getCapability(String devId, String item, String param) {
        LogHelper.d(TAG, "获取参数的选项 " + param);
        if (param == null) {
            LogHelper.e(TAG, "获取参数的选项 失败 type == null");
            return null;
        }
        return commCapabilityManager.getCommCapability(param);
    }

    @Override
    public String getParameter(String devId, String item, String param) {
        String value = "";
        LogHelper.d(TAG, "获取参数的值 " + param);
        String setItemParameter = getSetItemParameter(param);
        if (setItemParameter != null) {
            return setItemParameter;
        }
        HttpResult result = HttpProxy
                .doHttpGetForContent("http://192.168.169.1/app/getparamvalue?param=" + param);
        if (result.statusCode == 200) {
            if (TextUtils.isEmpty(result.content)) {
                LogWriteFile.write(TAG, "获取参数的值 失败 result.content 为空", "logSettings.txt");
                return null;
            }
            LogWriteFile.write(TAG, "获取参数的值 成功 result.content " + result.content, "logSettings.txt");
            try {
                JSONObject jsonObject = new JSONObject(result.content);
                jsonObject.getInt("result");
                // Concatenation turns the integer into text, so 3 becomes "3".
                value += jsonObject.getJSONObject("info").getInt("value");
            } catch (JSONException e) {
                e.printStackTrace();
                value = "0";
            }
            if (TextUtils.isEmpty(value)) {
                value = "";
            }
            CommCapability commCapability = commCapabilityManager.getCommCapability(param);
            if (commCapability != null) {
                commCapability.setValue(value);
                commCapability.setNoteValue(value);
                LogWriteFile.write(TAG, "获取设置项的值\n" + commCapability.getTitle() + "\nkey " + param + "\nvalue " + value + "\nvalueNote " + value + "\nresult.content " + result.content + "\n", "logSettings.txt");
            }
            return value;
        }
        return null;
    }

    @Override
    public int setParameter(String devId, String item, String param, String value) {
        LogHelper.d(TAG, "设置值 " + param + " 值 " + value);
        if (param == null) {
            LogHelper.e(TAG, "设置值  type == null");
            return -1;
        }
        String key = param.replace("Camera.Menu.", "");
        if (value == null) {
            LogHelper.e(TAG, "设置值 value == null type " + param + " value " + value);
            return -1;
        }
        HttpResult result = HttpProxy
                .doHttpGetForContent(String.format("http://192.168.169.1/app/setparamvalue?param=%s&value=%s", key, value));
        if (result.statusCode == 200) {
            LogWriteFile.write(TAG, "设置 key " + key + " value " + value + " 成功 ", "logSettings.txt");
            CommCapability commCapability = commCapabilityManager.getCommCapability(param);
            if (commCapability != null) {
                commCapability.setNoteValue(value);
                commCapability.setValue(value);
            }
            isNeedResrefhParameter = true;
            return 0;
        }
        LogWriteFile.write(TAG, "设置 key " + key + " value " + value + " 失败 code " + result.statusCode, "logSettings.txt");
        return -1;
    }

    @Override
    public int registerClient(String devId, String reserved) {
        HttpResult registerClientResult = HttpProxy
                .doHttpGetForContent("http://192.168.169.1:80/app/enterrecorder");  // 注册
        if (registerClientResult.statusCode == 200) {
            LogWriteFile.wPreview(TAG, "注册成功");
            isRegister = true;
            return 0;
        }
        LogWriteFile.wPreview(TAG, "注册失败 statusCode " + registerClientResult.statusCode);
        return -1;
    }

    @Override
    public int unregisterClient(String devId, String reserved) {
        HttpResult unregisterClientResult = HttpProxy
                .doHttpGetForContent("http://192.168.169.1/app/exitrecorder",7000);  // 反注册
        if (unregisterClientResult.statusCode == 200) {
            LogHelper.d(TAG, "退出注册成功");
            LogWriteFile.wPreview(TAG, "反注册成功");
            isRegister = false;
            return 0;
        }
        LogWriteFile.wPreview(TAG, "反注册失败");
        return -1;
    }


    @Override
    public Common.Result recordCommandStartOrStop(String devId, String command) {
        Common.Result result = new Common.Result();
        LogHelper.d(TAG, "167893 录像开关 " + command);
        String state = !command.equals("stop") ? "1" : "0";
        HttpResult httpResult = HttpProxy
                .doHttpGetForContent(String.format("http://192.168.169.1/app/setparamvalue?param=rec&value=%s", state));
        if (httpResult.statusCode == 200) {
            result.returnCode = 0;
            LogHelper.d(TAG, "167893 result  " + httpResult.content);
        } else {
            LogHelper.d(TAG, "167893 result OnFail " + httpResult.statusCode);
            result.returnCode = -1;
        }
        return result;
    }

    @Override
    public Common.Result snapCommand(String devId) {
        Common.Result result = new Common.Result();
        HttpResult snapCommandResult = HttpProxy
                .doHttpGetForContent("http://192.168.169.1/app/snapshot"); //拍照
        if (snapCommandResult.statusCode == 200) {
            if (resultIsSuccess(snapCommandResult.content)) {
                result.returnCode = 0;
                result.errorCode = 0;
                return result;
            } else {
                LogHelper.d(TAG, "拍照异常 " + snapCommandResult.content);
            }
            result.returnCode = -1;
            result.errorCode = 0;
            return result;
        }
        result.returnCode = -1;
        return result;
    }

    @Override
    public String getSdprompt(String devId) {
        return null;
    }

    @Override
    public String getEmmcSdPrompt(String devId) {
        return null;
    }

    @Override
    public int getEmmcSdState(String devId, SdInfo sdInfo) {
        return 0;
    }

    @Override
    public int formatSdCard(String devId) {
        LogHelper.d(TAG, "格式化SD卡");
        HttpResult result = HttpProxy
                .doHttpGetForContent("http://192.168.169.1/app/sdformat", 60000);
        if (result.statusCode == 200) {
            if (resultIsSuccess(result.content)) {
                if (!EeasytechUtil.is230(mDeviceAttr, mContext)) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Dropping the cached info makes the next getSdState start from a new SdInfo
                // instead of the values from before the format.
                mSdInfo = null;
                LogHelper.d(TAG, "格式化TF卡 成功");
                return 0;
            }
            return -1;
        } else {
            LogHelper.d(TAG, "格式化TF卡 失败");
        }
        return -1;
    }

    @Override
    public Boolean getAudioEncode(String devId) {
        LogHelper.d(TAG, "获取录音开关");
        String value = getParameter(null, null, "mic");
        LogHelper.d(TAG, "获取录音开关 value " + value);
        if (!TextUtils.isEmpty(value)) {
            if (value.equals("1")) {
                return true;
            }
        }
        return false;
    }


    @Override
    public int setAudioEncode(String devId, String val) {
        return setParameter(null, null, "mic", val);
    }

    @Override
    public Boolean getOsdState(String devId, String param) {
        return null;
    }

    @Override
    public int setOsdState(String devId, String module) {
        return 0;
    }

    @Override
    public int getFileInfo(String devId, String fileUrl, FileItem fileItem) {
        FileItem fileItemFormat;
        if (fileInfoList == null) {
            return -1;
        }
        if (fileInfoList.get(fileUrl) == null) {
            return -1;
        }
        if (EeasytechUtil.is230(mDeviceAttr, mContext)) {
            fileItemFormat = getFileInfoForCache(fileUrl);
            if (fileItemFormat == null) {
                return -1;
            }
            fileItemFormat.copy(fileItem);
            return 0;
        }

        // The device takes the path without the host, so the fixed host prefix is cut from the
        // URL.
        String fileName = fileUrl.replace("http://192.168.169.1/", "");
        boolean isVideo = fileUrl.toLowerCase().contains(".ts");
        long duration = 0;
        if (isVideo) {
            HttpResult result = HttpProxy
                    .doHttpGetForContent(String.format("http://192.168.169.1/app/getduration?file=%s", fileName));

            if (result.statusCode == 200) {
                LogHelper.d(TAG, "获取时长返回 " + result.content);
                if (!resultIsSuccess(result.content)) {
                    LogHelper.e(TAG, "获取时长失败 " + result.content);
                    return -1;
                }
                try {
                    JSONObject info = getInfoForResult(result.content);
                    if (info != null) {
                        // The reply key is read exactly as spelled here.
                        duration = info.getInt("duratiron");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                LogHelper.e(TAG, "获取时长失败,原因，http请求失败 result.statusCode " + result.statusCode);
                LogHelper.e(TAG, "获取时长失败 " + result.content);
            }
        }

        fileItemFormat = getFileInfoForCache(fileUrl);
        if (fileItemFormat == null) {
            return -1;
        }
        // The cast applies before the division, so the division is between whole numbers: 61500
        // gives 61. The cached item itself is changed, so later cache reads also see this
        // duration.
        fileItemFormat.setDuration((int) duration / 1000);
        fileItemFormat.copy(fileItem);
        LogHelper.d(TAG, "获取时长成功");
        return 0;
    }


    @Override
    public FileItem getFileInfoForCache(String fileUrl) {
        LogHelper.d(TAG, "从缓存获取文件信息 " + fileUrl);
        return fileInfoList.get(fileUrl);
    }

    @Override
    public int deleteFile(String devId, String fileUrl) {
        LogWriteFile.write(TAG, "删除文件 " + fileUrl);
        HttpResult result = HttpProxy
                .doHttpGetForContent(String.format("http://192.168.169.1/app/deletefile?file=%s",
                        fileUrl.replace("http://192.168.169.1", "")));
        if (result.statusCode == 200) {
            if (resultIsSuccess(result.content)) {
                LogWriteFile.write(TAG, "删除文件 成功 " + result.content);
                Iterator<Map.Entry<String, List<FileItem>>> iterator = playBackCache.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, List<FileItem>> next = iterator.next();
                    List<FileItem> fileItemList = next.getValue();
                    for (FileItem fileItem : fileItemList) {
                        if (fileItem.getFileHttpPath().equals(fileUrl)) {
                            // Leaving the for-each loop right after the removal keeps its iterator
                            // from failing on a list that changed under it.
                            fileItemList.remove(fileItem);
                            playBackCache.put(next.getKey(), fileItemList);
                            break;
                        }
                    }
                }
            } else {
                LogWriteFile.write(TAG, "删除文件 失败 " + result.content);
                return -1;
            }
        } else {
            LogWriteFile.wTest(TAG, "删除文件 失败" + result.content);
            return -1;
        }
        return 0;
    }

    @Override
    public int copyFile(String devId, Map<String, String> value) {
        return 0;
    }

    @Override
    public Boolean getLdcState(String devId, String param) {
        return null;
    }

    @Override
    public int setLdcState(String devId, String param) {
        return 0;
    }

    @Override
    public Boolean getFlipState(String devId, String param) {
        return null;
    }

    @Override
    public int setFlipState(String devId, String state) {
        return 0;
    }

    @Override
    public Boolean getVoSwitchState(String devId) {
        return null;
    }

    @Override
    public int setVoSwitchState(String devId, String state) {
        return 0;
    }

    @Override
    public int setLowFpsRec(String devId, String command) {
        return 0;
    }

    @Override
    public boolean getLowFpsRec(String devId) {
        return false;
    }

    @Override
    public String getWorkMode(String devId) {
        return null;
    }

    @Override
    public int setWorkMode(String devId, String workmode) {
        return 0;
    }

    @Override
    public long nameToTime(String name) {
        long newTime;
        if (name == null || name.length() < 20) {
            LogWriteFile.write(TAG, "转时间错误:name 为空或长度小于 20" + name, "logException.txt");
            return 0;
        }
        newTime = DevUtil.strToLong(name.substring(0, 14),
                "yyyyMMddHHmmss");
        if (newTime > 0) {
            return newTime;
        }
        long dayTime = DevUtil.strToLong(name.substring(0, 19), "yyyy-MM-dd_HH_mm_ss");
        LogHelper.d("112244", "dayTime:" + dayTime);
        if (dayTime != 0) {
            return dayTime;
        }
        return 0;
    }

    @Override
    public int getDirFileCount(String devId, String dir) {
        return 1;
    }

    @Override
    public int getDirFileCount(String devId, String cameraTag, String fileTypeTag, String storageTag) {
        return 1;
    }

    @Override
    public String getThmUrl(String fullHttpPath, boolean isVideo) {
        return null;
    }

    @Override
    public boolean isVideoThmUrl(String url) {
        return true;
    }

    @Override
    public String getDownloadPath(String url) {
        return "http://192.168.169.1";
    }

    @Override
    public String getDownloadDir() {
        return "download/eeasytech";
    }

    @Override
    public String getLocalPath(String fileUrl) {
        LogHelper.d(TAG, "获取本地路径 " + fileUrl);
        boolean urlType = TextUtils.isEmpty(fileUrl) || fileUrl.contains("http");
        if (urlType) {
            String name = Utility.getFileName1(fileUrl);
            String dir = pathToDir(fileUrl);
            String fileLocalPath = GlobalData.localDataPath + File.separator +
                    getDownloadDir() + File.separator + dir + name;
            LogHelper.d(TAG, "获取本地路径 localPath " + fileLocalPath);
            // Everything after the last dot is replaced, so a built path ending "a.ts" is looked
            // for as "a.mp4" first, the name a transcoded copy carries.
            String replace = fileLocalPath.substring(0, fileLocalPath.lastIndexOf(".")) + ".mp4";

            File file = new File(replace);
            if (file.exists()) {
                LogHelper.d(TAG, "获取本地路径 已下载 " + replace);
                return replace;
            }
            file = new File(fileLocalPath);
            if (file.exists()) {
                LogHelper.d(TAG, "获取本地路径 已下载 " + fileLocalPath);
                return fileLocalPath;
            }
            LogHelper.d(TAG, "获取本地路径 未下载 " + fileLocalPath);
            return fileUrl;
        } else {
            LogHelper.d(TAG, "获取本地路径 本身就是本地路径");
            return fileUrl;
        }
    }

    @Override
    public String pathToDir(String url) {
        return null;
    }

    @Override
    public boolean heartPackage() {
        HttpResult enterRecorderResult = HttpProxy
                .doHttpGetForContent("http://192.168.169.1/app/getrecduration");
        if (enterRecorderResult.statusCode == 200) {
            LogHelper.d(TAG, "eeasytech 心跳发送成功 " + enterRecorderResult.content);
        }
        return enterRecorderResult.statusCode == 200;
    }

    @Override
    public int[] getProviewSize() {
        return new int[]{16, 9, 16, 9};
    }

    @Override
    public boolean fileIsPhoto(String tag) {
        return tag.endsWith(".JPG") || tag.endsWith(".JPG".toLowerCase());
    }

    @Override
    public String pathToKey(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return url.replace("/", "_").replace(":", "#").replace("?", "-");
    }

    @Override
    public ArrayList<CommCapability> getSetItemList() {
        return commCapabilityManager.getCapabilityList();
    }

    @Override
    public void reconnectWfi() {
        if (!EeasytechUtil.is230(mDeviceAttr, mContext)) {
            return;
        }
        HttpProxy.doHttpGetForContent("http://192.168.169.1/app/wifireboot", 2000);
    }

    @Override
    public boolean toggleCamera(int camId) {
        return false;
    }

    @Override
    public int togglePreview(String devId, int camId) {
        HttpResult httpResult = HttpProxy
                .doHttpGetForContent(String.format("http://192.168.169.1/app/setparamvalue?param=switchcam&value=%s", camId));
        if (httpResult.statusCode == 200) {
            LogHelper.d(TAG, "切换 成功 " + camId);
            return 0;
        }
        return -1;
    }

    @Override
    public String getcamchnl(String devId, int camId) {
        return null;
    }

    @Override
    public int getDeviceType() {
        return deviceType;
    }

    @Override
    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public List<PreviewToggleInfo> getRtsps() {
        List<PreviewToggleInfo> rtspList = new ArrayList<>();
        PreviewToggleInfo previewToggleInfo = null;
        String desc = "";
        switch (deviceType) {
            case 0:
                previewToggleInfo = new PreviewToggleInfo();
                previewToggleInfo.setRtsp("rtsp://192.168.169.1:554");
                previewToggleInfo.setDesc(desc);
                rtspList.add(previewToggleInfo);
                break;
            case 1:
                previewToggleInfo = new PreviewToggleInfo();
                previewToggleInfo.setRtsp("rtsp://192.168.169.1:554");
                previewToggleInfo.setDesc(mContext.getString(R.string.front_sensor));

                PreviewToggleInfo afterPtp = new PreviewToggleInfo();
                afterPtp.setRtsp("rtsp://192.168.169.1:554");
                afterPtp.setDesc(mContext.getString(R.string.back_sensor));

                rtspList.add(previewToggleInfo);
                rtspList.add(afterPtp);
                break;
            case 3:
                previewToggleInfo = new PreviewToggleInfo();
                previewToggleInfo.setRtsp("rtsp://192.168.169.1:554");
                previewToggleInfo.setDesc(mContext.getString(R.string.one_camera));

                PreviewToggleInfo three = new PreviewToggleInfo();
                three.setRtsp("rtsp://192.168.169.1:554");
                three.setDesc(mContext.getString(R.string.three_camera));

                PreviewToggleInfo two = new PreviewToggleInfo();
                two.setRtsp("rtsp://192.168.169.1:554");
                two.setDesc(mContext.getString(R.string.two_camera));

                // For deviceType 3 the labels come in the order one, two, three, the same order as
                // getCameraTag's list for that type.
                rtspList.add(previewToggleInfo);
                rtspList.add(two);
                rtspList.add(three);
                break;

            case 12:
                previewToggleInfo = new PreviewToggleInfo();
                previewToggleInfo.setRtsp("rtsp://192.168.169.1:554");
                previewToggleInfo.setDesc(mContext.getString(R.string.one_camera));

                PreviewToggleInfo three2 = new PreviewToggleInfo();
                three2.setRtsp("rtsp://192.168.169.1:554");
                three2.setDesc(mContext.getString(R.string.two_camera));

                rtspList.add(previewToggleInfo);
                rtspList.add(three2);
                break;
        }
        return rtspList;
    }

    @Override
    public int previewToggleType() {
        return 1;
    }

    @Override
    public String getCurrentDevice() {
        return "eeasytechDvr";
    }

    @Override
    public boolean isShowSdInfo() {
        return true;
    }

    @Override
    public int getFileList(String devId, String cameraTag, String fileTypeTag, String storageTag, int start, int end, List<FileItem> fileItems, int refreshType) {
        String info = "12975 获取指定目录文件列表 摄像头 " + cameraTag + " 文件类型 " + fileTypeTag + " start " + start + " end " + end + " getType " + refreshType;
        LogWriteFile.write(TAG, info, "logBackPlayList.txt");
        LogHelper.d(TAG, "2475245 " + info);
        if (TextUtils.isEmpty(cameraTag)) {
            return 0;
        }
        if (TextUtils.isEmpty(fileTypeTag)) {
            return 0;
        }
        String action = null;
        String property = null;
        boolean isPark = fileTypeTag.equals("park");
        boolean isEmr = fileTypeTag.equals("event");
        // The action only has to be set and feeds the cache key; the device request does not use
        // it, and filtering by camera happens later on the returned names.
        switch (deviceType) {
            case 0:
                action = "dir";
                break;
            case 1:
                if (cameraTag.equals("double_front")) {
                    action = "dir";
                } else if (cameraTag.equals("double_after")) {
                    action = "reardir";
                }
                break;
            // Case 3 has no break and falls into case 12, so both device types use the three_*
            // tags.
            case 3:
            /*
                three_front一镜头
                three_after三镜头
                three_inside双镜头
             */
            case 12:
                if (cameraTag.equals("three_front")) {
                    action = "dir";
                } else if (cameraTag.equals("three_after")) {
                    action = "reardir";
                } else if (cameraTag.equals("three_inside")) {
                    action = "thirddir";
                }
                break;
        }

        //filetypeTag一般录像(normal)、报警(event)、停车(park)
        switch (fileTypeTag) {
            // Maps the file type tag to the device folder. normal uses loop, and park uses loop
            // too unless park is supported. photo reads the event folder. An unknown tag leaves
            // property null and returns -1 below.
            case "normal":
                property = "loop";
                break;
            case "event":
                property = "emr";
                break;
            case "park":
                property = "loop";
                if (isSupperPark) {
                    property = "park";
                }
                break;
            case "photo":
                property = "event";
                break;
        }
        if (TextUtils.isEmpty(action)) {
            LogHelper.d(TAG, "获取文件列表错误 action == null " + cameraTag + " " + fileTypeTag);
            return -1;
        }

        if (TextUtils.isEmpty(property)) {
            LogHelper.d(TAG, "获取文件列表错误 property == null" + cameraTag + " " + fileTypeTag);
            return -1;
        }
        // The key is built before paging so that load-more can find what earlier pages stored
        // under it.
        String key = getCacheKey(action, fileTypeTag, deviceType);
        //数据仅仅来自记录仪
        LogHelper.d(TAG, "数据来自记录仪");
        HttpResult result;
        String url;
        List<FileItem> list = null;
        int startCount = 0;
        int endCount = 0;
        // One page is getMaxFileCount() entries, 49; park listings ask for 1000 at once.
        endCount += getMaxFileCount();
        if (fileTypeTag.equals("park")) {
            endCount = 1000;
        }
        // Refresh types 1 and 2 clear both caches and read from 0. Type 3 continues from
        // loadMoreCount when this key has cached items: after a first page from 0 to 49, the next
        // asks for 49 to 98. Any other type sends end 0.
        switch (refreshType) {
            case 1:
            case 2: //下拉刷新
                fileInfoList.clear();
                playBackCache.clear();
                LogHelper.d(TAG, "2475245 下拉刷新,清空缓存");
                break;
            case 3: //加载更多
                List<FileItem> cacheItems = playBackCache.get(key);
                if (cacheItems == null) {
                    startCount = 0;
                    endCount = endCount + startCount;
                } else {
                    startCount = loadMoreCount;
                    endCount += startCount;

                }
                LogHelper.d(TAG, "2475245 加载更多，缓存有 " + startCount + " 个文件");
                break;
            default:
                endCount = 0;
                break;
        }
        // Only the folder and the range go to the device; the camera choice is applied afterwards
        // on the returned entries.
        url = String.format("http://192.168.169.1/app/getfilelist?folder=%s&start=%s&end=%s", property, startCount + "", endCount + "");
        LogHelper.d(TAG, "2475245 url " + url);
        LogWriteFile.write(TAG, "12975 url " + url, "logBackPlayList.txt");
        result = HttpProxy.doHttpGetForContent(url, 60000);
        if (result.statusCode == 200) {
            // Updated only on HTTP 200, so a failed load-more asks for the same range again.
            loadMoreCount = endCount;
            LogWriteFile.write(TAG, "文件列表:" + result.content, "logBackPlayList.txt");
            try {
                JSONObject jsonObject = new JSONObject(result.content);
                jsonObject.getInt("result");
                JSONArray info2 = jsonObject.getJSONArray("info");
                JSONArray files = info2.getJSONObject(0).getJSONArray("files");
                info2.getJSONObject(0).getInt("count");
                info2.getJSONObject(0).getString("folder");
                //接口列表里就包含了正常文件与报警文件，这里先过滤掉
                for (int i = 0; i < files.length(); i++) {
                    JSONObject info3 = files.getJSONObject(i);
                    FileItem item;
                    // Park keeps only entries whose JSON text mentions GAP or tlp. Normal and
                    // photo drop tlp entries, and drop GAP entries unless they also mention lock.
                    // Event keeps every entry.
                    if (isPark) {
                        if (!(info3.toString().contains("GAP") || info3.toString().contains("tlp"))) {
                            continue;
                        }
                    } else if (!isEmr) {
                        if (info3.toString().contains("GAP") && !info3.toString().contains("lock") || info3.toString().contains("tlp")) {
                            continue;
                        }
                    }
                    // Every parsed entry is registered in fileInfoList here, even when the camera
                    // filter below then leaves it out.
                    item = jsonToFileItem(info3, cameraTag, fileTypeTag, storageTag);
                    if (item.getFileSize() < 1) {
                        continue;
                    }
                    // Camera tags are matched against markers in the lowercased entry text: _f for
                    // front, _b for after and _i for inside. An inside listing also keeps its _b
                    // entries aside as a fallback list.
                    if (cameraTag.contains("front")) {
                        if (info3.toString().toLowerCase().contains("_f")) {
                            fileItems.add(item);
                        }
                    } else if (cameraTag.contains("after")) {
                        if (info3.toString().toLowerCase().contains("_b")) {
                            fileItems.add(item);
                        }
                    } else if (cameraTag.contains("inside")) {
                        if (info3.toString().toLowerCase().contains("_i")) {
                            fileItems.add(item);
                        }
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        if (info3.toString().toLowerCase().contains("_b")) {
                            list.add(item);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogWriteFile.write(TAG, "获取指定目录文件列表 JSON 解析出错 " + e.getLocalizedMessage(), "logBackPlayList.txt");
                LogHelper.d(TAG, "获取指定目录文件列表 JSON 解析出错 " + e.getLocalizedMessage());
            }
        }
        // With two cameras and doubleCameraTypeInt at 1, an inside listing that found no _i files
        // shows the _b files instead.
        if (fileItems.size() == 0) {
            if (doubleCameraTypeInt == 1) {
                if (cameraTag.contains("inside")) {
                    if (camNum == 2) {
                        if (list != null && list.size() > 0) {
                            fileItems.addAll(list);
                        }
                    }

                }
            }
        }
        // A listing that produced no item skips the cache update and returns -1.
        if (fileItems.size() > 0) {
            LogWriteFile.write(TAG, "获取文件数 " + fileItems.size(), "logBackPlayList.txt");
            LogHelper.d(TAG, "2475245 缓存list " + fileItems.size() + " key " + key);
            List<FileItem> cacheItems = playBackCache.get(key);
            if (cacheItems == null) {
                LogHelper.d(TAG, "2475245 之前缓存 0 ");
                cacheItems = new ArrayList<>();
            } else {
                LogHelper.d(TAG, "2475245 之前缓存 " + cacheItems.size());
            }
            // Duplicates are found by file name against everything cached under this key, one pass
            // over the cache for each fetched item.
            List<FileItem> listClone = new ArrayList<>();
            for (FileItem fileItem : fileItems) {
                boolean contain = false;
                for (FileItem item : cacheItems) {
                    if (item.getFileName().equals(fileItem.getFileName())) {
                        contain = true;
                        LogHelper.d(TAG, "2475245 重复 ");
                        break;
                    }
                }
                if (!contain) {
                    listClone.add(fileItem);
                }
            }
            cacheItems.addAll(new ArrayList<FileItem>(listClone));
            fileItems.clear();
            fileItems.addAll(listClone);
            // Sorting happens after the cache is extended, so the cache keeps arrival order while
            // the caller sees the newest end timestamp first.
            Collections.sort(fileItems, new ComparatorFileList());
            LogHelper.d(TAG, "2475245 现在缓存 " + cacheItems.size());
            playBackCache.put(key, cacheItems);
            LogHelper.d(TAG, "\n\n\n排序后:");
            for (FileItem item : fileItems) {
                LogHelper.d(TAG, "排序后:" + item.toString());
            }
            return fileItems.size();
        }
        LogHelper.d(TAG, "2475245 获取文件数 0 " + result.content);
        LogWriteFile.write(TAG, "获取文件数 0", "logBackPlayList.txt");
        return -1;
    }

    @Override
    public int getMaxFileCount() {
        return 49;
    }

    @Override
    public List<FileDir> getCameraTag(boolean needAll) {
        List<FileDir> list = new ArrayList<>();
        FileDir fileDir;
        switch (deviceType) {
            case 0:
                fileDir = new FileDir();
                fileDir.setDirNoteName(mContext.getString(R.string.front_sensor));
                fileDir.setDirName("single_front");
                fileDir.setNum(1);
                fileDir.setDownloadDirName("single_front");
                fileDir.setSelected(true);
                list.add(fileDir);
                break;
            case 1:
                fileDir = new FileDir();
                fileDir.setDirNoteName(mContext.getString(R.string.front_sensor));
                fileDir.setDirName("double_front");
                fileDir.setNum(1);
                fileDir.setDownloadDirName("double_front");
                fileDir.setSelected(true);

                FileDir two2 = new FileDir();
                two2.setDirNoteName(mContext.getString(R.string.back_sensor));
                two2.setDirName("double_after");
                two2.setNum(2);
                two2.setDownloadDirName("double_after");
                two2.setSelected(false);

                list.add(fileDir);
                list.add(two2);
                break;
            case 3:
                fileDir = new FileDir();
                fileDir.setDirNoteName(mContext.getString(R.string.one_camera));
                fileDir.setDirName("three_front");
                fileDir.setNum(1);
                fileDir.setDownloadDirName("three_front");
                fileDir.setSelected(true);

                FileDir two = new FileDir();
                two.setDirNoteName(mContext.getString(R.string.three_camera));
                two.setDirName("three_after");
                two.setNum(2);
                two.setDownloadDirName("three_after");
                two.setSelected(false);

                FileDir three = new FileDir();
                three.setDirNoteName(mContext.getString(R.string.two_camera));
                three.setDirName("three_inside");
                three.setNum(3);
                three.setDownloadDirName("three_inside");
                three.setSelected(false);

                list.add(fileDir);
                list.add(three);
                list.add(two);
                break;

            case 12:
                fileDir = new FileDir();
                fileDir.setDirNoteName(mContext.getString(R.string.one_camera));
                fileDir.setDirName("three_front");
                fileDir.setNum(1);
                fileDir.setDownloadDirName("three_front");
                fileDir.setSelected(true);

                FileDir three2 = new FileDir();
                three2.setDirNoteName(mContext.getString(R.string.two_camera));
                three2.setDirName("three_inside");
                three2.setNum(3);
                three2.setDownloadDirName("three_inside");
                three2.setSelected(false);

                list.add(fileDir);
                list.add(three2);
                break;

        }
        return list;
    }

    @Override
    public List<FileDir> getFileTypeTag() {
        List<FileDir> list = new ArrayList<>();
        FileDir fourthTag = new FileDir();
        fourthTag.setDirNoteName(mContext.getString(R.string.norm));
        fourthTag.setDirName("normal");
        fourthTag.setNum(1);
        fourthTag.setDownloadDirName("normal");
        fourthTag.setSelected(true);
        FileDir emr = new FileDir();
        emr.setDirNoteName(mContext.getString(R.string.emr));
        emr.setDirName("event");
        emr.setNum(2);
        emr.setDownloadDirName("event");
        emr.setSelected(false);
        list.add(fourthTag);
        list.add(emr);
        FileDir park = new FileDir();
        park.setDirNoteName(mContext.getString(R.string.park));
        park.setDirName("park");
        park.setNum(3);
        park.setDownloadDirName("park");
        park.setSelected(false);
        list.add(park);

        FileDir photo = new FileDir();
        photo.setDirNoteName(mContext.getString(R.string.photo));
        photo.setDirName("photo");
        photo.setNum(4);
        photo.setDownloadDirName("photo");
        photo.setSelected(false);
        list.add(photo);

        LogHelper.d(TAG, "文件类型TAG " + list.size());
        return list;
    }

    @Override
    public List<FileDir> getStorageTag(boolean needAll) {
        List<FileDir> list = new ArrayList<>();
        FileDir fileDir;
        fileDir = new FileDir();
        fileDir.setDirNoteName(mContext.getString(R.string.external_storage));
        fileDir.setDirName("emmc_sd");
        fileDir.setNum(1);
        fileDir.setDownloadDirName("emmc_sd");
        fileDir.setSelected(false);
        list.add(fileDir);
        return list;
    }


    @Override
    public Boolean getTimeOsd(String devId) {
        return null;
    }

    @Override
    public int setTimeOsd(String devId, String value) {
        return 0;
    }

    @Override
    public int setScreenAutoSleep(String devId, int sec) {
        return 0;
    }

    @Override
    public int setSystemTimeYYYYMMDD(String devId, GregorianCalendar gregorianCalendar) {
        return 0;
    }

    @Override
    public int setSystemTimeHHMMSS(String devId, GregorianCalendar gregorianCalendar) {
        return 0;
    }

    @Override
    public String getSpeechActivateId(String devId) {
        return null;
    }

    @Override
    public int setSpeechActivateId(String devId, String activateId) {
        return 0;
    }

    @Override
    public int getSpeechActivateRequest(String devId) {
        return 0;
    }

    @Override
    public String getSpeechActivateUrl(String devId) {
        return null;
    }

    @Override
    public Boolean getMirrorFlip() {
        return null;
    }

    @Override
    public int enterSettingPage() {
        isNeedResrefhParameter = true;
        HttpResult result = HttpProxy.doHttpGetForContent("http://192.168.169.1/app/setting?param=enter");
        if (result.statusCode == 200) {
            LogHelper.d(TAG, "进入设置页成功 " + result.content);
            isRegisterSetting = true;
            return 0;
        }
        return -1;
    }

    @Override
    public int exitSettingPage() {
        HttpResult result = HttpProxy.doHttpGetForContent("http://192.168.169.1/app/setting?param=exit");
        if (result.statusCode == 200) {
            LogHelper.d(TAG, "退出设置页成功" + result.content);
            isRegisterSetting = false;
            registerClient(null, null);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return 0;
        }
        return -1;
    }

    @Override
    public int enterPlaybackPage() {
        HttpResult result = HttpProxy.doHttpGetForContent("http://192.168.169.1/app/playback?param=enter");
        if (result.statusCode == 200) {
            LogHelper.d(TAG, "进入回放页成功 " + result.content);
            isRegisterBackPlay = true;
            return 0;
        }
        return -1;
    }

    @Override
    public int exitPlaybackPage() {
        HttpResult result = HttpProxy.doHttpGetForContent("http://192.168.169.1/app/playback?param=exit");
        if (result.statusCode == 200) {
            LogHelper.d(TAG, "退出回放页成功" + result.content);
            isRegisterBackPlay = false;
            registerClient(null, null);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return 0;
        }
        return -1;
    }

    //进入预览页
    @Override
    public int enterPreviewPageBefore() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        LogWriteFile.write(TAG, "http://192.168.169.1/app/capability", "logHandShake.txt");
        HttpResult result = HttpProxy.doHttpGetForContent("http://192.168.169.1/app/capability", 5000);
        if (result.statusCode == 200) {
            try {
                JSONObject jsonObject = new JSONObject(result.content);
                int code = jsonObject.getInt("result");
                if (code == 0) {
                    JSONObject info = jsonObject.getJSONObject("info");
                    // The value is a string of single-digit flags read by position: index 6
                    // (length over 7) for the small stream, 9 for the two-camera mode, 10 for the
                    // sound toggle, and 0 (length over 5) for GPS support.
                    String value = info.getString("value");
                    if (value.length() > 7) {
                        char soc = value.charAt(6);
                        if (Integer.parseInt(soc + "") > 0){
                            this.soc = "lombotech";
                            LogHelper.d(TAG,"支持小码流");
                        }else {
                            LogHelper.d(TAG,"不支持小码流");
                        }
                    }
                    if (value.length() > 9) {
                        char ptp = value.charAt(9);
                        doubleCameraTypeInt = Integer.parseInt(ptp + "");
                    }
                    if (value.length() > 10){
                        char voiceSwitch = value.charAt(10);
                        commCapabilityManager.setIsShowSoundToggle(Integer.parseInt(voiceSwitch + ""));
                    }
                    if (value.length() > 5) {
                        char gps = value.charAt(0);
                        int gpsSupport = Integer.parseInt(gps + "");
                        // As in getDeviceAttr, the GPS preference is written only when it has
                        // never been set.
                        if (!SharedPreferencesUtil.isSetGpsModel(mContext)) {
                            if (gpsSupport > 0) {
                                LogHelper.d(TAG, "设备能力集 GPS设备 " + gpsSupport);
                                SharedPreferencesUtil.setGpsModel(mContext, true);
                            } else {
                                SharedPreferencesUtil.setGpsModel(mContext, false);
                            }
                            LogHelper.d(TAG, "未设置过GPS模式 当前:" + SharedPreferencesUtil.isSetGpsModel(mContext));
                        } else {
                            LogHelper.d(TAG, "已经设置过GPS模式 当前:" + SharedPreferencesUtil.isSetGpsModel(mContext));
                        }
                    }
                } else {
                    LogHelper.d(TAG, "capability error " + code);
                }
            } catch (JSONException e) {
                LogWriteFile.write(TAG, "capability 异常 " + result.content + " e:" + e, "logHandShake.txt");
            }
            LogWriteFile.write(TAG, "capability 发送成功 " + result.content, "logHandShake.txt");
            LogWriteFile.write(TAG, "获取设备信息", "logHandShake.txt");
            LogWriteFile.write(TAG, "获取设备信息" + getDeviceAttr("192.168.169.1", GlobalData.CAMERA_DEVICE.deviceAttr) + " " + GlobalData.CAMERA_DEVICE.deviceAttr, "logHandShake.txt");
            LogWriteFile.write(TAG, "注册 ", "logHandShake.txt");
            int i = registerClient(null, null);
            LogWriteFile.write(TAG, "注册 " + i, "logHandShake.txt");
            return i;
        } else {
            LogWriteFile.write(TAG, "capability 发送失败 " + result.content, "logHandShake.txt");
        }
        return -1;
    }


    @Override
    public int exitBack() {
        LogHelper.d(TAG, "url123 exitBack()");
        if (isRegisterSetting || isRegisterBackPlay || isRegister) {
            LogHelper.d(TAG, "url123 强退 ");
            System.exit(0);
        } else {
            LogHelper.d(TAG, "url123 不强退 ");
        }

        return 0;
    }

    @Override
    public int setMirrorFlip(String state) {
        return 0;
    }

    //获取远端或本地播放器信息
    //获取播放器属性
    @Override
    public PlayerInfo getPlayerInfo(String cameraTag) {
        // Gives the same fixed defaults and ranges whatever cameraTag is passed.
        PlayerInfo playerInfo = new PlayerInfo();
        playerInfo.setDefultHttpPlayer(6);
        playerInfo.setHttpRange(new int[]{2, 6});
        playerInfo.setDefultLocalPlayer(2);
        playerInfo.setLocalRange(new int[]{5, 2, 3});
        return playerInfo;
    }

    private String itemKeyFormat(String key) {
        LogHelper.d(TAG, "设置参数转换前 " + key);
        String newKey = null;
        switch (key) {
            case "VIDEO_OSD":
                newKey = "logo_osd";
                break;
            case "record_with_sd":
                newKey = "Camera.Menu.RecordWithSD";
                break;
            case "VOLUME":
                newKey = "speaker";
                break;
            case "MIRROR_AND_FLIP":
                newKey = "video_flip";
                break;
            case "LOW_POWER_PROTECT":
                newKey = "low_power_protect";
                break;
            case "ANTIFLICKER":
                newKey = "light_fre";
                break;
            case "GSR_SENSITIVITY":
                newKey = "gsr_sensitivity";
                break;
            case "Rec_Split_Time":
                newKey = "rec_split_duration";
                break;
            case "ENC_PAYLOAD_TYPE":
                newKey = "encodec";
                break;
            case "LOW_FPS_REC_TIME":
                newKey = "park_record_time";
                break;
            case "LOW_FPS_REC_FPS":
                newKey = "timelapse_rate";
                break;
            case "ev":
                newKey = "Camera.Menu.EV";
                break;
            case "MEDIAMODE":
                newKey = "rec_resolution";
                break;
            case "GSR_PARKING":
                newKey = "park_gsr_sensitivity";
                break;
        }
        return newKey;
    }

    private String getCacheKey(String action, String fileTypeTag, int appDeviceType) {
        // Example: action "reardir", tag "event" and type 1 give "reardir_event_1". Because action
        // depends on cameraTag, each camera, file type and device layout gets its own cache list.
        return action + "_" + fileTypeTag + "_" + appDeviceType;
    }

    private FileItem jsonToFileItem(JSONObject fileObj, String cameraTag, String fileTypeTag, String storageTag) {
        // Builds one FileItem from a file entry and records it in fileInfoList under its HTTP URL.
        // size, createtime, name, duration and type are required. If one of them is missing, the
        // item is still cached and returned with only the fields set before the failure.
        FileItem fileInfo = new FileItem();
        String gps_path = null;
        String adas_path = null;
        try {
            gps_path = fileObj.getString("GPSPATH");
        } catch (JSONException e) {
            LogWriteFile.write(TAG, "没有 GPSPATH 字段", "logGps.txt");
        }
        try {
            adas_path = fileObj.getString("ADASPATH");
        } catch (JSONException e) {
            LogWriteFile.write(TAG, "没有 ADASPATH 字段", "logAdas.txt");
        }
        int size;
        long createtime;
        String name;
        long duration;
        int filetype;
        try {
            size = Integer.parseInt(fileObj.getString("size"));
            // createtime arrives in seconds and is scaled to milliseconds, so 100 becomes 100000.
            createtime = fileObj.getLong("createtime") * 1000;
            name = fileObj.getString("name");
            duration = fileObj.getInt("duration");
            filetype = fileObj.getInt("type");
            LogHelper.d(TAG, "fileItemFormat size " + size + " time " + createtime + " name " + name);

            String fileName = FileUtils.getFileName(name);
            int duration_state = duration < 0 ? -1 : (duration == 0 ? 0 : 1);
            // The end timestamp comes from the file name, not from createtime, and it is the value
            // ComparatorFileList sorts on.
            long nameToTime = nameToTime(fileName);
            String thumbnailUrl = "http://192.168.169.1/app/getthumbnail?file=" + name;
            // name is appended straight after the host, so it has to start with a slash for the
            // URL to hold a path.
            String httpFilePath = "http://192.168.169.1" + name;
            // Lowercase .jpg files serve as their own thumbnail; every other file uses the
            // getthumbnail request.
            if (name.endsWith(".jpg")) {
                thumbnailUrl = httpFilePath;
            }
            if (gps_path != null) {
                String videoGpsName = getGpsFileName(FileUtils.getFileNameNoSuffix(httpFilePath));
                String videoGpsHttpPath = "http://192.168.169.1" + gps_path;
                fileInfo.setVideoGpsFileName(videoGpsName);
                fileInfo.setVideoGpsHttpPath(videoGpsHttpPath);
                fileInfo.setVideoGpsLocalPath(getLocalDir(cameraTag, fileTypeTag, storageTag) + "/" +
                        fileInfo.getVideoGpsFileName());
            }

            // ADAS data is attached only when a non-empty path is given and the file URL mentions
            // neither tlp nor GAP.
            if (adas_path != null && !adas_path.equals("") && !httpFilePath.contains("tlp") && !httpFilePath.contains("GAP")) {
                String videoAdasName = getAdasFileName(FileUtils.getFileName(httpFilePath));
                String videoAdasHttpPath = "http://192.168.169.1" + adas_path;
                fileInfo.setVideoAdasFileName(videoAdasName);
                fileInfo.setVideoAdasHttpPath(videoAdasHttpPath);
                fileInfo.setVideoAdasLocalPath(getLocalDir(cameraTag, fileTypeTag, storageTag) + "/" +
                        fileInfo.getVideoAdasFileName());
                LogWriteFile.write(TAG, "解析出ADAS文件:" + fileInfo.getVideoAdasFileName() + " " + fileInfo.getVideoAdasHttpPath() + " " + fileInfo.getVideoAdasLocalPath(), "logAdas.txt");
            } else {
                LogWriteFile.write(TAG, "未包含ADAS路径信息:" + fileObj, "logAdas.txt");
            }
            // The size field is multiplied by 1024, so "2" becomes 2048. getFileList drops items
            // whose size is below 1.
            fileInfo.setFileSize(size * 1024);
            fileInfo.setStartTime(DateUtils.longToString(createtime, null));
            fileInfo.setStartTimeStamp(createtime);
            fileInfo.setFileName(fileName);
            fileInfo.setEndTimeStamp(nameToTime);
            fileInfo.setThmPath(thumbnailUrl);
            fileInfo.setFileHttpPath(httpFilePath);
            fileInfo.setFileLocalPath(getLocalDir(cameraTag, fileTypeTag, storageTag) + "/" +
                    fileInfo.getFileName());
            fileInfo.setFileName(fileName);
            if (fileName != null) {
                // Type 2 entries are marked for transcoding. The target is the local path with the
                // suffix from FileUtils replaced by .mp4, the name getLocalPath looks for first.
                if (filetype == 2) {

                    String suffix = FileUtils.getFileSuffix(fileName);
                    fileInfo.setNeedTranscoding(true);
                    fileInfo.setTranscodePath(fileInfo.getFileLocalPath().replace(suffix, ".mp4"));
                }
            }
            LogHelper.d(TAG, "fileInfo " + fileInfo.toString());
        } catch (JSONException e) {
            LogHelper.e(TAG, "fileItemFormat " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        fileInfoList.put(fileInfo.getFileHttpPath(), fileInfo);
        return fileInfo;
    }

    private boolean resultIsSuccess(String resultContent) {
        // True only for a JSON body whose result field is 0. An empty body, a body that is not
        // JSON and a missing result all count as failure.
        if (TextUtils.isEmpty(resultContent)) {
            return false;
        }
        int code = -1;
        try {
            JSONObject jsonObject = new JSONObject(resultContent);
            code = jsonObject.getInt("result");
        } catch (JSONException e) {
            LogHelper.e(TAG, "获取时长异常 resultContent " + resultContent + " \n" + e.getLocalizedMessage());
            e.printStackTrace();
        }
        return code == 0;
    }

    private JSONObject getInfoForResult(String resultContent) {
        // Returns the info object, or null when the body is empty, is not JSON or has no info.
        if (TextUtils.isEmpty(resultContent)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(resultContent);
            return jsonObject.getJSONObject("info");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public boolean socketDataIsGps(String msg) {
        if (msg == null) {
            return false;
        }
        return msg.contains("msgid") && msg.contains("gps");
    }

    @Override
    public boolean socketDataIsGpsRssi(String msg) {
        if (msg == null) {
            return false;
        }
        return msg.contains("msgid") && msg.contains("staellite") && !msg.contains("glonass_staellite");
    }

    @Override
    public boolean socketDataIsGpsRssi2(String msg) {
        if (msg == null) {
            return false;
        }
        return msg.contains("msgid") && msg.contains("glonass_staellite");
    }

    @Override
    public boolean socketDataIsAdas(String msg) {
        if (msg == null) {
            return false;
        }
        return msg.contains("msgid") && msg.contains("adas_result");
    }

    @Override
    public EeasytechAdasBean socketDataToAdasBean(String msg) {
        return EeasytechUtil.dataToAdasBean(msg);
    }

    @Override
    public DevGpsBean socketDataToBean(String msg) {
        JSONObject info;
        if (msg == null || msg.equals("")) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(msg);
            jsonObject.getString("msgid");
            info = jsonObject.getJSONObject("info");
            return MstarDevUtil.socketDataToBean(info.getString("value"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<DevGpsBean> fileToDataToBeanList(Context con, String txt) {
        List<DevGpsBean> list = null;
        String txtToData = Utils.readTxt(txt);
        if (TextUtils.isEmpty(txtToData)) {
            Log.e(TAG, "没有从txt里读到gps");
            return null;
        }
        LogHelper.d(TAG, " txtContent " + txtToData);
        String[] split = txtToData.split("\n");
        // split drops trailing empty strings, so text made only of newlines, such as "\n\n", gives
        // length 0 and ends here.
        if (split.length < 1) {
            Log.e(TAG, "分割txt里的数据失败 " + txtToData);
            return null;
        }

        LogHelper.d(TAG, " txtContent 分割出了 " + split.length);

        list = new ArrayList<>();

        for (int i = 0; i < split.length; i++) {
            String gpsPart = split[i];
            DevGpsBean devGpsBean = MstarDevUtil.socketDataToBean(gpsPart);
            if (devGpsBean != null) {
                LatLng latLng = GaudUtils
                        .toGaudLatLng(con, devGpsBean.getLatitude(), devGpsBean.getLongitude());
                devGpsBean.setLongitude(latLng.longitude);
                devGpsBean.setLatitude(latLng.latitude);
                list.add(devGpsBean);
            }
        }
        return list;
    }

    @Override
    public List<EeasytechAdasBean> fileToAdasBeanList(Context con, String txt) {
        List<EeasytechAdasBean> list = null;
        String txtToData = Utils.readTxt(txt);
        if (TextUtils.isEmpty(txtToData)) {
            LogWriteFile.write(TAG, "没有从txt里读到adas", "logAdas.txt");
            return null;
        }
        LogHelper.d(TAG, " txtContent " + txtToData);
        String[] split = txtToData.split("\n");
        if (split.length < 1) {
            LogWriteFile.write(TAG, "分割txt里的数据失败 " + txtToData, "logAdas.txt");
            return null;
        }
        LogHelper.d(TAG, " txtContent 分割出了 " + split.length);
        list = new ArrayList<>();
        for (int i = 0; i < split.length; i++) {
            String adasPart = split[i];
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("msgid", "");
                jsonObject.put("time", System.currentTimeMillis() / 1000);
                jsonObject.put("info", new JSONArray(adasPart));
            } catch (JSONException e) {
                return null;
            }
            EeasytechAdasBean easytechAdasBean = EeasytechUtil.dataToAdasBean(jsonObject.toString());
            if (easytechAdasBean != null) {
                list.add(easytechAdasBean);
            }
        }
        return list;
    }


    @Override
    public boolean loadLog(String fileUrl) {
        return false;
    }


    @Override
    public boolean isShowLoadLogUI() {
        return false;
    }

    //获取Gps或Adas文件名
    @Override
    public String getGpsFileName(String videoFileName) {
        // Rebuilds the device attributes from saved preferences when none were read yet, so is230
        // can still choose the naming. is230 devices use the first 20 characters plus "g.TXT",
        // others the first 14 plus ".TXT"; shorter names throw.
        if (mDeviceAttr == null) {
            mDeviceAttr = new DeviceAttr();
            mDeviceAttr.setVersionPackageName(SharedPreferencesUtil.getLocalDevPackageName(mContext));
            mDeviceAttr.setVersionName(SharedPreferencesUtil.getLocalDevVersion(mContext));
            mDeviceAttr.setVersionCode(SharedPreferencesUtil.getLocalDevVersionCode(mContext));
            mDeviceAttr.setModel(SharedPreferencesUtil.getLocalDevModel(mContext));
        }
        if (EeasytechUtil.is230(mDeviceAttr, mContext)) {
            return videoFileName.substring(0, 20) + "g.TXT";
        }
        return videoFileName.substring(0, 14) + ".TXT";
    }

    @Override
    public String getAdasFileName(String videoFileName) {
        if (EeasytechUtil.is230(mDeviceAttr, mContext)) {
            return "ADAS_" + videoFileName.substring(0, 20) + "a.TXT";
        }
        return "ADAS_" + videoFileName.substring(0, 14) + ".TXT";
    }

    private void downloadGpsData(String[] downloadGpsDatas) {
        for (String downloadGpsData : downloadGpsDatas) {
            String localPath = null;
            String localPathUrl = null;
            if (!TextUtils.isEmpty(localPath)) {
                File file = new File(localPath);
                if (file.exists()) {
                    continue;
                }
            }
            if (TextUtils.isEmpty(downloadGpsData) || TextUtils.isEmpty(localPathUrl)) {
                continue;
            }
            FileUtils.downLoadFile(downloadGpsData, localPathUrl, null, 3000);
        }
    }

    private String getSetItemParameter(String param) {
        // Refetches the full snapshot when none exists or it was marked stale, then scans info for
        // the entry whose name equals param. The raw value is stored in the matching capability,
        // and the text returned goes through EeasytechUtil.getTranslateEntrie. A missing snapshot,
        // a non-zero result or an absent name gives null, which sends getParameter to its
        // single-value request.
        LogHelper.d(TAG, "获取设置项 " + param + " 的值");
        if (setItemCommParameterXml == null || isNeedResrefhParameter) {
            LogHelper.d(TAG, "重新获取设置的值");
            getParameterAll(null);
        } else {
            LogHelper.d(TAG, "不需要重新获取 " + param);
        }
        if (setItemCommParameterXml == null) {
            LogHelper.e(TAG, "setItemCommParameterXml == null");
            return null;
        }
        try {
            int result = setItemCommParameterXml.getInt("result");
            if (result != 0) {
                LogHelper.e(TAG, "setItemCommParameterXml result != 0   " + result);
                return null;
            }
            JSONArray infoArray = setItemCommParameterXml.getJSONArray("info");
            for (int i = 0; i < infoArray.length(); i++) {
                JSONObject jsonObject = infoArray.getJSONObject(i);
                String name = jsonObject.getString("name");
                if (name.equals(param)) {
                    String value = infoArray.getJSONObject(i).getString("value");
                    LogHelper.d(TAG, " cmd " + param + " 得到值 " + value);
                    String valueNote = value;
                    CommCapability commCapability = commCapabilityManager.getCommCapability(param);
                    if (commCapability != null) {
                        commCapability.setValue(value);
                    }
                    return EeasytechUtil.getTranslateEntrie(null, value, mContext, valueNote);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getLocalDir(String cameraTag, String fileTypeTag, String storageTag) {
        LogHelper.d(TAG, "获取本地路径 " + cameraTag + " fileTypeTag " + fileTypeTag + " storageTag " + storageTag);
        boolean isSdExit;
        String sdcardString = Environment.MEDIA_MOUNTED;
        isSdExit = Environment.getExternalStorageState().equals(sdcardString);
        if (isSdExit) {
            File path = mContext.getFilesDir();
            StringBuilder builder = new StringBuilder();
            builder.append(path.getAbsolutePath()).append("/")
                    .append(mContext.getString(GlobalOem.oem.getNotificaionName()))
                    .append("/download/eeasytech/")
                    .append(SharedPreferencesUtil.getLocalDevSSID(mContext))
                    .append("/").append(cameraTag).append("/").append(storageTag).
                    append("/").append(fileTypeTag);
            LogHelper.d(TAG, "获取本地路径 " + builder.toString());
            return builder.toString();
        }
        return null;
    }

    //按结束时间从新到旧排序
    public final class ComparatorFileList implements Comparator<FileItem> {
        @Override
        public int compare(FileItem item, FileItem item1) {
            long endTimeStamp = item.getEndTimeStamp();
            return Long.compare(item1.getEndTimeStamp(), endTimeStamp);
        }
    }
}
