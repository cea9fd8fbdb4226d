/*
 * Success callback that MLHttpRequestUtils runs on the main thread with the parsed result.
 */
package cn.bc.http;

public interface IHttpResultSuccess {

    void success(MLHttpType.RequestType type, Object result);
}
