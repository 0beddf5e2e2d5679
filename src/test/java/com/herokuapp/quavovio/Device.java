package com.herokuapp.quavovio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.herokuapp.quavovio.server.StreetCredServer;

import org.robolectric.RuntimeEnvironment;

// The phone the tests run on: NFC switched on, preferences set, background work waited for.
class Device {

	/**
	 * Tests that build Login or StreetCredMainActivity call this first; without the NFC feature
	 * the app toasts and finishes.
	 */
	static Context nfc() {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		return context;
	}

	// as Login leaves a user it signed in: a Facebook token, the id and first name
	static void signedIn(String userid, String firstName) {
		Context context = nfc();
		// These file and key names must match the ones Login reads, or the launch counts as signed
		// out.
		context.getSharedPreferences("loginuserid", Context.MODE_PRIVATE).edit().putString("userid", userid).putString("fb_first_name", firstName).commit();
		context.getSharedPreferences("Login", Context.MODE_PRIVATE).edit().putString("access_token", "token-" + userid).commit();
	}

	// what the Facebook app answers when it has signed the user in
	static Intent facebookSignIn(String userid, String firstName) {
		return new Intent().putExtra(Facebook.TOKEN, "token-" + userid).putExtra(Facebook.ID, userid).putExtra(Facebook.FIRST_NAME, firstName);
	}

	// the server replacement, with Constants pointing at it
	static StreetCredServer server() throws Exception {
		StreetCredServer server = new StreetCredServer();
		// SERVER_URL is static and keeps pointing here after the server stops, until the next test
		// sets it again.
		Constants.SERVER_URL = server.url();
		return server;
	}

	// a page of the server that Constants points at
	static String call(String page) throws Exception {
		try (InputStream in = new URL(Constants.SERVER_URL + page).openStream()) {
			// ISO-8859-1 is the charset the server replacement answers in.
			return new String(in.readAllBytes(), "ISO-8859-1");
		}
	}

	// what a phone that touches this one beams: record 0 carries the sender's id
	static Intent beam(String fromUserid) {
		NdefMessage msg = new NdefMessage(NdefRecord.createMime(Dabs.MIME_TYPE, fromUserid.getBytes()));
		return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { msg });
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	// runs the UI thread until what the app's threads do has come to pass
	static void waitFor(Callable<Boolean> done) throws Exception {
		// Ten seconds, checked before each round, so a condition that never holds fails the test
		// instead of hanging it.
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			// idle() runs work posted to the main looper, such as results the app's background
			// threads hand back.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
