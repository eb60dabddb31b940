/*
 * Prompts a user who has run out of spins and reports the choice back through the activity result.
 * Done and the up arrow return RESULT_CANCELED, Get More returns RESULT_OK, and each one passes
 * back the intent that started the activity.
 */
package com.meldavo;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.meldavo.base.BaseActivity;
import com.meldavo.sound.PlaySoundEffects;
import com.meldavo.util.AnalyticsManager;

public class OutOfSpinActivity extends BaseActivity implements View.OnClickListener
{
	private ImageView mivDone;
	private ImageView mivGetMore;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_outofspin);
				
		mivDone = (ImageView) findViewById(R.id.btn_done);
		mivDone.setOnClickListener(this);
		
		mivGetMore = (ImageView) findViewById(R.id.btn_getmore);
		mivGetMore.setOnClickListener(this);
		
		//Analytics
		AnalyticsManager.getInstance().LogEvent("More Spins Prompt");
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			PlaySoundEffects.playSound(this, PlaySoundEffects.ALL_BUTTONS);
			Intent intent = getIntent();
			// When this activity runs inside a parent activity, the result is set on the parent so
			// that the original caller receives it.
			if (getParent() == null) 
				setResult(RESULT_CANCELED, intent);
            else 
            	getParent().setResult(RESULT_CANCELED, intent);
			finish();			
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// The click sound plays for every button before the choice is handled.
		PlaySoundEffects.playSound(this, PlaySoundEffects.ALL_BUTTONS);
		Intent intent = getIntent();
		
		switch (v.getId())
		{
		case R.id.btn_done:
			if (getParent() == null) 
				setResult(RESULT_CANCELED, intent);
            else 
            	getParent().setResult(RESULT_CANCELED, intent);
			finish();
			break;
		// Get More is also logged as its own analytics event before finishing.
		case R.id.btn_getmore:	
			if (getParent() == null) 
				setResult(RESULT_OK, intent);
            else 
            	getParent().setResult(RESULT_OK, intent);
			
			//Analytics
			AnalyticsManager.getInstance().LogEvent("Prize Wheel - Get More Prompt");
			finish();
			break;
		}
	}
}
