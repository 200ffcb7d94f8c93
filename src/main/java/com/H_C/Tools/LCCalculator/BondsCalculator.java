/*
 * Fragment screen that sends bond terms (coupon frequency, total and face amount, term, coupon
 * rate and market rate) as a form POST to a remote calculation service, then shows the returned
 * issue price, bond count and per-period schedule. A button tap leads to beginCalc on a worker
 * thread. beginCalc stores the parsed reply in json and starts run(), which posts the view updates
 * through handler. The fields listdata, json, idx and i_type are shared by these threads:
 * beginCalc clears or sets them, and run() reads them and fills listdata. Each finished result is
 * also written to a CSV file, summarised into the "MAIL" preferences, and can be opened in
 * BondsList.
 */
package com.H_C.Tools.LCCalculator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BondsCalculator extends Fragment implements Runnable{
	private ScrollView svBonds;
	private Spinner m_Spinner;
	private ArrayAdapter<CharSequence> m_adapterForSpinner;
	private EditText edtTotalMoney,edtSingleMoney,edtNum,edtPaperRatio,edtRealRatio;
	private LinearLayout tabRealRatio;
	private TextView txtPrice,txtCount;
	private Button btnBeginCalc,btnViewItem;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private JSONObject json;
	/**
	 * Schedule rows keyed B_NUM to B_PVALUE: an opening row, one row per period, then a totals
	 * row. It is cleared at each calculation and handed whole to BondsList.
	 */
	private ArrayList<HashMap<String, String>> listdata = new ArrayList<HashMap<String, String>>();
	private String text = "";
	/**
	 * CSV name written by saveResultListFile and stored under ATTACH in the preferences.
	 */
	private final String fName="result_list.csv";
	/**
	 * Bound to the looper of the thread that constructs the fragment; run() posts all of its view
	 * work through it.
	 */
	private Handler handler=new Handler();
	String i_type = "年付";
	/**
	 * Spinner position of the last calculation, -1 until the first one; run() reads it to enable
	 * or disable the view button.
	 */
	int idx=-1;
	
    /**
     * dcm rounds to two decimals without grouping (3.456 gives "3.46") for values parsed back to
     * double; mdf adds grouping (1234567.8 gives "1,234,567.80") for display.
     */
    private DecimalFormat dcm = new DecimalFormat("##0.00");
    private DecimalFormat mdf = new DecimalFormat(",###.00");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
	}  
	@Override  
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  
	        Bundle savedInstanceState) {  
	    // Inflate the layout for this fragment  
	    return inflater.inflate(R.layout.bondscalculator, container, false); 
	}
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);  
		View detailsFrame = getActivity().findViewById(R.id.details);
        String acn=this.getActivity().getComponentName().getClassName();
        // Views and listeners are set up only when the activity has a details frame or is the
        // container activity; otherwise every view field and the editor stay null.
        if (detailsFrame != null||acn.equals("com.H_C.Tools.LCCalculator.CalculatorContainer")) {  
            processExtraData();
            findViews();  
            setListeners();
        }
		
	}

	@Override
	public void run() {
		// The calling thread only queues this work; all view access happens on the handler's
		// thread.
		handler.post(new Runnable(){

			@Override
			public void run() {
				
				try{
					// The service returns price and count as strings inside the JSON object.
					double price=Double.parseDouble(json.getString("price"));
					int count=Integer.parseInt(json.getString("count"));
					txtPrice.setText(mdf.format(price));
					txtCount.setText(json.getString("count"));
					JSONArray jArray = json.getJSONArray("bondslist");
					double t_pinterest=0,t_rinterest=0,t_amortization=0;
					// Opening row, period 0, whose value is price times count, e.g. 98.50 × 1000
					// gives 98,500.00.
					HashMap<String, String> h1 = new HashMap<String, String>();
					h1.put("B_NUM", "0");
					h1.put("B_PINTEREST", "");
					h1.put("B_RINTEREST", "");
					h1.put("B_AMORTIZATION", "");
					h1.put("B_PVALUE", mdf.format(MyMath.mul(price, count)));
					listdata.add(h1);
					// Numbering is 1-based while the array is read at i-1. The keys "1" to "4"
					// fill book interest, paid interest, amortization and closing book value.
					for(int i=1;i<=jArray.length();i++)
					{
						HashMap<String, String> h = new HashMap<String, String>();
						JSONObject e = jArray.getJSONObject(i-1);  
						Double d1=Double.parseDouble(e.getString("1"));
						Double d2=Double.parseDouble(e.getString("2"));
						Double d3=Double.parseDouble(e.getString("3"));
						Double d4=Double.parseDouble(e.getString("4"));
						h.put("B_NUM", String.valueOf(i));
						h.put("B_PINTEREST", mdf.format(d1));
						h.put("B_RINTEREST", mdf.format(d2));
						h.put("B_AMORTIZATION", mdf.format(d3));
						h.put("B_PVALUE", mdf.format(d4));
						listdata.add(h);
						// Totals add values already rounded to two decimals, so they match the
						// shown rows. Two periods of 10.004 show 10.00 each and total 20.00, where
						// the raw sum 20.008 would show 20.01.
						t_pinterest=MyMath.add(t_pinterest,Double.parseDouble(dcm.format(d1)));
						t_rinterest=MyMath.add(t_rinterest,Double.parseDouble(dcm.format(d2)));
						t_amortization=MyMath.add(t_amortization,Double.parseDouble(dcm.format(d3)));
					}
					HashMap<String, String> h2 = new HashMap<String, String>();
					h2.put("B_NUM", "合计");
					h2.put("B_PINTEREST", mdf.format(t_pinterest));
					h2.put("B_RINTEREST", mdf.format(t_rinterest));
					h2.put("B_AMORTIZATION", mdf.format(t_amortization));
					h2.put("B_PVALUE","");
					listdata.add(h2);
					
				}catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				svBonds.fullScroll(ScrollView.FOCUS_DOWN);
				// The list button is enabled only for positions 0 to 3, the periodic coupon modes.
				// Zero-coupon and pay-at-maturity keep it disabled.
				if(idx<4){
					btnViewItem.setEnabled(true);
				}else{
					btnViewItem.setEnabled(false);
				}
				// The summary uses the field text as currently displayed, including the grouping
				// commas added on focus loss.
				text = "条件-付息方式:"+i_type+";融资总额:"+edtTotalMoney.getText().toString()+"元;"+
						 "面值:"+edtSingleMoney.getText().toString()+"元;期限:"+edtNum.getText().toString()+
						 "年;票面利率"+edtPaperRatio.getText().toString()+"%;市场利率:"+edtRealRatio.getText().toString()+
						 "%\n结果-发行价格:"+txtPrice.getText().toString()+"元;发行数量:"+txtCount.getText().toString()+
						 "张\n<来自安卓应用"+SysConfig.appName+">";
				saveResultListFile();
				// These three keys in the "MAIL" preferences hold the latest result; commit writes
				// them synchronously.
				editor.putBoolean("HAS_RESULT", true);
				editor.putString("TEXT", text);
				editor.putString("ATTACH", fName);
				editor.commit();		
				GlobalVar.SendOperationInfo(getActivity(), "020101001", "begincalc");
							
			}			
		});		
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// The request code is not checked. Any RESULT_OK reply supplies INTEREST as a string,
		// which is reformatted, e.g. "4.5" becomes "4.50".
		switch (resultCode){
			case FragmentActivity.RESULT_OK:
				Bundle b=data.getExtras();
				double iInterest=Double.parseDouble(b.getString("INTEREST"));
				edtRealRatio.setText(dcm.format(iInterest));
				break;
			default:
				break;
		}
	}
    private void processExtraData() {
		// The editor is kept for run(), so this must happen before any calculation finishes.
		sp=getActivity().getSharedPreferences("MAIL", Context.MODE_PRIVATE);
		editor=sp.edit();
	}
    private void findViews(){
		svBonds=(ScrollView) getActivity().findViewById(R.id.bonds_scrollview);
		m_Spinner=(Spinner)getActivity().findViewById(R.id.bonds_spinner);
		// The order of the adds below fixes the positions that beginCalc maps to PayMode, so
		// reordering them changes what is sent.
		m_adapterForSpinner=new ArrayAdapter<CharSequence>(getActivity(),R.layout.myspinner);
		m_adapterForSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_Spinner.setAdapter(m_adapterForSpinner);
		m_adapterForSpinner.add("年付");
		m_adapterForSpinner.add("半年付");
		m_adapterForSpinner.add("季付");
		m_adapterForSpinner.add("月付");
		m_adapterForSpinner.add("零息债券");
		m_adapterForSpinner.add("到期还本付息");
		edtTotalMoney=(EditText)getActivity().findViewById(R.id.edt_bonds_totalmoney);
		edtSingleMoney=(EditText)getActivity().findViewById(R.id.edt_bonds_singlemoney);
		edtNum=(EditText)getActivity().findViewById(R.id.edt_bonds_num);
		edtPaperRatio=(EditText)getActivity().findViewById(R.id.edt_bonds_paperratio);
		edtRealRatio=(EditText)getActivity().findViewById(R.id.edt_bonds_realratio);
		tabRealRatio=(LinearLayout)getActivity().findViewById(R.id.tab_bonds_realratio);
		tabRealRatio.setClickable(true);
		txtPrice=(TextView)getActivity().findViewById(R.id.txt_bonds_price);
		txtCount=(TextView)getActivity().findViewById(R.id.txt_bonds_count);
		btnBeginCalc=(Button)getActivity().findViewById(R.id.btn_bonds_begincalc);
		btnViewItem=(Button)getActivity().findViewById(R.id.btn_bonds_view);
		// Stays disabled until run() has a result to list.
		btnViewItem.setEnabled(false);
	}
    private void setListeners(){
		
		edtTotalMoney.setOnFocusChangeListener(edtFocusChange);
		edtSingleMoney.setOnFocusChangeListener(edtFocusChange);
		m_Spinner.setOnItemSelectedListener(selected_BondsKind);
		tabRealRatio.setOnClickListener(click_SelRatio);
		btnBeginCalc.setOnClickListener(click_BeginCalc);
		btnViewItem.setOnClickListener(click_ViewItem);
	}
    
    /**
     * Selection changes do nothing; the position is read only when a calculation starts.
     */
    private AdapterView.OnItemSelectedListener selected_BondsKind=new AdapterView.OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
			
		}
	};
	private View.OnClickListener click_SelRatio=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent=new Intent();  
			intent.setClass(getActivity(), SelectRatio.class); 
			Bundle bd=new Bundle();
			// SelectRatio starts from "0"; its answer arrives in onActivityResult.
			bd.putString("INTEREST", "0");
			intent.putExtras(bd);
			startActivityForResult(intent,0);
		}
	};
	private View.OnClickListener click_BeginCalc=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// The calculation starts only when the network check passes.
			if(GlobalVar.checkNetwork(getActivity(), ""))
				t_beginCalc();
		}
	};
	/**
	 * Runs the network call off the calling thread; any uncaught exception is only printed.
	 */
	private void t_beginCalc()
	{
		Runnable r=new Runnable(){
			public void run(){
				try{
					beginCalc();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		new Thread(r).start();
	}
	
	private void beginCalc(){
		// Cleared here before the request, since run() only appends rows.
		listdata.clear();
		String PayMode="12";
		idx=m_Spinner.getSelectedItemPosition();
		// PayMode is the number of months between coupons: 12, 6, 3 and 1, then "0" for
		// zero-coupon and "all" for payment at maturity. Any other position keeps the default "12"
		// and the previous i_type.
		switch(idx){
			case 0:
				PayMode="12";
				i_type="年付";
				break;
			case 1:
				PayMode="6";
				i_type="半年付";
				break;
			case 2:
				PayMode="3";
				i_type="季付";
				break;
			case 3:
				PayMode="1";
				i_type="月付";
				break;
			case 4:
				PayMode="0";
				i_type="零息债券";
				// Zero-coupon always sends a coupon rate of 0, whatever the field held; the field is
				// set on the main thread, before run() reads it for the summary.
				GlobalVar.onMainThread(getActivity(), new Runnable(){
					public void run(){
						edtPaperRatio.setText("0");
					}
				});
				break;
			case 5:
				PayMode="all";
				i_type="到期还本付息";
				break;
		}
		// Validation stops at the first failing field, shows a dialog and moves focus to that
		// field.
		if(edtSingleMoney.getText().toString().equals("")){
			GlobalVar.InfoDialog(getActivity(), "请输入债券面值。");
			GlobalVar.RequestFocus(edtSingleMoney);
			return;
		}
		if(edtNum.getText().toString().equals("")){
			GlobalVar.InfoDialog(getActivity(), "请输入债券期限。");
			GlobalVar.RequestFocus(edtNum);
			return;
		}
		if(edtPaperRatio.getText().toString().equals("")&&idx!=4){
			GlobalVar.InfoDialog(getActivity(), "请输入票面利率。");
			GlobalVar.RequestFocus(edtPaperRatio);
			return;
		}
		if(edtRealRatio.getText().toString().equals("")&&idx==4){
			GlobalVar.InfoDialog(getActivity(), "请输入市场利率。");
			GlobalVar.RequestFocus(edtRealRatio);
			return;
		}
		String TotalMoney,SingleMoney,Num,PaperRatio,RealRatio;
		// An empty total falls back to the face value, i.e. a single bond. Amounts pass through
		// MyMath.deleteComma because the focus listener writes grouped text into these fields.
		if(edtTotalMoney.getText().toString().equals(""))
			TotalMoney=MyMath.deleteComma(edtSingleMoney.getText().toString());
		else
			TotalMoney=MyMath.deleteComma(edtTotalMoney.getText().toString());
		SingleMoney=MyMath.deleteComma(edtSingleMoney.getText().toString());
		Num=edtNum.getText().toString();
		if(idx==4) PaperRatio="0";else PaperRatio=edtPaperRatio.getText().toString();
		// An empty market rate falls back to the coupon rate, so coupon 5 with a blank market rate
		// sends 5 for both.
		if(edtRealRatio.getText().toString().equals(""))
			RealRatio=edtPaperRatio.getText().toString();
		else
			RealRatio=edtRealRatio.getText().toString();
		String uriAPI = "http://www.calc-service.example/lccalc/bondscalculator.php"; //POST请求访问服务器  
		HttpPost httpRequest = new HttpPost(uriAPI);  
		List <NameValuePair> params = new ArrayList<NameValuePair>();  
		params.add(new BasicNameValuePair("paymode",PayMode));  
		params.add(new BasicNameValuePair("totalmoney",TotalMoney));  
		params.add(new BasicNameValuePair("singlemoney",SingleMoney)); 
		params.add(new BasicNameValuePair("num",Num)); 
		params.add(new BasicNameValuePair("paperratio",PaperRatio)); 
		params.add(new BasicNameValuePair("realratio",RealRatio));
		try{
			// Parameters are sent form-encoded in UTF-8.
			httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));  
			 
			//发送请求   
			HttpClient httpclient = new DefaultHttpClient();  
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// Only a 200 reply is parsed; a JSON parse failure lands in the generic catch below.
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				String strResult = EntityUtils.toString(httpResponse.getEntity()); 

				json = new JSONObject(strResult);
				// The second thread only runs run(), which posts the display work through handler.
				new Thread(this).start();
			} else{
				// Each failure path shows a message, hides the keyboard and returns without
				// starting run().
				GlobalVar.ShowToast(getActivity(), "请求无响应,请升级程序或联系开发者!",Toast.LENGTH_LONG);
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    	 	imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				return;
			}  
		} catch (ClientProtocolException e) {  
			GlobalVar.ShowToast(getActivity(), "3:"+e.getMessage().toString(), Toast.LENGTH_SHORT);
			e.printStackTrace();
    	 	InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    	 	imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			return;  
		} catch (IOException e) {  
			GlobalVar.ShowToast(getActivity(), "无法连接云计算服务器,请检查网络!", Toast.LENGTH_SHORT);  
			e.printStackTrace();   
    	 	InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    	 	imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			return;  
		}catch(Exception e){
			GlobalVar.ShowToast(getActivity(), "5:"+e.getMessage().toString(), Toast.LENGTH_SHORT);
			e.printStackTrace();
    	 	InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    	 	imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			return;
		}
		// The success path hides the keyboard as well.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	 	imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		
	}

	private View.OnFocusChangeListener edtFocusChange=new View.OnFocusChangeListener(){
		@Override
		public void onFocusChange(View v, boolean hasFocus) {		
			// On losing focus, numeric text is regrouped, e.g. "1500000" becomes "1,500,000.00".
			if(!hasFocus){
				String s=((EditText) v).getText().toString();
				if(GlobalVar.isFloatOrInt(s)){
					double d=Double.parseDouble(s);
					((EditText) v).setText(mdf.format(d));
				}
			}
		}
	};
	private View.OnClickListener click_ViewItem=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent=new Intent();  
			intent.setClass(getActivity(), BondsList.class); 
			Bundle bd=new Bundle();
			// The whole row list travels as a Serializable extra; ArrayList and HashMap are both
			// serializable.
			bd.putSerializable("LISTDATA", listdata);
			intent.putExtras(bd);
			startActivity(intent);  
		}
	};
	private void saveResultListFile()
	{
		// Read through a view: the screen may have been left while the request ran, and the
		// detached fragment's own getResources() then throws.
		String fPath=svBonds.getResources().getString(R.string.output_filepath);
		HashMap<String, String> h;
		FileService fs = new FileService(getActivity());
		try{
			// Writes a header, then one line per listdata row, including the opening and totals
			// rows.
			fs.OpenFile(fPath,fName);
			fs.Writeln("期数,账面利息费用,实际支付利息,摊销,期末账面净值");
			for (int i=0;i<listdata.size();i++){
				h=listdata.get(i);
				String tmp;
				// Grouping commas are dropped so they don't split CSV columns. The char ','
				// appends a comma just as the string literals do.
				tmp=h.get("B_NUM")+","+MyMath.deleteComma(h.get("B_PINTEREST"))+","+MyMath.deleteComma(h.get("B_RINTEREST"))+','+
						MyMath.deleteComma(h.get("B_AMORTIZATION"))+","+MyMath.deleteComma(h.get("B_PVALUE"));
				fs.Writeln(tmp);
			}
			fs.CloseFile();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
