/*
 * Builds one themed AlertDialog from a custom layout on the first show and reuses it afterwards.
 * Before that first show, isShowing returns false and dismiss does nothing.
 */
package com.didi.aam.common.ui.progress;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.didi.aam.R;

public class ProgressDialogHelper {
	private AlertDialog dialog;
	private TextView messageView;
	private Activity activity;

	public ProgressDialogHelper(Activity activity) {
		this.activity = activity;
	}
	
	public boolean isShowing() {
		if (dialog != null) {
			return dialog.isShowing();
		}
		return false;
	}
	/**
	 * With a null activity nothing is shown. An empty message keeps the previous text and
	 * visibility. Cancelable is applied again on every call, because the builder's value only
	 * reaches the dialog created the first time.
	 */
	public void show(String msg, boolean cancelable) {
		if(activity == null)
			return;
		if (dialog == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// generate dialog
			View layout = inflater.inflate(R.layout.ui_custom_progress_dialog, null);
			messageView = (TextView) layout.findViewById(R.id.message);
			dialog = new AlertDialog.Builder(activity, R.style.CustomProgressDialogTheme)
					.setView(layout)
					.setCancelable(cancelable)
					.create();
		}
		if (!TextUtils.isEmpty(msg)) {
			messageView.setText(msg);
			messageView.setVisibility(View.VISIBLE);
		}
		dialog.setCancelable(cancelable);
		dialog.show();
	}
	
	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
