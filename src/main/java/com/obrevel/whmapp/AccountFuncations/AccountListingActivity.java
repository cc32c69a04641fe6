/*
 * Lists hosting accounts in a fragment, and selecting a row opens that account's details. fillList
 * fetches listaccts on a background thread and parses it into alm, filtered by the suspended and
 * locked flags from the arguments. handAccList then either removes reseller accounts through
 * fillResellerList when Config.isRoot is set, or just sorts the list. Both paths end in
 * handResellerAccList, which binds the list to the ListView. While the fragment is resumed, a text
 * watcher filters alm by domain into filteredAccounts. The row click handler reads
 * filteredAccounts or shownAlm, whichever the adapter is showing.
 */
package com.obrevel.whmapp.AccountFuncations;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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

public class AccountListingActivity extends Fragment {
	View rootView;
	ListView lvAccListing;
	ProgressDialog pd;
	String respMsg;
	/**
	 * alm holds every parsed account, filteredAccounts holds the current filter matches, and
	 * shownAlm is the list last handed to a new adapter.
	 */
	AccountListingModel alm,filteredAccounts,shownAlm;
	AccountListAdapter ala;
	EditText edFilter;
	int pageNo = 0, recordPerPage = 10;
	final int FIRST_CALL = 0, UPDATE_LIST = 10;
	ResellerAccountListModel ralm;
	ResellerAccountListAdapter rala;
	boolean displaySuspended = false, displayLocked = false;
	TextWatcher txtListner = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// Rebuilds filteredAccounts from alm on each edit, keeping accounts whose domain contains
		// the typed text. String.contains is case-sensitive, and an empty filter matches every
		// account.
		@Override
		public void afterTextChanged(Editable s) {
			if (alm != null && alm.getAcct() != null) {
				filteredAccounts.getAcct().clear();
				for (int i = 0; i < alm.getAcct().size(); i++) {
					// For example, typing "ex" keeps "example.com" and drops "test.org".
					if (alm.getAcct().get(i).getDomain()
							.contains(s.toString())) {
						filteredAccounts.getAcct().add(alm.getAcct().get(i));
					}
				}
				filteredAccounts.getAcct().trimToSize();
				ala.updateAdapter(filteredAccounts);
				ala.notifyDataSetChanged();

				// When nothing matches, the list is hidden and the "no account" text is shown
				// instead. Because of this, a click never happens while filteredAccounts is empty
				// after filtering.
				if (ala.getCount() == 0) {
					((TextView) rootView
							.findViewById(R.id.txtErrorNoAccountFound))
							.setVisibility(View.VISIBLE);
					lvAccListing.setVisibility(View.GONE);
				} else {
					((TextView) rootView
							.findViewById(R.id.txtErrorNoAccountFound))
							.setVisibility(View.GONE);
					lvAccListing.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	public AccountListingActivity() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_account_listing,
				container, false);
		pd = new ProgressDialog(getActivity());
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);

		pageNo = 0;
		if (getArguments() != null
				&& getArguments().containsKey("displaySuspended")) {
			displaySuspended = getArguments().getBoolean("displaySuspended",
					false);
		}

		if (getArguments() != null
				&& getArguments().containsKey("displayLocked")) {
			displayLocked = getArguments().getBoolean("displayLocked", false);
		}
		// The locked flag is checked last, so with both flags true the title reads "List Locked
		// Accounts". onStart also uses this title as the analytics screen name.
		if (displaySuspended)
			((TextView) rootView.findViewById(R.id.txtAccountListingTitle))
					.setText("List Suspended Accounts");
		else
			((TextView) rootView.findViewById(R.id.txtAccountListingTitle))
					.setText("List Active Accounts");
		if (displayLocked)
			((TextView) rootView.findViewById(R.id.txtAccountListingTitle))
					.setText("List Locked Accounts");

		lvAccListing = (ListView) rootView.findViewById(R.id.lvAccountListing);
		lvAccListing.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Before any filtering, filteredAccounts is empty and the adapter still shows
				// shownAlm, so the position indexes shownAlm. After filtering, the adapter shows
				// filteredAccounts.
				if (filteredAccounts.getAcct() != null
						&& filteredAccounts.getAcct().size() > 0) {
					AccountInfoActivity.acct = filteredAccounts.getAcct().get(
							position);
				} else {
					AccountInfoActivity.acct = shownAlm.getAcct().get(position);
				}
				Fragment fragment = new AccountInfoActivity();
				getFragmentManager()
						.beginTransaction()
						.add(R.id.content_frame, fragment)
						.addToBackStack(
								AccountInfoActivity.class.getCanonicalName())
						.commit();
			}
		});
		// fillList only starts a thread. Its handlers run on the main thread after this method
		// returns, so filteredAccounts is already created by the time handResellerAccList clears
		// it.
		fillList(true);
		edFilter = (EditText) rootView.findViewById(R.id.edAccountListingFilter);
		filteredAccounts=new AccountListingModel();
		return rootView;
	}

	/**
	 * The watcher is removed here and re-added in onResume, so the list is filtered only while the
	 * fragment is resumed.
	 */
	@Override
	public void onPause() {
		super.onPause();
		edFilter.removeTextChangedListener(txtListner);
	}

	@Override
	public void onResume() {
		super.onResume();
		edFilter.addTextChangedListener(txtListner);
	}

	/**
	 * Sends an empty JSON body to listaccts. The parse depends on displaySuspended and
	 * displayLocked being applied to the model first. The firstCall argument is not read.
	 */
	public void fillList(final boolean firstCall) {
		pd.setMessage("Loading Accounts. Please wait..");
		pd.show();

		new Thread() {
			public void run() {
				try {

					final JSONObject jobj = new JSONObject();
					String resp = WebServiceRequest.postData(getActivity()
							.getApplicationContext(), "listaccts?",
							Config.DOMAIN, Config.PORT, Config.username,
							Config.pass, jobj, handNWerror);
					// On success, alm is replaced with the new parse and code 0 goes to
					// handAccList, which continues the chain on the main thread.
					if (WebServiceRequest.isSuccess) {
						alm = new AccountListingModel();
						alm.setDisplaySuspended(displaySuspended);
						alm.setDisplayOnlyLocked(displayLocked);
						alm.parse(resp);
						handAccList.sendEmptyMessage(0);
					} else {
						// Something went wrong
						if (resp.equals(WebServiceRequest.CONNECTION_TIMEOUT
								+ "")
								|| resp.equals(WebServiceRequest.SERVER_NOT_RESPONDING
										+ "")) {
							// Code -1 matches no case in handAccList, so it has no effect there.
							handAccList.sendEmptyMessage(-1);
						} else {
							handAccList.sendEmptyMessage(-1);
							JSONObject jobj1 = new JSONObject(resp);
							respMsg = "Operation not successful";
							handAccList.sendEmptyMessage(1);
						}
					}
				} catch (Exception e) {
					// Any exception in the request or the parsing goes to handResellerAccList with
					// code 1. That dismisses the progress dialog and shows respMsg.
					e.printStackTrace();
					respMsg = "Operation not successful";
					handResellerAccList.sendEmptyMessage(1);
				}

			}

		}.start();
	}

	/**
	 * Called only for root users after alm is loaded. It fetches listresellers, removes reseller
	 * accounts from alm, and sorts the remainder using an AccountListingModel instance as the
	 * comparator.
	 */
	public void fillResellerList() {
		new Thread() {
			public void run() {
				try {
					JSONObject jobj = new JSONObject();
					String resp = WebServiceRequest.postDataWithoutParam(
							getActivity().getApplicationContext(),
							"listresellers", Config.DOMAIN, Config.PORT,
							Config.username, Config.pass, handNWerror);
					if (WebServiceRequest.isSuccess) {

						ralm = new ResellerAccountListModel();
						ralm.parse(resp);

						alm = ralm.removeResellerAccount(alm);
						Collections.sort(alm.getAcct(),
								new AccountListingModel());
						handResellerAccList.sendEmptyMessage(0);
					} else {
						// Something went wrong
						if (resp.equals(WebServiceRequest.CONNECTION_TIMEOUT
								+ "")
								|| resp.equals(WebServiceRequest.SERVER_NOT_RESPONDING
										+ "")) {
							handResellerAccList.sendEmptyMessage(-1);
						} else {
							handResellerAccList.sendEmptyMessage(-1);
							JSONObject jobj1 = new JSONObject(resp);
							respMsg = "Operation not successful";
							handResellerAccList.sendEmptyMessage(1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Case 0 branches on Config.isRoot. Root users need the extra reseller request before display,
	 * while other users sort and move straight to display. This handler never dismisses the
	 * progress dialog, so that is left to handResellerAccList or handNWerror.
	 */
	Handler handAccList = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				// Success
				if (Config.isRoot)
					fillResellerList();
				else {
					Collections.sort(alm.getAcct(),
							new AccountListingModel());
					handResellerAccList.sendEmptyMessage(0);
				}
				break;

			case 1: {
				// Operation failed
				Context mContext = getActivity();
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// User clicked OK button
							}
						});
				builder.setTitle("WHMApp");
				builder.setMessage(respMsg);
				AlertDialog dialog = builder.create();
				dialog.show();
				break;

			}
			}
		}
	};

	/**
	 * Given to both request calls. It dismisses the progress dialog and maps codes 0 to 3 to alert
	 * messages, and any other code shows the alert with only a title.
	 */
	Handler handNWerror = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();

			Context mContext = getActivity();
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// User clicked OK button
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

			AlertDialog dialog = builder.create();
			dialog.show();
		}
	};

	/**
	 * The final step of loading. Case 0 binds the freshly loaded alm, and case 1 shows respMsg in
	 * an alert.
	 */
	Handler handResellerAccList = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {

			case 0:
				// Success
				// The new list is shown unfiltered, so taps must index alm, not an older filter.
				filteredAccounts.getAcct().clear();
				// shownAlm keeps the adapter's list so that row clicks index the same list that is
				// on screen.
				shownAlm = alm;
				ala = new AccountListAdapter(getActivity()
						.getApplicationContext(), shownAlm);
				if (ala != null) {

					ala.notifyDataSetChanged();
					lvAccListing.setAdapter(ala);
					if (ala.getCount() == 0) {
						((TextView) rootView
								.findViewById(R.id.txtErrorNoAccountFound))
								.setVisibility(View.VISIBLE);
						lvAccListing.setVisibility(View.GONE);
					} else {
						((TextView) rootView
								.findViewById(R.id.txtErrorNoAccountFound))
								.setVisibility(View.GONE);
						lvAccListing.setVisibility(View.VISIBLE);
					}
				} else {
					((TextView) rootView
							.findViewById(R.id.txtErrorNoAccountFound))
							.setVisibility(View.VISIBLE);
					lvAccListing.setVisibility(View.GONE);
				}
				break;

			case 1: {
				// Operation failed
				Context mContext = getActivity();
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// User clicked OK button
							}
						});
				builder.setTitle("WHMApp");
				builder.setMessage(respMsg);
				AlertDialog dialog = builder.create();
				dialog.show();
				break;

			}
			}
		}
	};
	/**
	 * Combines the user type with the current title text, for example the root label plus "List
	 * Suspended Accounts", to name the analytics screen.
	 */
	@Override
	public void onStart() {
		super.onStart();
		String usrType;
		if(Config.isRoot)
			usrType=getString(R.string.analytic_root);
		else
			usrType=getString(R.string.analytic_reseller);
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity()); 
	    easyTracker.set("&cd",usrType+((TextView) rootView.findViewById(R.id.txtAccountListingTitle)).getText().toString());
	    easyTracker.send(MapBuilder.createAppView().build());
	}

	/**
	 * Stops the tracker against the host activity, matching the screen view sent in onStart.
	 */
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
}
