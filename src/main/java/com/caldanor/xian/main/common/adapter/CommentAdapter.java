package com.caldanor.xian.main.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.adapter.ItemListAdapter;
import com.caldanor.xian.main.common.bean.CommentListResponse.CommentItem;

import java.util.List;

/**
 * Rows of comments: the text and its time, under the writer's nickname; the user's own comments
 * (mine) tell the news item they were written on instead.
 */
public class CommentAdapter extends ItemListAdapter<CommentItem> {
	private boolean mine;

	public CommentAdapter(Context context, boolean mine) {
		super(context);
		this.mine = mine;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_comment, parent, false);
		}
		CommentItem item = items.get(position);
		((TextView) convertView.findViewById(R.id.tv_comment_source)).setText(mine
				? context.getString(R.string.comment_on_news, item.getTitle()) : item.getNickName());
		((TextView) convertView.findViewById(R.id.tv_comment_content)).setText(item.getContent());
		((TextView) convertView.findViewById(R.id.tv_comment_time)).setText(item.getCreateTime());
		return convertView;
	}
}
