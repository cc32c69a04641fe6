/*
 * Shows a server's hostname, its 1, 5 and 15 minute load averages and the app version, and decides
 * whether the host activity shows a firewall entry. Each request runs on its own thread through
 * WebServiceRequest.postDataWithoutParam with the Config credentials. It then posts a message code
 * to one of the Handlers, which update the views or show an alert. Fetching the hostname chains
 * into fetching the load average. The hostname and load values are kept in static fields, so a new
 * instance can show them without asking the server again. handNWerror is handed to every request,
 * and its codes 0 to 3 pick the alert text.
 */
package com.obrevel.whmapp.serveradmin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.HomeScreenActivityNew;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.serveradmin.model.GetDiskUsage;
import com.obrevel.whmapp.serveradmin.model.LoadAverageModel;
import com.obrevel.whmapp.serveradmin.model.LongTermSupportModel;
import com.obrevel.whmapp.util.Util;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerHomeInfoActivity extends Fragment {
	/**
	 * Instance copy read by handData; the static Hostname below holds the same value for later
	 * instances.
	 */
	String HostName;
	ProgressDialog pd;
	TextView txtHostname, txt1min, txt5min, txt15min, txtVersion;
	Context mContext;
	/**
	 * Static, so they outlive this fragment; onCreateView checks them to decide which requests to
	 * skip.
	 */
	public static String Hostname, serverLoad1, serverLoad5, serverLoad15;
	GetDiskUsage diskUsage;
	LoadAverageModel loadAvgModel;
	LongTermSupportModel longtermModel;
	View rootView;
	/**
	 * Written by worker threads and read by the handlers; only the code 1 alerts display it, and
	 * it is set to a fixed failure text before code 1 is sent.
	 */
	String respMsg;
	/**
	 * Each Handler field is bound to the looper of the thread that builds the fragment, so view
	 * work runs there and not on the worker threads. Any code other than 0 to 3 shows a titled
	 * alert with no message.
	 */
	Handler handNWerror = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			builder.setTitle("WHMApp");
			if(msg.what==0)
				builder.setMessage("We are experiencing bad connectivity. Please try again.");
			else if (msg.what == 1)
				builder.setMessage("Please connect to the Internet and try again.");
			else if(msg.what == 2)
				builder.setMessage("Oops! Something just went wrong on the server! Please try again.");
			else if(msg.what == 3)
				builder.setMessage("Login failed due to Invalid Username or Password. Please try again with appropriate information.");
			builder.create().show();
		};
	};
	/**
	 * Every message it gets, whatever its code, first starts the load-average request. Code 0 sets
	 * the label, code 1 shows respMsg, and -1 does nothing more.
	 */
	Handler handData = new Handler() {
		public void handleMessage(android.os.Message msg) {
			LoadServerLoadData();
			switch (msg.what) {
			case 0:
				txtHostname.setText(HostName);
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
		}
	};
	/**
	 * Dismisses the progress dialog first, because LoadData and LoadServerLoadData both show it.
	 * Code 0 also fills the static cache so the next onCreateView can reuse the values; -1 only
	 * dismisses.
	 */
	Handler handLoadData = new Handler() {
		public void handleMessage(android.os.Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case 0:
				txt1min.setText(loadAvgModel.getOne());
				txt5min.setText(loadAvgModel.getFive());
				txt15min.setText(loadAvgModel.getFifteen());
				serverLoad1 = loadAvgModel.getOne();
				serverLoad5 = loadAvgModel.getFive();
				serverLoad15 = loadAvgModel.getFifteen();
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
		}
	};

	// 0 shows the firewall entry, 8 hides it
	Handler handFirewallData = new Handler() {
		// Code 0 leaves the entry untouched unless Config.isRoot is set; -1 is ignored. mContext
		// must be a HomeScreenActivityNew, or the cast throws ClassCastException.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if(Config.isRoot)
				((HomeScreenActivityNew)mContext).onHideFirewall(View.VISIBLE);
				break;
			case 1:
				((HomeScreenActivityNew)mContext).onHideFirewall(View.GONE);
				break;
			}
		}
	};
	/**
	 * mContext and pd must be set here before any load call, since the worker threads and handlers
	 * use both.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_server_info, container,false);
		mContext = getActivity();
		setHasOptionsMenu(true);
		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		txtHostname = (TextView) rootView.findViewById(R.id.txtServerInfoHostName);
		txt1min = (TextView) rootView.findViewById(R.id.txtServerInfolastmin);
		txt5min = (TextView) rootView.findViewById(R.id.txtServerInfo5min);
		txt15min = (TextView) rootView.findViewById(R.id.txtServerInfo15min);
		txtVersion = (TextView) rootView.findViewById(R.id.txtServerInfoVersion);
		txtVersion.setText(Config.version);
		// No cached hostname runs the full chain plus the firewall check. A hostname without load
		// values fetches only the load and the firewall. When both are cached, the labels are
		// filled with no request, e.g. when returning after a completed load.
		if (TextUtils.isEmpty(Hostname)) {
			LoadData();
			CheckFirewall();
		} else {
			if (TextUtils.isEmpty(serverLoad1)) {
				LoadServerLoadData();
				CheckFirewall();
			} else {
				txtHostname.setText(Hostname);
				txt1min.setText(serverLoad1);
				txt5min.setText(serverLoad5);
				txt15min.setText(serverLoad15);
			}
		}
		// Refresh asks again only for the load average, not for the hostname or the firewall
		// state.
		Button btnRefresh = (Button) rootView.findViewById(R.id.btnHomeRefresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadServerLoadData();
			}
		});
		return rootView;
	}

	public void LoadData() {

		pd.show();
		pd.setMessage("Loading Hostname. Please wait..");
		// The request blocks, so it runs off the UI thread, and its results reach the views only
		// through handData.
		new Thread() {
			public void run() {
				try {
					String resp = WebServiceRequest.postDataWithoutParam(
							mContext.getApplicationContext(), "gethostname",
							Config.DOMAIN, Config.PORT, Config.username,
							Config.pass, handNWerror);
					// The outcome is read from WebServiceRequest's static isSuccess flag right
					// after the call. A successful reply without a hostname key sends no message
					// and so starts no load fetch.
					if (WebServiceRequest.isSuccess) {
						JSONObject jobj = new JSONObject(resp);
						if (jobj.has("hostname")) {
							respMsg = resp;
							HostName = jobj.getString("hostname");
							Hostname = HostName;
							handData.sendEmptyMessage(0);
						}
					} else {
						// Timeout and no-response codes come back as their numbers in string form.
						// Code -1 matches no case in handData but still triggers its load-average
						// fetch.
						if (resp.equals(WebServiceRequest.CONNECTION_TIMEOUT
								+ "")
								|| resp.equals(WebServiceRequest.SERVER_NOT_RESPONDING
										+ ""))
							handData.sendEmptyMessage(-1);
						else {
							// For other failures -1 goes out first, and code 1 follows only once
							// the reply has parsed as JSON.
							handData.sendEmptyMessage(-1);
							// throws when the error response is not JSON
							JSONObject jobj = new JSONObject(resp);
							respMsg = "Operation not successful";
							handData.sendEmptyMessage(1);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Follows the same request pattern as LoadData against the loadavg call, accepting a reply
	 * only when it has a one key.
	 */
	public void LoadServerLoadData() {
		 pd.show();
		 pd.setMessage("Loading server load. Please wait..");
		 new Thread() {
			 public void run() {
				 try {
					 String resp = WebServiceRequest.postDataWithoutParam(
							 mContext.getApplicationContext(), "loadavg",
							 Config.DOMAIN, Config.PORT, Config.username,
							 Config.pass, handNWerror);
					 if (WebServiceRequest.isSuccess) {
						 JSONObject jobj = new JSONObject(resp);
						 if (jobj.has("one")) {
							 respMsg = resp;
							 // A new model is built for each reply and passed to handLoadData
							 // through the loadAvgModel field, which the handler reads when the
							 // message arrives.
							 loadAvgModel = new LoadAverageModel();
							 loadAvgModel.parse(resp);
							 handLoadData.sendEmptyMessage(0);
						 }
					 } else {
						 if (resp.equals(WebServiceRequest.CONNECTION_TIMEOUT
								 + "")
								 || resp.equals(WebServiceRequest.SERVER_NOT_RESPONDING
										 + ""))
							 handLoadData.sendEmptyMessage(-1);
						 else {
							 handLoadData.sendEmptyMessage(-1);
							 JSONObject jobj = new JSONObject(resp);
							 respMsg = "Operation not successful";
							 handLoadData.sendEmptyMessage(1);
						 }
					 }
				 } catch (Exception e) {
					 e.printStackTrace();
				 }
			 }
		 }.start();
	 }

	 /**
	  * Runs without the progress dialog. Expects metadata.result to be the string 1; any other
	  * result sends no message.
	  */
	 public void CheckFirewall() {
		 new Thread() {
			 public void run() {

				 try {
					 String resp = WebServiceRequest.postDataWithoutParam(
							 mContext.getApplicationContext(), "get_appconfig_application_list?api.version=1",
							 Config.DOMAIN, Config.PORT, Config.username,
							 Config.pass, handNWerror);
					 if (WebServiceRequest.isSuccess) {
						 JSONObject jobj = new JSONObject(resp);
						 JSONObject jobj2 = jobj.getJSONObject("metadata");
						 if (jobj2.getString("result").equals("1")) {
							 jobj2 = jobj.getJSONObject("data");
							 // data.whostmgr is read as a string and then parsed as an array of
							 // objects that each carry a name key.
							 JSONArray array = new JSONArray(jobj2.getString("whostmgr"));

							 // the firewall entry is shown only when csf is installed
							 for (int i = 0; i < array.length(); i++) {
								 jobj = array.getJSONObject(i);
								 String s = jobj.getString("name");
								 if (s.equals("csf")) {
									 handFirewallData.sendEmptyMessage(0);
									 return;
								 }
							 }
							 // A list with no entry named csf, including an empty list, sends 1 to
							 // hide the entry.
							 handFirewallData.sendEmptyMessage(1);

						 }
					 } else {
						 if (resp.equals(WebServiceRequest.CONNECTION_TIMEOUT
								 + "")
								 || resp.equals(WebServiceRequest.SERVER_NOT_RESPONDING
										 + ""))
							 handFirewallData.sendEmptyMessage(-1);
						 else {
							 handFirewallData.sendEmptyMessage(-1);
							 JSONObject jobj = new JSONObject(resp);
							 respMsg = "Operation not successful";
							 handFirewallData.sendEmptyMessage(1);
						 }
					 }
				 } catch (Exception e) {
					 e.printStackTrace();
				 }
			 }
		 }.start();
	 }

	 /**
	  * Item ids for the options menu, matched in onOptionsItemSelected.
	  */
	 final int MENU_TERMS_CONDITIONS = 30;
	 final int MENU_SHARE_APP = 522;
	 final int MENU_RATE_US = 1;

	 @Override
	 public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		 super.onCreateOptionsMenu(menu, inflater);

		 menu.add(Menu.NONE, MENU_RATE_US, 0, R.string.rate_app);
		 menu.add(Menu.NONE, MENU_SHARE_APP, 0, R.string.recommend_app);
	 }

	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		 Intent intent = new Intent();

		 // Handles share and rate, and returns the super result in both cases.
		 switch (item.getItemId()) {
		 case MENU_SHARE_APP:

			 intent.setAction(Intent.ACTION_SEND);
			 intent.setType("text/plain");
			 intent.putExtra(Intent.EXTRA_SUBJECT, "");
			 // The share text ends with the Play Store listing built from this app's package name.
			 intent.putExtra(
					 Intent.EXTRA_TEXT,
					 getString(R.string.recommend_app_string)
					 + " https://play.google.com/store/apps/details?id="
					 + getActivity().getPackageName());
			 startActivity(Intent.createChooser(intent, getString(R.string.recommend_app)));
			 break;

		 case MENU_RATE_US:
			 Util.showRateDialog(mContext);
			 break;

		 }
		 return super.onOptionsItemSelected(item);
	 }
	 
		@Override
		public void onStart() {
			super.onStart();

			EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
			// The &cd field sets the screen name carried by the app view hit sent next.
			easyTracker.set("&cd",
					"Server Information");
			easyTracker.send(MapBuilder.createAppView().build());

		}

		@Override
		public void onStop() {
			super.onStop();
			// Pairs with the tracking in onStart; activityStop is given the host activity, not the
			// fragment.
			EasyTracker.getInstance(getActivity()).activityStop(getActivity());
		}

}
