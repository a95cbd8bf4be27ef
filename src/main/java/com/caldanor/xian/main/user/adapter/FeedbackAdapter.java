/*
 * Binds each feedback entry to a user_feedback_item row, showing its message and creation time.
 * The item list and context come from ItemListAdapter. A recycled row is reused as it is, and only
 * a missing one is inflated, so both text fields are set again on every call.
 */
package com.caldanor.xian.main.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.adapter.ItemListAdapter;
import com.caldanor.xian.main.user.bean.FeedbackPage;

import java.util.List;

/**
 * The user's feedback messages, each with its time.
 */
public class FeedbackAdapter extends ItemListAdapter<FeedbackPage.FeedbackItem> {

	public FeedbackAdapter(Context context) {
		super(context);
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
