/*
 * A View with no drawing of its own that adds only the two standard constructors and a nested
 * immutable Data holding one float value.
 */
package com.prirolix.mapoper.view.circleprogress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Line chart placeholder view; its Data is one chart point.
 */
public class LineChartView extends View {

    public LineChartView(Context context) {
        super(context);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 折线图上的一个点
     */
    public static class Data {
        private final float value;

        public Data(float value) {
            this.value = value;
        }

        public float getValue() {
            return value;
        }
    }
}
