/*
 * Binds hot-selling goods rows with the same layout ids and steps as the category goods list:
 * picture, name, sales, unit, and a price shown only to users whose authentication flag is 1.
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
import com.brivotro.model.GroomGoodsData;

/**
 * 商城热卖商品列表Adapter
 */
public class ShopGroomAdapter extends MLAdapterBase<GroomGoodsData> {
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

    public ShopGroomAdapter(Context context, int viewXml) {
        super(context, viewXml);
    }

    @Override
    protected void setItemData(View view, GroomGoodsData data, int position) {
        // Rebinds the shared fields to this row before any of the writes below.
        ViewUtils.inject(this, view);
        Glide.with(mContext).load("http://203.0.113.10:8080/uploads/" + data.picture).fitCenter().into(mLeftIv);
        mGroomTvName.setText(data.name);
        // String.valueOf never throws here, even on a null value, unlike the unit line below.
        mGroomTvGui.setText(Html.fromHtml(String.format("<font color=\"#979797\">销量:</font>%s", String.valueOf(data.sales))));
        // data.unit.toString() throws a NullPointerException when unit is null.
        mGroomTvUnit.setText(Html.fromHtml(String.format("<font color=\"#979797\">单位:</font>%s", data.unit.toString())));
        // Any flag other than 1, such as 0, hides the price behind the members-only text.
        if (MLAppDiskCache.getUser().isAuthenticate == 1) {
            // For example, 12 becomes "￥12.00".
            mGroomTvMoeny.setText("￥" + String.format("%1$.2f", data.price));
        } else {
            mGroomTvMoeny.setText("￥认证会员可见");
        }
    }
}
