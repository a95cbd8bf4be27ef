/*
 * Fills a recycled item_my_consult row with the title, department name and creation time of the
 * consult at that position. The content line is filled on every row, and the flag fixed at
 * construction decides whether it shows, so one class serves both a brief list and a full one.
 */
package com.caldanor.xian.main.government.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.adapter.ItemListAdapter;
import com.caldanor.xian.main.government.bean.ConsultListBean.ConsultItem;

import java.util.List;

/**
 * Rows of consults: title, department and time; the question itself only when showContent.
 */
public class ConsultAdapter extends ItemListAdapter<ConsultItem> {
	/**
	 * Set only in the constructor and never changed, so showing or hiding content for a list needs
	 * a new adapter.
	 */
	private boolean showContent;

	public ConsultAdapter(Context context, boolean showContent) {
		super(context);
		this.showContent = showContent;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when there is none to reuse; a reused row keeps another consult's
		// text until the setText calls below overwrite it.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_consult, parent, false);
		}
		ConsultItem item = items.get(position);
		((TextView) convertView.findViewById(R.id.tv_consult_title)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.tv_consult_dept)).setText(item.getDeptName());
		((TextView) convertView.findViewById(R.id.tv_consult_time)).setText(item.getCreateTime());
		TextView content = (TextView) convertView.findViewById(R.id.tv_consult_content);
		content.setText(item.getContent());
		// GONE frees the space of the content line as well as hiding it.
		content.setVisibility(showContent ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
