/*
 * Shows the server's service status list in a fragment. onCreateView builds the views and a
 * progress dialog, then fillServiceList fetches the "servicestatus" response on a worker thread,
 * parses it into a ServiceStatusListModel and wraps it in a ServiceStatusAdapter. The worker never
 * touches views: it posts to handServiceList, which installs the adapter or shows an alert, or to
 * handNWerror, which shows an error dialog. filterList parses the stored raw response again and
 * drops services according to two flags. The options menu opens a ServiceStatusFilterDialog that
 * is given this fragment and those flags.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.service.adapter.ServiceStatusAdapter;
import com.obrevel.whmapp.service.model.ServiceStatusListModel;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import org.json.JSONObject;

public class ServiceStatusListingActivity extends Fragment {

	View rootView;
	ListView lvServiceListing;
	Context mContext;

	ProgressDialog pd;
	/**
	 * serviceList holds the model parsed last. filterList sets filtered to that same object, not a
	 * copy, so its removals also change serviceList.
	 */
	ServiceStatusListModel serviceList;
	ServiceStatusListModel filtered;
	ServiceStatusAdapter serviceAdapter;
	/**
	 * Holds the raw response text from the last successful fetch, which filterList parses again.
	 * On a failed JSON reply it is overwritten with the alert text that message 1 shows.
	 */
	String respServiceList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_service_status_listing,
				container, false);

		mContext = getActivity();
		// The dialog is created once per view. fillServiceList changes its message, and both
		// handlers dismiss it.
		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);

		// Without this call, onCreateOptionsMenu is not called for this fragment and the filter
		// item never appears.
		this.setHasOptionsMenu(true);

		lvServiceListing = (ListView) rootView
				.findViewById(R.id.lvServiceStatusListing);

		lvServiceListing.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {

			}
		});

		// The fetch starts as soon as the view exists, and its result arrives later through a
		// handler.
		fillServiceList();
		return rootView;
	}

	/**
	 * The handler is created with the fragment. Message 0 shows serviceAdapter in the list, and
	 * message 1 shows respServiceList in an alert.
	 */
	Handler handServiceList = new Handler() {
		// This runs on the handler's thread, which is how the worker thread's results reach the
		// views. pd is dismissed for every message code.
		public void handleMessage(Message paramMessage) {
			pd.dismiss();

			switch (paramMessage.what) {
			case 0:
				// A null adapter means no fetch has succeeded yet, so the empty-state text is
				// shown just as for a zero count.
				if (serviceAdapter != null) {
					serviceAdapter.notifyDataSetChanged();
					// The adapter is set every time because fillServiceList and filterList each
					// build a new adapter object rather than updating the old one.
					lvServiceListing.setAdapter(serviceAdapter);

					// With zero services the list is hidden and txtErrorNoAccountFound is shown,
					// otherwise the reverse. This lets a later non-empty result undo an earlier
					// empty one.
					if (serviceAdapter.getCount() == 0) {
						((TextView) rootView
								.findViewById(R.id.txtErrorNoAccountFound))
								.setVisibility(View.VISIBLE);
						lvServiceListing.setVisibility(View.GONE);
					} else {
						((TextView) rootView
								.findViewById(R.id.txtErrorNoAccountFound))
								.setVisibility(View.GONE);
						lvServiceListing.setVisibility(View.VISIBLE);
					}

				} else {
					((TextView) rootView
							.findViewById(R.id.txtErrorNoAccountFound))
							.setVisibility(View.VISIBLE);
					lvServiceListing.setVisibility(View.GONE);
				}

				break;
			case 1:
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
						mContext);
				dialogBuilder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				dialogBuilder.setTitle("WHMApp");
				// At this point respServiceList holds the text set just before message 1 was sent.
				dialogBuilder.setMessage(respServiceList);

				AlertDialog dialog = dialogBuilder.create();
				dialog.show();

				break;
			default:
				break;
			}

		}
	};

	public void fillServiceList() {
		pd.setMessage("Loading Services. Please wait..");
		pd.show();

		// The network call runs off the UI thread, and every result goes back through a handler.
		new Thread() {
			public void run() {
				try {

					String resp = WebServiceRequest
							.postDataWithoutParam(getActivity()
									.getApplicationContext(),
									"servicestatus",
									Config.DOMAIN, Config.PORT, Config.username,
									Config.pass, handNWerror);

					// Success is read from WebServiceRequest.isSuccess after the call returns, not
					// from the response text. When it is false and resp equals the text of
					// CONNECTION_TIMEOUT or SERVER_NOT_RESPONDING, this method sends no message.
					if (WebServiceRequest.isSuccess) {
						serviceList = new ServiceStatusListModel();
						respServiceList = resp;

						serviceList.parse(resp);

						serviceAdapter = new ServiceStatusAdapter(mContext,
								serviceList);
						handServiceList.sendEmptyMessage(0);
					} else if (!resp.equals("" + WebServiceRequest.CONNECTION_TIMEOUT)
							&& !resp.equals(""
									+ WebServiceRequest.SERVER_NOT_RESPONDING)) {
						// Throws if the response is not valid JSON
						new JSONObject(resp);
						// This line is reached only for a failed reply that parsed as JSON. A
						// reply that is not JSON throws instead and lands in the catch.
						respServiceList = "Operation not successful";
						handServiceList.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception here, including a JSON parse failure, shows handNWerror's code
					// 2 text.
					handNWerror.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	boolean defualtFilterEnabled;
	boolean defualtFilterMoniter;

	/**
	 * This runs on the caller's thread and parses respServiceList anew, so each call starts from
	 * the full list instead of narrowing the previous result. For example, with enabled true and
	 * monitor false, disabled services are removed and unmonitored ones stay. Message 0 then shows
	 * the new adapter, or the empty-state text if nothing remains.
	 */
	public void filterList(boolean defualtFilterEnabled, boolean defualtFilterMoniter) {

		this.defualtFilterEnabled = defualtFilterEnabled;
		this.defualtFilterMoniter = defualtFilterMoniter;

		serviceList = new ServiceStatusListModel();
		serviceList.parse(respServiceList);
		filtered = serviceList;
		
		if(this.defualtFilterEnabled)
		filtered.removeDisabledService();
		
		if(this.defualtFilterMoniter){
		filtered.removeUnmoniterredService();
		}
		
		serviceAdapter = new ServiceStatusAdapter(mContext, filtered);
		handServiceList.sendEmptyMessage(0);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		menu.add(Menu.NONE, MENU_SHOW_UNMONITERED_TO, 0, "Filter services");
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Item id used to match the menu entry added in onCreateOptionsMenu.
	 */
	final int MENU_SHOW_UNMONITERED_TO = 2010;

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		switch (menuItem.getItemId()) {
		case MENU_SHOW_UNMONITERED_TO:

			// The dialog gets this fragment and the two flags last stored by filterList. Both
			// flags are false until filterList has run, since boolean fields default to false.
			ServiceStatusFilterDialog ssfd = new ServiceStatusFilterDialog(
					mContext, this, defualtFilterEnabled,
					defualtFilterMoniter);
			ssfd.show();

			break;
		}

		return super.onOptionsItemSelected(menuItem);
	}

	/**
	 * This handler is passed into WebServiceRequest.postDataWithoutParam and also receives code 2
	 * from the catch in fillServiceList. Codes 0 to 3 choose the message. Any other code shows a
	 * dialog with only the title and an OK button.
	 */
	Handler handNWerror = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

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
	public void onStart() {
		super.onStart();
		// Set the screen name
		EasyTracker tracker = EasyTracker.getInstance(getActivity());

		// Setting &cd names the screen, so the app-view hit sent next is recorded under that name.
		tracker.set("&cd", "Service Functions Service Status");
		tracker.send(MapBuilder.createAppView().build());
		
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the screen view sent in onStart and passes the hosting activity.
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
}
