/*
 * Hosts one embedded child activity under a title bar, chosen by the "sId" extra of the launching
 * intent and titled by its "sName" extra. onCreate reads both extras before findViews, because
 * findViews writes sName into the title view. setView then maps the ID to an activity class, and
 * setContainerView embeds that activity's window in the container layout. The home panel just
 * finishes this group.
 */
package com.H_C.Tools.LCCalculator;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SetContainer extends ActivityGroup{
	
	private LinearLayout tab_home;    //返回首頁按鈕
	private TextView txtCId;          //標題名稱顯示
	private LocalActivityManager localActivityManager = null;//這個類用於在 Activity 中嵌入一或多個子 Activity
	private LinearLayout setContainer = null;                //子 Activity 的容器
	private Intent setIntent = null;
	private String sId="";
	private String sName="";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.setcontainer);
		
		sId =getIntent().getExtras().getString("sId");
		sName=getIntent().getExtras().getString("sName");
		findViews();
		setListeners();
		setView(sId);
	}

	//findViews
	private void findViews(){
		setContainer=(LinearLayout)findViewById(R.id.set_container);
		localActivityManager=getLocalActivityManager();
		
		tab_home=(LinearLayout)findViewById(R.id.settitle_tab_home);
		txtCId=(TextView)findViewById(R.id.settitle_txt_cid);
		txtCId.setText(sName);
	}
	//setListeners
	private void setListeners(){
		tab_home.setOnClickListener(click_Home);
	}
	
	private void setContainerView(String id, Class<?> activity) {
		// Clearing first keeps the container holding at most one child view when it is refilled.
		setContainer.removeAllViews();
		setIntent = new Intent(SetContainer.this, activity);
		setContainer
				.addView(localActivityManager.startActivity(id, setIntent).getDecorView());
	}	
	
	private void setView(String sId) {	
		// Only "about" and "viewrate" are recognised; any other ID leaves the container empty
		// while the title still shows sName.
		if(sId.equals("about"))
			setContainerView(sId, About.class);
		else if(sId.equals("viewrate"))
			setContainerView(sId, ViewRate.class);
	}
	
	//Home
	private View.OnClickListener click_Home=new View.OnClickListener(){
		public void onClick(View v){
			SetContainer.this.finish();
		}
	};
}
