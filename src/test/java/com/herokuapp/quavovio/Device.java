package com.herokuapp.quavovio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

// The phone the tests run on: NFC switched on, preferences set, background work waited for.
class Device {

	static Context nfc() {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		return context;
	}

	static void signedIn(String userid, String firstName) {
		nfc().getSharedPreferences("loginuserid", 0).edit().putString("userid", userid).putString("fb_first_name", firstName).commit();
	}

	// runs the UI thread until what the app's threads do has come to pass
	static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
