/*
 * Lists the rows passed in the launching intent under LISTDATA through ExrateList_Adapter and
 * shows the VERSION extra as the update time; the action bar's up button closes it.
 */
package com.H_C.Tools.LCCalculator;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/*汇率一览*/
public class ExrateList extends ActionBarActivity{
	private Bundle bd;
	private ArrayList<HashMap<String, String>> listdata=new ArrayList<HashMap<String,String>>();
	private ListView list;
	private TextView txt_version;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exratelist);
		bd=this.getIntent().getExtras();
		// The extra must be an ArrayList or the cast throws ClassCastException; the element types
		// are not checked here.
		listdata=(ArrayList<HashMap<String, String>>) bd.getSerializable("LISTDATA");
		findViews();		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);	
	}
	
	@Override
 	public boolean onOptionsItemSelected(MenuItem item) {
		// Home is consumed and returns true; other items return whatever the superclass reports.
		boolean retVal=true;
		switch(item.getItemId()){
		//左上角返回
		case android.R.id.home:
			//关闭当前Activity，返回前一窗体
			this.finish();
			break;
		default:
			retVal=super.onOptionsItemSelected(item);
			break;
		}
		return retVal;
	}
	//-----------------其它方法放在此处---------------------
	//----初始化所有控件
	private void findViews() {
		list=(ListView)findViewById(R.id.list_exrate);
		list.setAdapter(new ExrateList_Adapter(this, listdata));
		txt_version=(TextView)findViewById(R.id.exratelist_version);
		txt_version.setText("更新时间："+bd.getString("VERSION"));
	}
}
