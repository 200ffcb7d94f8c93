/*
 * Collects six numeric inputs, posts them as a form to a remote calculation service and shows the
 * three coefficients it returns. A button click checks the network and starts a worker thread that
 * runs beginCalc. beginCalc validates the fields in order, sends the comma-stripped values and
 * stores the parsed reply in the json field. It then starts another thread on this fragment, whose
 * run hands the display work to the handler: it formats the results, builds a summary text and
 * saves it to the MAIL preferences. Views, preferences and listeners are bound only in
 * onActivityCreated, and the other methods rely on that setup.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LeverageDegree extends Fragment implements Runnable {
	
	private EditText edtXSSR,edtBDCB,edtGDCB,edtLXFY,edtYXGGL,edtSDSL;
	private Button btnBeginCalc;
	private TextView txtJYGGXS,txtCWGGXS,txtZGGXS;
	private ScrollView svLeverage;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private JSONObject json;
	/**
	 * Bound to the looper of the thread that constructs the fragment; run posts all its view and
	 * preference updates through it.
	 */
	private Handler handler = new Handler();
	/**
	 * Holds the latest summary, rebuilt on each result and also saved under the TEXT key.
	 */
	private String text = "";
	/**
	 * Four decimal places for the returned coefficients, for example 1.5 is shown as 1.5000.
	 */
	private DecimalFormat dcm = new DecimalFormat("##0.0000");
	/**
	 * Grouped format applied to inputs when they lose focus, for example 1234567 becomes
	 * 1,234,567.00; beginCalc removes the commas again before sending.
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
		// Setup happens only when the layout has the details pane or the host is
		// CalculatorContainer; otherwise views and preferences stay null and no listener is
		// attached.
		if(detailsFrame != null || acn.equals("com.H_C.Tools.LCCalculator.CalculatorContainer")) {
			processExtraData();
			findViews();
			setListeners();
		}
	}
	
	@Override  
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.leveragedegree, container, false);
	} 

	@Override 
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Runs on the thread started from beginCalc, after json has been assigned. The three values
	 * are read as strings and parsed with Float.parseFloat, so they pass through float precision
	 * before being widened to double.
	 */
	public void run(){
		handler.post(new Runnable() {			
			public void run() {
				try {
					double jyggxs = Float.parseFloat(json.getString("jyggxs"));
					double cwggxs = Float.parseFloat(json.getString("cwggxs"));
					double zggxs = Float.parseFloat(json.getString("zggxs"));
					
					txtJYGGXS.setText(dcm.format(jyggxs));
					txtCWGGXS.setText(dcm.format(cwggxs));
					txtZGGXS.setText(dcm.format(zggxs));
				} catch (NumberFormatException e1) {
					e1.printStackTrace();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				svLeverage.fullScroll(ScrollView.FOCUS_DOWN);
				text = "条件-销售收入:" + edtXSSR.getText().toString() + 
						"元" + ";变动成本:" + edtBDCB.getText().toString() + 
						"元" + ";固定成本:" + edtGDCB.getText().toString() + 
						"元" + ";利息费用:" + edtLXFY.getText().toString() + 
						"元" + ";优先股股利:" + edtYXGGL.getText().toString() + 
						"元" + ";所得税率:" + edtSDSL.getText().toString() + "%" + 
						"\n" +
						"结果-经营杠杆系数:" + txtJYGGXS.getText().toString()+ 
						";财务杠杆系数:" + txtCWGGXS.getText().toString()+
						";总杠杆系数:" + txtZGGXS.getText().toString() + 
						"\n<来自安卓应用--" + SysConfig.appName + ">";
				// Marks that a result exists and stores the summary in the MAIL preferences;
				// commit writes synchronously before the operation info is sent.
				editor.putBoolean("HAS_RESULT", true);
                editor.putString("TEXT", text);
                editor.commit();
				//用户操作信息
                GlobalVar.SendOperationInfo(getActivity(), "020701001", "begincalc");
			}
		});
	}
	
	private void processExtraData() {
    	// The editor is kept in a field and reused by run for every result.
    	sp = getActivity().getSharedPreferences("MAIL", getActivity().MODE_PRIVATE);
    	editor = sp.edit();
	}
	 
	private void findViews() {
		svLeverage = (ScrollView)getActivity().findViewById(R.id.leverage_scrollview);
		edtXSSR = (EditText)getActivity().findViewById(R.id.edt_leverage_xssr);
		edtBDCB = (EditText)getActivity().findViewById(R.id.edt_leverage_bdcb);
		edtGDCB = (EditText)getActivity().findViewById(R.id.edt_leverage_gdcb);
		edtLXFY = (EditText)getActivity().findViewById(R.id.edt_leverage_lxfy);
		edtYXGGL = (EditText)getActivity().findViewById(R.id.edt_leverage_yxggl);
		edtSDSL = (EditText)getActivity().findViewById(R.id.edt_leverage_sdsl);
		btnBeginCalc = (Button)getActivity().findViewById(R.id.btn_leverage_begincalc);
		txtJYGGXS = (TextView)getActivity().findViewById(R.id.txt_leverage_jyggxs);
		txtCWGGXS = (TextView)getActivity().findViewById(R.id.txt_leverage_cwggxs);
		txtZGGXS = (TextView)getActivity().findViewById(R.id.txt_leverage_zggxs);
	}
	
	private void setListeners() {
		edtXSSR.setOnFocusChangeListener(edtFocusChange);
		edtBDCB.setOnFocusChangeListener(edtFocusChange);
		edtGDCB.setOnFocusChangeListener(edtFocusChange);
		edtLXFY.setOnFocusChangeListener(edtFocusChange);
		edtYXGGL.setOnFocusChangeListener(edtFocusChange);
		btnBeginCalc.setOnClickListener(click_BeginCalc);
	}

	/**
	 * Shared by five inputs. The rate input is not given this listener, so its text is never
	 * grouped and it is sent without comma removal.
	 */
	private View.OnFocusChangeListener edtFocusChange = new View.OnFocusChangeListener() {
		
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus == false) {
				String s = ((EditText)v).getText().toString();
				// Only text that GlobalVar.isFloatOrInt accepts is reformatted; anything else
				// stays as typed.
				if(GlobalVar.isFloatOrInt(s)) {
					double d = Double.parseDouble(s);
					((EditText)v).setText(mdf.format(d));
				}
			}
		}
	};
	
	private View.OnClickListener click_BeginCalc = new View.OnClickListener() {
		
		public void onClick(View v) {
			// The calculation starts only when GlobalVar.checkNetwork returns true.
			if( GlobalVar.checkNetwork(getActivity(), "") ) {
				t_beginCalc();
			}
		}
	};
	
	/**
	 * Runs beginCalc on a new thread so the network request stays off the calling thread; any
	 * exception that escapes beginCalc ends here and is only printed.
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
		// Fields are checked in screen order, and only the first empty one is reported and
		// focused; a field holding only spaces counts as filled.
		if( edtXSSR.getText().toString().equals("") ) {
			GlobalVar.InfoDialog(getActivity(), "请输入销售收入。");
			GlobalVar.RequestFocus(edtXSSR);
		} else if( edtBDCB.getText().toString().equals("") ) {
			GlobalVar.InfoDialog(getActivity(), "请输入变动成本。");
			GlobalVar.RequestFocus(edtBDCB);
		} else if( edtGDCB.getText().toString().equals("") ) {
			GlobalVar.InfoDialog(getActivity(), "请输入固定成本。");
			GlobalVar.RequestFocus(edtGDCB);
		} else if( edtLXFY.getText().toString().equals("") ) {
			GlobalVar.InfoDialog(getActivity(), "请输入利息费用。");
			GlobalVar.RequestFocus(edtLXFY);
		} else if( edtYXGGL.getText().toString().equals("") ) {
			GlobalVar.InfoDialog(getActivity(), "请输入优先股股利。");
			GlobalVar.RequestFocus(edtYXGGL);
		} else if( edtSDSL.getText().toString().equals("") ) {
			GlobalVar.InfoDialog(getActivity(), "请输入所得税率。");
			GlobalVar.RequestFocus(edtSDSL);
		} else {
			String uriAPI = "http://calc-server.example/lccalc/leveragedegree.php";
	    	HttpPost httpRequest = new HttpPost(uriAPI);
	    	List<NameValuePair> params = new ArrayList<NameValuePair>(); 
	    	params.add(new BasicNameValuePair("xssr",MyMath.deleteComma(edtXSSR.getText().toString())));
	    	params.add(new BasicNameValuePair("bdcb",MyMath.deleteComma(edtBDCB.getText().toString())));
	    	params.add(new BasicNameValuePair("gdcb",MyMath.deleteComma(edtGDCB.getText().toString())));
	    	params.add(new BasicNameValuePair("lxfy",MyMath.deleteComma(edtLXFY.getText().toString())));
	    	params.add(new BasicNameValuePair("yxggl",MyMath.deleteComma(edtYXGGL.getText().toString())));
	    	params.add(new BasicNameValuePair("sdsl",edtSDSL.getText().toString()));
	    	try  
	    	{  
	    		HttpResponse httpResponse = null;
	    		httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));   
	    		httpResponse = new DefaultHttpClient().execute(httpRequest);
	    		// Only status 200 leads to parsing. A body that is not a JSON object throws
	    		// JSONException, which reaches the general catch and is shown with the prefix 5.
	    		if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
	    		{
	    			String strResult = EntityUtils.toString(httpResponse.getEntity());
	    			json = new JSONObject(strResult);
	    			// json is assigned before this thread starts, so run reads the new reply.
	    			new Thread(this).start();
	    		}
	    		else  
	    		{  
	    			GlobalVar.ShowToast(getActivity(),"请求无响应,请升级程序或联系开发者!",Toast.LENGTH_LONG);
	    		}  
	    	}  
	    	catch (ClientProtocolException e)  
	    	{  
	    		GlobalVar.ShowToast(getActivity(),"3:"+e.getMessage().toString(),Toast.LENGTH_SHORT);  
	    		e.printStackTrace();  
	    	}  
	    	catch (IOException e)  
	    	{  
	    		GlobalVar.ShowToast(getActivity(),"无法连接云计算服务器,请检查网络!",Toast.LENGTH_SHORT);  
	    		e.printStackTrace();  
	    	}catch (Exception e)  
	    	{  
	    		GlobalVar.ShowToast(getActivity(),"5:"+e.getMessage().toString(),Toast.LENGTH_SHORT);  
	    		e.printStackTrace();  
	    	}
	    	// Hiding the keyboard and scrolling to the bottom happen after every submission that
	    	// passes validation, whatever the outcome of the request.
	    	InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
	    	if (getActivity().getCurrentFocus() != null)
	    		imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	        GlobalVar.onMainThread(getActivity(), new Runnable() {
	        	public void run() {
	        		svLeverage.fullScroll(ScrollView.FOCUS_DOWN);
	        	}
	        });
		}
	}
}
