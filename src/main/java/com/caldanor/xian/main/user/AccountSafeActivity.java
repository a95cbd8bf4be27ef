/*
 * Account security screen showing the real-name status, the bound phone and the password entry. On
 * create, and whenever the real-name screen returns 10010 for request 10000, it loads the account
 * security info and fills the labels. It also keeps masked name, ID and check phone to pass on to
 * AccountNameVerifyActivity, and caches a serialized CustomerInfo when the account is verified.
 * The three rows open real-name verification, the bind-phone screen, or the modify or set password
 * screen, chosen by passwordSet from the last load.
 */
package com.caldanor.xian.main.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.base.cache.JsonUtils;
import com.caldanor.xian.base.net.IcityCallback;
import com.caldanor.xian.base.util.ProgressDialogManager;
import com.caldanor.xian.base.util.StringUtils;
import com.caldanor.xian.base.util.ToastUtils;
import com.caldanor.xian.main.user.bean.AccountInfoResponse;
import com.caldanor.xian.main.user.bean.CustomerInfo;
import com.caldanor.xian.main.user.login.ModifyPwdActivity;
import com.caldanor.xian.main.user.login.SetPwdActivity;

import java.io.IOException;

import okhttp3.Call;

/**
 * 账户安全页面
 */
public class AccountSafeActivity extends BaseActivity implements View.OnClickListener{
    TextView qqAlterText;
    TextView wxAlterText;
    TextView titleText;
    TextView nameValueText;
    TextView phoneValueText;
    TextView thirdValueText;


    Intent intent;
    EditText oldPwdEdit;
    EditText qqAccountEdit;
    EditText weixinAccountEdit;
    private ProgressDialogManager progressHelper = ProgressDialogManager.getInstance();
    /**
     * Both defaults assume verified and password-set until the first load replaces them; a row tap
     * before the reply arrives uses these defaults.
     */
    boolean nameVerified = true;

    /**
     * Masked copies filled by getVerifyStatus and passed as extras to the real-name screen.
     */
    String custName = "";
    String custIdCard = "";
    String custCheckPhone = "";
    String nameVerifyFailure = "";
    private boolean passwordSet = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        intent = new Intent();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accountsafe);
        initViews();
        titleText.setText(getString(R.string.title_account));
        qqAlterText.setOnClickListener(this);
        wxAlterText.setOnClickListener(this);
        // Shows the login phone at once; a successful load later replaces it with the mobile phone
        // from the server.
        phoneValueText.setText(MyApplication.get().getLoginPhoneNum());
        getVerifyStatus();
    }

    private void initViews(){
        this.oldPwdEdit = (EditText)findViewById(R.id.et_oldpwd);
        this.qqAccountEdit = (EditText)findViewById(R.id.et_qqaccount);
        this.weixinAccountEdit = (EditText)findViewById(R.id.et_weixinaccount);
        this.qqAlterText = (TextView)findViewById(R.id.tv_qqalter);
        this.wxAlterText = (TextView)findViewById(R.id.tv_wxalter);
        this.titleText = (TextView)findViewById(R.id.tv_common_title);
        this.findViewById(R.id.rl_1).setOnClickListener(this);
        this.findViewById(R.id.rl_2).setOnClickListener(this);
        this.findViewById(R.id.rl_3).setOnClickListener(this);
        this.findViewById(R.id.iv_common_back).setOnClickListener(this);
        this.nameValueText =(TextView)findViewById(R.id.tv_1_value);
        this.phoneValueText =(TextView)findViewById(R.id.tv_2_value);
        this.thirdValueText =(TextView)findViewById(R.id.tv_3_value);

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.iv_common_back:
                finish();
                break;
            case R.id.rl_1:
                 // Passes the current status and the masked details. Request code 10000 pairs with
                 // the check in onActivityResult.
                 intent = new Intent(AccountSafeActivity.this,AccountNameVerifyActivity.class);
                 intent.putExtra("nameVerifyStatus",nameVerified);
                 intent.putExtra("nameVerifyFailure",nameVerifyFailure);
                 intent.putExtra("comefrom",AccountSafeActivity.class.getName());
                 intent.putExtra("myCustName",custName);
                 intent.putExtra("myCustIdCard",custIdCard);
                 intent.putExtra("myCustCheckPhone",custCheckPhone);

                 startActivityForResult(intent,10000);
                break;
            case R.id.rl_2:
                intent = new Intent(AccountSafeActivity.this,BindPhoneActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_3:
                // passwordSet chooses between changing an existing password and setting a first
                // one.
                if (passwordSet) {
                    intent = new Intent(AccountSafeActivity.this, ModifyPwdActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(AccountSafeActivity.this, SetPwdActivity.class);
                    startActivity(intent);
                }
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when returning from the real-name screen with 10010, which that screen sets
        // on every exit through its finishWithResult.
        if(requestCode == 10000 && resultCode == 10010){
            getVerifyStatus();
        }
    }

    /**
     * Fetches the account security info and updates the labels, the fields passed to the real-name
     * screen, and passwordSet.
     */
    public void getVerifyStatus() {
        new IcityCallback(false,this, "http://service.example/cust/accountSecurityInfo",null) {

            @Override
            public void onIcityResponse(int code, String response) {
                switch (code) {
                    // Only code 90502 updates the screen; other codes are ignored with no message.
                    case 90502:
                        AccountInfoResponse mAccountInfo = JsonUtils.getObject(response, AccountInfoResponse.class);
                        String state = mAccountInfo.getState();
                        if ("1".equals(state)) {
                            // An empty or missing result list changes nothing and shows no
                            // message.
                            if (mAccountInfo.getResult() == null || mAccountInfo.getResult().size() == 0) {
                                break;
                            } else {
                                CustomerInfo mCust = new CustomerInfo();
                                // The labels and extras use masked values from StringUtils, while
                                // the cached CustomerInfo keeps the raw values from the server.
                                if ("1".equals(mAccountInfo.getResult().get(0).getIsRealName())) {
                                    nameVerified = true;
                                    custName = StringUtils.getStarName(mAccountInfo.getResult().get(0).getCustName());
                                    nameValueText.setText(custName);
                                    custIdCard = StringUtils.getStarId(mAccountInfo.getResult().get(0).getIdCard());
                                    custCheckPhone = StringUtils.getStarPhone(mAccountInfo.getResult().get(0).getCheckPhone());
                                    mCust.setIsRealName(mAccountInfo.getResult().get(0).getIsRealName());
                                    mCust.setCustName(mAccountInfo.getResult().get(0).getCustName());
                                    mCust.setIdCard(mAccountInfo.getResult().get(0).getIdCard());
                                    mCust.setCheckPhone(mAccountInfo.getResult().get(0).getCheckPhone());
                                    mCust.setCustId(mAccountInfo.getResult().get(0).getCustId());
                                    mCust.setMobilePhone(mAccountInfo.getResult().get(0).getMobilePhone());
                                    try {
                                        MyApplication.get().saveCustObject(StringUtils.serialize(mCust));
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                } else if ("0".equals(mAccountInfo.getResult().get(0).getIsRealName())) {
                                    // Unverified: the label shows the status text and the flag is
                                    // cleared; the masked fields keep any earlier values.
                                    nameValueText.setText(AccountSafeActivity.this.getString(R.string.acount_nameverify_status1));
                                    nameVerified = false;
                                }

                                // Runs for any first entry, verified or not, so the phone and
                                // password state refresh even when isRealName is some other value.
                                phoneValueText.setText(mAccountInfo.getResult().get(0).getMobilePhone());
                                passwordSet = "1".equals(mAccountInfo.getResult().get(0).getIsPassWord());
                            }
                        } else {
                            // A state other than "1" shows the server's error text as a toast.
                            ToastUtils.showShortToast(AccountSafeActivity.this, "" + mAccountInfo.getError());
                        }
                        break;

                }
            }

            @Override
            public void onIcityError(Call call, Exception e) {
                // A network failure shows the generic server error and leaves the current labels
                // as they are.
                ToastUtils.showShortToast(AccountSafeActivity.this, AccountSafeActivity.this.getResources().getString(R.string.common_error_server));
            }
        };
    }


}
