/*
 * Opens each personal calculator with openCalculator in a CalculatorContainer, types real input,
 * presses calculate and compares the shown figure with the worked value beside it. The checks in
 * each test start with the prompts seen through latestDialogMessage. Then a full run must show the
 * figure and set HAS_RESULT in the MAIL preferences. Screens that fetch data (cities, exchange
 * rates) are idled and polled with waitFor, and the network-off and server-down cases check the
 * toast instead. addRow fills an InputMoney row and hands its result back; PersonSubScreensTest
 * reuses it.
 */
package com.H_C.Tools.LCCalculator;

import static com.H_C.Tools.LCCalculator.CalcTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.io.File;
import java.util.concurrent.TimeUnit;

import lcstub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The other personal calculators (social security to bank product yield) through the personal list: real input, the shown figure against a hand-worked value. */
@RunWith(StubRunner.class)
public class PersonCalculatorsTest {

	@Before
	public void sdcard() {
		// The compound-interest test relies on this step when it finds its result_list.csv under
		// /sdcard.
		CalcTestSupport.mountStorage();
	}

	/** Taps a field, as a person does before pressing calculate. */
	static void focus(Activity a, int id) {
		// The view takes the focus, and the shadow makes the activity report the same view as its
		// current focus.
		a.findViewById(id).requestFocus();
		shadowOf(a).setCurrentFocus(a.findViewById(id));
	}

	static boolean hasResult(Activity a) {
		// False when no calculation has stored the flag yet.
		return a.getSharedPreferences("MAIL", Context.MODE_PRIVATE).getBoolean("HAS_RESULT", false);
	}

	@Test
	public void socialSecurityLoadsCitiesAndComputesContributions() throws Exception {
		CalculatorContainer cc = openCalculator(0, 4);
		Spinner city = (Spinner) cc.findViewById(R.id.spinner_socialsec_szdq);
		// Lets the city request's posted work run, then polls until the spinner holds five
		// entries.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		waitFor(() -> city.getAdapter().getCount() == 5);
		assertEquals("北京", city.getAdapter().getItem(1).toString());
		click(cc, R.id.btn_socialsec_begincalc);
		assertEquals("请输入社保基数。", latestDialogMessage());

		// Picking entry 1 fills in that city's base and housing-fund rate.
		city.setSelection(1);
		ShadowLooper.idleMainLooper();
		assertEquals("2,585.00", text(cc, R.id.edt_socialsec_sbjs));
		assertEquals("12", text(cc, R.id.edt_socialsec_gjjgr));
		type(cc, R.id.edt_socialsec_sqysr, "."); // the first key of ".5": no number yet
		assertEquals("2,585.00", text(cc, R.id.edt_socialsec_sbjs));
		// A typed income of 20000 moves the base to 15,669.00, not to 20,000.00.
		type(cc, R.id.edt_socialsec_sqysr, "20000");
		assertEquals("15,669.00", text(cc, R.id.edt_socialsec_sbjs));
		type(cc, R.id.edt_socialsec_sqysr, "10000");
		assertEquals("10,000.00", text(cc, R.id.edt_socialsec_gjjjs));
		click(cc, R.id.btn_socialsec_begincalc);
		// employee 8%+2%+0.2% of 10000 plus 12% housing fund = 800+200+20+1200
		assertEquals("2,220.00", text(cc, R.id.txt_socialsec_grjfze));
		// employer 20%+10%+1%+0.5%+0.8% plus 12% = 2000+1000+100+50+80+1200
		assertEquals("4,430.00", text(cc, R.id.txt_socialsec_dwjfze));
		assertTrue(hasResult(cc));
	}

	@Test
	public void foreignExchangeConvertsAtTheFetchedRateAndAtAnEnteredOne() throws Exception {
		CalculatorContainer cc = openCalculator(0, 5);
		Spinner from = (Spinner) cc.findViewById(R.id.spinner_forex_cybz);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		// Six currencies once the rates have arrived; the fetch shows up as at least one
		// getexrateinfo post.
		waitFor(() -> from.getAdapter().getCount() == 6);
		assertTrue(StubServer.postedForms("getexrateinfo").size() >= 1);
		// The amount field has the focus but is empty, so calculating stops at the prompt.
		focus(cc, R.id.edt_forex_inmoney);
		click(cc, R.id.btn_forex_begincalc);
		assertEquals("请输入持有货币金额。", latestDialogMessage());

		from.setSelection(1);
		ShadowLooper.idleMainLooper();
		// Currency 1 brings its fetched rate into the rate field: 1000 x 6.1455 = 6,145.50.
		assertEquals("6.1455", text(cc, R.id.edt_forex_exrate));
		type(cc, R.id.edt_forex_inmoney, "1000");
		click(cc, R.id.btn_forex_begincalc);
		assertEquals("6,145.50", text(cc, R.id.txt_forex_result));
		assertTrue(hasResult(cc));

		// manual rate: the amount field loses focus and shows "1,000.00"
		((RadioGroup) cc.findViewById(R.id.rg_forex)).check(R.id.rb_forex_2);
		assertEquals("1,000.00", text(cc, R.id.edt_forex_inmoney));
		// With rb_forex_2 the typed rate is used: 1000 x 7 = 7,000.00.
		type(cc, R.id.edt_forex_exrate, "7");
		click(cc, R.id.btn_forex_begincalc);
		assertEquals("7,000.00", text(cc, R.id.txt_forex_result));
	}

	@Test
	public void foreignExchangeKeepsAManualRateWithoutRateData() throws Exception {
		CalculatorContainer cc = openCalculator(0, 5);
		// No active network, so the screen shows its no-network toast instead of fetching.
		shadowOf((ConnectivityManager) cc.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		waitFor(() -> "无法连接网络,请检查网络设置!".equals(ShadowToast.getTextOfLatestToast()));
		((RadioGroup) cc.findViewById(R.id.rg_forex)).check(R.id.rb_forex_2);
		type(cc, R.id.edt_forex_exrate, "6.1455");
		type(cc, R.id.edt_forex_inmoney, "1000");
		click(cc, R.id.btn_forex_begincalc);
		assertEquals("6,145.50", text(cc, R.id.txt_forex_result));
		// the automatic rate falls back to 1.0
		((RadioGroup) cc.findViewById(R.id.rg_forex)).check(R.id.rb_forex_1);
		click(cc, R.id.btn_forex_begincalc);
		assertEquals("1,000.00", text(cc, R.id.txt_forex_result));
	}

	@Test
	public void foreignExchangeSaysWhenTheRateServerCannotBeReached() throws Exception {
		// serverUp sits in finally, so it runs even when waitFor throws and later tests find the
		// server up again.
		StubRunner.serverDown();
		try {
			openCalculator(0, 5);
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
			waitFor(() -> "货币及汇率信息由云计算器服务器提供，无法连接云计算服务器,请检查网络!"
					.equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			StubRunner.serverUp();
		}
	}

	/** Taps an add row, fills InputMoney and hands its result back as the system does. */
	static void addRow(Activity a, int tab, String num, String money) {
		click(a, tab);
		// The Intent is kept, so the result can be routed back as the answer to this same request.
		Intent started = shadowOf(a).getNextStartedActivity();
		InputMoney im = Robolectric.buildActivity(InputMoney.class, started).setup().get();
		type(im, R.id.edt_input_num, num);
		type(im, R.id.edt_input_money, money);
		click(im, R.id.btn_input_ok);
		assertTrue(im.isFinishing());
		// Delivers InputMoney's result code and data to the calculator, and idling lets any posted
		// work run.
		shadowOf(a).receiveResult(started, shadowOf(im).getResultCode(), shadowOf(im).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void investCalculatorGivesNetPresentValueOfListedFlows() throws Exception {
		CalculatorContainer cc = openCalculator(0, 6);
		// An emptied discount rate is refused first.
		type(cc, R.id.edt_invest_ratio, "");
		click(cc, R.id.btn_invest_begincalc);
		assertEquals("请输入贴现率。", latestDialogMessage());
		type(cc, R.id.edt_invest_ratio, "10");
		type(cc, R.id.edt_invest_init, "1000");
		// At 10%: period 1's 1100 is worth 1100/1.1 = 1000 now, and period 2's 3025 is worth
		// 3025/1.21 = 2500.
		addRow(cc, R.id.invest_tab_add1, "1", "1100");
		addRow(cc, R.id.invest_tab_add2, "2", "3025");
		shadowOf(cc).setCurrentFocus(null); // no field holds the focus
		click(cc, R.id.btn_invest_begincalc);
		// invested 1000 + 1100/1.1; recovered 3025/1.1^2
		assertEquals("2,000.00", text(cc, R.id.txt_invest_result1));
		assertEquals("2,500.00", text(cc, R.id.txt_invest_result2));
		// 2500 - 2000 = 500.
		assertEquals("500.00", text(cc, R.id.txt_invest_result3));
		assertTrue(hasResult(cc));
	}

	@Test
	public void compoundInterestSolvesEachEmptyField() throws Exception {
		CalculatorContainer cc = openCalculator(0, 7);
		type(cc, R.id.edt_compoundinterest_principal, "1000");
		type(cc, R.id.edt_compoundinterest_rate, "5");
		click(cc, R.id.btn_compoundinterest_begincalc);
		// Only two of the four fields are filled, so the dialog asks for a third.
		assertEquals("必须输入三个参数，请补齐。", latestDialogMessage());
		type(cc, R.id.edt_compoundinterest_num, "2");
		click(cc, R.id.btn_compoundinterest_begincalc);
		assertEquals("1,102.50", text(cc, R.id.edt_compoundinterest_total)); // 1000 x 1.05^2
		// All four fields are now filled, so the press is refused until one is left empty.
		click(cc, R.id.btn_compoundinterest_begincalc);
		assertEquals("四个参数不能全部输入，请将要计算的量留空。", latestDialogMessage());
		// Clearing one field at a time solves it back from the other three: 1000.00, then 5.00,
		// then 2.
		type(cc, R.id.edt_compoundinterest_principal, "");
		click(cc, R.id.btn_compoundinterest_begincalc);
		assertEquals("1,000.00", text(cc, R.id.edt_compoundinterest_principal));
		type(cc, R.id.edt_compoundinterest_rate, "");
		click(cc, R.id.btn_compoundinterest_begincalc);
		assertEquals("5.00", text(cc, R.id.edt_compoundinterest_rate));
		type(cc, R.id.edt_compoundinterest_num, "");
		click(cc, R.id.btn_compoundinterest_begincalc);
		assertEquals("2", text(cc, R.id.edt_compoundinterest_num));
		assertTrue(hasResult(cc));
		// The run writes result_list.csv and records its name as ATTACH for mailing.
		assertEquals("result_list.csv", cc.getSharedPreferences("MAIL", 0).getString("ATTACH", ""));
		assertTrue(new File("/sdcard/LCCalculator/result_list.csv").isFile());
		// At a zero rate the periods can't be solved: a dialog appears and the period field stays
		// empty.
		type(cc, R.id.edt_compoundinterest_rate, "0");
		type(cc, R.id.edt_compoundinterest_num, "");
		click(cc, R.id.btn_compoundinterest_begincalc);
		assertEquals("复利率为0时无法计算期数，请重新输入。", latestDialogMessage());
		assertEquals("", text(cc, R.id.edt_compoundinterest_num));
	}

	@Test
	public void multiCompoundAddsTheSameEachPeriod() throws Exception {
		CalculatorContainer cc = openCalculator(0, 8);
		type(cc, R.id.edt_multicompound_principal, "10000");
		type(cc, R.id.edt_multicompound_rate, "5");
		type(cc, R.id.edt_multicompound_num, "3");
		click(cc, R.id.btn_multicompound_begincalc);
		// The per-period addition is missing, so calculating stops at its prompt.
		assertEquals("请输入每期增加金额。", latestDialogMessage());
		type(cc, R.id.edt_multicompound_addvalue, "1000");
		click(cc, R.id.btn_multicompound_begincalc);
		// 10000 -> 10500+1000 -> 11500x1.05=12075+1000 -> 13075x1.05 (no addition in the last period)
		assertEquals("13,728.75", text(cc, R.id.txt_multicompound_result));
		assertTrue(hasResult(cc));
	}

	@Test
	public void fundIncomeGivesProfitAndAnnualReturn() throws Exception {
		CalculatorContainer cc = openCalculator(0, 9);
		focus(cc, R.id.edt_fund_inprice);
		click(cc, R.id.btn_fund_begincalc);
		assertEquals("请输入申购金额。", latestDialogMessage());
		pickDate(cc, R.id.txt_fund_indate, 2014, 1, 1);
		// A redemption date before the purchase date is refused, and so is an equal one below.
		pickDate(cc, R.id.txt_fund_outdate, 2013, 12, 1);
		type(cc, R.id.edt_fund_inprice, "10000");
		type(cc, R.id.edt_fund_inrate, "1.5");
		type(cc, R.id.edt_fund_outprice, "1.2");
		type(cc, R.id.edt_fund_outnum, "9000");
		type(cc, R.id.edt_fund_outrate, "0.5");
		click(cc, R.id.btn_fund_begincalc);
		assertEquals("赎回日期必须晚于申购日期，请重新设置。", latestDialogMessage());
		pickDate(cc, R.id.txt_fund_outdate, 2014, 1, 1);
		click(cc, R.id.btn_fund_begincalc);
		assertEquals("赎回日期必须晚于申购日期，请重新设置。", latestDialogMessage());
		// A year apart, 365 days; 1.2 x 9000 = 10800, x 0.995 = 10746, minus 10000 x 1.015 =
		// 10150, gives 596, and 596 / 10000 = 5.96%.
		pickDate(cc, R.id.txt_fund_outdate, 2015, 1, 1);
		click(cc, R.id.btn_fund_begincalc);
		// 1.2 x 9000 x 0.995 + 0 - 10000 x 1.015 paid = 596, over 365 days on 10000
		assertEquals("596.00", text(cc, R.id.txt_fund_profit));
		assertEquals("5.96", text(cc, R.id.txt_fund_returnrate));
		assertTrue(hasResult(cc));
	}

	@Test
	public void bankProductYieldFromPayoutOrFromPaperRate() throws Exception {
		CalculatorContainer cc = openCalculator(0, 10);
		focus(cc, R.id.edt_bankpro_outmoney);
		click(cc, R.id.btn_bankpro_begincalc);
		assertEquals("请输入存入金额。", latestDialogMessage());
		type(cc, R.id.edt_bankpro_outmoney, "10000");
		pickDate(cc, R.id.txt_bankpro_outdate, 2014, 1, 1);
		// A payout on the deposit day is refused.
		pickDate(cc, R.id.txt_bankpro_indate, 2014, 1, 1);
		type(cc, R.id.edt_bankpro_inmoney, "10030");
		click(cc, R.id.btn_bankpro_begincalc);
		assertEquals("收回资金到账日期必须晚于存入日期，请重新设置。", latestDialogMessage());
		// Thirty days apart with 10030 - 10000 = 30 gained.
		pickDate(cc, R.id.txt_bankpro_indate, 2014, 1, 31);
		click(cc, R.id.btn_bankpro_begincalc);
		// 30 / 10000 x 36000 / 30 days
		assertEquals("3.60", text(cc, R.id.txt_bankpro_result));
		assertTrue(hasResult(cc));

		((CheckBox) cc.findViewById(R.id.cb_bankpro)).setChecked(true);
		type(cc, R.id.edt_bankpro_paperrate, "3.6");
		click(cc, R.id.btn_bankpro_begincalc);
		assertEquals("请设置起息日期。", latestDialogMessage());
		pickDate(cc, R.id.txt_bankpro_startdate, 2014, 1, 1);
		pickDate(cc, R.id.txt_bankpro_enddate, 2014, 1, 15);
		click(cc, R.id.btn_bankpro_begincalc);
		// 15 interest days at 3.6%/360 -> 15.00; 15 / 10000 x 36000 / 30 days
		assertEquals("10,015.00", text(cc, R.id.edt_bankpro_inmoney));
		assertEquals("1.80", text(cc, R.id.txt_bankpro_result));
	}
}
