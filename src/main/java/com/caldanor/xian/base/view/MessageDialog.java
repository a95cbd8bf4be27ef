/*
 * Builds a dialog from values given through chained setters, then applies them in onCreate: the
 * message text, a picture that is hidden when none is given, and a 取消 button that is hidden in
 * single mode. Both click handlers only forward to the listener, and neither dismisses the dialog
 * itself.
 */
package com.caldanor.xian.base.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldanor.xian.R;

/**
 * A dialog of a message with a picture under it, and 确定 (with 取消 unless single); the buttons go
 * to the bottom listener.
 */
public class MessageDialog extends Dialog {

	public interface OnClickBottomListener {
		void onPositiveClick();

		void onNegtiveClick();
	}

	private String message;
	private Bitmap image;
	private boolean single;
	private OnClickBottomListener listener;

	public MessageDialog(Context context) {
		super(context);
	}

	/**
	 * Values set after the dialog is first shown are not applied, since onCreate reads the fields
	 * only when the dialog is created.
	 */
	public MessageDialog setMessage(String message) {
		this.message = message;
		return this;
	}

	public MessageDialog setImageRes(Bitmap image) {
		this.image = image;
		return this;
	}

	public MessageDialog setSingle(boolean single) {
		this.single = single;
		return this;
	}

	public MessageDialog setOnClickBottomListener(OnClickBottomListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_message);
		// Taps outside do not close it, so the buttons or the back key are the ways out. The back
		// key closes the dialog without any listener call.
		setCanceledOnTouchOutside(false);
		((TextView) findViewById(R.id.dialog_message)).setText(message);
		ImageView imageView = (ImageView) findViewById(R.id.dialog_image);
		imageView.setImageBitmap(image);
		imageView.setVisibility(image == null ? View.GONE : View.VISIBLE);
		View negative = findViewById(R.id.dialog_negative);
		negative.setVisibility(single ? View.GONE : View.VISIBLE);
		negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onNegtiveClick();
				}
			}
		});
		findViewById(R.id.dialog_positive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onPositiveClick();
				}
			}
		});
	}
}
