/*
 * Disables itself on click and counts down once a second with a self-reposting Runnable, appending
 * the seconds left to the text it had when clicked. When the count reaches zero the text is
 * restored and the button is enabled again. Detaching from the window cancels the count and
 * restores the button at once.
 */
package com.prirolix.base.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button that, once clicked, stays disabled for COUNTDOWN_SECONDS and shows the seconds left
 * after its text, so a request is not sent again while the last one may still be running.
 */
public class CountdownButton extends AppCompatButton {
    private static final int COUNTDOWN_SECONDS = 10;

    /**
     * Captured at click time and restored when the count ends or the view detaches.
     */
    private CharSequence originalText;
    /**
     * Greater than zero only while a countdown is running.
     */
    private int secondsLeft;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Decremented before the check, so a start value of 10 shows 10 down to 1 and
            // re-enables on the tenth tick, ten seconds after the click.
            secondsLeft--;
            if (secondsLeft <= 0) {
                setText(originalText);
                setEnabled(true);
                return;
            }
            setText(originalText + " (" + secondsLeft + ")");
            // Reposts itself, so only one tick is ever pending per countdown.
            postDelayed(this, 1000);
        }
    };

    public CountdownButton(Context context) {
        super(context);
    }

    public CountdownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountdownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        // Programmatic clicks during a countdown are refused too, not only touches.
        if (!isEnabled()) {
            return false;
        }
        // The listener runs first, so text it sets is the text shown during and after the
        // countdown.
        boolean handled = super.performClick();
        originalText = getText();
        secondsLeft = COUNTDOWN_SECONDS;
        setEnabled(false);
        setText(originalText + " (" + secondsLeft + ")");
        postDelayed(tick, 1000);
        return handled;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops a pending tick from running on a detached view.
        removeCallbacks(tick);
        // Restores the button right away so that, if it is attached again, it is not stuck
        // disabled.
        if (secondsLeft > 0 && originalText != null) {
            setText(originalText);
            setEnabled(true);
            secondsLeft = 0;
        }
        super.onDetachedFromWindow();
    }
}
