package com.brivotro.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * 分享：没有分享SDK，用系统的分享面板发送文字
 */
public class MLShareUtils {

    /**
     * platform names a share platform; it is ignored here (both callers pass null). The text sent
     * is content and link joined by a space.
     */
    public static void showShare(Activity activity, String platform, String title, String content, String link) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content + " " + link);
        activity.startActivity(Intent.createChooser(intent, "分享到"));
    }
}
