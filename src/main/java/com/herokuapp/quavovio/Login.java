/*
 * Runs the main stats screen. It restores or starts a Facebook session, then shows the user's
 * credits, shoutouts, rank picture and history list fetched from the app's server. It also records
 * a transaction with another user whose id arrives by NFC beam or by intent extra. Login state
 * lives in three preference stores: this activity's private token and expiry, "loginuserid" with
 * the user's id and first name, and "fblink" mapping history row positions to profile links.
 * Network work runs on plain threads that write fields (creds, shoutouts, new_creds) and then post
 * view updates through runOnUiThread. NFC foreground dispatch is switched on in onResume and off
 * in onPause, and a tag intent delivered while in front reaches processIntent through onNewIntent
 * and onResume.
 */
package com.herokuapp.quavovio;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentFilter.MalformedMimeTypeException;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcF;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All callbacks share one Facebook instance and the AsyncFacebookRunner built on it, so a token
 * set on facebook is the one the runner's requests and logout use.
 */
public class Login extends Activity {
	public static final String EXTRA_MESSAGE = "com.herokuapp.quavovio.MESSAGE";
	/**
	 * Null when the device has no NFC; onCreate then finishes, and onResume and onPause check for
	 * null before touching dispatch.
	 */
	NfcAdapter mNfcAdapter;
	/**
	 * creds and shoutouts hold the totals from the profile fetch, and new_creds and new_shoutouts
	 * hold the reply to a transaction; each pair is written on a worker thread and read on the UI
	 * thread in posted Runnables.
	 */
	String creds, shoutouts, new_creds, new_shoutouts;
	Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	private SharedPreferences mPrefs;
	private SharedPreferences fblinkpref;	//stores the facebook profile link for each history list position
	SharedPreferences logincheck; // check if first time login
	AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);
	public String from_fbuserid=null; // initialised to NULL
	public static String fbuserid_global;
	/**
	 * Built once in onCreate and handed to enableForegroundDispatch on each resume; they stay null
	 * when NFC is missing, but dispatch is then not enabled.
	 */
	private PendingIntent mPendingIntent;    
	private IntentFilter[] mFilters;    
	private String[][] mTechLists;
	/**
	 * Backs the history list: row 0 is the "HISTORY" header and later rows are entries whose
	 * position is the key into the "fblink" preferences.
	 */
	private ArrayAdapter<String> listAdapter ;
	
	//Variables for ListView
	private ListView mainListView ;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stats_page);
		//This is to set-up NFC connection
		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
				
		// Without NFC the activity shows a toast and ends; finish() does not return, so it is the
		// else branch that keeps the rest of setup from running.
		if (mNfcAdapter == null) {
			Toast.makeText(this, "NFC is not available", Toast.LENGTH_LONG).show();
			finish();
		}
			else {
				// Create a PendingIntent object so the Android system can
				// populate it with the details of the tag when it is scanned.
				mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
				// Declare intent filters to handle the intents that the 
				// developer want to intercept.
				IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
				try {
					ndef.addDataType("*/*");
				} catch (MalformedMimeTypeException e) {
					throw new RuntimeException("fail", e);
			    }
				mFilters = new IntentFilter[] {ndef,};
				// Setup an intent filter for all TECH based dispatches
				mTechLists = new String[][] { new String[] { NfcF.class.getName() } };
				//Restore saved Facebook session
				mPrefs = getPreferences(MODE_PRIVATE);
				// A stored null token or a zero expiry leaves the Facebook object's own values
				// untouched, so isSessionValid below decides on whatever was restored.
				String access_token = mPrefs.getString("access_token", null);
				long expires = mPrefs.getLong("access_expires", 0);
				if (access_token != null) {
				    facebook.setAccessToken(access_token);
				}
				if (expires != 0) {
				    facebook.setAccessExpires(expires);
				}
				// In this branch the stats screen below is not set up; onActivityResult, which
				// forwards the result to authorizeCallback, builds it.
				if (!facebook.isSessionValid()) { //if user has NOT logged in have her log in
					try {
						facebook.authorize(this, new String[] {"user_games_activity", "friends_games_activity"}, new DialogListener() {
						    @Override
						    public void onComplete(Bundle values) {
						     		    // Persisting the token and expiry lets the next onCreate
						     		    // restore the session without asking again;
						     		    // getFacebookData then stores the user's id and first
						     		    // name.
						     		    SharedPreferences.Editor editor = mPrefs.edit();
						     		    editor.putString("access_token",facebook.getAccessToken());
						     		    editor.putLong("access_expires",facebook.getAccessExpires());
						     		    editor.commit();
						     		    getFacebookData(); //get facebook data
						    }

						    @Override
						    public void onFacebookError(FacebookError error) {
						    	Toast.makeText(Login.this, error.toString(), Toast.LENGTH_SHORT)
						    	.show();
						    }
						
						    @Override
						    public void onError(DialogError e) {
						    	Toast.makeText(Login.this, e.toString(), Toast.LENGTH_SHORT)
						    	.show();
						    }

						    @Override
						    public void onCancel() {
						        // Cancelling login sends the user to FB_Login and closes this
						        // screen.
						        Intent intent = new Intent(Login.this, FB_Login.class);
								startActivity(intent);
								finish();
						    }
						});
					} catch(Error e) {
						// An Error thrown by authorize is only printed, and the user is asked to
						// install the Facebook app; the screen stays without a session.
						e.printStackTrace();
						Toast.makeText(this, "Sorry, this application requires Facebook app to be installed. Please install the Facebook app.", Toast.LENGTH_LONG).show();
				}

			} 
			else { 
				
				// The button stays disabled until a stored first name shows that the profile was
				// saved; for a first login getFacebookData fills that in later.
				Button button = (Button) findViewById(R.id.DabsButton);
				button.setEnabled(false);
				
				logincheck = getSharedPreferences("loginuserid",MODE_PRIVATE);
				String fbfirst_name = logincheck.getString("fb_first_name","");
				if (!fbfirst_name.equals(""))
				{
					//If this is not the first time logging in, do this
					getProfileInformation(); // refresh info on the screen
					button.setEnabled(true); // make sure dabs button activated
				}
				
			   // An NDEF intent that launched the activity is handled right away; onResume sees
			   // the same intent again, and processIntent's duplicate check keeps it from being
			   // sent twice.
			   if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())) {
        	   processIntent(getIntent());
		   }
			   else if (getIntent().hasExtra(EXTRA_MESSAGE)) { // the id StreetCredMainActivity got from a beam
				   // An id passed as an extra takes the same path as a beamed one, but without
				   // processIntent's comparison with the previous id.
				   from_fbuserid = getIntent().getStringExtra(EXTRA_MESSAGE);
				   UpdateDatabase();
			   }
			
			//Dabs Animation
			ImageView myImageView_left;  
			myImageView_left = (ImageView)findViewById(R.id.dabs_left);
			Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeinout_dabs);
			myImageView_left.startAnimation(myFadeInAnimation);

	        mainListView = (ListView) findViewById( R.id.listview_ );
	        
	        mainListView.setOnItemClickListener(new OnItemClickListener() { //onItemACTION
	  	      public void onItemClick(AdapterView<?> parent, final View view,
	  	      int position, long id) {
	  	    	// Position 0 is the header and has no link; other rows open the link stored under
	  	    	// their position, and a position with no stored link parses the empty string as
	  	    	// the URI.
	  	    	if (position!=0){
	  	        fblinkpref = getSharedPreferences("fblink",MODE_PRIVATE);
	  			String link = fblinkpref.getString(String.valueOf(position),"");
	  			Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(link));
	  			startActivity(myIntent);
	  	    	}
	  	      }

	  	    }); 

			// The list starts with only the header; getProfileInformation clears it and re-adds
			// the header and the entries from the server.
			String[] originalHistoryArray = { "HISTORY" };

	        // Construct the data source
	        ArrayList<String> arrayList = new ArrayList<String>();
	        arrayList.addAll( Arrays.asList(originalHistoryArray) );

	        // Create the array adapter to bind the array to the listview
	        listAdapter = new ArrayAdapter<String>(this, R.layout.simplerow, arrayList);

	        // Bind the array adapter to the listview.
	        mainListView.setAdapter( listAdapter );
			}
		}	
	}
	
    @Override
    public void onBackPressed() {
        // Back first closes the sliding drawer when it is open, and only leaves the screen when
        // the drawer is already closed.
        SlidingDrawer mDrawer = (SlidingDrawer)findViewById(R.id.Drawer1);
        if (mDrawer.isOpened())
        {
            mDrawer.animateClose();
        }
        else
            super.onBackPressed();
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_stats_page, menu);
		return true;
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items fall through to return true after the switch; unknown ids go to the
        // superclass.
        switch(item.getItemId()) {
        case R.id.menu_about:
        	Intent intent = new Intent(this, About.class);
    		startActivity(intent);
            break;
        case R.id.menu_rules:
        	Intent intent2 = new Intent(this, Rules.class);
    		startActivity(intent2);
            break;
        case R.id.menu_refresh:
    		getProfileInformation();
            break;
        case R.id.menu_logout:
			 Toast.makeText(this, "You will need to sign out of your\nFacebook App as well...\nPeace", Toast.LENGTH_LONG).show();
			 // Logout clears the stored access token and user id, so the next launch finds no
			 // valid session and getProfileInformation finds no id; the runner's logout result is
			 // ignored and the activity finishes without waiting for it.
			 SharedPreferences.Editor editor = mPrefs.edit();
			 editor.putString("access_token",null);
			 editor.commit();
			 SharedPreferences prefs = getSharedPreferences("loginuserid",MODE_PRIVATE);
			 Editor edit_loginuserid = prefs.edit();
			 edit_loginuserid.putString("userid",null);
			 edit_loginuserid.commit();
			 mAsyncRunner.logout(this, new RequestListener() {						
	            @Override
	            public void onComplete(String response, Object state) {
	            }
	 
	            @Override
	            public void onIOException(IOException e, Object state) {
	            }
	 
	            @Override
	            public void onFileNotFoundException(FileNotFoundException e,
	                    Object state) {
	            }
	 
	            @Override
	            public void onMalformedURLException(MalformedURLException e,
	                    Object state) {
	            }
	 
	            @Override
	            public void onFacebookError(FacebookError e, Object state) {
	            }
	        }); 
			finish();
            break;
        default:
            return super.onOptionsItemSelected(item);
        }
	return true;    
}

	/**
	 * Forwarding to authorizeCallback completes the login started in onCreate and triggers its
	 * DialogListener. The layout is then set again, and the header list, click handler and
	 * animation are rebuilt here because the unauthorized branch of onCreate skipped them.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    facebook.authorizeCallback(requestCode, resultCode, data);
	    setContentView(R.layout.activity_stats_page);
	    
	    //Facebook Profile Information
		Button button = (Button) findViewById(R.id.DabsButton);
		// getProfileInformation only starts a worker thread and returns, so the button is enabled
		// again as soon as the fetch starts, not when the data arrives.
		button.setEnabled(false);
		
		getProfileInformation(); 
	
		button.setEnabled(true);		
		
		//Dabs Animation
		ImageView myImageView_left;  
		myImageView_left = (ImageView)findViewById(R.id.dabs_left);
		Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeinout_dabs);
		myImageView_left.startAnimation(myFadeInAnimation);
        mainListView = (ListView) findViewById( R.id.listview_ );
                
        mainListView.setOnItemClickListener(new OnItemClickListener() { //onItemACTION
  	      public void onItemClick(AdapterView<?> parent, final View view,
  	      int position, long id) {
  	    	if (position!=0){
  	        fblinkpref = getSharedPreferences("fblink",MODE_PRIVATE);
  			String link = fblinkpref.getString(String.valueOf(position),"");
  			Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(link));
  			startActivity(myIntent);
  	    	}
  	      }

  	    }); 

		String[] originalHistoryArray = { "HISTORY" };

        // Construct the data source
        ArrayList<String> arrayList = new ArrayList<String>();
        arrayList.addAll( Arrays.asList(originalHistoryArray) );

        // Create the array adapter to bind the array to the listview
        listAdapter = new ArrayAdapter<String>(this, R.layout.simplerow, arrayList);

        // Bind the array adapter to the listview.
        mainListView.setAdapter( listAdapter );
		}
		
	/**
	 * Runs the flick animation, asks Facebook for the current user, and on reply opens Dabs with
	 * the user's "id" as EXTRA_MESSAGE. A reply that is not JSON with an "id" is only printed, and
	 * the four failure callbacks are empty, so a failed request opens nothing.
	 */
	public void initiate_dabs(View view){
		//WHEN USER CLICK ON DABS CAPTURE USERID
		Button button = (Button) findViewById(R.id.DabsButton);
		button.setEnabled(false); // NO MORE CLICKS
	    ImageView myImageView;
		myImageView = (ImageView)findViewById(R.id.dabs_left);
		Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.move_dabs); // "flick dabs" motion
		myImageView.startAnimation(myFadeInAnimation);
			mAsyncRunner.request("me", new RequestListener() {
				@Override
				public void onComplete(String response, Object state) {
				Log.d("Profile", response);
				String fbuserid;
				try {
					JSONObject profile = new JSONObject(response);
					fbuserid = profile.getString("id");
					Intent intent = new Intent(Login.this, Dabs.class);
					intent.putExtra(EXTRA_MESSAGE, fbuserid);
					startActivity(intent);// Starts a new activity - setContentView
				} catch (JSONException e) {
					e.printStackTrace();
					}
				 }
			
			@Override
			public void onIOException(IOException e, Object state) {
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e,
			        Object state) {
			}

			@Override
			public void onMalformedURLException(MalformedURLException e,
			        Object state) {
			}

			@Override
			public void onFacebookError(FacebookError e, Object state) {
			}
			});
			
	
			// mAsyncRunner.request returns at once, so the button is enabled again before
			// onComplete runs.
			button.setEnabled(true); // This should make button clickable again
							
	}
	
	/**
	 * Sends one transaction between the stored user id and from_fbuserid on a worker thread, then
	 * shows the new totals or a toast. The reply is expected as two space-separated tokens,
	 * credits then shoutouts: "12 3\n" splits into "12" and "3\n", and stripping whitespace gives
	 * new_creds "12" and new_shoutouts "3".
	 */
	public void UpdateDatabase(){
	    Thread thread = new Thread()
	    {
	        @Override
	        public void run() {
	            try {
	                //Get Stored UserID information 
					logincheck = getSharedPreferences("loginuserid",MODE_PRIVATE);
			        logincheck.getString("fb_first_name","");
					String fbuserid = logincheck.getString("userid", "");
					new_creds = null; // a failed transaction must not show the last one's numbers
					InputStream is = null;
					//get credits & shoutouts from php page
					 try{
						 HttpClient httpclient = new DefaultHttpClient();
						 // If from_fbuserid is null, encode throws and the catch only logs it, so
						 // is stays null.
						 String url_mysql = Constants.SERVER_URL + "streetcred_transaction.php?userid=" + URLEncoder.encode(fbuserid, "UTF-8") + "&from_userid=" + URLEncoder.encode(from_fbuserid, "UTF-8"); // this is where it generates data
						 HttpGet httpget = new HttpGet(url_mysql);
						 HttpResponse response_mysql = httpclient.execute(httpget);
						 HttpEntity entity = response_mysql.getEntity();
						 is = entity.getContent();
						 }catch(Exception e){
					         Log.e("log_tag", "Error in http connection "+e.toString());
					     }
					 try{
					   // A null stream from a failed request throws here and lands in the catch
					   // below, so a network failure ends with new_creds still null and the
					   // generic error toast.
					   BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
					   StringBuilder sb = new StringBuilder();
					   String line = null;
					   while ((line = reader.readLine()) != null) {
					          sb.append(line + "\n");
					          }
						is.close();
					    String result = sb.toString();
					    String[] tokens = result.split(" ");
					    // A one-word reply fails this test and leaves new_creds null, so an error
					    // word reaches the status checks below only when one more token follows
					    // it.
					    if (tokens.length != 2)
			                throw new IllegalArgumentException();
					    new_creds = tokens[0].replaceAll("\\s","");
					    new_shoutouts = tokens[1].replaceAll("\\s","");
					    // The short vibration marks any reply that split into two tokens,
					    // including replies whose first token is one of the error words.
					    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				        v.vibrate(50);
			            } catch(Exception e){
				        		Log.e("log_tag", "Error converting result "+e.toString());
					    } 
					 
			         runOnUiThread(new Runnable() {
					 public void run() {
						 // The first token doubles as a status: "RecentTransaction" and "SameID"
						 // get their own toasts, null and the words listed next get the generic
						 // one, and anything else is shown as the new totals.
						 if ("RecentTransaction".equals(new_creds)){
							 Toast.makeText(Login.this, "CHILL... You guys just made a shoutout.\nRULE #3", Toast.LENGTH_LONG).show();
						 }
					     else if ("SameID".equals(new_creds)){
							 Toast.makeText(Login.this, "Nice try, tryin' to be slick?", Toast.LENGTH_LONG).show();// SAME IDS
						 }
					     else if (new_creds == null || new_creds.equals("Transaction") || new_creds.equals("Could") || new_creds.equals("Account") || new_creds.equals("Invalid")){
							 Toast.makeText(Login.this, "Sumthin' went wrong, please try again later.", Toast.LENGTH_LONG).show();
						 }
						 else{
							 TextView myCredsView = (TextView)findViewById(R.id.creds_data);
						     myCredsView.setText(new_creds);
						     TextView myShoutoutsView = (TextView)findViewById(R.id.shoutouts_data);
						     myShoutoutsView.setText(new_shoutouts);
						 }
					     }
				    });		        
			     } catch (Exception e) { 
	        	  e.printStackTrace();
	         }
	      }
	  };
	  thread.start();
	}
	
    /**
     * Because the pending intent is single-top, a tag scanned while this activity is on top
     * arrives here instead of creating a new instance; setIntent makes getIntent() in onResume
     * return it.
     */
    public void onNewIntent(Intent intent) {
        // onResume gets called after this to handle the intent
        setIntent(intent);
    }
	 
	@Override
    public void onResume() {
        super.onResume();
        // Dispatch is enabled only while the activity is resumed and is released in onPause; it
        // routes NDEF intents of any type and NfcF tech intents to this activity first.
        if (mNfcAdapter != null) 
            mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
		ImageView myImageView_left;
		myImageView_left = (ImageView)findViewById(R.id.dabs_left);
		Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeinout_dabs);
		myImageView_left.startAnimation(myFadeInAnimation);
		// Asks the SDK to extend the token if it judges that needed; the null listener means no
		// callback here.
		facebook.extendAccessTokenIfNeeded(this, null);
		// Both NDEF and tech intents go to processIntent; only those carrying NDEF messages change
		// from_fbuserid.
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction()) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(getIntent().getAction())) {
            processIntent(getIntent());
        };
    }
	
    @Override
    public void onPause() {
        super.onPause();
        if (mNfcAdapter != null) 
            mNfcAdapter.disableForegroundDispatch(this);
    }

    /**
     * Reads the other user's id from the first record of the first NDEF message, decoding the
     * payload bytes with the platform default charset. It records a transaction only when that id
     * differs from the one held before, so the same intent seen by both onCreate and onResume
     * sends nothing new.
     */
    void processIntent(Intent intent) {
    	String old_from_fbuserid = from_fbuserid;
    	Parcelable[] rawMsgs = intent.getParcelableArrayExtra(
        NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (rawMsgs == null) // a tag found by its tech alone carries no message
        	return;
        // only one message sent during the beam
        NdefMessage msg = (NdefMessage) rawMsgs[0];
        from_fbuserid = new String(msg.getRecords()[0].getPayload());
        if (!from_fbuserid.equals(old_from_fbuserid)){
        	UpdateDatabase();
     	}
        return;
       }


    /**
     * Shows "Connecting..." and, when a user id is stored, fetches totals and history on a worker
     * thread; with no stored id nothing more happens and that text stays. The thread makes two
     * requests in order, android.php for the totals and then fetchhistory.php for the history, and
     * each step's failure is only logged, so the later steps still run.
     */
    public void getProfileInformation() {
    	TextView myTextView = (TextView)findViewById(R.id.fbusername);
    	myTextView.setText("Connecting...");
		//Get Stored UserID information 
		logincheck = getSharedPreferences("loginuserid",MODE_PRIVATE);
        logincheck.getString("fb_first_name","");
    if (logincheck.getString("userid","").equals(""))
    {
    } 
    else {
    Thread thread = new Thread()
    {
        @Override
        public void run() {
            try {
            //Get Stored UserID information 
			logincheck = getSharedPreferences("loginuserid",MODE_PRIVATE);
            String first_name = logincheck.getString("fb_first_name","");
			String fbuserid = logincheck.getString("userid", "");
			creds = null; // a failed fetch must not show the last one's numbers
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("userid",fbuserid));
			InputStream is = null;
			InputStream is2 = null;
			String result = null;
			//get credits & shoutouts from php page
			 try{
				 HttpClient httpclient = new DefaultHttpClient();
				 // The first name goes along with the id; the reply is the same credits and
				 // shoutouts pair UpdateDatabase parses, e.g. "7 2\n" gives creds "7" and
				 // shoutouts "2".
				 String url_mysql = Constants.SERVER_URL + "android.php?userid=" + URLEncoder.encode(fbuserid, "UTF-8") + "&firstname=" + URLEncoder.encode(first_name, "UTF-8");
				 HttpGet httpget = new HttpGet(url_mysql);
				 HttpResponse response_mysql = httpclient.execute(httpget);
				 HttpEntity entity = response_mysql.getEntity();
				 is = entity.getContent();
				 }catch(Exception e){
			         Log.e("log_tag1", "Error in http connection "+e.toString());
			     }
			 try{
			   BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
			   StringBuilder sb = new StringBuilder();
			   String line = null;
			   while ((line = reader.readLine()) != null) {
			          sb.append(line + "\n");
			          }
				is.close();
			    result = sb.toString();
			    String[] tokens = result.split(" ");
			    // A reply without exactly two tokens leaves creds null, and the display step then
			    // shows the connection toast instead of a rank.
			    if (tokens.length != 2)
	                throw new IllegalArgumentException();
			    creds = tokens[0].replaceAll("\\s","");
			    shoutouts = tokens[1].replaceAll("\\s","");
	            } catch(Exception e){
		        		Log.e("log_tag2", "Error converting result "+e.toString());
			    }
			 
	         try{
				 HttpClient httpclient2 = new DefaultHttpClient();
				 String url_mysql2 = Constants.SERVER_URL + "fetchhistory.php?userid=" + URLEncoder.encode(fbuserid, "UTF-8"); 
				 HttpGet httpget2 = new HttpGet(url_mysql2);
				 HttpResponse response_mysql2 = httpclient2.execute(httpget2);
				 HttpEntity entity2 = response_mysql2.getEntity();
				 is2 = entity2.getContent();
			 }catch(Exception e){
			         Log.e("log_tag3", "Error in http connection "+e.toString());
			     }
	         try{
				 BufferedReader reader2 = new BufferedReader(new InputStreamReader(is2,"iso-8859-1"),8);
				 StringBuilder sb2 = new StringBuilder();
				 String line2 = null;
				 while ((line2 = reader2.readLine()) != null) {
					    sb2.append(line2 + "\n");
					    }
				 is2.close();
				 result = sb2.toString();
	             Log.e("log_tag", result);
	             Log.e("Userid", fbuserid);
	             // History entries are separated by "<br />": a reply "A<br />B<br />\n" splits
	             // into "A", "B" and "\n".
	             String[] linetokens = result.split("<br />");
			     // runOnUiThread from this worker queues Runnables in order, so the header reset
			     // is handled before the entry posts that follow.
			     runOnUiThread(new Runnable() {
					 public void run() {
						 listAdapter.clear();
						 listAdapter.add("HISTORY");
			             }
					    });
			     // one history entry per line; the last token after the final "<br />" is skipped
			     for (int i =0; i<linetokens.length-1; i++){
			    // Keys start at 1 because row 0 of the list is the header; the click listener
			    // looks up the same key.
			    final String list_position = String.valueOf(i+1);
			    Log.e("log_tag" ,linetokens[i]);
				// Each entry holds five space-separated fields: type, credits, first name, user id
				// and time. A line with fewer fields throws here and ends the loop through the
				// catch below, while entries already posted stay in the list.
				String[] tokens2 = linetokens[i].split(" ");
				final String history_type = tokens2[0].replaceAll("\\s","");
				final String history_creds = tokens2[1].replaceAll("\\s","");
				final String history_firstname = tokens2[2].replaceAll("\\s","");
				final String history_userid =  tokens2[3].replaceAll("\\s","");
				// The time field has its hyphenated month number turned into a short month name,
				// e.g. "03-15" becomes "Mar 15".
				final String history_time = tokens2[4].replaceAll("\\s","").replaceAll("2012-","2012 ").replaceAll("2013-","").replaceAll("01-","Jan ").replaceAll("02-","Feb ").replaceAll("03-","Mar ").replaceAll("04-","Apr ").replaceAll("05-","May ").replaceAll("06-","Jun ").replaceAll("07-","Jul ").replaceAll("08-","Aug ").replaceAll("09-","Sep ").replaceAll("10-","Oct ").replaceAll("11-","Nov ").replaceAll("12-","Dec ");
 		    	runOnUiThread(new Runnable() {
				public void run() {
				// "Received" rows show the credits gained and who sent them, "Given" rows show the
				// recipient, and an entry of any other type adds no row and stores no link.
				if (history_type.equals("Received")){
					listAdapter.add("+" + history_creds + " from "+  history_firstname + "\n" + history_time);
					//create a shared preference that stores the link for each list item
			        fblinkpref = getSharedPreferences("fblink",MODE_PRIVATE);
					Editor edit_fblinkpref = fblinkpref.edit();
					edit_fblinkpref.putString(list_position,"https://www.facebook.com/profile.php?id=" + history_userid);
					edit_fblinkpref.commit();
				} 
				else if (history_type.equals("Given")) {
				listAdapter.add("shoutout to " + history_firstname + "\n" + history_time);
				//create a shared preference that stores the link for each list item
		        fblinkpref = getSharedPreferences("fblink",MODE_PRIVATE);
				Editor edit_fblinkpref = fblinkpref.edit();
				edit_fblinkpref.putString(list_position,"https://www.facebook.com/profile.php?id=" + history_userid);
				edit_fblinkpref.commit();
				}
			     }
			    });
			     }
	             } catch(Exception e){
			        		Log.e("log_tag4", "Error converting result "+e.toString());
				} 
			 	
	             // This runs even when the fetches failed, so the greeting is still set, and a
	             // null or empty creds ends in the connection toast.
	             runOnUiThread(new Runnable() {
					public void run() {
						 //Display Credits
						 TextView myTextView = (TextView)findViewById(R.id.fbusername);
					     myTextView.setText("Waddup " + logincheck.getString("fb_first_name","")); 
						 TextView myCredsView = (TextView)findViewById(R.id.creds_data);
					     myCredsView.setText(creds);
					     TextView myShoutoutsView = (TextView)findViewById(R.id.shoutouts_data);
					     myShoutoutsView.setText(shoutouts);
				    	 ImageView status = (ImageView)findViewById(R.id.status_level);
				  		  Resources res = getResources();
				  	    // The rank picture follows the digit count and the first digit of creds.
				  	    // One digit splits into 0, 1-3 and 4-9; two, three and four digits split
				  	    // at a first digit of 1, 2-4 and 5-9. For example "27" has two digits
				  	    // starting with 2 and picks thug, and "150" picks soldier.
				  	    if (creds == null || creds.isEmpty()){
				    	   Toast.makeText(Login.this, "Oops... Please Check Your Connection...", Toast.LENGTH_LONG).show();
				 		   }
				  		  else if (creds.length()==1 && creds.charAt(0)=='0'){
				  				Drawable drawable = res.getDrawable(R.drawable.recruit);
						     	status.setImageDrawable(drawable);
						     	}
						     	 else if (creds.length()==1 && (creds.charAt(0)=='1'||creds.charAt(0)=='2'||creds.charAt(0)=='3'))
						     	 {
						     		 Drawable drawable = res.getDrawable(R.drawable.newbie);
						     		status.setImageDrawable(drawable);
						     	 }
						     	 else if (creds.length()==1 && (creds.charAt(0)=='4'||creds.charAt(0)=='5'||creds.charAt(0)=='6'||creds.charAt(0)=='7'||creds.charAt(0)=='8'||creds.charAt(0)=='9'))
						     	 {
						     		 Drawable drawable = res.getDrawable(R.drawable.wannabe);
						     		status.setImageDrawable(drawable);
						     	 }
						     	 else if (creds.length()==2 && creds.charAt(0)=='1'){
						     		 Drawable drawable = res.getDrawable(R.drawable.hustler);
							     	status.setImageDrawable(drawable);
							     	}
						     	 else if (creds.length()==2 && (creds.charAt(0)=='2'||creds.charAt(0)=='3'||creds.charAt(0)=='4')){
						     		 Drawable drawable = res.getDrawable(R.drawable.thug);
							     	status.setImageDrawable(drawable);
							     	}
						     	 else if (creds.length()==2 && (creds.charAt(0)=='5'||creds.charAt(0)=='6'||creds.charAt(0)=='7'||creds.charAt(0)=='8'||creds.charAt(0)=='9')){
						     		 Drawable drawable = res.getDrawable(R.drawable.hood);
							     	status.setImageDrawable(drawable);
							     	}
						     	 else if (creds.length()==3 && creds.charAt(0)=='1'){
						     		 Drawable drawable = res.getDrawable(R.drawable.soldier);
							     	status.setImageDrawable(drawable);
							     	}
						     	 else if (creds.length()==3 && (creds.charAt(0)=='2'||creds.charAt(0)=='3'||creds.charAt(0)=='4')){
						     		 Drawable drawable = res.getDrawable(R.drawable.gangsta);
							     	status.setImageDrawable(drawable);
							     	}
						     	 else if (creds.length()==3 && (creds.charAt(0)=='5'||creds.charAt(0)=='6'||creds.charAt(0)=='7'||creds.charAt(0)=='8'||creds.charAt(0)=='9')){
						     		 Drawable drawable = res.getDrawable(R.drawable.consigliere);
							     	status.setImageDrawable(drawable);
							     	}
						     	 else if (creds.length()==4 && creds.charAt(0)=='1'){
						     		 Drawable drawable = res.getDrawable(R.drawable.underboss);
							     	status.setImageDrawable(drawable);
							     	}
						     	 else if (creds.length()==4 && (creds.charAt(0)=='2'||creds.charAt(0)=='3'||creds.charAt(0)=='4')){
						     		 Drawable drawable = res.getDrawable(R.drawable.king);
							     	status.setImageDrawable(drawable);
							     	}
						     	 else if (creds.length()==4 && (creds.charAt(0)=='5'||creds.charAt(0)=='6'||creds.charAt(0)=='7'||creds.charAt(0)=='8'||creds.charAt(0)=='9')){
						     		 Drawable drawable = res.getDrawable(R.drawable.king);
							     	status.setImageDrawable(drawable);
							     	}
						     	 else if (creds.charAt(0)!='R'&&creds.charAt(0)!='I'){
						     		 Drawable drawable = res.getDrawable(R.drawable.king);
							     	status.setImageDrawable(drawable);
							     	}
						
			 			     }
			 			 });
	         } catch (Exception e) { 
	        	  e.printStackTrace();
	         }
	       }
	    };
	    thread.start();
    }  
	}
    
 /**
  * Asks Facebook for the current user's profile, stores its "id" and "first_name" in the
  * "loginuserid" preferences, and then refreshes the screen through getProfileInformation.
  * Failures other than bad JSON fall into the empty callbacks and store nothing.
  */
 public void getFacebookData() {
	mAsyncRunner.request("me", new RequestListener() {
	@Override
	public void onComplete(String response, Object state) {
		Log.d("Profile", response);
		String first_name, fbuserid;
		try {
			JSONObject profile = new JSONObject(response);
			// getting name of the user
			first_name = profile.getString("first_name");
			fbuserid = profile.getString("id");
			//SAVE DATA IN "loginuserid" record
			logincheck = getSharedPreferences("loginuserid",MODE_PRIVATE);
			Editor edit_loginuserid = logincheck.edit();
			edit_loginuserid.putString("userid",fbuserid);
			edit_loginuserid.putString("fb_first_name",first_name);
			// commit writes the values before getProfileInformation reads them back from the same
			// preferences.
			edit_loginuserid.commit();
		    Thread thread = new Thread()
		    {
		        @Override
		        public void run() {
		            try {
		             getProfileInformation();
		            } catch (Exception e) {
		                e.printStackTrace();
		            }
		        }
		    };

		    runOnUiThread(thread); // getProfileInformation touches the views: the UI thread's work
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	
		@Override
		public void onIOException(IOException e, Object state) {
		}
	
		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
		}
	
		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
		}
	
		@Override
		public void onFacebookError(FacebookError e, Object state) {
		}
	});
 } 

}
