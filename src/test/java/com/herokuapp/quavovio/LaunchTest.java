/*
 * Robolectric tests that build the app's activities on a simulated device. Each test finds where a
 * screen went by popping the next started intent from its shadow. Device.nfc must run before
 * StreetCredMainActivity or Login is built, because it reports the NFC feature; the no-NFC test
 * skips it on purpose. Device.waitFor idles the main looper until work posted or timed by the app
 * has come to pass, and fails after ten seconds.
 */
package com.herokuapp.quavovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

// Launch, the Facebook login screen, About and Rules, and Back.
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void signedOutLaunchShowsSplashThenFacebookLogin() throws Exception {
		// Without a stored user the splash stays up at first. The move to FB_Login comes later, so
		// the test waits for finishing instead of checking at once.
		Device.nfc();
		StreetCredMainActivity main = Robolectric.buildActivity(StreetCredMainActivity.class).setup().get();
		assertTrue(main.findViewById(R.id.GreetingsImage).isShown());
		assertFalse(main.isFinishing());
		Device.waitFor(() -> main.isFinishing());
		assertEquals(FB_Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void signedInLaunchGoesToLogin() {
		// With a user id and token already stored, StreetCredMainActivity is expected to finish
		// inside setup and start Login, with no splash wait.
		Device.signedIn("1001", "Ana");
		StreetCredMainActivity main = Robolectric.buildActivity(StreetCredMainActivity.class).setup().get();
		assertTrue(main.isFinishing());
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void launchWithoutNfcSaysSoAndFinishes() {
		// Device.nfc is not called, so the package manager does not report NFC. The expected
		// result is a toast and finishing, with no next activity.
		StreetCredMainActivity main = Robolectric.buildActivity(StreetCredMainActivity.class).setup().get();
		assertEquals("NFC is not available", ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void loginButtonOpensLogin() {
		FB_Login fbLogin = Robolectric.buildActivity(FB_Login.class).setup().get();
		fbLogin.findViewById(R.id.LoginButton).performClick();
		assertEquals(Login.class.getName(), shadowOf(fbLogin).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuOpensAboutAndRules() {
		Device.nfc();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		shadowOf(login).clearNextStartedActivities(); // the sign-in it asks for
		// getNextStartedActivity pops started intents in order. The queue was cleared above, so
		// each pop right after a menu selection takes the intent that selection started.
		login.onOptionsItemSelected(new RoboMenuItem(R.id.menu_about));
		Intent about = shadowOf(login).getNextStartedActivity();
		login.onOptionsItemSelected(new RoboMenuItem(R.id.menu_rules));
		Intent rules = shadowOf(login).getNextStartedActivity();
		assertEquals(About.class.getName(), about.getComponent().getClassName());
		assertEquals(Rules.class.getName(), rules.getComponent().getClassName());
		// The menu's own intents are fed to buildActivity, so About and Rules start as Login would
		// start them. Their texts are then read from the inflated layouts.
		TextView aboutText = Robolectric.buildActivity(About.class, about).setup().get().findViewById(R.id.textView_about);
		TextView rulesText = Robolectric.buildActivity(Rules.class, rules).setup().get().findViewById(R.id.textView_rules);
		assertTrue(aboutText.getText().toString().startsWith("StreetCred"));
		assertTrue(rulesText.getText().toString().contains("RULE #3: One shoutout between the same two people a day."));
	}

	@Test
	public void backClosesTheOpenDrawerFirst() {
		Device.nfc();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		SlidingDrawer drawer = login.findViewById(R.id.Drawer1);
		drawer.open();
		login.onBackPressed();
		// idleFor moves the looper's clock on by one second, so any posted or delayed close work
		// runs before the drawer is checked.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertFalse(drawer.isOpened());
		assertFalse(login.isFinishing());
		// The first Back only closed the drawer. With the drawer shut, a second Back is expected
		// to finish Login.
		login.onBackPressed();
		assertTrue(login.isFinishing());
	}
}
