/*
 * Robolectric tests that drive LCMainActivity through its action-bar tabs, view pager, list
 * fragments, back key and start-up work. The checks run against the GlobalVar name and ID tables
 * and against the forms StubServer records. Each test builds its own activity with setup(). The
 * start-up test clears StubServer's recorded posts and calls CalcTestSupport.firstStart() before
 * building, so what it reads back comes from that one start. The two private helpers find a list
 * fragment by its tag, then check its rows or click one of them.
 */
package com.H_C.Tools.LCCalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import lcstub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(StubRunner.class)
public class LCMainActivityTest {

	@Test
	public void startShowsBothTabsAndAllCalculatorNames() {
		LCMainActivity main = Robolectric.buildActivity(LCMainActivity.class).setup().get();
		ActionBar ab = main.getSupportActionBar();
		// Tab order matters: assertOpens selects tab 0 for the person list and tab 1 for the
		// company list.
		assertEquals(2, ab.getTabCount());
		assertEquals(main.getString(R.string.main_tab_person), ab.getTabAt(0).getText());
		assertEquals(main.getString(R.string.main_tab_company), ab.getTabAt(1).getText());

		// The counts are pinned here because assertRows loops over names.length, so a shortened
		// table would still pass there.
		assertEquals(11, GlobalVar.CalcNames_Person.length);
		assertEquals(12, GlobalVar.CalcNames_Company.length);
		assertRows(main, "Fragment_PersonIndex", GlobalVar.CalcNames_Person);
		assertRows(main, "Fragment_CompanyIndex", GlobalVar.CalcNames_Company);
	}

	@Test
	public void swipingThePagerSelectsTheTab() {
		LCMainActivity main = Robolectric.buildActivity(LCMainActivity.class).setup().get();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) main.findViewById(R.id.vPager);
		pager.setCurrentItem(1);
		// Idles the main looper so any work posted by the page change runs before the selected tab
		// is read.
		ShadowLooper.idleMainLooper();
		assertEquals(1, main.getSupportActionBar().getSelectedNavigationIndex());
		// The reverse direction needs no idling: selecting a tab has already moved the pager when
		// the next line reads it.
		main.getSupportActionBar().setSelectedNavigationItem(0);
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void startUpPostsUsageLogSavesConfigAndToastsNewerVersion() throws Exception {
		// StubServer keeps forms posted by earlier tests, so clearing it makes get(0) below this
		// start's log.
		StubServer.clearPosted();
		CalcTestSupport.firstStart();
		Context app = RuntimeEnvironment.getApplication();
		ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		// Each SIM value set here is expected back in the loginfo form: subscriber ID as user_id,
		// country as user_pos, operator as net_type.
		tm.setSimState(TelephonyManager.SIM_STATE_READY);
		tm.setSubscriberId("460001234567890");
		tm.setSimCountryIso("cn");
		tm.setSimOperator("46000");

		Robolectric.buildActivity(LCMainActivity.class).setup();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The post and the toast arrive asynchronously, so the loop polls at most 100 times, 50 ms
		// apart (about 5 s). If it stops without a post, get(0) below throws.
		for (int i = 0; i < 100 && (ShadowToast.getTextOfLatestToast() == null || StubServer.postedForms("loginfo").isEmpty()); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		Map<String, String> log = StubServer.postedForms("loginfo").get(0);
		assertEquals("460001234567890", log.get("user_id"));
		assertEquals("cn", log.get("user_pos"));
		assertEquals("46000", log.get("net_type"));
		assertEquals("1", log.get("log_type"));
		assertEquals("1", log.get("app_version"));
		// The toast compares the version the StubServer answers with (2.0) against the local
		// version code 1.
		assertEquals("本软件已有更新版本2.0,请到相应市场升级!", ShadowToast.getTextOfLatestToast());

		// Resets the static config again, so the values checked are the ones readSysConfig loads,
		// not what is left in memory.
		CalcTestSupport.firstStart();
		SysConfig.readSysConfig(app);
		assertEquals(1, SysConfig.run_times);
		assertEquals(1, SysConfig.local_version_code);
	}

	@Test
	public void backAsksBeforeQuitting() {
		LCMainActivity main = Robolectric.buildActivity(LCMainActivity.class).setup().get();
		// onKeyDown returns true, consuming the back key, and shows a confirmation dialog instead
		// of finishing.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确实退出理财计算器吗?", shadowOf(dialog).getMessage().toString());
		assertFalse(main.isFinishing());
		// Only the positive button finishes the activity. Idling lets the click's work run before
		// isFinishing is checked.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(main.isFinishing());
	}

	@Test
	public void firstRowOfEachListOpensItsCalculator() {
		assertOpens(0, "Fragment_PersonIndex", "person", GlobalVar.CalcIDs_Person[0], DepositCalculator.class);
		assertOpens(1, "Fragment_CompanyIndex", "company", GlobalVar.CalcIDs_Company[0], BondsCalculator.class);
	}

	/**
	 * Selects a tab and clicks its first row, then checks the Intent the click starts:
	 * CalculatorContainer with the calcType and calcID extras. It then builds that container and
	 * checks that a fragment tagged with calcID is an instance of the expected class and that the
	 * title equals calcName. It also checks that recreating the container restores the same
	 * calculator.
	 */
	private static void assertOpens(int tab, String tag, String type, String id, Class<?> calculator) {
		LCMainActivity main = Robolectric.buildActivity(LCMainActivity.class).setup().get();
		main.getSupportActionBar().setSelectedNavigationItem(tab);
		ListFragment list = (ListFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
		ListView lv = list.getListView();
		// The row view comes from the adapter with no convertView, and position and id are both 0.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);

		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(CalculatorContainer.class.getName(), started.getComponent().getClassName());
		assertEquals(type, started.getStringExtra("calcType"));
		assertEquals(id, started.getStringExtra("calcID"));
		org.robolectric.android.controller.ActivityController<CalculatorContainer> shown =
				Robolectric.buildActivity(CalculatorContainer.class, started).setup();
		CalculatorContainer cc = shown.get();
		assertTrue(calculator.isInstance(cc.getSupportFragmentManager().findFragmentByTag(id)));
		assertEquals(started.getStringExtra("calcName"), cc.getSupportActionBar().getTitle());
		// recreated (e.g. turned): the restored calculator, and no second one on top
		cc = shown.recreate().get();
		// Exactly one fragment after recreate means the container did not add a new calculator
		// over the restored one.
		assertEquals(1, cc.getSupportFragmentManager().getFragments().size());
		assertEquals(started.getStringExtra("calcName"), cc.getSupportActionBar().getTitle());
	}

	/**
	 * Compares the adapter's count with names.length, then the text of each row's
	 * R.id.text_listfragment against names[i]. Each row is built fresh with a null convertView.
	 */
	private static void assertRows(LCMainActivity main, String tag, String[] names) {
		ListFragment list = (ListFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
		ListView lv = list.getListView();
		assertEquals(names.length, lv.getAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.text_listfragment)).getText().toString());
		}
	}
}
