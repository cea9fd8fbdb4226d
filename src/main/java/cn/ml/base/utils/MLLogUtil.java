/*
 * Forwards a tag and message unchanged to Android's debug log.
 */
package cn.ml.base.utils;

import android.util.Log;

public class MLLogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
