package com.brivotro.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

/**
 * 用其他应用打开文件
 */
public class MLopenFileUtils {

    /**
     * Opens uri with ACTION_VIEW, typed by its extension (for example .mp4 gives video/mp4; an
     * unknown extension gives video/*, since the caller opens videos). Nothing happens when no
     * app can open it.
     */
    public static void openFile(Activity activity, Uri uri) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "video/*" : type);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
