/*
 * Lets a signed-in user change their password by typing the old and the new one. Each field has a
 * ModifyPwdWatcher that sets a length flag and calls updateCommitButton, so the commit view is
 * clickable only while both fields hold at least six characters. A click on commit runs
 * checkAndSubmit, which re-checks both values and then calls changePassword. changePassword makes
 * two requests in order: it first fetches a time string from the server, then uses that string to
 * encrypt the access token, encrypts both passwords and posts them through IcityCallback. The two
 * show/hide buttons switch their field between plain and masked text.
 */
package com.caldanor.xian.main.user.login;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.base.net.IcityCallback;
import com.caldanor.xian.base.util.EncryptUtils;
import com.caldanor.xian.base.util.StringUtils;
import com.caldanor.xian.base.util.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码1（修改密码）
 * 
 */
public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {

	private EditText oldPwdEdit; // 输入oldPwd框
	private EditText newPwdEdit; // 输入newPwd框
	private TextView commitButton; // 提交button

	private Button newPwdToggle; // 显示/隐藏密码
	private Button oldPwdToggle; // 显示/隐藏密码
	private RelativeLayout oldPwdLayout; // oldPwd横栏
	private String phone;
	private String comeFrom;

	/**
	 * True means the next press of the toggle reveals the text. toggleNewPwdVisibility applies
	 * HideReturnsTransformationMethod while this is true and then flips it.
	 */
	private boolean newPwdVisible = true; // 密码显示与否
	private boolean oldPwdVisible = true; // 密码显示与否
	/**
	 * Written by ModifyPwdWatcher and read by updateCommitButton. Both start false, so the commit
	 * view starts disabled.
	 */
	private boolean oldPwdLongEnough = false; // 密码长度
	private boolean newPwdLongEnough = false; // 密码长度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because initViews looks up every view by id.
		setContentView(R.layout.activity_login_modify);
	
		initViews();
		
		phone = getIntent().getStringExtra("strPhone");
		comeFrom = getIntent().getStringExtra("comefrom");
		
	}

	/**
	 * 初始化布局
	 */
	private void initViews() {
		newPwdEdit = (EditText) findViewById(R.id.et_newpwd);
		oldPwdEdit = (EditText) findViewById(R.id.et_oldpwd);
		oldPwdLayout = (RelativeLayout) findViewById(R.id.ll_old_pwd);
		commitButton = (TextView) findViewById(R.id.bt_commit);
		// A click on either field resets its text colour to near-black (24,24,24) in onClick.
		oldPwdEdit.setOnClickListener(this);
		newPwdEdit.setOnClickListener(this);
		oldPwdEdit.addTextChangedListener(new ModifyPwdWatcher(oldPwdEdit));
		newPwdEdit.addTextChangedListener(new ModifyPwdWatcher(newPwdEdit));
		
		TextView tvTitle = (TextView) findViewById(R.id.tv_common_title);
		tvTitle.setText(this.getResources().getString(R.string.title_modifypwd));
		findViewById(R.id.iv_common_back).setOnClickListener(this);
		
		newPwdToggle = (Button)findViewById(R.id.bt_show_pwd_new);
		newPwdToggle.setOnClickListener(this);
		oldPwdToggle = (Button)findViewById(R.id.bt_show_pwd_old);
		oldPwdToggle.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		// This sets the disabled look directly. updateCommitButton then produces the same state,
		// because both length flags are still false.
		commitButton.setClickable(false);
		commitButton.setBackgroundColor(0xff888888); // 深灰
		updateCommitButton();

	}

	@Override
	public void onClick(View v) {
		// Every click is routed by view id; any id without a case is ignored.
		switch (v.getId()) {
		// 旧密码显示/隐藏按钮
		case R.id.bt_show_pwd_old:
		    toggleOldPwdVisibility();
		    break;
		case R.id.bt_show_pwd_new:
		    toggleNewPwdVisibility();
		    break;
		case R.id.bt_commit:
		    checkAndSubmit();
		    break;
		case R.id.iv_common_back:
		    hideInputMethod();
		    finish();
		    break;
		case R.id.et_oldpwd:
		    oldPwdEdit.setTextColor(Color.rgb(24,24,24));
		    break;
        case R.id.et_newpwd:
            newPwdEdit.setTextColor(Color.rgb(24,24,24));
        break;
		default:
			break;
		}
	}
	
	/**
	 * The checks run in a fixed order: the old password must be non-empty, at least 6 characters
	 * and free of Chinese characters; the new password must pass the same three checks; then the
	 * two must differ. The first failure shows its own toast and stops, so for old "abc123" and
	 * new "abc123" only the equality check fails.
	 */
	private void checkAndSubmit()  {
        // Both values are trimmed before the length checks, which the watcher does not do. "
        // 12345  " can enable the button but counts as 5 here and is rejected.
        String newPwd = newPwdEdit.getText().toString().trim();
        String oldPwd = oldPwdEdit.getText().toString().trim();
        
        // 旧密码
        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtils.showShortToast(this, this.getResources()
                    .getString(R.string.modify_error1));
            return;
        } else if (oldPwd.length() < 6) {
            ToastUtils.showShortToast(this, this.getResources()
                    .getString(R.string.modify_error2));
            return;
        } else if (StringUtils.isContainChinese(oldPwd)) {
            // 判断是否含有汉字
            ToastUtils.showShortToast(this, this.getResources()
                    .getString(R.string.modify_error3));
            return;
        }

        // 新密码
        if (TextUtils.isEmpty(newPwd)) {
            ToastUtils.showShortToast(this, this.getResources()
                    .getString(R.string.modify_error4));
            return;
        } else if (newPwd.length() < 6) {
            ToastUtils.showShortToast(this, this.getResources()
                    .getString(R.string.modify_error5));
            return;
        } else if (StringUtils.isContainChinese(newPwd)) {
            // 判断是否含有汉字
            ToastUtils.showShortToast(this, this.getResources()
                    .getString(R.string.modify_error6));
            return;
        }
        
        if (oldPwd.equals(newPwd)) {
            ToastUtils.showShortToast(this, this.getResources()
                    .getString(R.string.modify_error8));
            return;
        } else {
            // The keyboard is hidden before the progress dialog and the network request start.
            hideInputMethod();
            // 请求提交修改密码
            changePassword(oldPwd, newPwd);
        }
	}
	
	/**
     * Function:修改密码
     * */
	private void changePassword(final String oldPwd, final String newPwd) {
		// The dialog is closed in each of the three callbacks: onError, onIcityResponse and
		// onIcityError.
		showProgressDialog(R.string.progressing);
		// This first request only returns a time string. Its body becomes the second argument to
		// encryptToken, so the password request can only be built inside onResponse.
		OkHttpUtils.get().url("https://portal.example/c/api.inlcity/getDateTime").build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						ToastUtils.showShortToast(ModifyPwdActivity.this,ModifyPwdActivity.this.getResources().getString(R.string.common_error_server));
						ModifyPwdActivity.this.closeProgressDialog();
					}
					@Override
					public void onResponse(String time) {

						String access_token = null;
						String pass = null;
						String repass = null;
						// If any encryption call throws, the exception is printed and every value
						// not yet assigned stays null when the map is filled.
						try {
							access_token = EncryptUtils
									.encryptToken(MyApplication.get().getAccessToken(), time);
							repass = EncryptUtils.encrypt(newPwd);
							pass = EncryptUtils.encrypt(oldPwd);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Map<String, String> map = new HashMap<String, String>();
						map.put("access_token", access_token);
						map.put("action", "updateUserPass");
						map.put("pass", pass);
						map.put("repass", repass);
						// utype is fixed at "1", and uid is taken from the nickname held by
						// MyApplication.
						map.put("utype", "1");
						map.put("uid", MyApplication.get().getNickName());
						// The instance is not kept. The URL and map go to its constructor, and the
						// result arrives through the two overridden methods below.
						new IcityCallback(true,ModifyPwdActivity.this,"https://portal.example/c/api.uiauth/executeAuth", map) {
							@Override
							public void onIcityResponse(int code, String data) {
								MyApplication.get().logger.e(data);
								ModifyPwdActivity.this.closeProgressDialog();
								try {
									// Success is decided by the "message" text matching a fixed
									// success string, not by the code argument. Any other message
									// shows the failure toast. A JSON parse error is only printed,
									// which leaves the dialog closed and the screen open.
									JSONObject jo = new JSONObject(data);
									String msg = jo.getString("message");
									if ("密码修改成功！".equals(msg)) {
										ToastUtils.showShortToast(ModifyPwdActivity.this,R.string.modify_success);
										ModifyPwdActivity.this.finish();
									} else {
										ToastUtils.showShortToast(ModifyPwdActivity.this, R.string.set_success_fail);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							
							@Override public void onIcityError(Call call, Exception e) {
								ToastUtils.showShortToast(ModifyPwdActivity.this,ModifyPwdActivity.this.getResources().getString(R.string.common_error_server));
								ModifyPwdActivity.this.closeProgressDialog();
							}
						};
					}
				});

	}
	
    /**
     * Function:密码切换显示
     */
    private void toggleNewPwdVisibility() {
        if (newPwdVisible) {
            // The plain-text transformation and the show icon are set together, so the icon always
            // matches the field state.
            newPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            newPwdToggle.setBackgroundResource(R.drawable.login_show_pwd);
        } else {
            newPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            newPwdToggle.setBackgroundResource(R.drawable.login_hint_pwd);
        }

        newPwdVisible = !newPwdVisible;
        // Redraws the field so the new transformation shows at once.
        newPwdEdit.postInvalidate();
		
        // set cursor posotion
        CharSequence text = newPwdEdit.getText();
        // After the transformation changes, the cursor is placed after the last character so
        // typing continues at the end.
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }
    /**
     * Function:旧密码切换显示
     */
    private void toggleOldPwdVisibility() {
        // Works like toggleNewPwdVisibility, but uses the old-password field, its toggle and
        // oldPwdVisible.
        if (oldPwdVisible) {
            oldPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            oldPwdToggle.setBackgroundResource(R.drawable.login_show_pwd);
        } else {
            oldPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            oldPwdToggle.setBackgroundResource(R.drawable.login_hint_pwd);
        }

        oldPwdVisible = !oldPwdVisible;
        oldPwdEdit.postInvalidate();
		
        // set cursor posotion
        CharSequence text = oldPwdEdit.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }
    
    
	/**
	 * Function:更新提交按钮显示状态 Purpose:
	 */
    private void updateCommitButton() {
        // Both flags must be true. With the old field at 6 characters and the new field at 5, the
        // button stays disabled.
        if (oldPwdLongEnough && newPwdLongEnough) {
            commitButton.setClickable(true);
            commitButton.setBackgroundResource(R.drawable.setting_btn_logout_selector);
        } else {
            commitButton.setClickable(false);
            // The disabled state uses a flat colour, and the enabled state uses the selector
            // drawable.
            commitButton.setBackgroundColor(0xff888888); // 深灰
        }
    }

	/**
	 * One instance is attached to each password field. afterTextChanged chooses which flag to
	 * update from the id of the field the watcher was built with.
	 */
	class ModifyPwdWatcher implements TextWatcher {
		/**
		 * Holds the CharSequence reference passed to beforeTextChanged, and afterTextChanged reads
		 * its length.
		 */
		private CharSequence previousText;
		private EditText editText;
		/**
		 * Matches the 6-character minimum enforced in checkAndSubmit.
		 */
		private final int minLength = 6;
		private int selStart;
		private int selEnd;

		public ModifyPwdWatcher(EditText editText) {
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
		
			case R.id.et_oldpwd:
				// The length result only updates this field's flag. The button state then depends
				// on both flags through updateCommitButton.
				if (previousText.length() >= minLength) {
					oldPwdLongEnough = true;
				} else {
					oldPwdLongEnough = false;
				}

				updateCommitButton();
				break;

			case R.id.et_newpwd:
				if (previousText.length() >= minLength) {
					newPwdLongEnough = true;
				} else {
					newPwdLongEnough = false;
				}

				updateCommitButton();
				break;

			default:
				break;
			}
		}
	}
}
