/*
 * Fetches ACL names with a "listacls" request, shows them in a full-screen dialog with a substring
 * filter, and hands the tapped name to the ResellerAccountCreateActivity that opened it.
 * fillACLList runs the request on a worker thread, parses and sorts the reply into loadedAcls, and
 * handACLList then publishes it and flips the ViewFlipper to the list page, child 2. Failures put
 * a message on the error page, child 1, whose try-again button calls fillACLList again. Each
 * filter change builds a new shownAcls from aclList and swaps it into the adapter.
 */
package com.obrevel.whmapp.resellerfunctions.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.resellerfunctions.ResellerAccountCreateActivity;
import com.obrevel.whmapp.resellerfunctions.model.ACLlistModel;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Collections;

import org.json.JSONObject;

/**
 * Dialog for picking an ACL name with a text filter; the loaded list is cached in aclList, so later
 * dialogs skip the network request.
 */
public class ACLListDialog extends Dialog{

	EditText edFilter;
	ListView lv;
	ViewFlipper vf;
	String respMsg;

	/**
	 * Static, so one list is shared by every dialog instance; only handACLList's success case
	 * assigns it.
	 */
	public static ACLlistModel aclList;
	/**
	 * shownAcls is what the list shows and what item clicks index into; loadedAcls holds a freshly
	 * parsed list until handACLList publishes it.
	 */
	ACLlistModel shownAcls,loadedAcls;
	ACLDialogListAdapter adla;
	ProgressDialog pd;
	ResellerAccountCreateActivity createActivity;
	Context mContext;
	public ACLListDialog(Context context,
			Fragment frag) {
		super(context);
		mContext=context;
		this.setTitle("Select User");
		// With any other fragment createActivity stays null and a tap only dismisses the dialog.
		if (frag instanceof ResellerAccountCreateActivity) {
			createActivity = (ResellerAccountCreateActivity) frag;
		}
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_package_list);
		setCanceledOnTouchOutside(false);
		// Stretches the dialog window to the full screen, after the content view is set.
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		pd=new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		
		vf = (ViewFlipper) findViewById(R.id.vfDialogPackage);
		edFilter=(EditText)findViewById(R.id.edDialogPackageFilter);
		lv=(ListView)findViewById(R.id.lvDialogPackageFilter);
	
		edFilter.addTextChangedListener(txtListner);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				if(createActivity != null)
				{
					// pos indexes shownAcls, since the adapter shows the filtered list, not the
					// full one.
					createActivity.setACLItem(shownAcls.getAclReader().get(pos).getName());
				}				
				
				ACLListDialog.this.dismiss();
			}
		});
		
		((Button)findViewById(R.id.btnTryAgain)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
					fillACLList();				
			}
		});
		
		
		if(aclList==null)
		{
			fillACLList();
		}
		else
		{
			// All three names refer to the one cached model; filtering replaces shownAcls with a
			// new model and leaves the cache as it is.
			shownAcls=loadedAcls=aclList;
			adla=new ACLDialogListAdapter(mContext, aclList);
			if(adla!=null)
			{
				lv.setAdapter(adla);
			}
			if(adla!=null)
			{
				vf.setDisplayedChild(2);
			}	
		}
		
	}
	
	/**
	 * Stops the filter watcher whenever a dismiss listener is installed, so typing after that no
	 * longer rebuilds shownAcls.
	 */
	@Override
	public void setOnDismissListener(
			android.content.DialogInterface.OnDismissListener listener) {
		edFilter.removeTextChangedListener(txtListner);
		super.setOnDismissListener(listener);
	}
	
	TextWatcher txtListner=new TextWatcher() {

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
			
			// Before the first successful load there is nothing to filter, so typing is ignored.
			if(aclList==null || aclList.getAclReader()==null)
				return;
			
			shownAcls = new ACLlistModel();
			
			for (int i = 0; i < aclList.getAclReader().size(); i++) {
				// contains is case sensitive and matches the empty string: filter "res" keeps
				// "reseller" but drops "Reseller", and clearing the box keeps every entry.
				if (aclList.getAclReader().get(i).getName().contains(s.toString())) {
					shownAcls.getAclReader().add(aclList.getAclReader().get(i));
				}
			}
			adla.updateAdapter(shownAcls);
			adla.notifyDataSetChanged();		
		}
	}; 
	
	
	/**
	 * 0 publishes loadedAcls as the cached list and shows it, 1 shows respMsg on the error page, and -1
	 * only dismisses the progress dialog.
	 */
	Handler handACLList=new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			pd.dismiss();
			
			switch(msg.what)
			{
				case 0:
					// Also resets shownAcls to the full list so item positions match the new
					// adapter, even if filter text remains in the box.
					shownAcls=aclList=loadedAcls;
					adla=new ACLDialogListAdapter(mContext, aclList);
					if(adla!=null)
					{
						lv.setAdapter(adla);
					}
					if(adla!=null)
					{
						vf.setDisplayedChild(2);
					}	
					break;				
					
				case 1:
					((TextView)findViewById(R.id.txtErrorMsg)).setText(respMsg);
					vf.setDisplayedChild(1);
					break;
			}
		}
		
	};
	
	Handler handNWerror=new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);			
			// The dismiss waits 100 ms, which always lands after the show that fillACLList delays
			// by only 50 ms, so a fast failure cannot leave the progress dialog open.
			new Handler(){
				@Override
				public void handleMessage(Message msg) {
					pd.dismiss();
				}
			}.sendEmptyMessageDelayed(0, 100);
			
			// Any other code leaves respMsg as it was.
			if(msg.what==0)
				respMsg="We are experiencing bad connectivity. Please try again.";
			else if(msg.what==1)
				respMsg="Please connect to the Internet and try again.";
			else if(msg.what==2)
				respMsg="Oops! Something just went wrong on the server! Please try again.";
			else if(msg.what==3)
				respMsg="Login failed due to Invalid Username or Password. Please try again with appropriate information.";
			
			((TextView)findViewById(R.id.txtErrorMsg)).setText(respMsg);
			vf.setDisplayedChild(1);
		}		
	};



	public void fillACLList()
	{
		pd.setMessage("Loading ACL list...");
		
		// Created on the caller's thread, which is the UI thread for both shown callers, onCreate
		// and the try-again click, so pd.show runs there 50 ms later.
		new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				pd.show();
			}
		}.sendEmptyMessageDelayed(0, 50);
		
		new Thread()
		{
			public void run()
			{
				try{
					String resp=WebServiceRequest.postDataWithoutParam(mContext.getApplicationContext(),"listacls",Config.DOMAIN,Config.PORT,Config.username,Config.pass,handNWerror);					
					if(WebServiceRequest.isSuccess)
					{
						loadedAcls=new ACLlistModel();
						loadedAcls.parseReader(resp);						
						// A fresh ACLlistModel serves as the comparator, so the order is whatever
						// its compare defines.
						Collections.sort(loadedAcls.getAclReader(), new ACLlistModel());
						handACLList.sendEmptyMessage(0);
					}
					else
					{
						// Timeout and no-response codes send -1, which only dismisses pd and
						// leaves the current page showing.
						if(resp.equals(""+WebServiceRequest.CONNECTION_TIMEOUT)||resp.equals(""+ WebServiceRequest.SERVER_NOT_RESPONDING))
						{
							handACLList.sendEmptyMessage(-1);
							
						}
						else
						{
							handACLList.sendEmptyMessage(-1);
							// Fails with an exception when the response is not valid JSON
							JSONObject jobj=new JSONObject(resp);
							respMsg="Operation not successful";
							handACLList.sendEmptyMessage(1);
						}
					}
				}catch(Exception e)
				{
					e.printStackTrace();
					// Any exception, including an unparsable reply, shows the server-error message
					// on the error page.
					handNWerror.sendEmptyMessage(2);
				}
			}					
			
		}.start();
		
		
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker easyTracker = EasyTracker.getInstance(mContext);
		easyTracker.set("&cd", "ACL Listing Dialog");
		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		// The cast needs the dialog to be built with an Activity context; any other Context throws
		// ClassCastException here.
		EasyTracker.getInstance(mContext).activityStop((Activity) mContext);
	}
}
