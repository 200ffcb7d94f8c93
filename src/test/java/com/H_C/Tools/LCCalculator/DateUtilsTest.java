/*
 * Checks that DateUtils counts whole calendar days across a daylight-saving change, and that the
 * count is signed; the default zone is put back in finally.
 */
package com.H_C.Tools.LCCalculator;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.Test;

public class DateUtilsTest {

	@Test
	public void dayCountSpansADaylightSavingChange() {
		TimeZone before = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			// clocks go forward on 2014-03-30, so March is an hour short of 31 whole days
			assertEquals(31, DateUtils.getDayNumBetweenTwoDate(DateUtils.stringToDate("2014-03-01"),
					DateUtils.stringToDate("2014-04-01")));
			// With the later date first, the result is negative, −2, not the absolute gap.
			assertEquals(-2, DateUtils.getDayNumBetweenTwoDate(DateUtils.stringToDate("2014-01-03"),
					DateUtils.stringToDate("2014-01-01")));
		} finally {
			TimeZone.setDefault(before);
		}
	}
}
