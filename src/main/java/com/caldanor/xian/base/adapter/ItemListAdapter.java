package com.caldanor.xian.base.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a list over a list of items: what the app's plain list adapters share. Each
 * subclass draws its rows in getView.
 */
public abstract class ItemListAdapter<T> extends BaseAdapter {

	protected final Context context;
	protected List<T> items = new ArrayList<>();

	protected ItemListAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<T> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
