/*
 * Shows a fixed array of service names as RecyclerView cells, one item_use_ingure cell per entry,
 * with the count equal to the array length. A tap gives the listener the cell's position and the
 * name at it, so the caller can pick the service either by index or by text.
 */
package com.caldanor.xian.main.government.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldanor.xian.R;

/**
 * The 惠民政务 grid: one cell per service name; a tap tells the listener its position and name.
 */
public class UseIngureAdapter extends RecyclerView.Adapter<UseIngureAdapter.Holder> {

	/** Told the position and name of a tapped service. */
	public interface IngureClickListener {
		/**
		 * titles is the name of the tapped cell, equal to keys[pos].
		 */
		void onUserClickListener(int pos, String titles);
	}

	private final Context context;
	/**
	 * The array given at construction is kept, not copied; entries changed later show only once
	 * the adapter is notified.
	 */
	private final String[] keys;
	private IngureClickListener ingureListener;

	public UseIngureAdapter(Context context, String[] keys) {
		this.context = context;
		this.keys = keys;
	}

	public void setIngureListener(IngureClickListener ingureListener) {
		this.ingureListener = ingureListener;
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(context).inflate(R.layout.item_use_ingure, parent, false));
	}

	@Override
	public void onBindViewHolder(Holder holder, final int position) {
		holder.title.setText(keys[position]);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ingureListener != null) {
					// The position captured at bind is used; the array cannot grow or shrink, so
					// it stays valid for the cell.
					ingureListener.onUserClickListener(position, keys[position]);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return keys.length;
	}

	static class Holder extends RecyclerView.ViewHolder {
		final TextView title;

		Holder(View itemView) {
			super(itemView);
			title = (TextView) itemView.findViewById(R.id.use_ingure_title);
		}
	}
}
