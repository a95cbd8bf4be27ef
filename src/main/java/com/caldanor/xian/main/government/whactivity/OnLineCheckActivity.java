/*
 * Collects applicant details before opening OnlineUploadActivity. The radio group picks one of
 * three forms and sets infoType; onClick copies the item extras, checks that every field of the
 * chosen form is filled, adds form-specific extras and starts the next screen. The person form
 * opens prefilled from the profile in MyApplication.
 */
package com.caldanor.xian.main.government.whactivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.base.util.ToastUtils;

/**
 * 在线申办: the applicant of the item, a person, a project or a company, handed on with the item
 * to OnlineUploadActivity (infosele 1, 2 or 3).
 */
public class OnLineCheckActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * FORMS is indexed by infoType - 1, so its order must stay person, project, company.
	 */
	private static final int[] FORMS = {R.id.ll_check_person, R.id.ll_check_project, R.id.ll_check_company};
	private static final int[] PERSON = {R.id.et_check_name, R.id.et_check_card, R.id.et_check_phone};
	private static final int[] PROJECT = {R.id.et_check_project_name, R.id.et_check_project_num,
			R.id.et_check_project_audit, R.id.et_check_depar_org, R.id.et_check_phone3, R.id.et_check_project_content};
	private static final int[] COMPANY = {R.id.et_check_enter_name, R.id.et_check_number2, R.id.et_check_enter_add,
			R.id.et_check_user_name2, R.id.et_check_phone2};
	/**
	 * Each key array lines up index by index with its id array, since put pairs ids[i] with
	 * keys[i]; both must keep the same length and order.
	 */
	private static final String[] PERSON_KEYS = {"name", "card_id", "phone"};
	private static final String[] PROJECT_KEYS = {"project_name_edt", "project_num_edt", "project_audit_edt",
			"depar_org_edt", "phone_num3", "project_content_edt"};
	private static final String[] COMPANY_KEYS = {"enter_name", "number2", "enter_add", "user_name2", "phone_num2"};

	/**
	 * Starts at 1, the person form, until the radio group reports a change.
	 */
	private int infoType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_check);
		((TextView) findViewById(R.id.title_new)).setText(getIntent().getStringExtra("item_name"));
		findViewById(R.id.back_iv).setOnClickListener(this);
		findViewById(R.id.bt_check_next).setOnClickListener(this);
		MyApplication app = MyApplication.get();
		((EditText) findViewById(R.id.et_check_name)).setText(app.getRealName());
		((EditText) findViewById(R.id.et_check_card)).setText(app.getUserCard());
		((EditText) findViewById(R.id.et_check_phone)).setText(app.getLoginPhone());
		((RadioGroup) findViewById(R.id.rg_check_type)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any id other than the project or company button falls back to 1. Example:
				// checking the company button gives 3, so only FORMS[2] stays visible.
				infoType = checkedId == R.id.rb_check_project ? 2 : checkedId == R.id.rb_check_company ? 3 : 1;
				for (int i = 0; i < FORMS.length; i++) {
					findViewById(FORMS[i]).setVisibility(i == infoType - 1 ? View.VISIBLE : View.GONE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_iv) {
			finish();
			return;
		}
		Intent intent = new Intent(this, OnlineUploadActivity.class);
		// The four item extras pass through unchanged; one that is missing is handed on as null.
		for (String key : new String[]{"item_id", "item_code", "item_name", "orgphone"}) {
			intent.putExtra(key, getIntent().getStringExtra(key));
		}
		intent.putExtra("infosele", infoType);
		intent.putExtra("ifbtnyes", true);
		boolean filled = infoType == 1 ? put(intent, PERSON, PERSON_KEYS)
				: infoType == 2 ? put(intent, PROJECT, PROJECT_KEYS) : put(intent, COMPANY, COMPANY_KEYS);
		// The intent may already hold some field extras here, but it is dropped without being
		// started.
		if (!filled) {
			ToastUtils.showShortToast(this, getString(R.string.check_fill_all));
			return;
		}
		// The person form also passes the profile's name and card as bottom extras, taken from
		// MyApplication rather than from the edited fields; the project form adds nothing more.
		if (infoType == 1) {
			intent.putExtra("bottom_name", MyApplication.get().getRealName());
			intent.putExtra("bottom_card", MyApplication.get().getUserCard());
		} else if (infoType == 3) {
			intent.putExtra("enter_state", ((Spinner) findViewById(R.id.sp_check_enter_state)).getSelectedItem().toString());
			intent.putExtra("spinner_type", ((Spinner) findViewById(R.id.sp_check_enter_type)).getSelectedItem().toString());
		}
		startActivity(intent);
	}

	/** Puts the fields' texts under the keys; false when one is empty. */
	private boolean put(Intent intent, int[] ids, String[] keys) {
		// Stops at the first field whose trimmed text is empty; a field of spaces only counts as
		// empty.
		for (int i = 0; i < ids.length; i++) {
			String text = ((EditText) findViewById(ids[i])).getText().toString().trim();
			if (TextUtils.isEmpty(text)) {
				return false;
			}
			intent.putExtra(keys[i], text);
		}
		return true;
	}
}
