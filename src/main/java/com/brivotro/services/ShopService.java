/*
 * Routes every request message to the inherited getCommentResponse, because the switch has only a
 * default branch, with one shared instance from getInstance.
 */
package com.brivotro.services;

import cn.bc.base.BaseHttpService;
import cn.bc.http.IWebService;
import cn.bc.http.MLHttpRequestMessage;
import cn.ml.base.exception.MLHttpException;
import cn.ml.base.exception.MLParserException;

//门店
public class ShopService extends BaseHttpService implements IWebService{

    /**
     * Stays null until the first getInstance call creates it.
     */
    public static ShopService INSTANCE;

    public static ShopService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ShopService();
        }
        return INSTANCE;
    }

    /**
     * Request types that need uploads or extra parameters would add a case above default, as
     * MeService does.
     */
    public Object httpPost(MLHttpRequestMessage httpMessage)
            throws MLParserException, MLHttpException {
        switch (httpMessage.getHttpType()) {
            default:
                return getCommentResponse(httpMessage);
        }
    }
}
