package com.H_C.Tools.LCCalculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Values shared by the whole app: the usage-log fields that the start screens fill in, the names
 * and ids of the calculators in list order, and small helpers (dialogs, network check, input
 * checks, server notices, calculator notes).
 */
public class GlobalVar {
	private GlobalVar(){}

	/** 用户标识（SIM卡IMSI），取不到时为"unknow"。 */
	public static String user_id = "unknow";
	/** 用户所在国家（SIM卡国家代码），取不到时为"unknow"。 */
	public static String user_pos = "unknow";
	/** 网络运营商代码，取不到时为"unknow"。 */
	public static String net_type = "unknow";
	/** 日志类型，"1"：第一次运行，"2"：更新版本后首次运行，"3"：普通运行。 */
	public static String log_type = "3";
	/** 本次启动时间。Set before use, but never null so formatting it cannot fail. */
	public static Date log_date = new Date();
	/** 当前应用的版本号。 */
	public static int app_version = 0;
	/** 发布市场代码。 */
	public static String market_code = "";
	/** SIM卡是否就绪。 */
	public static boolean simReady = false;

	/** 个人计算器名称，顺序与Fragment_PersonIndex的列表行一致。 */
	public static final String[] CalcNames_Person = {
		"存款",				//0  DepositCalculator
		"贷款",				//1  LoanCalculator
		"提前还贷",			//2  ReturnLoan
		"个人所得税",			//3  TaxCalculator
		"社会保险",			//4  SocialSecurity
		"外币兑换",			//5  ForeignExchange
		"投资",				//6  InvestCalculator
		"复利",				//7  CompoundInterest
		"变本金复利",			//8  MultiCompound
		"基金收益",			//9  FundIncome
		"理财产品收益"			//10 BankProYield
	};

	/** 个人计算器ID，与CalcNames_Person一一对应，也是CalculatorContainer中的Fragment标签。 */
	public static final String[] CalcIDs_Person = {
		"010401001",		//0  存款
		"010101001",		//1  贷款
		"010104001",		//2  提前还贷
		"010201001",		//3  个人所得税
		"010801001",		//4  社会保险
		"010601001",		//5  外币兑换
		"010301001",		//6  投资
		"010501001",		//7  复利
		"010502001",		//8  变本金复利
		"011001001",		//9  基金收益
		"010701001"			//10 理财产品收益
	};

	/** 公司计算器名称，顺序与Fragment_CompanyIndex的列表行一致。 */
	public static final String[] CalcNames_Company = {
		"债券发行",			//0  BondsCalculator
		"债券收益率",			//1  BondsYield
		"债券久期",			//2  BondsDuration
		"普通股估价",			//3  CommonStockEvalue
		"优先股估价",			//4  PreferedStockEvalue
		"加权平均资本成本",		//5  WACC
		"经济订货量(EOQ)",		//6  EOQ
		"银行借款实际利率",		//7  RealRate
		"现金折扣成本",			//8  DiscountCost
		"票据贴现",			//9  BillDiscount
		"固定资产折旧",			//10 Depreciation
		"杠杆系数"			//11 LeverageDegree
	};

	/** 公司计算器ID，与CalcNames_Company一一对应，也是CalculatorContainer中的Fragment标签。 */
	public static final String[] CalcIDs_Company = {
		"020101001",		//0  债券发行
		"020102001",		//1  债券收益率
		"020103001",		//2  债券久期
		"020201001",		//3  普通股估价
		"020301001",		//4  优先股估价
		"020401001",		//5  加权平均资本成本
		"020601001",		//6  经济订货量(EOQ)
		"020602001",		//7  银行借款实际利率
		"020603001",		//8  现金折扣成本
		"020604001",		//9  票据贴现
		"020501001",		//10 固定资产折旧
		"020701001"			//11 杠杆系数
	};

	/** Server the operation and mail notices are posted to, as in LCMainActivity.sendLogInfo. */
	private static final String SERVER_URL = "http://service.example/lccalc/";

	/** Fling threshold in dp; getGestureThreshold turns it into pixels. */
	private static final float GESTURE_THRESHOLD_DP = 200.0f;

	/** An optional sign, then digits with an optional point, or a point followed by digits. */
	private static final Pattern FLOAT_OR_INT = Pattern.compile("^[-+]?(\\d+\\.?\\d*|\\.\\d+)$");
	private static final Pattern EMAIL = Pattern.compile(
			"^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	/** A mainland mobile number: 11 digits starting with 1, with an optional +86 or 86 prefix. */
	private static final Pattern PHONE = Pattern.compile("^(\\+?86)?1[3-9]\\d{9}$");

	/**
	 * Shows msg in a dialog with an OK button. Callers may be on worker threads, so the dialog is
	 * always posted to the main thread. Nothing is shown once the activity is finishing.
	 */
	public static void InfoDialog(final Context context, final String msg) {
		if (context == null) {
			return;
		}
		onMainThread(context, new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder ad = new AlertDialog.Builder(context);
				ad.setTitle("提示");
				ad.setMessage(msg);
				ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						dialog.dismiss();
					}
				});
				ad.show();
			}
		});
	}

	/** Toast.makeText(context, msg, duration).show(), posted to the main thread: callers may be on worker threads. */
	public static void ShowToast(final Context context, final CharSequence msg, final int duration) {
		if (context == null) {
			return;
		}
		onMainThread(context, new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, duration).show();
			}
		});
	}

	/** v.requestFocus(), posted to the main thread: callers may be on worker threads. */
	public static void RequestFocus(final View v) {
		onMainThread(v.getContext(), new Runnable() {
			@Override
			public void run() {
				v.requestFocus();
			}
		});
	}

	/**
	 * True when the system reports a connected active network. Otherwise false is returned and the
	 * user is told: an empty msg gives a short toast, a non-empty msg is shown in a dialog that can
	 * open the network settings. Safe to call from worker threads.
	 */
	public static boolean checkNetwork(final Context context, final String msg) {
		if (context == null) {
			return false;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if (ni != null && ni.isConnected()) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		onMainThread(context, new Runnable() {
			@Override
			public void run() {
				if (msg == null || msg.equals("")) {
					Toast.makeText(context, "无法连接网络,请检查网络设置!", Toast.LENGTH_SHORT).show();
				} else {
					AlertDialog.Builder ad = new AlertDialog.Builder(context);
					ad.setTitle("网络不可用");
					ad.setMessage(msg);
					ad.setPositiveButton("设置网络", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int i) {
							Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
							if (!(context instanceof Activity)) {
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							}
							try {
								context.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int i) {
							dialog.dismiss();
						}
					});
					ad.show();
				}
			}
		});
		return false;
	}

	/**
	 * True for text Double.parseDouble reads as a plain number, e.g. "12", "-3.5", ".5", "12.";
	 * false for null, "", and text with grouping commas such as "1,234.00".
	 */
	public static boolean isFloatOrInt(String str) {
		if (str == null) {
			return false;
		}
		return FLOAT_OR_INT.matcher(str.trim()).matches();
	}

	/** True for an address like name@host.com; false for null or "". */
	public static boolean isEmail(String str) {
		if (str == null) {
			return false;
		}
		return EMAIL.matcher(str.trim()).matches();
	}

	/** True for an 11-digit mobile number starting with 1; false for null or "". */
	public static boolean isPhoneNumberValid(String str) {
		if (str == null) {
			return false;
		}
		return PHONE.matcher(str.trim()).matches();
	}

	/** Minimum horizontal fling, in pixels, scaled from GESTURE_THRESHOLD_DP by the density. */
	public static int getGestureThreshold(Context context) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (GESTURE_THRESHOLD_DP * scale + 0.5f);
	}

	/** Tells the server, on a new thread, that operation was done in calculator calcId. */
	public static void SendOperationInfo(Context context, String calcId, String operation) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("calc_id", calcId));
		params.add(new BasicNameValuePair("operation", operation));
		postInBackground(SERVER_URL + "operationinfo.php", params);
	}

	/** Tells the server, on a new thread, that a result of calculator calcId was mailed. */
	public static void SendMailInfo(Context context, String calcId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("calc_id", calcId));
		postInBackground(SERVER_URL + "mailinfo.php", params);
	}

	/**
	 * Opens DiscountRateNote with the note of calculator calcID. The note is the string resource
	 * "note_" + calcID; when there is none, the calculator name is shown instead.
	 */
	public static void ViewCalculatorNote(Context context, String calcID, String calcName) {
		if (context == null) {
			return;
		}
		String name = (calcName == null) ? "" : calcName;
		String note = name;
		if (calcID != null && !calcID.equals("")) {
			int resId = context.getResources().getIdentifier("note_" + calcID, "string",
					context.getPackageName());
			if (resId != 0) {
				note = context.getResources().getString(resId);
			}
		}
		Intent intent = new Intent();
		intent.setClass(context, DiscountRateNote.class);
		Bundle bd = new Bundle();
		bd.putString("title", name);
		bd.putString("theStr", note);
		intent.putExtras(bd);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Runs r on the main thread, where views may be touched; callers may be on worker threads.
	 * Nothing runs once the activity is finishing, and a failure is only logged.
	 */
	static void onMainThread(final Context context, final Runnable r) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (context instanceof Activity && ((Activity) context).isFinishing()) {
					return;
				}
				try {
					r.run();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Posts params as a UTF-8 form on a new thread; the reply is read and dropped, and errors are
	 * ignored.
	 */
	private static void postInBackground(final String uriAPI, final List<NameValuePair> params) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpPost httpRequest = new HttpPost(uriAPI);
					httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						EntityUtils.toString(httpResponse.getEntity());
					}
				} catch (Exception e) {
				}
			}
		}).start();
	}
}
