/*
 * Shows the server's reseller accounts in a list, either the active or the suspended ones as the
 * displaySuspended argument chooses, with a box that filters by domain. Loading runs as two
 * chained background requests. fillListAccount fetches all accounts into alm, and its handler then
 * starts fillResellerList, which fetches the reseller names, cuts alm down to resellers and sorts
 * it. Each worker thread reports its outcome to a Handler by message code, and the handlers update
 * the list, the empty-list text and the shared progress dialog. Network failures go to handNWerror
 * instead. Tapping a row passes the chosen Acct to ResellerAccountInfoActivity through that
 * class's static field and pushes the new fragment onto the back stack.
 */
package com.obrevel.whmapp.resellerfunctions;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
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

public class ResellerListingActivity extends Fragment {
	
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
	EditText edFilter;
	/**
	 * Holds the accounts that match the filter text and is rebuilt in place by the watcher. The
	 * click listener reads it so that row positions follow the filtered list.
	 */
	AccountListingModel filteredAccounts;
	/**
	 * Copied from the fragment arguments in onCreateView. It is set on the account model before
	 * parsing and also picks the title text.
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
		// With no arguments, or no such key, the fragment lists active accounts.
		if(getArguments()!=null && getArguments().containsKey("displaySuspended"))
			displaySuspended = getArguments().getBoolean("displaySuspended", false);
		
		if(displaySuspended)
			((TextView)rootView.findViewById(R.id.txtResellerAccListngTitle)).setText("List Suspended Reseller Accounts");
		else
			((TextView)rootView.findViewById(R.id.txtResellerAccListngTitle)).setText("List Active Reseller Accounts");
		
		lvAccListing = (ListView)rootView.findViewById(R.id.lvResellerAccountListing);
		lvAccListing.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				
				// Once loading has finished, the watcher has run with the box's text, so an empty
				// filter has already copied every account into filteredAccounts. The fallback to
				// alm covers taps before that.
				Acct selectedAcct = null;
				
				// Use the filtered list when a filter has produced results
				if(filteredAccounts.getAcct() != null && filteredAccounts.getAcct().size() > 0)
					selectedAcct  = (Acct) filteredAccounts.getAcct().get(pos);
				else
					selectedAcct = (Acct) alm.getAcct().get(pos);
				
				// The detail fragment gets its account from this static field, so the field is set
				// before the fragment is created and committed.
				ResellerAccountInfoActivity.acct = selectedAcct;
				Fragment fragment = new ResellerAccountInfoActivity();
				// Using add rather than replace keeps this list underneath the new fragment, and
				// the back button returns to it.
				getFragmentManager().beginTransaction().add(R.id.content_frame,fragment).addToBackStack(ResellerAccountInfoActivity.class.getCanonicalName()).commit();
			}
		});
		
		// The workers answer through handlers bound to the looper of the thread that built this
		// fragment, so the two assignments below finish before the success handler uses edFilter
		// and filteredAccounts.
		fillListAccount(true);
		
		edFilter = (EditText)rootView.findViewById(R.id.edAccountListingFilter);
		filteredAccounts = new AccountListingModel();
		return rootView;
	}
	
	TextWatcher txtListner = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
			// Guards against text typed before the first load finishes. The success handler reruns
			// this method with the current text once ala exists.
			if(alm == null || alm.getAcct() == null || ala == null)
				return;
			
			filteredAccounts.getAcct().clear();
			
			// Uses a case-sensitive substring match on the domain. For example, "shop" keeps
			// myshop.com but drops Shop.net, and an empty box matches every account.
			for(int i = 0; i < alm.getAcct().size(); i++){
				if(((Acct)alm.getAcct().get(i)).getDomain().contains(s.toString())){
					filteredAccounts.getAcct().add((Acct)alm.getAcct().get(i));
				}
			}
			filteredAccounts.getAcct().trimToSize();
			// Pointing the adapter at the filtered model makes row positions match
			// filteredAccounts, which the click listener depends on.
			ala.updateAdapter(filteredAccounts);
			ala.notifyDataSetChanged();
			
			if(ala.getCount() == 0){
				((TextView)rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.VISIBLE);
				lvAccListing.setVisibility(View.GONE);
			}else{
				((TextView)rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.GONE);
				lvAccListing.setVisibility(View.VISIBLE);
			}
		}
	};
	
	@Override
	public void onPause() {
		super.onPause();
		// Removing the watcher here and adding it back in onResume keeps a single registration
		// across pause and resume cycles.
		edFilter.removeTextChangedListener(txtListner);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		edFilter.addTextChangedListener(txtListner);
	}
	
	public void fillResellerList(){
		pd.show();
		
		new Thread(){
			public void run() {
				
				try {
					
					JSONObject jobj = new JSONObject();
					// The static isSuccess flag is read straight after this call as its outcome.
					// Network failures are reported through handNWerror.
					String resp = WebServiceRequest.postDataWithoutParam(mContext.getApplicationContext(), "listresellers", Config.DOMAIN, Config.PORT, Config.username, Config.pass, handNWerror);
					if(WebServiceRequest.isSuccess) {
						ralm = new ResellerAccountListModel();
						ralm.parse(resp);
						
						// alm must already hold the parsed account list, which is why this method
						// runs only from handAccList's success case.
						alm = ralm.removeNonResellerAccount(alm);
						
						// A new AccountListingModel serves as the comparator, and the adapter
						// built in handResellerAccList shows rows in this order.
						Collections.sort(alm.getAcct(),new AccountListingModel());
						handResellerAccList.sendEmptyMessage(0);  //0 for SUCCESS
						
					}else if(!resp.equals("" + WebServiceRequest.CONNECTION_TIMEOUT) &&
							!resp.equals("" + WebServiceRequest.SERVER_NOT_RESPONDING)) {
						
						// The -1 only makes the handler dismiss the dialog. If resp is not valid
						// JSON, the next line throws and the catch skips message 1.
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
		pd.setMessage("Loading Reseller Accounts. Please wait..");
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
							// Code 0 makes handAccList start fillResellerList, so one progress
							// dialog stays up across both requests.
							handAccList.sendEmptyMessage(FIRST_CALL);  //0 for SUCCESS
						}
						
					}else if(!resp.equals("" + WebServiceRequest.CONNECTION_TIMEOUT) &&
							!resp.equals("" + WebServiceRequest.SERVER_NOT_RESPONDING)) {
						
						handAccList.sendEmptyMessage(-1); // -1 for FAILURE 
						
						JSONObject jobjresp = new JSONObject(resp);
						
						respAccountMsg = "Operation not successful";
						handAccList.sendEmptyMessage(1);  // 1 for respMsg of Excuite API
					}else 
						handAccList.sendEmptyMessage(-1);  // -1 for FAILURE 
					
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including invalid JSON in a failure response, ends in the
					// alert that shows this text.
					respAccountMsg = "Operation not successful";
					handAccList.sendEmptyMessage(1);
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
				// Applies any text typed during loading to the new data and fills
				// filteredAccounts. With an empty box, every account is copied.
				txtListner.afterTextChanged(edFilter.getText());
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
	 * Dismisses the dialog only for code 1, because code 0 goes straight on to the reseller request.
	 * The -1 code is ignored.
	 */
	Handler handAccList = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case FIRST_CALL: //Success
				fillResellerList();
				break;
			case 1:
				pd.dismiss();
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
			default:
				break;
			}
		};
	};
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		// Uses the title text as the screen name, so active and suspended listings are tracked
		// separately. rootView already exists because onCreateView runs before onStart.
		easyTracker.set("&cd", ((TextView)rootView.findViewById(R.id.txtResellerAccListngTitle)).getText().toString());
	    easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
}
