// Stand-in for the WeChat SDK (not served by any registry): an answer handed to IWXAPIEventHandler.onResp.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    /** 0 paid, -1 failed, -2 cancelled by the user. */
    public int errCode;
    public String errStr;
}
