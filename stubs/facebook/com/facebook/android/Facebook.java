/*
 * Stand-in for the Facebook SDK for Android (com.facebook.android), a sign-in service that is
 * not rebuilt here. Only the members StreetCred calls. The session is real: a token and its
 * expiry. authorize hands the sign-in over with startActivityForResult, as the SDK hands it
 * to the Facebook app; whoever answers (a person's sign-in, a test) returns the account in
 * the result's extras below, and authorizeCallback takes it from there.
 */
package com.facebook.android;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Facebook {
	public static final String ACTION_AUTHORIZE = "com.facebook.android.AUTHORIZE";
	public static final int AUTHORIZE_REQUEST = 32665;
	// the sign-in's result extras
	public static final String TOKEN = "access_token";
	public static final String EXPIRES = "access_expires"; // milliseconds since 1970, 0 for never
	public static final String ID = "id";
	public static final String FIRST_NAME = "first_name";
	public static final String ERROR = "error";

	// the accounts signed in on this device, by token: what "me" answers
	static final Map<String, JSONObject> accounts = new ConcurrentHashMap<String, JSONObject>();

	private final String appId;
	private String accessToken;
	private long accessExpires;
	private DialogListener listener;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		this.listener = listener;
		Intent intent = new Intent(ACTION_AUTHORIZE).putExtra("app_id", appId).putExtra("permissions", permissions);
		activity.startActivityForResult(intent, AUTHORIZE_REQUEST);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		if (requestCode != AUTHORIZE_REQUEST || listener == null)
			return;
		if (data != null && data.hasExtra(ERROR)) {
			listener.onError(new DialogError(data.getStringExtra(ERROR)));
		} else if (resultCode != Activity.RESULT_OK || data == null) {
			listener.onCancel();
		} else {
			try {
				JSONObject account = new JSONObject();
				account.put("id", data.getStringExtra(ID));
				account.put("first_name", data.getStringExtra(FIRST_NAME));
				accessToken = data.getStringExtra(TOKEN);
				// Read as an absolute time; the SDK's sign-in gives expires_in, seconds from now.
				accessExpires = data.getLongExtra(EXPIRES, 0);
				accounts.put(accessToken, account);
				listener.onComplete(data.getExtras());
			} catch (JSONException e) {
				listener.onFacebookError(new FacebookError(e.toString()));
			}
		}
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	// tokens here are not refreshed: nothing to extend
	public boolean extendAccessTokenIfNeeded(Context context, Object serviceListener) {
		return false;
	}

	JSONObject me() {
		return isSessionValid() ? accounts.get(accessToken) : null;
	}

	void logout() {
		if (accessToken != null)
			accounts.remove(accessToken);
		accessToken = null;
		accessExpires = 0;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
