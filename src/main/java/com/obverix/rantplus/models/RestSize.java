/*
 * Pairs a size name with its id string, with no logic beyond storing and returning them.
 */
package com.obverix.rantplus.models;

public class RestSize {

	private String SizeName;
	private String SizeOId;
	
	public String getSizeName() {
		return SizeName;
	}
	public void setSizeName(String sizeName) {
		SizeName = sizeName;
	}
	public String getSizeOId() {
		return SizeOId;
	}
	public void setSizeOId(String sizeOId) {
		SizeOId = sizeOId;
	}
	
	
}
