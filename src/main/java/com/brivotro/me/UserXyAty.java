/*
 * Shows the user agreement in a scrolling web view loaded from a fixed server address, and its
 * title-bar back button closes the screen.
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

public class UserXyAty extends BaseAct {
    @ViewInject(R.id.groom_car_type_wv)
    private MLScrollWebView mGroomCarTypeWv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_xy);
        ViewUtils.inject(this);
        mGroomCarTypeWv.loadUrl("http://203.0.113.10:8080/app/webview/getWebViewByCode?code=Code_UserAggrement");
        // Loading the URL into the same view and returning true keeps links followed from the
        // agreement page inside this web view instead of handing them to another app.
        mGroomCarTypeWv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @OnClick({R.id.me_about_us_titlebar_tv_left})
    private void allOnClick(View v) {
        switch (v.getId()) {
            case R.id.me_about_us_titlebar_tv_left:
                finish();
                break;
        }
    }
}
