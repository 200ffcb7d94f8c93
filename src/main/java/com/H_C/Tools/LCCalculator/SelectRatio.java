/*
 * Lets the user pick one of seven configured base loan rates and enter a multiple, then returns
 * their product as a four-decimal string to the activity that started it. onCreate builds the
 * views and listeners, then keeps the launching Intent and its extras bundle. The OK handler later
 * writes the result into that same bundle and hands the Intent back through setResult with
 * RESULT_OK. Cancel finishes without setting a result, so the caller sees Android's default
 * RESULT_CANCELED.
 */
package com.H_C.Tools.LCCalculator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.text.DecimalFormat;

public class SelectRatio extends Activity {
	private Button btnOK;
	private Button btnCancel;
	private EditText edtMultiple;
	private Spinner m_Spinner;
	private ArrayAdapter<CharSequence> m_adapter;
	private Intent intent1;
	private Bundle bd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.selectratio);
		findViews();
		setListeners();
		intent1 = this.getIntent();
		bd = intent1.getExtras();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void findViews() {
		m_Spinner = (Spinner) findViewById(R.id.interest_spinner);
		// Items are added in a fixed order, and the switch in the OK handler maps positions 0 to 6
		// back to the same SysConfig rates, so the two lists must change together.
		m_adapter = new ArrayAdapter<CharSequence>(this,R.layout.myspinner);
        m_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_Spinner.setAdapter(m_adapter);//初始化数据项m_Spinner
        m_adapter.add(SysConfig.loan_gjj_60 + "% --- <公积金>1-5年(含)");
        m_adapter.add(SysConfig.loan_gjj_360 + "% --- <公积金>5-30年(含)");
        m_adapter.add(SysConfig.loan_sy_6 + "% --- <商业>6个月(含)");
        m_adapter.add(SysConfig.loan_sy_12 + "% --- <商业>6个月至1年(含)");
        m_adapter.add(SysConfig.loan_sy_36 + "% --- <商业>1至3年(含)");
        m_adapter.add(SysConfig.loan_sy_60 + "% --- <商业>3至5年(含)");
        m_adapter.add(SysConfig.loan_sy_above + "% --- <商业>5年以上");
        // Position 6 is the last item added, so the screen opens on the commercial rate for more
        // than five years.
        m_Spinner.setSelection(6);
		m_Spinner.setFocusableInTouchMode(true);
		edtMultiple = (EditText) findViewById(R.id.edt_select_multiple);
		btnOK = (Button) findViewById(R.id.btn_select_ok);
		btnCancel = (Button) findViewById(R.id.btn_select_cancel);
	}
	
	private void setListeners() {
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DecimalFormat dcm = new DecimalFormat("##0.0000");
				String iMul;

				// Empty text or text that is no number, such as a lone "."
				if(!GlobalVar.isFloatOrInt(edtMultiple.getText().toString())) {
					GlobalVar.InfoDialog(SelectRatio.this, "请输入利率倍数。");
					edtMultiple.requestFocus();//获取焦点
					return;
				}
					
				double iInterest = 0;
				double iMultiple = Double.parseDouble(edtMultiple.getText().toString());
				int idx = m_Spinner.getSelectedItemPosition();
				// A position outside 0 to 6 matches no case and leaves iInterest at 0, which the
				// check below turns into the "choose a base rate" prompt.
				switch (idx) {
				case 0:	iInterest = SysConfig.loan_gjj_60; break;
				case 1:	iInterest = SysConfig.loan_gjj_360; break;
				case 2:	iInterest = SysConfig.loan_sy_6; break;
				case 3:	iInterest = SysConfig.loan_sy_12; break;
				case 4:	iInterest = SysConfig.loan_sy_36; break;
				case 5:	iInterest = SysConfig.loan_sy_60; break;
				case 6:	iInterest = SysConfig.loan_sy_above; break;
				}
				
				// A configured base rate of zero or less is rejected the same way as no selection,
				// before the multiple is checked.
				if(iInterest <= 0)  {
					GlobalVar.InfoDialog(SelectRatio.this, "请选择基准利率。");
					m_Spinner.requestFocus();//获取焦点
				} else {
					if(iMultiple <= 0) {
						GlobalVar.InfoDialog(SelectRatio.this, "利率倍数必须大于0 。");
						edtMultiple.requestFocus();//获取焦点
					} else {
						// Example: base 4.9 and multiple 1.1 give 5.39, which is formatted as
						// "5.3900". The pattern keeps at least one integer digit and always four
						// decimals.
						iMul = dcm.format(iInterest * iMultiple);
						// The result travels back in the original extras, so any keys the caller
						// sent come back alongside INTEREST.
						bd.putString("INTEREST", iMul);
						intent1.putExtras(bd);
						SelectRatio.this.setResult(Activity.RESULT_OK, intent1);
						SelectRatio.this.finish();
					}
				}
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SelectRatio.this.finish();
			}
		});
	}
	
}
