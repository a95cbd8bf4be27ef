package com.caldanor.xian.base.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * One progress dialog at a time for the whole app.
 */
public class ProgressDialogManager {

	private static final ProgressDialogManager instance = new ProgressDialogManager();
	private ProgressDialog dialog;

	public static ProgressDialogManager getInstance() {
		return instance;
	}

	public void showProgressDialog(Context context, String title, String message) {
		closeProgressDialog();
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		dialog = ProgressDialog.show(context, title, message, true, true);
	}

	public void closeProgressDialog() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (RuntimeException e) {
				// the window of a closed screen is gone with it
			}
		}
		dialog = null;
	}
}
