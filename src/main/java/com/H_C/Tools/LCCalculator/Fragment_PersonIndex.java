/*
 * Lists eleven personal-finance calculators and opens the one tapped. With a visible details frame
 * in the activity layout, the matching calculator fragment replaces the frame's contents;
 * otherwise CalculatorContainer is started with the choice in intent extras. Taps, the onStart
 * restore and needRefreshDatailes all funnel into showCalculators, which first resets the
 * HAS_RESULT, TEXT and ATTACH keys in the MAIL preferences. The last shown position survives
 * recreation through the saved instance state.
 */
package com.H_C.Tools.LCCalculator;

import android.app.Activity;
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

public class Fragment_PersonIndex extends ListFragment{	
	/**
	 * Set once in onActivityCreated from the layout; it chooses between the fragment swap and the
	 * activity launch in showCalculators.
	 */
	private boolean mDualPane;
	/**
	 * Position of the calculator last shown; the replacement check compares against it. Setting it
	 * to -1 guarantees a mismatch with any row, which forces the details fragment to be rebuilt.
	 */
	private int mCurCheckPosition = 0;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	/**
	 * Becomes true in the first onResume and stays true, since no shown method resets it; until
	 * then needRefreshDatailes has no effect.
	 */
	private boolean canRefreshDetails = false;

	@Override  
    public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  	
		Log.v("fragment", "created");
    }  
	
	@Override    
    public void onActivityCreated(Bundle savedInstanceState) {  
		super.onActivityCreated(savedInstanceState);
		
		// The adapter rows come from getData, so list positions line up with the switch and
		// GlobalVar.CalcNames_Person and CalcIDs_Person.
		setListAdapter(new MyImgListAdapter(getActivity(), getData()));		
		
        // Two-pane mode requires the details container to be present in the activity's layout and
        // visible.
        View detailsFrame = getActivity().findViewById(R.id.details);
		mDualPane = detailsFrame != null 
                && detailsFrame.getVisibility() == View.VISIBLE;            
		if (savedInstanceState != null) {
            mCurCheckPosition = savedInstanceState.getInt(
                    "mCurCheckPosition", 0);
        }
		
		// editor is assigned here, before onStart can call showCalculators; showCalculators
		// dereferences editor, so it must not run earlier.
		this.processExtraData();
		Log.v("fragment", "activity created");
    }  
	
	@Override  
    public void onStart() {  
		super.onStart();  
		      
        // The restore below runs only while LCMainActivity reports tab index 0 as current (the
        // company list checks 1), so only the list whose tab is active fills the details pane.
        if (mDualPane) {
        	// In dual pane mode, the list view highlights the selected item.
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);          
          
            //Make sure the correct detail fragment being shown
            if (((LCMainActivity)getActivity()).getCurTabIndex() == 0){
            	// Reset the position so that the details fragment is always replaced
            	int t = mCurCheckPosition;
				// Example: with a restored position of 7, t = 7 and the field becomes -1;
				// showCalculators then sees -1 != 7 and installs CompoundInterest.
				mCurCheckPosition = -1;
            	showCalculators(t);
            }
        }
        Log.v("fragment", "onStart");
        
    }  
	
	@Override  
	public void onResume() {
		super.onResume();
		canRefreshDetails = true;
		Log.v("fragment", "resume");
    }
	
	@Override  
    public void onPause() {  
		super.onPause();
		Log.v("fragment", "pause");
	}
	
	@Override  
    public void onStop() {  
		super.onStop();
		Log.v("fragment", "onStop");
	}
	
	@Override  
    public void onDestroy() {  
		super.onDestroy();
		Log.v("fragment", "destroy");
	}
	
	@Override   
    public void onAttach(Activity activity) {  
		super.onAttach(activity);
		Log.v("fragment", "attach");
	}
      
    @Override  
    public void onDetach() {  
    	super.onDetach();
    	Log.v("fragment", "onDetach");
    }  
    
	@Override  
    public void onSaveInstanceState(Bundle outState) {  
		super.onSaveInstanceState(outState);
		// Paired with the read in onActivityCreated under the same key; a missing value there
		// falls back to 0, the first calculator.
		outState.putInt("mCurCheckPosition", mCurCheckPosition);        
	}
	
	@Override
	 public void onListItemClick(ListView l, View v, int position, long id) {
		// A tap uses the same path as a restored or refreshed selection.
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
		// No effect in single-pane mode or before the first onResume. Otherwise it re-shows the
		// current calculator; for example, position 5 gives t = 5 and a fresh ForeignExchange
		// fragment.
		if (mDualPane && canRefreshDetails){
			// Reset the position so that the details fragment is always replaced
			int t = mCurCheckPosition;
			mCurCheckPosition = -1;
			
			showCalculators(t);
		}
	}
	
	/**
	 * One row per calculator, each with the keys text and img for MyImgListAdapter. Inserting or
	 * reordering a row means changing the switch in showCalculators and both GlobalVar Person
	 * arrays in the same order, because a single position indexes all of them.
	 */
	private List<HashMap<String, Object>> getData() {    
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();    
            
        HashMap<String, Object> map = new HashMap<String, Object>();    
        map.put("text", GlobalVar.CalcNames_Person[0]);    
        map.put("img", R.drawable.btn_deposit);    
        list.add(map);    
        
        map = new HashMap<String, Object>();    
        map.put("text", GlobalVar.CalcNames_Person[1]);    
        map.put("img", R.drawable.btn_loan);    
        list.add(map);    
          
        map = new HashMap<String, Object>();    
        map.put("text", GlobalVar.CalcNames_Person[2]);    
        map.put("img", R.drawable.btn_returnloan);    
        list.add(map);   
        
        map = new HashMap<String, Object>();    
        map.put("text", GlobalVar.CalcNames_Person[3]);    
        map.put("img", R.drawable.btn_tax);    
        list.add(map);   
        
        map = new HashMap<String, Object>();    
        map.put("text", GlobalVar.CalcNames_Person[4]);    
        map.put("img", R.drawable.btn_socialsecurity);    
        list.add(map);   
        
        map = new HashMap<String, Object>();    
        map.put("text", GlobalVar.CalcNames_Person[5]);    
        map.put("img", R.drawable.btn_forex);    
        list.add(map);   
        
        map = new HashMap<String, Object>();    
        map.put("text", GlobalVar.CalcNames_Person[6]);    
        map.put("img", R.drawable.btn_invest);    
        list.add(map);   
        
        map = new HashMap<String, Object>();    
        map.put("text", GlobalVar.CalcNames_Person[7]);    
        map.put("img", R.drawable.btn_compoundinterest);    
        list.add(map);   
        
        map = new HashMap<String, Object>();    
        map.put("text", GlobalVar.CalcNames_Person[8]);    
        map.put("img", R.drawable.btn_multicompound);    
        list.add(map);   
        
        map = new HashMap<String, Object>();    
        map.put("text", GlobalVar.CalcNames_Person[9]);    
        map.put("img", R.drawable.btn_fund);    
        list.add(map);    
        
        map = new HashMap<String, Object>();    
        map.put("text", GlobalVar.CalcNames_Person[10]);    
        map.put("img", R.drawable.btn_bankpro);    
        list.add(map);   

        return list;    
    }
	
	void showCalculators(int position){
		// t holds the previously shown position for the replacement check; the field is updated
		// first so later calls compare against this choice.
		int t = mCurCheckPosition;
		mCurCheckPosition = position;
		
		// Clears the three keys and commits them synchronously on every call, in either layout and
		// even when no fragment is replaced.
		editor.putBoolean("HAS_RESULT", false);
		editor.putString("TEXT", "");
		editor.putString("ATTACH", "");
		editor.commit();
		
		if (mDualPane){
            // Highlights the chosen row; the single-choice mode that makes this visible is set in
            // onStart.
            getListView().setItemChecked(position, true);
       
            // Check what fragment is shown, replace if needed.
            Fragment details = getFragmentManager().findFragmentById(R.id.details);
            // Replaces the fragment when no fragment occupies the frame or the position differs;
            // for example, with 1 shown, tapping 1 keeps LoanCalculator, while tapping 3 swaps in
            // TaxCalculator.
            if (details == null || t != position) {
                // Make new fragment to show this selection.
            	switch(position){
            	case 0: details = new DepositCalculator(); break;
            	case 1: details = new LoanCalculator(); break;
            	case 2: details = new ReturnLoan(); break;
            	case 3: details = new TaxCalculator(); break;
            	case 4: details = new SocialSecurity(); break;
            	case 5: details = new ForeignExchange(); break;
            	case 6: details = new InvestCalculator(); break;
            	case 7: details = new CompoundInterest(); break;
            	case 8: details = new MultiCompound(); break;
            	case 9: details = new FundIncome(); break;
            	case 10: details = new BankProYield(); break;
            	}
        	
                // Execute a transaction, replacing any existing fragment
                // with this one inside the frame.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.details, details);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // The commit is queued rather than applied at once; the activity is then told the
                // ID and name at this position.
                ft.commit();
                ((LCMainActivity)getActivity()).detailsChanged(GlobalVar.CalcIDs_Person[position], GlobalVar.CalcNames_Person[position]);
            }
        } else {
            // Otherwise launch a new activity to display
            // the selected calculator.
            Intent intent = new Intent();
            intent.setClass(getActivity(), CalculatorContainer.class);
         
            // Single-pane path: the extras carry the group key person plus the position and its
            // matching name and ID from GlobalVar.
            intent.putExtra("calcType", "person");
            intent.putExtra("index", position);
            intent.putExtra("calcName", GlobalVar.CalcNames_Person[position]);
            intent.putExtra("calcID", GlobalVar.CalcIDs_Person[position]);
            startActivity(intent);
        }
		
	}
	
}
