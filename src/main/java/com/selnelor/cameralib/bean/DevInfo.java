/*
 * Mutable holder with getters and setters only. The display flag is transient, so serializers that
 * honour that modifier write name and pwd but leave the flag out.
 */
package com.selnelor.cameralib.bean;

/**
 * A saved camera: its Wi-Fi name and password. Stored as JSON by LocalDevicePwdManager, so the
 * field names are the stored keys. pwdIsDisplay (whether the password is shown in the list) is
 * screen state only and is not stored.
 */
public class DevInfo {
    private String name;
    private String pwd;
    /**
     * Starts false on every new object, so a password is hidden until setPwdIsDisplay(true) is
     * called.
     */
    private transient boolean pwdIsDisplay;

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

    public boolean isPwdIsDisplay() {
        return pwdIsDisplay;
    }

    public void setPwdIsDisplay(boolean pwdIsDisplay) {
        this.pwdIsDisplay = pwdIsDisplay;
    }
}
