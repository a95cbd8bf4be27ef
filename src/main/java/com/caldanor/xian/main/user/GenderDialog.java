/*
 * Dialog whose three buttons share the one listener given to the constructor, so that listener has
 * to tell the choices apart by view id.
 */
package com.caldanor.xian.main.user;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.caldanor.xian.R;

/**
 * A dialog choosing the sex: man, woman and OK go to the listener.
 */
public class GenderDialog extends Dialog {

	private final View.OnClickListener listener;

	public GenderDialog(Context context, View.OnClickListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_gender_dialog);
		// Listeners are attached in onCreate, once the layout exists; before the dialog is first
		// shown the buttons are not there.
		findViewById(R.id.rbut_man).setOnClickListener(listener);
		findViewById(R.id.rbut_woman).setOnClickListener(listener);
		findViewById(R.id.but_ok).setOnClickListener(listener);
	}
}
