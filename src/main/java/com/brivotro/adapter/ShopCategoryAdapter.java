/*
 * Shows shop categories as an image and a name, loading each category's logo from the upload path
 * with Glide, center-cropped and cross-faded. It also holds two parallel eight-entry lists in
 * matching order: fixed category labels and drawable resource ids, each ending with a "more"
 * entry. setItemData itself draws only from the bound CategoryData.
 */
package com.brivotro.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ml.base.MLAdapterBase;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brivotro.R;
import com.brivotro.model.CategoryData;

import java.util.ArrayList;
import java.util.List;

public class ShopCategoryAdapter extends MLAdapterBase<CategoryData> {
    @ViewInject(R.id.shop_iv_tpimage)
    private ImageView mIvShop;
    @ViewInject(R.id.shop_tv_bmtext)
    private TextView mTvShop;
    /**
     * Double-brace initialisation creates an anonymous ArrayList subclass that is filled at
     * construction. Index i here pairs with index i in mDataImagenew.
     */
    private List<String> mDataTv = new ArrayList<String>() {
        {
            add("油品");
            add("畜电池");
            add("火花塞");
            add("滤清器");
            add("养护品");
            add("制动系");
            add("皮带涨紧轮");
            add("更多");
        }
    };
    /**
     * A raw list of Integer drawable ids, in the same order as the labels in mDataTv.
     */
    List mDataImagenew = new ArrayList() {
        {
            add(R.drawable.shop_image_youpin);
            add(R.drawable.shop_image_xudianchi);
            add(R.drawable.shop_image_huohuadsai);
            add(R.drawable.shop_image_lvqingqi);
            add(R.drawable.shop_image_yanghupin);
            add(R.drawable.shop_iamge_zhidongxi);
            add(R.drawable.shop_image_zhangjinlun);
            add(R.drawable.shop_image_more);
        }
    };

    public ShopCategoryAdapter(Context context, int viewXml) {
        super(context, viewXml);
    }

    @Override
    protected void setItemData(View view, CategoryData data, int position) {
        ViewUtils.inject(this, view);
        // logo.toString() throws a NullPointerException when a category has no logo. The name is
        // passed straight to setText.
        Glide.with(mContext).load("http://203.0.113.10:8080/uploads/" + data.logo.toString()).centerCrop().crossFade().into(mIvShop);
        mTvShop.setText(data.name);
    }
}
