/*
 * Defines the contract each camera device family implements, covering device info, work mode and
 * state, SD and EMMC storage, file listing, download paths and thumbnails, settings and
 * capabilities, Wi-Fi, system time, preview, overlays, audio, log upload, heartbeat, and GPS and
 * ADAS parsing. Callers here reach it through GlobalData.CAMERA_DEVICE.getDeviceProtocol().
 * DevUtil reads getDeviceType, and HeartbeatManager uses getCurrentDevice and heartPackage. Most
 * device commands take a camera number string and return an int status, and several also take an
 * object, map or list from the caller.
 */
package com.selnelor.cameralib.device;

import android.content.Context;

import com.selnelor.cameralib.bean.PlayerInfo;
import com.selnelor.cameralib.device.bean.CommCapability;
import com.selnelor.cameralib.device.bean.DeviceAttr;
import com.selnelor.cameralib.device.bean.FileDir;
import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.device.bean.PreviewToggleInfo;
import com.selnelor.cameralib.device.bean.SdInfo;
import com.selnelor.cameralib.device.eeasytech.EeasytechAdasBean;
import com.prirolix.base.utils.Common;
import com.prirolix.mapoper.Bean.DevGpsBean;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

/**
 * 设备协议接口
 */
public interface IDeviceProtocol {

    //设备信息
    int getDeviceAttr(String camNum, DeviceAttr deviceAttr);

    //获取设备工作模式，录像(video)、拍照(photo)
    String getWorkMode(String camNum);

    //设置设备工作模式，录像(video)、拍照(photo)
    int setWorkMode(String camNum, String mode);

    //获取设备工作状态，是否录制，拍照，是否是录制模式
    int getWorkState(String camNum, Map<String, String> map);

    /**
     * Paired with getSdState, which takes a caller-supplied SdInfo along with the camera number.
     */
    boolean isShowSdInfo();

    //获取sd卡状态，容量等信息
    int getSdState(String camNum, SdInfo sdInfo);

    //sd卡状态/异常提示
    String getSdprompt(String camNum);

    //格式化存储设备
    int formatSdCard(String camNum);

    int enterSettingPage();

    int exitSettingPage();

    int enterPreviewPageBefore();

    int enterPlaybackPage();

    int exitPlaybackPage();

    int exitBack();

    //获取文件列表
    int getFileList(String device, String dateTime, String type, String cameraId, int position, int listSize, List<FileItem> fileItems,int getType);
    //获取下载路径
    String getDownloadPath(String path);

    //获取文件夹下文件个数
    int getDirFileCount(String device, String type);

    //获取文件夹下文件个数
    int getDirFileCount(String device, String type, String startTime, String endTime);

    int getMaxFileCount();

    // path 文件根路径
    String getLocalPath(String path);


    //拍照，wifi命令规则通过不同脚本后缀判断
    Common.Result snapCommand(String camNum);

    //录像开始/结束
    Common.Result recordCommandStartOrStop(String camNum, String type);

    /**
     * Takes a caller-supplied FileItem for one file name and returns an int status, in the same
     * style as getDeviceAttr and getSdState.
     */
    int getFileInfo(String camNum, String name, FileItem fileInfo);

    //删除文件-带缩略图 图片：json数据-带缩略图;数据：json数据;视频：json数据;ADAS：json数据
    int deleteFile(String camNum, String name);

    boolean fileIsPhoto(String name);

    /**
     * 缓存查询文件列表信息
     */
    FileItem getFileInfoForCache(String name);

    //获取当前设备对应的下载目录
    String getDownloadDir();

    //获取设备拍照/录像当前页面参数-json数据
    String getParameterAll(String camNum);

    //设置单值，所有index 取消
    int setParameter(String camNum, String type, String item, String value);

    //获取单值
    String getParameter(String camNum, String type, String item);

    //获取系列值，以逗号分隔
    String getCapabilityAll(String type);

    CommCapability getCapability(String camNum, String type, String item);

    ArrayList<CommCapability> getSetItemList();

    //是否支持低帧率录像
    boolean getLowFpsRec(String camNum);

    //设置低帧率录像
    int setLowFpsRec(String camNum, String value);

    //恢复出厂设置
    void restoreFactorySettings(String camNum);

    /**
     * HeartbeatManager compares this value with "HiDvr", "HimDvr", "eeasytechDvr" and "fvDvr" to
     * pick the timer period and send rules. It calls equals on the result directly, so a null
     * return would throw NullPointerException there.
     */
    String getCurrentDevice();

    //文件类型标签
    List<FileDir> getFileTypeTag();

    //存储类型标签
    List<FileDir> getStorageTag(boolean addAll);

    //所有标签
    List<FileDir> getCameraTag(boolean addAll);

    PlayerInfo getPlayerInfo(String path);

    //获取WiFi参数
    int getWifi(String camNum, Map<String, String> map);

    //设备命令：设置WiFi参数,传入ssid,password
    int setWifi(String camNum, String ssid, String psw);

    //设置wifi名字
    int setWifiName(String camNum, String ssid);

    //设置wifi密码
    int setWifiPwd(String camNum, String password);

    //设置wifi名字和密码
    int setWifiNameOrPwd(String camNum, String ssid, String psw);

    String pathToDir(String path);


    String getThmUrl(String path, boolean isPhoto);

    //key转缓存绝对路径
    String getLocalDir(String path, String fileType, String cameraId);

    String pathToKey(String path);

    //视频缩略图
    boolean isVideoThmUrl(String thmUrl);

    int[] getProviewSize();

    //生产工具连上hisee 自动上报此命令
    int registerClient(String camNum, String value);

    //camera0+camera1共用一个socket，测试模式需要区分是哪个camera发送数据
    String getcamchnl(String camNum, int chnl);

    //生产工具连接断开/退出 上报此命令
    int unregisterClient(String camNum, String value);

    //设置时区时间
    int setSystemTime(String camNum, GregorianCalendar time);

    int setSystemTimeYYYYMMDD(String camNum, GregorianCalendar time);

    int setSystemTimeHHMMSS(String camNum, GregorianCalendar time);

    int setScreenAutoSleep(String camNum, int sleepTime);

    int togglePreview(String camNum, int cameraIndex);

    long nameToTime(String realName);

    //初始化rtcp rtsp
    List<PreviewToggleInfo> getRtsps();

    //预览一录两预时system0和system1切换命令值有区别
    int getLiveCamId(String camNum);


    //预览切换 类协议时切换方式不一样
    boolean toggleCamera(int cameraIndex);

    int previewToggleType();

    /**
     * The LDC, OSD, flip, time OSD, mirror, audio and VoSwitch getters return a boxed Boolean, so
     * a null result throws NullPointerException wherever a caller unboxes it to boolean.
     */
    Boolean getLdcState(String camNum, String key);

    int setLdcState(String camNum, String value);
    Boolean getOsdState(String camNum, String key);

    int setOsdState(String camNum, String value);
    Boolean getFlipState(String camNum, String key);

    int setFlipState(String camNum, String value);

    /**
     * Unlike the other state getters, it takes no camera number.
     */
    Boolean getTimeOsd(String key);

    int setTimeOsd(String camNum, String value);

    //获取日志是否成功，上传日志使用
    boolean loadLog(String logFilePath);

    //获取日志界面是否显示/
    boolean isShowLoadLogUI();
    /**
     * EMMC counterpart of getSdprompt; getEmmcSdState likewise takes an SdInfo, as getSdState
     * does.
     */
    String getEmmcSdPrompt(String camNum);


    //重新连接wifi
    void reconnectWfi();


    //录音
    Boolean getAudioEncode(String cameraId);

    int setAudioEncode(String cameraId, String value);


    /**
     * 保存检测和设置角度
     * 华智芯使用 手动设置旋转角度
     */
    int setCheckConnect(String camNum, String key);
    /**
     * 是否水平镜像
     */
    int setMirrorFlip(String value);
    Boolean getMirrorFlip();

    String getSpeechActivateUrl(String camNum);

    /**
     * 获取声控参数
     */
    String getSpeechActivateId(String camNum);

    int setSpeechActivateId(String camNum,String key);

    /**
     * 是否请求第三方声控
     */
    int getSpeechActivateRequest(String camNum);

    /**
     * 心跳包
     */
    boolean heartPackage();

    List<EeasytechAdasBean> fileToAdasBeanList(Context context, String localPath);

    List<DevGpsBean> fileToDataToBeanList(Context context, String filePath) ;

    /**
     * The EMMC checks in DevUtil match only DevConst codes 2 and 4, so any other value returned
     * here makes a device count as non-EMMC.
     */
    int getDeviceType();
    void setDeviceType(int deviceType) ;
    public String getGpsFileName(String fileName);
    public String getAdasFileName(String fileName);

    /**
     * Interface methods are implicitly public and abstract, so these modifiers change nothing. The
     * socketDataIs* predicates and the socketDataTo* converters all take the same raw socket
     * string.
     */
    public abstract boolean socketDataIsAdas(String data);
    public abstract boolean socketDataIsGpsRssi2(String data);
    boolean socketDataIsGpsRssi(String data);
    DevGpsBean socketDataToBean(String data);
    EeasytechAdasBean socketDataToAdasBean(String data);

    boolean socketDataIsGps(String data);

    int getEmmcSdState(String camNum,SdInfo sdInfo);

    int setVoSwitchState(String cameraId, String value);

    Boolean getVoSwitchState(String cameraId);

    String getCamNum(String url);


    int copyFile(String url, Map<String, String> params);
}
