// Stand-in for logic_canvas's painter singleton: one Painter, pointed at the canvas of each call.
package com.toly1994.logic_canvas.core;

import android.graphics.Canvas;

public enum PainterEnum {
    INSTANCE;

    private final Painter painter = new Painter();

    public Painter getInstance(Canvas canvas) {
        painter.setCanvas(canvas);
        return painter;
    }
}
