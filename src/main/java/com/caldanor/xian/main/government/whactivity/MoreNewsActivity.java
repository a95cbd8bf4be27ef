/*
 * Lists notice titles and times in an XListView backed by a SimpleAdapter over the rows list.
 * onCreate asks for page 1, onRefresh reloads page 1 and onLoadMore asks for the page after the
 * last one loaded. Each request goes through ContentListCall; its onList callback merges results
 * into rows and updates the paging state, while onFail only stops the refresh and shows a toast.
 */
package com.caldanor.xian.main.government.whactivity;

import android.os.Bundle;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;
import com.caldanor.xian.base.bean.NewsListBean;
import com.caldanor.xian.base.util.ToastUtils;
import com.caldanor.xian.base.view.XListView.XListView;
import com.caldanor.xian.main.government.ContentListCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通知公告: the portal's notices, newest first, a page at a time.
 */
public class MoreNewsActivity extends BaseActivity implements XListView.XListViewListener {

	private static final int PAGE_SIZE = 10;

	/**
	 * The SimpleAdapter reads this list directly, so it is changed in place and then announced
	 * with notifyDataSetChanged.
	 */
	private final List<Map<String, String>> rows = new ArrayList<>();
	private XListView listView;
	private SimpleAdapter adapter;
	/**
	 * Number of the last page that loaded; it changes only in onList.
	 */
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_list);
		((TextView) findViewById(R.id.title_name)).setText(R.string.more_news_title);
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (XListView) findViewById(R.id.home_list_lv);
		adapter = new SimpleAdapter(this, rows, R.layout.item_home_text_row,
				new String[]{"title", "time"}, new int[]{R.id.row_title, R.id.row_time});
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		loadPage(1);
	}

	private void loadPage(final int wanted) {
		Map<String, String> params = new HashMap<>();
		params.put("cname", "通知公告");
		params.put("limit", String.valueOf(PAGE_SIZE));
		params.put("page", String.valueOf(wanted));
		params.put("orderby", "desc");
		new ContentListCall(params) {
			@Override
			public void onList(NewsListBean result) {
				listView.stopRefresh();
				// A page 1 result replaces the rows, so a pull-to-refresh never duplicates them;
				// later pages append.
				if (wanted == 1) {
					rows.clear();
				}
				for (NewsListBean.NewsItem item : result.getData()) {
					Map<String, String> row = new HashMap<>();
					row.put("title", item.getNAME());
					row.put("time", item.getCTIME());
					rows.add(row);
				}
				// Updated only on success, so after a failed load more the next attempt asks for
				// the same page again.
				page = wanted;
				adapter.notifyDataSetChanged();
				// Example: a total of 23 with 20 rows shown keeps load more on; once the third
				// page brings the count to 23 it turns off.
				listView.setPullLoadEnable(rows.size() < result.getTotal());
				TextView empty = (TextView) findViewById(R.id.home_list_empty);
				empty.setText(R.string.more_news_empty);
				empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFail() {
				listView.stopRefresh();
				ToastUtils.showShortToast(MoreNewsActivity.this, getString(R.string.common_error_neterror));
			}
		};
	}

	@Override
	public void onRefresh() {
		loadPage(1);
	}

	@Override
	public void onLoadMore() {
		loadPage(page + 1);
	}
}
