/*
 * Feeds a ListView with one seven-column row per map. getView inflates loanlist_7cols_item only
 * when no recycled view is offered, caches its TextViews in a ViewsItem tag, and fills them from
 * the row's keys. Row backgrounds alternate between two translucent tints, except the row at
 * lastPosition, which is white.
 */
package com.H_C.Tools.LCCalculator;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class LoanList_7Cols_Adapter extends BaseAdapter {
	/**
	 * ARGB values with alpha 0x30, so each tint is mostly transparent over whatever lies behind
	 * the row.
	 */
	private int[] colors = new int[] { 0x300000FF, 0x30555555 };// 颜色数组
	private Context mContext;
	private List<HashMap<String, String>> mList;
	private int lastPosition;
	public int itemHeight = 0;
	
	// 构造函数   
	public LoanList_7Cols_Adapter(Context context, List<HashMap<String, String>> data){
		mContext = context;
		mList = data;
		// Fixed at construction, so if the list later changes size the white row stays at the old
		// index. An empty list gives -1, which no position matches.
		lastPosition = data.size() - 1;
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the ID, so IDs are not stable if rows are inserted or removed.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewsItem iiv = new ViewsItem();
		
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.loanlist_7cols_item, null);
			iiv.m_num = (TextView) convertView.findViewById(R.id.loanlist7_text1);
			iiv.m_date = (TextView) convertView.findViewById(R.id.loanlist7_text2);
			iiv.y_rate = (TextView) convertView.findViewById(R.id.loanlist7_text3);
			iiv.m_total = (TextView) convertView.findViewById(R.id.loanlist7_text5);
			iiv.m_capital = (TextView) convertView.findViewById(R.id.loanlist7_text6);
			iiv.m_interest = (TextView) convertView.findViewById(R.id.loanlist7_text7);
			iiv.r_capital = (TextView) convertView.findViewById(R.id.loanlist7_text8);
			
			convertView.setTag(iiv);
		}
		else {
			// A recycled view already carries its ViewsItem, so the seven findViewById lookups are
			// skipped.
			iiv = (ViewsItem) convertView.getTag();
		}
		
		// 最后一行（合计）白底，其余行交替底色
		if (position == lastPosition) {
			convertView.setBackgroundColor(Color.WHITE);
		} else {
			int colorPos = position % colors.length;
			convertView.setBackgroundColor(colors[colorPos]);
		}
		
		// A missing key returns null, and toString on it throws a NullPointerException.
		iiv.m_num.setText(mList.get(position).get("M_NUM").toString());
		iiv.m_date.setText(mList.get(position).get("M_DATE").toString());
		iiv.y_rate.setText(mList.get(position).get("Y_RATE").toString());
		iiv.m_total.setText(mList.get(position).get("M_TOTAL").toString());
		iiv.m_capital.setText(mList.get(position).get("M_CAPITAL").toString());
		iiv.m_interest.setText(mList.get(position).get("M_INTEREST").toString());
		iiv.r_capital.setText(mList.get(position).get("R_CAPITAL").toString());

		return convertView;
	}
	
	class ViewsItem{
		TextView m_num;
		TextView m_date;
		TextView y_rate;
		TextView m_total;
		TextView m_capital;
		TextView m_interest;
		TextView r_capital;
	}

}
