/*
 * Plain mutable box with integer coordinates and no checks, so a width or height of zero or below
 * is kept as given.
 */
package com.selnelor.cameralib.device.bean.adas;

/**
 * Integer box of a detection: top-left corner (x, y), width w and height h.
 */
public class RectInt {
    private int x;
    private int y;
    private int w;
    private int h;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    @Override
    public String toString() {
        // Prints all four values for logs, for example RectInt{x=10, y=20, w=30, h=40}.
        return "RectInt{x=" + x + ", y=" + y + ", w=" + w + ", h=" + h + '}';
    }
}
