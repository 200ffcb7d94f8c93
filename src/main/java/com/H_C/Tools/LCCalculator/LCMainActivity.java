/*
 * Hosts the app's main screen, where two pages (personal and company) sit in a ViewPager kept in
 * step with two action-bar tabs, and starts a one-off startup routine a second after creation.
 * onCreate restores the tab index, builds the pager and tabs, opens the "MAIL" preferences, then
 * posts updateTimeElasped. That runnable fills GlobalVar from the TelephonyManager and SysConfig,
 * sends a usage log on a worker thread, saves the config, and may start a version check. The
 * check's JSON comes back to the main thread through the json field and hdl_update. The menu
 * depends on orientation; landscape adds a share provider fed from the "MAIL" preferences.
 */
package com.H_C.Tools.LCCalculator;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class LCMainActivity extends ActionBarActivity implements
		ActionBar.TabListener {
	
	/**
	 * Shared by all instances and used only to stamp SysConfig.this_log_time; sendLogInfo formats
	 * the same date with its own pattern, which has a space instead of the hyphen.
	 */
	private static DateFormat df = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss");
	private SharedPreferences sp;
	private TelephonyManager telMgr;
	private ArrayList<Fragment> fragments;
	private MyFragmentPagerAdapter viewAdapter;
	private ViewPager mViewPager;
	/**
	 * Index of the selected tab, matching the order tabs are added and fragments are listed: 0 is
	 * personal, 1 is company; it survives recreation through the saved state.
	 */
	private int curTabIndex = 0;
	/**
	 * Set in onResume and never cleared, so it only blocks the fragment refresh for tab selections
	 * made before the first resume, such as the automatic selection when tabs are added in
	 * onCreate.
	 */
	private boolean isResumed = false;
	private Handler timer = new Handler();
	private Handler hdl_update = new Handler();
	/**
	 * Written by the version-check worker thread and read afterwards by receiveUpdateInfo on the
	 * main thread.
	 */
	private JSONObject json;
	private static int newVerCode;
	private static String newVerName;
	private ShareActionProvider actionProvider;
	/**
	 * Both start empty and are replaced only through detailsChanged; the landscape view-note item
	 * passes them to GlobalVar.ViewCalculatorNote.
	 */
	private String calcID="";
	private String calcName="";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.lcmainactivity);
		// Only a recreated activity has saved state; a fresh start keeps tab 0.
		if (savedInstanceState != null){
	    	curTabIndex = savedInstanceState.getInt("curTabIndex", 0);
		}
		
		// Must come before the tabs are added, because adding the first tab selects it and
		// onTabSelected calls mViewPager.setCurrentItem.
		InitViewPager();
		
		// Set up the action bar to show tabs.
		ActionBar ab = getSupportActionBar();
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		// for each of the sections in the app, add a tab to the action bar.
		ab.addTab(ab.newTab().setText(R.string.main_tab_person)
				.setTabListener(this));
		ab.addTab(ab.newTab().setText(R.string.main_tab_company)
				.setTabListener(this));
		
		getOverflowMenu();
		
		// Assigns sp, which the landscape share item reads, so it must run before any menu click.
		processExtraData();
		
		// Runs on the main thread after 1000 ms; only the network calls it triggers move to worker
		// threads.
		timer.postDelayed(updateTimeElasped, 1000);		//延时进行一些其它操作
		Log.v("main","create");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			getMenuInflater().inflate(R.menu.main_land, menu);					//横屏时全部显示在ActionBar上
			
			MenuItem actionItem = menu.findItem(R.id.menu_land_share);
			actionProvider = (ShareActionProvider) MenuItemCompat
					.getActionProvider(actionItem);
			actionProvider.setShareHistoryFileName(ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);		
			
			// Gives the provider an empty text-only intent up front, so sharing works before any
			// result has been computed.
			actionProvider.setShareIntent(createShareIntent("",""));
		}else{
			getMenuInflater().inflate(R.menu.main, menu);
		}
		Log.v("main","onCreateOptionsMenu");
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		isResumed = true;
		Log.v("main","resume");
	}
	
	@Override
	public void onPause(){
		super.onPause();
		Log.v("main","pause");
	}
	
	@Override
	public void onStart(){
		super.onStart();
		Log.v("main", "start");
	}
	
	@Override
	public void onStop(){
		super.onStop();
		Log.v("main", "stop");
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		Log.v("main", "destroy");
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// Lets a rotation or process restore reopen the same page.
		outState.putInt("curTabIndex", curTabIndex);
		Log.v("main", "onSaveInstanceState");
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// tab选中时程序自动显示指定的ViewPager
		curTabIndex = tab.getPosition();
		mViewPager.setCurrentItem(curTabIndex);
		// The refresh is skipped before the first resume; after that, every tab change tells the
		// chosen fragment to refresh.
		if (isResumed){
			curTabIndexChanged();
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back always opens the confirmation and is consumed; only the positive button calls
		// finish(), and every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle("确认退出");
			ad.setMessage("确实退出理财计算器吗?");
			ad.setPositiveButton("是", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int i) {
					LCMainActivity.this.finish();
				}
			});
			ad.setNegativeButton("否", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int i) {
				}
			});
			ad.show();
			// the dialog decides whether to exit
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// True reports the item as handled; only the share case and unknown items can change it.
		boolean rv = true;
		Intent intent;
		switch (item.getItemId()) {
		case R.id.menu_mathcalc:
			// 调用数学计算器
			intent = new Intent();
			intent.setClass(LCMainActivity.this, MathCalculator.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.menu_billboard:
			// 调用意见箱
			intent = new Intent();
			intent.setClass(LCMainActivity.this, LCMessage.class);
			startActivity(intent);
			break;
		case R.id.menu_settings:
			// 调用设置
			intent = new Intent();
			intent.setClass(LCMainActivity.this, Set.class);
			startActivity(intent);
			break;
			
		case R.id.menu_land_mathcalc:
			// 调用数学计算器
			intent = new Intent();
			intent.setClass(LCMainActivity.this, MathCalculator.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.menu_land_viewnote:
			GlobalVar.ViewCalculatorNote(this,this.calcID, this.calcName);
			break;
		case R.id.menu_land_share:
			// Reads HAS_RESULT, TEXT and ATTACH from the "MAIL" preferences; with ATTACH "r.xls",
			// the attachment path is the output_filepath string followed by "r.xls". An empty
			// ATTACH gives a text-only share.
			if (sp.getBoolean("HAS_RESULT", false)) {
				String fName = "";
				if (!sp.getString("ATTACH", "").equals("")) {
					fName = this.getResources().getString(R.string.output_filepath) + sp.getString("ATTACH", "");
				}
				actionProvider.setShareIntent(createShareIntent(sp.getString("TEXT", ""),fName));
			} else {
				GlobalVar.InfoDialog(LCMainActivity.this, "目前没有计算结果，请计算后再分享。");
			}
			// The share item is reported as not handled here.
			rv = false;
			break;
		case R.id.menu_land_billboard:
			// 调用意见箱
			intent = new Intent();
			intent.setClass(LCMainActivity.this, LCMessage.class);
			startActivity(intent);
			break;
		case R.id.menu_land_settings:
			// 调用设置
			intent = new Intent();
			intent.setClass(LCMainActivity.this, Set.class);
			startActivity(intent);
			break;
		default:
			rv = super.onOptionsItemSelected(item);
		}
		return rv;
	}

	public int getCurTabIndex(){
		return this.curTabIndex;
	}

	public void detailsChanged(String cID, String cName){
		this.calcID = cID;
		this.calcName = cName;
	}
	
	private Runnable updateTimeElasped = new Runnable() {

		@Override
		public void run() {
			SysConfig.getPckInfo(LCMainActivity.this);
			SysConfig.readSysConfig(LCMainActivity.this);
			// Captured before local_version_code is overwritten, so the log type below still sees
			// the stored value: 0 on a first run, or an older code after an update.
			int OldVerCode = SysConfig.local_version_code;
			if (SysConfig.verCode != SysConfig.local_version_code){
				SysConfig.local_version_code = SysConfig.verCode;
			}
			
			// Any exception ends this block silently and skips the log send, but the config
			// bookkeeping after the catch still runs.
			try{
				telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
				if (telMgr.getSimState() != TelephonyManager.SIM_STATE_READY) {
			        GlobalVar.user_id = "unknow";
					GlobalVar.user_pos = "unknow";
					GlobalVar.net_type = "unknow";
					GlobalVar.simReady = false;
				} else {
					if (telMgr.getSubscriberId().equals("")){
				        GlobalVar.user_id = "unknow";
					} else{
						GlobalVar.user_id = telMgr.getSubscriberId();	
					}
					GlobalVar.simReady = true;
				}
				// Country and operator are read whatever the SIM state, so non-empty values
				// replace the "unknow" set above.
				if (telMgr.getSimCountryIso().equals("")){
					GlobalVar.user_pos = "unknow";		
				} else {
					GlobalVar.user_pos = telMgr.getSimCountryIso();				
				}
				if (telMgr.getSimOperator().equals("")){
					GlobalVar.net_type = "unknow";
				} else {
					GlobalVar.net_type = telMgr.getSimOperator();	
				}
				
				if (OldVerCode == 0){
					GlobalVar.log_type = "1";		//第一次运行
				} else {
					if (OldVerCode != SysConfig.verCode){
						GlobalVar.log_type = "2";	//更新版本后首次运行
					} else {
						GlobalVar.log_type = "3";	//普通运行
					}
				}
				GlobalVar.log_date = new Date();
				GlobalVar.app_version = SysConfig.verCode;
				GlobalVar.market_code = "4";
				
				t_sendLogInfo();	//发送App使用信息
		    } catch (Exception e) {
		    }
			
			// Adds one to the run count and moves the previous timestamp into last_log_time before
			// formatting the new one; writeSysConfig then saves these with the updated
			// local_version_code.
			SysConfig.run_times += 1;
			SysConfig.last_log_time = SysConfig.this_log_time;
			SysConfig.this_log_time = df.format(GlobalVar.log_date);
			
			SysConfig.writeSysConfig(LCMainActivity.this);
			
			if (SysConfig.auto_check_version){
				t_checkVersion();
			}
		}

	};
	
	/**
	 * t_checkVersion : 在子线程中调用checkVersion()
	 */
	private void t_checkVersion() {
		// Any exception is caught and printed, so a failed check ends the thread quietly.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					checkVersion();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(r).start();
	}
	
	private void checkVersion(){
			String uriAPI = "http://service.example/lccalc/getverinfo.php";
			HttpPost httpRequest = new HttpPost(uriAPI);
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("", ""));	
			HttpResponse httpResponse;
			
			try {
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				httpResponse = new DefaultHttpClient().execute(httpRequest);
				
				// Only a 200 response is parsed and handed to the main thread; other statuses and
				// every exception end with at most a stack trace.
				if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					json = new JSONObject(strResult);					
					// hdl_update was created with the activity on the main thread, so
					// receiveUpdateInfo runs there and may show a Toast.
					hdl_update.post(receiveUpdateInfo);
				} 
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	private Runnable receiveUpdateInfo = new Runnable() {
		@Override
		public void run() {
			try{
				// The code arrives as a string; a non-numeric value throws NumberFormatException,
				// which is caught. The Toast appears only for a strictly greater code: 12 against
				// an installed 11 shows it, 11 does not.
				newVerCode = Integer.parseInt(json.getString("currvercode"));
				newVerName = json.getString("currvername");
				if (newVerCode>SysConfig.verCode){
					Toast.makeText(LCMainActivity.this, "本软件已有更新版本"+newVerName+",请到相应市场升级!", Toast.LENGTH_LONG).show();
				}
			}catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Sets ViewConfiguration's private sHasPermanentMenuKey to false by reflection, so the action
	 * bar shows an overflow button even on devices with a menu key; any reflection failure is
	 * printed and ignored.
	 */
	private void getOverflowMenu() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void InitViewPager() {
		
		mViewPager = (ViewPager) findViewById(R.id.vPager);
		fragments = new ArrayList<Fragment>();
		
		// After recreation the FragmentManager may already hold the fragments, found by tag; they
		// are reused rather than duplicated. List order sets the page index.
		Fragment fp = getSupportFragmentManager().findFragmentByTag("Fragment_PersonIndex");
		if(fp !=null){
			fragments.add(fp);
		}else{
			fragments.add(new Fragment_PersonIndex());//个人理财			
		}
		
		Fragment fc = getSupportFragmentManager().findFragmentByTag("Fragment_CompanyIndex");
		if(fc !=null){
			fragments.add(fc);
		}else{
			fragments.add(new Fragment_CompanyIndex());
		}
		
		viewAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),
				mViewPager, fragments);
		// A swipe selects the matching tab, which calls onTabSelected and setCurrentItem, so pager
		// and tabs stay in step whichever one the user moves.
		viewAdapter
				.setOnExtraPageChangeListener(new MyFragmentPagerAdapter.OnExtraPageChangeListener() {
					@Override
					public void onExtraPageSelected(int i) {
						getSupportActionBar().setSelectedNavigationItem(i);
					}
				});
	}
	
	private void curTabIndexChanged(){
		// Looks up the fragment for the current index by tag and skips the refresh if it is not
		// attached yet.
		switch(curTabIndex){
		case 0:
			Fragment fp = getSupportFragmentManager().findFragmentByTag("Fragment_PersonIndex");
			if(fp != null){
				((Fragment_PersonIndex) fp).needRefreshDatailes();
			}			
			break;
		case 1:
			Fragment fc = getSupportFragmentManager().findFragmentByTag("Fragment_CompanyIndex");
			if(fc != null){
				((Fragment_CompanyIndex) fc).needRefreshDatailes();
			}
			break;
		}
	}
	
	@SuppressLint("CommitPrefEdits")
	private void processExtraData() {
		sp = getSharedPreferences("MAIL", Context.MODE_PRIVATE);
	}
	
	private Intent createShareIntent(String txt,String attachFile) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// Without an attachment the intent is plain text. With one, the type widens to any MIME
		// type and the file URI goes in EXTRA_STREAM, with the text still included.
		if (attachFile == ""){
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, txt);
		} else {
			shareIntent.setType("*/*");
			Uri uri = Uri.fromFile(new File(attachFile));
			shareIntent.putExtra(Intent.EXTRA_TEXT, txt);
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);			
		}
		return shareIntent;
	}		
	
	/**
	 * t_sendLogInfo : 在子线程中调用sendLogInfo()
	 */
	private void t_sendLogInfo() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				sendLogInfo();
			}
		};
		new Thread(r).start();
	}
	
	/**
	 * sendLogInfo : 发送App使用信息
	 */

	@SuppressLint("SimpleDateFormat")
	private void sendLogInfo() {
		// Posts the GlobalVar fields filled by updateTimeElasped as a UTF-8 form. The response
		// body is read and discarded, and every exception is swallowed, so failures leave no
		// trace.
		String uriAPI = "http://service.example/lccalc/loginfo.php";
		HttpPost httpRequest = new HttpPost(uriAPI);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", GlobalVar.user_id));	
		params.add(new BasicNameValuePair("user_pos", GlobalVar.user_pos));
		params.add(new BasicNameValuePair("net_type", GlobalVar.net_type));
		params.add(new BasicNameValuePair("log_type", GlobalVar.log_type));
		DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		params.add(new BasicNameValuePair("log_date", df.format(GlobalVar.log_date)));
		params.add(new BasicNameValuePair("app_version", String.valueOf(GlobalVar.app_version)));
		params.add(new BasicNameValuePair("market_code", String.valueOf(GlobalVar.market_code)));
	
		HttpResponse httpResponse;
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			httpResponse = new DefaultHttpClient().execute(httpRequest);
			
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		}
	}
}
