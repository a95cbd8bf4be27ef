/*
 * Searches the portal's contents by keyword and lists the matching titles with their times. Either
 * the search button or the keyboard's search action calls search. search checks the keyword, hides
 * the keyboard, and asks ContentListCall for the first page of up to 20 results. A page refills
 * the shared rows and toggles between list and empty view, while a failure only shows a toast.
 */
package com.caldanor.xian.main.common;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;
import com.caldanor.xian.base.bean.NewsListBean;
import com.caldanor.xian.base.util.ToastUtils;
import com.caldanor.xian.main.government.ContentListCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索: finds the portal's contents (notices and news) whose title holds the typed words.
 */
public class SearchHomeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The adapter reads this same list, so results are cleared and refilled in place rather than
	 * the list being replaced.
	 */
	private final List<Map<String, String>> rows = new ArrayList<>();
	private EditText keywordEdit;
	private ListView listView;
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		((TextView) findViewById(R.id.title_name)).setText(R.string.search_title);
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.search_btn).setOnClickListener(this);
		keywordEdit = (EditText) findViewById(R.id.search_et);
		keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action is handled and consumed; other actions go on
				// to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
		listView = (ListView) findViewById(R.id.search_lv);
		adapter = new SimpleAdapter(this, rows, R.layout.item_home_text_row,
				new String[]{"title", "time"}, new int[]{R.id.row_title, R.id.row_time});
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back:
				finish();
				break;
			case R.id.search_btn:
				search();
				break;
		}
	}

	private void search() {
		String keyword = keywordEdit.getText().toString().trim();
		// The keyword is trimmed first, so input of only spaces counts as empty and sends no
		// request.
		if (keyword.length() == 0) {
			ToastUtils.showShortToast(this, getString(R.string.search_input_empty));
			return;
		}
		hideInputMethod();
		Map<String, String> params = new HashMap<>();
		params.put("keyword", keyword);
		// Only the first page of up to 20 results is asked for, in descending order. No further
		// pages are fetched.
		params.put("limit", "20");
		params.put("page", "1");
		params.put("orderby", "desc");
		new ContentListCall(params) {
			@Override
			public void onList(NewsListBean page) {
				// Each successful search replaces the previous results rather than adding to them.
				rows.clear();
				for (NewsListBean.NewsItem item : page.getData()) {
					Map<String, String> row = new HashMap<>();
					row.put("title", item.getNAME());
					row.put("time", item.getCTIME());
					rows.add(row);
				}
				adapter.notifyDataSetChanged();
				// Either the list or the empty view shows, never both. A search with no matches
				// hides the list.
				listView.setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);
				findViewById(R.id.search_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFail() {
				// The previous results stay on screen after a failure.
				ToastUtils.showShortToast(SearchHomeActivity.this, getString(R.string.common_error_neterror));
			}
		};
	}
}
