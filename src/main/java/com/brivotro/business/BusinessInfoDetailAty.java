/*
 * Shows one information item in a web view: the detail page is loaded with the id of the
 * BusinessInfoData passed in by BusinessInfoAty as its id query parameter, and links tapped in the
 * page load inside the same view. The title bar's left button closes the screen.
 */
package com.brivotro.business;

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
import com.brivotro.model.BusinessInfoData;

public class BusinessInfoDetailAty extends BaseAct{

    @ViewInject(R.id.business_info_car_type_wv)
    private MLScrollWebView mGroomCarTypeWv;
    private BusinessInfoData fromData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_info_detail);
        ViewUtils.inject(this);
        // Must be a non-null BusinessInfoData; the next line reads its id.
        fromData = (BusinessInfoData) getIntentData();
        mGroomCarTypeWv.loadUrl("http://203.0.113.10:8080/app/webview/getInformationDetail?id="+fromData.id);
        mGroomCarTypeWv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps followed links inside this view
                // rather than handing them to another app.
                view.loadUrl(url);
                return true;
            }
        });
    }
    @OnClick(R.id.groom_car_type_titlebar_tv_left)
    private void allOnClick(View view){
        switch (view.getId()){
            case R.id.groom_car_type_titlebar_tv_left:
                finish();
                break;
        }
    }
}
