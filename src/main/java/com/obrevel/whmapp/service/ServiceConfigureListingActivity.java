/*
 * Lists server services and opens a configuration screen for the one the user taps. onCreateView
 * starts fillServiceList, whose worker thread parses the servicestatus response into serviceList,
 * builds a ServiceConfigAdapter and posts what 0 to handServiceList. That handler shows the rows
 * or the empty text. Tapping a row copies that service's fields into arguments for a
 * ServiceConfigureActivity pushed onto the back stack. serviceList is written on the worker thread
 * and read by the click listener, which can fire only after the adapter has been set.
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

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.service.adapter.ServiceConfigAdapter;
import com.obrevel.whmapp.service.model.ServiceStatusListModel;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import org.json.JSONObject;

public class ServiceConfigureListingActivity extends Fragment {

	Context mContext;
	ProgressDialog pd;
	View rootView;

	ServiceStatusListModel serviceList;
	ServiceConfigAdapter serviceAdapter;

	ListView lvServiceListing;

	String respMsg;
	/**
	 * Bound to the looper of the thread that builds the fragment. what 0 attaches the adapter and
	 * switches between the list and the empty text. 1 shows respMsg in an alert.
	 */
	Handler handServiceList = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before the switch, so unknown codes still close the dialog.
			pd.dismiss();
			switch (msg.what) {
			case 0:
				// A null adapter means no load has succeeded, and only the empty text is shown.
				if (serviceAdapter != null) {
					serviceAdapter.notifyDataSetChanged();
					lvServiceListing.setAdapter(serviceAdapter);

					// Zero rows, such as when every service was removed as uninstalled, hides the
					// list and shows txtErrorNoAccountFound.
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

		}
	};

	/**
	 * Maps what 0 to 3 to fixed connectivity, server and login messages; any other value gives an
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
		rootView = inflater.inflate(R.layout.activity_service_configure_listing, container,
				false);

		mContext = getActivity();

		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);

		// Each row opens the configuration screen for that service.
		lvServiceListing = (ListView) rootView.findViewById(R.id.lvServiceStatusListing);
		lvServiceListing.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				
				Fragment fragment = new ServiceConfigureActivity();
				Bundle bundle = new Bundle();
				// pos indexes serviceList.getServiceStatus() directly, so the adapter must show
				// rows in the same order and count as that list.
				bundle.putString("name", serviceList.getServiceStatus().get(pos).getName());
				bundle.putString("displayName", serviceList.getServiceStatus().get(pos).getDisplayName());
				bundle.putBoolean("enabled", serviceList.getServiceStatus().get(pos).isEnabled());
				bundle.putBoolean("monitered", serviceList.getServiceStatus().get(pos).isMonitered());
				fragment.setArguments(bundle);
				
				// add rather than replace keeps this list under the new fragment, so popping the
				// entry named after this class returns here without rerunning onCreateView.
				getFragmentManager().beginTransaction().add(R.id.content_frame, fragment)
				.addToBackStack(ServiceConfigureListingActivity.class.getCanonicalName()).commit();
			}
		});

		fillServiceList();

		return rootView;
	}

	public void fillServiceList() {
		pd.setMessage("Loading Services. Please wait..");
		pd.show();
		Thread thread = new Thread() {
			public void run() {

				try {

					String resp = WebServiceRequest.postDataWithoutParam(
							getActivity().getApplicationContext(),
							"servicestatus", Config.DOMAIN, Config.PORT,
							Config.username, Config.pass, handNWerror);
					// The outcome comes from the static WebServiceRequest.isSuccess, set by the
					// call just made.
					if (WebServiceRequest.isSuccess) {
						JSONObject jobj = new JSONObject(resp);

						serviceList = new ServiceStatusListModel();
						serviceList.parse(resp);
						// This list is pruned with removeUnInstalledService, while the restart
						// screen uses removeDisabledService.
						serviceList.removeUnInstalledService();

						serviceAdapter = new ServiceConfigAdapter(
								mContext, serviceList);
						handServiceList.sendEmptyMessage(0);
					} else {
						// For the timeout and not-responding codes nothing is posted, so
						// handServiceList does not run.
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
					// Any exception, a response that is not JSON included, ends in the generic
					// alert.
					e.printStackTrace();
					respMsg = "Operation not successful";
					handServiceList.sendEmptyMessage(1);
				}
			}
		};
		thread.start();
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());

		// The screen name is set before the app view hit is sent, so the hit carries it.
		easyTracker.set("&cd", "Service Functions Service Configure Listing");
		easyTracker.send(MapBuilder.createAppView().build());

	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the tracker use in onStart.
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

}
