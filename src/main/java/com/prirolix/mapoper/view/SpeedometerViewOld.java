/*
 * Draws a circular speed gauge in a single onDraw pass: a grey background disc, a white track arc,
 * a value arc whose length is proportional to the current speed, a title string, and the speed as
 * a centred number with "Km/h" under it. onSizeChanged derives the radius, centre and text sizes
 * from the view size, and onDraw reads them. setValue(List) stores a list of DevGpsBean and shows
 * the last entry's speed, and setCurrentPos picks another entry from that stored list.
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

public class SpeedometerViewOld extends View {
    private String TAG="SpeedometerView";
    /**
     * Speed that maps to the full 280 degrees of the value arc.
     */
    private int MAX_SPEED=180;//最高允许车速
    private Context mContext;
    private Pos circleCenter;
    private Painter painter;
    private ShapeLine shapeLine;
    private ShapeText shapeText;
    private ShapeArc bgShapeArc;
    private ShapeArc outerCircleShapeArc;
    private ShapeArc valueShapeArc;
    private int viewWidth = 0;
    private int viewHight = 0;
    private float radius;
    private float circleWidth = 2;//半径宽度
    private List<DevGpsBean> beanList;
    private float padding = 20;//滚动条与边框间隔
    private Pos startPos;
    private Pos endPos;
    private Pos[] mPosList;
    private double angleStartOffset=180;
    private int altitudeTextSize=30;
    private int valueTextSize=0;
    private float smallRadius=40;
    private double value;
    private int currentPos =0;


    public SpeedometerViewOld(Context context) {
        super(context);
        init(context);
    }
    public SpeedometerViewOld(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rebinds the shared painter to this frame's canvas before any shape is drawn.
        painter = PainterEnum.INSTANCE.getInstance(canvas);

        //绘制背景圆
        painter.draw(bgShapeArc.r(radius+padding)
                .ang(360)
                .b(circleWidth)
                .ss(getResources().getColor(R.color.bg_grey))
                .coo(circleCenter)
                .rot(0)
                .fs(getResources().getColor(R.color.bg_grey)));

        //绘制轨迹圆弧
        painter.draw(outerCircleShapeArc.r(radius)
                .ang(300)
                .b(circleWidth)
                .ss(getResources().getColor(R.color.write))
                .coo(circleCenter)
                .rot(300)
        );

        //绘制Value
        float value1 = (float) BigDecimalManager.multiplicationDouble(
                (float) BigDecimalManager.divisionDouble(280,MAX_SPEED,5)
                , this.value,5);
        // Passes radius - padding and radius / 5 to the arc, with the value arc starting from 130.
        painter.draw(valueShapeArc.r(radius - padding)
                .ang(value1)
                .b(radius / 5)
                .ss(getResources().getColor(R.color.ddp_main_color))
                .coo(circleCenter)
                .rot(130)
        );

        //绘制标题文字
        String altitude=getResources().getString(R.string.speed);
        // The title is centred horizontally, with its y set to altitudeTextSize + padding from the
        // top.
        painter.drawText(shapeText.str(altitude).size(altitudeTextSize).ss(Color.WHITE).fs(Color.WHITE)
                .p((float) circleCenter.x, altitudeTextSize+padding));

        float textS = radius - circleWidth - smallRadius;
        smallRadius = (float) BigDecimalManager.divisionDouble(radius,2.5, 4);
        float num = (float) BigDecimalManager.multiplicationDouble(this.value ,
                BigDecimalManager.divisionDouble(textS, 1,4), 4);

        // The speed is truncated to an int at the centre; "Km/h" is drawn at half size,
        // valueTextSize/2 below it.
        painter.drawText(shapeText.str(""+(int)this.value).size(valueTextSize).ss(Color.WHITE).fs(Color.WHITE)
                .p((float) circleCenter.x, (float) circleCenter.y));
        painter.drawText(shapeText.str("Km/h").size(valueTextSize/2).ss(Color.WHITE).fs(Color.WHITE)
                .p((float) circleCenter.x, (float) (circleCenter.y+valueTextSize/2)));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHight = h;
        // The radius is half the width minus padding, so radius + padding equals half the width
        // and the background disc spans the view's width; for example, width 400 with padding 20
        // gives a radius of 180.
        radius = (float) BigDecimalManager.subtractionDouble(BigDecimalManager.divisionDouble(viewWidth,2,5),padding,5);
        circleCenter.x = viewWidth/2;
        circleCenter.y = viewHight/2;
        altitudeTextSize=(int)BigDecimalManager.divisionDouble(radius ,3,5);
        // With radius 180, the title size is 60 and the value size is 90.
        valueTextSize=(int)BigDecimalManager.divisionDouble(radius ,2,5);
        startPos=getStartPos();
        calculationList();
    }

    private void init(Context context) {
        mContext = context;
        circleCenter = new Pos(0,0);
        shapeLine = new ShapeLine();
        circleWidth=getResources().getDimension(R.dimen.circle_width);
        padding=getResources().getDimension(R.dimen.padding);
        bgShapeArc=new ShapeArc(1);//背景圆
        outerCircleShapeArc=new ShapeArc(1);
        valueShapeArc=new ShapeArc(1);
        shapeText = new ShapeText();



    }

    /**
     * 接收到数值
     * @param beanList
     */
    public void setValue(List<DevGpsBean> beanList) {
        // Ignores a null or empty list, which keeps the previous list and value.
        if(beanList==null||beanList.size()<1)return;
        this.beanList=beanList;
        // Shows the newest reading, the last element of the list.
        setValue(beanList.get(beanList.size()-1));

    }

    private void setValue(DevGpsBean devGpsBean) {
        value = devGpsBean.getSpeed();
        // postInvalidate queues a redraw, so updates may arrive from a non-UI thread.
        requestLayout();
        postInvalidate();
    }

    public void setCurrentPos(int currentPos) {
        this.currentPos = currentPos;
        // Expects setValue(List) to have stored a list first, and currentPos must be a valid index
        // into it.
        setValue(beanList.get(currentPos));
    }

    private void calculationList(){
        Log.d(TAG, "calculationList");
        if(mPosList==null)return;
        int length=mPosList.length;
    }


    private Pos getStartPos() {
        // Point at angleStartOffset on the circle of radius (radius - circleWidth/2). y is stored
        // negated, and the existing Pos is reused once it has been created.
        float startX = (float) (circleCenter.x + (radius-circleWidth/2) * Math.cos(Math.toRadians(angleStartOffset)));
        float startY = (float) (circleCenter.y + (radius-circleWidth/2) * Math.sin(Math.toRadians(angleStartOffset)));
        if (startPos==null){
            startPos=new Pos(
                    startX,
                    -startY
            );
        }else {
            startPos.x = startX;
            startPos.y = -startY;
        }
        return startPos;
    }
}
