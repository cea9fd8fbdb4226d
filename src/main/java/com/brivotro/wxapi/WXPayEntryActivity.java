/*
 * Receives the payment result from IWXAPI and reports it to the user and the server. onCreate and
 * onNewIntent both pass the current intent to handleIntent, which calls onResp. On error code 0,
 * the MLAppDiskCache.getWeixin flag picks either a wallet-recharge or a shop-order confirm
 * request, and both send APP.out_trade_no. A toast is then shown and the activity finishes. Any
 * other code shows a failure message and also finishes. The two confirm methods differ only in
 * request type and parameter key.
 */
package com.brivotro.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import cn.bc.base.APP;
import cn.bc.base.BaseAct2;
import cn.bc.http.APIConstants;
import cn.bc.http.IHttpResultError;
import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.http.MLHttpType;
import cn.bc.utils.MLAppDiskCache;
import cn.ml.base.http.MLHttpError;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brivotro.R;
import com.brivotro.services.ShopService;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class WXPayEntryActivity extends BaseAct2
        implements IWXAPIEventHandler {

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;
    @ViewInject(R.id.weixin_tv_pay) private TextView _statusTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pay_result);
        ViewUtils.inject(this);
        // onNewIntent uses this field as well, so it depends on onCreate having created the API
        // object.
        api = WXAPIFactory.createWXAPI(this, APIConstants.APP_ID);

        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent means later getIntent calls return the latest payment result
        // rather than the launch intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }
    @Override
    public void onReq(BaseReq req) {
    }
    @Override
    public void onResp(BaseResp resp) {
        // Only 0 counts as success, so every nonzero code goes to the failure branch.
        if (resp.errCode == 0) {
            _statusTv.setText("支付成功");
            // A true flag sends the trade number as rechargeId for a wallet top-up, and false
            // sends it as orderId for a shop order.
            if (MLAppDiskCache.getWeixin()) {
                requestWalletWeixinSure(APP.out_trade_no);
            }else {
                requestshopWeixinSure(APP.out_trade_no);
            }
            Toast.makeText(getAty(), "支付成功", Toast.LENGTH_LONG).show();
            getAty().finish();
        } else {
            _statusTv.setText("支付失败");
            Toast.makeText(getAty(), "支付失败", Toast.LENGTH_LONG).show();
            getAty().finish();
        }
    }

    private void requestshopWeixinSure(String orderId) {
        Map<String, String> mp = new HashMap<String, String>();
        // Concatenating with "" turns a null id into the text "null", so the key is always
        // present.
        mp.put("orderId", orderId + "");
        // The server reply is parsed as a Boolean, but the success callback shows its toast and
        // finishes without reading that value.
        MLHttpRequestMessage msg = new MLHttpRequestMessage(MLHttpType.RequestType.SUREWEIXIN_PAY, mp, Boolean.class, ShopService.getInstance());
        this.loadData(this.getBaseContext(), null, msg, new IHttpResultSuccess() {

            @Override
            public void success(MLHttpType.RequestType type, Object data) {

                Toast.makeText(getBaseContext(), "付款成功", Toast.LENGTH_LONG).show();
                getAty().finish();
            }

        }, new IHttpResultError() {

            @Override
            public void error(MLHttpType.RequestType type, Object data) {
                // On error the data is cast to MLHttpError and its message is shown, and this
                // callback does not finish the activity.
                MLHttpError error = (MLHttpError) data;
                Toast.makeText(getBaseContext(), error.errorMessage, Toast.LENGTH_LONG).show();
            }

        });
    }

    private void requestWalletWeixinSure(String orderId) {
        Map<String, String> mp = new HashMap<String, String>();
        // Follows the same flow as the shop confirm, except it uses the rechargeId key and the
        // WALLET_SUREWEIXIN_PAY request type.
        mp.put("rechargeId", orderId + "");
        MLHttpRequestMessage msg = new MLHttpRequestMessage(MLHttpType.RequestType.WALLET_SUREWEIXIN_PAY, mp, Boolean.class, ShopService.getInstance());
        this.loadData(this.getBaseContext(), null, msg, new IHttpResultSuccess() {

            @Override
            public void success(MLHttpType.RequestType type, Object data) {

                Toast.makeText(getBaseContext(), "付款成功", Toast.LENGTH_LONG).show();
                getAty().finish();
            }

        }, new IHttpResultError() {

            @Override
            public void error(MLHttpType.RequestType type, Object data) {
                MLHttpError error = (MLHttpError) data;
                Toast.makeText(getBaseContext(), error.errorMessage, Toast.LENGTH_LONG).show();
            }

        });
    }
}
