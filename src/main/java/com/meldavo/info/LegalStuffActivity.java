/*
 * Lists five legal documents as buttons. Tapping one logs an analytics event and opens
 * SimpleWebViewActivity with that document's address in the "url" extra. All five buttons share
 * this activity as their click listener. They are disabled together after a tap and re-enabled in
 * onResume when the screen is shown again. Opening the screen logs a "Legal Stuff" event, and the
 * Up item closes it.
 */
package com.meldavo.info;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.SimpleWebViewActivity;
import com.meldavo.actionbar.ActionBarMeldavo;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.FontsUtil;
import com.meldavo.util.StringConstant;

public class LegalStuffActivity extends ActionBarActivity implements View.OnClickListener{

	/**
	 * Each of these five buttons gets this activity as its click listener in onCreate and is
	 * toggled together in onClick and onResume.
	 */
	private Button btn_terms, btn_rules, btn_sweepstakesfacts, btn_privacyPolicy, btnEULA;
	/**
	 * The heading and info text views are only used to set their fonts in init.
	 */
	private TextView textView_legal_heading;
	private TextView textView_legal_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_legal_stuff);
		// init must run first, since it assigns the button fields that the setOnClickListener
		// calls below use.
		init();
		btn_rules.setOnClickListener(this);
		btn_sweepstakesfacts.setOnClickListener(this);
		btn_terms.setOnClickListener(this);
		btn_privacyPolicy.setOnClickListener(this);
		btnEULA.setOnClickListener(this);
		
		setActionBar(getResources().getString(R.string.heading_legal_stuff));
		AnalyticsManager.getInstance().LogEvent("Legal Stuff");
	}

	private void init() {
		textView_legal_heading = (TextView) findViewById(R.id.textView_legal_heading);
		textView_legal_info = (TextView) findViewById(R.id.textView_legal_info);
		btn_rules = (Button) findViewById(R.id.btn_rules);
		btn_sweepstakesfacts = (Button) findViewById(R.id.btn_sweepstakesfacts);
		btn_terms = (Button) findViewById(R.id.btn_terms);
		btn_privacyPolicy = (Button) findViewById(R.id.btn_privacyPolicy);
		btnEULA = (Button) findViewById(R.id.btn_EULA);
		textView_legal_heading.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA_BOLD));
		textView_legal_info.setTypeface(FontsUtil.setFontFace(this, FontsUtil.HELVETICA));
		btn_rules.setTypeface(FontsUtil.setFontFace(this, FontsUtil.PT_SANS_NARROW_BOLD));
		btn_sweepstakesfacts.setTypeface(FontsUtil.setFontFace(this, FontsUtil.PT_SANS_NARROW_BOLD));
		btn_terms.setTypeface(FontsUtil.setFontFace(this, FontsUtil.PT_SANS_NARROW_BOLD));
		btn_privacyPolicy.setTypeface(FontsUtil.setFontFace(this, FontsUtil.PT_SANS_NARROW_BOLD));
		btnEULA.setTypeface(FontsUtil.setFontFace(this, FontsUtil.PT_SANS_NARROW_BOLD));
	}

	@Override
	public void onClick(View v) {
		// One intent is built up front and only its url extra differs per button. The switch picks
		// the address and the analytics event name by view id.
		Intent webIntent = new Intent(this, SimpleWebViewActivity.class);
		switch (v.getId()) {
		case R.id.btn_rules:
			AnalyticsManager.getInstance().LogEvent("Legal Stuff - Rules");
			webIntent.putExtra("url", "http://www.prizeapp.example/mobile/info/rules/");
			startActivity(webIntent);
			break;
		case R.id.btn_sweepstakesfacts:
			AnalyticsManager.getInstance().LogEvent("Legal Stuff - sweepstakes facts");
			webIntent.putExtra("url", "http://www.prizeapp.example/mobile/info/facts/");
			startActivity(webIntent);
			break;
		case R.id.btn_terms:
			AnalyticsManager.getInstance().LogEvent("Legal Stuff - Terms & Conditions");
			webIntent.putExtra("url", "http://www.prizeapp.example/mobile/info/terms/");
			startActivity(webIntent);
			break;
		case R.id.btn_privacyPolicy:
			AnalyticsManager.getInstance().LogEvent("Legal Stuff - Privacy Policy");
			webIntent.putExtra("url", "http://www.prizeapp.example/mobile/info/privacy/");
			startActivity(webIntent);
			break;
		case R.id.btn_EULA:
			AnalyticsManager.getInstance().LogEvent("Legal Stuff - EULA");
			webIntent.putExtra("url", "http://www.prizeapp.example/mobile/info/eula");
			startActivity(webIntent);
			break;
		}
		// Prevent repeated taps until the screen is shown again
		btn_rules.setEnabled(false);
		btn_sweepstakesfacts.setEnabled(false);
		btn_terms.setEnabled(false);
		btn_privacyPolicy.setEnabled(false);
		btnEULA.setEnabled(false);
	}
	
	private void setActionBar(String title) {
		ActionBar ab = getSupportActionBar();
		ActionBarMeldavo ltw_actionbar = new ActionBarMeldavo(this, ab);
		ltw_actionbar.setActionBarTitle(title);
		ltw_actionbar.setActionBarPoints(StringConstant.USER_EARNED_ENTRIES);
		ltw_actionbar.setActionBarHomeUp(true);
	}
	
	/**
	 * Only the Up item is handled: it plays the button sound and finishes, and every other item
	 * goes to the superclass.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
        	PlaySoundEffects.playSound(this, PlaySoundEffects.ALL_BUTTONS);
        	finish();
			return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
	
	@Override
	protected void onResume() {
		// onResume runs when the user comes back from the web view and also on first start. The
		// buttons disabled in onClick become tappable again, and they start enabled whatever state
		// the layout gives them.
		super.onResume();
		btn_rules.setEnabled(true);
		btn_sweepstakesfacts.setEnabled(true);
		btn_terms.setEnabled(true);
		btn_privacyPolicy.setEnabled(true);
		btnEULA.setEnabled(true);
	}

}
