/*
 * A fragment that solves the compound-growth relation total = principal × (1 + rate/100)^num for
 * whichever one of the four input fields is left blank. A successful calculation writes the answer
 * back into that field. It then rebuilds a per-period schedule in listdata, writes that schedule
 * as CSV to result_list.csv, and stores a summary text and the file name in the "MAIL"
 * preferences. It also enables the button that passes the schedule to CompoundList. Views and
 * listeners are wired in onActivityCreated only when the host layout has a details frame or the
 * host is CalculatorContainer. Principal and total are reformatted with thousands separators on
 * focus loss, so every read of them strips commas first.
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class CompoundInterest extends Fragment {
	/**
	 * 复利计算
	 * */
	private EditText edtTotal,edtPrincipal,edtRate,edtNum;
	private Button btnBeginCalc,btnViewItem;
	private String text = "";
	/**
	 * The last parsed or computed values, shared by the calculate handler and getList, which reads
	 * them to build the schedule.
	 */
	Double total,principal,rate;
	/**
	 * Period count; when it is solved for, it is the rounded result, so it can differ slightly
	 * from the exact solution.
	 */
	long num;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	
    private final String fName = "result_list.csv";
	/**
	 * Used for the rate: two decimals, no grouping.
	 */
	private DecimalFormat dcm = new DecimalFormat("##0.00");
	/**
	 * Used for amounts: grouped with commas and two decimals; a value below 1 prints without a
	 * leading zero, e.g. 0.5 gives ".50".
	 */
	private DecimalFormat mdf = new DecimalFormat(",###.00");
	/**
	 * Schedule rows keyed NUM, PRINCIPAL, INTEREST and TOTAL, holding formatted strings; rebuilt
	 * by getList, then written out by saveResultListFile and handed to CompoundList.
	 */
	private ArrayList<HashMap<String, String>> listdata = new ArrayList<HashMap<String,String>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		/*平板 和 手机下的横屏 处理*/
		View detailsFrame = getActivity().findViewById(R.id.details);
		String acn = getActivity().getComponentName().getClassName();
		// Setup runs only in these two hosts; in any other host the fields keep no listeners.
		if (detailsFrame != null || acn.equals("com.H_C.Tools.LCCalculator.CalculatorContainer")) {
			processExtraData();
			findViews();
			setListeners();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.compoundinterest, container, false);
	}
	
	@SuppressLint("CommitPrefEdits")
	private void processExtraData() {
		sp = getActivity().getSharedPreferences("MAIL", Activity.MODE_PRIVATE);
		editor = sp.edit();
	}
	
	private void findViews(){
		edtTotal = (EditText) getActivity().findViewById(R.id.edt_compoundinterest_total);
        edtPrincipal = (EditText) getActivity().findViewById(R.id.edt_compoundinterest_principal);
        edtNum = (EditText) getActivity().findViewById(R.id.edt_compoundinterest_num);
        edtRate = (EditText) getActivity().findViewById(R.id.edt_compoundinterest_rate);
        btnBeginCalc = (Button) getActivity().findViewById(R.id.btn_compoundinterest_begincalc);
        
        btnViewItem = (Button) getActivity().findViewById(R.id.btn_compoundinterest_viewitem);
        // Stays disabled until a calculation has built listdata.
        btnViewItem.setEnabled(false);
	}
	
    private void setListeners(){
    	// Only the money fields are reformatted; rate and period count are parsed as typed,
    	// without comma stripping.
    	edtTotal.setOnFocusChangeListener(edtFocusChange);
    	edtPrincipal.setOnFocusChangeListener(edtFocusChange);
    	
    	btnBeginCalc.setOnClickListener(click_BeginCalc);
    	btnViewItem.setOnClickListener(click_ViewItem);
	}
    
    private View.OnFocusChangeListener edtFocusChange = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			String s;
			double d;
			if(!hasFocus){
        		s = ((EditText)v).getText().toString();
        		// Reformats only text that GlobalVar.isFloatOrInt accepts, e.g. 12345.6 becomes
        		// 12,345.60.
        		if (GlobalVar.isFloatOrInt(s)){
        			d = Double.parseDouble(s);
        			((EditText)v).setText(mdf.format(d));
        		}
        	}
		}
	};
    
	private View.OnClickListener click_BeginCalc = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int iNum = 0;
			// n holds the last blank field seen; the switch is reached only when exactly three are
			// filled, so n then names the single blank one.
			int n = 0;
			//0：全部有值；1：本金为空；2：利率为空；3：期数为空；4：本金和为空
			if (!edtPrincipal.getText().toString().equals("")){
				iNum++;
			}else{
				n = 1;
			}
			if (!edtRate.getText().toString().equals("")){
				iNum++;
			}else{
				n = 2;
			}
			if (!edtNum.getText().toString().equals("")){
				iNum++;
			}else{
				n = 3;
			}			
			if (!edtTotal.getText().toString().equals("")){
				iNum++;
			}else{
				n = 4;
			}
			if (iNum == 4){
				GlobalVar.InfoDialog(getActivity(), "四个参数不能全部输入，请将要计算的量留空。");
			}else if(iNum < 3){
				GlobalVar.InfoDialog(getActivity(), "必须输入三个参数，请补齐。");
			}else{
				switch (n){
				case 1://求本金
					rate = Double.parseDouble(edtRate.getText().toString());
					num = Integer.parseInt(edtNum.getText().toString());
					total = Double.parseDouble(MyMath.deleteComma(edtTotal.getText().toString()));
					
					// principal = total / (1+r)^num, e.g. total 1,102.50 at 5% over 2 periods
					// gives 1102.5 / 1.1025 = 1,000.00.
					principal = MyMath.div(total.doubleValue(), Math.pow(1+rate.doubleValue()/100,num));
					
					edtPrincipal.setText(mdf.format(principal));
					break;
				case 2://求利率
					principal = Double.parseDouble(MyMath.deleteComma(edtPrincipal.getText().toString()));
					num = Integer.parseInt(edtNum.getText().toString());
					total = Double.parseDouble(MyMath.deleteComma(edtTotal.getText().toString()));
					
					// rate = (exp(ln(total/principal)/num) − 1) × 100, i.e. the num-th root of the
					// growth ratio, e.g. 1102.5/1000 = 1.1025 gives 1.05, shown as 5.00.
					rate = MyMath.mul(Math.exp(MyMath.div(Math.log(MyMath.div(total.doubleValue(), principal.doubleValue())),num))-1,100);
					
					edtRate.setText(dcm.format(rate));
					break;
				case 3://求期数
					principal = Double.parseDouble(MyMath.deleteComma(edtPrincipal.getText().toString()));
					rate = Double.parseDouble(edtRate.getText().toString());
					total = Double.parseDouble(MyMath.deleteComma(edtTotal.getText().toString()));
					// At a zero rate the principal never grows, so no count of periods can be solved.
					if (rate.doubleValue() == 0){
						GlobalVar.InfoDialog(getActivity(), "复利率为0时无法计算期数，请重新输入。");
						return;
					}
					
					// num = ln(total/principal) / ln(1+r), e.g. 1000 to 1102.5 at 5% gives ln
					// 1.1025 / ln 1.05 = 2.
					double tmp = MyMath.div(Math.log(MyMath.div(total.doubleValue(), principal.doubleValue())),Math.log(1+rate.doubleValue()/100));
					// Rounds to the nearest whole period, so a total that is not reached exactly
					// still yields an integer count.
					num = Math.round(tmp);
					
					edtNum.setText(String.valueOf(num));
					break;
				case 4://求本利和
					principal = Double.parseDouble(MyMath.deleteComma(edtPrincipal.getText().toString()));
					rate = Double.parseDouble(edtRate.getText().toString());
					num = Integer.parseInt(edtNum.getText().toString());
									
					// total = principal × (1+r)^num, e.g. 1,000 at 5% over 2 periods gives
					// 1,102.50.
					total = MyMath.mul(principal,Math.pow(1+rate/100,num));
					
					edtTotal.setText(mdf.format(total));
					break;
				}				
				
				// Every branch above has set principal, rate and num by this point, which getList
				// needs; the schedule must exist before the file is written and before the view
				// button is enabled.
				getList();
				btnViewItem.setEnabled(true);
                //隐藏软键盘
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                
                // Read from the fields after setText, so the solved value appears here in its
                // displayed, formatted form.
                text = "初始本金:" + edtPrincipal.getText().toString() + "元;复利率:" + edtRate.getText().toString() + "%;期数:" + edtNum.getText().toString() + "期;本利和:" + edtTotal.getText().toString() + "元" +"\n<来自安卓应用--" + SysConfig.appName + ">";

                saveResultListFile();
				//保存text到sharedpreference中，注意要标注数据类型与属性
        		editor.putBoolean("HAS_RESULT", true);
	    		editor.putString("TEXT", text);
	    		editor.putString("ATTACH", fName);
	    		// Commits synchronously, so the summary and attachment name are stored before the
	    		// handler returns.
	    		editor.commit();
				
                //发送用户操作信息，参数分别为Activity、模块编码、操作
                GlobalVar.SendOperationInfo(getActivity(), "010501001", "begincalc");
			}
		}
	};
	
	private View.OnClickListener click_ViewItem = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//转入明细列表
			Intent intent1 = new Intent();
			intent1.setClass(getActivity(), CompoundList.class);
			
			Bundle bd = new Bundle();
			// Passed as a Serializable under LISTDATA, the key CompoundList reads back.
			bd.putSerializable("LISTDATA", listdata);
			
			intent1.putExtras(bd);
			
			startActivity(intent1);
		}
	};
	
	/**
	 * Row 0 is the starting principal. Each period's interest is principal × rate/100 rounded to 2
	 * places, and the next period starts from that total. For example, 1,000 at 5% gives 50.00
	 * then 52.50, ending at 1,102.50. Because each period is rounded, the schedule can drift by
	 * cents from the closed-form result. A final "合计" row carries only the summed interest.
	 */
	private void getList(){
		listdata.clear();
        HashMap<String, String> h1 = new HashMap<String, String>();
        h1.put("NUM", "0");
        h1.put("PRINCIPAL", mdf.format(principal));
        h1.put("INTEREST", "0");
        h1.put("TOTAL", mdf.format(principal));
        
        listdata.add(h1);
        
        Double c_principal = principal;
        Double c_interest = 0.0;
        Double c_total = 0.0;
        Double t_interest = 0.0;
        
		// With num 0 the loop is skipped, leaving only the start row and the summary row.
		for (int i=1; i<=num; i++){			
			//c_principal本金、c_interest利息、c_total本息和、t_interest利息合计
			c_interest = MyMath.round(MyMath.mul(c_principal, rate/100), 2);
			t_interest = MyMath.add(t_interest, c_interest); 
			c_total = MyMath.add(c_principal, c_interest);
			
			HashMap<String, String> h = new HashMap<String, String>();
			h.put("NUM", String.valueOf(i));
			h.put("PRINCIPAL", mdf.format(c_principal));
			h.put("INTEREST", mdf.format(c_interest));
			h.put("TOTAL", mdf.format(c_total));
			
			listdata.add(h);
			
			// Compounding: this period's total becomes the next period's principal.
			c_principal = c_total;
		}
		
		HashMap<String, String> h2 = new HashMap<String, String>();
		h2.put("NUM", "合计");
        h2.put("PRINCIPAL", "");
        h2.put("INTEREST", mdf.format(t_interest));
        h2.put("TOTAL", "");
        
        listdata.add(h2);
	}
	
	/**
	 * Writes a header and then one line per listdata row into the output_filepath directory;
	 * exceptions are only printed.
	 */
	private void saveResultListFile() {
		String fPath = getResources().getString(R.string.output_filepath);
		HashMap<String, String> h = new HashMap<String, String>();
		FileService fs = new FileService(getActivity());
		try {
			fs.OpenFile(fPath, fName);
			
			fs.Writeln("期数,本金,利息,本息和");
			for (int i=0; i<listdata.size(); i++){
				h = listdata.get(i);
				// Commas are stripped from the formatted amounts so that they do not split CSV
				// columns.
				String tmp = h.get("NUM") + "," + MyMath.deleteComma(h.get("PRINCIPAL")) + "," + MyMath.deleteComma(h.get("INTEREST")) + ',' + MyMath.deleteComma(h.get("TOTAL"));
				fs.Writeln(tmp);
			}
			
			fs.CloseFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
