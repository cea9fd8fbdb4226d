/*
 * Runs each request's IWebService.httpPost on a shared pool of daemon threads and delivers the
 * outcome on the main thread. The five-argument loadData stores the callbacks and context in the
 * request. The three-argument one then shows an optional progress dialog, counts the request as
 * pending and queues the work. Any exception becomes an error string. The main-thread step
 * dismisses the dialog, calls success, error or a toast, and only then lowers the pending count.
 */
package cn.bc.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import cn.bc.http.IHttpResultError;
import cn.bc.http.IHttpResultSuccess;
import cn.bc.http.MLHttpRequestMessage;
import cn.ml.base.http.MLHttpError;
import cn.ml.base.utils.MLToastUtils;

/**
 * 在后台线程执行请求，在主线程回调 success / error
 */
public class MLHttpRequestUtils {

    private static final AtomicInteger PENDING = new AtomicInteger();
    /**
     * A cached pool creates threads as needed and reuses idle ones; daemon threads do not keep the
     * JVM alive on their own.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ml-http");
            t.setDaemon(true);
            return t;
        }
    });

    public static void loadData(Context context, Object message, MLHttpRequestMessage httpMessage,
                                IHttpResultSuccess success, IHttpResultError error) {
        httpMessage.setHttpResultSuccess(success);
        httpMessage.setHttpResultError(error);
        httpMessage.mContext = context;
        loadData(context, message, httpMessage);
    }

    /**
     * message 非空且 context 为 Activity 时显示进度框；
     * 失败且没有 error 回调时以 Toast 显示错误信息
     */
    public static void loadData(final Context context, Object message, final MLHttpRequestMessage httpMessage) {
        // The dialog is created on the calling thread, which must be the main thread whenever a
        // dialog is shown.
        final ProgressDialog dialog = showProgress(context, message);
        // The count is raised before queueing, so getPendingCount never reads zero while work is
        // queued or running.
        PENDING.incrementAndGet();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                String error = null;
                try {
                    result = httpMessage.getService().httpPost(httpMessage);
                } catch (Exception e) {
                    // A message-less exception falls back to toString, so error is never null here
                    // and deliver takes the failure branch; a bare NullPointerException reports
                    // "java.lang.NullPointerException".
                    error = e.getMessage() == null ? e.toString() : e.getMessage();
                }
                final Object fResult = result;
                final String fError = error;
                // Posting to the main looper lets the callbacks touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            deliver(context, httpMessage, fResult, fError);
                        } finally {
                            PENDING.decrementAndGet();
                        }
                    }
                });
            }
        });
    }

    /**
     * 已发出但回调尚未在主线程执行完的请求数（测试用：为 0 前反复空转主线程）
     */
    public static int getPendingCount() {
        return PENDING.get();
    }

    private static void deliver(Context context, MLHttpRequestMessage httpMessage, Object result, String error) {
        // A null error means success, even when the result itself is null.
        if (error == null) {
            IHttpResultSuccess success = httpMessage.getHttpResultSuccess();
            if (success != null) {
                success.success(httpMessage.getHttpType(), result);
            }
            return;
        }
        IHttpResultError onError = httpMessage.getHttpResultError();
        if (onError != null) {
            onError.error(httpMessage.getHttpType(), new MLHttpError(error));
        } else if (context != null) {
            // With no error callback, the message is shown as a toast on the stored context.
            MLToastUtils.showMessage(context, error);
        }
    }

    private static ProgressDialog showProgress(Context context, Object message) {
        // No dialog for a null or empty message, a non-Activity context, or an activity already
        // finishing; loadData(activity, "", ...) therefore shows none.
        if (message == null || message.toString().length() == 0 || !(context instanceof Activity)
                || ((Activity) context).isFinishing()) {
            return null;
        }
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message.toString());
        // Not cancelable, so the user cannot dismiss it before the result arrives.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
