// Stand-in for the WeChat SDK (not served by any registry): a billing stand-in that answers every payment unpaid by default.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    /**
     * errCode of the answer to the next payment: -2 (user cancelled, the default) or -1 (failed).
     * Tests alone may set 0 (paid); the app never does.
     */
    public static int nextErrCode = -2;

    static final String EXTRA_ERR_CODE = "wxstub_errCode";
    static final String EXTRA_ERR_STR = "wxstub_errStr";
    static final String EXTRA_PREPAY_ID = "wxstub_prepayId";
    static final String EXTRA_EXT_DATA = "wxstub_extData";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StubWXAPI(context.getApplicationContext());
    }

    private static class StubWXAPI implements IWXAPI {
        private final Context context;

        StubWXAPI(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        /** Answers a payment (a PayReq) by starting the app's <package>.wxapi.WXPayEntryActivity with the result. */
        @Override
        public boolean sendReq(BaseReq req) {
            PayReq pay = (PayReq) req;
            int code = nextErrCode;
            Intent intent = new Intent();
            intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_ERR_CODE, code);
            intent.putExtra(EXTRA_ERR_STR, code == 0 ? "" : code == -2 ? "用户取消" : "支付失败");
            intent.putExtra(EXTRA_PREPAY_ID, pay.prepayId);
            intent.putExtra(EXTRA_EXT_DATA, pay.extData);
            context.startActivity(intent);
            return true;
        }

        /** Reads a payment answer from the intent and gives it to handler.onResp; false when it holds none. */
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (!intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
            resp.extData = intent.getStringExtra(EXTRA_EXT_DATA);
            handler.onResp(resp);
            return true;
        }
    }
}
