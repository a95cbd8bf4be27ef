/*
 * Stand-in for the MZBannerView library (com.zhouwei.mzbanner): makes and fills one page's view.
 */
package com.zhouwei.mzbanner.holder;

import android.content.Context;
import android.view.View;

public interface MZViewHolder<T> {
	View createView(Context context);

	void onBind(Context context, int position, T data);
}
