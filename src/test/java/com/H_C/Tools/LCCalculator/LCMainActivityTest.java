package com.H_C.Tools.LCCalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LCMainActivityTest {

	@Test
	public void startShowsBothTabsAndAllCalculatorNames() {
		LCMainActivity main = Robolectric.buildActivity(LCMainActivity.class).setup().get();
		ActionBar ab = main.getSupportActionBar();
		assertEquals(2, ab.getTabCount());
		assertEquals(main.getString(R.string.main_tab_person), ab.getTabAt(0).getText());
		assertEquals(main.getString(R.string.main_tab_company), ab.getTabAt(1).getText());

		assertEquals(11, GlobalVar.CalcNames_Person.length);
		assertEquals(12, GlobalVar.CalcNames_Company.length);
		assertRows(main, "Fragment_PersonIndex", GlobalVar.CalcNames_Person);
		assertRows(main, "Fragment_CompanyIndex", GlobalVar.CalcNames_Company);
	}

	@Test
	public void swipingThePagerSelectsTheTab() {
		LCMainActivity main = Robolectric.buildActivity(LCMainActivity.class).setup().get();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) main.findViewById(R.id.vPager);
		pager.setCurrentItem(1);
		ShadowLooper.idleMainLooper();
		assertEquals(1, main.getSupportActionBar().getSelectedNavigationIndex());
		main.getSupportActionBar().setSelectedNavigationItem(0);
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void firstRowOfEachListOpensItsCalculator() {
		assertOpens(0, "Fragment_PersonIndex", "person", GlobalVar.CalcIDs_Person[0], DepositCalculator.class);
		assertOpens(1, "Fragment_CompanyIndex", "company", GlobalVar.CalcIDs_Company[0], BondsCalculator.class);
	}

	private static void assertOpens(int tab, String tag, String type, String id, Class<?> calculator) {
		LCMainActivity main = Robolectric.buildActivity(LCMainActivity.class).setup().get();
		main.getSupportActionBar().setSelectedNavigationItem(tab);
		ListFragment list = (ListFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
		ListView lv = list.getListView();
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);

		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(CalculatorContainer.class.getName(), started.getComponent().getClassName());
		assertEquals(type, started.getStringExtra("calcType"));
		assertEquals(id, started.getStringExtra("calcID"));
		CalculatorContainer cc = Robolectric.buildActivity(CalculatorContainer.class, started).setup().get();
		assertTrue(calculator.isInstance(cc.getSupportFragmentManager().findFragmentByTag(id)));
		assertEquals(started.getStringExtra("calcName"), cc.getSupportActionBar().getTitle());
	}

	private static void assertRows(LCMainActivity main, String tag, String[] names) {
		ListFragment list = (ListFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
		ListView lv = list.getListView();
		assertEquals(names.length, lv.getAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.text_listfragment)).getText().toString());
		}
	}
}
