/*
 * Loan repayment calculator screen. It binds its views and listeners only when the host activity
 * has the details frame or is CalculatorContainer. On the calculate button it reads the loan
 * amount, the annual rate, and either a term count or a monthly payment. The spinner position
 * picks one of four LoanUtils routines, which fill the shared listdata schedule and set static
 * totals. The fragment then shows the totals, builds a summary text, writes the schedule to a CSV
 * file and stores the summary and file name in the "MAIL" preferences. The rate can be filled from
 * SelectRatio, and the schedule opens in LoanList after a successful calculation.
 */
package com.H_C.Tools.LCCalculator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class LoanCalculator extends Fragment {
	
	private Spinner m_Spinner;
	private ArrayAdapter<CharSequence> m_adapterForSpinner;
	
	/**
	 * Per-period schedule rows filled by LoanUtils; cleared at the start of every calculation,
	 * written to the CSV file and passed to LoanList.
	 */
	private ArrayList<HashMap<String, String>> listdata = new ArrayList<HashMap<String, String>>();
	/**
	 * Summary of the last successful calculation, saved under TEXT in preferences.
	 */
	private String text = "";
	private final String fName = "result_list.csv";
	/**
	 * dcm formats the rate, so 5.5 becomes 5.50; mdf formats money with grouping, so 1234567.5
	 * becomes 1,234,567.50.
	 */
	private DecimalFormat dcm = new DecimalFormat("##0.00");
	private DecimalFormat mdf = new DecimalFormat(",###.00");
	
	private EditText edtTotalLoan, edtRatio, edtTotalNum, edtMonthMoney;
	private TextView txtTotalPay, txtTotalLoan, txtTotalInterest;
	private LinearLayout tabLoanRatio;
	private Button btnBeginCalc, btnViewLoan;
	private ScrollView svLoan;
	
	private RadioGroup rgFxfs;
	private RadioButton rbType1, rbType2;
	private LinearLayout loanSplit, mylayout1, mylayout2;
	/**
	 * Original heights of the radio group and split layout, saved in findViews so showFxfs can
	 * restore them after hideFxfs sets both to 0.
	 */
	private int oriHeight1, oriHeight2;
	
	private SharedPreferences sp;
	/**
	 * Editor obtained once in processExtraData and committed in click_BeginCalc after each
	 * successful calculation.
	 */
	private SharedPreferences.Editor editor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View detailsFrame = getActivity().findViewById(R.id.details);
		String acn = getActivity().getComponentName().getClassName();
		// If neither condition holds, no views are found and no listeners are set.
		// processExtraData runs first because click_BeginCalc needs editor, and findViews runs
		// before setListeners because the listeners attach to the found views.
		if (detailsFrame != null
				|| acn.equals("com.H_C.Tools.LCCalculator.CalculatorContainer")) {
			processExtraData(); findViews(); setListeners();
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.loancalculator, container, false);
		return v;
	}

	@SuppressLint("CommitPrefEdits")
	private void processExtraData() {
		sp = getActivity().getSharedPreferences("MAIL", Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, so any OK result fills the rate field from the INTEREST
		// string extra, reformatted with dcm.
		switch (resultCode) {
			case Activity.RESULT_OK:
				double iInterest = Double.parseDouble(data.getExtras().getString("INTEREST"));
				edtRatio.setText(dcm.format(iInterest));
				break;
			default:
				break;
		}
	}
	
	private void findViews() {
		// Views are looked up through the activity rather than the inflated view, which is why
		// this happens in onActivityCreated.
		svLoan = (ScrollView) getActivity().findViewById(R.id.loan_scrollview);
		m_Spinner = (Spinner) getActivity().findViewById(R.id.loan_spinner);
		m_adapterForSpinner = ArrayAdapter.createFromResource(getActivity(), R.array.loan_hkfs,
						android.R.layout.simple_spinner_dropdown_item);
		m_Spinner.setAdapter(m_adapterForSpinner);

		edtTotalLoan = (EditText) getActivity().findViewById(R.id.edt_loan_totalmoney);
		edtRatio = (EditText) getActivity().findViewById(R.id.edt_loan_ratio);
		edtTotalNum = (EditText) getActivity().findViewById(R.id.edt_loan_totalnum);
		edtMonthMoney = (EditText) getActivity().findViewById(R.id.edt_loan_month);

		txtTotalPay = (TextView) getActivity().findViewById(R.id.txt_loan_totalpay);
		txtTotalLoan = (TextView) getActivity().findViewById(R.id.txt_loan_totalloan);
		txtTotalInterest = (TextView) getActivity().findViewById(R.id.txt_loan_totalinterest);

		tabLoanRatio = (LinearLayout) getActivity().findViewById(R.id.tab_loan_ratio);
		tabLoanRatio.setClickable(true);

		btnBeginCalc = (Button) getActivity().findViewById(R.id.btn_loan_begincalc);
		btnViewLoan = (Button) getActivity().findViewById(R.id.btn_loan_viewloan);
		// Stays disabled until a getList method succeeds and listdata holds a schedule.
		btnViewLoan.setEnabled(false);

		rgFxfs = (RadioGroup) getActivity().findViewById(R.id.rg_loan);
		// The first type starts checked, so getList4 gets fxfs 1 unless the user picks the second
		// type.
		rgFxfs.check(R.id.rb_loan_1);
		rbType1 = (RadioButton) getActivity().findViewById(R.id.rb_loan_1);
		rbType2 = (RadioButton) getActivity().findViewById(R.id.rb_loan_2);

		loanSplit = (LinearLayout) getActivity().findViewById(R.id.loan_split);
		// Must be read before any hideFxfs call, which replaces these layout params with height 0.
		oriHeight1 = rgFxfs.getLayoutParams().height;
		oriHeight2 = loanSplit.getLayoutParams().height;

		mylayout1 = (LinearLayout) getActivity().findViewById(R.id.lo_loan1);
		mylayout2 = (LinearLayout) getActivity().findViewById(R.id.lo_loan2);
	}

	private void setListeners() {
		edtTotalLoan.setOnFocusChangeListener(edtFocusChange);
		edtMonthMoney.setOnFocusChangeListener(edtFocusChange);
		m_Spinner.setOnItemSelectedListener(selected_LoanKind);
		tabLoanRatio.setOnClickListener(click_SelRatio);
		btnBeginCalc.setOnClickListener(click_BeginCalc);
		btnViewLoan.setOnClickListener(click_ViewLoan);
	}

	private OnFocusChangeListener edtFocusChange = new OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus == false) { // 当EditText失去焦点时，触发事件
				String s = ((EditText) v).getText().toString();// 获取文本框中内容
				// Only numeric text is reformatted, so 200000 becomes 200,000.00; the getList
				// methods pass this field through MyMath.deleteComma before parsing.
				if (GlobalVar.isFloatOrInt(s)) {
					double d = Double.parseDouble(s);
					((EditText) v).setText(mdf.format(d));
				}
			}
		}
	};

	private OnItemSelectedListener selected_LoanKind = new OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
			// Positions 0 to 2 show the term-count layout and position 3 the monthly-payment
			// layout; only position 2 shows the radio group.
			switch (position) {
				case 0:
					hideFxfs();
					mylayout1.setVisibility(View.VISIBLE);
					mylayout2.setVisibility(View.INVISIBLE);
					break;
				case 1:
					hideFxfs();
					mylayout1.setVisibility(View.VISIBLE);
					mylayout2.setVisibility(View.INVISIBLE);
					break;
				case 2:
					showFxfs();
					mylayout1.setVisibility(View.VISIBLE);
					mylayout2.setVisibility(View.INVISIBLE);
					break;
				case 3:
					hideFxfs();
					mylayout1.setVisibility(View.INVISIBLE);
					mylayout2.setVisibility(View.VISIBLE);
					break;
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}

	};

	private OnClickListener click_SelRatio = new OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), SelectRatio.class);
			Bundle bd = new Bundle();
			bd.putString("INTEREST", "0");
			intent.putExtras(bd);
			startActivityForResult(intent, 0);
		}
	};

	private OnClickListener click_BeginCalc = new OnClickListener() {
		public void onClick(View v) {
			// Cleared first so listdata never mixes rows from two calculations.
			listdata.clear();
			int n = m_Spinner.getSelectedItemPosition();
			// Positions 2 and 3 map to getList4 and getList3, matching the layouts chosen in
			// selected_LoanKind.
			switch (n) {
				case 0:
					// A false result means an input field was empty and a dialog was already
					// shown, so the keyboard, scroll and preferences are left unchanged.
					if (!getList1()) {
						return;
					}
					break;
				case 1:
					if (!getList2()) {
						return;
					}
					break;
				case 2:
					if (!getList4()) {
						return;
					}
					break;
				case 3:
					if (!getList3()) {
						return;
					}
					break;
			}
			
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			// Scrolls to the bottom so the result totals are visible.
			svLoan.fullScroll(ScrollView.FOCUS_DOWN);
			
			// Stores the summary and CSV file name from the calculation that just finished.
			editor.putBoolean("HAS_RESULT", true);
			editor.putString("TEXT", text);
			editor.putString("ATTACH", fName);
			editor.commit();

		}
	};
	
	private OnClickListener click_ViewLoan = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), LoanList.class);
			Bundle bd = new Bundle();
			// listdata is an ArrayList of HashMaps, both Serializable, so it can travel in the
			// extras under LISTDATA.
			bd.putSerializable("LISTDATA", listdata);
			intent.putExtras(bd);
			startActivity(intent);
		}
	};
	
	@SuppressLint("NewApi")
	private void showFxfs() {
		rgFxfs.setVisibility(View.VISIBLE);
		loanSplit.setVisibility(View.VISIBLE);

		// The MATCH_PARENT height is replaced by the saved original height on the next line.
		LayoutParams rg_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rg_params.height = oriHeight1;
		rgFxfs.setLayoutParams(rg_params);

		LayoutParams split_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		split_params.height = oriHeight2;
		loanSplit.setLayoutParams(split_params);
	}

	@SuppressLint("NewApi")
	private void hideFxfs() {
		rgFxfs.setVisibility(View.INVISIBLE);
		loanSplit.setVisibility(View.INVISIBLE);

		LayoutParams rg_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Height 0 together with INVISIBLE makes the hidden views take no space in the layout.
		rg_params.height = 0;
		rgFxfs.setLayoutParams(rg_params);

		LayoutParams split_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		split_params.height = 0;
		loanSplit.setLayoutParams(split_params);

	}

	// 根据贷款总额 年利率 期数 计算本息
	private Boolean getList1() {
		Boolean b = false;
		double totalloan, r;	int t_num;
		// Fields are checked in order; only the first empty one gets a dialog and focus, and b
		// stays false.
		if (edtTotalLoan.getText().toString().equals("")) {
			GlobalVar.InfoDialog(getActivity(), "请输入贷款总额。");
			edtTotalLoan.requestFocus();
		} else if (edtRatio.getText().toString().equals("")) {
			GlobalVar.InfoDialog(getActivity(), "请输入年利率。");
			edtRatio.requestFocus();
		} else if (edtTotalNum.getText().toString().equals("")) {
			GlobalVar.InfoDialog(getActivity(), "请输入贷款期数。");
			edtTotalNum.requestFocus();
		} else {
			t_num = Integer.parseInt(edtTotalNum.getText().toString());
			r = Double.parseDouble(edtRatio.getText().toString());
			// The focus listener may have inserted grouping commas, so the amount goes through
			// MyMath.deleteComma before parsing.
			totalloan = Double.parseDouble(MyMath.deleteComma(edtTotalLoan.getText().toString()));
			// LoanUtils fills listdata and sets its static total_pay, total_loan and
			// total_interest, which are read right after this call.
			LoanUtils.getLoanResult1(totalloan, t_num, r, listdata, true, true);
			btnViewLoan.setEnabled(true);
			txtTotalPay.setText(mdf.format(LoanUtils.total_pay));
			txtTotalLoan.setText(mdf.format(LoanUtils.total_loan));
			txtTotalInterest.setText(mdf.format(LoanUtils.total_interest));
			// The summary reuses the displayed text, so its numbers match the screen formatting.
			text = "条件-还款方式:等额本息;贷款总额:" + edtTotalLoan.getText().toString()
					+ "元;年利率:" + edtRatio.getText().toString() + "%;"
					+ "贷款期数:" + edtTotalNum.getText().toString() + "期\n"
					+ "结果-还款总额:" + txtTotalPay.getText().toString()
					+ "元;本金总额:" + txtTotalLoan.getText().toString()
					+ "元;利息总额:" + txtTotalInterest.getText().toString()
					+ "元\n<来自安卓应用--" + SysConfig.appName + ">";
			// Runs after listdata is filled, so the CSV file holds this calculation's schedule.
			saveResultListFile();
			GlobalVar.SendOperationInfo(getActivity(), "010101001", "begincalc");
			b = true;
		}
		return b;
	}

	// 根据贷款总额 年利率 期数，计算按月固定本金
	private Boolean getList2() {
		Boolean b = false;
		double totalloan, r;
		int t_num;
		if (edtTotalLoan.getText().toString().equals("")) {
			GlobalVar.InfoDialog(getActivity(), "请输入贷款总额。");
			edtTotalLoan.requestFocus();
		} else if (edtRatio.getText().toString().equals("")) {
			GlobalVar.InfoDialog(getActivity(), "请输入年利率。");
			edtRatio.requestFocus();
		} else if (edtTotalNum.getText().toString().equals("")) {
			GlobalVar.InfoDialog(getActivity(), "请输入贷款期数。");
			edtTotalNum.requestFocus();
		} else {
			t_num = Integer.parseInt(edtTotalNum.getText().toString());
			r = Double.parseDouble(edtRatio.getText().toString());
			totalloan = Double.parseDouble(MyMath.deleteComma(edtTotalLoan.getText().toString()));
			// Same flow as getList1, using getLoanResult2 for the fixed-principal method.
			LoanUtils.getLoanResult2(totalloan, t_num, r, listdata, true, true);
			btnViewLoan.setEnabled(true);
			txtTotalPay.setText(mdf.format(LoanUtils.total_pay));
			txtTotalLoan.setText(mdf.format(LoanUtils.total_loan));
			txtTotalInterest.setText(mdf.format(LoanUtils.total_interest));
			text = "条件-还款方式:等额本金;贷款总额:" + edtTotalLoan.getText().toString()
					+ "元;年利率:" + edtRatio.getText().toString() + "%;"
					+ "贷款期数:" + edtTotalNum.getText().toString() + "期\n"
					+ "结果-还款总额:" + txtTotalPay.getText().toString()
					+ "元;本金总额:" + txtTotalLoan.getText().toString()
					+ "元;利息总额:" + txtTotalInterest.getText().toString()
					+ "元\n<来自安卓应用--" + SysConfig.appName + ">";
			saveResultListFile();
			GlobalVar.SendOperationInfo(getActivity(), "010102001", "begincalc");
			b = true;
		}
		return b;
	}
	
	// 根据贷款总额 年利率 按月还款金额
	private Boolean getList3() {
		Boolean b = false;
		double totalloan, r, m_return;
		if (edtTotalLoan.getText().toString().equals("")) {
			GlobalVar.InfoDialog(getActivity(), "请输入贷款总额。");
			edtTotalLoan.requestFocus();
		} else if (edtRatio.getText().toString().equals("")) {
			GlobalVar.InfoDialog(getActivity(), "请输入年利率。");
			edtRatio.requestFocus();
		} else if (edtMonthMoney.getText().toString().equals("")) {
			GlobalVar.InfoDialog(getActivity(), "请输入月均还款。");
			edtMonthMoney.requestFocus();
		} else {
			// This mode takes the monthly payment instead of a term count, so edtTotalNum is not
			// read.
			m_return = Double.parseDouble(MyMath.deleteComma(edtMonthMoney.getText().toString()));
			r = Double.parseDouble(edtRatio.getText().toString());
			totalloan = Double.parseDouble(MyMath.deleteComma(edtTotalLoan.getText().toString()));
			LoanUtils.getLoanResult3(totalloan, r, m_return, listdata, true, true);
			btnViewLoan.setEnabled(true);
			txtTotalPay.setText(mdf.format(LoanUtils.total_pay));
			txtTotalLoan.setText(mdf.format(LoanUtils.total_loan));
			txtTotalInterest.setText(mdf.format(LoanUtils.total_interest));
			text = "条件-还款方式:按月固定还本;贷款总额:" + edtTotalLoan.getText().toString()
					+ "元;年利率:" + edtRatio.getText().toString() + "%;"
					+ "月均还款:" + edtMonthMoney.getText().toString() + "元\n"
					+ "结果-还款总额:" + txtTotalPay.getText().toString()
					+ "元;本金总额:" + txtTotalLoan.getText().toString()
					+ "元;利息总额:" + txtTotalInterest.getText().toString()
					+ "元\n<来自安卓应用--" + SysConfig.appName + ">";
			saveResultListFile();
			GlobalVar.SendOperationInfo(getActivity(), "010103001", "begincalc");
			b = true;
		}
		return b;
	}
	
	// 根据贷款总额 年利率 期数，计算到期还本
	private Boolean getList4() {
		Boolean b = false;
		double totalloan, r;
		int t_num, fxfs = -1;
		if (edtTotalLoan.getText().toString().equals("")) {
			GlobalVar.InfoDialog(getActivity(), "请输入贷款总额。");
			edtTotalLoan.requestFocus();
		} else if (edtRatio.getText().toString().equals("")) {
			GlobalVar.InfoDialog(getActivity(), "请输入年利率。");
			edtRatio.requestFocus();
		} else if (edtTotalNum.getText().toString().equals("")) {
			GlobalVar.InfoDialog(getActivity(), "请输入贷款期数。");
			edtTotalNum.requestFocus();
		} else {
			t_num = Integer.parseInt(edtTotalNum.getText().toString());
			r = Double.parseDouble(edtRatio.getText().toString());
			totalloan = Double.parseDouble(MyMath.deleteComma(edtTotalLoan.getText().toString()));
			// fxfs is 1 or 2 according to the checked radio button and stays -1 if neither is
			// checked.
			if(rbType1.isChecked())	fxfs = 1;
			else if(rbType2.isChecked())	fxfs = 2;
			LoanUtils.getLoanResult4(totalloan, t_num, r, fxfs, listdata, true, true);
			btnViewLoan.setEnabled(true);
			txtTotalPay.setText(mdf.format(LoanUtils.total_pay));
			txtTotalLoan.setText(mdf.format(LoanUtils.total_loan));
			txtTotalInterest.setText(mdf.format(LoanUtils.total_interest));
			text = "条件-还款方式:到期还本;贷款总额:" + edtTotalLoan.getText().toString()
					+ "元;年利率:" +edtRatio.getText().toString() + "%;"
					+ "贷款期数:" + edtTotalNum.getText().toString() + "期\n"
					+ "结果-还款总额:" + txtTotalPay.getText().toString()
					+ "元;本金总额:" + txtTotalLoan.getText().toString()
					+ "元;利息总额:" + txtTotalInterest.getText().toString()
					+ "元\n<来自安卓应用--" + SysConfig.appName + ">";
			saveResultListFile();
			GlobalVar.SendOperationInfo(getActivity(), "010104001", "begincalc");
			b = true;
		}
		return b;
	}

	private void saveResultListFile() {
		String fPath = getResources().getString(R.string.output_filepath);
		HashMap<String, String> h = new HashMap<String, String>();
		FileService fs = new FileService(getActivity());
	
		try {
			// The directory comes from the output_filepath string resource, and the file name is
			// fName.
			fs.OpenFile(fPath, fName);
			fs.Writeln("期数,还款额,本金,利息,剩余本金");
			for (int i = 0; i < listdata.size(); i++) {
				h = listdata.get(i);
				// Commas are removed from each money value so grouping separators cannot split a
				// value across CSV columns.
				String tmp = h.get("M_NUM") + ","	+ MyMath.deleteComma(h.get("M_TOTAL")) + "," 
							+ MyMath.deleteComma(h.get("M_CAPITAL")) + ',' + MyMath.deleteComma(h.get("M_INTEREST")) + "," 
							+ MyMath.deleteComma(h.get("R_CAPITAL"));
				fs.Writeln(tmp);
			}
			// Closes the file on the success path; the catch block makes its own attempt to close.
			fs.CloseFile();
		} catch (Exception e) {
			e.printStackTrace();
			// Releases a file that was opened before a write failed.
			try {
				fs.CloseFile();
			} catch (Exception e1) {
				// none was opened, or it could not be closed either
			}
		}
	}

}
