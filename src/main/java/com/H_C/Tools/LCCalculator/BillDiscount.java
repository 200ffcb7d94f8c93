/*
 * Calculates a bill discount. It reads the face value, the annual note rate, the term in months,
 * the discount and maturity dates and a discount rate. It works out the maturity value and the day
 * count locally, then posts them with the rate to a remote service that returns the discount
 * interest, the net proceeds and the financing rate. The calculate button runs beginCalc on a
 * worker thread. On an HTTP 200 reply the JSON is kept in json, and run() hands it to handler,
 * whose runnable fills the result views and saves a text summary in the "MAIL" preferences.
 */
package com.H_C.Tools.LCCalculator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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

/**
 * Implements Runnable so that beginCalc can start a thread on the fragment itself once a reply has
 * been parsed; that thread only forwards the display work to handler.
 */
public class BillDiscount extends Fragment implements Runnable{
	private EditText edtPaperMoney;  //票据面值
	private EditText edtPaperRate;   //票据年利率
	private EditText edtPaperNum;    //期限（月）
	private TextView txtDiscountDate;//贴现日
	private TextView txtPaperDate;   //到期日
	private EditText edtRate;        //贴现年利率
	/**
	 * Clickable row that opens SelectRatio so a discount rate can be picked instead of typed.
	 */
	private LinearLayout tabRate;
	private TextView txtPJDQZ;       //票据到期值
	private TextView txtTXLX;        //贴现利息
	private TextView txtSDJE;        //实得金额
	private TextView txtTXRZLL;      //贴现融资利率
	private Button btnBeginCalc;
	
	/**
	 * Created when the fragment object is built, so the runnables posted by run() execute on that
	 * thread's looper rather than on the network worker.
	 */
	private Handler handler=new Handler();  
	
	/**
	 * Both stay null until processExtraData runs, and run() writes through editor, so a result can
	 * only be shown after onActivityCreated has wired the fragment.
	 */
	private SharedPreferences sp;  
	private SharedPreferences.Editor editor;
	
	/**
	 * One date shared by both pickers, so each dialog opens at whichever date was picked last,
	 * discount or maturity; the month is zero-based as Calendar and DatePicker use it.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	
	/**
	 * Maturity value, written by beginCalc on the worker thread and read later by the posted
	 * runnable to fill the maturity-value view.
	 */
	private Double TotalMoney=0.00;
	/**
	 * Server reply, handed from the worker thread to the posted runnable; it must hold the keys
	 * txlx, sdje and txrzll.
	 */
	private JSONObject json;
	
	private ScrollView svBillDiscount;
	private String text="";
	
	/**
	 * Two decimals with at least one integer digit, e.g. 3.5 becomes "3.50"; used for rates.
	 */
	private DecimalFormat dcm = new DecimalFormat("##0.00");
	/**
	 * Grouped with two decimals, e.g. 101800 becomes "101,800.00"; with no required integer digit,
	 * 0.5 becomes ".50".
	 */
	private DecimalFormat mdf = new DecimalFormat(",###.00");
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Activity and its widgets are now created.
        super.onActivityCreated(savedInstanceState);

        // See whether the calculator is available in simple container or
		// main activity, load it if necessary.
		View detailsFrame = getActivity().findViewById(R.id.details);
		// The fragment is only set up when a details pane exists or the host activity class
		// matches this name exactly.
		final String acn = getActivity().getComponentName().getClassName();
        if (detailsFrame != null
				|| acn.equals("com.H_C.Tools.LCCalculator.CalculatorContainer")) {
        	// Preferences must be opened before any result is saved, and findViews must run before
        	// setListeners because setListeners uses the widgets it looks up.
        	processExtraData();	    
    	    findViews();
    	    setListeners();
        }    
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.billdiscount, container, false);
		return v;
	}
	
	public void run(){  
	    handler.post(new Runnable() {   
	        @Override  
	        public void run() {   
	           try {
	        	// The three results come from the server as strings and are parsed here; if any
	        	// key is missing or not numeric, the remaining views keep their old text, but the
	        	// scroll and the summary below still run.
	        	double txlx = Double.parseDouble(json.getString("txlx"));
	        	double sdje = Double.parseDouble(json.getString("sdje"));
	        	double txrzll = Double.parseDouble(json.getString("txrzll"));
	        	
	        	// The maturity value shown is the one computed locally, not a value from the
	        	// reply.
	        	txtPJDQZ.setText(mdf.format(TotalMoney));   
	        	txtTXLX.setText(mdf.format(txlx));
	        	txtSDJE.setText(mdf.format(sdje));
	           	txtTXRZLL.setText(dcm.format(txrzll));
	           	
	           } catch (NumberFormatException e1) {
	        	e1.printStackTrace();
	           } catch (JSONException e1) {
	        	e1.printStackTrace();
	           }
	           
	           // Scrolls to the bottom so the result rows just filled are in view.
	           svBillDiscount.fullScroll(ScrollView.FOCUS_DOWN);
	           
	           // The summary is built from the displayed text, so it carries the formatted values,
	           // including any commas in the face value.
	           text="条件-票据面值:"+edtPaperMoney.getText().toString()+";利率:"+edtPaperRate.getText().toString()+"%/年;"
			   		+"期限:"+edtPaperNum.getText().toString()+"月;贴现日"+txtDiscountDate.getText().toString()+";到期日:"
	        		+txtPaperDate.getText().toString()+";贴现率"+edtRate.getText().toString()+"%\n"
	        		+"结果-到期值:"+txtPJDQZ.getText().toString()+"元;贴现利息:"+txtTXLX.getText().toString()+"元;"
	        		+"实得金额:"+txtSDJE.getText().toString()+"元;贴现融资利率:"+txtTXRZLL.getText().toString()+"%/年\n"
	        		+"<来自安卓应用--"+SysConfig.appName+">";
			   // commit writes synchronously; HAS_RESULT marks that TEXT holds a summary of the
			   // latest calculation.
			   editor.putBoolean("HAS_RESULT", true);  
			   editor.putString("TEXT", text);  
			   editor.commit();    
			   GlobalVar.SendOperationInfo(getActivity(),"020604001","begincalc");
	        }  
	    });     
	} 
	
	private void processExtraData() {
		// Opens the private "MAIL" preferences that hold the last result summary.
		sp = getActivity().getSharedPreferences("MAIL", getActivity().MODE_PRIVATE);  
    	editor = sp.edit(); 
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 
		// Only RESULT_OK is handled, so a cancelled selection leaves the discount rate unchanged;
		// the returned INTEREST extra must parse as a number.
		switch (resultCode) {
		
		case Activity.RESULT_OK:
			Bundle bd = data.getExtras();
			double iInterest = Double.parseDouble(bd.getString("INTEREST"));
			edtRate.setText(dcm.format(iInterest));
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private void findViews(){
		svBillDiscount=(ScrollView)getActivity().findViewById(R.id.billdiscount_scrollview);
		
		edtPaperMoney=(EditText)getActivity().findViewById(R.id.edt_billdiscount_papermoney);
		// Only the face value field is reformatted on focus loss, which is why beginCalc strips
		// commas from this field alone.
		edtPaperMoney.setOnFocusChangeListener(edtFocusChange);
		
		edtPaperRate=(EditText)getActivity().findViewById(R.id.edt_billdiscount_paperrate);
		edtPaperNum=(EditText)getActivity().findViewById(R.id.edt_billdiscount_papernum);
		
		txtDiscountDate=(TextView)getActivity().findViewById(R.id.txt_billdiscount_discountdate);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// The discount date defaults to today in zero-padded form, while the maturity date starts
		// empty and must be picked.
		txtDiscountDate.setText(df.format(new Date()));
		
		txtPaperDate=(TextView)getActivity().findViewById(R.id.txt_billdiscount_paperdate);
		
		edtRate=(EditText)getActivity().findViewById(R.id.edt_billdiscount_rate);
		
		tabRate=(LinearLayout)getActivity().findViewById(R.id.tab_billdiscount_rate);
		
		txtPJDQZ=(TextView)getActivity().findViewById(R.id.txt_billdiscount_pjdqz);
		txtTXLX=(TextView)getActivity().findViewById(R.id.txt_billdiscount_txlx);
		txtSDJE=(TextView)getActivity().findViewById(R.id.txt_billdiscount_sdje);
		txtTXRZLL=(TextView)getActivity().findViewById(R.id.txt_billdiscount_txrzll);
		
		btnBeginCalc=(Button)getActivity().findViewById(R.id.btn_billdiscount_begincalc);
		
		// Seeds the shared picker date with today so the first dialog opens there.
		Calendar cld = Calendar.getInstance();
		mYear = cld.get(Calendar.YEAR);
		mMonth = cld.get(Calendar.MONTH);
		mDay = cld.get(Calendar.DAY_OF_MONTH);
	}
	
	private void setListeners() {
		tabRate.setOnClickListener(click_SelRatio);
		txtDiscountDate.setOnClickListener(click_DiscountDate);
		txtPaperDate.setOnClickListener(click_PaperDate);
		btnBeginCalc.setOnClickListener(click_BeginCalc);
	}
	
	private OnFocusChangeListener edtFocusChange=new OnFocusChangeListener(){
    	@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Runs when the field loses focus; numeric text is rewritten with grouping and two
			// decimals, e.g. "1234.5" becomes "1,234.50", and other text is left as typed.
			if(!hasFocus){  
				String s=((EditText)v).getText().toString();
				if(GlobalVar.isFloatOrInt(s)){
					double d=Double.parseDouble(s);
					((EditText)v).setText(mdf.format(d));
				}
			}
    	}
    };
	
	private OnClickListener click_SelRatio=new OnClickListener(){
		@Override
		public void onClick(View view) {
			Intent intent1 =new Intent(); 
			intent1.setClass(getActivity(), SelectRatio.class);
			Bundle bd=new Bundle();
			// Passes "0" as the starting INTEREST; the chosen rate comes back through
			// onActivityResult with request code 0.
			bd.putString("INTEREST", "0");
			intent1.putExtras(bd);
			startActivityForResult(intent1, 0);
		}
	};
	
	private OnClickListener click_DiscountDate=new OnClickListener(){
		@Override
		public void onClick(View view) {
			new DatePickerDialog(getActivity(),new DatePickerDialog.OnDateSetListener() {
				  
				@Override  
                public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {  
                       
						// Writes into the shared date, so the maturity-date dialog will next open
						// at this date too.
						mYear = year;
						mMonth = monthOfYear;
						mDay = dayOfMonth;
						// Adds one to the zero-based month; the text is not zero-padded, unlike
						// the default written by findViews.
						txtDiscountDate.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
				}
					
			}, mYear, mMonth, mDay).show();  
		}
	};
	
	private OnClickListener click_PaperDate=new OnClickListener(){
		@Override
		public void onClick(View view) {
			new DatePickerDialog(getActivity(),new DatePickerDialog.OnDateSetListener() {
				  
				@Override  
                public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {  
                       
						// Same shared date as the discount picker, so picking here moves the
						// discount dialog's starting date as well.
						mYear = year;
						mMonth = monthOfYear;
						mDay = dayOfMonth;
						txtPaperDate.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
				}
					
			}, mYear, mMonth, mDay).show(); 
		}
	};
	
	private OnClickListener click_BeginCalc=new OnClickListener(){
		@Override
		public void onClick(View view) {
			// The calculation needs the server, so nothing starts unless the network check passes.
			if(GlobalVar.checkNetwork(getActivity(), ""))
				t_beginCalc();
		}
	};
	
	/**
	 * Runs beginCalc off the UI thread because it performs blocking HTTP I/O; any exception it
	 * throws is only printed.
	 */
	private void t_beginCalc(){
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
	
	private void beginCalc(){
		  // Checks run in order and the first failure shows a dialog and returns: face value
		  // first, then the term (required only when a note rate is given), then both dates, then
		  // the discount rate.
		  if(edtPaperMoney.getText().toString().equals("")) {
			  GlobalVar.InfoDialog(getActivity(), "请输入票据面值。");
			  GlobalVar.RequestFocus(edtPaperMoney);
			  return;
		  } else if(!edtPaperRate.getText().toString().equals("") && edtPaperNum.getText().toString().equals("")){
			  GlobalVar.InfoDialog(getActivity(), "请输入票据期限。");
			  GlobalVar.RequestFocus(edtPaperNum);
			  return;
		  } else if(txtDiscountDate.getText().toString().equals("")){
			  GlobalVar.InfoDialog(getActivity(), "请选择贴现日。");
			  return;
		  } else if(txtPaperDate.getText().toString().equals("")){
			  GlobalVar.InfoDialog(getActivity(), "请选择到期日。");
			  return;
		  } else if(edtRate.getText().toString().equals("")){
			  GlobalVar.InfoDialog(getActivity(), "请输入贴现率。");
			  GlobalVar.RequestFocus(edtRate);
			  return;
		  }
		  
		  	// The face value may hold grouping commas added by the focus listener, so it goes
		  	// through MyMath.deleteComma before parsing.
		  	Double PaperMoney = Double.parseDouble(MyMath.deleteComma(edtPaperMoney.getText().toString()));
			String tmp = edtPaperRate.getText().toString();
			// An empty note rate or term becomes zero, which makes the note interest zero and the
			// maturity value equal to the face value.
			Double PaperRate = 0.00;
			if (tmp.equals("")){
				PaperRate = 0.00;
			} else {
				PaperRate = Double.parseDouble(tmp);
			}
			tmp = edtPaperNum.getText().toString();
			Double PaperNum = 0.00;
			if (tmp.equals("")){
				PaperNum = 0.00;
			} else {
				PaperNum = Double.parseDouble(tmp);
			}
			// Both dates are parsed back from the shown text, whether it is the zero-padded
			// default or a picked date.
			Date DiscountDate = DateUtils.stringToDate(txtDiscountDate.getText().toString());
			Date PaperDate = DateUtils.stringToDate(txtPaperDate.getText().toString());
			String Rate = edtRate.getText().toString();
	  
		  	// annual rate in percent -> monthly fraction, times the term in months
		  	Double PaperInterest = MyMath.mul(PaperMoney, MyMath.mul(PaperRate/1200, PaperNum));
		  	// Maturity value is face value plus note interest, e.g. 100000 at 3.6 percent for 6
		  	// months gives 3.6/1200 = 0.003, times 6 = 0.018, times 100000 = 1800, so 101800.
		  	TotalMoney = MyMath.add(PaperMoney, PaperInterest);
		  	// Day count from discount date to maturity date, sent to the server together with the
		  	// maturity value.
		  	long DayNum = DateUtils.getDayNumBetweenTwoDate(DiscountDate, PaperDate);
		  	
		  	String uriAPI="http://calc-service.example/lccalc/billdiscount.php";
		  	HttpPost httpRequest = new HttpPost(uriAPI); 
	        List<NameValuePair> params = new ArrayList<NameValuePair>(); 
	        // The request sends the maturity value, the day count and the discount rate text
	        // exactly as typed, form-encoded in UTF-8.
	        params.add(new BasicNameValuePair("totalmoney", String.valueOf(TotalMoney))); 
		    params.add(new BasicNameValuePair("daynum", String.valueOf(DayNum))); 
	        params.add(new BasicNameValuePair("rate", Rate));
	  		
	  		try{ 
	            httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); 
	            HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest); 
	            // Only status 200 is treated as success; any other status shows a toast and leaves
	            // the result views unchanged.
	            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){  
	                String strResult = EntityUtils.toString(httpResponse.getEntity()); 
	                json=new JSONObject(strResult);  
	                
	                // Starts run() on a new thread, which only posts the display work to handler,
	                // so the views are filled on handler's looper and not on this worker thread.
	                new Thread(this).start();
	            }else{ 
	                GlobalVar.ShowToast(getActivity(), "请求无响应,请升级程序或联系开发者!", Toast.LENGTH_LONG); 
		        	InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);     
		        	imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);    
		        	
		        	return;
	            }  
	        }catch(ClientProtocolException e){ 
	            GlobalVar.ShowToast(getActivity(), "3:" + e.getMessage().toString(), Toast.LENGTH_SHORT);
	            e.printStackTrace();
	        	InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);     
	        	imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);    
	        	
	        	return;
	        }catch(IOException e){ 
	            GlobalVar.ShowToast(getActivity(), "无法连接云计算服务器,请检查网络!", Toast.LENGTH_SHORT); 
	            e.printStackTrace();
	        	InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);     
	        	imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);    
	        	
	        	return;
	        }catch(Exception e){ 
	            GlobalVar.ShowToast(getActivity(), "5:" + e.getMessage().toString(), Toast.LENGTH_SHORT);
	            e.printStackTrace();
	        	InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);     
	        	imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);    
	        	
	        	return;
	        }
	  		
	  		// After a successful request, as on each failure branch, the soft keyboard is hidden
	  		// using the window token of the view that currently has focus.
	  		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);     
		    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);    
	}
}
