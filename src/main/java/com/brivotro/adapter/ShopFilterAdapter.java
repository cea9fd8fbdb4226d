/*
 * Single-text list adapter: each row shows one filter item's name.
 */
package com.brivotro.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.ml.base.MLAdapterBase;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brivotro.R;
import com.brivotro.model.ShopFilterCarData;

public class ShopFilterAdapter extends MLAdapterBase<ShopFilterCarData> {
    @ViewInject(R.id.shop_filter_tv)
    private TextView mFilterTv;

    public ShopFilterAdapter(Context context, int viewXml) {
        super(context, viewXml);
    }
    @Override
    protected void setItemData(View view, ShopFilterCarData data, int position) {
        // Injection must come first so that mFilterTv refers to this row's TextView.
        ViewUtils.inject(this ,view);
        // name.toString() throws a NullPointerException on a null name; for a String it returns
        // the same value.
        mFilterTv.setText(data.name.toString());
    }
}
