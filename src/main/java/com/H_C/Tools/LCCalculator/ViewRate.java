/*
 * Shows benchmark deposit, interest-tax and loan rates, first filled from SysConfig, and lets the
 * user replace any of the four sections with a past version fetched from a rate server. Tapping a
 * section's tab sets vType, then either opens VersionList with that section's cached version
 * strings or, if the cache is empty, fetches the list by HTTP POST on a new thread. The chosen row
 * comes back through onActivityResult as an index. That index picks a version string and starts a
 * second background POST for that version's rates. Both replies go into the shared json field and
 * are handled on the main thread through handler, where vType and pos decide which lists, maps and
 * text views change.
 */
package com.H_C.Tools.LCCalculator;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewRate extends ActionBarActivity {
	/**
	 * Tappable headers of the four sections; each one opens the version picker for its section.
	 */
	RelativeLayout tab_ck_version;
	RelativeLayout tab_gjjdk_version;
	RelativeLayout tab_sydk_version;
	RelativeLayout tab_lxsl_version;
	
	TextView txt_deposit_hq;
	TextView txt_deposit_zczq_3;
	TextView txt_deposit_zczq_6;
	TextView txt_deposit_zczq_12;
	TextView txt_deposit_zczq_24;
	TextView txt_deposit_zczq_36;
	TextView txt_deposit_zczq_60;
	TextView txt_deposit_lczq_12;
	TextView txt_deposit_lczq_36;
	TextView txt_deposit_lczq_60;
	TextView txt_tzck_1;
	TextView txt_tzck_7;
	TextView txt_lxsl;
	
	TextView txt_loan_gjj_60;
	TextView txt_loan_gjj_360;
	
	TextView txt_loan_sy_6;
	TextView txt_loan_sy_12;
	TextView txt_loan_sy_36;
	TextView txt_loan_sy_60;
	TextView txt_loan_sy_above;
	
	/**
	 * Version labels, each shown as "版本:" plus a version string; setDefaultValue fills them from
	 * SysConfig and refreshRateInfo fills them from the chosen list entry.
	 */
	TextView txt_deposit_version;
	TextView txt_taxrate_version;
	TextView txt_loan_gjj_version;
	TextView txt_loan_sy_version;
	
	/**
	 * Version strings per section, filled from the server reply and then reused; while a list is
	 * empty, a click on its tab goes to the network instead of opening the picker.
	 */
	private ArrayList<String> list_ck_version=new ArrayList<String>();
	private ArrayList<String> list_lxsl_version=new ArrayList<String>();
	private ArrayList<String> list_gjjdk_version=new ArrayList<String>();
	private ArrayList<String> list_sydk_version=new ArrayList<String>();
	
	/**
	 * Last fetched rates per section, keyed by the reply's JSON field names and cleared before
	 * each refill.
	 */
	private HashMap<String,String> value_ck=new HashMap<String,String>();
	private HashMap<String,String> value_gjjdk=new HashMap<String,String>();
	private HashMap<String,String> value_sydk=new HashMap<String,String>();
	private String value_lxsl;
	
	/**
	 * Most recent server reply, written by either request and read by receiveVersionList or
	 * refreshRateInfo on the main thread.
	 */
	private JSONObject json;
	/**
	 * Each tab click sets this, and so does a version list's reply, for the tab it was asked for;
	 * the background callbacks and onActivityResult read it later.
	 */
	private int vType=0;//1:存款;2:利息税率;3:公积金贷款;4:商业贷款
	/**
	 * Index of the row chosen in VersionList, kept so refreshRateInfo can label the section with
	 * the same version string that was requested; it stays -1 until a result arrives.
	 */
	int pos = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewrate);
		// findViews must run before setListeners because the listeners attach to the views it
		// looks up; it also fills in the default rates.
		findViews();
		setListeners();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b;
		// The action-bar up arrow just closes this screen; other items go to the superclass.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				b=true;
				break;
			default:
				b=super.onOptionsItemSelected(item);
		}
		return b;
	}
   
	@Override
   	protected void onActivityResult(int requestCode, int resultCode, Intent data)   {
   		// Only RESULT_OK is handled, so a cancelled picker changes nothing. Every picker is
   		// started with request code 0, so vType, not requestCode, tells which section the result
   		// belongs to.
   		switch(resultCode)  {
   		case RESULT_OK:
   			Bundle b = data.getExtras();
   			// POSITION arrives as a string and is parsed into an index for the current section's
   			// list; a non-numeric value throws here. Example: with vType 3 and POSITION "2",
   			// list_gjjdk_version.get(2) is sent as version with rate_type version_gjjdk.
   			pos=Integer.parseInt(b.getString("POSITION"));
   			if (vType==1){//存款
   				t_getPartRateParams(VERSION_CK,list_ck_version.get(pos));
   			}else if(vType==2){//税率
   				t_getPartRateParams(VERSION_LXSL,list_lxsl_version.get(pos));
   			}else if(vType==3){//公积金贷款
   				t_getPartRateParams(VERSION_GJJDK,list_gjjdk_version.get(pos));
   			}else if(vType==4){//商业贷款
   				t_getPartRateParams(VERSION_SYDK,list_sydk_version.get(pos));
   			}
   			
   			break;
   		default:
   			break;
   		}
   	}
	private void findViews() {
		tab_ck_version=(RelativeLayout) findViewById(R.id.viewrate_tab_ck_version);
		tab_lxsl_version=(RelativeLayout) findViewById(R.id.viewrate_tab_lxsl_version);
		tab_gjjdk_version=(RelativeLayout) findViewById(R.id.viewrate_tab_gjjdk_version);
		tab_sydk_version=(RelativeLayout) findViewById(R.id.viewrate_tab_sydk_version);
		
		txt_deposit_hq=(TextView) findViewById(R.id.viewrate_txt_deposit_hq);
		txt_deposit_zczq_3=(TextView) findViewById(R.id.viewrate_txt_deposit_zczq_3);
		txt_deposit_zczq_6=(TextView) findViewById(R.id.viewrate_txt_deposit_zczq_6);
		txt_deposit_zczq_12=(TextView) findViewById(R.id.viewrate_txt_deposit_zczq_12);
		txt_deposit_zczq_24=(TextView) findViewById(R.id.viewrate_txt_deposit_zczq_24);
		txt_deposit_zczq_36=(TextView) findViewById(R.id.viewrate_txt_deposit_zczq_36);
		txt_deposit_zczq_60=(TextView) findViewById(R.id.viewrate_txt_deposit_zczq_60);
		txt_deposit_lczq_12=(TextView) findViewById(R.id.viewrate_txt_deposit_lczq_12);
		txt_deposit_lczq_36=(TextView) findViewById(R.id.viewrate_txt_deposit_lczq_36);
		txt_deposit_lczq_60=(TextView) findViewById(R.id.viewrate_txt_deposit_lczq_60);
		txt_tzck_1=(TextView) findViewById(R.id.viewrate_txt_deposit_tzck_1);
		txt_tzck_7=(TextView) findViewById(R.id.viewrate_txt_deposit_tzck_7);
		txt_lxsl=(TextView) findViewById(R.id.viewrate_txt_lxsl);//利息税率
		
		txt_loan_gjj_60=(TextView) findViewById(R.id.viewrate_txt_loan_gjj_60);
		txt_loan_gjj_360=(TextView) findViewById(R.id.viewrate_txt_loan_gjj_360);
		
		txt_loan_sy_6=(TextView) findViewById(R.id.viewrate_txt_loan_sy_6);
		txt_loan_sy_12=(TextView) findViewById(R.id.viewrate_txt_loan_sy_12);
		txt_loan_sy_36=(TextView) findViewById(R.id.viewrate_txt_loan_sy_36);
		txt_loan_sy_60=(TextView) findViewById(R.id.viewrate_txt_loan_sy_60);
		txt_loan_sy_above=(TextView) findViewById(R.id.viewrate_txt_loan_sy_above);
		
		txt_deposit_version=(TextView) findViewById(R.id.viewrate_ck_version);
		txt_taxrate_version=(TextView) findViewById(R.id.viewrate_lxsl_version);
		txt_loan_gjj_version=(TextView) findViewById(R.id.viewrate_gjjdk_version);
		txt_loan_sy_version=(TextView) findViewById(R.id.viewrate_sydk_version);
		// Defaults are written only after every view has been found, since setDefaultValue uses
		// all of them.
		setDefaultValue();
	}
	private void setListeners() {
		tab_ck_version.setOnClickListener(click_tab_ck);
		tab_lxsl_version.setOnClickListener(click_tab_lxsl);
		tab_gjjdk_version.setOnClickListener(click_tab_gjjdk);
		tab_sydk_version.setOnClickListener(click_tab_sydk);
	}
	private void setDefaultValue() {
		// Uses the rates held in SysConfig, so the screen shows values before any network request
		// is made.
		txt_deposit_hq.setText(String.valueOf(SysConfig.deposit_hq));
		txt_deposit_zczq_3.setText(String.valueOf(SysConfig.deposit_dq_zczq_3));
		txt_deposit_zczq_6.setText(String.valueOf(SysConfig.deposit_dq_zczq_6));
		txt_deposit_zczq_12.setText(String.valueOf(SysConfig.deposit_dq_zczq_12));
		txt_deposit_zczq_24.setText(String.valueOf(SysConfig.deposit_dq_zczq_24));
		txt_deposit_zczq_36.setText(String.valueOf(SysConfig.deposit_dq_zczq_36));
		txt_deposit_zczq_60.setText(String.valueOf(SysConfig.deposit_dq_zczq_60));
		txt_deposit_lczq_12.setText(String.valueOf(SysConfig.deposit_dq_lczq_12));
		txt_deposit_lczq_36.setText(String.valueOf(SysConfig.deposit_dq_lczq_36));
		txt_deposit_lczq_60.setText(String.valueOf(SysConfig.deposit_dq_lczq_60));
		txt_tzck_1.setText(String.valueOf(SysConfig.deposit_tz_1));
		txt_tzck_7.setText(String.valueOf(SysConfig.deposit_tz_7));
		txt_lxsl.setText(String.valueOf(SysConfig.deposit_taxrate));

		txt_loan_gjj_60.setText(String.valueOf(SysConfig.loan_gjj_60));
		txt_loan_gjj_360.setText(String.valueOf(SysConfig.loan_gjj_360));
		
		txt_loan_sy_6.setText(String.valueOf(SysConfig.loan_sy_6));
		txt_loan_sy_12.setText(String.valueOf(SysConfig.loan_sy_12));
		txt_loan_sy_36.setText(String.valueOf(SysConfig.loan_sy_36));
		txt_loan_sy_60.setText(String.valueOf(SysConfig.loan_sy_60));
		txt_loan_sy_above.setText(String.valueOf(SysConfig.loan_sy_above));
		
		// Each SysConfig version gets the "版本:" prefix, the same form refreshRateInfo uses later.
		txt_deposit_version.setText("版本:"+SysConfig.rate_version_sy);
		txt_taxrate_version.setText("版本:"+SysConfig.taxrate_version);
		txt_loan_gjj_version.setText("版本:"+SysConfig.rate_version_gjj);
		txt_loan_sy_version.setText("版本:"+SysConfig.rate_version_sy);
	}
	//=============================事件处理===============================
	private OnClickListener click_tab_ck = new OnClickListener() {
		public void onClick(View v) {
			// vType is set before branching so that both the fetch path and the picker result know
			// this is the deposit section. With a cached list, VersionList gets it directly under
			// LISTDATA; otherwise the fetch opens the picker itself once the list arrives.
			vType=1;
			if(list_ck_version.isEmpty()){
				t_getVersionList(VERSION_CK);
			}else{
				Intent intent = new Intent();
	        	intent.setClass(ViewRate.this, VersionList.class);
	        	Bundle bd = new Bundle();
	 			bd.putSerializable("LISTDATA", list_ck_version);//传递List
	 			intent.putExtras(bd);
	        	startActivityForResult(intent,0);
			}
		}
	};
	private OnClickListener click_tab_lxsl = new OnClickListener() {
		public void onClick(View v) {
			// Same flow as the deposit tab, for the interest-tax section as vType 2.
			vType=2;
			if(list_lxsl_version.isEmpty()){
				t_getVersionList(VERSION_LXSL);
			}else{
				Intent intent = new Intent();
	        	intent.setClass(ViewRate.this, VersionList.class);
	        	Bundle bd = new Bundle();
	 			bd.putSerializable("LISTDATA", list_lxsl_version);//传递List
	 			intent.putExtras(bd);
	        	startActivityForResult(intent,0);
			}
		}
	};
	private OnClickListener click_tab_gjjdk = new OnClickListener() {
		public void onClick(View v) {
			// Same flow as the deposit tab, for the section with vType 3.
			vType=3;
			if(list_gjjdk_version.isEmpty()){
				t_getVersionList(VERSION_GJJDK);
			}else{
				Intent intent = new Intent();
	        	intent.setClass(ViewRate.this, VersionList.class);
	        	Bundle bd = new Bundle();
	 			bd.putSerializable("LISTDATA", list_gjjdk_version);//传递List
	 			intent.putExtras(bd);
	        	startActivityForResult(intent,0);
			}
		}
	};
	private OnClickListener click_tab_sydk = new OnClickListener() {
		public void onClick(View v) {
			// Same flow as the deposit tab, for the section with vType 4.
			vType=4;
			if(list_sydk_version.isEmpty()){
				t_getVersionList(VERSION_SYDK);
			}else{
				Intent intent = new Intent();
	        	intent.setClass(ViewRate.this, VersionList.class);
	        	Bundle bd = new Bundle();
	 			bd.putSerializable("LISTDATA", list_sydk_version);//传递List
	 			intent.putExtras(bd);
	        	startActivityForResult(intent,0);
			}
		}
	};
	
	//=============================更新列表===============================
	//存,贷版本号
	private static String VERSION_CK = "version_ck";
	/**
	 * Like VERSION_CK, each of these strings is posted as the rate_type form field and is mapped
	 * back to a vType when its version list arrives.
	 */
	private static String VERSION_LXSL = "version_lxsl";
	private static String VERSION_GJJDK = "version_gjjdk";
	private static String VERSION_SYDK = "version_sydk";
	/**
	 * Runs the blocking HTTP call off the main thread; the Boolean result is dropped, and any
	 * exception escaping getVersionList is only printed.
	 */
	private void t_getVersionList(final String rType){
		Runnable r=new Runnable(){
			public void run()  {   
				try{
					getVersionList(rType);
				}catch (Exception e)   {   
					e.printStackTrace();   
				}
			}
		};
		new Thread(r).start();
	}
	/**
	 * Created while the activity is constructed, so it posts to the main thread; every UI change
	 * from the request threads goes through it.
	 */
	private Handler handler = new Handler();
	//后台线程中的提示须转到主线程显示
	private void showToast(final String msg, final int duration){
		handler.post(new Runnable(){
			public void run(){
				Toast.makeText(ViewRate.this, msg, duration).show();
			}
		});
	}
	/**
	 * Runs on the main thread from the Runnable posted in getVersionList. Entries are appended to
	 * the list for vType, not replaced. If the reply's array is empty, the list stays empty,
	 * VersionList opens with no rows, and the next tap on that tab fetches again. A missing
	 * versionlist key throws JSONException, which is printed, and no picker opens.
	 */
	private Runnable receiveVersionList =  new Runnable(){
		public void run(){
			try {
				JSONArray jArray=json.getJSONArray("versionlist");
				for (int i=0;i<jArray.length();i++){
					if (vType==1){//存款
						list_ck_version.add(jArray.getString(i));
					}else if(vType==2){//税率
						list_lxsl_version.add(jArray.getString(i));
					}else if(vType==3){//公积金贷款
						list_gjjdk_version.add(jArray.getString(i));
					}else if(vType==4){//商业贷款
						list_sydk_version.add(jArray.getString(i));
					}
				}
				// The picker is started here, not in the click handler, because on this path the
				// list exists only once the reply has been parsed.
				Intent intent = new Intent();
	        	intent.setClass(ViewRate.this, VersionList.class);
	        	Bundle bd = new Bundle();
	        	switch (vType){
	 				case 1:
	 					bd.putSerializable("LISTDATA", list_ck_version);//传递List
	 					break;
	 				case 2:
	 					bd.putSerializable("LISTDATA", list_lxsl_version);//传递List
	 					break;
	 				case 3:
	 					bd.putSerializable("LISTDATA", list_gjjdk_version);//传递List
	 					break;
	 				case 4:
	 					bd.putSerializable("LISTDATA", list_sydk_version);//传递List
	 					break;
	 			}
	 			intent.putExtras(bd);
	        	startActivityForResult(intent,0);
			} catch (NumberFormatException e)  {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Called on a worker thread. Returns false when GlobalVar.checkNetwork rejects, when the
	 * status is not 200 (after a toast), or on any exception; returns true once the reply has
	 * parsed and its handling has been posted.
	 */
	private Boolean getVersionList(final String rType){
		String url="http://www.rates-server.example/lccalc/getrateversionlist.php";
		String info = "历史基准利率及利息税率由云计算器服务器提供,无法连接云计算服务器,是否设置网络?";
		if(GlobalVar.checkNetwork(ViewRate.this,info))
		{
			HttpPost httpRequest = new HttpPost(url);
 			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("rate_type", rType));
			try 
			{
				// The version type goes as a UTF-8 url-encoded form body with the single field
				// rate_type.
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		        DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
				HttpResponse httpResponse = defaultHttpClient.execute(httpRequest);						
				// Only HTTP 200 is read; any other status shows a toast through the handler,
				// because this worker thread cannot show one itself.
				if (httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
				{
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					// The reply belongs to rType, whichever tab was tapped since: json and vType
					// are set for it just before receiveVersionList reads them.
					final JSONObject reply=new JSONObject(strResult);
					handler.post(new Runnable(){
						public void run(){
							json=reply;
							// Any string other than the first three constants maps to 4; for
							// example "version_gjjdk" gives 3 and "version_sydk" gives 4.
							vType=rType.equals(VERSION_CK)?1:rType.equals(VERSION_LXSL)?2:rType.equals(VERSION_GJJDK)?3:4;
							receiveVersionList.run();
						}
					});
				}else{
					showToast("请求无响应,请升级程序或联系开发者!", Toast.LENGTH_LONG);
					return false;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} catch (Exception e){
				e.printStackTrace();
				return false;
			}
			return true;
		}else{
			return false;
		}
	}
	//=============================更新参数===============================
	private void t_getPartRateParams(final String rType,final String version){
		Runnable r=new Runnable(){
			@Override
			public void run()  {   
				try{
					getPartRateParams(rType,version);
				}catch (Exception e)   {   
					e.printStackTrace();   
				}
			}
		};
		new Thread(r).start();
	}
	/**
	 * Posted by getPartRateParams, it reads vType and pos when it runs on the main thread, not
	 * when the request started. For each section the map is cleared and fully refilled before any
	 * text view changes. A missing key therefore throws JSONException and leaves the map cleared
	 * or partly filled, but the screen as it was.
	 */
	private Runnable refreshRateInfo =  new Runnable(){
		public void run(){
			try{
				if (vType==1){
					value_ck.clear();
					value_ck.put("deposit_hq", json.getString("deposit_hq"));
					value_ck.put("deposit_dq_zczq_3",json.getString("deposit_dq_zczq_3"));
					value_ck.put("deposit_dq_zczq_6",json.getString("deposit_dq_zczq_6"));
					value_ck.put("deposit_dq_zczq_12", json.getString("deposit_dq_zczq_12"));
					value_ck.put("deposit_dq_zczq_24",json.getString("deposit_dq_zczq_24"));
					value_ck.put("deposit_dq_zczq_36", json.getString("deposit_dq_zczq_36"));
					value_ck.put("deposit_dq_zczq_60", json.getString("deposit_dq_zczq_60"));
					value_ck.put("deposit_dq_lczq_12", json.getString("deposit_dq_lczq_12"));
					value_ck.put("deposit_dq_lczq_36", json.getString("deposit_dq_lczq_36"));
					value_ck.put("deposit_dq_lczq_60", json.getString("deposit_dq_lczq_60"));
					// The zclq and cbqx deposit rates are stored in value_ck, though this screen
					// has no views for them.
					value_ck.put("deposit_dq_zclq_12", json.getString("deposit_dq_zclq_12"));
					value_ck.put("deposit_dq_zclq_36", json.getString("deposit_dq_zclq_36"));
					value_ck.put("deposit_dq_zclq_60", json.getString("deposit_dq_zclq_60"));
					value_ck.put("deposit_dq_cbqx_12", json.getString("deposit_dq_cbqx_12"));
					value_ck.put("deposit_dq_cbqx_36", json.getString("deposit_dq_cbqx_36"));
					value_ck.put("deposit_dq_cbqx_60", json.getString("deposit_dq_cbqx_60"));
					value_ck.put("deposit_tz_1", json.getString("deposit_tz_1"));
					value_ck.put("deposit_tz_7", json.getString("deposit_tz_7"));
	
					txt_deposit_hq.setText(value_ck.get("deposit_hq"));
					txt_deposit_zczq_3.setText(value_ck.get("deposit_dq_zczq_3"));
					txt_deposit_zczq_6.setText(value_ck.get("deposit_dq_zczq_6"));
					txt_deposit_zczq_12.setText(value_ck.get("deposit_dq_zczq_12"));
					txt_deposit_zczq_24.setText(value_ck.get("deposit_dq_zczq_24"));
					txt_deposit_zczq_36.setText(value_ck.get("deposit_dq_zczq_36"));
					txt_deposit_zczq_60.setText(value_ck.get("deposit_dq_zczq_60"));
					txt_deposit_lczq_12.setText(value_ck.get("deposit_dq_lczq_12"));
					txt_deposit_lczq_36.setText(value_ck.get("deposit_dq_lczq_36"));
					txt_deposit_lczq_60.setText(value_ck.get("deposit_dq_lczq_60"));
					txt_tzck_1.setText(value_ck.get("deposit_tz_1"));
					txt_tzck_7.setText(value_ck.get("deposit_tz_7"));
					
					// The label uses the list entry at pos, which is the same string that was
					// posted as version.
					txt_deposit_version.setText("版本:"+list_ck_version.get(pos));
				}else if(vType==2){
					// The tax-rate reply carries its single value under the key "1".
					value_lxsl=json.getString("1");
					txt_lxsl.setText(value_lxsl);
					txt_taxrate_version.setText("版本:"+list_lxsl_version.get(pos));
				}else if(vType==3){
					value_gjjdk.clear();
					value_gjjdk.put("loan_gjj_60", json.getString("loan_gjj_60"));
					value_gjjdk.put("loan_gjj_360", json.getString("loan_gjj_360"));
				
					txt_loan_gjj_60.setText(value_gjjdk.get("loan_gjj_60"));
					txt_loan_gjj_360.setText(value_gjjdk.get("loan_gjj_360"));
					txt_loan_gjj_version.setText("版本:"+list_gjjdk_version.get(pos));
				}else if(vType==4){
					value_sydk.clear();
					value_sydk.put("loan_sy_6", json.getString("loan_sy_6"));
					value_sydk.put("loan_sy_12", json.getString("loan_sy_12"));
					value_sydk.put("loan_sy_36", json.getString("loan_sy_36"));
					value_sydk.put("loan_sy_60", json.getString("loan_sy_60"));
					value_sydk.put("loan_sy_above", json.getString("loan_sy_above"));
					
					txt_loan_sy_6.setText(value_sydk.get("loan_sy_6"));
					txt_loan_sy_12.setText(value_sydk.get("loan_sy_12"));
					txt_loan_sy_36.setText(value_sydk.get("loan_sy_36"));
					txt_loan_sy_60.setText(value_sydk.get("loan_sy_60"));
					txt_loan_sy_above.setText(value_sydk.get("loan_sy_above"));
					txt_loan_sy_version.setText("版本:"+list_sydk_version.get(pos));
				}
			}catch (NumberFormatException e){
				e.printStackTrace();
			}catch (JSONException e){
				e.printStackTrace();
			}
		}
	};

	/**
	 * Posts rate_type and version, stores the parsed reply in json, then posts refreshRateInfo so
	 * the views change on the main thread. Returns false after a toast on a non-200 status or on
	 * any exception. A body that is not JSON falls to the generic catch and shows "5:" plus the
	 * message.
	 */
	private Boolean getPartRateParams(final String rType, final String version){
		//本方法使用post方法访问服务器PHP页面
		String uriAPI="http://www.rates-server.example/lccalc/getpartrateparams.php";//服务器PHP网址
		HttpPost httpRequest = new HttpPost(uriAPI);
 		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("rate_type", rType));
		params.add(new BasicNameValuePair("version", version));
		try 
		{
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
	        DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
			HttpResponse httpResponse = defaultHttpClient.execute(httpRequest);						
			
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				// Parsing happens here, so a malformed body fails before anything is posted to the
				// UI.
				json=new JSONObject(strResult);
				handler.post(refreshRateInfo);
			}else{
				showToast("请求无响应,请升级程序或联系开发者!", Toast.LENGTH_LONG);
				return false;
			}
		}catch(ClientProtocolException e){
			showToast("3:"+e.getMessage().toString(), Toast.LENGTH_SHORT);
			e.printStackTrace();
			return false;
		}catch (IOException e) {
			showToast("历史基准利率及利息税率由云计算器服务器提供，无法连接云计算服务器,请检查网络!", Toast.LENGTH_SHORT);
			e.printStackTrace();
			return false;
		}catch (Exception e){
			showToast("5:"+e.getMessage().toString(), Toast.LENGTH_SHORT);
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
