// Stand-in for the WeChat SDK (not served by any registry): a request sent through IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
