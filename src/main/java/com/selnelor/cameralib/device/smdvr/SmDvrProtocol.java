/*
 * Controls a networked dash camera through HTTP GET requests to one fixed host, where each request
 * carries a numeric "cmd" query and the reply is JSON whose "status" is 0 on success. Settings are
 * read with cmd 302, their options with cmd 304, and written with cmd 301. itemValueToNoteName and
 * itemNoteNameToValue translate between device values and localized labels, and the matching
 * CommCapability held by SmCapabilityManager is updated in place. Recording listings go through
 * getFileList: tags become device folder codes, the list is fetched, filtered to one channel,
 * sorted, and cached per tag in playBackCache, while fileInfoList indexes each parsed item by URL
 * for getFileInfoForCache. deviceType, learned in getDeviceAttr or set directly, selects single-
 * or dual-camera behaviour in the tag, stream and cache-key methods, and mSdInfo keeps the last SD
 * reading for getSdprompt and getFileList. Several interface methods return fixed values without
 * contacting the device.
 */
package com.selnelor.cameralib.device.smdvr;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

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
import com.selnelor.cameralib.oem.GlobalOem;
import com.selnelor.cameralib.utils.DateUtils;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.Utility;
import com.selnelor.cameralib.utils.net.HttpProxy;
import com.selnelor.cameralib.utils.net.HttpResult;
import com.prirolix.base.R;
import com.prirolix.base.utils.Common;
import com.prirolix.mapoper.Bean.DevGpsBean;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in instance fields, so every call on one instance reads and updates the same caches,
 * SD reading and device type.
 */
public class SmDvrProtocol implements IDeviceProtocol {

    private Context mContext;
    /**
     * Supplies the CommCapability object for each setting key; getCapability, getParameter and
     * setParameter change the objects it hands out, so the settings screen sees the latest entries
     * and values through getSetItemList.
     */
    private SmCapabilityManager commCapabilityManager;
    private String TAG = "SmDvrProtocol";
    private DeviceAttr mDeviceAttr;

    /**
     * Folder codes the device uses as the "type" of a listing (cmd 201) or deletion (cmd 202); the
     * plain codes hold the first channel (ch0) and the "_after" codes the second (ch1).
     */
    private static final String DEVICE_DIR_NOR_AFTER = "0_after";
    private static final String DEVICE_DIR_LOCK_AFTER = "1_after";
    private static final String DEVICE_DIR_PHOTO_AFTER = "3_after";
    private static final String DEVICE_DIR_NOR = "0";
    private static final String DEVICE_DIR_LOCK = "1";
    private static final String DEVICE_DIR_PHOTO = "3";
    private static final String DEVICE_DIR_LIST_AFTER = "0_after,1_after,3_after";
    private static final String DEVICE_DIR_LIST = "0,1,3";

    /**
     * App-side SD states stored in SdInfo; getSdState translates the device's own numbering into
     * these, and getSdprompt and getFileList read them back.
     */
    private static final int SD_STATE_NONE = 0;
    private static final int SD_STATE_OK = 1;
    private static final int SD_STATE_ERROR = 2;
    private static final int SD_STATE_FULL = 3;

    /**
     * Substring of the "factory" field that getDeviceAttr looks for to mark a two-camera unit.
     */
    public static final String DOUBLE_CAMERA_LOGO = "dual";//双目

    /**
     * Keyed by full HTTP URL and filled by jsonToFileItem; getFileList clears it before each
     * device request, so only items from the latest fetch can be found through getFileInfoForCache
     * or getFileInfo.
     */
    private Map<String, FileItem> fileInfoList = new HashMap<String, FileItem>();
    /**
     * Keyed by getCacheKey; each value is a copy, so callers changing their own list do not alter
     * the cache. A successful deleteFile clears every entry.
     */
    private Map<String, List<FileItem>> playBackCache = new HashMap<String, List<FileItem>>();

    /**
     * Any value other than 0 or 1 makes getRtsps and getCameraTag return empty lists.
     */
    private int deviceType = 0; // 设备类型 0 是单目 1 是双目
    /**
     * Created on the first getSdState call and reused afterwards, so getSdprompt may report an
     * older reading.
     */
    private SdInfo mSdInfo;
    private ArrayList<CommCapability> defultSetItemList = null;


    /**
     * Only stores the context and builds the capability manager; nothing is requested from the
     * device until a method is called.
     */
    public SmDvrProtocol(Context context) {
        mContext = context;
        commCapabilityManager = new SmCapabilityManager(mContext) ;
    }

    @Override
    public int getSdState(String ip, SdInfo sdInfo) {
        if (mSdInfo == null) {
            mSdInfo = new SdInfo();
        }
        LogHelper.d(TAG, "获取SD卡信息");
        HttpResult result = HttpProxy.doHttpGetForContent("http://192.168.201.1/?cmd=106");
        int state = -1;
        if (result.statusCode == 200) {
            // Clearing first means a reply that fails to parse still leaves a cleared reading, and
            // that cleared reading is what gets copied out below.
            mSdInfo.clear();
            try {
                JSONObject jsonObject = new JSONObject(result.content);
                state = jsonObject.getInt("status");
                // Device codes map as 0 → error, 1 → none, 2 → full, 3 → ok; other codes leave the
                // cleared state. A non-zero status is recorded as full, so getSdprompt then
                // returns the formatting prompt.
                if (state == 0) {
                    state = jsonObject.getInt("value");
                    switch (state) {
                        case 0:
                            mSdInfo.setSdState(SD_STATE_ERROR);
                            break;
                        case 1:
                            mSdInfo.setSdState(SD_STATE_NONE);
                            break;
                        case 2:
                            mSdInfo.setSdState(SD_STATE_FULL);
                            break;
                        case 3:
                            mSdInfo.setSdState(SD_STATE_OK);
                            break;
                    }
                } else {
                    mSdInfo.setSdState(SD_STATE_FULL);
                }
            } catch (JSONException e) {

            }
            // Runs only after an HTTP 200; on any other status sdInfo is untouched and mSdInfo
            // keeps its previous reading.
            mSdInfo.copy(sdInfo);
        }
        return 0;
    }

    @Override
    public String getSdprompt(String ip) {
        if (mSdInfo == null) {
            getSdState(ip, null);
        }
        String sdprompt = null;
        if(mSdInfo != null){
            switch (mSdInfo.getSdState()) {
                case SD_STATE_NONE:
                    break;
                case SD_STATE_OK:
                    break;
                case SD_STATE_ERROR:
                    sdprompt = "SDPROMPT_ERROR_PLUG";
                    break;
                case SD_STATE_FULL:
                    sdprompt = "SDPROMPT_NEED_FORMAT";
                    break;
            }
        }
        return sdprompt;
    }

    @Override
    public String getEmmcSdPrompt(String ip) {
        return null;
    }

    @Override
    public int getEmmcSdState(String ip, SdInfo sdInfo) {
        return 0;
    }

    @Override
    public int getDeviceAttr(String ip, DeviceAttr deviceAttr) {
        if (deviceAttr == null) {
            return -1;
        }
        HttpResult result = HttpProxy.doHttpGetForContent("http://192.168.201.1/?cmd=305");
        int state = -1;
        if (result.statusCode == 200) {
            try {
                JSONObject jsonObject = new JSONObject(result.content);
                String device = jsonObject.getString("deviceid");
                String fireware = jsonObject.getString("version");
                String factory = jsonObject.getString("factory");
                String cpu  = jsonObject.getString("cpu");
                String solution = jsonObject.getString("solution");
                state = jsonObject.getInt("status");

                deviceAttr.setVersionName(fireware);
                // A device id that is not a plain integer is stored as version code 0.
                int stateInt = 0;
                try {
                    stateInt = Integer.parseInt(device);
                }catch (Exception e){}
                deviceAttr.setVersionCode(stateInt);
                deviceAttr.setVersionPackageName(factory);
                // A factory string containing "dual" sets deviceType to 1 and any other to 0, and
                // the choice is saved in shared preferences as well as the field.
                if (factory.contains(DOUBLE_CAMERA_LOGO)) {
                    deviceType = 1;
                } else {
                    deviceType = 0;
                }
                SharedPreferencesUtil.setDeviceType(mContext, deviceType);
                LogHelper.d(TAG, "固件版本" + result.content);
            } catch (JSONException e) {

            }
            // Kept for getCapabilityAll, which passes it to the capability manager; it is set on
            // every HTTP 200 even if parsing failed.
            mDeviceAttr = deviceAttr;
        }
        return result.statusCode == 200 ? 0: -1;
    }

    @Override
    public int setSystemTime(String ip, GregorianCalendar calendar) {
        if (calendar == null) {
            return -1;
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        String date = "" + year + "-" + (month < 10 ? "0" + month : month + "") + "-" + (day < 10 ? "0" + day : day + "") + "$";
        String time = (hour < 10 ? "0" + hour : hour + "") + ":" + (minute < 10 ? "0" + minute : minute + "") + ":" + (second < 10 ? "0" + second : second + "");
        String timeStr = date + time;
        LogHelper.d(TAG, "同步时间 "+timeStr);
        HttpResult result = HttpProxy.doHttpGetForContent(String.format("http://192.168.201.1/?cmd=306&param=%s", timeStr));
        int state = -1;
        if (result.statusCode == 200) {
            try {
                JSONObject jsonObject = new JSONObject(result.content);
                // Passes the device's own status through, so a non-zero device code reaches the
                // caller unchanged; an unparseable 200 reply falls through to 0 and a non-200
                // reply to -1.
                return jsonObject.getInt("status");
            } catch (JSONException e) {

            }
        }
        return result.statusCode == 200 ? 0: -1;
    }

    @Override
    public int setSystemTimeHHMMSS(String ip, GregorianCalendar calendar) {
        return -1;
    }

    @Override
    public int setSystemTimeYYYYMMDD(String ip, GregorianCalendar calendar) {
        return -1;
    }

    @Override
    public void restoreFactorySettings(String ip) {
        HttpResult result = HttpProxy.doHttpGetForContent("http://192.168.201.1/?cmd=309");
        int state = -1;
        if (result.statusCode == 200) {
            try {
                JSONObject jsonObject = new JSONObject(result.content);
                state = jsonObject.getInt("status");
            } catch (JSONException e) {

            }
        }
    }

    /**
     * The name and password are URL-encoded and joined with ":", so a colon in either still
     * changes what the device receives.
     */
    @Override
    public int setWifiNameOrPwd(String ip, String ssid, String wifiPwd) {
        LogHelper.d(TAG, "修改WIFI密码 ssid "+ssid);
        // Uri.encode percent-encodes every character outside the unreserved set, including any ':'
        // inside the name or password, so the literal ':' between the two parts is the only
        // unencoded colon in the value.
        HttpResult result = HttpProxy.doHttpGetForContent(String.format("http://192.168.201.1/?cmd=301&param=network_ap&value=%s:%s", Uri.encode(ssid), Uri.encode(wifiPwd)));
        int state = -1;
        if (result.statusCode == 200) {
            try {
                JSONObject jsonObject = new JSONObject(result.content);
                state = jsonObject.getInt("status");
                // Returns 0 only when the device reports status 0; a non-zero status, an
                // unparseable reply and a non-200 reply all give -1.
                return state == 0?0:-1;
            } catch (JSONException e) {

            }
        }
        return -1;
    }

    @Override
    public String getCamNum(String ip) {
        if (deviceType == 1) {
            return "2";
        }
        return "1";
    }

    @Override
    public int getLiveCamId(String ip) {
        Common.Result result = new Common.Result();
        HttpResult response = HttpProxy.doHttpGetForContent("http://192.168.201.1/?cmd=556");
        int state = -1;
        if (response.statusCode == 200) {
            result.returnCode = 0;
            result.errorCode = 0;
            try {
                JSONObject json = new JSONObject(response.content);
                int status = json.getInt("status");
                if (status == 0) {
                    int chn = json.getInt("value");
                    return chn;
                }
            } catch (JSONException e) {
            }
            return 0;
        } else if (response.statusCode == -1) {
            result.returnCode = -1;
        }
        return 0;

    }

    @Override
    public int setCheckConnect(String ip, String cmd) {
        return 0;
    }

    @Override
    public void reconnectWfi() {

    }

    @Override
    public int getWifi(String ip, Map<String, String> wifiList) {
        return 0;
    }

    @Override
    public int setWifiName(String ip, String SSID) {
        return 0;
    }

    @Override
    public int setWifiPwd(String ip, String WIFIPWD) {
        return 0;
    }

    @Override
    public int registerClient(String ip, String rtspUrl) {
        return 0;
    }

    @Override
    public int unregisterClient(String ip, String ID) {
        return 0;
    }

    @Override
    public int getWorkState(String ip, Map<String, String> workState) {
        LogHelper.d(TAG, "获取工作模式 1 是未录像");
        if (workState == null) {
            return -1;
        }
        int state = -1;
        HttpResult result = HttpProxy.doHttpGetForContent("http://192.168.201.1/?cmd=103");
        if (result.statusCode == 200) {
            try {
                JSONObject jsonObject = new JSONObject(result.content);
                int value = jsonObject.getInt("value");
                state = jsonObject.getInt("status");
                workState.put("workmode", "NORM_REC");
                workState.put("emrrecord", "false");
                workState.put("running", value == 0?"true":"false");
            } catch (JSONException e) {

            }
        }
        return result.statusCode == 200 ? 0: -1;
    }

    @Override
    public CommCapability getCapability(String ip, String cmd, String itemName) {
        LogHelper.d(TAG, "获取参数的选项 "+itemName);
        if (itemName == null) {
            return null;
        }
        CommCapability capability2 = commCapabilityManager.getCommCapability(itemName);

        HttpResult result = HttpProxy.doHttpGetForContent(String.format("http://192.168.201.1/?cmd=304&param=%s", itemName));
        int state = -1;
        if (result.statusCode == 200) {
            try {
                JSONObject jsonObject = new JSONObject(result.content);
                state = jsonObject.getInt("status");
                if (state == 0) {
                    JSONArray optionsArray = jsonObject.getJSONArray("options");
                    StringBuilder capability = new StringBuilder("");
                    StringBuilder capabilityNote= new StringBuilder("");
                    if (optionsArray.length() > 0) {
                        for (int index = 0; index < optionsArray.length(); index++) {
                            String item = optionsArray.getString(index);
                            // Scanning stops at the first "720P@25" option, so it and every later
                            // option are left out; options ["1080P@25", "720P@25"] yield just
                            // "1080P@25" and its label.
                            if (item.equals("720P@25")) {
                                break;
                            }
                            String note = itemValueToNoteName(itemName, item);
                            // The first kept option is appended without a comma. When the very
                            // first option is "720P@25", both strings stay empty and split gives a
                            // one-element array holding an empty string.
                            if (index == 0) {
                                capabilityNote.append(note);
                                capability.append(item);
                            } else {
                                capabilityNote.append(",");
                                capabilityNote.append(note);

                                capability.append(",");
                                capability.append(item);
                            }

                        }
                    }
                    String sCapability = capability.toString();
                    String sCapabilityNote = capabilityNote.toString();

                    LogHelper.d(TAG, "获取某个参数的选项 key "+itemName+"\ncapability "+sCapability+"\ncapabilityNote "+sCapabilityNote+"\n");
                    if (capability2 != null) {
                        if (sCapabilityNote != null) {
                            capability2.setEntries(sCapabilityNote.split(","));
                        }
                        if (sCapability != null) {
                            capability2.setEntryValues(sCapability.split(","));
                        }
                    }
                    // May return null even on success when the manager holds no capability for
                    // itemName; the entries and values are set only on the object the manager
                    // already holds.
                    return capability2;
                }
            } catch (JSONException e) {
            }
        }
        return null;
    }

    @Override
    public String getCapabilityAll(String ip) {
        commCapabilityManager.setData(null, mDeviceAttr);
        return null;
    }

    @Override
    public String getParameterAll(String ip) {
        return null;
    }

    @Override
    public int setWifi(String ip, String ssid, String psw) {
        return setWifiNameOrPwd(ip, ssid, psw);
    }

    @Override
    public String getParameter(String ip, String cmd, String itemName) {
        LogHelper.d(TAG, "获取参数的值 "+itemName);
        if (itemName == null) {
            return null;
        }
        HttpResult result = HttpProxy.doHttpGetForContent(String.format("http://192.168.201.1/?cmd=302&param=%s", itemName));
        int state = -1;
        if (result.statusCode == 200) {
            try {
                JSONObject jsonObject = new JSONObject(result.content);
                state = jsonObject.getInt("status");
                if (state == 0) {
                    String item = jsonObject.getString("value");
                    String newItemName = itemValueToNoteName(itemName, item);
                    CommCapability capability = commCapabilityManager.getCommCapability(itemName);
                    if (capability != null) {
                        capability.setValue(item);
                        capability.setNoteValue(newItemName);
                        LogWriteFile.write(TAG, "获取设置项的值" +
                                "\n" + capability.getTitle() + "\nkey "+itemName+"\nvalue "+item+"\nvalueNote "+newItemName+"\n","logSettings.txt");
                    }
                    return newItemName;
                }
            } catch (JSONException e) {
            }
        }
        return null;
    }

    @Override
    public int setParameter(String ip, String cmd, String itemName, String itemValue) {
        String noteValue = itemNoteNameToValue(itemName, itemValue) ;
        String itemValueNew = itemValue;

        String url = String.format("http://192.168.201.1/?cmd=301&param=%s&value=%s", itemName, itemValueNew);

        LogHelper.d(TAG, "设置值 key:"+itemName+" value:"+itemValue);
        HttpResult result = HttpProxy.doHttpGetForContent(url);
        int state = -1;
        if (result.statusCode == 200) {
            try {
                JSONObject jsonObject = new JSONObject(result.content);
                state = jsonObject.getInt("status");
                if (state == 0) {
                    LogWriteFile.write(TAG, "设置 key "+itemName+" value "+itemValue+" noteValue "+noteValue+" 成功 "
                            ,"logSettings.txt");

                    CommCapability capability = commCapabilityManager.getCommCapability(itemName);
                    if (capability != null) {
                        capability.setNoteValue(noteValue);
                        capability.setValue(itemValue);
                    }
                    // The capability is updated only after the device confirms status 0, so a
                    // rejected write leaves the previous value showing.
                    return 0;
                }
            } catch (JSONException e) {
            }
        }
        LogHelper.d(TAG, "设置值 失败 key "+itemName+" value "+itemValue);

        return -1;
    }

    @Override
    public Common.Result recordCommandStartOrStop(String ip, String onOrOff) {
        Common.Result result = new Common.Result();
        LogHelper.d(TAG, "录像开关 "+onOrOff);
        onOrOff = onOrOff.equals("stop") ? "102" : "101";
        // %S upper-cases its argument, which leaves these digit strings unchanged.
        HttpResult response = HttpProxy.doHttpGetForContent(String.format("http://192.168.201.1/?cmd=%S", onOrOff));
        if (response.statusCode == 200) {
            result.returnCode = 0;
            LogHelper.d(TAG, "result  "+response.content);
        } else{
            result.returnCode = -1;
        }
        return result;
    }

    @Override
    public Common.Result snapCommand(String ip) {
        Common.Result result = new Common.Result();
        HttpResult response = HttpProxy.doHttpGetForContent("http://192.168.201.1/?cmd=105");
        int state = -1;
        if (response.statusCode == 200) {
            result.returnCode = 0;
            result.errorCode = 0;
        } else{
            result.returnCode = -1;
        }
        return result;
    }


    @Override
    public int formatSdCard(String ip) {
        HttpResult response = HttpProxy.doHttpGetForContent("http://192.168.201.1/?cmd=308");
        int state = -1;
        if (response.statusCode == 200) {
            try {
                JSONObject jsonObject = new JSONObject(response.content);
                state = jsonObject.getInt("status");
                return state == 0?0:-1;
            } catch (JSONException e) {

            }
            return 0;
        }
        return -1;
    }

    @Override
    public Boolean getTimeOsd(String ip) {
        return null;
    }

    @Override
    public int setTimeOsd(String ip, String timeOsd) {
        return 0;
    }

    @Override
    public Boolean getOsdState(String ip, String cameraTag) {
        return null;
    }

    @Override
    public int setOsdState(String ip, String value) {
        return 0;
    }

    @Override
    public Boolean getMirrorFlip() {
        HttpResult response = HttpProxy.doHttpGetForContent("http://192.168.201.1/?cmd=302&param=upsidedown");
        boolean isOpen = false;
        if (response.statusCode == 200) {
            try {
                JSONObject jsonObject = new JSONObject(response.content);
                int status = jsonObject.getInt("status");
                if (status == 0) {
                    if (jsonObject.getString("value").equals("on")) {
                        isOpen = true;
                    }
                }
            } catch (JSONException e) {
            }
        }
        return isOpen;
    }

    @Override
    public int setMirrorFlip(String value) {
        return setParameter(null, null, "upsidedown", value);
    }

    @Override
    public Boolean getFlipState(String ip, String cameraTag) {
        return null;
    }

    @Override
    public int setFlipState(String ip, String value) {
        return 0;
    }

    @Override
    public Boolean getLdcState(String ip, String cameraTag) {
        return null;
    }

    @Override
    public int setLdcState(String ip, String value) {
        return 0;
    }

    @Override
    public Boolean getAudioEncode(String ip) {
        LogHelper.d(TAG, "获取音频开关");
        HttpResult result = HttpProxy.doHttpGetForContent(String.format("http://192.168.201.1/?cmd=302&param=%s", "audio_on"));
        if (result.statusCode == 200) {
            try {
                JSONObject jsonObject = new JSONObject(result.content);
                int status = jsonObject.getInt("status");
                String value = jsonObject.getString("value");
                if (status == 0) {
                    if (value.equals("on")) {
                        return true;
                    }
                }
            } catch (JSONException e) {
            }
        }
        return false;
    }

    @Override
    public int setAudioEncode(String ip, String value ) {
        return setParameter(null,null,"audio_on",value);
    }

    @Override
    public String getThmUrl(String videoUrl, boolean fullSize) {
         String thmN = videoUrl.substring(0,videoUrl.length() - ".MP4".length()) + ".JPG".toLowerCase();
         if (!fullSize) {
           return thmN.replace("/3/ch0","/JPEG/ch0").replace("/0/ch0","/DCIM/ch0").replace("/1/ch0","/LOCK/ch0");
         }
        return thmN;
    }

    @Override
    public String getLocalPath(String fileUrl) {
        LogHelper.d(TAG, "LocalPath 获取本地路径 "+fileUrl);
        String filePath = fileUrl.replace("/JPEG/ch0", "/3/ch0").replace("/DCIM/ch0", "/0/ch0").replace("/LOCK/ch0", "/1/ch0").replace("/JPEG/ch1", "/3_after/ch1").replace("/DCIM/ch1", "/0_after/ch1").replace("/LOCK/ch1", "/1_after/ch1");
        String fileName = Utility.getFileName(filePath);
        String localPath = GlobalData.localDataPath + File.separator + getDownloadDir() + File.separator + fileName;
        LogHelper.d(TAG, " LocalPath  "+localPath);
        if (new File(localPath).exists()) {
            LogHelper.d(TAG, "已下载 "+localPath);
            return localPath;
        }
        return fileUrl;
    }

    @Override
    public String getDownloadPath(String ip) {
        return "http://192.168.201.1";
    }

    @Override
    public boolean isVideoThmUrl(String thumbNailUrl) {
        if (!thumbNailUrl.endsWith(".MP4") && !thumbNailUrl.endsWith(".MP4".toLowerCase()) &&
                !thumbNailUrl.endsWith(".LRV") &&
                !thumbNailUrl.endsWith(".MOV") && !thumbNailUrl.endsWith(".MOV".toLowerCase())
                ) {
            return true;
        }
        return false;
    }

    @Override
    public int getFileInfo(String ip, String fileUrl, FileItem fileItem) {
        FileItem fileItem2 = getFileInfoForCache(fileUrl);
        fileItem2.copy(fileItem);
        return 0;
    }

    @Override
    public int getDirFileCount(String ip, String cameraTag, String fileTypeTag, String dirName) {
        return 1;
    }

    @Override
    public int getDirFileCount(String ip, String dirName) {
        LogHelper.d(TAG, "获取指定目录文件数量 directory" + dirName);
        return 1;
    }

    @Override
    public FileItem getFileInfoForCache(String fileUrl) {
        LogHelper.d(TAG, "从缓存获取文件信息 " + fileUrl);
        return fileInfoList.get(fileUrl);
    }

    /**
     * Reads a timestamp from a fixed position in the file name. It returns 0 for null, for names
     * shorter than 20 characters, and for text that does not parse. The characters at positions 4
     * through 17 are parsed with the pattern "yyyyMMddHHmmss".
     */
    @Override
    public long nameToTime(String VideoName) {
        LogHelper.d("112244", "转时间之前:"+VideoName);
        if (VideoName == null || VideoName.length() < 20) {
            return 0;
        }
        // SimpleDateFormat is lenient by default, so out-of-range fields such as a month of 13
        // roll into the next year instead of failing. Parsing uses the phone's default time zone,
        // so the returned epoch value shifts with it.
        VideoName = VideoName.substring(4, 18);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = null;
        try {
            date = simpleDateFormat.parse(VideoName);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
        long time = date.getTime();
        LogHelper.d("112244", "转时间之后:"+DateUtils.longToString(time, null));
        return time;
    }

    @Override
    public String pathToDir(String thumbNailUrl) {
        if (TextUtils.isEmpty(thumbNailUrl)) {
            return null;
        }
        // Any "/ch0" in the URL selects the first-channel code, so ".../LOCK/ch0name.jpg" gives
        // "1/" and ".../LOCK/ch1name.jpg" gives "1_after/".
        boolean isCamId1 = thumbNailUrl.contains("/ch0");

        String dir = thumbNailUrl.substring("http://192.168.201.1/".length(), thumbNailUrl.indexOf("/ch")+1);
        LogHelper.d("pathToDir ", " dir1 "+dir);
        switch (dir) {
            case "DCIM/":
                dir = (isCamId1 ? DEVICE_DIR_NOR: DEVICE_DIR_NOR_AFTER) + "/";
                break;
            case "JPEG/":
                dir = (isCamId1 ? DEVICE_DIR_PHOTO: DEVICE_DIR_PHOTO_AFTER) + "/";
                break;
            case "LOCK/":
                dir = (isCamId1 ? DEVICE_DIR_LOCK: DEVICE_DIR_LOCK_AFTER) + "/";
                break;
        }
        LogHelper.d("pathToDir ", " dir2 "+dir);
        return dir;
    }

    @Override
    public String getWorkMode(String ip) {
        return null;
    }

    @Override
    public int setWorkMode(String ip, String value) {
        return -1;
    }

    @Override
    public String getcamchnl(String ip,int enext) {
        Common.Result result = new Common.Result();
        HttpResult response = HttpProxy.doHttpGetForContent("http://192.168.201.1/?cmd=556");
        int state = -1;
        if (response.statusCode == 200) {
            result.returnCode = 0;
            result.errorCode = 0;
            try {
                JSONObject json = new JSONObject(response.content);
                int status = json.getInt("status");
                if (status == 0) {
                    int chn = json.getInt("value");
                    switch (chn) {
                        case 0:
                            return "1";
                        case 1:
                            return "2";
                        default:
                            return null;
                    }
                }
            } catch (JSONException e) {
            }
            return null;
        } else if (response.statusCode == -1) {
            result.returnCode = -1;
        }
        return null;
    }

    @Override
    public boolean socketDataIsGps(String msgData) {
        return false;
    }

    @Override
    public boolean socketDataIsGpsRssi(String msgData) {
        return false;
    }

    @Override
    public boolean socketDataIsGpsRssi2(String msgData) {
        return false;
    }

    @Override
    public DevGpsBean socketDataToBean(String msgData) {
        return null;
    }

    @Override
    public boolean socketDataIsAdas(String msgData) {
        return false;
    }

    @Override
    public EeasytechAdasBean socketDataToAdasBean(String msgData) {
        return null;
    }

    @Override
    public List<DevGpsBean> fileToDataToBeanList(Context mContext, String fileName) {
        return null;
    }

    @Override
    public List<EeasytechAdasBean> fileToAdasBeanList(Context mContext, String fileName) {
        return null;
    }

    @Override
    public String getAdasFileName(String fileName) {
        return null;
    }

    @Override
    public String getGpsFileName(String fileName) {
        return fileName+".TXT";
    }

    @Override
    public boolean toggleCamera(int id) {
        return false;
    }

    @Override
    public String getCurrentDevice() {
        return "fvDvr";
    }

    @Override
    public int previewToggleType() {
        return 1;
    }

    @Override
    public int getFileList(String ip, String cameraTag, String fileTypeTag, String storageTag, int position, int split, List<FileItem> list, int isCache) {
        LogHelper.d(TAG, "获取指定目录文件列表 cameraTag "+cameraTag+" fileTypeTag "+fileTypeTag + " 是否从缓存获取 "+isCache);
        // After a stored error reading the device is not asked at all and list comes back
        // unchanged.
        if (mSdInfo != null && mSdInfo.getSdState() == SD_STATE_ERROR) {
            return list.size();
        }

        // Only "double_after" selects the second channel; "single_front", "double_front" and any
        // unknown tag all filter for ch0.
        boolean isCamera0 = !cameraTag.equals("double_after");

        String fileType = "";

        // An unknown fileTypeTag falls back to the normal-recording folder for the chosen channel.
        if (cameraTag.equals("double_after") ) {//双后
            switch (fileTypeTag) {
                case "normal":
                    fileType = DEVICE_DIR_NOR_AFTER;
                    break;

                case "event":
                    fileType = DEVICE_DIR_LOCK_AFTER;
                    break;

                case "photo":
                    fileType = DEVICE_DIR_PHOTO_AFTER;
                    break;

                default:
                    fileType = DEVICE_DIR_NOR_AFTER;
                    break;
            }
        } else {
            switch (fileTypeTag) {
                case "normal":
                    fileType = DEVICE_DIR_NOR;
                    break;

                case "event":
                    fileType = DEVICE_DIR_LOCK;
                    break;

                case "photo":
                    fileType = DEVICE_DIR_PHOTO;
                    break;

                default:
                    fileType = DEVICE_DIR_NOR;
                    break;
            }
        }

        // deviceType is part of the key, so a unit switching between single and dual does not
        // reuse the other mode's lists; for example "double_after_event_1".
        String cacheKey = getCacheKey(cameraTag, fileTypeTag,deviceType);
        // A cached list is used only when isCache is 1 and it has at least one item; an empty or
        // missing entry falls through to a fresh device request.
        if (isCache == 1) {
            List<FileItem> temp = playBackCache.get(cacheKey);
            if (temp != null && temp.size() > 0) {
                list.addAll(temp);
                LogHelper.d(TAG,"数据来自缓存");
                return list.size();
            } else {
                if (temp == null) {
                    LogHelper.e(TAG,"temp == null");
                } else {
                    LogHelper.e(TAG,"temp.size() <= 0"+temp.size());
                }
            }
        }
        LogHelper.d(TAG,"数据来自记录仪");
        String url = String.format("http://192.168.201.1/?cmd=201&type=%s", fileType);
        // Cleared before the request, so even a failed fetch leaves no items for
        // getFileInfoForCache.
        fileInfoList.clear();
        HttpResult result = HttpProxy.doHttpGetForContent(url);
        int state = -1;
        if (result.statusCode == 200) {
            try {
                JSONObject jsonObject = new JSONObject(result.content);
                state = jsonObject.getInt("status");
                if (state == 0) {
                    JSONArray value = jsonObject.getJSONArray("list");
                    // Filtering checks the whole JSON text of each entry for "ch0" or "ch1", so
                    // the match can come from any field, not just the path.
                    for (int index = 0; index < value.length(); index+=1) {
                        JSONObject fileItem = value.getJSONObject(index);
                        if (isCamera0) {
                            if (fileItem.toString().contains("ch0")) {
                                list.add(jsonToFileItem(fileItem,cameraTag,fileTypeTag,storageTag));
                            }
                        } else {
                            if (fileItem.toString().contains("ch1")) {//后置
                                list.add(jsonToFileItem(fileItem,cameraTag,fileTypeTag,storageTag));
                            }
                        }
                    }

                    // An empty device list stores a copy of list; when list was empty that entry
                    // has size 0, which the cache check above treats as a miss, so the next cached
                    // call asks the device again.
                    if (value.length() == 0) {//没有获取到数据也要缓存
                        playBackCache.put(cacheKey, new ArrayList<FileItem>(list));
                    }
                }
            } catch (JSONException e) {
            }
        }
        // Sorts newest first with ComparatorFileList and caches a copy keyed as above; an empty
        // result returns 0 and caches nothing here.
        if (list.size() > 0) {
            Collections.sort(list, new ComparatorFileList());
            LogHelper.d(TAG,"缓存list "+list.size() +" key "+cacheKey);
            playBackCache.put(cacheKey, new ArrayList<FileItem>(list));
            return list.size();
        } else {
            return 0;
        }
    }

    /**
     * All fields are read before any setter runs, so a missing field leaves a blank FileItem,
     * which is still indexed and returned.
     */
    private FileItem jsonToFileItem(JSONObject fileItem, String cameraTag, String fileTypeTag,String storageTag) {

        FileItem fileItem1 = new FileItem();
        try {
            int size = fileItem.getInt("size");
            int timecode = fileItem.getInt("timecode");//视频的时间长度
            String time = fileItem.getString("time");
            String name = fileItem.getString("name");
            String strPath = fileItem.getString("path");
            // The start time comes from the "time" field in "yyyy/MM/dd HH:mm:ss" form, while the
            // end time comes from the file name through nameToTime.
            long startTimeStamp = DevUtil.strToLong(time, "yyyy/MM/dd HH:mm:ss");
            long endTimeStamp = nameToTime(name);
            String fileUrl = "http://192.168.201.1"+strPath;
            // Only a lower-case ".mp4" is replaced; for a photo the thumbnail URL is the photo's
            // own URL.
            String thumbNailUrl = fileUrl.replace(".mp4",".jpg");
            // getLocalDir returns null when external storage is not mounted, and string
            // concatenation then yields a path starting with "null/".
            String localPath = getLocalDir(cameraTag,fileTypeTag, storageTag)+"/"+name;

            fileItem1.setFileHttpPath(fileUrl);
            fileItem1.setFileLocalPath(localPath);
            fileItem1.setThmPath(thumbNailUrl);
            fileItem1.setEndTimeStamp(endTimeStamp);
            fileItem1.setEndTime(DateUtils.longToString(endTimeStamp,null));
            fileItem1.setStartTimeStamp(startTimeStamp);
            fileItem1.setStartTime(DateUtils.longToString(startTimeStamp, null));
            fileItem1.setFileName(name);
            fileItem1.setFileSize(size);
            // The raw device time string replaces the formatted start time set above, so
            // getStartTime returns the device's own format.
            fileItem1.setStartTime(time);
            fileItem1.setDuration(timecode);
        } catch (JSONException e) {
            LogHelper.e(TAG,"解析出文件出错:"+e.getMessage());
            e.printStackTrace();
        }
        LogHelper.d(TAG,"解析出文件:"+fileItem1.toString());

        // Indexed under the full HTTP URL, the same key getFileInfoForCache and getFileInfo look
        // up.
        fileInfoList.put(fileItem1.getFileHttpPath(), fileItem1);
        return fileItem1;
    }

    /**
     * Joins the three parts with underscores; front single-camera normal recordings give
     * "single_front_normal_0".
     */
    private String getCacheKey(String cameraTag,String fileTypeTag, int deviceType) {
        return cameraTag+"_"+fileTypeTag+"_"+deviceType;
    }

    @Override
    public String pathToKey(String fileUrl) {
        if (fileUrl == null) {
            return null;
        }
        int slashIndex = fileUrl.lastIndexOf('/');
        int length = fileUrl.length();
        String ret = fileUrl.substring(slashIndex + 1, length);
        return ret;
    }

    @Override
    public ArrayList<CommCapability> getSetItemList() {
        return commCapabilityManager.getCapabilityList();
    }

    @Override
    public List<PreviewToggleInfo> getRtsps() {
        List<PreviewToggleInfo> rtspList = new ArrayList<PreviewToggleInfo>();
        if (deviceType == 0) {
            PreviewToggleInfo filedir1 = new PreviewToggleInfo();
            filedir1.setRtsp("rtsp://192.168.201.1/live/ch00_0");
            filedir1.setDesc("");
            rtspList.add(filedir1);
        } else if (deviceType == 1) {
            PreviewToggleInfo filedir1 = new PreviewToggleInfo();
            filedir1.setRtsp("rtsp://192.168.201.1/live/ch00_0");
            filedir1.setDesc(mContext.getString(R.string.front_sensor));
            PreviewToggleInfo filedir2 = new PreviewToggleInfo();
            filedir2.setRtsp("rtsp://192.168.201.1/live/ch00_0");
            filedir2.setDesc(mContext.getString(R.string.back_sensor));
            rtspList.add(filedir1);
            rtspList.add(filedir2);
        }
        return rtspList;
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
    public List<FileDir> getCameraTag(boolean isPlayer) {
        List<FileDir> cameraTagList = new ArrayList<FileDir>();
        if (deviceType == 0) {
            FileDir filedir1 = new FileDir();
            filedir1.setDirNoteName(mContext.getString(R.string.front_sensor));
            filedir1.setDirName("single_front");
            filedir1.setNum(1);
            filedir1.setDownloadDirName("single_front");
            filedir1.setSelected(true);
            cameraTagList.add(filedir1);
        } else if (deviceType == 1) {
            FileDir filedir1 = new FileDir();
            filedir1.setDirNoteName(mContext.getString(R.string.front_sensor));
            filedir1.setDirName("double_front");
            filedir1.setNum(1);
            filedir1.setDownloadDirName("double_front");
            filedir1.setSelected(true);

            FileDir filedir2 = new FileDir();
            filedir2.setDirNoteName(mContext.getString(R.string.back_sensor));
            filedir2.setDirName("double_after");
            filedir2.setNum(2);
            filedir2.setDownloadDirName("double_after");
            filedir2.setSelected(false);
            cameraTagList.add(filedir1);
            cameraTagList.add(filedir2);
        }
        return cameraTagList;
    }

    @Override
    public List<FileDir> getStorageTag(boolean isPlayer) {
        List<FileDir> device = new ArrayList<FileDir>();
        FileDir filedir1 = new FileDir();
        filedir1.setDirNoteName(mContext.getString(R.string.external_storage));
        filedir1.setDirName("emmc_sd");
        filedir1.setNum(1);
        filedir1.setDownloadDirName("emmc_sd");
        filedir1.setSelected(false);
        device.add(filedir1);
        return device;
    }

    @Override
    public List<FileDir> getFileTypeTag() {
        List<FileDir> fileType = new ArrayList<FileDir>();
        FileDir type1 = new FileDir();
        type1.setDirNoteName(mContext.getString(R.string.norm));
        type1.setDirName("normal");
        type1.setNum(1);
        type1.setDownloadDirName("normal");
        type1.setSelected(true);

        FileDir type2 = new FileDir();
        type2.setDirNoteName(mContext.getString(R.string.emr));
        type2.setDirName("event");
        type2.setNum(2);
        type2.setDownloadDirName("event");
        type2.setSelected(false);

        FileDir type3 = new FileDir();
        type3.setDirNoteName(mContext.getString(R.string.photo));
        type3.setDirName("photo");
        type3.setNum(3);
        type3.setDownloadDirName("photo");
        type3.setSelected(false);


        fileType.add(type1);
        fileType.add(type2);
        fileType.add(type3);
        return fileType;
    }

    @Override
    public int getMaxFileCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int togglePreview(String ip, int cameraId) {
        HttpResult result = HttpProxy.doHttpGetForContent(String.format("http://192.168.201.1/?cmd=104&type=%d", cameraId));
        if (result.statusCode == 200) {
            LogHelper.d(TAG, "切换 成功");
            return 0;
        }
        return -1;
    }

    @Override
    public boolean isShowSdInfo() {
        return false;
    }

    @Override
    public int deleteFile(String ip, String fileUrl) {
        LogHelper.d(TAG, "删除文件"+fileUrl);
        if (fileUrl.contains(GlobalData.CAMERA_DEVICE.getDownloadPath())) {
            fileUrl = fileUrl.substring(GlobalData.CAMERA_DEVICE.getDownloadPath().length());
        }
        int type = -1;
        if (fileUrl.contains("JPEG/")) {
            type =Integer.valueOf(DEVICE_DIR_PHOTO);
        } else if (fileUrl.contains("DCIM/")) {
            type =Integer.valueOf(DEVICE_DIR_NOR);
        } else if (fileUrl.contains("LOCK/")) {
            type =Integer.valueOf(DEVICE_DIR_LOCK);
        }
        HttpResult response = HttpProxy.doHttpGetForContent(String.format("http://192.168.201.1/?cmd=202&type=%s&param=%s",type+"",fileUrl));
        int state = -1;
        if (response.statusCode == 200) {
            try {
                JSONObject jsonObject = new JSONObject(response.content);
                state = jsonObject.getInt("status");
                if (state == 0) {
                    // A confirmed delete clears every cached listing, so later cached calls
                    // refetch; fileInfoList keeps its entries until the next fetch.
                    playBackCache.clear();
                    return 0;
                }
            } catch (JSONException e) {
            }
        }
        return -1;
    }

    @Override
    public int copyFile(String ip, Map<String, String> fileList) {
        return 0;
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
    public String getLocalDir(String cameraTag, String fileTypeTag, String storageTag ) {
        LogHelper.d(TAG, "获取本地路径 "+cameraTag+" fileTypeTag "+fileTypeTag);
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        File file = mContext.getFilesDir();
        StringBuilder mBuilder = new StringBuilder();
        mBuilder.append(file.getAbsolutePath());
        mBuilder.append("/");
        mBuilder.append(mContext.getString(GlobalOem.oem.getNotificaionName()));
        mBuilder.append("/");
        mBuilder.append("download");
        mBuilder.append("/");
        mBuilder.append("fvDvr");
        mBuilder.append("/");
        mBuilder.append(SharedPreferencesUtil.getLocalDevSSID(mContext));
        mBuilder.append("/");
        mBuilder.append(cameraTag);
        mBuilder.append("/");
        mBuilder.append(fileTypeTag);
        LogHelper.d(TAG, "获取本地路径 "+mBuilder.toString());
        return mBuilder.toString();
    }

    @Override
    public String getDownloadDir() {
        return "download";
    }

    @Override
    public int enterPreviewPageBefore() {
        if (heartPackage()) {
            return 0;
        }
        return -1;
    }

    @Override
    public int enterPlaybackPage() {
        return 0;
    }

    @Override
    public int exitPlaybackPage() {
        return 0;
    }

    @Override
    public int enterSettingPage() {
        return 0;
    }

    @Override
    public int exitSettingPage() {
        return 0;
    }

    @Override
    public int exitBack() {
        recordCommandStartOrStop(GlobalData.CAMERA_DEVICE.ip,"start");
        return 0;
    }

    @Override
    public PlayerInfo getPlayerInfo(String ip) {
        PlayerInfo playerInfo = new PlayerInfo() ;
        playerInfo.setDefultHttpPlayer(3);
        playerInfo.setHttpRange(new int[]{3,6,5});

        playerInfo.setDefultLocalPlayer(5);
        playerInfo.setLocalRange(new int[]{5,6,3});

        return playerInfo;
    }

    @Override
    public boolean heartPackage() {
        LogHelper.d(TAG, "心跳包 ");
        HttpResult response = HttpProxy.doHttpGetForContent("http://192.168.201.1/?cmd=501");
        int state = -1;
        if (response.statusCode == 200) {
            try {
                JSONObject jsonObject = new JSONObject(response.content);
                state = jsonObject.getInt("status");
                if (state == 0) {
                    int value = jsonObject.getInt("value");
                    return true;
                }
            } catch (JSONException e) {
            }
            return false;
        }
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
    public Boolean getVoSwitchState(String ip) {
        return null;
    }

    @Override
    public int setVoSwitchState(String ip, String value) {
        return 0;
    }

    @Override
    public boolean fileIsPhoto(String filePath) {
        if (filePath.endsWith(".JPG") || filePath.endsWith(".JPG".toLowerCase())) {
            return true;
        }
        return false;
    }

    @Override
    public int[] getProviewSize() {
        return new int[]{16, 9,16, 9};
    }

    @Override
    public int setScreenAutoSleep(String ip, final int minute) {
        return 0;
    }

    @Override
    public int getSpeechActivateRequest(String ip) {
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
    public int setSpeechActivateId(String ip,String id) {
        return 0;
    }

    /**
     * Maps app-level setting keys to device parameter names and returns null for any other key; a
     * null item throws NullPointerException in the string switch.
     */
    private String itemKeyFormat(String item) {
        LogHelper.d(TAG, "设置参数转换前 "+item);
        String newItem = null;
        switch (item) {
            case "GSR_PARKING"://停车模式
                newItem = "park_gsensor_sensitivity";
                break;
            case "GSR_SENSITIVITY"://紧急视频
                newItem = "emr_gsensor_sensitivity";
                break;
            case "VOLUME"://音量
                newItem = "speaker_volume";
                break;
            case "MEDIAMODE"://视频
                newItem = "video_resolution";
                break;
            case "Rec_Split_Time"://视频时长
                newItem = "looping_video";
                break;
            case "ANTIFLICKER"://抗闪烁
                newItem = "flicker_frequency";
                break;
            case "audio_on":
                newItem = "audio_on";
                break;
            case "MIRROR_AND_FLIP":
                newItem = "upsidedown";
                break;
            case "LOW_POWER_PROTECT":
                newItem = "low_power_protect";
                break;
            case "rtsp_setting":
                newItem = "rtsp_setting";
                break;
            case "LOW_FPS_REC_TIME":
                newItem = "low_fps_rec_time";
                break;
        }
        return newItem;
    }

    /**
     * Compares the label with localized resource strings, so the result depends on the current
     * locale; a matched "looping_video" label for three minutes gives "3min". Unmatched labels and
     * unknown items return the input unchanged, and a null label for a known item throws on
     * equals.
     */
    private String itemNoteNameToValue(String item, String noteName) {
        switch (item) {
            case "speaker_volume":
                if (noteName.equals(mContext.getString(R.string.speaker_volume_close))) {
                    return "close";
                } else if (noteName.equals(mContext.getString(R.string.speaker_volume_low))) {
                    return "low";
                } else if (noteName.equals(mContext.getString(R.string.speaker_volume_middle))) {
                    return "middle";
                } else if (noteName.equals(mContext.getString(R.string.speaker_volume_high))) {
                    return "high";
                }
                break;
            case "park_gsensor_sensitivity":
                if (noteName.equals(mContext.getString(R.string.gensor_park_close))) {
                    return "close";
                } else if (noteName.equals(mContext.getString(R.string.gensor_park_low))) {
                    return "low";
                } else if (noteName.equals(mContext.getString(R.string.gensor_park_middle))) {
                    return "middle";
                } else if (noteName.equals(mContext.getString(R.string.gensor_park_high))) {
                    return "high";
                }
                break;
            case "emr_gsensor_sensitivity":
                if (noteName.equals(mContext.getString(R.string.gensor_emr_video_close))) {
                    return "close";
                } else if (noteName.equals(mContext.getString(R.string.gensor_emr_video_low))) {
                    return "low";
                } else if (noteName.equals(mContext.getString(R.string.gensor_emr_video_middle))) {
                    return "middle";
                } else if (noteName.equals(mContext.getString(R.string.gensor_emr_video_high))) {
                    return "high";
                }
                break;
            case "video_resolution":
                if (noteName.equals(mContext.getString(R.string.media_model_1080))) {
                    return "1080P@25";
                } else if (noteName.equals(mContext.getString(R.string.media_model_720))) {
                    return "720P@25";
                }
                break;
            case "audio_on":
                if (noteName.equals(mContext.getString(R.string.audio_on))) {
                    return "on";
                } else if (noteName.equals(mContext.getString(R.string.audio_off))) {
                    return "off";
                }
                break;
            case "low_power_protect":
                if (noteName.equals(mContext.getString(R.string.low_voltage_protection_12v))) {
                    return "12v";
                } else if (noteName.equals(mContext.getString(R.string.low_voltage_protection_12_2v))) {
                    return "12.2v";
                } else if (noteName.equals(mContext.getString(R.string.low_voltage_protection_11_8v))) {
                    return "11.8v";
                }
                break;
            case "low_fps_rec_time":
                if (noteName.equals(mContext.getString(R.string.low_fps_duration_close))) {
                    return "close";
                } else if (noteName.equals(mContext.getString(R.string.low_fps_duration_10min))) {
                    return "10min";
                } else if (noteName.equals(mContext.getString(R.string.low_fps_duration_12h))) {
                    return "12h";
                } else if (noteName.equals(mContext.getString(R.string.low_fps_duration_24h))) {
                    return "24h";
                } else if (noteName.equals(mContext.getString(R.string.low_fps_duration_48h))) {
                    return "48h";
                }
                break;
            case "flicker_frequency":
                if (noteName.equals(mContext.getString(R.string.antiflicker_50hz))) {
                    return "50Hz";
                } else if (noteName.equals(mContext.getString(R.string.antiflicker_60hz))) {
                    return "60Hz";
                }
                break;
            case "looping_video":
                if (noteName.equals(mContext.getString(R.string.video_duration_1min))) {
                    return "1min";
                } else if (noteName.equals(mContext.getString(R.string.video_duration_3min))) {
                    return "3min";
                } else if (noteName.equals(mContext.getString(R.string.video_duration_5min))) {
                    return "5min";
                }
                break;
        }
        return noteName;
    }

    /**
     * Turns a device value into its localized label, returning the value unchanged when nothing
     * matches; a null value for a known item throws in the switch. low_power_protect reads digit
     * codes: "1" gives the 12v label, "2" the 12.2v label and "0" the 11.8v label.
     */
    private String itemValueToNoteName(String item, String noteValue) {
        switch (item) {
            case "speaker_volume":
                switch (noteValue) {
                    case "close":
                        return mContext.getString(R.string.speaker_volume_close);
                    case "low":
                        return mContext.getString(R.string.speaker_volume_low);
                    case "middle":
                        return mContext.getString(R.string.speaker_volume_middle);
                    case "high":
                        return mContext.getString(R.string.speaker_volume_high);
                }
                break;
            case "park_gsensor_sensitivity":
                switch (noteValue) {
                    case "close":
                        return mContext.getString(R.string.gensor_park_close);
                    case "low":
                        return mContext.getString(R.string.gensor_park_low);
                    case "middle":
                        return mContext.getString(R.string.gensor_park_middle);
                    case "high":
                        return mContext.getString(R.string.gensor_park_high);
                }
                break;
            case "emr_gsensor_sensitivity":
                switch (noteValue) {
                    case "close":
                        return mContext.getString(R.string.gensor_emr_video_close);
                    case "low":
                        return mContext.getString(R.string.gensor_emr_video_low);
                    case "middle":
                        return mContext.getString(R.string.gensor_emr_video_middle);
                    case "high":
                        return mContext.getString(R.string.gensor_emr_video_high);
                }
                break;
            case "video_resolution":
                switch (noteValue) {
                    case "1080P@25":
                        return mContext.getString(R.string.media_model_1080);
                    case "720P@25":
                        return mContext.getString(R.string.media_model_720);
                }
                break;
            case "audio_on":
                if (noteValue.equals("on")) {
                    return mContext.getString(R.string.audio_on);
                } else if (noteValue.equals("off")) {
                    return mContext.getString(R.string.audio_off);
                }
                break;
            case "low_power_protect":
                switch (noteValue) {
                    case "1":
                        return mContext.getString(R.string.low_voltage_protection_12v);
                    case "2":
                        return mContext.getString(R.string.low_voltage_protection_12_2v);
                    case "0":
                        return mContext.getString(R.string.low_voltage_protection_11_8v);
                }
                break;
            case "low_fps_rec_time":
                switch (noteValue) {
                    case "close":
                        return mContext.getString(R.string.low_fps_duration_close);
                    case "10min":
                        return mContext.getString(R.string.low_fps_duration_10min);
                    case "12h":
                        return mContext.getString(R.string.low_fps_duration_12h);
                    case "24h":
                        return mContext.getString(R.string.low_fps_duration_24h);
                    case "48h":
                        return mContext.getString(R.string.low_fps_duration_48h);
                }
                break;
            case "flicker_frequency":
                switch (noteValue) {
                    case "50Hz":
                        return mContext.getString(R.string.antiflicker_50hz);
                    case "60Hz":
                        return mContext.getString(R.string.antiflicker_60hz);
                }
                break;
            case "looping_video":
                switch (noteValue) {
                    case "1min":
                        return mContext.getString(R.string.video_duration_1min);
                    case "3min":
                        return mContext.getString(R.string.video_duration_3min);
                    case "5min":
                        return mContext.getString(R.string.video_duration_5min);
                }
                break;
        }
        return noteValue;
    }

    /**
     * Compares end-time strings lexicographically with rhs before lhs, giving newest-first order
     * when the strings sort as they read; a null end time throws NullPointerException.
     */
    public final class ComparatorFileList implements Comparator<FileItem> {
        @Override
        public int compare(FileItem lhs, FileItem rhs) {
            return rhs.getEndTime().compareTo(lhs.getEndTime());
        }
    }

}
