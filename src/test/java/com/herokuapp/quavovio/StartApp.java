/*
 * Runs the app by hand on a simulated device against a local StreetCredServer. The outer loop
 * builds each screen from the intent the previous screen started. The inner loop pumps the main
 * looper for up to about three seconds, waiting for that screen to start something else. Authorize
 * requests are answered on the same screen with a sign-in for the -Duser account, and FB_Login's
 * button is clicked when a user is given. Any other pause prints the screen and ends the run,
 * unless one relaunch is still due. print and texts walk the view tree and write what is visible.
 */
package com.herokuapp.quavovio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.herokuapp.quavovio.server.StreetCredServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// The start (see README): with the server replacement running, launches StreetCredMainActivity as
// Android would, on a phone with NFC, follows the screens it opens and prints each one.
// -Duser=<id>,<first name> logs that user in at the Facebook login screen, then launches the app again.
// Not part of the test suite.
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// "-Duser=1001,Ana" gives {"1001","Ana"}. No property splits "" into one empty element, so
		// the length is 1, and the run neither logs in nor relaunches.
		String[] user = System.getProperty("user", "").split(",");
		boolean launchAgain = user.length == 2;
		StreetCredServer server = Device.server();
		System.out.println("StreetCred server replacement at " + server.url());
		// Device.nfc switches NFC on, and its context is the source of the first intent.
		Intent next = new Intent(Device.nfc(), StreetCredMainActivity.class);
		while (next != null) {
			// The class is looked up by name from the started intent's component, so any activity
			// the app starts can be built the same way.
			Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			next = null;
			while (next == null) {
				// the screen waits for its user after some three seconds without a new screen
				for (int i = 0; i < 150 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
					Thread.sleep(20);
					shadowOf(Looper.getMainLooper()).idle();
				}
				// Pops the intent the screen started, or gives null if the 150 rounds of 20 ms ran
				// out without one.
				next = shadowOf(screen).getNextStartedActivity();
				// A stop on FB_Login with a user given is not the end of the run. The button is
				// pressed, and the Login it starts becomes the next screen.
				if (next == null && screen instanceof FB_Login && user.length == 2) {
					print(screen);
					System.out.println("-- pressed: Log in with Facebook");
					screen.findViewById(R.id.LoginButton).performClick();
					next = shadowOf(screen).getNextStartedActivity();
				} else if (next != null && Facebook.ACTION_AUTHORIZE.equals(next.getAction())) {
					System.out.println("-- Facebook signs in " + user[1] + " (" + user[0] + ")");
					shadowOf(screen).receiveResult(next, Activity.RESULT_OK, Device.facebookSignIn(user[0], user[1]));
					next = null;
				} else {
					print(screen);
					// The first stop with a user given starts the app again once. Clearing
					// launchAgain makes the second stop end the run.
					if (next == null && launchAgain) {
						launchAgain = false;
						System.out.println("-- the app is launched again");
						next = new Intent(screen, StreetCredMainActivity.class);
					}
					// Leaves the inner loop only. The outer loop goes on if a relaunch was set,
					// and stops when next is null.
					break;
				}
			}
		}
		server.stop();
	}

	static void print(Activity screen) {
		StringBuilder text = new StringBuilder();
		texts(screen.getWindow().getDecorView(), text);
		System.out.println("== " + screen.getClass().getSimpleName() + text.toString().replace("\n", "\n   "));
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
		// Clearing the toast after printing means each screen lists only toasts raised since the
		// previous print.
		ShadowToast.reset();
		System.out.flush();
	}

	static void texts(View view, StringBuilder text) {
		if (view instanceof TextView && view.isShown())
			text.append("\n").append(((TextView) view).getText());
		// The status image has no text, so the resource entry name of the drawable it was made
		// from is printed instead.
		if (view instanceof ImageView && view.getId() == R.id.status_level && ((ImageView) view).getDrawable() != null)
			text.append("\nstatus: ").append(view.getResources().getResourceEntryName(shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId()));
		// Rows are read from the adapter rather than from child views, so rows that are not laid
		// out still appear.
		if (view instanceof ListView)
			for (int i = 0; i < ((ListView) view).getAdapter().getCount(); i++)
				text.append("\n").append(((ListView) view).getAdapter().getItem(i));
		// Depth first over all children, so texts come out in layout order.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), text);
	}
}
