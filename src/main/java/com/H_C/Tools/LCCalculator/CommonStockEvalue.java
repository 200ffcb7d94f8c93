/*
 * Values a common stock under one of two dividend models, zero growth or constant growth. The
 * spinner picks the model and shows its input panel. The Begin button, once a network check
 * passes, runs a worker thread that validates the fields, posts them as a UTF-8 form to a remote
 * endpoint and stores the parsed JSON reply in json. A second thread then runs this fragment's
 * run(), which posts to the handler to show the formatted "result", scroll down, build a summary
 * text and save it in the "MAIL" preferences. Views, preferences and listeners are set up only in
 * onActivityCreated, so the other methods depend on that call having happened.
 */
package com.H_C.Tools.LCCalculator;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonStockEvalue extends Fragment implements Runnable{
	/**
	 * Last summary text; built on the handler's thread and saved under "TEXT".
	 */
	private String text = "" ;
	/**
	 * Bound to the looper of the thread that constructs the fragment; run() posts through it so
	 * view updates happen there rather than on the network threads.
	 */
	private Handler handler = new Handler();
	private EditText edtCommonStockEvalue1_Divident;	
	private EditText edtCommonStockEvalue1_Rate;
	private EditText edtCommonStockEvalue2_Divident;	
	private EditText edtCommonStockEvalue2_Rate;
	private EditText edtCommonStockEvalue2_Rate2;
	private Button btnBeginCalc;
	private LinearLayout lo_commonstockevalue1;
	private LinearLayout lo_commonstockevalue2;
	private TextView txtPrice;      //计算结果
	private Spinner m_Spinner;
	private ArrayAdapter<CharSequence> m_adapterForSpinner;
	/**
	 * Spinner position captured by beginCalc (0 = zero growth, 1 = constant growth) and read later
	 * by run() to pick the summary template; -1 until the first calculation.
	 */
	private int calcKind = -1;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	/**
	 * Formats with grouping and exactly two decimals, e.g. 1234.5 -> "1,234.50"; 0.5 -> ".50"
	 * because the pattern has no required integer digit.
	 */
	private DecimalFormat mdf = new DecimalFormat(",###.00");
	/**
	 * Written on the worker thread, then read by the Runnable that run() posts; it holds the most
	 * recent successful reply.
	 */
	private JSONObject json;
	private ScrollView svCommonStockEvalue;
	
	@Override  
	public void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState);  
	}

	@Override  
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
        View detailsFrame = getActivity().findViewById(R.id.details );
        String acn = getActivity().getComponentName().getClassName();
		// Setup is skipped unless a details frame exists or the host is CalculatorContainer; if
		// skipped, no listeners are attached and the fragment does nothing.
		if (detailsFrame != null || acn.equals("com.H_C.Tools.LCCalculator.CalculatorContainer")) {

			processExtraData();    		
            findViews();
            setListeners();
		}
	}
   
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.commonstockevalue, container, false);
        return view;
    }

    @Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Runs on a thread started by getResult1/getResult2 and only posts work to the handler.
	 */
	@Override   
	public void run() {   
		// 更新界面        
		handler.post(new Runnable() {
			public void run() {
				try {
					// If "result" is missing or not numeric, the exception is printed and txtPrice
					// keeps its old text, yet the summary is still built and saved.
					float price = Float.parseFloat(json.getString("result"));
					txtPrice.setText(mdf.format(price));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        	svCommonStockEvalue.fullScroll(View.FOCUS_DOWN); 
				// Any other calcKind leaves text as it was, so the previously saved summary is
				// written again.
				switch (calcKind) {
				case 0:
					text = "条件-估价模型:零增长股利估价模型;每股年股利:"+edtCommonStockEvalue1_Divident.getText().toString()+"元;要求报酬率:"+edtCommonStockEvalue1_Rate.getText().toString()+"%\n"
							+ "结果-普通股价格:"+txtPrice.getText().toString()+"元\n"
							+ "<来自安卓应用--理财计算器>"; 				
					break;
				case 1:
					text = "条件-估价模型:固定增长股利折现模型;第1年预期每股股利:"+edtCommonStockEvalue2_Divident.getText().toString()+"元;要求报酬率:"
							+edtCommonStockEvalue2_Rate.getText().toString()+"%;固定年股利增长率:"+edtCommonStockEvalue2_Rate2.getText().toString()+"%\n"
							+ "结果-普通股价格:"+txtPrice.getText().toString()+"元\n"
							+ "<来自安卓应用--"+ SysConfig.appName + ">";    		                            
					break;
				default:
					break; 
				}   
				GlobalVar.SendOperationInfo(getActivity(), "020201001", "begincalc");
				// HAS_RESULT and TEXT are committed together so readers of "MAIL" see a result
				// flag along with its text.
				editor.putBoolean("HAS_RESULT", true);
				editor.putString("TEXT", text);
				editor.commit();
			}
        });
		
	}

	private void processExtraData() {
		// Must run before any calculation, since run() writes through editor.
		sp = getActivity().getSharedPreferences("MAIL", Context.MODE_PRIVATE);
		editor = sp.edit();
	}
	
	private void findViews() {

		svCommonStockEvalue = (ScrollView) getActivity().findViewById(R.id.commonstockevalue_scrollview);
		m_Spinner = (Spinner)getActivity().findViewById(R.id.commonstockevalue_spinner);

		/*  估价模型下拉框  */	 
		m_adapterForSpinner = new ArrayAdapter<CharSequence>(getActivity(),R.layout.myspinner);  
		m_adapterForSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_Spinner.setAdapter(m_adapterForSpinner); 
		// Entry order must match the positions that selected_CommonStockEvalue and beginCalc
		// switch on.
		m_adapterForSpinner.add("零增长股利估价模型");
		m_adapterForSpinner.add("固定增长股利折现模型");	
		
		edtCommonStockEvalue1_Divident = (EditText) getActivity().findViewById(R.id.edt_commonstockevalue1_divident);
		edtCommonStockEvalue1_Rate = (EditText) getActivity().findViewById(R.id.edt_commonstockevalue1_rate);
		edtCommonStockEvalue2_Divident = (EditText) getActivity().findViewById(R.id.edt_commonstockevalue2_divident);
		edtCommonStockEvalue2_Rate = (EditText) getActivity().findViewById(R.id.edt_commonstockevalue2_rate);
		edtCommonStockEvalue2_Rate2 = (EditText) getActivity().findViewById(R.id.edt_commonstockevalue2_rate2);		
		btnBeginCalc = (Button) getActivity().findViewById(R.id.btn_commonstockevalue_begincalc);		
		lo_commonstockevalue1 = (LinearLayout) getActivity().findViewById(R.id.lo_commonstockevalue1);
		lo_commonstockevalue2 = (LinearLayout) getActivity().findViewById(R.id.lo_commonstockevalue2);
		txtPrice = (TextView) getActivity().findViewById(R.id.txt_commonstockevalue_price);
	}
	
	private void setListeners() {
		edtCommonStockEvalue1_Divident.setOnFocusChangeListener(edtFocusChange);
		edtCommonStockEvalue2_Divident.setOnFocusChangeListener(edtFocusChange);
		m_Spinner.setOnItemSelectedListener(selected_CommonStockEvalue);
		btnBeginCalc.setOnClickListener(click_BeginCalc);
	}

	/**
	 * On losing focus, a numeric entry is reformatted with mdf, e.g. "1234.5" becomes "1,234.50".
	 * Only the two dividend fields use it, which is why those values pass through
	 * MyMath.deleteComma before sending.
	 */
	private View.OnFocusChangeListener edtFocusChange = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				String s = ((EditText) v).getText().toString();
				if (GlobalVar.isFloatOrInt(s)) {
					double d = Double.parseDouble(s);
					((EditText) v).setText(mdf.format(d));
				}
			}
		}
	};

	/* 根据所选估价模型切换输入区域 */
	private AdapterView.OnItemSelectedListener selected_CommonStockEvalue = new AdapterView.OnItemSelectedListener() {		
		// INVISIBLE hides the other panel but keeps its space in the layout, so the visible panel
		// does not move.
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			switch (position) {
			case 0:
				lo_commonstockevalue1.setVisibility(View.VISIBLE);
				lo_commonstockevalue2.setVisibility(View.INVISIBLE);	
				break;
			case 1:
				lo_commonstockevalue1.setVisibility(View.INVISIBLE);
				lo_commonstockevalue2.setVisibility(View.VISIBLE);
				break;		
			default:
				break;
			}
		}
		public void onNothingSelected(AdapterView<?> arg0) {   
		}   
	};	

	private View.OnClickListener click_BeginCalc = new View.OnClickListener(){
		public void onClick(View v) {
			// The request is started only when GlobalVar.checkNetwork reports success; otherwise
			// the click does nothing here.
			if (GlobalVar.checkNetwork(getActivity(),""))
				t_beginCalc(); 
		}
	};
	
	/**
	 * The HTTP call blocks, so it runs on a new thread. Any exception it throws is printed and
	 * dropped.
	 */
	private void t_beginCalc() {
		Runnable r = new Runnable() {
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
	
	private void beginCalc() {
		// Reads the spinner position once, so later spinner changes cannot alter which summary
		// run() builds for this request.
		calcKind = m_Spinner.getSelectedItemPosition();
		switch (calcKind) {
		case 0:
			getResult1(); 
			break;
		case 1:
			getResult2(); 
			break;
		default:
			break;
		}    
		// 隐藏输入法面板(软键盘)    
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Runs after getResult returns, which is after the blocking request has finished or
		// failed.
		imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Checks the fields in order, dividend then rate. At the first empty field it shows a dialog,
	 * moves focus there and returns false without sending anything. Otherwise it posts mode "1"
	 * and returns true whether or not the request succeeds. beginCalc ignores the return value.
	 */
	private Boolean getResult1() {
		Boolean bFinished = true;
		if (edtCommonStockEvalue1_Divident.getText().toString().equals("")) {
			GlobalVar.InfoDialog(getActivity(),"请输入每股年股利。");
			GlobalVar.RequestFocus(edtCommonStockEvalue1_Divident);
			bFinished = false;
		} else if (edtCommonStockEvalue1_Rate.getText().toString().equals("")) {
			GlobalVar.InfoDialog(getActivity(),"请输入要求报酬率。");
			GlobalVar.RequestFocus(edtCommonStockEvalue1_Rate);
			bFinished = false;
		} else {
			String uriAPI = "http://www.stockcalc.example/lccalc/commonstockevalue.php";
			HttpPost httpRequest = new HttpPost(uriAPI);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mode", "1"));
			params.add(new BasicNameValuePair("var1",
					MyMath.deleteComma(edtCommonStockEvalue1_Divident.getText().toString())));
			params.add(new BasicNameValuePair("var2", edtCommonStockEvalue1_Rate.getText().toString()));
			// The zero-growth model has no growth rate, so var3 is fixed at "0".
			params.add(new BasicNameValuePair("var3", "0"));
			try {
				// 设置字符集
				HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8");
				// 请求httpRequest
				httpRequest.setEntity(httpentity);
				// 取得默认的HttpClient
				HttpClient httpclient = new DefaultHttpClient();
				// 取得HttpResponse
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				// HttpStatus.SC_OK表示连接成功
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 取得返回的字符串
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					json = new JSONObject(strResult);
		            // Parsing happens before the thread starts, so run() never sees a half-built
		            // object; a reply that is not valid JSON falls to the generic catch below.
		            new Thread(CommonStockEvalue.this).start();	  	                      
				} else {
					// Any status other than 200 leaves json unchanged and starts no UI update.
					GlobalVar.ShowToast(getActivity(), "请求无响应,请升级程序或联系开发者!", Toast.LENGTH_LONG);
				}
			} catch (ClientProtocolException e) {
				// Toasts prefix "3:" or "5:" so protocol errors can be told apart from other
				// failures; connection failures get their own message.
				GlobalVar.ShowToast(getActivity(), "3:" + e.getMessage().toString(), Toast.LENGTH_SHORT);
				e.printStackTrace();
			} catch (IOException e) {
				GlobalVar.ShowToast(getActivity(), "无法连接云计算服务器,请检查网络!", Toast.LENGTH_SHORT);
				e.printStackTrace();
			} catch (Exception e) {
				GlobalVar.ShowToast(getActivity(), "5:" + e.getMessage().toString(), Toast.LENGTH_SHORT);
				e.printStackTrace();
			}
		}
		return bFinished;
	}

	/**
	 * Same flow as getResult1, but with three required fields checked in order (dividend, rate,
	 * growth rate) and mode "2".
	 */
	private Boolean getResult2() {
		Boolean bFinished = true;
		if (edtCommonStockEvalue2_Divident.getText().toString().equals("")) {
			GlobalVar.InfoDialog(getActivity(),"请输入第1年预期每股股利。");
			GlobalVar.RequestFocus(edtCommonStockEvalue2_Divident);
			bFinished = false;
		} else if (edtCommonStockEvalue2_Rate.getText().toString().equals("")) {
			GlobalVar.InfoDialog(getActivity(),"请输入要求报酬率。");
			GlobalVar.RequestFocus(edtCommonStockEvalue2_Rate);
			bFinished = false;
		} else if (edtCommonStockEvalue2_Rate2.getText().toString().equals("")){
			GlobalVar.InfoDialog(getActivity(),"请输入固定年股利增长率。");
			GlobalVar.RequestFocus(edtCommonStockEvalue2_Rate2);
			bFinished = false;
		} else {
			String uriAPI = "http://www.stockcalc.example/lccalc/commonstockevalue.php";
			HttpPost httpRequest = new HttpPost(uriAPI);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mode", "2"));
			params.add(new BasicNameValuePair("var1",
					MyMath.deleteComma(edtCommonStockEvalue2_Divident.getText().toString())));
			params.add(new BasicNameValuePair("var2", edtCommonStockEvalue2_Rate.getText().toString()));
			// Rates are sent exactly as typed; only var1 has its commas removed.
			params.add(new BasicNameValuePair("var3", edtCommonStockEvalue2_Rate2.getText().toString()));
			try {
				// 设置字符集
				HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8");
				// 请求httpRequest
				httpRequest.setEntity(httpentity);
				// 取得默认的HttpClient
				HttpClient httpclient = new DefaultHttpClient();
				// 取得HttpResponse
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				// HttpStatus.SC_OK表示连接成功
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 取得返回的字符串
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					json = new JSONObject(strResult);
		            new Thread(CommonStockEvalue.this).start();	  	                      
				} else {
					GlobalVar.ShowToast(getActivity(), "请求无响应,请升级程序或联系开发者!", Toast.LENGTH_LONG);
				}
			} catch (ClientProtocolException e) {
				GlobalVar.ShowToast(getActivity(), "3:" + e.getMessage().toString(), Toast.LENGTH_SHORT);
				e.printStackTrace();
			} catch (IOException e) {
				GlobalVar.ShowToast(getActivity(), "无法连接云计算服务器,请检查网络!", Toast.LENGTH_SHORT);
				e.printStackTrace();
			} catch (Exception e) {
				GlobalVar.ShowToast(getActivity(), "5:" + e.getMessage().toString(), Toast.LENGTH_SHORT);
				e.printStackTrace();
			}
		}
		return bFinished;
	}
}
