/*
 * Binds rows of hot items, each with a Glide-loaded picture and a name, after ViewUtils.inject
 * points the fields at that row's views.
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
import com.brivotro.model.HotMajorListData;

public class CarHotAdapter extends MLAdapterBase<HotMajorListData> {
    /**
     * 热门车模图标
     **/
    @ViewInject(R.id.car_icon)
    private ImageView mTvIcon;
    /**
     * 热门车父名字
     **/
    @ViewInject(R.id.car_name)
    private TextView mTvName;

    public CarHotAdapter(Context context, int viewXml) {
        super(context, viewXml);
    }

    @Override
    public int getCount() {
        // Caps the row count at ten: 15 items show 10 rows, 7 items show 7; items past the tenth
        // are never bound.
        return super.getCount() <= 10 ? super.getCount() : 10;
    }

    @Override
    protected void setItemData(View v, HotMajorListData d, int position) {
        ViewUtils.inject(this, v);
        Glide.with(mContext).load(APIConstants.API_LOAD_IMAGE + d.picture).fitCenter().into(mTvIcon);
        mTvName.setText(d.name);
    }
}
