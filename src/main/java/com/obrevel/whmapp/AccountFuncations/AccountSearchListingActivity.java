/*
 * Searches hosting accounts by a chosen field, shows the matches with reseller accounts taken out,
 * and opens the tapped account's details. A search click runs fillList on a worker thread. Its
 * success message makes handAccList start fillResellerList, which fetches the reseller list,
 * strips those accounts from alm and re-sorts it. handResellerAccList then binds the result to the
 * list view. The worker threads and the handlers share the fields alm, respMsg and pd, and the
 * progress dialog shown by fillList stays up until handResellerAccList or handNWerror dismisses
 * it.
 */
package com.obrevel.whmapp.AccountFuncations;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrevel.whmapp.AccountFuncations.adapters.AccountListAdapter;
import com.obrevel.whmapp.AccountFuncations.model.AccountListingModel;
import com.obrevel.whmapp.AccountFuncations.model.Acct;
import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.resellerfunctions.adapters.ResellerAccountListAdapter;
import com.obrevel.whmapp.resellerfunctions.model.ResellerAccountListModel;
import com.obrevel.whmapp.util.Util;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.net.URLEncoder;
import java.util.Collections;

import org.json.JSONObject;

public class AccountSearchListingActivity extends Fragment{
	View rootView;
	
	Context mContext;
	ProgressDialog pd;
	int pageNo = 0;
	int recordPerPage = 10;
	String respMsg;
	
	/**
	 * These are message codes for the two result handlers. FIRST_CALL marks a successful response,
	 * 1 shows respMsg in an alert, and any other value, such as the -1 the worker threads send,
	 * falls to the default branch.
	 */
	final int FIRST_CALL = 0;
	final int UPDATE_LIST = 10;
	
	EditText edSearchText;
	Spinner spnType;
	ListView lvAccListing;
	
	AccountListingModel alm;
	AccountListingModel shownAlm;
	AccountListAdapter ala;
	/**
	 * SearchType holds the API values that run parallel to the spinner's labels, so the spinner
	 * position picks the value sent as searchtype. The label array and value array of each pair
	 * must stay in the same order and length.
	 */
	String[] SearchType;
	ResellerAccountListModel ralm;
	ResellerAccountListAdapter rala;
	boolean displaySuspended = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_account_search_listing, container, false);
		
		// Only the presence of the fromReseller key matters here, not its value; it switches the
		// title, and the item click passes the same key on to AccountInfoActivity.
		if (getArguments() != null && getArguments().containsKey("fromReseller")) {
			((TextView)rootView.findViewById(R.id.txtAccountListingTitle)).setText("Add Reseller Privileges");
		}
		else
			((TextView)rootView.findViewById(R.id.txtAccountListingTitle)).setText("Search End-User Accounts");
		
		mContext = getActivity();
		pd = new ProgressDialog(mContext);
		pd.setMessage("Searching account for your search criteria..");
		pd.setCanceledOnTouchOutside(false);
		pageNo = 0;
		
		edSearchText = (EditText)rootView.findViewById(R.id.edAccountListingSearch);
		spnType = (Spinner)rootView.findViewById(R.id.spnAccountListingSearchTypes);
		
		ArrayAdapter<String> arraAdp;
		// Config.isRoot picks which label and value arrays are loaded, so root and reseller logins
		// are offered different sets of search types.
		if(Config.isRoot){
			arraAdp = new ArrayAdapter<String>(mContext,android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.account_listing_search_types_root));
			SearchType = getResources().getStringArray(R.array.account_listing_search_types_root_value);
		}else{
			SearchType = getResources().getStringArray(R.array.account_listing_search_types_reseller_value);
			arraAdp = new ArrayAdapter<String>(mContext,android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.account_listing_search_types_reseller));
		}
		
		arraAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnType.setAdapter(arraAdp);
		

		if (getArguments() != null && getArguments().getString("displaySuspended") != null) {
			displaySuspended = getArguments().getBoolean("displaySuspended",false);
		}
		
		lvAccListing = (ListView)rootView.findViewById(R.id.lvAccountListing);
		lvAccListing.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// AccountInfoActivity reads the chosen account from its static acct field, so the
				// field is set before that fragment is shown. The position indexes shownAlm, the model
				// the adapter was built from.
				AccountInfoActivity.acct = (Acct) shownAlm.getAcct().get(position);
				Fragment fragment = new AccountInfoActivity();

				if (getArguments() != null && getArguments().containsKey("fromReseller")) {
					// ADD Reseller Privileges

					Bundle arg = new Bundle();
					arg.putString("fromReseller", "");
					fragment.setArguments(arg);
				}

				// Using add instead of replace keeps this fragment and its results under the
				// detail view, and the back-stack entry lets Back return to them.
				getFragmentManager().beginTransaction().add(R.id.content_frame, fragment).addToBackStack(AccountInfoActivity.class.getCanonicalName()).commit();
			}
		});
		
		((Button)rootView.findViewById(R.id.btnSearch)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickSearch(v);
			}
		});
		
		return rootView;
	}

	public void onClickSearch(View v){
		// An empty box shows an inline error and moves focus instead of starting a request.
		if(TextUtils.isEmpty(edSearchText.getText())){
			edSearchText.setError("Please enter text to search");
			Util.changeFocus(edSearchText);
		}else{
			fillList(true);
		}
	}
	
	public 	void fillList(final boolean firstCall){
		// The dialog is shown here on the UI thread, and in this class only handResellerAccList or
		// handNWerror dismiss it.
		pd.show();
		new Thread(){
			public void run(){
				try {
					JSONObject jobj = new JSONObject();

					// The search text is URL-encoded, while the searchtype value is sent as stored
					// in the resource array. For example, with the second spinner entry selected
					// and the text bob smith, the path ends in searchtype=<second
					// value>&search=bob+smith.
					String resp = WebServiceRequest.postData(mContext.getApplicationContext(), "listaccts?searchtype=" + SearchType[spnType.getSelectedItemPosition()] + "&search=" + URLEncoder.encode(edSearchText.getText().toString()), Config.DOMAIN, Config.PORT, Config.username, Config.pass, jobj, handNWerror);
					
					// isSuccess is a static field on WebServiceRequest that is read right after
					// the call, so it describes whichever request set it last; fillResellerList
					// reads the same field.
					if(WebServiceRequest.isSuccess){
						//Parse the json
						alm = new AccountListingModel();
						alm.parseAll(resp);
					
						// The reseller request is not started from here; handAccList starts it on
						// a new thread once this message arrives.
						handAccList.sendEmptyMessage(FIRST_CALL);
					}else{
						// Both branches first send -1, which reaches the default branch of
						// handAccList and changes nothing there.
						if(resp.equals(""+WebServiceRequest.CONNECTION_TIMEOUT) || resp.equals(""+WebServiceRequest.SERVER_NOT_RESPONDING)){
							//Error message will be shown
							handAccList.sendEmptyMessage(-1);
						}else{
							//Failed to add data on server
							handAccList.sendEmptyMessage(-1);
							// If resp is not JSON this throws and the catch shows the server
							// error instead, so message 1 is never sent.
							JSONObject jobNwError = new JSONObject(resp);
							respMsg = "Operation not successful";
							handAccList.sendEmptyMessage(1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception here, including a failure while parsing into alm, shows the
					// server-error alert through handNWerror, which also dismisses the progress
					// dialog.
					handNWerror.sendEmptyMessage(2);
				}
			}
		}.start();
	}
	
	public void fillResellerList(){
		new Thread(){
			public void run(){
				try {
					JSONObject jobj = new JSONObject();

					// listresellers takes no parameters, and its result is used only to filter the
					// accounts already held in alm, so this must run after fillList has parsed a
					// response.
					String resp = WebServiceRequest.postDataWithoutParam(mContext.getApplicationContext(), "listresellers", Config.DOMAIN, Config.PORT, Config.username, Config.pass, handNWerror);
					
					if(WebServiceRequest.isSuccess){
						//Parse the json
						ralm = new ResellerAccountListModel();
						ralm.parse(resp);
						alm = ralm.removeResellerAccount(alm); //Remove reseller accounts from the list
						Collections.sort(alm.getAcct(), new AccountListingModel()); //Sort again after removing
						
						handResellerAccList.sendEmptyMessage(FIRST_CALL);
					}else{
						if(resp.equals(""+WebServiceRequest.CONNECTION_TIMEOUT) || resp.equals(""+WebServiceRequest.SERVER_NOT_RESPONDING)){
							//Error message will be shown
							handResellerAccList.sendEmptyMessage(-1);
						}else{
							//Failed to add data on server
							handResellerAccList.sendEmptyMessage(-1);
							JSONObject jobNwError = new JSONObject(resp);
							respMsg = "Operation not successful";
							handResellerAccList.sendEmptyMessage(1);
						}
					}
				} catch (Exception e) {
					// Failures here are only logged; no message is sent, so no handler runs for
					// this case.
					e.printStackTrace();
				}
			}
		}.start();
	}

	
	//Handler
	Handler handAccList = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The no-argument Handler binds to the looper of the thread that created the fragment,
			// so its work runs there instead of on the worker threads. It leaves pd up because the
			// search is not finished until the reseller filter has run.
			switch (msg.what) {
			case FIRST_CALL:
				//Call another web service which gives the reseller account list to remove reseller account from the list
				fillResellerList();
				break;

			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				builder.setTitle("WHMApp");
				builder.setMessage(respMsg);
				builder.create().show();
				break;

			default:
				break;
			}
		}
	};

	Handler handNWerror = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress dialog is dismissed whichever step failed. msg.what from 0 to 3 selects
			// the alert text, and any other code shows the titled alert with no message.
			pd.dismiss();
			((TextView)rootView.findViewById(R.id.txtAccountSearchTitle)).setText("");
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			builder.setTitle("WHMApp");
			
			if(msg.what == 0)
				builder.setMessage("We are experiencing bad connectivity. Please try again.");
			else if(msg.what == 1)
				builder.setMessage("Please connect to the Internet and try again.");
			else if(msg.what == 2)
				builder.setMessage("Oops! Something just went wrong on the server! Please try again.");
			else if(msg.what == 3)
				builder.setMessage("Login failed due to Invalid Username or Password. Please try again with appropriate information.");
			builder.create().show();
			
		}
	};
	
	Handler handResellerAccList = new Handler(){
		public void handleMessage(Message msg) {
			// Every message here ends the two-request sequence, so the dialog is dismissed before
			// the switch, even for -1.
			pd.dismiss();
			switch (msg.what) {
			case FIRST_CALL:
				//Show the list
				//All reseller accounts are removed
				((LinearLayout)rootView.findViewById(R.id.llBlueTitle)).setVisibility(View.VISIBLE);					
				// shownAlm is assigned only here, when the adapter is built, so item clicks index
				// the model the adapter shows even if a later search is rewriting alm.
				shownAlm = alm;
				ala = new AccountListAdapter(mContext.getApplicationContext(), shownAlm);
				
				if(ala != null){
					ala.notifyDataSetChanged();
					
					lvAccListing.setAdapter(ala);
					// A zero count swaps the list for the no-account message, and the title reads
					// Search results either way.
					if(ala.getCount() == 0){
						((TextView)rootView.findViewById(R.id.txtAccountSearchTitle)).setText("Search results");
						((TextView)rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.VISIBLE);
						lvAccListing.setVisibility(View.GONE);
					}else{
						((TextView)rootView.findViewById(R.id.txtAccountSearchTitle)).setText("Search results");
						((TextView)rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.GONE);
						lvAccListing.setVisibility(View.VISIBLE);
					}
				}else{
					// Show view without anything
					((TextView)rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.VISIBLE);
					lvAccListing.setVisibility(View.GONE);
				}
				break;

			case 1:
				((LinearLayout)rootView.findViewById(R.id.llBlueTitle)).setVisibility(View.GONE);
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				builder.setTitle("WHMApp");
				builder.setMessage(respMsg);
				builder.create().show();
				break;

			default:
				break;
			}
			
		};
	};
	
	//Analytics methods
			@Override
			public void onStart() {
				super.onStart();
				String usrType;
				if(Config.isRoot)
					usrType = getString(R.string.analytic_root);
				else
					usrType = getString(R.string.analytic_reseller);
				EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
				// The screen name is the user-type string followed directly by the title text.
				// onCreateView has set that title before onStart runs, so the search and
				// add-reseller-privileges flows are tracked as separate screens.
				easyTracker.set("&cd", usrType +""+ ((TextView)rootView.findViewById(R.id.txtAccountListingTitle)).getText().toString());
				easyTracker.send(MapBuilder.createAppView().build());
			}

			@Override
			public void onStop() {
				super.onStop();
				EasyTracker.getInstance(getActivity()).activityStop(getActivity()); 
			}
	
}
