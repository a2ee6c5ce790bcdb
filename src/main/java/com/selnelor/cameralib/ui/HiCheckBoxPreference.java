/*
 * Checkbox preference that swaps in the OEM's check-box row layout. When the row is bound, it
 * applies an optional background resource, read from XML, to the view with id layoutBackground.
 * The constructors chain to the last one, so rows made in code without attributes get the layout
 * but no background.
 */
package com.selnelor.cameralib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import android.preference.CheckBoxPreference;

import com.selnelor.cameralib.R;
import com.selnelor.cameralib.oem.GlobalOem;

/** Switch settings row with the row background of the other Hi rows. */
public class HiCheckBoxPreference extends CheckBoxPreference {
    private final int layoutBg;

    public HiCheckBoxPreference(Context context) {
        this(context, null);
    }

    public HiCheckBoxPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkBoxPreferenceStyle);
    }

    public HiCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(GlobalOem.oem.getLayoutId().preference_check_box());
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HiCheckBoxPreference);
        layoutBg = a.getResourceId(R.styleable.HiCheckBoxPreference_background, 0);
        a.recycle();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View background = view.findViewById(com.prirolix.base.R.id.layoutBackground);
        // A value of 0 means the attribute was absent, so the layout's own background is left in
        // place.
        if (background != null && layoutBg != 0) {
            background.setBackgroundResource(layoutBg);
        }
    }
}
