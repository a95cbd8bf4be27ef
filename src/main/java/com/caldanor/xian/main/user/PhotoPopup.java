package com.caldanor.xian.main.user;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.caldanor.xian.R;

/**
 * The avatar menu at the bottom of the screen: take a photo, pick one, view the current one, or
 * cancel. The three choices go to the listener.
 */
public class PhotoPopup extends PopupWindow {

	public PhotoPopup(Activity activity, View.OnClickListener listener) {
		super(activity.getLayoutInflater().inflate(R.layout.user_photo_popup, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		view.findViewById(R.id.btn_take_photo).setOnClickListener(listener);
		view.findViewById(R.id.btn_pick_photo).setOnClickListener(listener);
		view.findViewById(R.id.btn_view_photo).setOnClickListener(listener);
		view.findViewById(R.id.btn_cancel_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		setAnimationStyle(R.style.PopupAnimation);
	}
}
