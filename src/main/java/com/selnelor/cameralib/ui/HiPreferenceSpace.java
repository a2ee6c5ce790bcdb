/*
 * Spacer row for a preference screen: it reads an optional background and a pixel height and width
 * from XML once, and applies them to the row view on every bind. The fields are final, so these
 * values can only come from XML.
 */
package com.selnelor.cameralib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import android.preference.Preference;

import com.selnelor.cameralib.R;

/**
 * Empty gap between groups of settings rows: not clickable, optional background, height pheight
 * and width width (pixels) when given, else the layout's own size.
 */
public class HiPreferenceSpace extends Preference {
    private final int layoutBg;
    private final int height;
    private final int width;

    public HiPreferenceSpace(Context context) {
        this(context, null);
    }

    public HiPreferenceSpace(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.preferenceStyle);
    }

    public HiPreferenceSpace(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(com.prirolix.base.R.layout.preference_space);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HiPreferenceSpace);
        layoutBg = a.getResourceId(R.styleable.HiPreferenceSpace_background, 0);
        // getDimensionPixelSize gives 0 when the attribute is absent; 0 keeps the layout's own
        // size for that side.
        height = a.getDimensionPixelSize(R.styleable.HiPreferenceSpace_pheight, 0);
        width = a.getDimensionPixelSize(R.styleable.HiPreferenceSpace_width, 0);
        a.recycle();
        // The row cannot be selected and is not persisted, so it neither reacts to taps nor writes
        // anything to the shared preferences.
        setSelectable(false);
        setPersistent(false);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        if (layoutBg != 0) {
            view.setBackgroundResource(layoutBg);
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Only the sides that were given are overwritten, and the params are set back so the
        // parent lays the row out again; with no params yet, binding leaves the size alone.
        if (lp != null && (height > 0 || width > 0)) {
            if (height > 0) {
                lp.height = height;
            }
            if (width > 0) {
                lp.width = width;
            }
            view.setLayoutParams(lp);
        }
    }
}
