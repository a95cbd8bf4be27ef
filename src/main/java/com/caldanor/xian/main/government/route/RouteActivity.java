/*
 * Screen that fills the common title bar with a fixed title and a back arrow that finishes it,
 * then writes the destination coordinates into a text view through a formatted string resource.
 */
package com.caldanor.xian.main.government.route;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;

/**
 * The way to a place: shows the destination given as the double extras lat and lng.
 */
public class RouteActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route);
		((TextView) findViewById(R.id.tv_common_title)).setText(R.string.title_route);
		findViewById(R.id.iv_common_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A missing extra falls back to 0, so an intent without coordinates shows 0 for that value
		// instead of failing.
		double lat = getIntent().getDoubleExtra("lat", 0);
		double lng = getIntent().getDoubleExtra("lng", 0);
		((TextView) findViewById(R.id.route_destination)).setText(getString(R.string.route_destination, lat, lng));
	}
}
