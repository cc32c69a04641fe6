/*
 * Shows a modal dialog that takes a domain name and asks the cPanel Park module to park it for the
 * given user. Input is checked on the main thread. ParkDomain then sends the request on a worker
 * thread and reports back through message codes: handParkDomain receives parsed results, and
 * handNWerror, which is passed to WebServiceRequest, receives network and login failures. respMsg
 * is state shared across threads: the worker sets it before sending a message, and the handler
 * reads it to build its alert. After a successful park, the user's OK tap calls fillList on the
 * listing activity.
 */
package com.obrevel.whmapp.cpanel.parkdomain.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.cpanel.parkdomain.ParkDomainListingActivity;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import org.json.JSONObject;

public class ParkDomainDialog extends Dialog
{
	EditText 				edDomain;
	
	ParkDomainListingActivity fragment ;
	Context 					mContext;
	ProgressDialog 			pd;
	
	String 					userName;
	String 					domain;
	
	String respMsg;
	
	public ParkDomainDialog(Context context, String userName, String domain, ParkDomainListingActivity f)
	{
		super(context);
		mContext = context;
		this.userName = userName;
		this.domain = domain;
		fragment = f;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_park_domain_account);
		// Neither Back nor an outside tap closes the dialog, so it ends only through Cancel or a
		// successful park.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);			
		
		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		
		((TextView)findViewById(R.id.txtParkDomainUser)).setText(userName);
		((TextView)findViewById(R.id.txtParkDomainDomain)).setText(domain);
		edDomain = (EditText)findViewById(R.id.edParkDomainDomain);
		
		Button btnEditQuota = (Button) findViewById(R.id.btnEditQuota);
		btnEditQuota.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The empty check runs first. A non-empty value must then fully match the
				// platform's DOMAIN_NAME pattern before any request is made: "example.com" passes,
				// and "example com" fails on the space.
				if(TextUtils.isEmpty(edDomain.getText())){
					Toast.makeText(mContext.getApplicationContext(), "Domain cannot be empty", Toast.LENGTH_SHORT).show();
				}else if(!android.util.Patterns.DOMAIN_NAME.matcher(edDomain.getText().toString()).matches()){
					Toast.makeText(mContext.getApplicationContext(), "Invalid domain name", Toast.LENGTH_SHORT).show();
				}else{
					ParkDomain();
				}												
			}			
		});		
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dismiss();				
			}
		});
	}
	
	/**
	 * Runs the request off the main thread; results reach the UI only as messages to handParkDomain
	 * and handNWerror.
	 */
	void ParkDomain(){		
		pd.show();		
		new Thread() {
			public void run() {
				try{
					// The user name and the typed domain are appended to the query string as
					// given, and edDomain is read from this worker thread.
					String resp = WebServiceRequest.postDataWithoutParam(mContext.getApplicationContext(), "cpanel?cpanel_jsonapi_module=Park&cpanel_jsonapi_func=park&cpanel_jsonapi_version=2&user="+userName+"&domain="+edDomain.getText(), Config.DOMAIN, Config.PORT, Config.username, Config.pass, handNWerror);
					// isSuccess is read from WebServiceRequest after the call returns. When it is
					// false, resp is compared as text with the timeout and not-responding codes.
					if(WebServiceRequest.isSuccess){
						// On Success	
						JSONObject jobj = new JSONObject(resp);	

						// A park counts as done only when event.result is "1" and cpanelresult has
						// no error key. For example, a result of "1" that also carries an error
						// still shows that error under code 1.
						if(jobj.getJSONObject("cpanelresult").getJSONObject("event").getString("result").equals("1")){
							if(jobj.getJSONObject("cpanelresult").has("error")){
								respMsg = jobj.getJSONObject("cpanelresult").getString("error");
								handParkDomain.sendEmptyMessage(1);
							}else{
								respMsg = jobj.getJSONObject("cpanelresult").getJSONArray("data").getJSONObject(0).getString("reason");
								handParkDomain.sendEmptyMessage(0);
							}
						}else{
							respMsg = "Operation not successful";
							handParkDomain.sendEmptyMessage(1);
						}						
					}else if(!resp.equals(""+WebServiceRequest.CONNECTION_TIMEOUT) && !resp.equals(""+WebServiceRequest.SERVER_NOT_RESPONDING)){						
						handParkDomain.sendEmptyMessage(-1);
						JSONObject jobj = new JSONObject(resp);	
						respMsg = "Operation not successful";
						handParkDomain.sendEmptyMessage(1);
					}else{
						handParkDomain.sendEmptyMessage(-1);
					}
				}catch(Exception ee){
					ee.printStackTrace();
					respMsg = "Operation not successful";
					handParkDomain.sendEmptyMessage(1);
				}
			}
		}.start();	
	}
	
	/**
	 * Created with the dialog, so its alerts run on that thread's looper. Every code first
	 * dismisses the progress dialog.
	 */
	Handler handParkDomain = new Handler() {		
		@Override
		public void handleMessage(Message msg) {		
			pd.dismiss();
			switch (msg.what) {
			case 0:
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The listing reloads only after the user acknowledges the message; the
						// park dialog has already been dismissed by then.
						fragment.fillList();
					}
				});
				builder.setTitle("WHMApp");
				builder.setMessage(respMsg);
				builder.create()
				.show();	
				// Only success closes the park dialog. On failure (case 1) it stays open, so the
				// user can edit the domain and try again.
				dismiss();
				break;

			case 1:
				builder = new AlertDialog.Builder(mContext);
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
			// mContext must be an Activity here and in onStop; any other Context would throw
			// ClassCastException.
			usrType = ((Activity)mContext).getString(R.string.analytic_root);
		}else{
			usrType = ((Activity)mContext).getString(R.string.analytic_reseller);
		}
		EasyTracker easyTracker = EasyTracker.getInstance((Activity)mContext);
		easyTracker.set(Fields.SCREEN_NAME, usrType+"Park Domain Dialog"); 
		easyTracker.send(MapBuilder.createAppView().build());
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(mContext).activityStop((Activity)mContext);
	}
}
