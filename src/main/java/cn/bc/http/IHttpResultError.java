/*
 * Failure callback that MLHttpRequestUtils runs on the main thread.
 */
package cn.bc.http;

public interface IHttpResultError {

    /**
     * error 为 cn.ml.base.http.MLHttpError
     */
    void error(MLHttpType.RequestType type, Object error);
}
