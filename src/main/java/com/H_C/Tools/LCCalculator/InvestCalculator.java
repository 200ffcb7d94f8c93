/*
 * A fragment computes the net present value of a cash-flow plan. The user builds two lists of
 * (period, amount) entries, one for money invested and one for money recovered, through the
 * InputMoney activity, and each list is kept sorted by period. To calculate, every amount is
 * discounted by (1 + rate/100) raised to its period, each list is summed, and recovered minus
 * invested is shown; a text summary is then stored in the "MAIL" SharedPreferences. Views,
 * preferences and listeners are set up in onActivityCreated only inside a two-pane layout or the
 * CalculatorContainer activity. addType tells onActivityResult which list the returned entry
 * belongs to.
 */
package com.H_C.Tools.LCCalculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class InvestCalculator extends Fragment{
	private LinearLayout list_big1;
	private LinearLayout list_big2;
	private LinearLayout list_in1;
	private LinearLayout list_in2;
	/**
	 * Pixel height of the fixed part of each list container, on top of its rows; findViews
	 * replaces the default 112 with a dp constant converted for the screen.
	 */
	private Integer list_height_pixel = 112;
	/**
	 * The plain, _L and _XL constants apply to windows under 475 dp, 475 to 759 dp, and 760 dp or
	 * wider.
	 */
	private static final float LIST_HEIGHT_DP = 104;
	private static final float LIST_HEIGHT_DP_L = 155;
	private static final float LIST_HEIGHT_DP_XL = 220;
	/**
	 * Pixel height given to each list row when sizing the containers; findViews picks it by width
	 * bucket, like list_height_pixel.
	 */
	private Integer lv_rowheight_pixel = 36;
	private static final float LV_ROWHEIGHT_DP = 36;
	private static final float LV_ROWHEIGHT_DP_L = 53;
	private static final float LV_ROWHEIGHT_DP_XL = 81;
	private ScrollView svInvest;
	private EditText edtRatio;
	private EditText edtInitInvest;
	private LinearLayout tab_add1;
	private LinearLayout tab_add2;
	private LinearLayout tab_delete1;
	private LinearLayout tab_delete2;
	private LinearLayout tabInvestRatio;
	private Button btnBeginCalc;
	private TextView txtResult1;
	private TextView txtResult2;
	private TextView txtResult3;
	private ListView lv1;
	private ListView lv2;
	/**
	 * Summary of the latest calculation; click_BeginCalc rebuilds it from scratch on each run.
	 */
	private String text="";
	/**
	 * Invested entries, each a map of "NUM" (period) and "MONEY" (amount text); onActivityResult
	 * keeps them in ascending NUM order, and listdata2 holds recovered entries the same way.
	 */
	private ArrayList<HashMap<String,String>> listdata1=new ArrayList<HashMap<String,String>>();
	private ArrayList<HashMap<String,String>> listdata2=new ArrayList<HashMap<String,String>>();
	/**
	 * 0 before any add button is pressed, 1 when the pending InputMoney result goes to list 1, 2
	 * when it goes to list 2.
	 */
	private int addType = 0;
	/**
	 * For example, 1234.5 formats as "1,234.50".
	 */
	private DecimalFormat mdf = new DecimalFormat(",##0.00");//千分位分隔并保留两位小数;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//判断当前是手机版还是平板版，平板版在切换选择时必然会触发
		View detailsFrame = getActivity().findViewById(R.id.details);
		//以上判断是否是平板双屏版本
		String acn = getActivity().getComponentName().getClassName();
		// In any other host none of the views or listeners are bound, and the fields stay null.
		if(detailsFrame != null || acn.equals("com.H_C.Tools.LCCalculator.CalculatorContainer")){
			processExtraData();
			findViews();
			setListeners();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.investcalculator, container,false);
	}
	
	/**
	 * Opens the private "MAIL" preferences; click_BeginCalc relies on editor being set here first.
	 */
	private void processExtraData(){
		sp=getActivity().getSharedPreferences("MAIL",Context.MODE_PRIVATE);
		editor = sp.edit();
		return;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled input leaves both lists unchanged; requestCode
		// is ignored because both add buttons use 0 and addType tells them apart.
		switch(resultCode){
			case Activity.RESULT_OK:
				Bundle bd=data.getExtras();
				// A NUM that isn't an integer throws NumberFormatException here.
				int iNum=Integer.parseInt(bd.getString("NUM"));
				if(addType == 1){
					HashMap<String,String> h1=new HashMap<String,String>();
					h1.put("NUM", bd.getString("NUM"));
					h1.put("MONEY", bd.getString("MONEY"));
					int tCount = lv1.getCount();
					int n = tCount;
					boolean justModify = false;
					// The scan finds where the period belongs: the first larger NUM gives the
					// insert point, and an equal NUM means replace. With NUMs 1,3,5, a new 4 gives
					// n=2 and an insert, a new 3 replaces index 1, and a new 7 leaves n=3 so it is
					// appended.
					for(int i=0;i<tCount;i++){
						int tmpNum=Integer.parseInt(listdata1.get(i).get("NUM"));
						if(tmpNum > iNum){
							n = i;
							break;
						}
						if(tmpNum == iNum){
							n = i;
							justModify = true;
							break;
						}
					}
					if(justModify){
						listdata1.set(n, h1);
					}else{
						listdata1.add(n, h1);
					}
					// A fresh adapter is set so the list shows the changed data.
					lv1.setAdapter(new InvestAdapter(getActivity(),listdata1));
					//加上以下两句以设置fulscroll
					list_in1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,lv1.getCount()*lv_rowheight_pixel));
					list_big1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,list_height_pixel+lv1.getCount()*lv_rowheight_pixel));
				}else if(addType == 2){
					HashMap<String,String> h1=new HashMap<String,String>();
					h1.put("NUM", bd.getString("NUM"));
					h1.put("MONEY", bd.getString("MONEY"));
					int tCount = lv2.getCount();
					int n = tCount;
					boolean justModify = false;
					for(int i=0;i<tCount;i++){
						int tmpNum=Integer.parseInt(listdata2.get(i).get("NUM"));
						if(tmpNum > iNum){
							n = i;
							break;
						}
						if(tmpNum == iNum){
							n = i;
							justModify = true;
							break;
						}
					}
					if(justModify){
						listdata2.set(n, h1);
					}else{
						listdata2.add(n, h1);
					}
					lv2.setAdapter(new InvestAdapter(getActivity(),listdata2));
					//加上以下两句以设置fulscroll
					list_in2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,lv2.getCount()*lv_rowheight_pixel));
					list_big2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,list_height_pixel + lv2.getCount()*lv_rowheight_pixel));
				}
				break;
		}
	}
	
	private void findViews(){
		
		svInvest = (ScrollView)getActivity().findViewById(R.id.invest_scrollview);
		edtRatio = (EditText)getActivity().findViewById(R.id.edt_invest_ratio);
		// The rate field is prefilled from a SysConfig value, and the initial investment starts at
		// 0.
		edtRatio.setText(String.valueOf(SysConfig.deposit_dq_zczq_60));
		edtInitInvest = (EditText)getActivity().findViewById(R.id.edt_invest_init);
		edtInitInvest.setText("0");
		tab_add1 = (LinearLayout)getActivity().findViewById(R.id.invest_tab_add1);
		tab_delete1 = (LinearLayout)getActivity().findViewById(R.id.invest_tab_delete1);
		tab_add2 = (LinearLayout)getActivity().findViewById(R.id.invest_tab_add2);
		tab_delete2 = (LinearLayout)getActivity().findViewById(R.id.invest_tab_delete2);
		btnBeginCalc = (Button)getActivity().findViewById(R.id.btn_invest_begincalc);
		tabInvestRatio = (LinearLayout)getActivity().findViewById(R.id.tab_invest_ratio);
		tabInvestRatio.setClickable(true);
		txtResult1 = (TextView)getActivity().findViewById(R.id.txt_invest_result1);
		txtResult2 = (TextView)getActivity().findViewById(R.id.txt_invest_result2);
		txtResult3 = (TextView)getActivity().findViewById(R.id.txt_invest_result3);
		lv1 = (ListView)getActivity().findViewById(R.id.list_invest1);
		lv2 = (ListView)getActivity().findViewById(R.id.list_invest2);
		list_in1 = (LinearLayout)getActivity().findViewById(R.id.list_invest_in1);
		list_in2 = (LinearLayout)getActivity().findViewById(R.id.list_invest_in2);
		list_big1 = (LinearLayout)getActivity().findViewById(R.id.list_invest_big1);
		list_big2 = (LinearLayout)getActivity().findViewById(R.id.list_invest_big2);
		// Multiple choice lets several rows be checked at once for deletion.
		lv1.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv2.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv1.setAdapter(new InvestAdapter(getActivity(),listdata1));
		lv2.setAdapter(new InvestAdapter(getActivity(),listdata2));
		// Width in dp is pixels divided by density: 1080 px at density 3.0 gives 360 dp, the
		// narrow bucket, so list_height_pixel = 104*3+0.5 → 312 and the row height is 36*3+0.5 →
		// 108; the +0.5 rounds to nearest.
		float scale = getResources().getDisplayMetrics().density;  
		Integer spWidth = getResources().getDisplayMetrics().widthPixels; // window width;
		Integer sdWidth = (int) (spWidth / scale);  //以dp为单位的窗口宽度
		if(sdWidth < 475){
			list_height_pixel = (int) (LIST_HEIGHT_DP * scale + 0.5f);
			lv_rowheight_pixel = (int) (LV_ROWHEIGHT_DP * scale + 0.5f);
		}else if(sdWidth >= 475 && sdWidth < 760){
			list_height_pixel = (int) (LIST_HEIGHT_DP_L * scale + 0.5f);
			lv_rowheight_pixel = (int) (LV_ROWHEIGHT_DP_L * scale + 0.5f);
		}else if(sdWidth >= 760){
			list_height_pixel = (int) (LIST_HEIGHT_DP_XL * scale + 0.5f);
			lv_rowheight_pixel = (int) (LV_ROWHEIGHT_DP_XL * scale + 0.5f);
		}
		// Containers are sized to whatever the data lists hold now.
		list_in1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,lv1.getCount()*lv_rowheight_pixel));
		list_big1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,list_height_pixel + lv1.getCount()*lv_rowheight_pixel));
		list_in2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,lv2.getCount()*lv_rowheight_pixel));
		list_big2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,list_height_pixel + lv2.getCount()*lv_rowheight_pixel));
		return;
	}
	
	private void setListeners(){
		// Only the initial-investment field is reformatted on focus loss; the rate field keeps the
		// text as typed.
		edtInitInvest.setOnFocusChangeListener(edtFocusChange);
		btnBeginCalc.setOnClickListener(click_BeginCalc);
		tabInvestRatio.setOnClickListener(click_Ratio);
		tab_add1.setOnClickListener(click_Add1);
		tab_delete1.setOnClickListener(click_Delete1);
		tab_add2.setOnClickListener(click_Add2);
		tab_delete2.setOnClickListener(click_Delete2);
		lv1.setOnItemClickListener(click_lv);
		lv2.setOnItemClickListener(click_lv);
		return;
	}
	
	/**
	 * 输入框：焦点事件
	 */
	private View.OnFocusChangeListener edtFocusChange = new View.OnFocusChangeListener(){
		public void onFocusChange(View v,boolean hasFocus){
			// On losing focus, text that GlobalVar.isFloatOrInt accepts is reformatted, e.g.
			// "12000" becomes "12,000.00"; other text is left as is.
			if(!hasFocus){
				String s = ((EditText)v).getText().toString();
				if(GlobalVar.isFloatOrInt(s)){
					double d = Double.parseDouble(s);
					((EditText)v).setText(mdf.format(d));
				}
			}
		}
	};
	
	/**
	 * 按钮：开始计算
	 */
	private View.OnClickListener click_BeginCalc = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// out_Present is the present value of all investment including the initial sum,
			// in_Present that of recovered funds, and final_Present their difference.
			double in_Present,out_Present,final_Present;
			HashMap<String,String> tmp = new HashMap<String,String>();
			in_Present = 0;
			// Only empty fields are rejected; a non-numeric rate would throw NumberFormatException
			// at the parse below.
			if(edtRatio.getText().toString().equals("")){
				GlobalVar.InfoDialog(getActivity(), "请输入贴现率。");
				edtRatio.requestFocus();
				return;
			}
			if(edtInitInvest.getText().toString().equals("")){
				GlobalVar.InfoDialog(getActivity(), "请输入初始投入金额。");
				edtInitInvest.requestFocus();
				return;
			}
			// The per-period growth factor: a rate of 4.75 gives 1.0475.
			double ratio = MyMath.add(1, MyMath.div(Double.parseDouble(edtRatio.getText().toString()), 100));
			// The initial investment counts at period 0 and is not discounted; the field may hold
			// text with separators added by the focus listener, so it goes through
			// MyMath.deleteComma before parsing.
			out_Present = Double.parseDouble(MyMath.deleteComma(edtInitInvest.getText().toString()));
			
			text = "条件-贴现率:"+ edtRatio.getText().toString() +"%;初始投入:" + edtInitInvest.getText().toString() + "元;投入资金:";
			for(int i=0;i<lv1.getCount();i++){
				tmp = listdata1.get(i);
				int iNum = Integer.parseInt(tmp.get("NUM"));
				double iMoney = Double.parseDouble(MyMath.deleteComma(tmp.get("MONEY")));
				// Each invested amount is divided by ratio^NUM, e.g. 1000 at period 2 and 10%
				// becomes 1000/1.21 ≈ 826.45; the recovered loop below divides with plain /
				// instead of MyMath.div.
				out_Present = MyMath.add(out_Present , MyMath.div(iMoney, Math.pow(ratio, iNum), 2));
				text += (String.valueOf(iNum) + ":" + tmp.get("MONEY") + "元;");
			}
			text += "收回资金:";
			for(int i=0;i<lv2.getCount();i++){
				tmp = listdata2.get(i);
				int iNum = Integer.parseInt(tmp.get("NUM"));
				double iMoney = Double.parseDouble(MyMath.deleteComma(tmp.get("MONEY")));
				in_Present = MyMath.add(in_Present,iMoney / Math.pow(ratio, iNum)  );
				text += (String.valueOf(iNum) + ":" + tmp.get("MONEY") + "元;");
			}
			// Example: an initial 1000 and 1210 recovered at period 2 at 10% give in 1000, out
			// 1000, net 0.
			final_Present = MyMath.sub(in_Present , out_Present);
			txtResult1.setText(mdf.format(out_Present));
			txtResult2.setText(mdf.format(in_Present));
			txtResult3.setText(mdf.format(final_Present));
			//隐藏键盘;
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus can return null, so the keyboard is hidden only when some view has
			// focus.
			if (getActivity().getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			//保证结果显示在可见区内;
			svInvest.fullScroll(ScrollView.FOCUS_DOWN);
			
			// Results are read back from the text views so the stored summary uses the same
			// formatting as the screen.
			text += "\n" + "结果-投入资金现值:" + txtResult1.getText().toString() +"元;收回资金现值:" + txtResult2.getText().toString() + "元;净现值:" + txtResult3.getText().toString() + "元" + "\n" +
					"<来自安卓应用--" + SysConfig.appName + ">";
			//存入数据;
			editor.putBoolean("HAS_RESULT", true);
			editor.putString("TEXT", text);
			editor.commit();
			//记录操作运行次数及功能使用情况;
			GlobalVar.SendOperationInfo(getActivity(), "010301001", "begincalc");
			return;
		}
	};		
	
	/**
	 * 按钮：贴现率说明
	 */
	private View.OnClickListener click_Ratio = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// The explanation screen gets its heading under "title" and its body under "theStr".
			Intent intent1 = new Intent();
			intent1.setClass(getActivity(), DiscountRateNote.class);
			Bundle bd=new Bundle();
			String nStr = "指的是将未来资产折算成现值(present value)的利率，一般是用当时零风险的利率来当作贴现率，但并不是绝对。";
			nStr += "\n" + "举例：贴现率为10%，明年的100元在今年就相当于100/（1+10%）=1000/11元钱，而在去年就是100/（1+10%）/（1+10%），也就是说，今年用1000/11元可以买到的东西相当于明年100元可以买到的东西。"; 
			nStr += "\n" + "\n" + "如何输入贴现率？";
			nStr += "\n" + "举例：设年贴现率为12%，若取1年为1期，则输入12；若取1月为1期，则输入1。";
			nStr += "\n" + "\n" + "本软件默认1期为1年,取5年整存整取存款利率为年贴现率，您可以自行修改。";
			bd.putString("title", "什么是贴现率");
			bd.putString("theStr", nStr);
			intent1.putExtras(bd);
			startActivity(intent1);
			return;
		}
	};
	
	/**
	 * 按钮：增加输入1
	 */
	private View.OnClickListener click_Add1 = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// addType must be set before launching so onActivityResult files the result in list 1;
			// InputMoney starts with NUM and MONEY of "0".
			addType = 1;
			Intent intent1 = new Intent();
			intent1.setClass(getActivity(), InputMoney.class);
			Bundle bd=new Bundle();
			bd.putString("NUM", "0");
			bd.putString("MONEY", "0");
			intent1.putExtras(bd);
			startActivityForResult(intent1,0);
			return;
		}
	};
	/**
	 * 按钮：删除输入1中所选数据
	 */
	private View.OnClickListener click_Delete1 = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			AlertDialog.Builder ad=new AlertDialog.Builder(getActivity());
			ad.setTitle("删除确认");
			ad.setMessage("确实删除所选项吗?");
			ad.setPositiveButton("是", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The new array is discarded at once in favor of the adapter's
					// checkStateArray.
					SparseBooleanArray checkStates=new SparseBooleanArray();
					checkStates.clear();
					checkStates=((InvestAdapter)lv1.getAdapter()).checkStateArray;
					// Walking from the end keeps the positions not yet visited valid: removing
					// rows 1 and 3 of 0..3 deletes 3 first, so 1 still points at the same entry.
					for(int i=listdata1.size()-1 ; i>=0 ; i--){
						// Reads the checked flag stored under position i in the adapter's array.
						if(checkStates.valueAt(checkStates.indexOfKey(i))){
							listdata1.remove(i);
						}
					}
					// The list is rebuilt and both containers shrink to the remaining row count.
					lv1.setAdapter(new InvestAdapter(getActivity(), listdata1));
					list_in1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,lv1.getCount()*lv_rowheight_pixel));
					list_big1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,list_height_pixel + lv1.getCount()*lv_rowheight_pixel));
				}
			});
			ad.setNegativeButton("否", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			ad.show();
		}
	};
	
	/**
	 * Like click_Add1, but addType 2 sends the result to the recovered list.
	 */
	private View.OnClickListener click_Add2 = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			addType = 2;
			Intent intent1 = new Intent();
			intent1.setClass(getActivity(), InputMoney.class);
			Bundle bd=new Bundle();
			bd.putString("NUM", "0");
			bd.putString("MONEY", "0");
			intent1.putExtras(bd);
			startActivityForResult(intent1,0);
		}
	};
	
	/**
	 * Same confirm-then-delete flow as click_Delete1, applied to lv2 and listdata2.
	 */
	private View.OnClickListener click_Delete2 = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			AlertDialog.Builder ad=new AlertDialog.Builder(getActivity());
			ad.setTitle("删除确认");
			ad.setMessage("确实删除所选项吗?");
			ad.setPositiveButton("是", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					SparseBooleanArray checkStates=new SparseBooleanArray();
					checkStates.clear();
					checkStates=((InvestAdapter)lv2.getAdapter()).checkStateArray;
					for(int i=listdata2.size()-1 ; i>=0 ; i--){
						if(checkStates.valueAt(checkStates.indexOfKey(i))){
							listdata2.remove(i);
						}
					}
					lv2.setAdapter(new InvestAdapter(getActivity(), listdata2));
					list_in2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,lv2.getCount()*lv_rowheight_pixel));
					list_big2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,list_height_pixel + lv2.getCount()*lv_rowheight_pixel));
				}
			});
			ad.setNegativeButton("否", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			ad.show();
		}
	};
	
	/**
	 * Shared by both lists: it flips the clicked row's checkbox to the opposite of the flag stored
	 * for that position in the adapter's checkStateArray.
	 */
	private AdapterView.OnItemClickListener click_lv = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> av, View v, int i, long id) {
			ListView lv=(ListView)av;
			SparseBooleanArray checkStates=new SparseBooleanArray();
			checkStates.clear();
			checkStates=((InvestAdapter)lv.getAdapter()).checkStateArray;
			CheckBox chk=(CheckBox)v.findViewById(R.id.checkbox2_1);
			if(checkStates.valueAt(checkStates.indexOfKey(i))){
				chk.setChecked(false);
			}else{
				chk.setChecked(true);
			}
		}
	};
	
	
	
}
