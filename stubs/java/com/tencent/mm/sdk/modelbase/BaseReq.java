// Stand-in for the WeChat SDK's request base (see openapi/WXAPIFactory).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
