/*
 * Runs a two-step search over hosting accounts and shows only the ones that are also resellers.
 * The search button validates the text, then fillListAccount posts a listaccts query on a worker
 * thread. On success it parses into alm and messages handAccList, which starts fillResellerList.
 * That step fetches listresellers, filters and sorts alm, and messages handResellerAccList to
 * build the list. The progress dialog shown before the first request stays up across both steps
 * and is dismissed by whichever handler ends the chain. Tapping a row hands the account to
 * ResellerAccountInfoActivity through a static field and pushes that fragment.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrevel.whmapp.AccountFuncations.adapters.AccountListAdapter;
import com.obrevel.whmapp.AccountFuncations.model.AccountListingModel;
import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.resellerfunctions.adapters.ResellerAccountListAdapter;
import com.obrevel.whmapp.resellerfunctions.model.ResellerAccountListModel;
import com.obrevel.whmapp.util.Util;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.net.URLEncoder;
import java.util.Collections;

import org.json.JSONObject;

public class ResellerSearchListingActivity extends Fragment {

	boolean displaySuspended;
	AccountListAdapter ala;
	/**
	 * Holds the search results, then is replaced by the reseller-filtered list; the adapter and
	 * the item-click lookup must both use this same list so row positions match.
	 */
	AccountListingModel alm;
	EditText edSearchText;
	Spinner spnType;
	ListView lvAccListing;
	/**
	 * FIRST_CALL is the message code that tells handResellerAccList the filtered list is ready to
	 * display.
	 */
	final int FIRST_CALL = 0, UPDATE_LIST = 10;
	Context _context;
	View rootView;
	ProgressDialog pd;
	int pageNo = 0, recordPerPage = 10;
	/**
	 * Written by the worker threads and read by the main-thread handlers when they build alert
	 * dialogs.
	 */
	String respMsg, respAccountMsg;
	String[] searchType;

	ResellerAccountListAdapter rala;
	ResellerAccountListModel ralm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(
				R.layout.activity_reseller_account_search_listing, container,
				false);
		// Only the presence of the "fromReseller" key picks the title; its value is ignored.
		if (getArguments() != null
				&& getArguments().containsKey("fromReseller")) {
			((TextView) rootView.findViewById(R.id.txtAccountListingTitle))
					.setText("Remove Reseller Privileges");
		} else {
			((TextView) rootView.findViewById(R.id.txtAccountListingTitle))
					.setText("Search Reseller Accounts");

		}
		_context = this.getActivity();
		pd = new ProgressDialog(_context);
		pd.setMessage("Searching account for your search criteria..");
		pd.setCanceledOnTouchOutside(false);
		edSearchText = (EditText) rootView
				.findViewById(R.id.edAccountListingSearch);
		spnType = (Spinner) rootView
				.findViewById(R.id.spnAccountListingSearchTypes);
		pageNo = 0;

		if (getArguments() != null
				&& getArguments().containsKey("displaySuspended")) {
			// Stays false when the argument is absent, because the key check guards the read.
			displaySuspended = getArguments().getBoolean("displaySuspended",
					false);
		}
		lvAccListing = (ListView) rootView
				.findViewById(R.id.lvResellerAccountListing);
		lvAccListing
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int pos, long id) {
						// The position indexes into alm, which is the same filtered list the
						// adapter was built from, so the tapped row and the chosen account line
						// up.
						ResellerAccountInfoActivity.acct = alm.getAcct().get(
								pos);
						Fragment fragment = new ResellerAccountInfoActivity();
						if (getArguments() != null
								&& getArguments().containsKey("fromReseller")) {
							// Forwards only the presence of the flag; the value is an empty
							// string.
							Bundle bundle = new Bundle();
							bundle.putString("fromReseller", "");
							fragment.setArguments(bundle);
						}

						// add plus addToBackStack keeps this results screen underneath, so Back
						// returns to the same results.
						getFragmentManager()
								.beginTransaction()
								.add(R.id.content_frame, fragment)
								.addToBackStack(
										ResellerAccountInfoActivity.class
												.getCanonicalName()).commit();
					}
				});
		((Button) rootView.findViewById(R.id.btnSearch))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClickSearch(v);
					}
				});

		return rootView;

	}

	public void onClickSearch(View v) {

		// An empty query only marks the field with an error and moves focus to it; no request is
		// sent.
		if (TextUtils.isEmpty(edSearchText.getText())) {
			edSearchText.setError("Please enter text to search");
			Util.changeFocus(edSearchText);
		} else {
			fillListAccount(true);
		}
	}

	/**
	 * Second step of the search, started only from handAccList after the account search succeeds;
	 * it relies on alm already holding the parsed results.
	 */
	public void fillResellerList() {
		new Thread() {
			public void run() {
				try {
					JSONObject jobj = new JSONObject();
					String resp = WebServiceRequest.postDataWithoutParam(
							_context.getApplicationContext(), "listresellers",
							Config.DOMAIN, Config.PORT, Config.username,
							Config.pass, handNWerror);
					if (WebServiceRequest.isSuccess == true) {
						ralm = new ResellerAccountListModel();
						ralm.parse(resp);
						// keep only the searched accounts that are resellers
						alm = ralm.removeNonResellerAccount(alm);

						// AccountListingModel also serves as the Comparator, so the display order
						// is whatever its compare method defines.
						Collections.sort(alm.getAcct(),
								new AccountListingModel());
						handResellerAccList.sendEmptyMessage(FIRST_CALL);

					} else {
						// -1 only dismisses the progress dialog
						if (resp.equals("" + WebServiceRequest.CONNECTION_TIMEOUT)) {
							handResellerAccList.sendEmptyMessage(-1);
						} else if (resp
								.equals("" + WebServiceRequest.SERVER_NOT_RESPONDING)) {
							handResellerAccList.sendEmptyMessage(-1);
						} else {
							handResellerAccList.sendEmptyMessage(-1);
							// If the failure body is not JSON this constructor throws, the catch
							// only prints the trace, and the "not successful" alert is skipped;
							// the earlier -1 has already dismissed the dialog.
							JSONObject jobject = new JSONObject(resp);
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
	 * First step of the search; the dialog shown here stays up until a handler dismisses it at the
	 * end of the chain or on failure.
	 */
	public void fillListAccount(final boolean firstCall) {
		pd.show();

		new Thread() {
			public void run() {
				try {
					JSONObject jobj = new JSONObject();
					// The value array must line up with the spinner entries, because the selected
					// position indexes straight into it.
					searchType = getResources().getStringArray(
							R.array.account_listing_search_types_root_value);
					String resp = WebServiceRequest.postData(_context
							.getApplicationContext(),
							"listaccts?searchtype="
									+ searchType[spnType
											.getSelectedItemPosition()]
									+ "&search="
									+ URLEncoder.encode(edSearchText.getText()
											.toString()), Config.DOMAIN,
							Config.PORT, Config.username, Config.pass, jobj,
							handNWerror);

					if (WebServiceRequest.isSuccess == true) {
						// Only a first call parses the response and moves on to the reseller step.
						if (firstCall) {

							alm = new AccountListingModel();
							alm.parseAll(resp);
							// Message 0 makes handAccList call fillResellerList on the main
							// thread, which starts the second request.
							handAccList.sendEmptyMessage(0);
						}
					} else {
						if (resp.equals("" + WebServiceRequest.CONNECTION_TIMEOUT)) {
							handAccList.sendEmptyMessage(-1);
						} else if (resp
								.equals("" + WebServiceRequest.SERVER_NOT_RESPONDING)) {
							handAccList.sendEmptyMessage(-1);
						} else {
							handAccList.sendEmptyMessage(-1);
							JSONObject jobject = new JSONObject(resp);
							respAccountMsg = "Operation not successful";
							handAccList.sendEmptyMessage(1);
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
	}

	@Override
	public void onStart() {
		super.onStart();

		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		// Uses the on-screen title as the screen name, so the "Remove Reseller Privileges" mode
		// and the plain search mode are tracked apart.
		easyTracker.set(
				"&cd",
				((TextView) rootView
						.findViewById(R.id.txtAccountListingTitle)).getText()
						.toString());
		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

	/**
	 * Dismisses the dialog before the switch, so every message code ends the wait, including -1,
	 * which then falls to default.
	 */
	Handler handResellerAccList = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case FIRST_CALL:
				((LinearLayout) rootView.findViewById(R.id.llBlueTitle))
						.setVisibility(View.VISIBLE);
				ala = new AccountListAdapter(_context.getApplicationContext(),
						alm);
				((TextView) rootView.findViewById(R.id.txtResellerSearchTitle))
						.setText("Search results");
				if (ala != null) {
					ala.notifyDataSetChanged();
					lvAccListing.setAdapter(ala);
					// An empty filtered result hides the list and shows the no-account text
					// instead; a non-empty one reverses both.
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
					((TextView) rootView.findViewById(R.id.txtResellerSearchTitle))
							.setText("Search results");
					((TextView) rootView
							.findViewById(R.id.txtErrorNoAccountFound))
							.setVisibility(View.VISIBLE);
					lvAccListing.setVisibility(View.GONE);
				}

				break;
			// Failure: hides the results title bar and shows respMsg in a plain alert whose OK
			// button only closes it.
			case 1:
				((LinearLayout) rootView.findViewById(R.id.llBlueTitle))
						.setVisibility(View.GONE);
				AlertDialog.Builder alrt = new AlertDialog.Builder(_context);
				alrt.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				alrt.setTitle("WHMApp");
				alrt.setMessage(respMsg);
				alrt.create().show();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Passed to WebServiceRequest for transport and login errors. It clears the results title and
	 * maps what codes 0 to 3 to messages; any other code shows an alert with a title but no
	 * message.
	 */
	Handler handNWerror = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			((TextView) rootView.findViewById(R.id.txtResellerSearchTitle))
					.setText("");
			AlertDialog.Builder alrt = new AlertDialog.Builder(_context);
			alrt.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

						}
					});
			alrt.setTitle("WHMApp");
			if (msg.what == 0) {
				alrt.setMessage("We are experiencing bad connectivity. Please try again.");
			} else if (msg.what == 1) {
				alrt.setMessage("Please connect to the Internet and try again.");
			} else if (msg.what == 2) {
				alrt.setMessage("Oops! Something just went wrong on the server! Please try again.");
			}

			else if (msg.what == 3) {
				alrt.setMessage("Login failed due to Invalid Username or Password. Please try again with appropriate information.");
			}

			alrt.create().show();
		};
	};

	/**
	 * This handler dismisses the progress dialog only on failure; on success the reseller step's
	 * handler does that.
	 */
	Handler handAccList = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case -1:
				pd.dismiss();
				break;
			case 0:
				// The dialog stays visible on purpose here; handResellerAccList dismisses it when
				// the reseller step finishes.
				fillResellerList();
				break;
			case 1:
				AlertDialog.Builder alrt = new AlertDialog.Builder(_context);
				alrt.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				alrt.setTitle("WHMApp");
				alrt.setMessage(respAccountMsg);
				alrt.create().show();
				break;

			default:
				break;
			}
		}
	};

}
