/*
 * Lists reseller accounts, and a tap opens ResellerSetIPActivity with that account's user name in
 * its arguments under "userName". Data loads in two chained background steps. fillListAccount
 * fetches and parses all accounts into alm, then handAccList's success case starts
 * fillResellerList, which narrows alm to resellers and sorts it before handResellerAccList builds
 * the adapter. The workers report by message code to the handlers, which own the progress dialog
 * and the alerts, and network failures go to handNWerror.
 */
package com.obrevel.whmapp.resellerfunctions;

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

import com.obrevel.whmapp.AccountFuncations.adapters.AccountListAdapter;
import com.obrevel.whmapp.AccountFuncations.model.AccountListingModel;
import com.obrevel.whmapp.AccountFuncations.model.Acct;
import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.resellerfunctions.adapters.ResellerAccountListAdapter;
import com.obrevel.whmapp.resellerfunctions.model.ResellerAccountListModel;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Collections;

import org.json.JSONObject;

public class ResellerListingForIPActivity extends Fragment {
	
	View rootView;
	AccountListAdapter ala;
	AccountListingModel alm;
	ResellerAccountListAdapter rala;
	ResellerAccountListModel ralm;
	ListView lvAccListing;
	ProgressDialog pd;
	Context mContext;
	int pageNo = 0;
	int recordPerPage = 10;
	final int FIRST_CALL = 0;
	final int UPDATE_LIST = 10;
	String respMsg;
	String respAccountMsg;
	/**
	 * Read from the fragment arguments and set on the account model before parsing, so it decides
	 * whether active or suspended accounts load.
	 */
	boolean displaySuspended = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_reseller_account_listing, container,false);
		mContext = getActivity();
		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		pageNo = 0;
		if(getArguments()!=null && getArguments().containsKey("displaySuspended"))
			displaySuspended = getArguments().getBoolean("displaySuspended", false);
		
		lvAccListing = (ListView)rootView.findViewById(R.id.lvResellerAccountListing);
		lvAccListing.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				
				Fragment fragment = new ResellerSetIPActivity();
				Bundle bundle = new Bundle();
				// The row position indexes alm directly, which lines up with the list because the
				// adapter is built over the same sorted model.
				bundle.putString("userName", ((Acct)alm.getAcct().get(pos)).getUser());
				fragment.setArguments(bundle);
				// Using add rather than replace keeps this list underneath the new fragment, and
				// the back button returns to it.
				getFragmentManager().beginTransaction().add(R.id.content_frame,fragment).addToBackStack(ResellerSetIPActivity.class.getCanonicalName()).commit();
			}
		});
		
		fillListAccount(true);
		
		return rootView;
	}
	
	public void fillResellerList(){
		pd.show();
		
		new Thread(){
			public void run() {
				
				try {
					
					JSONObject jobj = new JSONObject();
					String resp = WebServiceRequest.postDataWithoutParam(mContext.getApplicationContext(), "listresellers", Config.DOMAIN, Config.PORT, Config.username, Config.pass, handNWerror);
					// The static isSuccess flag is read straight after the call as its outcome.
					// Network failures are reported through handNWerror.
					if(WebServiceRequest.isSuccess) {
						ralm = new ResellerAccountListModel();
						ralm.parse(resp);
						
						// alm must already hold the parsed account list, which is why this method
						// runs only after handAccList receives code 0.
						alm = ralm.removeNonResellerAccount(alm);
						
						// A new AccountListingModel serves as the comparator, and the tap
						// handler's positions follow this order.
						Collections.sort(alm.getAcct(),new AccountListingModel());
						handResellerAccList.sendEmptyMessage(0);  //0 for SUCCESS
						
					}else if(!resp.equals("" + WebServiceRequest.CONNECTION_TIMEOUT) &&
							!resp.equals("" + WebServiceRequest.SERVER_NOT_RESPONDING)) {
						
						// The -1 only makes the handler dismiss the dialog. If resp is not valid
						// JSON, the next line throws and message 1 is never sent.
						handResellerAccList.sendEmptyMessage(-1); // -1 for FAILURE 
						
						JSONObject jobjresp = new JSONObject(resp);
						
						respMsg = "Operation not successful";
						handResellerAccList.sendEmptyMessage(1);  // 1 for respMsg of Excuite API
						
					}else
						handResellerAccList.sendEmptyMessage(-1); // -1 for FAILURE 
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	public void fillListAccount(final boolean isFirstCall){
		pd.setMessage("Loading Accounts. Please wait..");
		pd.show();
		
		new Thread(){
			public void run() {
				
				try {
					
					JSONObject jobj = new JSONObject();
					// Posts an empty JSON body, while the search type travels in the query string.
					String resp = WebServiceRequest.postData(mContext.getApplicationContext(), "listaccts?searchtype=user", Config.DOMAIN, Config.PORT, Config.username, Config.pass,jobj, handNWerror);
					if(WebServiceRequest.isSuccess) {
						
						if(isFirstCall)
						{
							alm = new AccountListingModel();
							alm.setDisplaySuspended(displaySuspended);
							alm.parse(resp);
							// Code 0 chains into fillResellerList, so the same progress dialog
							// stays up through both requests.
							handAccList.sendEmptyMessage(FIRST_CALL);  //0 for SUCCESS
						}
						
					}else if(!resp.equals("" + WebServiceRequest.CONNECTION_TIMEOUT) &&
							!resp.equals("" + WebServiceRequest.SERVER_NOT_RESPONDING)) {
						
						// This -1 is handled before the code 1 below, so the dialog is dismissed
						// first and the alert shows afterwards.
						handAccList.sendEmptyMessage(-1); // -1 for FAILURE 
						
						JSONObject jobjresp = new JSONObject(resp);
						
						respAccountMsg = "Operation not successful";
						handAccList.sendEmptyMessage(1);  // 1 for respMsg of Excuite API
					}else 
						handAccList.sendEmptyMessage(-1);  // -1 for FAILURE 
					
				} catch (Exception e) {
					// An exception here is only printed, and no message reaches the handlers.
					e.printStackTrace();
				}
			};
		}.start();
	}

	Handler handResellerAccList = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Every code, including -1, dismisses the progress dialog first.
			pd.dismiss();
			switch (msg.what) {
			case 0: // Success
				ala = new AccountListAdapter(mContext.getApplicationContext(),alm);
				if(ala!=null)
				{
					ala.notifyDataSetChanged();
					lvAccListing.setAdapter(ala);
					
					if(ala.getCount() == 0){
						((TextView)rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.VISIBLE);
						lvAccListing.setVisibility(View.GONE);
					}else{
						((TextView)rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.GONE);
						lvAccListing.setVisibility(View.VISIBLE);
					}
				}else{
					((TextView)rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.VISIBLE);
					lvAccListing.setVisibility(View.GONE);
				}
				break;
			
			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
				}});
                builder.setTitle("WHMApp");
                builder.setMessage(respMsg);
                AlertDialog alert = builder.create();
                alert.show();
				break;
			}
		};
	};
	Handler handNWerror = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
				}});
                builder.setTitle("WHMApp");
                // Codes 0 to 3 pick the message text; any other code shows an alert with only its
                // title.
                if(msg.what == 0)
                	builder.setMessage("We are experiencing bad connectivity. Please try again.");
                else if(msg.what == 1)
                	builder.setMessage("Please connect to the Internet and try again.");
                else if(msg.what == 2)
                	builder.setMessage("Oops! Something just went wrong on the server! Please try again.");
                else if(msg.what == 3)
                	builder.setMessage("Login failed due to Invalid Username or Password. Please try again with appropriate information.");
                AlertDialog alert = builder.create();
                alert.show();
		};
	};
	/**
	 * Leaves the dialog showing, because code 0 chains into the reseller request. The -1 code
	 * dismisses it.
	 */
	Handler handAccList = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case FIRST_CALL: //Success
				fillResellerList();
				break;
			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
				}});
                builder.setTitle("WHMApp");
                builder.setMessage(respAccountMsg);
                AlertDialog alert = builder.create();
                alert.show();
				break;
			case -1:
				pd.dismiss();
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		// Uses a fixed screen name, whether active or suspended accounts are listed.
		easyTracker.set("&cd", "Reseller's IP");
	    easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
}
