/*
 * Sends every request message to the inherited getCommentResponse, because the switch has only a
 * default branch, and callers share one instance obtained through getInstance.
 */
package com.brivotro.services;

import cn.bc.base.BaseHttpService;
import cn.bc.http.IWebService;
import cn.bc.http.MLHttpRequestMessage;
import cn.ml.base.exception.MLHttpException;
import cn.ml.base.exception.MLParserException;

//商圈
public class BusinessService extends BaseHttpService implements IWebService{

    /**
     * Set on the first getInstance call and returned unchanged by every later call.
     */
    public static BusinessService INSTANCE;

    public static BusinessService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BusinessService();
        }
        return INSTANCE;
    }

    /**
     * A request type that needs work before sending would get its own case above default; all
     * others go straight through.
     */
    public Object httpPost(MLHttpRequestMessage httpMessage)
            throws MLParserException, MLHttpException {
        switch (httpMessage.getHttpType()) {
            default:
                return getCommentResponse(httpMessage);
        }
    }
}
