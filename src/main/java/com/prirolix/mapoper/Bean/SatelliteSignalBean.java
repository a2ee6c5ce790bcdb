/*
 * Plain mutable holder for one satellite's signal reading: its index, its strength and the total
 * satellite count, each an int that stays zero until its setter is called.
 */
package com.prirolix.mapoper.Bean;

/**
 * @Description：GPS信号（强度）
 */
public class SatelliteSignalBean {
    private int number;   //当前卫星序号
    private int rssi;     //卫星强度
    private int totalSateCount;  //卫星总数

    public int getTotalSateCount() {
        return totalSateCount;
    }

    public void setTotalSateCount(int totalSateCount) {
        this.totalSateCount = totalSateCount;
    }

    public int getNumber() {
        return number;
    }

    public int getRssi() {
        return rssi;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
