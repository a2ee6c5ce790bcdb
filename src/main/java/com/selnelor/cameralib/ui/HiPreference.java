/*
 * Settings row that keeps a background resource, a tips text and a red-dot flag, and copies them
 * into the row's views each time the row is bound. Each setter stores its value and calls
 * notifyChanged, so the list binds the row again. onBindView applies all three values and then
 * tells the optional listener, which may change the dot in turn.
 */
package com.selnelor.cameralib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import android.preference.Preference;

import com.selnelor.cameralib.R;
import com.selnelor.cameralib.oem.GlobalOem;

/**
 * Plain settings row: title, a tips text on the right, an optional red dot and a row background.
 * The layout (OEM's preference layout) holds the views layoutBackground, tips and red_point.
 */
public class HiPreference extends Preference {

    /** Told each time the row's view has been bound, so the red dot can be set from outside. */
    public interface onCreateViewComplete {
        void compleate();
    }

    /**
     * Background drawable resource of the row; 0 means none was given, and binding then leaves the
     * layout's own background in place.
     */
    private int layoutBg;
    private CharSequence tips;
    private boolean showRedBot = false;
    private onCreateViewComplete createViewComplete;

    public HiPreference(Context context) {
        this(context, null);
    }

    public HiPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.preferenceStyle);
    }

    public HiPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The OEM row layout (title, tips, red_point, layoutBackground), also for rows made in code.
        setLayoutResource(GlobalOem.oem.getLayoutId().preference());
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HiPreference);
        // getResourceId falls back to 0 when the attribute is absent, which onBindView reads as no
        // background.
        layoutBg = a.getResourceId(R.styleable.HiPreference_background, 0);
        tips = a.getString(R.styleable.HiPreference_tips);
        a.recycle();
    }

    public void setTips(String tips) {
        this.tips = tips;
        notifyChanged();
    }

    public void setLayoutBg(int resId) {
        this.layoutBg = resId;
        notifyChanged();
    }

    /** Redraws only on a change: the row's bind calls back here (onCreateViewComplete), so a redraw each time would loop. */
    public void showRedBot() {
        if (!showRedBot) {
            showRedBot = true;
            notifyChanged();
        }
    }

    public void hideRedBot() {
        if (showRedBot) {
            showRedBot = false;
            notifyChanged();
        }
    }

    public void setonCreateViewComplete(onCreateViewComplete listener) {
        this.createViewComplete = listener;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Each view is looked up and skipped when absent, so a layout may leave out any of the
        // three.
        View background = view.findViewById(com.prirolix.base.R.id.layoutBackground);
        if (background != null && layoutBg != 0) {
            background.setBackgroundResource(layoutBg);
        }
        View tipsView = view.findViewById(com.prirolix.base.R.id.tips);
        // The instanceof test covers both a missing view and a tips id that belongs to something
        // other than a TextView.
        if (tipsView instanceof TextView) {
            ((TextView) tipsView).setText(tips);
        }
        View redBot = view.findViewById(com.prirolix.base.R.id.red_point);
        if (redBot != null) {
            redBot.setVisibility(showRedBot ? View.VISIBLE : View.GONE);
        }
        // Called last, after every view is set, so the listener sees the row as just bound; a dot
        // change it makes binds the row once more.
        if (createViewComplete != null) {
            createViewComplete.compleate();
        }
    }
}
