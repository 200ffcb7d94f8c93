/*
 * Shows a list of maps as four-column rows, one TextView each for the NUM, PRINCIPAL, INTEREST and
 * TOTAL values. Rows alternate between two background colours, and the last row is white. Each row
 * view is inflated once and then reused through a holder kept in its tag.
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

public class FourColsListAdapter extends BaseAdapter
{
	private List<HashMap<String, String>> mList;
	private Context mContext;
	public int itemHeight = 0;
	
	/**
	 * Background colours picked by row parity.
	 */
	private int[] colors = { 0x300000FF, 0x30555555 };
	private int lastPosition;

	public FourColsListAdapter(Context mContext, List<HashMap<String, String>> list)
	{
		this.mContext = mContext;
		mList = list;
		// Computed once here, so rows added to the list later do not move the white row. An empty
		// list gives -1, which matches no position.
		lastPosition = getCount() - 1;
	}
	

	@Override
	public int getCount()
	{
		return this.mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return this.mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		// A fresh holder is made on every call but replaced by the tagged one when a view is
		// reused.
		ViewsItem iiv = new ViewsItem();
		// 重用convertView
		if (convertView == null)
		{

			convertView = View.inflate(mContext, R.layout.fourcolslistitem, null);

			iiv.num = (TextView) convertView.findViewById(R.id.fourcols_text1);
			iiv.principal = (TextView) convertView.findViewById(R.id.fourcols_text2);
			iiv.interest = (TextView) convertView.findViewById(R.id.fourcols_text3);
			iiv.total = (TextView) convertView.findViewById(R.id.fourcols_text4);
			
			convertView.setTag(iiv);

		} else
		{
			iiv = (ViewsItem) convertView.getTag();
		}

		// The background is set on every bind, as a reused view keeps its former row's colour.
		// The last row gets opaque white instead of a stripe.
		if(position==lastPosition)
		{
			convertView.setBackgroundColor(Color.WHITE);
		}
		else
		{
			// For example, position 0 uses colors[0] and position 3 uses colors[1].
			int colorPos = position % 2;
			convertView.setBackgroundColor(colors[colorPos]);
		}

		// Every map needs all four keys; a missing one makes toString throw NullPointerException.
		iiv.num.setText(mList.get(position).get("NUM").toString());
		iiv.principal.setText(mList.get(position).get("PRINCIPAL").toString());
		iiv.interest.setText(mList.get(position).get("INTEREST").toString());
		iiv.total.setText(mList.get(position).get("TOTAL").toString());

		return convertView;
	}

	/**
	 * Holds a row's four TextViews so reused views skip findViewById.
	 */
	class ViewsItem
	{
		TextView num;
		TextView principal;
		TextView interest;
		TextView total;
	}
}
