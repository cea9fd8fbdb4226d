/*
 * Runs a checkout screen for a single product: it shows the delivery address, the product list,
 * the available balance, the usable red-packet discount and the total, then places the order with
 * one of four payment methods. Loading is a chain: onCreate calls requestRedPacket, whose success
 * callback calls requestFastPay, whose success callback calls initView to fill the screen. A
 * type-2 address event restarts the same chain. The pay button sends one of four order requests,
 * all built from toData, addressId, canRedMoeny and the message box. An Alipay result comes back
 * as a message to mHandler and is then confirmed through requestAliPaySure.
 */
package com.brivotro.shop;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.bc.base.BaseAct;
import cn.bc.http.APIConstants;
import cn.bc.http.IHttpResultError;
import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.http.MLHttpType.RequestType;
import cn.bc.utils.MLAppDiskCache;
import cn.ml.base.http.MLHttpError;
import cn.ml.base.model.MLEventBusModel;
import cn.ml.base.utils.MLDialogUtils;
import cn.ml.base.widget.sample.MLNoScrollListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brivotro.R;
import com.brivotro.adapter.ShopBalanceAccountsAdapter;
import com.brivotro.me.MeAddressAty;
import com.brivotro.model.APliayData;
import com.brivotro.model.FastPayData;
import com.brivotro.model.MeAddressData;
import com.brivotro.model.PayResult;
import com.brivotro.model.UserRedPacketData;
import com.brivotro.services.MLWeiXinService;
import com.brivotro.services.ShopService;
import com.brivotro.utils.MLPayUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 商品结算
 * 
 */
public class BalanceAccountsAty extends BaseAct {
	
	/**
	 * Static, so the value is shared by every instance of this screen; it keeps the last Alipay
	 * order response so mHandler can read its orderId after the SDK returns.
	 */
	private static APliayData aPliayData;
	
	@ViewInject(R.id.titlebar_tv_left)
	private ImageButton titleBar;
	@ViewInject(R.id.accounts_tv_address)
	private TextView mAccountAddress;
	@ViewInject(R.id.accounts_tv_address_name)
	private TextView mAddressName;
	@ViewInject(R.id.goods_list_lv)
	private MLNoScrollListView mGoodsLv;
	@ViewInject(R.id.accounts_tv_redbag)
	private TextView mRedBag;
	@ViewInject(R.id.accounts_et_thing)
	private EditText mThing;
	@ViewInject(R.id.accounts_tv_total)
	private TextView mTvTotal;
	@ViewInject(R.id.accounts_tv_balance)
	private TextView mBalance;
	@ViewInject(R.id.accounts_tv_redMoney)
	private TextView mRedMoney;
	
	@ViewInject(R.id.pay_cb_one)
	private CheckBox payCbOne;
	@ViewInject(R.id.pay_cb_two)
	private CheckBox payCbTwo;
	@ViewInject(R.id.pay_cb_there)
	private CheckBox payCbThere;
	@ViewInject(R.id.pay_cb_four)
	private CheckBox payCbFour;
	
	/**
	 * Intent extras with the keys "goodsId" and "number", read by every request; onCreate casts
	 * them to HashMap, so the intent must carry one.
	 */
	private Map<String, Integer> toData;
	
	/**
	 * Set only in requestFastPay's success callback, and initView reads it throughout, so initView
	 * runs only after that load.
	 */
	private FastPayData data;
	
	private ShopBalanceAccountsAdapter mAdapterBalanceAccounts;
	
	/**
	 * Stays null until the user opens the address screen; once it is "accounts", initView no
	 * longer overwrites the address chosen through the event with the server's default.
	 */
	private String tag = null;
	
	private int addressId;
	private int productId;
	private int number;
	
	/**
	 * Red packets from requestRedPacket; initView scans this list to pick the discount.
	 */
	private List<UserRedPacketData> mAccountsData = new ArrayList<UserRedPacketData>();
	/**
	 * Number times price of the first product only, set in initView.
	 */
	private double totalMoeny = 0;
	/**
	 * Largest usable red packet, or 0 when the discount is switched off; every order request sends
	 * it as "redMoney".
	 */
	private double canRedMoeny = 0;
	
	/**
	 * Read from the disk cache in initView; it decides whether the discount is subtracted from the
	 * total and shown in the cash-on-delivery dialog.
	 */
	private boolean canUse = true;
	
	/**
	 * Created at the end of initView, so it exists only after the first settlement load succeeds.
	 */
	private IWXAPI api;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_balance_accounts);
		ViewUtils.inject(this);
		
		toData = (HashMap<String, Integer>) getIntentData();
		
		// Sticky registration still delivers an address event that was posted before this screen
		// registered; onDestroy unregisters it.
		EventBus.getDefault().registerSticky(this);
		
		// Starts the load chain; requestFastPay is called only from this request's success
		// callback.
		requestRedPacket();
		
		mAdapterBalanceAccounts = new ShopBalanceAccountsAdapter(getBaseContext(), R.layout.shop_balance_accounts_item);
		mGoodsLv.setAdapter(mAdapterBalanceAccounts);
	}
	
	
	// 选择默认地址
	public void onEvent(MLEventBusModel event) {
		// Type 2 carries a MeAddressData in obj[0]; other event types are ignored here.
		if (event.type == 2) {
			MeAddressData tagData = (MeAddressData) event.obj[0];
			mAddressName.setText(tagData.name + "   " + tagData.phone);
			// Spaces are removed from the area only, so an area of "A B" shows as "AB" followed by
			// the street address.
			mAccountAddress.setText(tagData.area.replace(" ", "") + tagData.address);
			// Orders use this id from now on; the reload below keeps the displayed address because
			// tag is already set.
			addressId = tagData.id;
			// 根据选择的地址重新请求红包和结算数据
			this.requestRedPacket();
		}
	}
	
	/**
	 * 请求结算的数据
	 */
	private void requestFastPay() {
		// 服务参数
		Map<String, Integer> parameters = new HashMap<String, Integer>();
		parameters.put("productId", toData.get("goodsId"));
		parameters.put("number", toData.get("number"));
		// depotId is the id of the user cached on disk.
		parameters.put("depotId", MLAppDiskCache.getUser().id);
		
		// 组装请求服务消息
		MLHttpRequestMessage message = new MLHttpRequestMessage(RequestType.SHOPPINGFASTPAY, parameters, FastPayData.class, ShopService.getInstance());
		
		// post数据并处理操作的结果
		loadData(getBaseContext(), null, message, new IHttpResultSuccess() {
			@Override
			public void success(RequestType type, Object result) {
				data = (FastPayData) result;
				initView();
			}
		}, new IHttpResultError() {
			
			// Any failure of this request is handled as a missing default address: the positive
			// button opens the address screen, and the negative button closes checkout.
			@Override
			public void error(RequestType type, Object errorObj) {
				// 根据返回的errorObj进行错误处理
				MLDialogUtils.getDialog3(getAty(), "提示", "请设置默认地址",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Setting tag before leaving makes the later initView keep the address
						// that comes back through the event.
						tag="accounts";
						startAct(getAty(), MeAddressAty.class,tag);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				},null);
			}
		});
	}
	
	/**
	 * 请求红包
	 */
	private void requestRedPacket() {
		
		// 服务参数
		Map<String, String> parameters = new HashMap<String, String>();
		
		// 组装请求服务消息
		MLHttpRequestMessage message = new MLHttpRequestMessage(RequestType.USERREDPACKET, parameters, UserRedPacketData.class, ShopService.getInstance());
		// Asks for a list result, which is why the success callback casts to List.
		message.setResList(true);
		
		// post数据并处理操作的结果
		loadData(getBaseContext(), null, message, new IHttpResultSuccess() {
			@SuppressWarnings("unchecked")
			@Override
			public void success(RequestType type, Object result) {
				// No error callback is passed, so if this request fails, requestFastPay is never
				// called and the screen stays unfilled.
				mAccountsData = (List<UserRedPacketData>) result;
				requestFastPay();
			}
		});
	}
	
	private void initView() {
		// The server default address is used only while no address has been picked on the address
		// screen.
		if(tag==null||tag.equalsIgnoreCase("")){
			mAddressName.setText(data.address.name + "   " + data.address.mobile);
			mAccountAddress.setText(data.address.area.replace(" ", "") + data.address.address);
			addressId = data.address.addressId;
		}
		mAdapterBalanceAccounts.setData(data.products);
		
		
		// For example, number 3 at price 12.5 gives 37.5; any further products are not counted.
		totalMoeny = data.products.get(0).number * data.products.get(0).price;

		// The balance is rounded to whole yuan by %1$.0f.
		mBalance.setText(Html.fromHtml(String.format("余额支付，可使用余额<font color=\"#EC4040\">%s元</font>",
				String.format("%1$.0f", data.balance))));
		
		// Reset first, so a reload after an address change does not keep the earlier value.
		canRedMoeny = 0;
		// Picks the largest packet whose threshold fullRedmoney is at most the total and whose
		// value is strictly below data.redMoney. Example: total 100, redMoney 30, packets (50,10),
		// (80,20), (120,25) give 20; a packet worth 30 would be skipped.
		for (UserRedPacketData da : mAccountsData) {
			if (totalMoeny >= da.fullRedmoney) {
				if (data.redMoney > da.redMoney && da.redMoney > canRedMoeny) {
					canRedMoeny = da.redMoney;
				}
			}
		}

		mRedMoney.setText(Html.fromHtml(String.format("红包余额<font color=\"#EC4040\">%s</font>元,可用<font color=\"#EC4040\">%s</font>元", String.format("%1$.0f", data.redMoney),
				String.format("%1$.0f", canRedMoeny))));
		
		// Re-read on every load, so a change in the cached setting takes effect on the next
		// reload.
		canUse = MLAppDiskCache.getCheck();
		
		if (canUse) {
			// With the example above, 100 minus 20 shows as ￥80.00.
			mTvTotal.setText(Html.fromHtml(String.format("合计<font color=\"#EC4040\">%s</font>", "￥" + String.format("%1$.2f", totalMoeny - canRedMoeny))));
		} else {
			// Zeroing here makes the order requests send redMoney 0 and makes the pay button show
			// the plain confirmation.
			canRedMoeny = 0;
			mTvTotal.setText(Html.fromHtml(String.format("合计<font color=\"#EC4040\">%s</font>", "￥" + String.format("%1$.2f", totalMoeny))));
		}
		
		//微信支付初始化
		api=WXAPIFactory.createWXAPI(this,APIConstants.APP_ID);
	}
	
	/**
	 * 按钮点击
	 */
	@OnClick({R.id.shop_balance_mllayout,R.id.apay_ll,R.id.weixin_ll,R.id.balance_ll,R.id.goods_ll_pay,R.id.accounts_tv_redbag,R.id.accounts_ib_pay,
		R.id.pay_cb_one,R.id.pay_cb_two,R.id.pay_cb_there,R.id.pay_cb_four,R.id.titlebar_tv_left})
	private void btnOnClick(View view) {
		// The four checkboxes act as one radio group: each row and its checkbox leave exactly one
		// box checked.
		switch (view.getId()) {
		case R.id.titlebar_tv_left:
			finish();
			break;
		case R.id.shop_balance_mllayout:
			tag="accounts";
    		startAct(getAty(), MeAddressAty.class,tag);
			break;
		case R.id.apay_ll:
		case R.id.pay_cb_one:
			payCbOne.setChecked(true);
			payCbTwo.setChecked(false);
			payCbThere.setChecked(false);
			payCbFour.setChecked(false);
			break;
		case R.id.weixin_ll:
		case R.id.pay_cb_two:
			payCbOne.setChecked(false);
			payCbTwo.setChecked(true);
			payCbThere.setChecked(false);
			payCbFour.setChecked(false);
			break;
		case R.id.balance_ll:
		case R.id.pay_cb_there:
			payCbOne.setChecked(false);
			payCbTwo.setChecked(false);
			payCbThere.setChecked(true);
			payCbFour.setChecked(false);
			break;
		case R.id.goods_ll_pay:
		case R.id.pay_cb_four:
			payCbOne.setChecked(false);
			payCbTwo.setChecked(false);
			payCbThere.setChecked(false);
			payCbFour.setChecked(true);
			break;
		case R.id.accounts_tv_redbag:
			startAct(getAty(), RedBagAty.class);
			break;
		case R.id.accounts_ib_pay:
			// Cash on delivery has its own path; with a discount the dialog spells out the split,
			// for example 100.0, 20.0 and 80.0, as plain double-to-string text.
			if (payCbFour.isChecked()) {
				if(canUse && canRedMoeny > 0){
					MLDialogUtils.getDialog(this, "付款", "您本次消费" + totalMoeny + "元，红包优惠" + canRedMoeny + "元，物流代收" + (totalMoeny - canRedMoeny)+ "元",  new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							requestCashDelivery();
						}
					},null, null);
				}else{
					MLDialogUtils.getDialog(this, "付款", "你要付款吗",  new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							requestCashDelivery();
						}
					},null, null);
				}
			}else{
				// The method is read when the dialog is confirmed; if no box is checked, nothing
				// is requested.
				MLDialogUtils.getDialog(this, "付款", "你要付款吗",  new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (payCbOne.isChecked()) {
							requestAliPay();
						}else if(payCbTwo.isChecked()){
							requestWeiXinPay();
						}else if(payCbThere.isChecked()){
							requestBalancePay();
						}
					}
				},null, null);
			}
			break;
		}
	}
	
	/**
	 * 请求货到付款的数据
	 */
	private void requestCashDelivery() {
		//服务参数
		Map<String, String> parameters = new HashMap<String, String>();
		// The four order requests send this same parameter set, all as strings; redMoney appears
		// as, for example, "20.0".
		parameters.put("addressId", ""+addressId);
		parameters.put("productId", ""+String.valueOf(toData.get("goodsId")));
		parameters.put("number", ""+String.valueOf(toData.get("number")));
		parameters.put("leaveMessage", mThing.getText().toString());
		parameters.put("redMoney", ""+canRedMoeny);
		parameters.put("depotId", ""+ MLAppDiskCache.getUser().id);
		
		//组装请求服务消息
		MLHttpRequestMessage message = new MLHttpRequestMessage(RequestType.ACCOUNTSCASHDELIVERY, parameters, String.class, ShopService.getInstance());
		
		//post数据并处理操作的结果
		loadData(getBaseContext(), null, message, new IHttpResultSuccess() {
			@Override
			public void success(RequestType type, Object result) {
				Toast.makeText(getAty(), "提交成功，请到订单查看", Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}
	
	/**
	 * 请求余额支付的数据
	 */
	private void requestBalancePay() {
		//服务参数
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("addressId", ""+addressId);
		parameters.put("productId", ""+String.valueOf(toData.get("goodsId")));
		parameters.put("number", ""+String.valueOf(toData.get("number")));
		parameters.put("leaveMessage", mThing.getText().toString());
		parameters.put("redMoney", ""+canRedMoeny);
		parameters.put("depotId", ""+ MLAppDiskCache.getUser().id);
		
		//组装请求服务消息
		MLHttpRequestMessage message = new MLHttpRequestMessage(RequestType.ACCOUNTBALANCEPAY, parameters, String.class, ShopService.getInstance());
		
		//post数据并处理操作的结果
		loadData(getBaseContext(), null, message, new IHttpResultSuccess() {
			@Override
			public void success(RequestType type, Object result) {
				Toast.makeText(getAty(), "支付成功", Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}
	
	/**
	 * 请求微信支付的数据
	 */
	private void requestWeiXinPay() {
		
		//服务参数
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("addressId", ""+addressId);
		parameters.put("productId", ""+String.valueOf(toData.get("goodsId")));
		parameters.put("number", ""+String.valueOf(toData.get("number")));
		parameters.put("leaveMessage", mThing.getText().toString());
		parameters.put("redMoney", ""+canRedMoeny);
		parameters.put("depotId", ""+ MLAppDiskCache.getUser().id);
		
		//组装请求服务消息
		MLHttpRequestMessage message = new MLHttpRequestMessage(RequestType.ACCOUNTWEINXINPAY, parameters, null, MLWeiXinService.getInstance());
		
		//post数据并处理操作的结果
		loadData(getBaseContext(), null, message, new IHttpResultSuccess() {
			@Override
			public void success(RequestType type, Object result) {
				PayReq res = (PayReq) result;
				// The app id is registered before the request is sent to the WeChat client; the
				// disk-cache flag is then set to false.
				api.registerApp(APIConstants.APP_ID);
				api.sendReq(res);
				MLAppDiskCache.setWeixin(false);
			}
		}, new IHttpResultError() {
			
			@Override
			public void error(RequestType type, Object errorObj) {
				 // The error object is cast to MLHttpError and its message is shown as a toast.
				 MLHttpError error=(MLHttpError) errorObj;  
                 Toast.makeText(getBaseContext(), error.errorMessage, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * 请求支付宝支付的数据
	 */
	private void requestAliPay() {
		//服务参数
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("addressId", ""+addressId);
		parameters.put("productId", ""+String.valueOf(toData.get("goodsId")));
		parameters.put("number", ""+String.valueOf(toData.get("number")));
		parameters.put("leaveMessage", mThing.getText().toString());
		parameters.put("redMoney", ""+canRedMoeny);
		parameters.put("depotId", ""+ MLAppDiskCache.getUser().id);
		
		//组装请求服务消息
		MLHttpRequestMessage message = new MLHttpRequestMessage(RequestType.ACCOUNTSALIPAY, parameters, APliayData.class, ShopService.getInstance());
		
		//post数据并处理操作的结果
		loadData(getBaseContext(), null, message, new IHttpResultSuccess() {
			@Override
			public void success(RequestType type, Object result) {
				// Kept in the static field so that mHandler can later confirm this orderId.
				aPliayData = (APliayData) result;
				payForAlipay(aPliayData.payInfo);
			}
		},new IHttpResultError() {
			
			@Override
			public void error(RequestType type, Object errorObj) {
				MLHttpError error=(MLHttpError) errorObj;  
                Toast.makeText(getBaseContext(), error.errorMessage, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Message codes that mHandler tells apart: 1 carries a pay result string, 2 carries a check
	 * result shown as is.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					// Parses the result string from msg.obj; "9000" leads to server confirmation,
					// "8000" is reported as pending, and anything else is reported as failed.
					PayResult payResult = new PayResult((String) msg.obj);
					payResult.getResult();
					
					String resultStatus = payResult.getResultStatus();
					
					// 判断resultStatus 为“9000”则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						// The orderId comes from the Alipay response stored before the SDK was
						// launched.
						requestAliPaySure(aPliayData.orderId);
					} else {
						// "8000"代表支付结果还在等待确认
						if (TextUtils.equals(resultStatus, "8000")) {
							showMessage(BalanceAccountsAty.this, "支付结果确认中!");
							
						} else {
							// 其他值判断为支付失败
							showMessage(BalanceAccountsAty.this, "支付失败!");
							
						}
					}
					break;
				}
				case SDK_CHECK_FLAG: {
					showMessage(BalanceAccountsAty.this, "检查结果为：" + msg.obj);
					break;
				}
				default:
					break;
			}
		};
	};
	/**
	 * 通过支付宝接口进行支付
	 */
	private void payForAlipay(String info) {
		// The pay result is delivered as a message to mHandler, not returned from this call.
		MLPayUtils.payForAlipay(this, info, mHandler);
	}
	
	/**
	 * 确认已支付完成的数据
	 */
	private void requestAliPaySure(String orderId) {
		//服务参数
		Map<String, String> parameters = new HashMap<String, String>();
		// The order id is sent as a string; the reply is parsed as Boolean.
		parameters.put("orderId", ""+orderId);
		
		//组装请求服务消息
		MLHttpRequestMessage message = new MLHttpRequestMessage(RequestType.SURE_ALIPAY, parameters, Boolean.class, ShopService.getInstance());
		
		//post数据并处理操作的结果
		loadData(getBaseContext(), null, message, new IHttpResultSuccess() {
			@Override
			public void success(RequestType type, Object result) {
				Toast.makeText(getBaseContext(), "付款成功", Toast.LENGTH_LONG).show();
				// The screen closes only after the server confirms the payment.
				getAty().finish();
			}
		},new IHttpResultError() {
			
			@Override
			public void error(RequestType type, Object errorObj) {
				MLHttpError error=(MLHttpError) errorObj;  
                Toast.makeText(getBaseContext(), error.errorMessage, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the sticky registration in onCreate, so events stop reaching a destroyed screen.
		EventBus.getDefault().unregister(this);
	}
}
