/*
 * Builds the business category screen from one BUSINRSS_FILTER request through ShopService: a grid
 * of hot categories shown as the list header, and below it every category sorted by the first
 * letter of its pinyin. A side letter bar jumps the list to the first category with the touched
 * letter. A tap on a grid cell or list row opens BusinessFilterAty with that entry's id, and the
 * search button opens BusinessFilterTwoAty with the typed text. The inflated view is kept and
 * handed back on later onCreateView calls, so the request runs only on the first creation.
 */
package com.brivotro.business;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.bc.base.BaseFrag;
import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.http.MLHttpType;
import cn.ml.base.widget.sample.MLScrollGridView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brivotro.R;
import com.brivotro.adapter.BusinessSortAdapter;
import com.brivotro.adapter.CarHotAdapter;
import com.brivotro.model.BusinessMajorData;
import com.brivotro.model.HotMajorListData;
import com.brivotro.model.MajorListData;
import com.brivotro.services.ShopService;
import com.brivotro.widget.CharacterParser;
import com.brivotro.widget.PinyinComparator;
import com.brivotro.widget.SiderBar;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessMainFrag extends BaseFrag {
    @ViewInject(R.id.business_serach_et)
    private EditText mSearch;
    @ViewInject(R.id.filter_tv_dialog)
    private TextView _dialogTv;
    @ViewInject(R.id.filter_sidrbar)
    private SiderBar mSider;
    @ViewInject(R.id.filter_lv)
    private ListView mLv;
    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;


    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;

    private BusinessMajorData mDataMajor;
    /**
     * Built in initList from the sorted majorList; also answers the side bar's letter lookups.
     */
    BusinessSortAdapter mSortAdapter;
    private MLScrollGridView mHotCar;
    private CarHotAdapter mAdapterHot;
    /**
     * Created once in initView and reused, so the loaded data survives the fragment's view being
     * destroyed and rebuilt.
     */
    private View view;//存放渲染布局的view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A view can have only one parent, so a reused view is detached from its old container
        // before it is returned.
        if (view == null) {
            initView(inflater);
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    private void initView(LayoutInflater inflater) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        view = inflater.inflate(R.layout.business_filter, null);
        ViewUtils.inject(this, view);
        requestFilter();
    }
    private void requestFilter() {
        // The request sends no parameters.
        Map<String, String> map = new HashMap<>();
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType
                .RequestType.BUSINRSS_FILTER, map, BusinessMajorData.class, ShopService.getInstance());
        loadData(getActivity(), message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType type, Object obj) {
                // initList and initGrid both read mDataMajor, so it must be stored before they
                // run.
                mDataMajor = (BusinessMajorData) obj;
                initList();
            }
        });
    }
    private void initGrid() {
        mAdapterHot = new CarHotAdapter(getActivity(), R.layout.item_car_grid);
        View mViewGrid = LayoutInflater.from(getActivity()).inflate(R.layout.car_grid,null);
        // Not selectable: a tap on the header outside the grid's cells is no list item.
        mLv.addHeaderView(mViewGrid, null, false);
        // The grid lives inside the header layout, so it is found there rather than in the
        // fragment's view.
        mHotCar = (MLScrollGridView) mViewGrid.findViewById(R.id.car_grid);
        mAdapterHot.setData(mDataMajor.hotMajorList);
        mHotCar.setAdapter(mAdapterHot);
        mHotCar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HotMajorListData toData = (HotMajorListData) parent.getAdapter().getItem(position);
                // The hot entry's id is what BusinessFilterAty sends as typeId.
                startAct(getFragment(), BusinessFilterAty.class, toData.id);
            }
        });
    }
    private void initList() {
        // filledData runs first so every entry carries its sortLetters by the time the list is
        // sorted and handed to the adapter.
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        // 根据a-z进行排序源数据
        filledData();//给数据加上字符下标
        Collections.sort(mDataMajor.majorList, pinyinComparator);
        mSortAdapter = new BusinessSortAdapter(getActivity(), mDataMajor.majorList);
        // The header is added before setAdapter because older Android versions refuse
        // addHeaderView on a ListView that already has an adapter.
        initGrid();
        mLv.setAdapter(mSortAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // parent.getAdapter() here is the header-wrapping adapter, so position counts the
                // grid header and getItem returns the matching category.
                MajorListData toData = (MajorListData) parent.getAdapter().getItem(position);
                startAct(getFragment(), BusinessFilterAty.class, toData.id);
            }
        });

        // The side bar shows the currently touched letter in this text view.
        mSider.setTextView(_dialogTv);

        //设置右侧触摸监听
        mSider.setOnTouchingLetterChangedListener(new SiderBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = mSortAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    // getPositionForSection gives an index within the sort adapter, or -1 when no
                    // category has that letter; adding the header count turns it into a list
                    // position. Example: first "C" entry at index 4 with one header selects row 5.
                    mLv.setSelection(position + mLv.getHeaderViewsCount());
                }

            }
        });


    }
    @OnClick(R.id.business_btn_search)
    private void searchBtn(View view){
        // The text is passed as typed; an empty box passes "".
        String search = mSearch.getText().toString();
        startAct(getFragment(), BusinessFilterTwoAty.class, search);

    }

    private List<MajorListData> filledData() {
        for (MajorListData theCity : mDataMajor.majorList) {
            //汉字转换成拼音
            String pinyin = characterParser.getSelling(theCity.name);
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母,中文转化后大写是否以A-Z开头
            if (sortString.matches("[A-Z]")) {
                theCity.sortLetters = sortString.toUpperCase();
            } else {
                theCity.sortLetters = "#";
            }
        }
        return mDataMajor.majorList;
    }
}
