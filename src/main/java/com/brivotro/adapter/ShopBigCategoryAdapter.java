/*
 * Binds each goods row of a category list. Each bind injects the row's views into the adapter's
 * annotated fields, loads the goods picture with Glide from the upload path, and fills in name,
 * sales and unit. The price is shown only when the cached user's authentication flag equals 1; any
 * other user sees a members-only text instead.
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
import com.brivotro.model.CategoryGoodsDetailData;

public class ShopBigCategoryAdapter extends MLAdapterBase<CategoryGoodsDetailData> {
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

    public ShopBigCategoryAdapter(Context context, int viewXml) {
        super(context, viewXml);
    }

    @Override
    protected void setItemData(View view, CategoryGoodsDetailData data, int position) {
        // Re-points the shared annotated fields at this row's views, so it has to run before any
        // of the writes below.
        ViewUtils.inject(this, view);
        Glide.with(mContext).load("http://203.0.113.10:8080/uploads/" + data.picture).fitCenter().into(mLeftIv);
        mGroomTvName.setText(data.name);
        // Html.fromHtml renders a grey label followed by the plain value; for example, sales of 12
        // gives a grey "销量:" and then 12.
        mGroomTvGui.setText(Html.fromHtml(String.format("<font color=\"#979797\">销量:</font>%s", String.valueOf(data.sales))));
        mGroomTvUnit.setText(Html.fromHtml(String.format("<font color=\"#979797\">单位:</font>%s", data.unit.toString())));
        // The cached user is read on every bind, so a change in authentication shows up the next
        // time a row is drawn.
        if (MLAppDiskCache.getUser().isAuthenticate == 1) {
            // Formats to two decimals, so a price of 3.5 shows as "￥3.50".
            mGroomTvMoeny.setText("￥" + String.format("%1$.2f", data.price));
        } else {
            mGroomTvMoeny.setText("￥认证会员可见");
        }
    }
}
