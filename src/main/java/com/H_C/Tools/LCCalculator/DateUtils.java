package com.H_C.Tools.LCCalculator;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtils {
	/**
	 * 时间计算类
	 * */
	private static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd"); 
	
	private DateUtils(){
		
	}
	
	/**
	 * month is 0-based; a day the month lacks falls on its last day (Feb 31 → Feb 28 or 29).
	 * Milliseconds are not reset, so they keep the current clock's value.
	 */
	public static Date getDateFromYearMonthDay(int year,int month,int day){
		GregorianCalendar cld = new GregorianCalendar();
		
		cld.set(year, month, 1, 0, 0, 0);
		cld.set(Calendar.DATE, Math.min(day, cld.getActualMaximum(Calendar.DATE)));
		
		return cld.getTime();
	}
	
	/**
	 * Carries month overflow into the year, e.g. March (2) + 11 → year + 1, February (1); a day
	 * the target month lacks falls on its last day (Jan 31 + 1 month → Feb 28), and the lenient
	 * calendar normalizes negative months.
	 */
	public static Date changeDate(Date dt,int addYear,int addMonth){
		
		GregorianCalendar cld = new GregorianCalendar();
		cld.setTime(dt);
		int yy = cld.get(Calendar.YEAR);
		int mm = cld.get(Calendar.MONTH);
		int dd = cld.get(Calendar.DATE);
		
		//计算月份
		if (mm+addMonth >= 12){
			yy = yy+addYear+((mm+addMonth)/12);
			mm = ((mm+addMonth)%12);
		}else{
			yy = yy+addYear;
			mm = mm+addMonth;
		}
		
		cld.set(yy, mm, 1);
		cld.set(Calendar.DATE, Math.min(dd, cld.getActualMaximum(Calendar.DATE)));
		
		return cld.getTime();
	}
	
	/**
	 * Whole years only; the year counts once the end's month/day reaches the start's, e.g.
	 * 2020-05-10 → 2023-05-09 gives 2.
	 */
	public static int getYearNum(Date startDate,Date endDate){
		int result = 0;
		//相隔的整年数，不足一年的部分不计
		GregorianCalendar cld = new GregorianCalendar();
		
		//startTime
		cld.setTime(startDate);
		int yy1 = cld.get(Calendar.YEAR);
		int mm1 = cld.get(Calendar.MONTH);
		int dd1 = cld.get(Calendar.DATE);
		
		//endTime
		cld.setTime(endDate);
		int yy2 = cld.get(Calendar.YEAR);
		int mm2 = cld.get(Calendar.MONTH);
		int dd2 = cld.get(Calendar.DATE);

		int tmp = yy2-yy1;
		
		
		if (mm2>mm1){
			result = tmp;
		}else if(mm2 == mm1){
			if (dd2>= dd1){
				result = tmp;
			}else{
				result = tmp-1;
			}
		}else{
			result = tmp-1;
		}
		
		return result;
	}
	
	/**
	 * Whole months only, e.g. Jan 31 → Feb 28 gives 0 and Jan 15 → Mar 15 gives 2.
	 */
	public static int getMonthNum(Date startDate,Date endDate){
		int result = 0;
		//相隔的整月数，不足一月的部分不计
		GregorianCalendar cld = new GregorianCalendar();
		
		//startTime
		cld.setTime(startDate);
		int yy1 = cld.get(Calendar.YEAR);
		int mm1 = cld.get(Calendar.MONTH);
		int dd1 = cld.get(Calendar.DATE);
				
		//endTime
		cld.setTime(endDate);
		int yy2 = cld.get(Calendar.YEAR);
		int mm2 = cld.get(Calendar.MONTH);
		int dd2 = cld.get(Calendar.DATE);
		
		int tmp = (yy2-yy1)*12+mm2;
		
		if (dd2>= dd1){
			result = tmp-mm1;
		}else{
			result = tmp-mm1-1;
		}
		
		return result;
	}
	
	/**  
	 * 获取两个日期之间的间隔天数，任一日期为空时返回-1
	 */ 
	public static long getDayNumBetweenTwoDate(Date start, Date end) { 
		Date df_start,df_end;
		long result = -1;
	
		if (start!=null && end!=null){
			// Round-tripping through yyyy-MM-dd drops the time of day, so only calendar dates
			// count.
			df_start = stringToDate(df.format(start));
			df_end = stringToDate(df.format(end));
						
			// Rounded to whole days, as a daylight-saving change makes one day an hour shorter or
			// longer; a reversed range is negative, e.g. Jan 3 → Jan 1 gives -2.
			result = Math.round((df_end.getTime()-df_start.getTime())/86400000.0);
		}else{
			result = -1;
		}
	
		return result;
	}
	
	/** 
	 * 将日期字符串转化为date类型 
	 */ 
	public static Date stringToDate(String str){
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");  
		Date date = null;
		try { 
			date = df.parse(str); 
		} catch (ParseException e) { 
			e.printStackTrace(); 
		} 
		return date; 
	} 
	
	/**
	 * Packs the date as yyyyMMdd, e.g. 2024-03-05 → 20240305.
	 */
	public static int dateToInt(Date dt){
		GregorianCalendar cld = new GregorianCalendar();
		
		cld.setTime(dt);
		
		String tmp = String.valueOf(cld.get(Calendar.YEAR));
		int tmpInt = cld.get(Calendar.MONTH) + 1;
		if (tmpInt < 10){
			tmp = tmp + "0" + String.valueOf(tmpInt);
		}else{
			tmp = tmp + String.valueOf(tmpInt);
		}
		
		tmpInt = cld.get(Calendar.DATE);
		if (tmpInt < 10){
			tmp = tmp + "0" + String.valueOf(tmpInt);
		}else{
			tmp = tmp + String.valueOf(tmpInt);
		}
		
		return Integer.parseInt(tmp);
	}
	
	/**
	 * Expects the 8-digit yyyyMMdd form from dateToInt; the time of day is left at the current
	 * clock time.
	 */
	public static Date intToDate(int i){
		
		String tmp = String.valueOf(i);
		
		int mYear = Integer.parseInt(tmp.substring(0,4));
		int mMonth = Integer.parseInt(tmp.substring(4,6)) - 1;
		int mDay = Integer.parseInt(tmp.substring(6,8));

		GregorianCalendar cld = new GregorianCalendar();
		cld.set(mYear, mMonth, mDay);
		
		return cld.getTime();
	}
}
