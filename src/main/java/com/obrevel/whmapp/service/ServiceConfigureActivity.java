/*
 * Edits whether one service is enabled and monitored and sends that choice to the server.
 * onCreateView fills the name and check boxes from the fragment arguments. The submit button runs
 * ConfigureService on a new thread, and handResponse reports the result on the fragment's thread.
 * On success it sets update and pops the back stack, and onDetach then asks the host activity to
 * refresh its service listing.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.HomeScreenActivityNew;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import org.json.JSONObject;

public class ServiceConfigureActivity extends Fragment {

	Context mContext;
	ProgressDialog pd;
	View rootView;

	TextView txtName;
	CheckBox cbMonitered, cbEnabled;

	String serviceName;

	String respMsg;

	boolean isEnabled = false;
	boolean isMonitered = false;

	Handler handResponse = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every what code closes the dialog first; -1 does nothing else.
			pd.dismiss();
			switch (msg.what) {
			case 0:

				Toast.makeText(mContext.getApplicationContext(), respMsg,
						Toast.LENGTH_LONG).show();

				// Must be set before the pop, because removing this fragment ends in onDetach,
				// which reads the flag.
				update = true;
				// getFragmentManager returns null once the fragment is detached, and then the pop
				// is skipped.
				if (getFragmentManager() != null)
					getFragmentManager().popBackStack();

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
	 * Stays true from a successful save until onDetach consumes it.
	 */
	boolean update = false;

	/**
	 * Maps what 0 to 3 to fixed connectivity, server and login messages; other values give an
	 * alert with only a title.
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
		rootView = inflater.inflate(R.layout.activity_service_configure,
				container, false);

		mContext = getActivity();

		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);

		cbMonitered = (CheckBox) rootView
				.findViewById(R.id.cbServiceConfigureMonitered);
		cbEnabled = (CheckBox) rootView
				.findViewById(R.id.cbServiceConfigureEnabled);
		txtName = (TextView) rootView.findViewById(R.id.txtServiceConfigureName);
		
		// getArguments must not be null here; the listing screen sets name, displayName, enabled
		// and monitered. Only name is checked, and a missing boolean reads as false.
		if (getArguments().containsKey("name")) {
			serviceName = getArguments().getString("name");
			txtName.setText(getArguments().getString("displayName"));
			isEnabled = getArguments().getBoolean("enabled");
			isMonitered = getArguments().getBoolean("monitered");
		}
		
		// Without a name argument both boxes start unchecked.
		cbEnabled.setChecked(isEnabled);
		cbMonitered.setChecked(isMonitered);
		
		((Button)rootView.findViewById(R.id.btnSubmit)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 
				onClickSubmit(v);
			}
		});

		return rootView;
	}

	
	public void onClickSubmit(View v){
		
		ConfigureService();
	}
	
	public void ConfigureService() {

		pd.show();
		Thread thread = new Thread() {
			public void run() {

				try {

					// The query is built from the check boxes on the worker thread at send time.
					// For service httpd with only Enabled ticked it reads
					// configureservice?service=httpd&enabled=1&monitored=0.
					String resp = WebServiceRequest.postDataWithoutParam(
							mContext.getApplicationContext(), "configureservice?service="
							+ serviceName+"&enabled="+(cbEnabled.isChecked()? "1":"0") +"&monitored="+
							(cbMonitered.isChecked()? "1":"0"), Config.DOMAIN, Config.PORT,
							Config.username, Config.pass, handNWerror);

					if (WebServiceRequest.isSuccess) {
						JSONObject jobj = new JSONObject(resp);

						// Success needs result[0].status to equal the string "1". In both branches
						// result[0].statusmsg becomes the message shown.
						if (jobj.getJSONArray("result").getJSONObject(0)
								.getString("status").equals("1")) {
							respMsg = jobj.getJSONArray("result")
									.getJSONObject(0).getString("statusmsg");
							handResponse.sendEmptyMessage(0);
						} else {
							respMsg = jobj.getJSONArray("result")
									.getJSONObject(0).getString("statusmsg");
							handResponse.sendEmptyMessage(1);
						}
					} else {
						if (resp.equals(WebServiceRequest.CONNECTION_TIMEOUT
								+ "")
								|| resp.equals(WebServiceRequest.SERVER_NOT_RESPONDING
										+ "")) {
							 // what -1 only dismisses the progress dialog.
							 handResponse.sendEmptyMessage(-1);
						} else {
							// The -1 closes the dialog, and the what 1 that follows shows the
							// generic alert.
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
			}
		};
		thread.start();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();

		// The host activity must be a HomeScreenActivityNew, or the cast throws. Clearing the flag
		// keeps a later detach from refreshing again.
		if (update) {
			((HomeScreenActivityNew) getActivity()).onUpdateServiceListing();
			update = false;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());

		easyTracker.set("&cd", "Service Function Service Confgure");
		easyTracker.send(MapBuilder.createAppView().build());

	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

}
