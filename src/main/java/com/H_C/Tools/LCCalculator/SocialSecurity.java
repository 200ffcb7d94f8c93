/*
 * Runs a contribution calculator for social insurance and the housing fund inside a fragment. Once
 * the host activity is ready, it binds the views. A delayed task then starts a background thread
 * that posts to a web API and stores the returned region list in json. Through run(), that list
 * fills the region spinner on the UI thread. Picking a region copies its base limits and
 * percentage rates into the inputs, and typing a monthly income clamps both bases into those
 * limits. Pressing the button multiplies each base by its rates, shows each amount and the two
 * totals, and saves a summary text to shared preferences.
 */
package com.H_C.Tools.LCCalculator;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing Runnable lets getSocialSecurityInfo start new Thread(this) once json is set, and
 * run() then hands the spinner update to handler.
 */
public class SocialSecurity extends Fragment implements Runnable{
	//用于各种判断及动作的Handler
	private Handler timer = new Handler(); 	
	/**
	 * Carries the spinner fill posted from run(), while timer only schedules the first download.
	 */
	private Handler handler = new Handler();
	//控件的声明
	private ScrollView svSocialSecurity;
	private Spinner m_Spinner;
	private EditText edtSQYSR,edtSBJS,edtGJJJS;
	private EditText edtYL_GR,edtYL_DW,edtYIL_GR,edtYIL_DW,edtSY_GR,edtSY_DW;
	private EditText edtGS_GR,edtGS_DW,edtSYU_GR,edtSYU_DW,edtQT_GR,edtQT_DW,edtGJJ_GR,edtGJJ_DW;
	private TextView txtSBJSSM,txtGJJJSSM;
	private TextView txtYL_GR,txtYL_DW,txtYIL_GR,txtYIL_DW,txtSY_GR,txtSY_DW;
	private TextView txtGS_GR,txtGS_DW,txtSYU_GR,txtSYU_DW,txtQT_GR,txtQT_DW,txtGJJ_GR,txtGJJ_DW;
	private TextView txtGRJFZE,txtDWJFZE;
	private Button btnBeginCalc;
	//声明各种数值
	private String text="";
	/**
	 * Region table taken from the server's jsbl_list, null until a download succeeds. Spinner
	 * position p maps to entry p-1, because position 0 holds the placeholder.
	 */
	private JSONArray json;
	private ArrayAdapter<CharSequence> m_adapter;
	DecimalFormat dcm=new DecimalFormat("##0.00");    //单精度格式--####重点注意四舍五入问题，是银行家规则，"0.5人民币"舍去
    /**
     * Formats every displayed and saved amount and the base fields. The grouping commas it adds
     * are passed through MyMath.deleteComma wherever those fields are parsed again.
     */
    private DecimalFormat mdf=new DecimalFormat(",###.00");//千分位格式
	/**
	 * Base limits of the selected region. All four stay 0 until refreshJSandBL runs, so until then
	 * the income watcher always sets both bases to the formatted maximum of 0.
	 */
	private double sbjs_min = 0;
	private double sbjs_max = 0;
	private double gjjjs_min = 0;
	private double gjjjs_max = 0;
    /**
     * Opened by processExtraData. The click handler writes HAS_RESULT and TEXT through editor, so
     * processExtraData must have run before any click.
     */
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
        String acn = getActivity().getComponentName().getClassName();
        // Setup runs only if the host layout has a details pane or the host is
        // CalculatorContainer; otherwise no views are bound and nothing is downloaded. findViews
        // must come before setListeners, which uses the fields it stores.
        if (detailsFrame != null || acn.equals("com.H_C.Tools.LCCalculator.CalculatorContainer")) {
	        //获取用于保存结果的SharedPreferences
	        processExtraData();    
	      //设置控件
 			findViews();
 			//设置监听
 			setListeners();
 			// 添加消息队列，以获取社保公积金比例表
 			timer.postDelayed(updateTimeElasped,100);            
        }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Only inflates the layout. View lookups wait for onActivityCreated and go through the
		// activity rather than this returned view.
		return inflater.inflate(R.layout.socialsecurity, container, false);
	}
	
	@Override
	public void run(){  
		// Called on the worker thread started by getSocialSecurityInfo, so the adapter is touched
		// only inside the posted Runnable. The count check adds cities only while the adapter
		// holds just the placeholder, so a second download does not duplicate them.
		handler.post(new Runnable() {
			@Override
			public void run() { 
				if(m_adapter.getCount()<=1)
				{
					for(int i=0;i<json.length();i++){
			            JSONObject jobj;
						try {
							jobj = json.getJSONObject(i);
				            // Adapter order follows json order, which refreshJSandBL relies on
				            // when it indexes json with the spinner position minus one.
				            m_adapter.add(jobj.getString("city"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}); 
	}
	
	private void processExtraData() {
	    // Private preferences file named MAIL. The editor is kept in a field for the click
	    // handler's writes.
	    sp = getActivity().getSharedPreferences("MAIL", getActivity().MODE_PRIVATE);
	    editor = sp.edit();
	}
	
	//得到控件的实例
    private void findViews() {
    	svSocialSecurity=(ScrollView) getActivity().findViewById(R.id.socialsec_scrollview);
    	m_Spinner=(Spinner) getActivity().findViewById(R.id.spinner_socialsec_szdq);
    	// The adapter starts with a placeholder at position 0, which run() counts and the item
    	// listener skips.
    	m_adapter = new ArrayAdapter<CharSequence>(getActivity(),R.layout.myspinner);
		m_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
	    m_Spinner.setAdapter(m_adapter); 
	    m_adapter.add("请选择...");
	    edtSQYSR=(EditText) getActivity().findViewById(R.id.edt_socialsec_sqysr);	    
	    edtSBJS=(EditText) getActivity().findViewById(R.id.edt_socialsec_sbjs);
	    edtGJJJS=(EditText) getActivity().findViewById(R.id.edt_socialsec_gjjjs);
	    edtYL_GR=(EditText) getActivity().findViewById(R.id.edt_socialsec_ylgr);
	    edtYL_DW=(EditText) getActivity().findViewById(R.id.edt_socialsec_yldw);
	    edtYIL_GR=(EditText) getActivity().findViewById(R.id.edt_socialsec_yilgr);
	    edtYIL_DW=(EditText) getActivity().findViewById(R.id.edt_socialsec_yildw);
	    edtSY_GR=(EditText) getActivity().findViewById(R.id.edt_socialsec_sygr);
	    edtSY_DW=(EditText) getActivity().findViewById(R.id.edt_socialsec_sydw);
	    edtGS_GR=(EditText) getActivity().findViewById(R.id.edt_socialsec_gsgr);
	    edtGS_DW=(EditText) getActivity().findViewById(R.id.edt_socialsec_gsdw);
	    edtSYU_GR=(EditText) getActivity().findViewById(R.id.edt_socialsec_syugr);
	    edtSYU_DW=(EditText) getActivity().findViewById(R.id.edt_socialsec_syudw);
	    edtQT_GR=(EditText) getActivity().findViewById(R.id.edt_socialsec_qtgr);
	    edtQT_DW=(EditText) getActivity().findViewById(R.id.edt_socialsec_qtdw);
	    edtGJJ_GR=(EditText) getActivity().findViewById(R.id.edt_socialsec_gjjgr);
	    edtGJJ_DW=(EditText) getActivity().findViewById(R.id.edt_socialsec_gjjdw);
	    txtSBJSSM=(TextView) getActivity().findViewById(R.id.txt_socialsec_sbjssm);
	    txtGJJJSSM=(TextView) getActivity().findViewById(R.id.txt_socialsec_gjjjssm); 
	    txtYL_GR=(TextView) getActivity().findViewById(R.id.txt_socialsec_ylgr);
	    txtYL_DW=(TextView) getActivity().findViewById(R.id.txt_socialsec_yldw);
	    txtYIL_GR=(TextView) getActivity().findViewById(R.id.txt_socialsec_yilgr);
	    txtYIL_DW=(TextView) getActivity().findViewById(R.id.txt_socialsec_yildw);
	    txtSY_GR=(TextView) getActivity().findViewById(R.id.txt_socialsec_sygr);
	    txtSY_DW=(TextView) getActivity().findViewById(R.id.txt_socialsec_sydw);
	    txtGS_GR=(TextView) getActivity().findViewById(R.id.txt_socialsec_gsgr);
	    txtGS_DW=(TextView) getActivity().findViewById(R.id.txt_socialsec_gsdw);
	    txtSYU_GR=(TextView) getActivity().findViewById(R.id.txt_socialsec_syugr);
	    txtSYU_DW=(TextView) getActivity().findViewById(R.id.txt_socialsec_syudw);
	    txtGJJ_GR=(TextView) getActivity().findViewById(R.id.txt_socialsec_gjjgr);
	    txtGJJ_DW=(TextView) getActivity().findViewById(R.id.txt_socialsec_gjjdw);
	    txtQT_GR=(TextView) getActivity().findViewById(R.id.txt_socialsec_qtgr);
	    txtQT_DW=(TextView) getActivity().findViewById(R.id.txt_socialsec_qtdw);
	    txtGRJFZE=(TextView) getActivity().findViewById(R.id.txt_socialsec_grjfze);
	    txtDWJFZE=(TextView) getActivity().findViewById(R.id.txt_socialsec_dwjfze);
	    btnBeginCalc=(Button) getActivity().findViewById(R.id.btn_socialsec_begincalc);
	}
	 
    //设置监听
    private void setListeners() {
    	// Only the income field and the two base fields get the grouping formatter; the rate
    	// fields are parsed by the click handler as typed.
    	edtSQYSR.setOnFocusChangeListener(edtFocusChange);
    	edtSBJS.setOnFocusChangeListener(edtFocusChange);
    	edtGJJJS.setOnFocusChangeListener(edtFocusChange);
		m_Spinner.setOnItemSelectedListener(selected_SZDQ);
		// The watcher listens only to the income field, so its own setText calls on the base
		// fields do not trigger it again.
		edtSQYSR.addTextChangedListener(watcher);
		btnBeginCalc.setOnClickListener(click_BeginCalc);
	}
    
    //输入框设置格式
    private android.view.View.OnFocusChangeListener edtFocusChange=new View.OnFocusChangeListener() {				
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// On leaving a field, a numeric value is rewritten with grouping and two decimals, so
			// 12000 becomes 12,000.00. Text that GlobalVar.isFloatOrInt rejects is left untouched.
			if(hasFocus==false)
			{
				String s=((EditText)v).getText().toString() ;
				if(GlobalVar.isFloatOrInt(s))
				{
					double d= Double.parseDouble(s);
					((EditText)v).setText(mdf.format( d));
				}
			}			
		}
	};
   
    private android.widget.AdapterView.OnItemSelectedListener selected_SZDQ=new AdapterView.OnItemSelectedListener() {		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is the placeholder, so real regions start at 1 and map to json index
			// position-1. Choosing the placeholder leaves every field as it is.
			if(position>=1)
			{
				// 刷新基数和比例
				refreshJSandBL(position-1);
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {	                   
		}
    };
    
    //自动社保基数和公积金基数
  	private TextWatcher watcher =new TextWatcher() {                         
		public void afterTextChanged(Editable s) {
		}
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {		
		}
		// Recomputes both bases on every income edit, so values typed by hand into the base fields
		// are overwritten by the next income change.
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			String input=edtSQYSR.getText().toString().trim();
			//输入框被清空或尚不是数字(如只输入了小数点)时不做处理
			if(!GlobalVar.isFloatOrInt(MyMath.deleteComma(input)))
			{
				return;
			}
			// Clamps income into the region limits. With min 3000 and max 15000, income 2000 gives
			// 3000, 8000 stays 8000, and 20000 gives 15000. Income equal to max takes the last
			// branch and still yields max.
			Double sqysr=Double.valueOf(MyMath.deleteComma(input));
			//社保基数的最低基数和最高基数
			if(sqysr<sbjs_min)
			{
				edtSBJS.setText(mdf.format(sbjs_min));
			}
			else
			{
				if(sqysr>=sbjs_min&&sqysr<sbjs_max)
				{
					edtSBJS.setText(mdf.format(sqysr));
				}
				else
				{
					edtSBJS.setText(mdf.format(sbjs_max));
				}
			}
			//公积金基数的最低基数和最高基数
			if(sqysr<gjjjs_min)
			{
				// The housing fund base goes through the same three cases against its own limits,
				// independently of the social base.
				edtGJJJS.setText(mdf.format(gjjjs_min));
			}
			else
			{
				if(sqysr>=gjjjs_min&&sqysr<gjjjs_max)
				{
					edtGJJJS.setText(mdf.format(sqysr));
				}
				else
				{
					edtGJJJS.setText(mdf.format(gjjjs_max));
				}
			}
		}		
	};
    
	private android.view.View.OnClickListener click_BeginCalc=new android.view.View.OnClickListener() { 
		public void onClick (View v) {
			// Only the two bases are required. If one is empty, a dialog is shown and that field
			// takes focus, and nothing is computed or saved.
			if(edtSBJS.getText().toString().equals(""))
			{
				GlobalVar.InfoDialog(getActivity(),
						"请输入社保基数。");
				edtSBJS.requestFocus();
			}
			else
			{
				double sbjs=Double.valueOf(MyMath.deleteComma(edtSBJS.getText().toString()));	
				if(edtGJJJS.getText().toString().equals(""))
				{
					GlobalVar.InfoDialog(getActivity(),
							"请输入公积金基数。");
					edtGJJJS.requestFocus();
				}
				else
				{
					double gjjjs=Double.valueOf(MyMath.deleteComma(edtGJJJS.getText().toString()));
					double r_gr_yl,r_dw_yl,r_gr_yil,r_dw_yil,r_gr_sy,r_dw_sy,r_gr_gs,r_dw_gs;		
					double r_gr_syu,r_dw_syu,r_gr_qt,r_dw_qt,r_gr_gjj,r_dw_gjj;	
					double gr_yl,dw_yl,gr_yil,dw_yil,gr_sy,dw_sy,gr_gs,dw_gs;
					double gr_syu,dw_syu,gr_qt,dw_qt,gr_gjj,dw_gjj;
					double grjfze,dwjfze;					
					// Each rate field holds a percentage. Empty counts as 0; otherwise the value
					// is divided by 100, so 8 becomes 0.08 and 0.5 becomes 0.005.
					if(edtYL_GR.getText().toString().equals(""))
					{
						r_gr_yl=0.000;
					}
					else
					{
						r_gr_yl= Double.valueOf(edtYL_GR.getText().toString())/100;						
					}
					if(edtYL_DW.getText().toString().equals(""))
					{
						r_dw_yl=0.000;
					}
					else
					{
						r_dw_yl= Double.valueOf(edtYL_DW.getText().toString())/100;													
					}
					if(edtYIL_GR.getText().toString().equals(""))
					{
						r_gr_yil=0.000;
					}
					else
					{
						r_gr_yil= Double.valueOf(edtYIL_GR.getText().toString())/100;
					}
					if(edtYIL_DW.getText().toString().equals(""))
					{
						r_dw_yil=0.000;
					}
					else
					{
						r_dw_yil= Double.valueOf(edtYIL_DW.getText().toString())/100;
					}
					if(edtSY_GR.getText().toString().equals(""))
					{
						r_gr_sy=0.000;
					}
					else
					{
						r_gr_sy= Double.valueOf(edtSY_GR.getText().toString())/100;
					}
					if(edtSY_DW.getText().toString().equals(""))
					{
						r_dw_sy=0.000;
					}
					else
					{
						r_dw_sy= Double.valueOf(edtSY_DW.getText().toString())/100;
					}
					if(edtGS_GR.getText().toString().equals(""))
					{
						r_gr_gs=0.000;
					}
					else
					{
						r_gr_gs= Double.valueOf(edtGS_GR.getText().toString())/100;
						
					}
					if(edtGS_DW.getText().toString().equals(""))
					{
						r_dw_gs=0.000;
					}
					else
					{						
						r_dw_gs= Double.valueOf(edtGS_DW.getText().toString())/100;
					}
					if(edtSYU_GR.getText().toString().equals(""))
					{
						r_gr_syu=0.000;
					}
					else
					{
						r_gr_syu= Double.valueOf(edtSYU_GR.getText().toString())/100;
					}
					if(edtSYU_DW.getText().toString().equals(""))
					{
						r_dw_syu=0.000;
					}
					else
					{
						r_dw_syu= Double.valueOf(edtSYU_DW.getText().toString())/100;					
					}
					if(edtQT_GR.getText().toString().equals(""))
					{
						r_gr_qt=0.000;
					}
					else
					{
						r_gr_qt= Double.valueOf(edtQT_GR.getText().toString())/100;
					}
					if(edtQT_DW.getText().toString().equals(""))
					{
						r_dw_qt=0.000;
					}
					else
					{					
						r_dw_qt= Double.valueOf(edtQT_DW.getText().toString())/100;
					}
					if(edtGJJ_GR.getText().toString().equals(""))
					{
						r_gr_gjj=0.000;
					}
					else
					{
						r_gr_gjj= Double.valueOf(edtGJJ_GR.getText().toString())/100;						
					}
					if(edtGJJ_DW.getText().toString().equals(""))
					{
						r_dw_gjj=0.000;
					}
					else
					{
						r_dw_gjj= Double.valueOf(edtGJJ_DW.getText().toString())/100;
					}
					
					// Each amount goes through MyMath.mul of base and rate, then MyMath.round to 2
					// places, before any summing. The six insurance items use the social base;
					// only the two fund items use the fund base.
					gr_yl=MyMath.round(MyMath.mul(sbjs,r_gr_yl),2);
					gr_yil=MyMath.round(MyMath.mul(sbjs,r_gr_yil),2);
					gr_sy=MyMath.round(MyMath.mul(sbjs,r_gr_sy),2);
					gr_gs=MyMath.round(MyMath.mul(sbjs,r_gr_gs),2);
					gr_syu=MyMath.round(MyMath.mul(sbjs,r_gr_syu),2);
					gr_qt=MyMath.round(MyMath.mul(sbjs,r_gr_qt),2);
					gr_gjj=MyMath.round(MyMath.mul(gjjjs,r_gr_gjj),2);
					
					dw_yl=MyMath.round(MyMath.mul(sbjs,r_dw_yl),2);
					dw_yil=MyMath.round(MyMath.mul(sbjs,r_dw_yil),2);
					dw_sy=MyMath.round(MyMath.mul(sbjs,r_dw_sy),2);
					dw_gs=MyMath.round(MyMath.mul(sbjs,r_dw_gs),2);
					dw_syu=MyMath.round(MyMath.mul(sbjs,r_dw_syu),2);
					dw_qt=MyMath.round(MyMath.mul(sbjs,r_dw_qt),2);
					dw_gjj=MyMath.round(MyMath.mul(gjjjs,r_dw_gjj),2);
					
					// Each total adds seven already rounded items, the housing fund item included.
					grjfze=gr_yl+gr_yil+gr_sy+gr_gs+gr_syu+gr_qt+gr_gjj;
					dwjfze=dw_yl+dw_yil+dw_sy+dw_gs+dw_syu+dw_qt+dw_gjj;
					//显示各项数据
					txtYL_GR.setText(mdf.format(gr_yl));
					txtYIL_GR.setText(mdf.format(gr_yil));
					txtSY_GR.setText(mdf.format(gr_sy));
					txtGS_GR.setText(mdf.format(gr_gs));
					txtSYU_GR.setText(mdf.format(gr_syu));
					txtQT_GR.setText(mdf.format(gr_qt));
					txtGJJ_GR.setText(mdf.format(gr_gjj));

					txtYL_DW.setText(mdf.format(dw_yl));
					txtYIL_DW.setText(mdf.format(dw_yil));
					txtSY_DW.setText(mdf.format(dw_sy));
					txtGS_DW.setText(mdf.format(dw_gs));
					txtSYU_DW.setText(mdf.format(dw_syu));
					txtQT_DW.setText(mdf.format(dw_qt));
					txtGJJ_DW.setText(mdf.format(dw_gjj));

					txtGRJFZE.setText(mdf.format(grjfze));
					txtDWJFZE.setText(mdf.format(dwjfze));					
					// 关闭软键盘
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the keyboard of the focused window, then scrolls the page to its
					// bottom.
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					//滚动到底端
					svSocialSecurity.fullScroll(ScrollView.FOCUS_DOWN);
					//生成用于保存或分享的文本
					text="条件-所在地区:"+m_adapter.getItem(m_Spinner.getSelectedItemPosition())+";税前月收入:"+edtSQYSR.getText().toString()+"元"
					+";社保基数:"+edtSBJS.getText().toString()+"元"+";公积金基数:"+edtGJJJS.getText().toString()+"元"+"\n"
					+"结果-缴费明细:养老:个人"+txtYL_GR.getText().toString()+"元;单位"+txtYL_DW.getText().toString()+"元;医疗:个人"+txtYIL_GR.getText().toString()+"元;单位"+txtYIL_DW.getText().toString()+"元;失业:个人"
					+txtSY_GR.getText().toString()+"元;单位"+txtSY_DW.getText().toString()+"元;工伤:个人"+txtGS_GR.getText().toString()+"元;单位"+txtGS_DW.getText().toString()+"元;生育:个人"
					+txtSYU_GR.getText().toString()+"元;单位"+txtSYU_DW.getText().toString()+"元;其它:个人"+txtQT_GR.getText().toString()+"元;单位"+txtQT_DW.getText().toString()+"元;公积金:个人"
					+txtGJJ_GR.getText().toString()+"元;单位"+txtGJJ_DW.getText().toString()+"元;个人缴费总额:"+txtGRJFZE.getText().toString()+"元;单位缴费总额:"+txtDWJFZE.getText().toString()+"元"+"\n"
					+"<来自安卓应用--"+SysConfig.appName+">";
					// The summary is built from the displayed, already formatted texts, with the
					// region taken from the spinner's selected item. commit writes both keys
					// synchronously and returns only after the save.
					editor.putBoolean("HAS_RESULT", true);
					editor.putString("TEXT", text);
					editor.commit();
				}							
			}
		}
	};
	
    //获取Json数据用于显示
    private Runnable updateTimeElasped = new Runnable(){         
    	// Runs 100 ms after setup on the thread that owns timer, and only starts the background
    	// download.
    	public void run(){ 
    		t_getSocialSecurityInfo();
    	}
    };
    
  //依据Json数据---刷新社保基数与公积金基数的比例及公积金基数
    private void refreshJSandBL(int i)
    {
    	JSONObject json2;
    	try{
    		// Entry i supplies limits and rates as strings. The limits are parsed to doubles,
    		// while the rates are copied into the fields unchanged. A missing key throws
    		// JSONException, which is logged and leaves the fields already set in place.
    		json2 = json.getJSONObject(i);
			sbjs_min=Double.valueOf(json2.getString("sbjs_min"));
			sbjs_max=Double.valueOf(json2.getString("sbjs_max"));
			gjjjs_min=Double.valueOf(json2.getString("gjjjs_min"));
			gjjjs_max=Double.valueOf(json2.getString("gjjjs_max"));
			txtSBJSSM.setText("社保基数--最低值:"+mdf.format(sbjs_min)+"元;最高值:"+mdf.format(sbjs_max)+"元");
			txtGJJJSSM.setText("公积金基数--最低值:"+mdf.format(gjjjs_min)+"元;最高值:"+mdf.format(gjjjs_max)+"元");
			// Both bases reset to the region minimum. setText here does not fire the income
			// watcher, so the bases are not clamped to the current income until it changes.
			edtSBJS.setText(mdf.format(sbjs_min));
			edtGJJJS.setText(mdf.format(gjjjs_min));
			edtYL_GR.setText(json2.getString("gr_yl"));
			edtYL_DW.setText(json2.getString("dw_yl"));
			edtYIL_GR.setText(json2.getString("gr_yil"));
			edtYIL_DW.setText(json2.getString("dw_yil"));
			edtSY_GR.setText(json2.getString("gr_sy"));
			edtSY_DW.setText(json2.getString("dw_sy"));
			edtGS_GR.setText(json2.getString("gr_gs"));
			edtGS_DW.setText(json2.getString("dw_gs"));
			edtSYU_GR.setText(json2.getString("gr_syu"));
			edtSYU_DW.setText(json2.getString("dw_syu"));
			edtQT_GR.setText(json2.getString("gr_qt"));
			edtQT_DW.setText(json2.getString("dw_qt"));
			edtGJJ_GR.setText(json2.getString("gr_gjj"));
			edtGJJ_DW.setText(json2.getString("dw_gjj"));			
		}catch (JSONException e) {
			e.printStackTrace();
		}
    }
	
  //得到社保基数等资料
	private void t_getSocialSecurityInfo() {
		// Network I/O runs on a new thread, and any exception that escapes getSocialSecurityInfo
		// is logged and ends that thread.
		Runnable r = new Runnable() {
			public void run() {
				try {
					getSocialSecurityInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		Thread thread = new Thread(r);
		thread.start();
	}
	
    private boolean getSocialSecurityInfo() {
		// Tries the request only when GlobalVar.checkNetwork reports a connection. Returns true
		// only after a 200 response parses and json is set.
		if (GlobalVar.checkNetwork(getActivity(), ""))
		{
			String uriAPI = "http://www.api.example/lccalc/getsocialsecurityinfo.php";
			HttpPost httpRequest = new HttpPost(uriAPI);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			try {
				// The form body is built from an empty list, so the POST carries no parameters.
				httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					JSONObject jobj = new JSONObject(strResult);					
					// json is assigned on this worker thread. Then run() starts on yet another
					// thread and posts the spinner fill through handler.
					json=jobj.getJSONArray("jsbl_list");
					new Thread(this).start();					
					return true;
				}
			} 
			catch (ClientProtocolException e) {
				// Every failure is only logged. False is returned, and json keeps whatever it held
				// before.
				e.printStackTrace();
			} 
			catch (IOException e) {
				e.printStackTrace();
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		} 
		return false;
	}
}
