/*
 * Grid adapter over a list of AppCategory.App objects that it reads and changes in place. getView
 * shows each app's name, its icon through Picasso or a default image, and a tick when the app is
 * added; a tap flips that flag, redraws, and passes the app's id to the listener.
 */
package com.caldanor.xian.main.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.main.user.bean.AppCategory;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The apps of one category; tapping an app marks or unmarks it and tells the listener its id.
 */
public class AppItemAdapter extends BaseAdapter {

	public interface AppClickListener {
		void onClick(String id);
	}

	private final Context context;
	private final List<AppCategory.App> apps;
	private final AppClickListener listener;

	public AppItemAdapter(Context context, List<AppCategory.App> apps, AppClickListener listener) {
		this.context = context;
		this.apps = apps;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return apps == null ? 0 : apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.add_app_item, parent, false);
		}
		final AppCategory.App app = apps.get(position);
		((TextView) convertView.findViewById(R.id.tv_app_name)).setText(app.getName());
		ImageView icon = (ImageView) convertView.findViewById(R.id.iv_app_icon);
		// An empty or null icon address uses the default image directly, skipping Picasso; a
		// failed load also falls back to it.
		if (TextUtils.isEmpty(app.getIcon())) {
			icon.setImageResource(R.drawable.app_default);
		} else {
			Picasso.with(context).load(app.getIcon()).placeholder(R.drawable.app_default)
					.error(R.drawable.app_default).into(icon);
		}
		// INVISIBLE rather than GONE keeps the tick's space, so cells stay the same size whether
		// marked or not.
		convertView.findViewById(R.id.iv_app_check).setVisibility(app.isAdded() ? View.VISIBLE : View.INVISIBLE);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag lives on the shared App object, so the caller's list sees the change;
				// the redraw runs before the listener hears the id.
				app.setAdded(!app.isAdded());
				notifyDataSetChanged();
				listener.onClick(app.getId());
			}
		});
		return convertView;
	}
}
