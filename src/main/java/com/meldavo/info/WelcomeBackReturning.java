/*
 * Lets a returning user confirm an email address, prefilled from the launching intent's email
 * extra, before moving on to SetPassword. The uuid extra is passed through unchanged, and the
 * activity finishes once the next screen starts.
 */
package com.meldavo.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.meldavo.R;
import com.meldavo.util.FunctionsHelper;

public class WelcomeBackReturning extends Activity {
	
	private EditText email;
	private Button confirm;
	private String uuid, emailExtra, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome_back_returning);
		
		confirm = (Button)findViewById(R.id.confirm_return);
		email = (EditText)findViewById(R.id.return_email);
		Intent i = getIntent();
		uuid = i.getStringExtra("uuid");
		emailExtra = i.getStringExtra("email");
		
		email.setText(emailExtra);	

			confirm.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (validateForm()) {

					Intent intent = new Intent(WelcomeBackReturning.this, SetPassword.class);
					intent.putExtra("uuid", uuid);
					intent.putExtra("email", emailExtra);
					startActivity(intent);
					finish();
				} 
	    	  
		  }});
	}
	

	private Boolean validateForm() {
		// Overwrites the intent's email with the field text, so the value forwarded to SetPassword
		// is whatever the user typed.
		emailExtra = email.getText().toString();
		
		// Emptiness is checked before format, so a blank field gets the required message rather
		// than the invalid one.
		if (emailExtra.length() == 0) {

			FunctionsHelper.showErrorDialog(
					getResources().getString(R.string.error_title_fields),
					"Email is Required.", this);
			return false;

		} else if (!FunctionsHelper.isEmailValid(emailExtra.toString())) {

			FunctionsHelper.showErrorDialog(
					getResources().getString(R.string.error_title_fields),
					"Email is invalid.", this);
			return false;
		}
		
		return true;
		
	}
	
	
}
