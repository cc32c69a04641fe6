/*
 * Shows one reseller ACL as a form with a name field and one toggle per permission, and can save
 * it to the server. onCreateView picks a mode from the fragment arguments. "create" leaves the
 * form at its layout defaults, "edit" fills it from the static aclReader, and any other case fills
 * it read-only, with an optional menu item that unlocks it. Submit runs CreateACL, which builds a
 * query string from the toggles on a worker thread, posts it, and reports the outcome to
 * handSaveACL on the UI thread. After a saved edit, updateACLList makes onDetach ask the host
 * activity to refresh its ACL listing.
 */
package com.obrevel.whmapp.resellerfunctions;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.HomeScreenActivityNew;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.resellerfunctions.model.ACLReader;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Fragment whose host must be a HomeScreenActivityNew, because onDetach casts getActivity() to
 * that type.
 */
@SuppressWarnings("unused")
public class ResellerACLInfoActivity extends Fragment{
	
	/**
	 * Inflated layout, kept so that the mode switches, the menu handler and the save-row toggling
	 * can look up views after onCreateView.
	 */
	View rootView;
	/**
	 * Static, so every instance shares one ACL. A caller must set it before showing the fragment
	 * in edit or detail mode, because loadData dereferences it at once. CreateACL also reads it
	 * outside create mode.
	 */
	static ACLReader aclReader;
	
	EditText edName;
	/**
	 * One toggle per permission. Each permission appears as a field, a findViewById lookup, a
	 * loadData getter, a disable and enable call, and an "acl-..." key in CreateACL, so adding one
	 * means touching all six places.
	 */
	ToggleButton cbResellerACLadd_pkg, cbResellerACLadd_pkg_ip, cbResellerACLadd_pkg_shell, cbResellerACLall;
	ToggleButton cbResellerACLallow_addoncreate,cbResellerACLallow_parkedcreate,cbResellerACLallow_unlimited_bw_pkgs;
	ToggleButton cbResellerACLallow_unlimited_disk_pkgs,cbResellerACLallow_unlimited_pkgs,cbResellerACLclustering;
	ToggleButton cbResellerACLcreate_acct,cbResellerACLcreate_dns,cbResellerACLdemo,cbResellerACLdemo_setup,cbResellerACLdisallow_shell;
	ToggleButton cbResellerACLedit_mx,cbResellerACLedit_account,cbResellerACLedit_dns,cbResellerACLedit_pkg,cbResellerACLfrontpage;
	ToggleButton cbResellerACLkill_acct,cbResellerACLkill_dns,cbResellerACLlimit_bandwidth,cbResellerACLlist_accts,cbResellerACLmailcheck;
	ToggleButton cbResellerACLnews,cbResellerACLpark_dns,cbResellerACLpasswd,cbResellerACLquota,cbResellerACLrearrange_accts,cbResellerACLres_cart;
	ToggleButton cbResellerACLresftp,cbResellerACLrestart,cbResellerACLshow_bandwidth,cbResellerACLssl,cbResellerACLssl_gencrt,cbResellerACLstats;
	ToggleButton cbResellerACLstatus,cbResellerACLsuspend_acct,cbResellerACLupgrade_account, cbResellerACLviewglobalpackages;
	
	/**
	 * The host activity, used for the progress and alert dialogs, which need an activity context
	 * rather than the application context.
	 */
	Context mContext;
	/**
	 * Shown by CreateACL and dismissed by whichever handler receives the outcome.
	 */
	ProgressDialog pd;
	/**
	 * Set only after a successful non-create save. It is read and cleared in onDetach.
	 */
	boolean updateACLList = false;
	/**
	 * Menu item id that onOptionsItemSelected matches against.
	 */
	static final int MENU_EDIT = 963;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		rootView = inflater.inflate(R.layout.activity_reseller_acl_info, container, false);
		
		mContext = getActivity();
		
		// Without this, onCreateOptionsMenu is never called for this fragment.
		setHasOptionsMenu(true);
		
		pd = new ProgressDialog(mContext);
    	pd.setMessage("Loading...");
    	// Keeps the dialog up while the request runs. A tap outside it won't dismiss it.
    	pd.setCanceledOnTouchOutside(false);
    	
    	edName = (EditText) rootView.findViewById(R.id.edResellerACLName);
    	cbResellerACLadd_pkg = (ToggleButton) rootView.findViewById(R.id.cbResellerACLadd_pkg);
    	cbResellerACLadd_pkg_ip = (ToggleButton) rootView.findViewById(R.id.cbResellerACLadd_pkg_ip); 
    	cbResellerACLadd_pkg_shell = (ToggleButton) rootView.findViewById(R.id.cbResellerACLadd_pkg_shell);
    	cbResellerACLall = (ToggleButton) rootView.findViewById(R.id.cbResellerACLall);
    	cbResellerACLallow_addoncreate = (ToggleButton) rootView.findViewById(R.id.cbResellerACLallow_addoncreate);
    	cbResellerACLallow_parkedcreate = (ToggleButton) rootView.findViewById(R.id.cbResellerACLallow_parkedcreate);
    	cbResellerACLallow_unlimited_bw_pkgs = (ToggleButton) rootView.findViewById(R.id.cbResellerACLallow_unlimited_bw_pkgs);
    	cbResellerACLallow_unlimited_disk_pkgs = (ToggleButton) rootView.findViewById(R.id.cbResellerACLallow_unlimited_disk_pkgs);
    	cbResellerACLallow_unlimited_pkgs = (ToggleButton) rootView.findViewById(R.id.cbResellerACLallow_unlimited_pkgs);
    	cbResellerACLclustering = (ToggleButton) rootView.findViewById(R.id.cbResellerACLclustering);
    	cbResellerACLcreate_acct = (ToggleButton) rootView.findViewById(R.id.cbResellerACLcreate_acct);
    	cbResellerACLcreate_dns = (ToggleButton) rootView.findViewById(R.id.cbResellerACLcreate_dns);
    	cbResellerACLdemo = (ToggleButton) rootView.findViewById(R.id.cbResellerACLdemo);
    	cbResellerACLdemo_setup = (ToggleButton) rootView.findViewById(R.id.cbResellerACLdemo_setup);
    	cbResellerACLdisallow_shell = (ToggleButton) rootView.findViewById(R.id.cbResellerACLdisallow_shell);
    	cbResellerACLedit_dns = (ToggleButton) rootView.findViewById(R.id.cbResellerACLedit_dns);
    	cbResellerACLedit_mx = (ToggleButton) rootView.findViewById(R.id.cbResellerACLedit_mx);
    	cbResellerACLedit_pkg = (ToggleButton) rootView.findViewById(R.id.cbResellerACLedit_pkg);
    	cbResellerACLfrontpage = (ToggleButton) rootView.findViewById(R.id.cbResellerACLfrontpage);
    	cbResellerACLkill_acct = (ToggleButton) rootView.findViewById(R.id.cbResellerACLkill_acct);
    	cbResellerACLkill_dns = (ToggleButton) rootView.findViewById(R.id.cbResellerACLkill_dns);
    	cbResellerACLlimit_bandwidth = (ToggleButton) rootView.findViewById(R.id.cbResellerACLlimit_bandwidth);
    	cbResellerACLlist_accts = (ToggleButton) rootView.findViewById(R.id.cbResellerACLlist_accts);
    	cbResellerACLmailcheck = (ToggleButton) rootView.findViewById(R.id.cbResellerACLmailcheck);
    	cbResellerACLnews = (ToggleButton) rootView.findViewById(R.id.cbResellerACLnews);
    	cbResellerACLpark_dns = (ToggleButton) rootView.findViewById(R.id.cbResellerACLpark_dns);
    	cbResellerACLpasswd = (ToggleButton) rootView.findViewById(R.id.cbResellerACLpasswd);
    	cbResellerACLquota = (ToggleButton) rootView.findViewById(R.id.cbResellerACLquota);
    	cbResellerACLrearrange_accts = (ToggleButton) rootView.findViewById(R.id.cbResellerACLrearrange_accts);
    	cbResellerACLres_cart = (ToggleButton) rootView.findViewById(R.id.cbResellerACLres_cart);
    	cbResellerACLresftp = (ToggleButton) rootView.findViewById(R.id.cbResellerACLresftp);
    	cbResellerACLrestart = (ToggleButton) rootView.findViewById(R.id.cbResellerACLrestart);
    	cbResellerACLshow_bandwidth = (ToggleButton) rootView.findViewById(R.id.cbResellerACLshow_bandwidth);
    	cbResellerACLssl = (ToggleButton) rootView.findViewById(R.id.cbResellerACLssl);
    	cbResellerACLssl_gencrt = (ToggleButton) rootView.findViewById(R.id.cbResellerACLssl_gencrt);
    	cbResellerACLstats = (ToggleButton) rootView.findViewById(R.id.cbResellerACLstats);
    	cbResellerACLstatus = (ToggleButton) rootView.findViewById(R.id.cbResellerACLstatus);
    	cbResellerACLsuspend_acct = (ToggleButton) rootView.findViewById(R.id.cbResellerACLsuspend_acct);
    	cbResellerACLupgrade_account = (ToggleButton) rootView.findViewById(R.id.cbResellerACLupgrade_account);
    	cbResellerACLviewglobalpackages = (ToggleButton) rootView.findViewById(R.id.cbResellerACLviewglobalpackages);
    	cbResellerACLedit_account = (ToggleButton) rootView.findViewById(R.id.cbResellerACLedit_account);
    	
    	// Mode comes from which key the arguments hold. With {"edit"} the form is filled and left
    	// editable. With {"isEdit"} or no arguments it falls to the read-only branch, filled and
    	// locked.
    	if(getArguments() != null && getArguments().containsKey("create"))
    		((TextView)rootView.findViewById(R.id.txtACLTitle)).setText("Create ACL");
    	else if(getArguments() != null && getArguments().containsKey("edit")){
    		((TextView)rootView.findViewById(R.id.txtACLTitle)).setText("Edit ACL");
    		loadData();
    	}else{
    		((TextView)rootView.findViewById(R.id.txtACLTitle)).setText("ACL detail information");
    		loadData();
    		// Runs after loadData so the stored values stay visible while the toggles are locked
    		// and the save row is hidden.
    		disableAllToggle();
    	}
    	
    	Button btnSubmit = (Button) rootView.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Submit always goes through CreateACL, whatever the mode, so the server gets the
				// same request shape for create and edit.
				onClickSubmit(v);
			}
		});
		
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// True only after a successful edit save. In that case handSaveACL has popped the back
		// stack, and detaching is when the listing behind it gets refreshed.
		if(updateACLList){
			((HomeScreenActivityNew)getActivity()).onUpdateACLListing();
			// Cleared so the same instance doesn't trigger a second refresh.
			updateACLList = false;
		}
	}
	
	void loadData(){
		// Copies aclReader into the form. Each getter is compared with "1", so "1" checks a toggle
		// and any other string, including "0", unchecks it. A null from a getter throws here.
		edName.setText(aclReader.getName());
		
		cbResellerACLadd_pkg.setChecked(aclReader.getAdd_pkg().equals("1"));
		cbResellerACLadd_pkg_ip.setChecked(aclReader.getAdd_pkg_ip().equals("1"));
		cbResellerACLadd_pkg_shell.setChecked(aclReader.getAdd_pkg_shell().equals("1"));
		cbResellerACLall.setChecked(aclReader.getAll().equals("1"));
		
		cbResellerACLallow_addoncreate.setChecked(aclReader.getAllow_addoncreate().equals("1"));
		cbResellerACLallow_parkedcreate.setChecked(aclReader.getAllow_parkedcreate().equals("1"));
		cbResellerACLallow_unlimited_bw_pkgs.setChecked(aclReader.getAllow_unlimited_bw_pkgs().equals("1"));
		cbResellerACLallow_unlimited_disk_pkgs.setChecked(aclReader.getAllow_unlimited_disk_pkgs().equals("1"));
		cbResellerACLallow_unlimited_pkgs.setChecked(aclReader.getAllow_unlimited_pkgs().equals("1"));
		cbResellerACLclustering.setChecked(aclReader.getClustering().equals("1"));
		cbResellerACLcreate_acct.setChecked(aclReader.getCreate_acct().equals("1"));
		cbResellerACLcreate_dns.setChecked(aclReader.getCreate_dns().equals("1"));
		cbResellerACLdemo.setChecked(aclReader.getDemo().equals("1"));
		cbResellerACLdemo_setup.setChecked(aclReader.getDemo_setup().equals("1"));
		cbResellerACLdisallow_shell.setChecked(aclReader.getDisallow_shell().equals("1"));
		cbResellerACLedit_dns.setChecked(aclReader.getEdit_dns().equals("1"));
		cbResellerACLedit_mx.setChecked(aclReader.getEdit_mx().equals("1"));
		cbResellerACLedit_pkg.setChecked(aclReader.getEdit_pkg().equals("1"));
		cbResellerACLfrontpage.setChecked(aclReader.getFrontpage().equals("1"));
		cbResellerACLkill_acct.setChecked(aclReader.getKill_acct().equals("1"));
		cbResellerACLkill_dns.setChecked(aclReader.getKill_dns().equals("1"));
		cbResellerACLlimit_bandwidth.setChecked(aclReader.getLimit_bandwidth().equals("1"));
		cbResellerACLlist_accts.setChecked(aclReader.getList_accts().equals("1"));
		cbResellerACLmailcheck.setChecked(aclReader.getMailcheck().equals("1"));
		cbResellerACLnews.setChecked(aclReader.getNews().equals("1"));
		cbResellerACLpark_dns.setChecked(aclReader.getPark_dns().equals("1"));
		cbResellerACLpasswd.setChecked(aclReader.getPasswd().equals("1"));
		cbResellerACLquota.setChecked(aclReader.getQuota().equals("1"));
		cbResellerACLrearrange_accts.setChecked(aclReader.getRearrange_accts().equals("1"));
		cbResellerACLres_cart.setChecked(aclReader.getRes_cart().equals("1"));
		cbResellerACLresftp.setChecked(aclReader.getResftp().equals("1"));
		cbResellerACLrestart.setChecked(aclReader.getRestart().equals("1"));
		cbResellerACLshow_bandwidth.setChecked(aclReader.getShow_bandwidth().equals("1"));
		cbResellerACLssl.setChecked(aclReader.getSsl().equals("1"));
		cbResellerACLssl_gencrt.setChecked(aclReader.getSsl_gencrt().equals("1"));
		cbResellerACLstats.setChecked(aclReader.getStats().equals("1"));
		cbResellerACLstatus.setChecked(aclReader.getStatus().equals("1"));
		cbResellerACLsuspend_acct.setChecked(aclReader.getSuspend_acct().equals("1"));
		cbResellerACLupgrade_account.setChecked(aclReader.getUpgrade_account().equals("1"));
		cbResellerACLviewglobalpackages.setChecked(aclReader.getViewglobalpackages().equals("1"));
		cbResellerACLedit_account.setChecked(aclReader.getEdit_account().equals("1"));
	}
	
	void disableAllToggle(){
		((LinearLayout)rootView.findViewById(R.id.llResellerACLInforSave)).setVisibility(View.GONE);
		
		// The name field is locked along with every toggle.
		edName.setEnabled(false);
		disableToggle(cbResellerACLadd_pkg);
		disableToggle(cbResellerACLadd_pkg_ip);
		disableToggle(cbResellerACLadd_pkg_shell);
		disableToggle(cbResellerACLall);
		disableToggle(cbResellerACLallow_addoncreate);
		disableToggle(cbResellerACLallow_parkedcreate);
		disableToggle(cbResellerACLallow_unlimited_bw_pkgs);
		disableToggle(cbResellerACLallow_unlimited_disk_pkgs);
		disableToggle(cbResellerACLallow_unlimited_pkgs);
		disableToggle(cbResellerACLclustering);
		disableToggle(cbResellerACLcreate_acct);
		disableToggle(cbResellerACLcreate_dns);
		disableToggle(cbResellerACLdemo);
		disableToggle(cbResellerACLdemo_setup);
		disableToggle(cbResellerACLdisallow_shell);
		disableToggle(cbResellerACLedit_dns);
		disableToggle(cbResellerACLedit_mx);
		disableToggle(cbResellerACLedit_pkg);
		disableToggle(cbResellerACLfrontpage);
		disableToggle(cbResellerACLkill_acct);
		disableToggle(cbResellerACLkill_dns);
		disableToggle(cbResellerACLlimit_bandwidth);
		disableToggle(cbResellerACLlist_accts);
		disableToggle(cbResellerACLmailcheck);
		disableToggle(cbResellerACLnews);
		disableToggle(cbResellerACLpark_dns);
		disableToggle(cbResellerACLpasswd);
		disableToggle(cbResellerACLquota);
		disableToggle(cbResellerACLrearrange_accts);
		disableToggle(cbResellerACLres_cart);
		disableToggle(cbResellerACLresftp);
		disableToggle(cbResellerACLrestart);
		disableToggle(cbResellerACLshow_bandwidth);
		disableToggle(cbResellerACLssl);
		disableToggle(cbResellerACLssl_gencrt);
		disableToggle(cbResellerACLstats);
		disableToggle(cbResellerACLstatus);
		disableToggle(cbResellerACLsuspend_acct);
		disableToggle(cbResellerACLupgrade_account);
		disableToggle(cbResellerACLviewglobalpackages);
		disableToggle(cbResellerACLedit_account);
	}

	void disableToggle(ToggleButton tb){
		tb.setEnabled(false);
	}
	
	void enableToggle(ToggleButton tb){
		tb.setEnabled(true);
	}
	
	void enableAllToggle(){
		((LinearLayout)rootView.findViewById(R.id.llResellerACLInforSave)).setVisibility(View.VISIBLE);
		
		// The name stays locked even here. Only the permissions become editable when a read-only
		// view is unlocked.
		edName.setEnabled(false);
		enableToggle(cbResellerACLadd_pkg);
		enableToggle(cbResellerACLadd_pkg_ip);
		enableToggle(cbResellerACLadd_pkg_shell);
		enableToggle(cbResellerACLall);
		enableToggle(cbResellerACLallow_addoncreate);
		enableToggle(cbResellerACLallow_parkedcreate);
		enableToggle(cbResellerACLallow_unlimited_bw_pkgs);
		enableToggle(cbResellerACLallow_unlimited_disk_pkgs);
		enableToggle(cbResellerACLallow_unlimited_pkgs);
		enableToggle(cbResellerACLclustering);
		enableToggle(cbResellerACLcreate_acct);
		enableToggle(cbResellerACLcreate_dns);
		enableToggle(cbResellerACLdemo);
		enableToggle(cbResellerACLdemo_setup);
		enableToggle(cbResellerACLdisallow_shell);
		enableToggle(cbResellerACLedit_dns);
		enableToggle(cbResellerACLedit_mx);
		enableToggle(cbResellerACLedit_pkg);
		enableToggle(cbResellerACLfrontpage);
		enableToggle(cbResellerACLkill_acct);
		enableToggle(cbResellerACLkill_dns);
		enableToggle(cbResellerACLlimit_bandwidth);
		enableToggle(cbResellerACLlist_accts);
		enableToggle(cbResellerACLmailcheck);
		enableToggle(cbResellerACLnews);
		enableToggle(cbResellerACLpark_dns);
		enableToggle(cbResellerACLpasswd);
		enableToggle(cbResellerACLquota);
		enableToggle(cbResellerACLrearrange_accts);
		enableToggle(cbResellerACLres_cart);
		enableToggle(cbResellerACLresftp);
		enableToggle(cbResellerACLrestart);
		enableToggle(cbResellerACLshow_bandwidth);
		enableToggle(cbResellerACLssl);
		enableToggle(cbResellerACLssl_gencrt);
		enableToggle(cbResellerACLstats);
		enableToggle(cbResellerACLstatus);
		enableToggle(cbResellerACLsuspend_acct);
		enableToggle(cbResellerACLupgrade_account);
		enableToggle(cbResellerACLviewglobalpackages);
		enableToggle(cbResellerACLedit_account);
	}
	
	public void onClickSubmit(View v){
		CreateACL();
	} 
	
	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater){
		// Clears items already in the menu, including any added by the host, so this fragment's
		// menu holds at most the Edit item.
		menu.clear();
		// Only the "isEdit" key offers the Edit item. Without it, a read-only view stays
		// read-only.
		if(getArguments() != null && getArguments().containsKey("isEdit"))
			menu.add(Menu.NONE, MENU_EDIT, 0, "Edit ACL");
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case MENU_EDIT:
	            // Unlocks the toggles and retitles the screen, but leaves the mode arguments
	            // unchanged. So CreateACL still treats the save as a non-create save and still
	            // sends the two extra permissions from aclReader.
	            enableAllToggle();
	            ((TextView)rootView.findViewById(R.id.txtACLTitle)).setText("Edit ACL");
	            // Hidden after use so the form can't be unlocked twice.
	            item.setVisible(false);
	            break;
	        default:
	            break;
	    }
	    // Returns the base class result rather than true, whether or not the item matched.
	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Created in a field initializer, so it binds to the Looper of the thread that constructs the
	 * fragment. The worker thread's messages therefore run here, where touching views and dialogs
	 * is allowed.
	 */
	Handler handSaveACL = new Handler(){ 
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first so every what code ends the busy state, including -1, which matches
			// no case below.
			pd.dismiss();
			
			// The what codes are 0 for saved, 1 for a failure shown with respMsg, and anything
			// else, such as -1, for dismiss only.
			switch(msg.what){
			case 0:
				//Update succeed
				Toast.makeText(mContext.getApplicationContext(), "ACL saved", Toast.LENGTH_LONG).show();
				// The fragment may have been detached while the request ran. In that case the
				// toast still shows, but no navigation is attempted.
				if (getFragmentManager() == null)
					break;
				// In create mode the fragment in content_frame is removed outright. Otherwise the
				// back stack is popped.
				if(getArguments() != null && getArguments().containsKey("create"))
					getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.content_frame)).commit();
				else{
					getFragmentManager().popBackStack();
					// popBackStack is asynchronous, so setting the flag after it still happens
					// before onDetach reads it.
					updateACLList = true;
				}
				break;
			case 1:
				//Update failed
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		 		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {           
		 	           public void onClick(DialogInterface dialog, int id) {
		 	                // User clicked OK button
		 	           }
		 	       });
		 		builder.setTitle("WHMApp");
		 		// respMsg was written by the worker thread before it sent this message.
		 		builder.setMessage(respMsg);
	       	    AlertDialog alert = builder.create();
	       	    alert.show();
				break; 
			}
		}
	};
	
	/**
	 * Message text for the failure dialog. The worker thread writes it and handSaveACL reads it.
	 */
	String respMsg;
	/**
	 * Passed to WebServiceRequest for connection-level failures. It dismisses the progress dialog
	 * and shows an alert whose text depends on msg.what.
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
			// Codes 0 to 3 each get their own text. Any other code shows an alert with the title
			// and an OK button only.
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
		}					
	};
	
	//Save ACL
	void CreateACL(){
		// Shown before the thread starts, so the user can't submit twice while a request is in
		// flight.
		pd.show();
		// The request runs off the UI thread. Every outcome must end in a handSaveACL
		// message, or the progress dialog stays up.
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					// Builds the query string in fixed key order. For example, the name "my acl"
					// with only add-pkg checked gives
					// "acllist=my+acl&acl-add-pkg=1&acl-add-pkg-ip=0" and so on through
					// acl-edit-account=0. Only the name is URL-encoded, with the platform default
					// charset, because every other value is a literal 0 or 1.
					String data = "acllist=" + URLEncoder.encode(edName.getText().toString());
					data +=(cbResellerACLadd_pkg.isChecked())?"&acl-add-pkg=1":"&acl-add-pkg=0";
					data +=(cbResellerACLadd_pkg_ip.isChecked())?"&acl-add-pkg-ip=1":"&acl-add-pkg-ip=0";
					data +=(cbResellerACLadd_pkg_shell.isChecked())?"&acl-add-pkg-shell=1":"&acl-add-pkg-shell=0";
					data +=(cbResellerACLall.isChecked())?"&acl-all=1":"&acl-all=0";
					data +=(cbResellerACLallow_addoncreate.isChecked())?"&acl-allow-addoncreate=1":"&acl-allow-addoncreate=0";
					data +=(cbResellerACLallow_parkedcreate.isChecked())?"&acl-allow-parkedcreate=1":"&acl-allow-parkedcreate=0";
					data +=(cbResellerACLallow_unlimited_bw_pkgs.isChecked())?"&acl-allow-unlimited-bw-pkgs=1":"&acl-allow-unlimited-bw-pkgs=0";
					data +=(cbResellerACLallow_unlimited_disk_pkgs.isChecked())?"&acl-allow-unlimited-disk-pkgs=1":"&acl-allow-unlimited-disk-pkgs=0";
					data +=(cbResellerACLallow_unlimited_pkgs.isChecked())?"&acl-allow-unlimited-pkgs=1":"&acl-allow-unlimited-pkgs=0";
					data +=(cbResellerACLclustering.isChecked())?"&acl-clustering=1":"&acl-clustering=0";
					data +=(cbResellerACLcreate_acct.isChecked())?"&acl-create-acct=1":"&acl-create-acct=0";
					data +=(cbResellerACLcreate_dns.isChecked())?"&acl-create-dns=1":"&acl-create-dns=0";
					data +=(cbResellerACLdemo.isChecked())?"&acl-demo=1":"&acl-demo=0";
					data +=(cbResellerACLdemo_setup.isChecked())?"&acl-demo-setup=1":"&acl-demo-setup=0";
					data +=(cbResellerACLdisallow_shell.isChecked())?"&acl-disallow-shell=1":"&acl-disallow-shell=0";
					data +=(cbResellerACLedit_dns.isChecked())?"&acl-edit-dns=1":"&acl-edit-dns=0";
					data +=(cbResellerACLedit_mx.isChecked())?"&acl-edit-mx=1":"&acl-edit-mx=0";
					data +=(cbResellerACLedit_pkg.isChecked())?"&acl-edit-pkg=1":"&acl-edit-pkg=0";
					data +=(cbResellerACLfrontpage.isChecked())?"&acl-frontpage=1":"&acl-frontpage=0";
					data +=(cbResellerACLkill_acct.isChecked())?"&acl-kill-acct=1":"&acl-kill-acct=0";
					data +=(cbResellerACLkill_dns.isChecked())?"&acl-kill-dns=1":"&acl-kill-dns=0";
					data +=(cbResellerACLlimit_bandwidth.isChecked())?"&acl-limit-bandwidth=1":"&acl-limit-bandwidth=0";
					data +=(cbResellerACLlist_accts.isChecked())?"&acl-list-accts=1":"&acl-list-accts=0";
					data +=(cbResellerACLmailcheck.isChecked())?"&acl-mailcheck=1":"&acl-mailcheck=0";
					data +=(cbResellerACLnews.isChecked())?"&acl-news=1":"&acl-news=0";
					data +=(cbResellerACLpark_dns.isChecked())?"&acl-park-dns=1":"&acl-park-dns=0";
					data +=(cbResellerACLpasswd.isChecked())?"&acl-passwd=1":"&acl-passwd=0";
					data +=(cbResellerACLquota.isChecked())?"&acl-quota=1":"&acl-quota=0";
					data +=(cbResellerACLrearrange_accts.isChecked())?"&acl-rearrange-accts=1":"&acl-rearrange-accts=0";
					data +=(cbResellerACLres_cart.isChecked())?"&acl-res-cart=1":"&acl-res-cart=0";
					data +=(cbResellerACLresftp.isChecked())?"&acl-resftp=1":"&acl-resftp=0";
					data +=(cbResellerACLrestart.isChecked())?"&acl-restart=1":"&acl-restart=0";
					data +=(cbResellerACLshow_bandwidth.isChecked())?"&acl-show-bandwidth=1":"&acl-show-bandwidth=0";
					data +=(cbResellerACLssl.isChecked())?"&acl-ssl=1":"&acl-ssl=0";
					data +=(cbResellerACLssl_gencrt.isChecked())?"&acl-ssl-gencrt=1":"&acl-ssl-gencrt=0";
					data +=(cbResellerACLstats.isChecked())?"&acl-stats=1":"&acl-stats=0";
					data +=(cbResellerACLstatus.isChecked())?"&acl-status=1":"&acl-status=0";
					data +=(cbResellerACLsuspend_acct.isChecked())?"&acl-suspend-acct=1":"&acl-suspend-acct=0";
					data +=(cbResellerACLupgrade_account.isChecked())?"&acl-upgrade-account=1":"&acl-upgrade-account=0";
					data +=(cbResellerACLviewglobalpackages.isChecked())?"&acl-viewglobalpackages=1":"&acl-viewglobalpackages=0";
					data +=(cbResellerACLedit_account.isChecked())?"&acl-edit-account=1":"&acl-edit-account=0";
					// An edit keeps the two permissions that the form doesn't show as the ACL had them.
					if(getArguments() == null || !getArguments().containsKey("create"))
						data += "&acl-ssl-buy=" + aclReader.getSsl_buy() + "&acl-thirdparty=" + aclReader.getThirdparty();
					
					//Get response
					String resp = WebServiceRequest.postDataWithoutParam(mContext.getApplicationContext(), "saveacllist?"+data, Config.DOMAIN, Config.PORT,Config.username, Config.pass, handNWerror);
					// Success is read from a static flag on WebServiceRequest set by the call
					// above, so this check must come right after the call.
					if(WebServiceRequest.isSuccess){
						//Process data here
						JSONObject jobj = new JSONObject(resp);
						
						// The server reply must hold a "results" array whose first object has
						// "status". "1" means saved. Any other value shows that object's
						// "statusmsg". A missing key throws, which the catch below reports as a
						// failure.
						if(jobj.getJSONArray("results").getJSONObject(0).getString("status").equals("1")){
							handSaveACL.sendEmptyMessage(0);
						}else{
							respMsg = jobj.getJSONArray("results").getJSONObject(0).getString("statusmsg");
							handSaveACL.sendEmptyMessage(1);
						}	
					}else{
						//Request failed, process error message here
						if(resp.equals(""+WebServiceRequest.CONNECTION_TIMEOUT) || resp.equals(""+WebServiceRequest.SERVER_NOT_RESPONDING)){
							handSaveACL.sendEmptyMessage(-1); //Do nothing here
						}else{
							//Other error
							handSaveACL.sendEmptyMessage(-1); 
							JSONObject jobj = new JSONObject(resp);
							respMsg = "Operation not successful";
							// Any JSON error body ends in the same generic message. The server's
							// own text isn't shown.
							handSaveACL.sendEmptyMessage(1); 
						}
					}
				} catch (Exception e) {
					// An exception is printed and then reported in the failure dialog.
					e.printStackTrace();
					// Covers JSON errors and any other exception thrown while building or sending
					// the request.
					respMsg = "Operation not successful";
					handSaveACL.sendEmptyMessage(1);
				}
			}
		};

		thread.start();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		  // Records this screen as "ACL Detail Information" and sends an app-view hit each time
		  // the fragment starts, whatever its mode.
		  EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		  easyTracker.set("&cd", "ACL Detail Information");
		  easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs the analytics tracking with the fragment's stop. It passes the host activity,
		// because EasyTracker tracks activities rather than fragments.
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
	
}
