/*
 * Fragment that lists background processes, lets the user tick some and asks the server to kill
 * them. onCreateView builds the list from BackgroundProcessListModel and wires the submit button.
 * onClickKill joins the ticked names, and KillProcess posts them on a worker thread. The worker
 * reports through handKiller, writing any text to show into respMsg before sending the message;
 * network failures reported by WebServiceRequest go through handNWerror. Both handlers dismiss the
 * shared progress dialog pd.
 */
package com.obrevel.whmapp.serveradmin;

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
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.HomeScreenActivityNew;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.serveradmin.adapters.BackgroundProcessListAdapter;
import com.obrevel.whmapp.serveradmin.model.BackgroundProcessListModel;
import com.obrevel.whmapp.util.Logger;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import org.json.JSONObject;

public class BackgroundProcessKillerActivity extends Fragment {
	ListView lvProcess;
	BackgroundProcessListModel bplm;
	BackgroundProcessListAdapter bpla;
	ProgressDialog pd;
	String respMsg;
	Context mContext;
	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.activity_background_process_killer,
				container, false);
		mContext = getActivity();
		setHasOptionsMenu(true);
		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		lvProcess = (ListView) rootView.findViewById(R.id.lvBackgroundProcessListing);
		bplm = new BackgroundProcessListModel();
		bplm.parse();
		bpla = new BackgroundProcessListAdapter(mContext, bplm);
		lvProcess.setAdapter(bpla);

		Button btnSubmit = (Button) rootView.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickKill(v);
			}
		});
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes items other screens placed in the menu, so this screen shows none.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	public void onClickKill(View v) {
		String data = "";
		String temp = "";
		// Indexes the model by list position, so the list view's count must not exceed the model's
		// process count. Selected names are joined with trailing commas and the last comma is cut
		// below, so a and b give "&processes_to_kill=a,b".
		for (int i = 0; i < lvProcess.getCount(); i++) {
			if (bplm.getProcesslist().get(i).isSelected())
				temp = temp + bplm.getProcesslist().get(i).getName() + ",";
		}
		if (temp.length() > 0) {
			temp = temp.substring(0, temp.length() - 1);
			data = data + "&processes_to_kill=" + temp;
			Logger.debugE(data + "");
			KillProcess(data);
		} else {
			Toast.makeText(getActivity(), "Please select atleast one process",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Appends data to the endpoint path, e.g.
	 * "configurebackgroundprocesskiller?api.version=1&processes_to_kill=a,b". A metadata result of
	 * "1" sends 0; any other result sends 1 with the server's reason in respMsg. When the request
	 * fails, -1 is sent, which handKiller matches to no case, so it only dismisses the dialog. A
	 * failure other than a timeout or no response also sends 1 with a generic message, as does any
	 * exception.
	 */
	void KillProcess(final String data) {
		pd.setMessage("Killing background process. Please wait..");
		pd.show();
		new Thread() {
			public void run() {
				try {
					String resp = WebServiceRequest.postDataWithoutParam(
							mContext.getApplicationContext(),
							"configurebackgroundprocesskiller?api.version=1"
									+ data, Config.DOMAIN, Config.PORT,
							Config.username, Config.pass, handNWerror);
					if (WebServiceRequest.isSuccess) {
						JSONObject jobj = new JSONObject(resp);
						if (jobj.getJSONObject("metadata").getString("result")
								.equals("1")) {
							handKiller.sendEmptyMessage(0);
						} else {
							respMsg = jobj.getJSONObject("metadata").getString(
									"reason");
							handKiller.sendEmptyMessage(1);
						}
					} else {
						if (resp.equals("" + WebServiceRequest.CONNECTION_TIMEOUT)
								|| resp.equals("" + WebServiceRequest.SERVER_NOT_RESPONDING)) {
							handKiller.sendEmptyMessage(-1);
						} else {
							handKiller.sendEmptyMessage(-1);
							JSONObject jobj = new JSONObject(resp);
							respMsg = "Operation not successful";
							handKiller.sendEmptyMessage(1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					respMsg = "Operation not successful";
					handKiller.sendEmptyMessage(1);
				}
			};
		}.start();
	}

	Handler handKiller = new Handler() {
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext.getApplicationContext(),
						"Background process killed successfuly.",
						Toast.LENGTH_LONG).show();
				// When the fragment is no longer attached to a manager, only the toast is shown.
				// Otherwise the fragment in content_frame is removed and the host, which must be a
				// HomeScreenActivityNew, reloads its home screen.
				if (getFragmentManager() == null)
					break;
				getFragmentManager()
						.beginTransaction()
						.remove(getFragmentManager().findFragmentById(
								R.id.content_frame)).commit();
				((HomeScreenActivityNew) getActivity()).loadHomeScreenInfo();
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
			}
		};
	};

	/**
	 * Passed to WebServiceRequest for network errors. Codes 0 to 3 pick a message; any other code
	 * shows a dialog with only the title.
	 */
	Handler handNWerror = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {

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
		};
	};
	
	@Override
	public void onStart() {
		super.onStart();
		// Sets the screen name before sending the app view, so the hit is recorded under
		// "Background Process Killer".
		EasyTracker tracker = EasyTracker.getInstance(getActivity());
		tracker.set("&cd", "Background Process Killer");
		tracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
}
