/*
 * Fragment that shows the server's disk usage report as a list. onCreateView inflates the layout,
 * prepares a progress dialog and calls fillDiskUsage straight away. fillDiskUsage shows the dialog
 * and requests "getdiskusage" on a background thread. On success, the thread parses the response,
 * builds an adapter and posts message 0 to handList. On the main looper, handList binds the
 * adapter and shows either the list or the empty-state text. handNWerror is passed to the request
 * and turns message codes into alerts, while other failed responses post message 1 with respMsg.
 * onStart and onStop report screen visits to the analytics tracker.
 */
package com.obrevel.whmapp.reports;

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
import android.widget.ListView;
import android.widget.TextView;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.reports.adapter.ReportDiskUsageAdapter;
import com.obrevel.whmapp.reports.model.ReportDiskUsageList;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class ReportDiskUsageListingActivity extends Fragment {

	View rootView;
	Context mContext;
	ProgressDialog pd;
	ListView lvReportListing;
	
	/**
	 * Written by the worker thread before it posts message 0, and read in handList.
	 */
	ReportDiskUsageAdapter adapter;
	/**
	 * Set by the worker thread just before message 1 is posted, and shown as the alert text.
	 */
	String respMsg;
	
	ReportDiskUsageList list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_report_disk_usage_listing, container, false);
		// Must be set before pd and either handler are used, since all of them build dialogs from
		// it.
		mContext = getActivity();
		
		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		// An outside touch cannot close the dialog, so it stays up until a handler calls dismiss.
		pd.setCanceledOnTouchOutside(false);
		
		setHasOptionsMenu(false);
		
		lvReportListing = (ListView)rootView.findViewById(R.id.lvReportDiskUsage);
		
		// Loading starts as soon as the view is created, with no user action.
		fillDiskUsage();
		
		return rootView;
	}
	
	/**
	 * Dismisses pd first, then shows an OK-only alert titled with the app name.
	 */
	Handler handNWerror = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			pd.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.setTitle("WHMApp");
	
			// Codes 0 to 3 choose the message. Any other code shows the alert with a title only.
			if(msg.what == 0){
				builder.setMessage("We are experiencing bad connectivity. Please try again.");
			}else if(msg.what == 1){
				builder.setMessage("Please connect to the Internet and try again.");
			}else if(msg.what == 2){
				builder.setMessage("Oops! Something just went wrong on the server! Please try again.");
			}else if(msg.what == 3){
				builder.setMessage("Login failed due to Invalid Username or Password. Please try again with appropriate information.");
			}
			
			builder.create().show();
		}
	};
	
	public void fillDiskUsage(){
		pd.setMessage("Loading usage. Please wait..");
		pd.show();
		new Thread(){
			public void run(){
				try{
					
					// Uses the shared Config host, port and credentials, and hands handNWerror to
					// the call.
					String resp = WebServiceRequest.postDataWithoutParam(getActivity().getApplicationContext(), 
							"getdiskusage?api.version=1", 
							Config.DOMAIN, Config.PORT,
							Config.username, 
							Config.pass, handNWerror);
					
					// isSuccess is a static flag that is read right after the call returns.
					if(WebServiceRequest.isSuccess){
						
						list = new ReportDiskUsageList();
						list.parse(resp);
						
						adapter = new ReportDiskUsageAdapter(mContext, list);
						
						handList.sendEmptyMessage(0);
					}else{
						// Timeout and server-not-responding results post nothing to handList, so
						// handList does not dismiss pd in those cases.
						if(!resp.equals(""+WebServiceRequest.CONNECTION_TIMEOUT) 
								&& !resp.equals(""+WebServiceRequest.SERVER_NOT_RESPONDING)){
							respMsg = "Operation not successful";
							handList.sendEmptyMessage(1);
						}
					}
				}catch(Exception e){
					// Exceptions are only printed here, and no message is posted to either
					// handler.
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Dismisses pd on every message. Message 0 binds the list and toggles the empty-state text,
	 * and message 1 shows respMsg in an alert.
	 */
	Handler handList = new Handler() {
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			
			case 0:
				if (adapter!= null) {

					adapter.notifyDataSetChanged();
					lvReportListing.setAdapter(adapter);
					
					// A report with zero rows shows txtErrorNoAccountFound and hides the list.
					if(adapter.getCount() == 0){
						((TextView)rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.VISIBLE);
						lvReportListing.setVisibility(View.GONE);
					}else{
						((TextView)rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.GONE);
						lvReportListing.setVisibility(View.VISIBLE);
					}
				} else {
					((TextView)rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.VISIBLE);
					// With no adapter, the empty-state text is shown in place of the list.
					lvReportListing.setVisibility(View.GONE);					
				}
				
				break;
			case 1: {
				AlertDialog.Builder build = new AlertDialog.Builder(mContext);
				build.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
							}
						});
				build.setTitle("WHMApp");
				build.setMessage(respMsg);
				AlertDialog alert = build.create();
				alert.show();
			}
				break;
			}
		}
	};
	
	@Override
	public void onStart() {
		super.onStart();
	    // Tags the view with the screen name under "&cd" and sends one app-view hit on each start.
	    EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
	    easyTracker.set("&cd", "Report Disk Usage Screen");
	    easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		  super.onStop();
		  // Tells the tracker the host activity stopped, pairing with the start hit above.
		  EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
	
}
