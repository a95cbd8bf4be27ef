package com.caldanor.xian.main.government.adapter;

import android.content.Context;
import android.view.View;

import com.caldanor.xian.R;
import com.caldanor.xian.main.government.model.HomeModuleItem;

/**
 * The rows of a home page "single" module: one line of name each; a tap opens the item.
 */
public class SingleListAdapter extends ModuleListAdapter {

	public SingleListAdapter(Context context) {
		super(context);
	}

	@Override
	protected int rowLayout() {
		return R.layout.item_home_module_single;
	}

	@Override
	protected void bind(View row, HomeModuleItem item) {
	}
}
