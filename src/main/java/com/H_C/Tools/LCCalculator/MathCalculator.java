/*
 * Evaluates an arithmetic expression typed into one field and shows the outcome in a text line, on
 * either the equals button or the keyboard's Done action. Both triggers go to calculate, which
 * passes the text to the static evaluate. evaluate runs a fresh Parser over it and turns the
 * double into plain text or an error string. The Parser normalises symbols once in its
 * constructor, then walks the string with a single cursor, pos, through parseExpr, parseTerm,
 * parseFactor and parseNumber, so + and - bind looser than * and /, and parentheses recurse back
 * to parseExpr.
 */
package com.H_C.Tools.LCCalculator;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;

/**
 * 数学计算器：计算输入的四则运算算式。 Supports + - x * / (also × ÷), parentheses, a leading sign
 * and grouping commas in numbers. Every step goes through MyMath, division to 10 decimals. A bad
 * expression shows an error text in the result line.
 */
public class MathCalculator extends ActionBarActivity {
	/** 除法精度（小数位数）。 */
	private static final int DIV_SCALE = 10;

	private EditText edtExpr;
	private Button btnEqual;
	private TextView txtResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mathcalculator);
		findViews();
		setListeners();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		switch (item.getItemId()) {
		// The Up arrow enabled in onCreate arrives as android.R.id.home and simply closes the
		// screen.
		case android.R.id.home:
			finish();
			flag = true;
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}

	private void findViews() {
		edtExpr = (EditText) findViewById(R.id.mathcalc_expr);
		btnEqual = (Button) findViewById(R.id.mathcalc_equal);
		txtResult = (TextView) findViewById(R.id.mathcalc_result);
	}

	private void setListeners() {
		btnEqual.setOnClickListener(click_Equal);
		edtExpr.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only Done calculates; returning false for other actions leaves them to the
				// default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					calculate();
					return true;
				}
				return false;
			}
		});
	}

	private View.OnClickListener click_Equal = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			calculate();
		}
	};

	/** Evaluates the expression field and shows the result or an error text. */
	private void calculate() {
		txtResult.setText(evaluate(edtExpr.getText().toString()));
	}

	/**
	 * Returns the value of expr as plain text without trailing zeros, e.g. "(1+2)x3/4" gives
	 * "2.25", or an error text starting with "错误" when expr cannot be calculated.
	 */
	static String evaluate(String expr) {
		// Checked before parsing, so blank or whitespace-only input gets the prompt instead of
		// "算式不完整".
		if (expr == null || expr.trim().equals("")) {
			return "错误：请输入算式";
		}
		try {
			Parser p = new Parser(expr);
			double d = p.parse();
			if (Double.isNaN(d) || Double.isInfinite(d)) {
				return "错误：除数不能为0";
			}
			// String.valueOf gives the shortest decimal text, so 2.25 stays "2.25", and
			// stripTrailingZeros turns "3.0" into "3".
			BigDecimal b = new BigDecimal(String.valueOf(d)).stripTrailingZeros();
			// Any zero, whatever its scale or sign (0.0, -0.0), is shown as plain "0".
			if (b.signum() == 0) {
				return "0";
			}
			// Avoids exponent form: 1000.0 strips to 1E+3 but prints as "1000".
			return b.toPlainString();
		} catch (IllegalArgumentException e) {
			return "错误：" + e.getMessage();
		}
	}

	/**
	 * Recursive-descent parser:
	 * expr := term (('+' | '-') term)*
	 * term := factor (('*' | '/') factor)*
	 * factor := ('+' | '-') factor | number | '(' expr ')'
	 * Failures throw IllegalArgumentException with a message for the user.
	 */
	private static class Parser {
		private final String s;
		private int pos = 0;

		Parser(String expr) {
			// Commas (ASCII and full-width) are dropped so "1,234" reads as 1234; ×, x and X
			// become *, ÷ becomes /, and full-width parentheses become ASCII.
			s = expr.replace(",", "").replace("，", "").replace('×', '*').replace('x', '*')
					.replace('X', '*').replace('÷', '/').replace('（', '(').replace('）', ')');
		}

		double parse() {
			double v = parseExpr();
			skipSpaces();
			// Leftover text after a complete expression, e.g. "1.2.3" or "2)", is rejected.
			if (pos < s.length()) {
				throw new IllegalArgumentException("算式有误");
			}
			return v;
		}

		private double parseExpr() {
			double v = parseTerm();
			// Folds left to right, so 8-3-2 is (8-3)-2 = 3.
			while (true) {
				skipSpaces();
				if (eat('+')) {
					v = MyMath.add(v, parseTerm());
				} else if (eat('-')) {
					v = MyMath.sub(v, parseTerm());
				} else {
					return v;
				}
			}
		}

		private double parseTerm() {
			double v = parseFactor();
			while (true) {
				skipSpaces();
				if (eat('*')) {
					v = MyMath.mul(v, parseFactor());
				} else if (eat('/')) {
					double d = parseFactor();
					// Checked here because MyMath.div would return Infinity or NaN for a zero
					// divisor instead of failing.
					if (d == 0) {
						throw new IllegalArgumentException("除数不能为0");
					}
					v = MyMath.div(v, d, DIV_SCALE);
				} else {
					return v;
				}
			}
		}

		private double parseFactor() {
			skipSpaces();
			// Signs recurse, so "--2" is 2 and "2*-3" is -6; a sign binds tighter than *, giving
			// (-2)*3 for "-2*3".
			if (eat('+')) {
				return parseFactor();
			}
			if (eat('-')) {
				return MyMath.sub(0, parseFactor());
			}
			if (eat('(')) {
				double v = parseExpr();
				skipSpaces();
				if (!eat(')')) {
					throw new IllegalArgumentException("缺少右括号");
				}
				return v;
			}
			return parseNumber();
		}

		private double parseNumber() {
			int start = pos;
			boolean hasDigit = false;
			boolean hasPoint = false;
			while (pos < s.length()) {
				char c = s.charAt(pos);
				if (c >= '0' && c <= '9') {
					hasDigit = true;
				} else if (c == '.' && !hasPoint) {
					hasPoint = true;
				} else {
					break;
				}
				pos++;
			}
			// With no digit read, "." alone or an empty tail is "算式不完整", while a stray character
			// such as "a" is named in the message.
			if (!hasDigit) {
				if (pos < s.length()) {
					throw new IllegalArgumentException("无法识别的字符 " + s.charAt(pos));
				}
				throw new IllegalArgumentException("算式不完整");
			}
			return Double.parseDouble(s.substring(start, pos));
		}

		private boolean eat(char c) {
			if (pos < s.length() && s.charAt(pos) == c) {
				pos++;
				return true;
			}
			return false;
		}

		private void skipSpaces() {
			while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
				pos++;
			}
		}
	}
}
