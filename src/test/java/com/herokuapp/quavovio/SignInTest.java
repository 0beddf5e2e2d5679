/*
 * Tests sign-in end to end against a StreetCredServer on a free local port. Device.server points
 * Constants.SERVER_URL at that server, and it is stopped after each test. signIn builds Login and
 * pops the authorize intent that Login started. It then hands a result back through the shadow, as
 * the Facebook app would, and the result reaches Login's onActivityResult. The String overload
 * builds a successful result and waits for the greeting, which shows that Login's background fetch
 * from the server has finished. Every assertion on counts reads the server's "creds shoutouts"
 * answer.
 */
package com.herokuapp.quavovio;

import static com.herokuapp.quavovio.Device.call;
import static com.herokuapp.quavovio.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;

import com.facebook.android.Facebook;
import com.herokuapp.quavovio.server.StreetCredServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

// Sign-in through the Facebook stand-in, giving dabs, Refresh and Logout.
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	/**
	 * Created fresh in startServer for every test, so users and transactions never carry over
	 * between tests.
	 */
	StreetCredServer server;

	@Before
	public void startServer() throws Exception {
		server = Device.server();
		Device.nfc();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	// Login asks Facebook for the sign-in; the test answers as the Facebook app would
	static Login signIn(int resultCode, Intent result) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// Login is expected to start the authorize request during setup. Popping it here leaves
		// only later intents for the test's own checks.
		Intent ask = shadowOf(login).getNextStartedActivity();
		assertEquals(Facebook.ACTION_AUTHORIZE, ask.getAction());
		// receiveResult pairs the result with the request code that Login used, then calls Login's
		// onActivityResult.
		shadowOf(login).receiveResult(ask, resultCode, result);
		return login;
	}

	static Login signIn(String userid, String firstName) throws Exception {
		Login login = signIn(Activity.RESULT_OK, Device.facebookSignIn(userid, firstName));
		// The stats are fetched off the UI thread, so the greeting only appears once waitFor has
		// idled the looper long enough.
		Device.waitFor(() -> text(login, R.id.fbusername).startsWith("Waddup"));
		return login;
	}

	@Test
	public void signInFillsTheStatsPage() throws Exception {
		Login login = signIn("1001", "Ana");
		assertEquals("Waddup Ana", text(login, R.id.fbusername));
		// A user new to the server starts at zero, because android.php creates the record with
		// zero creds and zero shoutouts.
		assertEquals("0", text(login, R.id.creds_data));
		assertEquals("1001", login.getSharedPreferences("loginuserid", Context.MODE_PRIVATE).getString("userid", ""));
		assertEquals("token-1001", login.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("access_token", ""));
	}

	@Test
	public void cancelledSignInGoesBackAndFailedOneSaysWhy() {
		// RESULT_CANCELED with no data is expected to send the user back to FB_Login and finish
		// Login.
		Login cancelled = signIn(Activity.RESULT_CANCELED, null);
		assertEquals(FB_Login.class.getName(), shadowOf(cancelled).getNextStartedActivity().getComponent().getClassName());
		assertTrue(cancelled.isFinishing());
		// An ERROR extra counts as a failure even with RESULT_OK. The toast carries the message,
		// and Login stays open so the user can try again.
		Login failed = signIn(Activity.RESULT_OK, new Intent().putExtra(Facebook.ERROR, "login refused"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("login refused"));
		assertFalse(failed.isFinishing());
	}

	@Test
	public void dabsOffersTheIdThatGivesTheOtherPhoneACred() throws Exception {
		// Bo must be registered before a transaction with him can succeed. Otherwise the server
		// answers "Account unknown".
		call("android.php?userid=2002&firstname=Bo");
		Login ana = signIn("1001", "Ana");
		ana.findViewById(R.id.DabsButton).performClick();
		// The click is not expected to start Dabs at once, so the test waits until an intent has
		// been started.
		Device.waitFor(() -> shadowOf(ana).peekNextStartedActivity() != null);
		Intent toDabs = shadowOf(ana).getNextStartedActivity();
		assertEquals(Dabs.class.getName(), toDabs.getComponent().getClassName());
		Dabs dabs = Robolectric.buildActivity(Dabs.class, toDabs).setup().get();
		// The shadow adapter returns the NDEF message that Dabs registered for pushing, so the
		// records can be checked as they were offered.
		NdefMessage offered = shadowOf(NfcAdapter.getDefaultAdapter(dabs)).getNdefPushMessage();
		NdefRecord[] records = offered.getRecords();
		assertEquals("application/com.herokuapp.quavovio", records[0].toMimeType());
		assertEquals(NdefRecord.createApplicationRecord("com.herokuapp.quavovio"), records[1]);

		Device.signedIn("2002", "Bo"); // the other phone
		// The very message Dabs offered is delivered to a fresh Login as an NDEF_DISCOVERED
		// intent, as Bo's phone would receive it.
		Intent beam = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { offered });
		Login bo = Robolectric.buildActivity(Login.class, beam).setup().get();
		// android.php answers with creds, then shoutouts. "1 0" means Bo received the cred, and
		// Ana, who gave it, reads "0 1".
		Device.waitFor(() -> call("android.php?userid=2002&firstname=Bo").equals("1 0"));
		assertEquals("0 1", call("android.php?userid=1001&firstname=Ana"));
	}

	@Test
	public void refreshShowsWhatChangedOnTheServer() throws Exception {
		Login ana = signIn("1001", "Ana");
		call("android.php?userid=2002&firstname=Bo");
		// The cred is added straight on the server after Ana's page has loaded. Only the Refresh
		// item can bring the "1" onto the page.
		call("streetcred_transaction.php?userid=1001&from_userid=2002");
		ana.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
		Device.waitFor(() -> text(ana, R.id.creds_data).equals("1"));
	}

	@Test
	public void logoutEndsTheSessionAndTheNextLaunchAsksToLogIn() throws Exception {
		Login ana = signIn("1001", "Ana");
		ana.onOptionsItemSelected(new RoboMenuItem(R.id.menu_logout));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You will need to sign out"));
		assertTrue(ana.isFinishing());
		// Logout is expected to end the session and clear the stored user id and token. The
		// relaunch below then takes the signed-out path.
		assertFalse(ana.facebook.isSessionValid());
		assertEquals("", ana.getSharedPreferences("loginuserid", Context.MODE_PRIVATE).getString("userid", ""));
		assertEquals(null, ana.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("access_token", null));
		// After logout, a launch goes through the splash like a first launch, so the test waits
		// for it to finish before reading where it went.
		Activity main = Robolectric.buildActivity(StreetCredMainActivity.class).setup().get();
		Device.waitFor(() -> main.isFinishing());
		assertEquals(FB_Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
