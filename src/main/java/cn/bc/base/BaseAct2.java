/*
 * Base for screens that MLAppManager should not track, with plain navigation and four loadData
 * overloads that all end in MLHttpRequestUtils.loadData. The overloads differ only in the message
 * and error they pass. An empty or null message shows no progress dialog, and a null error
 * callback makes failures appear as a toast.
 */
package cn.bc.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import cn.bc.http.IHttpResultError;
import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.utils.MLHttpRequestUtils;

/**
 * 启动页、支付回调页的基类（不登记到 MLAppManager）；跳转、接口请求
 */
public class BaseAct2 extends FragmentActivity {

    public Activity getAty() {
        return this;
    }

    public void startAct(Activity from, Class<?> to) {
        from.startActivity(new Intent(from, to));
    }

    public void loadData(Context context, MLHttpRequestMessage httpMessage, IHttpResultSuccess success) {
        // The empty message means no progress dialog, and with no error callback a failure is
        // shown as a toast.
        loadData(context, "", httpMessage, success, null);
    }

    public void loadData(Context context, MLHttpRequestMessage httpMessage, IHttpResultSuccess success,
                         IHttpResultError error) {
        // A null message also suppresses the dialog, so only the overloads taking a message can
        // show one.
        loadData(context, null, httpMessage, success, error);
    }

    public void loadData(Context context, Object message, MLHttpRequestMessage httpMessage,
                         IHttpResultSuccess success) {
        loadData(context, message, httpMessage, success, null);
    }

    public void loadData(Context context, Object message, MLHttpRequestMessage httpMessage,
                         IHttpResultSuccess success, IHttpResultError error) {
        MLHttpRequestUtils.loadData(context, message, httpMessage, success, error);
    }
}
