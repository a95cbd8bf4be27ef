/*
 * Resets a forgotten password in two phases. Typing in the phone and code fields drives
 * ForgetPwdWatcher, which sets phoneValid and codeValid and calls refreshCommitButton, so the
 * commit button is clickable only once both hold. The code button runs requestVerifyCode, a chain
 * of three requests in which each one starts inside the previous one's success callback: fetch
 * server time, call executeAuth with a token derived from that time, then ask for the SMS code.
 * The commit button runs submitReset, whose local checks gate verifyCode. Only the exact expected
 * verification message leads on to modifyPassword.
 */
package com.caldanor.xian.main.user.login;

import android.content.Intent;
import android.graphics.Color;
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
import com.caldanor.xian.base.net.GovCallback;
import com.caldanor.xian.base.net.IcityCallback;
import com.caldanor.xian.base.cache.JsonUtils;
import com.caldanor.xian.base.util.EncryptUtils;
import com.caldanor.xian.base.util.StringUtils;
import com.caldanor.xian.base.util.ToastUtils;
import com.caldanor.xian.main.user.model.AccountStateResponse;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Description:　忘记密码
 *
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

	private EditText phoneEdit;

	private EditText verifyCodeEdit;

	private EditText pwdEdit1, pwdEdit2;

	private TextView commitButton;

	private Button obtainCodeButton;

	private Button showPwd1Button, showPwd2Button;

	/**
	 * When true, the next tap on showPwd1Button shows pwdEdit1 as plain text; when false, it masks
	 * it. It starts false, so the first tap masks.
	 */
	boolean pwd1Visible = false;

	boolean pwd2Visible = false;

	/**
	 * Overwritten from phoneEdit by requestVerifyCode (untrimmed) and by submitReset (trimmed);
	 * modifyPassword sends whatever submitReset stored last.
	 */
	private String phone;

	/**
	 * Set by submitReset and sent by the verifyCode method, which shares its name.
	 */
	private String verifyCode;

	private String emptyText = "";

	private String comeFrom = "";

	/**
	 * Together with codeValid, decides in refreshCommitButton whether the commit button can be
	 * tapped.
	 */
	private boolean phoneValid = false;

	private boolean codeValid = false;

	/**
	 * Chooses the executeAuth action in requestVerifyCode: getSelfUserInfo when true, getCorpInfo
	 * when false.
	 */
	private boolean isSelfUser = true;

	private void initViews() {

		phoneEdit = (EditText) findViewById(R.id.et_phone);

		// setText runs before the watchers are attached below, so the watcher never sees a
		// prefilled number; phoneValid is set here instead for any non-blank prefill, without a
		// length check.
		phoneEdit.setText(phone);
		if (!StringUtils.isBlank(phone)) {
			phoneValid = true;
		}
		pwdEdit1 = (EditText) findViewById(R.id.et_pwd_1);
		pwdEdit2 = (EditText) findViewById(R.id.et_pwd_2);

		showPwd1Button = (Button) findViewById(R.id.bt_showpwd_1);
		showPwd1Button.setOnClickListener(this);

		showPwd2Button = (Button) findViewById(R.id.bt_showpwd_2);
		showPwd2Button.setOnClickListener(this);

		obtainCodeButton = (Button) findViewById(R.id.but_obtaincode);
		commitButton = (TextView) findViewById(R.id.bt_commit);

		commitButton.setOnClickListener(this);
		verifyCodeEdit = (EditText) findViewById(R.id.et_verifycode);
		((TextView) findViewById(R.id.tv_common_title)).setText(getResources().getString(R.string.title_forgetpwd));
		findViewById(R.id.iv_common_back).setOnClickListener(this);
		obtainCodeButton.setOnClickListener(this);

		phoneEdit.addTextChangedListener(new ForgetPwdWatcher(phoneEdit));
		verifyCodeEdit.addTextChangedListener(new ForgetPwdWatcher(verifyCodeEdit));
		// codeValid is still false at this point, so the commit button always starts disabled and
		// gray.
		refreshCommitButton();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_forget);
		comeFrom = getIntent().getStringExtra("comefrom");
		// The caller may pass a number to prefill; initViews must run after this so it can use it.
		phone = getIntent().getStringExtra("strPhone");
		initViews();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_commit:
			submitReset();
			break;
		case R.id.iv_common_back:
			hideInputMethod();
			finish();
			break;
		case R.id.but_obtaincode:
			requestVerifyCode();
			break;
		case R.id.bt_showpwd_1:
			// Flips the mask on pwdEdit1 and the matching icon, then inverts the flag so the next
			// tap does the opposite.
			if (pwd1Visible) {
				pwdEdit1.setTransformationMethod(HideReturnsTransformationMethod
				        .getInstance());
				showPwd1Button.setBackgroundResource(R.drawable.login_show_pwd);
			} else {
				pwdEdit1.setTransformationMethod(PasswordTransformationMethod
				        .getInstance());
				showPwd1Button.setBackgroundResource(R.drawable.login_hint_pwd);
			}
			pwd1Visible = !pwd1Visible;
			pwdEdit1.postInvalidate();

			// Puts the cursor after the last character so further typing appends to the password.
			CharSequence text = pwdEdit1.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
			break;
		case R.id.bt_showpwd_2:
			if (pwd2Visible) {
				pwdEdit2.setTransformationMethod(HideReturnsTransformationMethod
				        .getInstance());
				showPwd2Button.setBackgroundResource(R.drawable.login_show_pwd);
			} else {
				pwdEdit2.setTransformationMethod(PasswordTransformationMethod
				        .getInstance());
				showPwd2Button.setBackgroundResource(R.drawable.login_hint_pwd);
			}
			pwd2Visible = !pwd2Visible;
			pwdEdit2.postInvalidate();

			CharSequence text2 = pwdEdit2.getText();
			if (text2 instanceof Spannable) {
				Spannable spanText = (Spannable) text2;
				Selection.setSelection(spanText, text2.length());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 重新获取验证码
	 */
	private void requestVerifyCode() {
		// Stays disabled for the whole chain so repeated taps cannot start overlapping requests;
		// every error callback and the final success turn it back on.
		obtainCodeButton.setClickable(false);
		phone = phoneEdit.getText().toString();
		new GovCallback("http://portal.example/c/api.inlcity/getDateTime", "time") {

			@Override
			public void onGovSuccess(String response) {
				Map<String, String> params = new HashMap<String, String>();
				String token = "";
				try {
					// The time string from the first request is combined with the app access
					// token; if this throws, the empty token is sent anyway.
					token = EncryptUtils.encryptToken(MyApplication.get().getAccessToken(), response);
				} catch (Exception e) {
					e.printStackTrace();
				}
				params.put("validation", "1");
				params.put("access_token", token);
				params.put("type", "1");
				params.put("value", phone);
				if (isSelfUser) {
					params.put("action", "getSelfUserInfo");
				} else {
					params.put("action", "getCorpInfo");
				}

				JSONObject object = new JSONObject(params);
				// This response is only logged; any success goes straight on to the code request,
				// reusing the token built above.
				new GovCallback("http://portal.example/c/api.uiauth/executeAuth", "banner", "banner", object) {
					@Override
					public void onGovSuccess(String response) {
						MyApplication.get().logger.e(response);
						Map<String, String> codeParams = new HashMap<String, String>();
						codeParams.put("validation", "1");
						codeParams.put("access_token", params.get("access_token"));
						codeParams.put("phoneNum", phone);
						codeParams.put("format", "shanxisms");
						new GovCallback("http://portal.example/c/api.icity/generateVerifyCode", "generateVerifyCode", "generateVerifyCode", new JSONObject(codeParams)) {
							@Override
							public void onGovSuccess(String response) {
								// Moves focus to the code field so the user can type the SMS code
								// next.
								verifyCodeEdit.requestFocus();
								obtainCodeButton.setClickable(true);
							}

							@Override
							public void onGovError(Call call, Exception e) {
								ToastUtils.showShortToast(ForgetPwdActivity.this, getResources().getString(R.string.login_error2));
								obtainCodeButton.setClickable(true);
							}
						};
					}

					@Override
					public void onGovError(Call call, Exception e) {
						MyApplication.get().logger.e(e.toString());
						obtainCodeButton.setClickable(true);
					}
				};
			}

			@Override
			public void onGovError(Call call, Exception e) {
				MyApplication.get().logger.e(e.toString());
				obtainCodeButton.setClickable(true);
			}
		};
	}

	private void submitReset() {
		// The checks run in this order and stop at the first failure, each with its own toast:
		// empty phone, empty password, phone not a mobile number, empty code, code not exactly 6
		// characters, password under 6 characters, passwords that differ. For example, a valid
		// phone, a password of "abc" and the code "12345" stop at the code length check.
		verifyCode = verifyCodeEdit.getText().toString().trim();
		phone = phoneEdit.getText().toString().trim();
		String pwd = pwdEdit1.getText().toString().trim();
		String rePwd = pwdEdit2.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			ToastUtils.showShortToast(ForgetPwdActivity.this, getResources().getString(R.string.login_error3));
			return;
		} else if (TextUtils.isEmpty(pwd)) {
			ToastUtils.showShortToast(ForgetPwdActivity.this, getResources().getString(R.string.login_error41));
			return;
		} else if (!StringUtils.isMobile(phone)) {
			ToastUtils.showShortToast(ForgetPwdActivity.this, getResources().getString(R.string.login_error1));
			return;
		} else if (TextUtils.isEmpty(verifyCode)) {
			ToastUtils.showShortToast(ForgetPwdActivity.this, getResources().getString(R.string.login_error4));
			return;
		} else if (verifyCode.length() != 6) {
			ToastUtils.showShortToast(ForgetPwdActivity.this, getResources().getString(R.string.login_error5));
			return;
		} else if (pwd.length() < 6) {
			ToastUtils.showShortToast(ForgetPwdActivity.this, getResources().getString(R.string.login_error13));
			return;
		} else if (!pwd.equals(rePwd)) {
			ToastUtils.showShortToast(ForgetPwdActivity.this, getResources().getString(R.string.login_error14));
			return;
		} else {
			hideInputMethod();
			startPasswordReset(pwd);
		}
	}

	private void startPasswordReset(String pwd) {
		// The dialog opened here is closed in either verifyCode callback; modifyPassword then
		// opens its own dialog.
		showProgressDialog(R.string.progressing);
		verifyCode(pwd);
	}

	/**
	 * 验证码校验
	 * @param pwd
	 */
	private void verifyCode(final String pwd) {
		Map<String, String> params = new HashMap<String, String>();
		// Sends the plain access token, unlike requestVerifyCode, which sends the encrypted one.
		params.put("access_token", MyApplication.get().getAccessToken());
		params.put("VerifyCode", verifyCode);
		new IcityCallback(true, ForgetPwdActivity.this, "https://portal.example/c/api.icity/verifyCode", params) {

			@Override
			public void onIcityError(Call call,Exception e) {
				closeProgressDialog();
				ToastUtils.showShortToast(ForgetPwdActivity.this,"验证码错误");
			}

			@Override
			public void onIcityResponse(int code, String content) {
				closeProgressDialog();
				// Success is decided by comparing the server message with one exact text. Any
				// other parsed message is shown as is, and a body that does not parse gets the
				// generic code-error toast.
				AccountStateResponse response = JsonUtils.getObject(content, AccountStateResponse.class);
				if(response == null) {
					ToastUtils.showShortToast(ForgetPwdActivity.this,"验证码错误");
				} else if(response.getMessage().equals("验证通过！")) {
					modifyPassword(pwd);
				} else {
					ToastUtils.showShortToast(ForgetPwdActivity.this,response.getMessage());
				}
			}
		};
	}

	/**
	 * 修改密码
	 */
	private void modifyPassword(final String pwd) {
		// 显示progress
		showProgressDialog(R.string.progressing);
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", MyApplication.get().getAccessToken());
		params.put("phone", phone);
		try {
			// If encryption throws, no password key is added and the request is still sent.
			params.put("password", EncryptUtils.encrypt(pwd));
		} catch (Exception e) {
			e.printStackTrace();
		}
		new IcityCallback(true,true,ForgetPwdActivity.this, "https://portal.example/c/api.icity/modifyPasswordByPhone",params,true,true) {

			@Override
			public void onIcityError(Call call,Exception e) {
				ToastUtils.showShortToast(ForgetPwdActivity.this,getResources().getString(R.string.common_error_server));
				closeProgressDialog();
			}

			@Override
			public void onIcityResponse(int code, String content) {
				closeProgressDialog();
				// Only 90502 is acted on. State 0 shows the server message and stays on this
				// screen; state 1 shows it and closes the screen. 90400, other codes and other
				// states do nothing beyond closing the dialog.
				switch (code) {

				case 90400:
					break;
				case 90502:
					AccountStateResponse response = JsonUtils.getObject(content, AccountStateResponse.class);
					if (response == null)
						break;
					if (response.getState() == 0) {
						ToastUtils.showShortToast(ForgetPwdActivity.this, response.getMessage());
					} else if (response.getState() == 1) {
						ToastUtils.showShortToast(ForgetPwdActivity.this, response.getMessage());
						finish();
					}
					break;
				default:
					break;

				}
			}
		};
	}

	private void refreshCommitButton() {
		// Enabled means clickable with the selector background; otherwise the button is
		// unclickable and plain gray.
		if (phoneValid && codeValid) {
			commitButton.setClickable(true);
			commitButton.setBackgroundResource(R.drawable.setting_btn_logout_selector);
		} else {
			commitButton.setClickable(false);
			commitButton.setBackgroundColor(Color.GRAY);
		}
	}

	/**
	 * One instance is made per field; afterTextChanged switches on that field's id to choose which
	 * flag to update.
	 */
	class ForgetPwdWatcher implements TextWatcher {
		
		private CharSequence lastText;

		private EditText editText;

		private final int maxLength = 6;

		private int selectionStart;

		private int selectionEnd;

		public ForgetPwdWatcher(EditText editText) {
			this.editText = editText;

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// The length tested in afterTextChanged is that of this captured sequence.
			lastText = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			selectionStart = editText.getSelectionStart();
			selectionEnd = editText.getSelectionEnd();

			switch (editText.getId()) {
			case R.id.et_phone:
				// Only exactly 11 characters sets the flag; 10 or 12 clears it. The mobile format
				// itself is checked only in submitReset.
				if (lastText.length() == 11) {
					phoneValid = true;
				} else {
					phoneValid = false;
				}
				refreshCommitButton();
				break;
			case R.id.et_verifycode:
				// maxLength is used as an exact length, so 6 characters enable the button and 5 or
				// 7 do not.
				if (lastText.length() == maxLength) {
					codeValid = true;
				} else {
					codeValid = false;
				}
				refreshCommitButton();
				break;
			default:
				break;
			}
		}
	}

}
