/* Stand-in for the Facebook SDK's FacebookError (see Facebook.java): an error answered by Facebook. */
package com.facebook.android;

public class FacebookError extends RuntimeException {
	/**
	 * Message only; the SDK's FacebookError can also carry a type and code.
	 */
	public FacebookError(String message) {
		super(message);
	}
}
