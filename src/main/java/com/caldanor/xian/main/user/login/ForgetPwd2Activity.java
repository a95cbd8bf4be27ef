/*
 * Second step of password recovery: the user types a new password, which is checked, hashed with
 * MD5 and sent along with the phone number from the previous step and the device token. A 90502
 * reply with state 1 triggers a second request for the account's real-name status. When the user
 * is verified, the returned details are serialized into MyApplication, and most outcomes of that
 * request end with LoginUtils.jumpLoginBack using the comefrom extra. A TextWatcher keeps pwdValid
 * in step with the input length, and updateCommitButton makes the commit button clickable only
 * while pwdValid is true. submitRegister still repeats the empty and length checks itself.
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
import com.caldanor.xian.base.net.IcityCallback;
import com.caldanor.xian.base.cache.JsonUtils;
import com.caldanor.xian.base.util.LoginUtils;
import com.caldanor.xian.base.util.Md5Util;
import com.caldanor.xian.base.util.StringUtils;
import com.caldanor.xian.base.util.ToastUtils;
import com.caldanor.xian.main.user.bean.AccountInfoResponse;
import com.caldanor.xian.main.user.model.AccountStateResponse;
import com.caldanor.xian.main.user.bean.CustomerInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 忘记密码第二步，设置新密码
 */
public class ForgetPwd2Activity extends BaseActivity implements View.OnClickListener {

    private Button showPwdButton;
    private EditText pwdEdit;
    private TextView commitButton;
    /**
     * Phone number from the strPhone extra, sent as the mobile parameter.
     */
    private String phone;
    /**
     * The comefrom extra, handed to jumpLoginBack along with this activity.
     */
    private String comeFrom;
    /**
     * While true, the next tap on the toggle reveals the text. It flips after every tap.
     */
    private boolean pwdVisible = true;
    /**
     * Set by PwdTextWatcher once the input reaches six characters, and read by updateCommitButton.
     */
    private boolean pwdValid = false;
    private String pwdInput;


    private void initViews() {
        findViewById(R.id.iv_common_back).setOnClickListener(this);
        pwdEdit = (EditText) findViewById(R.id.et_newpwd);
        TextView tvwTitle = (TextView) findViewById(R.id.tv_common_title);
        tvwTitle.setText(getResources().getString(R.string.title_forgetpwd));
        showPwdButton = (Button) findViewById(R.id.bt_showpwd);
        showPwdButton.setOnClickListener(this);
        pwdEdit.addTextChangedListener(new PwdTextWatcher(pwdEdit));
        pwdEdit.setOnClickListener(this);
        commitButton = (TextView) findViewById(R.id.bt_commit);
        commitButton.setOnClickListener(this);
        // pwdValid starts false, so the button starts grey and unclickable until six characters
        // are typed.
        updateCommitButton();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register_next);
        initViews();
        Intent intent = getIntent();
        // The extras are read after initViews, which does not use them.
        phone = intent.getStringExtra("strPhone");
        comeFrom = getIntent().getStringExtra("comefrom");
    }

    /**
     * 提交用户数据
     */

    private void submitRegister() {
        // The dialog is shown before validation, so both early returns must close it first or it
        // stays on screen.
        showProgressDialog(R.string.progressing);
        pwdInput = pwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(pwdInput)) {
            closeProgressDialog();
            ToastUtils.showShortToast(ForgetPwd2Activity.this, getResources().getString(R.string.login_error41));
            return;
        } else if (pwdInput.length() < 6) {
            closeProgressDialog();
            ToastUtils.showShortToast(ForgetPwd2Activity.this, getResources().getString(R.string.login_error51));
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        // Only the MD5 hash of the trimmed password is sent.
        params.put("passWord", Md5Util.GetMD5Code(pwdInput));
        params.put("deviceToken", MyApplication.get().getDeviceToken());

        new IcityCallback(true, true, this, "https://zwfw.example/cust/passWordRegister", params, true, true) {
            @Override
            public void onIcityError(Call call, Exception e) {
                ToastUtils.showShortToast(ForgetPwd2Activity.this, ForgetPwd2Activity.this.getResources().getString(R.string.common_error_server));

                ForgetPwd2Activity.this.closeProgressDialog();
            }

            @Override
            public void onIcityResponse(int responseCode,  String responseObject) {
                ForgetPwd2Activity.this.closeProgressDialog();
                // Only 90502 is handled, and only a parsed reply with state 1 moves on. Any other
                // code or state just closes the dialog and leaves the screen as is.
                switch (responseCode) {
                    case 90502:
                        AccountStateResponse accountStateResponse = JsonUtils.getObject(responseObject, AccountStateResponse.class);
                        if (accountStateResponse != null && accountStateResponse.getState() == 1) {
                            getVerifyStatus();
                        }
                        break;
                }
            }
        };
    }

    //实名信息认证状态(0未认证 1已认证)
    public void getVerifyStatus() {

        // Reached only after the reset succeeded. A network error here still returns to login.
        showProgressDialog(R.string.progressing);

        new IcityCallback(false, ForgetPwd2Activity.this, "https://zwfw.example/cust/accountSecurityInfo", null, true) {
            @Override
            public void onIcityError(Call call, Exception e) {
                // 接口错误
                LoginUtils.jumpLoginBack(ForgetPwd2Activity.this, comeFrom);
                ForgetPwd2Activity.this.closeProgressDialog();
            }

            @Override
            public void onIcityResponse(int responseCode,  String responseObject) {
                ForgetPwd2Activity.this.closeProgressDialog();
                AccountInfoResponse accountInfoResponse = null;
                switch (responseCode) {
                    // Success needs code 90502, state "1" and at least one result entry, and only
                    // the first entry is used. If the state is not "1" or the list is empty, the
                    // dialog closes and the screen stays.
                    case 90502:

                        accountInfoResponse = JsonUtils.getObject(responseObject, AccountInfoResponse.class);
                        if (null == accountInfoResponse) {
                            LoginUtils.jumpLoginBack(ForgetPwd2Activity.this, comeFrom);
                            return;
                        }
                        if ("1".equals(accountInfoResponse.getState()) && null != accountInfoResponse.getResult() && accountInfoResponse.getResult().size() != 0) {
                            CustomerInfo user = new CustomerInfo();
                            ToastUtils.showShortToast(ForgetPwd2Activity.this, ForgetPwd2Activity.this.getResources().getString(R.string.modify_success));
                            // For verified users ("1"), the first entry's name, ID card, phones
                            // and customer id are copied to a CustomerInfo, serialized and saved
                            // in MyApplication before returning to login. Unverified users ("0")
                            // return without saving.
                            if ("1".equals(accountInfoResponse.getResult().get(0).getIsRealName())) {
                                user.setIsRealName(accountInfoResponse.getResult().get(0).getIsRealName());
                                user.setCustName(accountInfoResponse.getResult().get(0).getCustName());
                                user.setIdCard(accountInfoResponse.getResult().get(0).getIdCard());
                                user.setCheckPhone(accountInfoResponse.getResult().get(0).getCheckPhone());
                                user.setCustId(accountInfoResponse.getResult().get(0).getCustId());
                                user.setMobilePhone(accountInfoResponse.getResult().get(0).getMobilePhone());
                                try {
                                    MyApplication.get().saveCustObject(StringUtils.serialize(user));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    LoginUtils.jumpLoginBack(ForgetPwd2Activity.this, comeFrom);
                                }
                                LoginUtils.jumpLoginBack(ForgetPwd2Activity.this, comeFrom);

                            } else if ("0".equals(accountInfoResponse.getResult().get(0).getIsRealName())) {
                                LoginUtils.jumpLoginBack(ForgetPwd2Activity.this, comeFrom);
                            }

                        }
                        break;
                    // These three error codes share one path back to login.
                    case 90400:
                    case 90500:
                    case 90501:
                        LoginUtils.jumpLoginBack(ForgetPwd2Activity.this, comeFrom);
                        break;
                }


            }
        };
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
            case R.id.bt_commit:
                hideInputMethod();
                submitRegister();
                break;
            // Switches the field between plain and masked text and swaps the button background to
            // match.
            case R.id.bt_showpwd:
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
                // After the transformation method changes, the selection is placed after the last
                // character so the cursor stays at the end of the text.
                CharSequence text = pwdEdit.getText();
                if (text instanceof Spannable) {
                    Spannable spText = (Spannable) text;
                    Selection.setSelection(spText, text.length());
                }
            default:
                break;
        }
    }

    /**
     * The disabled state uses setClickable(false) and a grey background. The enabled state
     * restores the selector background.
     */
    private void updateCommitButton() {
        if (pwdValid) {
            commitButton.setClickable(true);
            commitButton.setBackgroundResource(R.drawable.setting_btn_logout_selector);
        } else {
            commitButton.setClickable(false);
            commitButton.setBackgroundColor(Color.GRAY);
        }
    }

    /**
     * Watches the password field. afterTextChanged compares the length of the sequence held from
     * beforeTextChanged with minLength, then updates pwdValid and the commit button.
     */
    class PwdTextWatcher implements TextWatcher {
        private CharSequence lastText;
        private EditText editText;
        private final int minLength = 6;
        private int selStart, selEnd;

        public PwdTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastText = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            selStart = editText.getSelectionStart();
            selEnd = editText.getSelectionEnd();
            // Only the et_newpwd id is handled, so attaching this watcher to another field changes
            // nothing.
            switch (editText.getId()) {
                case R.id.et_newpwd:
                    if (lastText.length() >= minLength) {
                        pwdValid = true;
                    } else {
                        pwdValid = false;
                    }
                    updateCommitButton();
                    break;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }
    }

}
