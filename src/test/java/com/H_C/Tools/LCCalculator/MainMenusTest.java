/*
 * Robolectric tests for the menus of the main screen and the calculator container: the landscape
 * two-pane layout, viewing notes, sharing a result, the math calculator and the message board.
 * Input, clicks, text reads, opening a calculator and dialog messages go through the statically
 * imported CalcTestSupport helpers. compoundInterest fills the compound-interest calculator in
 * whatever activity holds it, so the portrait and landscape share tests expect the same TEXT and
 * STREAM. The @After method resets the static config so each test starts as a fresh install.
 */
package com.H_C.Tools.LCCalculator;

import static com.H_C.Tools.LCCalculator.CalcTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.widget.ListView;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import lcstub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(StubRunner.class)
public class MainMenusTest {

	/**
	 * The start-up work leaves lcConfig.txt's values in SysConfig's static map, which outlives the
	 * test in this JVM; forget them so a later test starts like a fresh install.
	 */
	@After
	public void forgetConfig() throws Exception {
		CalcTestSupport.firstStart();
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeShowsTheChosenCalculatorBesideTheListAndItsNote() {
		LCMainActivity main = Robolectric.buildActivity(LCMainActivity.class).setup().get();
		// Idles so the pane's fragment is in place. Before any tap it holds DepositCalculator, the
		// first person row.
		ShadowLooper.idleMainLooper();
		assertTrue(details(main) instanceof DepositCalculator);
		tapRow(main, "Fragment_PersonIndex", 3);
		assertTrue(details(main) instanceof TaxCalculator);
		// In landscape, tapping a row swaps the pane's fragment and starts no activity.
		assertNull(shadowOf(main).getNextStartedActivity());

		// Switching to the company tab shows that tab's first calculator, BondsCalculator, in the
		// pane.
		main.getSupportActionBar().setSelectedNavigationItem(1);
		ShadowLooper.idleMainLooper();
		assertTrue(details(main) instanceof BondsCalculator);
		tapRow(main, "Fragment_CompanyIndex", 6);
		assertTrue(details(main) instanceof EOQ);

		// The note follows the calculator now in the pane, EOQ from company row 6: its name
		// becomes the title and its note string becomes theStr.
		shadowOf(main).clickMenuItem(R.id.menu_land_viewnote);
		Intent note = shadowOf(main).getNextStartedActivity();
		assertEquals(DiscountRateNote.class.getName(), note.getComponent().getClassName());
		assertEquals("经济订货量(EOQ)", note.getStringExtra("title"));
		assertEquals(main.getString(R.string.note_020601001), note.getStringExtra("theStr"));

		// Returning to the person tab brings back TaxCalculator, the earlier choice, not the tab's
		// first row.
		main.getSupportActionBar().setSelectedNavigationItem(0);
		ShadowLooper.idleMainLooper();
		assertTrue(details(main) instanceof TaxCalculator);

		// items and screens are parallel arrays: clicking items[i] must start screens[i].
		int[] items = {R.id.menu_land_mathcalc, R.id.menu_land_billboard, R.id.menu_land_settings};
		Class<?>[] screens = {MathCalculator.class, LCMessage.class, Set.class};
		for (int i = 0; i < items.length; i++) {
			shadowOf(main).clickMenuItem(items[i]);
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeShareCarriesTheResultOfTheCalculatorInThePane() throws Exception {
		LCMainActivity main = Robolectric.buildActivity(LCMainActivity.class).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Row 7 of the person list is the compound-interest calculator, whose fields
		// compoundInterest fills in the pane.
		tapRow(main, "Fragment_PersonIndex", 7);
		compoundInterest(main);
		shadowOf(main).clickMenuItem(R.id.menu_land_share);
		Intent share = sharedIntent(main);
		assertEquals(TEXT, share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(STREAM, share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void viewNoteShowsTheCurrentCalculatorsNote() {
		// Tab 0, row 6. The note activity takes its title and note text from the Intent the menu
		// started.
		CalculatorContainer cc = openCalculator(0, 6);
		shadowOf(cc).clickMenuItem(R.id.menu_cc_viewnote);
		Activity note = Robolectric.buildActivity(DiscountRateNote.class, shadowOf(cc).getNextStartedActivity())
				.setup().get();
		assertEquals("投资", note.getTitle().toString());
		assertEquals(cc.getString(R.string.note_010301001), text(note, R.id.txt_discountratenote));
	}

	@Test
	public void shareCarriesTheLastResultOrSaysThereIsNone() throws Exception {
		Robolectric.buildActivity(LCMainActivity.class).setup();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		CalculatorContainer cc = openCalculator(0, 7);
		shadowOf(cc).clickMenuItem(R.id.menu_cc_share);
		// Sharing before any calculation only shows a dialog with the no-result message.
		assertEquals("目前没有计算结果，请计算后再分享。", latestDialogMessage());

		compoundInterest(cc);
		shadowOf(cc).clickMenuItem(R.id.menu_cc_share);
		Intent share = sharedIntent(cc);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(TEXT, share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(STREAM, share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void mathCalculatorComputesWhatIsTyped() {
		LCMainActivity main = Robolectric.buildActivity(LCMainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.menu_mathcalc);
		Activity mc = Robolectric.buildActivity(MathCalculator.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		// "x" is read as multiplication and "1,000" as a number with a grouping comma: (1+2)=3,
		// 3x3=9, 9/4=2.25, 2.25-1000=-997.75.
		type(mc, R.id.mathcalc_expr, "(1+2)x3/4-1,000");
		click(mc, R.id.mathcalc_equal);
		assertEquals("-997.75", text(mc, R.id.mathcalc_result));
		type(mc, R.id.mathcalc_expr, "5/(2-2)");
		click(mc, R.id.mathcalc_equal);
		// A zero divisor yields this error message in the result field instead of a number.
		assertEquals("错误：除数不能为0", text(mc, R.id.mathcalc_result));

		// The container's own menu starts the same MathCalculator activity.
		CalculatorContainer cc = openCalculator(1, 6);
		shadowOf(cc).clickMenuItem(R.id.menu_cc_mathcalc);
		assertEquals(MathCalculator.class.getName(),
				shadowOf(cc).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void messageBoardChecksTheInputThenPostsIt() throws Exception {
		StubServer.clearPosted();
		LCMainActivity main = Robolectric.buildActivity(LCMainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.menu_billboard);
		LCMessage msg = Robolectric.buildActivity(LCMessage.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		// The checks are met in this order: empty text, over 200 characters, mobile number, email
		// address. Each test input fixes the previous failure and trips the next check.
		click(msg, R.id.btn_message_send);
		assertEquals("请输入留言。", latestDialogMessage());
		// new char[201] holds 201 NUL characters. Replacing them gives a text one character over
		// the 200 limit.
		type(msg, R.id.edt_message_feedback, new String(new char[201]).replace('\0', '好'));
		click(msg, R.id.btn_message_send);
		assertEquals("您的留言不能超过200字符，请修改。", latestDialogMessage());
		type(msg, R.id.edt_message_feedback, "利率能否自动更新？");
		type(msg, R.id.edt_message_mobile, "12345");
		click(msg, R.id.btn_message_send);
		assertEquals("请输入正确的手机号码。", latestDialogMessage());
		type(msg, R.id.edt_message_mobile, "13812345678");
		type(msg, R.id.edt_message_email, "someone@");
		click(msg, R.id.btn_message_send);
		assertEquals("请输入正确的邮件地址。", latestDialogMessage());
		// No feedbackinfo form is posted while any check fails.
		assertTrue(StubServer.postedForms("feedbackinfo").isEmpty());

		type(msg, R.id.edt_message_email, "someone@mail.example.com");
		click(msg, R.id.btn_message_send);
		// The post completes asynchronously, so waitFor waits until the success toast appears.
		waitFor(() -> "发送留言成功!".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, String> posted = StubServer.postedForms("feedbackinfo").get(0);
		assertEquals("利率能否自动更新？", posted.get("feedback_text"));
		assertEquals("13812345678", posted.get("mobile"));
		assertEquals("someone@mail.example.com", posted.get("email"));
		// A successful send empties the feedback field.
		assertEquals("", text(msg, R.id.edt_message_feedback));
	}

	/** 1000 at 5% over 2 periods: 1000 x 1.05^2 = 1102.50; the result list goes to result_list.csv. */
	private static final String TEXT = "初始本金:1,000.00元;复利率:5%;期数:2期;本利和:1,102.50元\n<来自安卓应用--理财计算器>";
	/**
	 * The file the share attaches as EXTRA_STREAM, where the result list is written.
	 */
	private static final Uri STREAM = Uri.parse("file:///sdcard/LCCalculator/result_list.csv");

	/**
	 * Works on any Activity, so it serves both CalculatorContainer and the landscape main screen.
	 * It also checks the shown total, which has grouping and two decimals.
	 */
	private static void compoundInterest(Activity a) {
		type(a, R.id.edt_compoundinterest_principal, "1000");
		type(a, R.id.edt_compoundinterest_rate, "5");
		type(a, R.id.edt_compoundinterest_num, "2");
		click(a, R.id.btn_compoundinterest_begincalc);
		assertEquals("1,102.50", text(a, R.id.edt_compoundinterest_total));
	}

	private static Fragment details(LCMainActivity main) {
		// The calculator in the detail pane, found by its container id rather than a tag.
		return main.getSupportFragmentManager().findFragmentById(R.id.details);
	}

	private static void tapRow(LCMainActivity main, String tag, int row) {
		ListView lv = ((ListFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getListView();
		// The row index is passed as both position and id. The idle below lets the pane's fragment
		// change complete before it is read.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		ShadowLooper.idleMainLooper();
	}

	/** The Intent the share action provider offers (its chooser model is package-private). */
	private static Intent sharedIntent(Context c) throws Exception {
		Class<?> model = Class.forName("android.support.v7.widget.ActivityChooserModel");
		// get returns the model kept for this context and history file name, so the name must
		// match the one the share action provider uses. getIntent then returns the Intent that
		// provider offers.
		Object m = model.getMethod("get", Context.class, String.class).invoke(null, c, "share_history.xml");
		return (Intent) model.getMethod("getIntent").invoke(m);
	}
}
