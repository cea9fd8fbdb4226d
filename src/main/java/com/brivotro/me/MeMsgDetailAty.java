/*
 * Shows one message's detail page in a web view, by appending the message id received through the
 * intent to the server's detail URL. Links tapped inside the page load in the same view instead of
 * being handed to another app, and the back button in the top bar closes the screen.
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

public class MeMsgDetailAty extends BaseAct {
    private String msgId;
    @ViewInject(R.id.groom_car_type_wv)
    private MLScrollWebView mGroomCarTypeWv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_msg_detail);
        ViewUtils.inject(this);
        // The id arrives as a String and is appended to the query without encoding.
        msgId = (String) getIntentData();
        mGroomCarTypeWv.loadUrl("http://203.0.113.1:8080/webapp/webview/getMessageDetail?msgId=" + msgId);
        mGroomCarTypeWv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @OnClick({R.id.groom_car_type_titlebar_tv_left})
    private void allOnClick(View view) {
        switch (view.getId()) {
            case R.id.groom_car_type_titlebar_tv_left:
                finish();
                break;
        }
    }
}
