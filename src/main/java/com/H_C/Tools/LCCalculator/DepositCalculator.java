/*
 * Computes interest, interest tax and totals for six deposit kinds inside a fragment, taking
 * default rates either from SysConfig or from a per-bank rate list fetched over HTTP.
 * onActivityCreated binds the views, wires the listeners and schedules updateTimeElasped, which
 * runs the bank-list fetch on a worker thread; the reply is stored in jsonArr, and run() posts the
 * bank names into ap_Bank on the handler's thread. The spinner listeners keep currDepositMode in
 * step with the chosen kind and term and refill the visible rate field. Picking an earlier start
 * date requests a historical rate, and that reply also passes through run(). The calculate button
 * calls one getResult method per kind, which checks the input, writes the result labels and builds
 * the summary text saved to the "MAIL" preferences.
 */
package com.H_C.Tools.LCCalculator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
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
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Runnable only so the network methods can start it on a fresh Thread. Its run() does
 * no work of its own on that thread; it posts the UI updates to handler.
 */
public class DepositCalculator extends Fragment implements Runnable{
	/**
	 * ap_Bank holds the default entry at position 0 followed by one name per jsonArr row, so
	 * spinner position n maps to jsonArr index n-1. The other adapters are filled from array
	 * resources in findViews.
	 */
	private ArrayAdapter<CharSequence> m_adapterForSpinner,ap_Bank,ap_Frequency,ap_Notify,ap_Num1,ap_Num2,ap_Num3,ap_Num4;
	private Spinner sp_Bank,m_Spinner,spNum1,spNum2,spNum3,spNum4,spFrequency,spNotify;
    private TextView txtDeposit_SelBank,txtDeposit2_InDate,txtDeposit3_InDate,txtDeposit4_InDate,txtDeposit5_InDate;
    private TextView txtDeposit_Interest1,txtDeposit_Tax1,txtDeposit_Total1;
    private TextView txtDeposit_Addup,txtDeposit_Interest2,txtDeposit_Tax2,txtDeposit_Total2;
    private TextView txtDeposit_Interest3,txtDeposit_Tax3,txtDeposit_Total3;
    private TextView txtDeposit_Interest4,txtDeposit_Tax4,txtDeposit_Total4;
	private Button btnBeginCalc;
	/**
	 * Money fields are reformatted with thousands separators when they lose focus
	 * (edtFocusChange), so every getResult strips the commas before parsing. Term and rate fields
	 * are parsed exactly as typed.
	 */
	private EditText edtDeposit1_Money,edtDeposit1_Num,edtDeposit1_Rate;
	private EditText edtDeposit2_Money,edtDeposit2_Rate,edtDeposit3_Money,edtDeposit3_Rate;
	private EditText edtDeposit4_Money,edtDeposit4_Rate;
    private EditText edtDeposit5_Money,edtDeposit5_Rate;
    private EditText edtDeposit6_Money,edtDeposit6_Num,edtDeposit6_Rate;
	/**
	 * depositKindChanged makes exactly one of the six input panels visible. The visible panel
	 * matches the m_Spinner position plus one.
	 */
	private LinearLayout lo_deposit1,lo_deposit2,lo_deposit3,lo_deposit4,lo_deposit5,lo_deposit6;
	/**
	 * Result panels are shared: kinds 0, 1 and 5 all write to lo_result1's labels, kind 2 uses
	 * lo_result2, kind 3 uses lo_result3 and kind 4 uses lo_result4.
	 */
	private LinearLayout lo_result1,lo_result2,lo_result3,lo_result4;
	/**
	 * Opened once in processExtraData. The editor created there is the one click_BeginCalc uses to
	 * save HAS_RESULT and TEXT.
	 */
	private SharedPreferences sp;
    /**
     * Filled by getSelectedBanks just before BankList is started, and passed to it whole as the
     * "LISTDATA" extra.
     */
    private ArrayList<String> list_selectedbanks = new ArrayList<String>();
    private SharedPreferences.Editor editor;
    /**
     * Summary of the last successful calculation, rebuilt by each getResult method and saved under
     * "TEXT". A failed validation leaves the previous summary in place.
     */
    private String text="";
    private ScrollView svDeposit;
    /**
     * The last date picked in any of the four start-date pickers. All pickers share these fields,
     * so each one opens on whichever date was chosen most recently.
     */
    private int mYear,mMonth,mDay;
    /**
     * timer drives updateTimeElasped. handler receives the UI work that run() posts; because it is
     * created with the fragment, it delivers to the Looper of the thread that built the fragment.
     */
    private Handler timer = new Handler();
    private Handler handler= new Handler();
    /**
     * Written by the network thread in getDepositInfo and read on the UI thread. It stays null
     * until a bank list arrives, and every n-1 lookup assumes a bank position above 0 can only
     * exist once it is set.
     */
    private JSONArray jsonArr ;
    /**
     * Last historical-rate reply. getHistoricalRate assigns it before raising needHisRate, so
     * run() never reads a reply older than the flag.
     */
    private JSONObject json;
    private double rate_value = 0;
    /**
     * Set once the bank names have been copied into ap_Bank, so later run() posts do not append
     * them a second time.
     */
    private boolean haveAdded = false;
    private boolean needHisRate = false;
    /**
     * Current date as yyyy-MM-dd, the same form the date pickers build. The term listeners use it
     * to reset the start-date labels.
     */
    private String today;
	/**
	 * Key used both to read a bank's rate from its jsonArr row and, through the pickers, for rate
	 * requests. The initial key matches the defaults set in findViews: m_Spinner at 1 and spNum1
	 * at 2.
	 */
	private String currDepositMode="deposit_dq_zczq_12";
	private DecimalFormat dcm = new DecimalFormat("##0.00");//标准利率显示格式为两位小数点
	/**
	 * Example: 12345.678 is shown as "12,345.68", while dcm would show 2.5 as "2.50".
	 */
	private DecimalFormat mdf=new DecimalFormat(",###.00");//计算结果显示格式为千位分割和最后2位小数点

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // Setup only happens when the host layout has a details frame or the host is
        // CalculatorContainer. Otherwise every view field stays null, and no listener or fetch is
        // started.
        View detailsFrame = getActivity().findViewById(R.id.details);
	    String acn = getActivity().getComponentName().getClassName();

		if (detailsFrame != null || acn.equals("com.H_C.Tools.LCCalculator.CalculatorContainer")) {
			// Order matters here: findViews must fill the view fields before setListeners attaches
			// listeners to them. ap_Bank must also exist before the fetch reply reaches run(),
			// which adds names to it.
			processExtraData();
			findViews();
			setListeners();
            timer.postDelayed(updateTimeElasped, 100);//自动查询存款利率
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With no container the fragment gets no view. Passing false as the last argument leaves
		// attaching the inflated view to the fragment manager.
		if (container == null) {
			return null;
		}

		return inflater.inflate(
		        R.layout.depositcalculator, container, false);
	}
	
	@Override
	public void onStart() {
		super.onStart();
    }
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The posted block serves two kinds of reply, told apart by haveAdded and needHisRate. A
	 * bank-list reply fills ap_Bank the first time only. A historical-rate reply fills the rate
	 * field of the panel visible when the block runs, which may not be the panel whose date was
	 * picked.
	 */
	@Override
	public void run() {
		handler.post(new Runnable() {			
			@Override
			public void run() {
                // Bank names are added only once, so ap_Bank positions 1..n line up with jsonArr
                // indexes 0..n-1, which every n-1 lookup relies on. Later posts, one per
                // historical-rate reply, skip this block, as do posts while no bank list has
                // arrived (offline at start, or the fetch failed).
                if (!haveAdded && jsonArr != null){
                    for (int i=0;i<jsonArr.length();i++){
                        try {
                            JSONObject jobj=jsonArr.getJSONObject(i);
                            ap_Bank.add(jobj.getString("bankname"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    haveAdded=true;
                }
                // The flag is cleared before parsing, so any later post caused by another reply
                // does not apply this reply again, even if parsing fails.
                if (needHisRate){
                    needHisRate=false;
                    try {
                        rate_value = Double.parseDouble(json.getString("result"));
                        // Values below 0.01, "0" for example, count as no rate being found. The
                        // field is then cleared and focused so the user can type a rate in;
                        // otherwise the value is shown with two decimals via dcm.
                        if (rate_value>=0.01){
                            switch (m_Spinner.getSelectedItemPosition()){
                                case 1:
                                    edtDeposit2_Rate.setText(dcm.format(rate_value));
                                    break;
                                case 2:
                                    edtDeposit3_Rate.setText(dcm.format(rate_value));
                                    break;
                                case 3:
                                    edtDeposit4_Rate.setText(dcm.format(rate_value));
                                    break;
                                case 4:
                                    edtDeposit5_Rate.setText(dcm.format(rate_value));
                                    break;
                                default:
                                    break;
                            }
                        }else {
                            Toast.makeText(getActivity(), "没有取到相关历史利率，请自行输入!", Toast.LENGTH_LONG).show();
                            switch (m_Spinner.getSelectedItemPosition()){
                                case 1:
                                    edtDeposit2_Rate.setText("");
                                    edtDeposit2_Rate.requestFocus();
                                    break;
                                case 2:
                                    edtDeposit3_Rate.setText("");
                                    edtDeposit3_Rate.requestFocus();
                                    break;
                                case 3:
                                    edtDeposit4_Rate.setText("");
                                    edtDeposit4_Rate.requestFocus();
                                    break;
                                case 4:
                                    edtDeposit5_Rate.setText("");
                                    edtDeposit5_Rate.requestFocus();
                                    break;
                                default:
                                    break;
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
				}
			}
		});
	}
	@SuppressLint("CommitPrefEdits")
    private void processExtraData(){
        sp =getActivity().getSharedPreferences("MAIL",Activity.MODE_PRIVATE);
        editor=sp.edit();
	}
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		switch(resultCode)
		{
			case Activity.RESULT_OK:
					String bName = data.getExtras().getString("BANKNAME");
                    int pos=-1;
                    for(int i=0;i<ap_Bank.getCount();i++){
                        try {
                            if (bName.equals(jsonArr.getJSONObject(i).getString("bankname"))) {
                                pos=i+1;
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // A changed selection fires selected_Bank, which refills the visible rate
                    // field from the new bank's row under currDepositMode.
                    sp_Bank.setSelection(pos);
				break;
			default:
				break;
		}
	}
	@SuppressLint("SimpleDateFormat")
	private void findViews(){
        svDeposit=(ScrollView)getActivity().findViewById(R.id.deposit_scrollview);

        sp_Bank=(Spinner)getActivity().findViewById(R.id.deposit_spinner_ckyh);
        ap_Bank=new ArrayAdapter<CharSequence>(getActivity(), R.layout.myspinner);
        ap_Bank.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_Bank.setAdapter(ap_Bank);
        // Added before any bank name, so this entry is always at position 0. The num*Changed
        // methods treat any position of 0 or below as "use SysConfig rates".
        ap_Bank.add("人民银行");//缺省第一个为人行基准利率
        txtDeposit_SelBank=(TextView)getActivity().findViewById(R.id.txt_deposit_xzzgllyh);
        txtDeposit_SelBank.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txtDeposit_SelBank.setClickable(true);
        m_Spinner=(Spinner)getActivity().findViewById(R.id.deposit_spinner_type);
        m_adapterForSpinner=ArrayAdapter.createFromResource(getActivity(), 
        		R.array.deposit_cklx, android.R.layout.simple_spinner_dropdown_item);
        m_Spinner.setAdapter(m_adapterForSpinner);
        // Position 1 on the kind spinner and position 2 on spNum1 together correspond to the
        // initial currDepositMode key.
        m_Spinner.setSelection(1);
        
        spNum1=(Spinner)getActivity().findViewById(R.id.deposit_spinner_num1);
        ap_Num1=ArrayAdapter.createFromResource(getActivity(), 
    			R.array.deposit_ckqx1, android.R.layout.simple_spinner_dropdown_item);
        spNum1.setAdapter(ap_Num1);
        spNum1.setSelection(2);//预选定期一年
        spNum2=(Spinner)getActivity().findViewById(R.id.deposit_spinner_num2);
        ap_Num2=ArrayAdapter.createFromResource(getActivity(), 
    			R.array.deposit_ckqx2, android.R.layout.simple_spinner_dropdown_item);
        spNum2.setAdapter(ap_Num2);
        spNum3=(Spinner)getActivity().findViewById(R.id.deposit_spinner_num3);
        ap_Num3=ArrayAdapter.createFromResource(getActivity(), 
    			R.array.deposit_ckqx2, android.R.layout.simple_spinner_dropdown_item);
        spNum3.setAdapter(ap_Num3);
        spNum4=(Spinner)getActivity().findViewById(R.id.deposit_spinner_num4);
        ap_Num4=ArrayAdapter.createFromResource(getActivity(), 
    			R.array.deposit_ckqx2, android.R.layout.simple_spinner_dropdown_item);
        spNum4.setAdapter(ap_Num4);
        spFrequency=(Spinner)getActivity().findViewById(R.id.deposit_spinner_frequency);
        ap_Frequency=ArrayAdapter.createFromResource(getActivity(), 
    			R.array.deposit_zqpd, android.R.layout.simple_spinner_dropdown_item);
        spFrequency.setAdapter(ap_Frequency);
        spNotify=(Spinner)getActivity().findViewById(R.id.deposit_spinner_notify);
        ap_Notify=ArrayAdapter.createFromResource(getActivity(), 
    			R.array.deposit_tzlx, android.R.layout.simple_spinner_dropdown_item);
        spNotify.setAdapter(ap_Notify);
        
        btnBeginCalc=(Button)getActivity().findViewById(R.id.btn_deposit_begincalc);
        
        lo_deposit1=(LinearLayout)getActivity().findViewById(R.id.lo_deposit1);
        lo_deposit2=(LinearLayout)getActivity().findViewById(R.id.lo_deposit2);
        lo_deposit3=(LinearLayout)getActivity().findViewById(R.id.lo_deposit3);
        lo_deposit4=(LinearLayout)getActivity().findViewById(R.id.lo_deposit4);
        lo_deposit5=(LinearLayout)getActivity().findViewById(R.id.lo_deposit5);
        lo_deposit6=(LinearLayout)getActivity().findViewById(R.id.lo_deposit6);
        
        lo_result1 = (LinearLayout)getActivity().findViewById(R.id.lo_deposit_result1);
        lo_result2 = (LinearLayout)getActivity().findViewById(R.id.lo_deposit_result2);
        lo_result3 = (LinearLayout)getActivity().findViewById(R.id.lo_deposit_result3);
        lo_result4 = (LinearLayout)getActivity().findViewById(R.id.lo_deposit_result4);
        
        edtDeposit1_Money=(EditText)getActivity().findViewById(R.id.edt_deposit1_money);
        edtDeposit1_Num=(EditText)getActivity().findViewById(R.id.edt_deposit1_num);
        edtDeposit1_Rate=(EditText)getActivity().findViewById(R.id.edt_deposit1_rate);
        edtDeposit2_Money=(EditText)getActivity().findViewById(R.id.edt_deposit2_money);
        edtDeposit2_Rate=(EditText)getActivity().findViewById(R.id.edt_deposit2_rate);
        edtDeposit3_Money=(EditText)getActivity().findViewById(R.id.edt_deposit3_money);
        edtDeposit3_Rate=(EditText)getActivity().findViewById(R.id.edt_deposit3_rate);
        edtDeposit4_Money=(EditText)getActivity().findViewById(R.id.edt_deposit4_money);
        edtDeposit4_Rate=(EditText)getActivity().findViewById(R.id.edt_deposit4_rate);
        edtDeposit5_Money=(EditText)getActivity().findViewById(R.id.edt_deposit5_money);
        edtDeposit5_Rate=(EditText)getActivity().findViewById(R.id.edt_deposit5_rate);
        edtDeposit6_Money=(EditText)getActivity().findViewById(R.id.edt_deposit6_money);
        edtDeposit6_Num=(EditText)getActivity().findViewById(R.id.edt_deposit6_num);
        edtDeposit6_Rate=(EditText)getActivity().findViewById(R.id.edt_deposit6_rate);
        
        txtDeposit2_InDate=(TextView) getActivity().findViewById(R.id.txt_deposit2_indate);
        txtDeposit3_InDate=(TextView) getActivity().findViewById(R.id.txt_deposit3_indate);
        txtDeposit4_InDate=(TextView) getActivity().findViewById(R.id.txt_deposit4_indate);
        txtDeposit5_InDate=(TextView) getActivity().findViewById(R.id.txt_deposit5_indate);
        SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
        // This string is the same form the pickers build, so their equality check compares like
        // with like, and the term listeners can restore it.
        today=df.format(new Date());//初始化默认存款日期为当前日期
        txtDeposit2_InDate.setText(today);
        txtDeposit3_InDate.setText(today);
        txtDeposit4_InDate.setText(today);
        txtDeposit5_InDate.setText(today);
        
        txtDeposit_Interest1=(TextView)getActivity().findViewById(R.id.txt_deposit_interest1);
        txtDeposit_Tax1=(TextView)getActivity().findViewById(R.id.txt_deposit_tax1);
        txtDeposit_Total1=(TextView)getActivity().findViewById(R.id.txt_deposit_total1);
        
        txtDeposit_Addup=(TextView)getActivity().findViewById(R.id.txt_deposit_addup);
        txtDeposit_Interest2=(TextView)getActivity().findViewById(R.id.txt_deposit_interest2);
        txtDeposit_Tax2=(TextView)getActivity().findViewById(R.id.txt_deposit_tax2);
        txtDeposit_Total2=(TextView)getActivity().findViewById(R.id.txt_deposit_total2);
        
        txtDeposit_Interest3=(TextView)getActivity().findViewById(R.id.txt_deposit_interest3);
        txtDeposit_Tax3=(TextView)getActivity().findViewById(R.id.txt_deposit_tax3);
        txtDeposit_Total3=(TextView)getActivity().findViewById(R.id.txt_deposit_total3);
        
        txtDeposit_Interest4=(TextView)getActivity().findViewById(R.id.txt_deposit_interest4);
        txtDeposit_Tax4=(TextView)getActivity().findViewById(R.id.txt_deposit_tax4);
        txtDeposit_Total4=(TextView)getActivity().findViewById(R.id.txt_deposit_total4);
        
    	Calendar cld = Calendar.getInstance();
        mYear = cld.get(Calendar.YEAR);
        // mMonth keeps Calendar's zero-based month, which is the form DatePickerDialog takes and
        // reports.
        mMonth = cld.get(Calendar.MONTH);
        mDay = cld.get(Calendar.DAY_OF_MONTH);
	};
	
	/**
	 * Only the money fields get edtFocusChange. sp_Bank and m_Spinner both lead into
	 * depositKindChanged, and each term spinner refreshes currDepositMode before refilling its
	 * rate field. spFrequency has no listener; getResult4 reads it only at calculation time.
	 */
	private void setListeners(){
	    edtDeposit1_Money.setOnFocusChangeListener(edtFocusChange);
	    edtDeposit2_Money.setOnFocusChangeListener(edtFocusChange);
	    edtDeposit3_Money.setOnFocusChangeListener(edtFocusChange);
	    edtDeposit4_Money.setOnFocusChangeListener(edtFocusChange);
	    edtDeposit5_Money.setOnFocusChangeListener(edtFocusChange);
	    edtDeposit6_Money.setOnFocusChangeListener(edtFocusChange);
	    sp_Bank.setOnItemSelectedListener(selected_Bank);
	    m_Spinner.setOnItemSelectedListener(selected_DepositKind);
	    spNum1.setOnItemSelectedListener(selected_Num1);
	    spNum2.setOnItemSelectedListener(selected_Num2);
	    spNum3.setOnItemSelectedListener(selected_Num3);
	    spNum4.setOnItemSelectedListener(selected_Num4);
	    spNotify.setOnItemSelectedListener(selected_Notify);
	    txtDeposit_SelBank.setOnClickListener(click_SelBank);
	    txtDeposit2_InDate.setOnClickListener(click_InDate2);
	    txtDeposit3_InDate.setOnClickListener(click_InDate3);
	    txtDeposit4_InDate.setOnClickListener(click_InDate4);
	    txtDeposit5_InDate.setOnClickListener(click_InDate5);
	    btnBeginCalc.setOnClickListener(click_BeginCalc);
	}

	/**
	 * Runs when focus leaves a money field. If the text passes GlobalVar.isFloatOrInt it is
	 * rewritten with mdf; for example "12345" becomes "12,345.00". Text that fails the check is
	 * left unchanged.
	 */
	private OnFocusChangeListener edtFocusChange=new OnFocusChangeListener() {
    	@Override
    	public void onFocusChange(View v, boolean hasFocus) {
    		if (!hasFocus){
    			String s=((EditText)v).getText().toString();
    			if (GlobalVar.isFloatOrInt(s)){
    				double d=Double.parseDouble(s);
    				((EditText)v).setText(mdf.format(d));
    			}
    			
    		}
    	}
    };

	/**
	 * Resets all thirteen result labels to "0.00". It is called only when the deposit kind
	 * changes, so figures from one kind are not left showing under another.
	 */
	private void clearAllTxtResult(){
		txtDeposit_Interest1.setText("0.00");
		txtDeposit_Tax1.setText("0.00");
		txtDeposit_Total1.setText("0.00");
		txtDeposit_Addup.setText("0.00");
		txtDeposit_Interest2.setText("0.00");
		txtDeposit_Tax2.setText("0.00");
		txtDeposit_Total2.setText("0.00");
		txtDeposit_Interest3.setText("0.00");
		txtDeposit_Tax3.setText("0.00");
		txtDeposit_Total3.setText("0.00");
		txtDeposit_Interest4.setText("0.00");
		txtDeposit_Tax4.setText("0.00");
		txtDeposit_Total4.setText("0.00");
	}

    /**
     * Shows the panels for kind i (the m_Spinner position) and refills that kind's rate field.
     * Kinds 1 to 5 delegate to their term handler, passing that spinner's current position, while
     * kind 0 is handled inline. Bank rates are read under currDepositMode, so callers must already
     * have brought it in line with the kind and term. Positions outside 0..5 change nothing.
     */
    private void depositKindChanged(int i){
        switch (i){
            case 0:
                //摘要:活期存款--一次性整进整出
                lo_deposit1.setVisibility(View.VISIBLE);
                lo_deposit2.setVisibility(View.INVISIBLE);
                lo_deposit3.setVisibility(View.INVISIBLE);
                lo_deposit4.setVisibility(View.INVISIBLE);
                lo_deposit5.setVisibility(View.INVISIBLE);
                lo_deposit6.setVisibility(View.INVISIBLE);

                lo_result1.setVisibility(View.VISIBLE);
                lo_result2.setVisibility(View.INVISIBLE);
                lo_result3.setVisibility(View.INVISIBLE);
                lo_result4.setVisibility(View.INVISIBLE);
                // n of 0 or below covers the default entry and the no-selection position -1. In
                // either case the benchmark rate from SysConfig is used.
                int n=sp_Bank.getSelectedItemPosition();
                if (n<=0){
                    //人民银行基准利率
                    edtDeposit1_Rate.setText(String.valueOf(SysConfig.deposit_hq));
                }else {
                    try {
                        // Row n-1 because ap_Bank position n counts the default entry at 0. Here
                        // currDepositMode is the single kind-0 key set by refreshDepositMode.
                        JSONObject jo = jsonArr.getJSONObject(n - 1);
                        edtDeposit1_Rate.setText(jo.getString(currDepositMode));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1:
                //定期存款--整存整取
                lo_deposit1.setVisibility(View.INVISIBLE);
                lo_deposit2.setVisibility(View.VISIBLE);
                lo_deposit3.setVisibility(View.INVISIBLE);
                lo_deposit4.setVisibility(View.INVISIBLE);
                lo_deposit5.setVisibility(View.INVISIBLE);
                lo_deposit6.setVisibility(View.INVISIBLE);

                lo_result1.setVisibility(View.VISIBLE);
                lo_result2.setVisibility(View.INVISIBLE);
                lo_result3.setVisibility(View.INVISIBLE);
                lo_result4.setVisibility(View.INVISIBLE);
                num1Changed(spNum1.getSelectedItemPosition());
                break;
            case 2:
                //定期存款--零存整取
                lo_deposit1.setVisibility(View.INVISIBLE);
                lo_deposit2.setVisibility(View.INVISIBLE);
                lo_deposit3.setVisibility(View.VISIBLE);
                lo_deposit4.setVisibility(View.INVISIBLE);
                lo_deposit5.setVisibility(View.INVISIBLE);
                lo_deposit6.setVisibility(View.INVISIBLE);

                lo_result1.setVisibility(View.INVISIBLE);
                lo_result2.setVisibility(View.VISIBLE);
                lo_result3.setVisibility(View.INVISIBLE);
                lo_result4.setVisibility(View.INVISIBLE);
                num2Changed(spNum2.getSelectedItemPosition());
                break;
            case 3:
                //定期存款--整存零取
                lo_deposit1.setVisibility(View.INVISIBLE);
                lo_deposit2.setVisibility(View.INVISIBLE);
                lo_deposit3.setVisibility(View.INVISIBLE);
                lo_deposit4.setVisibility(View.VISIBLE);
                lo_deposit5.setVisibility(View.INVISIBLE);
                lo_deposit6.setVisibility(View.INVISIBLE);

                lo_result1.setVisibility(View.INVISIBLE);
                lo_result2.setVisibility(View.INVISIBLE);
                lo_result3.setVisibility(View.VISIBLE);
                lo_result4.setVisibility(View.INVISIBLE);
                num3Changed(spNum3.getSelectedItemPosition());
                break;
            case 4:
                //定期存款--存本取息
                lo_deposit1.setVisibility(View.INVISIBLE);
                lo_deposit2.setVisibility(View.INVISIBLE);
                lo_deposit3.setVisibility(View.INVISIBLE);
                lo_deposit4.setVisibility(View.INVISIBLE);
                lo_deposit5.setVisibility(View.VISIBLE);
                lo_deposit6.setVisibility(View.INVISIBLE);

                lo_result1.setVisibility(View.INVISIBLE);
                lo_result2.setVisibility(View.INVISIBLE);
                lo_result3.setVisibility(View.INVISIBLE);
                lo_result4.setVisibility(View.VISIBLE);
                num4Changed(spNum4.getSelectedItemPosition());
                break;
            case 5:
                //摘要:通知存款--一次性整进整出
                lo_deposit1.setVisibility(View.INVISIBLE);
                lo_deposit2.setVisibility(View.INVISIBLE);
                lo_deposit3.setVisibility(View.INVISIBLE);
                lo_deposit4.setVisibility(View.INVISIBLE);
                lo_deposit5.setVisibility(View.INVISIBLE);
                lo_deposit6.setVisibility(View.VISIBLE);

                lo_result1.setVisibility(View.VISIBLE);
                lo_result2.setVisibility(View.INVISIBLE);
                lo_result3.setVisibility(View.INVISIBLE);
                lo_result4.setVisibility(View.INVISIBLE);
                notifyChanged(spNotify.getSelectedItemPosition());
                break;
            default:
                break;
        }
    }
    /**
     * Fills edtDeposit2_Rate for term position i. With the default entry, positions 0 to 5 select
     * the SysConfig fields with suffixes 3, 6, 12, 24, 36 and 60. With a bank, i is not used: the
     * bank's row is read under currDepositMode, which every caller refreshes first. A position
     * outside 0..5 under the default entry leaves the field unchanged.
     */
    private void num1Changed(int i){
        int n=sp_Bank.getSelectedItemPosition();
        if (n<=0){
            //人民银行基准利率
            switch (i) {
                case 0:
                    edtDeposit2_Rate.setText(String.valueOf(SysConfig.deposit_dq_zczq_3));
                    break;
                case 1:
                    edtDeposit2_Rate.setText(String.valueOf(SysConfig.deposit_dq_zczq_6));
                    break;
                case 2:
                    edtDeposit2_Rate.setText(String.valueOf(SysConfig.deposit_dq_zczq_12));
                    break;
                case 3:
                    edtDeposit2_Rate.setText(String.valueOf(SysConfig.deposit_dq_zczq_24));
                    break;
                case 4:
                    edtDeposit2_Rate.setText(String.valueOf(SysConfig.deposit_dq_zczq_36));
                    break;
                case 5:
                    edtDeposit2_Rate.setText(String.valueOf(SysConfig.deposit_dq_zczq_60));
                    break;
                default:
                    break;
            }
        }else {
            try {
                JSONObject jo = jsonArr.getJSONObject(n - 1);
                edtDeposit2_Rate.setText(jo.getString(currDepositMode));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Same scheme as num1Changed for edtDeposit3_Rate. Under the default entry, positions 0 to 2
     * select the SysConfig fields with suffixes 12, 36 and 60.
     */
    private void num2Changed(int i){
        int n=sp_Bank.getSelectedItemPosition();
        if (n<=0){
            //人民银行基准利率
            switch (i) {
                case 0:
                    edtDeposit3_Rate.setText(String.valueOf(SysConfig.deposit_dq_lczq_12));
                    break;
                case 1:
                    edtDeposit3_Rate.setText(String.valueOf(SysConfig.deposit_dq_lczq_36));
                    break;
                case 2:
                    edtDeposit3_Rate.setText(String.valueOf(SysConfig.deposit_dq_lczq_60));
                    break;
                default:
                    break;
            }
        }else {
            try {
                JSONObject jo = jsonArr.getJSONObject(n - 1);
                edtDeposit3_Rate.setText(jo.getString(currDepositMode));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Same scheme for edtDeposit4_Rate. Its three term positions map to the SysConfig fields with
     * suffixes 12, 36 and 60.
     */
    private void num3Changed(int i){
        int n=sp_Bank.getSelectedItemPosition();
        if (n<=0){
            //人民银行基准利率
            switch (i) {
            case 0:
                edtDeposit4_Rate.setText(String.valueOf(SysConfig.deposit_dq_zclq_12));
                break;
            case 1:
                edtDeposit4_Rate.setText(String.valueOf(SysConfig.deposit_dq_zclq_36));
                break;
            case 2:
                edtDeposit4_Rate.setText(String.valueOf(SysConfig.deposit_dq_zclq_60));
                break;
            default:
                break;
            }
        }else {
            try {
                JSONObject jo = jsonArr.getJSONObject(n - 1);
                edtDeposit4_Rate.setText(jo.getString(currDepositMode));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Same scheme for edtDeposit5_Rate. Its three term positions map to the SysConfig fields with
     * suffixes 12, 36 and 60.
     */
    private void num4Changed(int i){
        int n=sp_Bank.getSelectedItemPosition();
        if (n<=0){
            //人民银行基准利率
            switch (i) {
            case 0:
                edtDeposit5_Rate.setText(String.valueOf(SysConfig.deposit_dq_cbqx_12));
                break;
            case 1:
                edtDeposit5_Rate.setText(String.valueOf(SysConfig.deposit_dq_cbqx_36));
                break;
            case 2:
                edtDeposit5_Rate.setText(String.valueOf(SysConfig.deposit_dq_cbqx_60));
                break;
            default:
                break;
            }
        }else {
            try {
                JSONObject jo = jsonArr.getJSONObject(n - 1);
                edtDeposit5_Rate.setText(jo.getString(currDepositMode));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Same scheme for edtDeposit6_Rate, keyed by the notify spinner. Position 0 selects
     * deposit_tz_1 and position 1 selects deposit_tz_7.
     */
    private void notifyChanged(int i){
        int n=sp_Bank.getSelectedItemPosition();
        if (n<=0){
            //人民银行基准利率
            switch (i) {
            case 0:
                edtDeposit6_Rate.setText(String.valueOf(SysConfig.deposit_tz_1));
                break;
            case 1:
                edtDeposit6_Rate.setText(String.valueOf(SysConfig.deposit_tz_7));
                break;
            default:
                break;
            }
        }else {
            try {
                JSONObject jo = jsonArr.getJSONObject(n - 1);
                edtDeposit6_Rate.setText(jo.getString(currDepositMode));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Derives the JSON key from the kind spinner and that kind's own term spinner. Kind 0 always
	 * gives "deposit_hq", whatever the term. Example: kind 2 with spNum2 at 1 gives
	 * "deposit_dq_lczq_36". An unrecognised position leaves the previous key in place.
	 */
	private void refreshDepositMode(){
        switch (m_Spinner.getSelectedItemPosition()) {
            case 0:
                currDepositMode = "deposit_hq";
                break;
            case 1:
                switch (spNum1.getSelectedItemPosition()) {
                    case 0:
                        currDepositMode = "deposit_dq_zczq_3";
                        break;
                    case 1:
                        currDepositMode = "deposit_dq_zczq_6";
                        break;
                    case 2:
                        currDepositMode = "deposit_dq_zczq_12";
                        break;
                    case 3:
                        currDepositMode = "deposit_dq_zczq_24";
                        break;
                    case 4:
                        currDepositMode = "deposit_dq_zczq_36";
                        break;
                    case 5:
                        currDepositMode = "deposit_dq_zczq_60";
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (spNum2.getSelectedItemPosition()) {
                    case 0:
                        currDepositMode = "deposit_dq_lczq_12";
                        break;
                    case 1:
                        currDepositMode = "deposit_dq_lczq_36";
                        break;
                    case 2:
                        currDepositMode = "deposit_dq_lczq_60";
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (spNum3.getSelectedItemPosition()) {
                    case 0:
                        currDepositMode = "deposit_dq_zclq_12";
                        break;
                    case 1:
                        currDepositMode = "deposit_dq_zclq_36";
                        break;
                    case 2:
                        currDepositMode = "deposit_dq_zclq_60";
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                switch (spNum4.getSelectedItemPosition()) {
                    case 0:
                        currDepositMode = "deposit_dq_cbqx_12";
                        break;
                    case 1:
                        currDepositMode = "deposit_dq_cbqx_36";
                        break;
                    case 2:
                        currDepositMode = "deposit_dq_cbqx_60";
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                switch (spNotify.getSelectedItemPosition()) {
                    case 0:
                        currDepositMode = "deposit_tz_1";
                        break;
                    case 1:
                        currDepositMode = "deposit_tz_7";
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }
    /**
     * Reruns depositKindChanged for the current kind so the visible rate field follows the newly
     * chosen bank. Results and currDepositMode are left untouched, since neither depends on the
     * bank.
     */
    private OnItemSelectedListener selected_Bank=new OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            depositKindChanged(m_Spinner.getSelectedItemPosition());
		}	
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	};
    private OnItemSelectedListener selected_DepositKind=new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> spinner, View v,int position, long id) {
            // The order is required: the results are cleared and the mode refreshed before
            // depositKindChanged runs, because its bank branch reads currDepositMode.
            clearAllTxtResult();
            refreshDepositMode();
            depositKindChanged(position);
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) { }
    };
	private OnItemSelectedListener selected_Num1=new OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The mode is refreshed before num1Changed reads it. The start date is reset to today
            // so it matches the current rate being loaded, rather than a historical rate fetched
            // earlier for another date.
            refreshDepositMode();
            txtDeposit2_InDate.setText(today);
			num1Changed(position);
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) { }
	};
	private OnItemSelectedListener selected_Num2=new OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Same order as selected_Num1, applied to the regular-deposit panel and its start
            // date.
            refreshDepositMode();
            txtDeposit3_InDate.setText(today);
			num2Changed(position);
				
		}	
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	};
	private OnItemSelectedListener selected_Num3=new OnItemSelectedListener() {			
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Same order as selected_Num1, applied to the panel whose principal is paid out in
            // instalments.
            refreshDepositMode();
            txtDeposit4_InDate.setText(today);
			num3Changed(position);
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) { }
	};
	
	private OnItemSelectedListener selected_Num4=new OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Same order as selected_Num1, applied to the interest-payout panel and its start
            // date.
            refreshDepositMode();
				txtDeposit5_InDate.setText(today);
				num4Changed(position);
		}	
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	};

	private OnItemSelectedListener selected_Notify=new OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The notify panel has no start date, so only the mode and the rate field are
            // refreshed.
            refreshDepositMode();
            notifyChanged(position);
		}	
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	};

    private View.OnClickListener click_SelBank=new View.OnClickListener(){
    	@Override
    	public void onClick(View v) {
            // This collects the top-rate banks for currDepositMode (none without jsonArr), passes
            // them as "LISTDATA", and handles the reply in onActivityResult.
            getSelectedBanks();
            Intent intent1 = new Intent();
    		intent1.setClass(getActivity(), BankList.class);
    		Bundle bd = new Bundle();
    		bd.putSerializable("LISTDATA",list_selectedbanks); //将数据存入
    		intent1.putExtras(bd);
    		// Request code 0. onActivityResult does not check it and switches only on the result
    		// code.
    		startActivityForResult(intent1, 0);
    	}    	
    };

    /**
     * Collects the names of the banks whose rate under currDepositMode is highest. Example: rates
     * 2.0, 2.1, 2.1, 1.9 give [A], then [B], then [B, C]; the 1.9 is skipped. The running maximum
     * starts at 0, so a bank whose rate is 0 is kept until a higher rate appears.
     */
    private void getSelectedBanks(){
        double maxRate = 0;
        list_selectedbanks.clear();
        // No bank list arrived (offline at start, or the fetch failed): no bank is listed.
        if (jsonArr == null){
            return;
        }
        for (int i=0;i<jsonArr.length();i++){
            try {
                JSONObject jo = jsonArr.getJSONObject(i);
                double currRate=Double.valueOf(jo.getString(currDepositMode));
                // Rates within 0.00001 of the current maximum count as a tie and join the list. A
                // rate more than 0.0001 above it starts a new list.
                if (Math.abs(currRate-maxRate)<0.00001){
                    list_selectedbanks.add(jo.getString("bankname"));
                } else if ((currRate-maxRate)>0.0001){
                    maxRate = currRate;
                    list_selectedbanks.clear();
                    list_selectedbanks.add(jo.getString("bankname"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

	private View.OnClickListener click_InDate2=new View.OnClickListener(){
		// Lets the user pick the fixed-term panel's start date, then reloads the rate to suit that
		// date. The picker opens on the last date picked in any panel, because mYear/mMonth/mDay
		// are shared.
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
                                // Builds yyyy-MM-dd by hand: the month is shifted from zero-based
                                // and both month and day are padded to two digits. Example: month
                                // index 2 and day 7 give "-03-07".
                                String tmp=String.valueOf(year)+"-";
                                if (monthOfYear+1<10){
                                    tmp=tmp+"0"+String.valueOf(monthOfYear+1)+"-";
                                }else {
                                    tmp=tmp+String.valueOf(monthOfYear+1)+"-";
                                }
                                if (dayOfMonth<10){
                                    tmp=tmp+"0"+String.valueOf(dayOfMonth);
                                }else {
                                    tmp=tmp+String.valueOf(dayOfMonth);
                                }

                                // Picking the date already shown does nothing, so the same rate is
                                // not fetched again.
                                if (!txtDeposit2_InDate.getText().equals(tmp)){
                                    txtDeposit2_InDate.setText(tmp);
                                    // tmpInt is the date in DateUtils' integer form. On or after
                                    // SysConfig.rate_version_sy the current SysConfig rate for the
                                    // term is shown, whichever bank is selected; before it, a
                                    // historical rate is requested.
                                    int tmpInt=DateUtils.dateToInt(DateUtils.stringToDate(tmp));
                                    if (tmpInt>=SysConfig.rate_version_sy){
                                        switch (spNum1.getSelectedItemPosition()){
                                            case 0:
                                                edtDeposit2_Rate.setText(dcm.format(SysConfig.deposit_dq_zczq_3));
                                                break;
                                            case 1:
                                                edtDeposit2_Rate.setText(dcm.format(SysConfig.deposit_dq_zczq_6));
                                                break;
                                            case 2:
                                                edtDeposit2_Rate.setText(dcm.format(SysConfig.deposit_dq_zczq_12));
                                                break;
                                            case 3:
                                                edtDeposit2_Rate.setText(dcm.format(SysConfig.deposit_dq_zczq_24));
                                                break;
                                            case 4:
                                                edtDeposit2_Rate.setText(dcm.format(SysConfig.deposit_dq_zczq_36));
                                                break;
                                            case 5:
                                                edtDeposit2_Rate.setText(dcm.format(SysConfig.deposit_dq_zczq_60));
                                                break;
                                            default:
                                                break;
                                        }
                                    }else {
                                        // tmp is reused to hold the rate key for the term. The
                                        // request runs in the background, and its reply reaches
                                        // the rate field later through run().
                                        switch (spNum1.getSelectedItemPosition()) {
                                            case 0:
                                                tmp = "deposit_dq_zczq_3";
                                                break;
                                            case 1:
                                                tmp = "deposit_dq_zczq_6";
                                                break;
                                            case 2:
                                                tmp = "deposit_dq_zczq_12";
                                                break;
                                            case 3:
                                                tmp = "deposit_dq_zczq_24";
                                                break;
                                            case 4:
                                                tmp = "deposit_dq_zczq_36";
                                                break;
                                            case 5:
                                                tmp = "deposit_dq_zczq_60";
                                                break;
                                            default:
                                                break;
                                        }
                                        t_getHistoricalRate(tmp,String.valueOf(tmpInt));
                                    }
                                }
		                }
		            }, mYear, mMonth, mDay).show();
		}
	};
	private View.OnClickListener click_InDate3=new View.OnClickListener(){
		// Same flow as click_InDate2 for the regular-deposit panel, with the term taken from
		// spNum2.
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
                                if (monthOfYear+1<10){
                                    tmp=tmp+"0"+String.valueOf(monthOfYear+1)+"-";
                                }else {
                                    tmp=tmp+String.valueOf(monthOfYear+1)+"-";
                                }
                                if (dayOfMonth<10){
                                    tmp=tmp+"0"+String.valueOf(dayOfMonth);
                                }else {
                                    tmp=tmp+String.valueOf(dayOfMonth);
                                }

                                if (!txtDeposit3_InDate.getText().equals(tmp)){
                                    txtDeposit3_InDate.setText(tmp);
                                    int tmpInt=DateUtils.dateToInt(DateUtils.stringToDate(tmp));
                                    if(tmpInt>=SysConfig.rate_version_sy){
                                        switch (spNum2.getSelectedItemPosition()){
                                            case 0:
                                                edtDeposit3_Rate.setText(dcm.format(SysConfig.deposit_dq_lczq_12));
                                                break;
                                            case 1:
                                                edtDeposit3_Rate.setText(dcm.format(SysConfig.deposit_dq_lczq_36));
                                                break;
                                            case 2:
                                                edtDeposit3_Rate.setText(dcm.format(SysConfig.deposit_dq_lczq_60));
                                                break;
                                            default:
                                                break;
                                        }
                                    }else {
                                        switch (spNum2.getSelectedItemPosition()) {
                                            case 0:
                                                tmp = "deposit_dq_lczq_12";
                                                break;
                                            case 1:
                                                tmp = "deposit_dq_lczq_36";
                                                break;
                                            case 2:
                                                tmp = "deposit_dq_lczq_60";
                                                break;
                                            default:
                                                break;
                                        }
                                        t_getHistoricalRate(tmp, String.valueOf(tmpInt));
                                    }
                                }
		                }
		            }, mYear, mMonth, mDay).show();
		}
	};
	private View.OnClickListener click_InDate4=new View.OnClickListener(){
		// Same flow as click_InDate2 for edtDeposit4_Rate, with the term taken from spNum3.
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
                                if (monthOfYear+1<10){
                                    tmp=tmp+"0"+String.valueOf(monthOfYear+1)+"-";
                                }else {
                                    tmp=tmp+String.valueOf(monthOfYear+1)+"-";
                                }
                                if (dayOfMonth<10){
                                    tmp=tmp+"0"+String.valueOf(dayOfMonth);
                                }else {
                                    tmp=tmp+String.valueOf(dayOfMonth);
                                }

                                if (!txtDeposit4_InDate.getText().equals(tmp)){
                                    txtDeposit4_InDate.setText(tmp);
                                    int tmpInt=DateUtils.dateToInt(DateUtils.stringToDate(tmp));
                                    if(tmpInt>=SysConfig.rate_version_sy){
                                        switch (spNum3.getSelectedItemPosition()){
                                            case 0:
                                                edtDeposit4_Rate.setText(dcm.format(SysConfig.deposit_dq_zclq_12));
                                                break;
                                            case 1:
                                                edtDeposit4_Rate.setText(dcm.format(SysConfig.deposit_dq_zclq_36));
                                                break;
                                            case 2:
                                                edtDeposit4_Rate.setText(dcm.format(SysConfig.deposit_dq_zclq_60));
                                                break;
                                            default:
                                                break;
                                        }
                                    }else {
                                        switch (spNum3.getSelectedItemPosition()) {
                                            case 0:
                                                tmp = "deposit_dq_zclq_12";
                                                break;
                                            case 1:
                                                tmp = "deposit_dq_zclq_36";
                                                break;
                                            case 2:
                                                tmp = "deposit_dq_zclq_60";
                                                break;
                                            default:
                                                break;
                                        }
                                        t_getHistoricalRate(tmp, String.valueOf(tmpInt));
                                    }
                                }
		                }
		            }, mYear, mMonth, mDay).show();
		}
	};
	private View.OnClickListener click_InDate5=new View.OnClickListener(){
		// Same flow as click_InDate2 for the interest-payout panel, with the term taken from
		// spNum4.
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
                                if (monthOfYear+1<10){
                                    tmp=tmp+"0"+String.valueOf(monthOfYear+1)+"-";
                                }else {
                                    tmp=tmp+String.valueOf(monthOfYear+1)+"-";
                                }
                                if (dayOfMonth<10){
                                    tmp=tmp+"0"+String.valueOf(dayOfMonth);
                                }else {
                                    tmp=tmp+String.valueOf(dayOfMonth);
                                }

                                if (!txtDeposit5_InDate.getText().equals(tmp)){
                                    txtDeposit5_InDate.setText(tmp);
                                    int tmpInt=DateUtils.dateToInt(DateUtils.stringToDate(tmp));
                                    if(tmpInt>=SysConfig.rate_version_sy){
                                        switch (spNum4.getSelectedItemPosition()){
                                            case 0:
                                                edtDeposit5_Rate.setText(dcm.format(SysConfig.deposit_dq_cbqx_12));
                                                break;
                                            case 1:
                                                edtDeposit5_Rate.setText(dcm.format(SysConfig.deposit_dq_cbqx_36));
                                                break;
                                            case 2:
                                                edtDeposit5_Rate.setText(dcm.format(SysConfig.deposit_dq_cbqx_60));
                                                break;
                                            default:
                                                break;
                                        }
                                    }else {
                                        switch (spNum4.getSelectedItemPosition()) {
                                            case 0:
                                                tmp = "deposit_dq_cbqx_12";
                                                break;
                                            case 1:
                                                tmp = "deposit_dq_cbqx_36";
                                                break;
                                            case 2:
                                                tmp = "deposit_dq_cbqx_60";
                                                break;
                                            default:
                                                break;
                                        }
                                        t_getHistoricalRate(tmp, String.valueOf(tmpInt));
                                    }
                                }
		                }
		            }, mYear, mMonth, mDay).show();
		}
	};
	
	private View.OnClickListener click_BeginCalc=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
            int n=m_Spinner.getSelectedItemPosition();
			switch(n)
			{
				// A false result means a validation dialog was shown and focus was moved to the
				// offending field. Returning early skips hiding the keyboard, scrolling and
				// saving.
				case 0: if (getResult1() == false) return;//活期一次性整进整出
					break;
				case 1: if (getResult2() == false) return;//定期整存整取
					break;
				case 2: if (getResult3() == false) return;//定期零存整取
					break;
				case 3: if (getResult4() == false) return;//定期整存零取
					break;
				case 4: if (getResult5() == false) return;//定期存本取息
					break;
                // Kind position 5 is handled by getResult7.
                case 5: if (getResult7() == false) return;//通知存款一次性整取
                    break;
				default: break;
			}
            InputMethodManager imm = (InputMethodManager)getActivity().
            		getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard and scrolls to the bottom, where the result panels are.
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            svDeposit.fullScroll(View.FOCUS_DOWN);
            // text was just rebuilt by the getResult call above. commit writes it synchronously,
            // together with HAS_RESULT.
            editor.putBoolean("HAS_RESULT",true);
            editor.putString("TEXT",text);
            editor.commit();
		}
	};

    /**
     * Current-account calculation. Fields are checked in the order term, money, rate, and the
     * first empty one stops the method with a dialog. A field holding text that does not parse
     * throws from the parse calls below.
     */
    private Boolean getResult1()   {
        Boolean b;
        if(edtDeposit1_Num.getText().toString().equals("")){
	   		GlobalVar.InfoDialog(getActivity(),"请输入存款期限。" );
	   		edtDeposit1_Num.requestFocus();
	   		b = false;
		}else if (edtDeposit1_Money.getText().toString().equals("")) {
	   		GlobalVar.InfoDialog(getActivity(),"请输入存款金额。" );
	   		edtDeposit1_Money.requestFocus();
	   		b = false;			
		}else if (edtDeposit1_Rate.getText().toString().equals("")) {
	   		GlobalVar.InfoDialog(getActivity(),"请输入年利率。" );
	   		edtDeposit1_Rate.requestFocus();
	   		b = false;			
		}else{
   		// Worked example: "10,000.00" at 0.35 for 90 days gives 10000*0.35*90/36000 = 8.75
   		// interest. The tax is 8.75 times deposit_taxrate/100, and the total is 10000 plus
   		// interest minus tax.
   		double d_money=Double.parseDouble(MyMath.deleteComma(edtDeposit1_Money.getText().toString()));
   		Integer d_num=Integer.parseInt(edtDeposit1_Num.getText().toString());
   		double d_rate=Double.parseDouble(edtDeposit1_Rate.getText().toString());
   		//利息计算规则:金额*天数*年利率/360
   		double d_interest=MyMath.div(MyMath.mul(MyMath.mul(d_money, d_rate), 
   				d_num.intValue()), 36000);
   		double d_tax=MyMath.mul(d_interest,(SysConfig.deposit_taxrate/100.0));
   		double d_total=MyMath.add(d_money, MyMath.sub(d_interest, d_tax));
   		
   		txtDeposit_Interest1.setText(mdf.format(d_interest));
   		txtDeposit_Tax1.setText(mdf.format(d_tax));
   		txtDeposit_Total1.setText(mdf.format(d_total));

        text="条件-类型:活期;期限:" + edtDeposit1_Num.getText().toString()+"天;"+
                "金额:"+edtDeposit1_Money.getText().toString()+"元;"+
                "年利率:"+edtDeposit1_Rate.getText().toString()+"%"+"\n"+
                "结果-利息:"+txtDeposit_Interest1.getText().toString()+"元;"+
                "税:"+txtDeposit_Tax1.getText().toString()+"元;"+
                "本息和:"+txtDeposit_Total1.getText().toString()+"元"+"\n"+
                "<"+"来自安卓应用--"+SysConfig.appName+">";
        // Sends an operation code that differs per deposit kind, together with the "begincalc"
        // action.
        GlobalVar.SendOperationInfo(getActivity(),"010401001","begincalc");
        b=true;
		}
        return b;
    }

    /**
     * Fixed-term calculation. d_num is the term in years and outDate the maturity date derived
     * from the start-date label.
     */
    private Boolean getResult2()   {
        Boolean b;
        if (edtDeposit2_Money.getText().toString().equals("")) {
	   		GlobalVar.InfoDialog(getActivity(),"请输入存款金额。" );
	   		edtDeposit2_Money.requestFocus();
	   		b = false;			
		}else if (edtDeposit2_Rate.getText().toString().equals("")) {
	   		GlobalVar.InfoDialog(getActivity(),"请输入年利率。" );
	   		edtDeposit2_Rate.requestFocus();
	   		b = false;			
		}else{
	
		Date inDate = DateUtils.stringToDate(txtDeposit2_InDate.getText().toString());
		Date outDate = null;
    	double d_money=Double.parseDouble(MyMath.deleteComma(edtDeposit2_Money.getText().toString())),
	   		d_rate=Double.parseDouble(edtDeposit2_Rate.getText().toString());
	   	double d_num=0;
	   	String  num_text = "";
	   	Integer i=spNum1.getSelectedItemPosition();
	   	switch (i)//计算到期日期
	   	{
	   		// Terms below one year use fractional years: 0.25 for three months and 0.5 for six.
	   		case 0: d_num=0.25;
                    outDate = DateUtils.changeDate(inDate, 0, 3);
                    num_text = "三个月";
                    break;
	   		case 1: d_num=0.5;
                    outDate = DateUtils.changeDate(inDate, 0, 6);
                    num_text = "半年";
                    break;
	   		case 2: d_num=1;
                    outDate = DateUtils.changeDate(inDate, 1, 0);
                    num_text = "一年";
                    break;
	   		case 3: d_num=2;
                    outDate = DateUtils.changeDate(inDate, 2, 0);
                    num_text = "两年";
                    break;
	   		case 4: d_num=3;
                    outDate = DateUtils.changeDate(inDate, 3, 0);
                    num_text = "三年";
                    break;
	   		case 5: d_num=5;
                    outDate = DateUtils.changeDate(inDate, 5, 0);
                    num_text = "五年";
                    break;
	   		default:break;
	   	}
	   	// Annual rate times years. Example: 10000 at 2.75 for half a year gives 10000*2.75*0.5/100
	   	// = 137.5.
	   	double d_interest=MyMath.div(MyMath.mul(MyMath.mul(d_money, d_rate), 
	   			d_num), 100);
	   	double d_tax;
	   	//利息税每次变动的临界日期
	   	if (inDate.getTime()>=DateUtils.intToDate(SysConfig.taxrate_version).getTime()){
            d_tax=MyMath.mul(d_interest,(SysConfig.deposit_taxrate/100.0));
	   	}else{
            d_tax=getInterestTax1(d_money,inDate,outDate,d_rate);
	   	}
	   	double d_total=MyMath.add(d_money, MyMath.sub(d_interest, d_tax));

        txtDeposit_Interest1.setText(mdf.format(d_interest));
        txtDeposit_Tax1.setText(mdf.format(d_tax));
        txtDeposit_Total1.setText(mdf.format(d_total));

        text="条件-类型:定期-整存整取;期限:" + num_text+";"+
                "存入日期:"+txtDeposit2_InDate.getText().toString()+";"+
                "金额:"+edtDeposit2_Money.getText().toString()+"元;"+
                "年利率:"+edtDeposit2_Rate.getText().toString()+"%"+"\n"+
                "结果-利息:"+txtDeposit_Interest1.getText().toString()+"元;"+
                "税:"+txtDeposit_Tax1.getText().toString()+"元;"+
                "本息和:"+txtDeposit_Total1.getText().toString()+"元"+"\n"+
                "<"+"来自安卓应用--"+SysConfig.appName+">";
        GlobalVar.SendOperationInfo(getActivity(),"010402001","begincalc");
	 
        b=true;
		}
        return b;
    }
    /**
     * Regular-deposit calculation: d_money is deposited every month for d_num months.
     */
    private Boolean getResult3()   {
        Boolean b;
        if (edtDeposit3_Money.getText().toString().equals("")) {
	   		GlobalVar.InfoDialog(getActivity(),"请输入每月存入金额。" );
	   		edtDeposit3_Money.requestFocus();
	   		b = false;			
		}else if (edtDeposit3_Rate.getText().toString().equals("")) {
	   		GlobalVar.InfoDialog(getActivity(),"请输入年利率。" );
	   		edtDeposit3_Rate.requestFocus();
	   		b = false;			
		}else{
			
		Date inDate = DateUtils.stringToDate(txtDeposit3_InDate.getText().toString());
		Date outDate = null;
    	double d_money=Double.parseDouble(MyMath.deleteComma(edtDeposit3_Money.getText().toString())),
    	d_rate=Double.parseDouble(edtDeposit3_Rate.getText().toString());
	   	// Monthly rate, the annual percentage divided by 1200. For example, 2.4 gives 0.002.
	   	double m_rate=MyMath.div(d_rate, 1200);//月利率
	   	Integer d_num = 0;
	   	String num_text = "";
	   	Integer i = spNum2.getSelectedItemPosition();
	   	switch (i.intValue()) 	   	
	   	{
	   		case 0: d_num = 12;
                    outDate = DateUtils.changeDate(inDate, 1, 0);
                    num_text = "一年";
                    break;
	   		case 1: d_num = 36;
                    outDate = DateUtils.changeDate(inDate, 3, 0);
                    num_text = "三年";
                    break;
	   		case 2: d_num = 60;
                    outDate = DateUtils.changeDate(inDate, 5, 0);
                    num_text = "五年";
                    break;
	   		default:break;
	   	}
		// Each monthly deposit earns interest for the months it stays in, giving n(n+1)/2
		// deposit-months. Example: 1000 a month for 12 months at 2.4 gives 13*12*1000*0.002/2 =
		// 156.
		double d_interest=MyMath.div(MyMath.mul(MyMath.mul(
				MyMath.mul(d_num+1, d_num), d_money), m_rate), 2);
		double d_tax;
	   	//利息税每次变动的临界日期
	   	if (inDate.getTime()>=DateUtils.intToDate(SysConfig.taxrate_version).getTime()){
            d_tax=MyMath.mul(d_interest,(SysConfig.deposit_taxrate/100.0));
	   	}else{
            // The historical split here pro-rates the finished interest by days, so it takes
            // d_interest rather than the rate.
            d_tax=getInterestTax2(d_interest,inDate,outDate);
	   	}
		// Principal paid in, for example 1000*12 = 12000, which also feeds the total shown.
		double d_addup=MyMath.mul(d_money, d_num);
		double d_total=MyMath.add(d_addup, MyMath.sub(d_interest, d_tax));

        txtDeposit_Addup.setText(mdf.format(d_addup));
        txtDeposit_Interest2.setText(mdf.format(d_interest));
        txtDeposit_Tax2.setText(mdf.format(d_tax));
        txtDeposit_Total2.setText(mdf.format(d_total));

        text="条件-类型:定期-零存整取;期限:" + num_text+";"+
                "存入日期:"+txtDeposit3_InDate.getText().toString()+";"+
                "每月存入金额:"+edtDeposit3_Money.getText().toString()+"元;"+
                "年利率:"+edtDeposit3_Rate.getText().toString()+"%"+"\n"+
                "结果-累计存入金额:"+txtDeposit_Addup.getText().toString()+"元;"+
                "利息:"+txtDeposit_Interest2.getText().toString()+"元;"+
                "税:"+txtDeposit_Tax2.getText().toString()+"元;"+
                "本息和:"+txtDeposit_Total2.getText().toString()+"元"+"\n"+
                "<"+"来自安卓应用--"+SysConfig.appName+">";
        GlobalVar.SendOperationInfo(getActivity(),"010402002","begincalc");
		 
        b=true;
		}
        return b;
    }

    /**
     * Calculation for a lump sum paid back in equal instalments. The term spinner gives years, and
     * spFrequency gives how often an instalment is paid.
     */
    private Boolean getResult4()   {
        Boolean b;
        if (edtDeposit4_Money.getText().toString().equals("")) {
	   		GlobalVar.InfoDialog(getActivity(),"请输入存款金额。" );
	   		edtDeposit4_Money.requestFocus();
	   		b = false;			
		}else if (edtDeposit4_Rate.getText().toString().equals("")) {
	   		GlobalVar.InfoDialog(getActivity(),"请输入年利率。" );
	   		edtDeposit4_Rate.requestFocus();
	   		b = false;			
		}else{
			
		Date inDate = DateUtils.stringToDate(txtDeposit4_InDate.getText().toString());
		Date outDate = null;
    	double d_money=Double.parseDouble(MyMath.deleteComma(edtDeposit4_Money.getText().toString())),
		   		d_rate=Double.parseDouble(edtDeposit4_Rate.getText().toString());
	   	double m_rate=MyMath.div(d_rate, 1200);//月利率
	   	Integer d_num=0, g_num=0,interval=0;//年数,支取总期数,间隔月数
	   	String  num_text = "";
	   	Integer i=spNum3.getSelectedItemPosition();
	   	switch(i)
	   	{
	   		case 0:d_num = 1;
                    outDate = DateUtils.changeDate(inDate, 1, 0);
                    num_text = "一年";
                    break;
	   		case 1:d_num = 3;
                    outDate = DateUtils.changeDate(inDate, 3, 0);
                    num_text = "三年";
                    break;
	   		case 2:d_num = 5;
                    outDate = DateUtils.changeDate(inDate, 5, 0);
                    num_text = "五年";
                    break;
	   		default:break;
	   	}
	   	
	   	String fre_text = "";
	   	Integer f=spFrequency.getSelectedItemPosition();
	   	switch (f)
	   	{
	   		// Frequency positions 0 to 2 mean monthly, quarterly and half-yearly. g_num is the
	   		// number of payouts and interval the months between them; for example, three years
	   		// quarterly gives 12 payouts 3 months apart.
	   		case 0:
	   			g_num=d_num*12;
	   			interval=1;
	   			fre_text = "每月";
	   			break;
	   		case 1:
	   			g_num=d_num*4;
	   			interval=3;
	   			fre_text = "每季度";
	   			break;
	   		case 2:
	   			g_num=d_num*2;
	   			interval=6;
	   			fre_text = "每半年";
	   			break;
	   		default:break;
	   	}
                    	
	   	// Interest on a balance falling linearly from d_money to d_each. Example: 12000 over 1
	   	// year monthly at 2.4 gives d_each 1000 and (12000+1000)*0.002*12*1/2 = 156; quarterly
	   	// gives d_each 3000 and 15000*0.002*4*3/2 = 180.
	   	double d_each=MyMath.div(d_money, g_num);//每次支取本金
	   	double d_interest=MyMath.div(MyMath.mul(MyMath.mul(
	   			MyMath.mul(MyMath.add(d_money, d_each), m_rate), g_num), interval), 2);
	   	double d_tax;
	   	//利息税每次变动的临界日期
	   	if (inDate.getTime()>=DateUtils.intToDate(SysConfig.taxrate_version).getTime()){
            d_tax=MyMath.mul(d_interest,(SysConfig.deposit_taxrate/100.0));
	   	}else{
            d_tax=getInterestTax2(d_interest,inDate,outDate);
	   	}

        txtDeposit_Interest3.setText(mdf.format(d_interest));
        txtDeposit_Tax3.setText(mdf.format(d_tax));
        // This panel's total label shows the amount of each payout, not principal plus interest.
        txtDeposit_Total3.setText(mdf.format(d_each));

        text="条件-类型:定期-整存零取;期限:" + num_text+";"+
                "存入日期:"+txtDeposit4_InDate.getText().toString()+";"+
                "金额:"+edtDeposit4_Money.getText().toString()+"元;"+
                "年利率:"+edtDeposit4_Rate.getText().toString()+"%;"+
                "支取频度:"+fre_text+"\n"+
                "结果-利息:"+txtDeposit_Interest3.getText().toString()+"元;"+
                "税:"+txtDeposit_Tax3.getText().toString()+"元;"+
                "每次支取金额:"+txtDeposit_Total3.getText().toString()+"元"+"\n"+
                "<"+"来自安卓应用--"+SysConfig.appName+">";
        GlobalVar.SendOperationInfo(getActivity(),"010402003","begincalc");

        b=true;
		}
        return b;
    }

    /**
     * Interest-payout calculation. g_num is the term in months, used to spread the interest into
     * monthly payouts.
     */
    private Boolean getResult5()   {
        Boolean b;
        if (edtDeposit5_Money.getText().toString().equals("")) {
	   		GlobalVar.InfoDialog(getActivity(),"请输入存款金额。" );
	   		edtDeposit5_Money.requestFocus();
	   		b = false;			
		}else if (edtDeposit5_Rate.getText().toString().equals("")) {
	   		GlobalVar.InfoDialog(getActivity(),"请输入年利率。" );
	   		edtDeposit5_Rate.requestFocus();
	   		b = false;			
		}else{
			
		Date inDate = DateUtils.stringToDate(txtDeposit5_InDate.getText().toString());
		Date outDate = null;
    	double d_money=Double.parseDouble(MyMath.deleteComma(edtDeposit5_Money.getText().toString())),
		   		d_rate=Double.parseDouble(edtDeposit5_Rate.getText().toString());
	   	Integer d_num=0, g_num=0;//年数,月数
	   	String num_text = "";
	   	Integer i=spNum4.getSelectedItemPosition();
	   	switch(i)
	   	{
	   		case 0:d_num=1;
                    g_num=12;
                    outDate = DateUtils.changeDate(inDate, 1, 0);
                    num_text = "一年";
                    break;
	   		case 1:d_num=3;
                    g_num=36;
                    outDate = DateUtils.changeDate(inDate, 3, 0);
                    num_text = "三年";
                    break;
	   		case 2:d_num=5;
                    g_num=60;
                    outDate = DateUtils.changeDate(inDate, 5, 0);
                    num_text = "五年";
                    break;
	   		default:break;
	   	}	   	
	   	// Example: 12000 at 3.0 for three years gives 12000*3*3/100 = 1080 interest, which is 30 a
	   	// month over 36 months.
	   	double d_interest=MyMath.div(MyMath.mul(MyMath.mul(d_money, d_rate), 
	   			d_num), 100);
	   	double d_interest_month=MyMath.div(d_interest, g_num);
	   	double d_tax;
	   	//利息税每次变动的临界日期	   
	   	if (inDate.getTime()>=DateUtils.intToDate(SysConfig.taxrate_version).getTime()){
            d_tax=MyMath.mul(d_interest,(SysConfig.deposit_taxrate/100.0));
	   	}else{
            // The historical split here counts months and part-months, so it takes the monthly
            // interest, not the total.
            d_tax=getInterestTax3(d_interest_month,inDate,outDate);
	   	}
	   	

	   	double d_total=MyMath.sub(MyMath.add(d_money, d_interest), d_tax);
	   	 
        // The interest label shows the monthly payout. The total is still principal plus all
        // interest minus tax.
        txtDeposit_Interest4.setText(mdf.format(d_interest_month));
        txtDeposit_Tax4.setText(mdf.format(d_tax));
        txtDeposit_Total4.setText(mdf.format(d_total));

        text="条件-类型:定期-存本取息;期限:" + num_text+";"+
                "存入日期:"+txtDeposit5_InDate.getText().toString()+";"+
                "金额:"+edtDeposit5_Money.getText().toString()+"元;"+
                "年利率:"+edtDeposit5_Rate.getText().toString()+"%"+"\n"+
                "结果-每月支取利息:"+txtDeposit_Interest4.getText().toString()+"元;"+
                "税:"+txtDeposit_Tax4.getText().toString()+"元;"+
                "本息和:"+txtDeposit_Total4.getText().toString()+"元"+"\n"+
                "<"+"来自安卓应用--"+SysConfig.appName+">";

        GlobalVar.SendOperationInfo(getActivity(),"010402004","begincalc");
        b=true;
		}
        return b;
    }

    private Boolean getResult7(){
        // 通知存款一次性整存整取
        Boolean b;
        if (edtDeposit6_Num.getText().toString().equals("")) {
            GlobalVar.InfoDialog(getActivity(), "请输入存款期限。");
            edtDeposit6_Num.requestFocus();
            b = false;
        }else if(edtDeposit6_Money.getText().toString().equals("")){
            GlobalVar.InfoDialog(getActivity(), "请输入存款金额。");
            edtDeposit6_Money.requestFocus();
            b = false;
        }else if(Double.parseDouble(MyMath.deleteComma(edtDeposit6_Money.getText().toString()))<50000){
        	GlobalVar.InfoDialog(getActivity(),"存款金额必须不少于50000元。");
        	edtDeposit6_Money.requestFocus();
        	b=false;
        }else if (edtDeposit6_Rate.getText().toString().equals("")) {
            GlobalVar.InfoDialog(getActivity(), "请输入年利率。");
            edtDeposit6_Rate.requestFocus();
            b = false;
        } else{
            Integer d_num=Integer.parseInt(edtDeposit6_Num.getText().toString());
            Integer g_num=0;
            String ntype_text = "";
            Integer i = spNotify.getSelectedItemPosition();
            switch(i.intValue())
            {
                case 0:g_num = 1;
                    ntype_text="一天";
                    break;
                case 1:g_num =7;
                    ntype_text="七天";
                    break;
                default:break;
            }
            // The term in days may not be shorter than the notice period. Example: 5 days under
            // the 7-day type brings up the dialog quoting 7.
            if (d_num<g_num){
                GlobalVar.InfoDialog(getActivity(),"存款期限不能少于"+g_num+"天。");
                edtDeposit6_Num.requestFocus();
                b=false;
            }else{
                double d_money = Double.parseDouble(MyMath.deleteComma(edtDeposit6_Money.getText().toString())),
                        d_rate = Double.parseDouble(edtDeposit6_Rate.getText().toString());
                //利息计算规则:金额*天数*年利率/360
                double d_interest = MyMath.div(MyMath.mul(MyMath.mul(d_money, d_rate),
                        d_num), 36000);
                double d_tax = MyMath.mul(d_interest, (SysConfig.deposit_taxrate / 100.0));
                double d_total = MyMath.add(d_money, MyMath.sub(d_interest, d_tax));

                // Writes to the lo_result1 labels, which depositKindChanged shows for this kind as
                // well.
                txtDeposit_Interest1.setText(mdf.format(d_interest));
                txtDeposit_Tax1.setText(mdf.format(d_tax));
                txtDeposit_Total1.setText(mdf.format(d_total));

                text = "条件-类型:通知存款;通知类型:" + ntype_text + ";" +
                        "期限:" + edtDeposit6_Num.getText().toString() + "天;" +
                        "金额:" + edtDeposit6_Money.getText().toString() + "元;" +
                        "年利率:" + edtDeposit6_Rate.getText().toString() + "%" + "\n" +
                        "结果-利息:" + txtDeposit_Interest1.getText().toString() + "元;" +
                        "税:" + txtDeposit_Tax1.getText().toString() + "元;" +
                        "本息和:" + txtDeposit_Total1.getText().toString() + "元" + "\n" +
                        "<" + "来自安卓应用--" + SysConfig.appName + ">";
                GlobalVar.SendOperationInfo(getActivity(),"010403001","begincalc");
                b = true;
            }
        }
        return b;
    }

    /**
     * Runs getDepositInfo on a new thread when GlobalVar.checkNetwork allows it. Offline, only a
     * toast appears, and ap_Bank keeps just the default entry.
     */
    private void t_getDepositInfo(){
    	//启动网络线程，获取各银行存款利率
    	if (GlobalVar.checkNetwork(getActivity(), "")){
    		Runnable r=new Runnable(){
        		@Override
        		public void run() {
        			try {
    					getDepositInfo();
    				} catch (Exception e) {
    					e.printStackTrace();
    				}		    				
        		}    		
        	};
        	//创建线程，启动网络操作
        	new Thread(r).start();
    	}else{
    		Toast.makeText(getActivity(),"本机未联网，只能使用人民银行基准利率。" +
                    "如需选择其他银行，请联网!", Toast.LENGTH_LONG).show();
    	}    	
    }

    /**
     * POSTs an empty form to the rate service. On HTTP 200 it replaces jsonArr with the
     * "depositrate_list" array. Other statuses and exceptions show a toast and return false; the
     * caller ignores this result.
     */
    private boolean getDepositInfo()   {
        boolean b=true;
        String uriAPI = "http://rates.example/lccalc/getdepositinfo.php";
        HttpPost httpRequest = new HttpPost(uriAPI);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        try {

            httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse httpResponse = new DefaultHttpClient()
                    .execute(httpRequest);// 取得HTTP响应
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String strResult = EntityUtils.toString(httpResponse.getEntity());
                JSONObject json_bank = new JSONObject(strResult);
                jsonArr = json_bank.getJSONArray("depositrate_list");
                // The assignment to jsonArr comes first, so the posted block finds the list when
                // it copies the names into ap_Bank.
                new Thread(this).start();
            } else {
                GlobalVar.ShowToast(getActivity(), "请求无响应,请升级程序或联系开发者!", Toast.LENGTH_LONG);
                b=false;
            }
        } catch (ClientProtocolException e) {
        	GlobalVar.ShowToast(getActivity(),"3:"+e.getMessage().toString() ,Toast.LENGTH_SHORT);
            e.printStackTrace();
            b=false;
        } catch (IOException e) {
            GlobalVar.ShowToast(getActivity(),"存款银行及利率由云计算器服务器提供，无法连接云计算服务器,请检查网络!" ,Toast.LENGTH_SHORT);
            e.printStackTrace();
            b=false;
        }catch (Exception e) {
        	GlobalVar.ShowToast(getActivity(), "5:"+e.getMessage().toString(),Toast.LENGTH_SHORT);
	   		e.printStackTrace();
            b=false;
        }
        return b;
    }

    /**
     * Starts getHistoricalRate on a new thread when the network check passes. Offline, nothing
     * happens and the rate field keeps its current text.
     */
    private void t_getHistoricalRate(final String rate_name, final String rate_version){
    	//启动网络线程，获取历史利率
    	if (GlobalVar.checkNetwork(getActivity(), "")){
    		Runnable r=new Runnable(){
        		@Override
        		public void run() {
        			try {
                        getHistoricalRate(rate_name,rate_version);
    				} catch (Exception e) {
    					e.printStackTrace();
    				}		    				
        		}    		
        	};
        	//创建线程，启动网络操作
        	new Thread(r).start();
    	}
    }

    /**
     * POSTs the rate key and the integer date as form fields. Only an HTTP 200 reply is used: it
     * becomes json, and run() is started to apply it.
     */
    private void getHistoricalRate(String rate_name,String rate_version)   {
        String uriAPI = "http://rates.example/lccalc/gethistoricalrate.php";
        HttpPost httpRequest = new HttpPost(uriAPI);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("rate_name", rate_name));
        params.add(new BasicNameValuePair("rate_version", rate_version));
        try {
            httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse httpResponse = new DefaultHttpClient()
                    .execute(httpRequest);// 取得HTTP响应
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String strResult = EntityUtils.toString(httpResponse.getEntity());
                json = new JSONObject(strResult);
                // json is assigned before the flag is raised and before the thread starts, so
                // run() always reads this reply.
                needHisRate=true;
                new Thread(this).start();
            }
        } catch (ClientProtocolException e) {
            GlobalVar.ShowToast(getActivity(),"3:"+e.getMessage().toString() ,Toast.LENGTH_SHORT);
            e.printStackTrace();
        } catch (IOException e) {
            GlobalVar.ShowToast(getActivity(),"历史存款利率由云计算器服务器提供，无法连接云计算服务器,请检查网络!" ,Toast.LENGTH_SHORT);
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 从服务器获取各银行存款利率

	private Runnable updateTimeElasped = new Runnable() {
        // Starts the bank-list fetch, then reposts itself through postAtTime with the wall-clock
        // reading taken before the fetch.
        public void run() {        	
				try {
				    long currentMilliseconds = System.currentTimeMillis();
				    t_getDepositInfo();
                	timer.postAtTime(this, currentMilliseconds);
				} catch (Exception e) {
					e.printStackTrace();
				}        	
        } 
        }; 

	/**
	 * Historical interest tax for a fixed-term deposit, worked from money and rate rather than the
	 * interest. Days falling between dt1 and dt2 are taxed at a fifth of money*rate*days/36000,
	 * days between dt2 and dt3 at a twentieth, and days outside those windows add nothing.
	 */
	private Double getInterestTax1(Double money,Date inDate, Date outDate,Double vRate){
        //储蓄存款利息所得税税率：
        //1999-11-01至2007-08-14为20％；
        //2007-08-15至2008-10-08为5％；
        //2008-10-09起为0。
        Double result = 0.0;
        // Band boundaries dt1 < dt2 < dt3, parsed on every call.
        Date dt1=DateUtils.stringToDate("1999-11-01");
        Date dt2=DateUtils.stringToDate("2007-08-15");
        Date dt3=DateUtils.stringToDate("2008-10-09");
        long tmpInt=0;
        if (inDate.getTime()<dt1.getTime()){
            //开户时利息税率
            if(outDate.getTime()>=dt1.getTime()&&outDate.getTime()<dt2.getTime()){
                tmpInt=DateUtils.getDayNumBetweenTwoDate(dt1, outDate);
                // Example: 10000 at rate 3.6 with 100 days in the first band gives
                // 10000*100*3.6/180000 = 20. That is a fifth of the 100 interest those days earn.
                result=MyMath.mul(money,MyMath.mul(tmpInt,vRate/180000));
            }else if (outDate.getTime()>=dt2.getTime()&&outDate.getTime()<dt3.getTime()){
                tmpInt=DateUtils.getDayNumBetweenTwoDate(dt1, dt2);
                result=MyMath.mul(money,MyMath.mul(tmpInt,vRate/180000));

                tmpInt=DateUtils.getDayNumBetweenTwoDate(dt2, outDate);
                // The divisor 720000 is 36000*20, a twentieth of the interest; the same 100 days
                // here would give 5.
                result=result+MyMath.mul(money,MyMath.mul(tmpInt,vRate/720000));
            }else if (outDate.getTime()>=dt3.getTime()){
                tmpInt=DateUtils.getDayNumBetweenTwoDate(dt1, dt2);
                result=MyMath.mul(money,MyMath.mul(tmpInt,vRate/180000));

                tmpInt=DateUtils.getDayNumBetweenTwoDate(dt2, dt3);
                result=result+MyMath.mul(money,MyMath.mul(tmpInt,vRate/720000));
            }
        }else if (inDate.getTime()>=dt1.getTime()&&inDate.getTime()<dt2.getTime()){
            //开户时利息税率
            if(outDate.getTime()>=dt1.getTime() && outDate.getTime()<dt2.getTime()){
                //支取时利息税率:在同一阶段内
                tmpInt=DateUtils.getDayNumBetweenTwoDate(inDate, outDate);
                result=MyMath.mul(money,MyMath.mul(tmpInt,vRate/180000));
            }else if (outDate.getTime()>=dt2.getTime()&&outDate.getTime()<dt3.getTime()){
                //跨阶段
                tmpInt=DateUtils.getDayNumBetweenTwoDate(inDate, dt2);
                result=MyMath.mul(money,MyMath.mul(tmpInt,vRate/180000));

                tmpInt=DateUtils.getDayNumBetweenTwoDate(dt2, outDate);
                result=result+MyMath.mul(money,MyMath.mul(tmpInt,vRate/720000));
            }else if (outDate.getTime()>=dt3.getTime()){
                tmpInt=DateUtils.getDayNumBetweenTwoDate(inDate, dt2);
                result=MyMath.mul(money,MyMath.mul(tmpInt,vRate/180000));

                tmpInt=DateUtils.getDayNumBetweenTwoDate(dt2, dt3);
                result=result+MyMath.mul(money,MyMath.mul(tmpInt,vRate/720000));
            }
        }else if (inDate.getTime()>=dt2.getTime()&&inDate.getTime()<dt3.getTime()){
            //开户时利息税率
            if(outDate.getTime()>=dt2.getTime() && outDate.getTime()<dt3.getTime()){
                //支取时利息税率:在同一阶段内
                tmpInt=DateUtils.getDayNumBetweenTwoDate(inDate, outDate);
                result=MyMath.mul(money,MyMath.mul(tmpInt,vRate/720000));
            }else if (outDate.getTime()>=dt3.getTime()){
                //跨阶段
                tmpInt=DateUtils.getDayNumBetweenTwoDate(inDate, dt3);
                result=MyMath.mul(money,MyMath.mul(tmpInt,vRate/720000));
            }
        }
        return result;
    }

	/**
	 * Historical tax for the regular and instalment deposits. The finished interest is split in
	 * proportion to the days falling in each band, then taxed at 0.2 between dt1 and dt2 or 0.05
	 * between dt2 and dt3. Days on or after dt3 add nothing.
	 */
	private Double getInterestTax2(Double interest,Date inDate, Date outDate){
        //储蓄存款利息所得税税率：
        //1999-11-01至2007-08-14为20％；
        //2007-08-15至2008-10-08为5％；
        //2008-10-09起为0。
        Double result = 0.0;
        Date dt1=DateUtils.stringToDate("1999-11-01");
        Date dt2=DateUtils.stringToDate("2007-08-15");
        Date dt3=DateUtils.stringToDate("2008-10-09");
        // Total days of the deposit, the denominator of every share below.
        long totalDays=DateUtils.getDayNumBetweenTwoDate(inDate, outDate);
        long tmpInt=0;
        if (inDate.getTime()<dt1.getTime()){
            //开户时利息税率
            if(outDate.getTime()>=dt1.getTime()&&outDate.getTime()<dt2.getTime()){
                tmpInt=DateUtils.getDayNumBetweenTwoDate(dt1, outDate);
                // Example: 156 interest over 365 days, with 200 days in the 0.2 band, gives
                // 156*200/365*0.2 ≈ 17.10. If the other 165 days fall in the 0.05 band they add
                // 156*165/365*0.05 ≈ 3.53.
                result=MyMath.mul(MyMath.mul(interest,MyMath.div(tmpInt,totalDays)), 0.2);
            }
        }else if (inDate.getTime()>=dt1.getTime()&&inDate.getTime()<dt2.getTime()){
            //开户时利息税率
            if(outDate.getTime()>=dt1.getTime() && outDate.getTime()<dt2.getTime()){
                //支取时利息税率:在同一阶段内
                tmpInt=DateUtils.getDayNumBetweenTwoDate(inDate, outDate);
                result=MyMath.mul(MyMath.mul(interest,MyMath.div(tmpInt,totalDays)), 0.2);
            }else if (outDate.getTime()>=dt2.getTime()&&outDate.getTime()<dt3.getTime()){
                //跨阶段
                tmpInt=DateUtils.getDayNumBetweenTwoDate(inDate, dt2);
                result=MyMath.mul(MyMath.mul(interest,MyMath.div(tmpInt,totalDays)), 0.2);

                tmpInt=DateUtils.getDayNumBetweenTwoDate(dt2, outDate);
                result=result+MyMath.mul(MyMath.mul(interest,MyMath.div(tmpInt,totalDays)), 0.05);
            }else if (outDate.getTime()>=dt3.getTime()){
                tmpInt=DateUtils.getDayNumBetweenTwoDate(inDate, dt2);
                result=MyMath.mul(MyMath.mul(interest,MyMath.div(tmpInt,totalDays)), 0.2);

                tmpInt=DateUtils.getDayNumBetweenTwoDate(dt2, dt3);
                result=result+MyMath.mul(MyMath.mul(interest,MyMath.div(tmpInt,totalDays)), 0.05);
            }
        }else if (inDate.getTime()>=dt2.getTime()&&inDate.getTime()<dt3.getTime()){
            //开户时利息税率
            if(outDate.getTime()>=dt2.getTime() && outDate.getTime()<dt3.getTime()){
                //支取时利息税率:在同一阶段内
                tmpInt=DateUtils.getDayNumBetweenTwoDate(inDate, outDate);
                result=MyMath.mul(MyMath.mul(interest,MyMath.div(tmpInt,totalDays)), 0.05);
            }else if (outDate.getTime()>=dt3.getTime()){
                //跨阶段
                tmpInt=DateUtils.getDayNumBetweenTwoDate(inDate, dt3);
                result=MyMath.mul(MyMath.mul(interest,MyMath.div(tmpInt,totalDays)), 0.05);
            }
        }
        return result;
    }

    /**
     * Historical tax for interest-payout deposits, counting monthly payouts in each band. Each
     * band's count is the whole months from DateUtils.getMonthNum plus part-month days over 30,
     * taxed at 0.2 or 0.05. dd, the start date's day of month, fixes where the part-months fall.
     * cld keeps the start date's time of day when its date is reset.
     */
    private Double getInterestTax3(Double m_interest,Date inDate, Date outDate){
        //储蓄存款利息所得税税率：
        //1999-11-01至2007-08-14为20％；
        //2007-08-15至2008-10-08为5％；
        //2008-10-09起为0。
        Double result = 0.0;
        long d_num,m_num;
        Date dt1=DateUtils.stringToDate("1999-11-01");
        Date dt2=DateUtils.stringToDate("2007-08-15");
        Date dt3=DateUtils.stringToDate("2008-10-09");
        GregorianCalendar cld=new GregorianCalendar();
        GregorianCalendar cld2=new GregorianCalendar();
        cld.setTime(inDate);
        int dd=cld.get(Calendar.DATE);
        if (inDate.getTime()<dt1.getTime()){
            //开户时利息税率
            if(outDate.getTime()>=dt1.getTime()&&outDate.getTime()<dt2.getTime()){
                // Days before dd in dt1's month form the part-month, and whole months are counted
                // from day dd of that month. Example: dd 20 gives 19/30; with 10 whole months and
                // 30 monthly interest the tax is 30*10.633*0.2 ≈ 63.8.
                d_num=dd-1;
                cld.set(1999, 10, dd);//注意:前一个月从0开始计数，如11月是10
                m_num=DateUtils.getMonthNum(cld.getTime(), outDate);
                result=MyMath.mul(MyMath.mul(m_interest,MyMath.add(MyMath.div(d_num,30),m_num)), 0.2);
            }
        }else if (inDate.getTime()>=dt1.getTime()&&inDate.getTime()<dt2.getTime()){
            //开户时利息税率
            if(outDate.getTime()>=dt1.getTime() && outDate.getTime()<dt2.getTime()){
                //支取时利息税率:在同一阶段内
                m_num=DateUtils.getMonthNum(inDate, outDate);
                result=MyMath.mul(MyMath.mul(m_interest,m_num), 0.2);
            }else if (outDate.getTime()>=dt2.getTime()&&outDate.getTime()<dt3.getTime()){
                //跨阶段
                if (dd<=15){
                    d_num=15-dd;
                }else {
                    d_num=31-dd+15;
                }
                cld.set(2007, 7, 15);
                m_num=DateUtils.getMonthNum(inDate, cld.getTime());
                result=MyMath.mul(MyMath.mul(m_interest,MyMath.add(MyMath.div(d_num,30),m_num)), 0.2);

                // The 0.05 share starts at the first day dd after dt2. Example: dd 10 gives 26
                // days and an anchor at day 10 of the month after dt2's month; dd 20 gives 5 days
                // and an anchor at day 20 of dt2's month.
                if (dd<15){
                    d_num=dd+16;
                    cld.set(2007, 8, dd);
                }else {
                    d_num=dd-15;
                    cld.set(2007, 7, dd);
                }
                m_num=DateUtils.getMonthNum(cld.getTime(), outDate);
                result=result+MyMath.mul(MyMath.mul(m_interest,MyMath.add(MyMath.div(d_num,30),m_num)), 0.05);
            }else if (outDate.getTime()>=dt3.getTime()){
                if (dd<=15){
                    d_num=15-dd;
                }else {
                    d_num=31-dd+15;
                }
                cld.set(2007, 7, 15);
                m_num=DateUtils.getMonthNum(inDate, cld.getTime());
                result=MyMath.mul(MyMath.mul(m_interest,MyMath.add(MyMath.div(d_num,30),m_num)), 0.2);

                // The anchor and the part-month after dt2 are chosen as in the branch above; the
                // part-month before dt3 is added to d_num below.
                if (dd<15){
                    d_num=dd+16;
                    cld.set(2007, 8, dd);
                }else {
                    d_num=dd-15;
                    cld.set(2007, 7, dd);
                }
                // cld2 is a fresh calendar set to day 9 of dt3's month. Whole months in the 0.05
                // band are counted up to it from the anchor chosen above.
                cld2.set(2008, 9, 9);
                m_num=DateUtils.getMonthNum(cld.getTime(), cld2.getTime());
                // Part-month before dt3, which falls on day 9. Payout day 5 adds 9-5 = 4 days;
                // payout day 20 adds 30-20+9 = 19 days.
                if (dd<=9){
                    d_num=d_num+9-dd;
                }else {
                    d_num=d_num+30-dd+9;
                }
                result=result+MyMath.mul(MyMath.mul(m_interest,MyMath.add(MyMath.div(d_num,30),m_num)), 0.05);
            }
        }else if (inDate.getTime()>=dt2.getTime()&&inDate.getTime()<dt3.getTime()){
            //开户时利息税率
            if(outDate.getTime()>=dt2.getTime() && outDate.getTime()<dt3.getTime()){
                //支取时利息税率:在同一阶段内
                m_num=DateUtils.getMonthNum(inDate, outDate);
                result=MyMath.mul(MyMath.mul(m_interest,m_num), 0.05);
            }else if (outDate.getTime()>=dt3.getTime()){
                //跨阶段
                if (dd<=9){
                    d_num=9-dd;
                }else {
                    d_num=30-dd+9;
                }
                cld.set(2008, 9, 9);
                m_num=DateUtils.getMonthNum(inDate, cld.getTime());
                result=MyMath.mul(MyMath.mul(m_interest,MyMath.add(MyMath.div(d_num,30),m_num)), 0.05);
            }
        }
        return result;
    }
	
}
