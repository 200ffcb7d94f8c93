/*
 * Provides a feedback form: a click validates the message, optional mobile number and optional
 * email, then posts them with the GlobalVar device fields on a worker thread. The activity is
 * itself the Runnable that reports the outcome: sendMessage starts a thread on it, and its run()
 * posts the UI update to the main-thread handler. IsSended carries the result from the network
 * thread to that update.
 */
package com.H_C.Tools.LCCalculator;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class LCMessage extends ActionBarActivity implements Runnable{

	private String TAG="Lccalc-Message";
	private Handler handler = new Handler();
	private Button btnSend;
	private EditText edtFeedback,edtMobile,edtEmail;
	/**
	 * Set true by the worker thread on a 200 response, then read and reset on the main thread, so
	 * a later failure is not reported as success.
	 */
	private boolean IsSended = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.message);
	    findViews();
	    setListeners();
	    
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);		//设置显示返回键
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rv = true;
		switch (item.getItemId()) {
		case android.R.id.home:		//返回键
			finish();
			break;
		default:
			rv = super.onOptionsItemSelected(item);
		}
		return rv;
	}
	
	@Override
	public void run(){
		// Runs on a thread started by sendMessage and only posts to the handler, since the fields
		// and Toast must be touched on the main thread. Success clears all three inputs.
		handler.post(new  Runnable() {
			public void run() {
				if (IsSended) { //发送留言成功
					IsSended = false;
					edtFeedback.setText("");
					edtMobile.setText("");
					edtEmail.setText("");
					Toast.makeText(LCMessage.this, "发送留言成功!", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(LCMessage.this, "发送留言失败!", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	private View.OnClickListener click_Send = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Checks run in order: network, a non-empty message, at most 200 characters (200
			// passes, 201 is rejected), then mobile and email, each either empty or valid. The
			// first failure shows a dialog and focuses its field. Nothing happens here when
			// checkNetwork returns false.
			if (GlobalVar.checkNetwork(LCMessage.this,"")) {
				if (edtFeedback.getText().toString().equals("")) {
					GlobalVar.InfoDialog(LCMessage.this,"请输入留言。");
					edtFeedback.requestFocus();
				} else {
					if (edtFeedback.getText().toString().length() > 200) {
						GlobalVar.InfoDialog(LCMessage.this,"您的留言不能超过200字符，请修改。");
						edtFeedback.requestFocus();
					} else {
						String mobile = edtMobile.getText().toString();
						if (mobile.equals("") || GlobalVar.isPhoneNumberValid(mobile)) {
							String email = edtEmail.getText().toString();
							if (email.equals("") || GlobalVar.isEmail(email)) {
								t_sendMessage();			//在子线程中发送留言
							} else {
								GlobalVar.InfoDialog(LCMessage.this,"请输入正确的邮件地址。");
								edtEmail.requestFocus();
							}
						} else {
							GlobalVar.InfoDialog(LCMessage.this,"请输入正确的手机号码。");
							edtMobile.requestFocus();
						}
					}
				}
			}
		}
	};
	
	private void findViews() {
		btnSend = (Button)findViewById(R.id.btn_message_send);
		edtFeedback = (EditText)findViewById(R.id.edt_message_feedback);
		edtMobile = (EditText)findViewById(R.id.edt_message_mobile);
		edtEmail = (EditText)findViewById(R.id.edt_message_email);
	}

	private void setListeners() {
		btnSend.setOnClickListener(click_Send);
	}
	
	/**
	 * t_sendMessage : 在子线程中调用sendMessage()
	 */
	private void t_sendMessage() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				sendMessage();
			}
		};
		new Thread(r).start();
	}
	
	/**
	 * sendMessage : 向服务器发送留言信息
	 */
	@SuppressLint("SimpleDateFormat")
	private void sendMessage() {
		// The fields are read on the worker thread at send time, after the click handler validated
		// them.
		String msg = edtFeedback.getText().toString();
		String mobile = edtMobile.getText().toString();
		String email = edtEmail.getText().toString();
		
		String uriAPI = "http://service.example/lccalc/feedbackinfo.php";
		HttpPost httpRequest = new HttpPost(uriAPI);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", GlobalVar.user_id));	
		params.add(new BasicNameValuePair("user_pos", GlobalVar.user_pos));
		params.add(new BasicNameValuePair("net_type", GlobalVar.net_type));
		params.add(new BasicNameValuePair("log_type", GlobalVar.log_type));
		DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// Stamps the current time, unlike the usage log, which sends GlobalVar.log_date.
		params.add(new BasicNameValuePair("opr_date", df.format(new Date())));
		params.add(new BasicNameValuePair("app_version", String.valueOf(GlobalVar.app_version)));
		params.add(new BasicNameValuePair("market_code", String.valueOf(GlobalVar.market_code)));
		params.add(new BasicNameValuePair("feedback_text", msg));
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("email", email));
			
		HttpResponse httpResponse;
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			httpResponse = new DefaultHttpClient().execute(httpRequest);
			
			// Every HTTP response starts the result thread; only 200 sets IsSended first, so any
			// other status shows the failure Toast. An exception is only logged and shows no
			// Toast.
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				IsSended = true;
				Thread thread = new Thread(this);   
				thread.start();	
			} else {
				Thread thread = new Thread(this);   
				thread.start();
			}
		} catch (ClientProtocolException e) {
			Log.e(TAG, "发送留言失败", e);
		} catch (IOException e) {
			Log.e(TAG, "发送留言失败", e);
		} catch (Exception e) {
			Log.e(TAG, "发送留言失败", e);
		}
	}
}
