/*
 * Builds request inputs: a URL made by plain concatenation with no separator ("base/" + "login"
 * gives "base/login"), and a mutable list holding the given pairs in order.
 */
package com.obverix.rantplus.commonutils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class ReqUtil {

	public static String makeRequestUrl(String mainPath, String func_name) {
		return mainPath + func_name;
	}

	public static ArrayList<NameValuePair> makeUrlParams(NameValuePair... pairs) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < pairs.length; i++) {
			params.add(pairs[i]);
		}
		return params;
	}
}
