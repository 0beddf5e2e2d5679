package com.herokuapp.quavovio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

public class StreetCredMainActivity extends Activity{
	public static final String EXTRA_MESSAGE = "com.herokuapp.quavovio.MESSAGE";
	NfcAdapter mNfcAdapter;
	
	private SharedPreferences mPrefs;
	public String from_fbuserid = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_splash_screen);

        // check if it is nfc, then show a toast and finish
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // Without an NFC adapter the activity closes before any login path is reached.
        if (mNfcAdapter == null) {
        	Toast.makeText(this, "NFC is not available", Toast.LENGTH_LONG).show();
            finish();
            return;
		}else{
			// check if it is the NDEF_DISCOVERED message. We don`t care about anything else.
        	if(NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())){
        		Toast.makeText(this, "NFC detected", Toast.LENGTH_LONG).show();
        		processIntent(getIntent());
        		return;
        	}

			// an already logged-in user goes straight to the login activity
			SharedPreferences isLoggedIn = getSharedPreferences("loginuserid",MODE_PRIVATE);
			String fb_userid = isLoggedIn.getString("userid","");
			// Any non-empty stored id counts as logged in and skips the splash.
			if(!fb_userid.isEmpty())
			{
		      		Intent i = new Intent(this, com.herokuapp.quavovio.Login.class);
		      		startActivity(i);
		      		finish();
		      		
			}else{

				// Before we make the intent to the next activity, we would like to release
				// a splash.
				ImageView myImageView = (ImageView)findViewById(R.id.GreetingsImage);
				// fade in the image.
				Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
				myImageView.startAnimation(myFadeInAnimation);
				
				
				// show the splash screen for about a second, then move on to the facebook login.
				Thread welcomeThread = new Thread()
				{
					int wait = 0;
					@Override 
					public void run() 
						{
							try
							{
								super.run();
								// Ten sleeps of 100 ms: wait goes 0, 100, ... 900, and reaching
								// 1000 ends the loop.
								while (wait < 999)
								{
								sleep(100);
								wait += 100;
								}
								
							}
							catch (Exception e)
							{
								System.out.println("EXc=" + e);
								
							}
							finally
							{
								// Runs even if the sleep is interrupted, so the user still moves
								// on to the Facebook login.
								if (!isFinishing()) { // not when the user has backed out of the splash
								Intent i = new Intent(StreetCredMainActivity.this, FB_Login.class);
      							startActivity(i);
      							finish();
								}
							}
						}
			
					};
				
					welcomeThread.start();
				
			}
		}

	}
	@Override
    public void onNewIntent(Intent intent) {
        // Replaces the stored intent so onResume processes the NFC intent that just arrived, not
        // the one that started the activity.
        setIntent(intent);
    }
	
	@Override
    public void onResume() {
        super.onResume();
        
        // check if it is the NDEF_DISCOVERED message
        if(NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())){
        		processIntent(getIntent());        		
        }
    }

	void processIntent(Intent intent) {
	    // only one message sent during the beam
	    Parcelable[] rawMsgs = intent.getParcelableArrayExtra(
	            NfcAdapter.EXTRA_NDEF_MESSAGES);
	    // Only the first NDEF message is read; an intent without the extra, or with an empty
	    // array, would throw here.
	    NdefMessage msg = (NdefMessage) rawMsgs[0];
	    // record 0 contains the MIME type, record 1 is the AAR, if present
	    from_fbuserid = new String(msg.getRecords()[0].getPayload());
	    
	    if (from_fbuserid != null){
	        Intent intent_nfc = new Intent(this, com.herokuapp.quavovio.Login.class);
	        intent_nfc.putExtra(EXTRA_MESSAGE, from_fbuserid);
	        startActivity(intent_nfc);
	        finish(); 
	    }
	}
}
