/*
 * Fragment that works out the profit and annualized return of buying into a fund and later
 * redeeming it, then saves a text summary of the inputs and results. Once the host activity
 * exists, onActivityCreated opens the "MAIL" preferences, binds the views, seeds both date labels
 * with today and attaches listeners, in that order, because the listeners use the bound fields.
 * Amount fields are re-shown with grouping separators when they lose focus, and the two date
 * pickers share one remembered date. The calculate button validates every input before it
 * computes, displays and commits the summary.
 */
package com.H_C.Tools.LCCalculator;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FundIncome extends Fragment{
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	/**
	 * Today's date in yyyy-MM-dd form, set once in findViews and used as the starting text of both
	 * date labels.
	 */
	private String today;		//系统的日期
	private EditText edtFund_Inprice,edtFund_Inrate,edtFund_Bonus,edtFund_Outprice,edtFund_Outnum,edtFund_Outrate;
	private TextView txtFund_Indate,txtFund_Outdate,txtFund_Profit,txtFund_Returnrate;
	private Button btnBeginCalc;
	/**
	 * Date the pickers open on. It is seeded with the current date in findViews and overwritten by
	 * whichever picker was used last, so opening the other picker starts from that choice; the
	 * month is zero-based, as Calendar and DatePicker use it.
	 */
	private int mYear,mMonth,mDay;
	/**
	 * Summary of the last calculation, rebuilt on each successful run and written to preferences
	 * under TEXT.
	 */
	private String text="";
	/**
	 * Return-rate format: two decimals with at least one integer digit, so 5.96 shows as "5.96"
	 * and 0.5 as "0.50".
	 */
	private DecimalFormat dcm=new DecimalFormat("##0.00");
	/**
	 * Money format with grouping and two decimals, so 10150 becomes "10,150.00"; with no forced
	 * integer digit, 0.5 becomes ".50".
	 */
	private DecimalFormat mdf = new DecimalFormat(",###.00");
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Setup runs only when the activity has a details frame or is the CalculatorContainer
		// activity; otherwise no views are bound and no listeners are attached.
		View detailsFrame = getActivity().findViewById(R.id.details);
		String acn = getActivity().getComponentName().getClassName();
		if (detailsFrame != null || acn.equals("com.H_C.Tools.LCCalculator.CalculatorContainer")) {
			processExtraData();
			findViews();				//设置初始化的页面		
			setListeners();
		}	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		return inflater.inflate(R.layout.fundincome,container,false);
	}
	
	@SuppressLint("CommitPrefEdits")
	private void processExtraData(){
		// Preferences file for the HAS_RESULT and TEXT keys; the editor is kept and committed
		// after each calculation.
		sp=getActivity().getSharedPreferences("MAIL",getActivity().MODE_PRIVATE);
		editor=sp.edit();
	}
	
	@SuppressLint("SimpleDateFormat")
	private void findViews(){
		edtFund_Inprice=(EditText)getActivity().findViewById(R.id.edt_fund_inprice);
		edtFund_Inrate=(EditText)getActivity().findViewById(R.id.edt_fund_inrate);
		edtFund_Bonus=(EditText)getActivity().findViewById(R.id.edt_fund_bonus);
		edtFund_Outprice=(EditText)getActivity().findViewById(R.id.edt_fund_outprice);
		edtFund_Outnum=(EditText)getActivity().findViewById(R.id.edt_fund_outnum);
		edtFund_Outrate=(EditText)getActivity().findViewById(R.id.edt_fund_outrate);
		txtFund_Indate=(TextView)getActivity().findViewById(R.id.txt_fund_indate);
		txtFund_Outdate=(TextView)getActivity().findViewById(R.id.txt_fund_outdate);
		// Same yyyy-MM-dd layout that the pickers write, so both labels hand
		// DateUtils.stringToDate text in one form.
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");//设置日期格式 
		today=df.format(new Date());
		txtFund_Indate.setText(today);
		txtFund_Outdate.setText(today);
		txtFund_Profit=(TextView)getActivity().findViewById(R.id.txt_fund_profit);
		txtFund_Returnrate=(TextView)getActivity().findViewById(R.id.txt_fund_returnrate);
		btnBeginCalc=(Button)getActivity().findViewById(R.id.btn_fund_begincalc);
		// Seeds the shared picker date with today, matching the label text set above.
		final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * Only the three fields that are later passed through MyMath.deleteComma get the reformatting
	 * listener. The fee-rate and share-count fields are parsed with Double.parseDouble directly,
	 * so they must stay free of grouping commas.
	 */
	private void setListeners(){
		edtFund_Inprice.setOnFocusChangeListener(edtFocusChange);
		edtFund_Bonus.setOnFocusChangeListener(edtFocusChange);
		edtFund_Outprice.setOnFocusChangeListener(edtFocusChange);
		txtFund_Indate.setOnClickListener(click_InDate);
		txtFund_Outdate.setOnClickListener(click_OutDate);
		btnBeginCalc.setOnClickListener(click_BeginCalc);
	}
	
	private View.OnFocusChangeListener edtFocusChange=new View.OnFocusChangeListener(){
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Reformats only on focus loss, and only text that GlobalVar.isFloatOrInt accepts;
			// anything else is left as typed.
			if (!hasFocus){
				String s=((EditText)v).getText().toString();
				if (GlobalVar.isFloatOrInt(s)){
					double d=Double.parseDouble(s);
					((EditText)v).setText(mdf.format(d));
				}
			}
		}		
	};
	
	private View.OnClickListener click_InDate=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			new DatePickerDialog(getActivity(),
	        		new DatePickerDialog.OnDateSetListener() {

	                    @Override
	                    public void onDateSet(DatePicker view, int year,
	                                          int monthOfYear, int dayOfMonth) {
	                        // Records the pick so that either picker reopens on it.
	                        mYear = year;
	                        mMonth = monthOfYear;
	                        mDay = dayOfMonth;
		            		// Builds yyyy-MM-dd by hand. The zero-based month is shifted by one,
		            		// and month and day get a leading zero below 10, so monthOfYear 2 and
		            		// day 5 end in "-03-05".
		            		String tmp=String.valueOf(year)+"-";
		            		if (monthOfYear+1<10)
		            			tmp=tmp+"0"+String.valueOf(monthOfYear+1)+"-";
		            		else
		            			tmp=tmp+String.valueOf(monthOfYear+1)+"-";
		            		if (dayOfMonth<10)
		            			tmp=tmp+"0"+String.valueOf(dayOfMonth);
		            		else
		            			tmp=tmp+String.valueOf(dayOfMonth);
		            		if (!txtFund_Indate.getText().equals(tmp))
		            			txtFund_Indate.setText(tmp);
	                    }
	                }, mYear, mMonth, mDay).show();
		}
	};
	
	/**
	 * Same as the purchase-date picker but writes the redemption label; both share mYear, mMonth
	 * and mDay.
	 */
	private View.OnClickListener click_OutDate=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			new DatePickerDialog(getActivity(),
	        		new DatePickerDialog.OnDateSetListener() {

	                    @Override
	                    public void onDateSet(DatePicker view, int year,
	                                          int monthOfYear, int dayOfMonth) {
	                        mYear = year;
	                        mMonth = monthOfYear;
	                        mDay = dayOfMonth;
		            		String tmp=String.valueOf(year)+"-";
		            		if (monthOfYear+1<10)
		            			tmp=tmp+"0"+String.valueOf(monthOfYear+1)+"-";
		            		else
		            			tmp=tmp+String.valueOf(monthOfYear+1)+"-";
		            		if (dayOfMonth<10)
		            			tmp=tmp+"0"+String.valueOf(dayOfMonth);
		            		else
		            			tmp=tmp+String.valueOf(dayOfMonth);
		            		if (!txtFund_Outdate.getText().equals(tmp))
		            			txtFund_Outdate.setText(tmp);
	                    }
	                }, mYear, mMonth, mDay).show();
		}
	};
	
	/**
	 * Checks run in a fixed order and stop at the first missing value with a dialog, focusing the
	 * field concerned where there is one: purchase date, purchase amount, redemption date,
	 * redemption price, then redemption shares. Blank fee rates and a blank bonus are not errors
	 * and are filled with 0.0.
	 */
	private View.OnClickListener click_BeginCalc=new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			if (txtFund_Indate.getText().toString().equals(""))
				GlobalVar.InfoDialog(getActivity(),"请设置申购日期。");
			else{
				if (edtFund_Inprice.getText().toString().equals("")){
					GlobalVar.InfoDialog(getActivity(),"请输入申购金额。");
					edtFund_Inprice.requestFocus();					
				}
				else{
					// These defaults are written back into the fields before the later checks, so
					// they stay even if a later check fails, and they appear in the summary text.
					if (edtFund_Inrate.getText().toString().equals(""))
						edtFund_Inrate.setText("0.0");
					if (edtFund_Bonus.getText().toString().equals(""))
						edtFund_Bonus.setText("0.0");
					if (txtFund_Outdate.getText().toString().equals(""))
						GlobalVar.InfoDialog(getActivity(),"请设置赎回日期。");
					else{
						if (edtFund_Outprice.getText().toString().equals("")){
							GlobalVar.InfoDialog(getActivity(),"请输入赎回净值。");
							edtFund_Outprice.requestFocus();
						}
						else{
							if (edtFund_Outnum.getText().toString().equals("")){
								GlobalVar.InfoDialog(getActivity(),"请输入赎回份额。");
								edtFund_Outnum.requestFocus();
							}
							else{
								if (edtFund_Outrate.getText().toString().equals(""))
									edtFund_Outrate.setText("0.0");
								Date indate=DateUtils.stringToDate(txtFund_Indate.getText().toString());
								Date outdate=DateUtils.stringToDate(txtFund_Outdate.getText().toString());
								// Rejects a redemption date equal to the purchase date as well as
								// an earlier one.
								if (!outdate.after(indate))
									GlobalVar.InfoDialog(getActivity(),"赎回日期必须晚于申购日期，请重新设置。");
								else{
									long daynum=DateUtils.getDayNumBetweenTwoDate(indate, outdate);
									// Amount fields may hold grouping commas inserted by the focus
									// listener, so the commas are stripped before parsing; the fee
									// rates and share count are parsed as typed.
									double inprice=Double.parseDouble(MyMath.deleteComma(edtFund_Inprice.getText().toString()));
									double inrate=Double.parseDouble(edtFund_Inrate.getText().toString());
									// Fee rates are entered as percentages, so 1.5 becomes 0.015.
									inrate=MyMath.div(inrate, 100.0);
									// Amount paid including the subscription fee, e.g. 10000 at
									// 1.5% gives 10000 × (1 + 0.015) = 10150.
									double cost=MyMath.mul(inprice, MyMath.add(1.0, inrate));
									double bonus=Double.parseDouble(MyMath.deleteComma(edtFund_Bonus.getText().toString()));
									double outprice=Double.parseDouble(MyMath.deleteComma(edtFund_Outprice.getText().toString()));
									double outnum=Double.parseDouble(edtFund_Outnum.getText().toString());
									double outrate=Double.parseDouble(edtFund_Outrate.getText().toString());
									outrate=MyMath.div(outrate, 100.0);
									// profit = outprice × outnum × (1 − outrate) + bonus − cost.
									// For example, 1.2 × 9000 × 0.995 = 10746, plus 0 bonus, minus
									// 10150, gives 596.
									double profit=MyMath.mul(outprice, outnum);
									profit=MyMath.mul(profit, MyMath.sub(1.0, outrate));
									profit=MyMath.add(profit, bonus);
									profit=MyMath.sub(profit, cost);
									// Annualized over a 365-day year and divided by the gross
									// amount inprice, not by cost. For example, 596 over 365 days
									// on 10000 gives 5.96.
									double yearnum=MyMath.div(daynum, 365.0);
									// The return rate is profit ÷ years ÷ inprice, multiplied by
									// 100 on the next line to give a percentage per year.
									double returnrate=MyMath.div(MyMath.div(profit, yearnum), inprice);
									returnrate=MyMath.mul(returnrate, 100.0);
									txtFund_Profit.setText(mdf.format(profit));
									txtFund_Returnrate.setText(dcm.format(returnrate));
									// Hides the keyboard using the window token of whichever view
									// holds focus.
									InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
							        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);											
									// Built from the displayed strings, so amounts appear as
									// formatted on screen and the rates carry a % sign.
									text="条件-申购日期:"+txtFund_Indate.getText().toString()+";"+
											"申购金额:"+edtFund_Inprice.getText().toString()+";"+
											"申购费率:"+edtFund_Inrate.getText().toString()+"%;"+
											"分红金额:"+edtFund_Bonus.getText().toString()+";"+
											"赎回日期:"+txtFund_Outdate.getText().toString()+";"+
											"赎回净值:"+edtFund_Outprice.getText().toString()+";"+
											"赎回份额:"+edtFund_Outnum.getText().toString()+";"+
											"赎回费率:"+edtFund_Outrate.getText().toString()+"%\n"+
											"结果-盈利金额:"+txtFund_Profit.getText().toString()+";"+
											"年化收益率:"+txtFund_Returnrate.getText()+"%/年\n"+
											"<来自安卓应用--"+SysConfig.appName+">";
									// HAS_RESULT marks that TEXT holds a summary; commit writes
									// both synchronously before the event is reported.
									editor.putBoolean("HAS_RESULT", true);
									editor.putString("TEXT", text);
									editor.commit();	
									GlobalVar.SendOperationInfo(getActivity(), "011001001", "begincalc");
								}
							}
						}
					}
				}
			}
		}		
	};
	
}
