/*
 * Base screen that registers itself with MLAppManager for its lifetime. It adds helpers to start
 * screens with one serializable payload, read that payload back and show short toasts, and
 * inherits request helpers from BaseAct2. The payload travels under the INTENT_DATA extra, written
 * by intent and read by getIntentData.
 */
package cn.bc.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.io.Serializable;

import cn.ml.base.utils.MLAppManager;

/**
 * 界面基类：跳转传值、接口请求、提示；创建时登记到 MLAppManager
 */
public class BaseAct extends BaseAct2 {

    public static final String INTENT_DATA = "INTENT_DATA";

    protected Context mBaseContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBaseContext = this;
        // Registering here and removing in onDestroy keeps MLAppManager's list limited to live
        // screens, so AppExit can finish them.
        MLAppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        MLAppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    /**
     * data 作为 Serializable 传给 to，在 to 中用 getIntentData() 取出
     */
    public void startAct(Activity from, Class<?> to, Object data) {
        from.startActivity(intent(from, to, data));
    }

    /**
     * 同 startAct，但若 to 已在栈中，关闭它及其上的界面后重新打开（商品详情与购物车互相打开）
     */
    public void startAct2(Activity from, Class<?> to, Object data) {
        from.startActivity(intent(from, to, data).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    public Object getIntentData() {
        return getIntent().getSerializableExtra(INTENT_DATA);
    }

    /**
     * Package-private so BaseFrag builds exactly the same intent.
     */
    static Intent intent(Context from, Class<?> to, Object data) {
        Intent intent = new Intent(from, to);
        if (data != null) {
            // The cast throws ClassCastException when data is not Serializable. Null data leaves
            // the extra out, so getIntentData on the target returns null.
            intent.putExtra(INTENT_DATA, (Serializable) data);
        }
        return intent;
    }

    public void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
