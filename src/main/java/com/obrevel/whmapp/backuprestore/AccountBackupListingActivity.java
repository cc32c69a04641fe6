/*
 * Lists the accounts that have backups, fetched from the server's backup_set_list call, and
 * narrows the list as a username fragment is typed. onCreateView starts the fetch on a worker
 * thread, and the parsed result is passed to handAccList on the UI thread, which sorts it, builds
 * the adapter and switches between the list and the no-accounts text. The filter watcher copies
 * matches from backupListing into filteredAccounts and hands them to the same adapter. An item
 * click reads the username from whichever of the two is shown and opens the restore screen for it.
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

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.backuprestore.adapter.BackupListAdapter;
import com.obrevel.whmapp.backuprestore.model.BackupUser;
import com.obrevel.whmapp.backuprestore.model.BackupUserListingModel;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Collections;

import org.json.JSONObject;

public class AccountBackupListingActivity extends Fragment {

	final int FIRST_CALL = 0;
	View rootView;
	BackupUserListingModel backupListing;
	BackupListAdapter adapter;
	ListView lvAccListing;
	ProgressDialog pd;
	String respMsg;
	EditText edFilter;
	/**
	 * Cleared and refilled on every filter pass rather than replaced. It starts empty, which the
	 * click handler reads as no filter being in effect.
	 */
	BackupUserListingModel filteredAccounts;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_account_listing,
				container, false);
		// Shared by the load and by both handlers; whichever handler gets the first message
		// dismisses it, and outside touches cannot close it.
		pd = new ProgressDialog(getActivity());
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);

		((TextView) rootView.findViewById(R.id.txtAccountListingTitle))
				.setText("List Accounts with backup's");
		lvAccListing = (ListView) rootView
				.findViewById(R.id.lvAccountListing);
		// The position indexes whatever list the adapter was last given, so the username has to
		// come from that same list.
		lvAccListing.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Fragment fragment = new AccountRestoreActivity();
				Bundle args = new Bundle();
				// once a filter has been applied the list shows the filtered accounts
				BackupUserListingModel shown = (filteredAccounts != null && !filteredAccounts.getBackup().isEmpty())
						? filteredAccounts : backupListing;
				args.putString("userName", ((BackupUser) shown.getBackup().get(position)).getUsername());
				fragment.setArguments(args);

				// The restore fragment is added on top of this one rather than replacing it, and
				// it goes on the back stack so that Back, or the restore screen popping itself,
				// returns here.
				getFragmentManager().beginTransaction()
						.add(R.id.content_frame, fragment)
						.addToBackStack(AccountBackupListingActivity.class.getCanonicalName()).commit();
			}
		});
		// The fetch starts before edFilter and filteredAccounts are assigned. This is fine because
		// the watcher is only attached in onResume, after this method returns.
		fillList(true);
		edFilter = (EditText) rootView.findViewById(R.id.edAccountListingFilter);
		filteredAccounts = new BackupUserListingModel();
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The watcher is attached only between onResume and onPause, so text changes while paused
		// do not filter.
		edFilter.removeTextChangedListener(txtListner);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		edFilter.addTextChangedListener(txtListner);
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
			// This returns early if text is typed before the fetch has delivered a listing.
			if (backupListing == null || backupListing.getBackup() == null) {
				return;
			}
			filteredAccounts.getBackup().clear();
			for (int i = 0; i < backupListing.getBackup().size(); i++) {
				// The match is a case-sensitive substring test. For example, "li" keeps "alice"
				// and "malik" but drops "bob" and "Li". An empty filter matches every name, which
				// restores the full list, in the same sorted order.
				if (((BackupUser) backupListing.getBackup().get(i)).getUsername().contains(s.toString())) {
					filteredAccounts.getBackup().add(backupListing.getBackup().get(i));
				}
			}
			filteredAccounts.getBackup().trimToSize();
			adapter.updateAdapter(filteredAccounts);
			adapter.notifyDataSetChanged();
			// This mirrors the empty check in handAccList, so a filter with no matches shows the
			// no-accounts text in place of the list.
			if (adapter.getCount() == 0) {
				((TextView) rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.VISIBLE);
				lvAccListing.setVisibility(View.GONE);
			} else {
				((TextView) rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.GONE);
				lvAccListing.setVisibility(View.VISIBLE);
			}
		}
	};
	
	public void fillList(boolean firstCall) {
		pd.setMessage("Loading Accounts. Please wait..");
		pd.show();
		// The network call runs off the UI thread. Results reach the UI only through the handler
		// messages: 0 means the listing was parsed, -1 only dismisses the dialog, and 1 shows
		// respMsg.
		Thread thLoad = new Thread() {
			public void run() {
				try {
					String accListingResp = WebServiceRequest
							.postDataWithoutParam(getActivity()
									.getApplicationContext(), "backup_set_list?api.version=1",
									Config.DOMAIN, Config.PORT, Config.username, Config.pass, handNWerror);
					// The request helper's success flag is read right after the call returns and
					// decides how accListingResp is treated.
					if (WebServiceRequest.isSuccess) {
						backupListing = new BackupUserListingModel();
						backupListing.parse(accListingResp);
						// backupListing is assigned before the message is sent, so case 0 can read
						// it on the UI thread.
						handAccList.sendEmptyMessage(0);
					} else if (accListingResp
							.equals(WebServiceRequest.CONNECTION_TIMEOUT + "")
							|| accListingResp
									.equals(WebServiceRequest.SERVER_NOT_RESPONDING
											+ "")) {
						handAccList.sendEmptyMessage(-1);
					} else {
						// -1 closes the progress dialog first. The JSONObject constructor then
						// throws on a body that is not JSON, and the catch below skips message 1,
						// so the error dialog appears only when the body parses.
						handAccList.sendEmptyMessage(-1);
						JSONObject jObj = new JSONObject(accListingResp);
						respMsg = "Operation not successful";
						handAccList.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thLoad.start();
	}

	/**
	 * A Handler made with no Looper binds to the thread that creates the fragment, so
	 * handleMessage can touch the views there.
	 */
	Handler handAccList = new Handler() {

		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case 0:
				// The model instance acts as the comparator. Sorting before the adapter is built
				// keeps the list positions aligned with backupListing, which the click handler and
				// the filter rely on.
				Collections.sort(backupListing.getBackup(), new BackupUserListingModel());
				adapter = new BackupListAdapter(getActivity().getApplicationContext(), backupListing);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					lvAccListing.setAdapter(adapter);
					if (adapter.getCount() == 0) {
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
			case 1:
				Context mContext = getActivity();
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				builder.setTitle("WHMApp");
				builder.setMessage(respMsg);
				AlertDialog alert = builder.create();
				alert.show();
				break;
			}
		}
	};

	/**
	 * The request helper is given this handler for its failures. Codes 0 to 3 pick a message, and
	 * any other code shows a dialog with only the title and OK.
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
			AlertDialog alert = builder.create();
			alert.show();
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		String usrType;
		if (Config.isRoot) {
			usrType = getString(R.string.analytic_root);
		} else {
			usrType = getString(R.string.analytic_reseller);
		}
		EasyTracker tracker = EasyTracker.getInstance(getActivity());
		// The screen name is the user-type string with the listing title appended, read from the
		// view, so onCreateView must already have run.
		tracker.set("&cd", usrType + ((TextView) rootView.findViewById(R.id.txtAccountListingTitle)).getText().toString());
		tracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
}
