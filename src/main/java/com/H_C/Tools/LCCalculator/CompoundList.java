/*
 * An activity that shows the compound schedule passed in the LISTDATA extra as a four-column list,
 * and exports it as CSV. The export button opens SetOutputFile with a suggested name of
 * compound_result. When that returns RESULT_OK with a FILENAME, the header and rows are written to
 * the output_filepath directory. A toast reports success or failure.
 */
package com.H_C.Tools.LCCalculator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class CompoundList extends ActionBarActivity {
	private Button btnOutput;
	private ListView list;
	private ArrayList<HashMap<String, String>> listdata = new ArrayList<HashMap<String,String>>();
	private Bundle bd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compoundlist);
		
		bd = this.getIntent().getExtras();
		// CompoundInterest stores an ArrayList of HashMaps under this key, so the unchecked cast
		// matches that sender.
		listdata = (ArrayList<HashMap<String, String>>) bd.getSerializable("LISTDATA");
		
		findViews();
		setListeners();
		
		// The up arrow arrives as android.R.id.home and finishes this activity.
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// 处理返回按钮事件
		case android.R.id.home:
			this.finish();
			return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked; this activity starts one request, so any other result, such
		// as a cancel, does nothing.
		switch (resultCode) {
		case Activity.RESULT_OK:
			String fPath = getResources().getString(R.string.output_filepath);
			String fName = data.getExtras().getString("FILENAME");
			HashMap<String, String> h = new HashMap<String, String>();

			FileService fs = new FileService(CompoundList.this);
			try {
				fs.OpenFile(fPath, fName);

				fs.Writeln("期数,本金,利息,本息和");
				for (int i = 0; i < listdata.size(); i++) {
					h = listdata.get(i);
					// Comma-free amounts keep the four CSV columns aligned, as in
					// CompoundInterest.
					String tmp = h.get("NUM") + ","+ MyMath.deleteComma(h   .get("PRINCIPAL"))+ ","	+ MyMath.deleteComma(h.get("INTEREST")) + ','+ MyMath.deleteComma(h.get("TOTAL"));
					fs.Writeln(tmp);
				}
				fs.CloseFile();
				Toast.makeText(CompoundList.this, "导出文件" + fName + "成功!",
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
				// Releases a file that was opened before a write failed.
				try {
					fs.CloseFile();
				} catch (Exception e1) {
					// none was opened, or it could not be closed either
				}
				Toast.makeText(CompoundList.this, "导出文件" + fName + "失败!",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	private void findViews(){
		btnOutput = (Button) findViewById(R.id.btn_compound_output);
		list = (ListView) findViewById(R.id.list_compound);
		// The adapter gets the same list instance that the export loop reads.
		list.setAdapter(new FourColsListAdapter(CompoundList.this, this.listdata));
	}
	
	private void setListeners(){
		btnOutput.setOnClickListener(click_Output);
	}
	
	private View.OnClickListener click_Output = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//转入 导出文件 界面
			Intent intent1 = new Intent();
			intent1.setClass(CompoundList.this, SetOutputFile.class);
			
			Bundle bd = new Bundle();
			bd.putString("FILENAME", "compound_result");
			
			intent1.putExtras(bd);
			
			startActivityForResult(intent1, 0);
		}
	};
}
