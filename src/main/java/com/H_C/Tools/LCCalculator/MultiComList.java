/*
 * Displays a list of per-period rows passed in by the caller and exports them to a comma-separated
 * file. The rows arrive as a serialized list of string maps under LISTDATA and feed both the list
 * adapter and the export. The output button opens SetOutputFile to ask for a file name. The name
 * it returns to onActivityResult decides where the header and one line per row are written under
 * the output_filepath folder.
 */
package com.H_C.Tools.LCCalculator;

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

public class MultiComList extends ActionBarActivity {

	// ----- multicomlist.xml ----- Begin -----
	private Button btnOutput;
	private ListView list;
	// ----- multicomlist.xml ----- End -----

	private ArrayList<HashMap<String, String>> listdata = new ArrayList<HashMap<String, String>>();
	private Bundle bd;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ----- 打开页面显示 -----
		setContentView(R.layout.multicomlist);

		// ----- 取传递过来的数据 -----
		bd = getIntent().getExtras();
		// Unchecked cast: the caller must put an ArrayList of HashMap rows under LISTDATA, each
		// holding NUM, PRINCIPAL, INTEREST, ADDVALUE and TOTAL.
		listdata = (ArrayList<HashMap<String, String>>) bd
				.getSerializable("LISTDATA");

		findViews();
		setListeners();

		// ---- 设置Action Bar为返回形式 -----
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	// ---- 设置Action Bar为返回形式 -----
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		// Reached only for the home item, which is reported as handled.
		return true;
	}

	/**
	 * @功能 保存到文件
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked, so any request that returns RESULT_OK starts the export, and
		// a cancelled dialog does nothing.
		switch (resultCode) {
		case RESULT_OK:
			String fPath = this.getResources()
					.getString(R.string.output_filepath);
			// FILENAME comes back from SetOutputFile in the result intent.
			String fName = data.getExtras().getString("FILENAME");

			HashMap<String, String> item;
			FileService fs = new FileService(MultiComList.this);
			try {
				fs.OpenFile(fPath, fName);
				String tmp = "期数,本金,利息,期末新增本金,期末本息和";
				fs.Writeln(tmp);
				for (int i = 0; i < listdata.size(); i++) {
					item = listdata.get(i);
					// Amount fields pass through MyMath.deleteComma before being joined, while NUM
					// is written as it is; the ',' char literal still appends a comma because the
					// left operand is already a String.
					tmp = item.get("NUM") + ","
							+ MyMath.deleteComma(item.get("PRINCIPAL")) + ","
							+ MyMath.deleteComma(item.get("INTEREST")) + ','
							+ MyMath.deleteComma(item.get("ADDVALUE")) + ","
							+ MyMath.deleteComma(item.get("TOTAL"));
					fs.Writeln(tmp);
				}
				fs.CloseFile();
				Toast.makeText(MultiComList.this, "导出文件" + fName + "成功!",
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
				// Releases a file that was opened before a write failed.
				try {
					fs.CloseFile();
				} catch (Exception e1) {
					// none was opened, or it could not be closed either
				}
				Toast.makeText(MultiComList.this, "导出文件" + fName + "失败!",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

 
	/**
	* 	
	* @功能 取得各组件变量
	*/
	private void findViews() {
		// ----- multicomlist.xml ----- Begin -----
		btnOutput = (Button) findViewById(R.id.btn_multicom_output);
		list = (ListView) findViewById(R.id.list_multicom);
		list.setAdapter(new MultiComListAdapter(MultiComList.this,
				listdata));
		// ----- multicomlist.xml ----- End -----
	}

	/**
	 * 	
	 * @功能 设置监听事件
	 */
	private void setListeners() {
		// ----- multicomlist.xml ----- Begin -----
		btnOutput.setOnClickListener(click_Output);
		// ----- multicomlist.xml ----- End -----
	}

	/**
	 * 	
	 * @功能 导出结果到文件
	 */
	private View.OnClickListener click_Output = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MultiComList.this, SetOutputFile.class);
			Bundle bd = new Bundle();
			// ----- 给对话框预生成一个缺省文件名 -----
			bd.putString("FILENAME", "multicom_result");
			intent.putExtras(bd);
			// Request code 0 is not read back, since onActivityResult switches only on the result
			// code.
			startActivityForResult(intent, 0);
		}
	};
}
