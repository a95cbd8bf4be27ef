/*
 * Wraps an AlertDialog that shows a custom layout with a title, a message and three buttons. The
 * constructor shows the dialog at once and then swaps in the layout and window attributes, so the
 * setters only fill in text and wire click listeners on a dialog that is already visible. Each
 * button setter also makes its button visible. Since back presses and outside touches are
 * disabled, the dialog closes only through dismiss().
 */
package com.caldanor.xian.base.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.caldanor.xian.R;

public class CommonDialog {

	AlertDialog dialog;
	Context context;
	Button cancelButton,otherButton,submitButton;
	View.OnClickListener submitListener,cancelListener;
	TextView titleView,messageView;
	
	public CommonDialog(Context context,boolean systemAlert){
		this.context = context;
		this.dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		if(systemAlert){
			// TYPE_SYSTEM_ALERT draws the dialog above other apps; getWindow is non-null right
			// after create().
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		// show() must come before window.setContentView, because showing runs AlertDialog's own
		// content setup, which would replace a layout set earlier.
		dialog.show();
		// 使用window.setContentView,替换整个对话框窗口的布局
		Window window = dialog.getWindow();
		window.setContentView(R.layout.alert_dialog_common_layout);

		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
		// Assigning flags replaces every existing window flag, leaving FLAG_DIM_BEHIND as the only
		// one.
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(params);	
		// These ids must exist in alert_dialog_common_layout, or the fields stay null and the
		// later setters throw NullPointerException.
		titleView = (TextView) window.findViewById(R.id.common_dialog_title);
		messageView = (TextView) window.findViewById(R.id.common_dialog_content);
		
		submitButton = (Button) window.findViewById(R.id.common_dialog_btn_submit);
		otherButton = (Button) window.findViewById(R.id.common_dialog_btn_other);
		cancelButton = (Button) window.findViewById(R.id.common_dialog_btn_cancel);
	}
	
	public void setTitle(int resId){
		titleView.setText(resId);
	}
	
	public void setTitle(String title){
		titleView.setText(title);
	}
	
	public void setMessage(int resId){
		messageView.setText(resId);
	}
	
	public void setMessage(String message){
		messageView.setText(message);
	}
	
	public void setSubmitButton(String title,View.OnClickListener listener){
		submitListener = listener;
		submitButton.setText(title);
		submitButton.setVisibility(View.VISIBLE);
		submitButton.setOnClickListener(listener);
	}
	
	public void setOtherButton(String title,View.OnClickListener listener){
		otherButton.setText(title);
		otherButton.setVisibility(View.VISIBLE);
		otherButton.setOnClickListener(listener);
	}
	
	public void setCancelButton(String title,View.OnClickListener listener){
		cancelListener = listener;
		cancelButton.setText(title);
		cancelButton.setVisibility(View.VISIBLE);
		cancelButton.setOnClickListener(listener);
	}
	
	public void dismiss(){
		this.dialog.dismiss();
	}
}
