/* Stand-in for the Facebook SDK's DialogError (see Facebook.java): a failed sign-in. */
package com.facebook.android;

public class DialogError extends Exception {
	/**
	 * Message only; the SDK's DialogError also carries an error code and failing URL.
	 */
	public DialogError(String message) {
		super(message);
	}
}
