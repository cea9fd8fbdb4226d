/*
 * Lists the signed-in depot's orders in the "waitPay" state, 20 per page, through the
 * MEORDERBYSTATE request. The first page is requested in onCreate, and after that the swipe
 * listener drives paging. Before each call to requestOrderByState it sets isRefresh and nowPage,
 * and the success and error callbacks read both fields. A row tap opens that order's detail
 * screen. The only bus event handled is type 11, which reloads from page 1.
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
 * 我的订单列表等待付款
 * 
 *
 */
public class MeOrderWaitPayAty extends BaseAct {

	/**
	 * True means the next response replaces the list (first load, pull-down, type-11 event); false
	 * means it is appended after the current rows.
	 */
	private boolean isRefresh = true;
	/**
	 * Page counter starting at 1; pull-up raises it before the request and a failed pull-up lowers
	 * it back.
	 */
	private int nowPage = 1;
	private int pageSize = 20;
	/**
	 * Fixed orderState value that selects unpaid orders for this screen.
	 */
	private String orerState = "waitPay";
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
		// Sticky registration also delivers the most recent sticky MLEventBusModel to onEvent at
		// once, so a type-11 event posted earlier triggers a reload here.
		EventBus.getDefault().registerSticky(this);
		requestOrderByState();
		
		mSwiprLayout.setColorSchemeColors(Color.parseColor("#FF6633"));
		mSwiprLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				// A top swipe restarts at page 1 and replaces the rows; any other direction
				// fetches the next page and appends it.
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
				// The adapter's item at the tapped position is handed to the detail screen as its
				// start data.
				MeOrderByStateData childData = (MeOrderByStateData) parent.getAdapter().getItem(position);
				startAct(getAty(), MeOrderDetailAty.class, childData);
			}
		});
	}
	
	/**
	 * 收到刷新事件时重新查询订单
	 * @param model
	 */
	public void onEvent(MLEventBusModel model){
		// Only type 11 is acted on; every other event type is ignored by this screen.
		if (model.type == 11) {
			isRefresh = true;
			nowPage = 1;
			requestOrderByState();
		}
	}
	
	/**
	 *  根据状态查询订单
	 */
	private void requestOrderByState() {
		Map<String, String> map = new HashMap<String, String>();
		// The depot id comes from the user cached by MLAppDiskCache, and all values are sent as
		// strings.
		map.put("depotId", "" + MLAppDiskCache.getUser().id);
		map.put("orderState", orerState);
		map.put("nowPage", "" + nowPage);
		map.put("pageSize", "" + pageSize);
		MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.MEORDERBYSTATE, map, MeOrderByStateData.class, ShopService.getInstance());
		// Tells the request to parse a list, matching the List cast in success.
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
				// A page shorter than 20 rows is treated as the last one, so only pull-down stays
				// enabled; 20 rows keeps both directions. With 20 orders, page 1 returns 20 rows
				// and page 2 returns 0.
				if (datas.size() < pageSize) {
					mSwiprLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
				} else {		
					mSwiprLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
				}
				// The spinner is stopped after the list and the swipe direction are updated.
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
		// Unregistering stops bus delivery to this finished activity.
		EventBus.getDefault().unregister(this);
	}
}
