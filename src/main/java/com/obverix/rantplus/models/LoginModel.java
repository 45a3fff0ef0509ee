package com.obverix.rantplus.models;

/**
 * Fields sent for a login.
 */
public class LoginModel {
	/**
	 * @return the identifier
	 */
	public String getIdentifier() {
		return Identifier;
	}

	/**
	 * @param identifier
	 *            the identifier to set
	 */
	public void setIdentifier(String identifier) {
		Identifier = identifier;
	}

	/**
	 * @return the pWD
	 */
	public String getPWD() {
		return PWD;
	}

	/**
	 * @param pWD
	 *            the pWD to set
	 */
	public void setPWD(String pWD) {
		PWD = pWD;
	}

	/**
	 * @return the currentAppVersion
	 */
	public int getCurrentAppVersion() {
		return CurrentAppVersion;
	}

	/**
	 * @param currentAppVersion
	 *            the currentAppVersion to set
	 */
	public void setCurrentAppVersion(int currentAppVersion) {
		CurrentAppVersion = currentAppVersion;
	}

	/**
	 * @return the pushMsgId
	 */
	public String getPushMsgId() {
		return PushMsgId;
	}

	/**
	 * @param pushMsgId
	 *            the pushMsgId to set
	 */
	public void setPushMsgId(String pushMsgId) {
		PushMsgId = pushMsgId;
	}

	/**
	 * @return the endInfo
	 */
	public String getEndInfo() {
		return EndInfo;
	}

	/**
	 * @param endInfo
	 *            the endInfo to set
	 */
	public void setEndInfo(String endInfo) {
		EndInfo = endInfo;
	}

	private String Identifier;
	/**
	 * PWD is stored and returned exactly as given.
	 */
	private String PWD;
	/**
	 * An int that reads 0 until set, while the other fields read null.
	 */
	private int CurrentAppVersion;
	private String PushMsgId;
	private String EndInfo;
}
