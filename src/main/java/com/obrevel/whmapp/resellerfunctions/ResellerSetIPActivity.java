/*
 * Lets the user pick which IP addresses a reseller may use and saves the choice. When the view is
 * created it reads userName from the arguments and starts fillResellerIPList. That worker thread
 * calls getresellerips, builds resIPList and its adapter, and posts to handResellerIPList, which
 * attaches the list on the main thread. The submit button joins the selected IPs into a query
 * string, and SetIP sends it through setresellerips. handSetIP then shows a toast and pops back,
 * or shows an alert. Network and login errors from either request go to handNWerror.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.resellerfunctions.adapters.ResellerIPListAdapter;
import com.obrevel.whmapp.resellerfunctions.model.ResellerIPListModel;
import com.obrevel.whmapp.util.Logger;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResellerSetIPActivity  extends Fragment{
	
	Context _context;
	View rootView;
	ProgressDialog pd;
	String respMsg, userName;
	/**
	 * Shared by the adapter, which toggles selection, and by onClickSetIP, which reads the
	 * selected flags back.
	 */
	ResellerIPListModel resIPList;
	ResellerIPListAdapter rIPa;
	ListView lvIP;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.activity_reseller_set_ip, container, false);
		_context = this.getActivity();
		// Together with onCreateOptionsMenu clearing the menu, this hides any host menu items
		// while this screen is shown.
		setHasOptionsMenu(true);
		pd =  new ProgressDialog(_context);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		if(getArguments()!=null && getArguments().containsKey("userName")){
			userName = getArguments().getString("userName");			
		}
		
		((TextView)rootView.findViewById(R.id.txtResellerSetIPUserName)).setText(userName);
		lvIP = ((ListView)rootView.findViewById(R.id.lvResellerIpListing));
		// Loading starts as soon as the view is built, and the list is filled later from
		// handResellerIPList.
		fillResellerIPList();
		((Button)rootView.findViewById(R.id.btnSubmit)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickSetIP(v);
			}
		});
		
		return rootView;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	public void onClickSetIP(View v){
		String data = "";
		data += "user="+userName;
		// comma separated list of the selected IPs
		String temp = "";
		// Uses the ListView count, which is 0 when no adapter was attached, so then nothing is
		// selected and only user= is sent.
		for (int i = 0; i < lvIP.getCount() ; i ++) {
			if(resIPList.getIplist().get(i).isSelected()){
				temp += resIPList.getIplist().get(i).getIP() + ",";
			}
		}
		// Strips the trailing comma; when nothing is selected the ips parameter is left out
		// completely.
		if(temp.length() >0){
			temp = temp.substring(0, temp.length()-1);
			data += "&ips="+temp;
		}
		Logger.debugE(""+data);
		SetIP(data);
	}
	
	public void fillResellerIPList() {
		pd.setMessage("Loading IP's. Please wait..");
		pd.show();
		new Thread() {
			public void run() {
				try {
					String resp = WebServiceRequest.postDataWithoutParam(
							_context.getApplicationContext(), "getresellerips?user="+userName, Config.DOMAIN, Config.PORT,
							Config.username, Config.pass, handNWerror);
					// Success needs both a transport success and result[0].status == "1". A
					// missing key throws into the catch, which shows an error alert.
					if (WebServiceRequest.isSuccess == true) {
						JSONObject resultobj = new JSONObject(resp);
						JSONArray jarrResult = resultobj.getJSONArray("result");
						JSONObject jobjResult = jarrResult.getJSONObject(0);
						String status = jobjResult.getString("status");

						if (status.equals("1")) {
							resIPList = new ResellerIPListModel();
							resIPList.parse(resp);
							// The adapter is built on the worker thread but only attached to the
							// ListView inside the main-thread handler.
							rIPa = new ResellerIPListAdapter(_context,
									resIPList);
							handResellerIPList.sendEmptyMessage(0);
						} else {
							respMsg = "Operation not successful";
							handResellerIPList.sendEmptyMessage(1);
						}
					} else {
						// -1 only dismisses the progress dialog
						if (resp.equals("" + WebServiceRequest.CONNECTION_TIMEOUT)) {
							handResellerIPList.sendEmptyMessage(-1);
						} else if (resp
								.equals("" + WebServiceRequest.SERVER_NOT_RESPONDING)) {
							handResellerIPList.sendEmptyMessage(-1);
						} else {
							handResellerIPList.sendEmptyMessage(-1);
							JSONObject jobject = new JSONObject(resp);
							respMsg = "Operation not successful";
							handResellerIPList.sendEmptyMessage(1);
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
					respMsg = "Operation not successful";
					handResellerIPList.sendEmptyMessage(1);
				}
			}

		}.start();
	}
	
	/**
	 * data arrives already formatted by onClickSetIP and is appended as the query string as it is.
	 */
	void SetIP(final String data){
		pd.setMessage("Setting IP Address. Please wait..");
		pd.show();
		new Thread() {
			public void run() {
				try {
					String resp = WebServiceRequest.postDataWithoutParam(
							_context.getApplicationContext(), "setresellerips?"+data, Config.DOMAIN, Config.PORT,
							Config.username, Config.pass, handNWerror);
					if (WebServiceRequest.isSuccess == true) {
						JSONObject resultobj = new JSONObject(resp);
						JSONArray jarrResult = resultobj.getJSONArray("result");
						JSONObject jobjResult = jarrResult.getJSONObject(0);
						String status = jobjResult.getString("status");

						// Same success rule as the load: the transport must succeed and
						// result[0].status must be "1".
						if (status.equals("1")) {
							handSetIP.sendEmptyMessage(0);
						} else {
							respMsg = "Operation not successful";
							handSetIP.sendEmptyMessage(1);
						}
					} else {
						if (resp.equals("" + WebServiceRequest.CONNECTION_TIMEOUT)) {
							handSetIP.sendEmptyMessage(-1);
						} else if (resp
								.equals("" + WebServiceRequest.SERVER_NOT_RESPONDING)) {
							handSetIP.sendEmptyMessage(-1);
						} else {
							handSetIP.sendEmptyMessage(-1);
							JSONObject jobject = new JSONObject(resp);
							respMsg = "Operation not successful";
							handSetIP.sendEmptyMessage(1);
						}

					}

				} catch (Exception e) {
					// Any exception, including a missing result or status key or a non-JSON error
					// body, ends in the generic failure alert.
					e.printStackTrace();
					respMsg = "Operation not successful";
					handSetIP.sendEmptyMessage(1);
				}
			}

		}.start();
	}
	
	
	
	@Override
	public void onStart() {
		super.onStart();

		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set("&cd",
				"Set Reseller's IP");
		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
	
	/**
	 * Dismisses the dialog for every code. Code 0 attaches the list, code 1 shows respMsg, and -1
	 * falls to default after the dismiss.
	 */
	Handler handResellerIPList = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case 0:
				if (resIPList != null) {					
					// An empty IP list means nothing can be delegated, so the alert's OK pops this
					// screen off the back stack.
					if(resIPList.getIplist().size() >0){
						if (rIPa != null) {
							rIPa.notifyDataSetChanged();
							lvIP.setAdapter(rIPa);
						}
					}else{
						AlertDialog.Builder alrt = new AlertDialog.Builder(_context);
						alrt.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										getFragmentManager().popBackStack();
									}
								});
						alrt.setTitle("WHMApp");
						alrt.setMessage("No IP assigned to selected user");
						alrt.create().show();
					}
				}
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
				alrt.setMessage(respMsg);
				alrt.create().show();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Code 0 confirms with a long toast and leaves the screen. The fragment-manager null check
	 * covers the case where the fragment was detached while the request ran.
	 */
	Handler handSetIP = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case 0:
				Toast.makeText(_context.getApplicationContext(), "Successfully configured IP addresses delegation to reseller.", Toast.LENGTH_LONG).show();
				if (getFragmentManager() != null)
					getFragmentManager().popBackStack();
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
				alrt.setMessage(respMsg);
				alrt.create().show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Same code-to-message mapping as the search screen's error handler: codes 0 to 3 get a
	 * specific message, and any other code shows a title-only alert.
	 */
	Handler handNWerror = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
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
}
