/*
 * Speaks a dash camera's HTTP command interface for the device protocol contract. Every request is
 * a GET to the host held in currentIp, mostly Config.cgi with action and property parameters, and
 * replies are plain key=value text ending in "0OK", or XML. The handshake in getDeviceAttr has to
 * run first, because it sets deviceModel, deviceType, fwVersion and the raw parameter dump that
 * later calls branch on. getWorkState then refines deviceType and the rear-camera flag, which
 * shape the camera tags, storage tags and stream lists. File listings are parsed into FileItem
 * objects and cached both by listing key and by HTTP path, and setting values pass through
 * MstarCapabilityManager, translated between device values and display text.
 */
package com.selnelor.cameralib.device.mstart;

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

/**
 * 主芯平台协议接口
 *
 */
public class MstartDvrProtocol implements IDeviceProtocol {

    private String TAG = "MstartDvrProtocol";
    /**
     * Used for string resources, shared preferences and the app files directory.
     */
    private Context mContext;

    /**
     * Holds the setting capability list. getCapabilityAll fills it from the device menu XML, and
     * setHzParameter, getParameter and setParameter write current values and display text into its
     * entries.
     */
    private MstarCapabilityManager commCapabilityManager;


    /**
     * Raw reply of the Camera.Menu.* handshake, kept only when that reply carries a CustomId.
     * setHzParameter reads the current setting values from it, so no request per key is needed.
     */
    private String parameterAll = null;

    /**
     * Host for every URL built in this class. The cip and cameraIp arguments of the interface
     * methods are not used to build addresses. When the OEM uses a customized IP, both
     * constructors replace this value.
     */
    private String currentIp = "192.168.1.1";

    /**
     * Every FileItem built by jsonToFileItem, keyed by its HTTP path, so getFileInfo and
     * getFileInfoForCache can find an item from the URL the caller holds. getFileList clears it
     * together with playBackCache on a refresh.
     */
    private Map<String, FileItem> fileInfoList = new HashMap<>();
    //文件列表缓存 key 由 action、property、deviceType 组成
    //当重新选择摄像头或者文件类型时,先查询缓存,存在,则从缓存输出,否则从网络取
    //下拉刷新时,清空缓存,重新请求文件列表
    //加载更多时,根据上一次请求的位置,决定获取更多文件的相对位置
    private Map<String, List<FileItem>> playBackCache = new HashMap<>();

    /**
     * 是否连接后摄,用来判断预览时是否显示切换摄像头按钮和双摄回放是否是显示两个摄像头按钮
     */
    private boolean isConnectRearCamera = true;

    /**
     * Last MEDIAMODE value passed through itemValueToNoteName, which is the only writer.
     */
    private String videoResolution = "1080P";

    /**
     * 设备属性
     */
    private DeviceAttr mDeviceAttr;

    /**
     * 设备版本
     */
    private String devVersion;
    /**
     * Numeric FWversion from a CustomId handshake. It stays 0 when the field is absent or is not
     * an integer. getPlayerInfo narrows the player ranges when it is above 0.
     */
    private int fwVersion = 0;

    /**
     * 设备型号
     */
    private String devModel = null;

    /**
     * Model string from the handshake: one of the HY_HZ names chosen for CustomId replies, the
     * DevInfo.model value, or empty. Many methods call equals on it, so it starts as "" and is
     * reset to "" after a handshake that found no model.
     */
    private String deviceModel = "";

    /**
     * The "camera" array of /cammenu.xml converted to JSON. Element 0 holds a "menu" array of
     * settings, each with an id and one or many items, and each item has an id and a content. Null
     * when not loaded, or when dropped as the older layout.
     */
    private JSONArray setItemXml = null;

    /**
     * Numeric layout code. getDeviceAttr derives it from the model and getWorkState adjusts it. It
     * selects the listing action, the camera, storage and file type tags, and the stream URLs. 0
     * is the start value and is also the single-camera fallback.
     */
    private int deviceType = 0;

    /**
     * Display contents of the on and off items, written by getSetItemForXml while it walks the
     * items of MIRROR_AND_FLIP or RecordWithAudio. Both settings write these same fields, so the
     * one walked last decides their values.
     */
    private String mirrorFlipON = null;
    private String mirrorFlipOFF = null;
    private String audioOn = null;

    /**
     * Recording flag taken from the last getWorkState reply. recordCommandStartOrStop relies on it
     * for HY_HZ_JWD, whose record command toggles instead of setting a state.
     */
    private boolean isRecord = false;

    /**
     * 根据content查ID用的标识符
     */
    private final int VALUE_TYPE_ID = 0;
    /**
     * 根据ID查content用的标识符
     */
    private final int VALUE_TYPE_CONTENT = 1;

    /**
     * Starts from the default address, which is replaced by GlobalData's camera ip when the OEM
     * uses a customized IP.
     */
    public MstartDvrProtocol(Context con) {
        this.mContext = con;
        commCapabilityManager = new MstarCapabilityManager(con);

        if (GlobalOem.oem.isCustomizedIP()) {
            currentIp = GlobalData.CAMERA_DEVICE.ip;
        }
    }

    /**
     * The customized-IP check runs after the explicit ip is assigned, so that setting overrides
     * the ip argument.
     */
    public MstartDvrProtocol(Context con, String ip) {
        this.mContext = con;
        this.currentIp = ip;

        commCapabilityManager = new MstarCapabilityManager(con);
        if (GlobalOem.oem.isCustomizedIP()) {
            currentIp = GlobalData.CAMERA_DEVICE.ip;
        }
    }

    /**
     * Latest SD card state. getSdState sets it, and so does a HY_HZ_JWD handshake. A failed query
     * or a finished format clears it. getSdprompt and the format guard in setParameter read it.
     */
    private SdInfo info;
    /**
     * Latest EMMC state, kept by getEmmcSdState and cleared by a failed query or a finished EMMC
     * format. getEmmcSdPrompt and the EMMC format guard read it.
     */
    private SdInfo emmcInfo;

    /**
     * 获取SD卡信息
     *
     * @return -1 下位机信息未获取到
     * 0 获取成功
     */
    @Override
    public int getSdState(String cameraIp, SdInfo info) {
        //俊望达录像机 直接使用握手时得到的SD卡信息
        if (deviceModel != null && deviceModel.equals("HY_HZ_JWD")) {
            // For HY_HZ_JWD the card state was already built during the handshake from
            // Camera.Menu.SD0, so no request is made. If no handshake filled it, 0 is returned and
            // the caller's object is left untouched.
            if (this.info != null) this.info.copy(info);
            return 0;
        }

        // A fresh object on each call, so no field from an earlier reply carries over into this
        // one.
        this.info = new SdInfo();
        // The reply is a run of key=value pairs, for example CardStatus=NORMAL followed by
        // Camera.Menu.CardInfo.LifeTimeTotal=7.5G and a trailing 0OK. getValueForResult cuts each
        // value at the next "Camera." marker.
        String url = "http://" + currentIp + "/cgi-bin/Config.cgi?action=get&property=Camera.Menu.CardInfo.*";
        HttpResult result = HttpProxy.doHttpGetForContent(url);
        if (result.statusCode == 200) {
            // A 200 reply with an empty body gets state 7, the same code as an unknown status.
            if (TextUtils.isEmpty(result.content)) {
                this.info.setSdState(7);
            } else {
                String status = getValueForResult("Camera.Menu.CardInfo.CardStatus=", result.content);
                // Without a CardStatus field the status is inferred. The exact no-card reply gives
                // NONE, a reply that still lists LifeTimeTotal gives NORMAL, and anything else
                // falls through to the default case.
                if (TextUtils.isEmpty(status)) {
                    //兼容未插卡时 接口回调为 0OKCamera.Menu.CardInfo.*=NONE0OK
                    if (result.content.equals("0OKCamera.Menu.CardInfo.*=NONE0OK")) {
                        LogHelper.d(TAG, "获取SD卡信息 未插卡");
                        status = "NONE";
                    } else if (result.content.contains("Camera.Menu.CardInfo.LifeTimeTotal")) {
                        status = "NORMAL";
                    } else {
                        status = "";
                    }

                }
                if (this.info == null) {
                    this.info = new SdInfo();
                }
                // Device status to numeric SD state: NORMAL 0, NONE 2, CARD_ERROR 3, FORMAT_FAILED
                // 4, NEED_FORMAT 5, FORMAT_ING 6, anything else 7. getSdprompt turns states 3 to 7
                // back into prompt keys.
                switch (status) {
                    case "NORMAL":
                        this.info.setSdState(0);
                        LogHelper.d(TAG, "获取SD卡信息 已插卡");
                        String totalStr = getValueForResult("Camera.Menu.CardInfo.LifeTimeTotal=", result.content);
                        String freeStr = getValueForResult("Camera.Menu.CardInfo.RemainLifeTime=", result.content);

                        // The partition count is set to -1 on this path.
                        this.info.setPartitionnum(-1);
                        // Sizes come as text with a G or M unit and are stored in MB. "7.5G" gives
                        // (int)(7.5 × 1024) = 7680 and "512M" gives 512. An unknown unit gives -1
                        // for the total and 0 for the free space. A missing field or an unparsable
                        // number sets both to -1.
                        if (!TextUtils.isEmpty(totalStr) && !TextUtils.isEmpty(freeStr)) {
                            try {
                                float totalGB;
                                int totalMB;
                                if (totalStr.contains("G")) {
                                    LogHelper.d(" totalGB ");
                                    totalGB = Float.parseFloat(totalStr.replace("G", ""));
                                    LogHelper.d(" totalGB " + totalGB);
                                    totalMB = (int) (totalGB * 1024);
                                    LogHelper.d(" totalMB " + totalMB);
                                } else if (totalStr.contains("M")) {
                                    totalMB = (int) Float.parseFloat(totalStr.replace("M", ""));
                                    LogHelper.d(" 1totalMB " + totalMB);
                                } else {
                                    totalMB = -1;
                                }


                                float freeGB;
                                int freeMB;
                                if (freeStr.contains("G")) {
                                    LogHelper.d(" freeGB ");
                                    freeGB = Float.parseFloat(freeStr.replace("G", ""));
                                    LogHelper.d(" freeGB " + freeGB);
                                    freeMB = (int) (freeGB * 1024);
                                    LogHelper.d(" freeGB " + freeGB + " freeMB " + freeMB);
                                } else if (freeStr.contains("M")) {
                                    freeMB = (int) Float.parseFloat(freeStr.replace("M", ""));
                                    LogHelper.d(" 1freeMB " + freeMB);
                                } else {
                                    freeMB = 0;
                                }

                                this.info.setSdtotalspace(totalMB);
                                this.info.setSdfreespace(freeMB);
                            } catch (Exception e) {
                                LogHelper.e(TAG, "获取SD卡信息 字符串转数字错误 totalStr " + totalStr + " freeStr " + freeStr + " result.content " + result.content + "\n" + e.getMessage());
                                this.info.setSdtotalspace(-1);
                                this.info.setSdfreespace(-1);
                            }

                        } else {
                            this.info.setSdfreespace(-1);
                            this.info.setSdtotalspace(-1);
                        }

                        break;
                    case "NONE":
                        this.info.setSdState(2);
                        break;
                    case "FORMAT_ING":
                        this.info.setSdState(6);
                        break;
                    case "FORMAT_FAILED":
                        this.info.setSdState(4);
                        break;
                    case "CARD_ERROR":
                        this.info.setSdState(3);
                        LogHelper.d(TAG, "获取SD卡信息错误:result.content = " + result.content);
                        break;
                    case "NEED_FORMAT":
                        this.info.setSdState(5);
                        break;
                    default:
                        this.info.setSdState(7);
                        LogHelper.d(TAG, "获取SD卡信息错误:result.content = " + result.content);
                        break;
                }
            }
            // Reached for every 200 reply, including empty bodies and unknown statuses, and the
            // result reaches the caller through copy(info). Only a non-200 reply returns -1.
            this.info.copy(info);
            return 0;
        } else {
            LogHelper.d(TAG, "获取SD卡信息 http请求 失败 " + result.statusCode);
            // A failed query drops the cached state, so getSdprompt then returns null and
            // setParameter refuses to format the card.
            this.info = null;
            return -1;
        }
    }

    /**
     * Follows getSdState for the internal EMMC store. It reads Camera.Menu.EmmcInfo.* and expects
     * status names with an EMMC_ prefix. The same emmcInfo object is reused across calls and
     * cleared each time, rather than replaced.
     */
    @Override
    public int getEmmcSdState(String cip, SdInfo info) {
        LogHelper.d(TAG, "getEmmcSdState()");

        if (emmcInfo == null) {
            emmcInfo = new SdInfo();
        }
        emmcInfo.clear();
        String url = "http://" + currentIp + "/cgi-bin/Config.cgi?action=get&property=Camera.Menu.EmmcInfo.*";
        HttpResult result = HttpProxy.doHttpGetForContent(url);
        if (result.statusCode == 200) {
            if (TextUtils.isEmpty(result.content)) {
                emmcInfo.setSdState(7);
            } else {
                String status = getValueForResult("Camera.Menu.EmmcInfo.EmmcStatus=", result.content);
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
                // Status codes mirror the SD path: EMMC_NORMAL 0, EMMC_NONE 2, EMMC_ERROR 3,
                // EMMC_FORMAT_FAILED 4, EMMC_NEED_FORMAT 5, EMMC_FORMAT_ING 6, any other 7.
                switch (status) {
                    case "EMMC_NORMAL":
                        emmcInfo.setSdState(0);
                        LogHelper.d(TAG, "emmc 获取SD卡信息 已插卡");
                        String totalStr = getValueForResult("Camera.Menu.EmmcInfo.LifeTimeTotal=", result.content);
                        String freeStr = getValueForResult("Camera.Menu.EmmcInfo.RemainLifeTime=", result.content);

                        emmcInfo.setPartitionnum(-1);
                        if (!TextUtils.isEmpty(totalStr) && !TextUtils.isEmpty(freeStr)) {
                            try {
                                // Same G/M to MB conversion as the SD path, for example "16G"
                                // gives 16384. One difference: an unknown free-space unit gives -1
                                // here, where the SD path gives 0.
                                float totalGB;
                                int totalMB;
                                if (totalStr.contains("G")) {
                                    LogHelper.d(" totalGB ");
                                    totalGB = Float.parseFloat(totalStr.replace("G", ""));
                                    LogHelper.d(" totalGB " + totalGB);
                                    totalMB = (int) (totalGB * 1024);
                                    LogHelper.d(" totalMB " + totalMB);
                                } else if (totalStr.contains("M")) {
                                    totalMB = (int) Float.parseFloat(totalStr.replace("M", ""));
                                    LogHelper.d(" 1totalMB " + totalMB);
                                } else {
                                    totalMB = -1;
                                }


                                float freeGB;
                                int freeMB;
                                if (freeStr.contains("G")) {
                                    LogHelper.d("emmc " + " freeGB ");
                                    freeGB = Float.parseFloat(freeStr.replace("G", ""));
                                    LogHelper.d("emmc " + " freeGB " + freeGB);
                                    freeMB = (int) (freeGB * 1024);
                                    LogHelper.d("emmc " + " freeGB " + freeGB + " freeMB " + freeMB);
                                } else if (freeStr.contains("M")) {
                                    freeMB = (int) Float.parseFloat(freeStr.replace("M", ""));
                                    LogHelper.d("emmc " + " 1freeMB " + freeMB);
                                } else {
                                    freeMB = -1;
                                }


                                emmcInfo.setSdfreespace(freeMB);
                                emmcInfo.setSdtotalspace(totalMB);

                            } catch (Exception e) {
                                LogHelper.d(TAG, "emmc 获取SD卡信息 字符串转数字错误 totalStr " + totalStr + " freeStr " + freeStr + " result.content " + result.content + "\n" + e.getMessage());
                                emmcInfo.setSdfreespace(-1);
                                emmcInfo.setSdtotalspace(-1);
                            }

                        } else {
                            emmcInfo.setSdfreespace(-1);
                            emmcInfo.setSdtotalspace(-1);
                        }

                        break;
                    case "EMMC_NONE":
                        emmcInfo.setSdState(2);
                        break;
                    case "EMMC_FORMAT_ING":
                        emmcInfo.setSdState(6);
                        break;
                    case "EMMC_FORMAT_FAILED":
                        emmcInfo.setSdState(4);
                        break;
                    case "EMMC_ERROR":
                        emmcInfo.setSdState(3);
                        LogHelper.d(TAG, "emmc 获取SD卡信息错误:result.content = " + result.content);
                        break;
                    case "EMMC_NEED_FORMAT":
                        emmcInfo.setSdState(5);
                        break;

                    default:
                        emmcInfo.setSdState(7);
                        LogHelper.d(TAG, "emmc 获取SD卡信息错误:result.content = " + result.content);
                        break;
                }

            }

            LogHelper.d(TAG, "emmc 复制 emmcInfo " + emmcInfo.toString());

            emmcInfo.copy(info);
            return 0;
        } else {
            LogHelper.e(TAG, "emmc 获取SD卡信息 http请求 失败 " + result.statusCode);
            // Dropping emmcInfo makes getEmmcSdPrompt return null and makes setParameter refuse an
            // EMMC format until the next successful query.
            emmcInfo = null;
            return -1;
        }
    }

    /**
     * Reads only the state cached by getSdState and makes no request. It returns null when nothing
     * is cached, when the state is 0 or 2, or for any code not listed. States 1 and 5 share the
     * need-format prompt.
     */
    @Override
    public String getSdprompt(String camipaddr) {
        LogHelper.d(TAG, "获取SD卡提示");
        String tips = null;
        if (info == null) {
            LogHelper.d(TAG, "获取SD卡提示 info == null");
            return tips;
        }
        LogHelper.d(TAG, "获取SD卡提示 info != null " + info.getSdState());
        switch (info.getSdState()) {
            case 3:
                tips = "SDPROMPT_DAMAGED_CHANGE";
                break;
            case 4:
                LogHelper.d(TAG, " 格式化SD卡 SDPROMPT_FORMAT_FAILED");
                tips = "SDPROMPT_FORMAT_FAILED";
                break;
            case 1:
            case 5:
                tips = "SDPROMPT_NEED_FORMAT";
                break;
            case 6:
                tips = "SDPROMPT_FORMAT_ING";
                break;
            case 7:
                tips = "SDPROMPT_PROTOCOL_ERROR";
                break;

            default:
                break;
        }
        return tips;
    }

    /**
     * Same state-to-prompt mapping as getSdprompt, applied to the EMMC state cached by
     * getEmmcSdState.
     */
    @Override
    public String getEmmcSdPrompt(String cip) {
        LogHelper.d(TAG, "获取emmc SD卡提示");
        String tips = null;
        if (emmcInfo == null) {
            LogHelper.d(TAG, "获取emmc SD卡提示 info == null");
            return tips;
        }
        LogHelper.d(TAG, "获取emmc SD卡提示 emmcInfo != null " + emmcInfo.getSdState());
        switch (emmcInfo.getSdState()) {
            case 3:
                tips = "SDPROMPT_DAMAGED_CHANGE";
                break;
            case 4:
                LogHelper.d(TAG, " 格式化获取emmc SD卡 SDPROMPT_FORMAT_FAILED");
                tips = "SDPROMPT_FORMAT_FAILED";
                break;
            case 1:
            case 5:
                tips = "SDPROMPT_NEED_FORMAT";
                break;
            case 6:
                tips = "SDPROMPT_FORMAT_ING";
                break;
            case 7:
                tips = "SDPROMPT_PROTOCOL_ERROR";
                break;

            default:
                break;
        }
        return tips;
    }

    /**
     * 握手
     *
     * @return 0 请求成功
     * <0 请求失败
     */
    @Override
    public int getDeviceAttr(String cip, DeviceAttr deviceAttr) {
        // The caller's DeviceAttr is filled in place and also kept as mDeviceAttr for the
        // capability manager, so a null object is refused before any request.
        if (deviceAttr == null) return -1;
        String url = "http://" + currentIp + "/cgi-bin/Config.cgi?action=get&property=Camera.Menu.*";

        LogWriteFile.write(TAG, "获取设备属性 " + url, "logHandShake.txt");
        // The handshake passes a 5000 timeout argument to HttpProxy. The whole Camera.Menu.* dump
        // serves both reply layouts handled below.
        HttpResult result = HttpProxy.doHttpGetForContent(url, 5000);
        boolean isSucess = false;
        if (result.statusCode == 200) {
            isSucess = true;
        }

        String deviceID, versionName, versionCode = null, product = null;
        if (isSucess) {
            // There are two reply layouts. One carries Camera.Menu.CustomId and FWversion; the
            // other carries the Camera.Menu.DevInfo ver, name, model and product fields. Only the
            // CustomId layout sets deviceModel by itself and stores the dump in parameterAll.
            deviceID = getValueForResult("Camera.Menu.CustomId=", result.content);
            if (deviceID != null) {
                versionName = getValueForResult("Camera.Menu.FWversion=", result.content);
                if (versionName != null) {
                    // fwVersion changes only when FWversion parses as an integer. A value such as
                    // one starting with HZ throws here and leaves the earlier number.
                    try {
                        fwVersion = Integer.parseInt(versionName);
                    } catch (Exception e) {
                    }
                }

                LogHelper.d(TAG, "JWD_CarDV2.0 获取到 deviceID " + deviceID);
                // CustomId JWD_CarDV2.0 becomes HY_HZ_JWD_DOUBLE when FWversion starts with HZ,
                // and HY_HZ_JWD otherwise. Any other CustomId becomes HY_HZ.
                if (deviceID.equals("JWD_CarDV2.0")) {
                    LogHelper.d(TAG, "JWD_CarDV2.0 判断为JWD设备 " + deviceID);
                    if (versionName != null && versionName.startsWith("HZ")) {
                        deviceModel = "HY_HZ_JWD_DOUBLE";
                    } else {
                        deviceModel = "HY_HZ_JWD";
                    }

                    // For this id the SD state is built from the handshake dump:
                    // Camera.Menu.SD0=READY gives state 0, anything else gives 2, and the sizes
                    // stay -1. getSdState later returns this object without a request.
                    info = new SdInfo();
                    String sdState = getValueForResult("Camera.Menu.SD0=", result.content);
                    if (sdState != null && sdState.equals("READY")) {
                        info.setSdState(0);
                    } else {
                        info.setSdState(2);
                    }

                    info.setPartitionnum(-1);
                    info.setSdtotalspace(-1);
                    info.setSdfreespace(-1);
                } else {
                    deviceModel = "HY_HZ";
                }

                this.parameterAll = result.content;

            } else {
                versionName = getValueForResult("Camera.Menu.DevInfo.ver=", result.content);
                deviceID = getValueForResult("Camera.Menu.DevInfo.name=", result.content);
                deviceModel = getValueForResult("Camera.Menu.DevInfo.model=", result.content);
                product = getValueForResult("Camera.Menu.DevInfo.product=", result.content);
            }
            // A DevInfo reply without a model leaves null here. It is replaced with an empty
            // string so that the equals checks in other methods do not fail.
            if (deviceModel == null) deviceModel = "";
            int versionCodeInt = 0;
            if (!TextUtils.isEmpty(versionName)) {
                // The version code is taken from versionName after its first "_v" up to the end. A
                // name without "_v", or with nothing after it, leaves the code at 0.
                versionCode = getValueForResult("_v", "end", versionName);
                if (!TextUtils.isEmpty(versionCode)) {
                    // Dots are removed to form an integer, e.g. "1.2.3" gives 123. A suffix that
                    // is not numeric after that leaves the version code at 0.
                    try {
                        versionCodeInt = Integer.parseInt(versionCode.replace(".", ""));
                    } catch (NumberFormatException e) {
                        versionCodeInt = 0;
                    }
                }
            }

            deviceAttr.setModel(deviceModel);
            deviceAttr.setVersionPackageName(deviceID);//软件名称
            deviceAttr.setVersionName(versionName);//固件版本号
            deviceAttr.setVersionCode(versionCodeInt);
            if (!TextUtils.isEmpty(product)) {
                deviceAttr.setProduct(product);//产品类型
            } else {
                deviceAttr.setProduct("general");//产品类型
            }


            // These fields feed later calls: devVersion drives isUsrOriginalSettings, devModel
            // drives the EMMC check in getPlayerInfo, and mDeviceAttr goes to the capability
            // manager.
            devVersion = versionName;
            devModel = deviceID;
            mDeviceAttr = deviceAttr;
            //根据设备型号确定设备类型
            if (TextUtils.isEmpty(deviceModel)) {
                if (DevUtil.isEmmcDev(devModel)) {
                    deviceType = 2;
                } else if (DevUtil.is3snr(devModel)) {
                    deviceType = 3;
                }
            } else {
                switch (deviceModel) {
                    case "HY_1SENSOR_PARK":
                        deviceType = 5;
                        break;
                    case "HY_2SENSOR_PARK":
                        deviceType = 6;
                        break;
                    case "HY_2SENSOR":
                        deviceType = 1;
                        break;
                    case "HY_2SENSOR_EMMC":
                        deviceType = 4;
                        break;
                    case "HY_EMMC":
                        deviceType = 2;
                        break;
                    case "HY_3SENSOR_PARK":
                        deviceType = 7;
                        break;
                    case "HY_3SENSOR":
                        deviceType = 3;
                        break;
                    case "HY_1SENSOR_PARK_GPS":
                        deviceType = 8;
                        break;
                    case "HY_2SENSOR_PARK_GPS":
                        deviceType = 9;
                        break;
                    case "HY_3SENSOR_PARK_GPS":
                        deviceType = 10;
                        break;
                    case "HY_HZ_JWD_DOUBLE":
                        deviceType = 13;
                        break;

                }
            }
            LogWriteFile.write(TAG, "握手 获取到设备属性 " + mDeviceAttr.toString() + "\ndeviceType = " + deviceType, "logHandShake.txt");
            // Written to preferences after every successful handshake, including when no case
            // changed the type.
            SharedPreferencesUtil.setDeviceType(mContext, deviceType);
        } else {
            LogWriteFile.write(TAG, "握手 失败 " + result.content, "logHandShake.txt");
        }


        return (isSucess ? 0 : -1);
    }

    /**
     * 同步时间
     *
     * @return 0 发送成功
     * -1 发送失败
     */
    @Override
    public int setSystemTime(String cip, GregorianCalendar mCalendar) {
        // Fields are joined with %24, the URL encoding of "$". Every field except the year is
        // zero-padded to two digits, and Calendar.MONTH is zero-based, so 1 is added first. The
        // value therefore reads year$MM$dd$HH$mm$ss$, with a trailing separator; month 3 is sent
        // as 03.
        if (mCalendar == null) return -1;
        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH) + 1;
        int date = mCalendar.get(Calendar.DAY_OF_MONTH);
        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = mCalendar.get(Calendar.MINUTE);
        int second = mCalendar.get(Calendar.SECOND);

        String value = "" + year + "%24" + ((month < 10) ? "0" + month : "" + month) + "%24"
                + ((date < 10) ? "0" + date : "" + date) + "%24" + ((hour < 10) ? "0" + hour : "" + hour) + "%24"
                + ((minute < 10) ? "0" + minute : "" + minute) + "%24" + ((second < 10) ? "0" + second : "" + second) + "%24";
        LogHelper.d(TAG, "同步时间 " + value);
        String url = String.format("http://" + currentIp + "/cgi-bin/Config.cgi?action=set&property=TimeSettings&value=%s", value);
        HttpResult result = HttpProxy.doHttpGetForContent(url);
        if (result.statusCode == 200) {
            LogHelper.d(TAG, "同步时间 请求成功");
        }

        return (result.statusCode == 200 ? 0 : -1);
    }

    /**
     * The split setters return -1 without a request. Only setSystemTime sends the date and time,
     * both in one call.
     */
    @Override
    public int setSystemTimeYYYYMMDD(String cip, GregorianCalendar mCalendar) {
        return -1;
    }

    @Override
    public int setSystemTimeHHMMSS(String cip, GregorianCalendar mCalendar) {
        return -1;
    }

    /**
     * 恢复出厂设置
     */
    @Override
    public void restoreFactorySettings(String cip) {
        // The outcome is only logged; the caller gets no status back.
        LogHelper.d(TAG, "恢复出厂设置");
        String url = "http://" + currentIp + "/cgi-bin/Config.cgi?action=set&property=reset_to_default&value=1";
        HttpResult result = HttpProxy.doHttpGetForContent(url);
        if (result.statusCode == 200) {
            LogHelper.d(TAG, "恢复出厂设置 成功");

        } else {
            LogHelper.d(TAG, "恢复出厂设置 失败");
        }
    }

    /**
     * This setter and the two after it return 0 without sending anything. Only setWifiNameOrPwd
     * issues a request.
     */
    @Override
    public int setWifiName(String cip, String ssid) {
        return 0;
    }

    @Override
    public int setWifiPwd(String cip, String wifipwd) {
        return 0;
    }

    @Override
    public int setWifi(String cip, String ssid, String wifipwd) {
        return 0;
    }

    /**
     * 设置Wifi名和密码
     *
     * @return 0 成功
     * -1 失败
     */
    @Override
    public int setWifiNameOrPwd(String cip, String ssid, String wifipwd) {
        LogHelper.d(TAG, "修改WIFI密码 ssid " + ssid);
        // The SSID and password are URL encoded so that reserved characters do not change the
        // query.
        String url = String.format("http://" + currentIp + "/cgi-bin/Config.cgi?action=set&property=Net.WIFI_AP.SSID&value=%s&property=Net.WIFI_AP.CryptoKey&value=%s", Uri.encode(ssid), Uri.encode(wifipwd));
        HttpResult result = HttpProxy.doHttpGetForContent(url);
        // Name and key go in one request with two property/value pairs. The result is 0 on HTTP
        // 200 and -1 otherwise.
        if (result.statusCode == 200) {
            LogHelper.d(TAG, "修改WIFI密码 ssid 成功");
            return 0;
        } else {
            LogHelper.d(TAG, "修改WIFI密码 ssid 失败");
        }

        return -1;
    }


    @Override
    public void reconnectWfi() {
        // Only the HY_HZ_JWD and HY_HZ models get the Net=reset request, and its reply is ignored.
        // Other models do nothing.
        if (deviceModel.equals("HY_HZ_JWD") ||
                deviceModel.equals("HY_HZ")) {//俊望达 和海正
            String url = "http://" + currentIp + "/cgi-bin/Config.cgi?action=set&property=Net&value=reset";
            HttpProxy.doHttpGetForContent(url);
        }

    }

    @Override
    public String getCamNum(String camipaddr) {
        // Types 1, 2 and 13 report two cameras and every other type reports one. The early return
        // for 0 gives the same answer as the fallback.
        if (deviceType == 0)
            return "1";

        if (deviceType == 1 ||
                deviceType == 2 ||
                deviceType == 13)
            return "2";
        else
            return "1";
    }

    @Override
    public int getDeviceType() {
        return deviceType;
    }

    /**
     * The override lasts until the next getDeviceAttr, or a getWorkState on a model-less device,
     * changes it.
     */
    @Override
    public void setDeviceType(int type) {
        deviceType = type;
    }



    @Override
    public int getWorkState(String cip, Map<String, String> map) {
        LogHelper.d(TAG, "获取工作模式 ");
        // The map is the output. Every 200 reply fills workmode, emrrecord, running and ahd, and
        // updates isRecord and the rear-camera flag.
        if (map == null) return -1;
        String url = "http://" + currentIp + "/cgi-bin/Config.cgi?action=get&property=Camera.Preview.MJPEG.status.*";
        HttpResult result = HttpProxy.doHttpGetForContent(url);
        if (result.statusCode == 200) {
            LogHelper.d(TAG, "获取工作模式 " + result.content);
            String workModeValue = getValueForResult("Camera.Preview.MJPEG.status.mode=", result.content);
            String emmcInsertValue = getValueForResult("Camera.Preview.MJPEG.status.record=", result.content);
            String ahdValue = getValueForResult("Camera.Preview.MJPEG.status.ahd_one=", result.content);
            String workMode = null;
            // A missing mode or record field fills defaults: NORM_REC, not running, no AHD, and
            // isRecord false.
            if (TextUtils.isEmpty(workModeValue) || TextUtils.isEmpty(emmcInsertValue)) {
                LogHelper.d(TAG, "获取工作模式错误 " + result.content);
                map.put("workmode", "NORM_REC");
                map.put("emrrecord", ("false"));
                map.put("running", "false");
                map.put("ahd", "Nonexist");
                isRecord = false;
            } else {
                LogHelper.d(TAG, "获取工作模式 成功 " + result.content);
                // Videomode maps to NORM_REC and any other mode to BACK_REC. running and isRecord
                // are true only for record=Recording, and emrrecord is "false" in both branches.
                if (workModeValue.equals("Videomode")) {
                    workMode = "NORM_REC";
                } else {
                    workMode = "BACK_REC";
                }
                map.put("workmode", workMode);
                map.put("emrrecord", ("false"));
                map.put("running", emmcInsertValue.equals("Recording") ? "true" : "false");
                map.put("ahd", ahdValue);
                isRecord = emmcInsertValue.equals("Recording");
            }
            // Java precedence groups this as (ahd_one is Standby) or (model is HY_HZ_JWD_DOUBLE).
            // The double model therefore counts as having a rear camera whatever ahd_one says.
            if (!TextUtils.isEmpty(ahdValue) && ahdValue.equals("Standby") || deviceModel.equals("HY_HZ_JWD_DOUBLE")) {
                isConnectRearCamera = true;
            } else {
                isConnectRearCamera = false;
            }

            LogWriteFile.write(TAG, "取得 Camera.Preview.MJPEG.status.ahd_one= " + ahdValue, "doubleCamera.txt");

            //如果是无设备型号的设备 以AHD_ONE为判断依据
            if (!TextUtils.isEmpty(deviceModel) || deviceType == 2) {

            } else {
                //后拉
                if (isConnectRearCamera) {
                    LogWriteFile.write(TAG, " 插了后拉 ", "doubleCamera.txt");
                    // Only model-less devices other than type 2 reach this branch. When a rear
                    // camera answers, types 3 and 13 keep their value and every other type becomes
                    // 1.
                    if (deviceType != 3 &&
                            deviceType != 13)
                        deviceType = 1;

                } else {//没后拉

                    // A model-less device with no rear camera falls back to type 0. That also
                    // shrinks the camera tags, stream list and camera count.
                    deviceType = 0;
                }
                LogHelper.d(TAG, "deviceType = " + deviceType);

                // The type is persisted only in this model-less branch; devices with a model keep
                // the value stored at the handshake.
                SharedPreferencesUtil.setDeviceType(mContext, deviceType);
            }
        } else {
            LogWriteFile.write(TAG, "获取工作模式 请求失败 result.statusCode " + result.statusCode + " 无法判断单双录", "doubleCamera.txt");
            LogHelper.d(TAG, "获取工作模式 请求失败");
        }

        return (result.statusCode == 200 ? 0 : -1);
    }

    /**
     * Leaves the map untouched and reports 0 without a request.
     */
    @Override
    public int getWifi(String cip, Map<String, String> map) {
        return 0;
    }


    //------------设置页 业务

    @Override
    public CommCapability getCapability(String cip, String cmd, String type) {
        // No request is made here; the capability comes from the list that getCapabilityAll loaded
        // into commCapabilityManager.
        LogHelper.d(TAG, "获取参数的选项 " + type);
        if (type == null) {
            LogHelper.e(TAG, "获取参数的选项 失败 type == null");
            return null;
        }
        return commCapabilityManager.getCommCapability(type);
    }

    @Override
    public String getCapabilityAll(String cip) {
        LogHelper.d(TAG, "获取所有参数的选项 ");
        // The settings menu comes as XML from /cammenu.xml. forceList("/camera") keeps camera a
        // JSON array even when it has one element, which getSetItemForXml and getValueFromXml read
        // at index 0.
        String url = "http://" + currentIp + "/cammenu.xml";
        HttpResult result = HttpProxy.doHttpGetForContent(url);
        if (result.statusCode == 200) {
            if (TextUtils.isEmpty(result.content)) {
                LogHelper.e(TAG, "获取参数的选项 失败 result.content 为空");
                // An empty body keeps whatever setItemXml held from an earlier call, still hands
                // it to the manager, and returns null.
                commCapabilityManager.setData(setItemXml, mDeviceAttr);
                return null;
            }
            LogHelper.d("文件列表:" + result.content);
            try {
                setItemXml = new XmlToJson.Builder(result.content).forceList("/camera").build().toJson()
                        .getJSONArray("camera");
                LogHelper.d(TAG, "2544256 setItemXml 賦值 " + setItemXml);
                //老版本的设置项XML不使用
                if (setItemXml != null && setItemXml.toString().contains("version") && !deviceModel.equals("HY_HZ")
                        && !deviceModel.equals("HY_HZ_JWD")) {
                    LogHelper.d(TAG, "2544256 setItemXml 老版本");
                    setItemXml = null;
                }
            } catch (Exception e) {
                LogHelper.d(TAG, "获取设置选项 JSON 解析出错 " + result.content);
            }
            // On every path the manager receives setItemXml, which may be null or left from an
            // earlier call, and then the handshake dump is applied. Only a usable XML makes the
            // method return its JSON text.
            if (setItemXml != null) {
                commCapabilityManager.setData(setItemXml, mDeviceAttr);
                setHzParameter(parameterAll);
                return setItemXml.toString();
            }
        }
        commCapabilityManager.setData(setItemXml, mDeviceAttr);
        setHzParameter(parameterAll);
        return null;
    }

    @Override
    public int setCheckConnect(String cip, String type) {
        return 0;
    }


    @Override
    public int previewToggleType() {
        return 0;
    }

    @Override
    public int enterPreviewPageBefore() {
        // Runs the handshake again into the shared device attributes before preview, and returns
        // its result.
        int state = getDeviceAttr(currentIp, GlobalData.CAMERA_DEVICE.deviceAttr);
        // GPS mode is decided once. Only when no choice is stored yet does a model containing
        // "GPS" turn it on; any other model stores it as off.
        if (!SharedPreferencesUtil.isSetGpsModel(mContext)) {
            if (GlobalData.CAMERA_DEVICE.deviceAttr.getModel() != null && GlobalData.CAMERA_DEVICE.deviceAttr.getModel().contains("GPS")) {
                SharedPreferencesUtil.setGpsModel(mContext, true);
                LogHelper.d(TAG, "设置成GPS模式" + GlobalData.CAMERA_DEVICE.deviceAttr.getModel());
            } else {
                SharedPreferencesUtil.setGpsModel(mContext, false);
                LogHelper.d(TAG, "不是GPS模式 ");
            }
        }
        return state;
    }

    @Override
    public int enterPlaybackPage() {
        return 0;
    }

    @Override
    public int enterSettingPage() {
        return 0;
    }


    @Override
    public int exitBack() {
        // Sends the record start command on leaving. For HY_HZ_JWD this is skipped when isRecord
        // is already true. The result is discarded and 0 is returned.
        recordCommandStartOrStop(GlobalData.CAMERA_DEVICE.ip, "start");
        return 0;
    }

    @Override
    public int registerClient(String cip, String clientId) {
        return 0;
    }

    @Override
    public int unregisterClient(String cip, String clientId) {
        return 0;
    }

    @Override
    public boolean heartPackage() {
        // Liveness is judged only by HTTP 200; the body is not read.
        String url = "http://" + currentIp + "/cgi-bin/Config.cgi?action=set&property=Heartbeat";
        HttpResult httpRst = HttpProxy.doHttpGetForContent(url);
        return httpRst.statusCode == 200;
    }

    @Override
    public int[] getProviewSize() {
        return new int[]{16, 9, 16, 9};
    }

    @Override
    public boolean fileIsPhoto(String fileName) {
        // A .JPG or .jpg suffix counts as a photo, and so does any name containing .FREE. Mixed
        // case such as .Jpg does not.
        return fileName.endsWith(".JPG") || fileName.endsWith(".JPG".toLowerCase()) || fileName.contains(".FREE");
    }

    @Override
    public PlayerInfo getPlayerInfo(String cip) {
        // Player ids are passed through as numbers, and both defaults start at 5. When fwVersion
        // is above 0, each range is {5}. Otherwise the HTTP range is {5, 6} and the local range is
        // {5, 2, 6}, and the local default becomes 6 for names DevUtil.isEmmcDev accepts.
        PlayerInfo playerInfo = new PlayerInfo();
        playerInfo.setDefultHttpPlayer(5);
        if (fwVersion > 0) {
            playerInfo.setHttpRange(new int[]{5});
        } else {
            playerInfo.setHttpRange(new int[]{5, 6});
        }
        playerInfo.setDefultLocalPlayer(5);
        if (fwVersion > 0) {
            playerInfo.setLocalRange(new int[]{5});
        } else {
            if (DevUtil.isEmmcDev(devModel)) {
                playerInfo.setDefultLocalPlayer(6);
            }
            playerInfo.setLocalRange(new int[]{5, 2, 6});
        }
        return playerInfo;
    }


    //------------下载bean等信息 business of bean


    @Override
    public int getFileInfo(String cip, String file, FileItem fileInfo) {
        LogHelper.d(TAG, "\n 获取文件信息 file :" + file);
        if (TextUtils.isEmpty(file)) return -1;
        long duration = 0;
        String path;

        String fileName = file.replace("http://" + currentIp + "/", "");
        if (file.contains(".ts")) {
            path = String.format("http://" + currentIp + "/cgi-bin/Config.cgi?action=get&property=duration&value=%s", fileName);
            HttpResult result = HttpProxy.doHttpGetForContent(path);

            if (result.statusCode == 200) {//判断是否时长为0
                LogHelper.d(TAG, "获取时长成功 " + result.content);
                // The number before "0OK" is divided by 1,000,000 with integer division, so
                // "65000000" followed by 0OK gives 65. A reply without 0OK gives 0. A non-numeric
                // prefix throws NumberFormatException out of this method.
                int index = result.content.indexOf("0OK");
                if (index >= 0) {
                    String durationStr = result.content.substring(0, index);
                    duration = Long.parseLong(durationStr) / 1000000;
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

        FileItem tmpFile = getFileInfoForCache(file);
        if (tmpFile == null) {
            return -1;
        }
        // The item must already be in fileInfoList from a listing, or -1 is returned. The cached
        // item itself receives the duration before being copied out, so later cache reads see it
        // as well.
        tmpFile.setDuration((int) duration);
        tmpFile.copy(fileInfo);
        return 0;
    }

    /**
     * Finds only items built by jsonToFileItem since the last refresh, and the key must equal the
     * exact HTTP path string.
     */
    @Override
    public FileItem getFileInfoForCache(String fileHttpPath) {
        LogHelper.d(TAG, "从缓存获取文件信息 " + fileHttpPath);
        FileItem file = fileInfoList.get(fileHttpPath);

        return file;
    }

    /**
     * 删除文件
     *
     * @return 0 删除成功
     * -1 删除失败
     */
    @Override
    public int deleteFile(String cip, String file) {
        LogWriteFile.wTest(TAG, "删除文件 " + file);
        // The URL becomes a root-relative path with every "/" replaced by "$", the form the del
        // action takes. For example, DCIM/F/a.MP4 after the host becomes $DCIM$F$a.MP4.
        String path = file.replace("http://" + currentIp + "/", "");
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        path = path.replace("/", "$");
        LogWriteFile.wTest(TAG, "删除文件 " + path);
        path = String.format("http://" + currentIp + "/cgi-bin/Config.cgi?action=del&property=%s", path);
        HttpResult result = HttpProxy.doHttpGetForContent(path);
        // Any HTTP 200 counts as deleted; the body is only logged.
        if (result.statusCode == 200) {
            LogWriteFile.wTest(TAG, "删除文件 成功 " + result.content);
            return 0;
        } else {
            LogWriteFile.wTest(TAG, "删除文件 失败" + result.content);
            return -1;
        }
    }

    /**
     * Returns 1 without a request, whatever the directory; the four-argument form below does the
     * same.
     */
    @Override
    public int getDirFileCount(String cip, String dir) {
        LogHelper.d(TAG, "获取指定目录文件数量 directory " + dir);
        return 1;
    }

    @Override
    public int getDirFileCount(String cip, String cameraTag, String fileTypeTag, String storageTag) {
        return 1;
    }

    /**
     * The device root URL, with no trailing slash.
     */
    @Override
    public String getDownloadPath(String cip) {
        return "http://" + currentIp;
    }


    /**
     * 获取文件列表
     *
     * @param cameraTag   摄像头TAG
     * @param fileTypeTag 文件类型TAG
     * @param storageTag  存储设备TAG
     * @param from        文件列表起始位置
     * @param to          文件列表结束位置
     * @param fileList    输出的文件列表
     * @param option      1 优先从缓存取 2 刷新 3 加载更多
     * @return 文件数量 出错返回-1
     */
    @Override
    public int getFileList(String cip, String cameraTag, String fileTypeTag, String storageTag, int from, int to, List<FileItem> fileList, int option) {
        LogWriteFile.write(TAG, "获取指定目录文件列表 cameraTag " + cameraTag + " fileTypeTag " + fileTypeTag + " start " + from + " end " + to, "logBackPlayList.txt");

        // Missing tags give 0 with the list untouched. A tag that cannot be mapped gives -1
        // instead.
        if (TextUtils.isEmpty(cameraTag) || TextUtils.isEmpty(fileTypeTag)) {
            LogWriteFile.write(TAG, "cameraTag/fileTypeTag is null", "logBackPlayList.txt");
            return 0;
        }
        String action = null;
        String property = null;
        // deviceType and cameraTag pick the listing action: dir for front or single cameras,
        // reardir for the rear camera, thirddir for three_inside. On EMMC types, storageTag
        // chooses emmcdir/sddir or emmcreardir/sdreardir. A tag that does not fit the type leaves
        // action null and the call returns -1, and type 13 has no case at all.
        switch (deviceType) {
            case 0:
            case 5:
            case 8:
                action = "dir";
                break;


            case 1:
            case 6:
            case 9:
                if (cameraTag.equals("double_front")) {
                    action = "dir";
                } else if (cameraTag.equals("double_after")) {
                    action = "reardir";
                }
                break;
            case 4:
            case 2:
                if (cameraTag.equals("single_front") ||
                        cameraTag.equals("double_front")) {
                    if (storageTag.equals("emmc_internal_storage")) {
                        action = "emmcdir";
                    } else if (storageTag.equals("emmc_sd")) {
                        action = "sddir";
                    }
                } else {
                    if (storageTag.equals("emmc_internal_storage")) {
                        action = "emmcreardir";
                    } else if (storageTag.equals("emmc_sd")) {
                        action = "sdreardir";
                    }
                }

                break;
            case 3:
            case 7:
            case 10:
                if (cameraTag.equals("three_front")) {
                    action = "dir";
                } else if (cameraTag.equals("three_after")) {
                    action = "reardir";
                } else if (cameraTag.equals("three_inside")) {
                    action = "thirddir";
                }
                break;
        }
        // The file type tag maps to the listing property, which is also the root element name
        // looked up in the XML reply.
        switch (fileTypeTag) {
            case "normal":
                property = "Normal";
                break;
            case "event":
                property = "Event";
                break;
            case "photo":
                property = "Photo";
                break;
            case "parking":
                property = "Parking";
                break;
        }
        if (TextUtils.isEmpty(action)) {
            LogWriteFile.write(TAG, "获取文件列表错误 action == null " + cameraTag + " " + fileTypeTag, "logBackPlayList.txt");
            return -1;
        }
        if (TextUtils.isEmpty(property)) {
            LogWriteFile.write(TAG, "获取文件列表错误 property == null" + cameraTag + " " + fileTypeTag, "logBackPlayList.txt");
            return -1;
        }

        // The cache key is action_property_type, for example dir_Normal_0, so cameras, file types
        // and device layouts keep separate lists.
        String cacheKey = getCacheKey(action, property, deviceType);
        // Option 1 answers from the cache when the entry holds at least one item, appends it to
        // fileList and returns the new size. An empty or missing entry falls through to a request.
        if (option == 1) {
            List<FileItem> temp = playBackCache.get(cacheKey);
            if (temp != null && temp.size() > 0) {
                fileList.addAll(temp);
                LogWriteFile.write(TAG, "数据来自缓存", "logBackPlayList.txt");
                return fileList.size();
            } else {
                if (temp == null) {
                    LogWriteFile.write(TAG, "temp == null", "logBackPlayList.txt");
                } else {
                    LogWriteFile.write(TAG, "temp.size() <= 0" + temp.size(), "logBackPlayList.txt");
                }
            }
        }
        LogHelper.d(TAG, "数据来自记录仪");
        //刷新时 清空缓存
        //加载更多时 从上一次的位置往后取
        if (option == 2
                || option == 1) {
            // Option 1 after a cache miss is handled like a refresh. Both caches are emptied, so
            // every other listing key and cached FileItem must be fetched again.
            from = 0;
            fileInfoList.clear();
            playBackCache.clear();
            LogHelper.d(TAG, "2475245 下拉刷新,清空缓存");
        } else if (option == 3) {
            //有缓存
            if (playBackCache.get(cacheKey) == null) {
                // A key with no cached page starts at 0. Otherwise the next page starts
                // getMaxFileCount after the last request's start, so lastFrom 50 gives 100.
                // lastFrom is shared by all keys, so it holds the start of whichever listing ran
                // last.
                from = 0;
            } else {
                //从上一次开始 重复的数据在请求返回时排除
                from = lastFrom + getMaxFileCount();
            }
            LogHelper.d(TAG, "2475245 加载更多");
        } else {
            // Any other option value also starts at 0 but keeps both caches.
            from = 0;
        }
        String params1 = from + "";
        String params2 = getMaxFileCount() + "";

        LogHelper.d(TAG, "2475245 from " + params1);

        HttpResult result;
        // Asks for getMaxFileCount (50) entries beginning at from, in the full format.
        String url = String.format("http://" + currentIp + "/cgi-bin/Config.cgi?action=%s&property=%s&format=all&count=%s&from=%s", action, property, params2, params1);
        LogWriteFile.write(TAG, "url " + url, "logBackPlayList.txt");
        result = HttpProxy.doHttpGetForContent(url);
        if (result.statusCode == 200) {
            // lastFrom moves only on HTTP 200, so a failed load-more asks for the same page next
            // time.
            lastFrom = from;
            String fileListStr = result.content;
            try {
                // forceList("/note") does not cover file entries, so amount decides the shape. An
                // amount of 1 means "file" is a single object, wrapped into an array here; any
                // other count is read as an array.
                XmlToJson xml = new XmlToJson.Builder(fileListStr).forceList("/note").build();
                JSONObject json = xml.toJson();
                JSONObject jNote = json.getJSONObject(property);
                String count = jNote.getString("amount");
                JSONArray files;
                if (Integer.parseInt(count) != 1) {
                    files = jNote.getJSONArray("file");
                } else {
                    JSONObject jsonObject = jNote.getJSONObject("file");
                    files = new JSONArray();
                    files.put(jsonObject);
                }

                for (int j = 0; j < files.length(); j++) {
                    JSONObject fileObj = files.getJSONObject(j);
                    // Entries whose name contains .FREE or .sstar are skipped. Each kept entry is
                    // also registered in fileInfoList by jsonToFileItem.
                    String name = fileObj.getString("name");

                    if (!name.contains(".FREE") &&
                            !name.contains(".sstar")) {//主芯处理 去除干扰文件
                        fileList.add(jsonToFileItem(fileObj, cameraTag, fileTypeTag, storageTag));
                    }

                }

            } catch (Exception e) {
                // A parse error keeps the entries already added, and the method goes on with them.
                e.printStackTrace();
                LogWriteFile.write(TAG, "获取指定目录文件列表 JSON 解析出错 " + e.getLocalizedMessage(), "logBackPlayList.txt");
                LogHelper.d(TAG, "获取指定目录文件列表 JSON 解析出错 " + e.getLocalizedMessage());
            }

        }

        if (fileList.size() > 0) {
            LogWriteFile.write(TAG, "获取文件数 " + fileList.size(), "logBackPlayList.txt");
            //取出之前的缓存 排除重复的文件 得到新的列表 再将新列表加入缓存
            LogHelper.d(TAG, "2475245 缓存list " + fileList.size() + " key " + cacheKey);
            // Items whose file name already sits in the cache are dropped. The rest are appended
            // to the cache and become the whole returned list, so an overlapping load-more page
            // returns only new names. Items the caller passed in fileList are checked the same
            // way.
            List<FileItem> temp = playBackCache.get(cacheKey);
            if (temp == null) {
                LogHelper.d(TAG, "2475245 之前缓存 0 ");
                temp = new ArrayList<>();
            } else {
                LogHelper.d(TAG, "2475245 之前缓存 " + temp.size());
            }
            List<FileItem> tempList = new ArrayList<>();
            for (FileItem fileItem : fileList) {
                boolean isRepeat = false;
                for (FileItem item : temp) {
                    if (item.getFileName().equals(fileItem.getFileName())) {
                        LogHelper.d(TAG, "2475245 重复 ");
                        isRepeat = true;
                        break;
                    }
                }
                if (!isRepeat) {
                    tempList.add(fileItem);
                }
            }
            temp.addAll(new ArrayList<>(tempList));
            fileList.clear();
            fileList.addAll(tempList);
            // Only the new items are sorted, newest end time first, by ComparatorFileList. The
            // cache keeps arrival order.
            Collections.sort(fileList, new ComparatorFileList());
            LogHelper.d(TAG, "2475245 现在缓存 " + temp.size());
            playBackCache.put(cacheKey, temp);

            //排序
            LogHelper.d(TAG, "\n\n\n排序后:");
            for (FileItem item : fileList) {
                LogHelper.d(TAG, "排序后:" + item.toString());
            }

            // Returns the count of new items. When every item was a duplicate this is 0, not -1.
            return fileList.size();
        } else {
            LogWriteFile.write(TAG, "获取文件数 0", "logBackPlayList.txt");
            // An empty result, including a failed request or parse, returns -1.
            return -1;
        }
    }

    /**
     * 获取摄像头tag 写死
     *
     * @return cameraTag 摄像头TAG
     */
    @Override
    public List<FileDir> getCameraTag(boolean isLoacal) {
        // Tags are fixed per deviceType and must match the cameraTag strings getFileList accepts:
        // double_front and double_after, three_front, three_inside and three_after, or
        // single_front. The first tag is the selected one.
        List<FileDir> cameraTag = new ArrayList<>();
        FileDir tempTag;

        switch (deviceType) {
            case 1:
            case 4:
            case 6:
            case 9:
                tempTag = new FileDir();
                tempTag.setDirNoteName(mContext.getString(R.string.front_sensor));
                tempTag.setDirName("double_front");
                tempTag.setNum(1);
                tempTag.setDownloadDirName("double_front");
                tempTag.setSelected(true);
                FileDir rearTag = new FileDir();
                rearTag.setDirNoteName(mContext.getString(R.string.back_sensor));
                rearTag.setDirName("double_after");
                rearTag.setNum(2);
                rearTag.setDownloadDirName("double_after");
                rearTag.setSelected(false);

                cameraTag.add(tempTag);
                // The rear tag is added only when getWorkState saw a rear camera, or when the list
                // is for local files.
                if (isConnectRearCamera || isLoacal) {
                    cameraTag.add(rearTag);
                }
                break;
            case 3:
            case 7:
            case 10:
                tempTag = new FileDir();
                tempTag.setDirNoteName(mContext.getString(R.string.one_camera));
                tempTag.setDirName("three_front");
                tempTag.setDownloadDirName("three_front");
                tempTag.setSelected(true);
                FileDir tempTag2 = new FileDir();
                tempTag2.setDirNoteName(mContext.getString(R.string.two_camera));
                tempTag2.setDirName("three_inside");
                tempTag2.setDownloadDirName("three_after");
                tempTag2.setSelected(false);
                FileDir tempTag3 = new FileDir();
                tempTag3.setDirNoteName(mContext.getString(R.string.three_camera));
                tempTag3.setDirName("three_after");
                tempTag3.setDownloadDirName("three_inside");
                tempTag3.setSelected(false);

                cameraTag.add(tempTag);
                cameraTag.add(tempTag2);
                // The third tag follows the same rear-camera rule as the dual layout.
                if (isConnectRearCamera || isLoacal) {
                    cameraTag.add(tempTag3);
                }

                break;
            // Every other type, 0, 2, 5, 8 and 13 included, gets a single single_front tag.
            default:
                tempTag = new FileDir();
                tempTag.setDirNoteName(mContext.getString(R.string.front_sensor));
                tempTag.setDirName("single_front");
                tempTag.setNum(1);
                tempTag.setDownloadDirName("single_front");
                tempTag.setSelected(true);
                cameraTag.add(tempTag);
                break;
        }

        return cameraTag;
    }

    /**
     * 获取文件类型tag 写死
     *
     * @return fileTypeTag 文件类型TAG
     */
    @Override
    public List<FileDir> getFileTypeTag() {
        // Normal and event come first for every type, and photo comes last. Parking is inserted
        // before photo for types 2, 4, 5, 6, 7, 8, 9 and 10.
        List<FileDir> fileTypeTag = new ArrayList<>();
        FileDir tempTag = new FileDir();
        tempTag.setDirNoteName(mContext.getString(R.string.norm));
        tempTag.setDirName("normal");
        tempTag.setNum(1);
        tempTag.setDownloadDirName("normal");
        tempTag.setSelected(true);

        FileDir tempTag2 = new FileDir();
        tempTag2.setDirNoteName(mContext.getString(R.string.emr));
        tempTag2.setDirName("event");
        tempTag2.setNum(2);
        tempTag2.setDownloadDirName("event");
        tempTag2.setSelected(false);


        fileTypeTag.add(tempTag);
        fileTypeTag.add(tempTag2);

        if (deviceType == 4 ||
                deviceType == 2 || deviceType == 5 || deviceType == 6 || deviceType == 7) {
            FileDir tempTag3 = new FileDir();
            tempTag3.setDirNoteName(mContext.getString(R.string.park));
            tempTag3.setDirName("parking");
            tempTag3.setNum(3);
            tempTag3.setDownloadDirName("parking");
            tempTag3.setSelected(false);
            fileTypeTag.add(tempTag3);
        }
        if (deviceType == 8
                || deviceType == 9
                || deviceType == 10) {
            FileDir tempTag3 = new FileDir();
            tempTag3.setDirNoteName(mContext.getString(R.string.park));
            tempTag3.setDirName("parking");
            tempTag3.setNum(3);
            tempTag3.setDownloadDirName("parking");
            tempTag3.setSelected(false);
            fileTypeTag.add(tempTag3);
        }


        FileDir tempTag4 = new FileDir();
        tempTag4.setDirNoteName(mContext.getString(R.string.photo));
        tempTag4.setDirName("photo");
        tempTag4.setNum(4);
        tempTag4.setDownloadDirName("photo");
        tempTag4.setSelected(false);
        fileTypeTag.add(tempTag4);

        LogHelper.d(TAG, "文件类型TAG " + fileTypeTag.size());
        return fileTypeTag;
    }

    /**
     * 获取存储设备tag 写死
     *
     * @return storageTag 存储设备TAG
     */
    @Override
    public List<FileDir> getStorageTag(boolean isLoacal) {
        // Types 2 and 4 offer internal storage, selected, followed by SD. Every other type gets
        // one unselected SD entry. The dir names are the storageTag values getFileList checks.
        List<FileDir> storageTag = new ArrayList<>();
        FileDir tempDir;

        switch (deviceType) {
            case 2:
            case 4:
                tempDir = new FileDir();
                tempDir.setDirNoteName(mContext.getString(R.string.memory_storage));
                tempDir.setDirName("emmc_internal_storage");
                tempDir.setNum(1);
                tempDir.setDownloadDirName("emmc_internal_storage");
                tempDir.setSelected(true);
                FileDir tempDir2 = new FileDir();
                tempDir2.setDirNoteName(mContext.getString(R.string.external_storage));
                tempDir2.setDirName("emmc_sd");
                tempDir2.setNum(2);
                tempDir2.setDownloadDirName("emmc_sd");
                tempDir2.setSelected(false);

                storageTag.add(tempDir);
                storageTag.add(tempDir2);

                break;
            default:
                tempDir = new FileDir();
                tempDir.setDirNoteName(mContext.getString(R.string.external_storage));
                tempDir.setDirName("emmc_sd");
                tempDir.setNum(1);
                tempDir.setDownloadDirName("emmc_sd");
                tempDir.setSelected(false);
                storageTag.add(tempDir);
                break;
        }


        return storageTag;
    }

    //------文件列表 business

    @Override
    public List<PreviewToggleInfo> getRtsps() {
        // Streams are fixed RTSP paths on the device: av4 for the first camera, av5 for the
        // second, av6 for the third. Types outside the three groups, such as 13, get an empty
        // list.
        List<PreviewToggleInfo> rtsps = new ArrayList<>();
        PreviewToggleInfo route1;
        PreviewToggleInfo route2;
        PreviewToggleInfo route3;
        switch (deviceType) {
            case 0:
            case 2:
            case 5:
            case 8:
                route1 = new PreviewToggleInfo();
                route1.setRtsp("rtsp://" + currentIp + "/liveRTSP/av4");
                route1.setDesc("");
                rtsps.add(route1);
                break;
            case 1:
            case 4:
            case 6:
            case 9:
                route1 = new PreviewToggleInfo();
                route1.setRtsp("rtsp://" + currentIp + "/liveRTSP/av4");
                route1.setDesc(mContext.getString(R.string.front_sensor));
                route2 = new PreviewToggleInfo();
                route2.setRtsp("rtsp://" + currentIp + "/liveRTSP/av5");
                route2.setDesc(mContext.getString(R.string.back_sensor));
                rtsps.add(route1);
                //检测是否接了后拉
                if (isConnectRearCamera) {
                    rtsps.add(route2);
                }
                break;
            case 3:
            case 7:
            case 10:
                route1 = new PreviewToggleInfo();
                route1.setRtsp("rtsp://" + currentIp + "/liveRTSP/av4");
                route1.setDesc(mContext.getString(R.string.one_camera));
                route2 = new PreviewToggleInfo();
                route2.setRtsp("rtsp://" + currentIp + "/liveRTSP/av5");
                route2.setDesc(mContext.getString(R.string.two_camera));
                route3 = new PreviewToggleInfo();
                route3.setRtsp("rtsp://" + currentIp + "/liveRTSP/av6");
                route3.setDesc(mContext.getString(R.string.three_camera));
                rtsps.add(route1);
                rtsps.add(route2);
                // The third stream is listed only when getWorkState saw a rear camera.
                if (isConnectRearCamera) {
                    rtsps.add(route3);
                }
                break;
        }

        return rtsps;
    }


    @Override
    public List<EeasytechAdasBean> fileToAdasBeanList(Context con, String string) {
        return null;
    }

    @Override
    public String getAdasFileName(String videoFileName) {
        return null;
    }



    @Override
    public DevGpsBean socketDataToBean(String socketData) {
        // Parsing is delegated to MstarDevUtil; fileToDataToBeanList feeds it one text line at a
        // time.
        return MstarDevUtil.socketDataToBean(socketData);
    }

    /**
     * 从文本里读gps
     *
     * @param con
     * @return
     */
    @Override
    public List<DevGpsBean> fileToDataToBeanList(Context con, String localFile) {
        // The GPS text holds one record per line, and each line is parsed like a socket message.
        // An empty read returns null.
        String gpsStrs = Utils.readTxt(localFile);
        if (TextUtils.isEmpty(gpsStrs)) {
            Log.e(TAG, "没有从txt里读到gps");
            return null;
        }
        String[] gpsStr = gpsStrs.split("\n");
        if (gpsStr.length < 1) {
            Log.e(TAG, "分割txt里的数据失败 " + gpsStrs);
            return null;
        }
        List<DevGpsBean> gpsL = new ArrayList<>();
        DevGpsBean gpsBean;
        for (int i = 0; i < gpsStr.length; i++) {
            gpsBean = socketDataToBean(gpsStr[i]);
            //经过纠偏处理
            if (gpsBean != null) {
                // Lines that do not parse are skipped. Each parsed point goes through
                // GaudUtils.toGaudLatLng and is stored with the returned latitude and longitude.
                LatLng gaudLatLng = GaudUtils.toGaudLatLng(con, gpsBean.getLatitude(), gpsBean.getLongitude());
                gpsBean.setLongitude(gaudLatLng.longitude);
                gpsBean.setLatitude(gaudLatLng.latitude);
                gpsL.add(gpsBean);
            }
        }
        return gpsL;
    }

    @Override
    public String getGpsFileName(String videoFileName) {
        // The GPS file name is the video name plus .TXT, so a.MP4 gives a.MP4.TXT.
        String videoFileU = videoFileName;
        String gpsFileU = videoFileU + ".TXT";
        return gpsFileU;
    }

    /**
     * Copies current values from the handshake dump into the capability list without any request.
     * For each capability of type 0 it reads Camera.Menu.<key>= from the dump and stores the raw
     * value and a translated note. It needs both the dump and a non-empty capability list, and
     * returns early without either.
     */
    private void setHzParameter(String content) {
        if (content == null) {
            LogHelper.e(TAG, "setHzParameter requestContent == null");
            return;
        }
        if (commCapabilityManager.getCapabilityList() == null || commCapabilityManager.getCapabilityList().size() < 1) {
            LogHelper.e(TAG, "setHzParameter 设置项为空");
            return;
        }
        String[] ss = content.split("Camera.Menu.");
        for (String s : ss) {
            LogHelper.d(TAG, "setHzParameter " + s);
        }

        //只处理选项类型的设置项
        for (CommCapability capability : commCapabilityManager.getCapabilityList()) {
            if (capability.getType() != 0) {
                continue;
            }
            String tmpKey;
            if (capability.getKey().equals("Videores")) {//设备返回的字段为 VideoRes
                tmpKey = "Camera.Menu.VideoRes=";
            } else {
                tmpKey = "Camera.Menu." + capability.getKey() + "=";
            }

            // A key absent from the dump leaves that capability's earlier value and note
            // unchanged. Keys other than Videores are used as they stand, so their case must match
            // the dump.
            String value = getValueForResult(tmpKey, content);
            if (value != null) {
                LogHelper.d(TAG, "setHzParameter value " + value + " key " + capability.getKey());
                capability.setValue(value);
                // The raw value is passed as the fallback, so an untranslated value shows as
                // itself.
                String valueNote = MstarDevUtil.getTranslateEntrie(capability.getKey(), value, mContext, value);
                capability.setNoteValue(valueNote);//不用配置xml字段 调用下翻译就好
            } else {
                LogHelper.d(TAG, "setHzParameter value 为空 key " + capability.getKey() + " requestContent " + content);
            }


        }

    }


    /**
     * 获取校验加密的方法
     *
     * @return 0 校验成功
     * -3 连接超时
     * -1 其他错误
     */
    public int verifyEncryption(String cip, String passwrod) {
        Common.Result capable = new Common.Result();
        // The password is spliced into the property name, giving property=<password>psw with value
        // OFF. The 2000 timeout argument shortens the wait.
        String path = String.format("http://%s/cgi-bin/Config.cgi?action=set&property=%spsw&value=OFF", currentIp, passwrod);
        LogHelper.d(TAG, "校验加密 " + path);
        HttpResult result = HttpProxy.doHttpGetForContent(path, 2000);
        LogHelper.d(TAG, "校验加密结果 " + result.content);
        if (result.statusCode == 200) {
            capable.returnCode = 0;
            return 0;
        } else {
            // A statusCode of -1 from HttpProxy maps to -3. Any other non-200 code returns -1,
            // after the digits between index 15 and the last quote of the body are read into
            // errorCode, with -1 on failure.
            if (result.statusCode == -1) {
                capable.returnCode = -1;
                return -3;
            } else {
                try {
                    int end = result.content.lastIndexOf("\"");
                    String error = result.content.substring(15, end);
                    capable.errorCode = Integer.parseInt(error);
                } catch (Exception e) {
                    capable.errorCode = -1;
                }
                return -1;
            }
        }
    }

    /**
     * Swaps the 15-character stamp at positions 3 to 17 of time2's file name for time1 in
     * yyyyMMdd-HHmmss form. Dashes, colons and spaces are removed from time1 and a dash is put
     * after the eighth digit, so "yyyy-MM-dd HH:mm:ss" becomes yyyyMMdd-HHmmss. Every occurrence
     * of the old stamp in time2 is replaced.
     */
    private String time1ReplaceTime2(String time1, String time2) {
        String t2 = FileUtils.getFileName(time2);
        t2 = t2.substring(3, 18);
        LogHelper.d(TAG, "time1ReplaceTime2 t2 " + t2);
        StringBuffer stringBuffer = new StringBuffer();
        time1 = time1.replace("-", "");
        time1 = time1.replace(":", "");
        time1 = time1.replace(" ", "");
        stringBuffer.append(time1);
        LogHelper.d(TAG, "time1ReplaceTime2 t1 " + stringBuffer.toString());
        stringBuffer.insert(8, "-");
        LogHelper.d(TAG, "time1ReplaceTime2 t1 " + stringBuffer.toString());
        String replaceTime = time2.replace(t2, stringBuffer.toString());
        LogHelper.d(TAG, "time1ReplaceTime2 replaceTime " + replaceTime);
        return replaceTime;
    }


    /**
     * Returns the text between the first occurrence of endStr and the last occurrence of key, or
     * the end of the string when key is "end". It returns null when any input is empty, when
     * endStr is missing, or when the end falls at or before the start. For example ("_v", "end",
     * "X_v1.2") gives "1.2".
     */
    private String getValueForResult(String endStr, String key, String result) {
        LogHelper.d(TAG, "getValueForResult start" + endStr + " end " + key + " result " + result);

        String fileName;
        if (TextUtils.isEmpty(result) || TextUtils.isEmpty(key) || TextUtils.isEmpty(endStr)) {
            return null;
        }

        if (!result.contains(endStr)) {
            LogHelper.d(TAG, "指令错误，result " + result + " 不包含 " + endStr);
            return null;
        }
        int start = result.indexOf(endStr) + endStr.length();
        int end = -1;
        if (key.equals("end")) {
            end = result.length();
        } else {
            end = result.lastIndexOf(key);
        }

        if (start < 0 || end < 0) {
            LogHelper.e(TAG, "getValueForResult1 start " + start + " end " + end);
            return null;
        }
        if (start >= end) {
            LogHelper.e(TAG, "getValueForResult2 start " + start + " end " + end);
            return null;
        }

        if (start > result.length() || end > result.length()) {
            LogHelper.e(TAG, "getValueForResult3 start " + start + " end " + end);
            return null;
        }
        fileName = result.substring(start, end);
        return fileName;
    }

    /**
     * 以字符串中+KEY相同为开始标志 到下一个Camera.结束
     *
     * @param key    开始结束标志
     * @param result http返回的字符串
     * @return
     */
    private String getValueForResult(String key, String result) {
        LogHelper.d(TAG, "getValueForResult start" + key + " result " + result);

        String str;
        if (TextUtils.isEmpty(result) || TextUtils.isEmpty(key)) {
            return null;
        }

        if (!result.contains(key)) {
            LogHelper.d(TAG, "指令错误，result " + result + " 不包含 " + key);
            return null;
        }

        // Only the first occurrence of key counts. The value ends at the next "Camera.", else at
        // "0OK", else at the end of the text. For example, in A=1Camera.Menu.B=20OK, key A= gives
        // 1 and key Camera.Menu.B= gives 2.
        int start = result.indexOf(key) + key.length();
        int end = -1;
        if (start < 0) {
            return null;
        }
        //找到对象字符串后 查找是Camera.还是0OK
        str = result.substring(start);
        end = str.indexOf("Camera.");
        if (end == -1) {
            end = str.indexOf("0OK");
        }
        if (end < 0) {//没找到正常结束标志
            end = str.length();

        }
        str = str.substring(0, end);
        return str;
    }

    /**
     * 根据key从XML文件中获取选择项
     *
     * @param type 设置项的key
     * @return 以逗号分隔的所有选项ID
     */
    private String getSetItemForXml(String type) {
        if (setItemXml == null) {
            LogHelper.e(TAG, "从XML里获取选项失败 xml为空");
            return null;
        }
        //APP KEY 转成设备的KEY
        String newItemKey = itemKeyFormat(type);
        LogHelper.d(TAG, "从XML里获取选项 type " + type + "  newItemKey " + newItemKey);
        String fileName = null;
        try {
            // Walks the menu entries of camera[0] for the one whose id equals the device key from
            // itemKeyFormat. A type not known there maps to null, matches nothing, and the method
            // returns null.
            JSONObject root = setItemXml.getJSONObject(0);
            JSONArray typeList = root.getJSONArray("menu");
            LogHelper.d(TAG, "从XML里获取选项 typeList menu " + typeList);
            for (int i = 0; i < typeList.length(); i++) {
                JSONObject obj = typeList.getJSONObject(i);
                LogHelper.d(TAG, "从XML里获取选项 遍历ID typeList jsonObject.getString(id) " + obj.getString("id") + " newItemKey " + newItemKey);
                if (obj.getString("id").equals(newItemKey)) {
                    LogHelper.d(TAG, "从XML里获取选项 匹配到ID " + newItemKey);
                    JSONArray items;
                    // XmlToJson gives a lone item as an object rather than an array, so a failed
                    // getJSONArray is the cue to wrap it.
                    try {
                        items = obj.getJSONArray("item");
                    } catch (JSONException e) {
                        items = new JSONArray();
                        items.put(obj.getJSONObject("item"));
                    }
                    LogHelper.d(TAG, "从XML里获取选项 遍历 item " + items.toString());
                    StringBuilder sb = new StringBuilder();
                    for (int j = 0; j < items.length(); j++) {
                        String id = items.getJSONObject(j).getString("id");
                        String content = items.getJSONObject(j).getString("content");

                        if (id == null) {
                            LogHelper.e(TAG, "typeList id == null " + items.getJSONObject(j).toString());
                            return null;
                        }
                        //记下开和关对应的content
                        switch (type) {
                            case "MIRROR_AND_FLIP":
                            case "Camera.Menu.RecordWithAudio":
                                // The first item counts as off when its id is 0, off, 关 or OFF,
                                // and as on otherwise. Later items count as on for 1, on, 开 or ON,
                                // and as off otherwise.
                                if (j == 0) {
                                    switch (id) {
                                        case "0":
                                        case "off":
                                        case "关":
                                        case "OFF":
                                            mirrorFlipOFF = content;
                                            break;
                                        default:
                                            mirrorFlipON = content;
                                            break;
                                    }
                                } else {
                                    switch (id) {
                                        case "1":
                                        case "on":
                                        case "开":
                                        case "ON":
                                            mirrorFlipON = content;
                                            break;
                                        default:
                                            mirrorFlipOFF = content;
                                            break;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        LogHelper.d(TAG, "typeList id = " + id);

                        // Ids are joined with commas in menu order, so items 0 and 1 give "0,1".
                        // No items, no matching menu, or a JSON error gives null.
                        if (j == 0) {
                            sb.append(id);
                        } else {
                            sb.append("," + id);
                        }

                    }
                    LogHelper.d(TAG, "从XML里获取选项 结果 " + sb.toString());

                    if (sb.length() > 0) {
                        return sb.toString();
                    } else {
                        return null;
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return fileName;
    }

    /**
     * 统计str2在str1中出现的次数
     *
     * @param str1 被搜索的字符串
     * @param str2 搜索的字符串
     * @return
     */
    private int strAppearCount(String str1, String str2) {
        LogHelper.d(TAG, " strAppearCount = ");
        int count = 0;
        if (str1.length() >= str2.length()) {
            int index = 0;
            while (index != (-1)) {
                index = str1.indexOf(str2);
                str1 = str1.substring(str2.length() + index);
                count++;
            }
        }
        LogHelper.d(TAG, " str2 = " + count);
        return count;
    }

    /**
     * 固件版本在210909之后 设置项是原始XML
     *
     * @return true 是原始XML
     * false 非原始XML 历史遗留问题
     */
    private boolean isUsrOriginalSettings() {
        LogHelper.d(TAG, " 固件版本 " + devVersion);
        if (TextUtils.isEmpty(devVersion)) {
            return false;
        }

        int indexOf = devVersion.indexOf("_v");
        // A version with no "_v" after its first character falls back to whether the menu XML is
        // loaded.
        if (indexOf < 1) {//获取不到 以XML为准
            return setItemXml == null ? false : true;
        }

        // A prefix longer than six characters loses its first two, so an eight-digit prefix keeps
        // its last six. The result is compared with 210909 as text, which for six digits matches
        // numeric order.
        String date = devVersion.substring(0, indexOf);
        if (date.length() > 6) {
            date = date.substring(2);
        }

        LogHelper.d(TAG, " 固件版本日期 " + date);
        if (date.compareTo("210909") > 0) {
            LogHelper.d(TAG, " 固件版本大于 210909");
            return true;
        } else {
            LogHelper.d(TAG, " 固件版本小于等于 210909");
            return false;
        }
    }

    /**
     * 根据content获取id 解决新版本回调为具体内容的情况
     *
     * @return
     */
    private String getIdFromXml(String targetKey, String content) {
        return getValueFromXml(targetKey, content, VALUE_TYPE_ID);

    }

    /**
     * 根据ID获取content 解决新版本回调为具体内容的情况
     *
     * @return
     */
    private String getContentFromXml(String targetKey, String id) {
        return getValueFromXml(targetKey, id, VALUE_TYPE_CONTENT);

    }

    /**
     * 根据响应值  获取指定响应值
     *
     * @return
     */
    private String getValueFromXml(String targetKey, String resValue, int resType) {

        if (setItemXml == null) {
            LogHelper.e(TAG, "getValueFromXml setItemXml == null");
            return null;
        }
        JSONArray items;
        try {
            JSONObject root = setItemXml.getJSONObject(0);
            JSONArray typeList = root.getJSONArray("menu");
            // Finds the menu whose id equals targetKey exactly and scans its items. VALUE_TYPE_ID
            // returns the id of the item whose content equals resValue. VALUE_TYPE_CONTENT returns
            // the content of the item whose id equals it.
            for (int i = 0; i < typeList.length(); i++) {
                JSONObject obj = typeList.getJSONObject(i);
                String key = obj.getString("id");
                LogHelper.d(TAG, "key " + key + " targetKey " + targetKey);
                if (key.equals(targetKey)) {
                    try {
                        items = obj.getJSONArray("item");
                    } catch (JSONException e) {
                        items = new JSONArray();
                        items.put(obj.getJSONObject("item"));
                    }
                    LogHelper.d(TAG, "getValueFromXml item " + items.toString());
                    for (int j = 0; j < items.length(); j++) {
                        String id = items.getJSONObject(j).getString("id");
                        String content = items.getJSONObject(j).getString("content");
                        LogHelper.d(TAG, "getValueFromXml id " + id + " content " + content + " valueType " + resType + " targetKey " + targetKey);

                        switch (resType) {
                            case VALUE_TYPE_ID:
                                if (content.equals(resValue)) {
                                    return id;
                                }
                                break;
                            case VALUE_TYPE_CONTENT:
                                // VideoRes ids are matched by containment, so the first id
                                // containing resValue wins. resValue 1080P matches an id
                                // 1080P30fps when that item comes first.
                                if (targetKey.equals("Camera.Menu.VideoRes")) {
                                    if (id.contains(resValue)) {
                                        return content;
                                    }
                                } else {
                                    if (id.equals(resValue)) {
                                        return content;
                                    }
                                }
                                break;

                        }


                    }
                    // Once the menu is found, no matching item ends the search with null; later
                    // menus are not tried.
                    return null;


                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    private String getCacheKey(String action, String property, int deviceType) {
        String key = action + "_" + property + "_" + deviceType;
        return key;
    }

    /**
     * 仅适用于主芯 把设备返回的值转换为显示的文字
     *
     * @param parameter
     * @return
     */
    private String itemValueToNoteName(String parameter, String value) {
        String result = value;

        //如果是原始的设置项 则直接从XML取显示文字
        if (isUsrOriginalSettings()) {
            // parameter is compared with menu ids exactly as given, and a key or value not found
            // gives null instead of the raw value.
            LogHelper.d(TAG, "targetKey1 " + parameter);
            return getContentFromXml(parameter, value);
        }


        // Known keys map device values to localized strings. Any key or value not listed comes
        // back unchanged, so GSR_PARKING with LEVEL9 returns LEVEL9.
        switch (parameter) {
            case "GSR_PARKING":
                switch (value) {
                    case "LEVEL0":
                        result = mContext.getString(R.string.mstart_gensor_park_low);
                        break;
                    case "LEVEL1":
                        result = mContext.getString(R.string.mstart_gensor_park_middle);
                        break;
                    case "LEVEL2":
                        result = mContext.getString(R.string.mstart_gensor_park_high);
                        break;
                    case "OFF":
                        result = mContext.getString(R.string.mstart_gensor_park_close);
                        break;
                }
                break;
            case "Rec_Split_Time":
                switch (value) {
                    case "1MIN":
                        result = mContext.getString(R.string.mstart_video_duration_1min);
                        break;
                    case "3MIN":
                        result = mContext.getString(R.string.mstart_video_duration_3min);
                        break;
                    case "5MIN":
                        result = mContext.getString(R.string.mstart_video_duration_5min);
                        break;
                }
                break;
            case "LOW_POWER_PROTECT":
                switch (value) {
                    case "LEVEL0":
                        result = mContext.getString(R.string.mstart_low_voltage_protection_11_8v);
                        break;
                    case "LEVEL1":
                        result = mContext.getString(R.string.mstart_low_voltage_protection_12v);
                        break;
                    case "LEVEL2":
                        result = mContext.getString(R.string.mstart_low_voltage_protection_12_2v);
                        break;
                }
                break;
            case "ANTIFLICKER":
                switch (value) {
                    case "50HZ":
                        result = mContext.getString(R.string.mstart_antiflicker_50hz);
                        break;
                    case "60HZ":
                        result = mContext.getString(R.string.mstart_antiflicker_60hz);
                        break;
                }
                break;
            case "LOW_FPS_REC_TIME":
                switch (value) {
                    case "OFF":
                        result = mContext.getString(R.string.mstart_low_fps_duration_close);
                        break;
                    case "10MIN":
                        result = mContext.getString(R.string.mstart_low_fps_duration_10min);
                        break;
                    case "12H":
                        result = mContext.getString(R.string.mstart_low_fps_duration_12h);
                        break;
                    case "24H":
                        result = mContext.getString(R.string.mstart_low_fps_duration_24h);
                        break;
                    case "48H":
                        result = mContext.getString(R.string.mstart_low_fps_duration_48h);
                        break;
                }
                break;
            case "VOLUME":
                switch (value) {
                    case "OFF":
                        result = mContext.getString(R.string.mstart_speaker_volume_off);
                        break;
                    case "LEVEL0":
                        result = mContext.getString(R.string.mstart_speaker_volume_level0);
                        break;
                    case "LEVEL1":
                        result = mContext.getString(R.string.mstart_speaker_volume_level1);
                        break;
                    case "LEVEL2":
                        result = mContext.getString(R.string.mstart_speaker_volume_level2);
                        break;
                }
                break;
            case "GSR_SENSITIVITY":
                switch (value) {
                    case "OFF":
                        result = mContext.getString(R.string.mstart_gensor_emr_video_close);
                        break;
                    case "LEVEL0":
                        result = mContext.getString(R.string.mstart_gensor_emr_video_low);
                        break;
                    case "LEVEL1":
                        result = mContext.getString(R.string.mstart_gensor_emr_video_middle);
                        break;
                    case "LEVEL2":
                        result = mContext.getString(R.string.mstart_gensor_emr_video_high);
                        break;
                }
                break;
            case "MEDIAMODE":
                // MEDIAMODE also records the raw value in videoResolution before translating it.
                videoResolution = value;
                LogHelper.d(TAG, "分辨率 进到了视频分辨率选项 " + value);
                switch (value) {
                    case "1080P":
                        result = mContext.getString(R.string.mstart_media_model_1080P);
                        break;
                    case "1080P30":
                        result = mContext.getString(R.string.mstart_media_model_1080P30);
                        break;
                    case "1080P30fps":
                        result = mContext.getString(R.string.mstart_media_model_1080P30fps);
                        break;
                    case "1944P":
                        result = mContext.getString(R.string.mstart_media_model_1944P);
                        break;
                    case "1944P30s":
                        result = mContext.getString(R.string.mstart_media_model_1944P30);
                        break;
                    case "1944P30fps":
                        result = mContext.getString(R.string.mstart_media_model_1944P30fps);
                        break;
                    case "1440P":
                        result = mContext.getString(R.string.mstart_media_model_1440P);
                        break;
                    case "1440P30":
                        result = mContext.getString(R.string.mstart_media_model_1440P30);
                        break;
                    case "1440P30fps":
                        result = mContext.getString(R.string.mstart_media_model_1440P30fps);
                        break;
                    case "2160P30fps":
                        result = mContext.getString(R.string.mstart_media_model_2160P30fps);
                        break;
                    case "2160P30s":
                        result = mContext.getString(R.string.mstart_media_model_2160P30);
                        break;
                    case "2160P":
                        result = mContext.getString(R.string.mstart_media_model_2160P);
                        break;
                    case "2K30":
                        result = mContext.getString(R.string.mstart_media_model_2k30);
                        break;
                    case "2K30fps":
                        result = mContext.getString(R.string.mstart_media_model_2k30fps);
                        break;
                    case "1080":
                        result = mContext.getString(R.string.mstart_media_model_1080);
                        break;
                    case "1440":
                        result = mContext.getString(R.string.mstart_media_model_1440);
                        break;
                    case "2160":
                        result = mContext.getString(R.string.mstart_media_model_2160);
                        break;
                    case "1944":
                        result = mContext.getString(R.string.mstart_media_model_1944);
                        break;
                    case "2K":
                        result = mContext.getString(R.string.mstart_media_model_2k);
                        break;
                }
                break;
        }
        if (result.contains("1080")) {
            LogHelper.d(TAG, "分辨率 转换后的值 " + result);
        }


        return result;
    }

    /**
     * Translates app setting keys into menu ids of the device XML; getSetItemForXml is its caller.
     * Keys not listed give null, which then matches no menu. Some keys map to themselves, and
     * format_sd_card_emmc maps to the bare "format".
     */
    private String itemKeyFormat(String parameter) {
        LogHelper.d(TAG, "设置参数转换前 " + parameter);
        String result = null;
        switch (parameter) {
            case "Camera.Menu.RecordWithAudio":
                result = "Camera.Menu.RecordWithAudio";
                break;
            // 记录频率时长
            case "LOW_FPS_REC_TIME":
                result = "Camera.Menu.Timelapse";
                break;
            //记录频率
            case "LOW_FPS_REC_FPS":
                result = "Camera.Menu.Timelapsefps";
                break;
            case "MIRROR_AND_FLIP":
                result = "Camera.Menu.UpsideDown";
                break;
            //停车模式感应
            case "GSR_PARKING":
                result = "Camera.Menu.ParkingMonitor";
                break;
            //紧急录像感应量
            case "GSR_SENSITIVITY":
                result = "Camera.Menu.GSensor";
                break;
            //低功耗保护
            case "LOW_POWER_PROTECT":
                result = "Camera.Menu.BatProtect";
                break;
            //视频编码
            case "ENC_PAYLOAD_TYPE":
                result = "Camera.Menu.EncodeType";
                break;
            //分辨率
            case "MEDIAMODE":
                result = "Camera.Menu.VideoRes";
                break;
            //录制时长
            case "Rec_Split_Time":
                result = "Camera.Menu.VideoClipTime";
                break;
            case "ANTIFLICKER":
                result = "Camera.Menu.Flicker";
                break;
            case "VOLUME":
                result = "Camera.Menu.VoiceSwitch";
                break;
            case "ev":
                result = "Camera.Menu.EV";
                break;
            case "VIDEO_OSD":
                result = "Camera.Menu.TimeStampLogoTXT";
                break;
            case "rtsp_setting":
                result = "rtsp_setting";
                break;
            case "record_with_sd":
                result = "Camera.Menu.RecordWithSD";
                break;
            //格式化
            case "format_sd_card_emmc":
                result = "format";
                break;

        }
        return result;
    }

    /**
     * 把显示的文字转换为设备的值
     *
     * @param parameter1 设置项的key
     * @param value1     显示的文字
     * @return 设备的值 无法转换时返回原值
     */
    private String itemNoteNameToValue(String parameter1, String value1) {
        // With the original settings, the display text is looked up in the XML and its id
        // returned, or null when absent. Otherwise each key compares the text with the same
        // resource strings itemValueToNoteName produces, so both tables must change together.
        if (isUsrOriginalSettings()) {
            return getIdFromXml(parameter1, value1);
        }

        String result = value1;

        switch (parameter1) {
            case "GSR_PARKING":
                if (value1.equals(mContext.getString(R.string.mstart_gensor_park_close))) {
                    result = "OFF";
                } else if (value1.equals(mContext.getString(R.string.mstart_gensor_park_low))) {
                    result = "LEVEL0";
                } else if (value1.equals(mContext.getString(R.string.mstart_gensor_park_middle))) {
                    result = "LEVEL1";
                } else if (value1.equals(mContext.getString(R.string.mstart_gensor_park_high))) {
                    result = "LEVEL2";
                }
                break;
            case "VOLUME":
                if (value1.equals(mContext.getString(R.string.mstart_speaker_volume_off))) {
                    result = "OFF";
                } else if (value1.equals(mContext.getString(R.string.mstart_speaker_volume_level0))) {
                    result = "LEVEL0";
                } else if (value1.equals(mContext.getString(R.string.mstart_speaker_volume_level1))) {
                    result = "LEVEL1";
                } else if (value1.equals(mContext.getString(R.string.mstart_speaker_volume_level2))) {
                    result = "LEVEL2";
                }
                break;
            case "Camera.Menu.VoiceSwitch":
                if (value1.equals(mContext.getString(R.string.mstart_rec_volume_toggle_open))) {
                    result = "ON";
                } else if (value1.equals(mContext.getString(R.string.mstart_rec_volume_toggle_close))) {
                    result = "OFF";
                }
                break;
            case "LOW_FPS_REC_TIME":
                if (value1.equals(mContext.getString(R.string.mstart_low_fps_duration_close))) {
                    result = "OFF";
                } else if (value1.equals(mContext.getString(R.string.mstart_low_fps_duration_10min))) {
                    result = "10MIN";
                } else if (value1.equals(mContext.getString(R.string.mstart_low_fps_duration_12h))) {
                    result = "12H";
                } else if (value1.equals(mContext.getString(R.string.mstart_low_fps_duration_24h))) {
                    result = "24H";
                } else if (value1.equals(mContext.getString(R.string.mstart_low_fps_duration_48h))) {
                    result = "48H";
                }
                break;
            case "ENC_PAYLOAD_TYPE":
                if (value1.equals(mContext.getString(R.string.mstart_decode_model_h264))) {
                    result = "H264";
                } else if (value1.equals(mContext.getString(R.string.mstart_decode_model_h265))) {
                    result = "H265";
                }
                break;
            case "GSR_SENSITIVITY":
                if (value1.equals(mContext.getString(R.string.mstart_gensor_emr_video_close))) {
                    result = "OFF";
                } else if (value1.equals(mContext.getString(R.string.mstart_gensor_emr_video_low))) {
                    result = "LEVEL0";
                } else if (value1.equals(mContext.getString(R.string.mstart_gensor_emr_video_middle))) {
                    result = "LEVEL1";
                } else if (value1.equals(mContext.getString(R.string.mstart_gensor_emr_video_high))) {
                    result = "LEVEL2";
                }
                break;
            case "Rec_Split_Time":
                if (value1.equals(mContext.getString(R.string.mstart_video_duration_1min))) {
                    result = "1MIN";
                } else if (value1.equals(mContext.getString(R.string.mstart_video_duration_3min))) {
                    result = "3MIN";
                } else if (value1.equals(mContext.getString(R.string.mstart_video_duration_5min))) {
                    result = "5MIN";
                }
                break;
            // Short labels and P labels both map to a P value: the 1080 label and the 1080P label
            // both give 1080P. The 2K label gives 2K.
            case "MEDIAMODE":
                if (value1.equals(mContext.getString(R.string.mstart_media_model_1080))) {
                    result = "1080P";
                } else if (value1.equals(mContext.getString(R.string.mstart_media_model_1440))) {
                    result = "1440P";
                } else if (value1.equals(mContext.getString(R.string.mstart_media_model_2k))) {
                    result = "2K";
                } else if (value1.equals(mContext.getString(R.string.mstart_media_model_2160))) {
                    result = "2160P";
                } else if (value1.equals(mContext.getString(R.string.mstart_media_model_1944))) {
                    result = "1944P";
                } else if (value1.equals(mContext.getString(R.string.mstart_media_model_1080P))) {
                    result = "1080P";
                } else if (value1.equals(mContext.getString(R.string.mstart_media_model_1440P))) {
                    result = "1440P";
                } else if (value1.equals(mContext.getString(R.string.mstart_media_model_2160P))) {
                    result = "2160P";
                } else if (value1.equals(mContext.getString(R.string.mstart_media_model_1944P))) {
                    result = "1944P";
                } else if (value1.equals(mContext.getString(R.string.mstart_media_model_1080P30))) {
                    result = "1080P30";
                } else if (value1.equals(mContext.getString(R.string.mstart_media_model_1440P30))) {
                    result = "1440P30";
                } else if (value1.equals(mContext.getString(R.string.mstart_media_model_2k30))) {
                    result = "2K30";
                } else if (value1.equals(mContext.getString(R.string.mstart_media_model_2160P30))) {
                    result = "2160P30";
                } else if (value1.equals(mContext.getString(R.string.mstart_media_model_1944P30))) {
                    result = "1944P30";
                } else if (value1.equals(mContext.getString(R.string.mstart_media_model_1080P30fps))) {
                    result = "1080P30fps";
                } else if (value1.equals(mContext.getString(R.string.mstart_media_model_1440P30fps))) {
                    result = "1440P30fps";
                } else if (value1.equals(mContext.getString(R.string.mstart_media_model_2k30fps))) {
                    result = "2K30fps";
                } else if (value1.equals(mContext.getString(R.string.mstart_media_model_2160P30fps))) {
                    result = "2160P30fps";
                } else if (value1.equals(mContext.getString(R.string.mstart_media_model_1944P30fps))) {
                    result = "1944P30fps";
                }
                break;
            // RecordWithAudio takes raw 1 or 0 rather than display text and turns it into ON or
            // OFF.
            case "Camera.Menu.RecordWithAudio":
                switch (value1) {
                    case "1":
                        result = "ON";
                        break;
                    case "0":
                        result = "OFF";
                        break;
                }
                break;
            case "LOW_POWER_PROTECT":
                if (value1.equals(mContext.getString(R.string.mstart_low_voltage_protection_12v))) {
                    result = "LEVEL1";
                } else if (value1.equals(mContext.getString(R.string.mstart_low_voltage_protection_12_2v))) {
                    result = "LEVEL2";
                } else if (value1.equals(mContext.getString(R.string.mstart_low_voltage_protection_11_8v))) {
                    result = "LEVEL0";
                }
                break;
            // MIRROR_AND_FLIP compares fixed words rather than resources: on or 开 gives ON, off or
            // 关 gives OFF.
            case "MIRROR_AND_FLIP":
                if (value1.equals("on") || value1.equals("开")) {
                    result = "ON";
                } else if (value1.equals("off") || value1.equals("关")) {
                    result = "OFF";
                }
                break;
            case "ANTIFLICKER":
                if (value1.equals(mContext.getString(R.string.mstart_antiflicker_50hz))) {
                    result = "50HZ";
                } else if (value1.equals(mContext.getString(R.string.mstart_antiflicker_60hz))) {
                    result = "60HZ";
                }
                break;
        }
        return result;
    }

    /**
     * Builds a FileItem from one listing entry, where size, time, name, format and attr are
     * required and GPSPATH is optional. The item goes into fileInfoList under its HTTP path even
     * when a required field is missing. In that case the fields set before the failure remain and
     * the others keep their defaults.
     */
    private FileItem jsonToFileItem(JSONObject fileObj, String cameraTag, String fileTypeTag, String storageTag) {
        LogHelper.d(TAG, "jsonToFileItem " + fileObj.toString());
        FileItem fileItem = new FileItem();
        String gpsPath = null;
        try {
            gpsPath = fileObj.getString("GPSPATH");
        } catch (JSONException e) {
            //没有GPS文件
        }
        try {
            int size = Integer.parseInt(fileObj.getString("size"));
            String time = fileObj.getString("time");
            String name = fileObj.getString("name");
            String format = fileObj.getString("format");
            String attr = fileObj.getString("attr");
            LogHelper.d(TAG, "fileItemFormat size " + size + " time " + time + " name " + name + " format " + format + " attr " + attr);
            // The time field loses its dashes, colons and spaces to form the yyyyMMddHHmmss start
            // stamp. The end stamp comes from the file name through nameToTime.
            String startTime = time.replace("-", "").replace(":", "").replace(" ", "");
            String fileName = Utility.getFileName1(name);
            long startTimeStamp = DevUtil.strToLong(startTime, "yyyyMMddHHmmss");
            long endTimeStamp = nameToTime(fileName);
            LogHelper.d(TAG, "endTime " + DateUtils.longToString(endTimeStamp, null));
            // The leading slash is removed so that the thumbnail and download URLs have one slash
            // after the host.
            if (name.startsWith("/")) {
                name = name.substring(1);
            }
            String thmPath = "http://" + currentIp + "/thumb/" + name;
            LogHelper.d(TAG, "thmPath " + thmPath);
            String httpPath = "http://" + currentIp + "/" + name;
            fileItem.setFileSize(size);
            fileItem.setStartTime(startTime);
            fileItem.setStartTimeStamp(startTimeStamp);
            fileItem.setFileName(fileName);
            fileItem.setEndTimeStamp(endTimeStamp);
            fileItem.setThmPath(thmPath);
            // HY_HZ_JWD entries get the defult_thm placeholder instead of a /thumb URL, matching
            // getThmUrl.
            if (deviceModel.equals("HY_HZ_JWD")) {
                LogHelper.d(TAG, "JWD_CarDV2.0 是JWD设备，缩略图路径置为 DEFULT_THM " + deviceModel);
                fileItem.setThmPath("defult_thm");
            } else {
                LogHelper.d(TAG, "JWD_CarDV2.0 不是JWD设备 " + deviceModel);
            }
            fileItem.setFileHttpPath(httpPath);
            // getLocalDir returns null when storage is not mounted, and string concatenation then
            // yields a path beginning with "null/".
            fileItem.setFileLocalPath(getLocalDir(cameraTag, fileTypeTag, storageTag) + "/" + fileItem.getFileName());
            fileItem.setFileName(fileName);
            // Every non-photo file is flagged for transcoding. The target path is the local path
            // with the suffix that FileUtils.getFileSuffix returns replaced by .mp4 wherever it
            // occurs.
            if (fileName != null && !fileIsPhoto(fileName)) {
                String fileSuffix = FileUtils.getFileSuffix(fileName);
                fileItem.setNeedTranscoding(true);
                fileItem.setTranscodePath(fileItem.getFileLocalPath().replace(fileSuffix, ".mp4"));
            }
            // A GPS path gives the GPS file URL under the device root, and a local copy path in
            // the same folder as the video.
            if (!TextUtils.isEmpty(gpsPath)) {
                LogHelper.d(TAG, "gpsPath 不等于空 " + gpsPath);
                String gpsHttpPath = "http://" + currentIp + "/" + gpsPath;
                fileItem.setVideoGpsFileName(Utility.getFileName1(gpsPath));
                fileItem.setVideoGpsHttpPath(gpsHttpPath);
                fileItem.setVideoGpsLocalPath(getLocalDir(cameraTag, fileTypeTag, storageTag) + "/" + fileItem.getVideoGpsFileName());
            }
            LogHelper.d(TAG, "fileInfo " + fileItem.toString());
        } catch (JSONException e) {
            LogHelper.e(TAG, "fileItemFormat " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        fileInfoList.put(fileItem.getFileHttpPath(), fileItem);
        return fileItem;
    }

    /**
     * Start index of the last successful listing request, shared by every cache key. getFileList
     * adds getMaxFileCount to it for load-more.
     */
    private int lastFrom = 0;// 记住一下上次从哪条位置开始的

    @Override
    public ArrayList<CommCapability> getSetItemList() {
        return commCapabilityManager.getCapabilityList();
    }

    @Override
    public String getDownloadDir() {
        // Relative folder name, also used by getLocalPath under GlobalData.localDataPath.
        return "download/mstart";
    }

    /**
     * 获取设置项的值
     *
     * @return 设置项显示的值 获取失败返回null
     */
    @Override
    public String getParameter(String cameraIp, String cmd, String parameter) {
        LogHelper.d(TAG, "获取参数的值 " + parameter);
        // The format pseudo-setting has no readable value and yields null.
        if (parameter.equals("format")) return null;
        // HY_HZ models answer from the capability note set by setHzParameter or setParameter,
        // without a request. A key the manager does not hold gives null.
        if (deviceModel != null && (deviceModel.equals("HY_HZ") || deviceModel.equals("HY_HZ_JWD"))) {
            CommCapability capability = commCapabilityManager.getCommCapability(parameter);
            if (capability == null) {
                LogHelper.e(TAG, "获取参数的值 设置项为空 key " + parameter);
                return null;
            }

            String value = capability.getNoteValue();
            LogHelper.d(TAG, "获取参数的值HZ " + " value " + value);
            return value;
        }

        // Other models query by name, and parameter is sent as given, so it must be the device
        // property.
        String url = String.format("http://" + currentIp + "/cgi-bin/Config.cgi?action=get&property=%s", parameter);
        HttpResult result0 = HttpProxy.doHttpGetForContent(url);
        if (result0.statusCode == 200) {
            String content = result0.content;
            if (TextUtils.isEmpty(content)) {
                LogWriteFile.write(TAG, "获取参数的值 失败 result.content 为空", "logSettings.txt");
                return null;
            }
            // The value is whatever comes before the first 0OK, so "ON0OK" gives ON.
            String[] parts = result0.content.split("0OK");
            if (parts.length < 1) {
                LogWriteFile.write(TAG, "获取参数的值 失败 字符无法根据 0OK 切割", "logSettings.txt");
                return null;
            }

            String value = parts[0];
            //部分设置项获取到的值为空时 从最后一个 0OK 之后重新取值
            if (TextUtils.isEmpty(value)) {
                LogHelper.d(TAG, "获取的参数为空,重新获取 " + result0.content);
                // The retry reads parameter= from the text beginning at the last 0OK, so a reply
                // 0OKK=ON for parameter K gives ON.
                int indexOf = result0.content.lastIndexOf("0OK");
                content = result0.content.substring(indexOf);
                value = getValueForResult(parameter + "=", content);
                LogHelper.e(TAG, "重新获取后 value " + value);
            }
            // An empty value is still translated and stored, so the capability shows it as empty
            // rather than keeping an old value.
            if (TextUtils.isEmpty(value)) {
                value = "";
            }
            String valueNote = itemValueToNoteName(parameter, value);
            CommCapability capability = commCapabilityManager.getCommCapability(parameter);
            if (capability != null) {
                capability.setValue(value);
                capability.setNoteValue(valueNote);
                LogWriteFile.write(TAG, "获取设置项的值\n" + capability.getTitle() + "\nkey " + parameter + "\nvalue " + value + "\nvalueNote " + valueNote + "\nresult.content " + result0.content + "\n", "logSettings.txt");
            }

            // Returns display text; the device value is kept separately in the capability.
            return valueNote;
        }


        return null;
    }


    /**
     * 所有参数 包含灰色
     *
     * @param cameraIp
     * @return
     */
    @Override
    public String getParameterAll(String cameraIp) {
        // Only HY_HZ models re-run the handshake to refresh the dump and reapply it to the
        // capability list. The method returns null for every model.
        if (deviceModel.equals("HY_HZ") || deviceModel.equals("HY_HZ_JWD")) {
            getDeviceAttr(currentIp, GlobalData.CAMERA_DEVICE.deviceAttr);
            setHzParameter(parameterAll);
        }
        return null;
    }

    @Override
    public int setParameter(String cameraIp, String cmd, String parameter, String value) {
        LogHelper.d(TAG, "设置值 " + parameter + " 值 " + value);
        if (parameter == null) {
            LogHelper.e(TAG, "设置值  type == null");
            return -1;
        }
        // The property sent is the parameter without its Camera.Menu. prefix, so
        // Camera.Menu.RecordWithAudio is sent as RecordWithAudio.
        String type = parameter.replace("Camera.Menu.", "");

        if (value == null) {
            LogHelper.e(TAG, "设置值 value == null type " + parameter + " value " + value);
            return -1;
        }

        // value0 is the translated form and is used only for the capability's stored note. The
        // request itself carries value as passed in.
        String value0 = itemNoteNameToValue(parameter, value);

        // format is routed by the value: text containing EMMC or emmc formats internal storage,
        // anything else the SD card. Each route needs the cached state from the last
        // getEmmcSdState or getSdState to be 0; otherwise it returns -1 without a request.
        if (parameter.equals("format")) {
            if (TextUtils.isEmpty(value)) {
                LogHelper.e(TAG, "设置值 value is null type " + parameter + " value " + value);
                return -1;
            }
            //根据value区分是机内存储器还是外部存储器
            if (value.contains("EMMC") || value.contains("emmc")) {
                if (emmcInfo != null && emmcInfo.getSdState() == 0) {
                    LogWriteFile.write(TAG, "格式化EMMC sdState " + emmcInfo.getSdState() + "\n sdStateEmmc " + emmcInfo.getSdState()
                            + "\n value " + value + "\n", "logSettings.txt");
                    return formatSdCardEmmc(cameraIp);
                } else {
                    LogHelper.e(TAG, "格式化失败 无卡");
                    return -1;
                }
            } else {//外部存储器
                LogHelper.d(TAG, "格式化外部存储 " + value);
                if (info != null && info.getSdState() == 0) {
                    return formatSdCard(cameraIp);
                } else {
                    LogHelper.e(TAG, "格式化失败 无卡");
                    return -1;
                }
            }

        }


        String url = String.format("http://" + currentIp + "/cgi-bin/Config.cgi?action=set&property=%s&value=%s", type, value);
        HttpResult result = HttpProxy.doHttpGetForContent(url);
        if (result.statusCode == 200) {
            // HY_HZ_JWD counts success only when the reply contains 0OK. A 200 without it falls
            // through to -1 and the capability is not updated.
            if (deviceModel.equals("HY_HZ_JWD")) {
                if (result.content.contains("0OK")) {
                    CommCapability commCapability = commCapabilityManager.getCommCapability(parameter);
                    if (commCapability != null) {
                        LogWriteFile.write(TAG, "JWD" + " 更新值 " + value0, "logSettings.txt");
                        commCapability.setNoteValue(value0);
                        commCapability.setValue(value);

                    } else {
                        LogHelper.d(TAG, "JWD" + " commCapability == null");
                    }
                    return 0;
                }

            } else {
                LogWriteFile.write(TAG, "设置 key " + type + " value " + value + " 成功 ", "logSettings.txt");
                CommCapability commCapability = commCapabilityManager.getCommCapability(parameter);
                if (commCapability != null) {
                    commCapability.setNoteValue(value0);
                    commCapability.setValue(value);
                }
                // Other models refresh through getParameterAll, which does work only for HY_HZ,
                // and report 0 on any 200.
                getParameterAll(cameraIp);
                return 0;
            }

        } else {
            LogWriteFile.write(TAG, "设置 key " + type + " value " + value + " 失败 code " + result.statusCode, "logSettings.txt");
        }

        return -1;
    }

    @Override
    public Common.Result recordCommandStartOrStop(String cameraIp, String value) {
        Common.Result capable = new Common.Result();
        LogHelper.d(TAG, "167893 录像开关 " + value);
        // Any value other than "stop" is treated as a start request.
        if (value.equals("stop")) {
            value = "recordoff";
        } else {
            value = "recordon";
        }
        // HY_HZ_JWD has a single toggling record command, so the cached isRecord decides whether
        // to send it at all. When the device is already in the requested state, the call returns 0
        // without a request, so getWorkState must have refreshed isRecord for the choice to be
        // right.
        if (deviceModel.equals("HY_HZ_JWD"))//俊望达
        {
            if (value.equals("recordoff")) {
                if (!isRecord) {//已经是关闭状态了就啥也别干
                    capable.returnCode = 0;
                    return capable;
                }
            } else {
                if (isRecord) {//已经是开启状态了就啥也别干
                    capable.returnCode = 0;
                    return capable;
                }
            }
            value = "record";
        }

        String url = String.format("http://" + currentIp + "/cgi-bin/Config.cgi?action=set&property=Video&value=%s", value);

        HttpResult result = HttpProxy.doHttpGetForContent(url);

        if (result.statusCode == 200) {
            capable.returnCode = 0;
            LogHelper.d(TAG, "167893 result  " + result.content);
        } else {
            LogHelper.d(TAG, "167893 result OnFail " + result.statusCode);
            capable.returnCode = -1;
        }

        return capable;
    }


    @Override
    public Common.Result snapCommand(String cameraIp) {
        // Photo capture uses the same Video property with value capture; only HTTP 200 is checked.
        Common.Result capable = new Common.Result();
        String url = "http://" + currentIp + "/cgi-bin/Config.cgi?action=set&property=Video&value=capture";

        HttpResult result2 = HttpProxy.doHttpGetForContent(url);

        if (result2.statusCode == 200) {
            capable.returnCode = 0;
            capable.errorCode = 0;

        } else {
            capable.returnCode = -1;
        }

        return capable;
    }


    /**
     * 格式化SD卡
     *
     * @param cip
     * @return
     */
    @Override
    public int formatSdCard(String cip) {
        // Three-step fallback. First property SD0 is sent without a value. A 200 lacking 0OK, or a
        // 404, moves on to formatSdCardAgain, and any other code fails. The chain blocks the
        // calling thread for up to 15 seconds of sleeps.
        LogHelper.d(TAG, "格式化SD卡");
        String url = "http://" + currentIp + "/cgi-bin/Config.cgi?action=set&property=SD0";
        HttpResult result = HttpProxy.doHttpGetForContent(url);
        if (result.statusCode == 200) {
            // A reply without "0OK" goes on to the retry path.
            if (!result.content.contains("0OK")) {
                return formatSdCardAgain(cip);
            } else {
                try {
                    // After a 5 second wait, info is cleared so the next getSdState reads the card
                    // afresh; until then getSdprompt returns null.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                info = null;
                LogHelper.d(TAG, "格式化TF卡 成功");
                return 0;
            }

        } else if (result.statusCode == 404) {
            return formatSdCardAgain(cip);
        } else {
            LogHelper.d(TAG, "格式化TF卡 失败");
            return -1;
        }

    }

    /**
     * Any HTTP 200 counts as success without checking for 0OK. After 5 seconds emmcInfo is cleared
     * in the same way.
     */
    public int formatSdCardEmmc(String cip) {
        LogHelper.d(TAG, "格式化SD卡EMMC");
        String url = "http://" + currentIp + "/cgi-bin/Config.cgi?action=set&property=EMMC";
        HttpResult result = HttpProxy.doHttpGetForContent(url);
        if (result.statusCode == 200) {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            emmcInfo = null;
            LogHelper.d(TAG, "格式化TF卡 EMMC 成功");
            return 0;
        } else {
            LogHelper.d(TAG, "格式化TF卡 EMMC 失败");
            return -1;
        }

    }

    /**
     * Waits 5 seconds, then sends SD0=format. A 200 without 0OK waits 5 more seconds and tries
     * once more in formatSdCardAgain2.
     */
    public int formatSdCardAgain(String cip) {
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        LogHelper.d(TAG, "格式化SD卡2");
        String url = "http://" + currentIp + "/cgi-bin/Config.cgi?action=set&property=SD0&value=format";
        HttpResult result = HttpProxy.doHttpGetForContent(url);
        if (result.statusCode == 200) {
            if (!result.content.contains("0OK")) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return formatSdCardAgain2(cip);
            } else {
                info = null;
                LogHelper.d(TAG, "格式化TF卡2 成功");
                return 0;
            }

        } else {
            LogHelper.d(TAG, "格式化TF卡2 失败");
            return -1;
        }
    }

    /**
     * Final attempt: the same request, then a 5 second wait after any 200, and success only if
     * that reply held 0OK. There is no further retry.
     */
    public int formatSdCardAgain2(String cip) {
        LogHelper.d(TAG, "格式化SD卡3");
        String url = "http://" + currentIp + "/cgi-bin/Config.cgi?action=set&property=SD0&value=format";
        HttpResult result = HttpProxy.doHttpGetForContent(url);
        if (result.statusCode == 200) {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!result.content.contains("0OK")) {
                return -1;
            } else {
                info = null;
                LogHelper.d(TAG, "格式化TF卡3 成功");
                return 0;
            }

        } else {
            LogHelper.d(TAG, "格式化TF卡3 失败");
            return -1;
        }
    }


    @Override
    public Boolean getMirrorFlip() {
        LogHelper.d(TAG, "获取镜像翻转");

        String type = "MIRROR_AND_FLIP";
        String value = getParameter(null, null, type);

        LogHelper.d(TAG, "获取镜像翻转 value " + value);

        return false;
    }

    @Override
    public int setMirrorFlip(String type) {
        LogHelper.d(TAG, "设置镜像翻转 " + type);

        // MIRROR_AND_FLIP has no Camera.Menu. prefix, so setParameter sends it unchanged as the
        // property name.
        return setParameter(null, null, "MIRROR_AND_FLIP", type);
    }

    @Override
    public Boolean getAudioEncode(String cpath) {
        LogHelper.d(TAG, "获取录音开关");

        String type = "Camera.Menu.RecordWithAudio";
        String value = getParameter(null, null, type);

        LogHelper.d(TAG, "获取录音开关 value " + value);

        // On is the device's "ON" (the value a set of "1" sends) in the form getParameter returns.
        if (!TextUtils.isEmpty(value) && value.equals(itemValueToNoteName(type, "ON"))) {
            return true;
        }

        return false;
    }

    @Override
    public int setAudioEncode(String cpath, String type) {
        // type is sent to the device unchanged as the value. itemNoteNameToValue turns 1 or 0 into
        // ON or OFF only for the stored note.
        return setParameter(null, null, "Camera.Menu.RecordWithAudio", type);
    }

    //--------下载bean等信息 business

    @Override
    public int exitPlaybackPage() {
        return 0;
    }

    @Override
    public int exitSettingPage() {
        return 0;
    }

    @Override
    public String getLocalDir(String cameraTag, String fileTypeTag, String storageTag) {
        LogHelper.d(TAG, "获取本地路径 " + cameraTag + " fileTypeTag " + fileTypeTag + " storageTag " + storageTag);
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        String rootPath;
        //根据设备SSID建立文件夹
        File cacheFile = this.mContext.getFilesDir();
        rootPath = cacheFile.getAbsolutePath() + "/" + this.mContext.getString(GlobalOem.oem.getNotificaionName()) + "/download/mstart/" + SharedPreferencesUtil.getLocalDevSSID(mContext) + "/" + cameraTag + "/" + storageTag + "/" + fileTypeTag;

        LogHelper.d(TAG, "获取本地路径 " + rootPath);
        return rootPath;
    }

    @Override
    public long nameToTime(String name) {
        // Names under 20 characters give 0. The stamp is first read from characters 3 to 17 as
        // yyyyMMdd-HHmmss. If DevUtil.strToLong gives no positive value, three fourteen-character
        // windows from index 2, 3 and 4 are tried with "20" prefixed. The first positive result
        // wins, else 0.
        if (name == null || name.length() < 20) return 0;
        String timeStr = name.substring(3, 18);
        long timeStamp = DevUtil.strToLong(timeStr, "yyyyMMdd-HHmmss");

        if (timeStamp > 0)
            return timeStamp;

        timeStr = "20" + name.substring(2, 16);
        timeStamp = DevUtil.strToLong(timeStr, "yyyyMMdd-HHmmss");

        if (timeStamp > 0)
            return timeStamp;

        timeStr = "20" + name.substring(3, 17);
        timeStamp = DevUtil.strToLong(timeStr, "yyyyMMdd-HHmmss");

        if (timeStamp > 0)
            return timeStamp;

        timeStr = "20" + name.substring(4, 18);
        timeStamp = DevUtil.strToLong(timeStr, "yyyyMMdd-HHmmss");

        if (timeStamp > 0)
            return timeStamp;

        return 0;
    }

    /**
     * 取 /mmc/ 之后的目录
     *
     * @param file 文件全路径
     * @return 返回的目录名 前摄如 DCIM/ 后摄如 DCIM_after/
     */
    @Override
    public String pathToDir(String file) {
        LogHelper.d(TAG, "从路径获取目录 " + file);
        if (TextUtils.isEmpty(file)) {
            return null;
        }
        // The folder is the segment between /mmc/ and the /F/ or /R/ marker. .../mmc/DCIM/F/a.MP4
        // gives DCIM/ and .../mmc/DCIM/R/a.MP4 gives DCIM_after/. A path with neither marker gives
        // null.
        int startIndex = file.indexOf("/mmc/");
        int endIndex = file.indexOf("/F/");
        if (endIndex < 1) {
            endIndex = file.indexOf("/R/");
        }

        if (endIndex < 1) {
            LogHelper.e(TAG, "从路径获取目录 pathToDir ");
            return null;
        }

        // The /R/ form strips every slash from the segment before appending _after/, so A/B/
        // becomes AB_after/.
        boolean isNoDirCameraTot = file.contains("/F/");
        String dir = file.substring(startIndex + 5, endIndex + 1);
        if (!isNoDirCameraTot) {
            dir = dir.replace("/", "") + "_after" + "/";
        }
        LogHelper.d(TAG, "从路径获取目录 dir " + dir);
        return dir;
    }


    /**
     * 获取缩略图路径
     *
     * @param file
     * @return
     */
    @Override
    public String getThmUrl(String file, boolean isVideo) {
        LogHelper.d(TAG, "获取缩略图 " + file);
        String thmFile = null;
        if (deviceModel.equals("HY_HZ_JWD")) {
            return "defult_thm";
        } else {
            thmFile = file.replace("http://" + currentIp, "http://" + currentIp + "/thumb");
        }
        LogHelper.d(TAG, "获取缩略图 转换后的路径 " + thmFile);
        return thmFile;
    }


    //---------end of bean


    @Override
    public String getLocalPath(String path) {
        LogHelper.d(TAG, "获取本地路径 " + path);
        // Any path without "http" is taken as already local and returned unchanged.
        if (!TextUtils.isEmpty(path) && !path.contains("http")) {//本地的
            LogHelper.d(TAG, "获取本地路径 本身就是本地路径");
            return path;
        }


        // Downloads live under GlobalData.localDataPath/download/mstart/<dir from
        // pathToDir>/<name>. A transcoded .mp4 beside the download is preferred, then the
        // original, and the remote URL is returned when neither exists.
        String fileName = Utility.getFileName1(path);
        String fileLcouldDir = pathToDir(path);

        String localPath = GlobalData.localDataPath + File.separator + getDownloadDir() + File.separator + fileLcouldDir + fileName;
        LogHelper.d(TAG, "获取本地路径 localPath " + localPath);

        // The .mp4 candidate replaces everything after the last dot of the local path, so a.TS
        // becomes a.mp4.
        fileName = localPath.substring(0, localPath.lastIndexOf(".")) + ".mp4";
        if (new File(fileName).exists()) {
            LogHelper.d(TAG, "获取本地路径 已下载 " + fileName);
            return fileName;
        } else if (new File(localPath).exists()) {
            LogHelper.d(TAG, "获取本地路径 已下载 " + localPath);
            return localPath;
        } else {
            LogHelper.d(TAG, "获取本地路径 未下载 " + localPath);
            return path;
        }

    }

    @Override
    public boolean isShowSdInfo() {
        // SD information is shown for every model except HY_HZ_JWD, whose card state comes only
        // from the handshake.
        return deviceModel == null || !deviceModel.equals("HY_HZ_JWD");
    }

    @Override
    public boolean isVideoThmUrl(String thmUrl) {
        // Returns true when the URL does not end in .MP4, .mp4, .LRV, .MOV or .mov, or when it
        // contains "cache". A plain .MP4 URL gives false.
        boolean notVideo = !thmUrl.endsWith(".MP4") &&
                !thmUrl.endsWith(".MP4".toLowerCase()) &&
                !thmUrl.endsWith(".LRV") &&
                !thmUrl.endsWith(".MOV") &&
                !thmUrl.endsWith(".MOV".toLowerCase());
        if (thmUrl.contains("cache")) {
            notVideo = true;
        }


        return notVideo;
    }

    @Override
    public boolean socketDataIsGps(String msg) {
        // GPS socket messages are those starting with "Pos="; socketDataToBean parses them.
        return msg.startsWith("Pos=");
    }

    @Override
    public boolean socketDataIsAdas(String msg) {
        return false;
    }

    @Override
    public EeasytechAdasBean socketDataToAdasBean(String msg) {
        return null;
    }

    @Override
    public boolean socketDataIsGpsRssi(String msg) {
        return false;
    }

    @Override
    public boolean socketDataIsGpsRssi2(String msg) {
        return false;
    }

    @Override
    public String pathToKey(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String key;
        key = path.replace("/", "_").replace(":", "#");
        return key;
    }

    @Override
    public boolean loadLog(String zip) {
        return false;
    }

    @Override
    public Boolean getFlipState(String camipaddr, String cameraTag) {
        return null;
    }

    @Override
    public Boolean getLdcState(String camipaddr, String cameraTag) {
        return null;
    }

    @Override
    public int setFlipState(String camipaddr, String on) {
        return 0;
    }

    @Override
    public int setLdcState(String camipaddr, String on) {
        return 0;
    }

    @Override
    public int setVoSwitchState(String camipaddr, String type) {
        return 0;
    }

    @Override
    public Boolean getVoSwitchState(String camipaddr) {
        return null;
    }

    @Override
    public Boolean getOsdState(String camipaddr, String type) {
        return null;
    }

    @Override
    public int setOsdState(String camipaddr, String type) {
        return 0;
    }

    @Override
    public int setTimeOsd(String camipaddr, String timeOsd) {
        return 0;
    }

    @Override
    public Boolean getTimeOsd(String camipaddr) {
        return null;
    }

    @Override
    public int getSpeechActivateRequest(String camipaddr) {
        return 0;
    }

    @Override
    public int setSpeechActivateId(String camipaddr, String id) {
        return 0;
    }

    @Override
    public String getSpeechActivateId(String camipaddr) {
        return null;
    }

    @Override
    public String getSpeechActivateUrl(String camipaddr) {
        return null;
    }

    @Override
    public int setWorkMode(String camipaddr, String request) {
        return -1;
    }

    @Override
    public String getWorkMode(String camipaddr) {
        return null;
    }

    @Override
    public int setLowFpsRec(String camipaddr, String open) {
        return 0;
    }

    @Override
    public boolean getLowFpsRec(String camipaddr) {
        return false;
    }

    @Override
    public int getLiveCamId(String camipaddr) {
        return 0;
    }

    @Override
    public int togglePreview(String camipaddr, int channel) {
        return 0;
    }

    @Override
    public String getcamchnl(String camipaddr, int channel) {
        return null;
    }

    @Override
    public boolean toggleCamera(int channel) {
        return false;
    }

    @Override
    public boolean isShowLoadLogUI() {
        return false;
    }

    @Override
    public int getMaxFileCount() {
        // Page size of each listing request, and also the step between load-more offsets.
        return 50;
    }

    @Override
    public int setScreenAutoSleep(String camipaddr, int time) {
        return 0;
    }


    @Override
    public String getCurrentDevice() {
        return "HimDvr";
    }

    public final class ComparatorFileList implements Comparator<FileItem> {
        @Override
        public int compare(FileItem file1, FileItem file2) {
            // Orders by end timestamp, newest first. Items whose name gave no stamp have 0 and
            // sort last.
            long o1Time = file1.getEndTimeStamp();
            long o2Time = file2.getEndTimeStamp();
            LogHelper.e(TAG, "o2Time "+o2Time+" o1Time "+o1Time);
            //按结束时间从新到旧排序
            return Long.compare(o2Time, o1Time);
        }
    }

    @Override
    public int copyFile(String file, Map<String, String> map) {
        LogWriteFile.write(TAG, "复制文件 " + file, "logemmc.txt");
        // The path is sent root-relative with "/" replaced by "$" and a leading "$" ensured, so
        // DCIM/a.MP4 becomes $DCIM$a.MP4. The 200000 timeout argument leaves room for a long copy.
        // The reply text goes into map under "result" and decides the code: "SD card normal" gives
        // 0, "No SD card" -51, "SD card full" -50, and anything else -1.
        String path = file.replace("http://" + currentIp + "/", "");
        path = path.replace("/", "$");
        if (!path.startsWith("$")) {
            path = "$" + path;
        }
        LogWriteFile.write(TAG, "复制文件 " + path, "logemmc.txt");
        path = String.format("http://" + currentIp + "/cgi-bin/Config.cgi?action=copy&property=%s", path);
        HttpResult result = HttpProxy.doHttpGetForContent(path, 200000);
        if (result.statusCode == 200) {
            LogWriteFile.write(TAG, "复制文件 请示成功 " + result.content, "logemmc.txt");
            if (TextUtils.isEmpty(result.content)) {

                LogWriteFile.write(TAG, "复制文件 失败 result.content is null", "logemmc.txt");
                return -1;
            }
            map.put("result", result.content);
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
            map.put("result", "请求失败 statusCode " + result.statusCode);
            LogWriteFile.write(TAG, "复制文件 请求失败 result.statusCode " + result.statusCode, "logemmc.txt");
            return -1;
        }
    }
}
