/*
 * Mutable holder for one GPS fix reported by a device, with position, motion, satellite count and
 * the three accelerometer axes. It has no constructor, so every field keeps Java's default until
 * its setter is called: 0 for numbers and null for speedUnit. It does no checking or conversion,
 * so the values read back are exactly the ones set.
 */
package com.prirolix.mapoper.Bean;

/**
 * @Description：设备上报的一个GPS点（时间、经纬度、速度、方位、海拔、卫星数、加速度）
 */
public class DevGpsBean {
    private long time;          //时间 毫秒，解析失败为 -1
    private double latitude;    //纬度
    private double longitude;   //经度
    private float speed;        //速度
    /**
     * speed is only meaningful together with this unit string.
     */
    private String speedUnit;   //速度单位 km/h
    private float position;     //方位
    private float altitude;     //海拔
    private int satellites;     //卫星个数
    /**
     * The three axes are stored separately as doubles and are not combined here.
     */
    private double gsensorX;    //加速X轴
    private double gsensorY;    //加速Y轴
    private double gsensorZ;    //加速Z轴

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public String getSpeedUnit() {
        return speedUnit;
    }

    public void setSpeedUnit(String speedUnit) {
        this.speedUnit = speedUnit;
    }

    public float getPosition() {
        return position;
    }

    public void setPosition(float position) {
        this.position = position;
    }

    public float getAltitude() {
        return altitude;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public int getSatellites() {
        return satellites;
    }

    public void setSatellites(int satellites) {
        this.satellites = satellites;
    }

    public double getGsensorX() {
        return gsensorX;
    }

    public void setGsensorX(double gsensorX) {
        this.gsensorX = gsensorX;
    }

    public double getGsensorY() {
        return gsensorY;
    }

    public void setGsensorY(double gsensorY) {
        this.gsensorY = gsensorY;
    }

    public double getGsensorZ() {
        return gsensorZ;
    }

    public void setGsensorZ(double gsensorZ) {
        this.gsensorZ = gsensorZ;
    }
}
