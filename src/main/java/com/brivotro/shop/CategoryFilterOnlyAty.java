/*
 * Two-level category picker. A radio group sets the parts-group flag, and each change requests the
 * top categories again. Tapping a top category records it in mTwoCategory, requests its
 * subcategories by id and toggles the right drawer that lists them. Tapping a subcategory records
 * it too and posts mTwoCategory as sticky event 13. The screen then either opens the goods screen
 * or finishes, depending on tag. tag starts as "more" and can be replaced by an event of type 16
 * delivered through the EventBus registration made in onCreate and removed in onDestroy.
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

/**
 *更多分类界面
 */
public class CategoryFilterOnlyAty extends BaseAct {
    /**
     * Sent as the flag parameter. It starts as "wearingParts" and is set again each time the radio
     * group changes.
     */
    private String flag = "wearingParts";
    @ViewInject(R.id.more_rg_toplist)
    private RadioGroup mMoreRg;
    @ViewInject(R.id.more_lv_list)
    private MLNoScrollListView mMoreLv;
    private ShopCategoryMoreAdatpter mMoreAdapter;
    @ViewInject(R.id.more_list_car)
    private MLNoScrollListView mListCar;
    private SmallCategroyAdapter mSmall;
    @ViewInject(R.id.drawer_layout)
    private DrawerLayout mDrawerLayout;
    @ViewInject(R.id.more_right_drawer_layout)
    private RelativeLayout mRightLayout;
    /**
     * Holds the chosen top category and subcategory together. The one instance is updated and
     * posted on every subcategory tap.
     */
    private BigAndSmallData mTwoCategory = new BigAndSmallData();
    /**
     * Replaced in onCreate by the object passed in the intent.
     */
    private CategoryData mDataDetail = new CategoryData();
    /**
     * Chooses what a subcategory tap does next: "more" opens the goods screen, and any other value
     * just finishes.
     */
    private String tag = "more";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_category_more);
        ViewUtils.inject(this);
        // registerSticky delivers sticky events already posted, so a pending type 16 event can set
        // tag before the user taps anything.
        EventBus.getDefault().registerSticky(this);
        // initView runs after this, so the click handlers change the intent's object rather than
        // the default one.
        mDataDetail = (CategoryData) getIntentData();
        initView();
    }

    /**
     * EventBus calls this for each MLEventBusModel posted. Only type 16 is handled, and every
     * other type is ignored.
     */
    public void onEvent(MLEventBusModel event) {
        switch (event.type) {
            case 16:
                // tag takes the string form of the payload, and only the exact text "more" keeps
                // the goods-screen route.
                tag = event.obj.toString();
                break;
        }
    }

    private void initView(){
        mMoreRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // A checked id other than these two changes nothing.
                switch (i){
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
        // First load with the initial flag. Its callback uses mMoreAdapter, which is assigned on
        // the next line.
        requestMoreCategory();
        mMoreAdapter = new ShopCategoryMoreAdatpter(getBaseContext(), R.layout.shop_category_more_item);
        mMoreLv.setAdapter(mMoreAdapter);
        mMoreLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CategoryMoreData categoryMoreData = (CategoryMoreData) parent.getAdapter().getItem(position);
                // The top category is stored before its subcategories load, so a later subcategory
                // tap is paired with it.
                mTwoCategory.setBigData(categoryMoreData);
                requestMoreSmallCategory(categoryMoreData.id);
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
                ShopSmallCategoryData categoryGoodData = (ShopSmallCategoryData) parent.getAdapter().getItem(position);
                mTwoCategory.setSmallData(categoryGoodData);
                // Posted in both branches, before the screen navigates or finishes.
                EventBus.getDefault().postSticky(new MLEventBusModel(13, mTwoCategory));
                if (tag.equals("more")) {
                    // The same mDataDetail is changed and passed on each time. This screen stays
                    // open in this branch, so a later pick overwrites the earlier pick's fields.
                    mDataDetail.id = -3;
                    mDataDetail.typeId = categoryGoodData.id;
                    startAct(getAty(), CategoryGoodsAty.class, mDataDetail);
                } else {
                    finish();
                }

            }
        });
    }

    //按 flag 获取分类数据
    private void requestMoreCategory(){
        Map<String, String> map = new HashMap<String, String>();
        map.put("flag", flag);
        MLHttpRequestMessage message = new MLHttpRequestMessage(
                MLHttpType.RequestType.SHOPCATEGORYMORE, map, CategoryMoreData.class,
                ShopService.getInstance());
        message.setResList(true);
        // Each flag change sends a new request, and its result replaces the whole top-level list.
        loadData(getBaseContext(), null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType requestType, Object obj) {
                List<CategoryMoreData> datas = (List<CategoryMoreData>) obj;
                mMoreAdapter.setData(datas);
            }
        });
    }

    private void requestMoreSmallCategory(int superId){
        Map<String, String> map = new HashMap<String, String>();
        // Subcategories of the tapped top category: id 5 sends superId=5.
        map.put("superId", superId + "");
        MLHttpRequestMessage message = new MLHttpRequestMessage(
                MLHttpType.RequestType.SHOPMORESMALLCATEGORY, map, ShopSmallCategoryData.class,
                ShopService.getInstance());
        message.setResList(true);
        loadData(getBaseContext(), null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType requestType, Object obj) {
                List<ShopSmallCategoryData> datas = (List<ShopSmallCategoryData>) obj;
                mSmall.setData(datas);
            }
        });
    }

    /**
     * The title-bar back button closes the screen without posting a choice.
     */
    @OnClick(R.id.more_titlebar_tv_left)
    private void allOnClick(View view){
        switch (view.getId()){
            case R.id.more_titlebar_tv_left:
                finish();
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the registration made in onCreate, so this screen gets no more events after it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
