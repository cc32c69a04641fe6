/*
 * Shows a confirmation screen for rebooting the server and, on submit, sends a reboot request on a
 * background thread. onCreateView picks a forced or graceful message from the fragment arguments,
 * and the submit button calls SetReboot. The worker thread stores the outcome text in respMsg and
 * then posts a code to handResponse. That handler runs on the thread that constructed the fragment
 * and updates the UI there. handNWerror is handed to the request helper for network-failure
 * alerts, and both handlers dismiss the shared progress dialog, so pd must exist before any
 * submit.
 */
package com.obrevel.whmapp.serveradmin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.HomeScreenActivityNew;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import org.json.JSONObject;

public class ServerAdminRebootActivity extends Fragment {

	Context mContext;
	View rootView;
	ProgressDialog pd;

	String respMsg;

	/**
	 * Chooses force=1 or force=0 in the request path; it stays false unless the arguments carry
	 * the forceFull key.
	 */
	boolean isForceFull = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.activity_server_restart,
				container, false);

		mContext = getActivity();
		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);

		// Only the presence of the key is tested and its value is never read, so an argument
		// forceFull=false still selects the forced reboot.
		if (getArguments() != null && getArguments().containsKey("forceFull")) {
			isForceFull = true;
		}

		if (isForceFull)
			((TextView) rootView.findViewById(R.id.txtServerRebootMsg))
					.setText(getString(R.string.reboot_force_msg));
		else
			((TextView) rootView.findViewById(R.id.txtServerRebootMsg))
					.setText(getString(R.string.reboot_grace_msg));

		((Button) rootView.findViewById(R.id.btnSubmit))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClickSubmit(v);
					}
				});

		return rootView;
	}

	public void onClickSubmit(View v) {
		SetReboot();
	}

	public void SetReboot() {
		// Shown before the thread starts and dismissed by whichever handler receives the result.
		pd.show();

		new Thread() {
			public void run() {
				try {
					// With isForceFull true the path becomes reboot?force=1, otherwise
					// reboot?force=0; the call blocks this worker thread rather than the UI
					// thread.
					String resp = WebServiceRequest.postDataWithoutParam(
							mContext.getApplicationContext(), "reboot?force="
									+ (isForceFull ? "1" : "0"), Config.DOMAIN,
							Config.PORT, Config.username, Config.pass,
							handNWerror);

					// isSuccess is a static field of the helper, read after the call returns, not
					// a value carried in resp.
					if (WebServiceRequest.isSuccess) {
						JSONObject jobj = new JSONObject(resp);
						// A parsed reply without a reboot key counts as failure and is shown in an
						// alert with a fixed message.
						if (jobj.has("reboot")) {
							respMsg = jobj.getString("reboot");
							handResponse.sendEmptyMessage(0);
						} else {
							respMsg = "Unable to reboot server";
							handResponse.sendEmptyMessage(1);
						}
					} else if (resp.equals(WebServiceRequest.CONNECTION_TIMEOUT
							+ "")
							|| resp.equals(WebServiceRequest.SERVER_NOT_RESPONDING
									+ "")) {
						handResponse.sendEmptyMessage(-1);
					} else {
						handResponse.sendEmptyMessage(-1);
						respMsg = "Operation not successful";
						handResponse.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					respMsg = "Operation not successful";
					handResponse.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	Handler handResponse = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Dismissed first for every code, including -1 and other unmatched values.
			pd.dismiss();

			switch (msg.what) {
			case 0:
				Toast.makeText(mContext.getApplicationContext(),
						"Server rebooted successfuly", Toast.LENGTH_LONG)
						.show();
				// A detached fragment has no manager, so the toast still shows but the screen is
				// left in place.
				if (getFragmentManager() == null)
					break;
				// Removes whatever fragment occupies content_frame and reloads the home screen;
				// the host activity must be a HomeScreenActivityNew or the cast throws.
				getFragmentManager()
						.beginTransaction()
						.remove(getFragmentManager().findFragmentById(
								R.id.content_frame)).commit();
				((HomeScreenActivityNew) getActivity()).loadHomeScreenInfo();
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
			default:
				break;
			}
		};
	};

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

			// Values 0 to 3 each pick a message; any other value shows the titled alert with no
			// message.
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
		// Report this screen view to analytics
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());

		// The screen name is set on the tracker before the app view is sent, so the hit is
		// recorded under it.
		easyTracker.set("&cd", "Server Admin Reboot Server");

		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		// End the analytics session.
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
}
