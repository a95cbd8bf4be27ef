/*
 * Collects a text evaluation and a 1–5 star rating for one item and posts them to the server. The
 * rating starts at 5 and changes through checkedListener. The finish button submits only when the
 * text is not blank, and the screen closes once the server reports success.
 */
package com.caldanor.xian.main.government.whactivity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.base.cache.JsonUtils;
import com.caldanor.xian.base.common.GlobalData;
import com.caldanor.xian.base.net.IcityCallback;
import com.caldanor.xian.base.util.StringUtils;
import com.caldanor.xian.base.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class WriteEvaluateActivity extends BaseActivity implements View.OnClickListener{
	private ImageView backButton;
	private TextView finishButton;
	private TextView titleView;
	private RadioGroup ratingGroup;
	private RadioButton verygoodRadio;
	private RadioButton goodRadio;
	private RadioButton basegoodRadio;
	private RadioButton badRadio;
	private RadioButton verybadRadio;
	private EditText contentEdit;
	/**
	 * Kept in the range 1–5 by checkedListener. The default of 5 matches the top option, which is
	 * checked on start.
	 */
	private int starLevel=5;
	private String itemId;
	private String itemName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_evaluate);
		initViews();
		// Read after initViews but used only at submit time, so the order does not matter.
		itemId=getIntent().getStringExtra("item_id");
		itemName=getIntent().getStringExtra("item_name");
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_write_title);
		titleView.setText(GlobalData.pageTitle);
		finishButton = (TextView) findViewById(R.id.tv_write_evaluate_finish);
		finishButton.setOnClickListener(this);
		backButton = (ImageView) findViewById(R.id.iv_write_back);
		backButton.setOnClickListener(this);
		verygoodRadio = (RadioButton) findViewById(R.id.rb_verygood);
		goodRadio = (RadioButton) findViewById(R.id.rb_good);
		basegoodRadio = (RadioButton) findViewById(R.id.rb_basegood);
		badRadio = (RadioButton) findViewById(R.id.rb_bad);
		verybadRadio = (RadioButton) findViewById(R.id.verybad);
		// Runs before checkedListener is attached, so starLevel keeps its default of 5, which
		// matches this option.
		verygoodRadio.performClick();
		contentEdit = (EditText) findViewById(R.id.et_write_evaluate_content);
		ratingGroup = (RadioGroup) findViewById(R.id.radioGroup);
		ratingGroup.setOnCheckedChangeListener(checkedListener);
		
	}

	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_write_back:
			finish();
			break;
		case R.id.tv_write_evaluate_finish:
			if(!StringUtils.isBlank(contentEdit.getText().toString())){
				submitEvaluation();
			}else{
				ToastUtils.showShortToast(this, "评价内容不能为空!");
			}
			
			break;

		default:
			break;
		}
	}

	private void submitEvaluation() {
		// evaluate_type, region_id and dept_name are fixed values. The rest come from the extras,
		// the input text and the rating.
		Map<String, String> map = new HashMap<>();
		map.put("access_token", MyApplication.get().getAccessToken());
		map.put("item_id", itemId);
		map.put("evaluate_type", "3");
		map.put("evaluate_content", contentEdit.getText().toString());
		map.put("star_level", starLevel+"");
		map.put("region_id", "230833000000");
		map.put("dept_name", "");
		map.put("item_name", itemName);
		new IcityCallback(true,this, "http://portal.example/c/api.icity/insertGuideEvaluation",
				map) {
            @Override
            public void onIcityError(Call call, Exception e) {
                ToastUtils.showShortToast(WriteEvaluateActivity.this, "服务器异常,提交评论失败！");
            }

            @Override
			public void onIcityResponse(int code, String response) {
				try {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> dataMap = JsonUtils.getObject(response, HashMap.class);
					// The value is turned into text with +"", so a response with total 1 gives
					// "1": a success toast, then the screen closes. Any other value shows the
					// server's "message", or "null" if that key is absent.
					String total = dataMap.get("total")+"";
					if("1".equals(total)){
						ToastUtils.showShortToast(WriteEvaluateActivity.this, "评价成功");
						WriteEvaluateActivity.this.finish();
					}else{
						ToastUtils.showShortToast(WriteEvaluateActivity.this, dataMap.get("message")+"");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * 评分选项监听
	 */
	RadioGroup.OnCheckedChangeListener checkedListener=new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Maps the checked option to a rating from 5 down to 1, for example rb_good to 4.
			// Unknown ids leave the rating unchanged.
			switch (checkedId) {
			case R.id.rb_verygood:
				starLevel=5;
				break;
			case R.id.rb_good:
				starLevel=4;
				break;
			case R.id.rb_basegood:
				starLevel=3;
				break;
			case R.id.rb_bad:
				starLevel=2;
				break;
			case R.id.verybad:
				starLevel=1;
				break;

			default:
				break;
			}
		}
	};
}
