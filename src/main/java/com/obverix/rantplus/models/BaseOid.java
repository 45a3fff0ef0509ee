/*
 * Serializable holder of one OId string, set and returned unchanged.
 */
package com.obverix.rantplus.models;

import java.io.Serializable;

public class BaseOid implements Serializable{
	
	private String OId;

	public String getOId() {
		return OId;
	}

	public void setOId(String oId) {
		OId = oId;
	}
}
