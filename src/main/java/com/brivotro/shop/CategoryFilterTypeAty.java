/*
 * Brand picker. It reads a category id string from the intent and requests that category's brand
 * list with isBigFlag set to 0. It shows the result sorted by pinyin initial, in a list with a
 * letter side bar for jumping. Tapping a brand stores it as the big type in twoData, posts twoData
 * as sticky EventBus event 14 and finishes. initList runs only from the request callback, because
 * it sorts and binds mDataMajor, which is null until then.
 */
package com.brivotro.shop;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.brivotro.adapter.HotTypeCategroyAdapter;
import com.brivotro.adapter.HotTypeSortAdapter;
import com.brivotro.model.BigAndSmallTypeData;
import com.brivotro.model.CategoryData;
import com.brivotro.model.ShopHotTypeData;
import com.brivotro.services.ShopService;
import com.brivotro.widget.CharacterParser;
import com.brivotro.widget.HotTypePinyinComparator;
import com.brivotro.widget.SiderBar;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 品牌细分界面
 */
public class CategoryFilterTypeAty extends BaseAct {

    /**
     * Brand list from the server. It is assigned in the success callback, then gets its initials
     * and is sorted in place, and the same list backs mSortAdapter.
     */
    private List<ShopHotTypeData> mDataMajor;
    private List<ShopHotTypeData> mDataSmall;
    @ViewInject(R.id.filter_lv)
    private ListView mLv;
    @ViewInject(R.id.filter_sidrbar)
    private SiderBar mSider;
    @ViewInject(R.id.filter_tv_dialog)
    private TextView _dialogTv;
    private CharacterParser characterParser;
    private HotTypePinyinComparator pinyinComparator;
    HotTypeSortAdapter mSortAdapter;
    private HotTypeCategroyAdapter mSmall;
    @ViewInject(R.id.more_list_car)
    private MLNoScrollListView mListCar;
    /**
     * Category id read from the intent and sent unchanged as categoryId.
     */
    private String fromData;
    @ViewInject(R.id.drawer_layout)
    private DrawerLayout mDrawerLayout;
    private CategoryData mDataDetail = new CategoryData();
    /**
     * Reused holder. This screen sets only its big type before posting it.
     */
    private BigAndSmallTypeData twoData = new BigAndSmallTypeData();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_hot_type_aty);
        ViewUtils.inject(this);
        fromData = (String) getIntentData();
        // The list, side bar and click handling are all built in this request's success callback.
        requestSmallType(fromData);
    }

    //请求所有品牌数据
    private void requestFilter(){
        Map<String, String> map = new HashMap<String, String>();
        MLHttpRequestMessage message = new MLHttpRequestMessage(
                MLHttpType.RequestType.SHOPBRANDLIST, map, ShopHotTypeData.class,
                ShopService.getInstance());
        message.setResList(true);
        loadData(this, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType requestType, Object obj) {
                mDataMajor = (List<ShopHotTypeData>) obj;
                initList();
            }
        });
    }

    private void requestSmallType(String categoryId){
        Map<String, String> map = new HashMap<String, String>();
        // If the intent carried no string, the concatenation sends the text "null" as categoryId.
        map.put("categoryId",categoryId + "");
        map.put("isBigFlag",0 + "");
        MLHttpRequestMessage message = new MLHttpRequestMessage(
                MLHttpType.RequestType.SHOPBRANDLIST, map, ShopHotTypeData.class,
                ShopService.getInstance());
        message.setResList(true);
        loadData(this, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType requestType, Object obj) {
                mDataMajor = (List<ShopHotTypeData>) obj;
                // initList builds new adapters and listeners on every call, using the list just
                // received.
                initList();
            }
        });
    }

    private void initList() {
        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new HotTypePinyinComparator();
        // Initials are set before the sort and before the adapter is built from the same list.
        filledData();
        // 根据a-z进行排序源数据
        Collections.sort(mDataMajor, pinyinComparator);
        mSortAdapter = new HotTypeSortAdapter(this, mDataMajor);
        mLv.setAdapter(mSortAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShopHotTypeData hotData = (ShopHotTypeData) parent.getAdapter().getItem(position);
                twoData.setBigType(hotData);
                // Sticky post with type 14, so a screen that registers afterwards still gets the
                // last chosen brand.
                EventBus.getDefault().postSticky(new MLEventBusModel(14, twoData));
                finish();
            }
        });

        // 设置右侧触摸监听
        mSider.setTextView(_dialogTv);
        mSider.setOnTouchingLetterChangedListener(new SiderBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = mSortAdapter.getPositionForSection(s.charAt(0));
                // -1 means no brand has that initial, so the list does not move.
                if (position != -1) {
                    mLv.setSelection(position);
                }

            }
        });

    }

    /**
     * Works in place and returns the same list. A brand whose pinyin starts with "a" gets "A". One
     * whose first character is not A–Z after uppercasing gets "#". Each name needs a non-empty
     * pinyin string for substring(0, 1).
     */
    private List<ShopHotTypeData> filledData() {
        for (ShopHotTypeData sortModel : mDataMajor) {
            // 汉字转换成拼音
            String pinyin = characterParser.getSelling(sortModel.name);
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.sortLetters = sortString.toUpperCase();
            } else {
                sortModel.sortLetters = "#";
            }
        }
        return mDataMajor;
    }




    /**
     * The back button closes the screen without posting a brand.
     */
    @OnClick(R.id.hot_type_ib_left)
    private void allOnClick(View view){
        switch (view.getId()){
            case R.id.hot_type_ib_left:
                finish();
                break;

        }
    }
}
