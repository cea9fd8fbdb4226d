// Stand-in for the Alipay SDK (not served by any registry): a billing stand-in whose pay answers "not paid" (6001) by default.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /**
     * resultStatus of the next payment: "6001" (user cancelled, the default), "4000" (failed) or "8000" (pending).
     * Tests alone may set "9000" (paid); the app never does.
     */
    public static String nextResultStatus = "6001";

    /** No Alipay screen is shown here, so the activity is not needed. */
    public PayTask(Activity activity) {
    }

    /** Pays the order in payInfo; returns "resultStatus={..};memo={..};result={..}". Call it off the main thread. */
    public String pay(String payInfo) {
        return pay(payInfo, true);
    }

    public String pay(String payInfo, boolean isShowPayLoading) {
        String status = nextResultStatus;
        String memo;
        String result = "";
        if ("9000".equals(status)) {
            memo = "处理成功";
            result = payInfo + "&success=\"true\"";
        } else if ("8000".equals(status)) {
            memo = "正在处理中";
        } else if ("4000".equals(status)) {
            memo = "订单支付失败";
        } else {
            memo = "用户取消";
        }
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
