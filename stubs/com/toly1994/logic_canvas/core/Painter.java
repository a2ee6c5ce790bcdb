// Stand-in for logic_canvas's painter: draws shapes on the canvas it was handed.
package com.toly1994.logic_canvas.core;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.toly1994.logic_canvas.core.shape.Shape;
import com.toly1994.logic_canvas.core.shape.ShapeText;

public class Painter {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Canvas canvas;

    void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public void draw(Shape shape) {
        shape.draw(canvas, paint);
    }

    public void drawText(ShapeText text) {
        text.draw(canvas, paint);
    }
}
