/*
 * Lists departments for picking, one consult_department_list_item row each showing the
 * department's NAME. The rows come from the list given to the constructor or to update, and update
 * redraws at once.
 */
package com.caldanor.xian.main.government.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.adapter.ItemListAdapter;
import com.caldanor.xian.main.government.model.DepartListResponse.DepartItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The departments of a spinner, by name.
 */
public class DepartAdapter extends ItemListAdapter<DepartItem> {

	public DepartAdapter(Context context, List<DepartItem> items) {
		super(context);
		// A null list is replaced by an empty one here, so a new adapter always holds a list.
		this.items = items == null ? new ArrayList<DepartItem>() : items;
	}

	/**
	 * Keeps the caller's own list object rather than a copy and redraws. Changes the caller later
	 * makes to that list show on the next redraw.
	 */
	public void update(List<DepartItem> items) {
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
