/*
 * Shows the signed-in depot's orders in the "waitAccept" state as a paged list, 20 rows per page,
 * fetched with the MEORDERBYSTATE request. onCreate binds the views, subscribes to sticky bus
 * events and sends the first page request. After that, each swipe sets isRefresh and nowPage and
 * then calls requestOrderByState. The request callbacks read those same two fields to decide
 * whether to replace or append rows, and whether pull-up stays available. Tapping a row opens its
 * detail screen, and bus events of type 11 and 12 reload the list or open logistics for one order.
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

/**
 * 我的订单列表等待收货
 * 
 *
 */
public class MeOrderWaitGoodsAty extends BaseAct {

	/**
	 * True when the next response should replace the whole list (first load or pull-down), false
	 * when it should be appended (pull-up); both request callbacks read it.
	 */
	private boolean isRefresh = true;
	/**
	 * 1-based page sent with each request: reset to 1 on reload, raised by one on pull-up, and
	 * lowered again if that pull-up fails.
	 */
	private int nowPage = 1;
	private int pageSize = 20;
	/**
	 * Fixed state filter sent as orderState; it is the only thing that makes this screen list a
	 * different set of orders from the wait-pay screen.
	 */
	private String orerState = "waitAccept";
	@ViewInject(R.id.me_order_list_lv)
	private MLNoScrollListView mOrderLv;
	private MeAllOrderAdapter mOrderAdapter;
	@ViewInject(R.id.me_order_swiprLayout)
	private SwipyRefreshLayout mSwiprLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_all_order_aty);
		ViewUtils.inject(this);
		// Sticky registration means the latest sticky MLEventBusModel already posted is also
		// handed to onEvent at this point, not only events posted later.
		EventBus.getDefault().registerSticky(this);
		requestOrderByState();
		
		mSwiprLayout.setColorSchemeColors(Color.parseColor("#FF6633"));
		mSwiprLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				// Pull-down restarts at page 1 and replaces the rows; any other direction asks for
				// the next page and appends it, so after pages 1 and 2 a pull-up requests page 3.
				if (direction == SwipyRefreshLayoutDirection.TOP) {
					isRefresh = true;
					nowPage = 1;
				} else {
					isRefresh = false;
					nowPage ++;
				}
				requestOrderByState();
			}
		});
		
		mOrderAdapter = new MeAllOrderAdapter(getAty(), R.layout.me_order_item);
		mOrderLv.setAdapter(mOrderAdapter);
		mOrderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's own data object is fetched from the adapter and passed to the detail
				// screen through startAct.
				MeOrderByStateData childData = (MeOrderByStateData) parent.getAdapter().getItem(position);
				startAct(getAty(), MeOrderDetailAty.class, childData);
			}
		});
	}
	
	/**
	 * Type 11 reloads from page 1. Type 12 opens logistics for the order in obj[0], which
	 * must be a MeOrderByStateData.
	 */
	public void onEvent(MLEventBusModel model){
		if (model.type == 11) {
			isRefresh = true;
			nowPage = 1;
			requestOrderByState();
		}
		if (model.type == 12) {
			// obj[0] is cast before the check, so a type-12 event carrying anything else fails
			// here; logistics opens only when count is zero or more.
			if (((MeOrderByStateData)model.obj[0]).count >= 0) {
				startAct(getAty(), MeLogisticsAty.class, model.obj[0]);
			}
		}
	}
	

	/**
	 *  根据状态查询订单
	 */
	private void requestOrderByState() {
		Map<String, String> map = new HashMap<String, String>();
		// Every parameter is sent as a string; depotId is the id of the user held in
		// MLAppDiskCache.
		map.put("depotId", "" + MLAppDiskCache.getUser().id);
		map.put("orderState", orerState);
		map.put("nowPage", "" + nowPage);
		map.put("pageSize", "" + pageSize);
		MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.MEORDERBYSTATE, map, MeOrderByStateData.class, ShopService.getInstance());
		// Marks the response as a list of MeOrderByStateData, which is why success casts obj to a
		// List.
		message.setResList(true);
		loadData(getBaseContext(), null, message, new IHttpResultSuccess() {
			@Override
			public void success(MLHttpType.RequestType type, Object obj) {
				@SuppressWarnings("unchecked")
				List<MeOrderByStateData> datas = (List<MeOrderByStateData>) obj;
				if (isRefresh) {
					mOrderAdapter.setData(datas);
				} else {
					mOrderAdapter.addData(datas);
				}
				// A page shorter than pageSize (20) rows is taken as the last one, so pull-up loading is
				// turned off and only pull-down stays. With 45 orders,
				// page 3 returns 5 rows and pulling up stops.
				if (datas.size() < pageSize) {
					mSwiprLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
				} else {		
					mSwiprLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
				}
				// The spinner is stopped on both reload and pull-up, after the rows and the
				// allowed direction are updated.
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
				// The error object is cast to MLHttpError so its errorMessage can be shown as a
				// toast.
				MLToastUtils.showMessage(getBaseContext(), ((MLHttpError) error).errorMessage);
			}
		});
	}
	
	@OnClick({R.id.me_wallet_topbar_left})
	private void allOnclick(View view){
		switch (view.getId()) {
		case R.id.me_wallet_topbar_left:	//　返回
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here stops bus events from reaching this activity once it is destroyed.
		EventBus.getDefault().unregister(this);
	}

}
