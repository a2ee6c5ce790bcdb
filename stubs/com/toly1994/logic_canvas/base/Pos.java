// Stand-in for logic_canvas's point: a mutable float x/y pair.
package com.toly1994.logic_canvas.base;

public class Pos {
    public float x;
    public float y;

    public Pos(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** A new point at the given coordinates; this one is left unchanged. */
    public Pos clone(float x, float y) {
        return new Pos(x, y);
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
