/*
 * Reads a serial number and password, and opens a web view screen that runs the progress lookup.
 * It does no network call of its own. Both values are trimmed and must be non-empty, and each
 * missing value shows its own toast.
 */
package com.caldanor.xian.main.government;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;
import com.caldanor.xian.base.util.ToastUtils;
import com.caldanor.xian.main.government.whactivity.WHhallh5Activity;

/**
 * 进度查询
 */
public class ProgressQueryActivity extends BaseActivity implements OnClickListener {
	
	
	
	
	private TextView titleText;
	private ImageView backIcon;
	private EditText idEdit;
	private EditText pwdEdit;
	private TextView commitText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_progress);
		
		initViews();
		
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.title_new);
		idEdit = (EditText) findViewById(R.id.id_et);
		pwdEdit = (EditText) findViewById(R.id.pwd_et);
		commitText = (TextView) findViewById(R.id.bt_commit);
		commitText.setOnClickListener(this);
		backIcon = (ImageView) findViewById(R.id.back_iv);
		backIcon.setOnClickListener(this);
		titleText.setText("进度查询");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_commit:
			// The trimmed values are checked and also forwarded, so surrounding spaces never reach
			// the web page.
			String id = idEdit.getText().toString().trim();
			String pwd = pwdEdit.getText().toString().trim();
			if(TextUtils.isEmpty(id)){
				ToastUtils.showShortToast(this, "流水号不能为空");
				return;
			}
			if(TextUtils.isEmpty(pwd)){
				ToastUtils.showShortToast(this, "密码不能为空");
				return;
			}
			Intent it_h5 = new Intent(this,WHhallh5Activity.class);
			// The extras carry a source tag, the page title and the two trimmed values under the
			// keys id and pwd. The web view screen reads them by these exact keys, so renaming any
			// key breaks the lookup.
			it_h5.putExtra("comefrom", "ProgressAskActivity");//这是为了让h5页面判断是从哪来
			it_h5.putExtra("common_h5_title", "进度查询");//标题
			it_h5.putExtra("id", id);
			it_h5.putExtra("pwd", pwd);
			startActivity(it_h5);
			break;
		case R.id.back_iv:
			finish();
			break;
		}
	}

}
