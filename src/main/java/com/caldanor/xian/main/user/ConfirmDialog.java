package com.caldanor.xian.main.user;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.caldanor.xian.R;

/**
 * A question with 取消 (R.id.tv_clear_cancel) and 确定 (R.id.tv_clear_ok); both clicks go to the
 * listener, which dismisses the dialog.
 */
public class ConfirmDialog extends Dialog {

	public ConfirmDialog(Context context, View.OnClickListener listener) {
		super(context);
		setContentView(R.layout.dialog_confirm);
		findViewById(R.id.tv_clear_cancel).setOnClickListener(listener);
		findViewById(R.id.tv_clear_ok).setOnClickListener(listener);
	}
}
