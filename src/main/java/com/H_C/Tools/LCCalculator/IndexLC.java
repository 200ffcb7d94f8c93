/*
 * Hosts four tab pages, PersonIndex, CompanyIndex, LCMessage and Set, as embedded child activities
 * whose window views are swapped into mainTabContainer by setContainerView, which also records
 * currPageIndex. Tab taps and horizontal flings both end in the same click listeners: a fling sets
 * flingOrient and starts a thread whose run() posts the step to the main thread. One second after
 * onCreate, updateTimeElasped fills GlobalVar with SIM and version data, posts a usage log on a
 * worker thread, saves SysConfig and, if enabled, fetches version info that is passed back to the
 * main thread for a Toast.
 */
package com.H_C.Tools.LCCalculator;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Runnable so onFling can start IndexLC.this as a thread body; see run().
 */
public class IndexLC extends ActivityGroup implements Runnable{
	private LocalActivityManager localActivityManager = null;
	private MyScrollView scroll;
	private LinearLayout mainTabContainer = null;
	private Intent mainTabIntent = null;
	/**
	 * Index of the page shown, 0 Person, 1 Company, 2 Message, 3 Set; first set by the
	 * setContainerView call inside findViews, so it is non-null before any fling can read it.
	 */
	private Integer currPageIndex;
	/**
	 * Created during construction on the main thread, so all three handlers post to the UI thread:
	 * timer for the delayed startup task, handler for fling tab switches, hdl_update for the
	 * version result.
	 */
	private Handler timer = new Handler();
	private Handler handler = new Handler();
	private Handler hdl_update = new Handler();
	private static int newVerCode;
	private static String newVerName;
	
	/**
	 * Written by the checkVersion worker thread and read by receiveUpdateInfo only after
	 * hdl_update has posted that task to the main thread.
	 */
	private JSONObject json;
	
	private GestureDetector detector;
	private myGestureListener gListener;		//myGestureListener implements OnGestureListener
	/**
	 * Minimum horizontal fling speed from GlobalVar; onFling compares velocityX against plus and
	 * minus this value.
	 */
	private Integer mGestureThreshold;
	/**
	 * Fling direction handed from onFling to run(): 1 left to right, 2 right to left, -1 once a
	 * posted switch has been handled.
	 */
	private Integer flingOrient = 0;
	
    private TelephonyManager telMgr;
	/**
	 * Pattern with a dash between date and time, used for SysConfig.this_log_time; sendLogInfo
	 * formats with its own space-separated pattern instead.
	 */
	private static DateFormat df= new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss"); 
	
	/**
	 * Attached to the embedded page's scroll view so flings over page content also reach the
	 * detector, not only touches on this activity's own area.
	 */
	private OnTouchListener onTouchListener = new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
        	return detector.onTouchEvent(event);
        }
    };
    
	private LinearLayout tab_Person;
	private LinearLayout tab_Company;
	private LinearLayout tab_Message;
	private LinearLayout tab_Set;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		
		// The detector is built before findViews because setContainerView, called from there,
		// hands it to the first page's scroll view.
		mGestureThreshold = GlobalVar.getGestureThreshold(this);
		gListener = new myGestureListener();
		detector = new GestureDetector(gListener);
		
		findViews();
		setListeners();
		// 延迟一秒后执行一次
        timer.postDelayed(updateTimeElasped, 1000);        
	}

	@Override
	public void onStop(){
		super.onStop();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	

	
	public class myGestureListener implements OnGestureListener{

		public boolean onDown(MotionEvent e) {
			return false;
		}
	
		/**
		 * Only horizontal velocity matters. With threshold 500, velocityX 800 gives direction 1
		 * and -800 gives 2, while 300 leaves flingOrient unchanged and starts no thread; the fling
		 * is reported as handled either way.
		 */
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {	
			if(velocityX > mGestureThreshold){
				flingOrient = 1;	//left to right
				Thread thread = new Thread(IndexLC.this);
				thread.start();
			}else if(velocityX < (mGestureThreshold*(-1))){
				flingOrient = 2;	//right to left
				Thread thread = new Thread(IndexLC.this);
				thread.start();
			}
			return true;
		}
	
		public void onLongPress(MotionEvent e) {
		}
	
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return true;
	
		}
	
		public void onShowPress(MotionEvent e) {
		}
	
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}
	
	/**
	 * Back is consumed and replaced by a confirmation dialog; only the positive button finishes
	 * the activity, the negative one just lets the dialog close. Other keys keep the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		if(keyCode==KeyEvent.KEYCODE_BACK){
			AlertDialog.Builder ad=new AlertDialog.Builder(this);
            ad.setTitle("确认退出");
            ad.setMessage("确实退出理财计算器吗?");
            ad.setPositiveButton("是", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                    IndexLC.this.finish();
                }
                });
            ad.setNegativeButton("否",new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog,int i){
                           
                    }
                });
            ad.show();
            return true;           
        }else{
            return super.onKeyDown(keyCode, event);
        }
	}
	
	/**
	 * Touches on this activity's area that no child consumes also feed the detector.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){
		return detector.onTouchEvent(event);
	}
	
	/**
	 * Runs on the thread started by onFling and only posts work, because switching tabs touches
	 * views. Left-to-right goes to the previous tab and right-to-left to the next, wrapping at
	 * both ends: on Company (1) a right-to-left fling calls click_Message and lands on 2; on
	 * Person (0) a left-to-right fling calls click_Set and lands on 3. flingOrient is read when
	 * the posted task runs, not when it was posted.
	 */
	public void run() {
        // 根据滑动方向切换标签页
		handler.post(new Runnable() {
            public void run() {
            	if(flingOrient == 1){
            		//left to right fling
            		switch(currPageIndex){
		    			case 0:
		    				click_Set.onClick(tab_Set);
		    				break;
		    			case 1:
		    				click_Person.onClick(tab_Person);
		    				break;
		    			case 2:
		    				click_Company.onClick(tab_Company);
		    				break;
		    			case 3:
		    				click_Message.onClick(tab_Message);
		    				break;
		    			default:
		    				break;
            		}
            	}else if(flingOrient == 2){
            		//right to left fling
            		switch(currPageIndex){
            			case 0:
		    				click_Company.onClick(tab_Company);
		    				break;
            			case 1:
		    				click_Message.onClick(tab_Message);
		    				break;
            			case 2:
		    				click_Set.onClick(tab_Set);
		    				break;
            			case 3:
		    				click_Person.onClick(tab_Person);
		    				break;
            			default:
		    				break;
            		}
            	}
            	// If two flings post tasks before either runs, the first switches and resets this,
            	// so the second finds -1 and does nothing.
            	flingOrient = -1;
            }
        });
    }
	
	private void findViews() {
		mainTabContainer = (LinearLayout) findViewById(R.id.main_tab_container);
		// Needed before setContainerView below, which starts pages through it.
		localActivityManager = getLocalActivityManager();
		tab_Person = (LinearLayout) findViewById(R.id.main_tab_person);
		tab_Company = (LinearLayout) findViewById(R.id.main_tab_company);
		tab_Message = (LinearLayout) findViewById(R.id.main_tab_message);
		tab_Set = (LinearLayout) findViewById(R.id.main_tab_set);
		

		// set a init scroller
		setContainerView("personindex", PersonIndex.class);
		// Person is the initial page, so its tab gets the pressed background and the others the
		// selector, matching what click_Person does.
		tab_Person.setBackgroundResource(R.drawable.linear_tab_press);
		tab_Company.setBackgroundResource(R.drawable.linear_tab_selector);
		tab_Message.setBackgroundResource(R.drawable.linear_tab_selector);
		tab_Set.setBackgroundResource(R.drawable.linear_tab_selector);
		
	}

	private void setListeners() {
		tab_Person.setOnClickListener(click_Person);
		tab_Company.setOnClickListener(click_Company);
		tab_Message.setOnClickListener(click_Message);
		tab_Set.setOnClickListener(click_Set);
	}

	/**
	 * Each tab listener loads its page and highlights only its own tab. run() calls them directly
	 * with the tab view, which they do not use.
	 */
	private OnClickListener click_Person = new OnClickListener() {
		public void onClick(View v) {
			setContainerView("personindex", PersonIndex.class);
			tab_Person.setBackgroundResource(R.drawable.linear_tab_press);
			tab_Company.setBackgroundResource(R.drawable.linear_tab_selector);
			tab_Message.setBackgroundResource(R.drawable.linear_tab_selector);
			tab_Set.setBackgroundResource(R.drawable.linear_tab_selector);
		}
	};
	
	private OnClickListener click_Company = new OnClickListener() {
		public void onClick(View v) {
			setContainerView("companyindex", CompanyIndex.class);
			tab_Person.setBackgroundResource(R.drawable.linear_tab_selector);
			tab_Company.setBackgroundResource(R.drawable.linear_tab_press);
			tab_Message.setBackgroundResource(R.drawable.linear_tab_selector);
			tab_Set.setBackgroundResource(R.drawable.linear_tab_selector);
		}
	};
	
	private OnClickListener click_Message = new OnClickListener() {
		public void onClick(View v) {
			setContainerView("message", LCMessage.class);
			tab_Person.setBackgroundResource(R.drawable.linear_tab_selector);
			tab_Company.setBackgroundResource(R.drawable.linear_tab_selector);
			tab_Message.setBackgroundResource(R.drawable.linear_tab_press);
			tab_Set.setBackgroundResource(R.drawable.linear_tab_selector);
		}
	};
	
	private OnClickListener click_Set = new OnClickListener() {
		public void onClick(View v) {
			setContainerView("set", Set.class);
			tab_Person.setBackgroundResource(R.drawable.linear_tab_selector);
			tab_Company.setBackgroundResource(R.drawable.linear_tab_selector);
			tab_Message.setBackgroundResource(R.drawable.linear_tab_selector);
			tab_Set.setBackgroundResource(R.drawable.linear_tab_press);
		}	
	};

	/**
	 * Clears the container, starts the child activity registered under id and inserts its window
	 * decor view. The id also selects currPageIndex and which MyScrollView to wire; an id other
	 * than these four leaves both at their previous values. The page layout must contain that
	 * scroll view id, or scroll is null when the listener is set.
	 */
	public void setContainerView(String id, Class<?> activity) {
		mainTabContainer.removeAllViews();
		mainTabIntent = new Intent(this, activity);
		View v = localActivityManager.startActivity(id, mainTabIntent)
				.getDecorView();
		mainTabContainer.addView(v);

		if (id.equals("personindex")) {
			currPageIndex = 0;
			scroll = (MyScrollView) v.findViewById(R.id.scroll_personindex);
		} else if (id.equals("companyindex")) {
			currPageIndex = 1;
			scroll = (MyScrollView) v.findViewById(R.id.scroll_companyindex);
		} else if (id.equals("message")) {
			currPageIndex = 2;
			scroll = (MyScrollView) v.findViewById(R.id.scroll_message);
		} else if (id.equals("set")) {
			currPageIndex = 3;
			scroll = (MyScrollView) v.findViewById(R.id.scroll_set);
		} 

		// Both the touch listener and the detector go to the page's scroll view so flings over
		// scrolling content still switch tabs.
		scroll.setOnTouchListener(onTouchListener);
		scroll.setGestureDetector(detector);
	}

	
	/**
	 * Keeps the HTTP post off the main thread by running it on a fresh thread.
	 */
	private void t_sendLogInfo(){
		Runnable r = new Runnable(){
			public void run(){
				sendLogInfo();
			}	
		};
		new Thread(r).start();
	}
	
	/**
	 * Posts the GlobalVar log fields as a UTF-8 form. Expects updateTimeElasped to have filled
	 * them, log_date included, since it is formatted before the try. A 200 response body is read
	 * and discarded; any failure is dropped silently, so logging has no effect on the app.
	 */
	private void sendLogInfo(){
		String uriAPI = "http://www.app-host.example/lccalc/loginfo.php";
		HttpPost httpRequest = new HttpPost(uriAPI);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();  
		params.add(new BasicNameValuePair("user_id",GlobalVar.user_id));
		params.add(new BasicNameValuePair("user_pos",GlobalVar.user_pos));
		params.add(new BasicNameValuePair("net_type",GlobalVar.net_type));
		params.add(new BasicNameValuePair("log_type",GlobalVar.log_type));
		DateFormat df= new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		params.add(new BasicNameValuePair("log_date",df.format(GlobalVar.log_date)));
		params.add(new BasicNameValuePair("app_version",String.valueOf(GlobalVar.app_version)));
		params.add(new BasicNameValuePair("market_code",String.valueOf(GlobalVar.market_code)));
		
		try    
        {  
            httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));  
            // 发出HTTP request  
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
            // 若状态码为200 ok  
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
            {  
               EntityUtils.toString(httpResponse.getEntity()); 
            } 
        }catch (ClientProtocolException e){
		}catch (IOException e){
		}catch (Exception e){
		}
	}
	
	/**
	 * Startup task, run once on the main thread one second after onCreate. OldVerCode keeps the
	 * stored version before it is replaced by verCode, and is what log_type compares against.
	 */
	private Runnable updateTimeElasped = new Runnable() {
		public void run() {
			//get version data first.
			SysConfig.getPckInfo(IndexLC.this);
			SysConfig.readSysConfig(IndexLC.this);
			
			int OldVerCode = SysConfig.local_version_code;
			if(SysConfig.verCode != SysConfig.local_version_code){
				SysConfig.local_version_code = SysConfig.verCode;
			}
			
			//send new log info to server.
			try{
				// An exception anywhere in this block skips the rest of it, including the log
				// post, while the run counter and config write below still happen.
				telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				// Without a ready SIM all three fields become "unknow", but user_pos and net_type
				// are then set again below from the SIM country and operator regardless of SIM
				// state.
				if(telMgr.getSimState() != TelephonyManager.SIM_STATE_READY){
					GlobalVar.user_id = "unknow";
					GlobalVar.user_pos = "unknow";
					GlobalVar.net_type = "unknow";	
					GlobalVar.simReady = false;
				}else{
					if(telMgr.getSubscriberId().equals("")){
						GlobalVar.user_id = "unknow";
					}else{
						GlobalVar.user_id = telMgr.getSubscriberId();//SIM卡user id
					}
					GlobalVar.simReady = true;
				}
				
				if(telMgr.getSimCountryIso().equals("")){
					GlobalVar.user_pos = "unknow";
				}else{
					GlobalVar.user_pos = telMgr.getSimCountryIso();
				}
				
				if(telMgr.getSimOperator().equals("")){
					GlobalVar.net_type = "unknow";
				}else{
					GlobalVar.net_type = telMgr.getSimOperator();
				}

				// Example: stored 0 gives "1"; stored 3 with verCode 4 gives "2"; stored 4 with
				// verCode 4 gives "3".
				if(OldVerCode == 0){
					GlobalVar.log_type = "1";	//new user
				}else if(OldVerCode != SysConfig.verCode){
					GlobalVar.log_type = "2";	//user update
				}else{								
					GlobalVar.log_type = "3";	//just use
				}
				GlobalVar.log_date = new Date();
				GlobalVar.app_version = SysConfig.verCode;
				GlobalVar.market_code = "8";
						
				t_sendLogInfo();
			}catch(Exception e){
			}
			
			//whether check version
			SysConfig.run_times = SysConfig.run_times + 1;
			// last_log_time takes the previous this_log_time before it is overwritten, so the pair
			// holds the two latest log times; writeSysConfig then saves them with the incremented
			// run count.
			SysConfig.last_log_time = SysConfig.this_log_time;				
			SysConfig.this_log_time = df.format(GlobalVar.log_date);		//not current time, but log time.
			SysConfig.writeSysConfig(IndexLC.this);	
											
			// The version check runs only when the saved setting allows it, and only after the
			// config has been written.
			if(SysConfig.auto_check_version){
				t_checkVersion();
			}
		}
	};
	
	/**
	 * Runs checkVersion on its own thread; exceptions are printed instead of reaching the caller.
	 */
	private void t_checkVersion(){
		Runnable r = new Runnable(){
			public void run(){
				try{
					checkVersion();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		new Thread(r).start();
	}
	
	/**
	 * Posts to the version endpoint; on 200 the body must be a JSON object, otherwise the
	 * JSONException is caught below and no update task is posted.
	 */
	private void checkVersion(){
		String uriAPI = "http://www.app-host.example/lccalc/getverinfo.php";
		HttpPost httpRequest = new HttpPost(uriAPI);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();                     
		params.add(new BasicNameValuePair("",""));
		
		try    
        {  
            httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));  
            // 发出HTTP request  
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
            
            // 若状态码为200 ok  
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
            {  
                String strResult = EntityUtils.toString(httpResponse.getEntity());

                json = new JSONObject(strResult);
                // Hands the parsed reply to the main thread, where the Toast can be shown.
                hdl_update.post(receiveUpdateInfo);

            } 
        }catch (ClientProtocolException e){
        	e.printStackTrace();
		}catch (IOException e){
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Expects currvercode to parse as an integer and currvername to be present; parse or
	 * missing-key errors are printed and ignored. Example: currvercode "5" with verCode 4 shows
	 * the Toast, "4" shows nothing.
	 */
	private Runnable receiveUpdateInfo = new Runnable(){
		public void run(){
			try {
				newVerCode = Integer.parseInt(json.getString("currvercode"));
				newVerName = json.getString("currvername");
				
				if(newVerCode > SysConfig.verCode){
					Toast.makeText(IndexLC.this, 
							"本软件已有更新版本" + newVerName + ",请到相应市场升级!"
							, Toast.LENGTH_LONG).show();
				}
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	};
}
