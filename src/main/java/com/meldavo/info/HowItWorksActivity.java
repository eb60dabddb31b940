/*
 * Shows a seven-page introduction in a JazzyViewPager with matching action bar tabs. onCreate
 * builds the HowItWorks list and hands it to HowItWorksAdapter through setupJazziness, then adds
 * one tab per page labelled from HIW_TABS. Swiping a page selects its tab and tapping a tab moves
 * the pager, so the two stay in step in both directions. Opening the screen logs a "Tour"
 * analytics event, and the Up item closes it.
 */
package com.meldavo.info;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMeldavo;
import com.meldavo.adapters.HowItWorksAdapter;
import com.meldavo.jazzyviewpager.JazzyViewPager;
import com.meldavo.models.HowItWorks;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.StringConstant;

import java.util.ArrayList;
import java.util.List;

public class HowItWorksActivity extends ActionBarActivity implements ActionBar.TabListener {
	
	private HowItWorksAdapter mHowItWorksAdapter;
	private JazzyViewPager mViewPager;
	List<HowItWorks> howitworkList;
	/**
	 * Tab labels are matched to pages by index. The loop reads one label per page, so this array
	 * needs at least as many entries as howitworkList; a shorter one throws
	 * ArrayIndexOutOfBoundsException in onCreate. One label per page, in page order.
	 */
	String[] HIW_TABS = { "Grand Prize", "So Easy",
			"Earn Entries", "Spin to Win", "Build Team", "Countdown", "Win!" };

	@Override
	public void onCreate(Bundle data) {
		
		super.onCreate(data);
		setContentView(R.layout.how_it_works_view_pager);
		mViewPager = (JazzyViewPager) findViewById(R.id.pager);
		
		// Adding, removing or reordering pages here needs the same change in HIW_TABS.
		howitworkList = new ArrayList<HowItWorks>();
		howitworkList.add(new HowItWorks("Daily Giveaway: PRIZE or $500", R.drawable.hiw_prize1));
		howitworkList.add(new HowItWorks("It's EASY!", "Check out the prizes and earn free entries every day!", R.drawable.hiw_itseasy));		
		howitworkList.add(new HowItWorks("Earn MORE!", "Take a poll, rate the prize or watch a video... Try it all!", R.drawable.hiw_prize5));
		howitworkList.add(new HowItWorks("SPIN to WIN!", "Feeling lucky? Spin the prize wheel to win entries.", R.drawable.hiw_prize6));
		howitworkList.add(new HowItWorks("Add Friends", "Multiply your chances: If they win, YOU win too!.", R.drawable.hiw_prize4));
		howitworkList.add(new HowItWorks("COUNTDOWN!", "Watch the clock count down and see who won!", R.drawable.hiw_prize7));
		howitworkList.add(new HowItWorks("Are you EXCITED yet?!", R.drawable.hiw_prize8));
	
		
		// The adapter is attached before any tab is added. Adding the first tab selects it, and
		// onTabSelected then calls setCurrentItem on the pager.
		setupJazziness(JazzyViewPager.TransitionEffect.Standard);
		
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(false);
		// Tab navigation is switched on before the tabs are added, since the action bar only shows
		// tabs in this mode.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				PlaySoundEffects.playSound(HowItWorksActivity.this, PlaySoundEffects.CARD_SWIPE);
				// A tab tap calls setCurrentItem, which fires this listener, which then selects
				// the tab that is already selected. The action bar answers with onTabReselected,
				// which is empty, so the sync does not loop. Each page change, by swipe or by tab,
				// plays the swipe sound.
				actionBar.setSelectedNavigationItem(position);
			}
		});

		// Use tabs instead of drop down
		for (int i = 0; i < howitworkList.size(); i++) {
			actionBar.addTab(actionBar.newTab()
					.setCustomView(prepareTabView(this, HIW_TABS[i]))
					.setTabListener(this));
		}

		setActionBar(getResources().getString(R.string.heading_how_it_works));
		AnalyticsManager.getInstance().LogEvent("Tour");
	}

	private void setupJazziness(JazzyViewPager.TransitionEffect effect) {
		mViewPager.setTransitionEffect(effect);
		mHowItWorksAdapter = new HowItWorksAdapter(this, howitworkList, mViewPager);
		mViewPager.setAdapter(mHowItWorksAdapter);
	}

	/**
	 * Static, so it needs no activity state. The inflated tabs_background layout must contain a
	 * TextView with id android.R.id.tabs, otherwise the lookup or cast fails.
	 */
	public static View prepareTabView(Context context, String text) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.tabs_background, null, false);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(lParams);
		TextView tv = (TextView) view.findViewById(android.R.id.tabs);
		tv.setText(text);
		return view;
	}

	private void setActionBar(String title) {
		ActionBar ab = getSupportActionBar();
		ActionBarMeldavo ltw_actionbar = new ActionBarMeldavo(this, ab);
		ltw_actionbar.setActionBarTitle(title);
		ltw_actionbar.setActionBarPoints(StringConstant.USER_EARNED_ENTRIES);
		ltw_actionbar.setActionBarHomeUp(true);
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Tab positions equal page indices because tabs are added in list order, e.g. tapping the
		// fourth tab (position 3) shows the "SPIN to WIN!" page.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// Plays the button sound before finishing. Other menu items go to the superclass.
			PlaySoundEffects.playSound(this, PlaySoundEffects.ALL_BUTTONS);
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
