/*
 * Talks to a camera device over HTTP. Most calls build a query URL under /cgi-bin/hisnet on the
 * given host and hand it to HttpProxy, which turns the reply into a key/value map, a success code,
 * a Boolean or raw content. enterPreviewPageBefore runs a handshake in a fixed order: register the
 * client, read device attributes into mDeviceAttr, then derive deviceType from the camera count
 * and folder list. Later settings, file-list and preview calls branch on those fields, so the
 * handshake has to run first. Settings go through commCapabilityManager, which is filled from a
 * downloaded menu XML for devices that HIDevUtil.isGoke or isNewHi accepts, and otherwise from
 * per-key CGI queries with a local value/caption table. Playback files are fetched in pages,
 * turned into FileItem objects, cached per camera/source/type key and deduplicated by file name,
 * while socket helpers classify and parse pushed GPS and ADAS text.
 */
package com.selnelor.cameralib.device.hidvr;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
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
import com.selnelor.cameralib.device.eeasytech.EeasytechUtil;
import com.selnelor.cameralib.device.mstart.MstarDevUtil;
import com.selnelor.cameralib.file.FileDownloadInterface;
import com.selnelor.cameralib.oem.GlobalOem;
import com.selnelor.cameralib.utils.DateUtils;
import com.selnelor.cameralib.utils.FileUtils;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.StringParser;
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
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HiDvrProtocol implements IDeviceProtocol {

    private static String TAG = HiDvrProtocol.class.getSimpleName();
    private Gson gson;
    private int deviceType = 0;
    /**
     * Maps a file's HTTP download path to the FileItem that toFileItem built for it. getFileInfo
     * and getFileInfoForCache read from it, and a refresh or cache miss in getFileList clears it
     * completely.
     */
    private Map<String, FileItem> fileInfoList = new HashMap<>();
    /**
     * Holds the playback files already fetched for each list, keyed by getCacheKey. getFileList
     * serves cmd 1 from it, appends only unseen files after each fetch and wipes every key on
     * refresh.
     */
    private Map<String, List<FileItem>> playBackCache = new HashMap<>();
    private long REQUEST_INTERVAL = 500;
    private Context mContext;
    /**
     * Running list of every item fetched through getFileList since the last call with pos 0. Each
     * page is added here before duplicates are filtered out.
     */
    private List<FileItem> temp = new ArrayList<>();

    private int totalListSize = 0;
    private long getPlayListTime = -1;
    /**
     * Milliseconds getFileList sleeps before retrying a request that returned 404.
     */
    private int refreshDuration = 5000;
    /**
     * Counts the 404 retries getFileList has already made. It returns to zero only when
     * getFileList gives up with -1.
     */
    private int currentRefreshCount = 0;
    private String devVersion = null;
    /**
     * Fixed host used where no device address is passed in. It is the prefix stripped from
     * download URLs before file names are sent back to the device, the base of the RTSP and
     * download URLs, and the target of the handshake's attribute request.
     */
    private String defultIp = "192.168.0.1";

    private ArrayList<CommCapability> defultSetItemList = null;
    /**
     * Menu XML converted to JSON by getCapabilityAll. getSetItemForXml and getValueFromXml search
     * the menu array of its first element, and once it is set, getCapabilityAll returns it without
     * downloading again.
     */
    private JSONArray setItemXml = null;
    /**
     * Display texts of the off and on items, captured by getSetItemForXml for the two switch-type
     * menus.
     */
    private String mirrorFlipON = null;
    private String mirrorFlipOFF = null;
    private String audioOn = null;
    private String audioOff = null;

    // 上拉加载时下次请求的起始位置
    private int loadMoreCount = 0;

    /**
     * Owns the CommCapability entries shown as settings. getCapabilityAll feeds it the menu JSON,
     * and the get/set parameter paths update the matching entry's raw value and caption.
     */
    private HiCapabilityManager commCapabilityManager;

    /**
     * Attributes from the last successful getDeviceAttr. HIDevUtil.isGoke and isNewHi read it to
     * choose between the menu-XML path and the per-key CGI path, so those choices depend on
     * getDeviceAttr having run.
     */
    private DeviceAttr mDeviceAttr;
    /**
     * Reused SdInfo: getSdState clears and refills it on every call, then copies it into the
     * caller's object.
     */
    private SdInfo mSdInfo;

    /**
     * The Context supplies string resources, preferences and file paths. Several label builders
     * fall back to built-in Chinese text when it is null, but itemValueToNoteName and
     * itemNoteNameToValue use it without that fallback.
     */
    public HiDvrProtocol(Context context) {
        mContext = context;
        commCapabilityManager = new HiCapabilityManager(context);
    }

    /**
     * Selects the CGI family. Camera parameters go to getcamparam/setcamparam and carry a workmode
     * argument; common ones go to getcommparam/setcommparam without it. getParamType picks one per
     * key.
     */
    private static final int PARAM_TYPE_CAM = 1;
    private static final int PARAM_TYPE_COMM = 2;

    /**
     * Direction flags for getValueFromXml: ID looks up an item's id from its content, and CONTENT
     * looks up an item's content from its id.
     */
    private final int VALUE_TYPE_ID = 0;
    private final int VALUE_TYPE_CONTENT = 1;

    @Override
    public int getSdState(String devIp, SdInfo sdcard) {
        if (mSdInfo == null) {
            mSdInfo = new SdInfo();
        }
        mSdInfo.clear();
        Map<String, String> map = new TreeMap<String, String>();
        String strUrl = String.format("http://%s%s/getsdstatus.cgi?", devIp, "/cgi-bin/hisnet");
        int ret = HttpProxy.doForMap(strUrl, map);

        if (-1 == ret) {
            LogHelper.e(TAG, "Common.FAILURE == ret");
            return -1;
        }
        String state = map.get("sdstatus");
        String free = map.get("sdfreespace");
        String total = map.get("sdtotalspace");
        String partitionnum = map.get("partitionnum");
        LogHelper.d(TAG, "sd卡 state = " + state + ", free = " + free + ", total = " + total);
        // 卡状态：0 正常，1 已满，2 未格式化，3 异常
        switch (state) {
            case "1":
                mSdInfo.setSdState(0);
                break;
            case "0":
                mSdInfo.setSdState(2);
                break;
            case "4":
                mSdInfo.setSdState(3);
                break;
            default:
                mSdInfo.setSdState(3);
                return -1;
        }

        // Sizes arrive as text such as "2048 MB"; removing the unit leaves "2048", which parses to
        // 2048. A missing field is stored as -1.
        if (total != null) {
            int num = Integer.parseInt(total.replace(" MB", ""));
            mSdInfo.setSdtotalspace(num);
        } else {
            mSdInfo.setSdtotalspace(-1);
        }
        if (free != null) {
            int num = Integer.parseInt(free.replace(" MB", ""));
            mSdInfo.setSdfreespace(num);
        } else {
            mSdInfo.setSdfreespace(-1);
        }
        // A card reported as normal but with exactly "0" MB free is reclassified as 1, full.
        if (mSdInfo.getSdState() == 0 && free != null && free.replace(" MB", "").equals("0")) {
            mSdInfo.setSdState(1);
        }

        if (partitionnum != null) {
            mSdInfo.setPartitionnum(Integer.parseInt(partitionnum));
        } else {
            mSdInfo.setPartitionnum(-1);
        }
        // Only reached on success, so the caller's object changes only when 0 is returned.
        mSdInfo.copy(sdcard);
        return 0;
    }

    @Override
    public int getEmmcSdState(String devIp, SdInfo sdcard) {
        return 0;
    }

    @Override
    public String getSdprompt(String devIp) {
        String strUrl = String.format("http://%s%s/getsdpromptinfo.cgi?", devIp, "/cgi-bin/hisnet");
        return HttpProxy.doForStringByKey(strUrl, "sdPromptDesc");
    }

    @Override
    public String getEmmcSdPrompt(String devIp) {
        return null;
    }

    @Override
    public Boolean getFlipState(String devIp, String workMode) {
        String strUrl = null;
            strUrl = String.format("http://%s%s/getcamparam.cgi?&-workmode=%s&-type=FLIP",
                    devIp, "/cgi-bin/hisnet", workMode);
        return HttpProxy.doForBoolean(strUrl);
    }

    @Override
    public Boolean getLdcState(String devIp, String workMode) {
        String strUrl = String.format("http://%s%s/getcamparam.cgi?&-workmode=%s&-type=LDC",
                    devIp, "/cgi-bin/hisnet", workMode);
        return HttpProxy.doForBoolean(strUrl);
    }

    @Override
    public Boolean getOsdState(String devIp, String workMode) {
            String strUrl = String.format("http://%s%s/getcamparam.cgi?&-workmode=%s&-type=OSD",
                    devIp, "/cgi-bin/hisnet", workMode);
        return HttpProxy.doForBoolean(strUrl);
    }

    /**
     * Unlike the other camera getters, this one always queries the NORM_REC work mode, for the
     * BACK_REC parameter.
     */
    @Override
    public Boolean getVoSwitchState(String devIp) {
        String strUrl = String.format("http://%s%s/getcamparam.cgi?&-workmode=NORM_REC&-type=BACK_REC",
                devIp, "/cgi-bin/hisnet");
        LogHelper.d(TAG, "getVoSwitchState = " + strUrl.toString());
        return HttpProxy.doForBoolean(strUrl);
    }

    /**
     * The camera setters fix the work mode to NORM_REC and insert value into the query string
     * without encoding. doForSuccess turns the reply into the int result.
     */
    @Override
    public int setVoSwitchState(String devIp, String value) {
        String strUrl = String.format("http://%s%s/setcamparam.cgi?&-workmode=NORM_REC&-type=BACK_REC&-value=%s",
                    devIp, "/cgi-bin/hisnet", value);
        return HttpProxy.doForSuccess(strUrl);
    }

    @Override
    public int setFlipState(String devIp, String value) {
        String strUrl = String.format("http://%s%s/setcamparam.cgi?&-workmode=NORM_REC&-type=FLIP&-value=%s",
                devIp, "/cgi-bin/hisnet", value);
        return HttpProxy.doForSuccess(strUrl);
    }

    @Override
    public int setLdcState(String devIp, String value) {
        String strUrl = String.format("http://%s%s/setcamparam.cgi?&-workmode=NORM_REC&-type=LDC&-value=%s",
                devIp, "/cgi-bin/hisnet", value);
        return HttpProxy.doForSuccess(strUrl);
    }

    @Override
    public int setOsdState(String devIp, String value) {
        String strUrl = String.format("http://%s%s/setcamparam.cgi?&-workmode=NORM_REC&-type=OSD&-value=%s",
                devIp, "/cgi-bin/hisnet", value);
        return HttpProxy.doForSuccess(strUrl);
    }

    @Override
    public boolean getLowFpsRec(String devIp) {
        String strUrl = String.format("http://%s%s/getcommparam.cgi?&-type=LOW_FPS_REC",
                devIp, "/cgi-bin/hisnet");
        return HttpProxy.doForBoolean(strUrl);
    }

    @Override
    public int setLowFpsRec(String devIp, String value) {
        String strUrl = String.format("http://%s%s/setcommparam.cgi?&-type=LOW_FPS_REC&-value=%s",
                devIp, "/cgi-bin/hisnet", value);
        return HttpProxy.doForSuccess(strUrl);
    }

    @Override
    public int getDeviceAttr(String devIp, DeviceAttr attr) {
        if (attr == null) {
            return -1;
        }

        String strUrl = String.format("http://%s%s/getdeviceattr.cgi?", devIp, "/cgi-bin/hisnet");

        Map<String, String> map = new HashMap<>();		//创建接收结果的map
        int ret = HttpProxy.doForMap(strUrl, map);
        if (0 == ret) {
            LogHelper.d(TAG, "设备信息 " + map.toString());
            String softversion = map.get("softversion");
            String boardversion = map.get("boardversion");
            String model = map.get("model");
            String product = map.get("product");
            // An empty product or the markers GNR and DBG are all stored as "general".
            if (TextUtils.isEmpty(product) || Objects.equals(product, "GNR") || Objects.equals(product, "DBG")) {
                product = "general";
            }
            if (softversion == null) {
                return -1;
            }
            String softversionCompute = softversion.substring(0, 7).replace(".", "");
            int softversionInt = 0;
            try {
                softversionInt = Integer.parseInt(softversionCompute);
            } catch (Exception ignored) {
            }
            attr.setModel(model);
            attr.setProduct(product);

            attr.setVersionCode(softversionInt);
            attr.setVersionName(softversion);

            // 特殊机型用 model 作为版本包名
            if (model.equals("Hi3518EV300-CARRECORDER-GC2053-NONESCREEN") || model.equals("Hi3518EV300-CARRECORDER-IMX307-NONESCREEN")) {
                attr.setVersionPackageName(model);
            } else {
                attr.setVersionPackageName(boardversion);
            }
            // Stored only on success, so a failed request keeps the previous attributes for the
            // HIDevUtil checks.
            mDeviceAttr = attr;
            LogHelper.d(TAG, "234634 mDeviceAttr ");
        } else {
            LogWriteFile.write(TAG, "获取设备信息失败 ret " + ret, "logHandShake.txt");
        }
        SharedPreferencesUtil.setDeviceType(mContext, deviceType);
        return ret;
    }

    @Override
    public int setSystemTime(String devIp, GregorianCalendar time) {
        if (time == null) {
            return -1;
        }
        int year = time.get(Calendar.YEAR);
        int month = 1 + time.get(Calendar.MONTH);
        int date = time.get(Calendar.DATE);
        int hour = time.get(Calendar.HOUR_OF_DAY);
        int minute = time.get(Calendar.MINUTE);
        int second = time.get(Calendar.SECOND);
        String params = String.format("&-time=%04d%02d%02d%02d%02d%02d", year, month, date, hour, minute, second);

        String strUrl = String.format("http://%s%s/setsystime.cgi?%s", devIp, "/cgi-bin/hisnet", params);
        // String.format uses the default locale, so its digits can come out in a non-Latin script.
        // When Utils.isConvertPersianNumbersToArabic says so, the whole URL is passed through
        // DevUtil.convertPersianNumbersToArabic.
        if (Utils.isConvertPersianNumbersToArabic(mContext)) {
            strUrl = DevUtil.convertPersianNumbersToArabic(strUrl);
        }
        return HttpProxy.doForSuccess(strUrl);
    }

    @Override
    public int setSystemTimeYYYYMMDD(String devIp, GregorianCalendar calendar) {
        return -1;
    }

    @Override
    public int setSystemTimeHHMMSS(String devIp, GregorianCalendar calendar) {
        return -1;
    }

    @Override
    public Boolean getTimeOsd(String devIp) {
        String strUrl = String.format("http://%s%s/getworkmodeparam.cgi?&-workmode=NORM_REC&-type=TIME_OSD",
                devIp, "/cgi-bin/hisnet");
        return HttpProxy.doForBoolean(strUrl);
    }

    @Override
    public int setTimeOsd(String devIp, String value) {
        String strUrl = String.format("http://%s%s/setworkmodeparam.cgi?&-workmode=NORM_REC&-type=TIME_OSD&-value=%s",
                devIp, "/cgi-bin/hisnet", value);
        return HttpProxy.doForSuccess(strUrl);
    }

    /**
     * 恢复原有设备设置
     */
    @Override
    public void restoreFactorySettings(String devIp) {
        // Uses a bare socket instead of HttpProxy, so the call ends as soon as the request is
        // written and never reads a reply.
        setSocketNoReply("/reset.cgi?", devIp);
    }

    /**
     * Connects to the host and port that GlobalData maps ip to (port 80 by default), writes one
     * hand-built HTTP/1.1 GET for /cgi-bin/hisnet followed by strUrl, and closes the connection.
     * Connection and write errors are only logged, so callers get no failure signal.
     */
    private static void setSocketNoReply(String strUrl, String ip){
        int port = 80;
        Socket socket = null;
        OutputStream out = null;
        try {
            LogHelper.d(TAG, "strUrl = " + strUrl);
            socket = new Socket(GlobalData.toCameraHost(ip), GlobalData.toCameraPort(ip, port));
            socket.setSoTimeout(6000);
            out = socket.getOutputStream();
            String hostStr = "Host: " + ip + "\r\n";
            // The request line and the Host header each end in CRLF, and an empty CRLF line closes
            // the header block; without that empty line the server would still be waiting for more
            // headers.
            String httpRequest = "GET " + "/cgi-bin/hisnet" + strUrl + " HTTP/1.1\r\n" +
                    hostStr + "Connection: Keep-Alive\r\nUser-Agent: HiCamera\r\n\r\n";
            out.write(httpRequest.getBytes(Charset.defaultCharset()));
        } catch (UnknownHostException e) {
            LogHelper.d(TAG, "strUrl = UnknownHostException");
            e.printStackTrace();
        } catch (IOException e) {
            LogHelper.d(TAG, "strUrl = IOException");
            e.printStackTrace();
        } finally{
            try {
                if (socket != null) {
                    socket.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getWifi(String devIp, Map<String, String> wifiInfo) {
        if (wifiInfo == null) {
            return -1;
        }
        String strUrl = String.format("http://%s%s/getwifi.cgi?", devIp, "/cgi-bin/hisnet");
        return HttpProxy.doForMap(strUrl, wifiInfo);
    }

    @Override
    public void reconnectWfi() {
    }

    @Override
    public int setWifiName(String devIp, String name) {
        return 0;
    }

    @Override
    public int setWifi(String devIp, String ssid, String pwd) {
        String strUrl = String.format("http://%s%s/setwifi.cgi?&-wifissid=%s&-wifichannel=%s",
                devIp, "/cgi-bin/hisnet", ssid, pwd);
        return HttpProxy.doForSuccess(strUrl);
    }

    @Override
    public int setWifiNameOrPwd(String devIp, String name, String pwd) {
        // Name and password go through Uri.encode so that spaces and reserved characters survive
        // in the query string.
        String strUrl = String.format("http://%s%s/setwifi.cgi?&-wifissid=%s&-wifikey=%s",
                devIp, "/cgi-bin/hisnet", Uri.encode(name), Uri.encode(pwd));
        return HttpProxy.doForSuccess(strUrl);
    }

    @Override
    public int setWifiPwd(String devIp, String pwd) {
        String strUrl = String.format("http://%s%s/setwifi.cgi?&-wifikey=%s",
                devIp, "/cgi-bin/hisnet", Uri.encode(pwd));
        return HttpProxy.doForSuccess(strUrl);
    }

    @Override
    public String getWorkMode(String devIp) {
        String strUrl = String.format("http://%s%s/getworkmode.cgi?", devIp, "/cgi-bin/hisnet");
        return HttpProxy.doForStringByKey(strUrl, "workmode");
    }

    @Override
    public String getCamNum(String devIp) {
        // Returns camnum as text; enterPreviewPageBefore treats "2" as a two-camera device.
        String strUrl = String.format("http://%s%s/getcamnum.cgi?", devIp, "/cgi-bin/hisnet");
        return HttpProxy.doForStringByKey(strUrl, "camnum");
    }

    @Override
    public int getWorkState(String devIp, Map<String, String> workState) {
        if (workState == null) {
            return -1;
        }
        String strUrl = String.format("http://%s%s/getworkstate.cgi?", devIp, "/cgi-bin/hisnet");
        return HttpProxy.doForMap(strUrl, workState);
    }

    @Override
    public int setWorkMode(String devIp, String mode) {
        String strUrl = String.format("http://%s%s/setworkmode.cgi?&-workmode=%s", devIp, "/cgi-bin/hisnet", mode);
        return HttpProxy.doForSuccess(strUrl);
    }

    @Override
    public CommCapability getCapability(String devIp, String workmode, String name) {
        LogHelper.d(TAG, "getCapability key "+ name);
        if (HIDevUtil.isGoke(mDeviceAttr) || HIDevUtil.isNewHi(mDeviceAttr)) {
            return commCapabilityManager.getCommCapability(name);
        } else {
            int paramType = getParamType(name);
            String strUrl = null;
            // getParamType decides whether the camera or the common capability CGI is asked; only
            // the camera one carries the work mode.
            if(paramType == PARAM_TYPE_CAM) {
                strUrl = String.format("http://%s%s/getcamparamcapability.cgi?&-workmode=%s&-type=%s",
                        devIp, "/cgi-bin/hisnet", workmode, name);
            } else if(paramType == PARAM_TYPE_COMM) {
                strUrl = String.format("http://%s%s/getcommparamcapability.cgi?&-type=%s",
                        devIp, "/cgi-bin/hisnet", name);
            }

            String capability = null;
            CommCapability commCapability = commCapabilityManager.getCommCapability(name);
            // These four keys never reach the device; their option lists are fixed here, so
            // LOW_FPS_REC_TIME always offers 0,1,2,3.
            if(name.equals("LOW_FPS_REC_TIME")) {
                capability = "0,1,2,3";
            } else if (name.equals("LOW_POWER_PROTECT")) {
                capability = "0,1,2";
            } else if (name.equals("AUDIO") || name.equals("LOW_FPS_REC")) {
                capability = "0,1";
            } else {
                capability = HttpProxy.doForStringByKey(strUrl, "capability");
            }
            // A null or empty option list returns null rather than an empty capability.
            if (TextUtils.isEmpty(capability)) {
                return null;
            }
            //默认数值和显示名称互转
            String capabilityNote = itemValueToNoteName(name, capability);
            LogHelper.d(TAG, "获取某个参数的选项 key " + name
                    + "\n" + "capability " + capability + "\n"
                    + "capabilityNote " + capabilityNote + "\n");
            // A key the manager does not know yields null even when the device returned options.
            if (commCapability != null) {
                if (capabilityNote != null) {
                    commCapability.setEntries(capabilityNote.split(","));
                }
                if (capability != null) {
                    commCapability.setEntryValues(capability.split(","));
                }
            }

            return commCapability;
        }
    }

    @Override
    public String getCapabilityAll(String devIp) {
        LogHelper.d(TAG, "778899 获取所有参数的选项 ");
        if (HIDevUtil.isGoke(mDeviceAttr) || HIDevUtil.isNewHi(mDeviceAttr)) {
            if (setItemXml != null) {
                return setItemXml.toString();
            }
            String strUrl = "http://192.168.0.1/app/bin/cammenu.xml";
            // Both variants fetch from a fixed host rather than devIp; the isNewHi variant adds a
            // second slash before app.
            if (HIDevUtil.isNewHi(mDeviceAttr)) {
                strUrl = "http://192.168.0.1//app/bin/cammenu.xml";
            }
            HttpResult httpResult = HttpProxy.doHttpGetForContent(strUrl);
            if (httpResult.statusCode == HttpURLConnection.HTTP_OK) {
                if (TextUtils.isEmpty(httpResult.content)) {
                    LogHelper.e(TAG, "获取参数的选项 失败 result.content 为空");
                    return null;
                }
                try {
                    // forceList makes "camera" a JSON array even when the XML holds a single
                    // camera element, so getJSONArray works for one element or many.
                    XmlToJson xmlToJson = new XmlToJson.Builder(httpResult.content)
                            .forceList("/camera")
                            .build();
                    setItemXml = xmlToJson.toJson().getJSONArray("camera");
                    LogHelper.d("获取所有参数的选项 XmlToJson " + setItemXml.toString());
                } catch (Exception e) {
                    LogHelper.d(TAG, "获取所有参数的选项 JSON 解析出错 " + httpResult.content);
                }
                if (setItemXml != null) {
                    LogHelper.d(TAG, "234634 setdata ");
                    LogWriteFile.write(TAG, "获取设置列表\n " + setItemXml, "logSettings.txt");
                    commCapabilityManager.setData(setItemXml, mDeviceAttr);
                    return setItemXml.toString();
                }
            }
        } else {
            LogWriteFile.write(TAG, "不是国科，也不是新海思，不获取设备列表\n " + setItemXml, "logSettings.txt");
            commCapabilityManager.setData(setItemXml, mDeviceAttr);
        }
        return null;
    }

    @Override
    public String getParameterAll(String devIp) {
        return null;
    }

    @Override
    public String getParameter(String devIp, String workMode, String key) {
        if (key == null) {
            return null;
        }
        int paramType = getParamType(key);
        return getParameter(paramType, devIp, workMode, key);
    }

    /**
     * Asks the device for one value, stores the raw value and its caption in the manager's
     * capability, and returns the caption rather than the raw value. It returns null when the key
     * is null or the device returned no value.
     */
    private String getParameter(int paramType, String devIp, String workMode, String key) {
        LogHelper.d(TAG, "getParameter");
        if (key == null) {
            return null;
        }
        String type = itemKeyFormat(key);
        String strUrl = null;
        if (paramType == PARAM_TYPE_CAM) {
            strUrl = String.format("http://%s%s/getcamparam.cgi?&-workmode=%s&-type=%s",
                    devIp, "/cgi-bin/hisnet", workMode, type);
        } else if (paramType == PARAM_TYPE_COMM) {
            strUrl = String.format("http://%s%s/getcommparam.cgi?&-type=%s",
                    devIp, "/cgi-bin/hisnet", type);
        }
        String value = HttpProxy.doForStringByKey(strUrl, "value");
        if (value == null) {
            return null;
        } else {
            //获取到了值再做数值转显示名称，方便写日志
            String valueNote = itemValueToNoteName(type, value);
            CommCapability commCapability = commCapabilityManager.getCommCapability(type);
            if (commCapability != null) {
                commCapability.setValue(value);
                commCapability.setNoteValue(valueNote);
                LogWriteFile.write(TAG, "获取设置项的值\n"
                        + commCapability.getTitle() + "\n"
                        + "key " + type + "\n"
                        + "value " + value + "\n"
                        + "valueNote " + valueNote + "\n", "logSettings.txt");
            }
            return valueNote;
        }
    }

    @Override
    public int setParameter(String devIp, String workMode, String key, String value) {
        int paramType = getParamType(key);
        return setParameter(paramType, devIp, key, value, workMode);
    }

    /**
     * Sends value to the device as given, with no encoding or caption conversion, and returns
     * doForSuccess's code. The cached value and caption are updated only when the result is 0 and
     * the key is known to the manager; any other outcome only writes a failure line to the log.
     */
    private int setParameter(int paramType, String devIp, String key, String value, String workMode) {
        LogHelper.d(TAG, "setParameter type " + key + " value " + value);
        //显示名称转数值
        String valueNote = itemNoteNameToValue(key, value);
        String url = null;
        if (paramType == PARAM_TYPE_CAM) {
            url = String.format("http://%s%s/setcamparam.cgi?&-workmode=%s&-type=%s&-value=%s",
                    devIp, "/cgi-bin/hisnet", workMode, key, value);
        } else if (paramType == PARAM_TYPE_COMM) {
            url = String.format("http://%s%s/setcommparam.cgi?&-type=%s&-value=%s",
                    devIp, "/cgi-bin/hisnet", key, value);
        }
        int ret = HttpProxy.doForSuccess(url);
        LogHelper.d(TAG, "设置某个设置的值 ret " + ret);
        CommCapability commCapability = commCapabilityManager.getCommCapability(key);
        if (ret == 0 && commCapability != null) {
            commCapability.setNoteValue(valueNote);
            commCapability.setValue(value);
            LogWriteFile.write(TAG, "设置 key " + key + " value " + value + " 成功 ", "logSettings.txt");
        } else {
            LogWriteFile.write(TAG, "设置 key " + key + " value " + value + " 失败 ret " + ret, "logSettings.txt");
        }
        return ret;
    }


    @Override
    public int registerClient(String devIp, String clientIp) {
        String url = String.format("http://%s%s/client.cgi?&-operation=register&-ip=%s", devIp,
                "/cgi-bin/hisnet", clientIp);
        int ret = HttpProxy.doForSuccess(url);
        LogHelper.d(TAG, "心跳注册" + (ret == -2222 ? "失败" : "成功"));
        return ret;
    }

    @Override
    public int unregisterClient(String devIp, String clientIp) {
        String url = String.format("http://%s%s/client.cgi?&-operation=unregister&-ip=%s", devIp,
                "/cgi-bin/hisnet", clientIp);
        int ret = HttpProxy.doForSuccess(url);
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return ret;
    }

    @Override
    public int setScreenAutoSleep(String devIp, int time) {
        String strUrl = String.format("http://%s%s/setscreenautosleep.cgi?&-time=%d",
                devIp, "/cgi-bin/hisnet", time);
        return HttpProxy.doForSuccess(strUrl);
    }

    @Override
    public int setCheckConnect(String devIp, String clientIp) {
        String url = String.format("http://%s%s/checkconnect.cgi?&-ip=%s", devIp,
                "/cgi-bin/hisnet", clientIp);
        int ret = HttpProxy.doForSuccess(url);
        return ret;
    }

    @Override
    public String getcamchnl(String devIp, int camId) {
        LogWriteFile.write(TAG, "波斯语 getcamchnl camId " + camId);
        String strUrl = String.format("http://%s%s/getcamchnl.cgi?&-camid=", devIp,
                "/cgi-bin/hisnet") + camId;
        return HttpProxy.doForStringByKey(strUrl, "camchnl");
    }

    @Override
    public int getSpeechActivateRequest(String devIp) {
        String strUrl = String.format("http://%s%s/getcommparam.cgi?&-type=SPEECH",
                devIp, "/cgi-bin/hisnet");
        return HttpProxy.doForInt(strUrl);
    }

    @Override
    public String getSpeechActivateUrl(String devIp) {
        String strUrl = String.format("http://%s%s/getspeechurl.cgi?", devIp, "/cgi-bin/hisnet");
        return HttpProxy.doForStringByKey(strUrl, "url");
    }

    @Override
    public int setSpeechActivateId(String devIp, String id) {
        String strUrl = String.format("http://%s%s/setspeechbody.cgi?&-body=%s", devIp,
                "/cgi-bin/hisnet", id);
        LogHelper.d(TAG, "SpeechActivateId " + strUrl);
        return HttpProxy.doForSuccess(strUrl);
    }

    @Override
    public String getSpeechActivateId(String url) {
        HttpResult result = HttpProxy.doHttpGetForContent(url);
        if (result.statusCode != -1) {
            return result.content;
        }
        return null;
    }

    @Override
    public Common.Result snapCommand(String devIp) {
        Common.Result ret = new Common.Result();
        String strUrl1 = String.format("http://%s%s/workmodecmd.cgi?&-cmd=trigger",
                devIp, "/cgi-bin/hisnet");//拍照
        HttpResult httpResult = HttpProxy.doHttpGetForContent(strUrl1);
        if (httpResult.statusCode == HttpURLConnection.HTTP_OK) {
            LogHelper.d(TAG, "拍照结果:" + httpResult.content);
            if (httpResult.content != null && httpResult.content.contains("Success")) {
                ret.returnCode = 0;
                ret.errorCode = 0;
                return ret;
            } else {
                ret.returnCode = -1;
                ret.errorCode = -1;
                return ret;
            }
        } else {
            // For non-200 replies, status -1 returns with only returnCode set. Any other status
            // takes the error number from the body text between index 15 and its last double
            // quote, and a short or non-numeric body falls back to -1.
            ret.returnCode = -1;
            if (httpResult.statusCode == -1) {
                return ret;
            }
            try {
                int from = httpResult.content.lastIndexOf("\"");
                String errString = httpResult.content.substring(15, from);
                ret.errorCode = Integer.parseInt(errString);
            } catch (Exception e) {
                ret.errorCode = -1;
            }
            return ret;
        }
    }

    @Override
    public int formatSdCard(String devIp) {
        String strUrl = String.format("http://%s%s/sdcommand.cgi?&-format",
                devIp, "/cgi-bin/hisnet");
        return HttpProxy.doForMap(strUrl, new HashMap<String, String>());
    }

    @Override
    public Boolean getAudioEncode(String devIp) {
        String strUrl = String.format("http://%s%s/getcommparam.cgi?&-type=AUDIO",
                devIp, "/cgi-bin/hisnet");
        return HttpProxy.doForBoolean(strUrl);
    }

    @Override
    public int setAudioEncode(String devIp, String value) {
        String strUrl = String.format("http://%s%s/setcommparam.cgi?&-type=AUDIO&-value=%s",
                devIp, "/cgi-bin/hisnet", value);
        return HttpProxy.doForSuccess(strUrl);
    }

    @Override
    public int getFileInfo(String devIp, String path, FileItem info) {
        LogHelper.d(TAG, "获取文件信息 file :" + path);
        String newPath = path;
        String strUrl = String.format("http://%s%s/getfileinfo.cgi?&-name=%s", devIp,
                "/cgi-bin/hisnet", newPath.replace("http://" + defultIp + "/", ""));

        Map<String, String> map = new HashMap<>();
        int ret = HttpProxy.doForMap(strUrl, map);

        FileItem fileItem = getFileInfoForCache(path);
        if (fileItem == null) {
            return -1;
        }

        String create = map.get("create");
        int size = -1, timeLength = -1;
        // Integer.parseInt also throws NumberFormatException for a missing, null field, so a
        // failed request leaves both size and length at -1. If size fails, time is not parsed at
        // all.
        try {
            size = Integer.parseInt(map.get("size"));
            timeLength = Integer.parseInt(map.get("time"));
        } catch (NumberFormatException ignored) {
            LogHelper.e(TAG, "文件大小转换错误 " + map.get("size"));
        }
        long creatTimes = DevUtil.strToLong(create, "yyyy/MM/dd HH:mm:ss");
        fileItem.setStartTimeStamp(creatTimes);
        fileItem.setStartTime(create);
        // Duration is whole seconds plus one: 60500 ms gives 60 + 1 = 61, and the -1 fallback
        // gives 0 + 1 = 1.
        fileItem.setDuration(timeLength / 1000 + 1);
        fileItem.setFileSize(size);
        // The cached item is changed in place before being copied out, so later cache reads see
        // the new values.
        fileItem.copy(info);
        return ret;
    }

    @Override
    public FileItem getFileInfoForCache(String key) {
        LogHelper.d(TAG, "缩略图 从缓存获取文件信息 key " + key);
        FileItem fileItem = fileInfoList.get(key);
        if (fileItem == null) {
            LogHelper.e(TAG, "缩略图 从缓存获取文件信息失败 key " + key);
        }
        return fileItem;
    }

    @Override
    public int deleteFile(String devIp, String path) {
        String strUrl = String.format("http://%s%s/deletefile.cgi?&-name=%s",
                devIp, "/cgi-bin/hisnet", path.replace("http://" + defultIp + "/", ""));
        return HttpProxy.doForSuccess(strUrl);
    }

    @Override
    public int copyFile(String path, Map<String, String> map) {
        return 0;
    }

    @Override
    public int getDirFileCount(String devIp, String dir) {
        LogHelper.d(TAG, "获取指定目录下文件数 " + dir);
        String newDir = dir;
        String strUrl = String.format("http://%s%s/getdirfilecount.cgi?&-dir=%s",
                devIp, "/cgi-bin/hisnet", newDir);
        LogHelper.d(TAG, " getDirFileCount url:" + strUrl.toString());
        return HttpProxy.doForIntByKey(strUrl, "count");
    }

    @Override
    public int getDirFileCount(String devIp, String cameraTag, String fileTypeTag, String storageTag) {
        return 1;
    }

    @Override
    public String getDownloadPath(String devIp) {
        return "http://" + devIp + "/";
    }

    @Override
    public long nameToTime(String name) {
        LogHelper.d("112244", "转时间之前:" + name);
        if (name == null || name.length() < 20) {
            return 0;
        }
        long date = DevUtil.strToLong(name.substring(0, 17), "yyyy_MM_dd_HHmmss");
        if (date > 0) {
            return date;
        }

        if (name.length() < 30) {
            return 0;
        }
        long dayTime = DevUtil.strToLong(name.substring(13, 30), "yyyy_MM_dd_HHmmss");
        LogHelper.d("112244", "dayTime:" + dayTime);
        if (dayTime == 0) {
            return 0;
        } else {
            return dayTime;
        }
    }

    @Override
    public String pathToDir(String path) {
        String dir = null;
        if (!"".equals(path)) {
            path = path.substring(path.lastIndexOf("sd") + 4);
            dir = path.substring(0, path.lastIndexOf("/") + 1);
        }
        return dir;
    }

    @Override
    public String getThmUrl(String url, boolean isPhoto) {
        String thmUrl = url.substring(0, url.length() - 4) + ".THM";
        return thmUrl;
    }

    @Override
    public String getLocalPath(String url) {
        String path = Utility.getFileName(url);
        String loaclPath = GlobalData.localDataPath + File.separator + getDownloadDir() + File.separator + path;
        LogHelper.d(TAG, " localPath " + loaclPath);
        File file = new File(loaclPath);
        if (file.exists()) {
            LogHelper.d(TAG, "已下载 " + loaclPath);
            return loaclPath;
        }
        return url;
    }

    @Override
    public String getDownloadDir() {
        return "download";
    }

    @Override
    public boolean heartPackage() {
        boolean isSuccess = false;
        if (GlobalData.CAMERA_DEVICE.ip != null && !GlobalData.CAMERA_DEVICE.ip.equals("")
                && GlobalData.CAMERA_DEVICE.clientIP != null && !GlobalData.CAMERA_DEVICE.clientIP.equals("")) {
            int ret = setCheckConnect(GlobalData.CAMERA_DEVICE.ip, GlobalData.CAMERA_DEVICE.clientIP);
            isSuccess = ret != -2222;
            if (!isSuccess) {
                LogHelper.d(TAG, "发送心跳失败 " + ret);
            } else {
                LogHelper.d(TAG, "发送心跳成功 " + ret);
            }
        }
        return isSuccess;
    }

    @Override
    public int[] getProviewSize() {
        return new int[] {16, 9, 16, 9};
    }

    @Override
    public Common.Result recordCommandStartOrStop(String devIp, String cmd) {
        Common.Result ret = new Common.Result();
        String strUrl = String.format("http://%s%s/workmodecmd.cgi?&-cmd=%s",
                devIp, "/cgi-bin/hisnet", cmd);

        HttpResult httpResult = HttpProxy.doHttpGetForContent(strUrl);
        if (httpResult.statusCode == HttpURLConnection.HTTP_OK) {
            ret.returnCode = 0;
            return ret;
        } else {
            if (httpResult.statusCode == -1) {
                ret.returnCode = -1;
                return ret;
            }
            try {
                int from = httpResult.content.lastIndexOf("\"");

                String errString = httpResult.content.substring(15, from);

                ret.errorCode = Integer.parseInt(errString);
            } catch (Exception e) {
                ret.errorCode = -1;
            }

            return ret;
        }
    }

    @Override
    public boolean fileIsPhoto(String strFile) {
        if (TextUtils.isEmpty(strFile)) {
            LogHelper.e(TAG, "fileIsPhoto() param:strFile is null " + strFile);
            return false;
        }

        String newStrFile = strFile;
        if (newStrFile.endsWith(".JPG") || newStrFile.endsWith(".JPG".toLowerCase())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isVideoThmUrl(String url) {
        return !(url.endsWith(".MP4") || url.endsWith(".MP4".toLowerCase())
                || url.endsWith(".LRV") || url.endsWith(".MOV")
                || url.endsWith(".MOV".toLowerCase()));
    }

    @Override
    public String pathToKey(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String key = path.substring(path.lastIndexOf('/') + 1, path.length());
        return key;
    }

    @Override
    public ArrayList<CommCapability> getSetItemList() {
        return commCapabilityManager.getCapabilityList();
    }

    @Override
    public int getDeviceType() {
        return deviceType;
    }

    @Override
    public void setDeviceType(int type) {
        this.deviceType = type;
    }

    @Override
    public List<PreviewToggleInfo> getRtsps() {
        List<PreviewToggleInfo> list = new ArrayList<>();
        switch (deviceType) {
            case 0:
                PreviewToggleInfo rtsps1 = new PreviewToggleInfo();
                rtsps1.setRtsp("rtsp://" + defultIp + ":554/livestream/1");
                rtsps1.setDesc("");
                list.add(rtsps1);
                break;
            case 1:
                PreviewToggleInfo frontRtsps1 = new PreviewToggleInfo();
                frontRtsps1.setRtsp("rtsp://" + defultIp + ":554/livestream/1");
                frontRtsps1.setDesc(mContext == null ? "前视" :
                        mContext.getString(R.string.front_sensor));
                PreviewToggleInfo backRtsps1 = new PreviewToggleInfo();
                backRtsps1.setRtsp("rtsp://" + defultIp + ":554/livestream/1");
                backRtsps1.setDesc(mContext == null ? "后视" :
                        mContext.getString(R.string.back_sensor));
                list.add(frontRtsps1);
                list.add(backRtsps1);
                break;
            case 12:
                PreviewToggleInfo frontRtsps = new PreviewToggleInfo();
                frontRtsps.setRtsp("rtsp://" + defultIp + ":554/livestream/1");
                frontRtsps.setDesc(mContext == null ? "车前" :
                        mContext.getString(R.string.one_camera));
                PreviewToggleInfo intRtsps = new PreviewToggleInfo();
                intRtsps.setRtsp("rtsp://" + defultIp + ":554/livestream/1");
                intRtsps.setDesc(mContext == null ? "车内" :
                        mContext.getString(R.string.two_camera));
                list.add(frontRtsps);
                list.add(intRtsps);
                break;
            default:
                break;
        }
        return list;
    }

    @Override
    public int previewToggleType() {
        return 1;
    }

    @Override
    public boolean toggleCamera(int camId) {
        return false;
    }

    @Override
    public int getFileList(String devIp, String cameraTag, String typeTag, String sourceTag, int pos, int num, List<FileItem> list, int cmd) {
        LogWriteFile.write(TAG, "获取指定目录下文件 " + cameraTag + " " + typeTag + " "
                + sourceTag + " start " + pos + " end " + num, "logBackPlayList.txt");
        String cacheKey = getCacheKey(cameraTag, typeTag, sourceTag, deviceType);
        int start = 0;
        int end = 0;

        if (cmd == 1) {
            // This local shadows the temp field, which the cache path leaves untouched.
            List<FileItem> temp = playBackCache.get(cacheKey);
            LogHelper.d(TAG, "list 从缓存取出 " + list.size() + " key " + cacheKey);
            if (temp != null && temp.size() > 0) {
                list.addAll(temp);
                LogHelper.d(TAG, "数据来自缓存 " + temp.size());
                return list.size();
            } else {
                if (temp == null) {
                    LogHelper.e(TAG, "temp == null");
                } else {
                    LogHelper.e(TAG, "temp.size() <= 0" + temp.size());
                }
            }
        }
        LogHelper.d(TAG, "数据来自记录仪");
        // A refresh or cache miss drops every cached list and every FileItem, not only those for
        // this key.
        if (cmd == 2 || cmd == 1) {
            fileInfoList.clear();
            playBackCache.clear();

            start = 0;
            end = getMaxFileCount();
            LogHelper.d(TAG, "2475245 下拉刷新,清空缓存");
        } else if (cmd == 3) {
            // Without a cache entry for this key the page restarts at 0. With one it continues at
            // loadMoreCount, so after a first page it requests start 50 and end 100.
            List<FileItem> playBackList = playBackCache.get(cacheKey);
            if (playBackList == null) {
                start = 0;
            } else {
                start = loadMoreCount;
            }
            end = start + getMaxFileCount();
            LogHelper.d(TAG, "2475245 加载更多，缓存有 " + start + " 个文件");
        }

        // getDir turns the camera and type tags into the device folder name sent as -dir.
        String dirPath = getDir(cameraTag, typeTag);

        String strStart = start + "";
        String strEnd = end + "";

        LogHelper.d(TAG, "2475245 开始 " + start + " 结束 " + strEnd);
        String strUrl = String.format("http://%s%s/getdirfilelist.cgi?&-dir=%s&-start=%s&-end=%s",
                devIp, "/cgi-bin/hisnet", dirPath, strStart, strEnd);
        LogHelper.d(TAG, " getDirFileList url:" + strUrl);
        HttpResult httpResult = HttpProxy.doHttpGetForContent(strUrl);
        if (httpResult.statusCode == HttpURLConnection.HTTP_OK) {
            // The next load-more starts where this request's range ended, whether or not the
            // device returned that many files. The value is shared by all cache keys.
            loadMoreCount = end;
            LogHelper.d(TAG, " httpResult.content : " + httpResult.content);
            List<String> tempList = new ArrayList<>();
            // StringParser splits the body into one entry per file path; toFileItem turns each
            // entry into a FileItem and registers it in fileInfoList.
            StringParser.getStringList(httpResult.content, tempList);
            list.clear();
            for (String url : tempList) {
                list.add(toFileItem(url, cameraTag, typeTag, sourceTag));
            }
            // pos 0 marks the start of a new listing, so the running temp list is reset before
            // this page is appended.
            if (pos == 0) {
                temp.clear();
            }
            temp.addAll(list);
            LogHelper.d(TAG, " temp " + temp.size());

            if (list.size() > 0) {
                LogWriteFile.write(TAG, "获取文件数 " + list.size(), "logBackPlayList.txt");
                LogHelper.d(TAG, "2475245 缓存list " + list.size() + " key " + cacheKey);
                List<FileItem> fileCacheList = playBackCache.get(cacheKey);
                if (fileCacheList == null) {
                    LogHelper.d(TAG, "2475245 之前缓存 0 ");
                    fileCacheList = new ArrayList<>();
                } else {
                    LogHelper.d(TAG, "2475245 之前缓存 " + fileCacheList.size());
                }

                // Each new item is compared by file name with every item cached for this key, so a
                // page that overlaps an earlier one adds only unseen files.
                boolean contans = false;
                List<FileItem> filterList = new ArrayList<>();
                for (FileItem newItem : list) {
                    contans = false;
                    for (FileItem oldItem : fileCacheList) {
                        if (oldItem.getFileName().equals(newItem.getFileName())) {
                            LogHelper.d(TAG, "2475245 重复 ");
                            contans = true;
                            break;
                        }
                    }
                    if (!contans) {
                        filterList.add(newItem);
                    }
                }
                List<FileItem> resList = new ArrayList<>(filterList);
                fileCacheList.addAll(resList);
                // list ends up holding only the new items, sorted newest first, while the cache
                // keeps arrival order with the new items appended.
                list.clear();
                list.addAll(resList);
                Collections.sort(list, new ComparatorFileList()); //排序

                LogHelper.d(TAG, "2475245 现在缓存 " + fileCacheList.size());

                playBackCache.put(cacheKey, fileCacheList);

                LogHelper.d(TAG, "\n\n\n排序后:");
                for (FileItem item : list) {
                    LogHelper.d(TAG, "排序后:" + item.toString());
                }
                return list.size();
            } else {
                // An empty page returns 0 without touching the cache.
                return 0;
            }
        } else if (httpResult.statusCode == 404 && currentRefreshCount < MAX_REFRESH_COUNT) {
            // 404 时等待后重试
            currentRefreshCount++;
            try {
                // Each retry blocks the calling thread for refreshDuration, 5000 ms, and re-runs
                // the whole call with the same arguments. Three 404 replies therefore cost about
                // 15 seconds before the fourth attempt's result stands.
                Thread.sleep(refreshDuration);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return getFileList(devIp, cameraTag, typeTag, sourceTag, pos, num, list, cmd);
        }
        currentRefreshCount = 0;
        return -1;
    }

    /**
     * Joins the tags and device type with underscores, source before type: ("double_front",
     * "normal", "emmc_sd", 1) gives "double_front_emmc_sd_normal_1".
     */
    private String getCacheKey(String cameraTag, String typeTag, String sourceTag, int deviceType) {
        return cameraTag + "_" + sourceTag + "_" + typeTag + "_" + deviceType;
    }

    /**
     * Compares the end-time strings as text, in reverse, so the larger string sorts first.
     */
    public final class ComparatorFileList implements Comparator<FileItem> {
        @Override
        public int compare(FileItem o1, FileItem o2) {
            return o2.getEndTime().compareTo(o1.getEndTime());
        }
    }

    /**
     * Maps UI tags to device folder names. double_after uses the back_ folders, int_front the int_
     * folders, and any other tag the front folders. Within each group event picks the emr folder,
     * photo the photo folder and any other type the norm folder, so ("int_front", "event") gives
     * int_emr.
     */
    private String getDir(String cameraTag, String typeTag) {
        String dir = "norm";
        if (cameraTag.equals("double_after")) {
            // 后视
            switch (typeTag) {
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
        } else if (cameraTag.equals("int_front")) {
            // 车内
            switch (typeTag) {
                case "event":
                    dir = "int_emr";
                    break;
                case "photo":
                    dir = "int_photo";
                    break;
                default:
                    dir = "int_norm";
                    break;
            }
        } else {
            // 前视
            switch (typeTag) {
                case "event":
                    dir = "emr";
                    break;
                case "photo":
                    dir = "photo";
                    break;
                default:
                    break;
            }
        }
        return dir;
    }

    /**
     * Number of times getFileList retries after a 404 before giving up.
     */
    private static final int MAX_REFRESH_COUNT = 3;

    @Override
    public List<FileDir> getCameraTag(boolean isJustTag) {
        List<FileDir> child = new ArrayList<>();
        switch (deviceType) {
            case 1:
                FileDir backFileDir = new FileDir();
                backFileDir.setDirNoteName(mContext == null ? "前视" :
                        mContext.getString(R.string.front_sensor));
                backFileDir.setDirName("double_front");
                backFileDir.setNum(1);
                backFileDir.setDownloadDirName("double_front");
                backFileDir.setSelected(true);
                FileDir backFileDir2 = new FileDir();
                backFileDir2.setDirNoteName(mContext == null ? "后视" :
                        mContext.getString(R.string.back_sensor));
                backFileDir2.setDirName("double_after");
                backFileDir2.setNum(2);
                backFileDir2.setDownloadDirName("double_after");
                backFileDir2.setSelected(false);
                child.add(backFileDir);
                child.add(backFileDir2);
                break;
            case 3:
                FileDir frontFileDir = new FileDir();
                frontFileDir.setDirNoteName(mContext == null ? "前视" :
                        mContext.getString(R.string.front_sensor));
                frontFileDir.setDirName("double_front");
                frontFileDir.setNum(1);
                frontFileDir.setDownloadDirName("double_front");
                frontFileDir.setSelected(true);
                FileDir afterFileDir = new FileDir();
                afterFileDir.setDirNoteName(mContext == null ? "后视" :
                        mContext.getString(R.string.back_sensor));
                afterFileDir.setDirName("double_after");
                afterFileDir.setNum(2);
                afterFileDir.setDownloadDirName("double_after");
                afterFileDir.setSelected(false);
                FileDir intFileDir = new FileDir();
                intFileDir.setDirNoteName(mContext == null ? "车内" :
                        mContext.getString(R.string.two_camera));
                // The in-car entry uses the "int_front" name, so choosing it reads the in-car
                // folders.
                intFileDir.setDirName("int_front");
                intFileDir.setNum(2);
                intFileDir.setDownloadDirName("int_front");
                intFileDir.setSelected(false);
                child.add(frontFileDir);
                child.add(intFileDir);
                child.add(afterFileDir);
                break;
            case 12:
                FileDir oneFileDir = new FileDir();
                oneFileDir.setDirNoteName(mContext == null ? "车前" :
                        mContext.getString(R.string.one_camera));
                oneFileDir.setDirName("double_front");
                oneFileDir.setNum(1);
                oneFileDir.setDownloadDirName("double_front");
                oneFileDir.setSelected(true);
                FileDir twoFileDir = new FileDir();
                twoFileDir.setDirNoteName(mContext == null ? "车内" :
                        mContext.getString(R.string.two_camera));
                twoFileDir.setDirName("int_front");
                twoFileDir.setNum(2);
                twoFileDir.setDownloadDirName("int_front");
                twoFileDir.setSelected(false);
                child.add(oneFileDir);
                child.add(twoFileDir);
                break;
            default:
                FileDir defaultFileDir = new FileDir();
                defaultFileDir.setDirNoteName(mContext == null ? "前视" :
                        mContext.getString(R.string.front_sensor));
                defaultFileDir.setDirName("single_front");
                defaultFileDir.setNum(1);
                defaultFileDir.setDownloadDirName("single_front");
                defaultFileDir.setSelected(true);
                child.add(defaultFileDir);
                break;
        }
        return child;
    }

    @Override
    public List<FileDir> getFileTypeTag() {
        List<FileDir> child = new ArrayList<>();
        FileDir bean = new FileDir();
        bean.setDirNoteName(mContext == null ? "正常" :
                mContext.getString(R.string.norm));
        bean.setDirName("normal");
        bean.setNum(1);
        bean.setDownloadDirName("normal");
        bean.setSelected(true);
        FileDir bean2 = new FileDir();
        bean2.setDirNoteName(mContext == null ? "紧急" :
                mContext.getString(R.string.emr));
        bean2.setDirName("event");
        bean2.setNum(2);
        bean2.setDownloadDirName("event");
        bean2.setSelected(false);
        FileDir bean3 = new FileDir();
        bean3.setDirNoteName(mContext == null ? "照片" :
                mContext.getString(R.string.photo));
        bean3.setDirName("photo");
        bean3.setNum(3);
        bean3.setDownloadDirName("photo");
        bean3.setSelected(false);
        child.add(bean);
        child.add(bean2);
        child.add(bean3);
        return child;
    }

    @Override
    public List<FileDir> getStorageTag(boolean isJustTag) {
        List<FileDir> children = new ArrayList<>();
        FileDir bean2 = new FileDir();
        bean2.setDirNoteName(mContext == null ? "":
                mContext.getString(R.string.external_storage));
        bean2.setDirName("emmc_sd");
        bean2.setNum(1);
        bean2.setDownloadDirName("emmc_sd");
        bean2.setSelected(false);
        children.add(bean2);
        return children;
    }

    @Override
    public int getLiveCamId(String devIp) {
        return 0;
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
    public int togglePreview(String devIp, int camId) {
        LogWriteFile.write(TAG, "波斯语 camid " + camId);
        String camchnl = getcamchnl(devIp, camId);
        if (camchnl == null) {
            return -1;
        }
        return 0;
    }

    @Override
    public int setMirrorFlip(String value) {
        return 0;
    }

    @Override
    public Boolean getMirrorFlip() {
        return null;
    }

    @Override
    public boolean isShowSdInfo() {
        return true;
    }

    @Override
    public String getLocalDir(String cameraTag, String typeTag, String sourceTag) {
        LogHelper.d(TAG, "afdafds 获取本地路径 " + cameraTag + " fileTypeTag " + typeTag + " storageTag " + sourceTag);
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        if (mContext == null) {
            return null;
        }
        File extFilesDir = mContext.getFilesDir();
        StringBuilder dir = new StringBuilder();
        dir.append(extFilesDir.getAbsolutePath()).append("/")
                .append(mContext.getString(GlobalOem.oem.getNotificaionName()));
        LogHelper.d("afdafds", "搜索目录 getLocalDir " + mContext.getString(GlobalOem.oem.getNotificaionName()));
        dir.append("/download/")
                .append("hiDvr").append("/")
                .append(SharedPreferencesUtil.getLocalDevSSID(mContext))
                .append("/")
                .append(cameraTag)
                .append("/")
                .append(sourceTag)
                .append("/")
                .append(typeTag);
        LogHelper.d(TAG, "获取本地路径 " + dir.toString());
        return dir.toString();
    }

    @Override
    public int getMaxFileCount() {
        return 50;
    }

    @Override
    public int enterPreviewPageBefore() {
        LogWriteFile.write(TAG, "发送注册指令", "logHandShake.txt");
        int ret = registerClient(GlobalData.CAMERA_DEVICE.ip, GlobalData.CAMERA_DEVICE.clientIP);
        if (ret != 0) {
            LogWriteFile.write(TAG, "发送注册指令失败", "logHandShake.txt");
            return -1;
        } else {
            LogWriteFile.write(TAG, "发送注册指令成功", "logHandShake.txt");
        }

        LogWriteFile.write(TAG, "发送获取设备信息指令", "logHandShake.txt");
        // The attribute request goes to defultIp, not to the stored device ip used for
        // registration.
        ret = getDeviceAttr(defultIp, GlobalData.CAMERA_DEVICE.deviceAttr);
        if (ret != 0) {
            LogWriteFile.write(TAG, "发送获取设备信息指令失败", "logHandShake.txt");
            return -1;
        } else {
            LogWriteFile.write(TAG, "发送获取设备信息指令成功 " + GlobalData.CAMERA_DEVICE.deviceAttr, "logHandShake.txt");
        }
        // Runs only while SharedPreferencesUtil.isSetGpsModel reports false and the OEM
        // configuration asks for GPS mode. A version package name containing "GPS" turns GPS mode
        // on; anything else, including null after a second attribute request, turns it off.
        if (!SharedPreferencesUtil.isSetGpsModel(mContext) && GlobalOem.oem.getAppConfiguration().isNeedGpsModel()) {
            String versionName = GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName();
            if (versionName == null) {
                // 版本包名为空时重新获取设备信息
                getDeviceAttr(defultIp, GlobalData.CAMERA_DEVICE.deviceAttr);
                versionName = GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName();
            }
            if (versionName != null && versionName.contains("GPS")) {
                SharedPreferencesUtil.setGpsModel(mContext, true);
                LogHelper.d(TAG, "设置成GPS模式 " + versionName);
            } else {
                SharedPreferencesUtil.setGpsModel(mContext, false);
                LogHelper.d(TAG, "不是GPS模式 " + versionName);
            }
        }

        // 获取摄像头数量
        LogWriteFile.write(TAG, "发送获取摄像头数量指令", "logHandShake.txt");
        // A camera count of "2" marks a two-camera device (type 1) and saves it. getDirCapability
        // below can still overwrite deviceType from the folder list, and that change is not
        // written to preferences.
        String camnum = getCamNum(GlobalData.DEFAULTE_IP);
        LogWriteFile.write(TAG, "发送获取摄像头数量 " + camnum, "logHandShake.txt");
        if (camnum != null) {
            if (camnum.equals("2")) {
                deviceType = 1;
                SharedPreferencesUtil.setDeviceType(mContext, deviceType);
                // 获取当前视频源
                getcamchnl(GlobalData.CAMERA_DEVICE.ip, 0);
            }
        }
        return getDirCapability(GlobalData.DEFAULTE_IP);
    }

    @Override
    public int exitBack() {
        recordCommandStartOrStop(GlobalData.CAMERA_DEVICE.ip, "start");
        return 0;
    }

    @Override
    public String getCurrentDevice() {
        return "HiDvr";
    }

    /**
     * Turns a device value or comma-separated option list into display text. For devices accepted
     * by HIDevUtil, caption is ignored and the manager's cached note value for key is returned, or
     * null. For other devices caption is looked up in a fixed table, single tokens such as LOW or
     * 1MIN as well as whole option lists, and anything unlisted is returned unchanged.
     */
    private String itemValueToNoteName(String key, String caption) {
        // 设备返回的数值转为本地化的显示名称
        if (HIDevUtil.isGoke(mDeviceAttr) || HIDevUtil.isNewHi(mDeviceAttr)) {
            CommCapability cachedCapability = commCapabilityManager.getCommCapability(key);
            return cachedCapability == null ? null : cachedCapability.getNoteValue();
        } else {
            if (key == null) {
                return null;
            }
            LogHelper.d(TAG, "getLocalLanguage  key " + key + " value " + caption);
            String value = caption;
            switch (caption) {
                case "LOW":
                    value = mContext.getString(R.string.low);
                    break;
                case "MIDDLE":
                    value = mContext.getString(R.string.middle);
                    break;
                case "HIGH":
                    value = mContext.getString(R.string.high);
                    break;
                case "OFF":
                    value = mContext.getString(R.string.off);
                    break;
                case "1MIN":
                    value = mContext.getString(R.string.min1);
                    break;
                case "3MIN":
                    value = mContext.getString(R.string.min3);
                    break;
                case "5MIN":
                    value = mContext.getString(R.string.min5);
                    break;
                case "1MIN,3MIN,5MIN":
                    value = mContext.getString(R.string.list_rec_split_time);
                    break;
                case "0,1,2,3":
                    value = mContext.getString(R.string.list_low_fps_rec_time);
                    break;
                case "0,1,2":
                    value = mContext.getString(R.string.list_low_voltage_protection_parameters);
                    break;
                case "MUTE":
                    value = mContext.getString(R.string.mute);
                    break;
                case "NONE":
                    value = mContext.getString(R.string.none);
                    break;
                case "MUTE,LOW,HIGH":
                    value = mContext.getString(R.string.list_volume_h8);
                    break;
                case "MUTE,LOW,MIDDLE,HIGH":
                    value = mContext.getString(R.string.list_volume);
                    break;
                case "OFF,LOW,MIDDLE,HIGH":
                    value = mContext.getString(R.string.list_gsensor);
                    break;
                case "NONE,50,60":
                    value = mContext.getString(R.string.list_antiflicker);
                    break;
                case "OFF,ON":
                case "0,1":
                    value = mContext.getString(R.string.list_audio);
                    break;
                case "OFF,1MIN,3MIN":
                    value = mContext.getString(R.string.list_screen_dormant);
                    break;
                // Bare digits need the key: "1" under LOW_POWER_PROTECT becomes the middle_12v
                // text, under LOW_FPS_REC_TIME or LOW_FPS_REC the low_fps_hour12 text, and under
                // any other key stays "1".
                case "0":
                    if (key.equals("LOW_POWER_PROTECT")) {
                        value = mContext.getString(R.string.low_11_8v);
                    } else if (key.equals("LOW_FPS_REC_TIME") || key.equals("LOW_FPS_REC")) {
                        value = mContext.getString(R.string.low_fps_min15);
                    }
                    break;
                case "1":
                    if (key.equals("LOW_POWER_PROTECT")) {
                        value = mContext.getString(R.string.middle_12v);
                    } else if (key.equals("LOW_FPS_REC_TIME") || key.equals("LOW_FPS_REC")) {
                        value = mContext.getString(R.string.low_fps_hour12);
                    }
                    break;
                case "2":
                    if (key.equals("LOW_POWER_PROTECT")) {
                        value = mContext.getString(R.string.high_12_2v);
                    } else if (key.equals("LOW_FPS_REC_TIME") || key.equals("LOW_FPS_REC")) {
                        value = mContext.getString(R.string.low_fps_hour24);
                    }
                    break;
                // "3" maps to the low_fps_hour48 text whatever the key is.
                case "3":
                    value = mContext.getString(R.string.low_fps_hour48);
                    break;
                default:
                    break;
            }
            return value;
        }
    }


    /**
     * Reverses the local table by comparing caption with each resource string in turn and
     * returning the device value of the first match, so if two resources share the same text the
     * earlier check wins. A null caption gives null, and unmatched text is returned as is. For
     * devices accepted by HIDevUtil it instead returns the manager's stored value for key, and
     * that key must exist in the manager.
     */
    private String itemNoteNameToValue(String key, String caption) {
        // 本地化的显示名称转回设备使用的数值
        if (caption == null) {
            return null;
        }
        if (HIDevUtil.isGoke(mDeviceAttr) || HIDevUtil.isNewHi(mDeviceAttr)) {
            return commCapabilityManager.getCommCapability(key).getValue();
        } else {
            LogHelper.d(TAG, "getServerLanguage " + caption);
            if (caption.equals(mContext.getString(R.string.mute))) {
                return "MUTE";
            }
            if (caption.equals(mContext.getString(R.string.off))) {
                return "OFF";
            }
            if (caption.equals(mContext.getString(R.string.none))) {
                return "NONE";
            }
            if (caption.equals(mContext.getString(R.string.low))) {
                return "LOW";
            }
            if (caption.equals(mContext.getString(R.string.middle))) {
                return "MIDDLE";
            }
            if (caption.equals(mContext.getString(R.string.high))) {
                return "HIGH";
            }
            if (caption.equals(mContext.getString(R.string.min1))) {
                return "1MIN";
            }
            if (caption.equals(mContext.getString(R.string.min3))) {
                return "3MIN";
            }
            if (caption.equals(mContext.getString(R.string.min5))) {
                return "5MIN";
            }
            // The low-fps and low-power captions both map back to 0, 1 and 2; only the caption
            // text tells them apart.
            if (caption.equals(mContext.getString(R.string.low_fps_min15))) {
                return "0";
            }
            if (caption.equals(mContext.getString(R.string.low_fps_hour12))) {
                return "1";
            }
            if (caption.equals(mContext.getString(R.string.low_fps_hour24))) {
                return "2";
            }
            if (caption.equals(mContext.getString(R.string.low_fps_hour48))) {
                return "3";
            }
            if (caption.equals(mContext.getString(R.string.low_11_8v))) {
                return "0";
            }
            if (caption.equals(mContext.getString(R.string.middle_12v))) {
                return "1";
            }
            if (caption.equals(mContext.getString(R.string.high_12_2v))) {
                return "2";
            }
            if (caption.equals(mContext.getString(R.string.list_volume))) {
                return "MUTE,LOW,MIDDLE,HIGH";
            }
            if (caption.equals(mContext.getString(R.string.list_gsensor))) {
                return "OFF,LOW,MIDDLE,HIGH";
            }
            if (caption.equals(mContext.getString(R.string.list_antiflicker))) {
                return "NONE,50,60";
            }
            if (caption.equals(mContext.getString(R.string.list_rec_split_time))) {
                return "1MIN,3MIN,5MIN";
            }
            if (caption.equals(mContext.getString(R.string.list_low_fps_rec_time))) {
                return "0,1,2,3";
            }
            if (caption.equals(mContext.getString(R.string.list_low_voltage_protection_parameters))) {
                return "0,1,2";
            }
            // list_audio and list_low_fps_rec both map back to "0,1".
            if (caption.equals(mContext.getString(R.string.list_audio))) {
                return "0,1";
            }
            if (caption.equals(mContext.getString(R.string.list_low_fps_rec))) {
                return "0,1";
            }
            return caption;
        }
    }

    /**
     * Looks in the first camera element of setItemXml for the menu whose id equals type and
     * returns its item ids joined by commas, so items with ids 0 and 1 give "0,1". It returns null
     * when the XML is missing, no menu matches, an item id is null, the menu has no items or the
     * JSON has another shape.
     */
    private String getSetItemForXml(String type) {
        if (setItemXml == null) {
            LogHelper.e(TAG, "从XML里获取选项失败 xml为空");
            return null;
        }
        LogHelper.d(TAG, "从XML里获取选项 type " + type);
        try {
            JSONArray menuList = setItemXml.getJSONObject(0).getJSONArray("menu");
            LogHelper.d(TAG, "从XML里获取选项 typeList menu " + menuList);
            for (int i = 0; i < menuList.length(); i++) {
                JSONObject menu = menuList.getJSONObject(i);
                if (menu.getString("id").equals(type)) {
                    LogHelper.d(TAG, "从XML里获取选项 匹配到ID " + type);
                    JSONArray itemList;
                    try {
                        itemList = menu.getJSONArray("item");
                    } catch (JSONException e) {
                        // 只有一个 item 时不是数组
                        itemList = new JSONArray();
                        itemList.put(menu.getJSONObject("item"));
                    }
                    LogHelper.d(TAG, "从XML里获取选项 遍历 item " + itemList.toString());
                    StringBuilder builder = new StringBuilder();
                    for (int j = 0; j < itemList.length(); j++) {
                        String id = itemList.getJSONObject(j).getString("id");
                        String content = itemList.getJSONObject(j).getString("content");
                        if (id == null) {
                            LogHelper.e(TAG, "typeList id == null " + itemList.getJSONObject(j).toString());
                            return null;
                        }
                        // For these two switch menus the item texts are also kept. The first item
                        // is the off text when its id is one of the listed off ids and the on text
                        // otherwise; later items are the on text when their id is one of the
                        // listed on ids and the off text otherwise.
                        if (type.equals("MIRROR_AND_FLIP") || type.equals("Camera.Menu.RecordWithAudio")) {
                            // 记录开关两项的显示文本
                            if (j == 0) {
                                if (id.equals("0") || id.equals("off") || id.equals("关") || id.equals("OFF")) {
                                    mirrorFlipOFF = content;
                                } else {
                                    mirrorFlipON = content;
                                }
                            } else {
                                if (id.equals("1") || id.equals("on") || id.equals("开") || id.equals("ON")) {
                                    mirrorFlipON = content;
                                } else {
                                    mirrorFlipOFF = content;
                                }
                            }
                        }
                        LogHelper.d(TAG, "typeList id = " + id);
                        if (j == 0) {
                            builder.append(id);
                        } else {
                            builder.append(",");
                            builder.append(id);
                        }
                    }
                    LogHelper.d(TAG, "从XML里获取选项 结果 newItemKey " + type + " 值 " + builder.toString());
                    if (builder.length() > 0) {
                        return builder.toString();
                    }
                    return null;
                }
            }
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Finds the menu whose id is type and translates value in the direction valueType names: ID
     * returns the id of the item whose content equals value, and CONTENT returns the content of
     * the item whose id equals value. For Camera.Menu.VideoRes an id only has to contain value.
     * Only the first menu with that id is searched, and no match, missing XML or a JSON error give
     * null.
     */
    private String getValueFromXml(String type, String value, int valueType) {
        if (setItemXml == null) {
            LogHelper.e(TAG, "getValueFromXml setItemXml == null");
            return null;
        }
        LogHelper.d(TAG, "getValueFromXml 开始匹配 value " + value);
        try {
            JSONArray menuList = setItemXml.getJSONObject(0).getJSONArray("menu");
            for (int i = 0; i < menuList.length(); i++) {
                JSONObject menu = menuList.getJSONObject(i);
                if (menu.getString("id").equals(type)) {
                    JSONArray itemList;
                    try {
                        itemList = menu.getJSONArray("item");
                    } catch (JSONException e) {
                        itemList = new JSONArray();
                        itemList.put(menu.getJSONObject("item"));
                    }
                    for (int j = 0; j < itemList.length(); j++) {
                        String id = itemList.getJSONObject(j).getString("id");
                        String content = itemList.getJSONObject(j).getString("content");
                        if (valueType == VALUE_TYPE_ID) {
                            if (content.equals(value)) {
                                LogHelper.d(TAG, " 匹配到 value " + value);
                                return id;
                            }
                        } else if (valueType == VALUE_TYPE_CONTENT) {
                            if (type.equals("Camera.Menu.VideoRes")) {
                                if (id.contains(value)) {
                                    LogHelper.d(TAG, "getValueFromXml 匹配到 content " + content);
                                    return content;
                                }
                            } else if (id.equals(value)) {
                                LogHelper.d(TAG, "getValueFromXml 匹配到 content " + content);
                                return content;
                            }
                        }
                    }
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogHelper.d(TAG, "未匹配到  type " + type);
        return null;
    }

    private String getContentFromXml(String type, String value) {
        return getValueFromXml(type, value, VALUE_TYPE_CONTENT);
    }

    private String getIdFromXml(String type, String value) {
        return getValueFromXml(type, value, VALUE_TYPE_ID);
    }

    /**
     * Sends cmd through workmodecmd with a 2000 ms timeout and reduces the outcome to three codes:
     * 0 for HTTP 200, -3 when HttpProxy reports status -1, and -1 for any other status.
     */
    public int verifyEncryption(String devIp, String cmd) {
        Common.Result ret = new Common.Result();
        String strUrl = String.format("http://%s%s/workmodecmd.cgi?&-cmd=%s",
                devIp, "/cgi-bin/hisnet", cmd);
        LogHelper.d(TAG, "校验加密 " + strUrl);
        HttpResult httpResult = HttpProxy.doHttpGetForContent(strUrl, 2000);
        LogHelper.d(TAG, "校验加密结果 " + httpResult.content);
        if (httpResult.statusCode == HttpURLConnection.HTTP_OK) {
            ret.returnCode = 0;
            return 0;
        } else {
            if (httpResult.statusCode == -1) {
                ret.returnCode = -1;
                return -3;
            }
            try {
                int from = httpResult.content.lastIndexOf("\"");
                String errString = httpResult.content.substring(15, from);
                ret.errorCode = Integer.parseInt(errString);
            } catch (Exception e) {
                ret.errorCode = -1;
            }
            return -1;
        }
    }

    @Override
    public PlayerInfo getPlayerInfo(String url) {
        PlayerInfo playerInfo = new PlayerInfo();
        if (HIDevUtil.isNewHi(mDeviceAttr)) {
            if (url == null || !url.toUpperCase().endsWith(".TS")) {
                playerInfo.setDefultHttpPlayer(3);
            } else {
                playerInfo.setDefultHttpPlayer(6);
            }
        } else {
            playerInfo.setDefultHttpPlayer(6);
        }
        playerInfo.setHttpRange(new int[] {3, 6});
        playerInfo.setDefultLocalPlayer(5);
        playerInfo.setLocalRange(new int[] {5, 2, 3});
        return playerInfo;
    }

    /**
     * Turns one path from the device listing into a FileItem with download, thumbnail, GPS and
     * local paths, and registers it in fileInfoList under its download URL; getFileInfo depends on
     * that entry.
     */
    private FileItem toFileItem(String httpPath, String cameraTag, String typeTag, String sourceTag) {
        FileItem fileItem = new FileItem();

        String fileName = Utility.getFileName1(httpPath);
        String loaclPath = getLocalDir(cameraTag, typeTag, sourceTag) + "/" + fileName;
        String downloadPath = httpPath.replace("sd", "http://" + defultIp + "/sd");
        String nameNoSuffix = DevUtil.delSuffix(downloadPath);
        String thmPath = nameNoSuffix + ".THM";
        // The time comes from the file name, so a name nameToTime cannot parse gets timestamp 0,
        // and its end time is formatted from 0.
        long time = nameToTime(fileName);

        String videoGpsFileName = FileUtils.getFileNameNoSuffix(downloadPath) + ".TXT";
        // The GPS track is looked for in the card's GPSdata folder under the video's base name
        // with .TXT added.
        String videoGpsHttpPath = "http://" + defultIp + "/sd/" + "/GPSdata/" + videoGpsFileName;
        LogHelper.d(TAG, " gps123 gpsFileName " + videoGpsFileName
                + " downloadPath " + downloadPath + " gpsDownloadPath " + videoGpsHttpPath);

        fileItem.setVideoGpsFileName(videoGpsFileName);
        fileItem.setVideoGpsHttpPath(videoGpsHttpPath);
        fileItem.setVideoGpsLocalPath(getLocalDir(cameraTag, typeTag, sourceTag) + "/" + fileItem.getVideoGpsFileName());

        fileItem.setFileHttpPath(downloadPath);
        fileItem.setFileLocalPath(loaclPath);
        fileItem.setThmPath(thmPath);
        fileItem.setEndTimeStamp(time);
        fileItem.setEndTime(DateUtils.longToString(time, null));
        fileItem.setFileName(fileName);
        if (fileName != null) {
            // Every file that is not a photo is flagged for transcoding, and its transcode path is
            // the local path with the suffix replaced by .mp4.
            if (!fileIsPhoto(fileName)) {
                String suffix = FileUtils.getFileSuffix(fileName);
                fileItem.setNeedTranscoding(true);
                String newSuffix = ".mp4";
                String transcodePath = fileItem.getFileLocalPath().replace(suffix, newSuffix);
                fileItem.setTranscodePath(transcodePath);
            }
        }

        LogHelper.d(TAG, "缓存带有缩略图路径的 fileInfo " + fileItem.getThmPath());
        fileInfoList.put(fileItem.getFileHttpPath(), fileItem);
        LogHelper.d(TAG, "解析文件 " + fileItem.toString());
        return fileItem;
    }

    /**
     * Seven keys are camera parameters that need a work mode; every other key, unknown ones
     * included, is treated as a common parameter.
     */
    private int getParamType(String strType) {
        int nType = PARAM_TYPE_COMM;
        switch (strType) {
            case "MIRROR":
            case "MD_SENSITIVITY":
            case "ENC_PAYLOAD_TYPE":
            case "FLIP":
            case "Rec_Split_Time":
            case "MEDIAMODE":
            case "ANTIFLICKER":
                nType = PARAM_TYPE_CAM;
                break;
            default:
                break;
        }
        return nType;
    }

    /**
     * For devices accepted by HIDevUtil, the LOW_FPS_REC_TIME key is renamed to LOW_FPS_REC; all
     * other keys, and all keys on other devices, pass through unchanged.
     */
    private String itemKeyFormat(String key) {
        String itemName = key;
        if (HIDevUtil.isGoke(mDeviceAttr) || HIDevUtil.isNewHi(mDeviceAttr)) {
            if (key.equals("LOW_FPS_REC_TIME")) {
                itemName = "LOW_FPS_REC";
            }
        }
        return itemName;
    }

    @Override
    public String getGpsFileName(String videoName) {
        return videoName + ".TXT";
    }

    @Override
    public String getAdasFileName(String videoName) {
        return null;
    }

    @Override
    public List<EeasytechAdasBean> fileToAdasBeanList(Context context, String path) {
        return null;
    }

    /**
     * Infers deviceType from how many comma-separated folders the device reports. With four to six
     * folders, the first one containing back_ gives 1, the first containing int_ gives 12, and
     * neither leaves the type as it was. Seven to nine folders give 3, and other counts change
     * nothing. For "norm,emr,photo,back_norm,back_emr,back_photo" (six entries) the scan hits
     * back_norm, so the type becomes 1.
     */
    public int getDirCapability(String devIp) {
        LogHelper.d(TAG, "握手 获取设备文件目录");
        String url = String.format("http://%s%s/getdircapability.cgi?", devIp, "/cgi-bin/hisnet");
        Map<String, String> map = new HashMap<>();
        int ret = HttpProxy.doForMap(url, map);
        if (ret == 0) {
            LogHelper.d(TAG, "握手 获取设备文件目录 返回 " + map.toString());
            String capability = map.get("capability");
            LogHelper.d(TAG, "握手 获取设备文件目录 capability: " + capability);
            if (capability != null) {
                String[] list = capability.split(",");
                if (list.length > 3 && list.length < 7) {
                    for (String dir : list) {
                        if (dir.contains("back_")) {
                            LogHelper.d(TAG, "握手 前后双录 ");
                            deviceType = 1;
                            break;
                        } else if (dir.contains("int_")) {
                            LogHelper.d(TAG, "握手 本机双录 ");
                            deviceType = 12;
                            break;
                        }
                    }
                    LogHelper.d(TAG, "握手 deviceType " + deviceType);
                } else if (list.length > 6 && list.length < 10) {
                    deviceType = 3;
                }

            }
        } else {
            LogWriteFile.write(TAG, "获取设备文件目录 ret " + ret, "logHandShake.txt");
        }
        return ret;
    }

    @Override
    public boolean socketDataIsGpsRssi(String str) {
        if (str == null) {
            return false;
        }
        if (str.contains("msgid")) {
            if (str.contains("staellite")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean socketDataIsGpsRssi2(String str) {
        if (str == null) {
            return false;
        }
        if (str.contains("msgid")) {
            if (str.contains("glonass_staellite")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean socketDataIsGps(String dataStr) {
        if (dataStr != null && !dataStr.equals("")) {
            if (dataStr.contains("eventid")) {
                if (dataStr.contains("GPS_RTDATA")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean socketDataIsAdas(String dataStr) {
        if (dataStr == null) return false;
        if (dataStr.contains("msgid")) {
            if (dataStr.contains("adas_result")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public EeasytechAdasBean socketDataToAdasBean(String str) {
        return EeasytechUtil.dataToAdasBean(str);
    }

    @Override
    public DevGpsBean socketDataToBean(String dataStr) {
        if (dataStr != null && !dataStr.equals("")) {
            try {
                JSONObject obj = new JSONObject(dataStr);
                String eventid = obj.getString("eventid");
                String info = obj.getString("info");
                return MstarDevUtil.socketDataToBean(info);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public List<DevGpsBean> fileToDataToBeanList(Context context, String path) {
        String txtContent = Utils.readTxt(path);
        if (TextUtils.isEmpty(txtContent)) {
            Log.e(TAG, "没有从txt里读到gps");
            return null;
        }
        LogHelper.d(TAG, " txtContent " + txtContent);
        String[] messages = txtContent.split("\n");
        if (messages.length < 1) {
            Log.e(TAG, "分割txt里的数据失败 " + txtContent);
            return null;
        }
        LogHelper.d(TAG, " txtContent 分割出了 " + messages.length);
        List<DevGpsBean> list = new ArrayList<>();
        for (int i = 0; i < messages.length; i++) {
            String message = messages[i];
            DevGpsBean gpsBean = MstarDevUtil.socketDataToBean(message);
            if (gpsBean != null) {
                LatLng latLng = GaudUtils.toGaudLatLng(context, gpsBean.getLatitude(), gpsBean.getLongitude());
                gpsBean.setLongitude(latLng.longitude);
                gpsBean.setLatitude(latLng.latitude);
                list.add(gpsBean);
            }
        }
        return list;
    }

    @Override
    public boolean loadLog(String dirPath) {
        String strUrl = String.format("http://%s%s/getlogfilelist.cgi?", defultIp, "/cgi-bin/hisnet");
        HttpResult httpResult = HttpProxy.doHttpGetForContent(strUrl);
        if (httpResult.statusCode == HttpURLConnection.HTTP_OK) {
            if (httpResult.content == null || httpResult.content.equals("")) {
                LogHelper.e(TAG, "设备日志 httpResult.content == null is empty");
                return false;
            }
            LogHelper.d(TAG, "设备日志 httpResult.content:" + httpResult.content);
            String[] urlList = httpResult.content.split(";");
            for (String url : urlList) {
                String httpPath = "http://192.168.0.1" + url;
                String localPath = dirPath + File.separator + "DevLog" +
                        File.separator + SharedPreferencesUtil.getLocalDevSSID(mContext)
                        + File.separator +
                        FileUtils.getFileName(httpPath);
                File logDir = new File(dirPath + File.separator + "DevLog");
                // Any entry whose resolved local path falls outside dirPath/DevLog is skipped
                // rather than downloaded.
                if (!isInsideDir(logDir, new File(localPath))) {
                    LogHelper.e(TAG, "设备日志路径无效 " + localPath);
                    continue;
                }

                FileUtils.downLoadFile(httpPath, localPath, new FileDownloadInterface() {
                    @Override
                    public void progress(float progres, float total) {

                    }

                    @Override
                    public void complete(String localPath) {
                        LogHelper.d(TAG, "设备日志下载完成 " + localPath);
                    }

                    @Override
                    public void update(int state, String key, String msg, String exception) {

                    }

                    @Override
                    public void fail(int error, String msg) {
                        LogHelper.e(TAG, "设备日志下载失败 " + msg);
                    }
                });
            }
        }
        return true;
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first. The trailing
     * separator keeps a sibling such as DevLogOld from passing as inside DevLog, and an
     * IOException counts as outside.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean isShowLoadLogUI() {
        ArrayList<CommCapability> capabilityList = commCapabilityManager.getCapabilityList();
        for (CommCapability commCapability : capabilityList) {
            // 9 为下载设备日志的操作类型
            if (commCapability.getActionType() == 9){
                LogHelper.d(TAG, "设备日志 匹配到了 " + commCapability.getTitle());
                return true;
            } else {
                LogHelper.d(TAG, "设备日志 " + commCapability.getTitle() + " ActionType " + commCapability.getActionType());
            }
        }
        LogHelper.d(TAG, "设备日志 没有找到");
        return false;
    }
}
