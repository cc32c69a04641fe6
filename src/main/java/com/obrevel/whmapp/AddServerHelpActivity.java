/*
 * Shows the static activity_add_server_help layout and nothing else; it keeps no state and reads
 * no extras.
 */
package com.obrevel.whmapp;

import android.app.Activity;
import android.os.Bundle;

/**
 * Tells how to fill in the add-server form; opened by the add-server screen's help button and by
 * its "Need Help!" answer to a refused login.
 */
public class AddServerHelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_server_help);
	}
}
