/*
 * Lists top categories for one of two groups chosen by a radio group, and loads the subcategories
 * of a tapped category into a right-hand drawer. Tapping a subcategory opens CategoryGoodsAty with
 * the intent's CategoryData, its id set to -3 and its typeId set to the subcategory id.
 * mTwoCategory records the big category and then the small one as they are tapped. The activity
 * also registers for sticky EventBus events, and type 16 events overwrite tag.
 */
package com.brivotro.shop;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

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
import com.brivotro.adapter.ShopCategoryMoreAdatpter;
import com.brivotro.adapter.SmallCategroyAdapter;
import com.brivotro.model.BigAndSmallData;
import com.brivotro.model.CategoryData;
import com.brivotro.model.CategoryMoreData;
import com.brivotro.model.ShopSmallCategoryData;
import com.brivotro.services.ShopService;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryMoreAty extends BaseAct {
    @ViewInject(R.id.more_rg_toplist)
    private RadioGroup mMoreRg;
    @ViewInject(R.id.more_lv_list)
    private MLNoScrollListView mMoreLv;
    @ViewInject(R.id.drawer_layout)
    private DrawerLayout mDrawerLayout;
    @ViewInject(R.id.more_right_drawer_layout)
    private RelativeLayout mRightLayout;
    @ViewInject(R.id.more_list_car)
    private MLNoScrollListView mListCar;

    private ShopCategoryMoreAdatpter mMoreAdapter;
    /**
     * Group name sent as "flag". It defaults to wearingParts, so the load started from initView
     * uses that group until the radio group changes it.
     */
    private String flag = "wearingParts";
    private SmallCategroyAdapter mSmall;
    /**
     * Gets the tapped top category first and the tapped subcategory second.
     */
    private BigAndSmallData mTwoCategory = new BigAndSmallData();
    private CategoryData mDataDetail = new CategoryData();

    /**
     * Defaults to "more"; type 16 events replace it.
     */
    private String tag = "more";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_category_more);
        ViewUtils.inject(this);
        // registerSticky also delivers the latest sticky MLEventBusModel at once, so a type 16
        // event posted before this screen opened still reaches onEvent.
        EventBus.getDefault().registerSticky(this);
        mDataDetail = (CategoryData) getIntentData();
        initView();
    }

    public void onEvent(MLEventBusModel event) {
        // Events of any other type are ignored.
        if (event.type == 16) {
            tag = event.obj.toString();

        }
    }

    private void initView() {
        // Each radio choice changes the group and reloads the top list, replacing the rows on
        // screen.
        mMoreRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.more_rb_keep:
                        flag = "wearingParts";
                        requestMoreCategory();
                        break;
                    case R.id.more_rb_full:
                        flag = "fullCarParts";
                        requestMoreCategory();
                        break;
                }
            }
        });
        // The first load is requested before mMoreAdapter exists on the next line, and its
        // callback writes into that adapter.
        requestMoreCategory();
        mMoreAdapter = new ShopCategoryMoreAdatpter(getBaseContext(), R.layout.shop_category_more_item);
        mMoreLv.setAdapter(mMoreAdapter);
        mMoreLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The subcategory request and the drawer toggle run on the same tap. If the drawer
                // is already open, this tap closes it while the new subcategories load.
                CategoryMoreData superId = (CategoryMoreData) parent.getAdapter().getItem(position);
                mTwoCategory.setBigData(superId);
                requestMoreSmallCategory(superId.id);
                if (mDrawerLayout.isDrawerOpen(mRightLayout)) {
                    mDrawerLayout.closeDrawer(mRightLayout);
                } else {
                    mDrawerLayout.openDrawer(mRightLayout);
                }
            }
        });

        mSmall = new SmallCategroyAdapter(getBaseContext(), R.layout.shop_more_item);
        mListCar.setAdapter(mSmall);
        mListCar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShopSmallCategoryData smallData = (ShopSmallCategoryData) parent.getAdapter().getItem(position);
                mTwoCategory.setSmallData(smallData);
                // -3 marks the CategoryData sent to CategoryGoodsAty, which then carries the
                // subcategory id as typeId.
                mDataDetail.id = -3;
                mDataDetail.typeId = smallData.id;
                startAct(getAty(), CategoryGoodsAty.class, mDataDetail);

            }
        });
    }

    /**
     * Sends one value, the current group, and replaces the whole top list on success.
     */
    private void requestMoreCategory() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("flag", flag);
        MLHttpRequestMessage message = new MLHttpRequestMessage(
                MLHttpType.RequestType.SHOPCATEGORYMORE, map, CategoryMoreData.class, ShopService.getInstance());
        message.setResList(true);
        loadData(getBaseContext(), null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType type, Object obj) {
                List<CategoryMoreData> datas = (List<CategoryMoreData>) obj;
                mMoreAdapter.setData(datas);
            }
        });
    }

    /**
     * Sends the tapped top category's id as superId and replaces the drawer list on success.
     */
    private void requestMoreSmallCategory(int id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("superId", id + "");
        MLHttpRequestMessage message = new MLHttpRequestMessage(
                MLHttpType.RequestType.SHOPMORESMALLCATEGORY, map, ShopSmallCategoryData.class, ShopService.getInstance());
        message.setResList(true);
        loadData(getBaseContext(), null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType type, Object obj) {
                List<ShopSmallCategoryData> datas = (List<ShopSmallCategoryData>) obj;
                mSmall.setData(datas);
            }
        });
    }

    @OnClick({R.id.more_titlebar_tv_left})
    private void allOnClick(View v) {
        switch (v.getId()) {
            case R.id.more_titlebar_tv_left:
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
