package com.caldanor.xian.main.government.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.main.government.bean.GovItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of government items: name and address.
 */
public class GovAdapter extends BaseAdapter {
	private Context context;
	private List<GovItem> items = new ArrayList<GovItem>();

	public GovAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<GovItem> items) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_gov, parent, false);
		}
		GovItem item = items.get(position);
		((TextView) convertView.findViewById(R.id.tv_gov_name)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.tv_gov_address)).setText(item.getAddress());
		return convertView;
	}
}
