/*
 * Lets the user pick a car model in two steps. On create it fetches the top-level model list. It
 * gives each entry an uppercase pinyin initial, or "#", sorts the list and shows it in a list with
 * a letter side bar for jumping. Tapping a model stores it, requests that model's child models by
 * id and toggles the right drawer that lists them. Tapping a child packs both choices into a
 * FilterToData, opens the year screen with it and closes this screen. initList runs only from the
 * first request's success callback, because it reads mDataMajor.
 */
package com.brivotro.shop;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bc.base.BaseAct;
import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.http.MLHttpType;
import cn.ml.base.widget.sample.MLNoScrollListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brivotro.R;
import com.brivotro.adapter.ShopFilterAdapter;
import com.brivotro.adapter.ShopSortAdapter;
import com.brivotro.model.CarFilterData;
import com.brivotro.model.FilterToData;
import com.brivotro.model.ShopFilterCarData;
import com.brivotro.services.ShopService;
import com.brivotro.widget.CharacterParser;
import com.brivotro.widget.ShopPinyinComparator;
import com.brivotro.widget.SiderBar;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择适用车型界面
 */
public class CategoryFilterByCarAty extends BaseAct {
    /**
     * Top-level model list from the server. It is null until the filter request succeeds, then
     * gets its initials and is sorted in place, and the same list backs mSortAdapter.
     */
    private List<CarFilterData> mDataMajor;
    @ViewInject(R.id.filter_lv)
    private ListView mLv;
    @ViewInject(R.id.filter_sidrbar)
    private SiderBar mSider;
    @ViewInject(R.id.filter_tv_dialog)
    private TextView _dialogTv;
    private CharacterParser characterParser;
    private ShopPinyinComparator pinyinComparator;
    ShopSortAdapter mSortAdapter;
    @ViewInject(R.id.shop_filter_list_car)
    private MLNoScrollListView mListCar;
    @ViewInject(R.id.drawer_layout)
    private DrawerLayout mDrawerLayout;
    @ViewInject(R.id.right_drawer_layout)
    private RelativeLayout mRightLayout;
    /**
     * Adapter for the child-model list in the drawer. It is created in initList and refilled by
     * each response to requestChildModelList.
     */
    private ShopFilterAdapter mFiterAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_filter);
        ViewUtils.inject(this);
        // Everything else on this screen is built in this request's success callback, not here.
        requestFilter();
    }

    //请求筛选条件数据
    private void requestFilter(){
        // The map stays empty, so the whole top-level list is requested with no parameters.
        Map<String, String> map = new HashMap<String, String>();
        MLHttpRequestMessage message = new MLHttpRequestMessage(
                MLHttpType.RequestType.SHOPFILTER, map, CarFilterData.class,
                ShopService.getInstance());
        // Marked as a list response; the callback below casts the result to a List of
        // CarFilterData.
        message.setResList(true);
        loadData(this, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType requestType, Object obj) {
                mDataMajor = (List<CarFilterData>) obj;
                // The list is built only now, because initList sorts and binds mDataMajor, which
                // was null until this point.
                initList();
            }
        });
    }

    //获取二级车型数据
    private void requestChildModelList(int modelId){
        Map<String, String> map = new HashMap<String, String>();
        // The id is sent as text, so a model with id 12 sends modelId=12.
        map.put("modelId", "" + modelId);
        MLHttpRequestMessage message = new MLHttpRequestMessage(
                MLHttpType.RequestType.SHOPFILTERCARTYPE, map, ShopFilterCarData.class,
                ShopService.getInstance());
        message.setResList(true);
        loadData(this, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType requestType, Object obj) {
                List<ShopFilterCarData> mData = (List<ShopFilterCarData>) obj;
                // Replaces the drawer contents with the children of the model that was tapped.
                mFiterAdapter.setData(mData);
            }
        });
    }


    private void initList() {
        // A one-element array lets the two click listeners share the selected model, since
        // captured locals must be final. The left list's listener writes it and the drawer list's
        // listener reads it.
        final CarFilterData[] modelId = new CarFilterData[1];
        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new ShopPinyinComparator();
        // Initials are set before the sort and before the adapter is built from the same list.
        filledData();
        // 根据a-z进行排序源数据
        Collections.sort(mDataMajor, pinyinComparator);
        mSortAdapter = new ShopSortAdapter(this, mDataMajor);
        mLv.setAdapter(mSortAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                modelId[0] = (CarFilterData) parent.getAdapter().getItem(position);
                requestChildModelList(modelId[0].id);
                // The tap toggles the drawer, so a tap while it is open closes it even though the
                // child request has already been sent.
                if (mDrawerLayout.isDrawerOpen(mRightLayout)) {
                    mDrawerLayout.closeDrawer(mRightLayout);
                } else {
                    mDrawerLayout.openDrawer(mRightLayout);
                }
            }
        });

        // requestChildModelList is only reached by tapping mLv, whose listener is set just above,
        // so this adapter exists before any child response uses it.
        mFiterAdapter = new ShopFilterAdapter(getBaseContext(), R.layout.shop_filter_item);
        mListCar.setAdapter(mFiterAdapter);
        mListCar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               ShopFilterCarData superId = (ShopFilterCarData) parent.getAdapter().getItem(position);
                FilterToData toData = new FilterToData();
                // The top-level model last tapped in the left list.
                toData. setModelId(modelId[0]);
                toData.setSuperId(superId);
                startAct(getAty(), CategoryFilterByYearAty.class, toData);
                // Finishing here takes this screen off the back stack, so leaving the year screen
                // does not return to it.
                finish();
            }
        });

        // 设置右侧触摸监听
        mSider.setTextView(_dialogTv);
        // Touching a letter on the side bar scrolls the list to the first entry with that initial.
        mSider.setOnTouchingLetterChangedListener(new SiderBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = mSortAdapter.getPositionForSection(s.charAt(0));
                // -1 means no entry has that initial, so the list stays where it is.
                if (position != -1) {
                    mLv.setSelection(position);
                }

            }
        });

    }

    /**
     * Works in place on mDataMajor and returns the same list. A name whose pinyin starts with "b"
     * gets "B". A first character that is not A–Z after uppercasing gets "#". Each name must give
     * a non-empty pinyin string, because substring(0, 1) needs one character.
     */
    private List<CarFilterData> filledData() {
        for (CarFilterData sortModel : mDataMajor) {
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
     * The title-bar back button closes the screen without making a choice.
     */
    @OnClick(R.id.titlebar_tv_left)
    public void backOnlick(View view){
        finish();
    }
}
