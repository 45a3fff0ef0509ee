// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelmsg.WXWebpageObject), written from the app's calls.
package com.tencent.mm.sdk.modelmsg;

/**
 * A web page link to share.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
