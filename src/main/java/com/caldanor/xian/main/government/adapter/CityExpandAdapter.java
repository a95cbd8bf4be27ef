/*
 * Backs an expandable city picker. setData supplies the group titles and the city groups, and
 * setCurCityName names the city to mark. Each group header is selected when its text equals that
 * name. Every group has the same children, one per CityGroup, each drawn as a title over rows of
 * up to four city cells. A tap on a cell goes to the listener with that city.
 */
package com.caldanor.xian.main.government.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.main.government.adapter.listener.CityClickListener;
import com.caldanor.xian.main.government.bean.CityListResponse.CityGroup;
import com.caldanor.xian.main.government.bean.CityListResponse.CityGroup.CityItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The city picker: each group's header stands for the whole city; its children are the groups of
 * open cities, each a title over rows of city cells. The current city's cell is marked.
 */
public class CityExpandAdapter extends BaseExpandableListAdapter {

	/**
	 * Also the weight sum of each row, so four cells fill a row. A short last row keeps the same
	 * cell width and leaves the rest empty.
	 */
	private static final int CELLS_PER_ROW = 4;

	private final Context context;
	private final CityClickListener listener;
	private List<String> titles = new ArrayList<>();
	private List<CityGroup> contents = new ArrayList<>();
	/**
	 * Empty until setCurCityName is called, so a city is marked only once a name has been set.
	 * Changing it does not redraw; the marks update when views are next built.
	 */
	private String curCityName = "";

	public CityExpandAdapter(Context context, CityClickListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Both lists are taken as given and used by position. One notify redraws headers and children.
	 */
	public void setData(ArrayList<String> titles, ArrayList<CityGroup> contents) {
		this.titles = titles;
		this.contents = contents;
		notifyDataSetChanged();
	}

	public void setCurCityName(String curCityName) {
		this.curCityName = curCityName;
	}

	@Override
	public int getGroupCount() {
		return titles.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Ignores the group: every group has contents.size() children, and getChild likewise
		// indexes only by childPosition.
		return contents.size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return titles.get(groupPosition);
	}

	@Override
	public CityGroup getChild(int groupPosition, int childPosition) {
		return contents.get(childPosition);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_city_header, parent, false);
		}
		TextView whole = (TextView) convertView.findViewById(R.id.city_header_tv);
		// The header's text is whatever its layout holds, since no title is set here. It is
		// selected only when that text equals curCityName.
		whole.setSelected(whole.getText().toString().equals(curCityName));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Inflated anew on every call, because the cells are appended to this view. A reused view
		// would gain a second set of cells.
		View view = LayoutInflater.from(context).inflate(R.layout.item_city_group, parent, false);
		CityGroup group = contents.get(childPosition);
		((TextView) view.findViewById(R.id.city_group_title)).setText(group.getTitle());
		LinearLayout cells = (LinearLayout) view.findViewById(R.id.city_group_cells);
		LinearLayout row = null;
		for (int i = 0; i < group.getList().size(); i++) {
			// Starts a new row at every fourth cell, e.g. 10 cities give rows starting at cells 0,
			// 4 and 8, holding 4, 4 and 2. Cell 0 always opens a row, so row is set before first
			// use.
			if (i % CELLS_PER_ROW == 0) {
				row = new LinearLayout(context);
				row.setWeightSum(CELLS_PER_ROW);
				cells.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			final CityItem item = group.getList().get(i);
			TextView cell = (TextView) LayoutInflater.from(context).inflate(R.layout.item_city_cell, row, false);
			cell.setText(item.getTitle());
			// Marks the cell whose title matches curCityName exactly.
			cell.setSelected(item.getTitle().equals(curCityName));
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onCityClick(item);
				}
			});
			row.addView(cell);
		}
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children aren't selectable as list items; choices go through each cell's own click
		// listener.
		return false;
	}
}
