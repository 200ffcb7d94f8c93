/*
 * Lets the user edit the name of a CSV export file and hands it back to the calling activity. It
 * starts from the name passed in the FILENAME extra and returns it under the same key with ".csv"
 * appended, with RESULT_OK; cancelling returns nothing.
 */
package com.H_C.Tools.LCCalculator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * 设置导出CSV文件名的Activity
 */
public class SetOutputFile extends Activity {
	private EditText edtFileName;
	private Button btnOK,btnCancel;
	private Intent intent1;
	private Bundle bd;
    private String defaultName="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.setoutputfile);
		intent1=this.getIntent();
		bd=intent1.getExtras();
		// The launching intent has to carry extras containing FILENAME; the same Bundle is reused
		// for the reply.
		defaultName= bd.getString("FILENAME");
		findViews();
		setListeners();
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
		this.edtFileName=(EditText)findViewById(R.id.edt_output_filename);
		edtFileName.setText(defaultName);
		this.btnOK=(Button)findViewById(R.id.btn_output_ok);
		this.btnCancel=(Button)findViewById(R.id.btn_output_cancel);
		
	}

	private void setListeners() {

		btnOK.setOnClickListener( new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// An empty field keeps the screen open with a prompt; otherwise "report" comes
				// back as "report.csv".
				if (edtFileName.getText().toString().equals("")) {
					GlobalVar.InfoDialog(SetOutputFile.this, "请输入文件名称。");
					edtFileName.requestFocus();
				} else {				
					String fName = edtFileName.getText().toString() + ".csv";
					// Overwrites FILENAME in the received Bundle, so any other extras from the
					// caller are returned unchanged.
					bd.putString("FILENAME", fName);
					intent1.putExtras(bd);
					setResult(RESULT_OK, intent1);
					finish();
				}				
			}});
		
		btnCancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
				finish();				
			}});	
	}
	


}
