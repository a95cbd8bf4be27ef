/*
 * Sets a password for the phone number passed in the intent and registers it with the server. The
 * "comeflag" extra decides the title: "register" shows the register title, and "login" shows the
 * set-password title and reveals a hint view. Register2PwdWatcher sets pwdValid once the field
 * holds at least six characters, and updateCommitButton enables commit only while it is true.
 * submitRegister re-checks the trimmed password, then sends the phone, the MD5 of the password and
 * the device token, and finishes on state 1. The show button switches the field between masked and
 * plain text.
 */
package com.caldanor.xian.main.user.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.base.net.IcityCallback;
import com.caldanor.xian.base.cache.JsonUtils;
import com.caldanor.xian.base.util.Md5Util;
import com.caldanor.xian.base.util.ToastUtils;
import com.caldanor.xian.main.user.model.AccountStateResponse;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class Register2Activity extends BaseActivity implements View.OnClickListener {

	private Button showPwdButton;
	private EditText newPwdEdit; // 输入pwd框
	private TextView commitButton; // 注册button
	private String password; // 密码
	private String phone;
	private String comeFrom;
	private String comeFlag;
	/**
	 * True means the next press of the show button reveals the text. The bt_showpwd branch of
	 * onClick flips it after each press.
	 */
	private boolean pwdVisible = true; // pwd密码显示与否
	private boolean pwdValid = false;
	private TextView titleText;

	/**
	 * Must run before onCreate reads the extras, because the title branch there writes into
	 * titleText.
	 */
	private void initViews() {
		findViewById(R.id.iv_common_back).setOnClickListener(this);
		newPwdEdit = (EditText) findViewById(R.id.et_newpwd);
		titleText = (TextView) findViewById(R.id.tv_common_title);
		// 输入pwd框 按钮
		showPwdButton = (Button) findViewById(R.id.bt_showpwd);
		showPwdButton.setOnClickListener(this);
		newPwdEdit.addTextChangedListener(new Register2PwdWatcher(newPwdEdit));
		newPwdEdit.setOnClickListener(this);
		commitButton = (TextView) findViewById(R.id.bt_commit);
		commitButton.setOnClickListener(this);
		updateCommitButton();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_register_next);
		
		initViews();
		phone = getIntent().getStringExtra("strPhone");
		comeFrom = getIntent().getStringExtra("comefrom");
		comeFlag = getIntent().getStringExtra("comeflag");
		// Any other value, or a missing extra, leaves the title from the layout unchanged.
		if ("register".equals(comeFlag)) {
			titleText.setText(this.getResources().getString(
					R.string.title_register));
		} else if ("login".equals(comeFlag)) {
			findViewById(R.id.tv_setpwd_hint).setVisibility(View.VISIBLE);
			titleText.setText(this.getResources().getString(
					R.string.title_setpwd));
		}

	}

	/**
	 * Function:提交注册新用户 Purpose:
	 */
	private void submitRegister() {
		// The password is trimmed before the checks, so "12345 " becomes 5 characters and fails
		// the 6-character minimum.
		password = newPwdEdit.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
			ToastUtils.showShortToast(this, this.getResources().getString(
					R.string.login_error41));
			return;
		} else if (password.length() < 6) {
			ToastUtils.showShortToast(this, this.getResources().getString(
					R.string.login_error51));
			return;
		}
		// The dialog is closed in both onIcityError and onIcityResponse.
		showProgressDialog(R.string.progressing);
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", phone);
		// The server receives the MD5 string from Md5Util, not the typed text.
		params.put("passWord", Md5Util.GetMD5Code(password));
		params.put("deviceToken", MyApplication.get().getDeviceToken());
		new IcityCallback(true, true, this,
				"https://portal.example/cust/passWordRegister", params, true, true) {
			@Override
			public void onIcityError(Call call, Exception e) {
				ToastUtils
						.showShortToast(
								Register2Activity.this,
								Register2Activity.this
										.getResources()
										.getString(R.string.common_error_server));
				Register2Activity.this.closeProgressDialog();
			}

			@Override
			public void onIcityResponse(int code, String data) {
				Register2Activity.this.closeProgressDialog();
				switch (code) {
				// Only 90502 is handled. A body that can't be parsed returns silently. State 1
				// shows the success toast and finishes, and any other state leaves the screen open
				// without a message.
				case 90502:
					AccountStateResponse item = JsonUtils.getObject(data,
							AccountStateResponse.class);
					if (item == null)
						return;
					if (item.getState() == 1) {
						ToastUtils.showShortToast(Register2Activity.this, R.string.register_success);
						finish();
					}
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only delegates to the superclass; no result is handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_commit:
			submitRegister();
			break;
		case R.id.iv_common_back:
			hideInputMethod();
			finish();
			break;
		case R.id.bt_showpwd:
			// Same show/hide toggle as the other password screens: the transformation and the icon
			// are swapped together, then the flag flips.
			if (pwdVisible) {
				newPwdEdit
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				showPwdButton.setBackgroundResource(R.drawable.login_show_pwd);
			} else {
				newPwdEdit
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				showPwdButton.setBackgroundResource(R.drawable.login_hint_pwd);
			}

			pwdVisible = !pwdVisible;
			newPwdEdit.postInvalidate();

			// set cursor posotion
			CharSequence text = newPwdEdit.getText();
			// After the transformation changes, the cursor goes to the end of the text so typing
			// continues from there.
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Function:更新提交按钮显示状态 Purpose:
	 */
	private void updateCommitButton() {
		// pwdValid is the only condition, so a 6-character password is enough to enable commit.
		if (pwdValid) {
			commitButton.setClickable(true);
			commitButton
					.setBackgroundResource(R.drawable.setting_btn_logout_selector);
		} else {
			commitButton.setClickable(false);
			commitButton.setBackgroundColor(0xff888888); // 深灰
		}
	}

	class Register2PwdWatcher implements TextWatcher {
		private CharSequence previousText;
		private EditText editText;
		private final int minLength = 6;
		private int selStart;
		private int selEnd;

		public Register2PwdWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// 保存之前状态
			previousText = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			selStart = editText.getSelectionStart();
			selEnd = editText.getSelectionEnd();

			switch (editText.getId()) {
			case R.id.et_newpwd:
				// This uses the same 6-character minimum as submitRegister. Each edit updates
				// pwdValid and refreshes the commit button.
				if (previousText.length() >= minLength) {
					pwdValid = true;
				} else {
					pwdValid = false;
				}

				updateCommitButton();
				break;
			default:
				break;
			}
		}
	}
}
