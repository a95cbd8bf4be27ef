/*
 * Shows one consult, fetched by its type and id from the intent extras. onCreate sets up the title
 * bar and decides from the finsh extra whether a close button shows. It then requests the consult
 * and fills the title, department, time and content views once a valid reply arrives. A failed
 * request leaves those views as the layout has them.
 */
package com.caldanor.xian.main.government;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;
import com.caldanor.xian.base.cache.JsonUtils;
import com.caldanor.xian.base.net.IcityCallback;
import com.caldanor.xian.base.util.StringUtils;
import com.caldanor.xian.main.government.bean.ConsultListBean.ConsultItem;

import okhttp3.Call;

/**
 * 咨询详情: the consult of the extra consultId (extra type: its kind, the path it is read from).
 * Back returns to the list; with the extra finsh (other than "news") 关闭 also closes the list
 * (result 104).
 */
public class ConsultDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult_detail);
		setTitleName(getString(R.string.title_consult_answer));
		findViewById(R.id.iv_common_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Read under the key "finsh", as the starting screen sets it.
		String finish = getIntent().getStringExtra("finsh");
		TextView close = (TextView) findViewById(R.id.comment_header_righttitle);
		close.setText(R.string.title_close);
		// The close button shows only when finsh is non-blank and not "news". Otherwise it stays
		// as the layout has it and has no click handler.
		if (!StringUtils.isBlank(finish) && !"news".equals(finish)) {
			close.setVisibility(View.VISIBLE);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(104);
					finish();
				}
			});
		}
		// The request path is type/consultId, e.g. type consult and id 12 give consult/12 under
		// the portal.
		String url = "http://portal.example/" + getIntent().getStringExtra("type") + "/"
				+ getIntent().getStringExtra("consultId");
		new IcityCallback(false, this, url, null) {
			@Override
			public void onIcityError(Call call, Exception e) {
			}

			@Override
			public void onIcityResponse(int code, String response) {
				// The reply is parsed before the code is checked, and the views are filled only
				// when the code is 90502 and parsing gave an item.
				ConsultItem item = JsonUtils.getObject(response, ConsultItem.class);
				if (code == 90502 && item != null) {
					((TextView) findViewById(R.id.tv_consult_title)).setText(item.getTitle());
					((TextView) findViewById(R.id.tv_consult_dept)).setText(item.getDeptName());
					((TextView) findViewById(R.id.tv_consult_time)).setText(item.getCreateTime());
					((TextView) findViewById(R.id.tv_consult_content)).setText(item.getContent());
				}
			}
		};
	}
}
