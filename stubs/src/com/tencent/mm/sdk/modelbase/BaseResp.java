// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelbase.BaseResp), written from the app's calls.
package com.tencent.mm.sdk.modelbase;

/**
 * WeChat's answer to a request: errCode 0 done, -1 failed, -2 cancelled by the user.
 */
public abstract class BaseResp {
    public int errCode;

    public abstract int getType();
}
