/*
 * Small static helpers: giving a view focus, comparing dotted version strings, checking a domain
 * against Android's DOMAIN_NAME pattern, and a rate-this-app dialog that opens the app's store
 * page.
 */
package com.obrevel.whmapp.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;
import android.view.View;

import com.obrevel.whmapp.R;

public class Util {

	public static void changeFocus(View view) {
		view.requestFocus();
	}

	/**
	 * Compares dotted versions part by part as numbers (a missing or non-numeric part counts as 0):
	 * -1 when current is older than ref, 0 when equal, 1 when newer.
	 */
	public static int compareVersions(String current, String ref) {
		String[] a = current.split("\\.");
		String[] b = ref.split("\\.");
		// Loops to the longer length, padding the short side with 0. For example, 11.30 against
		// 11.30.0 returns 0, and 11.30 against 11.4 compares 30 to 4 and returns 1.
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? number(a[i]) : 0;
			int y = i < b.length ? number(b[i]) : 0;
			if (x != y)
				return x < y ? -1 : 1;
		}
		return 0;
	}

	private static int number(String part) {
		try {
			// Trimming lets surrounding spaces pass; any other non-integer part, such as "3a",
			// counts as 0.
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static boolean validate(String domain) {
		return Patterns.DOMAIN_NAME.matcher(domain).matches();
	}

	public static void showRateDialog(final Context mContext) {
		final String APP_TITLE = mContext.getString(R.string.app_name);
		final String APP_PNAME = mContext.getPackageName();
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("Rate " + APP_TITLE);
		builder.setMessage("If you enjoy using " + APP_TITLE + ", please take a moment to rate it. Thanks for your support!");
		builder.setPositiveButton("Rate " + APP_TITLE, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The market scheme needs an app that handles it; with none installed,
				// startActivity throws ActivityNotFoundException.
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
				dialog.dismiss();
			}
		});
		// A null listener still closes the dialog on tap, doing nothing else.
		builder.setNegativeButton("No, thanks", null);
		builder.create().show();
	}
}
