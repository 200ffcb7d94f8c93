/*
 * Sends a given text by SMS to a mobile number the user enters. The text arrives in the TEXT
 * extra, and the last number used is kept in the MAIL preferences and filled in on start.
 * processExtraData must run before findViews, because findViews reads both the text and the
 * preferences that processExtraData loads.
 */
package com.H_C.Tools.LCCalculator;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.List;

public class SendMessage extends Activity {
	private Button btnSend;
	private Button btnBack;
	private EditText edtMobile1;
	private EditText edtContent;
	String text;
	String mobile1;
	private SharedPreferences sp;  
	private SharedPreferences.Editor editor; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.sendmessage);
		processExtraData();
		findViews();
		setListeners();
	}
	
	private void processExtraData() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The content field is filled from this extra, but sending uses text itself, so edits made
		// in the content field are not what gets sent.
		text = extras.getString("TEXT");
		sp = getSharedPreferences("MAIL",MODE_PRIVATE);
		editor = sp.edit();
	}
	
	private void findViews() {
		btnSend = (Button)findViewById(R.id.btn_sendmessage_send);
		btnBack = (Button)findViewById(R.id.btn_sendmessage_back);
		edtMobile1 = (EditText)findViewById(R.id.edt_sendmessage_mobile1);
		edtMobile1.setText(sp.getString("MESSAGE_MOBILE1", ""));
		edtContent = (EditText)findViewById(R.id.edt_sendmessage_content);
		edtContent.setText(text);
	}
	
	private void setListeners() {
		btnSend.setOnClickListener(click_Send);
		btnBack.setOnClickListener(click_back);
	}
	
	private View.OnClickListener click_back = new View.OnClickListener() {
		public void onClick(View v) {
			SendMessage.this.finish();
		}
    };
	
    private View.OnClickListener click_Send = new View.OnClickListener() {
		public void onClick(View v) {
			mobile1 = edtMobile1.getText().toString();
			// An invalid number stops here with a prompt, and nothing is saved or sent.
			if(!GlobalVar.isPhoneNumberValid(mobile1)) {
				GlobalVar.InfoDialog(SendMessage.this, "请输入正确的手机号码。");
				edtMobile1.requestFocus();
				return;
			} 
			// The number is saved before sending, so it is remembered even when the send then
			// fails.
			editor.putString("MESSAGE_MOBILE1", mobile1);
			editor.commit();
			SmsManager smsManager = SmsManager.getDefault();
			try{
				PendingIntent sentIntent = PendingIntent.getBroadcast(SendMessage.this, 0,new Intent(), 0);
				// Long texts are split into several SMS parts
				if(text.length() > 70) {
					// divideMessage cuts the text into parts that each fit one SMS. Each part goes
					// out as its own sendTextMessage call, and all of them share one sent intent.
					List<String> msgs = smsManager.divideMessage(text);
					for(String msg : msgs){
						smsManager.sendTextMessage(mobile1, null, msg, sentIntent, null);        
					}
				}else{
					smsManager.sendTextMessage(mobile1, null, text, sentIntent, null);
				}
				// The success toast appears once the send calls return without throwing; it does
				// not wait for the sent broadcast.
				Toast.makeText(SendMessage.this, "短信发送成功", Toast.LENGTH_LONG ).show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(SendMessage.this, "短信发送失败", Toast.LENGTH_LONG ).show();
			}
		}
    };
}
