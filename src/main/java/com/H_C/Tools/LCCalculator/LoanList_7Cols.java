/*
 * Shows a seven-column repayment schedule that adds a repayment date and an annual rate to each
 * row. Rows are drawn by LoanList_7Cols_Adapter with alternating backgrounds. The flow matches the
 * five-column list: onCreate loads the LISTDATA extra before building views, the export button
 * asks SetOutputFile for a name, and onActivityResult writes all seven fields of every row as
 * comma-separated lines.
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

public class LoanList_7Cols extends ActionBarActivity {
	//页面元素
	private ListView list;
	private Button btnOutput;
	
	//内部变量
	private Bundle bd;
	/**
	 * Replaced in onCreate by the passed-in list. The adapter and the export loop both read
	 * whichever list this field holds.
	 */
	private ArrayList<HashMap<String, String>> listdata = new ArrayList<HashMap<String, String>>();
	
	@Override  
	public void onCreate(Bundle savedInstanceState){  
	    super.onCreate(savedInstanceState);  
	    setContentView(R.layout.loanlist_7cols);
	    
	    // 获取bundle对象
	    bd = this.getIntent().getExtras();
	    // Each row needs M_NUM, M_DATE, Y_RATE, M_TOTAL, M_CAPITAL, M_INTEREST and R_CAPITAL. The
	    // adapter calls toString on all seven values, so a row missing a key fails when drawn.
	    // Without extras, bd is null and this line throws.
	    listdata = (ArrayList<HashMap<String, String>>)bd.getSerializable("LISTDATA");
	    
	    //调用初始化页面函数
	    findViews();
	    //调用初始化事件函数
	    setListeners();
	    
	    // 激活ActionBar返回按钮
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);  
	}
	
	// ActionBar菜单按键响应
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			// ActionBar返回按钮
			case android.R.id.home:
				// Up closes this screen and returns to the screen that launched it.
				this.finish();
				result = true;
				break;
			
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	// 导出按钮点击事件
    private View.OnClickListener click_Output = new View.OnClickListener() {  
        public void onClick(View v) {
        	// startActivityForResult,用于等待子窗口的结果
        	//必须用Intent激活 
            Intent eIntent = new Intent();  
            eIntent.setClass(LoanList_7Cols.this, SetOutputFile.class);  
            Bundle bd = new Bundle();  
            // Uses the same default suggestion as the five-column list. The name actually written
            // comes back in the result Intent.
            bd.putString("FILENAME", "loan_result");
            //将Bundle传递给Intent  
            eIntent.putExtras(bd);
            // 第二个参数requestCode若>=0,表示调用了startActivityForResult方法,
            //当前页面重写onActivityResult函数来处理返回  
            startActivityForResult(eIntent, 0);
        }  
    };
    // 重写onActivityResult函数处理startActivityForResult启动新窗口返回的结果
    // 参数：requestCode ： 标志启动类型，在startActivityForResult()中指定的值
    //		resultCode ：标志子activity操作的返回状态：-1  -- RESULT_OK .  
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        // Only RESULT_OK exports. Cancelled or other results fall through to default, and
        // requestCode is ignored because request 0 is the only one started here.
        switch (resultCode) {  
        // OK
        case Activity.RESULT_OK: {
        	// 将列表数据导出到文件
            final String tmp_str_root = this.getResources().getString(R.string.output_filepath);
            String tmp_str_filename = data.getExtras().getString("FILENAME"); 
            HashMap<String, String> tmp_h;
            
            FileService fs = new FileService(LoanList_7Cols.this);
            try {
            	// 打开文件
            	fs.OpenFile(tmp_str_root, tmp_str_filename);
		    	// The header order must match the field order built in the loop below, so change
		    	// both together.
		    	fs.Writeln("期数,还款日期,年利率,还款额,本金,利息,剩余本金");
		    	for(int i=0;i<listdata.size();i++) {
		    		tmp_h = listdata.get(i);
		    		// M_NUM and M_DATE are written unchanged. The five numeric fields pass through
		    		// MyMath.deleteComma so that grouping commas do not create extra columns. The
		    		// char ',' concatenates as text, because the left side is already a String.
		    		String tmp = tmp_h.get("M_NUM")+","
		    				+ tmp_h.get("M_DATE")+","
		    				+ MyMath.deleteComma(tmp_h.get("Y_RATE"))+","
		    				+ MyMath.deleteComma(tmp_h.get("M_TOTAL"))+","
		    				+ MyMath.deleteComma(tmp_h.get("M_CAPITAL"))+','
		    				+ MyMath.deleteComma(tmp_h.get("M_INTEREST"))+","
		    				+ MyMath.deleteComma(tmp_h.get("R_CAPITAL"));
		    		fs.Writeln(tmp);
		    	}
		    	// 关闭文件
		    	fs.CloseFile();
		    	Toast.makeText(LoanList_7Cols.this, "导出文件"+tmp_str_filename+"成功!", Toast.LENGTH_SHORT).show();
            }
            catch (Exception e) {
            	e.printStackTrace();
            	// Releases a file that was opened before a write failed.
            	try {
            		fs.CloseFile();
            	} catch (Exception e1) {
            		// none was opened, or it could not be closed either
            	}
            	// No storage (OpenFile returns false and Writeln finds no file) or a failed write.
            	Toast.makeText(LoanList_7Cols.this, "导出文件"+tmp_str_filename+"失败!", Toast.LENGTH_SHORT).show();
            }
            break;  
        }  
        default:  
            break;  
        }  
    } 
	
    // 初始化页面函数
    private void findViews() {
    	// These view IDs belong to the loanlist_7cols layout, not to the five-column screen's
    	// layout.
    	btnOutput = (Button)findViewById(R.id.btn_loanlist7_output);
    	list = (ListView)findViewById(R.id.list_loan7);
    	// 生成自定义的BaseAdapter对象（带交替底色）
        LoanList_7Cols_Adapter MyAdapter = new LoanList_7Cols_Adapter(this, listdata);
        list.setAdapter(MyAdapter);
    }
    // 初始化事件函数
    private void setListeners() {
    	// The listener field is created with the object, before onCreate calls this method.
    	btnOutput.setOnClickListener(click_Output);
    }

}
