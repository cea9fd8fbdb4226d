// Stand-in for the JPush SDK (not served by any registry): no push service here; the alias is kept in the app's preferences.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {

    /** Preferences file and key where the alias is kept. */
    public static final String PREFS = "jpush";
    public static final String KEY_ALIAS = "alias";

    /** Records the alias and answers success (code 0) on the main thread. */
    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_ALIAS, alias).apply();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, null);
            }
        });
    }

    /** Nothing to count without a push service. */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
