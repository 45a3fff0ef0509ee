// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelmsg.SendMessageToWX), written from the app's calls.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Sharing a message to a chat or to the moments timeline.
 */
public class SendMessageToWX {
    public static class Req extends BaseReq {
        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
        }
    }
}
