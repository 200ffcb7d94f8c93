/*
 * Shows a bond amortization schedule, received as a list of string maps in the LISTDATA extra,
 * through BondsListAdapter, and exports it to a file. The output button opens SetOutputFile with a
 * default name. When that activity returns RESULT_OK, onActivityResult writes a header line and
 * then one comma-separated line per row. The up button closes the activity.
 */
package com.H_C.Tools.LCCalculator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 债券摊销-列表
 */
public class BondsList extends ActionBarActivity {
	private ArrayList<HashMap<String, String>> listdata = new ArrayList<HashMap<String, String>>();
	private ListView list;
	private Button btnOutput;
	private Bundle bd;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bondslist);
		bd = getIntent().getExtras();
		// Unchecked cast. Each map must hold B_NUM, B_PINTEREST, B_RINTEREST, B_AMORTIZATION and
		// B_PVALUE, and the same list instance is passed on to the adapter.
		listdata = (ArrayList<HashMap<String, String>>) bd
				.getSerializable("LISTDATA");
		findViews();
		setListeners();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			// The directory comes from a string resource and the file name from the SetOutputFile
			// result.
			String fPath = getResources().getString(R.string.output_filepath);
			Bundle bd = data.getExtras();
			String fName = bd.getString("FILENAME");
			HashMap<String, String> h = new HashMap<String, String>();
			FileService fs = new FileService(this);
			try {
				fs.OpenFile(fPath, fName);
				String tmp;
				fs.Writeln("期数,账面利息费用,实际支付利息,摊销,期末账面净值");
				for (int i = 0; i < listdata.size(); i++) {
					h = listdata.get(i);
					// Commas are stripped from the amounts because a thousands separator would
					// split a value across columns, e.g. "1,234.50" becomes "1234.50".
					tmp = h.get("B_NUM") + ","
							+ MyMath.deleteComma(h.get("B_PINTEREST")) + ","
							+ MyMath.deleteComma(h.get("B_RINTEREST")) + ','
							+ MyMath.deleteComma(h.get("B_AMORTIZATION"))
							+ "," + MyMath.deleteComma(h.get("B_PVALUE"));
					fs.Writeln(tmp);
				}
				fs.CloseFile();
				Toast.makeText(this, "导出文件" + fName + "成功!", Toast.LENGTH_SHORT)
						.show();
			} catch (Exception e) {
				e.printStackTrace();
				// Releases a file that was opened before a write failed.
				try {
					fs.CloseFile();
				} catch (Exception e1) {
					// none was opened, or it could not be closed either
				}
				Toast.makeText(this, "导出文件" + fName + "失败!", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		default:
			break;
		}
	}

	private void findViews() {
		btnOutput = (Button) findViewById(R.id.btn_bonds_output);
		list = (ListView) findViewById(R.id.list_bonds);
		list.setAdapter(new BondsListAdapter(this, listdata));
	}

	private void setListeners() {
		btnOutput.setOnClickListener(click_Output);
	}

	private OnClickListener click_Output = new OnClickListener() {
		public void onClick(View view) {
			Intent intent1 = new Intent();
			intent1.setClass(BondsList.this, SetOutputFile.class);
			Bundle bd = new Bundle();
			// Default name offered to SetOutputFile, which returns the final name under FILENAME.
			bd.putString("FILENAME", "amortization_result");
			intent1.putExtras(bd);
			startActivityForResult(intent1, 0);
		}
	};

}
