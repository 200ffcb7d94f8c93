/*
 * Collects seven numeric inputs (costs, values and a tax rate), sends them as a form POST to a
 * remote calculation service off the UI thread, and shows the returned "result" with two decimals.
 * A click passes a network check and then goes to t_beginCalc, which starts a worker running
 * beginCalc. On HTTP 200, beginCalc stores the parsed JSON in the json field and starts a thread
 * running this fragment's run(), which posts to handler. The posted task shows the result, scrolls
 * down and saves a text summary to the MAIL preferences.
 */
package com.H_C.Tools.LCCalculator;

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

public class WACC extends Fragment implements Runnable {
	private EditText edtWACC_BondsCost;
	private EditText edtWACC_BondsValue;
	
	private EditText edtWACC_TaxRate;
	
	private EditText edtWACC_CommonCost;
	private EditText edtWACC_CommonValue;
	
	private EditText edtWACC_PreferedCost;
	private EditText edtWACC_PreferedValue;
	
	private Button btnBeginCalc;
	private TextView txtCost;
	private ScrollView svWACC;
	
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	/**
	 * Written by the worker thread in beginCalc just before it starts the thread that runs run();
	 * the task posted from run() reads it.
	 */
	private JSONObject json;
	/**
	 * Created at field initialisation, so it is bound to the looper of the thread that constructs
	 * the fragment. run() relies on that being the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Summary of the last successful calculation, rebuilt in run() and saved under the TEXT key.
	 */
	private String text = "";
	
	/**
	 * Formats the result with two decimals, e.g. 7.456 becomes 7.46.
	 */
	private DecimalFormat dcm = new DecimalFormat("##0.00");
	/**
	 * Grouped format for the money fields, e.g. 1234567.5 becomes 1,234,567.50; beginCalc strips
	 * the commas again before sending.
	 */
	private DecimalFormat mdf = new DecimalFormat(",###.00");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// precondition: activity has been created
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		View detailsFrame = getActivity().findViewById(R.id.details);
		String acn = getActivity().getComponentName().getClassName();
		// Views and listeners are wired only when a details pane exists or the host activity is
		// the CalculatorContainer class; otherwise every view field stays null.
		if(detailsFrame != null || 
				acn.equals("com.H_C.Tools.LCCalculator.CalculatorContainer")){
			processExtraData();
			findViews();
			setListeners();
		}
	}

	// inflate the layout
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wacc, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Attached only to the three value fields; it reformats a number when its field loses focus
	 * and leaves non-numeric text untouched.
	 */
	private View.OnFocusChangeListener edtFocusChange = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(!hasFocus){
				String s = ((EditText)v).getText().toString();
				if(GlobalVar.isFloatOrInt(s)){
					double d = Double.parseDouble(s);
					((EditText)v).setText(mdf.format(d));
				}
			}
		}
	};
	private View.OnClickListener click_BeginCalc = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The request starts only if GlobalVar.checkNetwork returns true for the host
			// activity.
			if(GlobalVar.checkNetwork(getActivity(), "")){
				t_beginCalc();
			}
		}
	};
	
	/**
	 * Called before setListeners, so the editor exists before any click can lead to run().
	 */
	private void processExtraData(){
		sp = getActivity().getSharedPreferences("MAIL", getActivity().MODE_PRIVATE);
		editor = sp.edit();
	}
	private void findViews(){
		svWACC = (ScrollView)getActivity().findViewById(R.id.wacc_scrollview);
		edtWACC_BondsCost = (EditText)getActivity().findViewById(R.id.edt_wacc_bonds_cost);
		edtWACC_BondsValue = (EditText)getActivity().findViewById(R.id.edt_wacc_bonds_value);
		
		edtWACC_TaxRate = (EditText)getActivity().findViewById(R.id.edt_wacc_tax_rate);
		
		edtWACC_CommonCost = (EditText)getActivity().findViewById(R.id.edt_wacc_common_cost);
		edtWACC_CommonValue = (EditText)getActivity().findViewById(R.id.edt_wacc_common_value);
		
		edtWACC_PreferedCost = (EditText)getActivity().findViewById(R.id.edt_wacc_prefered_cost);
		edtWACC_PreferedValue = (EditText)getActivity().findViewById(R.id.edt_wacc_prefered_value);
		
		btnBeginCalc = (Button)getActivity().findViewById(R.id.btn_wacc_begincalc);
		txtCost = (TextView)getActivity().findViewById(R.id.txt_wacc_cost);
	}
	private void setListeners(){
		edtWACC_BondsValue.setOnFocusChangeListener(edtFocusChange);
		edtWACC_CommonValue.setOnFocusChangeListener(edtFocusChange);
		edtWACC_PreferedValue.setOnFocusChangeListener(edtFocusChange);
		
		btnBeginCalc.setOnClickListener(click_BeginCalc);
	}
	/**
	 * Runs beginCalc off the UI thread because it makes a blocking HTTP request; any exception is
	 * printed and otherwise swallowed.
	 */
	private void t_beginCalc(){
		Runnable r = new Runnable() {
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

	@Override
	public void run() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				float cost = 0;
				try {
					cost = Float.parseFloat(json.getString("result").toString());
					// If parsing fails, txtCost keeps its previous value and nothing is saved.
					txtCost.setText(dcm.format(cost));
				} catch (NumberFormatException e1) {
					e1.printStackTrace();
					return;
				} catch (JSONException e1) {
					e1.printStackTrace();
					return;
				}
				// Scrolls to the bottom so the new result is visible.
				svWACC.fullScroll(ScrollView.FOCUS_DOWN);
				
				// Built from the fields' current text and the result as displayed, so it records
				// the formatted strings, not the values sent.
				text = "条件-债务成本:"+edtWACC_BondsCost.getText().toString()+"%;"+
				"债务价值:"+edtWACC_BondsValue.getText().toString()+"元;"+
				"所得税率:"+edtWACC_TaxRate.getText().toString()+"%;"+
				"普通股成本:"+edtWACC_CommonCost.getText().toString()+"%;"+
				"普通股价值:"+edtWACC_CommonValue.getText().toString()+"元;"+
				"优先股成本:"+edtWACC_PreferedCost.getText().toString()+"%;"+
				"优先股价值:"+edtWACC_PreferedValue.getText().toString()+"元"+
				"\n结果-WACC:"+txtCost.getText().toString()+"%"+
				"\n<来自安卓应用--"+SysConfig.appName+">";
				
				// commit() writes synchronously; HAS_RESULT marks that TEXT holds a saved summary.
				editor.putBoolean("HAS_RESULT", true);
				editor.putString("TEXT",text);
				editor.commit();
				
				// 上报数据
				GlobalVar.SendOperationInfo(getActivity(),"020401001","begincalc");
			}
		});
	}
	// toasts must be shown on the UI thread; GlobalVar.ShowToast posts them there and shows none
	// once the screen has been left
	private void showToast(final String msg, final int duration){
		GlobalVar.ShowToast(getActivity(), msg, duration);
	}
	/**
	 * Runs on the worker thread started by t_beginCalc.
	 */
	private void beginCalc(){
		String bondsCost = edtWACC_BondsCost.getText().toString();
		String bondsValue = edtWACC_BondsValue.getText().toString();
		
		String taxRate = edtWACC_TaxRate.getText().toString();
		
		String commonCost = edtWACC_CommonCost.getText().toString();
		String commonValue = edtWACC_CommonValue.getText().toString();
		
		String preferedCost = edtWACC_PreferedCost.getText().toString();
		String preferedValue = edtWACC_PreferedValue.getText().toString();
		
		// Blank fields are sent as 0 rather than as empty strings.
		if(bondsCost.equals("")) bondsCost="0";
		if(bondsValue.equals("")) bondsValue="0";
		
		if(taxRate.equals("")) taxRate="0";
		
		if(commonCost.equals("")) commonCost="0";
		if(commonValue.equals("")) commonValue="0";
		
		if(preferedCost.equals("")) preferedCost="0";
		if(preferedValue.equals("")) preferedValue="0";
		
		//===========链接服务器===========
		String uriAPI = "http://calc-server.example/lccalc/wacc.php"; 
		
		// Form fields var1 to var7 follow a fixed order: bonds cost, bonds value, tax rate, common
		// cost, common value, preferred cost, preferred value; only the three value fields have
		// commas removed, matching the fields that edtFocusChange reformats.
		HttpPost httpRequest = new HttpPost(uriAPI);  
		//Post运作传送变量用NameValuePair列表储存
		List<NameValuePair> params = new ArrayList<NameValuePair>();  
		params.add(new BasicNameValuePair("var1",bondsCost));
		params.add(new BasicNameValuePair("var2",MyMath.deleteComma(bondsValue)));
		params.add(new BasicNameValuePair("var3",taxRate));
		params.add(new BasicNameValuePair("var4",commonCost));
		params.add(new BasicNameValuePair("var5",MyMath.deleteComma(commonValue)));
		params.add(new BasicNameValuePair("var6",preferedCost));
		params.add(new BasicNameValuePair("var7",MyMath.deleteComma(preferedValue)));
			  
	     try {
	    	 //发出HTTP request  
	    	 httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));  
	    	 //取得HTTP response  
	    	 HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);  
	    	 
	    	 //若状态码为200 ok  
	    	 if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {  
	    		 //取出回应字串  
	    		 String strResult = EntityUtils.toString(httpResponse.getEntity());
	    		 // A body that is not JSON throws JSONException, which lands in the generic catch
	    		 // below.
	    		 json = new JSONObject(strResult);
	    		 new Thread(this).start();
	    	 }else{
	    		 // Any status other than 200 leaves json and the display unchanged.
	    		 showToast("请求无响应,请升级程序或联系开发者!", Toast.LENGTH_LONG);
	    	 }
	     }  catch (ClientProtocolException e){
	    	 // ClientProtocolException is a subclass of IOException, so it must be caught first to
	    	 // get its own message.
	    	 showToast("3:"+e.getMessage().toString(), Toast.LENGTH_SHORT);
	    	 e.printStackTrace();
	     }  catch (IOException e) {  
	        showToast("无法连接云计算服务器,请检查网络!", Toast.LENGTH_SHORT);
	        e.printStackTrace(); 
	     } catch(Exception e){
	    	 showToast("5:"+e.getMessage().toString(), Toast.LENGTH_SHORT);
	    	 e.printStackTrace();
	     }
		// Reached after every attempt, whether the request succeeded or failed, so the keyboard is
		// always hidden.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
	}
}
