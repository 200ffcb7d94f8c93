/*
 * Holds the calculator's app info, run counters, check flags, rate-table version numbers and
 * deposit, tax and loan rates as static fields, and saves or restores them through a private text
 * file. getPckInfo fills the package fields from the PackageManager. writeSysConfig copies each
 * persisted field into the shared varConfig map as text and writes the map's toString() form to
 * the file. readSysConfig splits that text back into key/value pairs in the same map and sets
 * every field from it, using a built-in value for any absent key. A read must come before code
 * relies on the rate fields, and a write is needed for changes to outlast the process.
 */
package com.H_C.Tools.LCCalculator;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Pattern;

public class SysConfig 
{   
	/**
	 * Private so the class is only used through its static fields and methods.
	 */
	private SysConfig(){}
	
	
	public static String pckName;						//当前应用的包名
	public static int verCode = 0;					//当前应用的版本号
	public static String verName;						//当前应用的版本名称
	public static String appName;						//当前应用的应用名称
	public static int run_times = 0;					//运行次数
	public static int local_version_code = 0;			//本地应用版本号
	public static String last_log_time;				//上次启动时间
	public static String this_log_time;				//本次启动时间
	public static boolean auto_check_rate;		//是否自检利率
	public static Integer rate_version_gjj;			//利率版本_公积金
	public static Integer rate_version_sy;				//利率版本_商业
	public static Integer taxrate_version;				//利率版本_税务
	public static boolean auto_check_version;	//是否自动检查版本
	public static double deposit_hq;					//利率_活期
	public static double deposit_dq_zczq_3;			//利率_3月整存整取
	public static double deposit_dq_zczq_6;			//利率_6月整存整取
	public static double deposit_dq_zczq_12;			//利率_12月整存整取
	public static double deposit_dq_zczq_24;			//利率_24月整存整取
	public static double deposit_dq_zczq_36;			//利率_36月整存整取
	public static double deposit_dq_zczq_60;			//利率_60月整存整取
	public static double deposit_dq_lczq_12;			//利率_12月零存整取
	public static double deposit_dq_lczq_36;			//利率_36月零存整取
	public static double deposit_dq_lczq_60;			//利率_60月零存整取
	public static double deposit_dq_zclq_12;			//利率_12月整存零取
	public static double deposit_dq_zclq_36;			//利率_36月整存零取
	public static double deposit_dq_zclq_60;			//利率_60月整存零取
	public static double deposit_dq_cbqx_12;			//利率_12月存本取息
	public static double deposit_dq_cbqx_36;			//利率_36月存本取息
	public static double deposit_dq_cbqx_60;			//利率_60月存本取息
	public static double deposit_tz_1;					//利率_1天通知
	public static double deposit_tz_7;					//利率_7天通知
	public static double deposit_taxrate;				//利息税率
	public static double loan_gjj_60;					//公积金五年以下利率
	public static double loan_gjj_360;					//公积金五年以上利率
	public static double loan_sy_6;					//商业贷款6个月期限
	public static double loan_sy_12;					//商业贷款一年期限
	public static double loan_sy_36;					//商业贷款1-3年期限
	public static double loan_sy_60;					//商业贷款3-5年期限
	public static double loan_sy_above;				//商业贷款5年以上期限
	
	/**
	 * The file in the Context's files directory that writeSysConfig writes and readSysConfig
	 * reads.
	 */
	private static String configFile = "lcConfig.txt";
	/**
	 * Scratch map shared by both methods: writeSysConfig rebuilds it before saving, and
	 * readSysConfig fills it from the file and then reads every field out of it.
	 */
	private static HashMap<String, String> varConfig = new HashMap<String, String>();
	
	/**
	 * Reads this app's own PackageInfo with flags 0, so only the basic fields are loaded. If the
	 * lookup fails, the trace is printed and the four package fields keep what they held before,
	 * for example null names and verCode 0 in a fresh process.
	 */
	public static void getPckInfo(Context mcontext)
	{		
		PackageManager pm = mcontext.getPackageManager();
		PackageInfo packageInfo;
		
		try 
		{
			packageInfo = pm.getPackageInfo(mcontext.getPackageName(), 0);
			pckName = packageInfo.packageName; 
			verCode = packageInfo.versionCode;
			verName = packageInfo.versionName;
			appName = (String) pm.getApplicationLabel( packageInfo.applicationInfo );	
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}	
	}
	
	
	/**
	 * Saves every field except the four package fields. MODE_PRIVATE replaces any earlier file
	 * content rather than appending. On FileNotFoundException or IOException only a trace is
	 * printed, so callers get no sign that saving failed.
	 */
	public static void writeSysConfig(Context m)
	{
		try 
		{
			FileOutputStream fos = m.openFileOutput(configFile, Context.MODE_PRIVATE);
			// Cleared first so keys loaded by an earlier readSysConfig cannot leak into the file;
			// the map then holds exactly the keys put below.
			varConfig.clear();
			
			varConfig.put("run_times", String.valueOf(run_times));
			varConfig.put("local_version_code", String.valueOf(local_version_code));
			varConfig.put("last_log_time", last_log_time);
			varConfig.put("this_log_time", this_log_time);
			
			// Stored as the words true/false because readSysConfig tests for the exact text
			// "true".
			if (auto_check_rate == true) 
			{
				varConfig.put("auto_check_rate", "true");
			}
			else
			{
				varConfig.put("auto_check_rate", "false");
			}	
			
			if (auto_check_version == true) 
			{
				varConfig.put("auto_check_version", "true");
			}
			else
			{
				varConfig.put("auto_check_version", "false");
			}	
			
			varConfig.put("rate_version_gjj", String.valueOf(rate_version_gjj));
			varConfig.put("rate_version_sy", String.valueOf(rate_version_sy));
			varConfig.put("taxrate_version", String.valueOf(taxrate_version));
			
			varConfig.put("deposit_hq", String.valueOf(deposit_hq));
			varConfig.put("deposit_dq_zczq_3", String.valueOf(deposit_dq_zczq_3));
			varConfig.put("deposit_dq_zczq_6", String.valueOf(deposit_dq_zczq_6));
			varConfig.put("deposit_dq_zczq_12", String.valueOf(deposit_dq_zczq_12));
			varConfig.put("deposit_dq_zczq_24",  String.valueOf(deposit_dq_zczq_24));
			varConfig.put("deposit_dq_zczq_36", String.valueOf(deposit_dq_zczq_36));
			varConfig.put("deposit_dq_zczq_60",  String.valueOf(deposit_dq_zczq_60));
			varConfig.put("deposit_dq_lczq_12",  String.valueOf(deposit_dq_lczq_12));
			varConfig.put("deposit_dq_lczq_36",  String.valueOf(deposit_dq_lczq_36));
			varConfig.put("deposit_dq_lczq_60",  String.valueOf(deposit_dq_lczq_60));
			varConfig.put("deposit_dq_zclq_12",  String.valueOf(deposit_dq_zclq_12));
			varConfig.put("deposit_dq_zclq_36",  String.valueOf(deposit_dq_zclq_36));
			varConfig.put("deposit_dq_zclq_60",  String.valueOf(deposit_dq_zclq_60));
			varConfig.put("deposit_dq_cbqx_12",  String.valueOf(deposit_dq_cbqx_12));
			varConfig.put("deposit_dq_cbqx_36",  String.valueOf(deposit_dq_cbqx_36));
			varConfig.put("deposit_dq_cbqx_60",  String.valueOf(deposit_dq_cbqx_60));
			varConfig.put("deposit_tz_1",  String.valueOf(deposit_tz_1));
			varConfig.put("deposit_tz_7",  String.valueOf(deposit_tz_7));
			
			varConfig.put("deposit_taxrate", String.valueOf(deposit_taxrate));
			
			varConfig.put("loan_gjj_60", String.valueOf(loan_gjj_60));
			varConfig.put("loan_gjj_360", String.valueOf(loan_gjj_360));
			varConfig.put("loan_sy_6", String.valueOf(loan_sy_6));
			varConfig.put("loan_sy_12", String.valueOf(loan_sy_12));
			varConfig.put("loan_sy_36", String.valueOf(loan_sy_36));
			varConfig.put("loan_sy_60", String.valueOf(loan_sy_60));
			varConfig.put("loan_sy_above", String.valueOf(loan_sy_above));
			
			
			// HashMap.toString() lists entries in hash order, not in the order of the puts above;
			// the reader pairs tokens key-then-value and does not depend on that order. getBytes()
			// here and new String(...) in the reader both use the platform default charset.
			byte[] content = varConfig.toString().getBytes();
			fos.write(content);	
			
			fos.flush();
			fos.close();
			
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}		
	}
	
	/**
	 * Loads the file into varConfig if it exists, then sets every persisted field from the map,
	 * falling back per key to a built-in value. Flags default to true, counters to 0, log times to
	 * "unknown", and rates and version numbers to fixed literals.
	 */
	public static void readSysConfig(Context m)
	{
		try 
		{
			int rn = 0;
	        byte buf[]=new byte[1024];
	        int len=1024;	        
	        
			FileInputStream fis;
			// The exists check looks in the Context's files directory, where the open below reads.
			File f = m.getFileStreamPath(configFile);
			
			if (f.exists()) 
			{	
				fis = m.openFileInput(configFile);
				ByteArrayOutputStream bs=new ByteArrayOutputStream();
		        // Reads up to 1024 bytes per call into a growing ByteArrayOutputStream until read
		        // returns -1, so a file of any size is read in full; buf is then replaced by the
		        // whole content.
		        while((rn=fis.read(buf,0,len))!=-1)
		        {
		          bs.write(buf,0,rn);
		        }
		        buf = bs.toByteArray();
		        fis.close();
		        
		        // the file holds HashMap.toString() output: {key=value, key=value}
		        String s = new String(buf);
				// Any run of {, }, =, comma or space counts as one separator. For "{run_times=3,
				// deposit_hq=0.35}" split gives ["", "run_times", "3", "deposit_hq", "0.35"]: the
				// opening brace yields a leading empty token and trailing empties are dropped, so
				// keys sit at odd indexes with their values right after.
				Pattern p = Pattern.compile("[\\{\\}\\=\\, ]++");
				String[] split = p.split(s);
				
				varConfig.clear();
				// Starts at 1 to skip that leading empty token and steps by 2 over key/value
				// pairs; a key seen twice keeps its last value.
				for (int i=1; i<split.length; i+=2) 
				{
					varConfig.put(split[i], split[i+1]);
				}
			}					

			// When no file exists, varConfig is not cleared, so the lookups below see what an
			// earlier write or read in this process left in it; on a first call it is empty and
			// every field takes its default.
			String tmpStr;
			// Integer.valueOf and Double.valueOf throw NumberFormatException on non-numeric text.
			// The catch blocks here handle only I/O errors, so that exception reaches the caller,
			// and the fields after the bad one keep their old values.
			tmpStr = varConfig.get("run_times");
			if (tmpStr == null) 
			{
				run_times = 0;
			}
			else 
			{
				run_times = Integer.valueOf(tmpStr);
			}
			
			tmpStr = varConfig.get("local_version_code");
			if (tmpStr == null) 
			{
				local_version_code = 0;
			}
			else 
			{
				local_version_code = Integer.valueOf(tmpStr);
			}
			
			tmpStr = varConfig.get("last_log_time");
			if (tmpStr == null) 
			{
				last_log_time = "unknown";
			}
			else 
			{
				last_log_time =  tmpStr;
			}
			
			tmpStr = varConfig.get("this_log_time");
			if (tmpStr == null) 
			{
				this_log_time = "unknown";
			}
			else 
			{
				this_log_time =  tmpStr;
			}
			
			// A missing flag means checking is on. When a value is present, only the exact text
			// "true" turns it on, so "TRUE" or "yes" read as false.
			tmpStr = varConfig.get("auto_check_rate");
			if (tmpStr == null) 
			{
				auto_check_rate = true;
			}
			else 
			{
				if (tmpStr.equals("true")) 
				{
					auto_check_rate = true;
				}
				else
				{
					auto_check_rate = false;
				}	
			}
			
			tmpStr = varConfig.get("auto_check_version");
			if (tmpStr == null) 
			{
				auto_check_version = true;
			}
			else 
			{
				if (tmpStr.equals("true")) 
				{
					auto_check_version = true;
				}
				else
				{
					auto_check_version = false;
				}	
			}

			// These version fields are boxed Integers; each completed read leaves them non-null,
			// either parsed or defaulted.
			tmpStr = varConfig.get("rate_version_gjj");
			if (tmpStr == null) 
			{
				rate_version_gjj = 20120706;
			}
			else 
			{
				rate_version_gjj = Integer.valueOf(tmpStr);
			}
			tmpStr = varConfig.get("rate_version_sy");
			if (tmpStr == null) 
			{
				rate_version_sy = 20120706;
			}
			else 
			{
				rate_version_sy =  Integer.valueOf(tmpStr);
			}
			tmpStr = varConfig.get("taxrate_version");
			if (tmpStr == null) 
			{
				taxrate_version = 20081009;
			}
			else 
			{
				taxrate_version =  Integer.valueOf(tmpStr);
			}
			
			
			// Defaults apply per key: a file missing only deposit_hq still restores the other
			// rates and sets deposit_hq to 0.35.
			tmpStr = varConfig.get("deposit_hq");
			if (tmpStr == null) 
			{
				deposit_hq = 0.35;
			}
			else 
			{
				deposit_hq = Double.valueOf(tmpStr);
			}
			
			tmpStr = varConfig.get("deposit_dq_zczq_3");
			if (tmpStr == null) 
			{
				deposit_dq_zczq_3 = 2.6;
			}
			else 
			{
				deposit_dq_zczq_3 = Double.valueOf(tmpStr);
			}
			
			tmpStr = varConfig.get("deposit_dq_zczq_6");
			if (tmpStr == null) 
			{
				deposit_dq_zczq_6 = 2.8;
			}
			else 
			{
				deposit_dq_zczq_6 = Double.valueOf(tmpStr);
			}
			
			tmpStr = varConfig.get("deposit_dq_zczq_12");
			if (tmpStr == null) 
			{
				deposit_dq_zczq_12 = 3;
			}
			else 
			{
				deposit_dq_zczq_12 = Double.valueOf(tmpStr);
			}
			
			tmpStr = varConfig.get("deposit_dq_zczq_24");
			if (tmpStr == null) 
			{
				deposit_dq_zczq_24 = 3.75;
			}
			else 
			{
				deposit_dq_zczq_24 = Double.valueOf(tmpStr);
			}
			
			tmpStr = varConfig.get("deposit_dq_zczq_36");
			if (tmpStr == null) 
			{
				deposit_dq_zczq_36 = 4.25;
			}
			else 
			{
				deposit_dq_zczq_36 = Double.valueOf(tmpStr);
			}
			
			tmpStr = varConfig.get("deposit_dq_zczq_60");
			if (tmpStr == null) 
			{
				deposit_dq_zczq_60 = 4.75;
			}
			else 
			{
				deposit_dq_zczq_60 = Double.valueOf(tmpStr);
			}
			
			tmpStr = varConfig.get("deposit_dq_lczq_12");
			if (tmpStr == null) 
			{
				deposit_dq_lczq_12 = 2.85;
			}
			else 
			{
				deposit_dq_lczq_12 = Double.valueOf(tmpStr);
			}
			
			tmpStr = varConfig.get("deposit_dq_lczq_36");
			if (tmpStr == null) 
			{
				deposit_dq_lczq_36 = 2.9;
			}
			else 
			{
				deposit_dq_lczq_36 = Double.valueOf(tmpStr);
			}
			
			tmpStr = varConfig.get("deposit_dq_lczq_60");
			if (tmpStr == null) 
			{
				deposit_dq_lczq_60 = 3;
			}
			else 
			{
				deposit_dq_lczq_60 = Double.valueOf(tmpStr);
			}
			
			tmpStr = varConfig.get("deposit_dq_zclq_12");
			if (tmpStr == null) 
			{
				deposit_dq_zclq_12 = 2.85;
			}
			else 
			{
				deposit_dq_zclq_12 = Double.valueOf(tmpStr);
			}
			
			tmpStr = varConfig.get("deposit_dq_zclq_36");
			if (tmpStr == null) 
			{
				deposit_dq_zclq_36 = 2.9;
			}
			else 
			{
				deposit_dq_zclq_36 = Double.valueOf(tmpStr);
			}
			
			tmpStr = varConfig.get("deposit_dq_zclq_60");
			if (tmpStr == null) 
			{
				deposit_dq_zclq_60 = 3;
			}
			else 
			{
				deposit_dq_zclq_60 = Double.valueOf(tmpStr);
			}
			
			tmpStr = varConfig.get("deposit_dq_cbqx_12");
			if (tmpStr == null) 
			{
				deposit_dq_cbqx_12 = 2.85;
			}
			else 
			{
				deposit_dq_cbqx_12 = Double.valueOf(tmpStr);
			}
			
			tmpStr = varConfig.get("deposit_dq_cbqx_36");
			if (tmpStr == null) 
			{
				deposit_dq_cbqx_36 = 2.9;
			}
			else 
			{
				deposit_dq_cbqx_36 = Double.valueOf(tmpStr);
			}
			
			tmpStr = varConfig.get("deposit_dq_cbqx_60");
			if (tmpStr == null) 
			{
				deposit_dq_cbqx_60 = 3;
			}
			else 
			{
				deposit_dq_cbqx_60 = Double.valueOf(tmpStr);
			}
			
			tmpStr = varConfig.get("deposit_tz_1");
			if (tmpStr == null) 
			{
				deposit_tz_1 = 0.8;
			}
			else 
			{
				deposit_tz_1 = Double.valueOf(tmpStr);
			}
			tmpStr = varConfig.get("deposit_tz_7");
			if (tmpStr == null) 
			{
				deposit_tz_7 = 1.35;
			}
			else 
			{
				deposit_tz_7 = Double.valueOf(tmpStr);
			}			
			
			tmpStr = varConfig.get("deposit_taxrate");
			if (tmpStr == null)
			{
				deposit_taxrate = 0;
			}
			else 
			{
				deposit_taxrate = Double.valueOf(tmpStr);
			}			
			
			tmpStr = varConfig.get("loan_gjj_60");
			if (tmpStr == null) 
			{
				loan_gjj_60 = 4;
			}
			else 
			{
				loan_gjj_60 = Double.valueOf(tmpStr);
			}
			
			tmpStr = varConfig.get("loan_gjj_360");
			if (tmpStr == null) 
			{
				loan_gjj_360 = 4.5;
			}
			else 
			{
				loan_gjj_360 = Double.valueOf(tmpStr);
			}
			
			tmpStr = varConfig.get("loan_sy_6");
			if (tmpStr == null) 
			{
				loan_sy_6 = 5.6;
			}
			else 
			{
				loan_sy_6 = Double.valueOf(tmpStr);
			}
			
			tmpStr = varConfig.get("loan_sy_12");
			if (tmpStr == null) 
			{
				loan_sy_12 = 6;
			}
			else 
			{
				loan_sy_12 = Double.valueOf(tmpStr);
			}
			
			tmpStr = varConfig.get("loan_sy_36");
			if (tmpStr == null) 
			{
				loan_sy_36 = 6.15;
			}
			else 
			{
				loan_sy_36 = Double.valueOf(tmpStr);
			}
			
			tmpStr = varConfig.get("loan_sy_60");
			if (tmpStr == null) 
			{
				loan_sy_60 = 6.4;
			}
			else 
			{
				loan_sy_60 = Double.valueOf(tmpStr);
			}
			
			tmpStr = varConfig.get("loan_sy_above");
			if (tmpStr == null) 
			{
				loan_sy_above = 6.55;
			}
			else 
			{
				loan_sy_above = Double.valueOf(tmpStr);
			}			
			
		} 
		catch (FileNotFoundException e) 
		{
			// Reached if opening or reading the file fails; the assignments above are then
			// skipped, so every field keeps its previous value.
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}	
	}
}
