/*
 * Terminates a reseller account from a fragment whose user name comes from the fragment arguments.
 * The submit button starts a worker thread that posts a terminatereseller request, and results
 * return to the UI thread through two handlers. handTerminateReseller acts on the parsed status,
 * while handNWerror is handed to WebServiceRequest to report connection, server and login
 * failures. A success sets update, and when the fragment later detaches, onDetach asks the parent
 * info fragment, if one was passed in, to refresh its list.
 */
package com.obrevel.whmapp.resellerfunctions;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResellerAccountTerminateActivity extends Fragment {
	Context mContext;

	View rootView;
	ProgressDialog pd;
	/**
	 * Set only by the one-argument constructor, and only when the given fragment is a
	 * ResellerAccountInfoActivity; it stays null otherwise, which makes onDetach skip the list
	 * refresh.
	 */
	ResellerAccountInfoActivity acInfo;
	String userName;
	CheckBox cbTerminateReseller;

	TextView txtUsername, txtVerify;
	String respMsg;

	public ResellerAccountTerminateActivity() {
	}

	public ResellerAccountTerminateActivity(Fragment frag) {

		if (frag instanceof ResellerAccountInfoActivity) {
			acInfo = (ResellerAccountInfoActivity) frag;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.activity_reseller_terminate_account, container, false);
		mContext = getActivity();
		setHasOptionsMenu(true);

		// One progress dialog serves the whole fragment; touching outside does not cancel it, so
		// it stays up until a handler dismisses it.
		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		txtUsername = (TextView) rootView
				.findViewById(R.id.txtResellerTerminateUserName);
		txtVerify = (TextView) rootView.findViewById(R.id.txtResellerVerify);
		cbTerminateReseller = (CheckBox) rootView
				.findViewById(R.id.cbResellerTerminate);
		if (getArguments() != null && getArguments().containsKey("userName")) {
			userName = getArguments().getString("userName");
			txtUsername.setText(userName);
			// The verify label becomes its layout text followed by the user name, and that
			// combined text is what TerminateAccount sends as the verify parameter.
			txtVerify.setText(txtVerify.getText() + userName);
		}

		Button btnSubmit = (Button) rootView.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickTerminateAccount(v);
			}

		});

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing the menu removes items the host activity added, so this screen shows no
		// options.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	public void onClickTerminateAccount(View v) {
		TerminateAccount();
	}

	/**
	 * The checkbox and verify label are read on the worker thread when the request is built: the
	 * checkbox maps to terminatereseller=1 or 0, and the verify text is URL-encoded. For user
	 * "bob" with the box checked, the path begins
	 * terminatereseller?reseller=bob&terminatereseller=1&verify=. The progress dialog shown first
	 * is dismissed by whichever handler message arrives.
	 */
	void TerminateAccount() {
		pd.setMessage("Terminating Account. Please wait..");
		pd.show();
		new Thread() {
			public void run() {
				try {
					String endUrl = "terminatereseller?reseller=" + userName
							+ "&terminatereseller="
							+ (cbTerminateReseller.isChecked() ? "1" : "0")
							+ "&verify="
							+ URLEncoder.encode(txtVerify.getText().toString());

					String resp = WebServiceRequest.postDataWithoutParam(
							mContext.getApplicationContext(), endUrl,
							Config.DOMAIN, Config.PORT, Config.username,
							Config.pass, handNWerror);
					// A successful reply is read as an object whose result array holds a status
					// field in its first element; status "1" posts message 0, and any other value
					// posts message 1 with a generic text.
					if (WebServiceRequest.isSuccess) {
						JSONObject jobj = new JSONObject(resp);

						JSONArray jArr = jobj.getJSONArray("result");
						JSONObject jobResult = jArr.getJSONObject(0);
						String status = jobResult.getString("status");
						if (status.equals("1")) {
							handTerminateReseller.sendEmptyMessage(0);
						} else {
							respMsg = "Operation not successful";
							handTerminateReseller.sendEmptyMessage(1);
						}

					} else if (resp.equals("" + WebServiceRequest.CONNECTION_TIMEOUT)
							|| resp.equals("" + WebServiceRequest.SERVER_NOT_RESPONDING)) {

						// Message -1 has no case in handTerminateReseller, so it only dismisses
						// the progress dialog.
						handTerminateReseller.sendEmptyMessage(-1);
					} else {

						handTerminateReseller.sendEmptyMessage(-1);

						// throws if the error response is not JSON
						JSONObject jobj = new JSONObject(resp);

						respMsg = "Operation not successful";
						handTerminateReseller.sendEmptyMessage(1);

					}
				} catch (Exception e) {
					// Exceptions from the request or from JSON parsing are printed and end the
					// thread.
					e.printStackTrace();
				}
			}

		}.start();

	}

	/**
	 * Runs on the UI thread and dismisses the progress dialog for every message; 0 shows a toast,
	 * marks update and pops this fragment off the back stack, and 1 shows respMsg in an alert.
	 */
	Handler handTerminateReseller = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case 0:
				Toast toast = Toast.makeText(mContext.getApplicationContext(),
						"Reseller Account Terminated", Toast.LENGTH_LONG);
				toast.show();
				update = true;
				// getFragmentManager() returns null once the fragment is no longer attached, so
				// the pop is skipped then.
				if (ResellerAccountTerminateActivity.this.getFragmentManager() != null)
					ResellerAccountTerminateActivity.this.getFragmentManager()
							.popBackStack();
				break;
			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.setTitle("WHMApp");
				builder.setMessage(respMsg);
				builder.create().show();
				break;
			}
		}

	};
	/**
	 * Passed to WebServiceRequest as its error callback; codes 0 to 3 pick the alert text for bad
	 * connectivity, no connection, a server error and a failed login, and any other code shows an
	 * alert with only a title.
	 */
	Handler handNWerror = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, final int id) {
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
			builder.create().show();
		}
	};

	/**
	 * Set true by a successful termination; onDetach reads it and clears it, so the parent list
	 * refreshes only once.
	 */
	boolean update = false;

	@Override
	public void onDetach() {

		super.onDetach();
		if (update) {
			update = false;
			if (acInfo != null)
				acInfo.onUpdateList();
		}
	}

	/**
	 * Leaves the screen by popping the back stack without sending any request.
	 */
	public void onCilckCancel(View v) {
		ResellerAccountTerminateActivity.this.getFragmentManager()
				.popBackStack();
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		// Sets the screen name on the tracker so that the app-view hit sent next is recorded under
		// this title.
		easyTracker.set("&cd", "Terminate Reseller Account");

		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
}
