/*
 * Draws a filled red circle centred in the content area inside the padding, with its diameter
 * equal to the smaller side of that area.
 */
package com.prirolix.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Red dot badge: a filled red circle as large as the view allows, centred. */
public class Cicle extends View {
    /**
     * Anti-aliasing keeps the circle edge smooth.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Cicle(Context context) {
        this(context, null);
    }

    public Cicle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Cicle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // A 40×30 content area gives radius 15, centred at (20, 15) plus the left and top padding.
        float radius = Math.min(w, h) / 2f;
        // When padding takes up the whole view, nothing is drawn.
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, radius, paint);
    }
}
