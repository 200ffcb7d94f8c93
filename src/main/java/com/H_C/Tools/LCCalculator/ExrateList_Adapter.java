/*
 * Turns a list of string maps into three-column rows filled from the XH, HBMC and HL keys, tinting
 * rows with two alternating translucent colors except the last row, which stays white. Row views
 * are reused through a ViewsItem holder kept in each view's tag.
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

public class ExrateList_Adapter extends BaseAdapter {
	private Context mContext;
	private List<HashMap<String, String>> mList;
	/**
	 * Two ARGB colors with alpha 0x30; the row index modulo 2 picks one, so rows 0 and 2 get the
	 * first and rows 1 and 3 the second.
	 */
	private int colors[] = { 0x300000FF, 0x30555555 };
	private int lastPosition;
	public int itemHeight = 0;

	public ExrateList_Adapter(Context context,List<HashMap<String, String>> data) {
		mContext = context;
		mList = data;		
		// For 5 rows this is 4, so only index 4 gets white; an empty list gives -1, which no
		// position matches.
		lastPosition=data.size()-1;//最后一行的位置，该行不使用交替背景色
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
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewsItem iiv = new ViewsItem();
		if(convertView==null){			
			convertView=View.inflate(mContext, R.layout.exratelist_item,null);
			
			iiv.xh=(TextView)convertView.findViewById(R.id.exratelist_text1);	
			iiv.hbmc=(TextView)convertView.findViewById(R.id.exratelist_text2);	
			iiv.hl=(TextView)convertView.findViewById(R.id.exratelist_text3);
			
			if(position==lastPosition){
				//背景恢复原色
				convertView.setBackgroundColor(Color.WHITE);
			}else{
				int colorPos = position % colors.length;
				convertView.setBackgroundColor(colors[colorPos]);
			}
			convertView.setTag(iiv);			
		} else {
			iiv = (ViewsItem) convertView.getTag();
		}
					        
		        //若是用了viewholder，则控件要通过tag获得，而不是通过findViewById获得
				iiv.xh.setText((mList.get(position).get("XH").toString()));				
				iiv.hbmc.setText((mList.get(position).get("HBMC").toString()));
				iiv.hl.setText((mList.get(position).get("HL").toString()));		
		
		return convertView;		
	}
	
	class ViewsItem{
		TextView xh;
		TextView hbmc;
		TextView hl;		
	}
}
