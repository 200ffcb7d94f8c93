/*
 * Lists twelve company calculators and opens the one tapped. When the activity layout has a
 * visible details frame, the matching calculator fragment is swapped into that frame; otherwise
 * CalculatorContainer is started with the choice passed as intent extras. Taps, the onStart
 * restore and needRefreshDatailes all go through showCalculators. Before each choice,
 * showCalculators resets the HAS_RESULT, TEXT and ATTACH keys in the MAIL preferences. The last
 * shown position is saved across recreation.
 */
package com.H_C.Tools.LCCalculator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Fragment_CompanyIndex extends  ListFragment {
	/**
	 * True when the activity layout has a visible details frame; it decides whether
	 * showCalculators replaces a fragment or starts an activity.
	 */
	boolean mDualPane;
	/**
	 * Position of the calculator last shown. The value -1 matches no row, so the next
	 * showCalculators call always sees a changed position. It is saved and restored under the key
	 * mCurCheckPosition.
	 */
	int mCurCheckPosition = 0;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	
	/**
	 * Set to true in onResume and not cleared in onPause or onStop, so it is false only until the
	 * first resume.
	 */
	private boolean canRefreshDetails = false;
	
	@Override  
    public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState); 	
		Log.v("company", "created");
    }  


	@Override    
    public void onActivityCreated(Bundle savedInstanceState) {  
		super.onActivityCreated(savedInstanceState);

		// Rows come from getData, so a row's list position is the index showCalculators uses for
		// the switch and the GlobalVar arrays.
		setListAdapter(new MyImgListAdapter(getActivity(), getData()));
	
        
        // Two-pane mode is inferred from the layout: the details container must exist and be
        // visible.
        View detailsFrame = getActivity().findViewById(R.id.details);
		mDualPane = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;
		if (savedInstanceState != null) {
            mCurCheckPosition = savedInstanceState.getInt("mCurCheckPosition", 0);
        }
		
		// Must run here, before onStart, because showCalculators writes through editor and would
		// throw NullPointerException while it is null.
		processExtraData();
		Log.v("company", "activity created");
    }  
	
	@Override  
    public void onStart() {  
		super.onStart();
		// Only in two-pane mode, and only when LCMainActivity reports tab index 1 as current (the
		// person list checks 0), is the details pane rebuilt from the restored position.
		if (mDualPane){
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            //Make sure the correct detail fragment being shown
            if (((LCMainActivity)getActivity()).getCurTabIndex() == 1){
            	// Reset the position so that the details fragment is always replaced
            	int t = mCurCheckPosition;
				// Example: a restored position of 4 gives t = 4 while the field is -1, so
				// showCalculators sees -1 != 4 and shows PreferedStockEvalue.
				mCurCheckPosition = -1;
				
            	showCalculators(t);
            }
            
        }
		Log.v("company", "onStart");
    }
	
	@Override  
	public void onResume() {
		super.onResume();
		canRefreshDetails = true;
		Log.v("company", "resume");
    }
	
	@Override  
    public void onPause() {  
		super.onPause();
		Log.v("company", "pause");
	}
	
	@Override  
    public void onStop() {  
		super.onStop();
		Log.v("company", "onStop");
	}
	
	@Override  
    public void onDestroy() {  
		super.onDestroy();
		Log.v("company", "destroy");
	}
	
	@Override  
    public void onSaveInstanceState(Bundle outState) {  
		super.onSaveInstanceState(outState);
		outState.putInt("mCurCheckPosition", mCurCheckPosition);
		Log.v("company", "onSaveInstanceState");
	}
	
	@Override
	 public void onListItemClick(ListView l, View v, int position, long id) {
		// A tap follows the same path as a restored or refreshed selection.
		showCalculators(position);
	 }
	
	private void processExtraData() {
		// The keys cleared in showCalculators live in this "MAIL" file.
		sp = getActivity().getSharedPreferences("MAIL", Context.MODE_PRIVATE);
		editor = sp.edit();
	}
	
	public boolean getCanRefreshDetails(){
		return canRefreshDetails;
	}
	
	public void needRefreshDatailes(){
		// Does nothing in single-pane mode or before the first onResume. Otherwise it rebuilds the
		// current calculator; for example, position 2 gives a fresh BondsDuration.
		if (mDualPane && canRefreshDetails){
			// Reset the position so that the details fragment is always replaced
			int t = mCurCheckPosition;
			mCurCheckPosition = -1;
			
			showCalculators(t);
		}
	}
	
	/**
	 * Builds one row per calculator with the keys text and img for MyImgListAdapter. Row order
	 * must stay aligned with the switch in showCalculators and with GlobalVar.CalcNames_Company
	 * and CalcIDs_Company, since one position indexes all three.
	 */
	private List<HashMap<String, Object>> getData() {    
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();    
            
        HashMap<String, Object> map = new HashMap<String, Object>();    
        map.put("text", GlobalVar.CalcNames_Company[0]);    
        map.put("img", R.drawable.btn_bonds);    
        list.add(map);    
        
        map = new HashMap<String, Object>();    
        map.put("text", GlobalVar.CalcNames_Company[1]);    
        map.put("img", R.drawable.btn_bonds_yield);    
        list.add(map);    
        
        map = new HashMap<String, Object>();    
        map.put("text", GlobalVar.CalcNames_Company[2]); 
        map.put("img", R.drawable.btn_bonds_duration);    
        list.add(map);    
           
        map = new HashMap<String, Object>();    
        map.put("text", GlobalVar.CalcNames_Company[3]);    
        map.put("img", R.drawable.btn_commonstock);    
        list.add(map);   
        
        map = new HashMap<String, Object>();    
        map.put("text", GlobalVar.CalcNames_Company[4]);    
        map.put("img", R.drawable.btn_preferedstock);    
        list.add(map);   
        
        map = new HashMap<String, Object>();    
        map.put("text", GlobalVar.CalcNames_Company[5]);    
        map.put("img", R.drawable.btn_capitalcost);    
        list.add(map);   
        
        map = new HashMap<String, Object>();    
        map.put("text", GlobalVar.CalcNames_Company[6]);    
        map.put("img", R.drawable.btn_eoq);    
        list.add(map);   
        
        map = new HashMap<String, Object>();    
        map.put("text", GlobalVar.CalcNames_Company[7]);    
        map.put("img", R.drawable.btn_bankrealrate);    
        list.add(map);   
        
        map = new HashMap<String, Object>();    
        map.put("text", GlobalVar.CalcNames_Company[8]);    
        map.put("img", R.drawable.btn_receivable);    
        list.add(map);   
        
        
        map = new HashMap<String, Object>();    
        map.put("text", GlobalVar.CalcNames_Company[9]);    
        map.put("img", R.drawable.btn_billdiscount);    
        list.add(map);    
        
        map = new HashMap<String, Object>();    
        map.put("text", GlobalVar.CalcNames_Company[10]);    
        map.put("img", R.drawable.btn_depreciation);    
        list.add(map);   
        
        map = new HashMap<String, Object>();    
        map.put("text", GlobalVar.CalcNames_Company[11]);    
        map.put("img", R.drawable.btn_leveragedegree);    
        list.add(map); 
               
        return list;    
    }   
	
	void showCalculators(int position){	
		// t keeps the previous position so the replacement check below can compare it with the new
		// one.
		int t = mCurCheckPosition;
		mCurCheckPosition = position;
		
		// The three keys are reset and committed synchronously on every selection, in both
		// layouts, even when the same calculator is chosen again.
		editor.putBoolean("HAS_RESULT", false);
		editor.putString("TEXT", "");
		editor.putString("ATTACH", "");
		editor.commit();
		
		if (mDualPane){
            // Keeps the chosen row highlighted under the single-choice mode set in onStart.
            getListView().setItemChecked(position, true);
       
            // Check what fragment is shown, replace if needed.
            Fragment details = getFragmentManager().findFragmentById(R.id.details);
            // Replaces the fragment when nothing is shown or the position changed; for example,
            // with 3 shown, tapping 3 keeps the fragment, while tapping 5 swaps in WACC.
            if (details == null || t != position) {
                // Make new fragment to show this selection.
            	switch(position){
            	case 0: details = new BondsCalculator(); break;
            	case 1: details = new BondsYield(); break;
            	case 2: details = new BondsDuration(); break;
            	case 3: details = new CommonStockEvalue(); break;
            	case 4: details = new PreferedStockEvalue(); break;
            	case 5: details = new WACC(); break;
            	case 6: details = new EOQ(); break;
            	case 7: details = new RealRate(); break;
            	case 8: details = new DiscountCost(); break;
            	case 9: details = new BillDiscount(); break;
            	case 10: details = new Depreciation(); break;
            	case 11: details = new LeverageDegree(); break;
            	}
        	
                // Execute a transaction, replacing any existing fragment
                // with this one inside the frame.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.details, details);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // commit only schedules the replacement; the activity is then handed the ID and
                // name stored at this same position.
                ft.commit();
                ((LCMainActivity)getActivity()).detailsChanged(GlobalVar.CalcIDs_Company[position], GlobalVar.CalcNames_Company[position]);
            }
        } else {
            // Otherwise launch a new activity to display
            // the selected calculator.
            Intent intent = new Intent();
            // In single-pane mode, the extras carry the group key company plus the position and
            // the matching name and ID from GlobalVar.
            intent.setClass(getActivity(), CalculatorContainer.class);
            
            intent.putExtra("calcType", "company");
            intent.putExtra("index", position);
            intent.putExtra("calcName", GlobalVar.CalcNames_Company[position]);
            intent.putExtra("calcID", GlobalVar.CalcIDs_Company[position]);
            startActivity(intent);
        }
	}
}
