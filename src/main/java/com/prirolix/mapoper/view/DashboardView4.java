/*
 * Draws a speed gauge centred in the view: a full background arc, then a main-colour arc whose
 * sweep is the velocity's share of MAX_SPEED, then the number with its unit below it. The setters
 * only store a value and call postInvalidate, which may be called from a non-UI thread. All
 * geometry is recomputed from the current size on every onDraw.
 */
package com.prirolix.mapoper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.prirolix.mapoper.R;
import com.prirolix.mapoper.utils.BigDecimalManager;

/**
 * 速度仪表：240度圆弧，按当前速度填充，中间显示数值和单位（km/h 或 mph）。
 * The velocity is given in km/h; with setKm(false) it is shown converted to mph.
 */
public class DashboardView4 extends View {
    private int MAX_SPEED = 180;//表盘最大值 km/h
    /**
     * Canvas angles run clockwise from three o'clock, so 150 plus a 240-degree sweep ends at 30
     * and leaves a 120-degree gap centred at the bottom.
     */
    private int startAngle = 150;//起始角度
    private int sweepAngle = 240;//扫过角度
    private int velocity = 0;//当前速度 km/h
    private boolean isKm = true;
    private Paint arcPaint;
    private Paint textPaint;
    private RectF arcRect = new RectF();

    public DashboardView4(Context context) {
        super(context);
        init();
    }

    public DashboardView4(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setKm(boolean km) {
        isKm = km;
        postInvalidate();
    }

    public void setVelocity(int velocity) {
        this.velocity = velocity;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) return;
        float arcWidth = size / 12;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke is centred on the arc's path, so the radius is pulled in by one stroke width:
        // a 240 px square gives arcWidth 20 and r 100, and the stroke's outer edge at 110 stays 10
        // px inside the view.
        float r = size / 2 - arcWidth;
        arcRect.set(cx - r, cy - r, cx + r, cy + r);
        arcPaint.setStrokeWidth(arcWidth);

        //背景弧
        arcPaint.setColor(getResources().getColor(R.color.ddp_main_color_55));
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, arcPaint);

        //速度弧，超过最大值按满格
        float ratio = Math.max(0, Math.min(1f, (float) velocity / MAX_SPEED));
        arcPaint.setColor(getResources().getColor(R.color.ddp_main_color));
        canvas.drawArc(arcRect, startAngle, sweepAngle * ratio, false, arcPaint);

        // In mph the text is velocity times 0.6213712, rounded half-up to a whole number, so 100
        // km/h shows 62.
        String value = isKm ? String.valueOf(velocity)
                : BigDecimalManager.multiplicationDoubleToStr(0.6213712, velocity, 0);
        // Text sizes follow the radius: the number is r/2 tall with its baseline r/6 below centre,
        // and the unit is r/4 tall at r/2 below centre.
        textPaint.setTextSize(r / 2);
        canvas.drawText(value, cx, cy + r / 6, textPaint);
        textPaint.setTextSize(r / 4);
        canvas.drawText(isKm ? "km/h" : "mph", cx, cy + r / 2, textPaint);
    }
}
