package com.selnelor.cameralib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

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
        this(context, attrs, androidx.preference.R.attr.preferenceStyle);
    }

    public HiPreferenceSpace(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HiPreferenceSpace);
        layoutBg = a.getResourceId(R.styleable.HiPreferenceSpace_background, 0);
        height = a.getDimensionPixelSize(R.styleable.HiPreferenceSpace_pheight, 0);
        width = a.getDimensionPixelSize(R.styleable.HiPreferenceSpace_width, 0);
        a.recycle();
        setSelectable(false);
        setPersistent(false);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        if (layoutBg != 0) {
            holder.itemView.setBackgroundResource(layoutBg);
        }
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp != null && (height > 0 || width > 0)) {
            if (height > 0) {
                lp.height = height;
            }
            if (width > 0) {
                lp.width = width;
            }
            holder.itemView.setLayoutParams(lp);
        }
    }
}
