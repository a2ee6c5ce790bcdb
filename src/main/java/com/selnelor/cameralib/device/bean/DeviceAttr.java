/*
 * Mutable holder for device attributes, with a getter and setter per field and a toString for
 * logs. Nothing here parses or checks values, so versionName and versionCode are independent, and
 * versionCode stays 0 until it is set.
 */
package com.selnelor.cameralib.device.bean;

/**
 * @Description 设备属性：型号、产品类型、固件版本
 */
public class DeviceAttr {
    /** 设备型号 */
    private String model;
    /** 产品类型 */
    private String product;
    /** 固件版本号 */
    private String versionName;
    /** 固件版本数值 */
    private int versionCode;
    /** 软件名称 */
    private String versionPackageName;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionPackageName() {
        return versionPackageName;
    }

    public void setVersionPackageName(String versionPackageName) {
        this.versionPackageName = versionPackageName;
    }

    @Override
    public String toString() {
        // Each string field is wrapped in single quotes, so an unset field prints as 'null' and an
        // empty one as ''; versionCode is printed without quotes.
        return "DeviceAttr{" +
                "model='" + model + '\'' +
                ", product='" + product + '\'' +
                ", versionName='" + versionName + '\'' +
                ", versionCode=" + versionCode +
                ", versionPackageName='" + versionPackageName + '\'' +
                '}';
    }
}
