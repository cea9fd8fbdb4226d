/*
 * Fills one income or expense row with the bill type, amount, time and order number. The order
 * line is shown only when the record has an order id.
 */
package com.brivotro.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.ml.base.MLAdapterBase;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brivotro.R;
import com.brivotro.model.IncomeAndExpensesData;

import java.util.Locale;

/**
 * 收支记录：类型、金额、时间、订单号
 */
public class IncomeAndExpensesAdapter extends MLAdapterBase<IncomeAndExpensesData> {
    @ViewInject(R.id.income_type_tv)
    private TextView mType;
    @ViewInject(R.id.income_money_tv)
    private TextView mMoney;
    @ViewInject(R.id.income_time_tv)
    private TextView mTime;
    @ViewInject(R.id.income_order_tv)
    private TextView mOrder;

    public IncomeAndExpensesAdapter(Context context, int viewXml) {
        super(context, viewXml);
    }

    @Override
    protected void setItemData(View view, IncomeAndExpensesData data, int position) {
        // The view fields are shared by all rows, so they are bound to this row's views before
        // being filled.
        ViewUtils.inject(this, view);
        mType.setText(data.billType);
        // Locale.US keeps '.' as the decimal mark, and the amount gets two decimals: 12.5 shows as
        // "12.50".
        mMoney.setText(String.format(Locale.US, "%.2f", data.money));
        mTime.setText(data.createTime);
        // A top-up has no order, so the order line is hidden.
        if (data.orderId == null || data.orderId.length() == 0) {
            mOrder.setVisibility(View.GONE);
        } else {
            // Made visible again explicitly, so a view that an earlier row set to GONE shows the
            // order when this row has one.
            mOrder.setVisibility(View.VISIBLE);
            mOrder.setText("订单号：" + data.orderId);
        }
    }
}
