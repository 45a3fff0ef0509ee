package com.obverix.rantplus.commonutils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class ReqUtil {

	public static String makeRequestUrl(String mainPath, String func_name) {
		return mainPath + func_name;
	}

	public static ArrayList<NameValuePair> makeUrlParams(NameValuePair... empair) {
		ArrayList<NameValuePair> km = new ArrayList<NameValuePair>();
		for (int i = 0; i < empair.length; i++) {
			km.add(empair[i]);
		}
		return km;
	}
}
