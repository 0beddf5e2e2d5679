/*
 * Stand-in for the Facebook SDK's AsyncFacebookRunner (see Facebook.java): Graph requests
 * answered on their own thread from the signed-in account, and logout.
 */
package com.facebook.android;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

import android.content.Context;

public class AsyncFacebookRunner {
	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	/**
	 * Answers from the local account of the current session and resolves only "me" without any
	 * network call, where the SDK sends a Graph API request.
	 */
	public void request(final String graphPath, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				JSONObject me = facebook.me();
				if (me != null && "me".equals(graphPath))
					listener.onComplete(me.toString(), null);
				else
					listener.onFacebookError(new FacebookError("no signed-in account for " + graphPath), null);
			}
		}.start();
	}

	public void logout(Context context, final RequestListener listener) {
		facebook.logout();
		new Thread() {
			@Override
			public void run() {
				listener.onComplete("true", null);
			}
		}.start();
	}

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}
}
