/*
 * Fragment that sends a nominal annual interest rate and one extra loan figure to a remote
 * calculation service and shows the effective annual rate it returns. A spinner picks the loan
 * mode: a compensating balance, which needs a balance ratio, or interest paid by discount, which
 * needs the number of years; it shows the matching input block and sets LoanMode. A button click
 * checks the network, then beginCalc runs on a worker thread, checks the fields the mode needs,
 * posts the form, parses the JSON reply into json and starts a thread on this Runnable. run()
 * posts to the Handler to format the rate, scroll down and save a mode-specific summary in the
 * "MAIL" preferences. Setup happens only in onActivityCreated, when a details frame exists or the
 * host is CalculatorContainer.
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

public class RealRate extends Fragment implements Runnable{
	private ScrollView svRealRate;
		private Spinner m_Spinner;
		private ArrayAdapter<CharSequence> m_adapterForSpinner;
		
		private LinearLayout mylayout1;
			private EditText edtPaperRate;
			private EditText edtRatio;
		private LinearLayout mylayout2;
			private EditText edtYear;
		
		private Button btnBeginCalc;
	
	private TextView txtResult;
	private Handler handler = new Handler();

	private JSONObject json;
	/**
	 * 1 for the compensating-balance mode and 2 for the discount mode, i.e. the spinner position
	 * plus one; it starts at 1 to match the first spinner item and is sent to the server as
	 * "mode".
	 */
	private Integer LoanMode = 1;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private String text = "";
	/**
	 * At least one integer digit and exactly two decimals, e.g. 0.5 becomes "0.50" and 5.2632
	 * becomes "5.26".
	 */
	private DecimalFormat dcm = new DecimalFormat("##0.00");
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View detailsFrame = getActivity().findViewById(R.id.details);
		String acn = getActivity().getComponentName().getClassName();

		if(detailsFrame != null||acn.equals("com.H_C.Tools.LCCalculator.CalculatorContainer")){
			processExtraData();
			findViews();
			setListeners();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.realrate, container,false);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void run() {
		//网络操作应在独立线程中进行，更新UI在UI的线程，用Handler实现
		handler.post(new Runnable(){
					@Override
					public void run() {
						try {
							// A missing or non-numeric "result" is only printed, leaving txtResult
							// with its previous text for the summary.
							float theResult = Float.parseFloat(json.getString("result"));
							txtResult.setText(dcm.format(theResult));
						} catch (NumberFormatException e1) {
							e1.printStackTrace();
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						svRealRate.fullScroll(svRealRate.FOCUS_DOWN);
						// The summary reports only the fields of the current mode, so text left in
						// the hidden block is ignored.
						if(LoanMode == 1)
							text = "条件-借款方式:存在补偿性余额;名义利率:"
							+ edtPaperRate.getText().toString()
							+ "%/年;补偿性余额比例:"
							+ edtRatio.getText().toString()
							+ "%";
						else
							text = "条件-借款方式:按贴现法付息;名义利率:"
									+ edtPaperRate.getText().toString()
									+ "%/年;借款年限:"
									+ edtYear.getText().toString()
									+ "年";
						// Both branches share this tail with the formatted rate and the app name.
						text = text + "\n"
							+ "结果-实际年利率:"
							+ txtResult.getText().toString()
							+ "%"
							+ "\n"
							+ "<来自安卓应用--"+SysConfig.appName+">";
						// Saved where the other calculator fragments save theirs, so only the
						// latest result of any of them remains under TEXT.
						editor.putBoolean("HAS_RESULT", true);
						editor.putString("TEXT", text);
						editor.commit();
						GlobalVar.SendOperationInfo(getActivity(), "020602001", "begincalc");
					}
		});
	}
	
	private void processExtraData() {
		sp = getActivity().getSharedPreferences("MAIL",getActivity().MODE_PRIVATE);
		editor = sp.edit();
	}

	private void findViews() {
		svRealRate = (ScrollView) getActivity().findViewById(R.id.realrate_scrollview);
			m_Spinner = (Spinner) getActivity().findViewById(R.id.realrate_spinner);			
			// Items are added in this order so that position 0 is the compensating-balance mode
			// and position 1 is the discount mode, matching the switch in selected_LoanKind.
			m_adapterForSpinner = new ArrayAdapter<CharSequence>(this.getActivity(),R.layout.myspinner);
			m_adapterForSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			m_Spinner.setAdapter(m_adapterForSpinner);
			
				m_adapterForSpinner.add("存在补偿性余额");
				m_adapterForSpinner.add("按贴现法付息");
			mylayout1 = (LinearLayout) getActivity().findViewById(R.id.lo_realrate1);
				edtPaperRate = (EditText) getActivity().findViewById(R.id.edt_realrate_paperrate);
				edtRatio = (EditText) getActivity().findViewById(R.id.edt_realrate_ratio);
			mylayout2 = (LinearLayout) getActivity().findViewById(R.id.lo_realrate2);
				edtYear = (EditText) getActivity().findViewById(R.id.edt_realrate_year);				
			btnBeginCalc = (Button) getActivity().findViewById(R.id.btn_realrate_begincalc);
		
		txtResult = (TextView) getActivity().findViewById(R.id.txt_realrate_result);
	}

	private void setListeners() {
			m_Spinner.setOnItemSelectedListener(selected_LoanKind);		
			btnBeginCalc.setOnClickListener(click_BeginCalc);
	}
	
	private AdapterView.OnItemSelectedListener selected_LoanKind =
		new AdapterView.OnItemSelectedListener(){

		@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id){
				// INVISIBLE hides the other block but keeps its space, so the layout does not
				// shift; positions other than 0 and 1 leave LoanMode and both blocks as they are.
				switch (position){
					case 0:
						mylayout1.setVisibility(View.VISIBLE);
						mylayout2.setVisibility(View.INVISIBLE);
						LoanMode = 1;
						break;					
					case 1:
						mylayout1.setVisibility(View.INVISIBLE);
						mylayout2.setVisibility(View.VISIBLE);
						LoanMode = 2;
						break;
				}
		}
		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {

		}
	};
	
	/**
	 * The calculation starts only when GlobalVar.checkNetwork returns true.
	 */
	private View.OnClickListener click_BeginCalc = new View.OnClickListener() {
			public void onClick(View v) {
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
		// Only empty fields are rejected, and each check applies only in its own mode, so an empty
		// hidden field never blocks the request.
		if (edtPaperRate.getText().toString().equals("")) {
			GlobalVar.InfoDialog(getActivity(), "请输入名义利率。");
			GlobalVar.RequestFocus(edtPaperRate);
		} else if (edtRatio.getText().toString().equals("")&&LoanMode == 1) {
			GlobalVar.InfoDialog(getActivity(), "请输入补偿性余额比例。");
			GlobalVar.RequestFocus(edtRatio);
		} else if (edtYear.getText().toString().equals("") && LoanMode == 2) {
			GlobalVar.InfoDialog(getActivity(), "请输入借款年限。");
			GlobalVar.RequestFocus(edtYear);
		} else {
			//创建HttpPost对象
			String uriAPI = "http://www.calcserver.example/lccalc/realrate.php";
			HttpPost httpRequest = new HttpPost(uriAPI);
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// e.g. mode 2 with a rate of "6" and "3" years sends mode=2, var1=6, var2=3; in mode
			// 1, var2 is the balance ratio instead.
			params.add(new BasicNameValuePair("mode", String.valueOf(LoanMode)));
			params.add(new BasicNameValuePair("var1", edtPaperRate.getText().toString()));
			if (LoanMode == 1)
				params.add(new BasicNameValuePair("var2", edtRatio.getText().toString()));
			else
				params.add(new BasicNameValuePair("var2", edtYear.getText().toString()));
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
					// Any status other than 200 shows this long toast, and the shown result and
					// saved summary stay unchanged.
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
