/*
 * Shows a paged list of one merchant's featured goods inside a fragment. The root view is inflated
 * once and kept in a field, and later onCreateView calls detach it from its old parent and return
 * it again. The merchant id arrives in a sticky EventBus event of type 9, which sends the first
 * request. The success callback replaces or appends adapter data depending on nowPage, and once
 * the list holds pageSize rows a "more" footer is added whose clicks advance nowPage and request
 * again. Tapping a row opens the goods detail screen.
 */
package com.brivotro.business;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.bc.base.BaseFrag;
import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.http.MLHttpType;
import cn.ml.base.model.MLEventBusModel;
import cn.ml.base.widget.sample.MLNoScrollListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brivotro.R;
import com.brivotro.adapter.BusinessSuperAdapter;
import com.brivotro.model.BusinessDetailData;
import com.brivotro.model.CategoryGoodsDetailData;
import com.brivotro.model.GroomGoodsData;
import com.brivotro.services.BusinessService;
import com.brivotro.shop.GoodsDetailAty;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessSuperGoodsFrg extends BaseFrag {
    /**
     * Page number starting at 1. Page 1 makes the response replace the adapter contents and higher
     * pages append to it. Only the footer click changes it, and nothing here resets it.
     */
    private int nowPage = 1;
    private int pageSize = 20;

    /**
     * Set only from the type-9 event, so it stays 0 until that event arrives.
     */
    private int companyId;
    /**
     * Filter and sort values sent as strings with every request. In this class only companyId and
     * nowPage ever change, and these keep their initial values.
     */
    private int isAdvantages = 1;
    private int typeId;
    private int typeSizeFlag = 1;
    private int priceOrder = 0;
    private int salesOrder = 0;
    private int modelId;
    private int brandId;

    /**
     * Cached root view, reused across onCreateView calls instead of inflating again.
     */
    private View view;

    private BusinessSuperAdapter mAdapterGroom;             //商品适配器
    @ViewInject(R.id.business_super_goods)
    private MLNoScrollListView mMainLv;

    /**
     * Footer guard: 0 before the "more" footer is added, 1 after, so the footer is added at most
     * once.
     */
    private int tag = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sticky registration means a type-9 event posted before this fragment registered is still
        // delivered to onEvent.
        if (view == null) {
            EventBus.getDefault().registerSticky(this);
            initView(inflater);
        } else {
            // A reused view can still be attached to the previous container. Android throws
            // IllegalStateException when a child that already has a parent is added again, so it
            // is removed first.
            ViewGroup parent = (ViewGroup) view.getParent();

            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    public void onEvent(MLEventBusModel event) {
        // 类型9携带商家详情
        if (event.type == 9) {
            // obj[0] must be a BusinessDetailData; any other object would throw ClassCastException
            // here.
            companyId = ((BusinessDetailData) event.obj[0]).id;
            requestSuperGoods();
        }
    }

    private void requestSuperGoods() {
        // Every value is turned into a string by concatenation, e.g. companyId 42 becomes "42".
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
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.BUSINESSSUPERGOODS, map,
                CategoryGoodsDetailData.class, BusinessService.getInstance());
        // The success callback casts the result to a List, so this flag is expected to make the
        // response parse as a list of CategoryGoodsDetailData.
        message.setResList(true);

        loadData(getContext(), null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType requestType, Object obj) {
                List<CategoryGoodsDetailData> datas = (List<CategoryGoodsDetailData>) obj;
                if (nowPage == 1) {
                    mAdapterGroom.setData(datas);
                } else {
                    mAdapterGroom.addData(datas);
                }

                // The footer appears once the adapter holds at least pageSize (20) items. A first
                // page of 20 rows adds it, and a first page of 12 rows adds none. Once added, it
                // stays even if later pages come back empty.
                if (mAdapterGroom.getCount() >= pageSize && tag == 0) {
                    mMainLv.addFooterView(getNewView());
                    tag = 1;
                }
            }
        });
    }

    /**
     * 初始化View
     */
    private void initView(final LayoutInflater inflater) {
        // Inflated with no parent. ViewUtils.inject then fills the @ViewInject fields from this
        // view, so mMainLv can only be used after it.
        view = inflater.inflate(R.layout.business_super_goods, null);
        ViewUtils.inject(this, view);

        mAdapterGroom = new BusinessSuperAdapter(getContext(), R.layout.shop_groom_item);

        mMainLv.setAdapter(mAdapterGroom);

        mMainLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GroomGoodsData toData = new GroomGoodsData();

                CategoryGoodsDetailData childData = (CategoryGoodsDetailData) parent.getAdapter().getItem(position);
                // Only items with an id of 0 or more open the detail screen. Their id and company
                // id are copied into a GroomGoodsData that is passed to GoodsDetailAty.
                if (childData.id >= 0) {
                    toData.id = childData.id;
                    toData.companyId = childData.companyId;
                    startAct(getFragment(), GoodsDetailAty.class, toData);
                }
            }
        });
    }

    private View getNewView() {
        // Builds the "load more" footer. Each click raises nowPage by one, e.g. from 1 to 2, and
        // requests that page, which the callback appends.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.me_add_more, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nowPage++;
                requestSuperGoods();
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the sticky registration made on the first view creation.
        EventBus.getDefault().unregister(this);
    }
}
