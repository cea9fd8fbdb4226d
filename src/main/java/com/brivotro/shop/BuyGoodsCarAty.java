/*
 * Shows the user's shopping cart as a paged, pull-to-refresh list. It tracks which rows are
 * checked, keeps a running total price, and sends delete, quantity-change and checkout requests to
 * the server. Row checkbox and plus/minus actions arrive as EventBus events of type 3, 4 and 5,
 * and type 18 forces a full reset and reload. Checked state lives on the row objects themselves,
 * which the adapter list and the static eventData copy share, while compareData remembers
 * individual toggles so a reload can restore them. Delete and quantity changes end by reloading
 * page 1, and leaving through the title button or the back key clears the static lists and
 * unregisters from the bus.
 */
package com.brivotro.shop;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.bc.base.BaseAct;
import cn.bc.http.IHttpResultError;
import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.http.MLHttpType;
import cn.bc.utils.MLAppDiskCache;
import cn.ml.base.model.MLEventBusModel;
import cn.ml.base.utils.MLDialogUtils;
import cn.ml.base.widget.sample.MLNoScrollListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.brivotro.R;
import com.brivotro.adapter.ShopBuyGoodsCarAdapter;
import com.brivotro.me.MeAddressAty;
import com.brivotro.model.BuyCarDta;
import com.brivotro.model.GroomGoodsData;
import com.brivotro.model.ShoppingCarListData;
import com.brivotro.services.ShopService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @ClassName BuyGoodsCarAty
 *
 *            购物车
 */
public class BuyGoodsCarAty extends BaseAct {
	@ViewInject(R.id.car_goods_lv)
	private MLNoScrollListView mCarGoodsLv;
	@ViewInject(R.id.titlebar_tv_left)
	private ImageButton titleBarLeft;
	@ViewInject(R.id.buy_goods_swiprLayout)
	private SwipyRefreshLayout mSwiprLayout;  //下拉刷新container
	@ViewInject(R.id.select_cb_all)
	private CheckBox mPayCb;    //全选勾选框
	@ViewInject(R.id.buy_goods_tv_all_money)
	private TextView mAllMoney;   //总钱数
	private ShopBuyGoodsCarAdapter mBuyGoodsAdapter;
	
	/**
	 * Last page returned by the server, before it is merged into the adapter.
	 */
	private List<ShoppingCarListData> mDataCar;
	/**
	 * True when the next page should replace the adapter contents (top refresh, page 1); false
	 * when it should be appended.
	 */
	private boolean isRefresh = true;

	/**
	 * Reused for every row tap; only its id is set, to the tapped row's goodsId, before it is
	 * passed to the detail screen.
	 */
	private GroomGoodsData mDataDetail = new GroomGoodsData();
	private int nowPage = 1;
	private int pageSize = 20; //一页显示多少数据，用于接口
	private int flag = 0;       //存储全选的状态，1选中，0未选中
	private double allMoney = 0.00;   //存储总钱数
	/**
	 * Static, so it outlives this activity instance; rebuilt after every load as a copy of the
	 * adapter list holding the same row objects, so setting isChecked here also changes what the
	 * adapter shows.
	 */
	private static  List<ShoppingCarListData> eventData = new ArrayList<>();  //存储所有Data数据
	private ShoppingCarListData mo = new ShoppingCarListData();
	/**
	 * Every individual checkbox event is appended, so one row can appear many times; when a reload
	 * restores checks, the last entry for an id wins.
	 */
	private static  List<ShoppingCarListData> compareData = new ArrayList<>(); //存储数据对比列表
    /**
     * Filled fresh on each pay tap with the checked rows, and handed to the checkout screen after
     * the server accepts them.
     */
    private  static List<ShoppingCarListData> toPayData = new ArrayList<>();
    private  int tag = 0;            //是否有单独勾选过的商品
    private  String tag2 = null;
    private String tag3 = "";    //判断是否改变数量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_goods_car);
		ViewUtils.inject(this);
		// Set from the intent before registering and cleared right after, so it can only affect
		// sticky events delivered during registration.
		tag3 = (String)getIntentData();
		EventBus.getDefault().registerSticky(this);		//注册事件
		tag3 = "";
		initView();
		
	}
	
	public void onEvent(MLEventBusModel model) {
		// Type 18 drops all selection state and reloads page 1; the total is zeroed here while the
		// reload runs asynchronously.
		if(model.type == 18){
			compareData.clear();
			nowPage = 1;
			isRefresh = true;
			requestBuyCarGoods();
			allMoney = 0.00;
			mPayCb.setChecked(false);
			tag = 0;
			flag = 0;
			mAllMoney.setText(Html.fromHtml(String.format("合计:<font color=\"#EC4040\">%s</font>", String.valueOf(String.format("%1$.2f", allMoney))))); //总钱数
		}else{
			// Every other type carries the changed row as its first payload object; it is kept in
			// mo so the quantity request's callback can adjust the total.
			mo = (ShoppingCarListData) model.obj[0];	
			//判断CheckBox是否勾选以及勾选数量操作
			if (model.type == 3) {
				// Any unchecked row clears select-all, so a later tap on select-all checks
				// everything again rather than unchecking.
				if(mo.isChecked == false){
					mPayCb.setChecked(false);
					flag = 0;
				}
				// tag = 1 tells requestBuyCarGoods to restore per-row checks from compareData on
				// the next load.
				tag = 1;
				compareData.add(mo);
				
				// Copies the new state onto the row with the same id in eventData, which the
				// select-all and delete buttons read.
				for(ShoppingCarListData md : eventData){
					if(md.id == mo.id){
						md.isChecked = mo.isChecked;
					}
				}
				
				// Example: checking a row with price 12.5 and number 2 adds 25, shown as 25.00;
				// unchecking subtracts the same amount, clamped so the total never shows below 0.
				if(mo.isChecked == true){
					allMoney = allMoney + (mo.price*mo.number);
					mAllMoney.setText(Html.fromHtml(String.format("合计:<font color=\"#EC4040\">%s</font>", String.valueOf(String.format("%1$.2f", allMoney))))); //总钱数
				}else{					
					// A zero total is left alone on uncheck, so nothing is subtracted.
					if(allMoney != 0.00){
					allMoney = allMoney - (mo.price*mo.number);
					if(allMoney < 0){
						allMoney = 0;
					}
					mAllMoney.setText(Html.fromHtml(String.format("合计:<font color=\"#EC4040\">%s</font>", String.valueOf(String.format("%1$.2f", allMoney))))); //总钱数
					}
				
				}
			}
			
		    //修改数量加号
			if(model.type == 4){
				// A non-empty tag3 from the intent swallows a stale plus or minus event replayed by
				// registerSticky. Only later events reach the server.
				if(tag3 == null || tag3.equals("")){
					requestUpdateShoppingCarNum(mo.id,mo.number,model.type);	
				}else{
					tag3 = "";
				}		
			}

			//修改数量减号
			if(model.type == 5){
					// Same gate as the plus case; on success the callback lowers the total by one
					// unit price.
					if(tag3 == null || tag3.equals("")){
						requestUpdateShoppingCarNum(mo.id,mo.number,model.type);				
					}else{
						tag3 = "";
					}
			}
		}
	}

	private void initView() {
		
		// Starts from a zero total and no individual checks, then fetches page 1 before the list
		// and refresh listener are wired.
		allMoney = 0.00;
		tag=0;
		mAllMoney.setText(Html.fromHtml(String.format("合计:<font color=\"#EC4040\">%s</font>", String.valueOf(String.format("%1$.2f", allMoney))))); //总钱数
		requestBuyCarGoods();
		// 顶部刷新栏
		mSwiprLayout.setColorSchemeColors(Color.parseColor("#FF6633"));
		// 设置下拉刷新监听器
		mSwiprLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				// A pull from the top restarts at page 1 and replaces the list; a pull from the
				// bottom asks for the next page and appends it.
				if (direction == SwipyRefreshLayoutDirection.TOP) {
					isRefresh = true;
					nowPage = 1;
				} else {
					isRefresh = false;
					nowPage++;
				}

				requestBuyCarGoods();

			}
		});

		mBuyGoodsAdapter = new ShopBuyGoodsCarAdapter(getBaseContext(), R.layout.shop_buy_goods_car_item);	
		
		mCarGoodsLv.setAdapter(mBuyGoodsAdapter);
		mCarGoodsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps open the goods detail for the row's goodsId, not its cart row id.
				ShoppingCarListData toData = (ShoppingCarListData) parent.getAdapter().getItem(position);
				mDataDetail.id = toData.goodsId;
				startAct2(getAty(), GoodsDetailAty.class, mDataDetail);
			}
		});
	}

	@OnClick({ R.id.titlebar_tv_left, R.id.car_all_goods_tv, R.id.select_cb_all,R.id.car_all_goods_tv,R.id.buy_goods_delete_tv,R.id.buy_goods_pay_btn})
	private void allBtnOnClick(View view) {
		switch (view.getId()) {
		case R.id.titlebar_tv_left:
			// Resets the static lists as well as the fields, since static data would otherwise
			// carry into the next cart screen.
			allMoney = 0.00;
			tag=0;
			compareData.clear();
			eventData.clear();
			EventBus.getDefault().unregister(this);
			finish();
			
			break;
		case R.id.select_cb_all:
		case R.id.car_all_goods_tv:
			// flag toggles select-all: from 0 every row is checked and the total becomes the sum
			// of price times number over eventData; from 1 every row is unchecked and the total is
			// 0. Example: rows 10 x 1 and 5 x 3 give 25.00.
			if (flag == 0) {  //未选中时
				mPayCb.setChecked(true);
				allMoney = 0.00;
				for(ShoppingCarListData md : eventData){
					allMoney =  allMoney + (md.price * md.number);
					md.isChecked = true;
				}
				mAllMoney.setText(Html.fromHtml(String.format("合计:<font color=\"#EC4040\">%s</font>", String.valueOf(String.format("%1$.2f", allMoney))))); //总钱数		
				flag = 1;
				mBuyGoodsAdapter.setData(eventData);					
			}else{   //全选状态变化
				mPayCb.setChecked(false);
				for(ShoppingCarListData md : eventData){
					md.isChecked = false;
				}
				flag = 0;
				allMoney = 0.00;
				mAllMoney.setText(Html.fromHtml(String.format("合计:<font color=\"#EC4040\">%s</font>", String.valueOf(String.format("%1$.2f", allMoney))))); //总钱数
				mBuyGoodsAdapter.setData(eventData);
			}
			// After either branch compareData holds one entry per current row with its new state,
			// replacing any earlier individual toggles.
			if(compareData.size()>0){
				compareData.clear();
			}
				for(ShoppingCarListData md : eventData){
				compareData.add(md);			
			}						
			break;
		case R.id.buy_goods_delete_tv:   //删除							
				
			String productCarId="";
			// Builds a comma list with a trailing comma, so ids 7 and 9 give 7,9, and sends it
			// only after the user confirms the dialog.
			for(ShoppingCarListData md : eventData){
			  if(md.isChecked){
				  productCarId = productCarId + String.valueOf(md.id).toString() +",";
			  }		  
			}
			if(productCarId.equals("")){
				Toast.makeText(getAty(), "未选择任何商品", Toast.LENGTH_LONG).show();
			}else{
				final String finalProductCarId = productCarId;
				MLDialogUtils.getDialog(getAty(), "删除", "确定删除？", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						requestBuyCarDelete(finalProductCarId);	
					}
				}, null, null);
			}
							
			break;
		case R.id.buy_goods_pay_btn:
            toPayData.clear();
			boolean goodsSelect = true;
			// Reads checked rows from the adapter's list rather than eventData; after a load both
			// hold the same row objects.
			for(ShoppingCarListData md : mBuyGoodsAdapter.getList()){
                if(md.isChecked){
                    toPayData.add(md);
                }
            }

            // Checkout is refused if nothing is checked or if any checked row has number 0.
            if(toPayData.size() > 0){
                for(ShoppingCarListData mdd:toPayData){
                    if(mdd.number == 0){
                        goodsSelect = false;
                    }
                }
                if(goodsSelect){
                    requestFastPay(toPayData);
                }else{
                    Toast.makeText(mBaseContext,"您所选的商品数量不能为0",Toast.LENGTH_LONG).show();
                }
            }else{
                Toast.makeText(mBaseContext,"购物车不能为空或者您未选择商品",Toast.LENGTH_LONG).show();
            }
			break;		
		}

	}


	/**
	 * Sends the chosen cart row ids, trailing comma included, with the user id as depotId; only on
	 * success does it open the accounts screen with toPayData, and any error shows a dialog that
	 * leads to the address screen.
	 */
	private void requestFastPay(List<ShoppingCarListData> toData) {
        String productCarIds ="";
	    for(ShoppingCarListData md : toData){
            productCarIds = productCarIds +  md.id +",";
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("productCarIds", productCarIds);
        map.put("depotId", ""+MLAppDiskCache.getUser().id);
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.BUYCARPAY, map,
                BuyCarDta.class, ShopService.getInstance());
        loadData(getBaseContext(), null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType type, Object obj) {
                startAct(getAty(), CarAccountsAty.class,toPayData);
            }
        }, new IHttpResultError() {
            @Override
            public void error(MLHttpType.RequestType type, Object obj) {
                MLDialogUtils.getDialog3(getAty(),"提示", "请设置默认地址", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tag2 = "accounts";
                        startAct(getAty(), MeAddressAty.class,tag2);
                    }
                }, null, null);
            }
        });
	}

	private void requestBuyCarDelete(String productCarId) {
		if (productCarId != "" && productCarId != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("productCarId", productCarId);
			MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.SHOPPINGDELETE, map,
			String.class, ShopService.getInstance());
			
			loadData(getBaseContext(), null, message, new IHttpResultSuccess() {
				@Override
				public void success(MLHttpType.RequestType type, Object obj) {
					// After a delete the cart reloads from page 1; under select-all the selection
					// is dropped, and the total is zeroed either way because deleted rows may have
					// been counted in it.
					nowPage = 1;
					isRefresh = true;
					requestBuyCarGoods(); 
					if(flag == 1){
						eventData.clear();
						compareData.clear();
						mPayCb.setChecked(false);
						flag = 0;
					}
					allMoney = 0.00;
					mAllMoney.setText(Html.fromHtml(String.format("合计:<font color=\"#EC4040\">%s</font>", String.valueOf(String.format("%1$.2f", allMoney))))); //总钱数			
				}
				});
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key clears the same shared state as the title button before the default
		// handling closes the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK)         //监听返回事件
		{
			allMoney = 0.00;
			tag=0;
			compareData.clear();
			eventData.clear();
			EventBus.getDefault().unregister(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * depotId, nowPage and pageSize are all integers here, and setResList asks for the response to
	 * be parsed as a list of rows.
	 */
	private void requestBuyCarGoods() {
		
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("depotId", MLAppDiskCache.getUser().id);
		map.put("nowPage", nowPage);
		map.put("pageSize", pageSize);
		MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.SHOPPINGCARLIST, map,
				ShoppingCarListData.class, ShopService.getInstance());
		message.setResList(true);
		loadData(getAty(), "正在加载", message, new IHttpResultSuccess() {
			@Override
			public void success(MLHttpType.RequestType type, Object obj) {
				mDataCar = (List<ShoppingCarListData>) obj;
				// Server rows arrive unchecked, so checks are re-applied: to all rows under
				// select-all, otherwise the saved state for any id found in compareData.
				if(flag == 1){    //全选状态下刷新加入数据
					for(ShoppingCarListData md:mDataCar){
						md.isChecked = true;
					}
				}else if(tag != 0){
                    for(ShoppingCarListData md:mDataCar){
                        for(ShoppingCarListData mc:compareData){
                            if(md.id == mc.id){
                                md.isChecked = mc.isChecked;
                            }
                        }
                    }
                }
                if (isRefresh) {
					mBuyGoodsAdapter.setData(mDataCar);
				} else {
					mBuyGoodsAdapter.addData(mDataCar);
				}
				// A new list copy over the adapter's rows, so select-all and delete see everything
				// loaded so far, including appended pages.
				eventData = new ArrayList<>(mBuyGoodsAdapter.getList());
				// Under select-all every loaded row comes in checked, so the total covers the rows shown.
				if(flag == 1){
					allMoney = 0.00;
					for(ShoppingCarListData md : eventData){
						allMoney = allMoney + (md.price * md.number);
					}
					mAllMoney.setText(Html.fromHtml(String.format("合计:<font color=\"#EC4040\">%s</font>", String.valueOf(String.format("%1$.2f", allMoney))))); //总钱数
				}
				
				// A page shorter than pageSize means nothing follows, so only pull-down
				// refresh is offered.
				if (mDataCar.size() < pageSize) {//数据小于一页，不能滑动刷新
					mSwiprLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
				} else {
					mSwiprLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
				}
				// Stops the spinner whether the load came from a pull or from code.
				mSwiprLayout.setRefreshing(false);
			}
		});
	}
	
	/**
	 * The goodsId parameter carries the cart row id, sent as productCarId together with the new
	 * number; select is the event type, 4 or 5, and picks how the total moves.
	 */
	private void requestUpdateShoppingCarNum(int goodsId, int number,final int select) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("productCarId", goodsId);
		map.put("number", number);
		MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.UPDATESHOPPINGCAR, map,
				String.class, ShopService.getInstance());
		loadData(getAty(), "正在加载", message, new IHttpResultSuccess() {
			@Override
			public void success(MLHttpType.RequestType type, Object obj) {
				String s = (String) obj;
				// The total moves by one unit price per step, and only for a checked row. Then the
				// cart reloads from page 1, as after a delete.
				if(select == 4){
					if(mo.isChecked == true){
						allMoney = allMoney + mo.price;
						mAllMoney.setText(Html.fromHtml(String.format("合计:<font color=\"#EC4040\">%s</font>", String.valueOf(String.format("%1$.2f", allMoney))))); //总钱数				
					}
				}else if(select == 5){
					// Example: a checked row at price 3.5 lowers the total by 3.5 per minus step;
					// a zero total is left unchanged.
					if(mo.isChecked == true && allMoney != 0.00){
						allMoney = allMoney - mo.price;
						if(allMoney < 0){
							allMoney = 0;
						}
						mAllMoney.setText(Html.fromHtml(String.format("合计:<font color=\"#EC4040\">%s</font>", String.valueOf(String.format("%1$.2f", allMoney))))); //总钱数				
					}
				}
				
				nowPage = 1;
				isRefresh = true;
				requestBuyCarGoods();
			}
		},new IHttpResultError() {
			@Override
			public void error(MLHttpType.RequestType type, Object obj) {
				// On failure the total and the list are left as they were, and only a toast is
				// shown.
				Toast.makeText(mBaseContext, "数量修改有问题", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Unregisters on destroy as well, covering exits that go through neither the back key nor the
	 * title button.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();	
	    EventBus.getDefault().unregister(this);	
	}

}
