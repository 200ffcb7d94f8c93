/*
 * Presents a full-screen menu of twelve company-finance calculator tabs and, when one is tapped,
 * opens CalculatorContainer with extras naming that calculator. onCreate inflates the layout,
 * findViews binds each tab view by id, and setListeners attaches one click listener per tab. Every
 * listener funnels into openCalculator with its own fixed ID and name string, so the
 * tab-to-calculator mapping lives entirely in those listener bodies. No state is kept between
 * clicks; each tap builds a fresh Intent and Bundle.
 */
package com.H_C.Tools.LCCalculator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class CompanyIndex extends Activity{
	
	/**
	 * Tab views bound in findViews; they stay null until onCreate has run it, so setListeners must
	 * come after findViews.
	 */
	private LinearLayout tab_Bonds;
	private LinearLayout tab_BondsYield;
	private LinearLayout tab_BondsDuration;
	private LinearLayout tab_CommonStock;
	private LinearLayout tab_PreferedStock;
	private LinearLayout tab_WACC;
	private LinearLayout tab_EOQ;
	private LinearLayout tab_RealRate;
	private LinearLayout tab_DiscountCost;
	private LinearLayout tab_BillDiscount;
	private LinearLayout tab_Depreciation;
	private LinearLayout tab_Leveragedegree;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView or Android throws, so this call
		// has to stay ahead of the layout inflation below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.companyindex);
		
		// Order matters: setListeners dereferences the fields that findViews fills.
		findViews();
		setListeners();
	}

	
	/*************************************************************************
	 * local functions
	 *************************************************************************/
	
	private void findViews(){
		tab_Bonds = (LinearLayout)findViewById(R.id.ci_tab_bonds);
		tab_BondsYield = (LinearLayout)findViewById(R.id.ci_tab_bondsyield);
		tab_BondsDuration = (LinearLayout)findViewById(R.id.ci_tab_bondsduration);
		tab_CommonStock = (LinearLayout)findViewById(R.id.ci_tab_commonstock);
		tab_PreferedStock = (LinearLayout)findViewById(R.id.ci_tab_preferedstock);
		tab_WACC = (LinearLayout)findViewById(R.id.ci_tab_wacc);
		tab_EOQ = (LinearLayout)findViewById(R.id.ci_tab_eoq);
		tab_RealRate = (LinearLayout)findViewById(R.id.ci_tab_realrate);
		tab_DiscountCost = (LinearLayout)findViewById(R.id.ci_tab_discountcost);
		tab_BillDiscount = (LinearLayout)findViewById(R.id.ci_tab_billdiscount);
		tab_Depreciation = (LinearLayout)findViewById(R.id.ci_tab_depreciation);
		tab_Leveragedegree = (LinearLayout)findViewById(R.id.ci_tab_leveragedegree);
	}
	
	private void setListeners(){
		tab_Bonds.setOnClickListener(click_Bonds);
		tab_BondsYield.setOnClickListener(click_BondsYield);
		tab_BondsDuration.setOnClickListener(click_BondsDuration);
		tab_CommonStock.setOnClickListener(click_CommonStock);
		tab_PreferedStock.setOnClickListener(click_PreferedStock);
		tab_WACC.setOnClickListener(click_WACC);
		tab_EOQ.setOnClickListener(click_EOQ);
		tab_RealRate.setOnClickListener(click_RealRate);
		tab_DiscountCost.setOnClickListener(click_DiscountCost);
		tab_BillDiscount.setOnClickListener(click_BillDiscount);
		tab_Depreciation.setOnClickListener(click_Depreciation);
		tab_Leveragedegree.setOnClickListener(click_Leveragedegree);
	}
	
	/**
	 * Builds the launch Intent for one calculator: calcType is fixed to "company" on this screen,
	 * while calcID and calcName come straight from the calling listener.
	 */
	private void openCalculator(String calcId, String calcName){
		Intent i = new Intent();
		Bundle bd = new Bundle();
		bd.putString("calcType", "company");
		// index is calcId's position in GlobalVar.CalcIDs_Company, found by a linear scan of the
		// list view of that array; an ID missing from the array yields -1, which is stored in the
		// bundle unchanged.
		bd.putInt("index", java.util.Arrays.asList(GlobalVar.CalcIDs_Company).indexOf(calcId));
		bd.putString("calcID", calcId);
		bd.putString("calcName", calcName);
		i.putExtras(bd);
		// Explicit component target, so the extras go only to CalculatorContainer.
		i.setClass(CompanyIndex.this, CalculatorContainer.class);
		startActivity(i);
	}
	
	
	/*************************************************************************
	 * click listeners
	 *************************************************************************/
	private OnClickListener click_Bonds = new OnClickListener() {
		// The listener fields are initialised when the object is constructed, before onCreate, so
		// they are already non-null when setListeners attaches them. Each passes a fixed
		// calculator ID and a display name of the form category---calculator.
		public void onClick(View v) {
			openCalculator("020101001", "公司理财---债券发行");
		}
	};
	
	private OnClickListener click_BondsYield = new OnClickListener() {
		public void onClick(View v) {
			openCalculator("020102001", "公司理财---债券收益率");
		}
	};
	
	private OnClickListener click_BondsDuration = new OnClickListener() {
		public void onClick(View v) {
			openCalculator("020103001", "公司理财---债券久期");
		}
	};
	
	private OnClickListener click_CommonStock = new OnClickListener() {
		public void onClick(View v) {
			openCalculator("020201001", "公司理财---普通股估价");
		}
	};
	
	private OnClickListener click_PreferedStock = new OnClickListener() {
		public void onClick(View v) {
			openCalculator("020301001", "公司理财---优先股估价");
		}
	};
	
	private OnClickListener click_WACC = new OnClickListener() {
		public void onClick(View v) {
			openCalculator("020401001", "公司理财---加权平均资本成本");
		}
	};
	
	private OnClickListener click_EOQ = new OnClickListener() {
		public void onClick(View v) {
			openCalculator("020601001", "公司理财---经济订货量(EOQ)");
		}
	};
	
	private OnClickListener click_RealRate = new OnClickListener() {
		public void onClick(View v) {
			openCalculator("020602001", "公司理财---银行借款实际利率");
		}
	};
	
	private OnClickListener click_DiscountCost = new OnClickListener() {
		public void onClick(View v) {
			openCalculator("020603001", "公司理财---现金折扣成本");
		}
	};
	
	private OnClickListener click_BillDiscount = new OnClickListener() {
		public void onClick(View v) {
			openCalculator("020604001", "公司理财---票据贴现");
		}
	};
	
	private OnClickListener click_Depreciation = new OnClickListener() {
		public void onClick(View v) {
			openCalculator("020501001", "公司理财---固定资产折旧");
		}
	};
	
	private OnClickListener click_Leveragedegree = new OnClickListener() {
		public void onClick(View v) {
			openCalculator("020701001", "公司理财---杠杆系数");
		}
	};
}
