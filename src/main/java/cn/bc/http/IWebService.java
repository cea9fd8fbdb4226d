/*
 * Request executor that MLHttpRequestUtils calls on a background thread; the message of any
 * exception becomes the reported error.
 */
package cn.bc.http;

import cn.ml.base.exception.MLHttpException;
import cn.ml.base.exception.MLParserException;

public interface IWebService {

    Object httpPost(MLHttpRequestMessage httpMessage) throws MLParserException, MLHttpException;
}
