/*
 * Reports six rows whatever the data list holds; each row only goes through ViewUtils.inject, with
 * no content set from the data.
 */
package com.brivotro.adapter;

import android.content.Context;
import android.view.View;

import cn.ml.base.MLAdapterBase;

import com.lidroid.xutils.ViewUtils;

public class CustomerMainAdapter extends MLAdapterBase<String>{

    public CustomerMainAdapter(Context context, int viewXml) {
        super(context, viewXml);
    }
    @Override
    public int getCount() {
        return 6;
    }

    @Override
    protected void setItemData(View view, String data, int position) {
        ViewUtils.inject(this, view);
    }
}
