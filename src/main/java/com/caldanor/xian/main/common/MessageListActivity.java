/*
 * Gathers the notices stored in four content-provider tables into one list, newest first, and
 * shows them. loadNotices queries each table for title, name and receive time and turns each row
 * into a map. It then sorts all rows together by time, and onCreate hands them to a SimpleAdapter.
 * With no rows at all, the list is hidden and an empty message shown instead.
 */
package com.caldanor.xian.main.common;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;
import com.caldanor.xian.base.data.IDataProvider;
import com.caldanor.xian.base.util.StringUtils;
import com.caldanor.xian.base.view.XListView.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息中心: the notices kept in IDataProvider's four tables, newest first.
 */
public class MessageListActivity extends BaseActivity {

	/**
	 * The four tables read, in this order. The final sort puts all their rows together, so the
	 * order here does not fix the order on screen.
	 */
	private static final Uri[] NOTICES = {IDataProvider.uriGovNotice, IDataProvider.uriSysNotice,
			IDataProvider.uriPersNotice, IDataProvider.uriOpsNotice};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_list);
		((TextView) findViewById(R.id.title_name)).setText(R.string.message_list_title);
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The result is set up front, so the caller sees RESULT_OK however the screen is closed.
		setResult(RESULT_OK);
		List<Map<String, String>> rows = loadNotices();
		XListView listView = (XListView) findViewById(R.id.home_list_lv);
		listView.setPullRefreshEnable(false);
		listView.setAdapter(new SimpleAdapter(this, rows, R.layout.item_home_text_row,
				new String[]{"title", "time"}, new int[]{R.id.row_title, R.id.row_time}));
		// Pull-to-refresh is off and nothing reloads, so this empty check is made once, on the
		// rows read at start.
		if (rows.isEmpty()) {
			listView.setVisibility(View.GONE);
			TextView empty = (TextView) findViewById(R.id.home_list_empty);
			empty.setText(R.string.message_list_empty);
			empty.setVisibility(View.VISIBLE);
		}
	}

	private List<Map<String, String>> loadNotices() {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Uri uri : NOTICES) {
			Cursor cursor = getContentResolver().query(uri, new String[]{"msgtitle", "NAME", "receivetime"}, null, null, null);
			// A table whose query returns no cursor is skipped, and the others are still read.
			if (cursor == null) {
				continue;
			}
			while (cursor.moveToNext()) {
				Map<String, String> row = new HashMap<>();
				String title = cursor.getString(0);
				// A blank title falls back to the NAME column.
				row.put("title", StringUtils.isBlank(title) ? cursor.getString(1) : title);
				// A missing time becomes an empty string, so the sort below never compares a null.
				// Such rows sort last.
				row.put("time", cursor.getString(2) == null ? "" : cursor.getString(2));
				rows.add(row);
			}
			cursor.close();
		}
		// Descending by comparing the time strings as text, e.g. "10:05" before "09:30". This
		// matches time order only when all times share one fixed-width format.
		Collections.sort(rows, new Comparator<Map<String, String>>() {
			@Override
			public int compare(Map<String, String> a, Map<String, String> b) {
				return b.get("time").compareTo(a.get("time"));
			}
		});
		return rows;
	}
}
