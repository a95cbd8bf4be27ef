/*
 * Runs the account registration screen for either an individual or a legal-entity organization,
 * chosen by two tabs. A commit click first validates the inputs locally. It then starts a chain of
 * existence checks: checkAccountExist calls itself with checkStep incremented until every field
 * for the current mode comes back unused, and only then calls registerAccount. Each server request
 * is preceded by a getDateTime request whose time string, combined with the app access token,
 * produces the encrypted access_token sent next. validateInput captures the inputs and personMode
 * into fields that the asynchronous callbacks read later.
 */
package com.caldanor.xian.main.user.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.base.cache.JsonUtils;
import com.caldanor.xian.base.net.GovCallback;
import com.caldanor.xian.base.net.IcityCallback;
import com.caldanor.xian.base.util.EncryptUtils;
import com.caldanor.xian.base.util.IdCardUtil;
import com.caldanor.xian.base.util.LoginUtils;
import com.caldanor.xian.base.util.StringUtils;
import com.caldanor.xian.base.util.ToastUtils;
import com.caldanor.xian.main.user.ConfirmDialog;
import com.caldanor.xian.main.user.model.AccountStateResponse;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private EditText verifyCodeInput;
	private EditText nicknameInput;
	private EditText newPwdInput;
	private EditText confirmPwdInput;
	private String verifyCode;
	private RelativeLayout verifyCodeLayout;
	private RelativeLayout phoneLayout;
	private RelativeLayout cardTypeLayout;
	private Button getCodeButton;
	private CodeCountDownTimer codeTimer;
	/**
	 * Filled from the "comefrom" extra in onCreate and passed to LoginUtils.jumpLoginBack when the
	 * confirm dialog's OK is clicked; getStringExtra yields null when the extra is absent.
	 */
	private String fromPage = "";
	private String fromRegister = "";
	private boolean phoneValid = false;
	private boolean codeValid = false;
	private TextView commitButton;
	private EditText realNameInput;
	private EditText idCardInput;
	private int minNameLength = 2;

	private String nickname;
	private String phone;
	private String realName;
	private String newPwd;
	private String idCard;
	private TextView personTab;
	private TextView corpTab;
	/**
	 * true selects the individual form, false the organization form; it decides which rows
	 * switchTab shows, which checks validateInput runs, how many existence checks run, and which
	 * payload registerAccount builds.
	 */
	private boolean personMode = true;

	List<Object> items = new ArrayList<>();
	private ConfirmDialog confirmDialog;
	/**
	 * Written by registerAccount before building the payload; if encryption throws there, the
	 * value from an earlier attempt (initially empty) is what gets sent.
	 */
	String encryptedPwd = "";
	String encryptedToken = "";
	private EditText phoneInput;
	/**
	 * Spinner position as a string (default "0"), sent only in the organization payload as
	 * unit_credentials_type.
	 */
	private String credentialType = "0";
	/**
	 * Current existence-check step, also sent as "type": 1 checks the nickname, 2 the phone
	 * (individual) or credential number (organization), 3 the ID card number (individual only).
	 */
	private int checkStep = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_register_new);
		initViews();
		fromPage = this.getIntent().getStringExtra("comefrom");
		fromRegister = this.getIntent().getStringExtra("comefrom2register");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_iv: // 返回
				hideInputMethod();
				this.finish();
				break;
			case R.id.but_obtaincode:// 点击获取验证码
				requestVerifyCode();
				break;
			case R.id.bt_commit:// 注册
				validateInput();
				break;
			case R.id.person_tv://个人
				// personMode must be set before switchTab, which reads it to pick the layout.
				personMode = true;
				switchTab();
				break;
			case R.id.other_tv://法人组织
				personMode = false;
				switchTab();
				break;
		}
	}


	private void switchTab() {
		// The nickname is cleared because its meaning and hint differ between the two modes.
		nicknameInput.setText("");
		if (personMode) {
			nicknameInput.setHint(R.string.et_hint_7);
			personTab.setTextColor(getResources().getColor(R.color.login_bg_color));
			personTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_blue_left_bg_color));
			corpTab.setTextColor(getResources().getColor(R.color.new_title_color));
			corpTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_white_right_bg_color));
			// Individual mode hides the credential-type row and shows phone and verification-code
			// rows, matching the fields checked in validateInput and sent in the individual
			// payload.
			cardTypeLayout.setVisibility(View.GONE);
			verifyCodeLayout.setVisibility(View.VISIBLE);
			phoneLayout.setVisibility(View.VISIBLE);

		} else {
			personTab.setTextColor(getResources().getColor(R.color.new_title_color));
			personTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_white__left_bg_color));
			corpTab.setTextColor(getResources().getColor(R.color.login_bg_color));
			corpTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_blue_right_bg_color));
			nicknameInput.setHint(R.string.et_hint_10);
			cardTypeLayout.setVisibility(View.VISIBLE);
			// Organization mode hides phone and code; validateInput skips its phone checks and the
			// organization payload carries neither value.
			verifyCodeLayout.setVisibility(View.GONE);
			phoneLayout.setVisibility(View.GONE);
		}

	}


	/**
	 * 请求验证码
	 */
	private void requestVerifyCode() {
		// The button is disabled while the request runs; every outcome path below re-enables it,
		// so a second tap cannot send a duplicate request.
		getCodeButton.setClickable(false);
		phone = phoneInput.getText().toString();
		// Requires exactly 11 characters that also pass StringUtils.isMobile; for example a
		// 10-digit entry shows login_error1 and re-enables the button immediately.
		if (phone.length() == 11 && StringUtils.isMobile(phone)) {
			sendVerifyCode();// 发送
		} else {
			ToastUtils.showShortToast(this, getResources().getString(R.string.login_error1));
			getCodeButton.setClickable(true);
		}
	}

	/**
	 * 发送验证码
	 */
	private void sendVerifyCode() {
		// The outer request only fetches the server time; its result feeds encryptToken before the
		// real generateVerifyCode request is sent.
		new GovCallback("http://portal.example/c/api.inlcity/getDateTime", "time") {
			@Override
			public void onGovSuccess(String result) {
				Map<String, String> mapGenerate = new HashMap<String, String>();
				// A local variable, separate from the field of the same name; if encryption
				// throws, an empty access_token is sent.
				String encryptedToken = "";
				try {
					encryptedToken = EncryptUtils.encryptToken(MyApplication.get().getAccessToken(), result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mapGenerate.put("validation", "1");
				mapGenerate.put("access_token", encryptedToken);
				mapGenerate.put("phoneNum", phone);
				mapGenerate.put("format", "shanxisms");
				MyApplication.get().logger.e(mapGenerate);

				JSONObject js_data = new JSONObject(mapGenerate);
				new GovCallback("http://portal.example/c/api.icity/generateVerifyCode", "generateVerifyCode", "generateVerifyCode", js_data) {

					@Override
					public void onGovSuccess(String result) {
						MyApplication.get().logger.e(result);
						verifyCodeInput.requestFocus();
						// 60000 ms total with a 1000 ms interval makes the button show the
						// remaining whole seconds once per second until onFinish.
						codeTimer = new CodeCountDownTimer(60000, 1000);
						codeTimer.start();
						// Although set clickable here, onTick disables the button again on every
						// tick, so it stays blocked until the countdown ends.
						getCodeButton.setClickable(true);
					}

					@Override
					public void onGovError(Call call, Exception e) {
						ToastUtils.showShortToast(RegisterActivity.this, getResources().getString(R.string.login_error2));
						getCodeButton.setClickable(true);
					}
				};
			}

			@Override
			public void onGovError(Call call, Exception e) {
				// A failed time fetch only re-enables the button; no message is shown.
				getCodeButton.setClickable(true);
			}
		};
	}

	// 验证信息是否有效
	private void validateInput() {
		// Every input is trimmed and stored in a field because the existence checks and
		// registerAccount read these fields later from callbacks.
		verifyCode = verifyCodeInput.getText().toString().trim();
		phone = phoneInput.getText().toString().trim();
		realName = realNameInput.getText().toString().trim();
		newPwd = newPwdInput.getText().toString().trim();
		String confirmPwd = confirmPwdInput.getText().toString().trim();
		nickname = nicknameInput.getText().toString().trim();
		idCard = idCardInput.getText().toString().trim();

		// Together with the next check, this allows 2 to 30 characters inclusive: 1 character is
		// rejected, 30 accepted, 31 rejected.
		if (nickname.length() > 30) {
			ToastUtils.showShortToast(this, "用户名不得大于30个字");
			return;
		}
		if (nickname.length() < 2) {
			ToastUtils.showShortToast(this, "用户名不得小余2个字");
			return;
		}
		// Phone checks apply only in individual mode; organizations have no phone row.
		if (personMode && TextUtils.isEmpty(phone)) {
			ToastUtils.showShortToast(this, getResources().getString(R.string.login_error3));
			return;
		}
		if (personMode && !StringUtils.isMobile(phone)) {
			ToastUtils.showShortToast(this, getResources().getString(R.string.login_error1));
			return;
		}
		boolean isIdcard = true;
		try {
			// In organization mode the short-circuit makes isIdcard true without calling the
			// validator. If IDCardValidate throws ParseException, isIdcard keeps its initial true
			// and the checks continue.
			isIdcard = !personMode || IdCardUtil.IDCardValidate(idCard);
			if (!isIdcard) {
				ToastUtils.showShortToast(this, getResources().getString(R.string.login_error15));
				return;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(newPwd)) {
			ToastUtils.showShortToast(this, getResources().getString(R.string.login_error41));
			return;
		}

		// The minimum is 6 characters after trimming; the confirmation below is also compared
		// after trimming, so "abcdef " and "abcdef" match.
		if (newPwd.length() < 6) {
			ToastUtils.showShortToast(this, getResources().getString(R.string.login_error13));
			return;
		}
		if (!newPwd.equals(confirmPwd)) {
			ToastUtils.showShortToast(this, getResources().getString(R.string.login_error14));
			return;
		}

		if (StringUtils.isBlank(nickname)) {

			return;
		}
		hideInputMethod();
		//1-用户昵称 2-手机号码 3-身份证号码
		checkStep = 1;
		checkAccountExist();
	}

	/**
	 * 注册
	 */
	private void registerAccount(final String name, final String pwd) {
		// Called only when the last existence check succeeds, with the nickname and password
		// captured by validateInput; the progress dialog stays up until the register callback or
		// the time-fetch error closes it.
		showProgressDialog(R.string.progressing);
		OkHttpUtils.get().url("https://portal.example/c/api.inlcity/getDateTime").build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				MyApplication.get().logger.e("注册时间onError: " + e.toString());
				closeProgressDialog();
			}

			@Override
			public void onResponse(String result) {
				try {
					// The token is derived from the fetched server time; the password is encrypted
					// separately with EncryptUtils.encrypt.
					encryptedToken = EncryptUtils.encryptToken(MyApplication.get().getAccessToken(), result);
					encryptedPwd = EncryptUtils.encrypt(pwd);

				} catch (Exception e) {
					e.printStackTrace();
				}

				Map<String, String> commitMap = new HashMap<String, String>();
				// Individual payload: login_name is the nickname, user_name the real name, mobile
				// is re-read untrimmed from the input, card_type is fixed at "111", and the
				// address fields are sent empty.
				if (personMode) {
					commitMap.put("validation", "1");
					commitMap.put("access_token", encryptedToken);
					commitMap.put("action", "registerUser");
					commitMap.put("pagemode", "icity");
					commitMap.put("login_name", name);
					commitMap.put("login_pwd", encryptedPwd);
					commitMap.put("user_name", realName);
					commitMap.put("mobile", phoneInput.getText().toString());
					commitMap.put("verifyCode", verifyCode);
					commitMap.put("card_no", idCard);
					commitMap.put("register_type", "0");
					commitMap.put("card_type", "111");
					commitMap.put("email", "");
					commitMap.put("province", "");
					commitMap.put("city", "");
					commitMap.put("district", "");
					commitMap.put("street", "");
				} else {
					commitMap.put("validation", "1");
					commitMap.put("access_token", encryptedToken);
					commitMap.put("user_type", "1");
					commitMap.put("action", "registerCorp");
					commitMap.put("pagemode", "icity");

					// The organization payload wraps a single unit map in a list and serializes it
					// with fastjson into userJson; the real-name field becomes unitname and the ID
					// field the credential number.
					List<Map<String, String>> mUnitList = new ArrayList<Map<String, String>>();
					Map<String, String> entity = new HashMap<String, String>();
					entity.put("unitaccount", name);
					entity.put("unitname", realName);
					entity.put("unitpasswd", encryptedPwd);
					entity.put("unit_credentials_type", credentialType);
					entity.put("unit_credentials_number", "" + idCard);
					mUnitList.add(entity);

					commitMap.put("userJson", JSON.toJSONString(mUnitList));

				}
				JSONObject js_data = new JSONObject(commitMap);
				new GovCallback("https://portal.example/c/api.uiauth/executeAuth", "register", "register", js_data) {

					@Override
					public void onGovSuccess(String result) {
						MyApplication.get().logger.e(result);
						closeProgressDialog();

						// An unparseable response returns here with the dialog already closed and
						// no message shown.
						AccountStateResponse object = JsonUtils.getObject(result, AccountStateResponse.class);
						if (object == null) {
							return;
						}
						if (object.getState() == 0) {// 失败
						} else if (object.getState() == 1) {// 成功
							ToastUtils.showLongToast(mContext, getResources().getString(R.string.register_success));
							setResult(2, new Intent().putExtra("strPhone", personMode ? phone : nickname));
							finish();
						}

						// Any parsed response, success or failure, also toasts the server's
						// message.
						ToastUtils.showShortToast(RegisterActivity.this, object.getMessage());

					}

					@Override
					public void onGovError(Call call, Exception e) {
						MyApplication.get().logger.e("注册onIcityError: " + e.toString());
						closeProgressDialog();
					}

				};

			}
		});

	}

	/**
	 * Each step makes two requests, a server-time fetch followed by the existence query, and the
	 * response handler advances checkStep and calls this method again.
	 */
	private void checkAccountExist() {
		showProgressDialog(R.string.progressing);
		OkHttpUtils.get().url("https://portal.example/c/api.inlcity/getDateTime").build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				closeProgressDialog();
			}

			@Override
			public void onResponse(String result_date) {
				String encryptedToken = null;
				try {
					encryptedToken = EncryptUtils.encryptToken(MyApplication.get().getAccessToken(),
							result_date);
				} catch (Exception e) {
					e.printStackTrace();
				}


				final Map<String, String> params = new HashMap<>();
				params.put("validation", "1");
				params.put("access_token", encryptedToken);
				params.put("pagemode", "icity");

				params.put("type", checkStep + "");
				if (personMode) {
					params.put("action", "checkUserExist");
					params.put("userid", "");
					// Individual values per step: 1 the nickname, 2 the untrimmed phone text, 3
					// the ID card number.
					if (checkStep == 1) {
						params.put("value", nickname);
					} else if (checkStep == 2) {
						params.put("value", phoneInput.getText().toString());
					} else if (checkStep == 3) {
						params.put("value", idCard);
					}

				} else {
					params.put("corpid", "");
					params.put("action", "checkCorpExist");
					// Organization values per step: 1 the nickname, 2 the credential number from
					// the ID field.
					if (checkStep == 1) {
						params.put("value", nickname);
					} else if (checkStep == 2) {
						params.put("value", idCard);
					}
				}


				MyApplication.get().logger.e(params);
				new IcityCallback(true, RegisterActivity.this, "https://portal.example/c/api.uiauth/executeAuth", params) {
					@Override
					public void onIcityError(Call call, Exception e) {
						MyApplication.get().logger.e("登录onError: " + e.toString());
						ToastUtils.showShortToast(RegisterActivity.this, getResources().getString(R.string.common_error_server));
						// 显示失败
						closeProgressDialog();
					}

					@Override
					public void onIcityResponse(int code, String result) {
						closeProgressDialog();
						try {
							JSONObject itemobject = new JSONObject(result);
							JSONObject jsonObject = itemobject.getJSONObject("data");

							String state = jsonObject.getString("state");
							// A state of "200" with count 0 means the value is free. Example for
							// an individual: step 1 free, step 2 free, step 3 free, then
							// registerAccount runs.
							if ("200".equals(state)) {
								if (jsonObject.getInt("count") == 0) {
									// The chain ends at step 3 for individuals and step 2 for
									// organizations; any earlier step increments checkStep and
									// repeats the query.
									if ((personMode && checkStep == 3) || (!personMode && checkStep == 2)) {//检查完成
										registerAccount(nickname, newPwd);
									} else {
										checkStep++;
										checkAccountExist();
									}
								} else {//存在
									// A taken value shows a step-specific error and stops the
									// chain without registering.
									if (personMode) {
										if (checkStep == 1) {
											ToastUtils.showShortToast(mContext, getResources().getString(R.string.register_error1));
										} else if (checkStep == 2) {
											ToastUtils.showShortToast(mContext, getResources().getString(R.string.register_error2));
										} else if (checkStep == 3) {
											ToastUtils.showShortToast(mContext, getResources().getString(R.string.register_error3));
										}

									} else {
										if (checkStep == 1) {
											ToastUtils.showShortToast(mContext, getResources().getString(R.string.register_error1));
										} else if (checkStep == 2) {
											ToastUtils.showShortToast(mContext, getResources().getString(R.string.register_error4));
										}
									}
								}
							} else {
								ToastUtils.showShortToast(mContext, getResources().getString(R.string.msg_initdata_fail));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						MyApplication.get().logger.e(checkStep + "登录Response: " + result);

					}

				};

			}
		});


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The OK button dismisses the dialog and returns to the login flow using fromPage; cancel only
	 * dismisses it.
	 */
	private View.OnClickListener dialogClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_clear_cancel:
					confirmDialog.dismiss();
					break;
				case R.id.tv_clear_ok:
					confirmDialog.dismiss();
					LoginUtils.jumpLoginBack(RegisterActivity.this, fromPage);
					break;
				default:
					break;
			}
		}
	};


	// /////////////////////////////////// 倒计时 类 ///////////////////////////
	class CodeCountDownTimer extends CountDownTimer {

		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Restores the active colours and the "verify again" label and re-enables the button for a
		 * new request.
		 */
		@Override
		public void onFinish() {
			getCodeButton.setTextColor(Color.rgb(0, 104, 162));
			getCodeButton.setText(getString(R.string.tv_verify_again));
			getCodeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_blue_with_white_box_bg));
			getCodeButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Disabling the button on each tick overrides the re-enable done in the send-code
			// success callback.
			getCodeButton.setClickable(false);
			getCodeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_blue_with_white_box_bg));
			getCodeButton.setTextColor(Color.rgb(185, 185, 185));
			// Integer division gives whole seconds, for example 42500 ms shows 42.
			getCodeButton.setText(millisUntilFinished / 1000 + getString(R.string.unit_second));
		}
	}

	// 对各个输入框进行输入约束的文本监听类
	class FieldTextWatcher implements TextWatcher {
		private EditText watchedView;
		/**
		 * Six characters is the verification-code length that sets codeValid.
		 */
		private final int maxLength = 6;
		private CharSequence lastText;
		private int selectionStart;
		private int selectionEnd;

		public FieldTextWatcher(EditText view) {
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
				case R.id.et_phone:
					// phoneValid becomes true only at exactly 11 characters, and codeValid at
					// exactly maxLength; both branches then call updateCommitButton.
					if (lastText.length() == 11) {
						phoneValid = true;
					} else {
						phoneValid = false;
					}
					updateCommitButton();
					break;
				case R.id.et_verifycode:
					if (lastText.length() == maxLength) {
						codeValid = true;
					} else {
						codeValid = false;
					}
					updateCommitButton();
					break;
			}
		}
	}

	/**
	 * Enables the commit button and applies its active background every time it is called,
	 * regardless of any field state.
	 */
	private void updateCommitButton() {
		commitButton.setClickable(true);
		commitButton.setBackgroundResource(R.drawable.setting_btn_logout_selector);
	}

	/**
	 * Called from onCreate after setContentView, so every view lookup below finds views in the
	 * registration layout.
	 */
	private void initViews() {
		((ImageView) findViewById(R.id.back_iv)).setOnClickListener(this);// 返回

		// phone_view
		phoneInput = (EditText) findViewById(R.id.et_phone);
		getCodeButton = (Button) this.findViewById(R.id.but_obtaincode);
		getCodeButton.setOnClickListener(this);
		commitButton = (TextView) findViewById(R.id.bt_commit);
		commitButton.setOnClickListener(this);
		newPwdInput = (EditText) findViewById(R.id.et_newcode);
		confirmPwdInput = (EditText) findViewById(R.id.et_oldcode);
		nicknameInput = (EditText) findViewById(R.id.et_nickname);

		personTab = (TextView) findViewById(R.id.person_tv);
		realNameInput = (EditText) findViewById(R.id.et_real_name);
		idCardInput = (EditText) findViewById(R.id.et_user_card);
		personTab.setOnClickListener(this);
		corpTab = (TextView) findViewById(R.id.other_tv);
		corpTab.setOnClickListener(this);
		verifyCodeInput = (EditText) findViewById(R.id.et_verifycode);
		cardTypeLayout = (RelativeLayout) findViewById(R.id.user_register_card_type_rl);
		verifyCodeLayout = (RelativeLayout) findViewById(R.id.user_register_vercode_rel);
		phoneLayout = (RelativeLayout) findViewById(R.id.user_register_phone_rl);

		// Each watcher receives its own EditText so afterTextChanged can branch on the view id.
		phoneInput.addTextChangedListener(new FieldTextWatcher(phoneInput));
		verifyCodeInput.addTextChangedListener(new FieldTextWatcher(verifyCodeInput));
		Spinner spinner = (Spinner) findViewById(R.id.spinner);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The selected view is cast to TextView to recolour it; credentialType becomes the
				// item position, so the third item gives "2".
				TextView tv = (TextView) view;
				tv.setTextColor(getResources().getColor(R.color.colorTextBlack));
				credentialType = position + "";
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		updateCommitButton();
	}


}
