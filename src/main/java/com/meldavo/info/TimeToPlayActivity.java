/*
 * Shows a static screen by inflating its layout when the activity is created.
 */
package com.meldavo.info;

import android.app.Activity;
import android.os.Bundle;

import com.meldavo.R;

public class TimeToPlayActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_to_play);
	}
}
