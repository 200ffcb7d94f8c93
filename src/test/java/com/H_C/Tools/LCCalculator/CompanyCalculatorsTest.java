package com.H_C.Tools.LCCalculator;

import static com.H_C.Tools.LCCalculator.CalcTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(StubRunner.class)
public class CompanyCalculatorsTest {

	@Test
	public void eoqComputesOnTheServer() throws Exception {
		CalculatorContainer cc = openCalculator(1, 6);
		type(cc, R.id.edt_eoq_buycost, "25");
		type(cc, R.id.edt_eoq_ammount, "3600");
		type(cc, R.id.edt_eoq_holdcost, "2");
		cc.findViewById(R.id.edt_eoq_holdcost).requestFocus();
		click(cc, R.id.btn_eoq_begincalc);
		waitFor(() -> !text(cc, R.id.txt_eoq_result).isEmpty());
		assertEquals("300.0", text(cc, R.id.txt_eoq_result));
		assertTrue(cc.getSharedPreferences("MAIL", Context.MODE_PRIVATE).getBoolean("HAS_RESULT", false));
	}

	@Test
	public void eoqAsksForAnEmptyField() throws Exception {
		CalculatorContainer cc = openCalculator(1, 6);
		click(cc, R.id.btn_eoq_begincalc);
		assertEquals("请输入每单固定订货成本。", latestDialogMessage());
	}
}
