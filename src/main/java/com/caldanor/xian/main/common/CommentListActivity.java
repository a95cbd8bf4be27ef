/*
 * Shows the comments of one item and lets a logged-in user reply to any of them. onCreate reads
 * the item's id and type, binds the list to an adapter over the shared comments array, and calls
 * loadComments, which fetches the array and swaps it in. A reply opens CommentActivity for a
 * result, and a returned result of 108 fetches the list again. How the screen is left decides the
 * result its caller sees.
 */
package com.caldanor.xian.main.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;
import com.caldanor.xian.base.net.IcityCallback;
import com.caldanor.xian.base.util.LoginUtils;

import okhttp3.Call;

/**
 * The comments of an item (extras id and type). Tapping a comment replies to it in CommentActivity.
 * Back gives result 105 (the caller reloads its comment count), 关闭 gives 104 (the caller closes
 * too).
 */
public class CommentListActivity extends BaseActivity {

	private String id, type;
	/**
	 * Starts empty, so the empty view shows until a reply arrives. loadComments replaces the whole
	 * array, and the adapter reads this field on every call, so it picks up the new array after
	 * notifyDataSetChanged.
	 */
	private JSONArray comments = new JSONArray();
	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.getJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.comment_list_item, parent, false);
			}
			// Rows show the userName, createTime and comment fields as strings, each read straight
			// from that position's JSON object.
			JSONObject comment = comments.getJSONObject(position);
			((TextView) view.findViewById(R.id.comment_item_name)).setText(comment.getString("userName"));
			((TextView) view.findViewById(R.id.comment_item_time)).setText(comment.getString("createTime"));
			((TextView) view.findViewById(R.id.comment_item_content)).setText(comment.getString("comment"));
			return view;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_list);
		id = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
		setTitleName(getString(R.string.title_comment_list));
		findViewById(R.id.iv_common_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.comment_header_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes here instead of going through onBackPressed, so the caller gets 104 and
				// not 105.
				setResult(104);
				finish();
			}
		});
		ListView list = (ListView) findViewById(R.id.comment_list_lv);
		list.setEmptyView(findViewById(R.id.comment_list_empty));
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
				// A reply needs a login. Without one the user is sent to log in, with this class's
				// name passed along, and no reply screen opens.
				if (!LoginUtils.isLogin(CommentListActivity.this)) {
					LoginUtils.jumptoLoginFromDetail(CommentListActivity.this, CommentListActivity.class.getName());
					return;
				}
				JSONObject comment = comments.getJSONObject(position);
				Intent intent = new Intent(CommentListActivity.this, CommentActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("type", type);
				// Marks this as a reply to a comment and passes that comment's id and writer along
				// with the item's id and type.
				intent.putExtra("commentType", "replyComment");
				intent.putExtra("commentId", comment.getString("id"));
				intent.putExtra("userName", comment.getString("userName"));
				startActivityForResult(intent, 108);
			}
		});
		loadComments();
	}

	private void loadComments() {
		// The request path is type/id/comments under the portal. Only a reply with code 90502 is
		// used: its items array replaces the list. An error changes nothing.
		new IcityCallback(false, this, "http://portal.example/" + type + "/" + id + "/comments", null) {
			@Override
			public void onIcityResponse(int code, String response) {
				if (code == 90502) {
					comments = JSON.parseObject(response).getJSONArray("items");
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onIcityError(Call call, Exception e) {
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This checks the result code, not the request code, so the list reloads only when
		// CommentActivity returns 108.
		if (resultCode == 108) {
			loadComments();
		}
	}

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity, so the caller
		// receives 105. The title's back arrow also comes through here.
		setResult(105);
		super.onBackPressed();
	}
}
