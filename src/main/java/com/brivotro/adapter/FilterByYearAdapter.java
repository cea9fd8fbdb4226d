/*
 * Shows car model years as a list, one name per row, in the layout passed to the constructor.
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

/**
 * 车型年款列表，每行一个名称
 */
public class FilterByYearAdapter extends MLAdapterBase<ShopFilterCarData> {
    @ViewInject(R.id.filter_year_tv)
    private TextView mName;

    public FilterByYearAdapter(Context context, int viewXml) {
        super(context, viewXml);
    }

    @Override
    protected void setItemData(View view, ShopFilterCarData data, int position) {
        // mName is a single field shared by every row, so it is re-injected from this row's view
        // on each call, before setText.
        ViewUtils.inject(this, view);
        mName.setText(data.name);
    }
}
