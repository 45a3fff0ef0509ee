/*
 * Shows one of three fixed network-failure messages (timeout, bad JSON, general network error) as
 * a toast. Each message has two overloads, chosen by the argument's static type: the
 * ADBaseActivity form uses that class's own string lookup and ADToastL, and the plain Activity
 * form uses a short Android Toast.
 */
package com.obverix.rantplus.commonutils;

import android.app.Activity;
import android.widget.Toast;

import com.zaltavo.base.ADBaseActivity;
import com.obverix.rantplus.activities.R;

public class AlertUtil {

	public static void TostTimeOut(ADBaseActivity act) {
		act.ADToastL(act.getADString(R.string.msg_network_timeout));
	}

	public static void TostTimeOut(Activity act) {
		Toast.makeText(act, act.getResources().getString(R.string.msg_network_timeout), Toast.LENGTH_SHORT).show();
	}

	public static void TostJsonErr(ADBaseActivity act) {
		act.ADToastL(act.getADString(R.string.msg_network_json_error));
	}

	public static void TostJsonErr(Activity act) {
		Toast.makeText(act, act.getResources().getString(R.string.msg_network_json_error), Toast.LENGTH_SHORT).show();
	}

	public static void TostNetErr(ADBaseActivity act) {
		act.ADToastL(act.getADString(R.string.msg_network_error));
	}

	public static void TostNetErr(Activity act) {
		Toast.makeText(act, act.getResources().getString(R.string.msg_network_error), Toast.LENGTH_SHORT).show();
	}

}
