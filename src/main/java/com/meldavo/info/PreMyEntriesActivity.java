/*
 * Shows the user's earned entries as single characters spread across ten counter views, and offers
 * a button into MyEntriesActivity. onCreate gathers the ten counters in order, gives them a bold
 * font, and fills them through update. update chooses a layout from the number of decimal digits
 * in StringConstant.USER_EARNED_ENTRIES. The same value appears as points in the action bar.
 * Opening the history finishes this screen, so it is not left on the back stack below
 * MyEntriesActivity.
 */
package com.meldavo.info;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMeldavo;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FontsUtil;
import com.meldavo.util.StringConstant;

import java.util.ArrayList;

public class PreMyEntriesActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_premyentries);

		// update addresses counters only by index, so this list must stay ordered
		// tv_dailycounter_1 through tv_dailycounter_10; index 9 is the counter that receives the
		// final character.
		ArrayList<TextView> mlistdailycounter = new ArrayList<TextView>();
		mlistdailycounter.add((TextView) findViewById(R.id.tv_dailycounter_1));
		mlistdailycounter.add((TextView) findViewById(R.id.tv_dailycounter_2));
		mlistdailycounter.add((TextView) findViewById(R.id.tv_dailycounter_3));
		mlistdailycounter.add((TextView) findViewById(R.id.tv_dailycounter_4));
		mlistdailycounter.add((TextView) findViewById(R.id.tv_dailycounter_5));
		mlistdailycounter.add((TextView) findViewById(R.id.tv_dailycounter_6));
		mlistdailycounter.add((TextView) findViewById(R.id.tv_dailycounter_7));
		mlistdailycounter.add((TextView) findViewById(R.id.tv_dailycounter_8));
		mlistdailycounter.add((TextView) findViewById(R.id.tv_dailycounter_9));
		mlistdailycounter.add((TextView) findViewById(R.id.tv_dailycounter_10));

		// Applied to all ten counters, including those that update later hides.
		for (TextView t : mlistdailycounter) {
			t.setTypeface(FontsUtil.setFontFace(this,
					FontsUtil.PT_SANS_BOLD));
		}

		// Runs once in onCreate; nothing here refreshes the counters if the points change while
		// this screen stays open.
		update(mlistdailycounter, StringConstant.USER_EARNED_ENTRIES);

		ImageView btn = (ImageView) findViewById(R.id.btn_myhistory);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing right after starting the history means back or up from there does not
				// return to this screen.
				Intent i = new Intent(PreMyEntriesActivity.this,
						MyEntriesActivity.class);
				PreMyEntriesActivity.this.startActivity(i);
				PreMyEntriesActivity.this.finish();
			}
		});

		setActionBar(getResources().getString(R.string.heading_myentries));

		AnalyticsManager.getInstance().LogEvent("History");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up/home plays the button sound and closes the screen; other items fall through to the
		// superclass, whose result is returned.
		boolean retVal = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				PlaySoundEffects.playSound(this, PlaySoundEffects.ALL_BUTTONS);
				finish();
				break;

			default:
				retVal = super.onOptionsItemSelected(item);
		}
		return retVal;
	}

	/**
	 * Same action bar setup as MyEntriesActivity: title, earned entries as points, and home-up
	 * whose taps are handled in onOptionsItemSelected.
	 */
	private void setActionBar(String title) {
		final ActionBar mActionBar = getSupportActionBar();
		ActionBarMeldavo ltw_actionbar = new ActionBarMeldavo(this, mActionBar);
		ltw_actionbar.setActionBarTitle(title);
		ltw_actionbar.setActionBarPoints(StringConstant.USER_EARNED_ENTRIES);
		ltw_actionbar.setActionBarHomeUp(true);
	}

	// Shows the points one digit per counter; the last digit always goes to the
	// last counter and unused middle counters are hidden.
	private void update(ArrayList<TextView> mviewdailycounter, int mpoints) {
		// Zero or negative points change nothing, so the counters keep their text and visibility
		// from the layout. Counters 0, 1 and 9 are never shown or hidden here in any case. A
		// positive value has no minus sign, so the length below is its digit count.
		if (mpoints > 0) {

			String mTemp;

			// A positive int has 1 to 10 decimal digits (Integer.MAX_VALUE, 2147483647, has ten),
			// so every value reaching this switch lands in cases 1 through 10.
			switch (String.valueOf(mpoints).length()) {

				// Ten digits fill every counter, character i going to counter i, and counters 2 to
				// 8 are all set visible.
				case 10:
					mTemp = StringConstant.pad(mpoints);
					mviewdailycounter.get(0).setText(mTemp.charAt(0) + "");
					mviewdailycounter.get(1).setText(mTemp.charAt(1) + "");
					mviewdailycounter.get(2).setText(mTemp.charAt(2) + "");
					mviewdailycounter.get(3).setText(mTemp.charAt(3) + "");
					mviewdailycounter.get(4).setText(mTemp.charAt(4) + "");
					mviewdailycounter.get(5).setText(mTemp.charAt(5) + "");
					mviewdailycounter.get(6).setText(mTemp.charAt(6) + "");
					mviewdailycounter.get(7).setText(mTemp.charAt(7) + "");
					mviewdailycounter.get(8).setText(mTemp.charAt(8) + "");
					mviewdailycounter.get(9).setText(mTemp.charAt(9) + "");
					mviewdailycounter.get(2).setVisibility(View.VISIBLE);
					mviewdailycounter.get(3).setVisibility(View.VISIBLE);
					mviewdailycounter.get(4).setVisibility(View.VISIBLE);
					mviewdailycounter.get(5).setVisibility(View.VISIBLE);
					mviewdailycounter.get(6).setVisibility(View.VISIBLE);
					mviewdailycounter.get(7).setVisibility(View.VISIBLE);
					mviewdailycounter.get(8).setVisibility(View.VISIBLE);
					break;
				// For n digits with n of 3 or more, counters 0 to n-2 take characters 0 to n-2,
				// counter 9 takes character n-1, and counters n-1 to 8 are hidden. Here n is 9:
				// counters 0 to 7 show characters 0 to 7, counter 8 is gone, and counter 9 shows
				// character 8.
				case 9:
					mTemp = StringConstant.pad(mpoints);
					mviewdailycounter.get(0).setText(mTemp.charAt(0) + "");
					mviewdailycounter.get(1).setText(mTemp.charAt(1) + "");
					mviewdailycounter.get(2).setText(mTemp.charAt(2) + "");
					mviewdailycounter.get(3).setText(mTemp.charAt(3) + "");
					mviewdailycounter.get(4).setText(mTemp.charAt(4) + "");
					mviewdailycounter.get(5).setText(mTemp.charAt(5) + "");
					mviewdailycounter.get(6).setText(mTemp.charAt(6) + "");
					mviewdailycounter.get(7).setText(mTemp.charAt(7) + "");
					mviewdailycounter.get(9).setText(mTemp.charAt(8) + "");
					mviewdailycounter.get(2).setVisibility(View.VISIBLE);
					mviewdailycounter.get(3).setVisibility(View.VISIBLE);
					mviewdailycounter.get(4).setVisibility(View.VISIBLE);
					mviewdailycounter.get(5).setVisibility(View.VISIBLE);
					mviewdailycounter.get(6).setVisibility(View.VISIBLE);
					mviewdailycounter.get(7).setVisibility(View.VISIBLE);
					mviewdailycounter.get(8).setVisibility(View.GONE);
					break;
				// Eight digits: characters 0 to 6 go to counters 0 to 6, character 7 goes to
				// counter 9, and counters 7 and 8 are hidden.
				case 8:
					mTemp = StringConstant.pad(mpoints);
					mviewdailycounter.get(0).setText(mTemp.charAt(0) + "");
					mviewdailycounter.get(1).setText(mTemp.charAt(1) + "");
					mviewdailycounter.get(2).setText(mTemp.charAt(2) + "");
					mviewdailycounter.get(3).setText(mTemp.charAt(3) + "");
					mviewdailycounter.get(4).setText(mTemp.charAt(4) + "");
					mviewdailycounter.get(5).setText(mTemp.charAt(5) + "");
					mviewdailycounter.get(6).setText(mTemp.charAt(6) + "");
					mviewdailycounter.get(9).setText(mTemp.charAt(7) + "");
					mviewdailycounter.get(2).setVisibility(View.VISIBLE);
					mviewdailycounter.get(3).setVisibility(View.VISIBLE);
					mviewdailycounter.get(4).setVisibility(View.VISIBLE);
					mviewdailycounter.get(5).setVisibility(View.VISIBLE);
					mviewdailycounter.get(6).setVisibility(View.VISIBLE);
					mviewdailycounter.get(7).setVisibility(View.GONE);
					mviewdailycounter.get(8).setVisibility(View.GONE);
					break;
				// Seven digits: counters 0 to 5 take characters 0 to 5, counter 9 gets character
				// 6, and counters 6 to 8 are hidden.
				case 7:
					mTemp = StringConstant.pad(mpoints);
					mviewdailycounter.get(0).setText(mTemp.charAt(0) + "");
					mviewdailycounter.get(1).setText(mTemp.charAt(1) + "");
					mviewdailycounter.get(2).setText(mTemp.charAt(2) + "");
					mviewdailycounter.get(3).setText(mTemp.charAt(3) + "");
					mviewdailycounter.get(4).setText(mTemp.charAt(4) + "");
					mviewdailycounter.get(5).setText(mTemp.charAt(5) + "");
					mviewdailycounter.get(9).setText(mTemp.charAt(6) + "");
					mviewdailycounter.get(2).setVisibility(View.VISIBLE);
					mviewdailycounter.get(3).setVisibility(View.VISIBLE);
					mviewdailycounter.get(4).setVisibility(View.VISIBLE);
					mviewdailycounter.get(5).setVisibility(View.VISIBLE);
					mviewdailycounter.get(6).setVisibility(View.GONE);
					mviewdailycounter.get(7).setVisibility(View.GONE);
					mviewdailycounter.get(8).setVisibility(View.GONE);
					break;
				// Six digits: counters 0 to 4 show characters 0 to 4 of the pad result, counter 9
				// shows character 5, and counters 5 to 8 are hidden.
				case 6:
					mTemp = StringConstant.pad(mpoints);
					mviewdailycounter.get(0).setText(mTemp.charAt(0) + "");
					mviewdailycounter.get(1).setText(mTemp.charAt(1) + "");
					mviewdailycounter.get(2).setText(mTemp.charAt(2) + "");
					mviewdailycounter.get(3).setText(mTemp.charAt(3) + "");
					mviewdailycounter.get(4).setText(mTemp.charAt(4) + "");
					mviewdailycounter.get(9).setText(mTemp.charAt(5) + "");
					mviewdailycounter.get(2).setVisibility(View.VISIBLE);
					mviewdailycounter.get(3).setVisibility(View.VISIBLE);
					mviewdailycounter.get(4).setVisibility(View.VISIBLE);
					mviewdailycounter.get(5).setVisibility(View.GONE);
					mviewdailycounter.get(6).setVisibility(View.GONE);
					mviewdailycounter.get(7).setVisibility(View.GONE);
					mviewdailycounter.get(8).setVisibility(View.GONE);
					break;
				// Five digits: counters 4 to 8 are hidden, so only counters 0 to 3 and 9 receive
				// text.
				case 5:
					mTemp = StringConstant.pad(mpoints);
					mviewdailycounter.get(0).setText(mTemp.charAt(0) + "");
					mviewdailycounter.get(1).setText(mTemp.charAt(1) + "");
					mviewdailycounter.get(2).setText(mTemp.charAt(2) + "");
					mviewdailycounter.get(3).setText(mTemp.charAt(3) + "");
					mviewdailycounter.get(9).setText(mTemp.charAt(4) + "");
					mviewdailycounter.get(2).setVisibility(View.VISIBLE);
					mviewdailycounter.get(3).setVisibility(View.VISIBLE);
					mviewdailycounter.get(4).setVisibility(View.GONE);
					mviewdailycounter.get(5).setVisibility(View.GONE);
					mviewdailycounter.get(6).setVisibility(View.GONE);
					mviewdailycounter.get(7).setVisibility(View.GONE);
					mviewdailycounter.get(8).setVisibility(View.GONE);
					break;

				// Four digits: counter 2 is the only middle counter kept; counters 3 to 8 are
				// hidden.
				case 4:
					mTemp = StringConstant.pad(mpoints);
					mviewdailycounter.get(0).setText(mTemp.charAt(0) + "");
					mviewdailycounter.get(1).setText(mTemp.charAt(1) + "");
					mviewdailycounter.get(2).setText(mTemp.charAt(2) + "");
					mviewdailycounter.get(9).setText(mTemp.charAt(3) + "");
					mviewdailycounter.get(2).setVisibility(View.VISIBLE);
					mviewdailycounter.get(3).setVisibility(View.GONE);
					mviewdailycounter.get(4).setVisibility(View.GONE);
					mviewdailycounter.get(5).setVisibility(View.GONE);
					mviewdailycounter.get(6).setVisibility(View.GONE);
					mviewdailycounter.get(7).setVisibility(View.GONE);
					mviewdailycounter.get(8).setVisibility(View.GONE);
					break;

				// From three digits down, every middle counter is hidden, and counters 0, 1 and 9
				// receive characters 0, 1 and 2 of the pad result.
				case 3:
					mTemp = StringConstant.pad(mpoints);
					mviewdailycounter.get(0).setText(mTemp.charAt(0) + "");
					mviewdailycounter.get(1).setText(mTemp.charAt(1) + "");
					mviewdailycounter.get(9).setText(mTemp.charAt(2) + "");
					mviewdailycounter.get(2).setVisibility(View.GONE);
					mviewdailycounter.get(3).setVisibility(View.GONE);
					mviewdailycounter.get(4).setVisibility(View.GONE);
					mviewdailycounter.get(5).setVisibility(View.GONE);
					mviewdailycounter.get(6).setVisibility(View.GONE);
					mviewdailycounter.get(7).setVisibility(View.GONE);
					mviewdailycounter.get(8).setVisibility(View.GONE);
					break;

				// Two digits use the same three-character layout as three, so they need pad to
				// return at least three characters; a shorter result would make charAt(2) throw.
				case 2:
					mTemp = StringConstant.pad(mpoints);
					mviewdailycounter.get(0).setText(mTemp.charAt(0) + "");
					mviewdailycounter.get(1).setText(mTemp.charAt(1) + "");
					mviewdailycounter.get(9).setText(mTemp.charAt(2) + "");
					mviewdailycounter.get(2).setVisibility(View.GONE);
					mviewdailycounter.get(3).setVisibility(View.GONE);
					mviewdailycounter.get(4).setVisibility(View.GONE);
					mviewdailycounter.get(5).setVisibility(View.GONE);
					mviewdailycounter.get(6).setVisibility(View.GONE);
					mviewdailycounter.get(7).setVisibility(View.GONE);
					mviewdailycounter.get(8).setVisibility(View.GONE);
					break;
				// One digit also reads characters 0 to 2 of the pad result, the same as cases 2
				// and 3; how the value fills those positions is decided inside pad.
				case 1:
					mTemp = StringConstant.pad(mpoints);
					mviewdailycounter.get(0).setText(mTemp.charAt(0) + "");
					mviewdailycounter.get(1).setText(mTemp.charAt(1) + "");
					mviewdailycounter.get(9).setText(mTemp.charAt(2) + "");
					mviewdailycounter.get(2).setVisibility(View.GONE);
					mviewdailycounter.get(3).setVisibility(View.GONE);
					mviewdailycounter.get(4).setVisibility(View.GONE);
					mviewdailycounter.get(5).setVisibility(View.GONE);
					mviewdailycounter.get(6).setVisibility(View.GONE);
					mviewdailycounter.get(7).setVisibility(View.GONE);
					mviewdailycounter.get(8).setVisibility(View.GONE);
					break;
				// Same three-counter layout as cases 1 to 3; because mpoints is above zero here
				// and has at most ten digits, this branch is not taken.
				default:
					mTemp = StringConstant.pad(mpoints);
					mviewdailycounter.get(0).setText(mTemp.charAt(0) + "");
					mviewdailycounter.get(1).setText(mTemp.charAt(1) + "");
					mviewdailycounter.get(9).setText(mTemp.charAt(2) + "");
					mviewdailycounter.get(2).setVisibility(View.GONE);
					mviewdailycounter.get(3).setVisibility(View.GONE);
					mviewdailycounter.get(4).setVisibility(View.GONE);
					mviewdailycounter.get(5).setVisibility(View.GONE);
					mviewdailycounter.get(6).setVisibility(View.GONE);
					mviewdailycounter.get(7).setVisibility(View.GONE);
					mviewdailycounter.get(8).setVisibility(View.GONE);
			}
		}
	}
}
