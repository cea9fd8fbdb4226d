/*
 * Binds goods rows for an order: Glide loads the picture, the name is set, the bought quantity and
 * unit appear after grey HTML labels, and the price follows a ￥ sign.
 */
package com.brivotro.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ml.base.MLAdapterBase;

import com.bumptech.glide.Glide;
import com.easemob.easeui.utils.APIConstants;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brivotro.R;
import com.brivotro.model.CarAccountsGoodsListData;

public class BuyCarAccountsAdapter extends MLAdapterBase<CarAccountsGoodsListData> {
    //商品图标
    @ViewInject(R.id.accounts_iv_left)
    private ImageView mIvLeft;
    //商品标题
    @ViewInject(R.id.accounts_tv_name)
    private TextView mTvName;
    //商品购买数量
    @ViewInject(R.id.accounts_tv_buy)
    private TextView mBuy;
    //商品单位
    @ViewInject(R.id.accounts_tv_unit)
    private TextView mUnit;
    //商品价格
    @ViewInject(R.id.accounts_tv_money)
    private TextView mMoeny;

    public BuyCarAccountsAdapter(Context context, int viewXml) {
        super(context, viewXml);
    }

    @Override
    protected void setItemData(View view, CarAccountsGoodsListData data, int position) {
        ViewUtils.inject(this, view);
        Glide.with(mContext).load(APIConstants.API_LOAD_IMAGE + data.picture).fitCenter().into(mIvLeft);
        mTvName.setText(data.name);
        // String.valueOf turns the quantity into text, so a number of 3 shows as 购买量：3.
        mBuy.setText(Html.fromHtml(String.format(
                "<font color=\"#979797\">购买量：</font>%s", String.valueOf(data.number))));
        mUnit.setText(Html.fromHtml(String.format(
                "<font color=\"#979797\">单位：</font>%s", data.unit)));
        // The price is joined without formatting, so it shows as plain string conversion gives it,
        // e.g. 12.5 as ￥12.5.
        mMoeny.setText("￥" + data.price);
    }
}
