/*
 * Collects a credit period, a discount period and a discount ratio, sends them to a remote
 * calculation service and shows the returned cash-discount cost. A click first passes a network
 * check. Then t_beginCalc runs beginCalc on a worker thread, which validates the fields, posts
 * them as a UTF-8 form and stores the parsed JSON reply in json. beginCalc then starts a thread on
 * this fragment, whose run hands the display update, scrolling and saving of the share text to
 * handler. Views, preferences and listeners are set up only in onActivityCreated, and only when
 * its host check passes.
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

public class DiscountCost extends Fragment implements Runnable{
	private ScrollView svDiscountCost;
	private EditText edtCreditDays,edtDiscountDays,edtRatio;
	private Button btnBeginCalc;
	private TextView txtResult;
	/**
	 * Written by the worker thread in beginCalc before the thread that posts the UI update is
	 * started, then read inside that posted task; only its result entry is used.
	 */
	private JSONObject json;	
	/**
	 * The no-argument constructor binds it to the looper of the thread that constructs the
	 * fragment, so posted tasks run there.
	 */
	private Handler handler = new Handler(); 
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	/**
	 * Share message rebuilt after each result and saved under the TEXT preference key.
	 */
	private String text="";
	/**
	 * The pattern keeps at least one integer digit and exactly two decimals, so a result of 36.7
	 * shows as 36.70 and 0.5 as 0.50.
	 */
	private DecimalFormat dcm=new DecimalFormat("##0.00");
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            View detailsFrame = getActivity().findViewById(R.id.details);
            String acn=getActivity().getComponentName().getClassName();
            // Views are wired only when the activity has a details frame or is the
            // CalculatorContainer activity; in any other host sp, editor and the view fields stay
            // null.
            if (detailsFrame != null||acn.equals("com.H_C.Tools.LCCalculator.CalculatorContainer")) {            	    
                    processExtraData();
                    // findViews searches the activity's view hierarchy, so it must run after
                    // onCreateView has inflated the layout, which holds by this callback.
                    findViews();
                    setListeners();
            }
    }
    /*定义onCreateView方法配置自己的布局*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {        
            return inflater.inflate(R.layout.discountcost, container, false);
    }
    
    @Override
    public void onStart() {
            super.onStart();
    }
    
    /*多线程，使用Handler在主线程中更新计算结果*/
	@Override
	public void run() {
		// The caller is a plain thread started in beginCalc, so all view work is handed to handler
		// instead of being done here.
		handler.post(new Runnable() {
			@Override
			public void run() {
				/*将结果JSON打包成UI包*/
				try {											
					String theStr = json.getString("result");
					// If result is missing or not a number, the catch blocks leave txtResult
					// unchanged and the steps below still run with whatever text it already held.
					float theResult=Float.parseFloat(theStr);				
					txtResult.setText(dcm.format(theResult));				
				} catch (NumberFormatException e1) {
					e1.printStackTrace();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				//重新滚到底部
				svDiscountCost.fullScroll(ScrollView.FOCUS_DOWN);
				//将计算结果及参数保存起来，以便能够分享				
				text="条件-信用期限:"+edtCreditDays.getText().toString()+"天;"+
														 "折扣期限:"+edtDiscountDays.getText().toString()+"天;"+
														 "折扣比率:"+edtRatio.getText().toString()+"%\n"+
				     "结果-现金折扣成本:"+txtResult.getText().toString()+"%\n<来自安卓应用--"+SysConfig.appName+">";
				
				// The share text combines the raw field text, the formatted result and the app
				// name from SysConfig; commit writes HAS_RESULT and TEXT synchronously before the
				// operation report is sent.
				editor.putBoolean("HAS_RESULT", true);	
				editor.putString("TEXT", text);
				editor.commit();
				/*向服务器发送操作信息*/
				GlobalVar.SendOperationInfo(getActivity(), "020603001","begincalc");
			}
		});
	}
	//***************自定义方法放在此处
	//----获取保存结果用的SharedPreferences
	private void processExtraData(){
		// DiscountCost and EOQ both write the same keys to this app-private MAIL file, so the
		// latest result from either replaces the earlier one.
		sp=getActivity().getSharedPreferences("MAIL", Context.MODE_PRIVATE);
		editor = sp.edit();
	}	
	//----初始化所有控件
	private void findViews() {
		svDiscountCost=(ScrollView)getActivity().findViewById(R.id.discountcost_scrollview);
		edtCreditDays=(EditText)getActivity().findViewById(R.id.edt_discountcost_creditdays);
		edtRatio=(EditText)getActivity().findViewById(R.id.edt_discountcost_ratio);
		edtDiscountDays=(EditText)getActivity().findViewById(R.id.edt_discountcost_discountdays);
		btnBeginCalc=(Button)getActivity().findViewById(R.id.btn_discountcost_begincalc);	
		txtResult=(TextView)getActivity().findViewById(R.id.txt_discountcost_result);
	}
	//----为所有控件设置监听器
	private void setListeners() {
		btnBeginCalc.setOnClickListener(click_BeginCalc);
	}	
		
	private View.OnClickListener click_BeginCalc = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// When GlobalVar.checkNetwork returns false, nothing is started.
			if(GlobalVar.checkNetwork(getActivity(), "")){
				t_beginCalc();
			}	
		}
	};
	
	/**
	 * Moves beginCalc off the click's thread so the blocking HTTP request does not run there; any
	 * exception escaping beginCalc is only printed.
	 */
	private void t_beginCalc() {
		Runnable r = new Runnable(){
		    @Override
		    public void run() {
		        try {
		        	beginCalc();		        	
		        } catch (Exception e) {
		        	e.printStackTrace();
		        }
		    }};
		new Thread(r).start();
    }
	
	/*-- 完成计算及调用--*/
	private void beginCalc() {
		//检查条件
		if(edtCreditDays.getText().toString().equals("")){
			// Fields are checked in the order credit days, discount days, ratio. The first empty
			// one gets a dialog and focus, and the method returns before any request or keyboard
			// hiding. Only emptiness is checked.
			GlobalVar.InfoDialog(getActivity(), "请输入信用期限。");
			GlobalVar.RequestFocus(edtCreditDays);
			return;
		}else if (edtDiscountDays.getText().toString().equals("")){
			GlobalVar.InfoDialog(getActivity(), "请输入折扣期限。");
			GlobalVar.RequestFocus(edtDiscountDays);
			return;
		}else if(edtRatio.getText().toString().equals("")){
			GlobalVar.InfoDialog(getActivity(), "请输入折扣比率。");
			GlobalVar.RequestFocus(edtRatio);
			return;
		}		
		
		//-- 远程服务器，URI术语访问接口
		String uriAPI = "http://www.calc-server.example/lccalc/discountcost.php";
		//-- 连接,post 模式
		HttpPost httpRequest = new HttpPost(uriAPI);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Values are sent exactly as typed, under the form keys creditdays, discountdays and
		// ratio.
		params.add(new BasicNameValuePair("creditdays",edtCreditDays.getText().toString()));		
		params.add(new BasicNameValuePair("discountdays",edtDiscountDays.getText().toString()));
		params.add(new BasicNameValuePair("ratio",edtRatio.getText().toString()));
		
		try{
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			// 发出请求
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
			// 得到应答的字符串，这也是一个 JSON 格式保存的数据
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse.getEntity());				
				// Only a 200 status reaches this parse; a body that is not valid JSON throws
				// JSONException here, which the general Exception branch below handles.
				json=new JSONObject(strResult);				
				//-- 在新线程中启动，由Handler更新界面
				new Thread(this).start();
			}else {
				// Any other status shows this toast, and json keeps its previous value.
				GlobalVar.ShowToast(this.getActivity(),"请求无响应,请升级程序或联系开发者!",Toast.LENGTH_LONG);
			}				
		}catch (ClientProtocolException e) {
			GlobalVar.ShowToast(this.getActivity(),"3:"+e.getMessage().toString(), Toast.LENGTH_SHORT);
		    e.printStackTrace(); 
		} catch (IOException e) {
			GlobalVar.ShowToast(this.getActivity(),"无法连接云计算服务器,请检查网络!", Toast.LENGTH_SHORT);
		    e.printStackTrace();
		}catch (Exception e) {
			GlobalVar.ShowToast(this.getActivity(),"5:"+e.getMessage().toString(), Toast.LENGTH_SHORT);
			e.printStackTrace();
		}
				
		//隐藏输入法 
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        // Reached after every request outcome, and it needs the activity to have a focused view at
        // that moment.
        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus() .getWindowToken(),InputMethodManager. HIDE_NOT_ALWAYS );	
	}
}
