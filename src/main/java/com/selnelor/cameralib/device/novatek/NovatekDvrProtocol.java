/*
 * Drives a Wi-Fi dashcam over plain HTTP. Device operations build a GET URL of the form
 * /?custom=1&cmd=NNNN on currentIp and send it through HttpProxy. Replies are XML, which XmlToJson
 * turns into JSON; most callers then read the Status field of the first Function element. Settings
 * rest on two cached arrays: setItemXml holds the option menus (cmd 3031 with str=all, plus a
 * resolution entry built from cmd 3030), and setItemCommParameterXml holds the current values (cmd
 * 3014). A stale flag, set after a successful set or camera toggle, makes the next read fetch the
 * values again, and values move from device index to option Id to localized display name and back
 * through getIdForXml, getIndexForXml and itemValueToNoteName. Playback listing downloads the
 * whole file list (cmd 3015), filters it by file type, sorts it newest first and records every
 * parsed item in fileInfoList for lookups by HTTP path; many other interface methods return fixed
 * values and send nothing.
 */
package com.selnelor.cameralib.device.novatek;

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
import com.prirolix.mapoper.Bean.DevGpsBean;
import com.prirolix.mapoper.utils.Utils;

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

public class NovatekDvrProtocol implements IDeviceProtocol {

    private String TAG = "NovatekDvrProtocol";
    /**
     * Maps each file's full HTTP URL to the FileItem that fileItemFormat built for it. getFileList
     * clears it before every device listing, so entries only reflect the latest fetch; getFileInfo
     * and getFileInfoForCache read from it.
     */
    private Map<String, FileItem> fileInfoList = new HashMap<String, FileItem>();
    /**
     * Holds the capability list that setData builds from setItemXml. setParameter and
     * getSetItemParameter write a raw device value into the capability found by command id, and
     * getSetItemList returns the whole list.
     */
    private NovatekCapabilityManager commCapabilityManager;
    /**
     * Last SdInfo that getSdState filled on an HTTP 200 reply. getSdprompt reads its state, and
     * getFileList stops early when that state is 2, the no-card value that getSdState sets.
     */
    private SdInfo mSdInfo;
    /**
     * Copies of sorted file lists that getFileList reuses when playBackMode is 1; an entry counts
     * as a hit only when its list is non-empty.
     */
    private Map<String, List<FileItem>> playBackCache = new HashMap<String, List<FileItem>>();
    /**
     * Device attributes stored by getDeviceAttr. They are handed to the capability manager
     * together with setItemXml, and getRtsps reads them to choose the stream path.
     */
    private DeviceAttr mDeviceAttr;
    private Context mContext;
    /**
     * "LIST" array parsed from the cmd 3031 str=all reply. Element 0 carries an "Item" array whose
     * entries hold Cmd, Name and MenuList.Option, and each option pairs a device Index with an Id.
     * getSetItemCapability, getIdForXml and getIndexForXml load it on first use.
     */
    private JSONArray setItemXml = null;
    /**
     * "Function" array parsed from the cmd 3014 reply. Element 0 carries parallel "Cmd" and
     * "Status" arrays matched by position, so the value of Cmd[i] is Status[i];
     * getVideoResItemValue appends the 2002 pair at the end.
     */
    private JSONArray setItemCommParameterXml = null;
    private JSONArray videoResolutionXml = null;
    private ArrayList<CommCapability> defultSetItemList = null;
    /**
     * Becomes true after a successful setParameter or camera toggle, and false again once
     * getParameterAll parses a reply. While it is true, getSetItemParameter refetches all values.
     */
    private boolean isNeedResrefhParameter = false;
    /**
     * Set by getCamNum from whether setting 3028 has a value, or directly by setDeviceType.
     * pathToDir, getRtsps, getCameraTag and the cache key in getFileList all depend on it.
     */
    private int deviceType = 0;//0 单摄像头 1 双摄像头
    /**
     * Every request, download and stream URL in this class is built on this field. The constructor
     * only logs its ip argument, and the ip parameters of the interface methods never change it.
     */
    private String currentIp = "192.168.1.254";

    /**
     * Only the context is kept; the capability manager is created here and lives as long as this
     * protocol object.
     */
    public NovatekDvrProtocol(Context context, String ip) {
        LogHelper.d(TAG, "握手 ip " + ip);
        mContext = context;
        commCapabilityManager = new NovatekCapabilityManager(context);

    }

    /**
     * Queries card presence with cmd 3024 and reads Value from the reply. Value 0 maps to state 2
     * and 1 maps to state 0; any other number leaves the caller's state as it was, including the
     * -1 that getIntFromJSONData returns when the field is missing. The result is cached in
     * mSdInfo only on HTTP 200, and the method returns 0 whatever happens.
     */
    @Override
    public int getSdState(String ip, SdInfo sdInfo) {
        LogHelper.d(TAG, "获取SD卡信息");
        String url = "http://" + currentIp + "/?custom=1&cmd=3024";
        HttpResult result = HttpProxy.doHttpGetForContent(url);
        if (result.statusCode == 200) {
            int Status = getIntFromJSONData(result.content, "Status");
            int value = getIntFromJSONData(result.content, "Value");
            switch (value) {
                case 0://没插
                    sdInfo.setSdState(2);
                    break;
                case 1:
                    sdInfo.setSdState(0);
                    break;
            }
            LogHelper.d(TAG, "获取卡信息 " + result.content);
            // Capacity is asked for only when a card was reported; getTfRemainCapacity may still
            // change the state to 4.
            if (value == 1) {
                getTfRemainCapacity(sdInfo);
            } else {
                sdInfo.setPartitionnum(-1);
                sdInfo.setSdfreespace(-1);
                sdInfo.setSdfreespace(-1);
            }
            // Stored by reference, so later changes the caller makes to sdInfo are seen by
            // getSdprompt.
            mSdInfo = sdInfo;

        }
        return 0;
    }

    /**
     * Only states 1 and 3 give a prompt key. States 0, 2 and 4 return null, and so does a failed
     * first query that leaves mSdInfo null.
     */
    @Override
    public String getSdprompt(String ip) {
        // When nothing is cached, a new SdInfo is passed as the target, and getSdState caches it
        // so that a prompt can be produced.
        if (mSdInfo == null) {
            getSdState(ip, new SdInfo());
        }
        if (mSdInfo != null) {
            SdInfo sdInfo = mSdInfo;
            int sdState = sdInfo.getSdState();
            switch (sdState) {
                case 1://需要格式化
                    return "SDPROMPT_NEED_FORMAT";
                case 3://异常
                    return "SDPROMPT_ERROR_PLUG";
            }
        }
        return null;
    }

    @Override
    public int getEmmcSdState(String ip, SdInfo sdInfo) {
        return 0;
    }

    @Override
    public String getEmmcSdPrompt(String ip) {
        return null;
    }

    /**
     * A null map returns -1 before any request is sent. Otherwise it reads the current-values
     * reply (cmd 3014) and picks the Status paired with command 2001; running is "true" only when
     * that parses to 1.
     */
    @Override
    public int getWorkState(String ip, Map<String, String> syState) {
        LogHelper.d(TAG, "获取当前模式");
        int model = 0;
        if (syState == null) {
            return -1;
        }
        String url = "http://" + currentIp + "/?custom=1&cmd=3014";
        HttpResult result = HttpProxy.doHttpGetForContent(url);
        if (result.statusCode == 200) {
            String status = getStatusForCmd(result.content, "2001", true);
            try {
                // getStatusForCmd returns null when 2001 is absent. Integer.parseInt throws
                // NumberFormatException for null as well as for non-numeric text, so both cases
                // end as 0 and are reported as not running.
                model = Integer.parseInt(status);
            } catch (NumberFormatException e) {
                model = 0;
            }
            LogHelper.d(TAG, "获取录像状态成功 currentModel " + model + result.content);
            // Work mode and the emergency flag are fixed values; only the running flag comes from
            // the device. On an HTTP failure the map is left untouched and -1 is returned.
            syState.put("workmode", "NORM_REC");
            syState.put("emrrecord", "false");
            syState.put("running", model == 1 ? "true" : "false");

        }

        return result.statusCode == 200 ? 0 : -1;
    }

    @Override
    public String getWorkMode(String ip) {
        return null;
    }

    /**
     * The mode string is put into the query as given, without URL encoding. Success needs both
     * HTTP 200 and Status 0 in the reply.
     */
    @Override
    public int setWorkMode(String ip, String workmode) {
        //  切换模式
        LogHelper.d(TAG, "切换模式 "+ workmode);
        String url = "http://" + currentIp + "/?custom=1&cmd=3001&par=%s";
        url = String.format(url, workmode);
        HttpResult result = HttpProxy.doHttpGetForContent(url);
        if (result.statusCode == 200 && getIntFromJSONData(result.content, "Status") == 0) {
            LogHelper.d(TAG, "切换模式成功 "+ result.content);
            return 0;
        }
        LogHelper.d(TAG, "切换模式失败 "+ result.content);
        return -1;
    }

    /**
     * Sends cmd 3018 and only logs the outcome; nothing is returned, and a non-200 reply is not
     * logged at all.
     */
    @Override
    public void reconnectWfi() {
        LogHelper.d(TAG, "重连WIFI ");
        String url = "http://" + currentIp + "/?custom=1&cmd=3018";
        HttpResult result = HttpProxy.doHttpGetForContent(url);
        if (result.statusCode == 200) {
            if (getIntFromJSONData(result.content, "Status") == 0) {
                LogHelper.d(TAG, "重连WIFI 成功 ");
            } else {
                LogHelper.e(TAG, "重连WIFI 失败 " + result.content);
            }
        }
    }

    /**
     * Switches the preview camera with cmd 3028 and counts any HTTP 200 as success without reading
     * Status. The same command id is read back as setting 3028, so the cached values are marked
     * stale and the next read refetches them.
     */
    @Override
    public boolean toggleCamera(int camType) {
        String url = "http://" + currentIp + "/?custom=1&cmd=3028&par=%d";
        url = String.format(url, camType);
        HttpResult result = HttpProxy.doHttpGetForContent(url);
        if (result.statusCode == 200) {
            isNeedResrefhParameter = true;
            LogHelper.d(TAG, "预览切换 切换 成功");
        } else {
            LogHelper.d(TAG, "预览切换 切换 失败");
            LogHelper.d(TAG, "预览切换 切换 失败 回退到 mCamId " + camType);
            return false;
        }
        return true;
    }

    @Override
    public int getLiveCamId(String ip) {
        return 0;
    }

    /**
     * Treats the device as dual-camera whenever getSetItemParameter finds command 3028 among the
     * current values; this also refreshes the cached values if they are stale. Every call
     * overwrites deviceType with 0 or 1.
     */
    @Override
    public String getCamNum(String ip) {
        String isDoubleCamera = getSetItemParameter("3028");
        deviceType = isDoubleCamera == null ? 0 : 1;
        LogHelper.d(TAG, "获取摄像头数量 isDoubleCamera " + (deviceType == 1));
        return deviceType == 1 ? "2" : "1";
    }

    @Override
    public void setDeviceType(int type) {
        deviceType = type;
    }

    @Override
    public int getDeviceType() {
        return deviceType;
    }

    @Override
    public CommCapability getCapability(String id, String name, String menuList) {
        return null;
    }

    @Override
    public PlayerInfo getPlayerInfo(String ip) {
        return null;
    }

    @Override
    public boolean isShowSdInfo() {
        return true;
    }

    /**
     * Sends cmd 3011 and ignores the reply.
     */
    @Override
    public void restoreFactorySettings(String ip) {
        String url = "http://" + currentIp + "/?custom=1&cmd=3011";
        HttpResult result = HttpProxy.doHttpGetForContent(url);

    }

    /**
     * Reads card capacity with cmd 3017 and converts the Value and Total byte counts to MiB by
     * dividing twice by 1024 and truncating to int; a Total of 32010928128 gives 30528. When Total
     * is -1, which getLongFromJSONData also returns for a missing field, Value is passed to the
     * capability manager and the state becomes 4. Total space then comes out as 0, because -1 /
     * 1024 is 0 in integer division. Returns 0 only when the reply's Status is 0.
     */
    public int getTfRemainCapacity(SdInfo sdInfo) {

        LogHelper.d(TAG, "获取TF卡容量");
        String url = "http://" + currentIp + "/?custom=1&cmd=3017";
        HttpResult result = HttpProxy.doHttpGetForContent(url);
        if (result.statusCode == 200) {
            int status = getIntFromJSONData(result.content, "Status");
            if (status == 0) {
                LogHelper.d(TAG, "获取TF卡容量 成功 " + result.content);
                long value = getLongFromJSONData(result.content, "Value");
                long total = getLongFromJSONData(result.content, "Total");
                LogHelper.d(TAG, "获取TF卡容量 value " + value + " total " + total);
                if (total == -1) {
                    commCapabilityManager.setTfRemain(value);
                    sdInfo.setSdState(4);
                }
                if (sdInfo != null) {
                    sdInfo.setSdtotalspace((int) (total / 1024 / 1024));
                    sdInfo.setSdfreespace((int) (value / 1024 / 1024));
                    LogHelper.d(TAG, "TF卡容量 " + sdInfo.toString());
                }
                return 0;
            } else {
                LogHelper.e(TAG, "获取TF卡容量 失败 " + result.content);
            }

        }
        return -1;
    }

    /**
     * Fetches all setting menus with cmd 3031 and str=all. forceList("/LIST") keeps LIST an array
     * even when the reply holds a single LIST element, so getJSONObject(0) works either way.
     * Returns the array as JSON text, or null on HTTP failure, empty content or no array.
     */
    @Override
    public String getCapabilityAll(String ip) {
        LogHelper.d(TAG, "获取所有参数的选项");
        String urlStr = "http://" + currentIp + "/?custom=1&cmd=3031&str=all";
        LogHelper.d(TAG, "778899 请求 " + urlStr);
        HttpResult result = HttpProxy.doHttpGetForContent(urlStr);
        if (result.statusCode == 200) {
            if (TextUtils.isEmpty(result.content)) {
                LogHelper.e(TAG, "获取参数的选项 失败 result.content 为空");
                return null;
            }
            try {
                JSONObject json = new XmlToJson.Builder(result.content).forceList("/LIST").build().toJson();
                LogHelper.d(TAG, "2544256 json " + json);

                setItemXml = json.getJSONArray("LIST");
                LogHelper.d(TAG, "2544256 setItemXml 賦值 " + setItemXml);
                LogHelper.d(TAG, "778899 setItemXml " + setItemXml.toString());
            } catch (Exception e) {
                LogHelper.d(TAG, "获取设置选项 JSON 解析出错 " + result.content);
            }
            if (setItemXml != null) {
                // The resolution entry must be appended before setData, so that the capability
                // manager receives it along with the rest of the menu.
                getVideoResItemList();
                LogHelper.d(TAG, "234634 setdata ");
                LogWriteFile.write(TAG, "获取设置列表\n " + setItemXml, "logSettings.txt");
                commCapabilityManager.setData(setItemXml, mDeviceAttr);
                return setItemXml.toString();
            } else {
                LogHelper.e(TAG, "setItemXml == null");
            }

        }
        return null;
    }

    /**
     * Loads the menus on first use, then finds the entry whose Cmd equals cmd and joins the
     * display names of its options with commas, in the device's order. For command 3008 with
     * option Ids EN and FR, the result is the two localized language names joined by one comma;
     * commands without a translation give their raw Ids. Returns null when no entry matches or
     * parsing fails.
     */
    private String getSetItemCapability(String cmd) {
        if (setItemXml == null) {
            getCapabilityAll(null);
        }
        if (setItemXml == null) {
            LogHelper.e(TAG, "setItemXml == null");
            return null;
        }
        try {
            JSONObject item1 = setItemXml.getJSONObject(0);
            LogHelper.d(TAG, "getSetItemCapability "+ item1);
            JSONArray menuLists = item1.getJSONArray("Item");
            for (int i = 0; i < menuLists.length(); i++) {
                JSONObject menuList = menuLists.getJSONObject(i);
                LogHelper.d(TAG, "menuList "+ menuList);
                String mCmd = menuList.getString("Cmd");
                if (!mCmd.equals(cmd)) {
                    continue;
                }
                String name = menuList.getString("Name");
                LogHelper.d(TAG, "name " + name + " mCmd " + mCmd);
                JSONObject options1 = menuList.getJSONObject("MenuList");
                // An Option that arrives as a single object instead of an array throws here, and
                // the method returns null; getIdForXml handles that shape with a fallback.
                JSONArray options = options1.getJSONArray("Option");
                StringBuffer sb = new StringBuffer();
                for (int j = 0; j < options.length(); j++) {
                    String index = options.getJSONObject(j).getString("Index");
                    String id = options.getJSONObject(j).getString("Id");
                    String noteName = itemValueToNoteName(cmd, id);
                    // The buffer is empty only before the first option, so no leading comma is
                    // written.
                    if (TextUtils.isEmpty(sb)) {
                        sb.append(noteName);
                    } else {
                        sb.append(",").append(noteName);
                    }
                }
                return sb.toString();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches every current value with cmd 3014 and stores the Function array. This replaces the
     * old array and so drops any 2002 entry that getVideoResItemValue appended. The stale flag is
     * cleared whenever an array is present afterwards; if parsing throws, the earlier array, when
     * there is one, is returned and the flag is cleared anyway.
     */
    @Override
    public String getParameterAll(String ip) {
        LogHelper.d(TAG, "获取所有参数的值");
        String url = "http://" + currentIp + "/?custom=1&cmd=3014";
        HttpResult result = HttpProxy.doHttpGetForContent(url);
        if (result.statusCode == 200) {
            if (TextUtils.isEmpty(result.content)) {
                LogHelper.e(TAG, "获取参数的值 失败 result.content 为空");
                return null;
            }
            try {
                JSONObject json = new XmlToJson.Builder(result.content).forceList("/Function").build().toJson();
                LogHelper.d(TAG, "2544256 json " + json);

                setItemCommParameterXml = json.getJSONArray("Function");
                LogHelper.d(TAG, "2544256 setItemXml 賦值 " + setItemCommParameterXml);
            } catch (Exception e) {
                LogHelper.d(TAG, "获取设置选项 JSON 解析出错 " + result.content);
            }
            if (setItemCommParameterXml != null) {
                isNeedResrefhParameter = false;
                return setItemCommParameterXml.toString();
            }

        }

        return null;
    }

    /**
     * The cmd argument is not used. paramName is taken as the device command id, and the returned
     * text is the display name produced by getSetItemParameter.
     */
    @Override
    public String getParameter(String ip, String cmd, String paramName) {
        LogHelper.d(TAG, "getParameter " + paramName);
        return getSetItemParameter(paramName);
    }

    @Override
    public int getWifi(String ip, Map<String, String> wifi) {
        return 0;
    }

    /**
     * key is the device command id and value the raw device index; both go into the query without
     * encoding. On HTTP 200 with Status 0, the cached values are marked stale and the capability
     * for key takes the new value at once, before the next refresh.
     */
    @Override
    public int setParameter(String ip, String cmd, String key, String value) {
        LogHelper.d(TAG, "设置 " + key + " 值 " + value);
        String url = "http://" + currentIp + "/?custom=1&cmd=%s&par=%s";
        url = String.format(url, key, value);
        HttpResult result = HttpProxy.doHttpGetForContent(url);


        if (result.statusCode == 200 && getIntFromJSONData(result.content, "Status") == 0) {
            isNeedResrefhParameter = true;
            commCapabilityManager.getCommCapability(key).setValue(value);
            return 0;
        }
        return -1;
    }

    /**
     * Any command other than exactly "stop" sends par=1. An HTTP 200 counts as success; the reply
     * body is only logged.
     */
    @Override
    public Common.Result recordCommandStartOrStop(String ip, String command) {
        Common.Result rsp = new Common.Result();
        LogHelper.d(TAG, "录像开关 " + command);
        String par = !command.equals("stop") ? "1" : "0";
        String url = "http://" + currentIp + "/?custom=1&cmd=2001&par=%s";
        url = String.format(url, par);
        LogHelper.d(TAG, "录像开关  " + url);
        HttpResult result = HttpProxy.doHttpGetForContent(url);
        if (result.statusCode == 200) {
            rsp.returnCode = 0;
            LogHelper.d(TAG, "录像开关 成功" + result.content);
        } else {
            LogHelper.d(TAG, "录像开关 失败" + result.content);
            rsp.returnCode = -1;
        }
        return rsp;
    }

    /**
     * Takes a photo with cmd 2017. returnCode and errorCode are set to 0 only when the reply's
     * Status is 0; on HTTP 200 with another Status they keep whatever Common.Result starts with. A
     * non-200 reply sets returnCode to -1.
     */
    @Override
    public Common.Result snapCommand(String ip) {
        LogHelper.d(TAG, "拍照");
        String url;
        Common.Result rsp = new Common.Result();
        url = "http://" + currentIp + "/?custom=1&cmd=2017";
        HttpResult result = HttpProxy.doHttpGetForContent(url);

        if (result.statusCode == 200) {
            int status = getIntFromJSONData(result.content, "Status");
            if (status == 0) {
                rsp.errorCode = 0;
                rsp.returnCode = 0;
                LogHelper.d(TAG, "拍照 成功 ");
            } else {
                LogHelper.e(TAG, "拍照 失败 " + result.content);
            }
            return rsp;
        } else {
            rsp.returnCode = -1;
        }
        return rsp;
    }

    @Override
    public ArrayList<CommCapability> getSetItemList() {
        return commCapabilityManager.getCapabilityList();
    }

    /**
     * Formats the card with cmd 3010 and par=1. Any HTTP 200 is reported as success, and the
     * reply's Status is not read.
     */
    @Override
    public int formatSdCard(String ip) {
        String url;
        url = "http://" + currentIp + "/?custom=1&cmd=3010&par=1";
        LogHelper.d(TAG, "格式化成功SD " + url);
        HttpResult result = HttpProxy.doHttpGetForContent(url);

        if (result.statusCode == 200) {
            LogHelper.d(TAG, "格式化成功 " + result.content);
            return 0;
        } else {
            LogHelper.d(TAG, "格式化失败 " + result.content);
        }
        return -1;
    }

    /**
     * getSetItemParameter yields the option Id matched to the stored index, since 2023 has no
     * display-name mapping. Only the exact text "1" counts as enabled; null or any other text
     * returns false.
     */
    @Override
    public Boolean getMirrorFlip() {
        LogHelper.d(TAG, "获取翻转镜像");
        //获取镜像状态
        String Wmirror = getSetItemParameter("2023");
        if (Wmirror != null && Wmirror.equals("1")) {
            return true;
        }
        return false;
    }

    /**
     * itemKeyFormat maps the key to command 2023, and s is sent unchanged as the raw device value.
     */
    @Override
    public int setMirrorFlip(String s) {
        LogHelper.d(TAG, "设置镜像翻转 " + s);
        return setParameter(null, null, itemKeyFormat("MIRROR_AND_FLIP"), s);
    }

    /**
     * Setting 2007 is reported as on only when its option Id text is exactly "ON", case included.
     */
    @Override
    public Boolean getAudioEncode(String ip) {
        LogHelper.d(TAG, "获取音频开关");
        String toggle = getSetItemParameter("2007");
        LogHelper.d(TAG, "获取音频开关 toggle " + toggle);
        if (toggle != null && toggle.equals("ON")) {
            return true;
        }
        return false;
    }

    /**
     * Maps to command 2007. on is passed through as the raw value, so the caller supplies the
     * device's own value rather than a display name.
     */
    @Override
    public int setAudioEncode(String ip, String on) {
        return setParameter(null, null, itemKeyFormat("audio_on"), on);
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

    /**
     * Refreshes the version information of the global current device before preview starts, which
     * getRtsps then uses to pick its stream path from mDeviceAttr.
     */
    @Override
    public int enterPreviewPageBefore() {
        return getDeviceAttr(GlobalData.CAMERA_DEVICE.ip, GlobalData.CAMERA_DEVICE.deviceAttr);

    }

    /**
     * A null deviceAttr returns -1 without sending anything. Otherwise it queries cmd 3012 with a
     * 5000 timeout passed to HttpProxy and takes the version name from the String element paired
     * with Cmd 3012. The version code is always set to 0, and the object is stored in mDeviceAttr
     * even when no name was found; each attempt is also written to the handshake log file.
     */
    @Override
    public int getDeviceAttr(String ip, DeviceAttr deviceAttr) {
        if (deviceAttr == null) {
            return -1;
        }
        LogHelper.d(TAG, "获取版本信息 ");
        String urlStr = "http://" + currentIp + "/?custom=1&cmd=3012";
        LogWriteFile.write(TAG, "获取设备信息 url " + urlStr, "logHandShake.txt");
        HttpResult result = HttpProxy.doHttpGetForContent(urlStr, 5000);
        if (result.statusCode == 200) {
            String status = getStatusForCmd(result.content, "3012", false);
            deviceAttr.setVersionCode(0);
            deviceAttr.setVersionName(status);
            mDeviceAttr = deviceAttr;
            LogWriteFile.write(TAG, "获取版本信息成功 " + result.content, "logHandShake.txt");
            if (status == null) {
                LogHelper.d(TAG, "获取版本信息 " + result.content);
            }
        } else {
            LogWriteFile.write(TAG, "获取版本信息失败 " + result.content, "logHandShake.txt");
        }
        return result.statusCode == 200 ? 0 : -1;
    }

    /**
     * Leaving the page restarts recording on the global device; the result of that request is
     * ignored and 0 is returned.
     */
    @Override
    public int exitBack() {

        recordCommandStartOrStop(GlobalData.CAMERA_DEVICE.ip, "start");
        return 0;
    }

    /**
     * Only the exact suffixes ".JPG" and ".jpg" count, so a mixed-case ".Jpg" is not treated as a
     * photo.
     */
    @Override
    public boolean fileIsPhoto(String filePath) {
        if (filePath.endsWith(".JPG") || filePath.endsWith(".JPG".toLowerCase())) {
            return true;
        }
        return false;
    }


    /**
     * Looks up key in fileInfoList, which is keyed by each file's full HTTP URL, and when found
     * passes the caller's object to the cached item's copy method. Returns 0 whether or not the
     * key was present.
     */
    @Override
    public int getFileInfo(String ip, String key, FileItem fileItem) {
        if (fileInfoList == null) {
            return 0;
        }
        if (fileItem == null) {
            fileItem = new FileItem();
        }
        if (fileInfoList.get(key) != null) {
            fileInfoList.get(key).copy(fileItem);
        }
        return 0;

    }

    @Override
    public FileItem getFileInfoForCache(String key) {
        return fileInfoList.get(key);
    }

    /**
     * No listing is made; the count is always 1.
     */
    @Override
    public int getDirFileCount(String ip, String key) {
        LogHelper.d(TAG, "获取指定目录文件数量 directory " + key);
        int num = 1;
        return num;
    }

    /**
     * Turns a file URL into a device path for cmd 4003. Slashes become backslashes, the scheme and
     * host (now backslashed) are removed when the path holds the default device address, and "A:"
     * is prefixed, so /Movie/x.MP4 on that host is sent as A:\Movie\x.MP4. A Status of -6 triggers
     * one retry with forward slashes; any other non-zero Status, or an HTTP failure, returns -1.
     */
    @Override
    public int deleteFile(String ip, String filePath) {

        LogHelper.d(TAG, "删除文件" + filePath);
        filePath = filePath.replace("/", "\\");
        if (filePath.contains("192.168.1.254")) {
            filePath = filePath.replace("http:\\\\192.168.1.254", "");
        }
        String url = "http://" + currentIp + "/?custom=1&cmd=4003&str=A:" + filePath;
        HttpResult result = HttpProxy.doHttpGetForContent(url);
        if (result.statusCode == 200 ) {
            int status = getIntFromJSONData(result.content, "Status");
            if (status == 0) {
                LogHelper.d(TAG, "删除文件 成功 ");
                return 0;
            } else if (status == -6) {
                //路径是正斜杠的
                String newFilePath = filePath.replace("\\", "/");
                LogHelper.d(TAG, "删除文件 HZ72022008.S517.98" + newFilePath);
                String url2 = "http://" + currentIp + "/?custom=1&cmd=4003&str=A:" + newFilePath;
                HttpResult result2 = HttpProxy.doHttpGetForContent(url2);
                int status2 = getIntFromJSONData(result2.content, "Status");
                if (status2 == 0) {
                    LogHelper.d(TAG, "删除文件 成功 ");
                    return 0;
                }
            }
            LogHelper.e(TAG, "删除文件 失败 " + result.content);
        }
        return -1;
    }

    /**
     * No limit is imposed on file counts.
     */
    @Override
    public int getMaxFileCount() {
        return Integer.MAX_VALUE;
    }

    /**
     * Has no trailing slash, matching the prefix that fileItemFormat puts in front of each device
     * path, which itself begins with "/".
     */
    @Override
    public String getDownloadPath(String ip) {
        return "http://" + currentIp;
    }

    /**
     * Names shorter than 20 characters return 0 without parsing. Otherwise three layouts are tried
     * in turn, each on a fixed-length prefix: 19 characters with yyyy_MMdd_HHmmss, 14 with
     * yyyyMMddHHmmss, then 17 with yyyy_MM_dd_HHmmss. The first positive result from
     * DevUtil.strToLong wins. If none parses, 0 is returned, and fileItemFormat stores that as the
     * end timestamp.
     */
    @Override
    public long nameToTime(String name) {
        if (name == null || name.length() < 20) {
            LogHelper.e(TAG, "nameToTime name为空或小于20 " + name);
            return 0L;
        }
        // The 20-character minimum covers every prefix length used below, so no substring call can
        // run past the end.
        String videoTime = name.substring(0, 19);
        LogHelper.e(TAG, "nameToTime videoTime " + videoTime);
        long dayTime = DevUtil.strToLong(videoTime, "yyyy_MMdd_HHmmss");
        if (dayTime > 0) {
            LogHelper.e(TAG, "nameToTime 转换时间成功1 " + Utils.longToString(dayTime, null));
            return dayTime;
        }
        videoTime = name.substring(0, 14);
        LogHelper.e(TAG, "nameToTime videoTime " + videoTime);
        dayTime = DevUtil.strToLong(videoTime, "yyyyMMddHHmmss");
        if (dayTime > 0) {
            LogHelper.e(TAG, "nameToTime 转换时间成功2 " + Utils.longToString(dayTime, null));
            return dayTime;
        }
        videoTime = name.substring(0, 17);
        LogHelper.e(TAG, "nameToTime videoTime " + videoTime);
        dayTime = DevUtil.strToLong(videoTime, "yyyy_MM_dd_HHmmss");
        if (dayTime > 0) {
            LogHelper.e(TAG, "nameToTime 转换时间成功3 " + Utils.longToString(dayTime, null));
            return dayTime;
        }
        LogHelper.e(TAG, "nameToTime 转换时间失败 dayTime " + Utils.longToString(dayTime, null) + " name " + name);
        return 0;
    }

    @Override
    public String pathToDir(String path) {
        LogHelper.d(TAG, "从路径获取目录 " + path);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String str = null;
        // Maps a device path to the local sub-folder of its type. Normal clips are .MP4 files
        // under /Movie/ or /MOVIE/ (but not /MOVIE/RO) and not under /EMR/, event clips are under
        // /RO/ or /EMR/, and photos are .JPG files or anything under /Photo/. It returns null
        // when nothing matches.
        if ((path.contains("/Movie/") || (path.contains("/MOVIE/") && !path.contains("/MOVIE/RO")))
                && !path.contains("/EMR/") && path.toUpperCase().contains(".MP4")) {
            str = "1_NORMAL/";
        } else if (path.contains("/Photo/") || path.toUpperCase().contains(".JPG")) {
            str = "2_PHOTO/";
        } else if ((path.contains("/RO/") || path.contains("/EMR/")) && path.toUpperCase().contains(".MP4")) {
            str = "Event/";
        }
        // On a dual-camera device (deviceType 1), a path without "A." gets the folder name rebuilt
        // with an "_after" suffix, so "1_NORMAL/" becomes "1_NORMAL_after/". Single-camera
        // devices, and paths containing "A.", keep the plain folder.
        boolean isDoubleCameraType = (deviceType != 1 || path.contains("A."));
        if (!isDoubleCameraType) {
            str = str.replace("/", "") + "_after/";
        }
        LogHelper.d(TAG, "从路径获取目录 " + str);
        return str;
    }

    /**
     * Builds the thumbnail URL by appending the cmd 4001 query to the file URL, so .../Movie/x.MP4
     * becomes .../Movie/x.MP4?custom=1&cmd=4001. isLocal and the extracted file name only feed the
     * log.
     */
    @Override
    public String getThmUrl(String filePath, boolean isLocal) {
        LogHelper.d(TAG, "获取缩略图 " + filePath + " 是否本地路径 " + isLocal);
        String name = FileUtils.getFileName(filePath);
        LogHelper.d(TAG, "获取缩略图 fileName " + name);
        String thmPath = String.format("%s?custom=1&cmd=4001", filePath);
        LogHelper.d(TAG, "缩略图路径 " + thmPath);
        return thmPath;
    }

    /**
     * A non-empty path without "http" is taken as already local and returned unchanged. A URL is
     * mapped to GlobalData.localDataPath, then getDownloadDir, then the pathToDir folder and the
     * file name. That local path is returned only if the file already exists there; otherwise the
     * original URL comes back.
     */
    @Override
    public String getLocalPath(String path) {
        LogHelper.d(TAG, "LocalPath 获取本地路径 " + path);
        if (!TextUtils.isEmpty(path) && !path.contains("http")) {
            LogHelper.d(TAG, "获取本地路径 本身就是本地路径");

            return path;
        }
        String fileName = Utility.getFileName1(path);
        String childDir = pathToDir(path);
        // pathToDir's result ends with "/", so the file name is joined without another separator.
        String localPath = GlobalData.localDataPath + File.separator + getDownloadDir() + File.separator + childDir + fileName;
        File file = new File(localPath);
        if (file.exists()) {
            LogHelper.d(TAG, "已下载 " + localPath);
            return localPath;
        }
        LogHelper.d(TAG, "LocalPath 本地路径 " + localPath);
        return path;
    }

    /**
     * Returns the text after the last '/'. When there is no '/', lastIndexOf gives -1, the
     * substring starts at 0, and the whole string is returned.
     */
    @Override
    public String pathToKey(String path) {
        if (path == null) {
            return null;
        }
        return path.substring(path.lastIndexOf('/') + 1, path.length());
    }

    /**
     * Builds the per-device download folder from the app files dir, the string resource named by
     * the OEM config, download/novatek, the stored device SSID, then region, storageTag and
     * fileTypeTag. There is no trailing separator, so callers add "/" before a file name, as
     * fileItemFormat does. Returns null whenever external storage is not mounted, even though the
     * folder itself sits under the app's files dir.
     */
    @Override
    public String getLocalDir(String region, String fileTypeTag, String storageTag) {
        LogHelper.d(TAG, "获取本地路径 " + region + " fileTypeTag " + fileTypeTag + " storageTag " + storageTag);
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return null;
        }
        File filePath = mContext.getFilesDir();

        StringBuilder sbBuilder = new StringBuilder();
        sbBuilder.append(filePath.getAbsolutePath());
        sbBuilder.append("/");
        sbBuilder.append(mContext.getString(GlobalOem.oem.getNotificaionName()));
        sbBuilder.append("/download/novatek/");
        sbBuilder.append(SharedPreferencesUtil.getLocalDevSSID(mContext));
        sbBuilder.append("/");
        sbBuilder.append(region);
        sbBuilder.append("/");
        sbBuilder.append(storageTag);
        sbBuilder.append("/");
        sbBuilder.append(fileTypeTag);
        LogHelper.d(TAG, "获取本地路径 " + sbBuilder.toString());

        return sbBuilder.toString();
    }


    /**
     * Four entries forming two 16 by 9 pairs.
     */
    @Override
    public int[] getProviewSize() {
        int[] radio = new int[4];
        radio[0] = 16;
        radio[1] = 9;
        radio[2] = 16;
        radio[3] = 9;
        return radio;
    }

    /**
     * Returns true when the URL does not end in a video suffix: .MP4 or .mp4, .LRV, or .MOV or
     * .mov. A lowercase ".lrv" therefore counts as non-video.
     */
    @Override
    public boolean isVideoThmUrl(String url) {
        return !(url.endsWith(".MP4") || url.endsWith(".MP4".toLowerCase())
                || url.endsWith(".LRV") || url.endsWith(".MOV") || url.endsWith(".MOV".toLowerCase()));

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
    public int setSpeechActivateId(String ip, String id) {
        return 0;
    }

    @Override
    public int getSpeechActivateRequest(String ip) {
        return 0;
    }

    @Override
    public boolean getLowFpsRec(String ip) {
        return false;
    }

    @Override
    public int setLowFpsRec(String ip, String on) {
        return 0;
    }

    @Override
    public int setWifi(String ip, String ssid, String pwd) {
        return 0;
    }

    /**
     * Changes the password first and the name only if that succeeded, returning -1 as soon as one
     * step fails. A failed name change leaves the new password in place.
     */
    @Override
    public int setWifiNameOrPwd(String ip, String ssid, String pwd) {
        int result = setWifiPwd(ip, pwd);
        if (result == 0) {
            result = setWifiName(ip, ssid);
        }
        return result;
    }

    /**
     * Uri.encode percent-escapes the SSID, so spaces and reserved characters reach the device
     * inside the str value. Success needs HTTP 200 and Status 0.
     */
    @Override
    public int setWifiName(String ip, String ssid) {
        LogHelper.d(TAG, "修改WIFI名 " + ssid);
        String url = "http://" + currentIp + "/?custom=1&cmd=3003&str=%s";
        url = String.format(url, Uri.encode(ssid));
        HttpResult result = HttpProxy.doHttpGetForContent(url);

        if (result.statusCode == 200 && getIntFromJSONData(result.content, "Status") == 0) {
            LogHelper.d(TAG, "修改WIFI名 成功 ");
            return 0;
        }
        LogHelper.e(TAG, "修改WIFI名 失败 " + result.content);
        return -1;
    }

    @Override
    public int setWifiPwd(String ip, String pwd) {
        LogHelper.d(TAG, "修改WIFI密码 ");
        String url = "http://" + currentIp + "/?custom=1&cmd=3004&str=%s";
        url = String.format(url, Uri.encode(pwd));
        HttpResult result = HttpProxy.doHttpGetForContent(url);

        if (result.statusCode == 200 && getIntFromJSONData(result.content, "Status") == 0) {
            LogHelper.d(TAG, "修改WIFI密码 成功 ");
            return 0;
        }
        LogHelper.e(TAG, "修改WIFI密码 失败 " + result.content);
        return -1;
    }

    /**
     * Only a single-camera device (deviceType 0) gets an entry; for deviceType 1 the list is
     * empty. The stream path is chosen from the version name read by getDeviceAttr, so that call
     * has to run first for the first path to be picked.
     */
    @Override
    public List<PreviewToggleInfo> getRtsps() {
        List<PreviewToggleInfo> rtsps = new ArrayList<>();
        if (deviceType == 0) {
            PreviewToggleInfo camIdZero = new PreviewToggleInfo();
            // Both the substring and an exact length of 15 are required; a missing or null version
            // name falls to the second path.
            if (mDeviceAttr != null && mDeviceAttr.getVersionName() != null
                    && mDeviceAttr.getVersionName().contains("860N75") &&
                    mDeviceAttr.getVersionName().length() == 15) {
                LogHelper.d(TAG, "rtsps 701设备 " + mDeviceAttr.getVersionName());
                camIdZero.setRtsp("rtsp://" + currentIp + "/xxx.mov");

            } else {
                LogHelper.d(TAG, "rtsps 非 701设备");
                camIdZero.setRtsp("rtsp://" + currentIp + "/xxxx.mov");
            }
            camIdZero.setDesc("");
            rtsps.add(camIdZero);
        }
        return rtsps;
    }


    @Override
    public int setScreenAutoSleep(String ip, int screenSleep) {
        return 0;
    }

    /**
     * Sends the same cmd 3028 request as toggleCamera but returns 0 or -1 instead of a boolean.
     * Like toggleCamera, it marks cached values stale on any HTTP 200.
     */
    @Override
    public int togglePreview(String ip, int camType) {

        String url = "http://" + currentIp + "/?custom=1&cmd=3028&par=%d";
        url = String.format(url, camType);
        HttpResult result = HttpProxy.doHttpGetForContent(url);
        if (result.statusCode == 200) {
            isNeedResrefhParameter = true;

            LogHelper.d(TAG, "预览切换 切换 成功");
            return 0;
        } else {
            LogHelper.d(TAG, "预览切换 切换 失败");
            LogHelper.d(TAG, "预览切换 切换 失败 回退到 mCamId " + camType);
        }
        return -1;
    }

    @Override
    public int previewToggleType() {
        return 1;
    }

    /**
     * addAll is not used. The DirName values feed the region part of local paths through
     * getFileList and getLocalDir, and the first entry is pre-selected. Display names fall back to
     * built-in text when there is no context.
     */
    @Override
    public List<FileDir> getCameraTag(boolean addAll) {
        List<FileDir> regions = new ArrayList<FileDir>();
        if (deviceType != 1) {
            FileDir front = new FileDir();
            front.setDirNoteName(mContext != null ? mContext.getString(R.string.front_sensor) : "前视");
            front.setDirName("single_front");
            front.setNum(1);
            front.setDownloadDirName("single_front");
            front.setSelected(true);
            regions.add(front);
        } else {
            FileDir front = new FileDir();
            front.setDirNoteName(mContext != null ? mContext.getString(R.string.front_sensor) : "前视");
            front.setDirName("double_front");
            front.setNum(1);
            front.setDownloadDirName("double_front");
            front.setSelected(true);

            FileDir after = new FileDir();
            after.setDirNoteName(mContext != null ? mContext.getString(R.string.back_sensor) : "后视");
            after.setDirName("double_after");
            after.setNum(2);
            after.setDownloadDirName("double_after");
            after.setSelected(false);
            regions.add(front);
            regions.add(after);
        }

        return regions;
    }

    /**
     * A single storage entry named emmc_sd, not pre-selected; addAll is not used.
     */
    @Override
    public List<FileDir> getStorageTag(boolean addAll) {
        List<FileDir> storageList = new ArrayList<FileDir>();

        FileDir emmcStorage = new FileDir();
        emmcStorage.setDirNoteName(mContext != null ? mContext.getString(R.string.external_storage) : "");
        emmcStorage.setDirName("emmc_sd");
        emmcStorage.setNum(1);
        emmcStorage.setDownloadDirName("emmc_sd");
        emmcStorage.setSelected(false);
        storageList.add(emmcStorage);


        return storageList;
    }

    /**
     * The DirName values 1_NORMAL, Event and 2_PHOTO are the same strings that getFileList
     * switches on for filtering and that pathToDir returns as folders. Renaming one requires
     * changing all three places.
     */
    @Override
    public List<FileDir> getFileTypeTag() {
        List<FileDir> fileTypeList = new ArrayList<FileDir>();
        FileDir norm = new FileDir();
        norm.setDirNoteName(mContext != null ? mContext.getString(R.string.norm) : "正常");
        norm.setDirName("1_NORMAL");
        norm.setNum(1);
        norm.setDownloadDirName("1_NORMAL");
        norm.setSelected(true);

        FileDir emr = new FileDir();

        emr.setDirNoteName(mContext != null ? mContext.getString(R.string.emr) : "紧急");
        emr.setDirName("Event");
        emr.setNum(2);
        emr.setDownloadDirName("Event");
        emr.setSelected(false);


        FileDir photo = new FileDir();

        photo.setDirNoteName(mContext != null ? mContext.getString(R.string.photo) : "照片");
        photo.setDirName("2_PHOTO");
        photo.setNum(3);
        photo.setDownloadDirName("2_PHOTO");
        photo.setSelected(false);

        fileTypeList.add(norm);
        fileTypeList.add(emr);
        fileTypeList.add(photo);

        return fileTypeList;
    }

    /**
     * Appends matching files to data and returns data.size(), so items the caller already had are
     * counted too. index and num are only logged, and every match is returned. tag, tag2 and tag3
     * are the region, file type and storage tags: tag2 selects the filter, and all three shape
     * each item's local path.
     */
    @Override
    public int getFileList(String ip, String tag, String tag2,
                           String tag3, int index, int num, List<FileItem> data, int playBackMode) {

        LogHelper.d(TAG, "回放 获取指定目录下文件 " + tag + " " + tag2 + " " + tag3 + " start " + index + " end " + num);
        if (mSdInfo != null && mSdInfo.getSdState() == 2) {        //无卡状态
            LogHelper.d(TAG, "回放 无卡，或卡错误");
            return data.size();
        }
        int deviceType = getDeviceType();
        String key = getCacheKey(tag, tag2, tag3, deviceType);
        // In mode 1, a non-empty cached list is copied into data and no request is made; an empty
        // or missing cache entry falls through to the device.
        if (playBackMode == 1) {
            List<FileItem> temp = playBackCache.get(key);
            if (temp != null && temp.size() > 0) {
                data.addAll(temp);
                LogHelper.d(TAG, "回放 获取文件列表 数据来自缓存");
                return data.size();
            }
            if (temp == null) {
                LogHelper.e(TAG, "回放 temp == null");
            } else {
                LogHelper.e(TAG, "回放 temp.size() <= 0" + temp.size());
            }
        }
        LogHelper.d(TAG, "回放 获取文件列表 数据来自记录仪");

        String path = "http://" + currentIp + "/?custom=1&cmd=3015";
        // Cleared before the request, so a failed fetch leaves no cached file info at all.
        fileInfoList.clear();

        HttpResult result = HttpProxy.doHttpGetForContent(path);
        if (result.statusCode == 200) {
            LogHelper.d(TAG, "回放 获取文件列表 " + result.content);
            // A reply without any ALLFile element means no files, and 0 is returned at once, even
            // if data already held items.
            if (!result.content.contains("ALLFile")) {
                return 0;
            }
            // Both paths are forced to lists, so a single LIST or a single file still parses as an
            // array and the loop below works unchanged.
            JSONObject json = new XmlToJson.Builder(result.content)
                    .forceList("/LIST").forceList("/LIST/ALLFile")
                    .build().toJson();
            try {
                JSONArray status = json.getJSONArray("LIST");
                JSONObject allFile = status.getJSONObject(0);
                LogHelper.d(TAG, "回放 文件列表 " + allFile);
                JSONArray ALLFiles = allFile.getJSONArray("ALLFile");
                for (int i = 0; i < ALLFiles.length(); i++) {
                    JSONObject allfile = ALLFiles.getJSONObject(i);
                    JSONObject labelFile = allfile.getJSONObject("File");
                    // fileItemFormat also records every file in fileInfoList, including files
                    // filtered out below.
                    FileItem fileitem = fileItemFormat(labelFile, tag, tag2, tag3);
                    LogHelper.d(TAG, "回放 labelFile " + labelFile + " FPATH " + fileitem.getFileHttpPath());
                    // Normal clips are .MP4 files under /1_VIDEO/, /norm/ or /MOVIE/, but not
                    // /MOVIE/RO. The extension check ignores case; the folder checks do not.
                    boolean isM1_VIDEO = fileitem.getFileHttpPath().toUpperCase().contains(".MP4")
                            && (fileitem.getFileHttpPath().contains("/1_VIDEO/") ||
                            (fileitem.getFileHttpPath().contains("/MOVIE/") && !fileitem.getFileHttpPath().contains("/MOVIE/RO")) ||
                            fileitem.getFileHttpPath().contains("/norm/")
                    );
                    // Event clips are .MP4 files under /RO/, /EMR/ or /emr/.
                    boolean isEmr = fileitem.getFileHttpPath().toUpperCase().contains(".MP4")
                            && (fileitem.getFileHttpPath().contains("/RO/")
                            || fileitem.getFileHttpPath().contains("/EMR/")
                            || fileitem.getFileHttpPath().contains("/emr/"));
                    // Any path containing .JPG in any case counts as a photo, whatever its folder.
                    boolean isPhoto = fileitem.getFileHttpPath().toUpperCase().contains(".JPG");
                    switch (tag2) {
                        case "1_NORMAL":
                            if (isM1_VIDEO) {
                                data.add(fileitem);
                                LogHelper.d(TAG, "回放 普通视频 添加");
                            } else {
                                LogHelper.d(TAG, "回放 普通视频 不添加");
                            }
                            break;
                        case "Event":
                            if (isEmr) {
                                data.add(fileitem);
                                LogHelper.d(TAG, "回放 紧急视频 添加");
                            } else {
                                LogHelper.d(TAG, "回放 紧急视频 不添加");
                            }

                            break;
                        case "2_PHOTO":
                            if (isPhoto) {
                                data.add(fileitem);
                                LogHelper.d(TAG, "回放 照片 添加");
                            } else {
                                LogHelper.d(TAG, "回放 照片 不添加");
                            }

                            break;
                        default:
                            // 未知类型不过滤
                            data.add(fileitem);
                            break;
                    }


                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
        // When there is more than one item, the list is sorted newest first by ComparatorFileList.
        // A copy is then cached, so later changes to data do not touch the cache.
        if (data.size() > 0) {
            if (data.size() > 1) {
                Collections.sort(data, new ComparatorFileList());
            }
            LogHelper.d(TAG, "回放 获取文件列表 缓存list " + data.size() + " key " + tag2);
            List<FileItem> temp = new ArrayList<>(data);
            playBackCache.put(tag2, temp);
            return data.size();
        }


        return 0;
    }

    /**
     * Builds one FileItem from a File element. The thumbnail URL comes from getThmUrl, the end
     * timestamp from nameToTime on the file name, and the local path from getLocalDir plus "/" and
     * the name; for example, FPATH A:\Movie\x.MP4 ends up as /Movie/x.MP4 on currentIp. If a field
     * is missing, the remaining setters are skipped, but the partly filled item is still
     * registered and returned.
     */
    private FileItem fileItemFormat(JSONObject labelFile, String region, String fileTypeTag, String storageTag) {
        FileItem fileItem = new FileItem();
        try {
            int size = labelFile.getInt("SIZE");
            int timeCode = labelFile.getInt("TIMECODE");
            String time = labelFile.getString("TIME");
            String name = labelFile.getString("NAME");
            // 设备路径 A:\xxx 转为 http 路径
            String path = labelFile.getString("FPATH").replace("A:", "").replace("\\", "/");
            fileItem.setFileHttpPath("http://" + currentIp + path);
            fileItem.setThmPath(getThmUrl(fileItem.getFileHttpPath(), false));
            String fileName = Utility.getFileName1(path);
            long endTime = nameToTime(fileName);
            String localPath = getLocalDir(region, fileTypeTag, storageTag) + "/" + fileName;
            fileItem.setFileSize(size);
            fileItem.setStartTime(time);
            fileItem.setFileName(fileName);
            fileItem.setFileLocalPath(localPath);
            fileItem.setEndTimeStamp(endTime);
            fileItem.setEndTime(DateUtils.longToString(endTime, null));
            LogHelper.d(TAG, "name " + name + " path " + path + " size " + size + " timecode " + timeCode + " time " + time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Keyed by the item's HTTP URL; the next device listing clears the map first.
        fileInfoList.put(fileItem.getFileHttpPath(), fileItem);
        return fileItem;
    }

    /**
     * Converts an XML reply to JSON with Function forced to a list, and returns its first element,
     * whose children (Cmd, Status, Value and so on) the helpers below read. Empty input, or a
     * reply without a Function element, returns null.
     */
    private JSONObject getJSONData(String result) {
        if (TextUtils.isEmpty(result)) {
            LogHelper.e(TAG, "解析xml失败 result is empty");
            return null;
        }
        JSONObject json = new XmlToJson.Builder(result)
                .forceList("/Function")
                .build().toJson();
        JSONObject allFile = null;
        try {
            JSONArray status = json.getJSONArray("Function");
            allFile = status.getJSONObject(0);
        } catch (JSONException e) {
            LogHelper.e(TAG, "解析异常 getJSONData " + json);
        }
        return allFile;
    }

    /**
     * Reads an int field from the first Function element. It returns -1 for empty input, a missing
     * element, or a missing or non-numeric field, so callers that test for Status 0 treat every
     * parse failure as a failed command.
     */
    private int getIntFromJSONData(String result, String key) {
        int value = -1;
        JSONObject allFile = getJSONData(result);
        if (allFile != null) {
            try {
                value = allFile.getInt(key);
            } catch (JSONException e) {
                LogHelper.e(TAG, "解析异常 getValueFromJSONData " + allFile);
                LogHelper.e(TAG, "解析异常 " + e);
            }
        }
        return value;

    }

    /**
     * Same as getIntFromJSONData but with a long result. A missing field also gives -1, which
     * getTfRemainCapacity cannot tell apart from a Total of -1 sent by the device.
     */
    private long getLongFromJSONData(String result, String key) {
        long value = -1;
        JSONObject allFile = getJSONData(result);
        if (allFile != null) {
            try {
                value = allFile.getLong(key);
            } catch (JSONException e) {
                LogHelper.e(TAG, "解析异常 getValueFromJSONData " + allFile);
                LogHelper.e(TAG, "解析异常 " + e);
            }
        }
        return value;

    }

    /**
     * Finds the entry paired with cmd in a Function element that lists several commands. Cmd and
     * either Status (isStatus true) or String (false) are read as arrays of objects holding their
     * text under "content", matched by position, and the text at the first matching position is
     * returned. Example: Cmd [2001, 3012] with Status [1, 0] and cmd "2001" gives "1". Returns
     * null when there is no match, or when the arrays are shorter than the loop expects.
     */
    private String getStatusForCmd(String content, String cmd, boolean isStatus) {
        String status = null;
        JSONObject allFile = getJSONData(content);
        LogHelper.e(TAG, "getStatusForCmd jsonData " + allFile);
        if (allFile != null) {
            try {
                JSONArray cmds = null;
                JSONArray statuses = null;
                // A Function element with one Cmd holds it as a plain value rather than an array.
                // It is wrapped into a one-entry array of the same {"content": ...} shape; Status
                // and String below get the same treatment.
                try {
                    cmds = allFile.getJSONArray("Cmd");
                } catch (JSONException e) {
                    cmds = new JSONArray();
                    JSONObject object = new JSONObject();
                    object.put("content", allFile.getString("Cmd"));
                    cmds.put(object);
                }
                if (isStatus) {
                    try {
                        statuses = allFile.getJSONArray("Status");
                    } catch (JSONException e) {
                        statuses = new JSONArray();
                        JSONObject object = new JSONObject();
                        object.put("content", allFile.getString("Status"));
                        statuses.put(object);
                    }
                } else {
                    try {
                        statuses = allFile.getJSONArray("String");
                    } catch (JSONException e) {
                        statuses = new JSONArray();
                        JSONObject object = new JSONObject();
                        object.put("content", allFile.getString("String"));
                        statuses.put(object);
                    }
                }
                // Only the array picked by isStatus is read, so value or mStatus stays null on the
                // other path, and status takes whichever one was filled.
                for (int i = 0; i < cmds.length(); i++) {
                    String value = null;
                    String mStatus = null;
                    if (isStatus) {
                        value = statuses.getJSONObject(i).getString("content");
                    } else {
                        mStatus = statuses.getJSONObject(i).getString("content");
                    }
                    String mCmd = cmds.getJSONObject(i).getString("content");
                    if (cmd.equals(mCmd)) {
                        LogHelper.d(TAG, "录像状态 匹配到 " + cmd);
                        if (isStatus) {
                            status = value;
                        } else {
                            status = mStatus;
                        }
                        return status;
                    }
                }
            } catch (JSONException e) {
                LogHelper.e(TAG, "录像状态 解析异常 getValueFromJSONData " + allFile);
                LogHelper.e(TAG, "录像状态 解析异常 " + e);

            }
        }
        return status;

    }

    /**
     * Parses data directly as JSON and scans its Status array for an entry whose content equals
     * needKey. Only an equal entry is returned, so the result is needKey itself as an int, or -1
     * when it is absent or parsing fails; for needKey "0" with contents "1" and "0" the result is
     * 0.
     */
    public int getStatusContent(String data, String needKey) {
        try {
            JSONObject origin = new JSONObject(data);
            JSONArray allFile = origin.getJSONArray("Status");
            for (int j = 0; j < allFile.length(); j++) {
                String value = allFile.getJSONObject(j).getString("content");
                String key = needKey;
                if (key.equals(value)) {
                    return Integer.parseInt(value);
                }
            }
        } catch (JSONException e) {
            LogHelper.e(TAG, "解析异常 getValueFromJSONData " + data);
            LogHelper.e(TAG, "解析异常 " + e);
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns the display name of a setting's current value, refetching values when there is no
     * cache or the stale flag is set. The command's position in the Cmd array gives the raw value
     * in Status, getIdForXml turns that index into an option Id, and itemValueToNoteName localizes
     * the Id. Example: for command 3008 with raw value "2", if the option with Index 2 has Id FR,
     * the localized French name is returned.
     */
    private String getSetItemParameter(String cmd) {
        LogHelper.d(TAG, "获取设置项 " + cmd + " 的值");
        //先查询缓存
        if (setItemCommParameterXml == null || isNeedResrefhParameter) {
            LogHelper.d(TAG, "重新获取设置的值");
            getParameterAll(null);
            // Must follow getParameterAll, because that call replaces the value array and drops
            // the 2002 resolution pair, which this call appends again.
            getVideoResItemValue();//获取视频分辨率值
        } else {
            LogHelper.d(TAG, "不需要重新获取 " + cmd);
        }
        if (setItemCommParameterXml == null) {
            LogHelper.e(TAG, "setItemCommParameterXml == null");
            return null;
        }
        try {
            JSONObject item1 = setItemCommParameterXml.getJSONObject(0);
            JSONArray status = item1.getJSONArray("Status");
            JSONArray menuLists = item1.getJSONArray("Cmd");
            for (int i = 0; i < menuLists.length(); i++) {
                String mCmd = menuLists.getJSONObject(i).getString("content");
                if (mCmd.equals(cmd)) {
                    String value = status.getJSONObject(i).getString("content");
                    LogHelper.d(TAG, " cmd " + cmd + " 得到值 " + value);
                    String id = getIdForXml(cmd, value);
                    // Stores the raw index, not the display name, so the capability holds the same
                    // kind of value that setParameter sends.
                    commCapabilityManager.getCommCapability(cmd).setValue(value);
                    return itemValueToNoteName(cmd, id);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads a string field from the first Function element; a missing key gives null.
     */
    private String getStringFromJSONData(String result, String key) {
        String value = null;
        JSONObject allFile = getJSONData(result);
        try {
            value = allFile.getString(key);
        } catch (JSONException e) {
            LogHelper.e(TAG, "解析异常 getValueFromJSONData " + allFile);
        }
        return value;
    }

    /**
     * Sends the date with cmd 3005 as yyyy-MM-dd. Calendar.MONTH counts from 0, hence the +1, and
     * months and days below 10 get a leading zero, so MONTH 2 is written 03 and day 5 is written
     * 05. Success needs HTTP 200 and Status 0.
     */
    @Override
    public int setSystemTimeYYYYMMDD(String ip, GregorianCalendar gcar) {
        int year = gcar.get(Calendar.YEAR);
        int monthOfYear = gcar.get(Calendar.MONTH) + 1;
        int dayOfMonth = gcar.get(Calendar.DAY_OF_MONTH);
        String strDateTmp = "" + year + "-" + (monthOfYear < 10 ? "0" + monthOfYear : (monthOfYear + "")) + "-" + (dayOfMonth < 10 ? "0" + dayOfMonth : (dayOfMonth + ""));

        LogHelper.d(TAG, "同步年月日 " + strDateTmp);
        String url = "http://" + currentIp + "/?custom=1&cmd=3005&str=%s";
        url = String.format(url, strDateTmp);
        HttpResult result = HttpProxy.doHttpGetForContent(url);
        if (result.statusCode == 200) {
            LogHelper.d(TAG, "同步日期请求成功 " + strDateTmp + " " + result.content);
            int status = getIntFromJSONData(result.content, "Status");
            if (status == 0) {
                LogHelper.d(TAG, "同步日期成功 " + strDateTmp + " " + result.content);
                return 0;
            }
        } else {
            LogHelper.e(TAG, "同步日期失败 " + strDateTmp + " " + result.content);
        }
        return -1;
    }

    /**
     * The combined setter returns -1 without sending anything; date and time are set through the
     * two separate setters.
     */
    @Override
    public int setSystemTime(String ip, GregorianCalendar time) {
        return -1;
    }

    /**
     * Sends the time with cmd 3006 as HH:mm:ss on a 24-hour clock, with each field zero-padded, so
     * hour 9, minute 5 and second 7 give "09:05:07". A null calendar returns -1 before any request
     * is sent.
     */
    @Override
    public int setSystemTimeHHMMSS(String ip, GregorianCalendar gcar) {
        if (gcar == null) {
            return -1;
        }
        int hour = gcar.get(Calendar.HOUR_OF_DAY);
        int minute = gcar.get(Calendar.MINUTE);
        int second = gcar.get(Calendar.SECOND);
        String strDateTmp = "" + (hour < 10 ? "0" + hour : (hour + "")) + ":" + (minute < 10 ? "0" + minute : (minute + "")) + ":" + (second < 10 ? "0" + second : (second + ""));

        LogHelper.d(TAG, "同步时分秒 " + strDateTmp);
        String url = "http://" + currentIp + "/?custom=1&cmd=3006&str=%s";
        url = String.format(url, strDateTmp);
        HttpResult result = HttpProxy.doHttpGetForContent(url);
        if (result.statusCode == 200) {
            LogHelper.d(TAG, "同步时分秒请求成功 " + strDateTmp + " " + result.content);
            int status = getIntFromJSONData(result.content, "Status");
            if (status == 0) {
                LogHelper.d(TAG, "同步时分秒成功 " + strDateTmp + " " + result.content);
                return 0;
            }
        } else {
            LogHelper.e(TAG, "同步时分秒失败 " + strDateTmp + " " + result.content);
        }
        // Unlike the date setter, this final return gives 0 for any HTTP 200, so a reply with a
        // non-zero Status still counts as success.
        return result.statusCode == 200 ? 0 : -1;
    }

    @Override
    public int setCheckConnect(String ip, String checkTime) {
        return 0;
    }

    @Override
    public Boolean getLdcState(String ip, String state) {
        return null;
    }

    @Override
    public int setLdcState(String ip, String state) {
        return 0;
    }

    @Override
    public Boolean getTimeOsd(String ip) {
        return null;
    }

    @Override
    public int setTimeOsd(String ip, String state) {
        return 0;
    }

    @Override
    public Boolean getFlipState(String ip, String state) {
        return null;
    }

    @Override
    public int setFlipState(String ip, String state) {
        return 0;
    }

    @Override
    public Boolean getVoSwitchState(String ip) {
        return null;
    }

    @Override
    public int setVoSwitchState(String ip, String state) {
        return 0;
    }

    @Override
    public Boolean getOsdState(String ip, String state) {
        return null;
    }

    @Override
    public int setOsdState(String ip, String state) {
        return 0;
    }

    /**
     * Always "1", whatever deviceType is passed in.
     */
    @Override
    public String getcamchnl(String ip, int deviceType) {
        return "1";
    }

    @Override
    public int registerClient(String ip, String clientUUID) {
        return 0;
    }

    @Override
    public int unregisterClient(String ip, String clientUUID) {
        return 0;
    }

    @Override
    public List<DevGpsBean> fileToDataToBeanList(Context ctx, String path) {
        return null;
    }

    @Override
    public String getGpsFileName(String path) {
        return null;
    }

    @Override
    public String getAdasFileName(String path) {
        return null;
    }

    @Override
    public List<EeasytechAdasBean> fileToAdasBeanList(Context ctx, String path) {
        return null;
    }

    @Override
    public boolean loadLog(String ip) {
        return false;
    }

    @Override
    public String getCurrentDevice() {
        return "novatek";
    }

    @Override
    public boolean isShowLoadLogUI() {
        return false;
    }

    @Override
    public int copyFile(String ip, Map<String, String> first) {
        return 0;
    }

    @Override
    public boolean heartPackage() {
        return false;
    }

    @Override
    public boolean socketDataIsGpsRssi2(String data) {
        return false;
    }

    @Override
    public boolean socketDataIsAdas(String data) {
        return false;
    }

    @Override
    public boolean socketDataIsGps(String data) {
        return false;
    }

    @Override
    public boolean socketDataIsGpsRssi(String msg) {
        return false;
    }

    @Override
    public EeasytechAdasBean socketDataToAdasBean(String data) {
        return null;
    }

    @Override
    public DevGpsBean socketDataToBean(String data) {
        return null;
    }

    /**
     * Relative folder that getLocalPath places under GlobalData.localDataPath; getLocalDir writes
     * the same download/novatek segment under its own base folder.
     */
    @Override
    public String getDownloadDir() {
        return "download/novatek";
    }

    /**
     * Always 1; no listing is made.
     */
    @Override
    public int getDirFileCount(String ip, String cameraDir, String tabName,
                               String fileTypeTag) {
        return 1;
    }

    /**
     * 获得dir名字
     *
     * @param tag  double_after / double_front / 其他
     * @param type event / photo / 其他
     * @return
     */
    private String getDir(String tag, String type) {
        String dir = "photo";
        // Any tag other than the two double_* values, including single_front, gets the plain
        // names. Any type other than event or photo falls to the normal folder, and the initial
        // "photo" is always replaced.
        if (tag.equals("double_after")) {
            switch (type) {
                case "event":
                    dir = "back_emr";
                    break;
                case "photo":
                    dir = "back_photo";
                    break;
                default:
                    dir = "back_norm";
                    break;
            }
        } else if (tag.equals("double_front")) {
            switch (type) {
                case "event":
                    dir = "front_emr";
                    break;
                case "photo":
                    dir = "front_photo";
                    break;
                default:
                    dir = "front_norm";
                    break;
            }
        } else {

            switch (type) {
                case "event":
                    dir = "emr";
                    break;
                case "photo":
                    dir = "photo";
                    break;
                default:
                    dir = "norm";
                    break;
            }
        }
        return dir;
    }


    /**
     * Joins the parts in the order tag, storageTag, type, deviceType, so ("double_front", "Event",
     * "emmc_sd", 1) becomes "double_front_emmc_sd_Event_1".
     */
    private String getCacheKey(String tag, String type, String storageTag, int deviceType) {
        return tag + "_" + storageTag + "_" + type + "_" + deviceType;
    }


    /**
     * 获取视频分辨率选项，并作为 2002 设置项追加到 setItemXml
     * @return
     */
    public int getVideoResItemList() {
        // Needs setItemXml to be non-null, which getCapabilityAll checks before calling. Each
        // device Item's Name is copied into its Id, so resolution options are identified by their
        // name text while their Index values stay as sent. The new entry uses command 2002 and the
        // localized label, and each call appends another 2002 entry to the current array.
        String urlStr = "http://" + currentIp + "/?custom=1&cmd=3030";
        LogHelper.d(TAG, "获取视频分辨率选项 " + urlStr);
        HttpResult result = HttpProxy.doHttpGetForContent(urlStr);
        if (result.statusCode == 200) {
            LogHelper.d(TAG, "获取视频分辨率选项请求成功 200 " + result.content);
            JSONArray videoResJson = null;

            JSONObject json = new XmlToJson.Builder(result.content).forceList("/LIST").build().toJson();
            LogHelper.d(TAG, "2544256 json " + json);
            try {
                JSONArray status = json != null ? json.getJSONArray("LIST") : null;
                if (status != null && status.length() > 0) {
                    videoResJson = status;
                    LogHelper.d(TAG, "获取视频分辨率选项 videoResJson " + videoResJson);
                    JSONArray menuLists = videoResJson.getJSONObject(0).getJSONArray("Item");
                    JSONArray ids = new JSONArray();
                    for (int i = 0; i < menuLists.length(); i++) {
                        JSONObject jsonObject = menuLists.getJSONObject(i);
                        LogHelper.d(TAG, "获取视频分辨率选项 jsonObject " + jsonObject);
                        String videoRsolution = jsonObject.getString("Name");
                        jsonObject.put("Id", videoRsolution);
                        ids.put(jsonObject);
                    }


                    JSONObject mediaMode0 = new JSONObject();
                    mediaMode0.put("Cmd", "2002");
                    mediaMode0.put("Name", mContext.getString(R.string.video_resolution));

                    JSONObject mediaMode1 = new JSONObject();

                    mediaMode1.put("Option", ids);

                    mediaMode0.put("MenuList", mediaMode1);
                    setItemXml.getJSONObject(0).getJSONArray("Item").put(mediaMode0);
                    LogHelper.d(TAG, "获取视频分辨率选项 put videoResItem " + mediaMode0);
                    return 0;
                } else {
                    LogHelper.e(TAG, "获取视频分辨率选项 失败 " + result.content);
                }
            } catch (JSONException e) {

            }
        }
        return -1;
    }

    /**
     * 获取视频分辨率值，并作为 2002 追加到 setItemCommParameterXml
     * @return
     */
    public int getVideoResItemValue() {
        // The value appended for 2002 is the Status of this cmd 3031 reply, which inside the
        // branch below is 0, so setting 2002 reads as raw value "0". The pair goes at the end of
        // both arrays. A missing Status or Cmd array makes getJSONArray throw, and that exception
        // is rethrown unchecked to the caller.
        String urlStr = "http://" + currentIp + "/?custom=1&cmd=3031";
        LogHelper.d(TAG, "获取视频分辨率值 " + urlStr);
        HttpResult result = HttpProxy.doHttpGetForContent(urlStr);
        if (result.statusCode == 200) {
            int status = getIntFromJSONData(result.content, "Status");
            if (status == 0) {
                LogHelper.d(TAG, "获取视频分辨率值 成功 " + result.content);
                try {
                    if (setItemCommParameterXml == null) return -1;
                    if (setItemCommParameterXml.getJSONObject(0)==null) return -1;
                    if (setItemCommParameterXml.getJSONObject(0).getJSONArray("Status")==null) return -1;
                    if (setItemCommParameterXml.getJSONObject(0).getJSONArray("Cmd")==null) return -1;
                    JSONObject json = new JSONObject();
                    json.put("content", "" + status);
                    JSONObject json2 = new JSONObject();
                    json2.put("content", "2002");
                    setItemCommParameterXml.getJSONObject(0).getJSONArray("Status").put(json);
                    setItemCommParameterXml.getJSONObject(0).getJSONArray("Cmd").put(json2);
                    return 0;
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            } else {
                LogHelper.e(TAG, "获取视频分辨率值 失败 " + result.content);
            }
        }
        return -1;
    }


    /**
     * Maps raw option Ids to localized display text for language (3008) and the preview camera
     * arrangement (3028). Any other command, or an Id not listed, comes back unchanged.
     */
    private String itemValueToNoteName(String cmd, String id) {
        LogHelper.d(TAG, "值转别名 cmd " + cmd + " id " + id);
        switch (cmd) {
            case "3008":
                switch (id) {
                    case "EN":
                        id = mContext.getString(R.string.device_language_en);
                        break;
                    case "FR":
                        id = mContext.getString(R.string.device_language_fr);
                        break;
                    case "ES":
                        id = mContext.getString(R.string.device_language_es);
                        break;
                    case "PO":
                        id = mContext.getString(R.string.device_language_po);
                        break;
                    case "DE":
                        id = mContext.getString(R.string.device_language_de);
                        break;
                    case "IT":
                        id = mContext.getString(R.string.device_language_it);
                        break;
                    case "SC":
                        id = mContext.getString(R.string.device_language_sc);
                        break;
                    case "TC":
                        id = mContext.getString(R.string.device_language_tc);
                        break;
                    case "RU":
                        id = mContext.getString(R.string.device_language_ru);
                        break;
                    case "JP":
                        id = mContext.getString(R.string.device_language_jp);
                        break;

                }
                break;
            case "3028":
                switch (id) {
                    case "1T1F":
                        id = mContext.getString(R.string.front_sensor);
                        break;
                    case "2T2F":
                        id = mContext.getString(R.string.back_sensor);
                        break;
                    case "1T1B2S":
                        id = mContext.getString(R.string.front_big_after_small);
                        break;
                    case "1T1S2B":
                        id = mContext.getString(R.string.front_samll_after_big);
                        break;

                }
                break;
        }
        return id;
    }

    /**
     * Reverses itemValueToNoteName and continues to the device index. Display text becomes an
     * option Id, and getIndexForXml returns that option's Index, or the text itself when no option
     * matches. 2002 is looked up by size through getResolutionIndexForXml, and 2023 only maps the
     * words on and off to 1 and 0, passing other text through.
     */
    private String itemNoteNameToValue(String cmd, String noteName) {
        LogHelper.d(TAG, "别名转值 type " + cmd + " value " + noteName);
        String value;
        switch (cmd) {
            case "2002":
                value = getResolutionIndexForXml(noteName);
                break;
            case "2023":
                switch (noteName) {
                    case "on":
                        noteName = "1";
                        break;
                    case "off":
                        noteName = "0";
                        break;
                }
                value = noteName;
                break;
            case "3008":
                if (noteName.equals(mContext.getString(R.string.device_language_en))) {
                    noteName = "EN";
                } else if (noteName.equals(mContext.getString(R.string.device_language_fr))) {
                    noteName = "FR";
                } else if (noteName.equals(mContext.getString(R.string.device_language_es))) {
                    noteName = "ES";
                } else if (noteName.equals(mContext.getString(R.string.device_language_po))) {
                    noteName = "PO";
                } else if (noteName.equals(mContext.getString(R.string.device_language_de))) {
                    noteName = "DE";
                } else if (noteName.equals(mContext.getString(R.string.device_language_it))) {
                    noteName = "IT";
                } else if (noteName.equals(mContext.getString(R.string.device_language_sc))) {
                    noteName = "SC";
                } else if (noteName.equals(mContext.getString(R.string.device_language_tc))) {
                    noteName = "TC";
                } else if (noteName.equals(mContext.getString(R.string.device_language_ru))) {
                    noteName = "RU";
                } else if (noteName.equals(mContext.getString(R.string.device_language_jp))) {
                    noteName = "JP";
                }
                value = getIndexForXml(cmd, noteName);
                break;
            case "3028":
                if (noteName.equals(mContext.getString(R.string.front_sensor))) {
                    noteName = "1T1F";
                } else if (noteName.equals(mContext.getString(R.string.back_sensor))) {
                    noteName = "2T2F";
                } else if (noteName.equals(mContext.getString(R.string.front_big_after_small))) {
                    noteName = "1T1B2S";
                } else if (noteName.equals(mContext.getString(R.string.front_samll_after_big))) {
                    noteName = "1T1S2B";
                }
                value = getIndexForXml(cmd, noteName);
                break;
            default:
                value = getIndexForXml(cmd, noteName);
                break;
        }
        return value;
    }


    /**
     * Translates setting key names to device command ids; for example, "audio_on" gives 2007, and
     * an unknown key returns null.
     */
    private String itemKeyFormat(String set) {

        LogHelper.d(TAG, "设置参数转换前 " + set);
        String paramId = null;
        switch (set) {
            case "photo_resolution":
                paramId = "1002";
                break;
            case "MIRROR_AND_FLIP":
                paramId = "2023";
                break;
            case "ev":
                paramId = "2005";
                break;
            case "MEDIAMODE":
                paramId = "2002";
                break;
            case "GSR_SENSITIVITY":
                paramId = "2011";
                break;
            case "GSR_PARKING":
                paramId = "3101";
                break;
            case "language":
                paramId = "3008";
                break;
            case "pip_style":
                paramId = "3028";
                break;
            case "Rec_Split_Time":
                paramId = "2003";
                break;
            case "audio_on":
                paramId = "2007";
                break;
            case "WDR":
                paramId = "2004";
                break;
        }
        return paramId;
    }
    /**
     * Turns a raw device Index into its option Id within the menu for cmd, loading the menus first
     * if needed. Example: with options {Index "0", Id "OFF"} and {Index "1", Id "ON"}, value "1"
     * gives "ON". The value comes back unchanged when menus are unavailable, the command or index
     * is not found, or parsing fails.
     */
    private String getIdForXml(String cmd, String value) {
        if (setItemXml == null) {
            getCapabilityAll(null);
        }
        if (setItemXml == null) {
            LogHelper.e(TAG, "setItemXml == null");
            return value;
        }
        try {
            JSONObject item1 = setItemXml.getJSONObject(0);
            LogHelper.d(TAG, "getSetItemCapability "+ item1);
            JSONArray menuLists = item1.getJSONArray("Item");
            for (int i = 0; i < menuLists.length(); i++) {
                JSONObject menuList = menuLists.getJSONObject(i);
                LogHelper.d(TAG, "Items "+ menuList);
                String mCmd = menuList.getString("Cmd");
                if (mCmd.equals(cmd)) {
                    String name = menuList.getString("Name");
                    LogHelper.d(TAG, "name " + name + " mCmd " + mCmd);
                    JSONArray options;

                    // An Option that is a single object rather than an array is wrapped into a
                    // one-entry array, so the loop below handles both shapes.
                    try {
                        options = menuList.getJSONObject("MenuList").getJSONArray("Option");
                    } catch (JSONException e) {
                        options = new JSONArray();

                        options.put(menuList.getJSONObject("MenuList").getJSONObject("Option"));
                    }


                    for (int j = 0; j < options.length(); j++) {
                        String id = options.getJSONObject(j).getString("Id");
                        String index = options.getJSONObject(j).getString("Index");
                        if (index.equals(value)) {
                            return id;
                        }

                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }
    /**
     * Inverse of getIdForXml: returns the Index of the option whose Id equals id, or id unchanged
     * when nothing matches. A single-object Option is not wrapped here, so it throws, is caught,
     * and id is returned.
     */
    private String getIndexForXml(String cmd, String id) {
        if (setItemXml == null) {
            getCapabilityAll(null);
        }
        if (setItemXml == null) {
            LogHelper.e(TAG, "setItemXml == null");
            return id;
        }
        try {
            JSONObject item1 = setItemXml.getJSONObject(0);
            LogHelper.d(TAG, "getSetItemCapability "+ item1);
            JSONArray menuLists = item1.getJSONArray("Item");
            for (int i = 0; i < menuLists.length(); i++) {
                JSONObject menuList = menuLists.getJSONObject(i);
                LogHelper.d(TAG, "menuList "+ menuList);
                String mCmd = menuList.getString("Cmd");
                if (mCmd.equals(cmd)) {
                    String name = menuList.getString("Name");
                    LogHelper.d(TAG, "name " + name + " mCmd " + mCmd);
                    JSONObject options1 = menuList.getJSONObject("MenuList");
                    JSONArray options = options1.getJSONArray("Option");
                    for (int j = 0; j < options.length(); j++) {
                        if (id.equals(options.getJSONObject(j).getString("Id"))) {
                            return options.getJSONObject(j).getString("Index");

                        }
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return id;
    }
    /**
     * Matches id against each entry's Size field and returns that entry's Index. Returns null
     * while videoResolutionXml is unset, or when nothing matches.
     */
    private String getResolutionIndexForXml(String id) {
        if (videoResolutionXml == null) return null;
        for (int j = 0; j < videoResolutionXml.length(); j++) {
            try {
                if (id.equals(videoResolutionXml.getJSONObject(j).getString("Size"))) {
                    return videoResolutionXml.getJSONObject(j).getString("Index");

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        return null;
    }

    // 文件时间倒序排序
    public final class ComparatorFileList implements Comparator<FileItem> {
        @Override
        public int compare(FileItem lhs, FileItem rhs) {
            return (rhs.getEndTime().compareTo(lhs.getEndTime()));
        }

    }

}
