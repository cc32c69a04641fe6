/*
 * Lists the hosting accounts owned by the reseller named in the fragment arguments. onCreateView
 * sets up the list and calls fillListAccount, which on a worker thread posts a listaccts search by
 * owner, parses and sorts the reply into an AccountListingModel, wraps it in an adapter and
 * signals handAccList. On the UI thread, handAccList attaches the adapter, shows the empty-list
 * text or shows an error alert. Network failures are reported through handNWerror, which is handed
 * to WebServiceRequest. Tapping a row opens AccountInfoActivity for the chosen account on top of
 * this screen.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevel.whmapp.AccountFuncations.AccountInfoActivity;
import com.obrevel.whmapp.AccountFuncations.adapters.AccountListAdapter;
import com.obrevel.whmapp.AccountFuncations.model.AccountListingModel;
import com.obrevel.whmapp.AccountFuncations.model.Acct;
import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.resellerfunctions.adapters.ResellerAccountListAdapter;
import com.obrevel.whmapp.resellerfunctions.model.ResellerAccountListModel;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Collections;

import org.json.JSONObject;

public class ResellerEndUserListingActivity extends Fragment {

	View rootView;
	/**
	 * Rebuilt on each first-call load; the click listener indexes its account list directly, so
	 * its order must match the adapter's rows.
	 */
	AccountListingModel alm;
	ListView lvAccListing;
	AccountListAdapter ala;
	ProgressDialog pd;
	ResellerAccountListModel ralm;
	String respAccountMsg;
	String userName;
	ResellerAccountListAdapter rala;
	Context mContext;
	int pageNo = 0;
	int recordPerPage = 10;
	final int FIRST_CALL = 0;
	final int UPDATE_LIST = 10;

	String respMsg;
	/**
	 * Read from the displaySuspended argument, false by default, and given to the model before it
	 * parses.
	 */
	boolean displaySuspended = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_reseller_account_listing,
				container, false);
		mContext = getActivity();
		setHasOptionsMenu(true);

		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		pageNo = 0;
		if (getArguments() != null
				&& getArguments().containsKey("displaySuspended")) {
			displaySuspended = getArguments()
					.getBoolean("displaySuspended", false);

		}
		if (getArguments() != null && getArguments().containsKey("userName")) {
			userName = getArguments().getString("userName");

			TextView txtTitle = (TextView) rootView
					.findViewById(R.id.txtResellerAccListngTitle);

			txtTitle.setText("Accounts owned by '" + userName + "'");
		}

		lvAccListing = (ListView) rootView
				.findViewById(R.id.lvResellerAccountListing);

		lvAccListing.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// AccountInfoActivity takes its account from this static field, so it must be set
				// before that fragment is created; the position maps into alm's sorted list
				// because the adapter was built from that same model.
				AccountInfoActivity.acct = (Acct) alm.getAcct().get(position);
				Fragment frag = new AccountInfoActivity();

				// Using add rather than replace keeps this list under the new fragment, and the
				// back-stack entry lets the back key return here.
				getFragmentManager().beginTransaction()
						.add(R.id.content_frame, frag)
						.addToBackStack(AccountInfoActivity.class.getCanonicalName())
						.commit();

			}
		});

		fillListAccount(true);
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * firstCall decides whether a successful reply is parsed into a new model and adapter.
	 */
	public void fillListAccount(final boolean firstCall) {
		pd.setMessage("Loading End-User Accounts. Please wait..");
		pd.show();
		new Thread() {
			public void run() {
				try {
					JSONObject param = new JSONObject();

					// The search is by owner, so for userName "bob" the path is
					// listaccts?searchtype=owner&search=bob; param stays an empty JSON object.
					String endUrl = "listaccts?searchtype=owner&search="
							+ userName;
					String resp = WebServiceRequest.postData(
							mContext.getApplicationContext(), endUrl,
							Config.DOMAIN, Config.PORT, Config.username,
							Config.pass, param, handNWerror);
					if (WebServiceRequest.isSuccess) {
						if (firstCall) {
							alm = new AccountListingModel();
							alm.setDisplaySuspended(displaySuspended);
							alm.parse(resp);
							// A fresh AccountListingModel serves as the comparator, so the rows
							// follow its compare order, applied before the adapter is built.
							Collections.sort(alm.getAcct(),
									new AccountListingModel());
							// The model and adapter are created off the UI thread and handed over
							// through message 0, which attaches them to the list.
							ala = new AccountListAdapter(
									mContext.getApplicationContext(), alm);
							handAccList.sendEmptyMessage(0);
						}
					} else if (resp.equals("" + WebServiceRequest.CONNECTION_TIMEOUT)
							|| resp.equals("" + WebServiceRequest.SERVER_NOT_RESPONDING)) {

						// Message -1 has no case in handAccList, so this only dismisses the
						// progress dialog.
						handAccList.sendEmptyMessage(-1);
					} else {

						// Sent before parsing so the progress dialog is dismissed first; message 1
						// follows here or, when the parse throws, from the catch below.
						handAccList.sendEmptyMessage(-1);

						// throws if the error response is not JSON
						JSONObject jobj = new JSONObject(resp);

						respAccountMsg = "Operation not successful";
						handAccList.sendEmptyMessage(1);

					}
				} catch (Exception e) {
					e.printStackTrace();
					respAccountMsg = "Operation not successful";
					handAccList.sendEmptyMessage(1);
				}
			}

		}.start();
	}

	/**
	 * WebServiceRequest uses this to report failures; codes 0 to 3 choose the alert text, and any
	 * other code shows an alert with only a title.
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
	 * Each message dismisses the progress dialog first; 0 attaches the adapter and 1 shows
	 * respAccountMsg in an alert.
	 */
	Handler handAccList = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			TextView txtNoListFound;
			switch (msg.what) {
			case 0:
				if (ala != null) {
					ala.notifyDataSetChanged();
					lvAccListing.setAdapter(ala);
					// With zero rows, or with no adapter at all, the no-account text replaces the
					// list; otherwise the list is shown and the text hidden.
					if (ala.getCount() == 0) {
						txtNoListFound = (TextView) rootView
								.findViewById(R.id.txtErrorNoAccountFound);
						txtNoListFound.setVisibility(View.VISIBLE);
						lvAccListing.setVisibility(View.GONE);
					} else {
						txtNoListFound = (TextView) rootView
								.findViewById(R.id.txtErrorNoAccountFound);
						txtNoListFound.setVisibility(View.GONE);
						lvAccListing.setVisibility(View.VISIBLE);
					}

				} else {
					txtNoListFound = (TextView) rootView
							.findViewById(R.id.txtErrorNoAccountFound);
					txtNoListFound.setVisibility(View.VISIBLE);
					lvAccListing.setVisibility(View.GONE);
				}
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
				builder.setMessage(respAccountMsg);
				builder.create().show();
				break;
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		// Names this screen on the tracker before the app-view hit is sent, so the view is
		// recorded under that title.
		easyTracker.set("&cd", "Account Owned by Reseller");

		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

}
