/*
 * Image-only adapter: each row loads the hot type's logo with Glide, using fit-center scaling and
 * a cross-fade.
 */
package com.brivotro.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.ml.base.MLAdapterBase;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brivotro.R;
import com.brivotro.model.HotTypeData;

public class ShopTypeAdapter extends MLAdapterBase<HotTypeData> {
    @ViewInject(R.id.shop_hot_iv)
    private ImageView mHotTpye;

    public ShopTypeAdapter(Context context, int viewXml) {
        super(context, viewXml);
    }

    @Override
    protected void setItemData(View view, HotTypeData data, int position) {
        // Binds mHotTpye to this row's ImageView before the load targets it.
        ViewUtils.inject(this, view);
        // logo.toString() throws a NullPointerException for a type without a logo.
        Glide.with(mContext).load("http://203.0.113.10:8080/uploads/" + data.logo.toString()).fitCenter().crossFade().into(mHotTpye);
    }
}
