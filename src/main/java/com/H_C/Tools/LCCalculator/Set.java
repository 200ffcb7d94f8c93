/*
 * Settings screen that toggles automatic version checking and, on request, checks the app version
 * and the rate-parameter version over HTTP. Each network call runs on its own worker thread,
 * stores the parsed JSON reply in the shared json field, then posts a Runnable to hdl_update so
 * the reply is handled on the UI thread. Rate refresh is a chain: version check, then a
 * confirmation dialog if any of the three rate versions differs, then a download whose values are
 * written into SysConfig and saved. The versions kept by the check are committed only after the
 * download parses.
 */
package com.H_C.Tools.LCCalculator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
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

public class Set extends ActionBarActivity {
	private CheckBox chk_update_check;
	private RelativeLayout tab_about, tab_update_check, tab_rate_view;
	private LinearLayout tab_update_do, tab_rate_refresh;
	/**
	 * Last parsed server reply; each worker assigns it just before posting the Runnable that reads
	 * it, so that Runnable sees the matching response.
	 */
	private JSONObject json;
	private static int newVerCode;
	private static String newVerName;
	/**
	 * Versions reported by the rate-version check, held until receiveRateValue copies them into
	 * SysConfig once the new rates have been parsed.
	 */
	private static int currRateVersion_Sy, currRateVersion_Gjj;
	private static int currTaxRateVersion;
	/**
	 * Created during field initialisation on the UI thread, so everything posted to it runs there
	 * and may touch views and show toasts or dialogs.
	 */
	private Handler hdl_update = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);
		findViews();
		setListeners();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
    @Override 
    public boolean onOptionsItemSelected(MenuItem item) { 
        switch(item.getItemId()) { 
        // The action-bar up arrow, enabled in onCreate, just closes this screen.
        case android.R.id.home:
            finish();
            return true;
        default: 
            return super.onOptionsItemSelected(item); 
        } 
    }
    
	private void findViews() {

		tab_about = (RelativeLayout) findViewById(R.id.set_tab_about);
		tab_update_check = (RelativeLayout) findViewById(R.id.set_tab_update_check);
		tab_rate_view = (RelativeLayout) findViewById(R.id.set_tab_rate_view);
		tab_update_do = (LinearLayout) findViewById(R.id.set_tab_update_do);	
		tab_rate_refresh = (LinearLayout) findViewById(R.id.set_tab_rate_refresh);
		chk_update_check = (CheckBox) findViewById(R.id.set_chk_update);
		// The box only displays the state; clicks go to the whole tab_update_check row, which
		// flips the box and the saved flag together.
		chk_update_check.setClickable(false);
		if (SysConfig.auto_check_version) {
			chk_update_check.setChecked(true);
		} else {
			chk_update_check.setChecked(false);
		}

	}
	
	private void setListeners() {
		tab_about.setOnClickListener(click_About);
		tab_update_check.setOnClickListener(click_UpdateCheck);
		tab_rate_view.setOnClickListener(click_RateView);
		tab_update_do.setOnClickListener(click_UpdateDo);
		tab_rate_refresh.setOnClickListener(click_RateRefresh);
	}
	
	private View.OnClickListener click_About = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent1 = new Intent(Set.this,
					com.H_C.Tools.LCCalculator.About.class);
			startActivity(intent1);
		}
	};
	
	private View.OnClickListener click_UpdateCheck = new View.OnClickListener() {

		public void onClick(View v) {
			// Flips the displayed state and SysConfig.auto_check_version in step, then persists at
			// once so the choice survives a restart.
			if (chk_update_check.isChecked()) {
				chk_update_check.setChecked(false);
				SysConfig.auto_check_version = false;
			} else {
				chk_update_check.setChecked(true);
				SysConfig.auto_check_version = true;
			}
			SysConfig.writeSysConfig(Set.this);
		}
	};
	
	private View.OnClickListener click_UpdateDo = new View.OnClickListener() {

		public void onClick(View v) {
			if (GlobalVar.checkNetwork(Set.this,"")) t_checkVersion();
		}
	};
	
	private View.OnClickListener click_RateView = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent1 = new Intent(Set.this,
					com.H_C.Tools.LCCalculator.ViewRate.class);
			startActivity(intent1);
		}
	};
	
	private View.OnClickListener click_RateRefresh = new View.OnClickListener() {

		public void onClick(View v) {
			if (GlobalVar.checkNetwork(Set.this,"")) t_checkRateVersion();
		}
	};

	// Toasts from the worker threads have to be shown on the UI thread
	private void postToast(final String text, final int duration) {
		hdl_update.post(new Runnable() {

			public void run() {
				Toast.makeText(Set.this, text, duration).show();
			}
		});
	}

	/**
	 * Network I/O must stay off the UI thread; anything escaping checkVersion is only printed,
	 * with no message to the user.
	 */
	private void t_checkVersion() {
		Runnable r = new Runnable() {

			public void run() {
				try {
					checkVersion();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		Thread thread_checkVersion = new Thread(r);
		thread_checkVersion.start();
	}

	private void checkVersion() {
		String uriAPI = "http://www.calcservice.example/lccalc/getverinfo.php";
		HttpPost httpRequest = new HttpPost(uriAPI);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("", ""));
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			// Only a 200 reply is parsed; any other status gives the no-response toast and nothing
			// is posted.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				// A reply that is not valid JSON throws JSONException here, which lands in the
				// last catch and shows its "5:" message.
				json = new JSONObject(strResult);
				hdl_update.post(receiveUpdateInfo);
			} else {
				postToast("请求无响应,请升级程序或联系开发者!",
						Toast.LENGTH_LONG);
			}
		} catch (ClientProtocolException e) {
			// ClientProtocolException is a subclass of IOException, so this catch must precede the
			// IOException one to keep its own "3:" message.
			postToast("3:" + e.getMessage().toString(),
					Toast.LENGTH_SHORT);
			e.printStackTrace();
		} catch (IOException e) {
			// Connection and read failures other than protocol errors all end here with the fixed
			// network message.
			postToast("无法连接云计算服务器,请检查网络!", Toast.LENGTH_SHORT);
			e.printStackTrace();
		} catch (Exception e) {
			postToast("5:" + e.getMessage().toString(),
					Toast.LENGTH_SHORT);
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the UI thread after a successful checkVersion; currvercode comes as a string and is
	 * parsed to int, e.g. server 12 against local verCode 11 gives the new-version toast, while 11
	 * or lower gives the up-to-date toast.
	 */
	private Runnable receiveUpdateInfo = new Runnable() {

		public void run() {
			try {
				newVerCode = Integer.parseInt(json.getString("currvercode"));
				newVerName = json.getString("currvername");
				if (newVerCode > SysConfig.verCode) {
					Toast.makeText(Set.this, "本软件已有更新版本" + newVerName + ",请到相应市场升级!", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(Set.this, "软件已是最新版本，无需更新!", Toast.LENGTH_LONG).show();
				}
			} catch (NumberFormatException e) {
				// A missing key or non-numeric code is only printed; the user sees no toast.
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Same thread pattern as t_checkVersion, for the rate-version request.
	 */
	private void t_checkRateVersion() {
		Runnable r = new Runnable() {

			public void run() {
				try {
					checkRateVersion();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		Thread thread_checkRateVersion = new Thread(r);
		thread_checkRateVersion.start();
	}

	private void checkRateVersion() {
		String uriAPI = "http://www.calcservice.example/lccalc/getrateversion.php";
		HttpPost httpRequest = new HttpPost(uriAPI);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("", ""));
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				json = new JSONObject(strResult);
				// Hands the reply to receiveRateVersion, which decides whether a download is
				// offered.
				hdl_update.post(receiveRateVersion);
			} else {
				postToast("请求无响应,请升级程序或联系开发者!",
						Toast.LENGTH_LONG);
			}
		} catch (ClientProtocolException e) {
			postToast("3:" + e.getMessage().toString(),
					Toast.LENGTH_SHORT);
			e.printStackTrace();
		} catch (IOException e) {
			postToast("无法连接云计算服务器,请检查网络!", Toast.LENGTH_SHORT);
			e.printStackTrace();
		} catch (Exception e) {
			postToast("5:" + e.getMessage().toString(),
					Toast.LENGTH_SHORT);
			e.printStackTrace();
		}
	}

	/**
	 * Rates count as current only if all three versions equal the saved ones; e.g. rateversion_sy
	 * 5 against a saved 4, with the other two equal, is enough to open the update dialog.
	 */
	private Runnable receiveRateVersion = new Runnable() {

		public void run() {
			try {
				// Kept in the static fields so receiveRateValue can store them after the download
				// succeeds.
				currRateVersion_Sy = Integer.parseInt(json
						.getString("rateversion_sy"));
				currRateVersion_Gjj = Integer.parseInt(json
						.getString("rateversion_gjj"));
				currTaxRateVersion=Integer.parseInt(json
						       .getString("taxrateversion"));
				if ((currRateVersion_Sy == SysConfig.rate_version_sy)
						&& (currRateVersion_Gjj == SysConfig.rate_version_gjj) 
						&& (currTaxRateVersion==SysConfig.taxrate_version)) {
					Toast.makeText(Set.this, "当前已是最新版本利率及利息税率参数，无需更新!",
							Toast.LENGTH_LONG).show();
				} else {
					execRefreshRate();
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};

	private void execRefreshRate() {
		// The check may answer after the screen was left; a dialog then has no window.
		if (isFinishing()) {
			return;
		}
		// Confirming starts the download thread; declining closes the dialog and leaves every
		// saved rate and version as it was.
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle("利率及利息税率参数更新")
				.setMessage("发现新版本利率及利息税率参数，是否升级？")
				.setPositiveButton("是",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								t_getRateParams();
							}
						})
				.setNegativeButton("否",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								return;
							}
						});
		builder.create().show();
	}

	/**
	 * Third link of the refresh chain, reached only from the dialog's confirm button.
	 */
	private void t_getRateParams() {
		Runnable r = new Runnable() {

			public void run() {
				try {
					getRateParams();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		Thread thread_getRateParams = new Thread(r);
		thread_getRateParams.start();
	}

	private void getRateParams() {
		String uriAPI = "http://www.calcservice.example/lccalc/getrateparams.php";
		HttpPost httpRequest = new HttpPost(uriAPI);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("", ""));
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				json = new JSONObject(strResult);
				// The reply is applied by receiveRateValue on the UI thread.
				hdl_update.post(receiveRateValue);
			} else {
				postToast("请求无响应,请升级程序或联系开发者!",
						Toast.LENGTH_LONG);
			}
		} catch (ClientProtocolException e) {
			postToast("3:" + e.getMessage().toString(),
					Toast.LENGTH_SHORT);
			e.printStackTrace();
		} catch (IOException e) {
			postToast("无法连接云计算服务器,请检查网络!", Toast.LENGTH_SHORT);
			e.printStackTrace();
		} catch (Exception e) {
			postToast("5:" + e.getMessage().toString(),
					Toast.LENGTH_SHORT);
			e.printStackTrace();
		}
	}

	/**
	 * Writes the 26 rate values straight into SysConfig one by one, so a bad key midway leaves
	 * some already changed; both catch blocks handle that by reloading the saved config.
	 */
	private Runnable receiveRateValue = new Runnable() {

		public void run() {
			try {
				SysConfig.deposit_hq = Double.parseDouble(json
						.getString("deposit_hq"));
				SysConfig.deposit_dq_zczq_3 = Double.parseDouble(json
						.getString("deposit_dq_zczq_3"));
				SysConfig.deposit_dq_zczq_6 = Double.parseDouble(json
						.getString("deposit_dq_zczq_6"));
				SysConfig.deposit_dq_zczq_12 = Double.parseDouble(json
						.getString("deposit_dq_zczq_12"));
				SysConfig.deposit_dq_zczq_24 = Double.parseDouble(json
						.getString("deposit_dq_zczq_24"));
				SysConfig.deposit_dq_zczq_36 = Double.parseDouble(json
						.getString("deposit_dq_zczq_36"));
				SysConfig.deposit_dq_zczq_60 = Double.parseDouble(json
						.getString("deposit_dq_zczq_60"));
				SysConfig.deposit_dq_lczq_12 = Double.parseDouble(json
						.getString("deposit_dq_lczq_12"));
				SysConfig.deposit_dq_lczq_36 = Double.parseDouble(json
						.getString("deposit_dq_lczq_36"));
				SysConfig.deposit_dq_lczq_60 = Double.parseDouble(json
						.getString("deposit_dq_lczq_60"));
				SysConfig.deposit_dq_zclq_12 = Double.parseDouble(json
						.getString("deposit_dq_zclq_12"));
				SysConfig.deposit_dq_zclq_36 = Double.parseDouble(json
						.getString("deposit_dq_zclq_36"));
				SysConfig.deposit_dq_zclq_60 = Double.parseDouble(json
						.getString("deposit_dq_zclq_60"));
				SysConfig.deposit_dq_cbqx_12 = Double.parseDouble(json
						.getString("deposit_dq_cbqx_12"));
				SysConfig.deposit_dq_cbqx_36 = Double.parseDouble(json
						.getString("deposit_dq_cbqx_36"));
				SysConfig.deposit_dq_cbqx_60 = Double.parseDouble(json
						.getString("deposit_dq_cbqx_60"));
				SysConfig.deposit_tz_1 = Double.parseDouble(json
						.getString("deposit_tz_1"));
				SysConfig.deposit_tz_7 = Double.parseDouble(json
						.getString("deposit_tz_7"));
				SysConfig.deposit_taxrate = Double.parseDouble(json
						.getString("deposit_taxrate"));
				SysConfig.loan_gjj_60 = Double.parseDouble(json
						.getString("loan_gjj_60"));
				SysConfig.loan_gjj_360 = Double.parseDouble(json
						.getString("loan_gjj_360"));
				SysConfig.loan_sy_6 = Double.parseDouble(json
						.getString("loan_sy_6"));
				SysConfig.loan_sy_12 = Double.parseDouble(json
						.getString("loan_sy_12"));
				SysConfig.loan_sy_36 = Double.parseDouble(json
						.getString("loan_sy_36"));
				SysConfig.loan_sy_60 = Double.parseDouble(json
						.getString("loan_sy_60"));
				SysConfig.loan_sy_above = Double.parseDouble(json
						.getString("loan_sy_above"));
				// Versions are copied only after every rate has parsed, so a failed download keeps
				// the old versions and the next check still offers the update; these values come
				// from the preceding receiveRateVersion run.
				SysConfig.rate_version_gjj = currRateVersion_Gjj;
				SysConfig.rate_version_sy = currRateVersion_Sy;
				SysConfig.taxrate_version=currTaxRateVersion;
				// Persists the new rates and versions together in one write.
				SysConfig.writeSysConfig(Set.this);
				Toast.makeText(Set.this, "更新利率及利息税率参数成功!",
						Toast.LENGTH_LONG).show();
			} catch (NumberFormatException e) {
				e.printStackTrace();
				// back to the saved rates, none of the reply's
				SysConfig.readSysConfig(Set.this);
				Toast.makeText(Set.this, "更新利率及利息税率参数失败!", Toast.LENGTH_LONG).show();
			} catch (JSONException e) {
				e.printStackTrace();
				// Same reload as for a parse error, so the in-memory rates match what is stored.
				SysConfig.readSysConfig(Set.this);
				Toast.makeText(Set.this, "更新利率及利息税率参数失败!", Toast.LENGTH_LONG).show();
			}
		}

	};	

}
