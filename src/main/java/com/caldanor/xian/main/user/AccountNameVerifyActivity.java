/*
 * Shows one of three panels for real-name verification: a read-only summary when the caller says
 * the account is already verified, an input form otherwise, and a failure panel after the server
 * rejects a submission. Text watchers on the three inputs keep three validity flags, and those
 * flags decide whether the commit button can be tapped. Submitting runs local checks, then posts
 * the name, ID card and phone. If the server accepts, the screen reloads the account security info
 * and caches a serialized CustomerInfo before it finishes. Leaving by the back arrow, the back key
 * or the status reload goes through finishWithResult, so the caller receives result code 10010.
 */
package com.caldanor.xian.main.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.base.cache.JsonUtils;
import com.caldanor.xian.base.net.IcityCallback;
import com.caldanor.xian.base.util.ProgressDialogManager;
import com.caldanor.xian.base.util.StringUtils;
import com.caldanor.xian.base.util.ToastUtils;
import com.caldanor.xian.main.life.fragment.OpsWebViewActivity;
import com.caldanor.xian.main.user.bean.AccountInfoResponse;
import com.caldanor.xian.main.user.model.AccountStateResponse;
import com.caldanor.xian.main.user.bean.CustomerInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Handles its own clicks through onClick: back, submit, retry after failure, and the agreement
 * link.
 */
public class AccountNameVerifyActivity extends BaseActivity implements View.OnClickListener{
    LinearLayout verifiedLayout;
    LinearLayout verifyLayout;
    LinearLayout failureLayout;
    TextView failureText;
    TextView accountNameText;
    TextView accountIdCardText;
    TextView accountPhoneText;
    EditText idCardEdit;
    EditText nameEdit;
    EditText phoneEdit;
    Button commitButton;
    /**
     * Read from the launching intent; it chooses between the summary panel and the input form.
     */
    private boolean nameVerified = false;
    private String failureReason ="";
    private ProgressDialogManager progressHelper = ProgressDialogManager.getInstance();

    /**
     * Validity flags updated by InputCheckWatcher; updateCommitButton enables the button only when
     * all three are true. Phone starts true to match the prefilled login phone, and name and ID
     * start false for their empty fields.
     */
    private boolean phoneValid = true;
    private boolean idCardValid = false;
    private boolean nameValid = false;

    /**
     * Already-verified details passed in by the caller and shown unchanged in the summary panel.
     */
    String custName ="";
    String custIdCard ="";
    String custCheckPhone ="";
    String comeFrom = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_name_verify);
        // initViews must run first, because initData sets visibility on the views it looks up and
        // attaches watchers to them.
        initViews();
        initData();
    }
    private void initViews() {
        this.idCardEdit = (EditText)findViewById(R.id.et_idcard);
        this.nameEdit = (EditText)findViewById(R.id.et_name);
        this.phoneEdit = (EditText)findViewById(R.id.et_phone);
        this.verifiedLayout = (LinearLayout)findViewById(R.id.ll_verified);
        this.verifyLayout = (LinearLayout)findViewById(R.id.ll_verify);
        this.failureLayout = (LinearLayout)findViewById(R.id.ll_failure);
        this.failureText = (TextView)findViewById(R.id.tv_failure);
        this.accountNameText = (TextView)findViewById(R.id.account_name);
        this.accountIdCardText = (TextView)findViewById(R.id.account_idcard);
        this.accountPhoneText = (TextView)findViewById(R.id.account_phone);
        this.commitButton = (Button)findViewById(R.id.bt_commit);
        this.findViewById(R.id.iv_common_back).setOnClickListener(this);
        this.findViewById(R.id.tv_web).setOnClickListener(this);
        this.commitButton.setOnClickListener(this);
        this.findViewById(R.id.bt_recommit).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_common_title)).setText(R.string.account_verify1_text);
        // Runs with the flags at their initial values, so the button starts unclickable and gray
        // while name and ID are not yet valid.
        updateCommitButton();

    }

    private void initData() {
        // Extras may be absent; then nameVerified stays false and the input form is shown.
        Bundle mBundle = getIntent().getExtras();
        if(mBundle != null){
             nameVerified = mBundle.getBoolean("nameVerifyStatus",false);
             failureReason = mBundle.getString("nameVerifyFailure","error");
             comeFrom = mBundle.getString("comefrom","");

         }
        if(nameVerified){
            this.verifiedLayout.setVisibility(View.VISIBLE);
            this.failureLayout.setVisibility(View.GONE);
            this.verifyLayout.setVisibility(View.GONE);

            // AccountSafeActivity passes masked values here, so the summary shows exactly what the
            // caller sent.
            if(mBundle != null) {
                custName = mBundle.getString("myCustName");
                custIdCard = mBundle.getString("myCustIdCard");
                custCheckPhone = mBundle.getString("myCustCheckPhone");
                accountNameText.setText(custName);
                accountIdCardText.setText(custIdCard);
                accountPhoneText.setText(custCheckPhone);
            }

        }else{
            this.verifiedLayout.setVisibility(View.GONE);
            this.failureLayout.setVisibility(View.GONE);
            this.verifyLayout.setVisibility(View.VISIBLE);

            // The phone is prefilled before its watcher is attached, so this setText does not
            // trigger InputCheckWatcher and phoneValid keeps its initial true until the user edits
            // the phone.
            this.phoneEdit.setText(MyApplication.get().getLoginPhoneNum());
            // Each watcher is bound to one field and switches on that field's id to update the
            // matching flag.
            this.phoneEdit.addTextChangedListener(new InputCheckWatcher(this.phoneEdit));
            this.idCardEdit.addTextChangedListener(new InputCheckWatcher(this.idCardEdit));
            this.nameEdit.addTextChangedListener(new InputCheckWatcher(this.nameEdit));

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_common_back:
                finishWithResult();
                break;
            case R.id.bt_commit:
                submitVerify();
                break;
            // Retry only swaps the panels back; earlier input stays in the fields and the flags
            // keep their last values, so the button state is unchanged.
            case R.id.bt_recommit:
                failureLayout.setVisibility(View.GONE);
                verifyLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_web:
                // Opens the agreement page in the in-app web view with a localized title.
                Intent intent = new Intent(this,OpsWebViewActivity.class);
                intent.putExtra("url","http://portal.example/agreement_real.html");
                intent.putExtra("name", getResources().getString(R.string.webview_title1_accout_verify));
                startActivity(intent);
                break;

        }
    }

    /**
     * 提交实名认证信息
     */
    private void submitVerify(){
        String name = nameEdit.getText().toString().trim();
        // The ID is lower-cased, so an input ending in 'X' is validated and sent ending in 'x'.
        String idCard = idCardEdit.getText().toString().trim().toLowerCase();
        String phone = phoneEdit.getText().toString().trim();
        // Checks run in this order: blank name, special characters in the name, blank ID, then ID
        // format. The first failing check shows its toast and returns, so at most one message
        // appears per tap.
        if(StringUtils.isBlank(name)){
            ToastUtils.showShortToast(mContext, R.string.acountnameverify_error2);
            return;
        }
        if(StringUtils.isContainSpecial(name)){
            ToastUtils.showShortToast(mContext, R.string.acountnameverify_error4);
            return;
        }
        if(StringUtils.isBlank(idCard)){
            ToastUtils.showShortToast(mContext, R.string.acountnameverify_error3);
            return;
        }

        // A non-empty result is treated as the error text and shown as a toast; only an empty
        // string lets the submission go ahead.
        String idCardPre = StringUtils.IDCardValidate(idCard);
        if(!"".equals(idCardPre)){
            ToastUtils.showShortToast(mContext, idCardPre);
            return;
        }
        // The phone has no check here; only the watcher's length rule guards it, through the
        // button state.
        this.getVerify(name,idCard,phone);


    }
    /**
     * Shows a progress dialog, posts idCard, realName and mobile, and closes the dialog in both
     * the response and the error callback.
     */
    public void getVerify(String name,String cardNo,String phoneNum) {
        progressHelper.showProgressDialog(this,"",getResources().getString(R.string.acount_verify_pro));
        Map<String, String> params = new HashMap<>();
        params.put("idCard",cardNo);
        params.put("realName",name);
        params.put("mobile",phoneNum);
        new IcityCallback(true,this, "https://service.example/realNameAuthent/phoneCheck",params) {

            @Override
            public void onIcityResponse(int code, String response) {
                progressHelper.closeProgressDialog();
                // Only code 90502 is acted on; any other code just closes the dialog and leaves
                // the form on screen.
                switch (code) {
                    case 90502:
                        AccountStateResponse mAccountInfo = JsonUtils.getObject(response, AccountStateResponse.class);
                        // A reply that cannot be parsed leaves the form as it is, with no message.
                        if (mAccountInfo == null) {
                            break;
                        }
                        // State 1 triggers the account info reload, which finishes the screen; any
                        // other state puts the server's message in the failure panel.
                        if (mAccountInfo.getState() == 1) {
                            getVerifyStatus();
                        } else {
                            failureText.setText(mAccountInfo.getMessage());
                            verifyLayout.setVisibility(View.GONE);
                            failureLayout.setVisibility(View.VISIBLE);
                        }
                        break;

                }
            }
            @Override
            public void onIcityError(Call call, Exception e) {
                progressHelper.closeProgressDialog();
                ToastUtils.showShortToast(mContext, R.string.acount_verify_error7);
            }
        };
    }
    /**
     * After an accepted submission, fetches the account security info. Most replies end the
     * screen; when the first result entry is verified, the customer is cached first.
     */
    public void getVerifyStatus() {
        new IcityCallback(false,this, "https://service.example/cust/accountSecurityInfo",null) {

            @Override
            public void onIcityResponse(int code, String response) {
                switch (code) {
                    // These codes finish at once without caching anything.
                    case 90400:
                    case 90500:
                    case 90501:
                        finishWithResult();
                        break;
                    case 90502:
                        AccountInfoResponse mAccountInfo = JsonUtils.getObject(response, AccountInfoResponse.class);
                        // A failed parse gives a null state, which falls to the else branch and
                        // finishes.
                        String state = mAccountInfo == null ? null : mAccountInfo.getState();
                        if ("1".equals(state)) {
                            // A missing or empty result list breaks without finishing, so the
                            // screen stays open.
                            if(mAccountInfo.getResult()==null ||mAccountInfo.getResult().size()==0 ){
                                break;
                            }else{
                                CustomerInfo mCust = new CustomerInfo();
                                // Only the first result entry is read. If isRealName is neither
                                // "1" nor "0", nothing happens and the screen stays open.
                                if("1".equals(mAccountInfo.getResult().get(0).getIsRealName())){

                                    mCust.setIsRealName(mAccountInfo.getResult().get(0).getIsRealName());
                                    mCust.setCustName(mAccountInfo.getResult().get(0).getCustName());
                                    mCust.setIdCard(mAccountInfo.getResult().get(0).getIdCard());
                                    mCust.setCheckPhone(mAccountInfo.getResult().get(0).getCheckPhone());
                                    mCust.setCustId(mAccountInfo.getResult().get(0).getCustId());
                                    mCust.setMobilePhone(mAccountInfo.getResult().get(0).getMobilePhone());
                                    // Copies the entry's fields into CustomerInfo, serializes it
                                    // and stores it through MyApplication.saveCustObject; a
                                    // serialization failure is printed and the screen still
                                    // finishes.
                                    try {
                                        MyApplication.get().saveCustObject(StringUtils.serialize(mCust));
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        finishWithResult();
                                    }
                                    finishWithResult();

                                }else if("0".equals(mAccountInfo.getResult().get(0).getIsRealName())){
                                    finishWithResult();
                                }
                            }

                        } else {
                            finishWithResult();
                        }
                        break;

                }
            }
            @Override
            public void onIcityError(Call call, Exception e) {
                finishWithResult();
            }
        };
    }
    /**
     * Sets one validity flag from the length of the text in the field it watches, then refreshes
     * the button.
     */
    class InputCheckWatcher implements TextWatcher{
        private EditText editText;
        private CharSequence  lastText;
        private final int maxLength = 6;
        private int selectionStart;
        private int selectionEnd;

        public InputCheckWatcher(EditText editText){
            this.editText = editText;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Keeps the CharSequence given before the edit; afterTextChanged reads its length.
            lastText = s;

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            selectionStart = editText.getSelectionStart();
            selectionEnd = editText.getSelectionEnd();
            // Length rules: the name needs at least 1 character, the ID exactly 15 or 18, and the
            // phone exactly 11. For example, a 17-character ID sets idCardValid false and the
            // button turns gray.
            switch (editText.getId()) {
                case R.id.et_name:
                    if(lastText.length() >= 1) {
                        nameValid = true;
                    }else{
                        nameValid = false;
                    }
                    updateCommitButton();
                    break;
                case R.id.et_idcard:
                    if(lastText.length() == 15) {
                        idCardValid = true;
                    }else if(lastText.length() == 18){
                        idCardValid = true;
                    }else{
                        idCardValid = false;
                    }
                    updateCommitButton();
                    break;
                case R.id.et_phone:
                    if(lastText.length() == 11) {
                        phoneValid = true;
                    }else{
                        phoneValid = false;
                    }
                    updateCommitButton();
                    break;
            }
        }
    }
    /**
     * Makes the button clickable with its selector background only when all three flags hold;
     * otherwise it is unclickable and gray.
     */
    private void updateCommitButton(){
        if(phoneValid && idCardValid && nameValid){
            this.commitButton.setClickable(true);
            this.commitButton.setBackgroundResource(R.drawable.setting_btn_logout_selector);
        }else{
            this.commitButton.setClickable(false);
            this.commitButton.setBackgroundColor(Color.GRAY);
        }
    }
    /**
     * The back key goes through finishWithResult, so the caller gets the same result code as with
     * the back arrow.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }
    /**
     * Sets result 10010, which AccountSafeActivity checks for request 10000 before reloading. It
     * calls super.onBackPressed, because calling this class's onBackPressed would loop back into
     * this method.
     */
    private void finishWithResult(){
        setResult(10010);
        super.onBackPressed();
    }
}
