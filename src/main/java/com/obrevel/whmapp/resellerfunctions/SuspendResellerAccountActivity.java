/*
 * Posts a suspend request for the reseller named in the "userName" argument, with the typed
 * reason, from a worker thread started by SuspendAccount. The thread parses the JSON reply and
 * reports to handSuspendAccount by message code, while handNWerror, passed to WebServiceRequest,
 * turns codes 0 to 3 into alerts. On success the handler sets update and pops the back stack, and
 * onDetach then asks the parent ResellerAccountInfoActivity, if one was given, to refresh its
 * list.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.net.URLEncoder;

import org.json.JSONObject;

public class SuspendResellerAccountActivity extends Fragment{
	ProgressDialog pd;
	String respMsg,userName;
	Context mContext;
	ResellerAccountInfoActivity acInfo;
	View rootView;
	
	
	/**
	 * The framework re-creates fragments through this public no-argument constructor; an instance
	 * made this way has no acInfo, so detaching it refreshes nothing.
	 */
	public SuspendResellerAccountActivity(){
	}
	
	/**
	 * Any fragment other than a ResellerAccountInfoActivity is ignored and acInfo stays null.
	 */
	public SuspendResellerAccountActivity(Fragment frag){

		if (frag instanceof ResellerAccountInfoActivity) {
			acInfo = (ResellerAccountInfoActivity) frag;
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.activity_reseller_suspend_account, container, false);
		mContext=getActivity();
		
		setHasOptionsMenu(true);
		
		pd=new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		// Without a "userName" argument userName stays null, and string concatenation then sends
		// the literal text "null" as the user in the request.
		if (getArguments() != null) {
			if (getArguments().containsKey("userName")) {
				userName = getArguments().getString("userName");
				TextView user=(TextView)rootView.findViewById(R.id.txtResellerSuspendUsername);
				user.setText(""+userName);
			}
		}

		Button btnSuspend = (Button) rootView.findViewById(R.id.btnSubmit);
		btnSuspend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickSuspendAccount(v);
				
			}
		});
		
		return rootView;
			
	}
	
	public void onClickSuspendAccount(View v) {
		SuspendAccount();
	}
	/**
	 * Set on the handler's thread after a successful suspend and consumed once in onDetach, which
	 * resets it before calling onUpdateList.
	 */
	boolean update = false;
	
	@Override
	public void onDetach() {
		super.onDetach();
		if (update) {
			update = false;
			if (acInfo != null)
				acInfo.onUpdateList();
		}
	}

	
	/**
	 * Codes from the worker thread: 0 confirms the suspension, 1 shows respMsg in an alert, and -1
	 * does nothing beyond the dismiss of pd that runs first for every code.
	 */
	Handler handSuspendAccount=new Handler()
	{
		
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch(msg.what)
			{
				case 0:
					Toast.makeText(mContext.getApplicationContext(), "Reseller Account Suspended", Toast.LENGTH_LONG).show();
					update = true;
					// getFragmentManager returns null once the fragment is detached; popping
					// removes this screen, which leads to onDetach and the list refresh.
					if (SuspendResellerAccountActivity.this.getFragmentManager() != null)
						SuspendResellerAccountActivity.this.getFragmentManager().popBackStack();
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
				case -1:
			}	
		}
		
	};
	
	
	void SuspendAccount()
	{
		pd.setMessage("Suspending Reseller. Please wait..");
		pd.show();
		
		new Thread()
		{
			public void run()
			{
				try{
					// The path is "suspendreseller?user=" plus the raw user name and "&reason="
					// plus the URL-encoded reason; a reason of "late payment", for example, is
					// sent as "late+payment".
					String resp = WebServiceRequest.postDataWithoutParam(mContext.getApplicationContext(), "suspendreseller?user="+userName+"&reason="+URLEncoder.encode(((EditText)rootView.findViewById(R.id.edRellerSuspendReason)).getText().toString()), Config.DOMAIN, Config.PORT, Config.username, Config.pass,handNWerror);
					if(WebServiceRequest.isSuccess)
					{
						JSONObject jobj=new JSONObject(resp);
						// Expects a reply shaped like {"result":[{"status":...}]}; only the string
						// "1" as the first result's status counts as success.
						JSONObject jo=jobj.getJSONArray("result").getJSONObject(0);
						
						if(jo.getString("status").equals("1"))
						{
							handSuspendAccount.sendEmptyMessage(0);
						}
						else
						{
							respMsg="Operation not successful";
							handSuspendAccount.sendEmptyMessage(1);

						}						
					}
					else
					{
						// Timeout and no-response codes send -1, which only dismisses pd.
						if(resp.equals(""+WebServiceRequest.CONNECTION_TIMEOUT)||resp.equals(""+ WebServiceRequest.SERVER_NOT_RESPONDING))
						{
							handSuspendAccount.sendEmptyMessage(-1);
							
						}
						else
						{
							handSuspendAccount.sendEmptyMessage(-1);
							// Fails with an exception when the response is not valid JSON
							JSONObject jobj=new JSONObject(resp);
							respMsg="Operation not successful";
							handSuspendAccount.sendEmptyMessage(1);

						}
					}

				}catch(Exception e)
				{
					// Exceptions, such as a success reply without the result array, are only
					// printed; no handler message is sent from here.
					e.printStackTrace();
				}							
			}
		}.start();

	}		

	
	/**
	 * Dismisses pd and shows an alert: 0 bad connectivity, 1 no Internet, 2 server error, 3 bad
	 * login; any other code gives an alert with the title only.
	 */
	Handler handNWerror=new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);

			pd.dismiss();

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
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
		}		
	};	

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes every item present in the menu at this point, so this screen shows none of them.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 * Leaves update false, so closing by this path triggers no list refresh in onDetach.
	 */
	public void onCilckCancel(View v) {
		SuspendResellerAccountActivity.this.getFragmentManager().popBackStack();
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set("&cd", "Suspend Reseller Account");
		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}


}
