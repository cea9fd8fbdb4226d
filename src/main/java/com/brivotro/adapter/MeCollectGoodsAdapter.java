/*
 * Binds one favourite-goods row. It injects the row's views, loads the picture, and fills the name
 * plus grey-labelled sales and unit text. The price appears only when the cached user's
 * isAuthenticate equals 1; otherwise a fixed notice replaces it.
 */
package com.brivotro.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bc.utils.MLAppDiskCache;
import cn.ml.base.MLAdapterBase;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brivotro.R;
import com.brivotro.model.CollectGoodsData;

public class MeCollectGoodsAdapter extends MLAdapterBase<CollectGoodsData> {

	public MeCollectGoodsAdapter(Context context, int viewXml) {
		super(context, viewXml);
	}

	@ViewInject(R.id.shop_groom_left_iv)
	private ImageView mLeftIv;

	@ViewInject(R.id.shop_groom_tv_name)
	private TextView mGroomTvName;

	@ViewInject(R.id.groom_tv_guige)
	private TextView mGroomTvGui;

	@ViewInject(R.id.groom_tv_unit)
	private TextView mGroomTvUnit;

	@ViewInject(R.id.groom_tv_moeny)
	private TextView mGroomTvMoeny;

	@Override
	protected void setItemData(View view, CollectGoodsData data, int position) {
		// Rebinds the annotated fields to this row's views before they are filled.
		ViewUtils.inject(this, view);
		Glide.with(mContext).load("http://203.0.113.10:8080/uploads/" + data.picture).fitCenter().into(mLeftIv);
		mGroomTvName.setText(data.name);
		mGroomTvGui.setText(Html.fromHtml(String.format("<font color=\"#979797\">销量:</font>%s", String.valueOf(data.sales))));
		// Calling toString on unit requires a non-null unit, whereas %s alone would print "null".
		mGroomTvUnit.setText(Html.fromHtml(String.format("<font color=\"#979797\">单位:</font>%s", data.unit.toString())));
		// The cached user is read on every bind, so a change in authentication shows the next time
		// rows are rebound.
		if (MLAppDiskCache.getUser().isAuthenticate == 1) {
			mGroomTvMoeny.setText("￥" + String.format("%1$.2f", data.price));
		} else {
			mGroomTvMoeny.setText("￥认证会员可见");
		}
	}

}
