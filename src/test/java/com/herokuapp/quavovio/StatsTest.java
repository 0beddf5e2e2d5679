/*
 * Tests the stats page, the history list and receiving a shoutout against a local
 * StreetCredServer. The server is seeded in setup: Ana has received from Bo and Cy and given to
 * Dee. statsPage takes an ActivityController, so tests that later deliver beams keep using the
 * same activity. A beam arrives as Android delivers an intent to a running activity: pause,
 * newIntent, resume. The status test swaps in a tiny HttpServer whose only answer is a chosen
 * creds count, and checks the status drawable at each boundary.
 */
package com.herokuapp.quavovio;

import static com.herokuapp.quavovio.Device.call;
import static com.herokuapp.quavovio.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetSocketAddress;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Vibrator;
import android.widget.ImageView;
import android.widget.ListView;

import com.herokuapp.quavovio.server.StreetCredServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

// The stats page, the history and receiving a shoutout, against the server replacement.
@RunWith(RobolectricTestRunner.class)
public class StatsTest {
	/**
	 * Stopped in stopServer even when statusFollowsTheCreds has pointed Login somewhere else.
	 */
	StreetCredServer server;

	@Before
	public void fiveUsersAndThreeShoutouts() throws Exception {
		server = Device.server();
		for (String user : new String[] { "1001&firstname=Ana", "2002&firstname=Bo", "3003&firstname=Cy", "4004&firstname=Dee", "5005&firstname=Eve" })
			call("android.php?userid=" + user);
		// After these three calls Ana has 2 creds and 1 shoutout. History lists the transactions
		// newest first, so the order of the calls fixes the order of the rows.
		call("streetcred_transaction.php?userid=1001&from_userid=2002");
		call("streetcred_transaction.php?userid=1001&from_userid=3003");
		call("streetcred_transaction.php?userid=4004&from_userid=1001");
		// Only the phone's preferences are set here. The server already knows Ana from the
		// android.php call above.
		Device.signedIn("1001", "Ana");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static Login statsPage(ActivityController<Login> controller) throws Exception {
		Login login = controller.setup().get();
		// The page is ready once the greeting appears, which follows the background fetch of her
		// counts.
		Device.waitFor(() -> text(login, R.id.fbusername).startsWith("Waddup"));
		return login;
	}

	@Test
	public void statsPageShowsNameCredsShoutoutsAndStatus() throws Exception {
		Login login = statsPage(Robolectric.buildActivity(Login.class));
		assertEquals("Waddup Ana", text(login, R.id.fbusername));
		assertEquals("2", text(login, R.id.creds_data));
		assertEquals("1", text(login, R.id.shoutouts_data));
		ImageView status = login.findViewById(R.id.status_level);
		// With 2 creds the status is expected to be newbie, the same level the table in
		// statusFollowsTheCreds gives for 3.
		assertEquals(R.drawable.newbie, shadowOf(status.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void historyListsEachShoutoutAndOpensTheirProfile() throws Exception {
		Login login = statsPage(Robolectric.buildActivity(Login.class));
		ListView history = login.findViewById(R.id.listview_);
		// One HISTORY header plus the three transactions, newest first: Dee, then Cy, then Bo.
		assertEquals(4, history.getAdapter().getCount());
		assertEquals("HISTORY", history.getAdapter().getItem(0));
		assertTrue(history.getAdapter().getItem(1).toString().startsWith("shoutout to Dee\n"));
		assertTrue(history.getAdapter().getItem(2).toString().startsWith("+1 from Cy\n"));
		assertTrue(history.getAdapter().getItem(3).toString().startsWith("+1 from Bo\n"));
		// Position 0 is the header and opens nothing. Position 2 is Cy's row, and it opens his
		// profile through id 3003.
		history.performItemClick(null, 0, 0);
		assertNull(shadowOf(login).getNextStartedActivity());
		history.performItemClick(null, 2, 0);
		Intent profile = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, profile.getAction());
		assertEquals("https://www.facebook.com/profile.php?id=3003", profile.getDataString());
	}

	@Test
	public void beamWithLoginInFrontGivesACred() throws Exception {
		ActivityController<Login> controller = Robolectric.buildActivity(Login.class);
		Login login = statsPage(controller);
		controller.pause().newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)).resume(); // a tag with no NDEF message: ignored
		// Eve has no earlier transaction with Ana, so her beam counts: creds go from 2 to 3,
		// shoutouts stay at 1, and a 50 ms vibration marks it.
		controller.pause().newIntent(Device.beam("5005")).resume();
		Device.waitFor(() -> text(login, R.id.creds_data).equals("3"));
		assertEquals("1", text(login, R.id.shoutouts_data));
		assertEquals(50, shadowOf((Vibrator) login.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals("3 1", call("android.php?userid=1001&firstname=Ana"));
	}

	@Test
	public void beamThatLaunchesTheAppGivesACred() throws Exception {
		Activity main = Robolectric.buildActivity(StreetCredMainActivity.class, Device.beam("5005")).create().get(); // finished in onCreate: no onResume
		Intent toLogin = shadowOf(main).getNextStartedActivity();
		// Only one activity is started, and the beam reaches Login inside that intent. The
		// vibration awaited below shows the cred was given there.
		assertNull(shadowOf(main).getNextStartedActivity());
		Login login = Robolectric.buildActivity(Login.class, toLogin).setup().get();
		Device.waitFor(() -> shadowOf((Vibrator) login.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds() == 50);
		assertEquals("3 1", call("android.php?userid=1001&firstname=Ana"));
	}

	@Test
	public void refusedOrFailedShoutoutsSaySo() throws Exception {
		ActivityController<Login> controller = Robolectric.buildActivity(Login.class);
		statsPage(controller);
		// Bo already gave Ana a cred less than a day ago, so the server refuses this one as
		// RecentTransaction.
		controller.pause().newIntent(Device.beam("2002")).resume();
		Device.waitFor(() -> ShadowToast.showedToast("CHILL... You guys just made a shoutout.\nRULE #3"));
		// Ana beaming her own id is refused as SameID.
		controller.pause().newIntent(Device.beam("1001")).resume();
		Device.waitFor(() -> ShadowToast.showedToast("Nice try, tryin' to be slick?"));
		// 9999 was never registered, so the server answers "Account unknown", and the expected
		// toast is the general failure.
		controller.pause().newIntent(Device.beam("9999")).resume();
		Device.waitFor(() -> ShadowToast.showedToast("Sumthin' went wrong, please try again later."));
		// None of the three refused beams changed Ana's counts.
		assertEquals("2 1", call("android.php?userid=1001&firstname=Ana"));

		// With the server down, loading the page gives the connection toast, and a later beam
		// gives the general failure toast.
		server.stop();
		ShadowToast.reset();
		ActivityController<Login> offline = Robolectric.buildActivity(Login.class);
		statsPage(offline);
		assertTrue(ShadowToast.showedToast("Oops... Please Check Your Connection..."));
		offline.pause().newIntent(Device.beam("5005")).resume();
		Device.waitFor(() -> ShadowToast.showedToast("Sumthin' went wrong, please try again later."));
	}

	@Test
	public void statusFollowsTheCreds() throws Exception {
		// A one-element array lets the handler lambda read the value the loop sets before each
		// page load.
		final String[] creds = new String[1];
		HttpServer answers = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		answers.createContext("/", exchange -> {
			// Every path answers "<creds> 0", so the creds count is the only thing that changes
			// from one level to the next.
			byte[] body = (creds[0] + " 0").getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		answers.start();
		// Login now reaches this server instead of the StreetCredServer from setup. That one still
		// runs until stopServer.
		Constants.SERVER_URL = "http://127.0.0.1:" + answers.getAddress().getPort() + "/";
		// Creds paired with the expected drawable, picked at level edges: 9 is wannabe and 10 is
		// hustler, 499 is gangsta and 500 is consigliere, and 2000 and above is king.
		Object[][] levels = { { "0", R.drawable.recruit }, { "3", R.drawable.newbie }, { "9", R.drawable.wannabe },
				{ "10", R.drawable.hustler }, { "42", R.drawable.thug }, { "99", R.drawable.hood }, { "100", R.drawable.soldier },
				{ "499", R.drawable.gangsta }, { "500", R.drawable.consigliere }, { "1999", R.drawable.underboss },
				{ "2000", R.drawable.king }, { "9999", R.drawable.king }, { "10000", R.drawable.king } };
		try {
			for (Object[] level : levels) {
				creds[0] = (String) level[0];
				Login login = statsPage(Robolectric.buildActivity(Login.class));
				ImageView status = login.findViewById(R.id.status_level);
				// The creds value is the failure message, so a failure names the level that broke.
				assertEquals(creds[0], level[1], shadowOf(status.getDrawable()).getCreatedFromResId());
			}
		} finally {
			answers.stop(0);
		}
	}
}
