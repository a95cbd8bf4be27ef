package com.caldanor.xian.main.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.main.user.bean.FeedbackPage;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's feedback messages, each with its time.
 */
public class FeedbackAdapter extends BaseAdapter {

	private final Context context;
	private List<FeedbackPage.FeedbackItem> items = new ArrayList<>();

	public FeedbackAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<FeedbackPage.FeedbackItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.user_feedback_item, parent, false);
		}
		FeedbackPage.FeedbackItem item = items.get(position);
		((TextView) convertView.findViewById(R.id.tv_feedback_msg)).setText(item.getMsg());
		((TextView) convertView.findViewById(R.id.tv_feedback_time)).setText(item.getCreateTime());
		return convertView;
	}
}
