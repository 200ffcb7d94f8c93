/*
 * Shows a loan repayment schedule handed over by the launching screen and exports it as
 * comma-separated lines. onCreate must assign listdata before findViews, because the adapter is
 * built on that list. The export button starts SetOutputFile to ask for a file name.
 * onActivityResult then writes a header line and one line per row through FileService, and reports
 * the outcome with a toast.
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

public class LoanList extends ActionBarActivity {
	//页面元素
	private ListView list;
	private Button btnOutput;
	//内部变量
	private Bundle bd;
	/**
	 * onCreate replaces this with the list from the LISTDATA extra, so the adapter and the export
	 * loop read the same rows in the same order.
	 */
	private ArrayList<HashMap<String, String>> listdata = new ArrayList<HashMap<String, String>>();
	
	@Override  
	public void onCreate(Bundle savedInstanceState){  
	    super.onCreate(savedInstanceState);  
	    setContentView(R.layout.loanlist);
	    
	    // 获取bundle对象
	    bd = this.getIntent().getExtras();
	    // The cast is unchecked. The launching Intent must carry extras holding an ArrayList of
	    // string maps, and each row needs the keys the export loop reads. Without extras, bd is
	    // null and this call throws.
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
		// Only the Up arrow is handled here; finish() closes this screen and returns to the one
		// that started it. Other items go to the superclass.
		switch (item.getItemId()) {
			// ActionBar返回按钮
			case android.R.id.home:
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
            eIntent.setClass(LoanList.this, SetOutputFile.class);  
            Bundle bd = new Bundle();  
            // This only suggests a default name. The file is written under the FILENAME read from
            // the result Intent, not under this value.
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
        // Any result other than RESULT_OK, such as a dismissed file dialog, writes nothing.
        // requestCode is not checked; 0 is the only request this class starts.
        switch (resultCode) {  
        // OK
        case Activity.RESULT_OK: {
        	// 将列表数据导出到文件
            final String tmp_str_root = this.getResources().getString(R.string.output_filepath);
            String tmp_str_filename = data.getExtras().getString("FILENAME"); 
            HashMap<String, String> tmp_h;
            
            FileService fs = new FileService(LoanList.this);
            try {
            	// 打开文件
            	fs.OpenFile(tmp_str_root, tmp_str_filename);
		    	// The five header fields follow the order the loop writes each row: period,
		    	// payment, principal, interest and remaining principal.
		    	fs.Writeln("期数,还款额,本金,利息,剩余本金");
		    	for(int i=0;i<listdata.size();i++) {
		    		tmp_h = listdata.get(i);
		    		// Amounts may hold grouping commas, as in 12,345.67 produced by LoanUtils,
		    		// which would split a field. Each amount therefore passes through
		    		// MyMath.deleteComma, while M_NUM is written unchanged. The char ',' after
		    		// M_CAPITAL still appends a comma, because the left operand is already a
		    		// String.
		    		String tmp = tmp_h.get("M_NUM")+","
		    				+ MyMath.deleteComma(tmp_h.get("M_TOTAL"))+","
		    				+ MyMath.deleteComma(tmp_h.get("M_CAPITAL"))+','
		    				+ MyMath.deleteComma(tmp_h.get("M_INTEREST"))+","
		    				+ MyMath.deleteComma(tmp_h.get("R_CAPITAL"));
		    		fs.Writeln(tmp);
		    	}
		    	// 关闭文件
		    	fs.CloseFile();
		    	Toast.makeText(LoanList.this, "导出文件"+tmp_str_filename+"成功!", Toast.LENGTH_SHORT).show();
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
            	Toast.makeText(LoanList.this, "导出文件"+tmp_str_filename+"失败!", Toast.LENGTH_SHORT).show();
            }
            break;  
        }  
        default:  
            break;  
        }  
    } 
	
    // 初始化页面函数
    private void findViews() {
    	// Runs after listdata is assigned in onCreate. The adapter created next receives that
    	// list, and the ListView draws one row per entry.
    	btnOutput = (Button)findViewById(R.id.btn_loan_output);
    	list = (ListView)findViewById(R.id.list_loan);
    	// 生成自定义的BaseAdapter对象
        mySimpleAdapter MyAdapter = new mySimpleAdapter(this, listdata);
        list.setAdapter(MyAdapter);
    }
    // 初始化事件函数
    private void setListeners() {
    	// click_Output is a field set when the activity object is constructed, so it already
    	// exists when onCreate reaches this call.
    	btnOutput.setOnClickListener(click_Output);
    }
}
