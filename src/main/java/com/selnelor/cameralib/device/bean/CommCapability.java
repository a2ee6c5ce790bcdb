/*
 * A mutable holder for one settings entry. The entry has a display type (TYPE_LIST, TYPE_SWITCH or
 * TYPE_NORMAL), a key, a title and a summary. For list choices it keeps an entries array and an
 * entryValues array, plus a current value and a separate noteValue. It also holds flags for
 * listeners, a progress dialog, being last in a group and hiding the value, and an action code
 * with optional dialog text. The class has no logic beyond getters, setters and toString, so any
 * rule about how these fields combine lives in the callers.
 */
package com.selnelor.cameralib.device.bean;

import java.util.Arrays;

/**
 * 通用信息
 *
 */

public class CommCapability {
    /**
     * 列表数据
     *
     */
    public static final int TYPE_LIST = 0;

    /**
     * 开关
     */
    public static final int TYPE_SWITCH = 1;

    /**
     * 普通item
     */
    public static final int TYPE_NORMAL = 3;



    /**
     * 修改摄像机
     */
    public static final int ACTION_MODIFY_DV = 1;

    /**
     * 格式化sd卡
     */
    public static final int ACTION_FORMAT_SD  = 2;

    /**
     * 恢复出厂设置
     */
    public static final int ACTION_RESTORE_FACTORY = 3;

    /**
     * 关于摄像机
     */
    public static final int ACTION_ABOUT_CAMERA = 4;

    /**
     * h265
     */
    public final static int ACTION_H265 = 5;

    /**
     * 60Hz以及60Hz下的降帧录像
     */
    public final static int ACTION_FREQUENCY_60 = 6;

    /**
     * 降帧录像
     */
    public final static int ACTION_LOW_FPS_REC = 7;

    /**
     * 修改摄像机密码
     */
    public static final int ACTION_MODIFY_DV_PWD = 8;

    /**
     * 载入调试日志
     */
    public static final int ACTION_LOAD_LOG = 9;

    /**
     * 修改摄像机名字
     */
    public static final int ACTION_MODIFY_DV_NAME = 10;

    private String key;
    /**
     * 列表需要的数据
     */
    private String[] entries;
    /**
     * Stored beside entries as given; nothing here checks that the two arrays have the same length
     * or that either is non-null.
     */
    private String[] entryValues;
    private String title;
    private String summary;
    /**
     * value and noteValue are independent fields, so setting one never changes the other.
     */
    private String value;
    /**
     * 用于再次进入时回显的value
     */
    private String noteValue;
    /**
     * 是否设置onchangelistener
     */
    private boolean isSetChangeListener = false;
    /**
     * 是否设置onclick
     */
    private boolean isSetOnClickListener = false;
    /**
     * Only a flag; this class shows no dialog itself.
     */
    private boolean isShowProgressDialog = false;

    /**
     * Defaults to -1, which matches none of the ACTION_ constants (1 to 10), so an entry with no
     * action set compares equal to none of them.
     */
    private int actionType = -1;
    /**
     * Both dialog strings start null, and toString prints an unset one as null.
     */
    private String dialogTitle = null;
    private String dialogContent = null;

    /**
     * 当前的cap是否是处在group的最后
     */
    private boolean isGroupBottom = false;

    /**
     * 某些item不需要显示具体值，则置位
     */
    private boolean isHideValue = false;


    /**
     * Defaults to TYPE_LIST (0); the type constants in use are 0, 1 and 3.
     */
    private int  type = TYPE_LIST;

    public String getKey() {
        return key;
    }

    public String[] getEntries() {
        return entries;
    }

    public String[] getEntryValues() {
        return entryValues;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }


    public int getType() {
        return type;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Keeps the caller's array reference rather than a copy, so later edits to that array show
     * through getEntries.
     */
    public void setEntries(String[] entries) {
        this.entries = entries;
    }

    public void setEntryValues(String[] entryValues) {
        this.entryValues = entryValues;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public String getNoteValue() {
        return noteValue;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setNoteValue(String noteValue) {
        this.noteValue = noteValue;
    }

    public boolean isSetChangeListener() {
        return isSetChangeListener;
    }

    public boolean isSetOnClickListener() {
        return isSetOnClickListener;
    }

    /**
     * Sets only a boolean; no listener object is stored in this class.
     */
    public void setSetChangeListener(boolean setChangeListener) {
        isSetChangeListener = setChangeListener;
    }

    public void setSetOnClickListener(boolean setOnClickListener) {
        isSetOnClickListener = setOnClickListener;
    }


    public int getActionType() {
        return actionType;
    }

    public String getDialogTitle() {
        return dialogTitle;
    }

    public String getDialogContent() {
        return dialogContent;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public void setDialogContent(String dialogContent) {
        this.dialogContent = dialogContent;
    }

    public boolean isShowProgressDialog() {
        return isShowProgressDialog;
    }

    public void setShowProgressDialog(boolean showProgressDialog) {
        isShowProgressDialog = showProgressDialog;
    }

    public boolean isGroupBottom() {
        return isGroupBottom;
    }

    public void setGroupBottom(boolean groupBottom) {
        isGroupBottom = groupBottom;
    }


    public boolean isHideValue() {
        return isHideValue;
    }

    public void setHideValue(boolean hideValue) {
        isHideValue = hideValue;
    }

    @Override
    public String toString() {
        // Arrays.toString prints entries and entryValues element by element, and prints null for a
        // null array.
        return "CommCapability{" +
                "key='" + key + '\'' +
                ", entries=" + Arrays.toString(entries) +
                ", entryValues=" + Arrays.toString(entryValues) +
                ", title='" + title + '\'' +
                ", summary='" + summary + '\'' +
                ", value='" + value + '\'' +
                ", noteValue='" + noteValue + '\'' +
                ", isSetChangeListener=" + isSetChangeListener +
                ", isSetOnClickListener=" + isSetOnClickListener +
                ", isShowProgressDialog=" + isShowProgressDialog +
                ", actionType=" + actionType +
                ", dialogTitle='" + dialogTitle + '\'' +
                ", dialogContent='" + dialogContent + '\'' +
                ", isGroupBottom=" + isGroupBottom +
                ", type=" + type +
                '}';
    }
}
