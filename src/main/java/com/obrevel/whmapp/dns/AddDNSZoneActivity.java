/*
 * Lets the user create a DNS zone from a domain, an IP address and an owner. The owner is picked
 * in AccountAllUserListDialog, which reports back through setOwner. onClickAdd checks the fields
 * in order and builds the form string. AddDNS sends that string to the adddns call on a worker
 * thread and reports through handAddDNS and handNWerror, with respMsg carrying the server's text
 * between threads. On success the fragment replaces itself with a fresh copy, which shows an empty
 * form.
 */
package com.obrevel.whmapp.dns;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obrevel.whmapp.AccountFuncations.dialogs.AccountAllUserListDialog;
import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.serveradmin.model.ServerIPListModel;
import com.obrevel.whmapp.util.Util;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import org.json.JSONObject;

public class AddDNSZoneActivity extends Fragment{

	Context 				mContext;		
	EditText 				edDomain;
	EditText 				edIP;
	Button 					btnOwner;

	String[]				IPList;

	ProgressDialog 			pd;

	ServerIPListModel 		serverIPlist;

	String respMsg;

	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_dns_add_zone, container, false);
		
		mContext = getActivity();

		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);

		edDomain = (EditText) rootView.findViewById(R.id.edDNSAddDomain);
		edIP = (EditText) rootView.findViewById(R.id.edAddDNSIP);
		AccountAllUserListDialog.rslist = null;
		btnOwner = (Button) rootView.findViewById(R.id.btnDNSDomainOwner);

		Button btnAdd = (Button) rootView.findViewById(R.id.btnAddDNS);
		btnAdd.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				onClickAdd(v);				
			}
		});		

		btnOwner.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {							
				AccountAllUserListDialog ownerDialog = new AccountAllUserListDialog(getActivity(), AddDNSZoneActivity.this);				
				ownerDialog.show();
			}
		});

		return rootView;
	}
	
	/**
	 * Called back by the owner picker. The button label becomes the owner value that is later sent
	 * as trueowner.
	 */
	public void setOwner(String selectedOwner){
		btnOwner.setText(selectedOwner);
	}
	
	public void onClickAdd(View v){

		// Checks stop at the first failure, which marks that field with an error and moves focus
		// to it, so each tap flags only one problem.
		if(TextUtils.isEmpty(edDomain.getText())){
			edDomain.setError("Please specify Domain Name");
			Util.changeFocus(edDomain);
		}else if(!android.util.Patterns.DOMAIN_NAME.matcher(edDomain.getText().toString()).matches()){
			edDomain.setError("Invalid Domain Name");
			Util.changeFocus(edDomain);
		}else if(TextUtils.isEmpty(edIP.getText())){
			edIP.setError("Please enter IP address");
			Util.changeFocus(edIP);
		}else if(!android.util.Patterns.IP_ADDRESS.matcher(edIP.getText().toString()).matches()){
			edIP.setError("Please enter valid IP address");
			Util.changeFocus(edIP);
		}else if(btnOwner.getText().toString().contains("Select")){
			Toast.makeText(getActivity().getApplicationContext(), "Please select domain owner", Toast.LENGTH_LONG).show();
		}else{						
			String data = "";
			data += "domain=" + edDomain.getText();
			data += "&ip=" + edIP.getText();
			data += "&trueowner=" + btnOwner.getText();

			AddDNS(data);										
		}
	}

	void AddDNS(final String data){
		// The progress message is set on the main thread before the worker starts. data is final
		// so the worker thread can use it.
		pd.setMessage("Creating DNS Zone for "+edDomain.getText()+". Please wait..");
		pd.show();
		new Thread() {
			public void run() {
				try{
					String resp = WebServiceRequest.postDataWithoutParam(mContext.getApplicationContext(), "adddns?"+data, Config.DOMAIN, Config.PORT, Config.username, Config.pass, handNWerror);
					// isSuccess is read from WebServiceRequest after the call returns. A false
					// value with any reply other than the timeout or not-responding codes is
					// treated as a server-side failure.
					if(WebServiceRequest.isSuccess){
						// On Success	
						JSONObject jobj = new JSONObject(resp);	

						// The zone counts as created only when result[0].status is "1". Otherwise
						// that entry's statusmsg is shown to the user.
						if(jobj.getJSONArray("result").getJSONObject(0).getString("status").equals("1")){
							handAddDNS.sendEmptyMessage(0);
						}else{
							respMsg = jobj.getJSONArray("result").getJSONObject(0).getString("statusmsg");
							handAddDNS.sendEmptyMessage(1);
						}
					}else if(!resp.equals(""+WebServiceRequest.CONNECTION_TIMEOUT) && !resp.equals(""+WebServiceRequest.SERVER_NOT_RESPONDING)){						
						// Code -1 only dismisses the progress dialog. If the reply then fails to
						// parse, the catch below still sends code 1 with the generic message.
						handAddDNS.sendEmptyMessage(-1);
						JSONObject jobj = new JSONObject(resp);	
						respMsg = "Operation not successful";
						handAddDNS.sendEmptyMessage(1);
					}else{
						handAddDNS.sendEmptyMessage(-1);
					}
				}catch(Exception ee){
					ee.printStackTrace();
					respMsg = "Operation not successful";
					handAddDNS.sendEmptyMessage(1);
				}
			}
		}.start();	
	}

	/**
	 * Created with the fragment, so messages from the worker are handled on that thread. Every
	 * code first dismisses the progress dialog.
	 */
	Handler handAddDNS = new Handler() {		
		@Override
		public void handleMessage(Message msg) {		
			pd.dismiss();
			switch (msg.what) {
			case 0:
				// A new instance replaces this one in content_frame to clear the form. Once the
				// fragment is detached, getFragmentManager returns null, and only the toast is
				// shown.
				Fragment addDNSLandingActivity = new AddDNSZoneActivity();
				if (getFragmentManager() != null)
					getFragmentManager().beginTransaction().replace(R.id.content_frame, addDNSLandingActivity).commit();
				Toast.makeText(mContext, "DNS Zone Created Successfully.", Toast.LENGTH_LONG).show();
				break;

			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});
				builder.setTitle("WHMApp");
				builder.setMessage(respMsg);
				builder.create()
				.show();					
				break;

			default:				
				break;
			}			
		}			
	};

	/**
	 * Failure codes from WebServiceRequest map as follows: 0 is bad connectivity, 1 is no
	 * Internet, 2 is a server error and 3 is a login failure. Any other code shows an alert with
	 * only the title and OK.
	 */
	Handler handNWerror = new Handler() {		
		@Override
		public void handleMessage(Message msg) {			
			super.handleMessage(msg);			
			pd.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			builder.setTitle("WHMApp");			
			if(msg.what==0){
				builder.setMessage("We are experiencing bad connectivity. Please try again.");					
			}else if(msg.what==1){
				builder.setMessage("Please connect to the Internet and try again.");
			}else if(msg.what==2){
				builder.setMessage("Oops! Something just went wrong on the server! Please try again.");					
			}else if(msg.what==3){
				builder.setMessage("Login failed due to Invalid Username or Password. Please try again with appropriate information.");					
			}
			builder.create()
			.show();			
		}			
	};

	@Override
	public void onStart() {
		super.onStart();
		String usrType=null;
		// The analytics screen name is prefixed with the root or reseller label, chosen by
		// Config.isRoot.
		if(Config.isRoot){
			usrType = getString(R.string.analytic_root);
		}else{
			usrType = getString(R.string.analytic_reseller);
		}
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set(Fields.SCREEN_NAME, usrType+"Add DNS Zone"); 
		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
}
