/*
 * Shows a paged list of the current user's orders filtered to the "success" state, fetched from
 * the shop service. onCreate injects the views, registers for sticky EventBus events, sends the
 * first request, and then sets up the swipe layout and the adapter. A pull-down resets to page 1
 * and replaces the rows. A pull-up advances nowPage and appends. The fields isRefresh and nowPage
 * carry that choice into requestOrderByState's callbacks, and an event of type 11 reloads from the
 * start.
 */
package com.brivotro.me;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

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
import com.brivotro.adapter.MeAllOrderAdapter;
import com.brivotro.model.MeOrderByStateData;
import com.brivotro.services.ShopService;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeOrderSuccessAty extends BaseAct {
    /**
     * Holds the rows shown; setData replaces them and addData appends to them.
     */
    private MeAllOrderAdapter mOrderAdapter;
    @ViewInject(R.id.me_order_list_lv)
    private MLNoScrollListView mOrderLv;
    /**
     * True when the pending request replaces the list and false for a pull-up; both callbacks read
     * it.
     */
    private boolean isRefresh = true;
    @ViewInject(R.id.me_order_swiprLayout)
    private SwipyRefreshLayout mSwiprLayout;

    /**
     * Page number sent to the server, starting at 1; a fresh load followed by one pull-up asks for
     * page 2.
     */
    private int nowPage = 1;
    /**
     * Rows per page, also used to tell whether more pages can exist.
     */
    private int pageSize = 20;
    /**
     * Fixed state filter sent as orderState on every request.
     */
    private String orerState = "success";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_all_order_aty);
        ViewUtils.inject(this);
        // Sticky registration also delivers an event posted before this screen opened; onDestroy
        // undoes it.
        EventBus.getDefault().registerSticky(this);

        // 请求数据
        requestOrderByState();

        mSwiprLayout.setColorSchemeColors(Color.parseColor("#FF6633"));
        mSwiprLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
                // TOP is the pull-down; any other direction loads the next page.
                if (swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.TOP) {
                    isRefresh = true;
                    nowPage = 1;
                } else {
                    isRefresh = false;
                    nowPage = nowPage + 1;
                }
                requestOrderByState();
            }
        });

        mOrderAdapter = new MeAllOrderAdapter(getAty(), R.layout.me_order_item);
        mOrderLv.setAdapter(mOrderAdapter);
        mOrderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final MeOrderByStateData childData = (MeOrderByStateData) parent.getAdapter().getItem(position);
                // Opens the detail screen with the tapped row, whose kid selects the order.
                startAct(getAty(), MeOrderDetailAty.class, childData);
            }
        });
    }

    /**
     * Reloads from page 1, replacing the list.
     */
    public void onEvent(MLEventBusModel eventBusModel) {
        // Only type 11 is handled; every other event type is ignored here.
        if (eventBusModel.type == 11) {
            isRefresh = true;
            nowPage = 1;
            requestOrderByState();
        }
    }

    private void requestOrderByState() {
        Map<String, String> map = new HashMap<String, String>();
        // Same query as the all-orders list plus the orderState filter.
        map.put("depotId", "" + MLAppDiskCache.getUser().id);
        map.put("orderState", orerState);
        map.put("nowPage", "" + nowPage);
        map.put("pageSize", "" + pageSize);
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType
                .RequestType.MEORDERBYSTATE, map, MeOrderByStateData.class,
                ShopService.getInstance());
        // The success callback casts obj to a List, matching this flag.
        message.setResList(true);
        loadData(getBaseContext(), null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType type, Object obj) {
                List<MeOrderByStateData> datas = (List<MeOrderByStateData>) obj;
                if (isRefresh) {
                    mOrderAdapter.setData(datas);
                } else {
                    mOrderAdapter.addData(datas);
                }

                // A page shorter than pageSize leaves only pull-down: 5 rows give TOP and 20 give
                // BOTH. An exact multiple of 20 needs one empty pull-up before the switch to TOP.
                if (datas.size() < pageSize) {
                    mSwiprLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                } else {
                    mSwiprLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                }

                // Clears the spinner; a failed request clears it in the error callback.
                mSwiprLayout.setRefreshing(false);
            }
        }, new IHttpResultError() {
            @Override
            public void error(MLHttpType.RequestType type, Object error) {
                // A failed pull-up gives its page back, so the next pull asks for that page again.
                if (!isRefresh) {
                    nowPage--;
                }
                mSwiprLayout.setRefreshing(false);
                // The error is cast to MLHttpError, and its message is shown as a toast.
                MLToastUtils.showMessage(getBaseContext(), ((MLHttpError) error).errorMessage);
            }
        });
    }

    /**
     * Back arrow closes the screen.
     */
    @OnClick({R.id.me_wallet_topbar_left})
    private void allOnclick(View v) {
        switch (v.getId()) {
            case R.id.me_wallet_topbar_left:
                finish();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the EventBus registration made in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
