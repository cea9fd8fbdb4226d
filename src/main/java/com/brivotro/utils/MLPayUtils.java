package com.brivotro.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付
 */
public class MLPayUtils {
    /** 支付结果的消息what */
    public static final int SDK_PAY_FLAG = 1;

    /**
     * Pays with the signed order string from the server on a new thread (PayTask blocks), then
     * sends what=1 with the raw result string to the handler.
     */
    public static void payForAlipay(final Activity activity, final String payInfo, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                String result = alipay.pay(payInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }).start();
    }
}
