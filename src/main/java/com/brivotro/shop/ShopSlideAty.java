/*
 * Loads a web page whose URL comes from the data this screen was started with, and keeps any link
 * the user follows inside the same web view. The left title-bar button closes the screen.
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

/**
 * @类名称:com.brivotro.shop.ShopSlideAty
 */
public class ShopSlideAty extends BaseAct {
	@ViewInject(R.id.groom_car_type_wv)
	private MLScrollWebView mGroomCarTypeWv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_slide);
		ViewUtils.inject(this);
		// Whatever object was passed in is turned into a string and used as the URL.
		mGroomCarTypeWv.loadUrl(getIntentData().toString());
		mGroomCarTypeWv.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps clicked links in this view instead
				// of sending them to another app.
				view.loadUrl(url);
				return true;
			}
		});
	}
	@OnClick({R.id.groom_car_type_titlebar_tv_left })
	private void allOnClick(View view) {
		switch (view.getId()) {
		case R.id.groom_car_type_titlebar_tv_left:
			finish();
			break;
		default:
			break;
		}
	}
}
