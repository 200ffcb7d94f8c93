/*
 * Backs a list view with rows built from maps: each map's "img" entry, an Integer drawable
 * resource id, becomes the row image's background, and its "text" entry becomes the row label.
 * getView reuses recycled row views and keeps their two child views in a ViewsItem stored as the
 * view's tag, so findViewById runs only when a row is first inflated.
 */
package com.H_C.Tools.LCCalculator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class MyImgListAdapter extends BaseAdapter{
	private Context mContext;
	private List<HashMap<String,Object>> mList;

	public MyImgListAdapter(Context c,List<HashMap<String,Object>> data){
		this.mContext = c;
		this.mList = data;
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
		ViewsItem iiv=new ViewsItem();
		if(convertView==null){
			convertView=View.inflate(mContext, R.layout.imglist_item, null);
			iiv.viImg=(ImageView)convertView.findViewById(R.id.img_listfragment);
			iiv.viText = (TextView)convertView.findViewById(R.id.text_listfragment);
			// The tag is what lets the else branch skip the lookups when this row view comes back
			// as convertView.
			convertView.setTag(iiv);
		}
		else{
			iiv=(ViewsItem)convertView.getTag();
		}
		// The cast and unboxing need a non-null Integer under "img"; a missing key or another type
		// throws here.
		int c =(Integer) mList.get(position).get("img");

		iiv.viImg.setBackgroundResource(c);
		
		iiv.viText.setText(mList.get(position).get("text").toString());
		return convertView;
	}

	class ViewsItem {
		ImageView viImg;
		TextView viText;
	}
}
