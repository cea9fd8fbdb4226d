/*
 * Fills one delivery address row with name, phone, area and address, and shows the default mark
 * only on the default address.
 */
package com.brivotro.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.ml.base.MLAdapterBase;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brivotro.R;
import com.brivotro.model.MeAddressData;

/**
 * 收货地址：姓名、电话、地区+详细地址，默认地址带标记。点击由MeAddressAty处理（选择或编辑）
 */
public class MeAddressAdapter extends MLAdapterBase<MeAddressData> {
    @ViewInject(R.id.address_item_name)
    private TextView mName;
    @ViewInject(R.id.address_item_phone)
    private TextView mPhone;
    @ViewInject(R.id.address_item_address)
    private TextView mAddress;
    @ViewInject(R.id.address_item_default)
    private TextView mDefault;

    public MeAddressAdapter(Context context, int viewXml) {
        super(context, viewXml);
    }

    @Override
    protected void setItemData(View view, MeAddressData data, int position) {
        // Binds the shared view fields to this row's views before they are filled.
        ViewUtils.inject(this, view);
        mName.setText(data.name);
        mPhone.setText(data.phone);
        // Area and detail address are joined with a single space.
        mAddress.setText(data.area + " " + data.address);
        // Only isDefault == 1 shows the mark; any other value hides it, including on a view that
        // showed it for an earlier row.
        mDefault.setVisibility(data.isDefault == 1 ? View.VISIBLE : View.GONE);
    }
}
