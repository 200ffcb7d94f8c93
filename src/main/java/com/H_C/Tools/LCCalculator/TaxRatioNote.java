/*
 * Shows a bundled HTML page in a WebView, with a spinner dialog while pages load. onCreate builds
 * a handler in which message 0 shows the dialog and 1 hides it. It then sets up the WebView in
 * init and starts a thread that posts the first load back to the main thread. The chrome client
 * sends 1 when progress reaches 100. Links clicked in the page are loaded in the same WebView
 * through loadurl, which shows the dialog again.
 */
package com.H_C.Tools.LCCalculator;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class TaxRatioNote extends ActionBarActivity implements Runnable
{
	WebView wv;
	ProgressDialog pd;
	Handler handler;
	Handler mainHandler = new Handler();
	
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taxrationote);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Created on the main thread, so its messages run there. pd must exist before the first
		// message arrives; this holds because init runs before the thread starts.
		handler = new Handler() {
    		public void handleMessage(Message message) {
    			if (!Thread.currentThread().isInterrupted()) {
    				switch (message.what) {
    				case 0:
    					pd.show();
    					break;
    				case 1:
    					pd.hide();
    					break;
    				}
    			}
    			super.handleMessage(message);
    		}
    	};
    	
    	init();
    	new Thread(this).start();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) 
		{
			case android.R.id.home:
				    finish();
					return true;
			default:
					return super.onOptionsItemSelected(item); 
		}
	}
	
	
    @Override
	public void run() {
    	
    	mainHandler.post(new Runnable() {
    		public void run() {
    			handler.sendEmptyMessage(0);
    			wv.loadUrl("file:///android_asset/TaxRatio.htm");
    		}
    	});

	}	
    
    
    
    @SuppressLint("SetJavaScriptEnabled")
	public void init(){
    	wv = (WebView) findViewById(R.id.wv);
    	WebSettings ws = wv.getSettings();
    	ws.setJavaScriptEnabled(true);
    	wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    	
    	wv.setWebViewClient (new WebViewClient(){
    		// Returning true stops the WebView's own handling; loadurl loads the URL instead so
    		// the spinner appears first.
    		public boolean shouldOverrideUrlLoading (WebView view, String url){
    			loadurl(view, url);
    			return true;
    		}
    	});
    
    	wv.setWebChromeClient(new WebChromeClient(){
    		public void onProgressChanged(WebView view, int newProgress){
    			if (newProgress == 100) {
    				handler.sendEmptyMessage(1);
    			}
    			super.onProgressChanged(view, newProgress);
    		}
    	});
    	
    	pd = new ProgressDialog(this);
    	pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	pd.setMessage("数据载入中，请稍候！");
    }
    
    @Override    
	public boolean onKeyDown(int keyCode, KeyEvent event) {   
		boolean flag = true;
		// Back first walks the page history and closes the screen only when there is none; either
		// way the key is reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
			wv.goBack();
		}else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();	
		}else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
    

    /**
     * Yes closes the activity; No has an empty handler, so the dialog just dismisses.
     */
    public void ConfirmExit()
	{
		AlertDialog.Builder ad=new AlertDialog.Builder(this);
		ad.setTitle("确认");
		ad.setMessage("确实退出吗?");
		ad.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) 
			{
				TaxRatioNote.this.finish();
			}
		});
		ad.setNegativeButton("否",new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int i) 
			{
			}
		});
		ad.show();
	}

    
    public void loadurl(final WebView view, final String url){
    	new Thread(){
    		public void run(){
    			handler.sendEmptyMessage(0);
    			// WebView methods must run on the main thread, as in run().
    			mainHandler.post(new Runnable() {
    				public void run() {
    					view.loadUrl(url);
    				}
    			});
    		}
    	}.start();
    }
    
    

}
