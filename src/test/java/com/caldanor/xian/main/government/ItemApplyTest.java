/*
 * Tests the item detail screen and the flows it starts: the online-application gate, the favourite
 * toggle, the ask and evaluate entries, the applicant form, material upload and final submission
 * with its receipt. It also tests the matter list whose items open the detail. Each test starts
 * with the user fields set in user() and a content provider answering the media store's authority;
 * login state is set inside each test. upload() fills the form and reaches the upload screen, and
 * attach() adds one photo to one material row, so tests call them in that order. Failures are
 * produced by replacing single server routes, which then stay in place for the rest of the test.
 */
package com.caldanor.xian.main.government;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caldanor.xian.R;
import com.caldanor.xian.ServerTest;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.base.view.MessageDialog;
import com.caldanor.xian.main.MainActivity;
import com.caldanor.xian.main.government.whactivity.InvestmentDetailActivity;
import com.caldanor.xian.main.government.whactivity.OnLineCheckActivity;
import com.caldanor.xian.main.government.whactivity.OnlineUploadActivity;
import com.caldanor.xian.main.government.whactivity.WriteEvaluateActivity;
import com.caldanor.xian.main.user.login.LoginPwdActivity;
import com.caldanor.xian.server.PortalServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The item detail, favourites and the online application; the matter list that leads there. */
public class ItemApplyTest extends ServerTest {

	/** The media store's scan, which a camera request runs on a file:// output under targetSdk 23. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Answers every call with a file URI for the path passed in, under EXTRA_STREAM.
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as created.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The remaining operations do nothing and return null or 0.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void user() {
		// Registered before each test under the media store's authority, so calls to that
		// authority reach MediaScanner.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		MyApplication app = MyApplication.get();
		// These applicant details are used by the form in upload() and by the favourites.
		app.setUserId("u100");
		app.setRealName("张三");
		app.setUserCard("11010519491231002X");
		app.setLoginPhone("13800138000");
	}

	private static InvestmentDetailActivity detail(String code) {
		// Flag 3 and iscollection 0 open a matter that is not yet collected; only the code varies
		// between tests.
		Intent intent = new Intent(MyApplication.get(), InvestmentDetailActivity.class).putExtra("flag", "3")
				.putExtra("code", code).putExtra("id", "m1001").putExtra("item_name", "食品经营许可")
				.putExtra("iscollection", "0");
		return Robolectric.buildActivity(InvestmentDetailActivity.class, intent).setup().get();
	}

	private static String next(Activity activity) {
		// Class name of the next started screen; this throws if no screen was started.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void detailLoadsThePageAndOpensTheApplicationWhenOnline() throws Exception {
		// An evaluation row for the default region, seeded before the screens load.
		JSONObject evaluation = new JSONObject();
		evaluation.put("region_id", "610100000000");
		evaluation.put("evaluate_type", "3");
		server.table("evaluations").add(evaluation);
		InvestmentDetailActivity closed = detail("F1002");
		TextView closedOnline = closed.findViewById(R.id.tv_invetmentdetail_online);
		// For F1002, the online button ends up not clickable.
		waitFor(() -> !closedOnline.isClickable());

		MyApplication.get().setIsLogin(false);
		InvestmentDetailActivity activity = detail("F1001");
		WebView web = activity.findViewById(R.id.webview_investment_detail);
		// The detail page URL is built from the code with status 1.
		assertEquals("http://service-portal.example/mobile/item/detail?itemCode=F1001&status=1",
				shadowOf(web).getLastLoadedUrl());
		TextView online = activity.findViewById(R.id.tv_invetmentdetail_online);
		// The button's background stops being a plain color once the item's online state has
		// arrived.
		waitFor(() -> !(online.getBackground() instanceof ColorDrawable));
		assertTrue(online.isClickable());
		assertNull(ShadowToast.getTextOfLatestToast());
		// While not logged in, applying online opens the password login.
		online.performClick();
		assertEquals(LoginPwdActivity.class.getName(), next(activity));

		MyApplication.get().setIsLogin(true);
		online.performClick();
		Intent check = shadowOf(activity).getNextStartedActivity();
		assertEquals(OnLineCheckActivity.class.getName(), check.getComponent().getClassName());
		assertEquals("m1001", check.getStringExtra("item_id"));
		assertEquals("F1001", check.getStringExtra("item_code"));
		assertEquals("食品经营许可", check.getStringExtra("item_name"));
		// The organisation phone passed to the form comes from the server's answer.
		assertEquals("029-86000001", check.getStringExtra("orgphone"));
	}

	@Test
	public void favouriteIsAddedAndRemovedOnTheServer() throws Exception {
		MyApplication.get().setIsLogin(true);
		InvestmentDetailActivity activity = detail("F1001");
		TextView collect = activity.findViewById(R.id.collect_tv);
		// The same list is read again after the removal, so it reflects the server's table at each
		// point.
		List<JSONObject> favorites = server.table("itemFavorites");
		activity.findViewById(R.id.collect_item).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("F1001", favorites.get(0).getString("sxbm"));
		assertEquals("u100", favorites.get(0).getString("ucid"));
		assertEquals("食品经营许可", favorites.get(0).getString("sxmc"));
		// Once collected the label turns 0xfff7ab00, and once removed it returns to white.
		assertEquals(0xfff7ab00, collect.getCurrentTextColor());

		activity.findViewById(R.id.collect_item).performClick();
		waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(favorites.isEmpty());
		assertEquals(0xffffffff, collect.getCurrentTextColor());
	}

	@Test
	public void aFailedFavouriteSaysSoAndKeepsItsState() throws Exception {
		MyApplication.get().setIsLogin(true);
		InvestmentDetailActivity activity = detail("F1001");
		TextView collect = activity.findViewById(R.id.collect_tv);
		int color = collect.getCurrentTextColor();
		// A state-0 answer shows the server's message and leaves the label color as it was.
		server.route("c/api.inlcity/addFavorite", call -> PortalServer.state(0, "事项已停办"));
		activity.findViewById(R.id.collect_item).performClick();
		waitFor(() -> "事项已停办".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(color, collect.getCurrentTextColor());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// still not collected, a tap adds again; the server time fails
		server.route("c/api.inlcity/getDateTime", call -> null);
		activity.findViewById(R.id.collect_item).performClick();
		waitFor(() -> "服务器异常,收藏失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// iscollection 1 makes the tap a removal; the failing server-time route still applies, so
		// the removal fails too.
		Intent collected = new Intent(MyApplication.get(), InvestmentDetailActivity.class).putExtra("flag", "3")
				.putExtra("code", "F1001").putExtra("id", "m1001").putExtra("iscollection", "1");
		InvestmentDetailActivity cancel = Robolectric.buildActivity(InvestmentDetailActivity.class, collected).setup().get();
		cancel.findViewById(R.id.collect_item).performClick();
		waitFor(() -> "服务器异常,取消收藏失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void askAndEvaluateOpenTheirScreensWithTheItem() {
		// Asking needs login; evaluating is checked only while logged in.
		MyApplication.get().setIsLogin(false);
		InvestmentDetailActivity activity = detail("F1001");
		activity.findViewById(R.id.tv_ask).performClick();
		assertEquals(LoginPwdActivity.class.getName(), next(activity));

		MyApplication.get().setIsLogin(true);
		// Both entries pass the item's id and name to their screens.
		int[] buttons = {R.id.tv_ask, R.id.tv_invetmentdetail_evaluate};
		Class<?>[] screens = {OnlineConsultActivity.class, WriteEvaluateActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			Intent opened = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			assertEquals("m1001", opened.getStringExtra("item_id"));
			assertEquals("食品经营许可", opened.getStringExtra("item_name"));
		}
	}

	/** The applicant form, filled for a person, leads to the upload screen for F1001. */
	private OnlineUploadActivity upload() throws Exception {
		MyApplication.get().setIsLogin(true);
		Intent intent = new Intent(MyApplication.get(), OnLineCheckActivity.class).putExtra("item_id", "m1001")
				.putExtra("item_code", "F1001").putExtra("item_name", "食品经营许可").putExtra("orgphone", "029-86000001");
		OnLineCheckActivity check = Robolectric.buildActivity(OnLineCheckActivity.class, intent).setup().get();
		((TextView) check.findViewById(R.id.et_check_phone)).setText("");
		check.findViewById(R.id.bt_check_next).performClick();
		assertEquals("请填写完整申请人信息", ShadowToast.getTextOfLatestToast());
		((TextView) check.findViewById(R.id.et_check_phone)).setText("13900139000");
		check.findViewById(R.id.bt_check_next).performClick();
		Intent next = shadowOf(check).getNextStartedActivity();
		// infosele 1 marks a person as applicant, and the name comes from the application's user.
		assertEquals(1, next.getIntExtra("infosele", 0));
		assertEquals("张三", next.getStringExtra("name"));
		OnlineUploadActivity upload = Robolectric.buildActivity(OnlineUploadActivity.class, next).setup().get();
		ListView list = upload.findViewById(R.id.lv_accessory);
		// Item F1001 has two materials.
		waitFor(() -> list.getAdapter().getCount() == 2);
		return upload;
	}

	/** Attaches a photo to the row from the camera or the gallery and waits for its upload. */
	private void attach(OnlineUploadActivity upload, int row, boolean camera) throws Exception {
		ListView list = upload.findViewById(R.id.lv_accessory);
		// Rows are built through the adapter because the list is not laid out.
		list.getAdapter().getView(row, null, list).findViewById(R.id.tv_material_photo).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(camera ? R.id.btn_take_photo : R.id.btn_pick_photo).performClick();
		ShadowActivity.IntentForResult request = shadowOf(upload).getNextStartedActivityForResult();
		// Request code 1 is the camera and 2 is the gallery.
		assertEquals(camera ? 1 : 2, request.requestCode);
		// The camera writes to the URI the screen put in EXTRA_OUTPUT; a gallery pick is a file
		// the test writes itself in the cache directory.
		Uri photo = camera ? (Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
				: Uri.fromFile(new File(upload.getCacheDir(), "picked.png"));
		try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
			// A real 40 by 40 PNG, so the upload has bytes to send.
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Counted before the result so that exactly one new upload can be asserted.
		int uploads = server.table("uploads").size();
		// A camera result carries no data, because the screen already knows its output; a gallery
		// result carries the picked file's URI.
		shadowOf(upload).receiveResult(request.intent, Activity.RESULT_OK, camera ? null : new Intent().setData(photo));
		// The row's state text counts its uploaded files.
		waitFor(() -> "已上传 1 份".equals(((TextView) list.getAdapter().getView(row, null, list)
				.findViewById(R.id.tv_material_state)).getText().toString()));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals(uploads + 1, server.table("uploads").size());
	}

	@Test
	public void applicationWithAllMaterialsIsStoredAndShowsTheReceipt() throws Exception {
		OnlineUploadActivity upload = upload();
		upload.findViewById(R.id.tv_write_evaluate).performClick();
		// Submitting with no materials is refused locally.
		assertEquals("请选择完上传资料", ShadowToast.getTextOfLatestToast());
		attach(upload, 0, true);
		attach(upload, 1, false);
		// The gallery upload reached the server with content.
		assertTrue(server.table("uploads").get(1).getBytes("bytes").length > 0);

		upload.findViewById(R.id.tv_write_evaluate).performClick();
		// The receipt is a MessageDialog, shown after the application is stored.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
		JSONObject application = server.table("applications").get(0);
		assertEquals("F1001", application.getString("itemCode"));
		assertEquals("13900139000", application.getString("lxrphone"));
		// The first material's path in the application is the path the server gave the first
		// upload.
		assertEquals(server.table("uploads").get(0).getString("path"),
				application.getJSONArray("metail").getJSONObject(0).getString("FILE_PATH"));
		// No material was left for the window, so windowsub is empty.
		assertTrue(application.getJSONArray("windowsub").isEmpty());
		MessageDialog receipt = (MessageDialog) ShadowDialog.getLatestDialog();
		// The receipt shows the serial number and password the server assigned.
		assertEquals("流水号：" + application.getString("receiveNum") + "\n密码：" + application.getString("password")
				+ "\n请保存二维码或者流水号与密码", ((TextView) receipt.findViewById(R.id.dialog_message)).getText().toString());
		assertEquals(View.VISIBLE, receipt.findViewById(R.id.dialog_image).getVisibility());
		receipt.findViewById(R.id.dialog_positive).performClick();
		// Confirming the receipt returns to the main screen.
		assertEquals(MainActivity.class.getName(), next(upload));
	}

	@Test
	public void missingMaterialIsRefusedUnlessHandedInAtTheWindow() throws Exception {
		OnlineUploadActivity upload = upload();
		// Only row 1 gets a file, so row 0 is missing.
		attach(upload, 1, false);
		upload.findViewById(R.id.tv_write_evaluate).performClick();
		assertEquals("请选择完上传资料", ShadowToast.getTextOfLatestToast());
		assertTrue(server.table("applications").isEmpty());

		((CheckBox) upload.findViewById(R.id.submit_window)).setChecked(true);
		upload.findViewById(R.id.tv_write_evaluate).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
		JSONObject application = server.table("applications").get(0);
		assertEquals(1, application.getJSONArray("metail").size());
		// The missing row 0 goes into windowsub by its material code, and metail holds the single
		// upload.
		assertEquals("F1001-M1", application.getJSONArray("windowsub").getJSONObject(0).getString("code"));
	}

	@Test
	public void failedApplicationStepsCloseTheProgressAndSaySo() throws Exception {
		OnlineUploadActivity upload = upload();
		attach(upload, 1, false);
		// A state-0 answer to the submission shows the screen's own not-online message rather than
		// the server's text.
		server.route("c/api.inlcity/submitSP", call -> PortalServer.state(0, "暂停受理"));
		((CheckBox) upload.findViewById(R.id.submit_window)).setChecked(true);
		upload.findViewById(R.id.tv_write_evaluate).performClick();
		waitFor(() -> "该功能还没上线，请稍等".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// With no server time, the submission fails at that step with a general message.
		server.route("c/api.inlcity/getDateTime", call -> null);
		upload.findViewById(R.id.tv_write_evaluate).performClick();
		waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// a photo's upload needs the server time too
		ListView list = upload.findViewById(R.id.lv_accessory);
		list.getAdapter().getView(0, null, list).findViewById(R.id.tv_material_photo).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.btn_pick_photo).performClick();
		ShadowActivity.IntentForResult request = shadowOf(upload).getNextStartedActivityForResult();
		File photo = new File(upload.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The last toast already reads 提交失败, so it is cleared; otherwise the wait below would pass
		// at once.
		ShadowToast.reset();
		shadowOf(upload).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// with no server time the materials cannot load: the screen says so and closes
		OnlineUploadActivity again = Robolectric.buildActivity(OnlineUploadActivity.class, upload.getIntent()).setup().get();
		waitFor(() -> "服务器异常,获取列表失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(again.isFinishing());
	}

	/** The 职业资格 matter list, loaded. */
	private MatterListActivity matterList() throws Exception {
		Intent intent = new Intent(MyApplication.get(), MatterListActivity.class).putExtra("typeName", "职业资格");
		MatterListActivity activity = Robolectric.buildActivity(MatterListActivity.class, intent).setup().get();
		RecyclerView list = activity.findViewById(R.id.can_content_view);
		// The 职业资格 theme serves two matters.
		waitFor(() -> list.getAdapter().getItemCount() == 2);
		return activity;
	}

	@Test
	public void matterListEndsItsRefreshAndLoadMoreWhenTheRequestFails() throws Exception {
		MatterListActivity activity = matterList();
		// Failing matter requests must still end the refresh and the load-more.
		server.route("c/api.inlcity/getMattersList", call -> null);
		View refresh = activity.findViewById(R.id.refresh);
		// Each triple holds the y of the press, a first move and the release: 20 to 320 pulls down
		// for the header, and 320 to 20 pulls up for the footer.
		int[][] pulls = {{20, 45, 320}, {320, 295, 20}};
		int[] views = {R.id.can_refresh_header, R.id.can_refresh_footer};
		for (int i = 0; i < pulls.length; i++) {
			long now = System.currentTimeMillis();
			refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, pulls[i][0], 0));
			refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 50, pulls[i][1], 0));
			refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 50, pulls[i][2], 0));
			refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 50, pulls[i][2], 0));
			View working = activity.findViewById(views[i]);
			// The header or footer shows while the request runs and hides once it fails.
			assertEquals(View.VISIBLE, working.getVisibility());
			waitFor(() -> working.getVisibility() == View.GONE);
		}
	}

	@Test
	public void matterListLoadsTheThemeAndEndsItsRefresh() throws Exception {
		MatterListActivity activity = matterList();
		RecyclerView list = activity.findViewById(R.id.can_content_view);

		TextView header = activity.findViewById(R.id.can_refresh_header);
		View refresh = activity.findViewById(R.id.refresh);
		long now = System.currentTimeMillis();
		refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 20, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 50, 45, 0));
		// After a short pull, the header shows the pull prompt.
		refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_MOVE, 50, 50, 0));
		assertEquals(activity.getString(R.string.canrefresh_header_pull_str), header.getText().toString());
		// A long pull and then a release start the refresh.
		refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 50, 320, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 50, 320, 0));
		assertEquals(View.VISIBLE, header.getVisibility());
		waitFor(() -> header.getVisibility() == View.GONE);
		// After the reload, the header holds the complete text.
		assertEquals(activity.getString(R.string.canrefresh_header_complete), header.getText().toString());

		// Measured and laid out so that view holders exist for the items.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		list.findViewHolderForAdapterPosition(1).itemView.performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(InvestmentDetailActivity.class.getName(), opened.getComponent().getClassName());
		// Position 1 is the second matter; it opens the detail as not yet collected.
		assertEquals("F2002", opened.getStringExtra("code"));
		assertEquals("职业资格证书补办", opened.getStringExtra("item_name"));
		assertEquals("0", opened.getStringExtra("iscollection"));
	}
}
