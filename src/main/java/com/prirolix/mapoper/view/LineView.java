/*
 * Draws a ring arc, an altitude label and a polyline of heights inside the ring, with a marker on
 * the sixth point. onSizeChanged derives the radius, the centre and a start point on the left of
 * the ring's middle line. calculationList then rewrites mPosList in place: it shifts every y so
 * that the first point sits at the start height, and it spaces x evenly up to the point where the
 * last height meets the ring's right half. onDraw reruns that calculation and paints. The stored y
 * values are negated.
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
import com.toly1994.logic_canvas.core.shape.Shape;
import com.toly1994.logic_canvas.core.shape.ShapeArc;
import com.toly1994.logic_canvas.core.shape.ShapeLine;
import com.toly1994.logic_canvas.core.shape.ShapeText;
import com.prirolix.mapoper.R;

public class LineView extends View {
    private String TAG = "LineView";
    private int viewWidth = 0;
    private int viewHight = 0;
    private Painter painter;
    private Context mContext;
    //圆的半径
    private int radius;
    //圆的宽度
    private float circleWidth = 15;
    //初始偏移角度
    private double angleStartOffset = 180;
    //文字大小
    private int altitudeTextSize = 30;
    //与顶部底部的边距
    private int padding = 20;
    //圆心
    private Pos circleCenter;
    //起始点
    private Pos startPos;
    //结束点
    private Pos endPos;
    /**
     * Holds raw heights until calculationList turns them into positions in place. The defaults set
     * in init are drawn until setValue replaces them.
     */
    private Pos[] mPosList;
    private ShapeLine shapeLine;

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LineView(Context context) {
        super(context);
        init(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        painter = PainterEnum.INSTANCE.getInstance(canvas);

        //画外环
        Shape shapeArc1 = new ShapeArc(1).r(radius).ang(300).b(circleWidth).ss(getResources().getColor(R.color.transparent_grey)).coo(circleCenter).rot(304);
        painter.draw(shapeArc1);
        //画高度文字
        String altitude = getResources().getString(R.string.altitude);
        ShapeText shapeRect = new ShapeText();
        painter.drawText(shapeRect.str(altitude).size(altitudeTextSize).ss(Color.WHITE).fs(Color.WHITE).p(circleCenter.x, altitudeTextSize + padding));
        //画路径
        calculationList();
        Log.d(TAG, "mPosList " + mPosList.length);
        // The line takes the points as stored, with negated y. The arcs below take coordinates in
        // the same form as circleCenter.
        painter.draw(shapeLine.ps(mPosList).b(2).ss(getResources().getColor(R.color.ddp_main_color)));

        // The marker is drawn at the sixth point, so it is only drawn when the list has at least six
        // entries. The y value is negated back because the stored y values are negated.
        if (mPosList.length > 5) {
        painter.draw(new ShapeArc(1).r(16).ang(360).b(4).ss(getResources().getColor(R.color.ddp_main_color)).coo(mPosList[5].clone(mPosList[5].x, -mPosList[5].y)).rot(0).fs(getResources().getColor(R.color.ddp_main_color)));
        painter.draw(new ShapeArc(1).r(8).ang(360).b(4).ss(Color.RED).coo(mPosList[5].clone(mPosList[5].x, -mPosList[5].y)).rot(0).fs(Color.RED));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHight = h;
        // Example: a view 400 wide gives radius 180 and centre x 200. The ring's middle line then
        // sits at 180 - 15/2 = 172.5.
        radius = w / 2 - padding;
        circleCenter.x = w / 2;
        circleCenter.y = viewHight / 2;
        // startPos must exist before calculationList runs, because that method returns early while
        // startPos is still null.
        startPos = getStartPos();
        calculationList();

    }

    private void init(Context context) {
        mContext = context;
        circleCenter = new Pos(0, 0);
        shapeLine = new ShapeLine();
        mPosList = new Pos[10];
        mPosList[0] = new Pos(0, 70.4f);
        mPosList[1] = new Pos(0, 63f);
        mPosList[2] = new Pos(0, 100f);
        mPosList[3] = new Pos(0, 100.99f);
        mPosList[4] = new Pos(0, 39f);
        mPosList[5] = new Pos(0, 80f);
        mPosList[6] = new Pos(0, 18f);
        mPosList[7] = new Pos(0, 35f);
        mPosList[8] = new Pos(0, 80f);
        mPosList[9] = new Pos(0, 0f);
    }

    /**
     * Copies each point into a new Pos, because calculationList overwrites x and y in place. A
     * null or empty array keeps the current list.
     */
    public void setValue(Pos[] pos) {
        if (pos == null || pos.length < 1) {
            return;
        }
        mPosList = new Pos[pos.length];
        for (int i = 0; i < pos.length; i++) {
            mPosList[i] = new Pos(pos[i].x, pos[i].y);
        }
        calculationList();
    }

    private void calculationList() {
        Log.d(TAG, "calculationList");
        // Fewer than two points would make the divisor length - 1 zero. A null startPos means no
        // size has been set yet.
        if (mPosList == null || mPosList.length < 2 || startPos == null) {
            return;
        }
        //计算路径 x 的偏移量
        float ox = radius * 2 / (mPosList.length - 1);
        //计算路径 y 的偏移量
        float oy = mPosList[0].y * 2;
        //移动路径，使mPosList[0].y = startPos.y
        float offset = -startPos.y + (mPosList[0].y - oy);
        // maxY only feeds the log line below.
        float maxY = mPosList[0].y;
        for (int i = 0; i < mPosList.length; i++) {
            if (mPosList[i].y > maxY) {
                maxY = mPosList[i].y;
            }
        }
        Log.d(TAG, "maxY " + (maxY - oy - offset));
        for (int i = 0; i < mPosList.length; i++) {
            // Because offset equals -startPos.y - y0, this works out to y - y0 + startPos.y, so
            // the first point lands on startPos.y. Example with height 400: y5 = 80 - 70.4 - 200 =
            // -190.4. A second call leaves y unchanged while startPos stays the same.
            mPosList[i].y = mPosList[i].y - oy - offset;
            if (i == 0) {
                mPosList[0].x = startPos.x;
            } else {
                mPosList[i].x = mPosList[i - 1].x + ox;
            }
        }
        Log.d(TAG, "xOffset " + ox + " posOffsetY " + oy + " startPos.x " + startPos.x + " startPos.y " + startPos.y + " mPosList[0].x " + mPosList[0].x
                + " mPosList[0].y " + mPosList[0].y + " mPosList[last].x " + mPosList[mPosList.length - 1].x + " mPosList[last].y " + mPosList[mPosList.length - 1].y);

            final Pos endPos = getEndPos();
            // Replaces the first spacing so that the last point ends at endPos.x. Example: (357.48
            // - 27.5) / 9 ≈ 36.66.
            ox = (endPos.x - startPos.x) / (mPosList.length - 1);
        for (int i = 0; i < mPosList.length; i++) {
            if (i == 0) {
                mPosList[0].x = startPos.x;
            } else {
                mPosList[i].x = mPosList[i - 1].x + ox;
            }

        }
        Log.d(TAG, " 圆心 X " + circleCenter.x + " 圆心 y " + circleCenter.y + " 结束点 x " + endPos.x + " 结束点 y " + endPos.y + " X 偏移 " + ox);
    }

    private Pos getStartPos() {
        // At 180 degrees the cosine is -1 and the sine is about 0. This puts the point on the left
        // of the ring's middle line, level with the centre. Example: x = 200 - 172.5 = 27.5.
        float x = (float) (circleCenter.x + (radius - circleWidth / 2) * Math.cos(Math.toRadians(angleStartOffset)));
        float y = (float) (circleCenter.y + (radius - circleWidth / 2) * Math.sin(Math.toRadians(angleStartOffset)));

        if (startPos == null) {
            // The same object is reused and updated, and y is stored negated like the path points.
            startPos = new Pos(x, -y);
        }
        startPos.x = x;
        startPos.y = -y;
        return startPos;
    }

    private Pos getEndPos() {
        // The height is taken from the last point with its sign flipped back. x lies on the right
        // half of the ring's middle line. If that height is outside the circle, x is the centre x.
        double y = -mPosList[mPosList.length - 1].y;
        //计算圆的 x
        double x = Math.sqrt(Math.max(0d, (radius - circleWidth / 2) * (radius - circleWidth / 2) - (y - circleCenter.y) * (y - circleCenter.y)));
        // Example: the last default point y = 0 is stored as -270.4, so y = 270.4 and dy = 70.4.
        // Then √(172.5² - 70.4²) ≈ 157.48, which gives x ≈ 357.48.
        x += circleCenter.x;
          endPos = new Pos((float) x, (float) y);
        return endPos;
    }

}
