// Stand-in for logic_canvas's polyline: points in y-up coordinates around coo, so a point (x, y)
// lands at canvas (coo.x + x, coo.y - y).
package com.toly1994.logic_canvas.core.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.toly1994.logic_canvas.base.Pos;

public class ShapeLine extends Shape {
    private Pos[] ps;

    public ShapeLine ps(Pos[] ps) {
        this.ps = ps;
        return this;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (ps == null || ps.length < 2) return;
        Path path = new Path();
        path.moveTo(coo.x + ps[0].x, coo.y - ps[0].y);
        for (int i = 1; i < ps.length; i++) {
            path.lineTo(coo.x + ps[i].x, coo.y - ps[i].y);
        }
        strokePaint(paint);
        canvas.save();
        canvas.rotate(rot, coo.x, coo.y);
        canvas.drawPath(path, paint);
        canvas.restore();
    }
}
