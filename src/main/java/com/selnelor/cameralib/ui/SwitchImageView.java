/*
 * Shows one album bitmap fitted to the view and lets the user drag it, pinch-zoom it, double-tap
 * to zoom, and swipe to the previous or next bitmap, which are drawn beside it with a gap of one
 * eighth of the view width. Touch events and animation ticks update shared offset, ratio and
 * status fields and call invalidate. onDraw reads mCurrentStatus to choose a drawing routine, and
 * some of those routines change the status or stop the animation. A Runnable reposted every 30 ms
 * on handler steps the snap-back, page-slide and double-tap zoom animations until the drawing code
 * removes it. Swipe results and slide completion go as Messages to the page Handler, while taps,
 * long presses and idle timeouts go to the click Handler, so setPageChange and setPlayBtn must be
 * called before touches or setImageBitmap.
 */
package com.selnelor.cameralib.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.selnelor.cameralib.utils.LogHelper;

/**
 * Description: This is the view class for the album switch images.<br>
 **/
public class SwitchImageView extends View {
    private static final String TAG = "SwitchImageView";

    /**
     * Divisor of the view width, used both as the drag distance that triggers a page switch and as
     * the gap kept between neighbouring bitmaps; on a 1080 px view that is 135 px.
     */
    private static final int WIDTH_WEIGHT = 8;

    /**
     * Upper zoom limit as a multiple of mInitRatio, used by pinch clamping and as the double-tap
     * zoom-in target.
     */
    private static final int ZOOM_MAX_TIMES = 4;

    /**
     * Values of mCurrentStatus. onDraw switches on them, and the animation Runnable and drawing
     * routines move between them; for example, STATUS_MOVEUP is replaced by STATUS_BACK on the
     * first tick of a snap-back.
     */
    private static final int STATUS_NO_NULL = 0;

    private static final int STATUS_INIT = 1;

    private static final int STATUS_SHOW_DOUBLE_ZOOM = 2;

    private static final int STATUS_ZOOM = 3;

    private static final int STATUS_MOVE = 4;

    private static final int STATUS_CHECK = 5;

    private static final int STATUS_MOVEUP = 6;

    private static final int STATUS_UPDATE = 7;

    private static final int STATUS_BACK = 8;

    private static final int STATUS_SHOW_NORMAL = 9;

    /**
     * Values of mChangeStatus, which tell runSwitchImage whether it is stepping a snap-back, a
     * page slide or a double-tap zoom.
     */
    private static final int SHOW_CURIMAGE = 1;

    private static final int SWITCH_IMAGE = 2;

    private static final int ZOOM_IMAGE = 3;

    /**
     * Number of runHideToolBar ticks without a touch event before the toolbar-hide message is
     * sent.
     */
    private static final int HIDE_TOOLBAR_COUNT = 40;

    /**
     * Delay in milliseconds between runHideToolBar ticks.
     */
    private static final int HIDE_TOOLBAR_TIME = 10000;

    /**
     * Bitmap currently shown; mTotalRatio, mTotalTranslateX/Y and mCurrentBitmapWidth/Height all
     * describe its placement.
     */
    private Bitmap mSourceBitmap;

    /**
     * Neighbour drawn to the right of the current bitmap; its fit ratio and centring offsets come
     * from nextInitBitmap.
     */
    private Bitmap nextBitmap;

    /**
     * Neighbour drawn to the left; backInitBitmap fills the four fields below with its fit ratio,
     * scaled width and centring offsets.
     */
    private Bitmap backBitmap;
    private float backBitmapWidth;
    private float backTotalTranslateX;
    private float backTotalTranslateY;
    private float backInitRatio;


    /**
     * Reused for every drawBitmap call; each drawing routine resets it before applying scale and
     * then translate.
     */
    private Matrix matrix = new Matrix();

    /**
     * Set by touch handlers and animations, and read by onDraw to pick the drawing routine.
     */
    private int mCurrentStatus;

    /**
     * Per-tick steps: fSwitchProgress for page slides (one eighth of the view width),
     * fBackProgress for snap-backs (a tenth of the distance), and the nZoom/fZoom values for
     * double-tap zoom. The target fields hold where the zoom animation ends.
     */
    private float fSwitchProgress = 0.0f;
    private float fBackProgress = 0.0f;
    private int nZoomProgressX = 0;
    private int nZoomProgressY = 0;
    private float fZoomProgressRatio = 0;
    private float targetTotalTranslateX = 0;
    private float targetTotalTranslateY = 0;
    private float targetTotalRatio = 0;

    /**
     * mScaledRatio is the pinch factor of the last move event, which zoom() uses to keep the
     * finger midpoint fixed; mTotalRatio is the scale currently applied to mSourceBitmap.
     */
    private float mScaledRatio;
    private float mTotalRatio;

    /**
     * Fit-to-view ratio from initBitmap; it is the lower bound for pinch zoom and the base for the
     * 4x limit.
     */
    private float mInitRatio;

    /**
     * View size taken in onLayout. All fit and clamp arithmetic uses these values, so it needs a
     * completed layout.
     */
    private int viewWidth;

    private int viewHeight;
    /**
     * Scaled size of the current bitmap in view pixels.
     */
    private float mCurrentBitmapWidth;

    private float mCurrentBitmapHeight;
    /**
     * View-space position of the scaled current bitmap's top-left corner.
     */
    private float mTotalTranslateX;

    private float mTotalTranslateY;
    /**
     * Finger delta from the latest single-pointer move, applied by move() on the next draw; it is
     * zeroed on an axis when the drag is clamped.
     */
    private float pointMovedDistanceX;

    private float pointMovedDistanceY;

    /**
     * Recorded by move() when a neighbour is revealed. lastXImgMove is the x at which the
     * neighbour was drawn, and the INIT draw uses its sign to choose the slide direction; the y,
     * ratio and width belong to the image that was current during the drag.
     */
    private float lastXImgMove = 0;

    private float lastYImgMove = 0;
    private float lastImgRatio = 0;
    private float lastImgbmpWidth = 0;
    /**
     * Previous single-pointer position, or -1 when no move has been seen since the last up or
     * pointer change. The first move only records the position, so it yields a zero delta.
     */
    private float lastPointXMove = -1;

    private float lastPointYMove = -1;
    /**
     * Finger spacing at the previous pinch step; each move divides the new spacing by it to get
     * the step factor.
     */
    private double mLastFingerDis;

    /**
     * Midpoint of the two fingers, the fixed point for pinch zoom.
     */
    private float mCenterPointX;

    private float mCenterPointY;
    /**
     * Down and up positions of the latest press, -1 before any press; the tap, long-press and
     * double-tap tests compare them against ERROR_VALUE.
     */
    private float xDownLocal = -1;

    private float yDownLocal = -1;

    private float xUpLocal = -1;

    private float yUpLocal = -1;

    /**
     * Animated x of the current bitmap during snap-backs and page slides; it steps toward
     * mTotalTranslateX, which holds the resting target.
     */
    private float oriTranslateX;

    private float oriTranslateY;
    /**
     * pagehandle receives swipe results and slide completion, and onClickHandle receives tap,
     * long-press and idle messages; both are dereferenced without null checks.
     */
    private Handler pagehandle = null;

    private Handler onClickHandle = null;
    /**
     * When true, pinch and double-tap zoom are off, and imgPlay is shown whenever the image comes
     * to rest.
     */
    private boolean bVideo = true;

    private ImageView imgPlay = null;

    /**
     * False while an animation or switch is in progress; onTouchEvent then consumes events without
     * acting on them.
     */
    private boolean bEnableTouch = true;
    /**
     * Runs every animation tick, the click timer and the idle timer on the thread that created the
     * view.
     */
    private Handler handler = new Handler();

    /**
     * Idle counter that every touch event resets and runHideToolBar advances.
     */
    private int mHidetoolbarTime = 0;

    /**
     * Description: This function constructor.<br>
     *
     * @param context
     *            represents the Context object.
     * @param attrs
     *            represents the AttributeSet object.
     **/
    public SwitchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * update bitmap
     * 
     * @param setBitmap
     *            the new bitmap
     */
    public void updateImageBitmap(Bitmap setBitmap) {
        // A non-null bitmap replaces the current one and is refitted and drawn through
        // STATUS_UPDATE, which also re-enables touch; a null one only re-enables touch.
        if (null != setBitmap) {
            mSourceBitmap = setBitmap;
            mCurrentStatus = STATUS_UPDATE;
            invalidate();
        } else {
            bEnableTouch = true;
        }
    }

    /**
     * Replaces the right-hand neighbour and computes its fit at once, so later drags place it
     * correctly; null is ignored.
     */
    public void updateImageNext(Bitmap setBitmap) {
        if (null != setBitmap) {
            nextBitmap = setBitmap;
            nextInitBitmap();
            LogHelper.d(TAG, "nextBitmap.viewWidth = " + setBitmap.getWidth() + "nextBitmap.getHeight = "
                    + setBitmap.getHeight());

        }
    }

    /**
     * Same as updateImageNext, for the left-hand neighbour.
     */
    public void updateImageBack(Bitmap setBitmap) {
        if (null != setBitmap) {
            backBitmap = setBitmap;
            backInitBitmap();
            LogHelper.d(TAG, "backBitmap.viewWidth = " + setBitmap.getWidth() + "backBitmap.getHeight = "
                    + setBitmap.getHeight());
        }
    }

    /**
     * set the bitmap
     * 
     * @param curBitmap
     *            the bitmap
     */
    public void setImageBitmap(Bitmap curBitmap, Bitmap nextBitmap, Bitmap backBitmap, boolean bvideoFlag,
            boolean isSameBitmap) {
        // Sets all three images and status INIT, whose draw refits them and starts the slide from
        // lastXImgMove; imgPlay must already have been set by setPlayBtn.
        this.mSourceBitmap = curBitmap;
        this.nextBitmap = nextBitmap;
        this.backBitmap = backBitmap;
        mCurrentStatus = STATUS_INIT;
        this.bVideo = bvideoFlag;
        if (bvideoFlag) {
            imgPlay.setVisibility(VISIBLE);
        } else {
            imgPlay.setVisibility(GONE);
        }
        // Only a same-bitmap call requests a redraw here; otherwise the INIT step runs on the next
        // draw requested elsewhere.
        if (isSameBitmap) {
            invalidate();
            LogHelper.d(TAG, "STATUS_INIT");
        }

    }

    /**
     * @param play ImageView
     */
    public void setPlayBtn(ImageView play) {
        this.imgPlay = play;
    }

    /**
     * Stops the idle timer by removing its pending tick.
     */
    public void shutHidetoolbarTime() {
        handler.removeCallbacks(runHideToolBar);
    }

    /**
     * Restarts the idle count and schedules the first tick after HIDE_TOOLBAR_TIME; the tick then
     * reposts itself until shutHidetoolbarTime removes it.
     */
    public void openHidetoolbarTime() {
        mHidetoolbarTime = 0;
        handler.postDelayed(runHideToolBar, HIDE_TOOLBAR_TIME);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // On a size change the view size is refreshed and lastXImgMove is reset, so the next INIT
        // draw schedules no slide.
        if (changed) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            lastXImgMove = 0;
            LogHelper.d(TAG, "lastXImgMove = " + lastXImgMove);
        }
    }

    /**
     * A double tap zooms out when the ratio exceeds this multiple of mInitRatio, and otherwise
     * zooms in to ZOOM_MAX_TIMES.
     */
    private static final float REF_TIMES = 2f;

    /**
     * A snap-back covers its distance in this many steps of fBackProgress.
     */
    private static final int CUR_IMAGE_STEP_NUM = 10;

    private static final int SWITCH_STEP_NUM = 8;

    /**
     * Double-tap zoom divides its distance into this many steps.
     */
    private static final int ZOOM_STEP_NUM = 10;

    /**
     * Milliseconds between animation ticks.
     */
    private static final int STEP_TIME = 30;

    /**
     * Pixel tolerance under which a press counts as not moved.
     */
    private static final int ERROR_VALUE = 12;

    /**
     * True when no first press is awaiting its 350 ms verdict; false between a first press and
     * either a second press or runOnclick.
     */
    private boolean mWaitDouble = true;

    /**
     * Whether the finger has lifted since the latest press; runOnclick uses it to tell a tap from
     * a long press.
     */
    private boolean mTouchUp = true;

    /**
     * Animation tick: advances the state named by mChangeStatus, requests a draw and reposts
     * itself every STEP_TIME ms. The drawing routines remove it once the target is reached.
     */
    Runnable runSwitchImage = new Runnable() {
        public void run() {
            switch (mChangeStatus) {
                // Snap-back step. moveSlowUp adds fBackProgress again when it draws, so each tick
                // that leads to a draw moves oriTranslateX by twice the step. A zero step ends the
                // loop without reposting.
                case SHOW_CURIMAGE:
                    mCurrentStatus = STATUS_BACK;
                    oriTranslateX += fBackProgress;
                    if (fBackProgress == 0) {
                        break;
                    }
                    invalidate();
                    handler.postDelayed(this, STEP_TIME);
                    break;
                // Page-slide step of one eighth of the view width per tick. STATUS_CHECK makes
                // onDraw call switchImageMove, which stops the loop once the target is passed.
                case SWITCH_IMAGE:
                    oriTranslateX += fSwitchProgress;
                    mCurrentStatus = STATUS_CHECK;
                    if (fSwitchProgress == 0) {
                        break;
                    }
                    invalidate();
                    handler.postDelayed(this, STEP_TIME);
                    break;
                // Double-tap zoom step. ShowNormalImage ends the loop and snaps the values to
                // their targets once the ratio reaches targetTotalRatio.
                case ZOOM_IMAGE:
                    mCurrentStatus = STATUS_SHOW_NORMAL;
                    mTotalTranslateY += nZoomProgressY;
                    mTotalTranslateX += nZoomProgressX;
                    mTotalRatio += fZoomProgressRatio;
                    invalidate();
                    handler.postDelayed(this, STEP_TIME);
                    break;

                default:
                    invalidate();
                    handler.postDelayed(this, STEP_TIME);
                    break;
            }

        };

    };

    /**
     * Idle tick: counts one period every HIDE_TOOLBAR_TIME ms. Once mHidetoolbarTime has reached
     * HIDE_TOOLBAR_COUNT, it sends what=3 to onClickHandle and restarts the count. Any touch event
     * resets the count, so the message needs about that many untouched periods in a row.
     */
    Runnable runHideToolBar = new Runnable() {
        public void run() {
            if (mHidetoolbarTime >= HIDE_TOOLBAR_COUNT) {
                Message msg = onClickHandle.obtainMessage();
                msg.what = 3;
                onClickHandle.sendMessage(msg);
                mHidetoolbarTime = 0;

            }
            mHidetoolbarTime++;
            handler.postDelayed(this, HIDE_TOOLBAR_TIME);
        };

    };

    /**
     * Fires 350 ms after a first press that was not matched by a second one. If the finger is up
     * and moved less than ERROR_VALUE px on both axes, it is a single tap (what=1). If the finger
     * is still down and has stayed within ERROR_VALUE px of the down point, it is a long press
     * (what=2). If a second press cleared mWaitDouble in the
     * meantime, nothing happens.
     */
    Runnable runOnclick = new Runnable() {
        public void run() {
            if (mWaitDouble == false) {
                if (mTouchUp) {
                    mWaitDouble = true;
                    if ((xDownLocal - xUpLocal) < ERROR_VALUE && (xDownLocal - xUpLocal) > -ERROR_VALUE
                            && (yDownLocal - yUpLocal) < ERROR_VALUE && (yDownLocal - yUpLocal) > -ERROR_VALUE) {
                        Message msg = onClickHandle.obtainMessage();
                        msg.what = 1;
                        onClickHandle.sendMessage(msg);
                    }
                } else {
                    // An lastPointXMove of -1 means no move event arrived since the press, which
                    // also counts as not moved.
                    mWaitDouble = true;
                    if (lastPointXMove == -1 || (Math.abs(lastPointXMove - xDownLocal) < ERROR_VALUE
                            && Math.abs(lastPointYMove - yDownLocal) < ERROR_VALUE)) {
                        Message msg = onClickHandle.obtainMessage();
                        msg.what = 2;
                        onClickHandle.sendMessage(msg);
                    }
                }
            }
        };
    };

    /**
     * Called on ACTION_DOWN before xDownLocal and yDownLocal are updated, so in the second-press
     * branch they and the up coordinates still belong to the first press. A first press arms
     * runOnclick for 350 ms. A second press before it fires sets mWaitDouble back, which makes
     * runOnclick do nothing, and calls OnDoubleClick if the first press moved less than
     * ERROR_VALUE.
     */
    private void processPressEvent() {
        if (mWaitDouble) {
            mWaitDouble = false;
            mTouchUp = false;
            handler.postDelayed(runOnclick, 350);
        } else {
            mWaitDouble = true;
            if (xDownLocal - xUpLocal < ERROR_VALUE && xDownLocal - xUpLocal > -ERROR_VALUE
                    && (yDownLocal - yUpLocal) < ERROR_VALUE && (yDownLocal - yUpLocal) > -ERROR_VALUE) {
                OnDoubleClick();
            }
        }

    }

    /**
     * Every event resets the idle count and is consumed. Single-finger moves pan within clamps,
     * and two-finger moves pinch-zoom. ACTION_UP chooses between requesting a page switch,
     * animating a snap-back, or doing nothing. Drawing happens later in onDraw according to
     * mCurrentStatus.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float xTemp = 0;   //record move x distance temp
        float yTemp = 0;   //record move y distance temp
        LogHelper.d(TAG, "event.getActionMasked() = " + event.getActionMasked());
        mHidetoolbarTime = 0;
        // While an animation runs, events are swallowed so they cannot disturb its fields.
        if (bEnableTouch == false) {
            LogHelper.d(TAG, "bEnableTouch = " + bEnableTouch);
            return true;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Records the starting spacing once the second finger lands.
                if (event.getPointerCount() == 2) {
                    mLastFingerDis = distanceBetweenFingers(event);
                }
                break;

            case MotionEvent.ACTION_MOVE:

                if (event.getPointerCount() == 1) {
                    float xMove = event.getX();
                    float yMove = event.getY();
                    // First move after a press or pointer change: seeding the last position makes
                    // this delta zero rather than a jump measured from -1.
                    if (lastPointXMove == -1 && lastPointYMove == -1) {
                        lastPointXMove = xMove;
                        lastPointYMove = yMove;
                    }
                    mCurrentStatus = STATUS_MOVE;

                    pointMovedDistanceX = xMove - lastPointXMove;
                    pointMovedDistanceY = yMove - lastPointYMove;

                    // If an edge would move past its resting place (restX, the centred offset of
                    // a narrow image, 0 for a wide one), overscroll is allowed only when the
                    // neighbour on that side exists, so it can be revealed. Otherwise
                    // horizontal motion is clamped to 0.
                    float restX = viewWidth > mCurrentBitmapWidth ? (viewWidth - mCurrentBitmapWidth) / 2 : 0;
                    if (mTotalTranslateX + pointMovedDistanceX > restX) {
                        if (backBitmap != null) {
                            xTemp = pointMovedDistanceX;
                        } else {
                            pointMovedDistanceX = 0;
                        }

                    } else if (viewWidth - (mTotalTranslateX + pointMovedDistanceX) > mCurrentBitmapWidth + restX) {
                        if (nextBitmap != null) {
                            xTemp = pointMovedDistanceX;
                        } else {
                            pointMovedDistanceX = 0;
                        }

                    } else {
                        xTemp = pointMovedDistanceX;
                    }

                    // Vertical panning stays inside the view: a delta that would open a gap at the
                    // top or bottom is dropped. For a bitmap shorter than the view every vertical
                    // delta is dropped, since either the offset is positive or the bottom gap
                    // exceeds the bitmap's height.
                    if (mTotalTranslateY + pointMovedDistanceY > 0) {
                        yTemp = 0;
                        pointMovedDistanceY = 0;
                    } else if (viewHeight - (mTotalTranslateY + pointMovedDistanceY) > mCurrentBitmapHeight) {
                        yTemp = 0;
                        pointMovedDistanceY = 0;
                    } else {
                        yTemp = pointMovedDistanceY;
                    }
                    // Redraw only when a non-zero delta survived the clamps; move() applies
                    // pointMovedDistanceX/Y on that draw.
                    if (xTemp != 0 || yTemp != 0) {
                        invalidate();
                    }
                    lastPointXMove = xMove;
                    lastPointYMove = yMove;

                } else if (event.getPointerCount() == 2) {
                    // Video frames cannot be zoomed.
                    if (true == bVideo) {
                        return true;
                    }
                    centerPointBetweenFingers(event);

                    double fMoveFingerDis = distanceBetweenFingers(event);
                    mCurrentStatus = STATUS_ZOOM;

                    // No zoom step is taken while the ratio is outside mInitRatio to 4 x
                    // mInitRatio; the clamps below keep it inside once a step has run.
                    if (mTotalRatio > mInitRatio * 4 || mTotalRatio < mInitRatio) {
                        break;
                    }
                    mScaledRatio = (float) (fMoveFingerDis / mLastFingerDis);

                    // At the maximum, spreading the fingers only rebases the spacing, so a later
                    // pinch-in starts from the current spacing. Otherwise the ratio is scaled and
                    // clamped: with mInitRatio 0.5 and ratio 1.8, a spacing change from 200 to 250
                    // gives 1.25 x 1.8 = 2.25, clamped to 2.0.
                    if (((Math.abs(mTotalRatio - 4 * mInitRatio)) < 0.0000001) && (mScaledRatio >= 1)) {
                        mLastFingerDis = fMoveFingerDis;
                    } else {
                        mTotalRatio = mTotalRatio * mScaledRatio;

                        if (mTotalRatio > (mInitRatio * 4)) {
                            mTotalRatio = (mInitRatio * 4);
                            LogHelper.d(TAG, "mTotalRatio = " + mTotalRatio);
                        } else if (mTotalRatio < mInitRatio) {
                            mTotalRatio = mInitRatio;
                        }
                        invalidate();
                        mLastFingerDis = fMoveFingerDis;
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:

                // getPointerCount still includes the lifting finger, so 2 means one finger
                // remains. Resetting the last position keeps that finger's next move from jumping
                // by the distance between the fingers.
                if (event.getPointerCount() == 2) {

                    lastPointXMove = -1;
                    lastPointYMove = -1;
                }

                break;
            case MotionEvent.ACTION_DOWN:
                // A new press hides the play button; ACTION_UP shows it again for video if the
                // image comes to rest.
                imgPlay.setVisibility(GONE);
                processPressEvent();
                xDownLocal = event.getX();
                yDownLocal = event.getY();

                break;
            case MotionEvent.ACTION_UP:
                // Lifting ends the drag, so the next press starts with a fresh move origin;
                // mTouchUp tells runOnclick the finger is up.
                lastPointXMove = -1;
                lastPointYMove = -1;
                mTouchUp = true;
                xUpLocal = event.getX();
                yUpLocal = event.getY();

                if (event.getPointerCount() == 1) {
                    Message msg = pagehandle.obtainMessage();
                    msg.what = 0;
                    // finalXMoveL is the resting x offset: the centring gap for a narrow image, 0
                    // otherwise. A drag right by more than viewWidth / WIDTH_WEIGHT past it sends
                    // what=1 and locks touch, while a smaller one animates back. The right side is
                    // tested the same way for what=2. Example: view 1080, wide image at offset
                    // 100: 100 <= 135, so it snaps back in 10 steps of -10.
                    float finalXMoveL = 0;
                    float imgPadding = viewWidth - mCurrentBitmapWidth;
                    if (viewWidth > mCurrentBitmapWidth) {
                        finalXMoveL = (viewWidth - mCurrentBitmapWidth) / 2;
                    }
                    // The snap-back animation starts from the position the drag reached.
                    oriTranslateX = mTotalTranslateX;

                    if ((mTotalTranslateX - finalXMoveL) > (viewWidth * 1.0f / WIDTH_WEIGHT)) {
                        msg.what = 1;
                        bEnableTouch = false;
                    } else if (((mTotalTranslateX - finalXMoveL) <= (viewWidth * 1.0f / WIDTH_WEIGHT)) && (mTotalTranslateX - finalXMoveL) > 0) {
                        // mTotalTranslateX becomes the resting target, and oriTranslateX then
                        // steps toward it.
                        mTotalTranslateX = 0;
                        if (viewWidth > mCurrentBitmapWidth) {
                            mTotalTranslateX = (viewWidth - mCurrentBitmapWidth) / 2;
                        }
                        mCurrentStatus = STATUS_MOVEUP;
                        fBackProgress = (mTotalTranslateX - oriTranslateX) / CUR_IMAGE_STEP_NUM;
                        invalidate();
                    } else if ((imgPadding - (oriTranslateX) - finalXMoveL) > (viewWidth * 1.0f / WIDTH_WEIGHT)) {
                        msg.what = 2;
                        bEnableTouch = false;
                    } else if ((imgPadding - (oriTranslateX) - finalXMoveL) <= (viewWidth * 1.0f / WIDTH_WEIGHT)
                            && (imgPadding - (oriTranslateX) - finalXMoveL) > 0) {
                        // The target is the right-aligned offset, or the centre for a narrow
                        // image.
                        mTotalTranslateX = viewWidth - mCurrentBitmapWidth;
                        if (viewWidth > mCurrentBitmapWidth) {
                            mTotalTranslateX = (viewWidth - mCurrentBitmapWidth) / 2;
                        }
                        mCurrentStatus = STATUS_MOVEUP;
                        fBackProgress = (mTotalTranslateX - oriTranslateX) / CUR_IMAGE_STEP_NUM;
                        invalidate();
                    } else {
                        LogHelper.d(TAG, "no-operation");
                    }

                    // A switch request leaves touch disabled and the play button hidden; otherwise
                    // a video shows its play button again.
                    if (0 != msg.what) {
                        pagehandle.sendMessage(msg);
                    } else {
                        if (true == bVideo) {
                            imgPlay.setVisibility(VISIBLE);

                        }
                    }
                }

                break;
            default:

                break;
        }
        return true;
    }

    /**
     * Selects the runSwitchImage branch; onDraw sets it when an animation begins.
     */
    private int mChangeStatus;

    /**
     * Dispatches on mCurrentStatus. STATUS_MOVEUP and STATUS_SHOW_DOUBLE_ZOOM start animations by
     * setting mChangeStatus and scheduling runSwitchImage, whose ticks then hold the status at
     * BACK or SHOW_NORMAL.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
            LogHelper.d(TAG, "mCurrentStatus = " + mCurrentStatus);
            switch (mCurrentStatus) {
                case STATUS_ZOOM:
                    if (false == bVideo) {
                        zoom(canvas);
                    }
                    break;

                case STATUS_MOVE:
                    move(canvas);
                    break;
                case STATUS_MOVEUP:
                    mChangeStatus = SHOW_CURIMAGE;
                    handler.postDelayed(runSwitchImage, STEP_TIME);

                    moveSlowUp(canvas);
                    break;
                case STATUS_CHECK:
                    switchImageMove(canvas);
                    break;
                case STATUS_NO_NULL:
                    if (null != mSourceBitmap) {
                        canvas.drawBitmap(mSourceBitmap, matrix, null);
                    }
                    break;
                // Entry after setImageBitmap. It refits all three bitmaps without drawing, places
                // the current bitmap at lastXImgMove (the x at which move() last drew a
                // neighbour), and slides it toward its fitted offset by one eighth of the view
                // width per tick: leftward when lastXImgMove is positive, rightward when negative.
                // When lastXImgMove is 0, fSwitchProgress keeps its previous value and no tick is
                // scheduled.
                case STATUS_INIT:
                    mCurrentStatus = STATUS_NO_NULL;
                    initBitmap(null);
                    nextInitBitmap();
                    backInitBitmap();

                    pointMovedDistanceX = 0;
                    pointMovedDistanceY = 0;
                    oriTranslateX = lastXImgMove;

                    if (lastXImgMove > 0) {
                        fSwitchProgress = -(viewWidth * 1.0f / WIDTH_WEIGHT);
                    } else if (lastXImgMove < 0) {
                        fSwitchProgress = viewWidth * 1.0f / WIDTH_WEIGHT;
                    }
                    oriTranslateY = mTotalTranslateY;
                    mChangeStatus = SWITCH_IMAGE;
                    // One step is taken before the first draw, so the slide starts one step in
                    // from lastXImgMove.
                    oriTranslateX = oriTranslateX + fSwitchProgress;
                    switchImageMove(canvas);
                    if (0 != lastXImgMove) {
                        handler.postDelayed(runSwitchImage, 0);
                    }
                    break;
                // Refit after updateImageBitmap; drawing with a canvas also re-enables touch.
                case STATUS_UPDATE:
                    initBitmap(canvas);
                    break;
                case STATUS_BACK:
                    moveSlowUp(canvas);

                    break;
                case STATUS_SHOW_DOUBLE_ZOOM:
                    mChangeStatus = ZOOM_IMAGE;
                    ShowNormalImage(canvas);
                    handler.postDelayed(runSwitchImage, STEP_TIME);
                    break;
                case STATUS_SHOW_NORMAL:
                    ShowNormalImage(canvas);
                    break;
                default:
                    break;

            }

        } catch (Exception exp) {
            // Drawing a recycled bitmap throws; the frame is skipped and the status is kept.
            exp.printStackTrace();
            LogHelper.d(TAG, "trying to use a recycled bitmap");
        }

    }

    /**
     * Draws one double-tap zoom frame. Once the ratio reaches or passes targetTotalRatio in the
     * step's direction, the loop stops and ratio and offsets snap to the targets, which also
     * absorbs the rounding of the integer x and y steps.
     */
    private void ShowNormalImage(Canvas canvas) {
        if ((fZoomProgressRatio > 0 && mTotalRatio >= targetTotalRatio)
                || (fZoomProgressRatio < 0 && mTotalRatio <= targetTotalRatio)) {
            handler.removeCallbacks(runSwitchImage);
            mTotalRatio = targetTotalRatio;
            mTotalTranslateX = targetTotalTranslateX;
            mTotalTranslateY = targetTotalTranslateY;
            bEnableTouch = true;
            LogHelper.d(TAG, "removeCallbacks");
        }

        matrix.reset();
        matrix.postScale(mTotalRatio, mTotalRatio);
        matrix.postTranslate(mTotalTranslateX, mTotalTranslateY);
        if (null != mSourceBitmap) {
            canvas.drawBitmap(mSourceBitmap, matrix, null);
        }
    }

    public void setPageChange(Handler handler, Handler clickHandler) {
        this.pagehandle = handler;
        this.onClickHandle = clickHandler;
    }

    /**
     * Applies mTotalRatio, which onTouchEvent has already multiplied, and moves the image so the
     * point under the finger midpoint stays put: new x = old x * s + midpoint * (1 - s). Example:
     * x -100, midpoint 500, s 1.1 gives -160, and the pixel under 500 moves from 600 to 660 scaled
     * px. The result is clamped so no gap opens at either edge; a narrow image, judged by its
     * width before this step, is centred instead.
     */
    private void zoom(Canvas canvas) {
        if (null == mSourceBitmap) {
            return;
        }
        matrix.reset();
        matrix.postScale(mTotalRatio, mTotalRatio);

        float scaledWidth = mSourceBitmap.getWidth() * mTotalRatio;
        float scaledHeight = mSourceBitmap.getHeight() * mTotalRatio;

        float translateX = 0;

        float translateY = 0;
        if (mCurrentBitmapWidth < viewWidth) {
            translateX = (viewWidth - scaledWidth) / 2;
        } else {
            float totalTranslateX = mTotalTranslateX * mScaledRatio + mCenterPointX * (1 - mScaledRatio);
            if (totalTranslateX > 0) {
                translateX = 0;
            } else if (viewWidth - totalTranslateX > scaledWidth) {
                translateX = viewWidth - scaledWidth;
            } else {
                translateX = totalTranslateX;

            }
        }
        if (mCurrentBitmapHeight < viewHeight) {
            translateY = (viewHeight - scaledHeight) / 2;
        } else {
            float totalTranslateY = mTotalTranslateY * mScaledRatio + mCenterPointY * (1 - mScaledRatio);

            if (totalTranslateY > 0) {
                // keep the top edge at zero
            } else if (viewHeight - totalTranslateY > scaledHeight) {
                translateY = viewHeight - scaledHeight;
            } else {
                translateY = totalTranslateY;
            }
        }
        matrix.postTranslate(translateX, translateY);
        mTotalTranslateX = translateX;

        mTotalTranslateY = translateY;
        mCurrentBitmapWidth = scaledWidth;
        mCurrentBitmapHeight = scaledHeight;

        canvas.drawBitmap(mSourceBitmap, matrix, null);
        bEnableTouch = true;
    }

    /**
     * Draws one snap-back frame: oriTranslateX steps by fBackProgress toward mTotalTranslateX and
     * is clamped there, at which point the loop stops and touch is re-enabled. While the image is
     * still displaced by more than one eighth of the view width, the neighbour on the open side is
     * drawn at that gap.
     */
    private void moveSlowUp(Canvas canvas) {
        // Without a current bitmap the loop is stopped and touch is released, so the view cannot
        // stay locked.
        if (null == mSourceBitmap) {
            handler.removeCallbacks(runSwitchImage);
            bEnableTouch = true;
            return;
        }

        matrix.reset();
        matrix.postScale(mTotalRatio, mTotalRatio);
        float moveToLeftMinPos = 0;
        oriTranslateX = oriTranslateX + fBackProgress;

        if (fBackProgress > 0) {
            if (oriTranslateX >= mTotalTranslateX) {
                oriTranslateX = mTotalTranslateX;
                handler.removeCallbacks(runSwitchImage);
                bEnableTouch = true;
            }
        } else {
            if (oriTranslateX <= mTotalTranslateX) {
                oriTranslateX = mTotalTranslateX;
                handler.removeCallbacks(runSwitchImage);
                bEnableTouch = true;
            }
        }
        matrix.postTranslate(oriTranslateX, mTotalTranslateY);
        canvas.drawBitmap(mSourceBitmap, matrix, null);

        if (fBackProgress > 0) {
            if (viewWidth > mCurrentBitmapWidth) {
                // For a narrow image the centring gap is excluded from the displacement test and
                // added to the neighbour's x.
                moveToLeftMinPos = (int) (viewWidth - mCurrentBitmapWidth) / 2;
            }
            if ((viewWidth - mCurrentBitmapWidth - oriTranslateX - moveToLeftMinPos) > (viewWidth / 8.0f)) {
                if (null != nextBitmap) {
                    matrix.reset();
                    matrix.postScale(nextInitRatio, nextInitRatio);
                    matrix.postTranslate(
                            moveToLeftMinPos + oriTranslateX + mCurrentBitmapWidth + viewWidth / 8.0f + nextTotalTranslateX,
                            nextTotalTranslateY);
                    canvas.drawBitmap(nextBitmap, matrix, null);
                }
            }
        } else {
            if (oriTranslateX > viewWidth / 8.0f) {
                if (null != backBitmap) {
                    matrix.reset();
                    matrix.postScale(backInitRatio, backInitRatio);
                    matrix.postTranslate(oriTranslateX - viewWidth / 8.0f - backBitmapWidth - backTotalTranslateX - mTotalTranslateX,
                            backTotalTranslateY);
                    canvas.drawBitmap(backBitmap, matrix, null);
                }
            }
        }
    }

    /**
     * Applies the pending finger delta to the offset and draws the current bitmap. Once an edge
     * has moved more than one eighth of the view width in from the view's side, it draws the
     * neighbour on that side at that gap and records the neighbour's x and the current image's y,
     * ratio and width for the INIT slide.
     */
    private void move(Canvas canvas) {
        matrix.reset();
        mTotalTranslateX = mTotalTranslateX + pointMovedDistanceX;
        mTotalTranslateY = mTotalTranslateY + pointMovedDistanceY;
        matrix.postScale(mTotalRatio, mTotalRatio);
        matrix.postTranslate(mTotalTranslateX, mTotalTranslateY);
        if (null != mSourceBitmap) {
            canvas.drawBitmap(mSourceBitmap, matrix, null);
        }

        if (mTotalTranslateX > (viewWidth / 8.0f)) {
            matrix.reset();
            matrix.postScale(backInitRatio, backInitRatio);
            // The neighbour's right edge ends one eighth of the view width left of the current
            // image. Example: view 1080, back bitmap fitted to 1080 wide with no centring, current
            // image at x 200: -1080 + 200 - 135 = -1015, so its right edge is at 65.
            lastXImgMove = -backBitmapWidth - backTotalTranslateX + mTotalTranslateX - (viewWidth / 8.0f);
            if (viewWidth > mCurrentBitmapWidth) {
                lastXImgMove = lastXImgMove - (viewWidth - mCurrentBitmapWidth) / 2;
            }

            lastYImgMove = mTotalTranslateY;
            lastImgRatio = mTotalRatio;
            lastImgbmpWidth = mCurrentBitmapWidth;

            matrix.postTranslate(lastXImgMove, backTotalTranslateY);
            if (null != backBitmap) {
                canvas.drawBitmap(backBitmap, matrix, null);
            }
        } else if (viewWidth - (mCurrentBitmapWidth + mTotalTranslateX) > (viewWidth / 8.0f)) {
            matrix.reset();
            matrix.postScale(nextInitRatio, nextInitRatio);
            lastYImgMove = mTotalTranslateY;

            lastImgRatio = mTotalRatio;
            lastImgbmpWidth = mCurrentBitmapWidth;
            // Mirror of the left case: the next bitmap starts one eighth of the view width after
            // the current image's right edge, plus its own centring offset.
            lastXImgMove = mCurrentBitmapWidth + mTotalTranslateX + (viewWidth / 8.0f) + nextTotalTranslateX;
            if (viewWidth > mCurrentBitmapWidth) {
                lastXImgMove = lastXImgMove + (viewWidth - mCurrentBitmapWidth) / 2;
            }
            matrix.postTranslate(lastXImgMove, nextTotalTranslateY);
            if (null != nextBitmap) {
                canvas.drawBitmap(nextBitmap, matrix, null);
            }
        }

    }

    /**
     * Draws one page-slide frame. A negative lastXImgMove means the image moves right and finishes
     * when oriTranslateX reaches mTotalTranslateX from below; otherwise it moves left and finishes
     * from above. On finishing it draws the image at its fitted offset, stops the loop, shows the
     * play button for video, sends what=3 to pagehandle and leaves touch disabled until
     * bEnableTouch is set again, for example by updateImageBitmap.
     */
    private void switchImageMove(Canvas canvas) {
        LogHelper.d(TAG, " switchImageMove ");
        if (null == mSourceBitmap) {
            handler.removeCallbacks(runSwitchImage);
            bEnableTouch = true;
            return;
        }
        matrix.reset();
        float moveX = oriTranslateX + pointMovedDistanceX;
        float moveY = oriTranslateY + pointMovedDistanceY;

        matrix.postScale(mTotalRatio, mTotalRatio);

        if (lastXImgMove < 0) {
            if (mTotalTranslateX <= oriTranslateX) {
                matrix.postTranslate(mTotalTranslateX, moveY);
                canvas.drawBitmap(mSourceBitmap, matrix, null);
                handler.removeCallbacks(runSwitchImage);
                if (true == bVideo) {
                    imgPlay.setVisibility(VISIBLE);

                }
                Message msgCheck = pagehandle.obtainMessage();
                msgCheck.what = 3;
                pagehandle.sendMessage(msgCheck);
                bEnableTouch = false;
                return;
            }
        } else {
            if (mTotalTranslateX >= oriTranslateX) {
                matrix.postTranslate(mTotalTranslateX, moveY);
                canvas.drawBitmap(mSourceBitmap, matrix, null);
                handler.removeCallbacks(runSwitchImage);
                if (true == bVideo) {
                    imgPlay.setVisibility(VISIBLE);
                }

                Message msgCheck = pagehandle.obtainMessage();
                msgCheck.what = 3;
                pagehandle.sendMessage(msgCheck);
                bEnableTouch = false;
                return;
            }
        }

        matrix.postTranslate(moveX, moveY);
        canvas.drawBitmap(mSourceBitmap, matrix, null);

        // The neighbour on the side the moving image leaves open is drawn with lastImgRatio and
        // lastYImgMove, the scale and y that move() recorded for the image current during the
        // drag, once that gap exceeds one eighth of the view width.
        if (lastXImgMove < 0) {
            if ((viewWidth - mCurrentBitmapWidth - moveX) > (viewWidth / 8.0f)) {
                if (null != nextBitmap) {
                    matrix.reset();
                    matrix.postScale(lastImgRatio, lastImgRatio);
                    matrix.postTranslate(mCurrentBitmapWidth + moveX + viewWidth / 8.0f + nextTotalTranslateX + mTotalTranslateX, lastYImgMove);
                    canvas.drawBitmap(nextBitmap, matrix, null);
                }
            }
        } else {
            if (moveX > (viewWidth / 8.0f)) {
                if (null != backBitmap) {
                    matrix.reset();
                    matrix.postScale(lastImgRatio, lastImgRatio);
                    matrix.postTranslate(moveX - viewWidth / 8.0f - lastImgbmpWidth - backTotalTranslateX - mTotalTranslateX, lastYImgMove);
                    canvas.drawBitmap(backBitmap, matrix, null);
                }
            }
        }

    }

    /**
     * Plans a double-tap zoom for a still image. Above REF_TIMES x mInitRatio it returns to the
     * fitted, centred view; otherwise it zooms to ZOOM_MAX_TIMES x mInitRatio, keeping the first
     * press's down point near the view centre. It stores targets and per-step increments, sets
     * STATUS_SHOW_DOUBLE_ZOOM and locks touch until ShowNormalImage reaches the target.
     */
    private void OnDoubleClick() {
        float ftemp = 0;

        if (false == bVideo) {
            if (null != mSourceBitmap) {
                if (mInitRatio * REF_TIMES < mTotalRatio) {
                    targetTotalRatio = mInitRatio;
                    mCurrentBitmapWidth = targetTotalRatio * mSourceBitmap.getWidth();
                    mCurrentBitmapHeight = targetTotalRatio * mSourceBitmap.getHeight();
                    targetTotalTranslateX = (viewWidth - mCurrentBitmapWidth) / 2;
                    targetTotalTranslateY = (viewHeight - mCurrentBitmapHeight) / 2;
                } else {
                    targetTotalRatio = mInitRatio * ZOOM_MAX_TIMES;
                    // ftemp is the tapped point's x inside the bitmap at the target scale; it is
                    // computed before mCurrentBitmapWidth is updated because it needs the old
                    // width. The offset centres that point, clamped to keep the image edges
                    // outside the view. Example: view 1080, bitmap 2160 wide at ratio 0.5, offset
                    // 0, tap at 270: target ratio 2 gives width 4320, ftemp 1080, offset 540 -
                    // 1080 = -540.
                    ftemp = (xDownLocal - mTotalTranslateX) * (targetTotalRatio * mSourceBitmap.getWidth() / mCurrentBitmapWidth);
                    mCurrentBitmapWidth = targetTotalRatio * mSourceBitmap.getWidth();
                    if ((ftemp + viewWidth / 2.0f) > (mCurrentBitmapWidth)) {
                        targetTotalTranslateX = (viewWidth - mCurrentBitmapWidth);
                    } else {
                        if ((ftemp - viewWidth / 2.0f) < 0) {
                            targetTotalTranslateX = 0;
                        } else {
                            targetTotalTranslateX = -ftemp + (viewWidth / 2.0f);
                        }
                    }

                    // Same for y, again using the height before it is updated.
                    ftemp = (yDownLocal - mTotalTranslateY) * targetTotalRatio * mSourceBitmap.getHeight() / mCurrentBitmapHeight;

                    mCurrentBitmapHeight = targetTotalRatio * mSourceBitmap.getHeight();

                    if (ftemp + viewHeight / 2.0f > (mCurrentBitmapHeight)) {
                        targetTotalTranslateY = (viewHeight - mCurrentBitmapHeight);
                    } else {
                        if (ftemp - viewHeight / 2.0f < 0) {
                            targetTotalTranslateY = 0;
                        } else {
                            targetTotalTranslateY = -ftemp + (viewHeight / 2.0f);
                        }
                    }
                }

                // The x and y steps are truncated to int, so ten steps can fall short, and
                // ShowNormalImage snaps to the target at the end. mCurrentBitmapWidth and Height
                // already hold the target size during the animation.
                nZoomProgressX = (int) ((targetTotalTranslateX - mTotalTranslateX) / ZOOM_STEP_NUM);
                nZoomProgressY = (int) ((targetTotalTranslateY - mTotalTranslateY) / ZOOM_STEP_NUM);
                fZoomProgressRatio = (targetTotalRatio - mTotalRatio) / ZOOM_STEP_NUM;
                mCurrentStatus = STATUS_SHOW_DOUBLE_ZOOM;

                LogHelper.d(TAG, "mTotalRatio = " + mTotalRatio + ", targetTotalRatio = " + targetTotalRatio);

                bEnableTouch = false;
                invalidate();
            }
        }

    }

    /**
     * Fits the current bitmap. One that fits the view in both dimensions stays at ratio 1 and is
     * centred; a larger one is scaled so the dimension that overflows more fills the view, and it
     * is centred along the other. Example: view 1080x1920, bitmap 4000x3000: scales 3.70 and 1.56,
     * so ratio 0.27, height 810, y offset 555. A null canvas only computes the fields, while a
     * real canvas also draws and re-enables touch.
     */
    private void initBitmap(Canvas canvas) {

        if (null != mSourceBitmap) {

            final int width = mSourceBitmap.getWidth();
            final int height = mSourceBitmap.getHeight();
            mTotalTranslateY = 0;
            mTotalTranslateX = 0;
            if (width <= viewWidth && height <= viewHeight) {
                mTotalTranslateX = (viewWidth - mSourceBitmap.getWidth()) / 2.0f;
                mTotalTranslateY = (viewHeight - mSourceBitmap.getHeight()) / 2.0f;
                mInitRatio = 1f;
                mTotalRatio = mInitRatio;
                mCurrentBitmapWidth = width;
                mCurrentBitmapHeight = height;
            } else {
                float widthScale = width * 1F / viewWidth;
                float heightScale = height * 1F / viewHeight;
                if (widthScale > heightScale) {

                    mInitRatio = viewWidth / (width * 1F);
                    mTotalRatio = mInitRatio;
                    mTotalTranslateY = (viewHeight - mTotalRatio * height) / 2;
                } else {
                    mInitRatio = viewHeight / (height * 1F);
                    mTotalRatio = mInitRatio;
                    mTotalTranslateX = (viewWidth - mTotalRatio * width) / 2;
                }
                mCurrentBitmapWidth = width * mTotalRatio;
                mCurrentBitmapHeight = height * mTotalRatio;
            }
            if (null != canvas) {
                matrix.reset();

                matrix.postScale(mInitRatio, mInitRatio);
                matrix.postTranslate(mTotalTranslateX, mTotalTranslateY);
                canvas.drawBitmap(mSourceBitmap, matrix, null);

                bEnableTouch = true;
            }
        }
    }

    /**
     * Same fit rule as initBitmap for the left neighbour, without drawing; backBitmapWidth is its
     * scaled width, used to place its right edge beside the current image.
     */
    private void backInitBitmap() {

        if (null != backBitmap) {

            final int width = backBitmap.getWidth();
            final int height = backBitmap.getHeight();
            backTotalTranslateY = 0;
            backTotalTranslateX = 0;
            if (width <= viewWidth && height <= viewHeight) {
                backTotalTranslateX = (viewWidth - backBitmap.getWidth()) / 2.0f;
                backTotalTranslateY = (viewHeight - backBitmap.getHeight()) / 2.0f;
                backInitRatio = 1f;
                backBitmapWidth = width;
            } else {
                float widthScale = width * 1F / viewWidth;
                float heightScale = height * 1F / viewHeight;
                if (widthScale > heightScale) {

                    backInitRatio = viewWidth / (width * 1F);
                    backTotalTranslateY = (viewHeight - backInitRatio * height) / 2;
                } else {
                    backInitRatio = viewHeight / (height * 1F);

                    backTotalTranslateX = (viewWidth - backInitRatio * width) / 2;
                }
                backBitmapWidth = width * backInitRatio;
            }
        }
    }

    /**
     * Fit placement of nextBitmap, filled by nextInitBitmap. Only offsets and ratio are kept
     * because it is positioned from the current image's right edge.
     */
    private float nextTotalTranslateX;

    private float nextTotalTranslateY;

    private float nextInitRatio;

    /**
     * Same fit rule as initBitmap for the right neighbour, without drawing.
     */
    private void nextInitBitmap() {

        if (null != nextBitmap) {

            final int width = nextBitmap.getWidth();
            final int height = nextBitmap.getHeight();
            nextTotalTranslateY = 0;
            nextTotalTranslateX = 0;
            if (width <= viewWidth && height <= viewHeight) {
                nextTotalTranslateX = (viewWidth - nextBitmap.getWidth()) / 2.0f;
                nextTotalTranslateY = (viewHeight - nextBitmap.getHeight()) / 2.0f;
                nextInitRatio = 1f;
            } else {
                float widthScale = width * 1F / viewWidth;
                float heightScale = height * 1F / viewHeight;
                if (widthScale > heightScale) {

                    nextInitRatio = viewWidth / (width * 1F);
                    nextTotalTranslateY = (viewHeight - nextInitRatio * height) / 2;
                } else {
                    nextInitRatio = viewHeight / (height * 1F);

                    nextTotalTranslateX = (viewWidth - nextInitRatio * width) / 2;
                }
            }
        }
    }

    /**
     * Euclidean distance between the first two pointers; callers invoke it only with two pointers
     * down.
     */
    private double distanceBetweenFingers(MotionEvent ev) {
        float x = Math.abs(ev.getX(0) - ev.getX(1));
        float y = Math.abs(ev.getY(0) - ev.getY(1));
        double fMoveFingerDis = Math.sqrt(x * x + y * y);
        return fMoveFingerDis;
    }

    /**
     * Stores the midpoint of the first two pointers as the pinch focal point used by zoom().
     */
    private void centerPointBetweenFingers(MotionEvent ev) {
        float x0 = ev.getX(0);
        float y0 = ev.getY(0);
        float x1 = ev.getX(1);
        float y1 = ev.getY(1);
        mCenterPointX = (x0 + x1) / 2;
        mCenterPointY = (y0 + y1) / 2;
    }

}
