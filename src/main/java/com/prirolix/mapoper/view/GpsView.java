/*
 * Draws a GPS track as a small circular badge: a filled grey disc, a partial ring, a "GPS" label,
 * the track as a polyline, and a two-tone marker dot on one track point. setValue copies the raw
 * points. Before drawing, calculationList moves the points so their bounding-box centre sits at
 * the origin, then scales them to fit inside 80% of the circle radius. onSizeChanged sets radius
 * and circleCenter, which the scaling and drawing depend on. onDraw recomputes the scaled points
 * on every frame, and the polyline and marker are both placed relative to circleCenter.
 */
package com.prirolix.mapoper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.toly1994.logic_canvas.base.Pos;
import com.toly1994.logic_canvas.core.Painter;
import com.toly1994.logic_canvas.core.PainterEnum;
import com.toly1994.logic_canvas.core.shape.ShapeArc;
import com.toly1994.logic_canvas.core.shape.ShapeLine;
import com.toly1994.logic_canvas.core.shape.ShapeText;
import com.prirolix.mapoper.R;
import com.prirolix.mapoper.utils.BigDecimalManager;

/**
 * gps显示
 */
public class GpsView extends View {
    private String TAG = GpsView.class.getSimpleName();

    private Context mContext;
    private Painter painter;

    // 原始gps路径点
    private Pos[] mPosList;
    // 缩放后的点
    private Pos[] mScalePosList;
    /**
     * Index into mScalePosList of the point that gets the marker dot; setValue sets it to the last
     * point.
     */
    private int currentPos = 0;

    private int viewWidth = 0;
    private int viewHight = 0;

    private float radius;//圆半径
    private float circleWidth = 2f;//圆宽度
    private float padding = 20f;//填充区域宽度
    private Pos circleCenter;//圆心坐标
    private ShapeLine shapeLine;

    /**
     * 180 degrees puts the start point at the leftmost edge of the circle.
     */
    private double angleStartOffset = 180d;//圆上开始点的角度
    private Pos startPos;//圆上的开始点：

    private int altitudeTextSize = 30;//文字大小

    // gps路径中心点,平移到圆心
    private Pos gpsPathCenter;
    private float gpsPathOffsetX = 0;
    private float gpsPathOffsetY = 0;
    // 缩放比例
    private double scale = 1;
    // 最偏的点
    private Pos pos11;
    /**
     * Holds the furthest point found by zoom, with its y value negated.
     */
    private Pos endPos;


    public GpsView(Context context) {
        super(context);
        init(context);
    }

    public GpsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        this.painter = PainterEnum.INSTANCE.getInstance(canvas);

        /**
         * GPS艺术图
         */

        this.painter.draw(new ShapeArc(1).r(radius + padding)
                .ang(360).b(circleWidth).ss(getResources().getColor(R.color.bg_grey))
                .coo(circleCenter).rot(0f)
                .fs(getResources().getColor(R.color.bg_grey)));

        // A ring of 300 of the 360 degrees inside the background disc, rotated by 304.
        this.painter.draw(new ShapeArc(1).r(radius).ang(300)
                .b(circleWidth).ss(getResources().getColor(R.color.transparent_grey))
                .coo(circleCenter).rot(304f));

        ShapeText shapeText = new ShapeText();
        // Placed horizontally at the circle centre and vertically one text height plus padding
        // from the top of the view.
        this.painter.drawText(
                shapeText.str("GPS").size(altitudeTextSize)
                        .ss(Color.WHITE).fs(Color.WHITE)
                        .p(circleCenter.x, altitudeTextSize + padding));

        // Without points only the badge and label are drawn.
        if (mPosList == null) return;

        // 重新计算绘制点
        calculationList();

        // Stays null when fewer than two points were set, since calculationList then returns
        // early.
        if (mScalePosList == null) return;

        // 绘制gps轨迹
        this.painter.draw(shapeLine.ps(mScalePosList).b(4f)
                .ss(getResources().getColor(R.color.ddp_main_color)).coo(circleCenter));

        //绘制跑马灯点
        float scaleX = circleCenter.x + mScalePosList[currentPos].x;
        // Path y is subtracted from the centre, so larger path y values land higher on screen,
        // because canvas y grows downward.
        float scaleY = -(mScalePosList[currentPos].y - circleCenter.y);

        this.painter.draw(new ShapeArc(1).r(16)
                .ang(360)
                .b(4f)
                .ss(getResources().getColor(R.color.ddp_main_color))
                .coo(new Pos(scaleX, scaleY)).rot(0f)
                .fs(getResources().getColor(R.color.ddp_main_color)));

        this.painter.draw(new ShapeArc(1).r(8)
                .ang(360)
                .b(4f)
                .ss(Color.RED)
                .coo(new Pos(scaleX, scaleY)).rot(0f)
                .fs(Color.RED));

    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHight = h;

        // w / 2 is integer division, so w = 401 with padding 20 gives radius 180.
        radius = (int) (w / 2 - padding); // 圆半径

        circleCenter.x = (w / 2);
        circleCenter.y = (viewHight / 2);

        // A quarter of the radius: 180 gives a text size of 45.
        altitudeTextSize = (int) BigDecimalManager.divisionDouble(radius, 4d, 5);

        // The circle geometry has just changed, so the start point and the scaled track must
        // follow it.
        startPos = getStartPos();
        calculationList();
    }

    private void init(Context context) {
        mContext = context;
        circleCenter = new Pos(0, 0);
        shapeLine = new ShapeLine();

        circleWidth = getResources().getDimension(R.dimen.circle_width);
        padding = getResources().getDimension(R.dimen.padding);
    }

    /**
     * 设置gps路径点,跑马灯点定位到最后一个点
     */
    public void setValue(Pos[] posList) {
        if (posList == null || posList.length < 1) {
            return;
        }
        Log.d(TAG, "posList.length " + posList.length);

        // The marker starts on the newest point.
        currentPos = posList.length - 1;
        mPosList = new Pos[posList.length];
        // Each point is copied, so later changes to the caller's array don't move the drawn track.
        for (int i = 0; i < posList.length; i++) {
            mPosList[i] = new Pos(posList[i].x, posList[i].y);
        }
        // 重新计算绘制点
        calculationList();

        requestLayout();
        postInvalidate();
    }

    /**
     * Only an index past the end is clamped to the last point. mPosList must already be set by
     * setValue.
     */
    public void setCurrentPos(int currentPos) {
        this.currentPos = currentPos;
        if (currentPos >= mPosList.length) {
            this.currentPos = mPosList.length - 1;
        }

        requestLayout();
        postInvalidate();
    }

    /**
     * 重新计算绘制点
     */
    private void calculationList() {
        if (mPosList == null) return;
        if (mPosList.length < 2) return;

        // 平移到圆心
        moveToCenter();
        // 缩放,使符合圆圈
        zoom();
    }

    /**
     * 移动到中心点处
     */
    private void moveToCenter() {
        // Shifts every point by minus the bounding-box centre. Example: x values 0 and 10 have
        // centre 5, so they become -5 and 5.
        Pos[] posList = mPosList;

        gpsPathCenter = getCenterOfGravityPoint1(posList);

        Log.d(TAG, "gps路径中心点 " + gpsPathCenter + "圆心 0,0");


        //路径中心点偏移
        gpsPathOffsetX = (float) BigDecimalManager.subtractionDouble(0, gpsPathCenter.x, 5);
        gpsPathOffsetY = (float) BigDecimalManager.subtractionDouble(0, gpsPathCenter.y, 5);

        mScalePosList = new Pos[posList.length];
        for (int i = 0; i < mScalePosList.length; i++) {
            mScalePosList[i] = new Pos(posList[i].x + gpsPathOffsetX, posList[i].y + gpsPathOffsetY);
        }
    }

    /**
     * 缩放艺术绘制,使符合圆圈
     */
    private void zoom() {
        //gps轨迹绘制区 的区域半径(.8预留边)
        float scanRadius = (float) (BigDecimalManager.multiplicationDouble(radius, 0.8f, 5) - circleWidth);

        // 计算gps点离 路径中心点最大点
        float maxDistance = 0;
        pos11 = new Pos(0, 0);

        Pos[] posList = mPosList;
        for (Pos pos : posList) {
            // Distance is measured per axis against the bounding-box centre, and the larger axis
            // counts. That value is the half-extent of the bounding box on its wider axis.
            float cx = (float) Math.abs(BigDecimalManager.subtractionDouble(gpsPathCenter.x, pos.x, 5));
            float cy = (float) Math.abs(BigDecimalManager.subtractionDouble(gpsPathCenter.y, pos.y, 5));

            float distance = Math.max(cx, cy);
            if (distance > maxDistance) {
                maxDistance = distance;
                pos11.x = pos.x;
                pos11.y = -pos.y;

                Log.d(TAG, "最偏的点:" + pos11 + " 路径中心点:" + gpsPathCenter);
            }
        }

        // scale
        double scanRadiusD = scanRadius;
        double maxDistanceD = maxDistance;
        // If all points coincide, maxDistance stays 0. Any exception from the division leaves
        // scale at its previous value.
        try {
            scale = BigDecimalManager.divisionDouble(scanRadiusD, maxDistanceD, 5);
        } catch (Exception e) {
        }
        // 比例小于1时再乘以0.8
        if (scale < 1) {
            scale = BigDecimalManager.multiplicationDouble(scale, 0.8f, 5);
        }

        // Scales the points that moveToCenter already translated, so the points sit around the
        // origin.
        for (int i = 0; i < mScalePosList.length; i++) {
            mScalePosList[i].x = (float) BigDecimalManager.multiplicationDouble(mScalePosList[i].x, scale, 5);
            mScalePosList[i].y = (float) BigDecimalManager.multiplicationDouble(mScalePosList[i].y, scale, 5);
        }

        Log.d(TAG, "缩放比例:" + scale + " radius:" + radius + " beyondDistance:" + maxDistance + " pos11 " + pos11);
    }

    /**
     * 求路径外框的中心点
     */
    public static Pos getCenterOfGravityPoint1(Pos[] arrylist) {
        float submin_x = arrylist[0].x;
        float submax_x = arrylist[0].x;

        float submin_y = arrylist[0].y;
        float submax_y = arrylist[0].y;
        for (int i = 1; i < arrylist.length; i++) {
            if (arrylist[i].x > submax_x)
                submax_x = arrylist[i].x;
            if (arrylist[i].x < submin_x)
                submin_x = arrylist[i].x;
            if (arrylist[i].y > submax_y)
                submax_y = arrylist[i].y;
            if (arrylist[i].y < submin_y)
                submin_y = arrylist[i].y;
        }

        float x = (float) BigDecimalManager.divisionDouble(submax_x + submin_x, 2, 5);
        float y = (float) BigDecimalManager.divisionDouble(submax_y + submin_y, 2, 5);

        return new Pos(x, y);
    }

    /**
     * 获取圆上点
     */
    private Pos getStartPos() {
        // With 180 degrees, cos is -1 and sin is 0, so the point lies half a ring width inside the
        // circle's left edge, level with the centre.
        float x = (float) (circleCenter.x + (radius - circleWidth / 2) * Math.cos(Math.toRadians(angleStartOffset)));
        float y = (float) (circleCenter.y + (radius - circleWidth / 2) * Math.sin(Math.toRadians(angleStartOffset)));

        // The same Pos object is reused on each call, so the reference to startPos stays the same.
        if (startPos == null) {
            startPos = new Pos(x, -y);
        }
        startPos.x = x;
        startPos.y = -y;
        return startPos;
    }
}
