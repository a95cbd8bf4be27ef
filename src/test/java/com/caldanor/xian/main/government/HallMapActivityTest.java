/*
 * Drives the hall-map screen against the test server. The city or district stored on the
 * application before the activity is built decides which hall is fetched. The screen fills its
 * title, address, hours, a map marker and the camera from that hall. The first test walks one
 * activity through the phone dialog, the city picker and the route hand-off, so each step starts
 * from the state the previous one left. The other tests cover a district pick and a failing
 * server-time call, after which the route button starts nothing. assertAt checks the marker and
 * the camera against the same coordinates.
 */
package com.caldanor.xian.main.government;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.caldanor.xian.R;
import com.caldanor.xian.ServerTest;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.main.government.route.RouteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HallMapActivityTest extends ServerTest {

	@Test
	public void showsTheCitysHallAndSwitchesCallsAndRoutes() throws Exception {
		// Set before the activity is built so that its first load already uses this city.
		MyApplication.get().setChoiceCityName("咸阳市");
		HallMapActivity activity = Robolectric.buildActivity(HallMapActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HallMapActivity.class)).setup().get();
		TextView title = activity.findViewById(R.id.hall_title_tv);
		// The title stays empty until the server's answer is applied, so every check below waits
		// on it first.
		waitFor(() -> title.getText().length() > 0);
		// Only the second recorded call (index 1) is checked for a non-empty token, so a change in
		// the order of the screen's requests breaks this line.
		assertFalse(server.calls().get(1).param("access_token").isEmpty());
		assertEquals("咸阳市民服务中心", title.getText().toString());
		assertEquals("咸阳市秦都区世纪大道", text(activity, R.id.hall_location_tv));
		assertEquals("周一至周六 8:30-18:00", text(activity, R.id.hall_time_tv));
		AMap map = ((MapView) activity.findViewById(R.id.hall_map)).getMap();
		assertAt(34.3296, 108.7093, map);

		activity.findViewById(R.id.hall_phone_tv).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("029-33280002", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// Nothing may be started before the number is confirmed in the dialog.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs pending main-thread work so that an intent posted by the button is recorded before
		// it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:029-33280002", dial.getDataString());

		activity.findViewById(R.id.hall_title_rl).performClick();
		ListView list = activity.findViewById(R.id.hall_gov_city_list);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(21, list.getAdapter().getCount());
		// Picking position 2 must hide the list, replace the hall and move both marker and camera;
		// the map object fetched above is reused, so it must be updated in place.
		list.performItemClick(null, 2, 2);
		assertEquals(View.GONE, list.getVisibility());
		assertEquals("宝鸡市政务服务大厅", title.getText().toString());
		assertEquals("工作日 9:00-17:30", text(activity, R.id.hall_time_tv));
		assertAt(34.3619, 107.2376, map);

		activity.findViewById(R.id.hall_go).performClick();
		Intent route = shadowOf(activity).getNextStartedActivity();
		assertEquals(RouteActivity.class.getName(), route.getComponent().getClassName());
		// Building the route screen from the captured intent shows that its extras carry the
		// destination, printed as latitude then longitude.
		RouteActivity routeActivity = Robolectric.buildActivity(RouteActivity.class, route).setup().get();
		assertEquals("目的地：34.3619, 107.2376", text(routeActivity, R.id.route_destination));
	}

	@Test
	public void aPickedDistrictShowsItsHallAndTheWayThere() throws Exception {
		MyApplication.get().setChoiceCityName("未央区");
		HallMapActivity activity = Robolectric.buildActivity(HallMapActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HallMapActivity.class)).setup().get();
		waitFor(() -> text(activity, R.id.hall_title_tv).length() > 0);
		assertEquals("未央区政务服务中心", text(activity, R.id.hall_title_tv));
		activity.findViewById(R.id.hall_go).performClick();
		Intent route = shadowOf(activity).getNextStartedActivity();
		// The default 0 makes a missing extra fail the 1e-9 tolerance.
		assertEquals(34.3081, route.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(108.9465, route.getDoubleExtra("lng", 0), 1e-9);
	}

	@Test
	public void aFailedServerTimeSaysSoAndTheRouteWaitsForAHall() throws Exception {
		// A handler returning null makes the server-time call fail; the screen must then toast and
		// close its progress dialog.
		server.route("c/api.inlcity/getDateTime", call -> null);
		HallMapActivity activity = Robolectric.buildActivity(HallMapActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HallMapActivity.class)).setup().get();
		waitFor(() -> "获取数据失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// With no hall loaded, the route button must start nothing.
		activity.findViewById(R.id.hall_go).performClick();
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	private static void assertAt(double lat, double lng, AMap map) {
		// Only the first screen marker is read, and the 1e-9 tolerance means the coordinates must
		// come through unrounded.
		LatLng marker = map.getMapScreenMarkers().get(0).getPosition();
		LatLng camera = map.getCameraPosition().target;
		assertEquals(lat, marker.latitude, 1e-9);
		assertEquals(lng, marker.longitude, 1e-9);
		assertEquals(lat, camera.latitude, 1e-9);
		assertEquals(lng, camera.longitude, 1e-9);
	}
}
