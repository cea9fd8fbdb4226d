/*
 * Runs a keyword goods search and shows the results page by page in a swipe-refresh list. Both the
 * search button and a pull from the top reload page one and replace the list, while a pull from
 * the bottom fetches the next page and appends it. The isRefresh and nowPage fields are set before
 * each requestSearch call, and its success callback reads them to choose between replacing and
 * appending the rows. The callback also enables or disables bottom pulls according to whether a
 * full page came back. Tapping a row opens the goods detail screen.
 */
package com.brivotro.shop;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.bc.base.BaseAct;
import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.http.MLHttpType;
import cn.ml.base.widget.sample.MLNoScrollListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.brivotro.R;
import com.brivotro.adapter.ShopBigCategoryAdapter;
import com.brivotro.model.CategoryGoodsDetailData;
import com.brivotro.model.GroomGoodsData;
import com.brivotro.services.ShopService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopSearchAty extends BaseAct {
	/**
	 * Read by the success callback to choose between replacing and appending the rows, so it must
	 * be set before requestSearch is called.
	 */
	private boolean isRefresh = true;
	/**
	 * One-based page number sent with the request.
	 */
	private int nowPage=1;
	private int pageSize=20;
	private int typeSizeFlag=1;
	private int priceOrder=0;
	private int salesOrder=0;
	private int typeId;

	@ViewInject(R.id.shop_search_swiprLayout)
	private SwipyRefreshLayout mSwiprLayout;
	@ViewInject(R.id.shop_search_list_lv)
	private MLNoScrollListView mMainLv;
	@ViewInject(R.id.shop_serach_et)
	private TextView  mSearchEt;
	private ShopBigCategoryAdapter mAdapterGroom;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_search);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		mSwiprLayout.setColorSchemeColors(Color.parseColor("#FF6633"));
		mSwiprLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(
					SwipyRefreshLayoutDirection direction) {
				// A top pull restarts at page one, and a bottom pull asks for the following page;
				// for example, after page 1 a bottom pull sends nowPage=2 and appends those
				// results.
				if (direction == SwipyRefreshLayoutDirection.TOP) {
					isRefresh=true;
					nowPage=1;
				} else {
					isRefresh=false;
					nowPage+=1;
				}
				requestSearch();
			}
		});
		mAdapterGroom = new ShopBigCategoryAdapter(
				getBaseContext(), R.layout.shop_groom_item);
		mMainLv.setAdapter(mAdapterGroom);
		mMainLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The detail screen is given a GroomGoodsData, so each listed field is copied over
				// from the clicked row; any field not copied keeps its default value.
				GroomGoodsData toData = new GroomGoodsData();
				CategoryGoodsDetailData data = (CategoryGoodsDetailData) parent
						.getAdapter().getItem(position);
				toData.count = data.count;
				toData.price = data.price;
				toData.unit = data.unit;
				toData.brandId = data.brandId;
				toData.categoryId = data.categoryId;
				toData.companyId = data.companyId;
				toData.content = data.content;
				toData.goodsType = data.goodsType;
				toData.isAdvantage = data.isAdvantage;
				toData.isPublic = data.isPublic;
				toData.spec = data.spec;
				toData.id = data.id;
				toData.name = data.name;
				startAct(getAty(), GoodsDetailAty.class, toData);
			}
		});
	}
	@OnClick({R.id.shop_search_titlebar_tv_left, R.id.shop_btn_search})
	private void allOnClick(View view) {
		switch (view.getId()) {
            case R.id.shop_search_titlebar_tv_left:
                finish();
                break;
            case R.id.shop_btn_search:
                // A new search resets paging so that the results replace whatever the list showed
                // before.
                isRefresh = true;
                nowPage = 1;
                requestSearch();
                break;
            default:
                break;
        }
	}

	private void requestSearch() {
		// Every parameter is sent as a string, and the key is whatever text the search box holds
		// when the request is made.
		Map<String, String> map = new HashMap<String, String>();
		map.put("key",
				mSearchEt.getText().toString());
		map.put("nowPage", nowPage + "");
		map.put("pageSize", pageSize + "");
		MLHttpRequestMessage message = new MLHttpRequestMessage(// 请求信息
				MLHttpType.RequestType.SHOPBIGCATEGORYDETAIL,
				map, CategoryGoodsDetailData.class,
				ShopService.getInstance());
		// Asks for the response as a list, which the cast in the success callback depends on.
		message.setResList(true);
		loadData(getBaseContext(), null, message,
				new IHttpResultSuccess() {
					@SuppressWarnings("unchecked")
					@Override
					public void success(MLHttpType.RequestType requestType,
										Object result) {
						List<CategoryGoodsDetailData> datas = (List<CategoryGoodsDetailData>) result;
						if (isRefresh) {
							mAdapterGroom.setData(datas);
						} else {
							mAdapterGroom.addData(datas);
						}
						// A short page is taken to mean there are no more results; with a pageSize
						// of 20, 13 rows allow only top pulls, while a full 20 rows also allow a
						// bottom pull for the next page.
						if (datas.size() < pageSize) {
							mSwiprLayout
									.setDirection(SwipyRefreshLayoutDirection.TOP);
						} else {
							mSwiprLayout
									.setDirection(SwipyRefreshLayoutDirection.BOTH);
						}
						// Hides the refresh spinner once the rows have been updated.
						mSwiprLayout.setRefreshing(false);
					}
				});
	}
}
