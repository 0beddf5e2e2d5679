package com.herokuapp.quavovio;

/**
 * Every reader and writer of these preferences must use the same key strings; changing a value
 * orphans data stored under the old key.
 */
public class Constants {
	
	// These are all the keys for the shared preferences
	// in which we store the local database of user details.
	
	public static String USER_DETAILS = "user_details";
	public static String STORED_CREDS = "stored_creds"; 
	public static String STORED_SHOUTOUTS = "stored_shoutouts";
	public static String STORED_HISTORY = "stored_history";
	public static String UPDATE_FLAG = "update_flag"; // to know if a freshupdate or not
	
	public static String IS_UPDATE = "update"; // To know if it is an update between go function or not.
	
	public static String SERVER_URL = "http://server.example/"; // the StreetCred web server that the php pages are on
}
