/*
 * Tops up the wallet by WeChat Pay or Alipay. Two check boxes act as a pair of radio buttons that
 * pick the channel. On submit, the typed amount and the cached user id go to the server, which
 * returns either a PayReq for the WeChat SDK or APliayData whose alipay string goes to MLPayUtils
 * together with mHandler. The Alipay outcome comes back to mHandler as a message, and a 9000
 * status sends the stored order id to WALLET_SURE_ALIPAY, whose success closes the screen. Server
 * errors from all three requests are shown as toasts of their errorMessage.
 */
package com.brivotro.me;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import cn.bc.base.BaseAct;
import cn.bc.http.APIConstants;
import cn.bc.http.IHttpResultError;
import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.http.MLHttpType;
import cn.bc.utils.MLAppDiskCache;
import cn.ml.base.http.MLHttpError;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brivotro.R;
import com.brivotro.model.APliayData;
import com.brivotro.model.PayResult;
import com.brivotro.services.MLWeiXinService;
import com.brivotro.services.MeService;
import com.brivotro.services.ShopService;
import com.brivotro.utils.MLPayUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class MeWalletPayAty extends BaseAct {
    @ViewInject(R.id.wallet_cb_one)
    private CheckBox mBoxOne;
    @ViewInject(R.id.wallet_cb_two)
    private CheckBox mBoxTwo;
    @ViewInject(R.id.input_et_moeny)
    private EditText mInputMoeny;
    /**
     * WeChat API handle, created in onCreate with the app id from APIConstants and used again when
     * the pay request is sent.
     */
    private IWXAPI api;
    /**
     * Static, so it is shared by every instance of this screen. It is set in the Alipay order
     * callback and read by mHandler on a 9000 status, so it has to be assigned before the payment
     * result arrives.
     */
    private static APliayData aPliayData;
    /**
     * Message codes told apart in handleMessage: SDK_PAY_FLAG carries the raw Alipay result string
     * in obj, and SDK_CHECK_FLAG carries a check result that is shown as is.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    /**
     * A Handler built with no Looper binds to the thread that creates the activity, which is the
     * main thread. Its toasts and follow-up requests therefore run on the UI thread even when the
     * message is posted from elsewhere.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult parses the string in msg.obj, and the branches below are chosen by
                    // its status alone. For example "9000" triggers confirmation, "8000" a pending
                    // notice, and any other value a failure notice.
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        requestAliPaySure(aPliayData.orderId);
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        if (TextUtils.equals(resultStatus, "8000")) {
                            showMessage(MeWalletPayAty.this,
                                    "支付结果确认中!");

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            showMessage(MeWalletPayAty.this, "支付失败!");

                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    showMessage(MeWalletPayAty.this, "检查结果为：" + msg.obj);
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_wallet_pay);
        // Created before injection, and this one instance is later registered and used to send the
        // WeChat pay request.
        api = WXAPIFactory.createWXAPI(this, APIConstants.APP_ID);
        ViewUtils.inject(this);
    }

    @OnClick({R.id.titlebar_tv_left, R.id.weixin_pay_ll, R.id.zhifubao_pay_ll, R.id.money_btn, R.id.wallet_cb_one, R.id.wallet_cb_two})
    private void allOnClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_tv_left:
                finish();
                break;
            case R.id.weixin_pay_ll:
            case R.id.wallet_cb_one:
                // Clearing the other box first means at most one channel stays checked; tapping
                // either the whole row or the box itself picks WeChat.
                mBoxTwo.setChecked(false);
                mBoxOne.setChecked(true);
                break;
            case R.id.zhifubao_pay_ll:
            case R.id.wallet_cb_two:
                mBoxOne.setChecked(false);
                mBoxTwo.setChecked(true);
                break;
            case R.id.money_btn:
                // Only emptiness is checked; the amount goes to the server exactly as typed, with
                // no parsing or range check here.
                if (mInputMoeny.getText().toString() == null || mInputMoeny.getText().toString().equals("")) {
                    Toast.makeText(getBaseContext(), "金额不能为空", Toast.LENGTH_LONG).show();
                } else {
                    // If neither box is checked, the click sends nothing and shows nothing.
                    if (mBoxOne.isChecked()) {
                        requestRechargeByWeiXinPay();
                    } else if (mBoxTwo.isChecked()) {
                        requestRechargeByAliPay();
                    }
                }
                break;
        }
    }

    private void requestRechargeByWeiXinPay() {
        Map<String, String> map = new HashMap<>();
        map.put("money", mInputMoeny.getText().toString());
        map.put("depotId", MLAppDiskCache.getUser().id + "");
        // No result class is given here; the success callback casts its data to PayReq, so
        // MLWeiXinService has to deliver that type.
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.RECHARGEBYWEIXINPAY, map, null, MLWeiXinService.getInstance());
        loadData(getBaseContext(), null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType type, Object data) {
                PayReq ret = (PayReq) data;
                //注册微信
                api.registerApp(APIConstants.APP_ID);
                api.sendReq(ret);
                // The cache flag is set right after sendReq, whatever sendReq returns; the WeChat
                // outcome does not pass through mHandler.
                MLAppDiskCache.setWeixin(true);
            }
        }, new IHttpResultError() {
            @Override
            public void error(MLHttpType.RequestType type, Object data) {
                MLHttpError httpError = (MLHttpError) data;
                Toast.makeText(getBaseContext(), httpError.errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void requestRechargeByAliPay() {
        Map<String, String> map = new HashMap<>();
        map.put("money", mInputMoeny.getText().toString());
        map.put("depotId", MLAppDiskCache.getUser().id + "");
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.RECHARGEBYALIPAY, map, APliayData.class, MeService.getInstance());
        loadData(getBaseContext(), null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType type, Object data) {
                // Stored in the static field before the SDK starts, so handleMessage can later
                // read orderId for the confirmation request.
                aPliayData = (APliayData) data;
                payForAlipay(aPliayData.alipay);
            }
        }, new IHttpResultError() {
            @Override
            public void error(MLHttpType.RequestType type, Object data) {
                MLHttpError httpError = (MLHttpError) data;
                Toast.makeText(getBaseContext(), httpError.errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 支付宝支付业务
     */
    private void payForAlipay(String data) {
        // mHandler is the route by which the Alipay outcome reaches handleMessage as an
        // SDK_PAY_FLAG or SDK_CHECK_FLAG message.
        MLPayUtils.payForAlipay(this, data, mHandler);
    }

    /**
     * 支付宝付款支付成功之后调用
     */
    private void requestAliPaySure(String orderId) {
        Map<String, String> map = new HashMap<>();
        // Concatenation turns the order id into map text under the key rechargeId.
        map.put("rechargeId", "" + orderId);
        MLHttpRequestMessage message = new MLHttpRequestMessage(MLHttpType.RequestType.WALLET_SURE_ALIPAY, map, Boolean.class, ShopService.getInstance());
        loadData(getBaseContext(), null, message, new IHttpResultSuccess() {
            @Override
            public void success(MLHttpType.RequestType type, Object data) {
                Toast.makeText(getBaseContext(), "付款成功", Toast.LENGTH_LONG).show();
                // The top-up screen closes only after the server confirms the recharge; on error
                // it stays open and shows the message.
                getAty().finish();
            }
        }, new IHttpResultError() {
            @Override
            public void error(MLHttpType.RequestType type, Object data) {
                MLHttpError httpError = (MLHttpError) data;
                Toast.makeText(getBaseContext(), httpError.errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

}
