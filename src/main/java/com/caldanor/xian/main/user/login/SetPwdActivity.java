/*
 * Lets a user set a new password without entering the old one, reusing the modify-password layout
 * with the old-password row hidden. A text watcher enables the commit button once the field
 * reaches 6 characters. On commit, the trimmed password is checked again for length and Chinese
 * characters, hashed with Md5Util, and posted with an empty oldPassWord. The screen shows success
 * and closes only for a 90502 response whose parsed state is 1.
 */
package com.caldanor.xian.main.user.login;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;
import com.caldanor.xian.base.cache.JsonUtils;
import com.caldanor.xian.base.net.IcityCallback;
import com.caldanor.xian.base.util.Md5Util;
import com.caldanor.xian.base.util.StringUtils;
import com.caldanor.xian.base.util.ToastUtils;
import com.caldanor.xian.main.user.model.AccountStateResponse;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class SetPwdActivity extends BaseActivity implements View.OnClickListener {

	private EditText etNewPwd;
	private TextView bt_commit;
	private boolean pwdValid = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_modify);
		initViews();
	}

	private void initViews() {
		View ll_oldpwd = findViewById(R.id.ll_old_pwd);
		ll_oldpwd.setVisibility(View.GONE);
		etNewPwd = (EditText) findViewById(R.id.et_newpwd);
		// A click on the field darkens its text colour through the et_newpwd case in onClick.
		etNewPwd.setOnClickListener(this);
		etNewPwd.addTextChangedListener(new PwdTextWatcher(etNewPwd));
		((TextView) findViewById(R.id.tv_common_title)).setText(getResources().getString(R.string.title_setpwd));
		findViewById(R.id.iv_common_back).setOnClickListener(this);
		findViewById(R.id.bt_show_pwd_new).setOnClickListener(this);
		findViewById(R.id.bt_show_pwd_old).setOnClickListener(this);
		bt_commit = (TextView) this.findViewById(R.id.bt_commit);// 完成
		bt_commit.setOnClickListener(this);
		// pwdValid starts false, so the commit button starts gray and unclickable until the
		// watcher sees 6 characters.
		updateCommitButton();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_common_back: // 返回
				hideInputMethod();
				finish();
				break;
			case R.id.bt_show_pwd_new:
				togglePasswordVisibility();
				break;
			case R.id.bt_commit:
				submitPassword();// 提交密码
				break;
			case R.id.et_newpwd:
				etNewPwd.setTextColor(Color.rgb(24, 24, 24));
				break;
		}
	}

	private void submitPassword() {
		String newPwd = etNewPwd.getText().toString().trim();
		// Length is measured after trimming; anything under 6 characters, or containing Chinese
		// characters, shows an error and sends nothing.
		if (newPwd.length() < 6) {
			ToastUtils.showShortToast(this, getResources().getString(R.string.set_error5));
			return;
		}
		if (StringUtils.isContainChinese(newPwd)) {
			ToastUtils.showShortToast(this, getResources().getString(R.string.set_error6));
			return;
		}


		hideInputMethod();
		// The oldPwd argument is not used in the request; changePassword always sends an empty
		// oldPassWord.
		changePassword("", newPwd);
	}

	private void changePassword(String oldPwd, String newPwd) {
		showProgressDialog(R.string.progressing);
		Map<String, String> params = new HashMap<>();
		params.put("oldPassWord", "");
		params.put("newPassWord", Md5Util.GetMD5Code(newPwd));

		new IcityCallback(true, true, this, "http://portal.example/cust/changePassword", params, true, true) {
			@Override
			public void onIcityError(Call call, Exception e) {
				ToastUtils.showShortToast(SetPwdActivity.this, getResources().getString(R.string.common_error_server));
				closeProgressDialog();
			}

			@Override
			public void onIcityResponse(int code, String result) {
				closeProgressDialog();
				// Codes 90400 and any unlisted code only close the dialog; 90502 with state 1
				// toasts success and finishes.
				switch (code) {
					case 90400:
						break;
					case 90502:
						AccountStateResponse object = JsonUtils.getObject(result, AccountStateResponse.class);
						if (object == null) {
							return;
						}
						if (object.getState() == 1) {
							ToastUtils.showShortToast(SetPwdActivity.this, R.string.set_success);
							finish();
						}
						break;
					default:
						break;
				}

			}
		};
	}

	/**
	 * Starts true, so the first toggle applies HideReturnsTransformationMethod and shows the
	 * password as plain text.
	 */
	private boolean passwordVisible = true;

	private void togglePasswordVisibility() {
		if (passwordVisible) {
			etNewPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			etNewPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		passwordVisible = !passwordVisible;
		etNewPwd.postInvalidate();
		// 切换后将EditText光标置于末尾
		CharSequence charSequence = etNewPwd.getText();
		if (charSequence instanceof Spannable) {
			Spannable spanText = (Spannable) charSequence;
			Selection.setSelection(spanText, charSequence.length());
		}
	}

	/**
	 * pwdValid decides both the clickable state and the look: the active selector background or
	 * plain gray.
	 */
	private void updateCommitButton() {
		if (pwdValid) {
			bt_commit.setClickable(true);
			bt_commit.setBackgroundResource(R.drawable.setting_btn_logout_selector);
		} else {
			bt_commit.setClickable(false);
			bt_commit.setBackgroundColor(Color.GRAY);
		}
	}

	// 对各个输入框进行输入约束的文本监听类
	class PwdTextWatcher implements TextWatcher {
		private EditText watchedView;
		/**
		 * Here 6 is a minimum: afterTextChanged sets pwdValid for lengths of 6 or more.
		 */
		private final int maxLength = 6;
		private CharSequence lastText;
		private int selectionStart;
		private int selectionEnd;

		public PwdTextWatcher(EditText view) {
			watchedView = view;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			lastText = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			selectionStart = watchedView.getSelectionStart();
			selectionEnd = watchedView.getSelectionEnd();
			switch (watchedView.getId()) {
				case R.id.et_newpwd:
					if (lastText.length() >= maxLength) {
						pwdValid = true;
					} else {
						pwdValid = false;
					}
					updateCommitButton();
					break;
			}
		}
	}
}
