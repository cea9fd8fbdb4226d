/*
 * Loads a brand list from the shop service, gives each entry an upper-case initial taken from its
 * pinyin, sorts the list and shows it with a letter side bar for jumping. onCreate injects the
 * views and then starts the request. The success callback stores the list in mDataMajor and calls
 * initList, which has to wait for the data because filledData and the sort both read that list.
 * Tapping a row puts the brand into twoData as its big type, posts twoData as a sticky EventBus
 * event of type 14 and closes the screen, so the choice reaches whoever reads that sticky event.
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

public class HotTypeOnllyFilterAty extends BaseAct {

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

    /**
     * One holder shared by every tap; each selection overwrites its big type before posting, so
     * the same instance is posted each time.
     */
    private BigAndSmallTypeData twoData = new BigAndSmallTypeData();

    private String tag = "hot";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_hot_type_aty);
        // Injection must happen before requestFilter so mLv, mSider and _dialogTv are set by the
        // time initList runs in the callback.
        ViewUtils.inject(this);
        requestFilter();//大品牌
    }

    private void requestFilter() {
        Map<String, String> map = new HashMap<>();
        // The parameter map is empty; setResList(true) asks for the response as a list of
        // ShopHotTypeData, which is what the callback casts it to.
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
     * Sends the same brand request with categoryId and isBigFlag fixed at 0; the result replaces
     * mDataMajor and rebuilds the list through initList. A null categoryId is sent as the text
     * "null" because of the string concatenation.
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
        // filledData sets sortLetters on every entry before the sort and before the adapter is
        // built.
        filledData();
        // 根据a-z进行排序源数据
        Collections.sort(mDataMajor, pinyinComparator);
        // Each call creates a new adapter, so a second load replaces the list contents rather than
        // merging them.
        mSortAdapter = new HotTypeSortAdapter(this, mDataMajor);
        mLv.setAdapter(mSortAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter, so the position refers to the sorted order the
                // user sees.
                ShopHotTypeData data = (ShopHotTypeData) parent.getAdapter().getItem(position);

                twoData.setBigType(data);

                EventBus.getDefault().postSticky(new MLEventBusModel(14, twoData));
                finish();
            }
        });
        mSider.setTextView(_dialogTv);
        mSider.setOnTouchingLetterChangedListener(new SiderBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched letter is used; -1 means no row starts
                // with that initial, and then the list stays where it is.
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
            // The pinyin must not be empty, because substring(0, 1) throws on an empty string. For
            // example, pinyin "beijing" gives "B".
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.sortLetters = sortString.toUpperCase();
            } else {
                // Any first character outside A–Z, such as "3", gets the catch-all letter "#".
                sortModel.sortLetters = "#";
            }
        }
        // The list is changed in place and returned; initList does not use the return value.
        return mDataMajor;
    }

    @OnClick({R.id.hot_type_ib_left})
    private void allOnClick(View v) {
        switch (v.getId()) {
            // Back only closes the screen and posts no event, so subscribers get no new selection.
            case R.id.hot_type_ib_left:
                finish();
                break;
        }
    }
}
