/*
 * Shows a read-only screen of version and usage values copied from static SysConfig fields when
 * the activity is created, with an up arrow in the action bar that closes it.
 */
package com.H_C.Tools.LCCalculator;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.TextView;

public class About extends ActionBarActivity {
	TextView txt_vercode;
	TextView txt_vername;
	TextView txt_lastlogtime;
	TextView txt_thislogtime;
	TextView txt_usetimes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		findViews();
		// Turns on the up arrow, whose press arrives in onOptionsItemSelected as
		// android.R.id.home.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Finishing returns to the activity below in the back stack rather than starting a
			// parent screen.
			finish();
			flag = true;
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}

	private void findViews() {
		txt_vercode = (TextView) findViewById(R.id.about_txt_vercode);
		// Numbers go through String.valueOf because setText(int) would look up a string resource
		// instead of showing the number.
		txt_vercode.setText(String.valueOf(SysConfig.verCode));
		txt_vername = (TextView) findViewById(R.id.about_txt_vername);
		txt_vername.setText(SysConfig.verName);
		txt_lastlogtime = (TextView) findViewById(R.id.about_txt_lastlogtime);
		txt_lastlogtime.setText(SysConfig.last_log_time);
		txt_thislogtime = (TextView) findViewById(R.id.about_txt_thislogtime);
		txt_thislogtime.setText(SysConfig.this_log_time);
		txt_usetimes = (TextView) findViewById(R.id.about_txt_usetimes);
		txt_usetimes.setText(String.valueOf(SysConfig.run_times));

	}
}
