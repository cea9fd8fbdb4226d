/*
 * Carries one request through the pipeline: its type, its parameters as strings, the expected
 * result class and the IWebService that runs it. MLHttpRequestUtils.loadData later adds the
 * callbacks and the context. BaseHttpService reads the type and parameters to build the POST, and
 * the result class and list flag to parse the reply. setResList(true) must be called before
 * loadData for a JSON array to come back as a List.
 */
package cn.bc.http;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 一次接口请求：类型、参数、结果类、处理它的服务和回调
 */
public class MLHttpRequestMessage {

    private final MLHttpType.RequestType mHttpType;
    private final Map<String, String> mParams = new HashMap<String, String>();
    private final Class mClsResult;
    private final IWebService mService;
    private boolean mResList;
    private IHttpResultSuccess mHttpResultSuccess;
    private IHttpResultError mHttpResultError;
    private Map<String, Object> mOtherParams;

    /**
     * Public, and set by MLHttpRequestUtils.loadData to the caller's context.
     */
    public Context mContext;

    public MLHttpRequestMessage(MLHttpType.RequestType httpType, Map<String, ?> params,
                                Class clsResult, IWebService service) {
        mHttpType = httpType;
        for (Map.Entry<String, ?> e : params.entrySet()) {
            // Each value is stored as its String.valueOf text, so a null value is sent as "null"
            // and {page: 2} as page=2.
            mParams.put(e.getKey(), String.valueOf(e.getValue()));
        }
        mClsResult = clsResult;
        mService = service;
    }

    public MLHttpType.RequestType getHttpType() {
        return mHttpType;
    }

    public Map<String, String> getStringParams() {
        return mParams;
    }

    public Class getClsResult() {
        return mClsResult;
    }

    public IWebService getService() {
        return mService;
    }

    public void setResList(boolean resList) {
        mResList = resList;
    }

    public boolean isResList() {
        return mResList;
    }

    public void setHttpResultSuccess(IHttpResultSuccess success) {
        mHttpResultSuccess = success;
    }

    public IHttpResultSuccess getHttpResultSuccess() {
        return mHttpResultSuccess;
    }

    public void setHttpResultError(IHttpResultError error) {
        mHttpResultError = error;
    }

    public IHttpResultError getHttpResultError() {
        return mHttpResultError;
    }

    public void setOtherParmas(Map<String, Object> otherParams) {
        mOtherParams = otherParams;
    }

    /**
     * Returns null both when no extra map was set and when the key is absent from it.
     */
    public Object getOtherParmas(String key) {
        return mOtherParams == null ? null : mOtherParams.get(key);
    }
}
