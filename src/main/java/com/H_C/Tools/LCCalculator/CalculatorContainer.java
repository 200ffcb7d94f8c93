/*
 * Hosts one calculator screen, picked by a type and an index, under an action bar titled with the
 * calculator name, and lets the user share its latest result. onCreate takes the type, index, name
 * and ID from the launching intent, or from the state that onSaveInstanceState wrote. It then
 * opens the "MAIL" preferences and has setCalculator map the type and index to a fragment and tag,
 * which setContainerView adds. The share item first gets an empty text intent. When selected, it
 * rebuilds that intent from the HAS_RESULT, TEXT and ATTACH values in those preferences.
 */
package com.H_C.Tools.LCCalculator;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;

import java.io.File;

public class CalculatorContainer extends ActionBarActivity {
	/**
	 * Created in onCreateOptionsMenu and given a new share intent each time the share item is
	 * selected with a result present.
	 */
	private ShareActionProvider actionProvider ;

	
	/** 计算器类型，person：个人计算器，其他：企业计算器。 */
	private String calcType = "";
	/** 计算器ID，可通过计算器ID调取计算器说明。 */
	private String calcID = "";
	/** 当前计算器名称。 */
	private String calcName = "";
	/** 当前计算器编号。 */
	private int curCalcIndex = -1;
	
	// 存放从计算器回传的数据。
	private SharedPreferences sp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// In landscape the activity finishes at once, so the fields keep their defaults and no
		// preferences or fragment are set up.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			finish();
		} else {
			// 判断参数。
			if(savedInstanceState == null) {
				// The intent uses the key "index", while saved state uses "curCalcIndex"; each
				// branch must read its own key.
				calcType = this.getIntent().getExtras().getString("calcType");
				curCalcIndex = this.getIntent().getExtras().getInt("index");
				calcName = this.getIntent().getExtras().getString("calcName");
				calcID = this.getIntent().getExtras().getString("calcID");
			} else {
				calcType = savedInstanceState.getString("calcType");
				// A missing saved index falls back to 0, not to the field's default of -1.
				curCalcIndex = savedInstanceState.getInt("curCalcIndex", 0);
				calcName = savedInstanceState.getString("calcName");
				calcID = savedInstanceState.getString("calcID");
			}
			// 修改标题。
			ActionBar ab = getSupportActionBar();
			// Enabling Up makes the icon arrive in onOptionsItemSelected as android.R.id.home,
			// which closes the activity.
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowTitleEnabled(true);
			ab.setTitle(calcName);
			// 处理参数
			processExtraData();
			// 显示计算器
			setCalculator(calcType,curCalcIndex);
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.calculatorcontainer, menu);
		// 分享菜单
		MenuItem actionItem = menu.findItem(R.id.menu_cc_share);
		// 获取provider
		actionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(actionItem);
		// 设置分享文件
		actionProvider.setShareHistoryFileName(ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
		// 设置默认的分享信息
		actionProvider.setShareIntent(createShareIntent("", ""));
		
		return super.onCreateOptionsMenu(menu);
	}


	/** 分享Intent */
	private Intent  createShareIntent(String txt, String attachFile)  {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// An empty path means text only, typed text/plain. Any other path adds a file URI as
		// EXTRA_STREAM under the wildcard type, and the text still goes along.
		if ("".equals(attachFile)) {
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, txt);
		} else {
			shareIntent.setType("*/*");
			Uri uri = Uri.fromFile(new File(attachFile));
			shareIntent.putExtra(Intent.EXTRA_TEXT, txt);
			shareIntent.putExtra(Intent.EXTRA_STREAM,uri);
		}
		
		return shareIntent;
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
	}

	/** 保存Activity中的状态。 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// These keys must match the ones the restore branch of onCreate reads, or a recreated
		// activity would lose its calculator.
		outState.putString("calcType", this.calcType);
		outState.putInt("curCalcIndex", this.curCalcIndex);
		outState.putString("calcName", this.calcName);
		outState.putString("calcID", this.calcID);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = true; 
		
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			// 应用程序图标
			finish();
			break;
		case R.id.menu_cc_viewnote:
			// 看说明
			GlobalVar.ViewCalculatorNote(this,this.calcID,this.calcName);
			break;
		case R.id.menu_cc_mathcalc:
			// 弹出科学计算器
			Intent intent = new Intent();   
            intent.setClass(this, MathCalculator.class);  
            // The scientific calculator opens as a separate activity with request code 0.
            startActivityForResult(intent, 0);
			break;
		case R.id.menu_cc_share:
			// 判断是否有计算结果
			if(sp.getBoolean("HAS_RESULT", false)) {
				// 转换文件名
				String fName = "";
				if(!"".equals(sp.getString("ATTACH", ""))) {
					// The stored name is added to the output path resource. An empty ATTACH leaves
					// fName empty, so createShareIntent sends plain text only.
					fName = getResources().getString(R.string.output_filepath) + sp.getString("ATTACH", "");
				}
				// 执行分享
				actionProvider.setShareIntent(createShareIntent(sp.getString("TEXT", ""),fName));
			} else {
				GlobalVar.InfoDialog(this,"目前没有计算结果，请计算后再分享。");
			}
			// Returning false leaves the share item to its normal handling rather than marking it
			// consumed here.
			bRet = false;
			break;
		default:
			// Items not handled above are passed to the superclass, and its answer is returned.
			bRet = super.onOptionsItemSelected(item);
			break;
		}
		
		return bRet;
	}
	
	
	/** 获取存放计算结果的共享存储。 */
	@SuppressLint("CommitPrefEdits") 
	private void processExtraData() {
		// The "MAIL" file is read for HAS_RESULT, TEXT and ATTACH when sharing.
		sp = getSharedPreferences("MAIL", MODE_PRIVATE);
	}

	
	/** 将Fragment放入Activity中。 */
	private void setContainerView(String id,Fragment f) {
		FragmentManager fm = this.getSupportFragmentManager();
		// A recreated activity gets its calculator back from the fragment manager.
		if (fm.findFragmentByTag(id) != null) {
			return;
		}
		FragmentTransaction ft = fm.beginTransaction();
		// The fragment fills android.R.id.content, because the activity sets no layout of its own.
		ft.add(android.R.id.content, f,id);
		ft.commit();
	}

	/** 根据参数调用需要的计算器 */
	private void setCalculator(String calcType, int index) {
		// Any type other than "person", including the empty default, chooses the enterprise
		// calculators.
		if (calcType.equals("person")) {
			// 个人计算器
			switch (index) {
			case 0:
				DepositCalculator dc = new DepositCalculator();
				setContainerView("010401001", dc);
				break;
			case 1:
				LoanCalculator lc = new LoanCalculator();
				setContainerView("010101001", lc);
				break;
			case 2:
				ReturnLoan rl = new ReturnLoan();
				setContainerView("010104001", rl);
				break;
			case 3:
				TaxCalculator tc = new TaxCalculator();
				setContainerView("010201001", tc);
				break;
			case 4:
				SocialSecurity ss = new SocialSecurity();
				setContainerView("010801001", ss);
				break;
			case 5:
				ForeignExchange fe = new ForeignExchange();
				setContainerView("010601001", fe);
				break;
			case 6:
				InvestCalculator ic = new InvestCalculator();
				setContainerView("010301001", ic);
				break;
			case 7:
				CompoundInterest ci = new CompoundInterest();
				setContainerView("010501001",ci);
				break;
			case 8:
				MultiCompound mc = new MultiCompound();
				setContainerView("010502001",mc);
				break;
			case 9:
				FundIncome fi = new FundIncome();
				setContainerView("011001001", fi);
				break;
				
			case 10:
				BankProYield bpy = new BankProYield();
				setContainerView("010701001", bpy);
				break;
			default:
				break;
			}
		}  else {
			// 企业计算器
			switch (index) {
			// Enterprise indices run from 0 to 11, and each tag begins with "02" here, against
			// "01" for the personal branch.
			case 0:
				BondsCalculator bc = new BondsCalculator();
				setContainerView("020101001", bc);
				break;
			case 1:
				BondsYield by = new BondsYield();
				setContainerView("020102001", by);
				break;
			case 2:
				BondsDuration bd = new BondsDuration();
				setContainerView("020103001", bd);
				break;
			case 3:
				CommonStockEvalue cse = new CommonStockEvalue();
				setContainerView("020201001", cse);
				break;
			case 4:
				PreferedStockEvalue pse = new PreferedStockEvalue();
				setContainerView("020301001", pse);
				break;
			case 5:
				WACC wacc = new WACC();
				setContainerView("020401001", wacc);
				break;
			case 6:
				EOQ eoq = new EOQ();
				setContainerView("020601001", eoq);
				break;
			case 7:
				RealRate rr = new RealRate();
				setContainerView("020602001", rr);
				break;
			case 8:
				DiscountCost dc = new DiscountCost();
				setContainerView("020603001", dc);
				break;
			case 9:
				BillDiscount  billDiscount = new BillDiscount ();
				setContainerView("020604001", billDiscount);
				break;
			case 10:
				Depreciation dep = new Depreciation();
				setContainerView("020501001",dep);
				break;
			case 11:
				LeverageDegree ld = new LeverageDegree();
				setContainerView("020701001",ld);
				break;
			default:
				break;
			}		
		}
	}
}
