/*
 * Shows each map in a shared list as one row of the depreciation_list layout, putting the "YEAR",
 * "Y_MONEY" and "M_MONEY" strings in three text views. The adapter holds the caller's list itself,
 * so changes appear after notifyDataSetChanged or when a new adapter is set.
 */
package com.H_C.Tools.LCCalculator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class DepreciationAdapter extends BaseAdapter {
	private List<HashMap<String,String>> mList;
	private Context mContext;
	/**
	 * Semi-transparent ARGB stripes, alternated by row position.
	 */
	private int [] colors = new int[] { 0x300000FF, 0x30FEFEFE }; 
	public DepreciationAdapter(Context context, List<HashMap<String,String>> data){  
		mContext=context;
		mList=data;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewsItem iiv;
		if (convertView == null) {
			convertView=View.inflate(mContext, R.layout.depreciation_list, null);
			iiv=new ViewsItem();
			iiv.year=(TextView)convertView.findViewById(R.id.depreciation_text1);
			iiv.d_ymoney=(TextView)convertView.findViewById(R.id.depreciation_text2);
			iiv.d_money=(TextView)convertView.findViewById(R.id.depreciation_text3);
			// The stripe is picked from the position the view is first inflated for; a reused view
			// keeps that color.
			int colorPos = position % colors.length;        
			convertView.setBackgroundColor(colors[colorPos]);
			convertView.setTag(iiv);
		} else {
			iiv=(ViewsItem) convertView.getTag();
		}

		// Every map must hold all three keys; a missing key yields null and toString throws.
		iiv.year.setText(mList.get(position).get("YEAR").toString());
		iiv.d_ymoney.setText(mList.get(position).get("Y_MONEY").toString());
		iiv.d_money.setText(mList.get(position).get("M_MONEY").toString());

		return convertView;
	}

	/**
	 * Holder stored in the row's tag so the text views are looked up only when a row is inflated.
	 */
	public class ViewsItem {
		TextView year;
		TextView d_ymoney;
		TextView d_money;
	}
}
