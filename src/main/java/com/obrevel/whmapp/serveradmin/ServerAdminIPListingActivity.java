/*
 * Loads the server's address list with the listips call, shows it in a ListView, and opens a
 * detail screen when a row is tapped. onCreateView sets up pd and the list, then calls fillIPList
 * right away. The worker thread parses the reply into serverIPlist, builds serverAdp, and posts 0
 * or 1 to handIPList, which either attaches the adapter or shows an alert. Tapping a row builds a
 * ServerAdminIPInfoActivity with that row's entry and adds it over content_frame on the back
 * stack.
 */
package com.obrevel.whmapp.serveradmin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.serveradmin.adapters.ServerAdminIPAdapter;
import com.obrevel.whmapp.serveradmin.model.IPList;
import com.obrevel.whmapp.serveradmin.model.ServerIPListModel;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import org.json.JSONObject;

public class ServerAdminIPListingActivity extends Fragment{
	
	String respMsg;
	ProgressDialog pd;
	Context mContext;
	View rootView;
	
	ListView lvIPListing;
	/**
	 * Both this field and serverIPlist are assigned on the worker thread, then read on the
	 * handler's thread after message 0. The row click listener also reads serverIPlist.
	 */
	ServerAdminIPAdapter serverAdp;
	ServerIPListModel serverIPlist;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.activity_server_admin_ip_listing, container, false);
		
		mContext = getActivity();
		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		
		lvIPListing = (ListView) rootView.findViewById(R.id.lvServerAdminIPListing);
		lvIPListing.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,long id) {
				// Row pos is looked up in serverIPlist's own list, so the adapter's rows must keep
				// that list's order.
				Fragment fragment = new ServerAdminIPInfoActivity((IPList)serverIPlist.getIpList().get(pos));
				// Using add rather than replace keeps this list under the detail screen, so
				// popping the entry named after this class shows it again without running
				// onCreateView.
				getFragmentManager().beginTransaction().add(R.id.content_frame, fragment).addToBackStack(ServerAdminIPListingActivity.class.getCanonicalName()).commit();
			}
		});
		fillIPList();
		return rootView;
	}
	
	/**
	 * Called from onCreateView after pd exists. It uses getActivity on the worker thread to get
	 * the application context.
	 */
	public void fillIPList() {
		pd.setMessage("Loading IP's. Please wait..");
		pd.show();
		new Thread() {
			public void run() {
				try {
					String resp = WebServiceRequest.postDataWithoutParam(
							getActivity().getApplicationContext(), "listips",
							Config.DOMAIN, Config.PORT, Config.username,
							Config.pass, handNWerror);
					if (WebServiceRequest.isSuccess) {
						// The parsed object is not kept. Its only effect is that a reply which is
						// not JSON throws into the catch before parse runs.
						JSONObject jobj = new JSONObject(resp);
						serverIPlist = new ServerIPListModel();
						serverIPlist.parse(resp);
						serverAdp = new ServerAdminIPAdapter(mContext, serverIPlist);
						handIPList.sendEmptyMessage(0);
					} else {
						// A timeout or no response sends nothing to handIPList, so pd is dismissed
						// only if the request helper messages handNWerror.
						if (!resp.equals(WebServiceRequest.CONNECTION_TIMEOUT+"") && !resp.equals(WebServiceRequest.SERVER_NOT_RESPONDING+"" )) {
							new JSONObject(resp);
							respMsg = "Operation not successful";
							handIPList.sendEmptyMessage(1);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					respMsg = "Operation not successful";
					handIPList.sendEmptyMessage(1);
				}
			}
		}.start();
	}
	
	Handler handIPList = new Handler() {
		public void handleMessage(android.os.Message msg) {
			pd.dismiss();
			switch (msg.what) {
				case 0:
					// With an adapter, the list is shown, or the no-account text when it has zero
					// rows. Without one, the text is shown. The TextView is looked up by id each
					// time, not kept in a field.
					if(serverAdp !=null){
						serverAdp.notifyDataSetChanged();
						lvIPListing.setAdapter(serverAdp);
						if(serverAdp.getCount()==0){
							((TextView)rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.VISIBLE);
							lvIPListing.setVisibility(View.GONE);
						}else{
							((TextView)rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.GONE);
							lvIPListing.setVisibility(View.VISIBLE);
						}
					}else{
						((TextView)rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.VISIBLE);
						lvIPListing.setVisibility(View.GONE);
					}
					break;
				case 1:
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		 			builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
		   			public void onClick(DialogInterface dialog,int id) {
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
	 * Dismisses pd and maps what codes 0 to 3 to connectivity, offline, server or login text.
	 * Other codes show a dialog with only a title.
	 */
	Handler handNWerror = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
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
		builder.create().show();
		}
	};
	
	@Override
	public void onStart() {
		super.onStart();
		// The screen name is set before the app view hit is sent, so the hit is recorded under the
		// listing screen.
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set("&cd", "Server Admin IP Listing");
		easyTracker.send(MapBuilder.createAppView().build());
	}
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
}
