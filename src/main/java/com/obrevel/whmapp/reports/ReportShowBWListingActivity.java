/*
 * Fragment that searches the server's bandwidth report for a chosen search type, month and year.
 * onCreateView fills the year spinner with the current year and the four before it, then selects
 * the current month. It wires the search button to fillBandwidthList, so nothing loads until the
 * button is pressed. fillBandwidthList builds the "showbw" query from the spinners and the search
 * text and runs the request on a background thread. The thread stores results in list and adapter
 * and reports through handList, using 0 for a parsed report and 1 for respMsg. handNWerror is
 * passed to the request and turns message codes into alerts. Each failure path dismisses the
 * progress dialog only through one of these handlers.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.reports.adapter.ReportShowBandwidthAdapter;
import com.obrevel.whmapp.reports.model.ReportShowBandwidthList;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.net.URLEncoder;
import java.util.Calendar;

public class ReportShowBWListingActivity extends Fragment {

	View rootView;
	Context mContext;
	ProgressDialog pd;
	ListView lvReportListing;
	
	/**
	 * Assigned on the worker thread before message 0 is posted, so handList reads the newest
	 * adapter.
	 */
	ReportShowBandwidthAdapter adapter;
	String respMsg;
	
	ReportShowBandwidthList list;
	
	EditText edSearch;
	
	Spinner spnMonth;
	/**
	 * Its selected text, lowercased, becomes the searchtype query value.
	 */
	Spinner spnSearhType;
	Spinner spnYear;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_report_show_bw_listing, container, false);
		mContext = getActivity();
		
		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		
		// This screen contributes no options menu items.
		setHasOptionsMenu(false);
		
		lvReportListing = (ListView)rootView.findViewById(R.id.lvReportShowBW);
		
		edSearch = (EditText)rootView.findViewById(R.id.edReportShowBWListingSearch);
		
		spnMonth = (Spinner)rootView.findViewById(R.id.spnReportShowBWMonth);
		spnSearhType = (Spinner)rootView.findViewById(R.id.spnReportShowBWSearchTypes);
		spnYear = (Spinner)rootView.findViewById(R.id.spnReportShowBWYear);
		
		// Holds five year labels, newest first.
		String years[] = new String[5];
		// If the current year is Y, the entries run from Y down to Y-4, each made into a string by
		// concatenating with "".
		for(int i=0;i<years.length;i++)
			years[i] = Calendar.getInstance().get(Calendar.YEAR)-i+"";
		ArrayAdapter<String> arraAdp = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, years);
		arraAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnYear.setAdapter(arraAdp);
		// Calendar.MONTH is zero-based and is used directly as the spinner position. The query
		// adds 1 back, so position 2 sends month=3.
		spnMonth.setSelection(Calendar.getInstance().get(Calendar.MONTH));
		
		((Button)rootView.findViewById(R.id.btnSearch)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each press starts a new request thread, and its result replaces list and
				// adapter.
				fillBandwidthList();
			}
		});
		
		return rootView;
	}
	
	public void fillBandwidthList(){
		pd.setMessage("Loading usage. Please wait..");
		pd.show();
		new Thread(){
			public void run(){
				try{
					
					// The search text is URL-encoded as UTF-8, so spaces and ampersands do not
					// break the query, e.g. "a b&c" is sent as "a+b%26c". The year is appended as
					// the selected item's text.
					String resp = WebServiceRequest.postDataWithoutParam(mContext.getApplicationContext(), 
							"showbw?searchtype="
							+spnSearhType.getSelectedItem().toString().toLowerCase()
							+"&search="+URLEncoder.encode(edSearch.getText().toString(), "UTF-8")
							+"&month="+(spnMonth.getSelectedItemPosition()+1)+"&year="+spnYear.getSelectedItem(), 
							Config.DOMAIN, Config.PORT,
							Config.username, 
							Config.pass, handNWerror);
					
					// isSuccess is a static flag that is read right after the call returns.
					if(WebServiceRequest.isSuccess){
						
						list = new ReportShowBandwidthList();
						list.parse(resp);
						
						adapter = new ReportShowBandwidthAdapter(mContext, list);
						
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
					// Any exception, including from encoding or parsing, reports "Operation not
					// successful" through message 1, and that also dismisses pd.
					e.printStackTrace();
					respMsg = "Operation not successful";
					handList.sendEmptyMessage(1);
				}
			}
		}.start();
	}
	
	/**
	 * Dismisses pd on every message, then binds the list for 0 or shows respMsg for 1.
	 */
	Handler handList = new Handler() {
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			
			case 0:
				if (adapter!= null) {

					adapter.notifyDataSetChanged();
					lvReportListing.setAdapter(adapter);
					
					// A search with zero rows shows txtErrorNoAccountFound and hides the list.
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
	@Override
	public void onStart() {
		super.onStart();
	    // Sends one app-view hit with this screen's name on each start.
	    EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
	    easyTracker.set("&cd", "Report Show Bandwidth Usage");
	    easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		  super.onStop();
		  // Tells the tracker the host activity stopped, pairing with the start hit above.
		  EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
	
}
