/*
 * Plain holder with no logic. carNum and the car array are set separately, so nothing here keeps
 * carNum equal to car.length, and car stays null until it is set.
 */
package com.selnelor.cameralib.device.bean.adas;

/**
 * Forward-collision result: the warning state (0 none, else a collision warning is on) and the cars
 * found in the frame, each with its box and distance in metres.
 */
public class FcwInfo {

    private int state;

    private int carNum;
    private Car[] car;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getCarNum() {
        return carNum;
    }

    public void setCarNum(int carNum) {
        this.carNum = carNum;
    }

    public Car[] getCar() {
        return car;
    }

    public void setCar(Car[] car) {
        this.car = car;
    }

    /**
     * Static nested type holding one detected car's box as a RectInt, which is null until set, and
     * its distance as a float.
     */
    public static class Car {
        private RectInt carRect;
        private float dis;

        public RectInt getCarRect() {
            return carRect;
        }

        public void setCarRect(RectInt carRect) {
            this.carRect = carRect;
        }

        public float getDis() {
            return dis;
        }

        public void setDis(float dis) {
            this.dis = dis;
        }
    }
}
