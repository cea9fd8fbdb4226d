/*
 * Makes a ListView report the full height of all its rows, so a ScrollView around it scrolls the
 * whole list instead of the list scrolling inside a clipped box.
 */
package cn.ml.base.widget.sample;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that measures the height of all its rows, for use inside a ScrollView.
 */
public class MLNoScrollListView extends ListView {

    public MLNoScrollListView(Context context) {
        super(context);
    }

    public MLNoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MLNoScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge size that still fits in the spec's size bits makes ListView measure
        // every row and report their summed height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
