/*
 * Renders shopping-cart rows and turns taps into sticky EventBus events rather than recomputing
 * totals itself. Each bind injects the annotated views, looks up the checkbox, plus and minus
 * buttons, count field and container by id, and fills in picture, name, quantity, stock and price.
 * The listeners change the row's own data object in place and post an MLEventBusModel carrying it:
 * code 3 for a check toggle, 4 for a quantity increase and 5 for a decrease. Because the events
 * are sticky, the last one stays available to subscribers that register later.
 */
package com.brivotro.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ml.base.MLAdapterBase;
import cn.ml.base.model.MLEventBusModel;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brivotro.R;
import com.brivotro.model.ShoppingCarListData;

import de.greenrobot.event.EventBus;

public class ShopBuyGoodsCarAdapter extends MLAdapterBase<ShoppingCarListData> {
    @ViewInject(R.id.car_goods_item_iv)
    private ImageView mCarIv;
    @ViewInject(R.id.car_item_top_tv)
    private TextView mCarGoodsName;
    @ViewInject(R.id.car_item_danwei_tv)
    private TextView mUnit;
    @ViewInject(R.id.car_item_jine_tv)
    private TextView mMoeny;
    /**
     * These views are found with findViewById on every bind. Like the annotated fields, they
     * always point at the most recently bound row.
     */
    private CheckBox mPayItem; // 付款item
    private ImageButton mBtnAdd; // 增加物品
    private LinearLayout mClickLl;
    private EditText mCount;
    private ShoppingCarListData clickData;
    private ImageButton mBtnSud;

    public ShopBuyGoodsCarAdapter(Context context, int viewXml) {
        super(context, viewXml);
    }

    @Override
    protected void setItemData(View view, final ShoppingCarListData data, int position) {
        ViewUtils.inject(this, view);
        mPayItem = (CheckBox) view.findViewById(R.id.pay_cb_item);
        mBtnAdd = (ImageButton) view.findViewById(R.id.car_detail_iv_add);
        mBtnSud = (ImageButton) view.findViewById(R.id.car_detail_iv_sub);
        mCount = (EditText) view.findViewById(R.id.car_et_count);
        mClickLl = (LinearLayout) view.findViewById(R.id.car_all_goods_ll);
        Glide.with(mContext).load("http://203.0.113.10:8080/uploads/" + data.picture).fitCenter().into(mCarIv);
        mCarGoodsName.setText(data.name);
        // Shows the cart quantity held in data.number, which the plus and minus listeners below
        // change.
        mCount.setText(String.valueOf(data.number));
        // The stock value in data.count is passed through %s, so any type prints through its
        // string form.
        mUnit.setText(Html.fromHtml(String.format("<font color=\"#979797\">库存:</font>%s", data.count)));
        mMoeny.setText("￥" + String.format("%1$.2f", data.price));
        // 进行item的checkbox状态更改
        if (data.isChecked) {
            // Sets the checkbox on every bind in both branches, so the box always matches this
            // item's isChecked flag.
            mPayItem.setChecked(true);
        } else {
            mPayItem.setChecked(false);
        }
        // The listener flips isChecked on the captured data object, which is why the parameter is
        // final. Subscribers then read the new state from the event.
        mPayItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data.isChecked) {
                    data.isChecked = false;
                } else {
                    data.isChecked = true;
                }
                // Code 3 tells subscribers that this item's selection changed.
                EventBus.getDefault().postSticky(new MLEventBusModel(3, data));
            }

        });
        //当商品item增加的时候
        mBtnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increments the quantity before posting code 4, so subscribers see the new
                // number.
                data.number++;
                EventBus.getDefault().postSticky(new MLEventBusModel(4, data));
            }
        });
        mBtnSud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the quantity from going below zero. From 1, a tap makes it 0 and posts
                // code 5; another tap at 0 does nothing and posts no event.
                if (data.number != 0) {
                    data.number--;
                    EventBus.getDefault().postSticky(new MLEventBusModel(5, data));
                }

            }
        });
    }

    private static class ViewHolder {
        TextView createTime;
        ImageButton mBtnAdd;
        ImageButton mBtnSud;
    }
}
