// Stand-in for logic_canvas's shape base: stroke width, stroke/fill colours, origin and rotation,
// set by chained calls and drawn by Painter on an android.graphics.Canvas.
package com.toly1994.logic_canvas.core.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.toly1994.logic_canvas.base.Pos;

public abstract class Shape {
    protected float b = 1;          // stroke width
    protected int ss = 0xff000000;  // stroke colour
    protected Integer fs;           // fill colour; null draws no fill
    protected Pos coo = new Pos(0, 0); // origin in canvas pixels
    protected float rot;            // rotation in degrees, clockwise

    public Shape b(float b) {
        this.b = b;
        return this;
    }

    public Shape ss(int color) {
        this.ss = color;
        return this;
    }

    public Shape fs(int color) {
        this.fs = color;
        return this;
    }

    public Shape coo(Pos coo) {
        this.coo = coo;
        return this;
    }

    public Shape rot(float rot) {
        this.rot = rot;
        return this;
    }

    /** Draws the fill (if set) and then the stroke. */
    public abstract void draw(Canvas canvas, Paint paint);

    protected void fillPaint(Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fs);
    }

    protected void strokePaint(Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(b);
        paint.setColor(ss);
    }
}
