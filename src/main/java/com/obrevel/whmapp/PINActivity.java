/*
 * Keeps the server list behind a security PIN by comparing the MD5 of the entered PIN with the
 * hash stored in Config.pref under pref_crypt. The number of tries left is saved under pin_tries
 * and reloaded on every check, so it survives restarts of this screen. A match while tries remain
 * clears the count and opens ServerListActivity. A miss lowers and saves the count, then offers to
 * wipe the database and the saved PIN and start again at AddPINActivity.
 */
package com.obrevel.whmapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obrevel.whmapp.util.DataBase;
import com.obrevel.whmapp.util.Logger;
import com.obrevel.whmapp.util.SimpleCrypto;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class PINActivity extends Activity {

	// EditText

	EditText edPIN;

	// Variables

	String version;

	// Progress dialog

	ProgressDialog pd;

	// Response Message for error

	String respMsg;

	// Set / reset counter for incorrect attempted entry

	int counter = 3;

	/**
	 * Preference key for the remaining tries; it is absent until the first miss, so reads fall
	 * back to the field's starting value of 3.
	 */
	private static final String PREF_PIN_TRIES = "pin_tries";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pin_lock);

		// initializing Progress dialog

		pd = new ProgressDialog(this);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);

		edPIN = (EditText) findViewById(R.id.edPin);

	}

	// On click login

	public void onClickTest(View v) {

		// The empty check uses the untrimmed text but the hash uses the trimmed text, so ' 1234 '
		// is accepted wherever '1234' is.
		if (TextUtils.isEmpty(edPIN.getText().toString())) {

			Toast toast = Toast.makeText(getApplicationContext(),"All fields are required.",Toast.LENGTH_LONG);
			toast.show();

		} else {

			try {

				counter = Config.pref.getInt(PREF_PIN_TRIES, counter);

				String x = Config.pref.getString(Config.pref_crypt, "");

				// Once the count reaches 0 even the correct PIN fails, leaving reset or cancel as
				// the only ways out.
				if(counter > 0 && SimpleCrypto.md5(edPIN.getText().toString().trim()).equals(x)){

					Config.pref.edit().remove(PREF_PIN_TRIES).commit();

					Intent i = new Intent();
					i.setClass(getApplicationContext(),ServerListActivity.class);
					startActivity(i);
					finish();

				} else {
					
					// The guard keeps the count at 0 or above; for example, a stored 3 and a wrong
					// PIN save 2 and show 'Tries left 2'.
					if(counter > 0){
						counter--;
					}
					Config.pref.edit().putInt(PREF_PIN_TRIES, counter).commit();
				
					AlertDialog.Builder build = new AlertDialog.Builder(this);

					build.setTitle("WHMApp");

					if(counter > 0){

						build.setMessage("Invalid security PIN." + "\n" + "Tries left "+ counter +"." + "\n" +  "Would you like to reset application & server information? ");

					} else {
						
						build.setMessage("Invalid security PIN." + "\n" +  "Tries excceded." + "\n" + "Would you like to reset application & server information? ");

					}
					
					build.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Reset clears the app database, blanks the PIN hash and drops the try
							// count, so AddPINActivity starts from nothing.
							DataBase db = new DataBase(PINActivity.this);
							db.open();
							db.clean();
							
							SharedPreferences.Editor edit = Config.pref.edit();
							edit.putString(Config.pref_crypt, "");
							edit.remove(PREF_PIN_TRIES);
							edit.commit();

							Intent i = new Intent();
							i.setClass(getApplicationContext(), AddPINActivity.class);
							startActivity(i);
							finish();

						}
					});

					// Retry is offered only while tries remain; at 0 the dialog shows only Yes and
					// Cancel.
					if(counter >0){
						build.setNegativeButton("Retry", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
					}

					build.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							PINActivity.this.finish();
						}
					});

					build.create().show();

				}

			} catch (Exception e) {

				Logger.debugE("" + e.getMessage().toString());
			}

		}

	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set("&cd", "PIN Login Screen");
		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stop the analytics tracking
		EasyTracker.getInstance(this).activityStop(this);
	}

}
