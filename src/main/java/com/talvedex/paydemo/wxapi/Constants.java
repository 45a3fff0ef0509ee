/*
 * String constants for the WeChat flow: APP_ID is passed to registerApp, and the others name a
 * result message and its status codes.
 */
package com.talvedex.paydemo.wxapi;

public class Constants {
	// 微信 AppID
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	public static final String WEIXIN_ACTION_RESULT_MSG = "weixin_result";
	/** 0:成功 */
	public static final String WEIXIN_RESULT_OK = "0";
	/** -1:错误 */
	public static final String WEIXIN_RESULT_ERROR = "-1";
	/** -2：取消 */
	public static final String WEIXIN_RESULT_CANCEL = "-2";
}
