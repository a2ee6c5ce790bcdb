/*
 * Draws a circular speedometer dial: a grey background disc, an outer arc, and a full inner ring,
 * then 14 tick marks with rotated speed labels from 0 to 260. A blue arc whose length grows with
 * the current speed is drawn on top, followed by the speed as a centred number with "Km/h" under
 * it and a white pointer line. onSizeChanged derives the radius, centre and text sizes from the
 * view size, and onDraw renders every layer in a fixed order each frame. setValue(List) stores a
 * list of DevGpsBean and shows the last entry's speed; setCurrentPos then shows any other entry
 * from that same list.
 */
package com.prirolix.mapoper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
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

public class SpeedometerView extends View {
    private String TAG="SpeedometerView";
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
    /**
     * Angle used by getStartPos; at 180 degrees the cosine is -1 and the sine is about 0, so the
     * start point lies directly left of the centre.
     */
    private double angleStartOffset=180;
    private int altitudeTextSize=30;
    private int valueTextSize=0;
    private float smallRadius=40;
    /**
     * Latest speed taken from DevGpsBean.getSpeed(); the blue arc, the pointer and the centre
     * number are all derived from it.
     */
    private double value;
    private Paint paint;
    private Paint textPaint;
    /**
     * circleRadius1, circleRadius2 and circleB1 are recomputed by drawArc on every frame and then
     * read by drawSpeedArc and drawPointer, so drawArc must run before those two.
     */
    float circleRadius1;
    float circleRadius2;
    float circleB1;
    private int currentPos =0;
    /**
     * Counts intervals, not ticks: drawScale loops from 0 to scaleCount inclusive, which gives 14
     * ticks.
     */
    private int scaleCount=13;//刻度数量
    private int startAngle=150;//起始角度
    /**
     * Evaluates to 240 degrees, so the dial runs from 150 through the top to 390 (the same as 30),
     * symmetric about the vertical axis because Canvas angles increase clockwise.
     */
    private int sweepAngle=(180-150)*2+180;//扫过角度
    private int starSpeed=0;//起始数值
    private int speedInterval=20;//刻度间隔


    public SpeedometerView(Context context) {
        super(context);
        init(context);
    }
    public SpeedometerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rebinds the shared painter to this frame's canvas before any shape is drawn.
        painter = PainterEnum.INSTANCE.getInstance(canvas);
        // Order matters: each layer paints over the earlier ones, and drawArc fills the ring radii
        // that drawSpeedArc and drawPointer use later.
        drawBg();
        drawArc();
        drawScale(canvas);
        drawSpeedArc();
        drawCenterText(canvas);
        drawPointer(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHight = h;
        // The radius is half the width minus padding, so radius + padding is half the width. For
        // example, width 400 with padding 20 gives a radius of 180, and the dial's outer edge at
        // 200 touches the view's sides.
        radius = (float) BigDecimalManager.subtractionDouble(BigDecimalManager.divisionDouble(viewWidth,2,5),padding,5);
        circleCenter.x = viewWidth/2;
        circleCenter.y = viewHight/2;
        // Text sizes scale with the radius; with radius 180 the title size is 60 and the centre
        // value size is 90.
        altitudeTextSize=(int)BigDecimalManager.divisionDouble(radius ,3,5);
        valueTextSize=(int)BigDecimalManager.divisionDouble(radius ,2,5);//中心数值大小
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
        outerCircleShapeArc=new ShapeArc(1);//外圈
        valueShapeArc=new ShapeArc(1);
        shapeText = new ShapeText();

        //刻度画笔
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.ddp_main_color_55));
        paint.setStrokeWidth(2);

        //刻度文字画笔
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(20);
        textPaint.setTextAlign(Paint.Align.CENTER);

    }

    /**
     * 接收到数值
     * @param beanList
     */
    public void setValue(List<DevGpsBean> beanList) {
        // Ignores a null or empty list, which leaves the stored list and the value unchanged.
        if(beanList==null||beanList.size()<1)return;
        this.beanList=beanList;
        // Shows the newest reading, the last element of the list.
        setValue(beanList.get(beanList.size()-1));

    }

    private void setValue(DevGpsBean devGpsBean) {
        value = devGpsBean.getSpeed();
        // postInvalidate queues a redraw, so this path can also be called from a non-UI thread.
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
        // Point on the circle of radius (radius - circleWidth/2) at angleStartOffset. The y value
        // is stored negated, and the same Pos object is reused once it exists.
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

    /***
     * 绘制刻度线
     * @param canvas
     */
    private void drawScale(Canvas canvas) {
        paint.setColor(getResources().getColor(R.color.ddp_main_color_55));

        // Draws a thin full circle at half the outer radius; the ticks hang inward from this
        // circle. The same ShapeArc is used again by drawArc, so every property is set again here.
        painter.draw(outerCircleShapeArc.r((radius + padding)/2)
                .ang(360)
                .b(3)
                .ss(getResources().getColor(R.color.ddp_main_color_55))
                .coo(circleCenter)
                .rot(0)
        );

        float angleStart= startAngle;
        // With 240 degrees over 13 intervals, each tick is about 18.46 degrees apart, and the last
        // tick lands at 390 degrees.
        float angle= (float) sweepAngle /scaleCount;//每个刻度的间隔角度

        for (int i = 0; i <= scaleCount; i++) {
            // Each tick runs from the circle at (radius + padding)/2 inward by radius/10; with
            // radius 180 and padding 20 that is from 100 in to 82.
            double startX = circleCenter.x + ((radius + padding) / 2) * Math.cos(Math.toRadians(angleStart));
            double startY = circleCenter.y + ((radius + padding) / 2) * Math.sin(Math.toRadians(angleStart));
            double stopX = circleCenter.x + (((radius + padding) / 2) - radius/10) * Math.cos(Math.toRadians(angleStart));
            double stopY = circleCenter.y + (((radius + padding) / 2) - radius/10) * Math.sin(Math.toRadians(angleStart));
            canvas.drawLine((float) startX, (float) startY, (float) stopX, (float) stopY, paint);

            //绘制刻度文字
            float text=starSpeed+speedInterval*i;
            drawSpeedLabel(canvas,(int)text ,angleStart);

            angleStart += angle;
        }
    }

    /***
     * 在适当位置绘制文字刻度
     * @param canvas
     * @param text
     * @param angleStart
     */
    private void drawSpeedLabel(Canvas canvas,int text,float angleStart) {
        Rect bounds = new Rect();
        String str = String.valueOf(text);
        // The label size follows the radius (radius/8, so 22.5 for radius 180), and it must be set
        // before getTextBounds measures the string.
        textPaint.setTextSize(radius/8);
        textPaint.getTextBounds(str, 0, str.length(), bounds);

        // Labels sit at three quarters of the outer radius, for example 200/12·9 = 150.
        float textRadius=(radius + padding)/12*9;

        // 计算文本位置
        float textX = (float) (circleCenter.x+Math.cos(Math.toRadians(angleStart)) * textRadius);
        float textY = (float) (circleCenter.y+textRadius * Math.sin(Math.toRadians(angleStart)));
        Log.d(TAG, "文字 "+str+" x "+textX+" y "+(textY+bounds.height()/2));

        // 旋转画布
        canvas.save();
        // Rotates by angle + 90 around the label point so the tops of the glyphs face away from
        // the centre; the label at 270 degrees (the top) gets 360 and stays upright. save and
        // restore keep this rotation from affecting later drawing.
        canvas.rotate(angleStart+90,textX,textY);
        // Labels above 200, that is 220, 240 and 260, are drawn in red.
        if(text>200){
            textPaint.setColor(getResources().getColor(R.color.red));
        }else {
            textPaint.setColor(getResources().getColor(R.color.write));
        }

        canvas.drawText(str,textX, textY,textPaint);
        // 恢复画布状态
        canvas.restore();
    }

    /***
     * 绘制指针
     * @param canvas
     */
    private void drawPointer(Canvas canvas) {
        // Converts speed to degrees at 240/(13·20) = 240/260 per km/h; for example, 130 km/h gives
        // 120 degrees, so the pointer ends at 150 + 120 = 270, straight up.
        float value1 = (float) BigDecimalManager.multiplicationDouble(
                (float) BigDecimalManager.divisionDouble(sweepAngle,scaleCount*speedInterval,5)
                , this.value,5);

        // The pointer's length is the inner ring radius set by drawArc in the same frame.
        float r=circleRadius2;
        paint.setColor(Color.WHITE);
        float stopX= (float) (circleCenter.x + r * Math.cos(Math.toRadians(startAngle+value1)));
        float stopY= (float) (circleCenter.y + r * Math.sin(Math.toRadians(startAngle+value1)));
        canvas.drawLine(circleCenter.x,circleCenter.y,stopX,stopY,paint);
    }

    /***
     * 绘制中间Text
     * @param canvas
     */
    private void drawCenterText(Canvas canvas) {
        // The speed is truncated to an int and drawn at the centre; "Km/h" is drawn at half that
        // size, valueTextSize/2 lower.
        painter.drawText(shapeText.str(""+(int)this.value).size(valueTextSize).ss(Color.WHITE).fs(Color.WHITE)
                .p(circleCenter.x, (float) circleCenter.y));
        painter.drawText(shapeText.str("Km/h").size(valueTextSize/2).ss(Color.WHITE).fs(Color.WHITE)
                .p(circleCenter.x, (float) (circleCenter.y+valueTextSize/2)));
    }

    /***
     * 绘制速度条
     */
    private void drawSpeedArc() {
        // Uses the same degrees-per-km/h mapping as drawPointer, so the blue arc ends where the
        // pointer points. It is drawn on both the outer ring and the inner ring, starting at
        // startAngle.
        float value1 = (float) BigDecimalManager.multiplicationDouble(
                (float) BigDecimalManager.divisionDouble(sweepAngle,scaleCount*speedInterval,5)
                , this.value,5);
        painter.draw(valueShapeArc.r(circleRadius1)
                .ang(value1)
                .b(circleB1)
                .ss(0xff007bff)
                .coo(circleCenter)
                .rot(startAngle)
        );
        painter.draw(valueShapeArc.r(circleRadius2)
                .ang(value1)
                .b(circleB1)
                .ss(0xff007bff)
                .coo(circleCenter)
                .rot(startAngle)
        );
    }

    /***
     * 绘制外圈轮廓
     */
    private void drawArc(){
        // With radius 180 and padding 20, these come to 200, 133.33 and 20.
        circleRadius1 =radius + padding;
        circleRadius2 =(radius + padding)/3*2;
        circleB1 =(radius + padding)/10;
        // The outer track spans the full sweepAngle from startAngle, which marks the range the
        // blue value arc can fill.
        painter.draw(outerCircleShapeArc.r(circleRadius1)
                .ang(sweepAngle)
                .b(circleB1)
                .ss(getResources().getColor(R.color.ddp_main_color_55))
                .coo(circleCenter)
                .rot(startAngle)
        );
        // The inner ring is a full circle, unlike the outer track.
        painter.draw(outerCircleShapeArc.r(circleRadius2)
                .ang(360f)
                .b(circleB1)
                .ss(getResources().getColor(R.color.ddp_main_color_55))
                .coo(circleCenter)
                .rot(0)
        );
    }

    /***
     *   绘制背景圆
     */
    private void drawBg() {
        // Filled grey disc at the full outer radius, drawn first so every other layer sits on top
        // of it.
        painter.draw(bgShapeArc.r(radius+padding)
                .ang(360)
                .b(circleWidth)
                .ss(getResources().getColor(R.color.bg_grey))
                .coo(circleCenter)
                .rot(0)
                .fs(getResources().getColor(R.color.bg_grey)));
    }

}
