/*
 * Shows the list of strings passed in the LISTDATA extra and returns the tapped row's index to the
 * caller. The index is added as text under POSITION to the same extras bundle, which goes back
 * with RESULT_OK on the original intent, so the result still carries LISTDATA too.
 */
package com.H_C.Tools.LCCalculator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class VersionList extends Activity {
	private ListView lv;
	private ArrayList<String> listdata = new ArrayList<String>();
	private Bundle bd;
	private Intent intent1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.versionlist);
	
		intent1 = getIntent();
		bd = intent1.getExtras();
		listdata = (ArrayList<String>)bd.getSerializable("LISTDATA");
		
		findViews();
		setListeners();
	}
	
	
	  //控件绑定函数
	private void findViews(){
		lv = (ListView)findViewById(R.id.versionlist_list);

		lv.setAdapter(new ArrayAdapter<String>(this, R.layout.simpleitem, listdata));
	}
	

	
    
	  //监听控件函数
	private void setListeners(){
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				bd.putString("POSITION", String.valueOf(position));
				intent1.putExtras(bd);
				// Leaving with Back sets no result here, so the caller gets the default
				// RESULT_CANCELED.
				VersionList.this.setResult(RESULT_OK,intent1);  
				VersionList.this.finish();
			}
		});
	}

}
