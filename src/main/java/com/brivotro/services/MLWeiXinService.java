/*
 * Posts request messages and turns the JSON reply into a result: the bare response code when no
 * data comes back, a parsed list for list requests, or a PayReq filled from a nested payment
 * object. httpPost sends every request type to its own getCommentResponse, which calls the
 * inherited post and then checks state, res.code and res.data in that order. A successful payment
 * reply also stores out_trade_no in the static APP field.
 */
package com.brivotro.services;

import cn.bc.base.APP;
import cn.bc.base.BaseHttpService;
import cn.bc.http.IWebService;
import cn.bc.http.MLHttpRequestMessage;
import cn.bc.http.MLHttpType;
import cn.bc.http.ZMParserResponse;
import cn.ml.base.exception.MLHttpException;
import cn.ml.base.exception.MLParserException;

import com.tencent.mm.sdk.modelpay.PayReq;

import org.json.JSONObject;

public class MLWeiXinService extends BaseHttpService implements IWebService {

    /**
     * Created lazily by getInstance and shared by all callers.
     */
    public static MLWeiXinService INSTANCE;

    public static MLWeiXinService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MLWeiXinService();
        }
        return INSTANCE;
    }

    public Object httpPost(MLHttpRequestMessage httpMessage)
            throws MLParserException, MLHttpException {
        switch (httpMessage.getHttpType()) {
            default:
                return (Object) getCommentResponse(httpMessage);
        }
    }

    /**
     * 提交
     */
    public <T> Object getCommentResponse(MLHttpRequestMessage httpMessage)
            throws MLParserException, MLHttpException {
        Object object;
        // The raw reply text is parsed here, so both status fields must pass before any data is
        // read.
        String ret = post(httpMessage,
                httpMessage.getClsResult());
        try {
            JSONObject jb = new JSONObject(ret);
            // A state other than 1 means the outer call failed, and its msg becomes the exception
            // text.
            if (jb.getInt("state") == 1) {
                int ret_state = jb.getJSONObject("res").getInt("code");
                // Only res.code 40000 counts as success; any other code throws with res.msg.
                if (ret_state == 40000) {
                    // A missing or null data field returns the Integer code itself, so callers
                    // must accept an Integer as well as parsed objects.
                    if (jb.getJSONObject("res").isNull("data")) {
                        object = ret_state;
                    } else {
                        String ret_data;
                        if (httpMessage.isResList()) {
                            ret_data = jb
                                    .getJSONObject("res").getJSONArray("data").toString();
                            object = ZMParserResponse.parserListResponse(
                                    MLHttpType.ResponseType.JSON, ret_data,
                                    httpMessage.getClsResult());
                        } else {

                            // The data text is parsed, and then its weixin value is parsed again,
                            // so the payment fields sit two JSON levels down.
                            ret_data = jb.getJSONObject("res").getString("data");
                            String str;
                            str = new JSONObject(ret_data).getString("weixin");
                            JSONObject json = new JSONObject(str);
                            if (json != null) {

                                // Each field is copied by key; a missing key makes getString
                                // throw, which the catch below turns into MLHttpException.
                                PayReq req = new PayReq();
                                object = req;
                                req.appId = json.getString("appid");
                                req.partnerId = json.getString("partnerid");
                                req.prepayId = json.getString("prepayid");
                                req.nonceStr = json.getString("noncestr");
                                req.timeStamp = json.getString("timestamp");
                                req.packageValue = json.getString("package");
                                req.sign = json.getString("sign");
                                req.extData = "app data";
                                // Stored statically so the order number stays available after this
                                // call returns.
                                APP.out_trade_no = json.getString("out_trade_no");

                            } else {
                                object = ZMParserResponse.parserResponse(
                                        MLHttpType.ResponseType.JSON, ret_data,
                                        httpMessage.getClsResult());
                            }
                        }
                    }
                } else {
                    throw new MLHttpException(jb.getJSONObject("res").getString("msg"));
                }
            } else {
                throw new MLHttpException(jb.getString("msg"));
            }

        } catch (Exception e) {
            // Every failure is rewrapped here with only its message kept, including the
            // MLHttpException thrown above and JSON errors.
            throw new MLHttpException(e.getMessage());
        }
        return object;
    }
}
