/*
 * Shows the server's package list in a fragment, with a text filter and a tap-through to a detail
 * screen. onCreateView sets up the progress dialog and the list, then fillList fetches "listpkgs"
 * on a worker thread, parses and sorts the result into plm, and builds pla. The worker reports
 * back only through handPKGList and handNWerror messages; these dismiss the progress dialog and
 * then show either the list or an alert. Each edit of the filter text rebuilds filteredList from
 * plm and swaps it into pla. An item click reads from filteredList when it is non-empty and from
 * plm otherwise.
 */
package com.obrevel.whmapp.packages;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.packages.adapters.PackageListAdapter;
import com.obrevel.whmapp.packages.model.PackageListingModel;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Collections;

import org.json.JSONObject;

public class PackageListingActivity extends Fragment {
	
	Context mContext;
	int pageNo = 0,recordPerPage = 10;

	final int FIRST_CALL =0,  UPDATE_LIST = 10;

	String respMsg;
	
	ProgressDialog pd;
	/**
	 * plm holds the full sorted list from the server. filteredList holds the subset that matches
	 * the filter text, and it is what pla shows once the user has typed.
	 */
	PackageListingModel plm,filteredList;
	PackageListAdapter pla;
	
	ListView lvPKGListing;
	EditText edFilter;
	View rootView ;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		rootView = inflater.inflate(R.layout.activity_package_listing, container, false);
	    mContext =  this.getActivity();
	    
	    pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		
		pageNo = 0;
		
		lvPKGListing = (ListView) rootView.findViewById(R.id.lvPackageListing);
		
		lvPKGListing.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
		
				// While a filter result is shown, the adapter displays filteredList, so pos
				// indexes into it. If filteredList is empty, pos indexes the full plm list
				// instead.
				if(filteredList.getPkg()!=null && filteredList.getPkg().size()>0)
			    {
					// The chosen package is handed to the detail fragment through its static
					// field, not through fragment arguments.
					PackageDetailInforActivity.pkg = filteredList.getPkg().get(pos);
				
			    }
				else
					PackageDetailInforActivity.pkg = plm.getPkg().get(pos);
				
				Fragment fragment = new PackageDetailInforActivity();
				
				FragmentManager fragmentManager =  getFragmentManager();
		        FragmentTransaction ft = fragmentManager.beginTransaction();
				// Using add rather than replace keeps this list under the detail screen, and the
				// back-stack entry lets Back return to it.
				ft.add(R.id.content_frame, fragment);
				ft.addToBackStack(PackageDetailInforActivity.class.getCanonicalName());
		        ft.commit();
									
			}
			
		});
		
		// Starts the network load. The list stays empty until handPKGList receives message 0.
		fillList(true);
		
		edFilter = (EditText) rootView.findViewById(R.id.edPackageListingFilter);
		
		filteredList = new PackageListingModel();
		
		
		return rootView;
	}
	
	TextWatcher txtListner = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
			// Filtering does nothing until the first load has produced both plm and pla.
			if(plm!=null && plm.getPkg()!=null && pla!=null)
    		{
					filteredList.getPkg().clear();
					
					
					
					for(int i=0;i<plm.getPkg().size();i++)
					{
						// Matching is a case-sensitive substring test on the short name, so "gold"
						// matches "gold_plan" but not "Gold". An empty filter matches every
						// package, which restores the full list.
						if(plm.getPkg().get(i).getName().contains((s.toString())))
						{	
							filteredList.getPkg().add(plm.getPkg().get(i));
						}
						else
							continue;
					}
					
					filteredList.getPkg().trimToSize();
					
					// From here on the adapter reads filteredList instead of plm, so the click
					// handler must read its item from filteredList too.
					pla.updateAdapter(filteredList);
   				 	pla.notifyDataSetChanged();
   				 	
   				    // When nothing matches, the list is hidden and the not-found text is shown
   				    // instead.
   				    if(pla.getCount()==0)
    				{
   				    	((TextView)rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.VISIBLE);
	    				lvPKGListing.setVisibility(View.GONE);
    				}
	    				else{
	    				((TextView)rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.GONE);
	    				lvPKGListing.setVisibility(View.VISIBLE);
    			}
    		}
			
		}
	};
	@Override
	public void onPause() {
		super.onPause();
		// This removal pairs with the add in onResume, so the watcher is registered at most once.
		// Adding it again without removing it would run the filter twice per edit.
		edFilter.removeTextChangedListener(txtListner);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		edFilter.addTextChangedListener(txtListner);
	}
	
	/**
	 * Runs on the thread that created the handler, so it can touch views, which the worker thread
	 * in fillList does not. Every message first dismisses the progress dialog. Message 0 means the
	 * list loaded and 1 shows respMsg in an alert. Any other value, such as the -1 that fillList
	 * sends on failure, only dismisses the dialog.
	 */
	Handler handPKGList = new Handler(){
		 @Override
    	 public void handleMessage(Message msg) {
			pd.dismiss();
				 switch(msg.what)
				 {
				 case 0:
				 {
					 // A fresh load clears any earlier filter result, so clicks index into plm
					 // again.
					 filteredList.getPkg().clear();
					 if(pla!= null)
					 {
						 pla.notifyDataSetChanged();
						 // pla was built from plm in fillList, so attaching it here shows the full
						 // sorted list.
						 lvPKGListing.setAdapter(pla);
						 
						 if(pla.getCount()==0)
		    				{
		    				((TextView)rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.VISIBLE);
		    				lvPKGListing.setVisibility(View.GONE);
		    				}
		    				else{
		    				((TextView)rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.GONE);
		    				lvPKGListing.setVisibility(View.VISIBLE);
		    				}
						
					 }
					 else
					 {
	    				 ((TextView)rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.VISIBLE);
	    				 lvPKGListing.setVisibility(View.GONE);
					 }
					 
					 break;
				 }
				 case 1:
				 {
					 
					 AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			         
					 builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			                    // OK button pressed
			               }
			             });
			
			             builder.setTitle("WHMApp");
			             builder.setMessage(respMsg);
			            		 
			            
			            builder.create().show();
					 
					 break;
				 }
				 default:
				 {
					 break;
				 }
				 }
    	 }
	};
	
	
	/**
	 * Passed into the web request so that it can report errors: 0 is bad connectivity, 1 is no
	 * connection, 2 is a server error and 3 is bad credentials. Any other code shows an alert that
	 * has a title but no message.
	 */
	Handler handNWerror = new Handler(){
	        @Override
	        public void handleMessage(Message msg) {
	                super.handleMessage(msg);
	                pd.dismiss();
	                
	                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	                
	                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                       public void onClick(DialogInterface dialog, int id) {
	                        // User clicked OK button
	                       }
	              });

	                builder.setTitle("WHMApp");
	                
	              if(msg.what==0)
	              {
	                builder.setMessage("We are experiencing bad connectivity. Please try again.");
	              }
	              else if(msg.what==1)
	              {
	            	  builder.setMessage("Please connect to the Internet and try again.");  
	              }
	              else if(msg.what==2)
	              {
	            	  builder.setMessage("Oops! Something just went wrong on the server! Please try again.");
	              }
	              else if(msg.what==3)
	              {
	            	  builder.setMessage("Login failed due to Invalid Username or Password. Please try again with appropriate information.");  
	              }

	              builder.create().show();
	        }
	};
	
	 /**
	  * With firstCall true, a successful response builds plm and pla. With false, the response is
	  * fetched and then left unused. The progress dialog shown here is dismissed only when one of
	  * the two handlers receives a message.
	  */
	 public void fillList(final boolean firstCall)
	 {
		 pd.setMessage("Loading Packages. Please wait..");
		 pd.show();
		 
		 new Thread()
	        {
	        	public void run() 
	        	{
	        		try
	        		{
	        			// This call blocks the worker thread. WebServiceRequest.isSuccess is read
	        			// right after it to tell whether resp holds data or an error code.
	        			String resp = WebServiceRequest.postDataWithoutParam(mContext.getApplicationContext(), "listpkgs", Config.DOMAIN, Config.PORT, Config.username, Config.pass, handNWerror);
	        			if(WebServiceRequest.isSuccess)
	        			{
	        				if(firstCall)
	        				{
	        					plm = new PackageListingModel();
	        					plm.parse(resp);
	        					
	        					// A new model instance serves as the comparator that orders the
	        					// packages before display.
	        					Collections.sort(plm.getPkg(),new PackageListingModel());
	        					
	        					pla = new PackageListAdapter(mContext.getApplicationContext(), plm);
	        					
	        					handPKGList.sendEmptyMessage(0);
	        				}
	        			}
	        			else
	        			{
	        				// Timeout and no-response codes come back as their numbers in string
	        				// form. Both cases only dismiss the progress dialog, via message -1.
	        				if(resp.equals(""+WebServiceRequest.CONNECTION_TIMEOUT) || resp.equals(""+WebServiceRequest.SERVER_NOT_RESPONDING))
	        				{
	        					// Connectivity problem
	        					handPKGList.sendEmptyMessage(-1);
	        				}
	        				else
	        				{
	        					// Other problem
	        					handPKGList.sendEmptyMessage(-1);
	        					
	        					// Only show the message when the response is valid JSON
	        					new JSONObject(resp);
	        					
	        					// Constructing the JSONObject above throws for a body that is not
	        					// JSON, which skips this alert and lands in the catch. Only a body
	        					// that parses reaches message 1.
	        					respMsg = "Operation not successful";
	        					
	        					handPKGList.sendEmptyMessage(1);
	        				}
	        			}
	        		}
	        		catch(Exception e)
	        		{
	        			// Failures here are only logged. If the -1 message was already sent, it
	        			// has dismissed the progress dialog.
	        			e.printStackTrace();
	        		}
	        	}
	        }.start();
	 }
	
	
	final int MENU_ADD_PACKAGE = 852;
	 
	 @Override
	 public void onStart() {
	  super.onStart();
	  
	  String usrType;
	  
	  if(Config.isRoot)
	   usrType = getString(R.string.analytic_root);
	  else
	   usrType = getString(R.string.analytic_reseller);
	  
	  EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
	  
	  // The screen name is the root or reseller analytics string followed by "List Packages".
	  easyTracker.set("&cd",usrType+"List Packages");
	  easyTracker.send(MapBuilder.createAppView().build());
	 }

	 @Override
	 public void onStop() {
	  super.onStop();
	  
	  EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	 }
}
