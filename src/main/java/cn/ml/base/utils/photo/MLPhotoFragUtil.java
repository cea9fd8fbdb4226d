package cn.ml.base.utils.photo;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;

/**
 * MLPhotoUtil for a support Fragment: the intents are started from the fragment, so the results
 * (100 album, 101 camera, 102 crop) reach its onActivityResult. The crop is square.
 */
public class MLPhotoFragUtil {

    /** which: 0 album, 1 camera. */
    public static void choose(Fragment fragment, int which) {
        MLPhotoUtil.choose(fragment, fragment.getActivity(), which);
    }

    public static boolean IsCancel() {
        return MLPhotoUtil.IsCancel();
    }

    public static void photoZoom(Uri uri) {
        MLPhotoUtil.photoZoom(uri);
    }

    public static String getPhotoPath() {
        return MLPhotoUtil.getPhotoPath();
    }

    public static Bitmap gePhotoBitmap() {
        return MLPhotoUtil.gePhotoBitmap();
    }
}
