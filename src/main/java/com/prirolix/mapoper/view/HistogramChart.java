/*
 * Draws one bar per satellite from a private copy of the list. Each bar's height is proportional
 * to its signal value and capped so the value label fits above it, and all bars stand on a base
 * line at the bottom. setData replaces the copy. Only when setRefresh(true) was called first does
 * it rebuild the external number row, with each label one bar slot wide, and then it clears the
 * flag. onMeasure widens the view to the same slot width per bar. setData itself requests no
 * layout or redraw.
 */
package com.prirolix.mapoper.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirolix.mapoper.Bean.SatelliteSignalBean;
import com.prirolix.mapoper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 卫星信号柱状图：每颗卫星一根柱，高度为信号值乘以 scale，柱顶写信号值。
 * The view is as wide as its bars need, so it can sit in a HorizontalScrollView; the satellite
 * numbers go into a separate row of TextViews below it.
 */
public class HistogramChart extends View {
    private int lineColor;   //底线颜色
    private int rectColor;   //柱颜色
    private float rectWidth; //柱宽
    private float scale;     //每单位信号值的高度
    private int textColor;
    private float textSize;
    private final List<SatelliteSignalBean> data = new ArrayList<>();
    /**
     * Stays true until a setData call with a non-null textLl uses it; a call with a null row
     * leaves it set.
     */
    private boolean isRefresh = false;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HistogramChart(Context context) {
        this(context, null);
    }

    public HistogramChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HistogramChart);
        lineColor = a.getColor(R.styleable.HistogramChart_histogram_lineColor, Color.GRAY);
        rectColor = a.getColor(R.styleable.HistogramChart_histogram_rectColor, getResources().getColor(R.color.ddp_main_color));
        rectWidth = a.getDimension(R.styleable.HistogramChart_histogram_rectWidth, getResources().getDimension(R.dimen.histogram_width));
        // The defaults are pixel values built from density: 2 dp of height per signal unit and 10
        // dp text.
        scale = a.getFloat(R.styleable.HistogramChart_histogram_scale, 2 * density);
        textColor = a.getColor(R.styleable.HistogramChart_histogram_textColor, Color.WHITE);
        textSize = a.getDimension(R.styleable.HistogramChart_histogram_textSize, 10 * density);
        a.recycle();
    }

    /**
     * 下一次 setData 重建卫星编号行
     */
    public void setRefresh(boolean refresh) {
        isRefresh = refresh;
    }

    /**
     * @param list      卫星信号
     * @param textLl    卫星编号行，每根柱下一个编号
     * @param wholeLl   编号行的外层，有数据时可见
     */
    public void setData(List<SatelliteSignalBean> list, LinearLayout textLl, LinearLayout wholeLl) {
        // Copies the entries so that later adds or removes in the caller's list do not change what
        // is drawn; a null list counts as empty.
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        if (isRefresh && textLl != null) {
            textLl.removeAllViews();
            for (SatelliteSignalBean bean : data) {
                TextView tv = new TextView(getContext());
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(textColor);
                tv.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSize);
                tv.setText(String.valueOf(bean.getNumber()));
                // Each label is 2 × rectWidth wide, the same slot step used in onMeasure and
                // onDraw, so the labels line up under the bars.
                textLl.addView(tv, new LinearLayout.LayoutParams((int) (rectWidth * 2), LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            isRefresh = false;
        }
        if (wholeLl != null) {
            wholeLl.setVisibility(data.isEmpty() ? GONE : VISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //每根柱占两倍柱宽（柱 + 间隔）
        int need = (int) (data.size() * rectWidth * 2);
        // Keeps the width from super but never less than the bars need, so 12 satellites with
        // rectWidth 8 px need at least 192 px.
        setMeasuredDimension(Math.max(getMeasuredWidth(), need), getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Moved up one pixel so that the base line lies inside the view.
        float bottom = getHeight() - 1;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        for (int i = 0; i < data.size(); i++) {
            SatelliteSignalBean bean = data.get(i);
            // The bar is centred in its 2 × rectWidth slot by a half-width margin, so with
            // rectWidth 8 the bar for i = 2 spans 36 to 44.
            float left = i * rectWidth * 2 + rectWidth / 2;
            //柱高不超过可绘制高度（留出柱顶文字）
            float h = Math.min(Math.max(0, bean.getRssi()) * scale, bottom - textSize - 2);
            paint.setColor(rectColor);
            canvas.drawRect(left, bottom - h, left + rectWidth, bottom, paint);
            paint.setColor(textColor);
            // The label shows the raw rssi, even a negative one, centred over the bar with its
            // baseline 2 px above the bar top.
            canvas.drawText(String.valueOf(bean.getRssi()), left + rectWidth / 2, bottom - h - 2, paint);
        }
        paint.setColor(lineColor);
        // drawLine uses the stroke width whatever the style is, so the base line is 2 px thick; it
        // is drawn last, over the bottoms of the bars.
        paint.setStrokeWidth(2);
        canvas.drawLine(0, bottom, getWidth(), bottom, paint);
    }
}
