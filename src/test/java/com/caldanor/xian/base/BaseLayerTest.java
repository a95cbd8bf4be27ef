/*
 * Robolectric unit tests for the shared base layer: the notice content provider, CommonDialog,
 * ResponseParser's body codes, QR creation, distance text, the transport encoding and CommonUtils
 * helpers. Each test calls the real class and checks its output against fixed expectations.
 * decrypt mirrors the encoding so that round trips can be checked.
 */
package com.caldanor.xian.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.cache.ResponseParser;
import com.caldanor.xian.base.data.IDataProvider;
import com.caldanor.xian.base.dialog.CommonDialog;
import com.caldanor.xian.base.util.CommonUtils;
import com.caldanor.xian.base.util.EncryptUtils;
import com.caldanor.xian.base.util.QrCodeUtils;
import com.caldanor.xian.main.hall.util.DistanceCalculator;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLDecoder;

@RunWith(RobolectricTestRunner.class)
public class BaseLayerTest {

	@Test
	public void noticeCacheKeepsEachTableApart() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Each notice table gets one row whose MSG_ID is the URI's last segment. A row landing in
		// the wrong table would show up as a second row or a wrong id.
		Uri[] uris = {IDataProvider.uriGovNotice, IDataProvider.uriSysNotice, IDataProvider.uriPersNotice, IDataProvider.uriOpsNotice};
		for (Uri uri : uris) {
			ContentValues values = new ContentValues();
			values.put("MSG_ID", uri.getLastPathSegment());
			values.put("ISREAD", "0");
			resolver.insert(uri, values);
		}
		for (Uri uri : uris) {
			ContentValues read = new ContentValues();
			read.put("ISREAD", "1");
			// Updating by that id must touch exactly one row, which shows that updates go to the
			// table the URI names.
			assertEquals(1, resolver.update(uri, read, "MSG_ID=?", new String[]{uri.getLastPathSegment()}));
			try (Cursor cursor = resolver.query(uri, new String[]{"MSG_ID", "ISREAD"}, null, null, null)) {
				assertEquals(1, cursor.getCount());
				cursor.moveToFirst();
				assertEquals(uri.getLastPathSegment(), cursor.getString(0));
				assertEquals("1", cursor.getString(1));
			}
		}
		// A URI naming no known table still answers: the query finds one row and the delete
		// removes one. The government table is empty afterwards, so unknown paths fall through to
		// that table.
		Uri unknown = Uri.parse("content://com.caldanor.weihai/OTHER");
		try (Cursor cursor = resolver.query(unknown, null, null, null, null)) {
			assertEquals(1, cursor.getCount());
		}
		assertEquals(1, resolver.delete(unknown, null, null));
		try (Cursor cursor = resolver.query(IDataProvider.uriGovNotice, null, null, null, null)) {
			assertEquals(0, cursor.getCount());
		}
		// The system table's row survived the delete on the unknown path, so that delete touched
		// no other table.
		assertEquals(1, resolver.delete(IDataProvider.uriSysNotice, null, null));
	}

	@Test
	public void commonDialogShowsWhatWasSetAndRunsTheListener() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		CommonDialog dialog = new CommonDialog(activity, false);
		final boolean[] clicked = {false};
		dialog.setTitle("提示");
		dialog.setMessage("确定退出吗？");
		dialog.setSubmitButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicked[0] = true;
			}
		});
		// No show() call is made, yet the dialog is showing after the setters. Setting only a
		// submit button leaves the cancel button GONE.
		android.app.Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		assertEquals("提示", ((TextView) shown.findViewById(R.id.common_dialog_title)).getText().toString());
		assertEquals("确定退出吗？", ((TextView) shown.findViewById(R.id.common_dialog_content)).getText().toString());
		Button submit = shown.findViewById(R.id.common_dialog_btn_submit);
		assertEquals(View.VISIBLE, submit.getVisibility());
		assertEquals(View.GONE, shown.findViewById(R.id.common_dialog_btn_cancel).getVisibility());
		submit.performClick();
		assertTrue(clicked[0]);
	}

	@Test
	public void responseParserClassifiesBodies() {
		ResponseParser parser = new ResponseParser(RuntimeEnvironment.getApplication(), false);
		// Each body shape maps to its own code: empty text, JSON with data and no error, error
		// codes 500, 702 and 400 (each with a different result), and an HTML page.
		assertEquals(90501, parser.parseData(""));
		assertEquals(90502, parser.parseData("{\"data\":[1,2]}"));
		assertEquals(90700, parser.parseData("{\"error\":{\"code\":\"500\",\"error\":\"x\"}}"));
		assertEquals(90600, parser.parseData("{\"error\":{\"code\":\"702\",\"error\":\"x\"}}"));
		assertEquals(90500, parser.parseData("{\"error\":{\"code\":\"400\",\"error\":\"x\"}}"));
		assertEquals(90503, parser.parseData("<!DOCTYPE html><html></html>"));
	}

	@Test
	public void qrCodeDecodesBackToItsText() throws Exception {
		Bitmap bitmap = QrCodeUtils.createQRCode("https://xian.example/item?id=42", 300);
		assertEquals(300, bitmap.getWidth());
		assertEquals(300, bitmap.getHeight());
		int[] pixels = new int[300 * 300];
		// Stride 300 copies the whole image row by row, so RGBLuminanceSource rebuilds the same
		// 300 by 300 grid for the decoder.
		bitmap.getPixels(pixels, 0, 300, 0, 0, 300, 300);
		BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(300, 300, pixels)));
		assertEquals("https://xian.example/item?id=42", new QRCodeReader().decode(binary).getText());
	}

	@Test
	public void distanceInMetresBelowOneKilometreElseKilometres() {
		// 0.001 degrees of latitude is about 111 m, shown in metres with one decimal. 0.1 degrees
		// is about 11.13 km, over one kilometre, so the result switches to kilometres with two
		// decimals.
		assertEquals("111.0米", DistanceCalculator.gps2m(34.000, 108.9, 34.001, 108.9));
		assertEquals("11.13公里", DistanceCalculator.gps2m(34.0, 108.9, 34.1, 108.9));
	}

	@Test
	public void encryptIsStableAndTokensDiffer() throws Exception {
		assertEquals(EncryptUtils.encrypt("13800000000"), EncryptUtils.encrypt("13800000000"));
		assertNotEquals(EncryptUtils.encrypt("13800000000"), EncryptUtils.encrypt("13800000001"));
		// encryptToken gives different text for equal input but a constant length. decrypt shows
		// the token and the second argument at its end, so the varying part sits before them.
		String first = EncryptUtils.encryptToken("token", "1700000000");
		String second = EncryptUtils.encryptToken("token", "1700000000");
		assertNotEquals(first, second);
		assertEquals(first.length(), second.length());
		assertEquals("vqvr", EncryptUtils.encrypt("ab"));
		assertEquals("密码ab", decrypt(EncryptUtils.encrypt("密码ab")));
		assertTrue(decrypt(EncryptUtils.encryptToken("token", "西安市")).endsWith("token西安市"));
	}

	/** The transport form turned back as the server does: two characters 'p' + digit ('o' for 15) per UTF-8 byte. */
	private static String decrypt(String sent) throws Exception {
		String digits = URLDecoder.decode(sent, "UTF-8");
		byte[] bytes = new byte[digits.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Each half-byte is 'p' plus its value, except 15, which is sent as 'o'. For example,
			// byte 0x3F arrives as "so": 's' - 'p' gives 3 for the high half, and 'o' gives 15 for
			// the low half.
			int high = digits.charAt(2 * i) == 'o' ? 15 : digits.charAt(2 * i) - 'p';
			int low = digits.charAt(2 * i + 1) == 'o' ? 15 : digits.charAt(2 * i + 1) - 'p';
			bytes[i] = (byte) (high << 4 | low);
		}
		return new String(bytes, "UTF-8");
	}

	@Test
	public void doubleToStringKeepsTheWholeNumberAndOpenGpsOpensLocationSettings() {
		// DoubleToString truncates toward zero (3.7 gives "3") and writes large values without an
		// exponent; the Object overload behaves the same.
		assertEquals("3", CommonUtils.DoubleToString(3.7));
		assertEquals("1700000000123", CommonUtils.DoubleToString(1700000000123d));
		assertEquals("12000000", CommonUtils.DoubleToString((Object) 12000000.5d));
		CommonUtils.openGPS(RuntimeEnvironment.getApplication());
		// openGPS starts the location-source settings screen, which Robolectric records instead of
		// launching.
		Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
	}
}
