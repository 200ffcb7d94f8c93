/*
 * Drives the settings screen end to end under Robolectric: each test starts from a config file
 * written as after two earlier runs, opens Set through the main activity's menu, then taps its
 * rows and checks the config file, the static SysConfig values, toasts, dialogs and the intents
 * that start About, ViewRate and VersionList. Network answers come from StubServer, so the
 * expected versions and rates are the ones it serves. Robolectric only records started intents, so
 * each follow-on activity is built by hand from getNextStartedActivity, and list results are
 * handed back with receiveResult.
 */
package com.H_C.Tools.LCCalculator;

import static com.H_C.Tools.LCCalculator.CalcTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lcstub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * StubRunner starts StubServer once per JVM before these tests run, so the version and rate
 * requests below have a server to reach.
 */
@RunWith(StubRunner.class)
public class SettingsTest {

	/**
	 * lcConfig.txt as two earlier runs left it, so this is the third start; the start-up version
	 * check is off, so every version toast comes from Set.
	 */
	@Before
	public void earlierRun() throws Exception {
		// Written before any activity is built, so the start-up read sees run_times=2; About later
		// shows 3 uses from it.
		Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "lcConfig.txt").toPath(),
				"{run_times=2, local_version_code=1, this_log_time=2014/12/01-08:00:00, auto_check_version=false}".getBytes(StandardCharsets.UTF_8));
	}

	/** Starts the app, lets its start-up work run (package info, lcConfig.txt), opens Set from the menu. */
	private static Set openSettings() {
		LCMainActivity main = Robolectric.buildActivity(LCMainActivity.class).setup().get();
		// Advances the main looper by one second so the work LCMainActivity posts at start-up has
		// run before the menu is tapped.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		// The menu tap only records an Intent; building Set from it gives the test the activity
		// the app asked for, with its extras.
		return Robolectric.buildActivity(Set.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/**
	 * Reads lcConfig.txt back as text so tests can look for the key=value pairs Set wrote.
	 */
	private static String config(Activity a) throws Exception {
		return new String(Files.readAllBytes(new File(a.getFilesDir(), "lcConfig.txt").toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * The start-up work leaves lcConfig.txt's values in SysConfig's static map, which outlives the
	 * test in this JVM; forget them so a later test starts like a fresh install.
	 */
	@After
	public void forgetConfig() throws Exception {
		CalcTestSupport.firstStart();
	}

	@Test
	public void autoCheckSwitchIsSavedToTheConfigFile() throws Exception {
		Set set = openSettings();
		CheckBox box = (CheckBox) set.findViewById(R.id.set_chk_update);
		// Starts unchecked because earlierRun wrote auto_check_version=false.
		assertFalse(box.isChecked());
		click(set, R.id.set_tab_update_check);
		assertTrue(box.isChecked());
		assertTrue(config(set).contains("auto_check_version=true"));
		// Clearing the static and reading the file again proves the true value came from disk, not
		// from the field Set already changed.
		SysConfig.auto_check_version = false;
		SysConfig.readSysConfig(set);
		assertTrue(SysConfig.auto_check_version);
		click(set, R.id.set_tab_update_check);
		assertTrue(config(set).contains("auto_check_version=false"));
	}

	@Test
	public void checkVersionToastsTheNewerVersion() throws Exception {
		Set set = openSettings();
		// Clears earlier toasts so the wait below can only end on the one this click produces.
		ShadowToast.reset();
		click(set, R.id.set_tab_update_do);
		// The toast follows the server's answer, so it is awaited rather than read right after the
		// click.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("本软件已有更新版本2.0,请到相应市场升级!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newerRatesAreLoadedAndSaved() throws Exception {
		Set set = openSettings();
		click(set, R.id.set_tab_rate_refresh);
		assertEquals("发现新版本利率及利息税率参数，是否升级？", latestDialogMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "更新利率及利息税率参数成功!".equals(ShadowToast.getTextOfLatestToast()));
		// The served rates replace SysConfig's statics and are also written to lcConfig.txt;
		// passing saved as the message prints the whole file when a check fails.
		assertEquals(2.35, SysConfig.deposit_dq_zczq_3, 1e-9);
		assertEquals(20141122, (int) SysConfig.rate_version_sy);
		String saved = config(set);
		assertTrue(saved, saved.contains("deposit_dq_zczq_3=2.35"));
		assertTrue(saved, saved.contains("deposit_tz_7=1.35"));
		assertTrue(saved, saved.contains("loan_gjj_360=4.25"));
		assertTrue(saved, saved.contains("loan_sy_above=6.15"));
		assertTrue(saved, saved.contains("rate_version_sy=20141122"));

		// With rate_version_sy now 20141122, a second refresh must find nothing newer.
		ShadowToast.reset();
		click(set, R.id.set_tab_rate_refresh);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("当前已是最新版本利率及利息税率参数，无需更新!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newerRatesFoundAfterLeavingAskNothing() throws Exception {
		Set set = openSettings();
		// Clears dialogs so getLatestDialog can only return one created after this click.
		ShadowDialog.reset();
		set.findViewById(R.id.set_tab_rate_refresh).performClick();
		// Finishing right after the click means the server's reply arrives after Set is gone.
		set.finish();
		// postedForms confirms the version request reached the server; the sleep and looper idle
		// give its reply time to reach the main thread, where a dialog would show if Set still
		// asked.
		waitFor(() -> StubServer.postedForms("getrateversion").size() > 0);
		Thread.sleep(1000);
		ShadowLooper.idleMainLooper();
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void aboutShowsVersionAndUse() {
		Set set = openSettings();
		click(set, R.id.set_tab_about);
		Activity about = Robolectric.buildActivity(About.class, shadowOf(set).getNextStartedActivity()).setup().get();
		assertEquals("1", text(about, R.id.about_txt_vercode));
		assertEquals("1.0", text(about, R.id.about_txt_vername));
		// lastlogtime matches this_log_time from earlierRun, and usetimes 3 is run_times 2 plus
		// this start.
		assertEquals("2014/12/01-08:00:00", text(about, R.id.about_txt_lastlogtime));
		assertEquals("3", text(about, R.id.about_txt_usetimes));
	}

	@Test
	public void viewRateShowsRatesAndLoadsAnOlderVersion() throws Exception {
		Set set = openSettings();
		click(set, R.id.set_tab_rate_view);
		ViewRate vr = Robolectric.buildActivity(ViewRate.class, shadowOf(set).getNextStartedActivity()).setup().get();
		// Before any pick, the screen shows the rates SysConfig holds, deposit version 20120706.
		assertEquals("2.6", text(vr, R.id.viewrate_txt_deposit_zczq_3));
		assertEquals("0.0", text(vr, R.id.viewrate_txt_lxsl));
		assertEquals("4.0", text(vr, R.id.viewrate_txt_loan_gjj_60));
		assertEquals("6.55", text(vr, R.id.viewrate_txt_loan_sy_above));
		assertEquals("版本:20120706", text(vr, R.id.viewrate_ck_version));

		// Rows are chosen by position, so the server's list order matters: row 2 of the deposit
		// list is 20120608.
		pickVersion(vr, R.id.viewrate_tab_ck_version, 2, "20120608");
		waitFor(() -> text(vr, R.id.viewrate_ck_version).equals("版本:20120608"));
		assertEquals("2.85", text(vr, R.id.viewrate_txt_deposit_zczq_3));
		assertEquals("1.39", text(vr, R.id.viewrate_txt_deposit_tzck_7));

		pickVersion(vr, R.id.viewrate_tab_lxsl_version, 2, "19991101");
		waitFor(() -> text(vr, R.id.viewrate_lxsl_version).equals("版本:19991101"));
		assertEquals("20", text(vr, R.id.viewrate_txt_lxsl));

		pickVersion(vr, R.id.viewrate_tab_gjjdk_version, 0, "20141122");
		waitFor(() -> text(vr, R.id.viewrate_gjjdk_version).equals("版本:20141122"));
		assertEquals("3.75", text(vr, R.id.viewrate_txt_loan_gjj_60));

		pickVersion(vr, R.id.viewrate_tab_sydk_version, 1, "20120706");
		waitFor(() -> text(vr, R.id.viewrate_sydk_version).equals("版本:20120706"));
		assertEquals("6.55", text(vr, R.id.viewrate_txt_loan_sy_above));
	}

	@Test
	public void eachVersionListGoesToItsOwnTab() throws Exception {
		Set set = openSettings();
		click(set, R.id.set_tab_rate_view);
		ViewRate vr = Robolectric.buildActivity(ViewRate.class, shadowOf(set).getNextStartedActivity()).setup().get();
		// the second tab is tapped before the first tab's list arrives
		vr.findViewById(R.id.viewrate_tab_ck_version).performClick();
		vr.findViewById(R.id.viewrate_tab_lxsl_version).performClick();
		// Each started VersionList intent is taken from the queue as it appears; the wait ends
		// once both tabs have opened a list, in whichever order the replies came.
		List<Object> lists = new ArrayList<>();
		waitFor(() -> {
			Intent i = shadowOf(vr).getNextStartedActivity();
			if (i != null) {
				lists.add(i.getSerializableExtra("LISTDATA"));
			}
			return lists.size() == 2;
		});
		// each list holds its own versions once: 20120608 is a deposit version, 19991101 a tax one
		for (Object l : lists) {
			List<?> versions = (List<?>) l;
			// No duplicates in a list, and exactly one of the two marker versions in each, so
			// neither list mixed in the other tab's versions.
			assertEquals(versions.size(), new HashSet<>(versions).size());
			assertTrue(versions.toString(), versions.contains("20120608") != versions.contains("19991101"));
		}
	}

	/** Taps a category, waits for VersionList, checks the versions offered and taps row. */
	private static void pickVersion(ViewRate vr, int tab, int row, String version) throws Exception {
		click(vr, tab);
		// A one-slot array lets the lambda store the intent it saw, since a lambda cannot assign a
		// local variable.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(vr).getNextStartedActivity()) != null);
		Intent list = started[0];
		// Built by hand from the recorded intent; after the row tap its result code and intent go
		// back to ViewRate through receiveResult, as if the app returned from the list.
		Activity vl = Robolectric.buildActivity(VersionList.class, list).setup().get();
		ListView lv = (ListView) vl.findViewById(R.id.versionlist_list);
		// Checks the row about to be tapped, so a changed list order fails here rather than as
		// wrong rates later.
		assertEquals(version, lv.getAdapter().getItem(row));
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		shadowOf(vr).receiveResult(list, shadowOf(vl).getResultCode(), shadowOf(vl).getResultIntent());
	}
}
