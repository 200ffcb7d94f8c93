/*
 * Shows a full-screen list without a title bar and hands the tapped entry back to the caller. The
 * entries come from the "LISTDATA" extra. The caller's own extras bundle is reused: the chosen
 * text is added under "BANKNAME" and the same intent is returned with RESULT_OK, so the caller
 * must start this activity for a result.
 */
package com.H_C.Tools.LCCalculator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class BankList extends Activity {
	private ListView lv;
	private ArrayList<String> listdata = new ArrayList<String>();
	private Intent intent1;
	private Bundle bd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.banklist);
		intent1 = getIntent();
		bd = intent1.getExtras();
		// The extras and the list are used without null checks, so the launching intent must carry
		// an ArrayList of strings under this key.
		listdata = (ArrayList<String>) bd.getSerializable("LISTDATA");
		findViews();
		setListeners();
	}

	private void findViews() {
		lv = (ListView) findViewById(R.id.banklist_list);
		lv.setAdapter(new ArrayAdapter<String>(this, R.layout.simpleitem,
				listdata));
	}

	private void setListeners() {
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Writing into the received bundle means the original LISTDATA goes back to the
				// caller alongside the selection.
				bd.putString("BANKNAME", lv
						.getItemAtPosition(position).toString());
				intent1.putExtras(bd);
				setResult(RESULT_OK, intent1);
				// Closing straight after setResult passes control to the caller's result handler.
				finish();
			}
		});
	}
}
