/*
 * Fragment that loads the reseller ACL list from the server on a worker thread, sorts it and shows
 * it in a list, opening an ACL info fragment when a row is tapped. fillACLList runs the "listacls"
 * request off the UI thread and reports back through handResellerACLList with codes 0 (data
 * ready), 1 (error dialog) and -1 (no matching case, so it only closes the progress dialog).
 * handNWerror is passed to the request helper for network error dialogs. The progress dialog,
 * model and adapter are shared by the worker thread and both handlers.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.resellerfunctions.adapters.ResellerACLListAdapter;
import com.obrevel.whmapp.resellerfunctions.model.ACLReader;
import com.obrevel.whmapp.resellerfunctions.model.ACLlistModel;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Collections;

public class ResellerACLListingActivity extends Fragment {
	String[] ACLList;
	Context mContext;
	View rootView;
	ListView lvACL;
	// progress dialog
	ProgressDialog pd;
	// adapter for list view
	ResellerACLListAdapter resellerAdapter;
	/**
	 * Stays null until a load succeeds; the worker thread fills it and the row click listener
	 * reads it.
	 */
	ACLlistModel aclListModel;
	// response message
	String respMsgACLlist;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_reseller_acl_listing,
				container, false);
		mContext = getActivity();

		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);

		lvACL = (ListView) rootView.findViewById(R.id.lvResellerACLListing);
		lvACL.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// pass the selected ACL to the info screen
				ResellerACLInfoActivity.aclReader = null;
				// The tapped position indexes the sorted list held by aclListModel, so list rows
				// must keep that list's order.
				ResellerACLInfoActivity.aclReader = (ACLReader) aclListModel
						.getAclReader().get(arg2);

				Fragment fragment = new ResellerACLInfoActivity();
				Bundle b = new Bundle();
				b.putString("isEdit", "");
				fragment.setArguments(b);
				// Uses add rather than replace, so this list stays under the info screen and Back
				// pops to it.
				getFragmentManager()
						.beginTransaction()
						.add(R.id.content_frame, fragment)
						.addToBackStack(ResellerACLInfoActivity.class.getCanonicalName())
						.commit();
			}
		});

		fillACLList();
		return rootView;
	}

	public void fillACLList() {
		// Every path of the worker thread posts at least one message to handResellerACLList, and
		// that handler dismisses pd first.
		pd.show();
		pd.setMessage("Loading ACL list. Please wait..");
		Thread th = new Thread() {

			@Override
			public void run() {
				try {
					String resp = WebServiceRequest.postDataWithoutParam(
							mContext.getApplicationContext(), "listacls",
							Config.DOMAIN, Config.PORT, Config.username,
							Config.pass, handNWerror);
					// The helper's static success flag is read straight after the call that set
					// it.
					if (WebServiceRequest.isSuccess) {
						aclListModel = new ACLlistModel();
						aclListModel.parseReader(resp);
						// A fresh ACLlistModel also acts as the comparator, and sorting happens
						// before the adapter is built so rows appear in sorted order.
						Collections.sort(aclListModel.getAclReader(),
								new ACLlistModel());
						resellerAdapter = new ResellerACLListAdapter(mContext,
								aclListModel);
						handResellerACLList.sendEmptyMessage(0);
					} else {
						// Status codes come back as strings, so they are compared as text; for
						// timeout or no response only the progress dialog is closed.
						if (resp
								.equals(WebServiceRequest.CONNECTION_TIMEOUT
										+ "")
								|| resp.equals(WebServiceRequest.SERVER_NOT_RESPONDING
										+ "")) {
							handResellerACLList.sendEmptyMessage(-1);
						} else {
							handResellerACLList.sendEmptyMessage(-1);
							// The message is set before code 1 is sent because the handler reads
							// this field when it builds the dialog.
							respMsgACLlist = "Operation not successful";
							handResellerACLList.sendEmptyMessage(1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					respMsgACLlist = "Operation not successful";
					handResellerACLList.sendEmptyMessage(1);
				}
			}
		};
		th.start();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, so UI
	 * work here runs on that thread and not on the worker.
	 */
	Handler handResellerACLList = new Handler() {

		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case 0:
				if (resellerAdapter != null) {
					resellerAdapter.notifyDataSetChanged();
					lvACL.setAdapter(resellerAdapter);
					// An empty list hides the ListView and shows the "no account found" text
					// instead.
					if (resellerAdapter.getCount() == 0) {
						((TextView) rootView
								.findViewById(R.id.txtErrorNoAccountFound))
								.setVisibility(View.VISIBLE);
						lvACL.setVisibility(View.GONE);
					} else {
						((TextView) rootView
								.findViewById(R.id.txtErrorNoAccountFound))
								.setVisibility(View.GONE);
						lvACL.setVisibility(View.VISIBLE);
					}
				} else {
					((TextView) rootView
							.findViewById(R.id.txtErrorNoAccountFound))
							.setVisibility(View.VISIBLE);
					lvACL.setVisibility(View.GONE);
				}
				break;
			case 1:
				// response dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.setTitle("WHMApp");
				builder.setMessage(respMsgACLlist);
				builder.create().show();
				break;
			}
		}
	};

	/**
	 * Maps codes 0 to 3 to bad connectivity, no Internet, a server error and a failed login; any
	 * other code shows a dialog with only a title.
	 */
	Handler handNWerror = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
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
		EasyTracker tracker = EasyTracker.getInstance(getActivity());
		// "&cd" sets the screen name, so the app view hit sent next is recorded as "List ACL".
		tracker.set("&cd", "List ACL");
		tracker.send(MapBuilder.createAppView().build());
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Tells the tracker that the hosting activity has stopped, paired with the hit sent in
		// onStart.
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
}
