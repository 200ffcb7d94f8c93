/*
 * Binds a list of row maps to the multilist row layout, one row per map, with alternating
 * translucent backgrounds and a white final row. getView reuses recycled row views through a
 * ViewsItem holder kept in the view tag, so findViewById runs only when a row is first inflated.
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

public class MultiComListAdapter extends BaseAdapter {
	private Context mContext;
	private List<HashMap<String, String>> mList;// 列表的数据
	private int[] colors = {0x300000FF, 0x30555555};
	private int lastPosition;
	public int itemHeight = 0;

	public MultiComListAdapter(Context context, List<HashMap<String, String>> data) {
		mContext = context;// 保存外部传入的Context
		mList = data;
		// Fixed from the list size at construction, so later changes to the list do not move it;
		// an empty list gives -1, which no position matches.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewsItem holder;
		// 如果缓存的View不存在，则新建一个
		if (convertView == null) {
			holder = new ViewsItem();
			// 取xml文件
			convertView = View.inflate(mContext, R.layout.multilist, null);
			// 取得xml文件中各个View的变量
			holder.num = (TextView) convertView.findViewById(R.id.text1);
			holder.principal = (TextView) convertView.findViewById(R.id.text2);
			holder.interest = (TextView) convertView.findViewById(R.id.text3);
			holder.addvalue = (TextView) convertView.findViewById(R.id.text4);
			holder.total = (TextView) convertView.findViewById(R.id.text5);
			// 将holder作为tag保存在contenView中
			convertView.setTag(holder);

		} else {
			holder = (ViewsItem) convertView.getTag();
		}
		// ----- 设置背景色 -----
		// Set on every bind, as a reused view keeps its former row's colour.
		if (position == lastPosition) {
			convertView.setBackgroundColor(Color.WHITE);
		}else{
			int colorPos = position % colors.length;
			convertView.setBackgroundColor(colors[colorPos]);
			
		}

		// 设置xml中各个View的值
		holder.num.setText(mList.get(position).get("NUM").toString());
		holder.principal
				.setText(mList.get(position).get("PRINCIPAL").toString());
		holder.interest.setText(mList.get(position).get("INTEREST").toString());
		holder.addvalue.setText(mList.get(position).get("ADDVALUE").toString());
		holder.total.setText(mList.get(position).get("TOTAL").toString());

		return convertView;
	}

	class ViewsItem {// 这个是一个内部类，把每一行的View信息都封装起来，后面免得总是调用findViewById
		TextView num;
		TextView principal;
		TextView interest;
		TextView addvalue;
		TextView total;
	}

}
