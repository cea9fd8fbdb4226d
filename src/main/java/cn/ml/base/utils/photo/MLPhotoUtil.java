package cn.ml.base.utils.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;

/**
 * Picks a photo for an Activity in steps, each answered in the Activity's onActivityResult:
 * choose(aty, 0) album (100) or choose(aty, 1) camera (101) -> photoZoom(uri or null) crop (102)
 * -> getPhotoPath() / gePhotoBitmap(). The camera and crop write to new files under
 * getExternalFilesDir(Pictures) (getFilesDir() when there is no external storage).
 */
public class MLPhotoUtil {

    public static final int REQUEST_ALBUM = 100;
    public static final int REQUEST_CAMERA = 101;
    public static final int REQUEST_CROP = 102;

    /** File the camera writes (EXTRA_OUTPUT of the capture intent). */
    public static File sCameraFile;
    /** File the crop writes (EXTRA_OUTPUT of the crop intent). */
    public static File sCropFile;

    // Activity or support Fragment that receives the results, its Context, and the step last started.
    private static Object sHost;
    private static Context sContext;
    private static int sStep;

    /** which: 0 album, 1 camera. */
    public static void choose(Activity activity, int which) {
        choose(activity, activity, which);
    }

    static void choose(Object host, Context context, int which) {
        sHost = host;
        sContext = context;
        if (which == 0) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            start(intent, REQUEST_ALBUM);
        } else {
            sCameraFile = newFile("camera");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sCameraFile));
            start(intent, REQUEST_CAMERA);
        }
    }

    /** True when the step last started (camera or crop) wrote no picture. */
    public static boolean IsCancel() {
        if (sStep == REQUEST_CAMERA) {
            return !written(sCameraFile);
        } else if (sStep == REQUEST_CROP) {
            return !written(sCropFile);
        }
        return false;
    }

    /** Crops uri (an album pick), or the camera file when uri is null, into a new file. */
    public static void photoZoom(Uri uri) {
        if (uri == null) {
            uri = Uri.fromFile(sCameraFile);
        }
        sCropFile = newFile("crop");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        if (sHost instanceof Fragment) {
            // avatar: square
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sCropFile));
        start(intent, REQUEST_CROP);
    }

    /** Path of the cropped picture, "" when none was written. */
    public static String getPhotoPath() {
        return written(sCropFile) ? sCropFile.getAbsolutePath() : "";
    }

    /** The cropped picture, null when none was written. */
    public static Bitmap gePhotoBitmap() {
        return BitmapFactory.decodeFile(getPhotoPath());
    }

    private static void start(Intent intent, int requestCode) {
        sStep = requestCode;
        if (sHost instanceof Fragment) {
            ((Fragment) sHost).startActivityForResult(intent, requestCode);
        } else {
            ((Activity) sHost).startActivityForResult(intent, requestCode);
        }
    }

    private static File newFile(String prefix) {
        File dir = sContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = sContext.getFilesDir();
        }
        dir.mkdirs();
        return new File(dir, prefix + "_" + System.currentTimeMillis() + ".jpg");
    }

    private static boolean written(File file) {
        return file != null && file.length() > 0;
    }
}
