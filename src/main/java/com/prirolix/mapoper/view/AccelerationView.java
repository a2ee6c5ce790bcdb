/*
 * Draws a round acceleration gauge for DevGpsBean G-sensor readings using the logic_canvas
 * Painter. setValue(List) keeps the list and shows its last entry, setCurrentPos shows the entry
 * at an index, and both reduce a bean to the largest absolute value among its three axes.
 * onSizeChanged works out the radius, centre and text sizes from the view size, and onDraw uses
 * them to paint a grey background disc, a 280-degree white arc, a title, a coloured disc that
 * grows with the value, a grey inner disc, and the value with a "G" label. setCurrentPos needs
 * setValue(List) to have been called first, since beanList stays null until then.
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
import com.prirolix.mapoper.Bean.DevGpsBean;
import com.prirolix.mapoper.R;
import com.prirolix.mapoper.utils.BigDecimalManager;

import java.util.List;

public class AccelerationView extends View {

    private String TAG = "AccelerationView";
    private Painter painter;
    private ShapeArc bgShapeArc;
    private ShapeArc outerCircleShapeArc;
    private ShapeArc centerCircle;
    private ShapeArc centerCircleValue;
    private ShapeText shapeText;
    private ShapeLine shapeLine;
    private Context mContext;
    private int viewWidth = 0;
    private int viewHight = 0;
    private float circleWidth = 2;
    private Pos circleCenter;
    private float radius;
    private float padding = 20;
    /**
     * Read only by getStartPos; 180 degrees puts the start point on the left edge of the arc.
     */
    private double angleStartOffset = 180; // 将你的起始角度偏移
    private Pos startPos;
    private Pos endPos;
    private Pos[] mPosList;

    private int altitudeTextSize = 30;

    /**
     * Stays 0 until onSizeChanged sets it to half the radius.
     */
    private int valueTextSize = 0;
    //default value
    private double value;
    //default 中心圆的半径
    private float smallRadius = 40;
    private List<DevGpsBean> beanList;
    private int currentPos = 0; //当前轨迹位置

    public AccelerationView(Context context) {
        super(context);
        init(context);
    }

    public AccelerationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        painter = PainterEnum.INSTANCE.getInstance(canvas);

        // Painted first so every later shape sits on top of it.
        painter.draw(bgShapeArc.r(radius + padding)
                .ang(360)
                .b(circleWidth)
                .ss(getResources().getColor(R.color.bg_grey))
                .coo(circleCenter)
                .rot(0f)
                .fs(getResources().getColor(R.color.bg_grey)));

        // The 280-degree sweep leaves an 80-degree gap, and rot(310f) sets where the sweep begins.
        painter.draw(outerCircleShapeArc.r(radius)
                .ang(280)
                .b(circleWidth)
                .ss(getResources().getColor(R.color.write))
                .coo(circleCenter)
                .rot(310f)
        );

        String acceleration = getResources().getString(R.string.acceleration);
        // The same ShapeText is reconfigured for all three labels, so each drawText call must
        // finish before the next setup; the title baseline is at altitudeTextSize + padding.
        painter.drawText(shapeText
                .str(acceleration)
                .size(altitudeTextSize)
                .ss(Color.WHITE)
                .fs(Color.WHITE)
                .p(circleCenter.x, altitudeTextSize + padding)
        );

        //中心圆的半径 = 小半径 + 值 乘以 没填充部分，最大到达小半径加上没填充部分
        float emptyRadius = radius - circleWidth - smallRadius; //没填充部分的半径

        //中部分 半径 = 小半径 + 有数值部分
        smallRadius = (float) BigDecimalManager.divisionDouble(radius, 1.5, 4);//按1.5 做分割
        // emptyRadius was computed before smallRadius was reassigned, so the first draw uses the
        // initial 40 and later draws use the radius/1.5 left by the previous frame. Example with
        // w=300, padding 20 and circleWidth 2: radius 130, smallRadius 86.6667, emptyRadius
        // 41.3333; a value of 0.5 gives 86.6667 + 20.6667 = 107.3334.
        double needRadius = smallRadius + BigDecimalManager.multiplicationDouble(value, BigDecimalManager.divisionDouble(emptyRadius, 1.0, 4), 4);
        // Once smallRadius is stable, the cap equals radius - circleWidth (128 in the example), so
        // any value of 1 or more fills up to just inside the arc.
        double mRadius = (needRadius > smallRadius + emptyRadius) ? smallRadius + emptyRadius : needRadius;

        painter.draw(centerCircleValue.r((float) mRadius)
                .ang(360)
                .b(4f)
                .ss(getResources().getColor(R.color.ddp_main_color))
                .coo(circleCenter)
                .rot(0f)
                .fs(getResources().getColor(R.color.ddp_main_color)));

        // Drawn after the value disc so that it covers the disc's centre and leaves only a ring,
        // whose width grows with the value.
        painter.draw(centerCircle.r(smallRadius)
                .ang(360)
                .b(4f)
                .ss(getResources().getColor(R.color.acceleration_grey))
                .rot(0f)
                .coo(circleCenter)
                .fs(getResources().getColor(R.color.acceleration_grey)));


        // Uses Double's default text form, so a value such as 20392.0 prints with its ".0".
        painter.drawText(shapeText
                .str("" + value)
                .size(valueTextSize)
                .ss(Color.WHITE)
                .fs(Color.WHITE)
                .p(circleCenter.x, circleCenter.y)
        );

        painter.drawText(shapeText
                .str("G")
                .size(valueTextSize)
                .ss(Color.WHITE)
                .fs(Color.WHITE)
                .p(circleCenter.x, circleCenter.y + valueTextSize)
        );

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHight = h;

        // Half the width minus padding, so the gauge scales with width only; for example, w=300
        // with padding 20 gives 130.
        radius = (float) BigDecimalManager.subtractionDouble(BigDecimalManager.divisionDouble(w, 2.0, 5), padding, 5);
        // Integer division truncates the centre when a side length is odd.
        circleCenter.x = viewWidth / 2;
        circleCenter.y = viewHight / 2;

        // The title size is a third of the radius and the value size is half, both set before the
        // first draw that uses them.
        altitudeTextSize = (int) BigDecimalManager.divisionDouble(radius, 3, 5);
        valueTextSize = (int) BigDecimalManager.divisionDouble(radius, 2, 5);

        startPos = getStartPos();

        calculationList();
    }


    private void init(Context context) {

        mContext = context;

        circleCenter = new Pos(0, 0);
        shapeLine = new ShapeLine();

        circleWidth = getResources().getDimension(R.dimen.circle_width);
        padding = getResources().getDimension(R.dimen.padding);


        bgShapeArc = new ShapeArc(1);
        outerCircleShapeArc = new ShapeArc(1);
        centerCircle = new ShapeArc(1);
        centerCircleValue = new ShapeArc(1);
        shapeText = new ShapeText();

    }

    public void setValue(List<DevGpsBean> beanList) {

        // Null or empty input keeps the previous list and value unchanged.
        if (beanList == null || beanList.size() < 1) return;

        this.beanList = beanList;

        setValue(beanList.get(beanList.size() - 1));
    }

    private void setValue(DevGpsBean bean) {

        // The largest absolute axis value wins; for example, X -4, Y -6 and Z 20392 give 20392.0.
        value = Math.abs(bean.getGsensorX());
        value = Math.max(Math.abs(bean.getGsensorY()), value);
        value = Math.max(Math.abs(bean.getGsensorZ()), value);

        requestLayout();
        // postInvalidate can be called from a non-UI thread and schedules onDraw.
        postInvalidate();
    }

    public void setCurrentPos(int pos) {
        currentPos = pos;
        // pos must be a valid index into the list passed to setValue(List); otherwise this throws.
        setValue(beanList.get(pos));
    }


    private void calculationList() {

        Log.d(TAG, "calculationList");
        if (mPosList != null) {
            int size = mPosList.length;
        }

    }


    private Pos getStartPos() {
        // With centre (150,150), radius 130 and circleWidth 2, this gives startX = 150 - 129 = 21
        // and startY about 150, which is stored as -150.
        float startX = (float) (circleCenter.x + (radius - circleWidth / 2) * Math.cos(Math.toRadians(angleStartOffset)));
        float startY = (float) (circleCenter.y + (radius - circleWidth / 2) * Math.sin(Math.toRadians(angleStartOffset)));
        // The Pos object is created once and then reused, and its y is always stored negated.
        if (startPos == null) startPos = new Pos(startX, -startY);
        startPos.x = startX;
        startPos.y = -startY;
        return startPos;
    }

}
