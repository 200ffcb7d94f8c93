/*
 * List adapter that shows rows of a NUM string and a MONEY string with a checkbox, inflated from
 * multilist_2 and recycled through a ViewsItem holder kept in the view tag. Each row's checked
 * state lives in checkStateArray, keyed by list position, so it survives view reuse. The checkbox
 * listener, attached once per inflated view, writes to the position currently stored in its tag,
 * and getView restores the box from the array on each bind.
 */
package com.H_C.Tools.LCCalculator;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class InvestAdapter extends BaseAdapter { 
	// 上下文定义，这个数据把Adapter创建时的上下文传递到这里保存 
    private Context mContext; 
    // 列表数据，它是List<HashMap<String, String>>这种类型，这里绑定的是要加载到ListView中的数据 
    private List<HashMap<String, String>> mList;
    /**
     * Semi-transparent ARGB values, picked by position modulo 2.
     */
    private int[] colors=new int[]{0x300000FF,0x30FEFEFE};
    /**
     * Public so callers can read which positions are checked. Its keys are positions, not items,
     * so changing the order or size of mList without clearing it leaves states on the old
     * positions.
     */
    public SparseBooleanArray checkStateArray;
    /** 
     * 构造函数 
     * @param context 上下文 
     * @param data 数据 
     */ 
    public InvestAdapter(Context context, List<HashMap<String, String>> data) { 
        this.mContext  = context; 
        this.mList = data;
        checkStateArray=new SparseBooleanArray();
        checkStateArray.clear();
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
        // Ids are positions, consistent with getItem.
        return arg0; 
    }
    
    @Override 
    public View getView(final int position, View convertView, ViewGroup parent) { 
    	ViewsItem iiv = new ViewsItem();
    	// convertView为null的时候初始化convertView。 
        if(convertView == null) 
        { 
        	convertView = View.inflate(mContext, R.layout.multilist_2, null);
            iiv.num = (TextView)convertView.findViewById(R.id.text2_1); 
            iiv.money = (TextView)convertView.findViewById(R.id.text2_2);
            iiv.selected=(CheckBox)convertView.findViewById(R.id.checkbox2_1);
            convertView.setTag(iiv);
            iiv.selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Reads the row's position from the tag set in getView. Append and put store
					// the same value; append is the path for a key not yet present.
					int k=(Integer)buttonView.getTag();
					if (checkStateArray.indexOfKey(k)<0)
	                {
						checkStateArray.append(k, isChecked);
	                }
	                else
	                {
	                	checkStateArray.put(k, isChecked);
	                } 
				}
			});
            
        } 
        else 
        { 
        	iiv=(ViewsItem)convertView.getTag();
        } 
        // 这里是为了让ListView的item背景在半透明蓝色和半透明白色之间相互交替。 
        // Set on every bind, as a reused view keeps its former row's colour.
        int colorPos = position % colors.length; 
        convertView.setBackgroundColor(colors[colorPos]);
        
        // Every row map must contain NUM and MONEY; a missing key makes toString throw.
        iiv.num.setText(mList.get(position).get("NUM").toString());
        iiv.money.setText(mList.get(position).get("MONEY").toString());
        // The tag must be updated before setChecked below, because setChecked can fire the
        // listener. The listener reads the tag and must record the state for this row, not for the
        // row the view last showed.
        iiv.selected.setTag(position);
        int index=checkStateArray.indexOfKey(position);
        if (index < 0)
        {
        	// The first bind of a position records it as unchecked.
        	checkStateArray.append(position, false);
        	// 复用的视图可能仍是选中状态，需与记录的状态保持一致
        	iiv.selected.setChecked(false);
        } else
        {
            iiv.selected.setChecked(checkStateArray.valueAt(index));
        } 
        
        return convertView; 
    }

    public class ViewsItem { 
        TextView num; 
        TextView money; 
        CheckBox selected;
    }
    
    public SparseBooleanArray getCheckedItemPositions() {  
        return null;  
      }
    
}
