/*
 * Rows are redrawn through onBindView, so each setter stores its value and calls notifyChanged to
 * make the list rebind the row. onBindView then applies the background, tips and value to the
 * views it finds by id and skips any view the layout lacks. The constructor reads background and
 * tips from XML, and code can replace both later.
 */
package com.selnelor.cameralib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import android.preference.ListPreference;

import com.selnelor.cameralib.R;
import com.selnelor.cameralib.oem.GlobalOem;

/**
 * List settings row: title, the chosen entry (value view, unless hidden), a tips text and a row
 * background. Same layout views as HiPreference plus value.
 */
public class HiListPreference extends ListPreference {
    private int layoutBg;
    private CharSequence tips;
    private boolean hideValue = false;

    public HiListPreference(Context context) {
        this(context, null);
    }

    public HiListPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.dialogPreferenceStyle);
    }

    public HiListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        // The four-argument super constructor, here with defStyleRes 0, needs API level 21 or
        // higher.
        super(context, attrs, defStyleAttr, 0);
        // The OEM row layout (title, value, tips, layoutBackground), also for rows made in code.
        setLayoutResource(GlobalOem.oem.getLayoutId().preference());
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HiListPreference);
        layoutBg = a.getResourceId(R.styleable.HiListPreference_background, 0);
        tips = a.getString(R.styleable.HiListPreference_tips);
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

    /** The chosen entry is no longer shown on the row. */
    public void hideValue() {
        hideValue = true;
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View background = view.findViewById(com.prirolix.base.R.id.layoutBackground);
        if (background != null && layoutBg != 0) {
            background.setBackgroundResource(layoutBg);
        }
        View tipsView = view.findViewById(com.prirolix.base.R.id.tips);
        // instanceof is false for null, so a layout without a tips view is skipped; a null tips
        // clears text left from an earlier bind.
        if (tipsView instanceof TextView) {
            ((TextView) tipsView).setText(tips);
        }
        View valueView = view.findViewById(com.prirolix.base.R.id.value);
        if (valueView instanceof TextView) {
            // Visibility and text are both set on every bind, since row views may be reused. This
            // class offers no way to show the value again once hideValue has been called.
            valueView.setVisibility(hideValue ? View.GONE : View.VISIBLE);
            ((TextView) valueView).setText(hideValue ? null : getEntry());
        }
    }
}
