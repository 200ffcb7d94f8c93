/*
 * Computes the real annual yield of a bank product from a deposit amount, a deposit date and a
 * payout date. In the default mode the payout amount is typed in. With the checkbox ticked, a
 * nominal annual rate and an interest period are typed in instead, and the payout amount is
 * calculated and written back. Widgets are looked up through the host activity, and listeners are
 * attached in onActivityCreated only under a host check, so every handler relies on that setup.
 * All four date pickers share one year/month/day state. Each completed calculation saves a text
 * summary to the "MAIL" preferences.
 */
package com.H_C.Tools.LCCalculator;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class BankProYield extends Fragment {
	private EditText edtInMoney;
	private EditText edtOutMoney;
	private EditText edtPaperRate;
	private TextView txtOutDate;
	private TextView txtStartDate;
	private TextView txtEndDate;
	private TextView txtInDate;
	private TextView txtResult;
	private CheckBox chkPaperRate;
	private Button btnBeginCalc;
	private String today;

	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	/**
	 * Year, month (0-based, as Calendar gives it) and day shared by all four date pickers. Seeded
	 * with today in findViews and overwritten by every date chosen, so each picker opens at the
	 * last date picked in any field.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	long num;
	Double principal;
	Double rate;
	Double total;
	/**
	 * Summary text rebuilt by each calculation and saved to preferences.
	 */
	private String text = "";
	/**
	 * Yield format with two decimals and no grouping, e.g. 3.456 becomes "3.46".
	 */
	private DecimalFormat dcm = new DecimalFormat("##0.00");
    /**
     * Money format with thousands separators and two decimals, e.g. 12345.6 becomes "12,345.60".
     */
    private DecimalFormat mdf = new DecimalFormat(",###.00");
    
	/**
	 * When a money field loses focus, numeric text is rewritten in the grouped money format. That
	 * is why the calculation strips commas with MyMath.deleteComma before parsing.
	 */
	private OnFocusChangeListener edtFocusChange = new OnFocusChangeListener() {

		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				String s = ((EditText) v).getText().toString();
				// Text is parsed only after GlobalVar.isFloatOrInt accepts it, so parseDouble is
				// not handed arbitrary input here.
				if (GlobalVar.isFloatOrInt(s)) {
					double d = Double.parseDouble(s);
					((EditText) v).setText(mdf.format(d));
				}
			}
		}
	};

	/**
	 * Switches between the two modes. Checked: the nominal rate becomes editable, and the payout
	 * amount is locked and cleared to receive the result. Unchecked: the reverse, but the rate
	 * text is kept.
	 */
	private OnCheckedChangeListener check_PaperRate = new OnCheckedChangeListener() {

		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (chkPaperRate.isChecked()) {
				edtPaperRate.setCursorVisible(true);
				edtPaperRate.setFocusable(true);
				edtPaperRate.setFocusableInTouchMode(true);
				// Focus moves to the newly enabled field only when it is empty, so an existing
				// entry is not disturbed.
				if (edtPaperRate.getText().toString().equals(""))
					edtPaperRate.requestFocus();
				edtInMoney.setCursorVisible(false);
				edtInMoney.setFocusable(false);
				edtInMoney.setFocusableInTouchMode(false);
				// Clearing the payout amount means that in rate mode the field only ever shows the
				// value the calculation writes.
				edtInMoney.setText("");
				edtInMoney.setHint("计算得出");
				

			} else {
				edtPaperRate.setCursorVisible(false);
				edtPaperRate.setFocusable(false);
				edtPaperRate.setFocusableInTouchMode(false);
				edtInMoney.setCursorVisible(true);
				edtInMoney.setFocusable(true);
				edtInMoney.setFocusableInTouchMode(true);
				edtInMoney.setHint("元");
				
				if (edtInMoney.getText().toString().equals(""))
					edtInMoney.requestFocus();
			}
		}
	};

	/**
	 * Opens a picker at the shared date and writes the result as yyyy-MM-dd with zero-padded month
	 * and day. The picker's month is 0-based, so monthOfYear 2 and dayOfMonth 5 give "-03-05".
	 */
	private OnClickListener click_OutDate = new OnClickListener() {

		public void onClick(View view) {
			new DatePickerDialog(getActivity(),
					new DatePickerDialog.OnDateSetListener() {

						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							mYear = year;
							mMonth = monthOfYear;
							mDay = dayOfMonth;
							String tmp = String.valueOf(year) + "-";
							if (monthOfYear + 1 < 10)
								tmp += "0" + String.valueOf(monthOfYear + 1)
										+ "-";
							else
								tmp += String.valueOf(monthOfYear + 1) + "-";
							if (dayOfMonth < 10)
								tmp += "0" + String.valueOf(dayOfMonth);
							else
								tmp += String.valueOf(dayOfMonth);
							if (!txtOutDate.getText().equals(tmp)) {
								txtOutDate.setText(tmp);
							}
						}
					}, mYear, mMonth, mDay).show();

		}
	};

	/**
	 * Same picker and formatting as the deposit date, writing to the payout date field.
	 */
	private OnClickListener click_InDate = new OnClickListener() {

		public void onClick(View view) {
			new DatePickerDialog(getActivity(),
					new DatePickerDialog.OnDateSetListener() {

						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							mYear = year;
							mMonth = monthOfYear;
							mDay = dayOfMonth;
							String tmp = String.valueOf(year) + "-";
							if (monthOfYear + 1 < 10)
								tmp += "0" + String.valueOf(monthOfYear + 1)
										+ "-";
							else
								tmp += String.valueOf(monthOfYear + 1) + "-";
							if (dayOfMonth < 10)
								tmp += "0" + String.valueOf(dayOfMonth);
							else
								tmp += String.valueOf(dayOfMonth);
							if (!txtInDate.getText().equals(tmp)) {
								txtInDate.setText(tmp);
							}
						}
					}, mYear, mMonth, mDay).show();

		}
	};

	/**
	 * Interest start and end dates can be picked only in rate mode; otherwise a click does
	 * nothing.
	 */
	private OnClickListener click_StartDate = new OnClickListener() {

		public void onClick(View view) {
			if (chkPaperRate.isChecked()) {
				new DatePickerDialog(getActivity(),
						new DatePickerDialog.OnDateSetListener() {

							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								mYear = year;
								mMonth = monthOfYear;
								mDay = dayOfMonth;
								String tmp = String.valueOf(year) + "-";
								if (monthOfYear + 1 < 10)
									tmp += "0" + String.valueOf(monthOfYear + 1)
											+ "-";
								else
									tmp += String.valueOf(monthOfYear + 1)
											+ "-";
								if (dayOfMonth < 10)
									tmp += "0" + String.valueOf(dayOfMonth);
								else
									tmp += String.valueOf(dayOfMonth);
								if (!txtStartDate.getText().equals(tmp)) {
									txtStartDate.setText(tmp);
								}
							}
						}, mYear, mMonth, mDay).show();
			}

		}
	};

	private OnClickListener click_EndDate = new OnClickListener() {

		public void onClick(View view) {
			if (chkPaperRate.isChecked()) {
				new DatePickerDialog(getActivity(),
						new DatePickerDialog.OnDateSetListener() {

							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								mYear = year;
								mMonth = monthOfYear;
								mDay = dayOfMonth;
								String tmp = String.valueOf(year) + "-";
								if (monthOfYear + 1 < 10)
									tmp += "0" + String.valueOf(monthOfYear + 1)
											+ "-";
								else
									tmp += String.valueOf(monthOfYear + 1)
											+ "-";
								if (dayOfMonth < 10)
									tmp += "0" + String.valueOf(dayOfMonth);
								else
									tmp += String.valueOf(dayOfMonth);
								if (!txtEndDate.getText().equals(tmp)) {
									txtEndDate.setText(tmp);
								}
							}
						}, mYear, mMonth, mDay).show();
			}

		}
	};

	/**
	 * Checks run in order and stop at the first missing input. The payout date is checked last, in
	 * both modes, and must fall after the deposit date.
	 */
	private OnClickListener click_BeginCalc = new OnClickListener() {

		public void onClick(View view) {
			if (edtOutMoney.getText().toString().equals("")) {
				GlobalVar.InfoDialog(getActivity(), "请输入存入金额。");
				edtOutMoney.requestFocus();
			} else if (txtOutDate.getText().toString().equals("")) {
				GlobalVar.InfoDialog(getActivity(), "请设置存入日期。");
			} else {
				// Mode-specific inputs are checked next, and each missing one shows a message and
				// returns.
				if (chkPaperRate.isChecked()) {
					if (edtPaperRate.getText().toString().equals("")) {
						GlobalVar.InfoDialog(getActivity(), "请输入名义收益率。");
						edtPaperRate.requestFocus();
						return;
					} else if (txtStartDate.getText().toString().equals("")) {
						GlobalVar.InfoDialog(getActivity(), "请设置起息日期。");
						return;
					} else if (txtEndDate.getText().toString().equals("")) {
						GlobalVar.InfoDialog(getActivity(), "请设置止息日期。");
						return;
					}
				} else {
					if (edtInMoney.getText().toString().equals("")) {
						GlobalVar.InfoDialog(getActivity(), "请输入收回资金到账金额。");
						edtInMoney.requestFocus();
						return;
					}
				}
				if (txtInDate.getText().toString().equals("")) {
					GlobalVar.InfoDialog(getActivity(), "请设置收回资金到账日期。");
				} else {
					// The dates are parsed from the yyyy-MM-dd text written by findViews and the
					// pickers.
					Date outdate = DateUtils.stringToDate(txtOutDate.getText()
							.toString());
					Date indate = DateUtils.stringToDate(txtInDate.getText()
							.toString());
					// A payout on the deposit date itself is rejected along with earlier dates.
					if (!indate.after(outdate)) {
						GlobalVar.InfoDialog(getActivity(), "收回资金到账日期必须晚于存入日期，请重新设置。");
						return;
					}
					long daynum = DateUtils.getDayNumBetweenTwoDate(outdate,
							indate);
					double principal = Double.parseDouble(MyMath.deleteComma(edtOutMoney
							.getText().toString()));
					double interest;
					if (chkPaperRate.isChecked()) {
						// annual percentage rate converted to a daily rate on a 360-day year
						double p_rate = Double.parseDouble(edtPaperRate
								.getText().toString()) / 36000D;
						Date startdate = DateUtils.stringToDate(txtStartDate
								.getText().toString());
						Date enddate = DateUtils.stringToDate(txtEndDate
								.getText().toString());
						// The interest period counts both ends, hence the +1. For example, if
						// getDayNumBetweenTwoDate returns 29, d_num is 30. With principal 10000
						// and a nominal rate of 3.6, interest is 10000 × 30 × 3.6 / 36000 = 30, so
						// the payout shows "10,030.00".
						long d_num = DateUtils.getDayNumBetweenTwoDate(startdate, enddate) + 1l;
						interest = MyMath.mul(MyMath.mul(principal, d_num), p_rate);
						edtInMoney.setText(mdf.format(MyMath.add(principal,
								interest)));
						
					} else {
						// Without a nominal rate, interest is the typed payout amount minus the
						// deposit, both with commas removed.
						double inmoney = Double.parseDouble(MyMath.deleteComma(edtInMoney.getText()
								.toString()));
						interest = MyMath.sub(inmoney, principal);
					}
					// Yield = interest / principal × 36000 / daynum, a percentage on a 360-day
					// year over the deposit-to-payout span. For example, interest 30, principal
					// 10000 and daynum 30 give 0.003 × 1200 = 3.6, shown as "3.60". The interest
					// period does not enter this step, so days held outside it lower the result.
					double d1 = MyMath.div(interest, principal);
					double d2 = MyMath.div(36000D, daynum);
					double r_rate = MyMath.mul(d1, d2);
					txtResult.setText(dcm.format(r_rate));
					// Hides the soft keyboard using the window token of the view that currently
					// has focus.
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					// The summary quotes the fields as displayed, including grouping commas and,
					// in rate mode, the computed payout amount.
					text = "条件-存入金额:" + edtOutMoney.getText().toString()
							+ "元;存入日期:" + txtOutDate.getText().toString();
					if (chkPaperRate.isChecked()) {
						text += ";名义收益率:" + edtPaperRate.getText().toString()
								+ "%/年;起息日期:" + txtStartDate.getText().toString()
								+ ";止息日期:" + txtEndDate.getText().toString();
					} else {
						text += ";不存在名义收益率";
					}
					text += ";收回资金到账金额:" + edtInMoney.getText().toString()
							+ ";收回资金到账日期:"
							+ txtInDate.getText().toString() + "\n" + "结果-实际收益率:"
							+ txtResult.getText().toString() + "%/年"+ "\n" +"<来自安卓应用--"
							+ SysConfig.appName + ">";
					// The latest result is kept in the "MAIL" preferences under HAS_RESULT and
					// TEXT. commit writes it before returning.
					editor.putBoolean("HAS_RESULT", true);
					editor.putString("TEXT", text);
					editor.commit();
					// Reports the action through GlobalVar with a fixed code and the name
					// "begincalc".
					GlobalVar.SendOperationInfo(getActivity(), "010701001",
							"begincalc");
				}

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Setup runs only when the host activity has the R.id.details container or is
		// CalculatorContainer. Otherwise the widget fields stay null and no listener is attached.
		View detailsFrame = getActivity().findViewById(R.id.details);
		String acn = getActivity().getComponentName().getClassName();
		if (detailsFrame != null
				|| acn.equals("com.H_C.Tools.LCCalculator.CalculatorContainer")) {
			processExtraData();
			findViews();
			setListeners();
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated here, but findViews locates widgets through
		// getActivity().findViewById. That works only once this view is attached to the activity,
		// as it is by onActivityCreated.
		return inflater.inflate(R.layout.bankproyield, container, false);
	}

	private void processExtraData() {
		// Private preferences file "MAIL". Its editor is kept for reuse by every calculation.
		sp = getActivity().getSharedPreferences("MAIL", Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	private void findViews() {
		edtOutMoney = (EditText) getActivity().findViewById(
				R.id.edt_bankpro_outmoney);
		edtPaperRate = (EditText) getActivity().findViewById(
				R.id.edt_bankpro_paperrate);
		// Starts in amount mode, with the rate field locked until the checkbox is ticked.
		edtPaperRate.setCursorVisible(false);
		edtPaperRate.setFocusable(false);
		edtPaperRate.setFocusableInTouchMode(false);
		edtInMoney = (EditText) getActivity().findViewById(
				R.id.edt_bankpro_inmoney);
		txtOutDate = (TextView) getActivity().findViewById(
				R.id.txt_bankpro_outdate);
		// The deposit date defaults to today, in the same yyyy-MM-dd form the pickers write and
		// the calculation parses.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		today = df.format(new Date());
		txtOutDate.setText(today);
		txtStartDate = (TextView) getActivity().findViewById(
				R.id.txt_bankpro_startdate);
		txtEndDate = (TextView) getActivity().findViewById(
				R.id.txt_bankpro_enddate);
		txtInDate = (TextView) getActivity().findViewById(
				R.id.txt_bankpro_indate);
		txtResult = (TextView) getActivity().findViewById(
				R.id.txt_bankpro_result);
		chkPaperRate = (CheckBox) getActivity().findViewById(R.id.cb_bankpro);
		btnBeginCalc = (Button) getActivity().findViewById(
				R.id.btn_bankpro_begincalc);
		// Seeds the shared picker date with today, so the first picker opened shows the current
		// date.
		Calendar cld = Calendar.getInstance();
		mYear = cld.get(Calendar.YEAR);
		mMonth = cld.get(Calendar.MONTH);
		mDay = cld.get(Calendar.DAY_OF_MONTH);
	}

	private void setListeners() {
		// Only the two money fields get the formatting listener; the rate field is parsed exactly
		// as typed, without comma removal.
		edtOutMoney.setOnFocusChangeListener(edtFocusChange);
		edtInMoney.setOnFocusChangeListener(edtFocusChange);
		chkPaperRate.setOnCheckedChangeListener(check_PaperRate);
		txtOutDate.setOnClickListener(click_OutDate);
		txtStartDate.setOnClickListener(click_StartDate);
		txtEndDate.setOnClickListener(click_EndDate);
		txtInDate.setOnClickListener(click_InDate);
		btnBeginCalc.setOnClickListener(click_BeginCalc);
	}

}
