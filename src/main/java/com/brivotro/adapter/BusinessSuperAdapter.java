/*
 * Binds goods rows: Glide loads the picture, the name is set, sales and unit appear after grey
 * HTML labels, and the real price is shown only when the cached user has isAuthenticate equal to
 * 1.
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
import com.easemob.easeui.utils.APIConstants;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brivotro.R;
import com.brivotro.model.CategoryGoodsDetailData;

public class BusinessSuperAdapter extends MLAdapterBase<CategoryGoodsDetailData> {
    //商品图片
    @ViewInject(R.id.shop_groom_left_iv)
    private ImageView mLeftIv;
    //商品名字
    @ViewInject(R.id.shop_groom_tv_name)
    private TextView mGroomTvName;
    //商品销量
    @ViewInject(R.id.groom_tv_guige)
    private TextView mGroomTvGui;
    //商品价格
    @ViewInject(R.id.groom_tv_moeny)
    private TextView mGroomTvMoeny;
    //商品单位
    @ViewInject(R.id.groom_tv_unit)
    private TextView mGroomTvUnit;

    public BusinessSuperAdapter(Context context, int viewXml) {
        super(context, viewXml);
    }

    @Override
    protected void setItemData(View view, CategoryGoodsDetailData data, int position) {
        ViewUtils.inject(this, view);
        Glide.with(mContext).load(APIConstants.API_LOAD_IMAGE + data.picture).fitCenter().into(mLeftIv);
        mGroomTvName.setText(data.name);
        // Html.fromHtml draws the label in grey (#979797) and the value in the default colour, so
        // sales of 25 show as 销量:25.
        mGroomTvGui.setText(Html.fromHtml(String.format(
                "<font color=\"#979797\">销量:</font>%s" , String.valueOf(data.sales)) ));
        mGroomTvUnit.setText(Html.fromHtml(String.format(
                "<font color=\"#979797\">单位:</font>%s" , data.unit.toString()) ));
        //价格需要 认证之后才能看到
        if (MLAppDiskCache.getUser() != null && MLAppDiskCache.getUser().isAuthenticate == 1) {
            // The format keeps two decimals, so a price of 12.5 shows as ￥12.50; each getUser call
            // in the test reads the cache again.
            mGroomTvMoeny.setText("￥" + String.format("%1$.2f", data.price));
        } else {
            // No cached user, or any isAuthenticate value other than 1, hides the price.
            mGroomTvMoeny.setText("￥认证会员可见");
        }
    }
}
