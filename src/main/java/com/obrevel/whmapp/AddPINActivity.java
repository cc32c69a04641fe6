/*
 * Collects a security PIN twice and checks the two entries. If they pass, it stores the
 * SimpleCrypto.md5 result of the trimmed PIN in the shared preferences under "isCrypt" and then
 * opens PINActivity. Config.pref must already be set, which ApplicationClass.onCreate does when
 * the process starts.
 */
package com.obrevel.whmapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obrevel.whmapp.util.Logger;
import com.obrevel.whmapp.util.SimpleCrypto;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class AddPINActivity extends Activity
{
	EditText	edPIN, edConfirmPin;
	ProgressDialog pd;
	String respMsg;
	String version;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_pin);
		
		pd = new ProgressDialog(this);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		
		edPIN = (EditText) findViewById(R.id.edAddPin);		
		edConfirmPin = (EditText) findViewById(R.id.edAddPinConfirm);
		
	}
	
	/**
	 * The checks run in order: both fields filled, both entries equal, then a trimmed length of at
	 * least 4. Only when all three pass is the preference written.
	 */
	public void onClickTest(View v)
	{
		
		if (!TextUtils.isEmpty(edPIN.getText().toString()) && !TextUtils.isEmpty(edConfirmPin.getText().toString()))
		{
			// Equality is tested on the raw text, but the length test and the stored value use
			// trimmed text. So "abcd " in both fields passes with a trimmed length of 4, and
			// "abcd" goes to md5. "ab  " in both fields matches but trims to length 2, so it gets
			// the length error.
			if (!edPIN.getText().toString().equals(edConfirmPin.getText().toString()))
			{
				Toast.makeText(getApplicationContext(), "Security PIN is not matching.", Toast.LENGTH_LONG).show();
			}
			else if (edPIN.getText().toString().trim().length() < 4)
			{
				edPIN.setError("Please enter atleast 4 character");
			}
			else
			{
				
				SharedPreferences.Editor edit = Config.pref.edit(); 
				try
				{
					Logger.debugE("PIN encrypted");
					edit.putString("isCrypt", SimpleCrypto.md5(edPIN.getText().toString().trim()));
					// commit() writes synchronously, so the value is saved before this activity
					// finishes and PINActivity is started.
					edit.commit();
					Toast.makeText(getApplicationContext(), "PIN stored successfully.", Toast.LENGTH_LONG).show();					
					finish();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// This runs whether or not the write threw, so PINActivity is opened in both
				// cases.
				Intent i = new Intent();
				i.setClass(getApplicationContext(), PINActivity.class);
				startActivity(i);
				finish();
			}
		}
		else
		{
			Toast.makeText(getApplicationContext(), "All fields are required.", Toast.LENGTH_LONG).show();
		}
	}
	
	 /**
	  * Sends a screen view on every start, so each return to this screen is reported again; onStop
	  * pairs it with activityStop.
	  */
	 @Override
	  public void onStart() {
	    super.onStart();
	    EasyTracker easyTracker = EasyTracker.getInstance(this);

	    // "&cd" is the screen name field
	    easyTracker.set("&cd", "Save PIN Information");
	    easyTracker.send(MapBuilder.createAppView().build());
	  }

	  @Override
	  public void onStop() 
	  {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	    }

}
