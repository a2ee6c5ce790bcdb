/*
 * Draws lane and vehicle overlays from an ADAS result bean onto a transparent SurfaceView, and can
 * render the same overlay into a PNG file. Callers post beans through processResult or saveResult,
 * and DrawHandler sends each message to drawResult, which draws on the locked surface canvas, or
 * to saveBitmap, which draws on an offscreen bitmap and then calls saveCanvasAsImage. Bean
 * coordinates live in a device space of adasCanvasWidth by adasCanvasHight; they are shifted by
 * offsetX/offsetY and scaled to view pixels by taupaintX/taupaintY, which surfaceChanged and the
 * size setters keep current. surfaceCreated builds the paints, the handler and the bitmaps, and
 * surfaceDestroyed drops the handler and recycles the bitmaps, so posts made outside that window
 * are ignored. The warning counters and the arc angle are fields shared by both drawing paths.
 */
package com.selnelor.cameralib.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.selnelor.cameralib.device.bean.adas.RectInt;
import com.selnelor.cameralib.device.eeasytech.EeasytechAdasBean;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.prirolix.base.R;
import com.prirolix.mapoper.utils.BigDecimalManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Drawing state is plain, unsynchronized fields that are read and written by whichever thread runs
 * DrawHandler; only the surface draw itself is guarded, by locking on the holder.
 */
public class SVDrawRectangleEeasytech extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Message codes for DrawHandler; the checkpoint conversion is handled under the literal code
     * 153, which setCheckpointXY posts, rather than under MSG_SETCHECK.
     */
    public static final int MSG_DRAW = 1;
    public static final int MSG_SETCHECK = 2;
    public static final int MSG_SAVE = 3;

    private SurfaceHolder sh;
    /**
     * Surface size in pixels from the last surfaceChanged; both are zero until then, which leaves
     * the scale factors at zero and makes saveBitmap fall back to the device canvas size.
     */
    private int mHeight;
    private int mWidth;

    private String TAG = "SVDrawRectangleEeasytech";
    private int m_stg_cnt = 0;
    /**
     * Shift added to device coordinates before scaling and subtracted again in the 153 case;
     * nothing in this class changes them from 0.
     */
    private int offsetX = 0;
    private int offsetY = 0;

    private HandlerThread mDrawThread;
    /**
     * Null before surfaceCreated and after surfaceDestroyed; every posting method checks it and
     * silently drops the request when it is null.
     */
    private DrawHandler mHandler;

    private final Object mLock = new Object();

    private boolean lock = false;

    /**
     * Static, so all instances share them, and each surfaceCreated replaces them with new empty
     * rectangles.
     */
    private static volatile Rect mLandRect;
    private static volatile Rect mPortRect;

    /**
     * Static and volatile: any instance's surfaceCreated sets it true and surfaceDestroyed sets it
     * false, and isDraw/setIsDraw read and write the same shared value.
     */
    private static volatile boolean mIsDraw = true;

    /**
     * Shared paint for the lane fill and lane lines; its shader, style and colour change partway
     * through a draw, so each pass sets them again before use.
     */
    private Paint p;
    private Paint p_text;
    private Rect mTextRect;

    private float mStartX;
    private float mStartY;
    private Paint mBtnPaint;
    private Paint mCarPaint;

    /**
     * Button bounds derived from the surface size in surfaceChanged.
     */
    private int mBtnLeft;
    private int mBtnTop;
    private int mBtnRight;
    private int mBtnBottom;

    private Path mPath;
    private RectF mRectF;
    private Bitmap mBlueCarBitmap;
    private Bitmap mRedCarBitmap;

    private Paint mBitmapPaint;

    private float[] src;
    private float[] dst;

    private int xCenter;
    private float maxLeft;
    private float maxTop;
    private float maxRight;
    private float maxBottom;
    private float countX = -1;
    private float countY = -1;
    private boolean isLand = false;
    private boolean isPort = false;
    private float offX;
    private float offY;
    /**
     * View-pixel point that the 153 case converts back into device coordinates for the listener.
     */
    private static volatile float sConfigX;
    private static volatile float sConfigY;

    private IAdasConfigListener mListener;    //配置标识框直线的监听

    /**
     * Number of extra draws a warning colour is held: a counter starts at 1 on the trigger, counts
     * up on each draw, and is reset to 0 once it passes this value, so a single trigger colours 11
     * consecutive draws.
     */
    private final int PRESS_LINE_COUNT = 10;
    private Bitmap mLine;
    private int mLdwCount;
    /**
     * Warning hold counters for the left line, the right line and lane departure; drawResult and
     * saveBitmap share them, so saving an image advances the same counts as an on-screen frame.
     */
    private int pressLeftLine = 0;
    private int pressRightLine = 0;
    private int markLdw = 0;
    /**
     * Colour for the normal lane fill and the first car text colour; it is parsed with
     * Color.parseColor each time it is used.
     */
    private String ldwColor = "#ff00f7fe";
    private boolean mLdwFlag;
    private Matrix mPocilyMatrix;

    /**
     * Size of the coordinate space that the bean's points and boxes use; the setters replace the
     * 1024 by 576 default and rescale.
     */
    private float adasCanvasWidth = 1024f;
    private float adasCanvasHight = 576f;

    /**
     * View pixels per device unit; a 1920 by 1080 surface over the default 1024 by 576 space gives
     * 1.875 on both axes.
     */
    private float taupaintX;
    private float taupaintY;
    /**
     * Only registers the holder callback, so nothing can be drawn until surfaceCreated has built
     * the paints and the handler.
     */
    public SVDrawRectangleEeasytech(Context context, AttributeSet attrs) {
        super(context, attrs);
        sh = getHolder();
        sh.addCallback(this);

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Runs after surfaceCreated and again on every resize, and recomputes every field derived
        // from the size.
        mWidth = width;
        mHeight = height;
        // A float divided by a float, e.g. 1920 / 1024f = 1.875; if the device width were 0 the
        // factor would be infinite or NaN.
        taupaintX = mWidth / adasCanvasWidth;
        taupaintY = mHeight / adasCanvasHight;
        xCenter = width / 2;
        // A horizontally centred box 2*height/10 wide: for 1920 by 1080, xCenter 960 gives left
        // 852, right 1068, top 10 and bottom 108.
        mBtnLeft = xCenter - height / 10;
        mBtnTop = 10;
        mBtnRight = xCenter + height / 10;
        mBtnBottom = height / 10;

        // Integer divisions before widening to float: 1920 by 1080 gives left 640, top
        // 540-135=405, right 1280 and bottom 540+180=720.
        maxLeft = width / 3;
        maxTop = height / 2 - height / 8;
        maxRight = width - width / 3;
        maxBottom = height / 2 + height / 6;

        // With offsetX and offsetY at 0 and both scales at 1.875, offX becomes 640*1.875=1200 and
        // offY becomes 360*1.875=675.
        offX = (offsetX + 640) * taupaintX;
        offY = (offsetY + 360) * taupaintY;
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        sh = getHolder();
        sh.addCallback(this);

        // Re-enables the shared static draw flag for the new surface.
        mIsDraw = true;
        p = new Paint();
        p_text = new Paint();
        p_text.setAntiAlias(true);             //抗锯齿
        p_text.setStrokeWidth(3);
        p_text.setTextAlign(Paint.Align.CENTER);   //文字的位置
        mTextRect = new Rect();
        mBtnPaint = new Paint();
        mBtnPaint.setStyle(Paint.Style.FILL);
        mBtnPaint.setColor(Color.GREEN);
        mLandRect = new Rect();
        mPortRect = new Rect();
        mPath = new Path();
        mRectF = new RectF();

        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);
        mBitmapPaint.setFilterBitmap(true);
        mBitmapPaint.setDither(true);

        mCarPaint = new Paint();
        mCarPaint.setColor(Color.BLUE);
        mCarPaint.setStyle(Paint.Style.STROKE);
        mCarPaint.setStrokeWidth(2);
        // mDrawThread is started here and quit in surfaceDestroyed, but DrawHandler is given the
        // main looper, so draw, save and checkpoint messages all run on the UI thread.
        mDrawThread = new HandlerThread("SVDrawThread");
        mDrawThread.start();
        mHandler = new DrawHandler(Looper.getMainLooper());
        mLdwCount = 0;

        // Each bitmap is decoded only when null; surfaceDestroyed recycles the bitmaps and nulls
        // them, so the next surface decodes fresh copies.
        if (mLine == null) {
            mLine = BitmapFactory.decodeResource(getResources(), R.drawable.ldw_line);
        }

        if (mBlueCarBitmap == null) {
            mBlueCarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blue_car);
        }

        if (mRedCarBitmap == null) {
            mRedCarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.red_car);
        }

        mLdwFlag = false;

        mPocilyMatrix = new Matrix();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing mHandler turns later calls to processResult, saveResult and setCheckpointXY
        // into no-ops.
        if (mHandler != null) {
            // Drops queued draw requests from the main looper's queue so none locks the surface
            // after it is gone.
            mHandler.removeMessages(MSG_DRAW);
            mHandler.removeMessages(MSG_SETCHECK);
            mDrawThread.quitSafely();
            mDrawThread = null;
            mHandler = null;
        }

        mIsDraw = false;

        // Each recycled bitmap is nulled so that the null checks in surfaceCreated decode it
        // again.
        if(mLine != null && !mLine.isRecycled()) {
            mLine.recycle();
            mLine = null;
        }

        if(mBlueCarBitmap != null && !mBlueCarBitmap.isRecycled()) {
            mBlueCarBitmap.recycle();
            mBlueCarBitmap = null;
        }

        if(mRedCarBitmap != null && !mRedCarBitmap.isRecycled()) {
            mRedCarBitmap.recycle();
            mRedCarBitmap = null;
        }
    }

    /**
     * Overrides View.getHandler to return the draw handler instead, which is null outside the
     * surface's lifetime.
     */
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Queues one full redraw; each MSG_DRAW clears the surface and draws only this bean, so a null
     * bean just clears the overlay.
     */
    public void processResult(EeasytechAdasBean ldw) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_DRAW;
            msg.obj = ldw;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Queues rendering of the bean to a PNG; a null bean draws nothing and writes no file.
     */
    public void saveResult(EeasytechAdasBean ldw) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_SAVE;
            msg.obj = ldw;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Posts code 153, which converts sConfigX/sConfigY into device coordinates and reports them to
     * the listener.
     */
    public void setCheckpointXY() {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = 153;
            mHandler.sendMessage(msg);
        }
    }

    public boolean isDraw() {
        return mIsDraw;
    }

    /**
     * The parameter shadows a static field, so this write changes the flag for every instance.
     */
    public void setIsDraw(boolean mIsDraw) {
        this.mIsDraw = mIsDraw;
    }



    /**
     * Start angle in degrees of the first spinning arc; it advances by 1 for each car drawn in
     * either path and returns to 0 once it passes 360.
     */
    float rotate;

    /**
     * Renders the same overlay as drawResult into a new offscreen bitmap and passes it to
     * saveCanvasAsImage; it expects surfaceCreated to have built p, p_text and mCarPaint.
     */
    public void saveBitmap(EeasytechAdasBean adasBean){

        // The offscreen bitmap uses the view size, which matches the taupaintX and taupaintY
        // scaling. Before the surface size is known it falls back to the device canvas size.
        Bitmap bitmap = Bitmap.createBitmap(mWidth > 0 ? mWidth : (int) adasCanvasWidth, mHeight > 0 ? mHeight : (int) adasCanvasHight, Bitmap.Config.ARGB_8888);
        Canvas    canvas = new Canvas (bitmap);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Without a bean nothing is saved, while drawResult still posts a cleared frame in the
        // same case.
        if(adasBean == null){
            LogHelper.d(TAG, "下一条 清屏 canvas.drawColor");

            return;
        }

        LogHelper.d(TAG, "下一条 画数据");

        // The paints are reset because the previous pass left a changed shader, style and colour
        // on p and a per-car text size on p_text.
        p.setAntiAlias(true);               //抗锯齿
        p.setColor(Color.GREEN);
        p.setStyle(Paint.Style.STROKE);//空心

        p_text.setTextSize(25);               //字体大小
        p_text.setStrokeWidth(1);
        p_text.setTextAlign(Paint.Align.CENTER);   //文字的位置
        p_text.setAntiAlias(true);             //抗锯齿
        p.setStrokeWidth(2);

        Paint.FontMetrics fm = p_text.getFontMetrics(); // 得到FontMetrics对象
        float top = fm.top;
        float bottom = fm.bottom;
        float baseline = mTextRect.centerY();

        p.setStrokeWidth(3);

        // Only the first info entry is drawn, so getInfo() must hold at least one entry; its cars
        // and lanes lists may be null and are checked below.
        List<EeasytechAdasBean.Info.Car> cars = adasBean.getInfo().get(0).getCars();
        List<EeasytechAdasBean.Info.Lane> lanes = adasBean.getInfo().get(0).getLanes();

        LogHelper.d(TAG, "adas drawInfo.getInfo().size() " + adasBean.getInfo().size());
        EeasytechAdasBean.Info.Lane lane;
        EeasytechAdasBean.Info.Lane lane2;

        // Needs two non-null lanes, index 0 drawn as the left line and index 1 as the right; each
        // pts list is read as x,y pairs at indices 0,1 and 8,9, and the code treats index 9 as the
        // lower y.
        if(lanes != null && lanes.size() >= 2 && lanes.get(0) != null && lanes.get(1) != null){
            lane = lanes.get(0);
            lane2 = lanes.get(1);

            // Both lines are drawn when either lane reports exist > 0.
            if(lane.getExist() > 0 || lane2.getExist() > 0  ){
                int leftX ;
                int leftY ;
                int rightX;
                int rightY;
                float k;
                // Smaller of the two upper y values, so both lines are extended up to the same top
                // height.
                int recomY = lane.getPts().get(1) < lane2.getPts().get(1) ? lane.getPts().get(1) : lane2.getPts().get(1);
                float lBottom = lane.getPts().get(9) > lane2.getPts().get(9) ? lane.getPts().get(9)  : lane2.getPts().get(9); //车道线底部y

                // k is the y-intercept of the line through (pts0, pts1) and (pts8, pts9), computed
                // in int arithmetic before widening: for (400,300) and (200,500), k = (200*300 -
                // 400*500) / (200-400) = 700; a vertical segment gets 0.
                if (lane.getPts().get(8) - lane.getPts().get(0) != 0) {
                    k = (lane.getPts().get(8)  * lane.getPts().get(1) - lane.getPts().get(0) * lane.getPts().get(9)) / (lane.getPts().get(8) - lane.getPts().get(0));
                } else {
                    k = 0;
                }

                float k2 = 0;
                // k2 is the slope taken from the intercept: (300-700)/400 = -1.0 in the example;
                // an x of 0 makes it default to 1.
                if ( lane.getPts().get(0) != 0 ) {
                    k2 = (lane.getPts().get(1) - k) / lane.getPts().get(0);
                } else {
                    k2 = 1;
                }
                // x where the left line meets recomY: with recomY 280, (280-700)/-1.0 = 420; the
                // pts8 value stays only if k2 is 0.
                leftX = lane.getPts().get(8) ;
                if(k2 != 0){
                    leftX = (int)((recomY - k) / k2);
                }

                // The same intercept, slope and x-at-recomY steps for the right lane.
                if (lane2.getPts().get(8) - lane2.getPts().get(0) != 0) {
                    k = (lane2.getPts().get(8) * lane2.getPts().get(1) - lane2.getPts().get(0)  * lane2.getPts().get(9)) / (lane2.getPts().get(8) - lane2.getPts().get(0));
                } else {
                    k = 0;
                }

                k2 = 0;
                if ( lane2.getPts().get(0) != 0) {
                    k2 = (lane2.getPts().get(1) - k) / lane2.getPts().get(0);
                } else {
                    k2 = 1;
                }
                rightX = lane2.getPts().get(8) ;
                if(k2 != 0){
                    rightX = (int)((recomY - k) / k2);

                }
                // Keeps the right lane's top x before rightX is reused below for the left lane's
                // lower point.
                int rightTopX = rightX;
                //==========左车道线======
                rightX = (int) ((lane.getPts().get(8) + offsetX) * taupaintX);
                // Each point maps as (value + offset) * scale and is truncated to int: a lower y
                // of 500 with offset 0 and scale 1.875 becomes 937.
                rightY = (int) ((+ lane.getPts().get(9) + offsetY) * taupaintY);
                leftX =(int) ((  leftX + offsetX) * taupaintX);
                leftY = (int)((recomY + offsetY) * taupaintY);
                //==========右车道线======
                int rightDownX = (int) ((lane2.getPts().get(8) + offsetX) * taupaintX);
                // rightDownX/rightDownY are the right lane's lower point and rightTopX its top at
                // recomY; with the left pair they bound the filled area.
                int rightDownY = (int) ((+ lane2.getPts().get(9) + offsetY) * taupaintY);
                rightTopX = (int) ((  rightTopX + offsetX) * taupaintX);

                // Departure colouring starts on a status of 2 from either lane, then stays for the
                // hold count while markLdw is above 0, even if later statuses are normal.
                if(lane.getStatus() == 2 || lane2.getStatus() == 2 || markLdw > 0){
                    LogWriteFile.write(TAG,"车道偏离 ", "logGps.txt");
                    ++markLdw;
                    if(markLdw > PRESS_LINE_COUNT){
                        markLdw = 0;
                    }
                    // Vertical gradient from the left line's lower y up to the shared top y,
                    // fading from the fill colour to transparent.
                    p.setShader(new LinearGradient(
                            rightX, rightY, rightX, leftY, Color.parseColor("#FF041B"), Color.TRANSPARENT, Shader.TileMode.CLAMP));
                }else {
                    p.setShader(new LinearGradient(
                            rightX, rightY, rightX, leftY, Color.parseColor(ldwColor), Color.TRANSPARENT, Shader.TileMode.CLAMP));
                }

                // Quadrilateral: left bottom, left top, right top, right bottom; a FILL-style path
                // closes itself back to the start.
                mPath = new Path();
                mPath.moveTo(rightX, rightY);
                mPath.lineTo(leftX, leftY);

                mPath.lineTo(rightTopX, leftY);
                mPath.lineTo(rightDownX, rightDownY);
                p.setStyle(Paint.Style.FILL);
                canvas.drawPath(mPath, p);

                // The shader is cleared and the style set back to STROKE before the two edge lines
                // are drawn.
                p.setShader(null);
                p.setStyle(Paint.Style.STROKE);

                // Left-line warning on status 1 from lane 0, held by pressLeftLine under the same
                // 11-draw rule.
                if(lane.getStatus() == 1 || pressLeftLine > 0){
                    LogWriteFile.write(TAG,"左车道压线 ", "logGps.txt");
                    ++pressLeftLine;
                    if(pressLeftLine > PRESS_LINE_COUNT){
                        pressLeftLine = 0;
                    }
                    p.setColor(0xfff6b404);
                    p.setShader(new LinearGradient(
                            rightX, rightY, rightX, leftY, Color.parseColor("#FF041B"), Color.TRANSPARENT, Shader.TileMode.CLAMP));

                }else {
                    p.setColor(Color.WHITE);
                    p.setShader(new LinearGradient(
                            rightX, rightY, rightX, leftY, Color.WHITE, 0x00ffffff, Shader.TileMode.CLAMP));
                }

                // Stroke of the left edge from its top at recomY down to its lower point.
                canvas.drawLine(leftX, leftY, rightX, rightY, p);
                // Right-line warning depends only on lane 1's status and pressRightLine.
                if(lane2.getStatus() == 1 || pressRightLine > 0){
                    LogWriteFile.write(TAG,"右车道压线 ", "logGps.txt");
                    ++pressRightLine;
                    if(pressRightLine > PRESS_LINE_COUNT){
                        pressRightLine = 0;
                    }
                    p.setColor(0xfff6b404);
                    p.setShader(new LinearGradient(
                            rightDownX, rightDownY, rightDownX, leftY, Color.parseColor("#FF041B"), Color.TRANSPARENT, Shader.TileMode.CLAMP));

                }else {
                    p.setColor(Color.WHITE);
                    p.setShader(new LinearGradient(
                            rightDownX, rightDownY, rightDownX, leftY, Color.WHITE, 0x00ffffff, Shader.TileMode.CLAMP));
                }
                LogHelper.d(TAG, "adas 画右车道线 "
                        + rightTopX + " leftUpY "
                        + leftY + " rightDownX "
                        + rightDownX +"　rightDownY　" + rightDownY);
                canvas.drawLine( rightTopX, leftY,rightDownX,  rightDownY,p);

                // Leaves p without an effect or shader so the next pass starts from a known state.
                p.setPathEffect(null);
                p.setShader(null);
            }else {
                LogHelper.d(TAG, "adas 状态小于0 不画车道线 " + lane.getExist() + " " + lane2.getExist());
            }
        }else{
            LogHelper.d(TAG, "adas ldw 为空 ");
        }

        // Restores full opacity on p before the car loop.
        p.setAlpha(255);
        if (cars != null) {
            RectInt rectInt = null;

            // Each car box is read as x, y, w, h at indices 0 to 3 in device units.
            for (int i = 0; i < cars.size(); i++) {
                p_text.setColor(Color.parseColor(ldwColor));
                float distance = (float) cars.get(i).getDist();
                List<Integer> box = cars.get(i).getBox();
                rectInt = new RectInt();
                // Box of 100 by 80 at scale 1.875: w=187.5 and h=150, so y is pulled up by
                // w*0.08=15 and x left by h*0.08=12; the enlarged sizes are 217 and 174.
                float w = box.get(2) * taupaintX;
                float h = box.get(3) * taupaintY;
                rectInt.setY((int) ((box.get(1) + offsetY) * taupaintY -  w * 0.08));
                rectInt.setX((int) ((box.get(0) + offsetX) * taupaintX - h * 0.08));
                rectInt.setW((int) (box.get(2) * taupaintX * 1.16));
                rectInt.setH((int) (box.get(3) * taupaintY * 1.16));

                // Squares the box to its larger side, 217 in the example, so the circle and arcs
                // fit it.
                if(rectInt.getW() > rectInt.getH()){
                    rectInt.setH(rectInt.getW());
                }else {
                    rectInt.setW(rectInt.getH());
                }
                LogHelper.d(TAG, "logGps.txt 画车辆 x " + rectInt.getX() + " y "  + rectInt.getY() + " w "  + rectInt.getW() + " h " + rectInt.getH());
                RectF rectF = new RectF(rectInt.getX() , rectInt.getY(),  rectInt.getX() + rectInt.getW(),   rectInt.getY() + rectInt.getH());

                // Distance bands: up to 3, above 3 up to 5, and above 5; a NaN distance fails both
                // tests and takes the last colour, and all three colours share the alpha byte 88
                // hex.
                if(cars.get(i).getDist() <= 3.00){
                    mCarPaint.setColor(Color.parseColor("#88EB3324"));
                }else if(cars.get(i).getDist() <= 5.0){
                    mCarPaint.setColor(Color.parseColor("#88F09B59"));
                }else {
                    mCarPaint.setColor(Color.parseColor("#880DFBF5"));
                }

                mCarPaint.setStrokeWidth(2);
                // Circle at the square's centre with radius W/2 in integer division.
                canvas.drawCircle(rectInt.getX() + rectInt.getW() / 2,
                        rectInt.getY()  + rectInt.getH() / 2, rectInt.getW()/2, mCarPaint);

                mCarPaint.setStrokeWidth(10);
                // Because the angle grows per car, two cars in a frame advance it by 2 degrees per
                // frame.
                rotate += 1f;
                if(rotate > 360){
                    rotate = 0;
                }
                // The first arc starts at the unchanged rotate angle.
                float rotateX = rotate;
                if(rotateX + 0 > 360f){
                    rotateX -= 0f;
                }else {
                    rotateX += 0f;
                }
                // Three 60-degree arcs 120 degrees apart, each wrapped by subtracting 360: rotate
                // 300 gives starts at 300, 60 and 180.
                canvas.drawArc(rectF, rotateX, 60f, false, mCarPaint); //绘制屏蔽圆弧
                rotateX = rotate + 120f;
                if(rotateX > 360f){
                    rotateX -= 360f;
                }
                canvas.drawArc(rectF, rotateX, 60f, false, mCarPaint); //绘制屏蔽圆弧
                rotateX = rotate + 240f;
                if(rotateX > 360f){
                    rotateX -= 360f;
                }
                canvas.drawArc(rectF, rotateX, 60f, false, mCarPaint); //绘制屏蔽圆弧

                // Created on first use and then shared by both drawing paths.
                if(decimalFormat == null) {
                    decimalFormat = new DecimalFormat("#.#");
                }

                p_text.setColor(Color.WHITE);

                float centerX = rectInt.getX() +  rectInt.getW() / 2;
                float centerY = rectInt.getY() + rectInt.getH() / 2;

                // dd is half of W and the distance text size is a third of W: for W=217, dd is
                // 108.5 and the size is about 72.3.
                float dd = (float) BigDecimalManager.divisionDouble(rectInt.getW(), 2.0, 5);
                float tetSize = (float) BigDecimalManager.divisionDouble(rectInt.getW(), 3.0, 5);
                p_text.setTextSize(tetSize);          //字体大小
                // Pattern #.# keeps at most one fraction digit: 5.0 prints as 5 and 3.46 as 3.5.
                String distance1 = decimalFormat.format(distance);
                float height = p_text.descent() - p_text.ascent();
                LogHelper.d(TAG, "第一行文字 圆心坐标:"  + centerX + " " + centerX);
                LogHelper.d(TAG, "第一行文字 " + distance1  + " 宽 " + p_text.measureText(distance1)+ " 高 " + height);
                // Centre alignment on p_text puts the text's middle at centerX, with its baseline
                // on the circle's centre.
                canvas.drawText(distance1, centerX, centerY, p_text);

                // The unit label uses W/4 in integer division (54 for W=217) and sits dd/2 below
                // the centre.
                tetSize = rectInt.getW()/4;
                p_text.setTextSize(tetSize);          //字体大小
                p_text.descent();
                p_text.ascent();
                canvas.drawText("m", centerX, centerY + dd/2 , p_text);
            }

        }else {
            LogHelper.d(TAG, "logGps.txt fcw 为空 ");
        }
        // The filled bitmap goes to saveCanvasAsImage only after all lanes and cars are drawn.
        saveCanvasAsImage(bitmap);
    }

    /**
     * Format for distance labels, created on first use in either drawing path.
     */
    DecimalFormat decimalFormat;
    /**
     * Draws one frame for the bean on the surface, using the same geometry and shared counters as
     * saveBitmap, and posts the canvas to the screen at the end.
     */
    private void drawResult(EeasytechAdasBean adasBean){

        // lockCanvas gives null when the surface is not ready; the frame is then skipped and no
        // counter or angle changes.
        Canvas    canvas = sh.lockCanvas();
        if(canvas == null){
            LogHelper.d(TAG, "car 为空 ");
            return;
        }
        // Locks the holder object so the draw and post happen as one block for code that
        // synchronizes on the same holder.
        synchronized (sh) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // A null bean still posts the cleared canvas, which removes the previous overlay from
            // the screen.
            if(adasBean == null){
                sh.unlockCanvasAndPost(canvas);
                LogHelper.d(TAG, "下一条 清屏 canvas.drawColor");

                return;
            }

            LogHelper.d(TAG, "下一条 画数据");

            // The paint state is reset as in saveBitmap, because the last pass left a changed
            // shader, style and text size.
            p.setAntiAlias(true);               //抗锯齿
            p.setColor(Color.GREEN);
            p.setStyle(Paint.Style.STROKE);//空心

            p_text.setTextSize(25);               //字体大小
            p_text.setStrokeWidth(1);
            p_text.setTextAlign(Paint.Align.CENTER);   //文字的位置
            p_text.setAntiAlias(true);             //抗锯齿
            p.setStrokeWidth(2);

            Paint.FontMetrics fm = p_text.getFontMetrics(); // 得到FontMetrics对象
            float top = fm.top;
            float bottom = fm.bottom;
            float baseline = mTextRect.centerY();

            p.setStrokeWidth(3);

            // Expects at least one info entry; only the first is drawn.
            List<EeasytechAdasBean.Info.Car> cars = adasBean.getInfo().get(0).getCars();
            List<EeasytechAdasBean.Info.Lane> lanes = adasBean.getInfo().get(0).getLanes();

            LogHelper.d(TAG, "adas drawInfo.getInfo().size() " + adasBean.getInfo().size());
            EeasytechAdasBean.Info.Lane lane;
            EeasytechAdasBean.Info.Lane lane2;

            if(lanes != null && lanes.size() >= 2 && lanes.get(0) != null && lanes.get(1) != null){
                lane = lanes.get(0);
                lane2 = lanes.get(1);

                if(lane.getExist() > 0 || lane2.getExist() > 0  ){
                    int leftX ;
                    int leftY ;
                    int rightX;
                    int rightY;
                    float k;
                    // The shared top height is the smaller of the two upper y values.
                    int recomY = lane.getPts().get(1) < lane2.getPts().get(1) ? lane.getPts().get(1)  : lane2.getPts().get(1) ;
                    float lBottom = lane.getPts().get(9) > lane2.getPts().get(9) ? lane.getPts().get(9)  : lane2.getPts().get(9); //车道线底部y

                    // Intercept, slope and x-at-recomY follow the same integer-based steps traced
                    // in saveBitmap.
                    if (lane.getPts().get(8) - lane.getPts().get(0) != 0) {
                        k = (lane.getPts().get(8)  * lane.getPts().get(1) - lane.getPts().get(0) * lane.getPts().get(9)) / (lane.getPts().get(8) - lane.getPts().get(0));
                    } else {
                        k = 0;
                    }

                    float k2 = 0;
                    if ( lane.getPts().get(0) != 0 ) {
                        k2 = (lane.getPts().get(1) - k) / lane.getPts().get(0);
                    } else {
                        k2 = 1;
                    }
                    leftX = lane.getPts().get(8) ;
                    if(k2 != 0){
                        leftX = (int)((recomY - k) / k2);
                    }

                    if (lane2.getPts().get(8) - lane2.getPts().get(0) != 0) {
                        k = (lane2.getPts().get(8) * lane2.getPts().get(1) - lane2.getPts().get(0)  * lane2.getPts().get(9)) / (lane2.getPts().get(8) - lane2.getPts().get(0));
                    } else {
                        k = 0;
                    }

                    k2 = 0;
                    if ( lane2.getPts().get(0) != 0) {
                        k2 = (lane2.getPts().get(1) - k) / lane2.getPts().get(0);
                    } else {
                        k2 = 1;
                    }
                    rightX = lane2.getPts().get(8) ;
                    if(k2 != 0){
                        rightX = (int)((recomY - k) / k2);

                    }
                    // Keeps the right lane's top x before rightX is reused for the left lane's
                    // lower point.
                    int rightTopX = rightX;
                    //==========左车道线======
                    rightX = (int) ((lane.getPts().get(8) + offsetX) * taupaintX);
                    rightY = (int) ((+ lane.getPts().get(9) + offsetY) * taupaintY);
                    leftX =(int) ((  leftX + offsetX) * taupaintX);
                    leftY = (int)((recomY + offsetY) * taupaintY);
                    //==========右车道线======
                    int rightDownX = (int) ((lane2.getPts().get(8) + offsetX) * taupaintX);
                    int rightDownY = (int) ((+ lane2.getPts().get(9) + offsetY) * taupaintY);
                    rightTopX = (int) ((  rightTopX + offsetX) * taupaintX);

                    // Departure colouring uses the same markLdw hold that saveBitmap advances.
                    if(lane.getStatus() == 2 || lane2.getStatus() == 2 || markLdw > 0){
                        LogWriteFile.write(TAG,"车道偏离 ", "logGps.txt");
                        ++markLdw;
                        if(markLdw > PRESS_LINE_COUNT){
                            markLdw = 0;
                        }
                        p.setShader(new LinearGradient(
                                rightX, rightY, rightX, leftY, Color.parseColor("#FF041B"), Color.TRANSPARENT, Shader.TileMode.CLAMP));
                    }else {
                        p.setShader(new LinearGradient(
                                rightX, rightY, rightX, leftY, Color.parseColor(ldwColor), Color.TRANSPARENT, Shader.TileMode.CLAMP));
                    }

                    // A fresh path each frame outlines the area between the two lane lines.
                    mPath = new Path();
                    mPath.moveTo(rightX, rightY);
                    mPath.lineTo(leftX, leftY);

                    mPath.lineTo(rightTopX, leftY);
                    mPath.lineTo(rightDownX, rightDownY);
                    p.setStyle(Paint.Style.FILL);
                    canvas.drawPath(mPath, p);

                    p.setShader(null);
                    p.setStyle(Paint.Style.STROKE);

                    // Left and right line warnings use the same hold counters as saveBitmap.
                    if(lane.getStatus() == 1 || pressLeftLine > 0){
                        LogWriteFile.write(TAG,"左车道压线 ", "logGps.txt");
                        ++pressLeftLine;
                        if(pressLeftLine > PRESS_LINE_COUNT){
                            pressLeftLine = 0;
                        }
                        p.setColor(0xfff6b404);
                        p.setShader(new LinearGradient(
                                rightX, rightY, rightX, leftY, Color.parseColor("#FF041B"), Color.TRANSPARENT, Shader.TileMode.CLAMP));

                    }else {
                        p.setColor(Color.WHITE);
                        p.setShader(new LinearGradient(
                                rightX, rightY, rightX, leftY, Color.WHITE, 0x00ffffff, Shader.TileMode.CLAMP));
                    }

                    canvas.drawLine(leftX, leftY, rightX, rightY, p);
                    if(lane2.getStatus() == 1 || pressRightLine > 0){
                        LogWriteFile.write(TAG,"右车道压线 ", "logGps.txt");
                        ++pressRightLine;
                        if(pressRightLine > PRESS_LINE_COUNT){
                            pressRightLine = 0;
                        }
                        p.setColor(0xfff6b404);
                        p.setShader(new LinearGradient(
                                rightDownX, rightDownY, rightDownX, leftY, Color.parseColor("#FF041B"), Color.TRANSPARENT, Shader.TileMode.CLAMP));

                    }else {
                        p.setColor(Color.WHITE);
                        p.setShader(new LinearGradient(
                                rightDownX, rightDownY, rightDownX, leftY, Color.WHITE, 0x00ffffff, Shader.TileMode.CLAMP));
                    }
                    LogHelper.d(TAG, "adas 画右车道线 "
                            + rightTopX + " leftUpY "
                            + leftY + " rightDownX "
                            + rightDownX +"　rightDownY　" + rightDownY);
                    canvas.drawLine( rightTopX, leftY,rightDownX,  rightDownY,p);

                    p.setPathEffect(null);
                    p.setShader(null);
                }else {
                    LogHelper.d(TAG, "adas 状态小于0 不画车道线 " + lane.getExist() + " " + lane2.getExist());
                }
            }else{
                LogHelper.d(TAG, "adas ldw 为空 ");
            }

            p.setAlpha(255);
            if (cars != null) {
                RectInt rectInt = null;

                // Car rings follow the same enlargement, squaring, colour bands and arc rotation
                // as in saveBitmap.
                for (int i = 0; i < cars.size(); i++) {
                    p_text.setColor(Color.parseColor(ldwColor));
                    float distance = (float) cars.get(i).getDist();
                    List<Integer> box = cars.get(i).getBox();
                    rectInt = new RectInt();
                    float w = box.get(2) * taupaintX;
                    float h = box.get(3) * taupaintY;
                    rectInt.setY((int) ((box.get(1) + offsetY) * taupaintY -  w * 0.08));
                    rectInt.setX((int) ((box.get(0) + offsetX) * taupaintX - h * 0.08));
                    rectInt.setW((int) (box.get(2) * taupaintX * 1.16));
                    rectInt.setH((int) (box.get(3) * taupaintY * 1.16));

                    if(rectInt.getW() > rectInt.getH()){
                        rectInt.setH(rectInt.getW());
                    }else {
                        rectInt.setW(rectInt.getH());
                    }
                    LogHelper.d(TAG, "logGps.txt 画车辆 x " + rectInt.getX() + " y "  + rectInt.getY() + " w "  + rectInt.getW() + " h " + rectInt.getH());
                    RectF rectF;
                    rectF = new RectF(rectInt.getX() , rectInt.getY(),  rectInt.getX() + rectInt.getW(),   rectInt.getY() + rectInt.getH());

                    if(cars.get(i).getDist() <= 3.00){
                        mCarPaint.setColor(Color.parseColor("#88EB3324"));
                    }else if(cars.get(i).getDist() <= 5.0){
                        mCarPaint.setColor(Color.parseColor("#88F09B59"));
                    }else {
                        mCarPaint.setColor(Color.parseColor("#880DFBF5"));
                    }

                    mCarPaint.setStrokeWidth(2);
                    canvas.drawCircle(rectInt.getX() + rectInt.getW() / 2,
                            rectInt.getY()  + rectInt.getH() / 2, rectInt.getW()/2, mCarPaint);

                    mCarPaint.setStrokeWidth(10);
                    // The arc angle is shared with saveBitmap, so saved images also advance the
                    // on-screen spin.
                    rotate += 1f;
                    if(rotate > 360){
                        rotate = 0;
                    }
                    float rotateX = rotate;
                    if(rotateX + 0 > 360f){
                        rotateX -= 0f;
                    }else {
                        rotateX += 0f;
                    }
                    canvas.drawArc(rectF, rotateX, 60f, false, mCarPaint); //绘制屏蔽圆弧
                    rotateX = rotate + 120f;
                    if(rotateX > 360f){
                        rotateX -= 360f;
                    }
                    canvas.drawArc(rectF, rotateX, 60f, false, mCarPaint); //绘制屏蔽圆弧
                    rotateX = rotate + 240f;
                    if(rotateX > 360f){
                        rotateX -= 360f;
                    }
                    canvas.drawArc(rectF, rotateX, 60f, false, mCarPaint); //绘制屏蔽圆弧

                    if(decimalFormat == null) {
                        decimalFormat = new DecimalFormat("#.#");
                    }

                    p_text.setColor(Color.WHITE);

                    float centerX = rectInt.getX() +  rectInt.getW() / 2;
                    float centerY = rectInt.getY() + rectInt.getH() / 2;

                    float dd = (float) BigDecimalManager.divisionDouble(rectInt.getW(), 2.0, 5);
                    float tetSize = (float) BigDecimalManager.divisionDouble(rectInt.getW(), 3.0, 5);
                    p_text.setTextSize(tetSize);          //字体大小
                    String distance1 = decimalFormat.format(distance);
                    float height = p_text.descent() - p_text.ascent();
                    LogHelper.d(TAG, "第一行文字 圆心坐标:"  + centerX + " " + centerX);
                    LogHelper.d(TAG, "第一行文字 " + distance1  + " 宽 " + p_text.measureText(distance1)+ " 高 " + height);
                    canvas.drawText(distance1, centerX, centerY, p_text);

                    tetSize = rectInt.getW()/4;
                    p_text.setTextSize(tetSize);          //字体大小
                    p_text.descent();
                    p_text.ascent();
                    canvas.drawText("m", centerX, centerY + dd/2 , p_text);
                }

            }else {
                LogHelper.d(TAG, "logGps.txt fcw 为空 ");
            }


            // Posted once on the normal path; the null-bean branch above posts and returns early.
            sh.unlockCanvasAndPost(canvas);
        }
    }


    /**
     * Returns the red image when isLarge is true, otherwise the blue one, scaled to the
     * rectangle's size; returns null when the source has no pixels or scaling throws, and decodes
     * a recycled source again first.
     */
    private Bitmap getCarBitmap(RectInt rect, boolean isLarge) {
        Bitmap resultBitmap;

        if(mRedCarBitmap != null && mRedCarBitmap.isRecycled()) {
            mRedCarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.red_car);
        }

        if(mBlueCarBitmap != null && mBlueCarBitmap.isRecycled()) {
            mBlueCarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blue_car);
        }

        if(isLarge) {
            resultBitmap = mRedCarBitmap;
        } else {
            resultBitmap = mBlueCarBitmap;
        }

        // Reuses the shared mRectF only to take the target width and height.
        mRectF.set(rect.getX(), rect.getY(), rect.getX()+rect.getW(), rect.getY()+rect.getH());

        // Scale factors per axis: a 200 by 100 target over a 100 by 50 image gives 2 and 2.
        float xScale = mRectF.width() / (float)resultBitmap.getWidth();
        float yScale = mRectF.height() / (float)resultBitmap.getHeight();
        Matrix matrix = new Matrix();
        LogHelper.d(TAG, " rotate " + rotate);
        matrix.postScale(xScale, yScale);
        Bitmap bitmap;
        // A zero-sized source would give infinite scales, so scaling only happens when both sides
        // are positive.
        if (resultBitmap.getWidth() > 0 && resultBitmap.getHeight() > 0) {
            try {
                bitmap = Bitmap.createBitmap(resultBitmap, 0, 0, resultBitmap.getWidth(),
                        resultBitmap.getHeight(), matrix, true);
            } catch (Exception e) {
                bitmap = null;
                LogWriteFile.write(TAG, "异常 " + e, "logGps.txt");
            }
        } else {
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Holds one listener; a later call replaces it, and null turns off checkpoint reporting.
     */
    public void setListener(IAdasConfigListener listener) {
        mListener = listener;
    }

    public float getAdasCanvasWidth() {
        return adasCanvasWidth;
    }

    /**
     * Recomputes taupaintX from the current mWidth, which is 0 before surfaceChanged;
     * surfaceChanged recomputes the factor anyway, and a width of 0 makes it infinite or NaN.
     */
    public void setAdasCanvasWidth(float adasCanvasWidth) {
        LogHelper.d(TAG, "画布设置 adasCanvasWidth " + adasCanvasWidth);
        this.adasCanvasWidth = adasCanvasWidth;
        taupaintX = mWidth / adasCanvasWidth;
    }

    public float getAdasCanvasHight() {
        return adasCanvasHight;
    }

    /**
     * Same as the width setter, for taupaintY from mHeight.
     */
    public void setAdasCanvasHight(float adasCanvasHight) {
        this.adasCanvasHight = adasCanvasHight;
        taupaintY = mHeight / adasCanvasHight;
    }


    /**
     * Inner class, so its cases read and write the view's fields directly on the looper it is
     * given.
     */
    class DrawHandler extends Handler {
        public DrawHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DRAW:
                    // Bean posted by processResult; null is allowed and just clears the surface.
                    EeasytechAdasBean adasBean = (EeasytechAdasBean)msg.obj;
                    drawResult(adasBean);
                    break;
                case MSG_SAVE:
                    adasBean = (EeasytechAdasBean)msg.obj;
                    saveBitmap(adasBean);
                    break;
                // Reverses the forward mapping (value + offset) * scale: sConfigX 960 with scale
                // 1.875 and offset 0 gives 512; with a scale of 0 the result is infinite or NaN.
                case 153:
                    //计算坐标点
                    countX = (sConfigX / taupaintX) - offsetX;
                    countY = (sConfigY / taupaintY) - offsetY;
                    // countX and countY stay in fields even when no listener is set.
                    if (mListener != null) {
                        mListener.setAdasConfigXY(countX, countY);
                    }
                    break;
            }
        }
    }

    /**
     * Receives device-space coordinates from the 153 case on the handler's thread.
     */
    public interface IAdasConfigListener {
        public void setAdasConfigXY(float x, float y);
    }
    /**
     * Count of images saved by this instance, starting at 0, so the first file is
     * canvas_image1.png.
     */
    int sss ;

    /**
     * Writes the bitmap as a PNG into the caw folder under filesDir; a new instance counts from 1
     * again, so it overwrites earlier files with the same names.
     */
    public void saveCanvasAsImage(Bitmap bitmap) {
        sss ++;
        String fileName = "canvas_image"+sss+".png";
        String filePathImg = getContext().getFilesDir() + File.separator + "caw";

        File path = new File(filePathImg);
        // The result of mkdirs is not checked; if the folder is still missing, the stream below
        // throws an IOException that is logged.
        if(!path.exists()){
            new File(filePathImg).mkdirs();
        }

        File file = new File(filePathImg, fileName);

        try {
            FileOutputStream stream = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            stream.close();
            LogHelper.d(TAG, "合成ADAS 保存图片成功 ");

        } catch (IOException e) {
            LogHelper.e(TAG, "合成ADAS 保存图片异常 " + e);
            e.printStackTrace();
        }
    }

}
