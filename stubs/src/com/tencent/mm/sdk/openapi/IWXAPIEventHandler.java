// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.IWXAPIEventHandler), written from the app's calls.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Receives what WeChat sends back to the app through {@link IWXAPI#handleIntent}.
 */
public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
