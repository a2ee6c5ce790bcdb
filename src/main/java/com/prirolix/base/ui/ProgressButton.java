/*
 * Paints its own rounded background in three layers, then lets the button draw its text on top.
 * The layers are the button colour over the whole view, then an inset track, then a filled part
 * whose length is the progress fraction. All values come from the ProgressButton styleable, with
 * defaults when an attribute is absent.
 */
package com.prirolix.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.prirolix.base.R;

/**
 * Button drawn as a rounded bar: the button colour as background, and a progress bar (back
 * colour, filled with the progress colour from minProgress to maxProgress) inset by
 * progressMargin, under the text.
 */
public class ProgressButton extends AppCompatButton {
    /**
     * Shared between all three layers; the colour is switched before each draw.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused and reshaped during each onDraw: full size, then inset, then cut to the filled width.
     */
    private final RectF rect = new RectF();
    private int buttonColor;
    private float cornerRadius;
    private int maxProgress;
    private int minProgress;
    private int progress;
    private int progressBackColor;
    private int progressColor;
    private float progressMargin;

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        // Passing the platform button style keeps the theme's button text appearance for this
        // view.
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressButton);
        buttonColor = a.getColor(R.styleable.ProgressButton_buttonColor, Color.parseColor("#4CAF50"));
        cornerRadius = a.getDimension(R.styleable.ProgressButton_cornerRadius, 0f);
        maxProgress = a.getInt(R.styleable.ProgressButton_maxProgress, 100);
        minProgress = a.getInt(R.styleable.ProgressButton_minProgress, 0);
        progress = a.getInt(R.styleable.ProgressButton_progress, 0);
        progressBackColor = a.getColor(R.styleable.ProgressButton_progressBackColor, Color.LTGRAY);
        progressColor = a.getColor(R.styleable.ProgressButton_progressColor, Color.parseColor("#2E7D32"));
        progressMargin = a.getDimension(R.styleable.ProgressButton_progressMargin, 0f);
        a.recycle();
        // Removes the default button background so only the shapes painted in onDraw show.
        setBackground(null);
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        // Only redraws; progress is not clamped here, because onDraw limits the fraction to 1.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(buttonColor);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        // When the range is empty or inverted, only the button colour is drawn, which avoids
        // dividing by zero.
        int range = maxProgress - minProgress;
        // When progress is at or below the minimum, neither the track nor the fill is drawn.
        if (range > 0 && progress > minProgress) {
            rect.inset(progressMargin, progressMargin);
            paint.setColor(progressBackColor);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            // With min 0, max 100 and progress 40 the fraction is 0.4, so on a 200 px wide track
            // the fill ends 80 px from the left; progress above max is capped at full width.
            float fraction = Math.min(1f, (float) (progress - minProgress) / range);
            rect.right = rect.left + rect.width() * fraction;
            paint.setColor(progressColor);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        }
        // Called last so the text is drawn over the bar.
        super.onDraw(canvas);
    }
}
