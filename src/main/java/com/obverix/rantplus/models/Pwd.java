/*
 * Bundles an identifier with a new and an old password string; the class only stores and returns
 * them and does no checking of its own.
 */
package com.obverix.rantplus.models;

public class Pwd {

	private String Identifier;
	private String PWD;
	private String OldPWD;
	
	public String getIdentifier() {
		return Identifier;
	}
	public void setIdentifier(String identifier) {
		Identifier = identifier;
	}
	public String getPWD() {
		return PWD;
	}
	public void setPWD(String pWD) {
		PWD = pWD;
	}
	public String getOldPWD() {
		return OldPWD;
	}
	public void setOldPWD(String oldPWD) {
		OldPWD = oldPWD;
	}
	
	
	
}
