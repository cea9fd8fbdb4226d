/*
 * Shows brand subcategories, one row per item with the item's name and its logo loaded by Glide.
 */
package com.brivotro.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ml.base.MLAdapterBase;

import com.bumptech.glide.Glide;
import com.easemob.easeui.utils.APIConstants;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brivotro.R;
import com.brivotro.model.ShopHotTypeData;

/**
 * 品牌小类adapter（布局shop_more_item：名称和logo）
 */
public class HotTypeCategroyAdapter extends MLAdapterBase<ShopHotTypeData> {
    @ViewInject(R.id.shop_more_filter_tv)
    private TextView mName;

    @ViewInject(R.id.shop_more_iv_filter)
    private ImageView mIvFilter;

    public HotTypeCategroyAdapter(Context context, int viewXml) {
        super(context, viewXml);
    }

    @Override
    protected void setItemData(View view, ShopHotTypeData data, int position) {
        // Rebinds the shared fields to this row's views on each call; without it the text and
        // image would go to another row.
        ViewUtils.inject(this, view);
        mName.setText(data.name);
        // The logo path is appended to API_LOAD_IMAGE to form the URL; fitCenter scales the image
        // into the view while keeping its aspect ratio.
        Glide.with(mContext).load(APIConstants.API_LOAD_IMAGE + data.logo).fitCenter().into(mIvFilter);
    }
}
