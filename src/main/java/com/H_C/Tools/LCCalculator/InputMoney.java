/*
 * Activity that asks for a number of periods and an amount and hands them back to the caller. OK
 * validates both fields and rejects a period count below 1. It then writes NUM and MONEY as
 * strings into the extras bundle of its launching intent and returns that intent with RESULT_OK.
 * Cancel closes it without setting a result, which Android reports to the caller as
 * RESULT_CANCELED.
 */
package com.H_C.Tools.LCCalculator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import java.text.DecimalFormat;

public class InputMoney extends Activity {
	private EditText edtNum,edtMoney;
	private Button btnOK,btnCancel;
	private Intent intent1;
	private Bundle bd;
	private DecimalFormat mdf = new DecimalFormat(",###.00");
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inputmoney);
		findViews();
		
		setListeners();				//注册监听事件
		intent1=getIntent();
		// The caller must start this activity with extras, because OK writes its results into this
		// bundle and sends it back on the same intent.
		bd=intent1.getExtras();
		
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	private void findViews(){
		edtNum=(EditText)findViewById(R.id.edt_input_num);
		edtMoney=(EditText)findViewById(R.id.edt_input_money);
		btnOK=(Button)findViewById(R.id.btn_input_ok);
		btnCancel=(Button)findViewById(R.id.btn_input_cancel);
	}
	
	private void setListeners(){
		btnOK.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (edtNum.getText().toString().equals("")){
					GlobalVar.InfoDialog(InputMoney.this, "请输入期数。");
					edtNum.requestFocus();
				}
				else{
					if (edtMoney.getText().toString().equals("")){
						GlobalVar.InfoDialog(InputMoney.this, "请输入金额。");
						edtMoney.requestFocus();
					}
					else{
						// The count is parsed as an int and the amount as a double, with no comma
						// removal; the amount has no range check.
						int iNum=Integer.parseInt(edtNum.getText().toString());
						double iMoney=Double.parseDouble(edtMoney.getText().toString());
						if (iNum<=0){
							GlobalVar.InfoDialog(InputMoney.this, "期数必须大于0。");
							edtNum.requestFocus();
						}
						else{
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);				
							// NUM goes back as the plain integer and MONEY in grouped two-decimal
							// form, so 1500 returns "1,500.00".
							bd.putString("NUM", String.valueOf(iNum));
							bd.putString("MONEY", mdf.format(iMoney));
							intent1.putExtras(bd);
					        setResult(RESULT_OK,intent1);
					        finish();
						}
					}
				}				
			}			
		});
		btnCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);				
				// Finishing without setResult makes the caller see RESULT_CANCELED.
				finish();				
			}			
		});
	}
}
