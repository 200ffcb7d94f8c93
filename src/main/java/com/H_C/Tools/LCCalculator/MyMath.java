package com.H_C.Tools.LCCalculator;

import java.math.BigDecimal;

/**
 * Exact decimal arithmetic for money. Each double is read through String.valueOf, so 0.1 + 0.2
 * gives 0.3 instead of 0.30000000000000004. NaN and infinite operands, and division by zero, fall
 * back to plain double arithmetic (NaN or Infinity) instead of throwing, since the calculators do
 * not guard their divisors.
 */
public class MyMath {
	/** 默认除法运算精度（小数位数）。 */
	private static final int DEF_DIV_SCALE = 10;

	private MyMath(){}

	/** 加法：v1 + v2 */
	public static double add(double v1, double v2) {
		if (!isFinite(v1) || !isFinite(v2)) {
			return v1 + v2;
		}
		BigDecimal b1 = new BigDecimal(String.valueOf(v1));
		BigDecimal b2 = new BigDecimal(String.valueOf(v2));
		return b1.add(b2).doubleValue();
	}

	/** 减法：v1 - v2 */
	public static double sub(double v1, double v2) {
		if (!isFinite(v1) || !isFinite(v2)) {
			return v1 - v2;
		}
		BigDecimal b1 = new BigDecimal(String.valueOf(v1));
		BigDecimal b2 = new BigDecimal(String.valueOf(v2));
		return b1.subtract(b2).doubleValue();
	}

	/** 乘法：v1 × v2 */
	public static double mul(double v1, double v2) {
		if (!isFinite(v1) || !isFinite(v2)) {
			return v1 * v2;
		}
		BigDecimal b1 = new BigDecimal(String.valueOf(v1));
		BigDecimal b2 = new BigDecimal(String.valueOf(v2));
		return b1.multiply(b2).doubleValue();
	}

	/** 除法：v1 ÷ v2，精确到小数点后10位，四舍五入。 */
	public static double div(double v1, double v2) {
		return div(v1, v2, DEF_DIV_SCALE);
	}

	/**
	 * 除法：v1 ÷ v2，精确到小数点后scale位，四舍五入。 A zero divisor gives Infinity or NaN as
	 * plain double division does. A negative scale throws IllegalArgumentException.
	 */
	public static double div(double v1, double v2, int scale) {
		if (scale < 0) {
			throw new IllegalArgumentException("The scale must be a positive integer or zero");
		}
		if (!isFinite(v1) || !isFinite(v2) || v2 == 0) {
			return v1 / v2;
		}
		BigDecimal b1 = new BigDecimal(String.valueOf(v1));
		BigDecimal b2 = new BigDecimal(String.valueOf(v2));
		return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 四舍五入到小数点后scale位，例如 round(2.345, 2) 为 2.35。 A negative scale throws
	 * IllegalArgumentException; NaN and infinite values are returned unchanged.
	 */
	public static double round(double v, int scale) {
		if (scale < 0) {
			throw new IllegalArgumentException("The scale must be a positive integer or zero");
		}
		if (!isFinite(v)) {
			return v;
		}
		BigDecimal b = new BigDecimal(String.valueOf(v));
		return b.setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/** 去掉数字中的千分位逗号，例如 "1,234,567.00" 为 "1234567.00"；null 返回 ""。 */
	public static String deleteComma(String str) {
		if (str == null) {
			return "";
		}
		return str.replace(",", "");
	}

	private static boolean isFinite(double v) {
		return !Double.isNaN(v) && !Double.isInfinite(v);
	}
}
