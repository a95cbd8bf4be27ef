/*
 * Lists the matters of the department whose id comes in the dept_id extra and returns the tapped
 * one's name to the caller. onCreate binds an empty MatterAdapter2 with an empty view and starts
 * loadMatters. loadMatters fills the adapter only on a valid reply. A tap sets result 100 with the
 * name and finishes.
 */
package com.caldanor.xian.main.government;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;
import com.caldanor.xian.base.cache.JsonUtils;
import com.caldanor.xian.base.net.IcityCallback;
import com.caldanor.xian.base.util.ToastUtils;
import com.caldanor.xian.main.government.adapter.MatterAdapter2;
import com.caldanor.xian.main.government.model.MatterListResponse2;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * The matters of a department (extra dept_id); a tapped one goes back as result 100 with its name
 * in the extra result.
 */
public class SearchMattersActivity extends BaseActivity {

	private MatterAdapter2 adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_matters);
		((TextView) findViewById(R.id.title_name)).setText(R.string.search_matters_title);
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.search_matters_list);
		listView.setEmptyView(findViewById(R.id.search_matters_empty));
		// The adapter starts with no data, so the empty view shows until loadMatters supplies the
		// list.
		adapter = new MatterAdapter2(this, null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The caller receives only the matter's NAME, under the key result.
				data.putExtra("result", adapter.getItem(position).getNAME());
				setResult(100, data);
				finish();
			}
		});
		// The department id goes into the request unchanged, even when the extra is missing.
		loadMatters(getIntent().getStringExtra("dept_id"));
	}

	private void loadMatters(String deptId) {
		Map<String, String> params = new HashMap<>();
		params.put("dept_id", deptId);
		new IcityCallback(true, true, this, "https://zwfw.xa.gov.cn/c/api.inlcity/getMattersList", params, true, true) {
			@Override
			public void onIcityResponse(int code, String response) {
				MatterListResponse2 matters = JsonUtils.getObject(response, MatterListResponse2.class);
				// The list is updated only when the code is 90502 and the reply parsed with data.
				// Any other reply leaves the list as it was, without a message.
				if (code == 90502 && matters != null && matters.getData() != null) {
					adapter.update(matters.getData());
				}
			}

			@Override
			public void onIcityError(Call call, Exception e) {
				// A failed request shows a server-error toast, and the list keeps what it had.
				ToastUtils.showShortToast(SearchMattersActivity.this, R.string.common_error_server);
			}
		};
	}
}
