/*
 * Fills each row of the more-categories list with a logo image and a name.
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
import com.brivotro.model.CategoryMoreData;

/**
 * 更多类型adapter
 */

public class ShopCategoryMoreAdatpter extends MLAdapterBase<CategoryMoreData> {
    @ViewInject(R.id.category_more_item_iv)
    private ImageView mCategoryMoreIv;
    @ViewInject(R.id.category_more_item_tv)
    private TextView mCategoryMoreTv;

    public ShopCategoryMoreAdatpter(Context context, int viewXml) {
        super(context, viewXml);
    }

    @Override
    protected void setItemData(View view, CategoryMoreData data, int position) {
        ViewUtils.inject(this, view);
        // The youpin mipmap is shown while the image loads. String concatenation turns a null logo
        // into the text "null" instead of throwing.
        Glide.with(mContext).load("http://203.0.113.10:8080/uploads/"+data.logo).placeholder(R.mipmap.youpin).fitCenter().into(mCategoryMoreIv);
        mCategoryMoreTv.setText(data.name);
    }
}
