/*
 * Builds and shows standard alert dialogs: a confirm/cancel pair with fixed Chinese button labels,
 * a variant that only the buttons can close, and a list of items. A builder is available for
 * custom dialogs. setDialogTitleColor finds the platform title view by its id name and recolors
 * it, which works only once the dialog is shown.
 */
package cn.ml.base.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

public class MLDialogUtils {

    /**
     * 确定/取消对话框，显示后返回
     */
    public static AlertDialog getDialog(Context context, String title, String message,
                                        DialogInterface.OnClickListener ok,
                                        DialogInterface.OnClickListener cancel, Object tag) {
        // show() builds and displays in one call, so the returned dialog is already visible; a
        // null listener simply closes the dialog when its button is tapped.
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("确定", ok).setNegativeButton("取消", cancel).show();
    }

    /**
     * 同 getDialog，但必须点按钮才能关闭（返回键和点外面无效）
     */
    public static AlertDialog getDialog3(Context context, String title, String message,
                                         DialogInterface.OnClickListener ok,
                                         DialogInterface.OnClickListener cancel, Object tag) {
        // setCancelable(false) blocks both the back key and touches outside, leaving the two
        // buttons as the only way out.
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", ok).setNegativeButton("取消", cancel).show();
    }

    public static AlertDialog getDialogItem(Context context, String title, String[] items,
                                            DialogInterface.OnClickListener onItem, Object tag) {
        // Tapping an item calls onItem with the item's index, then closes the dialog.
        return new AlertDialog.Builder(context).setTitle(title).setItems(items, onItem).show();
    }

    public static AlertDialog.Builder getAlertDialog(Context context) {
        return new AlertDialog.Builder(context);
    }

    /**
     * 在 show() 之后调用
     */
    public static void setDialogTitleColor(AlertDialog dialog, int colorRes) {
        Context context = dialog.getContext();
        // The framework's alertTitle id is looked up by name. If it is not found, or the view is
        // not a TextView, the color is left unchanged.
        int id = context.getResources().getIdentifier("alertTitle", "id", "android");
        View title = dialog.findViewById(id);
        // The title view exists only after show has inflated the dialog's layout, which is why
        // this must run after show.
        if (title instanceof TextView) {
            ((TextView) title).setTextColor(context.getResources().getColor(colorRes));
        }
    }
}
