/*
 * Sends a fixed cost per order, a total demand and a holding cost per unit to a remote calculation
 * service, then shows the returned economic order quantity rounded up. A click passes a network
 * check, and beginCalc then runs on a worker thread: it validates and posts the form and stores
 * the parsed reply in json. It then starts a thread on this fragment whose run hands the display,
 * scrolling, share-text saving and operation report to handler. The two cost fields are
 * reformatted with grouping separators when they lose focus, so beginCalc strips commas from them
 * before sending.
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

public class EOQ extends Fragment implements Runnable{
	private ScrollView svEOQ;
	private EditText edtBuyCost,edtAmmount,edtHoldCost;
	private Button btnBeginCalc;
	private TextView txtResult;	
	/**
	 * Written by the worker thread in beginCalc before the thread that posts the UI update is
	 * started, then read inside that posted task.
	 */
	private JSONObject json;
	private String text="";
	/**
	 * The no-argument constructor binds it to the looper of the thread that constructs the
	 * fragment.
	 */
	private Handler handler = new Handler(); 
	/**
	 * Used only for the cost fields on focus loss: 1234.5 becomes 1,234.50, and because the
	 * pattern requires no integer digit, 0.5 becomes .50.
	 */
	private DecimalFormat mdf=new DecimalFormat(",###.00");
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
		
	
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
                    findViews();
                    setListeners();
            }
    }
    /*定义onCreateView方法配置自己的布局*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {        
            return inflater.inflate(R.layout.eoq, container, false);
    }
    
    @Override
    public void onStart() {
            super.onStart();
    }
    
    /*多线程，使用Handler在主线程中更新计算结果*/
	@Override
	public void run() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				/*将结果JSON打包成UI包*/
				try {											
					String theStr = json.getString("result");
					// The text is parsed as a float, widened to double and rounded up to whole
					// units, so a result of 123.2 shows as 124.0 because String.valueOf of a
					// double keeps the .0. On a parse or JSON failure the previous text stays.
					double theResult=Float.parseFloat(theStr);				
					txtResult.setText(String.valueOf(Math.ceil(theResult)));				
				} catch (NumberFormatException e1) {
					e1.printStackTrace();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				//重新滚到底部
				svEOQ.fullScroll(ScrollView.FOCUS_DOWN);
				// Built from the raw field text, which for the cost fields may already carry
				// grouping commas from the focus listener.
				text="条件-每单固定订货成本:"+edtBuyCost.getText().toString()+"元;"+
						 "总存货需求量:"+edtAmmount.getText().toString()+"单位;"+
						 "单位存货储存成本:"+edtHoldCost.getText().toString()+"元\n"+
	            "结果-经济订货量(EOQ):"+
						 txtResult.getText().toString()+"单位\n<来自安卓应用--"+SysConfig.appName+">";
				
				// commit writes HAS_RESULT and TEXT synchronously before the operation report is
				// sent.
				editor.putBoolean("HAS_RESULT", true);	
				editor.putString("TEXT", text);
				editor.commit();
				/*向服务器发送操作信息*/
				GlobalVar.SendOperationInfo(getActivity(), "020601001","begincalc");
			}
		});
	}
	
	//***************自定义方法放在此处
	//----获取保存结果用的SharedPreferences
	private void processExtraData(){
		// EOQ and DiscountCost write the same keys to this app-private MAIL file, so the latest
		// result from either replaces the earlier one.
		sp=getActivity().getSharedPreferences("MAIL", Context.MODE_PRIVATE);
		editor = sp.edit();
	}	
	//----初始化所有控件
	private void findViews() {
		svEOQ=(ScrollView)getActivity().findViewById(R.id.eoq_scrollview);
		edtBuyCost=(EditText)getActivity().findViewById(R.id.edt_eoq_buycost);
		edtAmmount=(EditText)getActivity().findViewById(R.id.edt_eoq_ammount);
		edtHoldCost=(EditText)getActivity().findViewById(R.id.edt_eoq_holdcost);
		btnBeginCalc=(Button)getActivity().findViewById(R.id.btn_eoq_begincalc);	
		txtResult=(TextView)getActivity().findViewById(R.id.txt_eoq_result);
	}
	//----为所有控件设置监听器
	private void setListeners() {
		// Only the two cost fields get the formatter; the demand field keeps its typed text.
		edtBuyCost.setOnFocusChangeListener(edtFocusChange);
		edtHoldCost.setOnFocusChangeListener(edtFocusChange);
		btnBeginCalc.setOnClickListener(click_BeginCalc);
	}
	
	//--失去焦点时格式化显示
	private View.OnFocusChangeListener edtFocusChange=new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Formatting happens only on losing focus, and only when GlobalVar.isFloatOrInt
			// accepts the current text; otherwise the field is left untouched.
			if(hasFocus==false){
				String s=((EditText)v).getText().toString();
				if(GlobalVar.isFloatOrInt(s)){
					double d = Double.parseDouble(s);						
					((EditText)v).setText(mdf.format(d));	
				}							
			}			
		}
	};
		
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
	 * Keeps the blocking request off the click's thread; any exception escaping beginCalc is only
	 * printed.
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
		if(edtBuyCost.getText().toString().equals("")){
			// Fields are checked in the order ordering cost, demand, holding cost. The first empty
			// one gets a dialog and focus, and the method returns before any request or keyboard
			// hiding.
			GlobalVar.InfoDialog(getActivity(), "请输入每单固定订货成本。");
			GlobalVar.RequestFocus(edtBuyCost);
			return;
		}else if (edtAmmount.getText().toString().equals("")){
			GlobalVar.InfoDialog(getActivity(), "请输入总存货需求量。");
			GlobalVar.RequestFocus(edtAmmount);
			return;
		}else if(edtHoldCost.getText().toString().equals("")){
			GlobalVar.InfoDialog(getActivity(), "请输入单位存货储存成本。");
			GlobalVar.RequestFocus(edtHoldCost);
			return;
		}		
		
		//-- 远程服务器，URI术语访问接口
		String uriAPI = "http://www.calc-server.example/lccalc/eoq.php";
		//-- 连接,post 模式
		HttpPost httpRequest = new HttpPost(uriAPI);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// buycost and holdcost go through MyMath.deleteComma because the focus listener may have
		// inserted grouping commas; ammount has no listener and is sent as typed.
		params.add(new BasicNameValuePair("buycost",MyMath.deleteComma(edtBuyCost.getText().toString())));		
		params.add(new BasicNameValuePair("ammount",edtAmmount.getText().toString()));
		params.add(new BasicNameValuePair("holdcost",MyMath.deleteComma(edtHoldCost.getText().toString())));
		
		try{
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			// 发出请求
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
			// 得到应答的字符串，这也是一个 JSON 格式保存的数据
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse.getEntity());				
				// Only a 200 status reaches this parse; invalid JSON throws JSONException, which
				// the general Exception branch handles.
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
        // Reached after every request outcome, and it needs the activity to have a focused view
        // when the request finishes.
        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus() .getWindowToken(),InputMethodManager. HIDE_NOT_ALWAYS );	
	}
}
