/*
 * Drives the hall list adapter inside a started RouteActivity. With no data the adapter holds one
 * placeholder row. After the seeded halls are set, it binds a row whose clicks open the detail
 * screen, start a route, and dial through a confirmation dialog. The location is fixed first, and
 * both the distance text and the route's lat extra are checked against it.
 */
package com.caldanor.xian.main.hall.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.ServerTest;
import com.caldanor.xian.base.cache.JsonUtils;
import com.caldanor.xian.main.government.route.RouteActivity;
import com.caldanor.xian.main.hall.activity.ViewDetailActivity;
import com.caldanor.xian.main.hall.bean.HallListResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class HallListAdapterTest extends ServerTest {

	@Test
	public void showsHallsAndOpensDetailRouteAndDialer() throws Exception {
		locateAt(34.3416, 108.9398);
		RouteActivity host = Robolectric.buildActivity(RouteActivity.class).setup().get();
		FrameLayout parent = new FrameLayout(host);
		HallListAdapter adapter = new HallListAdapter(host);
		// Before setData the adapter still reports one item, the empty-placeholder row, so view
		// type 0 builds the no-data layout.
		RecyclerView.ViewHolder empty = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
		assertEquals(1, adapter.getItemCount());
		assertEquals("暂无数据", text(empty, R.id.home_msg_noData));

		List<HallListResponse.HallItem> halls = JsonUtils.getArray(server.seed.getString("halls"), HallListResponse.HallItem.class);
		adapter.setData(halls);
		assertEquals(21, adapter.getItemCount());
		RecyclerView.ViewHolder row = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
		adapter.onBindViewHolder(row, 0);
		assertEquals("西安市政务服务中心", text(row, R.id.holly_item_name));
		// The list trims the address: the ten-character address shown on the detail screen appears
		// here as its first eight characters plus an ellipsis.
		assertEquals("西安市未央区凤城...", text(row, R.id.holly_item_address));
		assertEquals("0.0米", text(row, R.id.holly_item_distance));

		row.itemView.findViewById(R.id.ll_title_address).performClick();
		// Each click pushes one intent onto the host's started-activity queue, and
		// getNextStartedActivity pops it, so each read must follow its click in order.
		Intent detail = shadowOf(host).getNextStartedActivity();
		ViewDetailActivity detailActivity = Robolectric.buildActivity(ViewDetailActivity.class, detail).setup().get();
		assertEquals("西安市未央区凤城八路", ((TextView) detailActivity.findViewById(R.id.view_detail_address)).getText().toString());
		assertEquals("029-86780001", ((TextView) detailActivity.findViewById(R.id.view_detail_phone)).getText().toString());
		assertEquals("9:00-17:00", ((TextView) detailActivity.findViewById(R.id.view_detail_time)).getText().toString());

		row.itemView.findViewById(R.id.ll_gotohere).performClick();
		Intent route = shadowOf(host).getNextStartedActivity();
		assertEquals(RouteActivity.class.getName(), route.getComponent().getClassName());
		assertEquals(34.3416, route.getDoubleExtra("lat", 0), 1e-9);

		row.itemView.findViewById(R.id.ll_call).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs any work still queued after the button click, before the
		// dial intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("tel:029-86780001", shadowOf(host).getNextStartedActivity().getDataString());

		// Rebinding the same holder to position 2 reuses its views, and for that hall the call
		// click ends in the 暂无 toast.
		adapter.onBindViewHolder(row, 2);
		row.itemView.findViewById(R.id.ll_call).performClick();
		assertEquals("暂无", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Reads the text of a view inside a holder's item view; the id must name a TextView there.
	 */
	private static String text(RecyclerView.ViewHolder holder, int id) {
		return ((TextView) holder.itemView.findViewById(id)).getText().toString();
	}
}
