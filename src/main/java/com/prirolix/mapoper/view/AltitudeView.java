/*
 * Draws an altitude gauge: a grey disc, a white arc, a title, the current altitude in the middle,
 * and a polyline of samples that starts at the left edge of the circle and ends where the last
 * sample's height meets the circle's right side, with a marker on the selected sample. setValue
 * copies the samples and selects the last one, and onSizeChanged fixes the radius, centre, text
 * sizes and start point. onDraw re-runs calculationList on every frame to rebuild the screen
 * points before drawing them. calculationList reads startPos, so onSizeChanged must run before any
 * draw that has samples.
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

public class AltitudeView extends View {
    private String TAG = "AltitudeView";
    private int viewWidth = 0;//布局的总宽度
    private int viewHight = 0;//布局的总高度
    private Context mContext;

    private Painter painter;
    private float circleWidth = 2.0f;//外圆宽度
    private Pos circleCenter;//圆心点
    /**
     * At 180 degrees cos is -1 and sin is about 0, so the start point is the leftmost point of the
     * circle.
     */
    private double angleStartOffset = 180;//圆弧开始的角度

    private float radius;
    private ShapeArc bgShapeArc;
    private ShapeArc outerCircleShapeArc;
    private ShapeArc currentPosShapeArc1, currentPosShapeArc2;
    private int altitudeTextSize = 40;//标题文字大小
    private int valueTextSize = 0;//数值文字大小
    private float padding = 20;
    private Pos startPos;
    private Pos endPos;
    /**
     * Copies of the samples given to setValue; onDraw prints the y of the entry at currentPos.
     */
    private Pos[] mPosList;
    /**
     * Screen points that calculationList derives from the samples; both the line and the
     * current-sample marker are drawn from this array.
     */
    private Pos[] mScalePosList;
    private ShapeLine shapeLine;

    /**
     * Index into both point arrays; setValue resets it to the last sample.
     */
    private int currentPos = 0;//当前位置
    /**
     * Factor applied to y only; 1 means the altitude spread fits the circle without shrinking.
     */
    private double scale = 1;//所有点缩放比例
    private float gpsPathOffsetX = 0f;//相对移动偏移量
    private float gpsPathOffsetY = 0f;
    private Pos gpsPathCenter;//轨迹中心点
    private Pos pos11;

    public AltitudeView(Context context) {
        super(context);
        init(context);
    }

    public AltitudeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d(TAG, "onDraw");
        painter = PainterEnum.INSTANCE.getInstance(canvas);
        //外圆圈就是增加的外圆形状
        painter.draw(bgShapeArc
                .r(radius + padding)//半径
                .ang(360)//范围
                .b(circleWidth) //曲线的宽度
                .ss(getResources().getColor(R.color.bg_grey))//边线颜色
                .coo(circleCenter)
                .rot(0f)
                .fs(getResources().getColor(R.color.bg_grey)));
        painter.draw(outerCircleShapeArc
                .r(radius)
                .ang(300)
                .b(circleWidth)
                .ss(Color.WHITE)
                .coo(circleCenter)
                .rot(300));
        String altitudeStr = getResources().getString(R.string.altitude);
        ShapeText text = new ShapeText();
        painter.drawText(text.str(altitudeStr)//文本
                .size(altitudeTextSize)//大小
                .ss(Color.WHITE)//边线颜色
                .fs(Color.WHITE)//填充颜色
                .p(circleCenter.x, altitudeTextSize + padding)//文本位置

        );
        // Nothing past the title is drawn until setValue has supplied samples.
        if (null == mPosList) return;
        painter.drawText(text.str("" + mPosList[currentPos].y)
                .size(valueTextSize)
                .ss(0x99FFFFFF)
                .fs(0x99FFFFFF)
                .p(circleCenter.x, circleCenter.y + valueTextSize / 2));
        // The layout is rebuilt on every draw from the current radius and startPos.
        calculationList();
        Log.d(TAG, "mPosList " + mPosList.length);
        painter.draw(shapeLine
                .ps(mScalePosList)
                .b(2f)
                .ss(getResources().getColor(R.color.ddp_main_color)));

        // The marker is two concentric filled circles, a radius-16 one in the main colour under a
        // radius-8 red dot, placed at the current screen point with its y negated.
        painter.draw(currentPosShapeArc1
                .r(16f)
                .ang(360)
                .b(4f)
                .ss(getResources().getColor(R.color.ddp_main_color))
                .coo(mScalePosList[currentPos].clone(mScalePosList[currentPos].x, -mScalePosList[currentPos].y))
                .rot(0)
                .fs(getResources().getColor(R.color.ddp_main_color)));
        painter.draw(currentPosShapeArc2
                .r(8f)
                .ang(360)
                .b(4f)
                .ss(Color.RED)
                .coo(mScalePosList[currentPos].clone(mScalePosList[currentPos].x, -mScalePosList[currentPos].y))
                .rot(0)
                .fs(Color.RED));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "onSizeChanged w " + w + " oldw " + oldw);
        viewWidth = w;
        viewHight = h;
        // w / 2 is integer division before padding is subtracted, and the result is truncated; w =
        // 401 with padding 20 gives 200 - 20 = 180.
        radius = (int) (w / 2 - padding);
        circleCenter.x = w / 2;
        circleCenter.y = viewHight / 2;
        // Both text sizes follow the radius: radius 180 gives a title size of 60 and a value size
        // of 90.
        altitudeTextSize = (int) (BigDecimalManager.divisionDouble(radius, 3d, 5));
        valueTextSize = (int) (BigDecimalManager.divisionDouble(radius, 2d, 5));
        // startPos must be set here before calculationList, which reads it.
        startPos = getStartPos();
        calculationList();
    }

    private void init(Context context) {
        mContext = context;
        circleCenter = new Pos(0, 0);
        shapeLine = new ShapeLine();
        // Stroke width and padding come from dimension resources, replacing the field defaults.
        circleWidth = getResources().getDimension(R.dimen.circle_width);
        padding = getResources().getDimension(R.dimen.padding);
        bgShapeArc = new ShapeArc(1);
        outerCircleShapeArc = new ShapeArc(1);
        currentPosShapeArc1 = new ShapeArc(1);
        currentPosShapeArc2 = new ShapeArc(1);
    }

    /**
     * @param list 海拔点列表，y 为海拔值
     */
    public void setValue(Pos[] list) {
        if (null == list || list.length < 1) {
            Log.e(TAG, "setValue null");
            return;
        }
        // A new series always selects its last sample.
        currentPos = list.length - 1;
        Log.d(TAG, "setValue posList.length " + list.length);
        // Two separate sets of Pos objects are made, so changes to the screen points leave the
        // altitudes that onDraw prints untouched.
        mPosList = new Pos[list.length];
        mScalePosList = new Pos[mPosList.length];
        for (int i = 0; i < list.length; i++) {
            mPosList[i] = new Pos(list[i].x, list[i].y);
            mScalePosList[i] = new Pos(list[i].x, list[i].y);
        }
        Log.d(TAG, "setValue mPosList.length " + mPosList.length);
        // requestLayout and postInvalidate schedule a new layout and a redraw, and postInvalidate
        // also works from a non-UI thread.
        requestLayout();
        postInvalidate();
    }

    public void changeSize() {
        requestLayout();
        postInvalidate();
    }

    public void setCurrentPos(int pos) {
        Log.d(TAG, " setCurrentPos " + pos);
        currentPos = pos;
        requestLayout();
        postInvalidate();

    }

    private void calculationList() {
        // The x step below divides by length - 1, so a series of fewer than two samples is not
        // laid out.
        if (mPosList == null || mPosList.length < 2) return;
        // rY ends as the largest absolute altitude difference from the first sample.
        float rY = -1f;
        for (int i = 1; i < mPosList.length; i++) {
            float y = Math.abs(mPosList[0].y - mPosList[i].y);
            if (rY < y) {
                rY = y;
            }
        }
        // The allowed spread is 90% of the radius inside the stroke: radius 200 and circleWidth 2
        // give maxY = 198 * 0.9 = 178.2.
        float maxY = (float) BigDecimalManager.multiplicationDouble(radius - circleWidth, 0.9f, 5);
        scale = 1;
        // Points are shrunk only when the spread exceeds maxY, and then by a further 0.8: rY = 500
        // with maxY = 178.2 gives 0.3564 * 0.8 = 0.28512.
        if (rY > maxY) {
            scale = BigDecimalManager.divisionDouble(maxY, rY, 5);
            scale = BigDecimalManager.multiplicationDouble(scale, 0.8f, 5);
        }
        //缩放到中心
        if (scale != 1) {
            moveToCenter();
            zoom();
        }
        Log.d(TAG, " 相对海拔 " + rY + " 最大值 " + maxY + " scale " + scale);

        // This first x step spans the diameter; it is replaced once the end point is known.
        float xOffset = (2f * radius) / (mScalePosList.length - 1);//增量
        // Together the two subtractions below move each y by startPos.y - y0, where y0 is the
        // first y: with y0 = 10 and startPos.y = -300, the first point becomes -300 and a point at
        // 15 becomes -295, so altitude differences are kept.
        float posOffsetY = 2f * mScalePosList[0].y;
        float dPosOffsetY = mScalePosList[0].y - posOffsetY;
        float posOffsetX = -startPos.y + dPosOffsetY;
        for (int i = 0; i < mScalePosList.length; i++) {
            mScalePosList[i].y -= posOffsetY;
            mScalePosList[i].y -= posOffsetX;
            // x is laid out evenly from the start point, and the incoming x values are discarded.
            if (0 == i) {
                mScalePosList[0].x = startPos.x;
            } else {
                mScalePosList[i].x = mScalePosList[i - 1].x + xOffset;
            }
        }
        Log.d(TAG, "xOffset " + xOffset + " posOffsetY " + posOffsetY + " startPos.x " + startPos.x + " startPos.y " + startPos.y + " mPosList[0].x " + mScalePosList[0].x + " mPosList[0].y " + mScalePosList[0].y + " mPosList[last].x " + mScalePosList[mScalePosList.length - 1].x + " mPosList[last].y " + mScalePosList[mScalePosList.length - 1].y);

        // getEndPos reads the last y shifted above, so it must come after the shift loop.
        getEndPos();

        // The final step spreads the points evenly from startPos.x to endPos.x, so the line ends
        // on the circle at the last sample's height.
        xOffset = (endPos.x - startPos.x) / (mScalePosList.length - 1);//增量

        for (int i = 0; i < mScalePosList.length; i++) {
            if (0 == i) {
                mScalePosList[0].x = startPos.x;
            } else {
                mScalePosList[i].x = mScalePosList[i - 1].x + xOffset;
            }
        }

        Log.d(TAG, " 圆心 X " + circleCenter.x + " 圆心 y " + circleCenter.y + " 结束点 x " + endPos.x + " 结束点 y " + endPos.y + " X 偏移 " + xOffset);
    }

    /**
     * 将点列平移到以原点为中心
     */
    private void moveToCenter() {
        // The offsets are the negated bounding-box centre, so the new points are centred on the
        // origin: altitudes from 100 to 300 give centre 200 and y values from -100 to 100.
        gpsPathCenter = getCenterOfGravityPoint1(mPosList);
        Log.d(TAG, "gps路径中心点 " + gpsPathCenter + "圆心 0,0");
        gpsPathOffsetX = (float) BigDecimalManager.subtractionDouble(0d, gpsPathCenter.x, 5);
        gpsPathOffsetY = (float) BigDecimalManager.subtractionDouble(0d, gpsPathCenter.y, 5);
        mScalePosList = new Pos[mPosList.length];
        for (int i = 0; i < mScalePosList.length; i++) {
            mScalePosList[i] = new Pos(mPosList[i].x + gpsPathOffsetX, mPosList[i].y + gpsPathOffsetY);
        }
    }

    /**
     * 缩放
     */
    private void zoom() {
        // Only y is scaled, because calculationList overwrites every x afterwards.
        for (int i = 0; i < mScalePosList.length; i++) {
            mScalePosList[i].y = (float) BigDecimalManager.multiplicationDouble(mScalePosList[i].y, scale, 5);
        }
    }

    /**
     * 获取一组点阵外接矩形的中心点
     *
     * @param points 点阵
     * @return 中心点
     */
    public static Pos getCenterOfGravityPoint1(Pos[] points) {
        // x1 and y1 track the maxima and x2 and y2 the minima; points[0] is read first, so the
        // array must hold at least one point.
        float x1, x2, y1, y2;
        x1 = x2 = points[0].x;
        y1 = y2 = points[0].y;
        for (int i = 1; i < points.length; i++) {
            if (points[i].x > x1) {
                x1 = points[i].x;
            }
            if (points[i].x < x2) {
                x2 = points[i].x;
            }
            if (points[i].y > y1) {
                y1 = points[i].y;
            }
            if (points[i].y < y2) {
                y2 = points[i].y;
            }
        }

        // The centre is the midpoint of each range, not the mean of the points.
        float x = (float) BigDecimalManager.divisionDouble(x1 + x2, 2d, 5);
        float y = (float) BigDecimalManager.divisionDouble(y1 + y2, 2d, 5);
        return new Pos(x, y);
    }

    private Pos getStartPos() {
        // The point lies on the circle of radius radius - circleWidth / 2, the middle of the
        // stroke, at angleStartOffset.
        float x = (float) (circleCenter.x + Math.cos(Math.toRadians(angleStartOffset)) * (radius - circleWidth / 2f));
        float y = (float) (circleCenter.y + Math.sin(Math.toRadians(angleStartOffset)) * (radius - circleWidth / 2f));
        // y is stored negated, and the same object is reused on later calls.
        if (null == startPos) startPos = new Pos(x, -y);
        startPos.x = x;
        startPos.y = -y;
        return startPos;
    }

    /**
     * 由最后一个点的 y 值求其在圆弧上的结束点
     */
    private Pos getEndPos() {
        // The last screen y is negated back, then x = cx + sqrt(R^2 - (y - cy)^2) with R = radius
        // - circleWidth / 2 gives the right-hand point on the circle at that height: with R = 199
        // and y = cy, x = cx + 199. If |y - cy| exceeds R, the root is of a negative number and x
        // is NaN.
        double y = -mScalePosList[mScalePosList.length - 1].y;//直接用y值将对应的角度算出来，作为结束点的位置
        double x = +(Math.sqrt((radius - circleWidth / 2) * (radius - circleWidth / 2) - (y - circleCenter.y) * (y - circleCenter.y))) + circleCenter.x;
        endPos = new Pos((float) x, (float) y);
        return endPos;
    }
}
