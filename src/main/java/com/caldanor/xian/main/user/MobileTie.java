/*
 * Binds a mobile number to the account in two steps: obtainCode sends the typed 11-character
 * number to a verification-code endpoint and starts a 60-second countdown on the request button,
 * then confirmBind posts the 4-character code to a bind endpoint whose path ends with that number.
 * The number read at request time is kept in mobileNumber and reused by confirmBind, so the code
 * request has to come first. One click listener routes the back, field, request and confirm taps.
 * VerifyCountDownTimer redraws the request button each second and makes it clickable again when
 * the countdown ends.
 */
package com.caldanor.xian.main.user;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;
import com.caldanor.xian.base.net.IcityCallback;
import com.caldanor.xian.base.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class MobileTie extends BaseActivity implements View.OnClickListener {
    Button okButton;
    EditText mobileCodeEdit;
    EditText tieCodeEdit;
    Button obtainCodeButton;
    TextView warnText,titleText;
    RelativeLayout backLayout;

    /**
     * 获取的验证码 参数
     */
    String mobileNumber, verifyCode;

    /**
     * Each countdown start assigns a fresh 60-second timer here: once in obtainCode and again on a
     * 90501 or 90502 response.
     */
    private VerifyCountDownTimer countDownTimer;

    /**
     * Must run after setContentView in onCreate, because each findViewById searches the inflated
     * layout.
     */
    private void initViews() {
        mobileCodeEdit = (EditText) findViewById(R.id.et_tiemobilecode);
        tieCodeEdit = (EditText) findViewById(R.id.et_tiecode);
        obtainCodeButton = (Button) findViewById(R.id.but_obtaintiecode);
        okButton = (Button) findViewById(R.id.but_oktie);
        warnText =(TextView) findViewById(R.id.tv_warn);
        titleText = (TextView)findViewById(R.id.tv_common_title);
        backLayout = (RelativeLayout)findViewById(R.id.iv_common_back);
        titleText.setText(getString(R.string.titile_bind));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_tie);

        initViews();

        // The two text fields are click targets too, so tapping one goes through onClick, which
        // clears it and changes its input type.
        mobileCodeEdit.setOnClickListener(this);
        tieCodeEdit.setOnClickListener(this);
        obtainCodeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.iv_common_back:
                finish();
                break;
            case R.id.et_tiemobilecode:
                // Tapping the number field wipes what was typed, sets the text to dark grey and
                // takes the input type from the phone and number classes.
                mobileCodeEdit.setText("");
                mobileCodeEdit.setTextColor(Color.rgb(24, 24, 24));
                mobileCodeEdit.setInputType(InputType.TYPE_CLASS_PHONE
                        | InputType.TYPE_CLASS_NUMBER);
                break;
            case R.id.et_tiecode:
                tieCodeEdit.setText("");
                tieCodeEdit.setTextColor(Color.rgb(24, 24, 24));
                tieCodeEdit.setInputType(InputType.TYPE_CLASS_PHONE
                        | InputType.TYPE_CLASS_NUMBER);
                break;
            case R.id.but_obtaintiecode:
                obtainCode();
                break;
            case R.id.but_oktie:
                confirmBind();
                break;
        }
    }

    public void obtainCode() {
        mobileNumber = mobileCodeEdit.getText().toString();
        // Only the length is checked, so any 11-character entry passes. Anything else shows an
        // error toast, leaves the button clickable and sends no request.
        if (mobileNumber.length() != 11) {
            ToastUtils.showShortToast(this, getString(R.string.account_verify3_error3));
            obtainCodeButton.setClickable(true);
        } else {
            // The countdown starts before the request is sent: 60000 ms in 1000 ms steps, so
            // onTick labels the button from about 60 down to 1 second and onFinish re-enables it.
            countDownTimer = new VerifyCountDownTimer(60000, 1000);
            countDownTimer.start();
            Map<String, String> params = new HashMap<>();
            params.put("mobilePhone", mobileNumber);
            // The anonymous IcityCallback is created and not kept; its two overrides handle the
            // error and the response for this URL and parameter map.
            new IcityCallback(true, this, "http://portal.example/c/api.icity/generateVerifyCode", params) {

                @Override
                public void onIcityError(Call call, Exception e) {
                    ToastUtils.showShortToast(MobileTie.this, getString(R.string.common_error_server));
                    obtainCodeButton.setClickable(true);
                }

                @Override
                public void onIcityResponse(int status, String response) {

                    // Status 90400 changes nothing, while 90501 and 90502 both focus the code
                    // field and start another 60-second countdown. Every status then sets the
                    // button clickable, but onTick locks it again while a countdown is running.
                    switch (status) {
                        case 90400:
                            break;
                        case 90501:
                            tieCodeEdit.requestFocus();
                            countDownTimer = new VerifyCountDownTimer(60000, 1000);
                            countDownTimer.start();
                            break;
                        case 90502:
                            tieCodeEdit.requestFocus();
                            countDownTimer = new VerifyCountDownTimer(60000, 1000);
                            countDownTimer.start();
                            break;
                    }
                    obtainCodeButton.setClickable(true);
                }
            };
        }
    }
    /**
     * Requires exactly 4 characters; shorter or longer input shows an error toast and sends
     * nothing. The bind URL appends mobileNumber from the last obtainCode call, not the number
     * field's current text.
     */
    public void confirmBind() {
        verifyCode = tieCodeEdit.getText().toString();
        if (verifyCode.length() == 4) {
            warnText.setVisibility(View.INVISIBLE);
            Map<String, String> params = new HashMap<>();
            params.put("verifyCode", verifyCode);
            String url = "http://portal.example/cust/bindPhone/"+mobileNumber;
            new IcityCallback(true, this, url, params) {

                @Override
                public void onIcityError(Call call, Exception e) {
                    ToastUtils.showShortToast(MobileTie.this,getString(R.string.common_error_server));
                }

                @Override
                public void onIcityResponse(int status, String response) {
                    // Only status 90502 closes the screen; 90400 and any other status leave it
                    // open with no message.
                    switch (status) {
                        case 90502:
                            MobileTie.this.finish();
                            break;
                        case 90400:
                            break;
                    }
                }
            };
        } else {
            ToastUtils.showShortToast(this,getString(R.string.login_error5));
        }
    }
    /**
     * Inner class so it can reach obtainCodeButton and the activity's resources. onTick greys and
     * locks the button and shows the remaining seconds; onFinish restores the blue text, the retry
     * label and the normal background.
     */
    class VerifyCountDownTimer extends CountDownTimer {

        public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            obtainCodeButton.setTextColor(Color.rgb(0,104, 162));
            obtainCodeButton.setText(getString(R.string.tv_verify_again));
            obtainCodeButton.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.but_obtaincode));

            obtainCodeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            obtainCodeButton.setClickable(false);
            obtainCodeButton.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.but_obtaincode_time));
            obtainCodeButton.setTextColor(Color.rgb(185, 185, 185));
            // Integer division truncates, e.g. 45999 ms left shows 45 followed by the seconds unit
            // string.
            obtainCodeButton.setText((millisUntilFinished / 1000) + getString(R.string.unit_second));
        }
    }
}
