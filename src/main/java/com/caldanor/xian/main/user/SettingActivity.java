package com.caldanor.xian.main.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;
import com.caldanor.xian.base.app.MyApplication;

/**
 * Settings: a row for the account's safety (AccountSafeActivity joins it when it compiles) and a
 * logout button that clears the login.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		((TextView) findViewById(R.id.tv_common_title)).setText(R.string.title_setting);
		findViewById(R.id.iv_common_back).setOnClickListener(this);
		findViewById(R.id.setting_logout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.setting_logout:
				MyApplication.get().setIsLogin(false);
				MyApplication.get().setUserId("");
				MyApplication.get().setNickName("");
				MyApplication.get().setLoginPhone("");
				finish();
				break;
			case R.id.iv_common_back:
				finish();
				break;
		}
	}
}
