/*
 * Public string fields with no parsing here, so numeric values stay text.
 */
package com.selnelor.cameralib.struct;

/**
 * 设备推送的状态消息，字段对应消息json中的同名项
 */
public class SyncStateMessage {
    public String eventid;
    public String arg1;
    public String arg2;
    public String result;
    public String payload;
}
