/*
 * Fills second-level category rows with a name and a logo image from the upload path.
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
import com.brivotro.model.ShopSmallCategoryData;

/**
 * 小类型二级目录adapter
 */

public class SmallCategroyAdapter extends MLAdapterBase<ShopSmallCategoryData> {
    @ViewInject(R.id.shop_more_filter_tv)
    private TextView mName;

    @ViewInject(R.id.shop_more_iv_filter)
    private ImageView mIvFilter;

    public SmallCategroyAdapter(Context context, int viewXml) {
        super(context, viewXml);
    }

    @Override
    protected void setItemData(View view, final ShopSmallCategoryData data, int position) {
        // Injection must precede both writes so that mName and mIvFilter belong to this row.
        ViewUtils.inject(this,view);
        mName.setText(data.name);
        // Concatenation turns a null logo into the path text "null" rather than throwing, and no
        // placeholder is set.
        Glide.with(mContext).load("http://203.0.113.10:8080/uploads/"+data.logo).fitCenter().into(mIvFilter);
    }
}
