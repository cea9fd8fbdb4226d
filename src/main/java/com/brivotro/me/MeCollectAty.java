/*
 * Lists the user's favourite goods or businesses in one list view. A radio group switches between
 * the two tabs, and a SwipyRefreshLayout handles pull-down refresh and pull-up paging. The shared
 * fields isRefresh and nowPage decide which page each request asks for and whether its results
 * replace or extend the checked tab's adapter; both request methods share the error handler
 * pageBack. After each page, fewer than pageSize items limits swiping to the top, so pull-up is
 * offered only while full pages keep arriving. Sticky EventBus events of type 6 and 7 reload a tab
 * from page 1; the registration made in onCreate is undone in onDestroy.
 */
package com.brivotro.me;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.bc.base.BaseAct;
import cn.bc.http.IHttpResultError;
import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.http.MLHttpType;
import cn.bc.utils.MLAppDiskCache;
import cn.ml.base.http.MLHttpError;
import cn.ml.base.model.MLEventBusModel;
import cn.ml.base.utils.MLToastUtils;
import cn.ml.base.widget.sample.MLNoScrollListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.brivotro.R;
import com.brivotro.adapter.BusinessCollectAdapter;
import com.brivotro.adapter.MeCollectGoodsAdapter;
import com.brivotro.business.BusinessDetailAty;
import com.brivotro.model.BusinessListData;
import com.brivotro.model.BusinessListDataTwo;
import com.brivotro.model.CollectGoodsData;
import com.brivotro.model.GroomGoodsData;
import com.brivotro.services.MeService;
import com.brivotro.shop.GoodsDetailAty;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeCollectAty extends BaseAct {

    @ViewInject(R.id.collect_titlebar_tv_left)
    private ImageButton mCollectLeft;

    @ViewInject(R.id.collect_lv_list)
    private MLNoScrollListView mCollectLcList;

    @ViewInject(R.id.collect_swiprLayout)
    private SwipyRefreshLayout mCollectSwiprLayout;

    @ViewInject(R.id.collect_rb_goods)
    private RadioButton mRbGoods;

    @ViewInject(R.id.collect_rb_bussiness)
    private RadioButton mRbBusiness;

    @ViewInject(R.id.me_collect_rg_toplist)
    private RadioGroup mRgCollect;

    private BusinessCollectAdapter mBusinessAdapter;
    private MeCollectGoodsAdapter mAdapterGoods;

    /**
     * true makes the next result replace the adapter's data; false makes it append. Both the
     * success and the error handlers read it.
     */
    private boolean isRefresh = true;
    /**
     * One-based page number. Example: page 1 returns 20 items, so both swipe directions stay on; a
     * pull-up asks for page 2, which returns 7, so only top is left.
     */
    private int nowPage = 1;
    private int pageSize = 20;
    /**
     * Both tabs' requests fail the same way: a failed pull-up gives its page back, so the next pull
     * asks for that page again.
     */
    private final IHttpResultError pageBack = new IHttpResultError() {
        @Override
        public void error(MLHttpType.RequestType type, Object error) {
            if (!isRefresh) {
                nowPage--;
            }
            mCollectSwiprLayout.setRefreshing(false);
            // The error object is cast to MLHttpError and its message is shown as a toast.
            MLToastUtils.showMessage(getBaseContext(), ((MLHttpError) error).errorMessage);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_collect);
        ViewUtils.inject(this);
        // registerSticky also delivers the latest sticky MLEventBusModel already posted, so a type
        // 6 or 7 posted earlier reloads a tab right away.
        EventBus.getDefault().registerSticky(this);
        // The goods tab loads first, with page 1 and replace mode taken from the field defaults.
        requestGoodsCollect();
        // 加载progressBar的颜色
        mCollectSwiprLayout.setColorSchemeColors(Color
                .parseColor("#FF6633"));
        // 下拉刷新动作
        mCollectSwiprLayout
                .setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh(SwipyRefreshLayoutDirection direction) {
                        // Top resets to page 1 in replace mode; bottom moves to the next page in
                        // append mode.
                        if (direction == SwipyRefreshLayoutDirection.TOP) {
                            isRefresh = true;
                            nowPage = 1;
                        } else {
                            isRefresh = false;
                            nowPage++;
                        }
                        // Only the checked tab is requested, so the page counter always belongs to
                        // the visible list.
                        if (mRbGoods.isChecked()) {
                            requestGoodsCollect();
                        }
                        if (mRbBusiness.isChecked()) {
                            requestBusinessCollect();
                        }

                    }
                });
        // Both adapters are created once and swapped on the list, so each keeps its own data
        // across tab switches.
        mAdapterGoods = new MeCollectGoodsAdapter(getAty(), R.layout.shop_groom_item);
        mBusinessAdapter = new BusinessCollectAdapter(getAty(), R.layout.business_all_collect_item_two);
        mCollectLcList.setAdapter(mAdapterGoods);
        mCollectLcList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The item's type depends on the checked tab. Only its id is copied into the model
                // the detail screen expects.
                if (mRbGoods.isChecked()) {
                    GroomGoodsData toData = new GroomGoodsData();
                    CollectGoodsData data = (CollectGoodsData) parent
                            .getAdapter().getItem(position);
                    toData.id = data.id;
                    startAct(getAty(), GoodsDetailAty.class, toData);
                }
                if (mRbBusiness.isChecked()) {
                    BusinessListData toData = new BusinessListData();
                    BusinessListDataTwo data = (BusinessListDataTwo) parent
                            .getAdapter().getItem(position);
                    toData.id = data.id;
                    startAct(getAty(), BusinessDetailAty.class, toData);
                }
            }
        });

        mRgCollect
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // A tab switch restarts at page 1 in replace mode. The request is sent
                        // before the adapter swap, so the new tab shows its previous data until
                        // the response arrives.
                        isRefresh = true;
                        nowPage = 1;
                        if (checkedId == R.id.collect_rb_goods) {
                            requestGoodsCollect();
                            mCollectLcList.setAdapter(mAdapterGoods);
                        } else {
                            requestBusinessCollect();
                            mCollectLcList.setAdapter(mBusinessAdapter);
                        }
                    }
                });
    }

    /**
     * 商家收藏获取
     */
    private void requestBusinessCollect() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("depotId", MLAppDiskCache.getUser().id + "");
        map.put("nowPage", nowPage + "");
        map.put("pageSize", pageSize + "");

        MLHttpRequestMessage msg = new MLHttpRequestMessage(
                MLHttpType.RequestType.MEBUSINESSCOLLECT, map, BusinessListDataTwo.class, MeService
                .getInstance());

        // setResList(true) makes the response come back as a List of BusinessListDataTwo, which
        // the success callback casts.
        msg.setResList(true);

        this.loadData(getBaseContext(), null, msg, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType type, Object data) {
                List<BusinessListDataTwo> datas = (List<BusinessListDataTwo>) data;

                // Replace on refresh or a tab switch; append on pull-up.
                if (isRefresh) {
                    mBusinessAdapter.setData(datas);
                } else {
                    mBusinessAdapter.addData(datas);
                }

                // A short page means the last page, so pull-up is switched off until the next full
                // page.
                if (datas.size() < pageSize) {
                    mCollectSwiprLayout
                            .setDirection(SwipyRefreshLayoutDirection.TOP);

                } else {
                    mCollectSwiprLayout
                            .setDirection(SwipyRefreshLayoutDirection.BOTH);
                }
                // Stops the spinner for either swipe direction.
                mCollectSwiprLayout.setRefreshing(false);
            }

        }, pageBack);
    }

    /**
     * 商品收藏获取
     */
    private void requestGoodsCollect() {

        Map<String, String> map = new HashMap<String, String>();
        map.put("depotId", MLAppDiskCache.getUser().id + "");
        map.put("nowPage", nowPage + "");
        map.put("pageSize", pageSize + "");

        MLHttpRequestMessage msg = new MLHttpRequestMessage(
                MLHttpType.RequestType.MEGOODSCOLLECTLIST, map,
                CollectGoodsData.class, MeService.getInstance());

        // List response of CollectGoodsData, cast in the success callback below.
        msg.setResList(true);

        loadData(getBaseContext(), null, msg, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType type, Object data) {
                List<CollectGoodsData> datas = (List<CollectGoodsData>) data;

                if (isRefresh) {
                    mAdapterGoods.setData(datas);
                } else {
                    mAdapterGoods.addData(datas);
                }

                // Same last-page rule as the business list: fewer than 20 items leaves only
                // pull-down.
                if (datas.size() < pageSize) {
                    mCollectSwiprLayout
                            .setDirection(SwipyRefreshLayoutDirection.TOP);

                } else {
                    mCollectSwiprLayout
                            .setDirection(SwipyRefreshLayoutDirection.BOTH);
                }
                mCollectSwiprLayout.setRefreshing(false);
            }

        }, pageBack);

    }

    /**
     * Type 6 reloads goods and type 7 reloads businesses, each from the first page; other types
     * are ignored.
     */
    public void onEvent(MLEventBusModel event) {
        // Two separate switches each handle one type, so any other type passes through both and
        // does nothing.
        switch (event.type) {
            case 6:
                isRefresh = true;
                nowPage = 1;
                requestGoodsCollect();
                break;
        }
        switch (event.type) {
            case 7:
                isRefresh = true;
                nowPage = 1;
                requestBusinessCollect();
                break;
        }
    }

    /**
     * Only the title bar's back button is routed here.
     */
    @OnClick({R.id.collect_titlebar_tv_left})
    private void allOnClick(View view) {
        switch (view.getId()) {
            case R.id.collect_titlebar_tv_left:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerSticky in onCreate, so a destroyed screen no longer receives reload
        // events.
        EventBus.getDefault().unregister(this);
    }
}
