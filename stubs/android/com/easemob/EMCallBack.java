// Stand-in for the Easemob chat SDK 2.x (no registry serves it): the callback of the calls that take one.
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onProgress(int progress, String status);

    void onError(int code, String message);
}
