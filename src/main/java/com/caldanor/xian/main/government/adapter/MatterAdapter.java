/*
 * Shows matters in a RecyclerView, one item_matter row each with the matter's NAME. The adapter
 * keeps its own list: setData replaces it and addData appends to it. A tap hands the listener the
 * tapped view, the holder's position at tap time and the whole list, so the listener can look up
 * the matter itself.
 */
package com.caldanor.xian.main.government.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.main.government.model.MatterListResponse.MatterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The matters of a theme, one row each; a tapped row goes to the item click listener.
 */
public class MatterAdapter extends RecyclerView.Adapter<MatterAdapter.Holder> {

	public interface ItemClickListener {
		void onItemClick(View v, int pos, List<MatterItem> items);
	}

	private final Context context;
	/**
	 * Final and owned by the adapter, so setData and addData copy elements in, and later changes
	 * to a caller's list never show here.
	 */
	private final List<MatterItem> items = new ArrayList<>();
	private ItemClickListener itemClickListener;

	public MatterAdapter(Context context) {
		this.context = context;
	}

	public void setItemClickListener(ItemClickListener listener) {
		itemClickListener = listener;
	}

	/**
	 * Clears first, so an empty data list empties the view.
	 */
	public void setData(List<MatterItem> data) {
		items.clear();
		items.addAll(data);
		notifyDataSetChanged();
	}

	/**
	 * Appends after the existing rows, then redraws the whole list rather than only the new range.
	 */
	public void addData(List<MatterItem> data) {
		items.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(context).inflate(R.layout.item_matter, parent, false));
	}

	@Override
	public void onBindViewHolder(final Holder holder, int position) {
		holder.name.setText(items.get(position).getNAME());
		// A new listener is set on every bind, so a recycled row always reports its current
		// holder.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					// getAdapterPosition is read at tap time, so it follows later inserts. It is
					// -1 (NO_POSITION) when the holder has no position, and the listener receives
					// that value as it is.
					itemClickListener.onItemClick(v, holder.getAdapterPosition(), items);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	static class Holder extends RecyclerView.ViewHolder {
		final TextView name;

		Holder(View itemView) {
			super(itemView);
			name = (TextView) itemView.findViewById(R.id.tv_matter_name);
		}
	}
}
