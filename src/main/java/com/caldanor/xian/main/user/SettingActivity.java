/*
 * Settings screen whose one click handler branches on view id: back finishes, the account safety
 * row opens AccountSafeActivity, and logout clears the session and closes.
 */
package com.caldanor.xian.main.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.base.util.LoginUtils;

/**
 * 设置: the account's safety settings and logging out.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		((TextView) findViewById(R.id.title_name)).setText(R.string.user_setting);
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.setting_account_safe_rl).setOnClickListener(this);
		View logout = findViewById(R.id.setting_logout_btn);
		logout.setOnClickListener(this);
		// Visibility is decided once in onCreate, so it does not follow login changes while this
		// screen stays open.
		logout.setVisibility(LoginUtils.isLogin(this) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back:
				finish();
				break;
			case R.id.setting_account_safe_rl:
				startActivity(new Intent(this, AccountSafeActivity.class));
				break;
			case R.id.setting_logout_btn:
				// Logout resets the login flag, sets each profile field to an empty string rather
				// than null, saves an empty customer object and clears cookies, all before finish.
				MyApplication app = MyApplication.get();
				app.setIsLogin(false);
				app.setNickName("");
				app.setRealName("");
				app.setUserId("");
				app.setLoginPhone("");
				app.setUserCard("");
				app.saveCustObject("");
				app.clearCookies();
				finish();
				break;
		}
	}
}
