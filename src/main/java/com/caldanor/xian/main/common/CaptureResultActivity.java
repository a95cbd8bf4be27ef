/*
 * Displays a text result passed in by Intent: onCreate reads the "name" and "result" extras, then
 * initViews puts the name in the header title and the result in the body text. It also hides the
 * right header title and wires both the left close text and the back layout to finish the
 * activity.
 */
package com.caldanor.xian.main.common;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;

public class CaptureResultActivity extends BaseActivity {
	
	private String title;
	private String result;
	
	private RelativeLayout backLayout;
    private TextView captureText;
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture_result);
		// Both extras are read before initViews, which needs them to fill the views; a missing
		// extra leaves the field null.
		title = getIntent().getStringExtra("name");
		result = getIntent().getStringExtra("result");
		initViews();
	}


	private void initViews() {
		((TextView)findViewById(R.id.comment_header_righttitle)).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.tv_common_title)).setText(title);
		TextView leftTxt = (TextView)findViewById(R.id.comment_header_left);
		leftTxt.setText(getString(R.string.title_close));
		leftTxt.setVisibility(View.VISIBLE);
		leftTxt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				CaptureResultActivity.this.finish();
			}});
		backLayout = (RelativeLayout)findViewById(R.id.iv_common_back);
		backLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				CaptureResultActivity.this.finish();
			}});
		captureText = (TextView)findViewById(R.id.capture_tv);
		captureText.setText(result);
	}
}
