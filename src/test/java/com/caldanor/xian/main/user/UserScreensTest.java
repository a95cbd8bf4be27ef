/*
 * Exercises the profile editor, the avatar crop screen, the bind rows, phone binding, feedback
 * paging and app selection against the portal server. Each test seeds the server's tables
 * beforehand and then polls the tables or the screens. Some tests override single routes to return
 * empty, error or non-profile replies, then check that the screen toasts and keeps the saved
 * values. The static helpers walk view trees: findText locates views by their label and pickDate
 * fills the latest dialog's number pickers, so dialog and popup steps can be driven without ids.
 */
package com.caldanor.xian.main.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caldanor.xian.R;
import com.caldanor.xian.ServerTest;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.main.user.bean.FeedbackPage;
import com.caldanor.xian.server.PortalServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class UserScreensTest extends ServerTest {

	/**
	 * Returns the user's userProfiles row, adding a row with only the user set if none exists. The
	 * object returned is the one held in the table, so tests put seed values into it and later
	 * poll it for what the server wrote.
	 */
	private JSONObject profile(String user) {
		for (JSONObject row : server.table("userProfiles")) {
			if (user.equals(row.getString("user"))) {
				return row;
			}
		}
		JSONObject row = new JSONObject();
		row.put("user", user);
		server.table("userProfiles").add(row);
		return row;
	}

	/** Logs in as a new account of the server's, with one field set. */
	private void loginAccount(String ucid, String field, String value) throws Exception {
		JSONObject account = new JSONObject();
		account.put("ucid", ucid);
		account.put(field, value);
		server.table("accounts").add(account);
		loginAs(ucid);
	}

	private static UserInfoEditActivity profileScreen() {
		return Robolectric.buildActivity(UserInfoEditActivity.class, new Intent(MyApplication.get(), UserInfoEditActivity.class)).setup().get();
	}

	/**
	 * Depth-first, in child order: returns the first TextView whose whole text equals the given
	 * text, or null. The loop condition doubles as the type check, so for a leaf view the loop
	 * does not run.
	 */
	private static View findText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = findText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Assumes the first three number pickers found in the latest dialog, in tree order, are year,
	 * month and day, then presses the dialog's button labelled 确定.
	 */
	private static void pickDate(int year, int month, int day) {
		List<NumberPicker> wheels = new ArrayList<>();
		collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), wheels);
		wheels.get(0).setValue(year);
		wheels.get(1).setValue(month);
		wheels.get(2).setValue(day);
		findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
	}

	/**
	 * Pre-order walk, so pickers are listed in the order they appear in the layout tree.
	 */
	private static void collect(View view, List<NumberPicker> into) {
		if (view instanceof NumberPicker) {
			into.add((NumberPicker) view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), into);
		}
	}

	@Test
	public void profileShowsAndStoresNicknameSexBirthdayAndReturns202() throws Exception {
		loginAs("u1");
		JSONObject stored = profile("u1");
		stored.put("nickName", "老王");
		stored.put("sex", "男");
		stored.put("birthday", "1990-05-06");
		UserInfoEditActivity activity = profileScreen();
		// The profile arrives asynchronously, so the test waits for the nickname before reading
		// the other fields.
		waitFor(() -> "老王".equals(text(activity, R.id.tv_nickname)));
		assertEquals("男", text(activity, R.id.tv_sex));
		assertEquals("1990-05-06", text(activity, R.id.tv_birthdayvalue));

		activity.findViewById(R.id.tv_nickname).performClick();
		((EditText) activity.findViewById(R.id.ed_name)).setText("新名字");
		activity.findViewById(R.id.but_name).performClick();
		// A saved nickname is checked in both places it lands: the server's profile row and the
		// application's cached nickname.
		waitFor(() -> "新名字".equals(stored.getString("nickName")));
		waitFor(() -> "新名字".equals(MyApplication.get().getNickName()));
		assertEquals("新名字", text(activity, R.id.tv_nickname));

		activity.findViewById(R.id.tv_sex).performClick();
		PopupWindow sex = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		sex.getContentView().findViewById(R.id.btn_sex_women).performClick();
		waitFor(() -> "女".equals(stored.getString("sex")));
		assertEquals("女", text(activity, R.id.tv_sex));

		int year = Calendar.getInstance().get(Calendar.YEAR);
		activity.findViewById(R.id.tv_birthdayvalue).performClick();
		// December 31 of the current year is a future date on every other day of the year. On any
		// earlier day the screen toasts outof_date and leaves the stored birthday alone; on
		// December 31 itself the check below is skipped.
		pickDate(year, 12, 31);
		// Runs posted main-looper work so the toast from confirming the picker is shown before it
		// is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		if (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) < Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_YEAR)) {
			assertEquals(activity.getString(R.string.outof_date), ShadowToast.getTextOfLatestToast());
			assertEquals("1990-05-06", stored.getString("birthday"));
		}
		activity.findViewById(R.id.tv_birthdayvalue).performClick();
		pickDate(1991, 2, 3);
		waitFor(() -> "1991-02-03".equals(stored.getString("birthday")));
		assertEquals("1991-02-03", text(activity, R.id.tv_birthdayvalue));

		activity.findViewById(R.id.title_back_ll).performClick();
		// The back arrow finishes the screen with result code 202, the code MeTabTest feeds back
		// to the main screen.
		assertEquals(202, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void profileChangesTheServerDidNotSaveAreToldAndTheSavedOnesShow() throws Exception {
		loginAs("u1");
		JSONObject stored = profile("u1");
		stored.put("nickName", "老王");
		stored.put("sex", "男");
		// Set so the later check, that a failed save leaves the cached name alone, compares
		// against a known value.
		MyApplication.get().setNickName("老王");
		UserInfoEditActivity activity = profileScreen();
		waitFor(() -> "老王".equals(text(activity, R.id.tv_nickname)));
		// A null reply to the nickname change makes the screen toast common_error_server and show
		// the saved name again.
		server.route("cust/changeNickerName", call -> null);
		activity.findViewById(R.id.tv_nickname).performClick();
		((EditText) activity.findViewById(R.id.ed_name)).setText("新名字");
		activity.findViewById(R.id.but_name).performClick();
		waitFor(() -> activity.getString(R.string.common_error_server).equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> "老王".equals(text(activity, R.id.tv_nickname)));
		assertEquals("老王", MyApplication.get().getNickName());

		// The error reply's message is what the screen toasts, and the sex shown returns to the
		// saved one.
		server.route("cust/changeGender", call -> PortalServer.error("400", "性别未保存"));
		activity.findViewById(R.id.tv_sex).performClick();
		PopupWindow sex = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		sex.getContentView().findViewById(R.id.btn_sex_women).performClick();
		waitFor(() -> "性别未保存".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> "男".equals(text(activity, R.id.tv_sex)));

		// an avatar upload that fails is told; the reload's reply that is no profile changes nothing
		File photo = new File(MyApplication.get().getCacheDir(), "avatar.png");
		Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
		server.route("cust/changeCustImage", call -> null);
		server.route("cust/detail", call -> "老王");
		// Cleared because the nickname failure already left the same common_error_server toast,
		// which would otherwise satisfy the next wait at once.
		ShadowToast.reset();
		activity.uploadAvatar(photo);
		waitFor(() -> activity.getString(R.string.common_error_server).equals(ShadowToast.getTextOfLatestToast()));
		// The latest dialog must no longer be showing once the failed upload has been handled.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("老王", text(activity, R.id.tv_nickname));
	}

	@Test
	public void newAvatarIsPickedCroppedRotatedAndUploaded() throws Exception {
		loginAs("u1");
		// a photo that cannot be read: the crop screen says so, and turning and cropping do nothing
		ClipActivity unread = Robolectric.buildActivity(ClipActivity.class, new Intent(MyApplication.get(), ClipActivity.class)
				.putExtra("path", new File(MyApplication.get().getCacheDir(), "none.png").getPath())).setup().get();
		// The read failure is reported during setup, before any button is pressed.
		assertEquals(unread.getString(R.string.crop_image_fail), ShadowToast.getTextOfLatestToast());
		unread.findViewById(R.id.btn_right_lh).performClick();
		unread.findViewById(R.id.comment_header_righttitle).performClick();
		// Neither the turn button nor the crop button finishes the screen when no image could be
		// read.
		assertFalse(unread.isFinishing());

		File photo = new File(MyApplication.get().getCacheDir(), "photo.png");
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		UserInfoEditActivity activity = profileScreen();
		// Waits until the freshly opened screen has sent at least two server calls before the
		// avatar menu is used.
		waitFor(() -> server.calls().size() >= 2);
		activity.findViewById(R.id.iv_photograph).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.btn_pick_photo).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The picker's result is delivered by hand as a file Uri; the screen answers by starting
		// the crop screen with that file's path in the path extra.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		Intent clipIntent = shadowOf(activity).getNextStartedActivity();
		assertEquals(photo.getPath(), clipIntent.getStringExtra("path"));
		ClipActivity clip = Robolectric.buildActivity(ClipActivity.class, clipIntent).setup().get();
		assertEquals(clip.getString(R.string.crop_title), text(clip, R.id.tv_common_title));
		// btn_right_lh turns the image and comment_header_righttitle crops it; the crop screen
		// then finishes with RESULT_OK and a path to a file that exists.
		clip.findViewById(R.id.btn_right_lh).performClick();
		clip.findViewById(R.id.comment_header_righttitle).performClick();
		waitFor(clip::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
		Intent cropped = shadowOf(clip).getResultIntent();
		assertTrue(new File(cropped.getStringExtra("path")).exists());

		// Handing the crop result back starts the upload, which shows as exactly one uploads row
		// with non-empty bytes, followed by an imgUrl on the profile.
		shadowOf(activity).receiveResult(clipIntent, Activity.RESULT_OK, cropped);
		waitFor(() -> server.table("uploads").size() == 1);
		assertTrue(server.table("uploads").get(0).getBytes("bytes").length > 0);
		waitFor(() -> profile("u1").getString("imgUrl") != null);

		// the stored avatar is served back at its imgUrl and shows on the profile screen
		UserInfoEditActivity again = profileScreen();
		ImageView avatar = again.findViewById(R.id.iv_photograph);
		// A BitmapDrawable not created from a resource id shows the image came from the served
		// avatar rather than from a drawable resource.
		waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable && shadowOf(avatar.getDrawable()).getCreatedFromResId() == -1);
	}

	@Test
	public void aNewAccountsNicknameIsItsLoginNameUntilOneIsSaved() throws Exception {
		loginAccount("u2", "loginName", "13700001234");
		UserInfoEditActivity activity = profileScreen();
		// With no nickname in the profile, the screen shows the account's loginName until a
		// nickname is saved.
		waitFor(() -> "13700001234".equals(text(activity, R.id.tv_nickname)));
		activity.findViewById(R.id.tv_nickname).performClick();
		((EditText) activity.findViewById(R.id.ed_name)).setText("风之子");
		activity.findViewById(R.id.but_name).performClick();
		waitFor(() -> "风之子".equals(profile("u2").getString("nickName")));
	}

	@Test
	public void bindRowsTurnToUnbindWhenFilledAndBackWhenUnbound() throws Exception {
		// Runs without logging in: the bind rows toggle on the screen alone.
		UserInfoEditActivity activity = profileScreen();
		TextView gas = activity.findViewById(R.id.tv_fuelgas);
		EditText code = activity.findViewById(R.id.ed_fuelgasvalue);
		// With the code field empty, the click leaves the row on tv_bind.
		gas.performClick();
		assertEquals(activity.getString(R.string.tv_bind), gas.getText().toString());
		code.setText("2019001");
		gas.performClick();
		assertEquals(activity.getString(R.string.tv_unbind), gas.getText().toString());
		assertEquals(Color.rgb(136, 136, 136), gas.getCurrentTextColor());
		// A second click unbinds: the label and colour go back, and the code field is emptied.
		gas.performClick();
		assertEquals(activity.getString(R.string.tv_bind), gas.getText().toString());
		assertEquals(Color.rgb(0, 104, 162), gas.getCurrentTextColor());
		assertEquals("", code.getText().toString());
	}

	@Test
	public void bindPhoneNeedsTheCodeSentToTheNewNumber() throws Exception {
		// BindPhoneActivity only shows the stored login phone; the binding itself is done on
		// MobileTie.
		MyApplication.get().setLoginPhone("13800000001");
		Activity bound = Robolectric.buildActivity(BindPhoneActivity.class,
				new Intent(MyApplication.get(), BindPhoneActivity.class)).setup().get();
		assertTrue(text(bound, R.id.tv_bind).contains("13800000001"));

		server.route("c/api.icity/generateVerifyCode", call -> {
			JSONObject code = new JSONObject();
			code.put("phone", call.param("mobilePhone"));
			// Codes are random four-digit values from 1000 to 9999, so the 0999 typed below can
			// never match.
			code.put("code", String.valueOf(1000 + new Random().nextInt(9000)));
			server.table("verifyCodes").add(code);
			return "{}";
		});
		loginAccount("u1", "mobile", "13800000001");
		MobileTie activity = Robolectric.buildActivity(MobileTie.class,
				new Intent(MyApplication.get(), MobileTie.class)).setup().get();
		((EditText) activity.findViewById(R.id.et_tiemobilecode)).setText("13900000009");
		activity.findViewById(R.id.but_obtaintiecode).performClick();
		// The code request goes to the number typed on the screen, not to the account's stored
		// mobile.
		waitFor(() -> server.table("verifyCodes").size() == 1);
		assertEquals("13900000009", server.table("verifyCodes").get(0).getString("phone"));

		((EditText) activity.findViewById(R.id.et_tiecode)).setText("0999");
		activity.findViewById(R.id.but_oktie).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());

		((EditText) activity.findViewById(R.id.et_tiecode)).setText(server.table("verifyCodes").get(0).getString("code"));
		activity.findViewById(R.id.but_oktie).performClick();
		waitFor(activity::isFinishing);
		// A matching code writes the new number to the profile's mobilePhone, and
		// AccountSafeActivity then shows it.
		assertEquals("13900000009", profile("u1").getString("mobilePhone"));
		AccountSafeActivity safe = Robolectric.buildActivity(AccountSafeActivity.class,
				new Intent(MyApplication.get(), AccountSafeActivity.class)).setup().get();
		waitFor(() -> "13900000009".equals(text(safe, R.id.tv_2_value)));
	}

	@Test
	public void feedbackLoadsPagesAndAddsTheSentMessage() throws Exception {
		loginAs("u1");
		for (int i = 1; i <= 14; i++) {
			JSONObject item = new JSONObject();
			// Entry 7 belongs to another user, leaving 13 for u1: 留言1 to 留言6 and 留言8 to 留言14.
			item.put("user", i == 7 ? "u2" : "u1");
			item.put("msg", "留言" + i);
			server.table("feedbacks").add(item);
		}
		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class,
				new Intent(MyApplication.get(), FeedbackActivity.class)).setup().get();
		ListView list = activity.findViewById(R.id.can_content_view);
		// The first page holds 12 of u1's 13 entries, ending with 留言14 at index 11, so 留言1 is the
		// one left out.
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals("留言14", ((FeedbackPage.FeedbackItem) list.getAdapter().getItem(11)).getMsg());

		// The list is put at its top and the looper is run, so the drag below starts from the top
		// of the list.
		list.setSelection(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View refresh = activity.findViewById(R.id.refresh);
		long now = SystemClock.uptimeMillis();
		// A downward drag from y 20 to 320 on the refresh view, ended by a lift, pulls in the
		// older entry: 13 items, with 留言1 first.
		refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 20, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 50, 120, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 50, 320, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 50, 320, 0));
		waitFor(() -> list.getAdapter().getCount() == 13);
		assertEquals("留言1", ((FeedbackPage.FeedbackItem) list.getAdapter().getItem(0)).getMsg());

		((EditText) activity.findViewById(R.id.et_msg)).setText("办事指南写得很清楚");
		activity.findViewById(R.id.btn_send).performClick();
		// After sending, the list holds 12 items again, ending with the new message, so it is not
		// simply appended to.
		waitFor(() -> list.getAdapter().getCount() == 12
				&& "办事指南写得很清楚".equals(((FeedbackPage.FeedbackItem) list.getAdapter().getItem(11)).getMsg()));
		// The sent message is the fifteenth feedbacks row and is stored under the logged-in user.
		assertEquals("u1", server.table("feedbacks").get(14).getString("user"));
		assertEquals("", ((EditText) activity.findViewById(R.id.et_msg)).getText().toString());
	}

	@Test
	public void addAppsShowsTheCityCategoriesAndSendsTheSelection() throws Exception {
		loginAs("u1");
		MyApplication.get().setChoiceCityCode("610100");
		Intent intent = new Intent(MyApplication.get(), AddAppActivity.class);
		// The already-chosen apps are passed under a key that is the tv_myApp string itself.
		intent.putStringArrayListExtra(MyApplication.get().getString(R.string.tv_myApp), new ArrayList<>(Arrays.asList("a1")));
		AddAppActivity activity = Robolectric.buildActivity(AddAppActivity.class, intent).setup().get();
		ExpandableListView list = activity.findViewById(R.id.elist_addApp_list);
		waitFor(() -> list.getExpandableListAdapter() != null);
		// The server offers two categories for this city: 生活缴费 is shown and 公交查询 is not.
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		assertTrue(findText(root, "生活缴费") != null);
		assertTrue(findText(root, "公交查询") == null);

		((View) findText(root, "水费缴纳").getParent()).performClick();
		((View) findText(root, "社保查询").getParent()).performClick();
		// Each item is tapped through its label's parent. The right header button then finishes
		// with result 201, and the server's userApps row gets appList b1.
		activity.findViewById(R.id.comment_header_righttitle).performClick();
		waitFor(activity::isFinishing);
		assertEquals(201, shadowOf(activity).getResultCode());
		assertEquals("b1", server.table("userApps").get(0).getString("appList"));
	}
}
