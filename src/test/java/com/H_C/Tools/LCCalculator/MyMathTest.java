/*
 * Checks MyMath's decimal helpers to exact equality (delta 0): 0.1 + 0.2 gives exactly 0.3, 2.345
 * and -2.345 round away from zero to 2.35 and -2.35, division stops at the given scale, and
 * grouping commas are stripped before parsing.
 */
package com.H_C.Tools.LCCalculator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MyMathTest {

	@Test
	public void decimalArithmeticRoundsHalfUp() {
		assertEquals(0.3, MyMath.add(0.1, 0.2), 0);
		assertEquals(2.35, MyMath.round(2.345, 2), 0);
		assertEquals(-2.35, MyMath.round(-2.345, 2), 0);
		assertEquals(0.6667, MyMath.div(2, 3, 4), 0);
		assertEquals(1.21, MyMath.mul(1.1, 1.1), 0);
	}

	@Test
	public void deleteCommaDropsGroupingCommas() {
		assertEquals("1234567.89", MyMath.deleteComma("1,234,567.89"));
		assertEquals(1234567.89, Double.parseDouble(MyMath.deleteComma("1,234,567.89")), 0);
	}
}
