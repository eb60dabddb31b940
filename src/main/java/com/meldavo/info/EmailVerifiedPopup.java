/*
 * Shows the email-verified layout as a popup-style screen whose window dims the content behind it
 * by 0.75; apart from setting up the window it does nothing.
 */
package com.meldavo.info;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.WindowManager;

import com.meldavo.R;

public class EmailVerifiedPopup extends ActionBarActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams wmlp = EmailVerifiedPopup.this.getWindow().getAttributes();
		wmlp.dimAmount = 0.75f;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setContentView(R.layout.activity_email_verified_popup);
	}

}
