/*
 * Routes all request types to the inherited getCommentResponse through a switch with only a
 * default branch, while getInstance hands out one shared instance.
 */
package com.brivotro.services;

import cn.bc.base.BaseHttpService;
import cn.bc.http.IWebService;
import cn.bc.http.MLHttpRequestMessage;
import cn.ml.base.exception.MLHttpException;
import cn.ml.base.exception.MLParserException;

public class CmService extends BaseHttpService implements IWebService{

    /**
     * Filled lazily by getInstance; stays null until the first call.
     */
    public static CmService INSTANCE;

    public static CmService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CmService();
        }
        return INSTANCE;
    }

    /**
     * New request types needing preparation belong in their own case ahead of default.
     */
    public Object httpPost(MLHttpRequestMessage httpMessage)
            throws MLParserException, MLHttpException {
        switch (httpMessage.getHttpType()) {
            default:
                return getCommentResponse(httpMessage);
        }
    }
}
