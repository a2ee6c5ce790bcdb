// Stand-in for logic_canvas's text: a string centred on x with its baseline at y (canvas pixels).
package com.toly1994.logic_canvas.core.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

public class ShapeText extends Shape {
    private String str = "";
    private float size = 12;
    private float x;
    private float y;

    public ShapeText str(String str) {
        this.str = str;
        return this;
    }

    public ShapeText size(float size) {
        this.size = size;
        return this;
    }

    public ShapeText p(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    @Override
    public ShapeText ss(int color) {
        super.ss(color);
        return this;
    }

    @Override
    public ShapeText fs(int color) {
        super.fs(color);
        return this;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.CENTER);
        if (fs != null) {
            fillPaint(paint);
            canvas.drawText(str, x, y, paint);
        }
        if (fs == null || fs != ss) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            paint.setColor(ss);
            canvas.drawText(str, x, y, paint);
        }
    }
}
