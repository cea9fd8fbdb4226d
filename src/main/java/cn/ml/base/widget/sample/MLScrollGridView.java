package cn.ml.base.widget.sample;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that measures the height of all its rows (all cells), for use inside a ScrollView.
 */
public class MLScrollGridView extends GridView {

    public MLScrollGridView(Context context) {
        super(context);
    }

    public MLScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MLScrollGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
