// Stand-in for logic_canvas's arc: a circle arc of radius r around coo, starting at rot degrees
// (clockwise from 3 o'clock) and sweeping ang degrees; a fill colour fills the sector.
package com.toly1994.logic_canvas.core.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.toly1994.logic_canvas.base.Pos;

public class ShapeArc extends Shape {
    private final int id;
    private float r;
    private float ang = 360;

    public ShapeArc(int id) {
        this.id = id;
    }

    public ShapeArc r(float r) {
        this.r = r;
        return this;
    }

    public ShapeArc ang(float ang) {
        this.ang = ang;
        return this;
    }

    @Override
    public ShapeArc b(float b) {
        super.b(b);
        return this;
    }

    @Override
    public ShapeArc ss(int color) {
        super.ss(color);
        return this;
    }

    @Override
    public ShapeArc fs(int color) {
        super.fs(color);
        return this;
    }

    @Override
    public ShapeArc coo(Pos coo) {
        super.coo(coo);
        return this;
    }

    @Override
    public ShapeArc rot(float rot) {
        super.rot(rot);
        return this;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        RectF oval = new RectF(coo.x - r, coo.y - r, coo.x + r, coo.y + r);
        if (fs != null) {
            fillPaint(paint);
            canvas.drawArc(oval, rot, ang, true, paint);
        }
        strokePaint(paint);
        canvas.drawArc(oval, rot, ang, false, paint);
    }
}
