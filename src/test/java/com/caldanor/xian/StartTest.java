/*
 * Launches MainActivity against the local PortalServer and waits for the home content to load. It
 * then checks for the three tab titles among the visible texts and renders the window to a PNG.
 */
package com.caldanor.xian;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: MainActivity against the server stand-in; prints the first screen's texts and saves
 * a screenshot to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends ServerTest {

	@Test
	public void launcherOpensOnTheTabBar() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// The gov_scrolltop container fills only after the server reply is handled on the main
		// looper; checking before it has children would read an empty screen.
		waitFor(() -> ((ViewGroup) activity.findViewById(R.id.gov_scrolltop)).getChildCount() > 0);
		View root = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<>();
		collectTexts(root, texts);
		System.out.println("First screen texts: " + texts);
		assertTrue(texts.containsAll(java.util.Arrays.asList("首页", "办事大厅", "我的")));

		// NATIVE graphics mode lets draw produce real pixels; the bitmap takes the decor view's
		// laid-out size.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		// The path is relative to the working directory, and its target folder must already exist,
		// or FileOutputStream throws.
		File file = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	private static void collectTexts(View view, List<String> texts) {
		// Returning here also skips every child, so texts inside hidden or zero-height groups are
		// never collected.
		if (!view.isShown() || view.getHeight() == 0) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
