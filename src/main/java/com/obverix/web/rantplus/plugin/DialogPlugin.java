/*
 * Shows alert dialogs for the web layer and reports a button press by running a fixed script
 * function: confirm or cancel for showAniAlert, and alertConfirm for makeDialog. execute matches
 * action names exactly, so other names do nothing.
 */
package com.obverix.web.rantplus.plugin;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zaltavo.hyb_core.ZaltavoHyb;
import com.zaltavo.hyb_plugin.ADPlugin;
import com.zaltavo.hyb_plugin.ADPluginResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogPlugin extends ADPlugin {

	@Override
	public void setContext(ZaltavoHyb ctx) {
		super.setContext(ctx);
	}

	@Override
	public void execute(String action, String jsonargs, ADPluginResult callback) {
		if (action.equals("showAniAlert")) {
			this.showAniAlert(jsonargs);
		} else if (action.equals("makeDialog")) {
			this.makeDialog(jsonargs);
		}
	}
	
	/**
	 * titles holds two labels. Index 0 labels the negative (cancel) button and index 1 the
	 * positive (confirm) button, so titles ["No","Yes"] puts Yes on confirm. If parsing fails, the
	 * labels stay null and the message may be empty.
	 */
	public void showAniAlert(String jsonArgs) {
		this.ctx.hideAlert(2);
		AlertDialog.Builder builder = new AlertDialog.Builder(this.ctx);
		String content="";
		String[] titles = new String[2];
		 try {
			JSONObject args = new JSONObject(jsonArgs);
			 content = args.getString("msg");
			 JSONArray jArr = args.getJSONArray("titles");
			 for(int i = 0 ; i < jArr.length();i++){
				 titles[i] = jArr.getString(i);
			 }
			 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		builder.setPositiveButton(titles[1],new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ADPluginResult result = new ADPluginResult("1", "success", "");
				DialogPlugin.this.ctx.sendLocalScript("confirm", result);
			}});
		builder.setNegativeButton(titles[0],new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ADPluginResult result = new ADPluginResult("1", "success", "");
				DialogPlugin.this.ctx.sendLocalScript("cancel", result);
			}});
		builder.setTitle("温馨提示");
		builder.setMessage(content).create().show();	
	}
	
	/**
	 * Unlike CommonPlugin.makeDialog, this does not call hideAlert first, and its button sends
	 * alertConfirm to the script.
	 */
	public void makeDialog(String json) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.ctx);
		String content="";
		 try {
			JSONObject args = new JSONObject(json);
			content = args.getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ADPluginResult result = new ADPluginResult("1", "success", "");
				DialogPlugin.this.ctx.sendLocalScript("alertConfirm", result);
			}});
		builder.setTitle("温馨提示");
		builder.setMessage(content).create().show();	
		
	}
}
