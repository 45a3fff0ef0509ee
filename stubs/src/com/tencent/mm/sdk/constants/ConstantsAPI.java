// Stand-in for the WeChat SDK (com.tencent.mm.sdk.constants.ConstantsAPI), written from the app's calls.
package com.tencent.mm.sdk.constants;

/**
 * Request and response types.
 */
public interface ConstantsAPI {
    int COMMAND_SENDMESSAGE_TO_WX = 2;
    int COMMAND_PAY_BY_WX = 5;
}
