/*
 * Runs an app update in three stages. First a notice dialog shows the release notes. The positive
 * button then opens a progress dialog and starts a worker thread that streams the APK to savePath.
 * The worker shares progress and interceptFlag with the UI and posts every UI change to a
 * main-looper Handler. When the download finishes without a cancel, the system installer opens on
 * the file. With force set, neither dialog offers a way out.
 */
package cn.ml.base.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * App update: checkUpdateInfo() asks with the release notes; "立即更新" downloads the APK with a
 * progress dialog into savePath, then opens the installer. A forced update cannot be put off.
 */
public class MLUpdateManager {

    public static final String APK_MIME = "application/vnd.android.package-archive";

    private final Activity mContext;
    public final String downloadUrl;
    public final String detail;
    public final boolean force;
    /** Where the APK is saved: <external files dir or files dir>/update.apk. */
    public final String savePath;

    public AlertDialog noticeDialog;
    public AlertDialog downloadDialog;
    public ProgressBar mProgress;
    /** Download progress 0..100. */
    public volatile int progress;
    /** Set by "取消" in the download dialog; stops the download. */
    public volatile boolean interceptFlag;
    /** The download thread (join it, then run the main looper, to wait for the end). */
    public Thread downloadThread;

    /**
     * Bound to the main looper, so the download thread can post dialog and progress changes
     * through it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public MLUpdateManager(Activity context, String downloadUrl, String detail, boolean force) {
        mContext = context;
        this.downloadUrl = downloadUrl;
        this.detail = detail;
        this.force = force;
        // getExternalFilesDir returns null when shared storage is unavailable, so internal storage
        // is the fallback.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        savePath = new File(dir, "update.apk").getAbsolutePath();
    }

    public void checkUpdateInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("版本更新");
        builder.setMessage(detail);
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showDownloadDialog();
            }
        });
        // A forced update gets no "later" button, and the lines below also block back-key and
        // outside-touch cancels.
        if (!force) {
            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        builder.setCancelable(!force);
        noticeDialog = builder.create();
        noticeDialog.setCanceledOnTouchOutside(!force);
        noticeDialog.show();
    }

    private void showDownloadDialog() {
        mProgress = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
        mProgress.setMax(100);
        // Converts 20dp to pixels by screen density, e.g. density 2.0 gives 40px of padding.
        int pad = (int) (20 * mContext.getResources().getDisplayMetrics().density);
        mProgress.setPadding(pad, pad, pad, pad);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("正在下载");
        builder.setView(mProgress);
        if (!force) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The worker reads this flag before each chunk, so the download stops after
                    // the current read, and the partly written file stays at savePath.
                    interceptFlag = true;
                }
            });
        }
        // The dialog cannot be dismissed with back, so cancelling is only possible through the
        // "取消" button.
        builder.setCancelable(false);
        downloadDialog = builder.create();
        downloadDialog.show();
        // The download runs off the main thread, because network I/O on the main thread is refused
        // by Android.
        downloadThread = new Thread(mDownApkRunnable);
        downloadThread.start();
    }

    private final Runnable mDownApkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
                conn.connect();
                // Content length is -1 when the server does not send it; progress is then never
                // posted, but the download still proceeds.
                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();
                FileOutputStream fos = new FileOutputStream(savePath);
                byte[] buf = new byte[8192];
                int count = 0;
                int n;
                // The flag is tested before reading, so a cancel never triggers another network
                // read.
                while (!interceptFlag && (n = is.read(buf)) != -1) {
                    fos.write(buf, 0, n);
                    count += n;
                    if (length > 0) {
                        // Multiplying as long avoids int overflow on files over about 21 MB, e.g.
                        // 4096 of 8192 bytes gives 4096*100/8192 = 50.
                        progress = (int) (count * 100L / length);
                        mHandler.post(mUpdateProgress);
                    }
                }
                fos.close();
                is.close();
                conn.disconnect();
                // A cancelled download neither installs nor shows an error; the dialog was already
                // dismissed by the cancel button.
                if (!interceptFlag) {
                    progress = 100;
                    mHandler.post(mDownloadOver);
                }
            } catch (Exception e) {
                // Any exception from connecting, reading or writing ends in the failure toast,
                // posted to the main thread.
                mHandler.post(mDownloadError);
            }
        }
    };

    private final Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {
            // Runs on the main thread and reads the latest volatile value, so several posts may
            // show the same number.
            mProgress.setProgress(progress);
        }
    };

    private final Runnable mDownloadOver = new Runnable() {
        @Override
        public void run() {
            mProgress.setProgress(100);
            // The dialog is closed before the installer opens, so it does not remain behind the
            // installer.
            downloadDialog.dismiss();
            installApk();
        }
    };

    private final Runnable mDownloadError = new Runnable() {
        @Override
        public void run() {
            downloadDialog.dismiss();
            Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
        }
    };

    /** Opens the system installer on the saved APK. */
    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(savePath)), APK_MIME);
        // The installer starts in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
