package com.H_C.Tools.LCCalculator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Shared steps of the tests: open a calculator as a person does, type, press, wait for workers. */
final class CalcTestSupport {
	private CalcTestSupport() {
	}

	/**
	 * Starts LCMainActivity, picks the tab (0 personal, 1 company), taps the row and starts
	 * CalculatorContainer with the Intent the list built.
	 */
	static CalculatorContainer openCalculator(int tab, int row) {
		LCMainActivity main = Robolectric.buildActivity(LCMainActivity.class).setup().get();
		main.getSupportActionBar().setSelectedNavigationItem(tab);
		ListFragment list = (ListFragment) main.getSupportFragmentManager()
				.findFragmentByTag(tab == 0 ? "Fragment_PersonIndex" : "Fragment_CompanyIndex");
		ListView lv = list.getListView();
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		Intent started = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(CalculatorContainer.class, started).setup().get();
	}

	/** Types into a field as a tap does: it takes the focus (Robolectric's getCurrentFocus needs telling). */
	static void type(Activity a, int id, String text) {
		android.view.View v = a.findViewById(id);
		v.requestFocus();
		shadowOf(a).setCurrentFocus(v);
		((TextView) v).setText(text);
	}

	static void select(Activity a, int spinner, int position) {
		((android.widget.Spinner) a.findViewById(spinner)).setSelection(position);
		ShadowLooper.idleMainLooper();
	}

	/** Taps a date field and sets the date in its picker (month 1-12). */
	static void pickDate(Activity a, int id, int y, int m, int d) {
		click(a, id);
		android.app.DatePickerDialog dp = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
		dp.updateDate(y, m - 1, d);
		dp.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The device's storage: mounted, with /sdcard present (the app makes only LCCalculator/ in it). */
	static void mountStorage() {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		new java.io.File("/sdcard").mkdirs();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Runs the main looper until the condition holds (worker threads post back to it), 10 s at most. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		assertTrue("condition not met in time", condition.call());
	}

	/**
	 * SysConfig's state is static and outlives each test's files (a device starts a new process):
	 * back to a first start, with no lcConfig.txt read yet.
	 */
	static void firstStart() throws Exception {
		java.lang.reflect.Field f = SysConfig.class.getDeclaredField("varConfig");
		f.setAccessible(true);
		((java.util.Map<?, ?>) f.get(null)).clear();
	}

	/**
	 * Watches the window's focus: get() is the view that last gained it. A requestFocus made off the
	 * main thread throws before the window is told, so the field never shows here.
	 */
	static java.util.concurrent.atomic.AtomicReference<android.view.View> watchFocus(Activity a) {
		java.util.concurrent.atomic.AtomicReference<android.view.View> gained =
				new java.util.concurrent.atomic.AtomicReference<>();
		a.getWindow().getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener((o, n) -> gained.set(n));
		return gained;
	}

	/**
	 * Pressing button asks for an empty field: the worker's dialog says msg and the field takes the
	 * focus. Returns the focus watcher, for later moves of the focus.
	 */
	static java.util.concurrent.atomic.AtomicReference<android.view.View> asks(Activity a, int button, String msg,
			int field) throws Exception {
		java.util.concurrent.atomic.AtomicReference<android.view.View> focus = watchFocus(a);
		click(a, button);
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& msg.equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
		waitFor(() -> focus.get() == a.findViewById(field));
		return focus;
	}

	/** With the stand-in down, pressing button tells the user that the server can't be reached. */
	static void serverUnreachable(Activity a, int button) throws Exception {
		StubRunner.serverDown();
		try {
			org.robolectric.shadows.ShadowToast.reset();
			click(a, button);
			waitFor(() -> "无法连接云计算服务器,请检查网络!".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		} finally {
			StubRunner.serverUp();
		}
	}

	/** Message of the newest dialog (GlobalVar.InfoDialog), after the worker's post has run. */
	static String latestDialogMessage() throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}
}
