/*
 * Builds monthly repayment schedules for four repayment methods and computes simple interest. Each
 * getLoanResult method clears the caller's list and optionally adds a period-0 row. It then
 * appends one row per period keyed M_NUM, M_TOTAL, M_CAPITAL, M_INTEREST and R_CAPITAL, with
 * amounts formatted by mdf, and optionally a totals row. The totals are left in the static fields,
 * which callers read after the call and the next call overwrites. The two interest helpers return
 * unrounded values.
 */
package com.H_C.Tools.LCCalculator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class LoanUtils {
	private LoanUtils() {
	}
	
	//合计本息和、合计本金和、合计利息和、月还款额
	public static Double total_pay = 0.0;
	public static Double total_loan = 0.0;
	public static Double total_interest = 0.0;
	public static Double month_pay = 0.0;
	/**
	 * Grouping with two decimals, for example 1234567.891 becomes 1,234,567.89. Because # allows
	 * no integer digit, 0 becomes .00 and 0.5 becomes .50.
	 */
	private static DecimalFormat mdf = new DecimalFormat(",###.00");
	
	// 按月等额本息还款
	// 	 参数：principal  - 本金（元）
	//		 num  - 期数（月）
	//		 y_rate  - 年利率（百分比）
	//		 listdata - 用来储存结果的ArrayList
	//		 has_header - 结果中是否需要包含第0月的标题行
	//		 has_footer - 结果中是否需要包含合计的结尾行
	public static void getLoanResult1(Double principal, int num, Double y_rate, ArrayList<HashMap<String, String>> listdata, Boolean has_header, Boolean has_footer) {
		//还款总额	剩余本金
		Double r_capital, m_total, m_capital, m_interest;
		// The totals are reset here, so each field reflects only this call.
		r_capital = total_loan = principal;
		total_pay = 0.0;
		total_interest = 0.0;
		// Clearing first keeps rows from an earlier schedule out of this one.
		listdata.clear();
		
		//月还款额=本金*月利率*(1+月利率)^期数/[(1+月利率)^期数-1]，零利率时为本金/期数
		m_total = month_pay = y_rate == 0 ? MyMath.div(total_loan, num, 2)
				: MyMath.div(total_loan*y_rate/1200*Math.pow(1+y_rate/1200, num), Math.pow(1+y_rate/1200, num)-1, 2);
		//还款期数num+1条记录
		HashMap<String,String> h;
		if(has_header) {
			// The header amounts are the literal "0", not mdf-formatted values. Only R_CAPITAL
			// shows the full principal.
			h = new HashMap<String,String>();
			h.put("M_NUM", "0");
			h.put("M_TOTAL", "0");
			h.put("M_CAPITAL", "0");
			h.put("M_INTEREST", "0");
			h.put("R_CAPITAL",  mdf.format(total_loan));
			listdata.add(h);
		}
		
		// A zero or negative principal produces no period rows, but the header and footer rows are
		// still added.
		if(total_loan<=0) num = 0;
		// Example: 1,200 over 12 months at 12% gives a monthly rate of 0.01 and a payment of about
		// 106.62. Month 1 has interest 12.00, principal 94.62 and a remaining balance of 1,105.38.
		for (int i = 1; i <= num; i++){
			// The last period takes the whole remaining balance, which absorbs the cents lost to
			// the rounded fixed payment. The balance ends at exactly 0, and the final payment can
			// differ slightly from month_pay.
			if(i==num) {
				//利息=剩余本金*月利率(百分比)
				m_interest = MyMath.round(MyMath.mul(r_capital, y_rate/1200), 2);
				// 本金=剩余本金
				m_capital = r_capital;
				//最后一期还款额=最后一期本金+最后一期利息
				m_total = MyMath.add(m_interest, m_capital);
				// 剩余本金=0
				r_capital = 0.0;
			}
			else {
				//利息=剩余本金*月利率(百分比)
				m_interest = MyMath.round(MyMath.mul(r_capital, y_rate/1200), 2);
				//本金=还款总额-利息
				m_capital = MyMath.sub(m_total, m_interest);
				//剩余本金=剩余本金-本金
				r_capital = MyMath.sub(r_capital, m_capital);
			}
			//将结果put进ArrayList中
			h = new HashMap<String,String>();
			h.put("M_NUM", String.valueOf(i));
			h.put("M_TOTAL", mdf.format(m_total));
			h.put("M_CAPITAL", mdf.format(m_capital));
			h.put("M_INTEREST", mdf.format(m_interest));
			h.put("R_CAPITAL",  mdf.format(r_capital));
			listdata.add(h);
			
			//合计数累加
			total_pay = MyMath.add(total_pay, m_total);
			total_interest = MyMath.add(total_interest, m_interest);
		}
		// 加入结尾行（合计）
		if(has_footer) {
			h = new HashMap<String,String>();
			// The footer reports the original principal rather than a sum of the M_CAPITAL column,
			// and leaves R_CAPITAL blank. When drawn by LoanList_7Cols_Adapter, it is the white
			// last row.
			h.put("M_NUM", "合计");
			h.put("M_TOTAL", mdf.format(total_pay));
			h.put("M_CAPITAL", mdf.format(total_loan));
			h.put("M_INTEREST", mdf.format(total_interest));
			h.put("R_CAPITAL", "");
			listdata.add(h);
		}
	}
	
	// 按月等额本金还款
	// 	 参数：principal  - 本金（元）
	//		 num  - 期数（月）
	//		 y_rate  - 年利率（百分比）
	//		 listdata - 用来储存结果的ArrayList
	//		 has_header - 结果中是否需要包含第0月的标题行
	//		 has_footer - 结果中是否需要包含合计的结尾行
	public static void getLoanResult2(Double principal, int num, Double y_rate, ArrayList<HashMap<String, String>> listdata, Boolean has_header, Boolean has_footer) {
		//还款总额	剩余本金
		Double r_capital, m_total, m_capital, m_interest;
		// Here month_pay holds the fixed principal part per month, not the full payment. Example:
		// 1,000 over 3 months pays 333.33 in months 1 and 2, and month 3 pays the remaining
		// 333.34.
		r_capital = principal;
		//每月固定本金
		month_pay = m_capital = MyMath.div(principal, num, 2);
		total_loan = principal;
		total_pay = 0.0;
		total_interest = 0.0;
		listdata.clear();
		
		//还款期数num+1条记录
		HashMap<String,String> h;
		if(has_header) {
			h = new HashMap<String,String>();
			h.put("M_NUM", "0");
			h.put("M_TOTAL", "0");
			h.put("M_CAPITAL", "0");
			h.put("M_INTEREST", "0");
			h.put("R_CAPITAL",  mdf.format(total_loan));
			listdata.add(h);
		}
		
		if(total_loan<=0) num = 0;
		for (int i = 1; i <= num; i++){
			// In both branches interest is taken from the balance before this month's principal is
			// removed. Subtracting first would charge each month on a balance one installment too
			// low.
			if(i==num) {
				//利息=剩余本金*月利率(百分比)
				m_interest = MyMath.round(MyMath.mul(r_capital, y_rate/1200), 2);
				// 本金=剩余本金
				m_capital = r_capital;
				//最后一期还款额=最后一期本金+最后一期利息
				m_total = MyMath.add(m_interest, m_capital);
				// 剩余本金=0
				r_capital = 0.0;
			}
			else {
				//利息=剩余本金*月利率(百分比)
				m_interest = MyMath.round(MyMath.mul(r_capital, y_rate/1200), 2);
				//剩余本金=剩余本金-本金
				r_capital = MyMath.sub(r_capital, m_capital);
				//还款额=本金+利息
				m_total = MyMath.add(m_interest, m_capital);
			}
			//将结果put进ArrayList中
			h = new HashMap<String,String>();
			h.put("M_NUM", String.valueOf(i));
			h.put("M_TOTAL", mdf.format(m_total));
			h.put("M_CAPITAL", mdf.format(m_capital));
			h.put("M_INTEREST", mdf.format(m_interest));
			h.put("R_CAPITAL",  mdf.format(r_capital));
			listdata.add(h);
			
			//合计数累加
			total_pay = MyMath.add(total_pay, m_total);
			total_interest = MyMath.add(total_interest, m_interest);
		}
		// 加入结尾行（合计）
		if(has_footer) {
			h = new HashMap<String,String>();
			h.put("M_NUM", "合计");
			h.put("M_TOTAL", mdf.format(total_pay));
			h.put("M_CAPITAL", mdf.format(total_loan));
			h.put("M_INTEREST", mdf.format(total_interest));
			h.put("R_CAPITAL", "");
			listdata.add(h);
		}
	}
	
	// 按月定额还款（利息逐月还款）
	// 	 参数：principal  - 本金（元）
	//		 y_rate  - 年利率（百分比）
	//		 m_return - 每月还款额
	//		 listdata - 用来储存结果的ArrayList
	//		 has_header - 结果中是否需要包含第0月的标题行
	//		 has_footer - 结果中是否需要包含合计的结尾行
	public static void getLoanResult3(Double principal, Double y_rate, Double m_return, ArrayList<HashMap<String, String>> listdata, Boolean has_header, Boolean has_footer) {
		//还款期数、还款总额	本月还款、剩余本金 本金、利息
		long num = (long)Math.ceil(MyMath.div(principal, m_return));
		Double r_capital, m_total, m_capital, m_interest;
		total_loan = r_capital = principal;
		total_pay = 0.0;
		total_interest = 0.0;
		listdata.clear();
		
		HashMap<String,String> h;
		if(has_header) {
			h = new HashMap<String,String>();
			h.put("M_NUM", "0");
			h.put("M_TOTAL", "0");
			h.put("M_CAPITAL", "0");
			h.put("M_INTEREST", "0");
			h.put("R_CAPITAL",  mdf.format(total_loan));
			listdata.add(h);
		}
		
		if(total_loan<=0) num = 0l;
		// Interest uses the balance at the start of the month. m_return is then lowered to the
		// remaining balance when less than one installment is left, so the last row repays exactly
		// what remains.
		for (int i = 1; i <= num; i++){
			//月利率(百分比)=年利率(百分比)/12
			//利息=剩余本金*月利率(百分比)
			m_interest = MyMath.round(MyMath.mul(r_capital, y_rate/1200), 2);
			// 最后一期的本金=剩余本金
			if(r_capital<m_return) m_return = r_capital;
			// 本金=每期还款额
			//剩余本金=剩余本金-本金
			r_capital = MyMath.sub(r_capital, m_return);
			//还款额=本金+利息
			m_total = MyMath.add(m_interest, m_return);
			//将结果put进ArrayList中
			h = new HashMap<String,String>();
			h.put("M_NUM", String.valueOf(i));
			h.put("M_TOTAL", mdf.format(m_total));
			h.put("M_CAPITAL", mdf.format(m_return));
			h.put("M_INTEREST", mdf.format(m_interest));
			h.put("R_CAPITAL",  mdf.format(r_capital));
			listdata.add(h);
			//合计数累加
			total_pay = MyMath.add(total_pay, m_total);
			total_interest = MyMath.add(total_interest, m_interest);
		}
		// 加入结尾行（合计）
		if(has_footer) {
			h = new HashMap<String,String>();
			h.put("M_NUM", "合计");
			h.put("M_TOTAL", mdf.format(total_pay));
			h.put("M_CAPITAL", mdf.format(total_loan));
			h.put("M_INTEREST", mdf.format(total_interest));
			h.put("R_CAPITAL", "");
			listdata.add(h);
		}
	}
	
	// 按月到期还本息/利息
	// 	 参数：principal  - 本金（元）
	// 		 num - 存放月数（月）
	//		 y_rate  - 年利率（百分比）
	//		 fxfs  - 1：利息按月付息，到期还本金；其他：利息到期一起还
	//		 listdata - 用来储存结果的ArrayList
	//		 has_header - 结果中是否需要包含第0月的标题行
	//		 has_footer - 结果中是否需要包含合计的结尾行
	public static void getLoanResult4(Double principal, int num, Double y_rate, int fxfs, ArrayList<HashMap<String, String>> listdata, Boolean has_header, Boolean has_footer) {
		//还款期数、还款总额、每月利息
		Double r_capital, m_total, m_capital, m_interest;
		// month_pay here is one month's interest on the full principal and is not rounded.
		total_loan = principal;
		total_pay = 0.0;
		total_interest = 0.0;
		listdata.clear();
		
		//利息=剩余本金*月利率(百分比)
		month_pay = MyMath.mul(total_loan, y_rate/1200);
		
		HashMap<String,String> h;
		if(has_header) {
			h = new HashMap<String,String>();
			h.put("M_NUM", "0");
			h.put("M_TOTAL", "0");
			h.put("M_CAPITAL", "0");
			h.put("M_INTEREST", "0");
			h.put("R_CAPITAL",  mdf.format(total_loan));
			listdata.add(h);
		}
		
		if(total_loan<=0) num = 0;
		// Example: 10,000 at 12% for 3 months gives month_pay 100. With fxfs 1 the rows pay 100,
		// 100 and 10,100; otherwise they pay 0, 0 and 10,300. Both totals are 10,300.
		for (int i = 1; i <= num; i++){
			if(i==num) {
				// 最后一期还款额=本金+利息
				if (fxfs==1)
					m_interest = month_pay;
				else
					m_interest = MyMath.add(total_interest, month_pay);
				m_capital = total_loan;
				m_total = MyMath.add(m_interest, m_capital);
				
				// 剩余本金=0
				r_capital = 0.0;
			}
			else {
				if (fxfs==1) {
				    //还款额=本金+利息
					m_interest = month_pay;
					m_capital = 0.0;
					m_total = MyMath.add(m_interest, m_capital);
					//剩余本金不变
					r_capital = total_loan;
				}
				else {
					m_total = m_interest =m_capital= 0.0;
					r_capital = total_loan;
				}
			}
			//将结果put进ArrayList中
			h = new HashMap<String,String>();
			h.put("M_NUM", String.valueOf(i));
			h.put("M_TOTAL", mdf.format(m_total));
			h.put("M_CAPITAL", mdf.format(m_capital));
			h.put("M_INTEREST", mdf.format(m_interest));
			h.put("R_CAPITAL",  mdf.format(r_capital));
			listdata.add(h);
			
			//合计数累加
			total_pay = MyMath.add(total_pay, m_total);
			// Accumulates month_pay every month, even when nothing is paid. The last period reads
			// total_interest before this line runs, so its interest becomes (num−1)·month_pay +
			// month_pay.
			total_interest = MyMath.add(total_interest, month_pay);
		}
		// 加入结尾行（合计）
		if(has_footer) {
			h = new HashMap<String,String>();
			h.put("M_NUM", "合计");
			h.put("M_TOTAL", mdf.format(total_pay));
			h.put("M_CAPITAL", mdf.format(total_loan));
			h.put("M_INTEREST", mdf.format(total_interest));
			h.put("R_CAPITAL", "");
			listdata.add(h);
		}
	}
	
	// 按实际存款天数计算利息
	// 	 参数：principal - 本金
	//		 start_date - 起始日期
	//		 end_date - 结束日期
	//		 y_rate - 年利率（百分比）
	//  返回值：利息 = 本金 * 利率/360 * 天数
	public static Double getInterestByDays(Double principal, Date start_date, Date end_date, Double y_rate) {
		// Example: 10,000 at 3.6% for 30 days gives 10,000 × 0.0001 × 30 = 30. The day count comes
		// from DateUtils.
		Double interest = MyMath.mul(MyMath.mul(principal, y_rate/36000), DateUtils.getDayNumBetweenTwoDate(start_date, end_date));
		return interest;
	}
	
	// 按整月存款月数计算利息
	// 	 参数：principal - 本金
	//		 m_num - 存款月数
	//		 y_rate - 年利率（百分比）
	//	返回值：利息 = 本金 * 利率 * 月数/12
	public static Double getInterestByMonths(Double principal, int m_num, Double y_rate) {
		// Example: 10,000 at 12% for 6 months gives 10,000 × 0.01 × 6 = 600, unrounded.
		Double interest = MyMath.mul(MyMath.mul(principal, y_rate/1200), m_num);
		return interest;
	}
	
}
