/*
 * Computes compound growth of a principal over a number of periods, with extra money added either
 * evenly each period or at periods the user picks, and shows the result in a fragment. Setup runs
 * only in onActivityCreated, in a fixed order: preferences first, then views, then listeners,
 * because the listeners read the views. The spinner chooses the mode: getResult1 handles even
 * additions and getResult2 walks listdata, which onActivityResult keeps sorted by period. A
 * successful calculation fills itemdata, writes it to a CSV file, and stores the summary text and
 * file name in the "MAIL" preferences.
 */
package com.H_C.Tools.LCCalculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class MultiCompound extends Fragment {
	/**
	 * Row heights in dp for the list at three screen-width bands; findViews turns the chosen one
	 * into pixels.
	 */
	private static final float LV_ROWHEIGHT_DP = 36;
	private static final float LV_ROWHEIGHT_DP_L = 53;
	private static final float LV_ROWHEIGHT_DP_XL = 81;
	/**
	 * Holds the raw dp value until findViews replaces it with a pixel height; the list container's
	 * height is computed as row count times this value.
	 */
	private Integer lv_rowheight_pixel = (int) LV_ROWHEIGHT_DP;

	private SharedPreferences.Editor editor;

	private ScrollView svMultiCompound;
	private EditText edtPrincipal;// 初始本金
	private EditText edtNum;// 期数
	private EditText edtRate;// 复利率
	private EditText edtAddValue;// 每期增加金额
	private Spinner m_Spinner;
	private ArrayAdapter<CharSequence> m_adapterForSpinner;
	private LinearLayout tab_add;
	private LinearLayout tab_delete;
	private TextView txtResult;// 结果
	private Button btnBeginCalc;// 开始计算
	private Button btnViewItem;// 查看明细

	private LinearLayout list_big;
	private LinearLayout lo1;
	private LinearLayout list_in;
	private ListView lv;// 定期项目列表
	/**
	 * Summary of inputs and result built by getResult1 or getResult2, then saved under "TEXT" by
	 * click_BeginCalc.
	 */
	private String text = "";
	private final String fName = "result_list.csv";
	/**
	 * Each entry has "NUM" (period) and "MONEY" keys. onActivityResult keeps it in ascending NUM
	 * order with no duplicate periods, and getResult2 depends on that order.
	 */
	private ArrayList<HashMap<String, String>> listdata = new ArrayList<HashMap<String, String>>();// 定期项目列表
	/**
	 * Per-period rows for the detail view and CSV: row 0 is the starting principal, rows 1..num
	 * are the periods, and the last row holds the totals.
	 */
	private ArrayList<HashMap<String, String>> itemdata = new ArrayList<HashMap<String, String>>();// 结果本利和列表
	private SharedPreferences sp;
	/**
	 * Groups thousands and always shows two decimals, e.g. 12345.6 becomes "12,345.60"; the
	 * integer part is optional, so 0.5 becomes ".50".
	 */
	private DecimalFormat mdf = new DecimalFormat(",###.00");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View detailsFrame = getActivity().findViewById(R.id.details);
		String acn = getActivity().getComponentName().getClassName();
		// Views and listeners are wired only when a details frame exists or the host is
		// CalculatorContainer; otherwise the view fields stay null.
		if ((detailsFrame != null)||(acn.equals("com.H_C.Tools.LCCalculator.CalculatorContainer"))) {
			processExtraData();
			findViews();
			setListeners();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.multicompound, container, false);
	}

	private void processExtraData() {
		sp = getActivity().getSharedPreferences("MAIL", Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	// 返回数据
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, and the request code is not checked, because InputMoney is
		// the only activity started for a result.
		switch (resultCode) {
		case Activity.RESULT_OK:
			Bundle bd = data.getExtras();
			int iNum = Integer.parseInt(bd.getString("NUM"));
			// 若选定期数大于总期数则有错
			if (iNum > Integer.parseInt(edtNum.getText().toString())) {
				GlobalVar.InfoDialog(getActivity(), "所选期数不能大于总期数。");
				return;
			}
			HashMap<String, String> h1 = new HashMap<String, String>();
			h1.put("NUM", bd.getString("NUM"));
			h1.put("MONEY", bd.getString("MONEY"));
			// The adapter wraps listdata, so this count equals listdata.size().
			int tCount = lv.getCount();
			HashMap<String, String> h2 = new HashMap<String, String>();
			boolean justModify = false;
			int n = tCount;
			// Finds where the entry belongs by period: before the first larger period, in place of
			// an equal one, or at the end. For example, with periods 2 and 5, period 3 is inserted
			// at index 1, and period 5 replaces index 1.
			for (int i = 0; i < tCount; i++) {
				int tmpNum = Integer.parseInt(listdata.get(i).get(
						"NUM"));
				if (tmpNum > iNum) {
					n = i;
					break;
				} else if (tmpNum == iNum) {
					n = i;
					justModify = true;
					break;
				}
			}
			if (justModify) {
				listdata.set(n, h1);
			} else {
				listdata.add(n, h1);
			}
			// 更新列表
			lv.setAdapter(new InvestAdapter(getActivity(), listdata));
			list_in.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, lv.getCount()
							* lv_rowheight_pixel));
		}
	}

	private void findViews() {
		svMultiCompound = (ScrollView) getActivity().findViewById(
				R.id.multicompound_scrollview);
		edtPrincipal = (EditText) getActivity().findViewById(
				R.id.edt_multicompound_principal);
		edtNum = (EditText) getActivity().findViewById(
				R.id.edt_multicompound_num);
		edtRate = (EditText) getActivity().findViewById(
				R.id.edt_multicompound_rate);
		edtAddValue = (EditText) getActivity().findViewById(
				R.id.edt_multicompound_addvalue);
		m_Spinner = (Spinner) getActivity().findViewById(
				R.id.multicompound_spinner);
		// The order of the two items gives positions 0 and 1, which the switches in
		// selected_AddType and click_BeginCalc depend on.
		m_adapterForSpinner = new ArrayAdapter<CharSequence>(getActivity(),
				R.layout.myspinner);
		m_adapterForSpinner
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_Spinner.setAdapter(m_adapterForSpinner);
		m_adapterForSpinner.add("每期均增");
		m_adapterForSpinner.add("任意增加");
		tab_add = (LinearLayout) getActivity().findViewById(
				R.id.multicompound_tab_add);
		tab_delete = (LinearLayout) getActivity().findViewById(
				R.id.multicompound_tab_delete);
		txtResult = (TextView) getActivity().findViewById(
				R.id.txt_multicompound_result);
		btnBeginCalc = (Button) getActivity().findViewById(
				R.id.btn_multicompound_begincalc);
		btnViewItem = (Button) getActivity().findViewById(
				R.id.btn_multicompound_viewitem);
		// Stays disabled until a calculation has filled itemdata.
		btnViewItem.setEnabled(false);
		
		lo1= (LinearLayout) getActivity().findViewById(
				R.id.multicompound_lo1);
		lv = (ListView) getActivity().findViewById(R.id.list_multicompound);
		list_in = (LinearLayout) getActivity().findViewById(
				R.id.list_multicompound_in);
		list_big = (LinearLayout) getActivity().findViewById(
				R.id.multicompound_lo2);
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv.setAdapter(new InvestAdapter(getActivity(), listdata));
		// The screen width in dp picks the row-height band. For example, 720 px at density 2 is
		// 360 dp, which is under 475, so the height is (int)(36*2+0.5) = 72 px; 1600 px at density
		// 2 is 800 dp, which gives 162 px.
		float scale = getResources().getDisplayMetrics().density;
		Integer spWidth =getResources().getDisplayMetrics().widthPixels;
		Integer sdWidth = (int) (spWidth/scale);
		if (sdWidth < 475) {
			this.lv_rowheight_pixel = (int)(LV_ROWHEIGHT_DP * scale + 0.5f);
		}else if(sdWidth >= 475&&sdWidth<760){
			this.lv_rowheight_pixel = (int)(LV_ROWHEIGHT_DP_L * scale + 0.5f);
		}else if(sdWidth >=760){
			this.lv_rowheight_pixel = (int)(LV_ROWHEIGHT_DP_XL * scale + 0.5f);
		}
		list_in.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				lv.getCount() * lv_rowheight_pixel));
	}

	// 事件处理
	private void setListeners() {
		edtPrincipal.setOnFocusChangeListener(edtFocusChange);
		edtAddValue.setOnFocusChangeListener(edtFocusChange);
		m_Spinner.setOnItemSelectedListener(selected_AddType);
		btnBeginCalc.setOnClickListener(click_BeginCalc);
		btnViewItem.setOnClickListener(click_ViewItem);
		tab_add.setOnClickListener(click_Add);
		tab_delete.setOnClickListener(click_Delete);
		lv.setOnItemClickListener(click_lv);
	}

	private OnFocusChangeListener edtFocusChange = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// When a field loses focus, a numeric entry is reformatted with mdf. It is attached
			// only to principal and add value, which is why those two are parsed through
			// MyMath.deleteComma while rate and period count are parsed directly.
			if (!hasFocus) {
				String s = ((EditText) v).getText().toString();
				if (GlobalVar.isFloatOrInt(s)) {
					double d = Double.parseDouble(s);
					((EditText) v).setText(mdf.format(d));
				}
			}
		}
	};
	
	private OnItemSelectedListener selected_AddType = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			// INVISIBLE rather than GONE, so the hidden panel still takes up its space in the
			// layout.
			switch (position) {
			case 0:// 每期均增
				lo1.setVisibility(LinearLayout.VISIBLE);
				list_big.setVisibility(LinearLayout.INVISIBLE);
				break;
			case 1:// 任意增加
				lo1.setVisibility(LinearLayout.INVISIBLE);
				list_big.setVisibility(LinearLayout.VISIBLE);
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	};
	private OnClickListener click_BeginCalc = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A failed validation returns before the keyboard is hidden and before anything is
			// written to preferences.
			int position = m_Spinner.getSelectedItemPosition();
			switch (position) {
			case 0:// 每期均增
				if (!getResult1())// 如果没通过检查则不作后续处理
					return;
				break;
			case 1:// 任意增加
				if (!getResult2())// 如果没通过检查则不作后续处理
					return;
				break;
			}
			// 收起键盘
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
			// Uses the view that currently has focus to find the window token for hiding the soft
			// keyboard.
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()  
	                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			// Scrolls to the bottom so the result text is in view.
			svMultiCompound.fullScroll(ScrollView.FOCUS_DOWN);
			editor.putBoolean("HAS_RESULT", true);
			editor.putString("TEXT", text);
			editor.putString("ATTACH", fName);
			// Saves synchronously that a result exists, together with its text and the CSV file
			// name.
			editor.commit();
		}
	};

	// 查看详细项目
	private OnClickListener click_ViewItem = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent1 = new Intent();
			intent1.setClass(getActivity(), MultiComList.class);
			Bundle bd = new Bundle();
			// The ArrayList of HashMaps is Serializable, so the whole detail table travels in the
			// Intent extras.
			bd.putSerializable("LISTDATA", itemdata);
			intent1.putExtras(bd);
			startActivity(intent1);
		}
	};

	// 添加项目
	private OnClickListener click_Add = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String str = edtNum.getText().toString();
			// A period count is needed first, because onActivityResult checks the chosen period
			// against it.
			if (str.equals("")) {
				GlobalVar.InfoDialog(getActivity(), "请先输入期数。");
				edtNum.requestFocus();
				return;
			}
			Intent intent1 = new Intent();
			intent1.setClass(getActivity(), InputMoney.class);
			Bundle bd = new Bundle();
			// "0" is sent as the starting period and amount to the input screen; the request code
			// 0 is ignored on return.
			bd.putString("NUM", "0");
			bd.putString("MONEY", "0");
			intent1.putExtras(bd);
			startActivityForResult(intent1, 0);
		}
	};

	private OnClickListener click_Delete = new OnClickListener() {

		@Override
		public void onClick(View v) {
			AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
			ad.setTitle("删除确认");
			ad.setMessage("确实删除所选项吗?");
			ad.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SparseBooleanArray checkStates = new SparseBooleanArray();
					checkStates.clear();
					checkStates = ((InvestAdapter) lv.getAdapter()).checkStateArray;
					// Removes from the end backwards, so each removal does not shift indices that
					// are still to be checked.
					for (int i = listdata.size() - 1; i >= 0; i--) {
						// Reads the checked state by list position from the adapter's
						// checkStateArray.
						if (checkStates.valueAt(checkStates.indexOfKey(i)) == true) {
							listdata.remove(i);
						}
					}
					lv.setAdapter(new InvestAdapter(getActivity(), listdata));
					list_in.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, lv
									.getCount()
									* lv_rowheight_pixel));
				}
			});

			ad.setNegativeButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			ad.show();
		}
	};

	private OnItemClickListener click_lv = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ListView lv = (ListView) parent;
			SparseBooleanArray checkStates = new SparseBooleanArray();
			checkStates.clear();
			checkStates = ((InvestAdapter) lv.getAdapter()).checkStateArray;
			CheckBox chk = (CheckBox) view.findViewById(R.id.checkbox2_1);
			// Sets the row's checkbox to the opposite of the state the adapter has recorded for
			// that position.
			if (checkStates.valueAt(checkStates.indexOfKey(position)) == true) {
				chk.setChecked(false);
			} else {
				chk.setChecked(true);
			}
		}
	};

	// 每期均增
	private Boolean getResult1() {
		// Fields are checked in the order principal, rate, period count, add value; the first
		// empty one gets a dialog and focus, and the method returns false.
		String str = edtPrincipal.getText().toString();
		if (str.equals("")) {
			GlobalVar.InfoDialog(getActivity(), "请输入初始本金。");
			edtPrincipal.requestFocus();
			return false;
		}
		str = edtRate.getText().toString();
		if (str.equals("")) {
			GlobalVar.InfoDialog(getActivity(), "请输入复利率。");
			edtRate.requestFocus();
			return false;
		}
		str = edtNum.getText().toString();
		if (str.equals("")) {
			GlobalVar.InfoDialog(getActivity(), "请输入期数。");
			edtNum.requestFocus();
			return false;
		}
		str = edtAddValue.getText().toString();
		if (str.equals("")) {
			GlobalVar.InfoDialog(getActivity(), "请输入每期增加金额。");
			edtAddValue.requestFocus();
			return false;
		}
		// 如果条件均满足，则开始计算
		Double principal;
		Double rate;
		Double c_principal, c_interest, addvalue, c_total;
		Double t_interest, t_addvalue;
		int num;
		principal = Double.parseDouble(MyMath.deleteComma(edtPrincipal
				.getText().toString()));
		rate = Double.parseDouble(edtRate.getText().toString());
		num = Integer.parseInt(edtNum.getText().toString());
		addvalue = Double.parseDouble(MyMath.deleteComma(edtAddValue.getText()
				.toString()));
		itemdata.clear();
		HashMap<String, String> h1 = new HashMap<String, String>();
		h1.put("NUM", "0");
		h1.put("PRINCIPAL", mdf.format(principal));
		h1.put("INTEREST", "0");
		h1.put("ADDVALUE", "0");
		h1.put("TOTAL", mdf.format(principal));
		itemdata.add(h1);

		c_principal = principal;
		c_interest = 0.0;
		c_total = 0.0;
		t_interest = 0.0;
		t_addvalue = 0.0;
		for (int i = 1; i <= num; i++) {
			// Each period's interest is rounded to 2 decimals before it is added to the running
			// totals.
			c_interest = MyMath.round(MyMath.mul(c_principal, rate / 100), 2);
			t_interest = MyMath.add(t_interest, c_interest);
			// Money is added in every period except the last. With 1000 principal, 10% rate, 2
			// periods and 100 added per period: period 1 gives 100 interest and 1200 total; period
			// 2 gives 120 interest and 1320 total, with nothing added. Total interest is 220 and
			// total added is 100.
			if (i < num) {// 非最后一期加钱
				c_total = MyMath.add(MyMath.add(c_principal, c_interest),
						addvalue);
				t_addvalue = MyMath.add(t_addvalue, addvalue);
			} else {// 最后一期不加钱
				c_total = MyMath.add(c_principal, c_interest);
				// Zeroed so the final row shows nothing added.
				addvalue = 0.0;
			}
			HashMap<String, String> h = new HashMap<String, String>();
			h.put("NUM", String.valueOf(i));
			h.put("PRINCIPAL", mdf.format(c_principal));
			h.put("INTEREST", mdf.format(c_interest));
			h.put("ADDVALUE", mdf.format(addvalue));
			h.put("TOTAL", mdf.format(c_total));
			itemdata.add(h);
			// Each period's end total becomes the next period's principal.
			c_principal = c_total;
		}
		HashMap<String, String> h2 = new HashMap<String, String>();
		h2.put("NUM", "合计");
		h2.put("PRINCIPAL", "");
		h2.put("INTEREST", mdf.format(t_interest));
		h2.put("ADDVALUE", mdf.format(t_addvalue));
		h2.put("TOTAL", "");
		itemdata.add(h2);
		txtResult.setText(mdf.format(c_total));
		btnViewItem.setEnabled(true);
		// Uses the fields' text as displayed, so principal and add value may contain grouping
		// commas.
		text = "条件-初始本金:"
				+ edtPrincipal.getText().toString()
				+ "元;复利率:"
				+ edtRate.getText().toString()
				+ "%;期数:"
				+ edtNum.getText().toString()
				+ "期;每期增加金额:"
				+ edtAddValue.getText().toString()
				+ "元\n结果-到期本利和:"
				+ txtResult.getText().toString()
				+ "元\n<来自安卓应用--"
				+ SysConfig.appName + ">";
		saveResultListFile();
		GlobalVar.SendOperationInfo(getActivity(),"010502001", "begincalc");
		return true;
	}

	// 任意增加
	private Boolean getResult2() {
		String str = edtPrincipal.getText().toString();
		if (str.equals("")) {
			GlobalVar.InfoDialog(getActivity(), "请输入初始本金。");
			edtPrincipal.requestFocus();
			return false;
		}
		str = edtRate.getText().toString();
		if (str.equals("")) {
			GlobalVar.InfoDialog(getActivity(), "请输入复利率。");
			edtRate.requestFocus();
			return false;
		}
		str = edtNum.getText().toString();
		if (str.equals("")) {
			GlobalVar.InfoDialog(getActivity(), "请输入期数。");
			edtNum.requestFocus();
			return false;
		}
		// 如果条件均满足，则开始计算
		int num;
		Double principal;
		Double rate;
		Double c_principal, c_interest, addvalue, c_total;
		Double t_interest, t_addvalue;
		Double sum_addvalue;
		principal = Double.parseDouble(MyMath.deleteComma(edtPrincipal
				.getText().toString()));
		rate = Double.parseDouble(edtRate.getText().toString());
		num = Integer.parseInt(edtNum.getText().toString());
		sum_addvalue = 0.0;
		itemdata.clear();
		HashMap<String, String> h1 = new HashMap<String, String>();
		h1.put("NUM", "0");
		h1.put("PRINCIPAL", mdf.format(principal));
		h1.put("INTEREST", "0");
		h1.put("ADDVALUE", "0");
		h1.put("TOTAL", mdf.format(principal));
		itemdata.add(h1);
		// idx walks listdata alongside the period loop and is -1 when there are no additions.
		int idx = -1;
		if (!listdata.isEmpty()) {
			idx = 0;
		}
		c_principal = principal;
		c_interest = 0.0;
		c_total = 0.0;
		t_interest = 0.0;
		t_addvalue = 0.0;
		text = "条件-初始本金:"
				+ edtPrincipal.getText().toString()
				+ "元;复利率:"
				+ edtRate.getText().toString()
				+ "%;期数:"
				+ edtNum.getText().toString()
				+ "期;增加本金:";
		for (int i = 1; i <= num; i++) {
			c_interest = MyMath.round(MyMath.mul(c_principal, rate / 100), 2);
			t_interest = MyMath.add(t_interest, c_interest);
			addvalue = 0.0;
			// Because listdata is sorted by period, only the entry at idx can match period i. On a
			// match its amount is added and idx advances. For example, entries at periods 2 and 4
			// add money only in those periods. Unlike even mode, an addition can fall on the last
			// period, and entries after period num are never reached.
			if ((idx >= 0) && (idx < listdata.size())) {
				Integer a_num = Integer.valueOf(listdata.get(idx).get("NUM"))
						.intValue();
				if (a_num.intValue() == i) {
					addvalue = Double.valueOf(MyMath.deleteComma(listdata.get(
							idx).get("MONEY")));
					// Appends each applied addition as period:amount, e.g. "2:500.0元;".
					text += String.valueOf(a_num) + ":"
							+ String.valueOf(addvalue) + "元;";
					idx++;
				}
			}
			c_total = MyMath.add(MyMath.add(c_principal, c_interest), addvalue);
			t_addvalue = MyMath.add(t_addvalue, addvalue);
			HashMap<String, String> h = new HashMap<String, String>();
			h.put("NUM", String.valueOf(i));
			h.put("PRINCIPAL", mdf.format(c_principal));
			h.put("INTEREST", mdf.format(c_interest));
			h.put("ADDVALUE", mdf.format(addvalue));
			h.put("TOTAL", mdf.format(c_total));
			itemdata.add(h);
			c_principal = c_total;
		}
		HashMap<String, String> h2 = new HashMap<String, String>();
		h2.put("NUM", "合计");
		h2.put("PRINCIPAL", "");
		h2.put("INTEREST", mdf.format(t_interest));
		h2.put("ADDVALUE", mdf.format(t_addvalue));
		h2.put("TOTAL", "");
		itemdata.add(h2);
		txtResult.setText(mdf.format(c_total));
		btnViewItem.setEnabled(true);
		text += ("\n" + "结果-到期本利和:" + txtResult.getText().toString() + "元"
				+ "\n" + "<来自安卓应用--" + SysConfig.appName + ">");
		saveResultListFile();
		GlobalVar.SendOperationInfo(getActivity(),"010502001", "begincalc");
		return true;
	}

	private void saveResultListFile() {
		// Writes a header line, then one line per itemdata row.
		String filePath = getResources().getString(R.string.output_filepath);
		HashMap<String, String> data = new HashMap<String, String>();
		FileService fs = new FileService(getActivity());
		try {
			fs.OpenFile(filePath, fName);
			String tmp = "期数,本金,利息,期末新增本金,期末本息和";
			fs.Writeln(tmp);
			for (int i=0;i < itemdata.size(); i++) {
				data=itemdata.get(i);
				// Commas are stripped from the formatted amounts so they do not split CSV columns,
				// e.g. "1,200.00" becomes "1200.00".
				tmp = data.get("NUM") + ","
						+ MyMath.deleteComma(data.get("PRINCIPAL")) + ","
						+ MyMath.deleteComma(data.get("INTEREST")) + ","
						+ MyMath.deleteComma(data.get("ADDVALUE")) + ","
						+ MyMath.deleteComma(data.get("TOTAL"));
						fs.Writeln(tmp);
			}
			fs.CloseFile();
		} catch (Exception e) {
			e.printStackTrace();
			// Releases a file that was opened before a write failed.
			try {
				// Closes the file after a failed write so it is not left open.
				fs.CloseFile();
			} catch (Exception e1) {
				// none was opened, or it could not be closed either
			}
		}
	}
}
