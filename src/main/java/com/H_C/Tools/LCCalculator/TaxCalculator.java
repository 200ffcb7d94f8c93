/*
 * Computes personal income tax for twelve income-type spinner positions inside an Android support
 * Fragment and shows each step of the calculation on screen. Once the activity is ready,
 * onActivityCreated opens a private preferences store, binds every widget from the activity's view
 * hierarchy and attaches listeners. The income-type spinner then toggles which input and result
 * layouts are visible. Pressing the calculate button dispatches on the spinner position to one
 * getResult method, which validates its fields, computes deduction, taxable amount, rate, quick
 * deduction, tax and after-tax income, writes them to TextViews and builds a summary in the shared
 * field text. Only when that method returns true does the click handler hide the keyboard, scroll
 * and commit the summary to preferences.
 */
package com.H_C.Tools.LCCalculator;

import android.annotation.SuppressLint;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Every bound widget is held as a field, so the lookups done once in findViews are shared by the
 * listeners and all getResult methods; any of them running before findViews would dereference null
 * fields.
 */
public class TaxCalculator extends Fragment {

	// ScrollView
	private ScrollView svTax;
	// 收入类型Spinner
	private Spinner m_Spinner;
	/**
	 * Backs the income-type spinner from the tax_srlx array resource; both the selection listener
	 * and the click handler assume its positions run 0 to 11, mapping each to one layout pair and
	 * one getResult method.
	 */
	private ArrayAdapter<CharSequence> m_adapterForSpinner;
	// 经营时间Spinner
	private Spinner spOperateTime;
	/**
	 * Backs the operating-time spinner; getResult8 treats its selected position plus one as the
	 * number of operating months.
	 */
	private ArrayAdapter<CharSequence> ap_OperateTime;
	// 开始计算/查看税率表
	private Button btnBeginCalc, btnViewRatio;
	// 布局
	private LinearLayout lo_tax1, lo_tax2, lo_tax3, lo_tax4, lo_tax5, lo_tax6,
			lo_tax7, lo_result1, lo_result2, lo_result3, lo_result4;
	// 七种所得布局的EditText
	// 1111111111111111111111111111111111111111111111111
	// 例如在工资薪金所得的收入总额输入框
	private EditText edtTax1_Income, edtTax1_bxf;
	// 2222222222222222222222222222222222222222222222222
	// 例如在年终奖所得的收入总额输入框，中间名EditText的后缀代表第几种所得
	// 1为1种，2为2种，以此类推
	private EditText edtTax2_Income, edtTax2_CurMonth, edtTax2_bxf;
	// 3333333333333333333333333333333333333333333333333
	// 例如在劳务报酬所得的收入金额输入框
	private EditText edtTax3_Income;
	// 4444444444444444444444444444444444444444444444444
	// 例如在财产租赁所得的收入金额输入框
	private EditText edtTax4_Income;
	// 5555555555555555555555555555555555555555555555555
	// 例如在个体工商户生产经营所得的收入金额输入框
	private EditText edtTax5_Income, edtTax5_Cost;
	// 6666666666666666666666666666666666666666666666666
	// 例如在承包承租企事业经营单位经营所得的收入金额输入框
	private EditText edtTax6_Income;
	// 7777777777777777777777777777777777777777777777777
	// 例如在财产转让所得的收入金额输入框
	private EditText edtTax7_Income, edtTax7_OriginalValue, edtTax7_Fee;
	// TextView
	// 1111111111111111111111111111111111111111111111111
	private TextView txtTax_Begin1, txtTax_i1, txtTax_r1, txtTax_m1,
			txtTax_t1, txtTax_g1;
	// 2222222222222222222222222222222222222222222222222
	private TextView txtTax_i2, txtTax_MonthAverage, txtTax_r2, txtTax_m2,
			txtTax_t2, txtTax_g2;
	// 333333333333333333333333333333333333333333333333333
	private TextView txtTax_Minus, txtTax_i3, txtTax_r3, txtTax_m3,
			txtTax_t3, txtTax_g3;
	// 4444444444444444444444444444444444444444444444444444444
	private TextView txtTax_i4, txtTax_r4, txtTax_t4, txtTax_g4;
	// RadioButton
	private RadioButton rbTax1_1, rbTax1_2, rbTax2_1, rbTax2_2;
	// CheckBox
	private CheckBox cbTax4;

	// 数据处理相关变量
	private String text = "";
	/**
	 * Formats rates with at least one integer digit and exactly two decimals, so 20 shows as 20.00
	 * and 0 as 0.00.
	 */
	private DecimalFormat dcm = new DecimalFormat("##0.00");
	/**
	 * Formats money with grouping commas and exactly two decimals, e.g. 8455 becomes 8,455.00;
	 * with no required integer digit, zero comes out as .00. Inputs are rewritten with this format
	 * on focus loss, which is why every parse strips commas first.
	 */
	private DecimalFormat mdf = new DecimalFormat(",###.00");

	// SharedPreferences
	private SharedPreferences sp;
	/**
	 * Opened once in processExtraData and reused by the click handler, which commits HAS_RESULT
	 * and TEXT after each successful calculation; keeping the editor open between calls is what
	 * the CommitPrefEdits suppression covers.
	 */
	private SharedPreferences.Editor editor;

	/**
	 * 当Fragment被创建时执行
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Nothing is initialised here; all setup waits for onActivityCreated, when the
		// activity-wide view lookups can find this fragment's widgets.
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Setup runs in this callback rather than in onCreateView because findViews searches the
		// activity with getActivity().findViewById, which needs the fragment's layout already
		// inflated into it.
		super.onActivityCreated(savedInstanceState);

		// The guard runs setup only when the activity contains a details view or is the
		// CalculatorContainer activity; in any other host the fields stay null, no listeners are
		// attached and the buttons do nothing.
		View view = getActivity().findViewById(R.id.details);
		String acn = getActivity().getComponentName().getClassName();
		// Order matters: processExtraData must run before any click can commit, and findViews must
		// run before setListeners, which dereferences every widget field that findViews fills.
		if (view != null || acn.equals("com.H_C.Tools.LCCalculator.CalculatorContainer")) {
			// 初始化SharedPreferences
			processExtraData();

			// 寻找相应控件、对象
			findViews();

			// 设置监听器
			setListeners();
		}

	}

	// 载入布局文件
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false leaves attaching the view to the fragment framework, which adds the
		// returned root to the container itself.
		View rootView = inflater.inflate(R.layout.taxcalculator, container,
				false);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	/**
	 *  初始化全局变量
	 */
	@SuppressLint("CommitPrefEdits")
	private void processExtraData() {
		// Uses a private preferences file named MAIL; any code opening the same name reads the
		// HAS_RESULT flag and TEXT summary written after a calculation.
		sp = getActivity().getSharedPreferences("MAIL",
				Context.MODE_PRIVATE);
		// The editor is created once and kept in a field so the click handler can write through it
		// on every calculation; nothing is written or committed here.
		editor = sp.edit();
	}
	
	/**
	 * 查找对象对应View控件的id
	 */
	private void findViews() {
		// ScrollView
		svTax = (ScrollView) getActivity().findViewById(R.id.tax_scrollview);
		// 收入类型Spinner
		m_Spinner = (Spinner) getActivity().findViewById(R.id.tax_spinner);
		// Lookups go through the whole activity hierarchy, so each id used here must be unique
		// across everything the activity shows, not just within this fragment's layout.
		m_adapterForSpinner = ArrayAdapter.createFromResource(getActivity(),
				R.array.tax_srlx, android.R.layout.simple_spinner_dropdown_item);
		m_Spinner.setAdapter(m_adapterForSpinner);
		// 经营时间Spinner
		spOperateTime = (Spinner) getActivity().findViewById(R.id.sp_operatetime);
		ap_OperateTime = ArrayAdapter.createFromResource(getActivity(), R.array.tax_jysj,
				android.R.layout.simple_spinner_dropdown_item);
		spOperateTime.setAdapter(ap_OperateTime);
		// Preselects index 11, which getResult8 turns into 12 operating months and a 24,000
		// deduction at 2,000 a month; this relies on tax_jysj holding at least twelve entries.
		spOperateTime.setSelection(11);
		// 开始计算/查看税率表
		btnBeginCalc = (Button) getActivity().findViewById(R.id.btn_tax_begincalc);
		btnViewRatio = (Button) getActivity().findViewById(R.id.btn_tax_viewratio);
		// 布局
		lo_tax1 = (LinearLayout) getActivity().findViewById(R.id.lo_tax1);
		lo_tax2 = (LinearLayout) getActivity().findViewById(R.id.lo_tax2);
		lo_tax3 = (LinearLayout) getActivity().findViewById(R.id.lo_tax3);
		lo_tax4 = (LinearLayout) getActivity().findViewById(R.id.lo_tax4);
		lo_tax5 = (LinearLayout) getActivity().findViewById(R.id.lo_tax5);
		lo_tax6 = (LinearLayout) getActivity().findViewById(R.id.lo_tax6);
		lo_tax7 = (LinearLayout) getActivity().findViewById(R.id.lo_tax7);
		lo_result1 = (LinearLayout) getActivity().findViewById(R.id.lo_tax_result1);
		lo_result2 = (LinearLayout) getActivity().findViewById(R.id.lo_tax_result2);
		lo_result3 = (LinearLayout) getActivity().findViewById(R.id.lo_tax_result3);
		lo_result4 = (LinearLayout) getActivity().findViewById(R.id.lo_tax_result4);
		// 七种所得布局的EditText
		// 1111111111111111111111111111111111111111111
		edtTax1_Income = (EditText) getActivity().findViewById(R.id.edt_tax1_income);
		edtTax1_bxf = (EditText) getActivity().findViewById(R.id.edt_tax1_bxf);
		// 2222222222222222222222222222222222222222222222222222
		edtTax2_Income = (EditText) getActivity().findViewById(R.id.edt_tax2_income);
		edtTax2_CurMonth = (EditText) getActivity().findViewById(R.id.edt_tax2_curmonth);
		edtTax2_bxf = (EditText) getActivity().findViewById(R.id.edt_tax2_bxf);
		// 333333333333333333333333333333333333333333333333333333
		edtTax3_Income = (EditText) getActivity().findViewById(R.id.edt_tax3_income);
		// 444444444444444444444444444444444444444444444444444444444444444
		edtTax4_Income = (EditText) getActivity().findViewById(R.id.edt_tax4_income);
		// 5555555555555555555555555555555555555555555555555555555555
		edtTax5_Income = (EditText) getActivity().findViewById(R.id.edt_tax5_income);
		edtTax5_Cost = (EditText) getActivity().findViewById(R.id.edt_tax5_cost);
		// 66666666666666666666666666666666666666666666666666666666666
		edtTax6_Income = (EditText) getActivity().findViewById(R.id.edt_tax6_income);
		// 7777777777777777777777777777777777777777777777777777777777777
		edtTax7_Income = (EditText) getActivity().findViewById(R.id.edt_tax7_income);
		edtTax7_OriginalValue = (EditText) getActivity().findViewById(R.id.edt_tax7_originalvalue);
		edtTax7_Fee = (EditText) getActivity().findViewById(R.id.edt_tax7_fee);
		// TextView
		// 1111111111111111111111111111111111111111111111111111111111111
		txtTax_Begin1 = (TextView) getActivity().findViewById(R.id.txt_tax_begin1);
		txtTax_i1 = (TextView) getActivity().findViewById(R.id.txt_tax_i1);
		txtTax_r1 = (TextView) getActivity().findViewById(R.id.txt_tax_r1);
		txtTax_m1 = (TextView) getActivity().findViewById(R.id.txt_tax_m1);
		txtTax_t1 = (TextView) getActivity().findViewById(R.id.txt_tax_t1);
		txtTax_g1 = (TextView) getActivity().findViewById(R.id.txt_tax_g1);
		// 2222222222222222222222222222222222222222222222222
		txtTax_i2 = (TextView) getActivity().findViewById(R.id.txt_tax_i2);
		txtTax_MonthAverage = (TextView) getActivity().findViewById(R.id.txt_tax_monthaverage);
		txtTax_r2 = (TextView) getActivity().findViewById(R.id.txt_tax_r2);
		txtTax_m2 = (TextView) getActivity().findViewById(R.id.txt_tax_m2);
		txtTax_t2 = (TextView) getActivity().findViewById(R.id.txt_tax_t2);
		txtTax_g2 = (TextView) getActivity().findViewById(R.id.txt_tax_g2);
		// 333333333333333333333333333333333333333333333333
		txtTax_Minus = (TextView) getActivity().findViewById(R.id.txt_tax_minus);
		txtTax_i3 = (TextView) getActivity().findViewById(R.id.txt_tax_i3);
		txtTax_r3 = (TextView) getActivity().findViewById(R.id.txt_tax_r3);
		txtTax_m3 = (TextView) getActivity().findViewById(R.id.txt_tax_m3);
		txtTax_t3 = (TextView) getActivity().findViewById(R.id.txt_tax_t3);
		txtTax_g3 = (TextView) getActivity().findViewById(R.id.txt_tax_g3);
		// 44444444444444444444444444444444444444444444444444444444
		txtTax_i4 = (TextView) getActivity().findViewById(R.id.txt_tax_i4);
		txtTax_r4 = (TextView) getActivity().findViewById(R.id.txt_tax_r4);
		txtTax_t4 = (TextView) getActivity().findViewById(R.id.txt_tax_t4);
		txtTax_g4 = (TextView) getActivity().findViewById(R.id.txt_tax_g4);
		// RadioButton(含默认选择)
		rbTax1_1 = (RadioButton) getActivity().findViewById(R.id.rb_tax1_1);
		rbTax1_2 = (RadioButton) getActivity().findViewById(R.id.rb_tax1_2);
		rbTax2_1 = (RadioButton) getActivity().findViewById(R.id.rb_tax2_1);
		rbTax2_2 = (RadioButton) getActivity().findViewById(R.id.rb_tax2_2);
		// The first option of each pair starts checked, so getResult1 and getResult2 default to
		// the 3500 threshold and switch to 4800 only when the second option is checked.
		rbTax1_1.setChecked(true);
		rbTax2_1.setChecked(true);
		// CheckBox
		cbTax4 = (CheckBox) getActivity().findViewById(R.id.cb_tax4);
	}

	/**
	 * 设置各控件的监听器
	 */
	private void setListeners() {
		// Every editable money field shares one focus listener so reformatting applies uniformly;
		// a field added to the layout gets no comma formatting unless it is registered here.
		edtTax1_Income.setOnFocusChangeListener(edtFocusChange);
		edtTax1_bxf.setOnFocusChangeListener(edtFocusChange);
		edtTax2_Income.setOnFocusChangeListener(edtFocusChange);
		edtTax2_CurMonth.setOnFocusChangeListener(edtFocusChange);
		edtTax2_bxf.setOnFocusChangeListener(edtFocusChange);
		edtTax3_Income.setOnFocusChangeListener(edtFocusChange);
		edtTax4_Income.setOnFocusChangeListener(edtFocusChange);
		edtTax5_Income.setOnFocusChangeListener(edtFocusChange);
		edtTax5_Cost.setOnFocusChangeListener(edtFocusChange);
		edtTax6_Income.setOnFocusChangeListener(edtFocusChange);
		edtTax7_Income.setOnFocusChangeListener(edtFocusChange);
		edtTax7_OriginalValue.setOnFocusChangeListener(edtFocusChange);
		edtTax7_Fee.setOnFocusChangeListener(edtFocusChange);
		// Only the income-type spinner gets a listener; spOperateTime is read directly when
		// getResult8 runs.
		m_Spinner.setOnItemSelectedListener(selected_IncomeKind);
		btnBeginCalc.setOnClickListener(click_BeginCalc);
		btnViewRatio.setOnClickListener(click_ViewRatio);
	}

	/**
	 * EditText焦点控制监听器
	 */
	private OnFocusChangeListener edtFocusChange = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Acts only on focus loss so the text is never rewritten while the user is still
			// typing in the field.
			if (!hasFocus) {
				String s = ((EditText) v).getText().toString();
				// Text that GlobalVar.isFloatOrInt rejects is left as typed; accepted text is
				// parsed and rewritten with mdf, e.g. 10000 becomes 10,000.00.
				if (GlobalVar.isFloatOrInt(s)) {
					double d = Double.parseDouble(s);
					((EditText) v).setText(mdf.format(d));
				}
			}
		}
	};

	/**
	 * 当收入类型(Spinner)的选择状态改变时的监听器
	 */
	private OnItemSelectedListener selected_IncomeKind = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {

			// 根据选择的收入界面不同来显示不同的Layout
			switch (position) {
			// Each case makes one input layout and one result layout visible and the rest
			// INVISIBLE, which still reserves their space. Panels are shared: positions 2, 3, 4,
			// 9, 10 and 11 all show lo_tax3, whose edtTax3_Income is read by getResult3, 4, 5, 10,
			// 11 and 12.
			case 0:
				lo_tax1.setVisibility(LinearLayout.VISIBLE);
				lo_tax2.setVisibility(LinearLayout.INVISIBLE);
				lo_tax3.setVisibility(LinearLayout.INVISIBLE);
				lo_tax4.setVisibility(LinearLayout.INVISIBLE);
				lo_tax5.setVisibility(LinearLayout.INVISIBLE);
				lo_tax6.setVisibility(LinearLayout.INVISIBLE);
				lo_tax7.setVisibility(LinearLayout.INVISIBLE);
				lo_result1.setVisibility(LinearLayout.VISIBLE);
				lo_result2.setVisibility(LinearLayout.INVISIBLE);
				lo_result3.setVisibility(LinearLayout.INVISIBLE);
				lo_result4.setVisibility(LinearLayout.INVISIBLE);
				break;
			// Position 1 is the only one that shows lo_result2, the panel with the month-average
			// row filled by getResult2.
			case 1:
				lo_tax1.setVisibility(LinearLayout.INVISIBLE);
				lo_tax2.setVisibility(LinearLayout.VISIBLE);
				lo_tax3.setVisibility(LinearLayout.INVISIBLE);
				lo_tax4.setVisibility(LinearLayout.INVISIBLE);
				lo_tax5.setVisibility(LinearLayout.INVISIBLE);
				lo_tax6.setVisibility(LinearLayout.INVISIBLE);
				lo_tax7.setVisibility(LinearLayout.INVISIBLE);
				lo_result1.setVisibility(LinearLayout.INVISIBLE);
				lo_result2.setVisibility(LinearLayout.VISIBLE);
				lo_result3.setVisibility(LinearLayout.INVISIBLE);
				lo_result4.setVisibility(LinearLayout.INVISIBLE);
				break;
			// Positions 2 and 3 share lo_tax3 and lo_result3: getResult3 and getResult4 read the
			// same income field and write the same deduction and quick-deduction rows.
			case 2:
				lo_tax1.setVisibility(LinearLayout.INVISIBLE);
				lo_tax2.setVisibility(LinearLayout.INVISIBLE);
				lo_tax3.setVisibility(LinearLayout.VISIBLE);
				lo_tax4.setVisibility(LinearLayout.INVISIBLE);
				lo_tax5.setVisibility(LinearLayout.INVISIBLE);
				lo_tax6.setVisibility(LinearLayout.INVISIBLE);
				lo_tax7.setVisibility(LinearLayout.INVISIBLE);
				lo_result1.setVisibility(LinearLayout.INVISIBLE);
				lo_result2.setVisibility(LinearLayout.INVISIBLE);
				lo_result3.setVisibility(LinearLayout.VISIBLE);
				lo_result4.setVisibility(LinearLayout.INVISIBLE);
				break;
			case 3:
				lo_tax1.setVisibility(LinearLayout.INVISIBLE);
				lo_tax2.setVisibility(LinearLayout.INVISIBLE);
				lo_tax3.setVisibility(LinearLayout.VISIBLE);
				lo_tax4.setVisibility(LinearLayout.INVISIBLE);
				lo_tax5.setVisibility(LinearLayout.INVISIBLE);
				lo_tax6.setVisibility(LinearLayout.INVISIBLE);
				lo_tax7.setVisibility(LinearLayout.INVISIBLE);
				lo_result1.setVisibility(LinearLayout.INVISIBLE);
				lo_result2.setVisibility(LinearLayout.INVISIBLE);
				lo_result3.setVisibility(LinearLayout.VISIBLE);
				lo_result4.setVisibility(LinearLayout.INVISIBLE);
				break;
			// Position 4 keeps the single-income panel but switches to lo_result4, which has no
			// deduction or quick-deduction rows; getResult5 fills only its income, rate, tax and
			// after-tax fields.
			case 4:
				lo_tax1.setVisibility(LinearLayout.INVISIBLE);
				lo_tax2.setVisibility(LinearLayout.INVISIBLE);
				lo_tax3.setVisibility(LinearLayout.VISIBLE);
				lo_tax4.setVisibility(LinearLayout.INVISIBLE);
				lo_tax5.setVisibility(LinearLayout.INVISIBLE);
				lo_tax6.setVisibility(LinearLayout.INVISIBLE);
				lo_tax7.setVisibility(LinearLayout.INVISIBLE);
				lo_result1.setVisibility(LinearLayout.INVISIBLE);
				lo_result2.setVisibility(LinearLayout.INVISIBLE);
				lo_result3.setVisibility(LinearLayout.INVISIBLE);
				lo_result4.setVisibility(LinearLayout.VISIBLE);
				break;
			// Position 5 shows lo_tax4, whose checkbox cbTax4 chooses between the 10 and 20
			// percent rates in getResult6.
			case 5:
				lo_tax1.setVisibility(LinearLayout.INVISIBLE);
				lo_tax2.setVisibility(LinearLayout.INVISIBLE);
				lo_tax3.setVisibility(LinearLayout.INVISIBLE);
				lo_tax4.setVisibility(LinearLayout.VISIBLE);
				lo_tax5.setVisibility(LinearLayout.INVISIBLE);
				lo_tax6.setVisibility(LinearLayout.INVISIBLE);
				lo_tax7.setVisibility(LinearLayout.INVISIBLE);
				lo_result1.setVisibility(LinearLayout.INVISIBLE);
				lo_result2.setVisibility(LinearLayout.INVISIBLE);
				lo_result3.setVisibility(LinearLayout.VISIBLE);
				lo_result4.setVisibility(LinearLayout.INVISIBLE);
				break;
			// Position 6 shows lo_tax5, holding the income and cost fields that getResult7
			// requires.
			case 6:
				lo_tax1.setVisibility(LinearLayout.INVISIBLE);
				lo_tax2.setVisibility(LinearLayout.INVISIBLE);
				lo_tax3.setVisibility(LinearLayout.INVISIBLE);
				lo_tax4.setVisibility(LinearLayout.INVISIBLE);
				lo_tax5.setVisibility(LinearLayout.VISIBLE);
				lo_tax6.setVisibility(LinearLayout.INVISIBLE);
				lo_tax7.setVisibility(LinearLayout.INVISIBLE);
				lo_result1.setVisibility(LinearLayout.INVISIBLE);
				lo_result2.setVisibility(LinearLayout.INVISIBLE);
				lo_result3.setVisibility(LinearLayout.VISIBLE);
				lo_result4.setVisibility(LinearLayout.INVISIBLE);
				break;
			// Position 7 shows lo_tax6 for getResult8, which reads edtTax6_Income together with
			// the operating-time spinner.
			case 7:
				lo_tax1.setVisibility(LinearLayout.INVISIBLE);
				lo_tax2.setVisibility(LinearLayout.INVISIBLE);
				lo_tax3.setVisibility(LinearLayout.INVISIBLE);
				lo_tax4.setVisibility(LinearLayout.INVISIBLE);
				lo_tax5.setVisibility(LinearLayout.INVISIBLE);
				lo_tax6.setVisibility(LinearLayout.VISIBLE);
				lo_tax7.setVisibility(LinearLayout.INVISIBLE);
				lo_result1.setVisibility(LinearLayout.INVISIBLE);
				lo_result2.setVisibility(LinearLayout.INVISIBLE);
				lo_result3.setVisibility(LinearLayout.VISIBLE);
				lo_result4.setVisibility(LinearLayout.INVISIBLE);
				break;
			// Position 8 pairs lo_tax7, with its income, original value and fee fields, with the
			// compact lo_result4 panel that getResult9 fills.
			case 8:
				lo_tax1.setVisibility(LinearLayout.INVISIBLE);
				lo_tax2.setVisibility(LinearLayout.INVISIBLE);
				lo_tax3.setVisibility(LinearLayout.INVISIBLE);
				lo_tax4.setVisibility(LinearLayout.INVISIBLE);
				lo_tax5.setVisibility(LinearLayout.INVISIBLE);
				lo_tax6.setVisibility(LinearLayout.INVISIBLE);
				lo_tax7.setVisibility(LinearLayout.VISIBLE);
				lo_result1.setVisibility(LinearLayout.INVISIBLE);
				lo_result2.setVisibility(LinearLayout.INVISIBLE);
				lo_result3.setVisibility(LinearLayout.INVISIBLE);
				lo_result4.setVisibility(LinearLayout.VISIBLE);
				break;
			// Positions 9 to 11 repeat the layout of position 4: the shared single-income field
			// and the compact result panel.
			case 9:
				lo_tax1.setVisibility(LinearLayout.INVISIBLE);
				lo_tax2.setVisibility(LinearLayout.INVISIBLE);
				lo_tax3.setVisibility(LinearLayout.VISIBLE);
				lo_tax4.setVisibility(LinearLayout.INVISIBLE);
				lo_tax5.setVisibility(LinearLayout.INVISIBLE);
				lo_tax6.setVisibility(LinearLayout.INVISIBLE);
				lo_tax7.setVisibility(LinearLayout.INVISIBLE);
				lo_result1.setVisibility(LinearLayout.INVISIBLE);
				lo_result2.setVisibility(LinearLayout.INVISIBLE);
				lo_result3.setVisibility(LinearLayout.INVISIBLE);
				lo_result4.setVisibility(LinearLayout.VISIBLE);
				break;
			case 10:
				lo_tax1.setVisibility(LinearLayout.INVISIBLE);
				lo_tax2.setVisibility(LinearLayout.INVISIBLE);
				lo_tax3.setVisibility(LinearLayout.VISIBLE);
				lo_tax4.setVisibility(LinearLayout.INVISIBLE);
				lo_tax5.setVisibility(LinearLayout.INVISIBLE);
				lo_tax6.setVisibility(LinearLayout.INVISIBLE);
				lo_tax7.setVisibility(LinearLayout.INVISIBLE);
				lo_result1.setVisibility(LinearLayout.INVISIBLE);
				lo_result2.setVisibility(LinearLayout.INVISIBLE);
				lo_result3.setVisibility(LinearLayout.INVISIBLE);
				lo_result4.setVisibility(LinearLayout.VISIBLE);
				break;
			case 11:
				lo_tax1.setVisibility(LinearLayout.INVISIBLE);
				lo_tax2.setVisibility(LinearLayout.INVISIBLE);
				lo_tax3.setVisibility(LinearLayout.VISIBLE);
				lo_tax4.setVisibility(LinearLayout.INVISIBLE);
				lo_tax5.setVisibility(LinearLayout.INVISIBLE);
				lo_tax6.setVisibility(LinearLayout.INVISIBLE);
				lo_tax7.setVisibility(LinearLayout.INVISIBLE);
				lo_result1.setVisibility(LinearLayout.INVISIBLE);
				lo_result2.setVisibility(LinearLayout.INVISIBLE);
				lo_result3.setVisibility(LinearLayout.INVISIBLE);
				lo_result4.setVisibility(LinearLayout.VISIBLE);
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	};

	/**
	 * 开始计算按钮监听器
	 */
	private OnClickListener click_BeginCalc = new OnClickListener() {
		@Override
		public void onClick(View view) {
			boolean result;
			// Position i is handled by getResult(i + 1); each returns false after showing a dialog
			// for an empty required field, and the early return then skips the keyboard, scroll
			// and preference steps below.
			int i = m_Spinner.getSelectedItemPosition();
			switch (i) {
			case 0:
				result = getResult1();
				if (!result) return;
				break;
			case 1:
				result = getResult2();
				if (!result) return;
				break;
			case 2:
				result = getResult3();
				if (!result) return;
				break;
			case 3:
				result = getResult4();
				if (!result) return;
				break;
			case 4:
				result = getResult5();
				if (!result) return;
				break;
			case 5:
				result = getResult6();
				if (!result) return;
				break;
			case 6:
				result = getResult7();
				if (!result) return;
				break;
			case 7:
				result = getResult8();
				if (!result) return;
				break;
			case 8:
				result = getResult9();
				if (!result) return;
				break;
			case 9:
				result = getResult10();
				if (!result) return;
				break;
			case 10:
				result = getResult11();
				if (!result) return;
				break;
			case 11:
				result = getResult12();
				if (!result) return;
				break;
			}

			// 自动隐藏软键盘并刷新界面
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// hideSoftInputFromWindow needs the window token of the view that currently holds
			// focus, so this step relies on some view in the activity having focus when the button
			// is tapped.
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			// Runs after the getResult call, so the scroll happens with the result TextViews
			// already filled.
			svTax.fullScroll(ScrollView.FOCUS_DOWN);

			// HAS_RESULT and TEXT are written only after a getResult method returned true, so they
			// describe the last validated calculation; commit writes synchronously on the UI
			// thread before returning.
			editor.putBoolean("HAS_RESULT", true);
			editor.putString("TEXT", text);
			editor.commit();
		}
	};

	/**
	 * 查看税率表按钮监听器
	 */
	private OnClickListener click_ViewRatio = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Opens TaxRatioNote without extras, so it depends on nothing computed in this
			// fragment.
			Intent intent = new Intent(getActivity(), TaxRatioNote.class);
			startActivity(intent);
		}
	};

	/**
	 * 1111111111111.工资薪金所得
	 * @return 是否满足界面要求
	 */
	private Boolean getResult1() {
		Boolean r; // 检查本案例是否满足界面要求
		// Fields are checked in on-screen order; the first empty one gets a dialog and focus and
		// the method returns false so the click handler stops.
		if (edtTax1_Income.getText().toString().equals("")) {
			GlobalVar.InfoDialog(getActivity(), "请输入收入金额。");
			edtTax1_Income.requestFocus();
			return r = false;
		} else if (edtTax1_bxf.getText().toString().equals("")) {
			GlobalVar.InfoDialog(getActivity(), "请输入社会保险费。");
			edtTax1_bxf.requestFocus();
			return r = false;
		}

		// The threshold starts at 3500 and the radio-button check below overwrites it; if neither
		// option were checked, the 3500 default and the domestic label would stand.
		double t_begin = 3500.00; // 起征额
		double t_ratio = 0.00; // 适用税率
		double t_minus = 0.00; // 速算扣除数
		double t_income = 0.00; // 应纳税所得额
		double t_tax = 0.00; // 应纳所得税额
		double t_gin = 0.00; // 税后收入

		// Commas are removed before parsing because the focus listener may have rewritten the
		// field as e.g. 10,000.00, which Double.parseDouble cannot read.
		double income = Double.parseDouble(MyMath.deleteComma(edtTax1_Income // 收入总额
				.getText().toString()));
		double bxf = Double.parseDouble(MyMath.deleteComma(edtTax1_bxf // 社会保险费
				.getText().toString()));
		String p_type = "国内人士"; // 外籍/国内人士

		if (rbTax1_1.isChecked()) // 国内人士
		{
			t_begin = 3500.00;
			p_type = "国内人士";
		} else if (rbTax1_2.isChecked()) // 外籍人士
		{
			t_begin = 4800.00;
			p_type = "外籍人士";
		}

		// 计算应纳税所得额
		t_income = MyMath.sub(income, MyMath.add(bxf, t_begin));
		// Taxable income is income minus bxf minus the threshold; at or below zero it is clamped
		// to 0, rate and tax stay 0 and after-tax income is income minus bxf, e.g. 3000 income and
		// 300 bxf give 2700.
		if (t_income <= 0.00) {
			t_income = 0.00;
			t_gin = MyMath.sub(income, bxf);// 税后收入
		} else {

			// 查七级超额累进税率表
			if (t_income <= 1500.00) {
				// The seven-band table yields a rate and a quick deduction so tax is one step:
				// taxable × rate / 100 − quick deduction. Upper edges are inclusive, so exactly
				// 1500 falls in the 3 percent band.
				t_ratio = 3.00;
				t_minus = 0.00;
			} else if (t_income > 1500.00 && t_income <= 4500.00) {
				t_ratio = 10.00;
				t_minus = 105.00;
			} else if (t_income > 4500.00 && t_income <= 9000.00) {
				t_ratio = 20.00;
				t_minus = 555.00;
			} else if (t_income > 9000.00 && t_income <= 35000.00) {
				t_ratio = 25.00;
				t_minus = 1005.00;
			} else if (t_income > 35000.00 && t_income <= 55000.00) {
				t_ratio = 30.00;
				t_minus = 2755.00;
			} else if (t_income > 55000.00 && t_income <= 80000.00) {
				t_ratio = 35.00;
				t_minus = 5505.00;
			} else if (t_income > 80000.00) {
				t_ratio = 45.00;
				t_minus = 13505.00;
			}

			// 计算税额
			t_tax = MyMath.sub(MyMath.div(MyMath.mul(t_income, t_ratio), 100.00), t_minus);
			// With the 3500 threshold, income 10000 and bxf 1000 give taxable 5500, the 20 percent
			// band with quick deduction 555, tax 5500 × 20 / 100 − 555 = 545 and after-tax income
			// 10000 − (1000 + 545) = 8455.
			t_gin = MyMath.sub(income, MyMath.add(bxf, t_tax));
		}

		// 输出至界面
		txtTax_Begin1.setText(mdf.format(t_begin));
		// Results are formatted into the TextViews first and read back into text, so the summary
		// carries the same comma-grouped strings the user sees; GlobalVar.SendOperationInfo is
		// then called with this category's own code before returning true.
		txtTax_i1.setText(mdf.format(t_income));
		txtTax_r1.setText(dcm.format(t_ratio));
		txtTax_m1.setText(mdf.format(t_minus));
		txtTax_t1.setText(mdf.format(t_tax));
		txtTax_g1.setText(mdf.format(t_gin));

		// 输出至邮件
		text = "条件-收入类型:工资薪金所得;收入总额:" + edtTax1_Income.getText().toString()
				+ "元;社保费:" + edtTax1_bxf.getText().toString() + "元;" + p_type
				+ "\n结果-起征额:" + txtTax_Begin1.getText().toString() + "元;应纳税所得:"
				+ txtTax_i1.getText().toString() + "元;适用税率:"
				+ txtTax_r1.getText().toString() + "%;速算扣除数:"
				+ txtTax_m1.getText().toString() + "元;应纳所得税:"
				+ txtTax_t1.getText().toString() + "元;税后收入:"
				+ txtTax_g1.getText().toString() + "元" + "\n"
				+ "<来自安卓应用--" + SysConfig.appName + ">";

		// 发送操作信息
		GlobalVar.SendOperationInfo(getActivity(), "010201001", "begincalc");
		
		// 如果界面没有问题，正常退出
		return r = true;
	}

	/**
	 * 222222222222.
	 * 年终奖所得
	 * @return 是否满足界面要求
	 */
	private Boolean getResult2() {
		Boolean r; // 检查本案例是否满足界面要求
		// All three fields are required; validation stops at the first empty one, shows a dialog
		// and focuses it.
		if (edtTax2_Income.getText().toString().equals("")) {
			GlobalVar.InfoDialog(getActivity(), "请输入收入金额。");
			edtTax2_Income.requestFocus();
			return r = false;
		} else if (edtTax2_CurMonth.getText().toString().equals("")) {
			GlobalVar.InfoDialog(getActivity(), "请输入当月工资。");
			edtTax2_CurMonth.requestFocus();
			return r = false;
		} else if (edtTax2_bxf.getText().toString().equals("")) {
			GlobalVar.InfoDialog(getActivity(), "请输入社会保险费。");
			edtTax2_bxf.requestFocus();
			return r = false;
		}

		double t_begin = 3500.00; // 起征额
		double t_ratio = 0.00; // 适用税率
		double t_minus = 0.00; // 速算扣除数
		double t_income = 0.00; // 应纳税所得额
		double t_tax = 0.00; // 应纳所得税额
		double t_gin = 0.00; // 税后收入

		double income = Double.parseDouble(MyMath.deleteComma(edtTax2_Income // 收入总额
				.getText().toString()));
		double curmonth = Double.parseDouble(MyMath.deleteComma(edtTax2_CurMonth // 当月工资
				.getText().toString()));
		double bxf = Double.parseDouble(MyMath.deleteComma(edtTax2_bxf // 社会保险费
				.getText().toString()));
		String p_type = "国内人士"; // 外籍/国内人士
		double m_income;

		if (rbTax2_1.isChecked()) // 国内人士
		{
			t_begin = 3500.00;
			p_type = "国内人士";
		} else if (rbTax2_2.isChecked()) // 外籍人士
		{
			t_begin = 4800.00;
			p_type = "外籍人士";
		}

		// 计算应纳税所得额（当月工资不足起征额时，以奖金补足差额）
		if (curmonth - bxf < t_begin) {
			// When the month's wage minus bxf is below the threshold, the shortfall is taken out
			// of the bonus: income 24000, curmonth 3000, bxf 500 and threshold 3500 give 24000 −
			// (3500 − 2500) = 23000. Otherwise the whole bonus is taxable.
			t_income = MyMath.sub(income, MyMath.sub(t_begin, MyMath.sub(curmonth, bxf)));
		} else {
			t_income = income;
		}

		// 务必四舍五入！
		m_income = MyMath.div(t_income, 12.00, 2);

		// A non-positive average, e.g. when the wage shortfall exceeds the bonus, zeroes both the
		// average and the taxable amount and leaves the whole bonus as after-tax income; bxf is
		// not subtracted from it here, unlike getResult1.
		if (m_income <= 0.00) {
			m_income = 0.00;
			t_income = 0.00;
			t_gin = income;// 税后收入
		} else {

			// 查七级超额累进税率表
			if (m_income <= 1500.00) {
				// The band is picked by the monthly average m_income, not by the bonus total,
				// though the same seven-band table as getResult1 is used.
				t_ratio = 3.00;
				t_minus = 0.00;
			} else if (m_income > 1500.00 && m_income <= 4500.00) {
				t_ratio = 10.00;
				t_minus = 105.00;
			} else if (m_income > 4500.00 && m_income <= 9000.00) {
				t_ratio = 20.00;
				t_minus = 555.00;
			} else if (m_income > 9000.00 && m_income <= 35000.00) {
				t_ratio = 25.00;
				t_minus = 1005.00;
			} else if (m_income > 35000.00 && m_income <= 55000.00) {
				t_ratio = 30.00;
				t_minus = 2755.00;
			} else if (m_income > 55000.00 && m_income <= 80000.00) {
				t_ratio = 35.00;
				t_minus = 5505.00;
			} else if (m_income > 80000.00) {
				t_ratio = 45.00;
				t_minus = 13505.00;
			}

			// 计算税额
			t_tax = MyMath.sub(MyMath.div(MyMath.mul(t_income, t_ratio), 100.00), t_minus);
			// The rate applies to the whole taxable bonus and the quick deduction is subtracted
			// once: 23000 averages 1916.67, selecting 10 percent and 105, so tax is 2300 − 105 =
			// 2195 and after-tax income 24000 − 2195 = 21805.
			t_gin = MyMath.sub(income, t_tax);
		}

		// 输出至界面
		txtTax_i2.setText(mdf.format(t_income));
		// The month-average row is the only extra output of this case and shows the figure that
		// chose the band.
		txtTax_MonthAverage.setText(mdf.format(m_income));
		txtTax_r2.setText(dcm.format(t_ratio));
		txtTax_m2.setText(mdf.format(t_minus));
		txtTax_t2.setText(mdf.format(t_tax));
		txtTax_g2.setText(mdf.format(t_gin));

		// 输出至邮件
		text = "条件-收入类型:年终奖所得;收入总额:"
				+ edtTax2_Income.getText().toString() + "元;当月工资:"
				+ edtTax2_CurMonth.getText().toString() + "元;社保费:"
				+ edtTax2_bxf.getText().toString() + "元;" + p_type
				+ "\n结果-应纳税所得:" + txtTax_i2.getText().toString() + "元;每月平均:"
				+ txtTax_MonthAverage.getText().toString() + "元;适用税率:"
				+ txtTax_r2.getText().toString() + "%;速算扣除数:"
				+ txtTax_m2.getText().toString() + "元;应纳所得税:"
				+ txtTax_t2.getText().toString() + "元;税后收入:"
				+ txtTax_g2.getText().toString() + "元" + "\n"
				+ "<来自安卓应用--" + SysConfig.appName + ">";

		// 发送操作信息
		GlobalVar.SendOperationInfo(getActivity(), "010202001", "begincalc");
		
		// 如果界面没有问题，正常退出
		return r = true;
	}

	/**
	 * 333333333 劳务报酬所得：收入不超过4000元时，减除费用800元；超过4000元时，减除收入的20%。
	 * 
	 * 计算公式为 “（收入—减除费用）× 适用税率—速算扣除数”。
	 * @return 是否满足界面要求
	 */
	private Boolean getResult3() {
		Boolean r; // 检查本案例是否满足界面要求
		// Reads edtTax3_Income, the field shared with getResult4, 5, 10, 11 and 12, so switching
		// among those spinner positions keeps the typed amount.
		if (edtTax3_Income.getText().toString().equals("")) {
			GlobalVar.InfoDialog(getActivity(), "请输入收入金额。");
			edtTax3_Income.requestFocus();
			return r = false;
		}

		double income = Double.parseDouble(MyMath.deleteComma(edtTax3_Income.getText().toString()));
		double t_begin = 0.00; // 扣除费用
		double t_ratio = 0.00; // 适用税率
		double t_minus = 0.00; // 速算扣除数
		double t_income = 0.00; // 应纳税所得额
		double t_tax = 0.00; // 应纳所得税额
		double t_gin = 0.00; // 税后收入

		// The deduction is a flat 800 up to and including 4000 and 20 percent of income above it,
		// so 4000 deducts 800 while 5000 deducts 1000.
		if (income <= 4000.00) {
			t_begin = 800.00;
		} else {
			t_begin = MyMath.mul(income, 0.2);
		}

		// 计算应纳税所得额
		t_income = MyMath.sub(income, t_begin);
		// An income of 800 or less leaves nothing taxable; rate, quick deduction and tax then stay
		// 0 and the full income is reported as after-tax income.
		if (t_income <= 0.00) {
			t_income = 0.00;
			t_gin = income;
		} else {

			// 查超额累进税率表
			if (t_income <= 20000.00) {
				// Three bands with quick deductions: 30000 income deducts 6000, leaving 24000 in
				// the 30 percent band, so tax is 7200 − 2000 = 5200; 3000 income leaves 2200 at 20
				// percent for tax 440.
				t_ratio = 20.00;
				t_minus = 0.00;
			} else if (t_income > 20000.00 && t_income <= 50000) {
				t_ratio = 30.00;
				t_minus = 2000.00;
			} else if (t_income > 50000) {
				t_ratio = 40.00;
				t_minus = 7000.00;
			}

			// 计算税额
			t_tax = MyMath.sub(MyMath.div(MyMath.mul(t_income, t_ratio), 100.00), t_minus);
			t_gin = MyMath.sub(income, t_tax);
		}

		// 输出至界面
		txtTax_Minus.setText(mdf.format(t_begin));
		// Writes the shared lo_result3 rows that getResult4, 6, 7 and 8 also overwrite;
		// txtTax_Minus holds the expense deduction t_begin, while the quick deduction goes to
		// txtTax_m3.
		txtTax_i3.setText(mdf.format(t_income));
		txtTax_r3.setText(dcm.format(t_ratio));
		txtTax_m3.setText(mdf.format(t_minus));
		txtTax_t3.setText(mdf.format(t_tax));
		txtTax_g3.setText(mdf.format(t_gin));

		// 输出至邮件
		text = "条件-收入类型:劳务报酬所得;收入金额:"
				+ edtTax3_Income.getText().toString() + "元" + "\n"
				+ "结果-扣除费用:" + txtTax_Minus.getText().toString() + "元;应纳税所得:"
				+ txtTax_i3.getText().toString() + "元;适用税率:"
				+ txtTax_r3.getText().toString() + "%;速算扣除数:"
				+ txtTax_m3.getText().toString() + "元;应纳所得税:"
				+ txtTax_t3.getText().toString() + "元;税后收入:"
				+ txtTax_g3.getText().toString() + "元" + "\n" + "<来自安卓应用--"
				+ SysConfig.appName + ">";

		// 发送操作信息
		GlobalVar.SendOperationInfo(getActivity(), "010203001", "begincalc");
		
		// 如果界面没有问题，正常退出
		return r = true;
	}

	/**
	 * 444444444444.稿酬所得：收入不超过4000元时，减除费用800元；超过4000元时，减除收入的20%。
	 * 
	 * 计算公式为 “（收入—减除费用）× 14%”。
	 * @return 是否满足界面要求
	 */
	private Boolean getResult4() {
		Boolean r; // 检查本案例是否满足界面要求
		// Validates the same shared income field as getResult3, since positions 2 and 3 show the
		// same input panel.
		if (edtTax3_Income.getText().toString().equals("")) {
			GlobalVar.InfoDialog(getActivity(), "请输入收入金额。");
			edtTax3_Income.requestFocus();
			return r = false;
		}

		double income = Double.parseDouble(MyMath.deleteComma(edtTax3_Income.getText().toString()));
		double t_begin = 0.00; // 扣除费用
		double t_ratio = 0.00; // 适用税率
		double t_minus = 0.00; // 速算扣除数
		double t_income = 0.00; // 应纳税所得额
		double t_tax = 0.00; // 应纳所得税额
		double t_gin = 0.00; // 税后收入

		if (income <= 4000.00) {
			t_begin = 800.00;
		} else {
			t_begin = MyMath.mul(income, 0.2);
		}

		// 计算应纳税所得额
		t_income = MyMath.sub(income, t_begin);
		if (t_income <= 0.00) {
			t_income = 0.00;
			t_gin = income;
		} else {
			// A flat 14 percent applies with no quick deduction, so t_minus stays 0 and its row
			// shows .00.
			t_ratio = 14.00;

			// 计算税额
			t_tax = MyMath.div(MyMath.mul(t_income, t_ratio), 100.00, 2);
			// Example: 5000 income deducts 1000, leaving 4000; tax is 4000 × 14 / 100 = 560 and
			// after-tax income 4440.
			t_gin = MyMath.sub(income, t_tax);
		}

		// 输出至界面
		txtTax_Minus.setText(mdf.format(t_begin));
		txtTax_i3.setText(mdf.format(t_income));
		txtTax_r3.setText(dcm.format(t_ratio));
		txtTax_m3.setText(mdf.format(t_minus));
		txtTax_t3.setText(mdf.format(t_tax));
		txtTax_g3.setText(mdf.format(t_gin));

		// 输出至邮件
		text = "条件-收入类型:稿酬所得;收入金额:"
				+ edtTax3_Income.getText().toString() + "元" + "\n"
				+ "结果-扣除费用:" + txtTax_Minus.getText().toString() + "元;应纳税所得:"
				+ txtTax_i3.getText().toString() + "元;适用税率:"
				+ txtTax_r3.getText().toString() + "%;速算扣除数:"
				+ txtTax_m3.getText().toString() + "元;应纳所得税:"
				+ txtTax_t3.getText().toString() + "元;税后收入:"
				+ txtTax_g3.getText().toString() + "元" + "\n" + "<来自安卓应用--"
				+ SysConfig.appName + ">";
	
		// 发送操作信息
		GlobalVar.SendOperationInfo(getActivity(), "010204001", "begincalc");
				
		// 如果界面没有问题，正常退出
		return r = true;
	}

	/**
	 * 555555555555555. 利息、股息、红利所得,计算方式为 收入金额 × 20%
	 * @return 是否满足界面要求
	 */
	private Boolean getResult5() {
		Boolean r; // 检查本案例是否满足界面要求
		// Validates the shared edtTax3_Income field that lo_tax3 shows for this position.
		if (edtTax3_Income.getText().toString().equals("")) {
			GlobalVar.InfoDialog(getActivity(), "请输入收入金额。");
			edtTax3_Income.requestFocus();
			return r = false;
		}

		double income = Double.parseDouble(MyMath.deleteComma(edtTax3_Income.getText().toString()));
		double t_ratio; // 适用税率
		double t_tax; // 应纳所得税额
		double t_gin; // 税后收入
		
		// There is no deduction or threshold: the whole income is taxed at 20 percent, so 1000
		// yields 200 tax and 800 after tax.
		t_ratio = 20.00;
		t_tax = MyMath.div(MyMath.mul(income, t_ratio), 100.00, 2);
		t_gin = MyMath.sub(income, t_tax);

		// 输出至界面
		txtTax_i4.setText(mdf.format(income));
		txtTax_r4.setText(dcm.format(t_ratio));
		txtTax_t4.setText(mdf.format(t_tax));
		txtTax_g4.setText(mdf.format(t_gin));

		// 自动隐藏软键盘并刷新界面
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(
				getActivity().getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		svTax.fullScroll(ScrollView.FOCUS_DOWN);
		
		// 输出至邮件
		text = "条件-收入类型:利息、股息、红利所得;收入金额:"
				+ edtTax3_Income.getText().toString() + "元" + "\n"
				+ "结果-应纳税所得:" + txtTax_i4.getText().toString() + "元;适用税率:"
				+ txtTax_r4.getText().toString() + "%;应纳所得税:"
				+ txtTax_t4.getText().toString() + "元;税后收入:"
				+ txtTax_g4.getText().toString() + "元" + "\n" + "<来自安卓应用--"
				+ SysConfig.appName + ">";
		
		// 发送操作信息
		GlobalVar.SendOperationInfo(getActivity(), "010205001", "begincalc");
		
		// 如果界面没有问题，正常退出
		return r = true;
	}

	/**
	 * 666666666.财产租赁所得：收入不超过4000元时，减除费用800元；超过4000元时，减除收入的20%。
	 * 
	 * 计算公式为 “（收入—减除费用）× 适用税率”，住房出租适用10%，否则适用20%。
	 * @return 是否满足界面要求
	 */
	private Boolean getResult6() {
		Boolean r; // 检查本案例是否满足界面要求
		// Reads edtTax4_Income from lo_tax4, the panel that position 5 shows.
		if (edtTax4_Income.getText().toString().equals("")) {
			GlobalVar.InfoDialog(getActivity(), "请输入收入金额。");
			edtTax4_Income.requestFocus();
			return r = false;
		}

		double income = Double.parseDouble(MyMath.deleteComma(edtTax4_Income.getText().toString()));
		double t_begin = 0.00; // 扣除费用
		double t_ratio = 0.00; // 适用税率
		double t_minus = 0.00; // 速算扣除数
		double t_income = 0.00; // 应纳税所得额
		double t_tax = 0.00; // 应纳所得税额
		double t_gin = 0.00; // 税后收入

		// Uses the same 800-or-20-percent deduction rule as getResult3.
		if (income <= 4000.00) {
			t_begin = 800.00;
		} else {
			t_begin = MyMath.mul(income, 0.2);
		}

		// 计算应纳税所得额
		t_income = MyMath.sub(income, t_begin);
		if (t_income <= 0.00) {
			t_income = 0.00;
			t_gin = income;
		} else {
			// The checkbox picks the rate, 10 percent when checked and 20 otherwise; 3000 income
			// leaves 2200 taxable, giving tax 220 when checked or 440 when not.
			if (cbTax4.isChecked()) {
				t_ratio = 10.00;
			} else {
				t_ratio = 20.00;
			}

			// 计算税额
			t_tax = MyMath.div(MyMath.mul(t_income, t_ratio), 100.00, 2);
			t_gin = MyMath.sub(income, t_tax);
		}

		// 输出至界面
		txtTax_Minus.setText(mdf.format(t_begin));
		txtTax_i3.setText(mdf.format(t_income));
		txtTax_r3.setText(dcm.format(t_ratio));
		txtTax_m3.setText(mdf.format(t_minus));
		txtTax_t3.setText(mdf.format(t_tax));
		txtTax_g3.setText(mdf.format(t_gin));

		// 输出至邮件
		text = "条件-收入类型:财产租赁所得;收入金额:" + edtTax4_Income.getText().toString()
				+ "元";
		// The checkbox state is appended to the summary so the stored text records which rate
		// applied; the text is therefore built in three steps.
		if (cbTax4.isChecked()) {
			text += "(住房出租)";
		}
		text += "\n" + "结果-扣除费用:" + txtTax_Minus.getText().toString()
				+ "元;应纳税所得:" + txtTax_i3.getText().toString() + "元;适用税率:"
				+ txtTax_r3.getText().toString() + "%;速算扣除数:"
				+ txtTax_m3.getText().toString() + "元;应纳所得税:"
				+ txtTax_t3.getText().toString() + "元;税后收入:"
				+ txtTax_g3.getText().toString() + "元" + "\n" + "<来自安卓应用--"
				+ SysConfig.appName + ">";
		
		// 发送操作信息
		GlobalVar.SendOperationInfo(getActivity(), "010206001", "begincalc");
		
		// 如果界面没有问题，正常退出
		return r = true;
	}

	/**
	 * 777777777.个体工商户生产经营所得，计算方式
	 * 
	 * 应纳税所得额 = 收入总额 — 成本、费用、损失，再按超额累进税率表计算税额。
	 * @return 是否满足界面要求
	 */
	private Boolean getResult7() {
		Boolean r; // 检查本案例是否满足界面要求
		// Both income and the cost figure are required before anything is computed.
		if (edtTax5_Income.getText().toString().equals("")) {
			GlobalVar.InfoDialog(getActivity(), "请输入收入金额。");
			edtTax5_Income.requestFocus();
			return r = false;
		} else if (edtTax5_Cost.getText().toString().equals("")) {
			GlobalVar.InfoDialog(getActivity(), "请输入成本、费用及损失。");
			edtTax5_Cost.requestFocus();
			return r = false;
		}

		double income = Double.parseDouble(MyMath.deleteComma(edtTax5_Income.getText().toString()));
		double begin = Double.parseDouble(MyMath.deleteComma(edtTax5_Cost.getText().toString()));
		// The user's cost figure takes the place of the fixed deduction and is shown in the same
		// deduction row as the other lo_result3 cases.
		double t_begin = begin; // 扣除费用
		double t_ratio = 0.00; // 适用税率
		double t_minus = 0.00; // 速算扣除数
		double t_income = 0.00; // 应纳税所得额
		double t_tax = 0.00; // 应纳所得税额
		double t_gin = 0.00; // 税后收入

		// 计算应纳税所得额
		t_income = MyMath.sub(income, begin);
		// Costs at or above income clamp taxable income to 0 and leave the whole income untaxed.
		if (t_income <= 0.00) {
			t_income = 0.00;
			t_gin = income;
		} else {

			// 查超额累进税率表
			if (t_income <= 5000.00) {
				// Five bands with quick deductions and inclusive upper edges; income 20000 and
				// cost 8000 leave 12000 in the 20 percent band, so tax is 2400 − 1250 = 1150 and
				// after-tax income 18850.
				t_ratio = 5.00;
				t_minus = 0.00;
			} else if (t_income > 5000.00 && t_income <= 10000.00) {
				t_ratio = 10.00;
				t_minus = 250.00;
			} else if (t_income > 10000.00 && t_income <= 30000.00) {
				t_ratio = 20.00;
				t_minus = 1250.00;
			} else if (t_income > 30000.00 && t_income <= 50000.00) {
				t_ratio = 30.00;
				t_minus = 4250.00;
			} else if (t_income > 50000.00) {
				t_ratio = 35.00;
				t_minus = 6750.00;
			}

			// 计算税额
			t_tax = MyMath.sub(MyMath.div(MyMath.mul(t_income, t_ratio), 100.00), t_minus);
			t_gin = MyMath.sub(income, t_tax);
		}

		// 输出至界面
		txtTax_Minus.setText(mdf.format(t_begin));
		txtTax_i3.setText(mdf.format(t_income));
		txtTax_r3.setText(dcm.format(t_ratio));
		txtTax_m3.setText(mdf.format(t_minus));
		txtTax_t3.setText(mdf.format(t_tax));
		txtTax_g3.setText(mdf.format(t_gin));

		// 输出至邮件
		text = "条件-收入类型:个体工商户生产经营所得;收入总额:"
				+ edtTax5_Income.getText().toString() + "元;成本费用及损失:"
				+ edtTax5_Cost.getText().toString() + "元" + "\n"
				+ "结果-扣除费用:" + txtTax_Minus.getText().toString() + "元;应纳税所得:"
				+ txtTax_i3.getText().toString() + "元;适用税率:"
				+ txtTax_r3.getText().toString() + "%;速算扣除数:"
				+ txtTax_m3.getText().toString() + "元;应纳所得税:"
				+ txtTax_t3.getText().toString() + "元;税后收入:"
				+ txtTax_g3.getText().toString() + "元" + "\n" + "<来自安卓应用--"
				+ SysConfig.appName + ">";

		// 发送操作信息
		GlobalVar.SendOperationInfo(getActivity(), "010207001", "begincalc");
		
		// 如果界面没有问题，正常退出
		return r = true;
	}

	/**
	 * 888888888.承包承租企事业单位经营所得，计算方法
	 * 
	 * 应纳税所得额 = 收入金额 — 每月2000元 × 经营月数，再按超额累进税率表计算税额。
	 * @return 是否满足界面要求
	 */
	private Boolean getResult8() {
		Boolean r; // 检查本案例是否满足界面要求
		if (edtTax6_Income.getText().toString().equals("")) {
			GlobalVar.InfoDialog(getActivity(), "请输入收入金额。");
			edtTax6_Income.requestFocus();
			return r = false;
		}

		double income = Double.parseDouble(MyMath.deleteComma(edtTax6_Income.getText().toString()));
		// Spinner position plus one gives the month count, so position 0 means 1 month and the
		// default position 11 means 12 months.
		int m_num = spOperateTime.getSelectedItemPosition() + 1; // 经营月数
		// The deduction is 2000 per month, so 12 months deduct 24000 and 3 months deduct 6000.
		double begin = MyMath.mul(2000.00, m_num);
		double t_begin = begin; // 扣除费用
		double t_ratio = 0.00; // 适用税率
		double t_minus = 0.00; // 速算扣除数
		double t_income = 0.00; // 应纳税所得额
		double t_tax = 0.00; // 应纳所得税额
		double t_gin = 0.00; // 税后收入

		// 计算应纳税所得额
		t_income = MyMath.sub(income, begin);
		if (t_income <= 0.00) {
			t_income = 0.00;
			t_gin = income;
		} else {
			// 查超额累进税率表
			if (t_income <= 5000.00) {
				// Uses the same five-band table as getResult7; income 30000 over 12 months leaves
				// 6000 in the 10 percent band, so tax is 600 − 250 = 350 and after-tax income
				// 29650.
				t_ratio = 5.00;
				t_minus = 0.00;
			} else if (t_income > 5000.00 && t_income <= 10000.00) {
				t_ratio = 10.00;
				t_minus = 250.00;
			} else if (t_income > 10000.00 && t_income <= 30000.00) {
				t_ratio = 20.00;
				t_minus = 1250.00;
			} else if (t_income > 30000.00 && t_income <= 50000.00) {
				t_ratio = 30.00;
				t_minus = 4250.00;
			} else if (t_income > 50000.00) {
				t_ratio = 35.00;
				t_minus = 6750.00;
			}

			// 计算税额
			t_tax = MyMath.sub(MyMath.div(MyMath.mul(t_income, t_ratio), 100.00), t_minus);
			t_gin = MyMath.sub(income, t_tax);
		}

		// 输出至界面
		txtTax_Minus.setText(mdf.format(t_begin));
		txtTax_i3.setText(mdf.format(t_income));
		txtTax_r3.setText(dcm.format(t_ratio));
		txtTax_m3.setText(mdf.format(t_minus));
		txtTax_t3.setText(mdf.format(t_tax));
		txtTax_g3.setText(mdf.format(t_gin));

		// 输出至邮件
		text = "条件-收入类型:承包承租企事业单位经营所得;收入金额:"
				+ edtTax6_Income.getText().toString() + "元;经营时间:"
				+ String.valueOf(m_num) + "个月" + "\n" + "结果-扣除费用:"
				+ txtTax_Minus.getText().toString() + "元;应纳税所得:"
				+ txtTax_i3.getText().toString() + "元;适用税率:"
				+ txtTax_r3.getText().toString() + "%;速算扣除数:"
				+ txtTax_m3.getText().toString() + "元;应纳所得税:"
				+ txtTax_t3.getText().toString() + "元;税后收入:"
				+ txtTax_g3.getText().toString() + "元" + "\n" + "<来自安卓应用--"
				+ SysConfig.appName + ">";

		// 发送操作信息
		GlobalVar.SendOperationInfo(getActivity(), "010208001", "begincalc");
		
		// 如果界面没有问题，正常退出
		return r = true;
	}

	/**
	 * 99999999999： 财产转让所得：
	 * 
	 * 应纳税额=（收入总额—财产原值—有关税费）×20%
	 * @return 是否满足界面要求
	 */
	private Boolean getResult9() {
		Boolean r; // 检查本案例是否满足界面要求 
		// Income, original value and fee are all required; the first empty one is focused and the
		// method returns false.
		if (edtTax7_Income.getText().toString().equals("")) {
			GlobalVar.InfoDialog(getActivity(), "请输入收入金额。");
			edtTax7_Income.requestFocus();
			return r = false;
		} else if (edtTax7_OriginalValue.getText().toString().equals("")) {
			GlobalVar.InfoDialog(getActivity(), "请输入财产原值。");
			edtTax7_OriginalValue.requestFocus();
			return r = false;
		} else if (edtTax7_Fee.getText().toString().equals("")) {
			GlobalVar.InfoDialog(getActivity(), "请输入有关税费。");
			edtTax7_Fee.requestFocus();
			return r = false;
		}

		double income = Double.parseDouble(MyMath.deleteComma(edtTax7_Income.getText().toString()));
		double t_begin = 0.00; // 扣除费用
		double t_ratio = 0.00; // 适用税率
		double t_income = 0.00; // 应纳税所得额
		double t_tax = 0.00; // 应纳所得税额
		double t_gin = 0.00; // 税后收入

		double or = Double.parseDouble(MyMath.deleteComma(edtTax7_OriginalValue.getText().toString()));
		double fee = Double.parseDouble(MyMath.deleteComma(edtTax7_Fee.getText().toString()));
		// Original value plus fee forms the deduction: 100000 income with 60000 and 5000 leaves
		// 35000 taxable, taxed at 20 percent for 7000 and 93000 after tax.
		t_begin = MyMath.add(or, fee);

		// 计算应纳税所得额
		t_income = MyMath.sub(income, t_begin);
		// A sale at or below value plus fee leaves taxable income, rate and tax at 0, so the rate
		// row shows 0.00.
		if (t_income <= 0.00) {
			t_income = 0.00;
			t_gin = income;
		} else {
			t_ratio = 20.00;

			// 计算税额
			t_tax = MyMath.div(MyMath.mul(t_income, t_ratio), 100.00, 2);
			t_gin = MyMath.sub(income, t_tax);
		}

		// 输出至界面
		txtTax_i4.setText(mdf.format(t_income));
		txtTax_r4.setText(dcm.format(t_ratio));
		txtTax_t4.setText(mdf.format(t_tax));
		txtTax_g4.setText(mdf.format(t_gin));

		// 输出至邮件
		text = "条件-收入类型:财产转让所得;收入金额:"
				+ edtTax7_Income.getText().toString() + "元;财产原值:"
				+ edtTax7_OriginalValue.getText().toString() + "元;有关税费:"
				+ edtTax7_Fee.getText().toString() + "元" + "\n"
				+ "结果-应纳税所得:" + txtTax_i4.getText().toString() + "元;适用税率:"
				+ txtTax_r4.getText().toString() + "%;应纳所得税:"
				+ txtTax_t4.getText().toString() + "元;税后收入:"
				+ txtTax_g4.getText().toString() + "元" + "\n" + "<来自安卓应用--"
				+ SysConfig.appName + ">";

		// 发送操作信息
		GlobalVar.SendOperationInfo(getActivity(), "010209001", "begincalc");
		
		// 如果界面没有问题，正常退出
		return r = true;
	}

	/**
	 * 1111111111111111111.特许权使用费所得：收入不超过4000元时，减除费用800元；超过4000元时，减除收入的20%。
	 * 
	 * 计算公式为 “（收入—减除费用）× 20%”。
	 * @return 是否满足界面要求
	 */
	private Boolean getResult10() {
		Boolean r; // 检查本案例是否满足界面要求
		// Reads the shared edtTax3_Income field, as for positions 2 to 4, 10 and 11.
		if (edtTax3_Income.getText().toString().equals("")) {
			GlobalVar.InfoDialog(getActivity(), "请输入收入金额。");
			edtTax3_Income.requestFocus();
			return r = false;
		}

		double income = Double.parseDouble(MyMath.deleteComma(edtTax3_Income.getText().toString()));
		double t_begin = 0.00; // 扣除费用
		double t_ratio = 0.00; // 适用税率
		double t_income = 0.00; // 应纳税所得额
		double t_tax = 0.00; // 应纳所得税额
		double t_gin = 0.00; // 税后收入

		// Same 800-or-20-percent deduction as getResult3, then a flat 20 percent: 5000 income
		// deducts 1000, leaving 4000 and tax 800.
		if (income <= 4000.00) {
			t_begin = 800.00;
		} else {
			t_begin = MyMath.mul(income, 0.2);
		}

		// 计算应纳税所得额
		t_income = MyMath.sub(income, t_begin);
		if (t_income <= 0.00) {
			t_income = 0.00;
			t_gin = income;
		} else {
			t_ratio = 20.00;

			// 计算税额
			t_tax = MyMath.div(MyMath.mul(t_income, t_ratio), 100.00, 2);
			t_gin = MyMath.sub(income, t_tax);
		}

		// 输出至界面
		txtTax_i4.setText(mdf.format(t_income));
		txtTax_r4.setText(dcm.format(t_ratio));
		txtTax_t4.setText(mdf.format(t_tax));
		txtTax_g4.setText(mdf.format(t_gin));

		// 输出至邮件
		text = "条件-收入类型:特许权使用费所得;收入金额:"
				+ edtTax3_Income.getText().toString() + "元" + "\n"
				+ "结果-应纳税所得:" + txtTax_i4.getText().toString() + "元;适用税率:"
				+ txtTax_r4.getText().toString() + "%;应纳所得税:"
				+ txtTax_t4.getText().toString() + "元;税后收入:"
				+ txtTax_g4.getText().toString() + "元" + "\n" + "<来自安卓应用--"
				+ SysConfig.appName + ">";

		// 发送操作信息
		GlobalVar.SendOperationInfo(getActivity(), "010210001", "begincalc");
		
		// 如果界面没有问题，正常退出
		return r = true;
	}

	/**
	 * 1111111111111111111111111.偶然所得，计算方式为 ：收入金额 × 20%
	 * @return 是否满足界面要求
	 */
	private Boolean getResult11() {
		Boolean r; // 检查本案例是否满足界面要求
		if (edtTax3_Income.getText().toString().equals("")) {
			GlobalVar.InfoDialog(getActivity(), "请输入收入金额。");
			edtTax3_Income.requestFocus();
			return r = false;
		}

		double income = Double.parseDouble(MyMath.deleteComma(edtTax3_Income.getText().toString()));
		double t_ratio; // 适用税率
		double t_tax; // 应纳所得税额
		double t_gin; // 税后收入

		// Flat 20 percent on the whole income with no deduction or clamp; 2500 income gives 500
		// tax and 2000 after tax.
		t_ratio = 20.00;
		t_tax = MyMath.div(MyMath.mul(income, t_ratio), 100.00, 2);
		t_gin = MyMath.sub(income, t_tax);

		// 输出至界面
		txtTax_i4.setText(mdf.format(income));
		txtTax_r4.setText(dcm.format(t_ratio));
		txtTax_t4.setText(mdf.format(t_tax));
		txtTax_g4.setText(mdf.format(t_gin));

		// 输出至邮件
		text = "条件-收入类型:偶然所得;收入金额:"
				+ edtTax3_Income.getText().toString() + "元" + "\n"
				+ "结果-应纳税所得:" + txtTax_i4.getText().toString() + "元;适用税率:"
				+ txtTax_r4.getText().toString() + "%;应纳所得税:"
				+ txtTax_t4.getText().toString() + "元;税后收入:"
				+ txtTax_g4.getText().toString() + "元" + "\n" + "<来自安卓应用--"
				+ SysConfig.appName + ">";

		// 发送操作信息
		GlobalVar.SendOperationInfo(getActivity(), "010211001", "begincalc");
		
		// 如果界面没有问题，正常退出
		return r = true;
	}

	/**
	 * 12.其他所得，计算方式为 ：收入金额 × 20%
	 * @return 是否满足界面要求
	 */
	private Boolean getResult12() {
		Boolean r; // 检查本案例是否满足界面要求
		if (edtTax3_Income.getText().toString().equals("")) {
			GlobalVar.InfoDialog(getActivity(), "请输入收入金额。");
			edtTax3_Income.requestFocus();
			return r = false;
		}

		double income = Double.parseDouble(MyMath.deleteComma(edtTax3_Income.getText().toString()));
		double t_ratio; // 适用税率
		double t_tax; // 应纳所得税额
		double t_gin; // 税后收入

		// Computes exactly as getResult11; only the category label written to text and the
		// operation code sent differ.
		t_ratio = 20.00;
		t_tax = MyMath.div(MyMath.mul(income, t_ratio), 100.00, 2);
		t_gin = MyMath.sub(income, t_tax);

		// 输出至界面
		txtTax_i4.setText(mdf.format(income));
		txtTax_r4.setText(dcm.format(t_ratio));
		txtTax_t4.setText(mdf.format(t_tax));
		txtTax_g4.setText(mdf.format(t_gin));

		// 输出至邮件
		text = "条件-收入类型:其他所得;收入金额:"
				+ edtTax3_Income.getText().toString() + "元" + "\n"
				+ "结果-应纳税所得:" + txtTax_i4.getText().toString() + "元;适用税率:"
				+ txtTax_r4.getText().toString() + "%;应纳所得税:"
				+ txtTax_t4.getText().toString() + "元;税后收入:"
				+ txtTax_g4.getText().toString() + "元" + "\n" + "<来自安卓应用--"
				+ SysConfig.appName + ">";

		// 发送操作信息
		GlobalVar.SendOperationInfo(getActivity(), "010212001", "begincalc");
		
		// 如果界面没有问题，正常退出
		return r = true;
	}
}
