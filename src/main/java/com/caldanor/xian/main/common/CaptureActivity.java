/*
 * Reads typed text from one field. The done button trims it, refuses an empty value with a toast,
 * and otherwise opens CaptureResultActivity with a title under name and the text under result. It
 * then closes itself.
 */
package com.caldanor.xian.main.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;
import com.caldanor.xian.base.util.ToastUtils;

/**
 * 扫一扫: stands in for the camera scanner; the scanned text (typed here) goes to
 * CaptureResultActivity.
 */
public class CaptureActivity extends BaseActivity implements View.OnClickListener {

	private EditText textEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		((TextView) findViewById(R.id.title_name)).setText(R.string.capture_title);
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.capture_done_btn).setOnClickListener(this);
		textEdit = (EditText) findViewById(R.id.capture_text_et);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back:
				finish();
				break;
			case R.id.capture_done_btn:
				// Trimmed, so text made only of spaces counts as empty.
				String text = textEdit.getText().toString().trim();
				if (text.length() == 0) {
					ToastUtils.showShortToast(this, getString(R.string.capture_empty));
					return;
				}
				Intent intent = new Intent(this, CaptureResultActivity.class);
				intent.putExtra("name", getString(R.string.capture_result_title));
				intent.putExtra("result", text);
				startActivity(intent);
				// Finishing here means going back from the result screen skips this one.
				finish();
				break;
		}
	}
}
