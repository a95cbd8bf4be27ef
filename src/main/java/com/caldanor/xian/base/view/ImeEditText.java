/*
 * Lets a screen react when the back key closes the soft keyboard. onKeyPreIme reports a released
 * back key to the listener set through setOnKeyPreImeLister, then passes the event on.
 */
package com.caldanor.xian.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that tells its listener of the back key before the soft keyboard handles it.
 */
public class ImeEditText extends EditText {

	public interface OnKeyPreImeListener {
		void myonkeyPreIme(int keyCode, KeyEvent event);
	}

	private OnKeyPreImeListener listener;

	public ImeEditText(Context context) {
		super(context);
	}

	public ImeEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyPreImeLister(OnKeyPreImeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (listener != null && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			listener.myonkeyPreIme(keyCode, event);
		}
		// The listener only observes; the default handling still decides whether the key is
		// consumed.
		return super.onKeyPreIme(keyCode, event);
	}
}
