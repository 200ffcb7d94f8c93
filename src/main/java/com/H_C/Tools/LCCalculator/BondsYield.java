/*
 * Runs a bond-yield calculator screen with three kinds of yield, chosen in a spinner that shows
 * the matching input panel. When the button is pressed, the network is checked and a worker thread
 * validates the chosen panel's fields. It then posts the inputs with a mode number to a remote
 * server and keeps the parsed JSON reply in a shared field. A second thread hands the reply to the
 * UI handler, which shows the result with two decimals and scrolls down. It also builds a text
 * summary and saves it with a result flag in the "MAIL" shared preferences. findViews,
 * setListeners and processExtraData must run in onActivityCreated before any click, because every
 * other method uses the fields they fill.
 */
package com.H_C.Tools.LCCalculator;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Runnable so the same instance can be started on a thread after a reply arrives; its
 * run() only forwards the result display to the UI handler.
 */
public class BondsYield extends Fragment implements Runnable{
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private Spinner m_Spinner;
	private ScrollView svBondsYield;
	private Button btnBeginCalc;
	private TextView txtResult;
	private ArrayAdapter<CharSequence> m_adapterForSpinner;
	private LinearLayout lo_bondsyield1,lo_bondsyield2,lo_bondsyield3;
	private EditText edtBondsYield1_IssuePrice;
	private EditText edtBondsYield1_SellPrice;
	private EditText edtBondsYield1_Interest;
	private EditText edtBondsYield1_Year;
	private EditText edtBondsYield2_BuyPrice;
	private EditText edtBondsYield2_AllIncome;
	private EditText edtBondsYield2_Year;
	private EditText edtBondsYield3_BuyPrice;
	private EditText edtBondsYield3_SellPrice;
	private EditText edtBondsYield3_Interest;
	private EditText edtBondsYield3_Year;
	/**
	 * Holds the last summary built in run(); it is replaced on each result and then written to
	 * preferences under "TEXT".
	 */
	private String text="";
	/**
	 * Created when the fragment is constructed, so it posts to that thread's looper; run() relies
	 * on this to touch views from a background thread.
	 */
	private Handler handler = new Handler(); 
	/**
	 * Written by the worker thread in getResult1/2/3 and read later by the posted UI task; it
	 * keeps the reply from the most recent successful request.
	 */
	private JSONObject json;
	/**
	 * Spinner position of the current calculation, -1 until the first click. run() uses it to
	 * choose which panel's fields go into the summary text.
	 */
	private int calcKind=-1;
	private DecimalFormat dcm;
	private DecimalFormat mdf;
	
	public BondsYield()
	{
		super();
		// Result format with at least one integer digit and exactly two decimals, e.g. 5.678
		// becomes "5.68".
		dcm=new DecimalFormat("##0.00");
		// Input format used on focus loss, with grouping and two fixed decimals, e.g. 1234.5
		// becomes "1,234.50" and 0.5 becomes ".50". The commas it adds are stripped again by
		// MyMath.deleteComma before sending.
		mdf=new DecimalFormat(",###.00");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		View detailsFrame = getActivity().findViewById(R.id.details);
		String acn = getActivity().getComponentName().getClassName();
		 
		// Views, preferences and listeners are wired only when the host activity has a details
		// frame or is the named container class. Otherwise all view fields stay null.
		if (detailsFrame != null || acn.equals("com.H_C.Tools.LCCalculator.CalculatorContainer")) {
			processExtraData();
			findViews();
			setListeners();
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bondsyield, container, false);
    }

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void run() {
		// Posts to the handler so the views are changed on the handler's thread and not on the
		// thread that started this run().
		handler.post(new Runnable() {
			@Override
			public void run() {
				float fResult;
				
				try {
					// Expects the server reply to carry a "result" string parseable as a float. If
					// it is missing or not numeric, the exception is printed and txtResult keeps
					// its previous text.
					fResult= Float.parseFloat(json.getString("result"));
					txtResult.setText(dcm.format(fResult).toString());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Scrolls to the bottom so the result view, placed at the end of the layout, comes
				// into sight.
				svBondsYield.fullScroll(ScrollView.FOCUS_DOWN);
				
				// Positions 0, 1 and 2 match the spinner entries and panels 1, 2 and 3. The
				// summary copies field text as displayed, commas included, and adds the shown
				// result with a percent sign and the app name. Any other calcKind leaves the
				// previous text unchanged.
				switch (calcKind) {
					case 0:
						text="条件-收益类型:出售;发行价格:"
							+ edtBondsYield1_IssuePrice.getText().toString()+"元;"
							+ "卖出价格:"+edtBondsYield1_SellPrice.getText().toString()+"元;"
							+ "持有期间利息:"
							+ edtBondsYield1_Interest.getText().toString()+"元;"
							+ "持有年限:"
							+ edtBondsYield1_Year.getText().toString()+"年"
							+ "\n结果-收益率:"
							+ txtResult.getText().toString()+"%\n"
							+ "<" + "来自安卓应用--"+SysConfig.appName+">";
						break;
					case 1:
						text="条件-收益类型:购买;买入价格:"
							+ edtBondsYield2_BuyPrice.getText().toString()+"元;"
							+ "到期本息:"
							+ edtBondsYield2_AllIncome.getText().toString()+"元;"
							+ "剩余年限:"
							+ edtBondsYield2_Year.getText().toString()+"年"
							+ "\n结果-收益率:"
							+ txtResult.getText().toString()+"%\n"
							+ "<" + "来自安卓应用--"+SysConfig.appName+">";
						break;
					case 2:
						text="条件-收益类型:持有;买入价格:"
							+ edtBondsYield3_BuyPrice.getText().toString()+"元;"
							+ "卖出价格:"+edtBondsYield3_SellPrice.getText().toString()+"元;"
							+ "持有期间利息:"
							+ edtBondsYield3_Interest.getText().toString()+"元;"
							+ "持有年限:"
							+ edtBondsYield3_Year.getText().toString()+"年"
							+ "\n结果-收益率:"
							+ txtResult.getText().toString()+"%\n"
							+ "<" + "来自安卓应用--"+SysConfig.appName+">";
						break;
					default:
						break;
				}
				// Reports the finished calculation through GlobalVar with a fixed operation code
				// and a "begincalc" tag, before the summary is stored.
				GlobalVar.SendOperationInfo(getActivity(), "020102001", "begincalc");
				// Marks that a result exists and stores the summary in the "MAIL" preferences.
				// commit() writes synchronously on the UI thread.
				editor.putBoolean("HAS_RESULT",true);
			    editor.putString("TEXT",text);
			    editor.commit();
			}
		});
	}
	
	private void processExtraData()
	{
    	// Opens the private "MAIL" preferences and keeps one editor. run() writes through this
    	// editor, so this must be called before any result arrives.
    	sp= getActivity().getSharedPreferences("MAIL",Context.MODE_PRIVATE);
    	editor=sp.edit();
	}
	
	private void findViews()
	{
		svBondsYield = (ScrollView) getActivity().findViewById(R.id.bondsyield_scrollview);
		m_Spinner = (Spinner) getActivity().findViewById(R.id.bondsyield_spinner);
		// Builds the spinner adapter empty and then adds three entries, whose order (sell, buy,
		// hold) fixes the positions used by the item listener, beginCalc and run().
		m_adapterForSpinner = new ArrayAdapter<CharSequence>(getActivity(),R.layout.myspinner);
		m_adapterForSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_Spinner.setAdapter(m_adapterForSpinner);
		m_adapterForSpinner.add("出售收益率");
		m_adapterForSpinner.add("购买收益率");
		m_adapterForSpinner.add("持有收益率");
		edtBondsYield1_IssuePrice=(EditText) getActivity().findViewById(R.id.edt_bondsyield1_issueprice);
		edtBondsYield1_SellPrice=(EditText) getActivity().findViewById(R.id.edt_bondsyield1_sellprice);
		edtBondsYield1_Interest=(EditText) getActivity().findViewById(R.id.edt_bondsyield1_interest);
		edtBondsYield1_Year=(EditText) getActivity().findViewById(R.id.edt_bondsyield1_year);
		edtBondsYield2_BuyPrice=(EditText) getActivity().findViewById(R.id.edt_bondyield2_buyprice);
		edtBondsYield2_AllIncome=(EditText) getActivity().findViewById(R.id.edt_bondsyield2_allincome);
		edtBondsYield2_Year=(EditText) getActivity().findViewById(R.id.edt_bondsyield2_year);
		edtBondsYield3_BuyPrice=(EditText) getActivity().findViewById(R.id.edt_bondsyield3_buyprice);
		edtBondsYield3_SellPrice=(EditText) getActivity().findViewById(R.id.edt_bondsyield3_sellprice);
		edtBondsYield3_Interest=(EditText) getActivity().findViewById(R.id.edt_bondsyield3_interest);
		edtBondsYield3_Year=(EditText) getActivity().findViewById(R.id.edt_bondsyield3_year);
		btnBeginCalc=(Button) getActivity().findViewById(R.id.btn_bondsyield_begincalc);
		lo_bondsyield1=(LinearLayout)getActivity().findViewById(R.id.lo_bondsyield1);
		lo_bondsyield2=(LinearLayout)getActivity().findViewById(R.id.lo_bondsyield2);
		lo_bondsyield3=(LinearLayout)getActivity().findViewById(R.id.lo_bondsyield3);
		txtResult=(TextView) getActivity().findViewById(R.id.txt_bondsyield_result);
	}

	/**
	 * Shared by the price and interest fields. On focus loss it reformats a valid number with mdf,
	 * e.g. "1234.5" becomes "1,234.50".
	 */
	private OnFocusChangeListener edtFocusChange = new OnFocusChangeListener(){

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Acts only when focus leaves the field, so typing is never rewritten mid-entry.
			if(hasFocus==false){
				String str_temp = ((EditText) v).getText().toString();
	    		// The GlobalVar check guards the parse. Text that fails it, including empty text,
	    		// is left unchanged.
	    		if(GlobalVar.isFloatOrInt(str_temp))
	    		{
		    	    double val = Double.parseDouble(str_temp);
		    	    ((EditText) v).setText(mdf.format(val).toString());
	    		}
			}			
		}};

	/**
	 * Attaches the formatter to the price and interest fields but not to the year fields. The year
	 * values therefore never gain commas and are sent without deleteComma.
	 */
	private void setListeners()
    {
    	edtBondsYield1_IssuePrice.setOnFocusChangeListener(edtFocusChange);
    	edtBondsYield1_SellPrice.setOnFocusChangeListener(edtFocusChange);
    	edtBondsYield1_Interest.setOnFocusChangeListener(edtFocusChange);
    	edtBondsYield2_BuyPrice.setOnFocusChangeListener(edtFocusChange);
    	edtBondsYield2_AllIncome.setOnFocusChangeListener(edtFocusChange);
    	edtBondsYield3_BuyPrice.setOnFocusChangeListener(edtFocusChange);
    	edtBondsYield3_SellPrice.setOnFocusChangeListener(edtFocusChange);
    	edtBondsYield3_Interest.setOnFocusChangeListener(edtFocusChange);

    	m_Spinner.setOnItemSelectedListener(selected_YieldKind);
        btnBeginCalc.setOnClickListener(click_BeginCalc);
        
    }
	
	private OnItemSelectedListener selected_YieldKind = new OnItemSelectedListener(){

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			// Shows the selected kind's panel and hides the other two. INVISIBLE keeps their space
			// in the layout, unlike GONE.
			switch(position)
            {
            	case 0:
            		lo_bondsyield1.setVisibility(View.VISIBLE);
            		lo_bondsyield2.setVisibility(View.INVISIBLE);
            		lo_bondsyield3.setVisibility(View.INVISIBLE);
            		break;
            	case 1:
            		lo_bondsyield1.setVisibility(View.INVISIBLE);
            		lo_bondsyield2.setVisibility(View.VISIBLE);
            		lo_bondsyield3.setVisibility(View.INVISIBLE);            		
            		break;
            	case 2:
            		lo_bondsyield1.setVisibility(View.INVISIBLE);
            		lo_bondsyield2.setVisibility(View.INVISIBLE);
            		lo_bondsyield3.setVisibility(View.VISIBLE);            		
            		break;
            }
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}};
	
	private OnClickListener click_BeginCalc = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// Starts a calculation only when GlobalVar reports a network connection; otherwise the
			// click does nothing here.
			if(GlobalVar.checkNetwork(getActivity(),"")){
				t_beginCalc();
			}
        }    	
    };
	
    /**
     * Runs beginCalc on a new thread so the blocking HTTP call stays off the UI thread. Any
     * exception it throws is printed and dropped.
     */
    private void t_beginCalc()
    {
        Runnable r = new Runnable(){
	    	@Override
	   	    public void run() {
		    	try {
		    	    beginCalc();
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    	}
	    	}
        };
        new Thread(r).start();    	
    }
    
    private void beginCalc()
    {
    	//根据选择项目进行计算
    	calcKind=m_Spinner.getSelectedItemPosition();
    	// Dispatches on the spinner position just saved in calcKind. A false return means a
    	// required field was empty, and the method stops before hiding the keyboard.
    	switch (calcKind) {
    	case 0:
			if(!getResult1())
			{
				return;
			}
			break;
		case 1:
			if(!getResult2())
			{
				return;
			}
			break;
		case 2:
			if(!getResult3())
			{
				return;
			}
			break;
		default:
			break;
		}
    	
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);  
        // Hides the soft keyboard from the window of the currently focused view once a request has
        // been attempted.
        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
    }
    
    /**
     * Handles the sell kind: checks the four fields in order, and the first empty one gets a
     * prompt dialog and focus. A field with only spaces counts as filled.
     */
    private Boolean getResult1()
    {
    	if(edtBondsYield1_IssuePrice.getText().toString().equals("")){
	        GlobalVar.InfoDialog(getActivity(), "请输入发行价格。");
	        GlobalVar.RequestFocus(edtBondsYield1_IssuePrice);
	        return false;
    	}
    	else if(edtBondsYield1_SellPrice.getText().toString().equals("")){
	        GlobalVar.InfoDialog(getActivity(), "请输入卖出价格。");
	        GlobalVar.RequestFocus(edtBondsYield1_SellPrice);
	        return false;
    	}
    	else if(edtBondsYield1_Interest.getText().toString().equals("")){
	        GlobalVar.InfoDialog(getActivity(), "请输入持有期间利息。");
	        GlobalVar.RequestFocus(edtBondsYield1_Interest);
	        return false;
    	}
    	else if(edtBondsYield1_Year.getText().toString().equals("")){
	        GlobalVar.InfoDialog(getActivity(), "请输入持有年限。");
	        GlobalVar.RequestFocus(edtBondsYield1_Year);
	        return false;
    	}
    	else{
    		String uriAPI = "http://www.calc-server.example/lccalc/bondsyield.php";  
    		
    		// Sends mode "1" with var1 to var4 as issue price, sell price, interest and years,
    		// form-encoded in UTF-8.
    		HttpPost httpRequest =new HttpPost(uriAPI);  
    		    		
    		List <NameValuePair> params=new ArrayList <NameValuePair>();
    		params.add(new BasicNameValuePair("mode","1"));
    		// deleteComma removes the grouping commas added by the focus formatter, e.g.
    		// "1,234.50" becomes "1234.50".
    		params.add(new BasicNameValuePair("var1",MyMath.deleteComma(edtBondsYield1_IssuePrice.getText().toString())));    		
    		params.add(new BasicNameValuePair("var2",MyMath.deleteComma(edtBondsYield1_SellPrice.getText().toString())));
    		params.add(new BasicNameValuePair("var3",MyMath.deleteComma(edtBondsYield1_Interest.getText().toString())));
    		params.add(new BasicNameValuePair("var4",edtBondsYield1_Year.getText().toString()));
    		 
			try { 
			     httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));  
			          
			     // A new DefaultHttpClient is created for each request, and the call blocks this
			     // worker thread until the server answers or fails.
			     HttpResponse httpResponse=new DefaultHttpClient().execute(httpRequest);  
			     
			     // Only HTTP 200 is parsed. Any other status shows a long toast and leaves json as
			     // it was.
			     if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){  

			         String strResult=EntityUtils.toString(httpResponse.getEntity());  
			         
			         // A body that is not a JSON object throws JSONException, which the generic
			         // catch below turns into a "5:" toast.
			         json=new JSONObject(strResult);
			         
			         // Starts this fragment's run() on another thread, which then posts the
			         // display work to the handler.
			         new Thread(this).start();  
			     } 
			     else{
			    	 GlobalVar.ShowToast(getActivity(), "请求无响应,请升级程序或联系开发者!", Toast.LENGTH_LONG);
			     }
			} 
			catch (ClientProtocolException e) {
				GlobalVar.ShowToast(getActivity(), "3:"+e.getMessage().toString(), Toast.LENGTH_SHORT);
				e.printStackTrace();
			} catch (IOException e) {
				// An IOException gets a fixed connection message. Protocol errors and other
				// exceptions show their own message after a "3:" or "5:" prefix.
				GlobalVar.ShowToast(getActivity(), "无法连接云计算服务器,请检查网络!", Toast.LENGTH_SHORT);
				e.printStackTrace();//网络未连接
			} catch (Exception e) {
				GlobalVar.ShowToast(getActivity(), "5:"+e.getMessage().toString(), Toast.LENGTH_SHORT);
				e.printStackTrace();
			}
    	}
		// Reached after any request attempt, whatever its outcome, so false is returned only for
		// an empty field.
		return true;
    }

    /**
     * Handles the buy kind with three required fields: buy price, principal plus interest at
     * maturity, and remaining years.
     */
    private Boolean getResult2()
    {
    	if(edtBondsYield2_BuyPrice.getText().toString().equals("")){
	        GlobalVar.InfoDialog(getActivity(), "请输入买入价格。");
	        GlobalVar.RequestFocus(edtBondsYield2_BuyPrice);
	        return false;
    	}
    	else if(edtBondsYield2_AllIncome.getText().toString().equals("")){
	        GlobalVar.InfoDialog(getActivity(), "请输入到期本息。");
	        GlobalVar.RequestFocus(edtBondsYield2_AllIncome);
	        return false;
    	}
    	else if(edtBondsYield2_Year.getText().toString().equals("")){
	        GlobalVar.InfoDialog(getActivity(), "请输入剩余年限。");
	        GlobalVar.RequestFocus(edtBondsYield2_Year);
	        return false;
    	}
    	else{
    		String uriAPI = "http://www.calc-server.example/lccalc/bondsyield.php";  
    		
    		HttpPost httpRequest =new HttpPost(uriAPI);  
    		    		
    		List <NameValuePair> params=new ArrayList <NameValuePair>();
    		params.add(new BasicNameValuePair("mode","2"));
    		params.add(new BasicNameValuePair("var1",MyMath.deleteComma(edtBondsYield2_BuyPrice.getText().toString())));    		
    		params.add(new BasicNameValuePair("var2",MyMath.deleteComma(edtBondsYield2_AllIncome.getText().toString())));
    		params.add(new BasicNameValuePair("var3",edtBondsYield2_Year.getText().toString()));
    		// This kind has only three inputs, so var4 is sent as a fixed "0" to keep the
    		// four-parameter request shape.
    		params.add(new BasicNameValuePair("var4", "0"));
    		 
			try { 
			     httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));  
			          
			     HttpResponse httpResponse=new DefaultHttpClient().execute(httpRequest);  
			     
			     if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){  

			         String strResult=EntityUtils.toString(httpResponse.getEntity());  
			         
			         json=new JSONObject(strResult);
			         
			         new Thread(this).start();  
			     } 
			     else{
			    	 GlobalVar.ShowToast(getActivity(), "请求无响应,请升级程序或联系开发者!", Toast.LENGTH_LONG);
			     }
			} 
			catch (ClientProtocolException e) {
				GlobalVar.ShowToast(getActivity(), "3:"+e.getMessage().toString(), Toast.LENGTH_SHORT);
				e.printStackTrace();
			} catch (IOException e) {
				GlobalVar.ShowToast(getActivity(), "无法连接云计算服务器,请检查网络!", Toast.LENGTH_SHORT);
				e.printStackTrace();//网络未连接
			} catch (Exception e) {
				GlobalVar.ShowToast(getActivity(), "5:"+e.getMessage().toString(), Toast.LENGTH_SHORT);
				e.printStackTrace();
			}
    	}
		// As in getResult1, true follows any request attempt, and only empty-field validation
		// returns false.
		return true;
    }
    
    /**
     * Handles the hold kind with the same four checks and error handling as getResult1, but with
     * buy price in place of issue price.
     */
    private Boolean getResult3()
    {
    	if(edtBondsYield3_BuyPrice.getText().toString().equals("")){
	        GlobalVar.InfoDialog(getActivity(), "请输入买入价格。");
	        GlobalVar.RequestFocus(edtBondsYield3_BuyPrice);
	        return false;
    	}
    	else if(edtBondsYield3_SellPrice.getText().toString().equals("")){
	        GlobalVar.InfoDialog(getActivity(), "请输入卖出价格。");
	        GlobalVar.RequestFocus(edtBondsYield3_SellPrice);
	        return false;
    	}
    	else if(edtBondsYield3_Interest.getText().toString().equals("")){
	        GlobalVar.InfoDialog(getActivity(), "请输入持有期间利息。");
	        GlobalVar.RequestFocus(edtBondsYield3_Interest);
	        return false;
    	}
    	else if(edtBondsYield3_Year.getText().toString().equals("")){
	        GlobalVar.InfoDialog(getActivity(), "请输入持有年限。");
	        GlobalVar.RequestFocus(edtBondsYield3_Year);
	        return false;
    	}
    	else{
    		String uriAPI = "http://www.calc-server.example/lccalc/bondsyield.php";  
    		
    		HttpPost httpRequest =new HttpPost(uriAPI);  
    		    		
    		List <NameValuePair> params=new ArrayList <NameValuePair>();
    		// Mode "3" selects the hold calculation on the server. var1 to var3 have commas
    		// removed, and var4 sends the years as typed.
    		params.add(new BasicNameValuePair("mode","3"));
    		params.add(new BasicNameValuePair("var1",MyMath.deleteComma(edtBondsYield3_BuyPrice.getText().toString())));    		
    		params.add(new BasicNameValuePair("var2",MyMath.deleteComma(edtBondsYield3_SellPrice.getText().toString())));
    		params.add(new BasicNameValuePair("var3",MyMath.deleteComma(edtBondsYield3_Interest.getText().toString())));
    		params.add(new BasicNameValuePair("var4", edtBondsYield3_Year.getText().toString()));
    		 
			try { 
			     httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));  
			          
			     HttpResponse httpResponse=new DefaultHttpClient().execute(httpRequest);  
			     
			     if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){  

			         String strResult=EntityUtils.toString(httpResponse.getEntity());  
			         
			         json=new JSONObject(strResult);
			         
			         new Thread(this).start();
			         
			     } 
			     else{
			    	 GlobalVar.ShowToast(getActivity(), "请求无响应,请升级程序或联系开发者!", Toast.LENGTH_LONG);
			     }
			} 
			catch (ClientProtocolException e) {
				GlobalVar.ShowToast(getActivity(), "3:"+e.getMessage().toString(), Toast.LENGTH_SHORT);
				e.printStackTrace();
			} catch (IOException e) {
				GlobalVar.ShowToast(getActivity(), "无法连接云计算服务器,请检查网络!", Toast.LENGTH_SHORT);
				e.printStackTrace();//网络未连接
			} catch (Exception e) {
				GlobalVar.ShowToast(getActivity(), "5:"+e.getMessage().toString(), Toast.LENGTH_SHORT);
				e.printStackTrace();
			}
    	}
		// True follows any request attempt, and only empty-field validation returns false.
		return true;
    }

}
