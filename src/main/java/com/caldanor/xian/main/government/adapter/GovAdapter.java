/*
 * Shows the user's government halls in recycled item_my_gov rows, each with the hall's name and
 * address. The GovItem is taken from the base adapter's items list by position.
 */
package com.caldanor.xian.main.government.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.adapter.ItemListAdapter;
import com.caldanor.xian.main.government.bean.GovItem;

import java.util.List;

/**
 * Rows of government items: name and address.
 */
public class GovAdapter extends ItemListAdapter<GovItem> {

	public GovAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_gov, parent, false);
		}
		// Both text views are set on every call, so a recycled row never keeps another hall's name
		// or address.
		GovItem item = items.get(position);
		((TextView) convertView.findViewById(R.id.tv_gov_name)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.tv_gov_address)).setText(item.getAddress());
		return convertView;
	}
}
