/*
 * Loads the login state and device type into static Config fields when the process starts, reading
 * from the private WHMX preferences before any activity runs.
 */
package com.obrevel.whmapp;

import android.app.Application;

import com.obrevel.whmapp.util.SimpleCrypto;

public class ApplicationClass extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		Config.pref = getSharedPreferences("WHMX", MODE_PRIVATE);
		// The tablet flag comes from a boolean resource, so resource qualifiers decide it.
		if (getResources().getBoolean(R.bool.is_tablet)) {
			Config.isTablet = true;
		} else {
			Config.isTablet = false;
		}
		Config.username = Config.pref.getString("username", "");
		String pass = Config.pref.getString("pass", "");
		try {
			// If decryption throws, the stored string is used as is.
			Config.pass = SimpleCrypto.decrypt("MASTERKEY", pass);
		} catch (Exception e) {
			// An older version kept the password unencrypted.
			Config.pass = pass;
		}
		Config.DOMAIN = Config.pref.getString("domain", "");
		Config.PORT = Config.pref.getString("port", "");
		Config.ServerID = Config.pref.getString("serverid", "");
		Config.version = Config.pref.getString("version", "");
		Config.isRoot = Config.pref.getBoolean("isRoot", false);
	}
}
