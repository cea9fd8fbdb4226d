/*
 * Last step of the car-model filter. It reads the FilterToData built on the car-model screen and
 * requests third-level models using that object's top-level and second-level ids. Tapping one
 * stores it as the small id, posts the whole FilterToData as sticky EventBus event 10 and
 * finishes. A screen that registers for sticky events later still receives the full three-level
 * choice.
 */
package com.brivotro.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.bc.base.BaseAct;
import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.http.MLHttpType;
import cn.ml.base.model.MLEventBusModel;
import cn.ml.base.widget.sample.MLNoScrollListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brivotro.R;
import com.brivotro.adapter.FilterByYearAdapter;
import com.brivotro.model.FilterToData;
import com.brivotro.model.ShopFilterCarData;
import com.brivotro.services.ShopService;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择车辆年份界面
 */
public class CategoryFilterByYearAty extends BaseAct {
    @ViewInject(R.id.shop_filter_list_lv)
    private MLNoScrollListView mFilterList;
    private FilterToData fromData;
    private FilterByYearAdapter mFiterAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_filter_by_year);
        ViewUtils.inject(this);
        // The intent data must be a FilterToData with both model and super set, because the
        // request below reads both of their ids.
        fromData = (FilterToData) getIntentData();
        // The callback of this request writes to mFiterAdapter, which is assigned on the next
        // line.
        requestChildModelList();
        mFiterAdapter = new FilterByYearAdapter(getBaseContext(), R.layout.filter_by_year_item);
        mFilterList.setAdapter(mFiterAdapter);
        mFilterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same fromData received from the intent is completed and posted, so it
                // carries all three levels.
                fromData.setSmallId((ShopFilterCarData) parent.getAdapter().getItem(position));
                // postSticky keeps the latest event of this class, so a subscriber that registers
                // afterwards still gets it. Listeners tell this event apart by type 10.
                EventBus.getDefault().postSticky(
                        new MLEventBusModel(10,
                               fromData));
                finish();
            }
        });
    }

    //获取三级车型数据
    private void requestChildModelList(){
        Map<String, String> map = new HashMap<String, String>();
        map.put("modelId", "" + fromData.getModelId().id);
        // This uses the same request type as the second level but narrows it by superId. For model
        // 3 and super 7 it sends modelId=3 and superId=7.
        map.put("superId", "" + fromData.getSuperId().id);
        MLHttpRequestMessage message = new MLHttpRequestMessage(
                MLHttpType.RequestType.SHOPFILTERCARTYPE, map, ShopFilterCarData.class,
                ShopService.getInstance());
        message.setResList(true);
        loadData(this, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType requestType, Object obj) {
                List<ShopFilterCarData> mData = (List<ShopFilterCarData>) obj;
                mFiterAdapter.setData(mData);
            }
        });
    }

    /**
     * The title-bar back button closes the screen without posting a choice.
     */
    @OnClick(R.id.titlebar_tv_left)
    private void allOnClick(View view){
        switch (view.getId()){
            case R.id.titlebar_tv_left:
                finish();
                break;
        }
    }

}
