package com.selnelor.cameralib.bean;

/**
 * A saved camera: its Wi-Fi name and password. Stored as JSON by LocalDevicePwdManager, so the
 * field names are the stored keys.
 */
public class DevInfo {
    private String name;
    private String pwd;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
