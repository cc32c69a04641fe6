/*
 * Shows a cPanel user's email or domain forwarders in a list that can be filtered by text. When
 * the view is created, it reads the user, the domain and the list kind from the fragment
 * arguments. It then starts fillList, whose worker thread calls the cPanel JSON API, parses the
 * reply into alm and signals the main thread through handForwarderList. That handler either builds
 * the adapter or shows an error dialog. The filter listener is attached only between onResume and
 * onPause; it copies matching entries from alm into filteredForwarders and swaps them into the
 * same adapter, while onStart and onStop report screen views to Google Analytics.
 */
package com.obrevel.whmapp.cpanel.emailsforwarder;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.cpanel.emailsforwarder.adapter.EmailForwarderListAdapter;
import com.obrevel.whmapp.cpanel.emailsforwarder.model.EmailForwarderListingModel;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import org.json.JSONObject;

public class EmailForwarderListingActivity extends Fragment{
	/**
	 * alm holds the full parsed list and is replaced only by fillList's worker thread;
	 * filteredForwarders is the reused subset shown while a filter is typed, created once in
	 * onCreateView.
	 */
	EmailForwarderListingModel alm,filteredForwarders;
	EmailForwarderListAdapter ala;
	ListView lvForwarderListing;
	/**
	 * Written by the worker thread just before it sends message 1, which handForwarderList shows
	 * as the dialog text.
	 */
	String respMsg;
	ProgressDialog pd;
	String username,domain;
	View rootView;
	EditText edFilter;
	
	/**
	 * Taken from the isdomain argument; it selects the API function, the title text and how the
	 * adapter formats each row.
	 */
	boolean isDomainList;
	
	TextWatcher txtListner=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// No list has loaded yet, so typing before the first reply arrives changes nothing.
			if(alm==null|| alm.getEmailAcct()==null)
				return;
			
			
			// filteredForwarders is reused, so it is cleared first to keep matches from piling up
			// across keystrokes.
			filteredForwarders.getEmailAcct().clear();
			for(int i=0;i<alm.getEmailAcct().size();i++)
			{
				// Matching is a case-sensitive substring test on the destination: typing "ab"
				// keeps a dest of "lab" but not "LAB", and an empty filter keeps every entry.
				if(alm.getEmailAcct().get(i).getDest().contains(s.toString()))
					filteredForwarders.getEmailAcct().add(alm.getEmailAcct().get(i));
				
			}
			
			filteredForwarders.getEmailAcct().trimToSize();
			
			// The adapter is pointed at the filtered copy while alm stays intact, so deleting
			// characters widens the result again.
			ala.updateAdapter(filteredForwarders);
			ala.notifyDataSetChanged();
			
			// An empty result hides the list and shows the no-account text instead.
			if(ala.getCount()==0)
			{
				((TextView)rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.VISIBLE);
				lvForwarderListing.setVisibility(View.GONE);
			}
			else
			{
				((TextView)rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.GONE);
				lvForwarderListing.setVisibility(View.VISIBLE);
			}
			
		}
	};
	
	
	
	/**
	 * Handler() binds to the Looper of the thread that creates the fragment, so these handlers
	 * show their dialogs on that thread even though fillList's worker thread sends to them. Codes
	 * 0 to 3 pick the message text; any other code shows a dialog with only a title.
	 */
	Handler handNWerror = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
		
			// Dismissed before the getActivity check, so the spinner closes even when the fragment
			// was detached while the request ran.
			pd.dismiss();
			if(getActivity()==null)
				return;
			Context mContext=getActivity();
			AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
			adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			adb.setTitle("WHMApp");
		
			if(msg.what==0)
				adb.setMessage("We are experiencing bad connectivity. Please try again.");
			else if(msg.what==1)
				adb.setMessage("Please connect to the Internet and try again.");
			else if(msg.what==2)
				adb.setMessage("Oops! Something just went wrong on the server! Please try again.");
			else if(msg.what==3)
				adb.setMessage("Login failed due to Invalid Username or Password. Please try again with appropriate information.");
			AlertDialog alert = adb.create();
			alert.show();

		}
	};
	
	Handler handForwarderList = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			pd.dismiss();
			if(getActivity()==null)
				return;
			// 0 means alm holds a parsed list and 1 means respMsg holds an error text; -1 matches
			// no case, so for it the handler only dismisses the progress dialog.
			switch (msg.what) 
			{
			case 0:

				// A new adapter is built from alm on each successful load, and later filtering
				// swaps its list through updateAdapter.
				ala=new EmailForwarderListAdapter(getActivity().getApplicationContext(), alm, isDomainList);
				if(ala!=null)
				{
					ala.notifyDataSetChanged();
					lvForwarderListing.setAdapter(ala);
					
					if(ala.getCount()==0)
					{
						((TextView)rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.VISIBLE);
						lvForwarderListing.setVisibility(View.GONE);
					}
					else
					{
						((TextView)rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.GONE);
						lvForwarderListing.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					((TextView)rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.VISIBLE);
					lvForwarderListing.setVisibility(View.GONE);
				}

				break;

			case 1:
				Context mContext=getActivity();
				AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
				adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				adb.setTitle("WHMApp");
				adb.setMessage(respMsg);
				AlertDialog alert = adb.create();
				alert.show();
				break;
			}
		
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.activity_email_forward_listing, container, false);
		
		pd = new ProgressDialog(getActivity());
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		
		// getArguments must be non-null and carry isdomain, userName and domain; a missing boolean
		// reads as false, which gives the email forwarder list.
		isDomainList=getArguments().getBoolean("isdomain");
		
		setHasOptionsMenu(true);
		
		username=getArguments().getString("userName");
		domain=getArguments().getString("domain");
		
		if(isDomainList)
			((TextView)rootView.findViewById(R.id.txtEmailForwardTitle)).setText("List of Domain Forwarder");
		else
			((TextView)rootView.findViewById(R.id.txtEmailForwardTitle)).setText("List of Email Forwarders"); 
		
		((TextView)rootView.findViewById(R.id.txtEmailAccountListUser)).setText(username);  
		((TextView)rootView.findViewById(R.id.txtEmailAccountListDomain)).setText(domain); 
		
		lvForwarderListing=(ListView)rootView.findViewById(R.id.lvAccountListing);
		
		// This runs before filteredForwarders exists. That is harmless because the filter listener
		// is only attached in onResume.
		fillList();
		
		edFilter=(EditText)rootView.findViewById(R.id.edEmailAccountListingFilter);
		filteredForwarders=new EmailForwarderListingModel();
		return rootView;
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Removing the listener here and re-adding it in onResume keeps one registration, because
		// addTextChangedListener would otherwise add another on every resume.
		edFilter.removeTextChangedListener(txtListner);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		edFilter.addTextChangedListener(txtListner); 
	}
	/**
	 * Must be called after pd and lvForwarderListing exist and while the fragment is attached,
	 * since it calls getActivity at once. Each path through the worker thread sends at least one
	 * message to handForwarderList, so the progress dialog is always dismissed.
	 */
	public void fillList()
	{
		pd.setMessage("Loading Accounts. Please wait..");
		pd.show();
		// Read before the thread starts, because inside the thread getActivity could return null
		// once the fragment is detached.
		final Context appContext=getActivity().getApplicationContext();
		new Thread(){
			public void run() {
				try
				{
					String url="";
					String resp="";
					// The two URLs differ only in the API function, listdomainforwards or
					// listforwards; user and domain are appended as given.
					if(isDomainList)
						url="cpanel?cpanel_jsonapi_module=Email"
						+"&cpanel_jsonapi_func=listdomainforwards"
						+"&cpanel_jsonapi_version=2"
						+"&user="+username
						+"&domain="+domain; 
					else
						url="cpanel?cpanel_jsonapi_module=Email"
						+"&cpanel_jsonapi_func=listforwards"
						+"&cpanel_jsonapi_version=2"
						+"&user="+username
						+"&domain="+domain; 
					
					resp=WebServiceRequest.postDataWithoutParam(appContext,url, 
							Config.DOMAIN,Config.PORT,Config.username,Config.pass,handNWerror);
					
					// isSuccess is a static flag on WebServiceRequest, read right after the call
					// returns.
					if(WebServiceRequest.isSuccess)
					{
						JSONObject jobj=new JSONObject(resp);
						
						//to check for operation result
						if(jobj.has("cpanelresult")
								&& jobj.getJSONObject("cpanelresult").getJSONObject("event").getString("result").equals("1"))
						{
							// The fresh model is fully parsed into alm before message 0 is sent,
							// so the handler reads a complete list.
							alm=new EmailForwarderListingModel();
							alm.parse(resp,isDomainList);
							handForwarderList.sendEmptyMessage(0);
						}
						else
						{
							// A failed result uses the server's error text when the reply has one.
							respMsg=jobj.has("error")? jobj.getString("error") : "Operation not successful";
							handForwarderList.sendEmptyMessage(1);
						}
					}
					else if(resp.equals(""+WebServiceRequest.CONNECTION_TIMEOUT)||resp.equals(""+WebServiceRequest.SERVER_NOT_RESPONDING))
						handForwarderList.sendEmptyMessage(-1);
					else
					{
						handForwarderList.sendEmptyMessage(-1);
						
						// If resp is not valid JSON, this throws, and the catch block reports
						// the failure.
						JSONObject jobj=new JSONObject(resp);
					
						respMsg="Operation not successful";
						handForwarderList.sendEmptyMessage(1);
					}
				}
				catch (Exception e) 
				{
					e.printStackTrace();
					respMsg="Operation not successful";
					handForwarderList.sendEmptyMessage(1);
				}
			}
		}.start();
		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing removes every item already in the menu, so this fragment shows an empty options
		// menu.
		menu.clear();
		
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onStart() {
		super.onStart();
		String usrType;
		if (Config.isRoot)
			usrType = getString(R.string.analytic_root);
		else
			usrType = getString(R.string.analytic_reseller);
		
		EasyTracker easyTracker=EasyTracker.getInstance(getActivity());
		// &cd is the screen-name field, built from the user type and the title set in
		// onCreateView, for example the root analytics string followed by "List of Domain
		// Forwarder"; this reads rootView, so the view must exist before onStart.
		easyTracker.set("&cd", usrType+" "+((TextView)rootView.findViewById(R.id.txtEmailForwardTitle)).getText().toString());
		easyTracker.send(MapBuilder.createAppView().build());
	}
	
	/**
	 * Analytics to stop tracking when user leaves the activity
	 */
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity()); 
	}
}
