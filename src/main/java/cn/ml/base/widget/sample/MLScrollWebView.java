package cn.ml.base.widget.sample;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView placed in scrolling layouts; callers set its settings and client.
 */
public class MLScrollWebView extends WebView {

    public MLScrollWebView(Context context) {
        super(context);
    }

    public MLScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
