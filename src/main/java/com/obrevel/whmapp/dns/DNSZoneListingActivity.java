/*
 * Shows the server's DNS zones in a list, filters them by domain text and opens a zone dump screen
 * when a row is tapped. fillDNSList shows a progress dialog and posts the "listzones" request on a
 * worker thread. On success the worker fills dzlm and builds dzla over it, then sends message 0 to
 * handDNSZoneList, which shows the list. Network errors are reported to handNWerror, which is
 * passed into the request. The text watcher, the row click listener and the handler all share
 * dzlm, filteredZones and dzla. The watcher is attached only between onResume and onPause.
 */
package com.obrevel.whmapp.dns;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.dns.adapters.DNSZoneListAdapter;
import com.obrevel.whmapp.dns.model.DNSZoneListingModel;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import org.json.JSONObject;

public class DNSZoneListingActivity extends Fragment{
	
	ListView lvDNSZoneListing;
	
	Context mContext;
	
	ProgressDialog pd;
	
	/**
	 * Built on the worker thread over dzlm after each successful load and null before the first
	 * one. The filter later points it at filteredZones through updateAdapter.
	 */
	DNSZoneListAdapter dzla;
	
	/**
	 * Full list from the last load; filteredZones holds the matches of the current filter text.
	 */
	DNSZoneListingModel dzlm;
	/**
	 * Set by the worker just before it sends message 1, whose dialog shows this text.
	 */
	String respMsg;
	
	View rootView;
	
	EditText edFilter;
	
	/**
	 * Empty right after a load, when the adapter shows dzlm. Once the filter has run it holds
	 * exactly what the adapter shows, so the click listener picks its list by whether this one has
	 * entries.
	 */
	DNSZoneListingModel filteredZones;
	
	/**
	 * Result code that, together with request code 1, makes onActivityResult reload the zones.
	 */
	public static final int UPDATE_LIST = 123;
	
	TextWatcher txtListner = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		// Rebuilds filteredZones from the full list on every edit. The match is a
		// case-sensitive substring test on getDomain, so an empty filter keeps every zone
		// ("".contains is always true). Rows show getZoneFile, not the text matched.
		@Override
		public void afterTextChanged(Editable s) {
			// Edits made before the first successful load would otherwise dereference a null
			// model.
			if(dzlm==null || dzlm.getZone()==null)
				return;
			
				filteredZones.getZone().clear();
				
				for(int i=0;i<dzlm.getZone().size();i++){
					if(dzlm.getZone().get(i).getDomain().contains(s.toString())){
						filteredZones.getZone().add(dzlm.getZone().get(i));
					}
				}
				filteredZones.getZone().trimToSize();
				dzla.updateAdapter(filteredZones);
				dzla.notifyDataSetChanged();
				lvDNSZoneListing.setAdapter(dzla);
			
			// When nothing matches, the list is hidden and the no-results text takes its place;
			// otherwise the reverse.
			if(dzla.getCount()==0){
				((TextView)rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.VISIBLE);
				lvDNSZoneListing.setVisibility(View.GONE);			
				
			}else{
				((TextView)rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.GONE);
				lvDNSZoneListing.setVisibility(View.VISIBLE);
			}
		}
	};
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
       rootView = inflater.inflate(
                R.layout.activity_dns_zone_listing, container, false);
       
       // The host activity, used as the context for both dialogs. Its application context goes to
       // the request and the adapter.
       mContext = getActivity();
       
       // A single dialog is reused for every load; fillDNSList replaces this message before
       // showing it.
       pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
       
		lvDNSZoneListing = (ListView)rootView.findViewById(R.id.lvDNSZoneListing);
		lvDNSZoneListing.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {
					
					Fragment fragment = new DNSDumpZoneListingActivity();
					Bundle i = new Bundle();
				    
					// Example: the filter keeps 2 of 5 zones, so pos 1 is the second filtered
					// zone. Right after a load filteredZones is empty and pos indexes dzlm. The
					// "domain" key carries getZoneFile, not getDomain.
					if(filteredZones.getZone()!=null && filteredZones.getZone().size()>0)
						i.putString("domain", filteredZones.getZone().get(pos).getZoneFile());
					else
						i.putString("domain", dzlm.getZone().get(pos).getZoneFile());
				    fragment.setArguments(i);
				    // add rather than replace keeps this fragment under the dump screen, and the
				    // back stack entry lets Back return to the list.
				    getFragmentManager().beginTransaction()
					.add(R.id.content_frame, fragment).addToBackStack(DNSZoneListingActivity.class.getCanonicalName()).commit();
					
				}
   
		});
		
		// Runs on a background thread, so filteredZones below is still created before any text
		// edit or row click can use it.
		fillDNSList();
		edFilter = (EditText)rootView.findViewById(R.id.edDNSListingFilter);	
		filteredZones = new DNSZoneListingModel();
       
        return rootView;
    }
	
	@Override
	public void onPause() {
		
		super.onPause();
		
		// Removing here and adding in onResume keeps exactly one registration. Without the
		// removal, each pause and resume cycle would add another watcher.
		edFilter.removeTextChangedListener(txtListner);
		
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		edFilter.addTextChangedListener(txtListner);
		
	}
	
	
	/**
	 * Must be called on the main thread because it shows the dialog. Results come back only
	 * through handDNSZoneList and handNWerror.
	 */
	public void fillDNSList(){
		
		pd.setMessage("Loading DNS Zones. Please wait..");
	    pd.show();
		new Thread(){
			public void run() {
			try {	
				JSONObject res = new JSONObject();
				// resp is either the response body or a timeout or not-responding code written as
				// decimal text. The static WebServiceRequest.isSuccess flag, read next, selects
				// the branch.
				String resp = WebServiceRequest.postDataWithoutParam(mContext.getApplicationContext(),"listzones",Config.DOMAIN,Config.PORT,Config.username,Config.pass,handNWerror);
				
				if(WebServiceRequest.isSuccess){
					
					// dzlm and dzla are both assigned before message 0 is sent, so the handler
					// finds them set.
					dzlm = new DNSZoneListingModel();
					dzlm.parse(resp); 
					dzla = new DNSZoneListAdapter(mContext.getApplicationContext(), dzlm);
					
					handDNSZoneList.sendEmptyMessage(0);
					
				}else if(resp.equals(WebServiceRequest.CONNECTION_TIMEOUT+"") || resp.equals(WebServiceRequest.SERVER_NOT_RESPONDING+"")){					
					handDNSZoneList.sendEmptyMessage(-1);
				}else{
					handDNSZoneList.sendEmptyMessage(-1);
					// If resp is not valid JSON, this constructor throws, the catch below only
					// prints the trace, and message 1 is never sent.
					res = new JSONObject(resp);
					respMsg = "Operation not successful";
					
					handDNSZoneList.sendEmptyMessage(1);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			};
		}.start();
	}
	
	/**
	 * Created with the fragment, so it runs on that thread's looper. Every message first dismisses
	 * the progress dialog: 0 shows the list, 1 shows respMsg, and any other value does nothing
	 * more.
	 */
	Handler handDNSZoneList = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case 0:
				// Clearing the old matches makes the click listener index dzlm, which the freshly
				// built adapter shows in full.
				filteredZones.getZone().clear();
				if(dzla!=null){
					dzla.notifyDataSetChanged();					
					lvDNSZoneListing.setAdapter(dzla);
					if(dzla.getCount()==0){
						((TextView)rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.VISIBLE);
						lvDNSZoneListing.setVisibility(View.GONE);			
						
					}else{
						((TextView)rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.GONE);
						lvDNSZoneListing.setVisibility(View.VISIBLE);
					}
				}else{
					((TextView)rootView.findViewById(R.id.txtErrorNoAccountFound)).setVisibility(View.VISIBLE);
					lvDNSZoneListing.setVisibility(View.GONE);
				}
					
				
				break;	
			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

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
	
	/**
	 * Maps codes 0 to 3 to their messages; any other code shows a dialog with only the title and
	 * the OK button.
	 */
	Handler handNWerror  = new Handler(){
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
			} else if(msg.what == 2){
				builder.setMessage("Oops! Something just went wrong on the server! Please try again.");
			}else if(msg.what == 3){
				builder.setMessage("Login failed due to Invalid Username or Password. Please try again with appropriate information.");
			}
			builder.create().show();
		};
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads the zones only for request code 1 returning UPDATE_LIST; every other result is
		// ignored.
		if(requestCode==1 && resultCode==UPDATE_LIST)
			fillDNSList();
	}
	
	/**
	 * Analytics Implementation
	 */
	public void onStart() {
		super.onStart();
		String usrType;
		if(Config.isRoot)
			usrType = getString(R.string.analytic_root);
		else
			usrType = getString(R.string.analytic_reseller);
			
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity()); 
		// The screen name is the user-type string with "DNS Zone Listing" appended directly, e.g.
		// a root user gets the root prefix followed by that text.
		easyTracker.set("&cd", usrType+"DNS Zone Listing");
		easyTracker.send(MapBuilder.createAppView().build());	// Google Analytics		
	}
	
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity()); 
	}

}
