/*
 * Shows one business's goods as a paged list, and loading starts from sticky events. An event of
 * type 9 supplies the company id, and an event of type 16 supplies model, type and brand ids; both
 * then call requestAllGoods, which sends every current filter and sort field together with
 * nowPage. A page 1 result replaces the adapter data and a later page is appended, and a footer
 * view raises nowPage to fetch the next page. The sort buttons set nowPage back to 1 before
 * requesting again, so their results replace the list.
 */
package com.brivotro.business;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.bc.base.BaseFrag;
import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.http.MLHttpType;
import cn.ml.base.model.MLEventBusModel;
import cn.ml.base.widget.sample.MLNoScrollListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brivotro.R;
import com.brivotro.adapter.BusinessSuperAdapter;
import com.brivotro.model.BusinessDetailData;
import com.brivotro.model.CategoryGoodsDetailData;
import com.brivotro.model.GroomGoodsData;
import com.brivotro.services.BusinessService;
import com.brivotro.shop.FilterDetailTwoAty;
import com.brivotro.shop.GoodsDetailAty;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商家详情-全部商品
 */
public class BusinessAllGoodsFrg extends BaseFrag {


    @ViewInject(R.id.business_all_goods)
    private MLNoScrollListView mMainLv;

    @ViewInject(R.id.choose_tv_all)
    private TextView mAll;
    @ViewInject(R.id.choose_tv_money)
    private TextView mMoney;
    @ViewInject(R.id.choose_tv_filter)
    private TextView mFilter;

    /**
     * Stays 0 until a type 9 event arrives, so requests made before then send companyId 0.
     */
    private int companyId;
    /**
     * Page numbers start at 1. Page 1 is the only value that makes the success callback replace
     * data instead of appending it.
     */
    private int nowPage = 1;
    private int pageSize = 20;
    private int isAdvantages = 0;
    private int typeSizeFlag = 1;
    private int priceOrder = 0;
    private int salesOrder = 0;
    /**
     * Holds the direction of the next price tap: 0 means the next tap sets priceOrder to 1, and 1
     * means it sets priceOrder to -1.
     */
    private int flag = 0;
    private int modelId;
    private int typeId;
    private int brandId;

    private View view;
    private BusinessSuperAdapter mAdapterGroom;
    /**
     * The last filter string received, kept in its raw comma form.
     */
    private String mResult = "";
    private int tag = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached for the fragment's life, so registration and injection
        // happen only on the first call. On later calls the cached view is detached from its old
        // parent, because a View may have only one parent and returning an attached one would fail
        // when it is added again.
        if (view == null) {
            EventBus.getDefault().registerSticky(this);
            initView(inflater);
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }


    /**
     * Type 9 carries the business detail, whose id becomes companyId. Type 16 carries
     * FilterDetailTwoAty's "modelId,typeId,brandId" string (or its "filter" tag, which has no
     * comma and is skipped). A part equal to "-100" leaves that field unchanged. For example,
     * "3,-100,7" sets modelId 3 and brandId 7 and keeps typeId. The result starts at page 1.
     */
    public void onEvent(MLEventBusModel model) {

        if (model.type == 9) {
            companyId = ((BusinessDetailData) model.obj[0]).id;
            requestAllGoods();
        }

        if (model.type == 16 && model.obj[0].toString().contains(",")){
            // Resetting nowPage here makes the new filtered result replace the list rather than
            // append to a page from the old filter.
            nowPage = 1;
            mResult = (String)model.obj[0];
            String[] resStr = mResult.split(",");
            // Expects at least three comma-separated numeric parts, indexed as model, type and
            // brand.
            if(!resStr[0].equals("-100")&& resStr[0] != null){
                modelId = Integer.parseInt(resStr[0]);
            }
            if(!resStr[1].equals("-100") && resStr[1] != null){
                typeId = Integer.parseInt(resStr[1]);
            }
            if(!resStr[2].equals("-100") && resStr[2] != null){
                brandId = Integer.parseInt(resStr[2]);
            }

            requestAllGoods();

        }

    }

    /**
     * Every filter and sort field is sent on each call, so any unchanged field keeps its last
     * value. The success callback casts the result to a List, which matches setResList(true).
     */
    private void requestAllGoods() {

        Map<String, String> map = new HashMap<>();
        map.put("companyId", "" + companyId);
        map.put("isAdvantages", "" + isAdvantages);
        map.put("typeId", "" + typeId);
        map.put("typeSizeFlag", "" + typeSizeFlag);
        map.put("priceOrder", "" + priceOrder);
        map.put("salesOrder", "" + salesOrder);
        map.put("modelId", "" + modelId);
        map.put("brandId", "" + brandId);
        map.put("nowPage", "" + nowPage);
        map.put("pageSize", "" + pageSize);

        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.BUSINESSSUPERGOODS, map, CategoryGoodsDetailData.class,
                BusinessService.getInstance());

        message.setResList(true);

        loadData(getContext(), null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType type, Object obj) {
                List<CategoryGoodsDetailData> datas = (List<CategoryGoodsDetailData>) obj;
                // For example, a second page of 20 items after a first page of 20 goes to addData,
                // leaving 40 rows.
                if (nowPage == 1)
                    mAdapterGroom.setData(datas);
                else
                    mAdapterGroom.addData(datas);
                // The load-more footer is added at most once, and tag records that it was added.
                // A full first page (pageSize items) adds it.
                if (mAdapterGroom.getCount() >= pageSize && tag == 0) {
                    mMainLv.addFooterView(getNewView());
                    tag = 1;
                }
            }
        });
    }

    private void initView(LayoutInflater inflater) {

        view = inflater.inflate(R.layout.business_all_goods, null);
        // Fills the @ViewInject fields and binds allOnClick, so it must run before mMainLv is used
        // below.
        ViewUtils.inject(this, view);

        mAdapterGroom = new BusinessSuperAdapter(getContext(), R.layout.shop_groom_item);
        mMainLv.setAdapter(mAdapterGroom);

        //条目监听
        mMainLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                GroomGoodsData toData = new GroomGoodsData();
                // Reads the item through parent's adapter rather than mAdapterGroom. Once a footer
                // is added, ListView wraps the adapter, and position is counted against that
                // wrapper.
                CategoryGoodsDetailData childData = (CategoryGoodsDetailData) parent.getAdapter().getItem(position);
                toData.id = childData.id;
                toData.companyId = childData.companyId;
                startAct(getFragment(), GoodsDetailAty.class, toData);
            }
        });

    }

    /**
     * Each tap on this footer requests the next page, and that request appends its result to the
     * list.
     */
    private View getNewView() {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.me_add_more, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nowPage++;
                requestAllGoods();
            }
        });
        return view;
    }

    @OnClick({R.id.choose_tv_all, R.id.choose_tv_money, R.id.choose_tv_filter})
    private void allOnClick(View view) {
        switch (view.getId()) {

            //点击商家详情-全部商品
            case R.id.choose_tv_all:
                // Clears the sort fields but keeps the model, type and brand filter. It also
                // leaves flag and the price icon as they are, so the next price tap goes on
                // toggling from its earlier state.
                priceOrder = 0;
                isAdvantages = 0;
                salesOrder = 0;
                nowPage = 1;
                requestAllGoods();
                break;
            //点击商家详情-价格排序
            case R.id.choose_tv_money:

                // First tap: flag 0 sets priceOrder 1, shows xiaocaidan_pre and sets flag to 1.
                // Second tap: priceOrder -1, xiaocaidan, and flag goes back to 0.
                if (flag == 0) {
                    priceOrder = 1;
                    flag = 1;
                    Drawable drawableMoney = getResources().getDrawable(R.mipmap.xiaocaidan_pre);
                    // setCompoundDrawables draws using the drawable's own bounds, so these must be
                    // set first or the icon has no size.
                    drawableMoney.setBounds(0, 0, drawableMoney.getMinimumWidth(), drawableMoney.getMinimumHeight());
                    mMoney.setCompoundDrawables(null, null, drawableMoney, null);
                } else {
                    priceOrder = -1;
                    flag = 0;
                    Drawable drawableMoney = getResources().getDrawable(R.mipmap.xiaocaidan);
                    drawableMoney.setBounds(0, 0, drawableMoney.getMinimumWidth(), drawableMoney.getMinimumHeight());
                    mMoney.setCompoundDrawables(null, null, drawableMoney, null);
                }

                nowPage = 1;
                requestAllGoods();
                break;
            //点击商家详情-分类
            case R.id.choose_tv_filter:
                // The choice made on that screen is not returned here. It arrives as a type 16
                // event through onEvent.
                startAct(getFragment(), FilterDetailTwoAty.class);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the single registerSticky call in onCreateView, which runs once per instance
        // because the view is cached.
        EventBus.getDefault().unregister(this);
    }
}
