/*
 * Drives the app's older activity-based screens under Robolectric with StubRunner: the tabbed
 * IndexLC group, the index tiles, SetContainer, the credit-card rate screen, and mail and SMS
 * sending. Each test builds its activity from an explicit Intent and acts through the
 * CalcTestSupport helpers (click, type, text, waitFor, latestDialogMessage). It then checks the
 * hosted page, the shown text, dialogs, toasts, the MAIL shared preferences or the forms
 * StubServer recorded. Tests that read posted forms clear that record first, so only forms posted
 * during the test count. The mail test starts a GreenMail SMTP server on loopback port 25, and it
 * creates and removes its own export file.
 */
package com.H_C.Tools.LCCalculator;

import static com.H_C.Tools.LCCalculator.CalcTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;

import lcstub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

/** Screens of older versions, each started by its own explicit Intent. */
@RunWith(StubRunner.class)
@Config(shadows = OlderScreensTest.ShadowSdkSandboxActivityAuthority.class)
public class OlderScreensTest {

	/**
	 * The host's ActivityThread has no system context, which the SDK-sandbox check in
	 * LocalActivityManager's launch path reads; no activity here is a sandbox activity.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class ShadowSdkSandboxActivityAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Answering false for every intent keeps LocalActivityManager on its ordinary launch
			// path for the pages the groups host.
			return false;
		}
	}

	private static Activity hosted(ActivityGroup group) {
		// The page an ActivityGroup currently shows; the tests use it to tell which tab, fling or
		// sId took effect.
		return group.getLocalActivityManager().getCurrentActivity();
	}

	/** A quick horizontal swipe over the hosted page, from x0 to x1, given to the page's MyScrollView. */
	private static void fling(View scroll, float x0, float x1) {
		// Four points a third of the way apart, 10 ms between them: for 300 to 20 the x values are
		// 300, about 206.7, about 113.3 and 20 over 30 ms, all at y 50.
		long t = SystemClock.uptimeMillis();
		float[] xs = {x0, x0 + (x1 - x0) / 3, x0 + 2 * (x1 - x0) / 3, x1};
		for (int i = 0; i < xs.length; i++) {
			// The first point is the press, the last the release and the two between are moves, so
			// the view receives a whole gesture from down to up.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent ev = MotionEvent.obtain(t, t + 10 * i, action, xs[i], 50, 0);
			scroll.dispatchTouchEvent(ev);
			// dispatchTouchEvent has handled the event by the time it returns, so the event can go
			// back to the pool.
			ev.recycle();
		}
	}

	private static EditText firstEditText(ViewGroup g) {
		// Depth-first in child order: a ViewGroup child is searched fully before its next sibling,
		// so the first EditText in layout order is returned, and null when the tree has none.
		for (int i = 0; i < g.getChildCount(); i++) {
			View c = g.getChildAt(i);
			EditText e = c instanceof EditText ? (EditText) c : c instanceof ViewGroup ? firstEditText((ViewGroup) c) : null;
			if (e != null) {
				return e;
			}
		}
		return null;
	}

	@Test
	public void indexLCHostsFourPagesSwitchedByTabAndFlingAndReportsStartUp() throws Exception {
		// Clears earlier records, so the loginfo form checked below is the one this start-up
		// posted.
		StubServer.clearPosted();
		ShadowTelephonyManager tm = shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE));
		// A ready SIM with a subscriber id; the start-up report must carry that same id as
		// user_id.
		tm.setSimState(TelephonyManager.SIM_STATE_READY);
		tm.setSubscriberId("460001234567890");
		tm.setSimCountryIso("cn");
		tm.setSimOperator("46000");
		IndexLC index = Robolectric.buildActivity(IndexLC.class).setup().get();
		assertTrue(hosted(index) instanceof PersonIndex);
		// The hosted page's window decor is the first child of main_tab_container, so the page is
		// what the group displays.
		assertEquals(hosted(index).getWindow().getDecorView(),
				((ViewGroup) index.findViewById(R.id.main_tab_container)).getChildAt(0));

		click(index, R.id.main_tab_company);
		assertTrue(hosted(index) instanceof CompanyIndex);
		click(index, R.id.main_tab_message);
		assertTrue(hosted(index) instanceof LCMessage);
		click(index, R.id.main_tab_set);
		assertTrue(hosted(index) instanceof Set);

		// right to left from Set wraps to PersonIndex, then on to CompanyIndex; left to right goes back
		fling(hosted(index).findViewById(R.id.scroll_set), 300, 20);
		// waitFor polls instead of checking at once, so a page change that completes after the
		// gesture returns is still caught.
		waitFor(() -> hosted(index) instanceof PersonIndex);
		fling(hosted(index).findViewById(R.id.scroll_personindex), 300, 20);
		waitFor(() -> hosted(index) instanceof CompanyIndex);
		fling(hosted(index).findViewById(R.id.scroll_companyindex), 20, 300);
		waitFor(() -> hosted(index) instanceof PersonIndex);

		// Runs the main-looper tasks that come due within the next second, which gives the
		// start-up report and the update toast time to run.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		waitFor(() -> !StubServer.postedForms("loginfo").isEmpty() && ShadowToast.getTextOfLatestToast() != null);
		assertEquals("460001234567890", StubServer.postedForms("loginfo").get(0).get("user_id"));
		assertEquals("8", StubServer.postedForms("loginfo").get(0).get("market_code"));
		assertEquals("本软件已有更新版本2.0,请到相应市场升级!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void indexTilesOpenTheirCalculators() {
		PersonIndex person = Robolectric.buildActivity(PersonIndex.class).setup().get();
		// getNextStartedActivity consumes the tile's Intent; building CalculatorContainer from it
		// opens the screen exactly as the tile asked.
		person.findViewById(R.id.pi_tab_loan).performClick();
		CalculatorContainer cc = Robolectric.buildActivity(CalculatorContainer.class,
				shadowOf(person).getNextStartedActivity()).setup().get();
		assertTrue(cc.getSupportFragmentManager().findFragmentByTag("010101001") instanceof LoanCalculator);
		assertEquals("贷款", cc.getSupportActionBar().getTitle());

		person.findViewById(R.id.pi_tab_calc).performClick();
		// The calculator tile starts MathCalculator directly instead of going through
		// CalculatorContainer.
		assertEquals(MathCalculator.class.getName(),
				shadowOf(person).getNextStartedActivity().getComponent().getClassName());

		CompanyIndex company = Robolectric.buildActivity(CompanyIndex.class).setup().get();
		company.findViewById(R.id.ci_tab_depreciation).performClick();
		cc = Robolectric.buildActivity(CalculatorContainer.class,
				shadowOf(company).getNextStartedActivity()).setup().get();
		assertTrue(cc.getSupportFragmentManager().findFragmentByTag("020501001") instanceof Depreciation);
		assertEquals("公司理财---固定资产折旧", cc.getSupportActionBar().getTitle());
	}

	@Test
	public void setContainerHostsAboutOrViewRateTitledWithSName() {
		// sId chooses the hosted page and sName becomes the title text.
		SetContainer about = Robolectric.buildActivity(SetContainer.class,
				new Intent().putExtra("sId", "about").putExtra("sName", "关于")).setup().get();
		assertTrue(hosted(about) instanceof About);
		assertEquals("关于", text(about, R.id.settitle_txt_cid));

		SetContainer rate = Robolectric.buildActivity(SetContainer.class,
				new Intent().putExtra("sId", "viewrate").putExtra("sName", "查看利率")).setup().get();
		assertTrue(hosted(rate) instanceof ViewRate);
		assertEquals("查看利率", text(rate, R.id.settitle_txt_cid));
	}

	@Test
	public void creditCardRealRateShowsTheResultLayoutOfEachMode() {
		CreditCardRealRate cr = Robolectric.buildActivity(CreditCardRealRate.class).setup().get();
		View r1 = cr.findViewById(R.id.lo_ccrealrate_result1), r2 = cr.findViewById(R.id.lo_ccrealrate_result2);
		// At start mode 1's result layout is visible and mode 2's is invisible; the second radio
		// button swaps them.
		assertEquals(View.VISIBLE, r1.getVisibility());
		assertEquals(View.INVISIBLE, r2.getVisibility());
		// the person types the amount into the first field, which then has the focus
		EditText amount = firstEditText((ViewGroup) cr.findViewById(R.id.ccrealrate_scrollview));
		amount.setText("6000");
		amount.requestFocus();
		// Sets the focus the activity reports as well as the view's own, so both agree that the
		// amount field is focused.
		shadowOf(cr).setCurrentFocus(amount);
		// Each calculation sets HAS_RESULT here. The clear below means the second check passes
		// only if the mode-2 run sets the flag again.
		SharedPreferences mail = cr.getSharedPreferences("MAIL", Context.MODE_PRIVATE);
		click(cr, R.id.btn_ccrealrate_begincalc);
		assertTrue(mail.getBoolean("HAS_RESULT", false));

		mail.edit().clear().commit();
		click(cr, R.id.rb_ccrealrate_2);
		assertEquals(View.INVISIBLE, r1.getVisibility());
		assertEquals(View.VISIBLE, r2.getVisibility());
		click(cr, R.id.btn_ccrealrate_begincalc);
		assertTrue(mail.getBoolean("HAS_RESULT", false));
	}

	@Test
	public void mailToSendsTextAndFileOverSmtpAndReportsIt() throws Exception {
		// the exported file, where the app's exports put it (R.string.output_filepath)
		File file = new File(RuntimeEnvironment.getApplication().getString(R.string.output_filepath), "mailto-result.csv");
		// Climbs to the highest directory on the path that does not exist yet, so cleanup removes
		// only what this test makes. made is null when the file's folder already exists.
		File made = file.getParentFile();
		while (!made.getParentFile().exists()) {
			made = made.getParentFile();
		}
		made = made.exists() ? null : made;
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "期数,本金\n1,1000\n".getBytes(StandardCharsets.UTF_8));
		GreenMail mail = new GreenMail(new ServerSetup(25, "127.0.0.1", "smtp"));
		// the mailbox's sign-in differs at first, so the server turns SendMail's sign-in away
		GreenMailUser account = mail.setUser("sender@mail.example", "YOUR_USERNAME", "other");
		mail.start();
		try {
			StubServer.clearPosted();
			MailTo to = Robolectric.buildActivity(MailTo.class, new Intent().putExtra("SUBJECT", "贷款计算结果")
					.putExtra("TEXT", "每月还款1000.00元").putExtra("ATTACH", "mailto-result.csv")).setup().get();
			// An address with nothing after the @ is refused with a dialog before any sending.
			type(to, R.id.edt_mailto_receiver, "someone@");
			click(to, R.id.btn_mailto_send);
			assertEquals("请输入正确的收件人邮件地址。", latestDialogMessage());

			type(to, R.id.edt_mailto_receiver, "friend@example.com");
			click(to, R.id.btn_mailto_send);
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			// The refused sign-in leaves the server with no message, and the failure toast is
			// shown.
			assertEquals("发送邮件失败！1", ShadowToast.getTextOfLatestToast());
			assertEquals(0, mail.getReceivedMessages().length);

			account.setPassword("YOUR_PASSWORD");
			// The sign-in now matches, so the same press succeeds; the reset keeps the earlier
			// failure toast out of the check below.
			ShadowToast.reset();
			click(to, R.id.btn_mailto_send);
			waitFor(() -> !StubServer.postedForms("mailinfo").isEmpty());
			assertEquals("发送邮件成功！", ShadowToast.getTextOfLatestToast());

			MimeMessage[] got = mail.getReceivedMessages();
			assertEquals(1, got.length);
			assertEquals("贷款计算结果", got[0].getSubject());
			// Two parts: the TEXT extra as the body, then the ATTACH file from the export folder,
			// with its name and bytes kept.
			Multipart parts = (Multipart) got[0].getContent();
			assertEquals(2, parts.getCount());
			assertEquals("每月还款1000.00元", parts.getBodyPart(0).getContent().toString());
			Part attached = parts.getBodyPart(1);
			assertEquals("mailto-result.csv", attached.getFileName());
			assertEquals("期数,本金\n1,1000\n", new String(attached.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
			// The accepted receiver is remembered in the MAIL preferences.
			assertEquals("friend@example.com",
					to.getSharedPreferences("MAIL", Context.MODE_PRIVATE).getString("MAIL_RECEIVER", ""));
		} finally {
			mail.stop();
			// Deletes the file, then folders upward from its parent. The loop stops after deleting
			// made or at the first delete that fails, such as a folder still holding other files.
			// It does nothing when made is null.
			file.delete();
			for (File d = file.getParentFile(); made != null && d.delete() && !d.equals(made); d = d.getParentFile()) {
			}
		}
	}

	@Test
	public void sendMessageTextsTheResultAndRemembersTheNumber() throws Exception {
		// The same Intent is used again for the second screen, so only the saved preference can
		// fill the number there.
		Intent start = new Intent().putExtra("TEXT", "每月还款1000.00元");
		SendMessage sm = Robolectric.buildActivity(SendMessage.class, start).setup().get();
		// Ten digits are refused: a dialog appears, no SMS is sent and nothing is saved.
		type(sm, R.id.edt_sendmessage_mobile1, "1380013800");
		click(sm, R.id.btn_sendmessage_send);
		assertEquals("请输入正确的手机号码。", latestDialogMessage());
		assertEquals(null, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertEquals("", sm.getSharedPreferences("MAIL", Context.MODE_PRIVATE).getString("MESSAGE_MOBILE1", ""));

		type(sm, R.id.edt_sendmessage_mobile1, "13800138000");
		click(sm, R.id.btn_sendmessage_send);
		// The SMS shadow records the last text sent: the eleven-digit number as destination and
		// the TEXT extra as the body.
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13800138000", sent.getDestinationAddress());
		assertEquals("每月还款1000.00元", sent.getText());
		assertEquals("短信发送成功", ShadowToast.getTextOfLatestToast());

		SendMessage again = Robolectric.buildActivity(SendMessage.class, start).setup().get();
		assertEquals("13800138000", text(again, R.id.edt_sendmessage_mobile1));
	}
}
