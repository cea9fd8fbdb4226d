/*
 * Shows the about-us page in a web view inside the app and closes when the title bar's left button
 * is tapped. onCreate injects the views, loads a fixed server page, and keeps any link followed
 * from that page in the same view.
 */
package com.brivotro.me;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.bc.base.BaseAct;
import cn.ml.base.widget.sample.MLScrollWebView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brivotro.R;

public class MeAboutUsAty extends BaseAct {
    @ViewInject(R.id.groom_car_type_wv)
    private MLScrollWebView mGroomCarTypeWv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_about_us);
        ViewUtils.inject(this);
        // The server address is fixed in the code, and the code query parameter picks which page
        // the server returns.
        String codeAboutUs = "http://203.0.113.10:8080/app/webview/getWebViewByCode?code=Code_AboutUs";
        mGroomCarTypeWv.loadUrl(codeAboutUs);
        // Returning true after loading the URL into the same view keeps followed links inside the
        // app rather than leaving the page to the system's default handling.
        mGroomCarTypeWv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @OnClick({ R.id.me_about_us_titlebar_tv_left })
    private void allOnClick(View view) {
        switch (view.getId()) {
            // 返回键
            case R.id.me_about_us_titlebar_tv_left:
                finish();
                break;
            default:
                break;
        }
    }
}
