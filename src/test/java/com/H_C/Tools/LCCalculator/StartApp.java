/*
 * Starts LCMainActivity as a device without a SIM card would, lets its start-up work and any
 * server replies run, then draws the whole window into a bitmap saved as target/start.png and
 * prints the action bar tabs, each visible non-empty text and the latest toast. Native graphics
 * mode at a 360x640 dp xhdpi size gives the drawing real pixels.
 */
package com.H_C.Tools.LCCalculator;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.app.ActionBar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part of starting the app (README: "Start"): launches LCMainActivity under Robolectric,
 * lets its start-up work run, writes target/start.png and prints the visible texts.
 * Not part of the test suite (surefire excludes it unless named with -Dtest=StartApp).
 */
@RunWith(StubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	@Test
	public void start() throws Exception {
		// A device without a SIM card answers "" where Robolectric answers null.
		ShadowTelephonyManager tm = Shadows.shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE));
		tm.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		tm.setSimCountryIso("");
		tm.setSimOperator("");
		LCMainActivity activity = Robolectric.buildActivity(LCMainActivity.class).setup().get();
		// Looper time runs the work posted at start-up; the real sleep lets background requests
		// answer, and the last idle delivers what they posted back to the main thread.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		Thread.sleep(1500);
		ShadowLooper.idleMainLooper();

		View root = activity.getWindow().getDecorView().getRootView();
		// The decor view was laid out by setup, so its size sizes the bitmap and draw renders the
		// whole window.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Tab labels are read from the ActionBar directly, besides the texts printTexts finds in
		// the view tree.
		ActionBar ab = activity.getSupportActionBar();
		for (int i = 0; i < ab.getTabCount(); i++) {
			System.out.println("[tab] " + ab.getTabAt(i).getText());
		}
		printTexts(root);
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	private static void printTexts(View v) {
		// A view that is not visible prunes its whole subtree, so texts inside hidden containers
		// are never printed.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			// Children are visited in index order, so output follows the layout depth-first.
			for (int i = 0; i < g.getChildCount(); i++) {
				printTexts(g.getChildAt(i));
			}
		}
	}
}
