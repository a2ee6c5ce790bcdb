/*
 * Draws ADAS detection results as an overlay on a SurfaceView: a shaded lane area with left and
 * right lane lines from the lane data, and a ringed circle with a distance label around each
 * detected car. Callers hand each DrawInfo to processResult, which posts it to DrawHandler; the
 * handler locks the surface canvas, clears it and redraws everything from that one result, so
 * nothing carries over between frames except the warning counters and the arc angle. Frame
 * coordinates are mapped to the surface as (v + offset) * scale, with the scales set in
 * surfaceChanged for a 1024x576 frame. Touch drags move a calibration point that setCheckpointXY
 * maps back to frame coordinates for the listener. Messages are only accepted between
 * surfaceCreated, which builds the handler and paints, and surfaceDestroyed, which drops them.
 */
package com.taldeza.dv.adas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.selnelor.cameralib.device.bean.adas.DrawInfo;
import com.selnelor.cameralib.device.bean.adas.FcwInfo;
import com.selnelor.cameralib.device.bean.adas.LdwInfo;
import com.selnelor.cameralib.device.bean.adas.RectInt;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.prirolix.base.R;
import com.prirolix.mapoper.utils.BigDecimalManager;

import java.text.DecimalFormat;

public class SVDrawRectangle extends SurfaceView implements SurfaceHolder.Callback {


    /**
     * Receives the calibration point after it is converted from surface back to frame coordinates
     * by the checkpoint message.
     */
    public interface IAdasConfigListener {
        void setAdasConfigXY(float x, float y);
    }

    private String TAG = "SVDrawRectangle";
    private SurfaceHolder surfaceHolder;

    /**
     * 开始画框
     */
    public static final int MSG_DRAW = 1;
    /**
     * 设置校准点
     */
    public static final int MSG_SETCHECK = 2;

    private Bitmap mRedCarBitmap;
    private Bitmap mBlueCarBitmap;
    private Paint mBitmapPaint;
    private Paint mCarPaint;

    private HandlerThread mDrawThread;
    private DrawHandler mHandler;
    private IAdasConfigListener mListener;
    private int mWidth, mHeight;
    private int m_stg_cnt = 0;
    /**
     * Added to frame coordinates before scaling to the surface; both start at 0 here.
     */
    private int offsetX = 0;
    private int offsetY = 0;

    /**
     * Static, so shared by every instance: set true in surfaceCreated and false in
     * surfaceDestroyed, and touch drags move the calibration point only while it is false.
     */
    private static volatile boolean mIsDraw = true;
    private final Object mLock = new Object();
    private boolean lock = false;
    private Bitmap mLine;
    private int mLdwCount;
    private boolean mLdwFlag;
    /**
     * Last calibration point in frame coordinates, -1 until the first checkpoint message is
     * handled.
     */
    private float countX = -1;
    private float countY = -1;

    private Matrix mPocilyMatrix;

    /**
     * Surface pixels per frame pixel, set in surfaceChanged; until then they are 0, every mapped
     * coordinate collapses to 0, and the checkpoint conversion divides by zero.
     */
    private float taupaintX;
    private float taupaintY;
    private float offX;
    private float offY;

    /**
     * 校准点的坐标
     */
    private static volatile float sConfigX;
    /**
     * Static, so all instances share one calibration point; only touch drags write it.
     */
    private static volatile float sConfigY;

    private float[] src;
    private float[] dst;

    private Paint shapePaint;
    private Paint p_text;
    private Rect mTextRect;
    private Paint mBtnPaint;

    private int mBtnLeft;
    private int mBtnRight;
    private int mBtnTop;
    private int mBtnBottom;
    private int xCenter;
    /**
     * Drag areas for the calibration point: a press inside mLandRect moves its Y, inside mPortRect
     * its X. surfaceCreated resets both to empty rects, which contain no point.
     */
    private static volatile Rect mLandRect;
    private static volatile Rect mPortRect;

    private float mStartX;
    private float mStartY;

    private Path mPath;
    private RectF mRectF;


    private boolean isLand = false;
    private boolean isPort = false;

    /**
     * Clamp bounds for the dragged calibration point, in surface pixels, set in surfaceChanged.
     */
    private float maxLeft, maxTop, maxRight, maxBottom;

    /**
     * How long a warning highlight lasts. A triggered counter keeps counting each frame until it
     * passes this value and resets, so one warning frame keeps the highlight for 11 drawn frames.
     */
    private final int PRESS_LINE_COUNT = 10;
    private int pressLeftLine = 0;
    private int pressRightLine = 0;

    /**
     * Departure highlight counter; while above 0 the lane area stays red even without a new
     * departure state.
     */
    private int markLdw = 0;

    /**
     * Lane area colour in the normal state; also the first colour given to the distance text.
     */
    private String ldwColor = "#ff00f7fe";

    DecimalFormat decimalFormat;

    /**
     * Registers this view for its own surface callbacks; paints, handler and bitmaps are made
     * later in surfaceCreated.
     */
    public SVDrawRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
    }

    public void setListener(IAdasConfigListener listener) {
        mListener = listener;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Example: a 1920x1080 surface gives taupaintX = taupaintY = 1.875, so frame point (512,
        // 288) maps to the surface centre (960, 540).
        mWidth = width;
        mHeight = height;
        taupaintX = mWidth / 1024f;
        taupaintY = mHeight / 576f;

        xCenter = width / 2;
        // Button area centred horizontally, height/5 wide, from y 10 to height/10; on 1920x1080
        // that is left 852, right 1068, bottom 108.
        mBtnLeft = xCenter - (height / 10);
        mBtnTop = 10;
        mBtnRight = xCenter + (height / 10);
        mBtnBottom = height / 10;

        // Integer division before the float store: on 1920x1080 the calibration point is held
        // within x 640..1280 and y 405..720.
        maxLeft = width / 3;
        maxTop = (height / 2) - (height / 8);
        maxRight = width - width / 3;
        maxBottom = (height / 2) + height / 6;

        // Frame point (640 + offsetX, 360 + offsetY) in surface pixels, 1200 by 675 on a 1920x1080
        // surface.
        offX = (640 + offsetX) * taupaintX;
        offY = (360 + offsetY) * taupaintY;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // Re-enables drawing mode, which stops touch drags from moving the calibration point until
        // setIsDraw(false).
        mIsDraw = true;
        shapePaint = new Paint();

        p_text = new Paint();
        p_text.setAntiAlias(true);
        p_text.setStrokeWidth(3);
        p_text.setTextAlign(Paint.Align.CENTER);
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

        // The handler is bound to the main looper, so drawResult and the checkpoint conversion run
        // on the main thread; mDrawThread is only started here and quit in surfaceDestroyed.
        mDrawThread = new HandlerThread("SVDrawThread");
        mDrawThread.start();
        mHandler = new DrawHandler(Looper.getMainLooper());
        mLdwCount = 0;
        // Decoded only when null; surfaceDestroyed recycles and nulls them, so a recreated surface
        // decodes fresh copies.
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
        // Pending draw messages are dropped and mHandler is nulled, after which processResult and
        // setCheckpointXY silently do nothing.
        if (mHandler != null) {
            mHandler.removeMessages(MSG_DRAW);
            mHandler.removeMessages(MSG_SETCHECK);
            mDrawThread.quitSafely();
            mDrawThread = null;
            mHandler = null;
        }

        mIsDraw = false;

        if (null != mLine && !mLine.isRecycled()) {
            mLine.recycle();
            mLine = null;
        }

        if (null != mBlueCarBitmap && !mBlueCarBitmap.isRecycled()) {
            mBlueCarBitmap.recycle();
            mBlueCarBitmap = null;
        }

        if (null != mRedCarBitmap && !mRedCarBitmap.isRecycled()) {
            mRedCarBitmap.recycle();
            mRedCarBitmap = null;
        }
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Queues one DrawInfo for drawing; results arriving faster than they are drawn queue up in
     * order. The DrawInfo's car rects are rewritten in place when drawn, so a result must not be
     * passed twice.
     */
    public void processResult(DrawInfo result) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_DRAW;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Requests conversion of the current calibration point; the listener is called later on the
     * handler's thread, not during this call.
     */
    public void setCheckpointXY() {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            // checkpoint messages are sent and handled as 153
            msg.what = 153;
            mHandler.sendMessage(msg);
        }
    }


    public boolean isDraw() {
        return mIsDraw;
    }

    public void setIsDraw(boolean isDraw) {
        mIsDraw = isDraw;
    }

    class DrawHandler extends Handler {
        public DrawHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Example for the checkpoint case: sConfigX 960 and sConfigY 540 on a 1920x1080
            // surface with zero offsets give countX 512 and countY 288.
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DRAW:
                    DrawInfo drawObj = (DrawInfo) msg.obj;
                    drawResult(drawObj);
                    break;
                case 153:
                    // Converts the touched surface point back to frame coordinates, the reverse of
                    // (v + offset) * scale. sConfigX and sConfigY stay in surface coordinates, so
                    // a second message without a new drag gives the same result.
                    countX = (sConfigX / taupaintX) - offsetX;
                    countY = (sConfigY / taupaintY) - offsetY;

                    if (mListener != null) {
                        mListener.setAdasConfigXY(countX, countY);
                    }
                    break;
            }
        }
    }

    private void drawResult(DrawInfo drawObj) {
        LdwInfo ldw = drawObj.getLdwResults();
        FcwInfo fcwObj = drawObj.getFcwResults();

        // lockCanvas returns null when the surface is not ready; that frame is skipped and only
        // logged.
        Canvas canvas = surfaceHolder.lockCanvas();
        if (canvas != null) {
            synchronized (surfaceHolder) {
                // Clears the whole surface to transparent so only this result's drawing is visible
                // over what lies beneath the view.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                shapePaint.setAntiAlias(true);
                shapePaint.setColor(Color.GREEN);
                shapePaint.setStyle(Paint.Style.STROKE);
                p_text.setTextSize(25);
                p_text.setStrokeWidth(1);
                p_text.setTextAlign(Paint.Align.CENTER);
                p_text.setAntiAlias(true);

                shapePaint.setStrokeWidth(2);
                Paint.FontMetrics metrics = p_text.getFontMetrics();
                float top = metrics.top;
                float bottom = metrics.bottom;
                int py = (int) (mTextRect.centerY() - top / 2 - bottom / 2);

                shapePaint.setStrokeWidth(3);

                // Lanes are drawn only when both sides are present and at least one side has exist
                // above 0.
                if (null != ldw && null != ldw.getLeft() && null != ldw.getRight()) {
                    if (ldw.getLeft().getExist() <= 0 && ldw.getRight().getExist() <= 0) {
                        LogHelper.d(TAG, "logGps.txt 状态小于0 不画车道线 " + ldw.getState());
                    } else {
                        Point[] left = ldw.getLeft().getPoints();
                        Point[] right = ldw.getRight().getPoints();

                        // rawY is the smaller y of the two index-0 points, so both lines are
                        // extended up to the same top row; maxRawY is computed but not drawn.
                        int rawY = (left[0].y < right[0].y) ? left[0].y : right[0].y;

                        int maxRawY = (left[1].y > right[1].y) ? left[1].y : right[1].y;

                        // Defaults for a vertical or zero-x point: intercept 0 and slope 1, so the
                        // top x then equals the point's own y offset.
                        float leftKb = 0;
                        float rightKb = 0;
                        float leftKk = 1;
                        float rightKk = 1;

                        int leftUpRawX = left[1].x;
                        int rightUpRawX = right[1].x;

                        if (left[1].x - left[0].x != 0) {
                            // Intercept b of y = k*x + b through both points, in integer division,
                            // so b is truncated. Example: left points (400,300) and (200,500) give
                            // b = (60000 - 200000) / -200 = 700.
                            leftKb = (left[1].x * left[0].y - left[0].x * left[1].y) / (left[1].x - left[0].x);
                        }
                        if (left[0].x != 0) {
                            // Slope from the intercept: (300 - 700) / 400 = -1 for the example
                            // points.
                            leftKk = (left[0].y - leftKb) / (float) left[0].x;
                        }

                        if (leftKk != 0) {
                            // Solves the line for x at the shared top row: with rawY 280, x = (280
                            // - 700) / -1 = 420, a little outward from the line's own top end.
                            leftUpRawX = (int) ((rawY - leftKb) / leftKk);
                        }

                        if (right[1].x - right[0].x != 0) {
                            rightKb = (right[1].x * right[0].y - right[0].x * right[1].y) / (right[1].x - right[0].x);
                        }
                        if (right[0].x != 0) {
                            rightKk = (right[0].y - rightKb) / (float) right[0].x;
                        }
                        if (rightKk != 0) {
                            rightUpRawX = (int) ((rawY - rightKb) / rightKk);
                        }

                        // Frame-to-surface mapping for the four trapezoid corners; the right top
                        // corner reuses leftUpY so the top edge is horizontal.
                        int leftDownX = (int) ((left[1].x + offsetX) * taupaintX);
                        int leftDownY = (int) ((left[1].y + offsetY) * taupaintY);
                        int leftUpX = (int) ((leftUpRawX + offsetX) * taupaintX);
                        int leftUpY = (int) ((rawY + offsetY) * taupaintY);
                        int rightDownX = (int) ((right[1].x + offsetX) * taupaintX);
                        int rightDownY = (int) ((right[1].y + offsetY) * taupaintY);
                        int rightUpX = (int) ((rightUpRawX + offsetX) * taupaintX);
                        //水平画渐变跑道区域
                        if (ldw.getLeft().getState() == 2 || ldw.getRight().getState() == 2 || markLdw > 0) {
                            // Entered while either side reports state 2 or an earlier departure
                            // still holds markLdw above 0; the counter advances once per frame.
                            LogWriteFile.write(TAG, "车道偏离 ", "logGps.txt");
                            markLdw++;
                            if (markLdw > PRESS_LINE_COUNT) {
                                markLdw = 0;
                            }
                            // Vertical gradient from red at the lane bottom to fully transparent
                            // at the top row, clamped beyond those rows.
                            shapePaint.setShader(new LinearGradient(leftDownX, leftDownY, leftDownX, leftUpY, Color.parseColor("#FF041B"), 0, Shader.TileMode.CLAMP));
                        } else {
                            shapePaint.setShader(new LinearGradient(leftDownX, leftDownY, leftDownX, leftUpY, Color.parseColor(ldwColor), 0, Shader.TileMode.CLAMP));
                        }
                        // Bottom-left, top-left, top-right, bottom-right; filling closes the path
                        // back to the start.
                        mPath = new Path();
                        mPath.moveTo(leftDownX, leftDownY);
                        mPath.lineTo(leftUpX, leftUpY);
                        mPath.lineTo(rightUpX, leftUpY);
                        mPath.lineTo(rightDownX, rightDownY);
                        shapePaint.setStyle(Paint.Style.FILL);
                        canvas.drawPath(mPath, shapePaint);
                        shapePaint.setShader(null);

                        // 画左右线
                        shapePaint.setStyle(Paint.Style.STROKE);
                        //画左边的跑道线
                        if (ldw.getLeft().getState() == 1 || pressLeftLine > 0) {
                            // Left line highlight is held for the counter's run once the left side
                            // reports state 1.
                            pressLeftLine++;
                            if (pressLeftLine > PRESS_LINE_COUNT) {
                                pressLeftLine = 0;
                            }
                            LogWriteFile.write(TAG, "左车道压线 ", "logGps.txt");
                            shapePaint.setColor(0xFFF6B404);
                            shapePaint.setShader(new LinearGradient(leftDownX, leftDownY, leftDownX, leftUpY, Color.parseColor("#FF041B"), 0, Shader.TileMode.CLAMP));
                        } else {
                            shapePaint.setColor(Color.WHITE);
                            // Normal left line: opaque white at the bottom fading to transparent
                            // white at the top.
                            shapePaint.setShader(new LinearGradient(leftDownX, leftDownY, leftDownX, leftUpY, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
                        }
                        canvas.drawLine(leftUpX, leftUpY, leftDownX, leftDownY, shapePaint);

                        //画右边的跑道线
                        if (ldw.getRight().getState() == 1 || pressRightLine > 0) {
                            pressRightLine++;
                            if (pressRightLine > PRESS_LINE_COUNT) {
                                pressRightLine = 0;
                            }
                            LogWriteFile.write(TAG, "右车道压线 ", "logGps.txt");
                            shapePaint.setColor(0xFFF6B404);
                            shapePaint.setShader(new LinearGradient(rightDownX, rightDownY, rightDownX, leftUpY, Color.parseColor("#FF041B"), 0, Shader.TileMode.CLAMP));
                        } else {
                            shapePaint.setColor(Color.WHITE);
                            shapePaint.setShader(new LinearGradient(rightDownX, rightDownY, rightDownX, leftUpY, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
                        }
                        LogHelper.d(TAG, "logGps.txt 画右车道线 " + rightUpX + " leftUpY " + leftUpY + " rightDownX " + rightDownX + "　rightDownY　" + rightDownY);
                        // Right line drawn from the shared top row down to its own bottom point.
                        canvas.drawLine(rightUpX, leftUpY, rightDownX, rightDownY, shapePaint);
                        shapePaint.setPathEffect(null);
                        shapePaint.setShader(null);
                    }
                } else {
                    LogHelper.d(TAG, "logGps.txt ldw 为空 ");
                }
                // Restores full opacity before the car drawing.
                shapePaint.setAlpha(255);

                if (fcwObj != null) {
                    int state = fcwObj.getState();

                    // Draws each car up to getCarNum; the car array must hold at least that many
                    // entries.
                    for (int i = 0; i < fcwObj.getCarNum(); i++) {
                        p_text.setColor(Color.parseColor(ldwColor));
                        float distance = fcwObj.getCar()[i].getDis();

                        RectInt car = fcwObj.getCar()[i].getCarRect();
                        // Rewrites the car rect in place into surface pixels, grown by 16 percent
                        // and shifted by 8 percent. Example on 1920x1080: x 500, y 300, w 100, h
                        // 80 becomes x 925, y 547, w 217, h 174.
                        car.setY((int) ((car.getY() + offsetY) * taupaintY - car.getW() * taupaintX * 0.08));
                        car.setX((int) ((car.getX() + offsetX) * taupaintX - car.getH() * taupaintY * 0.08));
                        car.setW((int) (car.getW() * taupaintX * 1.16));
                        car.setH((int) (car.getH() * taupaintY * 1.16));
                        // Squares the box to its larger side, 217 by 217 in the example, so the
                        // circle and arcs fit it.
                        if (car.getW() > car.getH()) {
                            car.setH(car.getW());
                        } else {
                            car.setW(car.getH());
                        }
                        if (state != 0) {
                            p_text.setColor(Color.parseColor("#FF041B"));
                        }

                        LogHelper.d(TAG, "logGps.txt 画车辆 x " + car.getX() + " y " + car.getY() + " w " + car.getW() + " h " + car.getH());
                        RectF rectF = new RectF(car.getX(), car.getY(), car.getX() + car.getW(), car.getY() + car.getH());
                        // Ring colour by distance: one semi-transparent colour up to 3, another up
                        // to 5, a third beyond.
                        if (fcwObj.getCar()[i].getDis() <= 3) {
                            mCarPaint.setColor(Color.parseColor("#88EB3324"));
                        } else if (fcwObj.getCar()[i].getDis() <= 5) {
                            mCarPaint.setColor(Color.parseColor("#88F09B59"));
                        } else {
                            mCarPaint.setColor(Color.parseColor("#880DFBF5"));
                        }
                        mCarPaint.setStrokeWidth(2);

                        // Thin circle inscribed in the square box, radius half its width.
                        canvas.drawCircle(car.getX() + car.getW() / 2, car.getY() + car.getH() / 2, car.getW() / 2, mCarPaint);


                        // Three thick 60-degree arcs spaced 120 degrees apart spin around the
                        // circle.
                        mCarPaint.setStrokeWidth(10);
                        float s = 0;
                        float e = 60;
                        // One shared angle advances by 1 for every car drawn, so with two cars it
                        // moves 2 degrees per frame; past 360 it restarts at 0.
                        rotate += 1;
                        if (rotate > 360) {
                            rotate = 0;
                        }

                        float start = rotate + s;
                        if (rotate + s > 360) {
                            start = rotate - s;
                        }
                        //绘制
                        canvas.drawArc(rectF, start, e, false, mCarPaint);

                        // Wraps the start angle: with rotate 300 the three arcs start at 300, 60
                        // and 180.
                        start = rotate + s + e * 2;
                        if (rotate + s + e * 2 > 360) {
                            start -= 360;
                        }
                        //绘制
                        canvas.drawArc(rectF, start, e, false, mCarPaint);

                        start = rotate + s + e * 4;
                        if (rotate + s + e * 4 > 360) {
                            start -= 360;
                        }
                        //绘制
                        canvas.drawArc(rectF, start, e, false, mCarPaint);


                        // Created once and reused; "#.#" keeps at most one decimal, so a distance
                        // of 4.56 shows as 4.6.
                        if (null == decimalFormat) {
                            decimalFormat = new DecimalFormat("#.#");
                        }
                        // The text is always white when drawn; the colours set earlier in the loop
                        // are replaced here.
                        p_text.setColor(Color.WHITE);

                        float cx = car.getX() + car.getW() / 2;
                        float cy = car.getY() + car.getH() / 2;
                        // Derived from the car width through BigDecimalManager.divisionDouble;
                        // only taupaint1 / 2 is used, to place the unit line.
                        float taupaint1 = (float) BigDecimalManager.divisionDouble(car.getW(), 2.0, 5);
                        float taupaint2 = (float) BigDecimalManager.divisionDouble(car.getW(), 3.0, 5);

                        // Distance digits sized to a third of the box width, with their baseline
                        // at the box centre.
                        p_text.setTextSize(taupaint2);
                        String twoDecimal = decimalFormat.format(distance);
                        float twoHeight = p_text.descent() - p_text.ascent();

                        LogHelper.d(TAG, "第一行文字 圆心坐标:" + cx + " " + cx);
                        LogHelper.d(TAG, "第一行文字 " + twoDecimal + " 宽 " + p_text.measureText(twoDecimal) + " 高 " + twoHeight);
                        canvas.drawText(twoDecimal, cx, cy, p_text);

                        // Unit text at a quarter of the box width, its baseline taupaint1 / 2
                        // below the centre, about 54 pixels for a 217-pixel box.
                        taupaint2 = car.getW() / 4;
                        p_text.setTextSize(taupaint2);
                        float mHeight = p_text.descent() - p_text.ascent();

                        canvas.drawText("m", cx, cy + (taupaint1 / 2), p_text);
                    }
                } else {
                    LogHelper.d(TAG, "logGps.txt fcw 为空 ");
                }
                // Posts the frame only inside the successful-lock branch, pairing each lockCanvas
                // with one unlockCanvasAndPost.
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        } else {
            LogHelper.d(TAG, "car 为空 ");
        }
    }

    /**
     * Arc angle in degrees, kept between frames so the arcs keep spinning.
     */
    float rotate = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = event.getX();
                mStartY = event.getY();

                // A press decides which axis the drag will move; a press outside both areas moves
                // nothing.
                if (mLandRect.contains((int) mStartX, (int) mStartY)) {
                    isLand = true;
                } else if (mPortRect.contains((int) mStartX, (int) mStartY)) {
                    isPort = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the finger ends the drag for both axes.
                isPort = isLand = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags only take effect while drawing mode is off; each move stores the clamped
                // finger position directly rather than a delta.
                if (!mIsDraw) {
                    if (isLand) {
                        // Clamps to the bounds from surfaceChanged: on 1920x1080, a finger at y
                        // 800 stores 720 and one at y 300 stores 405.
                        if (event.getY() >= maxBottom) {
                            sConfigY = maxBottom;
                        } else if (event.getY() <= maxTop) {
                            sConfigY = maxTop;
                        } else {
                            sConfigY = event.getY();
                        }
                    } else if (isPort) {
                        if (event.getX() >= maxRight) {
                            sConfigX = maxRight;
                        } else if (event.getX() <= maxLeft) {
                            sConfigX = maxLeft;
                        } else {
                            sConfigX = event.getX();
                        }
                    }
                }
                break;
        }
        // Consumes every touch event so later move and up events keep arriving here.
        return true;
    }

    /**
     * Builds a copy of the red (warning) or blue car image scaled to the car rect; returns null
     * when the image has zero size or copying fails.
     */
    private Bitmap getCarBitmap(RectInt car, boolean isWarn) {
        Bitmap carBitmap;
        // A recycled image is decoded again; a null image is left as is.
        if (null != mRedCarBitmap && mRedCarBitmap.isRecycled()) {
            mRedCarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.red_car);
        }
        if (null != mBlueCarBitmap && mBlueCarBitmap.isRecycled()) {
            mBlueCarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blue_car);
        }

        if (isWarn) {
            carBitmap = mRedCarBitmap;
        } else {
            carBitmap = mBlueCarBitmap;
        }
        mRectF.set(car.getX(), car.getY(), car.getX() + car.getW(), car.getY() + car.getH());
        // Separate x and y scale factors, so the image is stretched to the rect: a 100x50 image
        // into a 217x217 rect scales by 2.17 and 4.34.
        float taupaint1 = mRectF.width() / carBitmap.getWidth();
        float taupaint2 = mRectF.height() / carBitmap.getHeight();
        Matrix matrix = new Matrix();
        LogHelper.d(TAG, " rotate " + rotate);
        matrix.postScale(taupaint1, taupaint2);
        Bitmap resizedBitmap = null;
        if (carBitmap.getWidth() > 0 && carBitmap.getHeight() > 0) {
            try {
                resizedBitmap = Bitmap.createBitmap(carBitmap, 0, 0, carBitmap.getWidth(), carBitmap.getHeight(), matrix, true);
            } catch (Exception e) {
                LogWriteFile.write(TAG, "异常 " + e, "logGps.txt");
            }
        }

        return resizedBitmap;
    }
}
