/*
 * Loads a brand list from the shop service, tags each entry with a pinyin initial, sorts it and
 * shows it with a letter side bar for jumping. The screen is also a sticky EventBus subscriber
 * from onCreate to onDestroy, and a type 17 event sets tag from its payload. The success callback
 * of the request stores the list in mDataMajor and calls initList, which depends on that data for
 * tagging, sorting and building the adapter. Tapping a row fills mDataDetail with the brand id and
 * an id of -1, then opens CategoryGoodsTwoAty with it.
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

public class ShopHotTypeAty extends BaseAct {

    @ViewInject(R.id.filter_lv)
    private ListView mLv;

    @ViewInject(R.id.filter_tv_dialog)
    private TextView _dialogTv;

    @ViewInject(R.id.filter_sidrbar)
    private SiderBar mSider;

    @ViewInject(R.id.drawer_layout)
    private DrawerLayout mDrawerLayout;

    @ViewInject(R.id.more_list_car)
    private MLNoScrollListView mListCar;

    private HotTypeCategroyAdapter mSmall;

    HotTypeSortAdapter mSortAdapter;

    private CharacterParser characterParser;
    private HotTypePinyinComparator pinyinComparator;

    private List<ShopHotTypeData> mDataMajor;

    private List<ShopHotTypeData> mDataSmall;

    private CategoryData mDataDetail = new CategoryData();

    private BigAndSmallTypeData twoData = new BigAndSmallTypeData();

    private String tag = "hot";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_hot_type_aty);
        ViewUtils.inject(this);
        // tag is reset before registering, so a sticky type 17 event delivered during
        // registerSticky can still overwrite it.
        tag = "hot";
        // registerSticky delivers any sticky events already held by the bus straight to onEvent,
        // as well as later posts.
        EventBus.getDefault().registerSticky(this);//注册，主界面跳过来的，需要特别注意
        requestFilter();//大品牌
    }

    /**
     * EventBus calls this for every MLEventBusModel; types other than 17 are ignored. The payload
     * must not be null, because toString is called on it.
     */
    public void onEvent(MLEventBusModel stickyEvent) {
        if (stickyEvent.type == 17) {
            tag = stickyEvent.obj.toString();
        }
    }

    private void requestFilter() {
        Map<String, String> map = new HashMap<>();
        // Empty parameter map; setResList(true) makes the callback receive a List of
        // ShopHotTypeData.
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.SHOPBRANDLIST, map, ShopHotTypeData.class, ShopService.getInstance());
        message.setResList(true);
        loadData(this, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType requestType, Object data) {
                mDataMajor = (List<ShopHotTypeData>) data;
                initList();
            }
        });
    }

    /**
     * Sends the brand request with categoryId and isBigFlag = 0, then replaces mDataMajor and
     * rebuilds the whole list through initList.
     */
    private void requestSmallType(String categoryId) {
        Map<String, String> map = new HashMap<>();
        map.put("categoryId", "" + categoryId);
        int isBigFlag = 0;
        map.put("isBigFlag", "" + isBigFlag);
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.SHOPBRANDLIST, map, ShopHotTypeData.class, ShopService.getInstance());
        message.setResList(true);
        loadData(this, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType requestType, Object data) {
                mDataMajor = (List<ShopHotTypeData>) data;
                initList();
            }
        });
    }

    private void initList() {
        //实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new HotTypePinyinComparator();
        // filledData must run first so every entry has sortLetters before sorting and before the
        // adapter is built.
        filledData();
        // 根据a-z进行排序源数据
        Collections.sort(mDataMajor, pinyinComparator);
        mSortAdapter = new HotTypeSortAdapter(this, mDataMajor);
        mLv.setAdapter(mSortAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row comes from the adapter, so the position refers to the sorted order.
                ShopHotTypeData data = (ShopHotTypeData) parent.getAdapter().getItem(position);

                twoData.setBigType(data);

                // The same mDataDetail is reused and overwritten on each tap; id is set to -1 and
                // brandId carries the chosen brand.
                mDataDetail.id = -1;
                mDataDetail.brandId = data.id;

                startAct(getAty(), CategoryGoodsTwoAty.class, mDataDetail);
            }
        });
        mSider.setTextView(_dialogTv);
        mSider.setOnTouchingLetterChangedListener(new SiderBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Jumps to the first row whose section matches the touched letter; -1 means there
                // is no such row, so the list does not move.
                int position = mSortAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mLv.setSelection(position);
                }
            }
        });
    }

    /**
     * 为ListView填充数据
     *
     * @return
     */
    private List<ShopHotTypeData> filledData() {
        for (ShopHotTypeData sortModel : mDataMajor) {
            //汉字转换成拼音
            String pinyin = characterParser.getSelling(sortModel.name);
            // The pinyin must not be empty, or substring(0, 1) throws; for example, "shanghai"
            // gives "S".
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.sortLetters = sortString.toUpperCase();
            } else {
                // A non-letter first character, such as a digit, is grouped under "#".
                sortModel.sortLetters = "#";
            }
        }
        return mDataMajor;
    }

    @OnClick({R.id.hot_type_ib_left})
    private void allOnClick(View v) {
        switch (v.getId()) {
            case R.id.hot_type_ib_left:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with registerSticky in onCreate, so a destroyed screen stops
        // receiving events; sticky events stay in the bus.
        EventBus.getDefault().unregister(this);
    }
}
