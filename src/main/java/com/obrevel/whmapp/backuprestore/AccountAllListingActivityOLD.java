/*
 * Loads every hosting account once when the view is created and lets the user narrow the list by
 * typing part of a domain; a tapped row opens the restore screen for that account. fillList
 * requests listaccts on a worker thread, parses the reply into alm and signals handAccList, which
 * sorts alm and binds the adapter. A text watcher, attached in onResume and removed in onPause,
 * copies matching accounts from alm into filteredAccounts and points the adapter at them. The
 * click listener picks whichever of the two models the adapter is showing.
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
import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Collections;

import org.json.JSONObject;

public class AccountAllListingActivityOLD extends Fragment {

	/**
	 * Full account list from the single load; filtering reads it but never changes it.
	 */
	AccountListingModel alm;
	/**
	 * Holds the accounts from alm that pass the current filter; its list is cleared and refilled
	 * on every text change, and an empty list also stands for no filter applied yet.
	 */
	AccountListingModel filteredAccounts;
	String respMsg;
	ListView lvAccListing;
	AccountListAdapter ala;
	ProgressDialog pd;
	View rootView;
	EditText edFilter;
	final int FIRST_CALL = 0;
	final int UPDATE_LIST = 10;
	boolean displaySuspended = false;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_account_listing,
				container, false);

		pd = new ProgressDialog(getActivity());
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);

		if (getArguments() != null) {
			if (getArguments().containsKey("displaySuspended"))
				displaySuspended = getArguments().getBoolean(
						"displaySuspended", false);
		}

		((TextView) rootView.findViewById(R.id.txtAccountListingTitle))
				.setText("List All Accounts");

		lvAccListing = (ListView) rootView.findViewById(R.id.lvAccountListing);

		lvAccListing.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Fragment fragment = new AccountRestoreActivity();
				Bundle args = new Bundle();
				// Rows come from the filtered model once a filter pass has filled it.
				AccountListingModel shown = filteredAccounts.getAcct().isEmpty() ? alm
						: filteredAccounts;
				// When a filter matches nothing the list is hidden, so taps arrive only while the
				// shown model has rows, and pos indexes that model.
				args.putString("userName", shown.getAcct().get(pos).getUser());
				args.putString("domain", shown.getAcct().get(pos).getDomain());
				fragment.setArguments(args);
				getFragmentManager().beginTransaction().add(R.id.content_frame, fragment)
						.addToBackStack(AccountAllListingActivityOLD.class.getCanonicalName()).commit();
			}
		});
		// The request starts before edFilter and filteredAccounts are assigned; its result is
		// handled later through handAccList, after this method has returned and both fields are
		// set.
		fillList(true);
		edFilter = (EditText) rootView
				.findViewById(R.id.edAccountListingFilter);
		// Must exist before the first tap or filter pass, since both use it without a null check.
		filteredAccounts = new AccountListingModel();
		return rootView;
	}

	TextWatcher txtListner = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Text typed before the load finishes is ignored; the next change filters once alm
			// exists.
			if (alm == null || alm.getAcct() == null)
				return;
			filteredAccounts.getAcct().clear();
			for (int i = 0; i < alm.getAcct().size(); i++) {
				// Case-sensitive substring match on the domain: "ex" keeps "example.com" and
				// "next.org" but not "Example.net", and an empty filter keeps every account in
				// alm's sorted order.
				if (alm.getAcct().get(i).getDomain().contains(s.toString()))
					filteredAccounts.getAcct().add(alm.getAcct().get(i));
			}
			filteredAccounts.getAcct().trimToSize();
			// The adapter is reused and pointed at the filtered model instead of being rebuilt, so
			// handAccList must have created ala first.
			ala.updateAdapter(filteredAccounts);
			ala.notifyDataSetChanged();
			if (ala.getCount() == 0) {
				((TextView) rootView
						.findViewById(R.id.txtErrorNoAccountFound))
						.setVisibility(ListView.VISIBLE);
				lvAccListing.setVisibility(ListView.GONE);
			} else {
				((TextView) rootView
						.findViewById(R.id.txtErrorNoAccountFound))
						.setVisibility(ListView.GONE);
				lvAccListing.setVisibility(ListView.VISIBLE);
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// Removing the watcher while paused and adding it again in onResume keeps a single
		// registration, so each edit is filtered once.
		edFilter.removeTextChangedListener(txtListner);
	}

	@Override
	public void onResume() {
		super.onResume();
		edFilter.addTextChangedListener(txtListner);
	}

	public void fillList(boolean firstCall) {

		pd.setMessage("Loading Accounts. Please wait..");
		pd.show();
		new Thread() {
			public void run() {
				try {
					JSONObject jobj = new JSONObject();
					// Sends listaccts with no search parameters, so the reply holds the full
					// account list.
					String resp = WebServiceRequest.postData(
							getActivity().getApplicationContext(),
							"listaccts?", Config.DOMAIN, Config.PORT,
							Config.username, Config.pass, jobj, handNWerror);
					if (WebServiceRequest.isSuccess) {
						alm = new AccountListingModel();
						alm.parse(resp);
						handAccList.sendEmptyMessage(FIRST_CALL);
					} else {
						if (!resp.equals(""+WebServiceRequest.CONNECTION_TIMEOUT)
								&& !resp.equals(""+WebServiceRequest.SERVER_NOT_RESPONDING)) {

							handAccList.sendEmptyMessage(-1);
							// Throws for a non-JSON response, so no dialog is shown then
							new JSONObject(resp);
							respMsg = "Operation not successful";
							handAccList.sendEmptyMessage(1);
						} else {

							handAccList.sendEmptyMessage(-1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * Receives error codes through postData: codes 0 to 3 choose the alert text and any other code
	 * shows the dialog with no message; the context is taken from getActivity when the dialog is
	 * built.
	 */
	Handler handNWerror = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			Context mContext = getActivity();
			AlertDialog.Builder aldb = new AlertDialog.Builder(mContext);
			aldb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
				}
			});
			aldb.setTitle("WHMApp");
			if (msg.what == 0) {
				aldb.setMessage("We are experiencing bad connectivity. Please try again.");
			} else if (msg.what == 1) {
				aldb.setMessage("Please connect to the Internet and try again.");
			} else if (msg.what == 2) {
				aldb.setMessage("Oops! Something just went wrong on the server! Please try again.");
			} else if (msg.what == 3) {
				aldb.setMessage("Login failed due to Invalid Username or Password. Please try again with appropriate information.");
			}
			AlertDialog ad = aldb.create();
			ad.show();
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		// Report this screen to Analytics, named by user type and title
		String usrType = Config.isRoot ? getString(R.string.analytic_root)
				: getString(R.string.analytic_reseller);
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		// The screen name is the user-type string followed by "List All Accounts".
		easyTracker.set(
				"&cd",
				usrType
						+ ((TextView) rootView
								.findViewById(R.id.txtAccountListingTitle))
								.getText().toString());
		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

	Handler handAccList = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			pd.dismiss();
			switch (msg.what) {
			case FIRST_CALL:
				// Sorted before the adapter exists, so filtered results keep this order.
				Collections
						.sort(alm.getAcct(), new AccountListingModel());

				// Built once per load; later filter passes only swap its data through
				// updateAdapter.
				ala = new AccountListAdapter(getActivity()
						.getApplicationContext(), alm);
				if (ala != null) {
					ala.notifyDataSetChanged();
					lvAccListing.setAdapter(ala);
					if (ala.getCount() == 0) {
						((TextView) rootView
								.findViewById(R.id.txtErrorNoAccountFound))
								.setVisibility(ListView.VISIBLE);
						lvAccListing.setVisibility(ListView.GONE);
					} else {
						((TextView) rootView
								.findViewById(R.id.txtErrorNoAccountFound))
								.setVisibility(ListView.GONE);
						lvAccListing.setVisibility(ListView.VISIBLE);
					}
				} else {
					((TextView) rootView
							.findViewById(R.id.txtErrorNoAccountFound))
							.setVisibility(ListView.VISIBLE);
					lvAccListing.setVisibility(ListView.GONE);
				}
				break;
			// The reply parsed as JSON but the request failed, so respMsg is shown in a dialog.
			case 1:
				Context mContext = getActivity();
				AlertDialog.Builder aldb = new AlertDialog.Builder(mContext);
				aldb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
				aldb.setTitle("WHMApp");
				aldb.setMessage(respMsg);
				AlertDialog ad = aldb.create();
				ad.show();
				break;
			}

		}
	};
}
