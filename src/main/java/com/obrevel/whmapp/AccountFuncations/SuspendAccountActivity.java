/*
 * Lets a user suspend one hosting account by name. The screen reads the user name from its
 * arguments and takes a reason, and on submit it posts a suspendacct request on a worker thread.
 * The worker reports back through two handlers: handSuspendAccount for the parsed result, and
 * handNWerror, which is passed into WebServiceRequest, for network failures. Both handlers dismiss
 * the shared progress dialog. On success the fragment pops itself and sets update, which onDetach
 * turns into one refresh call on the owning account list. The lock option is shown and sent only
 * when the version compares as 1 against 11.40 and the login is root.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.util.Util;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuspendAccountActivity extends Fragment{

	/**
	 * Owning list screen, set only by the Fragment constructor when it is given an
	 * AccountInfoActivity; otherwise it stays null and onDetach skips the refresh.
	 */
	AccountInfoActivity acInfo;
	Context mContext;
	ProgressDialog pd;
	String userName;
	View rootView;
	/**
	 * Set on a successful suspend, then read and reset in onDetach.
	 */
	boolean update=false;
	CheckBox cbLocked;
	/**
	 * Result of comparing Config.version with 11.40, kept so the request builder applies the same
	 * rule as the visibility check.
	 */
	int currentVersionDiff;
	/**
	 * Written by the worker thread before it sends message 1, and read by the handler when it
	 * builds the dialog.
	 */
	String respMsg;
	LinearLayout llLockHolder;
	
	/**
	 * Public no-argument constructor that Android uses when it recreates the fragment; acInfo
	 * stays null in that case.
	 */
	public SuspendAccountActivity(){
	}

	public SuspendAccountActivity(Fragment frag){

		if(frag instanceof AccountInfoActivity){
			acInfo=(AccountInfoActivity) frag;
		}

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(
				R.layout.activity_account_suspend_account, container, false);
		mContext=getActivity();
		setHasOptionsMenu(true);

		// One dialog object is reused: SuspendAccount changes its text and shows it, and both
		// handlers dismiss it.
		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);

		cbLocked=(CheckBox) rootView.findViewById(R.id.cbAccountSuspendedLockedUser);
		
		if(getArguments()!=null){
			if(getArguments().containsKey("userName")){
				userName=getArguments().getString("userName");
				((TextView)rootView.findViewById(R.id.txtAccountSuspendUsername)).setText(""+userName);	
			}
		}

		((Button)rootView.findViewById(R.id.btnSubmit)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				onClickSuspendAccount(v);

			}
		});
		
		llLockHolder=(LinearLayout) rootView.findViewById(R.id.llaccountSuspendLocked);

		// The "disallow username" option is only offered to root users on WHM 11.40 and later
		currentVersionDiff=Util.compareVersions(Config.version, "11.40");
		// A result of -1 hides the lock row, and 1 with a root login shows it; any other case,
		// such as 0 or a non-root login, leaves the layout's own visibility.
		if(currentVersionDiff==-1){
			llLockHolder.setVisibility(View.GONE);
		}else if(currentVersionDiff==1 && Config.isRoot)
		{
			llLockHolder.setVisibility(View.VISIBLE);
		}
		
		return rootView;
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears the host activity's menu items so none show while this screen is on top.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}





	public void onClickSuspendAccount(View v){

		SuspendAccount();
	}
	
	void SuspendAccount(){
		pd.setMessage("Suspending Accounts. Please wait..");
		pd.show();
		// The request runs off the UI thread; only the reason text and the checkbox are read here,
		// and results go back through the handlers.
		new Thread(){
			public void run(){
				String resp;
				try{

					// Only the reason is URL-encoded; for example, "late payment" becomes
					// reason=late+payment.
					String data="user="
							+userName
							+"&reason="+URLEncoder.encode(((EditText)rootView.findViewById(R.id.edAccountSuspendReason)).getText().toString());
					
					// Same condition as the visibility check, so disallowun is sent only when the
					// checkbox was offered: 1 when checked, 0 otherwise.
					if(currentVersionDiff==1 && Config.isRoot){
						data+="&disallowun="+(cbLocked.isChecked()?"1":"0");
					}
					
					resp=WebServiceRequest.postDataWithoutParam(mContext.getApplicationContext(), "suspendacct?"+data, Config.DOMAIN, Config.PORT, Config.username, Config.pass,handNWerror);

					// isSuccess is a static flag on WebServiceRequest, read right after the call.
					if(WebServiceRequest.isSuccess){
						JSONObject jobj=new JSONObject(resp);

						JSONArray jArray=jobj.getJSONArray("result");

						// Only the first entry of result is checked; status "1" means success, and
						// any other value shows the generic failure message.
						if(jArray.getJSONObject(0).getString("status").equals("1")){

							handSuspendAccount.sendEmptyMessage(0);
						}

						else{
							
							respMsg="Operation not successful";
							
							handSuspendAccount.sendEmptyMessage(1);
						}
					}
					else{
						// For a timeout or no-response code the worker sends -1, which the result
						// handler treats as the default case and so only dismisses the progress
						// dialog, then returns.
						if(resp.equals(""+WebServiceRequest.CONNECTION_TIMEOUT) || resp.equals(""+WebServiceRequest.SERVER_NOT_RESPONDING)){

							handSuspendAccount.sendEmptyMessage(-1);
							return;				              		
						}
						handSuspendAccount.sendEmptyMessage(-1);
						JSONObject jobj=new JSONObject(resp);

						
						respMsg="Operation not successful";
						
						handSuspendAccount.sendEmptyMessage(1);
					}

				}
				catch(Exception e){
					// Any request or parsing exception is only printed; no handler message is sent
					// in that case.
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Built with the no-argument Handler, so it is tied to the looper of the thread that creates
	 * the fragment, and the dialog and navigation code runs there. Codes: 0 means success, 1 shows
	 * a dialog with respMsg, and any other value only closes the progress dialog.
	 */
	Handler handSuspendAccount=new Handler(){

		public void handleMessage(android.os.Message msg) {

			pd.dismiss();
			switch (msg.what) {
			
			case 1:
				
				AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
							
					}
				});
				
				builder.setTitle("WHMApp");
				builder.setMessage(respMsg);
				
				builder.create().show();
				
				break;
				
			case 0:
				Toast.makeText(mContext.getApplicationContext(), "Account Suspended", Toast.LENGTH_LONG).show();

				// Marks the list as stale; the refresh happens in onDetach once this fragment is
				// detached.
				update=true;
				getFragmentManager().popBackStack();

				break;


			default:
				break;
			}

		};
	};
	
	/**
	 * Network error callback handed to WebServiceRequest: what values 0 to 3 choose the message
	 * text, and any other value shows a dialog with only the title.
	 */
	Handler handNWerror=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			
			AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
						
				}
			});
			
			builder.setTitle("WHMApp");
		
			if(msg.what==0)
			builder.setMessage("We are experiencing bad connectivity. Please try again.");
			else if(msg.what==1)
			builder.setMessage("Please connect to the Internet and try again.");
			else if(msg.what==2)
			builder.setMessage("Oops! Something just went wrong on the server! Please try again.");
			else if(msg.what==3)
			builder.setMessage("Login failed due to Invalid Username or Password. Please try again with appropriate information.");
			
			builder.create().show();
				
		
		}};

	@Override
	public void onDetach() {
		super.onDetach();
		// The flag is cleared first, so one success triggers at most one refresh.
		if(update){
			update=false; 
			if(acInfo!=null){
				acInfo.onUpdateList();
			}
		}
	}


	/**
	 * Leaves the screen without sending any request.
	 */
	public void onCilckCancel(View v){
		getFragmentManager().popBackStack();
	}

	@Override
	public void onStart() {
		super.onStart();

		String key;

		if(Config.isRoot){
			key=getString(R.string.analytic_root);
		}
		else{
			key=getString(R.string.analytic_reseller);
		}

		EasyTracker tracker=EasyTracker.getInstance(getActivity());
		// The screen name is the role prefix string followed by the label, so root and reseller
		// views are counted separately.
		tracker.set("&cd", key+"Suspend End-User Account");
		tracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());

	}

}
