/*
 * Adapts a list of string maps to list rows, each inflated from the multilist layout with five
 * TextViews filled from fixed keys. A holder stored as the view's tag lets recycled rows skip the
 * lookups. The last row gets a white background and the rest alternate between two colors.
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

public class mySimpleAdapter extends BaseAdapter {
	private Context mContext;
	private List<HashMap<String, String>> mList;
	private int[] colors = new int[] { 0x300000ff, 0x30555555 };
	/**
	 * Computed once from the list size at construction; later changes to the list do not move it,
	 * and an empty list gives -1, which matches no row.
	 */
	private int lastPosition = 0;

	public mySimpleAdapter(Context context, List<HashMap<String, String>> data) {
		mContext = context;
		mList = data;
		lastPosition = getCount() - 1;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public int itemHeight = 0;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder is made on each call but is replaced by the tagged one when a recycled
		// view is passed in.
		ViewsItem iiv = new ViewsItem();
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.multilist, null);
			iiv.m_num = (TextView)convertView.findViewById(R.id.text1);
			iiv.m_total = (TextView)convertView.findViewById(R.id.text2);
			iiv.m_capital = (TextView)convertView.findViewById(R.id.text3);
			iiv.m_interest = (TextView)convertView.findViewById(R.id.text4);
			iiv.r_capital = (TextView)convertView.findViewById(R.id.text5);
			
			convertView.setTag(iiv);
		} else {
			iiv = (ViewsItem) convertView.getTag();
		}
		// last row is white, the others alternate colors
		if (position == lastPosition) {
			convertView.setBackgroundColor(Color.WHITE);
		} else {
			// Even positions take colors[0] and odd positions take colors[1].
			int colorPos = position % 2;
			convertView.setBackgroundColor(colors[colorPos]);
		}
		// Each map must hold all five keys; a missing key makes get return null and toString
		// throw.
		iiv.m_num.setText(mList.get(position).get("M_NUM").toString());
		iiv.m_total.setText(mList.get(position).get("M_TOTAL").toString());
		iiv.m_capital.setText(mList.get(position).get("M_CAPITAL").toString());
		iiv.m_interest.setText(mList.get(position).get("M_INTEREST").toString());
		
		iiv.r_capital.setText(mList.get(position).get("R_CAPITAL").toString());
		
		return convertView;
	}
	
	class ViewsItem {
		TextView m_num;
		TextView m_total;
		TextView m_capital;
		TextView m_interest;
		
		TextView r_capital;
	}
}
