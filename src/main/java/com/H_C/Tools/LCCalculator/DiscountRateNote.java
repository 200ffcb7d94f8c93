/*
 * Shows a note whose window title and body come from the launching intent's title and theStr
 * extras, makes links in the body clickable, and closes when OK is pressed.
 */
package com.H_C.Tools.LCCalculator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class DiscountRateNote extends Activity {
	private TextView txtNote;
	private Button btnOK;
	private Intent intent1;
	private Bundle bd;
   @Override
   public void onCreate(Bundle savedInstanceState) {
           super.onCreate(savedInstanceState);
           setContentView(R.layout.discountratenote);
           intent1 = getIntent();
	       // The launcher must supply extras; without them bd is null and the next line fails.
	       bd = intent1.getExtras();
	       setTitle(bd.getString("title"));
           findViews();
   		   setListeners();   		
   }
   
   //----初始化所有控件
	private void findViews() {
		btnOK=(Button)findViewById(R.id.btn_discountratenote_ok);
		txtNote=(TextView)findViewById(R.id.txt_discountratenote);	
		txtNote.setText(bd.getString("theStr"));
		// 使文本中的链接可点击
		txtNote.setMovementMethod(LinkMovementMethod.getInstance());		
	}
	//----为所有控件设置监听器
	private void setListeners() {
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DiscountRateNote.this.finish();
			}
		});			
	}
}
