/*
 * Pairs a BizCode with a BizMsg string, each stored unchanged by its setter.
 */
package com.obverix.rantplus.models;

public class BizData {
	public String getBizCode() {
		return BizCode;
	}

	public void setBizCode(String bizCode) {
		BizCode = bizCode;
	}

	public String getBizMsg() {
		return BizMsg;
	}

	public void setBizMsg(String bizMsg) {
		BizMsg = bizMsg;
	}

	/**
	 * Both fields read null until their setters are called.
	 */
	private String BizCode;
	private String BizMsg;
}
