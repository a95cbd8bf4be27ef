/*
 * Screen that puts a fixed title and a back arrow that finishes it in the common title bar, then
 * copies four string extras straight into four text views with no formatting. A missing extra
 * yields null, which a TextView shows as empty text.
 */
package com.caldanor.xian.main.hall.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;

/**
 * A hall's details as the hall list passes them: the extras name, address, phone and time.
 */
public class ViewDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_detail);
		((TextView) findViewById(R.id.tv_common_title)).setText(R.string.title_hall_detail);
		findViewById(R.id.iv_common_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.view_detail_name)).setText(getIntent().getStringExtra("name"));
		((TextView) findViewById(R.id.view_detail_address)).setText(getIntent().getStringExtra("address"));
		((TextView) findViewById(R.id.view_detail_phone)).setText(getIntent().getStringExtra("phone"));
		((TextView) findViewById(R.id.view_detail_time)).setText(getIntent().getStringExtra("time"));
	}
}
