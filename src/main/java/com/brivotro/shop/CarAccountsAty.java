/*
 * Runs the checkout screen for the cart items passed in the intent. It loads the user's red
 * packets, then a settlement quote, and shows the address, products, balance, usable red-packet
 * discount and total. It then submits the order as cash on delivery, balance, WeChat or Alipay.
 * Loading is chained: requestRedPacket must succeed before requestFastPay runs, and its quote
 * fills data and drives initView. Every payment request reads the addressId, productCarIds and
 * canRedMoeny that initView or an address event left behind, while Alipay results come back
 * through mHandler, which has the server confirm the order before the screen closes.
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
import cn.bc.http.MLHttpType;
import cn.bc.utils.MLAppDiskCache;
import cn.ml.base.http.MLHttpError;
import cn.ml.base.model.MLEventBusModel;
import cn.ml.base.utils.MLDialogUtils;
import cn.ml.base.widget.sample.MLNoScrollListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brivotro.R;
import com.brivotro.adapter.BuyCarAccountsAdapter;
import com.brivotro.me.MeAddressAty;
import com.brivotro.model.APliayData;
import com.brivotro.model.BuyCarDta;
import com.brivotro.model.MeAddressData;
import com.brivotro.model.PayResult;
import com.brivotro.model.ShoppingCarListData;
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

public class CarAccountsAty extends BaseAct {

	@ViewInject(R.id.goods_list_lv)
	private MLNoScrollListView mGoodsLv;
	@ViewInject(R.id.titlebar_tv_left)
	private ImageButton titleBar;
	@ViewInject(R.id.accounts_tv_balance)
	private TextView mBalance;// 余额显示
	@ViewInject(R.id.accounts_tv_redMoney)
	private TextView mRedMoney;// 红包余额显示
	@ViewInject(R.id.accounts_tv_address_name)
	private TextView mAddressName;// 绑定地址名字
	@ViewInject(R.id.accounts_tv_address)
	private TextView mAccountAddress;// 绑定地址
	@ViewInject(R.id.accounts_tv_redbag)
	private TextView mRedBag;// 使用红包
	@ViewInject(R.id.accounts_et_thing)
	private EditText mLessMage;
	@ViewInject(R.id.accounts_tv_total)
	private TextView mTvTotal;//总数
	@ViewInject(R.id.pay_cb_one)
	private CheckBox payCbOne;//支付宝
	@ViewInject(R.id.pay_cb_two)
	private CheckBox payCbTwo;//微信
	@ViewInject(R.id.pay_cb_there)
	private CheckBox payCbThere;//余额
	@ViewInject(R.id.pay_cb_four)
	private CheckBox payCbFour;//现金付款

	private BuyCarAccountsAdapter mAdapterBalanceAccounts;// 结算列表的适配器
	/**
	 * Null until the address screen is opened from here; once it is "accounts", initView keeps the
	 * address the user picked instead of overwriting it with the quote's default address.
	 */
	private String tag = null;
	/**
	 * Red packets from requestRedPacket, replaced on each load and scanned by initView to choose
	 * the discount.
	 */
	private List<UserRedPacketData> mAccountsData = new ArrayList<>();
	/**
	 * Settlement quote from requestFastPay; initView and the cash-on-delivery dialog read it, so
	 * it is null until the first quote arrives.
	 */
	private BuyCarDta data;
	/**
	 * Cart rows passed in through the intent; their ids make up productCarIds.
	 */
	private List<ShoppingCarListData> toData;
	private IWXAPI api;// 微信支付
	/**
	 * Kept after the Alipay order request so mHandler can pass its orderId to the confirmation
	 * call.
	 */
	private static APliayData aPliayData;// 支付宝回调数据
	/**
	 * Taken from MLAppDiskCache.getCheck() in initView; when false, canRedMoeny is forced to 0.
	 */
	private boolean canUse = true;//是否可以使用余额或者红包
	/**
	 * Red-packet amount taken off the total and sent as redMoney with every payment request.
	 */
	private double canRedMoeny = 0;//可使用金额
	/**
	 * Set from the quote's default address or from an address event, and sent with each payment
	 * request.
	 */
	private int addressId;//默认地址id
	/**
	 * Comma-terminated cart ids rebuilt in initView and sent by the payment requests, e.g. ids 3
	 * and 7 give "3,7,".
	 */
	private String productCarIds = "";//传的id


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_balance_accounts);
		ViewUtils.inject(this);
		mAdapterBalanceAccounts = new BuyCarAccountsAdapter(getBaseContext(), R.layout.shop_balance_accounts_item);
		mGoodsLv.setAdapter(mAdapterBalanceAccounts);
		mAdapterBalanceAccounts.clear();//清除数据
		toData = (List<ShoppingCarListData>) getIntentData();
		// Sticky registration means an address event posted before this screen subscribes is still
		// delivered to onEvent.
		EventBus.getDefault().registerSticky(this);
		// Starts the load chain; the quote request only goes out after the red packets arrive.
		requestRedPacket();
	}

	/**
	 * Handles type 2 events carrying a MeAddressData in obj[0]: shows the chosen address, stores
	 * its id, then reloads red packets and the quote so the totals are recalculated. Other types
	 * are ignored.
	 */
	public void onEvent(MLEventBusModel model) {
		if(model.type == 2){
			MeAddressData fromData = (MeAddressData) model.obj[0];
			mAddressName.setText(fromData.name+ "   "+ fromData.phone);
			mAccountAddress.setText(fromData.area + fromData.address);
			addressId = fromData.id;
			requestRedPacket();
		}

	}
	/**
	 * 初始化数据
	 */
	private void requestFastPay() {
		// Local list built only for this quote request; the field of the same name is filled in
		// initView.
		String productCarIds = "";
		for(ShoppingCarListData childData:toData){
			productCarIds += childData.id + ",";
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("productCarIds", productCarIds);
		map.put("depotId", MLAppDiskCache.getUser().id+"");
		MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.BUYCARPAY, map,
				BuyCarDta.class, ShopService.getInstance());
		// On success the quote is stored and the screen drawn; on error the user is asked to set a
		// default address, and declining closes the screen.
		loadData(this.getBaseContext(), null, message, new IHttpResultSuccess() {
					@Override
					public void success(MLHttpType.RequestType type, Object obj) {
						data = (BuyCarDta) obj;
						initView();
					}
				}, new IHttpResultError() {
					@Override
					public void error(MLHttpType.RequestType type, Object obj) {
						MLDialogUtils.getDialog3(getAty(), "提示", "请设置默认地址", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 设置地址
								tag = "accounts";
								// Setting tag here makes the next initView keep the address chosen
								// on that screen.
								startAct(getAty(), MeAddressAty.class, tag);
							}
							}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}, null);
					}
				});

	}
	/**
	 * 初始化数据
	 */
	private void requestRedPacket() {
		Map<String, String> map = new HashMap<String, String>();
		MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.USERREDPACKET, map,
				UserRedPacketData.class, ShopService.getInstance());
		// Asks for a list response, so the success handler receives a List of UserRedPacketData.
		message.setResList(true);
		// requestFastPay is only reached from this success path.
		loadData(this.getBaseContext(), null, message, new IHttpResultSuccess() {
					@Override
					public void success(MLHttpType.RequestType type, Object obj) {
						mAccountsData = (List<UserRedPacketData>) obj;
						requestFastPay();
					}
				});

	}

	/**
	 * Fills the screen from the quote: address (unless the user picked one), products, balance,
	 * usable red packet and total.
	 */
	private void initView() {
		double totalMoeny = data.allMoney;
		productCarIds = "";
		for (ShoppingCarListData toD:toData){
			productCarIds += String.valueOf(toD.id).toString() + ",";
		}
		if (tag == null || tag.equalsIgnoreCase("")) {
			mAddressName.setText(data.address.name + "   " + data.address.mobile);
			mAccountAddress.setText(data.address.area + data.address.address);
			addressId = data.address.addressId;
		}
		mAdapterBalanceAccounts.setData(data.products);
		// Rounds to whole yuan, so a balance of 12.6 shows as 13, while the total further down
		// keeps two decimals.
		mBalance.setText(Html.fromHtml(
				String.format("余额支付，可使用余额<font color=\"#EC4040\">%s元</font>", "￥"+String.format("%1$.0f", data.balance))));
		canRedMoeny = 0;
		// Keeps the largest packet whose fullRedmoney threshold the order total reaches and whose
		// amount is strictly below the user's red-packet balance. Example: total 120, balance 30,
		// packets (100, 10), (150, 20), (50, 5): the 150 one misses the threshold, 10 beats 5, so
		// canRedMoeny is 10 and the total shows 110.00.
		for (UserRedPacketData da : mAccountsData) {
			//如果红包总额大于购物条件，与当前财富相对比，取小者
			if (totalMoeny >= da.fullRedmoney&&data.redMoney>da.redMoney&&da.redMoney>canRedMoeny) {
				canRedMoeny = da.redMoney;
			}
		}
		mRedMoney.setText(Html.fromHtml(
				String.format("红包余额<font color=\"#EC4040\">%s</font>元,可用<font color=\"#EC4040\">%s</font>元", "￥"+String.format("%1$.0f", data.redMoney), "￥"+String.format("%1$.0f", canRedMoeny))));
		// When the cached flag is off the discount is dropped, and the payment requests send
		// redMoney 0.
		canUse = MLAppDiskCache.getCheck();
		if(canUse){
			mTvTotal.setText(Html.fromHtml(String.format("合计<font color=\"#EC4040\">%s</font>", "￥"+String.format("%1$.2f", totalMoeny-canRedMoeny))));
		}else{
			canRedMoeny = 0;
			mTvTotal.setText(Html.fromHtml(String.format("合计<font color=\"#EC4040\">%s</font>", "￥"+String.format("%1$.2f", totalMoeny))));
		}
		// 微信支付
		api = WXAPIFactory.createWXAPI(this, APIConstants.APP_ID);
	}

	/**
	 * One handler for the back button, address row, payment rows and boxes, red-packet link and
	 * pay button.
	 */
	@OnClick({ R.id.titlebar_tv_left, R.id.shop_balance_mllayout, R.id.apay_ll, R.id.weixin_ll, R.id.balance_ll,R.id.goods_ll_pay,
		R.id.pay_cb_one,R.id.pay_cb_two,R.id.pay_cb_there,R.id.pay_cb_four,R.id.accounts_tv_redbag,R.id.accounts_ib_pay })
	private void btnOnClick(View view) {
		switch (view.getId()) {
			case R.id.titlebar_tv_left:
				toData = null;
				finish();
				mAdapterBalanceAccounts.clear();//清除数据
				break;
			case R.id.shop_balance_mllayout:
				// 设置地址
				tag = "accounts";
				startAct(getAty(), MeAddressAty.class, tag);
				break;
			case R.id.apay_ll://支付宝支付
			case R.id.pay_cb_one:
				// The four boxes act as a single choice: each case checks its own box and clears
				// the other three.
				payCbOne.setChecked(true);
				payCbTwo.setChecked(false);
				payCbThere.setChecked(false);
				payCbFour.setChecked(false);
				break;
			case R.id.weixin_ll://微信支付
			case R.id.pay_cb_two://微信支付box
				payCbOne.setChecked(false);
				payCbTwo.setChecked(true);
				payCbThere.setChecked(false);
				payCbFour.setChecked(false);
				break;
			case R.id.balance_ll://余额支付
			case R.id.pay_cb_there://余额支付box
				payCbOne.setChecked(false);
				payCbTwo.setChecked(false);
				payCbThere.setChecked(true);
				payCbFour.setChecked(false);
				break;
			case R.id.goods_ll_pay://现金支付
				case R.id.pay_cb_four://现金支付box
				payCbOne.setChecked(false);
				payCbTwo.setChecked(false);
				payCbThere.setChecked(false);
				payCbFour.setChecked(true);
				break;
			case R.id.accounts_tv_redbag://使用红包
				startAct(getAty(), RedBagAty.class);
				break;
			case R.id.accounts_ib_pay://付款
				if(payCbFour.isChecked()){ //如果是现金支付
					// The itemised dialog appears only when a discount applies; otherwise a plain
					// confirmation is shown. Both submit the cash order on confirm.
					if(canUse&&canRedMoeny>0) {
						// Doubles are concatenated as they are, so allMoney 120 with canRedMoeny
						// 10 reads 120.0, 10.0 and 110.0.
						MLDialogUtils.getDialog(this, "付款", "您本次消费"+data.allMoney+"元，红包优惠"+canRedMoeny+"元，物流代收"+(data.allMoney-canRedMoeny)+"元", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								requestCashDelivery();
							}
						}, null, null);
					}else{
						MLDialogUtils.getDialog(this, "付款", "你要付款吗", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								requestCashDelivery();
							}
						}, null, null);
					}

				}else {
					// If no box is checked, confirming this dialog does nothing.
					MLDialogUtils.getDialog(this, "付款", "你要付款吗", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (payCbOne.isChecked()) {//选择支付宝支付
								requestAliPay();
							} else if (payCbTwo.isChecked()) {//选择微信支付
								requestWeiXinPay();
							} else if (payCbThere.isChecked()) {//选择余额支付
								requestBalancePay();
							}
						}
					}, null, null);
				}
				break;
		}
	}

	/*
	使用购物车现金购买
	 */
	private void requestCashDelivery() {
		// All four order requests send the same fields: address id, cart ids, the note typed in
		// mLessMage, the discount and the user's id as depotId.
		Map<String, String> map = new HashMap<String, String>();
		map.put("addressId", addressId+"");
		map.put("productCarIds", productCarIds);
		map.put("leaveMessage", mLessMage.getText().toString());
		map.put("redMoney", canRedMoeny+"");
		map.put("depotId", MLAppDiskCache.getUser().id+"");
		MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.ACCOUNTSCARCASHDELIVERY, map,
				String.class, ShopService.getInstance());
		loadData(this.getBaseContext(), null, message, new IHttpResultSuccess() {
			@Override
			public void success(MLHttpType.RequestType type, Object obj) {
				Toast.makeText(getAty(), "提交成功，请到订单查看", Toast.LENGTH_LONG).show();
				// Posted sticky, so a subscriber that registers later still receives it; the
				// screen then closes.
				EventBus.getDefault().postSticky(new MLEventBusModel(18, true));//清除购物车指定商品
				finish();
			}
		});
	}
    /*
    余额转钱支付
     */
	private void requestBalancePay() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("addressId", addressId+"");
		map.put("productCarIds", productCarIds);
		map.put("leaveMessage", mLessMage.getText().toString());
		map.put("redMoney", canRedMoeny+"");
		map.put("depotId", MLAppDiskCache.getUser().id+"");
		MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.ACCOUNTSCARBALANCEPAY, map,
				String.class, ShopService.getInstance());
		loadData(this.getBaseContext(), null, message, new IHttpResultSuccess() {
			@Override
			public void success(MLHttpType.RequestType type, Object obj) {
				EventBus.getDefault().postSticky(new MLEventBusModel(18, true));//清除购物车指定商品
				Toast.makeText(getAty(), "支付成功", Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}

	/**
	 * 微信支付
	 */
	private void requestWeiXinPay() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("addressId", addressId+"");
		map.put("productCarIds", productCarIds);
		map.put("leaveMessage", mLessMage.getText().toString());
		map.put("redMoney", canRedMoeny+"");
		map.put("depotId", MLAppDiskCache.getUser().id+"");
		// No response class is passed; the success handler casts the result to PayReq, so
		// MLWeiXinService must return one.
		MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.ACCOUNTSCARWEIXINPAY, map, null,
				MLWeiXinService.getInstance());
		loadData(this.getBaseContext(), null, message, new IHttpResultSuccess() {
					@Override
					public void success(MLHttpType.RequestType type, Object obj) {
						PayReq ret = (PayReq) obj;
						api.registerApp(APIConstants.APP_ID);
						// Hands the request to the WeChat app; this screen stays open and the cart
						// event is posted at once, before any payment result is known.
						api.sendReq(ret);
						MLAppDiskCache.setWeixin(false);
						EventBus.getDefault().postSticky(new MLEventBusModel(18, true));//清除购物车指定商品
					}
				}, new IHttpResultError() {
					@Override
					public void error(MLHttpType.RequestType type, Object obj) {
						// Errors arrive as an MLHttpError whose message is shown in a toast.
						MLHttpError error = (MLHttpError) obj;
						Toast.makeText(getBaseContext(), error.errorMessage, Toast.LENGTH_LONG).show();
					}
				});

	}

	/**
	 * 支付宝支付
	 */
	private void requestAliPay() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("addressId", addressId+"");
		map.put("productCarIds", productCarIds);
		map.put("leaveMessage", mLessMage.getText().toString());
		map.put("redMoney", canRedMoeny+"");
		map.put("depotId", MLAppDiskCache.getUser().id+"");
		MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.ACCOUNTSCARALIPAY, map,
				APliayData.class, ShopService.getInstance());
		loadData(this.getBaseContext(), null, message, new IHttpResultSuccess() {
					@Override
					public void success(MLHttpType.RequestType type, Object obj) {
						// Stored before payment starts so mHandler can read orderId when the
						// Alipay result arrives.
						aPliayData = (APliayData) obj;
						EventBus.getDefault().postSticky(new MLEventBusModel(18, true));//清除购物车指定商品
						// payInfo goes to MLPayUtils together with mHandler, which then receives
						// the outcome.
						payForAlipay(aPliayData.payInfo);
					}
				}, new IHttpResultError() {
					@Override
					public void error(MLHttpType.RequestType type, Object obj) {
						MLHttpError error = (MLHttpError) obj;
						Toast.makeText(getBaseContext(), error.errorMessage, Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * Message codes mHandler switches on: a payment result and a check result.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	private void payForAlipay(String data) {
		MLPayUtils.payForAlipay(this, data, mHandler);
	}

	/**
	 * Created in the activity's field initialiser, so it handles messages on the main thread and
	 * turns Alipay SDK results into a server confirmation or a shown message.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					// msg.obj is the raw result string, which PayResult parses.
					PayResult payResult = new PayResult((String) msg.obj);
					payResult.getResult();
					// 判断resultStatus 为9000则代表支付成功
					String resultStatus = payResult.getResultStatus();
					if (TextUtils.equals(resultStatus, "9000")) {
						requestAliPaySure(aPliayData.orderId);//支付成功后通知服务器确认
					} else {
						// 判断resultStatus 为非“9000”则代表可能支付失败
						// “8000”代表支付结果因为支付渠道原因或者系统原因尚在等待确认，最终交易是否成功以服务端异步通知为准（小概率状态）
						if (TextUtils.equals(resultStatus, "8000")) {
							showMessage(CarAccountsAty.this, "支付结果确认中!");
						} else {
							// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
							showMessage(CarAccountsAty.this, "支付失败!");
						}
					}
					break;
				}
				case SDK_CHECK_FLAG: {
					showMessage(CarAccountsAty.this, "检查结果为：" + msg.obj);
					break;
				}
				default:
					break;
			}
		}
	};

	/**
	 * Asks the server to confirm the paid order. Only a success here shows the paid toast and
	 * closes the screen; a failure leaves it open with a failure toast.
	 */
	private void requestAliPaySure(String orderId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderId", orderId+"");
		MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.SURE_ALIPAY, map,
				Boolean.class, ShopService.getInstance());
		loadData(this.getBaseContext(), null, message, new IHttpResultSuccess() {
					@Override
					public void success(MLHttpType.RequestType type, Object obj) {
						Toast.makeText(getBaseContext(), "付款成功", Toast.LENGTH_LONG).show();
						getAty().finish();
					}
				},new IHttpResultError() {
					@Override
					public void error(MLHttpType.RequestType type, Object obj) {
						Toast.makeText(getBaseContext(), "付款失败", Toast.LENGTH_LONG).show();
					}
				});
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the sticky registration in onCreate so no further events are delivered to
		// this screen once it is destroyed.
		EventBus.getDefault().unregister(this);
	}
}
