/*
 * Binds one goods line: picture, name, purchased quantity and unit, with grey labels rendered
 * through Html.fromHtml, and the price shown with two decimals.
 */
package com.brivotro.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ml.base.MLAdapterBase;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brivotro.R;
import com.brivotro.model.AccountsGoodsListData;

public class ShopBalanceAccountsAdapter extends MLAdapterBase<AccountsGoodsListData> {

	public ShopBalanceAccountsAdapter(Context context, int viewXml) {
		super(context, viewXml);
	}

	@ViewInject(R.id.accounts_iv_left)
	private ImageView mIvLeft;

	@ViewInject(R.id.accounts_tv_name)
	private TextView mTvName;

	@ViewInject(R.id.accounts_tv_buy)
	private TextView mBuy;

	@ViewInject(R.id.accounts_tv_unit)
	private TextView mUnit;

	@ViewInject(R.id.accounts_tv_money)
	private TextView mMoeny;

	@Override
	protected void setItemData(View view, AccountsGoodsListData data, int position) {
		// Injection must run first so every field points at this row's views.
		ViewUtils.inject(this, view);
		Glide.with(mContext).load("http://203.0.113.10:8080/uploads/"+data.picture).fitCenter().into(mIvLeft);
		mTvName.setText(data.name);
		// String.valueOf turns the quantity into text before it is placed after the grey label.
		mBuy.setText(Html.fromHtml(String.format("<font color=\"#979797\">购买量：</font>%s", String.valueOf(data.number))));
		mUnit.setText(Html.fromHtml(String.format("<font color=\"#979797\">单位：</font>%s",data.unit)));
		// "%1$.2f" prints two decimals, so a price of 8 shows as "￥8.00"; the value must be
		// floating-point or BigDecimal for %f.
		mMoeny.setText("￥"+String.format("%1$.2f",data.price));
	}
	
}
