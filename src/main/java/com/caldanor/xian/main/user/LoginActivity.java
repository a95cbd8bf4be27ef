/*
 * Signs a user in with a mobile number and a one-time verification code. The code button validates
 * the number and requests a code, after which a 60-second countdown keeps the button disabled; the
 * login button is clickable only while the phone field has 11 characters and the code field 4, as
 * tracked by InputWatcher. Submitting re-checks both fields, calls the quick-login endpoint,
 * copies the returned account fields into MyApplication, then fetches account security info,
 * caching the customer record when it is marked real-name, before handing back to the screen named
 * by comeFrom. Links lead to password login and registration, passing comeFrom along.
 */
package com.caldanor.xian.main.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.base.net.IcityCallback;
import com.caldanor.xian.base.cache.JsonUtils;
import com.caldanor.xian.base.util.LoginUtils;
import com.caldanor.xian.base.util.StringUtils;
import com.caldanor.xian.base.util.ToastUtils;
import com.caldanor.xian.base.view.NoDoubleClickListener;
import com.caldanor.xian.main.user.bean.AccountInfoResponse;
import com.caldanor.xian.main.user.model.AccountStateResponse;
import com.caldanor.xian.main.user.bean.CustomerInfo;
import com.caldanor.xian.main.user.login.LoginPwdActivity;
import com.caldanor.xian.main.user.login.RegisterActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText codeInput;
	private EditText phoneInput;
	private TextView loginButton;
	private Button getCodeButton;
	/**
	 * Created anew for each code request that is accepted.
	 */
	private CodeCountDownTimer countDownTimer;
	/**
	 * Screen identifier handed to LoginUtils.jumpLoginBack and to the password and register
	 * screens; overwritten in onCreate with the "comefrom" extra, which is null when the intent
	 * lacks it.
	 */
	private String comeFrom = "";

	private String phone;
	private String verifyCode;

	/**
	 * Set by InputWatcher and read by updateLoginButton; both start false, so login starts
	 * disabled.
	 */
	private boolean phoneValid = false;
	private boolean codeValid = false;

	private void initViews() {
		((TextView) findViewById(R.id.tv_common_title))
				.setText(getResources().getString(R.string.title_login));
		findViewById(R.id.iv_common_back).setOnClickListener(this);
		phoneInput = (EditText) findViewById(R.id.et_phone);
		codeInput = (EditText) findViewById(R.id.et_verifycode);
		phoneInput.addTextChangedListener(new InputWatcher(phoneInput));
		codeInput.addTextChangedListener(new InputWatcher(codeInput));
		findViewById(R.id.tv_1).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						LoginPwdActivity.class);
				intent.putExtra("comefrom", comeFrom);
				// The typed number is forwarded only if StringUtils.isMobile accepts it, otherwise
				// an empty string is passed.
				intent.putExtra(
						"strPhone",
						StringUtils.isMobile(phoneInput.getText().toString()) ? phoneInput
								.getText().toString() : "");
				startActivity(intent);
			}
		});
		findViewById(R.id.tv_2).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				intent.putExtra("comefrom", comeFrom);
				intent.putExtra("comefrom2register", LoginActivity.class.getName());
				startActivity(intent);
			}
		});
		loginButton = (TextView) findViewById(R.id.bt_commit);
		loginButton.setText(getResources().getString(R.string.tv_login));
		loginButton.setOnClickListener(this);
		getCodeButton = (Button) findViewById(R.id.but_obtaincode);
		getCodeButton.setOnClickListener(this);

		updateLoginButton();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
		// Assigned after initViews; the click listeners read the field when clicked, so they still
		// see this value.
		comeFrom = getIntent().getStringExtra("comefrom");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_common_back:
				hideInputMethod();
				finish();
				break;

			case R.id.but_obtaincode:
				checkPhoneAndRequestCode();
				break;

			case R.id.bt_commit:
				submitLogin();
				break;
		}
	}

	private void checkPhoneAndRequestCode() {
		// Disabled before validation so repeated taps cannot send parallel requests; each path
		// below turns it back on, and a running countdown's ticks then keep it disabled.
		getCodeButton.setClickable(false);
		phone = phoneInput.getText().toString();
		// Requires exactly 11 characters in addition to StringUtils.isMobile.
		if (phone.length() == 11 && StringUtils.isMobile(phone)) {
			requestVerifyCode();
		} else {
			ToastUtils.showShortToast(LoginActivity.this, getResources()
					.getString(R.string.login_error1));
			getCodeButton.setClickable(true);
		}
	}

	private void requestVerifyCode() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobilePhone", phone);
		new IcityCallback(true, true, this, "http://portal.example/c/api.icity/generateVerifyCode", params, true, false) {
			@Override
			public void onIcityError(Call call, Exception e) {
				ToastUtils.showShortToast(LoginActivity.this, getResources().getString(R.string.login_error2));
				getCodeButton.setClickable(true);
			}

			@Override
			public void onIcityResponse(int icityCode, String response) {
				switch (icityCode) {
					case 90501:
						codeInput.requestFocus();
						// 60 000 ms with 1 000 ms ticks gives about 60 one-second updates of the
						// button label.
						countDownTimer = new CodeCountDownTimer(60000, 1000);
						countDownTimer.start();
						break;
					case 90502:
						// A 90502 reply counts as sent only when it has no "error" object;
						// otherwise the server text under error.error is shown and no countdown
						// starts.
						JSONObject err = JSON.parseObject(response).getJSONObject("error");
						if (err == null) {
							codeInput.requestFocus();
							countDownTimer = new CodeCountDownTimer(60000, 1000);
							countDownTimer.start();
						} else {
							String errorMsg = err.getString("error");
							ToastUtils.showShortToast(LoginActivity.this, errorMsg);
						}
						break;
				}
				// Re-enabled for every response code; when a countdown was started, its ticks turn
				// the button off again.
				getCodeButton.setClickable(true);
			}
		};
	}

	private void submitLogin() {
		// Unlike InputWatcher, which checks raw lengths, this trims both fields and checks in
		// order: empty phone, non-mobile phone, empty code, then a code that is not exactly 4
		// characters, stopping with one message at the first failure.
		verifyCode = codeInput.getText().toString().trim();
		phone = phoneInput.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			ToastUtils.showShortToast(this,
					getResources().getString(R.string.login_error3));
			return;
		} else if (!StringUtils.isMobile(phone)) {
			ToastUtils.showShortToast(this,
					getResources().getString(R.string.login_error1));
			return;
		}
		if (TextUtils.isEmpty(verifyCode)) {
			ToastUtils.showShortToast(this,
					getResources().getString(R.string.login_error4));
			return;
		} else if (verifyCode.length() != 4) {
			ToastUtils.showShortToast(this,
					getResources().getString(R.string.login_error5));
			return;
		}
		hideInputMethod();
		quickLogin();
	}

	private void quickLogin() {
		showProgressDialog(R.string.progressing);
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", phone);
		params.put("verifyCode", verifyCode);
		params.put("state", "1");
		params.put("deviceToken", MyApplication.get().getDeviceToken());

		new IcityCallback(true, true, this, "https://portal.example/cust/quicklyLogin", params, true,
				true) {
			@Override
			public void onIcityError(Call call, Exception e) {
				ToastUtils.showShortToast(LoginActivity.this,
						getResources().getString(R.string.common_error_server));
				closeProgressDialog();
			}

			@Override
			public void onIcityResponse(int icityCode, String response) {

				closeProgressDialog();

				switch (icityCode) {
					case 90502:
						// Only a parsed reply with state 1 and a data object logs the user in; the
						// account fields are stored on MyApplication before the security-info
						// request is made.
						AccountStateResponse accountStateResponse = JsonUtils.getObject(response, AccountStateResponse.class);
						if (accountStateResponse != null && accountStateResponse.getState() == 1 && accountStateResponse.getData() != null) {
							MyApplication.get().setIsLogin(true);
							MyApplication.get().setLoginPhone(accountStateResponse.getData().getMOBILE());
							MyApplication.get().setNickName(accountStateResponse.getData().getLOGIN_NAME());
							MyApplication.get().setRealName(accountStateResponse.getData().getUSER_NAME());
							MyApplication.get().setUserId(accountStateResponse.getData().getUCID());
							MyApplication.get().setUserCard(accountStateResponse.getData().getCARD_NO());
							MyApplication.get().setUserType(accountStateResponse.getData().getUSER_TYPE());
							// Leaving the screen happens only inside getVerifyStatus, so on this
							// path the screen stays open until that request completes.
							getVerifyStatus();
						}
						break;
				}
			}
		};
	}

	/**
	 * Leaves through LoginUtils.jumpLoginBack on request failure and on codes 90400, 90500 and
	 * 90501; on 90502 it leaves only when the first result's isRealName is "1" or "0".
	 */
	public void getVerifyStatus() {
		new IcityCallback(false, LoginActivity.this, "https://portal.example/cust/accountSecurityInfo", null) {
			@Override
			public void onIcityError(Call call, Exception e) {
				LoginUtils.jumpLoginBack(LoginActivity.this, comeFrom);
			}

			@Override
			public void onIcityResponse(int icityCode, String response) {
				switch (icityCode) {
					case 90502:
						AccountInfoResponse accountInfoResponse = JsonUtils
								.getObject(response, AccountInfoResponse.class);
						// An unparsed reply, a state other than "1", or an empty result list
						// returns here without navigating, leaving the user on this screen though
						// already marked logged in.
						if (accountInfoResponse == null || !"1".equals(accountInfoResponse.getState())
								|| accountInfoResponse.getResult() == null
								|| accountInfoResponse.getResult().size() == 0) {
							return;
						}
						// Only the first result is used; its fields are copied into a
						// CustomerInfo, serialized with StringUtils.serialize and saved on
						// MyApplication.
						CustomerInfo custObject = new CustomerInfo();
						if ("1".equals(accountInfoResponse.getResult().get(0)
								.getIsRealName())) {
							custObject.setIsRealName(accountInfoResponse
									.getResult().get(0).getIsRealName());
							custObject.setCustName(accountInfoResponse
									.getResult().get(0).getCustName());
							custObject.setIdCard(accountInfoResponse.getResult()
									.get(0).getIdCard());
							custObject.setCheckPhone(accountInfoResponse
									.getResult().get(0).getCheckPhone());
							custObject.setCustId(accountInfoResponse.getResult()
									.get(0).getCustId());
							custObject.setMobilePhone(accountInfoResponse
									.getResult().get(0).getMobilePhone());
							try {
								MyApplication.get().saveCustObject(
										StringUtils.serialize(custObject));
							} catch (IOException e1) {
								e1.printStackTrace();
								LoginUtils.jumpLoginBack(LoginActivity.this, comeFrom);
							}
							LoginUtils.jumpLoginBack(LoginActivity.this, comeFrom);
						} else if ("0".equals(accountInfoResponse.getResult()
								.get(0).getIsRealName())) {
							LoginUtils.jumpLoginBack(LoginActivity.this, comeFrom);
						}
						break;
					case 90400:
					case 90500:
					case 90501:
						LoginUtils.jumpLoginBack(LoginActivity.this, comeFrom);
						break;
				}
			}
		};

	}

	/**
	 * Drives the code button: each tick disables it and shows grey text with the whole seconds
	 * left, so 42 300 ms remaining shows 42 followed by the seconds unit; finishing restores blue
	 * text, the retry label and clickability.
	 */
	class CodeCountDownTimer extends CountDownTimer {
		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getCodeButton.setTextColor(Color.rgb(0, 104, 162));
			getCodeButton.setText(getString(R.string.tv_verify_again));
			getCodeButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.common_blue_with_white_box_bg));
			getCodeButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getCodeButton.setClickable(false);
			getCodeButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.common_blue_with_white_box_bg));
			getCodeButton.setTextColor(Color.rgb(185, 185, 185));
			getCodeButton.setText(millisUntilFinished / 1000
					+ getString(R.string.unit_second));
		}
	}

	/**
	 * Clickability and look change together: the selector background when both fields pass, plain
	 * grey otherwise.
	 */
	private void updateLoginButton() {
		if (phoneValid && codeValid) {
			loginButton.setClickable(true);
			loginButton
					.setBackgroundResource(R.drawable.setting_btn_logout_selector);
		} else {
			loginButton.setClickable(false);
			loginButton.setBackgroundColor(Color.GRAY);
		}
	}

	/**
	 * One instance per field; afterTextChanged picks the rule from the watched field's id, so it
	 * acts only on et_phone and et_verifycode.
	 */
	class InputWatcher implements TextWatcher {
		private int selectionStart;
		private int selectionEnd;
		private CharSequence lastText;
		private final int maxLength = 6;
		private EditText watchedInput;

		public InputWatcher(EditText input) {
			this.watchedInput = input;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
			// The sequence kept here is what afterTextChanged measures, not the Editable passed to
			// that method.
			lastText = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			selectionStart = watchedInput.getSelectionStart();
			selectionEnd = watchedInput.getSelectionEnd();
			int inputId = watchedInput.getId();
			switch (inputId) {
				case R.id.et_phone:
					// Length alone decides here, exactly 11 characters for the phone and 4 for the
					// code; the content is checked later in submitLogin.
					if (lastText.length() == 11) {
						phoneValid = true;
					} else {
						phoneValid = false;
					}
					updateLoginButton();
					break;
				case R.id.et_verifycode:
					if (lastText.length() == 4) {
						codeValid = true;
					} else {
						codeValid = false;
					}
					updateLoginButton();
					break;
			}
		}
	}
}
