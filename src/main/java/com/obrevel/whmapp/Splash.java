/*
 * Shows a splash screen for five seconds, then opens the PIN setup screen when the isCrypt
 * preference is empty or missing, and the PIN entry screen otherwise. While
 * EncryptVersionInstalled is false, a background thread encrypts every stored password in the
 * server table and then sets that flag. The database is opened on the main thread and closed by
 * whichever branch runs.
 */
package com.obrevel.whmapp;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obrevel.whmapp.util.DataBase;
import com.obrevel.whmapp.util.Logger;
import com.obrevel.whmapp.util.SimpleCrypto;

public class Splash extends Activity 
{
	DataBase db;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		if(Config.isTablet)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.activity_splash);				
		// The delay is in milliseconds; the handler finishes this activity, so the encryption
		// thread can outlive it.
		handLaunch.sendEmptyMessageDelayed(0, 5000);
		
		
		db = new DataBase(this);
		db.open();

		/************* Save Decrypt data as encrypted ***********************/
		if(!(Config.pref.getBoolean("EncryptVersionInstalled",false))){
			Thread t = new Thread()
			{
				@Override
				public void run() {
					try {
						Cursor c = db.fetchAll("server", 0);
						if(c!=null){
							if(c.getCount()>0){
								// Steps to before the first row, so the while loop's moveToNext
								// visits every row, the first included.
								c.move(-1);
								while(c.moveToNext()){
									String pass = c.getString(5);
									String crypt = SimpleCrypto.encrypt1("MASTERKEY" , pass);
									
									ContentValues cv = new ContentValues();
									cv.put("password", crypt);
									db.update("server", 0, "id=" + c.getString(0), cv);
								}
							}
						}
						// The flag is set even for a null or empty cursor, so the pass runs once.
						// An exception before this line leaves the flag unset, and the pass runs
						// again on the next launch.
						SharedPreferences.Editor edit = Config.pref.edit();
						edit.putBoolean("EncryptVersionInstalled", true);
						edit.commit();
						
					} catch (Exception e) {
						Logger.debugE(e.getMessage() + "");
					}
					db.close();
				}
			};
			t.start();
		}
		else
			db.close();
	}
	Handler handLaunch=new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			Intent i =new Intent();
			if(Config.pref.getString("isCrypt", "").length()<1)
				i.setClass(getApplicationContext(),AddPINActivity.class);
			else 
				i.setClass(getApplicationContext(),PINActivity.class);
			startActivity(i);
			finish();
		}
	};
	
	/**
	 * Back does nothing while the splash waits for its delayed launch.
	 */
	@Override
	public void onBackPressed() 
	{
		
	}
}
