/*
 * Collects up to three filter choices (a vehicle model, a second-level parts category and a brand)
 * from picker screens and sends them back as one comma-joined string. The click handler opens each
 * picker, and the picker's choice comes back later through onEvent, which keeps the model object
 * and shows its names in a TextView. The activity registers as a sticky subscriber in onCreate and
 * unregisters in onDestroy, so a sticky choice posted before it registers still reaches it. The
 * confirm button reads a stored object only when the matching TextView is non-empty, so that text
 * acts as the "was chosen" flag.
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

public class FilterDetailTwoAty extends BaseAct {

    /**
     * Passed to the parts-category picker; its id is forced to -1 on every open.
     */
    private CategoryData mDataDetail = new CategoryData();
    /**
     * Payload of the sticky events posted just before the category and brand pickers are opened.
     */
    private String tag = "filter";

    private FilterToData fromData;//车型
    private BigAndSmallData mTwoCategory;//一级  二级分类
    private BigAndSmallTypeData twoData;//一级品牌

    @ViewInject(R.id.titlebar_tv_left)//返回按钮
    private ImageButton mTitleBar;
    @ViewInject(R.id.filter_tv_car_right)//车型区域
    private TextView mCarType;
    @ViewInject(R.id.filter_tv_car_type_right)//汽配二级分类
    private TextView mCar;
    @ViewInject(R.id.filter_tv_category_right)//品牌区域
    private TextView mCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_oil_filter_detail);
        ViewUtils.inject(this);
        // A sticky registration also delivers the last sticky MLEventBusModel already posted, so a
        // choice made earlier shows up at once.
        EventBus.getDefault().registerSticky(this);
    }

    @OnClick({R.id.titlebar_tv_left, R.id.filter_ll_car, R.id.filter_ll_car_type,
            R.id.filter_ll_category, R.id.filter_btn})
    private void allOnClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_tv_left:
                finish();//关闭
                break;
            case R.id.filter_ll_car:
                startAct(getAty(), CategoryFilterByCarAty.class);//跳转到车型选择页面
                break;
            case R.id.filter_ll_car_type:
                // Reset on every open, because the same object is reused for each trip to the
                // picker.
                mDataDetail.id = -1;//汽配区域选择
                // Posted sticky before starting the picker, because a sticky post stays available
                // to subscribers that register after it.
                EventBus.getDefault().postSticky(new MLEventBusModel(16,tag));
                startAct(getAty(), CategoryFilterOnlyAty.class,mDataDetail);
                break;
            case R.id.filter_ll_category:
                EventBus.getDefault().postSticky(new MLEventBusModel(17,tag));
                startAct(getAty(), HotTypeOnllyFilterAty.class);//品牌区域选择
                break;

            case R.id.filter_btn:
                //车型区域
                String carId = "-100";
                String subCarId = "-100";
                String brandId = "-100";
                // The text is non-empty only after the type-10 branch of onEvent ran, and that
                // branch is what sets fromData.
                if (!mCarType.getText().toString().equals("") && mCarType.getText().toString()!=null) {
                        carId = ""+fromData.getModelId().id;
                }
                if (!mCar.getText().toString().equals("") && mCar.getText().toString()!=null){
                        subCarId = ""+mTwoCategory.getSmallData().id;
                }
                if (!mCategory.getText().toString().equals("") && mCategory.getText().toString() != null) {
                        brandId = ""+twoData.getBigType().id;
                }
                // A plain, non-sticky post, so only subscribers registered at this moment receive
                // it. The screen then closes at once.
                EventBus.getDefault().post(new MLEventBusModel(16,carId + ','  + subCarId + ',' + brandId));
                finish();
                break;
        }

    }
    /**
     * Each event type carries a different model in obj[0]. The cast must match the type, or it
     * throws ClassCastException.
     */
    public void onEvent(MLEventBusModel model) {
        if (model.type == 10 ) {//返回车型
            fromData = (FilterToData) model.obj[0];
            mCarType.setText(fromData.getModelId().name + " " + fromData.getSuperId().name + " " + fromData.getSmallId().name);
        }

        if (model.type == 13) {//返回二级
            mTwoCategory = (BigAndSmallData) model.obj[0];
            mCar.setText(mTwoCategory.getBigData().name+" "+mTwoCategory.getSmallData().name);
        }
        if(model.type == 14) {
            twoData = (BigAndSmallTypeData) model.obj[0];
            mCategory.setText(twoData.getBigType().name);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerSticky in onCreate, so a closed screen no longer receives events.
        EventBus.getDefault().unregister(this);
    }
}
