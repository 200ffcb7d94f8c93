/*
 * An activity whose radio group switches between two result panels, keeping one visible and the
 * other hidden. The begin button hides the soft keyboard, scrolls the view to the bottom where the
 * panels sit, and commits HAS_RESULT with the current text field to the "MAIL" preferences.
 */
package com.H_C.Tools.LCCalculator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import java.text.DecimalFormat;

public class CreditCardRealRate extends Activity {
	/**
	 * 信用卡手续费真实费率计算
	 * */
	private ScrollView svCCRealRate;
	
	private Button btnBeginCalc;
	private RadioGroup rgSxfzffs;
	private RadioButton rbZffs1,rbZffs2;
	
	/**
	 * Result panels for the two radio choices; checkChanged_rg shows one and hides the other.
	 */
	private LinearLayout mylayout1,mylayout2;
	
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private String text = "";
	
	DecimalFormat dcm = new DecimalFormat("##0.00");
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.creditcardrealrate);
		
		processExtraData();
		findViews();
		setListeners();
		
		// Runs after setListeners, so when this changes the checked button, checkChanged_rg sets
		// the initial panel visibility.
		rgSxfzffs.check(R.id.rb_ccrealrate_1);
	}
	
	/**
	 * The editor is created once here and committed later in click_BeginCalc.
	 */
	@SuppressLint("CommitPrefEdits")
	private void processExtraData() {
		sp = this.getSharedPreferences("MAIL", Activity.MODE_PRIVATE);
		editor = sp.edit();
	}
	
	private void findViews(){
		svCCRealRate = (ScrollView) findViewById(R.id.ccrealrate_scrollview);
		btnBeginCalc = (Button) findViewById(R.id.btn_ccrealrate_begincalc);
		rgSxfzffs = (RadioGroup) findViewById(R.id.rg_ccrealrate);
		rbZffs1 = (RadioButton) findViewById(R.id.rb_ccrealrate_1);
		rbZffs2 = (RadioButton) findViewById(R.id.rb_ccrealrate_2);
		mylayout1 = (LinearLayout) findViewById(R.id.lo_ccrealrate_result1);
		mylayout2 = (LinearLayout) findViewById(R.id.lo_ccrealrate_result2);
	}
	
    private void setListeners(){
		rgSxfzffs.setOnCheckedChangeListener(checkChanged_rg);
		btnBeginCalc.setOnClickListener(click_BeginCalc);
	}
	
    private RadioGroup.OnCheckedChangeListener checkChanged_rg = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == rbZffs1.getId()) {
				mylayout1.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the hidden panel's space in the layout, so the
				// content does not shift when switching.
				mylayout2.setVisibility(View.INVISIBLE);
			} else if (checkedId == rbZffs2.getId()) {
				mylayout1.setVisibility(View.INVISIBLE);
				mylayout2.setVisibility(View.VISIBLE);
			}
		}
	};
	private View.OnClickListener click_BeginCalc = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
            //隐藏软键盘
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // Scrolls to the bottom so the result panels are in view after the keyboard closes.
            svCCRealRate.fullScroll(ScrollView.FOCUS_DOWN);
            
            editor.putBoolean("HAS_RESULT", true);
    		editor.putString("TEXT", text);
    		// Commits synchronously, so HAS_RESULT and TEXT are stored before the handler returns.
    		editor.commit();
			
		}
	};
}
