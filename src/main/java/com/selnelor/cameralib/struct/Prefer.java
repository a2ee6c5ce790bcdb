/*
 * Public fields with no methods, read and written directly; the booleans start false and the
 * strings start null.
 */
package com.selnelor.cameralib.struct;

/**
 * 设备偏好设置
 */
public class Prefer {
    /** 设备名（连接的wifi名） */
    public String dvName;
    public String wifiSSID;
    public String wifiChannel;
    /** 录音开关 */
    public boolean audioCodec;
    public String photoResolution;
    /** 下载的视频：Small/Big */
    public String downloadVideo;
    /** 预览的视频：Small/Big */
    public String previewVideo;
    public boolean soundPrompt;
}
