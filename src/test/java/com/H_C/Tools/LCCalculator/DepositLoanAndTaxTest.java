/*
 * Tests the four personal calculators, rows 0 to 3 of the personal tab: deposit, loan, early
 * repayment and income tax. Each test also covers the screens a calculator starts: SelectRatio,
 * BankList, SetOutputFile, LoanList, LoanList_7Cols and TaxRatioNote. Such a screen is built from
 * the Intent the calculator started, and the test carries its result back with receiveResult.
 * Before each test storage is mounted, and each calculator is opened only after the main screen's
 * delayed start-up has run. Results are read from view texts, the MAIL preferences, the CSV files
 * written under OUT and the forms StubServer recorded.
 */
package com.H_C.Tools.LCCalculator;

import static com.H_C.Tools.LCCalculator.CalcTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import lcstub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Deposit, loan, early repayment and income tax calculators, with the screens they open. */
@RunWith(StubRunner.class)
public class DepositLoanAndTaxTest {
	/**
	 * Exported CSV files land in this folder. csv reads them as GBK so the Chinese headers compare
	 * equal to the expected strings.
	 */
	private static final String OUT = "/sdcard/LCCalculator/";

	/** The device's storage: mounted, with /sdcard present (FileService makes only the last folder). */
	@Before
	public void mountStorage() {
		// The call is qualified because an unqualified mountStorage() here would resolve to this
		// method itself and recurse. Tests that unmount storage call the instance method again to
		// remount.
		CalcTestSupport.mountStorage();
	}

	/** As a person does: the main screen first runs its start-up (SysConfig rates, 1 s after start). */
	private static CalculatorContainer open(int row) {
		// This main activity exists only to run its start-up, which loads SysConfig rates after 1
		// s. openCalculator builds a second one to tap the list.
		Robolectric.buildActivity(LCMainActivity.class).setup();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return openCalculator(0, row);
	}

	/** Deposit calculator once its bank list (fetched 100 ms after start) has arrived. */
	private static CalculatorContainer openDeposit() throws Exception {
		CalculatorContainer cc = open(0);
		// The bank list fetch is posted 100 ms after the screen starts. Advancing the clock starts
		// it, and the wait lets its worker post the 5 spinner entries back.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		waitFor(() -> ((Spinner) cc.findViewById(R.id.deposit_spinner_ckyh)).getCount() == 5);
		return cc;
	}

	private static void pick(Activity a, int id, int pos) {
		((Spinner) a.findViewById(id)).setSelection(pos);
		// Idling 100 ms, not just the current tasks, lets handlers that a selection posts with a
		// short delay run before the test reads the fields.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	private static SharedPreferences mail(Activity a) {
		// Mode 0 is Context.MODE_PRIVATE.
		return a.getSharedPreferences("MAIL", 0);
	}

	private static List<String> csv(String name) throws Exception {
		return Files.readAllLines(new File(OUT + name).toPath(), Charset.forName("GBK"));
	}

	/** Taps the rate table, picks base rate `base` times `multiple` in SelectRatio, hands the result back. */
	private static void selectRatio(Activity cc, int tab, int base, String multiple) {
		click(cc, tab);
		// SelectRatio is started for a result. Its Intent must carry INTEREST "0", and the same
		// Intent is used to build it and to route the result back.
		Intent i = shadowOf(cc).getNextStartedActivityForResult().intent;
		assertEquals("0", i.getStringExtra("INTEREST"));
		SelectRatio sr = Robolectric.buildActivity(SelectRatio.class, i).setup().get();
		// A negative base leaves the rate spinner at its default.
		if (base >= 0) {
			((Spinner) sr.findViewById(R.id.interest_spinner)).setSelection(base);
		}
		type(sr, R.id.edt_select_multiple, multiple);
		click(sr, R.id.btn_select_ok);
		// The result code and Intent set by SelectRatio are delivered to the calculator's
		// onActivityResult, which fills the rate field.
		shadowOf(cc).receiveResult(i, shadowOf(sr).getResultCode(), shadowOf(sr).getResultIntent());
	}

	/**
	 * Presses a list's export button, names the file in SetOutputFile, hands the name back and
	 * expects the toast to say `result` (成功 or 失败).
	 */
	private static void export(Activity list, int button, String name, String result) throws Exception {
		// The old file is removed first, so a file left by an earlier run cannot pass the later
		// reads.
		Files.deleteIfExists(new File(OUT + name + ".csv").toPath());
		click(list, button);
		Intent i = shadowOf(list).getNextStartedActivityForResult().intent;
		SetOutputFile so = Robolectric.buildActivity(SetOutputFile.class, i).setup().get();
		// Both list screens offer "loan_result" as the default file name.
		assertEquals("loan_result", text(so, R.id.edt_output_filename));
		// An empty name must bring up the prompt and keep SetOutputFile open, so the second press
		// with a real name is the one that returns a result.
		type(so, R.id.edt_output_filename, "");
		click(so, R.id.btn_output_ok);
		assertEquals("请输入文件名称。", latestDialogMessage());
		type(so, R.id.edt_output_filename, name);
		click(so, R.id.btn_output_ok);
		shadowOf(list).receiveResult(i, shadowOf(so).getResultCode(), shadowOf(so).getResultIntent());
		// The toast is built as name + ".csv" + result, so both success and failure are checked
		// through the same text.
		assertEquals("导出文件" + name + ".csv" + result + "!", ShadowToast.getTextOfLatestToast());
	}

	/** Draws the screen once, as a device shows it; views changed off the main thread then throw. */
	private static void drawScreen(Activity a) {
		View decor = a.getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private static String[] row(ListView lv, int pos, int... ids) {
		// A null convertView makes the adapter inflate a fresh row, so any position can be read
		// whether or not it is on screen.
		View v = lv.getAdapter().getView(pos, null, lv);
		String[] out = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			out[i] = ((TextView) v.findViewById(ids[i])).getText().toString();
		}
		return out;
	}

	// ------------------------------------------------------------------ deposit

	@Test
	public void depositComputesEachKind() throws Exception {
		CalculatorContainer cc = openDeposit();
		// Opening the deposit screen posted the bank rate request; the 5 spinner entries came from
		// its reply.
		assertTrue(!StubServer.postedForms("getdepositinfo").isEmpty());
		// 整存整取, one year at the benchmark 3.00%: 10000 × 3% = 300
		assertEquals("3.0", text(cc, R.id.edt_deposit2_rate));
		click(cc, R.id.btn_deposit_begincalc);
		assertEquals("请输入存款金额。", latestDialogMessage());
		type(cc, R.id.edt_deposit2_money, "10000");
		click(cc, R.id.btn_deposit_begincalc);
		assertEquals("300.00", text(cc, R.id.txt_deposit_interest1));
		assertEquals("10,300.00", text(cc, R.id.txt_deposit_total1));
		// 活期: 10000 × 0.35% × 90 / 360 = 8.75
		pick(cc, R.id.deposit_spinner_type, 0);
		type(cc, R.id.edt_deposit1_num, "90");
		type(cc, R.id.edt_deposit1_money, "10000");
		click(cc, R.id.btn_deposit_begincalc);
		assertEquals("8.75", text(cc, R.id.txt_deposit_interest1));
		assertEquals("10,008.75", text(cc, R.id.txt_deposit_total1));
		// 零存整取: 1000 a month for 12 months at 2.85%: 78 deposit-months × 1000 × 0.2375% = 185.25
		pick(cc, R.id.deposit_spinner_type, 2);
		type(cc, R.id.edt_deposit3_money, "1000");
		click(cc, R.id.btn_deposit_begincalc);
		assertEquals("12,000.00", text(cc, R.id.txt_deposit_addup));
		assertEquals("185.25", text(cc, R.id.txt_deposit_interest2));
		assertEquals("12,185.25", text(cc, R.id.txt_deposit_total2));
		// 整存零取 every half year: 6000 twice; (12000 + 6000) / 2 × 2.85% = 256.50
		pick(cc, R.id.deposit_spinner_type, 3);
		// Frequency position 2 is every half year. The shared text names the frequency picked.
		pick(cc, R.id.deposit_spinner_frequency, 2);
		type(cc, R.id.edt_deposit4_money, "12000");
		click(cc, R.id.btn_deposit_begincalc);
		// The interest is on the average balance: (12000 + 6000) / 2 = 9000, and 9000 × 2.85% =
		// 256.50 for the one-year term.
		assertEquals("256.50", text(cc, R.id.txt_deposit_interest3));
		assertEquals("6,000.00", text(cc, R.id.txt_deposit_total3));
		assertTrue(mail(cc).getString("TEXT", ""), mail(cc).getString("TEXT", "").contains("支取频度:每半年"));
		// 存本取息: 12000 × 2.85% = 342 a year, 28.50 a month
		pick(cc, R.id.deposit_spinner_type, 4);
		type(cc, R.id.edt_deposit5_money, "12000");
		click(cc, R.id.btn_deposit_begincalc);
		assertEquals("28.50", text(cc, R.id.txt_deposit_interest4));
		// The total is the principal plus one year of interest: 12000 + 342 = 12,342.00.
		assertEquals("12,342.00", text(cc, R.id.txt_deposit_total4));
		// 七天通知: at least 50000 and 7 days; 50000 × 1.35% × 30 / 360 = 56.25
		pick(cc, R.id.deposit_spinner_type, 5);
		// Notice position 1 is the seven-day kind, which fills in its own 1.35 rate.
		pick(cc, R.id.deposit_spinner_notify, 1);
		assertEquals("1.35", text(cc, R.id.edt_deposit6_rate));
		type(cc, R.id.edt_deposit6_num, "5");
		type(cc, R.id.edt_deposit6_money, "40000");
		// Both limits fail here, but only the amount is reported. The day check runs only once the
		// amount passes, as the next press shows.
		click(cc, R.id.btn_deposit_begincalc);
		assertEquals("存款金额必须不少于50000元。", latestDialogMessage());
		type(cc, R.id.edt_deposit6_money, "50000");
		click(cc, R.id.btn_deposit_begincalc);
		assertEquals("存款期限不能少于7天。", latestDialogMessage());
		type(cc, R.id.edt_deposit6_num, "30");
		click(cc, R.id.btn_deposit_begincalc);
		assertEquals("56.25", text(cc, R.id.txt_deposit_interest1));
		assertEquals("50,056.25", text(cc, R.id.txt_deposit_total1));
		assertTrue(mail(cc).getBoolean("HAS_RESULT", false));
		assertTrue(mail(cc).getString("TEXT", "").startsWith("条件-类型:通知存款;通知类型:七天;期限:30天"));
	}

	@Test
	public void depositTakesHistoricalRatesAndOldInterestTax() throws Exception {
		CalculatorContainer cc = openDeposit();
		// Before the benchmark version 20120706 the rate in effect then is asked for: 3.25%
		pickDate(cc, R.id.txt_deposit2_indate, 2012, 7, 1);
		waitFor(() -> text(cc, R.id.edt_deposit2_rate).equals("3.25"));
		List<Map<String, String>> asked = StubServer.postedForms("gethistoricalrate");
		assertEquals("deposit_dq_zczq_12", asked.get(asked.size() - 1).get("rate_name"));
		assertEquals("20120701", asked.get(asked.size() - 1).get("rate_version"));
		type(cc, R.id.edt_deposit2_money, "10000");
		click(cc, R.id.btn_deposit_begincalc);
		// 10000 × 3.25% = 325.00, using the historical rate the server returned.
		assertEquals("325.00", text(cc, R.id.txt_deposit_interest1));
		// No rate known for 2008: the field is cleared for typing. Interest tax 5% ran until
		// 2008-10-09: 282 days of 10000 × 3.6% / 360 = 282, of which 5% is 14.10.
		pickDate(cc, R.id.txt_deposit2_indate, 2008, 1, 1);
		// When the server has no rate for the date, the field is cleared and a toast asks for one
		// to be typed.
		waitFor(() -> text(cc, R.id.edt_deposit2_rate).isEmpty());
		assertEquals("没有取到相关历史利率，请自行输入!", ShadowToast.getTextOfLatestToast());
		type(cc, R.id.edt_deposit2_rate, "3.6");
		click(cc, R.id.btn_deposit_begincalc);
		assertEquals("360.00", text(cc, R.id.txt_deposit_interest1));
		assertEquals("14.10", text(cc, R.id.txt_deposit_tax1));
		// 10000 + 360.00 interest − 14.10 tax = 10,345.90.
		assertEquals("10,345.90", text(cc, R.id.txt_deposit_total1));
		// 存本取息 五年 from 2005-03-10, 250 a month: 20% on 29 months and 5 days to 2007-08-15, then
		// 5% on 12 months and 26 + 29 days to 2008-10-09
		pick(cc, R.id.deposit_spinner_type, 4);
		// Term position 2 is five years. Picking a start date that early again finds no historical
		// rate, so one is typed.
		pick(cc, R.id.deposit_spinner_num4, 2);
		pickDate(cc, R.id.txt_deposit5_indate, 2005, 3, 10);
		waitFor(() -> text(cc, R.id.edt_deposit5_rate).isEmpty());
		type(cc, R.id.edt_deposit5_rate, "3.0");
		type(cc, R.id.edt_deposit5_money, "100000");
		click(cc, R.id.btn_deposit_begincalc);
		// The monthly interest is 100000 × 3% / 12 = 250, with a day counted as 250 / 30. At 20%:
		// (29 × 250 + 5 × 250 / 30) × 20% = 1,458.33. At 5%: (12 × 250 + 55 × 250 / 30) × 5% =
		// 172.92. The two sum to 1,631.25.
		assertEquals("1,631.25", text(cc, R.id.txt_deposit_tax4));
		// Five years of interest is 100000 × 3% × 5 = 15000, so the total is 115000 − 1631.25 =
		// 113,368.75.
		assertEquals("113,368.75", text(cc, R.id.txt_deposit_total4));
	}

	@Test
	public void bankSpinnerAndBankListGiveBankRates() throws Exception {
		CalculatorContainer cc = openDeposit();
		Spinner bank = (Spinner) cc.findViewById(R.id.deposit_spinner_ckyh);
		pick(cc, R.id.deposit_spinner_ckyh, 1);
		assertEquals("中国工商银行", bank.getSelectedItem());
		// Position 1 is a bank from the fetched list, and its one-year rate replaces the benchmark
		// rate.
		assertEquals("3.00", text(cc, R.id.edt_deposit2_rate));
		// The banks with the best one-year rate (3.30) are listed; picking one selects it.
		click(cc, R.id.txt_deposit_xzzgllyh);
		Intent i = shadowOf(cc).getNextStartedActivityForResult().intent;
		BankList bl = Robolectric.buildActivity(BankList.class, i).setup().get();
		ListView lv = (ListView) bl.findViewById(R.id.banklist_list);
		// Two banks share the best rate. Tapping the second one finishes BankList with that bank
		// as the result.
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("招商银行", lv.getAdapter().getItem(0));
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		assertTrue(bl.isFinishing());
		shadowOf(cc).receiveResult(i, shadowOf(bl).getResultCode(), shadowOf(bl).getResultIntent());
		// The 100 ms idle lets the spinner selection, made from the returned result, run its
		// delayed rate update.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals("南京银行", bank.getSelectedItem());
		assertEquals("3.30", text(cc, R.id.edt_deposit2_rate));
		type(cc, R.id.edt_deposit2_money, "10000");
		click(cc, R.id.btn_deposit_begincalc);
		assertEquals("330.00", text(cc, R.id.txt_deposit_interest1));
	}

	@Test
	public void depositOpenedOfflineListsNoBankAndTakesHistoricalRates() throws Exception {
		CalculatorContainer cc = open(0);
		ConnectivityManager cm = (ConnectivityManager) cc.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The connected network info is saved so it can be restored below.
		NetworkInfo online = cm.getActiveNetworkInfo();
		ShadowConnectivityManager net = shadowOf(cm);
		// The network is removed before the 100 ms delayed bank fetch runs. The fetch then finds
		// no connection and shows the offline toast.
		net.setActiveNetworkInfo(null);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(ShadowToast.showedToast("本机未联网，只能使用人民银行基准利率。如需选择其他银行，请联网!"));
		// no bank rates: the best-rate link lists no bank
		click(cc, R.id.txt_deposit_xzzgllyh);
		Intent i = shadowOf(cc).getNextStartedActivityForResult().intent;
		BankList bl = Robolectric.buildActivity(BankList.class, i).setup().get();
		// With no bank rates fetched, BankList gets an empty list.
		assertEquals(0, ((ListView) bl.findViewById(R.id.banklist_list)).getAdapter().getCount());
		// back online, a historical rate still fills the field
		net.setActiveNetworkInfo(online);
		pickDate(cc, R.id.txt_deposit2_indate, 2012, 7, 1);
		waitFor(() -> text(cc, R.id.edt_deposit2_rate).equals("3.25"));
		// The spinner still holds only its single benchmark entry, so picking a date does not
		// fetch the bank list again.
		assertEquals(1, ((Spinner) cc.findViewById(R.id.deposit_spinner_ckyh)).getCount());
	}

	// ------------------------------------------------------------------ loan

	@Test
	public void loanComputesEachRepaymentMethod() throws Exception {
		CalculatorContainer cc = open(1);
		click(cc, R.id.btn_loan_begincalc);
		assertEquals("请输入贷款总额。", latestDialogMessage());
		type(cc, R.id.edt_loan_totalmoney, "100000");
		type(cc, R.id.edt_loan_ratio, "6");
		// 12 months at 6% a year gives 0.5% a month, so the first month's interest is 100000 ×
		// 0.5% = 500.
		type(cc, R.id.edt_loan_totalnum, "12");
		// 等额本息 8606.64 a month; 等额本金 interest 500, 458.33, ... 41.67; 到期还本 500 a month;
		// 按月固定还本 10000 a month: 500 + 450 + ... + 50
		String[] interest = {"3,279.73", "3,250.00", "6,000.00", "2,750.00"};
		// Position k is the repayment method. Only position 3, fixed monthly principal, needs the
		// monthly amount field.
		for (int k = 0; k < 4; k++) {
			pick(cc, R.id.loan_spinner, k);
			if (k == 3) {
				type(cc, R.id.edt_loan_month, "10000");
			}
			click(cc, R.id.btn_loan_begincalc);
			// For position 1, equal principal, the interest is 500 × (12 + 11 + … + 1) / 12 =
			// 3,250.00. For position 3 the balances fall by 10000, so the interest is 500 + 450 +
			// … + 50 = 2,750.00 over 10 periods.
			assertEquals(interest[k], text(cc, R.id.txt_loan_totalinterest));
			assertEquals("100,000.00", text(cc, R.id.txt_loan_totalloan));
		}
		// This total is from the last pass of the loop, position 3: 100000 + 2750 = 102,750.00.
		assertEquals("102,750.00", text(cc, R.id.txt_loan_totalpay));
		assertTrue(mail(cc).getBoolean("HAS_RESULT", false));
		assertTrue(mail(cc).getString("TEXT", "").startsWith("条件-还款方式:按月固定还本;贷款总额:100,000.00元"));
		// Each calculation writes the schedule to result_list.csv and names it as the mail
		// attachment. CSV figures have no thousands separators.
		assertEquals("result_list.csv", mail(cc).getString("ATTACH", ""));
		List<String> lines = csv("result_list.csv");
		assertEquals("期数,还款额,本金,利息,剩余本金", lines.get(0));
		assertEquals("1,10500.00,10000.00,500.00,90000.00", lines.get(2));
		assertEquals("合计,102750.00,100000.00,2750.00,", lines.get(lines.size() - 1));
		assertEquals("header, period 0, 10 periods and the total", 13, lines.size());
		// 等额本息 without interest: 100000 / 12 a month
		pick(cc, R.id.loan_spinner, 0);
		type(cc, R.id.edt_loan_ratio, "0");
		click(cc, R.id.btn_loan_begincalc);
		// Zero interest is formatted as ".00", with no leading zero.
		assertEquals(".00", text(cc, R.id.txt_loan_totalinterest));
		assertEquals("100,000.00", text(cc, R.id.txt_loan_totalpay));
	}

	@Test
	public void selectRatioReturnsRateTimesMultiple() throws Exception {
		CalculatorContainer cc = open(1);
		selectRatio(cc, R.id.tab_loan_ratio, -1, "");
		assertEquals("请输入利率倍数。", latestDialogMessage());
		// The dialog record is cleared so the next check cannot read the first prompt again.
		ShadowDialog.reset();
		// A lone "." is rejected like an empty field.
		selectRatio(cc, R.id.tab_loan_ratio, -1, ".");
		assertEquals("请输入利率倍数。", latestDialogMessage());
		// default: 商业 above 5 years, 6.55% × 1.2
		selectRatio(cc, R.id.tab_loan_ratio, -1, "1.2");
		// 6.55 × 1.2 = 7.86, shown with two decimals.
		assertEquals("7.86", text(cc, R.id.edt_loan_ratio));
		// 公积金 up to 5 years, 4.00% × 1.1
		selectRatio(cc, R.id.tab_loan_ratio, 0, "1.1");
		// Base position 0 is the housing fund rate for up to 5 years: 4.00 × 1.1 = 4.40.
		assertEquals("4.40", text(cc, R.id.edt_loan_ratio));
	}

	@Test
	public void loanListShowsTheScheduleAndExportsIt() throws Exception {
		CalculatorContainer cc = open(1);
		pick(cc, R.id.loan_spinner, 1);
		type(cc, R.id.edt_loan_totalmoney, "100000");
		type(cc, R.id.edt_loan_ratio, "6");
		type(cc, R.id.edt_loan_totalnum, "12");
		click(cc, R.id.btn_loan_begincalc);
		click(cc, R.id.btn_loan_viewloan);
		LoanList ll = Robolectric.buildActivity(LoanList.class, shadowOf(cc).getNextStartedActivity()).setup().get();
		ListView lv = (ListView) ll.findViewById(R.id.list_loan);
		int[] cols = {R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5};
		// 14 rows: period 0, the 12 periods and the total. Row 1 is period 1.
		assertEquals(14, lv.getAdapter().getCount());
		// Equal principal: 100000 / 12 = 8,333.33 of principal plus 500.00 of interest.
		assertEquals("[1, 8,833.33, 8,333.33, 500.00, 91,666.67]", Arrays.toString(row(lv, 1, cols)));
		assertEquals("[合计, 103,250.00, 100,000.00, 3,250.00, ]", Arrays.toString(row(lv, 13, cols)));
		export(ll, R.id.btn_loan_output, "i4a_loan", "成功");
		List<String> lines = csv("i4a_loan.csv");
		// 15 lines: the header plus the 14 list rows.
		assertEquals(15, lines.size());
		assertEquals("期数,还款额,本金,利息,剩余本金", lines.get(0));
		// The last period's principal is 8333.37 so the principals add up to 100000: 11 × 8333.33
		// = 91666.63, and 91666.63 + 8333.37 = 100000. That leaves ".00".
		assertEquals("12,8375.04,8333.37,41.67,.00", lines.get(13));
		// no storage: the export says it failed
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		export(ll, R.id.btn_loan_output, "i4a_loan_nosd", "失败");
	}

	// ------------------------------------------------------------------ early repayment

	/** 100,000 at 6% (SelectRatio: 4.00% × 1.5) over 12 months from 2014-01-15, repaid 2014-04-20. */
	private static CalculatorContainer openReturnLoan() throws Exception {
		CalculatorContainer cc = open(2);
		type(cc, R.id.edt_returnloan_totalmoney, "100000");
		// Base position 0 at multiple 1.5 gives 4.00 × 1.5 = 6.00.
		selectRatio(cc, R.id.tab_returnloan_ratio, 0, "1.5");
		assertEquals("6.00", text(cc, R.id.edt_returnloan_ratio));
		type(cc, R.id.edt_returnloan_totalnum, "12");
		click(cc, R.id.btn_returnloan_begincalc);
		// Calculating before the first payment date is set brings up this prompt, and nothing is
		// computed.
		assertEquals("请设置原贷款首次还款日期。", latestDialogMessage());
		pickDate(cc, R.id.txt_returnloan_firstdate, 2014, 1, 15);
		pickDate(cc, R.id.txt_returnloan_returndate, 2014, 4, 20);
		// The next payment date is derived from the two picked dates: it is the first payment day
		// after the repayment date.
		assertEquals("2014-05-15", text(cc, R.id.txt_returnloan_nextdate));
		return cc;
	}

	/** Presses calculate and waits until the worker's result is shown (its progress dialog closes). */
	private static void calcReturnLoan(CalculatorContainer cc) throws Exception {
		click(cc, R.id.btn_returnloan_begincalc);
		// The progress dialog is taken right after the click, while the worker runs. When it
		// closes, the result has been posted to the screen.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
	}

	@Test
	public void returnLoanHandlesEachPrepaymentKind() throws Exception {
		CalculatorContainer cc = openReturnLoan();
		// 等额本息, paid off: 4 payments made, 67,329.43 left, 5 days' interest 56.11;
		// saved 3,279.73 - 1,755.99 paid
		calcReturnLoan(cc);
		// Left after 4 payments: 67,329.43. 67329.43 × 6% × 5 / 360 = 56.11. Together: 67,385.54.
		assertEquals("67,385.54", text(cc, R.id.txt_returnloan_returnmoney));
		assertEquals("67,329.43", text(cc, R.id.txt_returnloan_bchbj));
		assertEquals("56.11", text(cc, R.id.txt_returnloan_bchlx));
		assertEquals("1,523.74", text(cc, R.id.txt_returnloan_jylx));
		assertTrue(mail(cc).getString("TEXT", "").contains("提前还款方式:一次提前还完"));
		// 等额本金, 30,000 prepaid, term shortened: 66,666.68 × 6% × 5 / 360 = 55.56 interest first
		pick(cc, R.id.returnloan_spinner, 1);
		// returntype position 1 is a partial prepayment. The term-shortening radio button stays
		// checked.
		pick(cc, R.id.returnloan_spinner_returntype, 1);
		type(cc, R.id.edt_returnloan_returnmoney, "30000");
		calcReturnLoan(cc);
		// The prepaid 30,000 pays the 55.56 interest first, so 30000 − 55.56 = 29,944.44 goes to
		// principal.
		assertEquals("29,944.44", text(cc, R.id.txt_returnloan_bchbj));
		// 66,666.68 − 29,944.44 = 36,722.24 of principal is left.
		assertEquals("36,722.24", text(cc, R.id.txt_returnloan_sybj));
		assertEquals("470.79", text(cc, R.id.txt_returnloan_sylx));
		assertEquals("973.66", text(cc, R.id.txt_returnloan_jylx));
		assertTrue(mail(cc).getString("TEXT", "").contains("提前还款方式:部分提前还款"));
		// 等额本息, 30,000 prepaid, same term: the lower installment runs to period 12
		pick(cc, R.id.returnloan_spinner, 0);
		((CompoundButton) cc.findViewById(R.id.rb_returnloan_2)).setChecked(true);
		calcReturnLoan(cc);
		// 30000 − 56.11 interest = 29,943.89 of principal, so 67,329.43 − 29,943.89 = 37,385.54 is
		// left.
		assertEquals("37,385.54", text(cc, R.id.txt_returnloan_sybj));
		assertEquals("653.82", text(cc, R.id.txt_returnloan_jylx));
		assertTrue(mail(cc).getString("TEXT", "").contains("提前还款方式:部分提前还款"));
		assertTrue(mail(cc).getBoolean("HAS_RESULT", false));
		assertEquals("result_list.csv", mail(cc).getString("ATTACH", ""));
	}

	@Test
	public void returnLoanCountsThePaymentsMadeByTheirDays() throws Exception {
		// 等额本息 120,000 over 24 months from 2014-01-31: paid 01-31 and 02-28 (the month's last
		// day), 110,539.47 left; paid off 2014-03-05, 5 days' interest from 02-28
		CalculatorContainer cc = open(2);
		type(cc, R.id.edt_returnloan_totalmoney, "120000");
		type(cc, R.id.edt_returnloan_ratio, "6");
		type(cc, R.id.edt_returnloan_totalnum, "24");
		pickDate(cc, R.id.txt_returnloan_firstdate, 2014, 1, 31);
		pickDate(cc, R.id.txt_returnloan_returndate, 2014, 3, 5);
		calcReturnLoan(cc);
		assertEquals("110,539.47", text(cc, R.id.txt_returnloan_bchbj));
		// 110539.47 × 6% × 5 / 360 = 92.12.
		assertEquals("92.12", text(cc, R.id.txt_returnloan_bchlx));
		// 等额本金 240,000 paid off on the 7th payment day: 6 periods paid,
		// 180,000 × 6% × 31 / 360 = 930.00
		type(cc, R.id.edt_returnloan_totalmoney, "240000");
		pickDate(cc, R.id.txt_returnloan_firstdate, 2014, 3, 10);
		pickDate(cc, R.id.txt_returnloan_returndate, 2014, 9, 10);
		pick(cc, R.id.returnloan_spinner, 1);
		calcReturnLoan(cc);
		assertEquals("180,000.00", text(cc, R.id.txt_returnloan_bchbj));
		assertEquals("930.00", text(cc, R.id.txt_returnloan_bchlx));
		assertEquals("180,930.00", text(cc, R.id.txt_returnloan_returnmoney));
		// 按月固定还本 10,000 a month: the same figures, one operation event, the method in the text
		pick(cc, R.id.returnloan_spinner, 2);
		type(cc, R.id.edt_returnloan_month, "10000");
		// The shared count from CompanyCalculatorsTest is read before the press, so the event this
		// press sends can be isolated.
		long before = CompanyCalculatorsTest.operations("010104001");
		calcReturnLoan(cc);
		assertEquals("930.00", text(cc, R.id.txt_returnloan_bchlx));
		assertEquals("180,930.00", text(cc, R.id.txt_returnloan_returnmoney));
		assertTrue(mail(cc).getString("TEXT", "").startsWith("条件-还款方式:按月固定还本;"));
		waitFor(() -> CompanyCalculatorsTest.operations("010104001") > before);
		// After the first new event arrives, 500 ms more gives any duplicate time to post. The
		// count must then have risen by exactly 1.
		Thread.sleep(500);
		assertEquals(before + 1, CompanyCalculatorsTest.operations("010104001"));
	}

	@Test
	public void loanList7ColsShowsTheFixedPrincipalPayoffAndExportsIt() throws Exception {
		CalculatorContainer cc = openReturnLoan();
		// 按月固定还本 10,000 a month: 60,000 left after 4 payments, 5 days' interest 50.00
		pick(cc, R.id.returnloan_spinner, 2);
		type(cc, R.id.edt_returnloan_month, "10000");
		calcReturnLoan(cc);
		// 60000 × 6% × 5 / 360 = 50, so 60,000 + 50 = 60,050.00 pays the loan off.
		assertEquals("60,050.00", text(cc, R.id.txt_returnloan_returnmoney));
		assertEquals("1,050.00", text(cc, R.id.txt_returnloan_jylx));
		assertTrue(mail(cc).getString("TEXT", "").contains("提前还款方式:一次提前还完;提前还款金额:60,050.00元"));
		click(cc, R.id.btn_returnloan_viewitem);
		LoanList_7Cols ll = Robolectric.buildActivity(LoanList_7Cols.class, shadowOf(cc).getNextStartedActivity())
				.setup().get();
		ListView lv = (ListView) ll.findViewById(R.id.list_loan7);
		int[] cols = {R.id.loanlist7_text1, R.id.loanlist7_text2, R.id.loanlist7_text3, R.id.loanlist7_text5,
				R.id.loanlist7_text6, R.id.loanlist7_text7, R.id.loanlist7_text8};
		// 7 rows: period 0, periods 1 to 4, the "*T" payoff row and the total. Column 4 is not
		// read.
		assertEquals(7, lv.getAdapter().getCount());
		assertEquals("[4, 2014-04-15, 6.00, 10,350.00, 10,000.00, 350.00, 60,000.00]",
				Arrays.toString(row(lv, 4, cols)));
		assertEquals("[*T, 2014-04-20, 6.00, 60,050.00, 60,000.00, 50.00, .00]",
				Arrays.toString(row(lv, 5, cols)));
		export(ll, R.id.btn_loanlist7_output, "i4a_returnloan", "成功");
		List<String> lines = csv("i4a_returnloan.csv");
		assertEquals(8, lines.size());
		assertEquals("期数,还款日期,年利率,还款额,本金,利息,剩余本金", lines.get(0));
		assertEquals("*T,2014-04-20,6.00,60050.00,60000.00,50.00,.00", lines.get(6));
		// The four payments plus the payoff: 10500 + 10450 + 10400 + 10350 + 60050 = 101750. The
		// interest is 500 + 450 + 400 + 350 + 50 = 1750.
		assertEquals("合计,,,101750.00,100000.00,1750.00,", lines.get(7));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		export(ll, R.id.btn_loanlist7_output, "i4a_returnloan_nosd", "失败");
		// 30,000 prepaid with 降低月还款额 checked: this method only shortens the term, 30,050 left
		mountStorage();
		pick(cc, R.id.returnloan_spinner_returntype, 1);
		type(cc, R.id.edt_returnloan_returnmoney, "30000");
		((CompoundButton) cc.findViewById(R.id.rb_returnloan_2)).setChecked(true);
		// Once the screen has been drawn, the worker's result and the radio button reset must
		// reach the views through the main thread, or the calculation throws. The checks below
		// show both arrive.
		drawScreen(cc);
		click(cc, R.id.btn_returnloan_begincalc);
		// The term is shortened anyway: 60,000 − (30,000 − 50 interest) = 30,050.00 is left.
		waitFor(() -> text(cc, R.id.txt_returnloan_sybj).equals("30,050.00"));
		assertEquals("按月固定还本贷款只能选择“缩短还款期限，月还款额不变”。", latestDialogMessage());
		// The dialog is shown and the choice is switched back to the term-shortening radio button.
		assertTrue(((CompoundButton) cc.findViewById(R.id.rb_returnloan_1)).isChecked());
	}

	// ------------------------------------------------------------------ income tax

	@Test
	public void taxComputesEachIncomeKind() throws Exception {
		CalculatorContainer cc = open(3);
		click(cc, R.id.btn_tax_begincalc);
		assertEquals("请输入收入金额。", latestDialogMessage());
		// Row k of in, v and out belongs to tax spinner position k. Several kinds share the
		// edt_tax3_income field and a result view, so the same ids recur.
		int[][] in = {{R.id.edt_tax1_income, R.id.edt_tax1_bxf},
				{R.id.edt_tax2_income, R.id.edt_tax2_curmonth, R.id.edt_tax2_bxf}, {R.id.edt_tax3_income},
				{R.id.edt_tax3_income}, {R.id.edt_tax3_income}, {R.id.edt_tax4_income},
				{R.id.edt_tax5_income, R.id.edt_tax5_cost}, {R.id.edt_tax6_income},
				{R.id.edt_tax7_income, R.id.edt_tax7_originalvalue, R.id.edt_tax7_fee}, {R.id.edt_tax3_income},
				{R.id.edt_tax3_income}, {R.id.edt_tax3_income}};
		String[][] v = {{"10000", "1000"}, {"24000", "5000", "500"}, {"30000"}, {"5000"}, {"10000"}, {"3000"},
				{"60000", "20000"}, {"30000"}, {"100000", "60000", "5000"}, {"5000"}, {"5000"}, {"6000"}};
		int[] out = {R.id.txt_tax_t1, R.id.txt_tax_t2, R.id.txt_tax_t3, R.id.txt_tax_t3, R.id.txt_tax_t4,
				R.id.txt_tax_t3, R.id.txt_tax_t3, R.id.txt_tax_t3, R.id.txt_tax_t4, R.id.txt_tax_t4, R.id.txt_tax_t4,
				R.id.txt_tax_t4};
		// wage 5500 × 20% − 555; bonus 24000 × 10% − 105 (2000 a month); labour 24000 × 30% − 2000;
		// manuscript 4000 × 14%; dividends 20%; rent 2200 × 20%; business 40000 × 30% − 4250;
		// contract 6000 × 10% − 250 (12 months); transfer 35000 × 20%; royalty 4000 × 20%;
		// incidental and other 20%
		String[] tax = {"545.00", "2,295.00", "5,200.00", "560.00", "2,000.00", "440.00", "7,750.00", "350.00",
				"7,000.00", "800.00", "1,000.00", "1,200.00"};
		for (int k = 0; k < 12; k++) {
			pick(cc, R.id.tax_spinner, k);
			for (int j = 0; j < in[k].length; j++) {
				type(cc, in[k][j], v[k][j]);
			}
			click(cc, R.id.btn_tax_begincalc);
			// The kind index goes into the message, so a failure names the income kind.
			assertEquals("kind " + k, tax[k], text(cc, out[k]));
		}
		// The shared text describes the last kind calculated, position 11.
		assertTrue(mail(cc).getString("TEXT", "").startsWith("条件-收入类型:其他所得"));
		// rent of a home: 10%
		pick(cc, R.id.tax_spinner, 5);
		((CompoundButton) cc.findViewById(R.id.cb_tax4)).setChecked(true);
		click(cc, R.id.btn_tax_begincalc);
		// For a home, the rent tax is half of the 440 above: 2200 × 10% = 220.00.
		assertEquals("220.00", text(cc, R.id.txt_tax_t3));
		// a foreign person's wage: threshold 4800, 4200 × 10% − 105
		pick(cc, R.id.tax_spinner, 0);
		((CompoundButton) cc.findViewById(R.id.rb_tax1_2)).setChecked(true);
		// The wage fields still hold 10000 and 1000 from the loop. With the 4800 threshold: (10000
		// − 1000 − 4800) × 10% − 105 = 315.00.
		click(cc, R.id.btn_tax_begincalc);
		assertEquals("4,800.00", text(cc, R.id.txt_tax_begin1));
		assertEquals("315.00", text(cc, R.id.txt_tax_t1));
		assertTrue(mail(cc).getBoolean("HAS_RESULT", false));
	}

	@Test
	public void taxRatioNoteShowsTheRateTable() throws Exception {
		CalculatorContainer cc = open(3);
		click(cc, R.id.btn_tax_viewratio);
		TaxRatioNote tn = Robolectric.buildActivity(TaxRatioNote.class, shadowOf(cc).getNextStartedActivity())
				.setup().get();
		WebView wv = (WebView) tn.findViewById(R.id.wv);
		// The page is loaded through the main looper, so the test waits until the WebView reports
		// a loaded URL.
		waitFor(() -> shadowOf(wv).getLastLoadedUrl() != null);
		assertEquals("file:///android_asset/TaxRatio.htm", shadowOf(wv).getLastLoadedUrl());
		// Opening the asset throws if TaxRatio.htm is not packaged, so the loaded URL must point
		// at a real file.
		tn.getAssets().open("TaxRatio.htm").close();
	}
}
