/*
 * Tests the hall tab's tiles and the consult, suggestion, online consult, complaint and evaluation
 * forms. Every test starts from a user whose login, id, real name and phone are set on the
 * application, and some forms prefill from those values. Forms load their department lists from
 * the fake server, so tests wait for adapter counts before acting. They then fill fields, submit,
 * and check the toast, the result code and the row the server stored. Login is switched off during
 * some tests to check the refusal paths.
 */
package com.caldanor.xian.main.government;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caldanor.xian.R;
import com.caldanor.xian.ServerTest;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.main.MainActivity;
import com.caldanor.xian.main.government.model.DepartListResponse.DepartItem;
import com.caldanor.xian.main.government.whactivity.WriteEvaluateActivity;
import com.caldanor.xian.main.hall.fragment.HomePageHallFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The 办事大厅 tab and its consult, suggestion, complaint and evaluation screens. */
public class ConsultTest extends ServerTest {

	/**
	 * Runs before each test and sets the name 张三 and phone 13800138000 that the consult and
	 * complaint forms are expected to prefill.
	 */
	@Before
	public void loggedIn() {
		MyApplication app = MyApplication.get();
		app.setIsLogin(true);
		app.setUserId("u100");
		app.setRealName("张三");
		app.setLoginPhone("13800138000");
	}

	private <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setClass gives the intent its component, so tests can pass a bare Intent that carries
		// only extras.
		return Robolectric.buildActivity(screen, intent.setClass(MyApplication.get(), screen)).setup().get();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void hallTilesAskForLoginOrOpenTheirScreens() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.tab_hall).performClick();
		int[] tiles = {R.id.home_inter_cnsult_rel, R.id.home_inter_complaint_rel, R.id.home_inter_suggest_rel,
				R.id.home_inter_evaluate_rel};
		Class<?>[] screens = {MyAdvisoryActivity.class, OnlineComplainActivity.class, MyAdvisoryActivity.class,
				WriteEvaluateActivity.class};
		// Each tile is tapped twice: logged out, it must open LoginActivity with the hall fragment
		// as comefrom; logged in, it must open its own screen.
		for (int i = 0; i < tiles.length; i++) {
			MyApplication.get().setIsLogin(false);
			main.findViewById(tiles[i]).performClick();
			Intent login = shadowOf(main).getNextStartedActivity();
			assertEquals("com.caldanor.xian.main.user.LoginActivity", login.getComponent().getClassName());
			assertEquals(HomePageHallFragment.class.getName(), login.getStringExtra("comefrom"));

			MyApplication.get().setIsLogin(true);
			main.findViewById(tiles[i]).performClick();
			Intent opened = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			// Consult and suggestion both open MyAdvisoryActivity, and only the suggestion tile at
			// index 2 sets ifsuggest.
			assertEquals(i == 2, opened.getBooleanExtra("ifsuggest", false));
		}
	}

	@Test
	public void consultPicksDepartmentAndMatterAndIsStored() throws Exception {
		MyAdvisoryActivity activity = start(MyAdvisoryActivity.class, new Intent());
		Spinner spinner = activity.findViewById(R.id.advisory_spinner_depart);
		// The department spinner fills from the server with two departments; waiting on the count
		// avoids reading an empty adapter.
		waitFor(() -> spinner.getAdapter().getCount() == 2);
		assertEquals("西安市市场监督管理局", ((DepartItem) spinner.getAdapter().getItem(0)).getNAME());
		assertEquals("西安市人力资源和社会保障局", ((DepartItem) spinner.getAdapter().getItem(1)).getNAME());
		assertEquals("在线咨询", text(activity, R.id.title_new));
		assertEquals("张三", text(activity, R.id.advisory_edt_name));
		assertEquals("13800138000", text(activity, R.id.advisory_edt_phone));
		// Index 1 selects the second department, whose code 610100102 the matter picker must
		// receive as dept_id.
		spinner.setSelection(1);
		waitFor(() -> true);

		activity.findViewById(R.id.advisory_tv_matter).performClick();
		// The matter picker is started for a result, so its request is read with
		// getNextStartedActivityForResult and answered by hand.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("610100102", pick.getStringExtra("dept_id"));
		SearchMattersActivity search = Robolectric.buildActivity(SearchMattersActivity.class, pick).setup().get();
		ListView matters = search.findViewById(R.id.search_matters_list);
		waitFor(() -> matters.getAdapter().getCount() == 2);
		// Picks the second matter. The picker finishes with result code 100 and an intent carrying
		// that matter, which is passed back to the form.
		matters.performItemClick(null, 1, 1);
		assertEquals(100, shadowOf(search).getResultCode());
		shadowOf(activity).receiveResult(pick, 100, shadowOf(search).getResultIntent());
		assertEquals("职业资格证书补办", text(activity, R.id.advisory_tv_matter));

		type(activity, R.id.advisory_edt_title, "营业时间");
		type(activity, R.id.advisory_edt_content, "周六办理吗");
		activity.findViewById(R.id.advisory_commit).performClick();
		List<JSONObject> rows = server.table("guestbook");
		waitFor(() -> activity.isFinishing());
		assertEquals("提交成功", toast());
		JSONObject row = rows.get(0);
		assertEquals("职业资格证书补办", row.getString("sxmc"));
		assertEquals("610100102", row.getString("depart_id"));
		assertEquals("西安市人力资源和社会保障局", row.getString("depart_name"));
		// Consults are stored with type 2, while suggestions below use 10.
		assertEquals("2", row.getString("type"));
		assertEquals("u100", row.getString("user_id"));
		assertEquals("营业时间", row.getString("title"));
	}

	@Test
	public void suggestionRefusesEmptyTitleAndIsStoredAsType10() throws Exception {
		MyAdvisoryActivity activity = start(MyAdvisoryActivity.class, new Intent().putExtra("ifsuggest", true));
		assertEquals("政务建议", text(activity, R.id.title_new));
		waitFor(() -> ((Spinner) activity.findViewById(R.id.advisory_spinner_depart)).getAdapter().getCount() == 2);
		type(activity, R.id.advisory_edt_content, "多开窗口");
		// Content alone is refused: an empty title gives the 标题不能为空 toast, and no row is stored.
		activity.findViewById(R.id.advisory_commit).performClick();
		assertEquals("标题不能为空", toast());

		type(activity, R.id.advisory_edt_title, "建议");
		activity.findViewById(R.id.advisory_commit).performClick();
		waitFor(() -> activity.isFinishing());
		JSONObject row = server.table("guestbook").get(0);
		assertEquals("10", row.getString("type"));
		// No department was chosen, so the first entry's code, 610100101, is stored; sxmc is empty
		// because no matter was picked.
		assertEquals("610100101", row.getString("depart_id"));
		assertEquals("", row.getString("sxmc"));
	}

	@Test
	public void onlineConsultNeedsDepartmentAndIsStored() throws Exception {
		OnlineConsultActivity activity = start(OnlineConsultActivity.class, new Intent());
		ListView departments = activity.findViewById(R.id.lv_consult_department);
		waitFor(() -> departments.getAdapter().getCount() == 2);
		int inputType = ((TextView) activity.findViewById(R.id.content)).getInputType();
		// The content field must accept multi-line text.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, inputType);
		type(activity, R.id.title, "社保");
		type(activity, R.id.content, "如何转移");
		activity.findViewById(R.id.comment_header_righttitle).performClick();
		// With title and content filled but no department picked, sending is refused.
		assertEquals("请选择咨询部门", toast());

		// Position 0 picks the first department, which the form shows and stores as deptNo
		// 610100101.
		departments.performItemClick(null, 0, 0);
		assertEquals("西安市市场监督管理局", text(activity, R.id.tv_department));
		activity.findViewById(R.id.comment_header_righttitle).performClick();
		waitFor(() -> activity.isFinishing());
		assertEquals("咨询提交成功", toast());
		assertEquals(300, shadowOf(activity).getResultCode());
		JSONObject row = server.table("consults").get(0);
		assertEquals("610100101", row.getString("deptNo"));
		assertEquals("如何转移", row.getString("content"));
		// cityCode is stored even though no field on the form sets it.
		assertEquals("610100000000", row.getString("cityCode"));
	}

	@Test
	public void complaintChecksLoginPhoneAndIdCardThenIsStored() throws Exception {
		OnlineComplainActivity activity = start(OnlineComplainActivity.class, new Intent());
		ListView departments = activity.findViewById(R.id.lv_consult_department);
		waitFor(() -> departments.getAdapter().getCount() == 2);
		assertEquals("13800138000", text(activity, R.id.mobile));
		departments.performItemClick(null, 1, 1);
		type(activity, R.id.title, "排队久");
		type(activity, R.id.content, "等了两小时");
		type(activity, R.id.name, "张三");
		// This mobile number has ten digits and is rejected once the user is logged in.
		type(activity, R.id.mobile, "1380013800");
		type(activity, R.id.idCard, "110105194912310021");
		// With login off, sending opens LoginActivity even though the phone is still invalid, so
		// the login check runs before field validation.
		MyApplication.get().setIsLogin(false);
		activity.findViewById(R.id.comment_header_righttitle).performClick();
		assertEquals("com.caldanor.xian.main.user.LoginActivity",
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		MyApplication.get().setIsLogin(true);
		activity.findViewById(R.id.comment_header_righttitle).performClick();
		assertEquals(activity.getString(R.string.account_verify3_error3), toast());
		type(activity, R.id.mobile, "13900139000");
		activity.findViewById(R.id.comment_header_righttitle).performClick();
		assertEquals("身份证无效，不是合法的身份证号码", toast());
		// The two id numbers differ only in the last character. Under the national id mod-11 rule,
		// the first seventeen digits weigh to 167, remainder 2, whose check character is X, so
		// only this number passes.
		type(activity, R.id.idCard, "11010519491231002X");
		activity.findViewById(R.id.comment_header_righttitle).performClick();
		waitFor(() -> activity.isFinishing());
		assertEquals("投诉提交成功", toast());
		JSONObject row = server.table("complaints").get(0);
		assertEquals("610100102", row.getString("deptNo"));
		assertEquals("11010519491231002X", row.getString("idCard"));
		assertEquals("13900139000", row.getString("telephone"));
		assertEquals("张三", row.getString("name"));
	}

	@Test
	public void evaluationStoresStarsAndTextForTheItem() throws Exception {
		WriteEvaluateActivity activity = start(WriteEvaluateActivity.class,
				new Intent().putExtra("item_id", "m1001").putExtra("item_name", "食品经营许可"));
		assertEquals("在线评价", text(activity, R.id.tv_write_title));
		// Sending with no text is refused before any star level has been chosen.
		activity.findViewById(R.id.tv_write_evaluate_finish).performClick();
		assertEquals("评价内容不能为空!", toast());

		((RadioButton) activity.findViewById(R.id.rb_bad)).performClick();
		type(activity, R.id.et_write_evaluate_content, "材料要求不清楚");
		activity.findViewById(R.id.tv_write_evaluate_finish).performClick();
		waitFor(() -> activity.isFinishing());
		assertEquals("评价成功", toast());
		JSONObject row = server.table("evaluations").get(0);
		assertEquals("m1001", row.getString("item_id"));
		assertEquals("食品经营许可", row.getString("item_name"));
		// Choosing rb_bad is stored as star_level 2.
		assertEquals("2", row.getString("star_level"));
		assertEquals("材料要求不清楚", row.getString("evaluate_content"));
	}
}
