/*
 * Shows a message as a short-duration toast built from the given Context.
 */
package cn.ml.base.utils;

import android.content.Context;
import android.widget.Toast;

public class MLToastUtils {

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
