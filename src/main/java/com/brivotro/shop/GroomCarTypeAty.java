/*
 * Shows the vehicle-compatibility web page for one product whose id arrives as intent data, and
 * closes when the title-bar back button is tapped.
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

public class GroomCarTypeAty extends BaseAct {

    //车型WebView
    @ViewInject(R.id.groom_car_type_wv)
    private MLScrollWebView mGroomCarTypeWv;

    private int goodsId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groom_car_type);
        ViewUtils.inject(this);

        // The intent data must be an Integer; GoodsDetailAty passes its goodsId here.
        goodsId = (Integer) getIntentData();

        mGroomCarTypeWv.loadUrl("http://203.0.113.10:8080/shop/webview/getGoodsSuitCar?goodsId="+goodsId);
        // This client loads each clicked link itself and returns true, so links stay inside this
        // WebView.
        mGroomCarTypeWv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @OnClick({R.id.groom_car_type_titlebar_tv_left})
    private void allOnClick(View view){
        switch (view.getId()){
            case R.id.groom_car_type_titlebar_tv_left:
                finish();
                break;
        }
    }
}
