/*
 * Shows one user's email accounts. onCreateView reads the userName and domain arguments, wires up
 * the list and calls fillList. fillList sends a listpopswithdisk request on a background thread
 * and reports back to handAccList: what 0 means the parsed list is ready, 1 means a failure whose
 * text is in respMsg, and -1 only closes the progress dialog. On 0 the handler sorts and binds the
 * accounts. While the fragment is resumed, txtListner narrows the shown list into filteredAccounts
 * as the filter text changes. Tapping a row or the create menu item pushes a detail or create
 * fragment onto the back stack.
 */
package com.obrevel.whmapp.cpanel.emails;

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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.cpanel.emails.adapters.EmailListAdapter;
import com.obrevel.whmapp.cpanel.emails.model.EmailListingModel;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.Serializable;
import java.util.Collections;

import org.json.JSONObject;

public class EmailListingActivity extends Fragment {
	ListView lvAccListing;
	/**
	 * Full parsed list, replaced on each successful load; the worker thread assigns it before
	 * sending message 0.
	 */
	EmailListingModel accountListModel;
	EmailListAdapter accountListAdapter;
	EditText edFilter;
	/**
	 * Holds the current filter matches and stays empty until a filter runs; row clicks index into
	 * it only when it is non-empty.
	 */
	EmailListingModel filteredAccounts;
	View rootView;
	ProgressDialog progressDialog;
	String username, domain;
	/**
	 * Written by the worker thread just before message 1 and shown by handAccList as the dialog
	 * text.
	 */
	String respMsg;
	final int MENU_CREATE_EMAIL_ACCOUNT=30465448;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_email_account_listing, container,
				false);
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("Loading...");
		progressDialog.setCanceledOnTouchOutside(false);
		setHasOptionsMenu(true);
		username = getArguments().getString("userName");
		domain = getArguments().getString("domain");
		
		((TextView) rootView.findViewById(R.id.txtEmailAccountListUser)).setText(username);
		((TextView) rootView.findViewById(R.id.txtEmailAccountListDomain)).setText(domain);
		lvAccListing = (ListView) rootView.findViewById(R.id.lvAccountListing);
		lvAccListing.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Bundle b = new Bundle();
				// The clicked position refers to whichever list the adapter shows:
				// filteredAccounts when it has matches, otherwise the full list.
				if (filteredAccounts.getAcct() != null && filteredAccounts.getAcct().size() > 0) 
					b.putSerializable("item", (Serializable) filteredAccounts.getAcct().get(position));
				else
					b.putSerializable("item", (Serializable) accountListModel.getAcct().get(position));
				b.putString("userName", username);
				Fragment fragment =  new EmailAccountInfoActivity();
				fragment.setArguments(b);
				// add rather than replace keeps this fragment in place underneath, so Back returns
				// to the same list state.
				getFragmentManager().beginTransaction().add(R.id.content_frame, fragment).addToBackStack(EmailAccountInfoActivity.class.getCanonicalName()).commit();
			}
		});
		fillList();
		edFilter = (EditText) rootView.findViewById(R.id.edEmailAccountListingFilter);
		filteredAccounts = new EmailListingModel();
		return rootView;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The watcher is attached only while resumed, so text changes made while paused do not
		// refilter the list.
		edFilter.removeTextChangedListener(txtListner);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		edFilter.addTextChangedListener(txtListner);
	}
	
	public void fillList() {
		progressDialog.setMessage("Loading Accounts. Please wait..");
		progressDialog.show();
		new Thread() {
	        public void run() {

	            try {
	                String resp;
	            	// The query carries the username, and the host, port and login come from
	            	// Config; handNWerror is passed to the request together with them.
	            	resp = WebServiceRequest.postDataWithoutParam(
	                		EmailListingActivity.this.getActivity().getApplicationContext(),
	                				"cpanel?cpanel_jsonapi_module=Email&cpanel_jsonapi_func=listpopswithdisk&cpanel_jsonapi_version=2&user=" + username,
	                                                Config.DOMAIN,
	                                                Config.PORT,
	                                                Config.username,
	                                                Config.pass,
	                                                handNWerror);
	                
	                // Success is read from a static flag on WebServiceRequest after the call
	                // returns, not from the response text.
	                if (WebServiceRequest.isSuccess) {
			        	// parse message and construct list
	                	JSONObject jobj = new JSONObject(resp);
	            		boolean isSuccess = false;
	            		if (jobj.has("cpanelresult"))
	            			isSuccess = jobj.getJSONObject("cpanelresult").getJSONObject("event").getString("result").equals("1");
	            		
	            		if (isSuccess) {
	            			accountListModel = new EmailListingModel();
	            			accountListModel.parse(resp);
	                		handAccList.sendEmptyMessage(0); // sending msg to handler
	                		} else {
	    	            		// Uses the server's error text when present, otherwise a generic
	    	            		// message.
	    	            		respMsg = jobj.has("error") ? jobj.getString("error") : "Operation not successful";
	    	            		handAccList.sendEmptyMessage(1); // sending msg to handler
	    	            	}
			        	
			        } // ends if
			        else {
			        	// Timeout and not-responding are codes compared as strings. For these, the
			        	// -1 message just closes the progress dialog.
			        	if (!resp.equals(WebServiceRequest.CONNECTION_TIMEOUT + "") &&
			                !resp.equals(WebServiceRequest.SERVER_NOT_RESPONDING + "")) {
			        		
				        	handAccList.sendEmptyMessage(-1);
				        	// throws if the response is not JSON
				        	new JSONObject(resp);
				        	respMsg = "Operation not successful";
		            		handAccList.sendEmptyMessage(1); // sending msg to handler
		            	}
			        	else {
			        		handAccList.sendEmptyMessage(-1);
			            }
			        } // ends else 
	                
	            } catch (Exception e) {
	                // Parse and request failures are logged and reported as unsuccessful.
	                e.printStackTrace();
	                // Any request or parse exception ends in the same message 1 dialog.
	                respMsg = "Operation not successful";
	                handAccList.sendEmptyMessage(1); // sending msg to handler
	            }
	        }
	    }.start();

		
	}
	
	/**
	 * Runs on the looper of the thread that built the fragment, so the worker thread's results
	 * reach the views through messages. Codes other than 0 and 1 only close the progress dialog.
	 */
	Handler handAccList = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			// Once the fragment is detached there is no context, so the result is dropped after
			// the dialog closes.
			if (getActivity() == null)
				return;
			AlertDialog.Builder builder;
			switch (msg.what) {
			case 0: // accounts loaded
				// EmailListingModel also serves as the comparator and sorts the list in place
				// before binding.
				Collections.sort(accountListModel.getAcct(),new EmailListingModel());
				// Clearing old matches makes row clicks index the freshly loaded full list.
				filteredAccounts.getAcct().clear();
				accountListAdapter = new EmailListAdapter(EmailListingActivity.this.getActivity().getApplicationContext(), accountListModel);
				if (accountListAdapter != null) {
					accountListAdapter.notifyDataSetChanged();
					lvAccListing.setAdapter(accountListAdapter);
				// An empty result hides the list and shows the no-account label instead.
				if (accountListAdapter.getCount() == 0) {
					((TextView) rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.VISIBLE);
					lvAccListing.setVisibility(View.GONE);
				}
				else {
					((TextView) rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.GONE);
					lvAccListing.setVisibility(View.VISIBLE);
				}
				} else {
					((TextView) rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.VISIBLE);
					lvAccListing.setVisibility(View.GONE);
				}
				break;
			case 1: // request not successful
				Context mContext = EmailListingActivity.this.getActivity();
				builder = new AlertDialog.Builder(mContext);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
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
	
	TextWatcher txtListner = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Before the first successful load there is nothing to filter.
			if (accountListModel == null || accountListModel.getAcct() == null)
				return;
			
			filteredAccounts.getAcct().clear();
			for (int i = 0; i < accountListModel.getAcct().size(); i++) {
				// Matching is a case-sensitive substring test on the email. For example, "sa"
				// matches "sales" but not "Sales", and empty text keeps every account.
				if (accountListModel.getAcct().get(i).getEmail().contains(s.toString())) {
					filteredAccounts.getAcct().add(accountListModel.getAcct().get(i));
				}
			}
			
			filteredAccounts.getAcct().trimToSize();
			// After this call the adapter shows filteredAccounts. Later filter runs refill that
			// same object in place.
			accountListAdapter.updateAdapter(filteredAccounts);
			accountListAdapter.notifyDataSetChanged();
			if (accountListAdapter.getCount() == 0) {
				((TextView) rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.VISIBLE);
				lvAccListing.setVisibility(View.GONE);
			}
			else {
				((TextView) rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.GONE);
				lvAccListing.setVisibility(View.VISIBLE);
			}
		}
	};

    /**
     * Maps codes 0 to 3 to connectivity, offline, server and login messages. Any other code shows
     * a titled dialog with no message.
     */
    Handler handNWerror = new Handler() {
    	 
    	 
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
    		progressDialog.dismiss();
    		if (getActivity() == null)
    			return;
    		Context mContext = EmailListingActivity.this.getActivity();
    		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    			}
    		});
    		builder.setTitle("WHMApp");
            if (msg.what == 0)
            	builder.setMessage("We are experiencing bad connectivity. Please try again.");
            else if (msg.what == 1) {
            	builder.setMessage("Please connect to the Internet and try again.");
            }
            else if (msg.what == 2) {
            	builder.setMessage("Oops! Something just went wrong on the server! Please try again.");
            }
            else if (msg.what == 3) {
            	builder.setMessage("Login failed due to Invalid Username or Password. Please try again with appropriate information.");
            }
            builder.create().show();
        }
    };
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	// Clearing first removes items put there by the host or other fragments, so only the
    	// create item remains.
    	menu.clear();
    	super.onCreateOptionsMenu(menu, inflater);
    	menu.add(Menu.NONE, MENU_CREATE_EMAIL_ACCOUNT, 0, "Create New Email Account");
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
		    case MENU_CREATE_EMAIL_ACCOUNT:
			    	EmailAccountCreateActivity frag =  new EmailAccountCreateActivity();
			    	Bundle b = new Bundle();
					b.putString("userName", username);
					b.putString("domain", domain);
			    	frag.setArguments(b);
			    	getFragmentManager().beginTransaction().add(R.id.content_frame, frag).addToBackStack(EmailAccountCreateActivity.class.getCanonicalName()).commit();
		    		break;
		}
	    // Always calls super, including after the create item was handled.
	    return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	String usrType;
    	if (Config.isRoot)
    		usrType = getString(R.string.analytic_root);
    	else
    		usrType = getString(R.string.analytic_reseller);
    	EasyTracker tracker = EasyTracker.getInstance(getActivity());
			// "&cd" is the screen name field of the hit
			tracker.set("&cd", 
					usrType + " "
					+ ((TextView) rootView.findViewById(R.id.txtAccountListingTitle)).getText().toString());
			tracker.send(MapBuilder
			  .createAppView()
			  .build()
			);
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the view sent in onStart and closes the tracker's session for the host
        // activity.
        EasyTracker.getInstance(this.getActivity()).activityStop(this.getActivity()); 
      }
}
