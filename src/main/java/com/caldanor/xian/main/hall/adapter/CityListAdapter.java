/*
 * Backs a list view of hall entries shown by name, with one chosen row highlighted. The
 * constructor takes the caller's list, or an empty one on null. update replaces that list's
 * contents in place with new data and a selected index, then asks the view to redraw. getView
 * reuses row views through a holder kept in each view's tag, and gives the row at selectedPosition
 * a different colour from the rest.
 */
package com.caldanor.xian.main.hall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.main.hall.bean.HallListResponse;

import java.util.ArrayList;
import java.util.List;

public class CityListAdapter extends BaseAdapter {
    /**
     * 界面城市列表
     **/
    private List<HallListResponse.HallItem> items;
    /**
     * 上下文对象
     **/
    private Context context;
    /**
     * 布局填充工具
     **/
    private LayoutInflater inflater;
    /**
     * 选中项的位置
     **/
    private int selectedPosition = 0;

    public CityListAdapter(Context context, List<HallListResponse.HallItem> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        if (items == null) {
            this.items = new ArrayList<HallListResponse.HallItem>();
        } else {
            // A non-null list is kept by reference, so update later clears and refills the
            // caller's own list object.
            this.items = items;
        }
    }

    public void update(List<HallListResponse.HallItem> data, int selected) {
        // A null list is ignored entirely: the current rows and the selected position stay as they
        // were.
        if (data != null) {
            items.clear();
            items.addAll(data);
            this.selectedPosition = selected;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public HallListResponse.HallItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.hall_hall_item_new, parent, false);
            holder = new CityViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CityViewHolder) convertView.getTag();
        }

        holder.cityName.setText(items.get(position).getNAME());
        // The default colour is set on every bind because a recycled view may still carry the
        // highlight from the row it showed before.
        holder.cityName.setTextColor(context.getResources().getColor(R.color.hall_item_title));
        if (position == selectedPosition) {
            holder.cityName.setTextColor(context.getResources().getColor(R.color.tab_blue));
        }
        return convertView;
    }

    private static class CityViewHolder {
        TextView cityName;

        public CityViewHolder(View view) {
            cityName = (TextView) view.findViewById(R.id.expand_city_parent_new);
        }
    }

}
