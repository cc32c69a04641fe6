/*
 * Lists server services for restarting and sends a restart request for one of them.
 * fillServiceList, started from onCreateView, and restartService each show the shared progress
 * dialog and make a request on a new thread. Each then posts a what code to a Handler, which
 * dismisses the dialog and updates the screen. The worker threads pass results through the fields
 * serviceAdapter, serviceList and respMsg, which must be written before the message is sent. The
 * adapter receives this fragment, and both requests pass handNWerror to WebServiceRequest.
 */
package com.obrevel.whmapp.service;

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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.service.adapter.RestartServiceAdapter;
import com.obrevel.whmapp.service.model.ServiceStatusListModel;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import org.json.JSONObject;

public class RestartServiceListingActivity extends Fragment {

	Context mContext;
	ProgressDialog pd;
	View rootView;

	ServiceStatusListModel serviceList;
	RestartServiceAdapter serviceAdapter;

	ListView lvServiceListing;

	String respMsg;
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the fragment, so
	 * handleMessage runs there. The worker threads post here instead of touching views themselves.
	 * what 0 shows the list and 1 shows respMsg in an alert.
	 */
	Handler handServiceList = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissing before the switch means every what value, unknown ones included, closes
			// the progress dialog.
			pd.dismiss();
			switch (msg.what) {
			case 0:
				// serviceAdapter stays null until a load succeeds, and then only the empty-state
				// text is shown.
				if (serviceAdapter != null) {
					serviceAdapter.notifyDataSetChanged();
					// The adapter is attached here rather than on the worker thread, so view
					// changes stay on the handler's thread.
					lvServiceListing.setAdapter(serviceAdapter);

					// The txtErrorNoAccountFound text serves as the empty message; zero rows hides
					// the list, for example when removeDisabledService removed every parsed
					// service.
					if (serviceAdapter.getCount() == 0) {
						((TextView) rootView.findViewById(R.id.txtErrorNoAccountFound))
								.setVisibility(View.VISIBLE);
						lvServiceListing.setVisibility(View.GONE);
					} else {
						((TextView) rootView.findViewById(R.id.txtErrorNoAccountFound))
								.setVisibility(View.GONE);
						lvServiceListing.setVisibility(View.VISIBLE);

					}
				} else {
					((TextView) rootView.findViewById(R.id.txtErrorNoAccountFound))
							.setVisibility(View.VISIBLE);
					lvServiceListing.setVisibility(View.GONE);
				}
				break;

			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(
						mContext);
				// The OK listener is empty, so clicking it just closes the alert.
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
							}
						});

				builder.setTitle("WHMApp");
				builder.setMessage(respMsg);
				builder.create().show();
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Handles the outcome of restartService. what 0 shows respMsg as a toast and 1
	 * shows it in an alert. Any other code only closes the progress dialog.
	 */
	Handler handRestart = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext, respMsg, Toast.LENGTH_SHORT).show();
				break;

			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(
						mContext);
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
							}
						});

				builder.setTitle("WHMApp");
				builder.setMessage(respMsg);
				builder.create().show();
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Shows a fixed alert chosen by what: 0 bad connectivity, 1 no Internet, 2 server error, 3 bad
	 * login. Any other value leaves the message unset, so the alert shows only its title.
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

			builder.create().show();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_restart_service_listing,
				container, false);

		mContext = getActivity();

		// This one dialog is reused by every request, and each request sets its message before
		// showing it.
		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);

		lvServiceListing = (ListView) rootView.findViewById(R.id.lvRestartServiceListing);
		// Row clicks do nothing on this screen.
		lvServiceListing.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
			}
		});

		fillServiceList();

		return rootView;
	}

	/**
	 * Loads service status on a worker thread, then passes the result to handServiceList with
	 * what 0.
	 */
	public void fillServiceList() {
		pd.setMessage("Loading Services. Please wait..");
		pd.show();
		Thread thread = new Thread() {
			public void run() {

				try {

					// This is a blocking network call. The outcome is read from the static
					// WebServiceRequest.isSuccess right after it, not from resp.
					String resp = WebServiceRequest.postDataWithoutParam(
							getActivity().getApplicationContext(),
							"servicestatus", Config.DOMAIN,
							Config.PORT, Config.username, Config.pass, handNWerror);
					if (WebServiceRequest.isSuccess) {
						// Building the JSONObject makes a body that is not JSON throw, and the
						// catch turns that into the alert.
						JSONObject jobj = new JSONObject(resp);

						serviceList = new ServiceStatusListModel();
						serviceList.parse(resp);
						serviceList.removeDisabledService();

						serviceAdapter = new RestartServiceAdapter(mContext, serviceList,
								RestartServiceListingActivity.this);
						handServiceList.sendEmptyMessage(0);
					} else {
						// For the timeout and not-responding codes nothing is posted from here, so
						// handServiceList does not run for them.
						if (resp.equals(WebServiceRequest.CONNECTION_TIMEOUT
								+ "")
								|| resp.equals(WebServiceRequest.SERVER_NOT_RESPONDING
										+ "")) {
						} else {
							JSONObject jobj = new JSONObject(resp);
							respMsg = "Operation not successful";
							handServiceList.sendEmptyMessage(1);
						}
					}
				} catch (Exception e) {
					// Any exception, parse errors included, ends in what 1 with the generic
					// message.
					e.printStackTrace();
					respMsg = "Operation not successful";
					handServiceList.sendEmptyMessage(1);
				}
			}
		};
		thread.start();
	}

	/**
	 * Restarts one service by its internal name; displayName only feeds the dialog and the result
	 * text. Example: with displayName Apache and a response whose restart array starts with result
	 * "1", respMsg becomes "Apache successfully restarted" and a toast is shown. Any other result
	 * shows the alert.
	 */
	public void restartService(final String serviceName, final String displayName) {
		pd.setMessage("Restarting " + displayName + " service. Please wait..");
		pd.show();
		Thread thread = new Thread() {
			public void run() {

				try {

					String resp = WebServiceRequest.postDataWithoutParam(
							getActivity().getApplicationContext(),
							"restartservice?service=" + serviceName, Config.DOMAIN,
							Config.PORT, Config.username, Config.pass, handNWerror);
					if (WebServiceRequest.isSuccess) {
						JSONObject jobj = new JSONObject(resp);
						if (jobj.getJSONArray("restart").getJSONObject(0)
								.getString("result").equals("1")) {
							respMsg = "" + displayName + " successfully restarted";
							handRestart.sendEmptyMessage(0);
						} else {
							respMsg = "Unable to restart service";
							handRestart.sendEmptyMessage(1);
						}
					} else {
						if (resp.equals(WebServiceRequest.CONNECTION_TIMEOUT
								+ "")
								|| resp.equals(WebServiceRequest.SERVER_NOT_RESPONDING
										+ "")) {
						} else {
							// what -1 falls to the default case and only dismisses the dialog; the
							// what 1 posted after it then shows the alert.
							handRestart.sendEmptyMessage(-1);
							JSONObject jobj = new JSONObject(resp);
							respMsg = "Operation not successful";
							handRestart.sendEmptyMessage(1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					respMsg = "Operation not successful";
					handRestart.sendEmptyMessage(1);
				}
			}
		};
		thread.start();
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());

		// The screen name is set on the tracker before the app view hit is sent, so the hit
		// carries it.
		easyTracker.set("&cd", "Service Functions Restart Service");
		easyTracker.send(MapBuilder.createAppView().build());

	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the tracker use in onStart.
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

}
