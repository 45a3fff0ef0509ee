// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelbase.BaseReq), written from the app's calls.
package com.tencent.mm.sdk.modelbase;

/**
 * A request the app sends to WeChat.
 */
public abstract class BaseReq {
    public abstract int getType();
}
