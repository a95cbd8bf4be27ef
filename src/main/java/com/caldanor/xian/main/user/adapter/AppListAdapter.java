/*
 * Each category is a group headed by its name and holding exactly one child, a four-column grid of
 * that category's apps. Taps on apps reach the shared listener through the AppItemAdapter each
 * grid gets.
 */
package com.caldanor.xian.main.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.main.user.bean.AppCategory;

import java.util.List;

/**
 * The app categories, each a group whose one child is the grid of its apps.
 */
public class AppListAdapter extends BaseExpandableListAdapter {

	private final Context context;
	private final List<AppCategory> categories;
	private final AppItemAdapter.AppClickListener listener;

	public AppListAdapter(Context context, List<AppCategory> categories, AppItemAdapter.AppClickListener listener) {
		this.context = context;
		this.categories = categories;
		this.listener = listener;
	}

	@Override
	public int getGroupCount() {
		return categories.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// One child per group, the grid; getChild returns the whole app list to match.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return categories.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return categories.get(groupPosition).getApps();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.add_app_group, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_app_category)).setText(categories.get(groupPosition).getName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// A new grid and AppItemAdapter are built on every call, ignoring convertView, so the grid
		// is never reused.
		GridView grid = new GridView(context) {
			// Integer.MAX_VALUE >> 2 stays within the 30 bits a MeasureSpec keeps for the size,
			// its top two bits holding the mode; AT_MOST with it lets the grid measure every row
			// instead of one.
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// all rows at full height inside the list
				super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
			}
		};
		grid.setNumColumns(4);
		grid.setAdapter(new AppItemAdapter(context, categories.get(groupPosition).getApps(), listener));
		return grid;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable, so taps on a cell are left to the click listener each
		// AppItemAdapter cell sets.
		return false;
	}
}
