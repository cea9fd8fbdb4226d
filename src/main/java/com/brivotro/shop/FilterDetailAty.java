/*
 * Filter form whose three rows each open a picker screen. The pickers answer through sticky
 * EventBus events of types 10, 13 and 14, which set the row text and keep the chosen objects. The
 * button packs "modelId,typeId,brandId" from the rows that have text, with -100 for empty ones,
 * posts it as a non-sticky type 15 event and closes. Before the car-type picker opens, the
 * car-type row posts a sticky type 16 event carrying tag.
 */
package com.brivotro.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bc.base.BaseAct;
import cn.ml.base.model.MLEventBusModel;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brivotro.R;
import com.brivotro.model.BigAndSmallData;
import com.brivotro.model.BigAndSmallTypeData;
import com.brivotro.model.CategoryData;
import com.brivotro.model.FilterToData;

import de.greenrobot.event.EventBus;

public class FilterDetailAty extends BaseAct {
    @ViewInject(R.id.titlebar_tv_left)
    private ImageButton mTitleBar;
    @ViewInject(R.id.filter_tv_car_type_right)
    private TextView mCar;
    @ViewInject(R.id.filter_tv_car_right)
    private TextView mCarType;
    @ViewInject(R.id.filter_tv_category_right)
    private TextView mCategory;
    /**
     * String from the intent, handed on unchanged to CategoryFilterTypeAty.
     */
    private String typeId;

    private BigAndSmallData mTwoCategory = new BigAndSmallData();
    private FilterToData fromData = new FilterToData();
    private BigAndSmallTypeData twoData = new BigAndSmallTypeData();
    private CategoryData mDataDetail = new CategoryData();
    /**
     * Payload of the sticky type 16 event sent when the car-type row opens its picker.
     */
    private String tag = "filter";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_oil_filter_detail);
        ViewUtils.inject(this);
        typeId = (String) getIntentData();
        // Registered after injection, because a stored sticky event is delivered at once and
        // onEvent writes to the text views.
        EventBus.getDefault().registerSticky(this);


    }

    public void onEvent(MLEventBusModel event) {
        //接收车型查询传过来的值
        if (event.type == 10) {
            // The type 10 result fills mCarType with three names: model, super and small.
            fromData = (FilterToData) event.obj[0];
            mCarType.setText(fromData.getModelId().name + " " + fromData.getSuperId().name + " " + fromData.getSmallId().name);
        }
        //接收分类筛选选中的值
        if (event.type == 13) {
            // The type 13 result fills mCar with the big and small category names.
            mTwoCategory = (BigAndSmallData) event.obj[0];
            mCar.setText(mTwoCategory.getBigData().name + " " + mTwoCategory.getSmallData().name);

        }

        //接收本车适用选中的值
        if (event.type == 14) {
            // The type 14 result fills mCategory with the big type's name only.
            twoData = (BigAndSmallTypeData) event.obj[0];
            mCategory.setText(twoData.getBigType().name);

        }

    }

    @OnClick({R.id.filter_ll_car_type, R.id.titlebar_tv_left, R.id.filter_ll_car, R.id.filter_ll_category, R.id.filter_btn})
    private void allOnClick(View v) {
        switch (v.getId()) {
            //根据车型搜索
            case R.id.filter_ll_car_type:
                // Sends -1 as the id so the picker receives a CategoryData in the -1 mode.
                mDataDetail.id = -1;
                EventBus.getDefault().postSticky(new MLEventBusModel(16, tag));
                startAct(getAty(), CategoryFilterOnlyAty.class, mDataDetail);
                break;
            case R.id.titlebar_tv_left:
                finish();
                break;
            case R.id.filter_ll_car:
                startAct(getAty(), CategoryFilterByCarAty.class);
                break;
            case R.id.filter_ll_category:
                startAct(getAty(), CategoryFilterTypeAty.class, typeId);
                break;
            case R.id.filter_btn:

                // The local typeId shadows the field of the same name within this case.
                String typeId = "-100";
                String modelId = "-100";
                String brandId = "-100";
                // A row's text is set only by its event, so non-empty text means the matching
                // object is filled. For example, if only the mCar row is set, with small id 8, the
                // result is "-100,8,-100".
                if (!mCarType.getText().toString().equals("") && mCarType.getText().toString() != null) {
                    modelId = fromData.getModelId().id + "";
                }
                if (!mCar.getText().toString().equals("") && mCar.getText().toString() != null) {
                    typeId = mTwoCategory.getSmallData().id + "";
                }
                if (!mCategory.getText().toString().equals("") && mCategory.getText().toString() != null) {
                    brandId = twoData.getBigType().id + "";
                }
                // A plain post reaches only subscribers registered at this moment, and the screen
                // closes right after.
                EventBus.getDefault().post(new MLEventBusModel(15, modelId + "," + typeId + "," + brandId));
                finish();

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerSticky in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
