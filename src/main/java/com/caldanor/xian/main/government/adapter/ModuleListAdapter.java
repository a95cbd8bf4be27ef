/*
 * Binds home-page module items to rows. getView inflates rowLayout, sets the name, then calls bind
 * for the rest, so a subclass changes a row by overriding those two hooks, as SingleListAdapter
 * does. Every row's tap passes its item and the context to MyApplication.clickEvent.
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
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.main.government.model.HomeModuleItem;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The rows of a home page "list" module: picture, name and comment; a tap opens the item.
 */
public class ModuleListAdapter extends ItemListAdapter<HomeModuleItem> {

	public ModuleListAdapter(Context context) {
		super(context);
	}

	@Override
	public void setData(List<HomeModuleItem> items) {
		// Stores the given list as it is and redraws.
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// rowLayout is read only when a row is first inflated, and reused rows keep that
			// layout. An override must therefore give the same layout on every call.
			convertView = LayoutInflater.from(context).inflate(rowLayout(), parent, false);
		}
		final HomeModuleItem item = items.get(position);
		((TextView) convertView.findViewById(R.id.tv1)).setText(item.getName());
		bind(convertView, item);
		// The listener is replaced on every bind, so a recycled row opens its current item.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApplication.get().clickEvent(item, context, "");
			}
		});
		return convertView;
	}

	protected int rowLayout() {
		return R.layout.item_home_module_list;
	}

	/** Shows what a row has beside the item's name: its comment and picture. */
	protected void bind(View row, HomeModuleItem item) {
		((TextView) row.findViewById(R.id.tv2)).setText(item.getComment());
		// The url is a fixed prefix followed by the item's imageUrl, so imageUrl must be a path
		// under that host. avatar_default shows while loading and when the load fails.
		Picasso.with(context).load("http://services.example" + item.getImageUrl())
				.placeholder(R.drawable.avatar_default).error(R.drawable.avatar_default)
				.into((ImageView) row.findViewById(R.id.iv));
	}
}
