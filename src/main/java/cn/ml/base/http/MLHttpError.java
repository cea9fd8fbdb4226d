/*
 * Carries a failed request's message to IHttpResultError callbacks.
 */
package cn.ml.base.http;

/**
 * 请求失败时传给 IHttpResultError 的对象
 */
public class MLHttpError {

    public String errorMessage;

    public MLHttpError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
