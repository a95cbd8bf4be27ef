/*
 * Tests HallDetailActivity for hall and gov entries against the fake server. It covers the detail
 * fields the activity fills, the navigate, dial, favourite and share actions, and how those
 * actions behave with no detail or no login. The open helper places the device at the first hall's
 * coordinates and waits until a title is shown, so those tests start with the detail loaded. The
 * missing-detail test builds the activity itself because that title never appears.
 */
package com.caldanor.xian.main.government;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.caldanor.xian.R;
import com.caldanor.xian.ServerTest;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.main.government.route.RouteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class HallDetailActivityTest extends ServerTest {

	private HallDetailActivity open(String type, String id) throws Exception {
		// The device sits at hall 101's own coordinates, which is why that hall shows a distance
		// of 0米.
		locateAt(34.3416, 108.9398);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HallDetailActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("type", type);
		HallDetailActivity activity = Robolectric.buildActivity(HallDetailActivity.class, intent).setup().get();
		waitFor(() -> text(activity, R.id.hall_detail_title).length() > 0);
		return activity;
	}

	@Test
	public void hallShowsItsDetailsNavigatesDialsAndKeepsTheFavourite() throws Exception {
		// loginAs starts the server session and setIsLogin sets the app's flag; both are done
		// before opening.
		loginAs("u1");
		MyApplication.get().setIsLogin(true);

		HallDetailActivity activity = open("hall", "101");
		// The second recorded call is the detail request, and it carries the id as serviceId.
		assertEquals("101", server.calls().get(1).param("serviceId"));
		assertEquals("西安市政务服务中心", text(activity, R.id.hall_detail_title));
		assertEquals("0米", text(activity, R.id.hall_detail_distance));
		assertEquals("西安市未央区凤城八路", text(activity, R.id.hall_detail_address));
		assertEquals("029-86780001", text(activity, R.id.hall_detail_phone));
		assertEquals("周一至周五：9:00-17:00", text(activity, R.id.hall_detail_time));
		assertEquals("周六：9:00-12:00", text(activity, R.id.hall_detail_time2));
		// With two opening-time lines shown, the third row is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.hall_detail_time3).getVisibility());

		activity.findViewById(R.id.hall_detail_navi).performClick();
		Intent route = shadowOf(activity).getNextStartedActivity();
		assertEquals(RouteActivity.class.getName(), route.getComponent().getClassName());
		assertEquals(34.3416, route.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(108.9398, route.getDoubleExtra("lng", 0), 1e-9);
		activity.findViewById(R.id.hall_detail_tel).performClick();
		// Dialling starts an intent whose tel: URI is built from the shown number.
		assertEquals("tel:029-86780001", shadowOf(activity).getNextStartedActivity().getDataString());

		assertEquals("收藏", text(activity, R.id.hall_detail_collection_tv));
		activity.findViewById(R.id.hall_detail_collection).performClick();
		waitFor(() -> text(activity, R.id.hall_detail_collection_tv).equals("已收藏"));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.table("hallFavorites").size());
		assertEquals("u1", server.table("hallFavorites").get(0).getString("user"));
		assertEquals("hall", server.table("hallFavorites").get(0).getString("kind"));
		// A fresh activity for the same hall reads the favourite back from the server.
		assertEquals("已收藏", text(open("hall", "101"), R.id.hall_detail_collection_tv));

		activity.findViewById(R.id.hall_detail_collection).performClick();
		waitFor(() -> text(activity, R.id.hall_detail_collection_tv).equals("收藏"));
		assertTrue(server.table("hallFavorites").isEmpty());
	}

	@Test
	public void phoneAndCollectDoNothingBeforeTheDetailArrives() throws Exception {
		MyApplication.get().setIsLogin(true);
		// With the detail route answering null, the activity shows the common_error_server toast.
		// It is built directly because open would wait for a title that never comes.
		server.route("hall/getServiceDetails", call -> null);
		HallDetailActivity activity = Robolectric.buildActivity(HallDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HallDetailActivity.class).putExtra("id", "101").putExtra("type", "hall")).setup().get();
		waitFor(() -> activity.getString(R.string.common_error_server).equals(ShadowToast.getTextOfLatestToast()));
		activity.findViewById(R.id.hall_detail_tel).performClick();
		activity.findViewById(R.id.hall_detail_collection).performClick();
		// Without a detail, dialling starts nothing and collect leaves the label at 收藏.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("收藏", text(activity, R.id.hall_detail_collection_tv));
	}

	@Test
	public void shareCancelClosesThePopupAndATargetSharesTheHallsLink() throws Exception {
		HallDetailActivity activity = open("hall", "102");
		activity.findViewById(R.id.hall_detail_share).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Cancel closes the popup without starting anything.
		popup.getContentView().findViewById(R.id.detail_share_cancle_tv).performClick();
		assertFalse(popup.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.findViewById(R.id.hall_detail_share).performClick();
		// The popup captured on the first tap is used again, so the test relies on the second tap
		// showing that same window.
		popup.getContentView().findViewById(R.id.detail_share_qq_friends_ll).performClick();
		assertFalse(popup.isShowing());
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The subject is the hall's name, and the text ends with its share link.
		assertEquals("咸阳市民服务中心", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/app/gov/govDetails-hall-share.html?id=102"));
	}

	@Test
	public void govWithoutPhoneSaysSoAndLoggedOutCollectOpensLogin() throws Exception {
		HallDetailActivity activity = open("gov", "103");
		// For gov entries, the first recorded call is hall/ followed by the id.
		assertEquals("hall/103", server.calls().get(0).path);
		assertEquals("宝鸡市政务服务大厅", text(activity, R.id.hall_detail_title));
		assertEquals("暂无电话", text(activity, R.id.hall_detail_phone));
		assertEquals(View.GONE, activity.findViewById(R.id.hall_detail_time2).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.hall_detail_collection).getVisibility());
		activity.findViewById(R.id.hall_detail_tel).performClick();
		// With no phone, dialling only repeats 暂无电话 as a toast.
		assertEquals("暂无电话", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.hall_detail_navi).performClick();
		// The route latitude 34.3619 comes from the detail, not from the located position 34.3416.
		assertEquals(34.3619, shadowOf(activity).getNextStartedActivity().getDoubleExtra("lat", 0), 1e-9);

		HallDetailActivity hall = open("hall", "102");
		// Logged out here, so collect opens LoginActivity with this activity as comefrom.
		hall.findViewById(R.id.hall_detail_collection).performClick();
		Intent login = shadowOf(hall).getNextStartedActivity();
		assertEquals("com.caldanor.xian.main.user.LoginActivity", login.getComponent().getClassName());
		assertEquals(HallDetailActivity.class.getName(), login.getStringExtra("comefrom"));
	}
}
