/*
 * Fills each row's two text views with the item's title and createTime.
 */
package com.brivotro.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.ml.base.MLAdapterBase;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brivotro.R;
import com.brivotro.model.BusinessInfoData;

public class BusinessInfoAdapter extends MLAdapterBase<BusinessInfoData> {
    //消息名字
    @ViewInject(R.id.info_item_tv_name)
    private TextView mName;
    //消息发评时间
    @ViewInject(R.id.info_item_tv_time)
    private TextView mTime;

    public BusinessInfoAdapter(Context context, int viewXml) {
        super(context, viewXml);
    }

    @Override
    protected void setItemData(View view, BusinessInfoData data, int position) {
        // Injection must run first; until then the fields still point at the previous row's views,
        // or are null for the first row.
        ViewUtils.inject(this, view);
        mName.setText(data.title);
        mTime.setText(data.createTime);
    }
}
