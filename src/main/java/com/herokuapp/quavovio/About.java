package com.herokuapp.quavovio;

import android.app.Activity;
import android.os.Bundle;

// What StreetCred is, from the menu.
public class About extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The text comes from the about layout; LaunchTest expects it to start with "StreetCred".
		setContentView(R.layout.about);
	}
}
