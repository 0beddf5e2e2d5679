package com.herokuapp.quavovio;

import android.app.Activity;
import android.os.Bundle;

// The rules of the street, from the menu.
public class Rules extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// LaunchTest looks in this layout for the text of RULE #3.
		setContentView(R.layout.rules);
	}
}
