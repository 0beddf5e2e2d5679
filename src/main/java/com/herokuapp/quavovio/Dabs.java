package com.herokuapp.quavovio;

import android.app.Activity;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

// Give dabs: offers the user's id over NFC to the phone it touches.
public class Dabs extends Activity {
	public static final String MIME_TYPE = "application/com.herokuapp.quavovio"; // as in the manifest's NDEF_DISCOVERED filter
	NfcAdapter mNfcAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dabs_page);
		// Required: the NDEF record below is built from this id, and a missing extra stops
		// onCreate with a NullPointerException.
		String fbuserid = getIntent().getStringExtra(Login.EXTRA_MESSAGE);

		ImageView myImageView = (ImageView)findViewById(R.id.dabs_action);
		Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.quick_fadeinout_dabs);
		myImageView.startAnimation(myFadeInAnimation);

		mNfcAdapter = NfcAdapter.getDefaultAdapter(this); // Login, which starts Dabs, runs only where there is NFC
		// record 0 carries the user id under the app's MIME type, record 1 is the AAR
		NdefMessage msg = new NdefMessage(new NdefRecord[] {
				NdefRecord.createMime(MIME_TYPE, fbuserid.getBytes()),
				NdefRecord.createApplicationRecord("com.herokuapp.quavovio") });
		// The message is offered only while this activity is in front; the other phone's Login
		// receives it as an NDEF_DISCOVERED intent.
		mNfcAdapter.setNdefPushMessage(msg, this);
	}
}
