/*
 * Drives the company calculators, rows 6 to 11 of the company tab, through their screens as a user
 * would. Each test first presses calculate with a field left empty and checks the prompt and where
 * the focus lands (asks). It then checks the message shown when the server is down
 * (serverUnreachable). Finally it calculates and checks three things: the figures on screen, the
 * text shared through the MAIL preferences, and the forms StubServer recorded. The calculate
 * helper links one press to two outcomes, the shown result and a new "operationinfo" form for that
 * calculator's calc_id. So the count must be read before the click, and the test waits first for
 * the screen and then for the event.
 */
package com.H_C.Tools.LCCalculator;

import static com.H_C.Tools.LCCalculator.CalcTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import lcstub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** The other company calculators (EOQ to leverage degree), opened from the main screen's company list. */
@RunWith(StubRunner.class)
public class CompanyCalculatorsTest {

	/**
	 * Counts every operationinfo form posted so far for calcId, not just whether one exists, so a
	 * caller can tell that a new event arrived after earlier ones. DepositLoanAndTaxTest uses it
	 * as well.
	 */
	static long operations(String calcId) {
		return StubServer.postedForms("operationinfo").stream()
				.filter(f -> calcId.equals(f.get("calc_id"))).count();
	}

	/** Presses calculate, waits for the shown result and the operation event; returns the shared TEXT. */
	private static String calculate(CalculatorContainer cc, int button, String calcId, Callable<Boolean> shown)
			throws Exception {
		// The count is taken before the click so the wait below sees only this press's event; read
		// afterwards, an event from an earlier press could end the wait at once.
		long before = operations(calcId);
		click(cc, button);
		waitFor(shown);
		waitFor(() -> operations(calcId) > before);
		// HAS_RESULT must be true, which shows the calculator stored a result. TEXT falls back to
		// "", so a missing text fails the contains checks instead of throwing.
		SharedPreferences sp = cc.getSharedPreferences("MAIL", Context.MODE_PRIVATE);
		assertTrue(sp.getBoolean("HAS_RESULT", false));
		return sp.getString("TEXT", "");
	}

	@Test
	public void eoqComputesOnTheServer() throws Exception {
		CalculatorContainer cc = openCalculator(1, 6);
		type(cc, R.id.edt_eoq_buycost, "25");
		type(cc, R.id.edt_eoq_ammount, "3600");
		type(cc, R.id.edt_eoq_holdcost, "2");
		cc.findViewById(R.id.edt_eoq_holdcost).requestFocus();
		// sqrt(2 * 3600 * 25 / 2) = 300
		String shared = calculate(cc, R.id.btn_eoq_begincalc, "020601001",
				() -> !text(cc, R.id.txt_eoq_result).isEmpty());
		// The result is shown with one decimal place, unlike the other calculators here, which use
		// two or four.
		assertEquals("300.0", text(cc, R.id.txt_eoq_result));
		assertTrue(shared, shared.contains("经济订货量(EOQ):300.0单位\n"));
	}

	@Test
	public void eoqAsksForAnEmptyFieldAndForTheNetwork() throws Exception {
		CalculatorContainer cc = openCalculator(1, 6);
		type(cc, R.id.edt_eoq_holdcost, "2");
		// Sales amount is empty too, yet the prompt names the fixed order cost, so that field is
		// checked first.
		asks(cc, R.id.btn_eoq_begincalc, "请输入每单固定订货成本。", R.id.edt_eoq_buycost);

		type(cc, R.id.edt_eoq_buycost, "25");
		type(cc, R.id.edt_eoq_ammount, "3600");
		serverUnreachable(cc, R.id.btn_eoq_begincalc);

		// The recorded forms are cleared, so the empty check below can only fail through this
		// press.
		StubServer.clearPosted();
		// With no active network, the app checks the connection before posting, shows the network
		// toast and sends no eoq form at all.
		shadowOf((ConnectivityManager) cc
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		type(cc, R.id.edt_eoq_buycost, "25");
		type(cc, R.id.edt_eoq_ammount, "3600");
		type(cc, R.id.edt_eoq_holdcost, "2");
		click(cc, R.id.btn_eoq_begincalc);
		waitFor(() -> "无法连接网络,请检查网络设置!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(StubServer.postedForms("eoq").isEmpty());
	}

	@Test
	public void realRateForBothLoanKinds() throws Exception {
		CalculatorContainer cc = openCalculator(1, 7);
		type(cc, R.id.edt_realrate_paperrate, "6");
		// Only the paper rate is filled, so the compensating balance ratio is the first empty
		// field and takes the focus.
		asks(cc, R.id.btn_realrate_begincalc, "请输入补偿性余额比例。", R.id.edt_realrate_ratio);
		// compensating balance: 6% / (1 - 20%) = 7.5%
		type(cc, R.id.edt_realrate_ratio, "20");
		serverUnreachable(cc, R.id.btn_realrate_begincalc);
		String shared = calculate(cc, R.id.btn_realrate_begincalc, "020602001",
				() -> text(cc, R.id.txt_realrate_result).equals("7.50"));
		assertTrue(shared, shared.contains("存在补偿性余额") && shared.contains("实际年利率:7.50%"));
		// discount method, 1 year: 6% / (1 - 6%) = 6.383%
		select(cc, R.id.realrate_spinner, 1);
		type(cc, R.id.edt_realrate_year, "1");
		shared = calculate(cc, R.id.btn_realrate_begincalc, "020602001",
				() -> text(cc, R.id.txt_realrate_result).equals("6.38"));
		assertTrue(shared, shared.contains("按贴现法付息") && shared.contains("借款年限:1年"));
		// The newest realrate form is the last in the list, so it belongs to the press just made.
		Map<String, String> sent = StubServer.postedForms("realrate").get(StubServer.postedForms("realrate").size() - 1);
		assertEquals("2", sent.get("mode"));
		assertEquals("1", sent.get("var2"));
	}

	@Test
	public void discountCostOfForgoingTheDiscount() throws Exception {
		CalculatorContainer cc = openCalculator(1, 8);
		type(cc, R.id.edt_discountcost_ratio, "2");
		asks(cc, R.id.btn_discountcost_begincalc, "请输入信用期限。", R.id.edt_discountcost_creditdays);
		type(cc, R.id.edt_discountcost_creditdays, "30");
		type(cc, R.id.edt_discountcost_discountdays, "10");
		serverUnreachable(cc, R.id.btn_discountcost_begincalc);
		// 2 / 98 * 360 / (30 - 10) = 36.73%
		String shared = calculate(cc, R.id.btn_discountcost_begincalc, "020603001",
				() -> !text(cc, R.id.txt_discountcost_result).isEmpty());
		assertEquals("36.73", text(cc, R.id.txt_discountcost_result));
		assertTrue(shared, shared.contains("现金折扣成本:36.73%"));
	}

	@Test
	public void billDiscountMaturityValueAndServerDiscount() throws Exception {
		CalculatorContainer cc = openCalculator(1, 9);
		type(cc, R.id.edt_billdiscount_papermoney, "10000");
		type(cc, R.id.edt_billdiscount_paperrate, "6");
		// Bill amount and rate are filled, so the bill term is the first field asked for.
		asks(cc, R.id.btn_billdiscount_begincalc, "请输入票据期限。", R.id.edt_billdiscount_papernum);
		type(cc, R.id.edt_billdiscount_papernum, "6");
		click(cc, R.id.btn_billdiscount_begincalc);
		// Once the term is typed, the next check is for the maturity date. latestDialogMessage
		// itself waits for a dialog, so this wait only needs the message to change.
		waitFor(() -> latestDialogMessage().equals("请选择到期日。"));
		// The dates are typed straight into the text views instead of picked. The posted daynum of
		// "60" shows the app sends the day count it derives from them.
		type(cc, R.id.txt_billdiscount_discountdate, "2024-01-01");
		type(cc, R.id.txt_billdiscount_paperdate, "2024-03-01");
		type(cc, R.id.edt_billdiscount_rate, "4.5");
		serverUnreachable(cc, R.id.btn_billdiscount_begincalc);
		// maturity 10000 * (1 + 6% * 6/12) = 10300; 60 days: interest 10300 * 4.5% * 60/360 = 77.25,
		// net 10222.75, financing rate 77.25 / 10222.75 * 360/60 = 4.53%
		String shared = calculate(cc, R.id.btn_billdiscount_begincalc, "020604001",
				() -> !text(cc, R.id.txt_billdiscount_txrzll).isEmpty());
		// Money is shown with thousands separators and two decimals, for example 10300 as
		// "10,300.00".
		assertEquals("10,300.00", text(cc, R.id.txt_billdiscount_pjdqz));
		assertEquals("77.25", text(cc, R.id.txt_billdiscount_txlx));
		assertEquals("10,222.75", text(cc, R.id.txt_billdiscount_sdje));
		assertEquals("4.53", text(cc, R.id.txt_billdiscount_txrzll));
		assertTrue(shared, shared.contains("到期值:10,300.00元"));
		assertEquals("60", StubServer.postedForms("billdiscount").get(StubServer.postedForms("billdiscount").size() - 1).get("daynum"));
	}

	/** Rows of the yearly list as "year|yearly|monthly", read through DepreciationAdapter. */
	private static String row(CalculatorContainer cc, int i) {
		// getView with a null convertView builds a fresh row view from DepreciationAdapter, so the
		// row can be read whether or not it is on screen.
		ListView lv = (ListView) cc.findViewById(R.id.list_depreciation);
		android.view.View v = lv.getAdapter().getView(i, null, lv);
		return ((TextView) v.findViewById(R.id.depreciation_text1)).getText() + "|"
				+ ((TextView) v.findViewById(R.id.depreciation_text2)).getText() + "|"
				+ ((TextView) v.findViewById(R.id.depreciation_text3)).getText();
	}

	private static int rows(CalculatorContainer cc) {
		// The count includes the total row: 5 years plus 1 gives the 6 checked below.
		return ((ListView) cc.findViewById(R.id.list_depreciation)).getAdapter().getCount();
	}

	@Test
	public void depreciationListsEveryYearForEveryMode() throws Exception {
		CalculatorContainer cc = openCalculator(1, 10);
		type(cc, R.id.edt_depreciation_year, "5");
		asks(cc, R.id.btn_depreciation_begincalc, "请输入资产原值。", R.id.edt_depreciartion_originalvalue);
		type(cc, R.id.edt_depreciartion_originalvalue, "100000");
		type(cc, R.id.edt_depreciation_surplusvalue, "4000");
		// cost 100000, 5 years, salvage 4000: 96000 to depreciate
		String[][] expected = {
				// straight line: 96000 / 5
				{ "1|19,200.00|1,600.00", "5|19,200.00|1,600.00" },
				// double-declining: 40% of book 100000, 60000, 36000; last two years (21600 - 4000) / 2
				{ "1|40,000.00|3,333.33", "2|24,000.00|2,000.00", "3|14,400.00|1,200.00", "4|8,800.00|733.33",
						"5|8,800.00|733.33" },
				// sum of years' digits: 96000 * 5/15, 4/15 ... 1/15
				{ "1|32,000.00|2,666.67", "3|19,200.00|1,600.00", "5|6,400.00|533.33" } };
		// Each spinner position is posted as depreciationmode position + 1, so 0, 1 and 2 are sent
		// as "1", "2" and "3".
		for (int mode = 0; mode < 3; mode++) {
			select(cc, R.id.depreciation_spinner, mode);
			// the operation event is sent after the list is filled
			String shared = calculate(cc, R.id.btn_depreciation_begincalc, "020501001", () -> true);
			assertEquals(6, rows(cc));
			for (String r : expected[mode]) {
				// The year is read from the first character of the expected row, which works
				// because years run from 1 to 5. Year n is adapter row n − 1.
				int year = Integer.parseInt(r.substring(0, 1));
				assertEquals(r, row(cc, year - 1));
			}
			// Row 5 is the total row: it holds the 96,000.00 sum and leaves the monthly column
			// empty.
			assertEquals("合计|96,000.00|", row(cc, 5));
			// The shared text's year-5 line must carry the yearly figure of the last expected row,
			// which is the second field after splitting on "|". For double-declining that figure
			// is 8,800.00.
			assertTrue(shared, shared.contains("第5年,年折旧:" + expected[mode][expected[mode].length - 1].split("\\|")[1]));
			assertEquals(String.valueOf(mode + 1),
					StubServer.postedForms("depreciation").get(StubServer.postedForms("depreciation").size() - 1)
							.get("depreciationmode"));
		}

		// a new calculation while the list shows these rows empties its data, and the list is told so
		serverUnreachable(cc, R.id.btn_depreciation_begincalc);
		// The failed press leaves the list empty, which shows the old rows were dropped before the
		// request, not after a reply.
		assertEquals(0, ((ListView) cc.findViewById(R.id.list_depreciation)).getCount());
	}

	@Test
	public void leverageDegrees() throws Exception {
		CalculatorContainer cc = openCalculator(1, 11);
		type(cc, R.id.edt_leverage_bdcb, "600");
		AtomicReference<View> focus = asks(cc, R.id.btn_leverage_begincalc, "请输入销售收入。", R.id.edt_leverage_xssr);
		// Sales are typed with a separator and decimals, and still read as 1000: margin 1000 − 600
		// = 400, EBIT 400 − 200 = 200.
		type(cc, R.id.edt_leverage_xssr, "1,000.00");
		type(cc, R.id.edt_leverage_gdcb, "200");
		type(cc, R.id.edt_leverage_lxfy, "50");
		type(cc, R.id.edt_leverage_yxggl, "30");
		type(cc, R.id.edt_leverage_sdsl, "25");
		serverUnreachable(cc, R.id.btn_leverage_begincalc);
		// and the screen scrolls down on the main thread, the focus going along to the button
		waitFor(() -> focus.get() == cc.findViewById(R.id.btn_leverage_begincalc));
		// margin 400, EBIT 200: DOL 2; DFL 200 / (200 - 50 - 30 / 0.75) = 200 / 110; DTL 400 / 110
		String shared = calculate(cc, R.id.btn_leverage_begincalc, "020701001",
				() -> !text(cc, R.id.txt_leverage_zggxs).isEmpty());
		assertEquals("2.0000", text(cc, R.id.txt_leverage_jyggxs));
		// Both 200 / 110 = 1.81818… and 400 / 110 = 3.63636… are rounded to four decimals.
		assertEquals("1.8182", text(cc, R.id.txt_leverage_cwggxs));
		assertEquals("3.6364", text(cc, R.id.txt_leverage_zggxs));
		assertTrue(shared, shared.contains("总杠杆系数:3.6364"));
	}
}
