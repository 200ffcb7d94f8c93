/*
 * Runs a fragment that calculates the effect of prepaying a loan: it takes the original loan, its
 * first payment date and a prepayment date, then works out what has been paid, what this
 * prepayment covers, what principal and interest remain, and the interest saved. The Begin button
 * validates the inputs, shows a progress dialog and starts run() on a new thread. run() picks
 * getList1, getList2 or getList3 by repayment kind; each rebuilds the original schedule through
 * LoanUtils into listdata, builds the displayed schedule into n_listdata, and leaves the totals in
 * shared fields. Each getList method then messages the handler to enable the detail button, and
 * run() posts a block that shows the totals through showResult1 or showResult2, writes the CSV
 * file and stores the share text in SharedPreferences. The detail button passes n_listdata to a
 * seven-column list screen.
 */
package com.H_C.Tools.LCCalculator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

// 提前还款计算器界面
@SuppressLint({"HandlerLeak","SimpleDateFormat"}) 
public class ReturnLoan extends Fragment implements Runnable{
	// 所有控件定义
	private Spinner m_Spinner;    			// 还款方式
	// Feeds the repayment-kind spinner; its positions 0, 1 and 2 choose getList1, getList2 or
	// getList3 in run(), the input checks in checkInputValidity and which of mylayout1 and
	// mylayout2 is visible.
	private ArrayAdapter<CharSequence> m_adapterForSpinner;
	private EditText edtTotalLoan;    		// 原贷款总额
	private EditText edtRatio;				// 原贷款年利率
	private EditText edtTotalNum;			// 原贷款总月数
	private EditText edtMonthMoney;    		// 原贷款月均还款
	private EditText edtReturnMoney; 		// 部分提前还款总金额
	private TextView txtFirstDate;
	private TextView txtReturnDate; 		// 提前还款日期
	private TextView txtNextDate; 			// 提前还款后下次还款日期
	private TextView txtReturnMoney;    	// 提前还款总金额
	private Spinner sp_ReturnType;  		// 提前还款方式
	// Feeds the prepayment-kind spinner: position 0 pays off the whole loan and position 1 is a
	// partial prepayment, read both by the getList methods and by the posted block in run().
	private ArrayAdapter<CharSequence> ap_ReturnType;
	// Read only on the partial-prepayment path; rbType1 keeps the monthly amount and shortens the
	// term, and findViews checks it by default.
	private RadioButton rbType1;
	// Chooses the reduce-monthly-payment branch in getList1 and getList2; getList3 switches it
	// back and shortens the term either way.
	private RadioButton rbType2;
	private TextView txtTotalPay;			// 已还总额
	private TextView txtTotalLoan;			// 已还本金
	private TextView txtTotalInterest;		// 已还利息
	private TextView txtBCHBJ;				// 本次还本
	private TextView txtBCHLX;				// 本次还息
	private TextView txtSYBJ;				// 剩余本金
	private TextView txtSYLX;				// 剩余利息
	private TextView txtJYLX;				// 节约利息
	private LinearLayout tabLoanRatio;    		// 贷款利率表格
	private Button btnBeginCalc;     		// 开始计算按钮
	private Button btnViewItem;      		// 查看明细按钮
	private ScrollView svReturnLoan;
	// These two layouts are shown one at a time by selected_ReturnType, so only the fields for the
	// chosen prepayment kind are visible.
	private LinearLayout loAllReturn;
	private LinearLayout loPartReturn;
	// mylayout1 and mylayout2 alternate by repayment kind: positions 0 and 1 show mylayout1,
	// position 2 shows mylayout2.
	private LinearLayout mylayout1;
	private LinearLayout mylayout2;
	// A new dialog is created for each calculation in click_BeginCalc and dismissed as the last
	// step of the block that run() posts.
	private ProgressDialog dialog;
	// The original schedule as LoanUtils fills it, one map per period with keys such as M_NUM,
	// M_TOTAL, M_CAPITAL, M_INTEREST and R_CAPITAL; the reduce-payment branch passes it to
	// LoanUtils again.
	private ArrayList<HashMap<String,String>> listdata = new ArrayList<HashMap<String,String>>();
	// The schedule that is shown and exported: rows 0 to h_num copied from listdata, a "*T" row
	// for the prepayment, the later periods for a partial prepayment, then a "合计" total row.
	private ArrayList<HashMap<String,String>> n_listdata = new ArrayList<HashMap<String,String>>();
	// Built by showResult1 or showResult2, which must run before the posted block in run() stores
	// it under TEXT.
	private String text="";			// 计算结果，传递给分享程序
	// Set up in processExtraData on the preferences file "MAIL"; the same editor is reused and
	// committed after each calculation.
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;  
	
	// 用临时变量
	private int mYear, mMonth, mDay; // 日期年月日
	// Captured once in findViews; the month is Calendar's zero-based value, the same base
	// DatePickerDialog and DateUtils.getDateFromYearMonthDay are given.
	private int i_today_year, i_today_month, i_today_day;
	// The scheduled payment date just before the prepayment date, derived in each getList method
	// and used as the start of the interest period for this payment.
	private int last_year, last_month, last_day;
	// Day of month of the first payment; written by the first-date picker and by each getList
	// method, and read by click_ReturnDate to set the next payment date.
	private int first_day;
	// Parts of the prepayment date, split out so the getList methods can work out last_year,
	// last_month and last_day.
	private int return_year, return_month, return_day;
	
	// Totals from here to i_monthprincipal are written on the worker thread by a getList method
	// and read by showResult1 or showResult2 in the block that run() posts afterwards.
	private double i_interest; // 原总利息
	private double c_interest; // 本次还利息
	private double h_interest; // 已还利息
	private double r_interest; // 剩余利息
	private double h_total; // 已还总额
	// Starts as LoanUtils.month_pay from the original schedule; the reduce-payment branch of
	// getList1 replaces it with the payment for the remaining periods.
	private double i_monthtotal; // 等额本息-原贷款月均还款额
	private double c_total; // 本次还总额
	private double h_principal; // 已还本金
	private double c_principal; // 本次还本金
	private double r_principal; // 剩余本金
	// Original total interest minus all interest paid or still due under the new plan; with a full
	// payoff it is i_interest minus h_interest.
	private double minus_interest; // 节约利息
	// Principal repaid each month: LoanUtils.month_pay in getList2, the entered monthly amount in
	// getList3.
	private double i_monthprincipal; // 等额本金-原贷款月均还款本金
	
	// Set in findViews together with the i_today fields and formatted into s_today, the default
	// prepayment date.
	private Date d_today;
	private Date return_date; // 提前还款日期
	// Read from txtNextDate only for a partial prepayment; the first later period earns interest
	// by days from return_date to this date, and later rows are dated by offsets from it.
	private Date next_date; // 提前还款后下次还款日期
	private Date first_date; // 本次贷款首次还款日期
	// Start of the day count for c_interest, the interest charged with the prepayment itself.
	private Date last_date; // 本次贷款提前还款前一次还款日期
	
	private String s_today;
	// File name written by saveResultListFile and stored under ATTACH so the share step can find
	// it.
	private final String fName = "result_list.csv";
	// Two decimals with no grouping, used for rates, e.g. 4.9 gives "4.90".
	private DecimalFormat dcm = new DecimalFormat("##0.00");
	// Grouped money format, e.g. 350000 gives "350,000.00"; any amount parsed back from text goes
	// through MyMath.deleteComma first.
	private DecimalFormat mdf = new DecimalFormat(",###.00");
	// Every date field is written and read as yyyy-MM-dd, so DateUtils.stringToDate receives text
	// in this form.
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	
	// 定义处理事件
	private Handler handler = new Handler() {    
		@Override    
		public void handleMessage(Message msg) {    
			super.handleMessage(msg);    
			// Any other message code is ignored.
			switch(msg.what){    
			case 1:
				btnViewItem.setEnabled(true);
				break;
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
		View detailsFrame = getActivity().findViewById(R.id.details);
		String acn=getActivity().getComponentName().getClassName();
		// Setup happens only with a details pane or inside CalculatorContainer; otherwise no view
		// fields are filled and no listener is attached.
		if(detailsFrame!=null || acn.equals("com.H_C.Tools.LCCalculator.CalculatorContainer")){
			processExtraData();
			findViews();
			setListeners();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.returnloan, container, false);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@SuppressLint("CommitPrefEdits")
	private void processExtraData(){
		sp=getActivity().getSharedPreferences("MAIL", Activity.MODE_PRIVATE);  
        editor=sp.edit(); // 获取编辑器
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		DecimalFormat dcm = new DecimalFormat("##0.00");
		switch(resultCode){
			case Activity.RESULT_OK: // 贷款利率表返回 			
				double i_interest = Double.parseDouble(data.getExtras().getString("INTEREST"));
				edtRatio.setText(dcm.format(i_interest));
				break;
		}
	}
	
	// Runs on the thread started by click_BeginCalc, not on the UI thread; both lists are cleared
	// first so a second calculation does not append to the first one's rows.
	public void run(){
		// 根据还款方式计算还款明细列表，并在handler中刷新
		listdata.clear();
		n_listdata.clear();
		// Any position other than 0 to 2 builds no list, and the posted block still runs with the
		// previous totals.
		int n=m_Spinner.getSelectedItemPosition();
		switch(n){
		case 0: // 等额本息
			getList1();
			break;
		case 1: // 等额本金
			getList2();
			break;
		case 2: // 每月还款
			getList3();
			break;
		}
		// The posted block shows the result by prepayment kind: showResult1 for paying off the
		// whole loan, showResult2 for a partial prepayment.
		handler.post(new Runnable(){
			@Override
			public void run(){
				// The prepayment kind is read again here at display time; getList read it on the
				// worker thread.
				int m=sp_ReturnType.getSelectedItemPosition();
				switch(m){
					case 0:
						showResult1();
						break;
					case 1:
						showResult2();
						break;
				}
				// 在输出结果前，隐藏键盘
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
	            // getCurrentFocus supplies the window token for hiding the keyboard; the scroll
	            // brings the result fields at the bottom into view.
	            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	            svReturnLoan.fullScroll(ScrollView.FOCUS_DOWN);
	    		// 用SharedPreferences保存计算结果，供分享时使用
	    		editor.putBoolean("HAS_RESULT", true);
	    		// text has just been rebuilt by showResult1 or showResult2 above, so this stores
	    		// the current result.
	    		editor.putString("TEXT", text);
	    		editor.putString("ATTACH", fName);
	    		// commit writes at once, so the share code can read HAS_RESULT, TEXT and ATTACH as
	    		// soon as this block ends.
	    		editor.commit();    // 修改完SharedPreferences别忘了commit()一下
				// The dialog is closed only after results, file and preferences are done, so the
				// user cannot start another run against half-written fields.
				dialog.dismiss();
			}
		});
	}
	
	// Fills every view field and sets the defaults: prepayment date today, shorten-term checked,
	// partial-prepayment fields hidden and detail button disabled until a calculation ends.
	private void findViews(){
		svReturnLoan=(ScrollView)getActivity().findViewById(R.id.returnloan_scrollview);
		m_Spinner=(Spinner)getActivity().findViewById(R.id.returnloan_spinner);
		// 将可选内容与ArrayAdapter连接起来
		m_adapterForSpinner=ArrayAdapter.createFromResource(getActivity(), R.array.returnloan_hkfs, 
				android.R.layout.simple_spinner_dropdown_item);
		// 将adapter添加到spinner中
		m_Spinner.setAdapter(m_adapterForSpinner);
		// 提前还款方式
		sp_ReturnType=(Spinner)getActivity().findViewById(R.id.returnloan_spinner_returntype);
		ap_ReturnType=ArrayAdapter.createFromResource(getActivity(), R.array.returnloan_tqhdfs,
				android.R.layout.simple_spinner_dropdown_item);
		sp_ReturnType.setAdapter(ap_ReturnType);
		// 主要贷款信息输入框
		edtTotalLoan=(EditText)getActivity().findViewById(R.id.edt_returnloan_totalmoney);		
		edtRatio=(EditText)getActivity().findViewById(R.id.edt_returnloan_ratio);
		edtTotalNum=(EditText)getActivity().findViewById(R.id.edt_returnloan_totalnum);
		edtMonthMoney=(EditText)getActivity().findViewById(R.id.edt_returnloan_month);
		edtReturnMoney=(EditText)getActivity().findViewById(R.id.edt_returnloan_returnmoney);
		txtFirstDate=(TextView)getActivity().findViewById(R.id.txt_returnloan_firstdate);
		// 提前还款信息输入框
		txtReturnDate=(TextView)getActivity().findViewById(R.id.txt_returnloan_returndate);
		txtNextDate=(TextView)getActivity().findViewById(R.id.txt_returnloan_nextdate);
		// 获取今天日期
		d_today=new Date();
		Calendar cld=Calendar.getInstance();
		i_today_year=cld.get(cld.YEAR);
		i_today_month=cld.get(cld.MONTH); // 月份值符合程序要求
		i_today_day=cld.get(cld.DAY_OF_MONTH);
		s_today=df.format(d_today);
		txtReturnDate.setText(s_today);
		txtReturnMoney=(TextView)getActivity().findViewById(R.id.txt_returnloan_returnmoney);
		rbType1=(RadioButton)getActivity().findViewById(R.id.rb_returnloan_1);
		// Shorten-term is the default, so a partial prepayment keeps the original monthly amount
		// unless the user picks rbType2.
		rbType1.setChecked(true); // 默认选项为缩短还款期限
		rbType2=(RadioButton)getActivity().findViewById(R.id.rb_returnloan_2);
		// 结果输出文本框
		txtTotalPay=(TextView)getActivity().findViewById(R.id.txt_returnloan_havetotalpay);
		txtTotalLoan=(TextView)getActivity().findViewById(R.id.txt_returnloan_havetotalloan);
		txtTotalInterest=(TextView)getActivity().findViewById(R.id.txt_returnloan_havetotalinterest);
		txtBCHBJ=(TextView)getActivity().findViewById(R.id.txt_returnloan_bchbj);
		txtBCHLX=(TextView)getActivity().findViewById(R.id.txt_returnloan_bchlx);
		txtSYBJ=(TextView)getActivity().findViewById(R.id.txt_returnloan_sybj);
		txtSYLX=(TextView)getActivity().findViewById(R.id.txt_returnloan_sylx);
		txtJYLX=(TextView)getActivity().findViewById(R.id.txt_returnloan_jylx);
		// 其它控件
		tabLoanRatio=(LinearLayout)getActivity().findViewById(R.id.tab_returnloan_ratio);
		loAllReturn=(LinearLayout)getActivity().findViewById(R.id.returnloan_lo_allreturn);
		loPartReturn=(LinearLayout)getActivity().findViewById(R.id.returnloan_lo_partreturn);
		// INVISIBLE keeps the layout's space, so the screen does not shift when the prepayment
		// kind changes.
		loPartReturn.setVisibility(View.INVISIBLE);
		btnBeginCalc=(Button)getActivity().findViewById(R.id.btn_returnloan_begincalc);
		btnViewItem=(Button)getActivity().findViewById(R.id.btn_returnloan_viewitem);
		// Enabled by the handler once a getList method has filled n_listdata.
		btnViewItem.setEnabled(false);
		// 布局外套
		mylayout1=(LinearLayout)getActivity().findViewById(R.id.lo_returnloan1);
		mylayout2=(LinearLayout)getActivity().findViewById(R.id.lo_returnloan2);
	}
	
	// Only edtTotalLoan, edtMonthMoney and edtReturnMoney get the reformatting listener, so these
	// are the fields that can hold grouping commas and are passed through MyMath.deleteComma
	// before parsing; edtRatio and edtTotalNum are parsed directly.
	private void setListeners(){
		edtTotalLoan.setOnFocusChangeListener(edtFocusChange);
		edtMonthMoney.setOnFocusChangeListener(edtFocusChange);
		edtReturnMoney.setOnFocusChangeListener(edtFocusChange);
		m_Spinner.setOnItemSelectedListener(selected_LoanKind);
		sp_ReturnType.setOnItemSelectedListener(selected_ReturnType);
		tabLoanRatio.setOnClickListener(click_SelRatio);
		btnBeginCalc.setOnClickListener(click_BeginCalc);
		btnViewItem.setOnClickListener(click_ViewItem);
		txtFirstDate.setOnClickListener(click_FirstDate);
		txtReturnDate.setOnClickListener(click_ReturnDate);
		txtNextDate.setOnClickListener(click_NextDate);
	}
	
    // 当贷款总额,还款金额改变
  	private OnFocusChangeListener edtFocusChange=new OnFocusChangeListener(){
  		// Reformats on losing focus, e.g. "350000" becomes "350,000.00"; text that
  		// GlobalVar.isFloatOrInt rejects is left as typed.
  		public void onFocusChange(View view, boolean hasfocus){
  			if(!hasfocus){
  				String s=((EditText)view).getText().toString();
  				if(GlobalVar.isFloatOrInt(s)){
  					double d=Double.parseDouble(s);
  					((EditText)view).setText(mdf.format(d));
  				}
  			}
  		}
  	};
  	
  	private OnItemSelectedListener selected_LoanKind=new OnItemSelectedListener(){
  		// Positions 0 and 1 show the same layout; position 2 shows the other one, matching
  		// checkInputValidity, where kind 2 asks for the monthly amount instead of the number of
  		// periods.
  		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
			switch(position){
			case 0: // 等额本息
				mylayout1.setVisibility(View.VISIBLE);
				mylayout2.setVisibility(View.INVISIBLE);
				break;
			case 1: // 等额本金
				mylayout1.setVisibility(View.VISIBLE);
				mylayout2.setVisibility(View.INVISIBLE);
				break;
			case 2: // 每月付固定金额还款
				mylayout1.setVisibility(View.INVISIBLE);
				mylayout2.setVisibility(View.VISIBLE);
				break;
			}
  		}
  		
  		public void onNothingSelected(AdapterView<?> adapterView) {
		}
  	};
  	
  	private OnItemSelectedListener selected_ReturnType=new OnItemSelectedListener(){
  		// Position 0 shows the full-payoff layout, position 1 the partial one.
  		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
			switch(position){
			case 0: // 全额还款
				loAllReturn.setVisibility(View.VISIBLE);
				loPartReturn.setVisibility(View.INVISIBLE);
				break;
			case 1: // 部分还款
				loAllReturn.setVisibility(View.INVISIBLE);
				loPartReturn.setVisibility(View.VISIBLE);
				break;
			}
  		}
  		
  		public void onNothingSelected(AdapterView<?> adapterView) {
		}
  	};
	
	private OnClickListener click_SelRatio=new OnClickListener(){
  		// Opens SelectRatio with request code 0 and INTEREST "0"; the chosen rate comes back
  		// through onActivityResult into edtRatio.
  		public void onClick(View v){
  	        // 调用贷款利率表
  			Intent intent1=new Intent();
  	        intent1.setClass(getActivity(), SelectRatio.class);
  	        Bundle bd=new Bundle();
  	        bd.putString("INTEREST","0");
  	        intent1.putExtras(bd);
  	        startActivityForResult(intent1,0);// 得到新Activity 关闭后返回的数据
  		}
	};
	
	private OnClickListener click_FirstDate=new OnClickListener(){
		// The picker opens on the current first date, or on today when empty.
		public void onClick(View view){
			// 获取今日日期
			if(!txtFirstDate.getText().equals("")){
				GregorianCalendar cld=new GregorianCalendar();
				cld.setTime(DateUtils.stringToDate(txtFirstDate.getText().toString()));
				mYear=cld.get(cld.YEAR);
				mMonth=cld.get(cld.MONTH);
				mDay=cld.get(cld.DAY_OF_MONTH);
			}else{
				mYear=i_today_year;
				mMonth=i_today_month;
				mDay=i_today_day;
			}
			new DatePickerDialog(getActivity(), 
					new OnDateSetListener(){
						public void onDateSet(DatePicker view,int year,int monthOfYear,int dayOfMonth){
							// Sets the first date and first_day, then proposes a next payment date
							// on that day in the prepayment month, or in the following month when
							// the day is earlier than the prepayment day. With a prepayment date
							// of 2023-07-20, a first-payment day of 15 gives 2023-08-15 and a day
							// of 25 gives 2023-07-25.
							String tmp=df.format(DateUtils.getDateFromYearMonthDay(year,monthOfYear,dayOfMonth));
							txtFirstDate.setText(tmp);
							first_day=dayOfMonth;
							// 选择首次还款日后，设定提前还款日、下次还款日
							int yy=i_today_year;
							int mm=i_today_month;
							int dd=i_today_day;
							if(!txtReturnDate.getText().equals("")){
								GregorianCalendar cld=new GregorianCalendar();
								cld.setTime(DateUtils.stringToDate(txtReturnDate.getText().toString()));
								yy=cld.get(cld.YEAR);
								mm=cld.get(cld.MONTH);
								dd=cld.get(cld.DAY_OF_MONTH);
								// An equal day stays in the same month, e.g. day 20 against
								// 2023-07-20 gives 2023-07-20.
								if(dayOfMonth<dd){
									mm=mm+1;
								}
								txtNextDate.setText(df.format(DateUtils.getDateFromYearMonthDay(yy,mm,dayOfMonth)));
							}else{
								if(dayOfMonth<dd){
									mm=mm+1;
								}
								txtNextDate.setText(df.format(DateUtils.getDateFromYearMonthDay(yy,mm,dayOfMonth)));
							}
						}
					}, 
					mYear,mMonth,mDay).show();
		}
	};
	
	private OnClickListener click_ReturnDate=new OnClickListener(){
		// The picker opens on the current prepayment date, or on today when empty.
		public void onClick(View view){
			// 获取今日日期
			if(!txtReturnDate.getText().equals("")){
				GregorianCalendar cld=new GregorianCalendar();
				cld.setTime(DateUtils.stringToDate(txtReturnDate.getText().toString()));
				mYear=cld.get(cld.YEAR);
				mMonth=cld.get(cld.MONTH);
				mDay=cld.get(cld.DAY_OF_MONTH);
			}else{
				mYear=i_today_year;
				mMonth=i_today_month;
				mDay=i_today_day;
			}
			new DatePickerDialog(getActivity(), 
					new OnDateSetListener(){
						public void onDateSet(DatePicker view,int year,int monthOfYear,int dayOfMonth){
							// When a first date is set, the next payment date is the first-payment
							// day in the picked month, or in the next month when the picked day is
							// later. With first_day 15, picking 2023-07-20 gives 2023-08-15, while
							// 2023-07-10 or 2023-07-15 gives 2023-07-15.
							String tmp=df.format(DateUtils.getDateFromYearMonthDay(year,monthOfYear,dayOfMonth));
							txtReturnDate.setText(tmp);
							// 选择提前还款日后，计算下次还款日
							int mm=monthOfYear;
							if(!txtFirstDate.getText().equals("")){
								// first_day here is whatever the first-date picker or the last
								// getList call stored.
								if(dayOfMonth>first_day){
									mm=monthOfYear+1;
								}
								txtNextDate.setText(df.format(DateUtils.getDateFromYearMonthDay(year,mm,first_day)));
							}
						}
					}, 
					mYear,mMonth,mDay).show();
		}
	};
	
	private OnClickListener click_NextDate=new OnClickListener(){
		// Unlike the other two pickers, choosing this date changes no other field.
		public void onClick(View view){
			if(!txtNextDate.getText().equals("")){
				GregorianCalendar cld=new GregorianCalendar();
				cld.setTime(DateUtils.stringToDate(txtNextDate.getText().toString()));
				mYear=cld.get(cld.YEAR);
				mMonth=cld.get(cld.MONTH);
				mDay=cld.get(cld.DAY_OF_MONTH);
			}else{
				mYear=i_today_year;
				mMonth=i_today_month;
				mDay=i_today_day;
			}
			new DatePickerDialog(getActivity(), 
					new OnDateSetListener(){
						public void onDateSet(DatePicker view,int year,int monthOfYear,int dayOfMonth){
							String tmp=df.format(DateUtils.getDateFromYearMonthDay(year,monthOfYear,dayOfMonth));
							txtNextDate.setText(tmp);
						}
					}, 
					mYear,mMonth,mDay).show();
		}
	};
	
  	// 开始计算
  	private OnClickListener click_BeginCalc=new OnClickListener(){
  		public void onClick(View v){
  			// Nothing starts unless checkInputValidity passes; the dialog is shown before the
  			// thread starts so it covers the whole calculation.
  			if(checkInputValidity()){
  				dialog=new ProgressDialog(getActivity());
  				dialog.setMessage("正在计算...");
				dialog.show();
				// The fragment itself is the Runnable, so the thread runs run() above, which
				// shares the fragment's fields with the UI thread.
				Thread thread=new Thread(ReturnLoan.this);
				thread.start();	
  			}
  		}
  	};
  	
  	// 查看明细
  	private OnClickListener click_ViewItem=new OnClickListener(){
  		public void onClick(View v){
  			// 跳转到显示列表activity
  	        Intent intent1=new Intent();
  	        intent1.setClass(getActivity(), LoanList_7Cols.class);
  	        Bundle bd=new Bundle();
  	        bd.putSerializable("LISTDATA", n_listdata);
  	        intent1.putExtras(bd);
  	        startActivity(intent1);
  		}
  	};
	
	private Boolean checkInputValidity(){
		// For each repayment kind the first empty required field shows a message and takes the
		// focus, or for date fields opens the picker through performClick, and the method returns
		// false; the prepayment amount and next date are required only when the prepayment kind is
		// partial.
		int n=m_Spinner.getSelectedItemPosition();
		switch(n){
		case 0: // 等额本息
			if(edtTotalLoan.getText().toString().equals("")){
				GlobalVar.InfoDialog(getActivity(), "请输入原贷款总额。");
				edtTotalLoan.requestFocus();
				return false;
			}
			if(edtRatio.getText().toString().equals("")){
				GlobalVar.InfoDialog(getActivity(), "请输入原贷款年利率。");
				edtRatio.requestFocus();
				return false;
			}
			if(edtTotalNum.getText().toString().equals("")){
				GlobalVar.InfoDialog(getActivity(), "请输入原贷款期数。");
				edtTotalNum.requestFocus();
				return false;
			}
			if(txtFirstDate.getText().toString().equals("")){
				GlobalVar.InfoDialog(getActivity(), "请设置原贷款首次还款日期。");
				txtFirstDate.performClick();
				return false;
			}
			// Position 1 is partial prepayment, which alone needs an amount and a next payment
			// date.
			if(sp_ReturnType.getSelectedItemPosition()==1){
				if(edtReturnMoney.getText().toString().equals("")){
					GlobalVar.InfoDialog(getActivity(), "请输入提前还款金额。");
					edtReturnMoney.requestFocus();
					return false;
				}
				if(txtNextDate.getText().toString().equals("")){
					GlobalVar.InfoDialog(getActivity(), "请设置部分还款后下次还款日期。");
					txtNextDate.performClick();
					return false;
				}
			}
			break;
		case 1: // 等额本金
			if(edtTotalLoan.getText().toString().equals("")){
				GlobalVar.InfoDialog(getActivity(), "请输入原贷款总额。");
				edtTotalLoan.requestFocus();
				return false;
			}
			if(edtRatio.getText().toString().equals("")){
				GlobalVar.InfoDialog(getActivity(), "请输入原贷款年利率。");
				edtRatio.requestFocus();
				return false;
			}
			if(edtTotalNum.getText().toString().equals("")){
				GlobalVar.InfoDialog(getActivity(), "请输入原贷款期数。");
				edtTotalNum.requestFocus();
				return false;
			}
			if(txtFirstDate.getText().toString().equals("")){
				GlobalVar.InfoDialog(getActivity(), "请设置原贷款首次还款日期。");
				txtFirstDate.performClick();
				return false;
			}
			if(sp_ReturnType.getSelectedItemPosition()==1){
				if(edtReturnMoney.getText().toString().equals("")){
					GlobalVar.InfoDialog(getActivity(), "请输入提前还款金额。");
					edtReturnMoney.requestFocus();
					return false;
				}
				if(txtNextDate.getText().toString().equals("")){
					GlobalVar.InfoDialog(getActivity(), "请设置部分还款后下次还款日期。");
					txtNextDate.performClick();
					return false;
				}
			}
			break;
		// Kind 2 needs the monthly amount instead of the number of periods, because getList3
		// derives the schedule from the amount.
		case 2: // 每月付固定金额还款 -- 只能缩短期限
			if(edtTotalLoan.getText().toString().equals("")){
				GlobalVar.InfoDialog(getActivity(), "请输入原贷款总额。");
				edtTotalLoan.requestFocus();
				return false;
			}
			if(edtRatio.getText().toString().equals("")){
				GlobalVar.InfoDialog(getActivity(), "请输入原贷款年利率。");
				edtRatio.requestFocus();
				return false;
			}
			if(edtMonthMoney.getText().toString().equals("")){
				GlobalVar.InfoDialog(getActivity(), "请输入原贷款月均还款。");
				edtMonthMoney.requestFocus();
				return false;
			}
			if(txtFirstDate.getText().toString().equals("")){
				GlobalVar.InfoDialog(getActivity(), "请设置原贷款首次还款日期。");
				txtFirstDate.performClick();
				return false;
			}
			if(sp_ReturnType.getSelectedItemPosition()==1){
				if(edtReturnMoney.getText().toString().equals("")){
					GlobalVar.InfoDialog(getActivity(), "请输入提前还款金额。");
					edtReturnMoney.requestFocus();
					return false;
				}
				if(txtNextDate.getText().toString().equals("")){
					GlobalVar.InfoDialog(getActivity(), "请设置部分还款后下次还款日期。");
					txtNextDate.performClick();
					return false;
				}
			}
			break;
		}
		return true;
	}
	
	private Boolean getList1(){
		// 等额本息还款计算
		int t_num = Integer.parseInt(edtTotalNum.getText().toString()); // 原贷款总的期数
		double r = Double.parseDouble(edtRatio.getText().toString());
		// 1.计算原还款明细
		double totalloan = Double.parseDouble(MyMath.deleteComma(edtTotalLoan
				.getText().toString()));
		// Fills listdata with the full original schedule; total_interest and month_pay are read
		// from LoanUtils straight after, so they must belong to this call.
		LoanUtils.getLoanResult1(totalloan, t_num, r, listdata, true, false);
		// 提取原利息和月均还款总额（等额本息）备用
		i_interest = LoanUtils.total_interest;
		i_monthtotal = LoanUtils.month_pay;
		// 2.确定已还款期数，在listdata中的最大值即为已还款期数h_num
		GregorianCalendar cld=new GregorianCalendar();
		// first_day is reset here from the text field, so it matches the date actually used even
		// if the picker was not opened this session.
		first_date=DateUtils.stringToDate(txtFirstDate.getText().toString());
		cld.setTime(first_date);
		first_day=cld.get(cld.DAY_OF_MONTH);
		return_date=DateUtils.stringToDate(txtReturnDate.getText().toString());
		cld.setTime(return_date);
		return_year=cld.get(cld.YEAR);
		return_month=cld.get(cld.MONTH); // 月份值符合程序要求
		return_day=cld.get(cld.DAY_OF_MONTH);
		// 计算上次还款时间，根据首次还款日和提前还款日
		// 如果提前还款日的月份大于一月，则
		// 	如果提前还款日大于首次还款日，则上次还款日年、月不变，日等于首次还款日
		//  如果提前还款日小于首次还款日，则上次还款日月、日不变，月变小一月
		// 如果提前还款日的月份等于一月，则
		//  如果提前还款日大于首次还款日，则年、月不变，日等于首次还款日
		//  如果提前还款日小于首次还款日，则年变小一年，日等于首次还款日，月变为12月
		last_day=first_day;
		// The last payment date is the first-payment day in the prepayment month when the
		// prepayment day is later, otherwise one month earlier, stepping back a year from January.
		// With first date 2020-03-15: prepaying 2023-07-20 gives 2023-07-15, 2023-07-15 or
		// 2023-07-10 gives 2023-06-15, and 2023-01-10 gives 2022-12-15.
		if(return_month>0){
			last_year=return_year;
			if(return_day>first_day){
				last_month=return_month;
			}else{
				last_month=return_month-1; // 月份值符合程序要求
			}
		}else{
			// 等于一月，年份处理
			if(return_day>first_day){
				last_year=return_year;
				last_month=return_month;
			}else{
				last_year=return_year-1;
				last_month=11; // 月份值符合程序要求
			}
		}
		last_date=DateUtils.getDateFromYearMonthDay(last_year, last_month, last_day);
		// 计算提前还款时所在月份的次数
		int h_num; // 已还次数-根据提前还款日来设置
		// A prepayment on the payment day itself uses getMonthNum's count as is; any other day
		// adds one.
		if(first_day==return_day){
			h_num=DateUtils.getMonthNum(first_date, return_date);
		}else{
			h_num=DateUtils.getMonthNum(first_date, return_date)+1;
		}
		// 确定已还款期数，最大值即为已还款期数h_num
		n_listdata.clear();
		r_principal=0.0;
		h_total=0.0;
		h_principal=0.0;
		h_interest=0.0;
		// Copies rows 0 to h_num, so h_num + 1 rows, summing paid total, principal and interest;
		// each amount is parsed back from its grouped text through MyMath.deleteComma.
		for(int i=0;i<=h_num;i++){
			HashMap<String, String> h = new HashMap<String, String>();
			h.put("M_NUM", listdata.get(i).get("M_NUM"));
			String tmpStr=listdata.get(i).get("M_TOTAL");
			h_total=MyMath.add(h_total, Double.parseDouble(MyMath.deleteComma(tmpStr)));
			h.put("M_TOTAL", tmpStr);
			tmpStr=listdata.get(i).get("M_CAPITAL");
			h_principal=MyMath.add(h_principal, Double.parseDouble(MyMath.deleteComma(tmpStr)));
			h.put("M_CAPITAL", tmpStr);
			tmpStr=listdata.get(i).get("M_INTEREST");
			h_interest=MyMath.add(h_interest, Double.parseDouble(MyMath.deleteComma(tmpStr)));
			h.put("M_INTEREST", tmpStr);
			tmpStr=listdata.get(i).get("R_CAPITAL");
			// The remaining principal after the last counted row is the base for this prepayment.
			if(i==h_num){
				r_principal=Double.parseDouble(MyMath.deleteComma(tmpStr));
			}
			h.put("R_CAPITAL", tmpStr);
			// Row 0 gets "/" for date and rate; row i is dated by DateUtils.changeDate on
			// first_date with offset i - 1, so row 1 takes offset 0.
			if(i==0){
				h.put("M_DATE", "/");
				h.put("Y_RATE", "/");
			}else{
				h.put("Y_RATE", dcm.format(r));
				h.put("M_DATE", df.format(DateUtils.changeDate(first_date, 0, i-1)));
			}
			n_listdata.add(h);
		}
		// 计算本次应还款利息：在缺省期限缩短情况下是提前还款日所在月缺省的利息。在缺省月还款情况下是上次还款日至提前还款日间的利息。
		c_interest = LoanUtils.getInterestByDays(r_principal, last_date,
				return_date, r);
		// 计算提前还款总额和利息节约量
		if (sp_ReturnType.getSelectedItemPosition() == 0) { // 全额提前还款
			// 计算本次还款总额
			c_principal = r_principal;
			c_total = MyMath.add(c_principal, c_interest);
			// 剩余本金为0
			r_principal = 0.0;
			r_interest = 0.0;
			// 节约利息为全部剩余利息
			minus_interest = MyMath.sub(i_interest, h_interest);
			HashMap<String, String> h = new HashMap<String, String>();
			// "*T" marks the prepayment row in n_listdata, dated with the prepayment date.
			h.put("M_NUM", "*T");
			h.put("M_DATE", df.format(return_date));
			h.put("Y_RATE", dcm.format(r));
			h.put("M_TOTAL", mdf.format(c_total));
			h.put("M_CAPITAL", mdf.format(c_principal));
			h.put("M_INTEREST", mdf.format(c_interest));
			h.put("R_CAPITAL", mdf.format(r_principal));
			n_listdata.add(h);
			h = new HashMap<String, String>();
			h.put("M_NUM", "合计");
			h.put("M_DATE", "/");
			h.put("Y_RATE", "/");
			h.put("M_TOTAL", mdf.format(MyMath.add(h_total, c_total)));
			h.put("M_CAPITAL", mdf.format(MyMath.add(h_principal, c_principal)));
			h.put("M_INTEREST", mdf.format(MyMath.add(h_interest, c_interest)));
			h.put("R_CAPITAL", "/");
			n_listdata.add(h);
		} else { // 部分提前还款
			// 计算本次还款总额
			next_date = DateUtils.stringToDate(txtNextDate.getText().toString());
			c_total = Double.parseDouble(MyMath.deleteComma(edtReturnMoney
					.getText().toString()));
			// With 100,000.00 remaining, 200.00 interest and 30,000.00 entered, c_principal is
			// 29,800.00 and r_principal becomes 70,200.00.
			c_principal = c_total - c_interest; // 本次还款利息已算出
			// 剩余本金，利息未算
			r_principal = r_principal - c_principal;
			HashMap<String, String> h = new HashMap<String, String>();
			h.put("M_NUM", "*T");
			h.put("Y_RATE", dcm.format(r));
			h.put("M_DATE", df.format(return_date));
			h.put("M_TOTAL", mdf.format(c_total));
			h.put("M_CAPITAL", mdf.format(c_principal));
			h.put("M_INTEREST", mdf.format(c_interest));
			h.put("R_CAPITAL", mdf.format(r_principal));
			n_listdata.add(h);
			// 计算提前还款后按原方案继续还款的明细
			double nr_principal = r_principal;
			double nt_total = 0.0;
			double nt_principal = 0.0;
			double nt_interest = 0.0;
			int i_num = h_num + 1;
			double nm_total;
			double nm_principal;
			double nm_interest;
			// 如果选择缩短还款期限，月还款额不变
			if (rbType1.isChecked()) {
				// Repeats until less than 0.005 of principal remains, so the number of rows
				// follows from the fixed monthly amount.
				while (nr_principal >= 0.005) {
					// 本月还息
					if (i_num == (h_num + 1)) {// 第一个月，利息按天算出
						nm_interest = LoanUtils.getInterestByDays(nr_principal,
								return_date, next_date, r);
					} else {
						nm_interest = LoanUtils.getInterestByMonths(
								nr_principal, 1, r);
					}
					// 本月还款额
					nm_principal = MyMath.sub(i_monthtotal, nm_interest);
					if(nm_principal>nr_principal){
						nm_principal=nr_principal;
						nm_total=nm_principal+nm_interest;
					}else{
						nm_total=i_monthtotal;
					}
					// 本月还后剩余本金
					nr_principal = MyMath.sub(nr_principal, nm_principal);
					nt_interest = MyMath.add(nt_interest, nm_interest);
					nt_principal = MyMath.add(nt_principal, nm_principal);
					nt_total = MyMath.add(nt_total, nm_total);
					h = new HashMap<String, String>();
					h.put("M_NUM", String.valueOf(i_num));
					h.put("Y_RATE", dcm.format(r));
					// Later rows are dated by DateUtils.changeDate on next_date; the first row
					// after the prepayment takes offset 0.
					h.put("M_DATE", df.format(DateUtils.changeDate(next_date, 0, i_num - h_num - 1)));
					h.put("M_TOTAL", mdf.format(nm_total));
					h.put("M_CAPITAL", mdf.format(nm_principal));
					h.put("M_INTEREST", mdf.format(nm_interest));
					h.put("R_CAPITAL", mdf.format(nr_principal));
					n_listdata.add(h);
					i_num++;
				}
				r_interest = nt_interest;
				// 节约利息为原总利息减去已还利息和本次还息、剩余还息之和
				minus_interest = MyMath.sub(i_interest, 		
						MyMath.add(MyMath.add(h_interest, c_interest), r_interest));
				h = new HashMap<String, String>();
				h.put("M_NUM", "合计");
				h.put("M_DATE", "/");
				h.put("Y_RATE", "/");
				h.put("M_TOTAL", mdf.format(MyMath.add(
								MyMath.add(h_total, c_total), nt_total)));
				h.put("M_CAPITAL", mdf.format(
								MyMath.add(MyMath.add(h_principal, c_principal), nt_principal)));
				h.put("M_INTEREST", mdf.format(
								MyMath.add(MyMath.add(h_interest, c_interest), nt_interest)));
				h.put("R_CAPITAL", "/");
				n_listdata.add(h);
			} else if (rbType2.isChecked()) { // 降低月还款金额
				// The reduce-payment branch keeps the original end: the remaining principal is
				// spread over the periods not yet counted.
				int r_num = t_num - h_num; // n期贷款
				// 提前还款后按相同期数、新的月还款计算
				LoanUtils.getLoanResult1(r_principal, r_num, r, 
						listdata, false, false);
				// LoanUtils.getLoanResult1 is rerun on the new principal and r_num periods only to
				// get the new monthly amount; the rows below are built here, not taken from
				// listdata.
				i_monthtotal = LoanUtils.month_pay; // 新的月还款金额
				// Runs from h_num + 1 to t_num, i.e. r_num rows; with 240 periods and h_num 40
				// that is rows 41 to 240.
				for (i_num = h_num + 1; i_num <= t_num; i_num++) {
					if (i_num == (h_num + 1)) {// 第一个月，利息按天算出
						nm_interest = LoanUtils.getInterestByDays(nr_principal,
								return_date, next_date, r);
					} else {
						nm_interest = LoanUtils.getInterestByMonths(
								nr_principal, 1, r);
					}
					nm_principal = MyMath.sub(i_monthtotal, nm_interest);
					if(nm_principal>nr_principal){
						nm_principal=nr_principal;
						nm_total=nm_principal+nm_interest;
					}else{
						nm_total=i_monthtotal;
					}
					nr_principal = MyMath.sub(nr_principal, nm_principal);
					nt_interest = MyMath.add(nt_interest, nm_interest);
					nt_principal = MyMath.add(nt_principal, nm_principal);
					nt_total = MyMath.add(nt_total, nm_total);
					h = new HashMap<String, String>();
					h.put("M_NUM", String.valueOf(i_num));
					h.put("Y_RATE", dcm.format(r));
					h.put("M_DATE", df.format(DateUtils.changeDate(next_date, 0, i_num - h_num - 1)));
					h.put("M_TOTAL", mdf.format(nm_total));
					h.put("M_CAPITAL", mdf.format(nm_principal));
					h.put("M_INTEREST", mdf.format(nm_interest));
					h.put("R_CAPITAL", mdf.format(nr_principal));
					n_listdata.add(h);
				}
				r_interest = nt_interest;
				// 节约利息为原总利息减去已还利息和本次还息、剩余还息之和
				minus_interest = MyMath.sub(i_interest,
						MyMath.add(MyMath.add(h_interest, c_interest), r_interest));
				h = new HashMap<String, String>();
				h.put("M_NUM", "合计");
				h.put("Y_RATE", "/");
				h.put("M_DATE", "/");
				h.put("M_TOTAL", mdf.format(MyMath.add(MyMath.add(h_total,
						c_total), nt_total)));
				h.put("M_CAPITAL", mdf.format(MyMath.add(MyMath.add(
						h_principal, c_principal), nt_principal)));
				h.put("M_INTEREST", mdf.format(MyMath.add(MyMath.add(
						h_interest, c_interest), nt_interest)));
				h.put("R_CAPITAL", "/");
				n_listdata.add(h);
			}
		}
		
		Message msg = new Message();    
		// Sent only after n_listdata is final, so the enabled detail button never shows a
		// half-built list.
		msg.what = 1;    
		handler.sendMessage(msg); 
		return true;
	}
	
	private Boolean getList2(){
		// 等额本金还款计算
		int t_num = Integer.parseInt(edtTotalNum.getText().toString()); // 原贷款总的期数
		double r = Double.parseDouble(edtRatio.getText().toString());
		// 1.计算原还款明细
		double totalloan = Double.parseDouble(MyMath.deleteComma(edtTotalLoan
				.getText().toString()));
		LoanUtils.getLoanResult2(totalloan, t_num, r, listdata, true, false);
		// 提取原利息和每月偿还本金备用
		i_interest = LoanUtils.total_interest;
		// month_pay is read straight after getLoanResult2, so it belongs to that schedule.
		i_monthprincipal = LoanUtils.month_pay; // 此时为每月偿还本金
		// 2.确定已还款期数，在listdata中的最大值即为已还款期数h_num
		GregorianCalendar cld=new GregorianCalendar();
		first_date=DateUtils.stringToDate(txtFirstDate.getText().toString());
		cld.setTime(first_date);
		first_day=cld.get(cld.DAY_OF_MONTH);
		return_date=DateUtils.stringToDate(txtReturnDate.getText().toString());
		cld.setTime(return_date);
		return_year=cld.get(cld.YEAR);
		return_month=cld.get(cld.MONTH); // 月份值符合程序要求
		return_day=cld.get(cld.DAY_OF_MONTH);
		// 计算上次还款时间，根据首次还款日和提前还款日
		// 如果提前还款日的月份大于一月，则
		// 	如果提前还款日大于首次还款日，则上次还款日年、月不变，日等于首次还款日
		//  如果提前还款日小于首次还款日，则上次还款日月、日不变，月变小一月
		// 如果提前还款日的月份等于一月，则
		//  如果提前还款日大于首次还款日，则年、月不变，日等于首次还款日
		//  如果提前还款日小于首次还款日，则年变小一年，日等于首次还款日，月变为12月
		last_day=first_day;
		if(return_month>0){
			last_year=return_year;
			if(return_day>first_day){
				last_month=return_month;
			}else{
				last_month=return_month-1; // 月份值符合程序要求
			}
		}else{
			// 等于一月，年份处理
			if(return_day>first_day){
				last_year=return_year;
				last_month=return_month;
			}else{
				last_year=return_year-1;
				last_month=11; // 月份值符合程序要求
			}
		}
		last_date=DateUtils.getDateFromYearMonthDay(last_year, last_month, last_day);
		// 计算提前还款时所在月份的次数
		int h_num = DateUtils.getMonthNum(first_date, return_date)+(first_day==return_day?0:1);
		// 确定已还款期数，最大值即为已还款期数h_num
		n_listdata.clear();
		r_principal=0.0;
		h_total=0.0;
		h_principal=0.0;
		h_interest=0.0;
		// As in getList1, a prepayment on the payment day does not count the current month. Rows 0
		// to h_num are copied.
		for(int i=0;i<=h_num;i++){
			HashMap<String, String> h = new HashMap<String, String>();
			h.put("M_NUM", listdata.get(i).get("M_NUM"));
			String tmpStr=listdata.get(i).get("M_TOTAL");
			h_total=MyMath.add(h_total, Double.parseDouble(MyMath.deleteComma(tmpStr)));
			h.put("M_TOTAL", tmpStr);
			tmpStr=listdata.get(i).get("M_CAPITAL");
			h_principal=MyMath.add(h_principal, Double.parseDouble(MyMath.deleteComma(tmpStr)));
			h.put("M_CAPITAL", tmpStr);
			tmpStr=listdata.get(i).get("M_INTEREST");
			h_interest=MyMath.add(h_interest, Double.parseDouble(MyMath.deleteComma(tmpStr)));
			h.put("M_INTEREST", tmpStr);
			tmpStr=listdata.get(i).get("R_CAPITAL");
			if(i==h_num){
				r_principal=Double.parseDouble(MyMath.deleteComma(tmpStr));
			}
			h.put("R_CAPITAL", tmpStr);
			if(i==0){
				h.put("M_DATE", "/");
				h.put("Y_RATE", "/");
			}else{
				h.put("Y_RATE", dcm.format(r));
				h.put("M_DATE", df.format(DateUtils.changeDate(first_date, 0, i-1)));
			}
			n_listdata.add(h);
		}
		// 计算本次应还款利息：在缺省期限缩短情况下是提前还款日所在月缺省的利息。在缺省月还款情况下是上次还款日至提前还款日间的利息。
		c_interest = LoanUtils.getInterestByDays(r_principal, last_date,return_date, r);
		// 计算提前还款总额和利息节约量
		if(sp_ReturnType.getSelectedItemPosition()==0){ // 全额提前还款
			// 计算本次还款总额
			c_principal=r_principal;
			c_total=MyMath.add(c_principal, c_interest);
			// 剩余本金为0
			r_principal=0.0;
			r_interest=0.0;
			// 节约利息为全部剩余利息
			minus_interest=MyMath.sub(i_interest, h_interest);
			HashMap<String, String> h = new HashMap<String, String>();
			h.put("M_NUM", "*T");
			h.put("Y_RATE", dcm.format(r));
			h.put("M_DATE", df.format(return_date));
			h.put("M_TOTAL", mdf.format(c_total));
			h.put("M_CAPITAL", mdf.format(c_principal));
			h.put("M_INTEREST", mdf.format(c_interest));
			h.put("R_CAPITAL", mdf.format(r_principal));
			n_listdata.add(h);
			h=new HashMap<String,String>();
			h.put("M_NUM", "合计");
			h.put("M_DATE", "/");
			h.put("Y_RATE", "/");
			h.put("M_TOTAL", mdf.format(MyMath.add(h_total, c_total)));
			h.put("M_CAPITAL", mdf.format(MyMath.add(h_principal, c_principal)));
			h.put("M_INTEREST", mdf.format(MyMath.add(h_interest, c_interest)));
			h.put("R_CAPITAL", "/");
			n_listdata.add(h);
		}else{ // 部分提前还款
			// 计算本次还款总额
			next_date=DateUtils.stringToDate(txtNextDate.getText().toString());
			c_total=Double.parseDouble(MyMath.deleteComma(edtReturnMoney.getText().toString()));
			// The entered amount pays c_interest first, so only the rest reduces principal.
			c_principal=c_total-c_interest; // 本次还款利息已算出
			// 剩余本金，利息未算
			r_principal=r_principal-c_principal;
			HashMap<String, String> h = new HashMap<String, String>();
			h.put("M_NUM", "*T");
			h.put("M_DATE", df.format(return_date));
			h.put("Y_RATE", dcm.format(r));
			h.put("M_TOTAL", mdf.format(c_total));
			h.put("M_CAPITAL", mdf.format(c_principal));
			h.put("M_INTEREST", mdf.format(c_interest));
			h.put("R_CAPITAL", mdf.format(r_principal));
			n_listdata.add(h);
			// 计算提前还款后按原方案继续还款的明细
			double nr_principal=r_principal;
			double nt_total=0;
			double nt_principal=0;
			double nt_interest=0;
			int i_num=h_num+1;
			double nm_total;
			double nm_principal;
			double nm_interest;
			// 如果选择缩短还款期限，月还款额不变
			if(rbType1.isChecked()){
				// Repeats until less than 0.005 of principal remains; the fixed principal sets how
				// many rows follow.
				while(nr_principal>=0.005){
					// 本月还款额中的本金
					if(nr_principal<i_monthprincipal){
						 nm_principal=nr_principal;
					}else{
						 nm_principal=i_monthprincipal;
					}
					// 本月还息
					if(i_num==(h_num+1)){
						//第一个月，利息按天算
						nm_interest=LoanUtils.getInterestByDays(nr_principal, return_date, next_date, r);
					}else{
						nm_interest=LoanUtils.getInterestByMonths(nr_principal, 1, r);
					}
					// Each row's total is its principal plus that period's interest, so totals
					// fall as principal shrinks.
					nm_total=nm_principal+nm_interest;
					// 本月还后剩余本金
					nr_principal=MyMath.sub(nr_principal, nm_principal);
					nt_interest=MyMath.add(nt_interest, nm_interest);
					nt_principal=MyMath.add(nt_principal, nm_principal);
					nt_total=MyMath.add(nt_total, nm_total);
					h = new HashMap<String, String>();
					h.put("M_NUM", String.valueOf(i_num));
					h.put("M_DATE", df.format(DateUtils.changeDate(next_date, 0, i_num-h_num-1)));
					h.put("Y_RATE", dcm.format(r));
					h.put("M_TOTAL", mdf.format(nm_total));
					h.put("M_CAPITAL", mdf.format(nm_principal));
					h.put("M_INTEREST", mdf.format(nm_interest));
					h.put("R_CAPITAL", mdf.format(nr_principal));
					n_listdata.add(h);
					i_num++;
				};
				r_interest=nt_interest;
				// 节约利息为原总利息减去已还利息和本次还息、剩余还息之和
				minus_interest=MyMath.sub(i_interest, 
						MyMath.add(MyMath.add(h_interest, c_interest), r_interest));
				h=new HashMap<String,String>();
				h.put("M_NUM", "合计");
				h.put("M_DATE", "/");
				h.put("Y_RATE", "/");
				h.put("M_TOTAL", mdf.format(MyMath.add(MyMath.add(h_total, c_total), nt_total)));
				h.put("M_CAPITAL", mdf.format(MyMath.add(MyMath.add(h_principal, c_principal), nt_principal)));
				h.put("M_INTEREST", mdf.format(MyMath.add(MyMath.add(h_interest, c_interest), nt_interest)));
				h.put("R_CAPITAL", "/");
				n_listdata.add(h);
			}else if(rbType2.isChecked()){ // 降低月还款金额
				// As in getList1, the remaining principal is spread over the periods not yet
				// counted.
				int r_num=t_num-h_num; // n期贷款
				// 提前还款后按相同期数、新的月还款计算
				LoanUtils.getLoanResult2(r_principal, r_num, r, listdata, false, false);
				// getLoanResult2 on the new principal and r_num periods gives the new fixed
				// monthly principal.
				i_monthprincipal=LoanUtils.month_pay; // 新的月还款本金
				// Exactly r_num rows, from h_num + 1 to t_num; the cap below still limits each row
				// to what remains.
				for(i_num=h_num+1;i_num<=t_num;i_num++){
					// 本月还款额中的本金
					if(nr_principal<i_monthprincipal){
						 nm_principal=nr_principal;
					}else{
						 nm_principal=i_monthprincipal;
					}
					// 本月还息
					if(i_num==(h_num+1)){
						//第一个月，利息按天算
						nm_interest=LoanUtils.getInterestByDays(nr_principal, return_date, next_date, r);
					}else{
						nm_interest=LoanUtils.getInterestByMonths(nr_principal, 1, r);
					}
					nm_total=nm_principal+nm_interest;
					// 本月还后剩余本金
					nr_principal=MyMath.sub(nr_principal, nm_principal);
					nt_interest=MyMath.add(nt_interest, nm_interest);
					nt_principal=MyMath.add(nt_principal, nm_principal);
					nt_total=MyMath.add(nt_total, nm_total);
					h = new HashMap<String, String>();
					h.put("M_NUM", String.valueOf(i_num));
					h.put("M_DATE", df.format(DateUtils.changeDate(next_date, 0, i_num-h_num-1)));
					h.put("Y_RATE", dcm.format(r));
					h.put("M_TOTAL", mdf.format(nm_total));
					h.put("M_CAPITAL", mdf.format(nm_principal));
					h.put("M_INTEREST", mdf.format(nm_interest));
					h.put("R_CAPITAL", mdf.format(nr_principal));
					n_listdata.add(h);
				}
				r_interest=nt_interest;
				// 节约利息为原总利息减去已还利息和本次还息、剩余还息之和
				minus_interest=MyMath.sub(i_interest, 
						MyMath.add(MyMath.add(h_interest, c_interest), r_interest));
				h=new HashMap<String,String>();
				h.put("M_NUM", "合计");
				h.put("M_DATE", "/");
				h.put("Y_RATE", "/");
				h.put("M_TOTAL", mdf.format(MyMath.add(MyMath.add(h_total, c_total), nt_total)));
				h.put("M_CAPITAL", mdf.format(MyMath.add(MyMath.add(h_principal, c_principal), nt_principal)));
				h.put("M_INTEREST", mdf.format(MyMath.add(MyMath.add(h_interest, c_interest), nt_interest)));
				h.put("R_CAPITAL", "/");
				n_listdata.add(h);
			}
		}
		
		Message msg = new Message();    
		msg.what = 1;    
		handler.sendMessage(msg); 
		return true;
	}
	
	// Fixed monthly amount. Only the shorten-term path exists, so a reduce-payment choice is
	// switched back on the main thread, and the term is shortened whichever is checked.
	private Boolean getList3(){
		// 按月还固定金额还款计算-只能缩短期限
		if(rbType2.isChecked()){ // 降低月还款金额
			// getList3 runs on the worker thread started from click_BeginCalc.
			GlobalVar.InfoDialog(getActivity(), "按月固定还本贷款只能选择“缩短还款期限，月还款额不变”。");
			// The radio change goes through GlobalVar.onMainThread because views belong to the UI
			// thread.
			GlobalVar.onMainThread(getActivity(), new Runnable(){
				@Override
				public void run(){
					rbType1.setChecked(true);
				}
			});
		};
		// No period count is read for this kind; the monthly amount, parsed after
		// MyMath.deleteComma, goes to LoanUtils.getLoanResult3 instead.
		double m_return = Double.parseDouble(MyMath.deleteComma(edtMonthMoney.getText().toString())); // 原月还款额
		double r = Double.parseDouble(edtRatio.getText().toString());
		// 1.计算原还款明细
		double totalloan = Double.parseDouble(MyMath.deleteComma(edtTotalLoan
				.getText().toString()));
		// total_interest is read right after this call, so it belongs to this schedule.
		LoanUtils.getLoanResult3(totalloan, r, m_return, listdata, true, false);
		// 提取原利息和原月还款额备用
		i_interest = LoanUtils.total_interest;
		// The entered monthly amount is used below as the fixed principal per period, capped at
		// what remains in the last one.
		i_monthprincipal = m_return;
		
		// 2.确定已还款期数，在listdata中的最大值即为已还款期数h_num
		GregorianCalendar cld=new GregorianCalendar();
		first_date=DateUtils.stringToDate(txtFirstDate.getText().toString());
		cld.setTime(first_date);
		first_day=cld.get(cld.DAY_OF_MONTH);
		return_date=DateUtils.stringToDate(txtReturnDate.getText().toString());
		cld.setTime(return_date);
		return_year=cld.get(cld.YEAR);
		return_month=cld.get(cld.MONTH); // 月份值符合程序要求
		return_day=cld.get(cld.DAY_OF_MONTH);
		// 计算上次还款时间，根据首次还款日和提前还款日
		// 如果提前还款日的月份大于一月，则
		// 	如果提前还款日大于首次还款日，则上次还款日年、月不变，日等于首次还款日
		//  如果提前还款日小于首次还款日，则上次还款日月、日不变，月变小一月
		// 如果提前还款日的月份等于一月，则
		//  如果提前还款日大于首次还款日，则年、月不变，日等于首次还款日
		//  如果提前还款日小于首次还款日，则年变小一年，日等于首次还款日，月变为12月
		last_day=first_day;
		// Same last-payment-date rule as in getList1: previous month unless the prepayment day is
		// later, stepping back a year from January.
		if(return_month>0){
			last_year=return_year;
			if(return_day>first_day){
				last_month=return_month;
			}else{
				last_month=return_month-1; // 月份值符合程序要求
			}
		}else{
			// 等于一月，年份处理
			if(return_day>first_day){
				last_year=return_year;
				last_month=return_month;
			}else{
				last_year=return_year-1;
				last_month=11; // 月份值符合程序要求
			}
		}
		last_date=DateUtils.getDateFromYearMonthDay(last_year, last_month, last_day);
		// 计算提前还款时所在月份的次数
		int h_num = DateUtils.getMonthNum(first_date, return_date)+(first_day==return_day?0:1);
		// 确定已还款期数，最大值即为已还款期数h_num
		n_listdata.clear();
		r_principal=0.0;
		h_total=0.0;
		h_principal=0.0;
		h_interest=0.0;
		// Copies rows 0 to h_num as in getList1 and sums what has been paid.
		for(int i=0;i<=h_num;i++){
			HashMap<String, String> h = new HashMap<String, String>();
			h.put("M_NUM", listdata.get(i).get("M_NUM"));
			String tmpStr=listdata.get(i).get("M_TOTAL");
			h_total=MyMath.add(h_total, Double.parseDouble(MyMath.deleteComma(tmpStr)));
			h.put("M_TOTAL", tmpStr);
			tmpStr=listdata.get(i).get("M_CAPITAL");
			h_principal=MyMath.add(h_principal, Double.parseDouble(MyMath.deleteComma(tmpStr)));
			h.put("M_CAPITAL", tmpStr);
			tmpStr=listdata.get(i).get("M_INTEREST");
			h_interest=MyMath.add(h_interest, Double.parseDouble(MyMath.deleteComma(tmpStr)));
			h.put("M_INTEREST", tmpStr);
			tmpStr=listdata.get(i).get("R_CAPITAL");
			if(i==h_num){
				r_principal=Double.parseDouble(MyMath.deleteComma(tmpStr));
			}
			h.put("R_CAPITAL", tmpStr);
			if(i==0){
				// These rows and the total row use empty strings instead of "/".
				h.put("M_DATE", "");
				h.put("Y_RATE", "");
			}else{
				h.put("Y_RATE", dcm.format(r));
				h.put("M_DATE", df.format(DateUtils.changeDate(first_date, 0, i-1)));
			}
			n_listdata.add(h);
		}
		// 计算本次应还款利息：在缺省期限缩短情况下是提前还款日所在月缺省的利息。在缺省月还款情况下是上次还款日至提前还款日间的利息。
		c_interest = LoanUtils.getInterestByDays(r_principal, last_date,return_date, r);
		// 计算提前还款总额和利息节约量
		if(sp_ReturnType.getSelectedItemPosition()==0){ // 全额提前还款
			// 计算本次还款总额
			c_principal=r_principal;
			// Full payoff: remaining principal plus interest by days since last_date.
			c_total=MyMath.add(c_principal, c_interest);
			// 剩余本金为0
			r_principal=0.0;
			r_interest=0.0;
			// 节约利息为全部剩余利息
			minus_interest=MyMath.sub(i_interest, h_interest);
			HashMap<String, String> h = new HashMap<String, String>();
			h.put("M_NUM", "*T");
			h.put("M_DATE", df.format(return_date));
			h.put("Y_RATE", dcm.format(r));
			h.put("M_TOTAL", mdf.format(c_total));
			h.put("M_CAPITAL", mdf.format(c_principal));
			h.put("M_INTEREST", mdf.format(c_interest));
			h.put("R_CAPITAL", mdf.format(r_principal));
			n_listdata.add(h);
			h=new HashMap<String,String>();
			h.put("M_NUM", "合计");
			h.put("M_DATE", "");
			h.put("Y_RATE", "");
			h.put("M_TOTAL", mdf.format(MyMath.add(h_total, c_total)));
			h.put("M_CAPITAL", mdf.format(MyMath.add(h_principal, c_principal)));
			h.put("M_INTEREST", mdf.format(MyMath.add(h_interest, c_interest)));
			h.put("R_CAPITAL", "");
			n_listdata.add(h);
		}else{ // 部分提前还款
			// 计算本次还款总额
			next_date=DateUtils.stringToDate(txtNextDate.getText().toString());
			c_total=Double.parseDouble(MyMath.deleteComma(edtReturnMoney.getText().toString()));
			// The entered prepayment covers c_interest first; the rest reduces the principal.
			c_principal=c_total-c_interest; // 本次还款利息已算出
			// 剩余本金，利息未算
			r_principal=r_principal-c_principal;
			HashMap<String, String> h = new HashMap<String, String>();
			h.put("M_NUM", "*T");
			h.put("M_DATE", df.format(return_date));
			h.put("Y_RATE", dcm.format(r));
			h.put("M_TOTAL", mdf.format(c_total));
			h.put("M_CAPITAL", mdf.format(c_principal));
			h.put("M_INTEREST", mdf.format(c_interest));
			h.put("R_CAPITAL", mdf.format(r_principal));
			n_listdata.add(h);
			// 计算提前还款后按原方案继续还款的明细
			double nr_principal=r_principal;
			double nt_total=0;
			double nt_principal=0;
			double nt_interest=0;
			int i_num=h_num+1;
			double nm_total;
			double nm_principal;
			double nm_interest;
			// 如果选择缩短还款期限，月还款额不变. A reduce-payment choice, switched back above on the
			// main thread perhaps only after this runs, shortens the term too.
			if(rbType1.isChecked() || rbType2.isChecked()){
				// The loop runs until less than 0.005 of principal remains.
				while(nr_principal>=0.005){
					// 本月还款额中的本金
					if(nr_principal<i_monthprincipal){
						 nm_principal=nr_principal;
					}else{
						 nm_principal=i_monthprincipal;
					}
					// 本月还息
					if(i_num==(h_num+1)){
						//第一个月，利息按天算
						nm_interest=LoanUtils.getInterestByDays(nr_principal, return_date, next_date, r);
					}else{
						nm_interest=LoanUtils.getInterestByMonths(nr_principal, 1, r);
					}
					// Interest is added to the principal part, so each row's total is above the
					// fixed amount.
					nm_total=nm_principal+nm_interest;
					// 本月还后剩余本金
					nr_principal=MyMath.sub(nr_principal, nm_principal);
					nt_interest=MyMath.add(nt_interest, nm_interest);
					nt_principal=MyMath.add(nt_principal, nm_principal);
					nt_total=MyMath.add(nt_total, nm_total);
					h = new HashMap<String, String>();
					h.put("M_NUM", String.valueOf(i_num));
					h.put("M_DATE", df.format(DateUtils.changeDate(next_date, 0, i_num-h_num-1)));
					h.put("Y_RATE", dcm.format(r));
					h.put("M_TOTAL", mdf.format(nm_total));
					h.put("M_CAPITAL", mdf.format(nm_principal));
					h.put("M_INTEREST", mdf.format(nm_interest));
					h.put("R_CAPITAL", mdf.format(nr_principal));
					n_listdata.add(h);
					i_num++;
				};
				r_interest=nt_interest;
				// 节约利息为原总利息减去已还利息和本次还息、剩余还息之和
				minus_interest=MyMath.sub(i_interest, 
						MyMath.add(MyMath.add(h_interest, c_interest), r_interest));
				h=new HashMap<String,String>();
				h.put("M_NUM", "合计");
				h.put("M_DATE", "");
				h.put("Y_RATE", "");
				// Total row sums paid rows, the prepayment row and later rows.
				h.put("M_TOTAL", mdf.format(MyMath.add(MyMath.add(h_total, c_total), nt_total)));
				h.put("M_CAPITAL", mdf.format(MyMath.add(MyMath.add(h_principal, c_principal), nt_principal)));
				h.put("M_INTEREST", mdf.format(MyMath.add(MyMath.add(h_interest, c_interest), nt_interest)));
				h.put("R_CAPITAL", "");
				n_listdata.add(h);
			}
		}
		
		Message msg = new Message();    
		msg.what = 1;    
		handler.sendMessage(msg); 
		return true;
	}
	
	// Writes n_listdata to fName under the path from R.string.output_filepath, one comma-separated
	// line per row after a seven-column header. Any exception is printed and swallowed, so the
	// result screen and preferences update even if writing fails.
	private void saveResultListFile(){
		// 用FileService保存输出数据
        // 将还款列表转成字符串，用','分隔列
        // 1.设置路径
        String fPath=this.getResources().getString(R.string.output_filepath);
        // 2.定义FileService
        HashMap<String,String> h = new HashMap<String,String>();
		FileService fs=new FileService(this.getActivity());
		// 第一步：打开文件
		try {
			// OpenFile must come before Writeln, and CloseFile after the last line.
			fs.OpenFile(fPath, fName);
			// 第二步：写入内容
			// 写入列头
			fs.Writeln("期数,还款日期,年利率,还款额,本金,利息,剩余本金");
			// 写入列表内容
			for(int i=0;i<n_listdata.size();i++){
				// Reuses the one map variable declared above; each row is fetched in list order,
				// so the file matches the detail screen.
				h=n_listdata.get(i);
				// Numeric columns go through MyMath.deleteComma, the same call used before parsing
				// grouped amounts, so thousands separators do not split the CSV fields; M_NUM and
				// M_DATE are written as stored.
				String tmp = h.get("M_NUM") + "," + h.get("M_DATE") + ","
						+ MyMath.deleteComma(h.get("Y_RATE")) + ","
						+ MyMath.deleteComma(h.get("M_TOTAL")) + ","
						+ MyMath.deleteComma(h.get("M_CAPITAL")) + ','
						+ MyMath.deleteComma(h.get("M_INTEREST")) + ","
						+ MyMath.deleteComma(h.get("R_CAPITAL"));
				fs.Writeln(tmp); 
			}
			// 第三步：关闭文件
			fs.CloseFile();
		} catch (Exception e) {
			// Errors appear only in the log; the caller gets no signal.
			e.printStackTrace();
		} 
	}
	
	// Shows the full-payoff totals and builds the share text from the displayed fields, so the
	// fields must be set first.
	private void showResult1(){
		// 更新输入框
		txtReturnMoney.setText(mdf.format(c_total));
		// r_principal and r_interest are both zero after a full payoff, so the remaining fields
		// read 0.00 in mdf's pattern.
		txtTotalPay.setText(mdf.format(h_total));
		txtTotalLoan.setText(mdf.format(h_principal));
		txtTotalInterest.setText(mdf.format(h_interest));
		txtBCHBJ.setText(mdf.format(c_principal));
		txtBCHLX.setText(mdf.format(c_interest));
		txtSYBJ.setText(mdf.format(r_principal));
		txtSYLX.setText(mdf.format(r_interest));
		// The saving shown is the i_interest minus h_interest value set in the getList method.
		txtJYLX.setText(mdf.format(minus_interest));
		// 设置text值，供显示或分享使用
		text="条件-还款方式:" + m_Spinner.getSelectedItem().toString() + ";贷款总额:" + edtTotalLoan.getText().toString() + "元;"
				+ "年利率:" + edtRatio.getText().toString() + "%;"
				+ "贷款期数:" + edtTotalNum.getText().toString() + "期;"
				+ "首次还款日期:" + txtFirstDate.getText().toString() + ";"
				+ "提前还款日期:" + txtReturnDate.getText().toString() + ";"
				+ "提前还款方式:一次提前还完;"
				+ "提前还款金额:" + txtReturnMoney.getText().toString() + "元\n"
				+ "结果-已还总额:" + txtTotalPay.getText().toString() + "元;"
				+ "已还本金:" + txtTotalLoan.getText().toString() + "元;"
				+ "已还利息:" + txtTotalInterest.getText().toString() + "元;"
				+ "本次还本:" + txtBCHBJ.getText().toString() + "元;"
				+ "本次还息:" + txtBCHLX.getText().toString() + "元;"
				+ "剩余本金:" + txtSYBJ.getText().toString() + "元;"
				+ "剩余利息:" + txtSYLX.getText().toString() + "元;"
				+ "节约利息:" + txtJYLX.getText().toString() + "元\n"
				+ "<来自安卓应用--" + SysConfig.appName + ">";	
		// 用FileService保存输出数据
		saveResultListFile();	
		
		// Reports the calculation through GlobalVar.SendOperationInfo with fixed arguments;
		// showResult2 sends the same pair.
		GlobalVar.SendOperationInfo(getActivity(), "010104001", "begincalc");
	}
	
	// Same as showResult1 except that the share text labels the prepayment as partial and takes
	// the amount from the entered field rather than the computed total.
	private void showResult2(){
		// 更新输入框
		txtReturnMoney.setText(mdf.format(c_total));
		// For a partial prepayment txtReturnMoney shows c_total, the entered amount reformatted.
		txtTotalPay.setText(mdf.format(h_total));
		txtTotalLoan.setText(mdf.format(h_principal));
		txtTotalInterest.setText(mdf.format(h_interest));
		txtBCHBJ.setText(mdf.format(c_principal));
		txtBCHLX.setText(mdf.format(c_interest));
		// r_principal is the principal left right after the prepayment, and r_interest the
		// interest of all later rows.
		txtSYBJ.setText(mdf.format(r_principal));
		txtSYLX.setText(mdf.format(r_interest));
		txtJYLX.setText(mdf.format(minus_interest));
		// 设置text值，供显示或分享使用
		text="条件-还款方式:" + m_Spinner.getSelectedItem().toString() + ";贷款总额:" + edtTotalLoan.getText().toString() + "元;"
				+ "年利率:" + edtRatio.getText().toString() + "%;"
				+ "贷款期数:" + edtTotalNum.getText().toString() + "期;"
				+ "首次还款日期:" + txtFirstDate.getText().toString() + ";"
				+ "提前还款日期:" + txtReturnDate.getText().toString() + ";"
				+ "提前还款方式:部分提前还款;"
				+ "提前还款金额:" + edtReturnMoney.getText().toString() + "元\n"
				+ "结果-已还总额:" + txtTotalPay.getText().toString() + "元;"
				+ "已还本金:" + txtTotalLoan.getText().toString() + "元;"
				+ "已还利息:" + txtTotalInterest.getText().toString() + "元;"
				+ "本次还本:" + txtBCHBJ.getText().toString() + "元;"
				+ "本次还息:" + txtBCHLX.getText().toString() + "元;"
				+ "剩余本金:" + txtSYBJ.getText().toString() + "元;"
				+ "剩余利息:" + txtSYLX.getText().toString() + "元;"
				+ "节约利息:" + txtJYLX.getText().toString() + "元\n"
				+ "<来自安卓应用--" + SysConfig.appName + ">";	
		// 用FileService保存输出数据
		saveResultListFile();	
		
		// Called last, after the CSV is written and the share text is set.
		GlobalVar.SendOperationInfo(getActivity(), "010104001", "begincalc");
	}
}
