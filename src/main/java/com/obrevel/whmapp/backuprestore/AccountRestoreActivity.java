/*
 * Restores one account from its backup, for the username passed in the fragment arguments by the
 * listing screen. onSubmit builds a restoreaccount query from the spinner and the checkboxes and
 * sends it on a worker thread. The JSON reply decides which message reaches handRestore: 0 pops
 * back to the listing with a toast, and 1 shows the server's reason. Transport failures go to
 * handNWerror instead.
 */
package com.obrevel.whmapp.backuprestore;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import org.json.JSONObject;

public class AccountRestoreActivity extends Fragment {

	Context mContext;
	View rootView;
	ProgressDialog pd;
	String respMsg;
	Spinner spnType;
	/**
	 * Each box becomes a 1 or 0 flag in the restore query.
	 */
	CheckBox cbAll, cbIP, cbMail, cbMySql, cbSubs;
	String userName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_account_restore,
				container, false);
		mContext = getActivity();

		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		cbAll = (CheckBox) rootView.findViewById(R.id.cbAccountRestoreAll);
		cbIP = (CheckBox) rootView.findViewById(R.id.cbAccountRestoreIP);
		cbMail = (CheckBox) rootView.findViewById(R.id.cbAccountRestoreMail);
		cbMySql = (CheckBox) rootView
				.findViewById(R.id.cbAccountRestoreMySQL);
		cbSubs = (CheckBox) rootView.findViewById(R.id.cbAccountRestoreSubdomain);
		spnType = (Spinner) rootView.findViewById(R.id.spnAccountRestoreType);
		// The username is shown only if it was passed in. onSubmit reads it from the arguments
		// again without this check.
		if (getArguments() != null && getArguments().containsKey("userName")) {
			((TextView) rootView.findViewById(R.id.txtAccountRestoreUserName))
			.setText(getArguments().getString("userName"));
		}
		
		((Button) rootView.findViewById(R.id.btnSubmit)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmit();
			}
		});
		
		// The IP option row is visible only while "all" is checked, but its box is still sent
		// whatever its visibility.
		cbAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					((LinearLayout) rootView.findViewById(R.id.llAccountRestoreIP)).setVisibility(View.VISIBLE);
				} else {
					((LinearLayout) rootView.findViewById(R.id.llAccountRestoreIP)).setVisibility(View.GONE);
				}
			}
		});

		return rootView;
	}

	void onSubmit() {
		pd.setMessage("Restoring " + getArguments().getString("userName") + ". Please wait..");
		pd.show();
		Thread thLoad = new Thread() {
			public void run() {
				try {
					// The query reads the spinner and checkboxes at send time. For example,
					// spinner "Daily" with all and mail checked gives
					// type=daily&all=1&ip=0&mail=1&mysql=0&subs=0.
					String accRestoreResp = WebServiceRequest
							.postDataWithoutParam(
									mContext.getApplicationContext(),
									"restoreaccount?api.version=1&user=" + getArguments().getString("userName")
									+ "&type=" + spnType.getSelectedItem().toString().toLowerCase()
									+ "&all=" + (cbAll.isChecked() ? "1" : "0")
									+ "&ip=" + (cbIP.isChecked() ? "1" : "0")
									+ "&mail=" + (cbMail.isChecked() ? "1" : "0")
									+ "&mysql=" + (cbMySql.isChecked() ? "1" : "0")
									+ "&subs=" + (cbSubs.isChecked() ? "1" : "0"),
									Config.DOMAIN, Config.PORT, Config.username,
									Config.pass, handNWerror);
					if (WebServiceRequest.isSuccess) {
						JSONObject jObj = new JSONObject(accRestoreResp);
						// Only the string "1" in metadata.result counts as success; otherwise
						// metadata.reason becomes the dialog text.
						if (jObj.getJSONObject("metadata").getString("result")
								.equals("1")) {
							handRestore.sendEmptyMessage(0);
						} else {
							respMsg = jObj.getJSONObject("metadata").getString(
									"reason");
							handRestore.sendEmptyMessage(1);
						}
					} else if (accRestoreResp
							.equals(WebServiceRequest.CONNECTION_TIMEOUT + "")
							|| accRestoreResp
									.equals(WebServiceRequest.SERVER_NOT_RESPONDING
											+ "")) {
						// -1 has no case in handRestore, so this only dismisses the progress
						// dialog.
						handRestore.sendEmptyMessage(-1);
					} else {
						// This sends -1 first, which only closes the dialog. Message 1 follows
						// only if the body parses as JSON, since a parse failure jumps to the
						// catch.
						handRestore.sendEmptyMessage(-1);
						JSONObject jObj = new JSONObject(accRestoreResp);
						respMsg = "Operation not successful";
						handRestore.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thLoad.start();
	}

	/**
	 * This is bound to the creating thread's Looper. A -1 message matches no case, so it only
	 * dismisses the progress dialog.
	 */
	Handler handRestore = new Handler() {

		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case 0:
				// The fragment manager is null once the fragment is detached. In that case the
				// back-stack pop is skipped but the toast still shows.
				if (getFragmentManager() != null)
					getFragmentManager().popBackStack();
				Toast.makeText(mContext, "Restored.", Toast.LENGTH_LONG).show();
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
				AlertDialog alert = builder.create();
				alert.show();
				break;
			}
		}
	};

	/**
	 * This repeats the listing screen's mapping: codes 0 to 3 choose the text, and other codes
	 * leave only the title.
	 */
	Handler handNWerror = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			builder.setTitle("WHMApp");
			if (msg.what == 0) {
				builder.setMessage("We are experiencing bad connectivity. Please try again.");
			} else if (msg.what == 1) {
				builder.setMessage("Please connect to the Internet and try again.");
			} else if (msg.what == 2) {
				builder.setMessage("Oops! Something just went wrong on the server! Please try again.");
			} else if (msg.what == 3) {
				builder.setMessage("Login failed due to Invalid Username or Password. Please try again with appropriate information.");
			}
			AlertDialog alert = builder.create();
			alert.show();
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		String usrType;
		if (Config.isRoot) {
			usrType = getString(R.string.analytic_root);
		} else {
			usrType = getString(R.string.analytic_reseller);
		}
		EasyTracker tracker = EasyTracker.getInstance(getActivity());
		// A fixed screen name is added after the user-type prefix, unlike the listing, which uses
		// its title view.
		tracker.set("&cd", usrType + "Restore Account");
		tracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
}
