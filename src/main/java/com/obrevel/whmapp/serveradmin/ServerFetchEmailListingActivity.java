/*
 * Loads the server's mail queue into a list and lets the user filter it by recipient or sender.
 * fillMailQueue runs when the view is created and on refresh. It fetches on a background thread,
 * parses the reply into list and builds adapter, then posts to handList to redraw. The search
 * button either restores the full list or calls FilterBy, which copies matching items into
 * Filtered. Both paths hand that list to the shared adapter and redraw through handList code 0.
 * handList and handNWerror share the progress dialog and dismiss it on every message.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.serveradmin.adapters.ServerFetchEmailAdapter;
import com.obrevel.whmapp.serveradmin.model.FetchEmailItem;
import com.obrevel.whmapp.serveradmin.model.FetchEmailList;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class ServerFetchEmailListingActivity extends Fragment {
	
	View rootView;
	/**
	 * list holds the full queue from the last successful fetch, and Filtered holds the latest
	 * search result. Searching switches the adapter between them with SetList and never modifies
	 * list itself.
	 */
	FetchEmailList list, Filtered;
	ServerFetchEmailAdapter adapter;
	ListView lvListing;
	EditText edSearch;
	ProgressDialog pd;
	Context mContext;
	Spinner spnSearchon;
	String respMsg;
	
	/**
	 * Code 0 rebinds the adapter and writes its count to the mail-count label. It shows the
	 * no-results text in place of the list when the count is 0 or no adapter exists yet. Code 1
	 * alerts respMsg, and any other code only dismisses the progress dialog.
	 */
	Handler handList = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			pd.dismiss();
			
			switch (msg.what) {
			
			case 0:
				
				// adapter stays null until the first fetch succeeds, for example when search is
				// pressed before loading finishes.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					lvListing.setAdapter(adapter);
					((TextView) rootView.findViewById(R.id.txtServerMailCount)).setText(adapter.getCount() + "");
					if (adapter.getCount() == 0) {
						((TextView) rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.VISIBLE);
						lvListing.setVisibility(View.GONE);
					}
					else {
						((TextView) rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.GONE);
						lvListing.setVisibility(View.VISIBLE);
					}					
				}
				else {
					((TextView) rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.VISIBLE);
					lvListing.setVisibility(View.GONE);
				}
				break;
			case 1:
				AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
				ab.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				
				ab.setTitle("WHMApp");
				ab.setMessage(respMsg);
				
				AlertDialog ad = ab.create();
				ad.show();
				
				break;
			}
		}
	};
	
	/**
	 * Passed to WebServiceRequest as its error channel. Codes 0 to 3 choose an error message; any
	 * other code shows an alert with the title alone.
	 */
	Handler handNWerror = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			
			pd.dismiss();
			
			AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
			ab.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					
				}
			});
			
			ab.setTitle("WHMApp");
			
			if (msg.what == 0)
				ab.setMessage("We are experiencing bad connectivity. Please try again.");
			else if (msg.what == 1)
				ab.setMessage("Please connect to the Internet and try again.");
			else if (msg.what == 2)
				ab.setMessage("Oops! Something just went wrong on the server! Please try again.");
			else if (msg.what == 3)
				ab.setMessage("Login failed due to Invalid Username or Password. Please try again with appropriate information.");
			
			AlertDialog ad = ab.create();
			ad.show();
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.activity_server_fetch_email_listing, container, false);
		
		mContext = getActivity();
		
		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		
		setHasOptionsMenu(false);   
		
		lvListing = (ListView) rootView.findViewById(R.id.lvServerFetchEmail);
		edSearch = (EditText)rootView.findViewById(R.id.edServerEmailListingSearch);
		
		spnSearchon = (Spinner)rootView.findViewById(R.id.spnServerFetchSearchTypes);
		
		Button btnSearch = (Button) rootView.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A blank box restores the full list rather than filtering, so three spaces count
				// as empty. The spinner's first entry filters by recipient and any other entry by
				// sender.
				if (edSearch.getText().toString().trim().length() == 0)
				{					
					if (adapter != null)
						adapter.SetList(list);
					handList.sendEmptyMessage(0);
				} 
				else {
					
					if (spnSearchon.getSelectedItemPosition() == 0)
						FilterBy(true);
					else
						FilterBy(false);
				}
			}
		});
		
		Button btnRefresh = (Button)rootView.findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The search text is cleared first so the box matches the unfiltered list about to
				// load.
				edSearch.setText("");
				fillMailQueue();
			}
		});
		
		fillMailQueue();
		
		return rootView;
	}
	
	public void fillMailQueue() {
			
		pd.setMessage("Loading email queue. Please wait..");
		pd.show();
		
		Thread th = new Thread(){
			@Override
			public void run() {
			
				try {
					
					// getActivity() is called on the worker thread. If the fragment has been
					// detached by then it returns null, and the resulting exception is caught
					// below.
					String resp = WebServiceRequest.postDataWithoutParam(getActivity().getApplicationContext(), "fetch_mail_queue?api.version=1", Config.DOMAIN, Config.PORT, Config.username, Config.pass, handNWerror);
					
					if (WebServiceRequest.isSuccess) {
						
						// Each successful fetch replaces both the list and the adapter, which
						// drops any earlier filter. Both fields are assigned on the worker thread
						// and then used by handList.
						list = new FetchEmailList();
						list.parse(resp);
						
						adapter = new ServerFetchEmailAdapter(mContext, list);
						handList.sendEmptyMessage(0);
					}
					else {
						
						// For failures other than a timeout or no response, -1 only dismisses the
						// progress dialog.
						if (!resp.equals("" + WebServiceRequest.CONNECTION_TIMEOUT) && !resp.equals("" + WebServiceRequest.SERVER_NOT_RESPONDING)) {							
							handList.sendEmptyMessage(-1);
							respMsg = "Operation not successful";
						}
					}
				}
				catch (Exception e) {
					// An exception here is only logged; no message is posted to handList.
					e.printStackTrace();
				}
				
			}		
		};
		th.start();		
	}
	
	// Filters the loaded queue by recipient (true) or sender (false)
	public void FilterBy(boolean receipient) {
		
		// A search before the first successful fetch returns at once and leaves the view as it is.
		if (list == null || adapter == null)
			return;
		Filtered = new FetchEmailList();
		
		// The match is a case-sensitive substring test against the untrimmed search text, although
		// the empty check trims it. Searching "bob" keeps a recipient containing "bob" but not one
		// containing only "Bob", and " bob" needs the leading space.
		for (int i = 0 ; i < list.getEmailList().size(); i++) {
			
			if (receipient) {
				if (((FetchEmailItem) list.getEmailList().get(i)).getRecipient().contains(edSearch.getText().toString())) {
					Filtered.getEmailList().add((FetchEmailItem) list.getEmailList().get(i));
				}
			}
			else {
				if (((FetchEmailItem) list.getEmailList().get(i)).getSender().contains(edSearch.getText().toString())) {
					Filtered.getEmailList().add((FetchEmailItem) list.getEmailList().get(i));
				}
			}
		}
		
		// Kept items stay in their order from the full list; trimming only releases spare
		// capacity.
		Filtered.getEmailList().trimToSize();
		adapter.SetList(Filtered);
		handList.sendEmptyMessage(0);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Sends a screen view under a fixed screen name each time the fragment starts.
		EasyTracker easyTracker = EasyTracker.getInstance(this.getActivity());
		easyTracker.set("&cd", "Fetch Email Queue");
		easyTracker.send(MapBuilder.createAppView().build());

	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Passes the host activity to activityStop, closing out the screen view sent in onStart.
		EasyTracker.getInstance(this.getActivity()).activityStop(this.getActivity()); 
	}
}
