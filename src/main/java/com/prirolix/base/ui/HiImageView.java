/*
 * Plain ImageView subclass that adds no behaviour; it only passes its constructors through.
 */
package com.prirolix.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 相册缩略图控件
 */
public class HiImageView extends ImageView {

    public HiImageView(Context context) {
        super(context);
    }

    public HiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HiImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
