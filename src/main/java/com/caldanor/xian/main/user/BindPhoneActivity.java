/*
 * Shows the account's bound phone. It sets the title and formats the login phone from
 * MyApplication into a resource string, and the back arrow just finishes the screen.
 */
package com.caldanor.xian.main.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;
import com.caldanor.xian.base.app.MyApplication;

public class BindPhoneActivity extends BaseActivity {

    private TextView phoneText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.iv_common_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv = (TextView) findViewById(R.id.tv_common_title);
        tv.setText(R.string.titile_bind);

        phoneText = (TextView) findViewById(R.id.tv_bind);
        // String.format fills the resource's placeholder with the login phone number.
        phoneText.setText(String.format(getString(R.string.account_bind_already), MyApplication.get().getLoginPhoneNum()));
    }
}
