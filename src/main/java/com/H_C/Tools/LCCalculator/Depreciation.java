/*
 * Collects an asset's original value, depreciation years, salvage value and one of three
 * depreciation methods, sends them as a form POST to a remote service, and shows the returned
 * yearly and monthly depreciation in a list with a total row. A button click checks the network,
 * then t_beginCalc runs beginCalc on a worker thread. beginCalc validates the fields, builds the
 * summary text and stores the parsed reply in json, then starts a thread on this fragment. Its run
 * posts to handler to fill listdata, resize the list containers and save the text to the "MAIL"
 * preferences. Views and listeners are bound in onActivityCreated only under the host check there.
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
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
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Depreciation extends Fragment implements Runnable{

	/**
	 * Pixel sizes used for layout; these defaults hold until findViews replaces them with dp
	 * values scaled by screen density.
	 */
	private Integer list_height_pixel=50;
	private Integer lv_rowheight_pixel=36;
	/**
	 * Three dp buckets by screen width: the list height is extra space added once above the rows,
	 * and the row height is multiplied by the row count.
	 */
	private static final float LIST_HEIGHT_DP = 50;
	private static final float LIST_HEIGHT_DP_L = 75;
	private static final float LIST_HEIGHT_DP_XL = 112.5f;
	private static final float LV_ROWHEIGHT_DP = 36;
	private static final float LV_ROWHEIGHT_DP_L = 53;
	private static final float LV_ROWHEIGHT_DP_XL = 81;
	
	private Spinner m_Spinner;	
	private ArrayAdapter<CharSequence> m_adapterForSpinner;
	private EditText edtOriginalValue;
	private EditText edtYear;
	private EditText edtSurplusValue;
	private Button btnBeginCalc;
	private ListView lv;
	private LinearLayout list_in;
	private LinearLayout list_big;
	private ScrollView svDepreciation;
	/**
	 * Backing list handed to DepreciationAdapter; it is cleared and refilled in runnables posted
	 * by beginCalc and run.
	 */
	private ArrayList<HashMap<String,String>> listdata=new ArrayList<HashMap<String,String>>();
	/**
	 * Written by beginCalc on the worker thread after a 200 reply, then read by run's posted
	 * block.
	 */
	private JSONObject json;
	/**
	 * Text summary of inputs and results: beginCalc resets it and appends the inputs, run appends
	 * each year and a footer, and the whole is saved under "TEXT".
	 */
	private String text="";
	/**
	 * Created with the fragment; run posts its view updates through it rather than touching views
	 * on its own thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Grouping commas and exactly two decimals, e.g. 12345.6 gives "12,345.60"; with no required
	 * integer digit, 0.5 gives ".50".
	 */
	private DecimalFormat mdf = new DecimalFormat(",###.00");
	
	/**
	 * Obtained in processExtraData, which must run before run saves results.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	@Override
	public void onActivityCreated(Bundle savedIntanceState){
		super.onActivityCreated(savedIntanceState);

		// Views are looked up and listeners set only when a details frame exists or the host
		// activity is CalculatorContainer; otherwise the view fields stay null and the button has
		// no listener.
		View detailsFrame=getActivity().findViewById(R.id.details);
		String acn=getActivity().getComponentName().getClassName();
		if(detailsFrame != null || acn.equals("com.H_C.Tools.LCCalculator.CalculatorContainer")){
			processExtraData();
			findViews();
			setListeners();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.depreciation, container, false);
	}

	/**
	 * When a money field loses focus, a value accepted by isFloatOrInt is reformatted with mdf,
	 * e.g. "1500" becomes "1,500.00"; beginCalc strips the commas again before sending.
	 */
	private OnFocusChangeListener edtFocusChange=new OnFocusChangeListener(){
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(!hasFocus){
				String s=((EditText) v).getText().toString();
				if(GlobalVar.isFloatOrInt(s)){
					double d=Double.parseDouble(s);
					((EditText) v).setText(mdf.format(d));
				}
			}
		}
	};

	/**
	 * Selection changes are ignored; beginCalc reads the spinner position directly when the
	 * calculation starts.
	 */
	private OnItemSelectedListener selected_DepreciationKind=new OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position,long id) {	}
		@Override
		public void onNothingSelected(AdapterView<?> adapterView) { }
	};

	private OnClickListener click_BeginCalc=new OnClickListener(){
		@Override
		public void onClick(View v) {
			// Nothing is started unless checkNetwork reports a usable network.
			boolean NetworkAvail=GlobalVar.checkNetwork(getActivity(),"");
			if(NetworkAvail){
				t_beginCalc();
			}
		}
	};

	@Override
	public void run(){
		// 在UI线程中根据服务器返回的结果刷新列表
		handler.post(new Runnable(){
			public void run(){
				try {
					JSONArray jArray = json.getJSONArray("depreciationlist");
					String tmp1;
					String tmp2;
					String tmp3;
					double t_ymoney=0;
					HashMap<String,String> h;
					// The loop counts from 1 but reads element i-1. Each element holds year,
					// yearly amount and monthly amount under keys "1", "2" and "3".
					for (int i=1;i<=jArray.length();i++) {
						h=new HashMap<String,String>();
						JSONObject e = jArray.getJSONObject(i-1);
						tmp1=e.getString("1");
						tmp2=mdf.format(Double.parseDouble(e.getString("2")));
						tmp3=mdf.format(Double.parseDouble(e.getString("3")));
						h.put("YEAR", tmp1);
						h.put("Y_MONEY", tmp2);
						h.put("M_MONEY", tmp3);
						listdata.add(h);
						// The total adds the already rounded yearly strings with commas stripped,
						// e.g. "1,000.00" adds 1000.0, so it matches the shown figures.
						t_ymoney=MyMath.add(t_ymoney, Double.parseDouble(MyMath.deleteComma(tmp2)));
						text+="第"+tmp1+"年,年折旧:"+tmp2+",月折旧:"+tmp3+";";
					}
					// Total row: summed yearly amount and an empty monthly cell.
					h=new HashMap<String,String>();
					h.put("YEAR", "合计");
					h.put("Y_MONEY", mdf.format(t_ymoney));
					h.put("M_MONEY", "");
					listdata.add(h);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				lv.setAdapter(new DepreciationAdapter(getActivity(),listdata));
				// Containers are sized to fit every row without inner scrolling, e.g. five years
				// plus the total at 36 px per row gives 216 px, and 266 px for the outer with 50
				// px added.
				list_in.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,lv.getCount()*lv_rowheight_pixel));
				list_big.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,list_height_pixel+lv.getCount()*lv_rowheight_pixel));
				svDepreciation.fullScroll(ScrollView.FOCUS_DOWN);
				text+="\n"+"<来自安卓应用--"+SysConfig.appName+">";
				// Marks that a result exists and stores the summary in the "MAIL" preferences.
				editor.putBoolean("HAS_RESULT",true);
				editor.putString("TEXT",text);
				editor.commit();
				GlobalVar.SendOperationInfo(getActivity(),"020501001","begincalc");
			}
		});
	}

	private void processExtraData(){
		// Private preferences file "MAIL"; the editor is kept for committing results in run.
		sp=getActivity().getSharedPreferences("MAIL",Context.MODE_PRIVATE);
		editor=sp.edit();
	}

	private void findViews(){
		svDepreciation=(ScrollView)getActivity().findViewById(R.id.depreciation_scrollview);
		m_Spinner=(Spinner) getActivity().findViewById(R.id.depreciation_spinner);
		// Spinner positions 0, 1 and 2 map to modes "1", "2" and "3" in beginCalc, so this order
		// must match the service.
		m_adapterForSpinner =new ArrayAdapter<CharSequence>(getActivity(),R.layout.myspinner);
        m_adapterForSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_Spinner.setAdapter(m_adapterForSpinner);
		m_adapterForSpinner.add("直线折旧法");
		m_adapterForSpinner.add("双倍余额递减法");
		m_adapterForSpinner.add("年数总和法");
		edtOriginalValue=(EditText)getActivity().findViewById(R.id.edt_depreciartion_originalvalue);
		edtYear=(EditText)getActivity().findViewById(R.id.edt_depreciation_year);
		edtSurplusValue=(EditText)getActivity().findViewById(R.id.edt_depreciation_surplusvalue);
		btnBeginCalc=(Button)getActivity().findViewById(R.id.btn_depreciation_begincalc);

		lv=(ListView)getActivity().findViewById(R.id.list_depreciation);
		list_in=(LinearLayout)getActivity().findViewById(R.id.list_depreciation_in);
		list_big=(LinearLayout)getActivity().findViewById(R.id.list_depreciation_big);
		lv.setAdapter(new DepreciationAdapter(getActivity(),listdata));
		
		// 按屏幕宽度(dp)选择列表高度和行高
		final float scale=getResources().getDisplayMetrics().density;
		// Width in dp picks the bucket, e.g. 1080 px at density 3 is 360 dp, below 475, so the
		// list height is 150 px and rows are 108 px after +0.5 rounding.
		Integer spWidth=getResources().getDisplayMetrics().widthPixels;
		Integer sdWidth=(int)(spWidth/scale);
		if(sdWidth<475){
			list_height_pixel=(int) (LIST_HEIGHT_DP *scale +0.5f);
			lv_rowheight_pixel=(int) (LV_ROWHEIGHT_DP *scale + 0.5f);
		}else if(sdWidth>=475 && sdWidth<760){
			list_height_pixel=(int)(LIST_HEIGHT_DP_L *scale +0.5f);
			lv_rowheight_pixel=(int) (LV_ROWHEIGHT_DP_L *scale + 0.5f);
		}else if(sdWidth>=760){
			list_height_pixel=(int)(LIST_HEIGHT_DP_XL *scale +0.5f);
			lv_rowheight_pixel=(int) (LV_ROWHEIGHT_DP_XL *scale + 0.5f);
		}
		// Sizes the containers for the rows the list holds now.
		list_in.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,lv.getCount()*lv_rowheight_pixel));
		list_big.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,list_height_pixel+lv.getCount()*lv_rowheight_pixel));
	}

	private void setListeners(){
		edtOriginalValue.setOnFocusChangeListener(edtFocusChange);
		edtSurplusValue.setOnFocusChangeListener(edtFocusChange);

		m_Spinner.setOnItemSelectedListener(selected_DepreciationKind);

		btnBeginCalc.setOnClickListener(click_BeginCalc);
	}

	private void t_beginCalc(){
		// Runs the network request off the calling thread; any exception escaping beginCalc is
		// only printed.
		Runnable r=new Runnable(){
			public void run(){
				try{
					beginCalc();
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		new Thread(r).start();
	}

	private void beginCalc(){
		// Only emptiness is checked; the first empty field in this order gets a dialog and focus,
		// and no request is sent.
		if(edtOriginalValue.getText().toString().equals("")){
			GlobalVar.InfoDialog(getActivity(),"请输入资产原值。");
			GlobalVar.RequestFocus(edtOriginalValue);
		}else if(edtYear.getText().toString().equals("")){
			GlobalVar.InfoDialog(getActivity(),"请输入折旧年限。");
			GlobalVar.RequestFocus(edtYear);
		}else if(edtSurplusValue.getText().toString().equals("")){
			GlobalVar.InfoDialog(getActivity(),"请输入预计残值。");
			GlobalVar.RequestFocus(edtSurplusValue);
		}else{

			// Earlier results and text are reset so that a new calculation does not add to them. The
			// list is the shown adapter's data, so it is emptied on the main thread, and the list told.
			GlobalVar.onMainThread(getActivity(), new Runnable(){
				public void run(){
					listdata.clear();
					((DepreciationAdapter)lv.getAdapter()).notifyDataSetChanged();
				}
			});
			// Mode sent is position plus one, and the text label follows the same position.
			int n=m_Spinner.getSelectedItemPosition();
			String DepreciationMode=String.valueOf(n+1);
			if(n==0){
				text="条件-折旧方法:直线折旧法;";
			}else if(n==1){
				text="条件-折旧方法:双倍余额递减法;";
			}else{
				text="条件-折旧方法:年数总和法;";
			}

			// Commas added by the focus formatter are removed so the money values go as plain
			// numbers; the year is sent as typed.
			String OriginalValue=MyMath.deleteComma(edtOriginalValue.getText().toString());
			String YearNum=edtYear.getText().toString();
			String SurplusValue=MyMath.deleteComma(edtSurplusValue.getText().toString());
			text+="资产原值:"+OriginalValue+"元;折旧年限:"+YearNum+"年;预计残值:"+SurplusValue+"\n"+"结果-";

			String uriAPI="http://www.service.example/lccalc/depreciation.php";

			// Post请求
			HttpPost httpRequest=new HttpPost(uriAPI);
			List<NameValuePair> params=new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("depreciationmode",DepreciationMode));
			params.add(new BasicNameValuePair("originalvalue",OriginalValue));
			params.add(new BasicNameValuePair("yearnum",YearNum));
			params.add(new BasicNameValuePair("surplusvalue",SurplusValue));

			try
			{
				httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));

				HttpResponse httpResponse=new DefaultHttpClient().execute(httpRequest);
				// Only a 200 reply is parsed; the list update then runs through run on a new
				// thread and the handler.
				if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
					String strResult=EntityUtils.toString(httpResponse.getEntity());
					json=new JSONObject(strResult);
					new Thread(this).start();
				}else{
					// Non-200 reply: a toast, the keyboard hidden and no list update.
					GlobalVar.ShowToast(getActivity(), "请求无响应,请升级程序或联系开发者!", Toast.LENGTH_LONG);
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//隐藏软键盘
					return;
				}
			}catch(ClientProtocolException e){
				GlobalVar.ShowToast(getActivity(), "3:"+e.getMessage().toString(), Toast.LENGTH_SHORT);
				e.printStackTrace();
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//隐藏软键盘
				return;
			}catch(IOException e){
				GlobalVar.ShowToast(getActivity(), "无法连接云计算服务器,请检查网络!", Toast.LENGTH_SHORT);
				e.printStackTrace();
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//隐藏软键盘
				return;
			}catch(Exception e){
				GlobalVar.ShowToast(getActivity(), "5:"+e.getMessage().toString(), Toast.LENGTH_SHORT);
				e.printStackTrace();
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//隐藏软键盘
				return;
			}
			// Success path also hides the keyboard after the update has been started.
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//隐藏软键盘
		}
	}
}
