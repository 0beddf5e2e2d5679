/*
 * Shows the Facebook login screen. Its button starts Login and then finishes this activity. That
 * takes it off the back stack, so pressing Back from Login does not bring this screen back.
 */
package com.herokuapp.quavovio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

// The Facebook login screen: its button opens Login, which runs the sign-in.
public class FB_Login extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fb_login);
		Button button = (Button) findViewById(R.id.LoginButton);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(FB_Login.this, com.herokuapp.quavovio.Login.class);
				startActivity(i);
				finish();
			}
		});
	}
}
