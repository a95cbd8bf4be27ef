package com.caldanor.xian.main.government.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.main.government.model.HomeModuleItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a home page "single" module: one line of name each; a tap opens the item.
 */
public class SingleListAdapter extends BaseAdapter {

	private final Context context;
	private List<HomeModuleItem> items = new ArrayList<>();

	public SingleListAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<HomeModuleItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public HomeModuleItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_home_module_single, parent, false);
		}
		final HomeModuleItem item = items.get(position);
		((TextView) convertView.findViewById(R.id.tv1)).setText(item.getName());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApplication.get().clickEvent(item, context, "");
			}
		});
		return convertView;
	}
}
