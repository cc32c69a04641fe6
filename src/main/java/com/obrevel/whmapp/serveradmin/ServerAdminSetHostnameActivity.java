/*
 * Lets the user change the server hostname: the current value is shown, the entry is validated,
 * and a sethostname request runs on a background thread. onClickSubmit calls SetHostname only when
 * validation passes. The worker reads the first element of the sethostname array, copies its
 * statusmsg into respMsg and posts 0 or 1 to handResponse. handResponse dismisses the progress
 * dialog and then either closes the screen or shows that message. handNWerror is passed to the
 * request helper for network-failure alerts, and both handlers rely on pd and mContext set in
 * onCreateView.
 */
package com.obrevel.whmapp.serveradmin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.HomeScreenActivityNew;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.util.Util;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import org.json.JSONObject;

public class ServerAdminSetHostnameActivity extends Fragment {

	Context mContext;
	View rootView;
	ProgressDialog pd;

	TextView txtHostname;
	EditText edHostname;

	String respMsg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.activity_server_set_hostname,
				container, false);

		mContext = getActivity();
		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);

		edHostname = (EditText) rootView
				.findViewById(R.id.edServerSetHostname);
		txtHostname = (TextView) rootView
				.findViewById(R.id.txtServerInfoHostName);
		
		// Reads the shared static hostname; it is reset to an empty string after a successful
		// update.
		txtHostname.setText(ServerHomeInfoActivity.Hostname);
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
		// Checks run in order and stop at the first failure, which puts an error on the field and
		// moves focus there without sending a request.
		if (TextUtils.isEmpty(edHostname.getText())) {
			edHostname.setError("Please enter host name");
			Util.changeFocus(edHostname);
		} else if (!Patterns.DOMAIN_NAME.matcher(edHostname.getText()
				.toString()).matches()) {
			edHostname.setError("Invalid Host Name");
			Util.changeFocus(edHostname);
		} else {
			SetHostname();
		}
	}

	public void SetHostname() {
		pd.show();

		new Thread() {
			public void run() {
				try {
					// The entered text is appended as typed, so server.example.com gives
					// sethostname?hostname=server.example.com; the EditText is read on this worker
					// thread.
					String resp = WebServiceRequest.postDataWithoutParam(
							mContext.getApplicationContext(), "sethostname?hostname="+edHostname.getText(),
							Config.DOMAIN, Config.PORT, Config.username,
							Config.pass, handNWerror);

					// isSuccess is a static flag of the helper read after the call returns, not
					// part of resp.
					if (WebServiceRequest.isSuccess) {
						JSONObject jobj = new JSONObject(resp);
						// Both branches take statusmsg from the first array element; status "1"
						// selects the success code and any other value the alert, while a missing
						// array or key throws into the catch.
						if (jobj.getJSONArray("sethostname").getJSONObject(0)
								.getString("status").equals("1")) {
							respMsg = jobj.getJSONArray("sethostname")
									.getJSONObject(0).getString("statusmsg");
							handResponse.sendEmptyMessage(0);
						} else {
							respMsg = jobj.getJSONArray("sethostname")
									.getJSONObject(0).getString("statusmsg");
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
			pd.dismiss();

			switch (msg.what) {
			case 0:
				// Clears the shared hostname value that onCreateView displays, so the old name is
				// no longer held after the change.
				ServerHomeInfoActivity.Hostname = "";
				Toast.makeText(mContext.getApplicationContext(),
						"Hostname Updated", Toast.LENGTH_LONG).show();
				// Without a fragment manager the fragment is detached, so the toast shows but
				// nothing is removed or reloaded.
				if (getFragmentManager() == null)
					break;
				// Removes whatever fragment sits in content_frame and reloads the home screen; the
				// host must be a HomeScreenActivityNew or the cast throws.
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

		easyTracker.set("&cd", "Server Admin Set Hostname");

		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		// End the analytics session.
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
}
