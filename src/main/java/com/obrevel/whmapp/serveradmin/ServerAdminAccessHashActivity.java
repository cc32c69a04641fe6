/*
 * Fragment that requests a server access hash for a chosen user, optionally generating a new one,
 * and copies the result to the clipboard. The owner button opens AccountUserListDialog, which is
 * given this fragment, and setOwner writes the chosen name onto the button; that button text is
 * later sent as the user parameter. GetAccessHash runs the request on a worker thread and reports
 * through handResponse, passing the hash or an error text in respMsg. Network failures from
 * WebServiceRequest go to handNWerror, and both handlers dismiss the shared progress dialog pd.
 */
package com.obrevel.whmapp.serveradmin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.obrevel.whmapp.AccountFuncations.dialogs.AccountUserListDialog;
import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import org.json.JSONObject;

public class ServerAdminAccessHashActivity extends Fragment {
	CheckBox cbGenerate;
	Button btnOwner;
	ProgressDialog pd;
	String respMsg;
	Context mContext;
	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.activity_server_access_hash,
				container, false);
		mContext = getActivity();
		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		cbGenerate = (CheckBox) rootView
				.findViewById(R.id.cbServerAccessHashGenerate);
		btnOwner = (Button) rootView.findViewById(R.id.btnServerAccessHashOwner);
		Button btnSubmit = (Button) rootView.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickSubmit(v);
			}
		});
		btnOwner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AccountUserListDialog ownerDialog = new AccountUserListDialog(
						getActivity(), ServerAdminAccessHashActivity.this);
				ownerDialog.show();
			}
		});
		return rootView;
	}

	public void setOwner(String selectedOwner) {
		btnOwner.setText(selectedOwner);
	}

	public void onClickSubmit(View v) {
		// Only root users must have picked an owner, and button text still containing "Select"
		// counts as no choice. Other users submit whatever the button shows.
		if (Config.isRoot && btnOwner.getText().toString().contains("Select")) {
			Toast.makeText(getActivity().getApplicationContext(),
					"Please select owner of the account", Toast.LENGTH_LONG)
					.show();
		} else {
			GetAccessHash();
		}
	}

	public void GetAccessHash() {
		pd.show();
		new Thread() {
			public void run() {
				try {
					// The checkbox maps to generate 1 or 0 and the button text is appended
					// unchanged. A ticked box with owner bob gives
					// "accesshash?api.version=1&generate=1&user=bob".
					String resp = WebServiceRequest.postDataWithoutParam(
							mContext.getApplicationContext(),
							"accesshash?api.version=1" + "&generate="
									+ (cbGenerate.isChecked() ? "1" : "0")
									+ "&user="+btnOwner.getText().toString(),
							Config.DOMAIN, Config.PORT, Config.username,
							Config.pass, handNWerror);
					if (WebServiceRequest.isSuccess) {
						JSONObject jobj = new JSONObject(resp);
						// A reply without "data" is reported as unsuccessful.
						if (jobj.has("data")) {
							// A null accesshash means the server refused, so its reason is shown
							// instead. Otherwise the hash travels to the handler in respMsg with
							// code 0.
							if (jobj.getJSONObject("data").isNull("accesshash")) {
								respMsg = jobj.getJSONObject("data").getString(
										"reason");								
								handResponse.sendEmptyMessage(1);
							} else {
								respMsg = jobj.getJSONObject("data").getString(
										"accesshash");								
								handResponse.sendEmptyMessage(0);
							}
						} else {
							respMsg = "Operation not successful";
							handResponse.sendEmptyMessage(1);
						}
					} else {
						// On a timeout or no response only -1 is sent, which handResponse matches
						// to no case, so it only dismisses the dialog. Other failures also send 1
						// with a generic message.
						if (resp.equals("" + WebServiceRequest.CONNECTION_TIMEOUT)
								|| resp.equals(""
										+ WebServiceRequest.SERVER_NOT_RESPONDING)) {
							handResponse.sendEmptyMessage(-1);
						} else {
							handResponse.sendEmptyMessage(-1);
							respMsg = "Operation not successful";
							handResponse.sendEmptyMessage(1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					respMsg = "Operation not successful";
					handResponse.sendEmptyMessage(1);
				}
			};
		}.start();
	}

	Handler handResponse = new Handler() {
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case 0:
				
				try {
					// Picks the clipboard API by this app's package versionCode. Below 11 the
					// older android.text ClipboardManager stores plain text; otherwise a labelled
					// ClipData is set as the primary clip.
					if (getActivity().getPackageManager().getPackageInfo(
							getActivity().getPackageName(), 0).versionCode < 11) {
						ClipboardManager clip = (ClipboardManager) getActivity()
								.getSystemService(Context.CLIPBOARD_SERVICE);
						clip.setText(respMsg);
					} else {
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity()
								.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("accesshash", ""
								+ respMsg);
						clipboard.setPrimaryClip(clip);
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// Shown even when the package lookup throws and nothing was copied.
				Toast.makeText(mContext.getApplicationContext(),
						"Access Hash has been copied to clipboard",
						Toast.LENGTH_LONG).show();
				break;
			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});
				builder.setTitle("WHMApp");
				builder.setMessage(respMsg);
				builder.create().show();
				break;
			}

		};
	};

	/**
	 * Given to WebServiceRequest for network errors. Codes 0 to 3 choose a message, and any other
	 * code shows a dialog with only the title.
	 */
	Handler handNWerror = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {

						}
					});
			builder.setTitle("WHMApp");
			if (msg.what == 0)
				builder.setMessage("We are experiencing bad connectivity. Please try again.");
			else if (msg.what == 1)
				builder.setMessage("Please connect to the Internet and try again.");
			else if (msg.what == 2)
				builder.setMessage("Oops! Something just went wrong on the server! Please try again.");
			else if (msg.what == 3)
				builder.setMessage("Login failed due to Invalid Username or Password. Please try again with appropriate information.");
			builder.create().show();
		};
	};
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker tracker = EasyTracker.getInstance(getActivity());
		// The screen name is set before the app view is sent, so the hit is recorded under it.
		tracker.set("&cd", "Server Admin Acess Hash");
		tracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
}
