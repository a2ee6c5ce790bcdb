package com.selnelor.cameralib.struct;

/**
 * 通用配置
 */
public class CommonConfig {
    /** 当前摄像头id */
    public String camId;
}
