/*
 * Builds the app's ADCustomDialog variants: a one-button notice, confirm/cancel prompts that are
 * either shown or returned unshown, one with an icon beside the title, and a list picker. The list
 * picker runs on static fields. makeAlertCustomDialog stores the context and the accessor name,
 * setupList inflates the list into the shared view fields, and ADadapter reads the same fields
 * whenever it draws rows. A later call therefore replaces what an earlier, still-open list draws
 * with. The context must be a BaseActivity, because the inflater lookups cast it.
 */
package com.obverix.rantplus.commonutils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltavo.widgets.ADCustomDialog;
import com.obverix.rantplus.activities.R;
import com.obverix.rantplus.base.BaseActivity;
import com.obverix.rantplus.base.BaseCommonAdapter;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class DialogUtil {

	/**
	 * Set only by makeAlertCustomDialog. setupList and ADadapter cast it to BaseActivity to reach
	 * a layout inflater.
	 */
	private static Context mContext;
	private static View mDialogContentView;
	private static ListView mAlertDialogContentList;
	private static ListView mCheckboxDialogContentList;
	/**
	 * Name of the no-argument method whose result, through toString, becomes each row's text.
	 */
	private static String adapterMethodName;

	/**
	 * Not cancelable, so back presses and outside touches do not close it. The confirm button is
	 * given a null action.
	 */
	public static void createCustomDialog(Context context, String msgStr) {
		ADCustomDialog dialog = new ADCustomDialog(context);
		dialog.init();
		dialog.setCancelable(false);
		dialog.getTitleView().setTextColor(
				context.getResources().getColor(R.color.app_color_orange));
		dialog.setTitle("温馨提示");
		dialog.getMsgView().setTextColor(
				context.getResources().getColor(R.color.ad_color_gray));
		dialog.setMsg(msgStr);
		dialog.getPositiveButton().setBackgroundResource(R.drawable.app_btn_bg);
		dialog.setPositiveButton("确定", null);
		dialog.show();
	}

	// alert... confirm .. cancel
	public static void createCustomDialog(Context context, String msgStr,
			String ConfirmStr, ADCustomDialog.onPositiveAction pAction, String CancelStr,
			ADCustomDialog.onNegativeAction nAction) {
		ADCustomDialog dialog = new ADCustomDialog(context);
		dialog.setCancelable(false);
		dialog.init();
		dialog.getTitleView().setTextColor(
				context.getResources().getColor(R.color.app_color_orange));
		dialog.setTitle("温馨提示");
		dialog.getMsgView().setTextColor(
				context.getResources().getColor(R.color.ad_color_gray));
		dialog.setMsg(msgStr);
		dialog.setPositiveButton(ConfirmStr, pAction);
		dialog.getPositiveButton().setBackgroundResource(R.drawable.app_btn_bg);
		dialog.setNegativeButton(CancelStr, nAction);
		dialog.getNegativeButton().setBackgroundResource(
				R.drawable.app_btn_bg_green);
		dialog.show();
	}

	/**
	 * Same setup as the confirm/cancel dialog above, but it is returned without show(), so the
	 * caller must show it.
	 */
	public static ADCustomDialog makeCustomDialog(Context context,
			String msgStr, String ConfirmStr, ADCustomDialog.onPositiveAction pAction,
			String CancelStr, ADCustomDialog.onNegativeAction nAction) {
		ADCustomDialog dialog = new ADCustomDialog(context);
		dialog.setCancelable(false);
		dialog.init();
		dialog.getTitleView().setTextColor(
				context.getResources().getColor(R.color.app_color_orange));
		dialog.setTitle("温馨提示");
		dialog.getMsgView().setTextColor(
				context.getResources().getColor(R.color.ad_color_gray));
		dialog.setMsg(msgStr);
		dialog.setPositiveButton(ConfirmStr, pAction);
		dialog.getPositiveButton().setBackgroundResource(R.drawable.app_btn_bg);
		dialog.setNegativeButton(CancelStr, nAction);
		dialog.getNegativeButton().setBackgroundResource(
				R.drawable.app_btn_bg_green);

		return dialog;
	}

	// 小碗温馨提示
	public static void createXWDialog(Context context, String msgStr,
			String ConfirmStr, ADCustomDialog.onPositiveAction pAction, String CancelStr,
			ADCustomDialog.onNegativeAction nAction) {
		ADCustomDialog dialog = new ADCustomDialog(context);
		dialog.setCancelable(false);
		dialog.init();
		dialog.getTitleView().setTextColor(
				context.getResources().getColor(R.color.app_color_orange));

		// The bounds are set by hand to 128 by 128 pixels, because setCompoundDrawables draws
		// nothing for a drawable that has no bounds.
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.ic_xiaowan);
		drawable.setBounds(0, 0, 128, 128);
		dialog.getTitleView().setCompoundDrawables(drawable, null, null, null);
		dialog.setTitle("小碗提示");
		dialog.getMsgView().setTextColor(
				context.getResources().getColor(R.color.ad_color_gray));
		dialog.setMsg(msgStr);
		dialog.setPositiveButton(ConfirmStr, pAction);
		dialog.getPositiveButton().setBackgroundResource(R.drawable.app_btn_bg);
		dialog.setNegativeButton(CancelStr, nAction);
		dialog.getNegativeButton().setBackgroundResource(
				R.drawable.app_btn_bg_green);
		dialog.show();
	}

	public static void makeAlertCustomDialog(Context context, String title,
			final ArrayList<?> source, AlertItemClick alertItemClick,
			String ConfirmStr, ADCustomDialog.onPositiveAction pAction, String CancelStr,
			ADCustomDialog.onNegativeAction nAction) {
		// Uses each item's toString() as the row text.
		makeAlertCustomDialog(context, title, source, "toString",
				alertItemClick, ConfirmStr, pAction, CancelStr, nAction);
	}

	public static void makeAlertCustomDialog(Context context, String title,
			final ArrayList<?> source, final String method,
			final AlertItemClick alertItemClick, String ConfirmStr,
			ADCustomDialog.onPositiveAction pAction, String CancelStr, ADCustomDialog.onNegativeAction nAction) {
		// A null or empty list never opens the picker. A one-button notice is shown instead, and
		// no callbacks are used.
		if (source == null || source.size() == 0 || source.isEmpty()) {
			createCustomDialog(context, "未拿到数据或数据为空，请退出后重试");
		} else {
			// Stored before setupList runs, because setupList and the adapter read mContext
			// instead of taking it as a parameter.
			mContext = context;
			final ADCustomDialog dialog = new ADCustomDialog(mContext);
			// Unlike the other dialogs, this one can be dismissed with back or an outside touch.
			dialog.setCancelable(true);
			dialog.init();
			dialog.setTitle(title);
			dialog.getTitleView().getLayoutParams().height = 70;
			dialog.getTitleView().setTextColor(
					context.getResources().getColor(R.color.app_color_orange));

			adapterMethodName = method;

			// Must run after adapterMethodName is set and before setCustomView, which needs the
			// view that this call inflates.
			setupList(source);

			dialog.setCustomView(mDialogContentView);
			mAlertDialogContentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int location, long id) {
							// The dialog is passed along so the handler can act on it, for example
							// by dismissing it, after reading the chosen position.
							alertItemClick.ItemClick(parent, view, location, id, dialog);
						}
					});

			dialog.setPositiveButton(ConfirmStr, pAction);
			dialog.getPositiveButton().setBackgroundResource(
					R.drawable.app_btn_bg);
			dialog.setNegativeButton(CancelStr, nAction);
			dialog.getNegativeButton().setBackgroundResource(
					R.drawable.app_btn_bg_green);
			dialog.show();
		}
	}

	public interface AlertItemClick {
		public void ItemClick(AdapterView<?> parent, View view, int location, long id, ADCustomDialog dialog);
	}

	/**
	 * Replaces the shared content view and list on every call. The adapter receives the list
	 * through its constructor and also through setDataSource.
	 */
	private static void setupList(final ArrayList<?> source) {
		mDialogContentView = ((BaseActivity) mContext).getLayoutInflater()
				.inflate(R.layout.alert_dialog_list, null);
		mAlertDialogContentList = (ListView) mDialogContentView
				.findViewById(R.id.list_main);
		ADadapter adapter = new ADadapter(source);
		adapter.setDataSource(source);
		mAlertDialogContentList.setAdapter(adapter);
	}

	static class ADadapter extends BaseCommonAdapter {
		ArrayList<?> source;
		public ADadapter(ArrayList<?> source) {
			this.source = source;
		}

		@Override
		protected View getItemView(int position, View convertView,
				ViewGroup parent) {
			TextView view = (TextView) ((BaseActivity) mContext)
					.getLayoutInflater().inflate(R.layout.alert_dialog_item_child, null);
			String viewText = "";
			// The method is looked up on the first item's class and invoked on the item at this
			// position, so the list should hold a single type. For example, with "toString", row 3
			// shows source.get(3).toString(). An unknown name, a null result or an item of another
			// class throws, and the catch leaves that row blank.
			Class<?> characterClass = source.get(0).getClass();
			try {
				Method method = characterClass
						.getMethod(adapterMethodName);
				viewText = method.invoke(source.get(position)).toString();
			} catch (Exception e) {
				e.printStackTrace();
			}

			view.setText(viewText);

			return view;
		}

	}

	public interface doOnCheckItem {
		public void doOnCheck(ArrayList<?> params, int position,
				ArrayList<?> mCheckedList, boolean isCheck);
	}

}
