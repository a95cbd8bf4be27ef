/*
 * Signs a user in with an account and password. Two watchers keep phoneFilled and pwdValid up to
 * date, and refreshLoginButton enables the login button only when both hold. submitLogin checks
 * the input and calls login, which fetches server time, derives an encrypted token from it and
 * encrypts the password. It then posts to executeAuth with a utype taken from the selected tab. On
 * success the user's details are stored on MyApplication and LoginUtils.jumpLoginBack returns to
 * the comeFrom target. Links open ForgetPwdActivity and RegisterActivity, and a result from
 * registration refills the phone field.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.base.net.IcityCallback;
import com.caldanor.xian.base.cache.JsonUtils;
import com.caldanor.xian.base.util.EncryptUtils;
import com.caldanor.xian.base.util.LoginUtils;
import com.caldanor.xian.base.util.StringUtils;
import com.caldanor.xian.base.util.ToastUtils;
import com.caldanor.xian.base.view.NoDoubleClickListener;
import com.caldanor.xian.main.user.bean.AccountInfoResponse;
import com.caldanor.xian.main.user.model.AccountStateResponse;
import com.caldanor.xian.main.user.bean.CustomerInfo;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Description:密码登陆
 *
 */
public class LoginPwdActivity extends BaseActivity implements View.OnClickListener {

	private EditText phoneEdit, pwdEdit;

	private TextView commitButton;

	private Button showPwdButton;

	private TextView personTab, otherTab;

	/**
	 * Set by the two tabs; login sends utype 0 when true and 1 when false.
	 */
	private boolean isPersonLogin = true;

	/**
	 * Request code for the register screen; onActivityResult reacts only when it comes back with
	 * registerResultCode.
	 */
	private int loginRequestCode = 1;

	private int registerResultCode = 2;

	/**
	 * When true, the next tap shows the password as plain text. It starts true, so the first tap
	 * reveals it.
	 */
	private boolean pwdVisible = true;

	private boolean phoneFilled = false;

	/**
	 * Set by the password watcher when the text reaches 6 characters; the other half of the
	 * button-enable rule.
	 */
	private boolean pwdValid = false;

	/**
	 * Trimmed by submitLogin, then read later inside login's callback, where it is encrypted and,
	 * on success, also stored on MyApplication.
	 */
	private String password;

	/**
	 * Defaults to an empty string so the check in initViews treats a missing extra as no prefill.
	 */
	private String phone = "";

	private String comeFrom = "";

	/**
	 * Description:初始化方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loginpwd_new);
		comeFrom = getIntent().getStringExtra("comefrom");
		// Only a non-null extra replaces the default, which keeps phone non-null for initViews.
		if (getIntent().getStringExtra("strPhone") != null) {
			phone = getIntent().getStringExtra("strPhone");
		}
		initViews();
	}

	private void initViews() {
		((ImageView) findViewById(R.id.back_iv)).setOnClickListener(this);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		phoneEdit.setText(phone);
		// setText ran before the watchers are attached, so phoneFilled is set here for any
		// non-empty prefill.
		if (!"".equals(phone)) {
			phoneFilled = true;
		}
		pwdEdit = (EditText) findViewById(R.id.et_pwd);
		showPwdButton = (Button) findViewById(R.id.bt_showpwd);
		showPwdButton.setOnClickListener(this);

		phoneEdit.addTextChangedListener(new LoginPwdWatcher(phoneEdit));
		pwdEdit.addTextChangedListener(new LoginPwdWatcher(pwdEdit));
		commitButton = (TextView) findViewById(R.id.bt_commit);
		commitButton.setOnClickListener(this);
		personTab = (TextView) findViewById(R.id.person_tv);
		personTab.setOnClickListener(this);
		otherTab = (TextView) findViewById(R.id.other_tv);
		otherTab.setOnClickListener(this);
		findViewById(R.id.tv_1).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				openForgetPassword();
			}
		});
		findViewById(R.id.login_register).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(LoginPwdActivity.this, RegisterActivity.class);
				intent.putExtra("comefrom", comeFrom);
				intent.putExtra("comefrom2register", LoginPwdActivity.class.getName());
				// Started for a result so that a phone number handed back by registration can be
				// put into the phone field.
				startActivityForResult(intent, loginRequestCode);
			}
		});
		findViewById(R.id.back_iv).setOnClickListener(this);
		refreshLoginButton();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the register round trip is handled. setText also fires the phone watcher, which
		// recomputes phoneFilled and refreshes the button.
		if (requestCode == loginRequestCode && resultCode == registerResultCode) {
			if (data != null) {
				phoneEdit.setText("" + data.getStringExtra("strPhone"));
			}
			phoneFilled = true;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_commit:
			submitLogin();
			break;
		case R.id.back_iv:
			hideInputMethod();
			finish();
			break;

		case R.id.person_tv:
			isPersonLogin = true;
			updateTabs();
			break;

		case R.id.other_tv:
			isPersonLogin = false;
			updateTabs();
			break;
		case R.id.bt_showpwd:
			// Unmasks when the flag is true and masks when it is false, swaps the icon, then
			// inverts the flag; the cursor is then moved to the end.
			if (pwdVisible) {
				pwdEdit.setTransformationMethod(HideReturnsTransformationMethod
				        .getInstance());
				showPwdButton.setBackgroundResource(R.drawable.login_show_pwd);
			} else {
				pwdEdit.setTransformationMethod(PasswordTransformationMethod
				        .getInstance());
				showPwdButton.setBackgroundResource(R.drawable.login_hint_pwd);
			}
			pwdVisible = !pwdVisible;
			pwdEdit.postInvalidate();

			CharSequence text = pwdEdit.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
			break;
		default:
			break;
		}
	}

	private void updateTabs() {
		int pressColor = getResources().getColor(R.color.login_bg_color);
		int normalColor = getResources().getColor(R.color.new_title_color);
		// The selected tab gets the login colour and a blue background on its side; the other tab
		// gets the title colour and a white background.
		if (isPersonLogin) {
			personTab.setTextColor(getResources().getColor(R.color.login_bg_color));
			personTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_blue_left_bg_color));
			otherTab.setTextColor(getResources().getColor(R.color.new_title_color));
			otherTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_white_right_bg_color));
		} else {
			personTab.setTextColor(getResources().getColor(R.color.new_title_color));
			personTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_white__left_bg_color));
			otherTab.setTextColor(getResources().getColor(R.color.login_bg_color));
			otherTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_blue_right_bg_color));
		}
	}

	private void openForgetPassword() {
		Intent intent = new Intent(this, ForgetPwdActivity.class);
		intent.putExtra("comefrom", comeFrom);
		// Only text that passes StringUtils.isMobile is passed on; otherwise an empty string is
		// sent, so the forget screen starts with no number.
		intent.putExtra("strPhone", StringUtils.isMobile(phoneEdit.getText().toString())?
				phoneEdit.getText().toString():"");
		startActivity(intent);
	}

	/**
	 * 提交登录
	 */
	private void submitLogin() {
		password = pwdEdit.getText().toString().trim();
		phone = phoneEdit.getText().toString().trim();
		// The checks run in order (empty account, empty password, password under 6 characters) and
		// stop at the first failure. The account format is not checked here, so any non-empty
		// account text is sent; a 5-character password stops at the third toast.
		if (TextUtils.isEmpty(phone)) {
			ToastUtils.showShortToast(LoginPwdActivity.this, getResources().getString(R.string.login_error33));
		} else if (TextUtils.isEmpty(password)) {
			ToastUtils.showShortToast(LoginPwdActivity.this, getResources().getString(R.string.login_error41));
		} else if (password.length() < 6) {
			ToastUtils.showShortToast(LoginPwdActivity.this, getResources().getString(R.string.login_error51));
		}  else {
			hideInputMethod();
			login(phone);
		}

	}

	private void login(final String account) {

		showProgressDialog(R.string.progressing);
		// The progress dialog stays up across both requests and is closed in each error or
		// response callback.
		OkHttpUtils.get().url("https://portal.example/c/api.inlcity/getDateTime")
				.build()
				.execute(new StringCallback() {
					@Override
					public void onResponse(String response) {
						String token = null;
						String psd = null;
						// If either encryption throws, the value stays null and is put into params
						// unchanged.
						try {
							token = EncryptUtils.encryptToken(MyApplication.get().getAccessToken(), response);
							psd = EncryptUtils.encrypt(password);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Map<String, String> params = new HashMap<String, String>();
						params.put("validation", "1");
						params.put("access_token", token);
						params.put("password", psd);
						params.put("account", account);
						params.put("pagemode", "icity");
						params.put("action", "login");
						if(isPersonLogin) {
							params.put("utype", "0");
						} else {
							params.put("utype", "1");
						}
						new IcityCallback(true, LoginPwdActivity.this, "https://portal.example/c/api.uiauth/executeAuth", params) {
							@Override
							public void onIcityError(Call call, Exception e) {
								MyApplication.get().logger.e("登录onError: " + e.toString());
								ToastUtils.showShortToast(LoginPwdActivity.this,getResources().getString(R.string.common_error_server));
								closeProgressDialog();

							}

							@Override
							public void onIcityResponse(int code, String content) {
								closeProgressDialog();
								MyApplication.get().logger.e("登录Response: " + content);
								// Only 90502 is handled. The body must parse, have state 1 and
								// carry a non-blank UCID to count as signed in; any other state or
								// a missing UCID shows the wrong-credentials toast. 90400 and
								// other codes do nothing beyond closing the dialog.
								switch (code) {

									case 90400:
										break;
									case 90502:
										AccountStateResponse response = JsonUtils.getObject(content, AccountStateResponse.class);
										if (response == null) {
											break;
										}
										if (response.getState() == 1) {
											if (response.getData() != null && !StringUtils.isBlank(response.getData().getUCID())) {

												//登录成功
												if (response.getData() != null && !StringUtils.isBlank(response.getData().getUCID())) {
													// Stores the session: the login flag, the profile
													// fields returned by the server, and the password as
													// the user typed it.
													MyApplication.get().setIsLogin(true);
													MyApplication.get().setLoginPhone(response.getData().getMOBILE());
													MyApplication.get().setNickName(response.getData().getLOGIN_NAME());
													MyApplication.get().setUserPass(password);
													MyApplication.get().setRealName(response.getData().getUSER_NAME());
													MyApplication.get().setUserId(response.getData().getUCID());
													MyApplication.get().setUserCard(response.getData().getCARD_NO());
													MyApplication.get().setUserType(response.getData().getUSER_TYPE());
												}
												LoginUtils.jumpLoginBack(LoginPwdActivity.this, comeFrom);
											} else {
												ToastUtils.showShortToast(LoginPwdActivity.this,"用户名或密码错误");
											}
										} else {
											ToastUtils.showShortToast(LoginPwdActivity.this,"用户名或密码错误");
										}
										break;
									default:
										break;
								}

							}

						};

					}

					@Override
					public void onError(Call call, Exception e) {
						ToastUtils.showShortToast(LoginPwdActivity.this,getResources().getString(R.string.common_error_server));
						closeProgressDialog();
					}

				});

	}

	public void getVerifyStatus() {
		// Fetches account security info. On error or 90400 it returns at once through
		// jumpLoginBack. On 90502 with state "1" and a non-empty result, the first entry decides:
		// isRealName "1" copies its fields into a CustomerInfo, saves it serialized and returns,
		// while "0" just returns. Other outcomes, including 90500 and 90501, do nothing.
		new IcityCallback(false, LoginPwdActivity.this, "https://portal.example/cust/accountSecurityInfo", null, true) {

			@Override
			public void onIcityError(Call call,Exception e) {
				LoginUtils.jumpLoginBack(LoginPwdActivity.this, comeFrom);
			}

			@Override
			public void onIcityResponse(int code, String content) {
				switch (code) {
					case 90400:
						LoginUtils.jumpLoginBack(LoginPwdActivity.this, comeFrom);
						break;
					case 90502:
						AccountInfoResponse response = JsonUtils.getObject(content, AccountInfoResponse.class);
						if (response != null && "1".equals(response.getState()) && response.getResult() != null && response.getResult().size() != 0) {
							CustomerInfo info = new CustomerInfo();
							// Only the first entry of the result list is read.
							if ("1".equals(response.getResult().get(0).getIsRealName())) {
								// 实名认证
								info.setIsRealName(response.getResult().get(0)
										.getIsRealName());
								info.setCustName(response.getResult().get(0)
										.getCustName());
								info.setIdCard(response.getResult().get(0)
										.getIdCard());
								info.setCheckPhone(response.getResult().get(0)
										.getCheckPhone());
								info.setCustId(response.getResult().get(0)
										.getCustId());
								info.setMobilePhone(response.getResult().get(0)
										.getMobilePhone());
								try {
									// MyApplication keeps the customer in this serialized form.
									MyApplication.get().saveCustObject(StringUtils.serialize(info));
								} catch (IOException e) {
									e.printStackTrace();
									LoginUtils.jumpLoginBack(LoginPwdActivity.this, comeFrom);
								}
								LoginUtils.jumpLoginBack(LoginPwdActivity.this, comeFrom);
							} else if ("0".equals(response.getResult().get(0)
									.getIsRealName())) {
								LoginUtils.jumpLoginBack(LoginPwdActivity.this, comeFrom);
							}

						}
						break;
					case 90500:
					case 90501:
						break;
				}
			}
		};
	}

	private void refreshLoginButton() {
		// Enabled means clickable with the selector background; otherwise the button is
		// unclickable with the gray drawable.
		if (phoneFilled && pwdValid) {
			commitButton.setClickable(true);
			commitButton.setBackgroundResource(R.drawable.setting_btn_logout_selector);
		} else {
			commitButton.setClickable(false);
			commitButton.setBackgroundResource(R.drawable.submit_bg_gray);
		}
	}

	/**
	 * One instance is made per field; afterTextChanged uses the field's id to choose between the
	 * phone rule and the password rule.
	 */
	class LoginPwdWatcher implements TextWatcher {

		private CharSequence lastText;

		private EditText editText;

		private final int maxLength = 6;

		private int selectionStart;

		private int selectionEnd;

		public LoginPwdWatcher(EditText editText) {
			this.editText = editText;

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
			selectionStart = editText.getSelectionStart();
			selectionEnd = editText.getSelectionEnd();

			switch (editText.getId()) {
			case R.id.et_phone:
				// Any non-empty text counts as filled; no length or format is checked.
				if (lastText.length() != 0) {
					phoneFilled = true;
				} else {
					phoneFilled = false;
				}
				refreshLoginButton();
				break;
			case R.id.et_pwd:
				// A minimum, not an exact length: 6 or 20 characters pass and 5 fails, the same
				// minimum that submitLogin enforces.
				if (lastText.length() >= maxLength) {
					pwdValid = true;
				} else {
					pwdValid = false;
				}
				refreshLoginButton();
				break;
			default:
				break;
			}
		}

	}

}
