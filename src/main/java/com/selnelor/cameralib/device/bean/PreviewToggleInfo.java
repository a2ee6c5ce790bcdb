/*
 * A plain holder for three nullable strings, rtsp, desc and http, that are all null until set and
 * are stored without any checking or formatting.
 */
package com.selnelor.cameralib.device.bean;

public class PreviewToggleInfo {
    private String rtsp = null;
    private String desc = null;
    private String http = null;

    public String getRtsp() {
        return rtsp;
    }

    public String getDesc() {
        return desc;
    }

    public void setRtsp(String rtsp) {
        this.rtsp = rtsp;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getHttp() {
        return http;
    }

    public void setHttp(String http) {
        this.http = http;
    }


}
