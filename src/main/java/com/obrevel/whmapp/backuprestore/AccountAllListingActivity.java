/*
 * Presents a search form for hosting accounts, lists the matches, and lets a tapped row open the
 * restore screen for that account. Pressing Search checks the text, then fillList shows a progress
 * dialog and runs the listaccts request on a worker thread. The worker parses and sorts the reply
 * into alm and sends a code to handAccList, which binds the adapter and shows either the list or
 * the no-result text. handNWerror is handed to the request for network error codes. alm is shared
 * by the worker, the handler and the row click listener, and is fully built before FIRST_CALL is
 * sent.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.obrevel.whmapp.util.Util;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.net.URLEncoder;
import java.util.Collections;

import org.json.JSONObject;

public class AccountAllListingActivity extends Fragment {

	/**
	 * Parsed result of the latest successful search, replaced whole on each success; the adapter
	 * is built from this same sorted model, so list positions index its account list.
	 */
	AccountListingModel alm;
	String respMsg;
	ListView lvAccListing;
	AccountListAdapter ala;
	ProgressDialog pd;
	View rootView;
	EditText edSearchText;
	Spinner spnType;
	/**
	 * Request values that run parallel to the spinner labels: the selected spinner position
	 * indexes this array, so both resource arrays must have the same length and order.
	 */
	String[] SearchType;
	int pageNo = 0;
	int recordPerPage = 10;
	/**
	 * Code handAccList treats as a successful load; 1 means an error dialog showing respMsg, and
	 * any other code, such as -1, only dismisses the progress dialog.
	 */
	final int FIRST_CALL = 0;
	Context mContext;
	boolean displaySuspended = false;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_account_search_listing,
				container, false);
		((TextView) rootView.findViewById(R.id.txtAccountListingTitle))
				.setText("Search Accounts");

		// Kept in a field because the worker thread and both handlers use it after this method
		// returns.
		mContext = getActivity();
		pd = new ProgressDialog(mContext);
		pd.setMessage("Searching account for your search criteria..");
		pd.setCanceledOnTouchOutside(false);

		pageNo = 0;

		edSearchText = (EditText) rootView
				.findViewById(R.id.edAccountListingSearch);
		spnType = (Spinner) rootView
				.findViewById(R.id.spnAccountListingSearchTypes);

		ArrayAdapter<String> arraAdp = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, getResources()
						.getStringArray(R.array.account_listing_search_types_root));
		SearchType = getResources().getStringArray(
				R.array.account_listing_search_types_root_value);
		arraAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnType.setAdapter(arraAdp);

		if (getArguments() != null) {
			if (getArguments().getString("displaySuspended") != null) {
				displaySuspended = getArguments().getBoolean(
						"displaySuspended", false);
			}
		}

		lvAccListing = (ListView) rootView.findViewById(R.id.lvAccountListing);

		lvAccListing.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Fragment fragment = new AccountRestoreActivity();
				Bundle args = new Bundle();
				// pos indexes alm's account list, the list the current adapter was built from.
				args.putString("userName", alm.getAcct().get(pos).getUser());
				args.putString("domain", alm.getAcct().get(pos).getDomain());
				fragment.setArguments(args);
				// add puts the restore screen over this one instead of replacing it, and the
				// back-stack entry lets Back return to these results.
				getFragmentManager().beginTransaction().add(R.id.content_frame, fragment)
						.addToBackStack(AccountAllListingActivity.class.getCanonicalName()).commit();
			}
		});

		Button btnSearch = (Button) rootView.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickSearch(v);
			}
		});
		return rootView;
	}

	public void onClickSearch(View v) {
		// Empty or null text shows an inline error on the field and moves focus there instead of
		// sending a request.
		if (TextUtils.isEmpty(edSearchText.getText())) {
			edSearchText.setError("Please enter text to search");
			Util.changeFocus(edSearchText);
		} else {
			fillList(true);
		}
	}

	/**
	 * Shows the progress dialog, then runs the blocking request on a worker thread so the UI
	 * thread is not held; results come back only as messages to the handlers.
	 */
	public void fillList(boolean firstCall) {

		pd.show();
		new Thread() {
			public void run() {
				try {
					JSONObject jobj = new JSONObject();
					// The query carries the spinner's request value and the URL-encoded search
					// text, so a search for "my site" is sent as search=my+site; the empty JSON
					// body and handNWerror go to postData with the saved login settings.
					String resp = WebServiceRequest
							.postData(
									mContext.getApplicationContext(),
									"listaccts?"
											+ "searchtype="
											+ SearchType[spnType
													.getSelectedItemPosition()]
											+ "&search="
											+ URLEncoder.encode(edSearchText
													.getText().toString()),
									Config.DOMAIN, Config.PORT,
									Config.username, Config.pass, jobj,
									handNWerror);
					// isSuccess is a static field on WebServiceRequest, read right after postData
					// returns.
					if (WebServiceRequest.isSuccess) {
						alm = new AccountListingModel();
						alm.parseAll(resp);
						// AccountListingModel also acts as the comparator, so the accounts are put
						// in order here on the worker thread, before the adapter is built from
						// them.
						Collections.sort(alm.getAcct(),
								new AccountListingModel());
						// Sent only after alm is parsed and sorted, so the handler sees the
						// finished model.
						handAccList.sendEmptyMessage(FIRST_CALL);
					} else {
						if (!resp.equals("" + WebServiceRequest.CONNECTION_TIMEOUT)
								&& !resp.equals("" + WebServiceRequest.SERVER_NOT_RESPONDING)) {
							// -1 matches no case in handAccList, so it only dismisses the progress
							// dialog before the JSON check decides whether an error dialog
							// follows.
							handAccList.sendEmptyMessage(-1);
							// Throws for a non-JSON response, so no dialog is shown then
							new JSONObject(resp);
							respMsg = "Operation not successful";
							handAccList.sendEmptyMessage(1);
						} else {

							// Timeout and no-response replies get no dialog from handAccList, only
							// the dismissal.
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
	 * Receives error codes through postData: codes 0 to 3 choose the alert text, and any other
	 * code shows the dialog with no message. It also clears the results title so an earlier
	 * "Search results" heading does not stay on screen.
	 */
	Handler handNWerror = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			((TextView) rootView.findViewById(R.id.txtAccountSearchTitle))
					.setText("");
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
		// The screen name is the user-type string followed by the title set in onCreateView, so
		// the root prefix plus "Search Accounts" for a root user.
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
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
		// Pairs with the screen report in onStart by telling the tracker the activity stopped.
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

	/**
	 * Created in a field initializer, so it runs on the looper of the thread that builds the
	 * fragment; the worker only sends codes and leaves every view change to this handler.
	 */
	Handler handAccList = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Dismissed first for every code, including -1 and codes without a case.
			pd.dismiss();
			switch (msg.what) {
			case FIRST_CALL:
				((LinearLayout) rootView.findViewById(R.id.llBlueTitle))
						.setVisibility(ListView.VISIBLE);

				// A new adapter is built for each search and replaces the previous one in the
				// list.
				ala = new AccountListAdapter(mContext.getApplicationContext(),
						alm);
				if (ala != null) {
					ala.notifyDataSetChanged();
					lvAccListing.setAdapter(ala);
					// Zero accounts hides the list and shows the no-account text; otherwise the
					// reverse, and the results title is set either way.
					if (ala.getCount() == 0) {
						((TextView) rootView.findViewById(R.id.txtAccountSearchTitle))
						.setText("Search results");
						((TextView) rootView
								.findViewById(R.id.txtErrorNoAccountFound))
								.setVisibility(ListView.VISIBLE);
						lvAccListing.setVisibility(ListView.GONE);
					} else {
						((TextView) rootView.findViewById(R.id.txtAccountSearchTitle))
						.setText("Search results");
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
			// The server replied with valid JSON but isSuccess was false: the title bar is hidden
			// and respMsg is shown.
			case 1:
				((LinearLayout) rootView.findViewById(R.id.llBlueTitle))
						.setVisibility(ListView.GONE);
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
