package com.brivotro.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.ml.base.MLAdapterBase;
import cn.ml.base.model.MLEventBusModel;

import com.easemob.easeui.model.GroupData;
import com.brivotro.R;

import de.greenrobot.event.EventBus;

/**
 * Groups found by name; "申请加入" posts event 3 with the row's group (GroupAddAty sends the join request).
 */
public class HxGroupAddAdapter extends MLAdapterBase<GroupData> {

    public HxGroupAddAdapter(Context context, int layout) {
        super(context, layout);
    }

    @Override
    protected void setItemData(View view, final GroupData data, int position) {
        ((TextView) view.findViewById(R.id.hx_add_item_name)).setText(data.name);
        view.findViewById(R.id.hx_add_item_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not sticky: a sticky type 3 would later reach the cart's registerSticky handler.
                EventBus.getDefault().post(new MLEventBusModel(3, data));
            }
        });
    }
}
