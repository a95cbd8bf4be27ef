/*
 * Lets the signed-in user request a verification code for their stored phone number and send it
 * back to the server. The phone number comes from MyApplication and is shown read-only. The obtain
 * button sends it to the code endpoint and, on either of two result codes, starts a 60-second
 * VerifyCodeTimer that locks and relabels the button. A watcher on the code field sets codeValid,
 * and updateCommitButton enables commit only while phoneValid and codeValid are both true. Commit
 * runs validateInput and then fetchPassword, which posts the phone and code and closes the screen
 * when the parsed response reports state 1.
 */
package com.caldanor.xian.main.user.login;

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

import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.base.net.IcityCallback;
import com.caldanor.xian.base.cache.JsonUtils;
import com.caldanor.xian.base.util.StringUtils;
import com.caldanor.xian.base.util.ToastUtils;
import com.caldanor.xian.main.user.SettingActivity;
import com.caldanor.xian.main.user.model.AccountStateResponse;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class MsgChangePwdActivity extends BaseActivity implements View.OnClickListener {

    private EditText codeEdit; // 输入验证码框
    private Button obtainCodeButton; // 获取验证码按钮
    private TextView commitButton; // 注册/保存button
    private TextView phoneText;
    private String tempValue = ""; // 临时数据存放变量
    /**
     * Replaced by a new timer on each code response that carries 90501 or 90502.
     */
    private VerifyCodeTimer countDownTimer; // 60秒倒计时器
    private String verifyCode; // 验证码

    /**
     * phoneValid is set once in initView, and codeValid is set by MsgFieldWatcher on every edit.
     */
    private boolean phoneValid = false;
    private boolean codeValid = false;

    private String settingClassName = ""; // 设置类对象名
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_login_modify_msg);
        
        // Read before initView, because initView displays this value and derives phoneValid from
        // it.
        phone = MyApplication.get().getLoginPhoneNum();
        settingClassName = SettingActivity.class.getName();
        initView();
    }

    /**
     * Function:初始化布局 Purpose:
     */
    public void initView() {
    	phoneText = (TextView) findViewById(R.id.tv_phone_msg);
    	phoneText.setText(phone);
    	// Any phone value other than an empty string marks the phone as valid here. The format is
    	// checked later in checkPhoneAndRequestCode and validateInput.
    	if(!"".equals(phone)){
    		phoneValid = true;
    	}
    	obtainCodeButton = (Button) findViewById(R.id.but_obtaincode);
        commitButton = (TextView) findViewById(R.id.bt_commit);
        commitButton.setOnClickListener(this);

        TextView tvTitle = (TextView) findViewById(R.id.tv_common_title);
		tvTitle.setText(this.getResources().getString(R.string.title_modifypwd));
		findViewById(R.id.iv_common_back).setOnClickListener(this);
        
        obtainCodeButton.setOnClickListener(this);
        codeEdit = (EditText) findViewById(R.id.et_verifycode);
        // Only the code field gets a watcher, so codeValid is the only flag that changes while
        // typing.
        codeEdit.addTextChangedListener(new MsgFieldWatcher(codeEdit));
        updateCommitButton();
    }

    /**
     * Function:按钮点击事件处理 Purpose:
     */
    @Override
    public void onClick(View v) {
        // There is no default branch; clicks on other views fall through and do nothing.
        switch (v.getId()) {
        case R.id.but_obtaincode:
            checkPhoneAndRequestCode();
            break;
        case R.id.bt_commit:
            validateInput();
            break;
        case R.id.iv_common_back:
		    hideInputMethod();
		    finish();
		    break;
        }
    }
    
    private void checkPhoneAndRequestCode() {
    	// The button is disabled first so repeated taps can't send extra requests. The validation
    	// failure below, onIcityError and onIcityResponse each make it clickable again.
    	obtainCodeButton.setClickable(false);
    	// Both an exact length of 11 and StringUtils.isMobile must pass before a code is
    	// requested.
    	if (phone.length() != 11 || !StringUtils.isMobile(phone)) {
    		ToastUtils.showShortToast(this, this.getResources().getString(R.string.login_error1));
    		obtainCodeButton.setClickable(true);
    		return;
    	}
    	requestVerifyCode();
    }
    
    /**
     * Function:请求验证码 Purpose:
     */
    private void requestVerifyCode() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobilePhone", phone);
        new IcityCallback(true,true,this, "http://portal.example/c/api.icity/generateVerifyCode",
        		params,true,false) {
        	@Override
        	public void onIcityError(Call call, Exception e) {
        		ToastUtils.showShortToast(MsgChangePwdActivity.this,
        				MsgChangePwdActivity.this.getResources().getString(R.string.login_error2));
        		obtainCodeButton.setClickable(true);
        	}
        	@Override
        	public void onIcityResponse(int code, String data) {
        		switch (code) {
        		// 90501 and 90502 are handled the same way: focus moves to the code field and a
        		// timer starts for 60000 ms with 1000 ms ticks, which gives 60 one-second steps.
        		// Any other code skips the timer.
        		case 90501:
        			codeEdit.requestFocus();
        			// 启动倒计时
        			countDownTimer = new VerifyCodeTimer(
        					60000L, 1000);
        			countDownTimer.start();

        			break;
        		case 90502:
        			codeEdit.requestFocus();
        			// 启动倒计时
        			countDownTimer = new VerifyCodeTimer(
        					60000L, 1000);
        			countDownTimer.start();
        			break;
        		default:
        			break;
        		}
        		// This runs on every response. While a timer is running, its onTick makes the
        		// button unclickable again on each tick.
        		obtainCodeButton.setClickable(true);
        	}
        };
    }

    /**
     * Function:验证用户输入内容 Purpose:
     */
    private void validateInput() {
        // Stored in a field because fetchPassword reads it after validation.
        verifyCode = codeEdit.getText().toString().trim();
        // The checks run in this order: phone empty, phone not a mobile number, code empty, code
        // length other than 4. Each failure shows its own toast and stops.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShortToast(this, this.getResources().getString(R.string.login_error3));
            return;
        }

        if (!StringUtils.isMobile(phone)) {
            ToastUtils.showShortToast(this, this.getResources()
                    .getString(R.string.login_error1));
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtils.showShortToast(this, this.getResources()
                    .getString(R.string.login_error4));
            return;
        }
        // Exactly four characters are required, so "12345" is rejected here even though it is not
        // empty.
        if (verifyCode.length() != 4) {
            ToastUtils.showShortToast(this, this.getResources()
                    .getString(R.string.login_error5));
            return;
        } else {
            hideInputMethod();
            fetchPassword();
        }
    }
    
    /**
     * Function:获取服务器用户密码
     * Purpose:
     */
    private void fetchPassword() {
    	// Both callbacks close this dialog before doing anything else.
    	showProgressDialog(R.string.progressing);
    	Map<String, String> params = new HashMap<String, String>();
    	params.put("mobile", phone);
    	params.put("verifyCode", verifyCode);
    	new IcityCallback(true,true,this, "https://portal.example/cust/getUserPassword",
    			params,true,true) {
    		@Override
    		public void onIcityError(Call call, Exception e) {
    			ToastUtils.showShortToast(MsgChangePwdActivity.this,
    					MsgChangePwdActivity.this.getResources().getString(R.string.common_error_server));
    			MsgChangePwdActivity.this.closeProgressDialog();
    		}
    		@Override
    		public void onIcityResponse(int code, String data) {
    			MsgChangePwdActivity.this.closeProgressDialog();
    			switch (code) {
    			// Only 90502 is handled. A body that can't be parsed returns silently. State 1
    			// shows the server's message and closes the screen, and any other state leaves the
    			// screen open with no message.
    			case 90502:
    				AccountStateResponse item = JsonUtils.getObject(data, AccountStateResponse.class);
    				if (item == null) return ;

    				if (item.getState() == 1) {
    					ToastUtils.showShortToast(MsgChangePwdActivity.this, item.getMessage());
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
     * Function:更新提交按钮显示状态 Purpose:
     */
    private void updateCommitButton() {
        // Both flags must be true. A non-empty phone with a 3-character code keeps the button grey
        // and unclickable.
        if (phoneValid
                && codeValid) {
            commitButton.setClickable(true);
            commitButton.setBackgroundResource(R.drawable.setting_btn_logout_selector);
        } else {
            commitButton.setClickable(false);
            commitButton.setBackgroundColor(0xff888888); // 深灰
        }
    }

   
    /**
     * Only the et_verifycode branch can run, because initView attaches this watcher to the code
     * field alone.
     */
    class MsgFieldWatcher implements TextWatcher {
        private EditText editText;
        private CharSequence previousText;
        private final int minLength = 6;
        private int selStart;
        private int selEnd;

        public MsgFieldWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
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
            case R.id.et_phone:
                if (previousText.length() == 11) {
                    phoneValid = true;
                } else {
                    phoneValid = false;
                }

                updateCommitButton();
                break;

            case R.id.et_verifycode:
                // The length must be exactly 4, matching the check in validateInput, so a fifth
                // character makes the flag false again.
                if (previousText.length() == 4) {
                    codeValid = true;
                } else {
                    codeValid = false;
                }

                updateCommitButton();
                break;
            default:
                break;
            }
        }

    }

    /**
     * Drives the obtain button during the wait. onTick keeps it locked and shows the remaining
     * seconds, and onFinish unlocks it and shows the retry text.
     */
    class VerifyCodeTimer extends CountDownTimer {
        public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            obtainCodeButton.setClickable(false);
            obtainCodeButton.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.common_blue_with_white_box_bg));
            obtainCodeButton.setTextColor(Color.rgb(185, 185, 185));
            // Integer division truncates: 59999 ms left shows 59 followed by the unit string.
            obtainCodeButton.setText((millisUntilFinished / 1000) + getString(R.string.unit_second));
        }

        @Override
        public void onFinish() {
            // The colour, text, background and clickable state are restored together, so the
            // button is usable again after the 60 seconds.
            obtainCodeButton.setTextColor(Color.rgb(0, 104, 162));
            obtainCodeButton.setText(getString(R.string.tv_verify_again));
            obtainCodeButton.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.common_blue_with_white_box_bg));
            obtainCodeButton.setClickable(true);
        }
    }

}
