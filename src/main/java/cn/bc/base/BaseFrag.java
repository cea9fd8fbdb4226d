/*
 * Fragment counterpart of BaseAct and BaseAct2: it starts screens from a fragment, forwards the
 * same four loadData overloads to MLHttpRequestUtils, and shows toasts. Payloads are packed by
 * BaseAct.intent under INTENT_DATA, so the started screen reads them with BaseAct.getIntentData.
 */
package cn.bc.base;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import cn.bc.http.IHttpResultError;
import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.utils.MLHttpRequestUtils;

/**
 * Fragment 基类：跳转传值（BaseAct.getIntentData 取出）、接口请求、提示
 */
public class BaseFrag extends Fragment {

    public Fragment getFragment() {
        return this;
    }

    public void startAct(Fragment from, Class<?> to) {
        // The intent is built from the host activity, so the fragment must be attached when this
        // is called.
        from.startActivity(new Intent(from.getActivity(), to));
    }

    public void startAct(Fragment from, Class<?> to, Object data) {
        from.startActivity(BaseAct.intent(from.getActivity(), to, data));
    }

    public void loadData(Context context, MLHttpRequestMessage httpMessage, IHttpResultSuccess success) {
        // Same rule as in BaseAct2: the empty message shows no progress dialog, and the null error
        // callback falls back to a toast.
        loadData(context, "", httpMessage, success, null);
    }

    public void loadData(Context context, MLHttpRequestMessage httpMessage, IHttpResultSuccess success,
                         IHttpResultError error) {
        // Passing null as the message likewise suppresses the progress dialog, so a caller who
        // wants one must use an overload with a non-empty message.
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

    public void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
