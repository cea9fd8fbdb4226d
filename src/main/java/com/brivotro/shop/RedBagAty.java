/*
 * Shows a fixed web page in a scrolling web view, with a back button that closes the screen. Each
 * link followed inside the page loads in the same view instead of being passed to another app.
 */
package com.brivotro.shop;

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

public class RedBagAty extends BaseAct {

    @ViewInject(R.id.groom_car_type_wv)
    private MLScrollWebView mGroomCarTypeWv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accounts_red_bag);
        ViewUtils.inject(this);
        // The page starts loading before the client is set; from then on, navigation goes through
        // the client below.
        mGroomCarTypeWv.loadUrl("http://www.baidu.com");
        mGroomCarTypeWv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {//覆盖shouldOverrideUrlLoading 方法
                // Returning true after loading the URL tells the WebView that the app has handled
                // the navigation itself.
                view.loadUrl(url);
                return true;
            }
        });
    }

    @OnClick({R.id.groom_car_type_titlebar_tv_left})
    private void allOnClick(View v) {
        switch (v.getId()) {
            case R.id.groom_car_type_titlebar_tv_left:
                finish();
                break;
        }
    }
}
