/*
 * Sends every request unchanged to the inherited getCommentResponse, since the switch has only a
 * default branch, and getInstance keeps one shared instance.
 */
package com.brivotro.services;

import cn.bc.base.BaseHttpService;
import cn.bc.http.IWebService;
import cn.bc.http.MLHttpRequestMessage;
import cn.ml.base.exception.MLHttpException;
import cn.ml.base.exception.MLParserException;

//环信
public class HxService extends BaseHttpService implements IWebService{

    /**
     * Created on the first getInstance call and reused afterward.
     */
    public static HxService INSTANCE;

    public static HxService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new HxService();
        }
        return INSTANCE;
    }

    /**
     * Any request type needing extra parameters or uploads would add a case before default.
     */
    public Object httpPost(MLHttpRequestMessage httpMessage)
            throws MLParserException, MLHttpException {
        switch (httpMessage.getHttpType()) {
            default:
                return getCommentResponse(httpMessage);
        }
    }
}
