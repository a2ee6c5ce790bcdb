package com.selnelor.cameralib.struct;

/**
 * 工作模式配置
 */
public class WorkModeConfig {
    /** 普通录像分辨率 */
    public String videoNormalResolution;
    /** 普通录像编码 */
    public String videoNormalCodec;
}
