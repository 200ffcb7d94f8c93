/*
 * Reaches each screen the way a person does: a click in the calling screen, then opened takes the
 * started Intent, checks its class and builds the activity. List content is read from the
 * adapters' row views with row. export drives SetOutputFile, feeds its result back to the list
 * screen and reads the written file as GBK from /sdcard/LCCalculator. The export tests unmount
 * storage at the end to see the failure toast.
 */
package com.H_C.Tools.LCCalculator;

import static com.H_C.Tools.LCCalculator.CalcTestSupport.*;
import static com.H_C.Tools.LCCalculator.PersonCalculatorsTest.addRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Screens that the foreign-exchange, investment and compound-interest calculators open: ExrateList, InputMoney rows, DiscountRateNote, the lists and their CSV export. */
@RunWith(StubRunner.class)
public class PersonSubScreensTest {

	@Before
	public void sdcard() {
		CalcTestSupport.mountStorage();
	}

	/** Starts the screen the last click opened, checking its class. */
	static <T extends Activity> T opened(Activity from, Class<T> type) {
		// Consumes the next started Intent, so each call needs its own started activity.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	/** Texts of one list row's TextViews, in layout order. */
	static String row(ListView lv, int pos, int... ids) {
		// A null convertView builds a fresh row; an empty TextView leaves nothing between two
		// bars, as in the compound list's total row.
		View v = lv.getAdapter().getView(pos, null, lv);
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			sb.append(sb.length() > 0 ? "|" : "").append(((TextView) v.findViewById(id)).getText());
		}
		return sb.toString();
	}

	/** Presses export, accepts the proposed name in SetOutputFile, returns the toast shown. */
	static String pressExport(Activity list, int button, String proposed) {
		click(list, button);
		Intent started = shadowOf(list).getNextStartedActivity();
		SetOutputFile so = Robolectric.buildActivity(SetOutputFile.class, started).setup().get();
		assertEquals(proposed, text(so, R.id.edt_output_filename));
		click(so, R.id.btn_output_ok);
		// Hands SetOutputFile's result to the list screen, which writes the file and shows a toast
		// that is read right after.
		shadowOf(list).receiveResult(started, shadowOf(so).getResultCode(), shadowOf(so).getResultIntent());
		return ShadowToast.getTextOfLatestToast();
	}

	/** Exports as pressExport does, checks the success toast, returns the GBK lines written. */
	static List<String> export(Activity list, int button, String proposed) throws Exception {
		assertEquals("导出文件" + proposed + ".csv成功!", pressExport(list, button, proposed));
		// GBK is the charset the export must write in.
		return Files.readAllLines(Paths.get("/sdcard/LCCalculator/" + proposed + ".csv"), Charset.forName("GBK"));
	}

	@Test
	public void exrateListShowsTheFetchedQuotes() throws Exception {
		CalculatorContainer cc = openCalculator(0, 5);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		click(cc, R.id.tab_forex_hl);
		// peek leaves the Intent in place for opened to take.
		waitFor(() -> shadowOf(cc).peekNextStartedActivity() != null);
		ExrateList el = opened(cc, ExrateList.class);
		assertEquals("更新时间：20141201", text(el, R.id.exratelist_version));
		ListView lv = (ListView) el.findViewById(R.id.list_exrate);
		assertEquals(5, lv.getCount());
		// 614.55 is the calculator's 6.1455 rate times 100.
		assertEquals("1|美元|614.55", row(lv, 0, R.id.exratelist_text1, R.id.exratelist_text2, R.id.exratelist_text3));
	}

	@Test
	public void investRowsComeSortedFromInputMoneyAndCanBeDeleted() throws Exception {
		CalculatorContainer cc = openCalculator(0, 6);
		click(cc, R.id.invest_tab_add1);
		InputMoney im = opened(cc, InputMoney.class);
		// Period 0 is refused inside InputMoney itself.
		type(im, R.id.edt_input_num, "0");
		type(im, R.id.edt_input_money, "5");
		click(im, R.id.btn_input_ok);
		assertEquals("期数必须大于0。", latestDialogMessage());

		addRow(cc, R.id.invest_tab_add1, "3", "300");
		addRow(cc, R.id.invest_tab_add1, "1", "1500");
		addRow(cc, R.id.invest_tab_add1, "3", "200");
		ListView lv = (ListView) cc.findViewById(R.id.list_invest1);
		// Rows are ordered by period, and a second period 3 replaces the first, so 300 is gone.
		assertEquals(2, lv.getCount());
		assertEquals("1|1,500.00", row(lv, 0, R.id.text2_1, R.id.text2_2));
		assertEquals("3|200.00", row(lv, 1, R.id.text2_1, R.id.text2_2));
		addRow(cc, R.id.invest_tab_add2, "1", "1234567.89");
		assertEquals("1|1,234,567.89", row((ListView) cc.findViewById(R.id.list_invest2), 0, R.id.text2_1, R.id.text2_2));

		View first = lv.getAdapter().getView(0, null, lv);
		// Selecting row 0 makes it the row that delete removes once the dialog's positive button
		// is pressed.
		lv.performItemClick(first, 0, 0);
		click(cc, R.id.invest_tab_delete1);
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, lv.getCount());
		assertEquals("3|200.00", row(lv, 0, R.id.text2_1, R.id.text2_2));

		click(cc, R.id.tab_invest_ratio);
		DiscountRateNote note = opened(cc, DiscountRateNote.class);
		assertEquals("什么是贴现率", note.getTitle().toString());
		assertTrue(text(note, R.id.txt_discountratenote).startsWith("指的是将未来资产折算成现值"));
		assertTrue(text(note, R.id.txt_discountratenote).contains("=1000/11元钱，") && text(note,
				R.id.txt_discountratenote).contains("今年用1000/11元可以买到"));
		click(note, R.id.btn_discountratenote_ok);
		assertTrue(note.isFinishing());
	}

	@Test
	public void compoundListShowsPeriodsAndExportsThem() throws Exception {
		CalculatorContainer cc = openCalculator(0, 7);
		type(cc, R.id.edt_compoundinterest_principal, "1000");
		type(cc, R.id.edt_compoundinterest_rate, "5");
		type(cc, R.id.edt_compoundinterest_num, "2");
		click(cc, R.id.btn_compoundinterest_begincalc);
		click(cc, R.id.btn_compoundinterest_viewitem);
		CompoundList cl = opened(cc, CompoundList.class);
		ListView lv = (ListView) cl.findViewById(R.id.list_compound);
		// Periods 0, 1 and 2 and a total row: 1000 x 5% = 50.00, then 1050 x 5% = 52.50, 102.50 in
		// all.
		assertEquals(4, lv.getCount());
		int[] cols = {R.id.fourcols_text1, R.id.fourcols_text2, R.id.fourcols_text3, R.id.fourcols_text4};
		assertEquals("2|1,050.00|52.50|1,102.50", row(lv, 2, cols));
		assertEquals("合计||102.50|", row(lv, 3, cols));
		// a row view scrolled off and reused for the last row takes the last row's white
		View reused = lv.getAdapter().getView(0, null, lv);
		assertEquals(0xFFFFFFFF, ((ColorDrawable) lv.getAdapter().getView(3, reused, lv).getBackground()).getColor());
		// The CSV holds the same rows without grouping commas.
		assertEquals(Arrays.asList("期数,本金,利息,本息和", "0,1000.00,0,1000.00", "1,1000.00,50.00,1050.00",
				"2,1050.00,52.50,1102.50", "合计,,102.50,"), export(cl, R.id.btn_compound_output, "compound_result"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals("导出文件compound_result.csv失败!", pressExport(cl, R.id.btn_compound_output, "compound_result"));
	}

	@Test
	public void multiCompoundWithListedAdditionsShowsAndExportsItsList() throws Exception {
		CalculatorContainer cc = openCalculator(0, 8);
		Spinner mode = (Spinner) cc.findViewById(R.id.multicompound_spinner);
		// Entry 1 shows the list layout for additions at chosen periods.
		mode.setSelection(1);
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, cc.findViewById(R.id.multicompound_lo2).getVisibility());
		click(cc, R.id.multicompound_tab_add);
		assertEquals("请先输入期数。", latestDialogMessage());
		type(cc, R.id.edt_multicompound_principal, "10000");
		type(cc, R.id.edt_multicompound_rate, "5");
		type(cc, R.id.edt_multicompound_num, "3");
		addRow(cc, R.id.multicompound_tab_add, "4", "500");
		// Period 4 is beyond the 3 entered, so the row is refused.
		assertEquals("所选期数不能大于总期数。", latestDialogMessage());
		addRow(cc, R.id.multicompound_tab_add, "2", "1000");
		assertEquals(1, ((ListView) cc.findViewById(R.id.list_multicompound)).getCount());
		click(cc, R.id.btn_multicompound_begincalc);
		// 10000 -> 10500 -> 10500+525+1000 = 12025 -> 12025 x 1.05
		assertEquals("12,626.25", text(cc, R.id.txt_multicompound_result));

		click(cc, R.id.btn_multicompound_viewitem);
		MultiComList ml = opened(cc, MultiComList.class);
		ListView lv = (ListView) ml.findViewById(R.id.list_multicom);
		// Periods 0 to 3 plus the total row.
		assertEquals(5, lv.getCount());
		assertEquals("2|10,500.00|525.00|1,000.00|12,025.00", row(lv, 2, R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5));
		List<String> csv = export(ml, R.id.btn_multicom_output, "multicom_result");
		assertEquals("期数,本金,利息,期末新增本金,期末本息和", csv.get(0));
		// Period 3 earns 12025 x 5% = 601.25, has no addition and ends at 12626.25.
		assertEquals("3,12025.00,601.25,.00,12626.25", csv.get(4));
		// Interest 500 + 525 + 601.25 = 1626.25; additions 1000.
		assertEquals("合计,,1626.25,1000.00,", csv.get(5));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals("导出文件multicom_result.csv失败!", pressExport(ml, R.id.btn_multicom_output, "multicom_result"));
	}
}
