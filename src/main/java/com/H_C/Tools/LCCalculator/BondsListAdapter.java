/*
 * Binds each schedule row, a map of five string values, to the five text views of the multilist
 * layout. A row view is inflated only when no recycled view is supplied, and its holder is stored
 * as the view's tag so that later reuse skips the findViewById calls. Every row gets a background
 * colour by position.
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

/**
 * 债券摊销列表适配器
 */
public class BondsListAdapter extends BaseAdapter {
	private Context mContext;
	private List<HashMap<String, String>> mList;
	private int lastPosition;

	public BondsListAdapter(Context context, List<HashMap<String, String>> data) {
		mContext = context;
		mList = data;
		// Fixed when the adapter is constructed: a list of 4 rows gives 3, and an empty list gives
		// -1, which matches no position.
		lastPosition = getCount() - 1;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private int[] colors = new int[] { 0x300000FF, 0x30555555 }; // 交替使用的蓝、灰两色
	// 初始Item预设高度
	public int itemHeight = 0;

	// 创建一个Item编号为position，view，parent
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view replaces this fresh holder with the one stored in its tag.
		ViewsItem holder = new ViewsItem();
		if (convertView == null) {
			// 导入单页布局来显示
			convertView = View.inflate(mContext, R.layout.multilist, null);
			holder.b_num = (TextView) convertView.findViewById(R.id.text1);
			holder.b_pinterest = (TextView) convertView.findViewById(R.id.text2);
			holder.b_rinterest = (TextView) convertView.findViewById(R.id.text3);
			holder.b_amortization = (TextView) convertView
					.findViewById(R.id.text4);
			holder.b_pvalue = (TextView) convertView.findViewById(R.id.text5);
			convertView.setTag(holder);
		} else {
			holder = (ViewsItem) convertView.getTag();
		}
		// The last row is white and the others alternate by parity, e.g. position 3 ->
		// colors[1], the grey. Set for recycled rows too, which keep another row's colour.
		if (position == lastPosition) {
			convertView.setBackgroundColor(Color.WHITE);
		} else {
			int colorPos = position % 2;
			convertView.setBackgroundColor(colors[colorPos]);
		}
		// Each map must contain all five keys; a missing key makes toString throw a
		// NullPointerException.
		holder.b_num.setText(mList.get(position).get("B_NUM").toString());
		holder.b_pinterest.setText(mList.get(position).get("B_PINTEREST")
				.toString());
		holder.b_rinterest.setText(mList.get(position).get("B_RINTEREST")
				.toString());
		holder.b_amortization.setText(mList.get(position).get("B_AMORTIZATION")
				.toString());
		holder.b_pvalue.setText(mList.get(position).get("B_PVALUE").toString());
		return convertView;
	}

	class ViewsItem {
		TextView b_num;
		TextView b_pinterest;
		TextView b_rinterest;
		TextView b_amortization;
		TextView b_pvalue;
	}
}
