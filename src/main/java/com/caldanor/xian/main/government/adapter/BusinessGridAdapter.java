/*
 * Renders each BusinessItem of the inherited list as a grid cell, with its icon resource over its
 * title.
 */
package com.caldanor.xian.main.government.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.adapter.ItemListAdapter;
import com.caldanor.xian.main.government.model.BusinessItem;

import java.util.List;

/**
 * The cells of a function grid: an icon over a title.
 */
public class BusinessGridAdapter extends ItemListAdapter<BusinessItem> {

	public BusinessGridAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as is, and both its icon and title are set again below, so no
		// stale values remain.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_business_grid, parent, false);
		}
		BusinessItem item = items.get(position);
		((ImageView) convertView.findViewById(R.id.business_grid_icon)).setImageResource(item.getIconResource());
		((TextView) convertView.findViewById(R.id.business_grid_title)).setText(item.getTitle());
		return convertView;
	}
}
