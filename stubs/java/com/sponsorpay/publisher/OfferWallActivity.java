// Stand-in for the SponsorPay/Fyber offer wall screen. It lists no offers: a message and a close
// button; it always finishes with RESULT_OK, as the offer wall does when the user leaves it.
// Manifest: <activity android:name="com.sponsorpay.publisher.OfferWallActivity" />
package com.sponsorpay.publisher;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class OfferWallActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);

		TextView message = new TextView(this);
		message.setText("No offers are available right now.");
		message.setGravity(Gravity.CENTER);
		layout.addView(message);

		Button close = new Button(this);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		layout.addView(close);

		setContentView(layout);
	}
}
