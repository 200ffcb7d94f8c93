/*
 * Fragment that sends a preferred share's annual dividend and market discount rate to a remote
 * calculation service and shows the price it returns. A button click checks the network, then
 * t_beginCalc runs beginCalc on a worker thread. beginCalc checks that both fields are filled,
 * posts them as a form, parses the JSON reply into the json field and starts a thread on this
 * Runnable. run() then posts to the Handler to format the price, scroll down and save a text
 * summary under "TEXT" and "HAS_RESULT" in the "MAIL" preferences. Views, preferences and
 * listeners are set up only in onActivityCreated, and only when a details frame exists or the host
 * activity is CalculatorContainer.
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PreferedStockEvalue extends Fragment implements Runnable{
	private ScrollView svPreferedStockEvalue;
		private EditText edtPreferedStockEvalue_Divident;
		private EditText edtPreferedStockEvalue_Rate;
		private Button btnBeginCalc;		
	private TextView txtPrice;
	/**
	 * A Handler built with no looper argument binds to the thread that creates this fragment, and
	 * run() sends its UI work through it.
	 */
	private Handler handler = new Handler();	
	/**
	 * Written by beginCalc from the server reply and read only inside the Runnable that run()
	 * posts.
	 */
	private JSONObject json;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private String text = "";
	/**
	 * Groups thousands and always shows two decimals, e.g. 1234.5 becomes "1,234.50"; no integer
	 * digit is required, so 0.5 becomes ".50".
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

		// When neither holds, none of the views are looked up and the button has no listener, so
		// this fragment cannot calculate.
		if(detailsFrame != null||acn.equals("com.H_C.Tools.LCCalculator.CalculatorContainer")){
			processExtraData();
			findViews();
			setListeners();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.preferedstockevalue, container,false);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Runs on the thread started at the end of beginCalc, whose only job is to hand the Runnable
	 * below to the Handler.
	 */
	@Override
	public void run() {
		//网络操作应在独立线程中进行，更新UI在UI的线程，用Handler实现
		handler.post(new Runnable(){
					@Override
					public void run() {
						try {
							// If "result" is missing or not numeric, the exception is only printed
							// and txtPrice keeps its old text, which the summary below then uses.
							float price = Float.parseFloat(json.getString("result"));
							txtPrice.setText(mdf.format(price));
						} catch (NumberFormatException e1) {
							e1.printStackTrace();
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						svPreferedStockEvalue.fullScroll(svPreferedStockEvalue.FOCUS_DOWN);
	
						// Builds a multi-line summary of both inputs exactly as typed (the
						// dividend possibly comma-grouped by the focus listener) plus the
						// formatted price.
						text = "条件-每股年股利:"
							+ edtPreferedStockEvalue_Divident.getText().toString()
							+ "元;市场折现率:"
							+ edtPreferedStockEvalue_Rate.getText().toString()
							+ "%"
							+ "\n"
							+ "结果-优先股价格:"
							+ txtPrice.getText().toString()+ "元"
							+ "\n"
							+ "<来自安卓应用--"+SysConfig.appName+">";
						editor.putBoolean("HAS_RESULT", true);
						editor.putString("TEXT", text);
						// commit writes synchronously, so HAS_RESULT and TEXT are stored before
						// the operation report below is sent.
						editor.commit();
						GlobalVar.SendOperationInfo(getActivity(), "020301001", "begincalc");
					}
		});
	}
	
	private void processExtraData() {
		// Must run before run() is reached, since run() uses editor without a null check.
		sp = getActivity().getSharedPreferences("MAIL",getActivity().MODE_PRIVATE);
		editor = sp.edit();
	}

	private void findViews() {
		svPreferedStockEvalue = (ScrollView) getActivity().findViewById(R.id.preferedstockevalue_scrollview);
		
			edtPreferedStockEvalue_Divident = (EditText) getActivity().findViewById(R.id.edt_preferedstockevalue1_divident);
			edtPreferedStockEvalue_Rate = (EditText) getActivity().findViewById(R.id.edt_preferedstockevalue1_rate);
			btnBeginCalc = (Button) getActivity().findViewById(R.id.btn_preferedstockevalue_begincalc);
			
		txtPrice= (TextView) getActivity().findViewById(R.id.txt_preferedstockevalue_price);
	}

	private void setListeners() {
		
			edtPreferedStockEvalue_Divident.setOnFocusChangeListener(edtFocusChange);
			btnBeginCalc.setOnClickListener(click_BeginCalc);		
	}
	/**
	 * Only the dividend field has this listener; that is why beginCalc strips commas from var1 but
	 * sends var2 unchanged.
	 */
	private View.OnFocusChangeListener edtFocusChange = new View.OnFocusChangeListener(){

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(!hasFocus){
				String s = ((EditText)v).getText().toString();				
				// Text that fails GlobalVar.isFloatOrInt is left as typed; numeric text is
				// rewritten with mdf, e.g. "1234" becomes "1,234.00".
				if(GlobalVar.isFloatOrInt(s)){
					double d = Double.parseDouble(s);
					((EditText)v).setText(mdf.format(d));
				}
			}
		}
		
	};
	private View.OnClickListener click_BeginCalc = new View.OnClickListener() {
			public void onClick(View v) {
				// The calculation starts only when GlobalVar.checkNetwork returns true.
				if(GlobalVar.checkNetwork(getActivity(),"")){
					t_beginCalc();
				}
			}
	};

	/**
	 * beginCalc runs on a new thread per click; any exception it lets escape is printed and
	 * otherwise dropped.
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
		// Only an empty field is rejected here; any other text goes to the server unchecked.
		if (edtPreferedStockEvalue_Divident.getText().toString().equals("")) {
			GlobalVar.InfoDialog(getActivity(), "请输入每股年股利。");
			GlobalVar.RequestFocus(edtPreferedStockEvalue_Divident);
		} else if (edtPreferedStockEvalue_Rate.getText().toString().equals("")) {
			GlobalVar.InfoDialog(getActivity(), "请输入市场折现率。");
			GlobalVar.RequestFocus(edtPreferedStockEvalue_Rate);
		} else {
			//创建HttpPost对象
			String uriAPI = "http://www.calcserver.example/lccalc/preferedstockevalue.php";
			HttpPost httpRequest = new HttpPost(uriAPI);
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// This form always sends mode 1.
			params.add(new BasicNameValuePair("mode", "1"));
			// Strips the grouping commas the focus listener may have added, e.g. "1,234.00" to
			// "1234.00"; the rate goes as typed, a percent.
			params.add(new BasicNameValuePair("var1", MyMath.deleteComma(edtPreferedStockEvalue_Divident.getText().toString())));
			params.add(new BasicNameValuePair("var2", edtPreferedStockEvalue_Rate.getText().toString()));
			try {
				// 添加请求参数到请求对象
				httpRequest.setEntity(new UrlEncodedFormEntity(params,
						HTTP.UTF_8));
				// 取得HTTP请求向客户端发送请求并且获得response
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(httpRequest);
				
				// 若状态码为200 ok
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 取出json字串
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					//转成JSON格式数据
					json = new JSONObject(strResult);				
					
					// json is assigned before start(), so the new thread and the Runnable it posts
					// see the parsed reply.
					new Thread(this).start();
				} else {
					// Any status other than 200 shows this long toast, and json and the result
					// stay unchanged.
					GlobalVar.ShowToast(getActivity(), "请求无响应,请升级程序或联系开发者!",
							Toast.LENGTH_LONG);//无响应
				}
			} catch (ClientProtocolException e) {
				GlobalVar.ShowToast(getActivity(), "3:"+e.getMessage().toString(),
						Toast.LENGTH_SHORT);
				e.printStackTrace();
			} catch (IOException e) {
				// Connection failures and other I/O errors while reading the reply land here.
				GlobalVar.ShowToast(getActivity(), "无法连接云计算服务器,请检查网络!",
						Toast.LENGTH_SHORT);
				e.printStackTrace();
			} catch (Exception e) {
				// Covers failures not caught above, such as a body that is not valid JSON.
				GlobalVar.ShowToast(getActivity(), "5:"+e.getMessage().toString(),
						Toast.LENGTH_SHORT);
				e.printStackTrace();
			}
			
			//关闭键盘
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Reached after every request attempt, whether it succeeded or failed.
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}
	

}
