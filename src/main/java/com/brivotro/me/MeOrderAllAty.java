/*
 * Shows a paged list of the current user's orders, fetched from the shop service by depot id.
 * onCreate injects the views, registers for sticky EventBus events, sends the first request, and
 * then sets up the swipe layout and the adapter. A pull-down resets to page 1 and replaces the
 * adapter's rows. A pull-up advances nowPage and appends. The fields isRefresh and nowPage carry
 * that choice from the swipe listener or the event handler into requestOrderByState's callbacks.
 * Events of type 11 reload the list, and events of type 12 open the logistics screen for the order
 * they carry.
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

public class MeOrderAllAty extends BaseAct {

    /**
     * Holds the rows shown in the list; setData replaces them and addData appends to them.
     */
    private MeAllOrderAdapter mOrderAdapter;
    @ViewInject(R.id.me_order_list_lv)
    private MLNoScrollListView mOrderLv;
    @ViewInject(R.id.me_order_swiprLayout)
    private SwipyRefreshLayout mSwiprLayout;

    /**
     * True when the pending request should replace the list (first load, pull-down, event 11) and
     * false for a pull-up; both callbacks read it.
     */
    private boolean isRefresh = true;
    /**
     * Page number sent to the server, starting at 1; after two pull-ups from a fresh load it is 3.
     */
    private int nowPage = 1;
    /**
     * Rows asked for per page; the success callback also compares against it to decide whether a
     * further page can exist.
     */
    private int pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_all_order_aty);
        ViewUtils.inject(this);
        // registerSticky also delivers a sticky event posted before this screen existed to
        // onEvent; onDestroy undoes it.
        EventBus.getDefault().registerSticky(this);

        // 请求数据
        requestOrderByState();

        mSwiprLayout.setColorSchemeColors(Color.parseColor("#FF6633"));
        mSwiprLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
                // TOP is the pull-down gesture; any other direction is treated as the bottom pull
                // that loads more.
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
                // Hands the tapped row to MeOrderDetailAty, which reads its kid to request the
                // full order.
                startAct(getAty(), MeOrderDetailAty.class, childData);
            }
        });
    }

    /**
     * Type 11 reloads from page 1, replacing the list.
     */
    public void onEvent(MLEventBusModel eventBusModel) {
        if (eventBusModel.type == 11) {
            isRefresh = true;
            nowPage = 1;
            requestOrderByState();
        }
        // The two checks are independent ifs. Type 12 carries an order in obj[0], and a negative
        // count skips the logistics screen.
        if (eventBusModel.type == 12 && ((MeOrderByStateData) eventBusModel.obj[0]).count >= 0) {
            startAct(getAty(), MeLogisticsAty.class, eventBusModel.obj[0]);
        }

    }


    private void requestOrderByState() {
        Map<String, String> map = new HashMap<String, String>();
        // The depot id comes from the cached user, and the page is chosen by the current nowPage
        // and pageSize.
        map.put("depotId", "" + MLAppDiskCache.getUser().id);
        map.put("nowPage", "" + nowPage);
        map.put("pageSize", "" + pageSize);
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType
                .RequestType.MEORDERBYSTATE, map, MeOrderByStateData.class,
                ShopService.getInstance());
        // The success callback casts obj to a List, which matches the list flag set here.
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

                // A short page means the server has no more rows, so only pull-down is left. For
                // example, 7 rows give TOP, and 20 rows give BOTH. When the total is an exact
                // multiple of 20, the next pull-up returns 0 rows and then switches to TOP.
                if (datas.size() < pageSize) {
                    mSwiprLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                } else {
                    mSwiprLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                }

                // Stops the spinner; a failed request stops it in the error callback.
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
                // The error object is cast to MLHttpError, and its message is shown as a toast.
                MLToastUtils.showMessage(getBaseContext(), ((MLHttpError) error).errorMessage);
            }
        });
    }


    /**
     * Back arrow in the top bar closes the screen.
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
