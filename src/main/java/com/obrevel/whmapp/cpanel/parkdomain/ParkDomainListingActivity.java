/*
 * Shows the parked domains of one cPanel user and lets the user unpark a domain or add a new one.
 * fillList posts the listparkeddomains request on a worker thread, and handParkedList then sorts
 * the result into alm and binds it to the list adapter on the main thread. The text watcher,
 * attached in onResume and removed in onPause, copies matching entries from alm into
 * filteredDomains. The click handler reads from the same model the adapter shows. unparkDomain
 * reports through handUnpark, which reloads the list on success. Worker threads write respMsg
 * before sending a message, and the handler then shows that text.
 */
package com.obrevel.whmapp.cpanel.parkdomain;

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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.cpanel.parkdomain.adapters.ParkDomainListAdapter;
import com.obrevel.whmapp.cpanel.parkdomain.dialog.ParkDomainDialog;
import com.obrevel.whmapp.cpanel.parkdomain.model.ParkDomain;
import com.obrevel.whmapp.cpanel.parkdomain.model.ParkDomainListingModel;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Collections;

import org.json.JSONObject;

public class ParkDomainListingActivity extends Fragment {

	View rootView;
	ProgressDialog pd;
	String username, domain;
	Context mContext;
	String respMsg;
	ListView lvParkedListing;
	ParkDomainListingModel alm;
	EditText edFilter;
	ParkDomainListAdapter ala;
	ParkDomainListingModel filteredDomains;
	/**
	 * Item id for the single options-menu entry, matched in onOptionsItemSelected.
	 */
	final int MENU_CREATE_PARK_DOMAIN_ACCOUNT = 3044800;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.activity_parkdomain_account_listing, container, false);

		pd = new ProgressDialog(getActivity());
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		mContext = getActivity();
		setHasOptionsMenu(true);

		// Initialization
		username = getArguments().getString("userName");
		// The fragment must be created with a "userName" and a "domain" argument. Without
		// arguments, getArguments() returns null and this method throws.
		domain = getArguments().getString("domain");

		((TextView) rootView.findViewById(R.id.txtParkDomainAccountListUser)).setText(username);
		((TextView) rootView.findViewById(R.id.txtParkDomainAccountListDomain)).setText(domain);

		lvParkedListing = (ListView) rootView.findViewById(R.id.lvAccountListing);
		lvParkedListing.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {

				// Only one action is offered, so which can only be 0.
				final String[] items = { "Unpark Domain Name" };

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("Take Action");
				builder.setItems(items, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// pos is a row of the adapter's current list. That is filteredDomains
							// while a filter has matches and alm otherwise, so the same model must
							// be indexed here.
							if (filteredDomains.getAcct() != null && filteredDomains.getAcct().size() > 0)
								unparkDomain(((ParkDomain) filteredDomains.getAcct().get(pos)).getDomain());
							else
								unparkDomain(((ParkDomain) alm.getAcct().get(pos)).getDomain());
							break;

						}
					}
				});

				builder.create().show();

			}
		});

		// The result comes back through handParkedList after this method has returned, so edFilter
		// and filteredDomains are assigned before the list is first shown.
		fillList();

		edFilter = (EditText) rootView.findViewById(R.id.edParkDomainAccountListingFilter);
		filteredDomains = new ParkDomainListingModel();

		return rootView;

	}

	/**
	 * Only afterTextChanged does any work. The other two callbacks are empty.
	 */
	TextWatcher txtListner = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {

			// alm is null until the first successful load, so typing before then changes nothing.
			if (alm != null && alm.getAcct() != null) {

				// The filtered list is rebuilt from scratch on every edit. Matching is a
				// case-sensitive substring test: "shop" matches "myshop.com" but not "Shop.net".
				// An empty filter matches every entry, because contains("") is always true.
				filteredDomains.getAcct().clear();

				for (int i = 0; i < alm.getAcct().size(); i++) {
					if (((ParkDomain) alm.getAcct().get(i)).getDomain().contains(s.toString()))
						filteredDomains.getAcct().add((ParkDomain) alm.getAcct().get(i));
				}

				filteredDomains.getAcct().trimToSize();

				ala.updateAdapter(filteredDomains);
				ala.notifyDataSetChanged();

				if (ala.getCount() == 0) {
					((TextView) rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.VISIBLE);
					lvParkedListing.setVisibility(View.GONE);
				} else {
					((TextView) rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.GONE);
					lvParkedListing.setVisibility(View.VISIBLE);
				}
			}// end of if
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// The listener is tied to the resume/pause cycle so that edits made while the fragment is
		// paused are ignored. edFilter is set in onCreateView, which runs before onResume.
		edFilter.removeTextChangedListener(txtListner);
	}

	@Override
	public void onResume() {
		super.onResume();
		edFilter.addTextChangedListener(txtListner);
	}

	/**
	 * pd.show() runs on the calling thread, so this must be called from the UI thread. It is
	 * called from onCreateView and again after a successful unpark.
	 */
	public void fillList() {

		pd.setMessage("Loading Accounts. Please wait..");
		pd.show();

		new Thread() {

			public void run() {

				try {

					// The user name and cPanel API call go in the query string, and the server
					// credentials come from Config. handNWerror is passed so that network-level
					// failures can be shown to the user.
					String resp = WebServiceRequest.postDataWithoutParam(getActivity()
							.getApplicationContext(), "cpanel?cpanel_jsonapi_module=Park" + "&cpanel_jsonapi_func="
							+ "listparkeddomains" + "&cpanel_jsonapi_version=2" + "&user="
							+ username,

					Config.DOMAIN, Config.PORT, Config.username, Config.pass, handNWerror);

					// isSuccess is a static flag on WebServiceRequest, read after the call
					// returns.
					if (WebServiceRequest.isSuccess) {
						JSONObject jobj = new JSONObject(resp);
						// The load counts as a success only when cpanelresult.event.result is the
						// string "1".
						if (jobj.has("cpanelresult") && jobj.getJSONObject("cpanelresult").getJSONObject("event")
								.getString("result").equals("1")) {

							alm = new ParkDomainListingModel();
							alm.parse(resp);
							handParkedList.sendEmptyMessage(0);

						} else {
							// A top-level "error" text is shown if the response has one. Otherwise
							// a generic message is shown.
							if (jobj.has("error"))
								respMsg = jobj.getString("error");

							else
								respMsg = "Operation not successful";

							handParkedList.sendEmptyMessage(1);
						}

					} else if (resp.equals("" + WebServiceRequest.CONNECTION_TIMEOUT)
							|| resp.equals("" + WebServiceRequest.SERVER_NOT_RESPONDING)) {
						// Only dismiss the progress dialog
						handParkedList.sendEmptyMessage(-1);
					} else {
						// The -1 message dismisses the progress dialog. Message 1 then reports the
						// failure.
						handParkedList.sendEmptyMessage(-1);
						JSONObject jobj = new JSONObject(resp);
						respMsg = "Operation not successful";
						handParkedList.sendEmptyMessage(1);
					}

				} catch (Exception e) {
					// Any exception, including a JSON parse failure, ends in message 1 with the
					// generic text.
					e.printStackTrace();
					respMsg = "Operation not successful";
					handParkedList.sendEmptyMessage(1);
				}

			}

		}.start();

	}

	/**
	 * This handler is built when the fragment is created, so it runs on the main thread. Every
	 * message first dismisses the progress dialog. Message -1 matches no case and does nothing
	 * more.
	 */
	Handler handParkedList = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {

			case 0:

				// alm is sorted in place before the adapter is built. Clearing filteredDomains
				// makes the click handler index alm, whose order matches the new rows.
				Collections.sort(alm.getAcct(), new ParkDomainListingModel());// Sorted. .aa TO ..zz
				filteredDomains.getAcct().clear();

				ala = new ParkDomainListAdapter(mContext.getApplicationContext(), alm);

				if (ala != null) {
					ala.notifyDataSetChanged();
					lvParkedListing.setAdapter(ala);
					// An empty result hides the list and shows the "no account found" text
					// instead.
					if (ala.getCount() == 0) {
						((TextView) rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.VISIBLE);
						lvParkedListing.setVisibility(View.GONE);
					} else {
						((TextView) rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.GONE);
						lvParkedListing.setVisibility(View.VISIBLE);
					}
				} else {
					((TextView) rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.VISIBLE);
					lvParkedListing.setVisibility(View.GONE);
				}

				break;

			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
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
	 * Message 0 shows a toast and reloads the list. Message 1 shows an alert with respMsg. Message
	 * -1 only dismisses the progress dialog.
	 */
	Handler handUnpark = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {

			case 0:
				android.widget.Toast.makeText(mContext.getApplicationContext(), respMsg, Toast.LENGTH_LONG).show();

				// fillList shows the progress dialog again, and it is dismissed when the reload
				// result arrives.
				fillList();
				break;

			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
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
	 * msg.what 0 to 3 pick the connectivity, offline, server and login messages. Any other code
	 * shows an alert with only the title and the OK button.
	 */
	Handler handNWerror = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			builder.setTitle("WHMApp");
			if (msg.what == 0)
				builder.setMessage("We are experiencing bad connectivity. Please try again.");
			else if (msg.what == 1)
				builder.setMessage("Please connect to the Internet and try again.");
			else if (msg.what == 2)
				builder.setMessage("Oops! Something just went wrong on the server! Please try again.");
			else if (msg.what == 3)
				builder.setMessage("Login failed due to Invalid Username or Password. Please try again with appropriate information.");

			builder.create().show();
		}

	};

	/**
	 * The domain parameter shadows the field, so the request unparks the tapped domain and not the
	 * fragment's main domain.
	 */
	void unparkDomain(final String domain) {
		pd.show();
		new Thread() {
			public void run() {
				try {
					String resp = WebServiceRequest.postDataWithoutParam(mContext.getApplicationContext(),
							"cpanel?cpanel_jsonapi_module=Park" + "&cpanel_jsonapi_func=" + "unpark"
									+ "&cpanel_jsonapi_version=2" + "&user=" + username + "&domain=" + domain,

							Config.DOMAIN, Config.PORT, Config.username, Config.pass, handNWerror);

					if (WebServiceRequest.isSuccess) {
						JSONObject jobj = new JSONObject(resp);
						// Even when result is "1", an "error" key inside cpanelresult is treated
						// as a failure and its text is shown.
						if (jobj.getJSONObject("cpanelresult").getJSONObject("event").getString("result").equals("1")) {

							if (jobj.getJSONObject("cpanelresult").has("error")) {
								respMsg = jobj.getJSONObject("cpanelresult").getString("error");
								handUnpark.sendEmptyMessage(1);
							} else {
								respMsg = "Domain Unparked successfuly";
								handUnpark.sendEmptyMessage(0);
							}

						} else {

							respMsg = "Operation not successful";
							handUnpark.sendEmptyMessage(1);
						}

					} else if (resp.equals("" + WebServiceRequest.CONNECTION_TIMEOUT)
							|| resp.equals("" + WebServiceRequest.SERVER_NOT_RESPONDING)) {
						// Only dismiss the progress dialog
						handUnpark.sendEmptyMessage(-1);
					} else {
						handUnpark.sendEmptyMessage(-1);
						JSONObject jobj = new JSONObject(resp);
						respMsg = "Operation not successful";
						handUnpark.sendEmptyMessage(1);
					}

				} catch (Exception e) {
					e.printStackTrace();
					respMsg = "Operation not successful";
					handUnpark.sendEmptyMessage(1);
				}
			}
		}.start();

	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is cleared before the item is added, so only "Add New Parked Domain" remains in
		// it.
		menu.clear(); 
		super.onCreateOptionsMenu(menu, inflater);
		menu.add(Menu.NONE, MENU_CREATE_PARK_DOMAIN_ACCOUNT, 0, "Add New Parked Domain");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case MENU_CREATE_PARK_DOMAIN_ACCOUNT:
			// Opens ParkDomainDialog with the current user and domain, and passes this fragment to
			// it.
			ParkDomainDialog dialog = new ParkDomainDialog(getActivity(), username, domain, ParkDomainListingActivity.this);
			dialog.show();
			break;

		default:
			break;
		}

		// Returns the superclass result even when the item was handled here.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();

		String usrType = "";

		// Config.isRoot chooses the analytics prefix: the root label or the reseller label.
		if (Config.isRoot)
			usrType = getString(R.string.analytic_root);
		else
			usrType = getString(R.string.analytic_reseller);

		EasyTracker tracker = EasyTracker.getInstance(getActivity());
		// The screen name sent to Google Analytics is the user-type label, a space, and the list
		// title text from the layout.
		tracker.set("&cd", new StringBuilder(usrType).append(" ")
				.append(((TextView) rootView.findViewById(R.id.txtAccountListingTitle)).getText().toString())
				.toString());
		tracker.send(MapBuilder.createAppView().build());

	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		// Stops the tracker's activity session with the host activity, matching the view sent in
		// onStart.
		easyTracker.activityStop(getActivity());
	}

}
