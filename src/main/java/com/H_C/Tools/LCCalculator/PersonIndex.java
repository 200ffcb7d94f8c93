/*
 * Shows a full-screen menu of tappable panels and turns each tap into the launch of another
 * activity. onCreate inflates the layout, findViews binds the eleven panels to fields, and
 * setListeners attaches one listener per panel. The listener objects are field initializers, so
 * they already exist when setListeners runs. Ten panels go through openCalculator, which packs a
 * category tag, an ID, the ID's position in GlobalVar.CalcIDs_Person and a display name into a
 * Bundle for CalculatorContainer. The remaining panel starts MathCalculator directly.
 */
package com.H_C.Tools.LCCalculator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class PersonIndex extends Activity {
	private LinearLayout tab_Deposit;	//存款
	private LinearLayout tab_Loan;	//贷款
	private LinearLayout tab_ReturnLoan;	//提前还款
	private LinearLayout tab_Forex;	//外币兑换
	private LinearLayout tab_Tax;	//个人所得税
	private LinearLayout tab_SocialSecurity;	//社会保险
	private LinearLayout tab_bankpro;	//理财产品收益
	private LinearLayout tab_CompoundInterest;  //复利
	private LinearLayout tab_MultiCompound;		//变本金复利
	private LinearLayout tab_Invest;		//投资
	private LinearLayout tab_Calc;		//计算器

	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, because Android rejects
		// feature requests made after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.personindex);				
		// findViews must run before setListeners, otherwise the tab fields are still null when the
		// listeners are attached.
		findViews();
		setListeners();
	}
	
	//findViews
	private void findViews(){
		tab_Deposit=(LinearLayout)findViewById(R.id.pi_tab_deposit);
		tab_Loan=(LinearLayout)findViewById(R.id.pi_tab_loan);
		tab_ReturnLoan=(LinearLayout)findViewById(R.id.pi_tab_returnloan);
		tab_Forex=(LinearLayout)findViewById(R.id.pi_tab_forex);
		tab_Tax=(LinearLayout)findViewById(R.id.pi_tab_tax);
		tab_SocialSecurity=(LinearLayout)findViewById(R.id.pi_tab_socialsecurity);
		tab_bankpro=(LinearLayout)findViewById(R.id.pi_tab_bankpro);
		tab_CompoundInterest=(LinearLayout)findViewById(R.id.pi_tab_compoundinterest);
		tab_MultiCompound=(LinearLayout)findViewById(R.id.pi_tab_multicompound);
		tab_Invest=(LinearLayout)findViewById(R.id.pi_tab_invest);		
		tab_Calc=(LinearLayout)findViewById(R.id.pi_tab_calc);
	}
	//setListeners
	private void setListeners(){
		tab_Deposit.setOnClickListener(click_Deposit);
		tab_Loan.setOnClickListener(click_Loan);
		tab_ReturnLoan.setOnClickListener(click_ReturnLoan);
		tab_Forex.setOnClickListener(click_Forex);
		tab_Tax.setOnClickListener(click_Tax);
		tab_SocialSecurity.setOnClickListener(click_SocialSecurity);
		tab_bankpro.setOnClickListener(click_Bankpro);
		tab_CompoundInterest.setOnClickListener(click_CompoundInterest);
		tab_MultiCompound.setOnClickListener(click_MultiCompound);
		tab_Invest.setOnClickListener(click_Invest);
		tab_Calc.setOnClickListener(click_Calc);
	}
		
	//存款
	private View.OnClickListener click_Deposit=new View.OnClickListener(){
		public void onClick(View v){
			// Each ID-and-name pair is passed unchanged to openCalculator, and the ID must appear
			// in GlobalVar.CalcIDs_Person for the index lookup to find it.
			openCalculator("010401001","存款");
		}
	};
	//贷款
	private View.OnClickListener click_Loan=new View.OnClickListener(){
		public void onClick(View v){
			openCalculator("010101001","贷款");
		}
	};
	//提前还款
	private View.OnClickListener click_ReturnLoan=new View.OnClickListener(){
		public void onClick(View v){
			openCalculator("010104001","提前还贷");
		}
	};
	//外币兑换
	private View.OnClickListener click_Forex=new View.OnClickListener(){
		public void onClick(View v){
			openCalculator("010601001","外币兑换");
		}
	};
	//个人所得税
	private View.OnClickListener click_Tax=new View.OnClickListener(){
		public void onClick(View v){
			openCalculator("010201001","个人所得税");
		}
	};
	//社会保险
	private View.OnClickListener click_SocialSecurity=new View.OnClickListener(){
		public void onClick(View v){
			openCalculator("010801001","社会保险");
		}
	};
	//理财产品收益
	private View.OnClickListener click_Bankpro=new View.OnClickListener(){
		public void onClick(View v){
			openCalculator("010701001","理财产品收益");
		}
	};
	//复利
	private View.OnClickListener click_CompoundInterest=new View.OnClickListener(){
		public void onClick(View v){
			openCalculator("010501001","复利");
		}
	};
	//变本金复利
	private View.OnClickListener click_MultiCompound=new View.OnClickListener(){
		public void onClick(View v){
			openCalculator("010502001","变本金复利");
		}
	};
	//投资
	private View.OnClickListener click_Invest=new View.OnClickListener(){
		public void onClick(View v){
			openCalculator("010301001","投资");
		}
	};
	//计算器
	private View.OnClickListener click_Calc=new View.OnClickListener(){
		public void onClick(View v){
			// Unlike the other panels, this one passes no extras and launches MathCalculator
			// straight away with request code 0 instead of going through CalculatorContainer.
			Intent intent=new Intent();
			intent.setClass(PersonIndex.this, MathCalculator.class);
			startActivityForResult(intent, 0);
		}
	};
	
	//获取各计算器的主要信息并启动该计算器
	private void openCalculator(String calcId,String calcName)
	{
		Intent intent=new Intent();
		Bundle bundle=new Bundle();
		// calcType is fixed to "person" for every launch from this screen.
		bundle.putString("calcType", "person");
		// The index is the position of calcId in GlobalVar.CalcIDs_Person, found by a linear
		// search. For example, if the ID is the third entry the value is 2, and an ID not in the
		// list yields -1, which is passed on unchanged.
		bundle.putInt("index", java.util.Arrays.asList(GlobalVar.CalcIDs_Person).indexOf(calcId));
		bundle.putString("calcID", calcId);
		bundle.putString("calcName",calcName);
		intent.putExtras(bundle);
		intent.setClass(PersonIndex.this, CalculatorContainer.class);
		startActivity(intent);
	}
}
