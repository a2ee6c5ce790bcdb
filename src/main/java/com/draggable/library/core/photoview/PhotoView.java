/*
 * Keeps two matrices for the picture. baseMatrix holds the fit computed from the view and drawable
 * sizes, and suppMatrix holds the user's zoom and pan. Their product, drawMatrix, is what the
 * ImageView draws with. Gesture callbacks only change suppMatrix and then call applyMatrix, which
 * shifts the picture back into bounds and sets the image matrix. A new drawable or a size change
 * goes through resetMatrix, which rebuilds the fit and drops any zoom, so the two must stay in
 * step.
 */
package com.draggable.library.core.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that fits its picture in the view and lets the user zoom it: pinch to scale between
 * 1x and MAX_SCALE, drag to move while zoomed, double tap to toggle between 1x and DOUBLE_TAP_SCALE.
 * The picture is never moved past its edges.
 */
public class PhotoView extends AppCompatImageView {
    /**
     * Upper bound for getScale, relative to the fitted picture, so 3 means three times the fitted
     * size.
     */
    private static final float MAX_SCALE = 3.0f;
    /**
     * Zoom reached by a double tap from below it; from this value or above, a double tap returns
     * to 1.
     */
    private static final float DOUBLE_TAP_SCALE = 2.0f;

    /**
     * Fit-to-view transform, rebuilt only in resetMatrix.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * User zoom and pan, applied after baseMatrix; identity means the picture is exactly fitted.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Scratch result of baseMatrix followed by suppMatrix, reused so no Matrix is allocated per
     * touch event.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Reused each applyMatrix call to hold the picture's bounds after transformation.
     */
    private final RectF displayRect = new RectF();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public PhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        // Without MATRIX scale type, the ImageView would ignore setImageMatrix and lay the picture
        // out itself.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector reports the change since the last callback, not since the pinch
                // began, so each call multiplies onto the current zoom; scaleBy clamps it.
                scaleBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes the detector report it as handled, so this view
                // keeps receiving the rest of the gesture and scroll and double tap can fire.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At fitted size there is nothing to pan, so the drag is left unhandled.
                if (getScale() <= 1.0f) {
                    return false;
                }
                // distanceX and distanceY are the previous position minus the new one, so they are
                // negated to make the picture follow the finger; applyMatrix then clamps the
                // result to the edges.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // At scale 1.5 the target is 2, so the factor is 2 / 1.5 ≈ 1.33; at 2 or at 3 the
                // target is 1, a zoom out centred on the tap.
                float target = getScale() < DOUBLE_TAP_SCALE ? DOUBLE_TAP_SCALE : 1.0f;
                scaleBy(target / getScale(), e.getX(), e.getY());
                return true;
            }
        });
    }

    /** Current zoom relative to the fitted picture (1 = fitted). */
    private float getScale() {
        // Only uniform scales and translations are ever applied to suppMatrix, so its X scale
        // equals the zoom.
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void scaleBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        // At scale 2.5 with factor 1.5, the product 3.75 is clamped to 3, so suppMatrix is scaled
        // by 1.2 about the focus point; pinching in at scale 1 gives a ratio of 1 and leaves the
        // zoom unchanged.
        float target = Math.max(1.0f, Math.min(MAX_SCALE, scale * factor));
        suppMatrix.postScale(target / scale, target / scale, focusX, focusY);
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no picture there is nothing to transform, so the plain ImageView touch handling is
        // used.
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        boolean handled = scaleDetector.onTouchEvent(event);
        // The compound assignment always evaluates its right side, so the gesture detector sees
        // every event even when the scale detector has handled it.
        handled |= gestureDetector.onTouchEvent(event);
        // While zoomed the parent (a pager) must not take the drag away.
        if (getParent() != null) {
            // Passing false once the zoom is back to 1 gives interception back to the parent, so
            // paging works again.
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1.0f);
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The old fit and zoom belong to the previous picture's size.
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so it is recomputed; this also drops the zoom.
        resetMatrix();
    }

    /** Fits the picture centred in the view and drops any zoom. */
    private void resetMatrix() {
        // Called from the super constructor through setImageDrawable, before the fields exist.
        if (baseMatrix == null) {
            return;
        }
        Drawable d = getDrawable();
        baseMatrix.reset();
        suppMatrix.reset();
        // The fit uses the content area inside the padding, the same area applyMatrix clamps
        // against.
        int viewW = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewH = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before layout the size is 0, and some drawables report no intrinsic size; in those cases
        // baseMatrix stays identity, and onSizeChanged runs the fit again once the view has a
        // size.
        if (d != null && viewW > 0 && viewH > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewW, viewH);
            // CENTER keeps the aspect ratio: a 400×200 picture in a 1000×1000 area is scaled by
            // min(2.5, 5) = 2.5 to 1000×500 and shifted down by 250.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /** Keeps the picture on screen: centred when smaller than the view, edge to edge otherwise. */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d != null) {
            // The bounds must be measured under the current zoom and pan before they can be
            // corrected.
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
            displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(displayRect);
            int viewW = getWidth() - getPaddingLeft() - getPaddingRight();
            int viewH = getHeight() - getPaddingTop() - getPaddingBottom();
            float dx = 0;
            float dy = 0;
            if (displayRect.width() <= viewW) {
                // A narrower picture is centred: with viewW 1000, a width of 800 and left at 50,
                // dx = 100 - 50 = 50, so left becomes 100.
                dx = (viewW - displayRect.width()) / 2 - displayRect.left;
            } else if (displayRect.left > 0) {
                // A wider picture has its gap removed instead: with left at 100, dx = -100 pins
                // its left edge to the view.
                dx = -displayRect.left;
            } else if (displayRect.right < viewW) {
                dx = viewW - displayRect.right;
            }
            if (displayRect.height() <= viewH) {
                dy = (viewH - displayRect.height()) / 2 - displayRect.top;
            } else if (displayRect.top > 0) {
                dy = -displayRect.top;
            } else if (displayRect.bottom < viewH) {
                dy = viewH - displayRect.bottom;
            }
            // The correction goes into suppMatrix, so later gestures start from the corrected
            // position.
            suppMatrix.postTranslate(dx, dy);
        }
        // Recombined because suppMatrix may just have changed; without a drawable the matrices are
        // simply passed on.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }
}
