package com.herokuapp.quavovio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.herokuapp.quavovio.server.StreetCredServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The start (see README): with the server replacement running, launches StreetCredMainActivity as
// Android would, on a phone with NFC,
// follows the screens it opens and prints each one. Not part of the test suite.
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StreetCredServer server = new StreetCredServer();
		Constants.SERVER_URL = server.url();
		System.out.println("StreetCred server replacement at " + server.url());
		Device.nfc();
		Activity screen = Robolectric.buildActivity(StreetCredMainActivity.class).setup().get();
		print(screen);
		while (true) {
			// the screen waits for its user after some three seconds without a new screen
			for (int i = 0; i < 150 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next == null)
				break;
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			print(screen);
		}
	}

	static void print(Activity screen) {
		StringBuilder text = new StringBuilder();
		texts(screen.getWindow().getDecorView(), text);
		System.out.println("== " + screen.getClass().getSimpleName() + text);
		System.out.flush();
	}

	static void texts(View view, StringBuilder text) {
		if (view instanceof TextView && view.isShown())
			text.append("\n   ").append(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), text);
	}
}
