/*
 * Integer and string constants shared across the program: click kinds, view ids, file-operation
 * types, dialog and progress ids, message codes, timeouts, device names and file suffixes, plus
 * two shared lock objects. Values are unique only within their own group. For example, DOWNLOAD,
 * TYPE_DOWNLOAD, HIDE_TOOLBAR and DLG_FOR_DELETE_CONFIRM are all 3, so a number alone does not
 * tell which group it came from.
 */
package com.prirolix.base.utils;

public class HiDefine {

    public static final int BROWSER_MENU = 0;
    /**
     * 单击
     */
    public static final int SHORT_CLICK = 1;
    /**
     * 长按
     */
    public static final int LONG_CLICK = 2;
    /**
     * 双击间隔
     */
    public static final int DOUBLE_CLICK_TIME = 350;
    /**
     * 错误滑动
     */
    public static final int ERROR_TOUCH_MOVE = 10;

    public static final int COLUMN_CLICK = 12;

    public static final int VIDEO_TIME_TEXT_ID = 1;

    public static final int SELECT_STATUS_IMG_ID = 2;

    public static final int SHOW_PICTURE_IMG_ID = 3;

    public static final int SELECT_MASK_LAYER_ID = 4;

    public static final int PLAY_ICON_ID = 5;

    /**
     * CANCEL (6) and DOWNLOAD (3) share their values with TYPE_EDIT and TYPE_DOWNLOAD below.
     */
    public static final int CANCEL = 6;//取消

    public static final int DOWNLOAD = 3;

    /**
     * The TYPE_ codes run from 0 to 8 without gaps, so they fit as indexes into a nine-entry
     * array.
     */
    public static final int TYPE_NO_NULL = 0;
    public static final int TYPE_DELETE = 1;//文件删除
    public static final int TYPE_SHARE = 2;//分享
    public static final int TYPE_DOWNLOAD = 3;//下载到本地
    public static final int TYPE_FILEINFO = 4;//文件信息
    public static final int TYPE_DLNA_PUSH = 5;//DLNA推送
    public static final int TYPE_EDIT = 6;//预览编辑
    public static final int TYPE_COPY = 7;//文件复制到手机
    public static final int TYPE_SAVE_TO_SD = 8;//保存到卡
    //WIFI 连接操作失败
    public static final int WIFI_NO_SCAN = -2;
    /**
     * WIFI_NO_ERROR is 0 and the three failure codes -1, -2 and -3 are all negative, so a test for
     * a result below zero catches every failure.
     */
    public static final int WIFI_NO_CONFIG = -1;
    public static final int WIFI_NO_ERROR = 0x00;
    public static final int WIFI_NO_SSID = -3; //SSID号为空

    //WIFI操作类型
    public static final int WIFI_UNDO = 1;      //断开操作
    /**
     * WIFI_UNDO and WIFI_CONNECT hold the same values as OPERATE_WIFI_DISCONNECT and
     * OPERATE_WIFI_CONNECT further down.
     */
    public static final int WIFI_CONNECT = 2;   //连接操作
    public static final int WIFI_FORGET = 3;    //删除操作
    public static final int WIFI_REVERIFY = 4;    //重新验证连接

    public static final int INTERNET_LINK = 1;
    public static final int DV_DEVICE_LINK = 2;

    /**
     * HIDE_TOOLBAR is 3, the same as DLG_FOR_DELETE_CONFIRM, so a single handler receiving both
     * could not tell them apart.
     */
    public static final int HIDE_TOOLBAR = 3;
    /**
     * The DLG_ ids run from 1 to 10 without gaps.
     */
    public static final int DLG_POPUP_FOR_WINDOW = 1;
    public static final int DLG_SWITCH_IMAGE = 2;
    public static final int DLG_FOR_DELETE_CONFIRM = 3;
    public static final int DLG_FOR_PROGRESS_PATH_LIST = 4;
    public static final int DLG_FOR_DOWNLOAD_EXCEPTION = 5;
    public static final int DLG_FOR_DOWNLOAD = 6;
    public static final int DLG_FOR_PROGRESS_COPY_LIST = 7;
    public static final int DLG_FOR_COPY_CONFIRM = 8;
    public static final int DLG_FOR_PROGRESS_SAVE_LIST = 9;
    public static final int DLG_FOR_SAVE_CONFIRM = 10;

    /**
     * The two browser types occupy separate bits, 1 and 2.
     */
    public static final int FILEBROESER_TYPE_PHONE = 0x0001;
    public static final int FILEBROESER_TYPE_DV = 0x0002;
    /**
     * 删除进度条
     */
    public static final int PROGRESS_DELETE = 1;
    /**
     * 下载进度条
     */
    public static final int PROGRESS_DOWNLOAD = 2;
    /**
     * 复制到手机
     */
    public static final int PROGRESS_COPY_TO_SD = 3;
    /**
     * 保存到SD卡
     */
    public static final int PROGRESS_SAVE_TO_SD = 4;
    /**
     * Hidvr 复制后可操作的功能
     */
    public static final int RELOAD_OP = 1;
    public static final int RENAME_OP = 2;
    public static final int SKIP_OP = 3;
    /**
     * 预览获取当前文件夹初始化列表
     */
    public static final int PREVIEW_GET_REMAINDER_FILE = 5;
    /**
     * 下拉刷新
     */
    public static final int PREVIEW_PULL_TO_REFRESH = 6;
    /**
     * 预览获取当前文件列表
     */
    public static final int PREVIEW_GET_FILE_LIST = 7;
    /**
     * 预览获取sd卡状态
     */
    public static final int PREVIEW_GET_SD_STATE = 8;
    /**
     * 预览切换到WIFI回调到主线程
     */
    public static final int PREVIEW_SWITCH_TO_WIFI = 10;
    /**
     * 预览获取文件夹列表
     */
    public static final int PREVIEW_GET_DIRECTORY_LIST = 11;
    /**
     * 向上滑一页
     */
    public static final int NEXT_PAGE = 2;
    /**
     * 向下滑一页
     */
    public static final int BACK_PAGE = 1;
    /**
     * 滑到底部
     */
    public static final int SCOLL_TO_BOTTOM = 13;
    /**
     * 关闭进度条窗体
     */
    public static final int FINISH_ACITVITY = 54;
    /**
     * 操作跳转至系统设置界面
     */
    public static final int OPERATE_GO_SYSTEM_SET = 11;
    /**
     * 操作跳转至系统设置定位服务界面
     */
    public static final int OPERATE_GO_SYSTEM_SET_OPEN_LOCATION = 12;
    /**
     * 操作断开wifi
     */
    public static final int OPERATE_WIFI_DISCONNECT = 1;
    /**
     * 操作连接wifi
     */
    public static final int OPERATE_WIFI_CONNECT = 2;
    /**
     * Both timeouts are in milliseconds: 1000 * 15 is 15000 ms for connecting and 1000 * 16 is
     * 16000 ms for reading, so the read limit is one second longer.
     */
    public static final int DOWNLOAD_CONNECT_TIMEOUT = 1000 * 15;//15s Connectnet 超时时间
    public static final int DOWNLOAD_READ_TIMEOUT = 1000 * 16;//Read超时时间

    /**
     * 菜单显示时长 10s
     */
    public static final int MENU_SHOW_TIME = 1000 * 10;
    /**
     * 发心跳
     */
    public static final int SEND_HEART = 20;
    /**
     * Both lock objects are static final, so each exists once per loaded class. Every synchronized
     * block on the same one across the program excludes the others.
     */
    public static final Object mFileListLock = new Object();
    public static final Object mBmpAbsLock = new Object();
    /**
     * These path names, like DOWNLOAD_PATH and the video paths below, are bare folder names with
     * no separator or leading slash.
     */
    public static final String DOWNLOAD_APK_PATH = "apk";
    public static final String CHACH_PATH = "cache";
    //续航时间
    public static final String SYS_DORMANT_TIME = "MIN";
    public static final String DEVICE_NOVATEK = "novatek";
    public static final String DEVICE_EEASYTECH = "eeasytechDvr";
    public static final String DEVICE_GOKE = "gokeDvr";
    /**
     * The suffixes include the leading dot and are upper case, so a plain String.endsWith check
     * matches only upper-case extensions.
     */
    public static final String FILE_SUFIX_LRV = ".LRV";
    public static final String FILE_SUFIX_MP4 = ".MP4";
    public static final String FILE_SUFIX_MOV = ".MOV";
    public static final String FILE_SUFIX_TS = ".TS";
    /***
     * 运动相机封装
     */
    public static final String DEVICE_FVDVR = "fvDvr";
    /**
     * "HimDvrHz" starts with "HimDvr", so a startsWith test for DEVICE_HiDVR_MST also matches
     * DEVICE_HiDVR_MST_HZ; test the longer name first when the two must be told apart.
     */
    public static final String DEVICE_HiDVR = "HiDvr";
    public static final String DEVICE_HiDVR_MST = "HimDvr";
    public static final String DEVICE_HiDVR_MST_HZ = "HimDvrHz";
    public static final String DOWNLOAD_PATH = "download";
    public static final String VIDEO_EDIT_PATH = "videoEdit";
    public static final String VIDEO_CLIP_PATH = "videoClip";
    public static final String FILE_SUFFIX_THM = ".THM";
    /**
     * SPORT_CAMERA_NETWORK_PREFIX2 is the only non-final field in this class, so its value can
     * change at run time. It starts with the same text as DEVICE_FVDVR.
     */
    public static String SPORT_CAMERA_NETWORK_PREFIX2 = "fvDvr";
    public static final String FILE_SUFIX_JPG = ".JPG";
    public static final String FILE_SUFIX_DNG = ".DNG";
    public static final String SPORT_CAMERA_NETWORK_PREFIX = "3516A";
}
