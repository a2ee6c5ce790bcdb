/*
 * Mutable holder for one end point of a smooth move, with latitude, longitude, bearing and time.
 * Its fields stay at 0 until they are set.
 */
package com.prirolix.mapoper.Bean;

/**
 * @Description：平滑移动的一个端点（经纬度、方位、时间）
 */
public class MapLatLng {
    private double latitude;
    private double longitude;
    /**
     * Kept as a float separately from the coordinates; nothing here relates it to them.
     */
    private float position;  //方位
    private long time;       //时间 毫秒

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

    public float getPosition() {
        return position;
    }

    public void setPosition(float position) {
        this.position = position;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
