/*
 * Lets the user send a message to a chosen department and submit it as a guestbook entry. On
 * creation it builds the form, pre-fills the reporter's name and phone from MyApplication, and
 * loads the department list into a spinner. The first department received becomes the default
 * target, and later spinner picks override it. A matter chosen in SearchMattersActivity comes back
 * through onActivityResult. Submitting validates the fields, fetches the server time, encrypts the
 * access token with it, and then posts the form, so the two requests always run in that order.
 */
package com.caldanor.xian.main.government;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.base.net.GovCallback;
import com.caldanor.xian.base.cache.JsonUtils;
import com.caldanor.xian.base.util.EncryptUtils;
import com.caldanor.xian.base.util.StringUtils;
import com.caldanor.xian.base.util.ToastUtils;
import com.caldanor.xian.main.government.model.DepartListResponse;
import com.caldanor.xian.main.government.model.DepartListResponse.DepartItem;
import com.caldanor.xian.main.government.model.MatterListResponse2.MatterItem;
import com.caldanor.xian.main.government.adapter.DepartAdapter;
import com.caldanor.xian.main.government.adapter.MatterAdapter2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAdvisoryActivity extends BaseActivity implements View.OnClickListener {


	private Spinner departSpinner;
	private DepartAdapter departAdapter;
	private List<DepartItem> departs;
	private MatterAdapter2 matterAdapter;
	private List<MatterItem> matters;
	private TextView matterView;
	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText titleEdit;
	private EditText contentEdit;
	private TextView commitView;
	/**
	 * departCode, departName and regionCode stay null until the department list arrives, and are
	 * then kept in step by the spinner listener.
	 */
	private String departCode;
	private String matterName = "";
	private String matterCode = "";
	private String regionCode = "";
	private String departName;
	private ImageView backView;
	private TextView titleView;
	/**
	 * Chooses between the two modes: it sets the screen title and the submitted type value.
	 */
	private boolean suggest=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_advisory);
		suggest=getIntent().getBooleanExtra("ifsuggest", false);
		initViews();
	}

	private void initViews() {
		// 部门
		departSpinner = (Spinner) findViewById(R.id.advisory_spinner_depart);
		// 事项
		matterView = (TextView) findViewById(R.id.advisory_tv_matter);
		matterView.setOnClickListener(this);
		// 反映人姓名
		nameEdit = (EditText) findViewById(R.id.advisory_edt_name);
		// Only a starting value; the user can overwrite it before submitting, and submit reads the
		// field's current text.
		nameEdit.setText(MyApplication.get().getRealName());
		// 反映人电话号码
		phoneEdit = (EditText) findViewById(R.id.advisory_edt_phone);
		phoneEdit.setText(MyApplication.get().getLoginPhone());
		// 标题
		titleEdit = (EditText) findViewById(R.id.advisory_edt_title);
		// 内容
		contentEdit = (EditText) findViewById(R.id.advisory_edt_content);
		// 提交
		commitView = (TextView) findViewById(R.id.advisory_commit);
		commitView.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title_new);
		if(suggest){
			titleView.setText(getResources().getString(R.string.my_opinion));
		}else{
			titleView.setText(getResources().getString(R.string.gov_consult));
		}
		backView = (ImageView)findViewById(R.id.back_iv);
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		// Both adapters start with no data; departAdapter is filled by update() once the network
		// call succeeds.
		departAdapter = new DepartAdapter(this, null);
		matterAdapter = new MatterAdapter2(this, null);
		departSpinner.setAdapter(departAdapter);
		departs = new ArrayList<>();
		matters = new ArrayList<>();
		
		// The request is asynchronous, so the listener below is registered before any data can
		// arrive.
		getDataFromNet();
		
		departSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes departs, which holds the same list that was passed to
				// departAdapter.update, so spinner rows and list entries line up.
				departCode = departs.get(position).getCODE();
				departName = departs.get(position).getNAME();
				regionCode = departs.get(position).getREGION_CODE();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	/**
	 * Requests the departments for the banner region and, on success, replaces departs, refreshes
	 * the adapter and preselects the first entry.
	 */
	public void getDataFromNet() {
		Map<String, Object> params = new HashMap<>();
		params.put("region_code", MyApplication.get().getBannerRegionId());
		JSONObject jsonObject = new JSONObject(params);
		new GovCallback("https://zwfw.xa.gov.cn/c/api.inlcity/getDeptList","depart","depart",jsonObject) {
			@Override
			public void onGovSuccess(String response) {
				MyApplication.get().logger.i(response);
				DepartListResponse object = JsonUtils.getObject(
						response, DepartListResponse.class);
				// An empty or missing organ list returns early, leaving the previous list and
				// selection unchanged.
				if (object.getOrgan() == null
						|| object.getOrgan().size() == 0) {
					return;
				}
				departs.clear();
				departs.addAll(object.getOrgan());
				// Defaulting to the first entry means a submit without touching the spinner still
				// carries a department.
				departName = object.getOrgan().get(0).getNAME();
				departCode = object.getOrgan().get(0).getCODE();
				regionCode = object.getOrgan().get(0)
						.getREGION_CODE();
				departAdapter.update(object.getOrgan());
				MyApplication.get().logger.e("dept_code"+departCode);
				MyApplication.get().logger.e("region_id"+regionCode);
			}


			@Override
			public void onGovError(Call call, Exception e) {
				
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is matched on resultCode 100, not on request code 1010. The picked matter is
		// shown and kept in matterName, which is submitted as sxmc.
		if (resultCode == 100) {
			matterName = data.getStringExtra("result");
			matterView.setText(matterName);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// departCode is still null here if the department list has not loaded yet.
		case R.id.advisory_tv_matter:
			Intent intent = new Intent(context,
					SearchMattersActivity.class);
			intent.putExtra("dept_id", departCode);
			// The reply is recognised in onActivityResult by result code 100, not by this request
			// code.
			startActivityForResult(intent, 1010);
			break;
		case R.id.advisory_commit:
				// 提交
				submitAdvisory();
			break;
		default:
			break;
		}

	}

	private void submitAdvisory() {
		// A blank field is rejected, as the messages show. Checks run in
		// field order and stop at the first failure with one toast.
		if (StringUtils.isBlank(nameEdit.getText().toString())) {
			ToastUtils.showShortToast(context, "反映人姓名不能为空");
			return;
		}
		if (StringUtils.isBlank(phoneEdit.getText().toString())) {
			ToastUtils.showShortToast(context, "反映人手机号不能为空");
			return;
		}
		// The raw text must be exactly 11 characters: "13800000000" passes, while a 10-digit entry
		// or one with a trailing space is rejected.
		if (phoneEdit.getText().toString().length() != 11) {
			ToastUtils.showShortToast(context, "请输入正确手机号");
			return;
		}

		if (StringUtils.isBlank(titleEdit.getText().toString())) {
			ToastUtils.showShortToast(context, "标题不能为空");
			return;
		}

		if (StringUtils.isBlank(contentEdit.getText().toString())) {
			ToastUtils.showShortToast(context, "内容不能为空");
			return;
		}
		// The server time is fetched first; the access token is encrypted with it
		new GovCallback("https://zwfw.xa.gov.cn/c/api.inlcity/getDateTime","time"){
			@Override
			public void onGovSuccess(String response) {
				Map<String, Object> params = new HashMap<>();
				String encryptToken ="";
				try {
					// If encryption throws, encryptToken keeps its empty-string value and the
					// request is still sent with it.
					encryptToken = EncryptUtils.encryptToken(MyApplication.get().getAccessToken(),response);
				} catch (Exception e) {
					e.printStackTrace();
				}
			// The email, sxbm, sxid and busi_id fields are always sent as empty strings; only the
			// form text, the department selection and sxmc vary.
			params.put("validation", "1");
			params.put("access_token", encryptToken);
			params.put("username", nameEdit.getText().toString());
			params.put("phone", phoneEdit.getText().toString());
			params.put("email", "");
			params.put("title", titleEdit.getText().toString());
			params.put("content", contentEdit.getText().toString());
			params.put("region_id", regionCode);
			params.put("depart_name", departName);
			params.put("depart_id", departCode);
			params.put("sxmc", matterName);
			params.put("sxbm", "");
			params.put("sxid", "");
			params.put("busi_id", "");
			// Suggest mode sends type "10"; the default consult mode sends type "2".
			if(suggest){
				params.put("type", "10");
			}else{
				params.put("type", "2");
			}
			params.put("user_id", MyApplication.get().getCurrentUserId());
			params.put("ly", " govApp");
			JSONObject jsonObject = new JSONObject(params);
			MyApplication.get().logger.e(departName);
			// A copy is logged so that removing access_token does not touch params; jsonObject was
			// already built from the full map.
			Map<String, Object> loggedParams = new HashMap<>(params);
			loggedParams.remove("access_token");
			MyApplication.get().logger.e(loggedParams.toString());
			new GovCallback("https://zwfw.xa.gov.cn/c/api.inlcity/iCityAddGuestBook","banner","banner",jsonObject) {
				@Override
				public void onGovSuccess(String response) {
					MyApplication.get().logger.e(response);
					try {
						JSONObject result = new JSONObject(response);
						// Only state 1 counts as success. Any other value shows the failure toast.
						// A missing or non-integer state throws JSONException, which is caught and
						// printed, so no toast appears.
						if (result.getInt("state")==1) {
							ToastUtils.showShortToast(MyAdvisoryActivity.this.context, "提交成功");
							// Closing the screen only on success keeps the typed text available
							// for a retry after a failure.
							finish();
						}else{
							ToastUtils.showShortToast(MyAdvisoryActivity.this.context, "提交失败，请检查网络连接或者稍后重试");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onGovError(Call call, Exception e) {
					// A transport failure is only logged; no toast is shown and the form stays
					// open.
					MyApplication.get().logger.e(e.toString());
				}
				
			};
			}
			
			@Override
			public void onGovError(Call call, Exception e) {
				
			}
		};
			
		
		
	}

}
