/*
 * Lists a department's matters by NAME, reusing the consult_department_list_item row that
 * DepartAdapter uses. The rows come from the constructor's list or from update, which redraws.
 */
package com.caldanor.xian.main.government.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.adapter.ItemListAdapter;
import com.caldanor.xian.main.government.model.MatterListResponse2.MatterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The matters of a department, by name.
 */
public class MatterAdapter2 extends ItemListAdapter<MatterItem> {

	public MatterAdapter2(Context context, List<MatterItem> items) {
		super(context);
		// A null list becomes an empty one, so a new adapter always holds a list.
		this.items = items == null ? new ArrayList<MatterItem>() : items;
	}

	/**
	 * Keeps the caller's list object, not a copy, and redraws at once.
	 */
	public void update(List<MatterItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.consult_department_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_department_list)).setText(items.get(position).getNAME());
		return convertView;
	}
}
