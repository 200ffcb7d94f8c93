/*
 * Drives the first six company calculators end to end under Robolectric: each test opens one
 * through openCalculator(1, i), where i is its row in GlobalVar.CalcNames_Company, as the asserted
 * ids show (020401001 for row 5 matches CalcIDs_Company). Inputs are typed, missing fields are
 * checked through the asks prompts, and each press is followed by waiting for the result text to
 * change, since the figure comes back from a server request. Expected figures are worked by hand
 * in comments beside the checks. StubServer's posted forms build up across presses, so tests read
 * the last form or compare counts taken before a press.
 */
package com.H_C.Tools.LCCalculator;

import static com.H_C.Tools.LCCalculator.CalcTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import lcstub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Bond, stock and WACC calculators from the main screen's company list against the stand-in server. */
@RunWith(StubRunner.class)
public class BondsStockAndWaccTest {

	/** Presses calculate and waits until the result view shows a new figure. */
	private static void calc(CalculatorContainer cc, int button, int result) throws Exception {
		// The result is filled in asynchronously, so the text before the press is the baseline
		// that waitFor compares against.
		String before = text(cc, result);
		click(cc, button);
		waitFor(() -> !text(cc, result).equals(before));
	}

	/** The result was stored for sharing and the operation event for calcId reached the server. */
	private static void assertStored(CalculatorContainer cc, String calcId, String inText) throws Exception {
		// Both keys of the MAIL preferences are checked: the flag that a result exists and the
		// text that must contain inText.
		assertTrue(cc.getSharedPreferences("MAIL", Context.MODE_PRIVATE).getBoolean("HAS_RESULT", false));
		assertTrue(cc.getSharedPreferences("MAIL", Context.MODE_PRIVATE).getString("TEXT", "").contains(inText));
		// The event is posted from its own thread, hence the polling; an earlier form with the
		// same calc_id also satisfies this, which is why the exact per-press count is checked
		// separately through CompanyCalculatorsTest.operations.
		waitFor(() -> StubServer.postedForms("operationinfo").stream()
				.anyMatch(f -> calcId.equals(f.get("calc_id"))));
	}

	/** Becomes true when the field's text is changed off the main thread. */
	private static AtomicBoolean changedOffMainThread(Activity a, int field) {
		AtomicBoolean off = new AtomicBoolean();
		((TextView) a.findViewById(field)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// compareAndSet from false makes the flag sticky: once a change is seen off the
				// main thread, later main-thread changes cannot clear it.
				off.compareAndSet(false, Looper.myLooper() != Looper.getMainLooper());
			}

			public void afterTextChanged(Editable s) {
			}
		});
		return off;
	}

	/** Presses button, goes back once the worker has posted to the main thread, then runs what it posted. */
	private static void leaveAfterPress(ActivityController<CalculatorContainer> c, int button) throws Exception {
		// Drains the main looper first, so the idle check below only sees what the press itself
		// posts.
		ShadowLooper.idleMainLooper();
		c.get().findViewById(button).performClick();
		// Polls up to 200 x 50 ms, about 10 s, for the worker to post something to the main
		// looper.
		for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(50);
		}
		assertFalse("nothing posted in time", shadowOf(Looper.getMainLooper()).isIdle());
		// finish and destroy come before the posted work runs, so the final idle delivers it to a
		// finishing, destroyed activity; the test passes only if that throws nothing.
		c.get().finish();
		c.pause().stop().destroy();
		ShadowLooper.idleMainLooper();
	}

	/** Picks 1.2 x the default base rate (6.55%) in SelectRatio, opened from the reference-rate row. */
	private static void pickRate(CalculatorContainer cc, int row) {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // start-up work reads the rates (SysConfig)
		click(cc, row);
		// The rate row starts SelectRatio; building it from that Intent and feeding its result
		// back through receiveResult plays the whole round trip.
		Intent started = shadowOf(cc).getNextStartedActivity();
		SelectRatio sr = Robolectric.buildActivity(SelectRatio.class, started).setup().get();
		type(sr, R.id.edt_select_multiple, "1.2");
		click(sr, R.id.btn_select_ok);
		shadowOf(cc).receiveResult(started, shadowOf(sr).getResultCode(), shadowOf(sr).getResultIntent());
	}

	@Test
	public void bondsPriceAmortisationRowsAndCsv() throws Exception {
		mountStorage();
		CalculatorContainer cc = openCalculator(1, 0);
		type(cc, R.id.edt_bonds_totalmoney, "1000");
		type(cc, R.id.edt_bonds_singlemoney, "100");
		type(cc, R.id.edt_bonds_num, "3");
		type(cc, R.id.edt_bonds_paperratio, "10");
		pickRate(cc, R.id.tab_bonds_realratio);
		// 6.55% x 1.2 = 7.86, filled in from SelectRatio's result.
		assertEquals("7.86", text(cc, R.id.edt_bonds_realratio));
		// Replaced by 8 so the price check below uses a round market rate.
		type(cc, R.id.edt_bonds_realratio, "8");
		// 10/1.08 + 10/1.08^2 + 110/1.08^3 = 105.1542 per bond, 10 bonds
		calc(cc, R.id.btn_bonds_begincalc, R.id.txt_bonds_price);
		assertEquals("105.15", text(cc, R.id.txt_bonds_price));
		// 10 bonds: total 1000 over face value 100.
		assertEquals("10", text(cc, R.id.txt_bonds_count));
		assertStored(cc, "020101001", "发行价格:105.15元");
		assertEquals("result_list.csv", cc.getSharedPreferences("MAIL", 0).getString("ATTACH", ""));
		Charset gbk = Charset.forName("GBK");
		List<String> saved = Files.readAllLines(new File("/sdcard/LCCalculator/result_list.csv").toPath(), gbk);
		// Row 2 is period 1 (row 0 is the header, row 1 period 0): interest 1051.54 x 8% = 84.12,
		// coupon paid 10% x 1000 = 100, amortisation 15.88, net 1051.54 - 15.88 = 1035.66.
		assertEquals("1,84.12,100.00,15.88,1035.66", saved.get(2));

		assertTrue(cc.findViewById(R.id.btn_bonds_view).isEnabled());
		click(cc, R.id.btn_bonds_view);
		BondsList bl = Robolectric.buildActivity(BondsList.class, shadowOf(cc).getNextStartedActivity()).setup().get();
		ListView lv = (ListView) bl.findViewById(R.id.list_bonds);
		// Four periods (0 to 3) plus the total row.
		assertEquals(5, lv.getAdapter().getCount());
		View last = lv.getAdapter().getView(4, null, lv);
		// Total interest 84.12 + 82.85 + 81.49 = 248.46.
		assertEquals("248.46", ((TextView) last.findViewById(R.id.text2)).getText().toString());
		// the white total row, recycled for row 1 while scrolling, takes row 1's grey
		assertEquals(0x30555555, ((ColorDrawable) lv.getAdapter().getView(1, last, lv).getBackground()).getColor());

		click(bl, R.id.btn_bonds_output);
		Intent started = shadowOf(bl).getNextStartedActivity();
		Activity so = Robolectric.buildActivity(SetOutputFile.class, started).setup().get();
		// The export dialog offers amortization_result as the default name before it is replaced.
		assertEquals("amortization_result", text(so, R.id.edt_output_filename));
		type(so, R.id.edt_output_filename, "bonds_a_test");
		click(so, R.id.btn_output_ok);
		shadowOf(bl).receiveResult(started, shadowOf(so).getResultCode(), shadowOf(so).getResultIntent());
		List<String> csv = Files.readAllLines(new File("/sdcard/LCCalculator/bonds_a_test.csv").toPath(), gbk);
		// Amortisation adds up to 1051.54 - 1000 = 51.54, and the net value ends at face value
		// 1000.00.
		assertEquals(List.of("期数,账面利息费用,实际支付利息,摊销,期末账面净值", "0,,,,1051.54",
				"1,84.12,100.00,15.88,1035.66", "2,82.85,100.00,17.15,1018.51", "3,81.49,100.00,18.51,1000.00",
				"合计,248.46,300.00,51.54,"), csv);
		assertEquals("导出文件bonds_a_test.csv成功!", ShadowToast.getTextOfLatestToast());
		// With storage unmounted the export fails, and the toast names the default file, since no
		// name is typed this time.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		click(bl, R.id.btn_bonds_output);
		started = shadowOf(bl).getNextStartedActivity();
		so = Robolectric.buildActivity(SetOutputFile.class, started).setup().get();
		click(so, R.id.btn_output_ok);
		shadowOf(bl).receiveResult(started, shadowOf(so).getResultCode(), shadowOf(so).getResultIntent());
		assertEquals("导出文件amortization_result.csv失败!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bondsZeroCouponNeedsTheMarketRate() throws Exception {
		CalculatorContainer cc = openCalculator(1, 0);
		// Kind 4 is the zero-coupon bond, so no coupon rate is needed.
		select(cc, R.id.bonds_spinner, 4);
		type(cc, R.id.edt_bonds_singlemoney, "1000");
		type(cc, R.id.edt_bonds_num, "2");
		asks(cc, R.id.btn_bonds_begincalc, "请输入市场利率。", R.id.edt_bonds_realratio);
		type(cc, R.id.edt_bonds_paperratio, "5");
		// The watcher is added after the coupon is typed, so only the app's own change to 0 is
		// tested for its thread.
		AtomicBoolean offMain = changedOffMainThread(cc, R.id.edt_bonds_paperratio);
		type(cc, R.id.edt_bonds_realratio, "10");
		// 1000 / 1.1^2 = 826.4463; the coupon is sent and shown as 0
		calc(cc, R.id.btn_bonds_begincalc, R.id.txt_bonds_price);
		assertEquals("826.45", text(cc, R.id.txt_bonds_price));
		assertEquals("1", text(cc, R.id.txt_bonds_count)); // blank total: one bond's face value
		assertEquals("0", text(cc, R.id.edt_bonds_paperratio));
		assertFalse("coupon field set off the main thread", offMain.get());
		// The forced zero is what the last bondscalculator form carries, not the typed 5.
		assertEquals("0", StubServer.postedForms("bondscalculator").get(StubServer.postedForms("bondscalculator").size() - 1).get("paperratio"));
		// No amortisation list is offered for this result.
		assertFalse(cc.findViewById(R.id.btn_bonds_view).isEnabled());
		serverUnreachable(cc, R.id.btn_bonds_begincalc);
	}

	@Test
	public void bondsYieldThreeKinds() throws Exception {
		CalculatorContainer cc = openCalculator(1, 1);
		type(cc, R.id.edt_bondsyield1_issueprice, "100");
		type(cc, R.id.edt_bondsyield1_sellprice, "110");
		type(cc, R.id.edt_bondsyield1_interest, "10");
		asks(cc, R.id.btn_bondsyield_begincalc, "请输入持有年限。", R.id.edt_bondsyield1_year);
		type(cc, R.id.edt_bondsyield1_year, "2");
		// (110 - 100 + 10) / (100 x 2) = 10%
		calc(cc, R.id.btn_bondsyield_begincalc, R.id.txt_bondsyield_result);
		assertEquals("10.00", text(cc, R.id.txt_bondsyield_result));
		assertStored(cc, "020102001", "收益类型:出售");

		// Switching the kind swaps the input panels; the hidden one is INVISIBLE rather than GONE.
		select(cc, R.id.bondsyield_spinner, 1);
		assertEquals(View.VISIBLE, cc.findViewById(R.id.lo_bondsyield2).getVisibility());
		assertEquals(View.INVISIBLE, cc.findViewById(R.id.lo_bondsyield1).getVisibility());
		asks(cc, R.id.btn_bondsyield_begincalc, "请输入买入价格。", R.id.edt_bondyield2_buyprice);
		type(cc, R.id.edt_bondyield2_buyprice, "95");
		type(cc, R.id.edt_bondsyield2_allincome, "110");
		type(cc, R.id.edt_bondsyield2_year, "3");
		// (110 - 95) / (95 x 3) = 5.263%
		calc(cc, R.id.btn_bondsyield_begincalc, R.id.txt_bondsyield_result);
		assertEquals("5.26", text(cc, R.id.txt_bondsyield_result));

		select(cc, R.id.bondsyield_spinner, 2);
		asks(cc, R.id.btn_bondsyield_begincalc, "请输入买入价格。", R.id.edt_bondsyield3_buyprice);
		type(cc, R.id.edt_bondsyield3_buyprice, "100");
		type(cc, R.id.edt_bondsyield3_sellprice, "105");
		type(cc, R.id.edt_bondsyield3_interest, "8");
		type(cc, R.id.edt_bondsyield3_year, "2");
		// Count taken before the press so exactly one new event can be proved.
		long before = CompanyCalculatorsTest.operations("020102001");
		// (105 - 100 + 8) / (100 x 2) = 6.5%
		calc(cc, R.id.btn_bondsyield_begincalc, R.id.txt_bondsyield_result);
		assertEquals("6.50", text(cc, R.id.txt_bondsyield_result));
		assertStored(cc, "020102001", "收益类型:持有");
		waitFor(() -> CompanyCalculatorsTest.operations("020102001") > before);
		// Gives a duplicate event time to arrive before the count is compared.
		Thread.sleep(500);
		assertEquals("one operation event a press", before + 1, CompanyCalculatorsTest.operations("020102001"));
		// Every one of the three kinds is checked against an unreachable server.
		for (int kind = 0; kind < 3; kind++) {
			select(cc, R.id.bondsyield_spinner, kind);
			serverUnreachable(cc, R.id.btn_bondsyield_begincalc);
		}
	}

	@Test
	public void bondsDuration() throws Exception {
		CalculatorContainer cc = openCalculator(1, 2);
		type(cc, R.id.edt_bondsduration_singlemoney, "1000");
		asks(cc, R.id.btn_bondsduration_begincalc, "请输入债券期限。", R.id.edt_bondsduration_num);
		type(cc, R.id.edt_bondsduration_num, "3");
		type(cc, R.id.edt_bondsduration_paperratio, "10");
		pickRate(cc, R.id.tab_bondsduration_realratio);
		// Again 6.55% x 1.2 = 7.86.
		assertEquals("7.86", text(cc, R.id.edt_bondsduration_realratio));
		type(cc, R.id.edt_bondsduration_realratio, "10");
		// at par: (100/1.1 + 2 x 100/1.1^2 + 3 x 1100/1.1^3) / 1000 = 2.7355; / 1.1 = 2.4869
		calc(cc, R.id.btn_bondsduration_begincalc, R.id.txt_bondsduration_macaulay);
		assertEquals("2.74", text(cc, R.id.txt_bondsduration_macaulay));
		assertEquals("2.49", text(cc, R.id.txt_bondsduration_mod));
		assertEquals("2.49", text(cc, R.id.txt_bondsduration_eff));
		assertStored(cc, "020103001", "Macaulay久期:2.74年");

		// Kind 4 is zero-coupon: Macaulay duration equals the 5-year term, and the coupon field is
		// forced to 0.
		select(cc, R.id.bondsduration_spinner, 4);
		AtomicBoolean offMain = changedOffMainThread(cc, R.id.edt_bondsduration_paperratio);
		type(cc, R.id.edt_bondsduration_num, "5");
		type(cc, R.id.edt_bondsduration_realratio, "8");
		// zero-coupon: Macaulay = term, modified = 5 / 1.08 = 4.63
		calc(cc, R.id.btn_bondsduration_begincalc, R.id.txt_bondsduration_macaulay);
		assertEquals("5.00", text(cc, R.id.txt_bondsduration_macaulay));
		assertEquals("4.63", text(cc, R.id.txt_bondsduration_mod));
		assertEquals("0", text(cc, R.id.edt_bondsduration_paperratio));
		assertFalse("coupon field set off the main thread", offMain.get());
		serverUnreachable(cc, R.id.btn_bondsduration_begincalc);
	}

	@Test
	public void commonStockBothModels() throws Exception {
		CalculatorContainer cc = openCalculator(1, 3);
		type(cc, R.id.edt_commonstockevalue1_divident, "2");
		asks(cc, R.id.btn_commonstockevalue_begincalc, "请输入要求报酬率。", R.id.edt_commonstockevalue1_rate);
		type(cc, R.id.edt_commonstockevalue1_rate, "8");
		// Zero-growth model first, with the count taken to show one event per press.
		long before = CompanyCalculatorsTest.operations("020201001");
		// zero growth: 2 / 8% = 25
		calc(cc, R.id.btn_commonstockevalue_begincalc, R.id.txt_commonstockevalue_price);
		assertEquals("25.00", text(cc, R.id.txt_commonstockevalue_price));
		assertStored(cc, "020201001", "零增长股利估价模型");
		waitFor(() -> CompanyCalculatorsTest.operations("020201001") > before);
		Thread.sleep(500);
		assertEquals("one operation event a press", before + 1, CompanyCalculatorsTest.operations("020201001"));

		select(cc, R.id.commonstockevalue_spinner, 1);
		type(cc, R.id.edt_commonstockevalue2_divident, "2");
		type(cc, R.id.edt_commonstockevalue2_rate, "10");
		// The growth rate is the field still blank once dividend and required return are typed.
		asks(cc, R.id.btn_commonstockevalue_begincalc, "请输入固定年股利增长率。", R.id.edt_commonstockevalue2_rate2);
		type(cc, R.id.edt_commonstockevalue2_rate2, "5");
		// constant growth: 2 / (10% - 5%) = 40
		calc(cc, R.id.btn_commonstockevalue_begincalc, R.id.txt_commonstockevalue_price);
		assertEquals("40.00", text(cc, R.id.txt_commonstockevalue_price));
		assertStored(cc, "020201001", "固定增长股利折现模型");
		serverUnreachable(cc, R.id.btn_commonstockevalue_begincalc);
		// Back to the zero-growth kind, whose inputs are still filled, to check its failure path
		// too.
		select(cc, R.id.commonstockevalue_spinner, 0);
		serverUnreachable(cc, R.id.btn_commonstockevalue_begincalc);
	}

	@Test
	public void preferredStock() throws Exception {
		CalculatorContainer cc = openCalculator(1, 4);
		type(cc, R.id.edt_preferedstockevalue1_divident, "3");
		asks(cc, R.id.btn_preferedstockevalue_begincalc, "请输入市场折现率。", R.id.edt_preferedstockevalue1_rate);
		type(cc, R.id.edt_preferedstockevalue1_rate, "6");
		// 3 / 6% = 50
		calc(cc, R.id.btn_preferedstockevalue_begincalc, R.id.txt_preferedstockevalue_price);
		assertEquals("50.00", text(cc, R.id.txt_preferedstockevalue_price));
		assertStored(cc, "020301001", "优先股价格:50.00元");
		serverUnreachable(cc, R.id.btn_preferedstockevalue_begincalc);
	}

	@Test
	public void waccWithBlankPreferredSentAsZero() throws Exception {
		CalculatorContainer cc = openCalculator(1, 5);
		type(cc, R.id.edt_wacc_bonds_cost, "8");
		type(cc, R.id.edt_wacc_bonds_value, "4000");
		type(cc, R.id.edt_wacc_tax_rate, "25");
		type(cc, R.id.edt_wacc_common_cost, "12");
		type(cc, R.id.edt_wacc_common_value, "5000");
		cc.findViewById(R.id.edt_wacc_common_value).requestFocus();
		// Moving focus off the value field formats it with grouping and two decimals.
		cc.findViewById(R.id.edt_wacc_common_cost).requestFocus(); // leaving it groups the value
		assertEquals("5,000.00", text(cc, R.id.edt_wacc_common_value));
		// (8 x 0.75 x 4000 + 12 x 5000) / 9000 = 9.333%
		calc(cc, R.id.btn_wacc_begincalc, R.id.txt_wacc_cost);
		// After-tax debt cost 8% x 0.75 = 6%, weighted by 4000/9000 and 5000/9000.
		assertEquals("9.33", text(cc, R.id.txt_wacc_cost));
		Map<String, String> sent = StubServer.postedForms("wacc").get(StubServer.postedForms("wacc").size() - 1);
		// The grouped "5,000.00" is sent without commas.
		assertEquals("5000.00", sent.get("var5"));
		// The blank preferred-stock field goes out as "0".
		assertEquals("0", sent.get("var7"));
		assertStored(cc, "020401001", "WACC:9.33%");
	}

	/**
	 * The user presses calculate and goes back before the outcome is shown: WACC's failure toast
	 * and the bond price with its table arrive for a screen that is gone, and must not crash the app.
	 */
	@Test
	public void leavingWhileTheRequestRuns() throws Exception {
		// a second screen from the same Intent, whose controller can take it down
		ActivityController<CalculatorContainer> wacc = Robolectric.buildActivity(CalculatorContainer.class,
				openCalculator(1, 5).getIntent()).setup();
		type(wacc.get(), R.id.edt_wacc_bonds_cost, "8");
		// With the server down the WACC request fails and its failure toast is posted; finally
		// brings the server back for later tests.
		StubRunner.serverDown();
		try {
			leaveAfterPress(wacc, R.id.btn_wacc_begincalc);
		} finally {
			StubRunner.serverUp();
		}

		ActivityController<CalculatorContainer> bonds = Robolectric.buildActivity(CalculatorContainer.class,
				openCalculator(1, 0).getIntent()).setup();
		// The bond press posts its price and table after this screen has been destroyed.
		type(bonds.get(), R.id.edt_bonds_singlemoney, "100");
		type(bonds.get(), R.id.edt_bonds_num, "3");
		type(bonds.get(), R.id.edt_bonds_paperratio, "10");
		leaveAfterPress(bonds, R.id.btn_bonds_begincalc);
	}
}
